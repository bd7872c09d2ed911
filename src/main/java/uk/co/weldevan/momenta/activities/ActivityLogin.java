package uk.co.weldevan.momenta.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.fragments.FragmentLogin;
import uk.co.weldevan.momenta.tablet.ActivityTabHome;
import uk.co.weldevan.momenta.tasks.CheckSubscriptionTask;
import uk.co.weldevan.momenta.tasks.CheckTokenValidTask;
import uk.co.weldevan.momenta.utils.FlurryHelper;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.momenta.utils.Utils;
import uk.co.weldevan.momenta.widgets.CustomProgressDialog;

/**
 * Login entry point that sends a user with a still-valid token straight to the home screen,
 * otherwise leaves the login fragment showing.
 */
public class ActivityLogin extends SherlockFragmentActivity {

	private static final String TAG = ActivityLogin.class.getSimpleName();

	/**
	 * Set elsewhere to make the next onResume close this activity instead of rebuilding the login
	 * form; onResume clears it so it fires only once.
	 */
	public static boolean FINISH_ACTIVITY = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);

		if (!getResources().getBoolean(R.bool.portrait_only)) {
			// any logic for sw 600 dp only
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			// regular mobile portrait only
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		showLoginFragment();

		checkTokenValid();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (FINISH_ACTIVITY) {
			FINISH_ACTIVITY = false;
			finish();
		} else {
			// Every resume replaces the fragment with a fresh FragmentLogin, so any half-filled
			// form state is discarded.
			showLoginFragment();
		}
	}

	/**
	 * Taps into the back button click to try to show the login form if the user
	 * is currently viewing the terms area
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			Fragment frag = getSupportFragmentManager().findFragmentById(
					android.R.id.content);

			if (frag instanceof FragmentLogin) {
				((FragmentLogin) frag).flipBackToLogin();
			}

			// Back is always consumed on its first press, so this activity is never closed by the
			// back key.
			handled = true;
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Creates a new FragmentLogin and replaces the view with it
	 */
	private void showLoginFragment() {
		FragmentLogin fragLogin = new FragmentLogin();
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragLogin).commit();
	}

	/**
	 * Shows the home screen based on the device type this is running on. Tablet
	 * or mobile
	 */
	private void showHome() {

		if (getResources().getBoolean(R.bool.portrait_only)) {
			// for mobile
			startActivity(new Intent(this, ActivityHome.class));
		} else {
			// for tablets
			startActivity(new Intent(this, ActivityTabHome.class));
		}
	}

	/**
	 * We check if the token is valid to ensure that once the user has logged in
	 * the first time that we do not need to make the user log in again. Once
	 * they have logged in, they can logout if they decide.
	 */
	private void checkTokenValid() {

		// A first run with no privacy acceptance and no token needs the login form, so no network
		// check is made.
		if (!PreferenceClass.hasAcceptedPrivacy(this)
				&& TextUtils.isEmpty(PreferenceClass.getUserToken(this))) {
			FlurryHelper.trackAppStart(this, true);
			return;
		}

		if (Utils.hasConnection(this)) {

			String token = PreferenceClass.getUserToken(this);

			if (TextUtils.isEmpty(token)) {
				// Online with no stored token there is nothing to validate; the user stays on the
				// login form.
				return;
			}

			CheckTokenValidTask task = new CheckTokenValidTask(this) {

				@Override
				protected void onPreExecute() {
					CustomProgressDialog.show(ActivityLogin.this, true, "", "");
				}

				@Override
				protected void onPostExecute(Integer result) {
					if (result != null) {
						Log.d(TAG, "Result: " + result);
						// Only HTTP 202 counts as a valid token; any other code or a null result
						// keeps the user on the login form.
						if (result == 202) {
							// accepted - token is valid
							Log.d(TAG, "Token Valid");
							GBEHelper.init(ActivityLogin.this.getApplicationContext(), "7",
									PreferenceClass.getUserToken(ActivityLogin.this));
							// The progress dialog stays up here and is dismissed by the
							// subscription check.
							checkSubscriptionValid();

						} else {
							CustomProgressDialog.show(ActivityLogin.this, false, "", "");
							FlurryHelper.trackAppStart(ActivityLogin.this, true);
							Log.e(TAG, "Token Invalid - User needs to login");
						}
					} else {
						CustomProgressDialog.show(ActivityLogin.this, false, "", "");
						FlurryHelper.trackAppStart(ActivityLogin.this, true);
						Log.e(TAG, "Token Invalid - User needs to login");
					}
				}

			};

			task.execute();
		} else {
			// we need to check how long since they last successfully logged in

			long lastLogin = PreferenceClass.getLastLogin(this);
			// Milliseconds since the last successful login; 259200000 ms is 3 × 24 × 60 × 60 ×
			// 1000, i.e. three days.
			long offlineAllowed = System.currentTimeMillis() - lastLogin;

			// offline use is allowed for three days after the last login
			if (offlineAllowed < 259200000L) {
				FlurryHelper.trackAppStart(this, false);

				showHome();
			} else {
				FlurryHelper.trackAppStart(this, true);
			}
		}
	}

	/**
	 * We check that the user's subscription is still valid before showing the
	 * home screen.
	 */
	private void checkSubscriptionValid() {

		CheckSubscriptionTask task = new CheckSubscriptionTask(this) {

			@Override
			protected void onPostExecute(Boolean result) {

				// Dismisses the dialog opened before the token check, whichever way the
				// subscription result goes.
				CustomProgressDialog.show(ActivityLogin.this, false, "", "");

				// A null result would throw here when unboxed.
				if (result) {
					// subscription is valid
					Log.d(TAG, "Subscription Valid");
					// Refreshing the last login time restarts the three-day offline allowance.
					PreferenceClass.setLastLogin(ActivityLogin.this);
					FlurryHelper.trackAppStart(ActivityLogin.this, false);

					showHome();

				} else {
					Log.e(TAG, "Subscription Invalid");

					FlurryHelper.trackAppStart(ActivityLogin.this, true);
				}
			}

		};

		task.execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		// The session is ended before super.onStop so it closes while the activity is still
		// stopping.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
