/* Part of the server stand-in: the book service (book router): password-grant tokens, device binding, the DRM
 * account and version, the books a user holds and their categories, download requests (a protected PDF is made
 * for the requesting user), the book files (EPUB and PDFs made from the seed with PDFBox) and their covers. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PageMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitWidthDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;
import static stubserver.Store.str;

public class BookApi {

	static final String FILES = "/files/";
	static final String COVERS = "/covers/";
	static final String NO_PASSWORD = "DEFAULT_PDF_PASSWORD";
	private static final SecureRandom RANDOM = new SecureRandom();
	/** Book files made from a seed entry, by the entry's text: the same entry always gives the same bytes. */
	private static final Map<String, byte[]> MADE = new HashMap<>();

	static void register(StubServer s) {
		// password grant: {grant_type, username, password, device_id} -> flat token answer
		s.book.on("POST", "/oauth/token", (st, r) -> {
			JsonObject body = r.json();
			if (!"password".equals(str(body, "grant_type"))) {
				return oauthError(400, "unsupported_grant_type", "Only the password grant is supported");
			}
			JsonObject user = st.userByEmail(str(body, "username"));
			if (user == null || user.has("guest") || !str(user, "password").equals(str(body, "password"))) {
				return oauthError(401, "invalid_grant", "The user credentials were incorrect");
			}
			if (st.find("book_accounts", "user_id", str(user, "id")) == null) {
				return oauthError(401, "invalid_grant", "The account has no access to the book service");
			}
			long lifetime = st.data.getAsJsonObject("book_service").get("token_lifetime").getAsLong();
			JsonObject token = new JsonObject();
			token.addProperty("access_token", randomHex(20));
			token.addProperty("refresh_token", randomHex(20));
			token.addProperty("user_id", str(user, "id"));
			token.addProperty("device_id", str(body, "device_id"));
			token.addProperty("expires_at", System.currentTimeMillis() + lifetime * 1000);
			st.list("book_tokens").add(token);

			JsonObject out = new JsonObject();
			out.addProperty("access_token", str(token, "access_token"));
			out.addProperty("token_type", "Bearer");
			out.addProperty("expires_in", lifetime);
			out.addProperty("scope", "books");
			out.addProperty("refresh_token", str(token, "refresh_token"));
			return StubServer.Response.json(out);
		});

		s.book.on("POST", "/api/device/bind", (st, r) -> {
			JsonObject user = signedIn(st, r);
			if (user == null) return unauthorized();
			JsonObject body = r.json();
			String deviceId = str(body, "device_id");
			if (deviceId.isEmpty()) return status(400, error("Device not bound", "device_id is required"));
			JsonObject binding = bindingOf(st, str(user, "id"), deviceId);
			if (binding == null) {
				binding = new JsonObject();
				binding.addProperty("id", String.valueOf(st.nextId()));
				binding.addProperty("user_id", str(user, "id"));
				binding.addProperty("device_id", deviceId);
				binding.addProperty("platform", str(body, "platform"));
				binding.addProperty("date_bound", now());
				st.list("book_devices").add(binding);
			}
			return ok(binding.deepCopy());
		});

		s.book.on("GET", "/api/user", (st, r) -> {
			JsonObject user = signedIn(st, r);
			if (user == null) return unauthorized();
			JsonObject account = st.find("book_accounts", "user_id", str(user, "id"));
			JsonObject rec = new JsonObject();
			rec.addProperty("drm_id", account.get("drm_id").getAsLong());
			rec.addProperty("drm_version", str(account, "drm_version"));
			rec.addProperty("username", str(user, "username"));
			rec.addProperty("email", str(user, "email"));
			return ok(rec);
		});

		s.book.on("GET", "/api/books", (st, r) -> {
			JsonObject user = signedIn(st, r);
			if (user == null) return unauthorized();
			return ok(booksOf(st, user, null));
		});

		s.book.on("GET", "/api/books/category/{}", (st, r) -> {
			JsonObject user = signedIn(st, r);
			if (user == null) return unauthorized();
			return ok(booksOf(st, user, r.param(0)));
		});

		s.book.on("GET", "/api/categories", (st, r) -> {
			JsonObject user = signedIn(st, r);
			if (user == null) return unauthorized();
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("book_categories")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				c.addProperty("book_count", booksOf(st, user, str(c, "name")).size());
				out.add(c);
			}
			return ok(out);
		});

		s.book.on("GET", "/api/drm/version", (st, r) -> {
			if (signedIn(st, r) == null) return unauthorized();
			JsonObject rec = new JsonObject();
			rec.addProperty("version", st.data.getAsJsonObject("book_service").get("drm_version").getAsInt());
			return ok(rec);
		});

		// {sku, type ("pdf"/"epub"), device_id} -> {status, link, pass_key}
		s.book.on("POST", "/api/books/request", (st, r) -> {
			JsonObject user = signedIn(st, r);
			if (user == null) return unauthorized();
			JsonObject body = r.json();
			JsonObject book = st.find("books", "sku", str(body, "sku"));
			if (book == null) return status(404, error("Book not found", "There is no book with SKU " + str(body, "sku")));
			if (!holds(book, user)) return status(403, error("Book not available", "The account does not hold " + str(book, "title")));
			if (!str(book, "content_type").equalsIgnoreCase(str(body, "type"))) {
				return status(400, error("Book not available", str(book, "title") + " is not available as " + str(body, "type")));
			}
			String deviceId = str(body, "device_id");
			if (deviceId.isEmpty() || bindingOf(st, str(user, "id"), deviceId) == null) {
				return status(403, error("Device not bound", "This device is not bound to the account"));
			}

			JsonObject download = null;
			for (JsonElement e : st.list("book_downloads")) {
				JsonObject d = e.getAsJsonObject();
				if (str(d, "user_id").equals(str(user, "id")) && str(d, "sku").equals(str(book, "sku"))) download = d;
			}
			if (download == null) {
				download = new JsonObject();
				download.addProperty("id", String.valueOf(st.nextId()));
				download.addProperty("user_id", str(user, "id"));
				download.addProperty("sku", str(book, "sku"));
				download.addProperty("pass_key", book.get("protected").getAsBoolean() ? randomHex(16) : "");
				st.list("book_downloads").add(download);
			}
			String path;
			if (book.get("protected").getAsBoolean()) {
				// made now, for this user: its password comes from the user's e-mail, the SKU and the pass key
				path = FILES + "u" + str(user, "id") + "/" + fileName(book);
				st.files.put(path, protect(made(book), pdfPassword(str(user, "email"), str(book, "sku"), str(download, "pass_key"))));
			} else {
				path = FILES + fileName(book);
				st.files.put(path, made(book));
			}
			download.addProperty("device_id", deviceId);
			download.addProperty("type", str(book, "content_type"));
			download.addProperty("link", StubServer.BOOK_URL + path);
			download.addProperty("status", "completed");
			download.addProperty("date_requested", now());
			download.addProperty("count", (download.has("count") ? download.get("count").getAsInt() : 0) + 1);

			JsonObject rec = new JsonObject();
			rec.addProperty("status", "completed");
			rec.addProperty("link", str(download, "link"));
			rec.addProperty("pass_key", str(download, "pass_key"));
			rec.addProperty("sku", str(book, "sku"));
			rec.addProperty("filesize", String.valueOf(st.files.get(path).length));
			return ok(rec);
		});

		// the files the download links point at (the download services send no token)
		s.book.on("GET", FILES + "{}", (st, r) -> file(st, FILES + r.param(0)));
		s.book.on("GET", FILES + "{}/{}", (st, r) -> file(st, FILES + r.param(0) + "/" + r.param(1)));

		s.book.on("GET", COVERS + "{}", (st, r) -> {
			JsonObject book = st.find("books", "sku", r.param(0).replaceAll("\\.png$", ""));
			if (book == null) return StubServer.Response.notFound();
			return StubServer.Response.bytes(ProfileApi.png(120, Integer.parseInt(str(book, "color").replace("#", ""), 16)), "image/png");
		});
	}

	// ---------------------------------------------------------------- accounts

	/** The user of the request's bearer token, or null when it carries no valid token. */
	static JsonObject signedIn(Store st, StubServer.Request r) {
		String auth = r.headers.getFirst("Authorization");
		if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
		JsonObject token = st.find("book_tokens", "access_token", auth.substring(7).trim());
		if (token == null || token.get("expires_at").getAsLong() < System.currentTimeMillis()) return null;
		return st.user(str(token, "user_id"));
	}

	static JsonObject bindingOf(Store st, String userId, String deviceId) {
		for (JsonElement e : st.list("book_devices")) {
			JsonObject b = e.getAsJsonObject();
			if (str(b, "user_id").equals(userId) && str(b, "device_id").equals(deviceId)) return b;
		}
		return null;
	}

	static boolean holds(JsonObject book, JsonObject user) {
		for (JsonElement id : book.getAsJsonArray("users")) {
			if (id.getAsString().equals(str(user, "id"))) return true;
		}
		return false;
	}

	static StubServer.Response unauthorized() {
		return status(401, error("Unauthorized", "A valid access token is required"));
	}

	static StubServer.Response status(int status, StubServer.Response response) {
		response.status = status;
		return response;
	}

	static StubServer.Response oauthError(int status, String code, String description) {
		JsonObject o = new JsonObject();
		o.addProperty("error", code);
		o.addProperty("error_description", description);
		return status(status, StubServer.Response.json(o));
	}

	// ---------------------------------------------------------------- books

	/** The books the user holds (in one category when category is not null), as the client reads them. */
	static JsonArray booksOf(Store st, JsonObject user, String category) throws IOException {
		JsonArray out = new JsonArray();
		for (JsonElement e : st.list("books")) {
			JsonObject b = e.getAsJsonObject();
			if (!holds(b, user) || (category != null && !str(b, "category").equalsIgnoreCase(category))) continue;
			JsonObject o = new JsonObject();
			o.addProperty("book_id", b.get("book_id").getAsLong());
			for (String key : new String[] { "title", "author", "publisher" }) o.addProperty(key, str(b, key));
			o.addProperty("filesize", String.valueOf(made(b).length));
			for (String key : new String[] { "book_uuid", "sku", "revision", "content_type" }) o.addProperty(key, str(b, key));
			o.addProperty("cover", StubServer.BOOK_URL + COVERS + str(b, "sku") + ".png");
			o.addProperty("category", str(b, "category"));
			out.add(o);
		}
		return out;
	}

	static String fileName(JsonObject book) {
		return str(book, "sku") + ("pdf".equalsIgnoreCase(str(book, "content_type")) ? ".pdf" : ".epub");
	}

	static StubServer.Response file(Store st, String path) throws IOException {
		byte[] data = st.files.get(path);
		if (data == null) {
			// an unprotected book is served from its seed entry even before anyone asked for it
			for (JsonElement e : st.list("books")) {
				JsonObject b = e.getAsJsonObject();
				if (!b.get("protected").getAsBoolean() && path.equals(FILES + fileName(b))) {
					data = made(b);
					st.files.put(path, data);
				}
			}
		}
		if (data == null) {
			JsonObject o = new JsonObject();
			o.addProperty("error_code", "404");
			o.addProperty("error_message", "The file was not found");
			return status(404, StubServer.Response.json(o));
		}
		return StubServer.Response.bytes(data, path.endsWith(".pdf") ? "application/pdf" : "application/epub+zip");
	}

	/** The file of a book as made from its seed entry (unprotected). */
	static synchronized byte[] made(JsonObject book) throws IOException {
		String key = book.toString();
		byte[] data = MADE.get(key);
		if (data == null) {
			data = "pdf".equalsIgnoreCase(str(book, "content_type")) ? pdf(book) : epub(book);
			MADE.put(key, data);
		}
		return data;
	}

	/** password = md5hex(md5hex(email) + md5hex(sku))[0:10] + md5hex(passKey)[0:10]; no pass key: the default one. */
	static String pdfPassword(String email, String sku, String passKey) {
		if (passKey.isEmpty()) return NO_PASSWORD;
		return md5Hex(md5Hex(email) + md5Hex(sku)).substring(0, 10) + md5Hex(passKey).substring(0, 10);
	}

	static byte[] protect(byte[] pdf, String userPassword) throws IOException {
		try (PDDocument doc = PDDocument.load(pdf)) {
			AccessPermission permission = new AccessPermission();
			permission.setCanModify(false);
			permission.setCanExtractContent(false);
			StandardProtectionPolicy policy = new StandardProtectionPolicy(randomHex(16), userPassword, permission);
			policy.setEncryptionKeyLength(128);
			doc.protect(policy);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	// ---------------------------------------------------------------- PDF

	/** One page a chapter (title and wrapped text), with an outline entry for each page. */
	static byte[] pdf(JsonObject book) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			PDDocumentInformation info = doc.getDocumentInformation();
			info.setTitle(str(book, "title"));
			info.setAuthor(str(book, "author"));
			info.setProducer(str(book, "publisher"));
			PDDocumentOutline outline = new PDDocumentOutline();
			doc.getDocumentCatalog().setDocumentOutline(outline);
			doc.getDocumentCatalog().setPageMode(PageMode.USE_OUTLINES);

			JsonArray chapters = book.getAsJsonArray("chapters");
			for (int i = 0; i < chapters.size(); i++) {
				JsonObject chapter = chapters.get(i).getAsJsonObject();
				PDPage page = new PDPage(PDRectangle.A5);
				doc.addPage(page);
				float width = page.getMediaBox().getWidth();
				float y = page.getMediaBox().getHeight() - 50;
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					y = text(cs, PDType1Font.HELVETICA_OBLIQUE, 9, 40, y, width - 80, str(book, "title"));
					y = text(cs, PDType1Font.HELVETICA_BOLD, 15, 40, y - 14, width - 80, str(chapter, "title"));
					for (JsonElement p : chapter.getAsJsonArray("paragraphs")) {
						y = text(cs, PDType1Font.HELVETICA, 11, 40, y - 8, width - 80, p.getAsString());
					}
					text(cs, PDType1Font.HELVETICA, 9, width / 2 - 5, 30, 40, String.valueOf(i + 1));
				}
				PDPageFitWidthDestination dest = new PDPageFitWidthDestination();
				dest.setPage(page);
				dest.setTop((int) page.getMediaBox().getHeight());
				PDOutlineItem item = new PDOutlineItem();
				item.setTitle(str(chapter, "title"));
				item.setDestination(dest);
				outline.addLast(item);
			}
			outline.openNode();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** Writes text wrapped to width from (x, y) down; returns the y under the last line. */
	static float text(PDPageContentStream cs, PDFont font, float size, float x, float y, float width, String text) throws IOException {
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			String next = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && font.getStringWidth(next) / 1000 * size > width) {
				lines.add(line.toString());
				line = new StringBuilder(word);
			} else {
				line = new StringBuilder(next);
			}
		}
		lines.add(line.toString());
		for (String l : lines) {
			y -= size * 1.4f;
			cs.beginText();
			cs.setFont(font, size);
			cs.newLineAtOffset(x, y);
			cs.showText(l);
			cs.endText();
		}
		return y;
	}

	// ---------------------------------------------------------------- EPUB

	/**
	 * An EPUB 2 without rights or encryption: container.xml, content.opf, toc.ncx, a cover image, a cover page (the
	 * first spine item, as a textbook's is), one XHTML file a chapter and JS/exercises.json listing the chapters'
	 * exercises ({title, href "file#id", total_items}).
	 */
	static byte[] epub(JsonObject book) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry first = new ZipEntry("mimetype");
			first.setMethod(ZipEntry.STORED);
			first.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			first.setCrc(crc.getValue());
			first.setTime(0);
			zip.putNextEntry(first);
			zip.write(mimetype);
			zip.closeEntry();

			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
					+ " <rootfiles>\n  <rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>\n </rootfiles>\n"
					+ "</container>\n");

			JsonArray chapters = book.getAsJsonArray("chapters");
			StringBuilder manifest = new StringBuilder("  <item id=\"cover\" href=\"cover.xhtml\" media-type=\"application/xhtml+xml\"/>\n");
			StringBuilder spine = new StringBuilder("  <itemref idref=\"cover\"/>\n");
			put(zip, "OEBPS/cover.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"
					+ " <head>\n  <title>Cover</title>\n </head>\n <body>\n  <img src=\"images/cover.png\" alt=\"" + esc(str(book, "title")) + "\"/>\n </body>\n</html>\n");
			StringBuilder nav = new StringBuilder();
			JsonArray exercises = new JsonArray();
			for (int i = 0; i < chapters.size(); i++) {
				JsonObject chapter = chapters.get(i).getAsJsonObject();
				String file = "chapter" + (i + 1) + ".xhtml";
				manifest.append("  <item id=\"chapter").append(i + 1).append("\" href=\"").append(file)
						.append("\" media-type=\"application/xhtml+xml\"/>\n");
				spine.append("  <itemref idref=\"chapter").append(i + 1).append("\"/>\n");
				nav.append("  <navPoint id=\"navpoint-").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\">\n")
						.append("   <navLabel><text>").append(esc(str(chapter, "title"))).append("</text></navLabel>\n")
						.append("   <content src=\"").append(file).append("\"/>\n  </navPoint>\n");

				StringBuilder body = new StringBuilder();
				body.append("  <h1>").append(esc(str(chapter, "title"))).append("</h1>\n");
				for (JsonElement p : chapter.getAsJsonArray("paragraphs")) {
					body.append("  <p>").append(esc(p.getAsString())).append("</p>\n");
				}
				if (chapter.has("exercise")) {
					JsonObject ex = chapter.getAsJsonObject("exercise");
					body.append("  <div class=\"exercise\" id=\"").append(esc(str(ex, "id"))).append("\">\n");
					body.append("   <h2>").append(esc(str(ex, "title"))).append("</h2>\n   <ol>\n");
					// each item a text input with its answer in data-answer, then Check and Clear, as the reader's page scripts expect
					for (int n = 0; n < ex.getAsJsonArray("items").size(); n++) {
						body.append("    <li>").append(esc(ex.getAsJsonArray("items").get(n).getAsString())).append(" <input type=\"text\" data-answer=\"")
								.append(esc(ex.getAsJsonArray("answers").get(n).getAsString())).append("\"/></li>\n");
					}
					body.append("   </ol>\n   <button type=\"button\" onclick=\"checkExercise('").append(esc(str(ex, "id"))).append("')\">Check</button>\n")
							.append("   <button type=\"button\" onclick=\"clearExercise('").append(esc(str(ex, "id"))).append("')\">Clear</button>\n  </div>\n");
					JsonObject entry = new JsonObject();
					entry.addProperty("title", str(ex, "title"));
					entry.addProperty("href", file + "#" + str(ex, "id"));
					entry.addProperty("total_items", ex.getAsJsonArray("items").size());
					exercises.add(entry);
				}
				put(zip, "OEBPS/" + file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n <head>\n  <title>" + esc(str(chapter, "title")) + "</title>\n </head>\n"
						+ " <body>\n" + body + " </body>\n</html>\n");
			}

			// The internal subset declares the manifest ids as IDs, so that a DOM parser finds the toc item by id.
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<!DOCTYPE package [\n <!ATTLIST item id ID #IMPLIED>\n]>\n"
					+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"BookId\">\n"
					+ " <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">\n"
					+ "  <dc:title>" + esc(str(book, "title")) + "</dc:title>\n"
					+ "  <dc:creator opf:role=\"aut\">" + esc(str(book, "author")) + "</dc:creator>\n"
					+ "  <dc:publisher>" + esc(str(book, "publisher")) + "</dc:publisher>\n"
					+ "  <dc:language>en</dc:language>\n"
					+ "  <dc:identifier id=\"BookId\" opf:scheme=\"uuid\">" + esc(str(book, "book_uuid")) + "</dc:identifier>\n"
					+ "  <meta name=\"cover\" content=\"cover-image\"/>\n"
					+ " </metadata>\n"
					+ " <manifest>\n"
					+ "  <item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n"
					+ "  <item id=\"cover-image\" href=\"images/cover.png\" media-type=\"image/png\"/>\n"
					+ manifest
					+ "  <item id=\"exercises\" href=\"JS/exercises.json\" media-type=\"application/json\"/>\n"
					+ " </manifest>\n"
					+ " <spine toc=\"ncx\">\n" + spine + " </spine>\n"
					+ "</package>\n");

			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
					+ " <head>\n  <meta name=\"dtb:uid\" content=\"" + esc(str(book, "book_uuid")) + "\"/>\n"
					+ "  <meta name=\"dtb:depth\" content=\"1\"/>\n  <meta name=\"dtb:totalPageCount\" content=\"0\"/>\n"
					+ "  <meta name=\"dtb:maxPageNumber\" content=\"0\"/>\n </head>\n"
					+ " <docTitle><text>" + esc(str(book, "title")) + "</text></docTitle>\n"
					+ " <navMap>\n" + nav + " </navMap>\n"
					+ "</ncx>\n");

			ZipEntry cover = new ZipEntry("OEBPS/images/cover.png");
			cover.setTime(0);
			zip.putNextEntry(cover);
			zip.write(ProfileApi.png(120, Integer.parseInt(str(book, "color").replace("#", ""), 16)));
			zip.closeEntry();

			JsonObject json = new JsonObject();
			json.add("exercises", exercises);
			put(zip, "OEBPS/JS/exercises.json", json.toString());
		}
		return bytes.toByteArray();
	}

	static void put(ZipOutputStream zip, String name, String text) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(0);
		zip.putNextEntry(entry);
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- helpers

	static String md5Hex(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b & 0xFF));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
		return sb.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
