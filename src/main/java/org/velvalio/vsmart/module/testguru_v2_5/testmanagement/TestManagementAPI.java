/*
 * Builds requests for a course, test-approval and test-comment web API, starts each one through
 * HttpClientHelper in the background, and turns the JSON replies into Course, GetTests and
 * GetComment objects. Each request hands the helper the shared HttpClientInterface and one of the
 * request codes, so the callback can tell which request a reply belongs to and pick the matching
 * parse method (GET_COURSES with parseCourses, GET_TESTS with parseTests, GET_COMMENTS with
 * parseComments). Each parse method reads data only when _meta.status equals "success", ignoring
 * case. On a JSONException it logs the stack trace and returns whatever it had built so far.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class TestManagementAPI {
	
	public static final String TAG = "TestManagementAPI";
	private Context mContext;
	private HttpClientInterface mInterface;
	/**
	 * Request codes are passed as the last argument of executeInBackground and are the only thing
	 * that separates replies on the shared callback, so each value must stay distinct.
	 */
	public static final int GET_COURSES = 6001;
	public static final int GET_TESTS = 6002;
	public static final int POST_APPROVE_TEST = 6003;
	public static final int GET_COMMENTS = 6004;
	public static final int POST_ADD_COMMENT = 6005;
	public static final int POST_EDIT_COMMENT = 6006;
	public static final int POST_DELETE_COMMENT = 6007;


	/**
	 * The context is used to resolve the API base URL and is passed to every helper call; the
	 * interface receives the replies for all seven request kinds.
	 */
	public TestManagementAPI(Context context, HttpClientInterface interfaze)
	{
		this.mContext = context;
		this.mInterface = interfaze;
	}
	
	/**
	 * Sends a request with no JSON body for the courses the given user coordinates; the reply
	 * arrives on the callback under GET_COURSES.
	 */
	public void getCourses(int user_id)
	{
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/courses/search/coordinated/" + user_id;
		HttpClientHelper httpHelper = new HttpClientHelper();
		httpHelper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_COURSES);
		Log.d(TAG, "getCourses url: " + url);
	}
	
	/**
	 * On success the list always starts with a synthetic "All Courses" entry, so n records give
	 * n+1 items, while a non-success status gives an empty list.
	 */
	public ArrayList<Course> parseCourses(JSONObject jsonObject)
	{
		Log.d(TAG, "parseCourses jsonObject: " + jsonObject);
		ArrayList<Course> courseList = new ArrayList<Course>();
		try {
			JSONObject _metaJson = jsonObject.isNull("_meta") ? new JSONObject() : jsonObject.getJSONObject("_meta");
			String status = _metaJson.isNull("status") ? "" : _metaJson.getString("status");
			if(status.equalsIgnoreCase("success"))
			{
				// Id -1 matches the sentinel that getTests turns into an empty course_id filter,
				// so picking this entry lists tests from every course.
				Course allCourses = new Course();
				allCourses.setId(-1);
				allCourses.setName("All Courses");
				allCourses.setInitial("");
				allCourses.setDescription("");
				allCourses.setCourse_code("");
				courseList.add(allCourses);
				// get throws when "records" is absent, and the catch then returns only the "All
				// Courses" entry; a records value that is not an array is skipped the same way.
				Object records = jsonObject.get("records");
				if(records instanceof JSONArray)
				{
					JSONArray recordsJsonArray = jsonObject.isNull("records") ? new JSONArray() : jsonObject.getJSONArray("records");
					for(int i = 0; i < recordsJsonArray.length(); i++)
					{
						JSONObject recordsJson = recordsJsonArray.getJSONObject(i);
						Course course = new Course();
						// The id is read as a string and converted, so both numeric and quoted ids
						// work; a non-numeric id raises NumberFormatException, which the
						// JSONException catch does not handle, so it reaches the caller.
						course.setId(recordsJson.isNull("id") ? 0 : Integer.valueOf(recordsJson.getString("id")));
						course.setName(recordsJson.isNull("name") ? "" : recordsJson.getString("name"));
						course.setCourse_code(recordsJson.isNull("course_code") ? "" : recordsJson.getString("course_code"));
						course.setDescription(recordsJson.isNull("description") ? "" : recordsJson.getString("description"));
						course.setInitial(recordsJson.isNull("initial") ? "" : recordsJson.getString("initial"));
						courseList.add(course);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "parseCourses size: " + courseList.size());
		return courseList;
	}
	
	/**
	 * A -1 sentinel drops a filter: a page of -1 becomes 1, and a course or status of -1 sends an
	 * empty value. For example, user 5, course -1, status 0, page -1 and keyword "a b" give
	 * ".../user/5/approval?current_page=1&limit=10&course_id=&is_approved=0&search_keyword=a+b".
	 * Pages always hold 10 items, and a null keyword makes encode throw.
	 */
	public void getTests(int user_id, int course_id, int status, int current_page, String keyword)
	{
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/testbank/list/user/"+ user_id +"/approval?"
					+ "current_page=" + (current_page == -1 ? "1" : current_page)
					+ "&limit=10"
					+ "&course_id=" + (course_id == -1 ?  "" : course_id)
					+ "&is_approved=" + (status == -1 ? "" : status)
					+ "&search_keyword=" + URLEncoder.encode(keyword);
		HttpClientHelper httpHelper = new HttpClientHelper();
		httpHelper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_TESTS);
		Log.d(TAG, "getTests url: " + url);
	}
	
	/**
	 * On a non-success status the returned GetTests has neither pagination nor tests set, so
	 * callers must handle both being left at their defaults.
	 */
	public GetTests parseTests(JSONObject jsonObject)
	{
		Log.d(TAG, "parseTests jsonObject: " + jsonObject);
		GetTests getTests = new GetTests();
		ArrayList<Test> testList = new ArrayList<Test>();
		try {
			JSONObject _metaJson = jsonObject.isNull("_meta") ? new JSONObject() : jsonObject.getJSONObject("_meta");;
			String status = _metaJson.isNull("status") ? "" : _metaJson.getString("status");
			if(status.equalsIgnoreCase("success"))
			{
				JSONObject records = jsonObject.isNull("records") ? new JSONObject() : jsonObject.getJSONObject("records");
				// Unlike parseComments, "pagination" is required here: if it is missing,
				// getJSONObject throws, and the method returns a GetTests with nothing set.
				JSONObject paginationJson = records.getJSONObject("pagination");
				Pagination pagination = new Pagination();
				// current_page is parsed from its string form, so a quoted number is accepted,
				// while the three totals must be readable by getInt.
				pagination.setCurrent_page(paginationJson.isNull("current_page") ? 0 : Integer.valueOf(paginationJson.getString("current_page")));
				pagination.setTotal_filtered(paginationJson.isNull("total_filtered") ? 0 : paginationJson.getInt("total_filtered"));
				pagination.setTotal_items(paginationJson.isNull("total_items") ? 0 : paginationJson.getInt("total_items"));
				pagination.setTotal_pages(paginationJson.isNull("total_pages") ? 0 : paginationJson.getInt("total_pages"));
				getTests.setPagination(pagination);
				JSONArray dataJsonArray = records.isNull("data") ? new JSONArray() : records.getJSONArray("data");
				for(int i = 0; i < dataJsonArray.length(); i++)
				{	
					JSONObject dataJson = dataJsonArray.getJSONObject(i);
					Test test = new Test();
					test.setUser_id(dataJson.isNull("user_id") ? 0 : dataJson.getInt("user_id"));
					test.setId(dataJson.isNull("id") ? 0 : dataJson.getInt("id"));
					test.setName(dataJson.isNull("name") ? "" : dataJson.getString("name"));
					test.setFirst_name(dataJson.isNull("first_name") ? "" : dataJson.getString("first_name"));
					test.setLast_name(dataJson.isNull("last_name") ? "" : dataJson.getString("last_name"));
					test.setCourse_name(dataJson.isNull("course_name") ? "" : dataJson.getString("course_name"));
					test.setFormatted_date_open(dataJson.isNull("formatted_date_open") ? "" : dataJson.getString("formatted_date_open"));
					// item_count and is_approved go through getString and Integer.valueOf, unlike
					// user_id and id above, which use getInt.
					test.setItem_count(dataJson.isNull("item_count") ? 0 : Integer.valueOf(dataJson.getString("item_count")));
					test.setIs_approved(dataJson.isNull("is_approved") ? 0 : Integer.valueOf(dataJson.getString("is_approved")));
					testList.add(test);
				}
				Log.d(TAG, "parseTests size: " + testList.size());
				// The list is attached only after the whole loop, so a bad record leaves
				// pagination set and tests unset rather than holding a partial list.
				getTests.setTests(testList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getTests;
	}
	
	/**
	 * The body holds a single-element array:
	 * {"quiz_ids":[{"id":test_id,"user_id":user_id,"status":status}]}. The user id is sent as a
	 * JSON string here, while the other methods send ints.
	 */
	public void postApproveTest(int test_id, int status, String user_id)
	{
		try {
			String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/approve/test";
			Log.d(TAG, "postApproveTest url: " + url); 
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("id", test_id);
			jsonObj.put("user_id", user_id);
			jsonObj.put("status", status);
			jsonArray.put(jsonObj);
			jsonObject.put("quiz_ids", jsonArray);
			Log.d(TAG, "postApproveTest json: " + jsonObject); 
			HttpClientHelper httpHelper = new HttpClientHelper();
			httpHelper.executeInBackground(mContext, url, jsonObject, null, true, false, null, mInterface, POST_APPROVE_TEST);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The page number is sent unchanged, with no -1 handling as in getTests. Up to 100 comments
	 * come per page, and the search keyword is always empty.
	 */
	public void getComments(int user_id, int test_id, int current_page)
	{
		String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/list/comments/user/"+ user_id +"/test/" + test_id
				+ "?current_page=" + current_page + "&limit=100" + "&search_keyword=";
		HttpClientHelper httpHelper = new HttpClientHelper();
		httpHelper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_COMMENTS);
		Log.d(TAG, "getComments url: " + url);
	}
	
	/**
	 * Follows the same reply layout as parseTests, with pagination under records and the items in
	 * records.data.
	 */
	public GetComment parseComments(JSONObject jsonObject)
	{
		Log.d(TAG, "parseComments jsonObject: " + jsonObject);
		GetComment getComment = new GetComment();
		ArrayList<Comment> commentList = new ArrayList<Comment>();
		try {
			JSONObject _metaJson = jsonObject.isNull("_meta") ? new JSONObject() : jsonObject.getJSONObject("_meta");;
			String status = _metaJson.isNull("status") ? "" : _metaJson.getString("status");
			if(status.equalsIgnoreCase("success"))
			{
				JSONObject records = jsonObject.isNull("records") ? new JSONObject() : jsonObject.getJSONObject("records");
				// Here a missing "pagination" yields an empty object, so all pagination fields
				// fall back to 0 instead of aborting the parse.
				JSONObject paginationJson = records.isNull("pagination") ? new JSONObject() : records.getJSONObject("pagination");
				Pagination pagination = new Pagination();
				pagination.setCurrent_page(paginationJson.isNull("current_page") ? 0 : Integer.valueOf(paginationJson.getString("current_page")));
				pagination.setTotal_filtered(paginationJson.isNull("total_filtered") ? 0 : paginationJson.getInt("total_filtered"));
				pagination.setTotal_items(paginationJson.isNull("total_items") ? 0 : paginationJson.getInt("total_items"));
				pagination.setTotal_pages(paginationJson.isNull("total_pages") ? 0 : paginationJson.getInt("total_pages"));
				getComment.setPagination(pagination);
				JSONArray dataJsonArray = records.isNull("data") ? new JSONArray() : records.getJSONArray("data");
				for(int i = 0; i < dataJsonArray.length(); i++)
				{	
					JSONObject dataJson = dataJsonArray.getJSONObject(i);
					Comment comment = new Comment();
					// The three ids are read as strings and converted, so a non-numeric value
					// throws NumberFormatException past the JSONException catch.
					comment.setId(dataJson.isNull("id") ? 0 : Integer.valueOf(dataJson.getString("id")));
					comment.setUser_id(dataJson.isNull("user_id") ? 0 : Integer.valueOf(dataJson.getString("user_id")));
					comment.setQuiz_id(dataJson.isNull("quiz_id") ? 0 : Integer.valueOf(dataJson.getString("quiz_id")));
					comment.setName(dataJson.isNull("name") ? "" : dataJson.getString("name"));
					comment.setComment(dataJson.isNull("comment") ? "" : dataJson.getString("comment"));
					comment.setAvatar(dataJson.isNull("avatar") ? "" : dataJson.getString("avatar"));
					comment.setFormatted_date_modified(dataJson.isNull("formatted_date_modified") ? "" : dataJson.getString("formatted_date_modified"));
					comment.setFormatted_date_created(dataJson.isNull("formatted_date_created") ? "" : dataJson.getString("formatted_date_created"));
					commentList.add(comment);
				}
				Log.d(TAG, "parseComments size: " + commentList.size());
				getComment.setComments(commentList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getComment;
	}
	
	/**
	 * Sends {"user_id","quiz_id","comment"}, with the test id placed under quiz_id; the reply
	 * comes back under POST_ADD_COMMENT.
	 */
	public void postAddComment(int user_id, int test_id, String comment)
	{
		try {
			String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/new/comment";
			Log.d(TAG, "postAddComment url: " + url); 
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("quiz_id", test_id);
			jsonObject.put("comment", comment);
			Log.d(TAG, "postAddComment json: " + jsonObject); 
			HttpClientHelper httpHelper = new HttpClientHelper();
			httpHelper.executeInBackground(mContext, url, jsonObject, null, true, false, null, mInterface, POST_ADD_COMMENT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the comment id and the new text are sent, with no user id.
	 */
	public void postEditComment(int id, String comment)
	{
		try {
			String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/edit/comment";
			Log.d(TAG, "postEditComment url: " + url); 
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("comment_id", id);
			jsonObject.put("comment", comment);
			Log.d(TAG, "postEditComment json: " + jsonObject); 
			HttpClientHelper httpHelper = new HttpClientHelper();
			httpHelper.executeInBackground(mContext, url, jsonObject, null, true, false, null, mInterface, POST_EDIT_COMMENT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The body carries only comment_id, and the result is reported under POST_DELETE_COMMENT.
	 */
	public void postDeleteComment(int id)
	{
		try {
			String url = VibeConstants.getAPIBaseURL(mContext) + "/v2/quizzes/delete/comment";
			Log.d(TAG, "postDeleteComment url: " + url); 
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("comment_id", id);
			Log.d(TAG, "postDeleteComment json: " + jsonObject); 
			HttpClientHelper httpHelper = new HttpClientHelper();
			httpHelper.executeInBackground(mContext, url, jsonObject, null, true, false, null, mInterface, POST_DELETE_COMMENT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
