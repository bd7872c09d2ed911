/*
 * Tests the GBEHelper calls that no screen makes, using the backend served by the
 * TestSupport.BACKEND class rule. The first test shows the same helper instance failing before
 * sign-in and then answering afterwards, both synchronously and through a listener. The second
 * test feeds the helper a raw socket reply that ends early. The remaining tests call the static
 * JSON getters and string helpers directly.
 */
package uk.co.weldevan.gbehelper;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import uk.co.weldevan.momenta.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** GBEHelper's calls that no screen makes: rows by id from the backend stand-in, and its helpers. */
@RunWith(RobolectricTestRunner.class)
public class GBEHelperTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@ClassRule
	public static final TestRule BACKEND = TestSupport.BACKEND;

	@Test
	public void getByIdAnswersWithTheRowOfThatIdOnceInitialised() throws Exception {
		final List<String> calls = new ArrayList<String>();
		GBEHelper.GenericResponseListener listener = new GBEHelper.GenericResponseListener() {
			@Override
			public void onStart() {
				calls.add("start");
			}

			@Override
			public void onDownloadSuccess(String response) {
				calls.add(response);
			}

			@Override
			public void onDownloadError(Exception e) {
				calls.add("error " + e.getMessage());
			}
		};
		// Before sign-in, the async call reports exactly one error beginning "Token is invalid"
		// and no "start".
		GBEHelper.init(mContext, "7", null);
		GBEHelper.getInstance().getByIdAsync("Characters", "2", listener, true);
		assertEquals(1, calls.size());
		assertTrue(calls.remove(0).startsWith("error Token is invalid"));

		TestSupport.signIn(mContext);
		// With false, the row comes back without ASSET_Image_Characters. The async call below,
		// which passes true, gets that key.
		JSONObject row = new JSONObject(GBEHelper.getInstance().getByIdSynchronous("Characters", "3", false));
		assertEquals("DIC-S", row.getString("profile"));
		assertFalse(row.has("ASSET_Image_Characters"));

		GBEHelper.getInstance().getByIdAsync("Characters", "2", listener, true);
		// The listener runs off the test thread, so await polls until both "start" and the
		// response have been recorded.
		TestSupport.await(() -> calls.size() == 2);
		assertEquals("start", calls.get(0));
		// The rows sit under DataSet.Characters. getJSONArrayCompat reads them whether they arrive
		// as one object or as an array.
		JSONArray rows = GBEHelper.getJSONArrayCompat(new JSONObject(calls.get(1)).getJSONObject("DataSet"), "Characters");
		assertEquals(1, rows.length());
		assertEquals("CDS-I", rows.getJSONObject(0).getString("profile"));
		assertTrue(rows.getJSONObject(0).has("ASSET_Image_Characters"));
	}

	@Test
	public void aReplyCutOffHalfwayGivesNoResponse() throws Exception {
		// Backlog 1 on loopback is enough for the single connection this test makes.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					// The header promises 100 bytes but only 9 follow, and shutdownOutput ends the
					// stream, so the client sees a truncated body.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n[{\"Id\":1}"
							.getBytes(StandardCharsets.US_ASCII));
					socket.shutdownOutput();
					// The request is drained until the client closes, so the server side does not
					// close the socket first.
					while (socket.getInputStream().read() != -1) {
						// the request, until the client closes
					}
				} catch (IOException e) {
					// the client has gone
				}
			}).start();
			// The short body makes the synchronous query return null rather than partial JSON.
			assertNull(GBEHelper.getInstance().getByQuerySynchronous("http://127.0.0.1:" + server.getLocalPort() + "/",
					"Profiles", "Id", "1"));
		}
	}

	@Test
	public void compatGettersWrapSingleRowsAndGiveNullForMissingNullOrWrongValues() throws Exception {
		JSONObject data = new JSONObject("{\"one\":{\"Id\":1},\"many\":[{\"Id\":1},{\"Id\":2}],"
				+ "\"text\":\"abc\",\"none\":null,\"number\":3.7,\"flag\":true}");
		// A single object is wrapped into a one-element array.
		assertEquals(1, GBEHelper.getJSONArrayCompat(data, "one").getJSONObject(0).getInt("Id"));
		assertEquals(2, GBEHelper.getJSONArrayCompat(data, "many").length());
		try {
			// A plain string under the key is neither an object nor an array, so a JSONException
			// is thrown.
			GBEHelper.getJSONArrayCompat(data, "text");
			fail("no exception");
		} catch (JSONException expected) {
		}
		assertEquals("abc", GBEHelper.getStringCompat(data, "text"));
		// A JSON null and a missing key both give null.
		assertNull(GBEHelper.getStringCompat(data, "none"));
		assertNull(GBEHelper.getStringCompat(data, "missing"));
		// 3.7 is cut to 3 for both the int and the long getter, while the text "abc" gives null.
		assertEquals(Integer.valueOf(3), GBEHelper.getIntCompat(data, "number"));
		assertNull(GBEHelper.getIntCompat(data, "text"));
		assertEquals(Long.valueOf(3), GBEHelper.getLongCompat(data, "number"));
		assertEquals(3.7, GBEHelper.getDoubleCompat(data, "number"), 0);
		assertNull(GBEHelper.getDoubleCompat(data, "none"));
		assertEquals(Boolean.TRUE, GBEHelper.getBooleanCompat(data, "flag"));
		// A number under a boolean getter gives null rather than coercing.
		assertNull(GBEHelper.getBooleanCompat(data, "number"));
	}

	@Test
	public void convertsEscapedNewLinesAndPointsAssetsAtTheAssetServer() throws Exception {
		// Only the escaped two-character sequence backslash-n becomes the platform separator:
		// "a\\nb\nc" becomes "a", separator, "b\nc", and the real newline stays.
		assertEquals("a" + System.getProperty("line.separator") + "b\nc", GBEHelper.convertNewLines("a\\nb\nc"));
		TestSupport.signIn(mContext);
		// The asset URL is only asserted after sign-in.
		assertEquals("http://backend.example:8082/7/char_pioneer.png", GBEHelper.getAssetURL("char_pioneer.png"));
	}
}
