package com.syvezo.oakleycommon.io;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import uk.co.weldevan.oakleycommon.utils.HttpUtils;

/**
 * Class for executing HTTP calls and creating JSON objects. The HttpClient
 * object needs to be instantiated and passed to the class.
 */
public class JSONExecutor {

	/**
	 * Shared client supplied by the caller; this class never creates, configures or shuts it down.
	 */
	private HttpClient mHttpClient;

	public JSONExecutor(HttpClient httpClient) {
		mHttpClient = httpClient;
	}

	public JSONObject executeGet(String uri) throws Exception {
		HttpUriRequest request = new HttpGet(uri);
		return execute(request);
	}
	
	public JSONObject execute(HttpUriRequest request) throws Exception {
		HttpResponse response = mHttpClient.execute(request);

		int statusCode = response.getStatusLine().getStatusCode();
		// Any status other than 200, including other 2xx codes, is treated as failure; the body is
		// only consumed, which releases the connection.
		if (statusCode != 200) {
			EntityUtils.consume(response.getEntity());
			throw new Exception("Bad Server Response");
		}

		InputStream inputStream = response.getEntity().getContent();
		String isString = HttpUtils.inputStreamToString(inputStream);
		// Throws if the body is not a single JSON object, so a top-level JSON array fails here.
		return new JSONObject(isString);
	}
	
	/**
	 * A more specific overload than the HttpUriRequest one, so an HttpPost argument binds here;
	 * the behaviour is identical.
	 */
	public JSONObject execute(HttpPost request) throws Exception {
		HttpResponse response = mHttpClient.execute(request);

		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != 200) {
			EntityUtils.consume(response.getEntity());
			throw new Exception("Bad Server Response");
		}

		InputStream inputStream = response.getEntity().getContent();
		String isString = HttpUtils.inputStreamToString(inputStream);
		return new JSONObject(isString);
	}

}
