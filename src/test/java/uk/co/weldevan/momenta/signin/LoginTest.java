/*
 * Drives the login activity under Robolectric against the backend started by the BACKEND class
 * rule. For each path it checks which dialog appears, which log lines were written, what token is
 * stored, and whether another activity is started. startLogin builds the activity and calls
 * awaitIdle, which polls until no CustomProgressDialog is showing. logIn fills the form, clicks
 * login, waits the same way and returns the latest AlertDialog. logged searches Robolectric's
 * captured log for an exact message, so a test can tell which branch of the token and subscription
 * checks ran. Preferences are written through the application context before the activity starts,
 * so its startup checks see them.
 */
package uk.co.weldevan.momenta.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowLog;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.StartApp;
import uk.co.weldevan.momenta.TestSupport;
import uk.co.weldevan.momenta.activities.ActivityLogin;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.momenta.widgets.CustomProgressDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in from the login form, and starting with a stored token, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	static final String OTHER_USER = "nocompany@example.com";
	static final String OTHER_PASSWORD = "Other1234";

	private final Context mContext = RuntimeEnvironment.getApplication();

	@ClassRule
	public static final TestRule BACKEND = TestSupport.BACKEND;

	/** Starts the login screen and waits until its startup checks are done. */
	static ActivityLogin startLogin() throws Exception {
		// FINISH_ACTIVITY is a static field, so it keeps whatever an earlier activity or test set.
		// Clearing it before every build makes each start begin from the same value, including the
		// second start inside one test.
		ActivityLogin.FINISH_ACTIVITY = false;
		// setup() takes the activity through create, start and resume, so its startup work has
		// already been launched when awaitIdle begins polling.
		ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		awaitIdle();
		return activity;
	}

	/** Waits until no progress dialog shows, i.e. the app's task has reported back. */
	static void awaitIdle() throws Exception {
		// Dialogs that were dismissed stay in getShownDialogs, which is why isShowing is checked
		// as well. If no progress dialog was ever shown, the predicate is true on its first check.
		TestSupport.await(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof CustomProgressDialog && dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * Only an exact match of the whole message counts; a longer message that merely contains the
	 * text gives false.
	 */
	static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	/** Types the user name and password into the form, presses login and returns the dialog it ends in. */
	private static AlertDialog logIn(Activity activity, String user, String password) throws Exception {
		((EditText) activity.findViewById(R.id.username_edit)).setText(user);
		((EditText) activity.findViewById(R.id.password_edit)).setText(password);
		// The click handler runs at once on the test thread. The wait after it covers whatever
		// work it leaves running in the background.
		activity.findViewById(R.id.login_button).performClick();
		awaitIdle();
		// getLatestAlertDialog returns the most recently created dialog. If the click produced
		// none, an older dialog that is still showing would satisfy the check below, which is why
		// the second test dismisses each one first.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void rightPasswordEndsInTheSubscriptionExpiredDialog() throws Exception {
		ActivityLogin activity = startLogin();
		AlertDialog dialog = logIn(activity, TestSupport.USER, TestSupport.PASSWORD);

		assertEquals(activity.getString(R.string.dialog_subscription_expired_title), shadowOf(dialog).getTitle());
		String message = shadowOf(dialog).getMessage().toString();
		// The message is passed as the assertion's text, so a failure prints the whole dialog
		// message.
		assertTrue(message, message.contains(TestSupport.COMPANY) && message.contains("2015-06-30") && !message.contains("#"));
		// The device-limit check counted the DeviceLog row this login wrote.
		assertTrue(logged("LoginTask", "User has logged in 1 times with 1 different devices"));
		// Although the password was right, the expired subscription must leave the stored token
		// empty and must not start any further activity.
		assertEquals("", PreferenceClass.getUserToken(mContext));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * The TABLET qualifiers make resources resolve as for that device configuration, so both
	 * failed logins run with the layouts chosen there.
	 */
	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void wrongPasswordOrUnknownCompanyEndsInTheLoginErrorWithNoToken() throws Exception {
		PreferenceClass.setAcceptedPrivacy(mContext, true);
		// An old token is stored first to show that a failed login empties it rather than leaving
		// it in place.
		PreferenceClass.setUserToken(mContext, "an-old-token");
		ActivityLogin activity = startLogin();
		String title = activity.getString(R.string.dialog_login_error_title);

		AlertDialog dialog = logIn(activity, TestSupport.USER, "wrong");
		assertEquals(title, shadowOf(dialog).getTitle());
		assertEquals("", PreferenceClass.getUserToken(mContext));
		// Dismissed so the next logIn cannot mistake this dialog for its own if no new one
		// appears.
		dialog.dismiss();

		// This user's logon succeeds, but the company lookup finds no Companies row.
		dialog = logIn(activity, OTHER_USER, OTHER_PASSWORD);
		assertEquals(title, shadowOf(dialog).getTitle());
		// The company name from the sign-in reply is stored even though the login then fails at
		// the company lookup.
		assertEquals("Closed Ltd", PreferenceClass.getUserCompany(mContext));
		assertEquals("", PreferenceClass.getUserToken(mContext));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void storedTokenPassesTheTokenCheckAndFailsTheSubscriptionCheck() throws Exception {
		PreferenceClass.setAcceptedPrivacy(mContext, true);
		// The token signIn returns is compared at the end with the stored one, showing that the
		// failed subscription check keeps it.
		String token = TestSupport.signIn(mContext);
		ActivityLogin activity = startLogin();
		assertTrue(logged("ActivityLogin", "Token Valid"));
		assertTrue(logged("ActivityLogin", "Subscription Invalid"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The login button still being present means the form is still shown and the activity did
		// not move on.
		assertNotNull(activity.findViewById(R.id.login_button));
		assertEquals(token, PreferenceClass.getUserToken(mContext));

		// Clearing the log stops the first start's "Token Valid" entry from satisfying the
		// assertFalse below.
		ShadowLog.clear();
		PreferenceClass.setUserToken(mContext, "a-token-never-issued");
		activity = startLogin();
		assertTrue(logged("ActivityLogin", "Token Invalid - User needs to login"));
		assertFalse(logged("ActivityLogin", "Token Valid"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNotNull(activity.findViewById(R.id.login_button));
	}
}
