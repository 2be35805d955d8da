/*
 * Holds the social stream tests that must pass on both server versions, and leaves the
 * version-specific classes and the countsLive switch to subclasses. Each test signs in through
 * openStream, which waits for the group's two seeded posts. It then acts through the feed rows,
 * the new-post and comment dialogs, and item menus. Every action is checked twice: first in the
 * stub server's store (found by message, comment or id), then on screen once the change shows up.
 * Row 1 is post 403 and row 0 is the other seeded post, so each test starts from the same two-post
 * feed.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J20 and J21: what the social stream does on both server versions, driven from dashboard tile 3. */
public abstract class SocialStreamTestBoth extends SocialStreamTestCase {

	/**
	 * pickFromTab uses this to find the sticker-row tab whose grid holds emotions.
	 */
	protected abstract Class<?> emotionClass();

	/**
	 * pickFromTab uses this to find the tab whose grid holds stickers.
	 */
	protected abstract Class<?> stickerClass();

	/** Whether the feed's star and comment counts follow live events (2.5); on 2.1 the feed shows them when it is loaded again. */
	protected abstract boolean countsLive();

	/** Pulls the feed down, as a user does to load it again. */
	protected void pullToRefresh(ListView feed) {
		((org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.social_stream_list_view)).setRefreshing();
		// setRefreshing only starts the reload; idling the main looper runs the queued load and
		// update so callers can read the result. The feed argument is not used, because the list
		// is looked up from screen.
		idle();
	}

	@Test
	public void aTeacherReadsTheGroupFeedAndPostsWithAFeelingAndALinkPreview() {
		ListView feed = openStream("teacher@riverside.example", "teach123", 2);
		android.view.ViewGroup tabs = (android.view.ViewGroup) screen.findViewById(R.id.social_stream_tabs_parent);
		// The teacher belongs to exactly one group, so there is one tab, named after that group.
		assertEquals(1, tabs.getChildCount());
		assertEquals("Mathematics 7 - Grade 7 - Rizal", ((android.widget.Button) tabs.getChildAt(0)).getText().toString());
		assertEquals("Is the quiz open notes?", text(row(feed, 0), R.id.tv_body));
		assertEquals("Quiz on fractions next week. Review chapter 2.", text(row(feed, 1), R.id.tv_body));

		Dialog post = newPostDialog();
		// Hint and button text are joined into one assertion so a failure shows both.
		assertEquals("Write a post / Post", ((EditText) post.findViewById(R.id.post_box)).getHint() + " / " + ((android.widget.Button) post.findViewById(R.id.post_btn)).getText());
		// Picking the first emotion sets the post's feeling. The stored emoticon_id "1" and the
		// row label "happy" below depend on that choice.
		pickFromTab(post, emotionClass(), 0);
		((EditText) post.findViewById(R.id.post_box)).setText("Ready for the quiz!");
		post.findViewById(R.id.post_btn).performClick();
		// The test waits for the stored record before checking it, because the post is sent
		// asynchronously. Ids 101 and 31 are the signed-in teacher and the one group.
		waitUntil("post stored", () -> server.store.find("stream_messages", "message", "Ready for the quiz!") != null);
		JsonObject stored = server.store.find("stream_messages", "message", "Ready for the quiz!");
		assertEquals("101", stored.get("user_id").getAsString());
		assertEquals("31", stored.get("group_id").getAsString());
		assertEquals("1", stored.get("emoticon_id").getAsString());
		// A count of 3 comes from the live event, with no reload, and the new post sits at the
		// top.
		waitUntil("live post", () -> feed.getAdapter().getCount() == 3);
		assertEquals("Ready for the quiz!", text(row(feed, 0), R.id.tv_body));
		assertEquals("happy", text(row(feed, 0), R.id.tv_item_user_Feeling2));
		// The assertion message is the actual text, so a failure shows what the row said.
		assertTrue(text(row(feed, 0), R.id.tv_online_status), text(row(feed, 0), R.id.tv_online_status).startsWith("Online via "));

		post = newPostDialog();
		// The link points at the stub server's domain, so the preview can fetch a page title from
		// it.
		String link = stubserver.StubServer.DOMAIN_URL + "/reports/curriculuminfo/1";
		((EditText) post.findViewById(R.id.post_box)).setText("Our guide for the quarter: " + link);
		post.findViewById(R.id.post_btn).performClick();
		waitUntil("live link post", () -> feed.getAdapter().getCount() == 4);
		assertEquals("Our guide for the quarter: " + link, text(row(feed, 0), R.id.tv_body));
		assertEquals("Mathematics 7 Curriculum Guide", text(row(feed, 0), R.id.tv_url_title));
		// Tapping the preview must hand the link to the system as an ACTION_VIEW intent rather
		// than open it inside the app.
		row(feed, 0).findViewById(R.id.relurlpreview).performClick();
		android.content.Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_VIEW, open.getAction());
		assertEquals(link, open.getDataString());
	}

	@Test
	public void aPostIsStarredUnstarredAndCommentedAndTheCommentEditedAndDeleted() {
		ListView feed = openStream("teacher@riverside.example", "teach123", 2);
		// The label flips to Unstar at once. The store then reaches two live likes on post 403,
		// meaning one star was already there before this one.
		row(feed, 1).findViewById(R.id.btn_star).performClick();
		assertEquals("Unstar", text(row(feed, 1), R.id.tv_star));
		waitUntil("star stored", () -> rows("stream_likes", "content_id", "403").size() == 2);
		if (!countsLive()) pullToRefresh(feed);
		waitUntil("two stars", () -> "2 Stars".equals(text(row(feed, 1), R.id.tv_info_like)));
		row(feed, 1).findViewById(R.id.tv_info_like).performClick();
		idle();
		// The star count opens a dialog listing who starred; both names must be present.
		assertTrue(dialogText(), dialogText().contains("Jose Reyes") && dialogText().contains("Maria Santos"));
		shownDialog().dismiss();
		row(feed, 1).findViewById(R.id.btn_star).performClick();
		// rows skips records whose is_deleted is "1", so an unstar counts whether the server
		// removes the like or marks it deleted.
		waitUntil("star taken back", () -> rows("stream_likes", "content_id", "403").size() == 1);
		if (!countsLive()) pullToRefresh(feed);
		waitUntil("one star", () -> "1 Star".equals(text(row(feed, 1), R.id.tv_info_like)));

		row(feed, 1).findViewById(R.id.btn_comment).performClick();
		idle();
		Dialog comments = shownDialog();
		ListView list = (ListView) comments.findViewById(R.id.comment_list_view);
		// Post 403 starts with one comment, so the new one is expected at index 1.
		assertEquals("Will there be a review session?", text(row(list, 0), R.id.tv_body));
		((EditText) comments.findViewById(R.id.comment_box)).setText("Yes, on Thursday.");
		comments.findViewById(R.id.comment_btn).performClick();
		waitUntil("comment stored", () -> server.store.find("stream_comments", "comment", "Yes, on Thursday.") != null);
		// The new comment's id is read from the store so the edit and delete below are checked on
		// that exact record.
		String commentId = server.store.find("stream_comments", "comment", "Yes, on Thursday.").get("id").getAsString();
		waitUntil("live comment", () -> list.getAdapter().getCount() == 2);

		View mine = row(list, 1);
		mine.findViewById(R.id.btn_edit).performClick();
		// In edit mode the row shows a save button, and tv_body becomes editable in place.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_save).getVisibility());
		((EditText) mine.findViewById(R.id.tv_body)).setText("Yes, on Thursday after class.");
		mine.findViewById(R.id.btn_save).performClick();
		waitUntil("edit stored", () -> "Yes, on Thursday after class.".equals(row("stream_comments", commentId).get("comment").getAsString()));

		row(list, 1).findViewById(R.id.btn_delete).performClick();
		idle();
		shownDialog().findViewById(R.id.dialog_btn_positive).performClick();
		// Deleting a comment marks it in the store (is_deleted "1"); the record stays.
		waitUntil("delete stored", () -> "1".equals(row("stream_comments", commentId).get("is_deleted").getAsString()));
		comments.dismiss();
		if (!countsLive()) pullToRefresh(feed);
		// After the delete, the post is back to its original single comment.
		waitUntil("one comment left", () -> "1 Comment".equals(text(row(feed, 1), R.id.tv_info_comment)));
	}

	@Test
	public void anOwnPostIsEditedAddedToNotesAndDeleted() {
		ListView feed = openStream("teacher@riverside.example", "teach123", 2);
		// tapMenu opens the row's menu and taps the entry whose text matches the label.
		tapMenu(row(feed, 1), app.getString(R.string.button_edit));
		Dialog edit = shownDialog();
		EditText box = (EditText) edit.findViewById(R.id.post_box);
		assertEquals("Quiz on fractions next week. Review chapter 2.", box.getText().toString());
		box.setText("Quiz on fractions next week. Review chapters 2 and 3.");
		edit.findViewById(R.id.post_btn).performClick();
		waitUntil("edit stored", () -> "Quiz on fractions next week. Review chapters 2 and 3.".equals(row("stream_messages", "403").get("message").getAsString()));
		waitUntil("live edit", () -> "Quiz on fractions next week. Review chapters 2 and 3.".equals(text(row(feed, 1), R.id.tv_body)));

		tapMenu(row(feed, 1), app.getString(R.string.button_add_to_note));
		android.content.Intent note = shadowOf(home).getNextStartedActivity();
		assertEquals(org.velvalio.vibereader.activity.VibeVSmartNoteActivity.class.getName(), note.getComponent().getClassName());
		// Add to note opens the notes activity with the post's current, edited text in the
		// stream_to_add extra.
		assertEquals("Quiz on fractions next week. Review chapters 2 and 3.", note.getStringExtra("stream_to_add"));

		tapMenu(row(feed, 1), app.getString(R.string.button_delete));
		shownDialog().findViewById(R.id.dialog_btn_positive).performClick();
		waitUntil("delete stored", () -> "1".equals(row("stream_messages", "403").get("is_deleted").getAsString()));
		// Only the other seeded post remains, now at row 0.
		waitUntil("post gone", () -> feed.getAdapter().getCount() == 1);
		assertEquals("Is the quiz open notes?", text(row(feed, 0), R.id.tv_body));
	}

	@Test
	public void aStickerIsPostedAndAnotherUsersPostArrivesLive() {
		ListView feed = openStream("student@riverside.example", "learn123", 2);
		Dialog post = newPostDialog();
		// Picking a sticker sends it straight away; post_btn is never pressed. The store holds it
		// as an img tag for the sticker file.
		pickFromTab(post, stickerClass(), 0);
		waitUntil("sticker stored", () -> server.store.find("stream_messages", "message", "<img src='/img/stickers/cat.png'/>") != null);
		assertEquals("102", server.store.find("stream_messages", "message", "<img src='/img/stickers/cat.png'/>").get("user_id").getAsString());
		// A sticker row shows its image view rather than plain text.
		waitUntil("live sticker", () -> feed.getAdapter().getCount() == 3 && row(feed, 0).findViewById(R.id.img_body).getVisibility() == View.VISIBLE);

		// Another user posting through the API must reach this student's feed live, on top and
		// with the poster's name.
		postAs("104", "31", "Who has the answer key for page 12?");
		waitUntil("another user's post", () -> feed.getAdapter().getCount() == 4 && "Who has the answer key for page 12?".equals(text(row(feed, 0), R.id.tv_body)));
		assertEquals("Liza Garcia", text(row(feed, 0), R.id.tv_name));
	}

	@Test
	public void postsTheDialogRefusesAreNotSent() {
		ListView feed = openStream("student@riverside.example", "learn123", 2);
		int before = server.store.list("stream_messages").size();
		Dialog post = newPostDialog();
		((EditText) post.findViewById(R.id.post_box)).setText("   ");
		post.findViewById(R.id.post_btn).performClick();
		idle();
		assertEquals(app.getString(R.string.msg_cannot_post_empty_message), ShadowToast.getTextOfLatestToast());
		assertTrue(post.isShowing());

		((EditText) post.findViewById(R.id.post_box)).setText("This quiz is stupid");
		post.findViewById(R.id.post_btn).performClick();
		idle();
		assertEquals(app.getString(R.string.error_postmsg_badwords), ShadowToast.getTextOfLatestToast());
		// settle lets any request already sent reach the store. The store's message count and the
		// feed size must both stay unchanged, proving neither refused post was sent.
		settle();
		assertEquals(before, server.store.list("stream_messages").size());
		assertEquals(2, feed.getAdapter().getCount());
	}
}
