package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;

import stubserver.Store;

/** Steps the lesson planner and curriculum planner tests share: the module on screen, list rows, menus, dialogs, the file picker. */
@Config(qualifiers = "w1280dp-h800dp")
public abstract class LessonPlanTestBase extends AppTestCase {

	protected VSmartHomeActivity home;

	protected Fragment current() {
		return home.getSupportFragmentManager().findFragmentById(R.id.module_container);
	}

	/** Waits for the module of that class (simple name, package) to show its view, and returns its view. */
	protected View module(String name, String pkg) {
		waitUntil(name, () -> current() != null && current().getClass().getSimpleName().equals(name) && current().getView() != null);
		assertEquals("org.velvalio.vsmart.module." + pkg, current().getClass().getPackage().getName());
		return current().getView();
	}

	protected static AdapterView<?> listOf(View root, int id) {
		View v = root.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (AdapterView<?>) v;
	}

	protected static Adapter itemsOf(AdapterView<?> lv) {
		Adapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of one view of each row of a list, as its adapter binds them. */
	protected static List<String> rows(View root, int listId, int textId) {
		AdapterView<?> lv = listOf(root, listId);
		Adapter a = itemsOf(lv);
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(((TextView) a.getView(i, null, lv).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** Waits for a row showing the text and returns the row's view, as the adapter binds it. */
	protected View row(View root, int listId, int textId, String text) {
		waitUntil("row " + text, () -> rows(root, listId, textId).contains(text));
		AdapterView<?> lv = listOf(root, listId);
		return itemsOf(lv).getView(rows(root, listId, textId).indexOf(text), null, (ViewGroup) lv);
	}

	/** Taps the row of a list that shows the text. */
	protected void pick(View root, int listId, int textId, String text) {
		waitUntil("row " + text, () -> rows(root, listId, textId).contains(text));
		AdapterView<?> lv = listOf(root, listId);
		int i = rows(root, listId, textId).indexOf(text);
		int header = lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0;
		lv.performItemClick(itemsOf(lv).getView(i, null, (ViewGroup) lv), i + header, itemsOf(lv).getItemId(i));
		settle();
	}

	/** The row of a list on screen (laid out) that shows the text. */
	protected View shownRow(View root, int listId, int textId, String text) {
		AdapterView<?> lv = listOf(root, listId);
		View[] found = new View[1];
		waitUntil("row on screen " + text, () -> {
			lv.requestLayout();
			for (int i = 0; i < lv.getChildCount(); i++) {
				View t = lv.getChildAt(i).findViewById(textId);
				if (t instanceof TextView && text.equals(((TextView) t).getText().toString())) found[0] = lv.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The texts of the children of an expandable list, as its adapter binds them: each child's views by id. */
	protected static List<String> children(View root, int listId, int textId) {
		android.widget.ExpandableListView elv = (android.widget.ExpandableListView) root.findViewById(listId);
		android.widget.ExpandableListAdapter a = elv.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				out.add(((TextView) a.getChildView(g, c, false, null, elv).findViewById(textId)).getText().toString());
			}
		}
		return out;
	}

	/** Draws the screen frame by frame for a second, as the display does, so that scrolls and page changes run to their end. */
	protected void frames() {
		View decor = home.getWindow().getDecorView();
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			decor.draw(canvas);
		}
		settle();
	}

	/** All the texts shown under a view (text views and fields), in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** The texts of every child row of an expandable list, as its adapter binds them. */
	protected static List<String> childTexts(View root, int listId) {
		android.widget.ExpandableListView elv = (android.widget.ExpandableListView) root.findViewById(listId);
		android.widget.ExpandableListAdapter a = elv.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) out.addAll(texts(a.getChildView(g, c, false, null, elv)));
		}
		return out;
	}

	/** The first view under root that shows exactly this text. */
	protected static View viewWithText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** The first view under root that shows exactly this text and is on screen. */
	protected static View shownWithText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = shownWithText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Taps the item of the popup menu shown last. */
	protected void menuItem(String title) {
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertNotNull("popup menu", menu);
		View item = viewWithText(menu.getContentView(), title);
		assertNotNull(title + " in the menu", item);
		while (!item.hasOnClickListeners()) item = (View) item.getParent();
		item.performClick();
		settle();
	}

	/** Waits for a dialog showing the text (title or message) and taps its button. */
	protected void answerDialog(String text, int buttonId) {
		waitUntil("dialog " + text, () -> latestDialogText().contains(text));
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		settle();
	}

	/** The message dialog (AlertDialog, not a progress dialog) shown last that is still showing, or null. */
	protected static android.app.AlertDialog alert() {
		android.app.AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) found = (android.app.AlertDialog) d;
		}
		return found;
	}

	/** The title and message of that dialog, or "". */
	protected String alertText() {
		android.app.AlertDialog d = alert();
		return d == null ? "" : shadowOf(d).getTitle() + "\n" + shadowOf(d).getMessage();
	}

	/** Waits for a message dialog showing the text and taps OK. */
	protected void answerAlert(String text) {
		waitUntil("message " + text, () -> alertText().contains(text));
		alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The stand-in's record in a table whose key has that value. */
	protected JsonObject stored(String table, String key, String value) {
		synchronized (server.store) {
			for (JsonElement e : server.store.list(table)) {
				if (value.equals(Store.str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The plan PDFs in the reader folder whose names start so (the folder is fixed when the app's constants load, so earlier tests' files may be there). */
	protected static File[] planPdfs(String plan) {
		File[] found = new File(org.velvalio.vibereader.data.VibeConstants.VIBE_READER_DIRECTORY).listFiles((d, n) -> n.startsWith(plan) && n.endsWith(".pdf"));
		return found == null ? new File[0] : found;
	}

	/** The text of a PDF on storage. */
	protected static String pdfText(File pdf) throws Exception {
		try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
			return new org.apache.pdfbox.text.PDFTextStripper().getText(doc);
		}
	}

	/** Answers the file picker the screen opened with a file on storage, as the media store gives it. */
	protected File pickFile(String name, byte[] bytes) throws Exception {
		IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertNotNull("no file picker", asked);
		assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		PickedFiles.path = file.getPath();
		Robolectric.setupContentProvider(PickedFiles.class, "media");
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/file/91")));
		settle();
		return file;
	}

	/** The media store's answer to the picker's content address: the picked file's path in its data column. */
	public static class PickedFiles extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
