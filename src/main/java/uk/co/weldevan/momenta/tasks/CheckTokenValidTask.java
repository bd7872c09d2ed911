/*
 * Asks the login service in the background whether the stored user token is still valid, and
 * returns the HTTP status code. The token is sent as form field "key2", and the response body is
 * only logged.
 */
package uk.co.weldevan.momenta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.oakleycommon.utils.HttpUtils;

public class CheckTokenValidTask extends AsyncTask<Void,Void,Integer> {
    private Context mContext;
    
    public CheckTokenValidTask(Context context) {
        mContext = context;
    }
    
    @Override
    protected Integer doInBackground(Void... params) {
        
        ArrayList<BasicNameValuePair> nvp = new ArrayList<BasicNameValuePair>();
        nvp.add(new BasicNameValuePair("ApplicationID", "7"));
        nvp.add(new BasicNameValuePair("key2", PreferenceClass.getUserToken(mContext)));
        
        HttpClient client = HttpUtils.getHttpClient(mContext);
        String url = "https://service.example/api/login/CheckTokenValid";
        HttpPost httpPost = new HttpPost(url);
        
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nvp));
            HttpResponse response = client.execute(httpPost);
            int status = response.getStatusLine().getStatusCode();
            Log.d(CheckTokenValidTask.class.getSimpleName(), HttpUtils.inputStreamToString(response.getEntity().getContent()));
            // The caller gets the raw status code, not a boolean. The body is read for the log
            // before returning, so a failure while reading it leads to the null return instead of
            // the status.
            return status;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
