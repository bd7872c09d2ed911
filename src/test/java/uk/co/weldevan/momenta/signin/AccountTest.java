package uk.co.weldevan.momenta.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.StartApp;
import uk.co.weldevan.momenta.TestSupport;
import uk.co.weldevan.momenta.activities.ActivityLogin;
import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.tablet.ActivityTabHome;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.oakleycommon.utils.HttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing and resetting a password from the login form, and logging out from the side menu (tablet). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.TABLET)
public class AccountTest {
	/**
	 * The Robolectric application context, shared by the preference calls and the HTTP client in
	 * tokenStatus.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * A class rule, so one backend process serves every test in the class and is stopped in
	 * finally even when a test fails.
	 */
	@ClassRule
	public static final TestRule BACKEND = TestSupport.BACKEND;

	/** The newest message shown over the screen (AppMsg lays it on top of the content). */
	private static String message(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The last child of the content view is taken as the newest message. If it is not a
		// TextView the result is "", so an assertion fails on an empty string rather than
		// throwing.
		View last = content.getChildAt(content.getChildCount() - 1);
		return last instanceof TextView ? ((TextView) last).getText().toString() : "";
	}

	/** Opens the dialog with the given button, fills its fields in order, confirms it and returns the message. */
	private static String submit(Activity activity, int button, int[] fields, String... values) throws Exception {
		activity.findViewById(button).performClick();
		// The click has just opened this dialog, so the latest dialog is the one to fill.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fields and values are matched by index, so values needs at least as many entries as
		// fields, or an ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < fields.length; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(values[i]);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for the confirmed request to finish before the message is read, so the message
		// shown is its result.
		LoginTest.awaitIdle();
		return message(activity);
	}

	private static String changePassword(Activity activity, String... values) throws Exception {
		// Values must come in field order: e-mail, old password, new password, confirmation.
		return submit(activity, R.id.change_password_button, new int[] {R.id.dialog_change_password_email,
				R.id.dialog_change_password_old_password, R.id.dialog_change_password_new_password,
				R.id.dialog_change_password_new_password_confirm}, values);
	}

	@Test
	public void changePasswordChecksTheFieldsThenAsksTheStandIn() throws Exception {
		Activity activity = LoginTest.startLogin();
		String user = LoginTest.OTHER_USER;

		// Each of the first three cases breaks one rule and expects its own message: blank e-mail
		// and old password, then blank confirmation, then a confirmation that does not match.
		assertEquals(activity.getString(R.string.crouton_email_current_password_invalid),
				changePassword(activity, "", "", "New12345", "New12345"));
		assertEquals(activity.getString(R.string.crouton_invalid_new_password_confirm),
				changePassword(activity, user, LoginTest.OTHER_PASSWORD, "New12345", ""));
		assertEquals(activity.getString(R.string.crouton_new_passwords_missmatch),
				changePassword(activity, user, LoginTest.OTHER_PASSWORD, "New12345", "New54321"));
		assertEquals(activity.getString(R.string.crouton_change_password_successful),
				changePassword(activity, user, LoginTest.OTHER_PASSWORD, "New12345", "New12345"));
		// The old password no longer holds at the stand-in.
		assertEquals("The user name or password is incorrect.",
				changePassword(activity, user, LoginTest.OTHER_PASSWORD, "Again123", "Again123"));
	}

	@Test
	public void resetPasswordForAKnownAndAnUnknownUser() throws Exception {
		Activity activity = LoginTest.startLogin();
		int[] email = {R.id.dialog_password_reset_email};
		assertEquals(activity.getString(R.string.crouton_password_reset_successful),
				submit(activity, R.id.reset_password, email, TestSupport.USER));
		assertEquals("No account uses that e-mail address.",
				submit(activity, R.id.reset_password, email, "nobody@example.com"));
	}

	/** The HTTP status of the stand-in's token check for the token. */
	private int tokenStatus(String token) throws Exception {
		// As used below, the check returns 202 while the token is valid and 401 once logout has
		// revoked it.
		HttpPost post = new HttpPost("https://service.example/api/login/CheckTokenValid");
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("ApplicationID", "7"),
				new BasicNameValuePair("key2", token))));
		return HttpUtils.getHttpClient(mContext).execute(post).getStatusLine().getStatusCode();
	}

	@Test
	public void sideMenuLogoutForgetsTheTokenAndClearsTheDevice() throws Exception {
		// Logs in and stores what a login stores without going through the login screen.
		String token = TestSupport.signIn(mContext);
		PreferenceClass.setPassword(mContext, TestSupport.PASSWORD);
		// The password set through PreferenceClass must not appear as a plain value in the default
		// shared preferences.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(mContext).getAll().containsValue(TestSupport.PASSWORD));
		PreferenceClass.setDataDownloaded(mContext, true);
		PreferenceClass.setCharactersDownloaded(mContext, true);
		new ContentTable().save();
		// Confirms the token is valid before logout, so the later 401 shows that the logout
		// revoked it.
		assertEquals(202, tokenStatus(token));
		Activity home = Robolectric.buildActivity(ActivityTabHome.class).setup().get();

		home.findViewById(R.id.slide_menu_logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.dialog_logout_confirm_title), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper once, so work posted by the confirm click runs before the checks.
		TestSupport.await(() -> true);

		assertEquals("", PreferenceClass.getUserToken(mContext));
		assertEquals("", PreferenceClass.getPassword(mContext));
		assertFalse(PreferenceClass.getDataDownloaded(mContext));
		assertFalse(PreferenceClass.getCharactersDownloaded(mContext));
		assertTrue(new Select().from(ContentTable.class).execute().isEmpty());
		TestSupport.await(() -> tokenStatus(token) == 401);

		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), intent.getComponent().getClassName());
		// Compares all the flags, so any flag besides FLAG_ACTIVITY_CLEAR_TOP fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		ActivityLogin.FINISH_ACTIVITY = false;
		// Building the login screen from the logout intent checks that it sets up to the login
		// form.
		Activity login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
		assertNotNull(login.findViewById(R.id.login_button));
	}
}
