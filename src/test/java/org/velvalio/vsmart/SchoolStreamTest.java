/*
 * Runs the school stream module as the teacher against the stub server. Each test signs in, opens
 * tile "4", waits for the feed and then acts through the rows' buttons, dialogs and popup menus.
 * It checks both what the list shows (through column, row and rowWith) and the rows in the server
 * store. Posts, comments and stars made by other users with apiPost reach the app live over its
 * socket connection, so the tests that depend on them call waitConnected first. Every asynchronous
 * effect is awaited with waitUntil rather than read at once.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vsmart.module.schoolstream_v2_5.SchoolStreamModule;
import org.velvalio.vsmart.module.schoolstream_v2_5.VsmartAnnouncementAdapter;

import stubserver.Store;

/** J22 school stream on a 2.5 server, as the teacher: the feed, posts, comments, stars, live events, announcements. */
public class SchoolStreamTest extends SchoolStreamTestBase {

	/** Signs the teacher in and opens the school stream tile; returns the module's view once the feed shows. */
	private View openStream(int posts) {
		// The teacher's user id on the server is 101, as the stored rows show below.
		VSmartHomeActivity home = loginAs(TEACHER, "teach123");
		android.support.v4.app.Fragment module = openTile(home, "4");
		assertTrue(String.valueOf(module), module instanceof SchoolStreamModule);
		ListView feed = feed(module.getView());
		// Waits for the full count so that later row lookups by index or title find every post.
		waitUntil(posts + " posts", () -> feed.getAdapter() != null && feed.getAdapter().getCount() == posts);
		return module.getView();
	}

	private Dialog newPost(View module, String title, String message) {
		// The new-post button opens the composer as the latest dialog.
		module.findViewById(R.id.school_stream_new_post).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.post_title_box)).setText(title);
		((EditText) d.findViewById(R.id.post_box)).setText(message);
		return d;
	}

	/** Waits until the app's socket.io connection has had the "online" event: the teacher's own post says so. */
	private void waitConnected(ListView feed) {
		String online = app.getString(R.string.label_online);
		// The online label appears on the teacher's own post only after the socket has reported
		// them online.
		waitUntil("online", () -> textOf(rowWith(feed, R.id.tv_title, "Welcome back"), R.id.tv_online_status).startsWith(online));
	}

	@Test
	public void teacherPostsWithATitleAndItLeadsTheFeed() {
		View module = openStream(2);
		ListView feed = feed(module);
		// The feed lists the newest post first.
		assertEquals(Arrays.asList("Science fair", "Welcome back"), column(feed, R.id.tv_title));
		assertEquals("Ana Cruz", textOf(row(feed, 0), R.id.tv_name));

		newPost(module, "Field trip", "Bring a packed lunch on Friday.").findViewById(R.id.post_btn).performClick();

		// The new post is shown once the server has saved it, so the test waits for it to lead the
		// feed.
		waitUntil("the post leads the feed", () -> "Field trip".equals(column(feed, R.id.tv_title).get(0)));
		assertEquals("Bring a packed lunch on Friday.", textOf(row(feed, 0), R.id.tv_body));
		assertEquals("Maria Santos", textOf(row(feed, 0), R.id.tv_name));
		assertEquals(app.getString(R.string.msg_posted_successfully), ShadowToast.getTextOfLatestToast());
		JsonObject post = one("stream_messages", "b_title", "Field trip");
		assertEquals("Bring a packed lunch on Friday.", Store.str(post, "message"));
		// Posts go to group 1, which is the group this feed shows.
		assertEquals("1", Store.str(post, "group_id"));
		assertEquals("101", Store.str(post, "user_id"));
	}

	@Test
	public void commentAndStarReachTheServerAndTheScreen() {
		ListView feed = feed(openStream(2));
		waitConnected(feed);
		rowWith(feed, R.id.tv_title, "Science fair").findViewById(R.id.btn_comment).performClick();
		Dialog comments = ShadowDialog.getLatestDialog();
		((EditText) comments.findViewById(R.id.comment_box)).setText("Count me in");
		comments.findViewById(R.id.comment_btn).performClick();

		// the new comment comes back to the open dialog over socket.io
		ListView thread = (ListView) comments.findViewById(R.id.comment_list_view);
		// The comment is not added locally; it appears in the open dialog only after the socket
		// sends it back.
		waitUntil("comment shown", () -> thread.getAdapter().getCount() == 1 && text(row(thread, 0)).contains("Count me in"));
		JsonObject comment = one("stream_comments", "comment", "Count me in");
		assertEquals("402", Store.str(comment, "message_id"));
		assertEquals("101", Store.str(comment, "user_id"));
		comments.dismiss();

		rowWith(feed, R.id.tv_title, "Science fair").findViewById(R.id.btn_star).performClick();
		// The star count and button text change only after the server confirms the like.
		waitUntil("starred", () -> textOf(rowWith(feed, R.id.tv_title, "Science fair"), R.id.tv_info_like).equals("1 Star"));
		View row = rowWith(feed, R.id.tv_title, "Science fair");
		assertEquals(app.getString(R.string.button_unstar), textOf(row, R.id.tv_star));
		assertEquals("1 Comment", textOf(row, R.id.tv_info_comment));
		JsonObject like = one("stream_likes", "content_id", "402");
		assertEquals("101", Store.str(like, "user_id"));
		assertEquals("1", Store.str(like, "is_message"));
	}

	@Test
	public void aRecycledRowGetsItsOwnStarButtonBack() {
		ListView feed = feed(openStream(2));
		waitConnected(feed);
		// the list reuses the first post's row for the second post and builds a fresh row for the first
		View recycled = feed.getAdapter().getView(1, row(feed, 0), feed);
		// Position 0 is then drawn with a new view, as a scrolling list would do.
		row(feed, 0);
		assertEquals("Welcome back", textOf(recycled, R.id.tv_title));
		recycled.findViewById(R.id.btn_star).performClick();
		waitUntil("star button back", () -> recycled.findViewById(R.id.btn_star).isEnabled());
		// The star on the reused view must be recorded for 401, the post it now shows, not 402.
		assertEquals("401", Store.str(one("stream_likes", "user_id", "101"), "content_id"));
	}

	@Test
	public void ownPostIsEditedThenDeletedWhileOthersOfferOnlyAddToNote() {
		ListView feed = feed(openStream(2));
		waitConnected(feed);
		// menu() with null returns the popup's items; another teacher's post offers only Add to
		// note.
		assertEquals(app.getString(R.string.button_add_to_note) + " | ", menu(rowWith(feed, R.id.tv_title, "Science fair"), null));
		// The popup stays open after it is read, so it is dismissed before the next menu.
		shadowOf(app).getLatestPopupWindow().dismiss();

		menu(rowWith(feed, R.id.tv_title, "Welcome back"), app.getString(R.string.button_edit));
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("Welcome back", textOf(edit.getWindow().getDecorView(), R.id.post_title_box));
		assertEquals("Classes start on Monday. Please bring your school ID.", textOf(edit.getWindow().getDecorView(), R.id.post_box));
		((EditText) edit.findViewById(R.id.post_box)).setText("Classes start on Tuesday. Please bring your school ID.");
		edit.findViewById(R.id.post_btn).performClick();
		waitUntil("edit shown", () -> textOf(rowWith(feed, R.id.tv_title, "Welcome back"), R.id.tv_body).startsWith("Classes start on Tuesday"));
		// The edit is saved on the server under the same post id, 401.
		assertEquals("Classes start on Tuesday. Please bring your school ID.", Store.str(one("stream_messages", "id", "401"), "message"));

		menu(rowWith(feed, R.id.tv_title, "Welcome back"), app.getString(R.string.button_delete));
		assertTrue(latestDialogText(), latestDialogText().contains("Are you sure you want to delete this post?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		waitUntil("post gone", () -> column(feed, R.id.tv_title).equals(Arrays.asList("Science fair")));
		// Deleting only sets is_deleted on the server; the other post is left unchanged.
		assertEquals("1", Store.str(one("stream_messages", "id", "401"), "is_deleted"));
		assertEquals("Science fair", Store.str(one("stream_messages", "id", "402"), "b_title"));
	}

	@Test
	public void olderPostsAreLoadedAtTheEndOfTheFeed() {
		// With pagination set to 1, each page holds one post, so the feed starts with just the
		// newest post.
		synchronized (server.store) {
			server.store.find("settings", "setting_name", "pagination").addProperty("setting_value", "1");
		}
		VSmartHomeActivity home = loginAs(TEACHER, "teach123");
		View module = openTile(home, "4").getView();
		ListView feed = feed(module);
		waitUntil("first page", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
		// Selecting the last row brings the list to its end, which loads the next, older page.
		feed.setSelection(feed.getAdapter().getCount() - 1);
		waitUntil("older post appended", () -> feed.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Science fair", "Welcome back"), column(feed, R.id.tv_title));
		settle();

		// pulled down: the first page again, then the older post at the end, each told to the list on
		// the UI thread (a device ends the app otherwise)
		final List<Integer> counts = new CopyOnWriteArrayList<>();
		final List<Thread> threads = new CopyOnWriteArrayList<>();
		final ListAdapter adapter = feed.getAdapter();
		// The observer records the thread and item count for each change the list is told about.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				threads.add(Thread.currentThread());
				counts.add(adapter.getCount());
			}
		});
		((PullToRefreshListView) module.findViewById(R.id.school_stream_list_view)).setRefreshing();
		// A refresh first reloads page one (count 1) and then appends the older post (count 2).
		waitUntil("older post appended again", () -> counts.contains(1) && counts.get(counts.size() - 1) == 2);
		// Every change notice must have come on the main looper's thread.
		for (Thread thread : threads) assertEquals(Looper.getMainLooper().getThread(), thread);
		assertEquals(Arrays.asList("Science fair", "Welcome back"), column(feed, R.id.tv_title));
	}

	@Test
	public void anotherTeachersPostArrivesLiveAndWhoIsOnlineShows() {
		ListView feed = feed(openStream(2));
		waitConnected(feed);
		JsonObject body = new JsonObject();
		body.addProperty("user_id", "103");
		body.addProperty("group_id", "1");
		body.addProperty("b_title", "Library hours");
		body.addProperty("message", "The library is open until 6 pm this week.");
		body.addProperty("is_message", "1");
		// User 103 posts into group 1, so the post reaches this feed live.
		apiPost("/v1/stream/postmessage", body);

		waitUntil("live post", () -> column(feed, R.id.tv_title).equals(Arrays.asList("Library hours", "Science fair", "Welcome back")));
		View live = row(feed, 0);
		assertEquals("The library is open until 6 pm this week.", textOf(live, R.id.tv_body));
		assertEquals("Ana Cruz", textOf(live, R.id.tv_name));
		// The live row shows the poster's status, which is offline.
		assertEquals(app.getString(R.string.label_offline), textOf(live, R.id.tv_online_status));
	}

	@Test
	public void liveStarsOnAnotherGroupsPostAndOnACommentKeepTheStreamRunning() {
		ListView feed = feed(openStream(2));
		waitConnected(feed);
		// a star on a Mathematics 7 post, which this feed does not hold
		JsonObject star = new JsonObject();
		star.addProperty("user_id", "104");
		star.addProperty("content_id", "404");
		star.addProperty("is_message", "1");
		apiPost("/v1/stream/postlike", star);

		// a star on a comment before the teacher has opened any comments
		JsonObject comment = new JsonObject();
		comment.addProperty("user_id", "103");
		comment.addProperty("message_id", "402");
		comment.addProperty("comment", "Posters are due Monday");
		apiPost("/v1/stream/postcomment", comment);
		waitUntil("live comment", () -> textOf(rowWith(feed, R.id.tv_title, "Science fair"), R.id.tv_info_comment).equals("1 Comment"));
		JsonObject commentStar = new JsonObject();
		commentStar.addProperty("user_id", "104");
		// The comment's id is read back from the store, since the server assigns it.
		commentStar.addProperty("content_id", Store.str(one("stream_comments", "comment", "Posters are due Monday"), "id"));
		commentStar.addProperty("is_message", "0");
		apiPost("/v1/stream/postlike", commentStar);
		settle();

		rowWith(feed, R.id.tv_title, "Science fair").findViewById(R.id.btn_comment).performClick();
		ListView thread = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.comment_list_view);
		// The comment's star is only counted in the thread when the dialog opens, so it shows
		// "(1)" after the live star above.
		waitUntil("comment starred", () -> textOf(row(thread, 0), R.id.tv_star).equals("(1)"));
		// The feed still holds the same two posts, so the live events have not disturbed it.
		assertEquals(Arrays.asList("Science fair", "Welcome back"), column(feed, R.id.tv_title));
	}

	@Test
	public void announcementIsAddedToTheCalendarOnceAndOwnOnesOfferNoAdding() {
		View module = openStream(2);
		ListView list = feed(module);
		module.findViewById(R.id.school_stream_tab_school_announcement).performClick();
		// The same list view switches to the announcement adapter, so the wait checks the
		// adapter's type as well as its count.
		waitUntil("announcements", () -> list.getAdapter() instanceof VsmartAnnouncementAdapter && list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Science department meeting", "Parent-teacher conference"), column(list, R.id.tv_title));
		// The new-post button is hidden on the announcement tab.
		assertEquals(View.GONE, module.findViewById(R.id.school_stream_new_post).getVisibility());

		View own = rowWith(list, R.id.tv_title, "Parent-teacher conference");
		// The teacher's own announcement has no add-to-calendar button.
		assertEquals(View.GONE, own.findViewById(R.id.tv_addToCalendar).getVisibility());
		View meeting = rowWith(list, R.id.tv_title, "Science department meeting");
		assertEquals("Sep 15 2025", textOf(meeting, R.id.tv_Month) + " " + textOf(meeting, R.id.tv_Day) + " " + textOf(meeting, R.id.tv_year));
		assertEquals("Ana Cruz", textOf(meeting, R.id.tv_Name));
		assertEquals(View.VISIBLE, meeting.findViewById(R.id.tv_addToCalendar).getVisibility());
		meeting.findViewById(R.id.tv_addToCalendar).performClick();
		waitUntil("saved", () -> latestDialogText().contains("Science department meeting has been successfully saved to your Calendar"));
		// The event is stored for the teacher and linked to announcement 305.
		JsonObject event = one("events", "announcement_id", "305");
		assertEquals("101", Store.str(event, "user_id"));
		assertEquals("Science department meeting", Store.str(event, "title"));
		assertEquals("2025-09-15 15:00:00", Store.str(event, "event_start"));
		ShadowDialog.getLatestDialog().dismiss();

		// A second add is refused by checking for an existing event, so the store still holds one
		// row.
		meeting.findViewById(R.id.tv_addToCalendar).performClick();
		waitUntil("refused", () -> latestDialogText().contains("Science department meeting is already in your calendar"));
		assertEquals(1, stored("events", "announcement_id", "305").size());
	}

	@Test
	public void emptyTitleAndVulgarWordsAreRefusedBeforePosting() {
		View module = openStream(2);
		// The post count is taken first so that the end of the test can show that neither refused
		// post reached the server.
		int posts = count("stream_messages");

		newPost(module, "", "Bring a packed lunch on Friday.").findViewById(R.id.post_btn).performClick();
		waitUntil("empty title refused", () -> app.getString(R.string.msg_cannot_post_empty_title).equals(ShadowToast.getTextOfLatestToast()));

		Dialog d = newPost(module, "Reminder", "Do not be stupid on the bus.");
		// Each letter of the vulgar word is masked as it is typed: six letters become six
		// asterisks.
		assertEquals("Do not be ****** on the bus.", textOf(d.getWindow().getDecorView(), R.id.post_box));
		d.findViewById(R.id.post_btn).performClick();
		waitUntil("vulgar words refused", () -> app.getString(R.string.msg_cannot_post_vulgar_words).equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertEquals(posts, count("stream_messages"));
		assertEquals(Arrays.asList("Science fair", "Welcome back"), column(feed(module), R.id.tv_title));
	}
}
