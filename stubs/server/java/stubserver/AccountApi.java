/* Part of the server stand-in: the start chain (domain root, API version, login, guest login,
 * active modules, settings, activity log, online status) and the account calls. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;
import static stubserver.Store.str;

public class AccountApi {

	static void register(StubServer s) {
		s.domain.on("GET", "/", (st, r) -> StubServer.Response.html("<html><body><h1>" + str(st.data.getAsJsonObject("school"), "name") + "</h1></body></html>"));

		s.api.on("GET", "/", (st, r) -> {
			JsonObject o = new JsonObject();
			JsonObject meta = new JsonObject();
			meta.addProperty("status", "SUCCESS");
			o.add("_meta", meta);
			o.addProperty("status", "online");
			return StubServer.Response.json(o);
		});

		s.api.on("GET", "/version/get", (st, r) -> {
			JsonObject rec = new JsonObject();
			rec.addProperty("number", st.version);
			return ok(rec);
		});

		s.api.on("POST", "/v1/users/login", (st, r) -> {
			JsonObject body = r.json();
			JsonObject user = st.userByEmail(str(body, "email"));
			if (user == null || user.has("guest") || !str(user, "password").equals(str(body, "password"))) {
				return error("Invalid email or password", "The e-mail and password do not match an account");
			}
			return ok(loginRecords(st, user, str(body, "device_id")));
		});

		s.api.on("POST", "/v1/users/guest", (st, r) -> {
			JsonObject body = r.json();
			String position = str(body, "position");
			JsonObject guest = st.find("users", "guest", position.toLowerCase());
			if (guest == null) return error("Unknown guest type", "position must be student or teacher");
			return ok(loginRecords(st, guest, str(body, "device_id")));
		});

		s.api.on("GET", "/v1/users/get/active_modules/{}", (st, r) -> {
			String typeId = r.param(0);
			JsonArray out = new JsonArray();
			String kind = "3".equals(typeId) ? "teacher" : "student";
			for (JsonElement e : modulesFor(st, kind)) out.add(e);
			if ("0".equals(typeId)) return ok(st.list("modules"));
			return ok(out);
		});

		s.api.on("GET", "/v1/settings/get/setting_name/{}", (st, r) -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("settings")) {
				if (str(e.getAsJsonObject(), "setting_name").equals(r.param(0))) out.add(e);
			}
			return ok(out);
		});

		s.api.on("POST", "/v1/activity/log", (st, r) -> {
			JsonObject body = r.json();
			body.addProperty("id", String.valueOf(st.nextId()));
			st.list("activity_log").add(body);
			return ok(body);
		});
	}

	static JsonArray modulesFor(Store st, String kind) {
		JsonArray ids = st.data.getAsJsonObject("user_types").getAsJsonArray(kind);
		JsonArray out = new JsonArray();
		for (JsonElement e : st.list("modules")) {
			for (JsonElement id : ids) {
				if (id.getAsString().equals(str(e.getAsJsonObject(), "module_type_id"))) out.add(e);
			}
		}
		return out;
	}

	/** records of a successful login: [ {user, device, user_modules}, {error:{status, message}} ] */
	static JsonArray loginRecords(Store st, JsonObject user, String deviceId) {
		JsonObject head = new JsonObject();
		JsonObject u = user.deepCopy();
		u.remove("guest");
		head.add("user", u);
		JsonObject device = new JsonObject();
		device.addProperty("device_id", deviceId);
		device.addProperty("platform_type", "1");
		device.addProperty("token", "tk" + str(user, "id") + "x" + st.nextId());
		head.add("device", device);
		head.add("user_modules", modulesFor(st, "teacher".equals(str(user, "position")) ? "teacher" : "student"));
		JsonObject err = new JsonObject();
		JsonObject e = new JsonObject();
		e.addProperty("status", 0);
		e.addProperty("message", "");
		err.add("error", e);
		JsonArray records = new JsonArray();
		records.add(head);
		records.add(err);
		return records;
	}
}
