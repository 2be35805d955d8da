/*
 * Saves the signed-in user's name, password and device id into the given SharedPreferences, one
 * key per value, and reads back the name and device id.
 */
package org.velvalio.vibereader.logic.client;

import android.content.SharedPreferences;

/**
 * Stores the credentials of the user that signed in to the book
 * server, under the keys that VibeAuthenticationToken.reset() clears.
 */
public class VibeLogins {

	private static final String LOGGED_USER = "logged_user";
	private static final String PASSWORD = "password";
	private static final String DEVICE_ID = "device_id";

	/**
	 * Each save opens its own editor and commits at once, so the value is written to storage
	 * before the method returns.
	 */
	public static void saveLoggedUser(String username, SharedPreferences settings){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(LOGGED_USER, username);
		editor.commit();
	}

	public static void savePassword(String password, SharedPreferences settings){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PASSWORD, password);
		editor.commit();
	}

	public static void saveDeviceId(String deviceId, SharedPreferences settings){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(DEVICE_ID, deviceId);
		editor.commit();
	}

	/**
	 * Returns null when nothing was saved under the key.
	 */
	public static String getLoggedUser(SharedPreferences settings){
		return settings.getString(LOGGED_USER, null);
	}

	public static String getDeviceId(SharedPreferences settings){
		return settings.getString(DEVICE_ID, null);
	}
}
