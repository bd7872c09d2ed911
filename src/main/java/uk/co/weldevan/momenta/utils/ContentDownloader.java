/*
 * Runs the first-start content download. If the downloaded flag is false, it loads the local
 * questions, fetches the assessment content and parses it on a background task, then moves on to
 * the characters. The characters' error path fetches the user's saved profiles and merges them
 * into the local Person table. Each step shows the shared progress dialog and hides it when it
 * finishes, and the preference flags stop the steps from running again on later starts.
 */
package uk.co.weldevan.momenta.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.tasks.ParseAssessmentContentTask;
import uk.co.weldevan.momenta.tasks.ParseCharactersTask;

/**
 * The first-start content download shared by the phone and tablet home screens.
 */
public class ContentDownloader {
    private static final String TAG = ContentDownloader.class.getSimpleName();

    /**
     * Kept for the whole asynchronous chain, which uses it for dialogs and preferences long after
     * downloadContent has returned.
     */
    private final Activity mActivity;

    public ContentDownloader(Activity activity) {
        mActivity = activity;
    }

    public void downloadContent() {
        if (!PreferenceClass.getDataDownloaded(mActivity)) {

            // This runs synchronously on the calling thread, before the network request is
            // started.
            ContentUtils.populateQuestionsOrphansDatabase(mActivity);

            // The chain is asynchronous: assessment content, then characters, and profiles only on
            // the error path below. downloadContent returns before any of it completes.
            GBEHelper.getInstance().getAllAsync("AssessmentContent", new GBEHelper.GenericResponseListener() {
                @Override
                public void onStart() {
                    UiUtils.showHideProgressDialog(mActivity, true, R.string.dialog_download_data, R.string.dialog_download_data_message);
                }

                @Override
                public void onDownloadSuccess(String response) {

                    new ParseAssessmentContentTask() {
                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // The dialog is hidden before checkDownloadCharacters runs, so the
                            // next step's onStart can show its own dialog.
                            UiUtils.showHideProgressDialog(null, false, 0, 0);
                            // Once the questions have been downloaded, check the characters
                            checkDownloadCharacters();
                        }
                    }.execute(response);
                }

                @Override
                public void onDownloadError(Exception e) {
                    UiUtils.showHideProgressDialog(null, false, 0, 0);
                    // Even if download failed, check the characters
                    checkDownloadCharacters();
                }
            }, true);

            // The flag is set as soon as the request has been started, not when it succeeds, so
            // later starts take the else branch even if this download failed or was cut short.
            PreferenceClass.setDataDownloaded(mActivity, true);
        } else {
            // On every later start, only the debug-mode dialog is shown.
            DialogUtils.showEnableDebugModeDialog(mActivity);
        }
    }

    private void checkDownloadCharacters() {
        // When the characters flag is already true, this whole step is skipped, and the profile
        // download on its error path never runs.
        if (PreferenceClass.getCharactersDownloaded(mActivity) == false) {
            GBEHelper.getInstance().getAllAsync("Characters", new GBEHelper.GenericResponseListener() {
                @Override
                public void onStart() {
                    UiUtils.showHideProgressDialog(mActivity, true, R.string.dialog_downloading_content_title, R.string.dialog_downloading_content_message);
                }

                @Override
                public void onDownloadSuccess(String response) {
                    new ParseCharactersTask() {
                        @Override
                        protected void onPostExecute(Void aVoid) {
                            UiUtils.showHideProgressDialog(null, false, 0, 0);
                        }
                    }.execute(response);
                }

                @Override
                public void onDownloadError(Exception e) {
                    UiUtils.showHideProgressDialog(null, false, 0, 0);
                    Log.e(TAG, "onDownloadError: ", e);
                    // Download the user's saved profiles
                    downloadProfiles();
                }
            }, true);

            // As above, the flag is set when the request starts, not when it finishes.
            PreferenceClass.setCharactersDownloaded(mActivity, true);
        }
    }

    private void downloadProfiles() {
        UiUtils.showHideProgressDialog(mActivity, true, R.string.dialog_downloading_content_title, R.string.dialog_downloading_content_message);

        // The username is read on the main thread and captured as a final variable so that
        // doInBackground can use it.
        final String username = PreferenceClass.getUserName(mActivity);

        AsyncTask<Integer, Integer, String> task = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... integers) {
                // Look up existing profiles for this user
                String url = "https://backend.example/api/entity/GetByQuery";
                // This blocking call runs on the AsyncTask's worker thread; if it returns null,
                // onPostExecute skips parsing.
                return GBEHelper.getInstance().getByQuerySynchronous(url, "Profiles", "user_name", username);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                //Parse JSON and add to the db
                if (s != null) {
                    try {
                        // All rows are written in one transaction. A JSONException on any item
                        // jumps past setTransactionSuccessful, so endTransaction rolls back every
                        // row from this response.
                        ActiveAndroid.beginTransaction();

                        JSONArray arr = new JSONArray(s);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);

                            int webId = o.getInt("Id");
                            String name = o.getString("first_name");

                            // Matching on webId updates an existing person on a repeat download
                            // instead of inserting a duplicate.
                            Person p = new Select().from(Person.class).where("webId = ?", webId).executeSingle();
                            if (p == null) {
                                p = new Person();
                            }

                            p.setFname(name);
                            p.profileTitleName = o.getString("results_title");

                            // When no character has this profile title, discResult keeps its
                            // earlier value, or its default for a new Person.
                            uk.co.weldevan.momenta.model.Character c = new Select().from(uk.co.weldevan.momenta.model.Character.class).where("ProfileTitle = ?", p.profileTitleName).executeSingle();
                            if (c != null) {
                                p.discResult = c.getProfile();
                            }

                            // If the web date cannot be parsed, the raw string is stored
                            // unchanged.
                            p.date = Utils.convertWebDate(o.getString("added_date"));
                            p.webId = webId;

                            p.username = o.getString("user_name");

                            p.save();
                        }

                        ActiveAndroid.setTransactionSuccessful();
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                }


                // This runs whether the response was null, parsed cleanly or rolled back.
                UiUtils.showHideProgressDialog(null, false, 0, 0);
                AppMsgHelper.showHint(mActivity, R.string.hint_sliding_menu);
                DialogUtils.showEnableDebugModeDialog(mActivity);
            }
        };
        task.execute(0);
    }
}
