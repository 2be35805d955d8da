package org.velvalio.vsmart;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velvalio.vibereader.activity.VSmartHomeActivity;

/** Helpers for the home screen's profile card, its menus, and the shortcut bar's dialogs. */
public abstract class ProfileShortcutsTestCase extends AppTestCase {

	/** Opens the profile card's menu (a touch on the card's picture) or the header icon's menu, and taps an item. */
	protected void menu(VSmartHomeActivity home, boolean header, String item) {
		if (header) {
			home.findViewById(R.id.dashboard_header_profile_icon).performClick();
		} else {
			View pic = home.findViewById(R.id.dashboard_profile_pic);
			pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertNotNull("menu shown", popup);
		View v = withText(popup.getContentView(), item);
		assertNotNull("menu item " + item, v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The first view under root whose text is the given text. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = withText(g.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Waits for a shown dialog that holds a view with this id; the latest such dialog. */
	protected Dialog dialogWith(final int id) {
		final Dialog[] found = new Dialog[1];
		waitUntil("dialog with " + app.getResources().getResourceEntryName(id), () -> {
			found[0] = shownDialogWith(id);
			return found[0] != null;
		});
		return found[0];
	}

	protected static Dialog shownDialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && d.findViewById(id) != null) return d;
		}
		return null;
	}

	protected static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	protected void waitForToast(final String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The texts of the rows an adapter view shows (each row's TextViews, joined). */
	protected static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			appendTexts(row, sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void appendTexts(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) appendTexts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** Taps the row at a position of an adapter view, as a user does. */
	protected static void tapRow(AdapterView<?> list, int pos) {
		View row = list.getAdapter().getView(pos, null, (ViewGroup) list);
		if (!list.performItemClick(row, pos, list.getAdapter().getItemId(pos))) fail("row " + pos + " not clickable");
	}
}
