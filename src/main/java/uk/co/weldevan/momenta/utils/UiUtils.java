package uk.co.weldevan.momenta.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.widgets.CustomProgressDialog;
import uk.co.weldevan.momenta.widgets.FontHelper;

public class UiUtils {

	/**
	 * The length of this array sets the range of getRandomAccessoryGraphic, so new graphics only
	 * need adding here.
	 */
	private static final int[] ACCESSORY_GRAPHICS = {
			R.drawable.accessory_1, R.drawable.accessory_2, R.drawable.accessory_3, R.drawable.accessory_4 };

	private static final Random sRandom = new Random();

	/**
	 * Shows or hides the one shared progress dialog. Hiding reads nothing from the context, so it
	 * may be null, and the string ids are then ignored.
	 */
	public static void showHideProgressDialog(Context context, boolean show, int titleRes, int messageRes) {
		if (show) {
			// Showing needs a non-null context, because both strings are resolved from it.
			CustomProgressDialog.show(context, true, context.getString(titleRes), context.getString(messageRes));
		} else {
			CustomProgressDialog.show(context, false, null, null);
		}
	}

	public static int getRandomAccessoryGraphic() {
		// nextInt's bound is exclusive, so the index runs from 0 to 3 with equal chance.
		return ACCESSORY_GRAPHICS[sRandom.nextInt(ACCESSORY_GRAPHICS.length)];
	}

	public static void showLoginErrorDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.dialog_login_error_title);
		builder.setMessage(R.string.crouton_error_resetting_password);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}

	/**
	 * Applies the font named at attrIndex of the styleable, loaded from assets/fonts/<name>.ttf.
	 * Without that attribute the view keeps its default font.
	 */
	public static void setCustomFont(TextView view, Context context, AttributeSet attrs, int[] styleable, int attrIndex) {
		TypedArray a = context.obtainStyledAttributes(attrs, styleable);
		String font = a.getString(attrIndex);
		// The array is recycled before the font is loaded, since only the name string is needed
		// from it.
		a.recycle();
		if (font != null) {
			view.setTypeface(FontHelper.getFontFromAssets(context, font));
		}
	}
}
