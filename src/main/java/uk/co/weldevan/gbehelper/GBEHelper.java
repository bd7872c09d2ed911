/*
 * Fetches entity data as raw strings from a remote service by posting form-encoded parameters, and
 * offers static helpers that read JSON fields as nullable values. Static state set by init
 * (application ID, token, context) and the live/test flag must be in place before any request.
 * getAllAsync and getByIdAsync pick an endpoint path, then makeRequestAsync checks the ID and
 * token and runs makeRequestSynchronous on an AsyncTask, reporting through
 * GenericResponseListener. The synchronous getters call makeRequestSynchronous directly; it builds
 * a fresh client from getHttpClient for each call, whose interceptors ask for gzip and unzip
 * replies through InflatingEntity.
 */
package uk.co.weldevan.gbehelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GBEHelper {

	private static final String TAG = GBEHelper.class.getSimpleName();

	/**
	 * Base URLs for entity calls; getGBEUrl picks one by sIsLive, and an endpoint path constant is
	 * appended to it.
	 */
	private static final String BASE_URL = "https://backend.example/api/entity/";
	private static final String BASE_TEST_URL = "http://staging.example:8081/api/entity/";
	
	/**
	 * Base URLs for assets; getAssetURL appends the application ID and the asset path to the one
	 * chosen by sIsLive.
	 */
	private static final String BASE_ASSET_URL = "http://backend.example:8082/";
	private static final String BASE_TEST_ASSET_URL = "http://staging.example:8081/";

	/**
	 * Path suffixes appended to the base URL; the inc-children variants are chosen when
	 * includeChildren is true.
	 */
	private static final String GET_ALL = "getall/";
	private static final String GET_ALL_INC_CHILDREN = "getallincchildren/";
	private static final String GET_BY_ID = "getbyid/";
	private static final String GET_BY_ID_INC_CHILDREN = "getbyidincchildren/";

	// For the HTTP Client
	private static final int SECOND_IN_MILLIS = 1000;

	/**
	 * Used by the request and response interceptors in getHttpClient to ask for and detect gzip
	 * bodies.
	 */
	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String ENCODING_GZIP = "gzip";

	/**
	 * Set only by init and read on every request; until init runs they stay null, and
	 * makeRequestAsync reports an error instead of sending.
	 */
	private static String sApplicationID = null;
	private static String sToken = null;
	private static GBEHelper sInstance = null;
	private static Context sContext = null;

	/**
	 * Gates the URL log and the error log; the response status line in makeRequestSynchronous is
	 * logged whatever this is.
	 */
	private static boolean sDebugEnabled = false;
	// Set to false to test against the test servers
	private static boolean sIsLive = true;

	/**
	 * This needs to be called in order to set the application ID and the token
	 * that looks after the application correcly.
	 * 
	 * @param context
	 * @param applicationID
	 * @param token
	 */
	public static void init(Context context, String applicationID, String token) {
		sApplicationID = applicationID;
		sToken = token;
		// The context is kept for building each request's user agent in getHttpClient.
		sContext = context;
	}

	public static GBEHelper getInstance() {
		// Created lazily on first call; the instance holds no fields, since all state lives in the
		// static fields.
		if (sInstance == null) {
			sInstance = new GBEHelper();
		}
		return sInstance;
	}

	/**
	 * Sets whether this is using the live servers or the test servers
	 * @param isLive
	 */
	public static void setIsLive(boolean isLive) {
		// Read each time a URL is built, so a change affects requests whose URL is built
		// afterwards.
		sIsLive = isLive;
	}

	/**
	 * Sets all the debugging logging on or off.
	 * 
	 * @param enabled
	 */
	public static void setDebugEnabled(boolean enabled) {
		sDebugEnabled = enabled;
	}
	
	public static String getAssetURL(String assetPath) {
		// With application ID app1 and path img/a.png, the result is the asset base, then app1,
		// the platform file separator, then img/a.png.
		return getGBEAssetUrl() + sApplicationID + File.separator + assetPath;
	}
	
	private static String getGBEUrl() {
		return sIsLive ? BASE_URL : BASE_TEST_URL;
	}
	
	private static String getGBEAssetUrl() {
		return sIsLive ? BASE_ASSET_URL : BASE_TEST_ASSET_URL;
	}
	
	/**
	 * Returns the entity as an array, wrapping it in a new array when the
	 * data holds a single object instead of an array.
	 * 
	 * @param data
	 * @param entityName
	 * @return
	 * @throws JSONException
	 */
	public static JSONArray getJSONArrayCompat(JSONObject data, String entityName) throws JSONException {
		JSONArray tmpArray;

		// If the value is an array it is returned as is; otherwise it is read as an object and
		// wrapped in a one-element array, and if it is neither, getJSONObject throws the declared
		// JSONException.
		try {
			tmpArray = data.getJSONArray(entityName);
		} catch (Exception e) {
			tmpArray = new JSONArray();
			tmpArray.put(data.getJSONObject(entityName));
		}
		return tmpArray;
	}

	public static String getStringCompat(JSONObject data, String name) {
		String tmpString = null;
		// A missing key or JSON null gives null, and a value that cannot be read as the wanted
		// type also ends as null through the catch; the four getters below follow the same
		// pattern.
		try {
			if (!data.isNull(name)) {
				tmpString = data.getString(name);
			}
		} catch (Exception e) {

		}
		return tmpString;
	}

	public static Integer getIntCompat(JSONObject data, String name) {
		Integer tmpInt = null;
		try {
			if (!data.isNull(name)) {
				// org.json coerces where it can, so "12" gives 12 and 12.7 gives 12, while
				// non-numeric text ends in the catch.
				tmpInt = data.getInt(name);
			}
		} catch (Exception e) {

		}
		return tmpInt;
	}

	public static Boolean getBooleanCompat(JSONObject data, String name) {
		Boolean tmpBoolean = null;
		try {
			if (!data.isNull(name)) {
				tmpBoolean = data.getBoolean(name);
			}
		} catch (Exception e) {

		}
		return tmpBoolean;
	}

	public static Double getDoubleCompat(JSONObject data, String name) {
		Double tmpDouble = null;
		try {
			if (!data.isNull(name)) {
				tmpDouble = data.getDouble(name);
			}
		} catch (Exception e) {

		}
		return tmpDouble;
	}

	public static Long getLongCompat(JSONObject data, String name) {
		Long tmpLong = null;
		try {
			if (!data.isNull(name)) {
				tmpLong = data.getLong(name);
			}
		} catch (Exception e) {

		}
		return tmpLong;
	}

	/**
	 * The id passed on is null, so makeRequestSynchronous sends no id parameter.
	 */
	public void getAllAsync(String entityName, final GenericResponseListener listener, boolean includeChildren) {
		String urlString = getGBEUrl();
		if (includeChildren) {
			urlString += GET_ALL_INC_CHILDREN;
		} else {
			urlString += GET_ALL;
		}

		makeRequestAsync(urlString, entityName, null, listener);
	}

	public void getByIdAsync(String entityName, String id, final GenericResponseListener listener, boolean includeChildren) {
		String urlString = getGBEUrl();
		if (includeChildren) {
			urlString += GET_BY_ID_INC_CHILDREN;
		} else {
			urlString += GET_BY_ID;
		}

		makeRequestAsync(urlString, entityName, id, listener);
	}

	private void makeRequestAsync(final String baseURL, final String entityName, final String id, final GenericResponseListener listener) {
		// These checks run on the calling thread, so a missing ID or token reaches onDownloadError
		// at once and onStart is never called.
		if (TextUtils.isEmpty(sApplicationID)) {
			listener.onDownloadError(new NullPointerException("Application ID must be set before calling the API. Set the application ID using the init() method."));
		} else if (TextUtils.isEmpty(sToken)) {
			listener.onDownloadError(new NullPointerException("Token is invalid. Please make sure you are using a valid Token!"));
		} else {
			if (sDebugEnabled) {
				Log.d(TAG, "URL: " + baseURL);
			}

			AsyncTask<Void, Void, String> loadPageTask = new AsyncTask<Void, Void, String>() {

				@Override
				protected void onPreExecute() {
					// onPreExecute runs on the UI thread before the background work begins.
					listener.onStart();
				}

				@Override
				protected String doInBackground(Void... params) {
					// Runs off the main thread; makeRequestSynchronous returns null on any
					// exception, which onPostExecute turns into an error.
					return makeRequestSynchronous(baseURL, entityName, id, null, null);
				}

				@Override
				protected void onPostExecute(String result) {
					// Any non-null body counts as success; null becomes a generic download error.
					if (result != null) {
						listener.onDownloadSuccess(result);
					} else {
						listener.onDownloadError(new Exception("Unable to download data"));
					}
				}

			};
			// An AsyncTask can only be executed once, so each call builds a new task.
			loadPageTask.execute();
		}

	}

	public String getAllSynchronous(String entityName, boolean includeChildren) {
		String urlString = getGBEUrl();
		if (includeChildren) {
			urlString += GET_ALL_INC_CHILDREN;
		} else {
			urlString += GET_ALL;
		}
		return makeRequestSynchronous(urlString, entityName, null, null, null);
	}
	
	public String getByIdSynchronous(String entityName, String id, boolean includeChildren) {
		String urlString = getGBEUrl();
		if (includeChildren) {
			urlString += GET_BY_ID_INC_CHILDREN;
		} else {
			urlString += GET_BY_ID;
		}
		return makeRequestSynchronous(urlString, entityName, id, null, null);
	}
	
	/**
	 * Queries always use the getall path of the current base URL.
	 */
	public String getByQuerySynchronous(String entityName, String queryFieldName, String queryFieldConstraint) {
		String urlString = getGBEUrl();
		urlString += GET_ALL;
		return getByQuerySynchronous(urlString, entityName, queryFieldName, queryFieldConstraint);
	}
	
	/**
	 * Lets the caller supply the full endpoint URL instead of the base plus the getall path.
	 */
	public String getByQuerySynchronous(String urlString, String entityName, String queryFieldName, String queryFieldConstraint) {
		return makeRequestSynchronous(urlString, entityName, null, queryFieldName, queryFieldConstraint);
	}
	
	private String makeRequestSynchronous(final String baseURL, final String entityName, final String id, final String queryFieldName,
			final String queryFieldConstraint) {
		String response;

		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("entityName", entityName));
		// For entity Product, id 7, application ID A and token T, the body is
		// entityName=Product&id=7&applicationId=A&key2=T; an empty id is left out.
		if (!TextUtils.isEmpty(id)) {
			nvps.add(new BasicNameValuePair("id", id));
		}
		// The query pair is sent only when both the field name and the constraint are non-empty.
		if (!TextUtils.isEmpty(queryFieldName) && !TextUtils.isEmpty(queryFieldConstraint)) {
			nvps.add(new BasicNameValuePair("queryFieldName", queryFieldName));
			nvps.add(new BasicNameValuePair("QueryFieldConstraint", queryFieldConstraint));
		}
		nvps.add(new BasicNameValuePair("applicationId", sApplicationID));
		nvps.add(new BasicNameValuePair("key2", sToken));

		// See if we can use the same http client for all these calls
		HttpClient httpClient = getHttpClient(sContext, 60, 60);
		// The client built just above has 60-second connect and read timeouts and is shut down in
		// the finally block, so no connection outlives this call.
		HttpPost post = new HttpPost(baseURL);
		post.setHeader("content-type", "application/x-www-form-urlencoded");
		try {
			post.setEntity(new UrlEncodedFormEntity(nvps));

			HttpResponse httpResponse = httpClient.execute(post);
			// The status is only logged, not checked, and the log is written regardless of
			// sDebugEnabled.
			Log.d(TAG, "Response Status: " + httpResponse.getStatusLine().getStatusCode());
			InputStream inputStream = httpResponse.getEntity().getContent();

			response = inputStreamToString(inputStream);
		} catch (Exception e) {
			// Any failure in encoding, sending or reading yields null.
			response = null;
			if (sDebugEnabled) {
				Log.e(TAG, "Error:", e);
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return response;
	}

	/**
	 * Perform any initialization for HTTP requests. We want to stuff in default
	 * headers and setup a compression interceptor.
	 * 
	 * @param connTimeout
	 *            Connection timeout in seconds.
	 * @param socketTimeout
	 *            Socket/read timeout in seconds.
	 * @return {@link HttpClient} instance suitable for HTTP requests.
	 */
	public static HttpClient getHttpClient(Context context, int connTimeout, int socketTimeout) {
		final HttpParams params = new BasicHttpParams();

		// Timeouts arrive in seconds and are converted to milliseconds, so 60 becomes 60000.
		HttpConnectionParams.setConnectionTimeout(params, connTimeout * SECOND_IN_MILLIS);
		HttpConnectionParams.setSoTimeout(params, socketTimeout * SECOND_IN_MILLIS);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// The user agent may be null when the package info cannot be read.
		HttpProtocolParams.setUserAgent(params, buildUserAgent(context));

		// Register standard protocols.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// A thread-safe connection manager lets the returned client be used from several threads.
		final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		final DefaultHttpClient client = new DefaultHttpClient(manager, params);

		// Add interceptor to signal GZIP support.
		client.addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context) {
				// An Accept-Encoding already on the request is left alone; otherwise gzip is asked
				// for.
				if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
					request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
				}
			}
		});

		// Add interceptor to catch GZIP and inflate the stream.
		client.addResponseInterceptor(new HttpResponseInterceptor() {
			@Override
			public void process(HttpResponse response, HttpContext context) {
				final HttpEntity entity = response.getEntity();
				final Header encoding = entity.getContentEncoding();
				if (encoding != null) {
					// Each element of Content-Encoding is compared case-insensitively; the first
					// gzip match wraps the entity so getContent returns inflated data, and the
					// break stops a second wrap.
					for (HeaderElement element : encoding.getElements()) {
						if (element.getName().equalsIgnoreCase(ENCODING_GZIP)) {
							response.setEntity(new InflatingEntity(response.getEntity()));
							break;
						}
					}
				}
			}
		});

		return client;
	}

	/**
	 * Simple {@link HttpEntityWrapper} that inflates the wrapped
	 * {@link HttpEntity} by passing it through {@link GZIPInputStream}.
	 */
	private static class InflatingEntity extends HttpEntityWrapper {
		public InflatingEntity(HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public InputStream getContent() throws IOException {
			// Each call wraps a new GZIPInputStream around the wrapped entity's content.
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}
	}

	/**
	 * Build and return a user-agent string that can identify this application
	 * to remote servers. Contains the package name and version.
	 */
	private static String buildUserAgent(Context context) {
		String userAgent = null;
		try {
			final PackageManager manager = context.getPackageManager();
			final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

			// For package com.a.b, version name 1.2 and version code 5, this gives com.a.b/1.2 (5)
			// (gzip).
			userAgent = info.packageName + "/" + info.versionName + " (" + info.versionCode + ") (gzip)";
		} catch (Exception e) {
			// Not worried about exception, the user agent is left null.
		}

		return userAgent;
	}

	/**
	 * makeRequestAsync calls onStart before the background work and then one of the other two;
	 * failed ID or token checks give only onDownloadError.
	 */
	public interface GenericResponseListener {
		public void onStart();
		public void onDownloadSuccess(String response);
		public void onDownloadError(Exception e);
	}
	
	public static String inputStreamToString(InputStream is) throws IOException {
		String line = "";
		StringBuilder total = new StringBuilder();

		// The reader uses the platform default charset, and readLine drops line breaks, so lines a
		// and b come back as ab.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
			// Closes the reader on the normal path, which also closes the underlying stream.
			rd.close();
		} catch (IOException e) {
			// A read error is printed, the reader closed and the error passed on, so a body cut
			// off halfway is never taken for the whole reply.
			e.printStackTrace();
			rd.close();
			throw e;
		}

		return total.toString();
	}

	/**
	 * Replaces escaped "\n" sequences with the system line separator.
	 * 
	 * @param string
	 * @return
	 */
	public static String convertNewLines(String string) {
		// The pattern matches a backslash followed by n in the text, so the two characters \ and n
		// become a real line separator.
		return string.replaceAll("\\\\n", System.getProperty("line.separator"));
	}

}
