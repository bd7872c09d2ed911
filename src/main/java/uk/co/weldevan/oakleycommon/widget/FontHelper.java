/*
 * Loads a typeface by name from the app's fonts asset folder once, then keeps it in a static map
 * so repeated requests return the same Typeface.
 */
package uk.co.weldevan.oakleycommon.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontHelper {
    private static final HashMap<String, Typeface> mFonts = new HashMap<String, Typeface>();

    public static Typeface getFontFromAssets(Context pContext, String font) {
        Typeface typeface;
        if (mFonts.containsKey(font)) {
            typeface = mFonts.get(font);
        } else {
            // For example, "Roboto" loads fonts/Roboto.ttf, and the bare name "Roboto" becomes the
            // cache key.
            typeface = Typeface.createFromAsset(pContext.getAssets(),
                    "fonts/" + font + ".ttf");
            mFonts.put(font, typeface);
        }

        return typeface;
    }
}
