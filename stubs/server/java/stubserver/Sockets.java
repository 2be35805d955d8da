/* Part of the server stand-in: the socket.io servers (netty-socketio). Port 8000 carries the streams' live
 * events (new, edited and deleted posts, comments and likes; online users; sub-group changes) and the
 * notifications (globalNotif); port 8888 registers the clients that wait for generated PDFs. */
package stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Sockets {

	public static final int STREAM_PORT = 8000;
	public static final int PROCESS_PORT = 8888;

	/** A handler for an event a client sends on port 8888: the client's registered uuid and the data as JSON. */
	public interface ClientEvent {
		void on(String clientUuid, JsonObject data);
	}

	/**
	 * Who is behind a connection on port 8000, as the client told it in its handshake. The client opens
	 * with polling and moves to a websocket right away; what is sent to it in between can be lost, so its
	 * events wait (in order) until it is on the websocket, or READY_WAIT_MS have passed.
	 */
	static class Conn {
		final int id;
		final SocketIOClient client;
		final String userId;
		final JsonObject info;
		final long since = System.currentTimeMillis();
		private List<Object[]> waiting = new ArrayList<>();

		Conn(int id, SocketIOClient client, String userId, JsonObject info) {
			this.id = id;
			this.client = client;
			this.userId = userId;
			this.info = info;
		}

		synchronized void send(String event, JsonNode data) {
			if (waiting != null) waiting.add(new Object[] { event, data });
			else client.sendEvent(event, data);
		}

		/** Sends what waited once the client is settled; false while it still has to wait. */
		synchronized boolean settle() {
			if (waiting == null) return true;
			if (client.getTransport() != com.corundumstudio.socketio.Transport.WEBSOCKET && System.currentTimeMillis() - since < READY_WAIT_MS) return false;
			for (Object[] e : waiting) client.sendEvent((String) e[0], (JsonNode) e[1]);
			waiting = null;
			return true;
		}
	}

	/** A client registered on port 8888 (register_client). */
	static class Registered {
		final SocketIOClient client;
		final String userId;
		final String clientUuid;

		Registered(SocketIOClient client, String userId, String clientUuid) {
			this.client = client;
			this.userId = userId;
			this.clientUuid = clientUuid;
		}
	}

	static final long READY_WAIT_MS = 2000;
	private static final ScheduledExecutorService SETTLER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "socketio-settle");
		t.setDaemon(true);
		return t;
	});
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final Gson GSON = new Gson();
	private static final String[] HANDSHAKE_KEYS = { "user_id", "section_id", "device_id", "platform", "model", "type", "username" };

	private static SocketIOServer streams;
	private static SocketIOServer processes;
	private static final AtomicInteger connectionIds = new AtomicInteger(1);
	private static final Map<UUID, Conn> connections = new ConcurrentHashMap<>();
	private static final Map<UUID, Registered> registered = new ConcurrentHashMap<>();
	private static final Map<String, List<ClientEvent>> processListeners = new ConcurrentHashMap<>();

	/** Starts both servers once per JVM; a later call while they run does nothing. */
	public static synchronized void start() {
		if (streams != null) return;
		SocketIOServer s = server(STREAM_PORT);
		s.addConnectListener(Sockets::onStreamConnect);
		s.addDisconnectListener(client -> {
			if (connections.remove(client.getSessionId()) != null) broadcastOnline();
		});
		SocketIOServer p = server(PROCESS_PORT);
		p.addEventListener("register_client", Object.class, Sockets::onRegister);
		p.addDisconnectListener(client -> registered.remove(client.getSessionId()));
		for (Map.Entry<String, List<ClientEvent>> e : processListeners.entrySet()) addProcessListener(p, e.getKey());
		s.start();
		try {
			p.start();
		} catch (RuntimeException e) {
			s.stop();
			throw e;
		}
		streams = s;
		processes = p;
	}

	public static synchronized void stop() {
		if (streams == null) return;
		streams.stop();
		processes.stop();
		streams = null;
		processes = null;
		connections.clear();
		registered.clear();
	}

	/**
	 * Tells every client on both ports that the server ends its session (a socket.io disconnect, after
	 * which a client does not come back by itself) and forgets them, as a server that restarts would;
	 * returns once none is left (at most about 3 s).
	 */
	public static synchronized void disconnectAll() {
		if (streams == null) return;
		long end = System.currentTimeMillis() + 3000;
		do {
			for (SocketIOClient c : streams.getAllClients()) c.disconnect();
			for (SocketIOClient c : processes.getAllClients()) c.disconnect();
			connections.clear();
			registered.clear();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		} while ((!streams.getAllClients().isEmpty() || !processes.getAllClients().isEmpty()) && System.currentTimeMillis() < end);
	}

	private static SocketIOServer server(int port) {
		Configuration config = new Configuration();
		config.setHostname(StubServer.HOST);
		config.setPort(port);
		config.getSocketConfig().setReuseAddress(true);
		return new SocketIOServer(config) {
			// Daemon threads, as for the HTTP servers: the stand-in never keeps the JVM alive by itself.
			@Override
			protected void initGroups() {
				setGroup("bossGroup", new NioEventLoopGroup(1, new DefaultThreadFactory("socketio-boss-" + port, true)));
				setGroup("workerGroup", new NioEventLoopGroup(2, new DefaultThreadFactory("socketio-worker-" + port, true)));
			}

			private void setGroup(String name, EventLoopGroup group) {
				try {
					Field f = SocketIOServer.class.getDeclaredField(name);
					f.setAccessible(true);
					f.set(this, group);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	// ---------------------------------------------------------------- port 8000

	/**
	 * The 2.5 handlers send who they are as query parameters (user_id, type, device_id, platform, model,
	 * username, section_id); the 2.1 handler sends them as JSON in the data_info header. The old client
	 * sends neither: it stays anonymous and hears the stream events of every group.
	 */
	private static void onStreamConnect(SocketIOClient client) {
		HandshakeData hs = client.getHandshakeData();
		JsonObject info = new JsonObject();
		for (String key : HANDSHAKE_KEYS) {
			String v = hs.getSingleUrlParam(key);
			if (v != null) info.addProperty(key, v.replace("\"", ""));
		}
		boolean fromHeader = false;
		String header = hs.getHttpHeaders().get("data_info");
		if (!info.has("user_id") && header != null) {
			try {
				JsonObject d = JsonParser.parseString(header).getAsJsonObject();
				for (String key : HANDSHAKE_KEYS) {
					if (d.has(key) && !d.get(key).isJsonNull()) {
						info.addProperty(key, d.get(key).isJsonPrimitive() ? d.get(key).getAsString() : d.get(key).toString());
					}
				}
				fromHeader = true;
			} catch (RuntimeException e) {
				// not JSON: the connection stays anonymous
			}
		}
		String userId = info.has("user_id") && !info.get("user_id").getAsString().isEmpty() ? info.get("user_id").getAsString() : null;
		Conn conn = new Conn(connectionIds.getAndIncrement(), client, userId, info);
		connections.put(client.getSessionId(), conn);
		settleLater(conn);
		if (userId == null) return;
		if (fromHeader) conn.send("data_info", node(onlineRecord(conn)));
		broadcastOnline();
	}

	private static void settleLater(Conn conn) {
		SETTLER.schedule(() -> {
			if (!conn.settle()) settleLater(conn);
		}, 20, TimeUnit.MILLISECONDS);
	}

	/** {users:[{id, user_id, section_id, socket_id, device_id, model, platform, type, username}]}: everyone online. */
	static JsonObject online() {
		JsonArray users = new JsonArray();
		for (Conn c : connections.values()) {
			if (c.userId != null) users.add(onlineRecord(c));
		}
		JsonObject o = new JsonObject();
		o.add("users", users);
		return o;
	}

	private static JsonObject onlineRecord(Conn c) {
		JsonObject u = new JsonObject();
		u.addProperty("id", c.id);
		u.addProperty("user_id", c.userId);
		u.addProperty("section_id", value(c.info, "section_id", "[]"));
		u.addProperty("socket_id", c.client.getSessionId().toString());
		u.addProperty("device_id", value(c.info, "device_id", ""));
		u.addProperty("model", value(c.info, "model", "Unknown"));
		u.addProperty("platform", value(c.info, "platform", "android"));
		u.addProperty("type", value(c.info, "type", "social"));
		u.addProperty("username", value(c.info, "username", ""));
		return u;
	}

	private static String value(JsonObject o, String key, String fallback) {
		return o.has(key) && !o.get(key).getAsString().isEmpty() ? o.get(key).getAsString() : fallback;
	}

	private static void broadcastOnline() {
		JsonNode data = node(online());
		for (Conn c : connections.values()) c.send("online", data);
	}

	/** The ids of the users connected on port 8000. */
	public static List<String> onlineUserIds() {
		List<String> out = new ArrayList<>();
		for (Conn c : connections.values()) {
			if (c.userId != null && !out.contains(c.userId)) out.add(c.userId);
		}
		return out;
	}

	/** The number of the newest connection a user (null: no user, the old client) has on port 8000 (they count up from 1), or 0. */
	public static int newestConnectionOf(String userId) {
		int n = 0;
		for (Conn c : connections.values()) {
			if (java.util.Objects.equals(userId, c.userId)) n = Math.max(n, c.id);
		}
		return n;
	}

	/** Sends an event to every connection of the given users on port 8000, and to the anonymous ones if asked. */
	public static void emitToUsers(Collection<String> userIds, boolean anonymousToo, String event, JsonElement payload) {
		JsonNode data = node(payload);
		for (Conn c : connections.values()) {
			if (c.userId == null ? anonymousToo : userIds.contains(c.userId)) c.send(event, data);
		}
	}

	// ---------------------------------------------------------------- port 8888

	/** register_client carries {user_id, client_uuid} (as a JSON text); it is answered with the same event. */
	private static void onRegister(SocketIOClient client, Object data, AckRequest ack) {
		JsonObject d = json(data);
		String userId = d.has("user_id") ? d.get("user_id").getAsString() : "";
		String uuid = d.has("client_uuid") ? d.get("client_uuid").getAsString() : d.has("clientUUID") ? d.get("clientUUID").getAsString() : "";
		JsonObject reply = new JsonObject();
		if (uuid.isEmpty()) {
			reply.addProperty("status", "error");
			reply.addProperty("message", "client_uuid is missing");
		} else {
			registered.put(client.getSessionId(), new Registered(client, userId, uuid));
			reply.addProperty("status", "registered");
			reply.addProperty("user_id", userId);
			reply.addProperty("client_uuid", uuid);
		}
		JsonNode out = node(reply);
		if (ack.isAckRequested()) ack.sendAckData(out);
		client.sendEvent("register_client", out);
	}

	/** Sends an event to every client registered on port 8888. */
	public static void emit8888(String event, JsonElement payload) {
		JsonNode data = node(payload);
		for (Registered r : registered.values()) r.client.sendEvent(event, data);
	}

	/** Sends an event to the clients registered on port 8888 under that client uuid; false if there is none. */
	public static boolean emit8888(String clientUuid, String event, JsonElement payload) {
		JsonNode data = node(payload);
		boolean sent = false;
		for (Registered r : registered.values()) {
			if (r.clientUuid.equals(clientUuid)) {
				r.client.sendEvent(event, data);
				sent = true;
			}
		}
		return sent;
	}

	/** Hears an event the clients send on port 8888 (e.g. a PDF request); works before and after start(). */
	public static synchronized void on8888(String event, ClientEvent handler) {
		boolean first = !processListeners.containsKey(event);
		processListeners.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(handler);
		if (first && processes != null) addProcessListener(processes, event);
	}

	private static void addProcessListener(SocketIOServer p, String event) {
		p.addEventListener(event, Object.class, (client, data, ack) -> {
			Registered r = registered.get(client.getSessionId());
			JsonObject d = json(data);
			String uuid = r != null ? r.clientUuid : d.has("client_uuid") ? d.get("client_uuid").getAsString() : "";
			for (ClientEvent h : processListeners.get(event)) h.on(uuid, d);
		});
	}

	// ---------------------------------------------------------------- JSON between Gson and the socket

	/** What a client sent (a JSON text, or an object the socket decoded) as a JSON object. */
	static JsonObject json(Object data) {
		try {
			JsonElement e = data instanceof String ? JsonParser.parseString((String) data) : GSON.toJsonTree(data);
			if (e.isJsonObject()) return e.getAsJsonObject();
		} catch (RuntimeException e) {
			// not JSON
		}
		return new JsonObject();
	}

	private static JsonNode node(JsonElement e) {
		try {
			return MAPPER.readTree(e.toString());
		} catch (java.io.IOException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
