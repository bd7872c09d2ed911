/*
 * Shows the about-you fragment as this screen's only content; the savedInstanceState check keeps a
 * recreated activity from stacking a second copy.
 */
package uk.co.weldevan.momenta.activities;

import android.os.Bundle;

import uk.co.weldevan.momenta.fragments.FragmentAboutYou;

/**
 * Hosts the about screen.
 */
public class ActivityAbout extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// Passing false keeps this first fragment off the back stack, so Back closes the
			// activity instead of leaving an empty container.
			showFragment(FragmentAboutYou.class, false, null);
		}
	}
}
