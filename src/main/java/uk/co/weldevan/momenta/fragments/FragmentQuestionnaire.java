/*
 * Shows one page of a slider questionnaire for a stored Person: up to three SeekBars, each flanked
 * by two keyword labels taken from the Question rows for that page, and tapping a label pops up
 * four detail words. The page number and person id come from the fragment arguments; onViewCreated
 * loads the Person, its QuestionResult and an optional QuestionHighlight, then lays out labels,
 * colours the bars and restores saved scores. Slider positions are mirrored into mScale1Value to
 * mScale3Value, and a bar counts as answered once it is touched or once its progress differs from
 * the default of 60. Continue saves the page into the QuestionResult and asks the host
 * QuestionnaireCallback to move on. On page 6 the create profile button saves instead and routes
 * to a profile result screen.
 */
package uk.co.weldevan.momenta.fragments;

import android.app.Activity;
import android.content.Context;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.activeandroid.query.Select;
import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;
import java.util.List;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.activities.ActivityProfileCreated;
import uk.co.weldevan.momenta.activities.ActivityReviewProfilePager;
import uk.co.weldevan.momenta.callbacks.QuestionnaireCallback;
import uk.co.weldevan.momenta.model.Person;
import uk.co.weldevan.momenta.model.Question;
import uk.co.weldevan.momenta.model.QuestionHighlight;
import uk.co.weldevan.momenta.model.QuestionResult;
import uk.co.weldevan.momenta.utils.AAUtils;
import uk.co.weldevan.momenta.utils.AppMsgHelper;
import uk.co.weldevan.momenta.utils.DialogUtils;
import uk.co.weldevan.momenta.utils.FlurryHelper;
import uk.co.weldevan.momenta.utils.PreferenceClass;

/**
 * Page N holds questions 3N-2 to 3N, and page 6 holds only question 16. A page's question list is
 * read positionally: indices 0 and 1 label slider one, 2 and 3 label slider two, and 4 and 5 label
 * slider three.
 */
public class FragmentQuestionnaire extends SherlockFragment {
	private static final String TAG = FragmentQuestionnaire.class.getSimpleName();

	/**
	 * Latest progress of each slider, kept by onProgressChanged for user drags and for
	 * programmatic setProgress calls that change the value; saveQuestionValues writes these.
	 */
	private int mScale1Value, mScale2Value, mScale3Value;
	/**
	 * Detail text of the most recently tapped label; being static, it is shared by every instance
	 * of this fragment.
	 */
	private static String detailWords;
	
	private View mContinueButton;
	private View mContinueContainer;
	private View mCreateProfileButton;
	private View mCreateProfileContainer;

	
	private SeekBar mSeekBarOne;
	private SeekBar mSeekBarTwo;
	private SeekBar mSeekBarThree;

	private TextView mTextLabelOneSeekOne;
	private TextView mTextLabelTwoSeekOne;
	private TextView mTextLabelOneSeekTwo;
	private TextView mTextLabelTwoSeekTwo;
	private TextView mTextLabelOneSeekThree;
	private TextView mTextLabelTwoSeekThree;
	private ImageView mPagePostItView;

	/**
	 * Post-it image per page, indexed by mPage - 1. The seventh entry repeats the sixth, so pages
	 * 1 to 7 resolve and any other page number throws ArrayIndexOutOfBoundsException in
	 * setPageNumberOnPostIt.
	 */
	private int[] mPostItBackgroundResourceIds = { R.drawable.question_one_of_six, R.drawable.question_two_of_six, R.drawable.question_three_of_six, R.drawable.question_four_of_six,
			R.drawable.question_five_of_six, R.drawable.question_six_of_six, R.drawable.question_six_of_six };

	private Person mPerson;
	private List<Question> mListOfQuestions;
	private QuestionResult mQuestionResult;
	private Long mPersonID;
	/**
	 * Set once a slider is first touched or found away from 60, and never cleared in this class.
	 * The continue button needs all three flags; create profile needs only the first.
	 */
	private boolean mSeekBarOneChanged = false;
	private boolean mSeekBarTwoChanged = false;
	private boolean mSeekBarThreeChanged = false;
	/**
	 * Non-null only when checkAndHighlightQuestions returned true in getModels; when it is null,
	 * setupSeekbarHighlights leaves every bar background alone.
	 */
	private QuestionHighlight mQuestionHighlight = null;
	private QuestionnaireCallback mListener;
	/**
	 * Set from the arguments in displayQuetions. setupSeekbarHighlights, saveQuestionValues and
	 * displaySavedQuestionValues all switch on it, so they must run after displayQuetions.
	 */
	private int mPage;
	/**
	 * Pixel offset applied to every arrow thumb, read from resources in onViewCreated before any
	 * thumb is swapped.
	 */
	private int mArrowOffset = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_questionnaire, container, false);
		
		mContinueContainer = view.findViewById(R.id.fragment_questionnaire_continue_container);
		mCreateProfileContainer = view.findViewById(R.id.fragment_questionnaire_create_profile_container);
		
		mContinueButton = view.findViewById(R.id.fragment_questionnaire_continue_button);
		
		mCreateProfileButton = view.findViewById(R.id.fragment_questionnaire_create_profile_button);
		
		mSeekBarOne = (SeekBar) view.findViewById(R.id.seekbar_one);
		mSeekBarTwo = (SeekBar) view.findViewById(R.id.seekbar_two);
		mSeekBarThree = (SeekBar) view.findViewById(R.id.seekbar_three);
		
		mTextLabelOneSeekOne = (TextView) view.findViewById(R.id.textOne);
		mTextLabelTwoSeekOne = (TextView) view.findViewById(R.id.textTwo);
		mTextLabelOneSeekTwo = (TextView) view.findViewById(R.id.textThree);
		mTextLabelTwoSeekTwo = (TextView) view.findViewById(R.id.textFour);
		mTextLabelOneSeekThree = (TextView) view.findViewById(R.id.textFive);
		mTextLabelTwoSeekThree = (TextView) view.findViewById(R.id.textSix);
		mPagePostItView = (ImageView) view.findViewById(R.id.paper_number_indicator_blank);

		// Proceeds only when all three sliders are marked moved; otherwise checkSlidersMoved shows
		// a message and nothing is saved. The current page number is handed to the callback, which
		// chooses the next page.
		mContinueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkSlidersMoved()) {
					saveQuestionValues();
					mListener.moveToPage(mPage);
				}

			}
		});

		mCreateProfileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 6 is the only page that shows this button, and it lays out just slider one,
				// so only that flag is tested here; without it an alert AppMsg is shown and
				// nothing is saved.
				if (mSeekBarOneChanged) {
					// The person is marked dirty and saved, and question 16 is stored by
					// saveQuestionValues, before generateProfile is asked to build the profile.
					mPerson.dirty = true;
					mPerson.save();					
					saveQuestionValues();
					// There are three outcomes. A generated profile opens ActivityProfileCreated,
					// first through a DISC result dialog when debug mode is on. An adjustable
					// profile shows a dialog whose button restarts the pager. Otherwise the
					// failure is tracked and ActivityReviewProfilePager opens with invalid set to
					// true.
					if (mPerson.generateProfile(getSherlockActivity())) {
						if (PreferenceClass.inDebugMode(getSherlockActivity())) {
							DialogUtils.showDebugDISCResultDialog(getSherlockActivity(), mPerson.discResult, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showProfileCreated();
								}
							});
						} else {
							showProfileCreated();
						}
					} else if(mPerson.isAdjustable()) {
						DialogUtils.showAdjustableProfileDialog(getSherlockActivity(), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mListener.restartViewPager();
							}
						});
					} else {
						FlurryHelper.trackUnableToProfile(getSherlockActivity(), mPerson);

						Bundle b = new Bundle();
						b.putLong("personId", mPersonID);
						b.putBoolean("invalid", true);

						Intent intent = new Intent(getSherlockActivity(), ActivityReviewProfilePager.class);
						intent.putExtras(b);
						startActivity(intent);
					}
				} else {
					AppMsg.makeText(getSherlockActivity(), getActivity().getString(R.string.crouton_messsage), AppMsg.STYLE_ALERT).show();
				}
			}
		});
		return view;
	}

	/**
	 * Starts ActivityProfileCreated with this person's id and update set to true as extras.
	 */
	private void showProfileCreated() {
		Bundle b = new Bundle();
		b.putLong("personId", mPersonID);
		b.putBoolean("update", true);

		Intent intent = new Intent(getSherlockActivity(), ActivityProfileCreated.class);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	/**
	 * The bundle becomes the fragment arguments and must carry the long personId and the int page;
	 * review is optional and reads as false when absent.
	 */
	public static FragmentQuestionnaire newInstance(Context context, Bundle bundle) {
		FragmentQuestionnaire mQuestionnaireFragment = new FragmentQuestionnaire();
		mQuestionnaireFragment.setArguments(bundle);
		return mQuestionnaireFragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mArrowOffset = getResources().getDimensionPixelOffset(R.dimen.arrow_offset);
		// Order matters here. displayQuetions sets mPage and mListOfQuestions, which
		// setupSeekbarHighlights and displaySavedQuestionValues read. setUpSeekBars registers the
		// listeners before saved progress is applied, so the mScale values pick up the restored
		// scores. The label listeners read the list only when tapped, so they can be registered
		// first.
		getModels();
		setLabelListeners();
		setUpSeekBars();
		
		displayQuetions();
		setupSeekbarHighlights();
		displaySavedQuestionValues();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-runs the 60 check each time the fragment resumes, so any bar whose progress is not 60
		// gets the arrow thumb and counts as moved.
		checkValuesChanged();
	}

	/**
	 * Loads the Person by id through an ActiveAndroid select and the question result through
	 * AAUtils. A missing person leaves mPerson null and skips the highlight check.
	 */
	private void getModels() {
		mPersonID = getArguments().getLong("personId");
		mPerson = new Select().from(Person.class).where("Id = ?", mPersonID).executeSingle();
		mQuestionResult = AAUtils.getQuestionResult(mPersonID);

		// Any exception from the highlight check is swallowed and leaves mQuestionHighlight
		// unchanged, which is null on first load, so the bars simply stay uncoloured.
		try {
			if (mPerson != null) {
				if (mPerson.checkAndHighlightQuestions(mPerson.getQuestionsForPerson())) {
					mQuestionHighlight = QuestionHighlight.getInstance();
				}else{
					mQuestionHighlight=null;
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Holds the last position computed by getViewPosition.
	 */
	private Point mPoint;
	private void setUpSeekBars() {
		// 60 is the untouched default. checkValuesChanged treats any other progress as an answer,
		// so this value and that check must stay equal.
		mSeekBarOne.setProgress(60);
		mSeekBarOne.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Each release opens the scale input dialog from DialogUtils, and a value entered
				// there replaces the dragged progress.
				DialogUtils.showDebugScaleInputDialog(getSherlockActivity(), new DialogUtils.OnScaleInputListener() {
					@Override
					public void onScaleInputted(Integer value) {
						mSeekBarOne.setProgress(value);
					}
				});
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The first touch swaps in the arrow thumb at mArrowOffset and marks the bar
				// moved; later touches skip this block.
				if (!mSeekBarOneChanged) {
					mSeekBarOne.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
					mSeekBarOne.setThumbOffset(mArrowOffset);
					mSeekBarOneChanged = true;
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires for user drags and for setProgress calls that change the value, keeping
				// mScale1Value equal to the bar's progress.
				mScale1Value = progress;
			}
		});

		// Same pattern as slider one, feeding mScale2Value and mSeekBarTwoChanged.
		mSeekBarTwo.setProgress(60);
		mSeekBarTwo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				DialogUtils.showDebugScaleInputDialog(getSherlockActivity(), new DialogUtils.OnScaleInputListener() {
					@Override
					public void onScaleInputted(Integer value) {
						mSeekBarTwo.setProgress(value);
					}
				});
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (!mSeekBarTwoChanged) {
					mSeekBarTwo.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
					mSeekBarTwo.setThumbOffset(mArrowOffset);
					mSeekBarTwoChanged = true;
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mScale2Value = progress;
			}
		});

		// Same pattern as slider one, feeding mScale3Value and mSeekBarThreeChanged.
		mSeekBarThree.setProgress(60);
		mSeekBarThree.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				DialogUtils.showDebugScaleInputDialog(getSherlockActivity(), new DialogUtils.OnScaleInputListener() {
					@Override
					public void onScaleInputted(Integer value) {
						mSeekBarThree.setProgress(value);
					}
				});
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (!mSeekBarThreeChanged) {
					mSeekBarThree.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
					mSeekBarThree.setThumbOffset(mArrowOffset);
					mSeekBarThreeChanged = true;
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mScale3Value = progress;
			}
		});
	}

	/**
	 * Colours a bar's background when its question is highlighted and uses the plain scale
	 * otherwise. Colours cycle red, orange, green, blue by question number: question n takes
	 * colour (n - 1) mod 4, so question 5 is red again and question 16 is blue. Page 6 sets only
	 * slider one, and pages outside 1 to 6 change nothing.
	 */
	private void setupSeekbarHighlights() {
		int scaleDrawable;
		if(mQuestionHighlight!=null) {
			switch (mPage) {
	
				case 1:
					
					if (mQuestionHighlight.isQuestion1Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_red;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarOne.setBackgroundResource(scaleDrawable);
					
					if (mQuestionHighlight.isQuestion2Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_orange;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarTwo.setBackgroundResource(scaleDrawable);
					
					if (mQuestionHighlight.isQuestion3Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_green;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarThree.setBackgroundResource(scaleDrawable);
					break;
	
				case 2:
				
					if (mQuestionHighlight.isQuestion4Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_blue;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarOne.setBackgroundResource(scaleDrawable);
					
					if (mQuestionHighlight.isQuestion5Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_red;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarTwo.setBackgroundResource(scaleDrawable);
					
					if (mQuestionHighlight.isQuestion6Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_orange;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarThree.setBackgroundResource(scaleDrawable);
					break;
	
				case 3:
					if (mQuestionHighlight.isQuestion7Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_green;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarOne.setBackgroundResource(scaleDrawable);
					
					if (mQuestionHighlight.isQuestion8Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_blue;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarTwo.setBackgroundResource(scaleDrawable);
	
					if (mQuestionHighlight.isQuestion9Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_red;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarThree.setBackgroundResource(scaleDrawable);
					break;
	
				case 4:
					if (mQuestionHighlight.isQuestion10Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_orange;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarOne.setBackgroundResource(scaleDrawable);
					
					if (mQuestionHighlight.isQuestion11Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_green;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarTwo.setBackgroundResource(scaleDrawable);
					
					if (mQuestionHighlight.isQuestion12Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_blue;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarThree.setBackgroundResource(scaleDrawable);
					break;
				case 5:
					if (mQuestionHighlight.isQuestion13Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_red;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarOne.setBackgroundResource(scaleDrawable);
					
					if (mQuestionHighlight.isQuestion14Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_orange;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarTwo.setBackgroundResource(scaleDrawable);
					
					if (mQuestionHighlight.isQuestion15Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_green;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarThree.setBackgroundResource(scaleDrawable);
					break;
					
				case 6:
					if (mQuestionHighlight.isQuestion16Highlighted()) {
						scaleDrawable = R.drawable.scale_resized_blue;
					} else {
						scaleDrawable = R.drawable.scale_resized;
					}
					mSeekBarOne.setBackgroundResource(scaleDrawable);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * One shared listener picks the question by the tapped label's id, with textOne to textSix
	 * mapping to list indices 0 to 5. It reads mListOfQuestions at click time, so displayQuetions
	 * must have run and the page must hold that index, or get throws IndexOutOfBoundsException.
	 */
	public void setLabelListeners() {
		Log.d(TAG, "setLabelListeners()");
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
					case R.id.textOne:

						detailWords = mListOfQuestions.get(0).getDetail();
						// The popup is anchored at the tapped label's current screen position.
						showPopup(getActivity(), getViewPosition(mTextLabelOneSeekOne), detailWords);

						break;

					case R.id.textTwo:

						detailWords = mListOfQuestions.get(1).getDetail();
						showPopup(getActivity(), getViewPosition(mTextLabelTwoSeekOne), detailWords);
						break;
					case R.id.textThree:

						detailWords = mListOfQuestions.get(2).getDetail();
						showPopup(getActivity(), getViewPosition(mTextLabelOneSeekTwo), detailWords);

						break;

					case R.id.textFour:

						detailWords = mListOfQuestions.get(3).getDetail();
						showPopup(getActivity(), getViewPosition(mTextLabelTwoSeekTwo), detailWords);

						break;
					case R.id.textFive:

						detailWords = mListOfQuestions.get(4).getDetail();
						showPopup(getActivity(), getViewPosition(mTextLabelOneSeekThree), detailWords);

						break;

					case R.id.textSix:

						detailWords = mListOfQuestions.get(5).getDetail();
						showPopup(getActivity(), getViewPosition(mTextLabelTwoSeekThree), detailWords);
						break;

					default:
						break;
				}
			
					}

		};

		mTextLabelOneSeekOne.setOnClickListener(clickListener);
		mTextLabelTwoSeekOne.setOnClickListener(clickListener);
		mTextLabelOneSeekTwo.setOnClickListener(clickListener);
		mTextLabelTwoSeekTwo.setOnClickListener(clickListener);
		mTextLabelOneSeekThree.setOnClickListener(clickListener);
		mTextLabelTwoSeekThree.setOnClickListener(clickListener);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement QuestionnaireCallback. A failed cast is rethrown
			// with a message naming the activity, so the fragment never attaches without a
			// listener.
			mListener = (QuestionnaireCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement QuestionnaireCallback");
		}
	}

	/**
	 * Returns true only when all three flags are set; otherwise it shows the move sliders message
	 * and returns false.
	 */
	private boolean checkSlidersMoved() {
		boolean sliderHasChanged = mSeekBarOneChanged && mSeekBarTwoChanged && mSeekBarThreeChanged;
		if (sliderHasChanged) {
			return true;
		} else {
			AppMsgHelper.showMessage(getSherlockActivity(), R.string.app_message_move_sliders);
			return false;
		}

	}

	private void saveQuestionValues() {
		// The result is fetched again through AAUtils rather than reusing the copy from getModels.
		// Only this page's fields are assigned before the save.
		mQuestionResult = AAUtils.getQuestionResult(mPersonID);
		Log.d(TAG, "Page: " + mPage);
		// Page N writes questions 3N-2 to 3N from sliders one to three; for example page 4 writes
		// questions 10, 11 and 12. Each attribute comes from a left label's question at list index
		// 0, 2 or 4, while the right labels at 1, 3 and 5 supply only keywords and details.
		switch (mPage) {
			case 1:
				mQuestionResult.question1Score = mScale1Value; 
				mQuestionResult.question1Attribute = mListOfQuestions.get(0).getAttribute();
				mQuestionResult.question2Score = mScale2Value;
				mQuestionResult.question2Attribute = mListOfQuestions.get(2).getAttribute();
				mQuestionResult.question3Score = mScale3Value;
				mQuestionResult.question3Attribute = mListOfQuestions.get(4).getAttribute();
				break;
			case 2:
				
				mQuestionResult.question4Score = mScale1Value;
				mQuestionResult.question4Attribute = mListOfQuestions.get(0).getAttribute();
				mQuestionResult.question5Score = mScale2Value;
				mQuestionResult.question5Attribute = mListOfQuestions.get(2).getAttribute();
				mQuestionResult.question6Score = mScale3Value;
				mQuestionResult.question6Attribute = mListOfQuestions.get(4).getAttribute();
				break;
			case 3:
				mQuestionResult.question7Score = mScale1Value;
				mQuestionResult.question7Attribute = mListOfQuestions.get(0).getAttribute();
				mQuestionResult.question8Score = mScale2Value;
				mQuestionResult.question8Attribute = mListOfQuestions.get(2).getAttribute();
				mQuestionResult.question9Score = mScale3Value;
				mQuestionResult.question9Attribute = mListOfQuestions.get(4).getAttribute();
				break;
			case 4:
				mQuestionResult.question10Score = mScale1Value;
				mQuestionResult.question10Attribute = mListOfQuestions.get(0).getAttribute();
				mQuestionResult.question11Score = mScale2Value;
				mQuestionResult.question11Attribute = mListOfQuestions.get(2).getAttribute();
				mQuestionResult.question12Score = mScale3Value;
				mQuestionResult.question12Attribute = mListOfQuestions.get(4).getAttribute();
				break;
			case 5:
				mQuestionResult.question13Score = mScale1Value;
				mQuestionResult.question13Attribute = mListOfQuestions.get(0).getAttribute();
				mQuestionResult.question14Score = mScale2Value;
				mQuestionResult.question14Attribute = mListOfQuestions.get(2).getAttribute();
				mQuestionResult.question15Score = mScale3Value;
				mQuestionResult.question15Attribute = mListOfQuestions.get(4).getAttribute();
				break;
			// Page 6 has a single slider, so only question 16 is written.
			case 6:
				mQuestionResult.question16Score = mScale1Value;
				mQuestionResult.question16Attribute = mListOfQuestions.get(0).getAttribute();				
				break;
		}
		// A page outside 1 to 6 matches no case, and the fetched result is saved without changes.
		mQuestionResult.save();
	}

	/**
	 * Returns the view's top-left corner in screen coordinates and also keeps it in mPoint.
	 */
	public Point getViewPosition(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		
		mPoint = new Point();		
		mPoint.x = location[0];
		mPoint.y = location[1];
		
		return mPoint;
	}

	/**
	 * Builds a focusable wrap-content popup from popup_layout and places it with NO_GRAVITY at 30
	 * px right of and below the given screen point; for example a label at (100, 400) gives a
	 * popup at (130, 430).
	 */
	private void showPopup(final Activity context, Point p, String detailWords) {

		LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);
		final PopupWindow popup = new PopupWindow(context);
		popup.setContentView(layout);
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.AnimationPopup);
		int OFFSET_X = 30;
		int OFFSET_Y = 30;
		// An empty BitmapDrawable is set as the background, which PopupWindow uses when handling
		// outside taps and the back key.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
		
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// The detail string must have at least four '#'-separated parts; for example "a#b#c#d"
		// fills the four word views. Fewer parts throw ArrayIndexOutOfBoundsException, and any
		// extra parts are ignored.
		String[] detailWordList = detailWords.split("#");
		TextView textOne = (TextView) layout.findViewById(R.id.firstWord);
		textOne.setText(detailWordList[0]);

		TextView textTwo = (TextView) layout.findViewById(R.id.secondWord);
		textTwo.setText(detailWordList[1]);

		TextView textThree = (TextView) layout.findViewById(R.id.thirdWord);
		textThree.setText(detailWordList[2]);

		TextView textFour = (TextView) layout.findViewById(R.id.fourthWord);
		textFour.setText(detailWordList[3]);

	}

	/**
	 * Needs mPage already set; page N shows entry N - 1 of the post-it array.
	 */
	public void setPageNumberOnPostIt() {
		mPagePostItView.setBackgroundResource(mPostItBackgroundResourceIds[mPage - 1]);
	}

	/**
	 * Bounds check run before each label lookup; it is false for negative indices and for indices
	 * at or past the list size.
	 */
	public boolean indexExists(List<Question> list, int index) {
		return index >= 0 && index < list.size();
	}

	/**
	 * Reads page and review from the arguments, loads that page's questions and fills the labels.
	 * Each label shows its question's keyword, or is hidden when its index is missing. A slider is
	 * made visible when its left label's question exists, but no slider is ever hidden here.
	 */
	private void displayQuetions() {
		Log.d(TAG, "displayQuetions()");
		mListOfQuestions = new ArrayList<Question>();

		Bundle bundle = getArguments();
		mPage = bundle.getInt("page");
		boolean review = bundle.getBoolean("review"); 

		setPageNumberOnPostIt();

		mListOfQuestions = getQuestions(mPage);

		// Page 6 keeps the continue container but hides its button and shows create profile. Only
		// slider one's labels are filled, so sliders two and three and their labels keep their
		// state from the layout.
		if (mPage == 6) {
			//last page
			mContinueContainer.setVisibility(View.VISIBLE);
			mContinueButton.setVisibility(View.GONE);
			mCreateProfileContainer.setVisibility(View.VISIBLE);
			
			if (indexExists(mListOfQuestions,0)){
				mTextLabelOneSeekOne.setText(mListOfQuestions.get(0).getKeyword());
				mTextLabelOneSeekOne.setVisibility(View.VISIBLE);
				mSeekBarOne.setVisibility(View.VISIBLE);
			}else{
				mTextLabelOneSeekOne.setVisibility(View.GONE);
			}
			
			if (indexExists(mListOfQuestions,1)){
				mTextLabelTwoSeekOne.setText(mListOfQuestions.get(1).getKeyword());
				mTextLabelTwoSeekOne.setVisibility(View.VISIBLE);
			}else{
				mTextLabelTwoSeekOne.setVisibility(View.GONE);
			}
		} else {
			
			mContinueContainer.setVisibility(View.VISIBLE);
			mCreateProfileContainer.setVisibility(View.GONE);
			
			if (indexExists(mListOfQuestions,0)){
				mTextLabelOneSeekOne.setText(mListOfQuestions.get(0).getKeyword());
				mTextLabelOneSeekOne.setVisibility(View.VISIBLE);
				mSeekBarOne.setVisibility(View.VISIBLE);
			}else{
				mTextLabelOneSeekOne.setVisibility(View.GONE);
			}
			
			if (indexExists(mListOfQuestions,1)){
				mTextLabelTwoSeekOne.setText(mListOfQuestions.get(1).getKeyword());
				mTextLabelTwoSeekOne.setVisibility(View.VISIBLE);
			}else{
				mTextLabelTwoSeekOne.setVisibility(View.GONE);
			}
			
			if (indexExists(mListOfQuestions,2)){
				mTextLabelOneSeekTwo.setText(mListOfQuestions.get(2).getKeyword());
				mTextLabelOneSeekTwo.setVisibility(View.VISIBLE);
				mSeekBarTwo.setVisibility(View.VISIBLE);
			}else{
				mTextLabelOneSeekTwo.setVisibility(View.GONE);
			}
			
			if (indexExists(mListOfQuestions,3)){
				mTextLabelTwoSeekTwo.setText(mListOfQuestions.get(3).getKeyword());
				mTextLabelTwoSeekTwo.setVisibility(View.VISIBLE);
			}else{
				mTextLabelTwoSeekTwo.setVisibility(View.GONE);
			}
			
			if (indexExists(mListOfQuestions,4)){
				mTextLabelOneSeekThree.setText(mListOfQuestions.get(4).getKeyword());
				mTextLabelOneSeekThree.setVisibility(View.VISIBLE);
				mSeekBarThree.setVisibility(View.VISIBLE);
			}else{
				mTextLabelOneSeekThree.setVisibility(View.GONE);
			}
			
			if (indexExists(mListOfQuestions,5)){
				mTextLabelTwoSeekThree.setText(mListOfQuestions.get(5).getKeyword());
				mTextLabelTwoSeekThree.setVisibility(View.VISIBLE);
			}else{
				mTextLabelTwoSeekThree.setVisibility(View.GONE);
			}
		}
		 // Review moves all bars to 50, which differs from 60 and so marks them moved in
		 // checkValuesChanged. displaySavedQuestionValues then overwrites every bar that its page
		 // case covers.
		 if (review) {
			mSeekBarOne.setProgress(50);
			mSeekBarTwo.setProgress(50);
			mSeekBarThree.setProgress(50);
		} 
	}

	/**
	 * Restores saved scores with the same page-to-question mapping as saveQuestionValues; for
	 * example page 3 loads questions 7, 8 and 9, and page 6 restores only slider one. Because the
	 * listeners are already set, any setProgress that changes a value also updates the matching
	 * mScale value.
	 */
	private void displaySavedQuestionValues() {
		switch (mPage) {
			case 1:
				mSeekBarOne.setProgress(mQuestionResult.question1Score);
				mSeekBarTwo.setProgress(mQuestionResult.question2Score);
				mSeekBarThree.setProgress(mQuestionResult.question3Score);
				break;
			case 2:
				mSeekBarOne.setProgress(mQuestionResult.question4Score);
				mSeekBarTwo.setProgress(mQuestionResult.question5Score);
				mSeekBarThree.setProgress(mQuestionResult.question6Score);
				break;
			case 3:
				mSeekBarOne.setProgress(mQuestionResult.question7Score);
				mSeekBarTwo.setProgress(mQuestionResult.question8Score);
				mSeekBarThree.setProgress(mQuestionResult.question9Score);
				break;
			case 4:
				mSeekBarOne.setProgress(mQuestionResult.question10Score);
				mSeekBarTwo.setProgress(mQuestionResult.question11Score);
				mSeekBarThree.setProgress(mQuestionResult.question12Score);
				break;
			case 5:
				mSeekBarOne.setProgress(mQuestionResult.question13Score);
				mSeekBarTwo.setProgress(mQuestionResult.question14Score);
				mSeekBarThree.setProgress(mQuestionResult.question15Score);
				break;
			case 6:
				mSeekBarOne.setProgress(mQuestionResult.question16Score);	
				break;
		}
		// The thumb offset is reapplied to all three bars, whatever the page.
		mSeekBarOne.setThumbOffset(mArrowOffset);
		mSeekBarTwo.setThumbOffset(mArrowOffset);
		mSeekBarThree.setThumbOffset(mArrowOffset);
		// Marks restored bars whose progress is not 60 as answered.
		checkValuesChanged();
	}

	/**
	 * Any progress other than 60 marks the bar moved and switches it to the arrow thumb. A bar
	 * back at 60 is not unmarked, because the flags only ever go from false to true.
	 */
	private void checkValuesChanged() {
		if (mSeekBarOne.getProgress() != 60) {
			mSeekBarOneChanged = true;
			mSeekBarOne.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
			mSeekBarOne.setThumbOffset(mArrowOffset);
		}

		if (mSeekBarTwo.getProgress() != 60) {
			mSeekBarTwoChanged = true;
			mSeekBarTwo.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
			mSeekBarTwo.setThumbOffset(mArrowOffset);
		}

		if (mSeekBarThree.getProgress() != 60) {
			mSeekBarThreeChanged = true;
			mSeekBarThree.setThumb(getThumbDrawable(R.drawable.arrow_blue_new));
			mSeekBarThree.setThumbOffset(mArrowOffset);
		}
	}

	/**
	 * Loads the drawable and sets its bounds to its intrinsic size, so it has a size before it is
	 * used as a seekbar thumb.
	 */
	private Drawable getThumbDrawable(int drawableResource) {
		Drawable thumb = getResources().getDrawable(drawableResource);
		thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
		return thumb;
	}

	
	private static final String ID_SEPARATOR = "-";
	
	/**
	 * Appends each question's unique identifier followed by "-". Identifiers a and b give "a-b-"
	 * with a trailing separator, and an empty list gives an empty string.
	 */
	public String concatenateIds(ArrayList<Question> list) {
		StringBuilder idString = new StringBuilder();
		for (Question q : list) {
			idString.append(q.getUniqueIdentifier());
			idString.append(ID_SEPARATOR);
		}
		return idString.toString();
	}

	/**
	 * Selects every Question row whose page column equals the given page. No ordering is
	 * requested, yet callers index the result positionally to match questions with labels and
	 * sliders.
	 */
	private List<Question> getQuestions(int page) {
		return new Select().from(Question.class).where("page = ?", page).execute();
	}

}
