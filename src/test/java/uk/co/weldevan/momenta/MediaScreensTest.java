/*
 * Runs the about and tutorial screens of both the phone and tablet flows under Robolectric, with
 * every test signed in first. Both checkAbout and checkTutorial share checkRows, which compares
 * the list's rows with string resources looked up by name, then toggles the second row open and
 * closed. checkAbout also presses the Twitter button, whose view id differs between the flows, and
 * the about video button. checkTutorial presses its video button. Video playback is checked
 * through MediaVideoTest's play and assertStreams helpers, against a fixed file name for each
 * screen.
 */
package uk.co.weldevan.momenta;

import android.app.Activity;
import android.content.Intent;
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

import uk.co.weldevan.momenta.activities.ActivityAbout;
import uk.co.weldevan.momenta.activities.ActivityTutorial;
import uk.co.weldevan.momenta.tablet.ActivityTabAbout;
import uk.co.weldevan.momenta.tablet.ActivityTabTutorial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The about and tutorial screens of both flows: their expandable rows and their buttons. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

	@ClassRule
	public static final TestRule BACKEND = TestSupport.BACKEND;

	@Before
	public void signIn() throws Exception {
		TestSupport.signIn(RuntimeEnvironment.getApplication());
	}

	/**
	 * Resolves a string resource by its name at run time, so titles such as faq_title_3 can be
	 * built from an index. An unknown name gives id 0, and getString then throws.
	 */
	private static String text(Activity activity, String name) {
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	/**
	 * The list holds count rows, each visible row titled prefix_title_N; the second row's message is
	 * hidden until its title is tapped and hides again on the next tap.
	 */
	private static void checkRows(Activity activity, String prefix, int count) throws Exception {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The list fills asynchronously; the second row must exist before it can be toggled.
		TestSupport.await(() -> list.getChildCount() > 1);
		assertEquals(count, list.getAdapter().getCount());
		// Only the rows actually laid out are compared, which may be fewer than the adapter count.
		// Each title is expected with a trailing newline.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			assertEquals(text(activity, prefix + "_title_" + (i + 1)) + "\n", TestSupport.visibleText(row));
		}
		// Child index 1 holds the second row, so its message resource ends in _2.
		View row = list.getChildAt(1);
		View title = row.findViewById(R.id.expandable_toggle_button);
		title.performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.expandable).getVisibility());
		assertEquals(text(activity, prefix + "_message_2"),
				((TextView) row.findViewById(R.id.row_about_generic_message)).getText().toString());
		title.performClick();
		assertEquals(View.GONE, row.findViewById(R.id.expandable).getVisibility());
	}

	private static void checkAbout(Activity about, int twitterId) throws Exception {
		checkRows(about, "faq", 6);
		about.findViewById(twitterId).performClick();
		Intent twitter = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals(about.getString(R.string.twitter_url), twitter.getDataString());
		about.findViewById(R.id.about_you_video_button).performClick();
		MediaVideoTest.assertStreams(MediaVideoTest.play(about), "MomentaAboutVideo.mp4");
	}

	private static void checkTutorial(Activity tutorial, int videoId) throws Exception {
		checkRows(tutorial, "tut", 13);
		tutorial.findViewById(videoId).performClick();
		MediaVideoTest.assertStreams(MediaVideoTest.play(tutorial), "MomentaTutorialVideo.mp4");
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void tabletAbout() throws Exception {
		// The tablet's Twitter button uses a different view id from the phone's.
		checkAbout(Robolectric.buildActivity(ActivityTabAbout.class).setup().get(), R.id.activity_tab_about_twitter);
	}

	@Test
	public void phoneAbout() throws Exception {
		checkAbout(Robolectric.buildActivity(ActivityAbout.class).setup().get(), R.id.fragment_about_twitter);
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void tabletTutorial() throws Exception {
		checkTutorial(Robolectric.buildActivity(ActivityTabTutorial.class).setup().get(), R.id.tutorial_imageview_button);
	}

	@Test
	public void phoneTutorial() throws Exception {
		checkTutorial(Robolectric.buildActivity(ActivityTutorial.class).setup().get(), R.id.about_you_video_button);
	}
}
