package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Sockets;
import stubserver.Store;
import stubserver.StubServer;

/**
 * What the stream and notification tests share: other users acting through the stand-in's own API,
 * a device that is online (the app's connection check opens www.google.com, which answers through
 * the stand-in's host), and reading lists and dialogs on the screen.
 */
public abstract class SocialStreamTestCase extends AppTestCase {

	private ProxySelector savedProxySelector;

	@Before
	public void goOnline() {
		savedProxySelector = ProxySelector.getDefault();
		final ProxySelector direct = savedProxySelector;
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if ("www.google.com".equalsIgnoreCase(uri.getHost())) {
					return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
							new InetSocketAddress(StubServer.HOST, StubServer.DOMAIN_PORT)));
				}
				return direct != null ? direct.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	@After
	public void restoreProxy() {
		ProxySelector.setDefault(savedProxySelector);
	}

	// ------------------------------------------------------------ other users, through the stand-in's API

	/** POSTs a JSON body to the stand-in's API and returns its answer. */
	protected JsonObject apiPost(String path, JsonObject body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(StubServer.API_URL + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
				assertEquals(path + " " + answer, "SUCCESS", answer.getAsJsonObject("_meta").get("status").getAsString());
				return answer;
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	protected static JsonObject json(String... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
		return o;
	}

	/** Another user posts in a group; returns the new post's id. */
	protected String postAs(String userId, String groupId, String text) {
		JsonObject r = apiPost("/v1/stream/postmessage", json("user_id", userId, "group_id", groupId, "message", text, "is_message", "1"));
		return r.getAsJsonObject("records").get("id").getAsString();
	}

	protected String commentAs(String userId, String postId, String text) {
		JsonObject r = apiPost("/v1/stream/postcomment", json("user_id", userId, "message_id", postId, "comment", text));
		return r.getAsJsonObject("records").get("id").getAsString();
	}

	protected String likeAs(String userId, String contentId, boolean onPost) {
		JsonObject r = apiPost("/v1/stream/postlike", json("user_id", userId, "content_id", contentId, "is_message", onPost ? "1" : "0"));
		return r.getAsJsonObject("records").get("id").getAsString();
	}

	/** Waits until the user has a connection on the stand-in's socket.io port 8000 newer than the one numbered before, settled. */
	protected void waitOnline(final String userId, final int before) {
		waitUntil("user " + userId + " online", () -> Sockets.newestConnectionOf(userId) > before);
		sleep(2200);
	}

	// ------------------------------------------------------------ the social stream screen

	protected org.velvalio.vibereader.activity.VSmartHomeActivity home;
	protected View screen;

	/** The social stream module class of the server version. */
	protected Class<?> streamModule() {
		return null;
	}

	/** Signs in, taps tile 3 and waits for the group's feed ("All students") and the live socket. */
	protected android.widget.ListView openStream(String email, String password, int posts) {
		home = loginAs(email, password);
		android.support.v4.app.Fragment module = openTile(home, "3");
		assertTrue(String.valueOf(module), streamModule().isInstance(module));
		screen = module.getView();
		android.widget.ListView feed = ((org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.social_stream_list_view)).getRefreshableView();
		waitUntil("feed", () -> feed.getAdapter().getCount() == posts);
		sleep(2500);
		return feed;
	}

	/** Opens the new-post dialog from the screen's button. */
	protected Dialog newPostDialog() {
		screen.findViewById(R.id.social_stream_new_post).performClick();
		idle();
		Dialog d = shownDialog();
		assertNotNull(d.findViewById(R.id.post_box));
		return d;
	}

	/** In the post dialog, taps the sticker-row tab whose grid holds items of the given kind, then the item at a position. */
	protected void pickFromTab(Dialog post, Class<?> kind, int position) {
		ViewGroup tabs = (ViewGroup) post.findViewById(R.id.sticker_tabs_parent);
		android.widget.GridView grid = (android.widget.GridView) post.findViewById(R.id.sticker_grid);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).performClick();
			idle();
			if (grid.getAdapter().getCount() > position && kind.isInstance(grid.getAdapter().getItem(position))) {
				grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
				idle();
				return;
			}
		}
		throw new AssertionError("no tab of " + kind.getSimpleName());
	}

	protected static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	// ------------------------------------------------------------ the stand-in's state

	protected JsonObject row(String list, String id) {
		synchronized (server.store) {
			JsonObject o = server.store.find(list, "id", id);
			return o == null ? null : o.deepCopy();
		}
	}

	/** The live rows of a list whose key has the value. */
	protected List<JsonObject> rows(String list, String key, String value) {
		List<JsonObject> out = new ArrayList<>();
		synchronized (server.store) {
			for (JsonElement e : server.store.list(list)) {
				JsonObject o = e.getAsJsonObject();
				if (Store.str(o, key).equals(value) && !"1".equals(Store.str(o, "is_deleted"))) out.add(o.deepCopy());
			}
		}
		return out;
	}

	// ------------------------------------------------------------ the screen

	/** The text of all TextViews under a view, in order, one a line. */
	protected static String allText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	/** The row a list shows on the screen at a position, scrolled into view first if need be. */
	protected static View row(AbsListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " shown", v);
		return v;
	}

	/** Taps the row at a position of a list, as a user's tap does. */
	protected static void tapRow(AbsListView list, int position) {
		View v = row(list, position);
		assertNotNull(list.getOnItemClickListener());
		list.performItemClick(v, position, list.getAdapter().getItemId(position));
	}

	/** Opens a stream item's menu (its button) and taps the entry with that label. */
	protected void tapMenu(View item, String label) {
		item.findViewById(R.id.btn_menu).performClick();
		idle();
		android.widget.PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertNotNull("menu", menu);
		View entry = withText(menu.getContentView(), label);
		assertNotNull("menu entry " + label + " in " + allText(menu.getContentView()), entry);
		while (!entry.hasOnClickListeners() && entry.getParent() instanceof View) entry = (View) entry.getParent();
		entry.performClick();
		idle();
	}

	protected static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = withText(g.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The item view a RecyclerView shows at a position (laid out first). */
	protected static View recyclerRow(android.support.v7.widget.RecyclerView list, int position) {
		list.scrollToPosition(position);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAdapterPosition(list.getChildAt(i)) == position) return list.getChildAt(i);
		}
		throw new AssertionError("recycler row " + position + " not shown (" + list.getChildCount() + " rows shown of "
				+ list.getAdapter().getItemCount() + ")");
	}

	/** The dialog shown last, if it is showing. */
	protected static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	protected static String dialogText() {
		Dialog d = shownDialog();
		return d == null ? "" : allText(d.getWindow().getDecorView());
	}

	protected void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
