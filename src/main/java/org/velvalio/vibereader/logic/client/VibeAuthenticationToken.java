/*
 * Holds the user's auth token in memory and in the "VibeReaderPreferences" shared preferences
 * under "auth_token". The constructor loads the saved value. authenticate posts credentials and
 * the device ID and, on success, stores the token and login details. reset clears them and the
 * global connection status. toString returns the current token, possibly null.
 */
package org.velvalio.vibereader.logic.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeGlobalData;

/**
 * This class stores the authentication token of a user upon a 
 * successful login using the V-Smart RESTful web server API.
 */
public class VibeAuthenticationToken {
	
	private String mToken;
	private SharedPreferences mSharedPreferences;
	
	/**
	 * The token is null if none was ever saved.
	 */
	public VibeAuthenticationToken(Context ctx) {
		mSharedPreferences = ctx.getSharedPreferences(
				"VibeReaderPreferences", 0);
		mToken = mSharedPreferences.getString(
				"auth_token", null);
	}

	/**
	 * commit() writes synchronously before the in-memory copy is updated.
	 */
	public void save (String token){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(
				"auth_token", token);
		editor.commit();
		mToken = token;
	}
	
	public void reset(){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(
				"auth_token", null);
		editor.putString(
				"device_id", null);
		editor.putString(
				"logged_user", null);
		editor.putString(
				"password", null);
		editor.putString(
				"license", null);
		editor.commit();
		mToken = null;
		VibeGlobalData.mConnectionStatus = null;
	}

	/**
	 * The credentials are sent as a JSON string under "data". Success needs both "success" and
	 * "auth_token" in the reply, and any exception while building, sending or reading the request
	 * returns false without saving anything.
	 */
	public boolean authenticate(Context ctx,String username, String password){
		boolean isSuccess = false;
		try{
			JSONObject jsonObject = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("email",username);
			data.put("password",password);
			
			String deviceID = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID); 
			data.put("uuid", deviceID);
			jsonObject.put("data", data.toString());
			
			JSONObject jsonObjectAuthent = VibeJSON.sendHTTPRequest("http://api.reader.example/user/authenticate", jsonObject,null);
			
			if(jsonObjectAuthent.has("success") && jsonObjectAuthent.has("auth_token")){
				String authenticationToken = jsonObjectAuthent.getString("auth_token");
				save(authenticationToken);
				
				VibeLogins.saveLoggedUser(username, mSharedPreferences);
				VibeLogins.savePassword(password, mSharedPreferences);
				VibeLogins.saveDeviceId(deviceID, mSharedPreferences);
				isSuccess = true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}		
		
		return isSuccess;
	}
	
	public String toString(){
		return mToken;
	}
}
