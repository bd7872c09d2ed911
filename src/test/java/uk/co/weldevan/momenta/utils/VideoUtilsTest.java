/*
 * Tests VideoUtils.downloadVideo by listening on port 8082 at backend.example itself and writing
 * the HTTP reply by hand. The reply declares a Content-Length of 6 but first sends only three
 * bytes; the test checks that the partly written file does not count as cached, then sends the
 * rest. The finished file must be named cv_ plus the character's profile and hold all six bytes. A
 * second call must then report true at once.
 */
package uk.co.weldevan.momenta.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.weldevan.momenta.TestSupport;
import uk.co.weldevan.momenta.model.Character;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Caching a character video, with the asset server's place taken by a reply that the test sends in two halves. */
@RunWith(RobolectricTestRunner.class)
public class VideoUtilsTest {
	private final Context mApp = RuntimeEnvironment.getApplication();

	@Test
	public void aVideoCountsAsCachedOnlyOnceWholeAndACachedOneIsReportedAtOnce() throws Exception {
		Character pioneer = new Character();
		pioneer.setProfile("SIC-D");
		pioneer.setCharacterAssetVideoFileName("char_pioneer.mp4");
		List<Boolean> results = new CopyOnWriteArrayList<Boolean>();
		// A backlog of 1 is enough for the single download. The 20-second timeout makes accept
		// fail instead of hanging if no request comes.
		try (ServerSocket server = new ServerSocket(8082, 1, InetAddress.getByName("backend.example"))) {
			server.setSoTimeout(20000);
			VideoUtils.downloadVideo(mApp, pioneer, results::add);
			try (Socket socket = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// Reads the request's header lines up to the blank line that ends them, so the
				// reply is written only after the whole request has arrived.
				while (!request.readLine().isEmpty()) {
					// the request's headers
				}
				OutputStream reply = socket.getOutputStream();
				reply.write("HTTP/1.0 200 OK\r\nContent-Length: 6\r\n\r\nabc".getBytes(StandardCharsets.US_ASCII));
				reply.flush();
				// Waits until some file in the files directory holds exactly the three bytes sent
				// so far, so that isVideoCached is asked while the download is still short of its
				// declared length.
				TestSupport.await(() -> Arrays.stream(mApp.getFilesDir().listFiles()).anyMatch(f -> f.length() == 3));
				assertFalse(VideoUtils.isVideoCached(mApp, pioneer));
				reply.write("def".getBytes(StandardCharsets.US_ASCII));
			}
			// The result is reported only after the full body has been read.
			TestSupport.await(() -> !results.isEmpty());
		}
		assertEquals("abcdef", new String(Files.readAllBytes(new File(mApp.getFilesDir(), "cv_SIC-D").toPath()),
				StandardCharsets.US_ASCII));

		// Already cached: reported at once, with no download.
		VideoUtils.downloadVideo(mApp, pioneer, results::add);
		// Two results, both true: one from the download and one from the second call. That call is
		// answered at once and cannot have reached a server, because the listening socket is
		// already closed.
		assertEquals("[true, true]", results.toString());
	}
}
