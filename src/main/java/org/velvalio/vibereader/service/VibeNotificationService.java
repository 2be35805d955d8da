/*
 * onStartCommand starts one background thread, guarded by mRunning, that calls fetchNotifications
 * and then sleeps, until onDestroy clears the flag and interrupts it. Each fetch reads the newest
 * stored id, asks the server only for newer notifications, stores the reply, and reads the whole
 * list back. It then counts the unseen entries and broadcasts the list only within this app's
 * package. A failed fetch is logged and the loop goes on.
 */
package org.velvalio.vibereader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.velvalio.vibereader.api.HttpGet;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeNotificationDB;
import org.velvalio.vibereader.logic.client.VibeJSONString;
import org.velvalio.vibereader.model.VsmartNotificationSocialStream;

/**
 * Polls the server for the signed-in user's social stream notifications (2.1 servers). New ones
 * are stored in VibeNotificationDB, and the stored list (newest first) is broadcast with action
 * VibeConstants.GLOBAL_NOTIFICATION: "notif_list" holds the notifications and "notif_count" the
 * number not seen yet, as VibeNotificationHandler reads them. Runs until stopService().
 */
public class VibeNotificationService extends Service {

	private static final String TAG = "VibeNotificationService";
	/**
	 * This is the pause after each fetch finishes, so polls start about 15 s plus the request time
	 * apart.
	 */
	private static final long POLL_INTERVAL = 15 * 1000;

	private Thread mPollThread;
	/**
	 * Volatile so the poll thread sees the false written by onDestroy on another thread.
	 */
	private volatile boolean mRunning = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands while polling do not start a second thread.
		if (!mRunning) {
			mRunning = true;
			mPollThread = new Thread() {
				@Override
				public void run() {
					while (mRunning) {
						fetchNotifications();
						try {
							Thread.sleep(POLL_INTERVAL);
						} catch (InterruptedException e) {
							// An interrupt during the sleep ends the loop at once; an interrupt
							// during a fetch takes effect when the flag is checked next.
							break;
						}
					}
				}
			};
			mPollThread.start();
		}
		// START_STICKY asks the system to recreate the service if it is killed; the intent is not
		// read here, so a null one does no harm.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mRunning = false;
		if (mPollThread != null) {
			mPollThread.interrupt();
			mPollThread = null;
		}
		super.onDestroy();
	}

	private void fetchNotifications() {
		try {
			VibeVSmartProfile profile = new VibeVSmartProfile(this);
			// A user id that is not numeric throws NumberFormatException, which is caught below,
			// so that poll is skipped with no broadcast.
			int userID = Integer.parseInt(profile.getUserID());
			VibeNotificationDB dbNotification = new VibeNotificationDB();

			// only the notifications newer than the latest one stored are asked for
			ArrayList<VsmartNotificationSocialStream> stored = dbNotification.getSocialStreamNotification(userID);
			// Relies on the stored list being newest first, so element 0 holds the latest id; with
			// nothing stored, "0" is sent.
			String lastId = (stored != null && stored.size() > 0) ? String.valueOf(stored.get(0).getId()) : "0";
			String url = VibeConstants.getNotifications(VibeConstants.getAPIBaseURL(this), profile.getUserID(), lastId);

			HttpParams params = new BasicHttpParams();
			// 15 s to connect and 20 s to wait for data; a timeout throws and skips this poll.
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			HttpClient httpClient = new DefaultHttpClient(params);
			HttpResponse responseMsg = httpClient.execute(new HttpGet(url, this));
			HttpEntity entity = responseMsg.getEntity();
			// JSON nulls are turned into empty strings
			String response = VibeJSONString.replaceBareNulls(new String(EntityUtils.toByteArray(entity), "UTF-8")
									.replace("\"null\"", "\"\""));

			dbNotification.saveSocialStreamNotification(this, new JSONObject(response));

			// Read back after saving, so the broadcast holds both the older stored rows and the
			// new ones.
			ArrayList<VsmartNotificationSocialStream> notifications = dbNotification.getSocialStreamNotification(userID);
			if (notifications == null) {
				notifications = new ArrayList<VsmartNotificationSocialStream>();
			}
			int unseen = 0;
			for (VsmartNotificationSocialStream notification : notifications) {
				if (notification.getIs_seen() == 0) {
					unseen++;
				}
			}

			Intent intent = new Intent(VibeConstants.GLOBAL_NOTIFICATION);
			// setPackage limits delivery to receivers in this app.
			intent.setPackage(getPackageName());
			intent.putParcelableArrayListExtra(VibeConstants.NOTIFICATION_LIST, notifications);
			intent.putExtra(VibeConstants.NOTIFICATION_COUNT, unseen);
			sendBroadcast(intent);
		} catch (Exception e) {
			Log.d(TAG, "***** fetchNotifications() failed: " + e.getMessage());
			e.printStackTrace();
		}
	}

}
