/*
 * Defines the saved-profiles tests once for both flows. A subclass supplies the screen to open,
 * its two sort buttons and the two activities a tapped row may start. Each test seeds local Person
 * rows and server rows through saveRow, opens the screen, and waits for its background work with
 * drain. It then checks the list rows, the local ActiveAndroid tables and the server's profiles.
 * drain and hold rely on AsyncTask running queued tasks one at a time, so a task queued last
 * finishes after, or holds back, those queued before it.
 */
package uk.co.weldevan.momenta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.model.Character;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.QuestionResult;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.utils.ContentUtils;
import uk.co.weldevan.oakleycommon.utils.HttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The saved-profiles list and its sync with the stand-in, run on each flow by a subclass: the tablet
 * (ActivityTabSavedProfiles) and the phone (ActivityReviewProfiles with FragmentReviewProfiles).
 */
public abstract class SavedProfilesCases {

	/** Starts the flow's saved-profiles screen. */
	abstract Activity open();

	/** The sort-by-name and sort-by-date buttons. */
	abstract int[] sortButtons();

	/** Where a profile with a result opens, and where one without does. */
	abstract Class<?>[] targets();

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh backend, signs in, loads the question tables and waits for the
		// tasks that loading queues.
		TestSupport.startBackend();
		TestSupport.signIn(app());
		ContentUtils.populateQuestionsOrphansDatabase(app());
		drain();
	}

	@After
	public void tearDown() throws Exception {
		// Stopping the backend after each test keeps server rows from one test out of the next.
		TestSupport.stopBackend();
	}

	// Helpers shared with the other test classes.

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Waits until every AsyncTask queued so far has run and delivered its result. */
	static void drain() throws Exception {
		// A one-element array lets the anonymous task set a flag that the lambda below can read,
		// since both may only capture effectively final variables.
		boolean[] done = {false};
		// Tasks run one at a time, so this empty task's onPostExecute, which runs on the main
		// thread, comes only after every earlier task has finished and delivered. Tasks queued
		// while it waits are not covered.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		TestSupport.await(() -> done[0]);
	}

	/** Holds back the AsyncTasks queued after now until the latch is counted down. */
	static CountDownLatch hold() {
		// The blocking task occupies the one-at-a-time queue, so every task queued after it waits
		// until countDown. A caller that never counts down leaves those tasks unrun.
		CountDownLatch gate = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				try {
					gate.await();
				} catch (InterruptedException e) {
					// An interrupt fails the background task instead of letting it release the
					// queue early.
					throw new RuntimeException(e);
				}
				return null;
			}
		}.execute();
		return gate;
	}

	static Person person(String name, String user, String date, int webId, boolean dirty) {
		Person p = new Person();
		p.fname = name;
		p.username = user;
		p.date = date;
		p.webId = webId;
		p.dirty = dirty;
		// Saved at once. In these tests, webId 0 marks a profile not yet on the server and a
		// non-zero webId the server row it matches; a null user gives a row the list labels
		// Legacy.
		p.save();
		return p;
	}

	/** Stores the person's answers: scores of questions 1, 2, ... in order, with their attributes. */
	static QuestionResult answers(Person p, int... scores) throws Exception {
		String[] attributes = {"Dominance", "Influence", "Steadiness", "Conscientiousness"};
		QuestionResult qr = new QuestionResult();
		qr.person = p;
		for (int i = 0; i < scores.length; i++) {
			// Field names are built for reflection, so question i + 1 gets scores[i] and attribute
			// attributes[i % 4]; the sixth score, for instance, goes to question6Score with
			// Influence. The fields must be public, and a name the class lacks throws.
			QuestionResult.class.getField("question" + (i + 1) + "Score").setInt(qr, scores[i]);
			QuestionResult.class.getField("question" + (i + 1) + "Attribute").set(qr, attributes[i % 4]);
		}
		qr.save();
		return qr;
	}

	static Character pioneer() {
		Character c = new Character();
		c.setProfile("SIC-D");
		c.setProfile_title("The Pioneer");
		c.setCharacterAssetImageFileName("char_pioneer.png");
		c.setCharacterAssetVideoFileName("char_pioneer.mp4");
		c.save();
		return c;
	}

	static int saveRow(String entity, Object... row) throws Exception {
		HttpPost post = new HttpPost("https://backend.example/api/entity/SaveRow");
		// The row is a positional JSON array; the reply's result value is returned, and
		// serverProfile uses it as the new row's id.
		post.setEntity(new StringEntity(new JSONObject().put("entityName", entity)
				.put("row", new JSONArray(Arrays.asList(row))).toString()));
		return new JSONObject(HttpUtils.inputStreamToString(HttpUtils.getHttpClient(app()).execute(post)
				.getEntity().getContent())).getInt("result");
	}

	/** A profile of the user on the stand-in, made 5 March 2014, with answers (question, value) pairs. */
	static int serverProfile(String name, String title, int... answers) throws Exception {
		// The profile row puts this user in the owner column and the title last. Answers must come
		// in (question, value) pairs, each stored as a row linked by the returned id; an odd count
		// would read past the array.
		int id = saveRow("Profiles", 0, 0, name, "", "", TestSupport.USER, 0, "", "2014-03-05", "2014-03-05", title);
		for (int i = 0; i < answers.length; i += 2) {
			saveRow("ProfileQuestionResults", 0, id, answers[i], answers[i + 1]);
		}
		return id;
	}

	/** The user's profiles on the stand-in, as "Id:first_name". */
	static List<String> serverProfiles() throws Exception {
		// A synchronous query by user name, so the tests can compare the server's state directly.
		JSONArray rows = new JSONArray(GBEHelper.getInstance().getByQuerySynchronous(
				"https://backend.example/api/entity/GetByQuery", "Profiles", "user_name", TestSupport.USER));
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) {
			out.add(rows.getJSONObject(i).getInt("Id") + ":" + rows.getJSONObject(i).getString("first_name"));
		}
		return out;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	static View row(ListView list, int position) {
		// Rows are built straight from the adapter rather than taken from the ListView's children,
		// so rows that are off screen count too.
		return list.getAdapter().getView(position, null, list);
	}

	/** The names the rows show, top to bottom. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(R.id.row_saved_profile_person_name)).getText().toString());
		}
		return names;
	}

	static void tap(ListView list, String name) {
		// The name must be listed; otherwise indexOf gives -1 and no row can be built.
		int position = names(list).indexOf(name);
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/** Drags the named row sideways across most of the list, as a finger would. */
	static void swipe(ListView list, String name) throws Exception {
		// Waits until layout has made a child for every row, because children are indexed by
		// position minus the first visible position.
		TestSupport.await(() -> list.getChildCount() == list.getAdapter().getCount());
		View row = list.getChildAt(names(list).indexOf(name) - list.getFirstVisiblePosition());
		// The gesture stays at the row's vertical middle and goes from x = 10 to half the width
		// and then to 90% of the width, 100 ms apart.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, list.getWidth() * 0.9f, y, 0));
	}

	/** Presses a button of the latest alert dialog and lets its handler run. */
	static void press(int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestSupport.await(() -> true);
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listShowsTheUsersAndSharedProfilesSortedByTheButtons() throws Exception {
		// The row owned by another user must be left out. Rows with no user or this user are
		// listed, newest date first by default.
		person("Al", null, "05-Jan-2014", 0, false);
		person("Bea", null, "05-Jan-2013", 0, false);
		person("Cy", null, "05-Jan-2015", 0, false);
		person("Dee", "other@example.com", "05-Jan-2016", 0, false);
		person("Eve", TestSupport.USER, "05-Jan-2012", 0, false);
		Activity activity = open();
		drain();
		ListView list = list(activity);
		assertEquals(Arrays.asList("Cy", "Al", "Bea", "Eve"), names(list));
		assertEquals("Cy\n05-Jan-2015\nThe Not Profiled\nLegacy\n", TestSupport.visibleText(row(list, 0)));

		View byName = activity.findViewById(sortButtons()[0]);
		View byDate = activity.findViewById(sortButtons()[1]);
		// Each button toggles its order: the first name press sorts descending and the second
		// ascending, while the first date press puts the oldest first and the second the newest.
		byName.performClick();
		assertEquals(Arrays.asList("Eve", "Cy", "Bea", "Al"), names(list(activity)));
		byName.performClick();
		assertEquals(Arrays.asList("Al", "Bea", "Cy", "Eve"), names(list(activity)));
		byDate.performClick();
		assertEquals(Arrays.asList("Eve", "Bea", "Al", "Cy"), names(list(activity)));
		byDate.performClick();
		assertEquals(Arrays.asList("Cy", "Al", "Bea", "Eve"), names(list(activity)));
	}

	@Test
	public void openingTheListBringsDownTheServersProfilesWithTheirAnswersInPlaceOfStaleCopies() throws Exception {
		pioneer();
		// The server profile carries answers for questions 1 and 16, and the stale local copy
		// shares its webId and has an answer row of its own.
		int sam = serverProfile("Sam", "The Pioneer", 1, 30, 16, -45);
		Person stale = person("Sam old", TestSupport.USER, "01-Jan-2010", sam, false);
		QuestionResult staleAnswers = answers(stale, 70);
		Activity activity = open();
		drain();
		// A second drain covers tasks queued while the first was waiting, which the first does not
		// wait for.
		drain();

		assertEquals(Arrays.asList("Sam"), names(list(activity)));
		// The stale copy and its answers are deleted and replaced. The server's value 30 for
		// question 1 arrives as 90 with Dominance, and -45 for question 16 as 15 with
		// Conscientiousness; the result code SIC-D takes its title from pioneer().
		assertNull(AAUtils.getPerson(stale.getId()));
		assertNull(new Select().from(QuestionResult.class).where("Id = ?", staleAnswers.getId()).executeSingle());
		Person p = new Select().from(Person.class).where("webId = ?", sam).executeSingle();
		assertEquals("05-Mar-2014", p.date);
		assertEquals("SIC-D", p.discResult);
		QuestionResult qr = AAUtils.getQuestionResult(p.getId());
		assertEquals(90, qr.question1Score);
		assertEquals("Dominance", qr.question1Attribute);
		assertEquals(15, qr.question16Score);
		assertEquals("Conscientiousness", qr.question16Attribute);
		assertEquals("Sam\n05-Mar-2014\nThe Pioneer\n", TestSupport.visibleText(row(list(activity), 0)));
	}

	@Test
	public void dirtyAndNeverUploadedProfilesAreSavedToTheServerAndKept() throws Exception {
		int stale = serverProfile("Stale", "");
		Person dirty = person("Dirty", TestSupport.USER, "05-Mar-2014", stale, true);
		person("New", TestSupport.USER, "05-Mar-2014", 0, false);
		person("Legacy", null, "05-Mar-2014", 0, false);
		Activity activity = open();
		drain();
		drain();

		// The dirty profile overwrites the server row it matches, and the profile with webId 0 is
		// uploaded as the next id and gets that id locally. The null-user profile is not uploaded,
		// and the dirty flag stays set locally.
		assertEquals(Arrays.asList(stale + ":Dirty", (stale + 1) + ":New"), serverProfiles());
		Person kept = AAUtils.getPerson(dirty.getId());
		assertEquals("Dirty", kept.fname);
		assertTrue(kept.dirty);
		assertEquals(stale + 1, AAUtils.getPersonByName("New").webId);
		assertEquals(3, names(list(activity)).size());
	}

	@Test
	public void aReplyThatFailsPartWayKeepsTheListAndLetsATapOpenItsProfile() throws Exception {
		serverProfile("Sam", "");
		// A profile row with only some of its columns, which the download cannot fully read.
		saveRow("Profiles", 0, 0, "Odd", "", "", TestSupport.USER);
		Person old = person("Old", TestSupport.USER, "05-Mar-2014", 99, false);
		Activity activity = open();
		drain();
		drain();
		ListView list = list(activity);
		// Only the local profile is listed after the failed reply, and tapping it still opens it.
		assertEquals(Arrays.asList("Old"), names(list));
		tap(list, "Old");
		assertEquals(old.getId().longValue(), nextStarted(activity).getLongExtra("personId", -1));
	}

	@Test
	public void aFailedDownloadLeavesTheLocalProfilesAlone() throws Exception {
		Person synced = person("Synced", TestSupport.USER, "05-Mar-2014", 5, false);
		answers(synced, 70);
		// GBEHelper is re-initialised with other arguments before the screen opens; afterwards the
		// local person and its answers must be unchanged.
		GBEHelper.init(app(), "7", "expired");
		open();
		drain();

		assertEquals("Synced", AAUtils.getPerson(synced.getId()).fname);
		assertEquals(70, AAUtils.getQuestionResult(synced.getId()).question1Score);
	}

	@Test
	public void namesClashingWithServerProfilesAreRenamedInTurnAndSavedAgain() throws Exception {
		int server = serverProfile("Sam", "");
		Person local = person("Sam", TestSupport.USER, "05-Mar-2014", server + 1, true);
		Activity activity = open();
		drain();

		// The local profile clashes with the server's by name, so two rename dialogs follow, each
		// pre-filled with the clashing name. The first renames the local profile and the second
		// the downloaded one, and both are saved back to the server under their own ids.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		EditText box = (EditText) first.findViewById(R.id.dialog_change_name_box);
		assertEquals("Sam", box.getText().toString());
		box.setText("Sam A");
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotEquals(first, second);
		box = (EditText) second.findViewById(R.id.dialog_change_name_box);
		assertEquals("Sam", box.getText().toString());
		box.setText("Sam B");
		second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals("Sam A", AAUtils.getPerson(local.getId()).fname);
		assertEquals(Arrays.asList("Sam A", "Sam B"), names(list(activity)));
		TestSupport.await(() -> serverProfiles().equals(Arrays.asList(server + ":Sam B", (server + 1) + ":Sam A")));
	}

	@Test
	public void aProfileOpensItsResultOrTheQuestionnaireAndATapDuringDownloadWaitsForTheAnswers() throws Exception {
		pioneer();
		serverProfile("Sam", "The Pioneer", 1, 30);
		Person lee = person("Lee", null, "05-Mar-2014", 0, false);
		// The first hold keeps the screen's opening tasks waiting. The second is queued after
		// them, so once the first is released the list loads while whatever is queued next stays
		// blocked.
		CountDownLatch first = hold();
		Activity activity = open();
		CountDownLatch gate = hold();
		first.countDown();
		ListView list = list(activity);
		TestSupport.await(() -> names(list).contains("Sam"));
		Person sam = AAUtils.getPersonByName("Sam");
		// The tap comes while the answers are held back: a progress dialog shows and nothing
		// starts. The finally block releases the gate even if an assertion fails, so no task stays
		// blocked.
		try {
			tap(list, "Sam");
			TestSupport.await(() -> true);
			assertNull(shadowOf(activity).peekNextStartedActivity());
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		} finally {
			gate.countDown();
		}
		TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = nextStarted(activity);
		assertEquals(targets()[0].getName(), intent.getComponent().getClassName());
		assertEquals(sam.getId().longValue(), intent.getLongExtra("personId", -1));
		// A profile with a result opens the first target in review mode once its downloaded
		// answers are stored, and the progress dialog is closed.
		assertTrue(intent.getBooleanExtra("review", false));
		assertEquals(90, AAUtils.getQuestionResult(sam.getId()).question1Score);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A profile without answers opens the second target.
		tap(list, "Lee");
		intent = nextStarted(activity);
		assertEquals(targets()[1].getName(), intent.getComponent().getClassName());
		assertEquals(lee.getId().longValue(), intent.getLongExtra("personId", -1));
	}

	@Test
	public void aSwipedProfileIsDeletedHereAndOnTheServerOnlyWhenConfirmed() throws Exception {
		serverProfile("Sam", "", 1, 30);
		person("Lee", null, "05-Mar-2013", 0, false);
		Activity activity = open();
		drain();
		drain();
		ListView list = list(activity);
		Person p = AAUtils.getPersonByName("Sam");
		assertNotNull(AAUtils.getQuestionResult(p.getId()));

		swipe(list, "Sam");
		// Cancelling the swipe's dialog keeps the row and the person.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Sam", "Lee"), names(list));
		assertNotNull(AAUtils.getPerson(p.getId()));

		swipe(list, "Sam");
		// Confirming removes the row, the person and its answers locally, and the server's list
		// becomes empty.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Lee"), names(list));
		assertNull(AAUtils.getPerson(p.getId()));
		assertNull(AAUtils.getQuestionResult(p.getId()));
		TestSupport.await(() -> serverProfiles().isEmpty());
	}
}
