/* Part of the server stand-in: the calendar's event calls (create, edit, delete; the list is
 * ProfileApi's GET /v1/events/getuserevents) and a teacher's event posted to the school stream, which is
 * kept in the `announcements` list for all, for teachers only or for chosen groups. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;
import static stubserver.Store.str;

public class CalendarApi {

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** type_id of an event the teacher posts to the school stream. */
	static final String ANNOUNCEMENT = "5";
	/** The school feed: a post to it reaches everyone. */
	static final String SCHOOL_GROUP = "1";
	static final String[] FIELDS = { "title", "details", "background_color", "event_start", "event_end" };

	static void register(StubServer s) {
		// the school's announcements as an RSS feed (what a news reader subscribes to): those posted to the whole
		// school and open to all, newest first
		s.domain.on("GET", "/rss/announcements", (st, r) -> {
			java.util.List<JsonObject> items = new java.util.ArrayList<>();
			for (JsonElement e : st.list("announcements")) {
				JsonObject a = e.getAsJsonObject();
				if (!ProfileApi.deleted(a) && !"1".equals(str(a, "teachers_only")) && ProfileApi.contains(a.getAsJsonArray("cs_ids"), SCHOOL_GROUP)) items.add(a);
			}
			items.sort(java.util.Comparator.comparing((JsonObject a) -> str(a, "date_created")).reversed());
			String school = str(st.data.getAsJsonObject("school"), "name");
			StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
			rss.append("<title>").append(GradeApi.esc(school)).append(" announcements</title><link>").append(StubServer.DOMAIN_URL)
					.append("</link><description>News and events for the whole school</description>");
			for (JsonObject a : items) {
				String date = LocalDateTime.parse(str(a, "date_created"), DATE).atOffset(ZoneOffset.UTC).format(DateTimeFormatter.RFC_1123_DATE_TIME);
				rss.append("<item><title>").append(GradeApi.esc(str(a, "title"))).append("</title><link>").append(StubServer.DOMAIN_URL)
						.append("/schoolstream</link><pubDate>").append(date).append("</pubDate><description>")
						.append(GradeApi.esc(str(a, "details") + " (" + str(a, "event_start") + ", " + str(a, "first_name") + " " + str(a, "last_name") + ")"))
						.append("</description></item>");
			}
			return StubServer.Response.bytes(rss.append("</channel></rss>\n").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "application/rss+xml; charset=utf-8");
		});

		// the old web calendar page (/calendar?is_mobile=1&user_id=&type_id=): the user's events, soonest first
		s.domain.on("GET", "/calendar", (st, r) -> {
			JsonObject user = st.user(r.query.getOrDefault("user_id", ""));
			if (user == null) return StubServer.Response.notFound();
			java.util.List<JsonObject> events = new java.util.ArrayList<>();
			for (JsonElement e : st.list("events")) {
				JsonObject ev = e.getAsJsonObject();
				if (str(ev, "user_id").equals(str(user, "id")) && !ProfileApi.deleted(ev)) events.add(ev);
			}
			events.sort(java.util.Comparator.comparing(ev -> str(ev, "event_start")));
			StringBuilder html = new StringBuilder("<html><body><h1>Calendar of " + GradeApi.esc(str(user, "firstname") + " " + str(user, "lastname")) + "</h1><ul>");
			for (JsonObject ev : events) {
				html.append("<li>").append(GradeApi.esc(str(ev, "event_start"))).append(" ").append(GradeApi.esc(str(ev, "title"))).append("</li>");
			}
			return StubServer.Response.html(html.append("</ul></body></html>").toString());
		});

		s.api.on("POST", "/v1/events/postevent", (st, r) -> {
			JsonObject body = r.json();
			JsonObject user = st.user(str(body, "user_id"));
			if (user == null) return error("Event not saved", "There is no user with id " + str(body, "user_id"));
			String invalid = invalid(body);
			if (invalid != null) return error("Event not saved", invalid);
			String type = str(body, "type_id").isEmpty() ? "4" : str(body, "type_id");
			if (ANNOUNCEMENT.equals(type) && !"teacher".equalsIgnoreCase(str(user, "position"))) {
				return error("Event not saved", "Only teachers can post an event to the school stream");
			}
			String now = NotesApi.now();
			JsonObject ev = new JsonObject();
			ev.addProperty("id", String.valueOf(st.nextId()));
			ev.addProperty("user_id", str(user, "id"));
			ev.addProperty("type_id", type);
			for (String key : FIELDS) ev.addProperty(key, str(body, key));
			ev.addProperty("is_deleted", "0");
			ev.addProperty("date_created", now);
			ev.addProperty("date_modified", now);
			st.list("events").add(ev);
			if (ANNOUNCEMENT.equals(type)) announce(st, ev, user, body);
			return ok(ev);
		});

		s.api.on("POST", "/v1/events/putevent/{}", (st, r) -> {
			JsonObject body = r.json();
			JsonObject ev = st.find("events", "id", r.param(0));
			if (ev == null || ProfileApi.deleted(ev)) return error("Event not updated", "There is no event with id " + r.param(0));
			if (!str(ev, "user_id").equals(str(body, "user_id"))) return error("Event not updated", "Only the owner of an event can change it");
			String invalid = invalid(body);
			if (invalid != null) return error("Event not updated", invalid);
			for (String key : FIELDS) ev.addProperty(key, str(body, key));
			ev.addProperty("date_modified", NotesApi.now());
			JsonObject a = announcementOf(st, str(ev, "id"));
			if (a != null) {
				// the edit dialog has no post-to-stream part: a posted event stays posted, with the new text
				for (String key : FIELDS) a.addProperty(key, str(ev, key));
				a.addProperty("date_modified", gmtNow());
			} else {
				String type = str(body, "type_id").isEmpty() ? str(ev, "type_id") : str(body, "type_id");
				JsonObject user = st.user(str(ev, "user_id"));
				if (ANNOUNCEMENT.equals(type) && !"teacher".equalsIgnoreCase(str(user, "position"))) {
					return error("Event not updated", "Only teachers can post an event to the school stream");
				}
				ev.addProperty("type_id", type);
				if (ANNOUNCEMENT.equals(type)) announce(st, ev, user, body);
			}
			return ok(ev);
		});

		s.api.on("POST", "/v1/events/removeevent", (st, r) -> {
			JsonObject body = r.json();
			JsonObject ev = st.find("events", "id", str(body, "event_id"));
			if (ev == null || ProfileApi.deleted(ev)) return error("Event not removed", "There is no event with id " + str(body, "event_id"));
			if (!str(ev, "user_id").equals(str(body, "user_id"))) return error("Event not removed", "Only the owner of an event can remove it");
			ev.addProperty("is_deleted", "1");
			ev.addProperty("date_modified", NotesApi.now());
			JsonObject a = announcementOf(st, str(ev, "id"));
			if (a != null) {
				a.addProperty("is_deleted", "1");
				a.addProperty("date_modified", gmtNow());
			}
			return ok(ev);
		});
	}

	/** Why an event body can't be saved, or null: a title, details and a start no later than the end are needed. */
	static String invalid(JsonObject body) {
		if (str(body, "title").trim().isEmpty()) return "The event needs a title";
		if (str(body, "details").trim().isEmpty()) return "The event needs details";
		try {
			LocalDateTime start = LocalDateTime.parse(str(body, "event_start"), DATE);
			LocalDateTime end = LocalDateTime.parse(str(body, "event_end"), DATE);
			if (start.isAfter(end)) return "The event ends before it starts";
		} catch (DateTimeParseException e) {
			return "Start and end must be given as yyyy-MM-dd HH:mm:ss";
		}
		return null;
	}

	/** The live announcement made from an event, or null. */
	static JsonObject announcementOf(Store st, String eventId) {
		for (JsonElement e : st.list("announcements")) {
			JsonObject a = e.getAsJsonObject();
			if (str(a, "event_id").equals(eventId) && !ProfileApi.deleted(a)) return a;
		}
		return null;
	}

	/**
	 * Posts the event to the school stream: an announcement with the fields the app's announcement parser reads
	 * (id, group_id, user_id, title, details, first_name, last_name, event_start, event_end, is_deleted,
	 * date_created, date_modified; the dates made in GMT, as the app converts them to local time), its audience
	 * (teachers_only "0"/"1"; cs_ids: the group ids chosen, "1" being the whole school) and event_id. Its id is
	 * the event's, so "add to calendar" (event_id = announcement id) finds the event.
	 */
	static JsonObject announce(Store st, JsonObject ev, JsonObject user, JsonObject body) {
		JsonArray groups = new JsonArray();
		if (body.has("cs_id") && body.get("cs_id").isJsonArray()) {
			for (JsonElement g : body.getAsJsonArray("cs_id")) groups.add(g.getAsString());
		}
		if (groups.size() == 0) groups.add(SCHOOL_GROUP);
		boolean teachersOnly = ProfileApi.truthy(str(body, "teachers_only"));
		String now = gmtNow();
		JsonObject a = new JsonObject();
		a.addProperty("id", str(ev, "id"));
		a.addProperty("event_id", str(ev, "id"));
		a.addProperty("group_id", teachersOnly || ProfileApi.contains(groups, SCHOOL_GROUP) ? SCHOOL_GROUP : groups.get(0).getAsString());
		a.addProperty("user_id", str(user, "id"));
		for (String key : FIELDS) a.addProperty(key, str(ev, key));
		a.addProperty("first_name", str(user, "firstname"));
		a.addProperty("last_name", str(user, "lastname"));
		a.addProperty("teachers_only", teachersOnly ? "1" : "0");
		a.add("cs_ids", groups);
		a.addProperty("is_deleted", "0");
		a.addProperty("date_created", now);
		a.addProperty("date_modified", now);
		st.list("announcements").add(a);
		return a;
	}

	/** The live announcements a user is to see: their own, and those whose audience includes them. */
	static JsonArray announcementsFor(Store st, String uid) {
		JsonArray out = new JsonArray();
		for (JsonElement e : st.list("announcements")) {
			if (announcedTo(st, e.getAsJsonObject(), uid)) out.add(e);
		}
		return out;
	}

	static boolean announcedTo(Store st, JsonObject a, String uid) {
		if (ProfileApi.deleted(a)) return false;
		if (str(a, "user_id").equals(uid)) return true;
		JsonObject user = st.user(uid);
		if (user == null) return false;
		if (ProfileApi.truthy(str(a, "teachers_only"))) return "teacher".equalsIgnoreCase(str(user, "position"));
		JsonArray groups = a.has("cs_ids") && a.get("cs_ids").isJsonArray() ? a.getAsJsonArray("cs_ids") : new JsonArray();
		if (groups.size() == 0 || ProfileApi.contains(groups, SCHOOL_GROUP)) return true;
		for (JsonElement g : groups) {
			if (inGroup(st, g.getAsString(), uid)) return true;
		}
		return false;
	}

	/**
	 * A user is in a group when a row of `user_groups` (the user-group rows the stream lists: user_id,
	 * group_id) pairs them, or when the group is a section (by its id, or a `groups` row's section_id)
	 * that has them as a teacher or a student.
	 */
	static boolean inGroup(Store st, String groupId, String uid) {
		for (JsonElement e : existing(st, "user_groups")) {
			JsonObject ug = e.getAsJsonObject();
			if (str(ug, "group_id").equals(groupId) && str(ug, "user_id").equals(uid)) return true;
		}
		String sectionId = groupId;
		for (JsonElement e : existing(st, "groups")) {
			JsonObject g = e.getAsJsonObject();
			if ((str(g, "group_id").equals(groupId) || str(g, "id").equals(groupId)) && g.has("section_id")) sectionId = str(g, "section_id");
		}
		JsonObject section = st.find("sections", "id", sectionId);
		return section != null && (ProfileApi.contains(section.getAsJsonArray("teacher_ids"), uid)
				|| ProfileApi.contains(section.getAsJsonArray("student_ids"), uid));
	}

	/** A list of the state if it is there (without adding it). */
	static JsonArray existing(Store st, String name) {
		return st.data.has(name) && st.data.get(name).isJsonArray() ? st.data.getAsJsonArray(name) : new JsonArray();
	}

	static String gmtNow() {
		return LocalDateTime.now(ZoneOffset.UTC).format(DATE);
	}
}
