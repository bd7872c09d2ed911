/*
 * Shows a newly created profile for one person: the name, the profile title and the character
 * image, with buttons to play the character video, rename the person and continue to the detail
 * mainboard. A Yes/No radio group stores a per-profile preference for caching the character video,
 * and it downloads or deletes the video to match. When the "update" argument is set, a server sync
 * chain starts. lookupProfiles checks that the first name is not already used by another of the
 * user's profiles. saveProfileToServer then posts the profile and stores its server id,
 * saveResultsToServer posts the answers, and lookupQuestionResults reads the answers back to store
 * their ids. Each stage does its network work in an AsyncTask, and the next stage starts from that
 * task's callbacks.
 */
package uk.co.weldevan.momenta.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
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
import uk.co.weldevan.momenta.activities.ActivityBase;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.Question;
import uk.co.weldevan.momenta.model.QuestionResult;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.utils.DialogUtils;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.momenta.utils.VideoUtils;
import uk.co.weldevan.momenta.widgets.NetworkedCacheableImageView;

/**
 * The fragment is itself the listener for the cache radio group. It is detached and reattached
 * around programmatic check changes so those changes do not trigger a download or a delete.
 */
public class FragmentProfileCreated extends SherlockFragment implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = FragmentProfileCreated.class.getSimpleName();

    private TextView mProfileTitleView;
    private TextView mPersonTitleView;
    private NetworkedCacheableImageView mCharacterImageView;
    private ImageView mContinueButton;
    private ImageView mPlayVideoButton;
    private ImageView mChangeNameView;

    private uk.co.weldevan.momenta.model.Character mCharacter;
    private Long mPersonID;
    private Person mPerson;
    private RadioGroup cacheSwitch;

    /**
     * Filled from the "review" argument in init. It is passed on unchanged to the mainboard
     * fragment when the user continues.
     */
    private boolean mReviewMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_created_profile, container, false);
        mProfileTitleView = (TextView) v.findViewById(R.id.profile_title);
        mPersonTitleView = (TextView) v.findViewById(R.id.person_title);

        mContinueButton = (ImageView) v.findViewById(R.id.created_profile_review_button);
        mCharacterImageView = (NetworkedCacheableImageView) v.findViewById(R.id.character_image);

        mPlayVideoButton = (ImageView) v.findViewById(R.id.created_profile_play_video_button);
        mChangeNameView = (ImageView) v.findViewById(R.id.fragment_created_profile_change_name_button);

        mPlayVideoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mCharacter stays null if init failed before loading it, and the button then does
                // nothing.
                if (mCharacter != null) {
                    VideoUtils.playCharacterVideo(getSherlockActivity(), mCharacter);
                }
            }
        });

        mChangeNameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After a rename the person is reloaded and its name shown, then the name is
                // checked against the server again. Answers are not re-sent because saveAnswers is
                // false.
                DialogUtils.showChangeNameDialog(getSherlockActivity(), mPersonID, new DialogUtils.OnPersonNameChangedListener() {

                    @Override
                    public void onPersonNameChanged() {
                        mPerson = AAUtils.getPerson(mPersonID);
                        // The label reads as the first name followed by " is".
                        mPersonTitleView.setText(mPerson.getFname() + " is");
                        lookupProfiles(mPerson, false);
                    }
                });
            }
        });

        mContinueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the same person id and review flag on to FragmentProfileDetailMainboard.
                Bundle b = new Bundle();
                b.putLong("personId", mPersonID);
                b.putBoolean("review", mReviewMode);
                ((ActivityBase) getSherlockActivity()).showFragment(FragmentProfileDetailMainboard.class, true, b);
            }
        });


        // No listener is attached here. init adds it only after setting the initial check.
        cacheSwitch = (RadioGroup) v.findViewById(R.id.cacheRadioGroup);

        return v;
    }

    /**
     * Enables or disables each child button instead of the group. This is used to lock the choice
     * while a download is running and to unlock it in the download callback.
     */
    private void toggleRadioGroup(RadioGroup rg, boolean enable) {
        for (int i = 0; i < rg.getChildCount(); i++) {
            rg.getChildAt(i).setEnabled(enable);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Reads all state from the arguments. Any exception is logged and stops the rest of setup.
     */
    private void init() {
        try {
            mPersonID = getArguments().getLong("personId");
            mPerson = AAUtils.getPerson(mPersonID);
            mCharacter = AAUtils.getCharacter(mPerson.discResult);
            mReviewMode = getArguments().getBoolean("review", false);

            mPersonTitleView.setText(mPerson.getFname() + " is");
            mProfileTitleView.setText(mPerson.getProfileTitleName());
            mCharacterImageView.loadImage(GBEHelper.getAssetURL(mCharacter.getCharacterAssetImageFileName()), false);

            // When the stored preference for this profile is Yes, Yes is checked, and a missing
            // video is downloaded with the group locked. When it is No, nothing is checked here,
            // so the group keeps whatever the layout sets.
            if (PreferenceClass.getCacheVideo(getActivity(), mCharacter.getProfile())) {
                cacheSwitch.check(R.id.cacheYes);
                if (!VideoUtils.isVideoCached(getActivity(), mCharacter)) {
                    toggleRadioGroup(cacheSwitch, false);
                    VideoUtils.downloadVideo(getActivity(), mCharacter, new VideoUtils.DownloadListener() {

                        @Override
                        public void downloadComplete(boolean success) {
                            toggleRadioGroup(cacheSwitch, true);
                            if (!success) {
                                showDownloadFailedDialog();
                            }
                        }
                    });
                }
            }
            // Attached after the check above, so restoring the saved state does not count as a
            // user change.
            cacheSwitch.setOnCheckedChangeListener(this);

            // getBoolean defaults to false. The sync runs only when the flag is set, and it passes
            // saveAnswers as true so the answers follow the profile.
            boolean update = getArguments().getBoolean("update");
            if (update) {
                lookupProfiles(mPerson, true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error:", e);
        }
    }

    /**
     * The cached video is deleted by discResult, so it may belong to several people. The count
     * includes this person, so num > 1 means at least one other person has the same result. For
     * example, two matching people bring up a warning dialog, while one deletes the file straight
     * away.
     */
    public void deleteVideoFile() {
        final String discResult = mPerson.discResult;
        int num = new Select().from(Person.class).where("DISCResult = ?", discResult).execute().size();
        if (num > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.delete_warning);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The No preference was already stored in onCheckedChanged, so OK only removes
                    // the file.
                    VideoUtils.deleteCachedVideo(getActivity(), discResult);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The listener is detached while the check is restored, so cancelling does not
                    // re-enter onCheckedChanged and start a download; the stored setting goes back
                    // to Yes with it.
                    cacheSwitch.setOnCheckedChangeListener(null);
                    cacheSwitch.check(R.id.cacheYes);
                    cacheSwitch.setOnCheckedChangeListener(FragmentProfileCreated.this);
                    PreferenceClass.setCacheVideo(getActivity(), true, mCharacter.getProfile());
                }
            });
            builder.create().show();
        } else {
            VideoUtils.deleteCachedVideo(getActivity(), discResult);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only the Yes button counts as checked. Any other id, including -1 when the selection is
        // cleared, is treated as No.
        boolean isChecked = (checkedId == R.id.cacheYes);
        // Without a character, the change is ignored and no preference is stored.
        if (mCharacter != null) {
            // The preference is stored before the download or delete starts. A failed download
            // leaves it at Yes until the failure dialog is cancelled.
            PreferenceClass.setCacheVideo(getActivity(), isChecked, mCharacter.getProfile());
            if (isChecked) {
                toggleRadioGroup(cacheSwitch, false);
                VideoUtils.downloadVideo(getActivity(), mCharacter, new VideoUtils.DownloadListener() {

                    @Override
                    public void downloadComplete(boolean success) {
                        toggleRadioGroup(cacheSwitch, true);
                        if (!success) {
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
     * The dialog cannot be dismissed without a choice. OK retries the download with the group
     * locked, and another failure shows this dialog again. Cancel checks No without triggering the
     * listener and stores No.
     */
    private void showDownloadFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.video_download_failed);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                toggleRadioGroup(cacheSwitch, false);
                VideoUtils.downloadVideo(getActivity(), mCharacter, new VideoUtils.DownloadListener() {

                    @Override
                    public void downloadComplete(boolean success) {
                        toggleRadioGroup(cacheSwitch, true);
                        if (!success) {
                            showDownloadFailedDialog();
                        }
                    }
                });
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cacheSwitch.setOnCheckedChangeListener(null);
                cacheSwitch.check(R.id.cacheNo);
                cacheSwitch.setOnCheckedChangeListener(FragmentProfileCreated.this);
                PreferenceClass.setCacheVideo(getActivity(), false, mCharacter.getProfile());
            }
        });
        builder.create().show();
    }

    /**
     * Posts one "Profiles" row as a positional array, so the order of the values must match the
     * server's columns as labelled below. The reply must be a JSON object with an integer
     * "result". That value becomes the person's webId, dirty is cleared and the person is saved.
     * Only then, and only if saveAnswers is true, are the answers sent.
     */
    private void saveProfileToServer(final Person p, final boolean saveAnswers) {
        AsyncTask<Person, Integer, String> task = new AsyncTask<Person, Integer, String>() {

            @Override
            protected String doInBackground(Person... persons) {
                String json = null;
                String url = "https://api.backend.example/api/entity/SaveRow";
                try {
                    JSONObject postData = new JSONObject();
                    postData.put("entityName", "Profiles");
                    postData.put("ApplicationId", 7);
                    postData.put("key1", "");
                    postData.put("key2", "");

                    JSONArray row = new JSONArray();
                    row.put(p.webId); // ID
                    row.put(0); // UserID
                    row.put(p.fname);
                    row.put(""); // lastname
                    row.put(""); // email
                    row.put(PreferenceClass.getUserName(getActivity())); // user
                    row.put(0); // createdUserID
                    row.put(""); // updatedUser
                    // The created and updated dates both come from the person's date, converted by
                    // convertDate.
                    row.put(convertDate(p.getDate())); // createdDate
                    row.put(convertDate(p.getDate())); // updatedDate
                    row.put(p.getProfileTitleName()); // Custom1
                    postData.put("row", row);

                    HttpClient client = GBEHelper.getHttpClient(getActivity(), 60, 60);
                    HttpPost request = new HttpPost(url);

                    request.setHeader("content-type", "application/json");
                    request.setEntity(new StringEntity(postData.toString()));

                    HttpResponse response = client.execute(request);
                    Log.d(TAG, "Response Status: " + response.getStatusLine().getStatusCode());
                    InputStream is = response.getEntity().getContent();
                    json = GBEHelper.inputStreamToString(is);
                } catch (Exception e) {
                    Log.e(TAG, "Error:", e);
                }
                // json stays null after any exception, and onPostExecute then leaves the person
                // unchanged.
                return json;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // If "result" is missing or not an integer, getInt throws. The person is
                        // then neither updated nor saved, and no answers are sent.
                        int resultId = obj.getInt("result");

                        p.webId = resultId;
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
     * Reads the person's QuestionResult and builds one row per question from the public fields
     * "question<N>Score" and "question<N>webId". Each row is [answer webId, profile webId,
     * question number, score - 60]. The rows are posted to "ProfileQuestionResults" in one
     * request.
     */
    private void saveResultsToServer(final Person p) {
        AsyncTask<Person, Integer, String> task = new AsyncTask<Person, Integer, String>() {


            @Override
            protected String doInBackground(Person... persons) {
                String url = "https://api.backend.example/api/entity/SaveRows";

                ActiveAndroid.beginTransaction();
                Class<QuestionResult> qrClass = QuestionResult.class;
                QuestionResult result = AAUtils.getQuestionResult(p.getId());

                JSONArray rows = new JSONArray();
                // Covers questions 1 to 16 inclusive.
                for (int i = 1; i < 17; i++) {
                    // A missing field or a failed read skips only that question. The others are
                    // still sent.
                    try {
                        Field f = qrClass.getField("question" + i + "Score");
                        int value = f.getInt(result);
                        f = qrClass.getField("question" + i +"webId");
                        int webId = f.getInt(result);

                        JSONArray row = new JSONArray();
                        row.put(webId);
                        row.put(p.webId);
                        row.put(i);
                        // For example, a stored score of 75 is sent as 15. lookupQuestionResults
                        // adds the 60 back.
                        row.put(value - 60);
                        rows.put(row);
                    } catch (Exception e2) {
                        Log.e(TAG, e2.getMessage(), e2);
                    }
                }
                // The transaction ends before the post, so the database is not held while the
                // network call runs.
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();

                try {
                    JSONObject postData = new JSONObject();
                    postData.put("entityName", "ProfileQuestionResults");
                    postData.put("ApplicationId", 7);
                    postData.put("key1", "");
                    postData.put("key2", "");
                    postData.put("rows", rows);

                    HttpClient client = GBEHelper.getHttpClient(getActivity(), 60, 60);
                    HttpPost request = new HttpPost(url);

                    request.setHeader("content-type", "application/json");
                    request.setEntity(new StringEntity(postData.toString()));

                    HttpResponse response = client.execute(request);
                    Log.d(TAG, "Response Status: " + response.getStatusLine().getStatusCode());
                    InputStream is = response.getEntity().getContent();
                    // The reply body is read but not used. The ids are fetched again by the lookup
                    // that follows.
                    GBEHelper.inputStreamToString(is);

                    // Re-run the query to populate the results with their webIds
                    lookupQuestionResults(p, p.webId);

                } catch (Exception e) {
                    Log.e(TAG, "Error:", e);
                }

                return null;
            }
        };
        task.execute(p);
    }

    /**
     * Reformats a "dd-MMM-yyyy" date as "yyyy-MM-dd". Both formats use the default locale, so
     * month names are parsed in that locale. If parsing fails, the input is returned unchanged.
     */
    private String convertDate(String date) {
        SimpleDateFormat parser = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date d = parser.parse(date);
            date = formatter.format(d);
        } catch (Exception e) {
            // do nothing
        }

        return date;
    }

    /**
     * Fetches the server profiles stored under the current user name. A clash is a row whose Id
     * differs from the person's webId but whose first_name is exactly equal, compared
     * case-sensitively. A row with the person's own webId never counts, so an already-uploaded
     * profile does not clash with itself. On a clash the rename dialog is shown, and this check
     * runs again after the rename, repeating until the name is unique. With no clash the profile
     * is saved. A null reply or unparseable JSON stops the chain.
     */
    private void lookupProfiles(final Person person, final boolean saveAnswers) {
        // The user name is read on the calling thread before the task starts.
        final String username = PreferenceClass.getUserName(getActivity());
        AsyncTask<Integer, Integer, String> task = new AsyncTask<Integer, Integer, String>() {

            @Override
            protected String doInBackground(Integer... integers) {
                String url = "https://api.backend.example/api/entity/GetByQuery";
                return GBEHelper.getInstance().getByQuerySynchronous(url, "Profiles", "user_name", username);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (result != null) {
                    boolean match = false;
                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            int webId = item.getInt("Id");
                            String name = item.getString("first_name");

                            if (person.webId != webId && person.getFname().equals(name)) {
                                match = true;
                                break;
                            }
                        }

                        if (match) {
                            DialogUtils.showRenameDialog(getActivity(), person, new DialogUtils.OnPersonNameChangedListener() {

                                @Override
                                public void onPersonNameChanged() {
                                    mPersonTitleView.setText(person.getFname() + " is");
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
     * The questions are loaded on the calling thread before the task starts. Each reply row
     * supplies an Id, a QuestionId and a ResultValue, and these fill the score, attribute and
     * webId fields for that question number. When the person has no QuestionResult yet, a new one
     * linked to the person is created.
     */
    private void lookupQuestionResults(final Person p, final int webId) {
        final List<Question> questions = new Select().from(Question.class).execute();
        AsyncTask<Integer, Integer, String> task = new AsyncTask<Integer, Integer, String>() {

            @Override
            protected String doInBackground(Integer... integers) {
                String url = "https://api.backend.example/api/entity/GetByQuery";
                return GBEHelper.getInstance().getByQuerySynchronous(url, "ProfileQuestionResults", "ProfileId", String.valueOf(webId));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    try {
                        Class qrClass = QuestionResult.class;
                        QuestionResult qr = AAUtils.getQuestionResult(p.getId());
                        if (qr == null) {
                            qr = new QuestionResult();
                            qr.person = p;
                        }

                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            int id = item.getInt("Id");
                            int questionId = item.getInt("QuestionId");
                            int score = item.getInt("ResultValue");

                            Field f = qrClass.getField("question" + questionId + "Score");
                            // Reverses the subtraction in saveResultsToServer, so a ResultValue of
                            // 15 is stored as 75.
                            f.set(qr, score + 60);

                            f = qrClass.getField("question" + questionId + "Attribute");
                            // The attribute comes from every second question. For example,
                            // questionId 3 reads index 4, so the list needs at least 2 ×
                            // questionId − 1 entries.
                            f.set(qr, questions.get((questionId-1)*2).getAttribute());

                            f = qrClass.getField("question" + questionId + "webId");
                            f.set(qr, id);
                        }
                        // Saved once after all rows are applied. Any exception in the loop, such
                        // as an unknown field or an index out of range, skips this save entirely.
                        qr.save();
                    } catch (Exception e2) {
                        Log.e(TAG, e2.getMessage(), e2);
                    }
                }
            }
        };
        task.execute(0);
    }

}
