/*
 * Tests the login screen's privacy dialog and its options without a backend. Each privacy round
 * stores a token and pauses and resumes the same login activity so the dialog comes up again. It
 * then checks what each button starts or changes in preferences. Each option test clicks an
 * option, builds whatever activity it started, and checks the intent. On the phone the options sit
 * on the second page of a flip view reached through the corner question, while the tablet shows
 * them on the form.
 */
package uk.co.weldevan.momenta.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import se.emilsjolander.flipview.FlipView;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.StartApp;
import uk.co.weldevan.momenta.TestSupport;
import uk.co.weldevan.momenta.activities.ActivityHome;
import uk.co.weldevan.momenta.activities.ActivityLogin;
import uk.co.weldevan.momenta.activities.ActivityPrivacy;
import uk.co.weldevan.momenta.tablet.ActivityTabHome;
import uk.co.weldevan.momenta.tablet.ActivityTabPrivicyPolicy;
import uk.co.weldevan.momenta.tablet.ActivityTabTermsConds;
import uk.co.weldevan.momenta.utils.PreferenceClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The privacy dialog a stored token brings up on the login screen, and the login screen's options (no backend
 * needed).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOptionsTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	/** Brings the login screen back to the front with a token stored and returns the privacy dialog it shows. */
	private AlertDialog privacyDialog(ActivityController<ActivityLogin> controller) throws Exception {
		// The token is stored again before each pause and resume, so every round starts with a
		// token present whatever the last button did.
		PreferenceClass.setUserToken(mContext, "stored-token");
		controller.pause().resume();
		TestSupport.await(() -> true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the title ensures the latest dialog is the privacy dialog and not one left over
		// from an earlier step.
		assertEquals(mContext.getString(R.string.dialog_privacy_policy_title), shadowOf(dialog).getTitle());
		return dialog;
	}

	private static String next(Activity activity) {
		// Reading the next started activity consumes it, so each call sees only starts made since
		// the last call. The result is null when nothing was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static void click(AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		TestSupport.await(() -> true);
	}

	@Test
	public void privacyDialogOnAPhone() throws Exception {
		ActivityLogin.FINISH_ACTIVITY = false;
		ActivityController<ActivityLogin> controller = Robolectric.buildActivity(ActivityLogin.class).setup();
		ActivityLogin activity = controller.get();

		// Neutral opens the phone's privacy screen.
		click(privacyDialog(controller), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(ActivityPrivacy.class.getName(), next(activity));

		// Negative clears the stored token.
		click(privacyDialog(controller), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", PreferenceClass.getUserToken(mContext));

		// Cancelling behaves like negative: the token is cleared and acceptance is not recorded.
		privacyDialog(controller).cancel();
		TestSupport.await(() -> true);
		assertEquals("", PreferenceClass.getUserToken(mContext));
		assertFalse(PreferenceClass.hasAcceptedPrivacy(mContext));

		// Positive records acceptance and starts the home screen.
		click(privacyDialog(controller), AlertDialog.BUTTON_POSITIVE);
		assertTrue(PreferenceClass.hasAcceptedPrivacy(mContext));
		assertEquals(ActivityHome.class.getName(), next(activity));
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void privacyDialogOnATablet() throws Exception {
		ActivityLogin.FINISH_ACTIVITY = false;
		ActivityController<ActivityLogin> controller = Robolectric.buildActivity(ActivityLogin.class).setup();

		// The same buttons lead to the tablet's privacy and home screens.
		click(privacyDialog(controller), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(ActivityTabPrivicyPolicy.class.getName(), next(controller.get()));

		click(privacyDialog(controller), AlertDialog.BUTTON_POSITIVE);
		assertEquals(ActivityTabHome.class.getName(), next(controller.get()));
	}

	/** Clicks the option and opens the screen it starts, returning that screen's intent. */
	private static Intent open(Activity login, int option) throws Exception {
		login.findViewById(option).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// When the option started nothing, the method returns null without building anything.
		// Otherwise the started screen is built, so an activity that fails to set up fails the
		// test.
		if (intent != null && intent.getComponent() != null) {
			Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup();
			TestSupport.await(() -> true);
		}
		return intent;
	}

	private static void assertRegisterOpensTheBrowser(Activity login) throws Exception {
		Intent intent = open(login, R.id.register_button);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Registering leaves the app through a VIEW intent on the portal's register page.
		assertEquals("http://www.portal.example/Register.aspx", intent.getDataString());
	}

	@Test
	public void phoneCornerQuestionFlipsToTheOptions() throws Exception {
		Activity login = LoginTest.startLogin();
		FlipView flipView = (FlipView) login.findViewById(R.id.flipView);
		// Before the flip the options page is not in the view tree, so the lookup finds nothing.
		assertNull(login.findViewById(R.id.view_privacy_policy));

		login.findViewById(R.id.fragment_login_corner_question).performClick();
		// Page 1 is the second page, where the options are.
		assertEquals(1, flipView.getCurrentPage());
		assertTrue(login.findViewById(R.id.view_privacy_policy).isShown());
		// The login button is no longer shown once the view has flipped.
		assertFalse(login.findViewById(R.id.login_button).isShown());

		assertEquals(ActivityPrivacy.class.getName(), open(login, R.id.view_privacy_policy).getComponent().getClassName());
		// The phone has no terms screen.
		assertNull(open(login, R.id.view_term_and_condition));
		assertRegisterOpensTheBrowser(login);
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void tabletOptions() throws Exception {
		// The tablet needs no flip, and its terms option starts a screen.
		Activity login = LoginTest.startLogin();
		assertEquals(ActivityTabTermsConds.class.getName(),
				open(login, R.id.view_term_and_condition).getComponent().getClassName());
		assertEquals(ActivityTabPrivicyPolicy.class.getName(),
				open(login, R.id.view_privacy_policy).getComponent().getClassName());
		assertRegisterOpensTheBrowser(login);
	}
}
