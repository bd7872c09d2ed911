package uk.co.weldevan.momenta.activities;

import android.os.Bundle;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.fragments.FragmentPostitAbout;
import uk.co.weldevan.momenta.fragments.FragmentPostitCreateNewProfile;
import uk.co.weldevan.momenta.fragments.FragmentPostitReviewProfiles;
import uk.co.weldevan.momenta.fragments.FragmentPostitSettings;
import uk.co.weldevan.momenta.fragments.FragmentPostitTutorial;
import uk.co.weldevan.momenta.utils.ContentDownloader;

/**
 * Phone home screen: one post-it per section, stacked in a scrolling column. The first start
 * downloads the content, as the tablet home does.
 */
public class ActivityHome extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		// This runs only on a fresh start. After recreation the five post-its are restored, and
		// adding them again would duplicate them.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.activity_home_create_profile, FragmentPostitCreateNewProfile.newInstance("create_new_profile"))
					.add(R.id.activity_home_review_profiles, FragmentPostitReviewProfiles.newInstance("review_profiles"))
					.add(R.id.activity_home_tutorial, FragmentPostitTutorial.newInstance("tutorial"))
					.add(R.id.activity_home_about, FragmentPostitAbout.newInstance("about"))
					.add(R.id.activity_home_settings, FragmentPostitSettings.newInstance("settings"))
					.commit();
		}

		// This sits outside the savedInstanceState check, so it runs on every onCreate.
		// downloadContent decides from its stored flag whether to fetch or only show the debug
		// dialog.
		new ContentDownloader(this).downloadContent();
	}

	@Override
	public void onBackPressed() {
		// Tells the login screen to finish too, as the tablet home does.
		ActivityLogin.FINISH_ACTIVITY = true;
		super.onBackPressed();
	}
}
