/*
 * An AsyncTask that relays its lifecycle to an optional listener. It calls onBeforeTask before the
 * background step and onProgress for each published value. Once a result arrives it calls
 * onResultsSuccess, or onResultsFailed with "NOT CONNECTED"; on cancellation it calls
 * onResultsFailed with "CANCELLED". The result is also stored so isOnline can report it after
 * completion.
 */
package org.velvalio.vsmart.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class CheckOnlineTask extends AsyncTask<Context, Integer, Boolean> {
	private Boolean reachable = false;
	/**
	 * May be null; each callback checks it first, so the task also runs without a listener.
	 */
	private CheckOnlineTaskInterface mListener = null;
	
	public CheckOnlineTask(CheckOnlineTaskInterface listener) {
		this.mListener = listener;
	}
	
	public interface CheckOnlineTaskInterface {
		public void onBeforeTask();
		public void onProgress(int percent);
		public void onResultsSuccess();
		public void onResultsFailed(String message);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.mListener != null) {
			this.mListener.onBeforeTask();
		}
	}
	
	@Override
	protected Boolean doInBackground(Context... contexts) {
		return false;
	}    
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		Log.d("TEST", "On Result "+result);
		reachable = result;
		if (mListener != null) {
			if (result) {
				mListener.onResultsSuccess();
			} else {
				mListener.onResultsFailed("NOT CONNECTED");
			}
		}
	}   

	@Override
	protected void onProgressUpdate(Integer... progress) {
	     super.onProgressUpdate(progress);
	     
	     if (this.mListener != null) {
	    	 // Only the first published value is forwarded, as a percentage.
	    	 this.mListener.onProgress(progress[0]);
	     }
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		if (this.mListener != null) {
			this.mListener.onResultsFailed("CANCELLED");
		}

	}
	
	public Boolean isOnline() {

		Log.d("Connection","Connected: " + reachable);
		return reachable;
	}
	
}
