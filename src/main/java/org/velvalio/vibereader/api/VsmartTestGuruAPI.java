/*
 * Builds request URLs for a quiz-authoring service, starts each request in the background through
 * HttpClientHelper, and turns the JSON replies into model objects. Each request method appends a
 * path, and any ids, to VibeConstants.getAPIBaseURL. It then passes the shared HttpClientInterface
 * and one of the int request codes to executeInBackground, so the code is what separates one reply
 * from another. Parsing is separate: the caller hands a reply's JSONObject to the parser for that
 * request, and each parser reads its data from a "records" member. Several parsers first check
 * "_meta.count". Reads pass no body. Saves, updates, deletes, creates, edits and deploys pass a
 * JSONObject or JSONArray and set the first boolean flag. parseQuizPreview catches every exception
 * and returns null, while the other public parsers let JSONException reach the caller.
 */
package org.velvalio.vibereader.api;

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
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vibereader.model.VSmartTestGuruQuestion;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionChoices;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionList;
import org.velvalio.vibereader.model.VSmartTestGuruTestDeployed;
import org.velvalio.vibereader.model.VSmartTestGuruTestInfo;
import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VSmartTestGuruTestSectionList;
import org.velvalio.vibereader.model.VsmartTestGuruTestQuestionsInfo;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Choices;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Data;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Questions;
import org.velvalio.vibereader.model.courseplayer.TestPlayerAvail_Record;
import org.velvalio.vibereader.util.VibeGUIUtility;

import symevia.helper.fileuploader.FileUpload;
import symevia.helper.fileuploader.IUploader;
import symevia.helper.fileuploader.Uploader;
import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class VsmartTestGuruAPI {	
	/**
	 * Request codes 1 to 25, all distinct. Each request method passes exactly one code as the last
	 * argument to executeInBackground. When two methods call the same URL, the code is the only
	 * thing that tells their replies apart.
	 */
	public static final int GET_DASHBOARD_QUESTIONS = 1;
	public static final int GET_DASHBOARD_TESTS = 2;
	public static final int GET_DASHBOARD_DEPLOYED_TESTS = 3;
	public static final int GET_QUESTION_LIST = 4;
	public static final int GET_QUESTION_DETAILS = 5;
	public static final int GET_QUESTION_TYPE = 6;
	public static final int GET_QUESTION_DIFFICULTY_LEVEL = 7;
	public static final int GET_QUESTION_LEARNING_SKILL = 8;

	public static final int POST_QUESTION_SAVE = 9;
	public static final int POST_QUESTION_UPDATE = 10;
	public static final int POST_QUESTION_DELETE = 11;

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

	/**
	 * Set once in the constructor. It serves as the base-URL lookup, as the context given to every
	 * HttpClientHelper call, and as the target of hideProgressDialog in uploadImage.
	 */
	private Context mContext;
	/**
	 * Shared by every request this instance starts, apart from uploadImage. All replies reach the
	 * same listener, which has to branch on the request code.
	 */
	private HttpClientInterface mInterface;
	
	/**
	 * Only stores the two references. No request is made until one of the get/post methods is
	 * called.
	 */
	public VsmartTestGuruAPI(Context context, HttpClientInterface httpClientInterface){
		this.mContext = context;
		this.mInterface = httpClientInterface;
	}

	/* Dashboard APIs */
	public void getDashboardQuestions(int userID) {
		// The user id is appended as a decimal path segment; for example, userID 42 gives base +
		// "/v1/shortcut/question_count/42". Both payload slots are null and both flags false, the
		// pattern every read in this class uses. The reply is shaped for parseDashboardQuestions.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/shortcut/question_count/" + userID;
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_DASHBOARD_QUESTIONS);
		
		// Logged after the request has been handed off, so the URL is recorded whatever the
		// outcome.
		Log.d("TEST", "[VsmartTestGuruAPI] getDashboardQuestions url: " + url);
	}

	/**
	 * Same read pattern as above. The reply is read by parseDashboardTests from records.quiz.
	 */
	public void getDashboardTests(int userID) {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/shortcut/quiz_count/" + userID;
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_DASHBOARD_TESTS);
		
		Log.d("TEST", "[VsmartTestGuruAPI] getDashboardTests url: " + url);
	}

	/**
	 * The reply is read by parseDashboardDeployedTests, which reads the same "quiz" key as
	 * parseDashboardTests; only the endpoint differs.
	 */
	public void getDashboardDeployedTest(int userID) {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/shortcut/quiz_deployed_count/" + userID;
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_DASHBOARD_DEPLOYED_TESTS);
		
		Log.d("TEST", "[VsmartTestGuruAPI] getDashboardDeployedTest url: " + url);
	}
	
	/**
	 * Returns records.questions as an int. getInt also accepts a numeric string such as "7". If
	 * "records" or the key is missing, a JSONException is thrown, so the initial 0 is never
	 * returned on a bad reply.
	 */
	public int parseDashboardQuestions(JSONObject jsonObject) throws JSONException {
		int jsonValues = 0;
		JSONObject record = jsonObject.getJSONObject("records");
		jsonValues = record.getInt("questions");
		return jsonValues;
	}

	/**
	 * Reads records.quiz. The same failure rule as parseDashboardQuestions applies.
	 */
	public int parseDashboardTests(JSONObject jsonObject) throws JSONException {
		int jsonValues = 0;
		JSONObject record = jsonObject.getJSONObject("records");
		jsonValues = record.getInt("quiz");
		return jsonValues;
	}
	
	/**
	 * Uses the same key, "quiz", as parseDashboardTests. A reply from either dashboard endpoint
	 * parses the same way.
	 */
	public int parseDashboardDeployedTests(JSONObject jsonObject) throws JSONException {
		int jsonValues = 0;
		JSONObject record = jsonObject.getJSONObject("records");
		jsonValues = record.getInt("quiz");
		return jsonValues;
	}
	
	/* Question Management */
	public void getQuestionList(int userID) {
		// Fetches one user's questions. The reply is meant for parseQuestionList.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/list/" + userID;
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_LIST);

		Log.d("TEST", "[VsmartTestGuruAPI] getQuestionList url: " + url);
	}
	
	/**
	 * Builds the path as user id, then question id; for example, 42 and 7 give
	 * ".../question/info/42/7". The reply's records.choices array is what parseQuestionDetails
	 * reads.
	 */
	public void getQuestionDetails(int userID, int questionID) {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/info/" + userID +"/" + questionID;
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_DETAILS);

		Log.d("TEST", "[VsmartTestGuruAPI] getQuestionDetails url: " + url);
	}

	/**
	 * Calls the same URL as getQuestionDetails and differs only in the GET_TEST_CHOICES code. The
	 * handler can therefore send the same reply either to parseQuestionDetails (typed choice
	 * objects) or to getChoices (raw JSON text of records.choices).
	 */
	public void getQuestionChoices(int userID, int questionID) {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/info/" + userID +"/" + questionID;
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_CHOICES);

		Log.d("TEST", "[VsmartTestGuruAPI] getQuestionDetails url: " + url);
	}
	/**
	 * A lookup list with no id in the path. parseQuestionType turns it into id/value pairs.
	 */
	public void getQuestionType() {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/qtypes";
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_TYPE);
		
		Log.d("TEST", "[VsmartTestGuruAPI] getQuestionType url: " + url);
	}
	
	/**
	 * A lookup list for difficulty levels. parseQuestionProfLevels reads it as id/value pairs.
	 */
	public void getQuestionDifficultyLevel() {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/proficiency";
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_DIFFICULTY_LEVEL);

		Log.d("TEST", "[VsmartTestGuruAPI] getQuestionDifficultyLevel url: " + url);
	}
	
	/**
	 * A lookup list for learning skills. parseQuestionLearnSkill reads it as id/value pairs.
	 */
	public void getQuestionLearningSkill() {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/learning";
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_QUESTION_LEARNING_SKILL);

		Log.d("TEST", "[VsmartTestGuruAPI] getQuestionLearningSkill url: " + url);
	}
	
	/**
	 * Sends the JSONArray in the fourth argument slot, the array slot, with the object slot null
	 * and the first flag true.
	 */
	public void postQuestionSave(int userID, JSONArray data) {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/new/" + userID;
		new HttpClientHelper().executeInBackground(mContext, url, null, data, true, false, null, mInterface, POST_QUESTION_SAVE);
		
		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionSave url: " + url);
	}
/**
 * The path carries the question id, not a user id. The upload runs through FileUpload with the
 * caller's IUploader rather than mInterface, so no request code is attached to its result. The
 * progress dialog is hidden as soon as executeFileUpload returns.
 */
public void uploadImage(int questionId, ArrayList<Uploader> upload, IUploader uploader_interface ){
		
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/upload/" +questionId;
		
		FileUpload fu= new FileUpload(uploader_interface);
		fu.executeFileUpload(url, upload);
		
		VibeGUIUtility.hideProgressDialog(mContext);
		Log.d("TEST", "[VsmartTestGuruAPI] uploadImage url: " + url);
	}	
	/**
	 * Same shape as postQuestionSave: an array payload, the first flag true, and the user id in
	 * the path.
	 */
	public void postQuestionUpdate(int userID, JSONArray data) {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/update/" + userID;
		new HttpClientHelper().executeInBackground(mContext, url, null, data, true, false, null, mInterface, POST_QUESTION_UPDATE);
		
		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionUpdate url: " + url);
	}
	
	/**
	 * Unlike save and update, the payload here is a JSONObject in the third argument slot. The
	 * path holds the user id, then the question id, e.g. ".../delete/42/7".
	 */
	public void postQuestionDelete(int userID, JSONObject data,int qid) {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/question/delete/" + userID + "/"+qid;
		new HttpClientHelper().executeInBackground(mContext, url, data, null, true, false, null, mInterface, POST_QUESTION_DELETE);

		Log.d("TEST", "[VsmartTestGuruAPI] postQuestionDelete url: " + url);
	}
	
	/**
	 * Returns an empty list without touching "records" when _meta.count is 0 or below, so
	 * "records" may be absent in that case. Otherwise the loop runs over the array's own length,
	 * so count only acts as a gate. Ids arrive as strings and go through Integer.parseInt, and a
	 * non-numeric id throws the unchecked NumberFormatException.
	 */
	public ArrayList<VSmartTestGuruQuestionList> parseQuestionList(JSONObject jsonObject) throws JSONException {
		ArrayList<VSmartTestGuruQuestionList> questionList = new ArrayList<VSmartTestGuruQuestionList>();
		JSONObject metadata = null;
		JSONArray jsonRecords = null;

		metadata = jsonObject.getJSONObject("_meta");
		int count = metadata.getInt("count");

		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionList count: " + count);

		if (count > 0) {
			jsonRecords = jsonObject.getJSONArray("records");

			for (int i = 0; i < jsonRecords.length(); i++) {
				JSONObject record = jsonRecords.getJSONObject(i);
				int id = Integer.parseInt(record.getString("id"));
				int userId = Integer.parseInt(record.getString("user_id"));
				int questionParentId = Integer.parseInt(record.getString("question_parent_id"));
				int questionTypeId = Integer.parseInt(record.getString("question_type_id"));
				// Tries difficulty_level_id first, then proficiency_level_id, and defaults to "1".
				// getString throws only when a key is absent, so the fallback is taken for a
				// missing key, not a JSON null. For example, a record with only
				// proficiency_level_id "3" gives 3, and one with neither key gives 1.
				String difficultyLevel = "1";
				try {
					difficultyLevel = record.getString("difficulty_level_id");
				} catch(JSONException e) {
					try {
						difficultyLevel = record.getString("proficiency_level_id");
					} catch (Exception e2) {
						e.printStackTrace();
						e2.printStackTrace();
					}
				}
				int difficultyLevelId = Integer.parseInt(difficultyLevel);
				int learningSkillsId = Integer.parseInt(record.getString("learning_skills_id"));
				String name = record.getString("name");
				String questionText = record.getString("question_text");
				String correctAnswerFeedback = record.getString("correct_answer_feedback");
				String wrongAnswerFeedback = record.getString("wrong_answer_feedback");
				String generalFeedback = record.getString("general_feedback");
				float points = Float.parseFloat(record.getString("points"));
				// Only the value 1 counts as true. A 0, 2 or any other number yields false.
				boolean isPublic = (record.getInt("is_public") == 1);
				boolean isDeleted = (record.getInt("is_deleted") == 1);
				// getDateFromString returns null for text that does not fit its pattern, so both
				// dates may be null in the model.
				Date dateCreated = getDateFromString(record.getString("date_created"));
				Date dateModified = getDateFromString(record.getString("date_modified"));
				String questionTypeName = record.getString("questionTypeName");
				String learningSkillsName = record.getString("learningSkillsName");
				String difficultyLevelName = record.getString("difficultyLevelName");
				String imageURL = "";
				
				// Android's getString turns a JSON null into the text "null". That value, compared
				// case-insensitively, becomes "", and any other value is kept as sent.
				if (record.getString("image_url").equalsIgnoreCase("null")) {
					imageURL = "";
				} else {
					imageURL = record.getString("image_url");
				}

				questionList.add(new VSmartTestGuruQuestionList(id, userId, questionParentId, questionTypeId, difficultyLevelId, learningSkillsId, name, questionText, correctAnswerFeedback, wrongAnswerFeedback, generalFeedback, points, isPublic, isDeleted, dateCreated, dateModified, questionTypeName, learningSkillsName, difficultyLevelName, imageURL));
			}
		}
		
		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionList questionList.size(): " + questionList.size());
		return questionList;
	}
	
	/**
	 * Has no _meta gate. records.choices must exist, or a JSONException is thrown. An empty array
	 * yields an empty list. is_correct is kept as the parsed int, not reduced to a boolean as
	 * is_deleted is.
	 */
	public ArrayList<VSmartTestGuruQuestionChoices> parseQuestionDetails(JSONObject jsonObject) throws JSONException {
		ArrayList<VSmartTestGuruQuestionChoices> questionDetails = new ArrayList<VSmartTestGuruQuestionChoices>();
		JSONObject jsonRecords = null;
		JSONArray jsonChoices = null;
		
		jsonRecords = jsonObject.getJSONObject("records");
		jsonChoices = jsonRecords.getJSONArray("choices");

		for (int i = 0; i < jsonChoices.length(); i++) {
			JSONObject viewChoices = jsonChoices.getJSONObject(i);
			int id = Integer.parseInt(viewChoices.getString("id"));
			int questionId = Integer.parseInt(viewChoices.getString("question_id"));
			String text = viewChoices.getString("text");
			String suggestiveFeedback = viewChoices.getString("suggestive_feedback");
			int isCorrect = Integer.parseInt(viewChoices.getString("is_correct"));
			int orderNumber = Integer.parseInt(viewChoices.getString("order_number"));
			boolean isDeleted = (viewChoices.getInt("is_deleted") == 1);
			Date dateCreated = getDateFromString(viewChoices.getString("date_created"));
			Date dateModified = getDateFromString(viewChoices.getString("date_modified"));
			
			questionDetails.add(new VSmartTestGuruQuestionChoices(id, questionId, text, suggestiveFeedback, isCorrect, orderNumber, isDeleted, dateCreated, dateModified));
		}
		
		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionDetails questionDetails.size(): " + questionDetails.size());
		return questionDetails;
	}

	/**
	 * Reads _meta.count, and when it is positive turns each record into an id/value pair.
	 * parseQuestionProfLevels and parseQuestionLearnSkill have the same body and differ only in
	 * their log text.
	 */
	public ArrayList<VSmartTestGuruQuestion> parseQuestionType(JSONObject jsonObject) throws JSONException {
		ArrayList<VSmartTestGuruQuestion> questionTypes = new ArrayList<VSmartTestGuruQuestion>();
		JSONObject metadata = null;
		JSONArray jsonRecords = null;

		metadata = jsonObject.getJSONObject("_meta");
		int count = metadata.getInt("count");

		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionType count = " + count);

		if (count > 0) {
			jsonRecords = jsonObject.getJSONArray("records");

			for (int i=0; i < jsonRecords.length(); i++) {
				JSONObject record = jsonRecords.getJSONObject(i);
				int id = Integer.parseInt(record.getString("id"));
				String value = record.getString("value");

				questionTypes.add(new VSmartTestGuruQuestion(id, value));
			}
		}

		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionType questionTypes.size(): " + questionTypes.size());
		return questionTypes;
	}

	/**
	 * Same body as parseQuestionType. The id must be numeric text, and count 0 gives an empty
	 * list.
	 */
	public ArrayList<VSmartTestGuruQuestion> parseQuestionProfLevels(JSONObject jsonObject) throws JSONException {
		ArrayList<VSmartTestGuruQuestion> questionProfLevels = new ArrayList<VSmartTestGuruQuestion>();
		JSONObject metadata = null;
		JSONArray jsonRecords = null;

		metadata = jsonObject.getJSONObject("_meta");
		int count = metadata.getInt("count");

		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionProfLevels count = " + count);

		if (count > 0) {
			jsonRecords = jsonObject.getJSONArray("records");

			for (int i=0; i < jsonRecords.length(); i++) {
				JSONObject record = jsonRecords.getJSONObject(i);
				int id = Integer.parseInt(record.getString("id"));
				String value = record.getString("value");

				questionProfLevels.add(new VSmartTestGuruQuestion(id, value));
			}
		}

		Log.d("TEST", "[VsmartTestGuruAPI] questionProfLevels.size(): " + questionProfLevels.size());
		return questionProfLevels;
	}

	/**
	 * Same body as parseQuestionType, applied to the learning-skill list.
	 */
	public ArrayList<VSmartTestGuruQuestion> parseQuestionLearnSkill(JSONObject jsonObject) throws JSONException {
		ArrayList<VSmartTestGuruQuestion> questionLearnSkills = new ArrayList<VSmartTestGuruQuestion>();

		JSONObject metadata = null;
		JSONArray jsonRecords = null;

		metadata = jsonObject.getJSONObject("_meta");
		int count = metadata.getInt("count");
		Log.d("TEST", "[VsmartTestGuruAPI] parseQuestionLearnSkill count = " + count);

		if (count > 0) {
			jsonRecords = jsonObject.getJSONArray("records");

			for (int i=0; i < jsonRecords.length(); i++) {
				JSONObject record = jsonRecords.getJSONObject(i);
				int id = Integer.parseInt(record.getString("id"));
				String value = record.getString("value");

				questionLearnSkills.add(new VSmartTestGuruQuestion(id, value));
			}
		}

		Log.d("TEST", "[VsmartTestGuruAPI] questionLearnSkills.size(): " + questionLearnSkills.size());
		return questionLearnSkills;
	}

	/* Test Module API */

	/* GET Options APIs */
	public void getTestTypes() {
		// One of four option lists. Each reply is a records array of id/value entries, which
		// parseOptions reads.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/quiz/types";
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_TYPES);

		Log.d("TEST", "[VsmartTestGuruAPI] getTestTypes url: " + url);
	}

	/**
	 * The stage list, read by parseOptions.
	 */
	public void getTestStages() {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/stages";
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_STAGES);

		Log.d("TEST", "[VsmartTestGuruAPI] getTestStages url: " + url);
	}

	/**
	 * The result-type list, read by parseOptions.
	 */
	public void getTestResultTypes() {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/resulttype";
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_RESULT_TYPES);

		Log.d("TEST", "[VsmartTestGuruAPI] getTestResultTypes url: " + url);
	}

	/**
	 * The category list, read by parseOptions.
	 */
	public void getTestCategories() {
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/list/categories";
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_CATEGORIES);

		Log.d("TEST", "[VsmartTestGuruAPI] getTestCategories url: " + url);
	}

	/**
	 * Has no _meta gate, so "records" must be present even when the list is empty. A missing array
	 * throws JSONException, and a non-numeric id throws NumberFormatException.
	 */
	public ArrayList<TextAndID> parseOptions(JSONObject jsonObject) throws JSONException {
		ArrayList<TextAndID> options = new ArrayList<TextAndID>();
		JSONArray jsonRecords = null;

		jsonRecords = jsonObject.getJSONArray("records");

		for (int i=0; i < jsonRecords.length(); i++) {
			JSONObject viewRecord = jsonRecords.getJSONObject(i);

			int id = Integer.parseInt(viewRecord.getString("id"));
			String value = viewRecord.getString("value");

			options.add(new TextAndID(id, value));
		}

		Log.d("TEST", "[VsmartTestGuruAPI] options.size(): " + options.size());
		return options;
	}

	/* Create Test APIs */
	public void postTestDelete(int id, JSONObject data, int userID) {
		// The path carries only userID; the data object is sent as the request body.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/delete/" + userID;
		new HttpClientHelper().executeInBackground(mContext, url, data, null, true, false, null, mInterface, POST_TEST_DELETE);

		Log.d("TEST", "[VsmartTestGuruAPI] postTestDelete url: " + url);
	}

	public void postTestCreate(int id, JSONObject data) {
		// Creates a test. The id is placed in the path, while postTestEdit uses "/update/" with
		// its id.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/create/" + id;
		new HttpClientHelper().executeInBackground(mContext, url, data, null, true, false, null, mInterface, POST_TEST_CREATE);

		Log.d("TEST", "[VsmartTestGuruAPI] postTestCreate url: " + url);
		// Logs the whole payload, so anything in the data object appears in the debug log.
		Log.d("TEST", "\n[VsmartTestGuruAPI] postTestCreate data: " + data + "\n");
	}
	
	public void postTestEdit(int id, JSONObject data) {
		// Uses the same argument pattern as postTestCreate, with an object payload and the first
		// flag true.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/update/" + id;
		new HttpClientHelper().executeInBackground(mContext, url, data, null, true, false, null, mInterface, POST_TEST_EDIT);

		Log.d("TEST", "[VsmartTestGuruAPI] postTestEdit url: " + url);
		Log.d("TEST", "[VsmartTestGuruAPI] postTestEdit data: " + data);
	}

	/* Test List API GET */
	public void getTestList(int id) {
		// Lists every test for the id in the path. The reply is meant for parseTestList.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/listAll/" + id;
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_LIST);

		Log.d("TEST", "[VsmartTestGuruAPI] getTestList url: " + url);
	}
	
	/* Deploy Test List */
	public void getTestSectionList(int id) {
		// The id selects the course sections for the deploy screen, which parseTestSectionList
		// reads.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/courses/" + id;
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_SECTION_LIST);

		Log.d("TEST", "[VsmartTestGuruAPI] getTestSectionList url: " + url);
	}

	public void getTestDeployed() {
		// A fixed path with no id. parseTestDeployed turns the reply into activity_id/cs_id pairs.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/listAll/deployed/csids";
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_DEPLOYED);

		Log.d("TEST", "[VsmartTestGuruAPI] getTestDeployed url: " + url);
	}

	public void postTestDeploy(JSONObject data) {
		// There is no id in the path, so everything the deploy needs has to be in the body object.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/deploy";
		new HttpClientHelper().executeInBackground(mContext, url, data, null, true, false, null, mInterface, POST_TEST_DEPLOY);

		Log.d("TEST", "[VsmartTestGuruAPI] postTestDeploy url: " + url);
		Log.d("TEST", "\n[VsmartTestGuruAPI] postTestDeploy data: " + data);
	}

	public void getTestInfo(int id) {
		// The reply carries a records.data array, which parseTestInfo reads.
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/info/" + id;
		new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_INFO);

		Log.d("TEST", "[VsmartTestGuruAPI] getTestInfo url: " + url);
	}
	
	/**
	 * count 0 returns an empty list without reading "records". is_graded counts as true only when
	 * it equals 1. Every numeric field goes through Integer.parseInt and must be numeric text.
	 */
	public ArrayList<VSmartTestGuruTestList> parseTestList(JSONObject jsonObject) throws JSONException {
		ArrayList<VSmartTestGuruTestList> testList = new ArrayList<VSmartTestGuruTestList>();
		JSONObject metadata = null;
		JSONArray jsonRecords = null;

		metadata = jsonObject.getJSONObject("_meta");
		int count = metadata.getInt("count");

		Log.d("TEST", "[VsmartTestGuruAPI] parseTestList count: " + count);

		if (count > 0) {
			jsonRecords = jsonObject.getJSONArray("records");

			for (int i = 0; i < jsonRecords.length(); i++) {
				JSONObject viewRecord = jsonRecords.getJSONObject(i);

				int id = Integer.parseInt(viewRecord.getString("id"));
				String name = viewRecord.getString("name");
				String description = viewRecord.getString("description");
				int quizSettingsId = Integer.parseInt(viewRecord.getString("quiz_settings_id"));
				int userId = Integer.parseInt(viewRecord.getString("user_id"));
				boolean isGraded = (viewRecord.getInt("is_graded") == 1);
				int itemCount = Integer.parseInt(viewRecord.getString("item_count"));

				VSmartTestGuruTestList newTest = new VSmartTestGuruTestList(id, name, description, quizSettingsId, userId, isGraded, itemCount);
				testList.add(newTest);
			}
		}

		Log.d("TEST", "[VsmartTestGuruAPI] parseTestList testList.size(): " + testList.size());
		return testList;
	}

	/**
	 * Has no _meta gate. All four ids must parse as ints, and any non-numeric value ends the whole
	 * parse with an exception.
	 */
	public ArrayList<VSmartTestGuruTestSectionList> parseTestSectionList(JSONObject jsonObject) throws JSONException {
		ArrayList<VSmartTestGuruTestSectionList> testSectionList = new ArrayList<>();
		JSONArray jsonRecords = null;

		jsonRecords = jsonObject.getJSONArray("records");

		for (int i = 0; i < jsonRecords.length(); i++) {
			JSONObject viewRecord = jsonRecords.getJSONObject(i);

			int id = Integer.parseInt(viewRecord.getString("id"));
			int courseId = Integer.parseInt(viewRecord.getString("course_id"));
			int sectionId = Integer.parseInt(viewRecord.getString("section_id"));
			String details = viewRecord.getString("details");
			String courseName = viewRecord.getString("course_name");
			String sectionName = viewRecord.getString("section_name");
			int gradeLevelId = Integer.parseInt(viewRecord.getString("grade_level_id"));
			String gradeLevelName = viewRecord.getString("grade_level_name");

			testSectionList.add(new VSmartTestGuruTestSectionList(id, courseId, sectionId, details, courseName, sectionName, gradeLevelId, gradeLevelName));
		}

		Log.d("TEST", "[VsmartTestGuruAPI] parseTestSectionList testSectionList.size(): " + testSectionList.size());
		return testSectionList;
	}

	/**
	 * Each record becomes one activity/cs pair. Both values must be numeric text.
	 */
	public ArrayList<VSmartTestGuruTestDeployed> parseTestDeployed(JSONObject jsonObject) throws JSONException {
		ArrayList<VSmartTestGuruTestDeployed> testDeployed = new ArrayList<>();
		JSONArray jsonRecords = null;
		
		jsonRecords = jsonObject.getJSONArray("records");
		
		for (int i = 0; i < jsonRecords.length(); i++) {
			JSONObject viewRecord = jsonRecords.getJSONObject(i);
			
			int activityId = Integer.parseInt(viewRecord.getString("activity_id"));
			int csId = Integer.parseInt(viewRecord.getString("cs_id"));
			
			testDeployed.add(new VSmartTestGuruTestDeployed(activityId, csId));
		}
		
		Log.d("TEST", "[VsmartTestGuruAPI] parseTestDeployed testDeployed.size(): " + testDeployed.size());
		return testDeployed;
	}

	/**
	 * Reads records.data and builds one VSmartTestGuruTestInfo per entry. Almost every numeric
	 * field is parsed strictly, so one bad value fails the whole call.
	 */
	public ArrayList<VSmartTestGuruTestInfo> parseTestInfo(JSONObject jsonObject) throws JSONException {
		ArrayList<VSmartTestGuruTestInfo> testInfoList = new ArrayList<VSmartTestGuruTestInfo>();
		
		JSONObject jsonRecords = null;
		JSONArray jsonData = null;
		
		jsonRecords = jsonObject.getJSONObject("records");
		jsonData = jsonRecords.getJSONArray("data");
		
		for (int i = 0; i < jsonData.length(); i++) {
			JSONObject viewData = jsonData.getJSONObject(i);

			int quizSettingsId = Integer.parseInt(viewData.getString("quiz_settings_id"));
			int userId = Integer.parseInt(viewData.getString("user_id"));
			String name = viewData.getString("name");
			String description = viewData.getString("description");
			int quizCategoryId = Integer.parseInt(viewData.getString("quiz_category_id"));
			String quizCategoryName = viewData.getString("quiz_category_name");
			int quizTypeId = Integer.parseInt(viewData.getString("quiz_type_id"));
			String questionTypeName = viewData.getString("question_type_name");
			int quizResultTypeId = Integer.parseInt(viewData.getString("quiz_result_type_id"));
			int learningSkillsId = Integer.parseInt(viewData.getString("learning_skills_id"));
			String learningSkillsName = viewData.getString("learning_skills_name");

			// isNull is true for both a missing key and a JSON null, so difficulty_level_id wins
			// when it is present and non-null, and proficiency_level_id is used otherwise. When
			// neither is set, the empty string reaches Integer.parseInt and throws
			// NumberFormatException, which is unchecked and escapes past the declared
			// JSONException.
			String proficiencyLevelId = "";
			if (!viewData.isNull("difficulty_level_id")) {
				proficiencyLevelId = viewData.getString("difficulty_level_id");
			} else if (!viewData.isNull("proficiency_level_id")) {
				proficiencyLevelId = viewData.getString("proficiency_level_id");
			}
			int difficultyLevelId = Integer.parseInt(proficiencyLevelId);

			// Uses the same preference order for the name. When neither key is set the name stays
			// "", and no exception follows.
			String proficiencyLevelName = "";
			if (!viewData.isNull("difficulty_level_name")) {
				proficiencyLevelName = viewData.getString("difficulty_level_name");
			} else if (!viewData.isNull("proficiency_level_name")) {
				proficiencyLevelName = viewData.getString("proficiency_level_name");
			}
			String difficultyLevelName = proficiencyLevelName;
			// These two dates go through VibeGUIUtility.convertToLocalDate, not getDateFromString,
			// so they do not follow the question-list date rules.
			Date dateOpen = VibeGUIUtility.convertToLocalDate(viewData.getString("date_open"));
			Date dateClose = VibeGUIUtility.convertToLocalDate(viewData.getString("date_close"));
			int attempts = Integer.parseInt(viewData.getString("attempts"));
			int quizShufflingMode = Integer.parseInt(viewData.getString("quiz_shuffling_mode"));
			int isShuffleAnswers = Integer.parseInt(viewData.getString("is_shuffle_answers"));
			float totalScore = Float.parseFloat(viewData.getString("total_score"));
			// time_limit and password are kept as raw strings with no parsing.
			String timeLimit = viewData.getString("time_limit");
			int isForcedComplete = Integer.parseInt(viewData.getString("is_forced_complete"));
			String password = viewData.getString("password");
			int quizStageId = Integer.parseInt(viewData.getString("quiz_stage_id"));
			int showFeedbacks = Integer.parseInt(viewData.getString("show_feedbacks"));
			int allowReview = Integer.parseInt(viewData.getString("allow_review"));
			int passingRate = Integer.parseInt(viewData.getString("passing_rate"));
			String quizStageName = viewData.getString("quiz_stage_name");
			
			testInfoList.add(new VSmartTestGuruTestInfo(quizSettingsId, userId, name, description, quizCategoryId, quizCategoryName, quizTypeId, questionTypeName, quizResultTypeId, learningSkillsId, learningSkillsName, difficultyLevelId, difficultyLevelName, dateOpen, dateClose, attempts, quizShufflingMode, isShuffleAnswers, totalScore, timeLimit, isForcedComplete, password, quizStageId, showFeedbacks, allowReview, passingRate, quizStageName));
		}
		
		Log.d("TEST", "[VsmartTestGuruAPI] parseTestInfo testInfoList.size(): " + testInfoList.size());
		return testInfoList;
	}

	/**
	 * Copies each entry of records.questions as plain strings with no numeric checks. getString on
	 * a nested array returns its JSON text, so question_choices arrives as text. A JSON null
	 * arrives as "null", not "".
	 */
	public ArrayList<VsmartTestGuruTestQuestionsInfo> parseTestQuestionInfo(JSONObject jsonObject) throws JSONException {
		ArrayList<VsmartTestGuruTestQuestionsInfo> questionsInfoList = new ArrayList<>();
		JSONObject jsonRecords = null;
		JSONArray jsonQuestions = null;

		jsonRecords = jsonObject.getJSONObject("records");
		jsonQuestions = jsonRecords.getJSONArray("questions");

		for (int i = 0; i < jsonQuestions.length(); i++) {
			JSONObject viewQuestions = jsonQuestions.getJSONObject(i);

			String id = viewQuestions.getString("id");
			String quizId = viewQuestions.getString("quiz_id");
			String questionId = viewQuestions.getString("question_id");
			String questionTypeId = viewQuestions.getString("question_type_id");
			String questionText = viewQuestions.getString("question_text");
			String questionChoices = viewQuestions.getString("question_choices");
			String points = viewQuestions.getString("points");
			String imageUrl = viewQuestions.getString("image_url");

			questionsInfoList.add(new VsmartTestGuruTestQuestionsInfo(id, quizId, questionId, questionTypeId, questionText, questionChoices, points, imageUrl));
		}

		return questionsInfoList;
	}

	/**
	 * Parses values shaped year-month-day hour:minute:second in the device's default time zone and
	 * locale. A new formatter is built on each call. Trailing text after a valid prefix is
	 * ignored. On a ParseException it prints the trace and returns null, which callers store as
	 * is.
	 */
	@SuppressLint("SimpleDateFormat")
	private Date getDateFromString(String strDate) {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

		/**
		 * Returns records.choices re-serialized as JSON text, for use as a single string. A
		 * missing "records" or "choices" throws JSONException.
		 */
		public String getChoices(JSONObject jsonObject) throws JSONException {
			JSONObject jsonRecords = null;
			JSONArray jsonChoices = null;

			jsonRecords = jsonObject.getJSONObject("records");
			jsonChoices = jsonRecords.getJSONArray("choices");

			return jsonChoices.toString();
		}


		/* Retrieve Course Quiz Preview */
		public void getPreviewQuiz(int quizID, int userID) {
			// The quiz id comes first in the path and the user id second, e.g. ".../preview/5/42".
			// The reply goes to parseQuizPreview.
			String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/quiz/preview/" + quizID+ "/" + userID;
			new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TEST_PREVIEW);
			Log.d("TEST", "[VsmartTestGuruAPI] getPreviewQuiz url: " + url);
		}

		/* Parse Course Quiz Questions */
		public TestPlayerAvail_Record parseQuizPreview(JSONObject jsonObjectMain) {

			// The server encodes nested brackets and braces as placeholder tokens
			String jsonText = jsonObjectMain.toString();
			// The four replacements run over the whole serialized text, including any ordinary
			// string value that happens to contain a token. For example, "_qw_1,2_qe_" becomes
			// "[1,2]". The tokens do not overlap, so the order of the four calls does not change
			// the result.
			jsonText = jsonText.replace("_qw_", "[");
			jsonText = jsonText.replace("_qe_", "]");
			jsonText = jsonText.replace("_as_", "{");
			jsonText = jsonText.replace("_ad_", "}");

			// This default is returned unchanged when count is 0 or status is not SUCCESS. When
			// records carries a message, only that message is set on it. Callers get null only
			// through the catch below, so an empty record and null mean different outcomes.
			TestPlayerAvail_Record toReturn = new TestPlayerAvail_Record();
			JSONObject jsonObject = null;

			try {
				// The rewritten text is parsed again. If the substitutions produce invalid JSON,
				// the constructor throws and the method returns null.
				jsonObject = new JSONObject(jsonText);
				JSONObject metadata = null;
				int count = 0;
				String status = "";

				metadata = jsonObject.getJSONObject("_meta");
				if (metadata != null) {
					// count is read as text and then parsed, so both "3" and 3 are accepted. The
					// status check is case-sensitive and requires exactly "SUCCESS".
					count = Integer.parseInt(metadata.getString("count"));
					status = metadata.getString("status");
					if (count > 0 && status.equals("SUCCESS")) {

						JSONObject records = jsonObject.getJSONObject("records");
						// A message in records short-circuits parsing. Questions, data and item
						// count are left unset.
						if (records.has("message")) {
							toReturn.setMessage(records.getString("message"));
						} else {
							String attempts_count = "";
							String item_count = "";
							String time_remaining = "";
							if (!records.isNull("attempts_count")) {
								attempts_count = records.getString("attempts_count");
							}
							// A missing or null item_count becomes "0", so the Integer.parseInt
							// when the record is built still succeeds. Non-numeric text there
							// throws, and the method returns null.
							if (records.isNull("item_count")) {
								item_count = "0";
							} else {
								item_count = records.getString("item_count");
							}
							// A missing or null time_remaining is passed on as "", not as null.
							if (records.isNull("time_remaining")) {
								time_remaining = "";
							} else {
								time_remaining = records.getString("time_remaining");
							}
							TestPlayerAvail_Data data = null;
							{
								// records.data must be an object. The three debug lines use
								// getString, which throws when quiz_settings_id, name or
								// description is absent. That turns the whole result into null,
								// even though the field reads below tolerate missing keys.
								JSONObject data_jobj = records.getJSONObject("data");

								Log.d("test", "" + data_jobj.getString("quiz_settings_id"));
								Log.d("test", "" + data_jobj.getString("name"));
								Log.d("test", "" + data_jobj.getString("description"));

								String ata_jobj_quiz_shuffling_mode = "";
								String ata_jobj_quiz_stage_id = "";
								String ata_jobj_total_score = "";
								String ata_jobj_difficulty_level_id = "";
								String ata_jobj_quiz_type_id = "";
								String ata_jobj_quiz_stage_name = "";
								String ata_jobj_allow_review = "";
								String ata_jobj_quiz_category_name = "";
								String ata_jobj_password = "";
								String ata_jobj_question_type_name = "";
								String ata_jobj_show_feedbacks = "";
								String ata_jobj_date_close = "";
								String ata_jobj_time_limit = "";
								String ata_jobj_description = "";
								String ata_jobj_attempts = "";
								String ata_jobj_name = "";
								String ata_jobj_date_open = "";
								String ata_jobj_learning_skills_id = "";
								String ata_jobj_passing_rate = "";
								String ata_jobj_quiz_result_type_id = "";
								String ata_jobj_quiz_category_id = "";
								String ata_jobj_difficulty_level_name = "";
								String ata_jobj_is_shuffle_answers = "";
								String ata_jobj_is_forced_complete = "";
								String ata_jobj_learning_skills_name = "";
								String ata_jobj_quiz_settings_id = "";

								// From here each data field follows one rule: a missing key or
								// JSON null gives "", and anything else is copied as text. Nothing
								// is parsed as a number, so malformed numbers pass through
								// unchecked.
								if (data_jobj.isNull("quiz_shuffling_mode")) {
									ata_jobj_quiz_shuffling_mode = "";
								} else {
									ata_jobj_quiz_shuffling_mode = data_jobj.getString("quiz_shuffling_mode");
								}
								if (data_jobj.isNull("quiz_stage_id")) {
									ata_jobj_quiz_stage_id = "";
								} else {
									ata_jobj_quiz_stage_id = data_jobj.getString("quiz_stage_id");
								}
								if (data_jobj.isNull("total_score")) {
									ata_jobj_total_score = "";
								} else {
									ata_jobj_total_score = data_jobj.getString("total_score");
								}
								// Prefers difficulty_level_id, then proficiency_level_id. With no
								// else branch, the value stays "" when neither is set.
								if (!data_jobj.isNull("difficulty_level_id")) {
									ata_jobj_difficulty_level_id = data_jobj.getString("difficulty_level_id");
								} else if (!data_jobj.isNull("proficiency_level_id")) {
									ata_jobj_difficulty_level_id = data_jobj.getString("proficiency_level_id");
								}
								if (data_jobj.isNull("quiz_type_id")) {
									ata_jobj_quiz_type_id = "";
								} else {
									ata_jobj_quiz_type_id = data_jobj.getString("quiz_type_id");
								}
								if (data_jobj.isNull("quiz_stage_name")) {
									ata_jobj_quiz_stage_name = "";
								} else {
									ata_jobj_quiz_stage_name = data_jobj.getString("quiz_stage_name");
								}
								if (data_jobj.isNull("allow_review")) {
									ata_jobj_allow_review = "";
								} else {
									ata_jobj_allow_review = data_jobj.getString("allow_review");
								}
								if (data_jobj.isNull("quiz_category_name")) {
									ata_jobj_quiz_category_name = "";
								} else {
									ata_jobj_quiz_category_name = data_jobj.getString("quiz_category_name");
								}
								if (data_jobj.isNull("password")) {
									ata_jobj_password = "";
								} else {
									ata_jobj_password = data_jobj.getString("password");
								}
								if (data_jobj.isNull("question_type_name")) {
									ata_jobj_question_type_name = "";
								} else {
									ata_jobj_question_type_name = data_jobj.getString("question_type_name");
								}
								if (data_jobj.isNull("show_feedbacks")) {
									ata_jobj_show_feedbacks = "";
								} else {
									ata_jobj_show_feedbacks = data_jobj.getString("show_feedbacks");
								}
								if (data_jobj.isNull("date_close")) {
									ata_jobj_date_close = "";
								} else {
									ata_jobj_date_close = data_jobj.getString("date_close");
								}
								if (data_jobj.isNull("time_limit")) {
									ata_jobj_time_limit = "";
								} else {
									ata_jobj_time_limit = data_jobj.getString("time_limit");
								}
								if (data_jobj.isNull("description")) {
									ata_jobj_description = "";
								} else {
									ata_jobj_description = data_jobj.getString("description");
								}
								if (data_jobj.isNull("attempts")) {
									ata_jobj_attempts = "";
								} else {
									ata_jobj_attempts = data_jobj.getString("attempts");
								}
								if (data_jobj.isNull("name")) {
									ata_jobj_name = "";
								} else {
									ata_jobj_name = data_jobj.getString("name");
								}
								if (data_jobj.isNull("date_open")) {
									ata_jobj_date_open = "";
								} else {
									ata_jobj_date_open = data_jobj.getString("date_open");
								}
								if (data_jobj.isNull("learning_skills_id")) {
									ata_jobj_learning_skills_id = "";
								} else {
									ata_jobj_learning_skills_id = data_jobj.getString("learning_skills_id");
								}
								if (data_jobj.isNull("passing_rate")) {
									ata_jobj_passing_rate = "";
								} else {
									ata_jobj_passing_rate = data_jobj.getString("passing_rate");
								}
								if (data_jobj.isNull("quiz_result_type_id")) {
									ata_jobj_quiz_result_type_id = "";
								} else {
									ata_jobj_quiz_result_type_id = data_jobj.getString("quiz_result_type_id");
								}
								if (data_jobj.isNull("quiz_category_id")) {
									ata_jobj_quiz_category_id = "";
								} else {
									ata_jobj_quiz_category_id = data_jobj.getString("quiz_category_id");
								}
								// Uses the same preference order for the level name, which stays
								// "" when neither key is set.
								if (!data_jobj.isNull("difficulty_level_name")) {
									ata_jobj_difficulty_level_name = data_jobj.getString("difficulty_level_name");
								} else if (!data_jobj.isNull("proficiency_level_name")) {
									ata_jobj_difficulty_level_name = data_jobj.getString("proficiency_level_name");
								}
								if (data_jobj.isNull("is_shuffle_answers")) {
									ata_jobj_is_shuffle_answers = "";
								} else {
									ata_jobj_is_shuffle_answers = data_jobj.getString("is_shuffle_answers");
								}
								if (data_jobj.isNull("is_forced_complete")) {
									ata_jobj_is_forced_complete = "";
								} else {
									ata_jobj_is_forced_complete = data_jobj.getString("is_forced_complete");
								}
								if (data_jobj.isNull("learning_skills_name")) {
									ata_jobj_learning_skills_name = "";
								} else {
									ata_jobj_learning_skills_name = data_jobj.getString("learning_skills_name");
								}
								if (data_jobj.isNull("quiz_settings_id")) {
									ata_jobj_quiz_settings_id = "";
								} else {
									ata_jobj_quiz_settings_id = data_jobj.getString("quiz_settings_id");
								}

								// Takes twenty-six String arguments by position, in an order that
								// differs from the reads above. Swapping any two still compiles,
								// so the order must be checked against the constructor.
								data = new TestPlayerAvail_Data(
										ata_jobj_quiz_shuffling_mode,
										ata_jobj_quiz_stage_id,
										ata_jobj_total_score,
										ata_jobj_difficulty_level_id,
										ata_jobj_quiz_type_id,
										ata_jobj_quiz_stage_name,
										ata_jobj_allow_review,
										ata_jobj_quiz_category_name,
										ata_jobj_password,
										ata_jobj_question_type_name,
										ata_jobj_show_feedbacks,
										ata_jobj_date_close,
										ata_jobj_time_limit,
										ata_jobj_description,
										ata_jobj_attempts,
										ata_jobj_name,
										ata_jobj_date_open,
										ata_jobj_learning_skills_id,
										ata_jobj_passing_rate,
										ata_jobj_quiz_result_type_id,
										ata_jobj_quiz_category_id,
										ata_jobj_difficulty_level_name,
										ata_jobj_is_shuffle_answers,
										ata_jobj_is_forced_complete,
										ata_jobj_learning_skills_name,
										ata_jobj_quiz_settings_id
								);
							}

							ArrayList<TestPlayerAvail_Questions> questions = null;
							{
								questions = new ArrayList<TestPlayerAvail_Questions>();

								// Reading the value as text and re-parsing it accepts either a
								// real JSON array or a string holding array text, which is what
								// the token replacement leaves when the array was sent inside a
								// string value. A missing "questions" key makes get throw, and the
								// method returns null.
								String questions_jsonArray_string = records.get("questions").toString();
								JSONArray questions_jsonArray = new JSONArray(
										questions_jsonArray_string
												.toString());
								for (int i = 0; i < questions_jsonArray.length(); i++) {
									JSONObject viewNames = null;
									viewNames = questions_jsonArray
											.getJSONObject(i);

									String ata_view_id = "";
									String ata_view_quiz_id = "";
									String ata_view_question_id = "";
									String ata_view_question_type_name = "";
									String ata_view_question_text = "";
									String ata_view_points = "";
									String ata_view_image_url = "";

									// Each question field follows the same rule as the data
									// fields: a missing key or null gives "".
									if (viewNames.isNull("id")) {
										ata_view_id = "";
									} else {
										ata_view_id = viewNames.getString("id");
									}

									if (viewNames.isNull("quiz_id")) {
										ata_view_quiz_id = "";
									} else {
										ata_view_quiz_id = viewNames.getString("quiz_id");
									}

									if (viewNames.isNull("question_id")) {
										ata_view_question_id = "";
									} else {
										ata_view_question_id = viewNames.getString("question_id");
									}

									if (viewNames.isNull("question_type_name")) {
										ata_view_question_type_name = "";
									} else {
										ata_view_question_type_name = viewNames.getString("question_type_name");
									}

									if (viewNames.isNull("question_text")) {
										ata_view_question_text = "";
									} else {
										ata_view_question_text = viewNames.getString("question_text");
									}

									if (viewNames.isNull("points")) {
										ata_view_points = "";
									} else {
										ata_view_points = viewNames.getString("points");
									}

									if (viewNames.isNull("image_url")) {
										ata_view_image_url = "";
									} else {
										ata_view_image_url = viewNames.getString("image_url");
									}

									ArrayList<TestPlayerAvail_Choices> choices = null;
									{
										choices = new ArrayList<TestPlayerAvail_Choices>();

										// question_choices gets the same text-then-reparse
										// treatment. It is required, and a question without it
										// fails the whole preview.
										String choices_jsonArray_string = viewNames.get("question_choices").toString();
										JSONArray choices_jsonArray = new JSONArray(choices_jsonArray_string.toString());
										for (int X = 0; X < choices_jsonArray.length(); X++) {
											JSONObject in_Names = choices_jsonArray.getJSONObject(X);

											String in_choices_id = "";
											String in_choices_question_id = "";
											String in_choices_is_correct = "";
											String in_choices_text = "";
											String in_choices_suggestive_feedback = "";
											String in_choices_order_number = "";
											String in_choices_is_deleted = "";
											String in_choices_date_created = "";
											String in_choices_date_modified = "";

											// Each choice field follows the same rule: a missing
											// key or null gives "", and otherwise the value is
											// copied as text.
											if (in_Names.isNull("id")) {
												in_choices_id = "";
											} else {
												in_choices_id = in_Names.getString("id");
											}

											if (in_Names.isNull("question_id")) {
												in_choices_question_id = "";
											} else {
												in_choices_question_id = in_Names
														.getString("question_id");
											}

											if (in_Names.isNull("is_correct")) {
												in_choices_is_correct = "";
											} else {
												in_choices_is_correct = in_Names.getString("is_correct");
											}
											if (in_Names.isNull("text")) {
												in_choices_text = "";
											} else {
												in_choices_text = in_Names.getString("text");
											}
											if (in_Names.isNull("suggestive_feedback")) {
												in_choices_suggestive_feedback = "";
											} else {
												in_choices_suggestive_feedback = in_Names.getString("suggestive_feedback");
											}
											if (in_Names.isNull("order_number")) {
												in_choices_order_number = "";
											} else {
												in_choices_order_number = in_Names.getString("order_number");
											}
											if (in_Names.isNull("is_deleted")) {
												in_choices_is_deleted = "";
											} else {
												in_choices_is_deleted = in_Names.getString("is_deleted");
											}
											if (in_Names.isNull("date_created")) {
												in_choices_date_created = "";
											} else {
												in_choices_date_created = in_Names.getString("date_created");
											}
											if (in_Names.isNull("date_modified")) {
												in_choices_date_modified = "";
											} else {
												in_choices_date_modified = in_Names.getString("date_modified");
											}
											choices.add(new TestPlayerAvail_Choices(
													in_choices_id,
													in_choices_question_id,
													in_choices_text,
													in_choices_suggestive_feedback,
													in_choices_is_correct,
													in_choices_order_number,
													in_choices_is_deleted,
													in_choices_date_created,
													in_choices_date_modified));

										}
									}
									// question_type_name fills both the fourth and fifth
									// arguments, and question_type_id is not read here. Choices
									// stay in the order the server sent them.
									questions.add(new TestPlayerAvail_Questions(
											ata_view_id,
											ata_view_quiz_id,
											ata_view_question_id,
											ata_view_question_type_name,
											ata_view_question_type_name,
											ata_view_question_text,
											choices,
											ata_view_points,
											ata_view_image_url));
								}

							}
							// Replaces the default record only after every question and the data
							// block have parsed. item_count is converted to an int here, so a bad
							// count discards all the work and returns null.
							toReturn = new TestPlayerAvail_Record(questions, data, time_remaining, Integer.parseInt(item_count));
						}
					}
				}
			}
			catch (Exception e) {
				// Covers JSONException, NumberFormatException and any other exception raised
				// above. The trace is printed and null is returned, so callers must check for null
				// before using the record.
				e.printStackTrace();
				toReturn = null;
			}
			return toReturn;
		}
}
