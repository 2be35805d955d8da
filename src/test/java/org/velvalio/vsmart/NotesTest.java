/*
 * Robolectric tests that drive the notes screen through its views and then check the records the
 * test server keeps, plus one check of the educational apps screen. Most tests start with
 * openNotes, which logs in, opens the notes tile and waits for the first sync. They then tap
 * views, call sync to push changes, and read records with row or rows. Tests keep a record
 * returned by row and read it again after later syncs, so they rely on the server changing that
 * same object in place. The view helpers call settle after each tap so that posted work runs
 * before the next assertion.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeVSmartModelActivity;
import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.model.VSmartNoteBgColor;
import org.velvalio.vibereader.model.VSmartNotebook;
import org.velvalio.vibereader.model.VSmartUserNote;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;

import stubserver.Store;

/** J30 notes (notebooks, tags, notes, views and filters, idea pad, sync with the stand-in); J33 educational apps. */
@Config(qualifiers = "w1280dp-h800dp")
public class NotesTest extends AppTestCase {

	/**
	 * The user_id that rows treats as the logged-in teacher's; records with no user_id field count
	 * as the teacher's too.
	 */
	private static final String TEACHER = "101";

	@Test
	public void notebooksAreCreatedRenamedRecolouredAndDeletedOnTheServer() {
		VibeVSmartNoteActivity notes = openNotes();
		// Grid position 0 is the add tile, not a notebook, which is why names skips it.
		click(cell(grid(notes, R.id.vnote_notebooks_gridview), 0), R.id.vsmart_notebook_add_new_btn);
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.add_notebook_edittext)).setText("Science Club");
		// This test pins colour grid item 2 of the add dialog to the stored bg_color "4".
		add.findViewById(R.id.notes_color_grid_2).performClick();
		add.findViewById(R.id.add_notebook_ok).performClick();
		assertFalse(add.isShowing());
		assertTrue(names(notes).contains("Science Club"));
		sync(notes);
		// row fails unless exactly one live record matches, so this also checks that the add was
		// sent only once.
		JsonObject nb = row("notebooks", "name", "Science Club");
		assertEquals("4", Store.str(nb, "bg_color"));

		menu(notes, "Science Club", app.getString(R.string.button_edit));
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dialog_text_box)).setText("Robotics Club");
		edit.findViewById(R.id.vsn_color_grid_1).performClick();
		edit.findViewById(R.id.dialog_btn_positive).performClick();
		assertTrue(names(notes).contains("Robotics Club"));
		sync(notes);
		// nb is the object fetched before the rename; these checks pass only because the sync
		// updated that object rather than adding a new one.
		assertEquals("Robotics Club", Store.str(nb, "name"));
		assertEquals("5", Store.str(nb, "bg_color"));

		menu(notes, "Robotics Club", app.getString(R.string.button_delete));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		assertFalse(names(notes).contains("Robotics Club"));
		sync(notes);
		// Deletion keeps the record and sets is_deleted to "1"; row would now skip it, so the held
		// nb is read instead.
		assertEquals("1", Store.str(nb, "is_deleted"));
		assertFalse(names(notes).contains("Robotics Club"));
	}

	@Test
	public void tagsAreAddedRenamedAndDeletedOnTheServer() {
		VibeVSmartNoteActivity notes = openNotes();
		openNotebook(notes, "Lesson Ideas");
		click(notes, R.id.tab_tags);
		type(notes, R.id.drawer_edit_text, "algebra");
		click(notes, R.id.drawer_add_btn);
		// The seeded store has no tags (the refusal test counts zero), so the new tag is the
		// drawer's first row.
		assertEquals("algebra", textOf(cell(drawer(notes), 0), R.id.vsmart_tag_list_item_name));
		sync(notes);
		JsonObject tag = row("user_tags", "name", "algebra");

		openNotebook(notes, "Lesson Ideas");
		click(notes, R.id.tab_tags);
		click(cell(drawer(notes), 0), R.id.vnote_tag_list_menu_rename);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.dialog_text_box)).setText("geometry");
		rename.findViewById(R.id.dialog_btn_positive).performClick();
		sync(notes);
		assertEquals("geometry", Store.str(tag, "name"));

		openNotebook(notes, "Lesson Ideas");
		click(notes, R.id.tab_tags);
		click(cell(drawer(notes), 0), R.id.vnote_tag_list_menu_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		assertEquals(0, drawer(notes).getAdapter().getCount());
		sync(notes);
		assertEquals("1", Store.str(tag, "is_deleted"));
	}

	@Test
	public void noteIsWrittenWithColourFontAndTagThenEditedOnTheServer() {
		VibeVSmartNoteActivity notes = openNotes();
		openNotebook(notes, "Lesson Ideas");
		click(notes, R.id.vnote_add_note_btn);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Lesson Ideas", textOf(d.getWindow().getDecorView(), R.id.new_note_dialog_notebook_label));
		((EditText) d.findViewById(R.id.new_note_dialog_title_box)).setText("Number line");
		((EditText) d.findViewById(R.id.new_note_dialog_body)).setText("Mark -3 to 3 and hop.");
		// The counter shows the body's length over the limit: "Mark -3 to 3 and hop." is 21
		// characters.
		assertEquals("21/5000", textOf(d.getWindow().getDecorView(), R.id.new_note_dialog_character_counter));
		d.findViewById(R.id.new_note_color_item2).performClick();
		((Spinner) d.findViewById(R.id.new_note_dialog_font_dropdown)).setSelection(2);
		((SeekBar) d.findViewById(R.id.new_note_dialog_seekbar)).setProgress(5);
		// The spinner and seek bar values must be applied before saving; Android delivers a
		// spinner's selection callback as posted work, so pending work is run here.
		settle();
		((EditText) d.findViewById(R.id.new_note_dialog_tags_box)).setText("integers");
		d.findViewById(R.id.new_note_dialog_add_tag_btn).performClick();
		d.findViewById(R.id.new_note_save_btn).performClick();
		// titles sorts, so the expected list does not depend on grid order.
		assertEquals(List.of("Fractions warm-up", "Number line"), titles(notes));
		sync(notes);
		JsonObject note = row("user_notes", "title", "Number line");
		// The seeded Lesson Ideas notebook has id 401, as this assertion fixes.
		assertEquals("401", Store.str(note, "notebook_id"));
		assertEquals("Mark -3 to 3 and hop.", Store.str(note, "content"));
		assertEquals("4", Store.str(note, "bg_color"));
		assertEquals("2", Store.str(note, "font_type_id"));
		assertEquals("5", Store.str(note, "font_size_id"));
		JsonObject tag = row("user_tags", "name", "integers");
		// A note_tags record links the note's id to the tag's id; the next line checks it points
		// at the new tag.
		JsonObject link = row("note_tags", "user_note_id", Store.str(note, "id"));
		assertEquals(Store.str(tag, "id"), Store.str(link, "user_tag_id"));

		openNotebook(notes, "Lesson Ideas");
		noteMenu(notes, "Number line", app.getString(R.string.button_edit));
		d = ShadowDialog.getLatestDialog();
		EditText title = (EditText) d.findViewById(R.id.new_note_dialog_title_box);
		assertEquals("Number line", title.getText().toString());
		title.setText("Number line hops");
		d.findViewById(R.id.new_note_color_item6).performClick();
		d.findViewById(R.id.new_note_save_btn).performClick();
		sync(notes);
		assertEquals("Number line hops", Store.str(note, "title"));
		// Colour item 6 is stored as bg_color "0".
		assertEquals("0", Store.str(note, "bg_color"));
		// Saving an edit that leaves tags alone must keep the tag link live.
		assertEquals("0", Store.str(link, "is_deleted"));
	}

	@Test
	public void noteIsDuplicatedMovedArchivedRestoredAndDeletedOnTheServer() {
		VibeVSmartNoteActivity notes = openNotes();
		// The seeded note is taken with find, not row, so the held object can be compared by
		// identity below.
		JsonObject seeded = server.store.find("user_notes", "id", "411");
		openNotebook(notes, "Lesson Ideas");
		noteMenu(notes, "Fractions warm-up", app.getString(R.string.button_duplicate));
		assertEquals(List.of("Fractions warm-up", "Fractions warm-up"), titles(notes));
		sync(notes);
		List<JsonObject> copies = rows("user_notes", "title", "Fractions warm-up");
		assertEquals(2, copies.size());
		// Both records share the title, so the copy is told apart by object identity with the
		// seeded one.
		JsonObject copy = copies.get(0) == seeded ? copies.get(1) : copies.get(0);

		openNotebook(notes, "Lesson Ideas");
		List<VSmartUserNote> shown = notesShown(notes);
		// In the grid the seeded note has sync id 411; the copy is at whichever of the two
		// positions the seeded note is not.
		int copyPos = shown.get(0).getSync_id() == 411 ? 1 : 0;
		noteMenuAt(notes, copyPos, app.getString(R.string.button_move));
		ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
		click(targets, indexOf(targets, "General"));
		assertEquals("General", textOf(notes.getWindow().getDecorView(), R.id.vnote_notebook_name));
		// Moving switches the view to the target notebook, where only the moved copy shows.
		assertEquals(List.of("Fractions warm-up"), titles(notes));
		sync(notes);
		assertEquals(Store.str(row("notebooks", "name", "General"), "id"), Store.str(copy, "notebook_id"));

		openNotebook(notes, "Lesson Ideas");
		// Only the seeded note is left in Lesson Ideas now, so the title alone picks it.
		noteMenu(notes, "Fractions warm-up", app.getString(R.string.button_archive));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		assertEquals(List.of(), titles(notes));
		sync(notes);
		assertEquals("1", Store.str(seeded, "is_archive"));
		// The archive view lists archived notes, which is where Restore is offered.
		click(notes, R.id.vnote_archive);
		assertEquals(List.of("Fractions warm-up"), titles(notes));
		noteMenu(notes, "Fractions warm-up", app.getString(R.string.button_restore));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		assertEquals(List.of(), titles(notes));
		sync(notes);
		assertEquals("0", Store.str(seeded, "is_archive"));

		openNotebook(notes, "Lesson Ideas");
		noteMenu(notes, "Fractions warm-up", app.getString(R.string.button_delete));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		assertEquals(List.of(), titles(notes));
		sync(notes);
		assertEquals("1", Store.str(seeded, "is_deleted"));
		// Deleting the seeded note must leave the moved copy live.
		assertEquals("0", Store.str(copy, "is_deleted"));
	}

	@Test
	public void serverNoteAppearsAfterSyncAndViewsFilterByColourTagAndNotebook() {
		VibeVSmartNoteActivity notes = openNotes();
		// A deep copy of seeded note 411 keeps its notebook and owner fields; only id, title and
		// colour differ, so it lands in Lesson Ideas.
		JsonObject made = server.store.find("user_notes", "id", "411").deepCopy();
		made.addProperty("id", "499");
		made.addProperty("title", "Rainy day quiz");
		made.addProperty("bg_color", "1");
		// Appending to the store list makes the next sync hand the note to the app.
		server.store.list("user_notes").add(made);
		sync(notes);
		openNotebook(notes, "Lesson Ideas");
		assertEquals(List.of("Fractions warm-up", "Rainy day quiz"), titles(notes));

		click(notes, R.id.vnote_tool_bar_list_btn);
		ListView list = (ListView) notes.findViewById(R.id.vnote_listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, notes.findViewById(R.id.vnote_gridview).getVisibility());
		// List position 1 is the server note, since the adapter keeps the seeded note first.
		assertEquals("Rainy day quiz", textOf(cell(list, 1), R.id.vnote_list_item_title));
		click(cell(list, 1), R.id.vnote_list_menu_edit);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.new_note_dialog_tags_box)).setText("weather");
		d.findViewById(R.id.new_note_save_btn).performClick();
		click(notes, R.id.vnote_tool_bar_grid_btn);
		assertEquals(View.VISIBLE, notes.findViewById(R.id.vnote_gridview).getVisibility());

		click(notes, R.id.tab_colors);
		// The colour's drawer position is looked up by its id 1, matching the bg_color given to
		// the server note.
		click(drawer(notes), colourPos(notes, 1));
		assertEquals(List.of("Rainy day quiz"), titles(notes));
		// All contents clears the filter and brings back every note of the notebook.
		click(notes, R.id.drawer_all_contents);
		assertEquals(List.of("Fractions warm-up", "Rainy day quiz"), titles(notes));

		click(notes, R.id.tab_tags);
		click(drawer(notes), indexOf(drawer(notes), "weather"));
		assertEquals(List.of("Rainy day quiz"), titles(notes));
		click(notes, R.id.drawer_all_contents);

		click(notes, R.id.tab_notebooks);
		click(drawer(notes), indexOf(drawer(notes), "General"));
		assertEquals("General", textOf(notes.getWindow().getDecorView(), R.id.vnote_notebook_name));
		// Picking General in the notebooks tab switches notebooks, and General holds no notes
		// here.
		assertEquals(List.of(), titles(notes));
	}

	@Test
	public void ideaFromTheIdeaPadBecomesANoteInGeneral() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		tiles(home);
		click(home, R.id.lwr_bar_notification);
		Dialog pad = ShadowDialog.getLatestDialog();
		// The idea mode must be chosen before the text box is filled and saved.
		pad.findViewById(R.id.idea_pad_idea).performClick();
		((EditText) pad.findViewById(R.id.idea_pad_edit_text)).setText("Bring leaves for the science walk");
		pad.findViewById(R.id.idea_pad_save).performClick();
		ListView ideas = (ListView) pad.findViewById(R.id.idea_pad_list);
		assertEquals(1, ideas.getAdapter().getCount());
		click(ideas, 0);
		pad.findViewById(R.id.idea_pad_add_to_notes).performClick();
		VibeVSmartNoteActivity notes = follow(home, VibeVSmartNoteActivity.class);
		// The notes screen syncs as it opens, so the progress dialog is waited out before the
		// new-note dialog is read.
		waitSynced();
		Dialog d = ShadowDialog.getLatestDialog();
		// The note dialog opens prefilled: notebook General and the idea text as body.
		assertEquals("General", textOf(d.getWindow().getDecorView(), R.id.new_note_dialog_notebook_label));
		assertEquals("Bring leaves for the science walk", textOf(d.getWindow().getDecorView(), R.id.new_note_dialog_body));
		((EditText) d.findViewById(R.id.new_note_dialog_title_box)).setText("Science walk");
		d.findViewById(R.id.new_note_save_btn).performClick();
		sync(notes);
		JsonObject note = row("user_notes", "title", "Science walk");
		assertEquals("Bring leaves for the science walk", Store.str(note, "content"));
		assertEquals(Store.str(row("notebooks", "name", "General"), "id"), Store.str(note, "notebook_id"));
	}

	@Test
	public void streamPostAddedToNoteIsSavedInGeneral() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		View stream = openTile(home, "4").getView();
		ListView posts = ((PullToRefreshListView) stream.findViewById(R.id.school_stream_list_view)).getRefreshableView();
		// Posts load asynchronously, so this waits until a laid-out row shows the post's text.
		waitUntil("posts", () -> childWith(posts, "Science fair") != null);
		click(childWith(posts, "Science fair"), R.id.btn_menu);
		pick(app.getString(R.string.button_add_to_note));
		VibeVSmartNoteActivity notes = follow(home, VibeVSmartNoteActivity.class);
		waitSynced();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("General", textOf(d.getWindow().getDecorView(), R.id.new_note_dialog_notebook_label));
		// The post's text fills the title box, and the longer post body is checked on the server
		// below.
		assertEquals("Science fair", textOf(d.getWindow().getDecorView(), R.id.new_note_dialog_title_box));
		d.findViewById(R.id.new_note_save_btn).performClick();
		sync(notes);
		JsonObject note = row("user_notes", "title", "Science fair");
		assertEquals("Sign up for the science fair at the faculty room until Friday.", Store.str(note, "content"));
		assertEquals(Store.str(row("notebooks", "name", "General"), "id"), Store.str(note, "notebook_id"));
	}

	@Test
	public void emptyNamesTitlesAndRepeatedTagsAreRefused() {
		VibeVSmartNoteActivity notes = openNotes();
		// The notebook count is taken first so the end of the test can show that no refused
		// notebook reached the server.
		int notebooks = server.store.list("notebooks").size();
		click(cell(grid(notes, R.id.vnote_notebooks_gridview), 0), R.id.vsmart_notebook_add_new_btn);
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.add_notebook_ok).performClick();
		assertEquals(app.getString(R.string.error_empty_notebook_name), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.add_notebook_edittext)).setText("general");
		add.findViewById(R.id.add_notebook_ok).performClick();
		assertEquals(app.getString(R.string.error_invalid_notebook_name), ShadowToast.getTextOfLatestToast());
		// After a refusal the add dialog stays open for a new attempt.
		assertTrue(add.isShowing());
		add.findViewById(R.id.add_notebook_cancel).performClick();
		assertEquals(List.of("General", "Lesson Ideas"), names(notes));

		openNotebook(notes, "Lesson Ideas");
		click(notes, R.id.tab_tags);
		click(notes, R.id.drawer_add_btn);
		// An empty tag name shows the same empty-name message as notebooks do.
		assertEquals(app.getString(R.string.error_empty_notebook_name), ShadowToast.getTextOfLatestToast());
		assertEquals(0, drawer(notes).getAdapter().getCount());

		click(notes, R.id.vnote_add_note_btn);
		Dialog d = ShadowDialog.getLatestDialog();
		EditText tags = (EditText) d.findViewById(R.id.new_note_dialog_tags_box);
		tags.setText("poem");
		d.findViewById(R.id.new_note_dialog_add_tag_btn).performClick();
		// "Poem" after "poem" is refused, so the tag check ignores case.
		tags.setText("Poem");
		d.findViewById(R.id.new_note_dialog_add_tag_btn).performClick();
		assertEquals(app.getString(R.string.error_tag_exists), ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.new_note_dialog_body)).setText("A body without a title");
		// Saving a body with no title opens a discard prompt rather than saving.
		d.findViewById(R.id.new_note_save_btn).performClick();
		Dialog discard = ShadowDialog.getLatestDialog();
		assertEquals("Title and body required\nDiscard note", latestDialogText());
		// The negative button discards the note and closes the note dialog as well.
		discard.findViewById(R.id.dialog_btn_negative).performClick();
		assertFalse(d.isShowing());
		assertEquals(List.of("Fractions warm-up"), titles(notes));
		sync(notes);
		assertEquals(notebooks, server.store.list("notebooks").size());
		// After syncing, the server has no tags and only its 2 seeded notes: nothing refused was
		// sent.
		assertEquals(0, server.store.list("user_tags").size());
		assertEquals(2, server.store.list("user_notes").size());
	}

	@Test
	public void educationalAppsShowsItsPlaceholderAndInfoDialog() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		openTile(home, "11");
		VibeVSmartModelActivity apps = follow(home, VibeVSmartModelActivity.class);
		View image = apps.findViewById(R.id.vsmart_imageview);
		// The screen's image background must come from the placeholder drawable.
		assertEquals(R.drawable.dummy_educapps, shadowOf(image.getBackground()).getCreatedFromResId());
		image.performClick();
		assertTrue(latestDialogText().contains("This feature is coming soon!"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_neutral).performClick();
		apps.onBackPressed();
		// Going back starts the home activity again, checked as the next started activity.
		assertEquals(VSmartHomeActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
	}

	// ------------------------------------------------------------ helpers

	private VibeVSmartNoteActivity openNotes() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		// Tile "7" opens the notes activity, which follow then returns.
		openTile(home, "7");
		VibeVSmartNoteActivity notes = follow(home, VibeVSmartNoteActivity.class);
		waitSynced();
		return notes;
	}

	/** Taps the logo, which syncs with the server, and waits for the sync to finish. */
	private void sync(VibeVSmartNoteActivity notes) {
		click(notes, R.id.dashboard_logo);
		waitSynced();
	}

	private void waitSynced() {
		settle();
		// Any progress dialog still showing counts as an unfinished sync, not only one opened by
		// the sync itself.
		waitUntil("sync finished", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && d.isShowing()) return false;
			}
			return true;
		});
	}

	/** The server's live row of the teacher's list whose key has the value. */
	private JsonObject row(String list, String key, String value) {
		List<JsonObject> found = rows(list, key, value);
		// The failure message prints the whole table so a missing or doubled record can be seen.
		assertEquals(list + " " + key + "=" + value + " in " + server.store.list(list), 1, found.size());
		return found.get(0);
	}

	private List<JsonObject> rows(String list, String key, String value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : server.store.list(list)) {
			JsonObject o = e.getAsJsonObject();
			// Records of other users and records marked is_deleted "1" are skipped; records with
			// no user_id count as the teacher's.
			boolean mine = !o.has("user_id") || Store.str(o, "user_id").equals(TEACHER);
			if (mine && Store.str(o, key).equals(value) && !"1".equals(Store.str(o, "is_deleted"))) out.add(o);
		}
		return out;
	}

	private AdapterView<?> grid(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	private ListView drawer(Activity a) {
		return (ListView) a.findViewById(R.id.drawer_list_view);
	}

	/** The on-screen view of an adapter position (scrolled into view). */
	private View cell(AdapterView<?> av, int pos) {
		// setSelection scrolls the position into view before the child is looked up.
		av.setSelection(pos);
		settle();
		// The laid-out child's index is the position minus the first visible position: position 5
		// with position 3 first visible is child 2.
		int i = pos - av.getFirstVisiblePosition();
		View v = i >= 0 && i < av.getChildCount() ? av.getChildAt(i) : null;
		// When the position is not laid out, the adapter binds a fresh row view, which is not on
		// screen.
		return v != null ? v : av.getAdapter().getView(pos, null, (ViewGroup) av);
	}

	private void click(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull(v);
		v.performClick();
		settle();
	}

	@Override
	protected void click(Activity a, int id) {
		// Adds a settle after the base click so posted work from the tap has run.
		super.click(a, id);
		settle();
	}

	private void click(AdapterView<?> av, int pos) {
		// indexOf and colourPos return -1 when nothing matches, which fails here.
		assertTrue("no such item", pos >= 0);
		av.performItemClick(cell(av, pos), pos, av.getAdapter().getItemId(pos));
		settle();
	}

	/** The position of the item whose text (name or title) matches. */
	private int indexOf(AdapterView<?> av, String text) {
		for (int i = 0; i < av.getAdapter().getCount(); i++) {
			// Binds a fresh row view for each position and looks through every text under it.
			if (texts(av.getAdapter().getView(i, null, (ViewGroup) av)).contains(text)) return i;
		}
		return -1;
	}

	private int colourPos(Activity a, int colourId) {
		AdapterView<?> av = drawer(a);
		for (int i = 0; i < av.getAdapter().getCount(); i++) {
			if (((VSmartNoteBgColor) av.getAdapter().getItem(i)).getId() == colourId) return i;
		}
		return -1;
	}

	/**
	 * Unlike the base class's texts, this one also collects text views that are not visible.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** The names of the notebooks in the grid (after the add tile). */
	private List<String> names(VibeVSmartNoteActivity notes) {
		AdapterView<?> g = grid(notes, R.id.vnote_notebooks_gridview);
		List<String> out = new ArrayList<>();
		// Starts at adapter position 1 to skip the add tile.
		for (int i = 1; i < g.getAdapter().getCount(); i++) out.add(((VSmartNotebook) g.getAdapter().getItem(i)).getName());
		return out;
	}

	private void openNotebook(VibeVSmartNoteActivity notes, String name) {
		AdapterView<?> g = grid(notes, R.id.vnote_notebooks_gridview);
		// Adding 1 turns a names index into a grid position; a missing name gives 0, which the
		// assertion refuses.
		int pos = names(notes).indexOf(name) + 1;
		assertTrue(name, pos > 0);
		click(g, pos);
		// Confirms the notebook's name appears in the header after the tap.
		assertEquals(name, textOf(notes.getWindow().getDecorView(), R.id.vnote_notebook_name));
	}

	private List<VSmartUserNote> notesShown(VibeVSmartNoteActivity notes) {
		AdapterView<?> g = grid(notes, R.id.vnote_gridview);
		List<VSmartUserNote> out = new ArrayList<>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) out.add((VSmartUserNote) g.getAdapter().getItem(i));
		return out;
	}

	/** The titles of the notes shown, sorted. */
	private List<String> titles(VibeVSmartNoteActivity notes) {
		List<String> out = new ArrayList<>();
		for (VSmartUserNote n : notesShown(notes)) out.add(n.getTitle());
		java.util.Collections.sort(out);
		return out;
	}

	/** Opens a notebook's menu in the grid and picks an action. */
	private void menu(VibeVSmartNoteActivity notes, String notebook, String action) {
		// A notebook that is not found gives position 0, the add tile, whose menu view would then
		// be missing.
		int pos = names(notes).indexOf(notebook) + 1;
		click(cell(grid(notes, R.id.vnote_notebooks_gridview), pos), R.id.vsmart_notebook_grid_item_menu);
		pick(action);
	}

	private void noteMenu(VibeVSmartNoteActivity notes, String title, String action) {
		int pos = -1;
		for (int i = 0; i < notesShown(notes).size(); i++) {
			// With duplicate titles the last match wins.
			if (notesShown(notes).get(i).getTitle().equals(title)) pos = i;
		}
		noteMenuAt(notes, pos, action);
	}

	private void noteMenuAt(VibeVSmartNoteActivity notes, int pos, String action) {
		assertTrue(pos >= 0);
		click(cell(grid(notes, R.id.vnote_gridview), pos), R.id.vnote_grid_item_menu);
		pick(action);
	}

	/** Taps an item of the quick action menu shown last. */
	private void pick(String label) {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertNotNull("no menu", popup);
		assertTrue(popup.isShowing());
		// The label text view itself may not take clicks, so the loop below climbs to the nearest
		// ancestor with a click listener.
		View item = find(popup.getContentView(), label);
		assertNotNull(label + " not in menu " + texts(popup.getContentView()), item);
		while (!item.hasOnClickListeners()) item = (View) item.getParent();
		item.performClick();
		settle();
	}

	private static View childWith(ViewGroup list, String text) {
		// Only rows already laid out are searched, so callers wait for the list to fill first.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		return null;
	}

	private static View find(View v, String text) {
		// Matches the whole text exactly, not a part of it.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * A title holding the letters "null" inside a word must still arrive through sync and show
	 * like any other.
	 */
	@Test
	public void serverNoteWhoseTitleHoldsTheLettersNullAppearsAfterSync() {
		VibeVSmartNoteActivity notes = openNotes();
		JsonObject made = server.store.find("user_notes", "id", "411").deepCopy();
		made.addProperty("id", "498");
		made.addProperty("title", "Annulled field trip");
		server.store.list("user_notes").add(made);
		sync(notes);
		openNotebook(notes, "Lesson Ideas");
		// Sorted titles put "Annulled field trip" before "Fractions warm-up".
		assertEquals(List.of("Annulled field trip", "Fractions warm-up"), titles(notes));
	}
}
