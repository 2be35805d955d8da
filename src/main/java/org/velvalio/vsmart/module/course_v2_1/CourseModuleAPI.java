/*
 * Wraps a course and test REST API: each request method builds a URL from
 * VibeConstants.getAPIBaseURL plus path ids, then hands it to a new HttpClientHelper with an
 * optional JSON body, the shared iClientInterface and one of the request-code constants. Request
 * methods return nothing themselves, while the parse methods take a JSONObject and turn it into
 * models: course lists, a page of tests, a StudentTest for a run or its results, and a student
 * list. State shared by all methods is set once in the constructor: the context, the callback
 * interface and a profile used for the current user id. Parsers differ in how they fail: some
 * return an empty list or null, some let exceptions reach the caller.
 */
package org.velvalio.vsmart.module.course_v2_1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VSmartCourseStudent;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.module.testguru_v2_1.QuestionTemplate;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionWithChoices;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.FilteredTests;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.TestModel;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class CourseModuleAPI {

    /**
     * Request codes passed with each call so replies arriving on the shared iClientInterface can
     * be told apart; each value is distinct and must stay so. POST_ANSWERS and
     * POST_INITIAL_ANSWERS go to the same URL with the same kind of body, so only these codes
     * separate the two replies.
     */
    public static final int COURSE_API_FETCH_COURSES = 0;
    public static final int COURSE_API_FETCH_QUIZZES = 1;
    public static final int COURSE_API_FETCH_QUESTIONS = 2;
    public static final int POST_PRE_RUN_TEST = 3;
    public static final int POST_RUN_TEST = 4;
    public static final int POST_ANSWERS = 5;
    public static final int POST_CHECK_ANSWERS = 6;
    public static final int COURSE_GET_STUDENT_BYCSID = 7;
    public static final int GET_VIEW_RESULTS = 8;
    public static final int POST_INITIAL_ANSWERS = 9;

    /**
     * Every request made by this object reports to this one interface; none of the three fields is
     * reassigned after the constructor.
     */
    private HttpClientInterface iClientInterface;
    private Context mContext;
    /**
     * Read only by getTestsV2, which takes the user id from here rather than from a parameter.
     */
    private VibeVSmartProfile mVSmartProfile;

    public CourseModuleAPI(Context context, HttpClientInterface clientInterface) {
        iClientInterface = clientInterface;
        mContext = context;
        mVSmartProfile = new VibeVSmartProfile(mContext);
    }

    /**
     * Sends a bodiless request for the given user's courses, tagged COURSE_API_FETCH_COURSES. Any
     * exception while building or starting the call is printed and swallowed, so the caller gets
     * no signal from this method that nothing was sent.
     */
    public void getAllCoursesV2(int user_id) {
        try {

            String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/courses/search/user/"+user_id;
            Log.d("TEST", "[CourseModuleAPI] getAllCoursesV2 url: " + url);
            HttpClientHelper client = new HttpClientHelper();
            // Null body and false for the fifth argument, the pattern every bodiless request here
            // follows; the methods that send a JSON body pass true instead.
            client.executeInBackground(mContext, url, null, null, false, false, null, iClientInterface, COURSE_API_FETCH_COURSES);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a course response into CourseListModel items; never returns null. Records are read
     * only when _meta.status is exactly "SUCCESS" (case-sensitive) and _meta.count is above zero.
     * Every field is fetched with getString, so one record missing any key throws, the catch
     * prints it, and the whole list is replaced by an empty one rather than keeping the records
     * parsed so far.
     */
    public ArrayList<CourseListModel> parseCourse(JSONObject data) {
        try {
            ArrayList<CourseListModel> courseListModels = new ArrayList<CourseListModel>();
            Log.d("TEST", "[CourseModuleAPI parseCourse] response : " + data);


            JSONObject  _meta = data.getJSONObject("_meta");

            String status = _meta.getString("status");
            // The count comes from _meta, not from the records array: with status "SUCCESS" and
            // count 0 the records array is never read, even if present.
            if (status.equals("SUCCESS") && _meta.getInt("count") > 0) {

                JSONArray records = data.getJSONArray("records");
                for (int i = 0; i < records.length(); i++) {



                    JSONObject jsonObject = records.getJSONObject(i);

                    String course_id =jsonObject.getString("course_id");
                    String course_name = jsonObject.getString("course_name");
                    String initial = jsonObject.getString("initial");
                    String description = jsonObject.getString("description");
                    String course_code = jsonObject.getString("course_code");
                    String cs_id = jsonObject.getString("cs_id");
                    String section_id = jsonObject.getString("section_id");
                    String schedule = jsonObject.getString("schedule");
                    String venue = jsonObject.getString("venue");
                    String grade_level = jsonObject.getString("grade_level");
                    String section_name = jsonObject.getString("section_name");

                    // Arguments follow the constructor's order, which puts section_name before
                    // grade_level, not the order they were read above.
                    CourseListModel model = new CourseListModel(course_id, course_name, initial, description, course_code,
                            cs_id, section_id, schedule, venue, section_name, grade_level);

                    courseListModels.add(model);
                }
            }
            return courseListModels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<CourseListModel>();
    }


    // TEST GURU V2
    public void getTestsV2(String courseID, int page, int limit) {
        // Page and limit go into the query string as given and the search keyword is always empty;
        // the user id comes from the stored profile. Unlike the other request methods there is no
        // try/catch, so an exception while building the URL or starting the call reaches the
        // caller.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/courses/test/list/course/"+ courseID+"/user/"+mVSmartProfile.getUserID()+"?limit=" +limit+ "&current_page=" +page+"&search_keyword=";

        Log.d("TEST", "CourseModuleAPI getTestsV2 URL  : " + url);
        HttpClientHelper clientHelper = new HttpClientHelper();
        clientHelper.executeInBackground(mContext, url, null, null, false, false, null, iClientInterface, COURSE_API_FETCH_QUIZZES);
    }

    /**
     * Builds the FilteredTests object before parsing, so a non-null result is returned even when
     * status is not "SUCCESS" or parsing fails. Only JSONException is caught: a
     * NumberFormatException from the Integer.valueOf or Float.parseFloat calls below leaves the
     * method and reaches the caller. Pagination setters run only after every record has been
     * parsed, so a failure inside the loop leaves them unset.
     */
    public FilteredTests parseTestData(JSONObject json) {

        Log.d("TEST", "\n "+ " CourseModuleAPI parseTestData json: "+ json.toString());

        ArrayList<TestModel> testList = new ArrayList<>();
        FilteredTests filteredTests = new FilteredTests(testList);

        try {
            JSONObject _meta = json.getJSONObject("_meta");
            String status = _meta.getString("status");

            if (status.equals("SUCCESS")) {

                if (json.getJSONObject("records") != JSONObject.NULL){

                    // Tests sit under records.data and paging numbers under records.pagination;
                    // both must exist for the loop and setters to run.
                    JSONObject recordsObject = json.getJSONObject("records");

                    JSONArray data = recordsObject.getJSONArray("data");

                    for (int x=0; x<data.length();x++){

                        JSONObject test = data.getJSONObject(x);

                        // Numeric fields arrive as strings and are converted here, e.g. "12" gives
                        // 12; an empty or non-numeric string throws NumberFormatException, which
                        // the catch below does not handle.
                        int id = Integer.valueOf(test.getString("id"));
                        String name = test.getString("name");
                        String instructions = test.getString("general_instruction");
                        int quizSettingsId = Integer.valueOf(test.getString("quiz_settings_id"));
                        String description = test.getString("description");
                        int quizCategoryId = Integer.valueOf(test.getString("quiz_category_id"));
                        String quizCategoryName = test.getString("quiz_category_name");
                        int difficultyLevelId = Integer.valueOf(test.getString("difficulty_level_id"));
                        Date dateOpen = VibeGUIUtility.convertToLocalDate(test.getString("date_open"));
                        Date dateClose = VibeGUIUtility.convertToLocalDate(test.getString("date_close"));
                        String formattedDateOpen = test.getString("formatted_date_open");
                        String formattedDateClose = test.getString("formatted_date_close");
                        int attempts = Integer.valueOf(test.getString("attempts"));
                        // Flags are true only for the exact text "1"; "0", "true" or an empty
                        // string all give false. The same rule is used for every 0/1 flag in this
                        // method.
                        boolean isShuffleQuestions = (test.getString("quiz_shuffling_mode").equals("1") ? true : false);
                        boolean isShuffleAnswers = (test.getString("is_shuffle_answers").equals("1") ? true : false);
                        // Parsed as float, so "50.5" gives 50.5f; an empty string throws
                        // NumberFormatException out of the method.
                        float score = Float.parseFloat(test.getString("total_score"));
                        String timeLimit = test.getString("time_limit");
                        boolean forceCompletion = (test.getString("is_forced_complete").equals("1") ? true : false);
                        String password = test.getString("password");
                        boolean isGraded = (test.getString("is_graded").equals("1") ? true : false);
                        boolean feedbacks = (test.getString("show_feedbacks").equals("1") ? true : false);
                        boolean reviewMode = (test.getString("allow_review").equals("1") ? true : false);
                        int passingRate = Integer.valueOf(test.getString("passing_rate"));
                        String quizStageName = test.getString("quiz_stage_name");
                        int itemCount = Integer.valueOf(test.getString("item_count"));
                        Date dateCreated = VibeGUIUtility.convertToLocalDate(test.getString("date_created"));

                        // The TestModel constructor takes isShuffleAnswers before
                        // isShuffleQuestions, the reverse of the order they were read.
                        TestModel testModel = new TestModel(id, quizSettingsId, name, instructions, description,
                                quizCategoryId, quizCategoryName, difficultyLevelId, dateOpen, dateClose, attempts, isShuffleAnswers,
                                isShuffleQuestions, score, timeLimit, forceCompletion, password, isGraded, feedbacks, reviewMode, passingRate,
                                quizStageName, itemCount, dateCreated, formattedDateOpen, formattedDateClose);

                        testList.add(testModel);
                    }

                    Log.d("TEST", "\n "+ " CourseModuleAPI parseTestData testList: "+ testList.size());
                    filteredTests.setItems(testList);

                    JSONObject pagination = recordsObject.getJSONObject("pagination");

                    // current_page is read as a string and converted, while the other three counts
                    // use getInt, which in org.json also accepts numeric strings.
                    filteredTests.setCurrent(Integer.valueOf(pagination.getString("current_page")));
                    filteredTests.setTotalFiltered(pagination.getInt("total_filtered"));
                    filteredTests.setTotalItems(pagination.getInt("total_items"));
                    filteredTests.setTotalPages(pagination.getInt("total_pages"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  filteredTests;
    }

    /**
     * Posts postMap to the pre-run endpoint with quiz, user and course-section ids in the path;
     * the reply is tagged POST_PRE_RUN_TEST.
     */
    public void postPreRunTest(int user_id, int quiz_id, int cs_id, JSONObject postMap) {
        try {
            String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/" + quiz_id + "/prerun/search/user/" + user_id + "/course_section/" + cs_id;
            Log.d("TEST", "[Course API] getPreRunTest url: " + url );
            // postMap.toString() runs before the request is built, so a null postMap throws
            // NullPointerException here, the catch prints it and no request is sent.
            Log.d("TEST", "[Course API] getPreRunTest json data: " + postMap.toString() );
            HttpClientHelper client = new HttpClientHelper();
            client.executeInBackground(mContext, url, postMap, null, true, false, null, iClientInterface, POST_PRE_RUN_TEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a StudentTest for taking a test: settings from records.data, time_remaining, an
     * optional attempt, attempts_count and the question list. Success is judged from
     * records.status, case-insensitive, not from _meta. Returns null when that status is not
     * "success" or when any exception is thrown anywhere, because the outer catch covers
     * everything. mTestModel supplies item count, creation date and expiry flags the reply lacks
     * here, so it must be non-null or the method returns null.
     */
    public StudentTest parsePreRunData(JSONObject json_data, int user_id, TestModel mTestModel)
    {
        Log.d("TEST", "[Course API] parsePreRunData data: " + json_data);

        StudentTest studentTest = null;

        try
        {
            // Case-insensitive, so "SUCCESS", "Success" and "success" all pass.
            if (json_data.getJSONObject("records").getString("status").equalsIgnoreCase("success"))
            {
                JSONObject records = json_data.getJSONObject("records");

                JSONObject dataObject = records.getJSONObject("data");

                // TEST MODEL
                    int testId = Integer.parseInt(dataObject.getString("id"));
                    int quizSettingsId = Integer.parseInt(dataObject.getString("quiz_settings_id"));
                    String name = dataObject.getString("name");
                    String instructions = dataObject.getString("general_instruction");
                    String description = dataObject.getString("description");
                    int quiz_category_id = Integer.parseInt(dataObject.getString("quiz_category_id"));

                    int quizTypes = Integer.parseInt(dataObject.getString("quiz_type_id"));
                    int quizResultsTypes = Integer.parseInt(dataObject.getString("quiz_result_type_id"));
                    int learningSkillsTypes = Integer.parseInt(dataObject.getString("learning_skills_id"));
                    String quiz_category_name = dataObject.getString("quiz_category_name");
                    int difficulty_level_id = Integer.parseInt(dataObject.getString("difficulty_level_id"));
                    Date dateOpen = VibeGUIUtility.convertToLocalDate(dataObject.getString("date_open"));
                    Date dateClose = VibeGUIUtility.convertToLocalDate(dataObject.getString("date_close"));

                    int attempts = Integer.parseInt(dataObject.getString("attempts"));
                    boolean isShuffleQuestions = (dataObject.getString("quiz_shuffling_mode").equals("1") ? true : false);
                    boolean isShuffleAnswers = (dataObject.getString("is_shuffle_answers").equals("1") ? true : false);

                    boolean showScore = dataObject.getString("show_score").equals("1") ? true : false;
                    boolean showResult = dataObject.getString("show_result").equals("1") ? true : false;
                    boolean showCorrectAnswer = dataObject.getString("show_correct_answer").equals("1") ? true : false;

                    float score = Float.parseFloat(dataObject.getString("total_score"));
                    String timeLimit = dataObject.getString("time_limit");
                    boolean forceCompletion = (dataObject.getString("is_forced_complete").equals("1") ? true : false);
                    String password = dataObject.getString("password");
                    // Read with getInt, so the stage counts as first only when quiz_stage_id is 1;
                    // a non-numeric value throws and the method returns null.
                    boolean isFirstStage = dataObject.getInt("quiz_stage_id") == 1 ? true : false;
                    boolean feedbacks = (dataObject.getString("show_feedbacks").equals("1") ? true : false);
                    boolean reviewMode = (dataObject.getString("allow_review").equals("1") ? true : false);
                    int passingRate = Integer.parseInt(dataObject.getString("passing_rate"));
                    String quizStageName = dataObject.getString("quiz_stage_name");

                    // Taken from records, not from data, and converted from text, e.g. "300" gives
                    // 300 seconds.
                    int secondsLeft = Integer.parseInt(records.getString("time_remaining"));

                // ATTEMPT MODEL
                    Attempt attempt = null;

                    try {
                        JSONObject attemptObject = records.getJSONObject("attempt");
                        int id = Integer.parseInt(attemptObject.getString("id"));
                        int quiz_id = Integer.parseInt(attemptObject.getString("quiz_id"));
                        int uid = Integer.parseInt(attemptObject.getString("participants_id"));
                        // Read as a double and narrowed to float, so a numeric score works whether
                        // sent as number or numeric text.
                        float attempt_score = (float) attemptObject.getDouble("score");
                        Date time_start = VibeGUIUtility.convertToLocalDate(attemptObject.getString("time_start"));
                        Date time_finish = VibeGUIUtility.convertToLocalDate(attemptObject.getString("time_finish"));
                        Date date_added = VibeGUIUtility.convertToLocalDate(attemptObject.getString("date_created"));
                        Date date_modified = VibeGUIUtility.convertToLocalDate(attemptObject.getString("date_modified"));
                        boolean is_deleted = (attemptObject.getInt("is_deleted") == 1);

                        attempt = new Attempt(id, quiz_id, uid, attempt_score, time_start, time_finish, date_added, date_modified, is_deleted);
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                    }

                // Required: if attempts_count is absent the outer catch returns null even though
                // the test data parsed.
                int noOfAttempt = records.getInt("attempts_count");

                // QUESTIONS MODEL WITH CHOICES
                ArrayList<QuestionModel> questionList = new ArrayList<>();
                JSONArray questions = records.getJSONArray("questions");

                for (int i = 0; i < questions.length(); i++) {

                    JSONObject jsonObject = questions.getJSONObject(i);

                    // Empty strings are replaced with "0" before parsing, so "" gives 0 and "7"
                    // gives 7; non-empty non-numeric text still throws and nulls the result.
                    int question_id = Integer.parseInt(jsonObject.getString("question_id").isEmpty() ? "0" :jsonObject.getString("question_id") );
                    int question_type_id = Integer.parseInt(jsonObject.getString("question_type_id").isEmpty() ? "0" :jsonObject.getString("question_type_id"));
                    String question_text = jsonObject.getString("question_text");

                    // Holds the question's points, using the same empty-to-"0" rule; it goes into
                    // the slot parseViewResults fills with pointsValue.
                    float bagId = Float.parseFloat(jsonObject.getString("points").isEmpty() ? "0" : jsonObject.getString("points") );
                    String question_type_name = jsonObject.getString("question_type_name");

                    // question_images must be present. Entries with an empty image string are
                    // dropped but the rest keep their own index, so entries 0:"a.png", 1:"",
                    // 2:"b.png" leave indexes 0 and 2.
                    JSONArray jsonArray = jsonObject.getJSONArray("question_images");

                    ArrayList<TextAndID> images = new ArrayList<>();

                    for(int x=0; x<jsonArray.length(); x++){

                        TextAndID textAndIDImg = new TextAndID(jsonArray.getJSONObject(x).getInt("index"), jsonArray.getJSONObject(x).getString("image"));
                        if(!textAndIDImg.getValue().equals(""))images.add(textAndIDImg);
                    }

                    // Only the type id and name come from the reply; the icon path and empty
                    // string are fixed. Which branch below runs depends on this template's
                    // hasChoices answer.
                    QuestionTemplate questionTemplate = new QuestionTemplate(question_type_id, question_type_name,
                            "", "img/testguru_icons/question/question_types/short_answer.png");

                    QuestionModel questionModel = new QuestionModel(questionTemplate);

                    if (questionTemplate.hasChoices()) {

                        ArrayList<TestGuruQuestionChoice> choices = new ArrayList<>();
                        int question_item_total_correct_answer = 0;

                        // number_of_correct_answers is read only for templates that are not
                        // true/false; for true/false questions the count passed on stays 0.
                        if(!questionTemplate.isTrueOrFalse()){
                            question_item_total_correct_answer = jsonObject.getInt("number_of_correct_answers");
                        }

                        JSONArray question_choices_arr = jsonObject.getJSONArray("question_choices");

                        // A choice question whose question_choices array is empty is not added at
                        // all, so questionList can be shorter than the questions array.
                        if (question_choices_arr.length() > 0) {


                            for (int index = 0; index < question_choices_arr.length(); index++) {
                                JSONObject question_choices_obj = question_choices_arr.getJSONObject(index);

                                int id = question_choices_obj.getInt("id");
                                int question_id_choice = question_choices_obj.getInt("question_id");
                                String text = question_choices_obj.getString("text");
                                String suggested_feedback = question_choices_obj.getString("suggestive_feedback");
                                int is_correct = question_choices_obj.getInt("is_correct");
                                int order_number = question_choices_obj.getInt("order_number");
                                // A null image becomes "" and a null user_choice becomes 0; only a
                                // user_choice of 1 marks the choice as picked.
                                String image = question_choices_obj.isNull("question_choice_image") ? "" : question_choices_obj.getString("question_choice_image");
                                boolean isDeleted = question_choices_obj.getInt("is_deleted")==1;
                                // Choice dates use getDateFromString's fixed pattern, not the
                                // utility used for test dates; text in another layout yields a
                                // null date rather than an error.
                                Date created_at = getDateFromString(question_choices_obj.getString("date_created"));
                                Date modified_at = getDateFromString(question_choices_obj.getString("date_modified"));
                                int user_choice = question_choices_obj.isNull("user_choice")?  0 : question_choices_obj.getInt("user_choice");

                                TestGuruQuestionChoice testGuquestionChoices = new TestGuruQuestionChoice(id,question_id_choice, text, suggested_feedback, is_correct,
                                        order_number, image, isDeleted, created_at, modified_at, user_choice == 1);

                                choices.add(testGuquestionChoices);
                            }

                            // Shuffling happens after every choice is collected, giving a new
                            // order on each parse. isShuffleQuestions is only handed to TestModel;
                            // the question list is built in reply order.
                            if (isShuffleAnswers) Collections.shuffle(choices);

                            // Apart from the parsed values, the remaining arguments are fixed
                            // placeholders and empty lists.
                            QuestionWithChoices questionWithC = new QuestionWithChoices(question_id, 0, 0, 0, difficulty_level_id, learningSkillsTypes,
                                    "Science Question", question_text, "",
                                    "", "", bagId, false, null, null, "",
                                    "", questionTemplate, new ArrayList<String>(), images, "",
                                    choices, "", "",  null, null, question_item_total_correct_answer);

                            questionList.add(questionWithC);
                        }
                    }
                    else {

                        // Stays "" when question_choices is null. If the array has several entries
                        // the loop overwrites on each, so the last text wins: texts "a" then "b"
                        // give "b".
                        String short_ans_choice = "";

                        if (!jsonObject.isNull("question_choices"))
                        {
                            JSONArray question_choices_arr = jsonObject.getJSONArray("question_choices");

                            for (int index = 0; index < question_choices_arr.length(); index++) {
                                JSONObject question_choices_obj = question_choices_arr.getJSONObject(index);
                                short_ans_choice = question_choices_obj.isNull("text") ? "" : question_choices_obj.getString("text");
                            }
                        }

                            // Same shape as the choice branch but with no choice list;
                            // short_ans_choice goes in the last slot.
                            QuestionModel noChoiceQuestion = new QuestionModel(question_id,0,0,0, difficulty_level_id, learningSkillsTypes,
                            "Science Question", question_text, "", "", "", bagId, false,
                            null, null, "", "", questionTemplate,
                            new ArrayList<String>(), images, "", null,
                            "", "", "", short_ans_choice);

                        questionList.add(noChoiceQuestion);
                    }
                }

                // Built only after all questions, so the list passed in is complete; item count,
                // date created, isExpired and isNoExpiry come from mTestModel, not from this
                // reply.
                TestModel testModel = new TestModel(testId, quizSettingsId, user_id, name, instructions, description,
                        quiz_category_id, quiz_category_name, difficulty_level_id, dateOpen, dateClose,
                        attempts, score, timeLimit, password, passingRate, quizStageName, mTestModel.getItemCount(), mTestModel.getDateCreated(),
                        isShuffleAnswers, isShuffleQuestions, showScore, showResult, showCorrectAnswer, mTestModel.isExpired(), forceCompletion, isFirstStage,
                        feedbacks, reviewMode, questionList, mTestModel.isNoExpiry(), "", "");

                testModel.setQuestions(questionList);


                // attempt may still be null here when the reply carried none.
                studentTest = new StudentTest(testModel, noOfAttempt, secondsLeft, attempt);

                return studentTest;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" with the device's default locale and time zone, building a new
     * formatter on each call so no formatter is shared. A ParseException is printed and null is
     * returned, e.g. text using a "T" between date and time fails and gives null.
     */
    @SuppressLint("SimpleDateFormat")
    private Date getDateFromString(String isoDate)
    {
        Date datecreated = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            datecreated = simpleDateFormat.parse(isoDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return datecreated;
    }

    /**
     * Same flow as postPreRunTest but against the run endpoint, with the user id as a string and
     * the reply tagged POST_RUN_TEST. A null jsonObject throws at the second log line, is caught,
     * and nothing is sent.
     */
    public void postRunTest(final String uid, int quiz_id, int courseSectionId, JSONObject jsonObject) {
        try {
            String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/" + quiz_id + "/run/search/user/" + uid + "/course_section/" + courseSectionId;
            Log.d("TEST", "[Course API] getRunTest url: " + url );
            Log.d("TEST", "[Course API] getRunTest url: " + jsonObject.toString() );

            HttpClientHelper client = new HttpClientHelper();
            client.executeInBackground(mContext, url, jsonObject, null, true, false, null, iClientInterface, POST_RUN_TEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identical URL and body handling to postAnswer; only the POST_INITIAL_ANSWERS code sets its
     * reply apart. A null jsonObject throws in the first log line, is caught, and nothing is sent.
     */
    public void postInitialAnswer(int quizId, JSONObject jsonObject) {

        try {
            Log.d("TEST", "Course Module API postAnswer data : " + jsonObject.toString());
            String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/" + quizId + "/answers/add";
            Log.d("TEST", "Course Module API postAnswer url : " + url);

            HttpClientHelper client = new HttpClientHelper();
            client.executeInBackground(mContext, url, jsonObject, null, true, false, null, iClientInterface, POST_INITIAL_ANSWERS);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the answer body to the quiz's answers/add endpoint, tagged POST_ANSWERS; exceptions
     * are printed and swallowed.
     */
    public void postAnswer(int quizId, JSONObject postMapAnwers) {
        try {
            Log.d("TEST", "Course Module API postAnswer data : " + postMapAnwers.toString());
            String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/" + quizId + "/answers/add";
            Log.d("TEST", "Course Module API postAnswer url : " + url);

            HttpClientHelper client = new HttpClientHelper();
            client.executeInBackground(mContext, url, postMapAnwers, null, true, false, null, iClientInterface, POST_ANSWERS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds its own body from the three ids under the keys qid, uid and cs_id; the URL carries no
     * ids, so the server sees them only in the body.
     */
    public void postCheckAnswer(int uid, int qid, int cs_id) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("qid", qid);
            jsonObject.put("uid", uid);
            jsonObject.put("cs_id", cs_id);

            Log.d("TEST", "Course Module API postCheckAnswer data : " + jsonObject.toString());
            String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/check/answers";
            Log.d("TEST", "Course Module API postCheckAnswer url : " + url);

            HttpClientHelper client = new HttpClientHelper();
            client.executeInBackground(mContext, url, jsonObject, null, true, false, null, iClientInterface, POST_CHECK_ANSWERS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cs_id is appended to the path as given, with no encoding; the reply is tagged
     * COURSE_GET_STUDENT_BYCSID.
     */
    public void getStudentsByCsId(String cs_id)
    {
        try
        {
            String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/courses/studentsbycsid/" + cs_id;

            Log.d("TEST", "[VSmartCourseAPI] getStudentsByCsId url: " + url);
            HttpClientHelper client = new HttpClientHelper();
            client.executeInBackground(mContext, url, null, null, false, false, null, iClientInterface, COURSE_GET_STUDENT_BYCSID);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a student response into VSmartCourseStudent items and never returns null. Unlike
     * parseCourse it checks only _meta.status for exact "SUCCESS", not the count. Any missing
     * field throws, the catch prints it, and an empty list replaces the partial one.
     */
    public ArrayList<VSmartCourseStudent> parseStudentList(JSONObject json_data) {
        try {
            ArrayList<VSmartCourseStudent> studentModels = new ArrayList<VSmartCourseStudent>();
            Log.d("TEST", "[VSmartCourseAPI parseStudentList] response : " + json_data);

            JSONObject  _meta = json_data.getJSONObject("_meta");

            String status = _meta.getString("status");
            if (status.equals("SUCCESS")) {

                JSONArray records = json_data.getJSONArray("records");
                for (int i = 0; i < records.length(); i++) {

                    JSONObject student = records.getJSONObject(i);
                    String id = student.getString("id");
                    String first_name = student.getString("first_name");
                    String last_name = student.getString("last_name");
                    String level = student.getString("level");
                    String avatar = student.getString("avatar");
                    // Android's getString turns a JSON null into the text "null", so a null
                    // contact number, or the literal text in any case, is shown as "--". Email
                    // gets no such handling.
                    String contact_number = student.getString("contact_number").equalsIgnoreCase("null") ? "--" : student.getString("contact_number");
                    String email = student.getString("email");

                    VSmartCourseStudent studentModel = new VSmartCourseStudent(id, first_name, last_name, level, avatar, contact_number, email);
                    studentModels.add(studentModel);
                }
            }

            return studentModels;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<VSmartCourseStudent>();
    }


    /**
     * Bodiless request for a user's finished test in a course section, tagged GET_VIEW_RESULTS.
     */
    public void getViewResults(int uid, int quiz_id, int cs_id) {
        try {
            String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/" +quiz_id+ "/test/review/user/" + uid + "/course_section/" + cs_id;
            Log.d("TEST", "[VSmartCourseAPI] getViewResults url: " + url);
            HttpClientHelper client = new HttpClientHelper();
            client.executeInBackground(mContext, url, null, null, false, false, null, iClientInterface, GET_VIEW_RESULTS);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a StudentTest holding settings, questions with the user's picks and feedback, and a
     * TestResult. Unlike the other parsers nothing is caught: JSONException is declared and
     * NumberFormatException can also reach the caller. Returns null only when records.status is
     * not "success", case-insensitive. _meta.count is used just for logging, but a missing count
     * still throws.
     */
    public StudentTest parseViewResults(JSONObject json_data, int uid) throws JSONException {

        JSONObject  _meta = json_data.getJSONObject("_meta");
        int count = _meta.getInt("count");
        Log.d("TEST", "[Course Module API] parseViewResults count: " + count);
        Log.d("TEST", "[Course Module API] parseViewResults count: " + count);

        StudentTest studentTest = null;

        JSONObject records = json_data.getJSONObject("records");
        if(records.getString("status").equalsIgnoreCase("success"))
        {
            JSONObject dataObject = records.getJSONObject("data");

                    // TEST MODEL
                    int testId = Integer.parseInt(dataObject.getString("id"));
                    int quizSettingsId = Integer.parseInt(dataObject.getString("quiz_settings_id"));
                    String name = dataObject.getString("name");
                    String instructions = dataObject.getString("general_instruction");
                    String description = dataObject.getString("description");
                    int quiz_category_id = Integer.parseInt(dataObject.getString("quiz_category_id"));
                    String quiz_category_name = dataObject.getString("quiz_category_name");
                    int difficulty_level_id = Integer.parseInt(dataObject.getString("difficulty_level_id"));
                    Date dateOpen = VibeGUIUtility.convertToLocalDate(dataObject.getString("date_open"));
                    Date dateClose = VibeGUIUtility.convertToLocalDate(dataObject.getString("date_close"));

                    int attempts = Integer.parseInt(dataObject.getString("attempts"));
                    boolean isShuffleQuestions = (dataObject.getString("quiz_shuffling_mode").equals("1") ? true : false);
                    boolean isShuffleAnswers = (dataObject.getString("is_shuffle_answers").equals("1") ? true : false);

                    boolean showScore = dataObject.getString("show_score").equals("1") ? true : false;
                    boolean showResult = dataObject.getString("show_result").equals("1") ? true : false;
                    boolean showCorrectAnswer = dataObject.getString("show_correct_answer").equals("1") ? true : false;

                    float score = Float.parseFloat(dataObject.getString("total_score"));
                    String timeLimit = dataObject.getString("time_limit");
                    boolean forceCompletion = (dataObject.getString("is_forced_complete").equals("1") ? true : false);
                    String password = dataObject.getString("password");
                    // Compared as text here, where parsePreRunData reads the same key with getInt;
                    // "1" or the number 1 both give true.
                    boolean isFirstStage = dataObject.getString("quiz_stage_id").equals("1") ? true : false;
                    boolean feedbacks = (dataObject.getString("show_feedbacks").equals("1") ? true : false);
                    boolean reviewMode = (dataObject.getString("allow_review").equals("1") ? true : false);
                    int passingRate = Integer.parseInt(dataObject.getString("passing_rate"));
                    String quizStageName = dataObject.getString("quiz_stage_name");

                    // QUESTIONS MODEL WITH CHOICES
                    ArrayList<QuestionModel> questionList = new ArrayList<>();
                    JSONArray questions = records.getJSONArray("questions");

                    for (int i = 0; i < questions.length(); i++) {

                        JSONObject jsonObject = questions.getJSONObject(i);

                        int question_id = Integer.parseInt(jsonObject.getString("question_id").isEmpty() ?  "0" : jsonObject.getString("question_id"));
                        int question_type_id = Integer.parseInt(jsonObject.getString("question_type_id").isEmpty() ? "0" : jsonObject.getString("question_type_id") );
                        String question_type_name = jsonObject.getString("question_type_name");
                        String question_text = jsonObject.getString("question_text");

                        float pointsValue = Float.parseFloat(jsonObject.getString("points").isEmpty() ? "0" : jsonObject.getString("points") );

                        // Only the first feedback object is used; an empty feedbacks array throws
                        // JSONException out of the method.
                        JSONObject feedbackObj = jsonObject.getJSONArray("feedbacks").getJSONObject(0);

                        String general_feedback = feedbackObj.getString("general_feedback");
                        String wrong_answer_feedback = feedbackObj.getString("wrong_answer_feedback");
                        String correct_answer_feedback = feedbackObj.getString("correct_answer_feedback");


                        JSONArray jsonArray = jsonObject.getJSONArray("question_images");

                        ArrayList<TextAndID> images = new ArrayList<>();

                        // Same image rule as in parsePreRunData: empty image strings are dropped
                        // and surviving entries keep their own indexes.
                        for(int x=0; x<jsonArray.length(); x++){

                            TextAndID textAndIDImg = new TextAndID(jsonArray.getJSONObject(x).getInt("index"), jsonArray.getJSONObject(x).getString("image"));
                            if(!textAndIDImg.getValue().equals(""))images.add(textAndIDImg);

                        }

                        QuestionTemplate questionTemplate = new QuestionTemplate(question_type_id, question_type_name,
                                "", "img/testguru_icons/question/question_types/short_answer.png");

                        QuestionModel questionModel = new QuestionModel(questionTemplate);

                    if (questionTemplate.hasChoices()) {

                        ArrayList<TestGuruQuestionChoice> choices = new ArrayList<>();

                        // Required for choice questions; a choice question with an empty array is
                        // left out of questionList.
                        JSONArray question_choices_arr = jsonObject.getJSONArray("question_choices");

                            if (question_choices_arr.length() > 0) {

                                for (int index = 0; index < question_choices_arr.length(); index++) {
                                JSONObject question_choices_obj = question_choices_arr.getJSONObject(index);

                                // Read as text, so only "1" counts as picked; a JSON null arrives
                                // as "null" and gives false.
                                boolean is_any_choice = question_choices_obj.getString("user_choice").equals("1");
                                int id = question_choices_obj.getInt("id");
                                int question_id_choice = question_choices_obj.getInt("question_id");
                                String text = question_choices_obj.getString("text");
                                String suggested_feedback = question_choices_obj.getString("suggestive_feedback");
                                int is_correct = question_choices_obj.getInt("is_correct");
                                int order_number = question_choices_obj.getInt("order_number");
                                boolean isDeleted = question_choices_obj.getInt("is_deleted") == 1;
                                Date created_at = getDateFromString(question_choices_obj.getString("date_created"));
                                Date modified_at = getDateFromString(question_choices_obj.getString("date_modified"));

                                TestGuruQuestionChoice testGuquestionChoices = new TestGuruQuestionChoice(id, question_id_choice, text, suggested_feedback, is_correct,
                                        order_number, "", isDeleted, created_at, modified_at, is_any_choice);

                                choices.add(testGuquestionChoices);
                            }

                        // No shuffling here even when isShuffleAnswers is set, so choices keep
                        // reply order; choice images are always "" and both dates are set to the
                        // current time.
                        QuestionWithChoices questionWithC = new QuestionWithChoices(question_id, 0, uid, 0, 0, 0, "title", question_text, correct_answer_feedback,
                                wrong_answer_feedback, general_feedback, pointsValue, false, new Date(), new Date(), "", "", questionTemplate, new ArrayList<String>(), images, "", choices, "", "","","");

                        questionList.add(questionWithC);
                    }

                    } else {

                        // getString turns whatever value is present into text, so this takes the
                        // field as-is and puts it in the slot parsePreRunData fills with the
                        // short-answer text.
                        String short_ans_choice = jsonObject.getString("question_choices");

                        QuestionModel noChoiceQuestion = new QuestionModel(question_id,0, uid,0, 0, 0,"title",
                                question_text, correct_answer_feedback, wrong_answer_feedback, general_feedback, pointsValue, false,
                                new java.util.Date(), new java.util.Date(), "", "", questionTemplate,
                                new ArrayList<String>(), images, "", "","","", "", short_ans_choice);
                         questionList.add(noChoiceQuestion);
                    }
            }

            // Item count is fixed at 10, creation date null and both expiry flags false, since
            // this reply carries none of them.
            TestModel testModel = new TestModel(testId, quizSettingsId, uid, name, instructions, description,
                    quiz_category_id, quiz_category_name, difficulty_level_id, dateOpen, dateClose,
                    attempts, score, timeLimit, password, passingRate, quizStageName,
                     10, null, isShuffleAnswers, isShuffleQuestions,
                    showScore, showResult, showCorrectAnswer, false, forceCompletion, isFirstStage, feedbacks, reviewMode, questionList, false, "", "");

            // Both attempts_count and test_result are required; either missing throws
            // JSONException to the caller after all questions were parsed.
            int attemptsCount = records.getInt("attempts_count");

            JSONObject test_result = records.getJSONObject("test_result");
            // Scores are read as doubles and narrowed to float, so numeric text and numbers both
            // work.
            float total_score = (float) test_result.getDouble("total_score");
            float general_score = (float) test_result.getDouble("general_score");
            float passing_score = (float) test_result.getDouble("passing_score");
            int no_of_correct_answers = test_result.getInt("no_of_correct_answers");
            int no_of_answered_questions = test_result.getInt("no_of_answered_questions");
            int no_of_not_answered = test_result.getInt("no_of_not_answered");
            int no_of_questions = test_result.getInt("no_of_questions");
            int no_of_unchecked = test_result.getInt("no_of_unchecked");

            TestResult testResult = new TestResult(total_score, general_score, passing_score, no_of_correct_answers, no_of_answered_questions, no_of_not_answered, no_of_questions, no_of_unchecked);

            // Uses the constructor without time remaining or attempt, unlike parsePreRunData.
            studentTest = new StudentTest(testModel, attemptsCount, testResult);

            Log.d("TEST", "[VsmartTestGuruAPI]" + " parseViewResults size: " + json_data.toString());

        } else {
            // On a non-success status only this log line runs and studentTest stays null.
            Log.d("CourseModuleAPI", "Fail to Fetch Data");
        }

        return studentTest;

    }
}
