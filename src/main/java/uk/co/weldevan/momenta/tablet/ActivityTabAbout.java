/*
 * Shows the About screen: a button that plays a bundled video, a button that opens Twitter through
 * SocialUtils, and an expandable list filled by AboutAdapter. It inherits the fade transition,
 * landscape lock and side menu from ActivityTabBase.
 */
package uk.co.weldevan.momenta.tablet;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.adapters.AboutAdapter;
import uk.co.weldevan.momenta.utils.SocialUtils;
import uk.co.weldevan.momenta.utils.VideoUtils;

public class ActivityTabAbout extends ActivityTabBase {

	private static final String TAG = ActivityTabAbout.class.getSimpleName();

	private ActionSlideExpandableListView mListView;
	private AboutAdapter mAdapter;
	private ImageView mAboutVideo;

	@Override
	protected void onCreate(Bundle arg0) {
		Log.d(TAG, "onCreate()");
		super.onCreate(arg0);

		// Set view
		setContentView(R.layout.activity_tab_about);

		// Find views
		mAboutVideo = (ImageView) findViewById(R.id.about_you_video_button);
		// The layout must give the list the android.R.id.list id, because the list is looked up
		// under that id.
		mListView = (ActionSlideExpandableListView) findViewById(android.R.id.list);

		mAboutVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The file name is passed to VideoUtils as it stands, so it has to match the
				// bundled video's name exactly.
				VideoUtils.playVideo(ActivityTabAbout.this, "MomentaAboutVideo.mp4");
			}
		});

		ImageView twitterButton = (ImageView) findViewById(R.id.activity_tab_about_twitter);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocialUtils.showTwitter(ActivityTabAbout.this);
			}
		});

		// Runs after the list has been found, because initList() sets the adapter on mListView.
		initList();
	}

	private void initList() {
		mAdapter = new AboutAdapter(this);
		mListView.setAdapter(mAdapter);
	}

}
