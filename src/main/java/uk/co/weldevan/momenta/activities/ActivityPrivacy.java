package uk.co.weldevan.momenta.activities;

import android.os.Bundle;
import android.widget.ImageView;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.utils.UiUtils;

/**
 * Static privacy screen for the phone; it has no side menu, so it is safe before login.
 */
public class ActivityPrivacy extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_privacy);

		ImageView accessoryView = (ImageView) findViewById(R.id.activity_privacy_accessory);
		// A new random accessory is picked on every create, so it can change when the screen is
		// recreated.
		accessoryView.setImageResource(UiUtils.getRandomAccessoryGraphic());
	}
}
