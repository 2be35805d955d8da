/*
 * Runs a timed quiz inside a fragment. The question record comes from the fragment arguments, and
 * tempQestList is built with one answer entry per question in the same order. The screen shows one
 * question at a time, as radio buttons or a text box, while a CountDownTimer shows the remaining
 * time. Submitting, or the timer running out, posts the answers as JSON through VSmartCourseAPI.
 * The replies arrive in the HttpClientInterface callbacks, which chain a score post, a question
 * re-fetch and then the score screen. The profile position decides the path: "student" uses
 * VibeCourseModuleActivity and a server-side timer, and any other position uses
 * VSmartTestGuruActivity and shows the score locally. mPosQuestion indexes both the record's
 * question list and tempQestList, so the two lists must keep the same length and order.
 */
package org.velvalio.vibereader.fragments.course;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import org.velvalio.vibereader.activity.VSmartTestGuruActivity;
import org.velvalio.vibereader.activity.VibeCourseModuleActivity;
import org.velvalio.vibereader.api.VSmartCourseAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.fragments.test_guru.FragTestGuruPlayer;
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

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * The fragment is its own click listener for the buttons wired in setupView. It is also the
 * callback passed to VSmartCourseAPI, so every request result comes back through the onHttpClient
 * and onBefore/onAfterExecute methods below.
 */
public class FragTestPlayer extends Fragment implements HttpClientInterface, OnClickListener {
    public static final String KEY = "fragTestPlayer_key";
    public static String Tag = "fragTestPlayer_tag";
    private Context mContext;
    private View div;
    private TextView txtTitle, txtExamId,
            txtQuestion, txtHour, txtProgressResult, txtScores,
            txtPassOrFailed, txtpromptAttemps, txtpromptTimeTookExam;
    private Button btnNext, btnBack, btnHushtag, btnSubmit, btnRetake, btnReview;

    /**
     * The record being played. After a successful score post it is replaced by the parsed re-fetch
     * in onHttpClientResponse, so the score screen and any retake read the server's refreshed
     * data.
     */
    private TestPlayerAvail_Record fetchRecord;
    private LinearLayout layoutmmTimer,
            progressView, layoutNavigator, layoutChooser, layoutScoreResult;
    private RelativeLayout layoutActualExam, layoutQuestionBoard;

    private ProgressBar examProgress;
    private CountDownTimer mCountDownTimer;

    private QuizDetailsModel selectedItem;
    private EditText mEditEssay;

    private VibeVSmartProfile mProfile;
    private VibeDialog submitDialog;

    /**
     * Zero-based position of the question on screen. It indexes both fetchRecord's question list
     * and tempQestList, and next, back and the question-list dialog all move it.
     */
    private int mPosQuestion = 0;
    /**
     * State codes for showExamOrResult: START_EXAM shows the timer, progress, navigator and
     * question area, and FINISH_EXAM shows only the score panel.
     */
    private final int FINISH_EXAM = 2;
    private final int START_EXAM = 1;
    /**
     * Number of questions, cached by initExamItems. It decides where Next becomes Submit and is
     * the progress bar maximum.
     */
    private int qListLimit;
    /**
     * Attempts still left, recomputed both in showScoreLayout and in the Submit dialog from the
     * record's allowed attempts.
     */
    private int totalAttempts = 0;
    /**
     * Attempts already used. It comes from the record's attempts_count, or from the data's
     * attempts when that value does not parse.
     */
    private int attemptsCount;

    /**
     * Parses the "HH:mm:ss" time limit and the timer text into Dates whose difference is the time
     * spent on the exam.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    private VSmartCourseAPI courseApi;
    /**
     * Answer state per question, kept in the same order as the record's questions: answered flag,
     * choice id, score and answer text. Scoring, progress and the posted JSON all read from here.
     */
    private ArrayList<TestPlayerAvail_Questions> tempQestList = new ArrayList<TestPlayerAvail_Questions>();

    /**
     * Attempt id from the server timer reply. It is passed to getReview.
     */
    private int attemptID = 0;
    private LinearLayout llReview;
    private VibeFullListView lvReview;
    private ArrayList<VSmartCourseReviewModel> reviewData;
    private CourseListModel selectedBundle;
    private VSmartCourseReviewAdapter reviewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = null;
            // The context comes from the container, and later casts to VibeCourseModuleActivity or
            // VSmartTestGuruActivity depend on that context being the hosting activity.
            mContext = container.getContext();
            view = inflater.inflate(R.layout.actual_exam, container, false);
            setupView(view);
            setupData();
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void setupView(View v) {
        txtExamId = (TextView) v.findViewById(R.id.txtExamId);
        txtQuestion = (TextView) v.findViewById(R.id.txtQuestion);
        layoutChooser = (LinearLayout) v.findViewById(R.id.layoutChooser);
        layoutQuestionBoard = (RelativeLayout) v.findViewById(R.id.layoutQuestionBoard);
        txtpromptAttemps = (TextView) v.findViewById(R.id.txtpromptAttemps);

        layoutActualExam = (RelativeLayout) v.findViewById(R.id.layoutActualExam);
        layoutActualExam.setVisibility(View.VISIBLE);

        layoutScoreResult = (LinearLayout) v.findViewById(R.id.layoutScoreResult);
        layoutmmTimer = (LinearLayout) v.findViewById(R.id.layoutmmTimer);
        progressView = (LinearLayout) v.findViewById(R.id.progressView);
        layoutNavigator = (LinearLayout) v.findViewById(R.id.layoutNavigator);

        txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        txtScores = (TextView) v.findViewById(R.id.txtScores);
        txtPassOrFailed = (TextView) v.findViewById(R.id.txtPassOrFailed);
        txtpromptTimeTookExam = (TextView) v.findViewById(R.id.txtpromptTimeTookExam);
        txtHour = (TextView) v.findViewById(R.id.txtHour);
        txtProgressResult = (TextView) v.findViewById(R.id.txtProgressResult);
        txtProgressResult.setTextSize(20);

        // NavigableLayout Buttons Definition
        ImageView imgHome = (ImageView) v.findViewById(R.id.imgHome);
        Button btnClose = (Button) v.findViewById(R.id.btnClose);

        imgHome.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // ExitedLayout Buttons Definition
        btnRetake = (Button) v.findViewById(R.id.btnRetake);
        // Retake starts visible; the Submit dialog hides it once no attempt would remain.
        btnRetake.setVisibility(View.VISIBLE);
        btnRetake.setOnClickListener(this);

        // Review gets its click listener only in showScoreLayout, and only when review is allowed
        // for a student.
        btnReview = (Button) v.findViewById(R.id.btnReview);

        llReview = (LinearLayout) v.findViewById(R.id.llReview);
        div = (View) v.findViewById(R.id.div);
        lvReview = (VibeFullListView) v.findViewById(R.id.lvReview);

        // BottomNavigation Buttons Definition
        btnHushtag = (Button) v.findViewById(R.id.btnHushtag);
        btnNext = (Button) v.findViewById(R.id.btnNext);
        btnBack = (Button) v.findViewById(R.id.btnBack);
        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);

        // Progress Bar and Indicator Definination
        examProgress = (ProgressBar) v.findViewById(R.id.progressBar1);
        // The bar is determinate; startExam sets its maximum to the question count.
        examProgress.setIndeterminate(false);

        // Set Listener
        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnHushtag.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void setupData() {
        mProfile = new VibeVSmartProfile(mContext);
        courseApi = new VSmartCourseAPI(mContext, this);
        Log.d("TEST", "[FragTestPlayer setupData] " + "mProfile.getPosition() " + mProfile.getPosition());

        // Without arguments nothing is read and the exam never starts.
        if (getArguments() != null) {
            // Students read the quiz, the record and the quiz-list bundle. Other positions read
            // only the guru record, which leaves selectedItem and selectedBundle null.
            if (mProfile.getPosition().toLowerCase().equalsIgnoreCase("student")) {
                ((VibeCourseModuleActivity) mContext).setVisibilityState(false);
                selectedItem = getArguments().getParcelable("selQuiz");
                fetchRecord = getArguments().getParcelable("SELECTEDRECORD");
                selectedBundle = getArguments().getParcelable("fragFragCoursePlayerQuizList_key");
            } else {
                ((VSmartTestGuruActivity) mContext).setVisibilityState(false);
                fetchRecord = getArguments().getParcelable("fragTestGuruPlayer_bundle_key");
            }

            // The exam starts only when the record holds at least one question; otherwise the
            // layout stays as inflated.
            if (fetchRecord != null && fetchRecord.getQuestionList().size() > 0) {
                if (mProfile.getPosition().toLowerCase().equals("student")) {
                    // The server timer request is sent before the local exam starts. Its reply
                    // comes later through onHttpClientResponse and sets attemptID.
                    startSeverTimer();
                    startExam();
                } else {
                    startExam();
                }
            }
        }
    }

    /**
     * Asks the server to open a timed attempt for the selected quiz. When offline it only shows a
     * toast, and the local exam still starts.
     */
    private void startSeverTimer() {
        if (VibeConnectionUtility.isOnline(mContext)) {
            courseApi.startExamTimer(selectedItem.getQid(), selectedItem.getCs_id());
        } else {
            ToastHandler.ShowToast(mContext, getResources().getString(R.string.error_no_connection_message));
        }
    }

    /**
     * Order matters here: initExamItems cancels any running timer and resets all answers before a
     * new timer is created, and the first question is drawn last.
     */
    private void startExam() {
        initExamItems();
        txtTitle.setText(fetchRecord.getData().getName());
        layoutQuestionBoard.setVisibility(View.GONE);

        try {
            // Integer.parseInt also rejects null with NumberFormatException, so a missing
            // attempts_count falls back to the data's attempts value.
            attemptsCount = Integer.parseInt(fetchRecord.getAttempts_count());
        } catch (NumberFormatException e) {
            attemptsCount = Integer.parseInt(fetchRecord.getData().getAttempts());
        }

        examProgress.setMax(qListLimit);
        examProgress.setProgress(0);
        // Time remaining is read as whole seconds; for example "90" becomes a 90000 ms countdown.
        int vCountDownTimer = Integer.parseInt(fetchRecord.getTime_remaining());
        startCoundDownTimer(vCountDownTimer * 1000);
        populateQuestions(mPosQuestion);
    }

    /**
     * Resets the exam to its start: question count, fresh answer entries, exam layout, position 0,
     * "0 of N" progress and no running timer. Both startExam and a retake go through here.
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
        // Cancelling the old timer keeps its onFinish from posting a score after a retake has
        // begun.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Rebuilds tempQestList from scratch with one entry per question, so answers from an earlier
     * attempt are dropped. Each question id must parse as an int.
     */
    public void setUpTempQestList() {
        if (tempQestList != null) {
            tempQestList.clear();
        }

        for (int i = 0; i < fetchRecord.getQuestionList().size(); i++) {
            TestPlayerAvail_Questions record = fetchRecord.getQuestionList().get(i);
            Log.d("TEST", "FragTestPlayer setUpTempQestList getPoints-------- " + record.getPoints());
            Log.d("TEST", "FragTestPlayer setUpTempQestList getQuestion_id-------- " + record.getQuestion_id());
            Log.d("TEST", "FragTestPlayer setUpTempQestList getQuestion_type_id-------- " + record.getQuestion_type_id());
            tempQestList.add(new TestPlayerAvail_Questions(Integer.parseInt(record.getQuestion_id()), false, -1, 0, "", record.getPoints(), 0, record.getQuestion_type_id(), record.getQuestion_text()));
        }
    }

    /**
     * Counts the answered entries and shows the count against qListLimit. For example, 3 answered
     * of 10 shows "3 of 10 questions answered" and sets the bar to 3 of 10.
     */
    public void setProgressDetails() {
        int vProgress = 0;

        for (TestPlayerAvail_Questions temp : tempQestList) {
            if (temp.isAnswered()) {
                vProgress++;
            }
        }

        String promptTxt = vProgress + " of " + qListLimit + " questions answered";
        txtProgressResult.setText(promptTxt);
        examProgress.setProgress(vProgress);
    }

    /**
     * Ticks every 1000 ms and writes the time left into txtHour. When the time runs out, the score
     * is posted without asking the user.
     */
    private void startCoundDownTimer(long currentTime) {
        mCountDownTimer = new CountDownTimer(currentTime, 1000) {
            public void onTick(long millisUntilFinished) {
                // The Calendar round trip returns the same millisecond value, which converter then
                // formats.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(millisUntilFinished);
                long vMillisecond = calendar.getTimeInMillis();

                try {
                    String vTime = converter(vMillisecond);
                    txtHour.setText(vTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            public void onFinish() {
               // postScore reads txtHour for time_finish before the zeros are written, so it sends
               // the last tick's text.
               postScore();
                txtHour.setText("00:00:00");
            }

        }.start();

    }

    /**
     * Splits a millisecond count into hours, minutes and seconds, each taken modulo 60, and pads
     * each to two digits. For example, 3725000 ms is 3725 s, giving 1 h, 62 % 60 = 2 min and 5 s,
     * so the result is "01:02:05".
     */
    public static String converter(long millies) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millies);

        long vMilliseconds = calendar.getTimeInMillis();
        int vHour = (int) (TimeUnit.MILLISECONDS.toHours(vMilliseconds) % 60);
        int vMinute = (int) (TimeUnit.MILLISECONDS.toMinutes(vMilliseconds) % 60);
        int vSconds = (int) (TimeUnit.MILLISECONDS.toSeconds(vMilliseconds) % 60);

        String mvMinute = vMinute + "";
        String vminute = "";

        // A one-character value gets a leading zero; for example 7 becomes ":07" and 12 stays
        // ":12".
        if (mvMinute.length() > 1) {
            vminute = ":" + vMinute;
        } else {
            vminute = ":0" + vMinute;
        }

        String mvSecond = vSconds + "";
        String vSecond = "";

        if (mvSecond.length() > 1) {
            vSecond = ":" + vSconds;
        } else {
            vSecond = ":0" + vSconds;
        }

        String mvHour = vHour + "";
        String vHourString = "";

        if (mvHour.length() > 1) {
            vHourString = vHour + "";
        } else {
            vHourString = "0" + vHour;
        }

        return vHourString + vminute + vSecond;
    }

    /**
     * Draws the question at mPosQuestion. The index parameter picks the tempQestList entry, and
     * every caller passes the same value as mPosQuestion, so the question and its answer entry
     * line up.
     */
    private void populateQuestions(final int index) {

        // On the last question Next is swapped for Submit. With 5 questions, index 4 gives 4 + 1 =
        // 5, which is not below 5, so Submit shows.
        if ((index + 1) < qListLimit) {
            btnSubmit.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
        }

        TestPlayerAvail_Questions question = fetchRecord.getQuestionList().get(mPosQuestion);
        String storePoints = "";

        // Points must parse as an int: "1" gives " (1 point)" and "3" gives " (3 points)".
        if (Integer.parseInt(question.getPoints()) > 1) {
            storePoints = " (" + question.getPoints() + " points)";
        } else {
            storePoints = " (" + question.getPoints() + " point)";
        }

        txtExamId.setText(String.valueOf(mPosQuestion + 1));
        txtQuestion.setText(question.getQuestion_text() + storePoints);

        txtExamId.setTextSize(25);
        txtQuestion.setTextSize(25);

        Log.d("TEST", "FragTestPlayer setUpTempQestList populateQuestions " + "IMAGE URL : " + question.getImgURL());

        // The image URL joins the domain base and the question's relative path. It is used only
        // when that path is not empty.
        String imageURL = VibeConstants.getDomainBaseURL(mContext) + "/" + question.getImgURL();

        Log.d("TEST", "FragTestPlayer setUpTempQestList populateQuestions " + "IMAGE URL : " + imageURL);

        // Removes the previous question's widgets before the new answer controls are added.
        layoutChooser.removeAllViews();

        String mQuestionType = question.getQuestion_type_name();

        // The question type is matched by lowercase substring. A type that matches neither branch
        // gets no answer widget.
        if (mQuestionType.toLowerCase().contains("multiple choice") || mQuestionType.toLowerCase().contains("true or false")) {
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            if (!question.getImgURL().isEmpty()) {
                WebView webview = new WebView(mContext);
                webview.setLayoutParams(params);
                setupWebview(imageURL, webview);
                layoutChooser.addView(webview);
            }

            RadioGroup rdButton = new RadioGroup(mContext);
            LayoutParams rdbtnparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // Radio ids run from 1 to n in choice order, so a checked id minus one indexes the
            // choice list; getScore and getDecriptedChoice rely on this.
            int idCounter = 1;

            for (int j = 1; j <= question.getQuestion_choices().size(); j++) {
                TestPlayerAvail_Choices mChoice = question.getQuestion_choices().get(j - 1);
                RadioButton btnSelection = new RadioButton(mContext);
                String choice = "  " + mChoice.getText();
                btnSelection.setText(choice);
                btnSelection.setLayoutParams(rdbtnparams);
                btnSelection.setTextColor(getResources().getColor(R.color.color_black));
                btnSelection.setTextSize(25);
                btnSelection.setId(idCounter++);

                // Re-checks the choice saved earlier when the user returns to a question.
                if (tempQestList.get(index).getChoiceID() == btnSelection.getId()) {
                    // The check is set before the listener is attached, so restoring a choice does
                    // not run the scoring code again.
                    btnSelection.setChecked(true);
                }

                rdButton.addView(btnSelection);
            }

            layoutChooser.addView(rdButton);

            // Each selection marks the entry answered and stores the radio id, its score, the JSON
            // snapshot of all choices and the question id.
            rdButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    Log.d("TEST", "checkedId : " + checkedId);

                    TestPlayerAvail_Questions mTemp = fetchRecord.getQuestionList().get(mPosQuestion);
                    TestPlayerAvail_Questions temp = tempQestList.get(index);

                    temp.setImgURL(mTemp.getImgURL());
                    temp.setAnswered(true);
                    temp.setChoiceID(checkedId);
                    temp.setScore(getScore(mTemp, checkedId));
                    temp.setChoiceAnswered(getDecriptedChoice(mTemp, checkedId));
                    temp.setChoiceQuetID(index);
                    temp.setqID(Integer.parseInt(mTemp.getQuestion_id()));

                    if (!tempQestList.contains(temp)) {
                        tempQestList.set(index, temp);
                    }

                    setProgressDetails();

                }
            });

        } else if (mQuestionType.toLowerCase().contains("fill in the blanks") || mQuestionType.toLowerCase().contains("initial answer")
                || mQuestionType.toLowerCase().contains("essay") || mQuestionType.toLowerCase().contains("short answer")) {
            // Text answers get a full-width box 300 px tall, top-aligned, with the cursor at the
            // end of any restored text.
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 300);
            mEditEssay = new EditText(mContext);
            mEditEssay.setBackgroundColor(Color.parseColor("#cdcdcd"));
            mEditEssay.setTextSize(20);
            mEditEssay.setTextColor(mContext.getResources().getColor(R.color.color_black));
            mEditEssay.setMaxLines(5);
            mEditEssay.setGravity(Gravity.TOP);
            mEditEssay.setLayoutParams(params);
            mEditEssay.requestFocus();

            if (tempQestList.get(index).isAnswered()) {
                mEditEssay.setText(tempQestList.get(index).getChoiceAnswered());
            } else {
                mEditEssay.setText("");
            }

            mEditEssay.setSelection(mEditEssay.getText().length());
            // Marks the entry answered as soon as a text question is shown; afterTextChanged later
            // stores the typed text.
            saveEssayAnswer("");

            mEditEssay.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // beforeTextChanged clears the stored text and afterTextChanged saves the
                    // whole new content, so each edit ends with the box's full text stored.
                    saveEssayAnswer("");

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text answers are saved with score 0 and choice id 0, so only choice
                    // questions add to the total score.
                    saveEssayAnswer(s.toString());
                    setProgressDetails();

                }
            });

            layoutChooser.addView(mEditEssay);
        }
    }

    /**
     * Advances one question and redraws it. Next is hidden on the last question, so it is only
     * clicked while another question follows.
     */
    public void next() {

        if (qListLimit < mPosQuestion) {
            mPosQuestion = mPosQuestion - 1;
        }

        mPosQuestion = mPosQuestion + 1;
        populateQuestions(mPosQuestion);

    }

    /**
     * On the first question, Back opens the exit dialog instead of moving.
     */
    public void back() {
        if (mPosQuestion > 0) {
            mPosQuestion = mPosQuestion - 1;
            populateQuestions(mPosQuestion);
        } else {
            showExitDialog();
        }
    }

    /**
     * Writes into the entry at mPosQuestion, not a passed index, so it must run while mPosQuestion
     * points at the question on screen.
     */
    private void saveEssayAnswer(String vEssay) {
        TestPlayerAvail_Questions temp = tempQestList.get(mPosQuestion);
        temp.setAnswered(true);
        temp.setChoiceID(0);
        temp.setScore(0);
        temp.setqID(Integer.parseInt(fetchRecord.getQuestionList().get(mPosQuestion).getQuestion_id()));
        temp.setChoiceAnswered(vEssay);
        temp.setChoiceQuetID(mPosQuestion);

        if (!tempQestList.contains(temp)) {
            tempQestList.set(mPosQuestion, temp);
        }

    }

    @SuppressWarnings("unused")
    private void removeEssayAnswer() {
        TestPlayerAvail_Questions temp = tempQestList.get(mPosQuestion);

        if (temp.isAnswered()) {
            temp.setAnswered(false);
            temp.setChoiceID(0);
            temp.setScore(0);
            temp.setChoiceAnswered("");
            temp.setqID(Integer.parseInt(fetchRecord.getQuestionList().get(mPosQuestion).getQuestion_id()));
            temp.setChoiceQuetID(mPosQuestion);

            if (!tempQestList.contains(temp)) {
                tempQestList.set(mPosQuestion, temp);
            }
        }

    }

    /**
     * Fills the score panel: the score against total points, the time spent, the attempts left and
     * pass or fail. It then switches to the result layout and, when allowed, asks for the review
     * data.
     */
    public void showScoreLayout(TestPlayerAvail_Record fetchRecord) {
        int vTotalYpoints = 0;

        for (TestPlayerAvail_Questions records : fetchRecord.getQuestionList()) {
            // Every question's points must parse as an int; for example, points 2, 3 and 5 total
            // 10, and a score of 7 shows "7/10".
            vTotalYpoints = vTotalYpoints + Integer.parseInt(records.getPoints());
        }

        String mECNTotal = String.valueOf(getTotalScore()) + "/" + vTotalYpoints;

        txtScores.setText(mECNTotal);
        try {
            // Elapsed time is the limit minus the timer's remaining text. For example, a limit of
            // 00:30:00 with 00:18:30 left gives 690000 ms, that is 0 h, 11 m and 30 s.
            Date d1 = formatter.parse(fetchRecord.getData().getTime_limit());
            Date d2 = formatter.parse(txtHour.getText().toString());
            long difference = d1.getTime() - d2.getTime();

            int h = (int) (TimeUnit.MILLISECONDS.toHours(difference) % 60);
            int m = (int) (TimeUnit.MILLISECONDS.toMinutes(difference) % 60);
            int s = (int) (TimeUnit.MILLISECONDS.toSeconds(difference) % 60);

            String timeTook = "";
            // With hours present only the hours are worded. With minutes but no hours only the
            // minutes are worded, so the 11 m 30 s case reads "11 minutes". Seconds are worded
            // only when under a minute.
            if (h > 0) {
                if (h > 1) {
                    timeTook = h + " hours and ";
                } else {
                    timeTook = h + " hour and";
                }
            } else {
                if (m > 0) {
                    timeTook = "";

                    if (m > 1) {
                        timeTook = timeTook + m + " minutes ";
                    } else {
                        timeTook = timeTook + m + " minute ";
                    }

                } else if (m > 0 && s > 0) {

                    timeTook = "";

                    if (m > 1) {
                        timeTook = timeTook + m + " minutes and";
                    } else {
                        timeTook = timeTook + m + " minute and";
                    }

                } else if (s > 0) {
                    timeTook = "";

                    if (s > 1) {
                        timeTook = timeTook + s + " seconds";
                    } else {
                        timeTook = timeTook + s + " second";
                    }
                }
            }

            timeTook = mContext.getString(R.string.msg_you_took_one) + " <b>" + timeTook + "</b> " + mContext.getString(R.string.msg_you_took_two);
            txtpromptTimeTookExam.setText(Html.fromHtml(timeTook));

            // Remaining attempts are allowed minus used minus one, floored at 0. For example, 3
            // allowed and 1 used leaves 3 - 1 - 1 = 1.
            totalAttempts = 0;
            totalAttempts = Integer.parseInt(fetchRecord.getData().getAttempts());

            if (totalAttempts > attemptsCount) {
                totalAttempts = totalAttempts - attemptsCount - 1;
            } else {
                totalAttempts = 0;
            }

            String mStrAttemps = mContext.getString(R.string.msg_you_can_one) + " <b>" + totalAttempts + "</b> " + mContext.getString(R.string.msg_you_can_two);
            txtpromptAttemps.setText(Html.fromHtml(mStrAttemps));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Integer percentage against the passing rate: 7 * 100 / 10 = 70 passes a rate of "70". A
        // record totalling 0 points throws ArithmeticException here.
        if ((getTotalScore() * 100 / vTotalYpoints) >= Integer.parseInt(fetchRecord.getData().getPassing_rate())) {
            txtPassOrFailed.setText(R.string.msg_you_passed);
        } else {
            txtPassOrFailed.setText(R.string.msg_you_failed);
        }

        showExamOrResult(FINISH_EXAM);

        // Review is offered only to students when allow_review is "1". The button becomes visible
        // once the review reply has been handled in onAfterExecute.
        if (this.fetchRecord.getData().getAllow_review().equals("1") && mProfile.getPosition().toLowerCase().equals("student")) {
            btnReview.setOnClickListener(this);
            courseApi.getReview(attemptID);
        } else {
            btnReview.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all five sections, then shows the set for the given state; any other value leaves them
     * all hidden.
     */
    public void showExamOrResult(int state) {
        layoutScoreResult.setVisibility(View.GONE);
        layoutmmTimer.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        layoutNavigator.setVisibility(View.GONE);
        layoutActualExam.setVisibility(View.GONE);

        switch (state) {
            case START_EXAM:
                layoutmmTimer.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                layoutNavigator.setVisibility(View.VISIBLE);
                layoutActualExam.setVisibility(View.VISIBLE);
                break;

            case FINISH_EXAM:
                layoutScoreResult.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * For students it requests a new server attempt, which resets attemptID, and then restarts
     * locally even when offline. By now fetchRecord is the re-fetched record, so its time
     * remaining and attempt counts come from the server.
     */
    protected void doRetakeExam() {
        if (mProfile.getPosition().toLowerCase().equals("student")) {
            if (VibeConnectionUtility.isOnline(mContext)) {
                courseApi.startExamTimer(selectedItem.getQid(), selectedItem.getCs_id());
            } else {
                ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.error_no_connection_message));
            }
        }
        startExam();
    }

    /**
     * Shows the review list and re-enables the button that onClick disabled before calling here.
     */
    private void reviewExam() {
        llReview.setVisibility(View.VISIBLE);
        lvReview.setAdapter(reviewAdapter);
        btnReview.setEnabled(true);
        btnReview.setClickable(true);

    }

    /**
     * Only runs online; offline it does nothing. The body holds answers (one object per answered
     * entry), time_finish (today's yyyy-MM-dd plus the timer text) and final_score (the sum of the
     * entry scores).
     */
    private void postScore() {

        if (VibeConnectionUtility.isOnline(mContext)) {
            try {
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date currentDate = new Date();
                String mSwapDate = txtHour.getText().toString();
                mSwapDate = date.format(currentDate) + " " + txtHour.getText().toString();
                JSONArray arr = new JSONArray();

                // Unanswered entries are left out; text answers are sent with score 0.
                for (TestPlayerAvail_Questions temp : tempQestList) {
                    if (temp.isAnswered()) {
                        JSONObject obj = new JSONObject();
                        obj.put("question_id", temp.getqID());
                        obj.put("question_answer_text", temp.getChoiceAnswered());
                        obj.put("score", temp.getScore());
                        arr.put(obj);
                    }
                }

                JSONObject obj = new JSONObject();
                obj.put("answers", arr);
                obj.put("time_finish", mSwapDate);
                obj.put("final_score", getTotalScore());

                Log.d("TEST", "FragTestPlayer [postScore] " + " obj" + obj.toString());
                // The reply is handled under COURSE_API_POSTSCORE in onHttpClientResponse, which
                // re-fetches the questions.
                courseApi.postScore(mProfile.getUserID(), selectedItem.getQid(), selectedItem.getCs_id(), obj);
            } catch (JSONException e) {
                Log.d("TEST", "FragTestPlayer " + "error " + e.getMessage());
                e.printStackTrace();
            } catch (Exception fe) {
                // Any other exception is printed, and no request is sent.
                fe.printStackTrace();
            }
        }
    }

    /**
     * Cancel only closes the dialog; Exit leaves the exam through onQuitFragment.
     */
    public void showExitDialog() {
        final Dialog exitDialog = new Dialog(mContext);
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View container = inflater.inflate(R.layout.testplayer_exit_exercises_dialog, null);

        Button cancel = (Button) container.findViewById(R.id.btnCancel);
        Button exit = (Button) container.findViewById(R.id.btnExit);

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        exit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onQuitFragment();
                exitDialog.dismiss();

            }
        });

        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(container);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitDialog.show();
    }

    /**
     * Leaves the exam for the screen it came from. Students go to the quiz list with
     * selectedBundle under "fragCourseMain_key"; other positions go to the test guru player. The
     * host activity is told through onQuitFragListener.
     */
    public void onQuitFragment() {
        Log.d("TEST", "FragTestPlayer onQuitFragment() " + "mProfile.getPosition()" + mProfile.getPosition().toLowerCase(Locale.US).equals("student"));
        Fragment mFragment = null;
        String mTag = null;
        FragmentManager manager = null;

        if (mProfile.getPosition().toLowerCase(Locale.US).equals("student")) {
            mFragment = new FragCoursePlayerQuizList();
            mTag = FragCoursePlayerQuizList.Tag;
            Bundle bundle = new Bundle();
            bundle.putParcelable("fragCourseMain_key", selectedBundle);
            mFragment.setArguments(bundle);

            manager = ((VibeCourseModuleActivity) mContext).getSupportFragmentManager();
            ((VibeCourseModuleActivity) mContext).onQuitFragListener();
        } else {

            mFragment = new FragTestGuruPlayer();
            mTag = FragTestGuruPlayer.Tag;
            manager = ((VSmartTestGuruActivity) mContext).getSupportFragmentManager();
            ((VSmartTestGuruActivity) mContext).onQuitFragListener();
        }

        // The pop is queued before the replace transaction, so this fragment's back-stack entry is
        // dropped and the target is added as a new entry.
        manager.popBackStack();
        manager.beginTransaction().replace(R.id.layout_renderer, mFragment, mTag).addToBackStack(mTag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        return;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgHome:
                showExitDialog();
                break;

            case R.id.btnClose:
                // The timer only exists once an exam has been started
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                onQuitFragment();
                break;

            case R.id.btnSubmit:
                // Disabled so the confirm dialog cannot be opened twice; both dialog buttons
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
                        if(VibeConnectionUtility.isOnline(mContext)){
                        	// Hides Retake when this attempt uses the last one. For example, 2
                        	// allowed and 1 used gives 2 - 1 - 1 = 0, so Retake is hidden.
                        	totalAttempts = Integer.parseInt(fetchRecord.getData().getAttempts());

                        	if ((totalAttempts - attemptsCount - 1) <= 0) {
                                btnRetake.setVisibility(View.GONE);
                            }
                            // Students wait on the server, whose replies hide the progress dialog
                            // and later show the score. Other positions see the score at once.
                            if (mProfile.getPosition().toLowerCase().equals("student")) {
                                VibeGUIUtility.showProgressDialog(mContext, "Sending");
                                postScore();
                            } else {
                                showScoreLayout(fetchRecord);
                            }

                            // Stopping the timer keeps onFinish from posting a second time. When
                            // offline the timer keeps running and only a toast is shown.
                            mCountDownTimer.cancel();
                        }else{
                        	ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.error_no_connection_message));
                        }
                        submitDialog.dismiss();
                    }
                });
                submitDialog.show();
                break;

            case R.id.btnRetake:
                doRetakeExam();
                break;

            case R.id.btnReview:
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

            case R.id.btnHushtag:
                // Opens a list of all questions built from tempQestList; tapping a row jumps to
                // that question and closes the list.
                final Dialog mListDialog = new Dialog(mContext);
                final LayoutInflater inflater = LayoutInflater.from(mContext);
                final View container = inflater.inflate(R.layout.testplayer_exercises_list_dialog, null);
                ListView listExercies = (ListView) container.findViewById(R.id.listExercies);
                TestPlayerListDialogAdapter adapter = new TestPlayerListDialogAdapter(mContext, tempQestList);
                listExercies.setAdapter(adapter);
                listExercies.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        mPosQuestion = position;
                        populateQuestions(position);
                        mListDialog.dismiss();

                    }
                });

                mListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mListDialog.setContentView(container);
                mListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mListDialog.show();

                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        switch (requestCode) {
            case VSmartCourseAPI.COURSE_API_POSTSCORE:
                VibeGUIUtility.hideProgressDialog(mContext);
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                break;

            case VSmartCourseAPI.COURSE_API_FETCH_QUESTIONS:
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                showExitDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject data) {

        switch (requestCode) {
            case VSmartCourseAPI.COURSE_API_POSTSCORE:
                try {
                    // On a "success" status the questions are fetched again; other statuses stop
                    // the chain here.
                    if (data.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")) {
                        if (VibeConnectionUtility.isOnline(mContext)) {
                            courseApi.fetchQuestions(selectedItem.getQid(), selectedItem.getCs_id());
                        } else {
                            ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.error_no_connection_message));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case VSmartCourseAPI.COURSE_API_FETCH_QUESTIONS:
                // The parsed reply replaces fetchRecord, and onAfterExecute then draws the score
                // from it.
                fetchRecord = courseApi.parseQuestion(data);
                break;

            case VSmartCourseAPI.COURSE_API_FETCH_SERVERTIMER:
                // Reads the attempt id from records.attempt.id, which arrives as a string and is
                // parsed to an int.
                try {
                    if (data.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")) {
                        if (VibeConnectionUtility.isOnline(mContext)) {
                            JSONObject jsonObjectRecord = data.getJSONObject("records");
                            JSONObject jsonObjectAttempt = jsonObjectRecord.getJSONObject("attempt");
                            attemptID = Integer.valueOf(jsonObjectAttempt.getString("id"));
                        } else {
                            ToastHandler.ShowToast(mContext, mContext.getResources().getString(R.string.error_no_connection_message));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VSmartCourseAPI.COURSE_GET_REVIEW:
                // Stored for the review list; the Review button is shown in onAfterExecute.
                reviewData = courseApi.parseGetReview(data);
                break;
            default:
                break;
        }

    }

    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode) {
            case VSmartCourseAPI.COURSE_API_POSTSCORE:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;

            case VSmartCourseAPI.COURSE_API_FETCH_QUESTIONS:
                showScoreLayout(fetchRecord);
                break;

            case VSmartCourseAPI.COURSE_GET_REVIEW:
                btnReview.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

    }

    @Override
    public void onBeforeExecute(int requestCode) {
        switch (requestCode) {
            case VSmartCourseAPI.COURSE_GET_REVIEW:
                    llReview.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Sums the score of every entry; text answers and unanswered questions add 0.
     */
    public int getTotalScore() {
        int vTotatScore = 0;

        for (TestPlayerAvail_Questions temp : tempQestList) {
            vTotatScore = vTotatScore + temp.getScore();
        }

        return vTotatScore;
    }

    /**
     * The selection is a 1-based radio id, so it indexes the choices at selection - 1. is_correct
     * is divided by 100 in integer arithmetic before multiplying by points. For example, "100"
     * with 2 points gives 1 * 2 = 2, and any value below 100 gives 0.
     */
    public int getScore(TestPlayerAvail_Questions question, int selection) {
        int vScore = 0;
        TestPlayerAvail_Choices components = question.getQuestion_choices().get(selection - 1);

        if (Integer.parseInt(components.getIs_correct()) != 0) {
            vScore = (Integer.parseInt(components.getIs_correct()) / 100) * Integer.parseInt(question.getPoints());
        }

        return vScore;
    }

    /**
     * Builds a JSON array of every choice of the question, with user_choice 1 on the selected one
     * and 0 on the rest. It then swaps brackets and braces for the tokens _qw_, _as_, _ad_ and
     * _qe_. It returns null when the question has no choices.
     */
    public String getDecriptedChoice(TestPlayerAvail_Questions question, int vSelection) {
        String choiceEncription = null;
        JSONArray arr = new JSONArray();

        for (int i = 0; i < question.getQuestion_choices().size(); i++) {
            String choiceJSonString = null;
            TestPlayerAvail_Choices choice = question.getQuestion_choices().get(i);

            try {
                JSONObject obj = new JSONObject();
                obj.put("id", choice.getId());
                obj.put("question_id", question.getQuestion_id());
                obj.put("text", choice.getText());
                obj.put("suggestive_feedback", choice.getSuggestive_feedback());
                obj.put("is_correct", choice.getIs_correct());
                obj.put("order_number", choice.getOrder_number());
                obj.put("is_deleted", choice.getIs_deleted());
                obj.put("date_created", choice.getDate_created());
                obj.put("date_modified", choice.getDate_modified());

                if (vSelection == (i + 1)) {
                    obj.put("user_choice", 1);
                } else {
                    obj.put("user_choice", 0);
                }

                arr.put(obj);
                // Rebuilt on each pass over the growing array, so the value kept after the loop
                // covers all choices. The swap also touches any brackets inside choice text.
                choiceJSonString = arr.toString().replace("[", "_qw_").replace("{", "_as_").replace("}", "_ad_").replace("]", "_qe_");
                choiceEncription = choiceJSonString;
                Log.d("TEST", "FragTestPlayer [getDecriptedChoice] " + " arr.toString() " + arr.toString());
                Log.d("TEST", "FragTestPlayer [getDecriptedChoice] " + " choiceEncription " + choiceEncription);
                Log.d("TEST", "FragTestPlayer [getDecriptedChoice] " + " arr.length() " + arr.length());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return choiceEncription;
    }

    /**
     * Shows the question image in a WebView with file access and zoom turned off. The image sits
     * in a small HTML page, centred, at most full width and 205 px tall, with the image URL as the
     * page's base URL.
     */
    public void setupWebview(String url, WebView myWebView) {
        myWebView.getSettings().setAllowFileAccess(false);
        myWebView.getSettings().setBuiltInZoomControls(false);
        myWebView.getSettings().setSupportZoom(false);
        myWebView.setWebChromeClient(new WebChromeClient());

        String customHtml = "<html>"
                + "<head>"
                + "<style type=\"text/css\">"
                + "html { width:100%; height:100%;}"
                + "IMG.displayed {display: block; margin-left: auto; margin-right: auto; max-width:100%; max-height:205px; }"
                + "</style>"
                + "</head>"
                + "<body>"
                + "<IMG class=\"displayed\" src=\" " + url + "\">"
                + "</body>"
                + "</html>";

        myWebView.loadDataWithBaseURL(url, customHtml, "text/html", "utf-8", null);
    }

}
