/*
 * Keeps a single shared progress dialog; showLoading replaces any visible one, and hideLoading and
 * setMessage need showLoading to have run first.
 */
package symevia.helper.utilities;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressLoader {

	protected static ProgressDialog prog_dlg;

	public static void showLoading(Context ctx, String strMsg) {
		if (prog_dlg != null && prog_dlg.isShowing()) {
			prog_dlg.dismiss();
		}
		prog_dlg = ProgressDialog.show(ctx, "", strMsg);
	}

	public static void hideLoading() {
		prog_dlg.dismiss();
	}

	public static void setMessage(String strMsg) {
		prog_dlg.setMessage(strMsg);
	}

}
