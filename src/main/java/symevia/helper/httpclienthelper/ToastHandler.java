/*
 * Shows a short toast with the given message, centered on screen with zero offsets.
 */
package symevia.helper.httpclienthelper;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHandler {

	public static void ShowToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
