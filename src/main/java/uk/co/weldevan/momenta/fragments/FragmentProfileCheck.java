/*
 * Shows the profile-check screen for one person. onCreateView inflates the layout and binds four
 * views, and onViewCreated shows up to two hints before calling init. init then fills those views:
 * it reads the person id from the arguments, loads the person, its character (from discResult) and
 * its profile-check content table, and sets the title, the button label, the explanatory text and
 * the character image. Because init writes to the bound views, it has to run after onCreateView.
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
import uk.co.weldevan.momenta.utils.AppMsgHelper;
import uk.co.weldevan.momenta.widgets.NetworkedCacheableImageView;

public class FragmentProfileCheck extends SherlockFragment {

    private static final String TAG = FragmentProfileCheck.class.getSimpleName();

    private TextView mProfileTitleText;
    private TextView mUnderstandText;
    private TextView mTopButton;
    private NetworkedCacheableImageView mProfileImage;

    /**
     * Read from the "personId" argument in init. Bundle.getLong returns 0 when the key is absent,
     * so the lookup then runs with id 0.
     */
    private Long mPersonID;
    private Person mPerson;
    private uk.co.weldevan.momenta.model.Character mCharacter;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_understanding_profile_check, container, false);

        mProfileTitleText = (TextView) v.findViewById(R.id.person_title);
        mUnderstandText = (TextView) v.findViewById(R.id.understand_text);
        mTopButton = (TextView) v.findViewById(R.id.top_paper_slice_id_button);
        mProfileImage = (NetworkedCacheableImageView)v.findViewById(R.id.understanding_person_fragment_profile_pic);
        return v;

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The second hint is shown only when showHint returns true for the first one.
        if (AppMsgHelper.showHint(getSherlockActivity(), R.string.hint_profile_check_1)) {
            AppMsgHelper.showHint(getSherlockActivity(), R.string.hint_profile_check_2);
        }
        init();
    }


    private void init() {
        // Any failure here, such as missing arguments or a null person, is logged. Views not yet
        // filled keep their layout contents.
        try {
            mPersonID = getArguments().getLong("personId");
            mPerson = AAUtils.getPerson(mPersonID);
            mCharacter = AAUtils.getCharacter(mPerson.discResult);

            ContentTable contentTable = AAUtils.getProfileCheckTable(mPerson);

            mProfileTitleText.setText(mPerson.getProfileTitleName());
            mTopButton.setText(R.string.profile_check_lower);

            // Builds the text as the title, a blank line, then the detail, and skips either part
            // when it is empty. For example, a title with no detail gives the title followed by
            // two newlines, and both empty gives an empty string.
            String understandText = "";
            if (!TextUtils.isEmpty(contentTable.getContent_3_title())) {
                understandText += contentTable.getContent_3_title();
                understandText += "\n\n";
            }
            if (!TextUtils.isEmpty(contentTable.getContent_3_detail())) {
                understandText += contentTable.getContent_3_detail();
            }

            mUnderstandText.setText(understandText);
            mProfileImage.loadImage(GBEHelper.getAssetURL(mCharacter.getCharacterAssetImageFileName()), false);
        }
        catch (Exception e) {
            Log.e(TAG, "Error:", e);
        }
    }

}
