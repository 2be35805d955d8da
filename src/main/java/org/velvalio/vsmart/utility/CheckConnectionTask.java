/*
 * Checks in the background whether the configured base URL answers with HTTP 200, and keeps the
 * outcome for later reads. doInBackground reads the URL from preferences and skips the request
 * when no connected network exists. onPostExecute then copies the result into a field that
 * isOnline reports, so isOnline returns false until the task has finished on the UI thread.
 */
package org.velvalio.vsmart.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckConnectionTask extends AsyncTask<Context, Void, Boolean> {
	/**
	 * Written only by onPostExecute, so it stays false while the task runs or if the task is
	 * cancelled.
	 */
	private Boolean reachable = false;

	@Override
	protected Boolean doInBackground(Context... contexts) {
		SharedPreferences sharedPreferences = contexts[0].getSharedPreferences(
				"VibeReaderPreferences", Context.MODE_PRIVATE);
		// Holds the base URL to probe, with the fallback used when the preference was never saved.
		String editor = sharedPreferences.getString("domain_base_url",
				"http://school-portal.example");
		ConnectivityManager cm = (ConnectivityManager) contexts[0]
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			HttpURLConnection urlc = null;
			try {
				URL url = new URL(editor);
				urlc = (HttpURLConnection) url
						.openConnection();
				// Only the connect step is limited, to 2000 ms.
				urlc.setConnectTimeout(2000);
				urlc.connect();
				// Only 200 counts as reachable; for example, 204 or 404 yields false.
				if (urlc.getResponseCode() == 200) { // Successful response.
					Log.d("Connection", "Success !");
					return true;
				} else {
					return false;
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				// Runs after the return value is fixed, so each path releases the connection.
				if (urlc != null) {
					urlc.disconnect();
				}
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		reachable = result;
	}

	public Boolean isOnline() {

		Log.d("Connection", "Connected: " + reachable);
		return reachable;
	}
}
