/*
 * Runs the app's account and content network requests off the UI thread, one anonymous AsyncTask
 * per call, and reports progress through the listener interfaces declared here. Most requests
 * build a form body of name-value pairs, POST it through the HttpUtils client, read the body as a
 * string and hand it to a private parse method. Those parse methods also overwrite the static
 * resposne field, so it holds the last body parsed by any task. Some callbacks are called from
 * doInBackground or from parse methods, so they run on the worker thread, while callbacks in
 * onPreExecute and onPostExecute run on the UI thread.
 */
package uk.co.weldevan.momenta.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.oakleycommon.utils.HttpUtils;

/**
 * The parse methods store their result in the static resposne field as well as returning it.
 */
public class AsyncTaskUtils {

	private static final String TAG = AsyncTaskUtils.class.getSimpleName();

	/**
	 * Shared by all parse methods and overwritten on every successful JSON parse. A body that
	 * fails to parse leaves the previous value in place, and that older object is returned.
	 */
	private static JSONObject resposne = null;
	
	public interface LoginTaskListener {
		public void onLoginTaskBeginComplete(int responseValue);
		public void onLoginTaskFailed(String errorMessage);
		public void onLoginTaskStart();
	}
	
	public interface LogoutTaskListener {
		public void onLogoutTaskComplete(int responseValue);
		public void onLogoutTaskFailed(String errorMessage);
		public void onLogoutTaskStart();
	}
	
	public interface CheckTokenListener {
		public void onTokenCheckTaskStart();
		public void onTokenValidityCheck();
		public void onInvalidToken();
		public void onValidToken();
	}
	
	public interface GetChildrenByIdListener {
		public void onStart();
		public void onTaskFailed();
		public void onTaskComplete();
	}
	
	public interface ChangePasswordListener {
		public void onChangePasswordRequestBegin();
		public void onChangeComplete();
		public void onChangeFailed();
	}
	
	public interface ForgottenPasswordListener {
		public void onForgottenPasswordRequestBegin();
		public void onForgottenPasswordComplete();
		public void onForgottenPasswordFailed(String errorMessage);
	}
	
	/**
	 * downloadImage calls onDownloadStart on the UI thread, onDownloadFailed from the worker
	 * thread, and onDownloadComplete on the UI thread, only with a non-null bitmap.
	 */
	public interface ImageDownloadListener {
		public void onDownloadStart();
		public void onDownloadFailed();
		public void onDownloadComplete(Bitmap result);
	}
	
	/**
	 * Shows a progress dialog, POSTs the request pairs with the stored user token, and parses the
	 * reply into JSON. The dialog is hidden when the task ends, whether or not the request
	 * succeeded.
	 */
	public static void getAllCharacters(final Context context, final GetChildrenByIdListener listener) {
		
		final String randomIV = EncryptionUtils.generateRandomIV();
		// Created per call and filled inside doInBackground, so each task posts its own pairs.
		final ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();

		new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				UiUtils.showHideProgressDialog(context, false, R.string.dialog_downloading_content_title, R.string.dialog_downloading_content_message);
			}

			@Override
			protected void onPreExecute() {
				UiUtils.showHideProgressDialog(context, true, R.string.dialog_downloading_content_title, R.string.dialog_downloading_content_message);
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject object = null;
				try {
					// If reading the token throws, the pairs already added stay in the list and
					// the request is still sent without key2.
					nvp.add(new BasicNameValuePair("key1", randomIV));
					nvp.add(new BasicNameValuePair("applicationId", "7"));
					nvp.add(new BasicNameValuePair("entityName", "Characters"));
					nvp.add(new BasicNameValuePair("key2", PreferenceClass.getUserToken(context)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				HttpClient client = HttpUtils.getHttpClient(context);
				final String url = "https://api.service.example/api/entity/getallincchildren";
				HttpPost httpPost = new HttpPost(url);
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nvp));
					HttpResponse response = client.execute(httpPost);
					//Read Status code
					int status = response.getStatusLine().getStatusCode();
					// The status code is only logged, so a non-success status still has its body
					// read and parsed.
					Log.i(TAG, "Status Report " + status);

					InputStream is = response.getEntity().getContent();
					String isString = HttpUtils.inputStreamToString(is);
					object = parseCharacterResponse(isString, listener);
					
				} catch (Exception e) {
					// Any network or stream failure leaves object null, and onPostExecute still
					// hides the dialog.
					e.printStackTrace();
				}
				return object;
			}
		}.execute();
	}
	
	/**
	 * Encrypts the stored user name and both passwords with a fresh IV and POSTs them. The outcome
	 * reaches changeListener from the worker thread, either through parseChangePasswordResponse or
	 * through the catch below.
	 */
	public static void changePasswordTask(final String newPassword, final String oldPassword, final Context context, final ChangePasswordListener changeListener) {
		new AsyncTask<String, Void, JSONObject>() {
			
			// Initialised on the calling thread when the task object is created. It is sent as
			// key1 and used as the IV for every encrypted value in this request.
			String randomIV = EncryptionUtils.generateRandomIV();

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject object = null;
				
				ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
				try {
					//Encrypt resquired params
					nvp.add(new BasicNameValuePair("key1", randomIV));
					nvp.add(new BasicNameValuePair("applicationId", "7"));
					nvp.add(new BasicNameValuePair("userName", EncryptionUtils.encryptToString(PreferenceClass.getUserName(context), randomIV)));
					nvp.add(new BasicNameValuePair("password", EncryptionUtils.encryptToString(oldPassword, randomIV)));
					// params[0] is newPassword because execute passes (newPassword, oldPassword).
					// oldPassword is read from the enclosing parameter, not from params[1].
					nvp.add(new BasicNameValuePair("newPassword", EncryptionUtils.encryptToString(params[0], randomIV)));					
					
				} catch (Exception e) {
					// If encryption throws, the request is still sent with only the pairs added
					// before the failure.
					e.printStackTrace();
				}
				HttpClient client = HttpUtils.getHttpClient(context);
				final String url = "https://api.service.example/api/accountmanagement/changepassword";
				HttpPost httpPost = new HttpPost(url);
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nvp));
					HttpResponse response = client.execute(httpPost);
					//Read Status code
					int status = response.getStatusLine().getStatusCode();
					Log.i(TAG, "Status Report " + status);

					InputStream is = response.getEntity().getContent();
					String isString = HttpUtils.inputStreamToString(is);
					// Only a "result" of 1 calls onChangeComplete; other values and parse errors
					// call onChangeFailed.
					object = parseChangePasswordResponse(isString, changeListener);
				} catch (Exception e) {
					e.printStackTrace();
					// This catch only receives request and stream failures, because the parse
					// method catches and reports its own exceptions.
					changeListener.onChangeFailed();
				}
				return object;
			}
		}.execute(newPassword, oldPassword);
	}
	
	/**
	 * Sends the encrypted username as both userName and Email. It then reports completion, or the
	 * server's first error message, through listener.
	 */
	public static void forgottenPasswordTask(final String username, final Context context, final ForgottenPasswordListener listener) {
		new AsyncTask<String, Void, JSONObject>() {
			
			String randomIV = EncryptionUtils.generateRandomIV();

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject object = null;
				
				ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
				try {
					//Encrypt resquired params
					nvp.add(new BasicNameValuePair("key1", randomIV));
					nvp.add(new BasicNameValuePair("applicationId", "7"));
					nvp.add(new BasicNameValuePair("userName", EncryptionUtils.encryptToString(username, randomIV)));
					nvp.add(new BasicNameValuePair("Email", EncryptionUtils.encryptToString(username, randomIV)));					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				HttpClient client = HttpUtils.getHttpClient(context);
				final String url = "https://api.service.example/api/accountmanagement/forgottenpassword";
				HttpPost httpPost = new HttpPost(url);
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nvp));
					HttpResponse response = client.execute(httpPost);
					//Read Status code
					int status = response.getStatusLine().getStatusCode();
					Log.i(TAG, "Status Report " + status);

					InputStream is = response.getEntity().getContent();
					String isString = HttpUtils.inputStreamToString(is);
					object = parseForgottenPassword(isString, listener);
				} catch (Exception e) {
					e.printStackTrace();
					// Network or stream failures report a fixed localized message. A body that
					// parses but lacks result or errors reports nothing, because
					// parseForgottenPassword only logs its exceptions.
					listener.onForgottenPasswordFailed(context.getString(R.string.crouton_error_resetting_password));
				}
				return object;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				listener.onForgottenPasswordRequestBegin();
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// The listener's begin callback opens the UI, and this closes the progress dialog
				// regardless of the outcome. Completion or failure is reported from the background
				// thread inside parseForgottenPassword, or by doInBackground when the request fails.
				UiUtils.showHideProgressDialog(context, false, R.string.dialog_logout_title, R.string.dialog_logout_message);
			}
		}.execute(username);
	}
	
	
	/**
	 * Sends the stored token and treats only HTTP 202 as valid. A 200, any other code, or the null
	 * status left by a failed request all call onInvalidToken on the UI thread.
	 */
	public static void checkValidTokenTask(final Context context, final CheckTokenListener listener) {

		new AsyncTask<String, Void, Integer>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				listener.onTokenCheckTaskStart();
			}

			@Override
			protected Integer doInBackground(String... params) {

				Integer status = null;
				ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
				try {
					// If reading the token throws, only this pair is sent.
					nvp.add(new BasicNameValuePair("ApplicationID", "7"));
					nvp.add(new BasicNameValuePair("key2", PreferenceClass.getUserToken(context)));
				} catch (Exception e) {
					// User token failed to be fetched from SharedPreferences
					e.printStackTrace();
				}
				HttpClient client = HttpUtils.getHttpClient(context);
				final String url = "https://api.service.example/api/login/CheckTokenValid";
				HttpPost httpPost = new HttpPost(url);
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nvp));
					HttpResponse response = client.execute(httpPost);
					// The body is never read; the status code alone decides validity.
					status = response.getStatusLine().getStatusCode();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return status;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null && result.intValue() == 202) {
					listener.onValidToken();
				} else {
					listener.onInvalidToken();
				}
			}
		}.execute();
	}

	/**
	 * Fetches the image with a plain HttpURLConnection instead of the shared HttpUtils client,
	 * decodes it into a Bitmap, and reports the result through listener.
	 */
	public static void downloadImage(final Context context, final String url, final ImageDownloadListener listener) {
		
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {

				Bitmap bitmap = null;
				try {
					// This local URL shadows the url parameter. Its value comes from params[0],
					// which execute sets to that same string.
					URL url= new URL(params[0]);
			        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			        connection.setDoInput(true);
			        connection.connect();
			        InputStream input = connection.getInputStream();
			        // decodeStream returns null if the bytes are not a decodable image, and no
			        // exception is raised in that case, so that is reported as a failure here.
			        bitmap = BitmapFactory.decodeStream(input);
			        if (bitmap == null) {
			        	listener.onDownloadFailed();
			        }
			        connection.disconnect();
			        input.close();
				} catch (MalformedURLException e) {
					// A malformed URL or any IOException reports failure from the worker thread
					// and leaves bitmap null, so onPostExecute makes no second call.
					listener.onDownloadFailed();
					e.printStackTrace();
				} catch (IOException e) {
					listener.onDownloadFailed();
					e.printStackTrace();
				}
				return bitmap;
				
			}
			
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before any network work begins.
				listener.onDownloadStart();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// A null bitmap gives no callback here; doInBackground has reported the failure.
				if (result != null) {
					
					listener.onDownloadComplete(result);
				} 
			}
		}.execute(url);
	}
	
	/**
	 * Parses the body into resposne and logs it indented by one space per nesting level.
	 */
	private static JSONObject parseCharacterResponse(String jsonResponseString, GetChildrenByIdListener listener) {

		try {
			resposne = new JSONObject(jsonResponseString);
			Log.i(TAG, resposne.toString(1));
		} catch (Exception e) {
			Log.e(TAG, "Error:", e);
		}
		return resposne;
	}
	
	private static JSONObject parseChangePasswordResponse(String jsonResponseString, ChangePasswordListener changeListener) {

		try {
			resposne = new JSONObject(jsonResponseString);
			Log.i(TAG, resposne.toString(1));
			// getInt throws if result is missing or not numeric, and the catch turns that into
			// onChangeFailed. For example, {"result":1} calls onChangeComplete, while {"result":0}
			// calls onChangeFailed.
			int result = resposne.getInt("result");
			if(result == 1) {
				changeListener.onChangeComplete();
			} else {
				changeListener.onChangeFailed();
			}
			Log.d(TAG, "Valid Response...");
		} catch (Exception e) {
			Log.e(TAG, "Error:", e);
			changeListener.onChangeFailed();
		}
		return resposne;
	}
	
	private static JSONObject parseForgottenPassword(String jsonResponseString, ForgottenPasswordListener forgottenListener) {

		try {
			resposne = new JSONObject(jsonResponseString);
			Log.i(TAG, resposne.toString(1));
			int result = resposne.getInt("result");
			// errors is read before result is checked. A body without an errors array therefore
			// throws and reports nothing, even when result is 1.
			JSONArray array = resposne.getJSONArray("errors");
			if(result == 1) {
				forgottenListener.onForgottenPasswordComplete();
			} else {
				// Only the first entry of errors is passed on. An empty array makes array.get(0)
				// throw, and the catch only logs it.
				forgottenListener.onForgottenPasswordFailed(array.get(0).toString());
			}
			Log.d(TAG, "Valid Response...");
		} catch (Exception e) {
			Log.e(TAG, "Error:", e);
		}
		return resposne;
	}
}
