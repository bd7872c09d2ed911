/*
 * Sends a change-password request in the background and returns the server's JSON reply.
 * doInBackground makes a fresh random IV and encrypts the email, old password and new password
 * with it. It posts them form-encoded with the IV as "key1", then parses the whole response body
 * as JSON. Any exception, whether from encryption, the network or a body that is not a JSON
 * object, is logged and yields null, so the result is either the parsed reply or null.
 */
package uk.co.weldevan.momenta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import uk.co.weldevan.momenta.utils.EncryptionUtils;
import uk.co.weldevan.oakleycommon.utils.HttpUtils;

public class ChangePasswordTask extends AsyncTask<Void, Void, JSONObject> {
    private static final String TAG = ResetPasswordTask.class.getSimpleName();
    
    private Context mContext;
    private String mEmailAddress;
    private String mOldPassword;
    private String mNewPassword;
    
    public ChangePasswordTask(Context context, String emailAddress, String oldPassword, String newPassword) {
        mContext = context;
        mEmailAddress = emailAddress;
        mOldPassword = oldPassword;
        mNewPassword = newPassword;
    }
    
    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;
        
        try {
            // One IV per request is shared by all three encrypted fields, and the server receives
            // it unencrypted as "key1".
            String randomIV = EncryptionUtils.generateRandomIV();
            
            ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            nvps.add(new BasicNameValuePair("key1", randomIV));
            nvps.add(new BasicNameValuePair("applicationId", "7"));
            nvps.add(new BasicNameValuePair("userName", EncryptionUtils.encryptToString(mEmailAddress, randomIV)));
            nvps.add(new BasicNameValuePair("password", EncryptionUtils.encryptToString(mOldPassword, randomIV)));
            nvps.add(new BasicNameValuePair("newPassword", EncryptionUtils.encryptToString(mNewPassword, randomIV)));
            
            HttpClient client = HttpUtils.getHttpClient(mContext);
            String url = "https://service.example/api/accountmanagement/changepassword";
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            
            HttpResponse response = client.execute(httpPost);
            // The status code is only logged. A non-2xx response is still parsed, so a JSON error
            // body reaches the caller the same way a success does.
            int status = response.getStatusLine().getStatusCode();
            Log.d(TAG, "Response Status: " + status);
            InputStream is = response.getEntity().getContent();
            String responseString = HttpUtils.inputStreamToString(is);
            
            result = new JSONObject(responseString);
        } catch (Exception e) {
            Log.e(TAG, "Error:", e);
        }
        
        return result;
    }
}
