/*
 * Small static helpers for checking network state, reformatting server dates and opening bundled
 * assets.
 */
package uk.co.weldevan.momenta.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.InputSource;

public class Utils {

	public static boolean hasConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so that case yields false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * This turns a server date like 2014-03-05T10:20:30 into 05-Mar-2014. If parsing fails, the
	 * input is returned unchanged.
	 */
	public static String convertWebDate(String date) {
		// Both formatters are built on every call. The default locale sets the month-name text in
		// the output, and the pattern needs the 'T' time part, so input with only a date fails to
		// parse.
		SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
				Locale.getDefault());
		SimpleDateFormat sdfOut = new SimpleDateFormat("dd-MMM-yyyy",
				Locale.getDefault());

		try {
			Date d = sdfIn.parse(date);
			date = sdfOut.format(d);
		} catch (Exception e) {
		}

		return date;
	}

	/**
	 * Opens a file bundled under assets/.
	 */
	public static InputSource loadFileAsInputSource(Context context, String path) throws IOException {
		// The stream is opened here and passed on, so the caller must close it.
		return new InputSource(context.getAssets().open(path));
	}
}
