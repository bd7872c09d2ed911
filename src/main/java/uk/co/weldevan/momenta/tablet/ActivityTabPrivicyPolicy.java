/*
 * Shows the privacy policy layout and sets its accessory image to the drawable returned by
 * UiUtils.getRandomAccessoryGraphic.
 */
package uk.co.weldevan.momenta.tablet;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.utils.UiUtils;

public class ActivityTabPrivicyPolicy extends ActivityTabBase {
    private static final String TAG = ActivityTabPrivicyPolicy.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab_privacy);

        ImageView accessoryView = (ImageView) findViewById(R.id.activity_tab_privacy_accessory);

        // The graphic is chosen each time the screen is created, so it may differ between visits.
        accessoryView.setImageResource(UiUtils.getRandomAccessoryGraphic());
    }
}
