/*
 * Drives the PDF reader end to end under Robolectric. Each test opens the shelf as a student and
 * downloads a book, then `read` taps the book, starts PdfActivity and waits until the PDFView has
 * pages. The page label, the seek bar and the bookmarks sheet are checked against the view's
 * current page and against the server store's records. `reader` holds the open reader and
 * `bookmarkSheet` the sheet last opened, so `closeReader` needs a prior `read`, and `sheetRows`
 * and `sheetTitles` also need a prior `sheet`. The protected-book test also imports a copy through
 * the file chooser and answers the password dialog with a value built by `md5`.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonElement;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velvalio.vibereader.activity.VibeFileChooserActivity;
import org.velvalio.vsmart.module.textbook.PdfActivity;

import static org.robolectric.Shadows.shadowOf;

/** J29 read a PDF textbook, opened from the shelf. */
public class PdfReaderTest extends ShelfTestBase {

	/**
	 * Controller of the reader that `read` starts; each `read` replaces it, the page helpers read
	 * through it and `closeReader` destroys it.
	 */
	private ActivityController<PdfActivity> reader;
	/**
	 * The dialog `sheet` captures as the latest one shown after tapping the bookmark list icon;
	 * `sheetRows` and `sheetTitles` read from it.
	 */
	private Dialog bookmarkSheet;

	/** Taps Read on a downloaded book and waits for the reader to show its pages. */
	private PdfActivity read(String title) {
		tapBookAndConfirm(title);
		reader = start(home, PdfActivity.class);
		// Waits until the PDF view reports pages, so the page, label and seek bar assertions that
		// follow never run against an empty view.
		waitUntil("pages", () -> pdfView().getPageCount() > 0);
		settle();
		return reader.get();
	}

	private PDFView pdfView() {
		return reader.get().findViewById(R.id.pdfView);
	}

	private String pages() {
		// Label text in the form "current / count", e.g. "2 / 3" on page index 1 of a three-page
		// book.
		return ((TextView) reader.get().findViewById(R.id.tvPages)).getText().toString();
	}

	private void closeReader() {
		// Runs the lifecycle through to destroy, so whatever the activity keeps on pause, stop or
		// destroy is in place before the next `read`.
		reader.pause().stop().destroy();
		settle();
	}

	/** Opens the bookmarks sheet on a tab and returns its row titles. */
	private List<String> sheet(int tab) {
		reader.get().findViewById(R.id.ivBookmarkList).performClick();
		settle();
		// The sheet is a dialog, so it is taken as the latest dialog right after the tap.
		bookmarkSheet = ShadowDialog.getLatestDialog();
		// The tab is a view id: R.id.tvExistingBookmarks lists the chapters and
		// R.id.tvCustomBookmarks the user's own bookmarks.
		bookmarkSheet.findViewById(tab).performClick();
		settle();
		return sheetTitles();
	}

	private List<String> sheetTitles() {
		List<String> titles = new ArrayList<String>();
		for (View row : sheetRows()) titles.add(((TextView) row.findViewById(R.id.tvBookmarkTitle)).getText().toString());
		return titles;
	}

	private List<View> sheetRows() {
		RecyclerView rv = bookmarkSheet.findViewById(R.id.swipeMenuRvBookmarks);
		// A RecyclerView has no child rows until it is measured and laid out; the fixed 1000 by
		// 2000 box makes it bind the rows that fit, which covers the few rows these tests use.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1000, 2000);
		List<View> rows = new ArrayList<View>();
		// Only attached children are returned, in layout order, so index 0 is the top row.
		for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
		return rows;
	}

	/** Types into the text box of the dialog shown last and presses its positive button. */
	private void answer(String text) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// A null text skips typing, so a dialog can be confirmed without touching any text box.
		if (text != null) editIn(d.getWindow().getDecorView()).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * Depth-first search that returns the first EditText in the tree, or null if there is none.
	 */
	private static EditText editIn(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = editIn(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}

	private static void touch(View v, float x) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same x, halfway down the view and 50 ms apart, act as a tap; on
		// a SeekBar, an x near the right edge sets the progress near its max.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
	}

	@Test
	public void pdfOpensAtItsPageCountAndTurnsPagesByButtonsSeekBarAndContents() {
		openShelf(STUDENT, "learn123");
		download("Mathematics", FRACTIONS);
		PdfActivity pdf = read(FRACTIONS);
		assertEquals(3, pdfView().getPageCount());
		assertEquals(FRACTIONS, ((TextView) pdf.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("1 / 3", pages());
		SeekBar seek = pdf.findViewById(R.id.seekbarPages);
		// Progress is the zero-based page, so the max is the page count minus one: three pages
		// give 0 to 2.
		assertEquals(2, seek.getMax());

		pdf.findViewById(R.id.btnNext).performClick();
		settle();
		assertEquals(1, pdfView().getCurrentPage());
		assertEquals("2 / 3", pages());
		assertEquals(1, seek.getProgress());

		// Tapping at width - 1 puts the thumb at the max, 2, which the reader shows as page index
		// 2 and the label "3 / 3".
		touch(seek, seek.getWidth() - 1);
		settle();
		assertEquals(2, pdfView().getCurrentPage());
		assertEquals("3 / 3", pages());
		pdf.findViewById(R.id.btnPrev).performClick();
		settle();
		assertEquals(1, pdfView().getCurrentPage());

		// the contents are the book's chapters, as the stand-in made it
		List<String> chapters = new ArrayList<String>();
		// The expected chapter titles come from the server store's record for the book, in stored
		// order, so the contents tab must list them the same way.
		for (JsonElement c : server.store.find("books", "title", FRACTIONS).getAsJsonArray("chapters")) {
			chapters.add(c.getAsJsonObject().get("title").getAsString());
		}
		assertEquals(chapters, sheet(R.id.tvExistingBookmarks));
		// Tapping the first chapter row must jump back to page index 0, label "1 / 3".
		sheetRows().get(0).performClick();
		settle();
		assertEquals(0, pdfView().getCurrentPage());
		assertEquals("1 / 3", pages());
	}

	@Test
	public void bookmarkAndLastPageAndNightModeAreKeptAfterReopening() {
		openShelf(STUDENT, "learn123");
		download("Mathematics", FRACTIONS);
		PdfActivity pdf = read(FRACTIONS);
		// Moves to page index 1, so both the bookmark and the remembered last page sit on the
		// second page rather than the default first.
		pdf.findViewById(R.id.btnNext).performClick();
		settle();
		pdf.findViewById(R.id.ivBookmark).performClick();
		settle();
		// Names the bookmark in the dialog the bookmark icon opened.
		answer("Equivalent fractions");
		CompoundButton night = pdf.findViewById(R.id.switchBtnNightMode);
		night.performClick();
		settle();
		// Night mode is checked through the toolbar background, which must be a ColorDrawable of
		// the night_mode colour; the cast fails otherwise.
		assertEquals(pdf.getResources().getColor(R.color.night_mode),
				((ColorDrawable) pdf.findViewById(R.id.toolbarPdf).getBackground()).getColor());
		closeReader();

		// A fresh reader must restore page index 1, the checked switch and the single custom
		// bookmark.
		pdf = read(FRACTIONS);
		assertEquals(1, pdfView().getCurrentPage());
		assertEquals("2 / 3", pages());
		assertTrue(((CompoundButton) pdf.findViewById(R.id.switchBtnNightMode)).isChecked());
		assertEquals(Arrays.asList("Equivalent fractions"), sheet(R.id.tvCustomBookmarks));

		// Edit and delete both act on the top row of the open sheet; after each answer the titles
		// are read again from the same dialog.
		sheetRows().get(0).findViewById(R.id.tvBookmarkEdit).performClick();
		settle();
		answer("Equal amounts");
		assertEquals(Arrays.asList("Equal amounts"), sheetTitles());

		sheetRows().get(0).findViewById(R.id.tvBookmarkDelete).performClick();
		settle();
		// The delete is confirmed without typing, and the custom tab must then be empty.
		answer(null);
		assertEquals(Arrays.asList(), sheetTitles());
	}

	@Test
	public void protectedPdfOpensForItsUserAndAWrongPasswordIsRefused() throws Exception {
		openShelf(STUDENT, "learn123");
		download("Science", PLANT);
		// the shelf derives the password from the account and the pass key: no question asked
		read(PLANT);
		assertEquals(3, pdfView().getPageCount());
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		closeReader();

		// a copy brought in through Import has no pass key: the reader asks
		File copy = new File(android.os.Environment.getExternalStorageDirectory(), "Download/plant.pdf");
		copy.getParentFile().mkdirs();
		Files.copy(onDevice("SciencePartsofaPlant.pdf").toPath(), copy.toPath());
		importBook("Download/", "plant.pdf");
		shelf.onBackButtonPressed();
		tapCategory("My Books");
		tapBookAndConfirm("plant.pdf");
		// Started directly rather than through `read`, because `read` would wait for pages that
		// only load after a password is given.
		reader = start(home, PdfActivity.class);
		settle();
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(asked.isShowing());
		// the typed password shows as dots
		assertTrue(editIn(asked.getWindow().getDecorView()).getTransformationMethod() instanceof PasswordTransformationMethod);
		answer("not-the-password");
		Dialog askedAgain = ShadowDialog.getLatestDialog();
		// A wrong password brings up a new dialog rather than leaving the first one up, and no
		// pages load.
		assertNotSame(asked, askedAgain);
		assertTrue(askedAgain.isShowing());
		assertEquals(0, pdfView().getPageCount());

		String passKey = server.store.find("book_downloads", "sku", "SCI-PP-PDF-01").get("pass_key").getAsString();
		// The accepted password is the first 10 hex digits of md5(md5(user) + md5(sku)) followed
		// by the first 10 of md5(pass key), 20 characters in all.
		answer(md5(md5(STUDENT) + md5("SCI-PP-PDF-01")).substring(0, 10) + md5(passKey).substring(0, 10));
		waitUntil("pages", () -> pdfView().getPageCount() == 3);
	}

	/** Import: the file chooser, folder by folder, then the shelf's sync of the result. */
	private void importBook(String... names) {
		view(R.id.btnImport).performClick();
		ActivityController<VibeFileChooserActivity> chooser = start(home, VibeFileChooserActivity.class);
		// The chooser's list is the second child of the first child of the content frame, so this
		// lookup depends on the chooser's layout.
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) chooser.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		for (String name : names) {
			int pos = -1;
			// Scans every item, so if a name appears twice the last position wins; a name that is
			// absent fails the assert, with the name as the message.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (name.equals(list.getAdapter().getItem(i))) pos = i;
			}
			assertTrue(name, pos >= 0);
			// Each click opens a folder, which refills the adapter for the next name; the last
			// name picks the file.
			list.performItemClick(null, pos, 0);
		}
		// Once the chooser is finishing, its result code and intent are handed to the home
		// activity through `receiveResult`, so home handles the import result.
		waitUntil("imported", () -> chooser.get().isFinishing());
		shadowOf(home).receiveResult(new android.content.Intent(home, VibeFileChooserActivity.class),
				shadowOf(chooser.get()).getResultCode(), shadowOf(chooser.get()).getResultIntent());
		waitIdle();
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// BigInteger with signum 1 reads the digest as unsigned, and %032x keeps the leading
		// zeros, giving 32 lowercase hex digits.
		return String.format("%032x", new BigInteger(1, d));
	}
}
