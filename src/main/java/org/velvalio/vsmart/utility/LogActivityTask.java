/*
 * Posts one activity record to the API's /v1/activity/log endpoint in the background and tells an
 * optional listener whether a response body came back. The caller passes the user id, module type
 * id and details as three execute arguments. doInBackground packs them into JSON, postData sends
 * it and returns the body or null, and onPostExecute forwards the boolean on the UI thread.
 */
package org.velvalio.vsmart.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.velvalio.vibereader.api.HttpPost;
import org.velvalio.vibereader.data.VibeConstants;

public class LogActivityTask extends AsyncTask<String, Integer, Boolean> {
	
	private LogActivityTaskInterface listener;
	private Context ctx;
	public interface LogActivityTaskInterface {
		public void afterLog(boolean response);
	}
	
	public LogActivityTask(Context c,LogActivityTaskInterface listener) {
		this.ctx = c;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// A null listener is allowed; the result is then dropped.
		if (this.listener != null) this.listener.afterLog(result);
	}   
	
	@Override
	protected Boolean doInBackground(String... params) {
		try {
			JSONObject json = new JSONObject();
			// With fewer than three arguments this throws ArrayIndexOutOfBoundsException, which
			// the catch below turns into false.
			json.put("user_id",params[0]);
			json.put("module_type_id",params[1]);
			json.put("details", params[2]);
			String url = VibeConstants.getAPIBaseURL(ctx)+"/v1/activity/log";
			String response = postData(url,json);
			Log.d("TEST","[VibeVSmartAPI postData] response : "+response);
			// Any body counts as success, whatever the HTTP status or content.
			if (response != null)
				return true;
			else
				return false;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private String postData(String url,JSONObject json) {
		BasicHttpParams httpParam = new BasicHttpParams();
		
		// Both limits are 100000 ms, that is 100 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParam, 100000); // in milliseconds
		HttpConnectionParams.setSoTimeout(httpParam, 100000); // this is how much time you want to wait for the data to be available.
	
		// A new client is made for each call, and the finally block shuts down its connection
		// manager, so no connection outlives one post.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParam);
		HttpPost httpPost = new HttpPost(url,ctx);
		try {
			StringEntity se = new StringEntity(json.toString());  
	        se.setContentType(new BasicHeader("Content-Type", "application/json"));  
	        httpPost.setEntity(se);  
	        HttpResponse httpResponse = httpClient.execute(httpPost);  
	        HttpEntity httpEntity = httpResponse.getEntity();  
	        byte[] b = EntityUtils.toByteArray(httpEntity);
	        // The body is decoded as UTF-8. Quoted "null" is replaced before bare null, so
	        // {"a":"null","b":null} becomes {"a":"","b":""}; the reverse order would turn the
	        // quoted one into four quote marks.
	        String newContents = new String(b, "UTF-8");
	        //remove json errors
	        return newContents.replace("\"null\"", "\"\"").replace("null", "\"\"");
		} catch(ConnectTimeoutException e) {
			// Every failure path returns null, which doInBackground reports as false.
			Log.d("TEST","[VibeVSmartAPI postData] ConnectTimeoutException"+e.getMessage());
			e.printStackTrace();
			return null;
		}catch(SocketTimeoutException e) {
			Log.d("TEST","[VibeVSmartAPI postData] SocketTimeoutException"+e.getMessage());
			e.printStackTrace();
			return null;
		} catch(Exception e) {
			Log.d("TEST","[VibeVSmartAPI postData] Exception"+e.getMessage());
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
}
