/*
 * Runs the whole login in the background and shows the outcome on the UI thread. doInBackground
 * takes the username and password as its first two parameters. It runs, in order, the logon
 * request (which stores company, user name and token in preferences), a device-ID log, the company
 * subscription check and the device-limit check; each step records flags and error messages in
 * fields. onPostExecute reads those fields and either shows one error, opens the change-password
 * dialog, or notifies the listener. The fields are set during the run and never reset.
 */
package uk.co.weldevan.momenta.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.utils.DialogUtils;
import uk.co.weldevan.momenta.utils.EncryptionUtils;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.momenta.utils.UiUtils;
import uk.co.weldevan.momenta.widgets.CustomProgressDialog;
import uk.co.weldevan.oakleycommon.utils.HttpUtils;

public class LoginTask extends AsyncTask<String, Void, Boolean> {
    
    /**
     * Called only after every check has passed and no password change is required.
     */
    public interface OnLoginCompleteListener {
        void onLoginComplete();
    }
    
    private static final String TAG = LoginTask.class.getSimpleName();
    
    private Activity mContext;
    private OnLoginCompleteListener mListener;
    /**
     * Generated once per run and sent as "key1" in both the logon and the device-log requests.
     * Decrypting the logon reply uses the IV the server returns instead.
     */
    private String mRandomIV;
    /**
     * Set by a failed or unparsable logon reply, or when the user's company is missing. In either
     * case doInBackground returns null.
     */
    private boolean mLoginFailed = false;
    private boolean mMustChangePassword = false;
    /**
     * Both flags start true and only their checks set them false, so a check that never runs
     * counts as passed.
     */
    private boolean mDeviceLimitAlright = true;
    private boolean mCompanySubscriptionAlright = true;
    private HttpClient mClient;
    private String mLogDeviceIdErrors = null;
    private String mCompanyError = null;
    private String mDeviceLimitError = null;
    /**
     * Taken from the matching company's device_limit, 0 when that field is absent, and compared
     * against the number of distinct device IDs.
     */
    private int mDeviceLimit = 0;
   
    public LoginTask(Activity context, OnLoginCompleteListener listener) {
        mContext = context;
        mListener = listener;
    }
    
    @Override
    protected void onPreExecute() {
        // Shown here and hidden in onPostExecute; the timed "Logon" event is likewise ended there.
        CustomProgressDialog.show(mContext, true, "", "");
        FlurryAgent.logEvent("Logon", true);
    }
   
    @Override
    protected Boolean doInBackground(String... params) {
        // Stays null unless every step through the device-limit check completes without an
        // exception and the login was never marked failed. onPostExecute treats null as a failed
        // login.
        Boolean b = null;
        try {
            mRandomIV = EncryptionUtils.generateRandomIV();
            mClient = HttpUtils.getHttpClient(mContext);
            
            // 1. Log in and retrieve user info
            String logonJSON = makeLogonRequest(params[0], params[1]);
            // Must run first, because it stores the token, user name and company that
            // GBEHelper.init and the later queries read from preferences.
            parseLoginResponse(new JSONObject(logonJSON));
            
            if (!mLoginFailed) {
                
                // 2. Log the device ID
                GBEHelper.init(mContext.getApplicationContext(), "7",
                        PreferenceClass.getUserToken(mContext));
                String logDeviceIDJSON = makeLogDeviceIDRequest();
                // Device-log errors are kept but do not stop the login; they are reported in
                // onPostExecute.
                mLogDeviceIdErrors = parseLogDeviceIDResponse(new JSONObject(logDeviceIDJSON));
                
                // 3. Check if their company has a valid subscription
                String companies = GBEHelper.getInstance().getByQuerySynchronous("Companies",
                        "company_name", PreferenceClass.getUserCompany(mContext));
                // A company missing from the reply marks the login failed here, which skips the
                // device check. An expired subscription only records an error, so the device check
                // still runs.
                checkIfCompanyHasValidSubscription(companies);
                
                if (!mLoginFailed) {
                    // 4. Check if they have exceed their allocated device limit
                    String deviceLogs = GBEHelper.getInstance().getByQuerySynchronous("DeviceLog",
                            "username", PreferenceClass.getUserName(mContext));
                    checkDeviceLimitExceeded(deviceLogs);
                    b = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error:", e);
        }
        return b;
    }
   
    @Override
    protected void onPostExecute(Boolean result) {
        FlurryAgent.endTimedEvent("Logon");
        
        CustomProgressDialog.show(mContext, false, "", "");
        // Null covers a failed logon, a missing company and any exception in doInBackground. The
        // stored token is set to an empty string before the error dialog is shown.
        if (result == null) {
            // Login attempted failed
            PreferenceClass.setUserToken(mContext, "");
            UiUtils.showLoginErrorDialog(mContext);
        } else {
            // Login must of succeeded
            Log.d(TAG, "Login Succeeded");
            
            // Only one error is shown, in this order of priority: expired subscription, then
            // device-log errors, then device limit exceeded.
            if (!TextUtils.isEmpty(mCompanyError)) {
                displayError(mContext.getString(R.string.dialog_subscription_expired_title), mCompanyError);
            } else if (!TextUtils.isEmpty(mLogDeviceIdErrors)) {
                displayErrors(mLogDeviceIdErrors);
            } else if (!TextUtils.isEmpty(mDeviceLimitError)) {
                displayError(mContext.getString(R.string.dialog_device_limit_exceeded_title), mDeviceLimitError);
            } else {
                // Both flags must hold; after that, a required password change takes precedence
                // over notifying the listener.
                if (mDeviceLimitAlright && mCompanySubscriptionAlright) {
                    // Successfully met all criteria                    
                    if(mMustChangePassword) {
                        Log.d(TAG, "Successfully met all logging in criteria but must change password");
                        DialogUtils.showChangePasswordDialog(mContext);
                    } else {
                        Log.d(TAG, "Successfully met all logging in criteria");
                        if (mListener != null) mListener.onLoginComplete();
                    }
                } else {
                    // They have not met the criteria so pop up an error dialog
                    UiUtils.showLoginErrorDialog(mContext);
                }
            }
        }
    }
    
    /**
     * Posts the form-encoded logon with the username and password encrypted under mRandomIV and
     * logs the status. It returns the body text whatever the status, leaving interpretation to
     * parseLoginResponse.
     */
    private String makeLogonRequest(String username, String password) throws Exception {
        ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        nvps.add(new BasicNameValuePair("key1", mRandomIV));
        nvps.add(new BasicNameValuePair("applicationId", "7"));
        nvps.add(new BasicNameValuePair("UserName", EncryptionUtils.encryptToString(username, mRandomIV)));
        nvps.add(new BasicNameValuePair("Password", EncryptionUtils.encryptToString(password, mRandomIV)));

        String url = "https://service.example/api/login/login";
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(nvps));
        HttpResponse response = mClient.execute(httpPost);
        int status = response.getStatusLine().getStatusCode();
        Log.d(TAG, "Response Status: " + status);
        InputStream loginInputStream = response.getEntity().getContent();
        return HttpUtils.inputStreamToString(loginInputStream);
    }
   
    private String makeLogDeviceIDRequest() throws Exception {
        String url = "https://service.example/api/entity/saverow";
        JSONArray deviceLog = new JSONArray();
        // The row is positional: primary key "0", user name, the device's ANDROID_ID, and the
        // local time formatted as day/month/year on a 12-hour clock with an AM/PM marker.
        deviceLog.put("0"); // PK
        deviceLog.put(PreferenceClass.getUserName(mContext)); // username
        deviceLog.put(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)); // device_id
        deviceLog.put(new SimpleDateFormat("d/M/yyyy hh:mm:ss a", Locale.getDefault()).format(new Date())); // login_date_time
        
        JSONObject deviceLogPostJSON = new JSONObject();
        deviceLogPostJSON.put("row", deviceLog);
        deviceLogPostJSON.put("applicationId", "7");
        deviceLogPostJSON.put("key1", mRandomIV);
        deviceLogPostJSON.put("entityName", "DeviceLog");
        
        HttpPost httpPost = new HttpPost(url);
        // Unlike the logon, this request sends a JSON body, so the content type is set explicitly.
        httpPost.setEntity(new StringEntity(deviceLogPostJSON.toString()));
        httpPost.setHeader("Content-Type", "application/json");
        HttpResponse response = mClient.execute(httpPost);
        int status = response.getStatusLine().getStatusCode();
        Log.d(TAG, "Response Status: " + status);
        InputStream logDeviceIDInputStream = response.getEntity().getContent();
        return HttpUtils.inputStreamToString(logDeviceIDInputStream);
    }
    
    private void parseLoginResponse(JSONObject result) {
        // If json result is null , log in has failed
        if (result != null) {
            try {
                // If there is an error occurs while trying to login to the server
                // Then log in failed
                if (result.getBoolean("error")) {
                    mLoginFailed = true;
                } else {
                    // Decryption uses the IV from the reply's "key1", not the one this task sent.
                    String iv = result.optString("key1");
                    JSONObject userInfo = result.getJSONObject("Userinfo");
                    String userCompany = "";
                    
                    // CompanyName is preferred over Company; if neither exists, the stored company
                    // is an empty string.
                    if(userInfo.getJSONObject("Properties").has("CompanyName")) {
                        userCompany = EncryptionUtils.decryptEncodedString(userInfo.getJSONObject("Properties").getString("CompanyName"), iv);
                    } else {
                        if(userInfo.getJSONObject("Properties").has("Company")) {
                            userCompany = EncryptionUtils.decryptEncodedString(userInfo.getJSONObject("Properties").getString("Company"), iv);
                        }
                    }
                    
                    String userName = userInfo.getString("UserName");
                    userName = EncryptionUtils.decryptEncodedString(userName, iv);

                    PreferenceClass.setUserCompany(mContext, userCompany);
                    PreferenceClass.setUserName(mContext, userName);
                    
                    // Any value above zero means a password change is required. getInt throws if
                    // the field is missing, and that fails the login.
                    int changePW = userInfo.getInt("MustChangePassword");
                    if(changePW > 0) mMustChangePassword = true;

                    // The token is saved last, so a missing field above fails the login before any
                    // token is stored, though the company and user name may already be saved.
                    String token = result.getString("key2");
                    PreferenceClass.setUserToken(mContext, token);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error:", e);
                mLoginFailed = true;
            }
        } else {
            mLoginFailed = true;
        }
    }
    
    /**
     * Returns the errors array as JSON text when it has at least one entry, and null otherwise;
     * displayErrors parses it back.
     */
    private String parseLogDeviceIDResponse(JSONObject result) throws JSONException {
        String errors = null;
        if (result != null) {
            JSONArray errorsArray = result.optJSONArray("errors");
            if (errorsArray != null) {
                if (errorsArray.length() > 0) {
                    // We got some errors trying to log the device ID for this user
                    errors = errorsArray.toString();
                }
            }
        }
        return errors;
    }
    
    private void checkIfCompanyHasValidSubscription(String response) throws JSONException, ParseException {        
        Log.d(TAG, "" + response);
        // The reply must be a bare JSON array of company rows; anything else throws, and
        // doInBackground returns null.
        JSONArray companies = new JSONArray(response);
        
        String usersCompany = PreferenceClass.getUserCompany(mContext);
        
        boolean subscriptionInDate = false;
        boolean usersCompanyFound = false;
        String expiredDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        for(int i = 0; i < companies.length(); i++) {
            JSONObject tmp = companies.getJSONObject(i);
            String tmpCompany = tmp.optString("company_name");           
            // When several rows match, the device limit and the expired date come from the last
            // one, while any in-date row keeps subscriptionInDate true.
            if(tmpCompany.equals(usersCompany)) {
                mDeviceLimit = tmp.optInt("device_limit");
            	String subscriptionEndDate = tmp.optString("subscription_end_date");
                String[] dateSplit = subscriptionEndDate.split("T");
                Calendar serverCal = Calendar.getInstance();
                // An empty end date, or one not in yyyy-MM-dd form, throws ParseException here and
                // ends the whole login as failed. Only the date before "T" is used, so the
                // subscription lapses at local midnight at the start of that day.
                serverCal.setTime(sdf.parse(dateSplit[0]));
                Calendar now = Calendar.getInstance();
                if(now.before(serverCal)) {
                    subscriptionInDate = true;
                } else {
                    expiredDate = dateSplit[0];
                }
                usersCompanyFound = true;
            }
        }
        
        // If we couldn't find the users authenticated company in the list of companies
        // then log them out because something is wrong and they can't login
        if(!usersCompanyFound) {
            Log.d(TAG, "Can't find " + usersCompany + " in the companies table");
            PreferenceClass.logout(mContext);
            mLoginFailed = true;
        }
        
        // If the company subscription is out of date , show an error dialog to the user
        if(!subscriptionInDate && !TextUtils.isEmpty(expiredDate)) {
            PreferenceClass.logout(mContext);
        	mCompanySubscriptionAlright = false;
        	mCompanyError = mContext.getString(R.string.dialog_subscription_expired_message);
        	// Each replaceFirst fills only the first #company# or #date# placeholder in the
        	// resource message.
        	mCompanyError = mCompanyError.replaceFirst("#company#", usersCompany);
            mCompanyError = mCompanyError.replaceFirst("#date#", expiredDate);
        } else {
            mCompanySubscriptionAlright = true;
        }
    }
    
    private void checkDeviceLimitExceeded(String response) throws JSONException {
        JSONArray deviceLogs = new JSONArray(response);
        Log.d(TAG, "Device Logs Size: " + deviceLogs.length());
        // Keyed by device_id, so repeated logins from one device count once. A matching row
        // without device_id throws and fails the login.
        HashMap<String, JSONObject> usersDeviceLogs = new HashMap<String, JSONObject>();
        int logonCount = 0;
        String username = PreferenceClass.getUserName(mContext);
        for(int i = 0; i < deviceLogs.length(); i++) {
            JSONObject tmp = deviceLogs.getJSONObject(i);
            String tmpUsername = tmp.optString("username");
            if(tmpUsername.equals(username)) {
                logonCount++;
                String deviceId = tmp.getString("device_id");
                usersDeviceLogs.put(deviceId, tmp);
            }
        }
        Log.d(TAG, "User has logged in " + logonCount + " times with " + usersDeviceLogs.size() + " different devices");
        // Example: with a limit of 2 and the user's rows on devices A, A, B and C, logonCount is 4
        // but the distinct count is 3, so the limit is exceeded. A limit of 0 rejects even a
        // single logged device.
        if(usersDeviceLogs.size() <= mDeviceLimit) {
            mDeviceLimitAlright = true;
        } else {
            mDeviceLimitAlright = false;
            mDeviceLimitError = mContext.getString(R.string.dialog_device_limit_exceeded_message);
            mDeviceLimitError = mDeviceLimitError.replaceFirst("#size#", String.valueOf(usersDeviceLogs.size()));
        }
    }

    private void displayErrors(String errors) {
        try {
            JSONArray errorsArray = new JSONArray(errors);
            for (int i = 0; i < errorsArray.length(); i++) {
                // Each element is read as an integer and shown in its own dialog. An element that
                // is not a number stops the remaining dialogs and is only logged.
                displayError(mContext.getString(R.string.dialog_login_error_title), String.valueOf(errorsArray.getInt(i)));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error:", e);
        }
    }
    
    /**
     * Shows a titled alert whose single OK button just dismisses it; it does not change any login
     * state.
     */
    private void displayError(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {               
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
