/*
 * Tutorial screen that inflates a layout with an expandable list and a button that plays the
 * tutorial video through VideoUtils. Once the view exists, it fills the list from a
 * TutorialAdapter.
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
import uk.co.weldevan.momenta.adapters.TutorialAdapter;
import uk.co.weldevan.momenta.utils.VideoUtils;

public class FragmentPlayTutorial extends SherlockFragment {

    private ActionSlideExpandableListView mListView;

    private TutorialAdapter mAdapter;

    private ImageView playTutorialButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_tutorial, container, false);

        // The list is found by the platform list id inside this fragment's own layout.
        mListView = (ActionSlideExpandableListView) view.findViewById(android.R.id.list);

        playTutorialButton = (ImageView) view.findViewById(R.id.about_you_video_button);
        playTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoUtils.playTutorialVideo(getSherlockActivity());
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so mListView is already bound when initList attaches the
        // adapter.
        initList();
    }

    private void initList() {
        // A new adapter is built each time the view is created, tied to the current host activity.
        mAdapter = new TutorialAdapter(getSherlockActivity());
        mListView.setAdapter(mAdapter);
    }
}
