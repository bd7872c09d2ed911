/*
 * Loads Rubik-Regular through the app's FontHelper and checks that widgets inflated from
 * fragment_login, and a CustomFontForButton whose attributes name it as customFont, carry that
 * very Typeface instance. assertSame therefore requires the helper to hand out one shared object.
 * A button given no attribute must keep a plain TextView's default typeface. The second test
 * requires the common library's FontHelper to return the same instance on repeated loads.
 */
package uk.co.weldevan.momenta.widgets;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.weldevan.momenta.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

/** The font that the app's layouts name on their custom-font widgets, loaded from assets/fonts. */
@RunWith(RobolectricTestRunner.class)
public class FontTest {
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void layoutWidgetsAndButtonsTakeTheirNamedFont() {
		Typeface font = FontHelper.getFontFromAssets(mActivity, "Rubik-Regular");
		// Differing from Typeface.DEFAULT shows that a font was really loaded from the asset.
		assertNotEquals(Typeface.DEFAULT, font);
		View login = LayoutInflater.from(mActivity).inflate(R.layout.fragment_login, null);
		assertSame(font, ((TextView) login.findViewById(R.id.header_text)).getTypeface());
		assertSame(font, ((TextView) login.findViewById(R.id.username_edit)).getTypeface());

		assertSame(font, new CustomFontForButton(mActivity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.customFont, "Rubik-Regular").build()).getTypeface());
		assertEquals(new TextView(mActivity).getTypeface(),
				new CustomFontForButton(mActivity, Robolectric.buildAttributeSet().build()).getTypeface());
	}

	@Test
	public void commonFontHelperLoadsEachFontOnce() {
		Typeface font = uk.co.weldevan.oakleycommon.widget.FontHelper.getFontFromAssets(mActivity, "Rubik-Regular");
		assertNotEquals(Typeface.DEFAULT, font);
		assertSame(font, uk.co.weldevan.oakleycommon.widget.FontHelper.getFontFromAssets(mActivity, "Rubik-Regular"));
	}
}
