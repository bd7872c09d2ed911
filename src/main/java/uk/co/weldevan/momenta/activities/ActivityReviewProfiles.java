/*
 * Shows the list of saved profiles as this screen's only fragment, once per fresh start, off the
 * back stack so Back leaves the activity.
 */
package uk.co.weldevan.momenta.activities;

import android.os.Bundle;

import uk.co.weldevan.momenta.fragments.FragmentReviewProfiles;

/**
 * Hosts the list of saved profiles.
 */
public class ActivityReviewProfiles extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			showFragment(FragmentReviewProfiles.class, false, null);
		}
	}
}
