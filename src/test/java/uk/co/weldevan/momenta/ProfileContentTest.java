/*
 * Robolectric tests that walk a profiled person's content screens on tablet and phone and compare
 * the visible text with the content the backend serves. Before each test the user signs in, the
 * questions, content and characters are downloaded by ProfileCreatedTest's helper, and a person
 * named Cara is saved with the SIC-D result. An intent carrying that person's id opens the first
 * screen. On the tablet each step is a separate activity, reached through the intent the previous
 * screen started. On the phone every step changes views inside one activity, and back presses
 * return. Lists are read only once they show the expected number of rows, because rows appear
 * later.
 */
package uk.co.weldevan.momenta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import uk.co.weldevan.momenta.activities.ActivityProfileCreated;
import uk.co.weldevan.momenta.tablet.ActivityTabCharacterActivity;
import uk.co.weldevan.momenta.tablet.ActivityTabDeeperDive;
import uk.co.weldevan.momenta.tablet.ActivityTabProfileCheck;
import uk.co.weldevan.momenta.tablet.ActivityTabProfileCreated;
import uk.co.weldevan.momenta.tablet.ActivityTabUnderstanding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A profile's content screens (tablet and phone): understanding, profile check, the activities and their headings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileContentTest {
	/**
	 * Expected understanding text: a heading line, a blank line, then the body; it must match the
	 * backend content exactly, so a content change breaks both tests.
	 */
	private static final String UNDERSTAND = "What drives them\n\nWinning, control and visible progress. They respect "
			+ "people who are brief, confident and ready to act.";
	/**
	 * Expected profile-check text, with the same heading, blank line and body layout.
	 */
	private static final String CHECK = "Does this sound like them?\n\nSpeaks plainly, decides fast and pushes for "
			+ "results. Gets restless with long explanations or slow progress.";
	/**
	 * Visible text of the two heading rows under each activity, since visibleText ends each row
	 * with a newline.
	 */
	private static final String SELLING = "Opening the conversation\nClosing the deal\n";
	private static final String MANAGING = "Setting goals\nGiving feedback\n";

	private final Context mApp = RuntimeEnvironment.getApplication();
	/**
	 * Person id plus update=false, rebuilt before every test from the person saved there; copies
	 * of it add extras such as the activity name.
	 */
	private Intent mPerson;

	@ClassRule
	public static final TestRule BACKEND = TestSupport.BACKEND;

	@Before
	public void profiledPerson() throws Exception {
		TestSupport.signIn(mApp);
		ProfileCreatedTest.downloadContent(mApp);
		mPerson = new Intent().putExtra("personId", ProfileCreatedTest.profiledPerson("Cara").getId())
				.putExtra("update", false);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The activity the screen started, started in turn. */
	private static Activity next(Activity from, Class<? extends Activity> cls) {
		// Consumes the next started intent, so successive calls follow successive clicks; the
		// class check fails at once if a click opened the wrong screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen's list, once it shows the given number of rows. */
	private static ListView list(Activity activity, int rows) throws Exception {
		// Polls until the list exists and has exactly the given number of laid-out children; on
		// the phone the list may be missing while the screen is still changing views.
		TestSupport.await(() -> {
			ListView list = (ListView) activity.findViewById(android.R.id.list);
			return list != null && list.getChildCount() == rows;
		});
		// Looks the list up again, because the lambda cannot assign a variable outside itself.
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static void click(ListView list, int row) {
		// Fires the item click as a tap would, with the row view, its position and the adapter's
		// id for it; the row must already be laid out, or getChildAt returns null.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
	}

	private static String details(String works, String avoid) {
		// Builds the detail description; for example details("A", "B") gives "What
		// works\n\nA\n\nWhat to avoid\n\nB".
		return "What works\n\n" + works + "\n\nWhat to avoid\n\n" + avoid;
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void tabletShowsUnderstandingProfileCheckActivitiesHeadingsAndTheDeeperDive() throws Exception {
		Activity created = Robolectric.buildActivity(ActivityTabProfileCreated.class, mPerson).setup().get();
		// Understanding and profile check each open their own activity from the created screen.
		created.findViewById(R.id.activity_tab_profile_created_understanding).performClick();
		Activity understanding = next(created, ActivityTabUnderstanding.class);
		assertEquals("The Pioneer", text(understanding, R.id.activity_tab_understanding_profile_title));
		assertEquals(UNDERSTAND, text(understanding, R.id.activity_tab_understanding_message));
		created.findViewById(R.id.activity_tab_profile_created_profile_check).performClick();
		assertEquals(CHECK, text(next(created, ActivityTabProfileCheck.class), R.id.activity_tab_profile_check_message));

		// The created screen also lists the two activities; Managing is opened first just to check
		// its headings, then Selling is examined in detail.
		ListView activities = list(created, 2);
		assertEquals("Selling to them\nManaging them\n", TestSupport.visibleText(activities));
		click(activities, 1);
		assertEquals(MANAGING, TestSupport.visibleText(list(next(created, ActivityTabCharacterActivity.class), 2)));
		click(activities, 0);
		Activity selling = next(created, ActivityTabCharacterActivity.class);
		assertEquals("Selling to them", text(selling, R.id.activity_tab_character_activity_title));
		// The first heading is already selected on opening, so its title and description show
		// without a click.
		ListView headings = list(selling, 2);
		assertEquals(SELLING, TestSupport.visibleText(headings));
		assertEquals("Opening the conversation", text(selling, R.id.activity_tab_character_activity_detail_heading));
		assertEquals(details("Get to the point and state the result you can deliver in one sentence.",
				"Small talk, long slides and hedging."), text(selling, R.id.activity_tab_character_activity_description));

		// Tell more opens the deeper dive for the selected heading, which is headed by the profile
		// title.
		selling.findViewById(R.id.activity_tab_character_activity_tell_more_button).performClick();
		Activity deeper = next(selling, ActivityTabDeeperDive.class);
		assertEquals("The Pioneer", text(deeper, R.id.activity_tab_deeper_dive_heading_title));
		assertEquals("Going further\n\nOffer two clear options and let them choose; they want to feel in charge of "
				+ "the decision.", text(deeper, R.id.activity_tab_deeper_dive_message));

		// After the second heading is selected the description changes and the tell-more button is
		// hidden.
		click(headings, 1);
		assertEquals(details("Ask for the decision directly and give a firm date.",
				"Pressure they can see through, or vague next steps."),
				text(selling, R.id.activity_tab_character_activity_description));
		assertEquals(View.GONE, selling.findViewById(R.id.activity_tab_character_activity_tell_more_button).getVisibility());

		// An activity with no content rows for the person opens with an empty list.
		Activity none = Robolectric.buildActivity(ActivityTabCharacterActivity.class,
				new Intent(mPerson).putExtra("activity", "Coaching them")).setup().get();
		assertEquals("Coaching them", text(none, R.id.activity_tab_character_activity_title));
		assertEquals(0, ((ListView) none.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void phoneShowsUnderstandingProfileCheckActivitiesHeadingsAndTheDeeperDiveWithBack() throws Exception {
		// On the phone every step stays in this one activity, so each check waits for the new view
		// before reading it.
		Activity screen = Robolectric.buildActivity(ActivityProfileCreated.class, mPerson).setup().get();
		// The review button reveals the understanding button, whose text is its label followed by
		// the profile title.
		screen.findViewById(R.id.created_profile_review_button).performClick();
		TestSupport.await(() -> screen.findViewById(R.id.btn_understanding) != null);
		assertEquals("Understanding\nThe Pioneer", text(screen, R.id.btn_understanding));
		screen.findViewById(R.id.btn_understanding).performClick();
		TestSupport.await(() -> screen.findViewById(R.id.understand_text) != null);
		assertEquals(UNDERSTAND, text(screen, R.id.understand_text));
		// Back returns from the understanding text to the buttons, where profile check is next.
		screen.onBackPressed();
		TestSupport.await(() -> screen.findViewById(R.id.btn_profile) != null);
		screen.findViewById(R.id.btn_profile).performClick();
		TestSupport.await(() -> screen.findViewById(R.id.understand_text) != null);
		assertEquals(CHECK, text(screen, R.id.understand_text));
		screen.onBackPressed();
		TestSupport.await(() -> screen.findViewById(R.id.btn_continue) != null);

		// Continue shows the activities list; choosing one shows its headings in the same
		// activity, and back returns to the activities.
		screen.findViewById(R.id.btn_continue).performClick();
		ListView activities = list(screen, 2);
		assertEquals("Selling to them\nManaging them\n", TestSupport.visibleText(activities));
		click(activities, 0);
		assertEquals(SELLING, TestSupport.visibleText(list(screen, 2)));
		screen.onBackPressed();
		click(list(screen, 2), 1);
		ListView headings = list(screen, 2);
		assertEquals(MANAGING, TestSupport.visibleText(headings));
		// Choosing Setting goals shows its detail, with the title and the works and avoid
		// description.
		click(headings, 0);
		TestSupport.await(() -> screen.findViewById(R.id.fragment_content_detail_description) != null);
		String goals = details("Set a stretching target and give them freedom over how to reach it.",
				"Managing the method in detail.");
		assertEquals("Setting goals", text(screen, R.id.fragment_content_detail_content_title));
		assertEquals(goals, text(screen, R.id.fragment_content_detail_description));

		screen.findViewById(R.id.fragment_content_detail_tell_me_more_button).performClick();
		// The looper is idled for two seconds so delayed work finishes before the changed title
		// and description are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(mApp.getString(R.string.more_about), text(screen, R.id.fragment_content_detail_profile_title));
		assertEquals("Going further\n\nAgree a few checkpoints up front so updates feel like their idea, not control.",
				text(screen, R.id.fragment_content_detail_description));
		assertEquals(View.GONE, screen.findViewById(R.id.fragment_content_detail_tell_me_more_button).getVisibility());

		// Back leaves the deeper dive first, then the detail.
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(goals, text(screen, R.id.fragment_content_detail_description));
		screen.onBackPressed();
		// The second back returns to the Managing headings list.
		assertEquals(MANAGING, TestSupport.visibleText(list(screen, 2)));
	}
}
