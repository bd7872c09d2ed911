/*
 * Shows the tutorial screen: an image that plays the tutorial video through VideoUtils when
 * tapped, above a list whose rows all come from TutorialAdapter. onCreate looks up both views and
 * wires the tap before initList fills the list.
 */
package uk.co.weldevan.momenta.tablet;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.adapters.TutorialAdapter;
import uk.co.weldevan.momenta.utils.VideoUtils;

public class ActivityTabTutorial extends ActivityTabBase {
	
	private static final String TAG = ActivityTabTutorial.class.getSimpleName();
	
	private ListView mListView;
	private TutorialAdapter mAdapter;
	private ImageView mTutorialVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.d(TAG, "onCreate()");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_tutorial);

		// init list
		mTutorialVideo = (ImageView) findViewById(R.id.tutorial_imageview_button);
		mListView = (ListView) findViewById(android.R.id.list);
		
		mTutorialVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoUtils.playTutorialVideo(ActivityTabTutorial.this);
			}
		});

		initList();
	}
	
	/**
	 * The adapter takes only the activity, so the list content is fixed by TutorialAdapter; this
	 * runs once, after the views are found.
	 */
	private void initList() {
		
		mAdapter = new TutorialAdapter(this);
		mListView.setAdapter(mAdapter);
	}
}
