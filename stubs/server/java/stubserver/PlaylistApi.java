/* Part of the server stand-in: the playlist (a user's own and shared files: list, multipart upload with
 * title, description, tags and share-to, edit, delete, download on the API and on the domain) and the
 * people and classes a file can be shared to. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.UUID;

import static stubserver.StubServer.ok;
import static stubserver.Store.str;

public class PlaylistApi {

	static final String FILE_DIR = "/uploads/playlist/";
	/** group_level_id of a share to one person, and of a share to a class (section). */
	static final String LEVEL_USER = "4";
	static final String LEVEL_SECTION = "3";

	static void register(StubServer s) {
		s.api.on("GET", "/v1/playlist/list/{}", (st, r) -> {
			String uid = r.param(0);
			if (st.user(uid) == null) return error("User not found", "There is no user with id " + uid);
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("playlist")) {
				JsonObject item = e.getAsJsonObject();
				if (!ProfileApi.deleted(item) && (str(item, "user_id").equals(uid) || sharedWith(st, item, uid))) out.add(record(st, item));
			}
			return ok(out);
		});

		s.api.on("POST", "/v1/playlist/upload/{}", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("Upload failed", "There is no user with id " + r.param(0));
			if (!r.contentType.startsWith("multipart/")) return error("Upload failed", "The upload must be multipart/form-data");
			JsonObject fields = new JsonObject();
			Multipart.Part file = null;
			for (Multipart.Part p : Multipart.parse(r)) {
				if (p.filename != null) {
					if ("file".equals(p.name)) file = p;
				} else {
					fields.addProperty(p.name, new String(p.data, StandardCharsets.UTF_8));
				}
			}
			if (file == null || file.filename.isEmpty() || file.data.length == 0) return error("Upload failed", "No file was sent in the file part");
			if (str(fields, "title").trim().isEmpty()) return error("Upload failed", "The title cannot be empty");
			String name = file.filename.replaceAll("^.*[/\\\\]", "");
			JsonObject item = new JsonObject();
			String id = String.valueOf(st.nextId());
			item.addProperty("id", id);
			item.addProperty("upload_id", id);
			item.addProperty("user_id", str(user, "id"));
			item.addProperty("module_id", str(fields, "module_id").matches("\\d+") ? str(fields, "module_id") : "14");
			item.addProperty("title", str(fields, "title").trim());
			item.addProperty("description", str(fields, "description").trim());
			item.addProperty("tags", tags(str(fields, "tags")));
			item.addProperty("uuid", UUID.randomUUID().toString());
			item.addProperty("file_name", name);
			item.add("shared_to", targets(st, groups(str(fields, "groups"))));
			item.addProperty("is_deleted", "0");
			item.addProperty("date_created", gmtNow());
			st.files.put(path(item), file.data);
			st.list("playlist").add(item);
			return ok(record(st, item));
		});

		s.api.on("POST", "/v1/playlist/update_meta/{}", (st, r) -> {
			JsonObject item = st.find("playlist", "upload_id", r.param(0));
			if (item == null || ProfileApi.deleted(item)) return error("Update failed", "There is no playlist item with id " + r.param(0));
			JsonObject body = r.json();
			if (body.has("title")) {
				if (str(body, "title").trim().isEmpty()) return error("Update failed", "The title cannot be empty");
				item.addProperty("title", str(body, "title").trim());
			}
			if (body.has("description")) item.addProperty("description", str(body, "description").trim());
			if (body.has("tags")) item.addProperty("tags", tags(str(body, "tags")));
			if (body.has("module_id") && str(body, "module_id").matches("\\d+")) item.addProperty("module_id", str(body, "module_id"));
			if (body.has("shared_to") && body.get("shared_to").isJsonArray()) item.add("shared_to", targets(st, body.getAsJsonArray("shared_to")));
			return ok(record(st, item));
		});

		s.api.on("POST", "/v1/playlist/{}/delete", (st, r) -> {
			JsonObject item = st.find("playlist", "upload_id", r.param(0));
			if (item == null || ProfileApi.deleted(item)) return error("Delete failed", "There is no playlist item with id " + r.param(0));
			item.addProperty("is_deleted", "1");
			st.files.remove(path(item));
			JsonObject rec = new JsonObject();
			rec.addProperty("upload_id", str(item, "upload_id"));
			return ok(rec);
		});

		// people (and classes) a teacher can share to, by name; " " or "" lists them all
		s.api.on("GET", "/v2/users/search/name/{}/user_id/{}", (st, r) -> {
			String uid = r.param(1);
			if (st.user(uid) == null) return error("User not found", "There is no user with id " + uid);
			String q = r.param(0).trim().toLowerCase(Locale.ENGLISH);
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("sections")) {
				JsonObject section = e.getAsJsonObject();
				if (member(section, uid) && str(section, "section_name").toLowerCase(Locale.ENGLISH).contains(q)) out.add(target(section, null));
			}
			for (JsonElement e : st.list("users")) {
				JsonObject u = e.getAsJsonObject();
				if (u.has("guest") || str(u, "id").equals(uid)) continue;
				if (fullName(u).toLowerCase(Locale.ENGLISH).contains(q)) out.add(target(null, u));
			}
			return ok(out);
		});

		// a student shares to the teachers of their classes
		s.api.on("GET", "/v1/playlist/teacher_list/user_id/{}", (st, r) -> {
			String uid = r.param(0);
			if (st.user(uid) == null) return error("User not found", "There is no user with id " + uid);
			JsonArray out = new JsonArray();
			JsonArray seen = new JsonArray();
			for (JsonElement e : st.list("sections")) {
				JsonObject section = e.getAsJsonObject();
				if (!member(section, uid) || section.getAsJsonArray("teacher_ids") == null) continue;
				for (JsonElement t : section.getAsJsonArray("teacher_ids")) {
					JsonObject u = st.user(t.getAsString());
					if (u == null || str(u, "id").equals(uid) || ProfileApi.contains(seen, str(u, "id"))) continue;
					seen.add(str(u, "id"));
					out.add(target(null, u));
				}
			}
			return ok(out);
		});

		s.api.on("GET", "/v1/playlist/download/{}", (st, r) -> {
			JsonObject item = st.find("playlist", "uuid", r.param(0));
			if (item == null || ProfileApi.deleted(item)) return StubServer.Response.notFound();
			return StubServer.Response.bytes(bytes(st, item), type(str(item, "file_name")));
		});
		s.domain.on("GET", FILE_DIR + "{}/{}", (st, r) -> {
			JsonObject item = st.find("playlist", "uuid", r.param(0));
			if (item == null || ProfileApi.deleted(item) || !str(item, "file_name").equals(r.param(1))) return StubServer.Response.notFound();
			return StubServer.Response.bytes(bytes(st, item), type(str(item, "file_name")));
		});
	}

	/** The list record the app parses; cs_ids are the share targets. */
	static JsonObject record(Store st, JsonObject item) {
		JsonObject owner = st.user(str(item, "user_id"));
		JsonObject rec = new JsonObject();
		for (String key : new String[] { "id", "upload_id", "user_id", "module_id", "title", "description", "tags", "uuid", "file_name", "date_created" }) {
			rec.addProperty(key, str(item, key));
		}
		rec.addProperty("first_name", owner == null ? "" : str(owner, "firstname"));
		rec.addProperty("last_name", owner == null ? "" : str(owner, "lastname"));
		rec.addProperty("file_size", bytes(st, item).length);
		rec.addProperty("file_path", path(item));
		JsonArray cs = new JsonArray();
		for (JsonElement e : shares(item)) {
			JsonObject t = e.getAsJsonObject();
			JsonObject section = "Section".equals(str(t, "category")) ? st.find("sections", "id", str(t, "context_id")) : null;
			JsonObject live = section != null ? target(section, null) : "Section".equals(str(t, "category")) ? null : target(null, st.user(str(t, "context_id")));
			if (live == null) continue;
			// the old playlist screen shows each target as "name - section": the class itself, or the class the person is in
			String in = section != null ? str(section, "section_name") : "";
			for (JsonElement c : st.list("sections")) {
				if (section == null && in.isEmpty() && member(c.getAsJsonObject(), str(live, "id"))) in = str(c.getAsJsonObject(), "section_name");
			}
			live.addProperty("section", in);
			cs.add(live);
		}
		rec.add("cs_ids", cs);
		return rec;
	}

	/** Shared to the user directly, or to a class they are in. */
	static boolean sharedWith(Store st, JsonObject item, String uid) {
		for (JsonElement e : shares(item)) {
			JsonObject t = e.getAsJsonObject();
			if ("Section".equals(str(t, "category"))) {
				JsonObject section = st.find("sections", "id", str(t, "context_id"));
				if (section != null && member(section, uid)) return true;
			} else if (str(t, "context_id").equals(uid)) {
				return true;
			}
		}
		return false;
	}

	static JsonArray shares(JsonObject item) {
		return item.has("shared_to") && item.get("shared_to").isJsonArray() ? item.getAsJsonArray("shared_to") : new JsonArray();
	}

	/** The share targets named by {group_level_id, context_id} pairs: a class at level 3, else a person (or a class of that id). */
	static JsonArray targets(Store st, JsonArray pairs) {
		JsonArray out = new JsonArray();
		for (JsonElement e : pairs) {
			if (!e.isJsonObject()) continue;
			JsonObject p = e.getAsJsonObject();
			String contextId = str(p, "context_id");
			JsonObject user = LEVEL_SECTION.equals(str(p, "group_level_id")) ? null : st.user(contextId);
			JsonObject section = user == null ? st.find("sections", "id", contextId) : null;
			JsonObject t = target(section, user == null || user.has("guest") ? null : user);
			if (t == null) continue;
			boolean dup = false;
			for (JsonElement o : out) {
				if (str(o.getAsJsonObject(), "context_id").equals(str(t, "context_id")) && str(o.getAsJsonObject(), "category").equals(str(t, "category"))) dup = true;
			}
			if (!dup) out.add(t);
		}
		return out;
	}

	/** {id, context_id, name, group_level_id, category} of a class or a person; null for neither. */
	static JsonObject target(JsonObject section, JsonObject user) {
		JsonObject t = new JsonObject();
		if (section != null) {
			t.addProperty("id", str(section, "id"));
			t.addProperty("context_id", str(section, "id"));
			t.addProperty("name", str(section, "section_name"));
			t.addProperty("group_level_id", LEVEL_SECTION);
			t.addProperty("category", "Section");
		} else if (user != null) {
			t.addProperty("id", str(user, "id"));
			t.addProperty("context_id", str(user, "id"));
			t.addProperty("name", fullName(user));
			t.addProperty("group_level_id", LEVEL_USER);
			t.addProperty("category", "teacher".equalsIgnoreCase(str(user, "position")) ? "Teacher" : "Student");
		} else {
			return null;
		}
		return t;
	}

	/** The upload's groups part: {"groups":[{group_level_id, context_id}]} (or the bare array). */
	static JsonArray groups(String text) {
		try {
			JsonElement e = JsonParser.parseString(text.trim().isEmpty() ? "[]" : text);
			if (e.isJsonObject() && e.getAsJsonObject().has("groups")) e = e.getAsJsonObject().get("groups");
			return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		} catch (RuntimeException ex) {
			return new JsonArray();
		}
	}

	/** Tags as the edit dialog shows them, "a, b": from the upload's [{"name":..}] or from plain text. */
	static String tags(String text) {
		String t = text.trim();
		if (!t.startsWith("[")) return t;
		StringBuilder out = new StringBuilder();
		try {
			for (JsonElement e : JsonParser.parseString(t).getAsJsonArray()) {
				String name = e.isJsonObject() ? str(e.getAsJsonObject(), "name").trim() : e.getAsString().trim();
				if (name.isEmpty()) continue;
				if (out.length() > 0) out.append(", ");
				out.append(name);
			}
		} catch (RuntimeException ex) {
			return t;
		}
		return out.toString();
	}

	static boolean member(JsonObject section, String uid) {
		return ProfileApi.contains(section.getAsJsonArray("teacher_ids"), uid) || ProfileApi.contains(section.getAsJsonArray("student_ids"), uid);
	}

	static String fullName(JsonObject u) {
		return (str(u, "firstname") + " " + str(u, "lastname")).trim();
	}

	/** Where the file stands on the domain. */
	static String path(JsonObject item) {
		return FILE_DIR + str(item, "uuid") + "/" + str(item, "file_name");
	}

	/** The stored bytes; a seeded item (no upload) is a small RTF document made from its title and description. */
	static byte[] bytes(Store st, JsonObject item) {
		byte[] data = st.files.get(path(item));
		if (data != null) return data;
		String doc = "{\\rtf1\\ansi\\deff0 {\\fonttbl {\\f0 Helvetica;}}\n{\\b " + rtf(str(item, "title")) + "}\\par\n"
				+ rtf(str(item, "description")) + "\\par\n}\n";
		return doc.getBytes(StandardCharsets.US_ASCII);
	}

	static String rtf(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '\\' || c == '{' || c == '}') out.append('\\').append(c);
			else if (c == '\n') out.append("\\par\n");
			else if (c > 127) out.append("\\u").append((int) c).append('?');
			else out.append(c);
		}
		return out.toString();
	}

	static String type(String fileName) {
		String n = fileName.toLowerCase(Locale.ENGLISH);
		String[][] types = { { ".pdf", "application/pdf" }, { ".rtf", "application/rtf" }, { ".csv", "text/csv" }, { ".txt", "text/plain" },
				{ ".doc", "application/msword" }, { ".png", "image/png" }, { ".jpg", "image/jpeg" }, { ".jpeg", "image/jpeg" },
				{ ".gif", "image/gif" }, { ".mp3", "audio/mpeg" }, { ".mp4", "video/mp4" } };
		for (String[] t : types) {
			if (n.endsWith(t[0])) return t[1];
		}
		return "application/octet-stream";
	}

	static String gmtNow() {
		return LocalDateTime.now(ZoneOffset.UTC).format(NotesApi.DATE);
	}

	/** As StubServer.error, with records.status_message, which the upload screen shows. */
	static StubServer.Response error(String message, String more) {
		JsonObject o = new JsonObject();
		JsonObject meta = new JsonObject();
		meta.addProperty("status", "ERROR");
		meta.addProperty("count", 0);
		o.add("_meta", meta);
		JsonObject rec = new JsonObject();
		rec.addProperty("vs_status_message", message);
		rec.addProperty("more", more);
		rec.addProperty("user_message", message);
		rec.addProperty("status_message", message + ": " + more);
		o.add("records", rec);
		return StubServer.Response.json(o);
	}
}
