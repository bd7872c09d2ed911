package uk.co.weldevan.momenta.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import uk.co.weldevan.momenta.fragments.FragmentContentDetail;

/**
 * Base class for the phone screens. It locks portrait and swaps fragments in the content
 * container. Subclasses set their own transitions in onPause.
 */
public class ActivityBase extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lock orientation to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Replaces the fragment in the content container with a new instance of cls.
	 */
	public void showFragment(Class<? extends Fragment> cls, boolean addToBackStack, Bundle args) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragment sits in android.R.id.content, so only one content
		// fragment is shown at a time.
		ft.replace(android.R.id.content, Fragment.instantiate(this, cls.getName(), args));
		// Without a back stack entry, Back leaves the activity instead of returning to the
		// fragment that was replaced.
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	/**
	 * Back on a content detail either leaves its deeper dive or pops it.
	 */
	@Override
	public void onBackPressed() {
		Fragment frag = getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Only a detail fragment in the content container gets this handling. Every other fragment
		// gets the default Back.
		if (frag instanceof FragmentContentDetail) {
			((FragmentContentDetail) frag).compatBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
