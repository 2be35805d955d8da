/*
 * Turns quiz and question-bank operations into HTTP calls against the API base URL from
 * VibeConstants, and turns the JSON replies into model objects. Each request method builds its URL
 * from ids, paging values and an encoded keyword. It then starts a fresh HttpClientHelper (or a
 * FileUpload for multipart uploads) tagged with an int request code, and the reply is delivered to
 * the HttpClientInterface or IUploader that was handed in. Parsing is kept apart: the caller must
 * take the JSON it received for a code and pass it to the matching parse method. The instance
 * holds only the context, the listener and a TestGuruSharedPreference, so calls can be made in any
 * order. Most parsers check a "_meta" block (status and count) before reading "records", and the
 * paged ones also read a "pagination" block.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionList;
import org.velvalio.vibereader.model.VSmartTestGuruTestDeployed;
import org.velvalio.vibereader.model.VSmartTestGuruTestInfo;
import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VSmartTestGuruTestSectionList;
import org.velvalio.vibereader.model.VibeJSONObject;
import org.velvalio.vibereader.model.VsmartTestGuruTestQuestionsInfo;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Choices;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Data;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Questions;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Record;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.CurriculumCompetencyModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.CurriculumModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.CurriculumPeriodModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.FilteredQuestions;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.QuestionHeaderDataModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionProperty;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.IdentificationAnswer;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionIdentification;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionWithChoices;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.FilteredTests;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.SectionModel;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.TestModel;

import symevia.helper.fileuploader.FileUpload;
import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Each instance is bound to one Context and one listener for its whole life. Every request method
 * creates its own helper object, so nothing about a request is kept on the instance after the call
 * returns, and several requests can be in flight at once.
 */
public class VsmartTestGuruAPI {
    /**
     * Port suffix that already carries its leading colon, so it can be appended directly to a host
     * string.
     */
    public static final String SOCKETIO_PORT = ":8888";

    /**
     * Built once in the constructor. Only postGetAvailableQuestions reads it, taking the course id
     * and package id for its URL from here rather than from its arguments.
     */
    private TestGuruSharedPreference mPreference;

    /**
     * Request codes passed as the last argument of every executeInBackground call, next to
     * mInterface. All values are distinct. Several methods share one code, though: GET_TEST_INFO
     * serves getTestInfo, getTestEdit and getTestInfoV2, and GET_TEST_LIST serves getTestList and
     * both getTestsByUserId overloads. The code alone therefore does not tell which of those
     * methods sent a request, and it does not tell which response shape came back.
     */
    public static final int GET_DASHBOARD_QUESTIONS = 1;
    public static final int GET_DASHBOARD_TESTS = 2;
    public static final int GET_DASHBOARD_DEPLOYED_TESTS = 3;
    public static final int GET_QUESTION_LIST = 4;
    public static final int GET_QUESTION_DETAILS = 5;
    public static final int GET_QUESTION_TEMPLATES = 6;
    public static final int GET_QUESTION_PROFICIENCY_LEVEL = 7;
    public static final int GET_QUESTION_LEARNING_SKILL = 8;
    /**
     * The value 29 sits out of numeric order between 8 and 9. Codes are matched by value, so their
     * position in this list has no meaning.
     */
    public static final int GET_QUESTION_LIST_BY_TAGS = 29;
    public static final int POST_QUESTION_SAVE = 9;
    public static final int POST_QUESTION_UPDATE = 10;
    public static final int POST_QUESTION_DELETE = 11;
    public static final int POST_QUESTION_FILTERED = 26;
    public static final int GET_TEST_LIST = 12;
    public static final int GET_TEST_STAGES = 13;
    public static final int GET_TEST_RESULT_TYPES = 14;
    public static final int GET_TEST_CATEGORIES = 15;
    public static final int GET_TEST_TYPES = 16;
    public static final int POST_TEST_DELETE = 17;
    public static final int POST_TEST_CREATE = 18;
    public static final int POST_TEST_EDIT = 19;
    public static final int GET_TEST_SECTION_LIST = 20;
    public static final int GET_TEST_DEPLOYED = 21;
    public static final int POST_TEST_DEPLOY = 22;
    public static final int GET_TEST_INFO = 23;
    public static final int GET_TEST_CHOICES = 24;
    public static final int GET_TEST_PREVIEW = 25;
    public static final int GET_PACKAGE_LIST = 27;
    public static final int GET_QUESTION_LIST_BY_TYPE = 28;
    public static final int GET_QUESTION_LIST_BY_DL = 30;
    public static final int GET_QUESTION_LIST_BY_LS = 31;
    public static final int GET_QUESTION_LIST_BY_SS = 32;
    public static final int GET_TEST_LEARNING_SKILL = 33;


    /**
     * These three jump to 144–146, so they stay well apart from the low-numbered codes above and
     * from the 39–54 block below.
     */
    public static final int GET_STATISTICS_COUNT = 144;
    public static final int GET_SECTION_LIST = 145;
    public static final int POST_GENERATE_PDF = 146;

    /**
     * Codes sent by getQuestionsByHeaderID, one per headerType. Type 1 is tag, 2 is question type,
     * 3 is difficulty level, 4 is learning skill and 5 is competency code.
     */
    public static final int GET_QUESTIONS_BY_TAG_ID = 39;
    public static final int GET_QUESTIONS_BY_QUESTION_TYPE_ID = 40;
    public static final int GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID = 41;
    public static final int GET_QUESTIONS_BY_LEARNING_SKILL_ID = 42;
    public static final int GET_QUESTIONS_BY_COMPETENCY_CODE = 43;

    /**
     * Codes sent by getHeadersData. Its parameter 1 through 5 selects tags, question types,
     * difficulty levels, learning skills or competency codes, and the same numbers choose the
     * field mapping in parseHeadersData.
     */
    public static final int GET_TAGS_BY_USER_ID = 44;
    public static final int GET_QUESTION_TYPES_BY_USER_ID = 45;
    public static final int GET_DIFFICULTY_LEVELS_BY_USER_ID = 46;
    public static final int GET_LEARNING_SKILLS_BY_USER_ID = 47;
    public static final int GET_SHARED_STATUS_BY_USER_ID = 48;
    public static final int GET_COMPETENCY_CODE_BY_USER_ID = 49;
    /**
     * Codes for the curriculum lookups. The course id leads to curricula (parseCurriculum), the
     * curriculum id leads to periods (parseCurriculumPeriod), and the period id leads to
     * competencies (parseCompetencies). Each step needs an id taken from the previous step's
     * parsed result.
     */
    public static final int GET_CURRICULUM_BY_COURSE_ID = 50;
    public static final int GET_PERIOD_BY_CURRICULUM_ID = 51;
    public static final int GET_COMPETENCY_CODE_BY_PERIOD_ID = 52;

    /**
     * Code for getTerms, whose reply goes to parseTerms. The next code is for getAssessmentTypes,
     * whose reply goes to parseAssTypes.
     */
    public static final int GET_TERMS = 53;
    public static final int GET_ASS_TYPES = 54;


    /**
     * Listener passed to every executeInBackground call in this class. The multipart upload
     * methods do not use it; they report to the IUploader they are given.
     */
    private HttpClientInterface mInterface;

    private static final String TAG = "VsmartTestGuruAPI";

    /**
     * Used both to resolve the API base URL for each request and as the context handed to the HTTP
     * helper.
     */
    private Context mContext;

    /**
     * Keeps the context and listener for later calls and creates the preference store from the
     * same context. No request is started here.
     */
    public VsmartTestGuruAPI(Context context, HttpClientInterface interface_) {
        this.mContext = context;
        this.mInterface = interface_;
        this.mPreference = new TestGuruSharedPreference(mContext);

    }

    /** Get Dashboard Questions count by current user id */
    public void getDashboardQuestions(int currentUser, int packageId){
        // Example: currentUser 7 and packageId 2 give base +
        // "/v1/quiz/question_count/7/package_type/2". The count in the reply is read by
        // parseDashboardQuestions.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question_count/" + currentUser + "/package_type/"+packageId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        // This call passes no JSONObject and no JSONArray and false for the first flag. Every
        // plain fetch in this class follows that pattern. GET_DASHBOARD_QUESTIONS travels with the
        // request so the reply can be matched to its parser.
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_DASHBOARD_QUESTIONS);
        Log.d(TAG, "getDashboardQuestions url: " + url);
    }

    /** Get Dashboard Tests count by current user id */
    public void getDashboardTests(int currentUser){
        // Only the user id is in the path; there is no package segment, unlike
        // getDashboardQuestions. The count in the reply is read by parseDashboardTests.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/shortcut/quiz_count/" + currentUser;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_DASHBOARD_TESTS);
        Log.d(TAG, "getDashboardTests url: " + url);
    }

    /** Get Dashboard Deployed Tests count by current user id */
    public void getDashboardDeployedTest(int currentUser){
        // The deployed-test count in the reply is read by parseDashboardDeployedTests, which reads
        // the same "quiz" key that parseDashboardTests reads.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/shortcut/quiz_deployed_count/" + currentUser;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_DASHBOARD_DEPLOYED_TESTS);
        Log.d(TAG, "getDashboardDeployedTest url: " + url);
    }

    /** Get Question List by current user id */
    public void getQuestionList(int currentUser){
        // Fetches the full question list for one user, with no paging parameters in the URL.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/list/" + currentUser;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_QUESTION_LIST);
        Log.d(TAG, "getQuestionList url: " + url);
    }

    /** Get Question Details by current user id and question id */
    public void getQuestionDetails(int currentUser, int questionId){
        // The reply's records.choices array is turned into TestGuruQuestionChoice objects by
        // parseQuestionDetails.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/info/" + currentUser + "/" + questionId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_QUESTION_DETAILS);
        Log.d(TAG, "getQuestionDetails url: " + url);
    }

    /** Get Question Details by current user id and question id */
    public void getQuestionChoices(int currentUser, int questionId){
        // Same URL as getQuestionDetails. Only the request code differs: GET_TEST_CHOICES instead
        // of GET_QUESTION_DETAILS, so the listener can route this reply elsewhere. getChoices can
        // return the raw choices array text from it.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/info/" + currentUser + "/" + questionId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_CHOICES);
        Log.d(TAG, "getQuestionChoices url: " + url);
    }

    /** Get Question Type via query in URL */
    public void getQuestionTemplates(){
        // Takes no arguments; the question types come back as a records array that
        // parseQuestionTemplates reads.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/questions/types";
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_QUESTION_TEMPLATES);
        Log.d(TAG, "getQuestionType url: " + url);
    }

    /** Get Question Proficiency Level via query in URL */
    public void getQuestionProficiencyLevel(){
        // The records array of id and value pairs in the reply is read by parseQuestionProfLevels.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/proficiency";
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_QUESTION_PROFICIENCY_LEVEL);
        Log.d(TAG, "getQuestionProficiencyLevel url: " + url);
    }

    /** Get Question Learning Skill via query in URL */
    public void getQuestionLearningSkill(){
        // Same URL as getTestLearningSkill. The two differ only in request code, and
        // parseQuestionLearnSkill reads the reply.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/learning";
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_QUESTION_LEARNING_SKILL);
        Log.d(TAG, "getQuestionLearningSkill url: " + url);
    }

    /** Post Question Save via query in URL */
    public void postQuestionSave(int currentUser, JSONArray question){
        // Only this method and postQuestionUpdate send a JSONArray body (fourth argument). The
        // POST calls in this class pass true as the first flag.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/new/" + currentUser;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, question,
                true, false, null, mInterface, POST_QUESTION_SAVE);
        Log.d(TAG, "postQuestionSave url: " + url);
        // question must be non-null. The request has already been started on the line above, but
        // this toString call would then throw a NullPointerException out of the method.
        Log.d(TAG, "postQuestionSave data: " + question.toString());
    }

    /** Post uploadImage*/
    public void uploadImage(int currentUser, ArrayList<Uploader> imageFiles, IUploader uploadCallBack){
        // Goes through FileUpload instead of HttpClientHelper. The outcome reaches uploadCallBack,
        // not mInterface, and no request code is attached.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/upload/" + currentUser;
        FileUpload httpClientHelper = new FileUpload(uploadCallBack);
        httpClientHelper.executeFileUpload(url, imageFiles);
        // The progress dialog is hidden as soon as executeFileUpload returns.
        VibeGUIUtility.hideProgressDialog(mContext);
        Log.d(TAG, "uploadImage url: " + url);
    }

    /** Post Question Update via query in URL */
    public void postQuestionUpdate(int questionId, JSONArray question){
        // The path is keyed by the question id, not the user id. String concatenation in the log
        // below prints "null" for a null array, where postQuestionSave would throw instead.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/update/" + questionId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, question,
                true, false, null, mInterface, POST_QUESTION_UPDATE);
        Log.d(TAG, "postQuestionUpdate url: " + url);
        Log.d(TAG, "postQuestionUpdate data: " + question);
    }

    /** Post Question Delete via query in URL */
    public void postQuestionDelete(int currentUser, JSONObject data, int questionId){
        // Both the user id and the question id go in the path. data is sent as the JSONObject
        // body.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/delete/" + currentUser + "/" + questionId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, data, null,
                true, false, null, mInterface, POST_QUESTION_DELETE);
        Log.d(TAG, "postQuestionDelete url: " + url);
    }

    /** Post Question Filtered via query in URL */
    public void postQuestionFiltered(JSONObject filter, int packageTypeId, int currentUser){
        // Version 1 filtered list: the filter object is the body and the package and user ids go
        // in the path. Its reply shape, records.items, is read by parseQuestionFiltered.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/list/filtered/package/" + packageTypeId
                +"/user/"+currentUser;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, filter, null,
                true, false, null, mInterface, POST_QUESTION_FILTERED);
        // filter must be non-null. This toString call runs after the request has started and would
        // throw a NullPointerException on null.
        Log.d(TAG, filter.toString());
        Log.d(TAG, "postQuestionFiltered url: " + url);
    }

    /** Get Question List by group
     * Tag
     * Types
     * Difficulty Level
     * Learning Skill
     * Shared Status
     */
    public void getQuestionListByGroup(int currentUser, int groupType){
        // groupType selects the grouping: 1 tags, 2 types, 3 difficulty level, 4 learning skill, 5
        // shared status. Each case sends its own request code. Any other value matches no case, so
        // no request is sent and nothing reaches the listener.
        switch (groupType){
            case 1:
                String urlTag = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/group/tags/" + currentUser;
                HttpClientHelper httpClientHelperTag = new HttpClientHelper();
                httpClientHelperTag.executeInBackground(mContext, urlTag, null, null,
                        false, false, null, mInterface, GET_QUESTION_LIST_BY_TAGS);
                Log.d(TAG, "GET_QUESTION_LIST_BY_TAGS url: " + urlTag);
                break;
            case 2:
                String urlType = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/group/types/" + currentUser;
                HttpClientHelper httpClientHelperType = new HttpClientHelper();
                httpClientHelperType.executeInBackground(mContext, urlType, null, null,
                        false, false, null, mInterface, GET_QUESTION_LIST_BY_TYPE);
                Log.d(TAG, "GET_QUESTION_LIST_BY_TYPE url: " + urlType);
                break;
            case 3:
                String urlDL = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/group/difficultylevel/" + currentUser;
                HttpClientHelper httpClientHelperDL = new HttpClientHelper();
                httpClientHelperDL.executeInBackground(mContext, urlDL, null, null,
                        false, false, null, mInterface, GET_QUESTION_LIST_BY_DL);
                Log.d(TAG, "GET_QUESTION_LIST_BY_DL url: " + urlDL);
                break;
            case 4:
                String urlLS = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/group/learningskill/" + currentUser;
                HttpClientHelper httpClientHelperLS = new HttpClientHelper();
                httpClientHelperLS.executeInBackground(mContext, urlLS, null, null,
                        false, false, null, mInterface, GET_QUESTION_LIST_BY_LS);
                Log.d(TAG, "GET_QUESTION_LIST_BY_LS url: " + urlLS);
                break;
            case 5:
                String urlSS = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/group/sharedstatus/" + currentUser;
                HttpClientHelper httpClientHelperSS = new HttpClientHelper();
                httpClientHelperSS.executeInBackground(mContext, urlSS, null, null,
                        false, false, null, mInterface, GET_QUESTION_LIST_BY_SS);
                Log.d(TAG, "GET_QUESTION_LIST_BY_SS url: " + urlSS);
                break;
        }

    }


    /** Get Test Learning Skill via query in URL */
    public void getTestLearningSkill(){
        // Same endpoint as getQuestionLearningSkill, but tagged GET_TEST_LEARNING_SKILL so the
        // test screens can tell the reply apart.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/learning";
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null, false, false,
                null, mInterface, GET_TEST_LEARNING_SKILL);
        Log.d(TAG, "getTestLearningSkill url: " + url);
    }

    /** Get Test List by current user id */
    public void getTestList(int currentUser){
        // The reply is read by parseTestList. The same GET_TEST_LIST code is sent by both
        // getTestsByUserId overloads, whose paged replies need parseTestsByUserId instead.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/listAll/" + currentUser;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_LIST);
        Log.d(TAG, "getTestList url: " + url);
    }

    /** Get Test Stages via query in URL */
    public void getTestStages(){
        // This and the next three fetches take no arguments and return lookup lists. A records
        // array of id and value objects can be read by parseOptions.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/stages";
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_STAGES);
        Log.d(TAG, "getTestStages url: " + url);
    }

    /** Get Test Result Types via query in URL */
    public void getTestResultTypes(){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/resulttype";
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_RESULT_TYPES);
        Log.d(TAG, "getTestResultTypes url: " + url);
    }

    /** Get Test Categories via query in URL */
    public void getTestCategories(){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/categories";
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_CATEGORIES);
        Log.d(TAG, "getTestCategories url: " + url);
    }

    /** Get Test Types via query in URL */
    public void getTestTypes(){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/quiz/types";
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_TYPES);
        Log.d(TAG, "getTestTypes url: " + url);
    }

    /** Post Test Delete via query in URL */
    public void postTestDelete(int currentUser, JSONObject data, int testId){
        // Only testId is in the path. data is sent as the JSONObject body.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/delete/" + testId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, data, null,
                true, false, null, mInterface, POST_TEST_DELETE);
        Log.d(TAG, "postTestDelete url: " + url);
    }

    /** Post Test Create via query in URL */
    public void postTestCreate(int currentUser, JSONObject test){
        // Version 1 create. postTestCreateV2 sends the same POST_TEST_CREATE code, so the listener
        // cannot tell from the code which endpoint replied.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/create/" + currentUser;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, test, null,
                true, false, null, mInterface, POST_TEST_CREATE);
        Log.d(TAG, "postTestCreate url: " + url);
        // test must be non-null. The request is already started when toString is reached here.
        Log.d(TAG, "\npostTestCreate data: " + test.toString() + "\n");
    }

    /** Post Test Create via query in URL */
    public void postTestCreateV2(int userId, JSONObject test){
        // Version 2 create, keyed by user id under /v2/testbank. It shares POST_TEST_CREATE with
        // postTestCreate.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/new/user/" + userId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, test, null,
                true, false, null, mInterface, POST_TEST_CREATE);
        Log.d(TAG, "postTestCreateV2 url: " + url);
        Log.d(TAG, "\npostTestCreateV2 data: " + test.toString() + "\n");

    }

    /** Post Test Edit via query in URL */
    public void postTestEditV2(int userId, JSONObject test, int testId){
        // Example: userId 7 and testId 40 give base + "/v2/testbank/user/7/update/40". It shares
        // POST_TEST_EDIT with postTestEdit.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/user/" + userId+"/update/" + testId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, test, null,
                true, false, null, mInterface, POST_TEST_EDIT);
        Log.d(TAG, "postTestEditV2 url: " + url);
        Log.d(TAG, "\npostTestEditV2 data: " + test.toString() + "\n");

    }



    /** Post Test Edit via query in URL */
    public void postTestEdit(int testId, JSONObject test){
        // Version 1 edit, keyed only by testId. It logs the test by concatenation, so a null
        // prints as "null" instead of throwing.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/update/" + testId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, test, null,
                true, false, null, mInterface, POST_TEST_EDIT);
        Log.d(TAG, "postTestEdit url: " + url);
        Log.d(TAG, "postTestEdit data: " + test);
    }

    /** Get Test section List by course id */
    public void getTestSectionList(int courseId){
        // The course's sections come back in a records array that parseTestSectionList reads.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/courses/" + courseId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_SECTION_LIST);
        Log.d(TAG, "getTestSectionList url: " + url);
    }

    /** Get Test Deployed */
    public void getTestDeployed(){
        // Takes no arguments. parseTestDeployed reads the reply as activity_id and cs_id pairs.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/listAll/deployed/csids";
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_DEPLOYED);
        Log.d(TAG, "getTestDeployed url: " + url);
    }

    /** Post Test Deploy to course & section */
    public void postTestDeploy(JSONObject data){
        // Version 1 deploy: the target list travels in the data body and the URL has no ids. It
        // shares POST_TEST_DEPLOY with postTestDeployV2.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/deploy";
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, data, null,
                true, false, null, mInterface, POST_TEST_DEPLOY);
        Log.d(TAG, "postTestDeploy url: " + url);
        Log.d(TAG, "\npostTestDeploy data: " + data);
    }

    /** Get Test Info by test id */
    public void getTestInfo(int testId){
        // parseTestInfo reads records.data from a reply of this kind, and parseTestQuestionInfo
        // reads records.questions.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/info/" + testId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_INFO);
        Log.d(TAG, "getTestInfo url: " + url);
    }

    /** Get Preview quiz by test id and user id */
    public void getPreviewQuiz(int testId, int userId){
        // The reply is read by parseQuizPreview, which also expects the bracket placeholder tokens
        // that method replaces.
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/preview/" + testId + "/" + userId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_PREVIEW);
        Log.d(TAG, "getPreviewQuiz url: " + url);
    }



    /**
     * getJSONObject and getInt throw JSONException when "records" or "questions" is missing. In
     * org.json, getInt also accepts a numeric string such as "12".
     */
    public int parseDashboardQuestions(JSONObject dashboardQuestions) throws JSONException{
        JSONObject records = dashboardQuestions.getJSONObject("records");
        return records.getInt("questions");
    }

    /**
     * Reads records.quiz. parseDashboardDeployedTests reads the same key from its own reply.
     */
    public int parseDashboardTests(JSONObject dashboardTests) throws JSONException{
        JSONObject records = dashboardTests.getJSONObject("records");
        return records.getInt("quiz");
    }

    /**
     * Identical in logic to parseDashboardTests. It is kept separate so each dashboard reply has
     * its own parser.
     */
    public int parseDashboardDeployedTests(JSONObject dashboardTests) throws JSONException{
        JSONObject records = dashboardTests.getJSONObject("records");
        return records.getInt("quiz");
    }

    /**
     * When _meta.count is zero or below, "records" is never read and an empty list is returned.
     * Otherwise every item in records.items becomes one VSmartTestGuruQuestionList, in server
     * order.
     */
    public ArrayList<VSmartTestGuruQuestionList> parseQuestionFiltered(JSONObject questionLists) throws JSONException {
        JSONObject _meta = questionLists.getJSONObject("_meta");
        int count = _meta.getInt("count");
        Log.d(TAG, "parseQuestionList count: " + count);
        ArrayList<VSmartTestGuruQuestionList> questionList = new ArrayList<VSmartTestGuruQuestionList>();
        if (count > 0) {
            JSONObject records = questionLists.getJSONObject("records");
            JSONArray items = records.getJSONArray("items");
            for (int index = 0; index < items.length(); index++) {
                VibeJSONObject item = new VibeJSONObject(items.getJSONObject(index));
                // An empty id becomes "0" before parsing. A non-numeric value throws
                // NumberFormatException, which is unchecked and is not covered by the declared
                // JSONException, so it leaves the method as is.
                String idStr = item.getString("id").isEmpty() ? "0" : item.getString("id");
                int id = Integer.parseInt(idStr);
                String userIdStr = item.getString("user_id").isEmpty() ? "0" : item.getString("user_id");
                int user_id = Integer.parseInt(userIdStr);
                String questionParentIdStr = item.getString("question_parent_id").isEmpty() ? "0"
                        : item.getString("question_parent_id");
                int question_parent_id = Integer.parseInt(questionParentIdStr);
                String questionTypeIdStr = item.getString("question_type_id").isEmpty() ? "0"
                        : item.getString("question_type_id");
                int question_type_id = Integer.parseInt(questionTypeIdStr);
                int difficulty_level_id;
                String learningSkillIdStr = item.getString("learning_skills_id").isEmpty() ? "0"
                        : item.getString("learning_skills_id");
                int learning_skills_id = Integer.parseInt(learningSkillIdStr);
                item.getString("name");
                String question_text = item.getString("question_text");
                String correct_answer_feedback = item.getString("correct_answer_feedback");
                String wrong_answer_feedback = item.getString("wrong_answer_feedback");
                String general_feedback = item.getString("general_feedback");
                String pointsStr = item.getString("points").isEmpty() ? "0" : item.getString("points");
                float points = Float.parseFloat(pointsStr);
                // Only the value 1 counts as true; 0 or any other number gives false. A
                // non-numeric value makes getInt throw.
                boolean isPublic = (item.getInt("is_public") == 1) ? true : false;
                boolean isDeleted = (item.getInt("is_deleted") == 1) ? true : false;
                // getDateFromString returns null on a parse failure, so either date may reach the
                // model as null.
                Date date_created = getDateFromString(item.getString("date_created"));
                Date date_modified = getDateFromString(item.getString("date_modified"));
                String question_type_name = item.getString("questionTypeName");
                String learning_skills_name = item.getString("learningSkillsName");
                String difficulty_level_name;
                // Older items carry the name under "proficiencyLevelName". That key is used only
                // when "difficultyLevelName" is empty.
                if(item.getString("difficultyLevelName").isEmpty()){
                    difficulty_level_name =item.getString("proficiencyLevelName");
                }
                else{
                    difficulty_level_name =item.getString("difficultyLevelName");
                }
                // Example: difficulty_level_id "" with proficiency_level_id "3" gives 3. Both
                // empty gives 0. A non-empty difficulty id is parsed directly, and the proficiency
                // key is not read.
                if(item.getString("difficulty_level_id").isEmpty()){
                    difficulty_level_id =Integer.parseInt((item.getString("proficiency_level_id").isEmpty()) ? "0" : item.getString("proficiency_level_id"));

                }else{
                    difficulty_level_id =Integer.parseInt(item.getString("difficulty_level_id"));
                }




                // The literal text "null", in any letter case, is replaced with "" for the image
                // URL and the tags, so the model never receives that word as a value.
                String question_image_url = item.getString("image_url").equalsIgnoreCase("null") ? ""
                        : item.getString("image_url");
                String tags = item.getString("tags").equalsIgnoreCase("null") ? ""
                        : item.getString("tags");

                VSmartTestGuruQuestionList questionListLocal = new VSmartTestGuruQuestionList(id, user_id,
                        question_parent_id, question_type_id, difficulty_level_id, learning_skills_id,
                        difficulty_level_name, question_text, correct_answer_feedback, wrong_answer_feedback,
                        general_feedback, points, isPublic, isDeleted, date_created, date_modified,
                        question_type_name, learning_skills_name, difficulty_level_name, isDeleted,
                        question_image_url, tags);
                questionList.add(questionListLocal);
            }
        }
        Log.d(TAG, "parseQuestionFiltered questionList.size(): " + questionList.size());
        return questionList;
    }

    /**
     * Converts each entry of records.choices into a TestGuruQuestionChoice and keeps server order.
     * Every numeric field is read as a string and parsed, so a missing key throws JSONException
     * and a non-number throws NumberFormatException.
     */
    public ArrayList<TestGuruQuestionChoice> parseQuestionDetails(JSONObject questionDetailsJson) throws JSONException{
        ArrayList<TestGuruQuestionChoice> questionDetails = new ArrayList<TestGuruQuestionChoice>();
        JSONObject records = questionDetailsJson.getJSONObject("records");
        JSONArray choices = records.getJSONArray("choices");
        for(int index = 0; index < choices.length(); index++) {
            JSONObject choice = choices.getJSONObject(index);
            int id = Integer.parseInt(choice.getString("id"));
            int question_id = Integer.parseInt(choice.getString("question_id"));
            String text =  choice.getString("text");
            String suggestive_feedback= choice.getString("suggestive_feedback");
            // Normalises any positive value to 1 and everything else to 0. For example, "2" gives
            // 1, "0" gives 0 and "-1" gives 0.
            int is_correct = (Integer.parseInt(choice.getString("is_correct")) > 0) ? 1 : 0;
            int order_number = Integer.parseInt(choice.getString("order_number"));
            boolean is_deleted = (choice.getInt("is_deleted") == 1) ? true : false;
            Date date_created = getDateFromString(choice.getString("date_created"));
            Date date_modified = getDateFromString(choice.getString("date_modified"));

            TestGuruQuestionChoice questionDetail = new TestGuruQuestionChoice(id, question_id, text, suggestive_feedback, is_correct,
                    order_number, is_deleted, date_created, date_modified);
            questionDetails.add(questionDetail);
        }
        Log.d(TAG, "parseQuestionDetails questionDetails.size(): " + questionDetails.size());
        return questionDetails;
    }

    /**
     * Here "records" is read directly as an array, not as an object. Each entry becomes a
     * QuestionTemplate built from id, value, description and icon, and all four keys are required.
     */
    public ArrayList<QuestionTemplate> parseQuestionTemplates(JSONObject questionTypesJson) throws JSONException{
        ArrayList<QuestionTemplate> questionTypes = new ArrayList<QuestionTemplate>();
        JSONArray records = questionTypesJson.getJSONArray("records");

        for(int index = 0; index < records.length(); index++) {
            JSONObject typeObject = records.getJSONObject(index);
            int id = Integer.parseInt(typeObject.getString("id"));
            String value = typeObject.getString("value");
            String description = typeObject.getString("description");
			String icon = typeObject.getString("icon");

            QuestionTemplate questionTemplate = new QuestionTemplate(id, value, description, icon);
            questionTypes.add(questionTemplate);
        }
        Log.d(TAG, "parseQuestionType questionTypes.size(): " + questionTypes.size());
        return questionTypes;
    }

    /**
     * Reads id and value pairs from the records array into TestGuruQuestionProperty objects.
     * parseQuestionLearnSkill uses the same logic for its own reply.
     */
    public ArrayList<TestGuruQuestionProperty> parseQuestionProfLevels(JSONObject questionTypesJson) throws JSONException{
        ArrayList<TestGuruQuestionProperty> questionProfLevels = new ArrayList<TestGuruQuestionProperty>();
        JSONArray records = questionTypesJson.getJSONArray("records");

        for(int index = 0; index < records.length(); index++) {
            JSONObject typeObject = records.getJSONObject(index);
            int id = Integer.parseInt(typeObject.getString("id"));
            String value = typeObject.getString("value");

            TestGuruQuestionProperty questionType = new TestGuruQuestionProperty(id, value);
            questionProfLevels.add(questionType);
        }
        Log.d(TAG, "questionProfLevels.size(): " + questionProfLevels.size());
        return questionProfLevels;
    }

    /**
     * Same shape and logic as parseQuestionProfLevels, applied to the learning-skill reply.
     */
    public ArrayList<TestGuruQuestionProperty> parseQuestionLearnSkill(JSONObject questionTypesJson) throws JSONException{
        ArrayList<TestGuruQuestionProperty> questionLearnSkills = new ArrayList<TestGuruQuestionProperty>();
        JSONArray records = questionTypesJson.getJSONArray("records");

        for(int index = 0; index < records.length(); index++) {
            JSONObject typeObject = records.getJSONObject(index);
            int id = Integer.parseInt(typeObject.getString("id"));
            String value = typeObject.getString("value");

            TestGuruQuestionProperty questionType = new TestGuruQuestionProperty(id, value);
            questionLearnSkills.add(questionType);
        }
        Log.d(TAG, "questionLearnSkills.size(): " + questionLearnSkills.size());
        return questionLearnSkills;
    }

    /**
     * Returns an empty list without touching "records" when _meta.count is not positive. Otherwise
     * it maps each record to a VSmartTestGuruTestList and keeps date_modified as raw text.
     */
    public ArrayList<VSmartTestGuruTestList> parseTestList(JSONObject testListsJson) throws JSONException{
        ArrayList<VSmartTestGuruTestList> testList = new ArrayList<VSmartTestGuruTestList>();
        JSONObject _meta = testListsJson.getJSONObject("_meta");
        int count = _meta.getInt("count");
        Log.d(TAG, "parseTestList count: " + count);
        if(count > 0) {
            JSONArray records = testListsJson.getJSONArray("records");
            for(int index = 0; index < records.length(); index++) {
                JSONObject typeObject = records.getJSONObject(index);
                int id = Integer.parseInt(typeObject.getString("id"));
                String name = typeObject.getString("name");
                String description = typeObject.getString("description");
                int quiz_settings_id = Integer.parseInt(typeObject.getString("quiz_settings_id"));
                int user_id = Integer.parseInt(typeObject.getString("user_id"));
                // Only 1 marks a test as graded; any other integer means not graded.
                boolean is_graded = (typeObject.getInt("is_graded") == 1) ? true : false;
                int item_count= Integer.parseInt(typeObject.getString("item_count"));
                String date_modified = typeObject.getString("date_modified");

                VSmartTestGuruTestList testLocalList = new VSmartTestGuruTestList(id, name, description, quiz_settings_id, user_id, is_graded, item_count, date_modified);
                testList.add(testLocalList);
            }
        }
        Log.d(TAG, "parseTestList testList.size(): " + testList.size());
        return testList;
    }

    /**
     * Generic reader for any records array whose entries have an id and a value. Each entry
     * becomes a TextAndID, and an empty array gives an empty list.
     */
    public ArrayList<TextAndID> parseOptions(JSONObject testListsJson) throws JSONException{
        ArrayList<TextAndID> options = new ArrayList<TextAndID>();
        JSONArray records = testListsJson.getJSONArray("records");
        for(int index = 0; index < records.length(); index++) {
            JSONObject typeObject = records.getJSONObject(index);
            int id = Integer.parseInt(typeObject.getString("id"));
            String value = typeObject.getString("value");

            TextAndID optionLocal = new TextAndID(id,value);
            options.add(optionLocal);
        }
        Log.d(TAG, "options.size(): " + options.size());
        return options;
    }

    /**
     * Every field is required. The ids and grade_level_id are parsed from strings, so one bad
     * record fails the whole list with an exception.
     */
    public ArrayList<VSmartTestGuruTestSectionList> parseTestSectionList(JSONObject testSectionListsJson) throws JSONException{
        ArrayList<VSmartTestGuruTestSectionList> testSectionList = new ArrayList<VSmartTestGuruTestSectionList>();
        JSONArray records = testSectionListsJson.getJSONArray("records");
        for(int index = 0; index < records.length(); index++) {
            JSONObject typeObject = records.getJSONObject(index);
            int id = Integer.parseInt(typeObject.getString("id"));
            int course_id = Integer.parseInt(typeObject.getString("course_id"));
            int section_id = Integer.parseInt(typeObject.getString("section_id"));
            String details = typeObject.getString("details");
            String course_name = typeObject.getString("course_name");
            String section_name = typeObject.getString("section_name");
            int grade_level_id = Integer.parseInt(typeObject.getString("grade_level_id"));
            String grade_level_name = typeObject.getString("grade_level_name");

            VSmartTestGuruTestSectionList testSectionLocal = new  VSmartTestGuruTestSectionList(id, course_id, section_id, details, course_name, section_name,
                    grade_level_id, grade_level_name);
            testSectionList.add(testSectionLocal);

        }
        Log.d(TAG, "parseTestSectionList testSectionList.size(): " + testSectionList.size());
        return testSectionList;
    }

    /**
     * Each record yields one activity and course-section id pair; no other fields are read.
     */
    public ArrayList<VSmartTestGuruTestDeployed> parseTestDeployed(JSONObject testDeployedJson) throws JSONException{
        ArrayList<VSmartTestGuruTestDeployed> testDeployed = new ArrayList<VSmartTestGuruTestDeployed>();
        JSONArray records = testDeployedJson.getJSONArray("records");
        for(int index = 0; index < records.length(); index++) {
            JSONObject typeObject = records.getJSONObject(index);
            int activity_id = Integer.parseInt(typeObject.getString("activity_id"));
            int cs_id = Integer.parseInt(typeObject.getString("cs_id"));

            VSmartTestGuruTestDeployed testDeployedLocal = new  VSmartTestGuruTestDeployed(activity_id, cs_id);
            testDeployed.add(testDeployedLocal);

        }
        Log.d(TAG, "parseTestDeployed testDeployed.size(): " + testDeployed.size());
        return testDeployed;
    }

    /**
     * Reads records.data, not records directly, and builds one VSmartTestGuruTestInfo per entry.
     * Every numeric field must be present and parseable, or the whole call throws. time_limit and
     * password stay as text.
     */
    public ArrayList<VSmartTestGuruTestInfo> parseTestInfo(JSONObject testInfoJson) throws JSONException{
        ArrayList<VSmartTestGuruTestInfo> testInfoList = new ArrayList<VSmartTestGuruTestInfo>();
        JSONObject records = testInfoJson.getJSONObject("records");
        JSONArray data = records.getJSONArray("data");
        for(int index = 0; index < data.length(); index++) {
            JSONObject object = data.getJSONObject(index);
            int quiz_settings_id = Integer.parseInt(object.getString("quiz_settings_id"));
            int user_id= Integer.parseInt(object.getString("user_id"));
            String name= object.getString("name");
            String description= object.getString("description");
            int quiz_category_id= Integer.parseInt(object.getString("quiz_category_id"));
            String quiz_category_name= object.getString("quiz_category_name");
            int quiz_type_id= Integer.parseInt(object.getString("quiz_type_id"));
            String question_type_name= object.getString("question_type_name");
            int quiz_result_type_id= Integer.parseInt(object.getString("quiz_result_type_id"));
            int learning_skills_id= Integer.parseInt(object.getString("learning_skills_id"));
            String learning_skills_name= object.getString("learning_skills_name");
            int difficulty_level_id= Integer.parseInt(object.getString("difficulty_level_id"));
            String difficulty_level_name= object.getString("difficulty_level_name");
            // The open and close dates go through VibeGUIUtility.convertToLocalDate instead of
            // getDateFromString, so these fields follow that utility's format and time zone
            // handling.
            Date date_open = VibeGUIUtility.convertToLocalDate(object.getString("date_open"));
            Date date_close = VibeGUIUtility.convertToLocalDate(object.getString("date_close"));
            int attempts= Integer.parseInt(object.getString("attempts"));
            int quiz_shuffling_mode= Integer.parseInt(object.getString("quiz_shuffling_mode"));
            int is_shuffle_answers= Integer.parseInt(object.getString("is_shuffle_answers"));
            float total_score= Float.parseFloat(object.getString("total_score"));
            String time_limit= object.getString("time_limit");
            int is_forced_complete= Integer.parseInt(object.getString("is_forced_complete"));
            String password= object.getString("password");
            int quiz_stage_id= Integer.parseInt(object.getString("quiz_stage_id"));
            int show_feedbacks= Integer.parseInt(object.getString("show_feedbacks"));
            int allow_review= Integer.parseInt(object.getString("allow_review"));
            int passing_rate= Integer.parseInt(object.getString("passing_rate"));
            String quiz_stage_name= object.getString("quiz_stage_name");


            VSmartTestGuruTestInfo testInfo = new VSmartTestGuruTestInfo(quiz_settings_id, user_id, name, description, quiz_category_id,
                    quiz_category_name, quiz_type_id, question_type_name, quiz_result_type_id, learning_skills_id,
                    learning_skills_name, difficulty_level_id, difficulty_level_name, date_open, date_close, attempts,
                    quiz_shuffling_mode, is_shuffle_answers, total_score, time_limit, is_forced_complete, password, quiz_stage_id,
                    show_feedbacks, allow_review, passing_rate, quiz_stage_name);
            testInfoList.add(testInfo);

        }
        Log.d(TAG, "parseTestInfo testInfoList.size(): " + testInfoList.size());

        return testInfoList;
    }

    /**
     * Reads records.questions and keeps every field as a string, with no numeric conversion. In
     * org.json, getString on a nested array returns its JSON text, so question_choices arrives as
     * unparsed JSON.
     */
    public ArrayList<VsmartTestGuruTestQuestionsInfo> parseTestQuestionInfo(JSONObject testInfoJson) throws JSONException{
        ArrayList<VsmartTestGuruTestQuestionsInfo> testQuestionInfoList = new ArrayList<VsmartTestGuruTestQuestionsInfo>();
        JSONObject records = testInfoJson.getJSONObject("records");
        JSONArray data = records.getJSONArray("questions");
        for(int index = 0; index < data.length(); index++) {
            JSONObject object = data.getJSONObject(index);
            String id= object.getString("id");
            String quiz_id= object.getString("quiz_id");
            String question_id= object.getString("question_id");
            String question_type_id= object.getString("question_type_id");
            String question_text= object.getString("question_text");
            String question_choices= object.getString("question_choices");
            String points= object.getString("points");
            String image_url = object.getString("image_url");


            VsmartTestGuruTestQuestionsInfo questionInfo = new VsmartTestGuruTestQuestionsInfo(id,quiz_id,question_id,question_type_id,question_text,
                    question_choices,points,image_url);
            testQuestionInfoList.add(questionInfo);

        }

        return testQuestionInfoList;
    }

    /**
     * A new SimpleDateFormat is created on every call, using the device's default locale and time
     * zone. The text must have a date, a space and a 24-hour time with seconds. Any mismatch is
     * caught and null is returned, so callers receive null instead of an exception.
     */
    @SuppressLint("SimpleDateFormat")
    private Date getDateFromString(String dateInString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns the choices array as JSON text and does not parse it. getJSONObject and getJSONArray
     * throw if "records" or "choices" is missing.
     */
    public String getChoices(JSONObject jsonObject) throws JSONException{


        JSONObject records = jsonObject.getJSONObject("records");
        JSONArray choices = records.getJSONArray("choices");

        return choices.toString();
    }

    /**
     * Four outcomes are possible. Any exception returns null. A count of zero or a status other
     * than "SUCCESS" returns the empty record created below. A records.message returns a record
     * that holds only that message. Otherwise a full record is built from the quiz data, its
     * questions and their choices.
     */
    public TestPlayerAvail_Record parseQuizPreview(JSONObject jsonObject ){
        TestPlayerAvail_Record record =new TestPlayerAvail_Record();
        // the server escapes brackets and braces with placeholder tokens
        String response=jsonObject.toString().replace("_qw_", "[");
        response=response.replace("_qe_", "]");
        response=response.replace("_as_", "{");
        response=response.replace("_ad_", "}");
        try {
            // The text is parsed again because the placeholder replacement above works on the
            // serialized string, not on the original object tree.
            JSONObject responseObject = new JSONObject(response);
            JSONObject _meta=responseObject.getJSONObject("_meta");
            // In org.json, getJSONObject throws instead of returning null, so a missing _meta goes
            // to the catch below and the method returns null.
            if(_meta!=null){
                // count is read as a string and parsed, and the status match is exact and
                // case-sensitive. A lower-case "success" would therefore skip the body, while
                // parseHeadersData would accept it.
                int count=Integer.parseInt(_meta.getString("count"));
                boolean status=_meta.getString("status").equals("SUCCESS");
                // When this test fails, the method returns the empty TestPlayerAvail_Record from
                // its first line, not null.
                if(count>0&&status){


                    //get records
                    JSONObject records = responseObject.getJSONObject("records");


                    // A "message" key short-circuits the parse. The record carries only the
                    // message, and no questions or quiz data are read.
                    if(records.has("message")){
                        String message=records.getString("message");
                        record.setMessage(message);
                    }
                    else{
                        // attempts_count and item_count default to "0" and time_remaining to ""
                        // when the key is missing or JSON null. item_count is parsed to an int at
                        // the end.
                        String attempts_count="0";
                        if(!records.isNull("attempts_count")){
                            attempts_count = records.getString("attempts_count");
                        }
                        String item_count="0";
                        if(!records.isNull("item_count")){
                            item_count = records.getString("item_count");
                        }
                        String time_remaining="";
                        if(!records.isNull("time_remaining")){
                            time_remaining = records.getString("time_remaining");
                        }
                        JSONObject data = records.getJSONObject("data");
                        // These logging calls require data to contain quiz_settings_id, name and
                        // description. A missing key throws here and the method returns null, even
                        // though the reads below accept null values.
                        Log.d(TAG,""+data.getString("quiz_settings_id"));
                        Log.d(TAG,""+data.getString("name"));
                        Log.d(TAG,""+data.getString("description"));


                        // get data
                        String quiz_settings_id ="";
                        String quiz_shuffling_mode ="";
                        String quiz_stage_id ="";
                        String total_score ="";
                        String difficulty_level_id ="";
                        String quiz_type_id ="";
                        String quiz_stage_name ="";
                        String allow_review ="";
                        String quiz_category_name ="";
                        String is_forced_complete ="";
                        String password ="";
                        String question_type_name ="";
                        String show_feedbacks ="";
                        String date_close ="";
                        String time_limit ="";
                        String description ="";
                        String attempts ="";
                        String name ="";
                        String date_open ="";
                        String learning_skills_id="";
                        String passing_rate ="";
                        String quiz_result_type_id ="";
                        String quiz_category_id ="";
                        String proficiency_level_name ="";
                        String is_shuffle_answers ="";
                        String learning_skills_name="";


                        //put data
                        {
                            //check if value exists


                            if(!data.isNull("quiz_settings_id")){quiz_settings_id = data.getString("quiz_settings_id");}
                            // isNull is true for both a missing key and an explicit JSON null, so
                            // either case leaves the field at its empty-string default.
                            if(!data.isNull("name")){name = data.getString("name");}
                            if(!data.isNull("description")){description = data.getString("description");}
                            if(!data.isNull("quiz_shuffling_mode")){quiz_shuffling_mode = data.getString("quiz_shuffling_mode");}
                            if(!data.isNull("quiz_stage_id")){quiz_stage_id = data.getString("quiz_stage_id");}
                            if(!data.isNull("total_score")){total_score = data.getString("total_score");}
                            if(!data.isNull("difficulty_level_id")){difficulty_level_id = data.getString("difficulty_level_id");}
                            if(!data.isNull("quiz_type_id")){quiz_type_id = data.getString("quiz_type_id");}
                            if(!data.isNull("quiz_stage_name")){quiz_stage_name = data.getString("quiz_stage_name");}
                            if(!data.isNull("allow_review")){allow_review = data.getString("allow_review");}
                            if(!data.isNull("quiz_category_name")){quiz_category_name = data.getString("quiz_category_name");}
                            if(!data.isNull("is_forced_complete")){is_forced_complete = data.getString("is_forced_complete");}
                            if(!data.isNull("password")){password = data.getString("password");}
                            if(!data.isNull("question_type_name")){question_type_name = data.getString("question_type_name");}
                            if(!data.isNull("show_feedbacks")){show_feedbacks = data.getString("show_feedbacks");}
                            if(!data.isNull("date_close")){date_close = data.getString("date_close");}
                            if(!data.isNull("time_limit")){time_limit = data.getString("time_limit");}
                            if(!data.isNull("attempts")){attempts = data.getString("attempts");}
                            if(!data.isNull("date_open")){date_open = data.getString("date_open");}
                            if(!data.isNull("learning_skills_id")){learning_skills_id = data.getString("learning_skills_id");}
                            if(!data.isNull("passing_rate")){passing_rate = data.getString("passing_rate");}
                            if(!data.isNull("quiz_result_type_id")){quiz_result_type_id = data.getString("quiz_result_type_id");}
                            if(!data.isNull("quiz_category_id")){quiz_category_id = data.getString("quiz_category_id");}
                            if(!data.isNull("proficiency_level_name")){proficiency_level_name = data.getString("proficiency_level_name");}
                            if(!data.isNull("is_shuffle_answers")){is_shuffle_answers = data.getString("is_shuffle_answers");}
                            if(!data.isNull("learning_skills_name")){learning_skills_name = data.getString("learning_skills_name");}

                        }



                        TestPlayerAvail_Data testPlayerAvailData=new TestPlayerAvail_Data(quiz_shuffling_mode,
                                quiz_stage_id,
                                total_score,
                                difficulty_level_id,
                                quiz_type_id,
                                quiz_stage_name,
                                allow_review,
                                quiz_category_name,
                                password,
                                question_type_name,
                                show_feedbacks,
                                date_close,
                                time_limit,
                                description,
                                attempts,
                                name,
                                date_open,
                                learning_skills_id,
                                passing_rate,
                                quiz_result_type_id,
                                quiz_category_id,
                                proficiency_level_name,
                                is_shuffle_answers,
                                is_forced_complete,
                                learning_skills_name,
                                quiz_settings_id);

                        // The value is turned to text and parsed back, so "questions" may be a
                        // real array or a string holding array text; both produce the same
                        // JSONArray.
                        String questions = records.get("questions").toString();

                        ArrayList<TestPlayerAvail_Questions> q = new ArrayList<TestPlayerAvail_Questions>();
                        JSONArray jSONArrayQuestions = new JSONArray(questions);

                        // Each question's optional fields default to "" when absent or null. Its
                        // choices are then parsed by the inner loop.
                        for (int count_questions = 0; count_questions < jSONArrayQuestions.length(); count_questions++) {

                            JSONObject questionObject = jSONArrayQuestions.getJSONObject(count_questions);
                            String id = "";
                            String quiz_id = "";
                            String question_id = "";
                            String questionTypeName = "";
                            String question_text = "";
                            String points = "";
                            String image_url = "";
                            if (!questionObject.isNull("id")) {
                                id = questionObject.getString("id");
                            }
                            if (!questionObject.isNull("quiz_id")) {
                                quiz_id = questionObject.getString("quiz_id");
                            }
                            if (!questionObject.isNull("question_id")) {
                                question_id = questionObject.getString("question_id");
                            }
                            if (!questionObject.isNull("question_type_name")) {
                                questionTypeName = questionObject.getString("question_type_name");
                            }
                            if (!questionObject.isNull("question_text")) {
                                question_text = questionObject.getString("question_text");
                            }
                            if (!questionObject.isNull("points")) {
                                points = questionObject.getString("points");
                            }
                            if (!questionObject.isNull("image_url")) {
                                image_url = questionObject.getString("image_url");
                            }
                            ArrayList<TestPlayerAvail_Choices> choice = new ArrayList<TestPlayerAvail_Choices>();


                            // Same text round trip as for "questions", so question_choices may be
                            // an array or a string. A missing key throws and the whole preview
                            // returns null.
                            JSONArray jSONArrayChoices = new JSONArray(questionObject.get("question_choices").toString());

                            for (int count_questions_choices = 0; count_questions_choices < jSONArrayChoices.length(); count_questions_choices++) {
                                JSONObject choiceObject = jSONArrayChoices.getJSONObject(count_questions_choices);
                                String choice_id = "";
                                String choice_question_id = "";
                                String is_correct = "";
                                String text = "";
                                String suggestive_feedback = "";
                                String order_number = "";
                                String is_deleted = "";
                                String date_created = "";
                                String date_modified = "";

                                // Every choice field is optional and defaults to "", so a sparse
                                // choice still produces a TestPlayerAvail_Choices.
                                if (!choiceObject.isNull("id")) {
                                    choice_id = choiceObject.getString("id");
                                }
                                if (!choiceObject.isNull("question_id")) {
                                    choice_question_id = choiceObject.getString("question_id");
                                }
                                if (!choiceObject.isNull("is_correct")) {
                                    is_correct = choiceObject.getString("is_correct");
                                }
                                if (!choiceObject.isNull("text")) {
                                    text = choiceObject.getString("text");
                                }
                                if (!choiceObject.isNull("suggestive_feedback")) {
                                    suggestive_feedback = choiceObject.getString("suggestive_feedback");
                                }
                                if (!choiceObject.isNull("order_number")) {
                                    order_number = choiceObject.getString("order_number");
                                }
                                if (!choiceObject.isNull("is_deleted")) {
                                    is_deleted = choiceObject.getString("is_deleted");
                                }
                                if (!choiceObject.isNull("date_created")) {
                                    date_created = choiceObject.getString("date_created");
                                }
                                if (!choiceObject.isNull("date_modified")) {
                                    date_modified = choiceObject.getString("date_modified");
                                }
                                choice.add(new TestPlayerAvail_Choices(choice_id, choice_question_id, text, suggestive_feedback, is_correct, order_number,is_deleted, date_created, date_modified));

                            }




                            // The question type name is supplied for two constructor slots, and
                            // question ids stay as strings.
                            q.add(new TestPlayerAvail_Questions(id, quiz_id, question_id, questionTypeName, questionTypeName, question_text, choice,  points, image_url));
                        }
                        // item_count is parsed only here. A non-numeric value throws
                        // NumberFormatException, which the catch below turns into a null result.
                        record=new TestPlayerAvail_Record(q,testPlayerAvailData,time_remaining,Integer.parseInt(item_count));



                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        return record;
    }

    /**
     * Returns null on any exception and when the count is zero or the status is not exactly
     * "SUCCESS". It returns a list, possibly empty if the array is empty, only on success. Callers
     * must handle null separately from an empty list.
     */
    public ArrayList<PackageType> parsePackageTypes(JSONObject jsonObject ){
        ArrayList<PackageType> packageTypes = new ArrayList<PackageType>();
        try {
            JSONObject _meta=jsonObject.getJSONObject("_meta");
            if(_meta!=null){
                int count=Integer.parseInt(_meta.getString("count"));
                boolean status=_meta.getString("status").equals("SUCCESS");
                if(count>0&&status){


                    //get records
                    JSONArray array = jsonObject.getJSONArray("records");



                    for (int index = 0; index < array.length(); index++) {

                        JSONObject typeObject = array.getJSONObject(index);
                        // id must be a number or a numeric string. value and image_url are
                        // required, while description falls back to "" when missing or null.
                        int id = typeObject.getInt("id");
                        String value = typeObject.getString("value");
                        String image_url = typeObject.getString("image_url");
                        String description = "";
                        if(!typeObject.isNull("description")){
                            description = typeObject.getString("description");
                        }


                        PackageType packageType=new PackageType(id,value,image_url,description );
                        packageTypes.add(packageType);
                    }

                }
                else{
                    return null;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        return packageTypes;
    }

    /**
     * Takes no arguments. The reply is read by parsePackageTypes.
     */
    public void getPackageList () {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/package";
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_PACKAGE_LIST);
        Log.d(TAG, "getPackageList url: " + url);
    }

    /**
     * parameter selects the header group: 1 tags, 2 question types, 3 difficulty, 4 learning
     * skills, 5 competencies. Example: parameter 3, courseId 5, packageId 2, userId 7, limit 10,
     * current_page 1 give ".../difficulty/course/5/package/2/user/7?limit=10&current_page=1". Any
     * other value sends nothing.
     */
    public void getHeadersData (int packageId, int userId, int parameter, int current_page, int courseId, int limit) {

        String url = "";

        switch (parameter) {
            case 1 :
                url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/tags/course/"+ courseId +"/package/" + packageId + "/user/" + userId +"?limit="+limit+"&current_page="+current_page;
                HttpClientHelper httpClientHelper1 = new HttpClientHelper();
                httpClientHelper1.executeInBackground(mContext, url, null, null,
                        false, false, null, mInterface, GET_TAGS_BY_USER_ID);
                Log.d(TAG, "GET_ALL_TAGS_BY_USER_ID url: " + url);
                break;
            case 2 :
                url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/questiontypes/course/"+ courseId +"/package/" + packageId + "/user/" + userId +"?limit="+limit+"&current_page="+current_page;
                HttpClientHelper httpClientHelper2 = new HttpClientHelper();
                httpClientHelper2.executeInBackground(mContext, url, null, null,
                        false, false, null, mInterface, GET_QUESTION_TYPES_BY_USER_ID);
                Log.d(TAG, "ET_QUESTION_TYPES_BY_USER_ID url: " + url);
                break;
            case 3 :
                url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/difficulty/course/"+ courseId +"/package/" + packageId + "/user/" + userId +"?limit="+limit+"&current_page="+current_page;
                HttpClientHelper httpClientHelper3 = new HttpClientHelper();
                httpClientHelper3.executeInBackground(mContext, url, null, null,
                        false, false, null, mInterface, GET_DIFFICULTY_LEVELS_BY_USER_ID);
                Log.d(TAG, "GET_DIFFICULTY_LEVELS_BY_USER_ID url: " + url);
                break;
            case 4 :
                url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/learningskills/course/"+ courseId +"/package/" + packageId + "/user/" + userId +"?limit="+limit+"&current_page="+current_page;
                HttpClientHelper httpClientHelper4 = new HttpClientHelper();
                httpClientHelper4.executeInBackground(mContext, url, null, null,
                        false, false, null, mInterface, GET_LEARNING_SKILLS_BY_USER_ID);
                Log.d(TAG, "GET_LEARNING_SKILLS_BY_USER_ID url: " + url);
                break;
            case 5 :
                url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/competencies/course/"+ courseId +"/package/" + packageId + "/user/" + userId +"?limit="+limit+"&current_page="+current_page;
                HttpClientHelper httpClientHelper5 = new HttpClientHelper();
                httpClientHelper5.executeInBackground(mContext, url, null, null,
                        false, false, null, mInterface, GET_COMPETENCY_CODE_BY_USER_ID);
                Log.d(TAG, "GET_COMPETENCY_CODE_BY_USER_ID url: " + url);
                break;
        }

    }

    /**
     * headerType must be the same number that was passed to getHeadersData, because it chooses
     * which keys are read from each row. When the status is not "SUCCESS", the default
     * QuestionHeaderDataModel is returned with no rows and no pagination.
     */
    public QuestionHeaderDataModel parseHeadersData(JSONObject jsonObject, int headerType) throws JSONException {

        QuestionHeaderDataModel questionHeaderDataModel = new QuestionHeaderDataModel();

        JSONObject jsonObject1 = jsonObject.getJSONObject("_meta");
        String status = jsonObject1.getString("status");

        String id = "";
        String name = "";
        int item_count = 0;
        int current_page = 0;
        int total_filtered = 0;
        int total_items = 0;
        int total_pages = 0;

        // This comparison ignores case, unlike the exact "SUCCESS" checks in parseQuizPreview and
        // the curriculum parsers.
        if (status.equalsIgnoreCase("SUCCESS")) {
            JSONObject records = jsonObject.getJSONObject("records");
            ArrayList<TextAndID> questionHeaderDataModels = new ArrayList<TextAndID>();
            JSONArray data = records.getJSONArray("data");

            for(int index = 0; index < data.length(); index++) {
                JSONObject object = data.getJSONObject(index);

                // Types 2 to 4 read the label from "value" and type 1 reads it from "tag". All of
                // them need an item_count that Integer.valueOf can parse, or a
                // NumberFormatException propagates.
                switch (headerType) {
                    case 1 :
                        id = object.getString("id");
                        name = object.getString("tag");
                        item_count = Integer.valueOf(object.getString("item_count"));
                        break;
                    case 2 :
                        id = object.getString("id");
                        name = object.getString("value");
                        item_count = Integer.valueOf(object.getString("item_count"));
                        break;
                    case 3 :
                        id = object.getString("id");
                        name = object.getString("value");
                        item_count = Integer.valueOf(object.getString("item_count"));
                        break;
                    case 4 :
                        id = object.getString("id");
                        name = object.getString("value");
                        item_count = Integer.valueOf(object.getString("item_count"));
                        break;
                    case 5 :

                        // Competency rows may have no id. The row's position is then used instead,
                        // so the third row with a null id gets id 2. Those synthetic ids are not
                        // ids on the server.
                        if (!object.isNull("id")){
                            id = object.getString("id");
                        }
                        else{
                            id=index+"";
                        }
                        name = object.getString("competency_code");
                        item_count = Integer.valueOf(object.getString("item_count"));
                        break;
                    // An unknown headerType still adds one row per data entry, each with id 0, an
                    // empty name and a count of zero.
                    default :
                        id = "0";
                        name = "";
                        item_count = 0;
                        break;
                }

                // Integer.valueOf needs a numeric id. A non-numeric id from the server throws
                // NumberFormatException, which is not caught here.
                questionHeaderDataModels.add(new TextAndID(Integer.valueOf(id), name, item_count));
            }

            // Pagination is read only in the success branch, and every one of these four keys must
            // be present as a number or numeric string.
            JSONObject pagination = records.getJSONObject("pagination");
            current_page = pagination.getInt("current_page");
            total_filtered = pagination.getInt("total_filtered");
            total_items = pagination.getInt("total_items");
            total_pages = pagination.getInt("total_pages");
            questionHeaderDataModel = new QuestionHeaderDataModel(questionHeaderDataModels, current_page, total_filtered, total_items, total_pages);
        }

        return questionHeaderDataModel;
    }

    /**
     * headerType picks the path segment and the request code, the same mapping as getHeadersData.
     * For types 1 to 4, headerID goes in the path. Type 5 uses the keyword as the path segment and
     * does not read headerID. Other headerType values send nothing.
     */
    public void getQuestionsByHeaderID (int packageId, int userId, int headerType, int headerID, int current_page, int courseId, int limit, String keyword) {
        String url = "";

        switch (headerType) {
            case 1 :
                url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/"+courseId+"/package/" + packageId + "/user/" + userId + "/tag/" + headerID+"?limit="+limit+"&current_page="+current_page;
                HttpClientHelper httpClientHelper1 = new HttpClientHelper();
                httpClientHelper1.executeInBackground(mContext, url, null, null,
                        false, false, null, mInterface, GET_QUESTIONS_BY_TAG_ID);
                Log.d(TAG, "GET_QUESTIONS_BY_TAG_ID url: " + url);
                break;
            case 2 :
                url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/"+courseId+"/package/" + packageId + "/user/" + userId + "/type/" + headerID+"?limit="+limit+"&current_page="+current_page;
                HttpClientHelper httpClientHelper2 = new HttpClientHelper();
                httpClientHelper2.executeInBackground(mContext, url, null, null,
                        false, false, null, mInterface, GET_QUESTIONS_BY_QUESTION_TYPE_ID);
                Log.d(TAG, "GET_QUESTIONS_BY_QUESTION_TYPE_ID url: " + url);
                break;
            case 3 :
                url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/"+courseId+"/package/" + packageId + "/user/" + userId + "/difficultylevel/" + headerID+"?limit="+limit+"&current_page="+current_page;
                HttpClientHelper httpClientHelper3 = new HttpClientHelper();
                httpClientHelper3.executeInBackground(mContext, url, null, null,
                        false, false, null, mInterface, GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID);
                Log.d(TAG, "GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID url: " + url);
                break;
            case 4 :
                url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/"+courseId+"/package/" + packageId + "/user/" + userId + "/learningskill/" + headerID+"?limit="+limit+"&current_page="+current_page;
                HttpClientHelper httpClientHelper4 = new HttpClientHelper();
                httpClientHelper4.executeInBackground(mContext, url, null, null,
                        false, false, null, mInterface, GET_QUESTIONS_BY_LEARNING_SKILL_ID);
                Log.d(TAG, "GET_QUESTIONS_BY_LEARNING_SKILL_ID url: " + url);
                break;
            case 5 :
                url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/"+courseId+"/package/" + packageId + "/user/" + userId + "/competencycode/";
                if (keyword != null && !keyword.isEmpty()){
                    try {
                        // URLEncoder form-encodes the keyword, so "A 1.2" becomes "A+1.2". UTF-8
                        // is always supported by Java, so the catch branch is not expected to run
                        // in practice.
                        keyword = URLEncoder.encode(keyword, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // search_keyword is always sent empty here. For example, keyword "A1", limit 10
                // and page 1 end in "/competencycode/A1?limit=10&current_page=1&search_keyword=".
                url += keyword + "?limit="+limit+"&current_page="+current_page + "&search_keyword=";
                HttpClientHelper httpClientHelper5 = new HttpClientHelper();
                httpClientHelper5.executeInBackground(mContext, url, null, null,
                        false, false, null, mInterface, GET_QUESTIONS_BY_COMPETENCY_CODE);
                Log.d(TAG, "GET_QUESTIONS_BY_COMPETENCY_CODE url: " + url);
                break;
        }

    }

    /**
     * Example: userId 7, packageId 2, courseId 5 give base +
     * "/v2/quizzes/stats/course/5/package/2/user/7". The three totals in the reply are read by
     * parseStatisticsCount.
     */
    public void getStatisticsCount(int userId, int packageId, int courseId) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/stats/course/"+courseId+"/package/" + packageId + "/user/" + userId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_STATISTICS_COUNT);
        Log.d(TAG, "getStatisticsCount url: " + url);

    }

    /**
     * Returns a fixed-size array: index 0 holds the question count, index 1 the test count and
     * index 2 the deployed-test count. A missing key throws JSONException.
     */
    public int[] parseStatisticsCount (JSONObject jsonObject) throws JSONException {
        int[] counts = new int[3];
        JSONObject records = jsonObject.getJSONObject("records");
        counts[0] = records.getInt("question_count");
        counts[1] = records.getInt("test_count");
        counts[2] = records.getInt("deployed_test_count");

        return counts;
    }

    /**
     * Paged version 2 filter, sent with the same POST_QUESTION_FILTERED code as the version 1
     * call. parseFilteredQuestions expects records.data with pagination, while
     * parseQuestionFiltered expects records.items, and the code alone does not say which reply
     * arrived.
     */
    public void postQuestionFiltered(JSONObject filter, int courseId, int packageTypeId, int userId, int limit, int current_page) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/" + courseId + "/package/" + packageTypeId + "/user/" + userId+"?limit="+limit+"&current_page="+current_page;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, filter, null,
                true, false, null, mInterface, POST_QUESTION_FILTERED);
        Log.d(TAG, filter.toString());
        Log.d(TAG, "postQuestionFiltered url: " + url);
    }

    /**
     * Adds an optional encoded search keyword and a sort parameter. og must be non-null, because
     * isEmpty is called on it. Example: og "tag" with sort true gives "&sort=tag,-date_modified";
     * an empty og with sort false gives "&sort=date_modified".
     */
    public void postQuestionFiltered(JSONObject filter, int courseId, int packageTypeId, int userId, int limit, int current_page, String keyword, String og, boolean sort) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/" + courseId + "/package/" + packageTypeId + "/user/" + userId+"?limit="+limit+"&current_page="+current_page;
        if (keyword != null && !keyword.isEmpty()){
            try {
                keyword = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url += "&search_keyword="+keyword;
        }

        // The sort parameter is always added, and date_modified is always its last key; og, when
        // present, only adds an earlier sort key.
        url += "&sort=";

        if (!og.isEmpty())
            url += og+",";

        // A "-" is put only before date_modified, so sort flips the order of that key alone and
        // not of the og key.
        if (sort)
            url += "-";

        url += "date_modified";

        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, filter, null,
                true, false, null, mInterface, POST_QUESTION_FILTERED);
        Log.d(TAG, "postQuestionFiltered url: " + url);
        Log.d(TAG, "postQuestionFiltered data: " + filter.toString());
    }


    /**
     * The course and package in the path come from mPreference, not from the arguments. The stored
     * values must therefore be set before this call. The keyword and sort rules match the
     * postQuestionFiltered overload above, and og must also be non-null.
     */
    public void postGetAvailableQuestions(JSONObject filter, int courseId, int packageTypeId, int userId, int limit, int current_page, String keyword, String og, boolean sort) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/list/questions/available/course/" + mPreference.getTestGuruCourseId() + "/package/" + mPreference.getTestGuruPackageId() + "/user/" + userId+"?limit="+limit+"&current_page="+current_page;
        if (keyword != null && !keyword.isEmpty()){
            try {
                keyword = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url += "&search_keyword="+keyword;
        }

        url += "&sort=";

        if (!og.isEmpty())
            url += og+",";

        if (sort)
            url += "-";

        url += "date_modified";

        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, filter, null,
                true, false, null, mInterface, POST_QUESTION_FILTERED);
        Log.d(TAG, "postQuestionFiltered url: " + url);
        Log.d(TAG, "postQuestionFiltered data: " + filter.toString());
    }

    /**
     * Version 2 save sends the question as multipart parts through FileUpload. The result goes to
     * uploadCallBack, not to mInterface.
     */
    public void postQuestionSaveV2(int currentUser, ArrayList<Uploader> question, IUploader uploadCallBack){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/questions/add/" + currentUser;
        FileUpload httpClientHelper = new FileUpload(uploadCallBack);
        httpClientHelper.executeFileUpload(url, question);
        Log.d(TAG, "postQuestionSaveV2 url: " + url);
    }

    /**
     * Returns the default FilteredQuestions unless the status is "SUCCESS" (any case) and count is
     * positive. Then each data item's "question" object, with its sibling "choices", becomes the
     * model subclass chosen by its question type, and the paging totals are added.
     */
    public FilteredQuestions parseFilteredQuestions(JSONObject questionLists) throws JSONException {
        JSONObject _meta = questionLists.getJSONObject("_meta");
        String status = _meta.getString("status");
        int count = _meta.getInt("count");
        Log.d(TAG, "parseQuestionList count: " + count);
        Log.d(TAG, "parseQuestionList string: " + questionLists.toString());
        FilteredQuestions filteredQuestions = new FilteredQuestions();
        ArrayList<QuestionModel> questionList = new ArrayList<QuestionModel>();
        if (status.equalsIgnoreCase("SUCCESS") && count > 0) {
            JSONObject records = questionLists.getJSONObject("records");
            JSONArray items = records.getJSONArray("data");

            for (int index = 0; index < items.length(); index++) {
                JSONObject item = items.getJSONObject(index);

                JSONObject question = item.getJSONObject("question");

                // As in parseQuestionFiltered, empty numeric strings become "0" before parsing.
                // Here the values are read from the nested "question" object, not from the item
                // itself.
                String idStr = question.getString("id").isEmpty() ? "0" : question.getString("id");
                int id = Integer.parseInt(idStr);

                String userIdStr = question.getString("user_id").isEmpty() ? "0" : question.getString("user_id");
                int user_id = Integer.parseInt(userIdStr);

                String questionParentIdStr = question.getString("question_parent_id").isEmpty() ? "0"
                        : question.getString("question_parent_id");
                int question_parent_id = Integer.parseInt(questionParentIdStr);

                String questionTypeIdStr = question.getString("question_type_id").isEmpty() ? "0"
                        : question.getString("question_type_id");
                int question_type_id = Integer.parseInt(questionTypeIdStr);

                String questionPackageTypeIdStr = question.getString("package_type_id").isEmpty() ? "0"
                        : question.getString("package_type_id");
                int question_package_type_id = Integer.parseInt(questionPackageTypeIdStr);

                String question_package_type_icon = question.getString("package_type_icon");

                String difficultyLevelIdStr = question.getString("difficulty_level_id").isEmpty() ? "0"
                        : question.getString("difficulty_level_id");
                int difficulty_level_id = Integer.parseInt(difficultyLevelIdStr);

                String learningSkillIdStr = question.getString("learning_skills_id").isEmpty() ? "0"
                        : question.getString("learning_skills_id");
                int learning_skills_id = Integer.parseInt(learningSkillIdStr);

                String name = question.getString("name");

                String question_text = question.getString("question_text");
                String competencyCode = question.getString("competency_code");
                String correct_answer_feedback = question.getString("correct_answer_feedback");
                String wrong_answer_feedback = question.getString("wrong_answer_feedback");
                String general_feedback = question.getString("general_feedback");
                String pointsStr = question.getString("points").isEmpty() ? "0" : question.getString("points");
                float points = Float.parseFloat(pointsStr);
                // Only the value 1 marks a question as public. A non-numeric value makes getInt
                // throw.
                boolean isPublic = question.getInt("is_public") == 1;
                boolean isDeleted = (question.getInt("is_deleted") == 1) ? true : false;
                Date date_created = getDateFromString(question.getString("date_created"));
                Date date_modified = getDateFromString(question.getString("date_modified"));
                String formatted_date_modified = question.getString("formatted_date_modified");
                String formatted_date_created = question.getString("formatted_date_created");
                String question_type_name = question.getString("question_type_name");
                String learning_skills_name = question.getString("learning_skills_name");
                String difficulty_level_name = question.getString("difficulty_level_name");

                String question_type_icon = question.getString("question_type_icon");
                // The flag defaults to false when the key is missing or null. The text "1" in any
                // case makes it true. It is applied only to identification-style questions below.
                boolean isCaseSensitive = false;
                if (!question.isNull("is_case_sensitive")){
                    isCaseSensitive = question.getString("is_case_sensitive").equalsIgnoreCase("1");
                }

                // Tags are copied as strings in server order. A missing "tags" key throws
                // JSONException.
                JSONArray tags = question.getJSONArray("tags");
                ArrayList<String> tags_list = new ArrayList<>();

                for (int x=0; x<tags.length(); x++) {
                    tags_list.add(tags.getString(x));
                }

                // Image entries with an empty "image" value are skipped, so the list can be
                // shorter than the array and its "index" values can have gaps.
                JSONArray questionImages = question.getJSONArray("question_images");
                ArrayList<TextAndID> images = new ArrayList<TextAndID>();
                for (int x=0; x<questionImages.length(); x++) {
                    TextAndID question_image = new TextAndID(questionImages.getJSONObject(x).getInt("index"), questionImages.getJSONObject(x).getString("image"));

                    if (!question_image.getValue().equals("")) {
                        images.add(question_image);
                    }
                }

                // The template is built from the type id, name and icon with an empty description.
                // Its hasChoices, isIdentification and isFillInTheBlanks answers decide which
                // model class is created.
                QuestionTemplate questionTemplate = new QuestionTemplate(question_type_id, question_type_name, "", question_type_icon);

                QuestionModel questionModel = new QuestionModel(questionTemplate);

                if (questionTemplate.hasChoices()) {
                    ArrayList<TestGuruQuestionChoice> choices = new ArrayList<TestGuruQuestionChoice>();

                    // The choices are read from the item, beside "question", not from inside the
                    // question object.
                    JSONArray rawChoices = item.getJSONArray("choices");
                    int rawChoicesLength = rawChoices.length();
                    // A choice-type question whose choices array is empty matches no branch that
                    // adds it, so it does not appear in the returned list.
                    if (rawChoicesLength > 0) {
                        for(int c = 0; c < rawChoicesLength; c++) {
                            JSONObject choiceObject = rawChoices.getJSONObject(c);

                            int choice_id = choiceObject.getInt("id");
                            int question_id = choiceObject.getInt("question_id");
                            String text =  choiceObject.getString("text");
                            String suggestive_feedback= choiceObject.getString("suggestive_feedback");
                            int is_correct = choiceObject.getInt("is_correct");
                            int order_number = choiceObject.getInt("order_number");
                            String question_choice_image = choiceObject.getString("question_choice_image");
                            boolean is_deleted = (choiceObject.getInt("is_deleted") == 1) ? true : false;
                            // Each choice takes its dates from the parent question's fields, not
                            // from its own object.
                            Date choice_date_created = getDateFromString(question.getString("date_created"));
                            Date choice_date_modified = getDateFromString(question.getString("date_modified"));

                            TestGuruQuestionChoice choicesLocal = new TestGuruQuestionChoice(choice_id, question_id, text, suggestive_feedback, is_correct,
                                    order_number, question_choice_image, is_deleted, choice_date_created, choice_date_modified);

                            choices.add(choicesLocal);
                        }

                        QuestionWithChoices questionWithChoices = new QuestionWithChoices(id, question_package_type_id, user_id, question_parent_id, difficulty_level_id, learning_skills_id, name,
                                question_text, correct_answer_feedback, wrong_answer_feedback, general_feedback, points, isDeleted, date_created, date_modified,
                                learning_skills_name, difficulty_level_name, questionTemplate, tags_list, images, competencyCode, choices, question_package_type_icon,
                                formatted_date_created, formatted_date_modified);

                        questionList.add(questionWithChoices);
                    }
                }  else {
                    // Identification and fill-in-the-blank questions keep their accepted answers
                    // in the first choice's text. Other question types without choices become a
                    // plain QuestionModel.
                    if(questionTemplate.isIdentification() || questionTemplate.isFillInTheBlanks()){
                        ArrayList<String> answer = new ArrayList<>();
                        // Starts with id 0, an empty answer list and empty feedback. It stays that
                        // way when the server sends no choices.
                        IdentificationAnswer identificationAnswer = new IdentificationAnswer(0, id, answer, "");
                        JSONArray rawIdentificationChoices = item.getJSONArray("choices");

                        if (rawIdentificationChoices.length() > 0) {
                            // Only the first choice is read; any further choices are ignored for
                            // these types.
                            JSONObject identificationChoiceObject = rawIdentificationChoices.getJSONObject(0);

                            int choice_id = identificationChoiceObject.getInt("id");
                            int question_id = identificationChoiceObject.getInt("question_id");
                            String answerString =  identificationChoiceObject.getString("text");

                            // accepted answers are stored comma-separated
                            if (answerString != null && !answerString.isEmpty()) {
                                // The split does not trim, so "red, Red" gives "red" and " Red"
                                // with a leading space. An empty text leaves the answer list
                                // empty.
                                String[] answers = answerString.split(",");
                                for (int x=0; x<answers.length; x++) {
                                    answer.add(answers[x]);
                                }
                            }

                            String suggestive_feedback = identificationChoiceObject.getString("suggestive_feedback");

                            identificationAnswer.setId(choice_id);
                            identificationAnswer.setqId(question_id);
                            identificationAnswer.setSuggestiveFeedback(suggestive_feedback);
                            identificationAnswer.setAnswer(answer);
                        }

                        QuestionIdentification questionIdentification = new QuestionIdentification(id,
                                question_package_type_id,user_id, question_parent_id, difficulty_level_id, learning_skills_id, name,question_text,
                                correct_answer_feedback, wrong_answer_feedback, general_feedback, points, isDeleted, date_created, date_modified,
                                learning_skills_name, difficulty_level_name, questionTemplate, tags_list, images, competencyCode, identificationAnswer, question_package_type_icon,
                                formatted_date_created, formatted_date_modified);

                        questionIdentification.setCaseSensitive(isCaseSensitive);

                        questionList.add(questionIdentification);

                    } else {
                        questionModel = new QuestionModel(id, question_package_type_id,user_id, question_parent_id, difficulty_level_id, learning_skills_id, name,question_text,
                                correct_answer_feedback, wrong_answer_feedback, general_feedback, points, isDeleted, date_created, date_modified,
                                learning_skills_name, difficulty_level_name, questionTemplate, tags_list, images, competencyCode, question_package_type_icon,
                                formatted_date_created, formatted_date_modified);

                        questionList.add(questionModel);
                    }
                }

            }

            // Paging totals are read only when at least one question was listed, and all four keys
            // are required.
            JSONObject pagination = records.getJSONObject("pagination");
            int total_filtered = pagination.getInt("total_filtered");
            // current_page is read as text and then parsed, so a number or a numeric string both
            // work. A non-numeric value throws NumberFormatException.
            int current_page = Integer.parseInt(pagination.getString("current_page"));
            int total_pages = pagination.getInt("total_pages");
            int total_items = pagination.getInt("total_items");

            filteredQuestions = new FilteredQuestions(questionList, total_filtered, current_page, total_pages, total_items);
        }
        Log.d(TAG, "parseQuestionFiltered questionList.size(): " + questionList.size());
        return filteredQuestions;
    }

    /**
     * Version 2 update, sent as multipart parts to the question's own path. The result goes to
     * uploadCallBack.
     */
    public void postQuestionUpdateV2(int questionId, ArrayList<Uploader> question, IUploader uploadCallBack){
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/questions/update/" + questionId;
        FileUpload httpClientHelper = new FileUpload(uploadCallBack);
        httpClientHelper.executeFileUpload(url, question);
        Log.d(TAG, "postQuestionUpdate V2 url: " + url);
    }

    /**
     * The delete is sent like a plain fetch, with no body and the first flag false. It is tagged
     * POST_QUESTION_DELETE, the same code postQuestionDelete uses.
     */
    public void getQuestionDeleteV2(int currentUser, int questionId) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/questions/delete/" + questionId + "/user/"+ currentUser;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, POST_QUESTION_DELETE);
        Log.d(TAG, "getQuestionDelete V2 url: " + url);
    }

    /**
     * First step of the curriculum lookup. The curriculum ids in the reply, read by
     * parseCurriculum, feed getPeriodByCurriculumID.
     */
    public void getCurriculumByCourseID (int courseID) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/curriculum/list/curriculum/course/" + courseID;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_CURRICULUM_BY_COURSE_ID);
        Log.d(TAG, "getCurriculumByCourseID url: " + url);
    }

    /**
     * The reply is read by parseCurriculumPeriod. Each period's id then feeds
     * getCompetencyByPeriodID.
     */
    public void getPeriodByCurriculumID (int curriculumID) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/curriculum/" + curriculumID + "/overview";
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_PERIOD_BY_CURRICULUM_ID);
        Log.d(TAG, "getCurriculumByCourseID url: " + url);
    }

    /**
     * The reply's records.competencies array is read by parseCompetencies.
     */
    public void getCompetencyByPeriodID (int periodID) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/curriculum/list/learningcompetencies/period/" + periodID;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_COMPETENCY_CODE_BY_PERIOD_ID);
        Log.d(TAG, "getCurriculumByCourseID url: " + url);
    }

    /**
     * Needs an exact "SUCCESS" status and a positive count. Otherwise it returns an empty list
     * without reading "records". Every listed field is required, and the integer ones must be
     * numbers or numeric strings.
     */
    public ArrayList<CurriculumModel> parseCurriculum (JSONObject jsonObject) throws JSONException {
        ArrayList<CurriculumModel> curriculumList = new ArrayList<>();

        JSONObject _metaData = jsonObject.getJSONObject("_meta");
        String status = _metaData.getString("status");
        int count = _metaData.getInt("count");
        Log.d(TAG, "parseCurriculum stats: " + status);
        Log.d(TAG, "parseCurriculum count: " + count);

        if (status.equals("SUCCESS") && count>0) {
            JSONArray records = jsonObject.getJSONArray("records");
            for (int i=0; i<records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                int curriculumId = record.getInt("curriculum_id");
                int territoryId = record.getInt("curriculum_territory_id");
                String curriculumTerritoryName = record.getString("curriculum_territory_name");
                String curriculumTitle = record.getString("curriculum_title");
                String curriculumDescription = record.getString("curriculum_description");
                int curriculumStatus = record.getInt("curriculum_status");
                String curriculumStatusRemarks = record.getString("curriculum_status_remarks");
                int gradeLevelId = record.getInt("grade_level_id");
                String gradeLevelName = record.getString("grade_level_name");
                int schoolProfileId = record.getInt("school_profile_id");
                String schoolProfileName = record.getString("school_profile_name");
                int schoolYearId = record.getInt("sy_id");
                String schoolYearName = record.getString("sy_name");
                String createdBy = record.getString("created_by");
                String avatar = record.getString("avatar");
                String createdById = record.getString("created_by_id");
                String dateCreated = record.getString("date_created");
                String dateModified = record.getString("date_modified");

                curriculumList.add(new CurriculumModel(curriculumId, territoryId, curriculumTerritoryName, curriculumTitle, curriculumDescription,
                        curriculumStatus, curriculumStatusRemarks, gradeLevelId, gradeLevelName, schoolProfileId, schoolProfileName,
                        schoolYearId, schoolYearName, createdBy, avatar, createdById, dateCreated, dateModified));
            }
        }

        Log.d(TAG, "parseCurriculum curriculumList size: " + curriculumList.size());

        return curriculumList;
    }

    /**
     * Here "records" is an object that holds the "periods" array. Each period gives only its id,
     * name and the two date strings.
     */
    public ArrayList<CurriculumPeriodModel> parseCurriculumPeriod (JSONObject jsonObject) throws JSONException {
        ArrayList<CurriculumPeriodModel> curriculumPeriods = new ArrayList<>();

        JSONObject _metaData = jsonObject.getJSONObject("_meta");
        String status = _metaData.getString("status");
        int count = _metaData.getInt("count");
        Log.d(TAG, "parseCurriculum stats: " + status);
        Log.d(TAG, "parseCurriculum count: " + count);

        if (status.equals("SUCCESS") && count>0) {
            JSONObject records = jsonObject.getJSONObject("records");
            JSONArray periods = records.getJSONArray("periods");

            for (int p=0; p<periods.length(); p++) {
                JSONObject period = periods.getJSONObject(p);
                int periodId = period.getInt("period_id");
                String periodName = period.getString("name");
                String dateCreated = period.getString("date_created");
                String dateModified = period.getString("date_modified");

                CurriculumPeriodModel curriculumPeriod = new CurriculumPeriodModel(periodId, periodName, dateCreated, dateModified);
                curriculumPeriods.add(curriculumPeriod);
            }

        }

        Log.d(TAG, "parseCurriculumPeriod curriculumPeriods size: " + curriculumPeriods.size());

        return curriculumPeriods;
    }

    /**
     * Reads records.competencies and keeps period, competency and domain ids with the code and
     * text. A missing key in any entry throws for the whole call.
     */
    public ArrayList<CurriculumCompetencyModel> parseCompetencies (JSONObject jsonObject) throws JSONException {
        ArrayList<CurriculumCompetencyModel> curriculumPeriods = new ArrayList<>();

        JSONObject _metaData = jsonObject.getJSONObject("_meta");
        String status = _metaData.getString("status");
        int count = _metaData.getInt("count");
        Log.d(TAG, "parseCurriculum stats: " + status);
        Log.d(TAG, "parseCurriculum count: " + count);

        if (status.equals("SUCCESS") && count>0) {
            JSONObject records = jsonObject.getJSONObject("records");
            JSONArray periods = records.getJSONArray("competencies");

            for (int p=0; p<periods.length(); p++) {
                JSONObject curriculum = periods.getJSONObject(p);
                int periodId = curriculum.getInt("period_id");
                int competencyId = curriculum.getInt("competency_id");
                int domainId = curriculum.getInt("domain_id");
                String code = curriculum.getString("code");
                String competency = curriculum.getString("competency");

                CurriculumCompetencyModel curriculumPeriod = new CurriculumCompetencyModel(periodId, competencyId, domainId, code, competency);
                curriculumPeriods.add(curriculumPeriod);
            }

        }

        Log.d(TAG, "parseCurriculumCode curriculumPeriods size: " + curriculumPeriods.size());

        return curriculumPeriods;
    }

    /**
     * The sort flag works opposite to the overload below: false gives "&sort=-date_modified" and
     * true gives "&sort=date_modified". The keyword is form-encoded only when non-empty.
     */
    public void getTestsByUserId (int currentUser, int courseId, int packageTypeId, int limit, int current_page, String keyword, boolean sort) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/list/course/" + courseId + "/package/" + packageTypeId + "/user/" + currentUser+"?limit="+limit+"&current_page="+current_page;

        if (keyword != null && !keyword.isEmpty()) {
            try {
                keyword = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            url += "&search_keyword="+keyword;
        }

        if (!sort) {
            url += "&sort=-date_modified";
        } else {
            url += "&sort=date_modified";
        }

        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_LIST);
        Log.d(TAG, "getTestsByUserId url: " + url);
    }

    /**
     * The sort flag works opposite to the overload above: true gives "&sort=-date_modified" and
     * false gives "&sort=date_modified".
     */
    public void getTestsByUserId (int currentUser, int courseId, int packageTypeId, int limit, int current_page, String keyword, boolean sort, int is_approved) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/list/course/" + courseId + "/package/" + packageTypeId + "/user/" + currentUser+"?limit="+limit+"&current_page="+current_page;

        if (keyword != null && !keyword.isEmpty()) {
            try {
                keyword = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            url += "&search_keyword="+keyword;
        }

        if (sort) {
            url += "&sort=-date_modified";
        } else {
            url += "&sort=date_modified";
        }

        // 2 means no filter
        if (is_approved != 2) {
            // Example: is_approved 1 adds "&is_graded=1", and 0 adds "&is_graded=0". The value is
            // sent under the name is_graded.
            url += "&is_graded="+is_approved;
        }

        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_LIST);
        Log.d(TAG, "getTestsByUserId url: " + url);
    }

    /**
     * Returns null, not an empty result, when _meta.count is not positive. Callers must check for
     * null. Otherwise it returns every test with the paging totals.
     */
    public FilteredTests parseTestsByUserId(JSONObject testListsJson) throws JSONException{
        ArrayList<TestModel> testList = new ArrayList<TestModel>();
        JSONObject _meta = testListsJson.getJSONObject("_meta");
        int count = _meta.getInt("count");
        Log.d(TAG, "parseTestList count: " + count);
        FilteredTests filteredTests = null;
        if(count > 0) {
            JSONObject records = testListsJson.getJSONObject("records");
            JSONArray data = records.getJSONArray("data");
            for(int index = 0; index < data.length(); index++) {
                JSONObject object = data.getJSONObject(index);

                int id = Integer.parseInt(object.getString("id"));
                int quiz_settings_id = Integer.parseInt(object.getString("quiz_settings_id"));
                int user_id = Integer.parseInt(object.getString("user_id"));
                String name = object.getString("name");
                String general_instruction = object.getString("general_instruction");
                String description = object.getString("description");
                int quiz_category_id = Integer.parseInt(object.getString("quiz_category_id"));
                String quiz_category_name = object.getString("quiz_category_name");
                int difficulty_level_id = Integer.parseInt(object.getString("difficulty_level_id"));
                Date date_open = VibeGUIUtility.convertToLocalDate(object.getString("date_open"));
                Date date_close = VibeGUIUtility.convertToLocalDate(object.getString("date_close"));
                int attempts = Integer.parseInt(object.getString("attempts"));
                // Each boolean is true only for the exact text "1". "0", "true" or any other value
                // gives false, and a missing key throws.
                boolean shuffle_questions = object.getString("shuffle_questions").equals("1");
                boolean shuffle_choices = object.getString("shuffle_choices").equals("1");
                boolean show_score = object.getString("show_score").equals("1");
                boolean show_result = object.getString("show_result").equals("1");
                boolean show_correct_answer = object.getString("show_correct_answer").equals("1");
                float total_score = Float.parseFloat(object.getString("total_score"));
                String time_limit = object.getString("time_limit");
                boolean is_forced_submit = object.getString("is_forced_submit").equals("1");
                String password = object.getString("password");
                boolean is_graded = object.getString("is_graded").equals("1");
                boolean show_feedbacks = object.getString("show_feedbacks").equals("1");
                boolean allow_review = object.getString("allow_review").equals("1");
                int passing_score = Integer.parseInt(object.getString("passing_score"));
                boolean is_expired = object.getString("is_expired").equals("1");
                String quiz_stage_name = object.getString("quiz_stage_name");
                int item_count = Integer.parseInt(object.getString("item_count"));
                Date date_created = VibeGUIUtility.convertToLocalDate(object.getString("date_created"));
                String formatted_date_open = object.getString("formatted_date_open");
                String formatted_date_close = object.getString("formatted_date_close");
                String formatted_date = object.getString("formatted_date");
                boolean no_expiry = object.getString("no_expiry").equals("1");
                // One key drives two fields. Example: "2" gives is_approved false and
                // approve_status 2; "1" gives true and 1; null gives false and 0.
                boolean is_approved = (!object.isNull("is_approved") && object.getString("is_approved").equals("1"));
                int approve_status = object.isNull("is_approved") ? 0 : object.getInt("is_approved");

                TestModel testLocal = new TestModel(id, quiz_settings_id, user_id, name, general_instruction, description, quiz_category_id,
                        quiz_category_name, difficulty_level_id, date_open, date_close, attempts, total_score, time_limit, password,
                        passing_score, quiz_stage_name, item_count, date_created, shuffle_choices, shuffle_questions, show_score, show_result,
                        show_correct_answer, is_expired, is_forced_submit, is_graded, show_feedbacks, allow_review, no_expiry,
                        formatted_date_open, formatted_date_close, formatted_date, is_approved, approve_status);
                testList.add(testLocal);
            }

            // As in parseFilteredQuestions, current_page is read as text and parsed, while the
            // other totals use getInt.
            JSONObject pagination = records.getJSONObject("pagination");
            int total_filtered = pagination.getInt("total_filtered");
            int current_page = Integer.parseInt(pagination.getString("current_page"));
            int total_pages = pagination.getInt("total_pages");
            int total_items = pagination.getInt("total_items");

            filteredTests = new FilteredTests(testList, total_filtered, current_page, total_pages, total_items);
        }

        Log.d(TAG, "parseTestList testList.size(): " + testList.size());
        return filteredTests;
    }

    /**
     * Delete sent as a plain fetch keyed only by the test id. It shares POST_TEST_DELETE with
     * postTestDelete.
     */
    public void getTestDeleteV2 (int id) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/delete/" + id;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, POST_TEST_DELETE);
        Log.d(TAG, "getTestDeleteV2 url: " + url);
    }

    /**
     * Example: userId 7, testId 40, courseId 5 give base +
     * "/v2/testbank/user/7/test/40/course/5/sections". The reply is read by parseSection.
     */
    public void getSectionList (int userId, int testId, int courseId) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/user/" + userId + "/test/" + testId + "/course/" + courseId + "/sections";
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_SECTION_LIST);
        Log.d(TAG, "getSectionList url: " + url);
    }

    /**
     * Returns an empty list when count is not positive. Otherwise each record gives a section id,
     * a name, and a deployed flag that is true only for "1" in any case.
     */
    public ArrayList<SectionModel> parseSection(JSONObject jsonObject) throws JSONException {
        ArrayList<SectionModel> sectionModels = new ArrayList<>();
        JSONObject _meta = jsonObject.getJSONObject("_meta");
        int count = _meta.getInt("count");
        Log.d(TAG, "parseSection count: " + count);
        if (count > 0) {
            JSONArray records = jsonObject.getJSONArray("records");
            for (int i=0; i<records.length(); i++) {
                JSONObject object = records.getJSONObject(i);

                int sectionID = Integer.parseInt(object.getString("course_section_id"));
                String sectionName = object.getString("section_name");
                boolean isDeployed = object.getString("is_deployed").equalsIgnoreCase("1");

                sectionModels.add(new SectionModel(sectionID, sectionName, isDeployed));
            }
        }

        Log.d(TAG, "parseSection size: " + sectionModels.size());

        return sectionModels;
    }

    /**
     * Same base path as getTestInfoV2 but with no paging or keyword, and tagged with the same
     * GET_TEST_INFO code.
     */
    public void getTestEdit(int id) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/" + id;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_INFO);
        Log.d(TAG, "getTestEdit url: " + url);
    }

    /**
     * Adds limit and current_page, plus an encoded search keyword only when one is given. The
     * reply is read by parseTestInfoV2.
     */
    public void getTestInfoV2(int id, int limit, int current_page, String keyword) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/" + id + "?limit="+limit+"&current_page="+current_page;

        if (keyword != null && !keyword.isEmpty()) {
            try {
               keyword = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            url += "&search_keyword=" + keyword;
        }

        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TEST_INFO);
        Log.d(TAG, "getTestInfoV2 url: " + url);
    }

    /**
     * The count is only logged; "records" is read as a single object regardless. It builds one
     * TestModel with its question list, and each question becomes a QuestionWithChoices, a
     * QuestionIdentification or a plain QuestionModel according to its template.
     */
    public TestModel parseTestInfoV2(JSONObject jsonObject) throws JSONException {
        JSONObject _meta = jsonObject.getJSONObject("_meta");
        int count = _meta.getInt("count");
        Log.d(TAG, "parseTestInfoV2 count: " + count);

        JSONObject object = jsonObject.getJSONObject("records");

        int id = Integer.parseInt(object.getString("id"));
        int quiz_settings_id = Integer.parseInt(object.getString("quiz_settings_id"));
        int user_id = Integer.parseInt(object.getString("user_id"));
        String name = object.getString("name");
        String general_instruction = object.getString("general_instruction");
        String description = object.getString("description");
        int quiz_category_id = Integer.parseInt(object.getString("quiz_category_id"));
        String quiz_category_name = object.getString("quiz_category_name");
        int difficulty_level_id = Integer.parseInt(object.getString("difficulty_level_id"));
        String formatted_date_open = object.getString("formatted_date_open");
        boolean no_expiry = object.getString("no_expiry").equals("1");

        // Unlike getDateFromString, this formatter is pinned to Locale.ENGLISH, so the digits
        // parse the same on any device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Both dates start at the current time. A parse failure leaves them there instead of null.
        Date date_open = new Date();
        Date date_close = new Date();
        try {
            date_open = dateFormat.parse(object.getString("date_open"));
            date_close = new Date();

            // The literal text "null" for date_close marks the test as open-ended. no_expiry
            // becomes true and date_close keeps the current time.
            if ("null".equals(object.getString("date_close")) || object.getString("date_close") == null) {
                no_expiry = true;
            } else {
                date_close = dateFormat.parse(object.getString("date_close"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // formatted_date_close falls back to "" when it is missing or JSON null, since open-ended
        // tests have no close date to show.
        String formatted_date_close = object.isNull("formatted_date_close") ? "" : object.getString("formatted_date_close");

        int attempts = Integer.parseInt(object.getString("attempts"));
        boolean shuffle_questions = object.getString("shuffle_questions").equals("1");
        boolean shuffle_choices = object.getString("shuffle_choices").equals("1");
        boolean show_score = object.getString("show_score").equals("1");
        boolean show_result = object.getString("show_result").equals("1");
        boolean show_correct_answer = object.getString("show_correct_answer").equals("1");
        float total_score = Float.parseFloat(object.getString("total_score"));
        String time_limit = object.getString("time_limit");
        boolean is_forced_submit = object.getString("is_forced_submit").equals("1");
        String password = object.getString("password");
        boolean is_graded = object.getString("is_graded").equals("1");
        boolean show_feedbacks = object.getString("show_feedbacks").equals("1");
        boolean allow_review = object.getString("allow_review").equals("1");
        int passing_score = Integer.parseInt(object.getString("passing_score"));
        boolean is_expired = object.getString("is_expired").equals("1");
        String quiz_stage_name = object.getString("quiz_stage_name");
        int item_count = Integer.parseInt(object.getString("item_count"));
        Date date_created = VibeGUIUtility.convertToLocalDate(object.getString("date_created"));

        int course_period_id = Integer.parseInt(object.getString("course_period_id"));
        int quiz_type_id = Integer.parseInt(object.getString("quiz_type_id"));
        boolean is_case_sensitive = object.isNull("is_case_sensitive") ? false : object.getString("is_case_sensitive").equalsIgnoreCase("1");

        int approve_status = 0;

        // approve_status stays 0 when is_approved is missing or null. Otherwise it is parsed as an
        // integer, so "2" gives 2.
        if (!object.isNull("is_approved")) {
            approve_status = Integer.parseInt(object.getString("is_approved"));
        }

        ArrayList<QuestionModel> questionModels = new ArrayList<>();
        JSONArray question_items = object.getJSONArray("question_items");

        for (int i=0; i<question_items.length(); i++) {
            JSONObject question = question_items.getJSONObject(i);

            String questionIdStr = question.getString("question_id").isEmpty() ? "0" : question.getString("question_id");
            int id_Q = Integer.parseInt(questionIdStr);

            String questionTypeIdStr = question.getString("question_type_id").isEmpty() ? "0" : question.getString("question_type_id");
            int question_type_id = Integer.parseInt(questionTypeIdStr);

            // Both an empty string and the text "null" map to "0". For example, a
            // question_package_type_id of "null" gives package type 0.
            String questionPackageTypeIdStr = question.getString("question_package_type_id").isEmpty() || question.getString("question_package_type_id").equalsIgnoreCase("null") ? "0" : question.getString("question_package_type_id");
            int question_package_type_id = Integer.parseInt(questionPackageTypeIdStr);

            String difficultyLevelIdStr = question.getString("question_difficulty_level_id").isEmpty() || question.getString("question_difficulty_level_id").equalsIgnoreCase("null") ? "0" : question.getString("question_difficulty_level_id");
            int difficulty_level_id_Q = Integer.parseInt(difficultyLevelIdStr);

            String learningSkillIdStr = question.getString("question_learning_skills_id").isEmpty() || question.getString("question_learning_skills_id").equalsIgnoreCase("null") ? "0" : question.getString("question_learning_skills_id");
            int learning_skills_id = Integer.parseInt(learningSkillIdStr);

            String name_Q = question.getString("question_name");
            String question_text = question.getString("question_text");

            String pointsStr = question.getString("points").isEmpty() ? "0" : question.getString("points");
            float points = Float.parseFloat(pointsStr);
            Date date_created_Q = getDateFromString(question.getString("date_created"));
            Date date_modified = getDateFromString(question.getString("date_modified"));

            String question_type_name = question.getString("question_type_name");
            String learning_skills_name = question.getString("question_learning_skills_name");
            String difficulty_level_name = question.getString("question_difficulty_level_name");
            String question_package_type_name = question.isNull("question_package_type_name") ? "" : question.getString("question_package_type_name");
            String question_package_type_icon = question.isNull("question_package_type_icon") ? "" : question.getString("question_package_type_icon");

            String formatted_date_created = question.getString("formatted_date_created");
            String formatted_date_modified = question.getString("formatted_date_modified");

            boolean isDeleted = (question.getInt("is_deleted") == 1) ? true : false;

            JSONArray questionImages = question.getJSONArray("question_images");
            ArrayList<TextAndID> images = new ArrayList<TextAndID>();
            for (int x=0; x<questionImages.length(); x++) {
                TextAndID question_image = new TextAndID(questionImages.getJSONObject(x).getInt("index"), questionImages.getJSONObject(x).getString("image"));

                if (!question_image.getValue().equals("")) {
                    images.add(question_image);
                }
            }

            // Every question here gets the same fixed icon path, whatever its type, because this
            // reply carries no per-type icon.
            QuestionTemplate questionTemplate = new QuestionTemplate(question_type_id, question_type_name, "", "img/testguru_icons/question/question_types/short_answer.png");

            QuestionModel questionModel = new QuestionModel(questionTemplate);

            if (questionTemplate.hasChoices()) {
                ArrayList<TestGuruQuestionChoice> choices = new ArrayList<TestGuruQuestionChoice>();

                JSONArray rawChoices = null;
                int rawChoicesLength = 0;
                // Any failure while reading the choices is caught. The question is still added,
                // with the choices parsed before the failure, or none if the key is missing.
                try {
                    rawChoices = question.getJSONArray("question_choices");
                    rawChoicesLength = rawChoices.length();
                    if (rawChoicesLength > 0) {
                        for(int c = 0; c < rawChoicesLength; c++) {
                            JSONObject choiceObject = rawChoices.getJSONObject(c);
                            int choice_id = choiceObject.getInt("id");
                            int question_id = choiceObject.getInt("question_id");
                            String text =  choiceObject.getString("text");
                            String suggestive_feedback= choiceObject.getString("suggestive_feedback");
                            int is_correct = choiceObject.getInt("is_correct");
                            int order_number = choiceObject.getInt("order_number");
                            String question_choice_image = choiceObject.isNull("question_choice_image") ? "" : choiceObject.getString("question_choice_image");
                            boolean is_deleted = (choiceObject.getInt("is_deleted") == 1) ? true : false;
                            Date choice_date_created = getDateFromString(question.getString("date_created"));
                            Date choice_date_modified = getDateFromString(question.getString("date_modified"));

                            TestGuruQuestionChoice choicesLocal = new TestGuruQuestionChoice(choice_id, question_id, text, suggestive_feedback, is_correct,
                                    order_number, question_choice_image, is_deleted, choice_date_created, choice_date_modified);

                            choices.add(choicesLocal);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "parseTestInfoV2 error: no question choices");
                    e.printStackTrace();
                }

                // Question-level values this reply does not carry are filled in: the test's
                // user_id, parent id 0, empty feedback texts, no tags and an empty competency
                // code.
                QuestionWithChoices questionWithChoices = new QuestionWithChoices(id_Q, question_package_type_id,
                        user_id, 0, difficulty_level_id_Q, learning_skills_id, name_Q, question_text, "","", "", points, isDeleted, date_created_Q, date_modified, learning_skills_name,
                        difficulty_level_name, questionTemplate, new ArrayList<String>(), images, "", choices, question_package_type_name, question_package_type_icon, formatted_date_created, formatted_date_modified);
                questionModels.add(questionWithChoices);
            } else {
                if(questionTemplate.isIdentification() || questionTemplate.isFillInTheBlanks()){
                    ArrayList<String> answer = new ArrayList<>();
                    IdentificationAnswer identificationAnswer = new IdentificationAnswer(0, id_Q, answer, "");
                    // This read is outside any try block. A missing question_choices key throws
                    // JSONException out of the whole method.
                    JSONArray rawIdentificationChoices = question.getJSONArray("question_choices");

                    if (rawIdentificationChoices.length() > 0) {
                        JSONObject identificationChoiceObject = rawIdentificationChoices.getJSONObject(0);

                        int choice_id = identificationChoiceObject.getInt("id");
                        int question_id = identificationChoiceObject.getInt("question_id");
                        String answerString =  identificationChoiceObject.getString("text");

                        // accepted answers are stored comma-separated
                        if (answerString != null && !answerString.isEmpty()) {
                            // Same comma split as in parseFilteredQuestions, with no trimming. "a,
                            // b" gives "a" and " b".
                            String[] answers = answerString.split(",");
                            for (int x=0; x<answers.length; x++) {
                                answer.add(answers[x]);
                            }
                        }

                        String suggestive_feedback = identificationChoiceObject.getString("suggestive_feedback");

                        identificationAnswer.setId(choice_id);
                        identificationAnswer.setqId(question_id);
                        identificationAnswer.setSuggestiveFeedback(suggestive_feedback);
                        identificationAnswer.setAnswer(answer);
                    }

                    questionModel = new QuestionIdentification(id_Q,
                            question_package_type_id, user_id, 0, difficulty_level_id_Q, learning_skills_id, name_Q, question_text, "","", "", points, isDeleted, date_created_Q, date_modified,
                            learning_skills_name, difficulty_level_name, questionTemplate, new ArrayList<String>(), images, "", question_package_type_name, question_package_type_icon, formatted_date_created, formatted_date_modified, identificationAnswer);

                    questionModel.setCaseSensitive(is_case_sensitive);
                    questionModels.add(questionModel);
                }
                else {
                    questionModel = new QuestionModel(id_Q, question_package_type_id, user_id, 0, difficulty_level_id_Q, learning_skills_id, name_Q,
                            question_text, "", "", "", points, isDeleted, date_created_Q, date_modified,learning_skills_name,
                            difficulty_level_name, questionTemplate, new ArrayList<String>(), images, "", question_package_type_name, question_package_type_icon, formatted_date_created, formatted_date_modified);

                    questionModels.add(questionModel);
                }
            }
        }

        // The question list and the course period and quiz type ids are passed to a different
        // TestModel constructor from the one parseTestsByUserId uses.
        TestModel testModel = new TestModel(id, quiz_settings_id, user_id, name, general_instruction, description, quiz_category_id,
                quiz_category_name, difficulty_level_id, date_open, date_close, attempts, total_score, time_limit, password,
                passing_score, quiz_stage_name, item_count, date_created, shuffle_choices, shuffle_questions, show_score, show_result,
                show_correct_answer, is_expired, is_forced_submit, is_graded, show_feedbacks, allow_review, questionModels, no_expiry,
                formatted_date_open, formatted_date_close, course_period_id, quiz_type_id);

        testModel.setApproveStatus(approve_status);

        Log.d(TAG, "parseTestInfoV2 data: " + jsonObject.toString());

        return testModel;
    }

    /**
     * Version 2 deploy: the test id is in the path and the targets go in the data body. It shares
     * POST_TEST_DEPLOY with postTestDeploy.
     */
    public void postTestDeployV2(JSONObject data, int testId) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/deploy/" + testId;
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, data, null,
                true, false, null, mInterface, POST_TEST_DEPLOY);
        Log.d(TAG, "postTestDeployV2 url: " + url);
        Log.d(TAG, "\npostTestDeployV2 data: " + data);
    }

    /**
     * Example: userId 7, courseId 5, tgPackageId 2 and isPlaylist true give
     * ".../user/7/course/5/save/pdf/2/?email=1&playlist=1". The "&" join works because email=1
     * already opens the query string.
     */
    public void postGeneratePdf(JSONObject data, int userId, int courseId, int tgPackageId, boolean isPlaylist) {
        String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/user/"+userId+"/course/"+courseId+"/save/pdf/" + tgPackageId + "/?email=1";
        if(isPlaylist){
            url = url+"&playlist=1";
        }
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, data, null,
                true, false, null, mInterface, POST_GENERATE_PDF);
        Log.d(TAG, "postGeneratePdf url: " + url);
        Log.d(TAG, "\npostGeneratePdf data: " + data);
    }

    /**
     * Returns "" for a null or empty reply, for invalid JSON, and when "filename" is missing or
     * null. Otherwise the filename is joined onto the domain base URL from VibeConstants.
     */
    public String parseGeneratePdfResult(String response) {
        String pdfURL = "";

        if (response == null || response.isEmpty()) {
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.isNull("filename")) {
                pdfURL += VibeConstants.getDomainBaseURL(mContext) + jsonObject.getString("filename");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pdfURL;
    }

    /**
     * A null or empty reply counts as success, and so does text that is not valid JSON, because
     * the initial true is kept. A missing or null "status" gives false. Otherwise the boolean
     * stored in "status" is returned.
     */
    public boolean parseGeneratePdfStatus(String response) {
        boolean status = true;

        if (response == null || response.isEmpty()) {
            return status;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            status = jsonObject.isNull("status") ? false : jsonObject.getBoolean("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Always asks for page 1 with up to 100 terms and an empty keyword, so terms past the first
     * hundred are not fetched.
     */
    public void getTerms(){
        String url = VibeConstants.getAPIBaseURL(mContext)+"/v2/courses/terms?current_page=1&limit=100&search_keyword=";
        Log.d(TAG, " getTerms url: "+url);
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_TERMS);
    }

    /**
     * Returns an empty list on any JSONException, on a status other than "success" (any case), or
     * when "records" is not an object. A null records.data also gives no terms.
     */
    public ArrayList<Term> parseTerms(JSONObject jsonObject){
        ArrayList<Term> list = new ArrayList<>();
        try{
            JSONObject _meta = jsonObject.getJSONObject("_meta");
            String status = _meta.getString("status");
            // In org.json, get throws when "records" is missing. That JSONException is caught
            // below, and the method returns the empty list.
            if(status.equalsIgnoreCase("success") && jsonObject.get("records") instanceof JSONObject){
                JSONObject records = jsonObject.getJSONObject("records");
                JSONArray data = records.isNull("data")? new JSONArray() : records.getJSONArray("data");
                for(int i = 0 ; i < data.length() ; i++){
                    JSONObject d = data.getJSONObject(i);
                    Term term = new Term();
                    // Integer.valueOf needs a numeric id. A non-numeric id throws
                    // NumberFormatException, which this catch of JSONException does not stop.
                    term.setId(d.isNull("id")? 0 : Integer.valueOf(d.getString("id")));
                    term.setName(d.isNull("name")? "" : d.getString("name"));
                    term.setDate_start(d.isNull("date_start")? "" : d.getString("date_start"));
                    term.setDate_end(d.isNull("date_end")? "" : d.getString("date_end"));
                    // Locked only when the value is exactly "1". A missing key or a JSON null
                    // gives false.
                    term.setLocked(d.isNull("locked") ? false : d.getString("locked").equals("1"));
                    list.add(term);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }


    /**
     * The URL always sets for_testguru=1 and leaves for_approval empty. The reply is read by
     * parseAssTypes.
     */
    public void getAssessmentTypes(int courseId){
        String url = VibeConstants.getAPIBaseURL(mContext)+"/v2/quizzes/list/course/"+courseId+"/components?for_testguru=1&for_approval=";
        Log.d(TAG, " getAssessmentTypes url: "+url);
        HttpClientHelper httpClientHelper = new HttpClientHelper();
        httpClientHelper.executeInBackground(mContext, url, null, null,
                false, false, null, mInterface, GET_ASS_TYPES);
    }

    /**
     * Builds an AssType per record only when the status is "success" (any case) and "records" is
     * an array. Any other shape, or a JSONException, gives an empty list.
     */
    public ArrayList<AssType> parseAssTypes(JSONObject jsonObject){
        ArrayList<AssType> list = new ArrayList<>();
        try{
            JSONObject _meta = jsonObject.getJSONObject("_meta");
            String status = _meta.getString("status");
            if(status.equalsIgnoreCase("success") && jsonObject.get("records") instanceof JSONArray){
                JSONArray records = jsonObject.isNull("records") ? new JSONArray() : jsonObject.getJSONArray("records");
                for(int i = 0 ; i < records.length() ; i++){
                    JSONObject d = records.getJSONObject(i);
                    AssType type = new AssType();
                    // Every numeric field goes through Integer.valueOf on its text. A missing or
                    // null value gives 0, and a decimal such as "12.5" throws
                    // NumberFormatException, which is not caught here.
                    type.setId(d.isNull("id")? 0 : Integer.valueOf(d.getString("id")));
                    type.setComponent_name(d.isNull("component_name")? "" : d.getString("component_name"));
                    type.setCourse_id(d.isNull("course_id")? 0 : Integer.valueOf(d.getString("course_id")));
                    type.setComponent_id(d.isNull("component_id")? 0 : Integer.valueOf(d.getString("component_id")));
                    type.setPercentage(d.isNull("percentage")? 0 : Integer.valueOf(d.getString("percentage")));
                    // Both flags are true only for the exact text "1". A missing key or a JSON
                    // null gives false.
                    type.setFor_testguru(d.isNull("for_testguru") ? false : d.getString("for_testguru").equals("1"));
                    type.setFor_approval(d.isNull("for_approval") ? false : d.getString("for_approval").equals("1"));
                    list.add(type);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }
}
