/*
 * Talks to the vSmart server over HTTP and keeps some app settings in the VibeReaderPreferences
 * SharedPreferences file. Login, photo upload, the book list and postData run on the caller's
 * thread and return a result. updateProfileDetails and postLogActivities start their own threads
 * and return at once, and the four get* request methods hand a URL, mInterface and a request code
 * to HttpClientHelper. saveUserData parses the login reply into the shared VibeVSmartProfile, and
 * later requests read the user ID and token from it, so login must succeed before they can work.
 * Most failures are caught and printed, and the last message meant for the user is kept in
 * errorMessage.
 */
package org.velvalio.vibereader.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.DashboardActiveModulesDB;
import org.velvalio.vibereader.logic.VibeDownloader;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.DashboardModuleModel;
import org.velvalio.vibereader.model.VibeServerBook;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class VibeVSmartAPI{

	private static final String TAG = "VibeVSmartAPI";
	
	/**
	 * Holds the logged-in user's data: login fills it, and later calls read the user ID, token and
	 * details from it, so it must be non-null for any method that touches it.
	 */
	private VibeVSmartProfile mVSmartProfile;
	private Context mContext;
	/**
	 * Callback that the get* request methods hand to HttpClientHelper; set it through the third
	 * constructor or setHTTPClientInterface before calling them.
	 */
	private HttpClientInterface mInterface;
	
	/**
	 * Message for the caller, read through getErrorMessage. login, saveUserData and postData
	 * overwrite it on some failures and nothing resets it, so it keeps the last failure's text
	 * until another one replaces it.
	 */
	private String errorMessage = "Unknown Server Error.";
	
	/**
	 * Leaves the profile and callback null, so only methods that use neither, such as the
	 * preference savers, work on an instance built this way.
	 */
	public VibeVSmartAPI(Context context){
		this.mContext = context;
	}
	
	public VibeVSmartAPI(Context context, VibeVSmartProfile profile){
		this.mVSmartProfile = profile;
		this.mContext = context;
	}
	
	public VibeVSmartAPI(Context context, VibeVSmartProfile profile, HttpClientInterface tInterface){
		this.mVSmartProfile = profile;
		this.mContext = context;
		this.mInterface = tInterface;
	}
	
	public String getErrorMessage(){
		return this.errorMessage;
	}
	
	/**
	 * Posts device_id, platform_type 1, email and password as a UTF-8 JSON body and returns
	 * whatever saveUserData makes of the reply. Connect and socket timeouts set a timeout message
	 * and return false; any other failure, including a null profile, returns false and leaves
	 * errorMessage as it was.
	 */
	public boolean login(String id, String password)
    {
		
		HttpParams params = new BasicHttpParams();
		// Both timeouts are 100000 ms, that is 100 seconds, so a stalled server can block the
		// calling thread that long before the call fails.
		HttpConnectionParams.setConnectionTimeout(params, 100000);
        HttpConnectionParams.setSoTimeout(params, 100000);
		HttpClient httpclient = new DefaultHttpClient(params);
		HttpPost httpPost = new HttpPost(getVsmartLoginURL(), this.mContext);

		try {
			//Username Password parameters
			JSONObject params2 = new JSONObject();
			
			// post values
			params2.put("device_id", this.mVSmartProfile.getDeviceID());
			params2.put("platform_type", 1);
			params2.put("email", id);
			params2.put("password", password);
			
			//set content
			StringEntity entity = new StringEntity(params2.toString(), "UTF-8");
	        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
	        httpPost.setEntity(entity);
			
			// Execute HTTP Post Request
        	HttpResponse responseMsg	= httpclient.execute(httpPost);
        	HttpEntity entity2			= responseMsg.getEntity();
        	// The whole body is read as bytes and decoded as UTF-8; the quoted "null" replacement
        	// runs first and replaceBareNulls then works on its result.
        	byte[] bytes 				= EntityUtils.toByteArray(entity2);
        	// JSON nulls are turned into empty strings
        	String response				= VibeJSONString.replaceBareNulls(new String(bytes, "UTF-8")
        										.replace("\"null\"", "\"\""));
			
			Log.d("TEST", "**************VSMART Login Response**************");
			Log.d("TEST", " ");
			Log.d("TEST", " ");
			Log.d("TEST", "**************VSMART Login Response**************");
        	
			return saveUserData(response);
			
		}
		catch(ConnectTimeoutException e){
			Log.d("TEST", "***** VSMART Login: Connection Timeout *****");
			e.printStackTrace();
			this.errorMessage = "Connection Timeout. Please try again.";
		}
		catch(SocketTimeoutException e){
			Log.d("TEST", "***** VSMART Login: Socket Connection Timeout *****");
			e.printStackTrace();
			this.errorMessage = "Connection Timeout. Please try again.";
		}
		catch (Exception epp)
		{
			epp.printStackTrace();
		}

		return false;
    }
	
	//Reads the JSON data returned from login request and saves to SharedPreferences.
	//Return: True if fields of importance are not empty
	private boolean saveUserData(String response){
		// Expects records[0] to hold user and device objects and records[1] to hold an error
		// object. Any getString or getInt here throws if its key is absent, which lands in the
		// catch and returns false.
		boolean success			= false;
		
		try{
			
			JSONObject jsonObj	= new JSONObject(response);
			 
			JSONArray records	= jsonObj.getJSONArray("records");
			
			// ---------- user ----------
			JSONObject record1	= records.getJSONObject(0);

			JSONObject user		= record1.getJSONObject("user");
			JSONObject device	= record1.getJSONObject("device");
			
			String  user_id		= user.getString("id");
			String user_school_year_id = user.getString("user_schoolyear_id");
			String vibe_id 		= user.getString("vibe_id");
			String  status 		= user.getString("status");
			String fn			= user.getString("firstname");
			String mn			= user.getString("middlename");
			String ln			= user.getString("lastname");
			String suffix		= user.getString("suffix");
			String un			= user.getString("username");
			String email		= user.getString("email");
			String password 	= user.getString("password");
			String position		= user.getString("position");
			String avatar_url	= user.getString("avatar");
			
			Log.d("TEST", "+++ id: " + user_id);
			Log.d("TEST", "+++ vid: " + vibe_id);
			Log.d("TEST", "+++ fn: " + fn);
			Log.d("TEST", "+++ mn: " + mn);
			Log.d("TEST", "+++ ln: " + ln);
			Log.d("TEST", "+++ un: " + un);
			Log.d("TEST", "+++ email: " + email);
			Log.d("TEST", "+++ avatar: " + avatar_url);
			
			// ---------- device ----------
			String device_id	= device.getString("device_id");
			// The value is discarded, but the call still throws when platform_type is absent, so a
			// reply without it fails the whole login.
			device.getString("platform_type");
			String token		= device.getString("token");
			
			// ---------- error ----------
			JSONObject record2	= records.getJSONObject(1);
			JSONObject error	= record2.getJSONObject("error");
			
			int statusResponse  = error.getInt("status");
			String message		= error.getString("message");
			
            Log.d("TEST", "+++ status: " + statusResponse);
            Log.d("TEST", "+++ message: " + message);		
			
			// A non-zero error status stops here with the server's message, before anything is
			// saved or the avatar is downloaded.
			if(statusResponse != 0){
				this.errorMessage = message;
				return false;
			}
			
			// Only these eight fields gate saving; middle name, suffix, password, status,
			// school-year ID and avatar may be empty. If one of the eight is empty, nothing is
			// saved and success stays false, errorMessage is left untouched, and the avatar
			// download below still runs.
			if(	!user_id.isEmpty()		&&
				!vibe_id.isEmpty()		&&
				!fn.isEmpty() 			&& 
				!ln.isEmpty() 			&& 
				!un.isEmpty()			&& 
				!email.isEmpty()		&&
				!position.isEmpty()		&&
				!token.isEmpty()){
				
				this.mVSmartProfile.saveToken(token);
				this.mVSmartProfile.saveUserID(user_id);
				this.mVSmartProfile.saveUserSchhoYearID(user_school_year_id);
				this.mVSmartProfile.saveVibeID(vibe_id);
				this.mVSmartProfile.saveDeviceID(device_id);
				this.mVSmartProfile.saveStatus(status);
				this.mVSmartProfile.saveFName(fn);
				this.mVSmartProfile.saveMName(mn);
				this.mVSmartProfile.saveLName(ln);
				this.mVSmartProfile.saveSuffix(suffix);
				this.mVSmartProfile.saveUName(un);
				this.mVSmartProfile.saveEmail(email);
				this.mVSmartProfile.savePassword(password);
				this.mVSmartProfile.saveAvatarURL(avatar_url);
				this.mVSmartProfile.savePosition(position);
				
				// The profile link is a fixed host prefix with the username appended, so username
				// jdoe makes the link end in /jdoe.
				this.mVSmartProfile.saveLink("http://www.profile-host.example/" + un);
				this.mVSmartProfile.setServerVersion(1);
				
				success = true;
			}
			
			// Download profile pic
			SimpleDateFormat dateFormatter	= new SimpleDateFormat("yyyyMMddHHmmss");
			Date now						= new Date();
			
			boolean allIsWell				= false;
			if(!avatar_url.isEmpty())
				allIsWell = VibeDownloader.downloadAndWriteFile(avatar_url, dateFormatter.format(now)+".png", VibeConstants.VSMART_PROFILE_PIC_DIRECTORY);
			
			if(allIsWell)
				VibeFileUtility.removeDuplicateImageFiles(new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY).listFiles());
				
		}
		catch(Exception ee){
			ee.printStackTrace();
			success = false;
			
			try {
				JSONObject jsonObj  = new JSONObject(response);
				String  message		= jsonObj.getString("msg");
				Log.d("TEST", "+++ message: " + message);
				this.errorMessage = message;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return success;
	}
	
/**
 * Logs the reply body, then throws HttpResponseException for any status of 300 or more so that the
 * catch in uploadUserPhoto reports failure; a lower status returns null.
 */
private class PhotoUploadResponseHandler implements ResponseHandler<Object> {
		
		@Override
		public Object handleResponse(HttpResponse response) throws ClientProtocolException, IOException{
			Log.d("TEST", "VibeVSmartAPI uploadUserPhoto()::response: " + EntityUtils.toString(response.getEntity()));
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode >= 300)
				throw new HttpResponseException(statusCode, response.getStatusLine().getReasonPhrase());
			return null;
		}	
	}
	
	/**
	 * Sends the image as a multipart part named data, typed image/png, to the avatar URL with the
	 * user ID appended as the id query value. Returns true only when the request completes with a
	 * status below 300; network errors, such statuses and a null profile all return false.
	 */
	public boolean uploadUserPhoto(File image){
		
		boolean success			= false;
		
		HttpParams params = new BasicHttpParams();
		// Only the protocol version is set here, so unlike login this client keeps the library's
		// default timeouts.
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	    DefaultHttpClient   httpClient = new DefaultHttpClient(params);
	    
	    try{
	    	HttpPost httpPost 		= new HttpPost(getVsmartAvatarUpdateURL() + this.mVSmartProfile.getUserID(), this.mContext);
	    	MultipartEntity mpEntity= new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	    	
	    	mpEntity.addPart("data", new FileBody(image, "image/png"));
	    	
	    	httpPost.setEntity(mpEntity);
	    	
	    	ResponseHandler<Object> responseHandler = new PhotoUploadResponseHandler();
		    httpClient.execute(httpPost, responseHandler);
		    
		    success = true;
	    }
	    catch(Exception ee){
	    	Log.d("TEST", "***** ERROR @ uploadUserPhoto() *****");
	    	ee.printStackTrace();
	    }
	    
		return success ;
	}
	
	/**
	 * Shows a progress dialog on the caller's thread, then posts the stored profile fields,
	 * wrapped in a user object, from a new thread and returns at once. The outcome reaches the
	 * user only through dialogs on ctx.
	 */
	public void updateProfileDetails(final Context ctx){
		
		VibeGUIUtility.showProgressDialog(ctx, ctx.getResources().getString(R.string.status_updating_profile));
		
		Thread thread = new Thread(){
			public void run(){
				
				HttpClient httpclient = new DefaultHttpClient();
				// The request is built with the context given to the constructor, while all
				// dialogs use ctx.
				HttpPost httpPost = new HttpPost(getVsmartProfileUpdateURL(), mContext);

				try {
					
					JSONObject holder	= new JSONObject();
					JSONObject array	= new JSONObject();
					
					array.put("id", mVSmartProfile.getUserID());
					array.put("vibe_id", mVSmartProfile.getVibeID());
					array.put("firstname", mVSmartProfile.getFName());
					array.put("middlename", mVSmartProfile.getMName());
					array.put("lastname", mVSmartProfile.getLName());
					array.put("suffix", mVSmartProfile.getSuffix());
					array.put("username", mVSmartProfile.getUName());
					array.put("email", mVSmartProfile.getEmail());
					array.put("password", mVSmartProfile.getPassword());
					array.put("status", mVSmartProfile.getStatus());
					array.put("position", mVSmartProfile.getPosition());
					array.put("avatar", mVSmartProfile.getAvatarURL());
					
					holder.put("user", array);
					
					StringEntity entity = new StringEntity(holder.toString(), "UTF-8");
			        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			        httpPost.setEntity(entity);
					
					HttpResponse responseMsg	= httpclient.execute(httpPost);
		        	HttpEntity entity2			= responseMsg.getEntity();
		        	byte[] bytes 				= EntityUtils.toByteArray(entity2);
		        	String response				= VibeJSONString.replaceBareNulls(new String(bytes, "UTF-8")
		        										.replace("\"null\"", "\"\""));
					
					Log.d("TEST", "**************VSMART Update Response**************");
					Log.d("TEST", " ");
					Log.d("TEST", response);
					Log.d("TEST", " ");
					Log.d("TEST", "**************VSMART Update Response**************");
					
					// The dialog is hidden before the reply is parsed, so it closes even when the
					// reply carries no msg.
					VibeGUIUtility.hideProgressDialog(ctx);
					
					// A reply with a top-level msg is shown under the update-failed title whatever
					// its text says. A reply without msg throws here and is only printed, so no
					// dialog appears at all.
					try {
						JSONObject jsonObj  = new JSONObject(response);
						String  message		= jsonObj.getString("msg");
						
						VibeGUIUtility.showDialog(ctx,
								  ctx.getResources().getString(R.string.title_update_failed),
								  message );
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				catch (Exception epp){
					VibeGUIUtility.hideProgressDialog(ctx);
					VibeGUIUtility.showDialog(ctx, 
							  ctx.getResources().getString(R.string.error_unknown_server_title), 
							  ctx.getResources().getString(R.string.error_unknown_server_message) );
				} 
			}
		};
		
		thread.start();
	}
	
	/**
	 * Fetches the book list with the stored token appended as the authKey query value, requesting
	 * each cover while it builds the list. Returns an empty list for an empty books array, and
	 * null if the request or any single entry fails, which throws away books already parsed.
	 */
	public ArrayList<VibeServerBook> getServerBookList(Context context){
		
		ArrayList<VibeServerBook> bookList	= new ArrayList<VibeServerBook>();
		HttpClient httpClient 				= new DefaultHttpClient();		
		
		Log.d("TEST", "----- TOKEN: " + (this.mVSmartProfile.getToken() != null ? "<redacted>" : null));
		HttpGet httpGet		= new HttpGet(getVsmartBookListURL() + this.mVSmartProfile.getToken(), this.mContext);
		
		try{
			
        	HttpResponse responseMsg	= httpClient.execute(httpGet);
        	HttpEntity entity2			= responseMsg.getEntity();
        	byte[] bytes 				= EntityUtils.toByteArray(entity2);
        	String response				= VibeJSONString.replaceBareNulls(new String(bytes, "UTF-8")
        										.replace("\"null\"", "\"\""));
			
			JSONObject jObj						= new JSONObject(response);
			JSONArray books 					= jObj.getJSONArray("books");
			for(int i=0; i < books.length(); i++){
				// For three books the message reads Preparing 1 of 3 book(s) from store., then 2
				// of 3, then 3 of 3.
				VibeGUIUtility.setProgressDialogMsg(context, "Preparing " + (i + 1) + " of " + books.length() + " book(s) from store.");
				JSONObject score		= books.getJSONObject(i);
				 
				long bookId				= score.getLong("book_id");
				String title			= score.getString("title");
				String publisher		= score.getString("publisher");
				String coverImageURL	= score.getString("cover_image");
				String fileSize			= score.getString("filesize");
				String bookUUID			= score.getString("bookuuid");
				String authorString		= "Unknown"; 
				
				// Author names are joined with a comma and a space in array order, so authors A
				// and B give "A, B"; an empty array keeps Unknown.
				JSONArray authors		= score.getJSONArray("authors");
				if( authors.length() > 0 ){
					
					JSONObject author	= authors.getJSONObject(0);
					authorString		= author.getString("author_name");
					
					for(int j=1; j < authors.length(); j++){
						author			= authors.getJSONObject(j);
						authorString	= authorString + ", " + author.getString("author_name");
					}
				}
				
				VibeDownloader.downloadBookCover(context, coverImageURL, title);
				
				VibeServerBook book = new VibeServerBook(	bookId
														,	title 
														,	authorString
														,	publisher
														,	fileSize
														,	bookUUID
														, 	null
														, 	null	);
				bookList.add(book);
			}
			
			return bookList;
		}
		catch(Exception eee){
			Log.d("TEST", "*********ERROR in getServerBookList()*********");
			eee.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Each of the next six savers opens the VibeReaderPreferences file in private mode, writes one
	 * key and commits synchronously, so the value is stored by the time the method returns.
	 */
	public void saveDomainBaseURL(String baseURL){
		SharedPreferences preferences	= this.mContext.getSharedPreferences("VibeReaderPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor	= preferences.edit();
		
		editor.putString("domain_base_url", baseURL);
		
		editor.commit();
	}
	
	public void saveApiBaseURL(String baseURL){
		SharedPreferences preferences	= this.mContext.getSharedPreferences("VibeReaderPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor	= preferences.edit();
		
		editor.putString("api_base_url", baseURL);
		
		editor.commit();
	}
	
	public void saveBookBaseURL(String baseURL){
		SharedPreferences preferences	= this.mContext.getSharedPreferences("VibeReaderPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor	= preferences.edit();
		
		editor.putString("book_base_url", baseURL);
		
		editor.commit();
	}
	
	public void saveLoginSettingsFirstShown(boolean isShown){
		SharedPreferences preferences	= this.mContext.getSharedPreferences("VibeReaderPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor	= preferences.edit();
		
		editor.putBoolean("domain_first_shown", isShown);
		
		editor.commit();
	}
	
	public void saveIsFirstInstall(boolean isFirstInstall){
		SharedPreferences preferences	= this.mContext.getSharedPreferences("VibeReaderPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor	= preferences.edit();
		
		editor.putBoolean("domain_first_install", isFirstInstall);
		
		editor.commit();
	}
	
	public void saveSchoolCodeSetting(String schoolCode){
		SharedPreferences preferences	= this.mContext.getSharedPreferences("VibeReaderPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor	= preferences.edit();
		
		editor.putString("domain_school_code", schoolCode);
		
		editor.commit();
	}
	
	/**
	 * Writes the raw code under school_code and its Base64 form under school_code_base64,
	 * committing after each, so the raw value is already stored if the encoding step throws.
	 */
	public void saveSchoolCode(String schoolCode){
		
		try{
			
			SharedPreferences preferences	= this.mContext.getSharedPreferences("VibeReaderPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor	= preferences.edit();
			editor.putString("school_code", schoolCode);
			editor.commit();
			// Base64.DEFAULT appends a newline, so the stored value ends with one; for example AB
			// is stored as QUI= plus a newline. A null code throws at getBytes after the first
			// commit, and the exception is only logged.
			editor.putString("school_code_base64", Base64.encodeToString(schoolCode.getBytes("UTF-8"), Base64.DEFAULT));
			editor.commit();
			
		}
		catch(Exception ex){
			Log.d("TEST", "********* ERROR @ saveSchoolCode() *********");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Each URL builder prepends the API base URL from VibeConstants, recomputed on every call
	 * rather than cached.
	 */
	private String getVsmartLoginURL(){
		return VibeConstants.getAPIBaseURL(this.mContext) + "/v1/users/login";
	}
	
	private String getVsmartProfileUpdateURL(){
		return VibeConstants.getAPIBaseURL(this.mContext) + "/rest/account";
	}
	
	/**
	 * Ends with authKey=, so the caller appends the token directly; the avatar URL below likewise
	 * ends with id= for the user ID.
	 */
	private String getVsmartBookListURL(){
		return VibeConstants.getAPIBaseURL(this.mContext) + "/rest/book?authKey=";
	}
	
	private String getVsmartAvatarUpdateURL(){
		return VibeConstants.getAPIBaseURL(this.mContext) + "/rest/profile?id=";
	}
	
	/**
	 * Posts user_id, module_type_id and details to the activity-log endpoint from a new thread and
	 * returns immediately. The reply is only logged, so a failure shows up as a null response in
	 * the log and, on a timeout, a changed errorMessage.
	 */
	public void postLogActivities(final String user_id, final String module_type_id, final String details){
		
		try{
			Thread thread = new Thread(){
				
				@Override
				public void run(){
					
					final String API_METHOD = "/v1/activity/log";
					
					try{
							JSONObject posts	= new JSONObject();
							
							posts.put("user_id", user_id);
							posts.put("module_type_id", module_type_id);
							posts.put("details", details);
							
							String response		= postData( VibeConstants.getAPIBaseURL(mContext) + API_METHOD, posts);
							
							Log.d("TEST","[VibeVSmartAPI postData] response : "+ response);
							
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			
			thread.start();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Posts the JSON object on the calling thread with 100-second connect and read timeouts.
	 * Returns the reply text with nulls replaced as in login, or null on any failure; only
	 * timeouts update errorMessage.
	 */
	private String postData(String urlString, JSONObject postData) {
		String result = null;

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 100000);
        HttpConnectionParams.setSoTimeout(params, 100000);
        HttpClient httpclient = new DefaultHttpClient(params);
        HttpPost httpPost 	= new HttpPost(urlString, this.mContext);
        
        try {
        	// No charset argument is given, so the library's default charset encodes the body,
        	// unlike the explicit UTF-8 used in login.
        	StringEntity entity = new StringEntity(postData.toString());
        	entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        	httpPost.setEntity(entity);
        	
        	HttpResponse responseMsg		= httpclient.execute(httpPost);
        	HttpEntity entity2				= responseMsg.getEntity();
        	byte[] bytes 					= EntityUtils.toByteArray(entity2);
        	result							= VibeJSONString.replaceBareNulls(new String(bytes, "UTF-8")
        										.replace("\"null\"", "\"\""));
        }
        catch(ConnectTimeoutException e){
        	Log.d("TEST", "[VibeVSmartAPI postData] ConnectTimeoutException" + e.getMessage());
        	e.printStackTrace();
        	this.errorMessage = "Connection Timeout. Please try again.";
        	return null;
        }
        catch(SocketTimeoutException e){
        	Log.d("TEST", "[VibeVSmartAPI postData] SocketTimeoutException" + e.getMessage());
        	e.printStackTrace();
        	this.errorMessage = "Connection Timeout. Please try again.";
        	return null;
        }
        catch (Exception e) {
        	Log.d("TEST", "[VibeVSmartAPI postData] Exception" + e.getMessage());
        	e.printStackTrace();
            return null;
        }
        return result;
    }
	
    /**
     * Request codes passed as the last argument of executeInBackground; each of the four requests
     * carries a distinct value.
     */
    public final static int GET_ONLINE_STATUS   	= 9;  
    public final static int GET_PAGINATION   		= 8;     
    public final static int GET_ACTIVE_MODULES		= 7;
    public final static int GET_NOTIFICATIONS		= 10;
    
    /**
     * Requests the API base URL itself with no path; parseGetOnlineStatus is the method that
     * checks such a reply.
     */
    public void getOnlineStatus(){
        String url                          		= VibeConstants.getAPIBaseURL(mContext); //BaseUrl
        new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_ONLINE_STATUS);    	
    	Log.d("TEST", "[VsmartTestGuruAPI] getOnlineStatus url: "+ url);
    }
    
    public void getPagination(){
        String url                          		= VibeConstants.getAPIBaseURL(mContext) + "/v1/settings/get/setting_name/pagination";
        new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_PAGINATION);    	
    	Log.d("TEST", "[VsmartTestGuruAPI] getPagination url: "+ url);
    	
    }
    
    /**
     * Scans records for the first setting_name equal to pagination, ignoring case, and saves its
     * setting_value as an int, so a value of 20 saves 20. If no record matches, 0 is saved; if the
     * value is not a number or records is absent, nothing is saved and the error is only printed.
     */
    public void savePagination(JSONObject jsonObject){
    	int result = 0;
    	
    	try{
    
    		JSONArray records = jsonObject.getJSONArray("records");
    		for(int i=0;i<records.length();i++){
    			JSONObject record = records.getJSONObject(i);
    			String settingName = record.getString("setting_name");
    			
    			if(settingName.equalsIgnoreCase("pagination")){
    				String settingValue = record.getString("setting_value");
    				result = Integer.parseInt(settingValue);
    				break;
    			}
    		}
    		
    		mVSmartProfile.savePaginationSettings(result);
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}

    }
    
    public void getActiveModulesV2(int userId){
    	
    	// The user ID goes straight into the path, so user 42 ends the URL with
    	// /active_modules/42.
    	String url   				= VibeConstants.getAPIBaseURL(mContext) + "/v1/users/get/active_modules/"+ userId;
        new HttpClientHelper().executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_ACTIVE_MODULES);
    	Log.d("TEST", "[VsmartTestGuruAPI] getActiveModulesV2 url: "+ url);    	
    }
    
    /**
     * Returns true only when _meta.status equals SUCCESS, ignoring case; a missing _meta or status
     * yields false.
     */
    public boolean parseGetOnlineStatus(JSONObject jsonResult){
    	boolean success = false;
    	
    	try{
			JSONObject meta		= jsonResult.getJSONObject("_meta");
			String apiStatus	= meta.getString("status");
			
			// Check api status
			if(apiStatus.equalsIgnoreCase("SUCCESS")){
				success = true;
			}
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return success;
    }
    
    /**
     * Deletes every stored module first, then inserts one row per record, each tagged with group
     * and an icon from getResId. A malformed record throws JSONException to the caller after the
     * delete, leaving only the records before it; a failed insert is only logged and the loop goes
     * on.
     */
    public void saveDashboardModules(JSONObject jsonResult, String group) throws JSONException{
    	JSONArray records = jsonResult.getJSONArray("records");
    	int mImageResId = 0;
    	DashboardActiveModulesDB.deleteAllDashboardModules();
    	for(int i = 0;i< records.length();i++){
    		JSONObject record = records.getJSONObject(i);
    		
    		// module_type_id must be an integer in the JSON; it becomes text here and getResId
    		// parses it back.
    		String moduleTypeID = String.valueOf(record.getInt("module_type_id"));
    		int order = record.getInt("ordering");
    		
    		String isActive = String.valueOf(record.getInt("is_active"));
    		String  name = record.getString("name");
    		String  description = record.getString("description");
    		String  defaultImageUrl = record.getString("default_image_url");
    		String  thumbUrl = record.getString("thumb_url");
    		String  code = record.getString("code");
    		
    		mImageResId = getResId(moduleTypeID);
    		DashboardModuleModel dashboardModules = new DashboardModuleModel(mImageResId,group,name,description,isActive,thumbUrl,order,code,defaultImageUrl, moduleTypeID);
    		boolean flag =  DashboardActiveModulesDB.InsertActiveModules(dashboardModules);
    		
    		if(flag == true){
        		Log.d("TEST", ".... saving data module successfully .....");
    		}
    		else{
    			Log.d("TEST", ".... error saving data module .....");
    		}
    	}
    }
    
    /**
     * Maps a module type ID to its dashboard button drawable, so 5 gives btn_test_guru; IDs
     * without a case, such as 15, give 0.
     */
    private int getResId(String moduleID){
    	
    	int result = 0;
    	int caseResult =  Integer.parseInt(moduleID);
    	
    	switch(caseResult)
    	{
    	case 3:
    		result = R.drawable.btn_social_stream;
    		break;
    	case 4:
    		result = R.drawable.btn_school_stream;
    		break;
    	case 5:
    		result = R.drawable.btn_test_guru;
    		break;
    	case 6:
    		result = R.drawable.btn_course;
    		break;
    	case 7:
    		result = R.drawable.btn_notes;
    		break;
    	case 8:
    		result = R.drawable.btn_textbooks;
    		break;
    	case 9:
    		result = R.drawable.btn_gradebooks;
    		break;
    	case 10:
    		result = R.drawable.btn_calendar;
    		break;
    	case 11:
    		result = R.drawable.btn_educ_apps;
    		break;
    	case 12:
    		result = R.drawable.btn_subjects;
    		break;
    	case 13:
    		result = R.drawable.btn_analytics_f1;
    		break;
    	case 14:
    		result = R.drawable.btn_playlist;
    		break;
    	case 22:
    		result = R.drawable.btn_curi_planner;
    		break;
    	}
    	
    	return result;
    	
    }
    
    /**
     * Replaces the callback for later get* requests; requests already started keep the reference
     * they were handed.
     */
    public void setHTTPClientInterface(HttpClientInterface tInterface ){
    	mInterface = tInterface;
    }
    
    public void getNotifications(){
    	// The path is the stored user ID followed by a fixed /0 segment, so user 42 gives
    	// /v2/notif/getnotif/user/42/0.
    	String API_NOTIF_URL	= "/v2/notif/getnotif/user/"+ mVSmartProfile.getUserID() +"/0";
        String url             	= VibeConstants.getAPIBaseURL(mContext) + API_NOTIF_URL ;
        new HttpClientHelper().executeInBackground(mContext, url, null, null, false, 
        	false, null, mInterface, GET_NOTIFICATIONS);
    	Log.d("VibeVSmartAPI", "getNotifications url: "+ url);
    }
}
