/*
 * Runs the shared stream tests of SocialStreamTestBoth against the 2.5 module by supplying its
 * module, emotion and sticker classes, and adds tests for sub-groups. The sub-group tests change
 * data both through the screen and directly through apiPost, then use waitUntil until the feed,
 * the sub-group list or the server's store catches up. Each test opens the stream and first waits
 * for the two starting sub-groups before tapping anything. pickMember and tapRecyclerRow find rows
 * by their shown text and run idle after each tap.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.velvalio.vsmart.module.socialstream_v2_5.SocialStreamModule;

/** J21: the social stream on a 2.5 server (socialstream_v2_5), with sub-groups; the rest is in SocialStreamTestBoth. */
public class SocialStreamTest extends SocialStreamTestBoth {

	@Override
	protected Class<?> streamModule() {
		return SocialStreamModule.class;
	}

	@Override
	protected Class<?> emotionClass() {
		return org.velvalio.vsmart.module.socialstream_v2_5.Emotion.class;
	}

	@Override
	protected Class<?> stickerClass() {
		return org.velvalio.vsmart.module.socialstream_v2_5.Stickers.Sticker.class;
	}

	@Override
	protected boolean countsLive() {
		return true;
	}

	private android.support.v7.widget.RecyclerView subGroups() {
		return (android.support.v7.widget.RecyclerView) screen.findViewById(R.id.stream_group_list);
	}

	/** Taps the row of a RecyclerView that shows a text. */
	private void tapRecyclerRow(android.support.v7.widget.RecyclerView list, String shown) {
		// Scans every adapter position through recyclerRow and clicks the first row that shows the
		// text. If none matches, it fails with an AssertionError naming the text.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View r = recyclerRow(list, i);
			if (withText(r, shown) != null) {
				r.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + shown);
	}

	@Test
	public void aPostInAnotherSubGroupIsCountedUntilThatSubGroupIsOpened() {
		ListView feed = openStream("teacher@riverside.example", "teach123", 2);
		waitUntil("sub-groups", () -> subGroups().getAdapter().getItemCount() == 2);
		assertEquals("All students", text(recyclerRow(subGroups(), 0), R.id.subgroup_name));
		assertEquals("Math club", text(recyclerRow(subGroups(), 1), R.id.subgroup_name));

		// Posts as user 102 into sub-group 61, Math club, straight through the API. The teacher's
		// screen must learn of the post without a refresh.
		apiPost("/v1/stream/postmessage", json("user_id", "102", "group_id", "31", "sub_group_id", "61", "message", "Meeting moved to Friday", "is_message", "1"));
		// The unread badge appears on row 1 (Math club), while the open feed keeps its two posts.
		waitUntil("unread count", () -> recyclerRow(subGroups(), 1).findViewById(R.id.subgroup_notif).getVisibility() == View.VISIBLE);
		assertEquals("1", text(recyclerRow(subGroups(), 1), R.id.subgroup_notif));
		assertEquals(2, feed.getAdapter().getCount());

		tapRecyclerRow(subGroups(), "Math club");
		// The newest post comes first, at row 0.
		waitUntil("sub-group feed", () -> feed.getAdapter().getCount() == 2 && "Meeting moved to Friday".equals(text(row(feed, 0), R.id.tv_body)));
		assertEquals("Math club meets on Thursday after class.", text(row(feed, 1), R.id.tv_body));
		assertEquals("Math club", text(screen, R.id.social_stream_group_name_etxt));
		// Opening the sub-group clears its badge.
		waitUntil("count cleared", () -> recyclerRow(subGroups(), 1).findViewById(R.id.subgroup_notif).getVisibility() == View.GONE);
	}

	/** Opens the member picker, taps the named member and closes the picker with the given button. */
	private void pickMember(String name, int closeButton) {
		screen.findViewById(R.id.social_stream_add_members_btn).performClick();
		idle();
		Dialog picker = shownDialog();
		tapRecyclerRow((android.support.v7.widget.RecyclerView) picker.findViewById(R.id.social_stream_add_member_list), name);
		// Done keeps the pick; the cancel test shows that Cancel drops it.
		picker.findViewById(closeButton).performClick();
		idle();
	}

	@Test
	public void aTeacherMakesASubGroupPostsInItRenamesItChangesItsMembersAndRemovesIt() {
		ListView feed = openStream("teacher@riverside.example", "teach123", 2);
		waitUntil("sub-groups", () -> subGroups().getAdapter().getItemCount() == 2);
		android.support.v7.widget.RecyclerView members = (android.support.v7.widget.RecyclerView) screen.findViewById(R.id.social_stream_members_list);

		// The new sub-group form reuses the group name field for the sub-group's name.
		screen.findViewById(R.id.social_stream_add_subgroup_btn).performClick();
		((EditText) screen.findViewById(R.id.social_stream_group_name_etxt)).setText("Fractions club");
		pickMember("Liza Garcia", R.id.done);
		assertEquals(1, members.getAdapter().getItemCount());
		assertEquals("Liza Garcia", text(recyclerRow(members, 0), R.id.social_stream_member_name));
		screen.findViewById(R.id.social_stream_subgroup_save).performClick();
		waitUntil("sub-group stored", () -> server.store.find("stream_subgroups", "name", "Fractions club") != null);
		JsonObject made = server.store.find("stream_subgroups", "name", "Fractions club");
		String subId = made.get("id").getAsString();
		// Members are stored as a JSON array of ids; Liza Garcia is "104".
		assertEquals("[\"104\"]", made.get("members").toString());
		assertEquals("31", made.get("group_id").getAsString());
		waitUntil("listed", () -> subGroups().getAdapter().getItemCount() == 3);

		tapRecyclerRow(subGroups(), "Fractions club");
		waitUntil("empty sub-group feed", () -> feed.getAdapter().getCount() == 0);
		Dialog post = newPostDialog();
		((EditText) post.findViewById(R.id.post_box)).setText("Practice set 1 is due Monday.");
		post.findViewById(R.id.post_btn).performClick();
		waitUntil("post stored", () -> server.store.find("stream_messages", "message", "Practice set 1 is due Monday.") != null);
		// The post carries the new sub-group's id.
		assertEquals(subId, server.store.find("stream_messages", "message", "Practice set 1 is due Monday.").get("sub_group_id").getAsString());
		waitUntil("post in the sub-group's feed", () -> feed.getAdapter().getCount() == 1);

		screen.findViewById(R.id.social_stream_group_edit_btn).performClick();
		// Edit loads the saved members, so the list shows Liza again before Jose is added.
		waitUntil("old members", () -> members.getAdapter().getItemCount() == 1);
		pickMember("Jose Reyes", R.id.done);
		// Removes row 0, Liza, after confirmation, leaving only Jose, whose stored id is "102".
		recyclerRow(members, 0).findViewById(R.id.social_stream_member_remove_btn).performClick();
		idle();
		shownDialog().findViewById(R.id.dialog_btn_positive).performClick();
		idle();
		assertEquals(1, members.getAdapter().getItemCount());
		assertEquals("Jose Reyes", text(recyclerRow(members, 0), R.id.social_stream_member_name));
		((EditText) screen.findViewById(R.id.social_stream_group_name_etxt)).setText("Fractions team");
		screen.findViewById(R.id.social_stream_subgroup_save).performClick();
		waitUntil("update stored", () -> "Fractions team".equals(row("stream_subgroups", subId).get("name").getAsString()));
		assertEquals("[\"102\"]", row("stream_subgroups", subId).get("members").toString());
		// The renamed sub-group stays at row 2 of the list.
		waitUntil("renamed in the list", () -> "Fractions team".equals(text(recyclerRow(subGroups(), 2), R.id.subgroup_name)));

		recyclerRow(subGroups(), 2).performLongClick();
		idle();
		shownDialog().findViewById(R.id.dialog_btn_positive).performClick();
		// Removal only sets is_deleted to "1"; the record stays in the store.
		waitUntil("removal stored", () -> "1".equals(row("stream_subgroups", subId).get("is_deleted").getAsString()));
		waitUntil("gone from the list", () -> subGroups().getAdapter().getItemCount() == 2);
		// After the removal the screen returns to the first sub-group, so the next post stores
		// sub_group_id "0" rather than the removed id.
		waitUntil("back on the first sub-group", () -> "All students".equals(text(screen, R.id.social_stream_group_name_etxt)));
		post = newPostDialog();
		((EditText) post.findViewById(R.id.post_box)).setText("Practice set 2 is due Friday.");
		post.findViewById(R.id.post_btn).performClick();
		waitUntil("post stored", () -> server.store.find("stream_messages", "message", "Practice set 2 is due Friday.") != null);
		assertEquals("0", server.store.find("stream_messages", "message", "Practice set 2 is due Friday.").get("sub_group_id").getAsString());
	}

	@Test
	public void cancelInTheMemberPickerKeepsTheMembersChosenBefore() {
		openStream("teacher@riverside.example", "teach123", 2);
		waitUntil("sub-groups", () -> subGroups().getAdapter().getItemCount() == 2);
		android.support.v7.widget.RecyclerView members = (android.support.v7.widget.RecyclerView) screen.findViewById(R.id.social_stream_members_list);
		screen.findViewById(R.id.social_stream_add_subgroup_btn).performClick();
		pickMember("Liza Garcia", R.id.done);

		pickMember("Jose Reyes", R.id.cancel);
		// Cancel leaves the member list exactly as it was after the first pick.
		assertEquals(1, members.getAdapter().getItemCount());
		assertEquals("Liza Garcia", text(recyclerRow(members, 0), R.id.social_stream_member_name));
	}

	@Test
	public void aStudentSeesSubGroupsMadeAndRemovedForThemLive() {
		openStream("student@riverside.example", "learn123", 2);
		waitUntil("sub-groups", () -> subGroups().getAdapter().getItemCount() == 2);
		// Creates a sub-group through the API as user 101 in group 31, with the student "102" as
		// its only member.
		JsonObject group = json("user_id", "101", "group_id", "31", "name", "Fractions club");
		com.google.gson.JsonArray members = new com.google.gson.JsonArray();
		members.add("102");
		group.add("members", members);
		// The new sub-group's id is read from records.data.id in the response.
		String subId = apiPost("/v1/stream/post-add-sub-group", group).getAsJsonObject("records").getAsJsonObject("data").get("id").getAsString();
		waitUntil("new sub-group", () -> subGroups().getAdapter().getItemCount() == 3 && "Fractions club".equals(text(recyclerRow(subGroups(), 2), R.id.subgroup_name)));
		// A student has no button for adding sub-groups.
		assertEquals(View.GONE, screen.findViewById(R.id.social_stream_add_subgroup_btn).getVisibility());

		// Removal is posted with the sub-group's id in the path, and the student's list shrinks
		// back to two.
		apiPost("/v1/stream/post-remove-sub-group/" + subId, json("user_id", "101"));
		waitUntil("sub-group gone", () -> subGroups().getAdapter().getItemCount() == 2);
	}
}
