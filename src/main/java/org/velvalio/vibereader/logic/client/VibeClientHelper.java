/*
 * Runs the logout flow. A confirmation dialog starts TryLogoutTask, which shows a loading dialog
 * and checks connectivity through CheckConnectionTask, then passes the Boolean result to
 * LogoutTask. LogoutTask logs the logout to the server when online, stops the notification
 * service, clears the token and profile, and loads shelf books from the database. Back on the UI
 * thread it hides the dialog and opens the login activity. mContext is shared state:
 * showLogoutDialog or logout must set it to an Activity before showLoadingDialog casts it.
 */
package org.velvalio.vibereader.logic.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.service.VibeNotificationService;
import org.velvalio.vibereader.util.NetworkException;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.utility.CheckConnectionTask;

/**
 * This class handles all the clients UI and logic for logging out of the
 * server as well as the task that needs to be executed upon log out.
 */
public class VibeClientHelper {

	/**
	 * Message code that makes mUIHandler hide the VibeGUIUtility progress dialog.
	 */
	private static final int STOP_LOADING = 1;
	private Dialog mProgDialog;
	private Context mContext;

	/**
	 * A Handler built without a Looper attaches to the looper of the thread that creates this
	 * helper.
	 */
	private Handler mUIHandler = new Handler(){
	    public void handleMessage(Message msg){
	        if(msg.what==STOP_LOADING)
	            VibeGUIUtility.hideProgressDialog(mContext);
	        super.handleMessage(msg);
	    }
	};


	/**
	 * ctx must be an Activity. OK starts the logout chain and dismisses the dialog, and Cancel
	 * only dismisses it.
	 */
	public void showLogoutDialog(final Context ctx){
		mContext = ctx;
		final Activity activity = (Activity) mContext;

		final VibeDialog dialog = new VibeDialog(activity);

		dialog.setTitleText(activity.getString(R.string.title_logout));
		dialog.setMessageText(activity.getString(R.string.msg_logout));

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_positive:
					new TryLogoutTask(ctx,activity).execute(ctx);
					dialog.dismiss();
					break;
				case R.id.dialog_btn_negative:
					dialog.dismiss();
					break;
				}
			}
		};

		dialog.setPositiveBtn(activity.getString(R.string.button_ok), listener);
		dialog.setNegativeBtn(activity.getString(R.string.button_cancel), listener);

		dialog.show();
	}

	/**
	 * isOnline[0] is the connectivity result passed on by TryLogoutTask.
	 */
	public class LogoutTask extends AsyncTask<Boolean, Integer, ArrayList<VibeShelfBook>> {
		private Context ctx;
		private Activity activity;

		LogoutTask(Context context, Activity activity){
			this.ctx = context;
			this.activity = activity;
		}

		protected void onPreExecute(){
			super.onPreExecute();
		}

		/**
		 * Runs on the UI thread. The loading dialog is hidden before the login screen replaces
		 * this activity.
		 */
		protected void onPostExecute(ArrayList<VibeShelfBook> result){
			super.onPostExecute(result);
			hideLoadingDialog();
			startLoginActivity(activity,result);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected ArrayList<VibeShelfBook> doInBackground(Boolean... isOnline) {
			VibeVSmartProfile vsmartProfile = new VibeVSmartProfile(ctx);
			if (isOnline[0])
			{
				VibeVSmartAPI vibeVsmartAPI = new VibeVSmartAPI(ctx,vsmartProfile, null);
				vibeVsmartAPI.postLogActivities(vsmartProfile.getUserID(), String.valueOf(2), 
						"Logout successful via Android Device");
			} 
			stoptNotificationService(ctx);
			if (VibeGlobalData.mVsmartAuthToken != null){
				VibeGlobalData.mVsmartAuthToken.reset();
			}
			VibeVSmartProfile.reset(activity); 
			VibeReaderDB.openDatabase();
			ArrayList<VibeShelfBook> ret = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(new VibeVSmartProfile(ctx).getUserID()));
			VibeReaderDB.closeDatabase();
			return ret;

		}	

	}
	
	/**
	 * The loading dialog is shown after CheckConnectionTask's own pre-execute step, and LogoutTask
	 * is started from onPostExecute on the UI thread with the connectivity result.
	 */
	public class TryLogoutTask extends CheckConnectionTask{
		private Context ctx;
		private Activity activity;

		TryLogoutTask(Context context, Activity activity){
			this.ctx = context;
			this.activity = activity;
		}

		protected void onPreExecute(){
			super.onPreExecute();
			showLoadingDialog();
		}

		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			new LogoutTask(ctx,activity).execute(result);
		}
	}

	/**
	 * Same chain as the OK button, without asking for confirmation.
	 */
	public void logout(final Context ctx,final Activity activity){
		mContext = ctx;
		new TryLogoutTask(ctx,activity).execute(ctx);
	}

	/**
	 * The shelf list travels in the "shelf_booklist_wrapper" extra. overridePendingTransition
	 * after finish applies the fade to this switch.
	 */
	public static void startLoginActivity(Activity activity,ArrayList<VibeShelfBook> shelfBooks) {
		Intent intent = new Intent(activity, VibeLoginActivity.class);
		VibeShelfBookListWrapper shelfBookListWrapper = new VibeShelfBookListWrapper(shelfBooks);
		intent.putExtra("shelf_booklist_wrapper", shelfBookListWrapper);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}


	/**
	 * The service is matched by its full class name string, which must equal
	 * VibeNotificationService's real name or it will not be stopped.
	 */
	public static void stoptNotificationService(Context context){
		if (NetworkException.IsServiceRunning(context, "org.velvalio.vibereader.service.VibeNotificationService")){
			Intent intent = new Intent(context, VibeNotificationService.class);
			context.stopService(intent);
		}
	}

	/**
	 * The dialog is built once, cannot be cancelled, and is reused until hideLoadingDialog clears
	 * it. Any exception from show() is logged, not thrown.
	 */
	public void showLoadingDialog() {
		final Activity activity = (Activity) mContext;
		if (mProgDialog == null) {
			View v = activity.getLayoutInflater().inflate(R.layout.progress_dialog, null);
			mProgDialog = new Dialog(mContext);
			mProgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mProgDialog.setContentView(v);
			((TextView) mProgDialog.findViewById(R.id.dialog_message)).setText(mContext.getResources().getString(R.string.status_logging_out));
			mProgDialog.setCancelable(false);
		}
		try{
			mProgDialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Setting the field to null makes the next showLoadingDialog build a new dialog.
	 */
	public void hideLoadingDialog(){
		if (mProgDialog != null){
			mProgDialog.dismiss();
			mProgDialog = null;
		}
	}
}
