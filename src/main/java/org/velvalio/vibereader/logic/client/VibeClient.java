/*
 * Connects a logged-in user to the book server. connect first binds the device, then fetches the
 * book list. The shelf books passed to the constructor are handed to VibeJSONString when server
 * entries are built. The same VibeAuthenticationToken supplies the token for both requests and is
 * cleared if the server reports it invalid.
 */
package org.velvalio.vibereader.logic.client;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeServerBook;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

/**
 * This class handles the connection and downloading of the metadata of books that 
 * are available on the server for a specific user.
 */
public class VibeClient {

	private VibeAuthenticationToken mAuthToken;
	private ArrayList<VibeShelfBook> mShelfBooks;

	public VibeClient (VibeAuthenticationToken authenticationToken, ArrayList<VibeShelfBook> shelfBooks){
		mAuthToken = authenticationToken;
		mShelfBooks = shelfBooks;
	}

	/**
	 * bindDevice's result is ignored, so the book list is requested even when binding failed.
	 */
	public ArrayList<VibeServerBook> connect(Context ctx){
		bindDevice(ctx);
		return getServerBooks(ctx);
	}

	/**
	 * Error 1301 counts as success. Error 1100 resets the shared token, so the following book-list
	 * request in connect sends a null token. Any other error or exception returns false.
	 */
	private boolean bindDevice(Context ctx){
		try{
			String deviceID = Settings.Secure.getString(ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID); 

			JSONObject jsonObject = new JSONObject();
			JSONObject dataObject = new JSONObject();
			dataObject.put("device_identity",deviceID);
			dataObject.put("platform_id",2);
			jsonObject.put("data", dataObject.toString());

			JSONObject jsonObjectResult = VibeJSON.sendHTTPRequest("http://api.reader.example/device/bind", jsonObject,mAuthToken.toString());
			if(jsonObjectResult.has("error_code")){
				int errorCode = jsonObjectResult.getInt("error_code");
				if(errorCode == 1301){ // device already bound
					return true;
				}else if (errorCode == 1100){ // invalid token
					mAuthToken.reset();
				}
			}else if(jsonObjectResult.has("success")){
				return true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * A null or unsuccessful response shows an error dialog and returns an empty list. The
	 * "result" array is rewrapped as {"result":[...]} for VibeJSONString.getServerBook, then
	 * deduplicated by case-insensitive title, keeping the first. For example, "Math", "math",
	 * "Science" gives "Math", "Science".
	 */
	private ArrayList<VibeServerBook> getServerBooks(Context ctx){
		ArrayList<VibeServerBook> books = new ArrayList<VibeServerBook>();
		JSONObject jsonObjectServer = VibeJSON.sendHTTPRequest("http://api.reader.example/book/list", null,mAuthToken.toString());
		boolean isSuccess = jsonObjectServer != null && VibeJSONString.isSuccessful(jsonObjectServer.toString());
		Log.d("TEST","***** getServerBooks() success: " + isSuccess);

		if(jsonObjectServer == null || !isSuccess){
			VibeGUIUtility.showDialog(ctx, ctx.getString(R.string.error_server_title), ctx.getString(R.string.error_server_message));
		}else if (jsonObjectServer.has("result")){
			JSONArray jsonArray = jsonObjectServer.optJSONArray("result");
			String jsonString = "{\"result\":"+jsonArray+"}";

			ArrayList<VibeServerBook> con= VibeJSONString.getServerBook(jsonString, ctx, mShelfBooks);			
			books = new ArrayList<VibeServerBook>();

			// keep only the first book of each title
			for (VibeServerBook vsb : con) {
				boolean exist = false;
				for (VibeServerBook vsc : books) { 
					if (vsb.getTitle().equalsIgnoreCase(vsc.getTitle()) ) {
						exist= true;
					}
				}
				if(!exist) books.add(vsb);
			}

		}

		return books;
	}

	public String getAuthToken(){
		return mAuthToken.toString();
	}

}
