/*
 * Shows a detail screen opened from the character activity screen. It shows the "message" extra as
 * the body text and a random accessory image, and, given a person id, the person's profile title
 * and character image. The heading text comes from the person, not from the "title" extra that the
 * caller also sends. With no person id, only the message and the accessory are filled in and an
 * error is logged.
 */
package uk.co.weldevan.momenta.tablet;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.utils.UiUtils;
import uk.co.weldevan.momenta.widgets.CFTextView;
import uk.co.weldevan.momenta.widgets.NetworkedCacheableImageView;

public class ActivityTabDeeperDive extends ActivityTabBase {

    private static final String TAG = ActivityTabDeeperDive.class.getSimpleName();

    @Override
    protected void onCreate(Bundle arg0) {
        Log.d(TAG, "onCreate()");
        super.onCreate(arg0);

        // Set view
        setContentView(R.layout.activity_tab_deeper_dive);

        // find views
        CFTextView headerView = (CFTextView) findViewById(R.id.activity_tab_deeper_dive_heading_title);
        CFTextView messageView = (CFTextView) findViewById(R.id.activity_tab_deeper_dive_message);
        NetworkedCacheableImageView charImageView = (NetworkedCacheableImageView) findViewById(R.id.character_image);
        ImageView accessoryView = (ImageView) findViewById(R.id.activity_tab_deeper_dive_accessory);

        // A new random accessory graphic is picked every time the screen is created.
        accessoryView.setImageResource(UiUtils.getRandomAccessoryGraphic());

        // get the params
        String message = getIntent().getStringExtra("message");
        // Missing ids come back as -1, and the boxed Long is unboxed again when it is compared
        // with -1 below.
        Long personID = getIntent().getLongExtra("personId", -1);

        // An empty or missing message leaves the message view with whatever text the layout gives
        // it.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }


        if (personID != -1) {
            // Here the heading comes from the person's profile title, so the "title" extra sent by
            // the character activity screen is not used.
            Person person = AAUtils.getPerson(personID);

            // set the heading
            headerView.setText(person.getProfileTitleName());

            // Load the image
            uk.co.weldevan.momenta.model.Character character = AAUtils.getCharacter(person.discResult);
            // The character comes from discResult, as on the character activity screen, so both
            // screens show the same image for a person.
            charImageView.loadImage(GBEHelper.getAssetURL(character.getCharacterAssetImageFileName()), false);

        } else {
            // Without an id the heading and character image keep their layout defaults.
            Log.e(TAG, "Person ID not passed through...");
        }
    }
}
