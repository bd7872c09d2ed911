package uk.co.weldevan.momenta.activities;

import android.os.Bundle;

import uk.co.weldevan.momenta.fragments.FragmentReviewProfileEditScale;

/**
 * Hosts the edit of one scale; the extras (personId, currentQuestion) become its arguments.
 */
public class ActivityReviewProfileEditScale extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// The intent extras become the fragment's arguments unchanged. An intent without
			// extras gives it none.
			showFragment(FragmentReviewProfileEditScale.class, false, getIntent().getExtras());
		}
	}
}
