/*
 * Sends a logout notice to the server on a background thread and hands the parsed JSON reply to
 * onPostExecute. doInBackground creates a fresh random IV and builds form fields from it, the
 * token and the username encrypted under that IV. It posts them with the client from HttpUtils,
 * reads the body into a string and parses it as JSON. Any exception on that path is logged and the
 * result stays null, so callers must handle a null reply.
 */
package uk.co.weldevan.momenta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import uk.co.weldevan.momenta.utils.EncryptionUtils;
import uk.co.weldevan.oakleycommon.utils.HttpUtils;

/***
 * Notifies the server of the logout.
 * 
 */
public class LogoutTask extends AsyncTask<Void, Void, JSONObject> {

	private final static String TAG = LogoutTask.class.getSimpleName();

	private Context mContext;
	private String mToken;
	private String mUsername;

	/**
	 * The context is used only to get the HTTP client. The token is sent as key2, and the plain
	 * username is encrypted later in doInBackground.
	 */
	public LogoutTask(Context mContext, String mToken, String userName) {

		this.mContext = mContext;
		this.mToken = mToken;
		this.mUsername = userName;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject response = null;

		String iv;
		ArrayList<BasicNameValuePair> nvps;
		try {
			// A new IV is made for each request and sent in clear as key1, and the same IV
			// encrypts the username below, so it must be generated first.
			iv = EncryptionUtils.generateRandomIV();

			nvps = new ArrayList<BasicNameValuePair>();
			nvps.add(new BasicNameValuePair("key1", iv));
			nvps.add(new BasicNameValuePair("applicationId", "7"));
			nvps.add(new BasicNameValuePair("key2", mToken));
			String encryptedUsername = EncryptionUtils.encryptToString(
					mUsername, iv);
			nvps.add(new BasicNameValuePair("userName", encryptedUsername));

			// get httpClient from the helper class
			HttpClient httpClient = HttpUtils.getHttpClient(mContext);

			// perform the logout request in this AsyncTask
			String URL = "https://backend.example/api/login/logout";
			HttpPost post = new HttpPost(URL);
			post.setEntity(new UrlEncodedFormEntity(nvps));
			// The call blocks, which is acceptable here because doInBackground runs off the UI
			// thread.
			HttpResponse httpResponse = httpClient.execute(post);

			// The status is only logged, so error responses are still parsed as JSON; a body that
			// is not JSON throws and yields null.
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			Log.d(TAG, "Response Status: " + statusCode);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream content = httpEntity.getContent();

			// convert the request response to a string
			String jsonResponseString = HttpUtils
					.inputStreamToString(content);

			// turn this to JSON and then return the response
			response = new JSONObject(jsonResponseString);
		} catch (Exception e) {
			// Catches every exception, including network and encryption failures, so the task
			// returns null instead of crashing.
			Log.e(TAG, "Error:", e);
		}
		return response;
	}
}
