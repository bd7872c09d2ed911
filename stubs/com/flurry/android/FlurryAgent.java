/* Stand-in for the Flurry analytics agent (com.flurry.android), written for this project: events go to the log. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/**
	 * Every method of this stub only writes to the log, while FlurryAgent records sessions and
	 * events and sends them to Flurry's service.
	 */
	public static void onStartSession(Context context) {
		Log.i(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event: " + event);
	}

	public static void logEvent(String event, boolean timed) {
		Log.i(TAG, "event: " + event + (timed ? " (timed)" : ""));
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		Log.i(TAG, "event: " + event + " " + parameters);
	}

	public static void logEvent(String event, Map<String, String> parameters, boolean timed) {
		Log.i(TAG, "event: " + event + " " + parameters + (timed ? " (timed)" : ""));
	}

	public static void endTimedEvent(String event) {
		Log.i(TAG, "end timed event: " + event);
	}
}
