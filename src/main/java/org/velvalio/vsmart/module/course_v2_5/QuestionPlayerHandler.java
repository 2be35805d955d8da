/*
 * Runs one timed test on a single screen, showing one question at a time: its HTML text in a
 * WebView, an optional image grid, then either tappable choice rows or a free-text box. Every
 * answer is written straight into the question models, and a progress bar counts the answered
 * items. A CountDownTimer drives the clock display and mRemainingSeconds; moving with Previous,
 * Next or the slide-out question grid first reports the time spent on the question being left
 * through saveQuestionAnswer, and only then changes mIndex. Submit, cancel and timeout end the
 * test through QuestionPlayerListener. The constructor builds every view and starts the timer;
 * pauseTest followed by startTest resumes it, and a font pop-up rescales the question and choice
 * text.
 */
package org.velvalio.vsmart.module.course_v2_5;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeSlidingDrawer;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.QuestionImagePreviewAdapter;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionWithChoices;
import org.velvalio.vsmart.view.FlatDialog;

public class QuestionPlayerHandler {

    /**
     * Root of the player layout; every findViewById for the header, timer, menu and question area
     * runs against it.
     */
    private View mView;
    private Context mContext;
    private QuestionPlayerListener mListener;
    private StudentTest mStudentTest;
    private ArrayList<QuestionModel> mQuestions;

    /**
     * Position of the shown question in mQuestions. Every click handler reads
     * mQuestions.get(mIndex) at the moment it fires rather than keeping the question it was built
     * for.
     */
    private int mIndex = 0;
    private VibeSlidingDrawer mMenuLayout;
    private PlayerMenuAdapter mMenuAdapter;
    private FrameLayout mDefaultLayout;
    private ProgressBar mProgressBar;
    private LinearLayout mQuestionContainer, mChoicesContainer;
    private WebView mQuestionWebView;
    private FlatDialog mSubmitDialog;

    private CourseImagePreviewDialog mDialog;
    private PopupWindow mFontPopUp;

    private CountDownTimer mCountDownTimer;
    /**
     * Despite its name, holds milliseconds: each tick stores millisUntilFinished here, so it
     * counts down from the test's remaining time to 0.
     */
    private long mRemainingSeconds;
    private TextView
            mTimerHours,
            mTimerMinutes,
            mTimerSeconds;
    private GridView menuGridView;
    private Button mSubmit;

    private int previousRadioButtonId = 0;
    private boolean isStopTimer = false;
    private boolean isPauseTimer = false;
    private boolean isResumeTimer = false;
    /**
     * Whether the shown question is already counted in mProgressBar. updateProgressBar compares it
     * with the model's answered state, so the bar moves by one only when that state really flips.
     */
    private boolean isAnswered = false;

    /**
     * Text scale in tens of percent: the HTML uses fontSize * 10 percent, so the default 15 gives
     * 150%.
     */
    private int fontSize = 15;

    /**
     * Marks of mRemainingSeconds (milliseconds) taken when a question was opened and when it is
     * left. Since the clock counts down, start minus end is the time spent on it.
     */
    private long spendTimeStart = 0, spendTimeEnd = 0;

    /**
     * CLASS CONSTRUCTOR
     * -----------------------------------------------------------------------------------
     * Constructor for handling a test player
     * -----------------------------------------------------------------------------------
     *
     * @param view    The parent view
     * @param context The current context
     * @param test    Test Instance of student
     */
    public QuestionPlayerHandler(View view, Context context, StudentTest test, QuestionPlayerListener listener) {
        this.mView = view;
        this.mContext = context;
        this.mStudentTest = test;
        this.mListener = listener;

        // Answers chosen or typed on this screen are stored in the models of this list.
        this.mQuestions = mStudentTest.getTest().getQuestions();

        // All views are built and the timer is started inside the constructor, so the handler is
        // live as soon as it exists.
        setupViews();
    }

    /**
     * SETUP and INITIALIZE VIEWS
     * -----------------------------------------------------------------------------------
     * Function for setting up views
     * -----------------------------------------------------------------------------------
     */
    private void setupViews() {
        LinearLayout headerView = (LinearLayout) mView.findViewById(R.id.header_view);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        this.mProgressBar = (ProgressBar) mView.findViewById(R.id.progBarQuestions);
        // The bar's maximum is the question count, and its progress is the number answered, so max
        // minus progress is the number still skipped.
        this.mProgressBar.setMax(mQuestions.size());
        // Questions with choices are checked through the QuestionWithChoices cast and the rest
        // through the base model; this restores the count for a test that was answered in part
        // before.
        int cntr = 0;
        for (QuestionModel questionModel : mQuestions) {
            if (questionModel.getQuestionType().hasChoices()) {
                if (((QuestionWithChoices) questionModel).isAnswered())
                    cntr++;
            } else {
                if (questionModel.isAnswered()) {
                    cntr++;
                }
            }
        }
        this.mProgressBar.setProgress(cntr);
        this.mTimerHours = (TextView) mView.findViewById(R.id.timerValuesHours);
        this.mTimerMinutes = (TextView) mView.findViewById(R.id.timerValuesMinutes);
        this.mTimerSeconds = (TextView) mView.findViewById(R.id.timerValuesSeconds);
        this.mSubmit = (Button) mView.findViewById(R.id.btn_submit);
        // Opens the same confirmation as leaving the test, but with goBack false, so answering NO
        // only closes the dialog.
        mSubmit.setOnClickListener(onSubmitClick);

        // Order matters: setupQuestionView sets mDefaultLayout and the containers that the
        // navigation setup and updateQuestionView use. setupMenuLayout creates mMenuAdapter before
        // updateQuestionView calls addToViewedList on it. setupFontPopUp runs while
        // mQuestionWebView is still null, so its initial setProgress does not rebuild anything.
        setupQuestionView();
        setupFontPopUp();
        setupMenuLayout();
        setupNavigationButtons();
        updateQuestionView();
        // Started last, so that every view the ticks write to already exists.
        startCountDownTimer(mStudentTest.getTimeRemaining());
    }

    private View.OnClickListener
            onSubmitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSubmitDialog(false);
        }
    };

    /**
     * Asks whether to submit. YES ends the test with results; NO with goBack true cancels the
     * test, and with goBack false only closes the dialog.
     */
    public void showSubmitDialog(final boolean goBack) {
        closeMenu();

        String msg = mContext.getResources().getString(R.string.msg_submit_answers);
        // Unanswered count taken from the bar. For example, 10 questions with 7 answered gives 3,
        // so the message uses the plural label; exactly 1 uses the singular.
        int itemsLess = mProgressBar.getMax() - mProgressBar.getProgress();
        if (itemsLess > 0) {
            msg = mContext.getString(R.string.msg_you_skip) + " " + itemsLess + " ";
            if (itemsLess > 1) {
                msg += mContext.getString(R.string.label_questions_small) + ", " + mContext.getString(R.string.msg_submit_answers2);
            } else {
                msg += mContext.getString(R.string.label_question_small) + ", " + mContext.getString(R.string.msg_submit_answers2);
            }
        }

        mSubmitDialog = new FlatDialog(mContext, "", msg, "YES", "NO", R.color.green, new FlatDialog.FlatDialogListener() {
            @Override
            public void onPositiveOnClick() {
                // isStopTimer is set before onFinish is called by hand, so that onFinish only
                // closes the menu and does not report onTimeFinished as well.
                isStopTimer = true;
                mCountDownTimer.cancel();
                mCountDownTimer.onFinish();
                if (mFontPopUp != null) {
                    mFontPopUp.dismiss();
                    mFontPopUp = null;
                }
                // Hands over the time spent on the question now on screen; getLastTimeSpent also
                // resets both time marks.
                mListener.onShowResults(getLastTimeSpent());
                mSubmitDialog.dismiss();
            }

            @Override
            public void onNegativeOnClick() {
                mSubmitDialog.dismiss();
                // Reached when the user came from a back action and declined to submit: the timer
                // is stopped the same way as for YES, but the test is cancelled instead of scored.
                if (goBack) {
                    isStopTimer = true;
                    mCountDownTimer.cancel();
                    mCountDownTimer.onFinish();
                    if (mFontPopUp != null) {
                        mFontPopUp.dismiss();
                        mFontPopUp = null;
                    }

                    mListener.onCancelTest();
                }
            }
        });
        mSubmitDialog.showDialog();
    }

    private void setupMenuLayout() {
        TextView mQuestionList = (TextView) mView.findViewById(R.id.question_list);
        mQuestionList.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        LinearLayout mMenuListLayout = (LinearLayout) mView.findViewById(R.id.test_menu_list_layout);
        /**
         Set width of slide out menu
         **/
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        LinearLayout.LayoutParams layoutParams;

        int deviceWidth = display.getWidth();
        // The slide-out menu takes 30% of the display width; for example, 1280 px gives 384 px.
        int width = (int) (deviceWidth * 0.30);
        layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        mMenuListLayout.setLayoutParams(layoutParams);

        // Column count is the menu width divided by 70, both passed through getPXfromDP. The int
        // cast below truncates, so a ratio of 5.48 gives 5 columns.
        double numGridCols = VibeGUIUtility.getPXfromDP(mContext, width) / VibeGUIUtility.getPXfromDP(mContext, 70);

        menuGridView = (GridView) mView.findViewById(R.id.gridview_menu);
        mMenuAdapter = new PlayerMenuAdapter(mContext, mQuestions);
        menuGridView.setAdapter(mMenuAdapter);
        menuGridView.setNumColumns((int) numGridCols);
        menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                closeMenu();

                // Reports the time on the question being left; it has to run while mIndex still
                // points at that question.
                addSpentTime();

                mIndex = position;
                mMenuAdapter.setIndex(position);
                updateQuestionView();

                // Starts timing the newly chosen question from the current remaining time.
                spendTimeStart = mRemainingSeconds;
            }
        });
        // Marks the first cell as current only when the grid already has child views at this
        // point.
        if (menuGridView.getChildCount() > 0) {
            mMenuAdapter.setIndex(0);
        }
        mMenuLayout = (VibeSlidingDrawer) mView.findViewById(R.id.test_menu_layout);
    }

    private void setupNavigationButtons() {
        Button
                previous = (Button) mDefaultLayout.findViewById(R.id.btn_preview_back),
                next = (Button) mDefaultLayout.findViewById(R.id.btn_preview_next);
        previous.setOnClickListener(navigationOnClick);
        next.setOnClickListener(navigationOnClick);
        checkNavigationButtons();
    }

    private View.OnClickListener navigationOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Called before the switch, so the time is saved for the question shown before the
            // move.
            addSpentTime();
            switch (v.getId()) {
                case R.id.btn_preview_back:
                    closeMenu();

                    if (mIndex > 0)
                        mIndex--;

                    mMenuAdapter.setIndex(mIndex);
                    updateQuestionView();
                    break;
                case R.id.btn_preview_next:
                    closeMenu();
                    if (mIndex < mQuestions.size()) {
                        mIndex++;
                    }
                    mMenuAdapter.setIndex(mIndex);
                    updateQuestionView();
                    break;
            }
            // Opens the time mark for the question now shown, in milliseconds of remaining time.
            spendTimeStart = mRemainingSeconds;
        }
    };

    /**
     * Saves the shown question with the milliseconds spent on it since spendTimeStart, then clears
     * both marks. Callers set spendTimeStart again after changing mIndex.
     */
    private void addSpentTime() {
        spendTimeEnd = mRemainingSeconds;
        // Remaining time falls while the user stays, so start minus end is the elapsed time. For
        // example, 600000 minus 540000 gives 60000 ms. A negative result, as when spendTimeStart
        // was cleared to 0, is saved as 0.
        long spendTime = (spendTimeStart - spendTimeEnd);
        if (spendTime < 0) {
            spendTime = 0;
        }
        Log.d("TEST", "Spend Time End: " + String.valueOf(spendTimeEnd));
        Log.d("TEST", "Spend Time Start: " + String.valueOf(spendTimeStart));
        Log.d("TEST", "Spend Time: " + String.valueOf(spendTime));
        mListener.saveQuestionAnswer(mQuestions.get(mIndex), spendTime);
        spendTimeEnd = 0;
        spendTimeStart = 0;

    }

    /**
     * Same calculation as addSpentTime, but only returns the elapsed milliseconds without saving
     * the question. It serves the submit and timeout paths, which pass the time on through the
     * listener.
     */
    public long getLastTimeSpent() {
        spendTimeEnd = mRemainingSeconds;
        long spendTime = (spendTimeStart - spendTimeEnd);
        if (spendTime < 0) {
            spendTime = 0;
        }
        Log.d("TEST", "Spend Time End: " + String.valueOf(spendTimeEnd));
        Log.d("TEST", "Spend Time Start: " + String.valueOf(spendTimeStart));
        Log.d("TEST", "Spend Time: " + String.valueOf(spendTime));

        spendTimeEnd = 0;
        spendTimeStart = 0;
        return spendTime;
    }

    /**
     * Shows both buttons, then hides Previous on the first question and Next on the last one. A
     * one-question test shows neither.
     */
    private void checkNavigationButtons() {
        Button
                previous = (Button) mDefaultLayout.findViewById(R.id.btn_preview_back),
                next = (Button) mDefaultLayout.findViewById(R.id.btn_preview_next);

        previous.setVisibility(View.VISIBLE);
        next.setVisibility(View.VISIBLE);
        previous.setEnabled(true);
        next.setEnabled(true);

        // With more than one question, index 0 hides only Previous, the last index hides only
        // Next, and any index in between keeps both.
        if (mIndex > 0) {
            if (mIndex >= mQuestions.size() - 1) {
                next.setVisibility(View.INVISIBLE);
                next.setEnabled(false);
            }
        } else {
            previous.setVisibility(View.INVISIBLE);
            if (mQuestions.size() <= 1) {
                next.setVisibility(View.INVISIBLE);
                next.setEnabled(false);
            }
        }
    }

    /**
     * Finds the question and choice containers inside the default frame, fills the header texts
     * and lets a touch on the scroll area close the menu.
     */
    private void setupQuestionView() {
        mDefaultLayout = (FrameLayout) mView.findViewById(R.id.frame_default_container);
        mQuestionContainer = (LinearLayout) mDefaultLayout.findViewById(R.id.layout_question_container);
        mChoicesContainer = (LinearLayout) mDefaultLayout.findViewById(R.id.layout_choices_container);

        /*
        Adjust Text
         */
        TextView
                mQuestionItems = (TextView) mView.findViewById(R.id.tvQuestionItems);
        // Counter shown as 1-based: mIndex 0 of 12 questions reads "1 out of 12 items".
        mQuestionItems.setText((mIndex + 1) + " out of " + mQuestions.size() + " items");
        mQuestionItems.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        TextView mcourseTitle = (TextView) mView.findViewById(R.id.tvQuestionTitle);
        mcourseTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        mcourseTitle.setText(mStudentTest.getTest().getName());

        mQuestionContainer.setFocusable(false);

        ScrollView scrollView = (ScrollView) mView.findViewById(R.id.child_scroll_question_layout);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                closeMenu();
                // Returning false leaves the touch to the ScrollView, so scrolling still works
                // after the menu is closed.
                return false;
            }
        });
    }

    /**
     * Rebuilds the whole question area for mIndex. It is called on start, after each move and when
     * the font changes, and it also refreshes the counter, the navigation buttons and the Submit
     * button.
     */
    public void updateQuestionView() {
        // Cleared before rebuilding, because addTextBox or addRadioGroup set it again from the
        // stored answer of the new question.
        isAnswered = false;
        LinearLayout.LayoutParams params;

        // Both containers are emptied first, so views from the previous question never pile up.
        mQuestionContainer.removeAllViews();
        mChoicesContainer.removeAllViews();

        // Keeps the index in range after Next on the last item.
        if (mIndex > mQuestions.size() - 1) {
            mIndex = mQuestions.size() - 1;
        }

        QuestionModel question = mQuestions.get(mIndex);

        // Marks this question as viewed in the menu grid.
        mMenuAdapter.addToViewedList(mIndex);

        /*
        Adjust points text.
        */
        TextView mPoints = (TextView) mView.findViewById(R.id.question_points);
        mPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        String points = String.valueOf(question.getPoints());
        Float pointsFloat = question.getPoints();

        // A whole number of points is shown without decimals: 2.0 becomes "2", while 2.5 stays
        // "2.5".
        if (Math.ceil(pointsFloat) == pointsFloat) {
            points = String.valueOf(Math.round(pointsFloat));
        }

        // The plural label is used only above 1, so 1 or 0.5 reads "point".
        if (question.getPoints() > 1) {
            points += " " + mContext.getString(R.string.label_points);
        } else {
            points += " " + mContext.getString(R.string.label_point);
        }

        mPoints.setText(points);

        /**
         * Append web view to container
         * **/
        mQuestionWebView = new WebView(mContext);
        mQuestionWebView.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
        mQuestionWebView.setMinimumWidth(200);
        // The touch listener always returns true, so the question WebView consumes every touch.
        // Only a press released within 200 ms counts as a tap that closes the menu.
        mQuestionWebView.setOnTouchListener(new View.OnTouchListener() {
            private static final int MAX_CLICK_DURATION = 200;
            private long startClickTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            closeMenu();
                        }
                    }
                }
                // Consuming the event keeps the WebView from handling touches of its own.
                return true;
            }
        });
        // Loads the HTML into the new WebView before it is added to the container.
        updateWebView();

        mQuestionContainer.addView(mQuestionWebView);

        // An image grid is added only when the question has images. Its width depends on how many
        // there are.
        if (question.getQuestionImages().size() > 0) {
            int screenWidth;

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

            // set default
            Display display = wm.getDefaultDisplay();
            // This first value is always replaced below by the shorter side of the display.
            screenWidth = display.getHeight();

            /**
             * Check screen width and height
             * **/
            int deviceWidth;

            wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            display = wm.getDefaultDisplay();

            deviceWidth = display.getWidth();
            int deviceHeight = display.getHeight();

            // The shorter display side is used as the base width, so a single image is sized the
            // same in portrait and landscape.
            if (deviceHeight > deviceWidth) {
                screenWidth = deviceWidth;
            } else {
                screenWidth = deviceHeight;
            }

            int mGridNum = 4;
            int
                    viewImageWidth = 0,
                    viewGridWidth = 0;

            // Example on a 1280 x 800 display: one image is 400 wide, as half of 800; two are 320
            // each, as 1280/2 halved, in a 640 grid; three are 213 each in a 639 grid; four or
            // more are 240 each, as 1280/4 minus a quarter, in a 960 grid of 4 columns.
            switch (question.getQuestionImages().size()) {
                case 1:
                    /*
                    Make image only half of the container.
                     */
                    viewImageWidth = (int) (screenWidth - screenWidth * 0.50);

                    viewGridWidth = (question.getQuestionImages().size() * viewImageWidth);

                    break;
                case 2:
                    int adjustedWidth = (deviceWidth / question.getQuestionImages().size());
                    viewImageWidth = adjustedWidth - (adjustedWidth / 2);

                    viewGridWidth = (question.getQuestionImages().size() * viewImageWidth);

                    break;
                case 3:
                    adjustedWidth = (deviceWidth / question.getQuestionImages().size());
                    viewImageWidth = adjustedWidth - (adjustedWidth / 2);

                    viewGridWidth = (question.getQuestionImages().size() * viewImageWidth);

                    break;
                default:
                    adjustedWidth = (deviceWidth / 4);
                    viewImageWidth = adjustedWidth - (adjustedWidth / 4);

                    viewGridWidth = (4 * viewImageWidth);
                    break;
            }

            params = new LinearLayout.LayoutParams(viewGridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            QuestionImagePreviewAdapter imagePreviewAdapter = new QuestionImagePreviewAdapter(mContext, question.getQuestionImages(), viewImageWidth);

            GridView gridView = new GridView(mContext);
            gridView.setHorizontalSpacing(10);
            gridView.setVerticalSpacing(10);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setGravity(Gravity.CENTER);
            // Up to three images let the grid fit as many columns as its width allows; more images
            // are held to 4 columns.
            if (question.getQuestionImages().size() <= 3) {
                gridView.setNumColumns(GridView.AUTO_FIT);
            } else {
                gridView.setNumColumns(mGridNum);
            }
            // Each column is 30 px narrower than the image width given to the adapter, which
            // leaves room for the 10 px spacing.
            gridView.setColumnWidth(viewImageWidth - 30);
            gridView.setLayoutParams(params);

            gridView.setAdapter(imagePreviewAdapter);
            gridView.setOnFocusChangeListener(onFocus);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    closeMenu();
                    // Opens the preview at the tapped image. Paging inside the dialog is served by
                    // questionImageListener from the same question's images.
                    mDialog = new CourseImagePreviewDialog(mContext, questionImageListener, position,
                            mQuestions.get(mIndex).getQuestionImages().size(),
                            mQuestions.get(mIndex).getQuestionImages().get(position).getValue());
                    mDialog.showDialog();
                }
            });
            mQuestionContainer.addView(gridView);
        }

        /*
         * Add radio group if the question has choices, otherwise a text box.
         * */
        if (question instanceof QuestionWithChoices) {
            Log.d("DEVTAG", "TEST CHoices is RG");
            // Choice questions get tappable rows; every other type gets a free-text box.
            addRadioGroup();
        } else {
            Log.d("DEVTAG", "TEST CHoices is Textbox");
            addTextBox();
        }

        TextView
                mQuestionItems = (TextView) mView.findViewById(R.id.tvQuestionItems);
        mQuestionItems.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        // The counter is written again because mIndex may have been clamped above.
        mQuestionItems.setText((mIndex + 1) + " out of " + mQuestions.size() + " items");

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mQuestionContainer.setLayoutParams(containerParams);

        checkNavigationButtons();

        // Submit is shown only on the last question.
        if (mQuestions != null && mIndex >= mQuestions.size() - 1) {
            mSubmit.setVisibility(View.VISIBLE);
        } else {
            mSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the bar in step with the shown question. If it is now answered but not yet counted,
     * progress goes up by one; if it was counted but is no longer answered, progress goes down by
     * one, never below 0. isAnswered records which case holds.
     */
    private void updateProgressBar() {
        if (mQuestions != null && mQuestions.get(mIndex).isAnswered() && !isAnswered) {
            int progress = mProgressBar.getProgress() + 1;
            mProgressBar.setProgress(progress);
            isAnswered = true;
        } else if (mQuestions != null && !mQuestions.get(mIndex).isAnswered() && isAnswered) {
            int progress = mProgressBar.getProgress() - 1;
            if (progress >= 0)
                mProgressBar.setProgress(progress);

            isAnswered = false;
        }
    }

    /**
     * Shared by the image grid and the text box: focusing either closes the menu.
     */
    private View.OnFocusChangeListener onFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            closeMenu();
        }
    };

    /**
     * Called when the preview dialog pages to another image; it loads the URL at the dialog's new
     * index from the shown question.
     */
    private CourseImagePreviewDialog.ImagePreviewListener questionImageListener = new CourseImagePreviewDialog.ImagePreviewListener() {
        @Override
        public void onImageChanged() {
            mDialog.setImageUrl(mQuestions.get(mIndex).getQuestionImages().get(mDialog.getIndex()).getValue());
        }
    };

    /**
     * Paging through choice images: a choice without an image URL disables the dialog's navigation
     * instead of loading anything.
     */
    private CourseImagePreviewDialog.ImagePreviewListener choiceImageListener = new CourseImagePreviewDialog.ImagePreviewListener() {
        @Override
        public void onImageChanged() {
            QuestionWithChoices choices = (QuestionWithChoices) mQuestions.get(mIndex);

            if (choices.getQuestionChoices().get(mDialog.getIndex()).getChoiceImageURL() == null
                    || choices.getQuestionChoices().get(mDialog.getIndex()).getChoiceImageURL().isEmpty()) {
                mDialog.disableNavButton();
            } else {
                mDialog.setImageUrl(choices.getQuestionChoices().get(mDialog.getIndex()).getChoiceImageURL());
            }
        }
    };

    /**
     * Free-text answer box filling 25% of the display height, for example 200 px on an 800 px tall
     * display.
     */
    private void addTextBox() {
        int height;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // Set default
        Display display = wm.getDefaultDisplay();
        height = display.getHeight();
        EditText box = new EditText(mContext);
        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (height * 0.25));

        box.setLayoutParams(boxParams);
        box.setTypeface(VibeFont.getVarela(mContext));
        box.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent_gray));
        box.setGravity(Gravity.TOP);
        box.setHint(mContext.getResources().getString(R.string.hint_answer));
        box.setEnabled(true);
        box.setFocusable(true);
        box.setOnFocusChangeListener(onFocus);
        // Long press is turned off, and onCreateActionMode returns false, so no copy and paste
        // toolbar can open on the answer.
        box.setLongClickable(false);
        box.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        // Every edit stores the trimmed text in the shown question and updates the bar, so
        // clearing the box un-counts the question.
        box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mQuestions.get(mIndex).setAnswerText(s.toString().trim());
                updateProgressBar();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mChoicesContainer.addView(box);

        // The watcher is attached before setText, so restoring a saved answer fires it. isAnswered
        // is set to true first, so a question already counted at setup is not counted a second
        // time.
        if (mQuestions.get(mIndex).isAnswered()) {
            isAnswered = true;
            box.setText(mQuestions.get(mIndex).getAnswerText());
            updateProgressBar();
        }
    }

    /**
     * Builds one row per choice: a radio button, plus the choice HTML in a WebView and, when the
     * choice has one, its image. A tap on the button, the row or the text selects it.
     */
    private void addRadioGroup() {
        LinearLayout.LayoutParams params;

        // Same bound as in updateQuestionView, so the cast reads the last question if mIndex is
        // past the end.
        QuestionWithChoices question = (QuestionWithChoices) mQuestions.get(mIndex > mQuestions.size() - 1 ? mQuestions.size() - 1 : mIndex);

        final ArrayList<TestGuruQuestionChoice>
                choices = question.getQuestionChoices();

        // Without a choice list nothing is added, so the question shows no way to answer.
        if (choices == null) {
            Log.d("DEVTAG", "TEST CHoices is null");
            return;
        }
        Log.d("DEVTAG", "TEST CHOICE: " + choices.size());

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 20);

        // Kept in an array so that each handler can check and uncheck the other buttons of this
        // question.
        final RadioButton radioButtons[] = new RadioButton[choices.size()];
        // The buttons sit inside row layouts rather than directly in this RadioGroup, and
        // RadioGroup only links direct RadioButton children. The handlers below therefore do the
        // single-choice unchecking themselves.
        final RadioGroup rg = new RadioGroup(mContext);
        rg.removeAllViews();
        rg.setOrientation(LinearLayout.VERTICAL);
        rg.setLayoutParams(params);
        rg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
            }
        });

        /*
         * Make radio buttons from each choice.
         * */

        for (int index = 0; index < choices.size(); index++) {
            LinearLayout.LayoutParams radioParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(radioParam);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams radioButtonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );

            radioButtons[index] = new RadioButton(mContext);
            radioButtons[index].setLayoutParams(radioButtonParams);
            radioButtons[index].setPadding(0, 5, 0, 5);
            radioButtons[index].setButtonDrawable(mContext.getResources().getDrawable(R.drawable.coursev2_checkbox));
            radioButtons[index].setGravity(Gravity.CENTER_VERTICAL);
            radioButtons[index].setEnabled(true);
            // The first check comes from the choice's user_choice flag; the stored answered flags
            // are applied after all rows are built.
            if (choices.get(index).isUser_choice()) {
                radioButtons[index].setChecked(true);
            }

            final int pos = index;
            // A single-answer question unchecks every choice and then checks the tapped one; a
            // multiple-answer question toggles only the tapped one. The answered flags in the
            // model are changed to match before the bar is updated.
            radioButtons[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeMenu();
                    if (!((QuestionWithChoices) mQuestions.get(mIndex)).isMultipleAnswer()) {
                        for (int idx = 0; idx < radioButtons.length; idx++) {
                            radioButtons[idx].setChecked(false);
                            ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(idx).setAnswered(false);
                        }
                        radioButtons[pos].setChecked(true);
                        ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(pos).setAnswered(true);
                        updateProgressBar();
                    } else {
                        if (((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(pos).isAnswered()) {
                            radioButtons[pos].setChecked(false);
                            ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(pos).setAnswered(false);
                        } else {
                            radioButtons[pos].setChecked(true);
                            ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(pos).setAnswered(true);
                        }
                        updateProgressBar();
                    }
                }
            });
            layout.addView(radioButtons[index]);

            LinearLayout.LayoutParams choiceLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            choiceLayout.weight = (float) 1.0;

            LinearLayout choiceContents = new LinearLayout(mContext);
            choiceContents.setLayoutParams(choiceLayout);
            choiceContents.setGravity(Gravity.CENTER_VERTICAL);
            choiceContents.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams choiceParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            choiceParam.setMargins(5, 0, 5, 0);
            choiceParam.weight = (float) 1.0;

            new WebView(mContext);
            WebView choiceWebView = new WebView(mContext);
            choiceWebView.setLayoutParams(choiceParam);
            choiceWebView.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            choiceWebView.setMinimumWidth(200);
            // The choice text is embedded raw in the HTML body, so any markup in it is rendered.
            // The "" + turns a null text into "null".
            String body = "" + choices.get(index).getText();

            // Same template as updateWebView, so the choices follow the font size picked in the
            // pop-up.
            String loadHTML = "<html>" +
                    "<style type=\"text/css\">" +
                    "@font-face {" +
                    "font-family: MyFont;" +
                    "src: url(\"file:///android_asset/roboto_medium.ttf\")" +
                    "}" +
                    "body {" +
                    "font-family: MyFont;" +
                    "font-size: " + (fontSize * 10) + "%;" +
                    "text-align: justify;" +
                    "}" +
                    "</style>" +
                    "<body>" + body + "</body>" +
                    "</html>";

            choiceWebView.loadDataWithBaseURL(null, loadHTML, "text/html", "utf-8", null);
            // The choice WebView consumes every touch. A tap under 200 ms selects the choice with
            // the same single or multiple rules as the button, but unlike the row and the button
            // it does not close the menu.
            choiceWebView.setOnTouchListener(new View.OnTouchListener() {
                private static final int MAX_CLICK_DURATION = 200;
                private long startClickTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            startClickTime = Calendar.getInstance().getTimeInMillis();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                            if (clickDuration < MAX_CLICK_DURATION) {
                                if (((QuestionWithChoices) mQuestions.get(mIndex)).isMultipleAnswer()) {
                                    if (((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(pos).isAnswered()) {
                                        radioButtons[pos].setChecked(false);
                                        ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(pos).setAnswered(false);
                                    } else {
                                        radioButtons[pos].setChecked(true);
                                        ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(pos).setAnswered(true);
                                    }
                                    updateProgressBar();
                                } else {
                                    for (int idx = 0; idx < radioButtons.length; idx++) {
                                        radioButtons[idx].setChecked(false);
                                        ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(idx).setAnswered(false);
                                    }
                                    radioButtons[pos].setChecked(true);
                                    ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(pos).setAnswered(true);
                                    updateProgressBar();
                                }

                            }
                        }
                    }
                    return true;
                }
            });
            choiceContents.addView(choiceWebView);

            // The image is loaded only when the choice has a non-empty image URL. Picasso's
            // resize(0, 70) fixes the height at 70 px and keeps the aspect ratio.
            if (choices.get(index).getChoiceImageURL() != null && !choices.get(index).getChoiceImageURL().isEmpty()) {
                LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                imageParam.setMargins(5, 0, 10, 5);

                ImageView choiceImage = new ImageView(mContext);
                choiceImage.setLayoutParams(imageParam);

                String test = choices.get(index).getChoiceImageURL();
                File file = new File(test);
                // A path that exists on the device is loaded as a file, with a placeholder on
                // error. Any other value is treated as a path on the domain base URL.
                if (file.exists()) {
                    Picasso.with(mContext).load(file).
                            error(R.drawable.ic_no_image).resize(0, 70).into(choiceImage);
                } else {
                    test = VibeConstants.getDomainBaseURL(mContext) + "/" + choices.get(index).getChoiceImageURL();
                    Picasso.with(mContext).load(test).resize(0, 70).into(choiceImage);
                }
                final int choiceIndex = index;

                choiceImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeMenu();
                        mDialog = new CourseImagePreviewDialog(mContext, choiceImageListener, choiceIndex,
                                ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().size(),
                                ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(choiceIndex).getChoiceImageURL());
                        mDialog.showDialog();
                    }
                });
                choiceContents.addView(choiceImage);
            }

            layout.addView(choiceContents);

            final int j = index;
            // The row itself is a tap target with the same selection rules, so a tap on empty
            // space beside the text also picks the choice.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                    if (!((QuestionWithChoices) mQuestions.get(mIndex)).isMultipleAnswer()) {
                        for (int idx = 0; idx < radioButtons.length; idx++) {
                            radioButtons[idx].setChecked(false);
                            ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(idx).setAnswered(false);
                        }
                        radioButtons[j].setChecked(true);
                        ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(j).setAnswered(true);
                        updateProgressBar();
                    } else {
                        if (((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(j).isAnswered()) {
                            radioButtons[j].setChecked(false);
                            ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(j).setAnswered(false);
                        } else {
                            radioButtons[j].setChecked(true);
                            ((QuestionWithChoices) mQuestions.get(mIndex)).getQuestionChoices().get(j).setAnswered(true);
                        }
                        updateProgressBar();
                    }
                }
            });
            rg.addView(layout);
        }

        // Checks the buttons of every choice stored as answered. isAnswered is set before each
        // updateProgressBar, so the already counted question is not counted again.
        if (question.isAnswered()) {
            for(int x = 0; x < radioButtons.length; x++) {
                if(choices.get(x).isAnswered()) {
                    radioButtons[x].setChecked(true);
                    isAnswered = true;
                    updateProgressBar();
                }
            }

        }

        mChoicesContainer.addView(rg);
    }

    /**
     * Opens or closes the question menu depending on its state; focus is requested first so that
     * the drawer takes the following touches.
     */
    public void toggleMenu() {
        if (mMenuLayout != null) {
            mMenuLayout.requestFocus();
            mMenuLayout.animateToggle();
        }
    }

    /**
     * Closes only an open menu; most taps on the screen call this.
     */
    public void closeMenu() {
        if (mMenuLayout != null && mMenuLayout.isOpened()) {
            mMenuLayout.clearFocus();
            mMenuLayout.animateClose();
        }
    }

    /**
     * remainingSec is in seconds. The timer runs in milliseconds, so the first time mark is
     * remainingSec * 1000, the same unit that the ticks store in mRemainingSeconds.
     */
    private void startCountDownTimer(long remainingSec) {
        setupCountDownTimer(remainingSec);
        mCountDownTimer.start();

        spendTimeStart = remainingSec * 1000;
    }

    /**
     * Builds, without starting, a timer of remainingSec seconds that ticks every second. pauseTest
     * uses it to prepare the timer that startTest later starts.
     */
    private void setupCountDownTimer(long remainingSec) {
        mCountDownTimer = new CountDownTimer(remainingSec * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that arrives while paused cancels the timer and leaves the display and
                // mRemainingSeconds unchanged.
                if (isPauseTimer) {
                    cancel();
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(millisUntilFinished);
                    try {
                        updateTimerText(millisUntilFinished);
                        mRemainingSeconds = millisUntilFinished;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                closeMenu();

                try {
                    // On pause or stop, onFinish only closes the menu and never reports a timeout.
                    // This holds for the manual onFinish call on submit or cancel too, since
                    // isStopTimer is set first.
                    if (isPauseTimer || isStopTimer) {
                        if(isPauseTimer)
                            cancel();
                    } else {
                        if (mFontPopUp != null) {
                            mFontPopUp.dismiss();
                        }
                        mFontPopUp = null;

                        updateTimerText(0);
                        mRemainingSeconds = 0;

                        // A real timeout: the pop-up is closed, the clock shows 00:00:00, and the
                        // listener gets the time spent on the question on screen.
                        mListener.onTimeFinished(getLastTimeSpent());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Splits a remaining time in milliseconds into two-digit hours, minutes and seconds. For
     * example, 3725000 ms shows 01, 02, 05.
     */
    public void updateTimerText(long millisUntilFinished) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millisUntilFinished);

        long millis = calendar.getTimeInMillis();
        int
                hours = (int) (TimeUnit.MILLISECONDS.toHours(millis) % 60),
                minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) % 60),
                seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millis) % 60);

        // A one-digit value gets a leading "0", so 5 becomes "05" while 12 stays "12".
        String timerHours = ((String.valueOf(hours).length() > 1) ? "" : "0") + hours;
        String timerMinutes = ((String.valueOf(minutes).length() > 1) ? "" : "0") + minutes;
        String timerSeconds = ((String.valueOf(seconds).length() > 1) ? "" : "0") + seconds;

        mTimerHours.setText(timerHours);
        mTimerMinutes.setText(timerMinutes);
        mTimerSeconds.setText(timerSeconds);
    }

    public StudentTest getStudentTest() {
        return mStudentTest;
    }

    /**
     * Milliseconds left, as of the last tick.
     */
    public long getRemainingTime() {
        return mRemainingSeconds;
    }

    /**
     * Clears the focus of the direct children of both containers, for example so that the answer
     * box gives up its keyboard focus.
     */
    public void clearFocus() {
        if (mQuestionContainer != null) {
            for (int x = 0; x < mQuestionContainer.getChildCount(); x++) {
                mQuestionContainer.getChildAt(x).clearFocus();
            }
        }

        if (mChoicesContainer != null) {
            for (int x = 0; x < mChoicesContainer.getChildCount(); x++) {
                mChoicesContainer.getChildAt(x).clearFocus();
            }
        }
    }

    /**
     * Closes the font size pop-up when the screen is left; showFontAdjustPopUp builds it again on
     * the next use.
     */
    public void clearFontDialog() {
        if (mFontPopUp != null) {
            mFontPopUp.dismiss();
            mFontPopUp = null;
        }
    }

    /**
     * Toggles the font pop-up under the anchor, offset 10 px left and up; it is built again first
     * if clearFontDialog released it.
     */
    public void showFontAdjustPopUp(View anchor) {
        if (mFontPopUp == null) {
            setupFontPopUp();
        }
        if (!mFontPopUp.isShowing()) {
            int heightVal = -10;
            mFontPopUp.showAsDropDown(anchor, heightVal, -10);
        } else {
            mFontPopUp.dismiss();
        }
    }

    /**
     * Reloads the question HTML with the number prefixed, for example "3. " on mIndex 2, at the
     * current font scale.
     */
    private void updateWebView() {

        String body;
        // A 0 from the seek bar is raised to 1, so the text is drawn at 10% rather than 0%.
        if (fontSize == 0)
            fontSize = 1;

        body = mIndex + 1 + ". " + mQuestions.get(mIndex).getQuestionText();
        String loadHTML = "<html>" +
                "<style type=\"text/css\">" +
                "@font-face {" +
                "font-family: MyFont;" +
                "src: url(\"file:///android_asset/roboto_medium.ttf\")" +
                "}" +
                "body {" +
                "font-family: MyFont;" +
                "font-size: " + (fontSize * 10) + "%;" +
                "text-align: justify;" +
                "}" +
                "</style>" +
                "<body>" + body + "</body>" +
                "</html>";

        mQuestionWebView.loadDataWithBaseURL(null, loadHTML, "text/html", "utf-8", null);

    }

    /**
     * Builds the font pop-up around a seek bar whose position is fontSize. The close icon only
     * dismisses it, so the same pop-up is shown again next time.
     */
    private void setupFontPopUp() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.coursev2_font_adjust_window, null);

        ImageView
                close = (ImageView) view.findViewById(R.id.imvClose);

        TextView title = (TextView) view.findViewById(R.id.tvInfoTitle);
        title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar_font);
        // Each change re-renders the question and rebuilds the choice rows so they pick up the new
        // size; a text box is left as it is. The null check skips this while the question view is
        // not built yet.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fontSize = progress;
                if (mQuestionWebView != null) {
                    updateWebView();

                    // The rows are rebuilt from the model, so choices picked so far are kept.
                    if (mQuestions.get(mIndex) instanceof QuestionWithChoices) {
                        mChoicesContainer.removeAllViews();
                        Log.d("DEVTAG", "TEST CHoices is RG");
                        addRadioGroup();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Called after the listener is set, so this also fires onProgressChanged; during
        // construction mQuestionWebView is still null and nothing is redrawn.
        seekBar.setProgress(fontSize);

        mFontPopUp = new PopupWindow(mContext);

        mFontPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mFontPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // Touches outside do not close it; only the close icon, a second showFontAdjustPopUp or
        // clearFontDialog do.
        mFontPopUp.setOutsideTouchable(false);
        mFontPopUp.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_transparent_no_border));

        mFontPopUp.setContentView(view);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Close pop-up window
                mFontPopUp.dismiss();
            }
        });
    }

    /**
     * Stops the clock and prepares a new timer from the time left, truncated to whole seconds; for
     * example, 65400 ms resumes as 65 s. isPauseTimer is set first, so a tick or finish still
     * queued from the old timer does nothing.
     */
    public void pauseTest() {
        isPauseTimer = true;
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();

        mCountDownTimer = null;

        setupCountDownTimer(mRemainingSeconds / 1000);
    }

    /**
     * Starts the timer prepared by pauseTest. The pause flag is cleared afterwards, so ticks then
     * update the clock again.
     */
    public void startTest() {
        mCountDownTimer.start();
        isPauseTimer = false;
    }

    /**
     * Callbacks to the screen that hosts the player; the times passed on are in milliseconds.
     */
    interface QuestionPlayerListener {
        void onCancelTest();

        void onTimeFinished(long lastTimeSpent);

        void onShowResults(long lastTimeSpent);

        void saveQuestionAnswer(QuestionModel questionModel, long timeSpent);
    }

}
