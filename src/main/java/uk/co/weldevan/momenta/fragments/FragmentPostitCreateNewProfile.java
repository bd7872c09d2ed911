/*
 * Fragment with a single page whose button opens ActivityCreateNewProfile. The view is inflated in
 * onCreateView, and its button is wired later in onActivityCreated.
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
import uk.co.weldevan.momenta.activities.ActivityCreateNewProfile;

public class FragmentPostitCreateNewProfile extends SherlockFragment {
    /**
     * Factory that stores the given title in the arguments Bundle under the key "title".
     */
    public static FragmentPostitCreateNewProfile newInstance(String title) {
        FragmentPostitCreateNewProfile createMenuFragment = new FragmentPostitCreateNewProfile();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        createMenuFragment.setArguments(bundle);
        return createMenuFragment;
    }

    private View mRootView;
    private ImageView createProfileImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.igyp_create_new_profile, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Relies on mRootView saved in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated. The listener is attached before the superclass call.
        createProfileImageView = (ImageView) mRootView.findViewById(R.id.create_new_profile_button);
        createProfileImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            startActivity(new Intent(getSherlockActivity(),
            ActivityCreateNewProfile.class));
            }
        });


        super.onActivityCreated(savedInstanceState);
    }
}
