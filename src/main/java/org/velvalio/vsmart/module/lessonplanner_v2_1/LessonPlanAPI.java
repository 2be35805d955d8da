/*
 * Builds endpoint URLs for lesson plans, templates, comments and course lists by appending paths
 * and int ids to the base URL that VibeConstants derives from the Context, then passes each URL to
 * a helper. Plan creation and updates go through FileUpload with the caller's IUploader, PDF
 * downloads go through FileDownload with the caller's IFileDownloader, and every other request
 * goes through HttpClientHelper, which reports to the single HttpClientInterface given to the
 * constructor. Those requests carry an int code so one listener can tell the replies apart. Two
 * parse methods turn course list responses into LessonPlannerMainModel lists, and the second also
 * reads pagination into a FilteredCourseList. The request methods return void, so results reach
 * callers only through the listener or the per-call callbacks.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.LessonPlannerMainModel;
import org.velvalio.vibereader.util.VibeGUIUtility;

import symevia.helper.filedownloadr.FileDownload;
import symevia.helper.filedownloadr.IFileDownloader;
import symevia.helper.fileuploader.FileUpload;
import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class LessonPlanAPI
{
    /**
     * Each HttpClientHelper call passes one of these codes as its last argument. The shared
     * listener can tell replies apart only by this code, so responses from courseList and
     * courseListV2 both arrive as GET_COURSE_LIST and must be parsed with the matching parse
     * method.
     */
    public final static int CREATE_PLAN                 = 1;
    public final static int DOWNLOAD_PDF                = 2;
    public final static int ALL_LESSON_PLAN_PER_TEACHER = 3;
    public final static int GET_PLAN_BY_ID              = 4;
    public final static int GET_ALL_APPROVED            = 5;
    public final static int ALL_TEMPLATES               = 6;
    public final static int TEMPLATE_CONTENT            = 7;
    public final static int DELETE_PLAN                 = 8;
    public final static int UPDATE_PLAN                 = 9;
    public final static int UPDATE_FILE                 = 10;
    public final static int ADD_COMMENT                 = 11;
    public final static int EDIT_COMMENT                = 12;
    public final static int DELETE_COMMENT              = 13;
    public final static int GET_COURSE_LIST             = 14;
    public final static int POST_UPDATE_STATUS          = 15;

    /**
     * Both fields are set once in the constructor and used by every request. The Context resolves
     * the base URL and the progress dialog, and IListener receives the result of each
     * HttpClientHelper request started by this instance.
     */
    private Context mContext;
    private HttpClientInterface IListener;

    /**
     * Uploads and downloads do not use IListener. They report to the IUploader or IFileDownloader
     * passed to each call instead.
     */
    public LessonPlanAPI(Context mContext, HttpClientInterface IListener)
    {
        this.mContext   = mContext;
        this.IListener  = IListener;
    }

    public void createPlan(ArrayList<Uploader> filesToUpload, IUploader Iuploader)
    {
        String APIUrl   = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/template/create";
        new FileUpload(Iuploader).executeFileUpload(APIUrl,filesToUpload);
        // The progress dialog is hidden as soon as executeFileUpload returns, not from the
        // IUploader callback.
        VibeGUIUtility.hideProgressDialog(mContext);

    }

    public void downloadPDF(int filePosition, int id, String fileName, IFileDownloader IFileDownload)
    {
            // The plan is chosen on the server only by id in the path, and fileName only names the
            // local copy passed to FileDownload.
            String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/template/download/pdf/"+id;
            new FileDownload(mContext).executeDownload(APIUrl,fileName,IFileDownload);
            Log.d("TEST","[LessonPlanAPI] downloadPDF url: "+APIUrl);
    }

    public void allLessonPlanPerTeacher (int teacherID)
    {

        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/template/learningplan/user/"+teacherID;
        JSONObject data = null;
        // Read requests pass null data and false for both flags, while the delete, comment and
        // status calls further down pass a JSONObject and true.
        new HttpClientHelper().executeInBackground(mContext, APIUrl, data, null, false, false, null, IListener, ALL_LESSON_PLAN_PER_TEACHER);

        Log.d("TEST","[LessonPlanAPI] allLessonPlanPerTeacher url: "+APIUrl);
    }

    public void lessonPlanByID (int planID)
    {

        // learning plan id
        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/template/learningplan/id/"+planID;
        JSONObject data = null;
        new HttpClientHelper().executeInBackground(mContext, APIUrl, data, null, false, false, null, IListener, GET_PLAN_BY_ID);
        Log.d("TEST","[LessonPlanAPI] lessonPlanByID url: "+APIUrl);
    }

    public void lessonPlanApproved ()
    { // all

        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/template/learningplan/all";
        JSONObject data = null;
        new HttpClientHelper().executeInBackground(mContext, APIUrl, data, null, false, false, null, IListener, GET_ALL_APPROVED);
        Log.d("TEST","[LessonPlanAPI] lessonPlanApproved url: "+APIUrl);
    }

    public void allTemplates()
    {
        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/templates";
        JSONObject data = null;
        new HttpClientHelper().executeInBackground(mContext, APIUrl, data, null, false, false, null, IListener, ALL_TEMPLATES);
        Log.d("TEST","[LessonPlanAPI] allTemplates url: "+APIUrl);
    }

    public void templateContent(int templateID)
    { // template_id

        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/template/"+templateID;
        JSONObject data = null;
        new HttpClientHelper().executeInBackground(mContext, APIUrl, data, null, false, false, null, IListener, TEMPLATE_CONTENT);
        Log.d("TEST","[LessonPlanAPI] templateContent url: "+APIUrl);
    }

    public void courseList(int teacherID)
    {
        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/courses/user/list/"+teacherID;
        JSONObject data = null;
        new HttpClientHelper().executeInBackground(mContext, APIUrl, data, null, false, false, null, IListener, GET_COURSE_LIST);
        android.util.Log.d("test", "[courseList] url "+APIUrl);
    }

    public void courseListV2(int teacherID,int limit,int current_page)
    {
        // All three values are ints, so no URL encoding is needed. For example, teacherID 12,
        // limit 20 and current_page 1 give "/v2/courses/list/user/12?limit=20&current_page=1".
        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v2/courses/list/user/"+teacherID+"?limit="+limit+"&current_page="+current_page;
        JSONObject data = null;
        // This reuses the GET_COURSE_LIST code from courseList, so the listener must know which
        // variant it called in order to choose parseCourseList or parseCourseListV2.
        new HttpClientHelper().executeInBackground(mContext, APIUrl, data, null, false, false, null, IListener, GET_COURSE_LIST);
        android.util.Log.d("test", "[courseListV2] url "+APIUrl);
    }

    /**
     * Expects "records" to be a flat array. Every listed key is required in each item, and a
     * missing key throws JSONException, which is caught, so the whole call returns null. For
     * example, if the second of three records lacks "venue", the first record is dropped too and
     * the result is null.
     */
    public ArrayList<LessonPlannerMainModel> parseCourseList(JSONObject mResponse)
    {
        try
        {
            ArrayList<LessonPlannerMainModel> courseList = new ArrayList<>();
            // isNull is true both for an absent key and for JSON null, so either case returns null
            // rather than an empty list. Callers have to treat null and empty separately.
            JSONArray jsonArray = mResponse.isNull("records") ? null : mResponse.getJSONArray("records");

            if(jsonArray == null)
            { return null; }

            for(int i=0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject   = jsonArray.getJSONObject(i);
                String course_id        = jsonObject.getString("course_id");
                String course_name      = jsonObject.getString("course_name");
                String initial          = jsonObject.getString("initial");
                String description      = jsonObject.getString("description");
                String course_code      = jsonObject.getString("course_code");
                String cs_id            = jsonObject.getString("cs_id");
                String section_id       = jsonObject.getString("section_id");
                String section_name     = jsonObject.getString("section_name");
                String grade_level      = jsonObject.getString("grade_level");
                String schedule         = jsonObject.getString("schedule");
                String venue            = jsonObject.getString("venue");

                courseList.add(new LessonPlannerMainModel(course_id, course_name, initial, course_code, cs_id, section_id,
                        section_name, grade_level, schedule, venue, description));
            }

            return courseList;
        }

        catch (JSONException e){ e.printStackTrace(); }

        return null;
    }

    public FilteredCourseList parseCourseListV2(JSONObject mResponse)
    {
        try
        {
            // Expects "records" to be an object holding a "data" array and a "pagination" object.
            // If "records" or "data" is null or absent, the method returns null.
            ArrayList<LessonPlannerMainModel> courseList = new ArrayList<>();
            JSONObject records =   mResponse.isNull("records") ? null : mResponse.getJSONObject("records");
            JSONArray jsonArray = (records == null || records.isNull("data")) ? null : records.getJSONArray("data");


            if(jsonArray == null)
            { return null; }

            for(int i=0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject   = jsonArray.getJSONObject(i);
                // Unlike parseCourseList, an absent or null field becomes "" here instead of
                // aborting the parse, so a single incomplete record no longer empties the result.
                String course_id        = (jsonObject.isNull("course_id"))      ? "" : jsonObject.getString("course_id");
                String course_name      = (jsonObject.isNull("course_name"))    ? "" : jsonObject.getString("course_name");
                String initial          = (jsonObject.isNull("initial"))        ? "" : jsonObject.getString("initial");
                String description      = (jsonObject.isNull("description"))    ? "" :  jsonObject.getString("description");
                String course_code      = (jsonObject.isNull("course_code"))    ? "" :   jsonObject.getString("course_code");
                String cs_id            = (jsonObject.isNull("cs_id"))          ? "" :   jsonObject.getString("cs_id");
                String section_id       = (jsonObject.isNull("section_id"))     ? "" :   jsonObject.getString("section_id");
                String section_name     = (jsonObject.isNull("section_name"))   ? "" :   jsonObject.getString("section_name");
                String grade_level      = (jsonObject.isNull("grade_level"))    ? "" :   jsonObject.getString("grade_level");
                String schedule         = (jsonObject.isNull("schedule"))       ? "" :      jsonObject.getString("schedule");
                String venue            = (jsonObject.isNull("venue"))          ? "" :     jsonObject.getString("venue");
                String educational_stage= (jsonObject.isNull("school_level"))   ? "" :     jsonObject.getString("school_level");
                String school_level     = (jsonObject.isNull("school_level"))   ? "" :     jsonObject.getString("school_level");
                String subject          = (jsonObject.isNull("subject"))        ? "" :     jsonObject.getString("subject");

                courseList.add(new LessonPlannerMainModel(course_id, course_name, initial, course_code, cs_id, section_id,
                        section_name, grade_level, schedule, venue, description, "null", subject,school_level,educational_stage));
            }

            // "pagination" is read without a null check. If it is absent, JSONException is caught
            // and the method returns null, even though every course was already parsed.
            JSONObject pagination = records.getJSONObject("pagination");
            // current_page is read as a string and parsed. A non-numeric value throws
            // NumberFormatException, which the catch below does not handle, so it reaches the
            // caller. If the pagination fields are absent, current_page defaults to 1,
            // total_filtered to 1, and total_items and total_pages to 0.
            int current_page   = (pagination.isNull("current_page"))    ? 1 : Integer.parseInt(pagination.getString("current_page"));
            int  total_filtered    = (pagination.isNull("total_filtered"))  ? 1 : pagination.getInt("total_filtered");
            int  total_items       = (pagination.isNull("total_items"))     ? 0 : pagination.getInt("total_items");
            int   total_pages       = (pagination.isNull("total_pages"))    ? 0 : pagination.getInt("total_pages");

            // The constructor order is total_filtered, current_page, total_pages, total_items,
            // which differs from the order the locals are read above. Any change must match the
            // constructor parameters.
            FilteredCourseList filteredCourseList = new FilteredCourseList(courseList,total_filtered,current_page,total_pages,total_items);

            return filteredCourseList;
        }

        catch (JSONException e){ e.printStackTrace(); }

        return null;
    }

    public void deletePlan (int planID)
    {
        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/template/delete/learningplan/"+planID;
        android.util.Log.d("test","deletePlan -- url "+APIUrl);
        JSONObject data = new JSONObject();
        // Unlike the reads, this call sends an empty JSONObject instead of null and sets the first
        // flag to true. The plan id travels only in the path.
        new HttpClientHelper().executeInBackground(mContext, APIUrl, data, null, true, false, null, IListener, DELETE_PLAN);
    }

    public void updatePlan (ArrayList<Uploader> filesToUpload, final IUploader Iuploader, int lp_id)
    {
        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/template/update/"+lp_id;
        // Sends the upload to the update URL for lp_id. As in createPlan, the dialog is hidden
        // once executeFileUpload returns.
        new FileUpload(Iuploader).executeFileUpload(APIUrl,filesToUpload);
        VibeGUIUtility.hideProgressDialog(mContext);
        android.util.Log.d("TEST","updatePlan -- url "+APIUrl);
    }

    public void updateFile (ArrayList<Uploader> filesToUpload, final IUploader Iuploader, int fileID)
    {
        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/template/update/file/"+fileID;
        // Targets a single file by fileID rather than the whole plan, using the same upload helper
        // and callback as updatePlan.
        new FileUpload(Iuploader).executeFileUpload(APIUrl,filesToUpload);
        VibeGUIUtility.hideProgressDialog(mContext);
        android.util.Log.d("TEST","updatePlan -- url "+APIUrl);
    }

    public void addComment (JSONObject payload, int lp_id)
    {
        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/template/add/comment/"+lp_id;
        // The payload is passed on as given, and the plan it belongs to comes only from lp_id in
        // the path. Both flags are true here, as in the other comment calls.
        new HttpClientHelper().executeInBackground(mContext, APIUrl, payload, null, true, true, null, IListener, ADD_COMMENT);
    }

    public void editComment (JSONObject payload)
    {
        // The URL carries no id, so anything that identifies the comment being edited has to
        // travel in payload.
        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/template/edit/comment";
        new HttpClientHelper().executeInBackground(mContext, APIUrl, payload, null, true, true, null, IListener, EDIT_COMMENT);
    }

    public void deleteComment (int commentID)
    {
        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/template/delete/comment/"+commentID;
        // The body is a new empty JSONObject, and the comment is chosen only by commentID in the
        // path.
        new HttpClientHelper().executeInBackground(mContext, APIUrl, new JSONObject(), null, true, true, null, IListener, DELETE_COMMENT);
    }

    public void updateStatus(int lp_id, JSONObject data)
    {
        String APIUrl = VibeConstants.getAPIBaseURL(mContext)+"/v1/learningplan/template/update/status/"+lp_id;
        android.util.Log.d("test", "url : "+APIUrl);
        android.util.Log.d("test", "data : "+data);

        // data is sent as given, with both flags true as in the comment calls. The reply reaches
        // IListener tagged POST_UPDATE_STATUS.
        new HttpClientHelper().executeInBackground(mContext, APIUrl, data,null, true,true,null, IListener, POST_UPDATE_STATUS);
    }
}
