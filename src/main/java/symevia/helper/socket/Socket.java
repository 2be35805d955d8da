package symevia.helper.socket;

import android.util.Log;

import io.socket.IOCallback;
import io.socket.SocketIO;

import java.net.MalformedURLException;
import java.util.Properties;

import org.json.JSONObject;

public class Socket extends SocketIO {

	SocketIO mSocket;

	public Socket(String urlAddress, JSONObject jsonRes, IOCallback ioCallback) {
		try {
			Properties mProperties = null;
			// Properties are always created; "header" is set to the JSON text only when jsonRes is
			// non-null.
			if (null == jsonRes)
				mProperties = new Properties();
			else {
				mProperties = new Properties();
				mProperties.setProperty("header",
						jsonRes.toString()); // optional socket header goes
												// here....
			}
			// Connecting starts in the constructor. A malformed URL is logged and then
			// thrown as an IllegalArgumentException.
			mSocket = new SocketIO(urlAddress, mProperties);
			mSocket.connect(ioCallback);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.d("TEST", "[ HANDSOME DEVELOPER LIB ] ===> " + e.toString());
			throw new IllegalArgumentException(e);
		}
	}

}
