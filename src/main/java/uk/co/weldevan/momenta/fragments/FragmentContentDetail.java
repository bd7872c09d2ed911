/*
 * Shows one content item for a person and lets the user toggle a "deeper dive" view of its third
 * section. onViewCreated runs init, which loads the person, character and content row from the
 * "personId" and "tableId" arguments and renders them through buildContent. It then logs a timed
 * analytics event that onDestroy ends. showDeeperDive fades the container out, flips
 * mIsDeeperDive, swaps the text, and fades back in. compatBackPressed reads the same flag, so back
 * first leaves the deeper dive before popping the fragment.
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
import com.flurry.android.FlurryAgent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.HashMap;
import java.util.Map;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.momenta.widgets.NetworkedCacheableImageView;

/**
 * Home of all the app amazing content. Shows a headline and some writing. Option to 'dig deeper' with nice animation and flurry presence
 * event.
 *
 */
public class FragmentContentDetail extends SherlockFragment {

    private static final String TAG = FragmentContentDetail.class.getSimpleName();
    private TextView mProfileTextView, mContentDetailDescriptionView, mContentDetailTitle;
    private NetworkedCacheableImageView mCharacterImage;
    private View mTellMeMoreButton, mContentDetailContainer;
    private Long mPersonID;
    private uk.co.weldevan.momenta.model.Character mCharacter;
    private Person mPerson;
    private ContentTable mContentTable;
    /**
     * True while only section three is on screen. It flips at the end of the fade-out, so it
     * always matches the text currently shown.
     */
    private boolean mIsDeeperDive = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_detail, container, false);
        mProfileTextView = (TextView) view.findViewById(R.id.fragment_content_detail_profile_title);
        mContentDetailTitle = (TextView) view.findViewById(R.id.fragment_content_detail_content_title);
        mCharacterImage = (NetworkedCacheableImageView) view.findViewById(R.id.character_image);
        mTellMeMoreButton = view.findViewById(R.id.fragment_content_detail_tell_me_more_button);
        mContentDetailDescriptionView = (TextView) view.findViewById(R.id.fragment_content_detail_description);
        mContentDetailContainer = view.findViewById(R.id.fragment_content_detail_content_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        // Each entry has its own try, so a null person or content row skips only the entries that
        // need it. The event is still logged with whatever was collected.
        Map<String, String> dataPoints = new HashMap<String, String>();
        try {
            dataPoints.put("profile", mPerson.profileTitleName);
        } catch (NullPointerException npe) {
        }
        try {
            dataPoints.put("content_title", mContentTable.getContent_heading());
        } catch (NullPointerException npe) {
        }
        try {
            dataPoints.put("company", PreferenceClass.getUserCompany(getActivity()));
        } catch (NullPointerException npe) {
        }
        try {
            // A null heading concatenates as "null" rather than throwing; only a null mPerson or
            // mContentTable skips this entry.
            dataPoints.put("combined", mPerson.profileTitleName + "_" + mContentTable.getContent_heading());
        } catch (NullPointerException npe) {
        }
        try {
            dataPoints.put("username", mPerson.username);
        } catch (NullPointerException npe) {
        }
        // The true argument makes this a timed event, which endTimedEvent in onDestroy closes.
        FlurryAgent.logEvent("Content_Viewed", dataPoints, true);
    }

    /**
     * If back has been pressed within a deeper dive then re-display content with animation, otherwise
     * pop the back stack.
     *
     */
    public void compatBackPressed() {
        // Inside a deeper dive, back runs the same animation, which flips the flag back and
        // rebuilds the normal content instead of leaving the screen.
        if (!mIsDeeperDive) {
            getSherlockActivity().getSupportFragmentManager().popBackStackImmediate();
        } else {
            showDeeperDive();
        }
    }

    private void init() {
        // Any exception, including one thrown inside buildContent, is logged. The screen then
        // keeps whatever fields were set before the failure.
        try {
            mPersonID = getArguments().getLong("personId");
            mPerson = AAUtils.getPerson(mPersonID);
            mCharacter = AAUtils.getCharacter(mPerson.discResult);
            mContentTable = AAUtils.getContentTable(getArguments().getLong("tableId"));
            buildContent();
        } catch (Exception e) {
            Log.e(TAG, "Error:", e);
        }
    }

    /**
     * Builds the entire content and correctly places on screen, collaborates with {@link #showDeeperDive()}.
     * Incorporates flipping C template content around accordingly and optional deeper dive content if content_3 is present.
     *
     */
    private void buildContent() {
        mProfileTextView.setText(mPerson.getProfileTitleName());
        mCharacterImage.loadImage(GBEHelper.getAssetURL(mCharacter.getCharacterAssetImageFileName()), false);
        mContentDetailTitle.setText(mContentTable.getContent_heading());
        String templateID = mContentTable.getTemplate_id();
        StringBuilder sb = new StringBuilder();
        // Template C keeps its text in section three, so that section is shown directly and no
        // button is offered.
        if (templateID.equalsIgnoreCase("C")) {
            // Template type C
            sb.append(mContentTable.getContent_3_title()).append("\n\n");
            sb.append(mContentTable.getContent_3_detail());
            mTellMeMoreButton.setVisibility(View.GONE);
            mTellMeMoreButton.setOnClickListener(null);
        } else {
            // Template type anything else
            sb.append(mContentTable.getContent_1_title()).append("\n\n");
            // Other templates join sections one and two with blank lines, e.g.
            // "T1\n\nD1\n\nT2\n\nD2".
            sb.append(mContentTable.getContent_1_detail()).append("\n\n");
            sb.append(mContentTable.getContent_2_title()).append("\n\n");
            sb.append(mContentTable.getContent_2_detail());

            // The button appears only when section three has a title or a detail. When both are
            // empty it is hidden and its listener cleared, so an earlier listener cannot fire.
            if (TextUtils.isEmpty(mContentTable.getContent_3_title()) && TextUtils.isEmpty(mContentTable.getContent_3_detail())) {
                mTellMeMoreButton.setVisibility(View.GONE);
                mTellMeMoreButton.setOnClickListener(null);
            } else {
                mTellMeMoreButton.setVisibility(View.VISIBLE);
                mTellMeMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showDeeperDive();
                    }
                });
            }
        }
        mContentDetailDescriptionView.setText(sb.toString());
    }

    @SuppressWarnings("deprecation")
    private void showDeeperDive() {
        // Both animators drive the same container's alpha. fadeInAnim is final so the listener
        // below can start it.
        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(mContentDetailContainer, "alpha", 1f, 0f);
        final ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(mContentDetailContainer, "alpha", 0f, 1f);
        fadeOutAnim.setDuration(500L);
        fadeInAnim.setDuration(500L);

        fadeOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The flag flips only once the container is fully transparent, so the text swap is
                // never visible.
                mIsDeeperDive = !mIsDeeperDive;
                // Leaving the dive calls buildContent, which restores title, profile text and
                // button for the template. Entering shows section three, with the person's profile
                // title as heading and the "more about" label.
                if (!mIsDeeperDive) {
                    buildContent();
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(mContentTable.getContent_3_title()).append("\n\n").append(mContentTable.getContent_3_detail());
                    mContentDetailDescriptionView.setText(sb.toString());
                    mContentDetailTitle.setText(mPerson.getProfileTitleName());
                    mProfileTextView.setText(R.string.more_about);
                    mTellMeMoreButton.setVisibility(View.GONE);
                    mTellMeMoreButton.setOnClickListener(null);
                }
                // Starting the fade-in from the end callback chains the two 500 ms animations into
                // one second.
                fadeInAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });

        fadeOutAnim.start();
    }

    @Override
    public void onDestroy() {
        // Closes the timed event started in onViewCreated.
        FlurryAgent.endTimedEvent("Content_Viewed");
        super.onDestroy();
    }
}
