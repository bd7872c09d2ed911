/*
 * Shows the start screen for creating a profile, with buttons for the tutorial video, the About
 * video and the new-profile dialog. The start button and the badge button both open that same
 * dialog.
 */
package uk.co.weldevan.momenta.tablet;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.utils.DialogUtils;
import uk.co.weldevan.momenta.utils.VideoUtils;

public class ActivityTabCreateProfileStart extends ActivityTabBase {

	private static final String TAG = ActivityTabCreateProfileStart.class.getSimpleName();

	@Override
	protected void onCreate(Bundle arg0) {
		Log.d(TAG, "onCreate()");
		super.onCreate(arg0);

		// Set view
		setContentView(R.layout.activity_tab_create_profile_start);

		// Find views
		ImageView playTutorialButton = (ImageView) findViewById(R.id.play_button_tutorial);
		// The About video button uses the same view id as the one on the About screen, so the two
		// layouts share the id.
		ImageView playAboutButton = (ImageView) findViewById (R.id.about_you_video_button);
		ImageView startButton = (ImageView) findViewById(R.id.start_image_btn);
		ImageView badgeButton = (ImageView) findViewById(R.id.activity_tab_create_profile_start_badge_button);

		playTutorialButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The tutorial uses VideoUtils' own tutorial method, while the About video below
				// is chosen by its file name.
				VideoUtils.playTutorialVideo(ActivityTabCreateProfileStart.this);
			}
		});
		
		playAboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plays the same bundled file that the About screen plays.
				VideoUtils.playVideo(ActivityTabCreateProfileStart.this, "MomentaAboutVideo.mp4");				
			}
		});

		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Profile creation starts inside DialogUtils, and this screen only opens the
				// dialog.
				DialogUtils.showNewProfileDialog(ActivityTabCreateProfileStart.this);
			}
		});

		badgeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The badge works as a second way in to the same dialog, with the same behaviour
				// as the start button.
				DialogUtils.showNewProfileDialog(ActivityTabCreateProfileStart.this);
			}
		});
	}
}
