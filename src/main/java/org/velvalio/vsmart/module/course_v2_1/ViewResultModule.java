/*
 * Shows one student's result for one test. setupData reads the test and course ids from the
 * fragment arguments and starts a request through CourseModuleAPI, passing this class as the
 * callback. onHttpClientResponse parses the reply into mStudentTest. onAfterExecute then either
 * fills the title, score, item count and question list, or shows a "No Available Data" toast.
 * Every callback ignores request types other than GET_VIEW_RESULTS.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class ViewResultModule extends VSmartModule implements HttpClientInterface {

    private CourseModuleAPI mApi;
    private ViewResultsListAdapter mAdapter;
    private int mTestId;
    private int mCSId;
    private StudentTest mStudentTest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Any exception thrown while inflating or setting up is caught. The toast shows only the
        // last dot-separated part of the exception's toString, so "java.lang.NullPointerException"
        // shows as "NullPointerException". The module then goes back, but the view is still
        // returned.
        try{
            view = inflater.inflate(R.layout.coursev2_view_results_module, container, false);
            setupData(savedInstanceState);
            setupViews();
            Log.d("TEST","--------------- ViewResultModule.onCreateView().SUCCESS");
        }catch (Exception ex){
            Log.d("TEST", "--------------- ViewResultModule.onCreateView().ERROR");
            ex.printStackTrace();
            String[] errorParts = ex.toString().split("\\.");
            String errorString = errorParts[errorParts.length -1];
            VibeGUIUtility.showToast(mContext,
                    "Unable to open View Results Player Module. \n[Error: " + errorString + "]");
            mHomeCallback.goBack();
        }
        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Missing keys read as 0. A null arguments bundle throws here and is handled by the catch
        // in onCreateView.
        mTestId = getArguments().getInt("test_id");
        mCSId = getArguments().getInt("cs_id");
        mApi = new CourseModuleAPI(mContext, this);
        // The stored user id must parse as an int, or a NumberFormatException goes to
        // onCreateView's catch. The request starts before setupViews has run.
        mApi.getViewResults(Integer.parseInt(mProfilePreference.getUserID()), mTestId, mCSId);
    }

    @Override
    protected void setupViews() {
        setupHeader();
    }

    private void setupHeader() {
        RelativeLayout headerLayout = (RelativeLayout) view.findViewById(R.id.header_parent);
        headerLayout.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
        Button backBtn = (Button) headerLayout.findViewById(R.id.header_back);
        ImageButton btnSort = (ImageButton)headerLayout.findViewById(R.id.btnSort);
        TextView titleText = (TextView) headerLayout.findViewById(R.id.header_title);
        titleText.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        titleText.setText(mContext.getString(R.string.msg_test_result));
        // The sort button and the search field in the header are hidden on this screen.
        btnSort.setVisibility(View.INVISIBLE);
        backBtn.setText("");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });

        final SearchView searchView = (SearchView) headerLayout.findViewById(R.id.etSearch);
        searchView.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onAfterExecute(int requestType) {
        // Stops the loading indicator first, then draws results only if a StudentTest was parsed;
        // otherwise it toasts.
        if(requestType == CourseModuleAPI.GET_VIEW_RESULTS){
            mHomeCallback.onLoadingFinished();
            if(mStudentTest != null){
                setupTestResults();
            }
            else {
                ToastHandler.ShowToast(mContext, "No Available Data");
            }
        }
    }

    @Override
    public void onBeforeExecute(int requestType) {
        if(requestType == CourseModuleAPI.GET_VIEW_RESULTS) {
            mHomeCallback.onLoadingStart();
        }
    }

    @Override
    public void onHttpClientErrorException(int requestType, Exception e) {
        if(requestType == CourseModuleAPI.GET_VIEW_RESULTS){
            ToastHandler.ShowToast(mContext, "Error iVuew Results!!!");
            e.printStackTrace();
        }
    }

    @Override
    public void onHttpClientResponse(int requestType, JSONObject content) {
        if(requestType == CourseModuleAPI.GET_VIEW_RESULTS){
            try {
                // Parse failures are only printed, so mStudentTest keeps its earlier value, which
                // is null on the first load.
                mStudentTest = mApi.parseViewResults(content, Integer.parseInt(mProfilePreference.getUserID()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupTestResults() {

        LinearLayout resultInfo = (LinearLayout) view.findViewById(R.id.result_info);
        LinearLayout layoutItems= (LinearLayout) view.findViewById(R.id.layout_items);

        // The result sections are made visible only once parsed data exists.
        resultInfo.setVisibility(View.VISIBLE);
        layoutItems.setVisibility(View.VISIBLE);

        setupInfo();
    }

    private void setupInfo() {

        TextView title = (TextView) view.findViewById(R.id.test_title);
        TextView score = (TextView) view.findViewById(R.id.test_score);
        TextView items = (TextView) view.findViewById(R.id.test_items);

        title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        score.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        items.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        title.setText(mStudentTest.getTest().getName());
        // Expects the parsed StudentTest to have both a test model and a test result; either being
        // null throws here.
        Float mTotalScore = mStudentTest.getTestResult().getTotalScore();
        String totalScore = String.valueOf(mTotalScore);
        // A whole score is printed without decimals, for example 8.0 as "8". A fractional score
        // keeps its decimals. The same applies to generalScore below.
        if(Math.ceil(mTotalScore) == mTotalScore) {
            totalScore = String.valueOf(Math.round(mTotalScore));
        }
        Float generalScore = mStudentTest.getTestResult().getGeneralScore();
        String totalGeneralScore = String.valueOf(generalScore);
        if(Math.ceil(generalScore) == generalScore) {
            totalGeneralScore = String.valueOf(Math.round(generalScore));
        }
        // Builds text such as "label <b>8/10</b>" and renders it with Html.fromHtml, so only the
        // score pair is bold.
        score.setText(Html.fromHtml(mContext.getString(R.string.label_score2) + " <b>" + totalScore + "/"+totalGeneralScore+"</b>"));
        // Counts of 1 or fewer, including 0, get the singular label.
        if(mStudentTest.getTestResult().getNumQuestions() > 1) {
            items.setText(mStudentTest.getTestResult().getNumQuestions() + " " + mContext.getString(R.string.label_items));
        }else{
            items.setText(mStudentTest.getTestResult().getNumQuestions() + " " + mContext.getString(R.string.label_item));
        }

        ListView questionList = (ListView) view.findViewById(R.id.question_list);

        // The test's flags decide whether the adapter shows correct answers and feedback; the
        // questions are given after the adapter is attached.
        mAdapter = new ViewResultsListAdapter(mContext, mStudentTest.getTest().isShowCorrectAnswer(),
                                                        mStudentTest.getTest().isShowFeedbacks());
        questionList.setAdapter(mAdapter);
        mAdapter.setQuestions(mStudentTest.getTest().getQuestions());
    }
}
