/*
 * Shows a review of one person's answers across three swipeable FragmentReviewProfile pages, with
 * the person's first name shown above them. The person id arrives in the launching Intent and is
 * passed on to every page, to the questionnaire and to the profile-created screen. "Review"
 * reopens ActivityQuestionnairePager for the same person. "Continue" asks the loaded Person to
 * generate its profile. On success it opens ActivityProfileCreated; on failure it logs the failure
 * to analytics and shows an unable-to-profile dialog.
 */
package uk.co.weldevan.momenta.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.fragments.FragmentReviewProfile;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.utils.DialogUtils;
import uk.co.weldevan.momenta.utils.FlurryHelper;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.momenta.widgets.CFTextView;

public class ActivityReviewProfilePager extends ActivityBase {

	/**
	 * Fixes the adapter's page count, so getItem is only asked for positions 0, 1 and 2.
	 */
	private static final int NUMBER_OF_PAGES = 3;

	private ViewPager mViewPager;
	private MyFragmentPagerAdapter mMyFragmentPagerAdapter;
	private CirclePageIndicator mIndicator;

	private Long mPersonID;

	private TextView mPersonNameView;

	private View mReviewButton;
	private View mContinueButton;

	private Person mPerson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Animate out and animate in
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		setContentView(R.layout.activity_review_profile_pager);

		// The launching Intent must carry extras, or getExtras() returns null and this line
		// throws; if "personId" is absent, Bundle.getLong gives 0.
		mPersonID = getIntent().getExtras().getLong("personId");
		mPersonNameView = (CFTextView) findViewById(R.id.activity_review_profile_pager_person_name);

		mViewPager = (ViewPager) findViewById(R.id.activity_review_profile_pager_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.activity_review_profile_pager_indicator);

		mReviewButton = findViewById(R.id.activity_review_profile_pager_review_button);
		mContinueButton = findViewById(R.id.activity_review_profile_pager_continue_button);

		mMyFragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(mMyFragmentPagerAdapter);

		mIndicator.setViewPager(mViewPager);

		// Attach the on click listeners
		mReviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// start questionnaire for review
				Bundle b = new Bundle();
				b.putLong("personId", mPersonID);

				Intent intent = new Intent(ActivityReviewProfilePager.this,
						ActivityQuestionnairePager.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		mContinueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// generateProfile decides which branch runs: true leads on to the profile-created
				// screen, false to the failure dialog.
				if (mPerson.generateProfile(ActivityReviewProfilePager.this)) {

					// show a profile created modal
					if (PreferenceClass.inDebugMode(ActivityReviewProfilePager.this)) {
						// In debug mode the DISC result is shown first, and navigation happens
						// only when its button is pressed; outside debug mode the activity moves
						// on at once.
						DialogUtils.showDebugDISCResultDialog(ActivityReviewProfilePager.this, mPerson.discResult, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProfileCreated();
							}
						});
					} else {
						showProfileCreated();
					}
					

				} else {

					// Failed to profile
					FlurryHelper.trackUnableToProfile(
							ActivityReviewProfilePager.this, mPerson);
					// show a modal dialog to let them know
					DialogUtils.showUnableToProfileDialog(ActivityReviewProfilePager.this);
				}
			}
		});

		// The person is loaded after the click listeners are attached. This is safe because a
		// click cannot arrive until onCreate has returned, and by then mPerson is set.
		mPerson = AAUtils.getPerson(mPersonID);
		mPersonNameView.setText(mPerson.getFname());

		// Only the presence of the "invalid" key matters; its value is never read.
		if (getIntent().getExtras().containsKey("invalid")) {
			DialogUtils.showUnableToProfileDialog(this);
		}
	}

	/**
	 * Plays the reverse slide so leaving this screen mirrors the entry animation set in onCreate.
	 */
	@Override
	protected void onPause() {
		// Animate out and animate in
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onPause();
	}

	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {

			Bundle b = new Bundle();
			// Each page gets its zero-based position, so FragmentReviewProfile sees 0 to 2.
			b.putInt("page", i);
			b.putLong("personId", mPersonID);

			// Fragment.instantiate sets the bundle as the fragment's arguments.
			return Fragment.instantiate(ActivityReviewProfilePager.this,
					FragmentReviewProfile.class.getName(), b);
		}

		@Override
		public int getCount() {
			return NUMBER_OF_PAGES;
		}
	}

	private void showProfileCreated() {
		
		// create bundle and send to next activity
		Bundle b = new Bundle();
		b.putLong("personId", mPersonID);
		// The "update" flag is always true on this path.
		b.putBoolean("update", true);

		Intent intent = new Intent(ActivityReviewProfilePager.this,
				ActivityProfileCreated.class);
		intent.putExtras(b);
		startActivity(intent);
	}

}
