/*
 * Robolectric tests, with native graphics, for the screen shown once a profile has been created,
 * on tablet and phone. Each test signs in and loads the questions, content and characters.
 * profiledPerson then saves a local Person with its QuestionResult, and the screen opened with
 * that person's id saves them to the backend. Tests cover the rename dialog raised when a server
 * profile has the same name, the saved profile and its 16 answers read back from the server,
 * downloading, refetching and deleting the character video, retry and cancel after a failed
 * download, and a save that does not block while the answers' post hangs. The step helper holds
 * AsyncTask's serial executor so background work can be ordered against main-thread steps;
 * ProfileContentTest reuses downloadContent and profiledPerson.
 */
package uk.co.weldevan.momenta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.activeandroid.query.Select;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.activities.ActivityProfileCreated;
import uk.co.weldevan.momenta.model.Character;
import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.Question;
import uk.co.weldevan.momenta.model.QuestionResult;
import uk.co.weldevan.momenta.tablet.ActivityTabProfileCreated;
import uk.co.weldevan.momenta.tasks.ParseAssessmentContentTask;
import uk.co.weldevan.momenta.tasks.ParseCharactersTask;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.utils.ContentUtils;
import uk.co.weldevan.momenta.utils.PreferenceClass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile-created screen (tablet and phone): the new profile's name, image, server save, rename and video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileCreatedTest {
	private final Context mApp = RuntimeEnvironment.getApplication();

	@ClassRule
	public static final TestRule BACKEND = TestSupport.BACKEND;

	/**
	 * Every test starts signed in with the questions, content and characters stored.
	 */
	@Before
	public void signInAndDownload() throws Exception {
		TestSupport.signIn(mApp);
		downloadContent(mApp);
	}

	/** The question data and the stand-in's content and characters, stored as the home screen stores them. */
	static void downloadContent(Context context) throws Exception {
		// Loads the question data locally, then parses the AssessmentContent and Characters
		// entities, fetched synchronously from the backend.
		ContentUtils.populateQuestionsOrphansDatabase(context);
		new ParseAssessmentContentTask().execute(GBEHelper.getInstance().getAllSynchronous("AssessmentContent", true));
		new ParseCharactersTask().execute(GBEHelper.getInstance().getAllSynchronous("Characters", true));
		// The parse tasks finish later, so the wait ends only at 4 characters, 24 content rows and
		// at least one question; a change in the backend data must change these counts.
		TestSupport.await(() -> new Select().from(Character.class).execute().size() == 4
				&& new Select().from(ContentTable.class).execute().size() == 24
				&& !new Select().from(Question.class).execute().isEmpty());
	}

	/** A person as the questionnaire leaves one: profiled as The Pioneer, dirty, with answer 1 at 75. */
	static Person profiledPerson(String name) {
		Person p = new Person();
		p.setFname(name);
		// The rename test expects this day back from the server as an ISO date-time at midnight.
		p.date = "12-Mar-2014";
		p.username = TestSupport.USER;
		p.discResult = "SIC-D";
		p.profileTitleName = "The Pioneer";
		// dirty starts true here and must be false once the screen has saved the profile.
		p.dirty = true;
		p.save();
		QuestionResult result = new QuestionResult();
		result.person = p;
		// Only question 1 has a score; the server is expected to hold it as ResultValue 15.
		result.question1Score = 75;
		result.save();
		return p;
	}

	/** A profile of the same user saved from another device. */
	private void saveOnServer(String name) throws Exception {
		// Posts straight to SaveRow with the app's HTTP client, bypassing the screens, so the
		// server already holds a profile with this name for the same user.
		HttpPost post = new HttpPost("https://backend.example/api/entity/SaveRow");
		post.setHeader("content-type", "application/json");
		// The row is positional: the name is third and the user name sixth, and every other value
		// is fixed.
		post.setEntity(new StringEntity(new JSONObject().put("entityName", "Profiles").put("row", new JSONArray()
				.put(0).put(0).put(name).put("").put("").put(TestSupport.USER).put(0).put("").put("2014-01-01")
				.put("2014-01-01").put("The Promoter")).toString()));
		GBEHelper.getHttpClient(mApp, 60, 60).execute(post);
	}

	private static JSONArray query(String entity, String field, String value) throws Exception {
		return new JSONArray(GBEHelper.getInstance().getByQuerySynchronous(
				"https://backend.example/api/entity/GetByQuery", entity, field, value));
	}

	/** Renames in the dialog the clash opened, then waits until the profile and its answers are on the stand-in and the screen shows the new name. */
	private void renameAndAwaitSaved(Activity screen, Person person, String name) throws Exception {
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.change_existing_name), shadowOf(rename).getTitle().toString());
		// While the dialog is open the profile still has no server id, so it has not been saved
		// yet.
		assertEquals(0, AAUtils.getPerson(person.getId()).webId);
		((EditText) rename.findViewById(R.id.dialog_change_name_box)).setText(name);
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait is on question16webId because the answers are posted after the profile; a
		// non-zero value means the sixteenth answer has a server id.
		TestSupport.await(() -> AAUtils.getQuestionResult(person.getId()).question16webId != 0);

		Person saved = AAUtils.getPerson(person.getId());
		assertEquals(name, saved.getFname());
		assertFalse(saved.dirty);
		JSONArray profiles = query("Profiles", "user_name", TestSupport.USER);
		// The user's last row must be this profile, matched by its server id, with the new name,
		// the profile title and the date.
		JSONObject row = profiles.getJSONObject(profiles.length() - 1);
		assertEquals(saved.webId, row.getInt("Id"));
		assertEquals(name, row.getString("first_name"));
		assertEquals("The Pioneer", row.getString("results_title"));
		assertEquals("2014-03-12T00:00:00", row.getString("added_date"));
		JSONArray answers = query("ProfileQuestionResults", "ProfileId", String.valueOf(saved.webId));
		// All 16 answers are stored, question 1 first, with the local score of 75 held as 15, and
		// its server id written back to question1webId.
		assertEquals(16, answers.length());
		assertEquals(1, answers.getJSONObject(0).getInt("QuestionId"));
		assertEquals(15, answers.getJSONObject(0).getInt("ResultValue"));
		assertEquals(answers.getJSONObject(0).getInt("Id"), AAUtils.getQuestionResult(person.getId()).question1webId);
		String text = TestSupport.visibleText(screen.getWindow().getDecorView());
		// The screen's text must now show the new name.
		assertTrue(text, text.contains(name + " is\n"));
	}

	private static void awaitImage(Activity activity) throws Exception {
		// The character image loads after the screen opens, so this waits until it is a bitmap
		// drawable.
		ImageView image = (ImageView) activity.findViewById(R.id.character_image);
		TestSupport.await(() -> image.getDrawable() instanceof BitmapDrawable);
	}

	/** Yes on the switch downloads the character video into the app's files; play then plays that file. */
	private File cacheVideo(Activity screen) throws Exception {
		RadioGroup cache = (RadioGroup) screen.findViewById(R.id.cacheRadioGroup);
		screen.findViewById(R.id.cacheYes).performClick();
		// The first radio button is disabled while the download runs, so waiting until it is
		// enabled again waits for the download to end.
		assertFalse(cache.getChildAt(0).isEnabled());
		TestSupport.await(() -> cache.getChildAt(0).isEnabled());
		File video = new File(mApp.getFilesDir(), "cv_SIC-D");
		// The downloaded file must match the asset byte for byte, and the preference must record
		// it as cached.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/assets/char_pioneer.mp4")),
				Files.readAllBytes(video.toPath()));
		assertTrue(PreferenceClass.getCacheVideo(mApp, "SIC-D"));
		screen.findViewById(R.id.created_profile_play_video_button).performClick();
		// Play now uses the local path instead of the stream.
		assertEquals(video.getAbsolutePath(), MediaVideoTest.play(screen).getVideoPath());
		return video;
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void tabletShowsTheProfileRenamesAServerClashSavesItAndCachesTheVideo() throws Exception {
		// Saving Alice on the server first makes the local Alice clash when the screen saves her,
		// which opens the rename dialog.
		saveOnServer("Alice");
		Person alice = profiledPerson("Alice");
		Intent intent = new Intent().putExtra("personId", alice.getId());
		Activity screen = Robolectric.buildActivity(ActivityTabProfileCreated.class, intent).setup().get();
		String text = TestSupport.visibleText(screen.getWindow().getDecorView());
		// The header shows the name, then the profile title, each on its own line.
		assertTrue(text, text.contains("Alice is\nThe Pioneer\n"));
		awaitImage(screen);
		renameAndAwaitSaved(screen, alice, "Bea");

		// Before caching, play streams from the server.
		screen.findViewById(R.id.created_profile_play_video_button).performClick();
		MediaVideoTest.assertStreams(MediaVideoTest.play(screen), "char_pioneer.mp4");
		File video = cacheVideo(screen);

		// Back later, the switch shows Yes and a lost file is fetched again.
		assertTrue(video.delete());
		Activity again = Robolectric.buildActivity(ActivityTabProfileCreated.class,
				new Intent(intent).putExtra("update", false)).setup().get();
		// The reopened screen reads the cached flag and shows Yes; it fetches the deleted file
		// again, and No is enabled once the download ends.
		assertEquals(R.id.cacheYes, ((RadioGroup) again.findViewById(R.id.cacheRadioGroup)).getCheckedRadioButtonId());
		TestSupport.await(() -> video.length() > 0 && again.findViewById(R.id.cacheNo).isEnabled());
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void aVideoTheServerLacksOffersARetryAndCancelSetsTheSwitchBackToNo() throws Exception {
		Character pioneer = AAUtils.getCharacter("SIC-D");
		// An asset name the server does not serve, so the video download fails.
		pioneer.setCharacterAssetVideoFileName("missing.mp4");
		pioneer.save();
		Activity screen = Robolectric.buildActivity(ActivityTabProfileCreated.class, new Intent()
				.putExtra("personId", profiledPerson("Dan").getId()).putExtra("update", false)).setup().get();
		screen.findViewById(R.id.cacheYes).performClick();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.video_download_failed), shadowOf(failed).getMessage().toString());
		// Positive on the failure dialog retries; the retry opens a new dialog, and its negative
		// button cancels.
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the cancel finish: the switch is back on No and enabled, the flag is false
		// and no file is left.
		shadowOf(Looper.getMainLooper()).idle();
		RadioGroup cache = (RadioGroup) screen.findViewById(R.id.cacheRadioGroup);
		assertEquals(R.id.cacheNo, cache.getCheckedRadioButtonId());
		assertTrue(cache.getChildAt(0).isEnabled());
		assertFalse(PreferenceClass.getCacheVideo(mApp, "SIC-D"));
		assertFalse(new File(mApp.getFilesDir(), "cv_SIC-D").exists());
	}

	private static void idle() {
		// Runs everything queued on the main looper, including results that AsyncTasks post back
		// to it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the step on the main thread while the app's tasks wait, then waits until the tasks it
	 * started have done their background work; their results wait for the next idle.
	 */
	private static void step(Runnable onMain) throws Exception {
		// A task that blocks on this future goes first on AsyncTask's serial executor, so any task
		// started during the step queues behind it and cannot run before the step returns.
		CompletableFuture<Void> hold = new CompletableFuture<Void>();
		AsyncTask.SERIAL_EXECUTOR.execute(hold::join);
		onMain.run();
		// Releases the held task; the tasks queued during the step then run one at a time on the
		// executor's thread.
		hold.complete(null);
		// The serial executor runs one task at a time, so this latch counts down only after the
		// earlier tasks' background work; the assert fails after 20 seconds.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	/** While the answers are posted to a server that does not answer, a save on the main thread does not wait. */
	private void saveDuringTheAnswersPost(Class<? extends Activity> screen, String name) throws Exception {
		Person person = profiledPerson(name);
		// Opening the screen with update true starts a save, whose background part finishes before
		// this step returns.
		step(Robolectric.buildActivity(screen, new Intent().putExtra("personId", person.getId())
				.putExtra("update", true))::setup);
		// Delivers the opening tasks' results and waits for the background work of any task they
		// start.
		step(ProfileCreatedTest::idle);
		// While the backend is paused, the next post gets no answer.
		TestSupport.pauseBackend(true);
		try {
			// This idle delivers the profile save's result and starts the answers' post, which now
			// hangs.
			idle();
			// The profile is saved and the answers' post has started.
			assertTrue(AAUtils.getPerson(person.getId()).webId != 0);
			// Gives the hanging post a second to get under way before the save is timed.
			Thread.sleep(1000);
			long start = System.currentTimeMillis();
			person.save();
			// person.save() on the main thread must take under 5 seconds even though the post is
			// still waiting.
			assertTrue(System.currentTimeMillis() - start < 5000);
		} finally {
			// Unpausing in finally means a failed assert cannot leave the backend paused, and the
			// empty step then waits for the queued tasks to finish before the next test.
			TestSupport.pauseBackend(false);
			step(() -> { });
		}
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void tabletSaveDoesNotWaitForTheAnswersPost() throws Exception {
		saveDuringTheAnswersPost(ActivityTabProfileCreated.class, "Dan");
	}

	@Test
	public void phoneSaveDoesNotWaitForTheAnswersPost() throws Exception {
		saveDuringTheAnswersPost(ActivityProfileCreated.class, "Dora");
	}

	/** After a refused save on opening, a rename saves the profile once. */
	@Test
	public void phoneRenameAfterARefusedSaveSavesTheProfileOnce() throws Exception {
		Person eve = profiledPerson("Eve");
		// The save on opening is refused, as with an expired session.
		GBEHelper.init(mApp, "7", "expired");
		ActivityController<ActivityProfileCreated> screen = Robolectric.buildActivity(ActivityProfileCreated.class,
				new Intent().putExtra("personId", eve.getId()).putExtra("update", true));
		// The opening save runs with the refused session; signing in again afterwards lets the
		// rename's save succeed.
		step(screen::setup);
		TestSupport.signIn(mApp);
		screen.get().findViewById(R.id.fragment_created_profile_change_name_button).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.dialog_change_name_box)).setText("Eva");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Each step delivers pending results and waits for any task they start; two rounds and a
		// final idle let the rename's save complete.
		step(ProfileCreatedTest::idle);
		step(ProfileCreatedTest::idle);
		idle();
		JSONArray profiles = query("Profiles", "first_name", "Eva");
		// Exactly one Eva row on the server, and the local person holds its id, so the profile was
		// saved once.
		assertEquals(1, profiles.length());
		assertEquals(profiles.getJSONObject(0).getInt("Id"), AAUtils.getPerson(eve.getId()).webId);
	}

	@Test
	public void phoneShowsTheProfileRenamesAServerClashSavesItAndCachesTheVideo() throws Exception {
		saveOnServer("Alice");
		Person alice = profiledPerson("Alice");
		Activity screen = Robolectric.buildActivity(ActivityProfileCreated.class,
				new Intent().putExtra("personId", alice.getId()).putExtra("update", true)).setup().get();
		String text = TestSupport.visibleText(screen.getWindow().getDecorView());
		assertTrue(text, text.contains("Alice is\nThe Pioneer\n"));
		awaitImage(screen);
		renameAndAwaitSaved(screen, alice, "Bob");

		File video = cacheVideo(screen);
		// Choosing No deletes the file and clears the flag, so play streams from the server again.
		screen.findViewById(R.id.cacheNo).performClick();
		assertFalse(video.exists());
		assertFalse(PreferenceClass.getCacheVideo(mApp, "SIC-D"));
		screen.findViewById(R.id.created_profile_play_video_button).performClick();
		MediaVideoTest.assertStreams(MediaVideoTest.play(screen), "char_pioneer.mp4");
	}
}
