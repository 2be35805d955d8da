package org.velvalio.vibereader.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Service state check used before stopping a background service.
 */
public class NetworkException {

	/**
	 * True when a service of this app with the given fully qualified class name is running.
	 */
	@SuppressWarnings("deprecation")
	public static boolean IsServiceRunning(Context context, String serviceClassName) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null)
			return false;
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClassName.equals(service.service.getClassName()))
				return true;
		}
		return false;
	}
}
