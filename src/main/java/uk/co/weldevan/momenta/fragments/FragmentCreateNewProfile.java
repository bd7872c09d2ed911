/*
 * Shows the first-launch screen with two tilted image buttons: one opens the new-profile dialog
 * and the other plays the tutorial video. The layout is inflated in onCreateView and kept in
 * mRootView. onActivityCreated then searches that view for the buttons, so the view must exist
 * before the activity callback. newInstance stores a "title" string in the fragment arguments.
 */
package uk.co.weldevan.momenta.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nineoldandroids.view.ViewHelper;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.utils.DialogUtils;
import uk.co.weldevan.momenta.utils.VideoUtils;

/**
 * Displays initial launch fragment
 *
 */
public class FragmentCreateNewProfile extends SherlockFragment {

    private Activity mActivity;
    /**
     * Obtained once the activity exists in onActivityCreated; hideKeybord relies on it.
     */
    private InputMethodManager inputMethodManager;
    private ImageView startImageView;
    private ImageView tutorialImageView;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_create_new_profile, container, false);
        return mRootView;
    }

    /**
     * Factory that puts the title in the argument bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static FragmentCreateNewProfile newInstance(String title) {
        FragmentCreateNewProfile mCreateNewProfilePreludeFragment = new FragmentCreateNewProfile();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        mCreateNewProfilePreludeFragment.setArguments(bundle);
        return mCreateNewProfilePreludeFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mActivity = getActivity();
        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        startImageView = (ImageView) mRootView.findViewById(R.id.start_image_btn);
        // The start button is rotated by -5 and the tutorial button by +5, so they lean in
        // opposite directions.
        ViewHelper.setRotation(startImageView, -5);
        tutorialImageView = (ImageView) mRootView.findViewById(R.id.tutorial_imageview_button);
        ViewHelper.setRotation(tutorialImageView, 5);
        startImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown through the activity hosting the fragment at click time.
                DialogUtils.showNewProfileDialog(getSherlockActivity());
            }
        });
        tutorialImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current activity to VideoUtils to start the tutorial video.
                VideoUtils.playTutorialVideo(getSherlockActivity());
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    public boolean processString() {
        return false;
    }

    public void hideKeybord(View v) {
        // Hides the soft keyboard attached to the given view's window; the flags value 0 adds no
        // extra conditions.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
