/*
 * Exercises the home screen's shortcut bar against the test server: the calendar dialog, the idea
 * pad and the people dialog. Each one is opened by clicking a bar button and found by dialogWith
 * through a view id in its layout. Idea pad results are checked both on screen and in the local
 * VSmartIdeaPadDB for user 102. Events, posts and profile statistics come from the server's store.
 * The idea helpers are meant to be used in order: ideaPad opens the dialog, newIdea adds a row,
 * and ideaAction finds that row by its exact text before choosing an action from the drawer.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.db.VSmartIdeaPadDB;
import org.velvalio.vibereader.model.VSmartIdeaPadItem;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;

import stubserver.Store;

/** The shortcut bar: J14 calendar events, J15 idea pad, J16 people. */
public class ShortcutsTest extends ProfileShortcutsTestCase {

	@Test
	public void calendarListsTheUsersEventsAndRefreshes() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		click(home, R.id.lwr_bar_calender);
		Dialog d = dialogWith(R.id.calendar_parent);
		PullToRefreshListView ptr = (PullToRefreshListView) d.findViewById(R.id.calendar_pop_up_list_view);
		ListView list = ptr.getRefreshableView();
		String shown = rows(list);
		// Passing the rendered rows as the message shows what was actually listed if the count is
		// wrong.
		assertEquals(shown, 2, list.getAdapter().getCount());
		assertTrue(shown, shown.contains("Quiz on fractions for Grade 7 - Rizal") && shown.contains("Sep 19, 2025"));
		assertFalse(shown, shown.contains("Room 204"));
		// The empty-state text stays hidden while the list has rows.
		assertEquals(View.GONE, d.findViewById(R.id.calendar_pop_up_text_view).getVisibility());

		// an event added on the server meanwhile shows after a pull to refresh
		JsonObject ev = server.store.find("events", "id", "305").deepCopy();
		ev.addProperty("id", "399");
		ev.addProperty("user_id", "101");
		ev.addProperty("details", "Faculty meeting in the library");
		server.store.list("events").add(ev);
		ptr.setRefreshing();
		// Waits for both the third row and the end of refreshing, so the check below runs after
		// the refresh has finished.
		waitUntil("refreshed list", () -> list.getAdapter().getCount() == 3 && !ptr.isRefreshing());
		assertTrue(rows(list).contains("Faculty meeting in the library"));
	}

	/** Opens the idea pad from the shortcut bar. */
	private Dialog ideaPad(VSmartHomeActivity home) {
		click(home, R.id.lwr_bar_notification);
		// The idea pad is found by its root view id.
		return dialogWith(R.id.idea_pad_root);
	}

	private static ListView ideas(Dialog pad) {
		return (ListView) pad.findViewById(R.id.idea_pad_list);
	}

	/**
	 * Opens the editor, types the text and saves it. With empty text, the pad shows a "No idea"
	 * toast and stores nothing.
	 */
	private void newIdea(Dialog pad, String text) {
		pad.findViewById(R.id.idea_pad_idea).performClick();
		type(pad, R.id.idea_pad_edit_text, text);
		pad.findViewById(R.id.idea_pad_save).performClick();
	}

	/** Taps the idea in the list and picks an action from the drawer. */
	private void ideaAction(Dialog pad, String idea, int action) {
		ListView list = ideas(pad);
		// The loop has no end check and stops only at a match, so the idea must already be in the
		// list.
		int pos = 0;
		while (!((VSmartIdeaPadItem) list.getAdapter().getItem(pos)).getIdea().equals(idea)) pos++;
		// Selecting the row comes first; then the drawer is opened and the chosen action is
		// tapped.
		tapRow(list, pos);
		pad.findViewById(R.id.idea_pad_action).performClick();
		pad.findViewById(action).performClick();
	}

	@Test
	public void ideasAreAddedEditedAndDeleted() {
		VSmartHomeActivity home = loginAs("student@riverside.example", "learn123");
		Dialog pad = ideaPad(home);
		newIdea(pad, "");
		waitForToast("No idea");
		assertTrue(VSmartIdeaPadDB.getAllIdeaPadItems(102).isEmpty());

		newIdea(pad, "Plants need light");
		waitForToast("Save idea success");
		assertEquals(View.VISIBLE, ideas(pad).getVisibility());
		// Each row shows the idea followed by its word count, here three words for "Plants need
		// light".
		assertEquals("Plants need light 3 words \n", rows(ideas(pad)));

		tapRow(ideas(pad), 0);
		EditText text = (EditText) pad.findViewById(R.id.idea_pad_edit_text);
		assertEquals("Plants need light", text.getText().toString());
		text.setText("Plants need light and water");
		// The word counter updates as the text changes: five words after the edit.
		assertEquals("5", ((TextView) pad.findViewById(R.id.idea_pad_word_counter)).getText().toString());
		// Back saves the edit over the existing item, so the database still holds one item, not a
		// second copy.
		pad.findViewById(R.id.idea_pad_back).performClick();
		List<VSmartIdeaPadItem> stored = VSmartIdeaPadDB.getAllIdeaPadItems(102);
		assertEquals(1, stored.size());
		assertEquals("Plants need light and water", stored.get(0).getIdea());
		assertEquals("Plants need light and water 5 words \n", rows(ideas(pad)));

		ideaAction(pad, "Plants need light and water", R.id.idea_pad_delete);
		// Delete asks for confirmation before removing the idea from the list and the database.
		Dialog confirm = dialogWith(R.id.dialog_btn_positive);
		confirm.findViewById(R.id.dialog_btn_positive).performClick();
		waitForToast("Delete idea success");
		assertEquals(0, ideas(pad).getAdapter().getCount());
		assertTrue(VSmartIdeaPadDB.getAllIdeaPadItems(102).isEmpty());
	}

	@Test
	public void ideaGoesToNotesAndToAMail() {
		VSmartHomeActivity home = loginAs("student@riverside.example", "learn123");
		Dialog pad = ideaPad(home);
		newIdea(pad, "Science fair topic: plant growth");

		ideaAction(pad, "Science fair topic: plant growth", R.id.idea_pad_email);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		// The email action starts a chooser, and the real mail intent travels inside it as
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// Spaces in the body are encoded as %20, while the colon is left unencoded.
		assertTrue(mail.getDataString(), mail.getDataString().endsWith("body=Science%20fair%20topic:%20plant%20growth"));

		ideaAction(pad, "Science fair topic: plant growth", R.id.idea_pad_add_to_notes);
		// Add to notes closes the pad and opens the note activity with a new note that holds the
		// idea.
		assertFalse(pad.isShowing());
		follow(home, VibeVSmartNoteActivity.class);
		Dialog note = dialogWith(R.id.new_note_dialog_body);
		assertEquals("Science fair topic: plant growth", ((EditText) note.findViewById(R.id.new_note_dialog_body)).getText().toString());
	}

	/**
	 * Returns the user's last post in store order, or null if that user never posted.
	 */
	private static JsonObject lastPostBy(Store st, String uid) {
		JsonObject last = null;
		for (JsonElement e : st.list("stream_messages")) {
			if (Store.str(e.getAsJsonObject(), "user_id").equals(uid)) last = e.getAsJsonObject();
		}
		return last;
	}

	private String postStatus() {
		final String[] msg = new String[1];
		waitUntil("post status", () -> {
			android.app.AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			// The progress dialog shown while posting is itself an AlertDialog, so it is skipped;
			// otherwise its message would be read instead of the result.
			if (a == null || !a.isShowing() || a instanceof android.app.ProgressDialog) return false;
			msg[0] = shadowOf(a).getMessage().toString();
			return true;
		});
		// Dismissing the dialog makes the next call wait for a new result dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return msg[0];
	}

	@Test
	public void ideaIsPostedToTheFirstGroupUnlessItHasABadWord() {
		VSmartHomeActivity home = loginAs("student@riverside.example", "learn123");
		// Counting beforehand proves that the refused post wrote nothing to the store.
		int before = server.store.list("stream_messages").size();
		Dialog pad = ideaPad(home);
		newIdea(pad, "This quiz is stupid");
		ideaAction(pad, "This quiz is stupid", R.id.idea_pad_post_to_ss);
		assertEquals("Unable to post message containing bad words.", postStatus());
		assertEquals(before, server.store.list("stream_messages").size());

		pad = ideaPad(home);
		newIdea(pad, "Who wants to review fractions together?");
		ideaAction(pad, "Who wants to review fractions together?", R.id.idea_pad_post_to_ss);
		assertEquals("Post success.", postStatus());
		JsonObject post = lastPostBy(server.store, "102");
		assertEquals("Who wants to review fractions together?", Store.str(post, "message"));
		// The post lands in group 31, which the test name calls the first group.
		assertEquals("31", Store.str(post, "group_id"));
		assertEquals(before + 1, server.store.list("stream_messages").size());
	}

	@Test
	public void studentSeesClassmatesAndTeachersAndAPersonsProfile() {
		VSmartHomeActivity home = loginAs("student@riverside.example", "learn123");
		click(home, R.id.lwr_bar_profile);
		Dialog d = dialogWith(R.id.people_root);
		ListView people = (ListView) d.findViewById(R.id.dialog_people_list_view);
		// The All tab lists the teachers first, then the classmates.
		assertEquals("Maria Santos \nAna Cruz \nLiza Garcia \n", rows(people));
		d.findViewById(R.id.dialog_tab_classmates).performClick();
		assertEquals("Liza Garcia \n", rows(people));
		d.findViewById(R.id.dialog_tab_teachers).performClick();
		assertEquals("Maria Santos \nAna Cruz \n", rows(people));

		d.findViewById(R.id.dialog_tab_all).performClick();
		// Row 2 of the All tab is Liza Garcia.
		tapRow(people, 2);
		View root = d.getWindow().getDecorView();
		assertEquals(View.VISIBLE, d.findViewById(R.id.dialog_profile).getVisibility());
		assertEquals("Liza Garcia", textOf(root, R.id.dialog_profile_name));
		assertEquals("Student", textOf(root, R.id.dialog_profile_position));
		// Liza's stream activity in the stand-in: one comment, one like given
		waitUntil("statistics", () -> "1".equals(textOf(root, R.id.dialog_profile_liked_by_me_count)));
		assertEquals("0", textOf(root, R.id.dialog_profile_posted_topics_count));
		assertEquals("1", textOf(root, R.id.dialog_profile_replied_topics_count));
	}

	@Test
	public void teacherPicksASectionToSeeItsPeople() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		click(home, R.id.lwr_bar_profile);
		Dialog d = dialogWith(R.id.people_root);
		ListView sections = (ListView) d.findViewById(R.id.dialog_section_list_view);
		assertEquals(View.VISIBLE, sections.getVisibility());
		// A teacher sees a section list instead of the tabs.
		assertEquals(View.GONE, d.findViewById(R.id.dialog_tab_parent).getVisibility());
		assertEquals("Teacher \nGrade 7 - Rizal \n", rows(sections));
		// Row 1 is the "Grade 7 - Rizal" section.
		tapRow(sections, 1);
		ListView people = (ListView) d.findViewById(R.id.dialog_people_list_view);
		assertEquals(View.VISIBLE, people.getVisibility());
		assertEquals("Jose Reyes \nLiza Garcia \n", rows(people));
	}
}
