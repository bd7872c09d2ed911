/*
 * Shows a saved person's profile: the person is loaded from the intent by id, or by name when the
 * id finds nothing, and the screen shows their character image, a list of activities and buttons
 * that open related screens. A radio group decides whether the character's video is kept on the
 * device; choosing Yes downloads it and choosing No deletes it, with a warning when other people
 * share the same result. Unless the intent's "update" extra is false, opening the screen starts a
 * server sync chain. It runs lookupProfiles, then saveProfileToServer, then saveResultsToServer,
 * then lookupQuestionResults, and each step starts the next only when it succeeds.
 */
package uk.co.weldevan.momenta.tablet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.adapters.CharacterActivityAdaper;
import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.Question;
import uk.co.weldevan.momenta.model.QuestionResult;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.utils.DialogUtils;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.momenta.utils.VideoUtils;
import uk.co.weldevan.momenta.widgets.CFTextView;
import uk.co.weldevan.momenta.widgets.NetworkedCacheableImageView;

/**
 * The activity is itself the cache switch's listener, so code that changes the switch itself
 * detaches this listener first and then reattaches it, keeping onCheckedChanged from downloading
 * or deleting.
 */
public class ActivityTabProfileCreated extends ActivityTabBase implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = ActivityTabProfileCreated.class.getSimpleName();
    /**
     * Taken from the "personId" extra, or -1 when that extra is absent; it is what the other
     * screens receive, even when the person was found by name instead.
     */
    private long mPersonID;
    private Person mPerson;
    private ListView mListView;
    private TextView mPersonTitleView;
    /**
     * Fully qualified because the simple name would resolve to java.lang.Character; it stays null
     * when no person is found, which onCheckedChanged checks for.
     */
    private uk.co.weldevan.momenta.model.Character mCharacter;
    /**
     * Assigned only when a person is found, so the switch has no listener and the dialogs that use
     * it are never reached otherwise.
     */
    private RadioGroup cacheSwitch;

    /**
     * Created in initList once GetContentTask finishes; until then the list has no adapter.
     */
    private CharacterActivityAdaper mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_profile_created);
        mListView = (ListView) findViewById(android.R.id.list);

        CFTextView profileCheckButton = (CFTextView) findViewById(R.id.activity_tab_profile_created_profile_check);
        CFTextView understandingButton = (CFTextView) findViewById(R.id.activity_tab_profile_created_understanding);
        CFTextView changeNameButton = (CFTextView) findViewById(R.id.activity_tab_profile_created_change_name);
        CFTextView reviewProfileButton = (CFTextView) findViewById(R.id.activity_tab_profile_created_review_profile);
        CFTextView savedProfilesButton = (CFTextView) findViewById(R.id.activity_tab_profile_created_saved_profiles);
        CFTextView profileTitleView = (CFTextView) findViewById(R.id.activity_tab_profile_created_profile_title);
        mPersonTitleView = (CFTextView) findViewById(R.id.activity_tab_profile_created_person_name);

        ImageView charVideoButton = (ImageView) findViewById(R.id.created_profile_play_video_button);

        NetworkedCacheableImageView charImageView = (NetworkedCacheableImageView) findViewById(R.id.character_image);

        // A row opens the activity screen for that row. It passes on every extra this screen
        // received, then sets "personId" and "activity" so that they override anything copied.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> lv, View view, int position, long id) {
                ContentTable table = mAdapter.getItem(position);

                Intent intent = new Intent(ActivityTabProfileCreated.this,
                        ActivityTabCharacterActivity.class);

                intent.putExtras(getIntent());
                intent.putExtra("personId", mPersonID);
                intent.putExtra("activity", table.getActivity());
                startActivity(intent);
            }
        });

        profileCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTabProfileCreated.this, ActivityTabProfileCheck.class);
                intent.putExtra("personId", mPersonID);
                startActivity(intent);
            }
        });

        understandingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTabProfileCreated.this, ActivityTabUnderstanding.class);
                intent.putExtra("personId", mPersonID);
                startActivity(intent);
            }
        });

        changeNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a rename the person is reloaded and the title redrawn. lookupProfiles is
                // then run with saveAnswers false, so only the profile row is sent again and the
                // answers are not.
                DialogUtils.showChangeNameDialog(ActivityTabProfileCreated.this, mPersonID, new DialogUtils.OnPersonNameChangedListener() {
                    @Override
                    public void onPersonNameChanged() {
                        mPerson = AAUtils.getPerson(mPersonID);
                        displayPersonName();
                        lookupProfiles(mPerson, false);
                    }
                });
            }
        });

        reviewProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTabProfileCreated.this, ActivityTabProfileCreation.class);
                intent.putExtra("personId", mPersonID);
                startActivity(intent);
            }
        });

        savedProfilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityTabProfileCreated.this, ActivityTabSavedProfiles.class));
            }
        });

        charVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoUtils.playCharacterVideo(ActivityTabProfileCreated.this, mCharacter);
            }
        });

        // -1 is the "not supplied" value; the lookup below then falls back to the "personName"
        // extra.
        mPersonID = getIntent().getLongExtra("personId", -1);

        mPerson = AAUtils.getPerson(mPersonID);

        if(mPerson == null) {
            String personName = getIntent().getStringExtra("personName");
            mPerson = AAUtils.getPersonByName(personName);
        }

        // With no person found, nothing below runs: no list is loaded, no image is shown and the
        // cache switch stays inert.
        if (mPerson != null) {
            profileCheckButton.setText(mPerson.getProfileTitleName() + "\n" + getString(R.string.profile_check));
            understandingButton.setText(getString(R.string.understanding) + "\n" + mPerson.getProfileTitleName());
            profileTitleView.setText(mPerson.getProfileTitleName());

            displayPersonName();

            // The character comes from the person's disc result, and its asset file name gives the
            // image URL.
            mCharacter = AAUtils.getCharacter(mPerson.discResult);
            charImageView.loadImage(GBEHelper.getAssetURL(mCharacter.getCharacterAssetImageFileName()), true);

            cacheSwitch = (RadioGroup) findViewById(R.id.cacheRadioGroup);
            // The saved choice is applied before the listener is attached below, so restoring Yes
            // does not itself trigger onCheckedChanged. A missing file is fetched here instead,
            // with the switch disabled until the download reports back.
            if(PreferenceClass.getCacheVideo(this, mCharacter.getProfile())) {
                cacheSwitch.check(R.id.cacheYes);
                // and make sure the video is downloaded too
                if(!VideoUtils.isVideoCached(this, mCharacter)) {
                    toggleRadioGroup(cacheSwitch, false);
                    VideoUtils.downloadVideo(this, mCharacter, new VideoUtils.DownloadListener() {
                        @Override
                        public void downloadComplete(boolean success) {
                            toggleRadioGroup(cacheSwitch, true);
                            if(!success) {
                                showDownloadFailedDialog();
                            }
                        }
                    });
                }
            }

            // Attached only after the saved state has been applied, so later calls come from the
            // user's own changes.
            cacheSwitch.setOnCheckedChangeListener(this);

            // Defaults to true. A caller must pass false explicitly to skip the server sync, which
            // otherwise also uploads the answers.
            boolean update = getIntent().getBooleanExtra("update", true);
            if(update) {
                lookupProfiles(mPerson, true);
            }

            new GetContentTask().execute();
        }
    }

    /**
     * Enables or disables each radio button one by one; this locks the Yes/No choice while a
     * download is in progress and unlocks it when the download reports back.
     */
    private void toggleRadioGroup(RadioGroup rg, boolean enable) {
        for(int i = 0; i < rg.getChildCount(); i++) {
            rg.getChildAt(i).setEnabled(enable);
        }
    }

    /**
     * Needs mPerson to be non-null; every caller reaches it only after a person has been loaded.
     */
    private void displayPersonName() {
        mPersonTitleView.setText(mPerson.getFname() + " is");
    }

    /**
     * Builds a new adapter on each call, so the list always shows exactly the rows passed in.
     */
    private void initList(List<ContentTable> list) {
        mAdapter = new CharacterActivityAdaper(this, R.layout.row_character_activity);
        mAdapter.setData(list);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Counts all Person rows with this disc result, the current person included; the cached video
     * is deleted by disc result, so other people with the same result would lose it too. For
     * example, two people with the same result give num 2 and a confirmation dialog, while one
     * gives num 1 and the file is deleted at once.
     */
    public void deleteVideoFile() {
        final String discResult = mPerson.discResult;
        int num = new Select(
                ).from(Person.class
                ).where("DISCResult = ?", discResult).execute().size();
        if(num > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.delete_warning);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    VideoUtils.deleteCachedVideo(ActivityTabProfileCreated.this, discResult);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The listener is detached while the switch is set back to Yes. Otherwise
                    // onCheckedChanged would fire and start a download; the stored setting is set
                    // back to Yes here.
                    cacheSwitch.setOnCheckedChangeListener(null);
                    cacheSwitch.check(R.id.cacheYes);
                    cacheSwitch.setOnCheckedChangeListener(ActivityTabProfileCreated.this);
                    PreferenceClass.setCacheVideo(ActivityTabProfileCreated.this, true, mCharacter.getProfile());
                }
            });
            builder.create().show();
        } else {
            VideoUtils.deleteCachedVideo(this, discResult);
        }
    }

    /**
     * The choice is stored first, then acted on: Yes starts a download and No goes through
     * deleteVideoFile. Nothing happens without a character.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        boolean isChecked = checkedId == R.id.cacheYes;
        if(mCharacter != null) {
            PreferenceClass.setCacheVideo(this, isChecked, mCharacter.getProfile());

            if(isChecked) {
                // The switch stays disabled until the download reports back. A failure opens the
                // retry dialog rather than resetting the switch.
                toggleRadioGroup(cacheSwitch, false);
                VideoUtils.downloadVideo(this, mCharacter, new VideoUtils.DownloadListener() {
                    @Override
                    public void downloadComplete(boolean success) {
                        toggleRadioGroup(cacheSwitch, true);
                        if(!success) {
                            showDownloadFailedDialog();
                        }
                    }
                });
            } else {
                deleteVideoFile();
            }
        }
    }

    /**
     * The dialog can't be cancelled, so the user must either retry or give up. Retrying uses the
     * same callback, so each further failure shows this dialog again until a download succeeds or
     * the user cancels.
     */
    private void showDownloadFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.video_download_failed);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                toggleRadioGroup(cacheSwitch, false);
                VideoUtils.downloadVideo(ActivityTabProfileCreated.this, mCharacter, new VideoUtils.DownloadListener() {
                    @Override
                    public void downloadComplete(boolean success) {
                        toggleRadioGroup(cacheSwitch, true);
                        if(!success) {
                            showDownloadFailedDialog();
                        }
                    }
                });
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Detached so that checking No here does not reach onCheckedChanged and
                // deleteVideoFile; the stored choice is set to false directly instead.
                cacheSwitch.setOnCheckedChangeListener(null);
                cacheSwitch.check(R.id.cacheNo);
                cacheSwitch.setOnCheckedChangeListener(ActivityTabProfileCreated.this);
                PreferenceClass.setCacheVideo(ActivityTabProfileCreated.this, false, mCharacter.getProfile());
            }
        });
        builder.create().show();

    }

    /**
     * Reads the activity list off the UI thread. The list is narrowed to the character's profile
     * title when a character is set, and otherwise holds all unique activities.
     */
    private class GetContentTask extends AsyncTask<Void, Void, List<ContentTable>> {

        @Override
        protected List<ContentTable> doInBackground(Void... params) {
            return (mCharacter != null) ? AAUtils.getUniqueActivities(mCharacter.getProfile_title())
                    : AAUtils.getUniqueActivities();
        }

        @Override
        protected void onPostExecute(List<ContentTable> result) {
            // On a null result the list keeps no adapter and stays empty; the error is only
            // logged.
            if (result != null) {
                initList(result);
            } else {
                Log.e(TAG, "Error getting list content...");
            }
        }
    }

    /**
     * Posts the person as one row of the "Profiles" entity and returns the raw response body, or
     * null if any step throws. On success the id in "result" becomes the person's webId. The
     * person is marked not dirty and saved locally, and the answers are uploaded only after that,
     * so they can carry this id.
     */
    private void saveProfileToServer(final Person p, final boolean saveAnswers) {
        AsyncTask<Person, Integer, String> task = new AsyncTask<Person, Integer, String>() {

            @Override
            protected String doInBackground(Person... persons) {
                String url = "https://backend.example/api/entity/SaveRow";
                String responseBody;
                try {
                    JSONObject postData = new JSONObject();
                    postData.put("entityName", "Profiles");
                    postData.put("ApplicationId", 7);
                    postData.put("key1", "");
                    postData.put("key2", "");

                    // The row is positional: web id, 0, first name, two empty strings, the stored
                    // user name, 0, an empty string, the converted date twice, then the profile
                    // title name.
                    JSONArray row = new JSONArray();
                    row.put(p.webId);
                    row.put(0);
                    row.put(p.fname);
                    row.put("");
                    row.put("");
                    row.put(PreferenceClass.getUserName(ActivityTabProfileCreated.this));
                    row.put(0);
                    row.put("");
                    row.put(convertDate(p.getDate()));
                    row.put(convertDate(p.getDate()));
                    row.put(p.getProfileTitleName());

                    postData.put("row", row);

                    HttpClient client = GBEHelper.getHttpClient(ActivityTabProfileCreated.this, 60, 60);
                    HttpPost post = new HttpPost(url);
                    post.setHeader("content-type", "application/json");
                    post.setEntity(new StringEntity(postData.toString()));
                    HttpResponse response = client.execute(post);
                    Log.d(TAG, "Response Status: " + response.getStatusLine().getStatusCode());

                    InputStream is = response.getEntity().getContent();
                    responseBody = GBEHelper.inputStreamToString(is);
                } catch (Exception e) {
                    Log.e(TAG, "Error:", e);
                    // Null tells onPostExecute to do nothing; the local person keeps its old webId
                    // and dirty flag.
                    responseBody = null;
                }

                return responseBody;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // If the response is not JSON or has no integer "result", the exception is caught
                // before anything is assigned. The person is then left unchanged and the answers
                // are not sent.
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int webId = object.getInt("result");
                        p.webId = webId;
                        p.dirty = false;
                        p.save();
                        // The answers go once the profile has its server id.
                        if (saveAnswers) {
                            saveResultsToServer(p);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        };

        task.execute(p);
    }

    /**
     * Reads the person's stored answers through reflection over fields named question1Score to
     * question16Score and the matching webId fields. Each answer becomes the row [answer web id,
     * profile web id, question number, score - 60]; a stored score of 75, for example, is sent as
     * 15. The rows are posted in one request, and the results are then fetched back.
     */
    private void saveResultsToServer(final Person p) {
        AsyncTask<Person, Integer, String> task = new AsyncTask<Person, Integer, String>() {

            @Override
            protected String doInBackground(Person... persons) {
                String url = "https://backend.example/api/entity/SaveRows";
                // The transaction covers only the reading of the answers and ends before the post,
                // so the database is not held while the network call runs.
                ActiveAndroid.beginTransaction();
                Class<QuestionResult> qrClass = QuestionResult.class;
                QuestionResult result = AAUtils.getQuestionResult(p.getId());
                JSONArray rows = new JSONArray();

                // Runs i from 1 to 16. A field that is missing or unreadable is logged and its row
                // skipped, while the other rows are still built. If no QuestionResult exists, each
                // getInt on the null instance throws and rows ends up empty.
                for (int i = 1; i < 17; i++) {
                    try {
                        Field scoreField = qrClass.getField("question" + i + "Score");
                        int score = scoreField.getInt(result);

                        Field webIdField = qrClass.getField("question" + i + "webId");
                        int webId = webIdField.getInt(result);

                        JSONArray row = new JSONArray();
                        row.put(webId);
                        row.put(p.webId);
                        row.put(i);
                        // the server stores scores offset by 60
                        row.put(score - 60);
                        rows.put(row);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }

                }
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();

                try {
                    JSONObject postData = new JSONObject();
                    postData.put("entityName", "ProfileQuestionResults");
                    postData.put("ApplicationId", 7);
                    postData.put("key1", "");
                    postData.put("key2", "");
                    postData.put("rows", rows);

                    HttpClient client = GBEHelper.getHttpClient(ActivityTabProfileCreated.this, 60, 60);
                    HttpPost post = new HttpPost(url);
                    post.setHeader("content-type", "application/json");
                    post.setEntity(new StringEntity(postData.toString()));
                    HttpResponse response = client.execute(post);
                    Log.d(TAG, "Response Status: " + response.getStatusLine().getStatusCode());

                    InputStream is = response.getEntity().getContent();
                    GBEHelper.inputStreamToString(is);
                    // The response body is read and discarded; the results are then fetched back
                    // by profile web id so that the local record takes the server's ids.
                    lookupQuestionResults(p, p.webId);
                } catch (Exception e) {
                    Log.e(TAG, "Error:", e);
                }
                // The task has no onPostExecute, so the null return value is unused.
                return null;
            }
        };

        task.execute(p);
    }

    /**
     * Turns a day-month-year date whose month is a short name into year-month-day digits, for
     * example "dd-MMM-yyyy" text into "yyyy-MM-dd". Month names are parsed in the device's default
     * locale. When parsing fails, or the input is null, the input is returned unchanged.
     */
    private String convertDate(String date) {
        SimpleDateFormat parser = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {
            Date d = parser.parse(date);
            date = formatter.format(d);
        } catch (Exception e) {
            //ignore this exception as we'd rather just return the date given from the client instead of nothing
        }

        return date;
    }

    /**
     * Fetches every server profile stored under the current user name. Another profile with a
     * different id but the same first name counts as a clash. For example, a server row with Id 4
     * named "Sam" clashes with a local "Sam" whose webId is 0, but not with one whose webId is 4,
     * since that is the person's own row. A clash opens the rename dialog, and the check is
     * repeated after renaming; with no clash the profile is saved.
     */
    private void lookupProfiles(final Person person, final boolean saveAnswers) {
        final String username = PreferenceClass.getUserName(this);

        AsyncTask<Integer, Integer, String> task = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... integers) {
                String url = "https://backend.example/api/entity/GetByQuery";
                return GBEHelper.getInstance().getByQuerySynchronous(url, "Profiles", "user_name", username);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null result or malformed JSON ends the chain here, with no save and no dialog.
                if (result != null) {
                    boolean match = false;
                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            int webId = item.getInt("Id");
                            String name = item.getString("first_name");
                            if (person.webId != webId &&
                                    person.getFname().equals(name)) {

                                match = true;
                                break;
                            }
                        }

                        if (match) {
                            DialogUtils.showRenameDialog(ActivityTabProfileCreated.this, person, new DialogUtils.OnPersonNameChangedListener() {
                                @Override
                                public void onPersonNameChanged() {
                                    mPerson = AAUtils.getPerson(mPersonID);
                                    displayPersonName();
                                    lookupProfiles(person, saveAnswers);
                                }
                            });
                        } else {
                            saveProfileToServer(person, saveAnswers);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }


                }
            }
        };
        task.execute(0);
    }

    /**
     * The Question table is read on the calling thread before the task starts. Each server result
     * then fills three fields of the person's QuestionResult: the score plus 60, the attribute and
     * the result's web id. A server value of 15 for question 3, for example, is stored as
     * question3Score 75.
     */
    private void lookupQuestionResults(final Person p, final int webId) {
        final List<Question> questions = new Select().from(Question.class).execute();
        AsyncTask<Integer, Integer, String> task = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... integers) {
                String url = "https://backend.example/api/entity/GetByQuery";
                return GBEHelper.getInstance().getByQuerySynchronous(url, "ProfileQuestionResults", "ProfileId", String.valueOf(webId));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {

                    try {
                        Class qrClass = QuestionResult.class;
                        QuestionResult qr = AAUtils.getQuestionResult(p.getId());
                        // Without a local record a new one is created and linked to the person, so
                        // the server's answers can be restored.
                        if (qr == null) {
                            qr = new QuestionResult();
                            qr.person = p;
                        }
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            int resultWebId = item.getInt("Id");
                            int questionId = item.getInt("QuestionId");
                            int score = item.getInt("ResultValue");

                            Field scoreField = qrClass.getField("question" + questionId + "Score");
                            // the server sends scores offset by 60
                            scoreField.set(qr, score + 60);
                            Field attributeField = qrClass.getField("question" + questionId + "Attribute");
                            // The question list is read as two rows per question number, using the
                            // first of each pair: question 3 reads index 4 and question 1 reads
                            // index 0.
                            attributeField.set(qr, questions.get((questionId - 1) * 2).getAttribute());
                            Field webIdField = qrClass.getField("question" + questionId + "webId");
                            webIdField.set(qr, resultWebId);
                        }
                        // Saved once, after every item is applied. An unknown question id, a
                        // missing key or an index past the list's end jumps to the catch, so no
                        // part of the results is saved.
                        qr.save();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }


                }
            }
        };
        task.execute(0);
    }
}
