/*
 * Calls web services for a user's calendar events, people list and profile, and turns the JSON
 * replies into model objects. Each blocking call sends a GET through one shared client with 10
 * second connect and read timeouts, reads the whole reply as UTF-8, and checks "_meta.status". On
 * success it parses "records"; on failure it copies the server message into mErrorMessage and
 * returns null. The people parsers also append courses, sections, teachers and classmates to
 * instance lists that the getters return, so those lists grow with every call on the same
 * instance. The constructor builds the endpoint URLs and the client, so it must run before any
 * request.
 */
package org.velvalio.vibereader.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VSmartCourse;
import org.velvalio.vibereader.model.VSmartSection;
import org.velvalio.vibereader.model.VSmartUser;
import org.velvalio.vibereader.model.VSmartUserProfile;
import org.velvalio.vibereader.model.VibeJSONObject;
import org.velvalio.vsmart.module.calendar.Event;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class VSmartShortcutsAPI {
	// url ng mga domains para sa web services
	public static String VSMART_DOMAIN;
	/**
	 * These URL fields are static but are rebuilt by every constructor call, so all instances use
	 * the URLs built from the Context passed most recently.
	 */
	private static String VSMART_CALENDAR_GET_EVENTS;
	private static String VSMART_PEOPLE_GET_PEOPLE;
	private static String VSMART_USER_GET_PROFILE;
	
	/**
	 * Request code handed to HttpClientHelper by the callback form of getUserProfile, so the
	 * callback can tell which request has finished.
	 */
	public static final int VSMART_GET_PEOPLE = 1;
	
	
	// params for communications
	private int mTimeout = 10000; 
	/**
	 * Both timeouts are in milliseconds and are read only by setupHttpClient during construction,
	 * so changing them afterwards does not affect the client already built.
	 */
	private int mSocketTimeout = 10000;
	private HttpParams mHttpParams;
	private DefaultHttpClient mHttpclient;
	private Context mContext;
	
	// error messages
	private String mErrorMessage = "Unknown error";
	/**
	 * Only the failure branch of getPeople sets this from the reply; the other methods log it
	 * without changing it, so it may still hold text from an earlier call.
	 */
	private String mErrorDetails = "None";
	
	
	/**
	 * Filled as a side effect of getPeople and parseUserPeople and never cleared in this class, so
	 * repeated calls or repeated sections in one reply leave duplicate entries (mSections is
	 * deduplicated only by parseUserPeople).
	 */
	private ArrayList<VSmartCourse> mCourses;
	private ArrayList<VSmartSection> mSections;
	private ArrayList<VSmartUser> mTeachers;
	private ArrayList<VSmartUser> mClassmates;
	
	
	/**
	 * Parses server timestamps in the "yyyy-MM-dd HH:mm:ss" form. A malformed string is logged and
	 * yields null rather than an exception, so the Event date fields built from it can be null.
	 */
	@SuppressLint("SimpleDateFormat")
	private Date getDateFromString(String datetime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	 
	    try {
	        return format.parse(datetime);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	 
	    return null;
	}
	
	/**
	 * The URLs must be built before any request, and setupHttpClient must run before any execute
	 * call; the four lists start empty here and only the parsers add to them.
	 */
	public VSmartShortcutsAPI(Context context) {
		mContext = context;
		VSMART_DOMAIN = VibeConstants.getAPIBaseURL(context);			
		VSMART_CALENDAR_GET_EVENTS = VSMART_DOMAIN + "/v1/events/getuserevents/";
		VSMART_PEOPLE_GET_PEOPLE = VSMART_DOMAIN + "/v1/shortcut/getuserpeople/";
		VSMART_USER_GET_PROFILE = VSMART_DOMAIN + "/v1/shortcut/getuserprofile/";
		setupHttpClient();
		mCourses = new ArrayList<VSmartCourse>();
		mSections = new ArrayList<VSmartSection>();
		mTeachers = new ArrayList<VSmartUser>();
		mClassmates = new ArrayList<VSmartUser>();
	}
	
	
	/**
	 * The params object is applied at client creation, so these timeouts bound both the TCP
	 * connect and each blocking read of every request made by this instance.
	 */
	private void setupHttpClient() {
		// parameters
		mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, mTimeout);
		HttpConnectionParams.setSoTimeout(mHttpParams, mSocketTimeout);
		
		// set up the http client
		mHttpclient = new DefaultHttpClient(mHttpParams);
	}
	
			
	/**
	 * Returns the error message when any error occurs.
	 * @return error message when any error occurs
	 */
	public String getErrorMessage() {
		return mErrorMessage;
	}
	
	
	/**
	 * Returns the error details when any error occurs.
	 * @return error details when any error occurs
	 */
	public String getErrorDetails() {
		return mErrorDetails;
	}

	
	/**
	 * Blocking download of a user's events. Returns an empty list when "_meta.count" is 0, a list
	 * with one Event per record on success, and null on any failure, with mErrorMessage describing
	 * the cause. It must not run on the main thread, since execute blocks for up to the timeouts.
	 */
	public ArrayList<Event> getCalendarEvents(int userId) {
		// download the content from the url using an http client NOT using asynctask
		Log.d("TEST", "VSMART_CALENDAR_GET_EVENTS + uid: " + VSMART_CALENDAR_GET_EVENTS + userId);
		HttpGet httpget = new HttpGet(VSMART_CALENDAR_GET_EVENTS + userId, mContext);	
		
		try {
			HttpResponse hresponse = mHttpclient.execute(httpget);
			
			// convert into json object
			String dataContent = new String(EntityUtils.toByteArray(hresponse.getEntity()), HTTP.UTF_8);
			JSONObject jo = new JSONObject(dataContent);       
	        JSONObject jResult = jo;            
	        VibeJSONObject vjResult = new VibeJSONObject(jResult);
	        // jResult is switched to the "_meta" object, while vjResult keeps the whole reply so
	        // that "records" can still be read from it below.
	        jResult = vjResult.getJSONObject("_meta");
	        VibeJSONObject vsmartJSONResponse = new VibeJSONObject(jResult);
	        
	        if(vsmartJSONResponse.getString("status").equalsIgnoreCase("success")) {	  
	        	int count = vsmartJSONResponse.getInt("count");
	        	ArrayList<Event> events = new ArrayList<Event>();
	            // Records are read only when count is positive; a reply with count 0 returns an
	            // empty list even if it carries records.
	            if (count > 0) {
		            JSONArray record = vjResult.getJSONArray("records");
		            
		            for (int i = 0; i < record.length(); i++) {
		            	VibeJSONObject jData = new VibeJSONObject(record.getJSONObject(i));
		            	
		            	int id = jData.getInt("id");
		        	 	int userId1 = jData.getInt("user_id");
		        	 	int type_id = jData.getInt("type_id");
		        	 	
		        	 	String title = jData.getString("title");
			 			String details = jData.getString("details");
			 			String background_color = jData.getString("background_color");
			 			
			 			Date event_start = getDateFromString(jData.getString("event_start"));
			 			Date event_end = getDateFromString(jData.getString("event_end"));
			 			// Only the integer 1 maps to deleted; 0 or any other value gives false.
			 			boolean is_deleted = jData.getInt("is_deleted") == 1 ? true : false;
			 			Date date_created = getDateFromString(jData.getString("date_created"));
			 			Date date_modified = getDateFromString(jData.getString("date_modified"));
			 			
			 			events.add(new Event(id, userId1, type_id, title, details, background_color, event_start, event_end, is_deleted, date_created, date_modified));				 			
		            }
	            }	            
	            return events;
	        } else {
				Log.d("TEST", "***** Get Calendar Events: Database Error *****");
				// On failure "records" is an object holding "vs_status_message" rather than an
				// array of rows.
				jResult = vjResult.getJSONObject("records");
				vsmartJSONResponse = new VibeJSONObject(jResult);
				mErrorMessage = vsmartJSONResponse.getString("vs_status_message");
				Log.d("TEST", "*****   error: " + mErrorMessage);
				Log.d("TEST", "***** details: " + mErrorDetails);
				return null;
			}
	        
        } catch (ConnectTimeoutException e) {
			// The two timeout types are caught before the general Exception so each gets its own
			// message; connect failures and read stalls past 10 seconds end here.
			Log.d("TEST", "***** Get Calendar Events: Connection Timeout *****");
			mErrorMessage = "Connection Timeout";
			e.printStackTrace();
        	return null;
        	
        } catch (SocketTimeoutException e) {
			Log.d("TEST", "***** Get Calendar Events: Socket Connection Timeout *****");
			mErrorMessage = "Socket Connection Timeout";
			e.printStackTrace();
        	return null;
			
		} catch (Exception e) {
			// Also catches JSON errors, such as a reply that is not JSON or lacks "_meta" or
			// "status", and reports all of them as an unknown server error.
			Log.d("TEST", "***** Get Calendar Events: Exception *****");
			mErrorMessage = "Unknown Server Error";
			e.printStackTrace();
			return null;
				
		} 
	}
	
	
	
	
	/**
	 * Returns the people of the user: the teacher and classmates if the user is a student, the students if the user is a teacher.
	 * @return an ArrayList of VSmartUser sorted by first name, or null on error.
	 */
	public ArrayList<VSmartUser> getPeople(int uid, String usertype) {
		// Blocking: it must run off the main thread. The usertype argument picks which record
		// layout is parsed, and the parse also appends to the shared course, section, teacher and
		// classmate lists.
		HttpGet httpget;
        
        //	send the request to get the people of the user
        httpget = new HttpGet(VSMART_PEOPLE_GET_PEOPLE + uid, mContext);	
        try {
        	HttpResponse hresponse = mHttpclient.execute(httpget);           
			
            String dataContent = new String(EntityUtils.toByteArray(hresponse.getEntity()), HTTP.UTF_8);
            // Turns the quoted string "null" into an empty string first, then every bare null
            // literal outside string values. Example: "avatar":null and "avatar":"null"
            // both end up as "avatar":"".
            dataContent = dataContent.replace("\"null\"", "\"\"");
            dataContent = VibeJSONString.replaceBareNulls(dataContent);
            
            // Parsing happens after the null cleanup above, so fields sent as the quoted string
            // "null" reach the parsers as empty strings.
            JSONObject jo = new JSONObject(dataContent);       
            JSONObject jResult = jo;              
            
            VibeJSONObject vjResult = new VibeJSONObject(jResult);
            jResult = vjResult.getJSONObject("_meta");
            VibeJSONObject vsmartJSONResponse = new VibeJSONObject(jResult);
            // 		if response list has records, convert into readable format (object) for the application
            if(vsmartJSONResponse.getString("status").equalsIgnoreCase("success")) {
            	int count = vsmartJSONResponse.getInt("count");            	
            	if (count > 0) {
	                	                    
	            	 JSONArray record = vjResult.getJSONArray("records");
	            	 // The comparison ignores case, and any value other than "teacher", including
	            	 // "student", takes the student layout. A null usertype throws inside the try
	            	 // and the method returns null.
	            	 if (usertype.equalsIgnoreCase("teacher")) {
	            		 return getUsersForTeacher(record, uid);
	            	 } else {
		            	 return getUsersForStudent(record);            	                  
	            	 }	
            	
	            //    	if no records, send back an empty array (not null!)
            	} else {
            		return new ArrayList<VSmartUser>();
            	}     	
            //    if transaction fails due to database error, get error details
            } else {
				Log.d("TEST", "***** Get People: Database Error *****");
				jResult = vjResult.getJSONObject("records");
				vsmartJSONResponse = new VibeJSONObject(jResult);
				mErrorMessage = vsmartJSONResponse.getString("vs_status_message");
				// This is the only place that fills mErrorDetails, taken from the "more" field of
				// the failure record.
				mErrorDetails = vsmartJSONResponse.getString("more");
				Log.d("TEST", "*****   error: " + mErrorMessage);
				Log.d("TEST", "***** details: " + mErrorDetails);
				return null;
			}
        } catch (ConnectTimeoutException e) {
			Log.d("TEST", "***** Get People: Connection Timeout *****");
			mErrorMessage = "Connection Timeout";
			e.printStackTrace();
        	return null;
        	
        } catch (SocketTimeoutException e) {
			Log.d("TEST", "***** Get People: Socket Connection Timeout *****");
			mErrorMessage = "Socket Connection Timeout";
			e.printStackTrace();
        	return null;
			
		} catch (Exception e) {
			// Unlike the other failure paths, this catch leaves mErrorMessage unchanged, so
			// getErrorMessage may report an earlier error.
			Log.d("TEST", "***** Get People: Exception *****");
			e.printStackTrace();
			return null;	
		} 
	}
	
	
	/**
	 * Each record is one course section with a "students" array. Every student becomes a
	 * VSmartUser tagged with that course, that section and the caller's id as teacher id, so a
	 * student in two sections appears twice. If any exception occurs, null is returned and the
	 * partial list is dropped, but courses and sections already added to the shared lists stay.
	 */
	private ArrayList<VSmartUser> getUsersForTeacher(JSONArray record, int teacherId) {
		ArrayList<VSmartUser> users = new ArrayList<VSmartUser>();
		try {
	        for (int i = 0; i < record.length(); i++) {
	        	VibeJSONObject jData = new VibeJSONObject(record.getJSONObject(i));	        	
	        	int courseId = jData.getInt("course_id");
	        	String strCourseCode = jData.getString("course_code");
	        	String strCourseName = jData.getString("course_name");
	        	String strCourseDesc = jData.getString("course_description");
	        	mCourses.add(new VSmartCourse(courseId, strCourseCode, strCourseName, strCourseDesc));
	        	
	        	int sectionId = jData.getInt("section_id");
	        	String sectionName = jData.getString("section_name");
	        	mSections.add(new VSmartSection(sectionId, sectionName));
	        	
	        	JSONArray studRecords = jData.getJSONArray("students");
	        	for (int j = 0; j < studRecords.length(); j++) {
	        		VibeJSONObject jrec = new VibeJSONObject(studRecords.getJSONObject(j));
	        		int userId = jrec.getInt("user_id");
	        		String firstName = jrec.getString("first_name");
	        		String lastName = jrec.getString("last_name");
	        		String avatar = jrec.getString("avatar");
	        		int loginStatus = jrec.getInt("is_logged_in");
	        		
	        		// The picture link joins the id and names with underscores, spaces replaced:
	        		// user 12 with first name "A B" and last name "C" gives the directory plus
	        		// "12_A_B_C.png".
	        		String usertype = "student";
	        		
	        		// construct the picture link
	        		String picLink = VibeConstants.VSMART_PEOPLE_PIC_DIRECTORY + userId + "_" + firstName.replaceAll(" ", "_") + "_" + lastName.replaceAll(" ", "_") + ".png";
	        		
	        		Log.d("TEST", "--- " + sectionName + ": "  + firstName + " " + lastName);
				 	VSmartUser user = new VSmartUser(courseId, sectionId, teacherId, userId, firstName, lastName, avatar, picLink, usertype, loginStatus);
				 	users.add(user);
				}
	        }
		} catch (Exception e) {
			Log.d("TEST", "***** Get People [Teacher]: Exception *****");
			e.printStackTrace();
			return null;
		}
		
		// Sorting ignores case, and Collections.sort is stable, so students with the same first
		// name keep their record order.
		Collections.sort(users, new Comparator<VSmartUser>() {
				public int compare(VSmartUser o1, VSmartUser o2) {
					return o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
				}
		});
		
		return users;
	}
	
	
	/**
	 * Each record is one course section carrying its teacher's fields and a "classmates" array.
	 * The teacher is added once per record, so a teacher of several sections appears once for
	 * each. Classmates go to both the result and mClassmates, and the teacher goes to both the
	 * result and mTeachers. Any exception returns null, but entries already added to the shared
	 * lists stay.
	 */
	private ArrayList<VSmartUser> getUsersForStudent(JSONArray record) {
		ArrayList<VSmartUser> users = new ArrayList<VSmartUser>();
		
		try {   
	        for (int i = 0; i < record.length(); i++) {
	        	VibeJSONObject jData = new VibeJSONObject(record.getJSONObject(i));
	        	
	        	int courseId = jData.getInt("course_id");
	        	String strCourseCode = jData.getString("course_code");
	        	String strCourseName = jData.getString("course_name");
	        	String strCourseDesc = jData.getString("course_description");
				mCourses.add(new VSmartCourse(courseId, strCourseCode, strCourseName, strCourseDesc));
	        	
	        	int sectionId = jData.getInt("section_id");
	        	String sectionName = jData.getString("section_name");
	        	mSections.add(new VSmartSection(sectionId, sectionName));
	        	
	        	int teacherId = jData.getInt("teacher_id");
	        	String teacherName = jData.getString("teacher");
	        	String teacherAvatar = jData.getString("teacher_avatar");
	        	String usertype = "teacher";
	        	// The teacher's login status is fixed at 1 instead of being read from the reply.
	        	int userLoginStatus = 1;
	        	
	        	// Built from the full teacher name: id 7 with name "A B C" gives the directory
	        	// plus "7_A_B_C.png".
	        	String teacherPicLink = VibeConstants.VSMART_PEOPLE_PIC_DIRECTORY + teacherId + "_" + teacherName.replaceAll(" ", "_") + ".png";
	        	
	        	String teacherFirstName = "";
	        	String teacherLastName  = "";
	        	
	        	// Every word but the last is appended after a leading space and the last word
	        	// becomes the last name. For example, "A B C" gives first name " A B" and last
	        	// name "C", while a one-word name leaves both empty.
	        	if (teacherName != null && !teacherName.isEmpty()) {
	        		String[] names = teacherName.split(" ");
	        		if (names.length > 1) {
		        		for (int j = 0; j < names.length - 1; j++) {
		        			teacherFirstName = teacherFirstName + " " + names[j];
		        		}
		        		teacherLastName = names[names.length - 1];
		        	}	        		
	        	}
	        	
	        		
	        	// The teacher's id is passed both as the teacher id and as the user id of this
	        	// entry.
	        	VSmartUser teacher1 = new VSmartUser(courseId, sectionId, teacherId, teacherId, teacherFirstName, teacherLastName, teacherAvatar, teacherPicLink, usertype, userLoginStatus);
	        	mTeachers.add(teacher1);
	        	users.add(teacher1);
	        	
	        	JSONArray classmates = jData.getJSONArray("classmates"); 
	        	
	        	for (int j = 0; j < classmates.length(); j++) {
	        		VibeJSONObject jClassmate = new VibeJSONObject(classmates.getJSONObject(j));
	        		
	        		int userId = jClassmate.getInt("user_id");
	        		String firstName = jClassmate.getString("first_name");
	        		String lastName = jClassmate.getString("last_name");
	        		String avatar = jClassmate.getString("avatar");
	        		int loginStatus = jClassmate.getInt("is_logged_in");
	        		
	        		// construct the picture link
	        		String picLink = VibeConstants.VSMART_PEOPLE_PIC_DIRECTORY + userId + "_" + firstName.replaceAll(" ", "_") + "_" + lastName.replaceAll(" ", "_") + ".png";
	        		Log.d("TEST", "--- " + sectionName + ": "  + firstName + " " + lastName);
				 	VSmartUser classmate = new VSmartUser(courseId, sectionId, teacherId, userId, firstName, lastName, avatar, picLink, "student", loginStatus);
				 	users.add(classmate);
				 	mClassmates.add(classmate);
	        	}        	
	        	
	        }
		} catch (Exception e) {
			Log.d("TEST", "***** Get People [Teacher]: Exception *****");
			e.printStackTrace();
			return null;
		}
		
		// always sort by first name: case insensitive
		Collections.sort(users, new Comparator<VSmartUser>() {
			public int compare(VSmartUser o1, VSmartUser o2) {
				return o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
			}
		});
        
		return users;
	}
	
	
	/**
	 * Returns the live list, not a copy, so changes made by a caller are visible to this instance.
	 * parseUserPeople can replace the list with a new one, leaving references obtained earlier out
	 * of date.
	 */
	public ArrayList<VSmartSection> getSections() {
		return mSections;
	}
	
	
	/**
	 * Live list, appended to by getUsersForStudent and by parseUserPeople for users whose type id
	 * is not "4".
	 */
	public ArrayList<VSmartUser> getTeachers() {
		return mTeachers;
	}
	
	
	/**
	 * Live list, appended to by getUsersForStudent and by parseUserPeople for users whose type id
	 * is "4".
	 */
	public ArrayList<VSmartUser> getClassmates() {
		return mClassmates;
	}
	
	
	/**
	 * Returns at once. HttpClientHelper fetches the people endpoint for uid in the background, and
	 * the result reaches the callback together with the VSMART_GET_PEOPLE request code.
	 */
	public void getUserProfile(int uid, HttpClientInterface callback) {		
		String serviceURL = VSMART_PEOPLE_GET_PEOPLE + uid;
		Log.d("TEST", "PEOPLE API LINK: " + serviceURL);
		HttpClientHelper helper = new HttpClientHelper();
		helper.executeInBackground(mContext, serviceURL, null, null, false, false, null, callback, VSMART_GET_PEOPLE);
	}
	
	
	/**
	 * Parses a flat "records" array in which each entry is one user with an optional section.
	 * Unlike the other parsers it never returns null: an exception stops the loop, and the users
	 * parsed up to that point are returned. Course and teacher ids are set to 0 because this
	 * layout does not carry them.
	 */
	public ArrayList<VSmartUser> parseUserPeople(JSONObject jsonResponse) {
		ArrayList<VSmartUser> users = new ArrayList<VSmartUser>();
				
		try {
			JSONArray records = jsonResponse.getJSONArray("records");
			
			for (int i = 0; i < records.length(); i++) {
				JSONObject jrec = records.getJSONObject(i);
				
				String sectionId = "0";
				String sectionName = "";
				
				// get returns JSONObject.NULL for a JSON null, and JSONObject.NULL.equals(null) is
				// true, so a null section becomes id "0" and name "". A missing key makes get
				// throw, which ends the loop.
				if (jrec.get("section_id").equals(null)) {
					sectionId = "0";
				} else {
					sectionId = jrec.getString("section_id");
				}
				
				if (jrec.get("section_name").equals(null)) {
					sectionName = "";
				} else {
					sectionName = jrec.getString("section_name");
				}				
				
				// Ids and login status are read as strings and converted with Integer.valueOf
				// below; a non-numeric value throws NumberFormatException and ends the loop.
				String userId = jrec.getString("user_id");
				String firstName = jrec.getString("first_name");
				String lastName = jrec.getString("last_name");
				String avatar = jrec.getString("avatar");
				String loginStatus = jrec.getString("is_logged_in");
				String usertype;  
				if (jrec.getString("user_type_id").equalsIgnoreCase("4")) {
					usertype = "student";
				} else {
					usertype = "teacher";
				}
				
				// construct the picture link
        		String picLink = VibeConstants.VSMART_PEOPLE_PIC_DIRECTORY + userId + "_" + firstName.replaceAll(" ", "_") + "_" + lastName.replaceAll(" ", "_") + ".png";
			 	
				// The list is deduplicated after every add. A section seen again keeps its first
				// position but holds the newest object, and all users without a section share id
				// 0. The reassignment replaces the list object that getSections returns.
				mSections.add(new VSmartSection(Integer.valueOf(sectionId), sectionName));
				mSections = removeDuplicateSections(mSections);
				
        		VSmartUser user = new VSmartUser(0, Integer.valueOf(sectionId), 0, Integer.valueOf(userId), 
        						firstName, lastName, avatar, picLink, usertype, Integer.valueOf(loginStatus));
        		
        		// User type id "4" marks a student; every other id is filed as a teacher.
        		if (usertype.equalsIgnoreCase("student"))
        			mClassmates.add(user);
        		else
        			mTeachers.add(user);
        		
        		users.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("TEST", "ERROR PARSING USER PEOPLE: " + e.getMessage());
		}
		
		Log.d("TEST", "PEOPLE COUNT: " + users.size());
		
		return users;
	}
	
	
	/**
	 * Keys sections by getId in a LinkedHashMap, so order follows first appearance and a later
	 * duplicate replaces the earlier value. For example, ids [3, 5, 3'] become [3', 5].
	 */
	private ArrayList<VSmartSection> removeDuplicateSections(ArrayList<VSmartSection> sections) {
		Map<Integer, VSmartSection> sectionList = new LinkedHashMap<Integer, VSmartSection>();
		
		for (int i = 0; i < sections.size(); i++) {
			sectionList.put(sections.get(i).getId(), sections.get(i));
		}
		
		return new ArrayList<VSmartSection>(sectionList.values());
	}
	
	
	
	/**
	 * Blocking fetch of one user's profile. It returns parseProfile's result on success and null
	 * when the call fails, with mErrorMessage set. It uses the same null cleanup as getPeople, so
	 * quoted "null" values reach parseProfile as empty strings.
	 */
	public VSmartUserProfile getUserProfile(int uid, String usertype) {
		HttpGet httpget;
        
        //	send the request to get the profile of the user
        httpget = new HttpGet(VSMART_USER_GET_PROFILE + uid, mContext);	
        Log.d("TEST","--- getUserProfile()::URL = " + VSMART_USER_GET_PROFILE + uid);
        try {
        	HttpResponse hresponse = mHttpclient.execute(httpget);           
			
            String dataContent = new String(EntityUtils.toByteArray(hresponse.getEntity()), HTTP.UTF_8);
            dataContent = dataContent.replace("\"null\"", "\"\"");
            dataContent = VibeJSONString.replaceBareNulls(dataContent);
            
            JSONObject jo = new JSONObject(dataContent);       
            JSONObject jResult = jo;              
            
            VibeJSONObject vjResult = new VibeJSONObject(jResult);
            jResult = vjResult.getJSONObject("_meta");
            VibeJSONObject vsmartJSONResponse = new VibeJSONObject(jResult);
            // 		if response list has records, convert into readable format (object) for the application
            Log.d("TEST","--- jResult: " + vjResult);
            if(vsmartJSONResponse.getString("status").equalsIgnoreCase("success")) {
            	// parseProfile can itself return null on an exception and sets its own
            	// mErrorMessage, which is passed straight back to the caller.
            	return parseProfile(vjResult.getJSONArray("records"));	  
            //    if transaction fails due to database error, get error details
            } else {
				Log.d("TEST", "***** Get User Profile: Database Error *****");
				jResult = vjResult.getJSONObject("records");
				vsmartJSONResponse = new VibeJSONObject(jResult);
				mErrorMessage = vsmartJSONResponse.getString("vs_status_message");				
				Log.d("TEST", "*****   error: " + mErrorMessage);
				Log.d("TEST", "***** details: " + mErrorDetails);
				return null;
			}
        } catch (ConnectTimeoutException e) {
			Log.d("TEST", "***** Get User Profile: Connection Timeout *****");
			mErrorMessage = "Connection Timeout";
			e.printStackTrace();
        	return null;
        	
        } catch (SocketTimeoutException e) {
			Log.d("TEST", "***** Get User Profile: Socket Connection Timeout *****");
			mErrorMessage = "Socket Connection Timeout";
			e.printStackTrace();
        	return null;
			
		} catch (Exception e) {
			Log.d("TEST", "***** Get User Profile: Exception *****");
			mErrorMessage = "Unknown Server Error";
			e.printStackTrace();
			return null;	
		} 
	}

	
	/**
	 * All "Profile" entries in every record write into one Profile object, so later entries
	 * overwrite earlier fields, and each "Statistics" found replaces the previous one. An empty
	 * array still returns a profile built from the default objects. A null or missing "Profile" or
	 * "Statistics" is skipped. Any exception returns null and sets mErrorMessage.
	 */
	public VSmartUserProfile parseProfile(JSONArray record){
		try {
			Log.d("TEST", "***** getStudentProfile() *****");
			Log.d("TEST", ">>>>>>>>> records: " + record.length());
			VSmartUserProfile userProf = null;
			VSmartUserProfile.Profile profile = new VSmartUserProfile.Profile();
			VSmartUserProfile.Statistics statistics = new VSmartUserProfile.Statistics();
			for (int i = 0; i < record.length(); i++) {
				JSONObject jData = record.getJSONObject(i); 
				
				JSONArray jProf = jData.isNull("Profile") ? null : jData.getJSONArray("Profile");  
            
				if (jProf != null)
					Log.d("TEST","VSmartUserProfile -->" + jProf);
				
				if(jProf != null){
				
					for (int j = 0; j < jProf.length(); j++) {
				 		JSONObject jrec = jProf.getJSONObject(j);
				 		// isNull is true for both a JSON null and a missing key, so either case
				 		// stores the literal string "null" rather than a Java null.
				 		profile.setId(jrec.isNull("id") ? "null" : jrec.getString("id"));
						profile.setAvatar(jrec.isNull("avatar") ? "null" : jrec.getString("avatar"));
						profile.setUser_type(jrec.isNull("user_type") ? "null" : jrec.getString("user_type"));
						profile.setFirst_name(jrec.isNull("first_name") ? "null" : jrec.getString("first_name"));
						profile.setMid_name(jrec.isNull("mid_name") ? "null" : jrec.getString("mid_name"));
						profile.setLast_name(jrec.isNull("last_name") ? "null" : jrec.getString("last_name"));
						profile.setSuffix_name(jrec.isNull("suffix_name") ? "null" : jrec.getString("suffix_name"));
						profile.setUser_name(jrec.isNull("user_name") ? "null" : jrec.getString("user_name"));
						profile.setEmail(jrec.isNull("email") ? "null" : jrec.getString("email"));
						profile.setAddress(jrec.isNull("address") ? "null" : jrec.getString("address"));
						profile.setContact(jrec.isNull("contact") ? "null" : jrec.getString("contact"));
						profile.setContact_person(jrec.isNull("contact_person") ? "null" : jrec.getString("contact_person"));
						profile.setBirth_date(jrec.isNull("birth_date") ? "null" : jrec.getString("birth_date"));
						profile.setBirth_place(jrec.isNull("birth_place") ? "null" : jrec.getString("birth_place"));
						profile.setNationality(jrec.isNull("nationality") ? "null" : jrec.getString("nationality"));
						profile.setGender(jrec.isNull("gender") ? "null" : jrec.getString("gender"));
						profile.setTitle(jrec.isNull("title") ? "null" : jrec.getString("title"));
						profile.setNickname(jrec.isNull("nickname") ? "null" : jrec.getString("nickname"));
						profile.setInfo_percentage(jrec.isNull("info_percentage") ? "null" : jrec.getString("info_percentage"));
						profile.setFacebook(jrec.isNull("facebook") ? "null" : jrec.getString("facebook"));
						profile.setTwitter(jrec.isNull("twitter") ? "null" : jrec.getString("twitter"));
						profile.setInstagram(jrec.isNull("instagram") ? "null" : jrec.getString("instagram"));
						profile.setSpoken_language(jrec.isNull("spoken_language") ? "null" : jrec.getString("spoken_language"));
						profile.setHobbies(jrec.isNull("hobbies") ? "null" : jrec.getString("hobbies"));
						profile.setSports(jrec.isNull("sports") ? "null" : jrec.getString("sports"));
						profile.setAbout_me(jrec.isNull("about_me") ? "null" : jrec.getString("about_me"));
						profile.setPre_school_name(jrec.isNull("pre_school_name") ? "null" : jrec.getString("pre_school_name"));
						profile.setPre_school_address(jrec.isNull("pre_school_address") ? "null" : jrec.getString("pre_school_address"));
						profile.setPre_school_year(jrec.isNull("pre_school_year") ? "null" : jrec.getString("pre_school_year"));
						profile.setElem_school_name(jrec.isNull("elem_school_name") ? "null" : jrec.getString("elem_school_name"));
						profile.setElem_school_address(jrec.isNull("elem_school_address") ? "null" : jrec.getString("elem_school_address"));
						profile.setElem_school_year(jrec.isNull("elem_school_year") ? "null" : jrec.getString("elem_school_year"));
						profile.setHigh_school_name(jrec.isNull("high_school_name") ? "null" : jrec.getString("high_school_name"));
						profile.setHigh_school_address(jrec.isNull("high_school_address") ? "null" : jrec.getString("high_school_address"));
						profile.setHigh_school_year(jrec.isNull("high_school_year") ? "null" : jrec.getString("high_school_year"));
				 	}
				}
				
				// Statistics is read as text and parsed again, so it works whether the server
				// sends a nested object (its JSON text is returned) or a string holding JSON.
				String jStat = jData.isNull("Statistics") ? null : jData.getString("Statistics").toString();  
				Log.d("TEST", "STAT" + jStat);
				if(jStat != null){
					JSONObject json = new JSONObject(jStat);
					String id = (json.isNull("id") ? "null" : json.getString("id"));
					String user_id = (json.isNull("user_id") ? "null" : json.getString("user_id"));
					String count_posted = (json.isNull("count_posted") ? "null" : json.getString("count_posted"));
					String count_replied = (json.isNull("count_replied") ? "null" : json.getString("count_replied"));
					String count_liked = (json.isNull("count_liked") ? "null" : json.getString("count_liked"));
					String count_received_likes = (json.isNull("count_received_likes") ? "null" : json.getString("count_received_likes"));
					statistics = new VSmartUserProfile.Statistics(id, user_id, count_posted, count_replied, count_liked, count_received_likes );
							
				}
			}
			
			
			// Built even when no Profile or Statistics was found, in which case the
			// default-constructed parts are used.
			userProf = new VSmartUserProfile(profile, statistics);
			return  userProf;  
		} catch (Exception e) {
			Log.d("TEST", "***** Get User Profile::getStudentProfile(): Exception *****");
			mErrorMessage = "Unable to get Student records";
			e.printStackTrace();
    		return null;
		}
		
	}
	
	
}
