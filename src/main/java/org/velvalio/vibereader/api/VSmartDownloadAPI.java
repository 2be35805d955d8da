package org.velvalio.vibereader.api;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeDownloadItem;
import org.velvalio.vibereader.model.VibeServerBook;
import org.velvalio.vsmart.module.shelf.model.Category;

/**
 * Client of the book service (book store and DRM), whose base URL is the book URL of the login
 * settings (VibeConstants.getBookBaseURL).
 *
 * The user first gets an access token with his account (getAuthToken, a password grant on
 * /oauth/token); every other call sends it as "Authorization: Bearer <token>" and is answered in
 * the envelope {"_meta": {"status": "SUCCESS"|"ERROR", ...}, "records": ...}.
 */
public class VSmartDownloadAPI {

	private static final String TAG = "VSmartDownloadAPI";

	private VibeVSmartProfile mVSmartProfile;
	private Context mContext;

	private String mLink = "";
	private String mPassKey = "";

	public VSmartDownloadAPI(Context context, VibeVSmartProfile profile){
		this.mContext = context;
		this.mVSmartProfile = profile;
	}

	/**
	 * Signs in to the book service. The token data is saved in the profile.
	 * @return the access token, or null when the account is refused or the server can't be reached
	 */
	public String getAuthToken(String email, String password){
		try{
			JSONObject params = new JSONObject();
			params.put("grant_type", "password");
			params.put("username", email);
			params.put("password", password);
			params.put("device_id", this.mVSmartProfile.getDeviceID());

			String response = postData(getBookURL() + "/oauth/token", params, false);
			if(response == null)
				return null;

			JSONObject jObj = new JSONObject(response);
			String accessToken = jObj.optString("access_token");
			if(accessToken.isEmpty())
				return null;

			this.mVSmartProfile.saveAccessToken(accessToken);
			this.mVSmartProfile.saveTokenType(jObj.optString("token_type"));
			this.mVSmartProfile.saveExpiration(jObj.optLong("expires_in"));
			this.mVSmartProfile.saveScope(jObj.optString("scope"));
			this.mVSmartProfile.saveRefreshToken(jObj.optString("refresh_token"));

			return accessToken;
		}
		catch(Exception e){
			Log.d(TAG, "***** ERROR @ getAuthToken() *****");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Binds this device to the signed-in account.
	 * @return true when the device is bound (also when it was bound before)
	 */
	public boolean bindDevice(){
		try{
			JSONObject params = new JSONObject();
			params.put("device_id", this.mVSmartProfile.getDeviceID());
			params.put("platform", VibeConstants.VSMART_DEVICE);

			JSONObject jObj = getRecords(postData(getBookURL() + "/api/device/bind", params, true));
			return jObj != null;
		}
		catch(Exception e){
			Log.d(TAG, "***** ERROR @ bindDevice() *****");
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Reads the account of the token and saves its DRM user id and DRM version in the profile.
	 */
	public void getAuthUserInfo(String authToken){
		try{
			JSONObject jObj = getRecords(getData(getBookURL() + "/api/user", authToken));
			if(jObj == null)
				return;

			JSONObject user = jObj.getJSONObject("records");
			this.mVSmartProfile.saveDRMUserID(user.getString("drm_id"));
			this.mVSmartProfile.saveDRMVersion(user.getString("drm_version"));
		}
		catch(Exception e){
			Log.d(TAG, "***** ERROR @ getAuthUserInfo() *****");
			e.printStackTrace();
		}
	}

	/**
	 * @return the books of the signed-in user, or null on error
	 */
	public ArrayList<VibeServerBook> getBookList(){
		return getBooks(getBookURL() + "/api/books");
	}

	/**
	 * @return the books of the signed-in user in that category, or null on error
	 */
	public ArrayList<VibeServerBook> getBookListByCategory(String category){
		try{
			return getBooks(getBookURL() + "/api/books/category/" + URLEncoder.encode(category, "UTF-8").replace("+", "%20"));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return the book categories of the store, each with an empty book list, or null on error
	 */
	public ArrayList<Category> getCategories(){
		try{
			JSONObject jObj = getRecords(getData(getBookURL() + "/api/categories", getToken()));
			if(jObj == null)
				return null;

			ArrayList<Category> categories = new ArrayList<Category>();
			JSONArray records = jObj.getJSONArray("records");
			for(int i = 0; i < records.length(); i++){
				JSONObject jCategory = records.getJSONObject(i);
				categories.add(new Category(0, jCategory.getInt("id"), jCategory.getString("name"),
						new ArrayList<VibeDownloadItem>()));
			}
			return categories;
		}
		catch(Exception e){
			Log.d(TAG, "***** ERROR @ getCategories() *****");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @return the DRM version of the server, or 0 when it is not known
	 */
	public int getDRMVersion(){
		try{
			JSONObject jObj = getRecords(getData(getBookURL() + "/api/drm/version", getToken()));
			if(jObj != null)
				return jObj.getJSONObject("records").getInt("version");
		}
		catch(Exception e){
			Log.d(TAG, "***** ERROR @ getDRMVersion() *****");
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Asks the server to prepare a book for download. The server answers "preparing" until the
	 * file is ready, then "completed" with the download link and the pass key of the book.
	 * @return [0] the link, [1] the pass key, [2] the status; null on error
	 */
	public List<Object> requestDownloadBook(String sku, boolean isPDF){
		String status = requestDownload(sku, isPDF);
		if(status == null)
			return null;

		List<Object> result = new ArrayList<Object>();
		result.add(this.mLink);
		result.add(this.mPassKey);
		result.add(status);
		return result;
	}

	/**
	 * As requestDownloadBook(); the link and the pass key are then read with getLink() and
	 * getPassKey().
	 * @return the status ("preparing", "completed"), or null on error
	 */
	public String requestDownload(String sku, boolean isPDF){
		try{
			JSONObject params = new JSONObject();
			params.put("sku", sku);
			params.put("type", isPDF ? "pdf" : "epub");
			params.put("device_id", this.mVSmartProfile.getDeviceID());

			JSONObject jObj = getRecords(postData(getBookURL() + "/api/books/request", params, true));
			if(jObj == null)
				return null;

			JSONObject record = jObj.getJSONObject("records");
			this.mLink = record.optString("link");
			this.mPassKey = record.optString("pass_key");
			return record.getString("status");
		}
		catch(Exception e){
			Log.d(TAG, "***** ERROR @ requestDownload() *****");
			e.printStackTrace();
		}

		return null;
	}

	public String getLink(){
		return this.mLink;
	}

	public String getPassKey(){
		return this.mPassKey;
	}

	private ArrayList<VibeServerBook> getBooks(String url){
		try{
			JSONObject jObj = getRecords(getData(url, getToken()));
			if(jObj == null)
				return null;

			ArrayList<VibeServerBook> bookList = new ArrayList<VibeServerBook>();
			JSONArray records = jObj.getJSONArray("records");
			for(int i = 0; i < records.length(); i++){
				JSONObject jBook = records.getJSONObject(i);

				VibeServerBook book = new VibeServerBook(	jBook.getLong("book_id")
														,	jBook.getString("title")
														,	jBook.getString("author")
														,	jBook.getString("publisher")
														,	jBook.getString("filesize")
														,	jBook.getString("book_uuid")
														,	jBook.getString("sku")
														,	jBook.getString("revision")	);
				book.setContentType(jBook.getString("content_type"));
				book.setCover(jBook.getString("cover"));
				book.setBookCategory(jBook.getString("category"));
				bookList.add(book);
			}

			return bookList;
		}
		catch(Exception e){
			Log.d(TAG, "*********ERROR in getBooks()*********");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @return the answer when its _meta.status is "success" (any case), else null
	 */
	private JSONObject getRecords(String response){
		if(response == null)
			return null;

		try{
			JSONObject jObj = new JSONObject(response);
			String status = jObj.getJSONObject("_meta").getString("status");
			if(status.equalsIgnoreCase("success"))
				return jObj;

			Log.d(TAG, "***** server error: " + jObj.optString("records"));
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return null;
	}

	private String getToken(){
		return this.mVSmartProfile.getAccessToken();
	}

	private String getBookURL(){
		return VibeConstants.getBookBaseURL(this.mContext);
	}

	private String getData(String urlString, String token){
		HttpGet httpGet = new HttpGet(urlString, this.mContext);
		httpGet.setHeader("Authorization", "Bearer " + token);
		return execute(httpGet);
	}

	private String postData(String urlString, JSONObject postData, boolean withToken){
		try{
			HttpPost httpPost = new HttpPost(urlString, this.mContext);
			if(withToken)
				httpPost.setHeader("Authorization", "Bearer " + getToken());

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			httpPost.setEntity(entity);

			return execute(httpPost);
		}
		catch(Exception e){
			Log.d(TAG, "[VSmartDownloadAPI postData] Exception " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	private String execute(HttpRequestBase request){
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		HttpClient httpclient = new DefaultHttpClient(params);

		try{
			HttpResponse responseMsg	= httpclient.execute(request);
			HttpEntity entity			= responseMsg.getEntity();
			byte[] bytes 				= EntityUtils.toByteArray(entity);
			return new String(bytes, "UTF-8");
		}
		catch(Exception e){
			Log.d(TAG, "[VSmartDownloadAPI] Exception " + e.getMessage());
			e.printStackTrace();
		}
		finally{
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
}
