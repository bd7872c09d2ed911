/*
 * Passes a debug message and its tag straight to Android's Log.d.
 */
package uk.co.weldevan.oakleycommon.utils;

import android.util.Log;

public class OLog {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}
}
