/*
 * Writes debug messages to the Android log under the tag "TEST" and shows or hides the soft
 * keyboard for the view that currently has focus.
 */
package symevia.helper.utilities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Logger {
	public static void Debugger(Context ctx, String _strcontent) {
		Log.d("TEST", "|---->> " + _strcontent);
	}

	public static void hideSoftKeyboard(Context ctx) {
		// The context must be an Activity, and some view must have focus; otherwise the cast or
		// the call on focusView throws.
		View focusView = ((Activity) ctx).getCurrentFocus();
		InputMethodManager inputMM = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMM.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(Context ctx) {
		View focusView = ((Activity) ctx).getCurrentFocus();
		InputMethodManager inputMM = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMM.showSoftInput(focusView, 0);
	}

}
