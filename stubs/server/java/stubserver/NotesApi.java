/* Part of the server stand-in: the notes sync calls (each user's notebooks, tags, notes and note-tag links:
 * list, list deleted, add, edit, delete). Deletes only mark a row deleted, so other devices learn of them. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static stubserver.Store.str;

public class NotesApi {

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register(StubServer s) {
		// notebooks
		s.api.on("GET", "/v1/notebooks/getAll/{}", (st, r) -> list(st, "notebooks", r.param(0), false));
		s.api.on("GET", "/v1/notebooks/getDeletedNotebooks/{}", (st, r) -> list(st, "notebooks", r.param(0), true));
		// the app joins ".../getByUserIdAndName/" and "/" + user id, giving a double slash
		StubServer.Handler byName = (st, r) -> {
			for (JsonElement e : st.list("notebooks")) {
				JsonObject n = e.getAsJsonObject();
				if (str(n, "user_id").equals(r.param(0)) && !ProfileApi.deleted(n) && str(n, "name").equalsIgnoreCase(r.param(1))) {
					return one("notebooks", n);
				}
			}
			return error("Notebook not found", "User " + r.param(0) + " has no notebook named " + r.param(1));
		};
		s.api.on("GET", "/v1/notebooks/getByUserIdAndName//{}/{}", byName);
		s.api.on("GET", "/v1/notebooks/getByUserIdAndName/{}/{}", byName);
		s.api.on("POST", "/v1/notebooks/add", (st, r) -> {
			JsonObject body = r.json();
			if (st.user(str(body, "user_id")) == null) return error("Notebook not added", "There is no user with id " + str(body, "user_id"));
			if (str(body, "name").trim().isEmpty()) return error("Notebook not added", "The notebook name cannot be empty");
			JsonObject n = created(st, str(body, "user_id"));
			n.addProperty("name", str(body, "name"));
			n.addProperty("bg_color", number(str(body, "bg_color")));
			n.addProperty("platform", str(body, "platform"));
			st.list("notebooks").add(n);
			return one("notebooks", n);
		});
		s.api.on("POST", "/v1/notebooks/editById", (st, r) -> {
			JsonObject body = r.json();
			JsonObject n = st.find("notebooks", "id", str(body, "sync_id"));
			if (n == null) return error("Notebook not updated", "There is no notebook with id " + str(body, "sync_id"));
			if (body.has("name")) n.addProperty("name", str(body, "name"));
			if (body.has("bg_color")) n.addProperty("bg_color", number(str(body, "bg_color")));
			if (body.has("platform")) n.addProperty("platform", str(body, "platform"));
			n.addProperty("date_modified", now());
			return one("notebooks", n);
		});
		s.api.on("POST", "/v1/notebooks/deleteById", (st, r) -> remove(st, "notebooks", r.json()));

		// tags
		s.api.on("GET", "/v1/user_tags/getAll/{}", (st, r) -> list(st, "user_tags", r.param(0), false));
		s.api.on("GET", "/v1/user_tags/getDeletedTags/{}", (st, r) -> list(st, "user_tags", r.param(0), true));
		s.api.on("POST", "/v1/user_tags/add", (st, r) -> {
			JsonObject body = r.json();
			if (st.user(str(body, "user_id")) == null) return error("Tag not added", "There is no user with id " + str(body, "user_id"));
			if (str(body, "name").trim().isEmpty()) return error("Tag not added", "The tag name cannot be empty");
			JsonObject t = created(st, str(body, "user_id"));
			t.addProperty("name", str(body, "name"));
			st.list("user_tags").add(t);
			return one("user_tags", t);
		});
		s.api.on("POST", "/v1/user_tags/editById", (st, r) -> {
			JsonObject body = r.json();
			JsonObject t = st.find("user_tags", "id", str(body, "sync_id"));
			if (t == null) return error("Tag not updated", "There is no tag with id " + str(body, "sync_id"));
			if (body.has("name")) t.addProperty("name", str(body, "name"));
			t.addProperty("date_modified", now());
			return one("user_tags", t);
		});
		s.api.on("POST", "/v1/user_tags/deleteById", (st, r) -> remove(st, "user_tags", r.json()));

		// notes
		s.api.on("GET", "/v1/user_notes/getAll/{}", (st, r) -> list(st, "user_notes", r.param(0), false));
		s.api.on("GET", "/v1/user_notes/getDeletedTags/{}", (st, r) -> list(st, "user_notes", r.param(0), true));
		s.api.on("POST", "/v1/user_notes/add", (st, r) -> {
			JsonObject body = r.json();
			String uid = str(body, "user_id");
			if (st.user(uid) == null) return error("Note not added", "There is no user with id " + uid);
			JsonObject notebook = st.find("notebooks", "id", str(body, "notebook_id"));
			if (notebook == null || !str(notebook, "user_id").equals(uid)) {
				return error("Note not added", "User " + uid + " has no notebook with id " + str(body, "notebook_id"));
			}
			JsonObject n = created(st, uid);
			n.addProperty("notebook_id", str(notebook, "id"));
			setNote(n, body);
			st.list("user_notes").add(n);
			return one("user_notes", n);
		});
		s.api.on("POST", "/v1/user_notes/editById", (st, r) -> {
			JsonObject body = r.json();
			JsonObject n = st.find("user_notes", "id", str(body, "id"));
			if (n == null) return error("Note not updated", "There is no note with id " + str(body, "id"));
			if (body.has("notebook_id")) {
				JsonObject notebook = st.find("notebooks", "id", str(body, "notebook_id"));
				if (notebook == null || !str(notebook, "user_id").equals(str(n, "user_id"))) {
					return error("Note not updated", "User " + str(n, "user_id") + " has no notebook with id " + str(body, "notebook_id"));
				}
				n.addProperty("notebook_id", str(notebook, "id"));
			}
			setNote(n, body);
			n.addProperty("date_modified", now());
			return one("user_notes", n);
		});
		s.api.on("POST", "/v1/user_notes/deleteById", (st, r) -> remove(st, "user_notes", r.json()));

		// note-tag links
		s.api.on("GET", "/v1/note_tag_jt/getDeletedTags/{}", (st, r) -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("note_tags")) {
				JsonObject link = e.getAsJsonObject();
				JsonObject note = st.find("user_notes", "id", str(link, "user_note_id"));
				if (ProfileApi.deleted(link) && note != null && str(note, "user_id").equals(r.param(0))) out.add(link);
			}
			return records("note_tags", out);
		});
		s.api.on("POST", "/v1/note_tag_jt/add", (st, r) -> {
			JsonObject body = r.json();
			JsonObject note = st.find("user_notes", "id", str(body, "user_note_id"));
			JsonObject tag = st.find("user_tags", "id", str(body, "user_tag_id"));
			if (note == null) return error("Note tag not added", "There is no note with id " + str(body, "user_note_id"));
			if (tag == null) return error("Note tag not added", "There is no tag with id " + str(body, "user_tag_id"));
			if (!str(note, "user_id").equals(str(tag, "user_id"))) return error("Note tag not added", "The note and the tag belong to different users");
			JsonObject link = new JsonObject();
			link.addProperty("id", String.valueOf(st.nextId()));
			link.addProperty("user_note_id", str(note, "id"));
			link.addProperty("user_tag_id", str(tag, "id"));
			link.addProperty("is_deleted", "0");
			link.addProperty("date_created", now());
			link.addProperty("date_modified", now());
			st.list("note_tags").add(link);
			return one("note_tags", link);
		});
		s.api.on("POST", "/v1/note_tag_jt/deleteById", (st, r) -> remove(st, "note_tags", r.json()));
	}

	/** The user's rows of a list, either the live ones or the deleted ones. */
	static StubServer.Response list(Store st, String name, String uid, boolean deleted) {
		if (st.user(uid) == null) return error("User not found", "There is no user with id " + uid);
		JsonArray out = new JsonArray();
		for (JsonElement e : st.list(name)) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "user_id").equals(uid) && ProfileApi.deleted(o) == deleted) out.add(o);
		}
		return records(name, out);
	}

	/** Marks the row given by sync_id deleted. */
	static StubServer.Response remove(Store st, String name, JsonObject body) {
		JsonObject o = st.find(name, "id", str(body, "sync_id"));
		if (o == null) return error("Not deleted", "There is no record with id " + str(body, "sync_id") + " in " + name);
		o.addProperty("is_deleted", "1");
		o.addProperty("date_modified", now());
		return one(name, o);
	}

	static JsonObject created(Store st, String uid) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(st.nextId()));
		o.addProperty("user_id", uid);
		o.addProperty("is_deleted", "0");
		o.addProperty("date_created", now());
		o.addProperty("date_modified", now());
		return o;
	}

	static void setNote(JsonObject n, JsonObject body) {
		for (String key : new String[] { "title", "content" }) {
			if (body.has(key) || !n.has(key)) n.addProperty(key, str(body, key));
		}
		for (String key : new String[] { "bg_color", "font_size_id", "font_type_id" }) {
			if (body.has(key) || !n.has(key)) n.addProperty(key, number(str(body, key)));
		}
		if (body.has("is_archive") || !n.has("is_archive")) n.addProperty("is_archive", ProfileApi.truthy(str(body, "is_archive")) ? "1" : "0");
	}

	/** A whole number as text ("0" when missing), since the app reads these fields with getInt. */
	static String number(String v) {
		try {
			return String.valueOf((int) Double.parseDouble(v.trim()));
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	/** Server time as the app parses it (yyyy-MM-dd HH:mm:ss, local time). */
	static String now() {
		return LocalDateTime.now().format(DATE);
	}

	/** {"_meta":{...},"records":{name:[row]}} */
	static StubServer.Response one(String name, JsonObject row) {
		JsonArray a = new JsonArray();
		a.add(row);
		return records(name, a);
	}

	static StubServer.Response records(String name, JsonArray rows) {
		JsonObject o = new JsonObject();
		JsonObject meta = new JsonObject();
		meta.addProperty("status", "SUCCESS");
		meta.addProperty("count", rows.size());
		o.add("_meta", meta);
		JsonObject rec = new JsonObject();
		rec.add(name, rows);
		o.add("records", rec);
		return StubServer.Response.json(o);
	}

	/** As StubServer.error, with records.more an array: the notes client reads it so. */
	static StubServer.Response error(String message, String more) {
		JsonObject o = new JsonObject();
		JsonObject meta = new JsonObject();
		meta.addProperty("status", "ERROR");
		meta.addProperty("count", 0);
		o.add("_meta", meta);
		JsonObject rec = new JsonObject();
		rec.addProperty("vs_status_message", message);
		JsonArray details = new JsonArray();
		details.add(more);
		rec.add("more", details);
		rec.addProperty("user_message", message);
		o.add("records", rec);
		return StubServer.Response.json(o);
	}
}
