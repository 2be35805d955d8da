package org.velvalio.vibereader.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import org.velvalio.vibereader.db.VSmartNotebooksDB;
import org.velvalio.vibereader.db.VSmartUserNotesDB;
import org.velvalio.vibereader.db.VSmartUserTagsDB;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VSmartNoteTagJT;
import org.velvalio.vibereader.model.VSmartNotebook;
import org.velvalio.vibereader.model.VSmartUserNote;
import org.velvalio.vibereader.model.VSmartUserTag;

/**
 * Client for the notebook, tag, note and note-tag endpoints. Every public call blocks on the
 * network and returns null on any failure, with details left in getErrorMessage and
 * getServerResponse. Calls must run off the main thread, since Android rejects network I/O there.
 * The suppression covers building SimpleDateFormat without an explicit Locale, so parsing uses the
 * device's default locale and time zone.
 */
@SuppressLint("SimpleDateFormat") 
public class VSmartNotesAPI {
	
	/**
	 * Static and rewritten by every constructor, so the last VSmartNotesAPI created decides the
	 * base URL for all instances. The URL fields below copy it only when setupURLs runs. Assigning
	 * it later changes nothing until setupURLs is called again.
	 */
	public static String VSMART_DOMAIN;
	
	/**
	 * Like VSMART_DOMAIN, these URLs are static and shared by all instances, and each constructor
	 * rebuilds all of them.
	 */
	private static String VSMART_NOTEBOOK_URL_GET_ALL;
	private static String VSMART_NOTEBOOK_URL_GET_DELETED_NOTEBOOKS;
	private static String VSMART_NOTEBOOK_URL_GET_BY_USER_ID_AND_NAME;
	private static String VSMART_NOTEBOOK_URL_ADD;
	private static String VSMART_NOTEBOOK_URL_EDIT_BY_ID;
	private static String VSMART_NOTEBOOK_URL_DELETE_BY_ID;
	private static String VSMART_TAG_URL_GET_ALL;
	private static String VSMART_TAG_URL_GET_DELETED_TAGS;
	private static String VSMART_TAG_URL_ADD;
	private static String VSMART_TAG_URL_EDIT_BY_ID;
	private static String VSMART_TAG_URL_DELETE_BY_ID;
	private static String VSMART_NOTES_URL_GET_ALL;
	private static String VSMART_NOTES_URL_GET_DELETED_NOTES;
	private static String VSMART_NOTES_URL_ADD;
	private static String VSMART_NOTES_URL_EDIT_BY_ID;
	private static String VSMART_NOTES_URL_DELETE_BY_ID;
	private static String VSMART_NOTE_TAG_URL_GET_DELETED_NOTE_TAGS;
	private static String VSMART_NOTE_TAG_URL_ADD;
	private static String VSMART_NOTE_TAG_URL_DELETE_BY_ID;
	
	private Context mContext;
	private HttpParams mHttpParams;
	private DefaultHttpClient mHttpclient;
	/**
	 * Milliseconds, so 10000 is 10 seconds. Only setupHttpClient reads these, so changing them
	 * after construction does not affect the shared client. The POST methods use their own literal
	 * 10000 values.
	 */
	private int mTimeout = 10000;
	private int mSocketTimeout = 10000;
	/**
	 * These values are reported before any call has run. One instance shares them across all its
	 * methods, so concurrent calls on the same instance overwrite each other's response and error
	 * text.
	 */
	private String mServerResponse = "None";
	private String mErrorMessage = "Unknown Server Error";
	private String mErrorDetails = "None";
	
	
	/**
	 * Order matters: VSMART_DOMAIN must be set before setupURLs, because every URL is built by
	 * concatenating it.
	 */
	public VSmartNotesAPI(Context _context) {
		mContext = _context;
		VSMART_DOMAIN = VibeConstants.getAPIBaseURL(mContext);
		setupURLs();
		setupHttpClient();
	}
	
	
	/**
	 * GET URLs end with "/" so the user id can be appended directly. For example,
	 * VSMART_NOTEBOOK_URL_GET_ALL + 42 gives the domain followed by "/v1/notebooks/getAll/42".
	 * POST URLs have no trailing slash and carry their data in a JSON body.
	 */
	public void setupURLs() {
		
		/* URLs for Notebooks */
		VSMART_NOTEBOOK_URL_GET_ALL 				= VSMART_DOMAIN + "/v1/notebooks/getAll/";
		VSMART_NOTEBOOK_URL_GET_DELETED_NOTEBOOKS 	= VSMART_DOMAIN + "/v1/notebooks/getDeletedNotebooks/";
		VSMART_NOTEBOOK_URL_GET_BY_USER_ID_AND_NAME = VSMART_DOMAIN + "/v1/notebooks/getByUserIdAndName/";
		VSMART_NOTEBOOK_URL_ADD 					= VSMART_DOMAIN + "/v1/notebooks/add";
		VSMART_NOTEBOOK_URL_EDIT_BY_ID			= VSMART_DOMAIN + "/v1/notebooks/editById";
		VSMART_NOTEBOOK_URL_DELETE_BY_ID 			= VSMART_DOMAIN + "/v1/notebooks/deleteById";
	
		/* URLs for Tags */
		VSMART_TAG_URL_GET_ALL 					= VSMART_DOMAIN + "/v1/user_tags/getAll/";
		VSMART_TAG_URL_GET_DELETED_TAGS 		= VSMART_DOMAIN + "/v1/user_tags/getDeletedTags/";
		VSMART_TAG_URL_ADD 						= VSMART_DOMAIN + "/v1/user_tags/add";
		VSMART_TAG_URL_EDIT_BY_ID				= VSMART_DOMAIN + "/v1/user_tags/editById";
		VSMART_TAG_URL_DELETE_BY_ID 			= VSMART_DOMAIN + "/v1/user_tags/deleteById";
	
		/* URLs for Notes */
		VSMART_NOTES_URL_GET_ALL 				= VSMART_DOMAIN + "/v1/user_notes/getAll/";
		VSMART_NOTES_URL_GET_DELETED_NOTES 	= VSMART_DOMAIN + "/v1/user_notes/getDeletedTags/";
		VSMART_NOTES_URL_ADD 					= VSMART_DOMAIN + "/v1/user_notes/add";
		VSMART_NOTES_URL_EDIT_BY_ID			= VSMART_DOMAIN + "/v1/user_notes/editById";
		VSMART_NOTES_URL_DELETE_BY_ID 			= VSMART_DOMAIN + "/v1/user_notes/deleteById";
	
		/* URLs for Note-Tags */
		VSMART_NOTE_TAG_URL_GET_DELETED_NOTE_TAGS	= VSMART_DOMAIN + "/v1/note_tag_jt/getDeletedTags/";
		VSMART_NOTE_TAG_URL_ADD 					= VSMART_DOMAIN + "/v1/note_tag_jt/add";
		VSMART_NOTE_TAG_URL_DELETE_BY_ID 		= VSMART_DOMAIN + "/v1/note_tag_jt/deleteById";
	}
	
	
	/*
	 * Returns date from string based on yyyy-MM-dd HH:mm:ss format, null if it can't be parsed
	 */
	private Date getDateFromString(String _dateString) {
		// A new formatter is made per call, since SimpleDateFormat is not thread-safe and must not
		// be shared between concurrent callers. Parsing is lenient by default, so out-of-range
		// fields roll over: a minute value of 60 becomes the next hour. Text after the seconds is
		// ignored, so a trailing fraction still parses. An empty string throws ParseException and
		// gives null.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = sdFormat.parse(_dateString);
		} 
		catch (ParseException e) {
			// A parse failure is only printed, so callers receive a null Date and must allow for
			// it.
			e.printStackTrace();
		}
		return date;
	}
	
	
	
	/**
	 * Builds the one client shared by all GET methods. Only the constructor calls this, so the
	 * timeout fields take effect once.
	 */
	private void setupHttpClient() {
    	// adding HTTP timeouts
        mHttpParams = new BasicHttpParams();
        // Time allowed to open the connection. Exceeding it raises ConnectTimeoutException, which
        // each method catches separately.
        HttpConnectionParams.setConnectionTimeout(mHttpParams, mTimeout);
        // Time allowed for each blocking read, not for the whole response; exceeding it raises
        // SocketTimeoutException. A body that keeps arriving within 10 seconds per read can take
        // well over 10 seconds in total.
        HttpConnectionParams.setSoTimeout(mHttpParams, mSocketTimeout);
        mHttpclient = new DefaultHttpClient(mHttpParams);
    }

	
	/**
	 * Method returns most recent server response if any. 
	 * Should be called immediately after a given function
	 * in order to check for correctness.
	 */	
	public String getServerResponse() {
		// Holds the body of the last response after the null rewriting, not the raw bytes. Calls
		// that fail before reading a body, and updateUserTag, leave the previous value in place.
		return mServerResponse;
	}
	
	
	/**
	 * Method returns most recent server error message, if any. 
	 * Should be called immediately after a given function
	 * in order to check for correctness.
	 */	
	public String getErrorMessage() {
		// Successful calls never clear this, and only the notebook methods set it on a timeout.
		// Read it only right after a method has returned null.
		return mErrorMessage;
	}
	
	
	/** 
	 * Method returns error details associated with a server error, 
	 * if recorded.
	 */
	public String getErrorDetails() {
		return mErrorDetails;
	}
	/**
	 * Function gets all notebooks for a given user
	 * @param _static_user_id user id
	 * @return ArrayList of notebooks (null for error)
	 */	
	
	public ArrayList<VSmartNotebook> getAllNotebooks(int _static_user_id) {
		// Uses the shared client from the constructor, unlike the POST methods, which each build
		// their own.
		HttpGet httpGet = new HttpGet(VSMART_NOTEBOOK_URL_GET_ALL + _static_user_id, mContext);
		try {
			HttpResponse response = mHttpclient.execute(httpGet);
			HttpEntity responseEntity = response.getEntity();
			// Reads the whole body into memory. A response with no entity makes EntityUtils throw
			// IllegalArgumentException, which ends in the generic catch with a null return.
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			// Quoted "null" strings become empty strings first, then bare null literals outside
			// string values do, so text containing the word null is kept. Example: "name":"null" and
			// "name":null both end up as "name":"".
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			// After this step a numeric field that was null reads as "". getInt on it throws
			// JSONException, and the whole call returns null through the generic catch. A null
			// date string reaches getDateFromString as "" and gives a null Date.
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			// A body without "_meta" or "status" throws JSONException, which the generic catch
			// handles. mErrorMessage is not changed in that case.
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("notebooks");
	        	ArrayList<VSmartNotebook> notebooksInput = new ArrayList<VSmartNotebook>();
	        	// An empty "notebooks" array yields an empty list, so null always means failure
	        	// and an empty list means no records.
	        	for (int i = 0; i < recordsArray.length(); i++) {
        			JSONObject item = recordsArray.getJSONObject(i);
        			int notebooks_id = item.getInt("id");
        			int notebooks_user_id = item.getInt("user_id");
        			String notebooks_name = item.getString("name");
        			int notebook_bg_color = item.getInt("bg_color");
        			// Only the integer 1 counts as deleted; 0 or any other number gives false.
        			boolean notebooks_is_deleted_bool = item.getInt("is_deleted") == 1;
        			String date_created	= item.getString("date_created");
        			Date notebooks_date_created = getDateFromString(date_created);
        			String date_modified	= item.getString("date_modified");	
        			Date notebooks_date_modified = getDateFromString(date_modified);
        			
        			notebooksInput.add(new VSmartNotebook(
        					notebooks_id, 
        					notebooks_user_id, 
        					notebooks_name, 
        					notebooks_date_created,
        					notebooks_date_modified,
        					notebooks_is_deleted_bool,
        					false,
        					notebook_bg_color));
        		}
        		
        		return notebooksInput;
	        }
	        else {
	        	/* Error occured */
	        	Log.d("TEST", "***** Get Notebooks: Database Error *****");
	        	// Only reached when the body parsed and the status was not "success". A missing
	        	// vs_status_message throws and ends in the generic catch.
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + mErrorDetails);
	        	return null;
	        }
		} 
		catch (ConnectTimeoutException connectException1) {
			/* Connection timeout error occured */
			Log.d("TEST", "***** Get Notebooks: Connection Timeout *****");
			// Both timeout catches must stay ahead of catch (Exception). Java rejects a subclass
			// catch placed after its superclass.
			mErrorMessage = "Connection Timeout";
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			/* Socket connection timeout error occured */
			Log.d("TEST", "***** Get Notebooks: Socket Connection Timeout *****");
			mErrorMessage = "Socket Connection Timeout";
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			// Catches everything else, including JSON errors and other I/O failures. mErrorMessage
			// keeps its previous value here.
			Log.d("TEST", "***** Get Notebooks: Exception *****");
			e.printStackTrace();
			return null;
		}
	}	
	
	
	
	/**
	 * Function gets all deleted notebooks for a given user
	 * @param _static_user_id user id
	 * @return ArrayList of notebooks (null for error)
	 */	
	
	public ArrayList<VSmartNotebook> getDeletedNotebooks(int _static_user_id) {
		// Same flow and parsing as getAllNotebooks, against the deleted-notebooks endpoint.
		// is_deleted is still read from each record rather than assumed.
		HttpGet httpGet = new HttpGet(VSMART_NOTEBOOK_URL_GET_DELETED_NOTEBOOKS + _static_user_id, mContext);
		try {
			HttpResponse response = mHttpclient.execute(httpGet);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("notebooks");
	        	ArrayList<VSmartNotebook> notebooksInput = new ArrayList<VSmartNotebook>();
	        	for (int i = 0; i < recordsArray.length(); i++) {
        			JSONObject item = recordsArray.getJSONObject(i);
        			int notebooks_id = item.getInt("id");
        			int notebooks_user_id = item.getInt("user_id");
        			String notebooks_name = item.getString("name");
        			int notebook_bg_color = item.getInt("bg_color");
        			boolean notebooks_is_deleted_bool = item.getInt("is_deleted") == 1;
        			String date_created	= item.getString("date_created");
        			Date notebooks_date_created = getDateFromString(date_created);
        			String date_modified	= item.getString("date_modified");	
        			Date notebooks_date_modified = getDateFromString(date_modified);
        			notebooksInput.add(new VSmartNotebook(
        					notebooks_id, 
        					notebooks_user_id, 
        					notebooks_name, 
        					notebooks_date_created,
        					notebooks_date_modified,
        					notebooks_is_deleted_bool,
        					false,
        					notebook_bg_color));
        		}
        		
        		return notebooksInput;
	        }
	        else {
	        	/* Error occured */
	        	Log.d("TEST", "***** Get Deleted Notebook: Database Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + mErrorDetails);
	        	return null;
	        }
		} 
		catch (ConnectTimeoutException connectException1) {
			/* Connection timeout error occured */
			Log.d("TEST", "***** Get Deleted Notebooks: Connection Timeout *****");
			mErrorMessage = "Connection Timeout";
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			/* Socket connection timeout error occured */
			Log.d("TEST", "***** Get Deleted Notebooks: Socket Connection Timeout *****");
			mErrorMessage = "Socket Connection Timeout";
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Get Deleted Notebooks: Exception *****");
			e.printStackTrace();
			return null;
		}
	}	
	
	
	/**
	 * Function inserts a new notebook on the server
	 * @param _notebook VSmartNotebook object
	 * @return Inserted notebook object from database (null for error)
	 */	
	
	public VSmartNotebook insertNotebook(VSmartNotebook _notebook) {
		
		/* Each POST uses its own client with its own timeouts */
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Each POST builds a fresh client with fixed 10000 ms (10 second) limits, independent of
		// mTimeout and mSocketTimeout.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(VSMART_NOTEBOOK_URL_ADD, mContext);
		try {
			/* POST data to server using JSONObject */
			JSONObject json = new JSONObject();
			// Only user_id, name, platform and bg_color are sent; the id and dates come back from
			// the server.
			json.put("user_id", _notebook.getUser_id());
			json.put("name", _notebook.getName());
			json.put("platform", "android");
			json.put("bg_color", _notebook.getBg_color());
			
		    /* Set JSON object as entity of POST object */
			StringEntity se = new StringEntity(json.toString());
			// Declares the body as JSON; StringEntity would otherwise declare text/plain.
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
		    httpPost.setEntity(se);
			
			/* Execute insertion on server */
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("notebooks");        			
    			// Only the first record is read. An empty array throws JSONException and the
    			// method returns null.
    			JSONObject item = recordsArray.getJSONObject(0);
    			int notebooks_id 	= item.getInt("id");
    			int notebooks_user_id	= item.getInt("user_id");
    			String notebooks_name 	= item.getString("name");
    			int notebooks_bg_color = item.getInt("bg_color");
    			boolean notebooks_is_deleted_bool	= item.getInt("is_deleted") == 1;
    			String date_created	= item.getString("date_created");
    			Date notebooks_date_created = getDateFromString(date_created);
    			String date_modified	= item.getString("date_modified");	
    			Date notebooks_date_modified = getDateFromString(date_modified);
    			// The caller's local id is carried as the first argument beside the server's id,
    			// so the result can be matched to the local record. The list methods use the
    			// constructor without a local id.
    			VSmartNotebook notebook = new VSmartNotebook(
    					_notebook.getId(), 
    					notebooks_id, 
    					notebooks_user_id,
    					notebooks_name,
    					notebooks_date_created,
    					notebooks_date_modified,
    					notebooks_is_deleted_bool,
    					false,
    					notebooks_bg_color);
    			
    			return notebook;
	        }
	        else {
	        	/* Error occured */
	        	Log.d("TEST", "***** New Notebook: Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	// mErrorMessage is already set above. If "more" is missing and this line throws,
	        	// the generic catch still leaves the server's message for getErrorMessage.
	        	Log.d("TEST", "***** details: " + records.getJSONArray("more"));
	        	return null;
	        }
		}
		catch (ConnectTimeoutException connectException1) {
			Log.d("TEST", "***** New Notebook: Connection Timeout *****");
			mErrorMessage = "Connection Timeout";
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			Log.d("TEST", "***** New Notebook: Socket Connection Timeout *****");
			mErrorMessage = "Socket Connection Timeout";
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** New Notebook: Exception *****");
			e.printStackTrace();
			return null;
		}
	}

	
	/**
	 * Function edits a notebook on the server
	 * @param _notebook VSmartNotebook object
	 * @return Updated notebook object from database (null for error)
	 */	
	
	public VSmartNotebook updateNotebook(VSmartNotebook _notebook) {
		
		/* Each POST uses its own client with its own timeouts */
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
	    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	    HttpPost httpPost = new HttpPost(VSMART_NOTEBOOK_URL_EDIT_BY_ID, mContext);
		try {
			/* POST data to server using JSONObject */
			JSONObject json = new JSONObject();
			// The notebook is addressed by its sync id. Only name and bg_color are sent as
			// editable fields, and user_id is not included.
			json.put("sync_id", _notebook.getSync_id());
			json.put("name", _notebook.getName());
			json.put("platform", "android");
			json.put("bg_color", _notebook.getBg_color());
		    
		    /* Set JSON object as entity of POST object */
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
		    httpPost.setEntity(se);
			
			/* Execute update on server */
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("notebooks");        			
    			JSONObject item = recordsArray.getJSONObject(0);
    			int notebooks_id = item.getInt("id");
    			int notebooks_user_id = item.getInt("user_id");
    			String notebooks_name = item.getString("name");
    			int notebook_bg_color = item.getInt("bg_color");
    			boolean notebooks_is_deleted_bool = item.getInt("is_deleted") == 1;
    			String date_created	= item.getString("date_created");
    			Date notebooks_date_created = getDateFromString(date_created);
    			String date_modified	= item.getString("date_modified");	
    			Date notebooks_date_modified = getDateFromString(date_modified);
    			VSmartNotebook notebook = new VSmartNotebook(
    					_notebook.getId(), 
    					notebooks_id, 
    					notebooks_user_id, 
    					notebooks_name, 
    					notebooks_date_created,
    					notebooks_date_modified,
    					notebooks_is_deleted_bool,
    					false,
    					notebook_bg_color);
    			
    			return notebook;
	        }
	        else {
	        	/* Error occured */
	        	Log.d("TEST", "***** Update Notebook: Database Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + records.getJSONArray("more"));
	        	return null;
	        }
		}
		catch (ConnectTimeoutException connectException1) {
			Log.d("TEST", "***** Update Notebook: Connection Timeout *****");
			mErrorMessage = "Connection Timeout";
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			Log.d("TEST", "***** Update Notebook: Socket Connection Timeout *****");
			mErrorMessage = "Socket Connection Timeout";
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Update Notebook: Exception *****");
			e.printStackTrace();
			return null;
		}
	}
	
	
	
	/**
	 * Function gets a notebook for a given user id and notebook name 
	 * @param _name notebook name
	 * @param _static_user_id user id
	 * @return VSmartNotebook (null for error)
	 */	
	
	public VSmartNotebook getNotebook(String _name, int _static_user_id) {
		HttpGet httpGet = new HttpGet(
				VSMART_NOTEBOOK_URL_GET_BY_USER_ID_AND_NAME + 
				_static_user_id + "/" + 
				Uri.encode(_name), mContext);
		// Stays null unless the success branch assigns it, and the final return relies on that.
		VSmartNotebook notebooksInput = null;
		
		try {
			HttpResponse response = mHttpclient.execute(httpGet);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("notebooks");
        		// Only the first matching notebook is read. An empty array throws and the method
        		// returns null.
        		JSONObject item = recordsArray.getJSONObject(0);
	        	int notebooks_id = item.getInt("id");
	        	int notebooks_user_id = item.getInt("user_id");
	        	String notebooks_name = item.getString("name");
	        	int notebook_bg_color = item.getInt("bg_color");
	        	boolean notebooks_is_deleted_bool = item.getInt("is_deleted") == 1;
	        	String date_created	= item.getString("date_created");
	        	Date notebooks_date_created = getDateFromString(date_created);
	        	String date_modified	= item.getString("date_modified");	
	        	Date notebooks_date_modified = getDateFromString(date_modified);
	        	notebooksInput = new VSmartNotebook(
						notebooks_id, 
						notebooks_user_id, 
						notebooks_name, 
						notebooks_date_created,
						notebooks_date_modified,
						notebooks_is_deleted_bool,
						false,
						notebook_bg_color);
        	}
	        else {
	        	/* Error occured */
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	return null;
	        }
		} 
		catch (ConnectTimeoutException connectException1) {
			Log.d("TEST", "***** Get Notebook: Connection Timeout *****");
			mErrorMessage = "Connection Timeout";
			connectException1.printStackTrace();
		}
		catch (SocketTimeoutException connectException2) {
			Log.d("TEST", "***** Get Notebook: Socket Connection Timeout *****");
			mErrorMessage = "Socket Connection Timeout";
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Get Notebook: Exception *****");
			e.printStackTrace();
			return null;
		}
		
		return notebooksInput;
	}	
	
	
	/**
	 * Function marks a notebook as deleted on the server. Notebook is not deleted completely. 
	 * Therefore, it can be undeleted.
	 * @param _notebook notebook to be deleted
	 * @return VSmartNotebook of deleted notebook (null for error)
	 */	
	
	public VSmartNotebook deleteNotebook(VSmartNotebook _notebook) {
		
		/* Each POST uses its own client with its own timeouts */
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(VSMART_NOTEBOOK_URL_DELETE_BY_ID, mContext);
		try {
			/* POST data to server using JSONObject */
			JSONObject json = new JSONObject();
			// Only the sync id is sent; the server returns the marked record.
			json.put("sync_id", _notebook.getSync_id());
			
		    /* Set JSON object as entity of POST object */
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
		    httpPost.setEntity(se);
			
			/* Execute deletion on server */
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);  /* replaces null value with empty string */
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("notebooks");        			
    			JSONObject item = recordsArray.getJSONObject(0);
    			int notebooks_id 	= item.getInt("id");
    			int notebooks_user_id	= item.getInt("user_id");
    			String notebooks_name 	= item.getString("name");
    			int notebook_bg_color = item.getInt("bg_color");
    			boolean notebooks_is_deleted_bool	= item.getInt("is_deleted") == 1;
    			String date_created	= item.getString("date_created");
    			Date notebooks_date_created = getDateFromString(date_created);
    			String date_modified	= item.getString("date_modified");	
    			Date notebooks_date_modified = getDateFromString(date_modified);
    			// Built without the caller's local id, unlike insertNotebook and updateNotebook.
    			// Callers that need the local id must take it from _notebook.
    			VSmartNotebook notebook = new VSmartNotebook(
    					notebooks_id, 
    					notebooks_user_id, 
    					notebooks_name, 
    					notebooks_date_created,
    					notebooks_date_modified,
    					notebooks_is_deleted_bool,
    					false,
    					notebook_bg_color);
    			return notebook;
	        }
	        else {
	        	/* Error occured */
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "***** Delete Notebook: Database Error *****");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + records.getJSONArray("more"));
	        	return null;
	        }
		}
		catch (ConnectTimeoutException connectException1) {
			Log.d("TEST", "***** Delete Notebook: Connection Timeout *****");
			mErrorMessage = "Connection Timeout";
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			Log.d("TEST", "***** Delete Notebook: Socket Connection Timeout *****");
			mErrorMessage = "Socket Connection Timeout";
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Delete Notebook: Exception *****");
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Function gets all user tags for a given user
	 * @param _static_user_id user id
	 * @return ArrayList of user tags (null for error)
	 */	
	
	public ArrayList<VSmartUserTag> getAllUserTags(int _static_user_id) {
		// Same flow as getAllNotebooks, reading the "user_tags" array instead.
		HttpGet httpGet = new HttpGet(VSMART_TAG_URL_GET_ALL + _static_user_id, mContext);
		try {
			HttpResponse response = mHttpclient.execute(httpGet);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("user_tags");
	        	ArrayList<VSmartUserTag> tagsInput = new ArrayList<VSmartUserTag>();
	        	for (int i = 0; i < recordsArray.length(); i++) {
        			JSONObject item = recordsArray.getJSONObject(i);
        			int tags_id = item.getInt("id");
        			int tags_user_id = item.getInt("user_id");
        			String tags_name = item.getString("name");
        			boolean tags_is_deleted_bool = item.getInt("is_deleted") == 1;
        			String date_created	= item.getString("date_created");
        			Date tags_date_created = getDateFromString(date_created);
        			String date_modified	= item.getString("date_modified");	
        			Date tags_date_modified = getDateFromString(date_modified);
        			tagsInput.add(new VSmartUserTag(
        					tags_id, 
        					tags_user_id, 
        					tags_name, 
        					tags_date_created,
        					tags_date_modified,
        					tags_is_deleted_bool));
        		}
        		
        		return tagsInput;
	        }
	        else {
	        	/* Error occured */
	        	Log.d("TEST", "***** Get Tags: Database Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + mErrorDetails);
	        	return null;
	        }
		} 
		catch (ConnectTimeoutException connectException1) {
			/* Connection timeout error occured */
			Log.d("TEST", "***** Get Tags: Connection Timeout *****");
			// Timeouts in the tag, note and note-tag methods do not update mErrorMessage; only the
			// notebook methods record a timeout text. Callers must rely on the null return, since
			// getErrorMessage may still hold an earlier call's message.
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			/* Socket connection timeout error occured */
			Log.d("TEST", "***** Get Tags: Socket Connection Timeout *****");
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Get Tags: Exception *****");
			e.printStackTrace();
			return null;
		}
	}	
	
	
	
	/**
	 * Function gets all deleted user tags for a given user
	 * @param _static_user_id user id
	 * @return ArrayList of user tags (null for error)
	 */	
	
	public ArrayList<VSmartUserTag> getDeletedUserTags(int _static_user_id) {
		HttpGet httpGet = new HttpGet(VSMART_TAG_URL_GET_DELETED_TAGS + _static_user_id, mContext);
		try {
			HttpResponse response = mHttpclient.execute(httpGet);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("user_tags");
	        	ArrayList<VSmartUserTag> tagsInput = new ArrayList<VSmartUserTag>();
	        	for (int i = 0; i < recordsArray.length(); i++) {
        			JSONObject item = recordsArray.getJSONObject(i);
        			int tags_id = item.getInt("id");
        			int tags_user_id = item.getInt("user_id");
        			String tags_name = item.getString("name");
        			boolean tags_is_deleted_bool = item.getInt("is_deleted") == 1;
        			String date_created	= item.getString("date_created");
        			Date tags_date_created = getDateFromString(date_created);
        			String date_modified	= item.getString("date_modified");	
        			Date tags_date_modified = getDateFromString(date_modified);
        			tagsInput.add(new VSmartUserTag(
        					tags_id, 
        					tags_user_id, 
        					tags_name, 
        					tags_date_created,
        					tags_date_modified,
        					tags_is_deleted_bool));
        		}
        		
        		return tagsInput;
	        }
	        else {
	        	/* Error occured */
	        	Log.d("TEST", "***** Get Deleted Tags: Database Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + mErrorDetails);
	        	return null;
	        }
		} 
		catch (ConnectTimeoutException connectException1) {
			/* Connection timeout error occured */
			Log.d("TEST", "***** Get Deleted Tags: Connection Timeout *****");
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			/* Socket connection timeout error occured */
			Log.d("TEST", "***** Get Deleted Tags: Socket Connection Timeout *****");
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Get Deleted Tags: Exception *****");
			e.printStackTrace();
			return null;
		}
	}		
	
	
	/**
	 * Function inserts a new user tag on the server
	 * @param _tag VSmartUserTag object
	 * @return Inserted tag object from database (null for error)
	 */	
	
	public VSmartUserTag insertUserTag(VSmartUserTag _tag) {
		
		/* Each POST uses its own client with its own timeouts */
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(VSMART_TAG_URL_ADD, mContext);
		try {
			/* POST data to server using JSONObject */
			JSONObject json = new JSONObject();
			// A tag is created from user_id and name only; unlike notebooks, no platform field is
			// sent.
			json.put("user_id", _tag.getUser_id());
			json.put("name", _tag.getName());
			
		    /* Set JSON object as entity of POST object */
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
		    httpPost.setEntity(se);
			
			/* Execute insertion on server */
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("user_tags");        			
    			JSONObject item = recordsArray.getJSONObject(0);
    			int tags_id 	= item.getInt("id");
    			int tags_user_id	= item.getInt("user_id");
    			String tags_name 	= item.getString("name");
    			boolean tags_is_deleted_bool	= item.getInt("is_deleted") == 1;
    			String date_created	= item.getString("date_created");
    			Date tags_date_created = getDateFromString(date_created);
    			String date_modified	= item.getString("date_modified");	
    			Date tags_date_modified = getDateFromString(date_modified);
    			VSmartUserTag tag = new VSmartUserTag(
    					_tag.getId(),
    					tags_id, 
    					tags_user_id,
    					tags_name,
    					tags_date_created,
    					tags_date_modified,
    					tags_is_deleted_bool);
    			return tag;
	        }
	        else {
	        	/* Error occured */
	        	Log.d("TEST", "***** New Tag: Database Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + mErrorDetails);
	        	return null;
	        }
		}
		catch (ConnectTimeoutException connectException1) {
			Log.d("TEST", "***** New Tag: Connection Timeout *****");
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			Log.d("TEST", "***** New Tag: Socket Connection Timeout *****");
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** New Tag: Exception *****");
			e.printStackTrace();
			return null;
		}
	}

	
	/**
	 * Function edits a user tag on the server
	 * @param _tag VSmartUserTag object
	 * @return Updated tag object from database (null for error)
	 */	
	
	public VSmartUserTag updateUserTag(VSmartUserTag _tag) {
		
		/* Each POST uses its own client with its own timeouts */
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
	    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	    HttpPost httpPost = new HttpPost(VSMART_TAG_URL_EDIT_BY_ID, mContext);
		try {
			/* POST data to server using JSONObject */
			JSONObject json = new JSONObject();
			// Addressed by sync id, and only the name can change.
			json.put("sync_id", _tag.getSync_id());
			json.put("name", _tag.getName());
		    
		    /* Set JSON object as entity of POST object */
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
		    httpPost.setEntity(se);
			
			/* Execute update on server */
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON; mServerResponse is left unchanged here */
			String strResponse = new String(response_byte, "UTF-8");
			strResponse = strResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			strResponse = VibeJSONString.replaceBareNulls(strResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(strResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("user_tags");        			
    			JSONObject item = recordsArray.getJSONObject(0);
    			int tags_id = item.getInt("id");
    			int tags_user_id = item.getInt("user_id");
    			String tags_name = item.getString("name");
    			boolean tags_is_deleted_bool = item.getInt("is_deleted") == 1;
    			String date_created	= item.getString("date_created");
    			Date tags_date_created = getDateFromString(date_created);
    			String date_modified	= item.getString("date_modified");	
    			Date tags_date_modified = getDateFromString(date_modified);
    			VSmartUserTag tag = new VSmartUserTag(
    					_tag.getId(), 
    					tags_id, 
    					tags_user_id, 
    					tags_name, 
    					tags_date_created,
    					tags_date_modified,
    					tags_is_deleted_bool);
    			
    			return tag;
	        }
	        else {
	        	/* Error occured */
	        	Log.d("TEST", "***** Update Tag: Database Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + records.getJSONArray("more"));
	        	return null;
	        }
		}
		catch (ConnectTimeoutException connectException1) {
			Log.d("TEST", "***** Update Tag: Connection Timeout *****");
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			Log.d("TEST", "***** Update Tag: Socket Connection Timeout *****");
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Tag Notebook: Exception *****");
			e.printStackTrace();
			return null;
		}
	}
	
	
	
	/**
	 * Function marks a user tag as deleted on the server. Tag is not deleted completely. 
	 * Therefore, it can be undeleted.
	 * @param _tag tag to be deleted
	 * @return VSmartUserTag of deleted tag (null for error)
	 */	
	
	public VSmartUserTag deleteUserTag(VSmartUserTag _tag) {
		
		/* Each POST uses its own client with its own timeouts */
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(VSMART_TAG_URL_DELETE_BY_ID, mContext);
		try {
			/* POST data to server using JSONObject */
			JSONObject json = new JSONObject();
			json.put("sync_id", _tag.getSync_id());
			
		    /* Set JSON object as entity of POST object */
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
		    httpPost.setEntity(se);
			
			/* Execute deletion on server */
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("user_tags");        			
    			JSONObject item = recordsArray.getJSONObject(0);
    			int tags_id 	= item.getInt("id");
    			int tags_user_id	= item.getInt("user_id");
    			String tags_name 	= item.getString("name");
    			boolean tags_is_deleted_bool	= item.getInt("is_deleted") == 1;
    			String date_created	= item.getString("date_created");
    			Date tags_date_created = getDateFromString(date_created);
    			String date_modified	= item.getString("date_modified");	
    			Date tags_date_modified = getDateFromString(date_modified);
    			// Built without the local id, unlike insertUserTag and updateUserTag.
    			VSmartUserTag tag = new VSmartUserTag(
    					tags_id, 
    					tags_user_id, 
    					tags_name, 
    					tags_date_created,
    					tags_date_modified,
    					tags_is_deleted_bool);
    			return tag;
	        }
	        else {
	        	/* Error occured */
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "***** Delete Tag: Database Error *****");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + records.getJSONArray("more"));
	        	return null;
	        }
		}
		catch (ConnectTimeoutException connectException1) {
			Log.d("TEST", "***** Delete Tag: Connection Timeout *****");
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			Log.d("TEST", "***** Delete Tag: Socket Connection Timeout *****");
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Delete Tag: Exception *****");
			e.printStackTrace();
			return null;
		}
	}

	
	/**
	 * Function gets all user notes for a given user
	 * @param _static_user_id user id
	 * @return ArrayList of user notes (null for error)
	 */	
	
	public ArrayList<VSmartUserNote> getAllUserNotes(int _static_user_id) {
		HttpGet httpGet = new HttpGet(VSMART_NOTES_URL_GET_ALL + _static_user_id, mContext);
		try {
			HttpResponse response = mHttpclient.execute(httpGet);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("user_notes");
	        	ArrayList<VSmartUserNote> assignedUserNotes = new ArrayList<VSmartUserNote>();
	        	for (int i = 0; i < recordsArray.length(); i++) {
        			JSONObject item = recordsArray.getJSONObject(i);
        			/* We need to get the local id of the notebook of the 
        			 * record as this is the identifier used in the foreign/primary 
        			 * key relationship. Records whose notebook is not stored 
        			 * locally are skipped. 
        			 */
        			int foreignNotebookId = item.getInt("notebook_id");
        			
        			// Keyed by the server's notebook id. The returned list can hold fewer notes
        			// than the server array, so its size is not the server's count.
        			if (VSmartNotebooksDB.getNotebookBySyncId(foreignNotebookId) != null) {
        				int localNotebookId = VSmartNotebooksDB.getNotebookBySyncId(foreignNotebookId).getId();
        				int notes_id = item.getInt("id");
            			int notes_user_id = item.getInt("user_id");
            			String notes_title = item.getString("title");
            			String notes_content = item.getString("content");
            			int notes_bg_color = item.getInt("bg_color");
            			boolean notes_is_deleted_bool = item.getInt("is_deleted") == 1;
            			String date_created	= item.getString("date_created");
            			Date notes_date_created = getDateFromString(date_created);
            			String date_modified	= item.getString("date_modified");	
            			Date notes_date_modified = getDateFromString(date_modified);
            			// Only the integer 1 counts as archived.
            			boolean notes_is_archive_bool = item.getInt("is_archive") == 1;
            			int notes_font_size_id = item.getInt("font_size_id");
            			int notes_font_type_id = item.getInt("font_type_id");
            			assignedUserNotes.add(new VSmartUserNote(
            					notes_id,
            					notes_user_id,
            					localNotebookId, 
            					notes_title,
            					notes_content,
            					notes_bg_color,
            					notes_date_created,
            					notes_date_modified,
            					notes_is_deleted_bool,
            					false,
            					notes_is_archive_bool,
            					notes_font_size_id,
            					notes_font_type_id));
        			}
        		}
	        	
	        	return assignedUserNotes;
	        }
	        else {
	        	/* Error occured */
	        	Log.d("TEST", "***** Get Notes: Database Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + mErrorDetails);
	        	return null;
	        }
		} 
		catch (ConnectTimeoutException connectException1) {
			/* Connection timeout error occured */
			Log.d("TEST", "***** Get Notes: Connection Timeout *****");
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			/* Socket connection timeout error occured */
			Log.d("TEST", "***** Get Notes: Socket Connection Timeout *****");
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Get Notes: Exception *****");
			e.printStackTrace();
			return null;
		}
	}	
	
	
	
	/**
	 * Function gets all deleted user notes for a given user
	 * @param _static_user_id user id
	 * @return ArrayList of user notes (null for error)
	 */	
	
	public ArrayList<VSmartUserNote> getDeletedUserNotes(int _static_user_id) {
		HttpGet httpGet = new HttpGet(VSMART_NOTES_URL_GET_DELETED_NOTES + _static_user_id, mContext);
		try {
			HttpResponse response = mHttpclient.execute(httpGet);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("user_notes");
	        	ArrayList<VSmartUserNote> assignedUserNotes = new ArrayList<VSmartUserNote>();
	        	for (int i = 0; i < recordsArray.length(); i++) {
        			JSONObject item = recordsArray.getJSONObject(i);
        			// As in getAllUserNotes, records whose notebook is not stored locally are
        			// skipped.
        			int foreignNotebookId = item.getInt("notebook_id");
        			if (VSmartNotebooksDB.getNotebookBySyncId(foreignNotebookId) == null) {
        				continue;
        			}
        			int localNotebookId = VSmartNotebooksDB.getNotebookBySyncId(foreignNotebookId).getId();
        			int notes_id = item.getInt("id");
        			int notes_user_id = item.getInt("user_id");
        			String notes_title = item.getString("title");
        			String notes_content = item.getString("content");
        			int notes_bg_color = item.getInt("bg_color");
        			boolean notes_is_deleted_bool = item.getInt("is_deleted") == 1;
					String date_created	= item.getString("date_created");
					Date notes_date_created = getDateFromString(date_created);
					String date_modified 	= item.getString("date_modified");	
					Date notes_date_modified = getDateFromString(date_modified);
					boolean notes_is_archive_bool = item.getInt("is_archive") == 1;
					int notes_font_size_id = item.getInt("font_size_id");
        			int notes_font_type_id = item.getInt("font_type_id");
        			assignedUserNotes.add(new VSmartUserNote(
        					notes_id,
        					notes_user_id,
        					localNotebookId, 
        					notes_title,
        					notes_content,
        					notes_bg_color,
        					notes_date_created,
        					notes_date_modified,
        					notes_is_deleted_bool,
        					false,
        					notes_is_archive_bool,
        					notes_font_size_id,
        					notes_font_type_id));
        		}
	        	
	        	return assignedUserNotes;
	        }
	        else {
	        	/* Error occured */
	        	Log.d("TEST", "***** Get Deleted Notes: Database Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + mErrorDetails);
	        	return null;
	        }
		} 
		catch (ConnectTimeoutException connectException1) {
			/* Connection timeout error occured */
			Log.d("TEST", "***** Get Deleted Notes: Connection Timeout *****");
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			/* Socket connection timeout error occured */
			Log.d("TEST", "***** Get Deleted Notes: Socket Connection Timeout *****");
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Get Deleted Notes: Exception *****");
			e.printStackTrace();
			return null;
		}
	}		
	
	
	/**
	 * Function inserts a new user note on the server
	 * @param _note VSmartUserNote object
	 * @return Inserted note object from database (null for error)
	 */	
	
	public VSmartUserNote insertUserNote(VSmartUserNote _note) {
		
		/* Each POST uses its own client with its own timeouts */
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(VSMART_NOTES_URL_ADD, mContext);
		try {
			/* POST data to server using JSONObject */
			
			/* We need to use the remote id of this notebook */
			int sync_id;
			// The note stores a local notebook id, but the server expects its own notebook id. If
			// no local notebook matches, getSync_id() throws before the request and the method
			// returns null.
			VSmartNotebook notebook = VSmartNotebooksDB.getNotebook(_note.getNotebook_id());
			sync_id = notebook.getSync_id();
			
			JSONObject json = new JSONObject();
			json.put("user_id", _note.getUser_id());
			json.put("notebook_id", sync_id);
			json.put("title", _note.getTitle());
			json.put("content", _note.getContent());
			json.put("bg_color", _note.getBg_color());
			json.put("font_size_id", _note.getFont_size_id());
			json.put("font_type_id", _note.getFont_type_id());
			json.put("is_archive", _note.isArchive());
			
		    /* Set JSON object as entity of POST object */
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
		    httpPost.setEntity(se);
			
			/* Execute insertion on server */
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("user_notes");        			
    			JSONObject item = recordsArray.getJSONObject(0);
    			int notes_id 	= item.getInt("id");
    			int notes_user_id	= item.getInt("user_id");
    			/* The local notebook id is kept; the server returns its own notebook id */
    			int local_notebook_id = _note.getNotebook_id();
    			String notes_title 	= item.getString("title");
    			String notes_content 	= item.getString("content");
    			int notes_bg_color 	= item.getInt("bg_color");
    			boolean notes_is_deleted_bool	= item.getInt("is_deleted") == 1;
    			String date_created	= item.getString("date_created");
    			Date notes_date_created = getDateFromString(date_created);
    			String date_modified	= item.getString("date_modified");	
    			Date notes_date_modified = getDateFromString(date_modified);
    			boolean notes_is_archive_bool	= item.getInt("is_archive") == 1;
    			int notes_font_size_id 	= item.getInt("font_size_id");
    			int notes_font_type_id 	= item.getInt("font_type_id");
    			// The caller's local id is carried as the first argument beside the server id, as
    			// in the other insert methods.
    			VSmartUserNote userNote = new VSmartUserNote(
    					_note.getId(),
    					notes_id, 
    					notes_user_id,
    					local_notebook_id,
    					notes_title,
    					notes_content,
    					notes_bg_color,
    					notes_date_created,
    					notes_date_modified,
    					notes_is_deleted_bool,
    					false,
    					notes_is_archive_bool,
    					notes_font_size_id,
    					notes_font_type_id);
    			return userNote;
	        }
	        else {
	        	/* Error occured */
	        	Log.d("TEST", "***** New Note: Database Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + records.getJSONArray("more"));
	        	return null;
	        }
		}
		catch (ConnectTimeoutException connectException1) {
			Log.d("TEST", "***** New Note: Connection Timeout *****");
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			Log.d("TEST", "***** New Note: Socket Connection Timeout *****");
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** New Note: Exception *****");
			e.printStackTrace();
			return null;
		} 
	}

	
	/**
	 * Function edits a user note on the server
	 * @param _note VSmartUserNote object
	 * @return Updated note object from database (null for error)
	 */	
	
	public VSmartUserNote updateUserNote(VSmartUserNote _note) {
		
		/* Each POST uses its own client with its own timeouts */
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
	    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	    HttpPost httpPost = new HttpPost(VSMART_NOTES_URL_EDIT_BY_ID, mContext);
		try {
			/* POST data to server using JSONObject */
			
			/* We need to use the remote id of this notebook */
			int sync_id;
			VSmartNotebook notebook = VSmartNotebooksDB.getNotebook(_note.getNotebook_id());
			sync_id = notebook.getSync_id();
			
			JSONObject json = new JSONObject();
			json.put("user_id", _note.getUser_id());
			// This endpoint takes the note's server id under "id". The notebook, tag and delete
			// endpoints take it under "sync_id". Each key name has to match its own endpoint.
			json.put("id", _note.getSync_id());
			json.put("notebook_id", sync_id);
			json.put("title", _note.getTitle());
			json.put("content", _note.getContent());
			json.put("bg_color", _note.getBg_color());
			json.put("font_size_id", _note.getFont_size_id());
			json.put("font_type_id", _note.getFont_type_id());
			json.put("is_archive", _note.isArchive());
		    
		    /* Set JSON object as entity of POST object */
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
		    httpPost.setEntity(se);
			
			/* Execute update on server */
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("user_notes");        			
    			JSONObject item = recordsArray.getJSONObject(0);
    			int notes_id 	= item.getInt("id");
    			int notes_user_id	= item.getInt("user_id");
    			/* The local notebook id is kept; the server returns its own notebook id */
    			int local_notebook_id = _note.getNotebook_id();
    			String notes_title 	= item.getString("title");
    			String notes_content 	= item.getString("content");
    			int notes_bg_color 	= item.getInt("bg_color");
    			boolean notes_is_deleted_bool	= item.getInt("is_deleted") == 1;
    			String date_created	= item.getString("date_created");
    			Date notes_date_created = getDateFromString(date_created);
    			String date_modified	= item.getString("date_modified");	
    			Date notes_date_modified = getDateFromString(date_modified);
    			boolean notes_is_archive_bool	= item.getInt("is_archive") == 1;
    			int notes_font_size_id 	= item.getInt("font_size_id");
    			int notes_font_type_id 	= item.getInt("font_type_id");
    			// Built without the local note id, unlike insertUserNote. The notebook id is still
    			// the local one taken from _note.
    			VSmartUserNote userNote = new VSmartUserNote(
    					notes_id, 
    					notes_user_id,
    					local_notebook_id,
    					notes_title,
    					notes_content,
    					notes_bg_color,
    					notes_date_created,
    					notes_date_modified,
    					notes_is_deleted_bool,
    					false,
    					notes_is_archive_bool,
    					notes_font_size_id,
    					notes_font_type_id);
    			return userNote;
	        }
	        else {
	        	/* Error occured */
	        	Log.d("TEST", "***** Update Note: Database Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + records.getJSONArray("more"));
	        	return null;
	        }
		}
		catch (ConnectTimeoutException connectException1) {
			Log.d("TEST", "***** Update Note: Connection Timeout *****");
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			Log.d("TEST", "***** Update Note: Socket Connection Timeout *****");
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Update Note: Exception *****");
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Function marks a user note as deleted on the server. Note is not deleted completely. 
	 * Therefore, it can be undeleted.
	 * @param _note note to be deleted
	 * @return VSmartUserNote of deleted note (null for error)
	 */	
	
	public VSmartUserNote deleteUserNote(VSmartUserNote _note) {
		
		/* Each POST uses its own client with its own timeouts */
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(VSMART_NOTES_URL_DELETE_BY_ID, mContext);
		try {
			/* POST data to server using JSONObject */
			JSONObject json = new JSONObject();
			// Only the sync id is sent. The local notebook id is reapplied to the returned note
			// below.
			json.put("sync_id", _note.getSync_id());
			
		    /* Set JSON object as entity of POST object */
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
		    httpPost.setEntity(se);
			
			/* Execute deletion on server */
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("user_notes");        			
    			JSONObject item = recordsArray.getJSONObject(0);
    			int notes_id 	= item.getInt("id");
    			int notes_user_id	= item.getInt("user_id");
    			/* The local notebook id is kept; the server returns its own notebook id */
    			int local_notebook_id = _note.getNotebook_id();
    			String notes_title 	= item.getString("title");
    			String notes_content 	= item.getString("content");
    			int notes_bg_color 	= item.getInt("bg_color");
    			boolean notes_is_deleted_bool	= item.getInt("is_deleted") == 1;
    			String date_created	= item.getString("date_created");
    			Date notes_date_created = getDateFromString(date_created);
    			String date_modified	= item.getString("date_modified");	
    			Date notes_date_modified = getDateFromString(date_modified);
    			boolean notes_is_archive_bool	= item.getInt("is_archive") == 1;
    			int notes_font_size_id 	= item.getInt("font_size_id");
    			int notes_font_type_id 	= item.getInt("font_type_id");
    			VSmartUserNote userNote = new VSmartUserNote(
    					notes_id, 
    					notes_user_id,
    					local_notebook_id,
    					notes_title,
    					notes_content,
    					notes_bg_color,
    					notes_date_created,
    					notes_date_modified,
    					notes_is_deleted_bool,
    					false,
    					notes_is_archive_bool,
    					notes_font_size_id,
    					notes_font_type_id);
    			return userNote;
	        }
	        else {
	        	/* Error occured */
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "***** Delete Note: Database Error *****");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + records.getJSONArray("more").toString());
	        	return null;
	        }
		}
		catch (ConnectTimeoutException connectException1) {
			Log.d("TEST", "***** Delete Note: Connection Timeout *****");
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			Log.d("TEST", "***** Delete Note: Socket Connection Timeout *****");
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Delete Note: Exception *****");
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Function gets all deleted note tag joins for a given user
	 * @param _static_user_id user id
	 * @return ArrayList of note tag joins (null for error)
	 */	
	
	public ArrayList<VSmartNoteTagJT> getDeletedNoteTags(int _static_user_id) {
		// Reads the "note_tags" array, and no local lookup is done for these records.
		HttpGet httpGet = new HttpGet(VSMART_NOTE_TAG_URL_GET_DELETED_NOTE_TAGS + _static_user_id, mContext);
		try {
			HttpResponse response = mHttpclient.execute(httpGet);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("note_tags");
	        	ArrayList<VSmartNoteTagJT> items = new ArrayList<VSmartNoteTagJT>();
	        	for (int i = 0; i < recordsArray.length(); i++) {
        			JSONObject item = recordsArray.getJSONObject(i);
        			int item_id = item.getInt("id");
        			// user_note_id and user_tag_id are kept as the server sends them. Unlike the
        			// notebook id in the notes calls, they are not mapped to local ids here.
        			int item_user_note_id = item.getInt("user_note_id");
        			int item_user_tag_id = item.getInt("user_tag_id");
        			boolean item_is_deleted_bool = item.getInt("is_deleted") == 1;
					String date_created	= item.getString("date_created");
					Date item_date_created = getDateFromString(date_created);
					String date_modified 	= item.getString("date_modified");	
					Date item_date_modified = getDateFromString(date_modified);
					items.add(new VSmartNoteTagJT(
							item_id,
							item_user_note_id, 
							item_user_tag_id,
							item_date_created,
							item_date_modified,
							item_is_deleted_bool));
        		}
				
				return items;
	        }
	        else {
	        	/* Error occured */
	        	Log.d("TEST", "***** Get Deleted Note-Tags: Database Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + mErrorDetails);
	        	return null;
	        }
		} 
		catch (ConnectTimeoutException connectException1) {
			/* Connection timeout error occured */
			Log.d("TEST", "***** Get Deleted Note-Tags: Connection Timeout *****");
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			/* Socket connection timeout error occured */
			Log.d("TEST", "***** Get Deleted Note-Tags: Socket Connection Timeout *****");
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Get Deleted Note-Tags: Exception *****");
			e.printStackTrace();
			return null;
		}
	}		
	

	/**
	 * Function inserts a new note tag join on the server
	 * @param _jt VSmartNoteTagJT object
	 * @param _static_user_id user id
	 * @return Inserted note tag join object from database (null for error)
	 */	
	
	public VSmartNoteTagJT insertNoteTag(VSmartNoteTagJT _jt, int _static_user_id) {
		
		/* Each POST uses its own client with its own timeouts */
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(VSMART_NOTE_TAG_URL_ADD, mContext);
		try {
			/* POST data to server using JSONObject */
			JSONObject json = new JSONObject();
			// Both local ids are turned into server ids before anything is sent. If either record
			// is missing locally for this user, the chained getSync_id() throws and the method
			// returns null without contacting the server.
			int sync_id_user_note_id = VSmartUserNotesDB.getUserNote(_jt.getUserNoteId(), _static_user_id).getSync_id();
			int sync_id_user_tag_id = VSmartUserTagsDB.getUserTag(_jt.getUserTagId(), _static_user_id).getSync_id();
			json.put("user_note_id", sync_id_user_note_id);
			json.put("user_tag_id", sync_id_user_tag_id);
			
		    /* Set JSON object as entity of POST object */
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
		    httpPost.setEntity(se);
			
			/* Execute insertion on server */
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");	/* collapse empty values to empty strings */
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("note_tags");        			
    			JSONObject item = recordsArray.getJSONObject(0);
    			int tags_id 	= item.getInt("id");
    			/* The local note and tag ids are kept; the server returns its own ids */
    			boolean item_is_deleted = item.getInt("is_deleted") == 1;
    			String date_created	= item.getString("date_created");
    			Date tags_date_created = getDateFromString(date_created);
    			String date_modified	= item.getString("date_modified");	
    			Date tags_date_modified = getDateFromString(date_modified);
    			// The caller's local join id is carried first, beside the server id. The note and
    			// tag ids stay local.
    			VSmartNoteTagJT item_note_tag_jt = new VSmartNoteTagJT(
    					_jt.getId(), 
    					tags_id, 
    					_jt.getUserNoteId(),
    					_jt.getUserTagId(),
    					tags_date_created,
    					tags_date_modified,
    					item_is_deleted);
    			
    			return item_note_tag_jt;
	        }
	        else {
	        	/* Error occured */
                Log.d("TEST", "***** New Note-Tag: Database Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + records.getJSONArray("more"));
	        	return null;
	        }
		}
		catch (ConnectTimeoutException connectException1) {
			Log.d("TEST", "***** New Note-Tag: Connection Timeout *****");
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			Log.d("TEST", "***** New Note-Tag: Socket Connection Timeout *****");
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** New Note-Tag: Exception *****");
			e.printStackTrace();
			return null;
		} 
	}
	
	
	/**
	 * Function marks a note tag join as deleted on the server. The join is not deleted completely. 
	 * Therefore, it can be undeleted.
	 * @param _jt note tag join to be deleted
	 * @return deleted VSmartNoteTagJT object (null for error)
	 */	
	
	public VSmartNoteTagJT deleteNoteTag(VSmartNoteTagJT _jt) {
		
		/* Each POST uses its own client with its own timeouts */
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(VSMART_NOTE_TAG_URL_DELETE_BY_ID, mContext);
		try {
			/* POST data to server using JSONObject */
			JSONObject json = new JSONObject();
			// Only the sync id is sent.
			json.put("sync_id", _jt.getSync_id());
			
		    /* Set JSON object as entity of POST object */
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
		    httpPost.setEntity(se);
			
			/* Execute deletion on server */
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();
			byte response_byte[] = EntityUtils.toByteArray(responseEntity);
			
			/* Convert response to UTF-8 String, needed for JSON */
			mServerResponse = new String(response_byte, "UTF-8");
			mServerResponse = mServerResponse.replace("\"null\"", "\"\"");
			mServerResponse = VibeJSONString.replaceBareNulls(mServerResponse);
			
			/* Get top-most JSON object and read in meta section */
        	JSONObject vsJSONObject = new JSONObject(mServerResponse);
			JSONObject meta = vsJSONObject.getJSONObject("_meta");
	        String status = meta.getString("status");
	        
	        /* Read the response if any */
	        if (status.equalsIgnoreCase("success")) {
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	JSONArray recordsArray = records.getJSONArray("note_tags");        			
    			JSONObject item = recordsArray.getJSONObject(0);
    			int tags_id 	= item.getInt("id");
    			/* The local note and tag ids are kept; the server returns its own ids */
    			boolean item_is_deleted = item.getInt("is_deleted") == 1;
    			String date_created	= item.getString("date_created");
    			Date tags_date_created = getDateFromString(date_created);
    			String date_modified	= item.getString("date_modified");	
    			Date tags_date_modified = getDateFromString(date_modified);
    			// Built without the local join id. The note and tag ids come from _jt, not from
    			// the server record.
    			VSmartNoteTagJT item_note_tag_jt = new VSmartNoteTagJT(
    					tags_id, 
    					_jt.getUserNoteId(),
    					_jt.getUserTagId(),
    					tags_date_created,
    					tags_date_modified,
    					item_is_deleted);
    			
    			return item_note_tag_jt;
	        }
	        else {
	        	/* Error occured */
                Log.d("TEST", "***** New Note-Tag: Database Error *****");
	        	JSONObject records = vsJSONObject.getJSONObject("records");
	        	mErrorMessage = records.getString("vs_status_message");
	        	Log.d("TEST", "*****   error: " + mErrorMessage);
	        	Log.d("TEST", "***** details: " + records.getJSONArray("more"));
	        	return null;
	        }
		}
		catch (ConnectTimeoutException connectException1) {
			Log.d("TEST", "***** Delete Note-Tag: Connection Timeout *****");
			connectException1.printStackTrace();
			return null;
		}
		catch (SocketTimeoutException connectException2) {
			Log.d("TEST", "***** Delete Note-Tag: Socket Connection Timeout *****");
			connectException2.printStackTrace();
			return null;
		}
		catch (Exception e) {
			Log.d("TEST", "***** Delete Note-Tag: Exception *****");
			e.printStackTrace();
			return null;
		}
	}
}
