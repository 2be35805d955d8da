/*
 * Runs one timed course test inside a module screen and keeps the server and a local
 * time-correction table in step with it. On creation it reads the course id, course name and test
 * from the arguments, then posts a run-test request carrying the remaining time. If a saved row
 * exists for this user and test, that time comes from the row; otherwise it is empty. The response
 * fills the StudentTest and builds a QuestionPlayerHandler, which drives the questions and calls
 * back through the listener methods here. Single answers are posted with is_finish "0" and the
 * full answer set with "1". Losing the connection pauses the handler and stores the remaining
 * seconds; reconnecting posts run-test again with them.
 */
package org.velvalio.vsmart.module.course_v2_5;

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
import java.util.List;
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
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionWithChoices;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Acts as the QuestionPlayerListener for the handler it creates, so timer end, submit, cancel and
 * per-question saves all come back into this class.
 */
public class QuestionPlayerModule extends VSmartModule implements QuestionPlayerHandler.QuestionPlayerListener{
	private static final String TAG = "QuestionPlayerModule";
	
	/**
	 * Created in setupData; every request's progress and result comes back through
	 * courseApiInterface, keyed by the CourseModuleAPI request code.
	 */
	private CourseModuleAPI mApi;
	
	/**
	 * Stays null until a successful POST_RUN_TEST response builds it; the pause, font, back and
	 * connection-loss paths check for null first.
	 */
	private QuestionPlayerHandler mHandler;
	/**
	 * Read from the "test_item" argument, then updated by the run-test response and replaced by
	 * the handler's copy when answer payloads are built.
	 */
	private StudentTest mStudentTest;
	private boolean isSubmitted = false;
	
	// Request Data
	int mCSId;
	/**
	 * Used as the header title and passed on unchanged to the result module.
	 */
	String mCourseName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		try {
			view = inflater.inflate(R.layout.coursev2_question_player_module, container, false);
			// Runs after the inflate because the asynchronous response looks up views on view; a
			// missing test item throws here and is handled by the catch below.
			setupData(savedInstanceState);
			setupViews();
			Log.d(TAG, "--------------- onCreateView().SUCCESS");

		} catch (Exception e) {
			Log.d(TAG, "--------------- onCreateView().ERROR");
			e.printStackTrace();
			// Only the text after the last dot of the exception string is shown, e.g.
			// "java.lang.NullPointerException" gives "NullPointerException".
			String[] split = e.toString().split("\\.");
			String lastItem = split[split.length - 1];
			VibeGUIUtility.showToast(mContext, "Unable to open Question Player Module. \n[Error: "+ lastItem +"]");
			mHomeCallback.goBack();
		}

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with unregisterReachabilityChecker in onPause, which is where the connection-loss
		// and connection-resume callbacks below come from.
		mHomeCallback.registerReachabilityChecker(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mHomeCallback.unregisterReachabilityChecker();

		if(mHandler != null){
			// Closes any open font popup so it does not outlive the paused screen.
			mHandler.clearFontDialog();
		}
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		mApi = new CourseModuleAPI(mContext, courseApiInterface);
		
		// get data
		mCSId = getArguments().getInt("cs_id");
		mCourseName = getArguments().getString("cs_name");
		// Without this parcel the module cannot run, so null is turned into an exception that
		// makes onCreateView show a toast and go back.
		mStudentTest = (StudentTest) getArguments().getParcelable("test_item");

		if(mStudentTest == null){
			throw new NullPointerException();
		}

		// resume from the time saved while the connection was lost
		if(isFromServerOut()){
			// A stored row for this user and test means an earlier session lost its connection
			// mid-test, so the saved remaining seconds are sent instead of an empty time.
			VibeReaderDB.openDatabase();
			TestPlayerTimeCorrectionDB db = new TestPlayerTimeCorrectionDB();

			long mUserId = Long.parseLong(mProfilePreference.getUserID());
			long mTestId = mStudentTest.getTest().getId();

			// Only the user and test ids in this record matter for the lookup; getId's result is
			// what getItemCorrection loads the stored row by.
			TestPlayerTimeCorrection teditem = new TestPlayerTimeCorrection(mUserId,mTestId,0,0,"testing");
			teditem = db.getItemCorrection(db.getId(teditem));
			// Stored seconds are turned into milliseconds for the formatter, e.g. 125 s becomes
			// 125000 ms and is sent as "00:02:05".
			mApi.postRunTest(mProfilePreference.getUserID(), mStudentTest.getTest().getId(), mCSId,getRemainingTimeJSON(teditem.getSecRemaining()*1000L));
			VibeReaderDB.closeDatabase();
		}else{
			// Fresh start: time_remaining is sent as an empty string.
			mApi.postRunTest(mProfilePreference.getUserID(), mStudentTest.getTest().getId(), mCSId,getRemainingTimeJSON());
		}

	}


	/**
	 * Builds the payload for a first run, with time_remaining set to an empty string.
	 */
	public JSONObject getRemainingTimeJSON(){

		JSONObject jsonTemp = new JSONObject();
		try
		{
			jsonTemp.put("time_remaining","");

		}catch(JSONException je){
			je.printStackTrace();
		}

		return jsonTemp;

	}

	/**
	 * Formats a millisecond count as "HH:MM:SS" under time_remaining. For example, 3725000 ms
	 * gives 1 hour, 62 minutes mod 60 = 2 and 3725 seconds mod 60 = 5, so "01:02:05".
	 */
	public JSONObject getRemainingTimeJSON(long milliseconds){

		JSONObject jsonTemp = new JSONObject();
		try
		{

			// Each unit is the total count in that unit reduced mod 60, the hours included.
			int hours = (int) ((TimeUnit.MILLISECONDS.toHours(milliseconds)) % 60);
			int minutes = (int) ((TimeUnit.MILLISECONDS.toMinutes(milliseconds)) % 60);
			int seconds = (int) ((TimeUnit.MILLISECONDS.toSeconds(milliseconds)) % 60);

			// A single-digit value gets a leading zero by checking its string length, so 7 becomes
			// "07" and 12 stays "12".
			String strHours = String.valueOf(hours).length() > 1 ? hours+"" : "0" + hours;
			String strMins = String.valueOf(minutes).length() > 1 ? minutes+"" : "0" + minutes;
			String strSec = String.valueOf(seconds).length() > 1 ? seconds+"" : "0" + seconds;

			jsonTemp.put("time_remaining",strHours +":"+ strMins +":" +strSec);

		}catch(JSONException je){
			je.printStackTrace();
		}

		return jsonTemp;

	}
	
	/**
	 * Handles all four requests. Each callback switches on the request code, so a new request type
	 * needs a case in every method that should react to it.
	 */
	private HttpClientInterface courseApiInterface = new HttpClientInterface() {
		
		@Override
		public void onHttpClientResponse(int resultCode, JSONObject output) {
			switch (resultCode) {
			case CourseModuleAPI.POST_RUN_TEST:
				
				try {
					
					// The raw run response is kept in jsonData, which is later stored in the
					// time-correction rows written on connection loss.
					jsonData = output.toString();
					
					LinearLayout llLoading =
							 (LinearLayout) view.findViewById(R.id.loading_screen);

					Log.d(TAG, "[Question Player] parseRunData data: "+ output);
					// A status other than "success" keeps the loading layout and reveals its
					// no-data message, and no handler is built.
					if(output.getJSONObject("records").getString("status").equalsIgnoreCase("success")){
						JSONObject jsonRecord = output.getJSONObject("records");
						
						// Treated as whole seconds, since later uses multiply it by 1000; a
						// non-integer string throws to the outer catch and the loading screen
						// stays up.
						int timeRemaining = Integer.parseInt(jsonRecord.getString("time_remaining"));
						
						Attempt attempt = null;
						// A missing or malformed attempt only leaves attempt null; the rest of the
						// response is still applied.
						try {
							JSONObject jsonAttempt = jsonRecord.getJSONObject("attempt");
							int id = Integer.parseInt("" + jsonAttempt.getString("id"));
							int quiz_id = Integer.parseInt("" + jsonAttempt.getString("quiz_id"));
							int participants_id = Integer.parseInt("" + jsonAttempt.getString("participants_id"));
							float score = (float) jsonAttempt.getDouble("score");
							Date time_start = VibeGUIUtility.convertToLocalDate(jsonAttempt.getString("time_start"));
							Date time_finish = VibeGUIUtility.convertToLocalDate(jsonAttempt.getString("time_finish"));
							Date date_created = VibeGUIUtility.convertToLocalDate(jsonAttempt.getString("date_created"));
							Date date_modified = VibeGUIUtility.convertToLocalDate(jsonAttempt.getString("date_modified"));
							// The server flag 1 maps to true, and any other integer to false.
							boolean is_deleted = jsonAttempt.getInt("is_deleted") == 1;
							
							attempt = new Attempt(id, quiz_id, participants_id, score, time_start, time_finish, date_created, date_modified, is_deleted);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Unlike the attempt, a missing attempts_count aborts the whole response
						// through the outer catch.
						int count = jsonRecord.getInt("attempts_count");
						
						mStudentTest.setTimeRemaining(timeRemaining);
						mStudentTest.setAttempt(attempt);
						mStudentTest.setCount(count);


						llLoading.setVisibility(View.GONE);


						// The saved-row check runs again here, so the branch depends on the
						// database state when the response arrives, not when the request was sent.
						if(!isFromServerOut()){
							mHandler = new QuestionPlayerHandler(view, mContext, mStudentTest, QuestionPlayerModule.this);
						}else{
							// Resume path: the saved row for this user and test is deleted, since
							// its time has now been sent to the server.
							TestPlayerTimeCorrectionDB db = new TestPlayerTimeCorrectionDB();

							long mUserId = Long.parseLong(mProfilePreference.getUserID());
							long mTestId = mStudentTest.getTest().getId();

							TestPlayerTimeCorrection teditem = new TestPlayerTimeCorrection(mUserId,mTestId,0,0,jsonData);
							db.deleteTimeCorrection(teditem);
							VibeReaderDB.closeDatabase();

							// After a reconnect the handler already exists and is reused; it is
							// built here only when the module opened with a saved row.
							if(mHandler == null){
								mHandler = new QuestionPlayerHandler(view, mContext, mStudentTest, QuestionPlayerModule.this);
							}
							// The server's seconds become milliseconds for the timer, e.g. 300
							// becomes 300000, and only then is the test started again.
							mHandler.updateTimerText(timeRemaining * 1000);
							mHandler.startTest();
							// Cleared so a later onInternetResumed does not post run-test again
							// unless another connection loss sets it.
							isFromInternetDismiss = false;
						}
					} else {
						Log.d(TAG, "[Question Player] Cannot Run the Test");
						TextView tvError = (TextView) llLoading.findViewById(R.id.no_available_data);
						tvError.setVisibility(View.VISIBLE);
					}  
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CourseModuleAPI.POST_ANSWERS:
				Log.d(TAG, "[Question Player] post answer results data: "+ output);

				try {
					// For this request, success is signalled by the literal status "Quiz info."
					// rather than "success".
					if(output.getJSONObject("records").getString("status").equalsIgnoreCase("Quiz info.")){
						ToastHandler.ShowToast(mContext, "Test submission was successful");

						JSONObject jTotalResult = output.getJSONObject("records").getJSONObject("test_result");

						float  total_score = (float) jTotalResult.getDouble("total_score");
						float  general_score = (float) jTotalResult.getDouble("general_score");
						float  passing_score = (float) jTotalResult.getDouble("passing_score");
						int no_of_correct_answers = jTotalResult.getInt("no_of_correct_answers");
						int no_of_answered_questions = jTotalResult.getInt("no_of_answered_questions");
						int no_of_not_answered = jTotalResult.getInt("no_of_not_answered");
						int no_of_questions = jTotalResult.getInt("no_of_questions");
						int no_of_unchecked = jTotalResult.getInt("no_of_unchecked");

						TestResult mTestResult = new TestResult(
								total_score,
								general_score,
								passing_score,
								no_of_correct_answers,
								no_of_answered_questions,
								no_of_not_answered,
								no_of_questions,
								no_of_unchecked
						);

						mStudentTest.setTestResult(mTestResult);

						// The result arrived, so any saved time-correction row for this test is
						// removed before leaving the player.
						TestPlayerTimeCorrectionDB db = new TestPlayerTimeCorrectionDB();

						long mUserId = Long.parseLong(mProfilePreference.getUserID());
						long mTestId = mStudentTest.getTest().getId();

						TestPlayerTimeCorrection teditem = new TestPlayerTimeCorrection(mUserId,mTestId,0,0,jsonData);
						db.deleteTimeCorrection(teditem);
						VibeReaderDB.closeDatabase();


						// Time spent is the starting time in ms minus what the handler still
						// shows, e.g. 600 s → 600000 − 150000 = 450000 ms.
						long timeSpent = (mStudentTest.getTimeRemaining()*1000) - mHandler.getRemainingTime();
						startTestResultModule(timeSpent);
					}
				} catch (Exception e) {
					ToastHandler.ShowToast(mContext, "error in the sending answers");
					Log.d("ROMMER", "ERROR in STUDENT TEST RESULT");
					e.printStackTrace();
					// Any parse failure in the result gives the same toast and navigation as a
					// request error.
					mHomeCallback.goBackTo(2);
				}
				break;
			case CourseModuleAPI.POST_CHECK_ANSWERS:
				Log.d(TAG, "[Question Player] post answer results check data: "+ output.toString());

				try {
					// This request's success is read from _meta, and the result is only stored on
					// the test; there is no navigation here.
					if(output.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")){
						ToastHandler.ShowToast(mContext, "Test submission was successful");

						JSONObject jTotalResult = output.getJSONObject("records").getJSONObject("test_result");

						float  total_score = (float) jTotalResult.getDouble("total_score");
						float  general_score = (float) jTotalResult.getDouble("general_score");
						float  passing_score = (float) jTotalResult.getDouble("passing_score");
						int no_of_correct_answers = jTotalResult.getInt("no_of_correct_answers");
						int no_of_answered_questions = jTotalResult.getInt("no_of_answered_questions");
						int no_of_not_answered = jTotalResult.getInt("no_of_not_answered");
						int no_of_questions = jTotalResult.getInt("no_of_questions");
						int no_of_unchecked = jTotalResult.getInt("no_of_unchecked");

						TestResult mTestResult = new TestResult(
								total_score,
								general_score,
								passing_score,
								no_of_correct_answers,
								no_of_answered_questions,
								no_of_not_answered,
								no_of_questions,
								no_of_unchecked
						);

						mStudentTest.setTestResult(mTestResult);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CourseModuleAPI.POST_INITIAL_ANSWERS:
				
				Log.d(TAG, "[Question Player] post initial answers data: "+ output.toString());
				
				try {
					// Per-question saves only log their outcome; nothing else depends on the
					// response.
					if(output.getJSONObject("records").getString("status").equalsIgnoreCase("Quiz info.")){
						Log.d(TAG, "[Question Player] post initial answers data: "+ "success!");

					}
				} catch (Exception e) {
					Log.d("ROMMER","ERROR in STUDENT TEST RESULT");
					e.printStackTrace();
				}

				break;
			
			default:
				break;
			}
		}
		
		@Override
		public void onHttpClientErrorException(int resultCode, Exception e) {
			// The run-test and initial-answer errors are only logged, so a failed run leaves the
			// loading screen in place.
			switch (resultCode) {
			case CourseModuleAPI.POST_RUN_TEST:
				
				e.printStackTrace();
				break;
			case CourseModuleAPI.POST_ANSWERS:
				
				ToastHandler.ShowToast(mContext, "error in the sending answers");
				VibeGUIUtility.hideProgressDialog(mContext);
				Log.d(TAG, "[Question Player] post answers error ");
				e.printStackTrace();
				// Matches the failure path of the POST_ANSWERS response so a failed submission
				// always leaves the player the same way.
				mHomeCallback.goBackTo(2);
				break;
			case CourseModuleAPI.POST_CHECK_ANSWERS:

				VibeGUIUtility.hideProgressDialog(mContext);
				Log.d(TAG, "[Question Player] post check answers error ");

				break;
			case CourseModuleAPI.POST_INITIAL_ANSWERS:
				
				Log.d(TAG, "[Question Player] post initial answers error ");
				e.printStackTrace();

				break;
			default:
				break;
			}
		}
		
		@Override
		public void onBeforeExecute(int resultCode) {
			// Run-test and initial-answer requests use the home loading indicator, while the two
			// answer submissions use a blocking progress dialog; onAfterExecute undoes each one.
			switch (resultCode) {
			case CourseModuleAPI.POST_RUN_TEST:
				
				mHomeCallback.onLoadingStart();

				break;
			case CourseModuleAPI.POST_ANSWERS:
				
				VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.label_saving_in_progress));

				break;
			case CourseModuleAPI.POST_CHECK_ANSWERS:

				VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.msg_checking_answers));
				break;
			case CourseModuleAPI.POST_INITIAL_ANSWERS:
				
				mHomeCallback.onLoadingStart();

				break;
			
			default:
				break;
			}
		}
		
		@Override
		public void onAfterExecute(int resultCode) {

			switch (resultCode) {
			case CourseModuleAPI.POST_RUN_TEST:
				mHomeCallback.onLoadingFinished();

				break;
			case CourseModuleAPI.POST_ANSWERS:
				
				VibeGUIUtility.hideProgressDialog(mContext);

				break;
			case CourseModuleAPI.POST_CHECK_ANSWERS:

				VibeGUIUtility.hideProgressDialog(mContext);
				break;
			case CourseModuleAPI.POST_INITIAL_ANSWERS:
				mHomeCallback.onLoadingFinished();

				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void setupViews() {
		setupHeader();
	}

	/**
	 * Raw body of the last successful run-test response, kept for the time-correction rows.
	 */
	String jsonData;
	
	/**
	 * Clicks before the handler exists are ignored because there is no question view to resize
	 * yet.
	 */
	private View.OnClickListener adjustFontClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mHandler != null){
				mHandler.showFontAdjustPopUp(v);
			}
		}
	};
	
	private void setupHeader(){
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.header_parent);
		layout.setBackgroundColor(mContext.getResources().getColor(R.color.blue3));

		Button btnBack = (Button) layout.findViewById(R.id.header_back);
		ImageButton btnSort = (ImageButton) layout.findViewById(R.id.btnSort);
		TextView tvTitle = (TextView) layout.findViewById(R.id.header_title);
		tvTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvTitle.setText(mCourseName);
		
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(30, 30);
		headerParams.rightMargin = 10;
		
		btnSort.setBackground(mContext.getResources().getDrawable(R.drawable.coursev2_adjust_font));
		btnSort.setOnClickListener(adjustFontClick);
		
		
		btnBack.setText("");
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.test_guruv2_prev_menu_toggle);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first: 25 px
        // wide starting at x = 5, and 30 px tall.
        drawable.setBounds(5, 0, 30, 30);
        btnBack.setCompoundDrawablePadding(30);
        btnBack.setCompoundDrawables(drawable, null, null, null);
        
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back button in the header opens the question menu rather than leaving;
				// leaving goes through onBackButtonPressed.
				if(mHandler != null){
					mHandler.clearFocus();
					mHandler.toggleMenu();
				}
			}
		});

		SearchView sv = (SearchView) layout.findViewById(R.id.etSearch);
		// Hidden with INVISIBLE rather than GONE, so it still holds its space in the header
		// layout.
		sv.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onTimeFinished(long timeSpent) {

		try {
			if(VibeConnectionUtility.isOnline(mContext)){
				isSubmitted = true;
				mApi.postAnswer(mStudentTest.getTest().getId(), setupResultJson(timeSpent));
			}else{
				VibeGUIUtility.showToast(mContext, getString(R.string.label_pls_check_internet_connection));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShowResults(long timeSpent) {
		try {
			if(VibeConnectionUtility.isOnline(mContext)){
				isSubmitted = true;
				// The timer is paused before posting so the remaining time read in the
				// POST_ANSWERS response matches the time spent sent here.
				mHandler.pauseTest();
				mApi.postAnswer(mStudentTest.getTest().getId(), setupResultJson(timeSpent));
			}else{
				VibeGUIUtility.showToast(mContext, getString(R.string.label_pls_check_internet_connection));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds the final submission with is_finish "1". Each question becomes one entry, and all of
	 * timeSpent is written on the last question while every other question gets "00:00:00". For
	 * example, with three questions and 95000 ms, "00:01:35" goes on index 2 only.
	 */
	private JSONObject setupResultJson(long timeSpent) throws JSONException{

		String timeDifference;

		int hours = (int) ((TimeUnit.MILLISECONDS.toHours(timeSpent)) % 60);
		int minutes = (int) ((TimeUnit.MILLISECONDS.toMinutes(timeSpent)) % 60);
		int seconds = (int) ((TimeUnit.MILLISECONDS.toSeconds(timeSpent)) % 60);

		String strHours = String.valueOf(hours).length() > 1 ? hours+"" : "0" + hours;
		String strMins = String.valueOf(minutes).length() > 1 ? minutes+"" : "0" + minutes;
		String strSec = String.valueOf(seconds).length() > 1 ? seconds+"" : "0" + seconds;

		timeDifference = strHours +":"+ strMins +":" +strSec;
		
		// The handler's copy holds the user's selections, and replacing the field also makes the
		// result module receive it.
		mStudentTest = mHandler.getStudentTest();
		
		JSONObject jsonTemp = new JSONObject();
		// The stored user id must parse as an int; if not, the exception reaches the caller's
		// catch and nothing is posted.
		jsonTemp.put("user_id", Integer.parseInt(mProfilePreference.getUserID()));
		jsonTemp.put("cs_id", mCSId);
		jsonTemp.put("is_finish", "1");
		
		JSONArray jsonAnswers = new JSONArray();
		for(int i = 0; i < mStudentTest.getTest().getQuestions().size(); i++){
			QuestionModel mQuestion = mStudentTest.getTest().getQuestions().get(i);
			JSONObject jsonQuestion = new JSONObject();
			// hasChoices is what makes the cast to QuestionWithChoices below valid; other
			// questions send their answer text directly.
			if(mQuestion.getQuestionType().hasChoices()){
				jsonQuestion.put("question_id", mQuestion.getId());

				JSONArray jChoice = new JSONArray();
				
				ArrayList<TestGuruQuestionChoice> choices = ((QuestionWithChoices) mQuestion).getQuestionChoices();
				for(int j = 0; j < choices.size(); j++){
					TestGuruQuestionChoice choice = choices.get(j);
					JSONObject jsonChoice = new JSONObject();
					jsonChoice.put("id", choice.getId());
					jsonChoice.put("question_id", mQuestion.getId());
					jsonChoice.put("text", choice.getText());
					jsonChoice.put("suggestive_feedback", choice.getSuggestiveFeedback());
					jsonChoice.put("is_correct", choice.getIsCorrect());
					jsonChoice.put("order_number", choice.getOrderNumber());
					jsonChoice.put("question_choice_image", choice.getChoiceImageURL());
					jsonChoice.put("is_deleted", choice.isDeleted() ? 1 : 0);
					
					// A date that cannot be formatted only leaves out the two date fields; the
					// choice is still added.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			        	
						jsonChoice.put("date_created", sdf.format(choice.getDateCreated()));
						jsonChoice.put("date_modified", sdf.format(choice.getDateModified()));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					// 1 marks a choice the user selected and 0 marks one left unselected.
					jsonChoice.put("user_choice", choice.isAnswered() ? 1 : 0);
	
			        
					jChoice.put(jsonChoice);
				}
				
				// The choices array is sent as a JSON string inside question_answer_text, not as a
				// nested array.
				jsonQuestion.put("question_answer_text", jChoice.toString());
				

				// the whole time spent is put on the last question
				if(i >= (mStudentTest.getTest().getQuestions().size() - 1) ){
					jsonQuestion.put("time_spent", timeDifference);
				}else{
					jsonQuestion.put("time_spent", "00:00:00");
				}

				jsonAnswers.put(jsonQuestion);

			} else{
				jsonQuestion.put("question_id", mQuestion.getId());
				jsonQuestion.put("question_answer_text", mQuestion.getAnswerText());

				if(i >= (mStudentTest.getTest().getQuestions().size() - 1) ){
					jsonQuestion.put("time_spent", timeDifference);
				}else{
					jsonQuestion.put("time_spent", "00:00:00");
				}

				jsonAnswers.put(jsonQuestion);
			}
		}
		
		jsonTemp.put("answers", jsonAnswers);
		return jsonTemp;
	}
	
	/**
	 * Builds a partial save for one question with is_finish "0" and that question's own time
	 * spent. Unlike the final payload, the choices carry no question_choice_image.
	 */
	private JSONObject setupAddAttempt(QuestionModel mQuestionModel, long timeSpent) throws JSONException{

		String timeDifference;

		int hours = (int) ((TimeUnit.MILLISECONDS.toHours(timeSpent)) % 60);
		int minutes = (int) ((TimeUnit.MILLISECONDS.toMinutes(timeSpent)) % 60);
		int seconds = (int) ((TimeUnit.MILLISECONDS.toSeconds(timeSpent)) % 60);

		String strHours = String.valueOf(hours).length() > 1 ? hours+"" : "0" + hours;
		String strMins = String.valueOf(minutes).length() > 1 ? minutes+"" : "0" + minutes;
		String strSec = String.valueOf(seconds).length() > 1 ? seconds+"" : "0" + seconds;

		timeDifference = strHours +":"+ strMins +":" +strSec;
		
		mStudentTest = mHandler.getStudentTest();
		
		JSONObject jsonTemp = new JSONObject();
		jsonTemp.put("user_id", Integer.parseInt(mProfilePreference.getUserID()));
		jsonTemp.put("cs_id", mCSId);
		jsonTemp.put("is_finish", "0");
		
		JSONArray jsonAnswers = new JSONArray();
		
			// Mirrors the body of the loop in setupResultJson, so a field change there usually
			// needs the same change here.
			QuestionModel mQuestion = mQuestionModel;
			JSONObject jsonQuestion = new JSONObject();
			if(mQuestion.getQuestionType().hasChoices()){
				jsonQuestion.put("question_id", mQuestion.getId());

				JSONArray jChoice = new JSONArray();
				
				ArrayList<TestGuruQuestionChoice> choices = ((QuestionWithChoices) mQuestion).getQuestionChoices();
				for(int j = 0; j < choices.size(); j++){
					TestGuruQuestionChoice choice = choices.get(j);
					JSONObject jsonChoice = new JSONObject();
					jsonChoice.put("id", choice.getId());
					jsonChoice.put("question_id", mQuestion.getId());
					jsonChoice.put("text", choice.getText());
					jsonChoice.put("suggestive_feedback", choice.getSuggestiveFeedback());
					jsonChoice.put("is_correct", choice.getIsCorrect());
					jsonChoice.put("order_number", choice.getOrderNumber());
					jsonChoice.put("is_deleted", choice.isDeleted() ? 1 : 0);
					
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			        	
						jsonChoice.put("date_created", sdf.format(choice.getDateCreated()));
						jsonChoice.put("date_modified", sdf.format(choice.getDateModified()));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					jsonChoice.put("user_choice", choice.isAnswered() ? 1 : 0);
	
			        
					jChoice.put(jsonChoice);
				}
				
				jsonQuestion.put("question_answer_text", jChoice.toString());
				jsonQuestion.put("time_spent", timeDifference);
				jsonAnswers.put(jsonQuestion);
			} else{
				jsonQuestion.put("question_id", mQuestion.getId());
				jsonQuestion.put("question_answer_text", mQuestion.getAnswerText());
				jsonQuestion.put("time_spent", timeDifference);
				jsonAnswers.put(jsonQuestion);
			}

		jsonTemp.put("answers", jsonAnswers);
		Log.d("QuestionPlayerModule","Question Player Module: "+jsonTemp.toString());
		return jsonTemp;

	}

	/**
	 * Passes on the same argument keys setupData reads, plus time_spent in ms; if navigation
	 * throws, it falls back to the dashboard.
	 */
	private void startTestResultModule(long timeSpent){
		PlayerResultModule moduleTarget = new PlayerResultModule();
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("test_item", mStudentTest);
		mBundle.putString("cs_name", mCourseName);
		mBundle.putInt("cs_id", mCSId);
		mBundle.putLong("time_spent", timeSpent);
		
		try {
			mHomeCallback.goBackTo(2, moduleTarget, mBundle);
		} catch (Exception e) {
			e.printStackTrace();
			mHomeCallback.goToDashboard();
		}
	
	}

	@Override
	public void onBackButtonPressed() {
		super.onBackButtonPressed();

		if(mHandler != null){
			// Back is routed to the handler's submit dialog, so leaving mid-test goes through a
			// confirmation.
			mHandler.showSubmitDialog(true);
		}
	}



	@Override
	public void onCancelTest() {
		// Cancelling leaves without posting any answers.
		mHomeCallback.goBack();
	}
	/**
	 * Set when a connection loss paused a running test, and cleared by the resume branch of the
	 * run-test response.
	 */
	boolean isFromInternetDismiss=false;

	@Override
	public void onInternetDismissal() {
		super.onInternetDismissal();
		Log.d(TAG,"Internet Stopped");
		if(mHandler == null){
			return;
		}
		mHandler.pauseTest();
		isFromInternetDismiss=true;
		VibeReaderDB.openDatabase();
		TestPlayerTimeCorrectionDB db = new TestPlayerTimeCorrectionDB();

		long mUserId = Long.parseLong(mProfilePreference.getUserID());
		long mTestId = mStudentTest.getTest().getId();

		// remember the remaining seconds so the test can resume later
		TestPlayerTimeCorrection teditem = new TestPlayerTimeCorrection(mUserId,mTestId,mHandler.getRemainingTime()/1000,0,jsonData);
		// Saves the remaining whole seconds for this user and test, e.g. 154300 ms is stored as
		// 154, along with the raw run response.
		db.insert(teditem);

		db.getAllTimeCorrectionTestID(teditem);
		VibeReaderDB.closeDatabase();
		Log.d(TAG,"Time Remaining: "+mHandler.getRemainingTime()/1000);
	}

	@Override
	public void onInternetResumed() {
		super.onInternetResumed();
		if(isFromInternetDismiss){
			Log.d(TAG,"Internet Resumed");
			VibeReaderDB.openDatabase();
			TestPlayerTimeCorrectionDB db = new TestPlayerTimeCorrectionDB();

			long mUserId = Long.parseLong(mProfilePreference.getUserID());
			long mTestId = mStudentTest.getTest().getId();

			TestPlayerTimeCorrection teditem = new TestPlayerTimeCorrection(mUserId,mTestId,0,0,"testing");
			teditem = db.getItemCorrection(db.getId(teditem));

			VibeReaderDB.closeDatabase();

			// Stored seconds are sent back in milliseconds, e.g. 42 becomes 42000 and is sent as
			// "00:00:42".
			long timeToDisplay = (long) teditem.getSecRemaining();
			Log.d(TAG,"Time Remaining: "+String.valueOf(timeToDisplay));
			mApi.postRunTest(mProfilePreference.getUserID(), mStudentTest.getTest().getId(), mCSId,getRemainingTimeJSON(timeToDisplay*1000));
		}

	}


	@Override
	public void saveQuestionAnswer(QuestionModel mQuestion,long timeSpent) {
		isSubmitted = false;
		try {
					mApi.postInitialAnswer(mStudentTest.getTest().getId(), setupAddAttempt(mQuestion, timeSpent));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when at least one stored row matches this user and test, and false for an empty or null
	 * list.
	 */
	public boolean isFromServerOut(){
		TestPlayerTimeCorrectionDB db = new TestPlayerTimeCorrectionDB();

		long mUserId = Long.parseLong(mProfilePreference.getUserID());
		long mTestId = mStudentTest.getTest().getId();

		TestPlayerTimeCorrection item = new TestPlayerTimeCorrection(mUserId,mTestId,0,0,"testing");
		List <TestPlayerTimeCorrection> list = db.getAllTimeCorrectionTestID(item);
		if(list != null){
			return list.size() > 0;
		}else{
			return false;
		}
	}
}
