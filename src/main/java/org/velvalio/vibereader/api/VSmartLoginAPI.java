/*
 * Signs a user in, either with email and password or as a guest, by posting JSON to the API and
 * storing the returned account in the shared profile. Both login calls send the request through
 * one client with 60-second timeouts, clean quoted "null" values out of the reply, and check
 * _meta.status. On success the records array goes to saveUserData, which stores the profile
 * fields, rebuilds the dashboard module table through saveActiveModules and getResId, and saves a
 * profile picture. On failure the calls return false and leave the reason in the error message and
 * details fields, which callers read afterwards.
 */
package org.velvalio.vibereader.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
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
import org.velvalio.vibereader.db.DashboardActiveModulesDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.logic.VibeDownloader;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.logic.VibeFileManager;
import org.velvalio.vibereader.model.DashboardModuleModel;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.utility.LanguageManager;

public class VSmartLoginAPI {

	 /**
	  * Kept for profile resets, database-independent helpers and the language manager; the same
	  * context is passed to every URL and device id lookup.
	  */
	 private Context mContext;
	private DefaultHttpClient mHttpclient;
	private HttpParams mHttpParams;
	private VibeVSmartProfile mVSmartProfile;
	/**
	 * Connection and read timeouts in milliseconds; setupHttpClient reads them, so they must hold
	 * their values before it runs, which field initializers guarantee.
	 */
	private int mTimeout = 60000;
	private int mSocketTimeout = 60000;
	/**
	 * Reported to callers after a false result; server failures overwrite it with the server's
	 * text, timeouts with a fixed text, and other exceptions leave the previous value in place.
	 */
	private String mErrorMessage = "Unknown Server Error";
	/**
	 * Only the server-failure branches change this, using the "more" field of the reply.
	 */
	private String mErrorDetails = "None";
	LanguageManager mLangMng;
	
	public VSmartLoginAPI(Context context, VibeVSmartProfile vSmartProfile){
		mContext = context;
		mVSmartProfile = vSmartProfile;
		// The client is built once here and reused by every request this object makes.
		setupHttpClient();
		mLangMng = new LanguageManager(mContext);
	}
	
	@SuppressLint("SimpleDateFormat")
	private Date getDateFromString(String dateStr){
		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = simpleFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date; 
	}
	
	public String getErrorMessage(){
		return mErrorMessage;
	}
	
	public String getErrorDetails(){
		return mErrorDetails;
	}
	
	private void setupHttpClient(){
		mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams,mTimeout);
		HttpConnectionParams.setSoTimeout(mHttpParams, mSocketTimeout);
		mHttpclient = new DefaultHttpClient(mHttpParams);
	}
	
	/**
	 * Returns true only if the server reports success and saveUserData stores the records; any
	 * failure returns false with the reason in getErrorMessage.
	 */
	public boolean login(String uname_email, String password){
		Log.d("TEST","************** login() **************");
		String UrlSave = VibeConstants.getAPIBaseURL(mContext) + "/v1/users/login";
		Log.d("TEST", "-- url login: " + UrlSave);
		HttpPost httppost = new HttpPost(UrlSave,mContext);
		try {
			JSONObject jobj  = new JSONObject();
			jobj.put("device_id", VibeConstants.getDeviceId(mContext));
			jobj.put("platform_type", 1);
			jobj.put("email", uname_email);
			jobj.put("password", password);
			StringEntity rBody = new StringEntity(jobj.toString(), HTTP.UTF_8);
			rBody.setContentType(	new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			httppost.setEntity(rBody);
			
			HttpResponse response = mHttpclient.execute(httppost);
			HttpEntity entity1 = response.getEntity();
			byte[] buffer1 = null;
			String xml1 = null;
			buffer1 = EntityUtils.toByteArray(entity1);
			xml1 = new String(buffer1,"UTF-8");
			// Quoted "null" strings become empty strings before parsing, so the getString calls
			// below read "" rather than the word null.
			xml1 = xml1.replace("\"null\"", "\"\"");  xml1 = VibeJSONString.replaceBareNulls(xml1);
			
			JSONObject loginObj = new JSONObject(xml1);
			JSONObject loginMetaObj = loginObj.getJSONObject("_meta");
			// Only on success is local state wiped: old avatars, the stored profile and every
			// dashboard module row are cleared before the new account is saved, so a failed
			// attempt keeps the previous user's data.
			if(loginMetaObj.getString("status").equalsIgnoreCase("success")){
				VibeFileManager.deleteAvatars();
				VibeVSmartProfile.reset(mContext);
				VibeReaderDB.openDatabase();
				DashboardActiveModulesDB.deleteAllDashboardModules();
				VibeReaderDB.closeDatabase();
				VibeVSmartProfile vsmartProfile = new VibeVSmartProfile(mContext);
				boolean saved = saveUserData(loginObj.getJSONArray("records").toString(), false);
				// The logged-out flag is cleared only when the save succeeded, so a partial save
				// still reads as logged out.
				if(saved)
					vsmartProfile.setIsLoggedOut(false);
				return saved;
			}
			else{
				Log.d("TEST", "***** Login: Database Error *****");
				// On failure the server puts an object, not an array, under "records"; a missing
				// key throws and falls to the generic catch below, leaving the previous error
				// message.
				JSONObject recordsObj = loginObj.getJSONObject("records");
				mErrorMessage = recordsObj.getString("vs_status_message");
				mErrorDetails = recordsObj.getString("more");
				String userMessage = recordsObj.getString("user_message");
				// A generic "Unknown Status Code" is swapped for the server's user_message when
				// that text is non-empty, giving the user something readable.
				if(mErrorMessage.equalsIgnoreCase("Unknown Status Code"))
					if(userMessage!=null && userMessage.length()>0)
						mErrorMessage = userMessage;
				Log.d("TEST", "*****   error: " + mErrorMessage);
				Log.d("TEST", "***** details: " + mErrorDetails);
				return false;
			}
		}	 
		catch (ConnectTimeoutException e) {
			Log.d("TEST", "***** Login: Connection Timeout *****");
			mErrorMessage = "Connection Timeout";
			e.printStackTrace();
			return false;
		}
		catch (SocketTimeoutException e) {
			Log.d("TEST", "***** Login: Socket Connection Timeout *****");
			mErrorMessage = "Socket Connection Timeout";
			e.printStackTrace();
			return false;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Login: Exception ***** " + e.getMessage());
			e.printStackTrace();	
			return false;
		}
		
	}
	
	/**
	 * Same request and reply handling as login, but sends the chosen position instead of
	 * credentials and does not reset the profile or clear modules before saving.
	 */
	public boolean loginAsGuest(String position){
		Log.d("TEST", "************** loginAsGuest()::" + position + " **************");
		boolean ret = false;
		String UrlSave = VibeConstants.getAPIBaseURL(mContext) + "/v1/users/guest";
		Log.d("TEST", "-- url: " + UrlSave);
		HttpPost httppost = new HttpPost(UrlSave,mContext);
		try {
			JSONObject jobj  = new JSONObject();
			jobj.put("device_id", mVSmartProfile.getDeviceID());
			jobj.put("platform_type", 1);
			jobj.put("position", position);
			StringEntity rBody = new StringEntity(jobj.toString());
			rBody.setContentType(	new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			httppost.setEntity(rBody);
			
			HttpResponse response = mHttpclient.execute(httppost);
			HttpEntity entity1 = response.getEntity();
			byte[] buffer1 = null;
			String xml1 = null;
			buffer1 = EntityUtils.toByteArray(entity1);
			xml1 = new String(buffer1,"UTF-8");
			xml1 = xml1.replace("\"null\"", "\"\"");  xml1 = VibeJSONString.replaceBareNulls(xml1);
			JSONObject loginObj = new JSONObject(xml1);
			JSONObject loginMetaObj = loginObj.getJSONObject("_meta");
			if(loginMetaObj.getString("status").equalsIgnoreCase("success")){
				ret = saveUserData(loginObj.getJSONArray("records").toString(), true);
			}
			else{
				Log.d("TEST", "***** Login as Guest: Database Error *****");
				JSONObject recordsObj = loginObj.getJSONObject("records");
				mErrorMessage = recordsObj.getString("vs_status_message");
				mErrorDetails = recordsObj.getString("more");
				Log.d("TEST", "*****   error: " + mErrorMessage);
				Log.d("TEST", "***** details: " + mErrorDetails);
				return false;
			}
		}	 
		catch (ConnectTimeoutException e) {
			Log.d("TEST", "***** Login as Guest: Connection Timeout *****");
			mErrorMessage = "Connection Timeout";
			e.printStackTrace();
			return false;
		}
		catch (SocketTimeoutException e) {
			Log.d("TEST", "***** Login as Guest: Socket Connection Timeout *****");
			mErrorMessage = "Socket Connection Timeout";
			e.printStackTrace();
			return false;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Login as Guest: Exception *****");
			e.printStackTrace();
		}
		return ret;
	}
	
	@SuppressLint("SimpleDateFormat")
	private boolean saveUserData(String userData, boolean isGuest){
		
		try {
			JSONArray array = new JSONArray(userData);
			JSONObject headObj = array.getJSONObject(0);
			JSONObject errObj = array.getJSONObject(1);
			JSONObject userObj = headObj.getJSONObject("user");
			JSONObject deviceInfo = headObj.getJSONObject("device");
			
			String id = userObj.getString("id");
			String userSchoolyearID = userObj.getString("user_schoolyear_id");
			String vid = userObj.getString("vibe_id");
			String status = userObj.getString("status");
			String fn = userObj.getString("firstname");
			String mn = userObj.getString("middlename");
			String ln = userObj.getString("lastname");
			String suffix = userObj.getString("suffix");
			String un = userObj.getString("username");
			String email = userObj.getString("email");
			String password = userObj.getString("password");
			String position = userObj.getString("position");
			boolean isCoordinator = false;
			// Coordinator is true only when the value is present, not null and exactly the string
			// "1".
			if(!userObj.isNull("is_coordinator"))
				if(userObj.getString("is_coordinator").equals("1"))
					isCoordinator = true;
			String avatarURL = userObj.getString("avatar");
			Log.d("TEST", "+++ id: " + id);
			Log.d("TEST", "+++ vid: " + vid);
			Log.d("TEST", "+++ position: " + position);
			Log.d("TEST", "+++ avatar: " + avatarURL);
			Log.d("TEST", "+++ status: " + status);
			String device_id = deviceInfo.getString("device_id");
			String platform_type = deviceInfo.getString("platform_type");
			String token = deviceInfo.getString("token");
			
			Log.d("TEST", "-----------------------------");
			Log.d("TEST", "+++ device_id: " + device_id);
			Log.d("TEST", "+++ platform_type: " + platform_type);
			
			JSONObject recordsObj = array.getJSONObject(0);
			Log.d("TEST", "RECORDS LENGTH:"+recordsObj.length());
			JSONArray jActiveModuleArray = recordsObj.getJSONArray("user_modules");
			Log.d("TEST", "MODULE LENGTH:"+jActiveModuleArray.length());
			
			// Modules are stored before the error object is read, so if "error", "status" or
			// "message" is missing the method returns false with the module table already rebuilt
			// and the profile fields not yet saved.
			saveActiveModules(jActiveModuleArray,un);
			
			JSONObject errorObj = errObj.getJSONObject("error");
			// The error status and message are only logged; they do not change the result.
			int status_ = errorObj.getInt("status");
			String errMsg = errorObj.getString("message");
			Log.d("TEST", "+++ status: " + status_);
			Log.d("TEST", "+++ message: " + errMsg);
			
			mVSmartProfile.saveToken(token);
			mVSmartProfile.saveUserID(id);
			mVSmartProfile.saveUserSchhoYearID(userSchoolyearID);
			mVSmartProfile.saveVibeID(vid);
			mVSmartProfile.saveDeviceID(device_id);
			mVSmartProfile.saveStatus(status);
			mVSmartProfile.saveFName(fn);
			mVSmartProfile.saveMName(mn);
			mVSmartProfile.saveLName(ln);
			mVSmartProfile.saveSuffix(suffix);
			mVSmartProfile.saveUName(un);
			mVSmartProfile.saveEmail(email);
			mVSmartProfile.savePassword(password);
			mVSmartProfile.saveAvatarURL(avatarURL);
			// The position is stored as the language manager's text for it, not as the raw value
			// from the server.
			mVSmartProfile.savePosition(mLangMng.getProfilePosition(position));
			mVSmartProfile.setLoggedUserType(isGuest);
			mVSmartProfile.saveLink("http://www.vsmart.com/"+un);
			mVSmartProfile.setServerVersion(1);
			mVSmartProfile.setIsCoordinator(isCoordinator);
			
			
			// One timestamp is formatted at most three times below, always from the same now, so
			// the download name and the stored picture path match.
			SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date now = new Date();
			boolean avatarDownload = false;
			
			// Relative avatar paths get a leading slash and the domain base URL; for example
			// "img/a.png" becomes "/img/a.png" and then the base URL followed by "/img/a.png",
			// while "http..." URLs are used as given.
			if(!avatarURL.isEmpty()){
				if(!avatarURL.startsWith("/") && !avatarURL.startsWith("http"))
					avatarURL = "/" + avatarURL;
				if(!avatarURL.startsWith("http"))
					avatarURL = VibeConstants.getDomainBaseURL(mContext) + avatarURL;
				avatarDownload = VibeDownloader.downloadAndWriteFile(avatarURL, simpleFormat.format(now) + ".png", VibeConstants.VSMART_PROFILE_PIC_DIRECTORY);
				if(avatarDownload)
					mVSmartProfile.setProfilePic(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY+"/"+simpleFormat.format(now) + ".png");
			}
			Log.d("TEST", "---->>> avatar download: "+avatarDownload);	
			// After a successful download the whole picture directory is passed for duplicate
			// removal; otherwise a generated initials image is written under the same timestamped
			// name.
			if(avatarDownload){
				File avatars =  new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY);
				VibeFileUtility.removeDuplicateImageFiles(avatars.listFiles());
			}else{
				// no avatar available: draw the user's initials instead
				String initials = (fn.isEmpty() ? "" : fn.substring(0, 1))+""+""+(ln.isEmpty() ? "" : ln.substring(0, 1));
				Bitmap bitmap = VibeGUIUtility.getBitmapWithText(mContext, initials.toUpperCase());
				VibeGUIUtility.saveBitmapToFile(bitmap, VibeConstants.VSMART_PROFILE_PIC_DIRECTORY+"/"+simpleFormat.format(now) + ".png");
				mVSmartProfile.setProfilePic(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY+"/"+simpleFormat.format(now) + ".png");
			}
			
			ArrayList<Object> serverBooks = new ArrayList<Object>();
			Log.d("booklist","SERVERBOOK COUNT: "+serverBooks.size());
			
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				JSONObject loginObj = new JSONObject(userData);
				String errMsg = loginObj.getString("msg");
				Log.d("TEST", "+++ message: " + errMsg);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			return false;
		}
	}
	
	/**
	 * Maps a module type id to its dashboard drawable, for example "8" to the textbooks button;
	 * ids not listed return 0, and non-numeric text throws NumberFormatException to the caller.
	 */
	private int getResId(String moduleId){
		
		int module_id_plc = Integer.parseInt(moduleId);
		int resId = 0;
		
		switch(module_id_plc)
		{
		case 3:
			resId = R.drawable.btn_social_stream;
			break;
			
		case 4:
			resId = R.drawable.btn_school_stream;
			break;
			
		case 5:
			resId = R.drawable.btn_test_guru;
			break;
			
		case 6:
			resId = R.drawable.btn_course;
			break;
			
		case 7:
			resId = R.drawable.btn_notes;
			break;
			
		case 8:
			resId = R.drawable.btn_textbooks;
			break;
			
		case 9:
			resId = R.drawable.btn_gradebooks;
			break;
			
		case 10:
			resId = R.drawable.btn_calendar;
			break;
			
		case 11:
			resId = R.drawable.btn_educ_apps;
			break;
			
		case 12:
			resId = R.drawable.btn_subjects;
			break;
			
		case 13:
			resId = R.drawable.btn_analytics_f1;
			break;
			
		case 14:
			resId = R.drawable.btn_playlist;
			break;
			
		case 23:
			resId = R.drawable.btn_gradebook_reports;
			break;
			
		case 22:
			resId = R.drawable.btn_curi_planner;
			break;

		}
		
		return resId;
	}
	
	/**
	 * Replaces the stored dashboard modules with the active ones from jArr, tagging each with
	 * userName.
	 */
	public void saveActiveModules(JSONArray jArr,String userName) throws ClientProtocolException, IOException{
		try 
		{
			String is_enabled,description;
			String res_name ="",img_url="",module_code="",defaultImageUrl="";
			int res_id;
			// Every existing row is removed first, so the table ends up holding only this call's
			// modules.
			DashboardActiveModulesDB.deleteAllDashboardModules();
			for (int i = 0; i < jArr.length(); i++) 
			{
				 JSONObject dataObject = jArr.getJSONObject(i);
				 is_enabled = dataObject.getString("is_active");
				 description = dataObject.getString("description");
				 dataObject.getString("name");
				 img_url = dataObject.getString("thumb_url");
				 module_code = dataObject.getString("code");
				 defaultImageUrl = dataObject.getString("default_image_url");
				 
				 String moduleId = dataObject.getString("module_type_id");
				 
				 // Resolved for every entry, so a non-numeric module_type_id aborts the loop even
				 // for inactive modules.
				 res_id = getResId(moduleId);
									
				 // Only entries whose is_active parses to 1 are stored; the order value passed is
				 // the index i in the full array, so skipped inactive entries leave gaps, for
				 // example active entries at 1 and 3 are stored with 1 and 3.
				 if(Integer.parseInt(is_enabled) == 1)
				 {
					 // The display name comes from the language manager by module id rather than
					 // from the server's name field.
					 res_name = mLangMng.getModuleName(moduleId);
					 DashboardModuleModel mDashboardModuleModel = new DashboardModuleModel(res_id,userName,res_name,description,is_enabled,img_url,i,module_code,defaultImageUrl,moduleId);
					 boolean inserted = DashboardActiveModulesDB.InsertActiveModules(mDashboardModuleModel);
					 if(inserted)
					 {
						 Log.d("TEST", ".... saving data module successfully .....");
					 }
					 else
					 {
						 Log.d("TEST", ".... error saving data module .....");
					 }
				 }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
