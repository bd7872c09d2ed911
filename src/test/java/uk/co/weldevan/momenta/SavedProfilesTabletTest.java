/*
 * Runs the shared saved-profile cases against the tablet's saved-profiles activity under the
 * tablet qualifiers. It adds one test of reopening a profile. That test follows a stored profile
 * from the list, through the created screen's review button, into profile creation. It then checks
 * that each of the eight stored answer scores sits on its matching scale.
 */
package uk.co.weldevan.momenta;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.tablet.ActivityTabProfileCreated;
import uk.co.weldevan.momenta.tablet.ActivityTabProfileCreation;
import uk.co.weldevan.momenta.tablet.ActivityTabSavedProfiles;

import static org.junit.Assert.assertEquals;

/** Saved profiles on the tablet: the shared cases, and reopening a profile for editing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.TABLET)
public class SavedProfilesTabletTest extends SavedProfilesCases {

	@Override
	Activity open() {
		return Robolectric.buildActivity(ActivityTabSavedProfiles.class).setup().get();
	}

	@Override
	int[] sortButtons() {
		return new int[] {R.id.activity_tab_saved_profiles_sort_alpha, R.id.activity_tab_saved_profiles_sort_date};
	}

	@Override
	Class<?>[] targets() {
		return new Class<?>[] {ActivityTabProfileCreated.class, ActivityTabProfileCreation.class};
	}

	@Test
	public void aReopenedProfileGoesBackThroughProfileCreationWithItsStoredAnswers() throws Exception {
		pioneer();
		// Content rows carry the same title that Sam's profile is given below, so the created
		// screen has activities to show for it.
		for (String activity : new String[] {"Selling", "Managing"}) {
			ContentTable row = new ContentTable();
			row.setProfile_title("The Pioneer");
			row.setActivity(activity);
			row.save();
		}
		Person sam = person("Sam", null, "05-Mar-2014", 0, false);
		// These fields are set after the person is first made, so the profile is saved again to
		// store them.
		sam.discResult = "SIC-D";
		sam.profileTitleName = "The Pioneer";
		sam.save();
		// One score per scale, compared by index, so the order matters: the sixth scale must show
		// 70.
		int[] scores = {10, 20, 30, 40, 50, 70, 80, 90};
		answers(sam, scores);
		Activity list = open();
		drain();
		tap(list(list), "Sam");
		// Built from the intent the list started, so the created screen receives the chosen
		// profile's extras rather than a bare launch.
		Activity created = Robolectric.buildActivity(ActivityTabProfileCreated.class, nextStarted(list)).setup().get();
		created.findViewById(R.id.activity_tab_profile_created_review_profile).performClick();
		Intent intent = nextStarted(created);
		// The creation screen gets its stored answers only through this intent, since nothing else
		// is passed to it.
		Activity creation = Robolectric.buildActivity(ActivityTabProfileCreation.class, intent).setup().get();
		int[] scales = {R.id.scale_1, R.id.scale_2, R.id.scale_3, R.id.scale_4, R.id.scale_5, R.id.scale_6,
				R.id.scale_7, R.id.scale_8};
		// Each SeekBar's progress must equal the stored score at the same index, e.g. scale_3
		// shows 30.
		for (int i = 0; i < scales.length; i++) {
			assertEquals(scores[i], ((SeekBar) creation.findViewById(scales[i])).getProgress());
		}
	}
}
