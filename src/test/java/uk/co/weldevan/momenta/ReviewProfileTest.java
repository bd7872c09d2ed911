/*
 * Checks the phone review pager against answers stored directly with the SavedProfilesCases
 * helpers. Each test saves a person and their question scores, builds ActivityReviewProfilePager
 * for that person id, and reads sliders and labels from the pager's fragments. Edits go through
 * ActivityReviewProfileEditScale, built from the intent the pager starts, and the pager shows the
 * stored score again once it is resumed. The Review and Continue buttons are checked for the
 * intents and dialogs they produce, with the result content and debug mode changed between
 * presses.
 */
package uk.co.weldevan.momenta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.weldevan.momenta.activities.ActivityProfileCreated;
import uk.co.weldevan.momenta.activities.ActivityQuestionnairePager;
import uk.co.weldevan.momenta.activities.ActivityReviewProfileEditScale;
import uk.co.weldevan.momenta.activities.ActivityReviewProfilePager;
import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.utils.ContentUtils;
import uk.co.weldevan.momenta.utils.PreferenceClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.weldevan.momenta.SavedProfilesCases.answers;
import static uk.co.weldevan.momenta.SavedProfilesCases.app;
import static uk.co.weldevan.momenta.SavedProfilesCases.drain;
import static uk.co.weldevan.momenta.SavedProfilesCases.nextStarted;
import static uk.co.weldevan.momenta.SavedProfilesCases.person;
import static uk.co.weldevan.momenta.SavedProfilesCases.press;

/** Reviewing a profile's answers on the phone: ActivityReviewProfilePager and its edit screen. */
@RunWith(RobolectricTestRunner.class)
public class ReviewProfileTest {

	/**
	 * Backend shared across the class, unlike SavedProfilesCases, which starts and stops its own
	 * for each test.
	 */
	@ClassRule
	public static final TestRule BACKEND = TestSupport.BACKEND;

	@Before
	public void signIn() throws Exception {
		// Signs in and loads the question and orphan tables before each test; drain waits for the
		// async tasks this queues.
		TestSupport.signIn(app());
		ContentUtils.populateQuestionsOrphansDatabase(app());
		drain();
	}

	private static ActivityController<ActivityReviewProfilePager> review(Person p) {
		// The pager needs only the person id; setup() makes its first pages and views available at
		// once.
		Intent intent = new Intent(app(), ActivityReviewProfilePager.class).putExtra("personId", p.getId());
		return Robolectric.buildActivity(ActivityReviewProfilePager.class, intent).setup();
	}

	private static View page(Activity pager, int page) {
		// Page numbers here are zero-based, matching the pager's fragment tags directly.
		return ((FragmentActivity) pager).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.activity_review_profile_pager_pager + ":" + page).getView();
	}

	private static int slider(View page, int id) {
		return ((SeekBar) page.findViewById(id)).getProgress();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void thePagesShowTheAnswersAndAnEditedSliderIsStoredAndShownOnReturn() throws Exception {
		Person sam = person("Sam", null, "05-Mar-2014", 0, false);
		// answers() gives attributes in the order Dominance, Influence, Steadiness,
		// Conscientiousness by question. The first page shows questions 1 to 6, so its sixth scale
		// holds 35. The third page starts at question 13 (75) and ends at question 16 (90), so its
		// fifth scale is hidden.
		answers(sam, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 65, 70, 75, 80, 85, 90);
		ActivityController<ActivityReviewProfilePager> controller = review(sam);
		Activity pager = controller.get();
		assertEquals("Sam", text(pager.getWindow().getDecorView(), R.id.activity_review_profile_pager_person_name));
		View first = page(pager, 0);
		assertEquals(10, slider(first, R.id.fragment_review_profile_scale_1));
		assertEquals(35, slider(first, R.id.fragment_review_profile_scale_6));
		assertEquals("Modest", text(first, R.id.fragment_review_profile_scale_1_left_label));
		assertEquals("Assertive", text(first, R.id.fragment_review_profile_scale_1_right_label));

		((ViewPager) pager.findViewById(R.id.activity_review_profile_pager_pager)).setCurrentItem(2);
		// Waiting on a condition that is already true lets pending main-thread work run, so the
		// third page's fragment exists before it is looked up.
		TestSupport.await(() -> true);
		View last = page(pager, 2);
		assertEquals(75, slider(last, R.id.fragment_review_profile_scale_1));
		assertEquals(90, slider(last, R.id.fragment_review_profile_scale_4));
		assertEquals("Hesitant", text(last, R.id.fragment_review_profile_scale_1_left_label));
		assertEquals(View.INVISIBLE, last.findViewById(R.id.fragment_review_profile_scale_5_container).getVisibility());

		last.findViewById(R.id.fragment_review_profile_scale_1_container).performClick();
		Intent intent = nextStarted(pager);
		// currentQuestion is zero-based: the third page's first scale is question 13, sent as 12.
		assertEquals(12, intent.getIntExtra("currentQuestion", -1));
		Activity edit = Robolectric.buildActivity(ActivityReviewProfileEditScale.class, intent).setup().get();
		SeekBar scale = (SeekBar) edit.findViewById(R.id.fragment_review_profile_edit_scale_seekbar);
		assertEquals(75, scale.getProgress());
		assertEquals("Hesitant", text(edit.getWindow().getDecorView(), R.id.fragment_review_profile_edit_scale_left_label));
		// The edit screen stores the new value in question13Score and finishes itself on Continue.
		scale.setProgress(100);
		edit.findViewById(R.id.fragment_review_profile_edit_scale_continue_button).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(100, AAUtils.getQuestionResult(sam.getId()).question13Score);

		// Pausing and resuming the pager makes the page show the edited score rather than the one
		// it first loaded.
		controller.pause().resume();
		assertEquals(100, slider(page(pager, 2), R.id.fragment_review_profile_scale_1));
	}

	@Test
	public void redoStartsTheQuestionnaireAndContinueRegeneratesTheResult() throws Exception {
		Person sam = person("Sam", null, "05-Mar-2014", 0, false);
		// Dominance 100, Influence 90, Steadiness 30 and Conscientiousness 20 on every scale: CS-ID.
		answers(sam, 100, 90, 30, 20, 100, 90, 30, 20, 100, 90, 30, 20, 100, 90, 30, 20);
		Activity pager = review(sam).get();
		View redo = pager.findViewById(R.id.activity_review_profile_pager_review_button);
		View next = pager.findViewById(R.id.activity_review_profile_pager_continue_button);

		// Review starts the questionnaire again for the same person.
		redo.performClick();
		Intent intent = nextStarted(pager);
		assertEquals(ActivityQuestionnairePager.class.getName(), intent.getComponent().getClassName());
		assertEquals(sam.getId().longValue(), intent.getLongExtra("personId", -1));

		// With no content row for the result code, Continue only shows the cannot-profile message
		// and starts nothing.
		next.performClick();
		assertEquals(app().getString(R.string.dialog_cannot_profile_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(nextStarted(pager));

		// Saving a content row for the code makes a result available; with debug mode on, Continue
		// first shows the code in a dialog and starts nothing until its positive button is
		// pressed.
		ContentTable content = new ContentTable();
		content.setProfile("CS-ID");
		content.setProfile_title("The Pioneer");
		content.save();
		PreferenceClass.setDebugMode(app(), true);
		next.performClick();
		assertEquals("CS-ID", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(nextStarted(pager));
		press(AlertDialog.BUTTON_POSITIVE);
		intent = nextStarted(pager);
		assertEquals(ActivityProfileCreated.class.getName(), intent.getComponent().getClassName());
		assertEquals(sam.getId().longValue(), intent.getLongExtra("personId", -1));
		assertTrue(intent.getBooleanExtra("update", false));
		// The person receives the code and the title taken from the matching content row.
		Person result = AAUtils.getPerson(sam.getId());
		assertEquals("CS-ID", result.discResult);
		assertEquals("The Pioneer", result.profileTitleName);

		// With debug mode off, Continue starts the result screen directly, without the code
		// dialog.
		PreferenceClass.setDebugMode(app(), false);
		next.performClick();
		assertEquals(ActivityProfileCreated.class.getName(), nextStarted(pager).getComponent().getClassName());
	}
}
