/*
 * Drives the profile-creation screens through Robolectric the way a user would. newProfile opens
 * the name dialog on a start screen, and the intent that screen starts is used to build the next
 * screen. drag moves sliders through the seek-bar listener, and the main looper is idled after
 * each button press so posted work finishes before the test asserts. Phone tests walk one pager
 * whose page fragments are found by their pager tags. Tablet tests build one activity per page
 * from the intent the previous page started. Results are checked in the ActiveAndroid tables, in
 * started intents, in dialog titles and in slider backgrounds.
 */
package uk.co.weldevan.momenta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.activeandroid.query.Select;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSeekBar;

import uk.co.weldevan.momenta.activities.ActivityCreateNewProfile;
import uk.co.weldevan.momenta.activities.ActivityProfileCreated;
import uk.co.weldevan.momenta.activities.ActivityQuestionnairePager;
import uk.co.weldevan.momenta.activities.ActivityReviewProfilePager;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.QuestionResult;
import uk.co.weldevan.momenta.tablet.ActivityTabCreateProfileStart;
import uk.co.weldevan.momenta.tablet.ActivityTabProfileCreated;
import uk.co.weldevan.momenta.tablet.ActivityTabProfileCreation;
import uk.co.weldevan.momenta.utils.AAUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.weldevan.momenta.DiscResultTest.answers;
import static uk.co.weldevan.momenta.DiscResultTest.tripping;

/**
 * Creating a profile, on the phone (create-profile screen, six questionnaire pages) and on the tablet
 * (start screen, two pages of eight sliders): the new-profile dialog, the questions and the result.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileCreationTest {
	/**
	 * Slider ids of a phone questionnaire page in on-screen order; answerAll indexes them with k,
	 * the slider's position on the page.
	 */
	private static final int[] BARS = {R.id.seekbar_one, R.id.seekbar_two, R.id.seekbar_three};
	/**
	 * Slider ids of a tablet creation page, one per value; answerPage reads eight values from its
	 * offset in this order.
	 */
	private static final int[] SCALES = {R.id.scale_1, R.id.scale_2, R.id.scale_3, R.id.scale_4, R.id.scale_5,
			R.id.scale_6, R.id.scale_7, R.id.scale_8};

	/**
	 * Application context, used to resolve the string resources the screens are expected to show.
	 */
	private final Context mApp = RuntimeEnvironment.getApplication();

	/**
	 * Class-wide backend rule shared with the other test classes, so all tests here run against
	 * the same backend.
	 */
	@ClassRule
	public static final TestRule BACKEND = TestSupport.BACKEND;

	@Before
	public void seed() throws Exception {
		// Each test starts from the data DiscResultTest seeds, which the helpers below rely on.
		DiscResultTest.seed(mApp);
	}

	/** Opens the new-profile dialog from the screen's start button and creates the name; returns the screen. */
	private static Activity newProfile(Class<? extends Activity> screen, String name) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist and can be clicked.
		Activity start = Robolectric.buildActivity(screen).setup().get();
		start.findViewById(R.id.start_image_btn).performClick();
		// The dialog the start button opened is taken as the most recently shown alert dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name_to_profile_edit)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the positive handler posted before the caller looks
		// at the started intent or the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return start;
	}

	/** A user's drag of the slider to the value. */
	private static void drag(SeekBar bar, int value) {
		// setProgress alone reports onProgressChanged with fromUser false and never the tracking
		// callbacks; wrapping it in start and stop tracking gives the app's listener the sequence
		// a finger drag produces.
		SeekBar.OnSeekBarChangeListener listener = ((ShadowSeekBar) Shadow.extract(bar)).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(value);
		listener.onStopTrackingTouch(bar);
	}

	private String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static String popupText() {
		return TestSupport.visibleText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
	}

	private static int background(View view) {
		// getCreatedFromResId gives the drawable resource the background was inflated from, so it
		// can be compared with R.drawable ids such as the red scale.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static String text(Activity activity, int... ids) {
		// Concatenates the visible text of each view in the order given; the expected strings in
		// the tests show each label ending in a newline.
		String text = "";
		for (int id : ids) {
			text += TestSupport.visibleText(activity.findViewById(id));
		}
		return text;
	}

	private static FragmentActivity questionnaire(String name) {
		// The phone start screen creates the profile and starts the questionnaire; that started
		// intent, carrying the person id, is used to build the pager.
		Intent intent = shadowOf(newProfile(ActivityCreateNewProfile.class, name)).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityQuestionnairePager.class, intent).setup().get();
	}

	private static View page(FragmentActivity pager, int page) {
		// Pages are numbered from 1 here, but the pager's fragment tags use zero-based positions,
		// hence page - 1. A page the pager has not created yet has no fragment to look up.
		return pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager_new + ":" + (page - 1)).getView();
	}

	private static int currentPage(FragmentActivity pager) {
		// Returns the pager position as a 1-based page number, matching page().
		return ((ViewPager) pager.findViewById(R.id.main_pager_new)).getCurrentItem() + 1;
	}

	/** Moves the sliders of the six pages to the values of questions 1..16, pressing Continue, then Create Profile. */
	private static void answerAll(FragmentActivity pager, int[] values) {
		for (int page = 1; page <= 6; page++) {
			View view = page(pager, page);
			// Pages 1 to 5 hold three sliders and page 6 holds one, so 5 × 3 + 1 = 16 values are
			// used; page 4's second slider, for instance, takes values[(4 - 1) * 3 + 1], the
			// eleventh value.
			for (int k = 0; k < (page < 6 ? 3 : 1); k++) {
				drag((SeekBar) view.findViewById(BARS[k]), values[(page - 1) * 3 + k]);
			}
			// Only the last page is finished with Create Profile; the earlier pages use Continue
			// to move on.
			view.findViewById(page < 6 ? R.id.fragment_questionnaire_continue_button
					: R.id.fragment_questionnaire_create_profile_button).performClick();
			// Idling after each press lets the pager move on before the next page's fragment is
			// looked up.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void phoneNewProfileMakesThePersonAndOpensTheQuestionnaire() throws Exception {
		// An empty name is rejected on screen and starts nothing; the count check at the end shows
		// it stores no person either.
		Activity start = newProfile(ActivityCreateNewProfile.class, "");
		assertTrue(TestSupport.visibleText(start.getWindow().getDecorView())
				.contains("Require First and Last names with spaces in between"));
		assertNull(shadowOf(start).getNextStartedActivity());

		// Surrounding spaces are trimmed from the stored first name, and an answer row is created
		// along with the person.
		Intent intent = shadowOf(newProfile(ActivityCreateNewProfile.class, " Ann Lee ")).getNextStartedActivity();
		assertEquals(ActivityQuestionnairePager.class.getName(), intent.getComponent().getClassName());
		Person person = AAUtils.getPerson(intent.getLongExtra("personId", -1));
		assertEquals("Ann Lee", person.getFname());
		assertEquals(TestSupport.USER, person.username);
		assertNotNull(AAUtils.getQuestionResult(person.getId()));

		// Re-using a name that already exists shows the name-exists dialog instead of creating a
		// second person.
		start = newProfile(ActivityCreateNewProfile.class, "Ann Lee");
		assertEquals(mApp.getString(R.string.dialog_name_exists_title), dialogTitle());
		assertNull(shadowOf(start).getNextStartedActivity());
		assertEquals(1, new Select().from(Person.class).execute().size());
	}

	@Test
	public void phoneQuestionnaireShowsThePageAndStoresItsMovedSliders() throws Exception {
		FragmentActivity pager = questionnaire("Ann Lee");
		View page = page(pager, 1);
		assertTrue(TestSupport.visibleText(page).contains("Modest\nAssertive\nReserved\nOutgoing\nRestless\nPatient\n"));
		page.findViewById(R.id.textOne).performClick();
		assertEquals("Humble\nUnassuming\nLow-key\nMeek\n", popupText());

		// Only two of the three sliders are moved, so Continue shows the move-sliders message and
		// the pager stays on page 1.
		drag((SeekBar) page.findViewById(R.id.seekbar_one), 90);
		drag((SeekBar) page.findViewById(R.id.seekbar_two), 30);
		page.findViewById(R.id.fragment_questionnaire_continue_button).performClick();
		assertTrue(TestSupport.visibleText(pager.getWindow().getDecorView())
				.contains(mApp.getString(R.string.app_message_move_sliders)));
		assertEquals(1, currentPage(pager));

		// Moving the third slider completes the page; the next Continue stores it and moves on.
		drag((SeekBar) page.findViewById(R.id.seekbar_three), 100);
		page.findViewById(R.id.fragment_questionnaire_continue_button).performClick();
		QuestionResult result = new Select().from(QuestionResult.class).executeSingle();
		// Each slider's score is stored with its attribute, in slider order, in the first three
		// question columns.
		assertEquals("90 Dominance, 30 Influence, 100 Steadiness", result.question1Score + " " + result.question1Attribute
				+ ", " + result.question2Score + " " + result.question2Attribute + ", " + result.question3Score + " "
				+ result.question3Attribute);
		assertEquals(2, currentPage(pager));
		assertTrue(TestSupport.visibleText(page(pager, 2)).contains("Casual\nPrecise\nYielding\nDecisive\nQuiet\nTalkative\n"));
	}

	@Test
	public void phoneLastPageOpensTheResultRestartsTheQuestionnaireOrFlagsItInvalid() throws Exception {
		// D 200, I -200, S -240, C 240: "SI-DC" has no content, its orphan alternative has.
		FragmentActivity pager = questionnaire("Ann Lee");
		answerAll(pager, answers(70, 50, 40, 80));
		// The full answers end on the result screen in update mode, with the result code stored on
		// the person.
		Intent created = shadowOf(pager).getNextStartedActivity();
		assertEquals(ActivityProfileCreated.class.getName(), created.getComponent().getClassName());
		assertTrue(created.getBooleanExtra("update", false));
		assertEquals("IDS-C", AAUtils.getPerson(created.getLongExtra("personId", -1)).discResult);

		pager = questionnaire("Bo Hill");
		answerAll(pager, tripping());
		// Answers that trip the check raise the adjustable dialog; confirming it sends the pager
		// back to page 1 without opening a result.
		assertEquals(mApp.getString(R.string.dialog_adjustable_title), dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, currentPage(pager));
		assertNull(shadowOf(pager).getNextStartedActivity());
		// The Dominance slider is red on the restarted pager and on one opened afresh (as the review pager's Review does).
		Intent again = new Intent().putExtra("personId", pager.getIntent().getLongExtra("personId", -1));
		// The flag is checked on the restarted pager and on one built afresh from the person id
		// alone, so it must come from stored data and not only from the pager's own state.
		for (FragmentActivity shown : new FragmentActivity[] {pager,
				Robolectric.buildActivity(ActivityQuestionnairePager.class, again).setup().get()}) {
			assertEquals(R.drawable.scale_resized_red, background(page(shown, 1).findViewById(R.id.seekbar_one)));
			assertEquals(R.drawable.scale_resized, background(page(shown, 1).findViewById(R.id.seekbar_two)));
		}

		// All at -400: no result; the review pager opens flagged invalid and says so.
		pager = questionnaire("Cy Dee");
		// All-zero answers produce no result: the pager opens the review pager with the invalid
		// flag, and building that pager shows the cannot-profile dialog.
		answerAll(pager, answers(0, 0, 0, 0));
		Intent review = shadowOf(pager).getNextStartedActivity();
		assertEquals(ActivityReviewProfilePager.class.getName(), review.getComponent().getClassName());
		assertTrue(review.getBooleanExtra("invalid", false));
		Robolectric.buildActivity(ActivityReviewProfilePager.class, review).setup();
		assertEquals(mApp.getString(R.string.dialog_cannot_profile_title), dialogTitle());
	}

	private static ActivityController<ActivityTabProfileCreation> firstPage(String name) {
		// Builds the tablet's first page from the intent the tablet start screen starts, without
		// setting it up, so callers keep the controller for later lifecycle calls.
		return Robolectric.buildActivity(ActivityTabProfileCreation.class,
				shadowOf(newProfile(ActivityTabCreateProfileStart.class, name)).getNextStartedActivity());
	}

	/** Moves the eight sliders to the values from the index on and presses the page's button. */
	private static void answerPage(Activity page, int[] values, int from) {
		// A tablet page holds eight sliders: an offset of 0 takes values 0 to 7 and presses
		// Continue, and an offset of 8 takes values 8 to 15 and presses Create.
		for (int k = 0; k < 8; k++) {
			drag((SeekBar) page.findViewById(SCALES[k]), values[from + k]);
		}
		page.findViewById(from == 0 ? R.id.activity_tab_profile_creation_cont_button
				: R.id.activity_tab_profile_creation_create_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers both pages; returns the second. */
	private static Activity answerAll(ActivityController<ActivityTabProfileCreation> first, int[] values) {
		answerPage(first.setup().get(), values, 0);
		// The first page starts the second as a new activity; the started intent is used to build
		// that second page.
		Activity second = Robolectric.buildActivity(ActivityTabProfileCreation.class,
				shadowOf(first.get()).getNextStartedActivity()).setup().get();
		answerPage(second, values, 8);
		return second;
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void tabletNewProfileMakesThePersonAndOpensTheFirstPage() throws Exception {
		// The tablet start screen opens the creation screen marked as its first page, for the
		// person it just created.
		Intent intent = shadowOf(newProfile(ActivityTabCreateProfileStart.class, "Ann Lee")).getNextStartedActivity();
		assertEquals(ActivityTabProfileCreation.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isFirstPage", false));
		Person person = AAUtils.getPerson(intent.getLongExtra("personId", -1));
		assertEquals("Ann Lee", person.getFname());
		assertNotNull(AAUtils.getQuestionResult(person.getId()));
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void tabletPagesShowTheKeywordsAndStoreTheMovedSliders() throws Exception {
		Activity first = firstPage("Ann Lee").setup().get();
		// The first page's scales show a keyword on each side, and tapping a keyword lists its
		// synonyms in a popup.
		assertEquals("Modest\nAssertive\n", text(first, R.id.scale_1_label_left, R.id.scale_1_label_right));
		assertEquals("Spontaneous\nCareful\n", text(first, R.id.scale_8_label_left, R.id.scale_8_label_right));
		first.findViewById(R.id.scale_8_label_right).performClick();
		assertEquals("Cautious\nDiligent\nPrudent\nAttentive\n", popupText());

		int[] values = answers(90, 30, 100, 10);
		// Only seven of the eight scales are moved, so Continue shows the move-sliders message and
		// starts no second page.
		for (int k = 0; k < 7; k++) {
			drag((SeekBar) first.findViewById(SCALES[k]), values[k]);
		}
		first.findViewById(R.id.activity_tab_profile_creation_cont_button).performClick();
		assertTrue(TestSupport.visibleText(first.getWindow().getDecorView())
				.contains(mApp.getString(R.string.app_message_move_sliders)));
		assertNull(shadowOf(first).getNextStartedActivity());

		// Moving the eighth scale completes the page; its answers are stored on Continue, before
		// the second page exists.
		drag((SeekBar) first.findViewById(R.id.scale_8), 10);
		first.findViewById(R.id.activity_tab_profile_creation_cont_button).performClick();
		QuestionResult result = new Select().from(QuestionResult.class).executeSingle();
		assertEquals("90 Dominance, 10 Conscientiousness", result.question5Score + " " + result.question5Attribute
				+ ", " + result.question8Score + " " + result.question8Attribute);
		Intent next = shadowOf(first).getNextStartedActivity();
		// The second page is marked as not first and carries the same person id.
		assertFalse(next.getBooleanExtra("isFirstPage", true));
		assertEquals(first.getIntent().getLongExtra("personId", 0), next.getLongExtra("personId", -1));

		Activity second = Robolectric.buildActivity(ActivityTabProfileCreation.class, next).setup().get();
		// The second page shows a different keyword set from the first.
		assertEquals("Mild\nDirect\n", text(second, R.id.scale_1_label_left, R.id.scale_1_label_right));
		assertEquals("Intuitive\nAnalytical\n", text(second, R.id.scale_8_label_left, R.id.scale_8_label_right));
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void tabletCreateOpensTheResultReturnsToTheFlaggedSlidersOrSaysNoProfile() throws Exception {
		// S -280, I -240, C -200, D 200: "SIC-D".
		Activity second = answerAll(firstPage("Ann Lee"), answers(70, 40, 30, 50));
		// A complete set of answers on both pages opens the tablet result screen, with the result
		// code stored on the person.
		Intent created = shadowOf(second).getNextStartedActivity();
		assertEquals(ActivityTabProfileCreated.class.getName(), created.getComponent().getClassName());
		assertEquals("SIC-D", AAUtils.getPerson(created.getLongExtra("personId", -1)).discResult);

		ActivityController<ActivityTabProfileCreation> first = firstPage("Bo Hill");
		second = answerAll(first, tripping());
		assertEquals(mApp.getString(R.string.dialog_adjustable_title), dialogTitle());
		// Confirming the adjustable dialog finishes the second page; the first page is then paused
		// and resumed, as when it comes back to the front, and shows the flagged scale 5 red and
		// scale 2 plain.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isFinishing());
		first.pause().resume();
		assertEquals(R.drawable.scale_resized_red, background(first.get().findViewById(R.id.scale_5)));
		assertEquals(R.drawable.scale_resized, background(first.get().findViewById(R.id.scale_2)));

		// All at -400: no result.
		second = answerAll(firstPage("Cy Dee"), answers(0, 0, 0, 0));
		// Without a result the cannot-profile dialog appears and no screen is started.
		assertEquals(mApp.getString(R.string.dialog_cannot_profile_title), dialogTitle());
		assertNull(shadowOf(second).getNextStartedActivity());
	}
}
