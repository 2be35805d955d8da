/* Part of the server stand-in: the notifications made from what happens in the streams (a post, a comment
 * or a like by another user, a teacher adding students to a sub-group): the 2.5 list, older pages and "seen", the 2.1 list, the live globalNotif
 * event, and the module icon they show. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static stubserver.StubServer.error;
import static stubserver.Store.str;

public class NotificationApi {

	/** module_type_id of a stream notification: the app opens the post (reference_id) on a tap. */
	static final String STREAM_MODULE = "1";
	static final String THUMB = "img/notif/stream.png";
	static final DateTimeFormatter FORMATTED = DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a", Locale.ENGLISH);

	static void register(StubServer s) {
		// the first page (the last segment is "0": everything newer than id 0)
		s.api.on("GET", "/v2/notif/getnotif/user/{}/{}", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("User not found", "There is no user with id " + r.param(0));
			return page(st, str(user, "id"), after(r.param(1)), Long.MAX_VALUE);
		});

		// load more: the page older than the last one shown
		s.api.on("GET", "/v2/notif/getprevnotif/user/{}/{}", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("User not found", "There is no user with id " + r.param(0));
			return page(st, str(user, "id"), Long.MIN_VALUE, after(r.param(1)));
		});

		s.api.on("POST", "/v2/notif/update/{}", (st, r) -> {
			JsonObject n = st.find("notifications", "id", r.param(0));
			if (n == null || ProfileApi.deleted(n)) return error("Notification not found", "There is no notification with id " + r.param(0));
			n.addProperty("is_seen", "1");
			n.addProperty("date_modified", CalendarApi.gmtNow());
			JsonObject rec = new JsonObject();
			rec.addProperty("id", str(n, "id"));
			rec.addProperty("unseen", String.valueOf(unseen(st, str(n, "user_id"))));
			return StubServer.ok(rec);
		});

		// 2.1: the notifications newer than the last one the app holds, in the 2.1 record shape
		s.api.on("GET", "/v1/notification/{}/{}", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("User not found", "There is no user with id " + r.param(0));
			JsonArray out = new JsonArray();
			for (JsonObject n : of(st, str(user, "id"))) {
				// the 2.1 app lists stream notifications only (it opens each as a post)
				if (Long.parseLong(str(n, "id")) > after(r.param(1)) && STREAM_MODULE.equals(str(n, "module_type_id"))) out.add(record21(st, n));
			}
			return StubServer.ok(out);
		});

		s.domain.on("GET", "/" + THUMB, (st, r) -> StubServer.Response.bytes(ProfileApi.png(32, 0x3366CC), "image/png"));
	}

	static long after(String id) {
		try {
			return Long.parseLong(id);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** One page, newest first, of a user's notifications with an id between the bounds (exclusive). */
	static StubServer.Response page(Store st, String uid, long above, long below) {
		List<JsonObject> all = of(st, uid);
		JsonArray notifications = new JsonArray();
		int size = StreamApi.pageSize(st);
		for (JsonObject n : all) {
			long id = Long.parseLong(str(n, "id"));
			if (id > above && id < below && notifications.size() < size) notifications.add(record(st, n));
		}
		JsonObject rec = new JsonObject();
		rec.addProperty("count", String.valueOf(all.size()));
		rec.addProperty("unseen", String.valueOf(unseen(st, uid)));
		rec.add("notifications", notifications);
		JsonObject o = new JsonObject();
		JsonObject meta = new JsonObject();
		meta.addProperty("status", "SUCCESS");
		meta.addProperty("count", notifications.size());
		o.add("_meta", meta);
		o.add("records", rec);
		return StubServer.Response.json(o);
	}

	/** A user's live notifications, newest first. */
	static List<JsonObject> of(Store st, String uid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : st.list("notifications")) {
			JsonObject n = e.getAsJsonObject();
			if (str(n, "user_id").equals(uid) && !ProfileApi.deleted(n)) out.add(n);
		}
		out.sort((a, b) -> Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id"))));
		return out;
	}

	static int unseen(Store st, String uid) {
		int n = 0;
		for (JsonObject o : of(st, uid)) {
			if (!ProfileApi.truthy(str(o, "is_seen"))) n++;
		}
		return n;
	}

	/**
	 * Notifies each recipient but the actor that the actor did something in a stream, and tells their
	 * connected apps (globalNotif). action: post, comment, like or comment_like; referenceId: the post the
	 * app opens; contentId: what the 2.1 app opens (the comment for comment_like, else the post); sourceId:
	 * the post, comment or like whose removal takes the notification back.
	 */
	static void notify(Store st, Collection<String> recipients, String actorId, String action, String message,
			String referenceId, String contentId, String groupId, String sourceId) {
		notify(st, recipients, actorId, STREAM_MODULE, action, message, referenceId, contentId, groupId, sourceId);
	}

	/** The same for a notification of a module (moduleTypeId): the app opens that module on a tap. */
	static void notify(Store st, Collection<String> recipients, String actorId, String moduleTypeId, String action, String message,
			String referenceId, String contentId, String groupId, String sourceId) {
		String notifId = null;
		String now = CalendarApi.gmtNow();
		for (String uid : recipients) {
			if (uid.equals(actorId) || st.user(uid) == null) continue;
			JsonObject n = new JsonObject();
			String id = String.valueOf(st.nextId());
			if (notifId == null) notifId = id;
			n.addProperty("id", id);
			n.addProperty("notif_id", notifId);
			n.addProperty("user_id", uid);
			n.addProperty("owner_id", actorId);
			n.addProperty("module_type_id", moduleTypeId);
			n.addProperty("action", action);
			n.addProperty("notif_message", message);
			n.addProperty("reference_id", referenceId);
			n.addProperty("content_id", contentId);
			n.addProperty("group_id", groupId);
			n.addProperty("source_id", sourceId);
			n.addProperty("is_seen", "0");
			n.addProperty("is_deleted", "0");
			n.addProperty("date_created", now);
			n.addProperty("date_modified", now);
			st.list("notifications").add(n);
			JsonObject payload = new JsonObject();
			JsonArray notifs = new JsonArray();
			notifs.add(record(st, n));
			payload.add("notifs", notifs);
			Sockets.emitToUsers(Collections.singleton(uid), false, "globalNotif", payload);
		}
	}

	/** Takes back the notifications made by a post, comment or like that is gone (and those about a post that is gone). */
	static void withdraw(Store st, String sourceId, boolean wholePost) {
		for (JsonElement e : st.list("notifications")) {
			JsonObject n = e.getAsJsonObject();
			if (str(n, "source_id").equals(sourceId) || (wholePost && str(n, "reference_id").equals(sourceId))) {
				n.addProperty("is_deleted", "1");
			}
		}
	}

	/** The 2.5 record: user_* is the one notified, owner_* and avatar the one who acted. */
	static JsonObject record(Store st, JsonObject n) {
		JsonObject user = st.user(str(n, "user_id"));
		JsonObject owner = st.user(str(n, "owner_id"));
		JsonObject o = new JsonObject();
		o.addProperty("id", str(n, "id"));
		o.addProperty("notif_id", str(n, "notif_id"));
		o.addProperty("module_type_id", str(n, "module_type_id"));
		o.addProperty("thumb_url", THUMB);
		JsonObject module = st.find("modules", "module_type_id", str(n, "module_type_id"));
		o.addProperty("module_name", module == null ? "Stream" : str(module, "name"));
		o.addProperty("module_code", module == null ? "STREAM" : str(module, "code"));
		o.addProperty("notif_message", str(n, "notif_message"));
		o.addProperty("user_fname", user == null ? "" : str(user, "firstname"));
		o.addProperty("user_lname", user == null ? "" : str(user, "lastname"));
		o.addProperty("avatar", owner == null ? "" : str(owner, "avatar"));
		o.addProperty("owner_fname", owner == null ? "" : str(owner, "firstname"));
		o.addProperty("owner_lname", owner == null ? "" : str(owner, "lastname"));
		o.addProperty("user_id", str(n, "user_id"));
		o.addProperty("reference_id", str(n, "reference_id"));
		o.addProperty("date_created", str(n, "date_created"));
		o.addProperty("formatted_date_created", formatted(str(n, "date_created")));
		o.addProperty("is_deleted", ProfileApi.deleted(n) ? "1" : "0");
		o.addProperty("is_seen", ProfileApi.truthy(str(n, "is_seen")) ? "1" : "0");
		return o;
	}

	/** The 2.1 record: first_name, last_name, avatar and user_id are the one who acted. */
	static JsonObject record21(Store st, JsonObject n) {
		JsonObject owner = st.user(str(n, "owner_id"));
		JsonObject o = new JsonObject();
		o.addProperty("id", str(n, "id"));
		o.addProperty("module_id", str(n, "module_type_id"));
		o.addProperty("module_name", "Stream");
		o.addProperty("first_name", owner == null ? "" : str(owner, "firstname"));
		o.addProperty("last_name", owner == null ? "" : str(owner, "lastname"));
		o.addProperty("avatar", owner == null ? "" : str(owner, "avatar"));
		o.addProperty("course_section", StreamApi.groupSection(st, str(n, "group_id")));
		o.addProperty("course_name", StreamApi.groupName(st, str(n, "group_id")));
		o.addProperty("action", str(n, "action"));
		o.addProperty("user_id", str(n, "owner_id"));
		o.addProperty("group_id", str(n, "group_id"));
		o.addProperty("content_id", str(n, "content_id"));
		o.addProperty("date_created", str(n, "date_created"));
		o.addProperty("date_modified", str(n, "date_modified"));
		o.addProperty("is_deleted", ProfileApi.deleted(n) ? "1" : "0");
		return o;
	}

	static String formatted(String date) {
		try {
			return LocalDateTime.parse(date, CalendarApi.DATE).format(FORMATTED);
		} catch (DateTimeParseException e) {
			return date;
		}
	}
}
