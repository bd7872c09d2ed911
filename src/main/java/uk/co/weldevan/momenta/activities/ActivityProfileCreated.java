package uk.co.weldevan.momenta.activities;

import android.os.Bundle;

import uk.co.weldevan.momenta.fragments.FragmentProfileCreated;

/**
 * Hosts the created profile; the extras (personId, review, update) become its arguments.
 */
public class ActivityProfileCreated extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// Without extras the fragment gets no arguments, since instantiate only sets non-null
			// ones.
			showFragment(FragmentProfileCreated.class, false, getIntent().getExtras());
		}
	}
}
