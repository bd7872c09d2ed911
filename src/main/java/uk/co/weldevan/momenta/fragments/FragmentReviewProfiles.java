/*
 * Shows the current user's saved person profiles in a swipeable list and keeps them in step with a
 * remote backend. When the view is created it loads local rows, uploads any that are unsent or
 * dirty, then downloads the user's profiles and, for each one, its question results. A shared
 * counter and progress dialog let a tap that lands mid-download wait until the last result
 * download finishes, then open the tapped profile. Swipes lead to a confirmed delete, both locally
 * and on the server. Downloaded names that clash with another local row trigger a chain of rename
 * dialogs, one after another, and the list is reloaded when the chain ends.
 */
package uk.co.weldevan.momenta.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.example.android.swipedismiss.SwipeDismissListViewTouchListener;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.activities.ActivityProfileCreated;
import uk.co.weldevan.momenta.activities.ActivityQuestionnairePager;
import uk.co.weldevan.momenta.adapters.SavedProfilesAdapter;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.Question;
import uk.co.weldevan.momenta.model.QuestionResult;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.utils.AppMsgHelper;
import uk.co.weldevan.momenta.utils.DialogUtils;
import uk.co.weldevan.momenta.utils.HttpDeleteWithBody;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.momenta.utils.Utils;
import uk.co.weldevan.momenta.utils.VideoUtils;

public class FragmentReviewProfiles extends SherlockListFragment {
	private final static String TAG = FragmentReviewProfiles.class.getSimpleName();

	/**
	 * Loaded in onViewCreated before any result download starts; lookupQuestionResults reads the
	 * attribute for each answer from this list.
	 */
	private List<Question> mQuestions;
	
	/**
	 * Most recent delete confirmation; kept so lifecycle callbacks and viewProfile can dismiss it.
	 */
	private AlertDialog mDeleteDialog = null;
	private SavedProfilesAdapter mAdapter;

	/**
	 * Rows from the last initList call; lookupProfiles copies it rather than editing it when it
	 * rebuilds the adapter contents.
	 */
	private List<Person> mSavedProfiles;

	/**
	 * Each flag is flipped before use, so the first tap on a sort control reverses its starting
	 * direction.
	 */
	private boolean mSortAlphaAsc = true;
	private boolean mSortDateAsc = false;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * Number of question-result downloads not yet finished; null until the first profile reply has
	 * been parsed.
	 */
	private AtomicInteger resultRemaining;
	
	/**
	 * Created in lookupProfiles but shown only when the user taps a row while result downloads are
	 * pending.
	 */
	private ProgressDialog progress;
	
	/**
	 * Row tapped during downloads, opened once the last download ends; -1 means no row is waiting.
	 */
	private int selectedProfilePos = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_saved_profiles, container, false);

		View sortAlphaLayout = v
				.findViewById(R.id.fragment_saved_profiles_sort_alpha);
		View sortDateLayout = v
				.findViewById(R.id.fragment_saved_profiles_sort_date);

		sortAlphaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Worked example: mSortAlphaAsc starts true, so the first tap makes it false and
				// passes sort code 1; the next tap passes 0.
				mSortAlphaAsc = !mSortAlphaAsc;

				initList(mSortAlphaAsc ? 0 : 1);
			}
		});

		sortDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mSortDateAsc starts false, so the first tap here passes code 2, matching the
				// ascending date sort used elsewhere.
				mSortDateAsc = !mSortDateAsc;

				initList(mSortDateAsc ? 2 : 3);
			}
		});

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Builds the list with date sort code 3 at first, which also starts uploading unsynced
		// rows. mQuestions must be filled before lookupProfiles, since the result callbacks index
		// into it.
		initList(mSortDateAsc ? 2 : 3);		
		mQuestions = new Select().from(Question.class).execute();

		lookupProfiles();
		
	}

	private void lookupProfiles() {
		// Not shown here; onListItemClick shows it, and the last result callback dismisses it.
		progress = new ProgressDialog(this.getActivity());
		progress.setTitle(R.string.dialog_downloading_content_title);
		progress.setMessage(getString(R.string.dialog_downloading_content_message));

		final String username = PreferenceClass.getUserName(this.getActivity());

		AsyncTask<Integer, Integer, String> task = new AsyncTask<Integer, Integer, String>() {

			@Override
			protected String doInBackground(Integer... params) {
				String uri = "https://api.backend.example/api/entity/GetByQuery";
				// Runs off the main thread and returns the backend's JSON reply as text, or null,
				// which leaves the list as it is.
				return GBEHelper.getInstance().getByQuerySynchronous(uri, "Profiles", "user_name", username);
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						ActiveAndroid.beginTransaction();

						// Delete any previously downloaded profiles
						List<Person> duplicates = new Select().from(Person.class).where("webId != 0 and dirty != 1").execute();
						// Working copy of the local rows; it gains the downloaded profiles and
						// loses the deleted ones, then becomes the adapter's contents.
						List<Person> existingPeople = new ArrayList<Person>(mSavedProfiles);
						for (Person duplicate : duplicates) {
							// The result row is found by the local row id, so it is deleted before
							// the person row that owns it.
							QuestionResult qResult = AAUtils.getQuestionResult(duplicate.getId());
							if (qResult != null) {
								qResult.delete();
							}
							
							existingPeople.remove(duplicate);							
							duplicate.delete();
						}

						List<Person> duplicatePeople = new ArrayList<Person>();
						
						JSONArray profiles = new JSONArray(result);
						// The counter is raised as each lookupQuestionResults call starts. Their
						// callbacks run on this thread after this method, so a reply that fails part
						// way counts only the lookups started.
						resultRemaining = new AtomicInteger(0);
														
						for (int i = 0; i < profiles.length(); i++) {
							JSONObject profile = profiles.getJSONObject(i);
							
							int profileId = profile.getInt("Id");
							String profileFirstName = profile.getString("first_name");
							
							// The clean synced rows were just deleted, so this finds only a dirty
							// row with this webId, which is then updated in place; otherwise a new
							// row is made.
							Person existingProfile = new Select().from(Person.class).where("webId = ?", profileId).executeSingle();
							
							// Finds another row with the same first name but a different webId,
							// including local-only rows with webId 0; it is queued for a rename
							// prompt.
							Person existingPersonWithSameName = new Select().from(Person.class).where("FirstName = ? and webId != ?", profileFirstName, profileId).executeSingle();
	
							boolean isNewProfile = (existingProfile == null);
							
							if (isNewProfile)
								existingProfile = new Person();
							
							existingProfile.setFname(profileFirstName);
							existingProfile.profileTitleName = profile.getString("results_title");
							
							// discResult is set only when a Character matches the title; otherwise
							// the row keeps its old value.
							uk.co.weldevan.momenta.model.Character c = new Select().from(uk.co.weldevan.momenta.model.Character.class).where("ProfileTitle = ?", existingProfile.profileTitleName).executeSingle();
							if (c != null) 
								existingProfile.discResult = c.getProfile();
							
							existingProfile.date = Utils.convertWebDate(profile.getString("added_date"));
							existingProfile.webId = profileId;
	
							existingProfile.username = profile.getString("user_name");
	
							existingProfile.save();
							
							// Either branch leaves the profile in the list exactly once, at the
							// end; the order does not matter because the list is sorted below.
							if (!existingPeople.contains(existingProfile)) {
								existingPeople.add(existingProfile);
							} else {
								existingPeople.remove(existingProfile);
								existingPeople.add(existingProfile);
							}
								
							if (existingPersonWithSameName != null) {
								duplicatePeople.add(existingPersonWithSameName);
								
							}
							
							resultRemaining.incrementAndGet();
							lookupQuestionResults(existingProfile, existingProfile.webId);
						}

						// The transaction only commits when parsing finishes. On a JSONException it
						// is ended without success, so the deletions above are rolled back.
						ActiveAndroid.setTransactionSuccessful();
						ActiveAndroid.endTransaction();
						
						// Sorts by date direction only, whatever name sort was last chosen.
						if (mSortDateAsc) 
							Collections.sort(existingPeople, Person.sortByDateAsc());
						else
							Collections.sort(existingPeople, Person.sortByDateDsc());

						mAdapter.clear();

						for (Person p : existingPeople) {
							mAdapter.add(p);
						}

						mAdapter.notifyDataSetChanged();
						
						// Starts the rename chain at index 0; handleDuplicates moves on to the
						// next person after each rename.
						if (duplicatePeople.size() > 0) 
							handleDuplicates(duplicatePeople, 0);
						
					} catch (JSONException e) {
						ActiveAndroid.endTransaction();
						Log.e(TAG, e.getMessage(), e);
					}
				}
				
				
			}
		};

		task.execute(0);		
	}

	private void lookupQuestionResults(final Person p, final int webId) {
		
		AsyncTask<Integer, Integer, String> task = new AsyncTask<Integer, Integer, String>() {

			@Override
			protected String doInBackground(Integer... params) {
				String uri = "https://api.backend.example/api/entity/GetByQuery";
				// Fetches the answers stored on the server under this profile's webId, not its
				// local row id.
				return GBEHelper.getInstance().getByQuerySynchronous(uri, "ProfileQuestionResults", "ProfileId", String.valueOf(webId));
			}

			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				if (result != null) {
					try {
						Class<QuestionResult> clazz = QuestionResult.class;
						
						// Reuses the person's existing result row when there is one, so downloaded
						// answers overwrite earlier ones.
						QuestionResult qr = AAUtils.getQuestionResult(p.getId());
						
						if (qr == null) {
							qr = new QuestionResult();		
							qr.person = p;
						}
						
						JSONArray results = new JSONArray(result);
						
						for (int i = 0; i < results.length(); i++) {
							
							JSONObject questionResult = results.getJSONObject(i);
							
							int id = questionResult.getInt("Id");
							int questionId = questionResult.getInt("QuestionId");
							int score = questionResult.getInt("ResultValue");
							
							// Field names come from the question number, e.g. QuestionId 3 gives
							// question3Score. A number with no matching field throws, and the
							// catch below skips saving the whole reply.
							Field scoreField = clazz.getField("question" + questionId + "Score");
							// Scores are stored 60 higher than the server value, e.g. 5 becomes
							// 65; saveResultsToServer subtracts 60 again before posting.
							scoreField.set(qr,  score + 60);
							
							Field attributeField = clazz.getField("question" + questionId + "Attribute");
							// Takes every second question, e.g. QuestionId 3 reads index 4. An
							// index past the list end throws and is caught below.
							attributeField.set(qr, mQuestions.get((questionId - 1) * 2).getAttribute());
							
							Field webIdField = clazz.getField("question" + questionId + "webId");
							webIdField.set(qr,  id);
						}
						
						qr.save();
						
						mAdapter.notifyDataSetChanged();
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
					} 
				} 
				
				// Runs for null and failed replies too, so each started lookup decrements the
				// counter exactly once.
				int remaining = resultRemaining.decrementAndGet();
				// Only the last lookup to finish acts here, and only if a tap has shown the
				// dialog; it then opens the row that was tapped.
				if (remaining == 0 && progress != null && progress.isShowing()) {
					progress.dismiss();
					
					if (selectedProfilePos > -1) {
						viewProfile(selectedProfilePos);
					}
				}
					
			}
							
		};

		task.execute(0);		
	}
	
	@Override
	public void onPause() {
		super.onPause();

		if (mDeleteDialog != null)
			mDeleteDialog.dismiss();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");

		super.onResume();
		
		// Also dismissed on resume, so a dialog left over from before a pause is not shown again.
		if (mDeleteDialog != null)
			mDeleteDialog.dismiss();
	}

	@Override
	public void onListItemClick(ListView list, View view, int position,
			long id) {

		// While downloads are pending, the tap is deferred; a later tap overwrites the stored
		// position, so only the last one opens.
		if (resultRemaining != null && (resultRemaining.get() > 0) && progress != null) {
			selectedProfilePos = position;
			
			if (!progress.isShowing()) 
				progress.show();
		} else {
			viewProfile(position);
		}

	}

	private void viewProfile(int position) {
		
		Person p = mAdapter.getItem(position);
		
		// A profiled person opens the results screen in review mode; otherwise the questionnaire
		// opens for that person.
		if (p.isProfiled()) {
			Intent i = new Intent(getSherlockActivity(),
					ActivityProfileCreated.class);

			Bundle b = new Bundle();
			// personId is the local row id, not the server webId.
			b.putLong("personId", p.getId());
			b.putString("personName", p.getFname());
			b.putBoolean("review", true);
			b.putBoolean("update", false);
			i.putExtras(b);

			startActivity(i);
		} else {
			Intent i = new Intent(getSherlockActivity(),
					ActivityQuestionnairePager.class);

			Bundle b = new Bundle();
			b.putLong("personId", p.getId());
			i.putExtras(b);

			startActivity(i);
		}

		if (mDeleteDialog != null)
			mDeleteDialog.dismiss();
		
	}

	private void initList(final int sortType) {
		mSavedProfiles = AAUtils.getSavedProfiles(sortType, PreferenceClass.getUserName(getActivity()));
		// A new adapter is made on each call, so every sort tap replaces the list's adapter.
		mAdapter = new SavedProfilesAdapter(getActivity(), mSavedProfiles);

		setListAdapter(mAdapter);

		if (mSavedProfiles != null && mSavedProfiles.size() > 0) {
			AppMsgHelper.showHint(getSherlockActivity(),
					R.string.hint_delete_profile);
		}

		ListView listView = getListView();

		// A swipe does not delete anything; it only asks for confirmation, and the dialog does the
		// deletion.
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				listView, new SwipeDismissListViewTouchListener.OnDismissCallback() {
					public void onDismiss(ListView listView, int[] reverseSortedPositions) {
						showDeleteDialog(reverseSortedPositions);
						
					}
				});

		listView.setOnTouchListener(touchListener);
		listView.setOnScrollListener(touchListener.makeScrollListener());
	
		List<Person> localPeople = new ArrayList<Person>();
		
		// Picks rows with a username that were never uploaded (webId 0) or are marked dirty.
		// Because initList runs on each sort tap, each tap starts an upload of whatever rows are
		// still unsynced.
		for (Person p : mSavedProfiles) {
			if (TextUtils.isEmpty(p.username))
				continue;
			
			if (p.webId == 0|| p.dirty)
				localPeople.add(p);
		}
		
		saveProfilesToServer(localPeople);
	}

	private void showDeleteDialog(final int[] reverseSortedPositions) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getSherlockActivity());

		builder.setTitle(R.string.dialog_delete_saved_profile_title);
		builder.setMessage(R.string.dialog_delete_saved_profile_message);

		builder.setPositiveButton(R.string.yes,	new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,	int which) {
				// Positions come highest first, so removing a row never shifts the positions still
				// to be handled, e.g. for positions 5 and 2, row 5 goes before row 2.
				for (int position : reverseSortedPositions) {
					// getItem is called again for the removal because the row at that position is
					// still in place when the database delete finishes.
					deleteSavedProfileFromDB(mAdapter.getItem(position));
					mAdapter.remove(mAdapter.getItem(position));
				}

				mAdapter.notifyDataSetChanged();
			}
		});

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Refreshing the list restores the row the swipe had animated away.
				mAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});

		mDeleteDialog = builder.create();

		// Only show the dialog while the fragment is visible.

		if (this.isVisible())
			mDeleteDialog.show();
	}

	private void deleteSavedProfileFromDB(Person p) {
		// Read before the delete so the cached-video check below can still use it.
		final String discResult = p.discResult;

		try {
			QuestionResult questionResult = AAUtils.getQuestionResult(p.getId());

			if (questionResult != null)
				questionResult.delete();

			p.delete();
			
			// Rows that never reached the server (webId 0) are only deleted locally.
			if (p.webId != 0) 
				deleteProfileFromServer(p);

		} catch (Exception ex) {
			Log.e(TAG, "Error:", ex);
		}

		
		// The cached video is deleted only when no remaining person shares this discResult; this
		// check runs even if the delete above threw.
		List<Person> persons = new Select().from(Person.class).where("DISCResult = ?", discResult).execute();
		
		if (persons.size() == 0) {
			VideoUtils.deleteCachedVideo(this.getActivity(), discResult);		
		}
	}

	private void deleteProfileFromServer(final Person p) {
		
		if (p == null || p.webId == 0) return;
		
		
		
		AsyncTask<Person, Integer, String> task = new AsyncTask<Person, Integer, String>() {

			@Override
			protected String doInBackground(Person... params) {
				String response = null;
				// The request is a DELETE that carries a JSON body, addressed by the profile's
				// webId; the reply is only read and logged.
				String url = "https://api.backend.example/api/Entities/Profiles/" + p.webId;
				try {
					JSONObject root = new JSONObject();
					root.put("ApplicationId", 7);
					root.put("key2", "");

					HttpClient client = GBEHelper.getHttpClient(FragmentReviewProfiles.this.getActivity(), 60, 60);
					HttpDeleteWithBody httpDel = new HttpDeleteWithBody(url);
					httpDel.setHeader("content-type", "application/json");
					httpDel.setEntity(new StringEntity(root.toString()));
					HttpResponse httpResponse = client.execute(httpDel);
					Log.d(TAG, "Response Status: "
							+ httpResponse.getStatusLine().getStatusCode());

					InputStream is = httpResponse.getEntity().getContent();

					response = GBEHelper.inputStreamToString(is);
				} catch (Exception ex) {
					Log.e(TAG, "Error:", ex);
				}

				return response;
			}

			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}
		};

		task.execute(p);		
	}
	
	private void saveProfilesToServer(final List<Person> localPeople) {
		if (localPeople == null || localPeople.size() == 0)
			return;
		
		AsyncTask<Integer, Integer, String> task = new AsyncTask<Integer, Integer, String>() {

			@Override
			protected String doInBackground(Integer... params) {
				
				try {
					String url = "https://api.backend.example/api/entity/SaveRow";

					// One background task posts the profiles one by one; the catch for each person
					// means a failed post does not stop the rest.
					for (Person p : localPeople) {
						try {
							JSONObject root = new JSONObject();
							root.put("entityName", "Profiles");
							root.put("ApplicationId", 7);
							root.put("key1", "");
							root.put("key2", "");

							// Values are positional and match the row built in
							// saveProfileToServer; webId 0 asks for a new server row, and the date
							// is sent twice after conversion.
							JSONArray row = new JSONArray();
							row.put(p.webId);
							row.put(0);
							row.put(p.fname);
							row.put("");
							row.put("");
							row.put(PreferenceClass.getUserName(FragmentReviewProfiles.this.getActivity()));
							row.put(0);
							row.put("");
							row.put(convertDate(p.getDate()));
							row.put(convertDate(p.getDate()));
							row.put(p.getProfileTitleName());

							root.put("row", row);

							HttpClient client = GBEHelper.getHttpClient(FragmentReviewProfiles.this.getActivity(), 60, 60);
							HttpPost post = new HttpPost(url);
							post.setHeader("content-type", "application/json");
							post.setEntity(new StringEntity(root.toString()));
							HttpResponse httpResponse = client.execute(post);
							Log.d(TAG, "Response Status: "
									+ httpResponse.getStatusLine().getStatusCode());

							InputStream is = httpResponse.getEntity().getContent();

							String response = GBEHelper.inputStreamToString(is);
							
							JSONObject postResponse = new JSONObject(response);

							// A reply with a result field gives the server id, which is saved so
							// later syncs update that row and do not make a new one.
							if (postResponse.has("result")) {
								int webId = postResponse.getInt("result");
								
								p.webId = webId;
								
								p.save();
							}
							
							// Answers are uploaded after the profile, so they use the webId that
							// was just stored.
							saveResultsToServer(p);

						} catch (Exception ex) {
							Log.e(TAG, "Error:", ex);
						}	
						
					}
				} catch (Exception ex) {
					
				}

				return null;
			}

			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}
		};

		task.execute(0);		
	}
	
	private void saveResultsToServer(final Person p) {
		
		AsyncTask<Person, Integer, String> task = new AsyncTask<Person, Integer, String>() {

			@Override
			protected String doInBackground(Person... params) {
				
				String url = "https://api.backend.example/api/entity/SaveRow";
				
				// The transaction covers only the reading of the answers and ends before the posts,
				// so the database is not held while the network calls run.
				ActiveAndroid.beginTransaction();
				
				Class<QuestionResult> clazz = QuestionResult.class;
				
				QuestionResult qr = AAUtils.getQuestionResult(p.getId());
				ActiveAndroid.setTransactionSuccessful();
				ActiveAndroid.endTransaction();
				
				// Covers question1 to question16. When the person has no result row, qr is null,
				// each field read throws and is logged, and nothing is posted.
				for (int i = 1; i < 17; i++) {
					try {
						Field scoreField = clazz.getField("question" + i + "Score");
						int score = scoreField.getInt(qr);
						
						Field webIdField = clazz.getField("question" + i + "webId");
						int webId = webIdField.getInt(qr);
						
						try {
							JSONObject root = new JSONObject();
							root.put("entityName", "ProfileQuestionResults");
							root.put("ApplicationId", 7);
							root.put("key1", "");
							root.put("key2", "");

							JSONArray row = new JSONArray();
							// The answer's own server id goes first; 0 is sent when it has never
							// been uploaded, and the returned id is saved back into the matching
							// field.
							row.put(webId);
							row.put(p.webId);
							row.put(i);
							// Undoes the +60 added when the answers were downloaded.
							row.put(score - 60);

							root.put("row", row);

							HttpClient client = GBEHelper.getHttpClient(FragmentReviewProfiles.this.getActivity(), 60, 60);
							HttpPost post = new HttpPost(url);
							post.setHeader("content-type", "application/json");
							post.setEntity(new StringEntity(root.toString()));
							HttpResponse httpResponse = client.execute(post);
							Log.d(TAG, "Response Status: "
									+ httpResponse.getStatusLine().getStatusCode());

							InputStream is = httpResponse.getEntity().getContent();

							String response = GBEHelper.inputStreamToString(is);
							
							JSONObject postResponse = new JSONObject(response);

							if (postResponse.has("result")) {
								int resultId = postResponse.getInt("result");
								webIdField.set(qr, resultId);
								qr.save();
								
							}

						} catch (Exception ex) {
							Log.e(TAG, "Error:", ex);
						}	
												
						
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
					} 
				}
								
				return null;
			}

			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
							
				if (result != null) {
					try {
						JSONObject postResponse = new JSONObject(result);
	
						int webId = postResponse.getInt("result");
	
						p.webId = webId;
						
						p.save();
						
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
					}
				}
			}
		};

		task.execute(p);				
	}

	/**
	 * Turns dd-MMM-yyyy into yyyy-MM-dd using month names in the device locale; if parsing fails,
	 * the input is returned unchanged.
	 */
	private String convertDate(String date) {
		SimpleDateFormat sdfIn = new SimpleDateFormat("dd-MMM-yyyy",
				Locale.getDefault());
		SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());

		try {
			Date d = sdfIn.parse(date);
			date = sdfOut.format(d);
		} catch (Exception e) {
		}

		return date;
	}

	private void handleDuplicates(final List<Person> duplicates, final int position) {
		
		// Past the last duplicate, the list is reloaded from the database with the current date
		// sort, so the renamed names show.
		if (duplicates == null || position >= duplicates.size()) {
			int sortType = mSortDateAsc ? 2 : 3;
			
			mSavedProfiles = AAUtils.getSavedProfiles(sortType, PreferenceClass.getUserName(getActivity()));
			
			mAdapter.clear();
	
			for (Person p : mSavedProfiles) {
				mAdapter.add(p);
			}

			mAdapter.notifyDataSetChanged();

		} else {

			final Person p = duplicates.get(position);
			
			// Each rename callback handles the next duplicate, so only one rename dialog is open
			// at a time.
			DialogUtils.showRenameDialog(getActivity(), p, new DialogUtils.OnPersonNameChangedListener() {
				
				@Override
				public void onPersonNameChanged() {
					// Only rows already on the server are re-posted; local-only rows are uploaded
					// by initList later.
					if (p.webId != 0) 
					{
						saveProfileToServer(p);
					}
					
					handleDuplicates(duplicates, position + 1);
		
				}
			});
		}
	}

	private void saveProfileToServer(final Person p) {
		AsyncTask<Person, Integer, String> task = new AsyncTask<Person, Integer, String>() {

			@Override
			protected String doInBackground(Person... params) {
				String response = null;
				String url = "https://api.backend.example/api/entity/SaveRow";

				try {
					JSONObject root = new JSONObject();
					root.put("entityName", "Profiles");
					root.put("ApplicationId", 7);
					root.put("key1", "");
					root.put("key2", "");

					JSONArray row = new JSONArray();
					// Same positional row as in saveProfilesToServer, sent with the person's
					// current webId so the server updates that row.
					row.put(p.webId);
					row.put(0);
					row.put(p.fname);
					row.put("");
					row.put("");
					row.put(PreferenceClass.getUserName(FragmentReviewProfiles.this.getActivity()));
					row.put(0);
					row.put("");
					row.put(convertDate(p.getDate()));
					row.put(convertDate(p.getDate()));
					row.put(p.getProfileTitleName());

					root.put("row", row);

					HttpClient client = GBEHelper.getHttpClient(FragmentReviewProfiles.this.getActivity(), 60, 60);
					HttpPost post = new HttpPost(url);
					post.setHeader("content-type", "application/json");
					post.setEntity(new StringEntity(root.toString()));
					HttpResponse httpResponse = client.execute(post);
					Log.d(TAG, "Response Status: "
							+ httpResponse.getStatusLine().getStatusCode());

					InputStream is = httpResponse.getEntity().getContent();

					response = GBEHelper.inputStreamToString(is);
				} catch (Exception ex) {
					Log.e(TAG, "Error:", ex);
				}

				return response;
			}

			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				if (result != null) {
					try {
						JSONObject postResponse = new JSONObject(result);

						// A reply without a result field throws here; the error is logged and the
						// stored webId stays as it was.
						int webId = postResponse.getInt("result");

						p.webId = webId;
						
						p.save();
						
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
					}
				}
			}
		};

		task.execute(p);		
	}	
	
}
