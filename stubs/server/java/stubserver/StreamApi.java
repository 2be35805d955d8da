/* Part of the server stand-in: the social and school streams (a user's groups and sections, a teacher's
 * sub-groups with members, posts with comments and likes, emoticons, emojis, stickers, bad words, link
 * previews), the school stream's announcements and "add to calendar", and the streams' images. Each change
 * goes out live over socket.io (Sockets) and notifies the users concerned (NotificationApi). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;
import static stubserver.Store.str;

public class StreamApi {

	/** The school feed everyone reads and teachers post to; the other groups are course sections (user_groups). */
	static final String SCHOOL_GROUP = CalendarApi.SCHOOL_GROUP;
	/** module_type_id of the Social Stream tile. */
	static final String SOCIAL_STREAM_MODULE = "3";
	/** sub_group_id of a post to the whole group. */
	static final String NO_SUB_GROUP = "0";
	static final String STICKER_TAG = "<img src='/img/stickers";
	static final String LINK_THUMB = "/img/stream/link.png";
	static final Pattern URL = Pattern.compile("https?://[^\\s<>\"']+");
	static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern DESCRIPTION = Pattern.compile("<meta\\s+name=[\"']description[\"']\\s+content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

	static void register(StubServer s) {
		// ---------------------------------------------------------------- groups

		s.api.on("GET", "/v1/stream/getusergroups/{}", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("User not found", "There is no user with id " + r.param(0));
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("user_groups")) {
				if (str(e.getAsJsonObject(), "user_id").equals(str(user, "id"))) out.add(e);
			}
			return ok(out);
		});

		s.api.on("GET", "/v1/sections/list/{}", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("User not found", "There is no user with id " + r.param(0));
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("sections")) {
				JsonObject section = e.getAsJsonObject();
				if (!ProfileApi.contains(section.getAsJsonArray("teacher_ids"), str(user, "id"))
						&& !ProfileApi.contains(section.getAsJsonArray("student_ids"), str(user, "id"))) continue;
				String name = str(section, "section_name");
				String level = section.has("grade_level") ? str(section, "grade_level") : name.contains(" - ") ? name.substring(0, name.indexOf(" - ")) : "";
				JsonObject rec = new JsonObject();
				rec.addProperty("section_id", str(section, "id"));
				rec.addProperty("grade_level_id", section.has("grade_level_id") ? str(section, "grade_level_id") : level.replaceAll("\\D", ""));
				rec.addProperty("section", name);
				rec.addProperty("grade_level", level);
				out.add(rec);
			}
			return ok(out);
		});

		// the group first, then the user
		s.api.on("GET", "/v1/stream/getsubgroups/{}/{}", (st, r) -> {
			String groupId = r.param(0);
			String uid = r.param(1);
			if (!groupExists(st, groupId)) return error("Group not found", "There is no group with id " + groupId);
			if (st.user(uid) == null) return error("User not found", "There is no user with id " + uid);
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("stream_subgroups")) {
				JsonObject sub = e.getAsJsonObject();
				if (ProfileApi.deleted(sub) || !str(sub, "group_id").equals(groupId)) continue;
				if (subMembers(sub).contains(uid)) out.add(subGroupRecord(sub));
			}
			return ok(out);
		});

		s.api.on("GET", "/v1/stream/get-sub-group-members/{}", (st, r) -> {
			JsonArray out = new JsonArray();
			JsonObject sub = st.find("stream_subgroups", "id", r.param(0));
			if (sub != null && !ProfileApi.deleted(sub)) {
				for (JsonElement id : sub.getAsJsonArray("members")) {
					JsonObject u = st.user(id.getAsString());
					if (u != null) out.add(memberRecord(u, sub));
				}
			}
			return ok(out);
		});

		s.api.on("POST", "/v1/stream/post-add-sub-group", (st, r) -> {
			JsonObject body = r.json();
			JsonObject user = st.user(str(body, "user_id"));
			String groupId = str(body, "group_id");
			String name = str(body, "name").trim();
			if (user == null) return error("Group not created", "There is no user with id " + str(body, "user_id"));
			if (name.isEmpty()) return error("Group not created", "The group needs a name");
			if (SCHOOL_GROUP.equals(groupId) || !groupMembers(st, groupId).contains(str(user, "id"))) {
				return error("Group not created", "The user is not in group " + groupId);
			}
			if (!isTeacher(user)) return error("Group not created", "Only teachers can make groups");
			List<String> members = new ArrayList<>();
			String wrong = addMembers(st, groupId, body.get("members"), members, str(user, "id"));
			if (wrong != null) return error("Group not created", wrong);
			String now = CalendarApi.gmtNow();
			JsonObject sub = new JsonObject();
			sub.addProperty("id", String.valueOf(st.nextId()));
			sub.addProperty("group_id", groupId);
			sub.addProperty("user_id", str(user, "id"));
			sub.addProperty("name", name);
			sub.add("members", ids(members));
			sub.addProperty("is_deleted", "0");
			sub.addProperty("date_created", now);
			sub.addProperty("date_modified", now);
			st.list("stream_subgroups").add(sub);
			JsonObject data = subGroupWithMembers(st, sub);
			JsonObject event = new JsonObject();
			event.add("group", data);
			Sockets.emitToUsers(othersThanOwner(sub), false, "group_create", event);
			notifyAdded(st, members, sub);
			JsonObject rec = new JsonObject();
			rec.add("data", data);
			return ok(rec);
		});

		s.api.on("POST", "/v1/stream/post-update-sub-group/{}", (st, r) -> {
			JsonObject body = r.json();
			JsonObject sub = st.find("stream_subgroups", "id", r.param(0));
			if (sub == null || ProfileApi.deleted(sub)) return error("Group not updated", "There is no group with id " + r.param(0));
			if (body.has("name") && str(body, "name").trim().isEmpty()) return error("Group not updated", "The group needs a name");
			List<String> before = strings(sub.getAsJsonArray("members"));
			List<String> members = new ArrayList<>();
			if (body.has("members")) {
				String wrong = addMembers(st, str(sub, "group_id"), body.get("members"), members, str(sub, "user_id"));
				if (wrong != null) return error("Group not updated", wrong);
			} else {
				members.addAll(before);
			}
			if (body.has("deleted_members") && body.get("deleted_members").isJsonArray()) {
				members.removeAll(strings(body.getAsJsonArray("deleted_members")));
			}
			if (body.has("name")) sub.addProperty("name", str(body, "name").trim());
			sub.add("members", ids(members));
			sub.addProperty("date_modified", CalendarApi.gmtNow());

			Set<String> everyone = new LinkedHashSet<>(before);
			everyone.addAll(subMembers(sub));
			everyone.remove(str(sub, "user_id"));
			JsonObject update = new JsonObject();
			update.add("group", subGroupRecord(sub));
			Sockets.emitToUsers(everyone, false, "group_update", update);
			List<String> added = new ArrayList<>(members);
			added.removeAll(before);
			if (!added.isEmpty()) {
				JsonObject add = new JsonObject();
				add.add("group", subGroupRecord(sub));
				JsonArray list = new JsonArray();
				for (String id : added) list.add(memberRecord(st.user(id), sub));
				add.add("members", list);
				Sockets.emitToUsers(added, false, "group_member_add", add);
				notifyAdded(st, added, sub);
			}
			List<String> removed = new ArrayList<>(before);
			removed.removeAll(members);
			if (!removed.isEmpty()) {
				JsonObject gone = new JsonObject();
				JsonArray list = new JsonArray();
				for (String id : removed) {
					JsonObject m = new JsonObject();
					m.addProperty("id", id);
					m.addProperty("user_id", id);
					m.addProperty("group_id", str(sub, "group_id"));
					m.addProperty("sub_group_id", str(sub, "id"));
					m.addProperty("is_deleted", "1");
					m.addProperty("date_created", str(sub, "date_created"));
					m.addProperty("date_modified", str(sub, "date_modified"));
					list.add(m);
				}
				gone.add("members", list);
				Sockets.emitToUsers(removed, false, "group_member_remove", gone);
			}
			JsonObject rec = new JsonObject();
			rec.add("data", subGroupWithMembers(st, sub));
			return ok(rec);
		});

		s.api.on("POST", "/v1/stream/post-remove-sub-group/{}", (st, r) -> {
			JsonObject body = r.json();
			JsonObject sub = st.find("stream_subgroups", "id", r.param(0));
			if (sub == null || ProfileApi.deleted(sub)) return error("Group not removed", "There is no group with id " + r.param(0));
			if (body.has("user_id") && !str(body, "user_id").equals(str(sub, "user_id"))) {
				return error("Group not removed", "Only the teacher who made the group can remove it");
			}
			sub.addProperty("is_deleted", "1");
			sub.addProperty("date_modified", CalendarApi.gmtNow());
			JsonObject event = new JsonObject();
			event.add("group", subGroupRecord(sub));
			Sockets.emitToUsers(othersThanOwner(sub), false, "group_remove", event);
			NotificationApi.withdraw(st, str(sub, "id"), false);
			JsonObject rec = new JsonObject();
			rec.add("data", subGroupRecord(sub));
			return ok(rec);
		});

		// ---------------------------------------------------------------- posts

		s.api.on("GET", "/v1/stream/getgroupmessages/{}", (st, r) -> feed(st, r.param(0), NO_SUB_GROUP, Long.MAX_VALUE));
		s.api.on("GET", "/v1/stream/getgroupmessages/{}/{}", (st, r) -> feed(st, r.param(0), r.param(1), Long.MAX_VALUE));
		s.api.on("GET", "/v1/stream/getprevgroupmessages/{}/{}", (st, r) -> feed(st, r.param(0), NO_SUB_GROUP, NotificationApi.after(r.param(1))));

		s.api.on("GET", "/v1/stream/getmessage/{}", (st, r) -> {
			JsonObject m = live(st, "stream_messages", r.param(0));
			if (m == null) return error("Post not found", "There is no post with id " + r.param(0));
			JsonArray out = new JsonArray();
			out.add(post(st, m));
			return ok(out);
		});

		// the post a comment belongs to (the 2.1 notification of a liked comment opens it)
		s.api.on("GET", "/v1/stream/getcomment/{}", (st, r) -> {
			JsonObject c = live(st, "stream_comments", r.param(0));
			JsonObject m = c == null ? null : live(st, "stream_messages", str(c, "message_id"));
			if (m == null) return error("Comment not found", "There is no comment with id " + r.param(0));
			JsonArray out = new JsonArray();
			out.add(post(st, m));
			return ok(out);
		});

		s.api.on("POST", "/v1/stream/postmessage", (st, r) -> {
			JsonObject body = r.json();
			JsonObject user = st.user(str(body, "user_id"));
			if (user == null) return error("Post failed", "There is no user with id " + str(body, "user_id"));
			String groupId = str(body, "group_id");
			String subId = str(body, "sub_group_id");
			if (subId.isEmpty() || "-1".equals(subId)) subId = NO_SUB_GROUP;
			String message = str(body, "message").trim();
			if (message.isEmpty()) return error("Post failed", "The post is empty");
			if (!groupExists(st, groupId)) return error("Post failed", "There is no group with id " + groupId);
			if (SCHOOL_GROUP.equals(groupId) && !isTeacher(user)) return error("Post failed", "Only teachers can post to the school stream");
			if (!groupMembers(st, groupId).contains(str(user, "id"))) return error("Post failed", "The user is not in group " + groupId);
			if (!NO_SUB_GROUP.equals(subId)) {
				JsonObject sub = live(st, "stream_subgroups", subId);
				if (sub == null || !str(sub, "group_id").equals(groupId)) return error("Post failed", "There is no sub-group " + subId + " in group " + groupId);
				if (!subMembers(sub).contains(str(user, "id"))) return error("Post failed", "The user is not in sub-group " + subId);
			}
			String emoticon = str(body, "emoticon_id");
			if (!emoticon.isEmpty() && !"0".equals(emoticon) && live(st, "stream_emoticons", emoticon) == null) {
				return error("Post failed", "There is no emoticon with id " + emoticon);
			}
			String now = CalendarApi.gmtNow();
			JsonObject m = new JsonObject();
			m.addProperty("id", String.valueOf(st.nextId()));
			m.addProperty("user_id", str(user, "id"));
			m.addProperty("group_id", groupId);
			m.addProperty("sub_group_id", subId);
			m.addProperty("emoticon_id", emoticon.isEmpty() ? "0" : emoticon);
			m.addProperty("b_title", str(body, "b_title").trim());
			m.addProperty("message", message);
			m.addProperty("is_message", str(body, "is_message").isEmpty() ? "1" : str(body, "is_message"));
			m.addProperty("is_attached", ProfileApi.truthy(str(body, "is_attached")) ? "1" : "0");
			m.addProperty("is_deleted", "0");
			m.addProperty("date_created", now);
			m.addProperty("date_modified", now);
			setUrlData(s, m);
			st.list("stream_messages").add(m);

			Set<String> audience = audience(st, m);
			emitItem(audience, socketItem(st, m, "message"));
			NotificationApi.notify(st, audience, str(user, "id"), "post", "posted in " + placeOf(st, m),
					str(m, "id"), str(m, "id"), groupId, str(m, "id"));
			return ok(post(st, m));
		});

		s.api.on("POST", "/v1/stream/putmessage/{}", (st, r) -> {
			JsonObject body = r.json();
			JsonObject m = live(st, "stream_messages", r.param(0));
			if (m == null) return error("Edit failed", "There is no post with id " + r.param(0));
			if (body.has("user_id") && !str(body, "user_id").equals(str(m, "user_id"))) return error("Edit failed", "Only the author can edit a post");
			String message = str(body, "message").trim();
			if (message.isEmpty()) return error("Edit failed", "The post is empty");
			String emoticon = str(body, "emoticon_id");
			if (!emoticon.isEmpty() && !"0".equals(emoticon) && live(st, "stream_emoticons", emoticon) == null) {
				return error("Edit failed", "There is no emoticon with id " + emoticon);
			}
			m.addProperty("message", message);
			m.addProperty("b_title", str(body, "b_title").trim());
			m.addProperty("emoticon_id", emoticon.isEmpty() ? "0" : emoticon);
			if (body.has("is_message")) m.addProperty("is_message", str(body, "is_message"));
			m.addProperty("date_modified", CalendarApi.gmtNow());
			setUrlData(s, m);
			emitItem(audience(st, m), socketItem(st, m, "message"));
			return ok(post(st, m));
		});

		s.api.on("POST", "/v1/stream/removemessage/{}", (st, r) -> {
			JsonObject m = live(st, "stream_messages", r.param(0));
			if (m == null) return error("Delete failed", "There is no post with id " + r.param(0));
			m.addProperty("is_deleted", "1");
			m.addProperty("date_modified", CalendarApi.gmtNow());
			NotificationApi.withdraw(st, str(m, "id"), true);
			emitItem(audience(st, m), socketItem(st, m, "message"));
			JsonObject rec = new JsonObject();
			rec.addProperty("id", str(m, "id"));
			return ok(rec);
		});

		// ---------------------------------------------------------------- comments

		s.api.on("POST", "/v1/stream/postcomment", (st, r) -> {
			JsonObject body = r.json();
			JsonObject user = st.user(str(body, "user_id"));
			if (user == null) return error("Comment failed", "There is no user with id " + str(body, "user_id"));
			JsonObject m = live(st, "stream_messages", str(body, "message_id"));
			if (m == null) return error("Comment failed", "The post has been deleted");
			String text = str(body, "comment").trim();
			if (text.isEmpty()) return error("Comment failed", "The comment is empty");
			String now = CalendarApi.gmtNow();
			JsonObject c = new JsonObject();
			c.addProperty("id", String.valueOf(st.nextId()));
			c.addProperty("message_id", str(m, "id"));
			c.addProperty("user_id", str(user, "id"));
			c.addProperty("comment", text);
			c.addProperty("is_deleted", "0");
			c.addProperty("date_created", now);
			c.addProperty("date_modified", now);
			st.list("stream_comments").add(c);
			emitItem(audience(st, m), socketItem(st, c, "comment"));
			NotificationApi.notify(st, List.of(str(m, "user_id")), str(user, "id"), "comment", "commented on your post",
					str(m, "id"), str(m, "id"), str(m, "group_id"), str(c, "id"));
			return ok(comment(st, c));
		});

		s.api.on("POST", "/v2/streams/comments/{}/edit", (st, r) -> {
			JsonObject body = r.json();
			JsonObject c = live(st, "stream_comments", r.param(0));
			if (c == null) return error("Edit failed", "There is no comment with id " + r.param(0));
			String text = str(body, "comment").trim();
			if (text.isEmpty()) return error("Edit failed", "The comment is empty");
			c.addProperty("comment", text);
			c.addProperty("date_modified", CalendarApi.gmtNow());
			JsonObject m = st.find("stream_messages", "id", str(c, "message_id"));
			if (m != null) emitItem(audience(st, m), socketItem(st, c, "comment"));
			return ok(comment(st, c));
		});

		s.api.on("POST", "/v1/stream/removecomment/{}", (st, r) -> {
			JsonObject c = live(st, "stream_comments", r.param(0));
			if (c == null) return error("Delete failed", "There is no comment with id " + r.param(0));
			c.addProperty("is_deleted", "1");
			c.addProperty("date_modified", CalendarApi.gmtNow());
			NotificationApi.withdraw(st, str(c, "id"), false);
			JsonObject m = st.find("stream_messages", "id", str(c, "message_id"));
			if (m != null) emitItem(audience(st, m), socketItem(st, c, "comment"));
			JsonObject rec = new JsonObject();
			rec.addProperty("id", str(c, "id"));
			return ok(rec);
		});

		// ---------------------------------------------------------------- likes (stars)

		s.api.on("POST", "/v1/stream/postlike", (st, r) -> {
			JsonObject body = r.json();
			JsonObject user = st.user(str(body, "user_id"));
			if (user == null) return error("Like failed", "There is no user with id " + str(body, "user_id"));
			boolean onPost = ProfileApi.truthy(str(body, "is_message"));
			JsonObject content = live(st, onPost ? "stream_messages" : "stream_comments", str(body, "content_id"));
			if (content == null) return error("Like failed", "The " + (onPost ? "post" : "comment") + " has been deleted");
			JsonObject m = onPost ? content : live(st, "stream_messages", str(content, "message_id"));
			if (m == null) return error("Like failed", "The post has been deleted");
			for (JsonElement e : st.list("stream_likes")) {
				JsonObject l = e.getAsJsonObject();
				if (!ProfileApi.deleted(l) && str(l, "user_id").equals(str(user, "id")) && str(l, "content_id").equals(str(content, "id"))
						&& ProfileApi.truthy(str(l, "is_message")) == onPost) {
					return ok(like(st, l));
				}
			}
			String now = CalendarApi.gmtNow();
			JsonObject l = new JsonObject();
			l.addProperty("id", String.valueOf(st.nextId()));
			l.addProperty("content_id", str(content, "id"));
			l.addProperty("user_id", str(user, "id"));
			l.addProperty("is_message", onPost ? "1" : "0");
			l.addProperty("is_deleted", "0");
			l.addProperty("date_created", now);
			l.addProperty("date_modified", now);
			st.list("stream_likes").add(l);
			emitItem(audience(st, m), socketItem(st, l, onPost ? "message_likes" : "comment_likes"));
			NotificationApi.notify(st, List.of(str(content, "user_id")), str(user, "id"), onPost ? "like" : "comment_like",
					onPost ? "liked your post" : "liked your comment", str(m, "id"), str(content, "id"), str(m, "group_id"), str(l, "id"));
			return ok(like(st, l));
		});

		s.api.on("POST", "/v1/stream/removelike/{}", (st, r) -> {
			JsonObject l = live(st, "stream_likes", r.param(0));
			if (l == null) return error("Unlike failed", "There is no like with id " + r.param(0));
			l.addProperty("is_deleted", "1");
			l.addProperty("date_modified", CalendarApi.gmtNow());
			NotificationApi.withdraw(st, str(l, "id"), false);
			boolean onPost = ProfileApi.truthy(str(l, "is_message"));
			JsonObject m = st.find("stream_messages", "id", str(l, "content_id"));
			if (!onPost) {
				JsonObject c = st.find("stream_comments", "id", str(l, "content_id"));
				m = c == null ? null : st.find("stream_messages", "id", str(c, "message_id"));
			}
			if (m != null) emitItem(audience(st, m), socketItem(st, l, onPost ? "message_likes" : "comment_likes"));
			JsonObject rec = new JsonObject();
			rec.addProperty("id", str(l, "id"));
			return ok(rec);
		});

		// ---------------------------------------------------------------- what a post can hold

		s.api.on("GET", "/v1/stream/getbadwords", (st, r) -> ok(liveList(st, "stream_bad_words", false)));
		s.api.on("GET", "/v1/stream/getemoticons", (st, r) -> ok(liveList(st, "stream_emoticons", true)));
		s.api.on("GET", "/v1/stream/getemojis", (st, r) -> ok(liveList(st, "stream_emojis", true)));

		s.api.on("GET", "/v1/stream/getstickers", (st, r) -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("stream_sticker_categories")) {
				JsonObject cat = e.getAsJsonObject();
				JsonArray stickers = new JsonArray();
				for (JsonElement x : st.list("stream_stickers")) {
					JsonObject sticker = x.getAsJsonObject();
					if (!str(sticker, "cat_id").equals(str(cat, "id")) || ProfileApi.deleted(sticker)) continue;
					JsonObject rec = sticker.deepCopy();
					rec.remove("color");
					stickers.add(rec);
				}
				JsonObject rec = new JsonObject();
				rec.addProperty("category", str(cat, "category"));
				rec.addProperty("cover_url", str(cat, "cover_url"));
				rec.add("stickers", stickers);
				out.add(rec);
			}
			return ok(out);
		});

		// ---------------------------------------------------------------- announcements (CalendarApi posts them)

		s.api.on("GET", "/v1/announcements/getannouncements/{}", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("User not found", "There is no user with id " + r.param(0));
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : CalendarApi.announcementsFor(st, str(user, "id"))) list.add(e.getAsJsonObject());
			list.sort((a, b) -> str(b, "date_created").compareTo(str(a, "date_created")));
			JsonArray out = new JsonArray();
			for (JsonObject a : list) {
				JsonObject rec = new JsonObject();
				for (String key : new String[] { "id", "group_id", "user_id", "title", "details", "first_name", "last_name",
						"event_start", "event_end", "is_deleted", "date_created", "date_modified" }) {
					rec.addProperty(key, str(a, key));
				}
				out.add(rec);
			}
			return ok(out);
		});

		s.api.on("POST", "/v1/announcements/addtocalendar", (st, r) -> {
			JsonObject body = r.json();
			JsonObject user = st.user(str(body, "user_id"));
			if (user == null) return error("The announcement could not be added", "There is no user with id " + str(body, "user_id"));
			JsonObject a = st.find("announcements", "id", str(body, "event_id"));
			if (a == null || !CalendarApi.announcedTo(st, a, str(user, "id"))) {
				return error("The announcement could not be found", "There is no announcement with id " + str(body, "event_id"));
			}
			if (str(a, "user_id").equals(str(user, "id"))) return error("Your own announcement is already in your calendar", "Announcement " + str(a, "id") + " is an event of user " + str(user, "id"));
			for (JsonElement e : st.list("events")) {
				JsonObject ev = e.getAsJsonObject();
				if (str(ev, "user_id").equals(str(user, "id")) && str(ev, "announcement_id").equals(str(a, "id")) && !ProfileApi.deleted(ev)) {
					return error(str(a, "title") + " is already in your calendar", "Event " + str(ev, "id") + " holds announcement " + str(a, "id"));
				}
			}
			String now = NotesApi.now();
			JsonObject ev = new JsonObject();
			ev.addProperty("id", String.valueOf(st.nextId()));
			ev.addProperty("user_id", str(user, "id"));
			ev.addProperty("type_id", str(body, "type_id").isEmpty() ? "1" : str(body, "type_id"));
			for (String key : CalendarApi.FIELDS) ev.addProperty(key, str(a, key));
			ev.addProperty("announcement_id", str(a, "id"));
			ev.addProperty("is_deleted", "0");
			ev.addProperty("date_created", now);
			ev.addProperty("date_modified", now);
			st.list("events").add(ev);
			return ok(ev);
		});

		// ---------------------------------------------------------------- images on the domain

		s.domain.on("GET", "/img/stickers/covers/{}", (st, r) -> image(st, "stream_sticker_categories", "cover_url", "/img/stickers/covers/" + r.param(0)));
		s.domain.on("GET", "/img/stickers/{}", (st, r) -> image(st, "stream_stickers", "sticker_url", "/img/stickers/" + r.param(0)));
		s.domain.on("GET", "/img/emoticons/{}", (st, r) -> image(st, "stream_emoticons", "icon_url", "/img/emoticons/" + r.param(0)));
		s.domain.on("GET", "/img/emojis/{}", (st, r) -> image(st, "stream_emojis", "icon_url", "/img/emojis/" + r.param(0)));
		s.domain.on("GET", LINK_THUMB, (st, r) -> StubServer.Response.bytes(ProfileApi.png(48, 0x999999), "image/png"));

		// the old web school stream (/schoolstream?is_mobile=1&user_id=&type_id=): the school's posts, newest first
		s.domain.on("GET", "/schoolstream", (st, r) -> {
			if (st.user(r.query.getOrDefault("user_id", "")) == null) return StubServer.Response.notFound();
			List<JsonObject> posts = new ArrayList<>();
			for (JsonElement e : st.list("stream_messages")) {
				JsonObject m = e.getAsJsonObject();
				if (!ProfileApi.deleted(m) && str(m, "group_id").equals(CalendarApi.SCHOOL_GROUP) && str(m, "sub_group_id").equals(NO_SUB_GROUP)) posts.add(m);
			}
			posts.sort((a, b) -> Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id"))));
			List<String> lines = new ArrayList<>();
			for (JsonObject m : posts) {
				JsonObject u = st.user(str(m, "user_id"));
				lines.add((str(m, "b_title").isEmpty() ? "" : str(m, "b_title") + ": ") + str(m, "message") + " (" + (u == null ? "" : str(u, "firstname") + " " + str(u, "lastname")) + ")");
			}
			return GradeApi.listPage("School stream", lines);
		});
	}

	// ---------------------------------------------------------------- groups and who is in them

	static boolean groupExists(Store st, String groupId) {
		if (SCHOOL_GROUP.equals(groupId)) return true;
		for (JsonElement e : st.list("user_groups")) {
			if (str(e.getAsJsonObject(), "group_id").equals(groupId)) return true;
		}
		return false;
	}

	/** Everyone reads the school group; a course section's group has the users of its user_groups rows. */
	static Set<String> groupMembers(Store st, String groupId) {
		Set<String> out = new LinkedHashSet<>();
		if (SCHOOL_GROUP.equals(groupId)) {
			for (JsonElement e : st.list("users")) out.add(str(e.getAsJsonObject(), "id"));
			return out;
		}
		for (JsonElement e : st.list("user_groups")) {
			JsonObject g = e.getAsJsonObject();
			if (str(g, "group_id").equals(groupId)) out.add(str(g, "user_id"));
		}
		return out;
	}

	static String groupName(Store st, String groupId) {
		if (SCHOOL_GROUP.equals(groupId)) return str(st.data.getAsJsonObject("school"), "name");
		JsonObject g = st.find("user_groups", "group_id", groupId);
		return g == null ? "" : str(g, "name");
	}

	static String groupSection(Store st, String groupId) {
		if (SCHOOL_GROUP.equals(groupId)) return "School Stream";
		JsonObject g = st.find("user_groups", "group_id", groupId);
		return g == null ? "" : str(g, "section");
	}

	/**
	 * Who hears that the owner made, changed or removed a sub-group: the owner's own screen takes the
	 * change from the answer to its request, so the event goes to the others, as a relay of the
	 * owner's socket emit would.
	 */
	static Set<String> othersThanOwner(JsonObject sub) {
		Set<String> out = subMembers(sub);
		out.remove(str(sub, "user_id"));
		return out;
	}

	/** The teacher who made a sub-group and its members. */
	static Set<String> subMembers(JsonObject sub) {
		Set<String> out = new LinkedHashSet<>();
		out.add(str(sub, "user_id"));
		out.addAll(strings(sub.getAsJsonArray("members")));
		return out;
	}

	/** Who sees a post: the sub-group it was posted to, else its group. */
	static Set<String> audience(Store st, JsonObject m) {
		if (m == null) return new LinkedHashSet<>();
		String subId = str(m, "sub_group_id");
		if (!subId.isEmpty() && !NO_SUB_GROUP.equals(subId)) {
			JsonObject sub = st.find("stream_subgroups", "id", subId);
			if (sub != null) return subMembers(sub);
		}
		return groupMembers(st, str(m, "group_id"));
	}

	static String placeOf(Store st, JsonObject m) {
		String subId = str(m, "sub_group_id");
		JsonObject sub = NO_SUB_GROUP.equals(subId) ? null : st.find("stream_subgroups", "id", subId);
		if (sub != null) return str(sub, "name");
		if (SCHOOL_GROUP.equals(str(m, "group_id"))) return "the school stream";
		return groupName(st, str(m, "group_id")) + " - " + groupSection(st, str(m, "group_id"));
	}

	/** Checks the member ids sent for a sub-group and adds them to out; the reason they can't be taken, or null. */
	static String addMembers(Store st, String groupId, JsonElement sent, List<String> out, String owner) {
		if (sent == null || !sent.isJsonArray()) return null;
		Set<String> inGroup = groupMembers(st, groupId);
		for (JsonElement e : sent.getAsJsonArray()) {
			String id = e.getAsString();
			if (id.equals(owner) || out.contains(id)) continue;
			if (!inGroup.contains(id)) return "User " + id + " is not in group " + groupId;
			out.add(id);
		}
		return null;
	}

	/** Tells the students added to a sub-group (a Social Stream notification: the app opens that module). */
	static void notifyAdded(Store st, List<String> added, JsonObject sub) {
		NotificationApi.notify(st, added, str(sub, "user_id"), SOCIAL_STREAM_MODULE, "group_member_add", "added you to " + str(sub, "name"),
				str(sub, "id"), str(sub, "id"), str(sub, "group_id"), str(sub, "id"));
	}

	static JsonObject subGroupRecord(JsonObject sub) {
		JsonObject o = new JsonObject();
		for (String key : new String[] { "id", "group_id", "user_id", "name", "is_deleted", "date_created", "date_modified" }) {
			o.addProperty(key, str(sub, key));
		}
		return o;
	}

	static JsonObject subGroupWithMembers(Store st, JsonObject sub) {
		JsonObject o = subGroupRecord(sub);
		JsonArray members = new JsonArray();
		for (JsonElement id : sub.getAsJsonArray("members")) {
			JsonObject u = st.user(id.getAsString());
			if (u != null) members.add(memberRecord(u, sub));
		}
		o.add("members", members);
		return o;
	}

	static JsonObject memberRecord(JsonObject u, JsonObject sub) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(u, "id"));
		o.addProperty("user_id", str(u, "id"));
		o.addProperty("sub_group_id", str(sub, "id"));
		o.addProperty("group_id", str(sub, "group_id"));
		o.addProperty("user_type_id", str(u, "user_type_id"));
		o.addProperty("first_name", str(u, "firstname"));
		o.addProperty("last_name", str(u, "lastname"));
		o.addProperty("avatar", str(u, "avatar"));
		return o;
	}

	static boolean isTeacher(JsonObject user) {
		return "teacher".equalsIgnoreCase(str(user, "position"));
	}

	// ---------------------------------------------------------------- the records the app parses

	static int pageSize(Store st) {
		JsonObject setting = st.find("settings", "setting_name", "pagination");
		try {
			return setting == null ? 10 : Math.max(1, Integer.parseInt(str(setting, "setting_value")));
		} catch (NumberFormatException e) {
			return 10;
		}
	}

	/** One page of a group's (or sub-group's) live posts, newest first, older than the given id. */
	static StubServer.Response feed(Store st, String groupId, String subId, long before) {
		if (!groupExists(st, groupId)) return error("Group not found", "There is no group with id " + groupId);
		List<JsonObject> posts = new ArrayList<>();
		for (JsonElement e : st.list("stream_messages")) {
			JsonObject m = e.getAsJsonObject();
			if (ProfileApi.deleted(m) || !str(m, "group_id").equals(groupId) || !str(m, "sub_group_id").equals(subId)) continue;
			if (Long.parseLong(str(m, "id")) < before) posts.add(m);
		}
		posts.sort((a, b) -> Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id"))));
		JsonArray out = new JsonArray();
		for (JsonObject m : posts) {
			if (out.size() == pageSize(st)) break;
			out.add(post(st, m));
		}
		return ok(out);
	}

	static JsonObject live(Store st, String list, String id) {
		JsonObject o = st.find(list, "id", id);
		return o == null || ProfileApi.deleted(o) ? null : o;
	}

	static JsonArray liveList(Store st, String list, boolean dropColor) {
		JsonArray out = new JsonArray();
		for (JsonElement e : st.list(list)) {
			if (ProfileApi.deleted(e.getAsJsonObject())) continue;
			JsonObject o = e.getAsJsonObject().deepCopy();
			if (dropColor) o.remove("color");
			out.add(o);
		}
		return out;
	}

	/** A stream item: the post, its author, its emoticon, its live likes and comments, and its link or sticker data. */
	static JsonObject post(Store st, JsonObject m) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(m, "id"));
		o.addProperty("user_id", str(m, "user_id"));
		o.addProperty("group_id", str(m, "group_id"));
		o.addProperty("sub_group_id", str(m, "sub_group_id"));
		o.addProperty("emoticon_id", str(m, "emoticon_id"));
		o.addProperty("attachCount", "0");
		o.addProperty("b_title", str(m, "b_title"));
		o.addProperty("message", str(m, "message"));
		author(st, o, str(m, "user_id"));
		o.addProperty("date_created", str(m, "date_created"));
		o.addProperty("date_modified", str(m, "date_modified"));
		o.addProperty("current_date", CalendarApi.gmtNow());
		JsonObject emo = live(st, "stream_emoticons", str(m, "emoticon_id"));
		if (emo != null) {
			o.addProperty("icon_url", str(emo, "icon_url"));
			o.addProperty("icon_text", str(emo, "icon_text"));
		}
		o.addProperty("is_message", str(m, "is_message"));
		o.addProperty("is_attached", str(m, "is_attached"));
		o.addProperty("is_deleted", "0");
		o.add("post_likes", likes(st, str(m, "id"), true));
		JsonArray comments = new JsonArray();
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : st.list("stream_comments")) {
			JsonObject c = e.getAsJsonObject();
			if (!ProfileApi.deleted(c) && str(c, "message_id").equals(str(m, "id"))) list.add(c);
		}
		list.sort((a, b) -> Long.compare(Long.parseLong(str(a, "id")), Long.parseLong(str(b, "id"))));
		for (JsonObject c : list) comments.add(comment(st, c));
		o.add("comments", comments);
		if (m.has("url_data")) o.add("url_data", m.get("url_data").deepCopy());
		return o;
	}

	static JsonObject comment(Store st, JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(c, "id"));
		o.addProperty("message_id", str(c, "message_id"));
		o.addProperty("user_id", str(c, "user_id"));
		o.addProperty("comment", str(c, "comment"));
		o.addProperty("is_deleted", ProfileApi.deleted(c) ? 1 : 0);
		author(st, o, str(c, "user_id"));
		o.addProperty("date_created", str(c, "date_created"));
		o.addProperty("date_modified", str(c, "date_modified"));
		o.addProperty("current_date", CalendarApi.gmtNow());
		o.add("comment_likes", likes(st, str(c, "id"), false));
		return o;
	}

	static JsonArray likes(Store st, String contentId, boolean onPost) {
		JsonArray out = new JsonArray();
		for (JsonElement e : st.list("stream_likes")) {
			JsonObject l = e.getAsJsonObject();
			if (!ProfileApi.deleted(l) && str(l, "content_id").equals(contentId) && ProfileApi.truthy(str(l, "is_message")) == onPost) {
				out.add(like(st, l));
			}
		}
		return out;
	}

	static JsonObject like(Store st, JsonObject l) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(l, "id"));
		o.addProperty("content_id", str(l, "content_id"));
		o.addProperty("user_id", str(l, "user_id"));
		author(st, o, str(l, "user_id"));
		JsonObject u = st.user(str(l, "user_id"));
		o.addProperty("user_type", u == null ? "" : str(u, "position"));
		o.addProperty("is_message", ProfileApi.truthy(str(l, "is_message")) ? 1 : 0);
		o.addProperty("is_deleted", ProfileApi.deleted(l) ? 1 : 0);
		o.addProperty("date_created", str(l, "date_created"));
		o.addProperty("date_modified", str(l, "date_modified"));
		return o;
	}

	static void author(Store st, JsonObject o, String uid) {
		JsonObject u = st.user(uid);
		o.addProperty("avatar", u == null ? "" : str(u, "avatar"));
		o.addProperty("first_name", u == null ? "" : str(u, "firstname"));
		o.addProperty("last_name", u == null ? "" : str(u, "lastname"));
		o.addProperty("username", u == null ? "" : str(u, "username"));
	}

	// ---------------------------------------------------------------- live events

	/**
	 * The item the stream handlers read from a "notification" event: a post (type message), a comment
	 * (comment; parent_id the post), or a like (message_likes / comment_likes; parent_id what was liked).
	 * is_deleted 1 tells them to take it away; a known id with is_deleted 0 is an edit.
	 */
	static JsonObject socketItem(Store st, JsonObject item, String type) {
		JsonObject m;
		String parent;
		String text;
		switch (type) {
			case "message":
				m = item;
				parent = "0";
				text = str(item, "message");
				break;
			case "comment":
				m = st.find("stream_messages", "id", str(item, "message_id"));
				parent = str(item, "message_id");
				text = str(item, "comment");
				break;
			default:
				boolean onPost = "message_likes".equals(type);
				JsonObject c = onPost ? null : st.find("stream_comments", "id", str(item, "content_id"));
				m = st.find("stream_messages", "id", onPost ? str(item, "content_id") : c == null ? "" : str(c, "message_id"));
				parent = str(item, "content_id");
				text = "";
		}
		if (m == null) m = new JsonObject();
		JsonObject url = m.has("url_data") && "message".equals(type) ? m.getAsJsonArray("url_data").get(0).getAsJsonObject() : new JsonObject();
		JsonObject u = st.user(str(item, "user_id"));
		JsonObject emo = "message".equals(type) ? live(st, "stream_emoticons", str(m, "emoticon_id")) : null;
		JsonObject o = new JsonObject();
		o.addProperty("id", Long.parseLong(str(item, "id")));
		o.addProperty("user_id", Long.parseLong(str(item, "user_id")));
		o.addProperty("group_id", number(str(m, "group_id")));
		o.addProperty("sub_group_id", number(str(m, "sub_group_id")));
		o.addProperty("subgroup_id", number(str(m, "sub_group_id")));
		o.addProperty("parent_id", number(parent));
		o.addProperty("emoticon_id", "message".equals(type) ? number(str(m, "emoticon_id")) : 0);
		o.addProperty("type", type);
		o.addProperty("msg_type", url.has("msg_type") ? str(url, "msg_type") : "message");
		o.addProperty("message", text);
		o.addProperty("title", url.has("title") && !str(url, "title").isEmpty() ? str(url, "title") : str(m, "b_title"));
		o.addProperty("b_title", "message".equals(type) ? str(m, "b_title") : "");
		o.addProperty("description", str(url, "description"));
		o.addProperty("canonicalUrl", str(url, "canonicalUrl"));
		o.addProperty("thumb_img", str(url, "thumb_img"));
		o.addProperty("image", str(url, "image"));
		o.addProperty("url", str(url, "url"));
		o.addProperty("is_image", url.has("is_image") ? str(url, "is_image") : "no");
		o.addProperty("is_video", url.has("is_video") ? str(url, "is_video") : "no");
		o.addProperty("icon_url", emo == null ? "" : str(emo, "icon_url"));
		o.addProperty("icon_text", emo == null ? "" : str(emo, "icon_text"));
		o.addProperty("avatar", u == null ? "" : str(u, "avatar"));
		o.addProperty("first_name", u == null ? "" : str(u, "firstname"));
		o.addProperty("last_name", u == null ? "" : str(u, "lastname"));
		o.addProperty("is_deleted", ProfileApi.deleted(item) ? 1 : 0);
		o.addProperty("date_created", str(item, "date_created"));
		o.addProperty("date_modified", str(item, "date_modified"));
		return o;
	}

	static long number(String v) {
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Sends a stream item to the apps of the users who see it (and to the old client, which names no user). */
	static void emitItem(Set<String> audience, JsonObject item) {
		JsonObject payload = new JsonObject();
		JsonArray users = new JsonArray();
		users.add(item);
		payload.add("users", users);
		Sockets.emitToUsers(audience, true, "notification", payload);
	}

	// ---------------------------------------------------------------- stickers and link previews

	/**
	 * Sets the post's url_data: a sticker post gets one "sticker" entry; a post holding a link to a page this
	 * stand-in serves gets a "url" entry with that page's title; any other post gets none (the app then
	 * shows it as a plain message).
	 */
	static void setUrlData(StubServer s, JsonObject m) {
		m.remove("url_data");
		String message = str(m, "message");
		JsonObject d = new JsonObject();
		d.addProperty("content_id", str(m, "id"));
		d.addProperty("uuid", "");
		d.addProperty("text", message);
		if ("0".equals(str(m, "is_message")) || message.startsWith(STICKER_TAG)) {
			String path = message.replace("<img src='", "").replace("'/>", "");
			d.addProperty("image", path);
			d.addProperty("thumb_img", path);
			d.addProperty("title", "");
			d.addProperty("canonicalUrl", "");
			d.addProperty("url", "");
			d.addProperty("description", "");
			d.addProperty("msg_type", "sticker");
			d.addProperty("is_video", "no");
			d.addProperty("is_image", "yes");
		} else {
			Matcher url = URL.matcher(message);
			if (!url.find()) return;
			String[] page = localPage(s, url.group());
			if (page == null) return;
			d.addProperty("image", "");
			d.addProperty("thumb_img", LINK_THUMB);
			d.addProperty("title", page[0]);
			d.addProperty("canonicalUrl", page[2]);
			d.addProperty("url", url.group());
			d.addProperty("description", page[1]);
			d.addProperty("msg_type", "url");
			d.addProperty("is_video", "no");
			d.addProperty("is_image", "no");
		}
		JsonArray list = new JsonArray();
		list.add(d);
		m.add("url_data", list);
	}

	/** {title, description, host} of a page of this stand-in's domain that has a title, else null. */
	static String[] localPage(StubServer s, String link) {
		URI uri;
		try {
			uri = URI.create(link);
		} catch (IllegalArgumentException e) {
			return null;
		}
		String host = uri.getHost();
		if (host == null || !(host.equals(StubServer.HOST) || host.equalsIgnoreCase("localhost"))) return null;
		if (uri.getPort() != -1 && uri.getPort() != StubServer.DOMAIN_PORT) return null;
		LocalExchange ex = new LocalExchange(uri);
		try {
			s.domain.handle(s.store, ex);
		} catch (java.io.IOException e) {
			return null;
		}
		String type = ex.getResponseHeaders().getFirst("Content-Type");
		if (ex.status != 200 || type == null || !type.startsWith("text/html")) return null;
		String html = new String(ex.out.toByteArray(), StandardCharsets.UTF_8);
		Matcher title = TITLE.matcher(html);
		if (!title.find() || title.group(1).trim().isEmpty()) return null;
		Matcher description = DESCRIPTION.matcher(html);
		return new String[] { unescape(title.group(1).trim()), description.find() ? unescape(description.group(1)) : "", host };
	}

	static String unescape(String s) {
		return s.replaceAll("\\s+", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	/** A GET handed straight to the domain's router (in this thread, which may already hold the store). */
	static class LocalExchange extends HttpExchange {
		final URI uri;
		/**
		 * The request headers start empty and nothing fills them, unlike the JDK exchange, which
		 * holds the headers the client sent. A handler reached through localPage sees a GET with
		 * no headers at all.
		 */
		final Headers requestHeaders = new Headers();
		final Headers responseHeaders = new Headers();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int status;

		LocalExchange(URI uri) {
			this.uri = URI.create(uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath()
					+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		}

		/**
		 * The request URI keeps only the raw path and query of the link, so the domain router
		 * matches the page without the host or port the link named.
		 */
		@Override public Headers getRequestHeaders() { return requestHeaders; }
		@Override public Headers getResponseHeaders() { return responseHeaders; }
		@Override public URI getRequestURI() { return uri; }
		@Override public String getRequestMethod() { return "GET"; }
		/**
		 * Gives null here, unlike the JDK exchange, whose context is the one the request was
		 * routed through. A handler reached from localPage has no context to read.
		 */
		@Override public HttpContext getHttpContext() { return null; }
		/**
		 * Does nothing, unlike the JDK exchange, which closes both streams and ends the exchange.
		 * localPage still reads the page from out after the handler has returned, so nothing here
		 * may clear or close that buffer.
		 */
		@Override public void close() { }
		/**
		 * Always an empty body. This is enough because getRequestMethod always reports GET.
		 */
		@Override public InputStream getRequestBody() { return new ByteArrayInputStream(new byte[0]); }
		@Override public OutputStream getResponseBody() { return out; }
		/**
		 * Only the status code is kept, for localPage to compare with 200. The length is ignored,
		 * whereas the JDK exchange sends the headers and uses the length to choose a fixed-length,
		 * chunked (0) or empty (-1) body.
		 */
		@Override public void sendResponseHeaders(int rCode, long responseLength) { status = rCode; }
		/**
		 * Always HOST with port 0, unlike the JDK exchange, which reports the address of the peer
		 * that sent the request.
		 */
		@Override public InetSocketAddress getRemoteAddress() { return new InetSocketAddress(StubServer.HOST, 0); }
		/**
		 * Gives 0 until sendResponseHeaders runs, where the JDK exchange gives -1 until a code is
		 * set.
		 */
		@Override public int getResponseCode() { return status; }
		@Override public InetSocketAddress getLocalAddress() { return new InetSocketAddress(StubServer.HOST, StubServer.DOMAIN_PORT); }
		/**
		 * Always "HTTP/1.1", whereas the JDK exchange reports the protocol from the request line.
		 */
		@Override public String getProtocol() { return "HTTP/1.1"; }
		/**
		 * Always null, and setAttribute below drops what it is given. In the JDK exchange, an
		 * attribute that was set can be read back.
		 */
		@Override public Object getAttribute(String name) { return null; }
		@Override public void setAttribute(String name, Object value) { }
		/**
		 * Ignored, unlike the JDK exchange, where a filter can swap the streams in this way. Here
		 * the handler always writes into out.
		 */
		@Override public void setStreams(InputStream i, OutputStream o) { }
		@Override public HttpPrincipal getPrincipal() { return null; }
	}

	// ---------------------------------------------------------------- small helpers

	/** A small solid PNG in the colour of the item whose image this is. */
	static StubServer.Response image(Store st, String list, String key, String path) throws java.io.IOException {
		JsonObject o = st.find(list, key, path);
		if (o == null) return StubServer.Response.notFound();
		return StubServer.Response.bytes(ProfileApi.png(48, Integer.parseInt(str(o, "color").replace("#", ""), 16)), "image/png");
	}

	static List<String> strings(JsonArray a) {
		List<String> out = new ArrayList<>();
		if (a != null) {
			for (JsonElement e : a) out.add(e.getAsString());
		}
		return out;
	}

	static JsonArray ids(List<String> ids) {
		JsonArray a = new JsonArray();
		for (String id : ids) a.add(id);
		return a;
	}
}
