/*
 * Displays one page of a read-only review of a person's answers as disabled SeekBars, each with a
 * keyword label on the left and on the right. The "page" argument (0 to 2) chooses which Question
 * rows label the scales and which QuestionResult scores fill them; pages 0 and 1 show six scales,
 * page 2 shows four and hides the last two. Tapping a scale's container starts
 * ActivityReviewProfileEditScale for one question index. onCreateView binds the views,
 * onViewCreated loads the models, sets up the scales and sets the labels, and onResume reloads the
 * scores.
 */
package uk.co.weldevan.momenta.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.activeandroid.query.Select;

import java.util.List;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.activities.ActivityReviewProfileEditScale;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.Question;
import uk.co.weldevan.momenta.model.QuestionResult;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.widgets.CFTextView;

public class FragmentReviewProfile extends SherlockFragment {
	private static final String TAG = FragmentReviewProfile.class.getSimpleName();
	
	private Person mPerson;
	private SeekBar mScale1, mScale2, mScale3;
	private SeekBar mScale4, mScale5, mScale6;
	private CFTextView mScale1LeftLabel, mScale2LeftLabel, mScale3LeftLabel;
	private CFTextView mScale4LeftLabel, mScale5LeftLabel, mScale6LeftLabel;
	private CFTextView mScale1RightLabel, mScale2RightLabel, mScale3RightLabel;
	private CFTextView mScale4RightLabel, mScale5RightLabel, mScale6RightLabel;
	private View mScale1Container;
	private View mScale2Container;
	private View mScale3Container;
	private View mScale4Container;
	private View mScale5Container;
	private View mScale6Container;
	/**
	 * Zero-based page from the "page" argument; it stays 0 if reading the arguments fails, and
	 * every switch below branches on it.
	 */
	private int mCurrentPage = 0;
	private Long mPersonID;
	/**
	 * Rows of two Question pages joined in order; consecutive pairs become the left and right
	 * labels of one scale.
	 */
	private List<Question> mQuestions;
	private QuestionResult mQuestionResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_review_profile, container, false);
		
		mScale1 = (SeekBar) view.findViewById(R.id.fragment_review_profile_scale_1);
		mScale2 = (SeekBar) view.findViewById(R.id.fragment_review_profile_scale_2);
		mScale3 = (SeekBar) view.findViewById(R.id.fragment_review_profile_scale_3);
		mScale4 = (SeekBar) view.findViewById(R.id.fragment_review_profile_scale_4);
		mScale5 = (SeekBar) view.findViewById(R.id.fragment_review_profile_scale_5);
		mScale6 = (SeekBar) view.findViewById(R.id.fragment_review_profile_scale_6);
		mScale1LeftLabel = (CFTextView) view.findViewById(R.id.fragment_review_profile_scale_1_left_label);
		mScale2LeftLabel = (CFTextView) view.findViewById(R.id.fragment_review_profile_scale_2_left_label);
		mScale3LeftLabel = (CFTextView) view.findViewById(R.id.fragment_review_profile_scale_3_left_label);
		mScale4LeftLabel = (CFTextView) view.findViewById(R.id.fragment_review_profile_scale_4_left_label);
		mScale5LeftLabel = (CFTextView) view.findViewById(R.id.fragment_review_profile_scale_5_left_label);
		mScale6LeftLabel = (CFTextView) view.findViewById(R.id.fragment_review_profile_scale_6_left_label);
		mScale1RightLabel = (CFTextView) view.findViewById(R.id.fragment_review_profile_scale_1_right_label);
		mScale2RightLabel = (CFTextView) view.findViewById(R.id.fragment_review_profile_scale_2_right_label);
		mScale3RightLabel = (CFTextView) view.findViewById(R.id.fragment_review_profile_scale_3_right_label);
		mScale4RightLabel = (CFTextView) view.findViewById(R.id.fragment_review_profile_scale_4_right_label);
		mScale5RightLabel = (CFTextView) view.findViewById(R.id.fragment_review_profile_scale_5_right_label);
		mScale6RightLabel = (CFTextView) view.findViewById(R.id.fragment_review_profile_scale_6_right_label);

		mScale1Container = view.findViewById(R.id.fragment_review_profile_scale_1_container);
		mScale2Container = view.findViewById(R.id.fragment_review_profile_scale_2_container);
		mScale3Container = view.findViewById(R.id.fragment_review_profile_scale_3_container);
		mScale4Container = view.findViewById(R.id.fragment_review_profile_scale_4_container);
		mScale5Container = view.findViewById(R.id.fragment_review_profile_scale_5_container);
		mScale6Container = view.findViewById(R.id.fragment_review_profile_scale_6_container);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getModels() must run first, because initScales() and initQuestions() both branch on
		// mCurrentPage, which it sets.
		getModels();
		initScales();
        initQuestions();
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");

		super.onResume();
		// Scores are read here rather than once in onViewCreated, so values changed in the edit
		// activity show when this fragment becomes visible again.
		displaySavedValues();
	}
	
	private void getModels() {
		try {
			// Bundle.getLong and getInt return 0 for a missing key, so a missing "page" selects
			// the first page.
			mPersonID = getArguments().getLong("personId");	
			mPerson = AAUtils.getPerson(mPersonID);
			mCurrentPage = getArguments().getInt("page");
		} catch (Exception e) {
			Log.e(TAG, "Error:", e);
		}
	}
	
	/**
	 * The index passed on is page * 6 + scale position (0-based), so scale 3 on page 1 sends 8.
	 */
	private void showEditFragment(int question) {
		Bundle b = new Bundle();
		b.putLong("personId", mPersonID);
		b.putInt("currentQuestion", question);
		
		Intent intent = new Intent(getSherlockActivity(), ActivityReviewProfileEditScale.class);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	private void initScales() {
		
		// The bars only display stored scores; they are edited through the container taps below,
		// which open the edit activity.
		mScale1.setEnabled(false);
		mScale2.setEnabled(false);
		mScale3.setEnabled(false);
		mScale4.setEnabled(false);
		mScale5.setEnabled(false);
		mScale6.setEnabled(false);
		
		mScale1Container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scale 1 maps to 0, 6 or 12 for pages 0, 1 and 2; any other page value leaves the
				// tap with no effect.
				switch (mCurrentPage) {
				case 0:
					showEditFragment(0);
					break;
				case 1:
					showEditFragment(6);
					break;
				case 2:
					showEditFragment(12);
					break;
				}
			}
		});
		
		mScale2Container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mCurrentPage) {
				case 0:
					showEditFragment(1);
					break;
				case 1:
					showEditFragment(7);
					break;
				case 2:
					showEditFragment(13);
					break;
				}
			}
		});
		
		mScale3Container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mCurrentPage) {
				case 0:
					showEditFragment(2);
					break;
				case 1:
					showEditFragment(8);
					break;
				case 2:
					showEditFragment(14);
					break;
				}
			}
		});
		
		mScale4Container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mCurrentPage) {
				case 0:
					showEditFragment(3);
					break;
				case 1:
					showEditFragment(9);
					break;
				case 2:
					showEditFragment(15);
					break;
				}
			}
		});
		
		mScale5Container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no case for page 2, so on that page a tap on this container does
				// nothing; the container is also hidden below.
				switch (mCurrentPage) {
				case 0:
					showEditFragment(4);
					break;
				case 1:
					showEditFragment(10);
					break;
				}
			}
		});
		
		mScale6Container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like scale 5, this scale only exists on pages 0 and 1, giving indexes 5 and 11.
				switch (mCurrentPage) {
				case 0:
					showEditFragment(5);
					break;
				case 1:
					showEditFragment(11);
					break;
				}
			}
		});
		
		// Page 2 holds only four questions (indexes 12 to 15), so the last two scales are hidden.
		// INVISIBLE keeps their layout space, so the four visible rows do not move. The else
		// branch restores visibility on the other pages.
		if (mCurrentPage == 2) {
			mScale5Container.setVisibility(View.INVISIBLE);
			mScale6Container.setVisibility(View.INVISIBLE);
		}
		else {
			mScale5Container.setVisibility(View.VISIBLE);
			mScale6Container.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The keyword is the shown text, and the question detail is kept in the view's tag rather than
	 * displayed.
	 */
	private void initLabel(TextView label, Question question) {
		label.setText(question.getKeyword());
		label.setTag(question.getDetail());
	}
	
	private void initQuestions() {
        mQuestions = getQuestions();
        for(Question q: mQuestions) {
        	Log.d(TAG, "Keyword: " + q.getKeyword() + ", Attribute: " + q.getAttribute());
        }
        // Scale n takes left label index 2(n-1) and right label index 2n-1, for example scale 3
        // uses rows 4 and 5. Pages 0 and 1 read twelve rows and page 2 reads eight, so a page with
        // fewer rows would make List.get throw IndexOutOfBoundsException.
        switch (mCurrentPage) {
        case 0:
            initLabel(mScale1LeftLabel, mQuestions.get(0));
            initLabel(mScale1RightLabel, mQuestions.get(1));
            initLabel(mScale2LeftLabel, mQuestions.get(2));
            initLabel(mScale2RightLabel, mQuestions.get(3));
            initLabel(mScale3LeftLabel, mQuestions.get(4));
            initLabel(mScale3RightLabel, mQuestions.get(5));
            initLabel(mScale4LeftLabel, mQuestions.get(6));
            initLabel(mScale4RightLabel, mQuestions.get(7));
            initLabel(mScale5LeftLabel, mQuestions.get(8));
            initLabel(mScale5RightLabel, mQuestions.get(9));
            initLabel(mScale6LeftLabel, mQuestions.get(10));
            initLabel(mScale6RightLabel, mQuestions.get(11));
            return;
        case 1:
            initLabel(mScale1LeftLabel, mQuestions.get(0));
            initLabel(mScale1RightLabel, mQuestions.get(1));
            initLabel(mScale2LeftLabel, mQuestions.get(2));
            initLabel(mScale2RightLabel, mQuestions.get(3));
            initLabel(mScale3LeftLabel, mQuestions.get(4));
            initLabel(mScale3RightLabel, mQuestions.get(5));
            initLabel(mScale4LeftLabel, mQuestions.get(6));
            initLabel(mScale4RightLabel, mQuestions.get(7));
            initLabel(mScale5LeftLabel, mQuestions.get(8));
            initLabel(mScale5RightLabel, mQuestions.get(9));
            initLabel(mScale6LeftLabel, mQuestions.get(10));
            initLabel(mScale6RightLabel, mQuestions.get(11));
            return;
        // Only four scales are labelled here, matching the four scores set in displaySavedValues
        // and the two containers hidden in initScales.
        case 2:
            initLabel(mScale1LeftLabel, mQuestions.get(0));
            initLabel(mScale1RightLabel, mQuestions.get(1));
            initLabel(mScale2LeftLabel, mQuestions.get(2));
            initLabel(mScale2RightLabel, mQuestions.get(3));
            initLabel(mScale3LeftLabel, mQuestions.get(4));
            initLabel(mScale3RightLabel, mQuestions.get(5));
            initLabel(mScale4LeftLabel, mQuestions.get(6));
            initLabel(mScale4RightLabel, mQuestions.get(7));
            return;
        default: return;
        }
    }
	
	private void displaySavedValues() {
		// Reloaded on every resume; mPerson must have been loaded by getModels(), since its id
		// selects the result row.
		mQuestionResult = AAUtils.getQuestionResult(mPerson.getId());

    	// Scale n on page p shows the score of question p * 6 + n (1-based field names), for
    	// example page 1 scale 2 shows question8Score. The same offsets are used by the container
    	// taps, so a bar and its edit target refer to the same question.
    	switch (mCurrentPage) {
    		case 0:
    			mScale1.setProgress(mQuestionResult.question1Score);
    			mScale2.setProgress(mQuestionResult.question2Score);
    			mScale3.setProgress(mQuestionResult.question3Score);
    			mScale4.setProgress(mQuestionResult.question4Score);
    			mScale5.setProgress(mQuestionResult.question5Score);
    			mScale6.setProgress(mQuestionResult.question6Score);
    			break;
    		case 1:
    			mScale1.setProgress(mQuestionResult.question7Score);
    			mScale2.setProgress(mQuestionResult.question8Score);
    			mScale3.setProgress(mQuestionResult.question9Score);
    			mScale4.setProgress(mQuestionResult.question10Score);
    			mScale5.setProgress(mQuestionResult.question11Score);
    			mScale6.setProgress(mQuestionResult.question12Score);
    			break;
    		case 2:
    			mScale1.setProgress(mQuestionResult.question13Score);
    			mScale2.setProgress(mQuestionResult.question14Score);
    			mScale3.setProgress(mQuestionResult.question15Score);
    			mScale4.setProgress(mQuestionResult.question16Score);
    			break;
    	}
	}

	/**
	 * UI page p reads Question rows with page values 2p + 1 and 2p + 2, for example page 1 reads 3
	 * then 4. addAll appends, so the rows of the first page come before those of the second. This
	 * order is what initQuestions relies on when it pairs rows into labels. Any other page value
	 * returns null.
	 */
	private List<Question> getQuestions() {
        List<Question> questions = null;
        switch (mCurrentPage) {
        case 0:
            questions = new Select().from(Question.class).where("page = ?", 1).execute();
            questions.addAll(new Select().from(Question.class).where("page = ?", 2).execute());
            return questions;
        case 1:
            questions = new Select().from(Question.class).where("page = ?", 3).execute();
            questions.addAll(new Select().from(Question.class).where("page = ?", 4).execute());
            return questions;
        case 2:
            questions = new Select().from(Question.class).where("page = ?", 5).execute();
            questions.addAll(new Select().from(Question.class).where("page = ?", 6).execute());
            return questions;
        default: return questions;
        }
    }

}
