/*
 * Shows the summary for one test before it starts: title, instructions, question count, time
 * allowed, passing score and attempts left, plus a start button that hands the test to
 * QuestionPlayerModule. The test, course name and course id come from the fragment arguments.
 * onCreateView inflates the layout and runs setupViews, then setupData; any exception becomes a
 * toast and a step back. The start button stays hidden and disabled until a test is present,
 * either from the arguments or from a successful pre-run response handled by testInfoHTTTPClient,
 * which also drives the loading indicator.
 */
package org.velvalio.vsmart.module.course_v2_1;

import android.os.Bundle;
import android.text.Html;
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

import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.TestModel;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class PlayerModule extends VSmartModule {

    private Button btnStartTest;

    private StudentTest mStudentTest;
    private CourseModuleAPI mCourseModuleAPI;

    private int mTestId = 71;

    /**
     * Default course id; setupData overwrites it from the "cs_id" argument.
     */
    private int mCSId = 2;
    /**
     * Default course name; setupHeader overwrites it from "cs_name", and the start button forwards
     * it to the question player.
     */
    private String courseName = "VSmart Course 1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            view = inflater.inflate(R.layout.coursev2_player_module, container, false);

            // setupViews must run first because setupData enables btnStartTest, which only
            // setupViews looks up; in the other order the button would still be null.
            setupViews();
            setupData(savedInstanceState);

            Log.d("TEST", "--------------- PlayerModule.onCreateView().SUCCESS");
        } catch (Exception e) {
            Log.d("TEST", "--------------- PlayerModule.onCreateView().ERROR");
            e.printStackTrace();
            // The toast shows only the text after the last dot of the exception string, so
            // "java.lang.NullPointerException" becomes "NullPointerException".
            String[] error = e.toString().split("\\.");
            String errorMsg = error[error.length - 1];
            VibeGUIUtility.showToast(mContext, "Unable to open Course Player Module. \n[Error: " + errorMsg + "]");
            // Leaves the module when setup fails; the partly built view is still returned below.
            mHomeCallback.goBack();
        }

        return view;
    }

    @Override
    protected void setupData(Bundle bundle) {
        // The callback is a field set when the object is built, so it already exists when it is
        // passed here.
        mCourseModuleAPI = new CourseModuleAPI(mContext,testInfoHTTTPClient);

        // The arguments must hold "test_item"; if it is missing, mStudentTest is null and the
        // no-data panel is shown instead.
        mStudentTest = (StudentTest) getArguments().getParcelable("test_item");
        // "cs_id" arrives as a string here; a null or non-numeric value throws
        // NumberFormatException, which onCreateView turns into a toast and goBack.
        mCSId = Integer.parseInt(getArguments().getString("cs_id"));

        if (mStudentTest != null) {
            ((LinearLayout) view.findViewById(R.id.loading_screen)).setVisibility(View.GONE);

            // Fills the info panel only when a test exists, because setupTestInfo dereferences
            // mStudentTest throughout.
            setupTestInfo();

            btnStartTest.setVisibility(View.VISIBLE);
            btnStartTest.setEnabled(true);
        } else {
            (view.findViewById(R.id.no_available_data)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupViews() {
        setupHeader();

        btnStartTest = (Button) view.findViewById(R.id.test_start);
        // Start is disabled and invisible until a test is loaded, so it cannot open the player
        // without one.
        btnStartTest.setEnabled(false);
        btnStartTest.setVisibility(View.INVISIBLE);
        btnStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the test on with the course name and id; cs_id goes out as an int, unlike
                // the string this module received.
                Bundle bundle = new Bundle();
                bundle.putParcelable("test_item", mStudentTest);
                bundle.putString("cs_name", courseName);
                bundle.putInt("cs_id", mCSId);
                startNewFragment(new QuestionPlayerModule(), bundle);
            }
        });
    }

    private void setupHeader() {
        // The course name is read here, not in setupData, because the header is built before
        // setupData runs.
        courseName = getArguments().getString("cs_name");
        RelativeLayout relHeaderLayout = (RelativeLayout) view.findViewById(R.id.header_parent);
        relHeaderLayout.setBackgroundColor(mContext.getResources().getColor(R.color.blue3));

        /** Get Controls from custom header layout */
        Button btnHeaderBack = (Button) relHeaderLayout.findViewById(R.id.header_back);
        ImageButton btnSort = (ImageButton) relHeaderLayout.findViewById(R.id.btnSort);
        SearchView etSearch = (SearchView) relHeaderLayout.findViewById(R.id.etSearch);
        TextView txtHeader = (TextView) relHeaderLayout.findViewById(R.id.header_title);
        txtHeader.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        txtHeader.setText(courseName);
        // The shared header's sort and search controls are hidden on this screen.
        btnSort.setVisibility(View.INVISIBLE);
        btnHeaderBack.setText("");
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });

        etSearch.setVisibility(View.INVISIBLE);
    }

    private void setupTestInfo() {
        LinearLayout testInfo = (LinearLayout) view.findViewById(R.id.test_info);
        LinearLayout testDetails = (LinearLayout) view.findViewById(R.id.test_details);

        TextView title = (TextView) testInfo.findViewById(R.id.test_title);
        TextView instruction = (TextView) testInfo.findViewById(R.id.test_instruction);
        TextView txtTestItems = (TextView) testDetails.findViewById(R.id.txtTestItems);
        TextView txtTimeRemaining = (TextView) testDetails.findViewById(R.id.txtTimeRemaining);
        TextView txtScore = (TextView) testDetails.findViewById(R.id.txtScore);
        TextView txtRemainingExamCount = (TextView) testDetails.findViewById(R.id.txtRemainingExamCount);

        title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        instruction.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtTestItems.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtTimeRemaining.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtScore.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtRemainingExamCount.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        title.setText(mStudentTest.getTest().getName());
        instruction.setText(mStudentTest.getTest().getGeneralInstruction());

        // The count of attempts left includes the current one: attempts 3 and count 1 give 3; any
        // count above attempts + 1 is clamped to 0.
        int remaining = mStudentTest.getTest().getAttempts() - mStudentTest.getCount() + 1;
        if (remaining < 0) remaining = 0;
        String test_count = mContext.getString(R.string.msg_you_can_one) + " <b>" + remaining + "</b> ";
        String test_count_info = "";
        // Both 0 and 1 take the singular "one time" wording, and anything above 1 takes the plural
        // wording.
        if (remaining == 1 || remaining == 0) {
            test_count += mContext.getString(R.string.msg_take_one_time);
        } else if (remaining > 1) {
            test_count += mContext.getString(R.string.msg_take_two_times);
        } else {
            test_count = mContext.getString(R.string.msg_no_longer_take_this_test);
        }
        txtRemainingExamCount.setText(Html.fromHtml(test_count_info + test_count));

        // Splits the remaining seconds into hh:mm:ss, e.g. 3725 gives 1 h, then 125 s gives 2 min,
        // leaving 5 s, so it shows "01:02:05"; hours above 99 just widen the field.
        int diff = mStudentTest.getTimeRemaining();

        int hrDiff = diff / 3600;
        diff -= (hrDiff * 3600);
        int minDiff = diff / 60;
        diff -= (minDiff * 60);
        int secDiff = diff;
        String timeInformation = String.format("%02d:%02d:%02d", hrDiff, minDiff, secDiff);

        String timeRemaining = mContext.getString(R.string.msg_you_have) + " <b>" + timeInformation + "</b> ";
        timeRemaining += mContext.getString(R.string.msg_finish_this_test);

        txtTimeRemaining.setText(Html.fromHtml(timeRemaining));

        String testItemsInfo = mContext.getString(R.string.label_this_test_contains) + " <b>" + mStudentTest.getTest().getQuestions().size() + "</b> ";
        // Zero or one question takes the singular label, and more than one takes the plural.
        if (mStudentTest.getTest().getQuestions().size() > 1) {
            testItemsInfo += mContext.getString(R.string.label_questions_small) + ".";
        } else {
            testItemsInfo += mContext.getString(R.string.label_question_small) + ".";
        }

        txtTestItems.setText(Html.fromHtml(testItemsInfo));

        String scoreInfo;

        // A passing rate of zero or below is shown as "no passing score".
        if (mStudentTest.getTest().getPassingRate() > 0) {
            scoreInfo = mContext.getString(R.string.msg_passing_score_test_is) + " <b>" + mStudentTest.getTest().getPassingRate() + "</b>.";
        } else {
            scoreInfo = mContext.getString(R.string.msg_there_is) + "<b> " + mContext.getString(R.string.msg_no) + " </b>" + mContext.getString(R.string.msg_passing_score) + ".";
        }

        txtScore.setText(Html.fromHtml(scoreInfo));
    }

    /**
     * Each callback acts only for the pre-run request id and ignores every other request.
     */
    private HttpClientInterface testInfoHTTTPClient = new HttpClientInterface() {
        /**
         * When the api gets a json result
         *
         * @param requestId
         * @param object
         */
        @Override
        public void onHttpClientResponse(int requestId, JSONObject object) {
            if (requestId == CourseModuleAPI.POST_PRE_RUN_TEST) {
                try {
                    JSONObject meta = object.getJSONObject("_meta");
                    String status = meta.getString("status");

                    if (status.equalsIgnoreCase("success")) {
                        // Reads the same "test_item" argument that setupData reads and combines it
                        // with the parsed response and the current user's id.
                        TestModel testItem = (TestModel) getArguments().getParcelable("test_item");
                        // The user id must be numeric; otherwise the catch below runs.
                        mStudentTest = mCourseModuleAPI.parsePreRunData(object, Integer.parseInt(mProfilePreference.getUserID()), testItem);

                        // A missing test or an empty question list counts as no data, and the
                        // start button stays disabled.
                        if (mStudentTest == null || mStudentTest.getTest() == null || mStudentTest.getTest().getQuestions() == null || mStudentTest.getTest().getQuestions().size() <= 0) {
                            (view.findViewById(R.id.no_available_data)).setVisibility(View.VISIBLE);
                            ToastHandler.ShowToast(mContext, "No Available Questions!");
                        } else {
                            ((LinearLayout) view.findViewById(R.id.loading_screen)).setVisibility(View.GONE);

                            setupTestInfo();

                            btnStartTest.setVisibility(View.VISIBLE);
                            btnStartTest.setEnabled(true);
                        }
                    } else {
                        // For a non-success status the server's user_message is shown; if
                        // "records" or "user_message" is absent, the catch below runs instead.
                        JSONObject records = object.getJSONObject("records");
                        String userMessage = records.getString("user_message");
                        (view.findViewById(R.id.no_available_data)).setVisibility(View.VISIBLE);
                        ToastHandler.ShowToast(mContext, userMessage);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    // Closes the loading indicator when parsing fails; onAfterExecute also closes
                    // it for this request.
                    mHomeCallback.onLoadingFinished();
                }
            }
        }

        /**
         * Error raise from the http client request web service or api
         *
         * @param requestId
         * @param ex
         */
        @Override
        public void onHttpClientErrorException(int requestId, Exception ex) {
            if (requestId == CourseModuleAPI.POST_PRE_RUN_TEST) {
                ToastHandler.ShowToast(mContext, "Error in Pre Run!!!");
                ex.printStackTrace();
            }
        }

        /**
         * When this request is started this method will be fired
         *
         * @param requestId
         */
        @Override
        public void onBeforeExecute(int requestId) {
            if (requestId == CourseModuleAPI.POST_PRE_RUN_TEST) {
                // The loading indicator opened here is closed in onAfterExecute.
                mHomeCallback.onLoadingStart();
            }
        }

        /**
         * This method will be fired once the execution/request/ method is completed
         *
         * @param requestId
         */
        @Override
        public void onAfterExecute(int requestId) {
            if (requestId == CourseModuleAPI.POST_PRE_RUN_TEST) {
                mHomeCallback.onLoadingFinished();
            }
        }
    };
}
