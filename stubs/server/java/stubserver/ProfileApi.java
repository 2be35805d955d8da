/* Part of the server stand-in: the profile card and the shortcut bar (full profile with statistics,
 * profile update, password change, default avatars and avatar upload, calendar events of a user,
 * the people of a user's sections). Avatar images are served by the domain. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;
import static stubserver.Store.str;

public class ProfileApi {

	/** Profile details a user edits (besides the names, which stand on the user). */
	static final String[] DETAILS = { "nickname", "gender", "birth_date", "birth_place", "address", "contact", "contact_person",
			"nationality", "spoken_language", "facebook", "twitter", "instagram", "hobbies", "sports", "about_me" };
	/** School history, kept for students only. */
	static final String[] SCHOOLS = { "pre_school_name", "pre_school_address", "pre_school_year", "elem_school_name", "elem_school_address",
			"elem_school_year", "high_school_name", "high_school_address", "high_school_year" };
	static final String AVATAR_DIR = "/uploads/avatars/";
	static final String DEFAULT_AVATAR_DIR = "/images/avatars/";

	static void register(StubServer s) {
		s.api.on("GET", "/v1/shortcut/getuserprofile/{}", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("User not found", "There is no user with id " + r.param(0));
			JsonArray profiles = new JsonArray();
			profiles.add(profileOf(st, user));
			JsonObject rec = new JsonObject();
			rec.add("Profile", profiles);
			rec.add("Statistics", statisticsOf(st, str(user, "id")));
			JsonArray records = new JsonArray();
			records.add(rec);
			return ok(records);
		});

		s.api.on("POST", "/v1/users/update/{}", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("User not found", "There is no user with id " + r.param(0));
			JsonObject body = r.json();
			if ((body.has("first_name") && str(body, "first_name").trim().isEmpty()) || (body.has("last_name") && str(body, "last_name").trim().isEmpty())) {
				return error("Update failed", "First and last name cannot be empty");
			}
			if (body.has("first_name")) user.addProperty("firstname", str(body, "first_name"));
			if (body.has("mid_name")) user.addProperty("middlename", str(body, "mid_name"));
			if (body.has("last_name")) user.addProperty("lastname", str(body, "last_name"));
			if (body.has("suffix_name")) user.addProperty("suffix", str(body, "suffix_name"));
			JsonObject details = detailsOf(st, str(user, "id"));
			for (String key : DETAILS) {
				if (body.has(key)) details.addProperty(key, str(body, key));
			}
			if ("student".equalsIgnoreCase(str(user, "position"))) {
				for (String key : SCHOOLS) {
					if (body.has(key)) details.addProperty(key, str(body, key));
				}
			}
			return ok(profileOf(st, user));
		});

		s.api.on("POST", "/v1/users/changepwd", (st, r) -> {
			JsonObject body = r.json();
			JsonObject user = st.user(str(body, "uid"));
			if (user == null || user.has("guest")) return error("Password not changed", "There is no account with id " + str(body, "uid"));
			if (!str(user, "password").equals(str(body, "oldpassword"))) {
				return error("Password not changed", "The current password is incorrect");
			}
			String password = str(body, "password");
			if (password.isEmpty()) return error("Password not changed", "The new password cannot be empty");
			if (!password.equals(str(body, "password2"))) return error("Password not changed", "The new passwords do not match");
			user.addProperty("password", password);
			JsonObject rec = new JsonObject();
			rec.addProperty("uid", str(user, "id"));
			return ok(rec);
		});

		s.api.on("GET", "/v1/stream/getavatars", (st, r) -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("avatars")) {
				JsonObject a = e.getAsJsonObject().deepCopy();
				a.remove("color");
				out.add(a);
			}
			return ok(out);
		});

		s.api.on("POST", "/v1/users/{}/avatarupload", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("User not found", "There is no user with id " + r.param(0));
			byte[] data = null;
			if (r.contentType.startsWith("multipart/")) {
				for (Multipart.Part p : Multipart.parse(r)) {
					if ("data".equals(p.name)) data = p.data;
				}
			}
			if (data == null || data.length == 0) return error("Upload failed", "No image was sent in the data part");
			int n = 1;
			while (st.files.containsKey(AVATAR_DIR + str(user, "id") + "_" + n + ".png")) n++;
			String path = AVATAR_DIR + str(user, "id") + "_" + n + ".png";
			st.files.put(path, data);
			user.addProperty("avatar", path);
			JsonObject rec = new JsonObject();
			rec.addProperty("id", str(user, "id"));
			rec.addProperty("avatar", path);
			return ok(rec);
		});

		s.api.on("GET", "/v1/events/getuserevents/{}", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("User not found", "There is no user with id " + r.param(0));
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("events")) {
				JsonObject ev = e.getAsJsonObject();
				if (str(ev, "user_id").equals(str(user, "id")) && !"1".equals(str(ev, "is_deleted"))) out.add(ev);
			}
			return ok(out);
		});

		s.api.on("GET", "/v1/shortcut/getuserpeople/{}", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("User not found", "There is no user with id " + r.param(0));
			String uid = str(user, "id");
			// teachers first, with no section: the people dialog names the first section "Teacher"
			JsonArray out = new JsonArray();
			JsonArray students = new JsonArray();
			for (JsonElement e : st.list("sections")) {
				JsonObject section = e.getAsJsonObject();
				if (!contains(section.getAsJsonArray("teacher_ids"), uid) && !contains(section.getAsJsonArray("student_ids"), uid)) continue;
				addPeople(st, out, null, section.getAsJsonArray("teacher_ids"), uid);
				addPeople(st, students, section, section.getAsJsonArray("student_ids"), uid);
			}
			out.addAll(students);
			return ok(out);
		});

		// default avatars: a small solid PNG in the avatar's colour
		StubServer.Handler defaultAvatar = (st, r) -> {
			JsonObject a = st.find("avatars", "avatar_url", DEFAULT_AVATAR_DIR + r.param(0));
			if (a == null) return StubServer.Response.notFound();
			return StubServer.Response.bytes(png(32, Integer.parseInt(str(a, "color").replace("#", ""), 16)), "image/png");
		};
		s.domain.on("GET", DEFAULT_AVATAR_DIR + "{}", defaultAvatar);
		// uploaded avatars, as stored
		StubServer.Handler uploadedAvatar = (st, r) -> {
			byte[] data = st.files.get(AVATAR_DIR + r.param(0));
			if (data == null) return StubServer.Response.notFound();
			return StubServer.Response.bytes(data, "image/png");
		};
		s.domain.on("GET", AVATAR_DIR + "{}", uploadedAvatar);
		// The people list joins "{DOMAIN}/" and a path that starts with "/": the request target
		// "//uploads/avatars/x.png" reads as host "uploads" and path "/avatars/x.png".
		s.domain.on("GET", "/avatars/{}", (st, r) -> {
			StubServer.Response found = uploadedAvatar.handle(st, r);
			return found.status == 200 ? found : defaultAvatar.handle(st, r);
		});
	}

	/** The stored details of a user (created empty on first use). */
	static JsonObject detailsOf(Store st, String uid) {
		JsonObject d = st.find("profiles", "user_id", uid);
		if (d == null) {
			d = new JsonObject();
			d.addProperty("user_id", uid);
			st.list("profiles").add(d);
		}
		return d;
	}

	/** The Profile record: the names on the user and the stored details; info_percentage is the share of them filled in. */
	static JsonObject profileOf(Store st, JsonObject user) {
		JsonObject d = st.find("profiles", "user_id", str(user, "id"));
		if (d == null) d = new JsonObject();
		boolean student = "student".equalsIgnoreCase(str(user, "position"));
		JsonObject p = new JsonObject();
		p.addProperty("id", str(user, "id"));
		p.addProperty("avatar", str(user, "avatar"));
		p.addProperty("user_type", str(user, "position"));
		p.addProperty("first_name", str(user, "firstname"));
		p.addProperty("mid_name", str(user, "middlename"));
		p.addProperty("last_name", str(user, "lastname"));
		p.addProperty("suffix_name", str(user, "suffix"));
		p.addProperty("user_name", str(user, "username"));
		p.addProperty("email", str(user, "email"));
		p.addProperty("title", str(d, "title"));
		int filled = 0;
		int total = 0;
		for (String key : new String[] { "first_name", "mid_name", "last_name" }) {
			total++;
			if (!str(p, key).isEmpty()) filled++;
		}
		for (String key : DETAILS) {
			p.addProperty(key, str(d, key));
			total++;
			if (!str(d, key).isEmpty()) filled++;
		}
		for (String key : SCHOOLS) {
			p.addProperty(key, student ? str(d, key) : "");
			if (student) {
				total++;
				if (!str(d, key).isEmpty()) filled++;
			}
		}
		p.addProperty("info_percentage", String.valueOf(Math.round(filled * 100f / total)));
		return p;
	}

	/** The Statistics record, counted from the stream posts, comments and likes in the store. */
	static JsonObject statisticsOf(Store st, String uid) {
		int posted = 0;
		int replied = 0;
		int liked = 0;
		int received = 0;
		for (JsonElement e : st.list("stream_messages")) {
			JsonObject m = e.getAsJsonObject();
			if (!deleted(m) && str(m, "user_id").equals(uid)) posted++;
		}
		for (JsonElement e : st.list("stream_comments")) {
			JsonObject c = e.getAsJsonObject();
			if (!deleted(c) && str(c, "user_id").equals(uid)) replied++;
		}
		for (JsonElement e : st.list("stream_likes")) {
			JsonObject l = e.getAsJsonObject();
			if (deleted(l)) continue;
			if (str(l, "user_id").equals(uid)) liked++;
			JsonObject content = st.find(truthy(str(l, "is_message")) ? "stream_messages" : "stream_comments", "id", str(l, "content_id"));
			if (content != null && !deleted(content) && str(content, "user_id").equals(uid)) received++;
		}
		JsonObject s = new JsonObject();
		s.addProperty("id", uid);
		s.addProperty("user_id", uid);
		s.addProperty("count_posted", String.valueOf(posted));
		s.addProperty("count_replied", String.valueOf(replied));
		s.addProperty("count_liked", String.valueOf(liked));
		s.addProperty("count_received_likes", String.valueOf(received));
		return s;
	}

	static boolean deleted(JsonObject o) {
		return truthy(str(o, "is_deleted"));
	}

	static boolean truthy(String v) {
		return "1".equals(v) || "true".equalsIgnoreCase(v);
	}

	static boolean contains(JsonArray ids, String id) {
		if (ids == null) return false;
		for (JsonElement e : ids) {
			if (e.getAsString().equals(id)) return true;
		}
		return false;
	}

	/** One people record per member of the section (null: none) other than the asking user. */
	static void addPeople(Store st, JsonArray out, JsonObject section, JsonArray ids, String self) {
		if (ids == null) return;
		for (JsonElement id : ids) {
			if (id.getAsString().equals(self)) continue;
			JsonObject u = st.user(id.getAsString());
			if (u == null) continue;
			JsonObject rec = new JsonObject();
			rec.add("section_id", section == null ? JsonNull.INSTANCE : section.get("id"));
			rec.add("section_name", section == null ? JsonNull.INSTANCE : section.get("section_name"));
			rec.addProperty("user_id", str(u, "id"));
			rec.addProperty("first_name", str(u, "firstname"));
			rec.addProperty("last_name", str(u, "lastname"));
			rec.addProperty("avatar", str(u, "avatar"));
			rec.addProperty("is_logged_in", loggedIn(st, str(u, "id")) ? "1" : "0");
			rec.addProperty("user_type_id", str(u, "user_type_id"));
			out.add(rec);
		}
	}

	/** Signed in: the user's last login or logout entry in the activity log is a login. */
	static boolean loggedIn(Store st, String uid) {
		boolean in = false;
		for (JsonElement e : st.list("activity_log")) {
			JsonObject a = e.getAsJsonObject();
			if (!str(a, "user_id").equals(uid)) continue;
			String details = str(a, "details").toLowerCase();
			if (details.startsWith("login successful")) in = true;
			else if (details.startsWith("logout successful")) in = false;
		}
		return in;
	}

	/** A size x size PNG of one colour (rgb as 0xRRGGBB). */
	static byte[] png(int size, int rgb) throws java.io.IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write((rgb >> 16) & 0xFF);
				raw.write((rgb >> 8) & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
			raw.writeTo(z);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteBuffer ihdr = ByteBuffer.allocate(13);
		ihdr.putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(out, "IHDR", ihdr.array());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
