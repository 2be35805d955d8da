/*
 * Shows the information screen before a student's test and launches the question player.
 * onCreateView inflates the layout, then setupViews builds the header and a hidden, disabled start
 * button. setupData then reads the "test_item" and "cs_id" arguments and, if a test was passed,
 * fills in the details and enables start; otherwise it shows the no-data text. An HTTP callback
 * handles the pre-run request code, parses a successful response into a StudentTest, and shows
 * either the same details or a message. The start button hands the test, course name and course id
 * to QuestionPlayerModule.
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
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.TestModel;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class PlayerModule extends VSmartModule {
	
	/**
	 * Overwritten by the "cs_id" argument in setupData.
	 */
	private int mCSId = 2;
	private StudentTest mStudentTest;
	private Button btnStartTest;
	/**
	 * Overwritten by the "cs_name" argument in setupHeader.
	 */
	private String courseName = "VSmart Course 1";
	
	private CourseModuleAPI mCourseModuleAPI;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		try {
			view = inflater.inflate(R.layout.coursev2_player_module, container, false);
			// setupViews must run before setupData, because setupData enables btnStartTest, which
			// only setupViews assigns.
			setupViews();
			setupData(savedInstanceState);
        	Log.d("TEST", "--------------- PlayerModule.onCreateView().SUCCESS");
        	return view;
        } catch (Exception e) {
        	Log.d("TEST", "--------------- PlayerModule.onCreateView().ERROR");
        	e.printStackTrace();
        	// Keeps the text after the last dot of the exception for the toast; for example,
        	// "java.lang.NullPointerException" yields "NullPointerException".
        	String str[] = e.toString().split("\\.");
        	String err = str[str.length-1];
        	VibeGUIUtility.showToast(mContext, "Unable to open Course Player Module. \n[Error: "+err+"]");
        	// Leaves the module; the returned view is whatever inflate assigned before the
        	// failure.
        	mHomeCallback.goBack();
            return view;
        }
	}

	private int mTestId = 71;
	@Override
	protected void setupData(Bundle savedInstanceState) {
		
		mCourseModuleAPI = new CourseModuleAPI(mContext, testInfoHTTTPClient);
		mStudentTest = getArguments().getParcelable("test_item");
		// "cs_id" arrives as a string. Non-numeric text throws NumberFormatException, which
		// onCreateView catches, showing a toast and going back.
		mCSId = Integer.parseInt(getArguments().getString("cs_id"));
		
		// The loading screen is hidden only here or after a successful pre-run; with no test, it
		// stays and the no-data text appears too.
		if (mStudentTest != null) {
			((LinearLayout) view
					.findViewById(R.id.loading_screen)).setVisibility(View.GONE);
			setupTestInfo();
			btnStartTest.setVisibility(View.VISIBLE);
			btnStartTest.setEnabled(true);
		}
		else {
			((TextView) view
					.findViewById(R.id.no_available_data)).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setupViews() {
		setupHeader();

		btnStartTest = (Button) view.findViewById(R.id.test_start);
		// Start stays disabled and invisible until a test's details have been filled in.
		btnStartTest.setEnabled(false);
		btnStartTest.setVisibility(View.INVISIBLE);
		btnStartTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Bundle bundle = new Bundle();
				bundle.putParcelable("test_item", mStudentTest);
				bundle.putString("cs_name", courseName);
				// The course id is passed on as an int, although this screen received it as a
				// string.
				bundle.putInt("cs_id", mCSId);
				
				startNewFragment(new QuestionPlayerModule(), bundle);
			}
		});
	}
	
	private void setupHeader() {
		// The same course name is the header title and is passed on by the start button.
		courseName = getArguments().getString("cs_name");
		
		RelativeLayout parent_a = (RelativeLayout) view.findViewById(R.id.header_parent);
		parent_a.setBackgroundColor(mContext.getResources().getColor(R.color.blue3));
		Button btnBack = (Button) parent_a.findViewById(R.id.header_back);
		ImageButton btnSort = (ImageButton) parent_a.findViewById(R.id.btnSort);
		TextView headerTitle = (TextView) parent_a.findViewById(R.id.header_title);
		headerTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		headerTitle.setText(courseName);
		btnSort.setVisibility(View.INVISIBLE);
		btnBack.setText("");
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHomeCallback.goBack();
			}
		});
		
		// Search View not used in this module
		SearchView sv = (SearchView) parent_a.findViewById(R.id.etSearch);
		sv.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Each callback method acts only on POST_PRE_RUN_TEST and ignores every other request code.
	 */
	private HttpClientInterface testInfoHTTTPClient = new HttpClientInterface() {

		@Override
		public void onHttpClientResponse(int requestCode, JSONObject response) {

			if (requestCode == CourseModuleAPI.POST_PRE_RUN_TEST) {
				try {
					// Success is a case-insensitive "success" in the _meta status. Any other value
					// goes to the branch that shows the server's user_message.
					String status = response.getJSONObject("_meta").getString("status");

					if (status.equalsIgnoreCase("success")) {
						TestModel test = getArguments().getParcelable("test_item");
						// Builds the student test from the response, the profile's user id parsed
						// as an int, and the "test_item" argument.
						mStudentTest = mCourseModuleAPI.parsePreRunData(response, Integer.parseInt(mProfilePreference.getUserID()), test);

						/* If exam data is valid, display it, else, display appropriate message. */
						if (mStudentTest == null || mStudentTest.getTest() == null || mStudentTest.getTest().getQuestions() == null || mStudentTest.getTest().getQuestions().size() <= 0) {
							((TextView) view.findViewById(R.id.no_available_data)).setVisibility(View.VISIBLE);
							ToastHandler.ShowToast(mContext, "No Available Questions!");
						}
						else {
							((LinearLayout) view.findViewById(R.id.loading_screen)).setVisibility(View.GONE);
							setupTestInfo();
							btnStartTest.setVisibility(View.VISIBLE);
							btnStartTest.setEnabled(true);
						}
					} else {
						String response_message = response.getJSONObject("records").getString("user_message");
						((TextView) view.findViewById(R.id.no_available_data)).setVisibility(View.VISIBLE);
						ToastHandler.ShowToast(mContext, response_message);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure ends the loading indicator and shows the no-data message.
					((TextView) view.findViewById(R.id.no_available_data)).setVisibility(View.VISIBLE);
					ToastHandler.ShowToast(mContext, "Error in Pre Run!!!");
					mHomeCallback.onLoadingFinished();
				}
			}

		}

		@Override
		public void onHttpClientErrorException(int requestCode, Exception e) {
			if (requestCode == CourseModuleAPI.POST_PRE_RUN_TEST) {
				ToastHandler.ShowToast(mContext, "Error in Pre Run!!!");
				e.printStackTrace();
			}
		}

		@Override
		public void onBeforeExecute(int requestCode) {
			if (requestCode == CourseModuleAPI.POST_PRE_RUN_TEST) {
				// Together with onAfterExecute, this shows the loading indicator for the duration
				// of the pre-run request.
				mHomeCallback.onLoadingStart();
			}
		}

		@Override
		public void onAfterExecute(int requestCode) {
			if (requestCode == CourseModuleAPI.POST_PRE_RUN_TEST) {
				mHomeCallback.onLoadingFinished();
			}
		}
	};
	
	private void setupTestInfo() {
		LinearLayout info = (LinearLayout) view.findViewById(R.id.test_info);
		LinearLayout details = (LinearLayout) view.findViewById(R.id.test_details);
		
		TextView title = (TextView) info.findViewById(R.id.test_title);
		TextView instruction = (TextView) info.findViewById(R.id.test_instruction);
		TextView txtTestItems = (TextView) details.findViewById(R.id.txtTestItems);
		TextView time = (TextView) details.findViewById(R.id.txtTimeRemaining);
		TextView score = (TextView) details.findViewById(R.id.txtScore);
		TextView txtRemainingExamCount = (TextView) details.findViewById(R.id.txtRemainingExamCount);
		
		title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		instruction.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		txtTestItems.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		time.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		score.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		txtRemainingExamCount.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		
		title.setText(mStudentTest.getTest().getName());
		instruction.setText(mStudentTest.getTest().getGeneralInstruction());
		// For example, 3 attempts with a count of 1 give 3, while 2 attempts with a count of 5
		// give -2, which is clamped to 0.
		int attemptsLeft = mStudentTest.getTest().getAttempts() - mStudentTest.getCount() + 1;
		if(attemptsLeft < 0) {
			attemptsLeft = 0;
		}
		String str = mContext.getString(R.string.msg_you_can_one) +" <b>"+attemptsLeft+"</b> ";
		// 0 or 1 uses the singular message and anything above 1 uses the plural message.
		if (attemptsLeft == 0 || attemptsLeft == 1) {
			str += mContext.getString(R.string.msg_take_one_time);
		}
		else if (attemptsLeft > 1) {
			str += mContext.getString(R.string.msg_take_two_times);
		}
		else {
			str = mContext.getString(R.string.msg_no_longer_take_this_test);
		}
		txtRemainingExamCount.setText(Html.fromHtml(str));
		
		// The remaining time is treated as seconds and split into hours, minutes and seconds; for
		// example, 3725 gives 1 h, 2 min and 5 s, shown as "01:02:05".
		int timeRemaining = mStudentTest.getTimeRemaining();
		int hours = timeRemaining / 3600;
		timeRemaining = timeRemaining - (hours * 3600);
		int minutes = timeRemaining / 60;
		timeRemaining = timeRemaining - (minutes * 60);
		int seconds = timeRemaining;
		String timeElapsed = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		str = mContext.getString(R.string.msg_you_have)+" <b>"+timeElapsed+"</b> "+mContext.getString(R.string.msg_finish_this_test);
		time.setText(Html.fromHtml(str));
		
		str = mContext.getString(R.string.label_this_test_contains) +" <b>"+mStudentTest.getTest().getQuestions().size()+"</b> ";
		// Plural only above one question, so 0 or 1 uses the singular label.
		if (mStudentTest.getTest().getQuestions().size() > 1) {
			str += mContext.getString(R.string.label_questions_small)+".";
		}
		else {
			str += mContext.getString(R.string.label_question_small)+".";
		}
		txtTestItems.setText(Html.fromHtml(str));
		
		str = mContext.getString(R.string.msg_passing_score_test_is) +" <b>"+mStudentTest.getTest().getPassingRate()+"</b>.";
		// A passing rate of 0 or less replaces the sentence with a "no passing score" message.
		if (mStudentTest.getTest().getPassingRate() <= 0) {
			str = mContext.getString(R.string.msg_there_is) + "<b> "+mContext.getString(R.string.msg_no)+" </b>"+mContext.getString(R.string.msg_passing_score)+".";
		}
		score.setText(Html.fromHtml(str));
	}

}
