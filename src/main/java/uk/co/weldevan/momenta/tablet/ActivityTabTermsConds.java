/*
 * Shows the terms and conditions screen by setting its layout on top of the shared tablet base
 * activity.
 */
package uk.co.weldevan.momenta.tablet;

import android.os.Bundle;
import android.util.Log;

import uk.co.weldevan.momenta.R;

public class ActivityTabTermsConds extends ActivityTabBase {
	
	private static final String TAG = ActivityTabTermsConds.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.d(TAG, "onCreate()");
		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_tab_terms_conds);
	}
}
