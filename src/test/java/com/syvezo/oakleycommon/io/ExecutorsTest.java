/*
 * Exercises JSONExecutor and XMLExecutor over real HTTP against a loopback HttpServer that is
 * started once before the tests and stopped once after them. Every request reaches the single
 * handler answer, which takes the reply status from the first path segment and echoes the
 * request's method, body and two headers back as JSON. Failure cases go through assertBadResponse,
 * which passes only when the call throws an Exception with the exact message "Bad Server
 * Response". Each test builds its own executor on a fresh DefaultHttpClient.
 */
package com.syvezo.oakleycommon.io;

import com.mimminito.minimizeutils.xml.TagHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.weldevan.oakleycommon.utils.HttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * JSONExecutor and XMLExecutor against a small server on 127.0.0.1: a path /<status>/<name> answers
 * with that status; .xml names get a list of people, others a JSON echo of the request.
 */
public class ExecutorsTest {
	private static HttpServer sServer;
	private static String sUrl;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system choose a free port, and a backlog of 0 takes the system default,
		// so the real port is only known after binding.
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		sServer.createContext("/", ExecutorsTest::answer);
		sServer.start();
		// The trailing slash lets tests append "<status>/<name>" directly.
		sUrl = "http://127.0.0.1:" + sServer.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop(0);
	}

	private static void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		// The body is read before the response is sent, so the echo can report what the client
		// posted.
		String body = HttpUtils.inputStreamToString(ex.getRequestBody());
		Map<String, String> echo = new HashMap<String, String>();
		echo.put("method", ex.getRequestMethod());
		echo.put("body", body);
		echo.put("type", ex.getRequestHeaders().getFirst("Content-Type"));
		echo.put("action", ex.getRequestHeaders().getFirst("SOAPAction"));
		String reply = path.endsWith(".xml")
				? "<people><person><name>Ann</name></person><person><name>Bob</name></person></people>"
				: new JSONObject(echo).toString();
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		// For "/404/item", split("/") gives ["", "404", "item"], so index 1 is "404" and the reply
		// status is 404. A path whose first segment is not a number makes parseInt throw, and no
		// response is sent.
		ex.sendResponseHeaders(Integer.parseInt(path.split("/")[1]), bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/**
	 * The fail call throws an AssertionError, which is an Error rather than an Exception, so the
	 * catch below cannot swallow a call that returned normally.
	 */
	private static void assertBadResponse(Call call) {
		try {
			call.run();
			fail("no exception");
		} catch (Exception e) {
			assertEquals("Bad Server Response", e.getMessage());
		}
	}

	/**
	 * Runnable cannot throw checked exceptions, so this lets the lambdas call executor methods
	 * that declare them.
	 */
	private interface Call {
		void run() throws Exception;
	}

	@Test
	public void jsonExecutorReturnsTheObjectOfA200AndThrowsOnAnyOtherStatus() throws Exception {
		// One client throughout: a failed call gives its connection back for the next.
		JSONExecutor executor = new JSONExecutor(new DefaultHttpClient());
		// Status 201 counts as bad here, so only 200 is accepted.
		assertBadResponse(() -> executor.executeGet(sUrl + "201/item"));
		assertBadResponse(() -> executor.execute(new HttpPost(sUrl + "404/item")));
		assertEquals("GET", executor.executeGet(sUrl + "200/item").getString("method"));
		HttpPost post = new HttpPost(sUrl + "200/item");
		post.setEntity(new StringEntity("name=Ann"));
		// The StringEntity arrives unchanged in the echoed body.
		assertEquals("name=Ann", executor.execute(post).getString("body"));
	}

	@Test
	public void xmlExecutorDrivesTheHandlerTreeAndThrowsOnAnyOtherStatus() throws Exception {
		final List<String> names = new ArrayList<String>();
		final TagHandler people = new TagHandler("people");
		TagHandler person = new TagHandler("person");
		person.addChildTagHandler(new TagHandler("name") {
			@Override
			public void handleCharacterData(String data) {
				names.add(data);
			}
		});
		people.addChildTagHandler(person);

		XMLExecutor executor = new XMLExecutor(new DefaultHttpClient());
		// The cast only changes which execute overload is chosen, because HttpGet already
		// implements HttpUriRequest.
		assertBadResponse(() -> executor.execute((HttpUriRequest) new HttpGet(sUrl + "500/people.xml"), people));
		// Nothing reached the name handler, so a failing status stops the reply before any tag
		// handling.
		assertEquals(0, names.size());
		executor.executeGet(sUrl + "200/people.xml", people);
		// Each name tag under a person under people fires handleCharacterData once, in document
		// order.
		assertEquals("[Ann, Bob]", names.toString());
	}

	@Test
	public void xmlExecutorSendsSoapAndReturnsTheRawReply() throws Exception {
		// Unlike the other calls, the 500 status does not throw here: the raw response comes back
		// for the caller to inspect.
		HttpResponse response = new XMLExecutor(new DefaultHttpClient())
				.executeSOAPPost(sUrl + "500/service", "<Envelope/>", "urn:Lookup");
		assertEquals(500, response.getStatusLine().getStatusCode());
		JSONObject echo = new JSONObject(HttpUtils.inputStreamToString(response.getEntity().getContent()));
		assertEquals("POST", echo.getString("method"));
		assertEquals("<Envelope/>", echo.getString("body"));
		assertEquals("application/soap+xml;charset=UTF-8", echo.getString("type"));
		assertEquals("urn:Lookup", echo.getString("action"));
	}
}
