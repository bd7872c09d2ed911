/*
 * Runs a two-page slider questionnaire that builds a person's profile. Each page shows eight
 * SeekBars, each set between two question keywords, and stores one score per bar in the person's
 * QuestionResult row. The same activity serves both pages, chosen by the isFirstPage extra: page
 * one writes scores 1 to 8, and its continue button starts a second instance for page two, which
 * writes scores 9 to 16 and whose create button asks the Person to generate a profile. onResume
 * reloads the Person, the QuestionResult and the highlight state, attaches the slider listeners,
 * colours highlighted bars, labels the bars and restores saved positions, in that order. Slider
 * values live in per-bar fields and moved flags that both the listeners and the button handlers
 * read, and every slider release writes the page's scores back to the database.
 */
package uk.co.weldevan.momenta.tablet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.activeandroid.query.Select;

import java.util.List;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.Question;
import uk.co.weldevan.momenta.model.QuestionHighlight;
import uk.co.weldevan.momenta.model.QuestionResult;
import uk.co.weldevan.momenta.utils.AppMsgHelper;
import uk.co.weldevan.momenta.utils.DialogUtils;
import uk.co.weldevan.momenta.utils.FlurryHelper;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.momenta.widgets.CFTextView;

/**
 * On-boarding profile creation tab.
 *
 */
public class ActivityTabProfileCreation extends ActivityTabBase {
    private static final String TAG = ActivityTabProfileCreation.class
            .getSimpleName();

    /**
     * Scale k's left and right labels show the keywords of two consecutive entries in mQuestions,
     * and tapping either one opens a popup with that question's detail words. The same pattern
     * holds for all eight scales below.
     */
    private CFTextView mScale1LeftLabel;
    private CFTextView mScale1RightLabel;
    private SeekBar mScale1;

    private CFTextView mScale2LeftLabel;
    private CFTextView mScale2RightLabel;
    private SeekBar mScale2;

    private CFTextView mScale3LeftLabel;
    private CFTextView mScale3RightLabel;
    private SeekBar mScale3;

    private CFTextView mScale4LeftLabel;
    private CFTextView mScale4RightLabel;
    private SeekBar mScale4;

    private CFTextView mScale5LeftLabel;
    private CFTextView mScale5RightLabel;
    private SeekBar mScale5;

    private CFTextView mScale6LeftLabel;
    private CFTextView mScale6RightLabel;
    private SeekBar mScale6;

    private CFTextView mScale7LeftLabel;
    private CFTextView mScale7RightLabel;
    private SeekBar mScale7;

    private CFTextView mScale8LeftLabel;
    private CFTextView mScale8RightLabel;
    private SeekBar mScale8;

    /**
     * Questions for the current page, in query order. The first page reads indices 0 to 15 and the
     * second reads 4 to 19, so the list must be at least that long.
     */
    private List<Question> mQuestions;
    /**
     * The person's stored answers. It carries sixteen score and attribute pairs, and each page
     * reads and writes only its own eight.
     */
    private QuestionResult mQuestionResult;

    private Person mPerson;
    /**
     * Person id taken from the intent extra, or -1 when none was passed. It is forwarded to the
     * second page and to the created-profile screen.
     */
    private long mPersonID;

    /**
     * Stays null when the person's questions need no highlighting. In that case
     * setupSeeekBarHighlights leaves every bar background as the layout defines it.
     */
    private QuestionHighlight mQuestionHighlight = null;

    /**
     * True shows questions 1 to 8 with the continue button; false shows questions 9 to 16 with the
     * create button. It also selects which score fields are saved and restored.
     */
    private boolean mIsFirstPage = true;
    /**
     * A bar counts as moved once its thumb is first touched or once a restored score is not 60.
     * Nothing in this class clears these flags, and both buttons only show a message until all
     * eight are true.
     */
    private boolean mScale1Changed = false;
    private boolean mScale2Changed = false;
    private boolean mScale3Changed = false;
    private boolean mScale4Changed = false;
    private boolean mScale5Changed = false;
    private boolean mScale6Changed = false;
    private boolean mScale7Changed = false;
    private boolean mScale8Changed = false;

    /**
     * Latest progress of each bar, kept current by onProgressChanged. The starting 60 matches the
     * untouched value that checkValuesChanged tests for, so a bar that was never moved is written
     * as 60 when another bar's release triggers a save.
     */
    private int mScale1Value = 60;
    private int mScale2Value = 60;
    private int mScale3Value = 60;
    private int mScale4Value = 60;
    private int mScale5Value = 60;
    private int mScale6Value = 60;
    private int mScale7Value = 60;
    private int mScale8Value = 60;

    /**
     * Thumb offset in pixels, read from the arrow_offset dimension. It is applied whenever a bar's
     * thumb is swapped to the blue arrow.
     */
    private int mArrowOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstance) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_tab_profile_creation);

        // Defaults to the first page when the extra is missing, so only an intent that explicitly
        // passes false, like the one the continue button builds, opens page two.
        mIsFirstPage = getIntent().getBooleanExtra("isFirstPage", true);

        ImageView contButton = (ImageView) findViewById(R.id.activity_tab_profile_creation_cont_button);
        ImageView createButton = (ImageView) findViewById(R.id.activity_tab_profile_creation_create_button);

        mScale1LeftLabel = (CFTextView) findViewById(R.id.scale_1_label_left);
        mScale1RightLabel = (CFTextView) findViewById(R.id.scale_1_label_right);
        mScale1 = (SeekBar) findViewById(R.id.scale_1);

        mScale2LeftLabel = (CFTextView) findViewById(R.id.scale_2_label_left);
        mScale2RightLabel = (CFTextView) findViewById(R.id.scale_2_label_right);
        mScale2 = (SeekBar) findViewById(R.id.scale_2);

        mScale3LeftLabel = (CFTextView) findViewById(R.id.scale_3_label_left);
        mScale3RightLabel = (CFTextView) findViewById(R.id.scale_3_label_right);
        mScale3 = (SeekBar) findViewById(R.id.scale_3);

        mScale4LeftLabel = (CFTextView) findViewById(R.id.scale_4_label_left);
        mScale4RightLabel = (CFTextView) findViewById(R.id.scale_4_label_right);
        mScale4 = (SeekBar) findViewById(R.id.scale_4);

        mScale5LeftLabel = (CFTextView) findViewById(R.id.scale_5_label_left);
        mScale5RightLabel = (CFTextView) findViewById(R.id.scale_5_label_right);
        mScale5 = (SeekBar) findViewById(R.id.scale_5);

        mScale6LeftLabel = (CFTextView) findViewById(R.id.scale_6_label_left);
        mScale6RightLabel = (CFTextView) findViewById(R.id.scale_6_label_right);
        mScale6 = (SeekBar) findViewById(R.id.scale_6);

        mScale7LeftLabel = (CFTextView) findViewById(R.id.scale_7_label_left);
        mScale7RightLabel = (CFTextView) findViewById(R.id.scale_7_label_right);
        mScale7 = (SeekBar) findViewById(R.id.scale_7);

        mScale8LeftLabel = (CFTextView) findViewById(R.id.scale_8_label_left);
        mScale8RightLabel = (CFTextView) findViewById(R.id.scale_8_label_right);
        mScale8 = (SeekBar) findViewById(R.id.scale_8);

        // Continue, visible on page one only. Once every bar has been moved, it saves scores 1 to
        // 8 and opens this same activity again as page two for the same person.
        contButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkSlidersMoved()) {
                    saveQuestionValues();

                    // This page is not finished here, so pressing Back on page two returns to page
                    // one with its state intact.
                    Intent intent = new Intent(ActivityTabProfileCreation.this,
                            ActivityTabProfileCreation.class);
                    // personId carries the same person, so both pages write into the one
                    // QuestionResult row looked up in getModels.
                    intent.putExtra("isFirstPage", false);
                    intent.putExtra("personId", mPersonID);
                    startActivity(intent);
                }
            }
        });

        // Create, visible on page two only. Once every bar has been moved, the person row is
        // marked dirty and saved, then scores 9 to 16 are written. Only after that is
        // generateProfile called, and its boolean result picks one of three outcomes.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkSlidersMoved()) {
                    mPerson.dirty = true;
                    mPerson.save();

                    saveQuestionValues();

                    // A true result means a profile was produced. Otherwise isAdjustable decides
                    // between the adjust dialog and the unable-to-profile dialog.
                    if (mPerson.generateProfile(ActivityTabProfileCreation.this)) {
                    	// Always show the created Profile
                    	if (PreferenceClass
                                .inDebugMode(ActivityTabProfileCreation.this)) {
                            // In debug mode the DISC result dialog appears first, and its button
                            // leads on to the created-profile screen; outside debug mode that
                            // screen opens directly.
                            DialogUtils.showDebugDISCResultDialog(
                                    ActivityTabProfileCreation.this,
                            		mPerson.discResult,
            						new DialogInterface.OnClickListener() {
            							
            							@Override
            							public void onClick(DialogInterface dialog, int which) {
            								showProfileCreated();
            							}
            						});
                        } else {
                            showProfileCreated();
                        }
                    } else if (mPerson.isAdjustable()) {
                        // Pressing the dialog's button dismisses it and finishes this page,
                        // returning to whatever screen is below it in the back stack, normally
                        // page one.
                        DialogUtils.showAdjustableProfileDialog(
                                ActivityTabProfileCreation.this,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                    } else {
                    	// Records the failure through FlurryHelper before showing the dialog. The
                    	// page stays open, so the sliders can be changed and create pressed again.
                    	FlurryHelper.trackUnableToProfile(ActivityTabProfileCreation.this, mPerson);
                        DialogUtils.showUnableToProfileDialog(ActivityTabProfileCreation.this);
                    }
                }
            }
        });

        // Only the button that matches the page is visible. GONE also removes the hidden button
        // from the layout so it takes no space.
        if (mIsFirstPage) {
            contButton.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.GONE);
        } else {
            contButton.setVisibility(View.GONE);
            createButton.setVisibility(View.VISIBLE);
        }

        mArrowOffset = getResources().getDimensionPixelOffset(R.dimen.arrow_offset);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Order matters. getModels must load mPerson and mQuestionResult before anything reads
        // them, and initScales attaches the listeners before displaySavedValues calls setProgress.
        // That way, a restored score that differs from the bar's current progress flows into its
        // mScaleNValue field through onProgressChanged. Any exception stops the remaining steps
        // and is only logged.
        try {
            getModels();
            initScales();
            setupSeeekBarHighlights();
            initQuestions();
            displaySavedValues();
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
    }

    /**
     * Reads the person id again on each resume, then loads that Person and the QuestionResult
     * linked to it. executeSingle yields a single row for each query.
     */
    private void getModels() {
        mPersonID = getIntent().getLongExtra("personId", -1L);
        mPerson = new Select().from(Person.class).where("Id = ?", String.valueOf(mPersonID))
                .executeSingle();
        // The answers row is looked up by the loaded person's id, and displaySavedValues and
        // saveQuestionValues both use it directly without further checks.
        mQuestionResult = new Select().from(QuestionResult.class)
                .where("Person = ?", mPerson.getId())
                .executeSingle();

        // Highlighting is recomputed from the person's questions on every resume. Any exception
        // inside this block is swallowed and leaves mQuestionHighlight with whatever value it held
        // before.
        try {
            if (mPerson != null) {
            	// A true result from checkAndHighlightQuestions selects the shared
            	// QuestionHighlight instance; a false result clears the field so no bar is
            	// recoloured.
            	if (mPerson.checkAndHighlightQuestions(mPerson.getQuestionsForPerson())){
            		mQuestionHighlight = QuestionHighlight.getInstance();
            	} else {
            		mQuestionHighlight = null;
            	}
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the created-profile screen for the same person id. This page is not finished, so it
     * remains in the back stack beneath that screen.
     */
    private void showProfileCreated() {
        Intent intent = new Intent(ActivityTabProfileCreation.this, ActivityTabProfileCreated.class);
        intent.putExtra("personId", mPersonID);
        startActivity(intent);
    }

    /**
     * Returns true only when all eight moved flags are set. Otherwise it shows the
     * move-the-sliders message and returns false, so both buttons save and navigate only on true.
     */
    private boolean checkSlidersMoved() {
        boolean slidersMoved = false;
        if (mScale1Changed && mScale2Changed && mScale3Changed && mScale4Changed
                && mScale5Changed && mScale6Changed && mScale7Changed && mScale8Changed) {
            slidersMoved = true;
        } else {
            AppMsgHelper.showMessage(this, R.string.app_message_move_sliders);
        }
        return slidersMoved;
    }

    /**
     * Shows the question keyword on the label and keeps its detail string in the view tag. A tap
     * reads the detail back from the tag and places the popup relative to the label's screen
     * position.
     */
    private void initLabel(final CFTextView label, Question question) {
        label.setText(question.getKeyword());
        label.setTag(question.getDetail());
        label.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               showPopup(ActivityTabProfileCreation.this, getViewPosition(label), (String)v.getTag());
            }
        });


    }

    /**
     * Labelling depends on the page because the two pages read different slices of their question
     * lists.
     */
    private void initQuestions() {
	        if (mIsFirstPage) {
	            initQuestionsFirstPage();
	        } else {
	            initQuestionsSecondPage();
	        }
    }

    /**
     * Loads the questions of pages 1 to 3 and gives scale k the entries at indices 2k-2 and 2k-1,
     * so scale 1 gets 0 and 1 and scale 8 gets 14 and 15. Fewer than 16 questions throws
     * IndexOutOfBoundsException, which onResume catches and logs.
     */
    private void initQuestionsFirstPage() {
        mQuestions = getQuestionsFirstPage();
        // Logging only: lists each loaded keyword with its attribute.
        for (Question q : mQuestions) {
            Log.d(TAG, "Keyword: " + q.getKeyword() + ", Attribute: "
                    + q.getAttribute());
        }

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

        initLabel(mScale7LeftLabel, mQuestions.get(12));
        initLabel(mScale7RightLabel, mQuestions.get(13));

        initLabel(mScale8LeftLabel, mQuestions.get(14));
        initLabel(mScale8RightLabel, mQuestions.get(15));
    }


    /**
     * Loads the questions of pages 3 to 6 and skips the first four entries. Scale k gets indices
     * 2k+2 and 2k+3, so scale 1 gets 4 and 5 and scale 8 gets 18 and 19; at least 20 questions are
     * needed.
     */
    private void initQuestionsSecondPage() {
        mQuestions = getQuestionsSecondPage();
        for (Question q : mQuestions) {
            Log.d(TAG, "Keyword: " + q.getKeyword() + ", Attribute: "
                    + q.getAttribute());
        }

        initLabel(mScale1LeftLabel, mQuestions.get(4));
        initLabel(mScale1RightLabel, mQuestions.get(5));

        initLabel(mScale2LeftLabel, mQuestions.get(6));
        initLabel(mScale2RightLabel, mQuestions.get(7));

        initLabel(mScale3LeftLabel, mQuestions.get(8));
        initLabel(mScale3RightLabel, mQuestions.get(9));

        initLabel(mScale4LeftLabel, mQuestions.get(10));
        initLabel(mScale4RightLabel, mQuestions.get(11));

        initLabel(mScale5LeftLabel, mQuestions.get(12));
        initLabel(mScale5RightLabel, mQuestions.get(13));

        initLabel(mScale6LeftLabel, mQuestions.get(14));
        initLabel(mScale6RightLabel, mQuestions.get(15));

        initLabel(mScale7LeftLabel, mQuestions.get(16));
        initLabel(mScale7RightLabel, mQuestions.get(17));

        initLabel(mScale8LeftLabel, mQuestions.get(18));
        initLabel(mScale8RightLabel, mQuestions.get(19));
    }

    /**
     * Writes the page's eight scores and attributes into mQuestionResult and saves the row. Each
     * attribute comes from the left-hand question of its bar (an even index), while the score is
     * that bar's current value. It runs on every slider release as well as from both buttons, so a
     * partly answered page is already persisted.
     */
    private void saveQuestionValues() {
        if (mIsFirstPage) {
            // Page one example: bar 3 released at 75 writes question3Score = 75 and
            // question3Attribute from mQuestions.get(4), the question shown on bar 3's left label.
            mQuestionResult.question1Score = mScale1Value;
            mQuestionResult.question1Attribute = mQuestions.get(0)
                    .getAttribute();
            mQuestionResult.question2Score = mScale2Value;
            mQuestionResult.question2Attribute = mQuestions.get(2)
                    .getAttribute();
            mQuestionResult.question3Score = mScale3Value;
            mQuestionResult.question3Attribute = mQuestions.get(4)
                    .getAttribute();
            mQuestionResult.question4Score = mScale4Value;
            mQuestionResult.question4Attribute = mQuestions.get(6)
                    .getAttribute();
            mQuestionResult.question5Score = mScale5Value;
            mQuestionResult.question5Attribute = mQuestions.get(8)
                    .getAttribute();
            mQuestionResult.question6Score = mScale6Value;
            mQuestionResult.question6Attribute = mQuestions.get(10)
                    .getAttribute();
            mQuestionResult.question7Score = mScale7Value;
            mQuestionResult.question7Attribute = mQuestions.get(12)
                    .getAttribute();
            mQuestionResult.question8Score = mScale8Value;
            mQuestionResult.question8Attribute = mQuestions.get(14)
                    .getAttribute();
        } else {
            // Page two maps bars 1 to 8 onto questions 9 to 16 and reads attributes from indices
            // 4, 6 and so on up to 18, in step with the left labels set by
            // initQuestionsSecondPage.
            mQuestionResult.question9Score = mScale1Value;
            mQuestionResult.question9Attribute = mQuestions.get(4).getAttribute();
            mQuestionResult.question10Score = mScale2Value;
            mQuestionResult.question10Attribute = mQuestions.get(6).getAttribute();
            mQuestionResult.question11Score = mScale3Value;
            mQuestionResult.question11Attribute = mQuestions.get(8).getAttribute();
            mQuestionResult.question12Score = mScale4Value;
            mQuestionResult.question12Attribute = mQuestions.get(10)
                    .getAttribute();
            mQuestionResult.question13Score = mScale5Value;
            mQuestionResult.question13Attribute = mQuestions.get(12)
                    .getAttribute();
            mQuestionResult.question14Score = mScale6Value;
            mQuestionResult.question14Attribute = mQuestions.get(14)
                    .getAttribute();
            mQuestionResult.question15Score = mScale7Value;
            mQuestionResult.question15Attribute = mQuestions.get(16)
                    .getAttribute();
            mQuestionResult.question16Score = mScale8Value;
            mQuestionResult.question16Attribute = mQuestions.get(18)
                    .getAttribute();
        }

        mQuestionResult.save();
    }

    /**
     * Moves each bar to its stored score for this page, then lets checkValuesChanged mark bars
     * whose score is not the untouched 60 as already moved.
     */
    private void displaySavedValues() {
        if (mIsFirstPage) {
            Log.d(TAG, "displaySavedValues - Page1");
            mScale1.setProgress(mQuestionResult.question1Score);
            mScale2.setProgress(mQuestionResult.question2Score);
            mScale3.setProgress(mQuestionResult.question3Score);
            mScale4.setProgress(mQuestionResult.question4Score);
            mScale5.setProgress(mQuestionResult.question5Score);
            mScale6.setProgress(mQuestionResult.question6Score);
            mScale7.setProgress(mQuestionResult.question7Score);
            mScale8.setProgress(mQuestionResult.question8Score);
        } else {
            Log.d(TAG, "displaySavedValues - Page2");
            // Page two restores from questions 9 to 16, the same fields that page two saves into.
            mScale1.setProgress(mQuestionResult.question9Score);
            mScale2.setProgress(mQuestionResult.question10Score);
            mScale3.setProgress(mQuestionResult.question11Score);
            mScale4.setProgress(mQuestionResult.question12Score);
            mScale5.setProgress(mQuestionResult.question13Score);
            mScale6.setProgress(mQuestionResult.question14Score);
            mScale7.setProgress(mQuestionResult.question15Score);
            mScale8.setProgress(mQuestionResult.question16Score);
        }

        checkValuesChanged();
    }

    /**
     * A bar whose progress is not 60 is treated as already answered: its flag is set and its thumb
     * becomes the blue arrow. A bar whose stored score is exactly 60 stays unmoved unless it was
     * touched earlier in this activity instance.
     */
    private void checkValuesChanged() {
        if (mScale1.getProgress() != 60) {
            mScale1Changed = true;
            // The blue arrow thumb marks an answered bar, and the offset places it the same way as
            // a thumb swapped on first touch.
            mScale1.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
            mScale1.setThumbOffset(mArrowOffset);
        }

        if (mScale2.getProgress() != 60) {
            mScale2Changed = true;
            mScale2.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
            mScale2.setThumbOffset(mArrowOffset);
        }

        if (mScale3.getProgress() != 60) {
            mScale3Changed = true;
            mScale3.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
            mScale3.setThumbOffset(mArrowOffset);
        }

        if (mScale4.getProgress() != 60) {
            mScale4Changed = true;
            mScale4.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
            mScale4.setThumbOffset(mArrowOffset);
        }

        if (mScale5.getProgress() != 60) {
            mScale5Changed = true;
            mScale5.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
            mScale5.setThumbOffset(mArrowOffset);
        }

        if (mScale6.getProgress() != 60) {
            mScale6Changed = true;
            mScale6.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
            mScale6.setThumbOffset(mArrowOffset);
        }

        if (mScale7.getProgress() != 60) {
            mScale7Changed = true;
            mScale7.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
            mScale7.setThumbOffset(mArrowOffset);
        }

        if (mScale8.getProgress() != 60) {
            mScale8Changed = true;
            mScale8.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
            mScale8.setThumbOffset(mArrowOffset);
        }
    }

    /**
     * Attaches the same three-callback listener to each bar. The first touch marks the bar moved
     * and swaps its thumb, every progress change updates the bar's value field, and each release
     * records the value and saves the page. This runs on every resume and replaces the previously
     * attached listeners.
     */
    private void initScales() {
        mScale1.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                        // Offers typed input for this bar, but the callback only calls
                        // setProgress. The typed value therefore reaches mScale1Value through
                        // onProgressChanged, and it is saved by the next line only if the callback
                        // has already run; otherwise it waits for the next save.
                        DialogUtils.showDebugScaleInputDialog(
                                ActivityTabProfileCreation.this,
                                new DialogUtils.OnScaleInputListener() {
                                    @Override
                                    public void onScaleInputted(Integer value) {
                                        mScale1.setProgress(value);
                                    }
                                });
                        // Reads the progress at release and saves all eight of the page's scores,
                        // not just this bar's.
                        mScale1Value = seekBar.getProgress();
                        saveQuestionValues();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Only the first touch sets the flag and swaps the thumb; later drags skip
                        // this block.
                        if (!mScale1Changed) {
                            mScale1Changed = true;
                            mScale1
                                    .setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
                            mScale1.setThumbOffset(mArrowOffset);
                        }
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Runs for user drags and for programmatic setProgress calls alike, since
                        // fromUser is ignored.
                        mScale1Value = progress;
                    }
                });

        // Scales 2 to 8 repeat scale 1's listener, each bound to its own bar, flag and value
        // field, so a change to one listener must be copied to all eight.
        mScale2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                DialogUtils.showDebugScaleInputDialog(
                        ActivityTabProfileCreation.this,
                        new DialogUtils.OnScaleInputListener() {
                            @Override
                            public void onScaleInputted(Integer value) {
                                mScale2.setProgress(value);
                            }
                        });
                mScale2Value = seekBar.getProgress();
                saveQuestionValues();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!mScale2Changed) {
                    mScale2Changed = true;
                    mScale2
                            .setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
                    mScale2.setThumbOffset(mArrowOffset);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mScale2Value = progress;
            }
        });

        mScale3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                DialogUtils.showDebugScaleInputDialog(
                        ActivityTabProfileCreation.this,
                        new DialogUtils.OnScaleInputListener() {
                            @Override
                            public void onScaleInputted(Integer value) {
                                mScale3.setProgress(value);
                            }
                        });
                mScale3Value = seekBar.getProgress();
                saveQuestionValues();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!mScale3Changed) {
                    mScale3Changed = true;
                    mScale3
                            .setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
                    mScale3.setThumbOffset(mArrowOffset);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mScale3Value = progress;
            }
        });

        mScale4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                DialogUtils.showDebugScaleInputDialog(
                        ActivityTabProfileCreation.this,
                        new DialogUtils.OnScaleInputListener() {
                            @Override
                            public void onScaleInputted(Integer value) {
                                mScale4.setProgress(value);
                            }
                        });
                mScale4Value = seekBar.getProgress();
                saveQuestionValues();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!mScale4Changed) {
                    mScale4Changed = true;
                    mScale4
                            .setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
                    mScale4.setThumbOffset(mArrowOffset);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mScale4Value = progress;
            }
        });

        mScale5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                DialogUtils.showDebugScaleInputDialog(
                        ActivityTabProfileCreation.this,
                        new DialogUtils.OnScaleInputListener() {
                            @Override
                            public void onScaleInputted(Integer value) {
                                mScale5.setProgress(value);
                            }
                        });
                mScale5Value = seekBar.getProgress();
                saveQuestionValues();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!mScale5Changed) {
                    mScale5Changed = true;
                    mScale5
                            .setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
                    mScale5.setThumbOffset(mArrowOffset);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mScale5Value = progress;
            }
        });

        mScale6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                DialogUtils.showDebugScaleInputDialog(
                        ActivityTabProfileCreation.this,
                        new DialogUtils.OnScaleInputListener() {
                            @Override
                            public void onScaleInputted(Integer value) {
                                mScale6.setProgress(value);
                            }
                        });
                mScale6Value = seekBar.getProgress();
                saveQuestionValues();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!mScale6Changed) {
                    mScale6Changed = true;
                    mScale6
                            .setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
                    mScale6.setThumbOffset(mArrowOffset);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mScale6Value = progress;
            }
        });

        mScale7.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                DialogUtils.showDebugScaleInputDialog(
                        ActivityTabProfileCreation.this,
                        new DialogUtils.OnScaleInputListener() {
                            @Override
                            public void onScaleInputted(Integer value) {
                                mScale7.setProgress(value);
                            }
                        });
                mScale7Value = seekBar.getProgress();
                saveQuestionValues();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!mScale7Changed) {
                    mScale7Changed = true;
                    mScale7
                            .setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
                    mScale7.setThumbOffset(mArrowOffset);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mScale7Value = progress;
            }
        });

        mScale8.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                DialogUtils.showDebugScaleInputDialog(
                        ActivityTabProfileCreation.this,
                        new DialogUtils.OnScaleInputListener() {
                            @Override
                            public void onScaleInputted(Integer value) {
                                mScale8.setProgress(value);
                            }
                        });
                mScale8Value = seekBar.getProgress();
                saveQuestionValues();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!mScale8Changed) {
                    mScale8Changed = true;
                    mScale8
                            .setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
                    mScale8.setThumbOffset(mArrowOffset);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mScale8Value = progress;
            }
        });
    }

    /**
     * Colours the background of each slider whose question is highlighted.
     *
     */
    private void setupSeeekBarHighlights() {
        // With no highlight state nothing changes and the bars keep their layout backgrounds;
        // otherwise every bar's background is set, either plain or coloured.
        if (mQuestionHighlight != null) {
            int scaleDrawable;
            // Bar k checks question k on page one and question k+8 on page two. Highlighted bars
            // cycle red, orange, green and blue across bars 1 to 4 and again across bars 5 to 8;
            // for example, on page two bar 6 checks question 14 and turns orange.
            if (mIsFirstPage) {
                if (mQuestionHighlight.isQuestion1Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_red;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            } else {
                if (mQuestionHighlight.isQuestion9Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_red;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            }
            // The plain scale is assigned explicitly when a bar is not highlighted, so a bar
            // coloured on an earlier resume goes back to plain once its question is no longer
            // highlighted.
            mScale1.setBackgroundResource(scaleDrawable);

            if (mIsFirstPage) {
                if (mQuestionHighlight.isQuestion2Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_orange;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            } else {
                if (mQuestionHighlight.isQuestion10Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_orange;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            }
            mScale2.setBackgroundResource(scaleDrawable);

            if (mIsFirstPage) {
                if (mQuestionHighlight.isQuestion3Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_green;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            } else {
                if (mQuestionHighlight.isQuestion11Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_green;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            }
            mScale3.setBackgroundResource(scaleDrawable);

            if (mIsFirstPage) {
                if (mQuestionHighlight.isQuestion4Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_blue;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            } else {
                if (mQuestionHighlight.isQuestion12Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_blue;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            }
            mScale4.setBackgroundResource(scaleDrawable);

            if (mIsFirstPage) {
                if (mQuestionHighlight.isQuestion5Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_red;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            } else {
                if (mQuestionHighlight.isQuestion13Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_red;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            }
            mScale5.setBackgroundResource(scaleDrawable);

            if (mIsFirstPage) {
                if (mQuestionHighlight.isQuestion6Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_orange;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            } else {
                if (mQuestionHighlight.isQuestion14Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_orange;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            }
            mScale6.setBackgroundResource(scaleDrawable);

            if (mIsFirstPage) {
                if (mQuestionHighlight.isQuestion7Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_green;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            } else {
                if (mQuestionHighlight.isQuestion15Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_green;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            }
            mScale7.setBackgroundResource(scaleDrawable);

            if (mIsFirstPage) {
                if (mQuestionHighlight.isQuestion8Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_blue;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            } else {
                if (mQuestionHighlight.isQuestion16Highlighted()) {
                    scaleDrawable = R.drawable.scale_resized_blue;
                } else {
                    scaleDrawable = R.drawable.scale_resized;
                }
            }
            mScale8.setBackgroundResource(scaleDrawable);
        }
    }

    /**
     * Loads the drawable and sets its bounds to its intrinsic width and height, because a
     * drawable's bounds start empty and the bar would otherwise have no size to draw the thumb at.
     */
    private Drawable getThumbDrawable(int drawableResource) {
        Drawable thumb = getResources().getDrawable(
                drawableResource);
        thumb.setBounds(0, 0, thumb.getIntrinsicWidth(),
                thumb.getIntrinsicHeight());
        return thumb;
    }

    /**
     * Concatenates the questions of pages 1, 2 and 3 in that order by appending to the list
     * returned by the first query. The order within each page is whatever the query returns.
     */
    private List<Question> getQuestionsFirstPage() {
        List<Question> questions = new Select().from(Question.class)
                .where("page = ?", 1)
                .execute();

        List<Question> tmp = new Select().from(Question.class)
                .where("page = ?", 2)
                .execute();
        questions.addAll(tmp);

        tmp = new Select().from(Question.class)
                .where("page = ?", 3)
                .execute();
        questions.addAll(tmp);

        return questions;
    }

    /**
     * Same concatenation for pages 3 to 6. Page 3 is read by both pages, and
     * initQuestionsSecondPage skips the first four entries of this list.
     */
    private List<Question> getQuestionsSecondPage() {
        List<Question> questions = new Select().from(Question.class)
                .where("page = ?", 3)
                .execute();

        List<Question> tmp = new Select().from(Question.class)
                .where("page = ?", 4)
                .execute();
        questions.addAll(tmp);

        tmp = new Select().from(Question.class)
                .where("page = ?", 5)
                .execute();
        questions.addAll(tmp);

        tmp = new Select().from(Question.class)
                .where("page = ?", 6)
                .execute();
        questions.addAll(tmp);

        return questions;
    }

    /**
     * Inflates popup_layout into the activity's popup container and shows it as a focusable
     * PopupWindow near point p. It then fills the four word views from the '#'-separated detail
     * string.
     */
    private void showPopup(final Activity context, Point p, String detailWords) {
        // Inflate the popup_layout.xml
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);

        // Some offset to align the popup a bit to the right, and a bit down, relative to the label's position.
        int OFFSET_X = 30;
        // Both offsets are screen pixels. For example, a label whose top-left corner is at (200,
        // 400) gets its popup at (230, 430).
        int OFFSET_Y = 30;
        popup.setAnimationStyle(R.style.AnimationPopup);
        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // The detail string must split into at least four parts on '#'; fewer parts throw
        // ArrayIndexOutOfBoundsException, and parts after the fourth are not shown. String.split
        // drops trailing empty parts, so a detail ending in '#' yields fewer parts than its
        // separators suggest.
        String[] detailWordList;
        detailWordList = detailWords.split("#");
        CFTextView textOne = (CFTextView) layout.findViewById(R.id.firstWord);
        textOne.setText(detailWordList[0]);
        CFTextView textTwo = (CFTextView) layout.findViewById(R.id.secondWord);
        textTwo.setText(detailWordList[1]);
        CFTextView textThree = (CFTextView) layout.findViewById(R.id.thirdWord);
        textThree.setText(detailWordList[2]);
        CFTextView textFour = (CFTextView) layout.findViewById(R.id.fourthWord);
        textFour.setText(detailWordList[3]);
    }

    /**
     * Returns view's position in the screen.
     *
     * @param view
     *      View.
     * @return
     *      View's position in the screen.
     */
    public Point getViewPosition(View view){
        // getLocationOnScreen writes the view's top-left corner, in screen pixels, into the array
        // as x then y. showPopup uses this point as the base of its position.
        int []location = new int[2];
        view.getLocationOnScreen(location);

        Point point = new Point();
        point.x = location[0];
        point.y = location[1];

        return point;
    }

}
