/*
 * Sends the signed-in user's profile edits, avatar image and password change to a remote REST
 * service, and fetches the list of default avatars. Each public method builds a VibeVSmartProfile
 * from a context, puts a JSON or multipart body on a request, runs it through one shared HTTP
 * client with 10-second timeouts, and checks the response's _meta.status for "success". On a
 * server-reported failure, the message and details from records are kept in fields that
 * getErrorMessage and getErrorDetails expose afterwards. Timeouts and other exceptions are logged
 * and turned into false or null. The constructor fills the static endpoint URLs from the
 * configured base URL, so all instances share whichever URLs were set last.
 */
package org.velvalio.vibereader.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VSmartDefaultAvatar;
import org.velvalio.vibereader.model.VSmartUserProfile;
import org.velvalio.vibereader.model.VibeJSONObject;

public class VSmartUsersAPI {
	/**
	 * Static, yet rewritten by every constructor call, so all instances use the base URL of
	 * whichever instance was created most recently.
	 */
	private static String VSMART_DOMAIN;
	private static String VSMART_USERS_UPDATE_PROFILE;
	private static String VSMART_USERS_UPDATE_AVATAR;
	private static String VSMART_USERS_GET_AVATARS;
	private static String VSMART_USERS_UPDATE_PASSWORD;
	
	private HttpParams mHttpParams;
    private DefaultHttpClient mHttpclient;
    /**
     * Both values are milliseconds and are read only by setupHttpClient during construction, so
     * changing them later leaves the existing client as it was. mTimeout bounds connection setup;
     * mSocketTimeout bounds the wait between incoming data.
     */
    private int mTimeout = 10000;
    private int mSocketTimeout = 10000;
	
	/**
	 * These defaults hold until a failure overwrites them, and a later success does not reset
	 * them, so callers should read them only right after a call returns false or null.
	 */
	private String mErrorMessage = "Unknown error";
	private String mErrorDetails = "None";
	
	private Context mContext;
	
	/**
	 * The URLs must be built and the client created here, before any request method runs, or those
	 * methods would use null URLs or a null client.
	 */
	public VSmartUsersAPI(Context context) {
		mContext = context;
		VSMART_DOMAIN = VibeConstants.getAPIBaseURL(context);
		// Ends with a slash because the user ID is appended per request; for example, ID 42 gives
		// the base URL plus "/v1/users/update/42".
		VSMART_USERS_UPDATE_PROFILE = VSMART_DOMAIN + "/v1/users/update/";
		VSMART_USERS_UPDATE_AVATAR = VSMART_DOMAIN + "/v1/users/";
		VSMART_USERS_GET_AVATARS = VSMART_DOMAIN + "/v1/stream/getavatars";
		VSMART_USERS_UPDATE_PASSWORD = VSMART_DOMAIN + "/v1/users/changepwd";
		this.setupHttpClient();
	}
	
	@SuppressLint("SimpleDateFormat")
	private Date getDateFromString(String dateString) {
		Date date = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Called once from the constructor; the same client then serves every request made through
	 * this instance.
	 */
	private void setupHttpClient(){
        this.mHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(this.mHttpParams, this.mTimeout);
        HttpConnectionParams.setSoTimeout(this.mHttpParams, this.mSocketTimeout);

        this.mHttpclient = new DefaultHttpClient(mHttpParams);
    }
	
	/**
	 * Holds the last server or timeout message set by any method, not necessarily by the most
	 * recent call.
	 */
	public String getErrorMessage() {
		return mErrorMessage;
	}
	
	public String getErrorDetails() {
		return mErrorDetails;
	}
	
	/**
	 * Update user's profile
	 */
	public boolean updateUserProfile(Context context){
		VibeVSmartProfile vProfile = new VibeVSmartProfile(context);
		// The URL uses the user ID from the profile built on the passed context, while the request
		// itself gets the context stored at construction.
		HttpPost request = new HttpPost(VSMART_USERS_UPDATE_PROFILE + vProfile.getUserID(), mContext);		
		Log.d("TEST", "--- updateUserProfile(): " + VSMART_USERS_UPDATE_PROFILE + vProfile.getUserID());
		try{
			// Every field comes from the stored profile, so any changes must be saved into it
			// before this call to be sent.
			JSONObject json = new JSONObject();
			json.put("id", vProfile.getUserID());
			json.put("vibe_id" , vProfile.getVibeID());
			json.put("email", vProfile.getEmail());
			json.put("username", vProfile.getUName());
			json.put("first_name", vProfile.getFName());
			json.put("mid_name", vProfile.getMName());
			json.put("last_name", vProfile.getLName());
			json.put("suffix_name", vProfile.getSuffix());		
			json.put("status", vProfile.getStatus());				
			json.put("position", vProfile.getPosition());
			json.put("avatar", vProfile.getAvatarURL());
			json.put("password", vProfile.getPassword());
			
			// Convert the user's position to the database user type
			//	Default = 4 -- student
			//	superadmin = 1
			//	admin = 2
			//	teacher = 3
			//	student = 4
			int userTypeID = 4;
			// The comparisons ignore case, so "Teacher" gives 3, and any other position such as
			// "parent" keeps the default 4. A null position would throw here and end in the
			// catch-all, returning false.
			if(vProfile.getPosition().equalsIgnoreCase("superadmin")) {
				userTypeID = 1;
			} else if(vProfile.getPosition().equalsIgnoreCase("admin")) {
				userTypeID = 2;
			} else if(vProfile.getPosition().equalsIgnoreCase("teacher")) {
				userTypeID = 3;
			} else if(vProfile.getPosition().equalsIgnoreCase("student")) {
				userTypeID = 4;
			}
			Log.d("TEST", "--- user_type_id: " + userTypeID);
			json.put("user_type_id", userTypeID);
			
			// The body is encoded as UTF-8 and labelled application/json.
			StringEntity se = new StringEntity( json.toString(), HTTP.UTF_8);
		    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		    request.setEntity(se);

			// Blocks the calling thread until the response arrives or a timeout fires, so it must
			// not run on a thread that cannot wait.
			HttpResponse response = mHttpclient.execute(request);
			
			// Read the entity of the response as bytes.
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			
			// Decode the response as UTF-8.
			String strResult = new String(data, "UTF-8");
			
			// Replace null values with empty strings.
			strResult = strResult.replace("\"null\"", "\"\"");
			// The literal replace above turns quoted "null" values into empty strings before this
			// helper runs; for example, {"more":"null"} becomes {"more":""}, so getString later
			// yields "" rather than "null".
			strResult = VibeJSONString.replaceBareNulls(strResult);	
		
			JSONObject jResult = new JSONObject(strResult);
			// A body without _meta or status throws a JSONException, which the catch-all turns
			// into false.
			String callStatus = jResult.getJSONObject("_meta").getString("status");

			// Any status other than "success", in any letter case, is treated as a server error.
			if (callStatus.equalsIgnoreCase("success")) {
				
				return true;
				
			} else {
				Log.d("TEST", "***** Update User Profile: Server Error *****");
				// On failure, records is expected to be an object holding vs_status_message and
				// more. If more is missing, mErrorMessage has already been updated when the
				// JSONException sends control to the catch-all.
				JSONObject jError = jResult.getJSONObject("records");				
				
				mErrorMessage = jError.getString("vs_status_message");
				mErrorDetails = jError.getString("more");
				
				Log.d("TEST", "*****   error: " + mErrorMessage);
				Log.d("TEST", "***** details: " + mErrorDetails);
				return false;
			}
		} catch(ConnectTimeoutException e) {
			Log.d("TEST", "***** Update User Profile: Connection Timeout *****");
			e.printStackTrace();
			
			return false;
		} catch(SocketTimeoutException e){
			Log.d("TEST", "***** Update User Profile: Socket Connection Timeout *****");
			e.printStackTrace();
			
			return false;
		} catch (Exception e){
			Log.d("TEST", "***** Update User Profile: Exception *****");
			e.printStackTrace();
			
			return false;
		}
	}
	
	/**
	 * Update user's profile with the given profile changes
	 * @param context
	 * @param profileChanges
	 */
	public boolean updateUserProfile(Context context, VSmartUserProfile.Profile profileChanges){
		Log.d("TEST", "***** updateUserProfile() *****");
		VibeVSmartProfile vProfile = new VibeVSmartProfile(context);
		HttpPost request = new HttpPost(VSMART_USERS_UPDATE_PROFILE + vProfile.getUserID(), mContext);		
		Log.d("TEST", "--- url: " + VSMART_USERS_UPDATE_PROFILE + vProfile.getUserID());
		try{
			JSONObject json = new JSONObject();
			json.put("id", vProfile.getUserID());
			json.put("vibe_id" , vProfile.getVibeID());
			json.put("email", vProfile.getEmail());
			json.put("username", vProfile.getUName());
			
			json.put("status", vProfile.getStatus());				
			json.put("position", vProfile.getPosition());
			json.put("avatar", vProfile.getAvatarURL());
			json.put("password", vProfile.getPassword());
			
			// Convert the user's position to the database user type
			//	Default = 4 -- student
			//	superadmin = 1
			//	admin = 2
			//	teacher = 3
			//	student = 4
			int userTypeID = 4;
			if(vProfile.getPosition().equalsIgnoreCase("superadmin")) {
				userTypeID = 1;
			} else if(vProfile.getPosition().equalsIgnoreCase("admin")) {
				userTypeID = 2;
			} else if(vProfile.getPosition().equalsIgnoreCase("teacher")) {
				userTypeID = 3;
			} else if(vProfile.getPosition().equalsIgnoreCase("student")) {
				userTypeID = 4;
			}
			Log.d("TEST", "--- user_type_id: " + userTypeID);
			json.put("user_type_id", userTypeID);
			// Name and personal fields come from profileChanges rather than the stored profile,
			// unlike the one-argument overload. With org.json, putting a null value removes the
			// key, so a getter that returns null leaves that field out of the body.
			json.put("nickname", profileChanges.getNickname());
			json.put("first_name", profileChanges.getFirst_name());
			json.put("mid_name", profileChanges.getMid_name());
			json.put("last_name", profileChanges.getLast_name());
			json.put("suffix_name", profileChanges.getSuffix_name());
			json.put("birth_date", profileChanges.getBirth_date());
			json.put("gender", profileChanges.getGender());
			json.put("address", profileChanges.getAddress());
			json.put("facebook", profileChanges.getFacebook());
			json.put("twitter", profileChanges.getTwitter());
			json.put("instagram", profileChanges.getInstagram());
			json.put("contact_person", profileChanges.getContact_person());
			json.put("contact", profileChanges.getContact());
			json.put("birth_place", profileChanges.getBirth_place());
			json.put("spoken_language", profileChanges.getSpoken_language());
			json.put("nationality", profileChanges.getNationality());
			json.put("hobbies", profileChanges.getHobbies());
			json.put("sports", profileChanges.getSports());
			json.put("about_me", profileChanges.getAbout_me());
			
			// School history is sent only when the stored position equals "student" in any letter
			// case; for "Teacher", these nine keys are absent.
			if(vProfile.getPosition().equalsIgnoreCase("student")) {
				json.put("pre_school_name", profileChanges.getPre_school_name());
				json.put("pre_school_address", profileChanges.getPre_school_address());
				json.put("pre_school_year", profileChanges.getPre_school_year());
				
				json.put("elem_school_name", profileChanges.getElem_school_name());
				json.put("elem_school_address", profileChanges.getElem_school_address());
				json.put("elem_school_year", profileChanges.getElem_school_year());
				
				json.put("high_school_name", profileChanges.getHigh_school_name());
				json.put("high_school_address", profileChanges.getHigh_school_address());
				json.put("high_school_year", profileChanges.getHigh_school_year());
			}
			
			StringEntity se = new StringEntity( json.toString(), HTTP.UTF_8);
		    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		    request.setEntity(se);

			HttpResponse response = mHttpclient.execute(request);
			
			// Read the entity of the response as bytes.
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			
			// Decode the response as UTF-8.
			String strResult = new String(data, "UTF-8");
			
			// Replace null values with empty strings.
			strResult = strResult.replace("\"null\"", "\"\"");
			strResult = VibeJSONString.replaceBareNulls(strResult);	
			
			Log.d("TEST", "result -> " + strResult);
			
			VibeJSONObject vResult = new VibeJSONObject(new JSONObject(strResult));
			VibeJSONObject vMeta = new VibeJSONObject(vResult.getJSONObject("_meta"));
			
			String callStatus = vMeta.getString("status");

			if (callStatus.equalsIgnoreCase("success")) {
				
				return true;
				
			} else {
				Log.d("TEST", "***** Update User Profile: Server Error *****");
				JSONObject jError = vResult.getJSONObject("records");				
				
				mErrorMessage = jError.getString("vs_status_message");
				mErrorDetails = jError.getString("more");
				
				Log.d("TEST", "*****   error: " + mErrorMessage);
				Log.d("TEST", "***** details: " + mErrorDetails);
				return false;
			}
		} catch(ConnectTimeoutException e) {
			Log.d("TEST", "***** Update User Profile: Connection Timeout *****");
			e.printStackTrace();
			
			return false;
		} catch(SocketTimeoutException e){
			Log.d("TEST", "***** Update User Profile: Socket Connection Timeout *****");
			e.printStackTrace();
			
			return false;
		} catch (Exception e){
			Log.d("TEST", "***** Update User Profile: Exception *****");
			e.printStackTrace();
			
			return false;
		}
	}
	
	/**
	 * Returns whether the body's _meta.status is "success"; a body that does not parse counts as
	 * a failure. Passing a handler to execute also lets the client consume the entity and release
	 * the connection.
	 */
	private class PhotoUploadResponseHandler implements ResponseHandler<Object> {
	    @Override
	    public Object handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
	        HttpEntity r_entity = response.getEntity();
	        String responseString = EntityUtils.toString(r_entity);
	        Log.d("TEST", "--- uploadUserPhoto()::response: " + responseString);
	        try {
	        	// The boolean is boxed to Boolean, which the cast in updateUserPhoto relies on. An
	        	// IOException while reading the entity is not caught here and reaches the caller
	        	// of execute.
	        	return new JSONObject(responseString).getJSONObject("_meta").getString("status").equalsIgnoreCase("success");
	        } catch (Exception e) {
	        	return false;
	        }
	    }
	}
	
	/**
	 * Update user's profile avatar
	 */
	public boolean updateUserPhoto(File bitmap, Context context){
		VibeVSmartProfile vProfile = new VibeVSmartProfile(context);
		// For user ID 42, this gives the base URL plus "/v1/users/42/avatarupload".
		String url = VSMART_USERS_UPDATE_AVATAR + vProfile.getUserID() + "/avatarupload"; 
		Log.d("TEST", "--- updateUserPhoto().url: " + url);
		HttpPost request = new HttpPost(url, mContext);
		
		try{									
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The file is sent as a single part named "data", labelled image/png whatever its real
			// format, with browser-style part headers.
			reqEntity.addPart("data", new FileBody(bitmap, "image/png"));
			request.setEntity(reqEntity);
			// Failures here return false without setting mErrorMessage or mErrorDetails, so those
			// still show any earlier error.
			return (Boolean) mHttpclient.execute(request, new PhotoUploadResponseHandler());
		} catch(Exception e){
			Log.d("TEST", "***** ERROR @ uploadUserPhoto() *****");
			e.printStackTrace();
			
			return false;
		}		
	}
	
	/**
	 * Retrieve a list of registered Avatars in the system.
	 */
	public ArrayList<VSmartDefaultAvatar> getDefaultAvatars(){
		// A plain GET with no body or user ID; the list is the same for every user.
		HttpGet request = new HttpGet(VSMART_USERS_GET_AVATARS, mContext);		
		
		try{			
			HttpResponse response = mHttpclient.execute(request);
			
			// Read the entity of the response as bytes.
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			
			// Decode the response as UTF-8.
			String strResult = new String(data, "UTF-8");
			
			// Replace null values with empty strings.
			strResult = strResult.replace("\"null\"", "\"\"");
			strResult = VibeJSONString.replaceBareNulls(strResult);	
		
			JSONObject jResult = new JSONObject(strResult);
			Log.d("TEST", "-- jResult: " + jResult);
			String callStatus = jResult.getJSONObject("_meta").getString("status");

			if (callStatus.equalsIgnoreCase("success")) {
				// Records is read as an array only on success. Each element must hold all six keys
				// read below; one malformed element throws, discards the whole list and makes the
				// method return null.
				JSONArray jResults = jResult.getJSONArray("records");
				ArrayList<VSmartDefaultAvatar> avatars = new ArrayList<VSmartDefaultAvatar>();
								
				for(int x = 0; x < jResults.length(); x++){
					JSONObject cResult = jResults.getJSONObject(x);
					
					int id = cResult.getInt("id");
					String name = cResult.getString("name");
					String url = cResult.getString("avatar_url");
					// Only the value 1 counts as deleted; 0, 2 or any other number gives false.
					boolean isDeleted = (cResult.getInt("is_deleted") == 1) ? true : false;
					// A value that does not parse becomes a null date in the avatar rather than
					// dropping the item.
					Date date_created = getDateFromString(cResult.getString("date_created"));
					Date date_modified = getDateFromString(cResult.getString("date_modified"));
					
					Log.d("TEST", "************************************");
					Log.d("TEST", "VSmartUsersAPI getDefaultAvatars -- id: " + id);
					Log.d("TEST", "VSmartUsersAPI getDefaultAvatars -- name: " + name);
					Log.d("TEST", "VSmartUsersAPI getDefaultAvatars -- avatar_url: " + url);
					
					// Default avatars are never flagged for download.
					boolean downloadImage = false;
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					Date dateFromDB = new Date();
					
					if(url.isEmpty()) {
						downloadImage = false;
					}

					Log.d("TEST", "VSmartUsersAPI getDefaultAvatars default avatar download: " + downloadImage);
					
					VSmartDefaultAvatar vda = new VSmartDefaultAvatar(id, name, url, isDeleted, date_created, date_modified, downloadImage);

					avatars.add(vda);										
				}
				
				// An empty records array yields an empty list, which callers can tell apart from
				// null, the failure result.
				return avatars;
			} else {
				Log.d("TEST", "***** Get Avatars: Database Error *****");
				// Only mErrorMessage is set on this path; mErrorDetails keeps whatever an earlier
				// call left in it.
				JSONObject jError = jResult.getJSONObject("records");				
				
				mErrorMessage = jError.getString("vs_status_message");
				
				Log.d("TEST", "*****   error: " + mErrorMessage);
				Log.d("TEST", "***** details: " + mErrorDetails);
				
				return null;
			}
		} catch(ConnectTimeoutException e) {
			Log.d("TEST", "***** Get Avatars: Connection Timeout *****");
			// The two timeout catches store a readable message, while the general catch below
			// leaves the fields unchanged.
			mErrorMessage = "Connection Timeout";
			
			e.printStackTrace();
			
			return null;
		} catch(SocketTimeoutException e){
			Log.d("TEST", "***** Get Avatars: Socket Connection Timeout *****");
			mErrorMessage = "Socket Connection Timeout";
			
			e.printStackTrace();
			
			return null;
		} catch (Exception e){
			Log.d("TEST", "***** Get Avatars: Exception *****");
			e.printStackTrace();
			
			return null;
		}
	}
	
	/**
	 * Update user's password
	 */
	public boolean updateUserPassword(Context context, String oldPass, String newPass, String newPass2){
		VibeVSmartProfile vProfile = new VibeVSmartProfile(context);
		// The password endpoint has no user ID in its path; the user is identified by uid and
		// access_token in the body instead.
		HttpPost request = new HttpPost(VSMART_USERS_UPDATE_PASSWORD, mContext);		
		
		try{
			JSONObject json = new JSONObject();
			json.put("uid", vProfile.getUserID());
			json.put("access_token", vProfile.getAccessToken());
			json.put("oldpassword", oldPass);
			json.put("password", newPass);
			// Both new-password entries are sent as given, with no comparison of newPass and
			// newPass2 here, so the server decides whether they match.
			json.put("password2", newPass2);
			
			StringEntity se = new StringEntity( json.toString(), HTTP.UTF_8);
		    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		    request.setEntity(se);

			HttpResponse response = mHttpclient.execute(request);
			
			// Read the entity of the response as bytes.
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			
			// Decode the response as UTF-8.
			String strResult = new String(data, "UTF-8");
			
			// Replace null values with empty strings.
			strResult = strResult.replace("\"null\"", "\"\"");
			strResult = VibeJSONString.replaceBareNulls(strResult);	
		
			JSONObject jResult = new JSONObject(strResult);
			// Same response contract as the profile update: _meta.status decides the result, and
			// records carries the error text on failure.
			String callStatus = jResult.getJSONObject("_meta").getString("status");

			if (callStatus.equalsIgnoreCase("success")) {
				
				return true;
				
			} else {
				Log.d("TEST", "***** Update User Password: Server Error *****");
				JSONObject jError = jResult.getJSONObject("records");				
				
				mErrorMessage = jError.getString("vs_status_message");
				mErrorDetails = jError.getString("more");
				
				Log.d("TEST", "*****   error: " + mErrorMessage);
				Log.d("TEST", "***** details: " + mErrorDetails);
				return false;
			}
		} catch(ConnectTimeoutException e) {
			Log.d("TEST", "***** Update User Password: Connection Timeout *****");
			e.printStackTrace();
			
			return false;
		} catch(SocketTimeoutException e){
			Log.d("TEST", "***** Update User Password: Socket Connection Timeout *****");
			e.printStackTrace();
			
			return false;
		} catch (Exception e){
			Log.d("TEST", "***** Update User Password: Exception *****");
			e.printStackTrace();
			
			return false;
		}
	}
}
