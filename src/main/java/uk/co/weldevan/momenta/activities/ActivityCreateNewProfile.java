/*
 * Starts the new-profile flow by adding the create-new-profile fragment to the content container,
 * but only on a fresh start.
 */
package uk.co.weldevan.momenta.activities;

import android.os.Bundle;

import uk.co.weldevan.momenta.fragments.FragmentCreateNewProfile;

/**
 * Hosts the start of a new profile.
 */
public class ActivityCreateNewProfile extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// Uses add rather than showFragment because the fragment comes from its own factory
			// with a string key; restoration re-attaches it after recreation.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, FragmentCreateNewProfile.newInstance("create_new_profile")).commit();
		}
	}
}
