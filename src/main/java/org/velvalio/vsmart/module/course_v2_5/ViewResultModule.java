/*
 * Screen module that fetches one test's results for the current user and shows the title, score,
 * item count and a per-question list. onCreateView inflates the layout and starts the request
 * through CourseModuleAPI. onBeforeExecute shows loading, and onHttpClientResponse parses the
 * reply into mStudentTest. onAfterExecute relies on that stored value to either fill the views or
 * report no data. Any exception during creation shows a toast and navigates back.
 */
package org.velvalio.vsmart.module.course_v2_5;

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

	private int mTestId;
	private int mCSId;
	private CourseModuleAPI mApi;
	private ViewResultsListAdapter mAdapter;
	/**
	 * Stays null until a response parses successfully; onAfterExecute uses that null to choose
	 * between showing results and the no-data toast.
	 */
	private StudentTest mStudentTest;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		try{
			view = inflater.inflate(R.layout.coursev2_view_results_module, container, false);
			
			setupData(savedInstanceState);
			setupViews();

			Log.d("TEST", "--------------- ViewResultModule.onCreateView().SUCCESS");
		} catch(Exception ex) {
			Log.d("TEST", "--------------- ViewResultModule.onCreateView().ERROR");
			ex.printStackTrace();
			
			// Shows only the text after the last dot of the exception string, so
			// java.lang.NullPointerException yields NullPointerException. A message containing
			// dots changes which part is shown.
			String[] str = ex.toString().split("\\.");
			String errorCode = str[str.length - 1];
			VibeGUIUtility.showToast(mContext, "Unable to open View Results Player Module. \n[Error: " + errorCode + "]");
			mHomeCallback.goBack();
		}
		
		return view;
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		// Both ids come from fragment arguments, which must be set before the module is shown; a
		// missing key reads as 0.
		mTestId = getArguments().getInt("test_id");
		mCSId = getArguments().getInt("cs_id");
		
		mApi = new CourseModuleAPI(mContext, this);
		// A user ID that is not a valid integer throws here and is caught in onCreateView, which
		// shows a toast and goes back.
		mApi.getViewResults(Integer.parseInt(mProfilePreference.getUserID()), mTestId, mCSId);
	}

	@Override
	protected void setupViews() {
		setupHeader();
	}

	private void setupHeader() {
		RelativeLayout mHeaderParent = (RelativeLayout) view.findViewById(R.id.header_parent);
		mHeaderParent.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
		
		Button mBtnBack = (Button) mHeaderParent.findViewById(R.id.header_back);
		ImageButton mBtnSort = (ImageButton) mHeaderParent.findViewById(R.id.btnSort);
		TextView mHeaderTitle = (TextView) mHeaderParent.findViewById(R.id.header_title);
		
		mHeaderTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		mHeaderTitle.setText(mContext.getString(R.string.msg_test_result));
		// INVISIBLE rather than GONE keeps the hidden controls' space in the header layout.
		mBtnSort.setVisibility(View.INVISIBLE);
		mBtnBack.setText("");
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHomeCallback.goBack();
			}
		});
		
		SearchView mSearchView = (SearchView) mHeaderParent.findViewById(R.id.etSearch);
		mSearchView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAfterExecute(int requestCode) {
		
		switch(requestCode) {
		case CourseModuleAPI.GET_VIEW_RESULTS:
			mHomeCallback.onLoadingFinished();
			// A null mStudentTest means either no response was parsed or parsing threw, since
			// onHttpClientResponse only prints parse errors.
			if (mStudentTest != null)
				setupTestResults();
			else 
				ToastHandler.ShowToast(mContext, "No Available Data");
		default:
		}
	}

	@Override
	public void onBeforeExecute(int requestCode) {
		switch(requestCode) {
		case CourseModuleAPI.GET_VIEW_RESULTS:
			mHomeCallback.onLoadingStart();
		}
	}

	@Override
	public void onHttpClientErrorException(int requestCode, Exception ex) {
		
		switch(requestCode) {
		case CourseModuleAPI.GET_VIEW_RESULTS:
			ToastHandler.ShowToast(mContext, "Error iVuew Results!!!");
			ex.printStackTrace();
		}
	}

	@Override
	public void onHttpClientResponse(int requestCode, JSONObject json) {

		switch(requestCode) {
		case CourseModuleAPI.GET_VIEW_RESULTS:
			try {
				// Parse errors are printed and swallowed, leaving mStudentTest at its previous
				// value.
				mStudentTest = mApi.parseViewResults(json, Integer.parseInt(mProfilePreference.getUserID()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private void setupTestResults() {
		LinearLayout mResultInfo = (LinearLayout) view.findViewById(R.id.result_info);
		LinearLayout mLayoutItems = (LinearLayout) view.findViewById(R.id.layout_items);
		
		// The result sections are only made visible once parsed data exists.
		mResultInfo.setVisibility(View.VISIBLE);
		mLayoutItems.setVisibility(View.VISIBLE);
		
		setupInfo();
	}
	
	private void setupInfo() {
		TextView mTestTitle = (TextView) view.findViewById(R.id.test_title);
		TextView mTestScore = (TextView) view.findViewById(R.id.test_score);
		TextView mTestItems = (TextView) view.findViewById(R.id.test_items);
		
		mTestTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		mTestScore.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		mTestItems.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		
		mTestTitle.setText(mStudentTest.getTest().getName());
		
		Float f = mStudentTest.getTestResult().getTotalScore();
		// Uses the same whole-number formatting as the test list: 8.0 out of 10.0 renders as 8/10,
		// while 7.5 out of 10.0 renders as 7.5/10, in bold via Html.
		String score = (Math.ceil(f) == f) ? String.valueOf(Math.round(f)) : "";
		score = (score.isEmpty()) ? String.valueOf(f) : score;
		f = mStudentTest.getTestResult().getGeneralScore();
		String generalScore = (Math.ceil(f) == f) ? String.valueOf(Math.round(f)) : "";
		generalScore = (generalScore.isEmpty()) ? String.valueOf(f) : generalScore;
		mTestScore.setText(Html.fromHtml(mContext.getString(R.string.label_score2) + " <b>" + score + "/" + generalScore + "</b>"));
		
		if (mStudentTest.getTestResult().getNumQuestions() > 1)
			mTestItems.setText(mStudentTest.getTestResult().getNumQuestions() + " " + mContext.getString(R.string.label_items));
		else
			mTestItems.setText(mStudentTest.getTestResult().getNumQuestions() + " " + mContext.getString(R.string.label_item));
		
		ListView mList = (ListView) view.findViewById(R.id.question_list);
		// The adapter receives the test's show-correct-answer and show-feedback flags up front and
		// its questions before being attached, so the first draw already has data.
		mAdapter = new ViewResultsListAdapter(mContext, mStudentTest.getTest().isShowCorrectAnswer(), mStudentTest.getTest().isShowFeedbacks());
		mAdapter.setQuestions(mStudentTest.getTest().getQuestions());
		mList.setAdapter(mAdapter);
	}
}
