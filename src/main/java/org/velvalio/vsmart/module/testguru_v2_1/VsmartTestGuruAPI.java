/*
 * Wraps the quiz, question-bank, test-bank and curriculum web API. Each request method builds a
 * URL on VibeConstants.getAPIBaseURL and hands it to a new HttpClientHelper or FileUpload without
 * returning the response. Each parse method turns a response JSONObject or string into the app's
 * model objects. The two halves never call each other: HttpClientHelper responses reach the
 * HttpClientInterface given to the constructor, tagged with one of the int request codes declared
 * here, and FileUpload responses reach the IUploader passed with each call. Several request
 * methods share one code, so the code alone does not show which endpoint answered, and the caller
 * must pick the parse method that matches the request it made.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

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
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.CurriculumCompetencyModel;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.CurriculumModel;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.CurriculumPeriodModel;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.FilteredQuestions;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionHeaderDataModel;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionWithChoices;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_1.questionbank.TestGuruQuestionProperty;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.FilteredTests;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.SectionModel;
import org.velvalio.vsmart.module.testguru_v2_1.testbank.TestModel;

import symevia.helper.fileuploader.FileUpload;
import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class VsmartTestGuruAPI {
	
	// API url identifier
	public final static int GET_DASHBOARD_QUESTIONS = 1;
	/**
	 * Each constant is the last argument of executeInBackground, and that code is the only tag a
	 * response carries, so values must stay distinct wherever one callback handles several of
	 * them; a duplicate would hand one response to another parser.
	 */
	public final static int GET_DASHBOARD_TESTS = 2;
	public final static int GET_DASHBOARD_DEPLOYED_TESTS = 3;
	public final static int GET_QUESTION_LIST = 4;
	public final static int GET_QUESTION_DETAILS = 5;
	public final static int GET_QUESTION_TEMPLATES = 6;
	public final static int GET_QUESTION_PROFICIENCY_LEVEL = 7;
	public final static int GET_QUESTION_LEARNING_SKILL = 8;
	public final static int POST_QUESTION_SAVE = 9;
	public final static int POST_QUESTION_UPDATE = 10;
	public final static int POST_QUESTION_DELETE = 11;
	public final static int GET_TEST_LIST = 12;
	public final static int GET_TEST_STAGES = 13;
	public final static int GET_TEST_RESULT_TYPES = 14;
	public final static int GET_TEST_CATEGORIES = 15;
	public final static int GET_TEST_TYPES = 16;
	public final static int POST_TEST_DELETE = 17;
	public final static int POST_TEST_CREATE = 18;
	public final static int POST_TEST_EDIT = 19;
	public final static int GET_TEST_SECTION_LIST = 20;
	public final static int GET_TEST_DEPLOYED = 21;
	public final static int POST_TEST_DEPLOY = 22;
	public final static int GET_TEST_INFO = 23;
	public final static int GET_TEST_CHOICES = 24;
	public final static int GET_TEST_PREVIEW = 25;
	/**
	 * Shared by the two-argument-shaped v1 postQuestionFiltered, the two v2 overloads and
	 * postGetAvailableQuestions, so a callback seeing this code must already know which of those
	 * endpoints it called before choosing between parseQuestionFiltered and
	 * parseFilteredQuestions.
	 */
	public final static int POST_QUESTION_FILTERED = 26;
	public final static int GET_PACKAGE_LIST = 27;
	public final static int GET_QUESTION_LIST_BY_TYPE = 28;
	public final static int GET_QUESTION_LIST_BY_TAGS = 29;
	public final static int GET_QUESTION_LIST_BY_DL = 30;
	public final static int GET_QUESTION_LIST_BY_LS = 31;
	public final static int GET_QUESTION_LIST_BY_SS = 32;
	public final static int GET_TEST_LEARNING_SKILL = 33;
	/**
	 * Codes 39 to 52 belong to the v2 header-grouped and curriculum calls: getHeadersData sends 44
	 * to 49, getQuestionsByHeaderID sends 39 to 43, and the three curriculum getters send 50 to
	 * 52.
	 */
	public static final int GET_QUESTIONS_BY_TAG_ID = 39;
	public static final int GET_QUESTIONS_BY_QUESTION_TYPE_ID = 40;
	public static final int GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID = 41;
	public static final int GET_QUESTIONS_BY_LEARNING_SKILL_ID = 42;
	public static final int GET_QUESTIONS_BY_COMPETENCY_CODE = 43;
	public static final int GET_TAGS_BY_USER_ID = 44;
	public static final int GET_QUESTION_TYPES_BY_USER_ID = 45;
	public static final int GET_DIFFICULTY_LEVELS_BY_USER_ID = 46;
	public static final int GET_LEARNING_SKILLS_BY_USER_ID = 47;
	public static final int GET_SHARED_STATUS_BY_USER_ID = 48;
	public static final int GET_COMPETENCY_CODE_BY_USER_ID = 49;
	public static final int GET_CURRICULUM_BY_COURSE_ID = 50;
	public static final int GET_PERIOD_BY_CURRICULUM_ID = 51;
	public static final int GET_COMPETENCY_CODE_BY_PERIOD_ID = 52;
	
	/**
	 * Sent by getStatisticsCount, getSectionList and postGeneratePdf respectively; their values
	 * sit well apart from the lower block, so new codes can be added in either range without a
	 * clash as long as each stays unique.
	 */
	public static final int GET_STATISTICS_COUNT = 144;
	public static final int GET_SECTION_LIST = 145;
	public static final int POST_GENERATE_PDF = 146;
	
	/**
	 * Kept with its leading colon so it can be appended straight after a host name to form a host
	 * and port pair.
	 */
	public static final String SOCKETIO_PORT = ":8888";

	// context
	private Context mContext;
	//http client interface
	private HttpClientInterface mInterface;
	
	/**
	 * Built in the constructor from the same Context; within this class only
	 * postGetAvailableQuestions reads it, taking the course and package ids from it instead of
	 * from that method's own arguments.
	 */
	private TestGuruSharedPreference mPreference;

	/**
	 * Class constructor
	 * @param mContext
	 * @param iHttpClient
	 */
	public VsmartTestGuruAPI(Context mContext, HttpClientInterface iHttpClient) {
		// Object is the direct superclass, so this call has no effect beyond the default
		// constructor chain.
		super();
		this.mContext = mContext;
		this.mInterface = iHttpClient;
		// A preference helper is created per API instance, so every VsmartTestGuruAPI reads the
		// same stored course and package ids that TestGuruSharedPreference keeps for the Context.
		mPreference = new TestGuruSharedPreference(mContext);
	}
	
	/**
	 * GET - Get count of questions for dashboard page
	 * @param userId
	 * @param courseId
	 */
	public void getDashboardQuestions(int userId, int courseId) {
		// Both ids go into the path; for example userId 7 and courseId 3 give base +
		// "/v1/quiz/question_count/7/package_type/3", so the course id fills the package_type
		// segment.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question_count"+"/"+ userId + "/package_type/" + courseId;
		HttpClientHelper helper = new HttpClientHelper();
		// In every GET here the third and fourth arguments (JSON object body and JSON array body)
		// are null and the fifth is false, while the POST methods below pass a body and true; the
		// final argument is the request code the callback will see.
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_DASHBOARD_QUESTIONS);
		Log.d("TEST", "[VsmartTestGuruAPI] getDashboardQuestions url: " + url);
	}
	
	/**
	 * GET - Get count of tests for dashboard page
	 * @param userId
	 */
	public void getDashboardTests(int userId) {
		// Only the user id varies; the response is read by parseDashboardTests, which takes
		// records.quiz as the count.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/shortcut/quiz_count/" + userId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_DASHBOARD_TESTS);
		Log.d("TEST", "[VsmartTestGuruAPI] getDashboardTests url: " + url);
	}
	
	/**
	 * GET - Get count of currently deployed tests for dashboard page
	 * @param userId
	 */
	public void getDashboardDeployedTest(int userId) {
		// Same path shape as getDashboardTests but under quiz_deployed_count;
		// parseDashboardDeployedTests reads the same records.quiz key from it.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/shortcut/quiz_deployed_count/" + userId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_DASHBOARD_DEPLOYED_TESTS);
		Log.d("TEST", "[VsmartTestGuruAPI] getDashboardDeployedTest url: " + url);
	}
	
	/**
	 * GET - Get list of questions
	 * @param userId
	 */
	public void getQuestionList(int userId) {
		// v1 list for one user; no paging or filtering parameters are sent, so the server decides
		// how many items come back.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/list/" + userId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_LIST);
		Log.d("TEST", "[VsmartTestGuruAPI] getQuestionList url: " + url);
	}
	
	/**
	 * GET - Get question details for questions page
	 * @param userId
	 * @param questionId
	 */
	public void getQuestionDetails(int userId, int questionId) {
		// Response carries records.choices, which parseQuestionDetails turns into
		// TestGuruQuestionChoice objects.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/info/" + userId + "/" + questionId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_DETAILS);
		Log.d("TEST", "[VsmartTestGuruAPI] getQuestionDetails url: " + url);
	}
	
	/**
	 * GET - Get question choices
	 * @param userId
	 * @param questionId
	 */
	public void getQuestionChoices(int userId, int questionId) {
		// Builds exactly the URL of getQuestionDetails and differs only in the request code
		// GET_TEST_CHOICES, which lets a callback send this response to getChoices for the preview
		// rather than to parseQuestionDetails.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/info/" + userId + "/" + questionId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_CHOICES);
		Log.d("TEST", "[VsmartTestGuruAPI] getQuestionChoices url: " + url);
	}
	
	/**
	 * GET - Get all question's templates
	 */
	public void getQuestionTemplates() {
		
		// A v2 endpoint; its records array of id, value, description and icon is the shape
		// parseQuestionTemplates reads.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/questions/types";
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_TEMPLATES);
		Log.d("TEST", "[VsmartTestGuruAPI] getQuestionType url: " + url);
	}
	
	/**
	 * GET - Get all question's proficiency levels
	 */
	public void getQuestionProficiencyLevel() {
		// No arguments; the fixed path returns records with id and value, the shape
		// parseQuestionProfLevels expects.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/proficiency";
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_PROFICIENCY_LEVEL);
		Log.d("TEST", "[VsmartTestGuruAPI] getQuestionProficiencyLevel url: " + url);
	}
	
	/**
	 * GET - Get all question's learning skills
	 */
	public void getQuestionLearningSkill() {
		// Same URL as getTestLearningSkill; only the request code GET_QUESTION_LEARNING_SKILL
		// tells the two responses apart.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/learning";

		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_LEARNING_SKILL);
		Log.d("TEST", "[VsmartTestGuruAPI] getQuestionLearningSkill url: " + url);
	}
	
	/**
	 * POST - Save new question
	 * @param userId
	 * @param params
	 */
	public void postQuestionSave(int userId, JSONArray params) {
		// The new question is sent as a JSONArray, so it travels in the fourth argument of
		// executeInBackground rather than the third.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/new/" + userId;
		HttpClientHelper helper = new HttpClientHelper();
		// true in the fifth position marks this as a POST carrying params as the array body.
		helper.executeInBackground(mContext, url, null, params, true, false, null, mInterface, POST_QUESTION_SAVE);
		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionSave url: " + url);
		// params must not be null, since its toString is called here after the request has already
		// been queued.
		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionSave data: " + params.toString());
	}
	
	/**
	 * Sends the files listed in params to the v1 upload endpoint through FileUpload, whose result
	 * goes to iUploader rather than to mInterface, and then hides the progress dialog on mContext
	 * as soon as executeFileUpload returns, without waiting for the upload's result.
	 */
	public void uploadImage(int userId,ArrayList<Uploader> params,IUploader iUploader) {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/upload/" + userId;
		FileUpload uploader = new FileUpload(iUploader);
		// The Uploader list is passed through untouched; how each entry becomes part of the
		// multipart request is decided inside FileUpload.
		uploader.executeFileUpload(url,params);
		// Runs straight after the upload call returns, so any progress dialog shown by the caller
		// is dismissed here rather than in the IUploader callback.
		VibeGUIUtility.hideProgressDialog(mContext);
		
		Log.d("TEST", "[VsmartTestGuruAPI] uploadImage url: " + url);
	}
	
	
	/**
	 * POST - Update question
	 * @param questionId
	 * @param params
	 */
	public void postQuestionUpdate(int questionId, JSONArray params) {
		// Only the question id is in the path; the whole updated question goes as the JSONArray
		// body.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/update/" + questionId;
		HttpClientHelper helper = new HttpClientHelper();
		// Array body in the fourth slot and true for POST, same pattern as postQuestionSave.
		helper.executeInBackground(mContext, url, null, params, true, false, null, mInterface, POST_QUESTION_UPDATE);
		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionUpdate url: " + url);
		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionUpdate data: " + params);
	}
	
	/**
	 * POST - Delete question
	 * @param questionId
	 */
	public void postQuestionDelete(int userId, JSONObject params, int questionId) {
		// Both user id and question id are path segments, for example user 4 and question 12 give
		// ".../delete/4/12".
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/delete/" + userId + "/" + questionId;
		HttpClientHelper helper = new HttpClientHelper();
		// params is the JSON object body here, placed third, while the array slot stays null.
		helper.executeInBackground(mContext, url, params, null, true, false, null, mInterface, POST_QUESTION_DELETE);
		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionDelete url: " + url);		
	}
	
	/**
	 * POST - Get filtered questions
	 * @param params
	 * @param packageId
	 * @param userId
	 */
	public void postQuestionFiltered(JSONObject params, int packageId, int userId) {
		// Package and user ids are path segments; the filter criteria travel only in the params
		// body.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/list/filtered/package/" + packageId + "/user/" + userId;

		HttpClientHelper helper = new HttpClientHelper();
		// The response comes back under POST_QUESTION_FILTERED, shared with the v2 overloads
		// further down.
		helper.executeInBackground(mContext, url, params, null, true, false, null, mInterface, POST_QUESTION_FILTERED);
		// params must be non-null because it is printed here, under the "TESTGURU" log tag rather
		// than "TEST".
		Log.d("TESTGURU", params.toString()); // print post parameters
		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionFiltered url: " + url);		
	}
	
	
	/**
	 * GET - Get question list by group (tags, type, difficulty level, learning skill, shared status)
	 * @param userId
	 * @param isActiveId
	 */
	public void getQuestionListByGroup(int userId, int isActiveId) {
		// One helper is created before the switch and used by whichever case matches.
		HttpClientHelper helper = new HttpClientHelper();
		String url;
		// isActiveId picks the grouping and each case sends its own request code; any value
		// outside 1 to 5 matches no case, so no request is sent and the callback is never invoked.
		switch(isActiveId) {
		case 1: // tags
			url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/group/tags/" + userId;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_LIST_BY_TAGS);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_QUESTION_LIST_BY_TAGS url: " + url);
			break;
		case 2: // type
			url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/group/types/" + userId;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_LIST_BY_TYPE);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_QUESTION_LIST_BY_TYPE url: " + url);
			break;
		case 3: // difficulty level
			url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/group/difficultylevel/" + userId;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_LIST_BY_DL);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_QUESTION_LIST_BY_DL url: " + url);
			break;
		case 4: // learning skill
			url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/group/learningskill/" + userId;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_LIST_BY_LS);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_QUESTION_LIST_BY_LS url: " + url);
			break;
		// Each case repeats the same base and user id and varies only the group segment and the
		// code, so adding a grouping means adding both a path and a new constant.
		case 5: // shared status
			url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/group/sharedstatus/" + userId;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_LIST_BY_SS);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_QUESTION_LIST_BY_SS url: " + url);
			break;
		}
	}
	
	/**
	 * GET - Get all test learning skills
	 */
	public void getTestLearningSkill() {
		// Same URL as getQuestionLearningSkill; the distinct code GET_TEST_LEARNING_SKILL is what
		// routes this response to the test screens.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/learning";

		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_LEARNING_SKILL);
		Log.d("TEST", "[VsmartTestGuruAPI] getTestLearningSkill url: " + url);
	}
	
	/**
	 * GET - Get list of tests based on userID
	 * @param userId
	 */
	public void getTestList(int userId) {
		// v1 listing; its response is tagged GET_TEST_LIST, the same code the v2 getTestsByUserId
		// overloads use, though parseTestList and parseTestsByUserId expect different shapes.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/listAll/" + userId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_LIST);
		Log.d("TEST", "[VsmartTestGuruAPI] getTestList url: " + url);
	}
	
	/**
	 * GET - Get list of test stages
	 */
	public void getTestStages() {
		// The stage, result type, category and type lookups take no arguments and differ only in
		// path and request code.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/stages";
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_STAGES);
		Log.d("TEST", "[VsmartTestGuruAPI] getTestStages url: " + url);
	}
	
	/**
	 * GET - Get list of test result types
	 */
	public void getTestResultTypes() {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/resulttype";
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_RESULT_TYPES);
		Log.d("TEST", "[VsmartTestGuruAPI] getTestResultTypes url: " + url);
	}
	
	/**
	 * GET - Get list of test categories
	 */
	public void getTestCategories() {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/categories";
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_CATEGORIES);
		Log.d("TEST", "[VsmartTestGuruAPI] getTestCategories url: " + url);
	}
	
	/**
	 * GET - Get list of test types
	 */
	public void getTestTypes() {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/quiz/types";
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_TYPES);
		Log.d("TEST", "[VsmartTestGuruAPI] getTestTypes url: " + url);
	}
	
	/**
	 * POST - Delete test
	 * @param testId
	 */
	public void postTestDelete(int userId, JSONObject params, int testId){
		// Only testId goes into the URL; userId is not part of the request, and params is sent as
		// the JSON object body.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/delete/" + testId;
		HttpClientHelper helper = new HttpClientHelper();
		// The response shares POST_TEST_DELETE with getTestDeleteV2, which sends its request as a
		// GET.
		helper.executeInBackground(mContext, url, params, null, true, false, null, mInterface, POST_TEST_DELETE);
		Log.d("TEST", "[VsmartTestGuruAPI] postTestDelete url: " + url);		
	}
	
	/**
	 * POST - Create test
	 * @param userId
	 */
	public void postTestCreate(int userId, JSONObject params){
		// The user id is in the path and the test definition is the params body.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/create/" + userId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, params, null, true, false, null, mInterface, POST_TEST_CREATE);
		Log.d("TEST", "[VsmartTestGuruAPI] postTestCreate url: " + url);		
		// params must not be null since it is converted to text here; the surrounding newlines
		// only set the entry apart in the log.
		Log.d("TEST", "\n[VsmartTestGuruAPI] postTestCreate data: " + params.toString() + "\n");
	}
	
	
	/**
	 * Version 2 of test creation under /v2/testbank with the user id in the path; it reports under
	 * POST_TEST_CREATE like postTestCreate, so the callback cannot tell which version answered,
	 * and params must be non-null because it is logged with toString.
	 */
	public void postTestCreateV2(int userId, JSONObject params){
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/new/user/" + userId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, params, null, true, false, null, mInterface, POST_TEST_CREATE);
		Log.d("TEST", "[VsmartTestGuruAPI] postTestCreateV2 url: " + url);		
		Log.d("TEST", "\n[VsmartTestGuruAPI] postTestCreateV2 data: " + params.toString() + "\n");
	}
	
	/**
	 * Version 2 edit: user id and test id both go in the path, for example user 4 and test 9 give
	 * "/v2/testbank/user/4/update/9"; it shares POST_TEST_EDIT with postTestEdit, and params must
	 * be non-null for the log line.
	 */
	public void postTestEditV2(int userId, JSONObject params, int testId){
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/user/" + userId + "/update/" + testId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, params, null, true, false, null, mInterface, POST_TEST_EDIT);
		Log.d("TEST", "[VsmartTestGuruAPI] postTestEditV2 url: " + url);		
		Log.d("TEST", "\n[VsmartTestGuruAPI] postTestEditV2 data: " + params.toString() + "\n");
	}
	
	/**
	 * POST - Edit Test
	 * @param testId
	 */
	public void postTestEdit(int testId, JSONObject params){
		// v1 edit keyed only by test id; params is logged by string concatenation, which does not
		// call toString on a null reference.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/update/" + testId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, params, null, true, false, null, mInterface, POST_TEST_EDIT);
		Log.d("TEST", "[VsmartTestGuruAPI] postTestEdit url: " + url);		
		Log.d("TEST", "[VsmartTestGuruAPI] postTestEdit data: " + params);		
	}
	
	/**
	 * GET - Get list of test's sections
	 */
	public void getTestSectionList(int userId) {
		// Despite the section naming, the path is the user's courses list; parseTestSectionList
		// reads course, section and grade level fields from each record.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/courses/" + userId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_SECTION_LIST);
		Log.d("TEST", "[VsmartTestGuruAPI] getTestSectionList url: " + url);
	}
	
	
	/**
	 * GET - Get list of deployed test's id
	 */
	public void getTestDeployed() {
		// Fixed path with no user or test id; parseTestDeployed reads activity_id and cs_id pairs
		// from its records.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/listAll/deployed/csids";
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_DEPLOYED);
		Log.d("TEST", "[VsmartTestGuruAPI] getTestDeployed url: " + url);
	}
	
	/**
	 * POST - Deploy test 
	 * @param params
	 */
	public void postTestDeploy(JSONObject params){
		// Everything about the deployment, including which test, travels in params because the URL
		// carries no id.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/deploy";
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, params, null, true, false, null, mInterface, POST_TEST_DEPLOY);
		Log.d("TEST", "[VsmartTestGuruAPI] postTestDeploy url: " + url);		
		Log.d("TEST", "\n[VsmartTestGuruAPI] postTestDeploy data: " + params);	
	}
	
	/**
	 * GET - Get test info 
	 * @param testId
	 */
	public void getTestInfo(int testId) {
		// Response is read by parseTestInfo from records.data, or its questions by
		// parseTestQuestionInfo from records.questions.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/info/" + testId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_INFO);
		Log.d("TEST", "[VsmartTestGuruAPI] getTestInfo url: " + url);
	}
	
	
	/**
	 * GET - preview Quiz
	 * @param userId
	 * @param quiz_id
	 */
	public void getPreviewQuiz(int userId,int quiz_id){
		// The response is meant for parseQuizPreview, which restores bracket placeholders before
		// reading it.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/preview/" + userId + "/" + quiz_id;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_PREVIEW);
		Log.d("TEST", "[VsmartTestGuruAPI] getPreviewQuiz url: " + url);	
	}
	
	
	//////////////////////// methods for parsing response data //////////////////////////////////////////
	
	/**
	 * Parse dashboard questions data
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public int parseDashboardQuestions( JSONObject result) throws JSONException {
		// getInt throws JSONException when records or records.questions is missing; the int is
		// turned to text and parsed back, so 42 becomes "42" and then 42 again.
		String count = result.getJSONObject("records").getInt("questions") + "";
		// Because count comes from an int, it always has at least one digit and the parseInt
		// branch is the one taken.
		int dashboard_questions = (count.isEmpty()) ? 0 : Integer.parseInt(count);
		return dashboard_questions; 
	}
	
	/**
	 * Parse dashboard tests data
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public int parseDashboardTests(JSONObject result) throws JSONException {
		// Reads the same records.quiz key as parseDashboardDeployedTests, so the two differ only
		// in which response they are given.
		String count = result.getJSONObject("records").getInt("quiz") + "";
		int dashboard_tests = (count.isEmpty()) ? 0 : Integer.parseInt(count);
		return dashboard_tests; 
	}
	
	/**
	 * Parse dashboard currently deployed tests data
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public int parseDashboardDeployedTests( JSONObject result) throws JSONException {
		// Works exactly as parseDashboardTests; a missing records.quiz throws JSONException to the
		// caller.
		String count = result.getJSONObject("records").getInt("quiz") + "";
		int dashboard_tests = (count.isEmpty()) ? 0 : Integer.parseInt(count);
		return dashboard_tests; 
	}
	
	/**
	 * Parse list of filtered questions response data
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<VSmartTestGuruQuestionList> parseQuestionFiltered(JSONObject result) throws JSONException {
		// check _meta if there are data
		int count = result.getJSONObject("_meta").getInt("count");
		// When _meta or its count is absent the method has already thrown before reaching this
		// log.
		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionList count: " + count);
		ArrayList<VSmartTestGuruQuestionList> questionList = new ArrayList<VSmartTestGuruQuestionList>();
		// A count of zero or less returns an empty list without touching records, so a response
		// lacking records is accepted in that case.
		if(count > 0) {
			// The items array lives under records.items, unlike most parsers here which read
			// records directly as an array.
			JSONArray recordsArray = result.getJSONObject("records").getJSONArray("items");
			
			for (int i = 0; i < recordsArray.length(); i++) {
				// Each item is wrapped so string reads go through VibeJSONObject; the code below
				// treats an empty string as zero for every numeric field.
				VibeJSONObject vibeJSON = new VibeJSONObject(recordsArray.getJSONObject(i));
				
				// convert strings to integers and float
				int id = Integer.parseInt(vibeJSON.getString("id").isEmpty() ? "0" : vibeJSON.getString("id"));
				// Empty text becomes "0" before parsing, so "" gives 0 and "12" gives 12; any
				// other non-numeric text makes parseInt throw NumberFormatException, which is not
				// a JSONException and escapes the declared throws.
				int user_id = Integer.parseInt(vibeJSON.getString("user_id").isEmpty() ? "0" : vibeJSON.getString("user_id"));
				int question_parent_id = Integer.parseInt(vibeJSON.getString("question_parent_id").isEmpty() ? "0" : vibeJSON.getString("question_parent_id"));
				int question_type_id = Integer.parseInt(vibeJSON.getString("question_type_id").isEmpty() ? "0" : vibeJSON.getString("question_type_id"));
				int learning_skills_id = Integer.parseInt(vibeJSON.getString("learning_skills_id").isEmpty() ? "0" : vibeJSON.getString("learning_skills_id"));
				
				// Text fields are kept exactly as returned, including any markup the server put in
				// them.
				String question_text = vibeJSON.getString("question_text");
				String correct_answer_feedback = vibeJSON.getString("correct_answer_feedback");
				String wrong_answer_feedback = vibeJSON.getString("wrong_answer_feedback");
				String general_feedback = vibeJSON.getString("general_feedback");
				
				// Same empty-to-zero rule for a float, so "2.5" gives 2.5f and "" gives 0.0f.
				float points = Float.parseFloat(vibeJSON.getString("points").isEmpty() ? "0" : vibeJSON.getString("points"));
				
				// Only the exact value 1 counts as true; 0, 2 or any other number gives false.
				boolean is_public = vibeJSON.getInt("is_public") == 1;
				boolean is_deleted = vibeJSON.getInt("is_deleted") == 1;
				
				// A date not in "yyyy-MM-dd HH:mm:ss" form comes back as null from
				// getDateFromString, so the model may hold null dates.
				Date date_created = getDateFromString(vibeJSON.getString("date_created"));
				Date date_modified = getDateFromString(vibeJSON.getString("date_modified"));
				// Names come straight from the server and are not checked against the ids parsed
				// above.
				String questionTypeName = vibeJSON.getString("questionTypeName");
				String learningSkillsName = vibeJSON.getString("learningSkillsName");
				
				// use difficulty level when present, otherwise fall back to proficiency level
				int level_id = vibeJSON.getString("difficulty_level_id").isEmpty()
						? Integer.parseInt(vibeJSON.getString("proficiency_level_id").isEmpty() ? "0" : vibeJSON.getString("proficiency_level_id"))
						: Integer.parseInt(vibeJSON.getString("difficulty_level_id"));
				// Picks the name by the same rule as level_id: an empty difficultyLevelName falls
				// back to proficiencyLevelName, so difficulty "" and proficiency "3" give level_id
				// 3 with the proficiency name.
				String level_name = vibeJSON.getString("difficultyLevelName").isEmpty()
						? vibeJSON.getString("proficiencyLevelName")
						: vibeJSON.getString("difficultyLevelName");
				
				// The literal text "null" in any letter case becomes an empty string, so "NULL"
				// and "null" both become "", while real text passes through.
				String image_url = vibeJSON.getString("image_url").equalsIgnoreCase("null") ? "" : vibeJSON.getString("image_url");
				String tags = vibeJSON.getString("tags").equalsIgnoreCase("null") ? "" : vibeJSON.getString("tags");
				
				// add to array list
				questionList.add(new VSmartTestGuruQuestionList(id, user_id, question_parent_id, question_type_id, level_id, learning_skills_id, level_name, question_text, correct_answer_feedback, wrong_answer_feedback, general_feedback, points, is_public, is_deleted, date_created, date_modified, questionTypeName, learningSkillsName, level_name, is_deleted, image_url, tags));
			}
		}
		
		// Logs the final size, which can be smaller than _meta.count if the server counted more
		// than it put in items.
		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionFiltered questionList.size(): " + questionList.size());
		return questionList;
	}
	
	/**
	 * Parse question details
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<TestGuruQuestionChoice> parseQuestionDetails(JSONObject result) throws JSONException {
		// Only the choices array is read; the question's own fields in records are ignored here.
		ArrayList<TestGuruQuestionChoice> questionDetails = new ArrayList<TestGuruQuestionChoice>();
		// assign values to array list
		JSONArray recordsArray = result.getJSONObject("records").getJSONArray("choices");
		// An empty choices array returns an empty list; a missing records or choices throws
		// JSONException.
		for (int i = 0; i < recordsArray.length(); i++) {
			JSONObject jsonobject = recordsArray.getJSONObject(i);
			
			// Unlike parseQuestionFiltered there is no empty-to-zero fallback, so an empty or
			// non-numeric id throws NumberFormatException.
			int id = Integer.parseInt(jsonobject.getString("id"));
			int question_id = Integer.parseInt(jsonobject.getString("question_id"));
			String text = jsonobject.getString("text");
			String suggestive_feedback = jsonobject.getString("suggestive_feedback");
			// For example "2" gives 1, "0" gives 0 and "-1" gives 0.
			int is_correct = Integer.parseInt(jsonobject.getString("is_correct")) > 0 ? 1 : 0; // 1 and >1 equal to true
			int order_number = Integer.parseInt(jsonobject.getString("order_number"));
			// Read as an int rather than text, so only a value of 1 marks the choice deleted.
			boolean is_deleted = jsonobject.getInt("is_deleted") == 1;
			// Choices carry their own dates here, each parsed by getDateFromString and null when
			// the format does not match.
			Date date_created = getDateFromString(jsonobject.getString("date_created"));
			Date date_modified = getDateFromString(jsonobject.getString("date_modified"));
			
			// array list for questionDetailsChoices
			TestGuruQuestionChoice choices = new TestGuruQuestionChoice(id, question_id, text, suggestive_feedback, is_correct, order_number, is_deleted, date_created, date_modified);
			
			questionDetails.add(choices);
		}
		
		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionDetails questionDetails.size(): " + questionDetails.size());
		return questionDetails;
	}
	
	/**
	 * Parse question types
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<QuestionTemplate> parseQuestionTemplates(JSONObject result) throws JSONException {
		// The alias does not copy the object; reads go to the caller's JSONObject.
		JSONObject resultobj = result;
		// assign values to array list
		ArrayList<QuestionTemplate> questionTypes = new ArrayList<QuestionTemplate>();
		
		// Here records must be a top-level array; an object there makes getJSONArray throw.
		JSONArray recordsArray = resultobj.getJSONArray("records");
		for (int i = 0; i < recordsArray.length(); i++) {
			JSONObject jsonobject = recordsArray.getJSONObject(i);
			
			// Every field is required and the id must be numeric text; one bad record aborts the
			// whole list with an exception.
			int id = Integer.parseInt(jsonobject.getString("id"));
			String value = jsonobject.getString("value");
			String description = jsonobject.getString("description");
			String icon = jsonobject.getString("icon");
			
			// array list for QuestionTemplate
			QuestionTemplate type = new QuestionTemplate(id, value, description, icon);
			
			questionTypes.add(type);
		}
		
		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionType questionTypes.size(): " + questionTypes.size());
		return questionTypes;
	}
	
	/**
	 * Parse question proficiency levels
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<TestGuruQuestionProperty> parseQuestionProfLevels(JSONObject result) throws JSONException {
		// Same parse shape as parseQuestionLearnSkill and parseOptions: an array of id and value
		// pairs, each id required and numeric.
		JSONObject resultobj = result;
		// assign values to array list
		ArrayList<TestGuruQuestionProperty> questionProfLevels = new ArrayList<TestGuruQuestionProperty>();
		
		JSONArray recordsArray = resultobj.getJSONArray("records");
		for (int i = 0; i < recordsArray.length(); i++) {
			JSONObject jsonobject = recordsArray.getJSONObject(i);
			
			// A non-numeric id throws NumberFormatException and no partial list is returned.
			int id = Integer.parseInt(jsonobject.getString("id"));
			String value = jsonobject.getString("value");
			
			// array list for TestGuruQuestionProperty
			TestGuruQuestionProperty profLevel = new TestGuruQuestionProperty(id, value);
			
			questionProfLevels.add(profLevel);
		}
		
		Log.d("TEST", "[VsmartTestGuruAPI] questionProfLevels.size(): " + questionProfLevels.size());
		return questionProfLevels;
	}
	
	/**
	 * Parse question skills
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<TestGuruQuestionProperty> parseQuestionLearnSkill(JSONObject result) throws JSONException {
		// Identical handling to parseQuestionProfLevels; only the log label differs.
		JSONObject resultobj = result;
		// assign values to array list
		ArrayList<TestGuruQuestionProperty> questionLearnSkills = new ArrayList<TestGuruQuestionProperty>();
		
		JSONArray recordsArray = resultobj.getJSONArray("records");
		for (int i = 0; i < recordsArray.length(); i++) {
			JSONObject jsonobject = recordsArray.getJSONObject(i);
			
			int id = Integer.parseInt(jsonobject.getString("id"));
			String value = jsonobject.getString("value");
			
			// array list for TestGuruQuestionProperty
			TestGuruQuestionProperty learnSkill = new TestGuruQuestionProperty(id, value);
			
			questionLearnSkills.add(learnSkill);
		}
		
		Log.d("TEST", "[VsmartTestGuruAPI] questionLearnSkills.size(): " + questionLearnSkills.size());
		return questionLearnSkills;
	}
	
	/**
	 * Parse test list
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<VSmartTestGuruTestList> parseTestList(JSONObject result) throws JSONException {
		// Returns an empty list rather than null when there is nothing to read.
		JSONObject resultobj = result;
		ArrayList<VSmartTestGuruTestList> testList = new ArrayList<VSmartTestGuruTestList>();
		
		// _meta.count gates the read; a response with count 0 may omit records entirely.
		int count = resultobj.getJSONObject("_meta").getInt("count");
		Log.d("TEST", "[VsmartTestGuruAPI] parseTestList count: " + count);
		
		// With a positive count, records must be a top-level array of test objects.
		if(count > 0) {
			// assign values to array list
			
			JSONArray recordsArray = resultobj.getJSONArray("records");
			// Every field below is required, so one record missing a key throws JSONException and
			// discards the whole list.
			for (int i = 0; i < recordsArray.length(); i++) {
				JSONObject jsonobject = recordsArray.getJSONObject(i);
				
				int id = Integer.parseInt(jsonobject.getString("id"));
				String name = jsonobject.getString("name");
				String description = jsonobject.getString("description");
				int quiz_settings_id = Integer.parseInt(jsonobject.getString("quiz_settings_id"));
				int user_id = Integer.parseInt(jsonobject.getString("user_id"));
				// Only the value 1 marks the test as graded.
				boolean isGraded = jsonobject.getInt("is_graded") == 1;
				
				int item_count = Integer.parseInt(jsonobject.getString("item_count"));
				// Kept as raw text; unlike the question parsers this date is not converted.
				String date_modified = jsonobject.getString("date_modified");
				
				// array list for VSmartTestGuruTestList
				VSmartTestGuruTestList test = new VSmartTestGuruTestList(id, name, description, quiz_settings_id, user_id, isGraded, item_count, date_modified);
				
				testList.add(test);
			}
		}
		Log.d("TEST", "[VsmartTestGuruAPI] parseTestList testList.size(): " + testList.size());
		return testList;
	}
	
	/**
	 * Parse options list
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<TextAndID> parseOptions(JSONObject result) throws JSONException {
		// Generic reader for id and value lists; each record becomes a TextAndID using the
		// two-argument constructor.
		JSONObject resultobj = result;
		// assign values to array list
		ArrayList<TextAndID> options = new ArrayList<TextAndID>();
		
		// An empty records array gives an empty list; a missing one throws.
		JSONArray recordsArray = resultobj.getJSONArray("records");
		for (int i = 0; i < recordsArray.length(); i++) {
			JSONObject jsonobject = recordsArray.getJSONObject(i);
			
			// Ids must be numeric text, for example "5" gives 5 while "" throws
			// NumberFormatException.
			int id = Integer.parseInt(jsonobject.getString("id"));
			String value = jsonobject.getString("value");
			
			// array list for TextAndID
			TextAndID test = new TextAndID(id, value);
			
			options.add(test);
		}
		
		Log.d("TEST", "[VsmartTestGuruAPI] options.size(): " + options.size());
		return options;
	}
	
	/**
	 * Parse test section list
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<VSmartTestGuruTestSectionList> parseTestSectionList(JSONObject result) throws JSONException {
		// Each record combines course, section and grade level, and all eight fields must be
		// present.
		JSONObject resultobj = result;
		// assign values to array list
		ArrayList<VSmartTestGuruTestSectionList> testSectionList = new ArrayList<VSmartTestGuruTestSectionList>();
		
		// records must be a top-level array in this response.
		JSONArray recordsArray = resultobj.getJSONArray("records");
		for (int i = 0; i < recordsArray.length(); i++) {
			JSONObject jsonobject = recordsArray.getJSONObject(i);
			
			// All id fields use plain parseInt with no empty-string fallback.
			int id = Integer.parseInt(jsonobject.getString("id"));
			int course_id = Integer.parseInt(jsonobject.getString("course_id"));
			int section_id = Integer.parseInt(jsonobject.getString("section_id"));
			String details = jsonobject.getString("details");
			String course_name = jsonobject.getString("course_name");
			String section_name = jsonobject.getString("section_name");
			int grade_level_id = Integer.parseInt(jsonobject.getString("grade_level_id"));
			String grade_level_name = jsonobject.getString("grade_level_name");
			
			// array list for VSmartTestGuruTestSectionList
			VSmartTestGuruTestSectionList item = new VSmartTestGuruTestSectionList(id, course_id, section_id, details, course_name, section_name, grade_level_id, grade_level_name);
			
			testSectionList.add(item);
		}
		
		Log.d("TEST", "[VsmartTestGuruAPI] parseTestSectionList testSectionList.size(): " + testSectionList.size());
		return testSectionList;
	}
	
	/**
	 * Parse currently deployed test list
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<VSmartTestGuruTestDeployed> parseTestDeployed(JSONObject result) throws JSONException {
		// Each record yields only the pair of activity_id and cs_id.
		JSONObject resultobj = result;
		// assign values to array list
		ArrayList<VSmartTestGuruTestDeployed> testDeployed = new ArrayList<VSmartTestGuruTestDeployed>();

		JSONArray recordsArray = resultobj.getJSONArray("records");
		for (int i = 0; i < recordsArray.length(); i++) {
			JSONObject jsonobject = recordsArray.getJSONObject(i);
			
			// Both ids must be numeric text; any other value ends the parse with
			// NumberFormatException.
			int activity_id = Integer.parseInt(jsonobject.getString("activity_id"));
			int cs_id = Integer.parseInt(jsonobject.getString("cs_id"));
			
			
			// array list for VSmartTestGuruTestDeployed
			VSmartTestGuruTestDeployed test = new VSmartTestGuruTestDeployed(activity_id, cs_id);
			
			testDeployed.add(test);
		}
		Log.d("TEST", "[VsmartTestGuruAPI] parseTestDeployed testDeployed.size(): " + testDeployed.size());
		return testDeployed;
	}
	
	/**
	 * Parse test info 
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<VSmartTestGuruTestInfo> parseTestInfo(JSONObject result) throws JSONException {
		// Returns a list, though one test's info is expected; every element of records.data
		// becomes one entry.
		JSONObject resultobj = result;
		// assign values to array list
		ArrayList<VSmartTestGuruTestInfo> testInfoList = new ArrayList<VSmartTestGuruTestInfo>();

		// The array sits under records.data, not at records.
		JSONArray recordsArray = resultobj.getJSONObject("records").getJSONArray("data");
		for (int i = 0; i < recordsArray.length(); i++) {
			JSONObject jsonobject = recordsArray.getJSONObject(i);
			
			// Every numeric field is converted with parseInt or parseFloat and no fallback, so the
			// server must send all of them as numeric text.
			int quiz_settings_id = Integer.parseInt(jsonobject.getString("quiz_settings_id"));
			int user_id = Integer.parseInt(jsonobject.getString("user_id"));
			
			String name = jsonobject.getString("name");
			String description = jsonobject.getString("description");
			int quiz_category_id = Integer.parseInt(jsonobject.getString("quiz_category_id"));
			String quiz_category_name = jsonobject.getString("quiz_category_name");
			int quiz_type_id = Integer.parseInt(jsonobject.getString("quiz_type_id"));
			// The type name is taken from the question_type_name key even though the id comes from
			// quiz_type_id.
			String quiz_type_name = jsonobject.getString("question_type_name");
			int quiz_result_type_id = Integer.parseInt(jsonobject.getString("quiz_result_type_id"));
			int learning_skills_id = Integer.parseInt(jsonobject.getString("learning_skills_id"));
			String learning_skills_name = jsonobject.getString("learning_skills_name");
			int difficulty_level_id = Integer.parseInt(jsonobject.getString("difficulty_level_id"));
			String difficulty_level_name = jsonobject.getString("difficulty_level_name");

			// Open and close dates go through VibeGUIUtility.convertToLocalDate instead of
			// getDateFromString, so they follow that utility's format and time zone handling.
			Date date_open = VibeGUIUtility.convertToLocalDate(jsonobject.getString("date_open"));
			Date date_close = VibeGUIUtility.convertToLocalDate(jsonobject.getString("date_close"));
			
			// Numeric flags such as shuffling and forced completion stay as ints here, not
			// booleans.
			int attempts = Integer.parseInt(jsonobject.getString("attempts"));
			int quiz_shuffling_mode = Integer.parseInt(jsonobject.getString("quiz_shuffling_mode"));
			int is_shuffle_answers = Integer.parseInt(jsonobject.getString("is_shuffle_answers"));
			// total_score is a float, so "50" becomes 50.0f.
			float total_score = Float.parseFloat(jsonobject.getString("total_score"));
			
			// The time limit is kept as raw text.
			String time_limit = jsonobject.getString("time_limit");
			int is_forced_complete = Integer.parseInt(jsonobject.getString("is_forced_complete"));
			String password = jsonobject.getString("password");
			int quiz_stage_id = Integer.parseInt(jsonobject.getString("quiz_stage_id"));
			int show_feedbacks = Integer.parseInt(jsonobject.getString("show_feedbacks"));
			int allow_review = Integer.parseInt(jsonobject.getString("allow_review"));
			// passing_rate must be a whole number; "75.5" throws NumberFormatException.
			int passing_rate = Integer.parseInt(jsonobject.getString("passing_rate"));
			
			// The stage name is read separately from quiz_stage_id and not checked against it.
			String quiz_stage_name = jsonobject.getString("quiz_stage_name");
			
			// array list for VSmartTestGuruTestInfo
			VSmartTestGuruTestInfo test = new VSmartTestGuruTestInfo(quiz_settings_id, user_id, name, description, quiz_category_id, quiz_category_name, quiz_type_id, quiz_type_name, quiz_result_type_id, learning_skills_id, learning_skills_name, difficulty_level_id, difficulty_level_name, date_open, date_close, attempts, quiz_shuffling_mode, is_shuffle_answers, total_score, time_limit, is_forced_complete, password, quiz_stage_id, show_feedbacks, allow_review, passing_rate, quiz_stage_name);
			
			testInfoList.add(test);
		}
		
		Log.d("TEST", "[VsmartTestGuruAPI] parseTestInfo testInfoList.size(): " + testInfoList.size());
		return testInfoList;
	}
	
	/**
	 * Parse test info questions and points
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<VsmartTestGuruTestQuestionsInfo> parseTestQuestionInfo(JSONObject result) throws JSONException {
		// Every field is kept as text with no numeric parsing, so this parser only fails on
		// missing keys.
		JSONObject resultobj = result;
		// assign values to array list
		ArrayList<VsmartTestGuruTestQuestionsInfo> testInfoList = new ArrayList<VsmartTestGuruTestQuestionsInfo>();

		// Reads records.questions, which sits beside records.data in the same test info response.
		JSONArray recordsArray = resultobj.getJSONObject("records").getJSONArray("questions");
		for (int i = 0; i < recordsArray.length(); i++) {
			JSONObject jsonobject = recordsArray.getJSONObject(i);
			
			// Ids stay strings, so an empty value passes through unchanged instead of throwing.
			String id = jsonobject.getString("id");
			String quiz_id = jsonobject.getString("quiz_id");
			String question_id = jsonobject.getString("question_id");
			String question_type_id = jsonobject.getString("question_type_id");
			String question_text = jsonobject.getString("question_text");
			// The choices are kept as one raw value read with getString rather than parsed into
			// objects.
			String question_choices = jsonobject.getString("question_choices");
			
			String points = jsonobject.getString("points");
			String image_url = jsonobject.getString("image_url");
			// array of VsmartTestGuruTestQuestionsInfo
			VsmartTestGuruTestQuestionsInfo item = new VsmartTestGuruTestQuestionsInfo(id, quiz_id, question_id, question_type_id, question_text, question_choices, points, image_url);
			
			testInfoList.add(item);
		}
		
		return testInfoList;
	}
	
	/**
	 * Helper method to convert string format into date
	 * @param dateString
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private Date getDateFromString(String dateString) {
		// A new formatter per call avoids sharing one SimpleDateFormat, which is not thread-safe;
		// it uses the device's default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stays null unless parsing succeeds.
		Date date = null;
		try {
			// A string that does not begin with the "yyyy-MM-dd HH:mm:ss" layout throws
			// ParseException, which is printed and leaves date null.
			date = format.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * parse choices for preview
	 * */
	public String getChoices(JSONObject result) throws JSONException {
		// Meant for the GET_TEST_CHOICES response from getQuestionChoices.
		JSONObject resultobj = result;
		JSONObject records = resultobj.getJSONObject("records");
		JSONArray choices = records.getJSONArray("choices");
		// Returns the choices array serialised as JSON text for the preview; missing records or
		// choices throws JSONException.
		return choices.toString();
	}
	
	/**
	 * parse preview Quiz
	 * */
	public TestPlayerAvail_Record parseQuizPreview(JSONObject response) {
		// This empty record is what comes back when count is zero or status is not SUCCESS.
		TestPlayerAvail_Record record = new TestPlayerAvail_Record();
		// restore bracket placeholders used by the server
		String normalized = response.toString();
		// The replacements run on the serialised text of the whole response, so they touch keys as
		// well as values; for example "_qw_1_qe_" becomes "[1]".
		normalized = normalized.replace("_qw_", "[");
		normalized = normalized.replace("_qe_", "]");
		normalized = normalized.replace("_as_", "{");
		normalized = normalized.replace("_ad_", "}");
		try {

			// The restored text must parse again; if the replacements produced malformed JSON the
			// catch below returns null.
			JSONObject response_json = new JSONObject(normalized);
			// A missing _meta throws and also ends in the catch, returning null.
			JSONObject xMeta = response_json.getJSONObject("_meta");

			if(xMeta == null) { 
				return record; 
			}
			// The count is read as text and parsed, so a non-numeric count also lands in the
			// catch.
			int count = Integer.parseInt(xMeta.getString("count"));
			// The comparison is case-sensitive here, so "success" counts as failure, unlike
			// parseHeadersData which ignores case.
			boolean status = xMeta.getString("status").equals("SUCCESS");

			// Both conditions are needed; a non-success or empty response returns the empty record
			// created above.
			if(count > 0 && status) {

				JSONObject records = response_json.getJSONObject("records");
				
				// A records object carrying message is treated as a notice rather than quiz data,
				// and only the message is stored.
				if(!records.has("message")) {
					String attempts_count = "";
					if(!records.isNull("attempts_count")) {
						attempts_count = records.getString("attempts_count");
					}

					// Defaults to "0" rather than "" because it is passed to Integer.parseInt when
					// the record is built; an empty string there would throw.
					String item_count = "0";
					if(!records.isNull("item_count")) {
						item_count = records.getString("item_count");
					}

					// Stays empty when the server sends null or omits it; isNull is true in both
					// cases.
					String time_remaining = "";
					if(!records.isNull("time_remaining")) {
						time_remaining =records.getString("time_remaining");
					}

					// data is required; without it the method returns null through the catch.
					JSONObject data = records.getJSONObject("data");

					// These log calls use getString, so a data object lacking quiz_settings_id,
					// name or description throws here and the whole preview returns null.
					Log.d("test",data.getString("quiz_settings_id"));
					Log.d("test",data.getString("name"));
					Log.d("test",data.getString("description"));

					// Each data field below follows the same rule: absent or JSON null becomes "",
					// anything else is kept as text.
					String quiz_shuffling_mode = "";
					if(!data.isNull("quiz_shuffling_mode")) {
						quiz_shuffling_mode = data.getString("quiz_shuffling_mode");
					}

					String quiz_stage_id = "";
					if(!data.isNull("quiz_stage_id")) {
						quiz_stage_id = data.getString("quiz_stage_id");
					}
					String total_score= "";
					if(!data.isNull("total_score")) {
						total_score = data.getString("total_score");
					}

					String difficulty_level_id= "";
					if(!data.isNull("difficulty_level_id")) {
						difficulty_level_id = data.getString("difficulty_level_id");
					}

					String quiz_type_id= "";
					if(!data.isNull("quiz_type_id")) {
						quiz_type_id = data.getString("quiz_type_id");
					}

					String quiz_stage_name= "";
					if(!data.isNull("quiz_stage_name")) {
						quiz_stage_name=data.getString("quiz_stage_name");
					}

					String allow_review= "";
					if(!data.isNull("allow_review")) {
						allow_review =  data.getString("allow_review");
					}

					String quiz_category_name= "";
					if(!data.isNull("quiz_category_name")) {
						quiz_category_name = data.getString("quiz_category_name");
					}

					String password= "";
					if(!data.isNull("password")) {
						password = data.getString("password");
					}

					String question_type_name= "";
					if(!data.isNull("question_type_name")) {
						question_type_name = data.getString("question_type_name");
					}

					String show_feedbacks= "";
					if(!data.isNull("show_feedbacks")) {
						show_feedbacks = data.getString("show_feedbacks");
					}

					String date_close= "";
					if(!data.isNull("date_close")) {
						date_close = data.getString("date_close");
					}

					String time_limit= "";
					if(!data.isNull("time_limit")) {
						time_limit = data.getString("time_limit");
					}

					String description= "";
					if(!data.isNull("description")) {
						description = data.getString("description");
					}

					String attempts= "";
					if(!data.isNull("attempts")) {
						attempts = data.getString("attempts");
					}

					String name= "";
					if(!data.isNull("name")) {
						name = data.getString("name");
					}

					String date_open= "";
					if(!data.isNull("date_open")) {
						date_open = data.getString("date_open");
					}

					String learning_skills_id= "";
					if(!data.isNull("learning_skills_id")) {
						learning_skills_id = data.getString("learning_skills_id");
					}

					String passing_rate= "";
					if(!data.isNull("passing_rate")) {
						passing_rate = data.getString("passing_rate");
					}

					String quiz_result_type_id= "";
					if(!data.isNull("quiz_result_type_id")) {
						quiz_result_type_id = data.getString("quiz_result_type_id");
					}

					String quiz_category_id= "";
					if(!data.isNull("quiz_category_id")) {
						quiz_category_id = data.getString("quiz_category_id");
					}

					String proficiency_level_name= "";
					if(!data.isNull("proficiency_level_name")) {
						proficiency_level_name = data.getString("proficiency_level_name");
					}

					String is_shuffle_answers= "";
					if(!data.isNull("is_shuffle_answers")) {
						is_shuffle_answers = data.getString("is_shuffle_answers");
					}

					String is_forced_complete= "";
					if(!data.isNull("is_forced_complete")) {
						is_forced_complete = data.getString("is_forced_complete");
					}

					String learning_skills_name= "";
					if(!data.isNull("learning_skills_name")) {
						learning_skills_name = data.getString("learning_skills_name");
					}

					String quiz_settings_id= "";
					if(!data.isNull("quiz_settings_id")) {
						quiz_settings_id = data.getString("quiz_settings_id");
					}

					// All quiz settings stay strings in TestPlayerAvail_Data, so converting them
					// to numbers is left to whoever reads this object.
					TestPlayerAvail_Data gData = new TestPlayerAvail_Data(quiz_shuffling_mode, quiz_stage_id, total_score, 
							difficulty_level_id, quiz_type_id, quiz_stage_name, allow_review, quiz_category_name, 
							password, question_type_name, show_feedbacks, date_close, time_limit, description, 
							attempts, name, date_open, learning_skills_id, passing_rate, quiz_result_type_id, 
							quiz_category_id, proficiency_level_name, is_shuffle_answers, is_forced_complete,
							learning_skills_name, quiz_settings_id);

					//QUESTIONS
					String questions = records.get("questions").toString();

					// Questions keep the order of the JSON array.
					ArrayList<TestPlayerAvail_Questions> gTestPlayerAvail_Questions = new ArrayList<TestPlayerAvail_Questions>();
					// The questions value is turned to text and parsed again as an array; a
					// missing or non-array questions value throws and the method returns null.
					JSONArray json = new JSONArray(questions.toString());
					for (int i = 0; i < json.length(); i++) {
						JSONObject oItem = json.getJSONObject(i);

						// Each question field uses the same null-or-missing-to-empty rule as the
						// data fields.
						String id = oItem.isNull("id") ? "" : oItem.getString("id");
						String quiz_id = oItem.isNull("quiz_id") ? "" : oItem.getString("quiz_id");
						String question_id = oItem.isNull("question_id") ? "" : oItem.getString("question_id");
						// Reassigning reuses the variable that held the data-level name; gData was
						// already built above, so the value stored there is unaffected.
						question_type_name = "";
						if(!oItem.isNull("question_type_name")) {
							question_type_name = oItem.getString("question_type_name");
						}
						String question_text = oItem.isNull("question_text") ? "" : oItem.getString("question_text");
						String points = oItem.isNull("points") ? "" : oItem.getString("points");
						String image_url=oItem.isNull("image_url") ? "" : oItem.getString("image_url");

						//QUESTION_CHOICES 
						ArrayList<TestPlayerAvail_Choices> gqsgroupdataset = new ArrayList<TestPlayerAvail_Choices>();
						// question_choices is required on every question; its absence throws and
						// the preview returns null.
						String qchoice = oItem.get("question_choices").toString();
						// Parsed from text so it works whether the server sent a real array or
						// text that the placeholder restoration turned into one.
						JSONArray qchoice_json = new JSONArray(qchoice);
						for (int j = 0; j < qchoice_json.length(); j++) {

							JSONObject cItem = qchoice_json.getJSONObject(j);

							String tag_id = cItem.isNull("id") ? "" : cItem.getString("id");
							String tag_question_id = cItem.isNull("question_id") ? "" : cItem.getString("question_id");
							// is_correct stays a string, so the player decides how to read values
							// such as "1" or "2".
							String tag_is_correct = cItem.isNull("is_correct") ? "" : cItem.getString("is_correct");

							String text = cItem.isNull("text") ? "" : cItem.getString("text");
							String suggestive_feedback = cItem.isNull("suggestive_feedback") ? "" : cItem.getString("suggestive_feedback");
							String order_number = cItem.isNull("order_number") ? "" : cItem.getString("order_number");
							String is_deleted = cItem.isNull("is_deleted") ? "" : cItem.getString("is_deleted");
							String date_created = cItem.isNull("date_created") ? "" : cItem.getString("date_created");
							String date_modified = cItem.isNull("date_modified") ? "" : cItem.getString("date_modified");

							// Choice dates are stored as raw text here, unlike the other parsers
							// which convert them to Date.
							TestPlayerAvail_Choices gqsTagsData = new TestPlayerAvail_Choices(
									tag_id, tag_question_id, text,
									suggestive_feedback, tag_is_correct, order_number, 
									is_deleted, date_created, date_modified);
							gqsgroupdataset.add(gqsTagsData);

						}
						TestPlayerAvail_Questions gsurveyQuestions = new TestPlayerAvail_Questions(
								id, quiz_id, question_id, question_type_name, question_type_name, question_text, 
								gqsgroupdataset, points, image_url);

						gTestPlayerAvail_Questions.add(gsurveyQuestions);

					}

					// item_count is the only value parsed to int, so a non-numeric item_count
					// makes the whole preview return null.
					record = new TestPlayerAvail_Record(gTestPlayerAvail_Questions, gData, time_remaining, Integer.parseInt(item_count));

				} else {
					// Only the message is set; questions and data stay as in the empty record.
					record.setMessage(records.getString("message"));
				}

			}
		} catch (Exception e) {
			// Any failure returns null, so callers can tell failure (null), no data (empty record)
			// and a server notice (record with message) apart.
			e.printStackTrace();
			return null;
		}
		return record;
	}

	/**
	 * Parse Package Types
	 * */
	public ArrayList<PackageType> parsePackageTypes(JSONObject response) {

		// Filled only when the response has data; other outcomes return null, not this list.
		ArrayList<PackageType> arr = new ArrayList<PackageType>();
		try {

			// getJSONObject throws when _meta is absent, which sends control to the catch.
			JSONObject xMeta = response.getJSONObject("_meta");

			if(xMeta == null) { 
				return arr; 
			}
			// count arrives as text and is parsed; a non-numeric value is caught and yields null.
			int count = Integer.parseInt(xMeta.getString("count"));
			boolean status = xMeta.getString("status").equals("SUCCESS");

			// Status must equal "SUCCESS" exactly and count must be positive.
			if(count > 0 && status) {

				JSONArray json = response.getJSONArray("records");
				for (int i = 0; i < json.length(); i++) {
					JSONObject items = json.getJSONObject(i);

					// id is read with getInt, which throws when the value cannot be read as an
					// int, ending in null.
					int id = items.getInt("id");
					String value = items.getString("value");
					String image_url = items.getString("image_url");

					arr.add(new PackageType(id, value, image_url));

				}

				// Returns the list only on the success path.
				return arr;
			}

			// Zero count or a non-success status returns null rather than an empty list, so
			// callers must null-check.
			return null;

		} catch (Exception e) {
			// Any exception, including a missing value or image_url, also returns null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Get Package Types
	 * */
	public void getPackageList() {
		// Its response is read by parsePackageTypes, which returns null unless status is SUCCESS
		// with a positive count.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/package";
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_PACKAGE_LIST);
		Log.d("TEST", "[VsmartTestGuruAPI] getPackageList url: " + url);
	}

	/**
	 * Get Header Data
	 * 1 - tags
	 * 2 - types
	 * 3 - difficulty level
	 * 4 - learning skill
	 * 5 - competency code
	 * */
	public void getHeadersData(int packageId, int userId, int mode, int page, int course, int limit) {
		// One helper serves whichever mode matches; an unknown mode sends no request.
		HttpClientHelper helper = new HttpClientHelper();
		String url;
		// mode must be the same value later passed to parseHeadersData, since each mode reads a
		// different name key.
		switch(mode) {
		case 1: // tags
			// Example for mode 1 with course 5, package 2, user 9, limit 10, page 1:
			// ".../tags/course/5/package/2/user/9?limit=10&current_page=1".
			url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/tags/course/" + course + "/package/" + packageId + "/user/" + userId + "?limit=" + limit + "&current_page=" + page;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TAGS_BY_USER_ID);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_ALL_TAGS_BY_USER_ID url: " + url);
			break;
		case 2: // type
			url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/questiontypes/course/" + course + "/package/" + packageId + "/user/" + userId + "?limit=" + limit + "&current_page=" + page;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_TYPES_BY_USER_ID);
			Log.d("TEST", "[VsmartTestGuruAPI] ET_QUESTION_TYPES_BY_USER_ID url: " + url);
			break;
		case 3: // difficulty level
			url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/difficulty/course/" + course + "/package/" + packageId + "/user/" + userId + "?limit=" + limit + "&current_page=" + page;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_DIFFICULTY_LEVELS_BY_USER_ID);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_DIFFICULTY_LEVELS_BY_USER_ID url: " + url);
			break;
		case 4: // learning skill
			url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/learningskills/course/" + course + "/package/" + packageId + "/user/" + userId + "?limit=" + limit + "&current_page=" + page;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_LEARNING_SKILLS_BY_USER_ID);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_LEARNING_SKILLS_BY_USER_ID url: " + url);
			break;
		case 5: // competency code
			// All five modes share the course, package, user, limit and page layout and differ
			// only in the list segment and request code.
			url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/competencies/course/" + course + "/package/" + packageId + "/user/" + userId + "?limit=" + limit + "&current_page=" + page;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_COMPETENCY_CODE_BY_USER_ID);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_COMPETENCY_CODE_BY_USER_ID url: " + url);
			break;
		}
	}

	/**
	 * Parse Header Data
	 * */
	public QuestionHeaderDataModel parseHeadersData(JSONObject response2, int mode) throws JSONException {
		// An empty model is returned when the status is anything other than SUCCESS, ignoring
		// case.
		QuestionHeaderDataModel model = new QuestionHeaderDataModel();
		String status = response2.getJSONObject("_meta").getString("status");
		// Case-insensitive, so "success" and "SUCCESS" are both accepted.
		if(status.equalsIgnoreCase("SUCCESS")) {

			JSONObject records = response2.getJSONObject("records");

			ArrayList<TextAndID> arr = new ArrayList<TextAndID>();
			// The list items sit under records.data, with paging under records.pagination.
			JSONArray json = records.getJSONArray("data");
			for (int i = 0; i < json.length(); i++) {

				JSONObject items = json.getJSONObject(i);

				int id;
				String name;
				int item_count;

				// Modes 2, 3 and 4 read the name from value, mode 1 from tag and mode 5 from
				// competency_code.
				switch(mode) {
				case 1: // tags
					// Integer.valueOf on text, unboxed to int; non-numeric text throws
					// NumberFormatException.
					id = Integer.valueOf(items.getString("id"));
					name = items.getString("tag");
					item_count = Integer.valueOf(items.getString("item_count"));
					break;
				case 2: // type
					id = Integer.valueOf(items.getString("id"));
					name = items.getString("value");
					item_count = Integer.valueOf(items.getString("item_count"));
					break;
				case 3: // difficulty level
					id = Integer.valueOf(items.getString("id"));
					name = items.getString("value");
					item_count = Integer.valueOf(items.getString("item_count"));
					break;
				case 4: // learning skill
					id = Integer.valueOf(items.getString("id"));
					name = items.getString("value");
					item_count = Integer.valueOf(items.getString("item_count"));
					break;
				case 5: // competency code
					// When a competency has a null id the item's index stands in, so the third
					// item (index 2) with a null id gets id 2.
					int defaultId = i;
					id = (items.isNull("id")) ? defaultId : Integer.valueOf(items.getString("id"));
					name = items.getString("competency_code");
					item_count = Integer.valueOf(items.getString("item_count"));
					break;
				// An unknown mode still adds one entry per item, each with id 0, an empty name and
				// count 0.
				default:
					id = 0;
					name = "";
					item_count = 0;
					break;
				}

				// Uses the three-argument TextAndID constructor so the item count travels with
				// each header.
				arr.add(new TextAndID(id, name, item_count));
			}

			//PAGINATION
			JSONObject pagination = records.getJSONObject("pagination");
			// Paging is required; missing pagination or any of its four keys throws JSONException.
			int current_page = pagination.getInt("current_page");
			int total_filtered = pagination.getInt("total_filtered");
			int total_items = pagination.getInt("total_items");
			int total_pages = pagination.getInt("total_pages");

			// Replaces the empty model only after every item and all paging fields have been read.
			model = new QuestionHeaderDataModel(arr, current_page, total_filtered, total_items, total_pages);
		}
		return model;
	}

	/**
	 * Get Question by Header ID
	 * */
	public void getQuestionsByHeaderID(int packageId, int userId, int mode, int headerID, int page, int courseId, int limit, String keyword) {
		// Counterpart to getHeadersData: modes 1 to 4 pass headerID as the last path segment,
		// while mode 5 uses keyword instead.
		HttpClientHelper helper = new HttpClientHelper();
		String url;
		// Any mode outside 1 to 5 sends no request.
		switch(mode) {
		case 1: // tags
			// Example for mode 1 with course 5, package 2, user 9, tag 14, limit 10, page 1:
			// ".../course/5/package/2/user/9/tag/14?limit=10&current_page=1".
			url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/" + courseId + "/package/" + packageId + "/user/" + userId + "/tag/" + headerID + "?limit=" + limit + "&current_page=" + page;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTIONS_BY_TAG_ID);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_QUESTIONS_BY_TAG_ID url: " + url);
			break;
		case 2: // type
			url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/" + courseId + "/package/" + packageId + "/user/" + userId + "/type/" + headerID + "?limit=" + limit + "&current_page=" + page;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTIONS_BY_QUESTION_TYPE_ID);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_QUESTIONS_BY_QUESTION_TYPE_ID url: " + url);
			break;
		case 3: // difficulty level
			url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/" + courseId + "/package/" + packageId + "/user/" + userId + "/difficultylevel/" + headerID + "?limit=" + limit + "&current_page=" + page;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_QUESTIONS_BY_DIFFICULTY_LEVEL_ID url: " + url);
			break;
		case 4: // learning skill
			url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/" + courseId + "/package/" + packageId + "/user/" + userId + "/learningskill/" + headerID + "?limit=" + limit + "&current_page=" + page;
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTIONS_BY_LEARNING_SKILL_ID);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_QUESTIONS_BY_LEARNING_SKILL_ID url: " + url);
			break;
		case 5: // competency code
			// For competency codes the path ends after "/competencycode/", and the keyword is
			// appended as the final segment below.
			url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/" + courseId + "/package/" + packageId + "/user/" + userId + "/competencycode/";
			// Only non-empty text is encoded; an empty keyword is appended as it is.
			if(keyword != null){
				if(!keyword.isEmpty()){
					try {
						// URLEncoder uses form encoding, so "A 1.2" becomes "A+1.2"; on an
						// encoding error keyword stays unencoded.
						keyword  = URLEncoder.encode(keyword, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			// The keyword sits in the path and search_keyword is sent with an empty value.
			url += keyword + "?limit=" + limit + "&current_page=" + page + "&search_keyword=";
			helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTIONS_BY_COMPETENCY_CODE);
			Log.d("TEST", "[VsmartTestGuruAPI] GET_QUESTIONS_BY_COMPETENCY_CODE url: " + url);
			break;
		}
	}
	
	/**
	 * Get Statistics Count
	 * */
	public void getStatisticsCount(int userId, int package_id,int course_id) {
		// Its response is read by parseStatisticsCount from the records object.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/stats/course/" + course_id + "/package/" + package_id + "/user/" + userId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_STATISTICS_COUNT );
		Log.d("TEST", "[VsmartTestGuruAPI] getStatisticsCount url: " + url);
	}
	
	/**
	 * Returns the question, test and deployed test counts in that fixed order at indexes 0, 1 and
	 * 2; any missing key throws JSONException.
	 */
	public int[] parseStatisticsCount(JSONObject response) throws JSONException {
		int[] counts = new int[3];
		
		JSONObject records = response.getJSONObject("records");
		
		// getInt fails when a value cannot be read as an int, so all three counts must be present.
		counts[0] = records.getInt("question_count");
		counts[1] = records.getInt("test_count");
		counts[2] = records.getInt("deployed_test_count");
		
		return counts;
	}
	
	
	/**
	 * Post Filtered Questions
	 * */
	public void postQuestionFiltered(JSONObject params, int courseId, int packageId, int userId, int ctr, int pagination) {
		// ctr fills limit and pagination fills current_page; for example ctr 20 and pagination 3
		// give "?limit=20&current_page=3".
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/" + courseId + "/package/" + packageId + "/user/" + userId + "?limit=" + ctr +"&current_page=" + pagination;
		
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, params, null, true, false, null, mInterface, POST_QUESTION_FILTERED);
		Log.d("TEST", params.toString()); // print post parameters
		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionFiltered url: " + url);		
	}
	/**
	 * Post Filtered Questions
	 * */
	public void postQuestionFiltered(JSONObject params, int courseId, int packageId, int userId, int ctr, int pagination, String keyword, String strsortby, boolean is_ascending) {
		// Same path as the six-argument overload; keyword and sort are added to the query string
		// below.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/question/list/course/" + courseId + "/package/" + packageId + "/user/" + userId + "?limit=" + ctr + "&current_page=" + pagination;
		
		// search_keyword is added only for non-empty text, so null or "" sends no search.
		if(keyword != null){
			if(!keyword.isEmpty()){
				try {
					keyword  = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url += "&search_keyword=" + keyword;
			}
		}
		
		// Sorting always ends with date_modified; a non-empty strsortby is put in front, separated
		// by a comma.
		String param_sort = "&sort=";
		if(!strsortby.isEmpty()){
			param_sort += strsortby + ",";
		}
		// Example: strsortby "name" with is_ascending true gives "&sort=name,-date_modified";
		// empty strsortby with false gives "&sort=date_modified". The minus applies only to
		// date_modified, and strsortby must not be null.
		param_sort += (is_ascending) ? "-" : "";
		// The sort parameter is always present, even when no sort field was given.
		url += param_sort + "date_modified";
		
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, params, null, true, false, null, mInterface, POST_QUESTION_FILTERED);
		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionFiltered url: " + url);
		Log.d("TEST", "postQuestionFiltered data: "+params.toString());
	}

	/**
	 * Builds the same query as the nine-argument postQuestionFiltered under the
	 * available-questions path, but the course and package in the URL come from mPreference rather
	 * than from courseId and packageId, and the response is tagged POST_QUESTION_FILTERED.
	 */
	public void postGetAvailableQuestions(JSONObject params, int courseId, int packageId, int userId, int ctr, int pagination, String keyword, String strsortby, boolean is_ascending) {
	
		// The preference must already hold the current course and package, or the request targets
		// whatever values were last stored.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/list/questions/available" + "/course/" + mPreference.getTestGuruCourseId() + "/package/" + mPreference.getTestGuruPackageId() + "/user/" + userId + "?limit=" + ctr + "&current_page=" + pagination;
		
		if(keyword != null){
			if(!keyword.isEmpty()){
				try {
					keyword  = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url += "&search_keyword=" + keyword;
			}
		}
		
		String param_sort = "&sort=";
		if(!strsortby.isEmpty()){
			param_sort += strsortby + ",";
		}
		param_sort += (is_ascending) ? "-" : "";
		url += param_sort + "date_modified";
		
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, params, null, true, false, null, mInterface, POST_QUESTION_FILTERED);
		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionFiltered url: " + url);
		Log.d("TEST", "postQuestionFiltered data: "+params.toString());
	}
	
	/**
	 * Save new question with uploads
	 * */
	public void postQuestionSaveV2(int userId, ArrayList<Uploader> params,IUploader iUploader) {
		
		// The new question and its files go as a FileUpload, so the result reaches iUploader and
		// not mInterface.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/questions/add/" + userId;
		FileUpload uploader = new FileUpload(iUploader);
		// Unlike uploadImage, no progress dialog is hidden here, so dismissing it is left to the
		// IUploader callback.
		uploader.executeFileUpload(url,params);

		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionSaveV2 url: " + url);		
	}
	
	/**
	 * Parse filtered data
	 * */
	public FilteredQuestions parseFilteredQuestions(JSONObject response2) throws JSONException {
		FilteredQuestions output;
		// _meta and its status and count are required; their absence throws before anything is
		// built.
		JSONObject _meta = response2.getJSONObject("_meta");
		String status = _meta.getString("status");
		// count gates the read together with status, so a SUCCESS with count 0 still returns the
		// empty result.
		int count = _meta.getInt("count");

		// check _meta if there are data
		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionList count: " + count);
		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionList string: " + response2.toString());
		int total_filtered = 0;
		int current_page = 0;
		int total_pages = 0;
		int total_items = 0;

		// Returned as is when the status is not SUCCESS or count is zero.
		output = new FilteredQuestions();

		ArrayList<QuestionModel> ret = new ArrayList<QuestionModel>();

		// Status is compared ignoring case.
		if(status.equalsIgnoreCase("SUCCESS") && count > 0) {

			JSONObject records = response2.getJSONObject("records");
			JSONArray data = records.getJSONArray("data");

			for (int i = 0; i < data.length(); i++) {

				// Each data item holds the question object and, for choice types, a choices array
				// beside it.
				JSONObject json = data.getJSONObject(i);
				//questions
				JSONObject questions = json.getJSONObject("question");

				int questions_id = Integer.parseInt(questions.getString("id").isEmpty() ? "0" : questions.getString("id"));
				// Every numeric id uses the empty-to-zero rule, so "" gives 0 and other
				// non-numeric text throws NumberFormatException.
				int questions_user_id = Integer.parseInt(questions.getString("user_id").isEmpty() ? "0" : questions.getString("user_id"));
				int questions_question_parent_id = Integer.parseInt(questions.getString("question_parent_id").isEmpty() ? "0" : questions.getString("question_parent_id"));
				int questions_question_type_id = Integer.parseInt(questions.getString("question_type_id").isEmpty() ? "0" : questions.getString("question_type_id"));
				int questions_package_type_id = Integer.parseInt(questions.getString("package_type_id").isEmpty() ? "0" : questions.getString("package_type_id"));
				
				String questions_package_type_icon = questions.getString("package_type_icon");
				
				// The difficulty id is read directly, with no proficiency fallback as in
				// parseQuestionFiltered.
				int questions_difficulty_level_id = Integer.parseInt(questions.getString("difficulty_level_id").isEmpty() ? "0" : questions.getString("difficulty_level_id"));
				int questions_learning_skills_id = Integer.parseInt(questions.getString("learning_skills_id").isEmpty() ? "0" : questions.getString("learning_skills_id"));

				String questions_name = questions.getString("name");
				String questions_question_text = questions.getString("question_text");
				String questions_competency_code = questions.getString("competency_code");
				String questions_correct_answer_feedback = questions.getString("correct_answer_feedback");
				String questions_wrong_answer_feedback = questions.getString("wrong_answer_feedback");
				String questions_general_feedback = questions.getString("general_feedback");

				// Points are a float with the same empty-to-zero rule.
				float questions_points = Float.parseFloat(questions.getString("points").isEmpty() ? "0" : questions.getString("points"));

				// is_public is read but not used by the model
				questions.getInt("is_public");
				// is_deleted counts as true only when exactly 1; the is_public read just above
				// still requires the key, so an item without it throws JSONException.
				boolean questions_is_deleted = questions.getInt("is_deleted") == 1;

				// Parsed with getDateFromString, so an unexpected format gives null while the
				// formatted text versions below are kept as sent.
				Date questions_date_created = getDateFromString(questions.getString("date_created"));
				Date questions_date_modified = getDateFromString(questions.getString("date_modified"));

				String questions_formatted_date_modified =questions.getString("formatted_date_modified");
				String questions_formatted_date_created = questions.getString("formatted_date_created");

				String questions_question_type_name = questions.getString("question_type_name");
				String questions_learning_skills_name = questions.getString("learning_skills_name");
				String questions_difficulty_level_name = questions.getString("difficulty_level_name");

				String questions_question_type_icon = questions.getString("question_type_icon");

				// tags must be an array of strings; each entry is copied in order.
				JSONArray qtags = questions.getJSONArray("tags");
				ArrayList<String> questions_tags = new ArrayList<String>();
				for(int j = 0; j<qtags.length(); j++ ){
					String item = qtags.getString(j);
					questions_tags.add(item);
				}

				// Each image entry needs both index and image keys.
				JSONArray qimages = questions.getJSONArray("question_images");
				ArrayList<TextAndID> questions_question_images = new ArrayList<TextAndID>();
				for(int f = 0; f<qimages.length(); f++ ){
					
					TextAndID item = new TextAndID(
							qimages.getJSONObject(f).getInt("index"),
							qimages.getJSONObject(f).getString("image")
							);
					
					// Entries with an empty image are dropped but keep their index, so a list of
					// indexes 0, 1, 2 with an empty middle entry becomes 0 and 2.
					if(!item.getValue().equals("")) {
						questions_question_images.add(item);
					}
					
				}

				// The template is built from the type id, name and icon with an empty description;
				// its hasChoices decides which model class is produced.
				QuestionTemplate qtemplate = new QuestionTemplate(questions_question_type_id, questions_question_type_name , "",questions_question_type_icon);
				
				QuestionModel baseInfo = new QuestionModel(qtemplate);
				
				// Choice types become QuestionWithChoices, all other types a plain QuestionModel.
				if(qtemplate.hasChoices()){

					ArrayList<TestGuruQuestionChoice> questionDetails = new ArrayList<TestGuruQuestionChoice>();
					// The choices array is read from the data item, not from the question object;
					// if it is missing JSONException ends the whole parse.
					JSONArray quiz_choices = json.getJSONArray("choices");

					// A choice-type question is added only when its choices array is non-empty, so
					// one with no choices is left out of the list.
					if(quiz_choices.length()>0)	{
						for (int j = 0; j < quiz_choices.length(); j++) {
							
							JSONObject quiz_choices_results = quiz_choices.getJSONObject(j);
							
							// Choice fields are read with getInt and getString, with no
							// empty-string handling.
							int id = quiz_choices_results.getInt("id");
							int question_id = quiz_choices_results.getInt("question_id");
							String text = quiz_choices_results.getString("text");
							String suggestive_feedback = quiz_choices_results.getString("suggestive_feedback");
							int is_correct = quiz_choices_results.getInt("is_correct");
							int order_number = quiz_choices_results.getInt("order_number");
							
							String question_choice_image = quiz_choices_results.getString("question_choice_image");
							boolean is_deleted = quiz_choices_results.getInt("is_deleted") == 1;
							// Every choice takes the parent question's created and modified dates
							// rather than its own.
							Date date_created = getDateFromString(questions.getString("date_created"));
							Date date_modified = getDateFromString(questions.getString("date_modified"));
							 
							TestGuruQuestionChoice choices = new TestGuruQuestionChoice(id, question_id, text, suggestive_feedback, is_correct, order_number, question_choice_image, is_deleted, date_created, date_modified);
							questionDetails.add(choices);
						}
						
						// The question's competency code and the parsed choices are both stored on
						// the model.
						ret.add(new QuestionWithChoices(questions_id, questions_package_type_id, questions_user_id, questions_question_parent_id,
								questions_difficulty_level_id, questions_learning_skills_id,
								questions_name,
								questions_question_text,
								questions_correct_answer_feedback,
								questions_wrong_answer_feedback,
								questions_general_feedback,
								questions_points,
								questions_is_deleted, questions_date_created, questions_date_modified,
								questions_learning_skills_name, questions_difficulty_level_name, qtemplate, questions_tags, questions_question_images, questions_competency_code, questionDetails, questions_package_type_icon, questions_formatted_date_created, questions_formatted_date_modified));
					}


				}else{
					// Non-choice questions are always added, with the same fields as the choice
					// case minus the choices list.
					QuestionModel model = new QuestionModel(questions_id, 
							questions_package_type_id,
							questions_user_id, questions_question_parent_id,
							questions_difficulty_level_id,
							questions_learning_skills_id,
							questions_name,
							questions_question_text,
							questions_correct_answer_feedback,
							questions_wrong_answer_feedback,
							questions_general_feedback,
							questions_points,
							questions_is_deleted,
							questions_date_created,
							questions_date_modified,
							questions_learning_skills_name,
							questions_difficulty_level_name,
							qtemplate,
							questions_tags,
							questions_question_images,
							questions_competency_code,
							questions_package_type_icon,
							questions_formatted_date_created
							, questions_formatted_date_modified);

					ret.add(model);
				}

			}


			//PAGINATION
			JSONObject pagination = records.getJSONObject("pagination");
			total_filtered = pagination.getInt("total_filtered");
			// current_page is read as text and parsed, while the other paging fields are read with
			// getInt.
			current_page = Integer.parseInt(pagination.getString("current_page"));
			total_pages = pagination.getInt("total_pages");
			total_items = pagination.getInt("total_items");

			// Paging and items are stored together only on the success path.
			output = new FilteredQuestions(ret, total_filtered, current_page, total_pages, total_items);
		}

		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionFiltered questionList.size(): " + ret.size());
		// The log above reports the item count even when the empty FilteredQuestions is returned.
		return output;
	}
	/**
	 * Post Update Question
	 * */
	public void postQuestionUpdateV2(int question_id, ArrayList<Uploader> params, IUploader iUploader) {
		// Updated question and files go through FileUpload, with the result reported to iUploader.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/questions/update/" + question_id;
		FileUpload uploader = new FileUpload(iUploader);
		uploader.executeFileUpload(url,params);
		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionUpdateV2 url: " + url);
	}
	
	/**
	 * Delete Question
	 * */
	public void getQuestionDeleteV2(int user_id, int question_id) {
		// Deletion is requested as a GET with both ids in the path, for example question 12 and
		// user 4 give "/delete/12/user/4".
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/questions/delete/" + question_id + "/user/" + user_id;
		HttpClientHelper helper = new HttpClientHelper();
		// false marks GET, yet the response is tagged POST_QUESTION_DELETE like the v1
		// postQuestionDelete.
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, POST_QUESTION_DELETE);
		Log.d("TEST", "[VsmartTestGuruAPI] getQuestionDelete V2 url: " + url);
	}
	
	/**
	 * Get Curriculum by Course ID
	 * */
	public void getCurriculumByCourseID(int courseId) {
		// First step of the curriculum chain: its response gives curriculum_id values through
		// parseCurriculum, one of which is needed for getPeriodByCurriculumID.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/curriculum/list/curriculum/course/" + courseId;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_CURRICULUM_BY_COURSE_ID);
		Log.d("TEST", "[VsmartTestGuruAPI] getCurriculumByCourseID url: " + url);
	}
	
	/**
	 * Get Periods by Curriculum ID
	 * */
	public void getPeriodByCurriculumID(int curriculumID) {
		// Second step: periods from this overview, read by parseCurriculumPeriod, supply the
		// period_id for getCompetencyByPeriodID.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/curriculum/" + curriculumID + "/overview";
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_PERIOD_BY_CURRICULUM_ID);
		Log.d("TEST", "[VsmartTestGuruAPI] getCurriculumByCourseID url: " + url);
	}
	
	/**
	 * Get Competencies by Period ID
	 * */
	public void getCompetencyByPeriodID(int period_id) {
		// Last step of the chain, keyed by a period_id from parseCurriculumPeriod; its response is
		// read by parseCompetencies.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/curriculum/list/learningcompetencies/period/" + period_id;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_COMPETENCY_CODE_BY_PERIOD_ID);
		Log.d("TEST", "[VsmartTestGuruAPI] getCurriculumByCourseID url: " + url);
	}
	
	/**
	 * Parse Curriculum list
	 * */
	public ArrayList<CurriculumModel> parseCurriculum(JSONObject response2) throws JSONException {
		// An empty list is returned when the status is not SUCCESS or count is zero.
		ArrayList<CurriculumModel> curriculumList = new ArrayList<CurriculumModel>();
		JSONObject _meta = response2.getJSONObject("_meta");
		String status = _meta.getString("status");
		int count = _meta.getInt("count");
		Log.d("TEST", "[VsmartTestGuruAPI] parseCurriculum stats: " + status);
		Log.d("TEST", "[VsmartTestGuruAPI] parseCurriculum count: " + count);
		// The status check is case-sensitive here, unlike parseFilteredQuestions.
		if(status.equals("SUCCESS") == true && count > 0) {
			// records must be a top-level array of curriculum objects.
			JSONArray data = response2.getJSONArray("records");
			for (int i = 0; i < data.length(); i++) {
				JSONObject items = data.getJSONObject(i);
				// Every int field uses getInt, so each key is required and must be readable as an
				// int.
				int curriculum_id = items.getInt("curriculum_id");
				int curriculum_territory_id = items.getInt("curriculum_territory_id");
				String curriculum_territory_name = items.getString("curriculum_territory_name");
				String curriculum_title = items.getString("curriculum_title");
				String curriculum_description = items.getString("curriculum_description");
				int curriculum_status = items.getInt("curriculum_status");
				String curriculum_status_remarks = items.getString("curriculum_status_remarks");
				int grade_level_id = items.getInt("grade_level_id");
				String grade_level_name = items.getString("grade_level_name");
				int school_profile_id = items.getInt("school_profile_id");
				String school_profile_name = items.getString("school_profile_name");
				int sy_id = items.getInt("sy_id");
				String sy_name = items.getString("sy_name");
				String created_by = items.getString("created_by");
				String avatar = items.getString("avatar");
				// The creator id is kept as a string, unlike the other ids in this record.
				String created_by_id = items.getString("created_by_id");
				String date_created = items.getString("date_created");
				String date_modified = items.getString("date_modified");
				
				curriculumList.add(new CurriculumModel(curriculum_id, curriculum_territory_id, curriculum_territory_name, curriculum_title, curriculum_description, curriculum_status, curriculum_status_remarks, grade_level_id, grade_level_name, school_profile_id, school_profile_name, sy_id, sy_name, created_by, avatar, created_by_id, date_created, date_modified));
			}
		}
		Log.d("TEST", "[VsmartTestGuruAPI] parseCurriculum curriculumList size: " + curriculumList.size());
		return curriculumList;
	}
	
	/**
	 * Parse Curriculum periods
	 * */
	public ArrayList<CurriculumPeriodModel> parseCurriculumPeriod(JSONObject response2) throws JSONException {
		ArrayList<CurriculumPeriodModel> curriculumPeriods = new ArrayList<CurriculumPeriodModel>();
		JSONObject _meta = response2.getJSONObject("_meta");
		String status = _meta.getString("status");
		int count = _meta.getInt("count");
		Log.d("TEST", "[VsmartTestGuruAPI] parseCurriculum stats: " + status);
		Log.d("TEST", "[VsmartTestGuruAPI] parseCurriculum count: " + count);
		if(status.equals("SUCCESS") == true && count > 0) {
			// Periods sit under records.periods in the overview response.
			JSONArray data = response2.getJSONObject("records").getJSONArray("periods");
			for (int i = 0; i < data.length(); i++) {
				JSONObject items = data.getJSONObject(i);
				int period_id = items.getInt("period_id");
				String name = items.getString("name");
				
				// Period dates stay as raw strings.
				String date_created = items.getString("date_created");
				String date_modified = items.getString("date_modified");
				
				curriculumPeriods.add(new CurriculumPeriodModel(period_id, name, date_created, date_modified));
			}
		}
		Log.d("TEST", "[VsmartTestGuruAPI] parseCurriculumPeriod curriculumPeriods size: " + curriculumPeriods.size());
		return curriculumPeriods;
	}
	
	
	/**
	 * Parse Curriculum competencies
	 * */
	public ArrayList<CurriculumCompetencyModel> parseCompetencies(JSONObject response2) throws JSONException {
		ArrayList<CurriculumCompetencyModel> curriculumPeriods = new ArrayList<CurriculumCompetencyModel>();
		JSONObject _meta = response2.getJSONObject("_meta");
		String status = _meta.getString("status");
		int count = _meta.getInt("count");
		Log.d("TEST", "[VsmartTestGuruAPI] parseCurriculum stats: " + status);
		Log.d("TEST", "[VsmartTestGuruAPI] parseCurriculum count: " + count);
		if(status.equals("SUCCESS") == true && count > 0) {
			// Competencies sit under records.competencies; each needs all five keys.
			JSONArray data = response2.getJSONObject("records").getJSONArray("competencies");
			for (int i = 0; i < data.length(); i++) {
				JSONObject items = data.getJSONObject(i);
				int period_id = items.getInt("period_id");
				int competency_id = items.getInt("competency_id");
				int domain_id = items.getInt("domain_id");
				// The code is the value that getQuestionsByHeaderID mode 5 and the competency
				// header list work with.
				String code = items.getString("code");
				String competency = items.getString("competency");
				
				curriculumPeriods.add(new CurriculumCompetencyModel(period_id, competency_id, domain_id, code, competency));
			}
		}
		Log.d("TEST", "[VsmartTestGuruAPI] parseCurriculumCode curriculumPeriods size: " + curriculumPeriods.size());
		return curriculumPeriods;
	}
	
	/*
	 * Get Tests by User id*/
	public void getTestsByUserId(int user_id, int course_id, int package_id, int limit, int page, String search, boolean is_ascending) {
		//api/v2/testbank/list/course/{course_id}/package/{package_id}/user/{user_id}?limit=10&current_page=1
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/list/course/" + course_id + "/package/" + package_id
				+ "/user/" + user_id + "?limit=" + limit + "&current_page=" + page;
		// Search text is encoded and added only when non-empty.
		if(search != null){
			if(!search.isEmpty()){
				try {
					search  = URLEncoder.encode(search, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url += "&search_keyword=" + search;
			}
		}
		// true sends "-date_modified" and false "date_modified"; the sort is always set.
		String param_sort = (is_ascending) ? "&sort=-date_modified" : "&sort=date_modified";
		url += param_sort;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_LIST);
		Log.d("TEST", "[VsmartTestGuruAPI] getTestsByUserId url: " + url);
	}
	
	/*
	 * Get Tests by User id*/
	public void getTestsByUserId(int user_id, int course_id, int package_id, int limit, int page, String search, boolean is_ascending, int filter) {
		//api/v2/testbank/list/course/{course_id}/package/{package_id}/user/{user_id}?limit=10&current_page=1
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/list/course/" + course_id + "/package/" + package_id
				+ "/user/" + user_id + "?limit=" + limit + "&current_page=" + page;
		if(search != null){
			if(!search.isEmpty()){
				try {
					search  = URLEncoder.encode(search, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url += "&search_keyword=" + search;
			}
		}
		String param_sort = (is_ascending) ? "&sort=-date_modified" : "&sort=date_modified";
		url += param_sort;
		// A filter of 2 adds no is_graded parameter; any other value is sent as is, so 1 gives
		// "&is_graded=1" and 0 gives "&is_graded=0".
		if(filter != 2){
			url += "&is_graded=" + filter;
		}
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_LIST);
		Log.d("TEST", "[VsmartTestGuruAPI] getTestsByUserId url: " + url);
	}
	
	/**
	 * Reads a v2 test list page into FilteredTests; returns null, not an empty result, when
	 * _meta.count is zero, so callers must null-check.
	 */
	public FilteredTests parseTestsByUserId(JSONObject response2) throws JSONException {
		FilteredTests output = null;
		ArrayList<TestModel> resp = new ArrayList<TestModel>();
		int count = response2.getJSONObject("_meta").getInt("count");

		Log.d("TEST", "[VsmartTestGuruAPI] parseTestList count: " + count);
		// With a positive count, records.data and records.pagination are both required.
		if(count > 0) {
			JSONObject records = response2.getJSONObject("records");
			JSONArray data = records.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject items = data.getJSONObject(i);

				// Every id is parsed with no fallback, so an empty or non-numeric value throws
				// NumberFormatException.
				int id = Integer.parseInt(items.getString("id"));
				int quiz_settings_id = Integer.parseInt(items.getString("quiz_settings_id"));
				int user_id = Integer.parseInt(items.getString("user_id"));
				
				String name = items.getString("name");
				String general_instruction = items.getString("general_instruction");
				String description = items.getString("description");

				int quiz_category_id = Integer.parseInt(items.getString("quiz_category_id"));
				String quiz_category_name = items.getString("quiz_category_name");
				int difficulty_level_id = Integer.parseInt(items.getString("difficulty_level_id"));

				// Open and close dates go through convertToLocalDate, while formatted versions are
				// kept as sent further down.
				Date date_open = VibeGUIUtility.convertToLocalDate(items.getString("date_open"));
				Date date_close = VibeGUIUtility.convertToLocalDate(items.getString("date_close"));

				int attempts = Integer.parseInt(items.getString("attempts"));
				// Each flag is true only for the exact text "1".
				boolean shuffle_questions = items.getString("shuffle_questions").equals("1");
				boolean shuffle_choices = items.getString("shuffle_choices").equals("1");
				boolean show_score = items.getString("show_score").equals("1");
				boolean show_result = items.getString("show_result").equals("1");
				boolean show_correct_answer = items.getString("show_correct_answer").equals("1");
				float total_score = Float.parseFloat(items.getString("total_score"));

				String time_limit = items.getString("time_limit");
				boolean is_forced_submit = items.getString("is_forced_submit").equals("1");
				String password = items.getString("password");
				boolean is_graded = items.getString("is_graded").equals("1");
				boolean show_feedbacks = items.getString("show_feedbacks").equals("1");
				boolean allow_review = items.getString("allow_review").equals("1");
				// passing_score must be a whole number.
				int passing_score = Integer.parseInt(items.getString("passing_score"));
				boolean is_expired = items.getString("is_expired").equals("1");
				String quiz_stage_name = items.getString("quiz_stage_name");
				int item_count = Integer.parseInt(items.getString("item_count"));
				Date date_created = VibeGUIUtility.convertToLocalDate(items.getString("date_created"));
				String formatted_date_open = items.getString("formatted_date_open");
				String formatted_date_close = items.getString("formatted_date_close");
				String formatted_date = items.getString("formatted_date");
				// no_expiry uses the same "1" rule and is stored separately from is_expired.
				boolean no_expiry =  items.getString("no_expiry").equals("1");
				
				TestModel test = new TestModel(id, quiz_settings_id, user_id, name, general_instruction, description, quiz_category_id, quiz_category_name, difficulty_level_id, date_open, date_close, attempts, total_score, time_limit, password, passing_score, quiz_stage_name, item_count, date_created, shuffle_choices, shuffle_questions, show_score, show_result, show_correct_answer, is_expired, is_forced_submit, is_graded, show_feedbacks, allow_review,no_expiry,formatted_date_open,formatted_date_close,formatted_date);
				resp.add(test);
			}

			//PAGINATION
			JSONObject pagination = records.getJSONObject("pagination");
			int total_filtered = pagination.getInt("total_filtered");
			// current_page is parsed from text as in parseFilteredQuestions.
			int current_page = Integer.parseInt(pagination.getString("current_page"));
			int total_pages = pagination.getInt("total_pages");
			int total_items = pagination.getInt("total_items");

			// Built only when count is positive, which is why output stays null otherwise.
			output = new FilteredTests(resp, total_filtered, current_page, total_pages, total_items);
		}
		Log.d("TEST", "[VsmartTestGuruAPI] parseTestList testList.size(): " + resp.size());
		// resp.size is logged even when output is null.
		return output;
	}
	
	/*
	 * Delete Test V2
	 * @param testbank_id
	 * */
	public void getTestDeleteV2(int testbank_id) {
		// Sent as a GET with the id in the path, yet tagged POST_TEST_DELETE like the v1
		// postTestDelete.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/delete/" + testbank_id;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, POST_TEST_DELETE);
		Log.d("TEST", "[VsmartTestGuruAPI] getTestDeleteV2 url: " + url);
	}
	
	/*
	 * Get Section
	 * */
	public void getSectionList(int user_id, int test_id, int course_id) {
		// User, test and course ids are all path segments; parseSection reads the response.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/user/" + user_id + "/test/" + test_id + "/course/" + course_id + "/sections";
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_SECTION_LIST);
		Log.d("TEST", "[VsmartTestGuruAPI] getSectionList url: " + url);
	}
	
	/*
	 * Parse Section
	 * */
	public ArrayList<SectionModel> parseSection(JSONObject response2) throws JSONException {
		ArrayList<SectionModel> output = new ArrayList<SectionModel>();
		// A missing _meta or count throws before the list is filled.
		int count = response2.getJSONObject("_meta").getInt("count");
		Log.d("TEST", "[VsmartTestGuruAPI] parseSection count: " + count);
		if(count > 0) {
			// records must be a top-level array when count is positive.
			JSONArray json = response2.getJSONArray("records");
			for (int i = 0; i < json.length(); i++) {
				JSONObject items = json.getJSONObject(i);
				int course_section_id = Integer.parseInt(items.getString("course_section_id"));
				String section_name = items.getString("section_name");
				// Only the text "1" marks a section as deployed.
				boolean is_deployed = items.getString("is_deployed").equalsIgnoreCase("1");
				output.add(new SectionModel(course_section_id, section_name, is_deployed));
			}
		}
		Log.d("TEST", "[VsmartTestGuruAPI] parseSection size: " + output.size());
		return output;
	}
	
	/*
	 * Get Test Info V2
	 * */
	public void getTestInfoV2(int testbank_id, int limit, int current_page, String search) {
		// limit and current_page are always sent, while search_keyword is added only for non-empty
		// search text.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/" + testbank_id + "?limit=" + limit + "&current_page=" + current_page;
		if(search != null){
			if(!search.isEmpty()){
				try {
					search  = URLEncoder.encode(search, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url += "&search_keyword=" + search;
			}
		}
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_INFO);
		Log.d("TEST", "[VsmartTestGuruAPI] getTestInfoV2 url: " + url);
	}
	
	/*
	 * Parse Test Info
	 * */
	public TestModel parseTestInfoV2(JSONObject response2) throws JSONException {
		// The count is only logged; records is parsed whatever its value.
		int count = response2.getJSONObject("_meta").getInt("count");
		Log.d("TEST", "[VsmartTestGuruAPI] parseTestInfoV2 count: " + count);
		
		// records must be an object holding the test's fields and its question_items array.
		JSONObject records = response2.getJSONObject("records");

		int id = Integer.parseInt(records.getString("id"));
		int quiz_settings_id = Integer.parseInt(records.getString("quiz_settings_id"));
		int user_id = Integer.parseInt(records.getString("user_id"));
		
		String name = records.getString("name");
		String general_instruction = records.getString("general_instruction");
		String description = records.getString("description");
		
		int quiz_category_id = Integer.parseInt(records.getString("quiz_category_id"));
		String quiz_category_name = records.getString("quiz_category_name");
		
		int difficulty_level_id = Integer.parseInt(records.getString("difficulty_level_id"));

		// expired starts from no_expiry, true only for the text "1", and may be set below from
		// date_close.
		String isExpired = records.getString("no_expiry");
		boolean expired = false;
		if(isExpired.equals("1")) {
			expired = true;
		}

		// Fixed to Locale.ENGLISH, unlike getDateFromString which uses the default locale; both
		// use the default time zone.
		SimpleDateFormat dfZone = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		// Both dates default to the current time, which is what the model keeps when parsing
		// fails.
		Date date_open_s = new Date(); Date date_close_s = new Date();
		try {
			// If date_open fails to parse, control jumps to the catch, so date_close is never read
			// and keeps the current time.
			date_open_s = dfZone.parse(records.getString("date_open"));
			String date_close_raw = records.getString("date_close");
			// The literal text "null" counts as no closing date, leaving date_close_s at the
			// current time.
			if(date_close_raw != null && !date_close_raw.equals("null")) {
				date_close_s = dfZone.parse(date_close_raw);
			} else {
				// no closing date means the test never expires
				expired = true;
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		// The formatted open and close texts are kept as sent, separate from the parsed Date
		// values.
		String formatted_date_open = records.getString("formatted_date_open");
		
		int attempts = Integer.parseInt(records.getString("attempts"));
		boolean shuffle_questions = records.getString("shuffle_questions").equals("1");
		boolean shuffle_choices = records.getString("shuffle_choices").equals("1");
		boolean show_score = records.getString("show_score").equals("1");
		boolean show_result = records.getString("show_result").equals("1");
		boolean show_correct_answer = records.getString("show_correct_answer").equals("1");
		float total_score = Float.parseFloat(records.getString("total_score"));

		String time_limit = records.getString("time_limit");
		boolean is_forced_submit = records.getString("is_forced_submit").equals("1");
		String password = records.getString("password");
		boolean is_graded = records.getString("is_graded").equals("1");
		boolean show_feedbacks = records.getString("show_feedbacks").equals("1");
		boolean allow_review = records.getString("allow_review").equals("1");
		// passing_score must be a whole number.
		int passing_score = Integer.parseInt(records.getString("passing_score"));
		boolean is_expired = records.getString("is_expired").equals("1");
		String quiz_stage_name = records.getString("quiz_stage_name");
		int item_count = Integer.parseInt(records.getString("item_count"));
		String formatted_date_close = records.getString("formatted_date_close");
		Date date_created = VibeGUIUtility.convertToLocalDate(records.getString("date_created"));
		
		ArrayList<QuestionModel> questions = new ArrayList<QuestionModel>();
		// question_items is required; each entry becomes one question in order.
		JSONArray quiz_questions = records.getJSONArray("question_items");
		for (int j = 0; j < quiz_questions.length(); j++) {
			
			JSONObject quiz_question_results = quiz_questions.getJSONObject(j);
			
			// Question and type ids use the empty-to-zero rule.
			int question_id = Integer.parseInt(quiz_question_results.getString("question_id").isEmpty() ? "0" : quiz_question_results.getString("question_id"));
			
			int question_type_id = Integer.parseInt(quiz_question_results.getString("question_type_id").isEmpty() ? "0" : quiz_question_results.getString("question_type_id"));
			
			// Both an empty value and the text "null" (any case) give 0, so "null" gives 0 and "7"
			// gives 7.
			int package_type_id = Integer.parseInt(!quiz_question_results.getString("question_package_type_id").isEmpty() && !quiz_question_results.getString("question_package_type_id").equalsIgnoreCase("null") ? quiz_question_results.getString("question_package_type_id") : "0");
			
			int difficulty_level_id2 = Integer.parseInt(!quiz_question_results.getString("question_difficulty_level_id").isEmpty() && !quiz_question_results.getString("question_difficulty_level_id").equalsIgnoreCase("null") ? quiz_question_results.getString("question_difficulty_level_id") : "0");
			
			int learning_skills_id2 = Integer.parseInt(!quiz_question_results.getString("question_learning_skills_id").isEmpty() && !quiz_question_results.getString("question_learning_skills_id").equalsIgnoreCase("null") ? quiz_question_results.getString("question_learning_skills_id") : "0");
			
			// Question name and text are required keys.
			String name2 = quiz_question_results.getString("question_name");
			String question_text = quiz_question_results.getString("question_text");

			float points = Float.parseFloat(quiz_question_results.getString("points").isEmpty() ? "0" : quiz_question_results.getString("points"));

			Date date_created2 = getDateFromString(quiz_question_results.getString("date_created"));
			Date date_modified2 = getDateFromString(quiz_question_results.getString("date_modified"));

			String question_type_name = quiz_question_results.getString("question_type_name");
			String question_learning_skills_name = quiz_question_results.getString("question_learning_skills_name");
			String question_difficulty_level_name = quiz_question_results.getString("question_difficulty_level_name");
			
			String question_package_type_name = quiz_question_results.getString("question_package_type_name");
			String question_package_type_icon = quiz_question_results.getString("question_package_type_icon");
			String formatted_date_created = quiz_question_results.getString("formatted_date_created");
			String formatted_date_modified = quiz_question_results.getString("formatted_date_modified");
			
			// is_deleted is read as an int and counts only when exactly 1.
			boolean is_deleted_ =quiz_question_results.getInt("is_deleted") == 1;
			// Images follow the same rule as parseFilteredQuestions: empty images are dropped and
			// indexes are kept.
			JSONArray qimages = quiz_question_results.getJSONArray("question_images");
			ArrayList<TextAndID> questions_question_images = new ArrayList<TextAndID>();
			for(int f = 0; f<qimages.length(); f++ ){
				
				TextAndID item = new TextAndID(
						qimages.getJSONObject(f).getInt("index"),
						qimages.getJSONObject(f).getString("image")
						);
				
				if(!item.getValue().equals("")) {
					questions_question_images.add(item);
				}
				
			}
			
			// Every template here gets the same icon path whatever the question type, so only the
			// type id and name vary.
			QuestionTemplate qtemplate = new QuestionTemplate(question_type_id, question_type_name , "","img/testguru_icons/question/question_types/short_answer.png");
			
			QuestionModel baseInfo = new QuestionModel(qtemplate);
			// Choice questions are added even with no choices, unlike parseFilteredQuestions.
			if(qtemplate.hasChoices()){
				ArrayList<TestGuruQuestionChoice> questionDetails = new ArrayList<TestGuruQuestionChoice>();
				// Any failure reading choices is logged and the question keeps whatever choices
				// were parsed before the failure.
				try {
					JSONArray quiz_choices = quiz_question_results.getJSONArray("question_choices");
					if(quiz_choices.length()>0)	{
						for (int z = 0; z < quiz_choices.length(); z++) {
							
							JSONObject quiz_choices_results = quiz_choices.getJSONObject(z);
							
							int id2 = quiz_choices_results.getInt("id");
							int question_id2 = quiz_choices_results.getInt("question_id");
							String text = quiz_choices_results.getString("text");
							String suggestive_feedback = quiz_choices_results.getString("suggestive_feedback");
							int is_correct = quiz_choices_results.getInt("is_correct");
							int order_number = quiz_choices_results.getInt("order_number");
							
							String question_choice_image = quiz_choices_results.getString("question_choice_image");
							boolean is_deleted2 = quiz_choices_results.getInt("is_deleted") == 1;
							// Choice dates are taken from the question entry rather than the
							// choice.
							Date date_created3 = getDateFromString(quiz_question_results.getString("date_created"));
							Date date_modified3 = getDateFromString(quiz_question_results.getString("date_modified"));
							 
							TestGuruQuestionChoice choices2 = new TestGuruQuestionChoice(id2, question_id2, text, suggestive_feedback, is_correct, order_number, question_choice_image, is_deleted2, date_created3, date_modified3);
							questionDetails.add(choices2);
						}

						
					}
				}
				catch (Exception e) {
					// The message says there were no choices, but any exception inside the loop
					// ends up here too.
					Log.d("TEST", "[VsmartTestGuruAPI] parseTestInfoV2 error: no question choices");
					e.printStackTrace();
				}
				// These questions take the test's user_id, parent id 0, empty feedback texts, no
				// tags and an empty competency code, and both package type name and icon are
				// stored.
				QuestionWithChoices temp = new QuestionWithChoices(question_id, package_type_id, user_id, 0, difficulty_level_id2, learning_skills_id2, name2, question_text, "", "", "", points, is_deleted_, date_created2, date_modified2, question_learning_skills_name, question_difficulty_level_name, qtemplate, new ArrayList<String>(), questions_question_images,"", questionDetails, question_package_type_name, question_package_type_icon, formatted_date_created, formatted_date_modified);
				questions.add(temp);
			}else{
			
				// Non-choice questions get the same filled-in defaults.
				QuestionModel question2 = new QuestionModel(question_id, package_type_id, user_id, 0, difficulty_level_id2, learning_skills_id2, name2, question_text, "", "", "", points, is_deleted_, date_created2, date_modified2, question_learning_skills_name, question_difficulty_level_name, qtemplate,new ArrayList<String>(), questions_question_images,"",question_package_type_name, question_package_type_icon, formatted_date_created, formatted_date_modified);	
				questions.add(question2);
			}
			
		}
		
		// expired, from no_expiry or a "null" date_close, is passed after the question list.
		TestModel test = new TestModel(id, quiz_settings_id, user_id, name, general_instruction, description, quiz_category_id, quiz_category_name, difficulty_level_id, date_open_s, date_close_s, attempts, total_score, time_limit, password, passing_score, quiz_stage_name, item_count, date_created, shuffle_choices, shuffle_questions, show_score, show_result, show_correct_answer, is_expired, is_forced_submit, is_graded, show_feedbacks, allow_review, questions,expired,formatted_date_open,formatted_date_close);
		// Logs the whole response text rather than a size.
		Log.d("TEST", "[VsmartTestGuruAPI] parseTestInfoV2 size: " + response2.toString());
		return test;
	}
	
	/**
	 * Deploy Test
	 */
	public void postTestDeployV2(JSONObject params, int testbank_id) {
		// The test bank id is in the path and the deployment details are the params body.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/deploy/" + testbank_id;
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, url, params, null, true, false, null, mInterface, POST_TEST_DEPLOY);
		Log.d("TEST", "[VsmartTestGuruAPI] postTestDeployV2 url: " + url);		
		Log.d("TEST", "\n[VsmartTestGuruAPI] postTestDeployV2 data: " + params);
	}
	
	/**
	 * Generate PDF
	 */
	public void postGeneratePdf(JSONObject params, int user_id, int course_id, int testbank_id, boolean with_playlist) {
		// email=1 is always sent, with the query starting after a trailing slash.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/user/" + user_id + "/course/" + course_id + "/save/pdf/" + testbank_id + "/?email=1";
		// Adding playlist extends the query, for example "/?email=1&playlist=1".
		if(with_playlist){
			url += "&playlist=1";
		}
		HttpClientHelper helper = new HttpClientHelper();
		// The response is tagged POST_GENERATE_PDF and is read from text by parseGeneratePdfResult
		// and parseGeneratePdfStatus.
		helper.executeInBackground(mContext, url, params, null, true, false, null, mInterface, POST_GENERATE_PDF);
		Log.d("TEST", "[VsmartTestGuruAPI] postGeneratePdf url: " + url);
		Log.d("TEST", "\n[VsmartTestGuruAPI] postGeneratePdf data: " + params);
	}
	
	/*
	 * Parse generated PDF url
	 */
	public String parseGeneratePdfResult(String response) {
		// A null response gives an empty string, the same as every other failure here.
		if(response == null) {
			return "";
		}
		
		if(response.isEmpty()){
			return "";
		}
		
		try {
			JSONObject json = new JSONObject(response);
			// A missing or JSON null filename gives an empty string.
			if(json.isNull("filename")){ 
				return "";
			}else{
				// filename is appended directly after getDomainBaseURL with no separator added, so
				// it must bring its own leading slash if one is needed.
				return VibeConstants.getDomainBaseURL(mContext) + json.getString("filename");
			}
		} catch (JSONException e) {
			// Text that is not a JSON object also gives an empty string.
			e.printStackTrace();
			return "";
		}
		
	}
	
	/*
	 * Parse generated PDF status
	 */
	public boolean parseGeneratePdfStatus(String response) {
		// A null or empty response counts as success, the reverse of parseGeneratePdfResult which
		// gives "" there.
		if(response == null) {
			return true;
		}
		
		if(response.isEmpty()){
			return true;
		}
		
		try {
			JSONObject json = new JSONObject(response);
			// A missing or JSON null status counts as failure.
			if(json.isNull("status")){ 
				return false;
			}else{
				// Otherwise the status value is returned as the result.
				return json.getBoolean("status");
			}
		} catch (JSONException e) {
			// Text that is not a JSON object counts as success, matching the null and empty cases.
			e.printStackTrace();
			return true;
		}
		
	}
}
