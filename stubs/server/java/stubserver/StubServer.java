/*
 * Stand-in for the school server that the app talks to (its real server can't be had here).
 * A small working replacement on the JDK's com.sun.net.httpserver: the domain root and web pages,
 * the REST API and the book service, each on a port of its own, with state kept in memory and
 * seeded from seed.json. It answers in the envelope the app's parsing code reads:
 * {"_meta":{"status":"SUCCESS"|"ERROR"},"records":...}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	public static final int DOMAIN_PORT = 80;
	public static final int API_PORT = 8090;
	public static final int BOOK_PORT = 8091;
	/** The loopback address it listens on (a setting, so that separate runs on one machine don't clash). */
	public static final String HOST = System.getProperty("stub.host", "127.0.0.1");

	/** What the app is pointed at through the login settings dialog. */
	public static final String DOMAIN_URL = "http://" + HOST;
	public static final String API_URL = "http://" + HOST + ":" + API_PORT;
	public static final String BOOK_URL = "http://" + HOST + ":" + BOOK_PORT;

	private static StubServer running;

	public final Store store;
	private final List<HttpServer> servers = new ArrayList<>();
	final Router api = new Router();
	final Router domain = new Router();
	final Router book = new Router();

	/** Starts the stand-in (once per JVM) and resets its state from the seed; version is "2.1" or "2.5". */
	public static synchronized StubServer start(String version) throws IOException {
		if (running == null) {
			running = new StubServer();
			running.listen();
		}
		running.store.reset(version);
		return running;
	}

	private StubServer() {
		store = new Store();
		AccountApi.register(this);
		ProfileApi.register(this);
		CourseApi.register(this);
		GradeApi.register(this);
		NotesApi.register(this);
		CalendarApi.register(this);
		PlaylistApi.register(this);
		LessonPlanApi.register(this);
		CurriculumApi.register(this);
		StreamApi.register(this);
		NotificationApi.register(this);
		TestGuruApi.register(this);
		BookApi.register(this);
		TextbookApi.register(this);
	}

	private void listen() throws IOException {
		serve(DOMAIN_PORT, domain);
		serve(API_PORT, api);
		serve(BOOK_PORT, book);
		Sockets.start();
	}

	private void serve(int port, Router router) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 50);
		server.createContext("/", exchange -> router.handle(store, exchange));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server-" + port);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		servers.add(server);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "2.5");
		System.out.println("stand-in server: domain " + DOMAIN_URL + ", api " + API_URL + ", books " + BOOK_URL);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- requests and answers

	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> query = new LinkedHashMap<>();
		public final byte[] body;
		public final String contentType;
		public final com.sun.net.httpserver.Headers headers;
		public final List<String> params = new ArrayList<>();

		Request(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath();
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) parseForm(q, query);
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			contentType = ct == null ? "" : ct;
			headers = ex.getRequestHeaders();
		}

		public String param(int i) {
			return URLDecoder.decode(params.get(i), StandardCharsets.UTF_8);
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** The body as JSON: a JSON body, or form fields as an object. */
		public JsonObject json() {
			String t = text().trim();
			if (t.startsWith("{")) return JsonParser.parseString(t).getAsJsonObject();
			JsonObject o = new JsonObject();
			if (contentType.startsWith("multipart/")) {
				for (Multipart.Part p : Multipart.parse(this)) {
					if (p.filename == null) o.addProperty(p.name, new String(p.data, StandardCharsets.UTF_8));
				}
				return o;
			}
			Map<String, String> form = new LinkedHashMap<>();
			parseForm(t, form);
			for (Map.Entry<String, String> e : form.entrySet()) o.addProperty(e.getKey(), e.getValue());
			return o;
		}

		public JsonArray jsonArray() {
			return JsonParser.parseString(text()).getAsJsonArray();
		}

		static void parseForm(String s, Map<String, String> into) {
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
	}

	public static class Response {
		public int status = 200;
		public String contentType = "application/json; charset=utf-8";
		public byte[] body = new byte[0];

		public static Response json(JsonElement e) {
			Response r = new Response();
			r.body = e.toString().getBytes(StandardCharsets.UTF_8);
			return r;
		}

		public static Response html(String html) {
			Response r = new Response();
			r.contentType = "text/html; charset=utf-8";
			r.body = html.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		public static Response bytes(byte[] data, String type) {
			Response r = new Response();
			r.contentType = type;
			r.body = data;
			return r;
		}

		public static Response notFound() {
			Response r = html("<html><body>Not found</body></html>");
			r.status = 404;
			return r;
		}
	}

	/** {"_meta":{"status":"SUCCESS","count":n},"records":records} */
	public static Response ok(JsonElement records) {
		JsonObject o = new JsonObject();
		JsonObject meta = new JsonObject();
		meta.addProperty("status", "SUCCESS");
		meta.addProperty("count", records.isJsonArray() ? records.getAsJsonArray().size() : 1);
		o.add("_meta", meta);
		o.add("records", records);
		return Response.json(o);
	}

	/** {"_meta":{"status":"ERROR"},"records":{"vs_status_message":message,"more":more,"user_message":message}} */
	public static Response error(String message, String more) {
		JsonObject o = new JsonObject();
		JsonObject meta = new JsonObject();
		meta.addProperty("status", "ERROR");
		meta.addProperty("count", 0);
		o.add("_meta", meta);
		JsonObject rec = new JsonObject();
		rec.addProperty("vs_status_message", message);
		rec.addProperty("more", more);
		rec.addProperty("user_message", message);
		o.add("records", rec);
		return Response.json(o);
	}

	public interface Handler {
		Response handle(Store store, Request request) throws Exception;
	}

	public static class Router {
		private final List<Object[]> routes = new ArrayList<>();

		/** pattern: a path in which each {} stands for one path segment. */
		public void on(String method, String pattern, Handler handler) {
			String regex = Pattern.quote(pattern).replace("{}", "\\E([^/]*)\\Q");
			routes.add(new Object[] { method, Pattern.compile("^" + regex + "/?$"), handler });
		}

		void handle(Store store, HttpExchange ex) throws IOException {
			Response response;
			try {
				Request req = new Request(ex);
				response = null;
				for (Object[] route : routes) {
					if (!route[0].equals("*") && !((String) route[0]).equalsIgnoreCase(req.method)) continue;
					Matcher m = ((Pattern) route[1]).matcher(req.path);
					if (!m.matches()) continue;
					for (int i = 1; i <= m.groupCount(); i++) req.params.add(m.group(i));
					synchronized (store) {
						response = ((Handler) route[2]).handle(store, req);
					}
					break;
				}
				if (response == null) response = Response.notFound();
			} catch (Exception e) {
				e.printStackTrace();
				response = error("Server Error", String.valueOf(e));
				response.status = 500;
			}
			ex.getResponseHeaders().set("Content-Type", response.contentType);
			ex.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
			if (response.body.length > 0) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(response.body);
				}
			}
			ex.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static JsonObject readJson(InputStream in) {
		return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
