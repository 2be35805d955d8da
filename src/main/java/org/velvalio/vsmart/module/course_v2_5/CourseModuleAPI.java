/*
 * Wraps the course and quiz endpoints of the remote API: each request method builds a URL from
 * VibeConstants.getAPIBaseURL and hands it to a new HttpClientHelper together with the shared
 * iClientInterface and one of the integer request codes. The JSON that comes back is turned into
 * models by the matching parse method: courses into CourseListModel lists, test pages into
 * FilteredTests, a pre-run or review response into a StudentTest, and a section roster into
 * VSmartCourseStudent objects. Several parsers read "1"/"0" strings as booleans and fall back to
 * empty lists or null when the payload is rejected or malformed, so callers must handle both
 * outcomes.
 */
package org.velvalio.vsmart.module.course_v2_5;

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
import org.velvalio.vsmart.module.testguru_v2_5.QuestionTemplate;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionChoice;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.IdentificationAnswer;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionIdentification;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionWithChoices;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.FilteredTests;
import org.velvalio.vsmart.module.testguru_v2_5.testbank.TestModel;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * Holds no per-request state; every call creates its own HttpClientHelper, so one instance can
 * issue several requests, each tagged with its own request code.
 */
public class CourseModuleAPI {

	private static final String TAG = "CourseModuleAPI";
	/**
	 * Used both to resolve the API base URL and as the context given to each HttpClientHelper
	 * call.
	 */
	private Context mContext;
	/**
	 * The single callback handed to every request this class makes, together with the request code
	 * that identifies which call was made.
	 */
	private HttpClientInterface iClientInterface;
	/**
	 * Request codes 0 to 9, one per request method below; POST_ANSWERS and POST_INITIAL_ANSWERS
	 * hit the same URL and are told apart only by this code.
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
	 * Read only by getTestsV2, which takes the user id from the profile instead of from a
	 * parameter.
	 */
	private VibeVSmartProfile mVSmartProfile;

	public CourseModuleAPI(Context context, HttpClientInterface clientInterface) {
		this.iClientInterface = clientInterface;
		this.mContext = context;
		// Builds the profile from the same context, so the user id used by getTestsV2 reflects
		// whatever that profile reads at request time.
		mVSmartProfile = new VibeVSmartProfile(context);
	}

	/**
	 * Requests the course list for one user; the response is meant for parseCourse.
	 */
	public void getAllCoursesV2(int userID) {

		try {

			String url = VibeConstants.getAPIBaseURL(mContext)
					+ "/v2/courses/search/user/" + userID;
			Log.d(TAG, "getAllCoursesV2 url: " + url);
			HttpClientHelper httpClientHelper = new HttpClientHelper();
			// No body and the request code COURSE_API_FETCH_COURSES; the same argument pattern
			// (null body, false) is used by every GET-style call in this class.
			httpClientHelper.executeInBackground(mContext, url, null, null,
					false, false, null, iClientInterface,
					COURSE_API_FETCH_COURSES);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null: a rejected response, a zero count or any parse error all give an empty
	 * list.
	 */
	public ArrayList<CourseListModel> parseCourse(JSONObject json) {

		try {

			ArrayList<CourseListModel> rCourseList = new ArrayList<CourseListModel>();
			Log.d(TAG, "parseCourse response : " + String.valueOf(json));
			JSONObject meta_json = json.getJSONObject("_meta");

			// Both checks must pass; with status SUCCESS but count 0 the records array is not read
			// at all, unlike parseStudentList, which checks status only.
			if (meta_json.getString("status").equals("SUCCESS")
					&& meta_json.getInt("count") > 0) {

				JSONArray array_json = json.getJSONArray("records");

				for (int i = 0; i < array_json.length(); i++) {

					JSONObject courses = array_json.getJSONObject(i);
					// parser
					String id = courses.getString("course_id");
					String name = courses.getString("course_name");
					String initial = courses.getString("initial");
					String description = courses.getString("description");
					String subjectCode = courses.getString("course_code");
					String csId = courses.getString("cs_id");
					String sectionId = courses.getString("section_id");
					String schedule = courses.getString("schedule");
					String venue = courses.getString("venue");
					String grade = courses.getString("grade_level");
					String sectionName = courses.getString("section_name");

					// Note the constructor order puts sectionName before grade, the reverse of the
					// order they are read above.
					rCourseList.add(new CourseListModel(id, name, initial,
							description, subjectCode, csId, sectionId,
							schedule, venue,sectionName,grade));

				}

			}
			return rCourseList;

		} catch (Exception e) {

			e.printStackTrace();
			return new ArrayList<CourseListModel>();
		}

	}

	/**
	 * Asks for one page of tests of a course for the profile's user; page and limit go straight
	 * into the query string, and the response is meant for parseTestData.
	 */
	public void getTestsV2(String cid, int page, int limit) {

		String url = VibeConstants.getAPIBaseURL(mContext)
				+ "/v2/courses/test/list/course/" + cid + "/user/"
				+ mVSmartProfile.getUserID() + "?limit=" + limit
				+ "&current_page=" + page + "&search_keyword=";


		Log.d(TAG, "getTestsV2 URL  : " + url);

		HttpClientHelper httpClientHelper = new HttpClientHelper();
		httpClientHelper.executeInBackground(mContext, url, null, null,
				false, false, null, iClientInterface,
				COURSE_API_FETCH_QUIZZES);

	}

	/**
	 * Returns a FilteredTests that is always non-null; pagination values are set only when the
	 * whole records block parses.
	 */
	public FilteredTests parseTestData(JSONObject json) {

		Log.d(TAG, "\n  parseTestData json: " + json.toString());
		ArrayList<TestModel> testList = new ArrayList<TestModel>();
		// Created before the try so the catch can still return it, without pagination, when a
		// JSONException occurs.
		FilteredTests rTestList = new FilteredTests(testList);

		// Only JSONException is caught; a non-numeric value reaching Integer.valueOf or
		// Float.parseFloat throws NumberFormatException out of this method.
		try {


			JSONObject mMeta = json.getJSONObject("_meta");
			String status = mMeta.getString("status");
			if (status.equals("SUCCESS")
					&& json.getJSONObject("records") != JSONObject.NULL) {

				JSONObject mRecord = json.getJSONObject("records");
				JSONArray recArray = mRecord.getJSONArray("data");


				for (int i = 0; i < recArray.length(); i++) {

					JSONObject jArray = recArray.getJSONObject(i);
					// Numeric fields arrive as strings and are converted here, so "12" becomes 12.
					int id = Integer.valueOf(jArray.getString("id"));
					String test_name = jArray.getString("name");
					String test_instructions = jArray
							.getString("general_instruction");
					int quiz_setting_id = Integer.valueOf(jArray
							.getString("quiz_settings_id"));
					String description = jArray.getString("description");

					int quiz_category_id = Integer.valueOf(jArray
							.getString("quiz_category_id"));
					String quiz_category_name = jArray
							.getString("quiz_category_name");
					int difficulty_level_id = Integer.valueOf(jArray
							.getString("difficulty_level_id"));

					Date openDate = VibeGUIUtility
							.convertToLocalDate(jArray
									.getString("date_open"));
					Date closeDate = VibeGUIUtility
							.convertToLocalDate(jArray
									.getString("date_close"));

					String formattedOpenDate = jArray
							.getString("formatted_date_open");
					String formattedCloseDate = jArray
							.getString("formatted_date_close");

					int attempts = Integer.valueOf(jArray
							.getString("attempts"));

					String shuffling_mode = jArray
							.getString("quiz_shuffling_mode");
					boolean shuffleQuestions;
					// Flags are true only for the exact string "1"; "0", "true" or any other text
					// gives false.
					if (shuffling_mode.equals("1")) {
						shuffleQuestions = true;
					} else {
						shuffleQuestions = false;
					}

					boolean shuffleAnswersB;
					String shuffleAnswers = jArray.getString("is_shuffle_answers");
					if (shuffleAnswers.equals("1")) {
						shuffleAnswersB = true;
					} else {
						shuffleAnswersB = false;
					}

					float total_score = Float.parseFloat(jArray
							.getString("total_score"));
					String time_limit = jArray.getString("time_limit");
					boolean forcedIsComplete = jArray.getString(
							"is_forced_complete").equals("1");
					String password = jArray.getString("password");
					boolean isGraded = jArray.getString("is_graded").equals(
							"1");
					boolean isFeedback = jArray.getString("show_feedbacks")
							.equals("1");
					boolean allowReview = jArray.getString("allow_review")
							.equals("1");
					int passingRate = Integer.valueOf(jArray
							.getString("passing_rate"));
					String stage = jArray.getString("quiz_stage_name");
					// item_count comes from the list payload; parsePreRunData later reuses it from
					// the TestModel passed in as prev.
					int itemCount = Integer.valueOf(jArray
							.getString("item_count"));

					String dateCreated = jArray.getString("date_created");
					Date date_created = VibeGUIUtility.convertToLocalDate(dateCreated);
					TestModel test = new TestModel(id, quiz_setting_id, test_name,
							test_instructions, description, quiz_category_id,
							quiz_category_name, difficulty_level_id, openDate,
							closeDate, attempts, shuffleAnswersB, shuffleQuestions,
							total_score, time_limit, forcedIsComplete, password,
							isGraded, isFeedback, allowReview, passingRate, stage,
							itemCount, date_created,formattedOpenDate,formattedCloseDate);

					testList.add(test);

				}


				Log.d(TAG, "\n  parseTestData testList: " + String.valueOf(testList.size()));

				// Items are set before pagination is read, so a missing pagination block still
				// leaves the parsed items on the returned object.
				rTestList.setItems(testList);

				JSONObject j2 = mRecord.getJSONObject("pagination");

				rTestList
						.setCurrent(Integer.valueOf(j2.getString("current_page")));
				rTestList.setTotalFiltered(j2.getInt("total_filtered"));
				rTestList.setTotalItems(j2.getInt("total_items"));
				rTestList.setTotalPages(j2.getInt("total_pages"));

			}

			return rTestList;
		} catch (JSONException e) {
			e.printStackTrace();
			return rTestList;
		}

	}

	/**
	 * Sends data to the prerun endpoint for one quiz, user and course section; the response is
	 * meant for parsePreRunData.
	 */
	public void postPreRunTest(int userId, int quizId, int cSectionId,JSONObject data) {
		try {

			String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/"+quizId+"/prerun/search/user/" + userId + "/course_section/" + cSectionId;
			Log.d(TAG, "postPreRunTest url: " + url);
			Log.d(TAG, "postPreRunTest json data: " + data.toString());
			HttpClientHelper httpClientHelper = new HttpClientHelper();
			// A non-null body with true, unlike the GET-style calls above; a null data would throw
			// at the log line before this and be caught.
			httpClientHelper.executeInBackground(mContext, url, data, null,
					true, false, null, iClientInterface,
					POST_PRE_RUN_TEST);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the StudentTest a student takes: quiz settings from records.data, questions from
	 * records.questions, and the current attempt if present; returns null when status is not
	 * success or anything fails to parse.
	 */
	public StudentTest parsePreRunData(JSONObject json, int userId, TestModel prev) {
		StudentTest rStudentTest = null;
		try {
			Log.d(TAG,"parsePreRunData data: "+json);
			JSONObject response = json.getJSONObject("records");
			// The status here lives inside records and is compared case-insensitively, unlike the
			// _meta status checked by the list parsers.
			if(response.getString("status").equalsIgnoreCase("success")){
				JSONObject data = response.getJSONObject("data");
				int quizId = Integer.parseInt(data.getString("id"));
				int settingsId = Integer.parseInt(data.getString("quiz_settings_id"));
				String name = data.getString("name");
				String generalInstruction = data.getString("general_instruction");
				String description = data.getString("description");
				int quizCatId = Integer.parseInt(data.getString("quiz_category_id"));
				int quizTypeId = Integer.parseInt(data.getString("quiz_type_id"));
				int learningSkusId = Integer.parseInt(data.getString("learning_skills_id"));
				String quizCategoryName = data.getString("quiz_category_name");
				int difficultyCatId = Integer.parseInt(data.getString("difficulty_level_id"));
				Date dateOpen = VibeGUIUtility.convertToLocalDate(data.getString("date_open"));
				Date dateClose = VibeGUIUtility.convertToLocalDate(data.getString("date_close"));
				int attempts = Integer.parseInt(data.getString("attempts"));
				String questionSort = data.getString("quiz_shuffling_mode");
				boolean chooseRandomly = (questionSort.equals("1")) ? true : false;
				String answerSort = data.getString("is_shuffle_answers");
				boolean randomAnswers = (answerSort.equals("1")) ? true : false;
				String scoring = data.getString("show_score");
				boolean showScore = (scoring.equals("1")) ? true : false;
				String showingResult = data.getString("show_result");
				boolean showResult = (showingResult.equals("1")) ? true : false;
				String correctTag = data.getString("show_correct_answer");
				boolean correctAnswers = (correctTag.equals("1")) ? true : false;
				float totalScore = Float.parseFloat(data.getString("total_score"));
				String timeLimit = data.getString("time_limit");
				String forcedComplete = data.getString("is_forced_complete");
				boolean mustComplete = (forcedComplete.equals("1")) ? true : false;
				String password = data.getString("password");
				int quizStageId = data.getInt("quiz_stage_id");
				// quiz_stage_id is read as an int here; only stage 1 marks the quiz as initial.
				boolean isInitial = (quizStageId == 1) ? true : false;
				String feedback = data.getString("show_feedbacks");
				boolean showFeedback = (feedback.equals("1")) ? true : false;
				String review = data.getString("allow_review");
				boolean allowReview = (review.equals("1")) ? true : false;
				int passingRate = Integer.parseInt(data.getString("passing_rate"));
				String stageName = data.getString("quiz_stage_name");
				// time_remaining sits on records, not on the quiz data, and must be a numeric
				// string.
				int timeRemaining = Integer.parseInt(response.getString("time_remaining"));
				JSONObject attempt;
				int aId;
				int aQuizId;
				int participantsId;
				float score;
				Date timeStart;
				Date timeFinished;
				Date dateCreated;
				Date dateModified;
				boolean deleted;
				Attempt startAttempt = null;
				// Only JSONException is absorbed here, so a missing attempt object leaves
				// startAttempt null while parsing goes on; a non-numeric id throws
				// NumberFormatException to the outer catch instead, and the method then returns
				// null.
				try {
					attempt = response.getJSONObject("attempt");
					aId = Integer.parseInt(attempt.getString("id"));
					aQuizId = Integer.parseInt(attempt.getString("quiz_id"));
					participantsId = Integer.parseInt(attempt.getString("participants_id"));
					score = (float) (attempt.getDouble("score"));
					timeStart = VibeGUIUtility.convertToLocalDate(attempt.getString("time_start"));
					timeFinished = VibeGUIUtility.convertToLocalDate(attempt.getString("time_finish"));
					dateCreated = VibeGUIUtility.convertToLocalDate(attempt.getString("date_created"));
					dateModified = VibeGUIUtility.convertToLocalDate(attempt.getString("date_modified"));
					deleted = (attempt.getInt("is_deleted") == 1) ? true : false;
					startAttempt = new Attempt(aId, aQuizId, participantsId, score, timeStart, timeFinished, dateCreated, dateModified, deleted);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int noOfAttempts = response.getInt("attempts_count");

				ArrayList<QuestionModel> questions = new ArrayList<>();
				JSONArray questionArray = response.getJSONArray("questions");
				for(int i = 0; i < questionArray.length();i++){
					JSONObject question = questionArray.getJSONObject(i);
					// Empty strings for id, type or points are read as 0 rather than failing the
					// parse.
					int qId = Integer.parseInt(question.getString("question_id").isEmpty()?"0":question.getString("question_id"));
					int qTypeId = Integer.parseInt(question.getString("question_type_id").isEmpty()?"0":question.getString("question_type_id"));
					String qName = question.getString("question_text");
					float qPoints = Float.parseFloat(question.getString("points").isEmpty()?"0":question.getString("points"));
					String typeName = question.getString("question_type_name");

					boolean isCaseSensitive = false;
					// A null or absent case flag leaves questions case-insensitive.
					if(!question.isNull("is_case_sensitive")) {
						isCaseSensitive = question.getInt("is_case_sensitive") == 1;
					}
					JSONArray imageArray = question.getJSONArray("question_images");
					ArrayList<TextAndID> imagesChoice = new ArrayList<>();
					for(int j = 0; j < imageArray.length();j++){
						TextAndID question_images = new TextAndID(imageArray.getJSONObject(j).getInt("index"),imageArray.getJSONObject(j).getString("image"));
						// Images whose value equals the empty string are dropped, so the index
						// values kept may have gaps.
						if(!question_images.getValue().equals("")){
							imagesChoice.add(question_images);
						}
					}
					// The template is built from the type id and name only; its hasChoices,
					// isTrueOrFalse, isIdentification and isFillInTheBlanks answers decide which
					// of the three branches below handles the question.
					QuestionTemplate qTemplate =new QuestionTemplate(qTypeId,typeName,"","img/testguru_icons/question/question_types/short_answer.png");
					QuestionModel qModel = new QuestionModel(qTemplate);
					if(qTemplate.hasChoices()){
						ArrayList<TestGuruQuestionChoice> qChoices = new ArrayList<>();
						int correctCount = 0;
						// True/false questions skip number_of_correct_answers and keep a count of
						// 0.
						if(!qTemplate.isTrueOrFalse()){
							correctCount = question.getInt("number_of_correct_answers");
						}

						JSONArray choiceArray = question.getJSONArray("question_choices");
						// A choice question whose choice array is empty is not added to the list
						// at all, so the question count can be lower than the array length.
						if(choiceArray.length() > 0){
							for(int j = 0; j < choiceArray.length(); j++) {
								JSONObject choice = choiceArray.getJSONObject(j);

								int cId = choice.getInt("id");
								int cQuestionId = choice.getInt("question_id");
								String text = choice.getString("text");
								String suggestion = choice.getString("suggestive_feedback");
								int isCorrect = choice.getInt("is_correct");
								int orderNumber = choice.getInt("order_number");
								String choiceImage;
								if (choice.isNull("question_choice_image")) {
									choiceImage = "";
								} else {
									choiceImage = choice.getString("question_choice_image");
								}

								boolean cDeleted = (choice.getInt("is_deleted") == 1) ? true : false;
								// Choice dates use getDateFromString, a fixed local pattern, while
								// quiz dates go through VibeGUIUtility.convertToLocalDate.
								Date cDateCreated = getDateFromString(choice.getString("date_created"));
								Date cDateModified = getDateFromString(choice.getString("date_modified"));
								int student_choice;
								// A null user_choice means unanswered; only a value of 1 marks the
								// choice as picked by the student.
								if(choice.isNull("user_choice")){
									student_choice = 0;
								}  else {
									student_choice = choice.getInt("user_choice");
								}
								boolean userChoice = (student_choice == 1) ? true:false;

								TestGuruQuestionChoice qChoice = new TestGuruQuestionChoice(cId, cQuestionId, text, suggestion,
										isCorrect, orderNumber, choiceImage, cDeleted, cDateCreated, cDateModified, userChoice);


								qChoices.add(qChoice);

							}

							// Shuffled in place once per parse, so each call to this method can
							// give a different choice order for the same response.
							if(randomAnswers){
								Collections.shuffle(qChoices);
							}
							QuestionWithChoices item = new QuestionWithChoices(qId, 0,0,0, difficultyCatId, learningSkusId, "Science Question", qName, "", "", "", qPoints,
									false, null, null, "", "", qTemplate, new ArrayList<String>(), imagesChoice,"", qChoices, "", "", null, null,correctCount);
							questions.add(item);
						}
					}else{
						// Identification and fill-in-the-blank questions get an empty answer set
						// here, since the correct answer is not read in this path.
						if(qTemplate.isIdentification()||qTemplate.isFillInTheBlanks()){
							String choicesText = "";
							JSONArray choiceArray;
							if(question.isNull("question_choices")) {
								choiceArray = new JSONArray();
							}else{
								choiceArray = question.getJSONArray("question_choices");
								// the text of the last choice is kept
								for(int j = 0; j < choiceArray.length(); j++){
									JSONObject object = (JSONObject)choiceArray.get(j);
									if(object.isNull("text")){
										choicesText = "";
									}else{
										choicesText = object.getString("text");
									}
								}
							}
							QuestionIdentification item = new QuestionIdentification(qId,0,0,0, difficultyCatId, learningSkusId, "Science Question", qName, "", "", "", qPoints,
									false, null, null, "", "", qTemplate, new ArrayList<String>(), imagesChoice,"", null,"","","",choicesText);

							item.setCaseSensitive(isCaseSensitive);

							IdentificationAnswer answers = new IdentificationAnswer(0,0, new ArrayList<String>(),"");
							item.setAnswers(answers);
							questions.add(item);
						}else{
							// Any other question type keeps the text of the last choice, and an
							// empty string when question_choices is null.
							String choicesText = "";
							if(!question.isNull("question_choices"))

							{
								JSONArray choiceArray;
								choiceArray = question.getJSONArray("question_choices");
								for (int j = 0; j < choiceArray.length(); j++) {
									JSONObject object = (JSONObject) choiceArray.get(j);
									if (object.isNull("text")) {
										choicesText = "";
									} else {
										choicesText = object.getString("text");
									}
								}
							}
							QuestionModel item = new QuestionModel(qId,0,0,0, difficultyCatId, learningSkusId, "Science Question", qName, "", "", "", qPoints,
									false, null, null, "", "", qTemplate, new ArrayList<String>(), imagesChoice,"", null, "","","",choicesText);

							questions.add(item);
						}
					}

				}

				// prev must be non-null: item count, creation date, expiry and no-expiry flags are
				// copied from it, and a null prev throws into the catch so the method returns
				// null.
				TestModel quiz = new TestModel(quizId,settingsId,userId,name,generalInstruction,description,quizCatId,quizCategoryName,
						difficultyCatId,dateOpen,dateClose,attempts,totalScore,timeLimit,password,
						passingRate,stageName,prev.getItemCount(),prev.getDateCreated(),
						randomAnswers,chooseRandomly,
						showScore,showResult,correctAnswers,prev.isExpired(),mustComplete,isInitial,showFeedback,allowReview,questions,prev.isNoExpiry(),"","");

				quiz.setQuestions(questions);
				// startAttempt may be null here when the response carried no usable attempt.
				rStudentTest = new StudentTest(quiz,noOfAttempts,timeRemaining,startAttempt);
			}

		}catch (Exception e) {
			e.printStackTrace();

		}

		return rStudentTest;
	}

	/**
	 * Parses the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone with a 24-hour
	 * clock; text that does not match prints the stack trace and yields null, so callers may get
	 * null choice dates.
	 */
	@SuppressLint("SimpleDateFormat")
	private Date getDateFromString(String dateToConvert){

		String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Date date = null;
		try {
			date = sdf.parse(dateToConvert);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}


	/**
	 * Same path shape as postPreRunTest but on the run endpoint and with userId as a string; the
	 * response code is POST_RUN_TEST.
	 */
	public void postRunTest(String userId, int quizId, int cSectionId, JSONObject data) {
		try {
			String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/"+quizId+"/run/search/user/" + userId + "/course_section/" + cSectionId;
			Log.d(TAG, "postRunTest url: " + url);
			Log.d(TAG, "postRunTest url: " + data.toString());
			HttpClientHelper httpClientHelper = new HttpClientHelper();
			httpClientHelper.executeInBackground(mContext, url, data, null,
					true, false, null, iClientInterface,
					POST_RUN_TEST);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to the answers/add URL under POST_INITIAL_ANSWERS; the body is sent as given, and a
	 * null data throws at the first log line and is caught.
	 */
	public void postInitialAnswer(int quizId, JSONObject data) {
		try {
			Log.d(TAG,"postInitialAnswer data : "+data.toString());
			String url = VibeConstants.getAPIBaseURL(mContext)+ "/v2/quizzes/"+quizId+"/answers/add";
			Log.d(TAG,"postInitialAnswer url : "+url);
			HttpClientHelper httpClientHelper = new HttpClientHelper();
			httpClientHelper.executeInBackground(mContext, url, data, null,
					true, false, null, iClientInterface,
					POST_INITIAL_ANSWERS);
		}catch(Exception e){
			e.printStackTrace();
		}


	}


	/**
	 * Identical request to postInitialAnswer; only the code POST_ANSWERS differs, which lets the
	 * callback tell the two kinds of answer posts apart.
	 */
	public void postAnswer(int quizId, JSONObject data) {
		try {
			Log.d(TAG,"postAnswer data : "+data.toString());
			String url = VibeConstants.getAPIBaseURL(mContext)+ "/v2/quizzes/"+quizId+"/answers/add";
			Log.d(TAG,"postAnswer url : "+url);
			HttpClientHelper httpClientHelper = new HttpClientHelper();
			httpClientHelper.executeInBackground(mContext, url, data, null,
					true, false, null, iClientInterface,
					POST_ANSWERS);
		}catch(Exception e){
			e.printStackTrace();
		}


	}

	/**
	 * Builds its own body from three ids under the keys qid, uid and cs_id, so callers pass only
	 * numbers; the response code is POST_CHECK_ANSWERS.
	 */
	public void postCheckAnswer(int userId, int qId, int csId) {
		try{
			JSONObject json = new JSONObject();
			json.put("qid",qId);
			json.put("uid",userId);
			json.put("cs_id",csId);
			Log.d(TAG,"postCheckAnswer data : "+String.valueOf(json));
			String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/check/answers";
			Log.d(TAG,"postCheckAnswer url : "+url);
			HttpClientHelper httpClientHelper = new HttpClientHelper();
			httpClientHelper.executeInBackground(mContext, url, json, null,
					true, false, null, iClientInterface,
					POST_CHECK_ANSWERS);
		}
		catch(Exception e){
			e.printStackTrace();
		}




	}


	/**
	 * Requests the roster of one course section; the response is meant for parseStudentList.
	 */
	public void getStudentsByCsId(String cSectionId){


		try {

			String url = VibeConstants.getAPIBaseURL(mContext)
					+ "/v2/courses/studentsbycsid/"+cSectionId;
			Log.d(TAG, "getStudentsByCsId url: " + url);
			HttpClientHelper httpClientHelper = new HttpClientHelper();
			httpClientHelper.executeInBackground(mContext, url, null, null,
					false, false, null, iClientInterface,
					COURSE_GET_STUDENT_BYCSID);

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Never returns null; any missing field throws into the catch and the whole list, including
	 * students already parsed, is replaced by an empty one.
	 */
	public ArrayList<VSmartCourseStudent> parseStudentList(JSONObject json) {

		try {

			ArrayList<VSmartCourseStudent> rStudentList = new ArrayList<VSmartCourseStudent>();
			Log.d(TAG, "[VSmartCourseAPI parseStudentList] response : "+ String.valueOf(json));
			JSONObject meta_json = json.getJSONObject("_meta");

			// Only status is checked here, so a SUCCESS with no records still reads the records
			// key and an absent key falls into the catch.
			if (meta_json.getString("status").equals("SUCCESS")) {

				JSONArray array_json = json.getJSONArray("records");

				for (int i = 0; i < array_json.length(); i++) {

					JSONObject students = array_json.getJSONObject(i);
					// parser
					String id = students.getString("id");
					String firstName = students.getString("first_name");
					String lastName = students.getString("last_name");
					String level = students.getString("level");
					String avatar = students.getString("avatar");
					String contact = students.getString("contact_number");

					String contactNo;
					// A JSON null contact comes back from getString as the text "null", matched in
					// any letter case, and is shown as "--" instead.
					if (contact.equalsIgnoreCase("null"))
						contactNo = "--";
					else
						contactNo = students.getString("contact_number");
					String email = students.getString("email");

					rStudentList.add(new VSmartCourseStudent(id, firstName, lastName, level, avatar, contactNo, email));

				}

			}
			return rStudentList;

		} catch (Exception e) {

			e.printStackTrace();
			return new ArrayList<VSmartCourseStudent>();
		}

	}

	/**
	 * Requests the review of one finished quiz for a user and section; the response is meant for
	 * parseViewResults.
	 */
	public void getViewResults(int userId, int quizId, int cSectionId) {
		try {

			String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/" + quizId + "/test/review/user/" + userId + "/course_section/" + cSectionId;
			Log.d(TAG, "getViewResults url: " + url);
			HttpClientHelper httpClientHelper = new HttpClientHelper();
			httpClientHelper.executeInBackground(mContext, url, null, null,
					false, false, null, iClientInterface,
					GET_VIEW_RESULTS);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Unlike parsePreRunData, JSON errors are thrown to the caller rather than caught; null is
	 * returned only when records.status is not success.
	 */
	public StudentTest parseViewResults(JSONObject response, int userId) throws JSONException {


		StudentTest rStudentTest = null;
		JSONObject meta = response.getJSONObject("_meta");
		// The _meta count is read only for logging, yet _meta and count must exist or this throws.
		int meta_count = meta.getInt("count");
		Log.d(TAG,"parseViewResults count: "+meta_count);
		Log.d(TAG,"parseViewResults count: "+meta_count);

		JSONObject jsonobject = response.getJSONObject("records");

		if(jsonobject.getString("status").equalsIgnoreCase("success")){


			JSONObject quiz = jsonobject.getJSONObject("data");
			int quizId = Integer.parseInt(quiz.getString("id"));
			int settingsId = Integer.parseInt(quiz.getString("quiz_settings_id"));
			String name = quiz.getString("name");
			String generalInstruction = quiz.getString("general_instruction");
			String description = quiz.getString("description");
			int quizCatId = Integer.parseInt(quiz.getString("quiz_category_id"));
			String quizCategoryName = quiz.getString("quiz_category_name");
			int difficultyCatId = Integer.parseInt(quiz.getString("difficulty_level_id"));
			Date dateOpen = VibeGUIUtility.convertToLocalDate(quiz.getString("date_open"));
			Date dateClose = VibeGUIUtility.convertToLocalDate(quiz.getString("date_close"));
			int attempts = Integer.parseInt(quiz.getString("attempts"));
			String questionSort = quiz.getString("quiz_shuffling_mode");
			boolean chooseRandomly = (questionSort.equals("1")) ? true : false;
			String answerSort = quiz.getString("is_shuffle_answers");
			boolean randomAnswers = (answerSort.equals("1")) ? true : false;
			String scoring = quiz.getString("show_score");
			boolean showScore = (scoring.equals("1")) ? true : false;
			String showingResult = quiz.getString("show_result");
			boolean showResult = (showingResult.equals("1")) ? true : false;
			String correctTag = quiz.getString("show_correct_answer");
			boolean correctAnswers = (correctTag.equals("1")) ? true : false;
			float totalScore = Float.parseFloat(quiz.getString("total_score"));
			String timeLimit = quiz.getString("time_limit");
			String forcedComplete = quiz.getString("is_forced_complete");
			boolean mustComplete = (forcedComplete.equals("1")) ? true : false;
			String password = quiz.getString("password");
			// quiz_stage_id is read as a string here, while parsePreRunData reads it as an int;
			// both treat only 1 as initial.
			String quizStageId = quiz.getString("quiz_stage_id");
			boolean isInitial = (quizStageId.equals("1")) ? true : false;
			String feedback = quiz.getString("show_feedbacks");
			boolean showFeedback = (feedback.equals("1")) ? true : false;
			String review = quiz.getString("allow_review");
			boolean allowReview = (review.equals("1")) ? true : false;
			int passingRate = Integer.parseInt(quiz.getString("passing_rate"));
			String stageName = quiz.getString("quiz_stage_name");
			boolean expired = false;


			JSONArray qArray = jsonobject.getJSONArray("questions");
			ArrayList<QuestionModel> questions = new ArrayList<>();
			for(int i = 0; i < qArray.length();i++){
				JSONObject question = qArray.getJSONObject(i);
				int qId = Integer.parseInt(question.getString("question_id").isEmpty()?"0":question.getString("question_id"));
				int qTypeId = Integer.parseInt(question.getString("question_type_id").isEmpty()?"0":question.getString("question_type_id"));
				String typeName = question.getString("question_type_name");
				String qName = question.getString("question_text");
				// A null correct_answer becomes an empty string; it is used only for the plain
				// question type at the end.
				String qAnswer = question.isNull("correct_answer")?"":question.getString("correct_answer");
				float qPoints = Float.parseFloat(question.getString("points").isEmpty()?"0":question.getString("points"));
				float score = Float.parseFloat(question.getString("score").isEmpty()?"0":question.getString("score"));

				boolean isCaseSensitive;

				if(question.isNull("is_case_sensitive")){
					isCaseSensitive = false;
				}else {
					isCaseSensitive = question.getString("is_case_sensitive").equalsIgnoreCase("1");
				}

				JSONArray qFeedback = question.getJSONArray("feedbacks");
				// The feedbacks array must hold at least one object; only the first is used and an
				// empty array throws JSONException to the caller.
				JSONObject qFeedbackContent = qFeedback.getJSONObject(0);

				String generalFeedback = qFeedbackContent.getString("general_feedback");
				String wrongAnswerFeedback = qFeedbackContent.getString("wrong_answer_feedback");
				String correctAnswerFeedback = qFeedbackContent.getString("correct_answer_feedback");
				JSONArray imageArray = question.getJSONArray("question_images");
				ArrayList<TextAndID> imagesChoice = new ArrayList<>();
				for(int k = 0; k < imageArray.length();k++){
					TextAndID question_images = new TextAndID(imageArray.getJSONObject(k).getInt("index"),imageArray.getJSONObject(k).getString("image"));
					if(!question_images.getValue().equals("")){
						imagesChoice.add(question_images);
					}
				}
				QuestionTemplate qTemplate =new QuestionTemplate(qTypeId,typeName,"","img/testguru_icons/question/question_types/short_answer.png");
				QuestionModel qModel = new QuestionModel(qTemplate);

				if(qTemplate.hasChoices()){
					ArrayList<TestGuruQuestionChoice> qChoices = new ArrayList<>();
					JSONArray choiceArray = question.getJSONArray("question_choices");

					if(choiceArray.length() > 0){
						for(int j = 0; j < choiceArray.length(); j++) {
							JSONObject choice = choiceArray.getJSONObject(j);

							// user_choice is read as a string here, so a JSON null gives the text
							// "null" and counts as not chosen, the same as "0".
							String choiceOption = choice.getString("user_choice");

							boolean choiceStatus = false;
							if(choiceOption.equals("1")){
								choiceStatus = true;
							}

							int cId = choice.getInt("id");
							int cQuestionId = choice.getInt("question_id");
							String text = choice.getString("text");
							String suggestion = choice.getString("suggestive_feedback");
							int isCorrect = choice.getInt("is_correct");
							int orderNumber = choice.getInt("order_number");

							String choiceImage;
							if (choice.isNull("question_choice_image")) {
								choiceImage = "";
							} else {
								choiceImage = choice.getString("question_choice_image");
							}

							boolean cDeleted = (choice.getInt("is_deleted") == 1) ? true : false;
							Date cDateCreated = getDateFromString(choice.getString("date_created"));
							Date cDateModified = getDateFromString(choice.getString("date_modified"));
							TestGuruQuestionChoice qChoice = new TestGuruQuestionChoice(cId, cQuestionId, text, suggestion,
									isCorrect, orderNumber, choiceImage, cDeleted, cDateCreated, cDateModified, choiceStatus);

							qChoices.add(qChoice);




						}
						// Unlike the pre-run parser, choices keep the server order, the user id is
						// stored on the question and the feedback texts are filled in.
						QuestionWithChoices item = new QuestionWithChoices(qId,0,userId,0, 0, 0, "title", qName, correctAnswerFeedback, wrongAnswerFeedback, generalFeedback, qPoints,
								false, new Date(), new Date(), "", "", qTemplate, new ArrayList<String>(), imagesChoice,"", qChoices, "", "", "", "");
						item.setScore(score);
						questions.add(item);

					}
				}
				else if(qTemplate.isIdentification()||qTemplate.isFillInTheBlanks()){
					JSONArray choiceArray;
					if(question.isNull("question_choices")) {
						choiceArray = new JSONArray();
					} else{
						choiceArray = question.getJSONArray("question_choices");
					}

					String choicesText = "";
					// The first choice's text is kept here, where the pre-run parser keeps the
					// last.
					if(choiceArray.length() > 0){
						if(choiceArray.getJSONObject(0).isNull("text")){
							choicesText = "";
						}else{
							choicesText = choiceArray.getJSONObject(0).getString("text");
						}
					}

					// Read with getString, so a null correct answer arrives as the text "null"
					// instead of the empty string used in qAnswer.
					String identificationAnswer = question.getString("correct_answer");

					// accepted answers come as a comma separated list
					ArrayList<String> mFillCaps = new ArrayList<>();
					IdentificationAnswer answers = new IdentificationAnswer(0,quizId, mFillCaps,"");
					// Example: "cat,dog" gives ["cat", "dog"] and "cat, dog" gives ["cat", " dog"]
					// with its leading space kept; a string of only commas splits to no parts, so
					// setAnswer is skipped.
					String[] fillInPairs = identificationAnswer.split(",");
					if(fillInPairs.length > 0){
						for(int j = 0;j < fillInPairs.length; j++){
							mFillCaps.add(fillInPairs[j]);
						}
						answers.setAnswer(mFillCaps);
					}

					QuestionModel item = new QuestionIdentification(qId, 0, userId, 0, 0, 0, "title", qName, correctAnswerFeedback, wrongAnswerFeedback, generalFeedback, qPoints,
							false, new Date(), new Date(), "", "", qTemplate, new ArrayList<String>(), imagesChoice,"", "", "","","",choicesText);
					item.setCaseSensitive(isCaseSensitive);
					((QuestionIdentification)item).setAnswers(answers);
					item.setScore(score);
					questions.add(item);
				} else {

					// For the remaining types question_choices is read as raw text rather than as
					// an array.
					String choicesText = question.getString("question_choices");
					QuestionModel item = new QuestionModel(qId,0,userId,0, 0, 0, "title", qName, correctAnswerFeedback, wrongAnswerFeedback, generalFeedback, qPoints,
							false, new Date(), new Date(), "", "", qTemplate, new ArrayList<String>(), imagesChoice,"", "", "", "","",choicesText);
					item.setScore(score);
					item.setCorrectAnswer(qAnswer);
					questions.add(item);
				}


			}

			// The review model uses a fixed item count of 10, a null creation date and expired set
			// to false, since this response supplies none of them.
			TestModel testItem = new TestModel(quizId, settingsId, userId, name, generalInstruction, description, quizCatId, quizCategoryName,
					difficultyCatId,dateOpen,dateClose,attempts,totalScore,timeLimit,password,
					passingRate,stageName,10,null, randomAnswers,chooseRandomly,
					showScore,showResult,correctAnswers,expired,mustComplete,isInitial,showFeedback,allowReview,questions,false,"","");


			int attemptsCount = jsonobject.getInt("attempts_count");
			// test_result and its eight numeric fields must all be present; any missing one throws
			// to the caller after the questions are already parsed.
			JSONObject testResult = jsonobject.getJSONObject("test_result");

			float rTotalScore = (float)(testResult.getDouble("total_score"));
			float rGeneralScore = (float)(testResult.getDouble("general_score"));
			float rPassingScore = (float)(testResult.getDouble("passing_score"));
			int rNoOfCorrect = testResult.getInt("no_of_correct_answers");
			int rNoOfAnswered = testResult.getInt("no_of_answered_questions");
			int rNoOfNotAnswered = testResult.getInt("no_of_not_answered");
			int rNoOfQuestions = testResult.getInt("no_of_questions");
			int rNoOfUnchecked = testResult.getInt("no_of_unchecked");

			TestResult rTestResult = new TestResult(rTotalScore,
					rGeneralScore,
					rPassingScore,
					rNoOfCorrect,
					rNoOfAnswered,
					rNoOfNotAnswered,
					rNoOfQuestions,
					rNoOfUnchecked);

			// This constructor takes a TestResult instead of the time remaining and attempt used
			// by parsePreRunData.
			rStudentTest = new StudentTest(testItem,attemptsCount,rTestResult);

			Log.d(TAG,"parseViewResults size: "+response.toString());

		}else{
			Log.d(TAG,"Fail to Fetch Data");
		}

		return rStudentTest;
	}




}
