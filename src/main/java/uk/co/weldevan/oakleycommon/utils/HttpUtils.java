package uk.co.weldevan.oakleycommon.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;

import uk.co.weldevan.gbehelper.GBEHelper;

public class HttpUtils {

	private static final int TIMEOUT_SECONDS = 60;

	/**
	 * The same client GBEHelper builds: http and https schemes, gzip support, 60 s timeouts.
	 */
	public static HttpClient getHttpClient(Context context) {
		// Both timeout arguments are TIMEOUT_SECONDS, so changing the constant changes both.
		return GBEHelper.getHttpClient(context, TIMEOUT_SECONDS, TIMEOUT_SECONDS);
	}

	/**
	 * Reads the whole stream; line breaks are dropped.
	 */
	public static String inputStreamToString(InputStream is) throws IOException {
		return GBEHelper.inputStreamToString(is);
	}
}
