/*
 * Talks to the calendar web API: it fetches a user's events in the background, turns the JSON
 * reply into Event objects stored in VSmartCalEventsDB, and inserts, edits or removes events with
 * HTTP POSTs that block until a reply or timeout. The constructor builds the endpoint URLs from
 * the API base URL and creates one HTTP client with connect and read timeouts, which the three
 * write methods share. getCalendarEvents records the user id that parseEvents later uses for
 * database reads and writes, so parseEvents should follow it, fed with the response handed to the
 * listener. Each write method returns true when the reply's "_meta" status is "success". When the
 * reply parses with another status and has a "records" object, the method keeps the server's
 * message and details for getErrorMessage and getErrorDetails.
 */
package org.velvalio.vsmart.module.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.HttpPost;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.db.VSmartCalEventsDB;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VibeJSONObject;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class CalendarAPI {

	//web service calls for calendar, set in the constructor
	public static String VSMART_DOMAIN;
	/**
	 * Endpoint URLs are static, so every new instance overwrites them for all instances.
	 * insertEvent, editEvent and removeEvent read them.
	 */
	private static String VSMART_CALENDAR_GET_EVENTS;
	private static String VSMART_CALENDAR_POST_INSERT_EVENT;
	private static String VSMART_CALENDAR_POST_EDIT_EVENT;
	private static String VSMART_CALENDAR_POST_DELETE_EVENT;
	
	private static final String TAG = "CalendarAPI";
		
	//http request connection settings
	private int mTimeout = 10000;
	/**
	 * Both timeouts are in milliseconds and are read only by setupHttpClient in the constructor,
	 * so changing them later does not affect the existing client.
	 */
	private int mSocketTimeout = 10000;
	/**
	 * One client is shared by insertEvent, editEvent and removeEvent; each call runs on the
	 * calling thread.
	 */
	private DefaultHttpClient mHttpclient;
	private HttpParams mHttpParams;	
	/**
	 * Set by getCalendarEvents and used by parseEvents as the database key; it stays 0 until
	 * getCalendarEvents has run on this instance.
	 */
	private int mUserId;
	
	//simple date format used for converting Date objects to strings sent to the web api
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	//error message used for reporting network/database errors
	private String mErrorMessage = "Unknown Error";
	
	private Context mContext;
	
	/**
	 * Receives the background response of getCalendarEvents, tagged with the GET_EVENTS request
	 * code.
	 */
	HttpClientInterface mListener;
	
	/**
	 * Request codes that tell the listener which call a response belongs to; within this class
	 * only GET_EVENTS is passed.
	 */
	public static final int GET_EVENTS = 0;
	public static final int ADD_EVENT = 1;
	public static final int EDIT_EVENT = 2;
	public static final int REMOVE_EVENT = 3;
	
	/**
	 * Must run before any write method, since it sets the static URLs and builds the HTTP client
	 * those methods use.
	 */
	public CalendarAPI(Context context, HttpClientInterface listener){
		mContext = context;
		mListener = listener;
		VSMART_DOMAIN = VibeConstants.getAPIBaseURL(mContext);
		VSMART_CALENDAR_GET_EVENTS =  VSMART_DOMAIN + "/v1/events/getuserevents/";
		VSMART_CALENDAR_POST_INSERT_EVENT = VSMART_DOMAIN + "/v1/events/postevent/";
		VSMART_CALENDAR_POST_EDIT_EVENT = VSMART_DOMAIN + "/v1/events/putevent/";
		VSMART_CALENDAR_POST_DELETE_EVENT = VSMART_DOMAIN + "/v1/events/removeevent/";
		setupHttpClient();
	}

	
	@SuppressLint("SimpleDateFormat")
	private Date getDateFromString(String dateStr){
		// Uses the same pattern as sdf but with the device's default locale. A string that does
		// not match the pattern is not rethrown: the stack trace is printed and null is returned,
		// so callers may get null dates.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = formatter.parse(dateStr);
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		return date;		
	}
	
	private void setupHttpClient(){
		// The parameters must be filled before the client is created, because DefaultHttpClient
		// takes them in its constructor.
		mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, mTimeout);
		HttpConnectionParams.setSoTimeout(mHttpParams, mSocketTimeout);
		mHttpclient = new DefaultHttpClient(mHttpParams);
	}
	
	/*********************************************************
	 * 	this methods returns the error report after a database transaction error
	 *  @return String
	 * *******************************************************/
	public String getErrorMessage(){
		// Starts as "Unknown Error" and changes only when a write method reads a failure reply; a
		// later success does not reset it.
		return mErrorMessage;
	}
	
	/**
	 * Like mErrorMessage, this keeps the details of the last failure reply until another failure
	 * replaces them.
	 */
	private String mErrorDetails = "None";
	public String getErrorDetails(){
		return mErrorDetails;
	}

	/***********************************************
	 * 	this method requests the user's events from the web api
	 *  in the background; the response goes to mListener
	 ***********************************************/	
	public void getCalendarEvents(int userId){
		// Stored before the request so that parseEvents, run later on the response, reads and
		// writes the same user's rows.
		mUserId = userId;
		try {
			String url = VibeConstants.getAPIBaseURL(mContext) + "/v1/events/getuserevents/" + userId;
			Log.d(TAG, "getCalendarEvents url: " + url);
			// The request runs asynchronously and its response goes to mListener. Exceptions
			// thrown while starting the request are only printed.
			new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mListener, GET_EVENTS);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*******************************************************
	 * parse events from the downloaded json response, store them
	 * in the database and return all events of the user
	 * @param responseJSON
	 * ******************************************************/
	public ArrayList<Event> parseEvents(JSONObject responseJSON){
		
		try {
			// A JSONException anywhere below, such as a missing "_meta" or a missing record field,
			// is caught and falls through to returning the database contents. Records stored
			// before the failing one stay in the database.
			VibeJSONObject _metaJson = new VibeJSONObject(responseJSON.getJSONObject("_meta"));
			String status = _metaJson.getString("status");
			// A status other than "success" skips parsing and also ends by returning whatever the
			// database already holds for the user.
			if(status.equalsIgnoreCase("success")){		
				int count = _metaJson.getInt("count");
				ArrayList<Event> eventList = new ArrayList<Event>();
				// A count of zero or less returns a new empty list without reading the database,
				// unlike the fall-through paths.
				if(count <= 0){
					return eventList;
				}
				
				JSONArray records = responseJSON.getJSONArray("records");
				for(int i=0; i<records.length(); i++){
					
					VibeJSONObject recordsJson = new VibeJSONObject(records.getJSONObject(i));
					int event_id = recordsJson.getInt("id");
					int user_id = recordsJson.getInt("user_id");
					int type_id = recordsJson.getInt("type_id");
					String title = recordsJson.getString("title");
					String details = recordsJson.getString("details");
					// An empty color becomes white, for example "" gives "#FFFFFF" and "#FF0000"
					// stays as it is.
					String background_color = (recordsJson.getString("background_color").equals("")) ? "#FFFFFF" : recordsJson.getString("background_color");
					// Any of the four dates may be null if the server string does not match the
					// "yyyy-MM-dd HH:mm:ss" pattern.
					Date event_start = getDateFromString(recordsJson.getString("event_start"));
					Date event_end = getDateFromString(recordsJson.getString("event_end"));
					// Only the value 1 marks the event as deleted; 0, 2 or any other number gives
					// false.
					boolean is_deleted = (recordsJson.getInt("is_deleted") == 1) ? true : false;
					Date date_created = getDateFromString(recordsJson.getString("date_created"));
					Date date_modified = getDateFromString(recordsJson.getString("date_modified"));
					
					Event event = new Event(
							event_id, 
							user_id, 
							type_id, 
							title, 
							details, 
							background_color, 
							event_start, 
							event_end, 
							is_deleted, 
							date_created, 
							date_modified);
					
					// Rows are stored under mUserId, the id given to getCalendarEvents, not under
					// the record's own user_id.
					VSmartCalEventsDB.addEvent(event, mUserId);
				}
				Log.d(TAG, "parseEvents size1: " + VSmartCalEventsDB.getAllEvents(mUserId).size());
				// Returns every event the database holds for the user, so rows stored by earlier
				// calls are included along with the ones just parsed.
				return VSmartCalEventsDB.getAllEvents(mUserId);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "parseEvents size: " + VSmartCalEventsDB.getAllEvents(mUserId).size());
		return VSmartCalEventsDB.getAllEvents(mUserId);
	}
	
	
	/**
	 * Blocks the calling thread until the server replies or a timeout expires. Any failure,
	 * including a network error, bad JSON or a null event date, ends in false.
	 */
	public boolean insertEvent(Event event, ArrayList<Integer> cs_id, int teachersOnly){

		Log.d(TAG, "[CalendarAPI] insertEvent() **************");
		Log.d(TAG, "[CalendarAPI] VSMART_CALENDAR_POST_INSERT_EVENT: " + VSMART_CALENDAR_POST_INSERT_EVENT);
		
		HttpPost httpPost = new HttpPost(VSMART_CALENDAR_POST_INSERT_EVENT, mContext);
		
		try{
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", event.getUser_id());
			jsonObject.put("type_id", event.getType_id());
			jsonObject.put("title", event.getTitle());
			jsonObject.put("details", event.getDetails());
			jsonObject.put("background_color", event.getBg_color());
			// sdf uses the same pattern the parser reads, with an English locale so the digits
			// stay ASCII on every device.
			jsonObject.put("event_start", sdf.format(event.getEvent_start()));
			jsonObject.put("event_end", sdf.format(event.getEvent_end()));
			jsonObject.put("teachers_only", teachersOnly);
			
			JSONArray jsonCsIds = new JSONArray();
			// An empty cs_id list is sent as [1]; a list such as [4, 7] is sent as [4, 7] in the
			// same order.
			if(cs_id.size()>0){
				for(int i=0; i<cs_id.size(); i++){
					jsonCsIds.put(cs_id.get(i));
				}
			}else {
				jsonCsIds.put(1);
			}			
			jsonObject.put("cs_id", jsonCsIds);
		
			Log.d(TAG, "[CalendarAPI] insertEvent() json -> " + jsonObject.toString());
			// The body is encoded as UTF-8, the same charset used to decode responses.
			StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			httpPost.setEntity(se);
			
			// The client's timeouts surface here as ConnectTimeoutException or
			// SocketTimeoutException, caught below.
			HttpResponse response = mHttpclient.execute(httpPost);
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			String result = new String(data, "UTF-8");		
			JSONObject responseJSON = new JSONObject(result);			
			// The status is compared case-insensitively, so "SUCCESS" and "Success" both count as
			// success.
			String status = responseJSON.getJSONObject("_meta").getString("status");			
	
			boolean success = (status.equalsIgnoreCase("success")) ? true : false;
			Log.d(TAG, "---> success: " + success);
			Log.d(TAG, "---> result: " + result);
			
			if(success){
				return true;
			}else{
				Log.d(TAG, "***** insertEvent : Database Error *****");
				// If a failure reply has no "records" object, or that object lacks either field,
				// the JSONException is caught below. The method returns false and the error
				// message may stay from an earlier failure.
				JSONObject recordsJSON = responseJSON.getJSONObject("records");
				mErrorMessage = recordsJSON.getString("vs_status_message");
				mErrorDetails = recordsJSON.getString("more");
				Log.d(TAG, "***** insertEvent  error: " + mErrorMessage);
				Log.d(TAG, "***** insertEvent details: " + mErrorDetails);
				return false;
			}	
		} catch (ConnectTimeoutException cte){
			Log.d(TAG, "***** insertEvent: Connection Timeout *****");
			cte.printStackTrace();
			return false;
		} catch (SocketTimeoutException ste){
			Log.d(TAG, "***** insertEvent: Socket Connection Timeout *****");
			ste.printStackTrace();
			return false;
		} catch (Exception e){
			Log.d(TAG, "***** insertEvent: Exception *****");
			e.printStackTrace();
			return false;
		}
	}
	
	//returns true if edited successfully 
	public boolean editEvent(Event event, long eventID, ArrayList<Integer> cs_id, int teachersOnly){

		Log.d(TAG, "[CalendarAPI] ************** editEvent() **************");
		Log.d(TAG, "VSMART_CALENDAR_POST_EDIT_EVENT: " + VSMART_CALENDAR_POST_EDIT_EVENT + eventID);
		
		// The Event's own id is not used; only eventID selects the row on the server.
		HttpPost httpPost = new HttpPost(VSMART_CALENDAR_POST_EDIT_EVENT + eventID, mContext);
		
		try{
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", event.getUser_id());
			jsonObject.put("type_id", event.getType_id());
			jsonObject.put("title", event.getTitle());
			jsonObject.put("details", event.getDetails());
			jsonObject.put("background_color", event.getBg_color());
			jsonObject.put("event_start", sdf.format(event.getEvent_start()));
			jsonObject.put("event_end", sdf.format(event.getEvent_end()));
			jsonObject.put("teachers_only", teachersOnly);
			
			JSONArray jsonCsIds = new JSONArray();
			// As in insertEvent, an empty cs_id list is sent as [1].
			if(cs_id.size()>0){
				for(int i=0; i<cs_id.size(); i++){
					jsonCsIds.put(cs_id.get(i));
				}
			}else {
				jsonCsIds.put(1);
			}
			jsonObject.put("cs_id", jsonCsIds);			
			
			Log.d(TAG, "[CalendarAPI] editEvent() json -> " + jsonObject.toString());
			StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			httpPost.setEntity(se);
			
			HttpResponse response = mHttpclient.execute(httpPost);
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			String result = new String(data, "UTF-8");			
			JSONObject responseJSON = new JSONObject(result);			
			String status = responseJSON.getJSONObject("_meta").getString("status");			
	
			boolean success = (status.equalsIgnoreCase("success")) ? true : false;
			Log.d(TAG, "---> success: " + success);
			Log.d(TAG, "---> result: " + result);
			
			if(success){
				return true;
			}else{
				Log.d(TAG, "***** editEvent : Database Error *****");
				// A failure reply without "records" or its fields drops to the JSONException path,
				// returning false with the old error message kept.
				JSONObject recordsJSON = responseJSON.getJSONObject("records");
				mErrorMessage = recordsJSON.getString("vs_status_message");
				mErrorDetails = recordsJSON.getString("more");
				Log.d(TAG, "***** editEvent  error: " + mErrorMessage);
				Log.d(TAG, "***** editEvent details: " + mErrorDetails);
				return false;
			}	
		} catch (ConnectTimeoutException cte){
			Log.d(TAG, "***** editEvent: Connection Timeout *****");
			cte.printStackTrace();
			return false;
		} catch (SocketTimeoutException ste){
			Log.d(TAG, "***** editEvent: Socket Connection Timeout *****");
			ste.printStackTrace();
			return false;
		} catch (Exception e){
			Log.d(TAG, "***** editEvent: Exception *****");
			e.printStackTrace();
			return false;
		}
	}
	
	
	//returns true if removed successfully 
	public boolean removeEvent(Event event, long eventID){

		Log.d(TAG, "[CalendarAPI]************** removeEvent() **************");
		Log.d(TAG, "VSMART_CALENDAR_POST_DELETE_EVENT: " + VSMART_CALENDAR_POST_DELETE_EVENT);
		
		// The URL is logged and used without eventID, matching the body-based id.
		HttpPost httpPost = new HttpPost(VSMART_CALENDAR_POST_DELETE_EVENT, mContext);
		
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", event.getUser_id());
			jsonObject.put("event_id", eventID);			
			Log.d(TAG, "json -> " + jsonObject.toString());
			// No charset is given here, so the body uses the library's default charset instead of
			// the UTF-8 set explicitly in the other two methods.
			StringEntity se = new StringEntity(jsonObject.toString());
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			httpPost.setEntity(se);
			
			HttpResponse response = mHttpclient.execute(httpPost);
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			// Bare and quoted nulls are turned into empty strings before parsing, so getString on
			// fields such as "more" yields "" instead of failing: {"more":"null"} and
			// {"more":null} both become {"more":""}. Text inside other strings stays as it is.
			String result = VibeJSONString.replaceBareNulls(new String(data, "UTF-8").replace("\"null\"", "\"\""));		
			JSONObject responseJSON = new JSONObject(result);			
			// A missing "_meta" or "status" throws a JSONException, which the final catch turns
			// into false.
			String status = responseJSON.getJSONObject("_meta").getString("status");			
	
			boolean success = (status.equalsIgnoreCase("success")) ? true : false;
			Log.d(TAG, "---> success: " + success);
			Log.d(TAG, "---> result: " + result);
			
			if(success){
				return true;
			}else{
				// Because the text was cleaned before parsing, a null "more" value is stored as an
				// empty string in mErrorDetails.
				Log.d(TAG, "***** removeEvent : Database Error *****");
				JSONObject recordsJSON = responseJSON.getJSONObject("records");
				mErrorMessage = recordsJSON.getString("vs_status_message");
				mErrorDetails = recordsJSON.getString("more");
				Log.d(TAG, "***** removeEvent  error: " + mErrorMessage);
				Log.d(TAG, "***** removeEvent details: " + mErrorDetails);
				return false;
			}	
		} catch (ConnectTimeoutException cte){
			Log.d(TAG, "***** removeEvent: Connection Timeout *****");
			cte.printStackTrace();
			return false;
		} catch (SocketTimeoutException ste){
			Log.d(TAG, "***** removeEvent: Socket Connection Timeout *****");
			ste.printStackTrace();
			return false;
		} catch (Exception e){
			Log.d(TAG, "***** removeEvent: Exception *****");
			e.printStackTrace();
			return false;
		}
	}
	
}
