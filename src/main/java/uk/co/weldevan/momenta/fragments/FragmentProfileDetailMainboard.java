/*
 * Shows a person's profile hub screen and sends the user on to related screens. After the view is
 * built, init() reads "personId" from the arguments, loads the Person through AAUtils and fills
 * the title texts from its first name and profile title name. Four click targets each pack that
 * same id into a new Bundle. Three of them push a fragment through ActivityBase.showFragment, and
 * the review image starts ActivityReviewProfilePager. The listeners read mPersonID when clicked,
 * so they depend on init() having set it in onViewCreated.
 */
package uk.co.weldevan.momenta.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.activities.ActivityBase;
import uk.co.weldevan.momenta.activities.ActivityReviewProfilePager;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.utils.AAUtils;

public class FragmentProfileDetailMainboard extends SherlockFragment {
	private static final String TAG = FragmentProfileDetailMainboard.class.getSimpleName();
	private Button mUnderstandButton;
	private Button mProfileButton;
	private Person mPerson;
	private ImageView mReviewImageView;
	private ImageView mContinueImageView;
	private Long mPersonID;
	private TextView mTopButton;
	private TextView mPersonTitleView;
	
	/**
	 * The arguments Bundle is left empty, so a caller must put "personId" into getArguments()
	 * before the fragment is shown; otherwise init() reads the Bundle default of 0.
	 */
	public static FragmentProfileDetailMainboard newInstance() {
		FragmentProfileDetailMainboard mProfileDetailMainboardFragment = new FragmentProfileDetailMainboard();
		Bundle bundle = new Bundle();

		mProfileDetailMainboardFragment.setArguments(bundle);
		return mProfileDetailMainboardFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile_detail_mainboard, container, false);
		
		mUnderstandButton = (Button) view.findViewById(R.id.btn_understanding);
		mProfileButton = (Button) view.findViewById(R.id.btn_profile);
		mContinueImageView = (ImageView) view.findViewById(R.id.btn_continue);
		mTopButton = (TextView) view.findViewById(R.id.profile_title);
		mPersonTitleView = (TextView) view.findViewById(R.id.person_title);
		mReviewImageView = (ImageView) view.findViewById(R.id.btn_review);		
		
		// mPersonID is a Long unboxed by putLong, so each listener relies on init() having
		// assigned it; a null value would throw here at click time.
		mUnderstandButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putLong("personId", mPersonID);
				((ActivityBase) getSherlockActivity()).showFragment(FragmentUnderstand.class, true, b);
			}
		});
		
		mProfileButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putLong("personId", mPersonID);
				((ActivityBase) getSherlockActivity()).showFragment(FragmentProfileCheck.class, true, b);		
			}
		});
		
		// Unlike the other three targets, this one opens a separate activity with the id as an
		// intent extra instead of swapping fragments inside ActivityBase.
		mReviewImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putLong("personId", mPersonID);

				Intent intent = new Intent(getSherlockActivity(), ActivityReviewProfilePager.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		
		mContinueImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putLong("personId", mPersonID);
				
				((ActivityBase) getSherlockActivity()).showFragment(FragmentCharacterActivityManagement.class, true, b);
			}
		});
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// init() runs here rather than in onCreateView because it writes into the views bound
		// there, which must already exist.
		super.onViewCreated(view, savedInstanceState);
		init();
	}
	
	private void init() {
		// Any failure, such as missing arguments or a null Person from AAUtils, is only logged;
		// text views not yet reached keep their layout text.
		try {
			mPersonID = getArguments().getLong("personId");
			mPerson = AAUtils.getPerson(mPersonID);
			
			// With a first name "Sam" the title reads "Sam is", and the profile title name follows
			// on the buttons and top text.
			mPersonTitleView.setText(mPerson.getFname() + " is");
			mUnderstandButton.setText("Understanding\n" + mPerson.getProfileTitleName());
			mProfileButton.setText(mPerson.getProfileTitleName() + "\nProfile Check");
			mTopButton.setText(mPerson.getProfileTitleName());
		} catch (Exception e) {
			Log.e(TAG, "Error:", e);
		}
	}
	
}
