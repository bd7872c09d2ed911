/*
 * Shows a person's profile title, an "understanding" text and a character image. init runs after
 * the views are found and reads "personId", loads the person, their character from discResult and
 * their understanding ContentTable. The text joins that table's content 3 title and detail.
 */
package uk.co.weldevan.momenta.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.widgets.NetworkedCacheableImageView;

public class FragmentUnderstand extends SherlockFragment {

    private static final String TAG = FragmentUnderstand.class.getSimpleName();

    private Person mPerson;
    private Long mPersonID;

    private TextView mProfileTitleText;
    private TextView mUnderstandText;

    /**
     * Fully qualified, which keeps this type apart from java.lang.Character.
     */
    private uk.co.weldevan.momenta.model.Character mCharacter;
    private NetworkedCacheableImageView mProfileImage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_understanding_profile_check, container, false);

        mProfileTitleText = (TextView) view.findViewById(R.id.person_title);
        mUnderstandText = (TextView) view.findViewById(R.id.understand_text);
        mProfileImage = (NetworkedCacheableImageView) view.findViewById(R.id.understanding_person_fragment_profile_pic);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    private void init() {

        // Any exception, such as a missing person, table or character, is logged and leaves the
        // remaining views as the layout set them.
        try {
            // get human information
            mPersonID = getArguments().getLong("personId");
            mPerson = AAUtils.getPerson(mPersonID);

            // get character information
            mCharacter = AAUtils.getCharacter(mPerson.discResult);
            // get the understanding content
            ContentTable table = AAUtils.getUnderstandingTable(mPerson);


            // set the human name in top text
            mProfileTitleText.setText(mPerson.getProfileTitleName());


            // get feedback content, using title as heading
            String details = "";

            // The title and a blank line are added only when a title exists. For example, title
            // "X" and an empty detail give "X\n\n", and both empty leave the text blank.
            if (!TextUtils.isEmpty(table.getContent_3_title())) {
                details += table.getContent_3_title();
                details += "\n\n";
            }
            if (!TextUtils.isEmpty(table.getContent_3_detail())) {
                details += table.getContent_3_detail();
            }
            // set contents
            mUnderstandText.setText(details);

            // set the image
            mProfileImage.loadImage(GBEHelper.getAssetURL(mCharacter.getCharacterAssetImageFileName()), false);

        } catch (Exception e) {
            Log.e(TAG, "Error:", e);
        }
    }
}
