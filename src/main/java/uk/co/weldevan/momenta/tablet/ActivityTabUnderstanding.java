/*
 * Shows the understanding tab for one person: it reads a person ID from the launching intent,
 * looks the person up, and fills in the profile title, a message built from the person's
 * understanding table, and the character image for the person's disc result. When no person is
 * found, those views keep their layout contents and only the random accessory graphic is set.
 */
package uk.co.weldevan.momenta.tablet;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.Character;
import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.utils.UiUtils;
import uk.co.weldevan.momenta.widgets.CFTextView;
import uk.co.weldevan.momenta.widgets.NetworkedCacheableImageView;

public class ActivityTabUnderstanding extends ActivityTabBase {
    private static final String TAG = ActivityTabUnderstanding.class.getSimpleName();

    private long mPersonID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_understanding);

        NetworkedCacheableImageView charImage = (NetworkedCacheableImageView) findViewById(R.id.character_image);
        CFTextView profileTitle = (CFTextView) findViewById(R.id.activity_tab_understanding_profile_title);
        CFTextView understandingDetails = (CFTextView) findViewById(R.id.activity_tab_understanding_message);
        ImageView accessoryView = (ImageView) findViewById(R.id.activity_tab_understanding_accessory);

        // Defaults to -1 when the intent has no "personId" extra; the ID goes straight to the
        // lookup, and a null result skips all the person-specific views below.
        mPersonID = getIntent().getLongExtra("personId", -1L);
        Person person = AAUtils.getPerson(mPersonID);
        if (person != null) {
            Character character = AAUtils.getCharacter(person.discResult);
            ContentTable table = AAUtils.getUnderstandingTable(person);
            profileTitle.setText(person.getProfileTitleName());

            // Build the understanding details from the table content and set
            // it in the UI
            String details = "";
            // The title and detail are joined by a blank line only when the title is non-empty.
            // With only a detail, the message is just the detail; with only a title, it ends in
            // two newlines.
            if (!TextUtils.isEmpty(table.getContent_3_title())) {
                details += table.getContent_3_title();
                details += "\n\n";
            }

            if (!TextUtils.isEmpty(table.getContent_3_detail())) {
                details += table.getContent_3_detail();
            }

            understandingDetails.setText(details);

            // Load the Character image
            charImage.loadImage(GBEHelper.getAssetURL(character.getCharacterAssetImageFileName()), true);

        }

        // This sits outside the null check, so the accessory appears even for an unknown person.
        accessoryView.setImageResource(UiUtils.getRandomAccessoryGraphic());
    }
}
