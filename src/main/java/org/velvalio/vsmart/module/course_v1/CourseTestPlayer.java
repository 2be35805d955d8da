/*
 * Runs a timed course quiz inside a fragment: it shows one question at a time, records the user's
 * answers, counts down the time left, then shows a score and pass/fail summary. setupData reads
 * the quiz record from the fragment arguments and calls startExam, which resets the per-question
 * answer list, starts the countdown and draws the first question; populateQuestions redraws the
 * question board whenever the position changes. Students also talk to the course API: a server
 * timer call at the start yields the attempt id, and submitting posts the answers, refetches the
 * questions and only then shows the score layout once the fetch completes. Other positions skip
 * the network and go straight to showScoreLayout. The answer list tempQestList is index-aligned
 * with the record's question list, and mPosQuestion selects the entry that both lists read and
 * write.
 */
package org.velvalio.vsmart.module.course_v1;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VSmartCourseAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VSmartCourseReviewModel;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.model.courseplayer.QuizDetailsModel;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Choices;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Questions;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Record;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeFullListView;
import org.velvalio.vibereader.view.adapter.TestPlayerListDialogAdapter;
import org.velvalio.vibereader.view.adapter.VSmartCourseReviewAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class CourseTestPlayer extends VSmartModule implements
        HttpClientInterface, OnClickListener {

    private RelativeLayout layoutQuestionBoard, layoutActualExam;
    private LinearLayout layoutChooser, layoutNavigator, layoutmmTimer, progressView, layoutScoreResult;
    public static final String KEY = "CourseTestPlayer_key";
    public static String Tag = "CourseTestPlayer_tag";

    private TextView txtExamId, txtQuestion, txtTitle, txtScores, txtPassOrFailed, txtHour, txtProgressResult, txtpromptAttemps, txtpromptTimeTookExam;
    private Button btnReview, btnHushtag, btnNext, btnBack, btnSubmit, btnRetake;
    private EditText mEditEssay;

    private LinearLayout llReview;
    private VibeFullListView lvReview;
    private View div;
    private ArrayList<VSmartCourseReviewModel> reviewData;
    private VSmartCourseReviewAdapter reviewAdapter;

    /**
     * Quiz chosen by a student, read from the "selQuiz" argument; its qid and cs_id key every
     * server call, so it is only set on the student path.
     */
    private QuizDetailsModel selectedItem;

    private CountDownTimer mCountDownTimer;
    /**
     * Holds the milliseconds left at the last timer tick, not seconds; saveBundle stores it and
     * initSaveData restarts the countdown from it.
     */
    private long mRemainingSeconds;
    /**
     * mPosQuestion is the index of the shown question in both fetchRecord's question list and
     * tempQestList; qListLimit is the question count and sets the progress bar maximum.
     */
    private int mPosQuestion = 0, qListLimit;
    /**
     * Modes for showExamOrResult: START_EXAM shows the timer, progress, navigator and question
     * area, and FINISH_EXAM shows only the score layout.
     */
    private final int FINISH_EXAM = 2, START_EXAM = 1;
    private VibeDialog submitDialog;
    private VSmartCourseAPI courseApi;
    /**
     * Quiz record holding the questions, time left, limits and passing rate; for students it is
     * replaced by the record parsed from the refetch after a score is posted.
     */
    private TestPlayerAvail_Record fetchRecord;
    private ProgressBar examProgress;
    /**
     * Number of attempts left after this one, recomputed from the record's attempt limit each time
     * a submit or time-out happens and again on the score screen.
     */
    private int totalAttempts = 0;
    /**
     * Parses "HH:mm:ss" strings so showScoreLayout can subtract the time left from the time limit
     * to get the time spent.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    /**
     * One entry per question with this session's answer state (answered flag, chosen radio id,
     * score, answer text), in the same order as the record's question list.
     */
    private ArrayList<TestPlayerAvail_Questions> tempQestList = new ArrayList<>();
    /**
     * attemptID comes from the server timer response and is passed to the review request;
     * attemptsCount is the number of attempts already made, from the record.
     */
    private int attemptID = 0, attemptsCount;

    private CourseListModel selectedBundle;

    /**
     * Set once the score layout is shown; a saved or restored state with this flag set quits the
     * fragment instead of resuming the exam.
     */
    private boolean isExamFinished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Registers this module with the host before any view work so the host can route its
        // callbacks here.
        mHomeCallback.setVSmartModule(CourseTestPlayer.this);
        try {

            view = inflater.inflate(R.layout.course_fragment_actual_exam, container, false);
            mHomeCallback.hideProfileInfo();

            setupViews();
            setupData(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return view;
    }

    @Override
    public void onPause() {
        // Restores the profile header that onCreateView hid for the duration of the exam.
        mHomeCallback.showProfileInfo();
        super.onPause();
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {

        courseApi = new VSmartCourseAPI(mContext, this);
        Log.d("TEST", "[CourseTestPlayer setupData] mProfile.getPosition() " + mProfilePreference.getPosition());

        // With no arguments nothing is loaded and no exam starts.
        if (getArguments() != null) {
            // Students get the quiz, the record and the course from separate arguments; any other
            // position only gets the record under "quiz_item", so selectedItem stays null on that
            // path.
            if (mProfilePreference.getPosition().toLowerCase().equalsIgnoreCase("student")) {
                selectedItem = getArguments().getParcelable("selQuiz");
                fetchRecord = getArguments().getParcelable("SELECTEDRECORD");

                selectedBundle = getArguments().getParcelable("course_item");
            } else // not a student
                fetchRecord = getArguments().getParcelable("quiz_item");


            // The exam starts only when a record exists, the exam is not marked finished and the
            // record has at least one question; students also ask the server to start the attempt
            // timer first.
            if (fetchRecord != null)
                if (!isExamFinished && fetchRecord.getQuestionList().size() > 0) {
                    if (mProfilePreference.getPosition().toLowerCase().equals("student")) {
                        startSeverTimer();
                        startExam();
                    } else {
                        startExam();
                    }
                }
        }
    }

    @Override
    protected void setupViews() {

        txtExamId = (TextView) view.findViewById(R.id.txtExamId);
        txtQuestion = (TextView) view.findViewById(R.id.txtQuestion);
        layoutChooser = (LinearLayout) view.findViewById(R.id.layoutChooser);
        layoutQuestionBoard = (RelativeLayout) view.findViewById(R.id.layoutQuestionBoard);
        txtpromptAttemps = (TextView) view.findViewById(R.id.txtpromptAttemps);
        //CONFIG SCORE LAYOUT
        layoutActualExam = (RelativeLayout) view.findViewById(R.id.layoutActualExam);
        layoutActualExam.setVisibility(View.VISIBLE);
        layoutScoreResult = (LinearLayout) view.findViewById(R.id.layoutScoreResult);
        //CONFIG TIME

        layoutmmTimer = (LinearLayout) view.findViewById(R.id.layoutmmTimer);
        progressView = (LinearLayout) view.findViewById(R.id.progressView);
        layoutNavigator = (LinearLayout) view.findViewById(R.id.layoutNavigator);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtScores = (TextView) view.findViewById(R.id.txtScores);
        txtPassOrFailed = (TextView) view.findViewById(R.id.txtPassOrFailed);
        txtpromptTimeTookExam = (TextView) view.findViewById(R.id.txtpromptTimeTookExam);
        txtHour = (TextView) view.findViewById(R.id.txtHour);
        txtProgressResult = (TextView) view.findViewById(R.id.txtProgressResult);
        txtProgressResult.setTextSize(20);

        ((ImageView) view.findViewById(R.id.imgHome)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btnClose)).setOnClickListener(this);
        btnRetake = (Button) view.findViewById(R.id.btnRetake);
        btnRetake.setVisibility(View.VISIBLE);
        btnRetake.setOnClickListener(this);
        btnReview = (Button) view.findViewById(R.id.btnReview);
        llReview = (LinearLayout) view.findViewById(R.id.llReview);
        div = (View) view.findViewById(R.id.div);
        lvReview = (VibeFullListView) view.findViewById(R.id.lvReview);

        btnHushtag = (Button) view.findViewById(R.id.btnHushtag);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        examProgress = (ProgressBar) view.findViewById(R.id.progressBar1);
        examProgress.setIndeterminate(false);

        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnHushtag.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

    }

    /**
     * Starts the attempt on the server; the response handled in onHttpClientResponse carries the
     * attempt id later used for the review request. Offline, only a toast is shown and the local
     * exam still starts.
     */
    private void startSeverTimer() {
        if (VibeConnectionUtility.isOnline(mContext)) {
            // TIME STARTS
            courseApi.startExamTimer(selectedItem.getQid(), selectedItem.getCs_id());
        } else {
            ToastHandler.ShowToast(mContext, getResources().getString(R.string.error_no_connection_message));
        }
    }

    /**
     * Resets all exam state through initExamItems, then starts the countdown and shows the first
     * question; doRetakeExam also comes through here, so a retake always begins from question one
     * with no answers.
     */
    private void startExam() {

        initExamItems();
        txtTitle.setText(fetchRecord.getData().getName());
        layoutQuestionBoard.setVisibility(View.GONE);

        // attemptsCount prefers the record's attempts_count; if that is not a number it falls back
        // to the quiz's attempt limit from the record data.
        try {
            attemptsCount = Integer.parseInt(fetchRecord.getAttempts_count());
        } catch (NumberFormatException e) {
            attemptsCount = Integer.parseInt(fetchRecord.getData().getAttempts());
        }

        examProgress.setMax(qListLimit);
        examProgress.setProgress(0);

        // time_remaining is in seconds, so 600 becomes a 600,000 ms countdown.
        startCoundDownTimer(Integer.parseInt(fetchRecord.getTime_remaining()) * 1000);
        populateQuestions(mPosQuestion);
    }

    /**
     * Switches the screen to exam mode, moves to the first question, rebuilds the blank answer
     * list and cancels any previous countdown so only one timer ticks at a time.
     */
    public void initExamItems() {

        qListLimit = fetchRecord.getQuestionList().size();

        setUpTempQestList();

        showExamOrResult(START_EXAM);
        layoutQuestionBoard.setVisibility(View.VISIBLE);
        mPosQuestion = 0;
        setUpTempQestList();
        setProgressDetails();
        examProgress.setProgress(0);

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Rebuilds tempQestList as a fresh blank answer per question, keeping the same order as the
     * record so an index means the same question in both lists.
     */
    public void setUpTempQestList() {

        if (tempQestList != null)
            tempQestList.clear();

        for (int i = 0; i < fetchRecord.getQuestionList().size(); i++) {
            TestPlayerAvail_Questions temp = fetchRecord.getQuestionList().get(i);
            Log.d("TEST", "CourseTestPlayer setUpTempQestList getPoints-------- " + temp.getPoints());
            Log.d("TEST", "CourseTestPlayer setUpTempQestList getQuestion_id-------- " + temp.getQuestion_id());
            Log.d("TEST", "CourseTestPlayer setUpTempQestList getQuestion_type_id-------- " + temp.getQuestion_type_id());
            // The choice id starts at -1 so no radio button matches it, because radio ids run from
            // 1; score 0 and answered false mean an unanswered question adds nothing to the total
            // or the progress count.
            tempQestList.add(new TestPlayerAvail_Questions(Integer.parseInt(temp.getQuestion_id()), false, -1, 0, "", temp.getPoints(), 0, temp.getQuestion_type_id(), temp.getQuestion_text()));
        }
    }

    /**
     * Counts answered entries and shows them as text and on the progress bar, e.g. 3 answered out
     * of 10 gives "3 of 10 questions answered" with the bar at 3 of a maximum of 10.
     */
    public void setProgressDetails() {

        int compIndex = 0;
        for (TestPlayerAvail_Questions temp : tempQestList) {
            if (temp.isAnswered())
                compIndex++;
        }

        String progress = compIndex + " of " + qListLimit + " questions answered";
        txtProgressResult.setText(progress);
        examProgress.setProgress(compIndex);
    }

    /**
     * Ticks once a second, updating the HH:mm:ss label and the saved remaining time; the label
     * text is later read back by showScoreLayout and postScore, so it must always hold the current
     * time left.
     */
    private void startCoundDownTimer(long milliseconds) {
        mCountDownTimer =
                new CountDownTimer(milliseconds, 1000) {
                    public void onTick(long millisUntilFinished) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(millisUntilFinished);
                        try {
                            txtHour.setText(converter(millisUntilFinished));

                            mRemainingSeconds = millisUntilFinished;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFinish() {
                        if (mProfilePreference.getPosition().toLowerCase().equals("student")) {
                            VibeGUIUtility.showProgressDialog(mContext, "Sending");
                            totalAttempts = Integer.parseInt(fetchRecord.getData().getAttempts());
                            // Hides retake when this attempt uses up the limit, e.g. 3 allowed
                            // with 2 already made gives 3 - 2 - 1 = 0.
                            if (totalAttempts - attemptsCount - 1 <= 0) {
                                btnRetake.setVisibility(View.GONE);
                            }
                            postScore();
                        } else {
                            showScoreLayout(fetchRecord);
                        }
                        txtHour.setText("00:00:00");
                    }
                }.start();
    }


    // Formats a duration in milliseconds as HH:mm:ss
    public static String converter(long millisec) throws ParseException {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millisec);
        String hms;
        long millis = cal.getTimeInMillis();
        int hourOfDay = (int) (TimeUnit.MILLISECONDS.toHours(millis) % 60);
        int minute = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) % 60);
        int second = (int) (TimeUnit.MILLISECONDS.toSeconds(millis) % 60);

        String mHour;
        if (String.valueOf(hourOfDay).length() > 1) {
            mHour = "" + hourOfDay;
        } else {
            mHour = "0" + hourOfDay;
        }
        String mMin;
        if (String.valueOf(minute).length() > 1) {
            mMin = ":" + minute;
        } else {
            mMin = ":0" + minute;
        }
        String mSec;
        if (String.valueOf(second).length() > 1) {
            mSec = ":" + second;
        } else {
            mSec = ":0" + second;
        }


        hms = mHour + mMin + mSec;

        return hms;
    }

    /**
     * Draws the question at mPosQuestion; callers set mPosQuestion equal to which first, since the
     * question text comes from mPosQuestion while the saved answer is read from tempQestList at
     * which.
     */
    private void populateQuestions(int which) {

        // On the last question Next is replaced by Submit, e.g. with 5 questions index 4 shows
        // Submit; this also keeps next() from moving past the end.
        if (which + 1 < qListLimit) {
            btnSubmit.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
        }

        final TestPlayerAvail_Questions quest = fetchRecord.getQuestionList().get(mPosQuestion);
        final int index = which;
        String point;
        // One point or fewer gets the singular label, so "2" gives " (2 points)" and "1" gives "
        // (1 point)".
        if (Integer.parseInt(quest.getPoints()) > 1) {
            point = " (" + quest.getPoints() + " points)";
        } else {
            point = " (" + quest.getPoints() + " point)";
        }
        txtExamId.setText(String.valueOf(mPosQuestion + 1));
        txtQuestion.setText(quest.getQuestion_text() + point);
        txtExamId.setTextSize(25);
        txtQuestion.setTextSize(25);

        Log.d("TEST", "CourseTestPlayer setUpTempQestList populateQuestions IMAGE URL : " + quest.getImgURL());
        // Question image paths are relative to the configured domain base URL and are joined with
        // a slash.
        String imgURL = VibeConstants.getDomainBaseURL(mContext) + "/" + quest.getImgURL();
        Log.d("TEST", "CourseTestPlayer setUpTempQestList populateQuestions IMAGE URL : " + imgURL);

        // Clears the previous question's input views before the new ones are added.
        layoutChooser.removeAllViews();

        String qType = quest.getQuestion_type_name();

        // The question type name picks the input: multiple choice or true/false gets radio
        // buttons, the text types get an edit box, and any other type leaves the input area empty.
        if (qType.toLowerCase().contains("multiple choice") || qType.toLowerCase().contains("true or false")) {
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            //CHECK IF THERE IS PROVIDED QUESTION IMAGE VIEW
            if (quest.getImgURL().isEmpty() == false) {
                WebView webView = new WebView(mContext);
                webView.setLayoutParams(imgParams);
                setupWebview(imgURL, webView);
                layoutChooser.addView(webView);
            }
            RadioGroup rg = new RadioGroup(mContext);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            for (int i = 1; i <= quest.getQuestion_choices().size(); i++) {
                TestPlayerAvail_Choices choice = quest.getQuestion_choices().get(i - 1);
                RadioButton rb = new RadioButton(mContext);
                rb.setText("  " + choice.getText());
                rb.setLayoutParams(params);
                rb.setTextColor(getResources().getColor(R.color.color_black));
                rb.setTextSize(25);
                // Radio ids are the 1-based position of the choice, which is what getScore and
                // getDecriptedChoice expect; a stored choice id equal to this id re-checks the
                // button when the user comes back to the question.
                rb.setId(i);
                if (tempQestList.get(which).getChoiceID() == rb.getId())
                    rb.setChecked(true);
                rg.addView(rb);
            }

            layoutChooser.addView(rg);
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    Log.d("TEST", "checkedId : " + checkedId);
                    TestPlayerAvail_Questions idx = fetchRecord.getQuestionList().get(mPosQuestion);
                    // index is captured when the view is built, so the answer is written to the
                    // question this radio group belongs to even if the position changes later.
                    TestPlayerAvail_Questions item = tempQestList.get(index);
                    item.setImgURL(idx.getImgURL());
                    item.setAnswered(true);
                    item.setChoiceID(checkedId);
                    item.setScore(getScore(idx, checkedId));
                    item.setChoiceAnswered(getDecriptedChoice(idx, checkedId));
                    item.setChoiceQuetID(index);
                    item.setqID(Integer.parseInt(idx.getQuestion_id()));

                    if (tempQestList.contains(item) == false)
                        tempQestList.set(index, item);

                    setProgressDetails();
                }
            });

        } else if (qType.toLowerCase().contains("fill in the blanks") || qType.toLowerCase().contains("initial answer") || qType.toLowerCase().contains("essay") || qType.toLowerCase().contains("short answer")) {
            // Fixed 300-pixel-high text box for written answers.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 300);
            mEditEssay = new EditText(mContext);
            mEditEssay.setBackgroundColor(Color.parseColor("#cdcdcd"));
            mEditEssay.setTextSize(20);
            mEditEssay.setTextColor(mContext.getResources().getColor(R.color.color_black));
            mEditEssay.setMaxLines(5);
            mEditEssay.setGravity(Gravity.TOP);
            mEditEssay.setLayoutParams(params);
            mEditEssay.requestFocus();

            // A question answered earlier shows its stored text again; otherwise the box starts
            // empty.
            if (tempQestList.get(which).isAnswered()) {
                mEditEssay.setText(tempQestList.get(which).getChoiceAnswered());
            } else {
                mEditEssay.setText("");
            }

            mEditEssay.setSelection(mEditEssay.getText().length());

            // Showing a text question stores an empty answer and marks it answered right away;
            // typing later replaces the stored text with the box's full content.
            saveEssayAnswer("");
            mEditEssay.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    saveEssayAnswer("");
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the whole current text after each edit and refreshes the progress
                    // count.
                    saveEssayAnswer(s.toString());
                    setProgressDetails();
                }
            });

            layoutChooser.addView(mEditEssay);

        }
    }

    /**
     * Moves forward one question; Next is hidden on the last question, so the position stays
     * within the list.
     */
    public void next() {

        if (qListLimit < mPosQuestion)
            mPosQuestion--;

        mPosQuestion++;

        populateQuestions(mPosQuestion);
    }

    /**
     * On the first question Back opens the exit dialog instead of moving.
     */
    public void back() {

        if (mPosQuestion <= 0) {
            showExitDialog();
            return;
        } else {
            mPosQuestion--;
        }

        populateQuestions(mPosQuestion);
    }

    /**
     * Records a text answer for the current position with choice id 0 and score 0, so written
     * answers add nothing to the local total.
     */
    private void saveEssayAnswer(String text) {
        TestPlayerAvail_Questions item = tempQestList.get(mPosQuestion);
        item.setAnswered(true);
        item.setChoiceID(0);
        item.setScore(0);
        TestPlayerAvail_Questions idx = fetchRecord.getQuestionList().get(mPosQuestion);
        item.setqID(Integer.parseInt(idx.getQuestion_id()));
        item.setChoiceAnswered(text);
        item.setChoiceQuetID(mPosQuestion);

        if (tempQestList.contains(item) == false)
            tempQestList.set(mPosQuestion, item);
    }

    private void removeEssayAnswer() {
        TestPlayerAvail_Questions item = tempQestList.get(mPosQuestion);
        if (item.isAnswered()) {
            item.setAnswered(false);
            item.setChoiceID(0);
            item.setScore(0);
            item.setChoiceAnswered("");
            TestPlayerAvail_Questions idx = fetchRecord.getQuestionList().get(mPosQuestion);
            item.setqID(Integer.parseInt(idx.getQuestion_id()));
            item.setChoiceQuetID(mPosQuestion);

            if (tempQestList.contains(item) == false)
                tempQestList.set(mPosQuestion, item);
        }
    }

    /**
     * Builds the result screen from the given record: the score over the maximum, time spent,
     * attempts left and pass or fail, then switches to result mode and asks for the review when
     * the quiz allows it.
     */
    public void showScoreLayout(TestPlayerAvail_Record record) {
        isExamFinished = true;

        //Get max score for this exam
        int maxScore = 0;
        // The maximum score is the sum of all question points, e.g. points 2, 3 and 5 give 10.
        for (TestPlayerAvail_Questions temp : record.getQuestionList()) {
            maxScore = maxScore + Integer.parseInt(temp.getPoints());
        }
        String score = getTotalScore() + "/" + maxScore;
        txtScores.setText(score);

        try {
            // Time spent is the time limit minus the time left on the timer label, e.g. "00:30:00"
            // minus "00:12:30" is 17 min 30 s, shown as "17 minutes ".
            Date date1 = formatter.parse(record.getData().getTime_limit());
            Date date2 = formatter.parse(txtHour.getText().toString());
            long difference = date1.getTime() - date2.getTime();
            int hoursLeft = (int) (TimeUnit.MILLISECONDS.toHours(difference) % 60);
            int minutesLeft = (int) (TimeUnit.MILLISECONDS.toMinutes(difference) % 60);
            int secondsLeft = (int) (TimeUnit.MILLISECONDS.toSeconds(difference) % 60);

            String time = "";
            if (hoursLeft > 0) {
                time = (hoursLeft > 1 ? hoursLeft + " hours and " : hoursLeft + " hour and");
            } else if (minutesLeft > 0) {
                time = "" + (minutesLeft > 1 ? minutesLeft + " minutes " : minutesLeft + " minute ");
            } else if (minutesLeft > 0 && secondsLeft > 0) {
                time = "" + (minutesLeft > 1 ? minutesLeft + " minutes and" : minutesLeft + " minute and");
            } else if (secondsLeft > 0) {
                time = "" + (secondsLeft > 1 ? secondsLeft + " seconds" : secondsLeft + " second");
            }

            String timeTookExam = mContext.getString(R.string.msg_you_took_one) + " <b>" + time + "</b> " + mContext.getString(R.string.msg_you_took_two);

            txtpromptTimeTookExam.setText(Html.fromHtml(timeTookExam));

            totalAttempts = 0;
            totalAttempts = Integer.parseInt(record.getData().getAttempts());
            // Attempts left after this one, never below 0: a limit of 3 with 1 made gives 3 - 1 -
            // 1 = 1.
            totalAttempts = totalAttempts > attemptsCount ? totalAttempts - attemptsCount - 1 : 0;
            String attempts = mContext.getString(R.string.msg_you_can_one) + " <b>" + totalAttempts + "</b> " + mContext.getString(R.string.msg_you_can_two);
            txtpromptAttemps.setText(Html.fromHtml(attempts));


        } catch (ParseException e) {
            e.printStackTrace();
        }

        //GET SCORE AND CHECK IF PASSED OR FAILED
        int passingRate = Integer.parseInt(record.getData().getPassing_rate());
        // The score is turned into a whole percentage before the passing rate check, e.g. 7 of 10
        // is 70, which fails a rate of 75.
        int scoreFinal = getTotalScore() * 100 / maxScore;
        if (scoreFinal >= passingRate) {
            txtPassOrFailed.setText(R.string.msg_you_passed);
        } else {
            txtPassOrFailed.setText(R.string.msg_you_failed);
        }

        showExamOrResult(FINISH_EXAM);

        // The review button only works when the quiz allows review and the user is a student; the
        // request uses the attempt id from the server timer response.
        if (fetchRecord.getData().getAllow_review().equals("1") && mProfilePreference.getPosition().toLowerCase().equals("student")) {
            btnReview.setOnClickListener(this);
            courseApi.getReview(attemptID);
        } else {
            btnReview.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every exam and result section first, so each mode shows only its own parts and an
     * unknown mode leaves all of them hidden.
     */
    public void showExamOrResult(int which) {
        layoutScoreResult.setVisibility(View.GONE);
        layoutmmTimer.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        layoutNavigator.setVisibility(View.GONE);
        layoutActualExam.setVisibility(View.GONE);

        switch (which) {
            case START_EXAM:
                layoutmmTimer.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                layoutNavigator.setVisibility(View.VISIBLE);
                layoutActualExam.setVisibility(View.VISIBLE);
                break;
            case FINISH_EXAM:
                layoutScoreResult.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Students first start a new server attempt, which also refreshes the attempt id; every
     * position then restarts the exam locally.
     */
    protected void doRetakeExam() {

        if (mProfilePreference.getPosition().toLowerCase().equals("student")) {
            if (VibeConnectionUtility.isOnline(mContext)) {
                // TIME STARTS
                courseApi.startExamTimer(selectedItem.getQid(), selectedItem.getCs_id());
            } else {
                ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.error_no_connection_message));
            }
        }
        startExam();
    }

    /**
     * Shows the review list using the data from the last review response.
     */
    private void reviewExam() {
        llReview.setVisibility(View.VISIBLE);
        reviewAdapter = new VSmartCourseReviewAdapter(this, mContext, reviewData);
        lvReview.setAdapter(reviewAdapter);
        btnReview.setEnabled(true);
        btnReview.setClickable(true);
    }

    /**
     * Sends only answered questions with their id, answer text and score, plus the local total;
     * nothing is sent when offline.
     */
    private void postScore() {
        if (VibeConnectionUtility.isOnline(mContext))
            try {
                JSONArray arr = new JSONArray();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                String currentDateandTime = sdf.format(new Date());
                // Finish time is today's date in yyyy-MM-dd followed by the HH:mm:ss left on the
                // timer label.
                String timefinish = currentDateandTime + " " + txtHour.getText().toString();


                for (TestPlayerAvail_Questions temp : tempQestList) {
                    if (temp.isAnswered()) {
                        JSONObject answer = new JSONObject();
                        answer.put("question_id", temp.getqID());
                        answer.put("question_answer_text", temp.getChoiceAnswered());
                        answer.put("score", temp.getScore());

                        arr.put(answer);
                    }
                }

                JSONObject jObj = new JSONObject();


                jObj.put("answers", arr);
                jObj.put("time_finish", timefinish);
                jObj.put("final_score", getTotalScore());

                Log.d("TEST", "CourseTestPlayer [postScore]  obj" + jObj.toString());

                // The server reply arrives in onHttpClientResponse, which on success refetches the
                // questions; their completion shows the score screen.
                courseApi.postScore(mProfilePreference.getUserID(), selectedItem.getQid(), selectedItem.getCs_id(), jObj);

            } catch (JSONException e) {
                Log.d("TEST", "CourseTestPlayer error " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


    }


    /**
     * Asks before leaving; only the exit button pops the fragment.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View v = inflater.inflate(R.layout.testplayer_exit_exercises_dialog, null);

        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        Button btnExit = (Button) v.findViewById(R.id.btnExit);

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onQuitFragment();
                dialog.dismiss();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(v);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    @Override
    public String getModuleTag() {
        return Tag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgHome:
                showExitDialog();
                break;

            case R.id.btnRetake:
                // Clears the finished flag so saved state taken during the retake resumes the exam
                // instead of quitting.
                isExamFinished = false;
                doRetakeExam();
                break;

            case R.id.btnHushtag:

                // Opens a list of all questions with their answer state; picking one jumps
                // straight to it.
                final Dialog dialog = new Dialog(mContext);
                LayoutInflater inflater = LayoutInflater.from(mContext);

                View v2 = inflater.inflate(R.layout.testplayer_exercises_list_dialog, null);

                ListView mListExercises = (ListView) v2.findViewById(R.id.listExercies);
                TestPlayerListDialogAdapter adapter = new TestPlayerListDialogAdapter(mContext, tempQestList);
                mListExercises.setAdapter(adapter);

                mListExercises.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // mPosQuestion is set before populateQuestions because that method reads
                        // the question from mPosQuestion.
                        mPosQuestion = position;
                        populateQuestions(position);
                        dialog.dismiss();
                    }
                });

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(v2);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final Window dialogWindow = dialog.getWindow();
                // The dialog takes 90% of the screen width and 70% of its height, e.g. 1080x1920
                // gives 972x1344.
                Display display = getActivity().getWindowManager().getDefaultDisplay();

                Point size = new Point();
                display.getSize(size);
                Double mWidth = size.x * 0.9;
                Double mHeight = size.y * 0.7;
                dialogWindow.setLayout(mWidth.intValue(), mHeight.intValue());

                dialog.show();
                break;

            case R.id.btnReview:
                // Disabled while the review list is set up; reviewExam enables it again.
                btnReview.setEnabled(false);
                btnReview.setClickable(false);
                reviewExam();
                break;
            case R.id.btnNext:
                next();
                break;

            case R.id.btnBack:
                back();
                break;

            case R.id.btnSubmit:

                // Disabled so a second tap can't open another confirmation; both dialog buttons
                // enable it again.
                btnSubmit.setEnabled(false);

                submitDialog = new VibeDialog(mContext);

                submitDialog.setCancelable(false);
                submitDialog.setTitleText("Warning");
                submitDialog.setMessageText("Are you sure you want to submit?");
                submitDialog.setNegativeBtn("NO", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        btnSubmit.setEnabled(true);
                        submitDialog.dismiss();
                    }
                });

                submitDialog.setPositiveBtn("YES", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        btnSubmit.setEnabled(true);
                        // Offline, nothing is sent and the countdown keeps running so the user can
                        // retry.
                        if (VibeConnectionUtility.isOnline(mContext)) {
                            totalAttempts = Integer.parseInt(fetchRecord.getData().getAttempts());
                            if (totalAttempts - attemptsCount - 1 <= 0) {
                                btnRetake.setVisibility(View.GONE);
                            }

                            if (mProfilePreference.getPosition().toLowerCase().equals("student")) {
                                VibeGUIUtility.showProgressDialog(mContext, "Sending");
                                postScore();
                            } else {
                                showScoreLayout(fetchRecord);
                            }

                            // Stops the countdown after submitting so onFinish doesn't submit a
                            // second time.
                            mCountDownTimer.cancel();
                        } else {
                            ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.error_no_connection_message));
                        }
                        submitDialog.dismiss();
                    }
                });
                submitDialog.show();

                break;

            case R.id.btnClose:
                mCountDownTimer.cancel();
                onQuitFragment();

                break;

        }
    }

    @Override
    public void onBeforeExecute(int caseNum) {
        switch (caseNum) {
            case VSmartCourseAPI.COURSE_GET_REVIEW:
                // Hides the review list while the review request runs.
                llReview.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int caseNum, Exception ex) {
        switch (caseNum) {
            // Failing to refetch questions after a post leaves no record to score, so the user is
            // offered the exit dialog.
            case VSmartCourseAPI.COURSE_API_FETCH_QUESTIONS:
                Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                showExitDialog();
                break;
            case VSmartCourseAPI.COURSE_API_POSTSCORE:
                // Closes the "Sending" dialog opened before postScore so the screen isn't left
                // blocked.
                VibeGUIUtility.hideProgressDialog(mContext);
                Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int caseNum, JSONObject jObj) {
        switch (caseNum) {
            case VSmartCourseAPI.COURSE_API_FETCH_QUESTIONS:
                // The refetched record replaces fetchRecord; onAfterExecute then builds the score
                // screen from it.
                fetchRecord = courseApi.parseQuestion(jObj);
                break;
            case VSmartCourseAPI.COURSE_API_FETCH_SERVERTIMER:
                try {
                    if (jObj.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")) {
                        if (VibeConnectionUtility.isOnline(mContext)) {
                            JSONObject records = jObj.getJSONObject("records");
                            JSONObject attempt = records.getJSONObject("attempt");
                            // The attempt id from the timer response is kept for the later review
                            // request.
                            attemptID = Integer.valueOf(attempt.getString("id"));
                        } else {
                            ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.error_no_connection_message));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VSmartCourseAPI.COURSE_API_POSTSCORE:
                try {
                    if (jObj.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")) {
                        if (VibeConnectionUtility.isOnline(mContext)) {
                            // A successful post triggers the question refetch that leads to the
                            // score screen.
                            courseApi.fetchQuestions(selectedItem.getQid(), selectedItem.getCs_id());
                        } else {
                            ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.error_no_connection_message));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VSmartCourseAPI.COURSE_GET_REVIEW:
                // Stored review rows are shown when the user taps Review.
                reviewData = courseApi.parseGetReview(jObj);
                break;

            default:
                break;
        }
    }

    @Override
    public void onAfterExecute(int caseNum) {
        switch (caseNum) {
            case VSmartCourseAPI.COURSE_API_FETCH_QUESTIONS:
                // Runs after the fetch finishes, so the score screen uses the refetched record.
                showScoreLayout(fetchRecord);
                break;
            case VSmartCourseAPI.COURSE_API_POSTSCORE:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
            case VSmartCourseAPI.COURSE_GET_REVIEW:
                btnReview.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Wraps the image in a small HTML page that centers it and caps it at full width and 205
     * pixels high; file access and zoom are turned off.
     */
    public void setupWebview(String url, WebView mWebView) {
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setWebChromeClient(new WebChromeClient());

        String summary = "<html><head><style type=\"text/css\">html { width:100%; height:100%;}" +
                "IMG.displayed {display: block; margin-left: auto; margin-right: auto; max-width:100%; max-height:205px; }</style></head>" +
                "<body><IMG class=\"displayed\" src=\" " + url + "\"></body></html>";

        mWebView.loadDataWithBaseURL(url, summary, "text/html", "utf-8", null);
    }

    /**
     * Serializes all of the question's choices as a JSON array, setting user_choice to 1 on the
     * choice whose 1-based position equals whichAnswer, then swaps the four bracket characters for
     * fixed tokens. With no choices it returns null.
     */
    public String getDecriptedChoice(TestPlayerAvail_Questions questions, int whichAnswer) {


        JSONArray arr = new JSONArray();
        String choiceEncription = null;


        for (int i = 0; i <= questions.getQuestion_choices().size() - 1; i++) {
            TestPlayerAvail_Choices choice = questions.getQuestion_choices().get(i);

            try {
                JSONObject obj = new JSONObject();

                obj.put("id", choice.getId());
                obj.put("question_id", questions.getQuestion_id());
                obj.put("text", choice.getText());
                obj.put("suggestive_feedback", choice.getSuggestive_feedback());
                obj.put("is_correct", choice.getIs_correct());
                obj.put("order_number", choice.getOrder_number());
                obj.put("is_deleted", choice.getIs_deleted());
                obj.put("date_created", choice.getDate_created());
                obj.put("date_modified", choice.getDate_modified());
                if (whichAnswer == i + 1) {
                    obj.put("user_choice", 1);
                } else {
                    obj.put("user_choice", 0);
                }

                arr.put(obj);

                // Rebuilt on each pass so the returned string covers every choice added so far;
                // after the loop it holds the full list.
                choiceEncription = arr.toString().replace("[", "_qw_").replace("{", "_as_").replace("}", "_ad_").replace("]", "_qe_");

                Log.d("TEST", "CourseTestPlayer [getDecriptedChoice]  arr.toString() " + arr.toString());
                Log.d("TEST", "CourseTestPlayer [getDecriptedChoice]  choiceEncription " + choiceEncription);
                Log.d("TEST", "CourseTestPlayer [getDecriptedChoice]  arr.length() " + arr.length());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return choiceEncription;
    }

    /**
     * Adds the stored score of each answer; unanswered and text answers count as 0.
     */
    public int getTotalScore() {
        int totalScore = 0;
        for (TestPlayerAvail_Questions temp : tempQestList) {
            totalScore = totalScore + temp.getScore();
        }

        return totalScore;
    }

    /**
     * whichAnswer is the 1-based radio id. A nonzero is_correct value is scaled by integer
     * division, e.g. is_correct 100 on a 3-point question gives 100 / 100 * 3 = 3.
     */
    public int getScore(TestPlayerAvail_Questions quest, int whichAnswer) {
        int score = 0;
        TestPlayerAvail_Choices choice = quest.getQuestion_choices().get(whichAnswer - 1);

        if (Integer.parseInt(choice.getIs_correct()) != 0) {
            score = Integer.parseInt(choice.getIs_correct()) / 100 * Integer.parseInt(quest.getPoints());
        }
        return score;
    }

    /**
     * Leaves the exam by popping this fragment off the back stack right away.
     */
    public void onQuitFragment() {
        Log.d("TEST", "CourseTestPlayer onQuitFragment() isStudent? : " + (mProfilePreference.getPosition().toLowerCase(Locale.US).equals("student")));
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void initSaveData(Bundle savedInstanceState) {
        // A finished exam is not resumed: the fragment quits; otherwise the countdown restarts
        // from the saved milliseconds.
        isExamFinished = savedInstanceState.getBoolean("isExamFinished");
        attemptsCount = savedInstanceState.getInt("attemptsCount");

        if (isExamFinished) {
            mCountDownTimer.cancel();
            onQuitFragment();
        } else {
            mRemainingSeconds = savedInstanceState.getLong("remainingTime");
            mCountDownTimer.cancel();
            startCoundDownTimer(mRemainingSeconds);
        }

    }

    @Override
    public Bundle saveBundle(Bundle bundle) {

        // Stops the countdown while state is saved; initSaveData restarts it from the stored
        // milliseconds left.
        mCountDownTimer.cancel();
        bundle.putLong("remainingTime", mRemainingSeconds);
        bundle.putBoolean("isExamFinished", isExamFinished);
        bundle.putInt("attemptsCount", attemptsCount);

        if (isExamFinished) {
            mCountDownTimer.cancel();
            onQuitFragment();
        }

        return bundle;
    }

}
