package uk.co.weldevan.momenta.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;

import com.viewpagerindicator.CirclePageIndicator;

import uk.co.weldevan.momenta.MomentaApplication;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.callbacks.QuestionnaireCallback;
import uk.co.weldevan.momenta.fragments.FragmentQuestionnaire;
import uk.co.weldevan.momenta.widgets.CustomViewPager;

/**
 * Pager of six questionnaire pages that the user moves through by answering, not by swiping.
 */
public class ActivityQuestionnairePager extends ActivityBase implements
		QuestionnaireCallback {

	private QuestionFragmentPagerAdapter mMyFragmentPagerAdapter;
	private CirclePageIndicator mIndicator;
	private CustomViewPager mViewPager;
	private Long mPersonID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Animate out and animate in
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		setContentView(R.layout.activity_questionnaire_pager);

		mViewPager = (CustomViewPager) findViewById(R.id.main_pager_new);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

		if (getIntent() != null) {
			// Throws if the intent carries no extras, since getExtras() would return null.
			mPersonID = getIntent().getExtras().getLong("personId");
		}

		setupViewPager();
	}

	@Override
	protected void onPause() {
		// Animate out and animate in
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onPause();
	}

	/**
	 * Sets up the viewpager with the pager adapter so that the questions are
	 * loaded
	 */
	private void setupViewPager() {

		mMyFragmentPagerAdapter = new QuestionFragmentPagerAdapter(getSupportFragmentManager());

		mViewPager.setAdapter(mMyFragmentPagerAdapter);
		// Swiping is turned off so pages only change through moveToPage or the back key.
		mViewPager.setPagingEnabled(false);
		mIndicator.setViewPager(mViewPager);
	}

	private class QuestionFragmentPagerAdapter extends FragmentPagerAdapter {

		public QuestionFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {

			// set arguments for each fragment
			Bundle fbundle = new Bundle();
			fbundle.putBoolean("review", false);
			// Fragments get 1-based page numbers, so pager position 0 is page 1.
			fbundle.putInt("page", i + 1);
			fbundle.putLong("personId", mPersonID);

			return FragmentQuestionnaire.newInstance(ActivityQuestionnairePager.this, fbundle);

		}

		@Override
		public int getCount() {
			// Must match the number of questionnaire pages that FragmentQuestionnaire can show.
			return 6;
		}
	}

	/**
	 * Taps into the back button click to try to handle this in the questions to
	 * go back
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			int currentItem = mViewPager.getCurrentItem();

			// On the first page the activity finishes, yet still falls through and asks the pager
			// for item -1.
			if (currentItem == 0) {
				// go back to the home page
				finish();
			}

			mViewPager.setCurrentItem(currentItem - 1);
			// Tells the questionnaire fragments that the move came from going back.
			MomentaApplication.setPreviousPage(true);

			// In review mode back always leaves the questionnaire, whatever page is showing.
			if (MomentaApplication.reviewResults) {
				// Immediately finish. no animation
				finish();
			}

			handled = true;
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Receives callback from the {@link FragmentQuestionnaire} to allow page to
	 * move between questions
	 * 
	 * @param nextPage
	 */
	@Override
	public void moveToPage(int nextPage) {

		// -1 from the fragment means the last question was answered, so the pager returns to the
		// first page.
		final int lastItem = -1;

		if (nextPage == lastItem) {
			mViewPager.setCurrentItem(0);
		} else {

			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
		}
	}

	/**
	 * Restart the view pager - to allow reviews to work quicker
	 */
	@Override
	public void restartViewPager() {
		// A new adapter rebuilds every page, so reviewed answers are reloaded.
		setupViewPager();
	}
}
