package uk.co.weldevan.momenta.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;

/**
 * Plays "video_url" (a URL or a cached file path) or "video_asset_url" (an asset name on the
 * asset server), then closes. Used by the phone and the tablet, so no orientation is locked.
 */
public class ActivityVideoPlayer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_player);

		VideoView videoView = (VideoView) findViewById(R.id.activity_video_player_video);
		videoView.setMediaController(new MediaController(this));
		// The end of playback closes the screen and returns to the caller.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});

		Bundle extras = getIntent().getExtras();
		String url = extras.getString("video_url");
		// video_url wins when both extras are present.
		if (url == null) {
			url = GBEHelper.getAssetURL(extras.getString("video_asset_url"));
		}

		// Anything starting with http, https included, is streamed by URI. Any other string is
		// treated as a local file path.
		if (url.startsWith("http")) {
			videoView.setVideoURI(Uri.parse(url));
		} else {
			videoView.setVideoPath(url);
		}
		videoView.start();
	}
}
