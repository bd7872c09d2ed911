package uk.co.weldevan.momenta;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.weldevan.momenta.activities.ActivityProfileCreated;
import uk.co.weldevan.momenta.activities.ActivityQuestionnairePager;
import uk.co.weldevan.momenta.activities.ActivityReviewProfiles;

/** Saved profiles on the phone: the shared cases. */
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
}
