package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Config;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;

import stubserver.Store;
import stubserver.StubServer;

/**
 * What the school stream and calendar tests share: a landscape tablet screen (where the modules hide the
 * profile panel), reading rows and popups, the stand-in's state, and another user acting through its API.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public abstract class SchoolStreamTestBase extends AppTestCase {

	protected static final String TEACHER = "teacher@riverside.example";

	/** The school stream's list (inside its pull-to-refresh frame). */
	protected static ListView feed(View module) {
		return ((PullToRefreshListView) module.findViewById(R.id.school_stream_list_view)).getRefreshableView();
	}

	/** The row a list shows at a position, bound fresh by its adapter as the list draws it. */
	protected static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of one view of each row, in order. */
	protected static List<String> column(AbsListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		return out;
	}

	protected static View rowWith(AbsListView list, int id, String text) {
		int pos = column(list, id).indexOf(text);
		if (pos < 0) fail("no row " + text + " in " + column(list, id));
		return row(list, pos);
	}

	/** Opens a post's menu and picks an action; returns the actions the menu offered. */
	protected String menu(View row, String action) {
		row.findViewById(R.id.btn_menu).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertNotNull("menu", popup);
		String offered = text(popup.getContentView());
		if (action != null) assertNotNull(action + " in " + offered, tap(popup.getContentView(), action));
		return offered;
	}

	/** Taps the clickable view that holds the text; null if there is none. */
	protected static View tap(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			View c = v;
			while (c != null && !c.hasOnClickListeners()) c = c.getParent() instanceof View ? (View) c.getParent() : null;
			assertNotNull(text + " is not clickable", c);
			c.performClick();
			return c;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = tap(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The shown text under a view, " | " between views. */
	protected static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	// ------------------------------------------------------------ the stand-in

	/** Copies of the rows of a list of the stand-in's state whose key has the value. */
	protected List<JsonObject> stored(String list, String key, String value) {
		List<JsonObject> out = new ArrayList<>();
		synchronized (server.store) {
			for (JsonElement e : server.store.list(list)) {
				JsonObject o = e.getAsJsonObject();
				if (Store.str(o, key).equals(value)) out.add(o.deepCopy());
			}
		}
		return out;
	}

	/** The one row of a list whose key has the value. */
	protected JsonObject one(String list, String key, String value) {
		List<JsonObject> found = stored(list, key, value);
		assertEquals(list + " " + key + "=" + value, 1, found.size());
		return found.get(0);
	}

	protected int count(String list) {
		synchronized (server.store) {
			return server.store.list(list).size();
		}
	}

	/** Another user's app: a POST of a JSON body to the stand-in's API, which must succeed. */
	protected static JsonObject apiPost(String path, JsonObject body) {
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
				assertEquals(answer.toString(), "SUCCESS", answer.getAsJsonObject("_meta").get("status").getAsString());
				return answer;
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
