/*
 * Shows the tutorial fragment on a fresh start; after recreation the fragment manager restores it
 * instead of adding another.
 */
package uk.co.weldevan.momenta.activities;

import android.os.Bundle;

import uk.co.weldevan.momenta.fragments.FragmentPlayTutorial;

/**
 * Hosts the tutorial list.
 */
public class ActivityTutorial extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			showFragment(FragmentPlayTutorial.class, false, null);
		}
	}
}
