/*
 * Replaces the stored Character rows with the entries of DataSet.Characters from the JSON string
 * given as the first argument. The delete runs before parsing and outside the transaction, so it
 * stays in effect even if a later entry fails and the inserts are rolled back. The saves share one
 * transaction that is committed only after every entry is saved. JSON errors are printed, and the
 * task returns null.
 */
package uk.co.weldevan.momenta.tasks;

import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.weldevan.gbehelper.GBEHelper;

public class ParseCharactersTask extends AsyncTask<String, Void, Void>{

	@Override
	protected Void doInBackground(String... params) {
		try {
			
			
			new Delete().from(uk.co.weldevan.momenta.model.Character.class).execute();
			
			JSONObject response = new JSONObject(params[0]);
			JSONObject dataset = response.getJSONObject("DataSet");
			JSONArray arrayCharacter = GBEHelper.getJSONArrayCompat( dataset, "Characters" );
			
			ActiveAndroid.beginTransaction();
			try {
				for (int i = 0; i < arrayCharacter.length(); i++) {
					JSONObject jsonArrayObject = arrayCharacter.getJSONObject(i);

					uk.co.weldevan.momenta.model.Character character = new uk.co.weldevan.momenta.model.Character();

					// Every field here uses a get method, so each entry needs profile,
					// profile_title, Id and both asset objects with AssetName. Any missing key
					// throws and rolls back every insert.
					character.setProfile(jsonArrayObject.getString("profile"));
					character.setProfile_title(jsonArrayObject.getString("profile_title"));
					character.setProfileiId(jsonArrayObject.getInt("Id"));

					
					JSONObject characterImage = jsonArrayObject.getJSONObject("ASSET_Image_Characters");
					JSONObject characterVideo = jsonArrayObject.getJSONObject("ASSET_Video_Characters");
					
					character.setCharacterAssetImageFileName(characterImage.getString("AssetName"));
					character.setCharacterAssetVideoFileName(characterVideo.getString("AssetName"));

					character.save();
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
