/*
 * Lists the activities available for one person's character and opens the headings screen for the
 * one tapped. onViewCreated first runs init, which loads the person and character from the
 * "personId" argument and fills the header. It then starts GetContentTask, which queries
 * activities off the main thread and hands the result to initList. The task reads mCharacter set
 * by init, so init must run first; if init left it null, the unfiltered query is used. A tap
 * forwards the host activity's intent extras plus "personId" and the row's activity name to
 * FragmentContentHeading.
 */
package uk.co.weldevan.momenta.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.List;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.activities.ActivityBase;
import uk.co.weldevan.momenta.adapters.CharacterActivityAdaper;
import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.widgets.NetworkedCacheableImageView;

/**
 * Displays existing character activities
 *
 *
 */
public class FragmentCharacterActivityManagement extends SherlockListFragment {

    private static final String TAG = FragmentCharacterActivityManagement.class.getSimpleName();

    private TextView mPersonTitleView, mTopButton;
    private NetworkedCacheableImageView mProfileImageView;
    private CharacterActivityAdaper mAdapter;
    /**
     * Read from the arguments in init and passed on with every tap.
     */
    private Long mPersonID;
    private uk.co.weldevan.momenta.model.Character mCharacter;
    private Person mPerson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_character_activity_management, null);
        mProfileImageView = (NetworkedCacheableImageView) view.findViewById(R.id.character_image);
        mPersonTitleView = (TextView) view.findViewById(R.id.person_title);
        mTopButton = (TextView) view.findViewById(R.id.profile_title);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        new GetContentTask().execute();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter exists only once GetContentTask has delivered a non-null list.
        ContentTable table = mAdapter.getItem(position);
        Bundle b = new Bundle();
        // The activity's extras are copied first, so the two puts that follow override any extras
        // with the same keys.
        b.putAll(getActivity().getIntent().getExtras());
        b.putLong("personId", mPersonID);
        b.putString("activity", table.getActivity());
        ((ActivityBase) getSherlockActivity()).showFragment(FragmentContentHeading.class, true, b);
    }

    private void init() {
        // Any failure in the chain (arguments, person lookup, character lookup, image load) is
        // logged. The header fields after the failing step stay unset and mCharacter may stay
        // null.
        try {
            mPersonID = getArguments().getLong("personId");
            mPerson = AAUtils.getPerson(mPersonID);
            mCharacter = AAUtils.getCharacter(mPerson.discResult);
            mTopButton.setText(mPerson.getProfileTitleName());
            mPersonTitleView.setText(mPerson.getFname() + " is");
            mProfileImageView.loadImage(GBEHelper.getAssetURL(mCharacter.getCharacterAssetImageFileName()), false);
        } catch (Exception e) {
            Log.e(TAG, "Error:", e);
        }
    }

    private void initList(List<ContentTable> data) {
        // The task can finish after the fragment has been detached. With no activity the result is
        // dropped instead of building an adapter without a context.
        if (getSherlockActivity() != null) {
            mAdapter = new CharacterActivityAdaper(getSherlockActivity(), R.layout.row_character_activity);
            mAdapter.setData(data);
            setListAdapter(mAdapter);
        }
    }

    private class GetContentTask extends AsyncTask<Void, Void, List<ContentTable>> {

        @Override
        protected List<ContentTable> doInBackground(Void... params) {
            // Narrows activities to the character's profile title when init found a character, and
            // otherwise asks for all unique activities.
            if (mCharacter != null) {
                return AAUtils.getUniqueActivities(mCharacter.getProfile_title());
            } else {
                return AAUtils.getUniqueActivities();
            }
        }

        @Override
        protected void onPostExecute(List<ContentTable> unique) {
            // A null result is only logged, and the list keeps no adapter.
            if (unique != null) {
                initList(unique);
            } else {
                Log.e(TAG, "Error getting list content...");
            }
        }
    }
}
