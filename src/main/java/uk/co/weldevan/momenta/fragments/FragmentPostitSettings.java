/*
 * Fragment with a single page whose settings button opens VideoAdminActivity; the view is inflated
 * and its listener attached together in onCreateView.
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
import uk.co.weldevan.momenta.activities.VideoAdminActivity;

public class FragmentPostitSettings extends SherlockFragment {
    /**
     * Factory that stores the given title in the arguments Bundle under the key "title".
     */
    public static FragmentPostitSettings newInstance(String title) {
        FragmentPostitSettings createMenuFragment = new FragmentPostitSettings();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        createMenuFragment.setArguments(bundle);
        return createMenuFragment;
    }

    private ImageView settingsButton;

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.igyp_settings_layout, container, false);
        settingsButton = (ImageView) mRootView.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The extras Bundle is empty, so VideoAdminActivity receives no extra values from
                // this click.
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getSherlockActivity(), VideoAdminActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });



        return mRootView;
    }
}
