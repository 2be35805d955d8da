/*
 * Builds teacher gradebook requests against the API base URL from VibeConstants and turns their
 * JSON replies into model lists. Each of the four request methods starts a background call through
 * a new HttpClientHelper, passing the listener from the constructor and its own request code; the
 * two write calls also send a JSON body. The parse methods are called separately, on the JSON the
 * caller got back: parseClasses reads the courses reply, and parseTableHeader and
 * parseTableContent both read the grades reply. Those two skip the same first two table_head
 * columns, so each header lines up by position with the matching detail in every student row.
 */
package org.velvalio.vibereader.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VSmartTGClasses;
import org.velvalio.vibereader.model.VSmartTGGradeBody;
import org.velvalio.vibereader.model.VSmartTGGradeDetails;
import org.velvalio.vibereader.model.VSmartTGGradeHeader;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class VsmartGradebookTeacherAPI {
    private Context mContext;
    private HttpClientInterface mInterface;
    /**
     * Request codes, one per request method, handed to the helper together with the shared
     * listener so the calls can be told apart.
     */
    public static final int GET_CLASSES = 1;
    public static final int GET_GRADES = 2;
    public static final int UPDATE_GRADE = 3;
    public static final int SET_GRADE = 4;

    /**
     * The context is used both for the base URL lookup and for every helper call, and the listener
     * is handed to every request.
     */
    public VsmartGradebookTeacherAPI(Context context, HttpClientInterface inter) {
        mContext = context;
        mInterface = inter;
    }


    public void getClasses(int teacherID){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/courses/" + teacherID;

        HttpClientHelper httpClientHelper = new HttpClientHelper();
        // A read-only request: no body and the fifth argument false, whereas updateGrade and
        // setGrade send a body and pass true.
        httpClientHelper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_CLASSES);

        Log.d("TEST", "VsmartGradebookTeacherAPI getClasses url: " + url);
    }

    public void getGrades(int classID){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/assessment/class/" + classID;

        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_GRADES);

        Log.d("TEST", "VsmartGradebookTeacherAPI getGrades url: " + url);
    }

    /**
     * Both IDs are appended to the path as given, without encoding, so they must already be valid
     * path segments; the score payload travels in body.
     */
    public void updateGrade(JSONObject body, String deployID, String participantID){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/assessment/update/score/" + deployID + "/" + participantID;

        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, body, null, true, false, null, mInterface, UPDATE_GRADE);

        Log.d("TEST", "VsmartGradebookTeacherAPI updateGrade url: " + url);
    }

    public void setGrade(JSONObject body){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/assessment/set/score";

        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, body, null, true, false, null, mInterface, SET_GRADE);

        Log.d("TEST", "VsmartGradebookTeacherAPI setGrade url: " + url);
    }

    /**
     * Reads each entry of records into a VSmartTGClasses, in array order; an empty records array
     * gives an empty list. The IDs arrive as JSON strings and go through Integer.parseInt, so a
     * non-numeric ID throws NumberFormatException rather than JSONException.
     */
    public ArrayList<VSmartTGClasses> parseClasses(JSONObject json) throws JSONException {
        ArrayList<VSmartTGClasses> classes = new ArrayList<>();
        JSONArray jsonArr = json.getJSONArray("records");

        for (int i = 0; i < jsonArr.length(); i++){
            JSONObject jsonObj = jsonArr.getJSONObject(i);

            String courseDeployID = jsonObj.getString("id");
            String courseID = jsonObj.getString("course_id");
            String sectionID = jsonObj.getString("section_id");
            // details may be JSON null, which becomes an empty section type; every other field is
            // required, and getString throws JSONException when one is missing.
            String sectionType = JSONObject.NULL.equals(jsonObj.get("details")) ? "" : jsonObj.getString("details");
            String courseTitle = jsonObj.getString("course_name");
            String sectionTitle = jsonObj.getString("section_name");
            String gradeLevelID = jsonObj.getString("grade_level_id");
            String gradeTitle = jsonObj.getString("grade_level_name");

            classes.add(new VSmartTGClasses(Integer.parseInt(courseDeployID), Integer.parseInt(courseID), Integer.parseInt(sectionID),
                                                sectionType, courseTitle, sectionTitle,Integer.parseInt(gradeLevelID), gradeTitle));
        }

        return classes;
    }

    /**
     * Uses only records[0].table_head and starts at index 2, skipping its first two columns the
     * same way parseTableContent does, so header k and each student's detail k describe the same
     * column.
     */
    public  ArrayList<VSmartTGGradeHeader> parseTableHeader(JSONObject json) throws  JSONException {
        ArrayList<VSmartTGGradeHeader> gradeHeaders = new ArrayList<>();
        JSONArray json_records = json.getJSONArray("records");
        JSONObject json_records_object = json_records.getJSONObject(0);
        JSONArray json_tablehead_array = json_records_object.getJSONArray("table_head");

        for(int i = 2; i < json_tablehead_array.length(); i++){
            JSONObject json_tablehead_object = json_tablehead_array.getJSONObject(i);
            int deployID = Integer.parseInt(json_tablehead_object.getString("deploy_id"));
            int activityID = Integer.parseInt(json_tablehead_object.getString("activity_type_id"));
            // When item_id is null, the column index is used as the ID: the header at index 5 with
            // no item_id gets itemID 5.
            int itemID = json_tablehead_object.isNull("item_id") ? i : Integer.parseInt(json_tablehead_object.getString("item_id"));
            String columnName = json_tablehead_object.isNull("column_name") ? "N/A" : json_tablehead_object.getString("column_name");

            String gradeType = json_tablehead_object.getString("activity_type");

            String gradeTitle = json_tablehead_object.getString("activity_name");

            gradeHeaders.add(new VSmartTGGradeHeader(itemID, deployID, activityID, columnName, gradeType, gradeTitle));
        }
        return gradeHeaders;
    }

    /**
     * Expects records[0] to hold table_head and records[1] to hold table_body. It builds one
     * VSmartTGGradeBody per body row, and each one holds a VSmartTGGradeDetails for every header
     * column from index 2 on, so every student's list has the length and order of
     * parseTableHeader's result.
     */
    public ArrayList<VSmartTGGradeBody> parseTableContent(JSONObject json) throws  JSONException {
        ArrayList<VSmartTGGradeBody> guide = new ArrayList<>();
        JSONArray arr = json.getJSONArray("records");

        JSONObject obj0 = arr.getJSONObject(0);
        JSONArray head = obj0.getJSONArray("table_head");

        JSONObject obj1 = arr.getJSONObject(1);
        JSONArray body = obj1.getJSONArray("table_body");

        for(int i = 0; i < body.length(); i++){
            JSONObject cont = body.getJSONObject(i);



            // Row fields are read as strings; user_id and participant_id become ints only when the
            // row object is built below.
            String contentID = cont.getString("user_id");
            String participantID = cont.getString("participant_id");
            String avatarURL = cont.getString("AVATAR");
            String name = cont.getString("NAME");

            ArrayList<VSmartTGGradeDetails> contentDetails = new ArrayList<>();
            for(int j = 2; j < head.length(); j++){
                JSONObject details = head.getJSONObject(j);
                String deployID = details.getString("deploy_id");
                // The header's column_name is the key of this student's score in the row, so a
                // header column with no matching key in the row throws JSONException. Empty scores
                // and the literal string "null" skip the number formatting below.
                String score = cont.getString(details.getString("column_name")).equals(JSONObject.NULL) ? "" : cont.getString(details.getString("column_name"));

                // Whole-number scores are shown without a decimal part
                if(!score.isEmpty() && !"null".equals(score)){
                    // Parsed as a float and widened to double for the whole-number test. "85.0"
                    // gives 85.0, whose ceiling equals itself, so Math.round turns it into "85";
                    // "85.5" fails the test and keeps its text. A non-numeric score throws
                    // NumberFormatException.
                    float roundedScoreFloat = Float.parseFloat(score);

                    double scoreFloat = roundedScoreFloat;
                    if (Math.ceil(scoreFloat) == scoreFloat)
                        score = String.valueOf(Math.round(roundedScoreFloat));
                }

                // Remark and expected-score keys are built by removing "ACT" from the column name
                // and adding a prefix: column "ACT12" looks up "REMARK_ACT12" and "EXP_ACT12".
                // Both keys must exist in the row.
                String remark = cont.getString("REMARK_ACT" + details.getString("column_name").replace("ACT","")).equals(JSONObject.NULL) ? "" : cont.getString("REMARK_ACT" + details.getString("column_name").replace("ACT",""));
                String expected = cont.getString("EXP_ACT" + details.getString("column_name").replace("ACT","")).equals(JSONObject.NULL) ? "" : cont.getString("EXP_ACT" + details.getString("column_name").replace("ACT",""));

                // Expected scores get the same whole-number trimming as scores, so "100.0" becomes
                // "100".
                if(!expected.isEmpty() && !"null".equals(expected)){
                    float roundedExpectedFloat = Float.parseFloat(expected);

                    double expectedFloat = roundedExpectedFloat;
                    if (Math.ceil(expectedFloat) == expectedFloat)
                        expected = String.valueOf(Math.round(roundedExpectedFloat));
                }

                VSmartTGGradeDetails detail = new VSmartTGGradeDetails(deployID, contentID, participantID, score, remark, expected, name);
                contentDetails.add(detail);
            }


            VSmartTGGradeBody content = new VSmartTGGradeBody(Integer.parseInt(contentID), Integer.parseInt(participantID), avatarURL, name, contentDetails);
            guide.add(content);
        }

        return guide;
    }
}
