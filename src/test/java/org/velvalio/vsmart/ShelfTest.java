/*
 * Drives the textbook shelf through a user's taps against the test server, then checks the screen
 * against the server's store and the files on the device. Most tests sign in through openShelf,
 * which turns on the category list, and then tap categories, books and dialogs through the helpers
 * of ShelfTestBase. waitIdle makes each check wait until the shelf manager is idle and its message
 * layout is hidden. Changes made to the store in the middle of a test, such as withdrawing a book,
 * reach the grid only after pull refreshes it. The last test goes through the login's skip to the
 * older bookshelf activity and lists the PDFs already in the reader directory.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.velvalio.vibereader.activity.VibeBookshelfActivity;
import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshGridView;
import org.velvalio.vsmart.module.shelf.ShelfModule;
import org.velvalio.vsmart.module.textbook.PdfActivity;

import stubserver.StubServer;

/** J24 browse the textbook shelf, J25 download or delete a textbook; the old shelf of the login "skip". */
public class ShelfTest extends ShelfTestBase {

	/** The titles of the stand-in's books in a category that the student holds, in title order. */
	private List<String> serverTitles(String category) {
		// The expected list is built from the server's own records, so the grid is compared with
		// the data and not only with fixed titles.
		List<String> titles = new ArrayList<String>();
		for (JsonElement e : server.store.list("books")) {
			JsonObject b = e.getAsJsonObject();
			// The users array is matched on its JSON text containing the quoted id "102", the
			// student's user id in these tests; the download test finds the same id in the stored
			// request. Because the quotes are part of the match, an id such as "1020" does not
			// count, and books held only by other users are left out.
			if (b.get("category").getAsString().equals(category) && b.getAsJsonArray("users").toString().contains("\"102\"")) {
				titles.add(b.get("title").getAsString());
			}
		}
		// Sorting is needed because the grid is compared in title order; an unsorted list would
		// fail on order alone.
		Collections.sort(titles);
		return titles;
	}

	/**
	 * Returns the visibility constant of the cover's cloud mark. These tests expect VISIBLE for a
	 * book the server offers that is not on the device, and GONE once it has been downloaded.
	 */
	private int cloud(String title) {
		return cell(title).findViewById(R.id.book_cover_cloud).getVisibility();
	}

	@Test
	public void categoryListsItsBooksAndSearchNarrowsThem() {
		openShelf(STUDENT, "learn123");
		// bound at sign-in: no warning, and the stand-in holds the binding
		assertEquals(View.GONE, view(R.id.warning).getVisibility());
		// The binding is found by searching the Gson text of book_devices. That text has no
		// spaces, so the pattern must match "device_id":"…" exactly.
		assertTrue(server.store.list("book_devices").toString().contains("\"device_id\":\"a1b2c3d4e5f60718\""));
		// "All Books" and "My Books" also appear when there is no book account (see the warning
		// test); the two subjects come from the books the student holds.
		assertEquals(Arrays.asList("All Books", "My Books", "Mathematics", "Science"), categories());

		// Search narrows the category rows, and it ignores case, because "sci" keeps "Science".
		search("sci");
		assertEquals(Arrays.asList("Science"), categories());
		// Clearing the search brings back all four rows.
		view(R.id.ivDeleteSearch).performClick();
		assertEquals(4, categories().size());

		tapCategory("Science");
		assertEquals("Science", textOf(shelf.getView(), R.id.tvBooksCategory));
		assertEquals(View.VISIBLE, view(R.id.gvShelf).getVisibility());
		// The grid is checked against both the store-derived list and the constants, so any change
		// to the fixture data shows up here.
		assertEquals(serverTitles("Science"), titles());
		assertEquals(Arrays.asList(PLANT, WATER), titles());
		// The Water Cycle is not on the device, because noBooksOnTheDevice empties the reader
		// directory before each test.
		assertEquals(View.VISIBLE, cloud(WATER));

		// Inside a category, the same search box narrows the books rather than the categories.
		search("plant");
		assertEquals(Arrays.asList(PLANT), titles());

		// Back hides the grid and shows the category list again.
		shelf.onBackButtonPressed();
		assertEquals(View.VISIBLE, view(R.id.swipeCategories).getVisibility());
		assertEquals(View.GONE, view(R.id.gvShelf).getVisibility());
	}

	@Test
	public void withoutCategoriesTheShelfShowsItsBooksOnOpening() {
		// no school code: the shelf has no category list and starts on "All Books"
		home = loginAs(STUDENT, "learn123");
		// Opens the same tile "8" that openShelf opens, but without setting the school code, so
		// the shelf has no category mode.
		shelf = (ShelfModule) openTile(home, "8");
		waitIdle();
		assertEquals(View.GONE, view(R.id.swipeCategories).getVisibility());
		// All three books appear in title order: "[Mathematics]" sorts before "[Science]".
		assertEquals(Arrays.asList(FRACTIONS, PLANT, WATER), titles());
	}

	@Test
	public void pullToRefreshDropsABookTheServerWithdrew() {
		openShelf(STUDENT, "learn123");
		tapCategory("Science");
		assertEquals(Arrays.asList(PLANT, WATER), titles());

		// Edits the store's JSON array in place; the app sees the change only on its next request.
		JsonArray holders = server.store.find("books", "title", WATER).getAsJsonArray("users");
		// The loop runs backwards so that removing index i does not shift entries still to be
		// checked, and every "102" entry is removed.
		for (int i = holders.size() - 1; i >= 0; i--) {
			if (holders.get(i).getAsString().equals("102")) holders.remove(i);
		}
		pull();
		assertEquals(Arrays.asList(PLANT), titles());
	}

	@Test
	public void downloadLandsOnStorageOpensAndDeleteRemovesIt() throws Exception {
		openShelf(STUDENT, "learn123");
		tapCategory("Mathematics");
		assertEquals(View.VISIBLE, cloud(FRACTIONS));
		// The first tap on a book that is not on the device opens a detail dialog whose main
		// button reads Download.
		cell(FRACTIONS).performClick();
		settle();
		assertEquals(app.getString(R.string.button_download), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnRead)).getText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRead).performClick();
		// The tap starts BookDownloadService; runStartedDownload runs it and waits for a final
		// status.
		runStartedDownload();

		File book = onDevice("MathematicsFractionsMadeSimple.pdf");
		// The saved file must match the store's file at the book's path byte for byte, so a
		// partial write fails here.
		assertArrayEquals(server.store.files.get("/files/MATH-FR-PDF-01.pdf"), Files.readAllBytes(book.toPath()));
		// The server records each download with the user id and the device id that was bound at
		// sign-in.
		JsonObject request = server.store.find("book_downloads", "sku", "MATH-FR-PDF-01");
		assertEquals("102", request.get("user_id").getAsString());
		assertEquals("a1b2c3d4e5f60718", request.get("device_id").getAsString());
		// After a download, both the cloud mark and the status text are hidden.
		assertEquals(View.GONE, cloud(FRACTIONS));
		assertEquals(View.GONE, cell(FRACTIONS).findViewById(R.id.download_textview).getVisibility());

		// now it reads instead
		cell(FRACTIONS).performClick();
		settle();
		// Compared with the literal "Read", not with a string resource.
		assertEquals("Read", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnRead)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRead).performClick();
		settle();
		// Read starts PdfActivity from home, and its file-path extra must be the same path
		// onDevice gives.
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(PdfActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(book.getPath(), open.getStringExtra(PdfActivity.INTENT_FILE_PATH));

		// A long press on a downloaded book opens a delete confirmation that reuses the btnRead
		// button.
		cell(FRACTIONS).performLongClick();
		settle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.button_delete), ((TextView) confirm.findViewById(R.id.btnRead)).getText());
		confirm.findViewById(R.id.btnRead).performClick();
		// The delete goes through the shelf manager, so the test waits for it to go idle.
		waitIdle();
		assertFalse(book.exists());
		// Right after the delete, the Mathematics grid is empty. The pull below brings the book
		// back with its cloud mark.
		assertEquals(Collections.emptyList(), titles());
		// the server still offers it, to download again
		pull();
		assertEquals(View.VISIBLE, cloud(FRACTIONS));
	}

	@Test
	public void aDownloadTheServerRefusesShowsAsFailed() {
		openShelf(STUDENT, "learn123");
		// the school unbinds the device after sign-in
		server.store.list("book_devices").remove(0);
		// The download service still runs, but the server refuses the request. The cell shows the
		// failed status, no file is written and no download is recorded.
		download("Mathematics", FRACTIONS);

		View cell = cell(FRACTIONS);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.download_textview).getVisibility());
		assertEquals(app.getString(R.string.status_download_failed), textOf(cell, R.id.download_textview));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.book_cover_cloud).getVisibility());
		assertFalse(onDevice("MathematicsFractionsMadeSimple.pdf").exists());
		assertEquals(0, server.store.list("book_downloads").size());
	}

	@Test
	public void filterShowsRecentlyReadThenUnreadBooks() {
		openShelf(STUDENT, "learn123");
		tapCategory("Science");
		shelf.onBackButtonPressed();
		// Only Fractions is opened and read; the Science category is browsed but none of its books
		// are opened.
		download("Mathematics", FRACTIONS);
		tapBookAndConfirm(FRACTIONS);
		shelf.onBackButtonPressed();

		filter(R.id.linearRecentlyReadBooks);
		// The filter replaces the category heading with "RECENTLY READ".
		assertEquals("RECENTLY READ", textOf(shelf.getView(), R.id.tvBooksCategory));
		assertEquals(Arrays.asList(FRACTIONS), titles());
		assertEquals(View.VISIBLE, view(R.id.tvRemoveFilter).getVisibility());

		filter(R.id.linearUnreadBooks);
		// Browsing the Science category did not mark its two books as read.
		assertEquals(Arrays.asList(PLANT, WATER), titles());

		// Removing the filter brings back all three books.
		view(R.id.tvRemoveFilter).performClick();
		waitIdle();
		assertEquals(Arrays.asList(FRACTIONS, PLANT, WATER), titles());
	}

	/**
	 * Opens the filter dialog, taps the chosen row by id and confirms with the neutral button.
	 * waitIdle is needed because the filtered list is loaded through the shelf manager.
	 */
	private void filter(int row) {
		view(R.id.btnFilter).performClick();
		settle();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(row).performClick();
		d.findViewById(R.id.dialog_btn_neutral).performClick();
		waitIdle();
	}

	@Test
	public void withoutABookAccountTheShelfWarnsThatTheDeviceIsNotBound() {
		// Deleting the student's book account before sign-in means no binding is made:
		// book_devices stays empty and only the two fixed categories appear.
		server.store.list("book_accounts").remove(server.store.find("book_accounts", "user_id", "102"));
		openShelf(STUDENT, "learn123");
		assertEquals(View.VISIBLE, view(R.id.warning).getVisibility());
		assertFalse(textOf(shelf.getView(), R.id.warning).isEmpty());
		assertEquals(Arrays.asList("All Books", "My Books"), categories());
		assertEquals(0, server.store.list("book_devices").size());
	}

	@Test
	public void theShelfOpensInAnOfflineSession() {
		home = loginAs(STUDENT, "learn123");
		// the user id that marks an offline session, as the login's skip stores it
		new VibeVSmartProfile(home).saveUserID("-2");
		shelf = (ShelfModule) openTile(home, "8");
		waitIdle();
		// The no-books text shows because the reader directory was emptied before the test.
		assertEquals(View.VISIBLE, view(R.id.tvNoBooks).getVisibility());
		// a pull reloads the books on the device only
		pull();
		// The pull changes nothing, since the device still holds no books.
		assertEquals(View.VISIBLE, view(R.id.tvNoBooks).getVisibility());
	}

	@Test
	public void skipLoginOpensTheOldShelfWithTheBooksOnTheDevice() throws Exception {
		// Places a PDF directly in the reader directory, outside the user's hidden folder, by
		// fetching it from the test server's URL.
		File dir = new File(VibeConstants.VIBE_READER_DIRECTORY);
		dir.mkdirs();
		try (InputStream in = new URL(StubServer.BOOK_URL + "/files/MATH-FR-PDF-01.pdf").openStream()) {
			Files.copy(in, new File(dir, "fractions.pdf").toPath());
		}
		VibeLoginActivity login = launchToLogin();
		click(login, R.id.login_page_use_skip_login);
		// follow waits for the skip to start the old bookshelf activity.
		VibeBookshelfActivity old = follow(login, VibeBookshelfActivity.class);
		GridView grid = ((PullToRefreshGridView) old.findViewById(R.id.bookshelf_book_list)).getRefreshableView();
		// The books load asynchronously, so the test waits for at least one entry and then checks
		// that there is exactly one.
		waitUntil("local books", () -> grid.getAdapter().getCount() > 0);
		assertEquals("fractions.pdf", textOf(grid.getAdapter().getView(0, null, grid), R.id.bookName));
		assertEquals(1, grid.getAdapter().getCount());
		// A long press on the book's cover, as a finger gives it, opens only the delete dialog.
		View root = old.getWindow().getDecorView();
		// The touches go to the decor view at the cover's centre, so they pass through the view
		// tree's normal dispatch instead of calling performLongClick directly.
		Rect cover = Screens.bounds(grid.getChildAt(0).findViewById(R.id.bookCover));
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cover.centerX(), cover.centerY(), 0));
		// Advances the main looper past the long-press timeout, plus the tap timeout, plus a 100
		// ms margin, so the long press fires before ACTION_UP. With the platform defaults of 500
		// and 100 ms, that is 700 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
		// The UP event keeps down time t and uses the current uptime, which ends the same gesture.
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, cover.centerX(), cover.centerY(), 0));
		settle();
		List<Dialog> shown = new ArrayList<Dialog>();
		// Counts only dialogs that are still showing and have a btnRead. Exactly one, with the
		// Delete label, means the release did not also open the book's detail dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.btnRead) != null) shown.add(d);
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.button_delete), ((TextView) shown.get(0).findViewById(R.id.btnRead)).getText().toString());
	}
}
