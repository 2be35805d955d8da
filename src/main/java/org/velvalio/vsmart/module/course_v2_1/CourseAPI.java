/*
 * Sends requests to the course, quiz, student and review endpoints and turns their JSON replies
 * into model objects. Each request method builds a URL from the base address given by
 * VibeConstants, sometimes adding the user ID from the stored profile. It then hands the URL to a
 * new HttpClientHelper together with the shared iClientInterface and one of the request codes
 * declared here. The reply comes back through that interface, and a caller then passes the decoded
 * JSONObject to the matching parse method. Most parsers check _meta.status first and catch
 * failures, returning an empty list, an empty record or null instead of throwing. parseQuestion
 * and parseGetReview also replace the markers _qw_, _qe_, _as_ and _ad_ with brackets and braces
 * before they parse nested data.
 */
package org.velvalio.vsmart.module.course_v2_1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VSmartCourseReviewModel;
import org.velvalio.vibereader.model.VSmartCourseStudent;
import org.velvalio.vibereader.model.VSmartCourseStudentInfo;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.model.courseplayer.QuizDetailsModel;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Choices;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Data;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Questions;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Record;
import org.velvalio.vibereader.model.courseplayer.VibeTestPlayerGrade;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.module.testguru_v2_1.QuestionTemplate;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionWithChoices;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.TestModel;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Holds only the context, the interface and a profile made once in the constructor. Each request
 * method creates its own HttpClientHelper, so one instance can start several requests, and the
 * request code passed with each one is the only tag that tells them apart.
 */
public class CourseAPI {

	
	/**
	 * Used both to look up the base API URL through VibeConstants and as the first argument of
	 * every background request.
	 */
	private Context mContext; // parent's context

	/**
	 * Passed to every executeInBackground call together with a request code, and the same instance
	 * is shared by all requests made through this object.
	 */
	private HttpClientInterface iClientInterface;
	/**
	 * Log tag for some of the logging; many other calls log under the literal tag TEST instead.
	 */
	private static final String TAG = "VSmartCourseAPI";
	
	// for should connect
	private static final String BUNDLE_COURSE = "bundleCourses",
								BUNDLE_QUIZZES = "bundleQuizzes",
								BUNDLE_GRADES = "bundleGrades",
								BUNDLE_QUESTION = "bundleQuestions",
								BUNDLE_POSTSCORE = "bundlePostscore",
								BUNDLE_START_SERVERTIMER = "bundleServerTimer",
								BUNDLE_ERROR = "bundleError";
	
	public static final int
							COURSE_ARGS_MSG     = 1,
							QUIZZES_ARGS_MSG   	= 2,
							GRADES_ARGS_MSG		= 3,
							QUESTIONS_ARGS_MSG  = 4,
							STARTSERVER_ARGS_MSG	= 5,
							POSTSCORE_ARGS_MSG	= 6,
							ERROR_ARGS_MSG		= 7;

	// public for should get data object
	public static final int
			COURSE_API_FETCH_COURSES 		= 8,
			COURSE_API_FETCH_QUIZZES 		= 9,
			COURSE_API_FETCH_GRADES 		= 10,
			COURSE_API_FETCH_QUESTIONS 		= 11,
			COURSE_API_FETCH_SERVERTIMER 	= 12,
			COURSE_API_POSTSCORE 			= 13,
			COURSE_API_PREVIEW_QUIZ         = 14,
			COURSE_GET_STUDENT_BYCSID		= 15,
			COURSE_GET_STUDENT_INFO			= 16,
			COURSE_GET_REVIEW				= 17,
			GET_PRE_RUN_TEST				= 18;
	

	/**
	 * Built from the context in the constructor. Its getUserID supplies the user part of the quiz,
	 * grade, question, timer and preview URLs. getAllCourses, the student calls, getPreRunTest and
	 * getReview take their IDs as parameters instead.
	 */
	private VibeVSmartProfile mVSmartProfile;

	//*************************************************************
	//*
	//*	CONSTRUCTION
	//*
	//*************************************************************
	public CourseAPI(Context context, HttpClientInterface clientInterface) {
		this.iClientInterface = clientInterface;
		this.mContext = context;
		this.mVSmartProfile = new VibeVSmartProfile(context);
	}

	//*************************************************************
	//*
	//*	FETCH REQUESTS
	//*
	//*************************************************************
	public void getAllCourses(String userID) {

		// Any exception while building or sending the request is only printed, so this method
		// returns normally and reports no failure to its caller.
		try {
			String urlString = VibeConstants.getAPIBaseURL(mContext);

			// Example: userID 42 gives <base>/v1/courses/user/list/42. The ID is appended as
			// given, with no encoding or check for empty text.
			urlString += "/v1/courses/user/list/" + userID;

			Log.d("TEST", "[VSmartCourseAPI] getAllCourses url: " + urlString);

			HttpClientHelper http = new HttpClientHelper();
			// The request is tagged COURSE_API_FETCH_COURSES, and getAllCoursesV2 uses the same
			// code, so the code alone cannot tell a v1 course reply from a v2 one.
			http.executeInBackground(mContext, urlString, null, null, false, false, null, iClientInterface, COURSE_API_FETCH_COURSES);

		} catch (Exception e)  {
			e.printStackTrace();
		}


	}

	/**
	 * Requests the quizzes of one course for the profile's user, and VibeConstants.getQuiz decides
	 * the URL layout. Nothing here is inside a try, so an exception while building the URL reaches
	 * the caller. The request is tagged COURSE_API_FETCH_QUIZZES.
	 */
	public void fetchQuizzes(String courseID) {

		String url = VibeConstants.getQuiz( VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID(), courseID);
		Log.d(TAG, "VSmartCourseAPI fetchQuizzes URL  : " + url);
		HttpClientHelper client1 = new HttpClientHelper();
		client1.executeInBackground(mContext, url, null, null, false, false, null,iClientInterface, COURSE_API_FETCH_QUIZZES);
	}
	
	/**
	 * Takes no argument: the grades request is built only from the base URL and the profile's user
	 * ID, and it is tagged COURSE_API_FETCH_GRADES.
	 */
	public void fetchGrades() {
		
		

		String url = VibeConstants.getGrades( VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID());
		Log.d(TAG, "VSmartCourseAPI fetchGrades URL : " + url);
		HttpClientHelper client1 = new HttpClientHelper();
		client1.executeInBackground(mContext , url, null, null, false, false, null, iClientInterface, COURSE_API_FETCH_GRADES) ;
	}

	/**
	 * Passes both the profile's user ID and url_userId to VibeConstants.getQuestion, so the URL
	 * can hold two different user IDs; where each one goes is decided by that helper.
	 */
	public void fetchQuestions(String url_quizId, String url_userId) {
		
		String url = VibeConstants.getQuestion( VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID(), url_quizId, url_userId);
		Log.d(TAG, "VSmartCourseAPI fetchQuestions URL : " + url);
		HttpClientHelper client1 = new HttpClientHelper();
		client1.executeInBackground(mContext, url, null, null, false, false, null, iClientInterface, COURSE_API_FETCH_QUESTIONS);

	}

	/**
	 * Builds the URL from the quiz and attempt IDs through getStartServerTimer. The request is
	 * sent before the URL is logged, and it is tagged COURSE_API_FETCH_SERVERTIMER.
	 */
	public void startExamTimer(String quizID, String attempID) {
		
		String startServerTimer = VibeConstants.getStartServerTimer(VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID(), quizID, attempID);
		HttpClientHelper client1 = new HttpClientHelper();

		client1.executeInBackground(mContext, startServerTimer, null, null, false, false, null, iClientInterface, COURSE_API_FETCH_SERVERTIMER);
		Log.d("TEST", "VSmartCourseAPI startExamTimer url : " + startServerTimer);
		
	}
	
	/**
	 * Sends the answer for one question of one attempt. obj is passed as the request payload, and
	 * it must not be null, because obj.toString is called first for the log and would throw
	 * NullPointerException.
	 */
	public void  postScore(String quiz_id, String attempt_id, String question_id, JSONObject obj) {
		

		Log.d("TEST", "VSmartCourseAPI postScore obj : " + obj.toString());

		// Example: quiz 7, attempt 3 and question 15 give
		// <base>/v1/quiz/add/attempt/answers/7/3/15. The IDs are joined with no checks, so an
		// empty ID leaves an empty path segment.
		String postscoreURL = VibeConstants.getAPIBaseURL(mContext)  + "/v1/quiz/add/attempt/answers/" 
											+ quiz_id + "/" 
											+ attempt_id + "/" 
											+ question_id;
		Log.d("TEST", "VSmartCourseAPI postScore url : " + postscoreURL);
		HttpClientHelper client1 = new HttpClientHelper();
		// Unlike the fetch calls, this call passes the payload and true as the fifth argument. The
		// request is tagged COURSE_API_POSTSCORE.
		client1.executeInBackground(mContext, postscoreURL, obj, null, true, false, null, iClientInterface, COURSE_API_POSTSCORE);
		
	}

	public void previewQuiz(String courseID) {
	
		String urlString = VibeConstants.getPreview(  VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID(), courseID);
		Log.d("TEST", "VSmartCourseAPI previewQuiz -------- " +urlString);
		
		HttpClientHelper client1 = new HttpClientHelper();
		// Passes true as the fifth argument, as postScore does, but with no payload. The request
		// is tagged COURSE_API_PREVIEW_QUIZ.
		client1.executeInBackground(mContext, urlString, null, null, true, false, null, iClientInterface, COURSE_API_PREVIEW_QUIZ);
	}



	//*************************************************************
	//*
	//*	PARSERS
	//*
	//*************************************************************

	public ArrayList<CourseListModel> parseCourse(JSONObject data) {
		// Any exception, including one record missing one of the nine keys, drops the whole
		// result: the catch returns a new empty list, not the records read so far.
		try {

			ArrayList<CourseListModel> myCoursesArray = new ArrayList<CourseListModel>();

			Log.d("TEST", "[VSmartCourseAPI parseCourse] response : " + data);
			JSONObject jsonMeta = data.getJSONObject("_meta");
			String status = jsonMeta.getString("status");

			// Status must equal SUCCESS exactly, so a lower-case success gives an empty list.
			// parseGetReview and parsePreRunData compare status without regard to case.
			if (status.equals("SUCCESS")) {

				JSONArray jsonRecordArray = data.getJSONArray("records");

				// Records keep the order in which the server sent them, and each one becomes one
				// CourseListModel.
				for (int vb = 0; vb < jsonRecordArray.length(); vb++) {
					JSONObject recordObj = jsonRecordArray.getJSONObject(vb);

					String course_id = recordObj.getString("course_id");
					String course_name = recordObj.getString("course_name");
					String initial = recordObj.getString("initial");
					String description = recordObj.getString("description");
					String course_code = recordObj.getString("course_code");
					String cs_id = recordObj.getString("cs_id");
					String section_id = recordObj.getString("section_id");
					String schedule = recordObj.getString("schedule");
					String venue = recordObj.getString("venue");

					CourseListModel course = new CourseListModel(course_id, course_name,
							initial, description, course_code, cs_id, section_id,
							schedule, venue);

					myCoursesArray.add(course);
				}

				return myCoursesArray;

			} else {
				// A status other than SUCCESS returns a new empty list, which looks the same to
				// the caller as a successful reply with no records.
				return new ArrayList<CourseListModel>();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<CourseListModel>();
		}
	}

	/**
	 * Reads the same fields as parseCourse plus section_name and uses the ten-argument
	 * CourseListModel constructor. A record without section_name empties the whole result through
	 * the catch.
	 */
	public ArrayList<CourseListModel> parseCourse2(JSONObject data) {
		try {

			ArrayList<CourseListModel> myCoursesArray = new ArrayList<CourseListModel>();

			Log.d("TEST", "[VSmartCourseAPI parseCourse2] response : " + data);
			JSONObject jsonMeta = data.getJSONObject("_meta");
			String status = jsonMeta.getString("status");

			if (status.equals("SUCCESS")) {

				JSONArray jsonRecordArray = data.getJSONArray("records");

				for (int vb = 0; vb < jsonRecordArray.length(); vb++) {
					JSONObject recordObj = jsonRecordArray.getJSONObject(vb);

					String course_id = recordObj.getString("course_id");
					String course_name = recordObj.getString("course_name");
					String initial = recordObj.getString("initial");
					String description = recordObj.getString("description");
					String course_code = recordObj.getString("course_code");
					String cs_id = recordObj.getString("cs_id");
					String section_id = recordObj.getString("section_id");
					String schedule = recordObj.getString("schedule");
					String venue = recordObj.getString("venue");
					String section_name = recordObj.getString("section_name");

					CourseListModel course = new CourseListModel(course_id, course_name,
							initial, description, course_code, cs_id, section_id,
							schedule, venue, section_name);

					myCoursesArray.add(course);
				}

				return myCoursesArray;

			} else {
				return new ArrayList<CourseListModel>();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<CourseListModel>();
		}
	}

	/**
	 * Adds grade_level to the parseCourse2 fields and also requires _meta.count to be above zero.
	 * When either test fails, it returns the empty list it already created rather than a new one.
	 */
	public ArrayList<CourseListModel> parseCourse3(JSONObject data) {
		try {

			ArrayList<CourseListModel> myCoursesArray = new ArrayList<CourseListModel>();

			Log.d("TEST", "[VSmartCourseAPI parseCourse2] response : " + data);
			JSONObject jsonMeta = data.getJSONObject("_meta");
			String status = jsonMeta.getString("status");

			// A count that getInt cannot read as an int throws JSONException, which ends in the
			// catch with an empty list.
			if (status.equals("SUCCESS") && jsonMeta.getInt("count") > 0) {

				JSONArray jsonRecordArray = data.getJSONArray("records");

				for (int vb = 0; vb < jsonRecordArray.length(); vb++) {
					JSONObject recordObj = jsonRecordArray.getJSONObject(vb);

					String course_id = recordObj.getString("course_id");
					String course_name = recordObj.getString("course_name");
					String initial = recordObj.getString("initial");
					String description = recordObj.getString("description");
					String course_code = recordObj.getString("course_code");
					String cs_id = recordObj.getString("cs_id");
					String section_id = recordObj.getString("section_id");
					String schedule = recordObj.getString("schedule");
					String venue = recordObj.getString("venue");
					// grade_level is read before section_name but passed after it: the constructor
					// takes section_name as its tenth argument and grade_level as its eleventh.
					// Both are strings, so swapping them would go unnoticed by the compiler.
					String grade_level = recordObj.getString("grade_level");
					String section_name = recordObj.getString("section_name");

					CourseListModel course = new CourseListModel(course_id, course_name,
							initial, description, course_code, cs_id, section_id,
							schedule, venue, section_name, grade_level);

					myCoursesArray.add(course);
				}

				return myCoursesArray;

			} else {
				return myCoursesArray;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<CourseListModel>();
		}
	}

	/**
	 * Reads _meta.count first and looks at status and records only when the count is above zero. A
	 * zero or null count, a status other than SUCCESS, or a JSONException all give an empty list.
	 * Only JSONException is caught, so a count that is not an integer string throws
	 * NumberFormatException to the caller. A null jsonObj fails in the log line before the try.
	 */
	public ArrayList<QuizDetailsModel> parseQuizz(JSONObject jsonObj) {
		Log.d(TAG, "\n  VSmartCourseAPI parseQuizz jsonObj: " + jsonObj.toString());
		ArrayList<QuizDetailsModel> quizzList = new ArrayList<QuizDetailsModel>();

		try {
			JSONObject jsonMeta = jsonObj.getJSONObject("_meta");
			// A JSON null count is treated as zero. Example: count "3" gives 3, and the records
			// are read; a null count gives "0", the if is skipped, and the empty list is returned.
			String countStr = jsonMeta.isNull("count") ? "0" : jsonMeta.getString("count");
			int count = Integer.parseInt(countStr);

			if (count > 0) {
				String status = jsonMeta.getString("status");

				// Status must equal SUCCESS exactly. getJSONArray throws if records is missing or
				// is not an array, and that exception lands in the catch.
				if (status.equals("SUCCESS") && jsonObj.getJSONArray("records") != JSONObject.NULL) {

					JSONArray jsonRecordArray = jsonObj.getJSONArray("records");

					for (int vb = 0; vb < jsonRecordArray.length(); vb++) {

						JSONObject recordObj = jsonRecordArray.getJSONObject(vb);

						// Each record must contain every key read below except the two level-name
						// keys. A single missing key throws JSONException and discards every quiz,
						// not just that record.
						String id = recordObj.getString("id");

						String qid = recordObj.getString("qid");
						String cs_id = recordObj.getString("cs_id");
						String course_details = recordObj.getString("course_details");
						String quizname = recordObj.getString("name");
						String description = recordObj.getString("description");
						String date_modified = recordObj.getString("date_modified");
						String attempts = recordObj.getString("attempts");
						String date_open = recordObj.getString("date_open");
						String date_close = recordObj.getString("date_close");
						String category_name = recordObj.getString("category_name");
						// The quiz type name is read from the key type_name, not quiz_type_name.
						String quiz_type_name = recordObj.getString("type_name");
						String quiz_stage_name = recordObj.getString("quiz_stage_name");

						// Uses difficulty_level_name when it is present and not null, otherwise
						// proficiency_level_name, otherwise an empty string. isNull is also true
						// for a key that is absent, so either key may be missing entirely.
						String difficulty_level_name = !recordObj.isNull("difficulty_level_name") ? recordObj.getString("difficulty_level_name") : !recordObj.isNull("proficiency_level_name") ? recordObj.getString("proficiency_level_name") : "";

						String learning_skills_name = recordObj.getString("learning_skills_name");
						String time_limit = recordObj.getString("time_limit");
						String show_feedbacks = recordObj.getString("show_feedbacks");
						String allow_review = recordObj.getString("allow_review");
						String passing_rate = recordObj.getString("passing_rate");

						String uid = recordObj.getString("uid");
						String answered = recordObj.getString("answered");
						String attempts_count = recordObj.getString("attempts_count");
						String item_count = recordObj.getString("item_count");


						QuizDetailsModel quiz = new QuizDetailsModel(id, qid, cs_id,
								course_details, quizname, description, date_modified,
								attempts, date_open, date_close, category_name, quiz_type_name, quiz_stage_name, difficulty_level_name,
								learning_skills_name, time_limit, show_feedbacks,
								allow_review, passing_rate, uid, answered, attempts_count, item_count);

						quizzList.add(quiz);
					}

				} else {
					quizzList = new ArrayList<QuizDetailsModel>();
				}

			}


		} catch (JSONException e) {
			e.printStackTrace();
			// Quizzes added before the failure are dropped along with the old list.
			quizzList = new ArrayList<QuizDetailsModel>();
		}
		return quizzList;
	}
	
	/**
	 * Has the same shape as parseQuizz but catches every Exception. A null count is read by
	 * getString as the text null, fails parseInt and ends in the catch, so it gives an empty list
	 * just as a zero count does.
	 */
	public ArrayList<VibeTestPlayerGrade> parseGrades(JSONObject jsonObj) {

		Log.d(TAG, "\n VSmartCourseAPI parseGrades jsonObj " + jsonObj);

		try {

			ArrayList<VibeTestPlayerGrade> gradesArray = new ArrayList<VibeTestPlayerGrade>();


			JSONObject jsonMeta = jsonObj.getJSONObject("_meta");
			String countStr = jsonMeta.getString("count") == JSONObject.NULL ? "0" : jsonMeta.getString("count");
			int count = Integer.parseInt(countStr);

			if (count > 0) {
				String status = jsonMeta.getString("status");

				// Status must equal SUCCESS exactly; otherwise the list stays empty.
				if (status.equals("SUCCESS")) {

					JSONArray jsonRecordArray = jsonObj.getJSONArray("records");

					for (int vb = 0; vb < jsonRecordArray.length(); vb++) {

						JSONObject recordObj = jsonRecordArray.getJSONObject(vb);

						String ca_id = recordObj.getString("ca_id");

						String first_name = recordObj.getString("first_name");
						String last_name = recordObj.getString("last_name");
						String course_code = recordObj.getString("course_code");
						String activity_name = recordObj.getString("activity_name");
						String activity_details = recordObj.getString("activity_details");
						String expected_result = recordObj.getString("expected_result");
						// The record's id key is passed as the message_id argument of
						// VibeTestPlayerGrade.
						String message_id = recordObj.getString("id");
						String user_id = recordObj.getString("user_id");
						String actual_result = recordObj.getString("actual_result");
						String remarks = recordObj.getString("remarks");
						String date_created = recordObj.getString("date_created");

						VibeTestPlayerGrade grades = new VibeTestPlayerGrade(ca_id,
								first_name, last_name, course_code, activity_name,
								activity_details, expected_result, message_id, user_id,
								actual_result, remarks, date_created);

						// Each record must contain all twelve keys; one missing key sends the
						// whole call to the catch and returns an empty list.
						gradesArray.add(grades);
					}

				} else {

					gradesArray = new ArrayList<VibeTestPlayerGrade>();
				}

			}

			return gradesArray;

		} catch (Exception e) {

			e.printStackTrace();
			return new ArrayList<VibeTestPlayerGrade>();
		}
	}
	
	/**
	 * Turns the question reply into one TestPlayerAvail_Record that holds the quiz settings, every
	 * question with its choices, the remaining time and the attempt count. Inside the try, a
	 * failure, a zero count, a status other than SUCCESS, or a records object that carries message
	 * all return the default record made here; only in the last case is the message set. A null
	 * jsonObj throws before the try is reached.
	 */
	public TestPlayerAvail_Record parseQuestion(JSONObject jsonObj) {

		Log.d("TEST", "[VSmartCourseAPI parseQuestion] jsonObj.toString : " + jsonObj.toString());


		TestPlayerAvail_Record studRecord = new TestPlayerAvail_Record();
		JSONObject jsonMeta;
		boolean bStatus = false;
		int count = 0;

		/** restore escaped brackets and braces **/
		String response = jsonObj.toString().replace("_qw_", "[");
		String response1 = response.replace("_qe_", "]");
		String response2 = response1.replace("_as_", "{");
		String response3 = response2.replace("_ad_", "}");
		Log.d("TEST", "[VSmartCourseAPI parseQuestion] jsonString : " + response3);


		try {
			/** decode json object **/
			JSONObject jsonObj_new = new JSONObject(response3);

			jsonMeta = jsonObj_new.getJSONObject("_meta");
			
			if (jsonMeta != null) {
				

				// count is parsed from its string form, so a null or non-numeric count throws
				// NumberFormatException, which the catch handles.
				count = Integer.parseInt(jsonMeta.getString("count"));
				bStatus = jsonMeta.getString("status").equals("SUCCESS");
				
				// Both tests must pass; a positive count with a status other than SUCCESS still
				// returns the default record.
				if (count > 0 && bStatus) {

					// Here records is a single object, not an array as it is in the list parsers.
					JSONObject recordObj = jsonObj_new.getJSONObject("records");

					// A records object with a message key has no quiz data; its text is copied
					// onto the default record, and that record is returned.
					if (!recordObj.has("message")) {

						String attempts_count = recordObj.getString("attempts_count");
						// time_remaining and attempts_count stay strings and are passed to the
						// record without being parsed.
						String time_remaining = recordObj.getString("time_remaining");

						JSONObject dataObj = recordObj.getJSONObject("data");

						String quiz_settings_id = dataObj.getString("quiz_settings_id");
						Log.d(TAG, "" + quiz_settings_id);

						String name = dataObj.getString("name");
						Log.d(TAG, "" + name);

						String description_qset = dataObj.getString("description");
						Log.d(TAG, "" + description_qset);

						String quiz_shuffling_mode = dataObj.getString("quiz_shuffling_mode");
						String quiz_stage_id = dataObj.getString("quiz_stage_id");
						String total_score = dataObj.getString("total_score");

						// Same fallback as parseQuizz: difficulty_level_id, otherwise
						// proficiency_level_id, otherwise an empty string. The level name is
						// chosen the same way further down.
						String difficulty_level_id = (!dataObj.isNull("difficulty_level_id")) ? dataObj.getString("difficulty_level_id") : (!dataObj.isNull("proficiency_level_id")) ? dataObj.getString("proficiency_level_id") : "";

						String quiz_type_id = dataObj.getString("quiz_type_id");
						String quiz_stage_name = dataObj.getString("quiz_stage_name");
						String allow_review = dataObj.getString("allow_review");
						String quiz_category_name = dataObj.getString("quiz_category_name");
						String password = dataObj.getString("password");
						String question_type_name = dataObj.getString("question_type_name");
						String show_feedbacks = dataObj.getString("show_feedbacks");
						String date_close = dataObj.getString("date_close");
						String time_limit = dataObj.getString("time_limit");
						String description = dataObj.getString("description");
						String attempts = dataObj.getString("attempts");
						// The earlier name and description_qset values are only logged. name_qset
						// and description, read from the same keys, are the values passed to
						// TestPlayerAvail_Data.
						String name_qset = dataObj.getString("name");
						String date_open = dataObj.getString("date_open");
						String learning_skills_id = dataObj.getString("learning_skills_id");
						String passing_rate = dataObj.getString("passing_rate");
						String quiz_result_type_id = dataObj.getString("quiz_result_type_id");
						String quiz_category_id = dataObj.getString("quiz_category_id");

						String difficulty_level_name = (!dataObj.isNull("difficulty_level_name")) ? dataObj.getString("difficulty_level_name") : (!dataObj.isNull("proficiency_level_name")) ? dataObj.getString("proficiency_level_name") : "";

						String is_shuffle_answers = dataObj.getString("is_shuffle_answers");
						String is_forced_complete = dataObj.getString("is_forced_complete");
						String learning_skills_name = dataObj.getString("learning_skills_name");

						/** overall data object **/
						TestPlayerAvail_Data quizData = new TestPlayerAvail_Data(quiz_shuffling_mode,
								quiz_stage_id, total_score, difficulty_level_id,
								quiz_type_id, quiz_stage_name, allow_review,
								quiz_category_name, password, question_type_name,
								show_feedbacks, date_close, time_limit,
								description, attempts, name_qset, date_open,
								learning_skills_id, passing_rate, quiz_result_type_id,
								quiz_category_id, difficulty_level_name,
								is_shuffle_answers, is_forced_complete,
								learning_skills_name, quiz_settings_id);


						// Calling get and then toString before parsing accepts questions whether
						// the restored reply holds it as a real array or as a string of JSON text;
						// in both cases it becomes a JSONArray.
						String strQuestions = recordObj.get("questions").toString();

						ArrayList<TestPlayerAvail_Questions> questionsArray = new ArrayList<TestPlayerAvail_Questions>();

						JSONArray jsonQuestionArray = new JSONArray(strQuestions.toString());

						for (int vb = 0; vb < jsonQuestionArray.length(); vb++) {
							JSONObject questionObj = jsonQuestionArray.getJSONObject(vb);

							String id = questionObj.getString("id");
							String quiz_id = questionObj.getString("quiz_id");
							String question_id = questionObj.getString("question_id");
							String question_type_name_qq = questionObj.getString("question_type_name");
							String question_text = questionObj.getString("question_text");

							String points = questionObj.getString("points");

							// A null or absent image_url becomes an empty string; every other key
							// of the question must be present.
							String image_url = (questionObj.isNull("image_url")) ? "" : questionObj.getString("image_url");
							

							ArrayList<TestPlayerAvail_Choices> choicesArray = new ArrayList<TestPlayerAvail_Choices>();
							/** for array **/
							String strChoices = questionObj.get("question_choices").toString();
							// Removing runs of five slashes changes only this log line; strChoices
							// itself is parsed unchanged.
							Log.d(TAG, "parseQuestion rawQuestion : " + strChoices.toString().replaceAll("/////", ""));

							// question_choices is turned into a JSONArray the same way as
							// questions, whether it held an array or text.
							JSONArray jsonChoices = new JSONArray(strChoices);

							for (int i = 0; i < jsonChoices.length(); i++) {

								JSONObject choiceObj = jsonChoices.getJSONObject(i);

								String id_c = choiceObj.getString("id");
								String question_id_c = choiceObj.getString("question_id");
								String is_correct_c = choiceObj.getString("is_correct");
								String text_c = choiceObj.getString("text");
								String suggestive_feedback_c = choiceObj.getString("suggestive_feedback");
								String order_number_c = choiceObj.getString("order_number");
								String is_deleted_c = choiceObj.getString("is_deleted");
								String date_created_c = choiceObj.getString("date_created");
								String date_modified_c = choiceObj.getString("date_modified");

								TestPlayerAvail_Choices choiceModel = new TestPlayerAvail_Choices(
										id_c, question_id_c, text_c,
										suggestive_feedback_c, is_correct_c,
										order_number_c, is_deleted_c,
										date_created_c, date_modified_c);

								choicesArray.add(choiceModel);

							}
							

							// question_type_name is passed for two consecutive parameters of
							// TestPlayerAvail_Questions.
							TestPlayerAvail_Questions questionModel = new TestPlayerAvail_Questions(
									id, quiz_id, question_id,
									question_type_name_qq, question_type_name_qq,
									question_text, choicesArray, points, image_url);

							questionsArray.add(questionModel);
						}
						// Returns a new record on success; studRecord, the default record, is
						// returned only on the other paths.
						return new TestPlayerAvail_Record(questionsArray, quizData,
								time_remaining, attempts_count);

					} else {

						studRecord.setMessage(recordObj.getString("message"));
						return studRecord;
					}

				} else {
					return studRecord;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "[VibeExamPlayerQuestionBoard getQuizByQuizId] Exception : " + e.getMessage());
			return studRecord;
		}



		return studRecord;
	}

	/** Students REQUESTS **/
	public void getStudentsByCsId(String csId) {

		// Only exceptions while building or sending the request are caught and printed; the
		// request is tagged COURSE_GET_STUDENT_BYCSID.
		try {
			String urlString = VibeConstants.getAPIBaseURL(mContext);

			// Example: csId 9 gives <base>/v1/courses/studentsbycsid/9.
			urlString += "/v1/courses/studentsbycsid/" + csId;

			Log.d("TEST", "[VSmartCourseAPI] getStudentsByCsId url: " + urlString);

			HttpClientHelper http = new HttpClientHelper();
			http.executeInBackground(mContext, urlString, null, null, false, false, null, iClientInterface, COURSE_GET_STUDENT_BYCSID);

		} catch (Exception e)  {
			e.printStackTrace();
		}


	}

	/** Students Parsers **/
	public ArrayList<VSmartCourseStudent> parseStudentList(JSONObject data) {
		// A single record missing any of the seven keys sends the whole call to the catch, and an
		// empty list is returned.
		try {

			ArrayList<VSmartCourseStudent> myStudentsList = new ArrayList<VSmartCourseStudent>();

			Log.d("TEST", "[VSmartCourseAPI parseStudentList] response : " + data);
			JSONObject jsonMeta = data.getJSONObject("_meta");
			String status = jsonMeta.getString("status");

			// Status must equal SUCCESS exactly; any other value gives a new empty list.
			if (status.equals("SUCCESS")) {

				JSONArray jsonRecordArray = data.getJSONArray("records");

				for (int vb = 0; vb < jsonRecordArray.length(); vb++) {
					JSONObject recordObj = jsonRecordArray.getJSONObject(vb);

					String id = recordObj.getString("id");
					String first_name = recordObj.getString("first_name");
					String last_name	= recordObj.getString("last_name");
					String level1    = recordObj.getString("level");
					String avatar    = recordObj.getString("avatar");
					// Only contact_number is checked: a value equal to null in any case is
					// replaced by --, while the other six fields keep the text as it is.
					String contact_number	= recordObj.getString("contact_number").equalsIgnoreCase("null") ? "--" : recordObj.getString("contact_number");	;
					String email = recordObj.getString("email");

					VSmartCourseStudent student = new VSmartCourseStudent(id, first_name, last_name, level1, avatar, contact_number, email);

					myStudentsList.add(student);
				}

				return myStudentsList;

			} else {
				return new ArrayList<VSmartCourseStudent>();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<VSmartCourseStudent>();
		}
	}

	/* PROFILE API */

	public void getStudentInfo(String userId) {

		// Exceptions while building or sending are printed, not passed on; the request is tagged
		// COURSE_GET_STUDENT_INFO.
		try {
			String urlString = VibeConstants.getAPIBaseURL(mContext);

			// Example: userId 42 gives <base>/v1/users/42/profile.
			urlString += "/v1/users/" + userId + "/profile";

			Log.d("TEST", "[VSmartCourseAPI] getStudentInfo url: " + urlString);

			HttpClientHelper http = new HttpClientHelper();
			http.executeInBackground(mContext, urlString, null, null, false, false, null, iClientInterface, COURSE_GET_STUDENT_INFO);

		} catch (Exception e)  {
			e.printStackTrace();
		}


	}

	/**
	 * Every field except id turns a value of null, in any letter case, into an empty string. A
	 * missing key still throws JSONException, and the catch then returns an empty list.
	 */
	public ArrayList<VSmartCourseStudentInfo> parseStudentInfo(JSONObject data) {
		try {

			ArrayList<VSmartCourseStudentInfo> myStudentInfoList = new ArrayList<VSmartCourseStudentInfo>();

			Log.d("TEST", "[VSmartCourseAPI parseStudentInfo] response : " + data);
			JSONObject jsonMeta = data.getJSONObject("_meta");
			String status = jsonMeta.getString("status");

			if (status.equals("SUCCESS")) {

				// records is read as an array even though the request names one user; each element
				// becomes its own VSmartCourseStudentInfo.
				JSONArray jsonRecordArray = data.getJSONArray("records");

				for (int vb = 0; vb < jsonRecordArray.length(); vb++) {
					JSONObject recordObj = jsonRecordArray.getJSONObject(vb);

					String id = recordObj.getString("id");
					String user_type	= recordObj.getString("user_type").equalsIgnoreCase("null") ? "" : recordObj.getString("user_type");
					String last_name	= recordObj.getString("last_name").equalsIgnoreCase("null") ? "" : recordObj.getString("last_name");
					String first_name    = recordObj.getString("first_name").equalsIgnoreCase("null") ? "" : recordObj.getString("first_name");
					String mid_name    = recordObj.getString("mid_name").equalsIgnoreCase("null") ? "" : recordObj.getString("mid_name");
					String suffix_name    = recordObj.getString("suffix_name").equalsIgnoreCase("null") ? "" : recordObj.getString("suffix_name");
					String email = recordObj.getString("email").equalsIgnoreCase("null") ? "" : recordObj.getString("email");	;
					String user_name	= recordObj.getString("user_name").equalsIgnoreCase("null") ? "" : recordObj.getString("user_name");
					String avatar    = recordObj.getString("avatar").equalsIgnoreCase("null") ? "" : recordObj.getString("avatar");
					String address    = recordObj.getString("address").equalsIgnoreCase("null") ? "" : recordObj.getString("address");
					String contact    = recordObj.getString("contact").equalsIgnoreCase("null") ? "" : recordObj.getString("contact");
					String contact_person = recordObj.getString("contact_person").equalsIgnoreCase("null") ? "" : recordObj.getString("contact_person");	;
					String birth_date	= recordObj.getString("birth_date").equalsIgnoreCase("null") ? "" : recordObj.getString("birth_date");
					String birth_place = recordObj.getString("birth_place").equalsIgnoreCase("null") ? "" : recordObj.getString("birth_place");
					String nationality = recordObj.getString("nationality").equalsIgnoreCase("null") ? "" : recordObj.getString("nationality");
					String gender = recordObj.getString("gender").equalsIgnoreCase("null") ? "" : recordObj.getString("gender");
					String title	= recordObj.getString("title").equalsIgnoreCase("null") ? "" : recordObj.getString("title");
					String nickname	= recordObj.getString("nickname").equalsIgnoreCase("null") ? "" : recordObj.getString("nickname");
					String spoken_language = recordObj.getString("spoken_language").equalsIgnoreCase("null") ? "" : recordObj.getString("spoken_language");	;
					String about_me	= recordObj.getString("about_me").equalsIgnoreCase("null") ? "" : recordObj.getString("about_me");
					String hobbies	= recordObj.getString("hobbies").equalsIgnoreCase("null") ? "" : recordObj.getString("hobbies");
					String sports    = recordObj.getString("sports").equalsIgnoreCase("null") ? "" : recordObj.getString("sports");
					String facebook = recordObj.getString("facebook").equalsIgnoreCase("null") ? "" : recordObj.getString("facebook");
					String twitter = recordObj.getString("twitter").equalsIgnoreCase("null") ? "" : recordObj.getString("twitter");	;
					String instagram = recordObj.getString("instagram").equalsIgnoreCase("null") ? "" : recordObj.getString("instagram");
					String pre_school_name	= recordObj.getString("pre_school_name").equalsIgnoreCase("null") ? "" : recordObj.getString("pre_school_name");
					String pre_school_address	= recordObj.getString("pre_school_address").equalsIgnoreCase("null") ? "" : recordObj.getString("pre_school_address");
					String pre_school_year    = recordObj.getString("pre_school_year").equalsIgnoreCase("null") ? "" : recordObj.getString("pre_school_year");
					String elem_school_name    = recordObj.getString("elem_school_name").equalsIgnoreCase("null") ? "" : recordObj.getString("elem_school_name");
					String elem_school_address = recordObj.getString("elem_school_address").equalsIgnoreCase("null") ? "" : recordObj.getString("elem_school_address");	;
					String elem_school_year    = recordObj.getString("elem_school_year").equalsIgnoreCase("null") ? "" : recordObj.getString("elem_school_year");
					String high_school_name	= recordObj.getString("high_school_name").equalsIgnoreCase("null") ? "" : recordObj.getString("high_school_name");
					String high_school_address = recordObj.getString("high_school_address").equalsIgnoreCase("null") ? "" : recordObj.getString("high_school_address");
					String high_school_year    = recordObj.getString("high_school_year").equalsIgnoreCase("null") ? "" : recordObj.getString("high_school_year");
					String info_percentage	= recordObj.getString("info_percentage").equalsIgnoreCase("null") ? "" : recordObj.getString("info_percentage");

					// The argument order matters: it goes id, user_type, then last_name before
					// first_name. All arguments are strings, so a wrong order would swap fields
					// without any error.
					VSmartCourseStudentInfo student = new VSmartCourseStudentInfo(id, user_type, last_name, first_name, mid_name, suffix_name, email, user_name,
																					avatar, address, contact, contact_person, birth_date, birth_place,
																					nationality, gender, title, nickname, spoken_language, about_me,
																					hobbies, sports, facebook, twitter, instagram, pre_school_name,
																					pre_school_address, pre_school_year, elem_school_name,
																					elem_school_address, elem_school_year, high_school_name,
																					high_school_address, high_school_year, info_percentage);

					myStudentInfoList.add(student);
				}

				return myStudentInfoList;

			} else {
				return new ArrayList<VSmartCourseStudentInfo>();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<VSmartCourseStudentInfo>();
		}
	}




	/** v2 API **/
	public void getAllCoursesV2(int userId) {

		try {
			// Takes an int user ID and uses the v2 search path. Example: userId 42 gives
			// <base>/v2/courses/search/user/42.
			String urlString = VibeConstants.getAPIBaseURL(mContext) + "/v2/courses/search/user/" + userId;


			Log.d("TEST", "[VSmartCourseAPI] getAllCourses url: " + urlString);

			HttpClientHelper http = new HttpClientHelper();
			// Uses the same request code as getAllCourses, so the v1 and v2 replies arrive under
			// one code.
			http.executeInBackground(mContext, urlString, null, null, false, false, null, iClientInterface, COURSE_API_FETCH_COURSES);

		} catch (Exception e)  {
			e.printStackTrace();
		}


	}

	/** exam/quiz **/
	public void getPreRunTest(int userId, int quizId, int courseSectionId) {

		try {
			// Example: quizId 12, userId 34 and courseSectionId 5 give
			// <base>/v2/quizzes/12/prerun/search/user/34/course_section/5.
			String urlString = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/" + quizId
								+ "/prerun/search/user/" + userId + "/course_section/" + courseSectionId;


			Log.d("TEST", "[Course API] getPreRunTest url: " + urlString);

			HttpClientHelper http = new HttpClientHelper();
			// The request is tagged GET_PRE_RUN_TEST; exceptions while building or sending are
			// printed only.
			http.executeInBackground(mContext, urlString, null, null, false, false, null, iClientInterface, GET_PRE_RUN_TEST);

		} catch (Exception e)  {
			e.printStackTrace();
		}


	}

	/**
	 * Builds a StudentTest from the pre-run reply and the TestModel passed in, and fills that
	 * model's questions. It returns null when status is not success in any letter case, or when
	 * any step outside the attempt block throws, so a single bad field anywhere gives null.
	 */
	public StudentTest parsePreRunData(JSONObject data, TestModel test) {
		Log.d("TEST", "[Course API] parsePreRunData data: " + data);

		StudentTest studentTest = null;

		try {
			JSONObject _metaObj = data.getJSONObject("_meta");
			if(_metaObj.getString("status").equalsIgnoreCase("success")) {

				JSONObject jsonRecords = data.getJSONObject("records");
				JSONObject dataObj = jsonRecords.getJSONObject("data");

				// Numeric fields arrive as strings and are parsed one at a time. A value that is
				// null or not a number throws NumberFormatException, and the method returns null.
				int id = Integer.parseInt(dataObj.getString("id"));
				int quiz_settings_id = Integer.parseInt(dataObj.getString("quiz_settings_id"));

				String name            = dataObj.getString("name");
				String general_instruction       = dataObj.getString("general_instruction");
				String description      = dataObj.getString("description");

				int quiz_category_id     = Integer.parseInt(dataObj.getString("quiz_category_id"));
				int quiz_type_id         = Integer.parseInt(dataObj.getString("quiz_type_id"));
				int quiz_result_type_id  = Integer.parseInt(dataObj.getString("quiz_result_type_id"));
				int learning_skills_id   = Integer.parseInt(dataObj.getString("learning_skills_id"));
				String quiz_category_name = dataObj.getString("quiz_category_name");
				// difficulty_level_id has no proficiency fallback here, unlike in parseQuizz and
				// parseQuestion, so a missing key ends the parse.
				int difficulty_level_id  = Integer.parseInt(dataObj.getString("difficulty_level_id"));

				// These dates go through VibeGUIUtility.convertToLocalDate, while the choice dates
				// below use getDateFromString.
				Date date_open            = VibeGUIUtility.convertToLocalDate( dataObj.getString("date_open") );
				Date date_close           = VibeGUIUtility.convertToLocalDate( dataObj.getString("date_close") );

				int  attempts            = Integer.parseInt(dataObj.getString("attempts"));
				// A flag is true only for the exact text 1, so 0, null or true all give false.
				boolean shuffle_mode = dataObj.getString("quiz_shuffling_mode").equals("1");
				boolean shuffle_answer = dataObj.getString("is_shuffle_answers").equals("1");

				float total_score        = Float.parseFloat(dataObj.getString("total_score"));

				String time_limit        = dataObj.getString("time_limit");
				boolean is_forced_complete = dataObj.getString("is_forced_complete").equals("1");
				String password          = dataObj.getString("password");
				// quiz_stage_id is read with getInt rather than being parsed from a string.
				int quiz_stage_id        = dataObj.getInt("quiz_stage_id");
				boolean show_feedbacks    = dataObj.getString("show_feedbacks").equals("1");
				boolean allow_review      = dataObj.getString("allow_review").equals("1");
				int passing_rate         = Integer.parseInt( dataObj.getString("passing_rate") );
				String quiz_stage_name    = dataObj.getString("quiz_stage_name");

				// test remaining time
				int remainingTime = Integer.parseInt( jsonRecords.getString("time_remaining"));

				// student attempt
				Attempt attempt = null;

				// The attempt is parsed in its own try, so a missing or malformed attempt object
				// leaves attempt null instead of failing the whole test. This inner catch handles
				// only JSONException, so a non-numeric id still reaches the outer catch, and the
				// method returns null.
				try {
					JSONObject jsonAttemptObj = jsonRecords.getJSONObject("attempt");
					int attemptId = Integer.parseInt(jsonAttemptObj.getString("id"));
					int quizId = Integer.parseInt(jsonAttemptObj.getString("quiz_id"));
					int participantId = Integer.parseInt(jsonAttemptObj.getString("participants_id"));
					float score = (float) jsonAttemptObj.getDouble("score");

					Date timeStart = VibeGUIUtility.convertToLocalDate( jsonAttemptObj.getString("time_start") );
					Date timeFinish = VibeGUIUtility.convertToLocalDate( jsonAttemptObj.getString("time_finish") );
					Date dateCreated = VibeGUIUtility.convertToLocalDate( jsonAttemptObj.getString("date_created") );
					Date dateModified = VibeGUIUtility.convertToLocalDate( jsonAttemptObj.getString("date_modified") );
					// is_deleted is read as an int, and only 1 counts as deleted.
					boolean isDeleted = jsonAttemptObj.getInt("is_deleted") == 1;

					attempt = new Attempt(attemptId, quizId, participantId, score, timeStart, timeFinish, dateCreated, dateModified, isDeleted);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// attempt count
				int attemptsCount = jsonRecords.getInt("attempts_count");

				ArrayList<QuestionModel> questions = new ArrayList<>();

				JSONArray jsonQuestionArray = jsonRecords.getJSONArray("questions");

				for(int x = 0; x < jsonQuestionArray.length(); x++) {
					JSONObject jsonQuestionData = jsonQuestionArray.getJSONObject(x);

					// An empty question_id, question_type_id or points string becomes 0. A JSON
					// null becomes the text null instead, fails parsing and makes the method
					// return null.
					int questionID = Integer.parseInt(jsonQuestionData.getString("question_id").isEmpty() ? "0" : jsonQuestionData.getString("question_id"));
					int questionType = Integer.parseInt(jsonQuestionData.getString("question_type_id").isEmpty() ? "0" : jsonQuestionData.getString("question_type_id"));
					String questionText = jsonQuestionData.getString("question_text");
					float questionPoints = Float.parseFloat(jsonQuestionData.getString("points").isEmpty() ? "0" : jsonQuestionData.getString("points"));
					String questionTypeName = jsonQuestionData.getString("question_type_name");

					// question_images must be present as an array. Each entry keeps its index and
					// image, and entries whose image is an empty string are dropped.
					JSONArray jsonQuestionImages = jsonQuestionData.getJSONArray("question_images");

					ArrayList<TextAndID> orderedImageArray = new ArrayList<TextAndID>();
					for(int x1 = 0; x1 < jsonQuestionImages.length(); x1++) {

						TextAndID orderedImg = new TextAndID(
								jsonQuestionImages.getJSONObject(x1).getInt("index"),
								jsonQuestionImages.getJSONObject(x1).getString("image")
						);

						if(!orderedImg.getValue().equals("")) {
							orderedImageArray.add(orderedImg);
						}

					}

					// construct question model
					String hint             = "";
					// hint and the icon path have the same fixed values for every question,
					// whatever its type.
					String icon_photo_url   = "img/testguru_icons/question/question_types/short_answer.png";
					QuestionTemplate questionTemplate = new QuestionTemplate(questionType, questionTypeName,
							hint, icon_photo_url);

					new QuestionModel(questionTemplate);

					// hasChoices on the template built from questionType decides which of the two
					// models below is created.
					if(questionTemplate.hasChoices()) {

						ArrayList<TestGuruQuestionChoice> choices = new ArrayList<>();

						// question_choices is read only for question types that have choices, and
						// getJSONArray throws if the key is missing.
						JSONArray choiceArray   = jsonQuestionData.getJSONArray("question_choices");

						// A choice-type question with an empty choice array is not added, so the
						// result can hold fewer questions than the reply's question array.
						if(choiceArray != null && choiceArray.length() > 0) {

							for (int i = 0; i < choiceArray.length(); i++) {
								JSONObject choice_iJSON = choiceArray.getJSONObject(i);

								int choice_id           = choice_iJSON.getInt("id");
								int choice_question_id  = choice_iJSON.getInt("question_id");

								String text = choice_iJSON.getString("text");
								String suggestiveFeedback = choice_iJSON.getString("suggestive_feedback");

								// is_correct is kept as an int, while is_deleted is turned into a
								// boolean.
								int isCorrect = choice_iJSON.getInt("is_correct");

								int orderNumber = choice_iJSON.getInt("order_number");
								String question_choice_image = choice_iJSON.getString("question_choice_image");

								boolean is_deleted = choice_iJSON.getInt("is_deleted") == 1;

								// A date that does not match yyyy-MM-dd HH:mm:ss becomes null
								// instead of failing the parse.
								Date date_created = getDateFromString(choice_iJSON.getString("date_created"));
								Date date_modified = getDateFromString(choice_iJSON.getString("date_modified"));

								TestGuruQuestionChoice choice_i = new TestGuruQuestionChoice(choice_id, choice_question_id, text, suggestiveFeedback, isCorrect, orderNumber, question_choice_image, is_deleted, date_created, date_modified);
								choices.add(choice_i);
							}

							// Only questionID, the difficulty and learning-skill ids, the text,
							// the points, the template, the images and the choices come from the
							// reply; every other argument is a constant.
							QuestionWithChoices qwc = new QuestionWithChoices(
									questionID, 0, 0, 0, difficulty_level_id, learning_skills_id, "Science Question",
									questionText, "", "", "", questionPoints, false, null, null,
									"", "", questionTemplate, new ArrayList<String>(), orderedImageArray, "",
									choices, "", "", null, null
							);

							questions.add(qwc);

						}

					} else {

						// Uses the same constant arguments as the choice branch, with null in the
						// choices position.
						QuestionModel qwc = new QuestionModel(
								questionID, 0, 0, 0, difficulty_level_id, learning_skills_id, "Science Question",
								questionText, "", "", "", questionPoints, false, null, null,
								"", "", questionTemplate, new ArrayList<String>(), orderedImageArray, "",
								null, "", "", ""
						);

						questions.add(qwc);
					}

				}

				// The TestModel passed in is changed in place: its question list is replaced
				// before the StudentTest that wraps it is created.
				test.setQuestions(questions);

				// set student test model
				studentTest = new StudentTest(test, attemptsCount, remainingTime, attempt);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stays null on every failure path, so callers must check for null before using the
		// result.
		return studentTest;
	}

	/**
	 * Parses yyyy-MM-dd HH:mm:ss in the default time zone, because no zone is set on the
	 * formatter. On ParseException it prints the trace and returns null. A new formatter is made
	 * on each call, since SimpleDateFormat is not thread-safe.
	 */
	@SuppressLint("SimpleDateFormat")
	private Date getDateFromString(String dateString) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			return formatter.parse(dateString);
		}

		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return null;
	}


	/** student user data **/
	public void getReview( int attemptid) {


		// Example: attemptid 77 gives <base>/v1/quiz/attempt/77. This call is not wrapped in a
		// try, and the request is tagged COURSE_GET_REVIEW.
		String urlString = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/attempt/" + attemptid;
		HttpClientHelper client1 = new HttpClientHelper();
		client1.executeInBackground(mContext, urlString, null, null, false, false, null, iClientInterface, COURSE_GET_REVIEW);
		Log.d("TEST", "\n VSmartCourseAPI getReview URL  : " + urlString);

	}

	public ArrayList<VSmartCourseReviewModel> parseGetReview(JSONObject data) {
		// Builds one VSmartCourseReviewModel per record. Each one holds the plain fields, plus
		// either the free answer text or a decoded list of choices. Any exception drops every
		// record read so far and returns an empty list.
		try {

			ArrayList<VSmartCourseReviewModel> reviewData = new ArrayList<VSmartCourseReviewModel>();

			Log.d("TEST", "[VSmartCourseAPI parseGetReview] data : " + "\n" + data);
			JSONObject jsonMeta = data.getJSONObject("_meta");
			String status = jsonMeta.getString("status");
			// Compares the status without regard to case, unlike the course parsers.
			if (status.equalsIgnoreCase("success")) {
				JSONArray jsonRecords = data.getJSONArray("records");

				for (int vb = 0; vb < jsonRecords.length(); vb++) {
					JSONObject recsObj = jsonRecords.getJSONObject(vb);
					String id = recsObj.getString("id");
					// Every field except id turns a value of null, in any letter case, into an
					// empty string.
					String quiz_attempt_id = ((recsObj.getString("quiz_attempt_id")
							.equalsIgnoreCase("null"))) ? ""
							: recsObj.getString("quiz_attempt_id");
					String question_id = ((recsObj.getString("question_id")
							.equalsIgnoreCase("null"))) ? "" : recsObj
							.getString("question_id");
					String question_type_id = ((recsObj.getString(
							"question_type_id").equalsIgnoreCase("null"))) ? ""
							: recsObj.getString("question_type_id");
					String question_text = ((recsObj.getString("question_text")
							.equalsIgnoreCase("null"))) ? "" : recsObj
							.getString("question_text");
					String image_url = ((recsObj.getString("image_url")
							.equalsIgnoreCase("null"))) ? "" : recsObj
							.getString("image_url");
					String score = (recsObj.getString("score")
							.equalsIgnoreCase("null")) ? "" : recsObj
							.getString("score");
					String is_deleted = ((recsObj.getString("is_deleted")
							.equalsIgnoreCase("null"))) ? "" : recsObj
							.getString("is_deleted");
					String date_created = ((recsObj.getString("date_created")
							.equalsIgnoreCase("null"))) ? "" : recsObj
							.getString("date_created");
					String date_modified = ((recsObj.getString("date_modified")
							.equalsIgnoreCase("null"))) ? "" : recsObj
							.getString("date_modified");

					// Exactly one of question_answer_text and question_answer_text_string is
					// filled for each record; the other is left empty.
					ArrayList<VSmartCourseReviewModel.QuestionAnswerText> question_answer_text = new ArrayList<VSmartCourseReviewModel.QuestionAnswerText>();
					String question_answer_text_string = "";

					// question types 6 and 9 carry a plain answer text instead of a choice list
					if (recsObj.getString("question_type_id").equalsIgnoreCase("6") || recsObj.getString("question_type_id").equalsIgnoreCase("9")) {
						// The answer text is kept exactly as received, with no marker decoding and
						// no null mapping. The branch tests the raw question_type_id, so a null
						// type id falls through to the choice-list branch.
						question_answer_text_string = recsObj.getString("question_answer_text");

						question_answer_text = new ArrayList<VSmartCourseReviewModel.QuestionAnswerText>();

					}
					else {

						// Marker decoding as in parseQuestion, applied to this one field. The
						// order of the replacements differs but gives the same result. A null
						// field reads as the text null, fails the JSONArray parse and empties the
						// whole result.
						String response = recsObj.getString("question_answer_text").replace("_qw_", "[");
						String response1 = response.replace("_as_", "{");
						String response2 = response1.replace("_qe_", "]");
						String response3 = response2.replace("_ad_", "}");

						Log.d("TEST", "\n [VSmartCourseAPI parseGetReview] decrypted question_answer_text: " + "\n" + response3);

						question_answer_text = new ArrayList<VSmartCourseReviewModel.QuestionAnswerText>();
						String question_answer_text_string2 = response3;
						JSONArray question_answer_text_array = new JSONArray(question_answer_text_string2);

						for(int i = 0; i < question_answer_text_array.length(); i++) {
							JSONObject json = question_answer_text_array.getJSONObject(i);
							String order_number = json.getString("order_number");
							String id2 = json.getString("id");
							String suggestive_feedback = json.getString("suggestive_feedback");
							// Any value other than the text 0 counts as true, so 1, an empty
							// string and null all mark the choice as correct; is_deleted2 follows
							// the same rule.
							boolean is_correct = (json.getString("is_correct").equals("0")) ? false : true;
							String text = json.getString("text");
							String modified_date = json.getString("date_modified");

							boolean is_deleted2 = (json.getString("is_deleted").equals("0")) ? false : true;
							String date_created2 = json.getString("date_created");

							// user_choice is 0 when the key is absent, because the catch replaces
							// a failed read with the default.
							String user_choice = "0";
							try {
								user_choice = json.getString("user_choice");
							} catch(Exception e) {
								user_choice = "0";
							}

							String question_id2 = json.getString("question_id");

							VSmartCourseReviewModel.QuestionAnswerText q = new VSmartCourseReviewModel.QuestionAnswerText(order_number, id2, suggestive_feedback, is_deleted2, text, modified_date, is_correct, date_created2, user_choice, question_id2);
							question_answer_text.add(q);
						}

						Log.d("TEST", "VSmartCourseAPI parseGetReview question_answer_text.size() --> " + question_answer_text.size());
						// A choice-type record carries an empty free-text answer.
						question_answer_text_string = "";

					}

					VSmartCourseReviewModel reviewModel = new VSmartCourseReviewModel(
							id, quiz_attempt_id, question_id, question_type_id,
							question_text, question_answer_text, question_answer_text_string, image_url, score,
							is_deleted, date_created, date_modified);

					reviewData.add(reviewModel);
				}

				Log.d("TEST", "VSmartCourseAPI parseGetReview reviewData.size() --> " + reviewData.size());

				return reviewData;

			} else {
				return new ArrayList<VSmartCourseReviewModel>();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Reviews parsed before the failure are dropped, and the caller gets an empty list.
			return new ArrayList<VSmartCourseReviewModel>();
		}
	}

}
