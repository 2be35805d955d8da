/*
 * Builds the stream and announcement endpoint URLs on the configured API base and starts
 * background HTTP calls for them, tagging each call with one of five request codes that the
 * listener given to the constructor receives in its callbacks. Each call creates a new
 * HttpClientHelper; the two calls that send a JSON body pass it with a true flag, and the three
 * fetches pass null and false. It also turns an announcements response into a list of model
 * objects.
 */
package org.velvalio.vsmart.module.schoolstream_v2_5;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class VsmartSchoolStreamAPI {
	private Context mContext;
	private HttpClientInterface mListener;


	/**
	 * Five distinct codes passed to executeInBackground and handed back to the listener so it can
	 * tell responses apart; listeners compare against these values, so changing one breaks that
	 * match.
	 */
	public static final int SCHOOLSTREAM = 1;
	public static final int MORESCHOOLSTREAM = 2;
	public static final int POSTANNOUNCEMENT = 3;
	public static final int ANNOUNCEMENTS = 4;
	public static final int ADDTOCALENDAR = 5;
 
	/**
	 * For groupid 12 this gives the base URL followed by "/v1/stream/getgroupmessages/12".
	 */
	public static String schoolStreamURL(Context mContext, int groupid){
		return VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/getgroupmessages/" + groupid;
	}

	/**
	 * The message id follows the group id as a second path segment, e.g. group 12 and message 40
	 * end in "/12/40".
	 */
	public static String moreSchoolStreamURL(Context mContext,int groupid, int messageid){
		return VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/getprevgroupmessages/" + groupid + "/" + messageid;
	}

	public static String postAnnouncementURL(Context mContext){
		return VibeConstants.getAPIBaseURL(mContext) + "/v1/stream/postmessage";
	}

	public static String announcementURL(Context mContext,int groupid){
		return VibeConstants.getAPIBaseURL(mContext) + "/v1/announcements/getannouncements/" + groupid;
	}
	
	public static String addToCalenderURL(Context mContext){
		return VibeConstants.getAPIBaseURL(mContext) + "/v1/announcements/addtocalendar";
	}


	/**
	 * The same listener receives the callbacks for every request made through this instance.
	 */
	public VsmartSchoolStreamAPI(Context context, HttpClientInterface listener) {
		mContext = context;
		mListener = listener;
	}

	public void getSchoolStreams(int groupId) {
		String apiURL = schoolStreamURL(mContext, groupId);
			HttpClientHelper mHttpClientHelper = new HttpClientHelper();
		mHttpClientHelper.executeInBackground(mContext, apiURL, null, null, false, false, null, mListener, SCHOOLSTREAM);
	}

	public void getMoreSchoolStreams(int groupId, int messageId){
		String apiURL = moreSchoolStreamURL(mContext,groupId,messageId);
		HttpClientHelper mHttpClientHleper = new HttpClientHelper();
		mHttpClientHleper.executeInBackground(mContext,apiURL,null,null,false,false,null,mListener,MORESCHOOLSTREAM);
	}

	public void postAnnouncements(JSONObject request){
		String apiURL = postAnnouncementURL(mContext);
		HttpClientHelper mHttpClientHelper = new HttpClientHelper();
		mHttpClientHelper.executeInBackground(mContext,apiURL,request,null,true,false,null,mListener,POSTANNOUNCEMENT);


	}

	public void getAnnouncements(int groupId){
		String apiURL = announcementURL(mContext,groupId);
		HttpClientHelper mHttpClientHelper = new HttpClientHelper();
		mHttpClientHelper.executeInBackground(mContext,apiURL,null,null,false,false,null,mListener,ANNOUNCEMENTS);
	}
	
	public void addToCalendar(JSONObject request){
		String apiURL = addToCalenderURL(mContext);
		HttpClientHelper mHttpClientHelper = new HttpClientHelper();
		mHttpClientHelper.executeInBackground(mContext,apiURL,request,null,true,false,null,mListener,ADDTOCALENDAR);
	}

	/**
	 * Returns an empty list unless _meta.status equals "success" (case ignored) and records is a
	 * JSON array; it never returns null.
	 */
	public  ArrayList<VsmartAnnouncementsModel> getAnnouncements(JSONObject jsonAnnouncement){
		ArrayList<VsmartAnnouncementsModel> mListContent = new ArrayList<VsmartAnnouncementsModel>();
		try {
			if(jsonAnnouncement.getJSONObject("_meta").getString("status").equalsIgnoreCase("success")){
				// When records is not an array, for example an object, the result is an empty list
				// and nothing is logged.
				if(jsonAnnouncement.get("records") instanceof JSONArray){
					if(jsonAnnouncement.getJSONArray("records").length()>0){
						JSONArray jaRecords = jsonAnnouncement.getJSONArray("records");
						for(int i = 0; i < jaRecords.length(); i++){
							JSONObject joRecord = jaRecords.getJSONObject(i);
							String id = joRecord.getString("id");
							// group_id is optional and defaults to "0"; every other field is
							// required, and a missing one raises JSONException.
							String group_id = "0";
							if(joRecord.has("group_id")) group_id = joRecord.getString("group_id");
							String user_id = joRecord.getString("user_id");
							String title = joRecord.getString("title");
							String details = joRecord.getString("details");
							String first_name = joRecord.getString("first_name");
							String last_name = joRecord.getString("last_name");
							String event_start = joRecord.getString("event_start");
							String event_end = joRecord.getString("event_end");
							String is_deleted = joRecord.getString("is_deleted");
							String date_created = joRecord.getString("date_created");
							String date_modified = joRecord.getString("date_modified");
							// The ids go through Integer.parseInt, so a non-numeric value throws
							// NumberFormatException, which is not caught here; is_deleted becomes
							// true only for "1".
							VsmartAnnouncementsModel mAnnouncementModel = new VsmartAnnouncementsModel(Integer.parseInt(id),Integer.parseInt(group_id),Integer.parseInt(user_id),title,details,first_name,last_name,event_start,event_end,is_deleted.equalsIgnoreCase("1")?true:false,date_created,date_modified);
							mListContent.add(mAnnouncementModel);
						}
					} else{
						Log.e("TEST","Announcement records are Empty.");
					}
				}
			}
		} catch (JSONException e) {
			// A JSONException ends parsing, but records added before it remain in the returned
			// list.
			e.printStackTrace();
		}
		return mListContent;
	}

	
}
