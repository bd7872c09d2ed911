package uk.co.weldevan.momenta;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.utils.EncryptionUtils;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.oakleycommon.utils.HttpUtils;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: waiting for the app's background work, and starting behind the login. */
public final class TestSupport {
	/**
	 * The account signIn logs in with; COMPANY is only stored as the user's company.
	 */
	public static final String USER = "demo@example.com";
	public static final String PASSWORD = "Demo1234";
	public static final String COMPANY = "Example Ltd";

	/**
	 * One backend process at a time; pauseBackend and stopBackend need startBackend to have run
	 * first.
	 */
	private static Process sBackend;

	/** The backend stand-in for one test class, with fresh data: {@code @ClassRule ... = TestSupport.BACKEND}. */
	public static final TestRule BACKEND = (base, description) -> new Statement() {
		@Override
		public void evaluate() throws Throwable {
			try {
				startBackend();
				base.evaluate();
			} finally {
				stopBackend();
			}
		}
	};

	private TestSupport() {
	}

	/**
	 * Starts the backend stand-in in its own JVM (the JDK's HTTPS server hangs inside Robolectric's
	 * sandbox), with this JVM's hosts file and key store, and waits until it listens.
	 */
	public static void startBackend() throws Exception {
		// Passes on the hosts file so the host name resolves the same way in both JVMs; inheritIO
		// shows the backend's output with the tests'.
		sBackend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
				"-Dstub.keystore=" + System.getProperty("stub.keystore"),
				"-cp", System.getProperty("java.class.path"), "backend.Backend").inheritIO().start();
		// Polls every 100 ms for up to 20 s, and rethrows the last connect failure once time is up
		// or the process has exited.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// A successful connect is the sign that the backend listens; the socket closes
			// straight away.
			try (Socket socket = new Socket(InetAddress.getByName("backend.example"), 8082)) {
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end || !sBackend.isAlive()) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/** Stops or resumes the backend stand-in's process, as a server that does not answer. */
	public static void pauseBackend(boolean pause) throws Exception {
		// SIGSTOP keeps connections open but leaves them unanswered until SIGCONT; needs a Unix
		// kill on the path, and a nonzero exit is an error.
		if (new ProcessBuilder("kill", pause ? "-STOP" : "-CONT", "" + sBackend.pid()).start().waitFor() != 0) {
			throw new IOException("kill failed");
		}
	}

	public static void stopBackend() throws Exception {
		// Waiting for the exit frees the port before another class starts its own backend.
		sBackend.destroy();
		sBackend.waitFor();
	}

	/** Runs the main looper until the condition holds; the app's AsyncTasks work on real threads. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The looper is idled before the first check, so even a condition that is already true
		// runs one pass of main-thread work.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Gives the real background threads time to finish and post their results to the main
			// looper.
			Thread.sleep(20);
		}
	}

	/**
	 * Logs in to the stand-in with the app's own cipher and stores what a login stores (token, user
	 * name, company) and initialises GBEHelper, as LoginTask does before its subscription check.
	 */
	public static String signIn(Context context) throws Exception {
		// A fresh IV for each login, sent as key1; both credentials are encrypted with it.
		String iv = EncryptionUtils.generateRandomIV();
		HttpPost post = new HttpPost("https://service.example/api/login/login");
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("key1", iv),
				new BasicNameValuePair("applicationId", "7"),
				new BasicNameValuePair("UserName", EncryptionUtils.encryptToString(USER, iv)),
				new BasicNameValuePair("Password", EncryptionUtils.encryptToString(PASSWORD, iv)))));
		// The token is read from "key2" of the JSON reply; a reply without it throws.
		String token = new JSONObject(HttpUtils.inputStreamToString(HttpUtils.getHttpClient(context)
				.execute(post).getEntity().getContent())).getString("key2");
		PreferenceClass.setUserToken(context, token);
		PreferenceClass.setUserName(context, USER);
		PreferenceClass.setUserCompany(context, COMPANY);
		GBEHelper.init(context.getApplicationContext(), "7", token);
		return token;
	}

	/** The text of every visible TextView (buttons included) under the view, one per line. */
	public static String visibleText(View view) {
		StringBuilder text = new StringBuilder();
		// A view that is not VISIBLE hides its whole subtree; text is collected depth first, in
		// child order.
		if (view.getVisibility() == View.VISIBLE) {
			// Empty texts add no blank lines.
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				text.append(((TextView) view).getText()).append('\n');
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					text.append(visibleText(group.getChildAt(i)));
				}
			}
		}
		return text.toString();
	}
}
