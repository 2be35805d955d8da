/*
 * Checks internet access in two steps: an active network must exist, then a connection to a fixed
 * web host must open; any failure in either step yields false.
 */
package symevia.helper.httpclienthelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkChecker {

	@SuppressLint("NewApi")
	public static boolean hasInternetConnection(Context context) {
		if (isNetworkAvailable(context)) {
			try {
				NetworkException.setNetworkException();
				HttpURLConnection urlc = (HttpURLConnection) (new URL(
						"http://www.google.com").openConnection());
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				// Zero disables the connect timeout, so connect() may wait indefinitely on a
				// stalled network.
				urlc.setConnectTimeout(0);
				urlc.connect();
				urlc.disconnect();
				return true;
			} catch (Exception e) {
				Log.d("TEST", "Error checking internet connection", e);
				return false;
			}
		} else {
			Log.d("TEST", "No network available!");
			return false;
		}
	}

	private static boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager connectivityManager = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Only checks that some network is active, not that it reaches the internet.
		return connectivityManager.getActiveNetworkInfo() != null;
	}
}
