/*
 * Builds gradebook request URLs, starts each request through HttpClientHelper.executeInBackground
 * with the shared HttpClientInterface and a numeric request code, and turns JSON responses back
 * into model lists. The request methods return as soon as the request is started. Their responses
 * arrive later at the listener given to the constructor. Each parse method takes such a response
 * JSONObject, reads its top-level "records" array, and mostly maps absent or null fields to 0, ""
 * or false. Each parse method catches JSONException, prints the trace and returns whatever it had
 * built. parseGrades is the deep one: it walks terms, components with their tests, highest scores
 * and students with per-component grades, and reports annual grades through a separate callback.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.data;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vsmart.module.gradebook_v2_5.AnnualGradeListener;
import org.velvalio.vsmart.module.gradebook_v2_5.Util;
import org.velvalio.vsmart.module.gradebook_v2_5.model.AnnualGrade;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Component;
import org.velvalio.vsmart.module.gradebook_v2_5.model.ComponentObj;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Content;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Course;
import org.velvalio.vsmart.module.gradebook_v2_5.model.GetGrades;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Grade;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Score;
import org.velvalio.vsmart.module.gradebook_v2_5.model.ScoreObj;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Section;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Student;
import org.velvalio.vsmart.module.gradebook_v2_5.model.StudentGrade;
import org.velvalio.vsmart.module.gradebook_v2_5.model.StudentInfo;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Term;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Test;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class GradeBookAPI {

    private static final String TAG = "GradeBookAPI";

    /**
     * Request codes, each passed as the last argument of executeInBackground by the request method
     * of matching name. The values are distinct, so several requests sharing one listener each
     * carry their own code.
     */
    public static final int GET_SECTIONS           = 5001;
    public static final int GET_COURSES            = 5002;
    public static final int GET_GRADES             = 5003;
    public static final int GET_RESULT_TYPES       = 5004;
    public static final int POST_UPDATE_SCORE      = 5005;
    public static final int GET_GRADE_SUMMARY      = 5006;
    public static final int POST_ADD_TEST          = 5007;
    public static final int POST_DEPLOY_TEST       = 5008;

    /**
     * GET_REPORTS is not passed by getGradebookReports, which only builds a URL and starts no
     * request.
     */
    public static final int GET_REPORTS            = 5009;

    /**
     * Both fields are set once in the constructor and reused by every request method. context is
     * used for the base URL lookup and the helper call, and listener is the callback handed to
     * HttpClientHelper.
     */
    Context context;
    HttpClientInterface listener;

    public GradeBookAPI(Context context, HttpClientInterface listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The user id is appended as a path segment, so userId 12 gives <base>/v2/sections/list/12.
     * The response is tagged GET_SECTIONS.
     */
    public void getSections(int userId) {
        String url = VibeConstants.getAPIBaseURL(context)+"/v2/sections/list/"+userId;
        // Unlike the three post methods, no body is passed and the fifth argument is false. The
        // post methods pass their JSON body and true in that position.
        new HttpClientHelper().executeInBackground(context, url, null, null, false, false, null, listener, GET_SECTIONS);
        Log.d(TAG,"getSections url: "+ url);
    }

    /**
     * Maps each entry of data's "records" array to a Section. isNull is true both for a missing
     * key and for JSON null, so absent fields also get the defaults 0, "" or false. Numeric fields
     * go through getString then Integer.valueOf, so both 7 and "7" give 7. A missing or null
     * "records" makes getJSONArray throw, and the caught exception leaves the list empty. A
     * failure partway through keeps the sections already added.
     */
    public ArrayList<Section> parseSections(JSONObject data){

        ArrayList<Section> sectionsContent = new ArrayList<>();

        JSONArray jsonData;
        try {
            jsonData = data.getJSONArray("records");

            for (int i = 0; i < jsonData.length(); i++){

                JSONObject jsonSectionsObj = jsonData.getJSONObject(i);

                Section section = new Section();
                section.setSectionId(jsonSectionsObj.isNull("section_id") ? 0 : Integer.valueOf(jsonSectionsObj.getString("section_id")));
                section.setGradeLevelId(jsonSectionsObj.isNull("grade_level_id") ? 0 : Integer.valueOf(jsonSectionsObj.getString("grade_level_id")));
                section.setSection(jsonSectionsObj.isNull("section") ? "" : jsonSectionsObj.getString("section"));
                section.setGradeLevel(jsonSectionsObj.isNull("grade_level") ? "" : jsonSectionsObj.getString("grade_level"));
                section.setSchoolYear(jsonSectionsObj.isNull("school_year") ? "" : jsonSectionsObj.getString("school_year"));
                // is_advised is true only when its string form is exactly "1". A JSON number 1
                // also matches because getString turns it into "1", while "0" or "true" give
                // false.
                section.setAdvised(jsonSectionsObj.isNull("is_advised") ? false : jsonSectionsObj.getString("is_advised").equals("1"));

                sectionsContent.add(section);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG,"parseSections size: "+ sectionsContent.size());
        return sectionsContent;
    }

    /**
     * Both ids become path segments, for example userId 12 and sectionID 4 give
     * .../v2/quizzes/courses/12/section/4.
     */
    public void getCourses(int userId, int sectionID) {
        String url = VibeConstants.getAPIBaseURL(context)+"/v2/quizzes/courses/"+userId+"/section/"+sectionID;
        new HttpClientHelper().executeInBackground(context, url, null, null, false, false, null, listener, GET_COURSES);
        Log.d(TAG,"getCourses url: "+ url);
    }

    /**
     * Uses the same field mapping as parseSections, but only runs when "records" holds an array.
     * If it holds an object or JSON null, the list stays empty with no exception. A missing
     * "records" key makes data.get throw, which the catch turns into an empty result.
     */
    public ArrayList<Course> parseCourses(JSONObject data){

        ArrayList<Course> coursesContent = new ArrayList<>();

        JSONArray jsonData;
        try {

            if(data.get("records") instanceof JSONArray){


                if(data.isNull("records")){
                    jsonData = new JSONArray();
                }else{
                    jsonData = data.getJSONArray("records");
                }

                for (int i = 0; i < jsonData.length(); i++){

                    JSONObject jsonCoursesObj = jsonData.getJSONObject(i);

                    Course course = new Course();
                    course.setCsId(jsonCoursesObj.isNull("cs_id") ? 0 : Integer.valueOf(jsonCoursesObj.getString("cs_id")));
                    course.setCourseId(jsonCoursesObj.isNull("course_id") ? 0 : Integer.valueOf(jsonCoursesObj.getString("course_id")));
                    course.setSectionId(jsonCoursesObj.isNull("section_id") ? 0 : Integer.valueOf(jsonCoursesObj.getString("section_id")));
                    course.setGradeLevelId(jsonCoursesObj.isNull("grade_level_id") ? 0 : Integer.valueOf(jsonCoursesObj.getString("grade_level_id")));
                    course.setDetails(jsonCoursesObj.isNull("details") ? "" : jsonCoursesObj.getString("details"));
                    course.setCourseName(jsonCoursesObj.isNull("course_name") ? "" : jsonCoursesObj.getString("course_name"));
                    course.setSectionName(jsonCoursesObj.isNull("section_name") ? "" : jsonCoursesObj.getString("section_name"));
                    course.setGradeLevelName(jsonCoursesObj.isNull("grade_level_name") ? "" : jsonCoursesObj.getString("grade_level_name"));
                    // is_teaching follows the same rule as is_advised: only the string form "1"
                    // gives true.
                    course.setTeaching(jsonCoursesObj.isNull("is_teaching") ? false : jsonCoursesObj.getString("is_teaching").equals("1"));

                    coursesContent.add(course);

                }

            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG,"parseCourses size: "+ coursesContent.size());
        return coursesContent;
    }

    /**
     * Searches deployed quizzes for one course section. A value of -1 for quizId or resultType
     * leaves that query parameter empty instead of dropping it. For example, classId 30, quizId -1
     * and resultType 2 give .../course_section/30?quiz_id=&result_type_id=2&search=&sort_by=, and
     * search and sort_by are always sent empty.
     */
    public void getGrades(int classId, int quizId, int resultType) {

        String url = VibeConstants.getAPIBaseURL(context)
                + "/v2/quizzes/deployed/search/course_section/"
                + classId
                + "?quiz_id=" + (quizId == -1 ? "" : quizId)
                + "&result_type_id=" + (resultType == -1 ? "" : resultType)
                + "&search=&sort_by=";

        new HttpClientHelper().executeInBackground(context, url, null, null, false, false, null, listener, GET_GRADES);
        Log.d(TAG,"getGrades url: "+ url);
    }

    /**
     * Builds one GetGrades per entry in "records", each with an optional Term and a Content
     * holding components, highest scores and students. The listener parameter shadows the field of
     * the same name, so annual grades go to this AnnualGradeListener and not to the HTTP listener.
     * On a JSONException the list built so far is returned.
     */
    public ArrayList<GetGrades> parseGrades(JSONObject data, AnnualGradeListener listener){

        ArrayList<GetGrades> gradesContent = new ArrayList<>();
        ArrayList<AnnualGrade> annualGrades;
        // Collects the raw term id of every record seen so far, in record order, and is never
        // cleared. Annual grades in record k are therefore matched against the terms of records 0
        // through k, repeats included.
        ArrayList<String> termIds = new ArrayList<>();

        JSONArray jsonData, jsonAnnualGrades;
        try {

            // Unlike parseSections, a missing or null "records" is treated as an empty array, so
            // the result is simply empty.
            if(data.isNull("records")){
                jsonData = new JSONArray();
            }else{
                jsonData = data.getJSONArray("records");
            }

            for (int i = 0; i < jsonData.length(); i++){

                JSONObject jsonGradesObj = jsonData.getJSONObject(i);

                GetGrades getGrades = new GetGrades();

                // Term
                {
                    // The term block runs only when the key exists; without it the record keeps no
                    // Term and termIds gets nothing. A JSON null term becomes an empty object. Its
                    // Term then gets the default id 1, while termIds receives "", which the
                    // annual-grade lookup skips.
                    if(jsonGradesObj.has("term")){

                        JSONObject jsonTermObj;
                        if(jsonGradesObj.isNull("term")){
                            jsonTermObj = new JSONObject();
                        }else{
                            jsonTermObj = jsonGradesObj.getJSONObject("term");
                        }

                        Term term = new Term();
                        term.setId(jsonTermObj.isNull("id") ? 1 : Integer.valueOf(jsonTermObj.getString("id")));


                        // Stores the id as its raw string, so it matches the key text used in an
                        // annual grade's "grades" object.
                        termIds.add(jsonTermObj.isNull("id") ? "" : jsonTermObj.getString("id"));

                        term.setName(jsonTermObj.isNull("name") ? "" : jsonTermObj.getString("name"));
                        term.setDate_start(jsonTermObj.isNull("date_start") ? "" : jsonTermObj.getString("date_start"));
                        term.setDate_end(jsonTermObj.isNull("date_end") ? "" : jsonTermObj.getString("date_end"));
                        term.setLocked(jsonTermObj.isNull("locked") ? false : jsonTermObj.getString("locked").equals("1"));

                        getGrades.setTerm(term);

                    }
                }

                // Content
                {
                    JSONObject jsonContentObj;
                    // A missing or null content gives an empty object. All three lists below are
                    // then empty, but the record is still added.
                    if(jsonGradesObj.isNull("content")){
                        jsonContentObj = new JSONObject();
                    }else{
                        jsonContentObj = jsonGradesObj.getJSONObject("content");
                    }

                    Content content = new Content();

                    // ComponentObj
                    {
                        JSONArray jsonComponentList;

                        if(jsonContentObj.isNull("component_list")){
                            jsonComponentList = new JSONArray();
                        }else{
                            jsonComponentList = jsonContentObj.getJSONArray("component_list");
                        }

                        ArrayList<ComponentObj> components = new ArrayList<>();

                        // A missing or null component_list gives no components. Each present entry
                        // builds one ComponentObj from its component and its tests.
                        for(int ii = 0; ii < jsonComponentList.length(); ii++){

                            JSONObject jsonComponentListObj = jsonComponentList.getJSONObject(ii);

                            ComponentObj componentObj = new ComponentObj();

                            // Component
                            {
                                // Unlike the optional lists, "component" is required.
                                // getJSONObject throws when it is missing or not an object, which
                                // ends the whole parse.
                                JSONObject jsonComponentObj = jsonComponentListObj.getJSONObject("component");
                                Component component = new Component();

                                component.setCourse_id(jsonComponentObj.isNull("course_id") ? 0 : Integer.valueOf(jsonComponentObj.getString("course_id")));
                                component.setComponent_id(jsonComponentObj.isNull("component_id") ? 0 : Integer.valueOf(jsonComponentObj.getString("component_id")));
                                component.setPercentage(jsonComponentObj.isNull("percentage") ? 0 : Integer.valueOf(jsonComponentObj.getString("percentage")));
                                component.setName(jsonComponentObj.isNull("name") ? "" : jsonComponentObj.getString("name"));
                                // Here for_testguru is read with getInt and compared to 1, while
                                // Grade reads the same key as a string equal to "1". Both forms
                                // accept a number 1 or a string "1".
                                component.setForTestguru(jsonComponentObj.isNull("for_testguru") ? false : jsonComponentObj.getInt("for_testguru") == 1);

                                componentObj.setComponent(component);

                            }

                            // Tests
                            {
                                JSONArray jsonTestList;

                                if(jsonComponentListObj.isNull("test_list")){
                                    jsonTestList = new JSONArray();
                                }else{
                                    jsonTestList = jsonComponentListObj.getJSONArray("test_list");
                                }

                                ArrayList<Test> tests = new ArrayList<>();

                                for(int iii = 0; iii < jsonTestList.length(); iii++){

                                    JSONObject jsonTestObj = jsonTestList.getJSONObject(iii);

                                    Test test = new Test();

                                    // These ids use getInt, which accepts both numbers and numeric
                                    // strings, with 0 as the default.
                                    test.setDeployment_id(jsonTestObj.isNull("deployment_id") ? 0 : jsonTestObj.getInt("deployment_id"));
                                    test.setQuiz_id(jsonTestObj.isNull("quiz_id") ? 0 : jsonTestObj.getInt("quiz_id"));
                                    test.setCs_id(jsonTestObj.isNull("cs_id") ? 0 : jsonTestObj.getInt("cs_id"));
                                    test.setQuiz_type_id(jsonTestObj.isNull("quiz_type_id") ? 0 : jsonTestObj.getInt("quiz_type_id"));
                                    test.setResult_type_id(jsonTestObj.isNull("result_type_id") ? 0 : jsonTestObj.getInt("result_type_id"));
                                    test.setResult_type(jsonTestObj.isNull("result_type") ? "" : jsonTestObj.getString("result_type"));
                                    test.setName(jsonTestObj.isNull("name") ? "" : jsonTestObj.getString("name"));
                                    // The total score is kept as a string passed through
                                    // Util.roundOf. When it is missing or null the value is "0"
                                    // and roundOf is not called.
                                    test.setTotal_score(jsonTestObj.isNull("total_score") ? "0" :  Util.roundOf(jsonTestObj.getString("total_score")));

                                    tests.add(test);
                                }
                                componentObj.setTestList(tests);
                            }

                            components.add(componentObj);
                        }

                        content.setComponentList(components);

                    }


                    // ScoreObj
                    {
                        JSONArray jsonHighestScoresList;

                        if(jsonContentObj.isNull("highest_scores")){
                            jsonHighestScoresList = new JSONArray();
                        }else{
                            jsonHighestScoresList = jsonContentObj.getJSONArray("highest_scores");
                        }

                        ArrayList<ScoreObj> scoreObjs = new ArrayList<>();

                        // Each highest_scores entry becomes a ScoreObj carrying its component_id,
                        // totals and the per-deployment scores.
                        for(int ii = 0; ii < jsonHighestScoresList.length(); ii++){

                            JSONObject jsonHighestScoresListObj = jsonHighestScoresList.getJSONObject(ii);

                            ScoreObj scoreObj = new ScoreObj();

                            // Score
                            {

                                // Each highest-scores entry must carry a "scores" array, otherwise
                                // getJSONArray throws.
                                JSONArray jsonScoresArray = jsonHighestScoresListObj.getJSONArray("scores");

                                ArrayList<Score> scores = new ArrayList<>();

                                for(int iii = 0; iii < jsonScoresArray.length(); iii++){

                                    JSONObject jsonScoreObj = jsonScoresArray.getJSONObject(iii);

                                    Score score = new Score();
                                    score.setScore(jsonScoreObj.isNull("score") ? "0" : Util.roundOf(jsonScoreObj.getString("score")));
                                    score.setDeployment_id(jsonScoreObj.isNull("deployment_id") ? 0 : Integer.valueOf(jsonScoreObj.getString("deployment_id")));

                                    scores.add(score);
                                }
                                scoreObj.setTotal(jsonHighestScoresListObj.isNull("total") ? 0 : jsonHighestScoresListObj.getInt("total"));
                                scoreObj.setPs(jsonHighestScoresListObj.isNull("ps") ? 0 : jsonHighestScoresListObj.getInt("ps"));
                                // total and ps are read with getInt, while ws and component_id go
                                // through getString and Integer.valueOf.
                                scoreObj.setWs(jsonHighestScoresListObj.isNull("ws") ? 0 : Integer.valueOf(jsonHighestScoresListObj.getString("ws")));
                                scoreObj.setComponent_id(jsonHighestScoresListObj.isNull("component_id") ? 0 : Integer.valueOf(jsonHighestScoresListObj.getString("component_id")));

                                scoreObj.setScores(scores);
                            }
                            scoreObjs.add(scoreObj);
                        }

                        content.setHighestScores(scoreObjs);

                    }


                    // Student
                    {
                        JSONArray jsonStudentList;
                        if(jsonContentObj.isNull("students")){
                            jsonStudentList = new JSONArray();
                        }else{
                            jsonStudentList = jsonContentObj.getJSONArray("students");
                        }

                        ArrayList<Student> students = new ArrayList<>();

                        // Each student entry yields one Student with its info, one StudentGrade
                        // per entry of student_grades, an initial grade and a quarterly grade.
                        for(int ii = 0; ii < jsonStudentList.length(); ii++){

                            JSONObject jsonStudentObj = jsonStudentList.getJSONObject(ii);

                            Student student = new Student();

                            // student_info is required, and this object is reused below. Every
                            // StudentGrade copies NAME and gender from it, and every Grade copies
                            // its user_id, so each grade row carries its student's identity.
                            JSONObject jsonStusentInfoObj = jsonStudentObj.getJSONObject("student_info");

                            // StudentInfo
                            {
                                StudentInfo studentInfo = new StudentInfo();

                                studentInfo.setUserId(jsonStusentInfoObj.isNull("user_id") ? 0 : Integer.valueOf(jsonStusentInfoObj.getString("user_id")));
                                studentInfo.setParticipantId(jsonStusentInfoObj.isNull("participant_id") ? 0 : Integer.valueOf(jsonStusentInfoObj.getString("participant_id")));
                                studentInfo.setCsId(jsonStusentInfoObj.isNull("cs_id") ? 0 : Integer.valueOf(jsonStusentInfoObj.getString("cs_id")));
                                studentInfo.setAvatar(jsonStusentInfoObj.isNull("AVATAR") ? "" : jsonStusentInfoObj.getString("AVATAR"));
                                studentInfo.setName(jsonStusentInfoObj.isNull("NAME") ? "" : jsonStusentInfoObj.getString("NAME"));
                                studentInfo.setGender(jsonStusentInfoObj.isNull("gender") ? "" : jsonStusentInfoObj.getString("gender"));

                                student.setStudentInfo(studentInfo);
                            }

                            // StudentGrades
                            {
                                // student_grades and each entry's grades array are required; a
                                // missing one throws and ends the parse.
                                JSONArray jsonStudentGradesArray = jsonStudentObj.getJSONArray("student_grades");

                                ArrayList<StudentGrade> studentGrades = new ArrayList<>();

                                for(int iii = 0; iii < jsonStudentGradesArray.length(); iii++){

                                    JSONObject jsonStudentGradesObj = jsonStudentGradesArray.getJSONObject(iii);

                                    StudentGrade studentGrade = new StudentGrade();

                                    // StudentInfo
                                    studentGrade.setName(jsonStusentInfoObj.isNull("NAME") ? "" : jsonStusentInfoObj.getString("NAME"));
                                    studentGrade.setGender(jsonStusentInfoObj.isNull("gender") ? "" : jsonStusentInfoObj.getString("gender"));


                                    // Grades
                                    {
                                        JSONArray jsonGradesArray = jsonStudentGradesObj.getJSONArray("grades");
                                        ArrayList<Grade> grades = new ArrayList<>();

                                        for(int iv=0; iv<jsonGradesArray.length(); iv++){

                                            JSONObject jsonGradeObj = jsonGradesArray.getJSONObject(iv);

                                            Grade grade = new Grade();
                                            // The grade's id fields go through getString then
                                            // Integer.valueOf, defaulting to 0 when absent or
                                            // null.
                                            grade.setId(jsonGradeObj.isNull("id") ? 0 : Integer.valueOf(jsonGradeObj.getString("id")));
                                            grade.setDeploymentId(jsonGradeObj.isNull("deployment_id") ? 0 : Integer.valueOf(jsonGradeObj.getString("deployment_id")));
                                            grade.setTypeId(jsonGradeObj.isNull("type_id") ? 0 : Integer.valueOf(jsonGradeObj.getString("type_id")));
                                            grade.setQuizId(jsonGradeObj.isNull("quiz_id") ? 0 : Integer.valueOf(jsonGradeObj.getString("quiz_id")));
                                            grade.setActualResult(jsonGradeObj.isNull("actual_result") ? "0" : Util.roundOf(jsonGradeObj.getString("actual_result")));
                                            grade.setExpectedResult(jsonGradeObj.isNull("expected_result") ? "" : jsonGradeObj.getString("expected_result"));
                                            grade.setRemarks(jsonGradeObj.isNull("remarks") ? "" : jsonGradeObj.getString("remarks"));
                                            grade.setForTestguru(jsonGradeObj.isNull("for_testguru") ? false : jsonGradeObj.getString("for_testguru").equals("1"));
                                            // participants_id defaults to -1 instead of 0. It is
                                            // read from the grade itself, while StudentInfo takes
                                            // participant_id from student_info.
                                            grade.setParticipantId(jsonGradeObj.isNull("participants_id") ? -1 : Integer.valueOf(jsonGradeObj.getString("participants_id")));

                                            grade.setUserId(jsonStusentInfoObj.isNull("user_id") ? 0 : Integer.valueOf(jsonStusentInfoObj.getString("user_id")));
                                            grades.add(grade);
                                        }
                                        studentGrade.setGrades(grades);
                                    }

                                    // total, ps and ws are read as doubles here, unlike the int
                                    // fields of ScoreObj above.
                                    studentGrade.setTotal(jsonStudentGradesObj.isNull("total") ? 0 : jsonStudentGradesObj.getDouble("total"));
                                    studentGrade.setPs(jsonStudentGradesObj.isNull("ps") ? 0 : jsonStudentGradesObj.getDouble("ps"));
                                    studentGrade.setWs(jsonStudentGradesObj.isNull("ws") ? 0 : jsonStudentGradesObj.getDouble("ws"));
                                    studentGrade.setComponentId(jsonStudentGradesObj.isNull("component_id") ? 0 : Integer.valueOf(jsonStudentGradesObj.getString("component_id")));

                                    studentGrades.add(studentGrade);
                                }
                                student.setStudentGrades(studentGrades);
                            }

                            // Other Stuff
                            student.setInitialGrade(jsonStudentObj.isNull("initial_grade") ? 0 : jsonStudentObj.getDouble("initial_grade"));
                            // quarterly_grade is kept as text defaulting to "", while
                            // initial_grade is a double defaulting to 0.
                            student.setQuarterlyGrade(jsonStudentObj.isNull("quarterly_grade") ? "" : jsonStudentObj.getString("quarterly_grade"));

                            students.add(student);
                        }

                        content.setStudents(students);

                    }

                    getGrades.setContent(content);


                    // The record is added only after its content is fully parsed, so an exception
                    // inside content leaves it out. Annual-grade parsing below runs after the add,
                    // so a failure there still keeps this record.
                    gradesContent.add(getGrades);
                }


                // Annual Grades
                annualGrades = new ArrayList<>();

                // A new annualGrades list is made for each record. The callback fires once for
                // each record that has an annual_grades key, so one parse may call it several
                // times or not at all. A null value gives an empty list that is still reported.
                if(jsonGradesObj.has("annual_grades")){
                    if(jsonGradesObj.isNull("annual_grades")){
                        jsonAnnualGrades = new JSONArray();
                    }else{
                        jsonAnnualGrades = jsonGradesObj.getJSONArray("annual_grades");
                    }
                    Log.d(TAG, "jsonAnnualGrades.toString : "+jsonAnnualGrades.toString());

                    for(int ii = 0; ii < jsonAnnualGrades.length(); ii++){
                        // AnnualGrade
                        {
                            JSONObject jsonAnnualGradesObj = jsonAnnualGrades.getJSONObject(ii);

                            AnnualGrade annualGrade = new AnnualGrade();
                            annualGrade.setName(jsonAnnualGradesObj.isNull("name") ? "" : jsonAnnualGradesObj.getString("name"));
                            // annual_grade is read with getInt and defaults to 0.
                            annualGrade.setAnnual_grade(jsonAnnualGradesObj.isNull("annual_grade") ? 0 : jsonAnnualGradesObj.getInt("annual_grade"));

                            // AnnualGrade Grades
                            {
                                JSONObject jsonTermGradesObj;

                                if(jsonAnnualGradesObj.isNull("grades")){
                                    jsonTermGradesObj = new JSONObject();
                                }else{
                                    jsonTermGradesObj = jsonAnnualGradesObj.getJSONObject("grades");
                                }

                                ArrayList<String> grades = new ArrayList<>();

                                // Builds the grade list in termIds order. Empty ids are skipped,
                                // ids absent from this grades object are skipped, and a null value
                                // becomes "". For example, termIds ["3","4","5"] with grades
                                // {"3":"88","5":null} give ["88",""].
                                for(String termId : termIds){
                                    if(!termId.isEmpty()){
                                        if(jsonTermGradesObj.has(termId)){
                                            grades.add(jsonTermGradesObj.isNull(termId) ? "" : jsonTermGradesObj.getString(termId));
                                        }
                                    }
                                }

                                annualGrade.setGrades(grades);
                            }

                            annualGrades.add(annualGrade);

                        }
                    }
                    Log.d(TAG, "annualGrades.size : "+annualGrades.size());
                    // Uses the method parameter, not the field. It receives this record's list
                    // before later records are parsed.
                    listener.onAnnualGradesParsed(annualGrades);
                }

            }
        } catch (JSONException e) {
            // Only JSONException is caught here, and the partial list goes back to the caller.
            e.printStackTrace();
            return gradesContent;
        }

        Log.d(TAG,"parseGrades gradesContent size: "+ gradesContent.size());
        return gradesContent;
    }

    /**
     * No ids are needed; the response is tagged GET_RESULT_TYPES.
     */
    public void getResultTypes() {
        String url = VibeConstants.getAPIBaseURL(context)+"/v2/quizzes/list/result/types";
        new HttpClientHelper().executeInBackground(context, url, null, null, false, false, null, listener, GET_RESULT_TYPES);
        Log.d(TAG,"getResultTypes url: "+ url);
    }

    /**
     * Turns each record into a TextAndID holding its id and name. A missing or null "records"
     * gives an empty list.
     */
    public ArrayList<TextAndID> parseResultTypes(JSONObject data){
        JSONArray jsonData;
        ArrayList<TextAndID> resultTypes = new ArrayList<TextAndID>();
        try {

            if(data.isNull("records")){
                jsonData = new JSONArray();
            }else{
                jsonData = data.getJSONArray("records");
            }

            for (int i = 0; i < jsonData.length(); i++){

                JSONObject jsonResultTypesObj = jsonData.getJSONObject(i);
                TextAndID resultType = new TextAndID();

                resultType.setId(jsonResultTypesObj.isNull("id") ? 0 : Integer.valueOf(jsonResultTypesObj.getString("id")));
                resultType.setValue(jsonResultTypesObj.isNull("name") ? "" : jsonResultTypesObj.getString("name"));

                resultTypes.add(resultType);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Log.d(TAG,"parseResultTypes size: "+ resultTypes.size());
        return resultTypes;
    }

    public void postUpdateScore(JSONObject data) {

        String url = VibeConstants.getAPIBaseURL(context) + "/v2/quizzes/course/assessment";

        // data is sent as the body with the fifth argument true. data must be non-null, since its
        // toString is logged right after the request starts.
        new HttpClientHelper().executeInBackground(context, url, data, null, true, false, null, listener, POST_UPDATE_SCORE);
        Log.d(TAG,"postUpdateScore setGrade url: "+ url);
        Log.d(TAG,"postUpdateScore setGrade data: "+ data.toString());

    }

    public void getGradeSummary(int courId) {

        // The class id becomes the last path segment; the response is tagged GET_GRADE_SUMMARY.
        String url = VibeConstants.getAPIBaseURL(context) + "/v2/quizzes/grades/summary/class/"+courId;
        new HttpClientHelper().executeInBackground(context, url, null, null, false, false, null, listener, GET_GRADE_SUMMARY);
        Log.d(TAG,"getGradeSummary url: "+ url);
    }

    // Add Test
    public void postAddTest(int courseId, JSONObject testData){

        // courseId becomes the last path segment, and testData is sent as the body. testData must
        // be non-null, because it is logged with toString after the call.
        String url = VibeConstants.getAPIBaseURL(context) + "/v2/grades/new/quiz/user/" + courseId;

        new HttpClientHelper().executeInBackground(context, url, testData, null, true, false, null, listener, POST_ADD_TEST);
        Log.d(TAG,"postAddTest url: "+ url);
        Log.d(TAG,"postAddTest data: "+ testData.toString());

    }

    // Deploy Test
    public void postDeployTest(String quizId, int courseSectionId){

        // quizId is a String and goes into the path unchanged. The body lists a single course
        // section, for example courseSectionId 45 gives {"course_section_ids":[45]}.
        String url = VibeConstants.getAPIBaseURL(context) + "/v2/testbank/deploy/" + quizId;

        try {
            JSONObject data = new JSONObject();
            JSONArray csIds = new JSONArray();
            csIds.put(courseSectionId);

            data.put("course_section_ids", csIds);

            // The request is started inside the try, so it is skipped if building the body throws.
            new HttpClientHelper().executeInBackground(context, url, data, null, true, false, null, listener, POST_DEPLOY_TEST);
            Log.d(TAG,"postDeployTest url: "+ url);
            Log.d(TAG,"postDeployTest data: "+ data.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Reports URL
    public String getGradebookReports(String reportType){
        // Builds the URL on the domain base instead of the API base, with reportType as the last
        // path segment. No request is made and no listener is involved.
        String url = VibeConstants.getDomainBaseURL(context)+"/reports/webviewschoolgrades/"+reportType;
        Log.d(TAG,"getGradebookReports url: "+ url);

        return url;
    }
}
