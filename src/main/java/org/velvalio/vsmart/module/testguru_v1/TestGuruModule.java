/*
 * Shows a dashboard with three counts for the profile's user (questions, tests and deployed tests)
 * and opens the matching screen when a row or its button is tapped. onCreateView inflates the
 * layout and shows or hides profile info by orientation. It then calls setupData, which starts
 * three API requests, and setupViews, which binds the labels and click handlers. The API reports
 * back through the HttpClientInterface callbacks with a task id: onHttpClientResponse parses each
 * count into its field, and onAfterExecute writes that field to its pair of labels. The loading
 * indicator is started by the questions request and stopped by the deployed-tests request.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class TestGuruModule extends VSmartModule implements HttpClientInterface, View.OnClickListener{
    public static String Tag = "fragTestGuru_Main_tag";
    public static final String KEY = "fragTestGuru_Main_key";
    /**
     * Created in setupData with this module as its callback, so all three dashboard requests
     * report back to the methods below.
     */
    private VsmartTestGuruAPI mTestGuruAPI;   //API for Test Guru
    private VibeVSmartProfile mProfile;
    /**
     * Count and caption pairs: questionItem, testItem and playerItem show the number, and the
     * fields ending in 2 show the singular or plural caption. They are bound in setupViews and
     * written in onAfterExecute.
     */
    TextView questionItem,questionItem2,testItem,testItem2,playerItem,playerItem2;
    /**
     * Parsed from the profile's user ID and sent with every dashboard request.
     */
    private int mTeacherID;  //ID of teacher;
    /**
     * Counts filled by onHttpClientResponse and shown by onAfterExecute. Each stays 0 until its
     * response parses, and keeps its last value if parsing fails.
     */
    private int dashboardQuestions = 0;
    private int dashboardTests = 0;
    private int dashboardDeployedTests = 0;

    /**
     * Any exception from inflating, setting up data or wiring views is printed, and the method
     * returns null instead of a view. setupData runs before setupViews, so the requests are
     * already issued when the labels get bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("TEST", "TestGuruModule onCreateView ***");


        try
        {
            view = inflater.inflate(R.layout.test_guru_frag_main, container, false);

            int orientation = getResources().getConfiguration().orientation;
            Configuration configuration = getResources().getConfiguration();

            // Profile info is shown in portrait and hidden in any other orientation.
            if(orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                mHomeCallback.showProfileInfo();
            }
            else
            {
                mHomeCallback.hideProfileInfo();
            }

            setupData(savedInstanceState);
            setupViews();

            return view;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException if the user ID is null or not a number.
     * onCreateView catches it, so no request is sent and no view is returned.
     */
    @Override
    protected void setupData(Bundle savedInstanceState) {
        mProfile        = new VibeVSmartProfile(getActivity().getApplicationContext());
        mTestGuruAPI    = new VsmartTestGuruAPI(getActivity().getApplicationContext(),this);
        mTeacherID      = Integer.parseInt(mProfile.getUserID());
        // Each of the three requests carries its own task id, which the callbacks switch on to
        // tell the replies apart.
        mTestGuruAPI.getDashboardQuestions(mTeacherID);
        mTestGuruAPI.getDashboardTests(mTeacherID);
        mTestGuruAPI.getDashboardDeployedTest(mTeacherID);
    }

    /**
     * Binds the six dashboard labels that onAfterExecute writes to and gives every visible text
     * the bold face. It also routes taps on both the row layouts and their image buttons to
     * onClick.
     */
    @Override
    protected void setupViews() {

        questionItem    = (TextView)view.findViewById(R.id.questionItem);
        questionItem2   = (TextView)view.findViewById(R.id.questionItem2);
        testItem        = (TextView)view.findViewById(R.id.testItem);
        testItem2       = (TextView)view.findViewById(R.id.testItem2);
        playerItem      = (TextView)view.findViewById(R.id.playerItem);
        playerItem2     = (TextView)view.findViewById(R.id.playerItem2);

        TextView mQuestionBtn   = (TextView)view.findViewById(R.id.question);
        TextView mTestBtn       = (TextView)view.findViewById(R.id.test);
        TextView mTestPlayer    = (TextView)view.findViewById(R.id.testPlayer);

        questionItem.setTypeface(VibeFont.getBoldTypeFace(mContext));
        questionItem2.setTypeface(VibeFont.getBoldTypeFace(mContext));
        testItem.setTypeface(VibeFont.getBoldTypeFace(mContext));
        testItem2.setTypeface(VibeFont.getBoldTypeFace(mContext));
        playerItem.setTypeface(VibeFont.getBoldTypeFace(mContext));
        playerItem2.setTypeface(VibeFont.getBoldTypeFace(mContext));
        mQuestionBtn.setTypeface(VibeFont.getBoldTypeFace(mContext));
        mTestBtn.setTypeface(VibeFont.getBoldTypeFace(mContext));
        mTestPlayer.setTypeface(VibeFont.getBoldTypeFace(mContext));

        LinearLayout mQuestionList = (LinearLayout)view.findViewById(R.id.lQuestion);
        LinearLayout mTestList = (LinearLayout)view.findViewById(R.id.lTest);
        LinearLayout mTestListPlayer = (LinearLayout)view.findViewById(R.id.lTestPlayer);

        ImageButton mQuestionListButton = (ImageButton) view.findViewById(R.id.btnQuestion);
        ImageButton mTestListButton = (ImageButton) view.findViewById(R.id.btnTest);
        ImageButton mTestListButtonPlayer = (ImageButton) view.findViewById(R.id.btnTestPlayer);

        // Each row and its button share one handler, so a tap anywhere on a row opens the same
        // screen.
        mQuestionListButton.setOnClickListener(this);
        mTestListButton.setOnClickListener(this);
        mTestListButtonPlayer.setOnClickListener(this);

        mQuestionList.setOnClickListener(this);
        mTestList.setOnClickListener(this);
        mTestListPlayer.setOnClickListener(this);
    }

    /**
     * Maps both the button id and the row id of an entry to one new screen, then hands it to
     * startNewFragment with null arguments.
     */
    @Override
    public void onClick(View view) {
        VSmartModule fragment = null;
        switch (view.getId())
        {
            case R.id.btnQuestion:
            case R.id.lQuestion:
                fragment = new TestGuruQuestionList();
                break;
            case R.id.btnTest:
            case R.id.lTest:
                fragment = new TestGuruTestList();
                break;
            case R.id.btnTestPlayer:
            case R.id.lTestPlayer:

                fragment = new TestGuruTestPlayer();
                break;
        }

        startNewFragment(fragment,null);
    }

    /**
     * Only the questions request starts the loading indicator; the other two tasks do nothing
     * here.
     */
    @Override
    public void onBeforeExecute(int taskId) {
        switch (taskId)
        {
            case VsmartTestGuruAPI.GET_DASHBOARD_QUESTIONS: // dashboard questions
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.GET_DASHBOARD_TESTS: // dashboard tests
                break;
            case VsmartTestGuruAPI.GET_DASHBOARD_DEPLOYED_TESTS: // dashboard deployed tests
                break;
        }
    }

    /**
     * Each failed request shows the exception message as a toast and logs it under its task name.
     * The count field is left unchanged.
     */
    @Override
    public void onHttpClientErrorException(int taskId, Exception exception) {
        switch (taskId)
        {
            case VsmartTestGuruAPI.GET_DASHBOARD_QUESTIONS: // dashboard questions
                ToastHandler.ShowToast(mContext, exception.getMessage());
                Log.d("TEST", "[FragTestGuru_Main] onHttpClientErrorException GET_DASHBOARD_QUESTIONS: " + exception.getMessage());
                break;
            case VsmartTestGuruAPI.GET_DASHBOARD_TESTS: // dashboard tests
                ToastHandler.ShowToast(mContext, exception.getMessage());
                Log.d("TEST", "[FragTestGuru_Main] onHttpClientErrorException GET_DASHBOARD_TESTS: " + exception.getMessage());
                break;
            case VsmartTestGuruAPI.GET_DASHBOARD_DEPLOYED_TESTS: // dashboard deployed tests
                ToastHandler.ShowToast(mContext, exception.getMessage());
                Log.d("TEST", "[FragTestGuru_Main] onHttpClientErrorException GET_DASHBOARD_DEPLOYED_TESTS: " + exception.getMessage());
                break;
        }
    }

    /**
     * Stores each parsed count in its field. A JSONException is logged, and the field keeps its
     * previous value, which is 0 on first load.
     */
    @Override
    public void onHttpClientResponse(int taskId, JSONObject response) {
        switch (taskId)
        {
            case VsmartTestGuruAPI.GET_DASHBOARD_QUESTIONS: // dashboard questions
                try{
                    dashboardQuestions = mTestGuruAPI.parseDashboardQuestions(response);
                    Log.d("TEST", "[FragTestGuru_Main] onHttpClientResponse dashboardQuestions: " + dashboardQuestions);
                }
                catch (JSONException e)
                {
                    Log.d("TEST", "[FragTestGuru_Main] onHttpClientResponse dashboardQuestions ERROR!!!");
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_DASHBOARD_TESTS: // dashboard tests
                try{
                    dashboardTests = mTestGuruAPI.parseDashboardTests(response);
                    Log.d("TEST", "[FragTestGuru_Main] onHttpClientResponse dashboardTests: " + dashboardTests);
                }
                catch (JSONException e)
                {
                    Log.d("TEST", "[FragTestGuru_Main] onHttpClientResponse dashboardTests ERROR!!!");
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_DASHBOARD_DEPLOYED_TESTS: // dashboard deployed tests
                try{
                    dashboardDeployedTests = mTestGuruAPI.parseDashboardDeployedTests(response);
                    Log.d("TEST", "[FragTestGuru_Main] onHttpClientResponse dashboardDeployedTests: " + dashboardDeployedTests);
                }
                catch (JSONException e)
                {
                    Log.d("TEST", "[FragTestGuru_Main] onHttpClientResponse dashboardDeployedTests ERROR!!!");
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Picks the caption by count: more than 1 uses the plural string, so 0 and 1 both get the
     * singular one. For example, a dashboardTests of 3 shows 3 with the plural tests caption,
     * while 1 shows 1 with the singular one.
     */
    @Override
    public void onAfterExecute(int taskId) {
        switch (taskId)
        {
            case VsmartTestGuruAPI.GET_DASHBOARD_QUESTIONS: // dashboard questions
                if(dashboardQuestions > 1)
                {
                    // Captions are upper-cased with English rules so the result does not depend on
                    // the device locale.
                    questionItem2.setText(mContext.getString(R.string.label_questions).toUpperCase(Locale.ENGLISH));
                    questionItem.setText(String.valueOf(dashboardQuestions));
                }
                else
                {
                    questionItem2.setText(mContext.getString(R.string.label_question).toUpperCase(Locale.ENGLISH));
                }
                // Runs after both branches, so the number is shown whichever caption was chosen.
                questionItem.setText(String.valueOf(dashboardQuestions).toUpperCase(Locale.ENGLISH));
                break;
            case VsmartTestGuruAPI.GET_DASHBOARD_TESTS: // dashboard tests
                if(dashboardTests > 1)
                {
                    testItem2.setText(mContext.getString(R.string.label_tests).toUpperCase(Locale.ENGLISH));
                    testItem.setText(String.valueOf(dashboardTests));
                }
                else
                {
                    testItem2.setText(mContext.getString(R.string.label_test).toUpperCase(Locale.ENGLISH));
                }
                testItem.setText(String.valueOf(dashboardTests).toUpperCase(Locale.ENGLISH));
                break;
            case VsmartTestGuruAPI.GET_DASHBOARD_DEPLOYED_TESTS: // dashboard deployed tests
                // Closes the indicator opened in onBeforeExecute for the questions request.
                mHomeCallback.onLoadingFinished();
                if(dashboardDeployedTests > 1)
                {
                    playerItem2.setText(mContext.getString(R.string.label_deployed_tests).toUpperCase(Locale.ENGLISH));
                    playerItem.setText(String.valueOf(dashboardDeployedTests));
                }
                else
                {
                    playerItem2.setText(mContext.getString(R.string.label_deployed_test).toUpperCase(Locale.ENGLISH));
                }
                playerItem.setText(String.valueOf(dashboardDeployedTests).toUpperCase(Locale.ENGLISH));
                break;
        }
    }
}
