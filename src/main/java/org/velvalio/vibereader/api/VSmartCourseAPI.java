/*
 * Builds REST request URLs for courses, quizzes, grades, questions, students and attempt reviews,
 * and turns the JSON replies into model objects. Each request method appends its ids to the base
 * URL from VibeConstants. It then hands the URL to a fresh HttpClientHelper with the shared
 * HttpClientInterface and one of the request-code constants. No request method calls a parser, so
 * the caller must pair each reply with the parse method for that request. Every parser reads an
 * envelope of _meta plus records, and most return an empty result rather than throwing when the
 * data is incomplete.
 */
package org.velvalio.vibereader.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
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
import org.velvalio.vsmart.module.testguru_v2_5.FilteredCourseList;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class VSmartCourseAPI {

	private static final String TAG = "VSmartCourseAPI";
	
	//BUNDLE KEYS
	private final static String BUNDLE_ERROR = "bundleError";
	private final static String BUNDLE_COURSE = "bundleCourses";
	private final static String BUNDLE_QUIZZES = "bundleQuizzes";
	private final static String BUNDLE_GRADES = "bundleGrades";
	private final static String BUNDLE_QUESTION = "bundleQuestions";
	private final static String BUNDLE_START_SERVERTIMER = "bundleServerTimer";
	private final static String BUNDLE_POSTSCORE = "bundlePostscore";

	//MESSAGE.ARG KEYS
	public static final int COURSE_ARGS_MSG = 1;
	/**
	 * Message argument codes run from 1 to 7, one per result kind plus an error code; being
	 * public, they can be compared by code outside this class, and they do not overlap the request
	 * codes 8 to 17 below.
	 */
	public static final int QUIZZES_ARGS_MSG = 2;
	public static final int GRADES_ARGS_MSG = 3;
	public static final int QUESTIONS_ARGS_MSG = 4;
	public static final int STARTSERVER_ARGS_MSG = 5;
	public static final int POSTSCORE_ARGS_MSG = 6;
	public static final int ERROR_ARGS_MSG = 7;

	//METHOD KEYS
	public static final int COURSE_API_FETCH_COURSES = 8;
	/**
	 * Request codes go as the last argument of every executeInBackground call, so each reply can
	 * be matched to its request; all three course fetches share COURSE_API_FETCH_COURSES (8), so
	 * their replies cannot be told apart by this code alone.
	 */
	public static final int COURSE_API_FETCH_QUIZZES = 9;
	public static final int COURSE_API_FETCH_GRADES = 10;
	public static final int COURSE_API_FETCH_QUESTIONS = 11;
	public static final int COURSE_API_FETCH_SERVERTIMER = 12;
	public static final int COURSE_API_POSTSCORE = 13;
	public static final int COURSE_API_PREVIEW_QUIZ = 14;
	public static final int COURSE_GET_STUDENT_BYCSID = 15;
	public static final int COURSE_GET_STUDENT_INFO = 16;

    /**
     * Request code 17 belongs to getReview; a new request kind needs a value not used by any code
     * above, since the request code is the only tag each call passes along.
     */
    public static final int COURSE_GET_REVIEW = 17;

    /**
     * Built once from the constructor's context; fetchQuizzes, fetchGrades, fetchQuestions,
     * startExamTimer and previewQuiz read getUserID() from it on every call, while the course,
     * student and review fetches take their ids as parameters.
     */
    private VibeVSmartProfile mVSmartProfile;
	/**
	 * Passed unchanged to every executeInBackground call together with the request code; no method
	 * in this class calls it directly.
	 */
	private HttpClientInterface iClientInterface;
	/**
	 * Resolves the API base URL on each call and also goes as the first argument of every request.
	 */
	private Context mContext;

	/**
	 * Stores both arguments and creates the profile immediately, so any request method can be
	 * called straight after construction.
	 */
	public VSmartCourseAPI(Context context, HttpClientInterface iClientInterface) {
		this.iClientInterface = iClientInterface;
		this.mContext = context;
		mVSmartProfile = new VibeVSmartProfile(context);
	}

	/**
	 * Requests the v1 course list, e.g. user "42" gives <base>/v1/courses/user/list/42, with the
	 * id appended as given and not encoded; any exception while building or scheduling is only
	 * printed, so the method returns normally either way.
	 */
	public void getAllCourses(String userId) {

        try {
            String fetchUrl = VibeConstants.getAPIBaseURL(mContext) + "/v1/courses/user/list/" + userId;

            Log.d("TEST", "[VSmartCourseAPI] getAllCourses url: " + fetchUrl);

            new HttpClientHelper().executeInBackground(mContext, fetchUrl, null, null, false, false, null, iClientInterface, COURSE_API_FETCH_COURSES);

        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Same pattern over the v2 search path with a numeric id, e.g. 42 gives
	 * <base>/v2/courses/search/user/42, and the same request code as getAllCourses.
	 */
	public void getAllCoursesV2(int userId) {

        try {
            String fetchUrl = VibeConstants.getAPIBaseURL(mContext) + "/v2/courses/search/user/" + userId;

            Log.d("TEST", "[VSmartCourseAPI] getAllCoursesV2 url: " + fetchUrl);

            new HttpClientHelper().executeInBackground(mContext, fetchUrl, null, null, false, false, null, iClientInterface, COURSE_API_FETCH_COURSES);

        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Paged variant in which limit and currentPage go into the query string unchecked, so zero or
	 * negative values are sent exactly as passed.
	 */
	public void getAllCoursesV2(int userId, int limit, int currentPage) {

        try {
            // For example, userId 42, limit 20 and currentPage 3 give
            // <base>/v2/courses/list/user/42?limit=20&current_page=3.
            String fetchUrl = VibeConstants.getAPIBaseURL(mContext) + "/v2/courses/list/user/" + userId;
            // The first parameter must open the query with ? and the second continue it with &, so
            // these two appends must stay in this order.
            fetchUrl += "?limit=" + limit;
			fetchUrl += "&current_page=" + currentPage;

            Log.d("TEST", "[VSmartCourseAPI] getAllCoursesV2 url: " + fetchUrl);

            new HttpClientHelper().executeInBackground(mContext, fetchUrl, null, null, false, false, null, iClientInterface, COURSE_API_FETCH_COURSES);

        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * The URL comes from VibeConstants.getQuiz with the base URL, the profile's user id and
	 * subscriptionId; there is no try/catch here, unlike the course fetches, so an exception while
	 * building the URL reaches the caller.
	 */
	public void fetchQuizzes(String subscriptionId){

		String apiJSONUrl = VibeConstants.getQuiz(VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID(), subscriptionId);

		Log.d(TAG, "VSmartCourseAPI fetchQuizzes URL  : " + apiJSONUrl);
		
		new HttpClientHelper().executeInBackground(mContext, apiJSONUrl, null, null, false, false, null, iClientInterface, COURSE_API_FETCH_QUIZZES);
	}
	
	/**
	 * Takes no arguments because the grades URL depends only on the profile's user id, so repeated
	 * calls for the same user request the same resource.
	 */
	public void fetchGrades(){

		String apiJSONUrl = VibeConstants.getGrades(VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID());
		
		Log.d(TAG, "VSmartCourseAPI fetchGrades URL : " + apiJSONUrl);
		
		new HttpClientHelper().executeInBackground(mContext, apiJSONUrl, null, null, false, false, null, iClientInterface, COURSE_API_FETCH_GRADES);
	}
	
	/**
	 * Combines the profile's user id with csId and quizId through VibeConstants.getQuestion; both
	 * ids pass through as given.
	 */
	public void fetchQuestions(String csId, String quizId){
		
		String apiJSONUrl = VibeConstants.getQuestion(VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID(), csId, quizId);
		
		Log.d(TAG, "VSmartCourseAPI fetchQuestions URL : " + apiJSONUrl);
		
		new HttpClientHelper().executeInBackground(mContext, apiJSONUrl, null, null, false, false, null, iClientInterface, COURSE_API_FETCH_QUESTIONS);
	}
	
	/**
	 * jsonObject stays null, so the third argument matches the plain fetches; the URL is logged
	 * only after the request has been handed off.
	 */
	public void startExamTimer(String quizId , String quizAttemptId){
		
		JSONObject jsonObject = null;
		
		String apiJSONUrl = VibeConstants.getStartServerTimer(VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID(), quizId, quizAttemptId);
		
		new HttpClientHelper().executeInBackground(mContext, apiJSONUrl, jsonObject, null, false, false, null, iClientInterface, COURSE_API_FETCH_SERVERTIMER);
		
		Log.d("TEST", "VSmartCourseAPI startExamTimer url : " + apiJSONUrl);
	}
	
	/**
	 * Built by concatenation rather than through VibeConstants, so quizId 5, attempt 12 and
	 * question 30 give <base>/v1/quiz/add/attempt/answers/5/12/30; unlike the fetches it passes
	 * jsonData as the third argument and true as the fifth.
	 */
	public void postScore(String quizId, String quizAttemptId, String questionId, JSONObject jsonData){
		
		String apiJSONUrl = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/add/attempt/answers/" + quizId + "/" + quizAttemptId + "/" + questionId;
		
		Log.d("TEST", "VSmartCourseAPI postScore url : " + apiJSONUrl);
		
		new HttpClientHelper().executeInBackground(mContext, apiJSONUrl, jsonData, null, true, false, null, iClientInterface, COURSE_API_POSTSCORE);
	}
	
	/**
	 * Uses getPreview with the profile's user id and courseId; like postScore it passes true as
	 * the fifth argument, but with no JSON body.
	 */
	public void previewQuiz(String courseId){
		
		String apiJSONUrl = VibeConstants.getPreview(VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID(), courseId);
		
		Log.d("TEST", "VSmartCourseAPI previewQuiz -------- " + apiJSONUrl);
		
		new HttpClientHelper().executeInBackground(mContext, apiJSONUrl, null, null, true, false, null, iClientInterface, COURSE_API_PREVIEW_QUIZ);
	}
	
	/**
	 * _meta.status must equal SUCCESS exactly, with case counted, and then each element of records
	 * becomes a CourseListModel built from nine string fields. A missing _meta, records or any of
	 * the nine keys throws, and the catch returns an empty list, dropping any records already
	 * parsed. Example: SUCCESS with two complete records gives two models; FAIL gives an empty
	 * list.
	 */
	public ArrayList<CourseListModel> parseCourse(JSONObject jsonObj) {
        try {
            ArrayList<CourseListModel> courseListData = new ArrayList<CourseListModel>();

            Log.d("TEST", "[VSmartCourseAPI parseCourse] response : " + jsonObj);

            JSONObject _metaJsonObj = jsonObj.getJSONObject("_meta");
            String status = _metaJsonObj.getString("status");

            if (status.equals("SUCCESS")) {
                JSONArray recordsJsonArray = jsonObj.getJSONArray("records");

                for (int i = 0; i < recordsJsonArray.length(); i++) {

                    JSONObject jsonSubDataObj = recordsJsonArray.getJSONObject(i);

                    // getString also accepts numbers, so course_id 7 is read as "7", and a JSON
                    // null comes back as the text null instead of failing.
                    String courseId = jsonSubDataObj.getString("course_id");
                    String courseName = jsonSubDataObj.getString("course_name");
                    String initial = jsonSubDataObj.getString("initial");
                    String description = jsonSubDataObj.getString("description");
                    String courseCode = jsonSubDataObj.getString("course_code");

                    String csId = jsonSubDataObj.getString("cs_id");
                    String sectionId = jsonSubDataObj.getString("section_id");
                    String schedule = jsonSubDataObj.getString("schedule");
                    String venue = jsonSubDataObj.getString("venue");

                    CourseListModel course = new CourseListModel(courseId, courseName, initial, description, courseCode, csId, sectionId, schedule, venue);

                    courseListData.add(course);

                }

                return courseListData;
            } else {
                return new ArrayList<CourseListModel>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<CourseListModel>();
        }
    }

	/**
	 * Same flow as parseCourse but section_name is also required and passed as a tenth argument,
	 * which selects the longer CourseListModel constructor; one record lacking section_name
	 * empties the whole result.
	 */
	public ArrayList<CourseListModel> parseCourse2(JSONObject jsonObj) {
		try {
			ArrayList<CourseListModel> courseListData = new ArrayList<CourseListModel>();
			
			Log.d("TEST", "[VSmartCourseAPI parseCourse2] response : " + jsonObj);
			
			JSONObject _metaJsonObj = jsonObj.getJSONObject("_meta");
			String status = _metaJsonObj.getString("status");
			
			if (status.equals("SUCCESS")) {
				JSONArray recordsJsonArray = jsonObj.getJSONArray("records");
				
				for (int i = 0 ; i < recordsJsonArray.length() ; i++){

					JSONObject jsonSubDataObj = recordsJsonArray.getJSONObject(i);

					String courseId = jsonSubDataObj.getString("course_id");
					String courseName = jsonSubDataObj.getString("course_name");
					String initial = jsonSubDataObj.getString("initial");
					String description = jsonSubDataObj.getString("description");
					String courseCode = jsonSubDataObj.getString("course_code");

					String csId = jsonSubDataObj.getString("cs_id");
					String sectionId = jsonSubDataObj.getString("section_id");
					String schedule = jsonSubDataObj.getString("schedule");
					String venue = jsonSubDataObj.getString("venue");
					String sectionName = jsonSubDataObj.getString("section_name");

					CourseListModel course = new CourseListModel(
							courseId, courseName, initial, description, courseCode, csId, sectionId, schedule, venue, sectionName
					);
					
					courseListData.add(course);
					
				}
				
				return courseListData;
			} else {
				return new ArrayList<CourseListModel>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<CourseListModel>();
		}
	}

	/**
	 * Adds a _meta.count gate, so records are read only when status is SUCCESS and count is above
	 * zero; otherwise the still-empty list is returned. A missing count throws and also gives an
	 * empty list. grade_level is read before section_name but passed after it, following the
	 * constructor's parameter order.
	 */
	public ArrayList<CourseListModel> parseCourse3(JSONObject jsonObj) {
		try {
			ArrayList<CourseListModel> courseListData = new ArrayList<CourseListModel>();
			
			Log.d("TEST", "[VSmartCourseAPI parseCourse2] response : " + jsonObj);
			
			JSONObject _metaJsonObj = jsonObj.getJSONObject("_meta");
			String status = _metaJsonObj.getString("status");
			int count = _metaJsonObj.getInt("count");

			// count only gates the loop, while the number of models follows the records array
			// length, so count 1 with three records still gives three models.
			if (status.equals("SUCCESS") && count > 0) {
				JSONArray recordsJsonArray = jsonObj.getJSONArray("records");
				
				for (int i = 0 ; i < recordsJsonArray.length() ; i++){

					JSONObject jsonSubDataObj = recordsJsonArray.getJSONObject(i);

					String courseId = jsonSubDataObj.getString("course_id");
					String courseName = jsonSubDataObj.getString("course_name");
					String initial = jsonSubDataObj.getString("initial");
					String description = jsonSubDataObj.getString("description");
					String courseCode = jsonSubDataObj.getString("course_code");

					String csId = jsonSubDataObj.getString("cs_id");
					String sectionId = jsonSubDataObj.getString("section_id");
					String schedule = jsonSubDataObj.getString("schedule");
					String venue = jsonSubDataObj.getString("venue");
					String gradeLevel = jsonSubDataObj.getString("grade_level");
					String sectionName = jsonSubDataObj.getString("section_name");

					CourseListModel course = new CourseListModel(
							courseId, courseName, initial, description, courseCode, csId, sectionId, schedule, venue, sectionName, gradeLevel
					);
					
					courseListData.add(course);
					
				}
			}

			return courseListData;
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<CourseListModel>();
		}
	}

	/**
	 * Reads the paged envelope, where records is an object holding a data array and a pagination
	 * object. There are three outcomes: a filled FilteredCourseList on success, null when status
	 * is not SUCCESS or count is zero or less, and an empty FilteredCourseList when parsing
	 * throws. Callers must handle null separately from the empty result.
	 */
	public FilteredCourseList parseCourse4(JSONObject jsonObj) {
		try {
			ArrayList<CourseListModel> courseListData = new ArrayList<>();
			
			Log.d("TEST", "[VSmartCourseAPI parseCourse4] response : " + jsonObj);
			
			JSONObject _metaJsonObj = jsonObj.getJSONObject("_meta");
			String status = _metaJsonObj.getString("status");
			int count = _metaJsonObj.getInt("count");

			if (status.equals("SUCCESS") && count > 0) {
				JSONObject recordsJsonObject = jsonObj.getJSONObject("records");

				JSONArray recordsJsonArray = recordsJsonObject.getJSONArray("data");
				
				for (int i = 0 ; i < recordsJsonArray.length() ; i++){

					JSONObject jsonSubDataObj = recordsJsonArray.getJSONObject(i);

					String courseId = jsonSubDataObj.getString("course_id");
					String courseName = jsonSubDataObj.getString("course_name");
					String initial = jsonSubDataObj.getString("initial");
					String description = jsonSubDataObj.getString("description");
					String courseCode = jsonSubDataObj.getString("course_code");

					String csId = jsonSubDataObj.getString("cs_id");
					String sectionId = jsonSubDataObj.getString("section_id");
					String schedule = jsonSubDataObj.getString("schedule");
					String venue = jsonSubDataObj.getString("venue");
					String gradeLevel = jsonSubDataObj.getString("grade_level");
					String schoolLevel = jsonSubDataObj.getString("school_level");
					String sectionName = jsonSubDataObj.getString("section_name");
					// isNull is true for a missing key as well as a JSON null, giving 0; otherwise
					// the value is read as text and parsed, so 3 and "3" both become 3, while
					// non-numeric text throws and empties the whole result.
					int grade_level_id = jsonSubDataObj.isNull("grade_level_id") ? 0 : Integer.parseInt(jsonSubDataObj.getString("grade_level_id"));
					int school_level_id = jsonSubDataObj.isNull("school_level_id") ? 0 : Integer.parseInt(jsonSubDataObj.getString("school_level_id"));

					// The literal string "null" fills the twelfth constructor argument, and
					// schoolLevel, though read before sectionName, goes last.
					CourseListModel course = new CourseListModel(
							courseId, courseName, initial, description, courseCode, csId, sectionId, schedule, venue, sectionName, gradeLevel,"null",grade_level_id,school_level_id,schoolLevel
					);
					
					courseListData.add(course);
					
				}

				// pagination is read only after every record has parsed, so a missing pagination
				// object throws and discards the models already built.
				JSONObject jsonPageObj = recordsJsonObject.getJSONObject("pagination");

				// Defaults when a key is missing or null are current_page 1, total_filtered 1,
				// total_items 0 and total_pages 0. current_page goes through getString and
				// parseInt, so it may arrive as a number or as text. Example: {current_page:"2",
				// total_pages:5} gives page 2 of 5, with 0 items and 1 filtered.
				int current_page = jsonPageObj.isNull("current_page") ? 1 : Integer.parseInt(jsonPageObj.getString("current_page"));
				int total_filtered = jsonPageObj.isNull("total_filtered") ? 1 : jsonPageObj.getInt("total_filtered");
				int total_items = jsonPageObj.isNull("total_items") ? 0 : jsonPageObj.getInt("total_items");
				int total_pages = jsonPageObj.isNull("total_pages") ? 0 : jsonPageObj.getInt("total_pages");

				// The arguments go in the order list, total_filtered, current_page, total_pages,
				// total_items, which is not the order the values were read in.
				FilteredCourseList filteredCourseList = new FilteredCourseList(
						courseListData, total_filtered, current_page, total_pages, total_items);

				return filteredCourseList;
			}

			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return new FilteredCourseList();
		}
	}


	/**
	 * Same envelope and three outcomes as parseCourse4, but it returns the testguru_v2_1
	 * FilteredCourseList, written in full because the import binds the short name to
	 * testguru_v2_5. Each string field falls back to an empty string, so sparse records still
	 * parse, and among the fields only non-numeric level ids can throw.
	 */
	public org.velvalio.vsmart.module.testguru_v2_1.FilteredCourseList parseCourse4_v2_1(JSONObject jsonObj) {
		try {
			ArrayList<CourseListModel> courseListData = new ArrayList<CourseListModel>();

			Log.d("TEST", "[VSmartCourseAPI parseCourse4] response : " + jsonObj);

			JSONObject _metaJsonObj = jsonObj.getJSONObject("_meta");
			String status = _metaJsonObj.getString("status");
			int count = _metaJsonObj.getInt("count");

			if (status.equals("SUCCESS") && count > 0) {
				JSONObject recordsJsonObject = jsonObj.getJSONObject("records");

				JSONArray recordsJsonArray = recordsJsonObject.getJSONArray("data");

				for (int i = 0; i < recordsJsonArray.length(); i++) {

					JSONObject jsonSubDataObj = recordsJsonArray.getJSONObject(i);

					// Example: a record holding only course_id 9 and course_name Math gives "9",
					// "Math", empty strings for the other text fields and 0 for both level ids.
					String courseId = jsonSubDataObj.isNull("course_id") ? ""
							: jsonSubDataObj.getString("course_id");
					String courseName = jsonSubDataObj.isNull("course_name") ? ""
							: jsonSubDataObj.getString("course_name");
					String initial = jsonSubDataObj.isNull("initial") ? ""
							: jsonSubDataObj.getString("initial");
					String description = jsonSubDataObj.isNull("description") ? ""
							: jsonSubDataObj.getString("description");
					String courseCode = jsonSubDataObj.isNull("course_code") ? ""
							: jsonSubDataObj.getString("course_code");

					String csId = jsonSubDataObj.isNull("cs_id") ? ""
							: jsonSubDataObj.getString("cs_id");
					String sectionId = jsonSubDataObj.isNull("section_id") ? ""
							: jsonSubDataObj.getString("section_id");
					String schedule = jsonSubDataObj.isNull("schedule") ? ""
							: jsonSubDataObj.getString("schedule");
					String venue = jsonSubDataObj.isNull("venue") ? ""
							: jsonSubDataObj.getString("venue");
					String gradeLevel = jsonSubDataObj.isNull("grade_level") ? ""
							: jsonSubDataObj.getString("grade_level");
					String schoolLevel = jsonSubDataObj.isNull("school_level") ? ""
							: jsonSubDataObj.getString("school_level");
					String sectionName = jsonSubDataObj.isNull("section_name") ? ""
							: jsonSubDataObj.getString("section_name");
					int grade_level_id = jsonSubDataObj.isNull("grade_level_id") ? 0 : Integer.parseInt(jsonSubDataObj.getString("grade_level_id"));
					int school_level_id = jsonSubDataObj.isNull("school_level_id") ? 0 : Integer.parseInt(jsonSubDataObj.getString("school_level_id"));

					CourseListModel course = new CourseListModel(
							courseId, courseName, initial, description, courseCode, csId, sectionId, schedule, venue, sectionName, gradeLevel,"null",grade_level_id,school_level_id,schoolLevel
					);

					courseListData.add(course);

				}

				JSONObject jsonPageObj = recordsJsonObject.getJSONObject("pagination");

				int current_page = jsonPageObj.isNull("current_page") ? 1 : Integer.parseInt(jsonPageObj.getString("current_page"));
				int total_filtered = jsonPageObj.isNull("total_filtered") ? 1 : jsonPageObj.getInt("total_filtered");
				int total_items = jsonPageObj.isNull("total_items") ? 0 : jsonPageObj.getInt("total_items");
				int total_pages = jsonPageObj.isNull("total_pages") ? 0 : jsonPageObj.getInt("total_pages");

				org.velvalio.vsmart.module.testguru_v2_1.FilteredCourseList filteredCourseList = new org.velvalio.vsmart.module.testguru_v2_1.FilteredCourseList(
						courseListData, total_filtered, current_page, total_pages, total_items);

				return filteredCourseList;
			}

			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return new org.velvalio.vsmart.module.testguru_v2_1.FilteredCourseList();
		}
	}

	/**
	 * Catches only JSONException, unlike the other parsers, and logs jsonObj before the try, so a
	 * null jsonObj fails at the log call and the exception reaches the caller. The list is created
	 * first so that the zero-count exit can return it.
	 */
	public ArrayList<QuizDetailsModel> parseQuizz(JSONObject jsonObj) {

		Log.d(TAG, "\n  VSmartCourseAPI parseQuizz jsonObj: " + jsonObj.toString());

		ArrayList<QuizDetailsModel> courseListData = new ArrayList<QuizDetailsModel>();

		try {

			JSONObject _metaJsonObj = jsonObj.getJSONObject("_meta");

			// A missing or null count is treated as 0 and returns the empty list before status is
			// looked at; a count such as 3 goes on, while non-numeric text throws
			// NumberFormatException, which the JSONException handler does not catch.
			if (Integer.parseInt(_metaJsonObj.isNull("count") ? "0" : _metaJsonObj.getString("count")) <= 0) {
				return courseListData;
			}
	
			String status = _metaJsonObj.getString("status");

			// getJSONArray throws JSONException when records is absent or not an array, and the
			// catch then returns an empty list.
			if (status.equals("SUCCESS") && jsonObj.getJSONArray("records") != JSONObject.NULL) {

				JSONArray recordsJsonArray = jsonObj.getJSONArray("records");
				
				for (int i = 0 ; i < recordsJsonArray.length() ; i++){
					
					JSONObject jsonDataObj = recordsJsonArray.getJSONObject(i);
//					id,qid,cs_id,course_details,name,description,date_modified,attempts,
//					date_open,date_close,category_name,type_name,quiz_stage_name,
//					difficulty_level_name or proficiency_level_name,
//					learning_skills_name,time_limit,show_feedbacks,allow_review,
//					passing_rate,uid,answered,attempts_count,item_count
					
					String id = jsonDataObj.getString("id");
					
					String qid = jsonDataObj.getString("qid");
					String cs_id = jsonDataObj.getString("cs_id");
					String course_details = jsonDataObj.getString("course_details");
					String exam_name = jsonDataObj.getString("name");
					String description = jsonDataObj.getString("description");
					String date_modified = jsonDataObj.getString("date_modified");
					
					String attempts = jsonDataObj.getString("attempts");
					String date_open = jsonDataObj.getString("date_open");
					String date_close = jsonDataObj.getString("date_close");
					String quiz_category_name = jsonDataObj.getString("category_name");
					String quiz_type_name = jsonDataObj.getString("type_name");
					
					String quiz_stage_name = jsonDataObj.getString("quiz_stage_name");
					// Takes difficulty_level_name when present and non-null, else
					// proficiency_level_name, else an empty string; e.g. difficulty_level_name
					// null with proficiency_level_name Advanced gives Advanced.
					String difficulty_level_name = !jsonDataObj.isNull("difficulty_level_name") ? jsonDataObj.getString("difficulty_level_name") : (!jsonDataObj.isNull("proficiency_level_name") ? jsonDataObj.getString("proficiency_level_name") : "");
					String learning_skills_name = jsonDataObj.getString("learning_skills_name");
					String time_limit = jsonDataObj.getString("time_limit");
					
					String show_feedbacks = jsonDataObj.getString("show_feedbacks");
					String allow_review = jsonDataObj.getString("allow_review");
					String passing_rate = jsonDataObj.getString("passing_rate");
					
					String uid = jsonDataObj.getString("uid");
					String answered = jsonDataObj.getString("answered");
					String attempts_count = jsonDataObj.getString("attempts_count");
					String item_count = jsonDataObj.getString("item_count");
					
					// The arguments follow the field list in the comment above; every other field
					// is required, and one missing key in any quiz throws and empties the result.
					courseListData.add(new QuizDetailsModel(
									id,qid, cs_id, course_details, exam_name, 
									description, date_modified, attempts, 
									date_open, date_close, quiz_category_name, quiz_type_name,
									quiz_stage_name, difficulty_level_name, learning_skills_name,
									time_limit, show_feedbacks, allow_review, 
									passing_rate, uid, answered, attempts_count, item_count)
									);
					
				}
				
				return courseListData;
			} 

			return new ArrayList<QuizDetailsModel>();
		} catch (JSONException e) {
			e.printStackTrace();
			return new ArrayList<QuizDetailsModel>();
		}
	}
	
	/**
	 * count is read as text and must parse to a number above zero. A missing count throws
	 * JSONException, and a JSON null (read as "null") or other non-numeric text throws
	 * NumberFormatException. The Exception handler catches both and returns an empty list.
	 */
	public ArrayList<VibeTestPlayerGrade> parseGrades(JSONObject jsonObj) {
		try {
			Log.d(TAG, "\n VSmartCourseAPI parseGrades jsonObj " + jsonObj);
			ArrayList<VibeTestPlayerGrade> gradesListData = new ArrayList<VibeTestPlayerGrade>();

			JSONObject _metaJsonObj = jsonObj.getJSONObject("_meta");

			if (Integer.parseInt(_metaJsonObj.getString("count") == JSONObject.NULL ? "0" : _metaJsonObj.getString("count")) <= 0) {
				return gradesListData;
			}

			String status = _metaJsonObj.getString("status");
			
			// status must equal SUCCESS exactly, so any other value, including lowercase success,
			// gives an empty list.
			if (status.equals("SUCCESS")) {
				JSONArray recordsJsonArray = jsonObj.getJSONArray("records");
				
				for (int i = 0 ; i < recordsJsonArray.length() ; i++){
					
					JSONObject jsonSubDataObj = recordsJsonArray.getJSONObject(i);
//					ca_id,first_name,last_name,course_code,activity_name,
//					activity_details,expected_result,id,user_id,actual_result,
//					remarks,date_created
					
					String ca_id = jsonSubDataObj.getString("ca_id");
					
					String first_name = jsonSubDataObj.getString("first_name");
					String last_name = jsonSubDataObj.getString("last_name");
					String course_code = jsonSubDataObj.getString("course_code");
					
					String activity_name = jsonSubDataObj.getString("activity_name");
					String activity_details = jsonSubDataObj.getString("activity_details");
					String expected_result = jsonSubDataObj.getString("expected_result");
					
					String id = jsonSubDataObj.getString("id");
					String user_id = jsonSubDataObj.getString("user_id");
					String actual_result = jsonSubDataObj.getString("actual_result");
					
					String remarks = jsonSubDataObj.getString("remarks");
					String date_created = jsonSubDataObj.getString("date_created");
					
					
					// Twelve required strings, passed in the order of the field comment above; one
					// missing key in any record discards every grade.
					VibeTestPlayerGrade vibeTestPlayerGrade = new VibeTestPlayerGrade(
									ca_id,first_name,last_name,
									course_code, activity_name,activity_details,
									expected_result,id,user_id,
									actual_result,remarks,date_created);
					
					gradesListData.add(vibeTestPlayerGrade);
					
				}
				
				return gradesListData;
			} else {
				return new ArrayList<VibeTestPlayerGrade>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<VibeTestPlayerGrade>();
		}
	}

	/**
	 * Builds one TestPlayerAvail_Record holding the quiz settings, the questions with their
	 * choices, time_remaining and attempts_count. The empty record created first is returned by
	 * every early exit and by the catch. The one exception is the message case, where only the
	 * message is set.
	 */
	public TestPlayerAvail_Record parseQuestion(JSONObject jsonObj){

		Log.d("TEST", "[VSmartCourseAPI parseQuestion] jsonObj.toString : " + jsonObj.toString());

		TestPlayerAvail_Record testPlayerAvail_Record = new TestPlayerAvail_Record();

		// restore brackets and braces that the server sends as placeholders
		String jsonData = jsonObj.toString();
		// The replacement runs over the whole serialized object, so these tokens become brackets
		// or braces anywhere they occur, including inside question or choice text, before the text
		// is parsed again.
		jsonData = jsonData.replace("_qw_", "[");
		jsonData = jsonData.replace("_qe_", "]");
		jsonData = jsonData.replace("_as_", "{");
		jsonData = jsonData.replace("_ad_", "}");

		Log.d("TEST", "[VSmartCourseAPI parseQuestion] jsonString : " + jsonData);

		try {

			// The edited text is parsed into a new jsonObj; if it is no longer valid JSON, the
			// catch returns the empty record.
			jsonObj = new JSONObject(jsonData);

			JSONObject _metaJsonObj = jsonObj.getJSONObject("_meta");
			if (_metaJsonObj == null) {

				return testPlayerAvail_Record;
			} else {

				// count is parsed from text; count 0, a non-numeric count that throws into the
				// catch, or a status other than SUCCESS all return the empty record.
				int count = Integer.parseInt(_metaJsonObj.getString("count") );
				boolean status = _metaJsonObj.getString("status").equals("SUCCESS");

				if (count <= 0 || !status) {
					return testPlayerAvail_Record;
				}

			}

			JSONObject recordsJsonArray = jsonObj.getJSONObject("records");

			// A records object that carries message ends the parse: the record receives only that
			// message, and questions, settings and timing stay unset.
			if (recordsJsonArray.has("message")) {

				String message = recordsJsonArray.getString("message");

				testPlayerAvail_Record.setMessage(message);

				return testPlayerAvail_Record;
			} 

			// Both come from the records object itself, not from data, and are required even
			// though only the final constructor uses them.
			String attempts_count = recordsJsonArray.getString("attempts_count");
			String time_remaining = recordsJsonArray.getString("time_remaining");

				JSONObject dataJsonArray = recordsJsonArray.getJSONObject("data");

				// These log calls use getString, so a missing quiz_settings_id, name or
				// description already throws here and returns the empty record.
				Log.d("VSmartCourseAPI",  "" + dataJsonArray.getString("quiz_settings_id"));
				Log.d("VSmartCourseAPI",  "" + dataJsonArray.getString("name"));
				Log.d("VSmartCourseAPI",  "" + dataJsonArray.getString("description"));
				String quiz_shuffling_mode = dataJsonArray.getString("quiz_shuffling_mode");
				String quiz_stage_id = dataJsonArray.getString("quiz_stage_id");
				String total_score = dataJsonArray.getString("total_score");
				// Uses the same fallback as the name lookup: difficulty_level_id, then
				// proficiency_level_id, then an empty string; the level name further down follows
				// the same chain.
				String difficulty_level_id = !dataJsonArray.isNull("difficulty_level_id") ? dataJsonArray.getString("difficulty_level_id") : (!dataJsonArray.isNull("proficiency_level_id") ? dataJsonArray.getString("proficiency_level_id") : "");
				String quiz_type_id = dataJsonArray.getString("quiz_type_id");
				String quiz_stage_name = dataJsonArray.getString("quiz_stage_name");
				String allow_review = dataJsonArray.getString("allow_review");
				String quiz_category_name = dataJsonArray.getString("quiz_category_name");
				String password = dataJsonArray.getString("password");
				String question_type_name = dataJsonArray.getString("question_type_name");
				String show_feedbacks = dataJsonArray.getString("show_feedbacks");
				String date_close = dataJsonArray.getString("date_close");
				String time_limit = dataJsonArray.getString("time_limit");
				String description = dataJsonArray.getString("description");
				String attempts = dataJsonArray.getString("attempts");
				String exam_name = dataJsonArray.getString("name");
				String date_open = dataJsonArray.getString("date_open");
				String learning_skills_id = dataJsonArray.getString("learning_skills_id");
				String passing_rate = dataJsonArray.getString("passing_rate");
				String quiz_result_type_id = dataJsonArray.getString("quiz_result_type_id");
				String quiz_category_id = dataJsonArray.getString("quiz_category_id");
				String difficulty_level_name = !dataJsonArray.isNull("difficulty_level_name") ? dataJsonArray.getString("difficulty_level_name") : (!dataJsonArray.isNull("proficiency_level_name") ? dataJsonArray.getString("proficiency_level_name") : "");
				String is_shuffle_answers = dataJsonArray.getString("is_shuffle_answers");
				String is_forced_complete = dataJsonArray.getString("is_forced_complete");
				String learning_skills_name = dataJsonArray.getString("learning_skills_name");
				String quiz_settings_id = dataJsonArray.getString("quiz_settings_id");

				// The 26 settings strings are passed in this fixed order, with name carried as
				// exam_name; adding a field means matching the constructor's position exactly.
				TestPlayerAvail_Data data = new TestPlayerAvail_Data(
								quiz_shuffling_mode, quiz_stage_id, total_score, difficulty_level_id,
								quiz_type_id, quiz_stage_name, allow_review, quiz_category_name,
								password, question_type_name, show_feedbacks, date_close,
								time_limit, description, attempts, exam_name,
								date_open, learning_skills_id, passing_rate, quiz_result_type_id,
								quiz_category_id, difficulty_level_name, is_shuffle_answers, is_forced_complete,
								learning_skills_name, quiz_settings_id);
				// get(...).toString() followed by a fresh JSONArray accepts questions either as an
				// array or as a string holding array text, since both print as the same JSON; any
				// other shape throws into the catch.
				String rawQuestion = recordsJsonArray.get("questions").toString();

				ArrayList<TestPlayerAvail_Questions> questionArray = new ArrayList<TestPlayerAvail_Questions>();

				JSONArray jsonArray = new JSONArray(rawQuestion.toString());

				for (int i = 0; i < jsonArray.length(); i++) {
					
					JSONObject questionJsonObj = jsonArray.getJSONObject(i);
					String id = questionJsonObj.getString("id");
					String quiz_id = questionJsonObj.getString("quiz_id");
					String question_id = questionJsonObj.getString("question_id");
					String question_type_name2 = questionJsonObj.getString("question_type_name");
					String question_text = questionJsonObj.getString("question_text");
					String points = questionJsonObj.getString("points");
					// image_url is optional, so missing or null gives an empty string, while every
					// other question key is required.
					String image_url = questionJsonObj.isNull("image_url") ? "" : questionJsonObj.getString("image_url");
				  
					// question_choices goes through the same toString-and-reparse step, so it may
					// also arrive as an array or as array text.
					String question_choices = questionJsonObj.get("question_choices").toString();

					ArrayList<TestPlayerAvail_Choices> choices = new ArrayList<TestPlayerAvail_Choices>();
				  
					// replaceAll takes a regular expression and removes runs of five slashes from
					// the logged copy only, leaving question_choices unchanged.
					Log.d(TAG, "parseQuestion rawQuestion : " + question_choices.toString().replaceAll("/////", ""));
	
					JSONArray jsonArrayChoices = new JSONArray(question_choices);
					
					for (int k = 0; k < jsonArrayChoices.length(); k++) {
	
						JSONObject jsonSubDataObj = jsonArrayChoices.getJSONObject(k);
	
	//					id,question_id,is_correct,text,suggestive_feedback,
	//					order_number,is_deleted,date_created,date_modified
						
						String c_id = jsonSubDataObj.getString("id");
						String c_question_id = jsonSubDataObj.getString("question_id");
						String is_correct = jsonSubDataObj.getString("is_correct");
						String c_text = jsonSubDataObj.getString("text");
						String suggestive_feedback = jsonSubDataObj.getString("suggestive_feedback");
						
						String order_number = jsonSubDataObj.getString("order_number");
						String is_deleted = jsonSubDataObj.getString("is_deleted");
						String date_created = jsonSubDataObj.getString("date_created");
						String date_modified = jsonSubDataObj.getString("date_modified");
						
						
						// The constructor takes text and suggestive_feedback before is_correct,
						// unlike the read order above, so keep the positions aligned when editing.
						TestPlayerAvail_Choices vibeTestPlayerAvailChoices = 
								new TestPlayerAvail_Choices(c_id,c_question_id,c_text,
										suggestive_feedback,is_correct,
										order_number,is_deleted,
										date_created,date_modified
										);
	
						
						choices.add(vibeTestPlayerAvailChoices);
						
					}

					TestPlayerAvail_Questions question = 
							new TestPlayerAvail_Questions(id, quiz_id, 
												question_id, question_type_name2,
												question_type_name2, question_text, 
												choices, points,image_url);
					questionArray.add(question);
							
				}

				// The full record replaces the empty one only here, after every question has
				// parsed, so a failure in any question or choice returns the empty record with no
				// partial questions.
				testPlayerAvail_Record = new TestPlayerAvail_Record(questionArray, data, time_remaining, attempts_count);

				return testPlayerAvail_Record;

		} catch (Exception e) {
			e.printStackTrace();
		  	Log.d(TAG, "[VibeExamPlayerQuestionBoard getQuizByQuizId] Exception : " + e.getMessage());
		  	return testPlayerAvail_Record;
		}

	}

	// Get students by csId
	public void getStudentsByCsId(String csId) {

		try {

			// csId is appended as given, e.g. 15 gives <base>/v1/courses/studentsbycsid/15;
			// exceptions while building or scheduling are printed and swallowed, as in the course
			// fetches.
			String fetchUrl = VibeConstants.getAPIBaseURL(mContext) + "/v1/courses/studentsbycsid/" + csId;

			Log.d("TEST", "[VSmartCourseAPI] getStudentsByCsId url: " + fetchUrl);

			new HttpClientHelper().executeInBackground(mContext, fetchUrl, null, null, false, false, null, iClientInterface, COURSE_GET_STUDENT_BYCSID);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When status is exactly SUCCESS, each records element becomes a VSmartCourseStudent built
	 * from seven required strings; any missing key empties the result.
	 */
	public ArrayList<VSmartCourseStudent> parseStudentList(JSONObject jsonObj) {
		try {
			ArrayList<VSmartCourseStudent> studentListData = new ArrayList<VSmartCourseStudent>();

			Log.d("TEST", "[VSmartCourseAPI parseStudentList] response : " + jsonObj);

			JSONObject _metaJsonObj = jsonObj.getJSONObject("_meta");
			String status = _metaJsonObj.getString("status");

			if (status.equals("SUCCESS")) {
				JSONArray recordsJsonArray = jsonObj.getJSONArray("records");

				for (int i = 0 ; i < recordsJsonArray.length() ; i++){

					JSONObject jsonSubDataObj = recordsJsonArray.getJSONObject(i);
//					id,first_name,last_name,level,avatar,contact_number,email

					String id = jsonSubDataObj.getString("id");
					String firstName = jsonSubDataObj.getString("first_name");
					String lastName = jsonSubDataObj.getString("last_name");
					String level = jsonSubDataObj.getString("level");
					String avatar = jsonSubDataObj.getString("avatar");
					// getString gives the text null for a JSON null, and the case-insensitive
					// check also matches a literal null string, so either becomes --; e.g. null
					// gives --, while 12345 stays as is. Only contact_number gets this mapping.
					String contact_number = jsonSubDataObj.getString("contact_number").equalsIgnoreCase("null") ? "--" : jsonSubDataObj.getString("contact_number");
					String email = jsonSubDataObj.getString("email");

					VSmartCourseStudent student = new VSmartCourseStudent(id, firstName, lastName, level, avatar, contact_number, email);

					studentListData.add(student);

				}

				return studentListData;
			} else {
				return new ArrayList<VSmartCourseStudent>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<VSmartCourseStudent>();
		}
	}

	// Get student info
	public void getStudentInfo(String  userId) {

		try {
			// The profile URL wraps userId, e.g. 42 gives <base>/v1/users/42/profile.
			String fetchUrl = VibeConstants.getAPIBaseURL(mContext) + "/v1/users/" + userId + "/profile";

			Log.d("TEST", "[VSmartCourseAPI] getStudentInfo url: " + fetchUrl);

			new HttpClientHelper().executeInBackground(mContext, fetchUrl, null, null, false, false, null, iClientInterface, COURSE_GET_STUDENT_INFO);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every field except id maps a JSON null or the text null, in any case, to an empty string.
	 * Every key must still be present, so a record missing one key, such as instagram, makes the
	 * whole list come back empty.
	 */
	public ArrayList<VSmartCourseStudentInfo> parseStudentInfo(JSONObject jsonObj) {
		try {
			ArrayList<VSmartCourseStudentInfo> studentListData = new ArrayList<VSmartCourseStudentInfo>();

			Log.d("TEST", "[VSmartCourseAPI parseStudentInfo] response : " + jsonObj);

			JSONObject _metaJsonObj = jsonObj.getJSONObject("_meta");
			String status = _metaJsonObj.getString("status");

			if (status.equals("SUCCESS")) {
				JSONArray recordsJsonArray = jsonObj.getJSONArray("records");

				for (int i = 0 ; i < recordsJsonArray.length() ; i++){

					JSONObject jsonSubDataObj = recordsJsonArray.getJSONObject(i);

					String id = jsonSubDataObj.getString("id");
					String userType = jsonSubDataObj.getString("user_type").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("user_type");
					String firstName = jsonSubDataObj.getString("first_name").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("first_name");
					String lastName = jsonSubDataObj.getString("last_name").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("last_name");
					String midName = jsonSubDataObj.getString("mid_name").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("mid_name");
					String suffixName = jsonSubDataObj.getString("suffix_name").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("suffix_name");
					String email = jsonSubDataObj.getString("email").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("email");
					String userName = jsonSubDataObj.getString("user_name").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("user_name");
					String avatar = jsonSubDataObj.getString("avatar").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("avatar");
					String address = jsonSubDataObj.getString("address").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("address");
					String contact = jsonSubDataObj.getString("contact").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("contact");
					String contactPerson = jsonSubDataObj.getString("contact_person").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("contact_person");
					String birthDate = jsonSubDataObj.getString("birth_date").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("birth_date");
					String birthPlace = jsonSubDataObj.getString("birth_place").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("birth_place");
					String nationality = jsonSubDataObj.getString("nationality").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("nationality");
					String gender = jsonSubDataObj.getString("gender").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("gender");
					String title = jsonSubDataObj.getString("title").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("title");
					String nickname = jsonSubDataObj.getString("nickname").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("nickname");
					String spokenLanguage = jsonSubDataObj.getString("spoken_language").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("spoken_language");
					String aboutMe = jsonSubDataObj.getString("about_me").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("about_me");
					String hobbies = jsonSubDataObj.getString("hobbies").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("hobbies");
					String sports = jsonSubDataObj.getString("sports").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("sports");
					String facebook = jsonSubDataObj.getString("facebook").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("facebook");
					String twitter = jsonSubDataObj.getString("twitter").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("twitter");
					String instagram = jsonSubDataObj.getString("instagram").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("instagram");
					String preSchoolName = jsonSubDataObj.getString("pre_school_name").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("pre_school_name");
					String preSchoolAddress = jsonSubDataObj.getString("pre_school_address").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("pre_school_address");
					String preSchoolYear = jsonSubDataObj.getString("pre_school_year").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("pre_school_year");
					String elemSchoolName = jsonSubDataObj.getString("elem_school_name").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("elem_school_name");
					String elemSchoolAddress = jsonSubDataObj.getString("elem_school_address").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("elem_school_address");
					String elemSchoolYear = jsonSubDataObj.getString("elem_school_year").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("elem_school_year");
					String highSchoolName = jsonSubDataObj.getString("high_school_name").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("high_school_name");
					String highSchoolAddress = jsonSubDataObj.getString("high_school_address").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("high_school_address");
					String highSchoolYear = jsonSubDataObj.getString("high_school_year").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("high_school_year");
					String infoPercentage = jsonSubDataObj.getString("info_percentage").equalsIgnoreCase("null") ? "" : jsonSubDataObj.getString("info_percentage");

					// The constructor takes lastName before firstName, the reverse of the read
					// order, and then the remaining fields in read order.
					VSmartCourseStudentInfo student = new VSmartCourseStudentInfo(id, userType, lastName, firstName, midName, suffixName, email,
							userName, avatar, address, contact, contactPerson, birthDate, birthPlace, nationality, gender, title,
							nickname, spokenLanguage, aboutMe, hobbies, sports, facebook, twitter, instagram, preSchoolName, preSchoolAddress,
							preSchoolYear, elemSchoolName, elemSchoolAddress, elemSchoolYear, highSchoolName, highSchoolAddress, highSchoolYear,
							infoPercentage);

					studentListData.add(student);

				}

				return studentListData;
			} else {
				return new ArrayList<VSmartCourseStudentInfo>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<VSmartCourseStudentInfo>();
		}
	}

    /**
     * attempt_id 57 gives <base>/v1/quiz/attempt/57; there is no try/catch, so an exception while
     * building the URL reaches the caller, and the URL is logged only after the request is handed
     * off.
     */
    public void getReview(int attempt_id) {
        String apiJSONUrl = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/attempt/" + attempt_id;
        new HttpClientHelper().executeInBackground(mContext, apiJSONUrl, null, null, false, false, null, iClientInterface, COURSE_GET_REVIEW);
        Log.d("TEST", "\n VSmartCourseAPI getReview URL  : " + apiJSONUrl);
    }

    /**
     * Builds one VSmartCourseReviewModel per answered question. The status check ignores case,
     * unlike the other parsers, so success and SUCCESS both pass, and no count is read. Any
     * exception, even from one malformed answer list, discards all items and returns an empty
     * list.
     */
    public ArrayList<VSmartCourseReviewModel> parseGetReview(JSONObject jsonObj) {
        try {
            ArrayList<VSmartCourseReviewModel> reviewData = new ArrayList<VSmartCourseReviewModel>();
            Log.d("TEST", "[VSmartCourseAPI parseGetReview] data : \n" + jsonObj);

            JSONObject _metaJsonObj = jsonObj.getJSONObject("_meta");
            String status = _metaJsonObj.getString("status");

            if (status.equalsIgnoreCase("success")) {
                JSONArray recordsJsonArray = jsonObj.getJSONArray("records");
                for (int i = 0; i < recordsJsonArray.length(); i++) {
                    JSONObject jsonData = recordsJsonArray.getJSONObject(i);
                    String id = jsonData.getString("id");
                    // Each of these fields turns a JSON null or the text null into an empty
                    // string, while id stays as read.
                    String quiz_attempt_id = jsonData.getString("quiz_attempt_id").equalsIgnoreCase("null") ? "" : jsonData.getString("quiz_attempt_id");
                    String question_id = jsonData.getString("question_id").equalsIgnoreCase("null") ? "" : jsonData.getString("question_id");
                    String question_type_id = jsonData.getString("question_type_id").equalsIgnoreCase("null") ? "" : jsonData.getString("question_type_id");
                    String question_text = jsonData.getString("question_text").equalsIgnoreCase("null") ? "" : jsonData.getString("question_text");

                    String image_url = jsonData.getString("image_url").equalsIgnoreCase("null") ? "" : jsonData.getString("image_url");
                    String score = jsonData.getString("score").equalsIgnoreCase("null") ? "" : jsonData.getString("score");
                    String is_deleted = jsonData.getString("is_deleted").equalsIgnoreCase("null") ? "" : jsonData.getString("is_deleted");
                    String date_created = jsonData.getString("date_created").equalsIgnoreCase("null") ? "" : jsonData.getString("date_created");
                    String date_modified = jsonData.getString("date_modified").equalsIgnoreCase("null") ? "" : jsonData.getString("date_modified");

                    // question types 6 and 9 carry a plain-text answer, the others a JSON list of choices
                    if (jsonData.getString("question_type_id").equalsIgnoreCase("6") || jsonData.getString("question_type_id").equalsIgnoreCase("9")) {
                        String question_answer_text = jsonData.getString("question_answer_text");  // passing the plain text string answer

                        // Types 6 and 9 get an empty choice list, with the raw answer passed as
                        // the separate string argument; the type test uses the raw value, so a
                        // null type, read as "null", falls to the choice-list branch.
                        ArrayList<VSmartCourseReviewModel.QuestionAnswerText> question_answer_text2 = new ArrayList<VSmartCourseReviewModel.QuestionAnswerText>();

                        // Example: type 6 with answer text Paris gives a model whose choice list
                        // is empty and whose answer string is Paris.
                        VSmartCourseReviewModel vSmartCourseReviewModel = new VSmartCourseReviewModel(id, quiz_attempt_id, question_id, question_type_id,
                                question_text, question_answer_text2, question_answer_text, image_url, score, is_deleted, date_created, date_modified);
                        reviewData.add(vSmartCourseReviewModel);


                    } else {
                        // restore brackets and braces that the server sends as placeholders
                        String question_answer_text = jsonData.getString("question_answer_text");

                        // Unlike parseQuestion, the token replacement here touches only this
                        // field, and each token maps to a single character that cannot form a new
                        // token, so the order of the four replacements does not change the result.
                        question_answer_text = question_answer_text.replace("_qw_", "[");
                        question_answer_text = question_answer_text.replace("_as_", "{");
                        question_answer_text = question_answer_text.replace("_qe_", "]");
                        question_answer_text = question_answer_text.replace("_ad_", "}");

                        Log.d("TEST","\n [VSmartCourseAPI parseGetReview] decrypted question_answer_text: \n" + question_answer_text);

                        // passing an arraylist of object answer
                        ArrayList<VSmartCourseReviewModel.QuestionAnswerText> question_answer_text2 = new ArrayList<VSmartCourseReviewModel.QuestionAnswerText>();
                        // The restored answer must be array text; anything else throws, and the
                        // whole review list comes back empty.
                        JSONArray jsonArrayChoices = new JSONArray(question_answer_text);

                        for (int k = 0; k < jsonArrayChoices.length(); k++) {
                            JSONObject jsonSubDataObj = jsonArrayChoices.getJSONObject(k);

                            String a_order_number = jsonSubDataObj.getString("order_number");
                            String a_id = jsonSubDataObj.getString("id");
                            String a_suggestive_feedback = jsonSubDataObj.getString("suggestive_feedback");
                            // Any value other than the text 0 counts as true, so 1 gives true and
                            // a JSON null, read as null, also gives true; is_correct below follows
                            // the same rule.
                            Boolean a_is_deleted = !jsonSubDataObj.getString("is_deleted").equals("0");
                            String a_text = jsonSubDataObj.getString("text");

                            String a_date_modified = jsonSubDataObj.getString("date_modified");
                            boolean a_is_correct = !jsonSubDataObj.getString("is_correct").equals("0");

                            String a_date_created = jsonSubDataObj.getString("date_created");
                            // This default of 0 survives when getString throws, which makes
                            // user_choice the only optional key among the choice fields.
                            String a_user_choice = "0";
                            try {
                                // user_choice may be absent
                                a_user_choice = jsonSubDataObj.getString("user_choice");
                            } catch (Exception ex) {
                            }
                            String a_question_id = jsonSubDataObj.getString("question_id");

                            VSmartCourseReviewModel.QuestionAnswerText questionAnswerText = new VSmartCourseReviewModel.QuestionAnswerText
                                    (a_order_number, a_id, a_suggestive_feedback, a_is_deleted, a_text, a_date_modified, a_is_correct, a_date_created,
                                            a_user_choice, a_question_id );

                            question_answer_text2.add(questionAnswerText);
                        }
                        // passing the arraylist object of the answer
                        Log.d("TEST", "VSmartCourseAPI parseGetReview question_answer_text.size() --> " + question_answer_text2.size());
                        // For choice-list types the plain answer string is empty, the reverse of
                        // the plain-text branch above.
                        VSmartCourseReviewModel vSmartCourseReviewModel = new VSmartCourseReviewModel(id, quiz_attempt_id, question_id, question_type_id,
                                question_text, question_answer_text2, "", image_url, score, is_deleted, date_created, date_modified);
                        reviewData.add(vSmartCourseReviewModel);
                    }

                }
                Log.d("TEST", "VSmartCourseAPI parseGetReview reviewData.size() --> " + reviewData.size());

                return reviewData;
            } else {
                return new ArrayList<VSmartCourseReviewModel>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<VSmartCourseReviewModel>();
        }
    }
}
