package org.velvalio.vibereader.logic.client;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends a request to the book server and returns its JSON answer.
 * With parameters the request is a form POST (one field per key),
 * without them a GET. The authentication token, when given, goes in
 * the "auth_token" header.
 */
public class VibeJSON {

	public static JSONObject sendHTTPRequest(String url, JSONObject params, String authToken){
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		try{
			HttpRequestBase request;
			if(params != null){
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> fields = new ArrayList<NameValuePair>();
				Iterator<String> keys = params.keys();
				while(keys.hasNext()){
					String key = keys.next();
					fields.add(new BasicNameValuePair(key, params.getString(key)));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
				request = httpPost;
			}else{
				request = new HttpGet(url);
			}

			if(authToken != null){
				request.setHeader("auth_token", authToken);
			}

			HttpResponse response = httpClient.execute(request);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			return new JSONObject(body);
		}catch (Exception e){
			Log.d("TEST", "***** VibeJSON.sendHTTPRequest() failed: " + url);
			e.printStackTrace();
		}finally{
			httpClient.getConnectionManager().shutdown();
		}

		// an empty answer: none of the keys the callers look for
		return new JSONObject();
	}
}
