/*
 * Test helpers shared by the course and grade tests, built on AppTestCase. They find the fragment
 * in the module container, read and click list rows through each list's adapter, and drive the
 * profile menu to sign out. Subclasses supply modulePackage, so waitForModule can check that the
 * fragment on screen comes from the expected module package. The home field holds the activity the
 * helpers act on. signOutAndIn replaces it with the activity reached after signing in again, so
 * callers must read home afresh afterwards.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;

/** Steps the course and grade tests share: the module on screen, list rows, signing out. */
public abstract class CourseTestSteps extends AppTestCase {

	protected VSmartHomeActivity home;

	/** The package of the modules this version runs through. */
	protected abstract String modulePackage();


	/**
	 * Returns null until a fragment has been added to the container, which is why waitForModule
	 * polls it rather than reading it once.
	 */
	protected Fragment current() {
		return home.getSupportFragmentManager().findFragmentById(R.id.module_container);
	}

	protected Fragment waitForModule(final String name) {
		return waitForModule(name, modulePackage());
	}

	protected Fragment waitForModule(final String name, String pkg) {
		// The view check matters: a fragment can be current before its view exists, and callers
		// use getView() straight after this returns.
		waitUntil(name, () -> current() != null && current().getClass().getSimpleName().equals(name) && current().getView() != null);
		Fragment f = current();
		// The package check catches a fragment with the expected simple name that belongs to
		// another module package, such as gradebook_v1 instead of gradebook_v2_5.
		assertEquals("org.velvalio.vsmart.module." + pkg, f.getClass().getPackage().getName());
		return f;
	}

	protected static ListView listOf(View root, int id) {
		View v = root.findViewById(id);
		// A pull-to-refresh list wraps its ListView, so the inner one is returned. Any other view
		// is cast directly and fails if it is not a ListView.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	protected static Adapter itemsOf(ListView lv) {
		Adapter a = lv.getAdapter();
		// When a list has header views, its adapter is wrapped. Unwrapping it makes indexes count
		// data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of one view of each row of a list, as its adapter binds them. */
	protected static List<String> rows(View root, int listId, int textId) {
		ListView lv = listOf(root, listId);
		Adapter a = itemsOf(lv);
		List<String> out = new ArrayList<String>();
		// A list whose adapter is not yet set reads as empty, so waitUntil polls on rows keep
		// retrying instead of failing.
		if (a == null) return out;
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is bound afresh with no recycled view, so the text is what the adapter
			// would show whether or not the row is on screen.
			out.add(((TextView) a.getView(i, null, lv).findViewById(textId)).getText().toString());
		}
		return out;
	}

	protected void clickRow(View root, int listId, int index) {
		ListView lv = listOf(root, listId);
		Adapter a = itemsOf(lv);
		View row = a.getView(index, null, lv);
		// ListView positions count header rows, so the data index is shifted by the header count.
		// For example, data row 0 under one header is clicked as position 1.
		lv.performItemClick(row, index + lv.getHeaderViewsCount(), a.getItemId(index));
		settle();
	}

	/** The first view under root that shows exactly this text. */
	protected static View viewWithText(View root, String text) {
		// contentEquals compares against the CharSequence itself, so styled text with the same
		// characters still matches.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Profile menu (the header picture) → Sign out → OK, then signs in as another user. */
	protected VSmartHomeActivity signOutAndIn(String email, String password) {
		click(home, R.id.dashboard_header_profile_icon);
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertNotNull("profile menu", menu);
		View item = viewWithText(menu.getContentView(), home.getString(R.string.button_sign_out));
		while (!item.hasOnClickListeners()) item = (View) item.getParent();
		item.performClick();
		settle();
		// Signing out is confirmed in a dialog, and its positive button starts the sign-out that
		// leads to the login activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		VibeLoginActivity login = follow(home, VibeLoginActivity.class);
		home = signIn(login, email, password);
		return home;
	}
}
