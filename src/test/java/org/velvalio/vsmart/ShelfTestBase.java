package org.velvalio.vsmart;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshGridView;
import org.velvalio.vsmart.module.shelf.ShelfModule;
import org.velvalio.vsmart.module.shelf.api.BookDownloadService;

/** The textbook shelf (tile 8) driven as a user does; shared by the shelf and PDF reader tests. */
public abstract class ShelfTestBase extends AppTestCase {

	static final String STUDENT = "student@riverside.example";
	static final String FRACTIONS = "[Mathematics] Fractions Made Simple";
	static final String PLANT = "[Science] Parts of a Plant";
	static final String WATER = "[Science] The Water Cycle";

	protected VSmartHomeActivity home;
	protected ShelfModule shelf;

	/** A device without books; AppTestCase starts a fresh process. */
	@org.junit.Before
	public void noBooksOnTheDevice() throws Exception {
		emptyReaderDirectory();
	}

	/** Signs in with the school code "vs" (the shelf's category mode) and opens the shelf tile. */
	protected ShelfModule openShelf(String email, String password) {
		VibeLoginActivity login = launchToLogin();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing() || d.findViewById(R.id.etSchoolCode) == null) {
			click(login, R.id.login_settings_button);
			settle();
			d = ShadowDialog.getLatestDialog();
		}
		((EditText) d.findViewById(R.id.etSchoolCode)).setText("vs");
		pointAtStandIn(login);
		home = signIn(login, email, password);
		shelf = (ShelfModule) openTile(home, "8");
		waitIdle();
		return shelf;
	}

	protected void waitIdle() {
		waitUntil("shelf idle", () -> shelf.getShelfManager().isIdle()
				&& shelf.getView().findViewById(R.id.layoutModuleMessage).getVisibility() == View.GONE);
		settle();
	}

	protected View view(int id) {
		return shelf.getView().findViewById(id);
	}

	/** The category rows on screen, by name. */
	protected List<String> categories() {
		RecyclerView rv = (RecyclerView) view(R.id.rvCategories);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1000, 4000);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvCategoryName)).getText().toString());
		}
		return names;
	}

	protected void tapCategory(String name) {
		categories();
		RecyclerView rv = (RecyclerView) view(R.id.rvCategories);
		for (int i = 0; i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i);
			if (((TextView) row.findViewById(R.id.tvCategoryName)).getText().toString().equals(name)) {
				row.performClick();
				waitIdle();
				return;
			}
		}
		fail("no category " + name + " in " + categories());
	}

	/** The book cells the grid shows, bound as the grid binds them. */
	protected List<View> cells() {
		GridView grid = ((PullToRefreshGridView) view(R.id.gvShelf)).getRefreshableView();
		grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1000, 8000);
		List<View> cells = new ArrayList<View>();
		for (int i = 0; i < grid.getChildCount(); i++) cells.add(grid.getChildAt(i));
		return cells;
	}

	protected List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (View c : cells()) titles.add(textOf(c, R.id.bookName));
		return titles;
	}

	protected View cell(String title) {
		for (View c : cells()) {
			if (textOf(c, R.id.bookName).equals(title)) return c;
		}
		fail("no book " + title + " in " + titles());
		return null;
	}

	/** Taps a book and presses the detail dialog's main button (Download or Read). */
	protected void tapBookAndConfirm(String title) {
		cell(title).performClick();
		settle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d.findViewById(R.id.btnRead));
		d.findViewById(R.id.btnRead).performClick();
		settle();
	}

	/** Waits for the activity to start the next one and starts it as the system would; returns its controller. */
	protected <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> start(final android.app.Activity from, Class<T> expected) {
		final Intent[] next = new Intent[1];
		waitUntil(expected.getSimpleName() + " started", () -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null) next[0] = i;
			return next[0] != null;
		});
		org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, next[0]).setup();
	}

	/** Types into the shelf's search box. */
	protected void search(String text) {
		((EditText) view(R.id.etSearchBooks)).setText(text);
		settle();
	}

	/** Pulls the book grid down to refresh it. */
	protected void pull() {
		((PullToRefreshGridView) view(R.id.gvShelf)).setRefreshing();
		waitIdle();
	}

	/** The student's copy of a book on the device (the user's hidden folder of the reader directory). */
	protected java.io.File onDevice(String fileName) {
		return new java.io.File(VibeConstants.VIBE_READER_DIRECTORY + "/.jreyes/" + fileName);
	}

	/** From the category list: opens the category, taps the book's Download and runs the download. */
	protected void download(String category, String title) {
		tapCategory(category);
		tapBookAndConfirm(title);
		runStartedDownload();
	}

	/** Runs the download service the shelf started, as the system would, and lets the shelf take its reports. */
	protected void runStartedDownload() {
		final Intent[] started = new Intent[1];
		waitUntil("download service started", () -> {
			Intent i = shadowOf(app).getNextStartedService();
			if (i != null) started[0] = i;
			return started[0] != null;
		});
		final int[] outcome = new int[1];
		android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				int status = intent.getBundleExtra("dls_msg").getInt("status");
				if (status != BookDownloadService.DOWNLOAD_UPDATE) outcome[0] = status;
			}
		}, new android.content.IntentFilter(BookDownloadService.DL_SERVICE_ACTION_UPDATE));
		// IntentService: the intent is handled on the service's worker thread
		Robolectric.buildService(BookDownloadService.class, started[0]).create().startCommand(0, 1);
		waitUntil("download finished or failed", () -> outcome[0] != 0);
		settle();
		waitIdle();
	}
}
