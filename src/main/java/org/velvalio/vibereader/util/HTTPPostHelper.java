package org.velvalio.vibereader.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Blocking HTTP call that returns the response body as text. It must run off the UI thread.
 */
public class HTTPPostHelper {

	/**
	 * With isPost true the JSON object is sent as the body of a POST (application/json; a null
	 * object sends an empty body); otherwise the URL is fetched with a GET and json is not used.
	 * The body is returned whatever the HTTP status. When the server cannot be reached the empty
	 * string is returned.
	 */
	public String postData(String url, JSONObject json, boolean isPost) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Accept", "application/json");
			if (isPost) {
				byte[] body = (json == null ? "" : json.toString()).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}

			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				return "";
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				response.write(buffer, 0, read);
			}
			in.close();
			return new String(response.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.d("TEST", "HTTPPostHelper error for " + url + ": " + e);
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
