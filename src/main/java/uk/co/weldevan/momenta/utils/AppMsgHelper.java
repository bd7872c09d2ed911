package uk.co.weldevan.momenta.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;

import uk.co.weldevan.momenta.R;

public class AppMsgHelper {

	private final static int DELAY_MILLIS = 500;

	/**
	 * Show a hint when a feature is introduced for the first time
	 * 
	 * The AppMsg is using a layout defined for this purpose only.
	 * 
	 * The boolean in the Shared Preferences is used to check if this hint was already shown.
	 * 
	 * @param context
	 *            the activity that it is used for
	 * @param hint
	 *            the hint to show
	 * @return true if the message was already shown
	 */
	public static boolean showHint(final Activity context, final int hint) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		boolean alreadyShown = false;
		// The preference key is the hint's resource id as a string.
		if (preferences.contains(String.valueOf(hint))) {
			alreadyShown = preferences.getBoolean(String.valueOf(hint), false);
		}

		// show hint with a delay so it does not come up instantly
		if (!alreadyShown) {
			//We set this back here so that if you enter the same activity twice without viewing it, it will not be shown
			preferences.edit().putBoolean(String.valueOf(hint), true).commit();
			final View v = LayoutInflater.from(context).inflate(
					R.layout.hint, null, false);

			TextView msgView = (TextView) v
					.findViewById(R.id.hint_layout_message);
			// hint is used both as a string resource id and as the preference key.
			msgView.setText(hint);

			//Here we use a delay before showing the AppMsg
			Handler h = new Handler();

			// The delay in milliseconds
			h.postDelayed(new Runnable() {
				public void run() {
					// The hint stays on screen for 5000 ms; only the style's duration is used, and
					// the drawable is not applied.
					AppMsg.Style style = new AppMsg.Style( 5000, R.drawable.profile_header_background);
					AppMsg msg = new AppMsg(context);
					msg.setView(v);
					msg.setDuration(style.getDuration());
					msg.show();
				}
			}, DELAY_MILLIS);
		}
		return alreadyShown;
	}

	/**
	 * Show an AppMsg using the info message layout
	 * 
	 * @param context
	 * @param message
	 */
	public static void showMessage(final Activity context, final int message) {
		final View v = LayoutInflater.from(context).inflate(
				R.layout.info_message, null, false);

		TextView msgView = (TextView) v
				.findViewById(R.id.info_message_message);
		msgView.setText(message);

		//Style with a 3 second duration
		AppMsg.Style style = new AppMsg.Style( 3000, R.drawable.profile_header_background);
		AppMsg msg = new AppMsg(context);
		msg.setView(v);
		msg.setDuration(style.getDuration());
		msg.show();
	}

}
