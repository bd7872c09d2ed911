/*
 * Lists the signed-in user's saved profiles from the local ActiveAndroid store and keeps them in
 * step with a remote backend. onCreate fills the list through initList, which also uploads new or
 * changed profiles, then lookupProfiles downloads the user's server profiles. Inside one
 * transaction, lookupProfiles replaces synced local copies and starts one lookupQuestionResults
 * per profile. resultRemaining counts those downloads; a tap made meanwhile is held in
 * selectedProfilePos and opened when the count reaches zero. Name clashes found during download
 * are renamed one at a time by handleDuplicates, and swipe-deleted rows are removed locally and on
 * the server.
 */
package uk.co.weldevan.momenta.tablet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

public class ActivityTabSavedProfiles extends ActivityTabBase {
	
	private static final String TAG = ActivityTabSavedProfiles.class.getSimpleName();
	
	private ListView mListView;
	private SavedProfilesAdapter mAdapter;
	
	private ProgressDialog progress;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	
	/**
	 * Counts question-result downloads still outstanding; raised as each download starts, and
	 * decremented once per download whether or not it succeeded.
	 */
	private AtomicInteger resultRemaining;
	
	/**
	 * Kept so that onPause, onResume and viewProfile can close a pending delete confirmation.
	 */
	private AlertDialog mDeleteDialog = null;
	
	/**
	 * Rows from the last local reload, which also seed the merged list in lookupProfiles.
	 */
	private List<Person> mSavedProfiles;
	private List<Question> mQuestions;
	
	/**
	 * Sort codes sent to AAUtils.getSavedProfiles: ascending name gives 0, descending gives 1,
	 * date with mSortDateAsc true gives 2, and false gives 3.
	 */
	private boolean mSortAlphaAsc = true;
	private boolean mSortDateAsc = false;
	/**
	 * -1 means no tap is waiting for question results to finish downloading.
	 */
	private int selectedProfilePos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.d(TAG, "onCreate()");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_saved_profiles);
		
		// init list
		mListView = (ListView) findViewById(android.R.id.list);
		
		View createProfileButton = findViewById(R.id.activity_tab_saved_profiles_create_button);
		View tutorialButton = findViewById(R.id.activity_tab_saved_profiles_tutorial_button);
		View sortAlphaButton = findViewById(R.id.activity_tab_saved_profiles_sort_alpha);
		View sortDateButton = findViewById(R.id.activity_tab_saved_profiles_sort_date);
		
		createProfileButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityTabSavedProfiles.this, ActivityTabCreateProfileStart.class));
			}
		});
		tutorialButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityTabSavedProfiles.this, ActivityTabTutorial.class));
			}
		});
		sortAlphaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag flips before the code is chosen, so the first press (flag starts true)
				// asks for code 1.
				mSortAlphaAsc = !mSortAlphaAsc;
				initList(!mSortAlphaAsc ? 1 : 0);				
			}
		});
		sortDateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSortDateAsc = !mSortDateAsc;
				initList(mSortDateAsc ? 2 : 3);				
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> lv, final View v, final int position, final long id) {
				
				// while question results are still downloading, remember the choice and wait
				if (resultRemaining != null && resultRemaining.get() > 0 && progress != null) {
					
					selectedProfilePos = position;
					if (!progress.isShowing())
						progress.show();
				}
				else
					viewProfile(position);
			}
		});

		// mSortDateAsc starts false, so the first load uses code 3.
		initList(mSortDateAsc ? 2 : 3);
		
		// Must be loaded before any lookupQuestionResults callback runs, because each callback
		// indexes this list to fill attributes.
		mQuestions = new Select().from(Question.class).execute();
		
		lookupProfiles();
	}

	@Override public void onPause() {
		super.onPause();
		
		if (mDeleteDialog != null)
			mDeleteDialog.dismiss();
		
	}
	
	@Override
	public void onResume() {
		
		Log.d(TAG, "onResume()");
		
		super.onResume();
		
		if (mDeleteDialog != null)
			mDeleteDialog.dismiss();
	}
	
	/**
	 * Replaces the adapter and swipe listener on every call and starts an upload, so each sort
	 * press also re-sends unsynced profiles.
	 */
	private void initList(int sortMethod) {
		
		mSavedProfiles = AAUtils.getSavedProfiles(sortMethod, PreferenceClass.getUserName(this));
		mAdapter = new SavedProfilesAdapter(this, mSavedProfiles);
		
		mListView.setAdapter(mAdapter);
		
		if(mSavedProfiles != null && mSavedProfiles.size() > 0) {
			AppMsgHelper.showHint(this, R.string.hint_delete_profile);
		}
		
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(mListView, new SwipeDismissListViewTouchListener.OnDismissCallback() {
			public void onDismiss(ListView listView, final int[] reverseSortedPositions) {
				showDeleteDialog(reverseSortedPositions);
			}
		});
		mListView.setOnTouchListener(touchListener);
		mListView.setOnScrollListener(touchListener.makeScrollListener());
		
		List<Person> toUpload = new ArrayList<Person>();
		
		for(Person p : mSavedProfiles) {
			
			// A profile is uploaded when it has a user name and either has never been stored
			// remotely (webId 0) or was changed locally (dirty); one without a user name is never
			// sent.
			if (!TextUtils.isEmpty(p.username) && (p.webId == 0 || p.dirty))
				toUpload.add(p);
		}
		
		saveProfilesToServer(toUpload);
	}
	
	/**
	 * Positions arrive highest first, so removing one row does not shift rows still to be removed:
	 * for [5, 2], row 5 goes before row 2.
	 */
	private void showDeleteDialog(final int[] reverseSortedPositions) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_delete_saved_profile_title);
		builder.setMessage(R.string.dialog_delete_saved_profile_message);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				for (int position : reverseSortedPositions) { 
				
					// The item is read before remove, because removing it first would make the
					// same position refer to the next row.
					deleteSavedProfileFromDB(mAdapter.getItem(position));
				
					mAdapter.remove(mAdapter.getItem(position));
				}
				mAdapter.notifyDataSetChanged();				
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Refreshing redraws the rows the swipe hid, which puts them back on screen.
				mAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		mDeleteDialog = builder.create();
		// Showing a dialog on an activity that is closing would fail, so it is skipped then.
		if (!isFinishing())
			mDeleteDialog.show();		
	}
	
	/**
	 * The profile's QuestionResult is deleted before the profile it points to. Only profiles with
	 * a webId exist remotely, so only those are sent a server delete. Errors are logged and
	 * swallowed, so the caller's loop still removes the row from the adapter.
	 */
	private void deleteSavedProfileFromDB(Person person) {
		try {
			QuestionResult result = AAUtils.getQuestionResult(person.getId());
			if (result != null)
				result.delete();
			person.delete();
			
			if (person.webId != 0)
				deleteProfileFromServer(person);
			
		} catch (Exception e) {
			Log.e(TAG, "Error:", e);
		}
	}
	
	private void lookupProfiles() {
				
		// The dialog is built here but not shown; the item click handler shows it only when a tap
		// must wait for downloads.
		progress = new ProgressDialog(this);
		progress.setTitle(R.string.dialog_downloading_content_title);
		progress.setMessage(getString(R.string.dialog_downloading_content_message));
		
		final String username = PreferenceClass.getUserName(this);
        AsyncTask<Integer, Integer, String> task = new AsyncTask<Integer, Integer, String>() {

			@Override
			protected String doInBackground(Integer... integers) {
				String url = "https://backend.example/api/entity/GetByQuery";
				
				// Returns the user's Profiles rows as a JSON array string; a null reply skips the
				// whole merge.
				return GBEHelper.getInstance().getByQuerySynchronous(url, "Profiles", "user_name", username);
			}

			@Override
			protected void onPostExecute(String result) {
				
				super.onPostExecute(result);
				
				if (result != null) {
					
					try {
						
						ActiveAndroid.beginTransaction();
						
						// Every synced, unchanged local profile is dropped together with its
						// results, because the reply recreates it. Unsynced or dirty rows survive
						// and are matched again by webId below.
						List<Person> toDelete = new Select().from(Person.class).where("webId != 0 and dirty != 1").execute();
						List<Person> profiles = new ArrayList<Person>(mSavedProfiles);
						for (Person person : toDelete) {
							
							QuestionResult qResult = AAUtils.getQuestionResult(person.getId());
							if (qResult != null)
								qResult.delete();
							
							profiles.remove(person);
							person.delete();
						}
						
						List<Person> duplicates = new ArrayList<Person>();
						
							JSONArray array = new JSONArray(result);
							
							// Raised per lookupQuestionResults call; the callbacks run on this thread
							// after this method, so a reply that fails part way counts only the
							// lookups started, and an empty reply leaves it at 0.
							resultRemaining = new AtomicInteger(0);
							
							for (int i=0; i<array.length(); i++) {
								
								JSONObject item = array.getJSONObject(i);
								int webId = item.getInt("Id");
								String name = item.getString("first_name");
								
								// p reuses a local row that has this webId, such as a surviving
								// dirty one. existing is a different profile with the same first
								// name, which is later offered for renaming.
								Person p = new Select().from(Person.class).where("webId = ?",  webId).executeSingle();
								Person existing = new Select().from(Person.class).where("FirstName = ? and webId != ?",  name, webId).executeSingle();
								
								if (p == null)
									p = new Person();
								
								p.setFname(name);
								p.profileTitleName = item.getString("results_title");
								
								// The result profile is copied only when a Character row has a
								// matching title; otherwise discResult keeps its earlier value.
								uk.co.weldevan.momenta.model.Character c = new Select().from(uk.co.weldevan.momenta.model.Character.class).where("ProfileTitle = ?", p.profileTitleName).executeSingle();
								if (c != null)
									p.discResult = c.getProfile();
								
								p.date = Utils.convertWebDate(item.getString("added_date"));
								p.webId = webId;
								p.username = item.getString("user_name");
								p.save();
								
								if (!profiles.contains(p))
									profiles.add(p);
								else {
									// Removing and re-adding keeps one entry per profile; the
									// position does not matter because the list is sorted
									// afterwards.
									profiles.remove(p);
									profiles.add(p);
								}
								
								if (existing != null)
									duplicates.add(existing);
								
								// The count rises before the download starts, so a fast callback
								// cannot take it to zero while later profiles are still being
								// added.
								resultRemaining.incrementAndGet();
								lookupQuestionResults(p, p.webId);
							}
							
						// Committing here keeps the deletions and saves; the JSON error path ends
						// the transaction without this call, rolling them back.
						ActiveAndroid.setTransactionSuccessful();
						ActiveAndroid.endTransaction();
							
						// The merged list is always ordered by date, whatever the name-sort button
						// last chose.
						if (mSortDateAsc)
							Collections.sort(profiles, Person.sortByDateAsc());
						else
							Collections.sort(profiles, Person.sortByDateDsc());
						
						mAdapter.clear();
						for (Person p : profiles)
							mAdapter.add(p);
						
						mAdapter.notifyDataSetChanged();
						
						// Renaming starts at index 0 and moves forward one confirmed rename at a
						// time.
						if (duplicates.size() > 0)
							handleDuplicates(duplicates, 0);
						
					} catch (JSONException e) {
						ActiveAndroid.endTransaction();
						Log.e(TAG, e.getMessage(), e);
					}
					
				}
			}
		};
		
		task.execute(0);
	}
	
    /**
     * Downloads the answer rows for one server profile and writes them into that profile's single
     * QuestionResult, creating it when none exists. Each call must be matched by one increment of
     * resultRemaining before it starts.
     */
    private void lookupQuestionResults(final Person p, final int webId) {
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
						if (qr == null) {
							qr = new QuestionResult();
							qr.person = p;
						}
						
						JSONArray array = new JSONArray(result);
						
						// fill the per-question fields of the result by name
						for (int i=0; i<array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							
							int resultWebId = item.getInt("Id");
							int questionId = item.getInt("QuestionId");
							int score = item.getInt("ResultValue");
							
							// Fields are found by name. For example, QuestionId 3 with ResultValue
							// 5 sets question3Score to 65, question3Attribute from mQuestions
							// index 4, and question3webId to the row Id. A missing field throws
							// before save, so nothing from that reply is stored.
							Field scoreField = qrClass.getField("question" + questionId + "Score");
							scoreField.set(qr, 60 + score);
							
							Field attributeField = qrClass.getField("question" + questionId + "Attribute");
							attributeField.set(qr, mQuestions.get((questionId-1)*2).getAttribute());
							
							Field webIdField = qrClass.getField("question" + questionId + "webId");
							webIdField.set(qr, resultWebId);
						}
						
						qr.save();
						
						
			            mAdapter.notifyDataSetChanged();
						
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}
					
				}
				
	            // The count drops even when the reply was null or failed, so one bad download does
	            // not keep the dialog up for ever. At zero, any tap held meanwhile is opened.
	            int remaining = resultRemaining.decrementAndGet();
	            
	            if (remaining == 0 && progress != null) {
	            	
	            	progress.dismiss();
	            	
	            	if (selectedProfilePos > -1)
	            		viewProfile(selectedProfilePos);
	            }
			}
		};
		
		task.execute(0);		
    }
    
    /**
     * Sends an HTTP DELETE with a JSON body; the reply is only logged and read, not acted on. A
     * null profile or webId 0 returns at once.
     */
    private void deleteProfileFromServer(final Person p) {
		
		if (p == null || p.webId == 0)
			return;
		
		AsyncTask<Person, Integer, String> task = new AsyncTask<Person, Integer, String>() {
			
			@Override
			protected String doInBackground(Person... persons) {
				
				String responseBody = null;
				String url = "https://backend.example/api/Entities/Profiles/" + p.webId;
				
				try {

					JSONObject postData = new JSONObject();

					postData.put("ApplicationId", 7);
					postData.put("key2", "");
					
					HttpClient client = GBEHelper.getHttpClient(ActivityTabSavedProfiles.this, 60, 60);
					
					HttpDeleteWithBody delete = new HttpDeleteWithBody(url);
					delete.setHeader("content-type", "application/json");

					delete.setEntity(new StringEntity(postData.toString()));
					HttpResponse response = client.execute(delete);
					Log.d(TAG, "Response Status: " + response.getStatusLine().getStatusCode());
					InputStream is = response.getEntity().getContent();
					responseBody = GBEHelper.inputStreamToString(is);
					
				} catch (Exception e) {
					Log.e(TAG, "Error:", e);
				}

				return responseBody;
			}

			@Override
			protected void onPostExecute(String result) {

				super.onPostExecute(result);
			}
		};

		task.execute(p);
    }
    
    /**
     * Posts each profile in turn on one background thread as a positional row: webId first, first
     * name third, user name sixth, the converted date twice, and title last. A reply with a result
     * key gives the server id, which is stored as webId and saved. A failure for one profile is
     * logged and the loop goes on.
     */
    private void saveProfilesToServer(final List<Person> localPeople) {
		
		AsyncTask<Integer, Integer, String> task = new AsyncTask<Integer, Integer, String>() {
			
			@Override
			protected String doInBackground(Integer... params) {
				
				String url = "https://backend.example/api/entity/SaveRow";
				
				for(Person p : localPeople) {
					
					try {
	
						JSONObject postData = new JSONObject();
	
						postData.put("entityName", "Profiles");
						postData.put("ApplicationId", 7);
						postData.put("key1", "");
						postData.put("key2", "");
	
						JSONArray row = new JSONArray();
						
						row.put(p.webId);
						row.put(0);
						row.put(p.fname);
						row.put(""); 
						row.put("");
						row.put(PreferenceClass.getUserName(ActivityTabSavedProfiles.this)); 
						row.put(0);
						row.put("");
						row.put(convertDate(p.getDate()));
						row.put(convertDate(p.getDate()));
						row.put(p.getProfileTitleName());
						
						postData.put("row", row);
	
						HttpClient client = GBEHelper.getHttpClient(ActivityTabSavedProfiles.this, 60, 60);
						
						HttpPost post = new HttpPost(url);
						post.setHeader("content-type", "application/json");
	
						post.setEntity(new StringEntity(postData.toString()));
						HttpResponse response = client.execute(post);
						Log.d(TAG, "Response Status: " + response.getStatusLine().getStatusCode());
						InputStream is = response.getEntity().getContent();
						String responseBody = GBEHelper.inputStreamToString(is);
						
						JSONObject json = new JSONObject(responseBody);
						
						if (json.has("result")) {
							int webId = json.getInt("result");
							p.webId = webId;
							p.save();
						}
						
					} catch (Exception e) {
						Log.e(TAG, "Error:", e);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {

				super.onPostExecute(result);
			}
		};

		task.execute(0);
    	
    }
    
    /**
     * Turns a day-month-name-year date into year-month-day: "12-Mar-2014" becomes "2014-03-12"
     * when the default locale uses English month names. Input that cannot be parsed, including
     * null, is returned unchanged.
     */
    private String convertDate(String date) {
    	
    	SimpleDateFormat parser = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    	
    	try {
    		
    		Date d = parser.parse(date);
    		date = formatter.format(d);
    	}
    	catch(Exception e) {}
    	
    	return date;
    }
    
    /**
     * Walks the duplicates recursively: the next rename dialog opens only from the previous
     * dialog's listener. Once the position passes the end, or the list is null, the list is
     * reloaded from the store sorted by date, so renamed names appear.
     */
    private void handleDuplicates(final List<Person> duplicates, final int position) {
    	
    	if (duplicates == null || position >= duplicates.size()) {
    		
    		int sortMethod;
    		if (mSortDateAsc)
    			sortMethod = 2;
    		else
    			sortMethod = 3;
    		
    		mSavedProfiles = AAUtils.getSavedProfiles(sortMethod, PreferenceClass.getUserName(this));
    		mAdapter.clear();
    		for(Person p : mSavedProfiles)
    			mAdapter.add(p);

            mAdapter.notifyDataSetChanged();
    	}
    	else {
    	
    		final Person p = duplicates.get(position);
    		
    		DialogUtils.showRenameDialog(this, p, new DialogUtils.OnPersonNameChangedListener() {
			
			@Override
			public void onPersonNameChanged() {
				
				// Only profiles already on the server are re-posted; local-only ones are sent by
				// the next initList upload.
				if (p.webId != 0)
					saveProfileToServer(p);
				
				handleDuplicates(duplicates, position+1);
			}
		});
    	}
    }
    
    /**
     * Posts one profile row in the same layout as saveProfilesToServer. The returned id is applied
     * on the UI thread; a reply without a result key throws and is logged.
     */
    private void saveProfileToServer(final Person p) {
		
		AsyncTask<Person, Integer, String> task = new AsyncTask<Person, Integer, String>() {
			
			@Override
			protected String doInBackground(Person... persons) {
				
				String responseBody = null;
				String url = "https://backend.example/api/entity/SaveRow";
				
				try {

					JSONObject postData = new JSONObject();

					postData.put("entityName", "Profiles");
					postData.put("ApplicationId", 7);
					postData.put("key1", "");
					postData.put("key2", "");

					JSONArray row = new JSONArray();
					
					row.put(p.webId);
					row.put(0);
					row.put(p.fname);
					row.put(""); 
					row.put("");
					row.put(PreferenceClass.getUserName(ActivityTabSavedProfiles.this)); 
					row.put(0);
					row.put("");
					row.put(convertDate(p.getDate()));
					row.put(convertDate(p.getDate()));
					row.put(p.getProfileTitleName());
					
					postData.put("row", row);

					HttpClient client = GBEHelper.getHttpClient(ActivityTabSavedProfiles.this, 60, 60);
					
					HttpPost post = new HttpPost(url);
					post.setHeader("content-type", "application/json");

					post.setEntity(new StringEntity(postData.toString()));
					HttpResponse response = client.execute(post);
					Log.d(TAG, "Response Status: " + response.getStatusLine().getStatusCode());
					InputStream is = response.getEntity().getContent();
					responseBody = GBEHelper.inputStreamToString(is);
					
				} catch (Exception e) {
					Log.e(TAG, "Error:", e);
				}

				return responseBody;
			}

			@Override
			protected void onPostExecute(String result) {

				super.onPostExecute(result);
				
				if (result != null) {
					try {
						
						JSONObject json = new JSONObject(result);
						int webId = json.getInt("result");
						p.webId = webId;
						p.save();
					}
					catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}
			}
		};

		task.execute(p);
    	
    }
    
    
    /**
     * Profiles that already have a result open the result screen in review mode; others go back to
     * profile creation. Both screens receive the local database id, not the webId.
     */
    private void viewProfile(final int position) {
		
		Person person = mAdapter.getItem(position);
		if (person.isProfiled()) 
		{
			Intent intent = new Intent(this, ActivityTabProfileCreated.class);
			intent.putExtra("personId", person.getId());
			intent.putExtra("personName", person.getFname());
			intent.putExtra("review", true);
			intent.putExtra("update", false);
			startActivity(intent);
		}
		else 
		{
			Intent intent = new Intent(this, ActivityTabProfileCreation.class);
			intent.putExtra("personId", person.getId());
			startActivity(intent);
		}
		
		if (mDeleteDialog != null)
			mDeleteDialog.dismiss();		
	}
	
}
