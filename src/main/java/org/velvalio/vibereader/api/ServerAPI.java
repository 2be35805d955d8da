/*
 * Asks the server for its API version and stores a version flag in the profile. getApiVersion
 * starts a background GET through HttpClientHelper, tagged with GET_API_VERSION and reported to
 * the given HttpClientInterface. saveApiVersion parses a response JSON object and sets the profile
 * flag only when the response reports success.
 */
package org.velvalio.vibereader.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class ServerAPI {

	private HttpClientInterface mInterface;
	private VibeVSmartProfile mVSmartProfile;
	private Context mContext;
	
	private static final String TAG = "ServerAPI";
	
	/**
	 * Request code passed along with the request so that the interface callback can tell this
	 * response apart from others.
	 */
	public static final int GET_API_VERSION = 1;
	
	public ServerAPI(Context context, VibeVSmartProfile vSmartProfile, HttpClientInterface hClientInterface){
		mVSmartProfile = vSmartProfile;
		mContext = context;
		mInterface = hClientInterface;
	}
	
	//---------------------------------------------------------------------------
	//	GET Version from SERVER
	//---------------------------------------------------------------------------
	public void getApiVersion() {
		String apiBaseUrl = VibeConstants.getAPIBaseURL(mContext);
		String url = apiBaseUrl +"/version/get";		
		HttpClientHelper httpclienthelper = new HttpClientHelper();
		httpclienthelper.executeInBackground(mContext, url, null, null, false, false, null, mInterface, GET_API_VERSION);
		
		Log.d(TAG, "getApiVersion url: " + url);
	}
	
	public void saveApiVersion(JSONObject data) {
		try {
			Log.d(TAG, "GET_API_VERSION data: " + data);
			if(data.has("_meta")){
	    		String responseStatus = "";
	    		JSONObject status;
	    		String versionNumber = "";
	    		// A "_meta" that is present but null becomes an empty object, so the status reads
	    		// as "" and the profile is left unchanged.
	    		if (data.isNull("_meta")) {
	    		    status = new JSONObject();
	    		} else {
	    			status = data.getJSONObject("_meta");
	    		}
	    		if (status.isNull("status")){
	    			responseStatus = "";
	    		} else {            
	    			responseStatus = status.getString("status");
	    		}
	    		// Any status other than SUCCESS, compared without regard to case, leaves the
	    		// profile's previous version flag in place.
	    		if (responseStatus.equalsIgnoreCase("SUCCESS")) {
	    			JSONObject versionInfo = data.getJSONObject("records");
	    			if (versionInfo.isNull("number")){
	    				versionNumber = "";
	    			} else {
	    				versionNumber = versionInfo.getString("number");
	    			}
	    			// This is a substring test: a number such as "2.5.3" sets flag 1, and "3.0"
	    			// sets flag 0.
	    			if (versionNumber.contains("2.5")){
	    				// version is 2.5
	    				mVSmartProfile.setApiVersion(1);
	    			} else {
	    				// any other version
	    				mVSmartProfile.setApiVersion(0);
	    			}
	    		}
			}
		} catch (JSONException e) {
			
			// A JSON error, such as a missing "records" object, is printed, and the profile keeps
			// its previous value.
			e.printStackTrace();
		}
	}
}
