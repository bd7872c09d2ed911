/*
 * Parses the JSON string given as the first execute argument and saves each entry of
 * DataSet.AssessmentContent as a new ContentTable row. All saves share one ActiveAndroid
 * transaction, which is marked successful only after every entry is saved. The finally block
 * always ends it, so a failure mid-loop rolls back every row from this run. Rows are added, not
 * replaced, so earlier rows stay. JSON errors are printed and the task returns null.
 */
package uk.co.weldevan.momenta.tasks;

import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.weldevan.momenta.model.ContentTable;

public class ParseAssessmentContentTask extends AsyncTask<String, Void, Void>{

	@Override
	protected Void doInBackground(String... params) {
		try {
			// params[0] must exist; calling execute with no arguments throws an index exception,
			// which this catch does not handle.
			JSONObject response = new JSONObject(params[0]);
			JSONObject dataset = response.getJSONObject("DataSet");
			JSONArray content = dataset.getJSONArray("AssessmentContent");
			
			ActiveAndroid.beginTransaction();
			try {
				for (int i = 0; i < content.length(); i++) {
					JSONObject arrayContentObject = content.getJSONObject(i);

					ContentTable contentTable = new ContentTable();
					// optString gives an empty string for a missing key, so absent text fields do
					// not abort the import.
					contentTable.setContent_1_title(arrayContentObject.optString("content_1_title"));
					contentTable.setContent_1_detail(arrayContentObject.optString("content_1_detail"));
					contentTable.setContent_2_title(arrayContentObject.optString("content_2_title"));
					contentTable.setContent_2_detail(arrayContentObject.optString("content_2_detail"));
					contentTable.setContent_3_title(arrayContentObject.optString("content_3_title"));
					contentTable.setContent_3_detail(arrayContentObject.optString("content_3_detail"));
					// Id and priority_order use getInt and are required; a missing or non-numeric
					// value throws JSONException before setTransactionSuccessful, so nothing from
					// this run is kept.
					contentTable.setContent_Id(arrayContentObject.getInt("Id"));
					contentTable.setDivision(arrayContentObject.optString("division"));
					contentTable.setTemplate_id(arrayContentObject.optString("template_id"));
					contentTable.setContent_heading(arrayContentObject.optString("content_heading"));
					contentTable.setProfile(arrayContentObject.optString("profile"));
					contentTable.setProfile_title(arrayContentObject.optString("profile_title"));
					contentTable.setActivity(arrayContentObject.optString("activity"));
					contentTable.setPriorityOrder(arrayContentObject.getInt("priority_order"));
					
					contentTable.save();
				}
				ActiveAndroid.setTransactionSuccessful();
			} finally {
				ActiveAndroid.endTransaction();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}


}
