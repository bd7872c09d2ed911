/*
 * Tracks the device location through the Android LocationManager and reports each fix as a
 * broadcast on the LOCATION_BROADCAST action. All state is static: one listener, one manager and a
 * started flag, so only one provider is tracked at a time. A start call registers a listener whose
 * fixes fill a shared Intent with coordinates and send it from the stored Activity.
 * stopLocationTracking removes that listener and clears the flag, so tracking can be started
 * again.
 */
package uk.co.weldevan.oakleycommon.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import uk.co.weldevan.oakleycommon.utils.OLog;

/**
 * This class helps with tracking the user's location.
 * 
 * A client of this class should use a broadcast receiver
 * for the LOCATION_BROADCAST message to listen for updates.  
 */
public class OLocation {

	public static final String LOCATION_BROADCAST = "uk.co.onet.oakleycommon.helpers.OLocationBroadcast";

	// Broadcast extra keys
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ACCURACY = "accuracy";
	public static final String ALTITUDE = "altitude";
	public static final String BEARING = "bearing";
	public static final String GPS_DIALOG_CANCELLED = "gps_dialog_cancelled";

	public final static int ACTIVITY_LOCATION_SETTINGS = 0;

	/**
	 * True between a start call and stopLocationTracking; while it is set, further start calls are
	 * ignored even if they ask for another provider.
	 */
	private static boolean sCheckGPSStarted = false;
	private static Activity sContext = null;
	private static LocationManager sLocationManager;
	private static LocationListener sLocationListener;
	private static Intent sBroadcastIntent = new Intent(LOCATION_BROADCAST);

	public static void startNetwork(final Activity context, boolean stopFirstFix) {
		startLocationTracking(context, LocationManager.NETWORK_PROVIDER, stopFirstFix);
	}

	public static void startGPS(final Activity context, boolean stopFirstFix) {
		startLocationTracking(context, LocationManager.GPS_PROVIDER, stopFirstFix);
	}

	public static void startLocationTracking(final Activity context, final String provider, final boolean stopFirstFix) {
		if (!sCheckGPSStarted) {
			sContext = context;
			sCheckGPSStarted = true;

			sLocationManager = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);

			sLocationListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onLocationChanged(Location location) {
					// Stopping comes before the broadcast, so with stopFirstFix the first fix is
					// still sent and the updates are removed right after it.
					if (stopFirstFix) {
						stopLocationTracking();
					}
					OLog.d("OLocation", "onLocationChanged(): " + location.getLatitude() + ", " + location.getLongitude());
					sBroadcastIntent.putExtra(OLocation.LATITUDE, location.getLatitude());
					sBroadcastIntent.putExtra(OLocation.LONGITUDE, location.getLongitude());
					// The dialog-cancelled extra is always false on a fix; accuracy, altitude and
					// bearing are added only when the fix reports them.
					sBroadcastIntent.putExtra(OLocation.GPS_DIALOG_CANCELLED, false);
					if (location.hasAccuracy()) {
						sBroadcastIntent.putExtra(OLocation.ACCURACY, location.getAccuracy());
					}
					if (location.hasAltitude()) {
						sBroadcastIntent.putExtra(OLocation.ALTITUDE, location.getAltitude());
					}
					if (location.hasBearing()) {
						sBroadcastIntent.putExtra(OLocation.BEARING, location.getBearing());
					}

					sContext.sendBroadcast(sBroadcastIntent);
				}
			};
			// Update on every change, with no minimum time or distance.
			sLocationManager.requestLocationUpdates(provider, 0, 0, sLocationListener);
		}
	}

	/**
	 * Creates the manager lazily if tracking was never started; the system returns null when the
	 * provider has no stored fix.
	 */
	public static Location getLastKnownLocationForProvider(final Activity context, final String provider) {
		if (sLocationManager == null) {
			sLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		return sLocationManager.getLastKnownLocation(provider);
	}

	public static void stopLocationTracking() {
		Log.d(OLocation.class.getSimpleName(), "stopLocationTracking()");
		// Only acts while tracking is on, so a repeated stop does nothing; any exception from
		// removeUpdates is ignored.
		if (sCheckGPSStarted) {
			sCheckGPSStarted = false;
			try {
				sLocationManager.removeUpdates(sLocationListener);
			} catch (Exception e) {

			}
		}
	}

}
