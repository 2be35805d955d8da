/*
 * Wraps a course and quiz backend in two halves: request methods and parse methods. Each request
 * method builds a URL from the configured API base, plus the profile's user ID where needed, and
 * hands it to HttpClientHelper with the shared listener and an integer request code. Each parse
 * method turns a JSON response into model objects. Request and parse methods never call each
 * other, so the caller must match each response to its parser using the request code it carried.
 * Every parser first checks `_meta.status`. Most fall back to an empty list or an empty record on
 * failure, but parsePreRunData returns null.
 */
package org.velvalio.vsmart.module.course_v2_5;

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
import org.velvalio.vsmart.module.testguru_v2_5.QuestionTemplate;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionWithChoices;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.TestModel;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Holds no per-request state. The listener, context and profile are fixed in the constructor, so
 * one instance can issue any number of requests, and each request gets its own HttpClientHelper.
 */
public class CourseAPI {
    /**
     * Log tag used by several request and parse methods; many other log calls use the literal tag
     * "TEST" instead.
     */
    private static final String TAG = "VSmartCourseAPI";
    /**
     * Listener passed to every executeInBackground call in this class. It is set once by the
     * constructor and never replaced, so every response from this instance goes to the same
     * listener.
     */
    private HttpClientInterface iClientInterface;
    /**
     * Used both to look up the API base URL through VibeConstants and as the first argument of
     * every background request.
     */
    private Context mContext;
    /**
     * Supplies the current user ID to fetchQuizzes, fetchGrades, fetchQuestions, startExamTimer
     * and previewQuiz. getAllCourses, getStudentsByCsId, getStudentInfo, getReview and the V2 and
     * pre-run requests take their IDs as arguments instead.
     */
    private VibeVSmartProfile mVSmartProfile;

    /**
     * Message codes occupy the range 1 to 7, and the request codes further down start at 8, so a
     * value from one set never equals a value from the other.
     */
    public static final int COURSE_ARGS_MSG = 1;
    public static final int QUIZZES_ARGS_MSG = 2;
    public static final int GRADES_ARGS_MSG = 3;
    public static final int QUESTIONS_ARGS_MSG = 4;
    public static final int STARTSERVER_ARGS_MSG = 5;
    public static final int POSTSCORE_ARGS_MSG = 6;
    public static final int ERROR_ARGS_MSG = 7;

    private static final String BUNDLE_COURSE="bundleCourses";
    private static final String BUNDLE_QUIZZES="bundleQuizzes";
    private static final String BUNDLE_GRADES="bundleGrades";
    private static final String BUNDLE_QUESTION="bundleQuestions";
    private static final String BUNDLE_START_SERVERTIMER="bundleServerTimer";
    private static final String BUNDLE_ERROR="bundleError";
    private static final String BUNDLE_POSTSCORE="bundlePostscore";

    /**
     * getUserID is called inside each request method rather than here, so the user ID is read
     * again from the profile on every request.
     */
    public CourseAPI(Context context, HttpClientInterface clientInterface) {
        iClientInterface = clientInterface;
        mContext = context;
        mVSmartProfile = new VibeVSmartProfile(context);
    }

    /**
     * Request codes 8 to 18 tag each background call for the listener. getAllCourses and
     * getAllCoursesV2 both send COURSE_API_FETCH_COURSES, so a response with that code can come
     * from either endpoint.
     */
    public static final int COURSE_API_FETCH_COURSES = 8;
    public static final int COURSE_API_FETCH_QUIZZES = 9;
    public static final int COURSE_API_FETCH_GRADES = 10;
    public static final int COURSE_API_FETCH_QUESTIONS = 11;
    public static final int COURSE_API_FETCH_SERVERTIMER = 12;
    public static final int COURSE_API_POSTSCORE = 13;
    public static final int COURSE_API_PREVIEW_QUIZ = 14;
    public static final int COURSE_GET_STUDENT_BYCSID = 15;
    public static final int COURSE_GET_STUDENT_INFO = 16;
    public static final int COURSE_GET_REVIEW = 17;
    public static final int GET_PRE_RUN_TEST = 18;

    /**
     * Builds the v1 course list URL. For userID "42" it becomes the base URL followed by
     * "/v1/courses/user/list/42". The whole call is wrapped in try/catch, so a failure while
     * building or dispatching is only printed and the listener receives nothing.
     */
    public void getAllCourses(String userID) {
        try {
            String toURL = VibeConstants.getAPIBaseURL(mContext) + "/v1/courses/user/list/" + userID;
            Log.d("TEST", "[VSmartCourseAPI] getAllCourses url: " + toURL);
            // The body and the following argument are null and both flags are false; the same
            // pattern appears in the other read-only calls in this class.
            new HttpClientHelper().executeInBackground(mContext,
                    toURL, null, null,
                    false, false, null, iClientInterface,
                    COURSE_API_FETCH_COURSES);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getAllCourses, this has no try/catch, so an exception from URL building or dispatch
     * propagates to the caller. VibeConstants.getQuiz assembles the path from base URL, user ID
     * and course code.
     */
    public void fetchQuizzes(String courseCode) {
        String url = VibeConstants.getQuiz(VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID(), courseCode);
        Log.d(TAG, "VSmartCourseAPI fetchQuizzes URL  : " + url);
        new HttpClientHelper().executeInBackground(mContext,
                url, null, null,
                false, false, null, iClientInterface,
                COURSE_API_FETCH_QUIZZES);
    }

    /**
     * Needs no argument because the user ID comes from the profile; the resulting response is
     * meant for parseGrades.
     */
    public void fetchGrades() {
        String url = VibeConstants.getGrades(VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID());
        Log.d(TAG, "VSmartCourseAPI fetchGrades URL : " + url);
        new HttpClientHelper().executeInBackground(mContext,
                url, null, null,
                false, false, null, iClientInterface,
                COURSE_API_FETCH_GRADES);
    }

    /**
     * The quiz and attempt IDs are passed straight to VibeConstants.getQuestion. The response is
     * the encoded payload that parseQuestion decodes.
     */
    public void fetchQuestions(String quizID, String attemptID) {
        String url = VibeConstants.getQuestion(VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID(), quizID, attemptID);
        Log.d(TAG, "VSmartCourseAPI fetchQuestions URL : " + url);
        new HttpClientHelper().executeInBackground(mContext,
                url, null, null,
                false, false, null, iClientInterface,
                COURSE_API_FETCH_QUESTIONS);
    }

    /**
     * Dispatches the timer request before logging, so the URL is logged only after the request has
     * been handed to the helper. Like fetchQuestions, it keys the call on the same quiz and
     * attempt pair.
     */
    public void startExamTimer(String quizID , String attemptID){
        String url = VibeConstants.getStartServerTimer(VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID(), quizID, attemptID);
        new HttpClientHelper().executeInBackground(mContext,
                url, null, null,
                false, false, null, iClientInterface,
                COURSE_API_FETCH_SERVERTIMER);
        Log.d("TEST","VSmartCourseAPI startExamTimer url : " +url);
    }

    /**
     * Calls obj.toString before anything else, so a null obj throws NullPointerException here and
     * no request is sent. obj is passed as the body argument, with true in the first flag slot
     * where the read-only calls pass false.
     */
    public void  postScore(String quizID , String attemptID , String questionID , JSONObject obj ){
        Log.d("TEST","VSmartCourseAPI postScore obj : "+obj.toString());
        // For quiz "5", attempt "7" and question "9", the path ends in
        // "/v1/quiz/add/attempt/answers/5/7/9". One call posts the answer for exactly one
        // question.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/add/attempt/answers/" + quizID + "/" + attemptID + "/" + questionID;
        Log.d("TEST","VSmartCourseAPI postScore url : "+url);
        new HttpClientHelper().executeInBackground(mContext,
                url, obj, null,
                true, false, null, iClientInterface,
                COURSE_API_POSTSCORE);
    }

    /**
     * Sets the first flag to true like postScore but sends no body object. The course section ID
     * is combined with the profile user ID by VibeConstants.getPreview.
     */
    public void previewQuiz(String courseSectionID) {
        String url = VibeConstants.getPreview(VibeConstants.getAPIBaseURL(mContext), mVSmartProfile.getUserID(), courseSectionID);
        Log.d("TEST","VSmartCourseAPI previewQuiz -------- "+url);

        new HttpClientHelper().executeInBackground(mContext,
                url, null, null,
                true, false, null, iClientInterface,
                COURSE_API_PREVIEW_QUIZ);
    }

    /**
     * Returns an empty list when status is not exactly "SUCCESS", because the comparison is
     * case-sensitive. If any record lacks one of the nine keys, getString throws and the catch
     * discards every course already parsed, so the result is all-or-nothing.
     */
    public ArrayList<CourseListModel> parseCourse(JSONObject jsonObj) {
        try {
            ArrayList<CourseListModel> data = new ArrayList<CourseListModel>();

            Log.d("TEST","[VSmartCourseAPI parseCourse] response : "+jsonObj);

            // getJSONObject throws when `_meta` is missing, which is caught below and yields an
            // empty list.
            JSONObject _meta = jsonObj.getJSONObject("_meta");

            if (_meta.getString("status").equals("SUCCESS")) {

                JSONArray records = jsonObj.getJSONArray("records");

                for (int i = 0; i < records.length(); i++) {
                    JSONObject objI = records.getJSONObject(i);
                    String courseID = objI.getString("course_id");
                    String courseName = objI.getString("course_name");
                    // The "initial" field fills the courseCode slot, while "course_code" fills the
                    // separate courseCodeNo slot.
                    String courseCode = objI.getString("initial");
                    String courseDescription = objI.getString("description");
                    String courseCodeNo = objI.getString("course_code");
                    String csID = objI.getString("cs_id");
                    String sectionId = objI.getString("section_id");
                    String courseSchedule = objI.getString("schedule");
                    String courseVenue = objI.getString("venue");
                    // Uses the nine-argument constructor; parseCourse2 and parseCourse3 call
                    // longer overloads with extra fields.
                    CourseListModel object = new CourseListModel(courseID, courseName, courseCode, courseDescription,courseCodeNo,csID,sectionId,courseSchedule,courseVenue);
                    data.add(object);
                }
                return data;
            } else {
                return new ArrayList<CourseListModel>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<CourseListModel>();
        }
    }

    /**
     * Same traversal and failure rules as parseCourse, but each record must also contain
     * "section_name". A record without it makes the whole call return an empty list.
     */
    public ArrayList<CourseListModel> parseCourse2(JSONObject jsonObj) {
        try {
            ArrayList<CourseListModel> data = new ArrayList<CourseListModel>();

            Log.d("TEST","[VSmartCourseAPI parseCourse2] response : "+jsonObj);

            JSONObject _meta = jsonObj.getJSONObject("_meta");

            if (_meta.getString("status").equals("SUCCESS")) {

                JSONArray records = jsonObj.getJSONArray("records");

                for (int i = 0; i < records.length(); i++) {
                    JSONObject objI = records.getJSONObject(i);
                    String courseID = objI.getString("course_id");
                    String courseName = objI.getString("course_name");
                    String courseCode = objI.getString("initial");
                    String courseDescription = objI.getString("description");
                    String courseCodeNo = objI.getString("course_code");
                    String csID = objI.getString("cs_id");
                    String sectionId = objI.getString("section_id");
                    String courseSchedule = objI.getString("schedule");
                    String courseVenue = objI.getString("venue");
                    String sectionName = objI.getString("section_name");
                    // Ten-argument overload that appends the section name after the venue.
                    CourseListModel object = new CourseListModel(courseID, courseName, courseCode, courseDescription,courseCodeNo,csID,sectionId,courseSchedule,courseVenue,sectionName);
                    data.add(object);
                }
                return data;
            } else {
                return new ArrayList<CourseListModel>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<CourseListModel>();
        }
    }

    /**
     * Besides "SUCCESS", requires `_meta.count` to be above zero. getInt accepts a number or a
     * numeric string, so a count of "0" or 0 returns the still-empty list without reading
     * "records".
     */
    public ArrayList<CourseListModel> parseCourse3(JSONObject jsonObj) {
        try {
            ArrayList<CourseListModel> data = new ArrayList<CourseListModel>();

            Log.d("TEST","[VSmartCourseAPI parseCourse2] response : "+jsonObj);

            JSONObject _meta = jsonObj.getJSONObject("_meta");

            if (_meta.getString("status").equals("SUCCESS") && _meta.getInt("count")>0) {

                JSONArray records = jsonObj.getJSONArray("records");

                for (int i = 0; i < records.length(); i++) {
                    JSONObject courseObjI = records.getJSONObject(i);
                    String courseID = courseObjI.getString("course_id");
                    String courseName = courseObjI.getString("course_name");
                    String courseCode = courseObjI.getString("initial");
                    String courseDescription = courseObjI.getString("description");
                    String courseCodeNo = courseObjI.getString("course_code");
                    String csID = courseObjI.getString("cs_id");
                    String sectionId = courseObjI.getString("section_id");
                    String courseSchedule = courseObjI.getString("schedule");
                    String courseVenue = courseObjI.getString("venue");
                    // Read before section_name, but passed after it: the constructor takes
                    // sectionName as the tenth argument and gradeLevelID as the eleventh.
                    String gradeLevelID = courseObjI.getString("grade_level");
                    String sectionName = courseObjI.getString("section_name");
                    CourseListModel object = new CourseListModel(courseID, courseName, courseCode, courseDescription,courseCodeNo,csID,sectionId,courseSchedule,courseVenue,sectionName,gradeLevelID);
                    data.add(object);
                }
                return data;
            } else {
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<CourseListModel>();
        }
    }



    /**
     * Logs jsonObj.toString before the try, so a null argument throws NullPointerException instead
     * of returning an empty list.
     */
    public ArrayList<QuizDetailsModel> parseQuizz(JSONObject jsonObj) {
        ArrayList<QuizDetailsModel> data = new ArrayList<QuizDetailsModel>();
        Log.d(TAG, "\n " + " VSmartCourseAPI parseQuizz jsonObj" + ": " + jsonObj.toString());
        try {
            JSONObject _meta = jsonObj.getJSONObject("_meta");
            // A missing or null count becomes "0". For example, `"count": null` gives intCount 0
            // and returns the empty list. A non-numeric count throws NumberFormatException, which
            // the JSONException catch below does not handle, so it leaves this method.
            int intCount = Integer.parseInt((_meta.isNull("count") ? "0" : _meta.getString("count")));

            if (intCount > 0) {
                // Only reached when count is positive; a non-"SUCCESS" status then returns a fresh
                // empty list.
                if (_meta.getString("status").equals("SUCCESS") && jsonObj.getJSONArray("records") != JSONObject.NULL) {

                    JSONArray records = jsonObj.getJSONArray("records");

                    for (int i = 0; i < records.length(); i++) {
                        JSONObject objI = records.getJSONObject(i);

                        // The record's "id" becomes quiz_id, and the separate "qid" field is kept
                        // alongside it.
                        String quiz_id = objI.getString("id");
                        String qid = objI.getString("qid");
                        String cs_id = objI.getString("cs_id");
                        String course_details = objI.getString("course_details");
                        String name = objI.getString("name");
                        String description = objI.getString("description");
                        String date_modified = objI.getString("date_modified");
                        String attempts = objI.getString("attempts");
                        String time_open = objI.getString("date_open");
                        String time_close = objI.getString("date_close");
                        String category_name = objI.getString("category_name");
                        String type_name = objI.getString("type_name");
                        String quiz_stage_name = objI.getString("quiz_stage_name");
                        // the response carries either difficulty_level_name or proficiency_level_name
                        String proficiency_level_name="";
                        // isNull is true for both an absent key and a JSON null.
                        // difficulty_level_name wins whenever present, proficiency_level_name is
                        // used only when difficulty is absent, and if both are absent the empty
                        // string is stored.
                        if(!objI.isNull("difficulty_level_name")){
                            proficiency_level_name = objI.getString("difficulty_level_name");
                        }
                        else if(!objI.isNull("proficiency_level_name")){
                            proficiency_level_name = objI.getString("proficiency_level_name");
                        }

                        // Every field from here to item_count is required. A missing one throws
                        // JSONException and drops the whole list, not just this record.
                        String skills_name = objI.getString("learning_skills_name");
                        String time_limit = objI.getString("time_limit");
                        String show_feedback = objI.getString("show_feedbacks");
                        String allowReview = objI.getString("allow_review");
                        String passingRate = objI.getString("passing_rate");
                        String uid = objI.getString("uid");

                        String answered = objI.getString("answered");
                        String attempts_count = objI.getString("attempts_count");
                        String itemCount = objI.getString("item_count");

                        // The argument order must match the QuizDetailsModel constructor exactly,
                        // since all 23 parameters are Strings and a swap would still compile.
                        QuizDetailsModel object = new QuizDetailsModel(
                                quiz_id,
                                qid,
                                cs_id,
                                course_details,
                                name,
                                description,
                                date_modified,
                                attempts,
                                time_open,
                                time_close,
                                category_name,
                                type_name,
                                quiz_stage_name,
                                proficiency_level_name,
                                skills_name,
                                time_limit,
                                show_feedback,
                                allowReview,
                                passingRate,
                                uid,
                                answered,
                                attempts_count,
                                itemCount);

                        data.add(object);
                    }
                    return data;
                } else {
                    return new ArrayList<QuizDetailsModel>();
                }
            } else {
                return data;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<QuizDetailsModel>();
        }
    }

    /**
     * Follows the same count-then-status gating as parseQuizz, but catches every Exception. A
     * non-numeric count therefore returns an empty list here instead of propagating.
     */
    public ArrayList<VibeTestPlayerGrade> parseGrades(JSONObject jsonObj) {
        Log.d("VSmartCourseAPI", "\n VSmartCourseAPI parseGrades jsonObj " + jsonObj);
        try {

            ArrayList<VibeTestPlayerGrade> data = new ArrayList<VibeTestPlayerGrade>();

            JSONObject  _meta = jsonObj.getJSONObject("_meta");
            // A null or missing count counts as zero; for example, `"count": 0` returns the empty
            // list without touching "records".
            int intCount = Integer.parseInt((_meta.isNull("count") ? "0" : _meta.getString("count")));

            if (intCount > 0) {
                if (_meta.getString("status").equals("SUCCESS")) {

                    JSONArray records = jsonObj.getJSONArray("records");

                    for (int i = 0; i < records.length(); i++) {

                        JSONObject objI = records.getJSONObject(i);
                        // All twelve grade fields are required strings; numeric JSON values are
                        // returned as their text by getString.
                        String caID = objI.getString("ca_id");
                        String first_name = objI.getString("first_name");
                        String last_name = objI.getString("last_name");
                        String course_code = objI.getString("course_code");
                        String activity_name = objI.getString("activity_name");
                        String activity_details = objI.getString("activity_details");
                        String expected_result = objI.getString("expected_result");
                        String ID = objI.getString("id");
                        String user_id = objI.getString("user_id");
                        String actual_result = objI.getString("actual_result");
                        String remarks = objI.getString("remarks");
                        String date_created = objI.getString("date_created");

                        // The twelve values are passed in the order read, with the record's "id"
                        // in eighth position after expected_result.
                        VibeTestPlayerGrade object = new VibeTestPlayerGrade(
                                caID,
                                first_name,
                                last_name,
                                course_code,
                                activity_name,
                                activity_details,
                                expected_result,
                                ID,
                                user_id,
                                actual_result,
                                remarks,
                                date_created);

                        data.add(object);

                    }

                    return data;

                } else {
                    return new ArrayList<VibeTestPlayerGrade>();
                }
            } else {
                return data;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<VibeTestPlayerGrade>();
        }
    }

    /**
     * Always returns a non-null record. A default empty TestPlayerAvail_Record comes back for zero
     * count, non-success status, or any exception; a record with only a message comes back when
     * the server sends one; and a fully populated record comes back otherwise.
     */
    public TestPlayerAvail_Record parseQuestion(JSONObject jsonObj) {
        Log.d("TEST","[VSmartCourseAPI parseQuestion] jsonObj.toString : "+jsonObj.toString());

        TestPlayerAvail_Record data = new TestPlayerAvail_Record();
        // The markers are replaced across the entire serialized response, not only inside the
        // questions, so every field, including question and choice text, passes through the same
        // four substitutions.
        String printThis= jsonObj.toString();

        // the server encodes brackets and braces inside the payload
        printThis= printThis.replace("_qw_","[");
        // The four replacements are independent. For example, "_qw__as_" followed later by
        // "_ad__qe_" becomes "[{" ... "}]", turning encoded question text back into JSON array
        // syntax before the re-parse below.
        printThis= printThis.replace("_qe_","]");
        printThis= printThis.replace("_as_","{");
        printThis= printThis.replace("_ad_","}");

        Log.d("TEST","[VSmartCourseAPI parseQuestion] jsonString : "+printThis);

        try {
            // Re-parses the rewritten text. If the substitutions produce invalid JSON, the
            // exception is caught at the bottom and the empty default record is returned.
            JSONObject jsonObject = new JSONObject(printThis);

            JSONObject _meta = jsonObject.getJSONObject("_meta");

            if (_meta != null)
            {
                // count is read as a string and parsed, so a missing, null or non-numeric count
                // throws and ends in the empty default record.
                int intCnt =Integer.parseInt(_meta.getString("count"));
                // A case-sensitive comparison against "SUCCESS".
                boolean isSuccess= (_meta.getString("status").equals("SUCCESS") ? true : false );

                if(intCnt >0 && isSuccess)
                {
                    // Here "records" is a single object, not an array as in the list parsers.
                    JSONObject records = jsonObject.getJSONObject("records");

                    // A records object that has a "message" key takes the message branch below,
                    // even if it also contains questions.
                    if (!records.has("message")) {

                        // The "attempts_count" value becomes the attempt ID stored on the returned
                        // record.
                        String attemptID = records.getString("attempts_count");
                        String timeRemaining = records.getString("time_remaining");
                        JSONObject decData = records.getJSONObject("data");
                        // Each of these getString calls also acts as a check: a missing key throws
                        // before any model is built.
                        Log.d(TAG, "" + decData.getString("quiz_settings_id"));
                        Log.d(TAG, "" + decData.getString("name"));
                        Log.d(TAG, "" + decData.getString("description"));

                        // Argument order must match the TestPlayerAvail_Data constructor. The
                        // level ID and level name each fall back from difficulty to proficiency to
                        // "" the same way parseQuizz does for the name.
                        TestPlayerAvail_Data _TestPlayerAvail_Data = new TestPlayerAvail_Data(
                                decData.getString("quiz_shuffling_mode"),
                                decData.getString("quiz_stage_id"),
                                decData.getString("total_score"),
                                // either the difficulty or the proficiency id is provided
                                (!decData.isNull("difficulty_level_id") ? decData.getString("difficulty_level_id")
                                        : (!decData.isNull("proficiency_level_id") ? decData.getString("proficiency_level_id") : "")),
                                decData.getString("quiz_type_id"),
                                decData.getString("quiz_stage_name"),
                                decData.getString("allow_review"),
                                decData.getString("quiz_category_name"),
                                decData.getString("password"),
                                decData.getString("question_type_name"),
                                decData.getString("show_feedbacks"),
                                decData.getString("date_close"),
                                decData.getString("time_limit"),
                                decData.getString("description"),
                                decData.getString("attempts"),
                                decData.getString("name"),
                                decData.getString("date_open"),
                                decData.getString("learning_skills_id"),
                                decData.getString("passing_rate"),
                                decData.getString("quiz_result_type_id"),
                                decData.getString("quiz_category_id"),
                                // either the difficulty or the proficiency name is provided
                                (!decData.isNull("difficulty_level_name") ? decData.getString("difficulty_level_name")
                                        : (!decData.isNull("proficiency_level_name") ? decData.getString("proficiency_level_name") : "")),
                                decData.getString("is_shuffle_answers"),
                                decData.getString("is_forced_complete"),
                                decData.getString("learning_skills_name"),
                                decData.getString("quiz_settings_id")
                        );

                        // Converting to a string and re-parsing with new JSONArray works whether
                        // "questions" arrived as a real array or as a string holding array text
                        // after the marker replacement. A value that is neither throws, and the
                        // empty default record is returned.
                        String str_Questions = records.get("questions").toString();

                        ArrayList<TestPlayerAvail_Questions> list_TestPlayerAvail_Questions = new ArrayList<>();
                        JSONArray jsonarray = new JSONArray(str_Questions.toString());

                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject decQuestion = jsonarray.getJSONObject(i);

                            // The per-question "id" and the "question_id" are kept separately;
                            // both are required.
                            String qID = decQuestion.getString("id");
                            String quiz_id = decQuestion.getString("quiz_id");
                            String question_id = decQuestion.getString("question_id");
                            // The value read from "question_type_name" is stored in
                            // question_type_id, and "question_text" is read into
                            // question_type_name. The constructor call below passes them in that
                            // form.
                            String question_type_id = decQuestion.getString("question_type_name");
                            String question_type_name = decQuestion.getString("question_text");
                            String points = decQuestion.getString("points");
                            // images
                            String imageURL = "";
                            // image_url is optional; when absent or null, the empty string is
                            // passed to the question model.
                            if( !decQuestion.isNull("image_url")){
                                imageURL = decQuestion.getString("image_url");
                            }

                            ArrayList<TestPlayerAvail_Choices> questionChoices = new ArrayList<>();

                            // Uses the same string-or-array re-parse as the questions list.
                            String strQuestionChoices = decQuestion.get("question_choices").toString();

                            Log.d(TAG, "parseQuestion rawQuestion : "+strQuestionChoices.toString().replaceAll("/////",""));

                            JSONArray jsonArray = new JSONArray(strQuestionChoices);

                            // Choices keep the server's array order; order_number is only stored,
                            // not used for sorting.
                            for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                JSONObject decChoices = jsonArray.getJSONObject(i1);

                                // All nine choice fields are required strings, with is_correct and
                                // is_deleted kept as raw text rather than booleans.
                                TestPlayerAvail_Choices pc = new TestPlayerAvail_Choices(
                                        decChoices.getString("id"),
                                        decChoices.getString("question_id"),
                                        decChoices.getString("text"),
                                        decChoices.getString("suggestive_feedback"),
                                        decChoices.getString("is_correct"),
                                        decChoices.getString("order_number"),
                                        decChoices.getString("is_deleted"),
                                        decChoices.getString("date_created"),
                                        decChoices.getString("date_modified"));
                                //Add to array
                                questionChoices.add(pc);
                            }

                            // The value held in question_type_id is passed for two consecutive
                            // parameters, followed by the question text variable, then the
                            // choices, points and image URL.
                            TestPlayerAvail_Questions pq = new TestPlayerAvail_Questions(
                                    qID,
                                    quiz_id,
                                    question_id,
                                    question_type_id,
                                    question_type_id,
                                    question_type_name,
                                    questionChoices,
                                    points,
                                    //images
                                    imageURL

                            );

                            list_TestPlayerAvail_Questions.add(pq);
                        }

                        // Built with the four-argument constructor, so the empty `data` object
                        // from the top is not used on the success path.
                        return new TestPlayerAvail_Record(
                                list_TestPlayerAvail_Questions,
                                _TestPlayerAvail_Data,
                                timeRemaining,
                                attemptID
                        );
                    } else {
                        // records carry a message instead of questions
                        data.setMessage(records.getString("message"));
                        // Only the message is set, so the questions, quiz data, time remaining and
                        // attempt ID stay at whatever the no-argument constructor leaves them.
                        return data;
                    }
                }
                else{
                    return data;
                }

            }

        } catch (Exception e) {
            // Catches every exception, including JSON, NumberFormatException and a null `_meta`
            // value, and falls through to return the empty default record.
            e.printStackTrace();
            Log.d(TAG,"[VibeExamPlayerQuestionBoard getQuizByQuizId] Exception : "+e.getMessage() );

        }
        return data;
    }

    /**
     * For csId "12" the URL is the base URL followed by "/v1/courses/studentsbycsid/12". Failures
     * are printed and nothing is sent.
     */
    public void getStudentsByCsId(String csId) {
        try {
            String toURL = VibeConstants.getAPIBaseURL(mContext) + "/v1/courses/studentsbycsid/" + csId;
            Log.d("TEST", "[VSmartCourseAPI] getStudentsByCsId url: " + toURL);
            new HttpClientHelper().executeInBackground(mContext,
                    toURL, null, null,
                    false, false, null, iClientInterface,
                    COURSE_GET_STUDENT_BYCSID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list on non-"SUCCESS" status or on any missing field; a single bad record
     * empties the whole result.
     */
    public ArrayList<VSmartCourseStudent> parseStudentList(JSONObject jsonObj) {
        try {
            ArrayList<VSmartCourseStudent> data = new ArrayList<VSmartCourseStudent>();

            Log.d("TEST","[VSmartCourseAPI parseStudentList] response : "+jsonObj);

            JSONObject _meta = jsonObj.getJSONObject("_meta");

            if (_meta.getString("status").equals("SUCCESS")) {

                JSONArray records = jsonObj.getJSONArray("records");

                for (int i = 0; i < records.length(); i++) {
                    JSONObject objI = records.getJSONObject(i);
                    String studID = objI.getString("id");
                    String studFname = objI.getString("first_name");
                    String studLname = objI.getString("last_name");
                    String studLevelID = objI.getString("level");
                    // The "avatar" value is stored in the variable passed as the tagline argument
                    // of VSmartCourseStudent.
                    String studTagline = objI.getString("avatar");
                    // org.json's getString returns the text "null" for a JSON null, so a null
                    // contact number, or the literal string "null" in any case, is shown as "--".
                    String studContact = objI.getString("contact_number").equalsIgnoreCase("null") ? "--" : objI.getString("contact_number");
                    String studEmail = objI.getString("email");

                    VSmartCourseStudent object = new VSmartCourseStudent(studID, studFname, studLname, studLevelID, studTagline, studContact, studEmail);
                    data.add(object);
                }
                return data;
            } else {
                return new ArrayList<VSmartCourseStudent>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<VSmartCourseStudent>();
        }
    }

    /**
     * For studID "12" the URL is the base URL followed by "/v1/users/12/profile".
     */
    public void getStudentInfo(String studID) {
        try {
            String toURL = VibeConstants.getAPIBaseURL(mContext) + "/v1/users/" + studID + "/profile";
            Log.d("TEST", "[VSmartCourseAPI] getStudentInfo url: " + toURL);
            new HttpClientHelper().executeInBackground(mContext,
                    toURL, null, null,
                    false, false, null, iClientInterface,
                    COURSE_GET_STUDENT_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "records" as an array and builds one info object per entry, so the caller receives a
     * list even for a single profile.
     */
    public ArrayList<VSmartCourseStudentInfo> parseStudentInfo(JSONObject jsonObj) {
        try {
            ArrayList<VSmartCourseStudentInfo> data = new ArrayList<VSmartCourseStudentInfo>();

            Log.d("TEST","[VSmartCourseAPI parseStudentInfo] response : "+jsonObj);

            JSONObject _meta = jsonObj.getJSONObject("_meta");

            if (_meta.getString("status").equals("SUCCESS")) {

                JSONArray records = jsonObj.getJSONArray("records");

                for (int i = 0; i < records.length(); i++) {
                    JSONObject objI = records.getJSONObject(i);

                    String studID = objI.getString("id");
                    // Every field except "id" maps a JSON null, which getString returns as "null",
                    // to the empty string. Each key must still exist, or the whole list is
                    // discarded through the catch.
                    String studUserType = objI.getString("user_type").equalsIgnoreCase("null") ? "" : objI.getString("user_type");
                    String studLname = objI.getString("last_name").equalsIgnoreCase("null") ? "" : objI.getString("last_name");
                    String studFname = objI.getString("first_name").equalsIgnoreCase("null") ? "" : objI.getString("first_name");
                    String studMidName = objI.getString("mid_name").equalsIgnoreCase("null") ? "" : objI.getString("mid_name");
                    String studSuffixName = objI.getString("suffix_name").equalsIgnoreCase("null") ? "" : objI.getString("suffix_name");
                    String studEmail = objI.getString("email").equalsIgnoreCase("null") ? "" : objI.getString("email");
                    String studUsername = objI.getString("user_name").equalsIgnoreCase("null") ? "" : objI.getString("user_name");
                    String studAvatar = objI.getString("avatar").equalsIgnoreCase("null") ? "" : objI.getString("avatar");
                    String studAddress = objI.getString("address").equalsIgnoreCase("null") ? "" : objI.getString("address");
                    String studContact = objI.getString("contact").equalsIgnoreCase("null") ? "" : objI.getString("contact");
                    String studContactPerson = objI.getString("contact_person").equalsIgnoreCase("null") ? "" : objI.getString("contact_person");
                    String studBirthDate = objI.getString("birth_date").equalsIgnoreCase("null") ? "" : objI.getString("birth_date");
                    String studBirthPlace = objI.getString("birth_place").equalsIgnoreCase("null") ? "" : objI.getString("birth_place");
                    String studNationality = objI.getString("nationality").equalsIgnoreCase("null") ? "" : objI.getString("nationality");
                    String studGender = objI.getString("gender").equalsIgnoreCase("null") ? "" : objI.getString("gender");
                    String studTitle = objI.getString("title").equalsIgnoreCase("null") ? "" : objI.getString("title");
                    String studNickname = objI.getString("nickname").equalsIgnoreCase("null") ? "" : objI.getString("nickname");
                    String studSpokenLang = objI.getString("spoken_language").equalsIgnoreCase("null") ? "" : objI.getString("spoken_language");
                    String studAboutMe = objI.getString("about_me").equalsIgnoreCase("null") ? "" : objI.getString("about_me");
                    String studHobbies = objI.getString("hobbies").equalsIgnoreCase("null") ? "" : objI.getString("hobbies");
                    String studSports = objI.getString("sports").equalsIgnoreCase("null") ? "" : objI.getString("sports");
                    String studFacebook = objI.getString("facebook").equalsIgnoreCase("null") ? "" : objI.getString("facebook");
                    String studTwitter = objI.getString("twitter").equalsIgnoreCase("null") ? "" : objI.getString("twitter");
                    String studInstagram = objI.getString("instagram").equalsIgnoreCase("null") ? "" : objI.getString("instagram");
                    String studPreSchool = objI.getString("pre_school_name").equalsIgnoreCase("null") ? "" : objI.getString("pre_school_name");
                    String studPreSchooladd = objI.getString("pre_school_address").equalsIgnoreCase("null") ? "" : objI.getString("pre_school_address");
                    String studPreSchoolYear = objI.getString("pre_school_year").equalsIgnoreCase("null") ? "" : objI.getString("pre_school_year");
                    String studElemSchool = objI.getString("elem_school_name").equalsIgnoreCase("null") ? "" : objI.getString("elem_school_name");
                    String studElemSchoolAdd = objI.getString("elem_school_address").equalsIgnoreCase("null") ? "" : objI.getString("elem_school_address");
                    String studElemSchoolYear = objI.getString("elem_school_year").equalsIgnoreCase("null") ? "" : objI.getString("elem_school_year");
                    String studHighSchool = objI.getString("high_school_name").equalsIgnoreCase("null") ? "" : objI.getString("high_school_name");
                    String studHighSchoolAdd = objI.getString("high_school_address").equalsIgnoreCase("null") ? "" : objI.getString("high_school_address");
                    String studHighSchoolYear = objI.getString("high_school_year").equalsIgnoreCase("null") ? "" : objI.getString("high_school_year");
                    String studPercentage = objI.getString("info_percentage").equalsIgnoreCase("null") ? "" : objI.getString("info_percentage");

                    // The 35 arguments must follow the constructor's order exactly; all are
                    // Strings, so a misplaced one would compile silently.
                    VSmartCourseStudentInfo vSmartCourseStudentInfo = new VSmartCourseStudentInfo(studID, studUserType,
                            studLname, studFname, studMidName, studSuffixName, studEmail, studUsername, studAvatar,
                            studAddress, studContact, studContactPerson, studBirthDate, studBirthPlace, studNationality,
                            studGender, studTitle, studNickname, studSpokenLang, studAboutMe, studHobbies,
                            studSports, studFacebook, studTwitter, studInstagram, studPreSchool,
                            studPreSchooladd, studPreSchoolYear, studElemSchool, studElemSchoolAdd, studElemSchoolYear,
                            studHighSchool, studHighSchoolAdd, studHighSchoolYear, studPercentage);
                    data.add(vSmartCourseStudentInfo);
                }
                return data;
            } else {
                return new ArrayList<VSmartCourseStudentInfo>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<VSmartCourseStudentInfo>();
        }
    }

    // get all sent student answers
    public void getReview(int attemptID) {
        // The int attemptID is concatenated directly; for attempt 7 the path ends in
        // "/v1/quiz/attempt/7". The URL is logged after dispatch.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/attempt/" + attemptID;
        new HttpClientHelper().executeInBackground(mContext,
                url, null, null,
                false, false, null, iClientInterface,
                COURSE_GET_REVIEW);
        Log.d("TEST","\n VSmartCourseAPI getReview URL  : "+url);
    }

    /**
     * Unlike the other parsers, the status check here is case-insensitive, so "success" and
     * "SUCCESS" both pass.
     */
    public ArrayList<VSmartCourseReviewModel> parseGetReview(JSONObject data) {
        try {
            ArrayList<VSmartCourseReviewModel> reviewData = new ArrayList<>();
            Log.d("TEST","[VSmartCourseAPI parseGetReview] data : \n"+data);

            JSONObject meta = data.getJSONObject("_meta");
            if (meta.getString("status").equalsIgnoreCase("success")) {
                JSONArray records = data.getJSONArray("records");
                for (int i = 0; i < records.length(); i++) {
                    JSONObject jsonObject = records.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    // The "quiz_attempt_id" value is stored in the variable passed as the quiz ID
                    // argument; a JSON null becomes "".
                    String quiz_id = jsonObject.getString("quiz_attempt_id").equalsIgnoreCase("null") ? "" : jsonObject.getString("quiz_attempt_id");
                    String question_id = jsonObject.getString("question_id").equalsIgnoreCase("null") ? "" : jsonObject.getString("question_id");
                    String question_type_id = jsonObject.getString("question_type_id").equalsIgnoreCase("null") ? "" : jsonObject.getString("question_type_id");
                    String question_text = jsonObject.getString("question_text").equalsIgnoreCase("null") ? "" : jsonObject.getString("question_text");
                    String image_url = jsonObject.getString("image_url").equalsIgnoreCase("null") ? "" : jsonObject.getString("image_url");
                    String score = jsonObject.getString("score").equalsIgnoreCase("null") ? "" : jsonObject.getString("score");
                    String is_deleted = jsonObject.getString("is_deleted").equalsIgnoreCase("null") ? "" : jsonObject.getString("is_deleted");
                    String date_created = jsonObject.getString("date_created").equalsIgnoreCase("null") ? "" : jsonObject.getString("date_created");
                    String date_modified = jsonObject.getString("date_modified").equalsIgnoreCase("null") ? "" : jsonObject.getString("date_modified");

                    // question_type_id is compared as text, so "6" and "9" match but a numeric
                    // value is compared after getString turns it into its decimal string. These
                    // two types keep the raw answer text and get an empty choice list.
                    if (jsonObject.getString("question_type_id").equalsIgnoreCase("6") ||
                            jsonObject.getString("question_type_id").equalsIgnoreCase("9")) {
                        String encryptedAnswerText = jsonObject.getString("question_answer_text");
                        reviewData.add(new VSmartCourseReviewModel(id, quiz_id, question_id, question_type_id, question_text,
                                new ArrayList<VSmartCourseReviewModel.QuestionAnswerText>(),
                                encryptedAnswerText, image_url, score, is_deleted, date_created, date_modified));

                    } else {
                        // For every other type, the answer text must decode into a JSON array of
                        // choice objects. The same four markers used in parseQuestion are replaced
                        // first.
                        String decryptedAnswerText = jsonObject.getString("question_answer_text");
                        decryptedAnswerText = decryptedAnswerText.replace("_qw_", "[");
                        decryptedAnswerText = decryptedAnswerText.replace("_as_", "{");
                        decryptedAnswerText = decryptedAnswerText.replace("_qe_", "]");
                        decryptedAnswerText = decryptedAnswerText.replace("_ad_", "}");
                        Log.d("TEST","\n [VSmartCourseAPI parseGetReview] decrypted question_answer_text: \n" + decryptedAnswerText);

                        ArrayList<VSmartCourseReviewModel.QuestionAnswerText> _qatList = new ArrayList<>();
                        // If the decoded text is not a JSON array, for example an empty string,
                        // this throws and the whole review list comes back empty.
                        JSONArray oneJSONArray = new JSONArray(decryptedAnswerText);
                        for (int k = 0; k < oneJSONArray.length(); k++) {
                            JSONObject oneJSONObject = oneJSONArray.getJSONObject(k);

                            String order_number = oneJSONObject.getString("order_number");
                            String _id = oneJSONObject.getString("id");
                            String suggestive_feedback = oneJSONObject.getString("suggestive_feedback");
                            // Any value other than exactly "0" counts as true, so "1" and "2" both
                            // mean deleted; is_correct below follows the same rule.
                            boolean is_deleted_ = !oneJSONObject.getString("is_deleted").equals("0");

                            String text = oneJSONObject.getString("text");
                            String date_modified_ = oneJSONObject.getString("date_modified");
                            boolean is_correct = !oneJSONObject.getString("is_correct").equals("0");

                            String date_created_ = oneJSONObject.getString("date_created");
                            // Defaults to "0" and is overwritten only when getString succeeds, so
                            // a choice with no user_choice key keeps "0".
                            String user_choice = "0";
                            try{
                                user_choice = oneJSONObject.getString("user_choice");
                            }catch (Exception e){
                                // user_choice may be missing; keep the default
                            }
                            String question_id_ = oneJSONObject.getString("question_id");
                            VSmartCourseReviewModel.QuestionAnswerText _qat = new VSmartCourseReviewModel.QuestionAnswerText(order_number,
                                    _id,
                                    suggestive_feedback,
                                    is_deleted_,
                                    text,
                                    date_modified_,
                                    is_correct,
                                    date_created_,
                                    user_choice,
                                    question_id_
                            );
                            _qatList.add(_qat);

                        }
                        Log.d("TEST", "VSmartCourseAPI parseGetReview question_answer_text.size() --> " + _qatList.size());
                        // Choice-based questions carry the parsed list and an empty raw answer
                        // string, the reverse of the type 6 and 9 branch.
                        VSmartCourseReviewModel obj = new VSmartCourseReviewModel(id, quiz_id, question_id, question_type_id, question_text,
                                _qatList,
                                "", image_url, score, is_deleted, date_created, date_modified);
                        reviewData.add(obj);
                    }
                }
                Log.d("TEST","VSmartCourseAPI parseGetReview reviewData.size() --> " + reviewData.size());
                return reviewData;
            } else {
                return new ArrayList<VSmartCourseReviewModel>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<VSmartCourseReviewModel>();
        }
    }


    /**
     * Uses the v2 search path with an int user ID. For user 42 it becomes the base URL followed by
     * "/v2/courses/search/user/42". It reuses COURSE_API_FETCH_COURSES, the same code as
     * getAllCourses.
     */
    public void getAllCoursesV2(int userID) {
        try {
            String toURL = VibeConstants.getAPIBaseURL(mContext) + "/v2/courses/search/user/" + userID;
            Log.d("TEST", "[VSmartCourseAPI] getAllCourses url: " + toURL);
            new HttpClientHelper().executeInBackground(mContext,
                    toURL, null, null,
                    false, false, null, iClientInterface,
                    COURSE_API_FETCH_COURSES);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * For quizId 3, userId 4 and courseSectionId 5 the URL is the base URL followed by
     * "/v2/quizzes/3/prerun/search/user/4/course_section/5". The response is meant for
     * parsePreRunData.
     */
    public void getPreRunTest(int userId, int quizId, int courseSectionId) {
        try{
            // fetches the pre-run data of a quiz for a user and course section
            String toURL = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/"+quizId+"/prerun/search/user/"+ userId + "/course_section/" + courseSectionId;
            Log.d("TEST", "[Course API] getPreRunTest url: " + toURL);
            new HttpClientHelper().executeInBackground(mContext,
                    toURL, null, null,
                    false, false, null, iClientInterface,
                    GET_PRE_RUN_TEST);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null unless status is "success" (any case) and every required setting, count and
     * question parses. As a side effect, it replaces the question list on the caller's TestModel
     * before wrapping that same object in the returned StudentTest.
     */
    public StudentTest parsePreRunData( JSONObject data, TestModel test ){
        Log.d("TEST", "[Course API] parsePreRunData data: " + data);

        StudentTest sTest = null;
        try{
            JSONObject meta = data.getJSONObject("_meta");
            if (meta.getString("status").equalsIgnoreCase("success")) {
                JSONObject records = data.getJSONObject("records");
                JSONObject questionSettings = records.getJSONObject("data");
                // the settings are read to validate the response; only some of them are used
                int test_id = Integer.parseInt(questionSettings.getString("id"));
                int quiz_settings_id = Integer.parseInt(questionSettings.getString("quiz_settings_id"));
                String name = questionSettings.getString("name");
                String finalInstruction = questionSettings.getString("general_instruction");
                String description = questionSettings.getString("description");
                int quizCategoryID = Integer.parseInt(questionSettings.getString("quiz_category_id"));
                int quizTypeID = Integer.parseInt(questionSettings.getString("quiz_type_id"));
                int quizResultTypeID = Integer.parseInt(questionSettings.getString("quiz_result_type_id"));
                int skillID = Integer.parseInt(questionSettings.getString("learning_skills_id"));
                String quizCategoryName = questionSettings.getString("quiz_category_name");
                // difficultyLevelID and skillID are the only settings that flow into the built
                // question models.
                int difficultyLevelID = Integer.parseInt(questionSettings.getString("difficulty_level_id"));
                Date open = VibeGUIUtility.convertToLocalDate(questionSettings.getString("date_open"));
                Date close = VibeGUIUtility.convertToLocalDate(questionSettings.getString("date_close"));
                int maxAttempt = Integer.parseInt(questionSettings.getString("attempts"));
                // Each of these boolean flags is true only for the exact string "1"; "0", "true"
                // or any other text gives false.
                boolean shuffleQuestion = questionSettings.getString("quiz_shuffling_mode").equals("1");
                boolean shuffleAnswer = questionSettings.getString("is_shuffle_answers").equals("1");
                float totalScore = Float.parseFloat(questionSettings.getString("total_score"));
                String timeLimit = questionSettings.getString("time_limit");
                boolean isForcedComplete = questionSettings.getString("is_forced_complete").equals("1");
                String password = questionSettings.getString("password");
                // Read with getInt, which also accepts a numeric string, unlike the parseInt reads
                // around it.
                int quizStageId = questionSettings.getInt("quiz_stage_id");
                boolean showFeedback = questionSettings.getString("show_feedbacks").equals("1");
                boolean isReview = questionSettings.getString("allow_review").equals("1");
                int passingRate = Integer.parseInt(questionSettings.getString("passing_rate"));
                String quiz_stage_name = questionSettings.getString("quiz_stage_name");

                // time_remaining must be an integer string; a decimal like "12.5" throws
                // NumberFormatException and yields null.
                int timeRemaining = Integer.parseInt(records.getString("time_remaining"));

                //Attempt
                Attempt attempt = null;
                // Only JSONException is caught here, so a missing or null "attempt" key, or a
                // missing attempt field, leaves attempt null. A non-numeric id instead throws
                // NumberFormatException to the outer catch and the whole result becomes null.
                try{// the attempt field may be missing
                    JSONObject jAttempt = records.getJSONObject("attempt");
                    int id = Integer.parseInt(jAttempt.getString("id"));
                    int quiz_id = Integer.parseInt(jAttempt.getString("quiz_id"));
                    int participants_id = Integer.parseInt(jAttempt.getString("participants_id"));
                    // getDouble accepts a number or numeric string, and the value is narrowed to
                    // float.
                    float score = (float) jAttempt.getDouble("score");
                    Date timeStart = VibeGUIUtility.convertToLocalDate(jAttempt.getString("time_start"));
                    Date timeFinish = VibeGUIUtility.convertToLocalDate(jAttempt.getString("time_finish"));
                    Date dateCreated = VibeGUIUtility.convertToLocalDate(jAttempt.getString("date_created"));
                    Date dateModified = VibeGUIUtility.convertToLocalDate(jAttempt.getString("date_modified"));
                    boolean isDeleted = jAttempt.getInt("is_deleted") == 1;

                    attempt = new Attempt( id,  quiz_id,  participants_id, score,  timeStart, timeFinish,  dateCreated,  dateModified,  isDeleted);

                }catch(JSONException e){
                    e.printStackTrace();
                }
                // Read after the attempt block, so a missing attempts_count fails the whole parse
                // even when the attempt was read successfully.
                int attemptsCount = records.getInt("attempts_count");

                //Questions
                ArrayList<QuestionModel> questionBank = new ArrayList<>();
                JSONArray questions = records.getJSONArray("questions");
                for(int i = 0 ; i < questions.length() ; i++){
                    JSONObject jQuestion = questions.getJSONObject(i);
                    // An empty string is treated as "0", so `"question_id": ""` gives 0. A JSON
                    // null becomes "null", which is not empty and throws, ending the whole parse
                    // with null; type ID and points follow the same rule.
                    int question_id = Integer.parseInt(jQuestion.getString("question_id").isEmpty() ? "0": jQuestion.getString("question_id"));
                    int question_type_id = Integer.parseInt(jQuestion.getString("question_type_id").isEmpty() ? "0": jQuestion.getString("question_type_id"));
                    String question_text = jQuestion.getString("question_text");
                    float points = Float.parseFloat(jQuestion.getString("points").isEmpty() ? "0": jQuestion.getString("points"));
                    String webTemplate = jQuestion.getString("question_type_name");
                    JSONArray qImages = jQuestion.getJSONArray("question_images");
                    ArrayList<TextAndID> images = new ArrayList<>();
                    // Each image keeps its server "index"; entries whose "image" is the empty
                    // string are skipped, so indexes in the kept list can have gaps.
                    for(int j = 0 ;j < qImages.length() ; j++){
                        TextAndID temp = new TextAndID(qImages.getJSONObject(j).getInt("index"), qImages.getJSONObject(j).getString("image"));
                        if(!temp.getValue().equals(""))
                            images.add(temp);
                    }
                    // The template is built from the type ID and the type-name text with a fixed
                    // icon path; its hasChoices result decides which model class is built.
                    QuestionTemplate  qTemplate = new QuestionTemplate( question_type_id,  webTemplate, "", "img/testguru_icons/question/question_types/short_answer.png");

                    QuestionModel qModel = new QuestionModel(qTemplate);

                    if( qTemplate.hasChoices() ){
                        ArrayList<TestGuruQuestionChoice> choices = new ArrayList<>();
                        JSONArray jChoices = jQuestion.getJSONArray("question_choices");
                        // A choice-type question whose question_choices array is empty is not
                        // added to the bank at all, so the bank can be shorter than the questions
                        // array.
                        if(jChoices.length() > 0){
                            for(int j = 0 ; j < jChoices.length() ; j++){
                                JSONObject jTemp = jChoices.getJSONObject(j);
                                // Choice id, question_id, is_correct, order_number and is_deleted
                                // are read with getInt; any non-numeric value aborts the whole
                                // parse.
                                int choiceId = jTemp.getInt("id");
                                int question_id2 = jTemp.getInt("question_id");
                                String text = jTemp.getString("text");
                                String suggestiveFeedback = jTemp.getString("suggestive_feedback");
                                int isCorrect = jTemp.getInt("is_correct");
                                int orderNumber = jTemp.getInt("order_number");
                                String choiceImage = jTemp.getString("question_choice_image");
                                boolean is_deleted = jTemp.getInt("is_deleted") == 1;
                                // getDateFromString returns null for text that does not fit its
                                // pattern, so these dates can be null without failing the parse.
                                Date date_created = getDateFromString(jTemp.getString("date_created"));
                                Date date_modified = getDateFromString(jTemp.getString("date_modified"));

                                choices.add( new TestGuruQuestionChoice(choiceId, question_id2, text, suggestiveFeedback, isCorrect, orderNumber, choiceImage, is_deleted, date_created, date_modified ) );
                            }
                            // Most positional arguments are fixed placeholders such as zeros,
                            // empty strings and the literal "Science Question"; only the IDs,
                            // text, points, level, skill, template, images and choices come from
                            // the response.
                            QuestionWithChoices q = new QuestionWithChoices(question_id, 0, 0, 0, difficultyLevelID, skillID, "Science Question", question_text, "", "", "", points, false, null, null, "", "", qTemplate, new ArrayList<String>(), images, "", choices, "", "", null, null);
                            questionBank.add(q);
                        }
                    }else{
                        QuestionModel q = new QuestionModel( question_id, 0, 0, 0, difficultyLevelID, skillID, "Science Question", question_text, "", "", "", points, false, null, null, "", "", qTemplate, new ArrayList<String>(), images, "", null, "", "", "" );
                        questionBank.add(q);
                    }
                }
                // The bank keeps the response order, minus any skipped choice questions. It is
                // stored on the caller's test before the StudentTest is built, so the caller's
                // object changes even though it is also returned inside sTest.
                test.setQuestions(questionBank);
                // attempt may be null here when the response had no usable attempt object.
                sTest = new StudentTest(test, attemptsCount, timeRemaining, attempt );
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return sTest;
    }

    /**
     * Parses server text of the form "yyyy-MM-dd HH:mm:ss" in the device's default time zone and
     * locale, and returns null when the text does not match.
     */
    @SuppressLint("SimpleDateFormat")
    private Date getDateFromString( String dateString ){
        // A new formatter is created on every call, so no SimpleDateFormat instance is shared
        // between callers.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date convertedDate = null;
        try{
            // On a ParseException the stack trace is printed and convertedDate stays null, which
            // is then returned.
            convertedDate = formatter.parse(dateString);
        }catch(ParseException e){
            e.printStackTrace();
        }
        return convertedDate;
    }
}
