/*
 * Checks navigation from the home screens under Robolectric: each button or menu entry must start
 * one expected activity. Tests sign in with both download flags already set, so no download dialog
 * interferes with the clicks. The click helper presses a view, then takes the next started intent
 * from the activity's shadow and checks its target class. Back on a home screen works through the
 * static ActivityLogin.FINISH_ACTIVITY flag. An @After method clears that flag so no test begins
 * with it set.
 */
package uk.co.weldevan.momenta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import uk.co.weldevan.momenta.activities.ActivityAbout;
import uk.co.weldevan.momenta.activities.ActivityCreateNewProfile;
import uk.co.weldevan.momenta.activities.ActivityHome;
import uk.co.weldevan.momenta.activities.ActivityLogin;
import uk.co.weldevan.momenta.activities.ActivityReviewProfiles;
import uk.co.weldevan.momenta.activities.ActivityTutorial;
import uk.co.weldevan.momenta.activities.VideoAdminActivity;
import uk.co.weldevan.momenta.tablet.ActivityTabAbout;
import uk.co.weldevan.momenta.tablet.ActivityTabCreateProfileStart;
import uk.co.weldevan.momenta.tablet.ActivityTabHome;
import uk.co.weldevan.momenta.tablet.ActivityTabPrivicyPolicy;
import uk.co.weldevan.momenta.tablet.ActivityTabSavedProfiles;
import uk.co.weldevan.momenta.tablet.ActivityTabTermsConds;
import uk.co.weldevan.momenta.tablet.ActivityTabTutorial;
import uk.co.weldevan.momenta.tablet.VideoAdminTabActivity;
import uk.co.weldevan.momenta.utils.PreferenceClass;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screens' buttons and post-its, the tablet side menu, and Back on a home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

	private final Context mApp = RuntimeEnvironment.getApplication();

	@ClassRule
	public static final TestRule BACKEND = TestSupport.BACKEND;

	/**
	 * The flag is static and the phone Back test leaves it true, so it is cleared after every
	 * test.
	 */
	@After
	public void resetLoginFlag() {
		ActivityLogin.FINISH_ACTIVITY = false;
	}

	/** Signs in with the content already downloaded, so the home screens start no download. */
	private void signIn() throws Exception {
		TestSupport.signIn(mApp);
		PreferenceClass.setDataDownloaded(mApp, true);
		PreferenceClass.setCharactersDownloaded(mApp, true);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only the activity
	 * its own click started. If nothing was started, intent is null and the component lookup
	 * throws.
	 */
	private static Intent click(Activity from, int button, Class<? extends Activity> opens) {
		from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(opens.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void tabletHomeButtonsAndTheSideMenuOfEachScreenOpenTheirScreens() throws Exception {
		signIn();
		Activity home = Robolectric.buildActivity(ActivityTabHome.class).setup().get();
		click(home, R.id.activity_tab_home_create_profile_button, ActivityTabCreateProfileStart.class);
		click(home, R.id.activity_tab_home_review_button, ActivityTabSavedProfiles.class);
		click(home, R.id.activity_tab_home_tutorial_button, ActivityTabTutorial.class);
		click(home, R.id.activity_tab_home_about_button, ActivityTabAbout.class);
		click(home, R.id.activity_tab_home_settings_button, VideoAdminTabActivity.class);

		// Every screen in the list carries the same side menu, including home itself.
		for (Class<? extends Activity> cls : List.of(ActivityTabHome.class, ActivityTabCreateProfileStart.class,
				ActivityTabTutorial.class, ActivityTabAbout.class, VideoAdminTabActivity.class,
				ActivityTabPrivicyPolicy.class, ActivityTabTermsConds.class)) {
			Activity screen = Robolectric.buildActivity(cls).setup().get();
			Intent toHome = click(screen, R.id.slide_menu_home, ActivityTabHome.class);
			// The home intent must carry exactly FLAG_ACTIVITY_CLEAR_TOP and no other flag.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toHome.getFlags());
			click(screen, R.id.slide_menu_create_profile, ActivityTabCreateProfileStart.class);
			click(screen, R.id.slide_menu_tutorial, ActivityTabTutorial.class);
			click(screen, R.id.slide_menu_saved_profile, ActivityTabSavedProfiles.class);
			click(screen, R.id.slide_menu_settings, VideoAdminTabActivity.class);
			click(screen, R.id.slide_menu_about, ActivityTabAbout.class);
		}

		// Logging out from the side menu needs confirmation. The positive button opens the login
		// screen, empties the token to "" and clears the data-downloaded flag.
		home.findViewById(R.id.slide_menu_logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.dialog_logout_confirm_title), String.valueOf(shadowOf(confirm).getTitle()));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(ActivityLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", PreferenceClass.getUserToken(mApp));
		assertFalse(PreferenceClass.getDataDownloaded(mApp));
	}

	@Test
	public void phonePostitsOpenTheirScreensAndBackLeavesTheLoginToo() throws Exception {
		signIn();
		Activity home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		click(home, R.id.create_new_profile_button, ActivityCreateNewProfile.class);
		click(home, R.id.review_profile_button_large, ActivityReviewProfiles.class);
		click(home, R.id.play_button_tutorial, ActivityTutorial.class);
		click(home, R.id.about_you_button, ActivityAbout.class);
		click(home, R.id.settings_button, VideoAdminActivity.class);

		// On the phone, Back finishes home and sets FINISH_ACTIVITY for the login screen to act
		// on.
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertTrue(ActivityLogin.FINISH_ACTIVITY);
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void backOnTheTabletHomeClosesTheLoginBelowIt() throws Exception {
		// Login is set up before sign-in and then paused and stopped, as it would be with home on
		// top of it.
		ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class).setup();
		signIn();
		login.pause().stop();
		Activity home = Robolectric.buildActivity(ActivityTabHome.class).setup().get();
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// Once resumed, login finishes itself and clears the flag again.
		login.restart().resume();
		assertTrue(login.get().isFinishing());
		assertFalse(ActivityLogin.FINISH_ACTIVITY);
	}
}
