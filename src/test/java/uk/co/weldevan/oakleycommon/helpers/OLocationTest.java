/*
 * Tests OLocation's tracking by registering a receiver for LOCATION_BROADCAST and feeding
 * locations through Robolectric's ShadowLocationManager. send posts a location and then idles the
 * main looper, so the broadcast it triggers reaches the receiver before the next location is
 * posted. The test checks which extras each broadcast carries, that stopLocationTracking ends GPS
 * delivery, and what startNetwork delivers afterwards.
 */
package uk.co.weldevan.oakleycommon.helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location tracking through Robolectric's location manager, which stands in for the device. */
@RunWith(RobolectricTestRunner.class)
public class OLocationTest {

	/**
	 * Only provider, latitude and longitude are set; accuracy, altitude and bearing are left
	 * unset, which the check on the first broadcast relies on.
	 */
	private static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** Sends a fix and delivers what it causes, as a device would before its next fix. */
	private static void send(ShadowLocationManager shadow, Location location) {
		shadow.simulateLocation(location);
		// Broadcasts are dispatched through the main looper; without idling it, received would
		// still be empty when the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void broadcastsEachFixUntilStopped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(manager);
		final List<Intent> received = new ArrayList<Intent>();
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(new Intent(intent));
			}
		}, new IntentFilter(OLocation.LOCATION_BROADCAST));

		OLocation.startGPS(activity, false);
		send(shadow, fix(LocationManager.GPS_PROVIDER, 51.5, -0.1));
		Location full = fix(LocationManager.GPS_PROVIDER, 52.2, 0.1);
		full.setAccuracy(5f);
		full.setAltitude(20);
		full.setBearing(90f);
		send(shadow, full);
		assertEquals(2, received.size());
		assertEquals(51.5, received.get(0).getDoubleExtra(OLocation.LATITUDE, 0), 0);
		assertEquals(-0.1, received.get(0).getDoubleExtra(OLocation.LONGITUDE, 0), 0);
		// A location with no accuracy set produces a broadcast without an ACCURACY extra.
		assertFalse(received.get(0).hasExtra(OLocation.ACCURACY));
		assertEquals(5f, received.get(1).getFloatExtra(OLocation.ACCURACY, 0), 0);
		assertEquals(20, received.get(1).getDoubleExtra(OLocation.ALTITUDE, 0), 0);
		assertEquals(90f, received.get(1).getFloatExtra(OLocation.BEARING, 0), 0);
		// The first OLocation log entry must show the first location's coordinates.
		assertTrue(ShadowLog.getLogsForTag("OLocation").get(0).msg.contains("51.5, -0.1"));
		// The last known GPS location reported is the second one sent, at latitude 52.2.
		assertEquals(52.2, OLocation.getLastKnownLocationForProvider(activity, LocationManager.GPS_PROVIDER)
				.getLatitude(), 0);

		OLocation.stopLocationTracking();
		send(shadow, fix(LocationManager.GPS_PROVIDER, 53, 1));
		OLocation.startNetwork(activity, true);
		send(shadow, fix(LocationManager.NETWORK_PROVIDER, 54, 2));
		send(shadow, fix(LocationManager.NETWORK_PROVIDER, 55, 3));
		// Of the three later locations (53, 54 and 55), only 54 is broadcast. The 53 location
		// arrives after stopLocationTracking, and once 54 has been delivered the 55 location adds
		// nothing. So with true, startNetwork delivers a single network location here, raising the
		// count from 2 to 3.
		assertEquals(3, received.size());
		assertEquals(54, received.get(2).getDoubleExtra(OLocation.LATITUDE, 0), 0);
	}
}
