/*
 * Drives the home screen's notification list under Robolectric against the stub server, then
 * checks both what the UI shows and the rows stored on the server. Each test logs in first and
 * waits for the unread badge to show the seeded notification before it acts. The helpers open the
 * notification popup, read the badge, and find the list inside the detail dialog. The tests cover
 * these flows: a live notification that marks itself seen when opened, starring and commenting on
 * a notification's post, paging older notifications on scroll, and a sub-group notification that
 * opens the social stream.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;

/** J17 on a 2.5 server: NotificationHandler, NotificationDB, NotificationSocket (globalNotif). */
public class NotificationTest extends SocialStreamTestCase {

	/** Opens the notification list from the shortcut bar; returns its list view. */
	protected ListView openList(VSmartHomeActivity home) {
		click(home, R.id.lwr_bar_settings);
		// The popup is shown only after the click's work has run on the main looper, so
		// getLatestPopupWindow would not find it without this idle.
		idle();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertNotNull("notification list", popup);
		assertTrue(popup.isShowing());
		// The adapter and rows live on the inner list of the pull-to-refresh wrapper, not on the
		// wrapper itself.
		return ((PullToRefreshListView) popup.getContentView().findViewById(R.id.notification_list)).getRefreshableView();
	}

	protected String badge(VSmartHomeActivity home) {
		TextView t = (TextView) home.findViewById(R.id.notif_count);
		// A hidden badge reads as "", so tests can check for "no badge" and a count with one
		// string comparison.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** The post detail dialog's list (the notification detail). */
	protected ListView detailList() {
		Dialog d = shownDialog();
		assertNotNull("detail dialog", d);
		// The dialog's content has no fixed id here, so its list is found by searching the decor
		// view.
		return firstList(d.getWindow().getDecorView());
	}

	/**
	 * Searches depth-first, in child order, and returns the first ListView it finds. It does not
	 * look inside that ListView, and returns null when the tree has none.
	 */
	protected static ListView firstList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = firstList(g.getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	@Test
	public void liveNotificationIsListedMarkedSeenAndOpensThePost() {
		// Records the user's newest socket connection before login, so waitOnline can tell when
		// the new session's socket is up. Without that wait, the live comment could be sent before
		// anyone is listening.
		int online = stubserver.Sockets.newestConnectionOf("101");
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		waitUntil("seeded notification", () -> "1".equals(badge(home)));
		waitOnline("101", online);

		// A comment by user 102 on post 403 gives the post's owner (101) a second notification,
		// which is pushed live and raises the badge from 1 to 2.
		String commentId = commentAs("102", "403", "Can we bring a calculator?");
		waitUntil("live badge", () -> "2".equals(badge(home)));

		ListView list = openList(home);
		waitUntil("two rows", () -> list.getAdapter().getCount() == 2);
		// Rows are newest first: the new comment is at 0 and the seeded like at 1. Each row's text
		// is the headline followed by a newline.
		assertTrue(allText(row(list, 0)), allText(row(list, 0)).startsWith("Jose Reyes commented on your post\n"));
		assertTrue(allText(row(list, 1)), allText(row(list, 1)).startsWith("Jose Reyes liked your post\n"));
		// The notification is found by its source_id, which is the id of the comment just made.
		String notifId = server.store.find("notifications", "source_id", commentId).get("id").getAsString();

		tapRow(list, 0);
		waitUntil("post detail", () -> dialogText().contains("Quiz on fractions next week."));
		assertTrue(dialogText(), dialogText().contains("2 Comments"));
		// The seen flag is already set on the server when the detail shows, yet the badge update
		// may lag, hence the wait below.
		assertEquals("1", row("notifications", notifId).get("is_seen").getAsString());
		waitUntil("badge after seen", () -> "1".equals(badge(home)));
	}

	@Test
	public void thePostOfANotificationTakesAStarAndCommentsThatAreEditedAndDeleted() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		ListView list = openList(home);
		waitUntil("seeded row", () -> list.getAdapter().getCount() == 1);
		tapRow(list, 0);
		waitUntil("post detail", () -> dialogText().contains("Quiz on fractions next week."));
		ListView posts = detailList();

		row(posts, 0).findViewById(R.id.btn_star).performClick();
		// The star by user 101 joins the one seeded like on post 403, so the post shows "2 Stars".
		waitUntil("star stored", () -> rows("stream_likes", "content_id", "403").stream().anyMatch(l -> "101".equals(l.get("user_id").getAsString())));
		waitUntil("two stars shown", () -> allText(row(posts, 0)).contains("2 Stars"));
		row(posts, 0).findViewById(R.id.tv_info_like).performClick();
		idle();
		assertTrue(dialogText(), dialogText().contains("Jose Reyes") && dialogText().contains("Maria Santos"));
		// Closed so that the next shownDialog returns the comments dialog, not the likers dialog.
		shownDialog().dismiss();

		row(posts, 0).findViewById(R.id.btn_comment).performClick();
		idle();
		Dialog comments = shownDialog();
		((EditText) comments.findViewById(R.id.comment_box)).setText("Bring your calculators.");
		comments.findViewById(R.id.comment_btn).performClick();
		waitUntil("comment stored", () -> rows("stream_comments", "message_id", "403").stream().anyMatch(c -> "Bring your calculators.".equals(c.get("comment").getAsString())));
		ListView commentList = (ListView) comments.findViewById(R.id.comment_list_view);
		// Two comments: the existing one plus the new one, which is listed last at position 1.
		waitUntil("comment listed", () -> commentList.getAdapter().getCount() == 2);
		View mine = row(commentList, 1);
		assertEquals("Bring your calculators.", ((TextView) mine.findViewById(R.id.tv_body)).getText().toString());
		String commentId = server.store.find("stream_comments", "comment", "Bring your calculators.").get("id").getAsString();

		mine.findViewById(R.id.btn_edit).performClick();
		// Edit mode shows the save button and makes tv_body editable as an EditText.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_save).getVisibility());
		((EditText) mine.findViewById(R.id.tv_body)).setText("Bring your calculators and rulers.");
		mine.findViewById(R.id.btn_save).performClick();
		waitUntil("edit stored", () -> "Bring your calculators and rulers.".equals(row("stream_comments", commentId).get("comment").getAsString()));
		// the app fetches the post again after an edit; the delete starts once that has come in
		letBackgroundWorkEnd();

		// The row is looked up again rather than reusing the earlier row view, because the post
		// has just been fetched again.
		row(commentList, 1).findViewById(R.id.btn_delete).performClick();
		idle();
		shownDialog().findViewById(R.id.dialog_btn_positive).performClick();
		// Deletion sets is_deleted on the row rather than removing it, so the row can still be
		// read here.
		waitUntil("delete stored", () -> "1".equals(row("stream_comments", commentId).get("is_deleted").getAsString()));
		waitUntil("comment gone", () -> commentList.getAdapter().getCount() == 1);
	}

	@Test
	public void notificationsLoadedAtSignInPageInTheOlderOnesOnScroll() {
		// Eleven posts in group 31, alternating between user 104 (even i) and 102 (odd i). With
		// the seeded like, user 101 has 12 notifications.
		for (int i = 1; i <= 11; i++) postAs(i % 2 == 0 ? "104" : "102", "31", "Question " + i + " about the homework");
		assertEquals(12, rows("notifications", "user_id", "101").size());

		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		waitUntil("badge", () -> "12".equals(badge(home)));
		ListView list = openList(home);
		// The first page holds 10 notifications. Selecting row 9, the last one loaded, brings the
		// older page with the remaining 2, for 12 in all; row 11 is the oldest, the seeded like.
		waitUntil("first page", () -> list.getAdapter().getCount() == 10);
		assertTrue(allText(row(list, 0)), allText(row(list, 0)).startsWith("Jose Reyes posted in Mathematics 7 - Grade 7 - Rizal\n"));

		list.setSelection(9);
		waitUntil("older page", () -> list.getAdapter().getCount() == 12);
		assertTrue(allText(row(list, 11)), allText(row(list, 11)).startsWith("Jose Reyes liked your post\n"));
	}

	@Test
	public void aSubGroupNotificationOpensTheSocialStream() {
		int online = stubserver.Sockets.newestConnectionOf("102");
		VSmartHomeActivity home = loginAs("student@riverside.example", "learn123");
		waitUntil("seeded notification", () -> "1".equals(badge(home)));
		waitOnline("102", online);

		// Adding user 102 to a new sub-group of group 31 gives 102 a group_member_add
		// notification.
		com.google.gson.JsonObject group = json("user_id", "101", "group_id", "31", "name", "Fractions club");
		com.google.gson.JsonArray members = new com.google.gson.JsonArray();
		members.add("102");
		group.add("members", members);
		apiPost("/v1/stream/post-add-sub-group", group);
		waitUntil("live badge", () -> "2".equals(badge(home)));

		ListView list = openList(home);
		waitUntil("two rows", () -> list.getAdapter().getCount() == 2);
		assertTrue(allText(row(list, 0)), allText(row(list, 0)).startsWith("Maria Santos added you to Fractions club\n"));
		tapRow(list, 0);
		// This kind of notification swaps the module container to the social stream instead of
		// opening a post dialog.
		waitUntil("social stream module", () -> home.getSupportFragmentManager().findFragmentById(R.id.module_container)
				instanceof org.velvalio.vsmart.module.socialstream_v2_5.SocialStreamModule);
		String notifId = rows("notifications", "action", "group_member_add").get(0).get("id").getAsString();
		waitUntil("seen on the server", () -> "1".equals(row("notifications", notifId).get("is_seen").getAsString()));
	}
}
