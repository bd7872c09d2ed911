/*
 * Lists the content headings for one person's activity and opens the detail screen for the heading
 * tapped. init reads "personId" and "activity" from the arguments and fills the header. It then
 * builds a ContentHeadingsAdapter over AAUtils.getContentList for the person's profile title and
 * that activity, passing "Priority_Order" along. A tap sends "personId" and the row's id as
 * "tableId" to FragmentContentDetail, which reloads both records from these ids.
 */
package uk.co.weldevan.momenta.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.activeandroid.widget.ModelAdapter;

import java.util.List;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.activities.ActivityBase;
import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.widgets.NetworkedCacheableImageView;

/**
 * Displays headings of content based on character activity
 *
 *
 */
public class FragmentContentHeading extends SherlockListFragment {

    private static final String TAG = FragmentContentHeading.class.getSimpleName();

    private TextView mActivityTitleView;
    private TextView mProfileTitleView;
    private NetworkedCacheableImageView mProfileImageView;

    private Long mPersonID;
    private Person mPerson;
    private uk.co.weldevan.momenta.model.Character mCharacter;
    private String mActivity;
    /**
     * Set only when init reaches its last steps; onListItemClick reads rows from it.
     */
    private ContentHeadingsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_headings, container, false);
        mProfileTitleView = (TextView) view.findViewById(R.id.profile_title);
        mActivityTitleView = (TextView) view.findViewById(R.id.fragment_content_headings_title);
        mProfileImageView = (NetworkedCacheableImageView) view.findViewById(R.id.character_image);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ContentTable table = mAdapter.getItem(position);
        displayContent(table);
    }

    private void init() {
        // Any failure is logged. The header fields after the failing step stay unset, and the list
        // gets no adapter.
        try {
            mPersonID = getArguments().getLong("personId");
            mActivity = getArguments().getString("activity");
            mPerson = AAUtils.getPerson(mPersonID);
            mCharacter = AAUtils.getCharacter(mPerson.discResult);
            mActivityTitleView.setText(mActivity);
            mProfileTitleView.setText(mPerson.getProfileTitleName());
            mProfileImageView.loadImage(GBEHelper.getAssetURL(mCharacter.getCharacterAssetImageFileName()), false);
            // Rows come from the overridden getView, which inflates row_content_heading itself
            // instead of using the ids passed here.
            mAdapter = new ContentHeadingsAdapter(getSherlockActivity(), 0, 0, AAUtils.getContentList(getSherlockActivity(),
                    mPerson.profileTitleName, mActivity, "Priority_Order"));
            setListAdapter(mAdapter);
        } catch (Exception e) {
            Log.e(TAG, "Error:", e);
        }
    }

    /**
     * Only the two ids travel in the bundle; the detail screen looks the records up again.
     */
    private void displayContent(ContentTable table) {
        Bundle b = new Bundle();
        b.putLong("personId", mPersonID);
        b.putLong("tableId", table.getId());
        ((ActivityBase) getSherlockActivity()).showFragment(FragmentContentDetail.class, true, b);
    }

    /**
     * Holds a row's title view in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView headingTitle;
    }

    private class ContentHeadingsAdapter extends ModelAdapter<ContentTable> {

        private LayoutInflater mInflater;

        public ContentHeadingsAdapter(Context context, int resource, int textViewResourceId, List<ContentTable> objects) {
            super(context, resource, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            ContentTable currentItem = getItem(position);
            // A new row is inflated and given a holder, and a recycled row reuses the holder from
            // its tag. Either way the title is reset for this position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_content_heading, null);
                holder = new ViewHolder();
                holder.headingTitle = (TextView) convertView.findViewById(R.id.row_content_heading_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.headingTitle.setText(currentItem.getContent_heading());
            return convertView;
        }
    }

}
