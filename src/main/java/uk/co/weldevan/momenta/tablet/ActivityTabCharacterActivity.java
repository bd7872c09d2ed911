/*
 * Shows one character's content for a given activity. It takes a person id, or a person name as a
 * fallback, and the activity name from the Intent. The person's DISC result picks a Character
 * whose image is loaded, and the content rows are fetched for the person's profile title and the
 * activity. Tapping a row fills the heading and description. Rows with template "C" show only
 * their third title and detail. Other rows show the first two title and detail pairs and may offer
 * a "tell me more" button, which opens ActivityTabDeeperDive with the person id, the heading and
 * the third section's text.
 */
package uk.co.weldevan.momenta.tablet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.widget.ModelAdapter;

import java.util.List;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.ContentTable;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.widgets.CFTextView;
import uk.co.weldevan.momenta.widgets.NetworkedCacheableImageView;

/**
 * Shows a character's content for one activity
 *
 */
public class ActivityTabCharacterActivity extends ActivityTabBase {

    private static final String TAG = ActivityTabCharacterActivity.class.getSimpleName();

    /**
     * Set only when a person is found. If no person is found it stays null and no image or list is
     * set up.
     */
    private uk.co.weldevan.momenta.model.Character mCharacter;

    private ListView mListView;
    private ListAdapter mAdapter;
    private View mTellMeMoreButton;
    private TextView mDescriptionView;
    private CFTextView mDetailHeadingView;

    /**
     * The person id defaults to -1 when the "personId" extra is missing; a person found by name
     * sets it.
     */
    private long mPersonID;
    /**
     * The activity name, read from the "activity" extra. It is used both as the title and as a
     * filter for the content rows.
     */
    private String mActivity;

    @Override
    protected void onCreate(Bundle arg0) {
        Log.d(TAG, "onCreate()");
        super.onCreate(arg0);

        // Set view
        setContentView(R.layout.activity_tab_character_activity);

        // Find views
        mListView = (ListView) findViewById(android.R.id.list);
        CFTextView activityTextView = (CFTextView) findViewById(R.id.activity_tab_character_activity_title);
        CFTextView profileTitleLargeView = (CFTextView) findViewById(R.id.activity_tab_character_activity_profile_title);
        CFTextView profileTitleSmallView = (CFTextView) findViewById(R.id.activity_tab_character_activity_profile_title_small);
        mDescriptionView = (CFTextView) findViewById(R.id.activity_tab_character_activity_description);
        mTellMeMoreButton = findViewById(R.id.activity_tab_character_activity_tell_more_button);
        NetworkedCacheableImageView largeCharImage = (NetworkedCacheableImageView) findViewById(R.id.activity_tab_character_activity_large_char_image);
        NetworkedCacheableImageView smallCharImage = (NetworkedCacheableImageView) findViewById(R.id.activity_tab_character_activity_small_char_image);
        mDetailHeadingView = (CFTextView) findViewById(R.id.activity_tab_character_activity_detail_heading);

        // Find Params

        mPersonID = getIntent().getLongExtra("personId", -1);
        mActivity = getIntent().getStringExtra("activity");

        // The title is set before the person lookup, so it shows even when no person is found.
        activityTextView.setText(mActivity);

        // Get person (or find them by name)
        Person person = AAUtils.getPerson(mPersonID);
        // A null result here from the id lookup, for example with the -1 default, falls back to a
        // lookup by name.
        if (person == null) {
            String personName = getIntent().getStringExtra("personName");
            person = AAUtils.getPersonByName(personName);
        }

        // With no person from either lookup, onCreate ends here. The list then has no adapter and
        // mAdapter stays null.
        if (person != null) {
            // A person found by name passes its own id on.
            mPersonID = person.getId();
            // The character, and so both images, comes from the person's discResult.
            mCharacter = AAUtils.getCharacter(person.discResult);

            // Set text
            activityTextView.setText(mActivity);
            // The profile title is shown in both the large and the small title views.
            profileTitleLargeView.setText(person.profileTitleName);
            profileTitleSmallView.setText(person.profileTitleName);

            // Set images
            largeCharImage.loadImage(GBEHelper.getAssetURL(mCharacter.getCharacterAssetImageFileName()), true);
            // The same image is loaded into both views. Only the boolean flag passed to loadImage
            // differs between them.
            smallCharImage.loadImage(GBEHelper.getAssetURL(mCharacter.getCharacterAssetImageFileName()), false);

            // Setup list
            setupList(person);
        }
    }

    private void setupList(Person person) {

        // Init List
        mAdapter = new ListAdapter(this, 0, 0,
                AAUtils.getContentList(this, person.profileTitleName, mActivity, "Priority_Order"));
        // The rows are fetched for this person's profile title and the current activity, with
        // "Priority_Order" passed as the last argument.
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> lv, View view, int position, long id) {
                ContentTable table = mAdapter.getItem(position);
                displayContent(table);
            }
        });

        // Selects and shows the first row straight away. With no content rows the list stays
        // empty and nothing is shown.
        mListView.setSelection(0);
        // setSelection(0) only moves the list to the top. The detail pane is filled by this
        // explicit call, not by a click event.
        if (!mAdapter.isEmpty()) {
            displayContent(mAdapter.getItem(0));
        }

    }

    private void displayContent(final ContentTable table) {

        final String template = table.getTemplate_id();

        StringBuilder builder = new StringBuilder();
        mDetailHeadingView.setText(table.getContent_heading());

        // The template id must not be null, because equalsIgnoreCase is called on it. "c" and "C"
        // are both treated as the short template.
        if (template.equalsIgnoreCase("C")) {

            // Show only the tell-me-more headings
            builder.append(table.getContent_3_title());
            builder.append("\n\n");
            builder.append(table.getContent_3_detail());

            // no detail pane
            mTellMeMoreButton.setOnClickListener(null);
            // The listener is cleared together with the hide, so a button left over from an
            // earlier row cannot open a stale detail screen.
            mTellMeMoreButton.setVisibility(View.GONE);

        } else {

            // Show the description
            builder.append(table.getContent_1_title());
            builder.append("\n\n");
            builder.append(table.getContent_1_detail());
            builder.append("\n\n");

            builder.append(table.getContent_2_title());
            builder.append("\n\n");
            builder.append(table.getContent_2_detail());

            // Only tell more if there is something to show
            if (TextUtils.isEmpty(table.getContent_3_title()) && TextUtils.isEmpty(table.getContent_3_detail())) {

                // no detail pane
                mTellMeMoreButton.setOnClickListener(null);
                mTellMeMoreButton.setVisibility(View.GONE);

            } else {

                // The button is hidden only when both the third title and the third detail are
                // empty. Either one being non-empty shows it.
                mTellMeMoreButton.setVisibility(View.VISIBLE);

                // Set the tell me more button
                mTellMeMoreButton.setOnClickListener(new View.OnClickListener() {
                    // The click handler holds the final table and reads mPersonID when it is
                    // clicked, so it uses the id that was updated if the person was found by name.
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(ActivityTabCharacterActivity.this, ActivityTabDeeperDive.class);
                        // This passes the person's id, also when the person was found by name.
                        intent.putExtra("personId", mPersonID);
                        intent.putExtra("title", table.getContent_heading());
                        // The detail text is built as title, a blank line, then detail. For
                        // example, title "A" and detail "B" give "A\n\nB".
                        intent.putExtra("message", table.getContent_3_title() + "\n\n" + table.getContent_3_detail());
                        startActivity(intent);
                    }
                });

            }
        }

        // Set the description
        mDescriptionView.setText(builder.toString());
    }

    /**
     * Shows only each row's content heading. A new row view is inflated on every call and
     * convertView is not reused.
     */
    private class ListAdapter extends ModelAdapter<ContentTable> {

        private LayoutInflater mInflater;

        public ListAdapter(Context context, int resource, int textViewResourceId, List<ContentTable> objects) {
            super(context, resource, textViewResourceId, objects);

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflating with a null parent means the row's root layout parameters from the XML are
            // not applied against the list.
            View row = mInflater.inflate(R.layout.row_content_heading, null);

            CFTextView headingTitle = (CFTextView) row.findViewById(R.id.row_content_heading_title);
            ContentTable currentItem = getItem(position);
            headingTitle.setText(currentItem.getContent_heading());

            return row;
        }
    }
}
