package symevia.helper.httpclienthelper;

import android.os.StrictMode;

/**
 * Lifts the strict-mode thread policy so network calls made on the calling thread do not throw
 * NetworkOnMainThreadException. It is called before each request and connection check.
 */
public class NetworkException {

	public static void setNetworkException() {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}
}
