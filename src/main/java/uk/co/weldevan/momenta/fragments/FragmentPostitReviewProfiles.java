/*
 * Fragment with a single page whose large button opens ActivityReviewProfiles; the view is
 * inflated and its listener attached together in onCreateView.
 */
package uk.co.weldevan.momenta.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.activities.ActivityReviewProfiles;

public class FragmentPostitReviewProfiles extends SherlockFragment {
    /**
     * Factory that stores the given title in the arguments Bundle under the key "title".
     */
    public static FragmentPostitReviewProfiles newInstance(String title) {
        FragmentPostitReviewProfiles createMenuFragment = new FragmentPostitReviewProfiles();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        createMenuFragment.setArguments(bundle);
        return createMenuFragment;
    }

    private View mRootView;

    private ImageView largeImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.igyp_review_profiles, container, false);
        largeImageView = (ImageView) mRootView.findViewById(R.id.review_profile_button_large);
        // Each tap starts a new ActivityReviewProfiles with no extras.
        largeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getSherlockActivity(),
                        ActivityReviewProfiles.class));
            }
        });

        return mRootView;
    }
}
