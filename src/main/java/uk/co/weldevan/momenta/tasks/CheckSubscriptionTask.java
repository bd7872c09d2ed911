/*
 * Checks in the background whether the saved user company has a subscription end date later than
 * now. It fetches the Companies data set through GBEHelper, finds entries whose company_name
 * equals the stored company, and compares each end date with the current time. The result is false
 * when no entry matches, or when an exception is thrown before any match has set it.
 */
package uk.co.weldevan.momenta.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.utils.PreferenceClass;

public class CheckSubscriptionTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = CheckSubscriptionTask.class.getSimpleName();
    
    private Context mContext;
    
    public CheckSubscriptionTask(Context context) {
        mContext = context;
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        String response = GBEHelper.getInstance().getAllSynchronous("Companies", true);
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        boolean subscriptionInDate = false;
        
        try {
            JSONObject json = new JSONObject(response);
            JSONArray companies = json.getJSONObject("DataSet").getJSONArray("Companies");
            String usersCompany = PreferenceClass.getUserCompany(mContext);
            for(int i = 0; i < companies.length(); i++) {
                JSONObject tmpCompany = companies.getJSONObject(i);
                String tmpCompanyName = tmpCompany.optString("company_name");
                if(tmpCompanyName.equals(usersCompany)) {
                    // Only the part before "T" is parsed with yyyy-MM-dd, so the end date counts
                    // from local midnight of that day. Because of now.before, that midnight itself
                    // already counts as expired.
                    String[] dateSplit = tmpCompany.optString("subscription_end_date").split("T");
                    Calendar serverCal = Calendar.getInstance();
                    serverCal.setTime(sdf.parse(dateSplit[0]));
                    Calendar now = Calendar.getInstance();
                    // When several entries match, the last one decides the result.
                    if(now.before(serverCal)) {
                        subscriptionInDate = true;
                    } else {
                        subscriptionInDate = false;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error:", e);
        }
        return subscriptionInDate;
    }
}
