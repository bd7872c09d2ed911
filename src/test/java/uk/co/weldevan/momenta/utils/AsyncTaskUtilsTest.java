/*
 * Calls AsyncTaskUtils' public task methods with listeners that append one word per callback to
 * mCalls. awaitCalls then polls until enough callbacks have arrived, and each test compares the
 * whole sequence at once. Before each test, signIn builds a fresh Activity and signs it in through
 * TestSupport, so calls that need the stored token can succeed. Several tasks are often queued
 * back to back, so the expected lists also fix the order in which their callbacks interleave.
 */
package uk.co.weldevan.momenta.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * AsyncTaskUtils' public tasks against the backend stand-in. They run one after another (AsyncTask's
 * serial executor), and some call their listeners from the background thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskUtilsTest {
	/**
	 * A CopyOnWriteArrayList, because listeners may add entries from a background thread while the
	 * test thread reads size() and toString().
	 */
	private final List<String> mCalls = new CopyOnWriteArrayList<String>();
	private Activity mActivity;

	@ClassRule
	public static final TestRule BACKEND = TestSupport.BACKEND;

	@Before
	public void signIn() throws Exception {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		TestSupport.signIn(mActivity);
	}

	/**
	 * Waits for at least count entries in total, not count new ones. Each call therefore passes
	 * the running total: 2 after the first of two tasks, 4 after the second.
	 */
	private void awaitCalls(final int count) throws Exception {
		TestSupport.await(() -> mCalls.size() >= count);
	}

	@Test
	public void changePasswordCompletesOnlyWithTheRightOldPasswordAndElseFails() throws Exception {
		AsyncTaskUtils.ChangePasswordListener listener = new AsyncTaskUtils.ChangePasswordListener() {
			public void onChangePasswordRequestBegin() {
				mCalls.add("begin");
			}

			public void onChangeComplete() {
				mCalls.add("complete");
			}

			public void onChangeFailed() {
				mCalls.add("failed");
			}
		};
		// The first argument is the new password and the second the old one. Call one gives a
		// wrong old password and fails. Call two gives the right one and completes. Call three
		// completes because the password is now Other5678, and it restores the original for later
		// tests. The expected list holds no "begin", so these calls are expected to report only
		// their outcome.
		AsyncTaskUtils.changePasswordTask("Other5678", "Wrong1234", mActivity, listener);
		AsyncTaskUtils.changePasswordTask("Other5678", TestSupport.PASSWORD, mActivity, listener);
		// Only the new password is accepted as the old one now: this changes it back.
		AsyncTaskUtils.changePasswordTask(TestSupport.PASSWORD, "Other5678", mActivity, listener);
		awaitCalls(3);
		assertEquals("[failed, complete, complete]", mCalls.toString());

		// With no server to answer, the caller still gets a result.
		TestSupport.stopBackend();
		// The backend is restarted in finally, so later tests still have it even if this wait
		// times out.
		try {
			AsyncTaskUtils.changePasswordTask("Other5678", TestSupport.PASSWORD, mActivity, listener);
			awaitCalls(4);
		} finally {
			TestSupport.startBackend();
		}
		// Index 3 is the fourth callback, the one from the call made while the backend was down.
		assertEquals("failed", mCalls.get(3));
	}

	@Test
	public void forgottenPasswordCompletesForAKnownUserAndPassesOnTheError() throws Exception {
		AsyncTaskUtils.ForgottenPasswordListener listener = new AsyncTaskUtils.ForgottenPasswordListener() {
			public void onForgottenPasswordRequestBegin() {
				mCalls.add("begin");
			}

			public void onForgottenPasswordComplete() {
				mCalls.add("complete");
			}

			public void onForgottenPasswordFailed(String errorMessage) {
				mCalls.add("failed: " + errorMessage);
			}
		};
		// Signed out: the stored user name is not the one the reset is for.
		PreferenceClass.setUserName(mActivity, "");
		// Both "begin" entries come first because each is reported when its task is queued, while
		// the outcomes follow in queue order. The error text from the server reaches
		// onForgottenPasswordFailed unchanged.
		AsyncTaskUtils.forgottenPasswordTask(TestSupport.USER, mActivity, listener);
		AsyncTaskUtils.forgottenPasswordTask("nobody@example.com", mActivity, listener);
		awaitCalls(4);
		assertEquals("[begin, begin, complete, failed: No account uses that e-mail address.]", mCalls.toString());
	}

	@Test
	public void checkValidTokenAcceptsOnlyTheStoredLoginToken() throws Exception {
		AsyncTaskUtils.CheckTokenListener listener = new AsyncTaskUtils.CheckTokenListener() {
			public void onTokenCheckTaskStart() {
				mCalls.add("start");
			}

			public void onTokenValidityCheck() {
				mCalls.add("check");
			}

			public void onInvalidToken() {
				mCalls.add("invalid");
			}

			public void onValidToken() {
				mCalls.add("valid");
			}
		};
		AsyncTaskUtils.checkValidTokenTask(mActivity, listener);
		// The wait must finish before the token is replaced; otherwise the first check could read
		// "not-a-token" and report invalid too. The expected list has no "check" entry.
		awaitCalls(2);
		PreferenceClass.setUserToken(mActivity, "not-a-token");
		AsyncTaskUtils.checkValidTokenTask(mActivity, listener);
		awaitCalls(4);
		assertEquals("[start, valid, start, invalid]", mCalls.toString());
	}

	@Test
	public void downloadImageGivesTheBitmapOrFails() throws Exception {
		AsyncTaskUtils.ImageDownloadListener listener = new AsyncTaskUtils.ImageDownloadListener() {
			public void onDownloadStart() {
				mCalls.add("start");
			}

			public void onDownloadFailed() {
				mCalls.add("failed");
			}

			public void onDownloadComplete(Bitmap result) {
				mCalls.add("complete");
			}
		};
		AsyncTaskUtils.downloadImage(mActivity, GBEHelper.getAssetURL("char_pioneer.png"), listener);
		// Waiting between the two calls keeps the second "start" after the first outcome. Queued
		// together, both starts would come first, as in the forgotten-password test.
		awaitCalls(2);
		AsyncTaskUtils.downloadImage(mActivity, GBEHelper.getAssetURL("missing.png"), listener);
		awaitCalls(4);
		assertEquals("[start, complete, start, failed]", mCalls.toString());
	}

	@Test
	public void getAllCharactersFetchesTheCharactersShowingProgressAndCallsNoListener() throws Exception {
		AsyncTaskUtils.getAllCharacters(mActivity, new AsyncTaskUtils.GetChildrenByIdListener() {
			public void onStart() {
				mCalls.add("start");
			}

			public void onTaskFailed() {
				mCalls.add("failed");
			}

			public void onTaskComplete() {
				mCalls.add("complete");
			}
		});
		// Read straight after the call, the latest dialog is the progress dialog shown when the
		// task starts.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog closing marks the task's end, since no listener callback signals it.
		TestSupport.await(() -> !dialog.isShowing());
		assertEquals(0, mCalls.size());
		// The parsed reply is logged: the Characters rows.
		assertTrue(ShadowLog.getLogsForTag("AsyncTaskUtils").stream().anyMatch(log -> log.msg.contains("\"Characters\"")));
	}
}
