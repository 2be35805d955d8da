/* Part of the server stand-in: its state, in memory, seeded from seed.json at each start. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public class Store {

	/** "2.1" or "2.5": what /version/get reports. */
	public String version = "2.5";
	public JsonObject data;
	/** Files stored by uploads, by path under the domain. */
	public final Map<String, byte[]> files = new HashMap<>();
	private int nextId;

	public synchronized void reset(String version) {
		this.version = version;
		try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
			data = StubServer.readJson(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		files.clear();
		nextId = 1000;
	}

	public synchronized int nextId() {
		return nextId++;
	}

	public JsonArray list(String name) {
		if (!data.has(name)) data.add(name, new JsonArray());
		return data.getAsJsonArray(name);
	}

	public JsonObject find(String list, String key, String value) {
		for (JsonElement e : list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
		}
		return null;
	}

	public JsonObject user(String id) {
		return find("users", "id", id);
	}

	public JsonObject userByEmail(String email) {
		for (JsonElement e : list("users")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("email").getAsString().equalsIgnoreCase(email) || o.get("username").getAsString().equalsIgnoreCase(email)) return o;
		}
		return null;
	}

	public static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
