/*
 * Runs the social stream tests inherited from SocialStreamTestBoth against a server that answers
 * as version 2.1, and adds cases for this setup only. The overrides feed the shared helpers.
 * openStream checks the opened fragment against streamModule, and pickFromTab looks for a tab by
 * emotionClass or stickerClass. Because countsLive is false, every star and comment count check
 * pulls the feed down before reading it. Each test signs in, opens tile 3, then drives the feed
 * and its dialogs while checking the stub server's store.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vsmart.module.socialstream_v2_1.Emotion;
import org.velvalio.vsmart.module.socialstream_v2_1.SocialStreamModule;
import org.velvalio.vsmart.module.socialstream_v2_1.Stickers;

/** J20: the social stream on a 2.1 server (socialstream_v2_1, SocialStreamSocketHandler); the tests are in SocialStreamTestBoth. */
public class SocialStreamTest21 extends SocialStreamTestBoth {

	@Override
	protected String serverVersion() {
		return "2.1";
	}

	@Override
	protected Class<?> streamModule() {
		return SocialStreamModule.class;
	}

	@Override
	protected Class<?> emotionClass() {
		return Emotion.class;
	}

	@Override
	protected Class<?> stickerClass() {
		return Stickers.Sticker.class;
	}

	/**
	 * False makes the inherited star and comment tests call pullToRefresh before each count check,
	 * since on 2.1 counts change only when the feed is loaded again.
	 */
	@Override
	protected boolean countsLive() {
		return false;
	}

	@Test
	public void aCommentRowReusedForAnotherUsersCommentOffersNoDeleteOrEdit() {
		// The other user's comment is added before sign-in, so the post's comment list opens with
		// two rows. The test treats the one with the calculator text as the signed-in teacher's
		// own.
		commentAs("104", "404", "Thank you!");
		ListView feed = openStream("teacher@riverside.example", "teach123", 2);
		row(feed, 0).findViewById(R.id.btn_comment).performClick();
		idle();
		ListView list = (ListView) shownDialog().findViewById(R.id.comment_list_view);
		// The test does not fix the order of the two comments, so own is 0 or 1. 1 - own is then
		// the other row; for example, own = 1 makes the other user's row index 0.
		int own = text(row(list, 0), R.id.tv_body).equals("No, but you may bring a calculator.") ? 0 : 1;
		assertEquals(View.VISIBLE, row(list, own).findViewById(R.id.btn_delete).getVisibility());
		// Handing the adapter the own row as convertView forces it to rebind a view whose delete
		// button was visible. The checks below fail if the adapter leaves that button, or the edit
		// button, showing.
		View reused = list.getAdapter().getView(1 - own, row(list, own), list);
		assertEquals("Thank you!", text(reused, R.id.tv_body));
		assertEquals(View.GONE, reused.findViewById(R.id.btn_delete).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.btn_edit).getVisibility());
	}

	@Test
	public void theFeedStaysLiveAfterTheHomeScreenIsLeftAndComeBackTo() {
		ListView feed = openStream("student@riverside.example", "learn123", 2);
		// The newest connection number is taken before pause and resume, so waitOnline can insist
		// on a connection made after returning.
		int before = stubserver.Sockets.newestConnectionOf("102");
		android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		system.callActivityOnPause(home);
		system.callActivityOnResume(home);
		waitOnline("102", before);
		postAs("104", "31", "Who has the answer key for page 12?");
		// The third row must be the other user's post at the top, which proves the reconnected
		// socket still delivers events.
		waitUntil("another user's post", () -> feed.getAdapter().getCount() == 3 && "Who has the answer key for page 12?".equals(text(row(feed, 0), R.id.tv_body)));
	}

	@Test
	public void theLiveFeedOfASchoolOnHttpsIsNotOpenedOverPlainHttp() {
		home = loginAs("student@riverside.example", "learn123");
		// The number is taken after sign-in but before tile 3 opens, so any socket the tile opens
		// would raise it.
		int before = stubserver.Sockets.newestConnectionOf("102");
		// the school's domain is on https; the stand-in's socket.io port speaks plain http only
		app.getSharedPreferences(VibeConstants.VIBE_READER_PREFERENCES, 0).edit()
				.putString(VibeConstants.VIBE_READER_PREFERENCES_VSMART_DOMAIN_BASE_URL, "https://" + stubserver.StubServer.HOST).commit();
		// openStream is not used here because the domain preference has to change between sign-in
		// and opening the tile.
		ListView feed = ((PullToRefreshListView) openTile(home, "3").getView().findViewById(R.id.social_stream_list_view)).getRefreshableView();
		waitUntil("feed", () -> feed.getAdapter().getCount() == 2);
		// The feed still loads its two posts. The pause gives a socket attempt time to happen; an
		// unchanged connection number means none was opened.
		sleep(3000);
		assertEquals(before, stubserver.Sockets.newestConnectionOf("102"));
	}

	@Test
	public void aUserInNoGroupPullsTheEmptyStream() {
		VibeLoginActivity login = launchToLogin();
		pointAtStandIn(login);
		click(login, R.id.login_page_guest_teacher);
		home = follow(login, VSmartHomeActivity.class);
		screen = openTile(home, "3").getView();
		View noData = screen.findViewById(R.id.social_stream_text_view);
		waitUntil("no groups", () -> noData.getVisibility() == View.VISIBLE);
		// pullToRefresh ignores its argument, so null is fine here.
		pullToRefresh(null);
		// The list must not be left in its refreshing state when there are no groups to load.
		assertFalse(((PullToRefreshListView) screen.findViewById(R.id.social_stream_list_view)).isRefreshing());
		assertEquals(View.VISIBLE, noData.getVisibility());
	}

	@Test
	public void aPostWithAFlaggedWordStaysOpenToBeCorrectedAndIsThenSent() {
		openStream("student@riverside.example", "learn123", 2);
		Dialog post = newPostDialog();
		EditText box = (EditText) post.findViewById(R.id.post_box);
		box.setText("This quiz is stupid");
		post.findViewById(R.id.post_btn).performClick();
		idle();
		// The post is refused with the flagged-word toast. The dialog stays open with its text so
		// the user can correct it.
		assertEquals(app.getString(R.string.error_postmsg_badwords), ShadowToast.getTextOfLatestToast());
		assertTrue(post.isShowing());
		box.setText("This quiz is hard");
		post.findViewById(R.id.post_btn).performClick();
		waitUntil("post stored", () -> server.store.find("stream_messages", "message", "This quiz is hard") != null);
		assertFalse(post.isShowing());
	}
}
