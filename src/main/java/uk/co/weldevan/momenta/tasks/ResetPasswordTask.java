/*
 * Asks the server to start a forgotten-password reset for an email address on a background thread
 * and returns the parsed JSON reply. doInBackground generates a random IV, sends it as key1 with
 * an application id, and encrypts the address under that IV. It posts the fields with the client
 * from HttpUtils, then reads and parses the body. Any exception is logged and the result stays
 * null, so callers must treat null as failure.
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

public class ResetPasswordTask extends AsyncTask<Void, Void, JSONObject> {

	private final static String TAG = ResetPasswordTask.class.getSimpleName();

	private Context mContext;
	private String mEmailAddress;

	/**
	 * The single address is used for both the userName and the email fields of the request.
	 */
	public ResetPasswordTask(Context context, String emailAddress) {
		mContext = context;
		mEmailAddress = emailAddress;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject response = null;

		String iv;
		ArrayList<BasicNameValuePair> nvps;
		try {
			// The IV is created before encryption because both encrypted fields use it, and it
			// travels in clear as key1.
			iv = EncryptionUtils.generateRandomIV();

			nvps = new ArrayList<BasicNameValuePair>();
			nvps.add(new BasicNameValuePair("key1", iv));
			nvps.add(new BasicNameValuePair("applicationId", "7"));

			// The same address is encrypted twice under the same IV, once for userName and once
			// for email.
			String encryptedUsername = EncryptionUtils.encryptToString(
					mEmailAddress, iv);
			nvps.add(new BasicNameValuePair("userName", encryptedUsername));

			String encryptedEmail = EncryptionUtils.encryptToString(
					mEmailAddress, iv);
			nvps.add(new BasicNameValuePair("email", encryptedEmail));

			// get httpClient from the helper class
			HttpClient httpClient = HttpUtils.getHttpClient(mContext);

			// perform the reset request in this AsyncTask
			String URL = "https://backend.example/api/accountmanagement/forgottenpassword";
			HttpPost post = new HttpPost(URL);
			post.setEntity(new UrlEncodedFormEntity(nvps));
			HttpResponse httpResponse = httpClient.execute(post);

			// Only logged; non-success responses still go through JSON parsing, and a body that is
			// not JSON yields null.
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			Log.d(TAG, "Response Status: " + statusCode);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream content = httpEntity.getContent();

			// convert the request response to a string
			String jsonResponseString = HttpUtils.inputStreamToString(content);

			// turn this to JSON and then return the response
			response = new JSONObject(jsonResponseString);
		} catch (Exception e) {
			// Catches every exception, so network, encryption and parse failures all return null.
			Log.e(TAG, "Error:", e);
		}
		return response;
	}
}
