package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.htmlunit.html.HtmlPage;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.velvalio.vibereader.activity.VibeReaderActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.logic.VibeJSHandler;
import org.velvalio.vibereader.view.VibeWebView;
import org.velvalio.vsmart.module.shelf.ShelfModule;

import stubserver.StubServer;

/**
 * Opens EPUBs in the reader from the textbook shelf. The chapter pages run with their scripts from the app's
 * assets (RecordingWebView is a {@link PageScripts}): the page's script answers the reader's javascript: calls and
 * calls the reader's real bridge (vrjs); the tests read those calls from RecordingWebView and the page from
 * {@link #script()}.
 */
@Config(shadows = ReaderTestBase.RecordingWebView.class)
public abstract class ReaderTestBase extends ShelfTestBase {

	protected static final String WATER_CYCLE_UUID = "3f6b2c1e-8d4a-4b7e-9c2f-5a1d0e7b8c91";

	/**
	 * A WebView that keeps every script call made to it, in order, and that is measured, placed, scaled and
	 * long-pressed as a device's is (Robolectric's WebView has no engine behind those calls).
	 */
	@Implements(WebView.class)
	public static class RecordingWebView extends PageScripts {
		static final List<String> SCRIPTS = new CopyOnWriteArrayList<String>();
		@RealObject
		WebView real;
		private float scale = 1f;

		/** A device's WebView content fills the room it is given. */
		@Implementation
		protected void onMeasure(int widthSpec, int heightSpec) {
			ReflectionHelpers.callInstanceMethod(View.class, real, "setMeasuredDimension",
					ClassParameter.from(int.class, View.MeasureSpec.getSize(widthSpec)), ClassParameter.from(int.class, View.MeasureSpec.getSize(heightSpec)));
		}

		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) {
			return reflector(ViewDirect.class, real).setFrame(left, top, right, bottom);
		}

		@Implementation(methodName = "performLongClick")
		protected boolean longClick() {
			return reflector(ViewDirect.class, real).performLongClick();
		}

		@Implementation
		protected void setInitialScale(int percent) {
			scale = percent / 100f;
		}

		@Implementation
		protected float getScale() {
			return scale;
		}

		@Implementation
		@Override
		protected void loadUrl(String url) {
			if (url.startsWith("javascript:")) SCRIPTS.add(url.substring("javascript:".length()));
			super.loadUrl(url);
		}
	}

	@ForType(View.class)
	interface ViewDirect {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);

		@Direct
		boolean performLongClick();
	}

	protected ActivityController<VibeReaderActivity> readerController;
	protected VibeReaderActivity reader;
	private String bookTitle;

	@Before
	public void clearScripts() {
		RecordingWebView.SCRIPTS.clear();
	}

	/** The books of a test stay with it (the reader's folder is the same for every test in the process). */
	@After
	public void leaveNoBooks() throws Exception {
		emptyReaderDirectory();
	}

	// ------------------------------------------------------------ books

	/** The stand-in's EPUB of "[Science] The Water Cycle" (two chapters, a TOC, one exercise in chapter 2). */
	protected static byte[] waterCycle() throws IOException {
		try (InputStream in = new URL(StubServer.BOOK_URL + "/files/SCI-WC-EPUB-01.epub").openStream()) {
			return in.readAllBytes();
		}
	}

	/** The EPUB with some entries replaced or added: name, text, name, text... */
	protected static byte[] withEntries(byte[] epub, Object... nameThenContent) throws IOException {
		Map<String, byte[]> changes = new LinkedHashMap<String, byte[]>();
		for (int i = 0; i < nameThenContent.length; i += 2) {
			Object c = nameThenContent[i + 1];
			changes.put((String) nameThenContent[i], c instanceof byte[] ? (byte[]) c : ((String) c).getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(epub)); ZipOutputStream zip = new ZipOutputStream(out)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				byte[] data = changes.containsKey(e.getName()) ? changes.remove(e.getName()) : in.readAllBytes();
				ZipEntry copy = new ZipEntry(e.getName());
				if (e.getMethod() == ZipEntry.STORED) {
					copy.setMethod(ZipEntry.STORED);
					copy.setSize(data.length);
					CRC32 crc = new CRC32();
					crc.update(data);
					copy.setCrc(crc.getValue());
				}
				zip.putNextEntry(copy);
				zip.write(data);
				zip.closeEntry();
			}
			for (Map.Entry<String, byte[]> added : changes.entrySet()) {
				zip.putNextEntry(new ZipEntry(added.getKey()));
				zip.write(added.getValue());
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/** The text of one entry of an EPUB. */
	protected static String entry(byte[] epub, String name) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(epub))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				if (e.getName().equals(name)) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		throw new IOException("no " + name);
	}

	// ------------------------------------------------------------ opening

	/**
	 * Leaves the EPUB in the reader's folder (a preloaded book), signs in, opens the shelf tile, which shelves it
	 * under "My Books", and opens it there with the book's Read button.
	 */
	protected VibeReaderActivity open(String email, String password, String fileName, byte[] epub, String title) throws IOException {
		new File(VibeConstants.VIBE_READER_DIRECTORY).mkdirs();
		Files.write(new File(VibeConstants.VIBE_READER_DIRECTORY, fileName).toPath(), epub);
		openShelf(email, password);
		tapCategory("My Books");
		return read(title);
	}

	protected VibeReaderActivity open(String email, String password, String fileName, byte[] epub) throws IOException {
		return open(email, password, fileName, epub, WATER);
	}

	/** Signs in as the student, downloads the Water Cycle from the shelf's Science category and reads it. */
	protected VibeReaderActivity openDownloaded() {
		openShelf(STUDENT, "learn123");
		download("Science", WATER);
		return read(WATER);
	}

	private VibeReaderActivity read(String title) {
		bookTitle = title;
		tapBookAndConfirm(title);
		final Intent[] next = new Intent[1];
		waitUntil("the reader started", () -> {
			Intent i = shadowOf(home).getNextStartedActivity();
			if (i != null) next[0] = i;
			return next[0] != null;
		});
		readerController = Robolectric.buildActivity(VibeReaderActivity.class, next[0]).create();
		reader = readerController.get();
		// the drawing layer has its surface before the page's script reports and the reader draws the page's strokes
		drawableSurface((SurfaceView) reader.findViewById(R.id.reader_canvas));
		readerController.start().postCreate(null).resume().visible();
		return reader;
	}

	/** Back home, leaves another EPUB in the reader's folder and opens it from "My Books" of the shelf tile. */
	protected VibeReaderActivity openAnother(String fileName, byte[] epub, String title) throws IOException {
		readerController.pause().stop().destroy();
		RecordingWebView.SCRIPTS.clear();
		Files.write(new File(VibeConstants.VIBE_READER_DIRECTORY, fileName).toPath(), epub);
		click(home, R.id.lwr_bar_home);
		settle();
		shelf = (ShelfModule) openTile(home, "8");
		waitIdle();
		tapCategory("My Books");
		return read(title);
	}

	/** Leaves the reader with its back button and opens the same book from the shelf again. */
	protected VibeReaderActivity reopen() {
		if (reader.getDrawer().isOpened()) {
			click(reader, R.id.reader_btn_back);
			settle();
		}
		click(reader, R.id.reader_btn_back);
		settle();
		assertTrue("the reader closed", reader.isFinishing());
		readerController.pause().stop().destroy();
		RecordingWebView.SCRIPTS.clear();
		return read(bookTitle);
	}

	/** Gives the drawing layer a surface that can be drawn on, as a device's has (Robolectric's hands out no canvas). */
	private static void drawableSurface(SurfaceView view) {
		FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
			}
		};
		ReflectionHelpers.setField(Shadow.extract(view), "fakeSurfaceHolder", holder);
	}

	// ------------------------------------------------------------ the page's script

	protected VibeWebView page() {
		return reader.getWebView();
	}

	protected VibeJSHandler vrjs() {
		return (VibeJSHandler) shadowOf(page()).getJavascriptInterface("vrjs");
	}

	/** What the reader last put in the page (the chapter's XHTML, with its scripts and style). */
	protected String pageHtml() {
		return shadowOf(page()).getLastLoadDataWithBaseURL().data;
	}

	protected List<String> scripts() {
		return new ArrayList<String>(RecordingWebView.SCRIPTS);
	}

	protected boolean ran(String scriptStart) {
		for (String s : RecordingWebView.SCRIPTS) {
			if (s.startsWith(scriptStart)) return true;
		}
		return false;
	}

	/** The chapter's page has loaded: its script measured its pages (columns), which the reader took, and reported. */
	protected void pageLoaded(int pages) {
		settle();
		assertEquals("pages the chapter's script counted", pages, page().getOffsetWidth() / page().getWidth() + 1);
	}

	/** The page's script and document, as HtmlUnit runs them. */
	protected HtmlPage script() {
		return ((PageScripts) Shadow.extract(page())).page();
	}

	protected String pageLabel() {
		return textOf(reader.getWindow().getDecorView(), R.id.reader_page_text);
	}

	// ------------------------------------------------------------ drawer

	protected ListView drawerList() {
		return (ListView) reader.findViewById(R.id.reader_toc_list);
	}

	/** The drawer's list as the user sees it: the texts of each row, joined by " | ". */
	protected List<String> drawerRows() {
		ListView list = drawerList();
		List<String> rows = new ArrayList<String>();
		if (list.getAdapter() == null) return rows;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			texts(list.getAdapter().getView(i, null, list), texts);
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	private static void texts(View v, List<String> into) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) into.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
		}
	}

	/** Opens the drawer from the header and shows one of its tabs. */
	protected void drawerTab(int tabButton) {
		if (!reader.getDrawer().isOpened()) {
			click(reader, R.id.reader_btn_drawer);
			settle();
		}
		assertTrue("drawer open", reader.getDrawer().isOpened());
		click(reader, tabButton);
		settle();
	}

	protected void tapDrawerRow(int position) {
		ListView list = drawerList();
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		settle();
	}

	protected Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("a dialog is showing", d != null && d.isShowing());
		return d;
	}

	protected static void assertContains(String text, String part) {
		assertTrue("\"" + part + "\" in: " + text, text != null && text.contains(part));
	}
}
