/*
 * Lets the user re-score one question of a person's saved result on a seek bar, then saves the
 * score and closes the hosting activity. onCreateView finds the views and wires the click
 * listeners, and onViewCreated then runs init, which reads the "personId" and "currentQuestion"
 * arguments and loads the person, their QuestionResult and every Question row into fields.
 * displayQuestion uses the current question index to pick one stored score for the bar and a pair
 * of questions for the two end labels. Tapping a label opens a popup showing four words taken from
 * that question's detail text, which is kept in the label's tag. The continue button writes the
 * bar's progress back into the matching score field, saves the result and finishes the activity.
 */
package uk.co.weldevan.momenta.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.activeandroid.query.Select;

import java.util.List;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.Question;
import uk.co.weldevan.momenta.model.QuestionResult;
import uk.co.weldevan.momenta.utils.AAUtils;

public class FragmentReviewProfileEditScale extends SherlockFragment {

    private static final String TAG = FragmentReviewProfileEditScale.class.getSimpleName();

    private Person mPerson;
    private Long mPersonID;

    /**
     * Loaded once in init and changed in place by saveScaleValue, so one object is both read and
     * written back.
     */
    private QuestionResult mQuestionResult;
    /**
     * Index of the question pair being edited; only 0 to 15 match a case in displayQuestion and
     * saveScaleValue.
     */
    private int mCurrentQuestion;

    private SeekBar mScaleView;
    private TextView mPersonNameView;

    private TextView mScaleLeftLabelView;
    private TextView mScaleRightLabelView;

    private View mContinueButton;

    /**
     * Every Question row in query order; index n uses entries 2n and 2n+1, so index 15 needs at
     * least 32 rows.
     */
    private List<Question> mQuestions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_review_profile_edit_scale, container, false);

        mPersonNameView = (TextView) view.findViewById(R.id.fragment_review_profile_edit_scale_person_name);
        mScaleView = (SeekBar) view.findViewById(R.id.fragment_review_profile_edit_scale_seekbar);
        mScaleLeftLabelView = (TextView) view.findViewById(R.id.fragment_review_profile_edit_scale_left_label);
        mScaleRightLabelView = (TextView) view.findViewById(R.id.fragment_review_profile_edit_scale_right_label);
        mContinueButton = view.findViewById(R.id.fragment_review_profile_edit_scale_continue_button);

        // Only this button saves, so leaving the screen any other way discards the moved bar
        // value.
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScaleValue();
            }
        });

        // The tag holds the question detail set by initLabel, and the popup is placed from the
        // label's on-screen position.
        mScaleLeftLabelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(getSherlockActivity(), getViewPosition(v), (String) v.getTag());
                    }
                }
        );

        mScaleRightLabelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(getSherlockActivity(), getViewPosition(v), (String) v.getTag());
                    }
                }
        );

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init runs here rather than in onCreate because it writes into the views found in
        // onCreateView.
        init();
    }

    private void init() {
        // get human data
        mPersonID = getArguments().getLong("personId");
        // Bundle.getLong returns 0 when "personId" is absent, and that 0 is then used for both
        // lookups.
        mPerson = AAUtils.getPerson(mPersonID);
        // get question result
        mQuestionResult = AAUtils.getQuestionResult(mPersonID);
        // question
        mCurrentQuestion = getArguments().getInt("currentQuestion");
        // get questions
        mQuestions = getQuestions();

        // mPerson must be non-null here, or this line throws.
        mPersonNameView.setText(mPerson.getFname());

        // Must run last in init, because it reads mQuestionResult and mQuestions.
        displayQuestion();
    }

    /**
     * Case n shows question(n+1)Score on the bar and labels with questions 2n and 2n+1. For
     * example, n = 3 shows question4Score with questions 6 and 7 on the left and right. An index
     * outside 0 to 15 matches no case, so the bar and labels keep their layout defaults.
     */
    private void displayQuestion() {
        //  switch the question number
        switch (mCurrentQuestion) {
            case 0:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question1Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(0));
                initLabel(mScaleRightLabelView, mQuestions.get(1));
                break;
            case 1:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question2Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(2));
                initLabel(mScaleRightLabelView, mQuestions.get(3));
                break;
            case 2:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question3Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(4));
                initLabel(mScaleRightLabelView, mQuestions.get(5));
                break;
            case 3:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question4Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(6));
                initLabel(mScaleRightLabelView, mQuestions.get(7));
                break;
            case 4:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question5Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(8));
                initLabel(mScaleRightLabelView, mQuestions.get(9));
                break;
            case 5:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question6Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(10));
                initLabel(mScaleRightLabelView, mQuestions.get(11));
                break;
            case 6:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question7Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(12));
                initLabel(mScaleRightLabelView, mQuestions.get(13));
                break;
            case 7:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question8Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(14));
                initLabel(mScaleRightLabelView, mQuestions.get(15));
                break;
            case 8:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question9Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(16));
                initLabel(mScaleRightLabelView, mQuestions.get(17));
                break;
            case 9:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question10Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(18));
                initLabel(mScaleRightLabelView, mQuestions.get(19));
                break;
            case 10:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question11Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(20));
                initLabel(mScaleRightLabelView, mQuestions.get(21));
                break;
            case 11:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question12Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(22));
                initLabel(mScaleRightLabelView, mQuestions.get(23));
                break;
            case 12:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question13Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(24));
                initLabel(mScaleRightLabelView, mQuestions.get(25));
                break;
            case 13:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question14Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(26));
                initLabel(mScaleRightLabelView, mQuestions.get(27));
                break;
            case 14:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question15Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(28));
                initLabel(mScaleRightLabelView, mQuestions.get(29));
                break;
            case 15:
                //  set the Score
                mScaleView.setProgress(mQuestionResult.question16Score);

                // review the one question
                initLabel(mScaleLeftLabelView, mQuestions.get(30));
                initLabel(mScaleRightLabelView, mQuestions.get(31));
                break;
        }
    }

    /**
     * The keyword is the visible text, and the detail is stored as the tag so the label's click
     * listener can pass it to showPopup.
     */
    private void initLabel(TextView label, Question question) {
        label.setText(question.getKeyword());
        label.setTag(question.getDetail());
    }

    /**
     * The query has no ordering clause, so which questions pair up in displayQuestion depends on
     * the order the rows come back in.
     */
    private List<Question> getQuestions() {
        return new Select().from(Question.class).execute();
    }

    /**
     * Uses the same index-to-field mapping as displayQuestion, so a score read from
     * question(n+1)Score is written back to that same field. An index outside 0 to 15 changes no
     * field but still saves and finishes.
     */
    private void saveScaleValue() {
        //  update score
        switch (mCurrentQuestion) {
            case 0:
                mQuestionResult.question1Score = mScaleView.getProgress();
                break;
            case 1:
                mQuestionResult.question2Score = mScaleView.getProgress();
                break;
            case 2:
                mQuestionResult.question3Score = mScaleView.getProgress();
                break;
            case 3:
                mQuestionResult.question4Score = mScaleView.getProgress();
                break;
            case 4:
                mQuestionResult.question5Score = mScaleView.getProgress();
                break;
            case 5:
                mQuestionResult.question6Score = mScaleView.getProgress();
                break;
            case 6:
                mQuestionResult.question7Score = mScaleView.getProgress();
                break;
            case 7:
                mQuestionResult.question8Score = mScaleView.getProgress();
                break;
            case 8:
                mQuestionResult.question9Score = mScaleView.getProgress();
                break;
            case 9:
                mQuestionResult.question10Score = mScaleView.getProgress();
                break;
            case 10:
                mQuestionResult.question11Score = mScaleView.getProgress();
                break;
            case 11:
                mQuestionResult.question12Score = mScaleView.getProgress();
                break;
            case 12:
                mQuestionResult.question13Score = mScaleView.getProgress();
                break;
            case 13:
                mQuestionResult.question14Score = mScaleView.getProgress();
                break;
            case 14:
                mQuestionResult.question15Score = mScaleView.getProgress();
                break;
            case 15:
                mQuestionResult.question16Score = mScaleView.getProgress();
                break;
        }

        // Saving before finish writes the new score before the screen closes.
        mQuestionResult.save();

        // finish the hosting activity
        getSherlockActivity().finish();
    }


    /**
     * getLocationOnScreen fills the array with absolute x and y pixels, which matches the
     * coordinates showAtLocation expects.
     */
    private Point getViewPosition(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Point newPoint = new Point();
        newPoint.x = location[0];
        newPoint.y = location[1];
        return newPoint;
    }

    /**
     * Builds the popup and shows it before filling it; the text views are part of the content
     * view, so setting text afterwards updates the visible popup.
     */
    private void showPopup(final Activity context, Point p, String detailWords) {
        // Inflate the popup_layout.xml
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);
        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take key input, such as back, to dismiss itself.
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.AnimationPopup);

        // Some offset to align the popup a bit to the right, and a bit down, relative to button's position.
        int OFFSET_X = 30;
        // For example, a label whose top-left is at (100, 400) gets its popup at (130, 430).
        int OFFSET_Y = 30;

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Splitting out 4 words of a '#' separated string
        String[] detailWordList = detailWords.split("#");
        // ----------- set the first word to label textView object. ------------
        TextView textOne = (TextView) layout.findViewById(R.id.firstWord);
        // The detail must split into at least four parts, or the index reads throw
        // ArrayIndexOutOfBoundsException. "a#b#c#d" fills all four views, while "a#b#c#" yields
        // only three parts, because split drops trailing empty strings. Parts after the fourth are
        // ignored.
        textOne.setText(detailWordList[0]);
        // ----------- set the second word to label textView object. ------------
        TextView textTwo = (TextView) layout.findViewById(R.id.secondWord);
        textTwo.setText(detailWordList[1]);
        // ----------- set the third word to label textView object. ------------
        TextView textThree = (TextView) layout.findViewById(R.id.thirdWord);
        textThree.setText(detailWordList[2]);
        // ----------- set the fourth word to label textView object. ------------
        TextView textFour = (TextView) layout.findViewById(R.id.fourthWord);
        textFour.setText(detailWordList[3]);
    }
}
