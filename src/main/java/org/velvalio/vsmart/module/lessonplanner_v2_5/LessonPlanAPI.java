/*
 * Builds request URLs for lesson plans, templates, comments, courses and curriculum links, and
 * starts the network call for each. Every URL is the base URL looked up from the stored context
 * plus a fixed path, with IDs or paging values appended. Plain requests go through
 * HttpClientHelper in the background, and results reach the single HttpClientInterface given at
 * construction, tagged with one of the request-code constants. Multipart plan uploads use
 * FileUpload with a caller-supplied IUploader, and PDF downloads use FileDownload with a
 * caller-supplied IFileDownloader, so those results bypass the shared listener.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.util.VibeGUIUtility;

import symevia.helper.filedownloadr.FileDownload;
import symevia.helper.filedownloadr.IFileDownloader;
import symevia.helper.fileuploader.FileUpload;
import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * One instance can issue many requests, and all JSON results go to the same listener. That
 * listener must therefore switch on the request code to tell which call finished.
 */
public class LessonPlanAPI {

    /**
     * Request codes, each with a distinct value, but not in endpoint order: UPDATE_PLAN is 9 and
     * DELETE_PLAN is 8. A new code must not reuse a taken value, or the listener could not tell
     * the two responses apart.
     */
    public static final int CREATE_PLAN = 1;
    public static final int UPDATE_PLAN = 9;
    public static final int DELETE_PLAN = 8;
    public static final int DOWNLOAD_PDF = 2;
    public static final int ALL_LESSON_PLAN_PER_TEACHER = 3;
    public static final int GET_PLAN_BY_ID = 4;
    public static final int GET_ALL_APPROVED = 5;
    public static final int ALL_TEMPLATES = 6;
    public static final int TEMPLATE_CONTENT = 7;
    public static final int UPDATE_FILE = 10;
    public static final int ADD_COMMENT = 11;
    public static final int EDIT_COMMENT = 12;
    public static final int DELETE_COMMENT = 13;
    public static final int GET_COURSE_LIST = 14;
    public static final int POST_UPDATE_STATUS = 15;

    /**
     * Curriculum-related codes continue the numbering from 16 to 21.
     */
    public static final int GET_CURRICULUMBYCOURSE = 16;
    public static final int GET_PERIODBYCURRICULUM = 17;
    public static final int GET_COMPETENCYBYPERIOD = 18;
    public static final int POST_ASSOCIATECURRICULUM = 19;
    public static final int GET_ASSOCIATEDCURRICULUM = 20;
    public static final int POST_CREATEDLOG = 21;

    /**
     * Used to resolve the base URL for every request and handed to the HTTP and download helpers.
     */
    private Context mContext;
    /**
     * Receives the callback for every HttpClientHelper request made here, so it must handle every
     * code this class passes.
     */
    private HttpClientInterface IListener;

    /**
     * Created once in the constructor and shared through getParser(), so every caller gets the
     * same parser instance.
     */
    private LessonPlanAPIParser mParser;

    public LessonPlanAPI(Context c, HttpClientInterface i){
        mContext = c;
        IListener = i;
        mParser = new LessonPlanAPIParser();
    }

    /**
     * Sends the plan as a multipart upload to the same "/template/create" path that
     * postCreateDailyLessonLog posts JSON to. Completion is reported to iUploader, not to
     * IListener. The progress dialog is hidden right after the upload is started.
     */
    public void createPlan(ArrayList<Uploader> uploaders, IUploader iUploader) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/create";
        FileUpload mFileUpload = new FileUpload(iUploader);
        mFileUpload.executeFileUpload(url, uploaders);
        VibeGUIUtility.hideProgressDialog(mContext);
    }

    /**
     * The PDF is fetched by planId alone, e.g. planId 42 gives ".../download/pdf/42". The file
     * goes to savePath, and the outcome is reported to iFileDownloader.
     */
    public void downloadPDF(int userid, int planId, String savePath, IFileDownloader iFileDownloader) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/download/pdf/" + planId;
        FileDownload fileDownload = new FileDownload(mContext);
        fileDownload.executeDownload(url, savePath, iFileDownloader);
        Log.d("TEST", "[LessonPlanAPI] downloadPDF url: " + url);
    }

    /**
     * Read-only requests like this pass no body, null for the other optional arguments and false
     * for both flags. They differ only in URL and request code.
     */
    public void allLessonPlanPerTeacher(int teacherId) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/learningplan/user/" + teacherId;
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, null, null, false, false, null, IListener, ALL_LESSON_PLAN_PER_TEACHER);
        Log.d("TEST", "[LessonPlanAPI] allLessonPlanPerTeacher url: " + url);
    }

    /**
     * The plan ID is appended as the last path segment, e.g. 15 gives ".../learningplan/id/15".
     */
    public void lessonPlanByID(int planid){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/learningplan/id/" + planid;
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, null, null, false, false, null, IListener, GET_PLAN_BY_ID);
        Log.d("TEST", "[LessonPlanAPI] lessonPlanByID url: " + url);
    }

    public void lessonPlanApproved() {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/learningplan/all";
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, null, null, false, false, null, IListener, GET_ALL_APPROVED);
        Log.d("TEST", "[LessonPlanAPI] lessonPlanApproved url: " + url);
    }

    /**
     * Lists templates. A template's content is then fetched by its ID with getTemplateContent.
     */
    public void allTemplates() {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/templates";
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, null, null, false, false, null, IListener, ALL_TEMPLATES);
        Log.d("TEST", "[LessonPlanAPI] allTemplates url: " + url);
    }

    public void getTemplateContent(int templateid){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/" + templateid;
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, null, null, false, false, null, IListener, TEMPLATE_CONTENT);
        Log.d("TEST", "[LessonPlanAPI] getTemplateContent url: " + url);
    }

    /**
     * Uses the same GET_COURSE_LIST code as courseListV2, so the listener cannot tell from the
     * code which variant answered.
     */
    public void courseList(int userid){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/courses/user/list/" + userid;
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, null, null, false, false, null, IListener, GET_COURSE_LIST);
        Log.d("test", "[courseList] url " + url);
    }

    /**
     * Paging is passed as query parameters, e.g. userid 7, limit 20, currentPage 1 gives
     * "/v2/courses/list/user/7?limit=20&current_page=1".
     */
    public void courseListV2(int userid, int limit, int currentPage){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/courses/list/user/"+userid+"?limit="+limit+"&current_page="+currentPage;
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, null, null, false, false, null, IListener, GET_COURSE_LIST);
        Log.d("test", "[courseListV2] url " + url);
    }

    /**
     * Sent with an empty JSON object as the body and the first flag set to true, unlike the
     * read-only calls, which pass null and false.
     */
    public void deletePlan(int planID){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/delete/learningplan/" + planID ;
        Log.d("test", "deletePlan -- url " + url);
        JSONObject object = new JSONObject();
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, object, null, true, false, null, IListener, DELETE_PLAN);
    }

    /**
     * Multipart update to the same "/template/update/{id}" path that postUpdateLessonPlan posts
     * JSON to. The result goes to iUploader.
     */
    public void updatePlan(ArrayList<Uploader> uploaders, IUploader iUploader, int planID) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/update/" + planID;
        FileUpload mFileUpload = new FileUpload(iUploader);
        mFileUpload.executeFileUpload(url, uploaders);
        VibeGUIUtility.hideProgressDialog(mContext);
        Log.d("TEST", "updatePlan -- url " + url);
    }

    /**
     * Targets "/template/update/file/{id}" rather than the plain update path. Its log line still
     * carries the "updatePlan" label.
     */
    public void updateFile(ArrayList<Uploader> uploaders, IUploader iUploader, int planID) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/update/file/" + planID;
        FileUpload mFileUpload = new FileUpload(iUploader);
        mFileUpload.executeFileUpload(url, uploaders);
        VibeGUIUtility.hideProgressDialog(mContext);
        Log.d("TEST", "updatePlan -- url " + url);
    }

    /**
     * The comment and status calls set both flags to true, while the plan JSON posts set only the
     * first. Here postId selects the target plan, and data carries the comment.
     */
    public void addComment(JSONObject data, int postId) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/add/comment/" + postId;
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, data, null, true, true, null, IListener, ADD_COMMENT);
    }

    /**
     * No ID is placed in the URL, so whatever identifies the comment has to travel inside data.
     */
    public void editComment(JSONObject data) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/edit/comment";
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, data, null, true, true, null, IListener, EDIT_COMMENT);
    }

    /**
     * As with deletePlan, the body is an empty JSON object, and the comment ID is carried only in
     * the path.
     */
    public void deleteComment(int commentID) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/delete/comment/" + commentID;
        HttpClientHelper task = new HttpClientHelper();
        JSONObject object = new JSONObject();
        task.executeInBackground(mContext, url, object, null, true, true, null, IListener, DELETE_COMMENT);
    }

    /**
     * The request body is data, and the plan ID goes in the path, e.g. 3 gives
     * ".../update/status/3".
     */
    public void updateStatus(int planId, JSONObject data){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/update/status/"+planId;
        Log.d("test", "url : "+url);
        Log.d("test", "data : "+data);
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, data, null, true, true, null, IListener, POST_UPDATE_STATUS);
    }

    /**
     * The course ID is a String and is concatenated into the path as given, with no encoding.
     */
    public void getCurriculumByCourse(String courseID){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/curriculum/list/curriculum/course/" + courseID;
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, null, null, false, false, null, IListener, GET_CURRICULUMBYCOURSE);
        Log.d("TEST", "[LessonPlanAPI] getCurriculumByCourse url: " + url);
    }

    /**
     * Starts the chain from curriculum to periods: the ID from a GET_CURRICULUMBYCOURSE result
     * goes in the middle of the path, ending in "/overview".
     */
    public void getPeriodByCurriculumID(int curriculumID){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/curriculum/" + curriculumID + "/overview";
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, null, null, false, false, null, IListener, GET_PERIODBYCURRICULUM);
        Log.d("TEST", "[VsmartTestGuruAPI] getCurriculumByCourseID url: " + url);
    }

    /**
     * Next step in the chain: a period ID from the overview result gives that period's learning
     * competencies.
     */
    public void getCompetencyByPeriodID(int periodID){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/curriculum/list/learningcompetencies/period/" + periodID;
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, null, null, false, false, null, IListener, GET_COMPETENCYBYPERIOD);
        Log.d("TEST", "[LessonPlanAPI] getCompetencyByPeriodID url: " + url);
    }

    /**
     * data must be non-null: its toString() is called for the log line after the request has been
     * queued. Both the plan ID and the user ID appear in the path.
     */
    public void postAssociateCurriculum(JSONObject data, int PlanID, String uid){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/curriculum/update/lessonplan/"+PlanID+"/user/"+uid;
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, data, null, true, false, null, IListener, POST_ASSOCIATECURRICULUM);
        Log.d("TEST", "[PlaylistAPI] postAssociateCurriculum url: " + url);
        Log.d("TEST", "[PlaylistAPI] postAssociateCurriculum data: " + data.toString());
    }

    /**
     * Reads back the links that postAssociateCurriculum wrote for a lesson plan.
     */
    public void getAssociatedCurriculum(String postID){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/curriculum/list/lessonplan/"+postID;
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, null, null, false, false, null, IListener, GET_ASSOCIATEDCURRICULUM);
        Log.d("TEST", "[LessonPlanAPI] getAssociatedCurriculum url: " + url);
    }

    /**
     * Posts JSON to the same create path that createPlan uploads to, but reports through IListener
     * with POST_CREATEDLOG. data must be non-null because of the log line.
     */
    public void postCreateDailyLessonLog(JSONObject data){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/create";
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, data, null, true, false, null, IListener, POST_CREATEDLOG);
        Log.d("TEST", "[PlaylistAPI] postCreateDailyLessonLog url: " + url);
        Log.d("TEST", "[PlaylistAPI] postCreateDailyLessonLog data: " + data.toString());
    }

    /**
     * JSON form of updatePlan: the result comes back through IListener as UPDATE_PLAN, not through
     * an uploader callback. planID is a String here.
     */
    public void postUpdateLessonPlan(JSONObject data, String planID){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/learningplan/template/update/"+planID;
        HttpClientHelper task = new HttpClientHelper();
        task.executeInBackground(mContext, url, data, null, true, false, null, IListener, UPDATE_PLAN);
        Log.d("TEST", "[PlaylistAPI] postUpdateLessonPlan url: " + url);
        Log.d("TEST", "[PlaylistAPI] postUpdateLessonPlan data: " + data.toString());
    }

    /**
     * The parser is not tied to any one request. Callers apply it to the response they got for a
     * given code.
     */
    public LessonPlanAPIParser getParser(){
        return mParser;
    }
}
