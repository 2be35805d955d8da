/*
 * Exercises the playlist module through the home activity. Each test logs in, taps the playlist
 * tile and waits for the list, then works the screens by clicks and checks both the rows shown and
 * the server store's playlist records. Subclasses supply the module and upload classes that the
 * tests compare the shown fragment against. `module()` reads the fragment in module_container
 * again on each call, because taps swap that fragment between the list and the upload screen. File
 * picking is answered by `pickFile`, which registers `MediaFiles` as the content provider that
 * returns the picked file's path.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;

import stubserver.Store;

/**
 * J31 and J32 playlist: list by tab, sort, search; upload a picked file with its sharing; download and
 * open; edit, see who it is shared to, delete. Each subclass runs them against one server version.
 */
@Config(qualifiers = "w1280dp-h800dp")
public abstract class PlaylistTestBase extends AppTestCase {

	/** The module class the version's tile opens. */
	protected abstract Class<?> moduleClass();

	/** The upload screen of the version. */
	protected abstract Class<?> uploadClass();

	/**
	 * The signed-in home activity; `signOutAndIn` replaces it, since each new login yields a new
	 * home activity.
	 */
	private VSmartHomeActivity home;

	@Test
	public void uploadedFileIsListedDownloadsTheSameBytesIsSeenByItsSharerAndGoneAfterDelete() throws Exception {
		// Two lines of text whose bytes are later compared with the server's stored copy and with
		// both users' downloads.
		byte[] bytes = "Day 1: seeds in three cups.\nDay 4: sprouts in the sunny cup.\n".getBytes(StandardCharsets.UTF_8);
		home = loginAs("teacher@riverside.example", "teach123");
		ListView list = openPlaylist();
		// The upload button swaps the module for the upload screen, so its view is fetched only
		// after the click.
		click(module(), R.id.playlist_upload);
		View upload = module().getView();
		assertEquals(uploadClass(), module().getClass());
		click(upload, R.id.btnOpenFile);
		File picked = pickFile("plant_log.txt", bytes);
		// The path shown must be the file's storage path, which the provider returns for the
		// picked content URI.
		assertEquals(picked.getPath(), textOf(upload, R.id.et_filePath));
		((EditText) upload.findViewById(R.id.et_title)).setText("Plant growth log");
		((EditText) upload.findViewById(R.id.et_description)).setText("What the class saw each day");
		((EditText) upload.findViewById(R.id.et_tag)).setText("science, plants");
		shareTo(upload, "Reyes", "Jose Reyes");
		click(upload, R.id.btnUpload);
		// Waits both for the list fragment to return and for the new title to appear in it.
		waitUntil("back on the list", () -> moduleClass().isInstance(module()) && titles(list()).contains("Plant growth log"));
		JsonObject item = item("Plant growth log");
		assertEquals("What the class saw each day", Store.str(item, "description"));
		assertEquals("science, plants", Store.str(item, "tags"));
		// The person ticked in `shareTo` must reach the server as the first shared_to entry, with
		// context id 102.
		assertEquals("102", Store.str(item.getAsJsonArray("shared_to").get(0).getAsJsonObject(), "context_id"));
		assertArrayEquals(bytes, server.store.files.get("/uploads/playlist/" + Store.str(item, "uuid") + "/plant_log.txt"));

		// The app stores the download under a name with ids added, so it is found by stem and
		// extension.
		File got = download("Plant growth log", "plant_log", ".txt");
		assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));
		// Tapping the file-type icon of a downloaded row must open it with ACTION_VIEW, the file's
		// URI and the text/plain type.
		click(row("Plant growth log"), R.id.imgFileType);
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(got), view.getData());
		assertEquals("text/plain", view.getType());
		// Deleted so the second user's download can't be met by the first user's file in the same
		// folder, which `findFile` would also match.
		assertTrue(got.delete());

		home = signOutAndIn("student@riverside.example", "learn123");
		openPlaylist();
		assertTrue(titles(list()).contains("Plant growth log"));
		// The shared label is visible on the row of an item that was shared to this user.
		assertEquals(View.VISIBLE, row("Plant growth log").findViewById(R.id.tv_shared).getVisibility());
		assertArrayEquals(bytes, Files.readAllBytes(download("Plant growth log", "plant_log", ".txt").toPath()));
		click(row("Plant growth log"), R.id.btn_menu);
		// A sharer's menu has no edit entry: `find` returns null for that label.
		assertNull("a sharer may not edit", find(popup().getContentView(), app.getString(R.string.button_edit)));
		popup().dismiss();

		home = signOutAndIn("teacher@riverside.example", "teach123");
		openPlaylist();
		menu("Plant growth log", app.getString(R.string.button_delete));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		waitUntil("gone from the list", () -> !titles(list()).contains("Plant growth log"));
		// `item` is the store's own record fetched before the delete, so it now carries is_deleted
		// "1", while the stored file is gone.
		assertEquals("1", Store.str(item, "is_deleted"));
		assertNull(server.store.files.get("/uploads/playlist/" + Store.str(item, "uuid") + "/plant_log.txt"));
	}

	@Test
	public void editChangesTitleDescriptionAndSharingAndTheSharedToListShowsThem() {
		home = loginAs("teacher@riverside.example", "teach123");
		openPlaylist();
		menu("Fractions worksheet", app.getString(R.string.button_edit));
		Dialog d = ShadowDialog.getLatestDialog();
		View edit = d.getWindow().getDecorView();
		// The edit dialog opens filled with the item's current tags.
		assertEquals("math, fractions", textOf(edit, R.id.et_tag));
		((EditText) edit.findViewById(R.id.et_title)).setText("Fractions practice");
		((EditText) edit.findViewById(R.id.et_description)).setText("Adding unlike fractions");
		shareTo(edit, "Garcia", "Liza Garcia");
		click(edit, R.id.btnSave);
		waitUntil("renamed in the list", () -> titles(list()).contains("Fractions practice"));
		// Item 701 is the teacher's existing worksheet; after the save, its shared_to must list
		// the class it already had followed by the newly ticked person.
		JsonObject item = server.store.find("playlist", "id", "701");
		assertEquals("Adding unlike fractions", Store.str(item, "description"));
		List<String> sharedTo = new ArrayList<>();
		for (JsonElement e : item.getAsJsonArray("shared_to")) sharedTo.add(Store.str(e.getAsJsonObject(), "name"));
		assertEquals(List.of("Grade 7 - Rizal", "Liza Garcia"), sharedTo);

		// The shared label opens a dialog of recipients; all its texts are gathered, and the
		// assert message shows them if a name is absent.
		click(row("Fractions practice"), R.id.tv_shared);
		String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
		assertTrue(shown, shown.contains("Grade 7 - Rizal") && shown.contains("Liza Garcia"));
	}

	@Test
	public void editingASecondItemSendsOnlyItsOwnSharing() {
		// A second item with an empty shared_to array; opening and cancelling the first item's
		// edit before editing this one checks that only this item's sharing is sent.
		addItem("702", "Volcano video", "Eruption footage", "volcano.mp4", "2025-09-03 00:00:00");
		server.store.find("playlist", "id", "702").add("shared_to", new com.google.gson.JsonArray());
		home = loginAs("teacher@riverside.example", "teach123");
		openPlaylist();
		menu("Fractions worksheet", app.getString(R.string.button_edit));
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnCancel);
		menu("Volcano video", app.getString(R.string.button_edit));
		View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) edit.findViewById(R.id.et_description)).setText("Eruption footage, slowed down");
		click(edit, R.id.btnSave);
		waitUntil("saved", () -> Store.str(item("Volcano video"), "description").equals("Eruption footage, slowed down"));
		// The item still has no sharing, so nothing from the first item's dialog carried over.
		assertEquals(0, item("Volcano video").getAsJsonArray("shared_to").size());
	}

	@Test
	public void listShowsTabsSortsAndSearches() {
		// Each added item is created after the one before it, so the default newest-first order
		// lists them in reverse of how they are added.
		addItem("702", "Volcano video", "Eruption footage", "volcano.mp4", "2025-09-03 00:00:00");
		addItem("703", "Leaf photo", "A maple leaf", "leaf.png", "2025-09-04 00:00:00");
		addItem("704", "Answer key", "For the worksheet", "answers.zip", "2025-09-05 00:00:00");
		home = loginAs("teacher@riverside.example", "teach123");
		openPlaylist();
		assertEquals(List.of("Answer key", "Leaf photo", "Volcano video", "Fractions worksheet"), titles(list()));
		ViewGroup tabs = (ViewGroup) module().getView().findViewById(R.id.playlist_filter_tab);
		// Tabs 1 to 4 each narrow the list to exactly the one title at that index minus one; tab 0
		// shows all items.
		String[] expected = { "Fractions worksheet", "Volcano video", "Leaf photo", "Answer key" };
		for (int tab = 1; tab <= 4; tab++) {
			tabs.getChildAt(tab).performClick();
			settle();
			assertEquals(List.of(expected[tab - 1]), titles(list()));
			// Looked up again after each tap, so the next tap goes to the tab bar currently in the
			// module's view.
			tabs = (ViewGroup) module().getView().findViewById(R.id.playlist_filter_tab);
		}
		tabs.getChildAt(0).performClick();
		// The first alphabet tap sorts Z to A and the second A to Z; the numerical sort then gives
		// ascending ids, 701 to 704.
		click(module().getView(), R.id.playlist_sort_alphabet);
		assertEquals(List.of("Volcano video", "Leaf photo", "Fractions worksheet", "Answer key"), titles(list()));
		click(module().getView(), R.id.playlist_sort_alphabet);
		assertEquals(List.of("Answer key", "Fractions worksheet", "Leaf photo", "Volcano video"), titles(list()));
		click(module().getView(), R.id.playlist_sort_numerical);
		assertEquals(List.of("Fractions worksheet", "Volcano video", "Leaf photo", "Answer key"), titles(list()));
		((EditText) module().getView().findViewById(R.id.playlist_search)).setText("WORKSHEET");
		settle();
		assertEquals(List.of("Fractions worksheet", "Answer key"), titles(list()));
	}

	@Test
	public void uploadWithoutAFileAndEditWithoutATitleAreRefused() {
		home = loginAs("teacher@riverside.example", "teach123");
		openPlaylist();
		// The item count before the attempt, so the check below can confirm that nothing was
		// added.
		int items = server.store.list("playlist").size();
		click(module(), R.id.playlist_upload);
		View upload = module().getView();
		((EditText) upload.findViewById(R.id.et_title)).setText("No file yet");
		((EditText) upload.findViewById(R.id.et_description)).setText("Forgot to pick one");
		click(upload, R.id.btnUpload);
		assertEquals(app.getString(R.string.error_import_file), ShadowToast.getTextOfLatestToast());
		assertEquals(uploadClass(), module().getClass());
		assertEquals(items, server.store.list("playlist").size());
		click(upload, R.id.btnCancel);
		waitUntil("back on the list", () -> moduleClass().isInstance(module()) && titles(list()).contains("Fractions worksheet"));

		menu("Fractions worksheet", app.getString(R.string.button_edit));
		View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) edit.findViewById(R.id.et_title)).setText("");
		click(edit, R.id.btnSave);
		assertEquals("Please fill out the title and description.", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Fractions worksheet", Store.str(server.store.find("playlist", "id", "701"), "title"));
	}

	// ------------------------------------------------------------ helpers

	/** Taps the playlist tile and waits for the module's list. */
	private ListView openPlaylist() {
		// Tile "14" must open the version's module class; the wait ends once the list shows at
		// least one title.
		Fragment f = openTile(home, "14");
		assertEquals(moduleClass(), f.getClass());
		waitUntil("playlist listed", () -> !titles(list()).isEmpty());
		return list();
	}

	private Fragment module() {
		return home.getSupportFragmentManager().findFragmentById(R.id.module_container);
	}

	private ListView list() {
		// The pull-to-refresh wrapper holds the ListView that actually shows the rows.
		return ((PullToRefreshListView) module().getView().findViewById(R.id.playlist_listview)).getRefreshableView();
	}

	private static ListAdapter items(ListView list) {
		ListAdapter a = list.getAdapter();
		// Header views wrap the adapter; unwrapping it keeps counts and positions to the items
		// alone.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The titles the list shows, in order. */
	private List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter a = items(list);
		// Builds each row through the adapter instead of reading on-screen children, so rows that
		// are not laid out are included; a null adapter gives an empty list.
		for (int i = 0; a != null && i < a.getCount(); i++) out.add(textOf(a.getView(i, null, list), R.id.tv_FileName));
		return out;
	}

	/** The on-screen row showing a title. */
	private View row(String title) {
		ListView list = list();
		// Settles first so the on-screen children reflect the latest data; unlike `titles`, only
		// children that are laid out are searched.
		settle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(R.id.tv_FileName);
			if (v != null && title.equals(((TextView) v).getText().toString())) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + title + " in " + titles(list));
	}

	private void menu(String title, String action) {
		click(row(title), R.id.btn_menu);
		View item = find(popup().getContentView(), action);
		assertNotNull(action + " not in " + texts(popup().getContentView()), item);
		while (!item.hasOnClickListeners()) item = (View) item.getParent();
		item.performClick();
		settle();
	}

	private PopupWindow popup() {
		// Asserting that the popup is showing fails the test at once when a menu tap opened
		// nothing.
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		assertNotNull("no menu", p);
		assertTrue(p.isShowing());
		return p;
	}

	/** Downloads an item from its menu and returns the file once it is stored in the playlist folder (the app adds the owner's and the upload's ids to its name). */
	private File download(String title, String stem, String ext) {
		menu(title, app.getString(R.string.button_download));
		// A one-element array lets the lambda pass the found file out.
		File[] got = new File[1];
		waitUntil("downloaded", () -> {
			got[0] = findFile(new File(VibeConstants.VSMART_PLAYLIST_DIRECTORY), stem, ext);
			// The wait ends only when the file exists and the row's status reads downloaded, so
			// both are in place before the file is returned.
			return got[0] != null && textOf(row(title), R.id.tv_status).equals(app.getString(R.string.label_playlist_downloaded));
		});
		return got[0];
	}

	/** The file under a folder whose name starts with the stem and ends with the extension. */
	private static File findFile(File dir, String stem, String ext) {
		// listFiles returns null for a folder that is absent or unreadable, and the loop then
		// treats it as empty.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// Recurses depth first and returns the first match, e.g. stem plant_log with ext .txt
			// matches a name that begins plant_log, has ids added and ends .txt.
			if (files[i].isDirectory()) {
				File f = findFile(files[i], stem, ext);
				if (f != null) return f;
			} else if (files[i].getName().startsWith(stem) && files[i].getName().endsWith(ext)) {
				return files[i];
			}
		}
		return null;
	}

	/** Answers the file picker the upload screen opened with a file on storage, as the media store gives it. */
	private File pickFile(String name, byte[] bytes) throws Exception {
		// The upload screen must have started an ACTION_GET_CONTENT request for a result; this
		// takes that request to answer it.
		IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertNotNull("no file picker", asked);
		assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		// The static path that `MediaFiles.query` returns; it has to be set before the result is
		// delivered and the provider is queried.
		MediaFiles.path = file.getPath();
		Robolectric.setupContentProvider(MediaFiles.class, "media");
		// The URI's id is never read: `query` returns the same path for any URI.
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/file/77")));
		settle();
		return file;
	}

	/** Searches the share list by name and ticks the person found. */
	private void shareTo(View form, String query, String name) {
		((EditText) form.findViewById(R.id.etSearch)).setText(query);
		RecyclerView people = (RecyclerView) form.findViewById(R.id.rcvShare);
		waitUntil(name + " found", () -> {
			View r = childWith(people, name);
			// Waits until the search narrows the list to exactly one entry, the named person, so
			// the tick lands on the right row.
			return r != null && people.getAdapter().getItemCount() == 1;
		});
		click(childWith(people, name), R.id.cb);
	}

	/** The stand-in's live playlist item with a title. */
	private JsonObject item(String title) {
		// Returns the store's own object rather than a copy, so later reads see the server's
		// changes; it throws if no item has the title.
		for (JsonElement e : server.store.list("playlist")) {
			if (Store.str(e.getAsJsonObject(), "title").equals(title)) return e.getAsJsonObject();
		}
		throw new AssertionError("no item " + title);
	}

	/** Another item of the teacher's, as an earlier upload left it on the server. */
	private void addItem(String id, String title, String description, String fileName, String date) {
		// Deep-copies record 701 so the new item keeps that record's other fields without sharing
		// nested objects with it; id, upload_id and uuid are made unique from the given id.
		JsonObject o = server.store.find("playlist", "id", "701").deepCopy();
		o.addProperty("id", id);
		o.addProperty("upload_id", id);
		o.addProperty("title", title);
		o.addProperty("description", description);
		o.addProperty("uuid", "uuid-" + id);
		o.addProperty("file_name", fileName);
		o.addProperty("date_created", date);
		server.store.list("playlist").add(o);
	}

	/** Profile menu → Sign out → OK, then signs in as another user. */
	private VSmartHomeActivity signOutAndIn(String email, String password) {
		// Drains the started-activity intents, so the next one read is the one that sign-out
		// starts.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// the picker and viewer intents already answered
		}
		click(home.getWindow().getDecorView(), R.id.dashboard_header_profile_icon);
		View item = find(popup().getContentView(), app.getString(R.string.button_sign_out));
		while (!item.hasOnClickListeners()) item = (View) item.getParent();
		item.performClick();
		settle();
		// Confirms the sign-out dialog before following to the login screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		VibeLoginActivity login = follow(home, VibeLoginActivity.class);
		return signIn(login, email, password);
	}

	private void click(Fragment f, int id) {
		click(f.getView(), id);
	}

	private void click(View root, int id) {
		View v = root.findViewById(id);
		// Fails with an assertion, not a NullPointerException, when the id is absent from the
		// tree.
		assertNotNull(v);
		v.performClick();
		settle();
	}

	private static View childWith(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row matches if any TextView inside it has exactly that text.
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		return null;
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// Collects the texts depth first, each parent before its children.
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	private static View find(View v, String text) {
		// Exact match on the whole text; returns the first TextView found depth first, or null.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The media store's answer to the picker's content address: the picked file's path in its data column. */
	public static class MediaFiles extends ContentProvider {
		/**
		 * Static, so the instance Robolectric creates reads the value that `pickFile` set.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// One row with a single DATA column that holds `path`; the URI, projection, selection
			// and sort are all ignored.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations return null or 0 and change nothing.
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
