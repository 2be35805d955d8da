/*
 * Runs one timed course test. The test and course come from the fragment arguments, and a run-test
 * request starts or resumes the test on the server. Only that reply builds the
 * QuestionPlayerHandler, which shows the questions and keeps the timer. The handler calls back
 * through the listener methods, which post single answers during play and every answer on finish
 * or timeout, then open the result module. When the connection drops, the remaining seconds go
 * into a local time-correction row. On reconnect, or on a later launch, that row's time is sent
 * with the run-test request, and the row is deleted after a successful reply.
 */
package org.velvalio.vsmart.module.course_v2_1;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.db.TestPlayerTimeCorrectionDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.model.TestPlayerTimeCorrection;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionWithChoices;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.TestGuruQuestionChoice;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class QuestionPlayerModule extends VSmartModule
        implements QuestionPlayerHandler.QuestionPlayerListener {

    /**
     * Null until the run-test reply creates it, which is why the click listeners and the
     * back-button handling check it before use.
     */
    private QuestionPlayerHandler mHandler;
    /**
     * Comes from the "test_item" argument. The run-test reply fills in its time remaining, attempt
     * and count. It is replaced by the handler's copy when answers are serialized, so the result
     * module receives the answered state.
     */
    private StudentTest mStudentTest;
    int mCSId;
    String mCourseName;
    private boolean isSubmitted = false;
    private CourseModuleAPI mApi;
    /**
     * Text of the latest run-test reply. It is stored in the time-correction row written on
     * connection loss and in the rows built for deletion.
     */
    String jsonData;

    // Adjust Font OnClick Listener
    private View.OnClickListener adjustFontClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Show font adjustment pop-up dialog
            if (mHandler != null) {
                // The handler does not exist until the run-test reply arrives, so taps before then
                // do nothing.
                mHandler.showFontAdjustPopUp(v);
            }
        }
    };

    /**
     * Inflates the layout, reads the arguments and fires the run-test request, then sets up the
     * header. Any exception, such as the NullPointerException thrown when no test is passed, shows
     * a toast naming the exception and returns to the previous screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            this.view = inflater.inflate(R.layout.coursev2_question_player_module, container, false);
            setupData(savedInstanceState);
            setupViews();

            Log.d("TEST", "--------------- QuestionPlayerModule.onCreateView().SUCCESS");
            return view;
        } catch (Exception ex) {

            Log.d("TEST", "--------------- QuestionPlayerModule.onCreateView().ERROR");
            ex.printStackTrace();

            // Keeps the text after the last dot, so "java.lang.NullPointerException" appears in
            // the toast as "NullPointerException".
            String[] errorTokens = ex.toString().split("\\.");
            String errorName = errorTokens[errorTokens.length - 1];

            VibeGUIUtility.showToast(mContext, "Unable to open Question Player Module. \n[Error: " + errorName + "]");
            mHomeCallback.goBack();
        }
        return view;
    }

    /**
     * Paired with the unregister call in onPause, so the reachability checker is registered only
     * while the module is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        mHomeCallback.registerReachabilityChecker(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHomeCallback.unregisterReachabilityChecker();
    }

    /**
     * Set when a connection loss stored the remaining time. onInternetResumed acts only when it is
     * set, and the run-test reply clears it after resuming.
     */
    boolean isFromInternetDismiss = false;

    /**
     * Creates the API client first so that its replies reach courseApiInterface, then chooses
     * between a plain start and a resume with stored time.
     */
    @Override
    protected void setupData(Bundle savedInstanceState) {
        mApi = new CourseModuleAPI(mContext, courseApiInterface);

        // Get data from arguments
        mCSId = getArguments().getInt("cs_id");
        mCourseName = getArguments().getString("cs_name");
        mStudentTest = (StudentTest) getArguments().getParcelable("test_item");

        // Nothing below can work without a test. The exception is caught in onCreateView, which
        // shows a toast and goes back.
        if (mStudentTest == null) throw new NullPointerException();

        // GET time remaining if user get out the app.



        if (isFromServerOut()) {
            // A stored time-correction row means the test was left earlier. Its seconds are read
            // back, turned into milliseconds and sent so the server resumes with that time; for
            // example, 95 stored seconds become 95000 ms and are sent as "00:01:35".
            VibeReaderDB.openDatabase();
            TestPlayerTimeCorrectionDB time = new TestPlayerTimeCorrectionDB();
            // testId holds the profile user id here, the same value the other lookups pass as
            // userId.
            long testId = Long.parseLong(mProfilePreference.getUserID());
            long subId = mStudentTest.getTest().getId();
            TestPlayerTimeCorrection myTime = new TestPlayerTimeCorrection(testId,subId,0,0,"testing");
            long insertId = time.getId(myTime);
            TestPlayerTimeCorrection itemCorrection = time.getItemCorrection(insertId);
            mApi.postRunTest(mProfilePreference.getUserID(), mStudentTest.getTest().getId(), mCSId, getRemainingTimeJSON(itemCorrection.getSecRemaining()*1000L));
            VibeReaderDB.closeDatabase();
        } else {
            // With no stored row, an empty time_remaining is sent.
            mApi.postRunTest(mProfilePreference.getUserID(), mStudentTest.getTest().getId(), mCSId, getRemainingTimeJSON());
        }

    }
    /**
     * Used for a fresh start, where time_remaining is an empty string rather than a formatted
     * duration.
     */
    public JSONObject getRemainingTimeJSON(){
        JSONObject testPara= new JSONObject();
        String milliSeconds = "";

        try {
            testPara.put("time_remaining", milliSeconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return testPara;
    }
    /**
     * Formats milliseconds as two-digit hours, minutes and seconds joined by colons. For 3725000
     * ms that is 1 h, 2 min and 5 s, giving "01:02:05".
     */
    public JSONObject getRemainingTimeJSON(long milliSeconds){
        JSONObject testPara= new JSONObject();

        try {
            int hour = (int) (TimeUnit.MILLISECONDS.toHours(milliSeconds) % 60);
            int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % 60);
            int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % 60);
            // A single digit gets a leading zero, so 7 becomes "07" while 12 stays as it is.
            String hourText = String.valueOf(hour).length() > 1 ? "" + hour : "0" + hour;
            String minText = String.valueOf(minutes).length() > 1 ? "" + minutes : "0" + minutes;
            String secText = String.valueOf(seconds).length() > 1 ? "" + seconds : "0" + seconds;
            String duration = hourText + ":" + minText + ":" + secText;

            testPara.put("time_remaining", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return testPara;
    }

    /**
     * Only the header is built here. The question views are set up by the handler once the
     * run-test reply arrives.
     */
    @Override
    protected void setupViews() {
        // Setup views
        setupHeader();

    }

    /**
     * Setup header text
     */
    private void setupHeader() {
        // Colors and wires the shared header. The course name becomes the title, the font button
        // opens the handler's font pop-up, the back button toggles the handler's menu, and the
        // search field is hidden.
        RelativeLayout headerParent = (RelativeLayout) view.findViewById(R.id.header_parent);
        headerParent.setBackgroundColor(mContext.getResources().getColor(R.color.blue3));

        // Find views
        Button backBtn = (Button) headerParent.findViewById(R.id.header_back);
        ImageButton adjustFontBtn = (ImageButton) headerParent.findViewById(R.id.btnSort);
        TextView headerTxt = (TextView) headerParent.findViewById(R.id.header_title);

        // Setup header
        headerTxt.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        headerTxt.setText(mCourseName);

        RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(30, 30);
        btnParam.rightMargin = 10;
        adjustFontBtn.setBackground(mContext.getResources().getDrawable(R.drawable.coursev2_adjust_font));
        adjustFontBtn.setOnClickListener(adjustFontClick);

        // Set back button properties
        backBtn.setText("");
        Drawable toggleIcon = mContext.getResources().getDrawable(R.drawable.test_guruv2_prev_menu_toggle);
        // setCompoundDrawables draws the icon with the drawable's own bounds, so these bounds (25
        // by 30 pixels, shifted 5 to the right) are what give the icon a size on screen.
        toggleIcon.setBounds(5, 0, 30, 30);
        backBtn.setCompoundDrawablePadding(30);
        backBtn.setCompoundDrawables(toggleIcon, null, null, null);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    // Guarded like the font button, because the handler exists only after the
                    // run-test reply.
                    mHandler.clearFocus();
                    mHandler.toggleMenu();
                }
            }
        });

        SearchView searchView = (SearchView) headerParent.findViewById(R.id.etSearch);
        // INVISIBLE rather than GONE keeps the search field's space, so the other header views
        // stay where the layout places them.
        searchView.setVisibility(View.INVISIBLE);

    }

    /**
     * Receives the replies for all four request kinds made through mApi and routes each one by
     * request code. The run-test reply builds the player, the answers reply opens the results, and
     * the other two mainly log or store data.
     */
    private HttpClientInterface courseApiInterface = new HttpClientInterface() {
        @Override
        public void onHttpClientResponse(int requestCode, JSONObject data) {
            switch (requestCode) {
                case CourseModuleAPI.POST_RUN_TEST: {
                    // Set loading screen visibility to gone
                    try {
                        // Kept as text so it can be stored with the time-correction row if the
                        // connection later drops.
                        jsonData = data.toString();
                        LinearLayout loadingScreen = (LinearLayout) view.findViewById(R.id.loading_screen);
                        Log.d("TEST", "[Question Player] parseRunData data: " + data);
                        // Any missing key or parse failure in this reply lands in the outer catch,
                        // leaving the loading screen up with no player.
                        String status = data.getJSONObject("records").getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            JSONObject recordsJO = data.getJSONObject("records");
                            JSONObject attemptJO;

                            // Parsed as whole seconds, and multiplied by 1000 before it reaches
                            // the handler's timer.
                            int time_remaining = Integer.parseInt(recordsJO.getString("time_remaining"));
                            Attempt attempt = null;

                            // A separate try lets a reply without a full attempt object still
                            // start the test, with attempt left null.
                            try {
                                attemptJO = recordsJO.getJSONObject("attempt");
                                int id = Integer.parseInt(attemptJO.getString("id"));
                                int quiz_id = Integer.parseInt(attemptJO.getString("quiz_id"));
                                int participants_id = Integer.parseInt(attemptJO.getString("participants_id"));
                                float score = (float) attemptJO.getDouble("score");
                                Date time_start = VibeGUIUtility.convertToLocalDate(attemptJO.getString("time_start"));
                                Date time_finish = VibeGUIUtility.convertToLocalDate(attemptJO.getString("time_finish"));
                                Date date_created = VibeGUIUtility.convertToLocalDate(attemptJO.getString("date_created"));
                                Date date_modified = VibeGUIUtility.convertToLocalDate(attemptJO.getString("date_modified"));
                                boolean is_deleted = (attemptJO.getInt("is_deleted") == 1);

                                attempt = new Attempt(id,
                                        quiz_id,
                                        participants_id,
                                        score,
                                        time_start,
                                        time_finish,
                                        date_created,
                                        date_modified,
                                        is_deleted);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Read outside the inner try, so a missing attempts_count aborts the
                            // whole reply.
                            int count = recordsJO.getInt("attempts_count");

                            mStudentTest.setTimeRemaining(time_remaining);
                            mStudentTest.setAttempt(attempt);
                            mStudentTest.setCount(count);

                            loadingScreen.setVisibility(View.GONE);
                            // No stored row means a fresh start, so only the handler is created.
                            if (!isFromServerOut()) {
                                // Initialize handler

                                mHandler = new QuestionPlayerHandler(view, mContext, mStudentTest, QuestionPlayerModule.this);
                            } else {
                                //Delete in the local database when user get out the app
                                TestPlayerTimeCorrectionDB tDB = new TestPlayerTimeCorrectionDB();
                                // This is a resume, after an earlier exit or a reconnect. The
                                // stored row is deleted now that the server has accepted the time,
                                // so a later launch will not resume again.
                                long userId = Long.parseLong(mProfilePreference.getUserID());
                                long subId = mStudentTest.getTest().getId();
                                TestPlayerTimeCorrection todeleteCorrection = new TestPlayerTimeCorrection(userId, subId, 0, 0, jsonData);
                                tDB.deleteTimeCorrection(todeleteCorrection);
                                VibeReaderDB.closeDatabase();
                                // After a reconnect, the handler from the first start still exists
                                // and is reused. After a fresh launch that found a stored row, it
                                // is created here.
                                if (mHandler == null) {
                                    mHandler = new QuestionPlayerHandler(view, mContext, mStudentTest, QuestionPlayerModule.this);

                                }
                                // time_remaining is in seconds, so 150 becomes 150000 ms for the
                                // timer text before the test resumes.
                                mHandler.updateTimerText(time_remaining * 1000);
                                mHandler.startTest();
                                // Cleared so that a later onInternetResumed without a new
                                // connection loss does nothing.
                                isFromInternetDismiss=false;
                            }
                        } else {
                            Log.d("TEST", "[Question Player] Cannot Run the Test");

                            // A non-success status keeps the loading screen and shows its no-data
                            // message instead of a player.
                            TextView noData = (TextView) loadingScreen.findViewById(R.id.no_available_data);
                            noData.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                // Reply to the final submission. Its success status is the literal "Quiz info.",
                // and any other status falls through with nothing done.
                case CourseModuleAPI.POST_ANSWERS: {
                    Log.d("TEST", "[Question Player] post answer results data: " + data);
                    try {
                        String status = data.getJSONObject("records").getString("status");
                        if (status.equalsIgnoreCase("Quiz info.")) {
                            ToastHandler.ShowToast(mContext, "Test submission was successful");
                            // SAVES THE RESULTS
                            JSONObject testResultJO = data.getJSONObject("records").getJSONObject("test_result");

                            // The scores and question counts are copied into a TestResult on the
                            // test, which is what the result module receives.
                            float total_score = (float) testResultJO.getDouble("total_score");
                            float general_score = (float) testResultJO.getDouble("general_score");
                            float passing_score = (float) testResultJO.getDouble("passing_score");
                            int no_of_correct_answers = testResultJO.getInt("no_of_correct_answers");
                            int no_of_answered_questions = testResultJO.getInt("no_of_answered_questions");
                            int no_of_not_answered = testResultJO.getInt("no_of_not_answered");
                            int no_of_questions = testResultJO.getInt("no_of_questions");
                            int no_of_unchecked = testResultJO.getInt("no_of_unchecked");

                            mStudentTest.setTestResult(new TestResult(
                                    total_score,
                                    general_score,
                                    passing_score,
                                    no_of_correct_answers,
                                    no_of_answered_questions,
                                    no_of_not_answered,
                                    no_of_questions,
                                    no_of_unchecked));
                            //Delete in the local database when user get out the app
                            TestPlayerTimeCorrectionDB tDB = new TestPlayerTimeCorrectionDB();
                            // A finished test needs no resume, so its stored time-correction row
                            // is removed.
                            long userId = Long.parseLong(mProfilePreference.getUserID());
                            long subId = mStudentTest.getTest().getId();
                            TestPlayerTimeCorrection todeleteCorrection = new TestPlayerTimeCorrection(userId, subId, 0, 0, jsonData);
                            tDB.deleteTimeCorrection(todeleteCorrection);
                            VibeReaderDB.closeDatabase();
                            // Start test result module
                            long timeSpent = mStudentTest.getTimeRemaining() * 1000 - mHandler.getRemainingTime();
                            startTestResultModule(timeSpent);
                        }
                    } catch (Exception ex) {
                        // Any failure in parsing or navigation shows a toast and leaves through
                        // goBackTo(2), the same exit as a network error for this request.
                        ToastHandler.ShowToast(mContext, "error in the sending answers");
                        Log.d("ALEX", "ERROR in STUDENT TEST RESULT");
                        ex.printStackTrace();
                        mHomeCallback.goBackTo(2);
                    }
                    break;
                }
                // Reply to a single saved answer. It is only logged and changes no state.
                case CourseModuleAPI.POST_INITIAL_ANSWERS: {
                    Log.d("TEST", "[Question Player] post initial answers data: " + data.toString());
                    try {
                        String status = data.getJSONObject("records").getString("status");
                        if (status.equalsIgnoreCase("Quiz info.")) {
                            Log.d("TEST", "[Question Player] post initial answers data: success!");
                        }
                    } catch (Exception ex) {
                        Log.d("ALEX", "ERROR in STUDENT TEST RESULT");
                        ex.printStackTrace();
                    }
                    break;
                }
                // Unlike POST_ANSWERS, success is read from _meta.status. The result is stored on
                // the test without deleting the stored row or leaving the screen.
                case CourseModuleAPI.POST_CHECK_ANSWERS: {
                    Log.d("TEST", "[Question Player] post answer results check data: " + data.toString());
                    try {
                        String status = data.getJSONObject("_meta").getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            ToastHandler.ShowToast(mContext, "Test submission was successful");
                            // SAVES THE RESULTS
                            JSONObject testResultJO = data.getJSONObject("records").getJSONObject("test_result");

                            float total_score = (float) testResultJO.getDouble("total_score");
                            float general_score = (float) testResultJO.getDouble("general_score");
                            float passing_score = (float) testResultJO.getDouble("passing_score");
                            int no_of_correct_answers = testResultJO.getInt("no_of_correct_answers");
                            int no_of_answered_questions = testResultJO.getInt("no_of_answered_questions");
                            int no_of_not_answered = testResultJO.getInt("no_of_not_answered");
                            int no_of_questions = testResultJO.getInt("no_of_questions");
                            int no_of_unchecked = testResultJO.getInt("no_of_unchecked");

                            mStudentTest.setTestResult(new TestResult(
                                    total_score,
                                    general_score,
                                    passing_score,
                                    no_of_correct_answers,
                                    no_of_answered_questions,
                                    no_of_not_answered,
                                    no_of_questions,
                                    no_of_unchecked));


                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                }
            }
        }

        // Handles network failures by request kind. A failed final submission shows a toast and
        // leaves, while a failed run-test only logs, so the loading screen stays. The other two
        // only log or close the dialog.
        @Override
        public void onHttpClientErrorException(int requestCode, Exception ex) {
            switch (requestCode) {
                case CourseModuleAPI.POST_RUN_TEST: {
                    ex.printStackTrace();
                    break;
                }
                case CourseModuleAPI.POST_ANSWERS: {
                    ToastHandler.ShowToast(mContext, "error in the sending answers");

                    VibeGUIUtility.hideProgressDialog(mContext);

                    Log.d("TEST", "[Question Player] post answers error ");
                    ex.printStackTrace();
                    mHomeCallback.goBackTo(2);
                    break;
                }
                case CourseModuleAPI.POST_INITIAL_ANSWERS: {
                    Log.d("TEST", "[Question Player] post initial answers error ");
                    ex.printStackTrace();
                    break;
                }
                case CourseModuleAPI.POST_CHECK_ANSWERS: {
                    VibeGUIUtility.hideProgressDialog(mContext);

                    Log.d("TEST", "[Question Player] post check answers error ");
                    break;
                }
            }
        }

        // Each request kind shows an indicator here that onAfterExecute removes. Run-test and
        // initial answers use the home loading indicator, and the two answer submissions each use
        // a progress dialog with its own message.
        @Override
        public void onBeforeExecute(int requestCode) {
            switch (requestCode) {
                case CourseModuleAPI.POST_RUN_TEST: {
                    mHomeCallback.onLoadingStart();
                    break;
                }
                case CourseModuleAPI.POST_ANSWERS: {
                    VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.label_saving_in_progress));
                    break;
                }
                case CourseModuleAPI.POST_CHECK_ANSWERS: {
                    VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.msg_checking_answers));
                    break;
                }
                case CourseModuleAPI.POST_INITIAL_ANSWERS: {
                    mHomeCallback.onLoadingStart();
                    break;
                }
            }
        }

        // Mirrors onBeforeExecute case by case, so every indicator shown there is taken down when
        // the request ends.
        @Override
        public void onAfterExecute(int requestCode) {
            switch (requestCode) {
                case CourseModuleAPI.POST_RUN_TEST: {
                    mHomeCallback.onLoadingFinished();
                    break;
                }
                case CourseModuleAPI.POST_ANSWERS: {
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;
                }
                case CourseModuleAPI.POST_CHECK_ANSWERS: {
                    VibeGUIUtility.hideProgressDialog(mContext);
                    break;
                }
                case CourseModuleAPI.POST_INITIAL_ANSWERS: {
                    mHomeCallback.onLoadingFinished();
                    break;
                }
            }
        }
    };

    /**
     * Called by the handler when the clock runs out. When online it posts every answer with the
     * time spent, and the reply is handled under POST_ANSWERS; when offline it only shows a toast.
     */
    @Override
    public void onTimeFinished(long timeSpent) {
        try {
            if (VibeConnectionUtility.isOnline(mContext)) {
                isSubmitted=true;
                //do your submit items here
                mApi.postAnswer(mStudentTest.getTest().getId(), setupResultJson(timeSpent));
            } else {
                VibeGUIUtility.showToast(mContext, getString(R.string.label_pls_check_internet_connection));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when the user asks to finish. It works like a timeout, except the handler is paused
     * first so the timer stops while the submission is in flight.
     */
    @Override
    public void onShowResults(long timeSpent) {
        try {
            if (VibeConnectionUtility.isOnline(mContext)) {
                isSubmitted = true;
                //stop whole timer
                mHandler.pauseTest();
                //do your submit items here
                mApi.postAnswer(mStudentTest.getTest().getId(), setupResultJson(timeSpent));
            } else {
                VibeGUIUtility.showToast(mContext, getString(R.string.label_pls_check_internet_connection));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the final payload with is_finish "1" and one entry per question of the handler's
     * current test. Only the last question carries the real time spent, and every other question
     * gets "00:00:00". With 90000 ms and three questions, the entries are "00:00:00", "00:00:00"
     * and "00:01:30".
     */
    private JSONObject setupResultJson(long timeSpent2) throws JSONException {
        int hour = (int) (TimeUnit.MILLISECONDS.toHours(timeSpent2) % 60);
        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(timeSpent2) % 60);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(timeSpent2) % 60);
        String hourText = String.valueOf(hour).length() > 1 ? "" + hour : "0" + hour;
        String minText = String.valueOf(minutes).length() > 1 ? "" + minutes : "0" + minutes;
        String secText = String.valueOf(seconds).length() > 1 ? "" + seconds : "0" + seconds;
        String duration = hourText + ":" + minText + ":" + secText;
        String timeSpent = duration;
        // Takes the handler's copy so that the student's chosen answers are what gets serialized,
        // and so that startTestResultModule later passes that same state on.
        mStudentTest = mHandler.getStudentTest();

        JSONObject testPara = new JSONObject();
        testPara.put("user_id", Integer.parseInt(mProfilePreference.getUserID()));
        testPara.put("cs_id", mCSId);
        testPara.put("is_finish", "1");

        JSONArray jsonArrayAnswers = new JSONArray();


        // LOOP AND LOAD ALL THE QUESTIONS OF THE STUDENT TEST
        for (int i = 0; i < mStudentTest.getTest().getQuestions().size(); i++) {

            QuestionModel question = mStudentTest.getTest().getQuestions().get(i);
            JSONObject jsonAnswers = new JSONObject();
            // Choice questions send every choice, with user_choice marking the picked ones. Other
            // questions send their answer text.
            if (question.getQuestionType().hasChoices()) {
                jsonAnswers.put("question_id", question.getId());
                JSONArray choicesList = new JSONArray();
                // The cast relies on every question type that reports hasChoices() being a
                // QuestionWithChoices.
                ArrayList<TestGuruQuestionChoice> choices = ((QuestionWithChoices) question).getQuestionChoices();
                for (int j = 0; j < choices.size(); j++) {
                    TestGuruQuestionChoice choice = choices.get(j);
                    JSONObject jsonChoice = new JSONObject();
                    jsonChoice.put("id", choice.getId());
                    jsonChoice.put("question_id", question.getId());
                    jsonChoice.put("text", choice.getText());
                    jsonChoice.put("suggestive_feedback", choice.getSuggestiveFeedback());
                    jsonChoice.put("is_correct", choice.getIsCorrect());
                    jsonChoice.put("order_number", choice.getOrderNumber());
                    jsonChoice.put("is_deleted", choice.isDeleted() ? 1 : 0);
                    // A formatting failure is logged and skips the remaining date fields of that
                    // choice, but the choice itself is still sent.
                    try {
                        // The fixed English locale keeps the digits and layout of the dates the
                        // same whatever the device locale is.
                        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        jsonChoice.put("date_created", simpleDate.format(choice.getDateCreated()));
                        jsonChoice.put("date_modified", simpleDate.format(choice.getDateModified()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jsonChoice.put("user_choice", choice.isAnswered() ? 1 : 0);
                    choicesList.put(jsonChoice);
                }

                // The choice array is sent as a string inside this field, not as a nested JSON
                // array.
                jsonAnswers.put("question_answer_text", choicesList.toString());

                // True only for the last index, so the whole duration is booked on a single entry.
                if (i >= mStudentTest.getTest().getQuestions().size() - 1) {
                    jsonAnswers.put("time_spent", timeSpent);
                } else {
                    jsonAnswers.put("time_spent", "00:00:00");
                }
                jsonArrayAnswers.put(jsonAnswers);
            } else {
                jsonAnswers.put("question_id", question.getId());

                jsonAnswers.put("question_answer_text", question.getAnswerText());

                if (i >= mStudentTest.getTest().getQuestions().size() - 1) {
                    jsonAnswers.put("time_spent", timeSpent);
                } else {
                    jsonAnswers.put("time_spent", "00:00:00");
                }

                jsonArrayAnswers.put(jsonAnswers);
            }


        }

        testPara.put("answers", jsonArrayAnswers);

        return testPara;

    }
    /**
     * Uses the same serialization as setupResultJson, but for one question only, with is_finish
     * "0" and the given time on that single entry. saveQuestionAnswer uses it to save progress
     * without finishing the test.
     */
    private JSONObject setupAddAttempt(QuestionModel question, long timeSpent2) throws JSONException {
        int hour = (int) (TimeUnit.MILLISECONDS.toHours(timeSpent2) % 60);
        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(timeSpent2) % 60);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(timeSpent2) % 60);
        String hourText = String.valueOf(hour).length() > 1 ? "" + hour : "0" + hour;
        String minText = String.valueOf(minutes).length() > 1 ? "" + minutes : "0" + minutes;
        String secText = String.valueOf(seconds).length() > 1 ? "" + seconds : "0" + seconds;
        String duration = hourText + ":" + minText + ":" + secText;
        String timeSpent = duration;
        // Refreshes the field from the handler, as the final payload does, so both stay in step.
        mStudentTest = mHandler.getStudentTest();

        JSONObject testPara = new JSONObject();
        testPara.put("user_id", Integer.parseInt(mProfilePreference.getUserID()));
        testPara.put("cs_id", mCSId);
        testPara.put("is_finish", "0");

        JSONArray jsonArrayAnswers = new JSONArray();


        // Only the given question is sent


            JSONObject jsonAnswers = new JSONObject();
            if (question.getQuestionType().hasChoices()) {
                jsonAnswers.put("question_id", question.getId());
                JSONArray choicesList = new JSONArray();
                ArrayList<TestGuruQuestionChoice> choices = ((QuestionWithChoices) question).getQuestionChoices();
                for (int j = 0; j < choices.size(); j++) {
                    TestGuruQuestionChoice choice = choices.get(j);
                    JSONObject jsonChoice = new JSONObject();
                    jsonChoice.put("id", choice.getId());
                    jsonChoice.put("question_id", question.getId());
                    jsonChoice.put("text", choice.getText());
                    jsonChoice.put("suggestive_feedback", choice.getSuggestiveFeedback());
                    jsonChoice.put("is_correct", choice.getIsCorrect());
                    jsonChoice.put("order_number", choice.getOrderNumber());
                    jsonChoice.put("is_deleted", choice.isDeleted() ? 1 : 0);
                    try {
                        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        jsonChoice.put("date_created", simpleDate.format(choice.getDateCreated()));
                        jsonChoice.put("date_modified", simpleDate.format(choice.getDateModified()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jsonChoice.put("user_choice", choice.isAnswered() ? 1 : 0);
                    choicesList.put(jsonChoice);
                }

                jsonAnswers.put("question_answer_text", choicesList.toString());
                jsonAnswers.put("time_spent", timeSpent);
                jsonArrayAnswers.put(jsonAnswers);
            } else {
                jsonAnswers.put("question_id", question.getId());
                jsonAnswers.put("question_answer_text", question.getAnswerText());
                jsonAnswers.put("time_spent", timeSpent);
                jsonArrayAnswers.put(jsonAnswers);
            }



        testPara.put("answers", jsonArrayAnswers);
        Log.d("TEST", "Question Player Module: " + testPara.toString());
        return testPara;

    }
    /**
     * Passes the answered test, course name and course id under the keys setupData reads, plus the
     * time spent. These go to a new PlayerResultModule through goBackTo(2, ...).
     */
    private void startTestResultModule(long timeSpent) {
        // Navigate to test result module
        Bundle args = new Bundle();
        args.putParcelable("test_item", mStudentTest);
        args.putString("cs_name", mCourseName);
        args.putInt("cs_id", mCSId);
        args.putLong("time_spent", timeSpent);

        mHomeCallback.goBackTo(2, new PlayerResultModule(), args);
    }

    /**
     * Back does not leave the test. Once the handler exists, it shows the submit dialog instead.
     */
    @Override
    public void onBackButtonPressed() {
        super.onBackButtonPressed();

        if (mHandler != null) {
            mHandler.showSubmitDialog(true);
        }
    }

    /**
     * Called when the user abandons the test from the handler. It returns to the previous screen
     * with no answers posted.
     */
    @Override
    public void onCancelTest() {
        mHomeCallback.goBack();
    }

    /**
     * On connection loss, the test is paused and the remaining seconds are saved with the last
     * run-test reply. onInternetResumed or a later launch can then resume with that time.
     */
    @Override
    public void onInternetDismissal() {
        super.onInternetDismissal();
        Log.d("TEST", "Internet Stopped");
        // The handler exists only after the run data has loaded; before then there is no time to store.
        if (mHandler == null) return;
        mHandler.pauseTest();
        isFromInternetDismiss = true;
        VibeReaderDB.openDatabase();
        TestPlayerTimeCorrectionDB timeCorrectionDB = new TestPlayerTimeCorrectionDB();
        long userId = Long.parseLong(mProfilePreference.getUserID());
        long subId = mStudentTest.getTest().getId();
        // Milliseconds are cut to whole seconds, so 125700 ms is stored as 125.
        TestPlayerTimeCorrection myTime = new TestPlayerTimeCorrection(userId, subId, mHandler.getRemainingTime()/1000, 0, jsonData);
        timeCorrectionDB.insert(myTime);
        timeCorrectionDB.getAllTimeCorrectionTestID(myTime);
        VibeReaderDB.closeDatabase();
        Log.d("TEST", "Time Remaining: " + mHandler.getRemainingTime()/1000);
    }

    @Override
    public void onInternetResumed() {
        super.onInternetResumed();
        // Acts only after a loss that stored time. It reads the stored row for this user and test
        // and re-sends run-test with that time. The reply then deletes the row and restarts the
        // existing handler.
        if(isFromInternetDismiss){
            Log.d("TEST", "Internet Resumed");
            VibeReaderDB.openDatabase();
            TestPlayerTimeCorrectionDB time = new TestPlayerTimeCorrectionDB();
            long testId = Long.parseLong(mProfilePreference.getUserID());
            long subId = mStudentTest.getTest().getId();
            TestPlayerTimeCorrection myTime = new TestPlayerTimeCorrection(testId, subId, 0, 0, "testing");
            long insertId = time.getId(myTime);
            TestPlayerTimeCorrection itemCorrection = time.getItemCorrection(insertId);
            VibeReaderDB.closeDatabase();
            long timeLeft = itemCorrection.getSecRemaining();
            Log.d("TEST", "Time Remaining: " + String.valueOf(timeLeft));
            // The stored seconds go back to milliseconds for formatting, so 125 seconds are sent
            // as "00:02:05".
            mApi.postRunTest(mProfilePreference.getUserID(), mStudentTest.getTest().getId(), mCSId, getRemainingTimeJSON(timeLeft*1000));
        }
    }

    /**
     * Called by the handler to save one answer during play. The reply is only logged, under
     * POST_INITIAL_ANSWERS.
     */
    @Override
    public void saveQuestionAnswer(QuestionModel question, long timeSpent2) {
        isSubmitted = false;
        try {
            mApi.postInitialAnswer(mStudentTest.getTest().getId(), setupAddAttempt(question, timeSpent2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * True when the local table holds at least one time-correction row for this user and test,
     * which is how a test left earlier is recognized. A null list counts as no row.
     */
    public boolean isFromServerOut()
    {
        TestPlayerTimeCorrectionDB time = new TestPlayerTimeCorrectionDB();
        ArrayList<TestPlayerTimeCorrection> allTimeCorrectionTestID;
        long testId = Long.parseLong(mProfilePreference.getUserID());
        long subId = mStudentTest.getTest().getId();
        TestPlayerTimeCorrection myTime = new TestPlayerTimeCorrection(testId,subId, 0, 0, "testing");
        allTimeCorrectionTestID = (ArrayList) time.getAllTimeCorrectionTestID(myTime);
        if(allTimeCorrectionTestID!=null){

            return (allTimeCorrectionTestID.size()> 0)? true : false;
        }
            return false;
    }
}
