/*
 * Loads typefaces from the fonts folder of the app's assets and caches them by name in a static
 * map, so asking for "title" loads fonts/title.ttf once and later requests return the cached
 * Typeface.
 */
package uk.co.weldevan.momenta.widgets;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontHelper {
	private final static HashMap<String, Typeface> sFonts = new HashMap<String, Typeface>();
	
	public static Typeface getFontFromAssets(Context context, String font) {
		Typeface tmp;

		if (sFonts.containsKey(font)) {
			tmp = sFonts.get(font);

		} else {
			tmp = Typeface.createFromAsset(context.getAssets(), "fonts/"
					+ font + ".ttf");

			sFonts.put(font, tmp);
		}

		return tmp;
	}
}
