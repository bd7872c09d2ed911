/*
 * Builds the about screen. onCreateView inflates the layout, keeps the expandable list and wires
 * the video and social buttons, then onViewCreated fills the list with an AboutAdapter. The list
 * reference has to be stored in onCreateView before initList runs, because initList only attaches
 * an adapter to it.
 */
package uk.co.weldevan.momenta.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.adapters.AboutAdapter;
import uk.co.weldevan.momenta.utils.SocialUtils;
import uk.co.weldevan.momenta.utils.VideoUtils;

/**
 * Responsible for displaying all viewable content on the 'about you' screen. List view is populated from the {@link AboutAdapter}.
 * Also opens Twitter and displays the about video.
 *
 */
public class FragmentAboutYou extends SherlockFragment {

    /**
     * Expandable list found by the platform list id; it gets its adapter in initList.
     */
    private ActionSlideExpandableListView mListView;
    private AboutAdapter mAdapter;
    private ImageView mAboutVideo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        mListView = (ActionSlideExpandableListView) view.findViewById(android.R.id.list);
        mAboutVideo = (ImageView) view.findViewById(R.id.about_you_video_button);
        // Each tap asks VideoUtils to play the bundled about video through whichever activity
        // hosts the fragment at click time.
        mAboutVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoUtils.playVideo(getSherlockActivity(),"MomentaAboutVideo.mp4");
            }
        });
        ImageView twitterButton = (ImageView)view.findViewById(R.id.fragment_about_twitter);
        // Hands the current activity to SocialUtils so it can open the social page.
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialUtils.showTwitter(getSherlockActivity());
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList();
    }

    /**
     * Runs after the view exists, so mListView is already set. A fresh adapter is built each time
     * the view is recreated.
     */
    private void initList() {
        mAdapter = new AboutAdapter(getSherlockActivity());
        mListView.setAdapter(mAdapter);
    }

}
