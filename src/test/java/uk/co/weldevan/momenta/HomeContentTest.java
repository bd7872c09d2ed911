/*
 * Starts the phone and tablet home screens under Robolectric and checks what their first start
 * leaves behind: table row counts, both download preference flags, and the titles of the progress
 * dialogs shown. Every test signs in first. The download tests then wait on table counts until the
 * latest dialog is hidden. One test stops the backend to show that the local question and orphan
 * tables are still seeded. The debug-mode test follows the home screen's debug dialog into profile
 * creation, where a slider's stop-tracking event either does nothing or asks for a typed value.
 */
package uk.co.weldevan.momenta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import uk.co.weldevan.momenta.activities.ActivityHome;
import uk.co.weldevan.momenta.model.Character;
import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.ProfileOrphans;
import uk.co.weldevan.momenta.model.Question;
import uk.co.weldevan.momenta.model.QuestionResult;
import uk.co.weldevan.momenta.tablet.ActivityTabHome;
import uk.co.weldevan.momenta.tablet.ActivityTabProfileCreation;
import uk.co.weldevan.momenta.utils.ContentUtils;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.momenta.widgets.CustomProgressDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start of the home screens (local questions, content download from the stand-in) and debug mode. */
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest {

	private final Context mApp = RuntimeEnvironment.getApplication();

	@ClassRule
	public static final TestRule BACKEND = TestSupport.BACKEND;

	/**
	 * Signing in before every test is what lets the home screens start their downloads.
	 */
	@Before
	public void signIn() throws Exception {
		TestSupport.signIn(mApp);
	}

	/**
	 * Counting loads every row of the table.
	 */
	private static int count(Class<? extends Model> table) {
		return new Select().from(table).execute().size();
	}

	/**
	 * Walks every dialog shown so far, in the order shown, keeping only CustomProgressDialog
	 * titles. String.valueOf turns a null title into "null" instead of throwing.
	 */
	private static List<String> progressTitles() {
		List<String> titles = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomProgressDialog) {
				titles.add(String.valueOf(shadowOf(d).getTitle()));
			}
		}
		return titles;
	}

	private String debugDialogTitle() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void tabletFirstStartStoresQuestionsOrphansContentAndCharacters() throws Exception {
		Robolectric.buildActivity(ActivityTabHome.class).setup();
		// Four characters plus a hidden latest dialog marks the end of the whole download chain,
		// content first and characters last.
		TestSupport.await(() -> count(Character.class) == 4 && !ShadowDialog.getLatestDialog().isShowing());

		// Questions and orphans come from local seeding; the 24 content rows come from the
		// download.
		assertEquals(32, count(Question.class));
		assertEquals(68, count(ProfileOrphans.class));
		assertEquals(24, count(ContentTable.class));
		ContentTable understand = new Select().from(ContentTable.class).where("content_Id = ?", 2).executeSingle();
		assertEquals("SIC-D", understand.getProfile());
		assertEquals("The Pioneer", understand.getProfile_title());
		assertEquals("c", understand.getTemplate_id());
		assertEquals("Understand them", understand.getContent_heading());
		// An empty division comes back as "" rather than null.
		assertEquals("", understand.getDivision());
		Character analyst = new Select().from(Character.class).where("Profile = ?", "IDS-C").executeSingle();
		assertEquals("The Analyst", analyst.getProfile_title());
		assertEquals("char_analyst.png", analyst.getCharacterAssetImageFileName());
		assertEquals("char_analyst.mp4", analyst.getCharacterAssetVideoFileName());

		assertTrue(PreferenceClass.getDataDownloaded(mApp));
		assertTrue(PreferenceClass.getCharactersDownloaded(mApp));
		// There are exactly two progress dialogs, in this order: the data download, then the
		// content download.
		assertEquals(List.of(mApp.getString(R.string.dialog_download_data),
				mApp.getString(R.string.dialog_downloading_content_title)), progressTitles());
	}

	@Test
	public void phoneFirstStartWithTheStandInDownStillSeedsQuestionsThenTriesProfilesAndShowsTheHint() throws Exception {
		// The backend rule is shared by the class, so the finally block restarts it for the tests
		// that follow.
		TestSupport.stopBackend();
		try {
			Activity home = Robolectric.buildActivity(ActivityHome.class).setup().get();
			TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(mApp.getString(R.string.dialog_debug_mode_title), debugDialogTitle());
			// Both downloads failed, then the profile fetch: three progress dialogs, all hidden again.
			assertEquals(3, progressTitles().size());
			// The third progress dialog is the profile fetch, and it too is hidden after failing.
			assertFalse(ShadowDialog.getShownDialogs().get(2).isShowing());
			// The hint only appears after the looper has advanced 500 ms.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
			TextView hint = home.findViewById(R.id.hint_layout_message);
			assertEquals(mApp.getString(R.string.hint_sliding_menu), hint.getText().toString());

			// Even with both downloads failing, the local tables are seeded, the downloaded tables
			// stay empty, and both flags are still set.
			assertEquals(32, count(Question.class));
			assertEquals(68, count(ProfileOrphans.class));
			assertEquals(0, count(ContentTable.class));
			assertEquals(0, count(Character.class));
			assertTrue(PreferenceClass.getDataDownloaded(mApp));
			assertTrue(PreferenceClass.getCharactersDownloaded(mApp));
		} finally {
			TestSupport.startBackend();
		}
	}

	@Test
	public void charactersAlreadyDownloadedStopsTheChainAfterTheContent() throws Exception {
		// With the characters flag already set, only the content download runs, so one progress
		// dialog is shown and no character rows appear.
		PreferenceClass.setCharactersDownloaded(mApp, true);
		Robolectric.buildActivity(ActivityHome.class).setup();
		TestSupport.await(() -> count(ContentTable.class) == 24 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of(mApp.getString(R.string.dialog_download_data)), progressTitles());
		assertEquals(0, count(Character.class));
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void laterStartOnlyOffersDebugModeWhichAsksForSliderValues() throws Exception {
		// With both flags set, the home screen starts no download; the empty title list at the end
		// confirms this.
		PreferenceClass.setDataDownloaded(mApp, true);
		PreferenceClass.setCharactersDownloaded(mApp, true);
		ContentUtils.populateQuestionsOrphansDatabase(mApp);
		TestSupport.await(() -> count(Question.class) == 32);
		Person person = new Person();
		person.setFname("Ann");
		person.save();
		// An empty result row tied to the person lets the creation screen open for that person's
		// id.
		QuestionResult result = new QuestionResult();
		result.person = person;
		result.save();

		PreferenceClass.setDebugMode(mApp, true);
		Robolectric.buildActivity(ActivityTabHome.class).setup();
		assertEquals(mApp.getString(R.string.dialog_debug_mode_title), debugDialogTitle());
		// The negative button turns debug mode off.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(PreferenceClass.inDebugMode(mApp));

		PreferenceClass.setDebugMode(mApp, true);
		Robolectric.buildActivity(ActivityTabHome.class).setup();
		AlertDialog debug = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the dialog turns debug mode off as well.
		debug.cancel();
		shadowOf(getMainLooper()).idle();
		assertFalse(PreferenceClass.inDebugMode(mApp));

		Activity creation = Robolectric.buildActivity(ActivityTabProfileCreation.class,
				new Intent().putExtra("personId", person.getId())).setup().get();
		SeekBar scale = creation.findViewById(R.id.scale_1);
		// With debug mode off, ending a slider drag opens no dialog, so the latest alert is still
		// the cancelled debug one.
		shadowOf(scale).getOnSeekBarChangeListener().onStopTrackingTouch(scale);
		assertSame(debug, ShadowAlertDialog.getLatestAlertDialog());

		Robolectric.buildActivity(ActivityTabHome.class).setup();
		// The positive button keeps debug mode on and still starts no download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(PreferenceClass.inDebugMode(mApp));
		assertTrue(progressTitles().isEmpty());

		// With debug mode on, ending a drag asks for a value instead.
		shadowOf(scale).getOnSeekBarChangeListener().onStopTrackingTouch(scale);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.dialog_debug_scale_input_title), String.valueOf(shadowOf(input).getTitle()));
		((EditText) input.findViewById(R.id.dialog_scale_input_box)).setText("-10");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(50, scale.getProgress());
	}
}
