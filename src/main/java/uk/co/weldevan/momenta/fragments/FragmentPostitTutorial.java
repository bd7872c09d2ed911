/*
 * Fragment with a single page whose play button opens ActivityTutorial; the view is inflated and
 * its listener attached together in onCreateView.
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
import uk.co.weldevan.momenta.activities.ActivityTutorial;

public class FragmentPostitTutorial extends SherlockFragment {
    /**
     * Factory that stores the given title in the arguments Bundle under the key "title".
     */
    public static FragmentPostitTutorial newInstance(String title) {
        FragmentPostitTutorial createMenuFragment = new FragmentPostitTutorial();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        createMenuFragment.setArguments(bundle);
        return createMenuFragment;
    }

    private ImageView imageView;

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.igyp_about_you_pro_with_tutorial_button, container, false);
        imageView = (ImageView) mRootView.findViewById(R.id.play_button_tutorial);
        imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The extras Bundle is empty, so ActivityTutorial receives no extra values from
                // this click.
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getSherlockActivity(), ActivityTutorial.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });



        return mRootView;
    }
}
