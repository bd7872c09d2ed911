/*
 * Runs the shared saved-profile cases against the phone's review-profiles screen, supplying the
 * screen to open, its two sort buttons and the two activities a profile can lead to. It also adds
 * one test of the answers upload. That test freezes the backend process while an upload is waiting
 * on it, then checks that another profile can still be written within five seconds.
 */
package uk.co.weldevan.momenta;

import android.app.Activity;
import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uk.co.weldevan.momenta.activities.ActivityProfileCreated;
import uk.co.weldevan.momenta.activities.ActivityQuestionnairePager;
import uk.co.weldevan.momenta.activities.ActivityReviewProfiles;

/** Saved profiles on the phone: the shared cases, and the answers upload. */
@RunWith(RobolectricTestRunner.class)
public class SavedProfilesPhoneTest extends SavedProfilesCases {

	@Override
	Activity open() {
		return Robolectric.buildActivity(ActivityReviewProfiles.class).setup().get();
	}

	@Override
	int[] sortButtons() {
		return new int[] {R.id.fragment_saved_profiles_sort_alpha, R.id.fragment_saved_profiles_sort_date};
	}

	@Override
	Class<?>[] targets() {
		return new Class<?>[] {ActivityProfileCreated.class, ActivityQuestionnairePager.class};
	}

	@Test
	public void theAnswersUploadLeavesTheDatabaseFreeWhileItWaitsOnTheServer() throws Exception {
		// A saved profile with answers for the test user gives the screen something to upload once
		// it opens.
		answers(person("Sam", TestSupport.USER, "05-Mar-2014", 0, true), 70);
		Activity activity = open();
		drain();
		// Drained a second time so that work queued by the first round's tasks, such as the
		// answers upload after the profile upload, also settles before the click.
		drain();
		CountDownLatch stopped = new CountDownLatch(1);
		activity.findViewById(sortButtons()[0]).performClick();
		// Runs after the profile upload, so the answers upload queued by it meets a stopped server.
		AsyncTask.execute(() -> {
			try {
				TestSupport.pauseBackend(true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			stopped.countDown();
		});
		try {
			// Waits until the backend process is stopped. The sleep gives the queued answers
			// upload time to start and block on the silent server.
			stopped.await();
			Thread.sleep(500);
			// Writes a second profile off the main thread. If the waiting upload holds the
			// database, get throws a TimeoutException after five seconds and the test fails.
			CompletableFuture.runAsync(() -> person("Lee", null, "", 0, false)).get(5, TimeUnit.SECONDS);
		} finally {
			// Resumed in finally so the drain and later tests do not meet a frozen server, even
			// when the timeout fires.
			TestSupport.pauseBackend(false);
			drain();
		}
	}
}
