package org.velvalio.vibereader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks through ConnectivityManager. They tell whether the device has a connected
 * network, not whether a given server can be reached.
 */
public class VibeConnectionUtility {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the active network is connected and is Wi-Fi, mobile data or Ethernet.
	 */
	public static boolean checkConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return false;
		int type = info.getType();
		return type == ConnectivityManager.TYPE_WIFI
				|| type == ConnectivityManager.TYPE_MOBILE
				|| type == ConnectivityManager.TYPE_ETHERNET;
	}
}
