/*
 * Fragment showing a single page whose button starts ActivityAbout; it keeps no state beyond the
 * inflated view and that button.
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
import uk.co.weldevan.momenta.activities.ActivityAbout;

public class FragmentPostitAbout extends SherlockFragment {
    /**
     * Factory that stores the given title in the arguments Bundle under the key "title" before the
     * fragment is attached.
     */
    public static FragmentPostitAbout newInstance(String title) {
        FragmentPostitAbout createMenuFragment = new FragmentPostitAbout();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        createMenuFragment.setArguments(bundle);
        return createMenuFragment;
    }

    private ImageView aboutyoubutton;

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.igyp_about_page_layout, container, false);
        aboutyoubutton = (ImageView) mRootView.findViewById(R.id.about_you_button);
        aboutyoubutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The extras Bundle is empty, so the started activity receives no extra values
                // from this click.
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getSherlockActivity(), ActivityAbout.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });



        return mRootView;
    }
}
