/*
 * Builds the curriculum planner server endpoints, starts each request in the background through
 * HttpClientHelper, and turns the JSON responses into model objects. Every request made by one
 * instance goes to the single HttpClientInterface given to the constructor, tagged with one of the
 * integer request codes below. The caller therefore issues a get or attach call first and later
 * passes the returned JSONObject to the matching parse method. Each parse method first checks a
 * "_meta" object for a "success" status and a positive count. Absent or JSON-null fields become -1
 * for numbers and the literal four-letter string "null" for text.
 */
package org.velvalio.vsmart.module.curriculumplanner;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonParseException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;

import symevia.helper.filedownloadr.FileDownload;
import symevia.helper.filedownloadr.IFileDownloader;
import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class CurriculumPlannerAPI {

	/**
	 * Request codes passed to executeInBackground with each call. getCurriculumList and
	 * getCurriculumList2 both send GET_CURRICULUM_LIST. GET_DOWNLOAD_PDF is used by
	 * getGeneratePdf, not by downloadPDF, which goes through FileDownload and takes no code.
	 */
	public static final int GET_CURRICULUM_LIST = 1;
	public static final int GET_CURRICULUM_DETAILS = 2;
	public static final int GET_CURRICULUM_APPROVED = 3;
	public static final int GET_LEARNING_COMPETENCIES = 4;
	public static final int ATTACH_TO_LESSON_PLAN = 5;
	public static final int GET_LEARNING_COMPETENCIES_BY_LESSONPLAN = 6;
	public static final int GET_COURSE_CATEGORY_LIST = 7;
	public static final int GET_DOWNLOAD_PDF = 8;

	private Context mContext;
	private String TAG = "CURRICULUMPLANNERAPI";
	/**
	 * Shared callback for every HttpClientHelper request this instance starts, whichever method
	 * started it.
	 */
	private HttpClientInterface mInterface;
	/**
	 * Supplies the user ID that getCurriculumList2 and getCourseCategoryList put into their URL
	 * paths.
	 */
	private VibeVSmartProfile mProfile;

	/**
	 * The profile is created once here from the same Context that is later used to read the API
	 * base URL for every call.
	 */
	public CurriculumPlannerAPI(Context context, HttpClientInterface inter) {
		mContext = context;
		mInterface = inter;
		mProfile = new VibeVSmartProfile(mContext);

	}

	/**
	 * Unlike the read calls, this is the only request that passes a body (params) and true as the
	 * fifth executeInBackground argument. lessonPlanId and userId are concatenated into the path
	 * without encoding, so a null argument becomes the text "null" in the URL.
	 */
	public void attachToLessonPlan(JSONObject params, String lessonPlanId,
			String userId) {
		Log.d(TAG, "attachCurriculumToLessonPlan  ");
		String url = VibeConstants.getAPIBaseURL(mContext)
				+ "/v1/curriculum/set/lessonplan/" + lessonPlanId + "/user/"
				+userId;
		Log.d(TAG, "URL  : " + url);
		new HttpClientHelper().executeInBackground(mContext, url, params, null,
				true, false, null, mInterface, ATTACH_TO_LESSON_PLAN);
	}

	/**
	 * Unfiltered list from the v1 endpoint; its response has the shape parseCurriculumList reads.
	 */
	public void getCurriculumList() {
		Log.d(TAG, "getCurriculumList  ");
		String url = VibeConstants.getAPIBaseURL(mContext)
				+ "/v1/curriculum/list/curriculum";
		Log.d(TAG, "URL  : " + url);
		new HttpClientHelper().executeInBackground(mContext, url, null, null,
				false, false, null, mInterface, GET_CURRICULUM_LIST);
	}

	/**
	 * v2 variant scoped to one course category and the profile's current user. For category 4 the
	 * path ends "/v2/curriculum/list/course_category/4/user_id/" followed by the user ID. It
	 * reuses GET_CURRICULUM_LIST, so its responses carry the same code as getCurriculumList.
	 */
	public void getCurriculumList2(int courseCategoryId){
		Log.d(TAG, "getCurriculumList  ");
		String url = VibeConstants.getAPIBaseURL(mContext)
				+ "/v2/curriculum/list/course_category/"
				+ courseCategoryId + "/user_id/" + mProfile.getUserID();
		Log.d(TAG, "URL  : " + url);
		new HttpClientHelper().executeInBackground(mContext, url, null, null,
				false, false, null, mInterface, GET_CURRICULUM_LIST);
	}

	/**
	 * For curriculumId 12 the URL is the base URL plus "/v1/curriculum/12/details". The response
	 * has a single "records" object, read by parseCurriculumDetails.
	 */
	public void getCurriculumDetails(int curriculumId) {
		Log.d(TAG, "getCurriculumDetails  ");
		String url = VibeConstants.getAPIBaseURL(mContext)
				+ "/v1/curriculum/" + curriculumId + "/details";
		Log.d(TAG, "URL  : " + url);
		new HttpClientHelper().executeInBackground(mContext, url, null, null,
				false, false, null, mInterface, GET_CURRICULUM_DETAILS);
	}

	/**
	 * Returns records in the flat list shape that parseApprovedCurriculumList reads.
	 */
	public void getApprovedCurriculumList() {
		Log.d(TAG, "getApprovedCurriculums  ");
		String url = VibeConstants.getAPIBaseURL(mContext)
				+ "/v1/curriculum/list/curriculum/approved";
		Log.d(TAG, "URL  : " + url);
		new HttpClientHelper().executeInBackground(mContext, url, null, null,
				false, false, null, mInterface, GET_CURRICULUM_APPROVED);
	}

	/**
	 * Competencies are looked up by period, such as a period_id taken from a
	 * CurriculumPlannerModelPeriod; parseLearningCompetencies reads the response.
	 */
	public void getLearningCompetencies(int periodId) {
		Log.d(TAG, "getLearningCompetencies  ");
		String url = VibeConstants.getAPIBaseURL(mContext)
						+"/v1/curriculum/list/learningcompetencies/period/"+periodId;
		Log.d(TAG, "URL  : " + url);
		new HttpClientHelper().executeInBackground(mContext, url, null, null,
										false, false, null, mInterface, GET_LEARNING_COMPETENCIES);
	}
	/**
	 * The lesson plan ID is appended to the path as given, with no encoding.
	 */
	public void getLearningCompetenciesByLessonPlan(String lessonPlanId) {
		Log.d(TAG, "getLearningCompetenciesByLessonPlan  ");
		String url = VibeConstants.getAPIBaseURL(mContext)
				+"/v1/curriculum/list/lessonplan/"+lessonPlanId;
		Log.d(TAG, "URL  : " + url);
		new HttpClientHelper().executeInBackground(mContext, url, null, null,
				false, false, null, mInterface,
				GET_LEARNING_COMPETENCIES_BY_LESSONPLAN);
	}

	/**
	 * Returns a list only when _meta.status equals "success" in any letter case and _meta.count is
	 * above 0. For example, {"status":"SUCCESS","count":2} passes, while a missing or zero count
	 * returns null even if "records" is non-empty. The loop runs over the actual length of
	 * "records", not over count. Any JSON error, such as a non-numeric string in an int field,
	 * discards the records already built and returns null.
	 */
	public ArrayList<CurriculumPlannerModel> parseCurriculumList(JSONObject jsonObj){
		try {
			JSONObject mObjMeta 		= jsonObj.getJSONObject("_meta");
			String status 				= mObjMeta.isNull("status") ? "null" : mObjMeta.getString("status");
			int count 					= mObjMeta.isNull("count") ? 0 : mObjMeta.getInt("count");

			if(status.equalsIgnoreCase("success") && count > 0){
				ArrayList<CurriculumPlannerModel> list =	new ArrayList<CurriculumPlannerModel>();
				JSONArray mArrRecords		= jsonObj.getJSONArray("records");

				for(int i = 0; i < mArrRecords.length(); i++){
					JSONObject mObjRecords = mArrRecords.getJSONObject(i);
					CurriculumPlannerModel model = new CurriculumPlannerModel();

					// org.json's isNull is true both for an absent key and for an explicit JSON
					// null, so either gives -1 here.
					model.setCurriculum_id(mObjRecords.isNull("curriculum_id") ? -1 : mObjRecords.getInt("curriculum_id"));
					model.setCurriculum_template_id(mObjRecords.isNull("curriculum_template_id") ? -1 : mObjRecords.getInt("curriculum_template_id"));
					model.setCurriculum_template_name(mObjRecords.isNull("curriculum_template_name") ? "null" : mObjRecords.getString("curriculum_template_name"));
					model.setCurriculum_title(mObjRecords.isNull("curriculum_title") ? "null" : mObjRecords.getString("curriculum_title"));
					model.setCurriculum_description(mObjRecords.isNull("curriculum_description") ? "null" : mObjRecords.getString("curriculum_description"));
					model.setCurriculum_status(mObjRecords.isNull("curriculum_status") ? -1 : mObjRecords.getInt("curriculum_status"));
					model.setCurriculum_status_remarks(mObjRecords.isNull("curriculum_status_remarks") ? "null" : mObjRecords.getString("curriculum_status_remarks"));
					model.setCourse_id(mObjRecords.isNull("course_id") ? -1 : mObjRecords.getInt("course_id"));
					model.setCourse_name(mObjRecords.isNull("course_name") ? "null" : mObjRecords.getString("course_name"));
					model.setGrade_level_id(mObjRecords.isNull("grade_level_id") ? -1 : mObjRecords.getInt("grade_level_id"));
					model.setGrade_level_name(mObjRecords.isNull("grade_level_name") ? "null" : mObjRecords.getString("grade_level_name"));
					model.setSchool_profile_id(mObjRecords.isNull("school_profile_id") ? -1 : mObjRecords.getInt("school_profile_id"));
					model.setSchool_profile_name(mObjRecords.isNull("school_profile_name") ? "null" : mObjRecords.getString("school_profile_name"));
					model.setSy_id(mObjRecords.isNull("sy_id") ? -1 : mObjRecords.getInt("sy_id"));
					model.setSy_name(mObjRecords.isNull("sy_name") ? "null" : mObjRecords.getString("sy_name"));
					model.setCreated_by(mObjRecords.isNull("created_by") ? "null" : mObjRecords.getString("created_by"));
					model.setDate_created(mObjRecords.isNull("date_created") ? "null" : mObjRecords.getString("date_created"));
					model.setDate_modified(mObjRecords.isNull("date_modified") ? "null" : mObjRecords.getString("date_modified"));
					// Only this parser reads "effectivity"; the approved and details parsers leave
					// it unset.
					model.setEffectivity(mObjRecords.isNull("effectivity") ? "null" : mObjRecords.getString("effectivity"));

					list.add(model);

				}

                return list;
			}

		} catch (JsonParseException e2) {
			e2.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		// Reached on a non-success status, a count of 0, or any caught exception, so callers must
		// null-check.
		return null;
	}

	/**
	 * Same checks and record fields as parseCurriculumList, minus effectivity, filling
	 * CurriculumPlannerApprovedModel. Only JsonParseException and JSONException are caught here.
	 * Any other exception, such as a NullPointerException from a null jsonObj, propagates to the
	 * caller instead of producing null.
	 */
	public ArrayList<CurriculumPlannerApprovedModel> parseApprovedCurriculumList(JSONObject jsonObj){
		try {

			JSONObject mObjMeta 		= jsonObj.getJSONObject("_meta");
			String status 				= mObjMeta.isNull("status") ? "null" : mObjMeta.getString("status");
			int count 					= mObjMeta.isNull("count") ? 0 : mObjMeta.getInt("count");

			if(status.equalsIgnoreCase("success") && count > 0){
				ArrayList<CurriculumPlannerApprovedModel> list 	= new ArrayList<CurriculumPlannerApprovedModel>();
				JSONArray mArrRecords		= jsonObj.getJSONArray("records");

				for(int i = 0; i < mArrRecords.length(); i++){

					JSONObject mObjRecords =  mArrRecords.getJSONObject(i);
					CurriculumPlannerApprovedModel model = new CurriculumPlannerApprovedModel();

					model.setCurriculumId(mObjRecords.isNull("curriculum_id") ? -1 : mObjRecords.getInt("curriculum_id"));
					model.setCurriculumTemplateId(mObjRecords.isNull("curriculum_template_id") ? -1 : mObjRecords.getInt("curriculum_template_id"));
					model.setCurriculumTemplateName(mObjRecords.isNull("curriculum_template_name") ? "null" : mObjRecords.getString("curriculum_template_name"));
					model.setCurriculumTitle(mObjRecords.isNull("curriculum_title") ? "null" : mObjRecords.getString("curriculum_title"));
					model.setCurriculumDescription(mObjRecords.isNull("curriculum_description") ? "null" : mObjRecords.getString("curriculum_description"));
					model.setCurriculumStatus(mObjRecords.isNull("curriculum_status") ? -1 : mObjRecords.getInt("curriculum_status"));
					model.setCurriculumStatusRemarks(mObjRecords.isNull("curriculum_status_remarks") ? "null" : mObjRecords.getString("curriculum_status_remarks"));
					model.setCourseId(mObjRecords.isNull("course_id") ? -1 : mObjRecords.getInt("course_id"));
					model.setCourseName(mObjRecords.isNull("course_name") ? "null" : mObjRecords.getString("course_name"));
					model.setGradeLevelId(mObjRecords.isNull("grade_level_id") ? -1 : mObjRecords.getInt("grade_level_id"));
					model.setGradeLevelName(mObjRecords.isNull("grade_level_name") ? "null" : mObjRecords.getString("grade_level_name"));
					model.setSchoolProfileId(mObjRecords.isNull("school_profile_id") ? -1 : mObjRecords.getInt("school_profile_id"));
					model.setSchoolProfileName(mObjRecords.isNull("school_profile_name") ? "null" : mObjRecords.getString("school_profile_name"));
					model.setSyId(mObjRecords.isNull("sy_id") ? -1 : mObjRecords.getInt("sy_id"));
					model.setSyName(mObjRecords.isNull("sy_name") ? "null" : mObjRecords.getString("sy_name"));
					model.setCreatedBy(mObjRecords.isNull("created_by") ? "null" : mObjRecords.getString("created_by"));
					model.setDateCreated(mObjRecords.isNull("date_created") ? "null" : mObjRecords.getString("date_created"));
					model.setDateModified(mObjRecords.isNull("date_modified") ? "null" : mObjRecords.getString("date_modified"));

					list.add(model);

				}

                return list;
			}

		} catch (JsonParseException e2) {
			e2.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		return null;
	}

	/**
	 * Here "records" is a single object, not an array. It is walked three levels deep: periods,
	 * then content, then content_values, tags and lesson_plans. Each of those four arrays is read
	 * with getJSONArray, with no isNull default. A single missing array anywhere therefore throws,
	 * and the catch-all below returns null for the whole curriculum.
	 */
	public CurriculumPlannerModel parseCurriculumDetails(JSONObject jsonObj){
		try {
			JSONObject mObjMeta 		= jsonObj.getJSONObject("_meta");
			String status 				= mObjMeta.isNull("status") ? "null" : mObjMeta.getString("status");
			int count 					= mObjMeta.isNull("count") ? 0 : mObjMeta.getInt("count");

			if(status.equalsIgnoreCase("success") && count > 0){

				JSONObject mJsonObjRecords				= jsonObj.getJSONObject("records");
				CurriculumPlannerModel model			= new CurriculumPlannerModel();
				model.setCurriculum_id(mJsonObjRecords.isNull("curriculum_id") ? -1 : mJsonObjRecords.getInt("curriculum_id"));
				model.setCurriculum_template_id(mJsonObjRecords.isNull("curriculum_template_id") ? -1 : mJsonObjRecords.getInt("curriculum_template_id"));
				model.setCurriculum_template_name(mJsonObjRecords.isNull("curriculum_template_name") ? "null" : mJsonObjRecords.getString("curriculum_template_name"));
				model.setCurriculum_title(mJsonObjRecords.isNull("curriculum_title") ? "null" : mJsonObjRecords.getString("curriculum_title"));
				model.setCurriculum_description(mJsonObjRecords.isNull("curriculum_description") ? "null" : mJsonObjRecords.getString("curriculum_description"));
				model.setCurriculum_status(mJsonObjRecords.isNull("curriculum_status") ? -1 : mJsonObjRecords.getInt("curriculum_status"));
				model.setCurriculum_status_remarks(mJsonObjRecords.isNull("curriculum_status_remarks") ? "null" : mJsonObjRecords.getString("curriculum_status_remarks"));
				model.setCourse_id(mJsonObjRecords.isNull("course_id") ? -1 : mJsonObjRecords.getInt("course_id"));
				model.setCourse_name(mJsonObjRecords.isNull("course_name") ? "null" : mJsonObjRecords.getString("course_name"));
				model.setGrade_level_id(mJsonObjRecords.isNull("grade_level_id") ? -1 : mJsonObjRecords.getInt("grade_level_id"));
				model.setGrade_level_name(mJsonObjRecords.isNull("grade_level_name") ? "null" : mJsonObjRecords.getString("grade_level_name"));
				model.setSchool_profile_id(mJsonObjRecords.isNull("school_profile_id") ? -1 : mJsonObjRecords.getInt("school_profile_id"));
				model.setSchool_profile_name(mJsonObjRecords.isNull("school_profile_name") ? "null" : mJsonObjRecords.getString("school_profile_name"));
				model.setSy_id(mJsonObjRecords.isNull("sy_id") ? -1 : mJsonObjRecords.getInt("sy_id"));
				model.setSy_name(mJsonObjRecords.isNull("sy_name") ? "null" : mJsonObjRecords.getString("sy_name"));
				model.setCreated_by(mJsonObjRecords.isNull("created_by") ? "null" : mJsonObjRecords.getString("created_by"));
				model.setDate_created(mJsonObjRecords.isNull("date_created") ? "null" : mJsonObjRecords.getString("date_created"));
				model.setDate_modified(mJsonObjRecords.isNull("date_modified") ? "null" : mJsonObjRecords.getString("date_modified"));

				ArrayList<CurriculumPlannerModelPeriod> mArrPeriod 	= new ArrayList<CurriculumPlannerModelPeriod>();
				JSONArray mArrJsonObjPeriods				= mJsonObjRecords.getJSONArray("periods");

				//PERIODS
				for(int i = 0; i < mArrJsonObjPeriods.length(); i++){

					JSONObject mJsonObjPeriod					= mArrJsonObjPeriods.getJSONObject(i);
					CurriculumPlannerModelPeriod modelPeriod	= new CurriculumPlannerModelPeriod();
					// The raw JSON text of the period's content array is kept alongside the parsed
					// Content list built from the same array below.
					modelPeriod.setCurriculum_content(mJsonObjPeriod.getJSONArray("content").toString());
					modelPeriod.setPeriod_id(mJsonObjPeriod.isNull("period_id") ? -1 : mJsonObjPeriod.getInt("period_id"));
					modelPeriod.setName(mJsonObjPeriod.isNull("name") ? "null" : mJsonObjPeriod.getString("name"));
					modelPeriod.setDate_created(mJsonObjPeriod.isNull("date_created") ? "null" : mJsonObjPeriod.getString("date_created"));
					modelPeriod.setDate_modified(mJsonObjPeriod.isNull("date_modified") ? "null" : mJsonObjPeriod.getString("date_modified"));

					ArrayList<CurriculumPlannerModelPeriod.Content> mArrContent = new ArrayList<CurriculumPlannerModelPeriod.Content>();
					JSONArray mArrJsonObjCntnts 			= mJsonObjPeriod.getJSONArray("content");
					CurriculumPlannerModelPeriod.Content modelCtnt;


					//CONTENT
					for(int j = 0; j < mArrJsonObjCntnts.length(); j++){
						JSONObject mJsonObjCntnt 		= mArrJsonObjCntnts.getJSONObject(j);
						// Content, ContentValues and Tags are created through modelPeriod, so each
						// belongs to the period object it was parsed under.
						modelCtnt 						= modelPeriod.new Content();

						modelCtnt.setContent_id(mJsonObjCntnt.isNull("content_id") ? -1 : mJsonObjCntnt.getInt("content_id"));
						modelCtnt.setDomain(mJsonObjCntnt.isNull("domain") ? "null" : mJsonObjCntnt.getString("domain"));
						modelCtnt.setDate_created(mJsonObjCntnt.isNull("date_created") ? "null" : mJsonObjCntnt.getString("date_created"));
						modelCtnt.setDate_modified(mJsonObjCntnt.isNull("date_modified") ? "null" : mJsonObjCntnt.getString("date_modified"));

						ArrayList<CurriculumPlannerModelPeriod.ContentValues> mArrContentValues 	= new ArrayList<CurriculumPlannerModelPeriod.ContentValues>();
						JSONArray mArrJsonObjContntValues			= mJsonObjCntnt.getJSONArray("content_values");
						CurriculumPlannerModelPeriod.ContentValues modelContntVal;


						//CONTENT VALUES
						for(int k = 0; k < mArrJsonObjContntValues.length(); k ++){

							JSONObject mJsonObjContntValue = mArrJsonObjContntValues.getJSONObject(k);
							modelContntVal = modelPeriod.new ContentValues();

							modelContntVal.setContent_column_id(mJsonObjContntValue.isNull("content_column_id") ? -1 : mJsonObjContntValue.getInt("content_column_id"));
							modelContntVal.setContent_column_index(mJsonObjContntValue.isNull("content_column_index") ? -1 : mJsonObjContntValue.getInt("content_column_index"));
							modelContntVal.setContent_column_value_id(mJsonObjContntValue.isNull("content_column_value_id") ? -1 : mJsonObjContntValue.getInt("content_column_value_id"));
							modelContntVal.setContent_column_value(mJsonObjContntValue.isNull("content_column_value") ? "null" : mJsonObjContntValue.getString("content_column_value"));
							modelContntVal.setContent_column_name(mJsonObjContntValue.isNull("content_column_value_name") ? "null" : mJsonObjContntValue.getString("content_column_value_name"));
							modelContntVal.setDate_created(mJsonObjContntValue.isNull("date_created") ? "null" : mJsonObjContntValue.getString("date_created"));
							modelContntVal.setDate_modified(mJsonObjContntValue.isNull("date_modified") ? "null" : mJsonObjContntValue.getString("date_modified"));

							mArrContentValues.add(modelContntVal);

						}

						modelCtnt.setContent_values(mArrContentValues);

						ArrayList<CurriculumPlannerModelPeriod.Tags> mArrTags 	= new ArrayList<CurriculumPlannerModelPeriod.Tags>();
						JSONArray mArrJsonObjTags				= mJsonObjCntnt.getJSONArray("tags");
						CurriculumPlannerModelPeriod.Tags modelTags;

						//TAGS
						for(int k = 0; k < mArrJsonObjTags.length(); k ++){

							JSONObject mJsonObjTag 	= mArrJsonObjTags.getJSONObject(k);
							modelTags 				= modelPeriod.new Tags();

							modelTags.setTag_id(mJsonObjTag.isNull("tag_id") ? -1 : mJsonObjTag.getInt("tag_id"));
							modelTags.setTag_lookup_id(mJsonObjTag.isNull("tag_lookup_id") ? -1 : mJsonObjTag.getInt("tag_lookup_id"));
							modelTags.setTag_value(mJsonObjTag.isNull("tag_value") ? "null" : mJsonObjTag.getString("tag_value"));
							modelTags.setDate_created(mJsonObjTag.isNull("date_created") ? "null" : mJsonObjTag.getString("date_created"));
							modelTags.setDate_modified(mJsonObjTag.isNull("date_modified") ? "null" : mJsonObjTag.getString("date_modified"));

							mArrTags.add(modelTags);

						}
						modelCtnt.setTags(mArrTags);

						ArrayList<LessonPlan> mArrLessonPlans 	= new ArrayList<LessonPlan>();
						JSONArray mJsonObjLessonPlan			= mJsonObjCntnt.getJSONArray("lesson_plans");

						Log.d("TESTCURR",mJsonObjLessonPlan.toString());

						//LESSON PLANS
						for(int k = 0; k < mJsonObjLessonPlan.length(); k ++){
							JSONObject json = mJsonObjLessonPlan.getJSONObject(k);

							Log.d("TESTCURR",json.toString());

							// Both keys are read with getString and no default, so a lesson plan
							// entry missing "id" or "lesson_plan_id" throws and the details parse
							// returns null.
							LessonPlan lessonplan = new LessonPlan(json.getString("id"),json.getString("lesson_plan_id"));
							mArrLessonPlans.add(lessonplan);
						}
						modelCtnt.setLesson_plans(mArrLessonPlans);

						mArrContent.add(modelCtnt);
					}

					modelPeriod.setContent(mArrContent);


					mArrPeriod.add(modelPeriod);

				}
				model.setPeriods(mArrPeriod);

				// Only the success path returns a model; every other path ends in the null below.
				return model;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each record becomes one LearningComptenciesModel, with its content_values mapped to
	 * LearningCompetency items. Unlike the details parse, this one reads neither tags, lesson
	 * plans, nor column ID and index. It uses the same success and positive-count gate, returning
	 * null otherwise or on a JSON error.
	 */
	public ArrayList<LearningComptenciesModel> parseLearningCompetencies (JSONObject jsonObj){
		try {

			JSONObject mObjMeta 		= jsonObj.getJSONObject("_meta");
			String status 				= mObjMeta.isNull("status") ? "null" : mObjMeta.getString("status");
			int count 					= mObjMeta.isNull("count") ? 0 : mObjMeta.getInt("count");

			if(status.equalsIgnoreCase("success") && count > 0){
				JSONArray mArrJsonObjRecords					= jsonObj.getJSONArray("records");

				ArrayList<LearningComptenciesModel> listModel	= new ArrayList<LearningComptenciesModel>();

				for(int i = 0; i < mArrJsonObjRecords.length(); i++){

					JSONObject mJsonObjRecord			= mArrJsonObjRecords.getJSONObject(i);

					LearningComptenciesModel model 		= new LearningComptenciesModel();
					model.setContent_id(mJsonObjRecord.isNull("content_id") ? -1 : mJsonObjRecord.getInt("content_id"));
					model.setDomain(mJsonObjRecord.isNull("domain") ? "null" : mJsonObjRecord.getString("domain"));
					model.setDate_created(mJsonObjRecord.isNull("date_created") ? "null" : mJsonObjRecord.getString("date_created"));
					model.setDate_modified(mJsonObjRecord.isNull("date_modified") ? "null" : mJsonObjRecord.getString("date_modified"));

					JSONArray mArrJsonObjContentValues 		= mJsonObjRecord.getJSONArray("content_values");
					ArrayList<LearningCompetency> mArr		= new ArrayList<LearningCompetency>();

					// An empty content_values array yields an empty list, not null, on the model.
					for(int j = 0; j < mArrJsonObjContentValues.length(); j++){

						JSONObject mJsonObjCntntValues		= mArrJsonObjContentValues.getJSONObject(j);
						LearningCompetency model1 			= new LearningCompetency();

						model1.setContent_column_value_id(mJsonObjCntntValues.isNull("content_column_value_id") ? -1 : mJsonObjCntntValues.getInt("content_column_value_id"));
						model1.setContent_column_value(mJsonObjCntntValues.isNull("content_column_value") ? "null" : mJsonObjCntntValues.getString("content_column_value"));
						model1.setContent_column_name(mJsonObjCntntValues.isNull("content_column_name") ? "null" : mJsonObjCntntValues.getString("content_column_name"));
						model1.setDate_created(mJsonObjCntntValues.isNull("date_created") ? "null" : mJsonObjCntntValues.getString("date_created"));
						model1.setDate_modified(mJsonObjCntntValues.isNull("date_modified") ? "null" : mJsonObjCntntValues.getString("date_modified"));

						mArr.add(model1);


					}
					model.setContent_values(mArr);

					listModel.add(model);

				}

                return listModel;

			}

		} catch (JsonParseException e2) {
			e2.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		return null;
	}

	/**
	 * Categories are requested per user, using the ID from the profile built in the constructor.
	 */
	public void getCourseCategoryList() {
		String url = VibeConstants.getAPIBaseURL(mContext)
				+ "/v2/courses/category/user/" + mProfile.getUserID();
		Log.d(TAG, "getCourseCategoryList URL  : " + url);
		new HttpClientHelper().executeInBackground(mContext, url, null, null,
				false, false, null, mInterface, GET_COURSE_CATEGORY_LIST);
	}

	/**
	 * The list is allocated before the try block, so this method never returns null. A failed
	 * status or a zero count gives an empty list. A JSONException partway through returns the
	 * categories already added, not an empty list.
	 */
	public ArrayList<CourseCategoryModel> parseCourseCategories(JSONObject result) {
		ArrayList<CourseCategoryModel> listCategories = new ArrayList<CourseCategoryModel>();
		try {
			JSONObject mObjMeta = result.getJSONObject("_meta");
			String status = mObjMeta.isNull("status") ? "null"
					: mObjMeta.getString("status");
			int count = mObjMeta.isNull("count") ? 0 : mObjMeta.getInt("count");

			if (status.equalsIgnoreCase("success") && count > 0) {
				JSONArray jsonArryCats = result.getJSONArray("records");

				for (int i = 0; i < jsonArryCats.length(); i++) {
					JSONObject jObj = jsonArryCats.getJSONObject(i);

					// The ID arrives as a string and is converted, so "7" becomes 7. A value that
					// is not a number throws NumberFormatException, which neither catch clause
					// handles.
					int id = Integer.valueOf(jObj.getString("id"));
					// code, name and description have no isNull defaults, so a missing key raises
					// JSONException and stops the loop at that record.
					String code = jObj.getString("code");
					String name = jObj.getString("name");
					String description = jObj.getString("description");

					listCategories.add(new CourseCategoryModel(id, code, name,
							description));
				}

				return listCategories;

			}
		} catch (JsonParseException e2) {
			e2.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		// Reached when the status check fails or after a caught exception, returning whatever was
		// collected.
		return listCategories;
	}

	/**
	 * Bypasses HttpClientHelper and mInterface: the file download is started through FileDownload,
	 * with results going to ifd, and out is passed through unchanged. For id 9 the URL ends
	 * "/v1/curriculum/9/download/pdf". The log line runs after executeDownload returns.
	 */
	public void downloadPDF(int id, String out,IFileDownloader ifd){
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/curriculum/" +id +"/download/pdf";
		FileDownload file = new FileDownload(mContext);
		file.executeDownload(url, out, ifd);
		Log.d("TEST", "[CurriculumPlannerAPI] downloadPDF url: " + url);
	}

	/**
	 * idOfCategory fills the curriculum segment of the path. For ("3", "abc", "5") the URL is the
	 * base URL plus "/v1/curriculum/3/download/pdf/uuid/abc/coursecategory/5?is_mobile". is_mobile
	 * is a query key with no value, and no argument is encoded.
	 */
	public void getGeneratePdf(String idOfCategory, String idOfLesson, String idOfCourseCategory){
		Log.d(TAG, "getGeneratePdf  ");
		String url = VibeConstants.getAPIBaseURL(mContext)
				+ "/v1/curriculum/" + idOfCategory +
				"/download/pdf/uuid/" + idOfLesson +
				"/coursecategory/" + idOfCourseCategory + "?is_mobile";
		Log.d(TAG, "URL  : " + url);
		new HttpClientHelper().executeInBackground(mContext, url, null, null,
				false, false, null, mInterface, GET_DOWNLOAD_PDF);
	}

}
