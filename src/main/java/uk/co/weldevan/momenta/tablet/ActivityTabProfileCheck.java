/*
 * Shows the profile check for one person, whose id comes from the "personId" intent extra. The
 * person is loaded through AAUtils, then their discResult gives the character, and the person
 * gives the profile-check ContentTable. The title, detail text and character image come from
 * these, and up to two hints are shown in order.
 */
package uk.co.weldevan.momenta.tablet;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.utils.AppMsgHelper;
import uk.co.weldevan.momenta.utils.UiUtils;
import uk.co.weldevan.momenta.widgets.NetworkedCacheableImageView;

public class ActivityTabProfileCheck extends ActivityTabBase {
    private static final String TAG = ActivityTabProfileCheck.class.getSimpleName();

    /**
     * Holds -1 when the launching intent carried no "personId" extra.
     */
    private long mPersonID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab_profile_check);

        NetworkedCacheableImageView charImage = (NetworkedCacheableImageView) findViewById(R.id.character_image);

        TextView profileTitle = (TextView) findViewById(R.id.activity_tab_profile_check_profile_title);
        TextView profileCheckDetails = (TextView) findViewById(R.id.activity_tab_profile_check_message);
        ImageView accessoryView = (ImageView) findViewById(R.id.activity_tab_profile_check_accessory);

        mPersonID = getIntent().getLongExtra("personId", -1);

        Person person = AAUtils.getPerson(mPersonID);

        uk.co.weldevan.momenta.model.Character character = AAUtils.getCharacter(person.discResult);

        ContentTable table = AAUtils.getProfileCheckTable(person);

        profileTitle.setText(person.getProfileTitleName());

        // Puts the table's third title, then a blank line, then its third detail; for example,
        // title "A" and detail "B" give "A\n\nB". An empty title leaves only the detail, and an
        // empty detail leaves the title followed by the blank line.
        String details = "";
        if (!TextUtils.isEmpty(table.getContent_3_title())) {
            details += table.getContent_3_title();
            details += "\n\n";
        }

        if (!TextUtils.isEmpty(table.getContent_3_detail())) {
            details += table.getContent_3_detail();
        }

        profileCheckDetails.setText(details);

        charImage.loadImage(GBEHelper.getAssetURL(character.getCharacterAssetImageFileName()), true);
        accessoryView.setImageResource(UiUtils.getRandomAccessoryGraphic());

        // The second hint is shown only when showHint returns true for the first, so the two
        // always appear in this order.
        if (AppMsgHelper.showHint(this, R.string.hint_profile_check_1)) {
            AppMsgHelper.showHint(this, R.string.hint_profile_check_2);
        }
    }
}
