/* Part of the server stand-in: the curriculum planner (a user's course categories, the curricula of a category,
 * the curriculum page, the curriculum PDF: direct download on 2.1, generated and announced over socket.io :8888 on 2.5)
 * and the curriculum -> period -> competency pickers that the lesson planner and Test Guru read. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;
import static stubserver.Store.str;

public class CurriculumApi {

	/** Generated curriculum PDFs, under the domain. */
	static final String PDF_DIR = "/files/curriculum/";
	static final String[] STATUS = { "Draft", "For Approval", "Approved" };

	static void register(StubServer s) {
		s.api.on("GET", "/v2/courses/category/user/{}", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("User not found", "There is no user with id " + r.param(0));
			Set<String> courses = userCourseIds(st, str(user, "id"));
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("course_categories")) {
				JsonObject c = e.getAsJsonObject();
				boolean mine = false;
				for (JsonElement id : c.getAsJsonArray("course_ids")) mine |= courses.contains(id.getAsString());
				for (JsonElement k : st.list("curricula")) {
					JsonObject cur = k.getAsJsonObject();
					mine |= str(cur, "course_category_id").equals(str(c, "id")) && str(cur, "created_by_id").equals(str(user, "id"));
				}
				if (!mine) continue;
				JsonObject rec = new JsonObject();
				rec.addProperty("id", str(c, "id"));
				rec.addProperty("code", str(c, "code"));
				rec.addProperty("name", str(c, "name"));
				rec.addProperty("description", str(c, "description"));
				out.add(rec);
			}
			return ok(out);
		});

		// the curricula of a category that the user can see: those of the user's courses and those the user wrote
		s.api.on("GET", "/v2/curriculum/list/course_category/{}/user_id/{}", (st, r) -> {
			JsonObject user = st.user(r.param(1));
			if (user == null) return error("User not found", "There is no user with id " + r.param(1));
			if (st.find("course_categories", "id", r.param(0)) == null) return error("Course category not found", "There is no course category with id " + r.param(0));
			Set<String> courses = userCourseIds(st, str(user, "id"));
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : st.list("curricula")) {
				JsonObject c = e.getAsJsonObject();
				if (!str(c, "course_category_id").equals(r.param(0))) continue;
				if (courses.contains(str(c, "course_id")) || str(c, "created_by_id").equals(str(user, "id"))) found.add(c);
			}
			return ok(records(st, found));
		});

		// 2.1: the PDF itself
		s.api.on("GET", "/v1/curriculum/{}/download/pdf", (st, r) -> {
			JsonObject c = st.find("curricula", "curriculum_id", r.param(0));
			if (c == null) return error("Curriculum not found", "There is no curriculum with id " + r.param(0));
			return StubServer.Response.bytes(pdf(st, c), "application/pdf");
		});

		// 2.5: make the PDF and keep it under the domain; the app then asks for it over the :8888 socket
		s.api.on("GET", "/v1/curriculum/{}/download/pdf/uuid/{}/coursecategory/{}", (st, r) -> {
			JsonObject c = st.find("curricula", "curriculum_id", r.param(0));
			if (c == null) return error("Curriculum not found", "There is no curriculum with id " + r.param(0));
			String name = "curriculum_" + str(c, "curriculum_id") + "_" + st.nextId() + ".pdf";
			st.files.put(PDF_DIR + name, pdf(st, c));
			JsonObject job = new JsonObject();
			job.addProperty("curr_id", str(c, "curriculum_id"));
			job.addProperty("client_uuid", r.param(1));
			job.addProperty("course_category_id", r.param(2));
			job.addProperty("file_path", PDF_DIR.substring(1) + name);
			st.list("curriculum_pdf_jobs").add(job);
			JsonObject rec = new JsonObject();
			rec.addProperty("curriculum_id", str(c, "curriculum_id"));
			rec.addProperty("file_path", str(job, "file_path"));
			return ok(rec);
		});

		s.domain.on("GET", PDF_DIR + "{}", (st, r) -> {
			byte[] data = st.files.get(PDF_DIR + r.param(0));
			if (data == null) return StubServer.Response.notFound();
			return StubServer.Response.bytes(data, "application/pdf");
		});

		s.domain.on("GET", "/reports/curriculuminfo/{}", (st, r) -> {
			JsonObject c = st.find("curricula", "curriculum_id", r.param(0));
			if (c == null) return StubServer.Response.notFound();
			return StubServer.Response.html(page(st, c));
		});

		// after the GET above succeeded the app emits "curriculum_pdf_download" {curr_id, user_id, instance, client_uuid}
		// on :8888 and waits for the same event back: {status (still making it), is_error, file_path}
		Store store = s.store;
		Sockets.on8888("curriculum_pdf_download", (clientUuid, data) -> {
			String uuid = data.has("client_uuid") ? str(data, "client_uuid") : clientUuid;
			Sockets.emit8888(uuid, "curriculum_pdf_download", pdfDownloadReply(store, data, uuid));
		});

		// pickers: curricula of a course, periods of a curriculum, competencies of a period
		s.api.on("GET", "/v2/curriculum/list/curriculum/course/{}", (st, r) -> {
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : st.list("curricula")) {
				if (str(e.getAsJsonObject(), "course_id").equals(r.param(0))) found.add(e.getAsJsonObject());
			}
			return ok(records(st, found));
		});

		s.api.on("GET", "/v2/curriculum/{}/overview", (st, r) -> {
			JsonObject c = st.find("curricula", "curriculum_id", r.param(0));
			if (c == null) return error("Curriculum not found", "There is no curriculum with id " + r.param(0));
			JsonArray periods = new JsonArray();
			for (JsonElement e : c.getAsJsonArray("periods")) {
				JsonObject p = e.getAsJsonObject();
				JsonObject rec = new JsonObject();
				rec.addProperty("period_id", Integer.parseInt(str(p, "period_id")));
				rec.addProperty("name", str(p, "name"));
				rec.addProperty("date_created", str(c, "date_created"));
				rec.addProperty("date_modified", str(c, "date_modified"));
				periods.add(rec);
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("curriculum_id", Integer.parseInt(str(c, "curriculum_id")));
			rec.addProperty("curriculum_title", str(c, "curriculum_title"));
			rec.add("periods", periods);
			return counted(rec, periods.size());
		});

		s.api.on("GET", "/v2/curriculum/list/learningcompetencies/period/{}", (st, r) -> {
			JsonObject period = null;
			for (JsonElement e : st.list("curricula")) {
				for (JsonElement p : e.getAsJsonObject().getAsJsonArray("periods")) {
					if (str(p.getAsJsonObject(), "period_id").equals(r.param(0))) period = p.getAsJsonObject();
				}
			}
			if (period == null) return error("Period not found", "There is no curriculum period with id " + r.param(0));
			JsonArray out = new JsonArray();
			for (JsonElement d : period.getAsJsonArray("domains")) {
				JsonObject domain = d.getAsJsonObject();
				for (JsonElement k : domain.getAsJsonArray("competencies")) {
					JsonObject comp = k.getAsJsonObject();
					JsonObject rec = new JsonObject();
					rec.addProperty("period_id", Integer.parseInt(str(period, "period_id")));
					rec.addProperty("competency_id", Integer.parseInt(str(comp, "competency_id")));
					rec.addProperty("domain_id", Integer.parseInt(str(domain, "content_id")));
					rec.addProperty("domain", str(domain, "domain"));
					rec.addProperty("code", str(comp, "code"));
					rec.addProperty("competency", str(comp, "competency"));
					out.add(rec);
				}
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("period_id", Integer.parseInt(str(period, "period_id")));
			rec.add("competencies", out);
			return counted(rec, out.size());
		});
	}

	/**
	 * {status:false, is_error:"0", file_path} for the PDF made for that curriculum and device, else {status:false, is_error:"1"}
	 * ("status" true would mean the PDF is still being made and the app keeps waiting).
	 */
	static JsonObject pdfDownloadReply(Store st, JsonObject request, String clientUuid) {
		JsonObject reply = new JsonObject();
		synchronized (st) {
			JsonObject job = null;
			JsonArray jobs = st.list("curriculum_pdf_jobs");
			for (JsonElement e : jobs) {
				JsonObject j = e.getAsJsonObject();
				if (str(j, "curr_id").equals(str(request, "curr_id")) && str(j, "client_uuid").equals(clientUuid)) job = j;
			}
			if (job != null && st.files.containsKey("/" + str(job, "file_path"))) {
				jobs.remove(job);
				reply.addProperty("status", false);
				reply.addProperty("is_error", "0");
				reply.addProperty("file_path", str(job, "file_path"));
			} else {
				reply.addProperty("status", false);
				reply.addProperty("is_error", "1");
				reply.addProperty("message", "No PDF was generated for curriculum " + str(request, "curr_id") + " on this device");
			}
		}
		return reply;
	}

	/** The courses the user teaches or takes (their course sections). */
	static Set<String> userCourseIds(Store st, String uid) {
		Set<String> ids = new LinkedHashSet<>();
		for (JsonObject cs : CourseApi.sectionsOf(st, uid)) ids.add(str(cs, "course_id"));
		return ids;
	}

	/** Curriculum list records, by title. */
	static JsonArray records(Store st, List<JsonObject> curricula) {
		curricula.sort(Comparator.comparing(c -> str(c, "curriculum_title").toLowerCase()));
		JsonArray out = new JsonArray();
		for (JsonObject c : curricula) out.add(record(st, c));
		return out;
	}

	static JsonObject record(Store st, JsonObject c) {
		JsonObject course = st.find("courses", "id", str(c, "course_id"));
		JsonObject author = st.user(str(c, "created_by_id"));
		JsonObject rec = new JsonObject();
		rec.addProperty("curriculum_id", Integer.parseInt(str(c, "curriculum_id")));
		rec.addProperty("curriculum_template_id", Integer.parseInt(str(c, "curriculum_template_id")));
		rec.addProperty("curriculum_template_name", str(c, "curriculum_template_name"));
		rec.addProperty("curriculum_territory_id", Integer.parseInt(str(c, "curriculum_territory_id")));
		rec.addProperty("curriculum_territory_name", str(c, "curriculum_territory_name"));
		rec.addProperty("curriculum_title", str(c, "curriculum_title"));
		rec.addProperty("curriculum_description", str(c, "curriculum_description"));
		rec.addProperty("curriculum_status", Integer.parseInt(str(c, "curriculum_status")));
		rec.addProperty("curriculum_status_remarks", STATUS[Integer.parseInt(str(c, "curriculum_status"))]);
		rec.addProperty("course_id", Integer.parseInt(str(c, "course_id")));
		rec.addProperty("course_name", course == null ? "" : str(course, "course_name"));
		rec.addProperty("grade_level_id", Integer.parseInt(str(c, "grade_level_id")));
		rec.addProperty("grade_level_name", str(c, "grade_level_name"));
		rec.addProperty("school_profile_id", Integer.parseInt(str(st.data.getAsJsonObject("school"), "id")));
		rec.addProperty("school_profile_name", str(st.data.getAsJsonObject("school"), "name"));
		rec.addProperty("sy_id", Integer.parseInt(str(c, "sy_id")));
		rec.addProperty("sy_name", str(c, "sy_name"));
		rec.addProperty("created_by", author == null ? "" : fullName(author));
		rec.addProperty("created_by_id", str(c, "created_by_id"));
		rec.addProperty("avatar", author == null ? "" : str(author, "avatar"));
		rec.addProperty("effectivity", str(c, "effectivity"));
		rec.addProperty("date_created", str(c, "date_created"));
		rec.addProperty("date_modified", str(c, "date_modified"));
		return rec;
	}

	/** An answer whose _meta.count is the number of items inside records (the pickers read it). */
	static StubServer.Response counted(JsonObject records, int count) {
		JsonObject meta = new JsonObject();
		meta.addProperty("status", "SUCCESS");
		meta.addProperty("count", count);
		JsonObject o = new JsonObject();
		o.add("_meta", meta);
		o.add("records", records);
		return StubServer.Response.json(o);
	}

	/** The competency with that id: {curriculum, period, domain, competency}, or null. */
	static JsonObject[] competency(Store st, String id) {
		for (JsonElement e : st.list("curricula")) {
			for (JsonElement p : e.getAsJsonObject().getAsJsonArray("periods")) {
				for (JsonElement d : p.getAsJsonObject().getAsJsonArray("domains")) {
					for (JsonElement k : d.getAsJsonObject().getAsJsonArray("competencies")) {
						if (str(k.getAsJsonObject(), "competency_id").equals(id)) {
							return new JsonObject[] { e.getAsJsonObject(), p.getAsJsonObject(), d.getAsJsonObject(), k.getAsJsonObject() };
						}
					}
				}
			}
		}
		return null;
	}

	/** The lesson plans linked to a competency. */
	static List<JsonObject> plansOf(Store st, String competencyId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : st.list("lesson_plans")) {
			JsonObject plan = e.getAsJsonObject();
			if (plan.has("competencies") && ProfileApi.contains(plan.getAsJsonArray("competencies"), competencyId)) out.add(plan);
		}
		return out;
	}

	/** The curriculum page the viewer opens. */
	static String page(Store st, JsonObject c) {
		JsonObject rec = record(st, c);
		StringBuilder h = new StringBuilder();
		h.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
		h.append("<title>").append(esc(str(rec, "curriculum_title"))).append("</title>");
		h.append("<style>body{font-family:sans-serif;margin:16px;color:#222}table{border-collapse:collapse;width:100%;margin-bottom:16px}")
				.append("th,td{border:1px solid #999;padding:6px;text-align:left;vertical-align:top}th{background:#e8eef8}h2{color:#2a5db0}</style></head><body>");
		h.append("<h1>").append(esc(str(rec, "curriculum_title"))).append("</h1>");
		h.append("<p>").append(esc(str(rec, "curriculum_description"))).append("</p>");
		h.append("<table>");
		row(h, "Course", str(rec, "course_name"));
		row(h, "Grade level", str(rec, "grade_level_name"));
		row(h, "School", str(rec, "school_profile_name"));
		row(h, "School year", str(rec, "sy_name"));
		row(h, "Effectivity", str(rec, "effectivity"));
		row(h, "Template", str(rec, "curriculum_template_name"));
		row(h, "Status", str(rec, "curriculum_status_remarks"));
		row(h, "Author", str(rec, "created_by"));
		h.append("</table>");
		for (JsonElement p : c.getAsJsonArray("periods")) {
			JsonObject period = p.getAsJsonObject();
			h.append("<h2>").append(esc(str(period, "name"))).append("</h2>");
			h.append("<table><tr><th>Domain</th><th>Code</th><th>Learning competency</th><th>Lesson plans</th></tr>");
			for (JsonElement d : period.getAsJsonArray("domains")) {
				JsonObject domain = d.getAsJsonObject();
				for (JsonElement k : domain.getAsJsonArray("competencies")) {
					JsonObject comp = k.getAsJsonObject();
					StringBuilder plans = new StringBuilder();
					for (JsonObject plan : plansOf(st, str(comp, "competency_id"))) {
						if (plans.length() > 0) plans.append("<br>");
						plans.append(esc(str(plan, "name")));
					}
					h.append("<tr><td>").append(esc(str(domain, "domain"))).append("</td><td>").append(esc(str(comp, "code")))
							.append("</td><td>").append(esc(str(comp, "competency"))).append("</td><td>").append(plans).append("</td></tr>");
				}
			}
			h.append("</table>");
		}
		h.append("</body></html>");
		return h.toString();
	}

	static void row(StringBuilder h, String label, String value) {
		h.append("<tr><th>").append(esc(label)).append("</th><td>").append(esc(value)).append("</td></tr>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The curriculum as a PDF: its details, then each period's domains and competencies. */
	static byte[] pdf(Store st, JsonObject c) throws IOException {
		JsonObject rec = record(st, c);
		Pdf pdf = new Pdf(str(rec, "curriculum_title"));
		pdf.title(str(rec, "curriculum_title"));
		pdf.para(str(rec, "curriculum_description"), 0);
		pdf.gap();
		pdf.field("Course", str(rec, "course_name"));
		pdf.field("Grade level", str(rec, "grade_level_name"));
		pdf.field("School", str(rec, "school_profile_name"));
		pdf.field("School year", str(rec, "sy_name"));
		pdf.field("Effectivity", str(rec, "effectivity"));
		pdf.field("Status", str(rec, "curriculum_status_remarks"));
		pdf.field("Author", str(rec, "created_by"));
		for (JsonElement p : c.getAsJsonArray("periods")) {
			JsonObject period = p.getAsJsonObject();
			pdf.gap();
			pdf.heading(str(period, "name"));
			for (JsonElement d : period.getAsJsonArray("domains")) {
				JsonObject domain = d.getAsJsonObject();
				pdf.subheading(str(domain, "domain"));
				for (JsonElement k : domain.getAsJsonArray("competencies")) {
					JsonObject comp = k.getAsJsonObject();
					pdf.para(str(comp, "code") + "  " + str(comp, "competency"), 12);
				}
			}
		}
		return pdf.bytes();
	}

	static String fullName(JsonObject u) {
		return (str(u, "firstname") + " " + str(u, "lastname")).trim();
	}

	/** A plain text PDF (A4, Helvetica) that flows onto new pages as needed. */
	static class Pdf {
		static final float MARGIN = 50;
		final PDDocument doc = new PDDocument();
		PDPageContentStream cs;
		float y;

		Pdf(String title) throws IOException {
			doc.getDocumentInformation().setTitle(title);
			newPage();
		}

		void newPage() throws IOException {
			if (cs != null) cs.close();
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			cs = new PDPageContentStream(doc, page);
			y = page.getMediaBox().getHeight() - MARGIN;
		}

		void title(String s) throws IOException {
			text(s, PDType1Font.HELVETICA_BOLD, 16, 0);
		}

		void heading(String s) throws IOException {
			text(s, PDType1Font.HELVETICA_BOLD, 13, 0);
		}

		void subheading(String s) throws IOException {
			text(s, PDType1Font.HELVETICA_BOLD, 11, 6);
		}

		void field(String label, String value) throws IOException {
			text(label + ": " + value, PDType1Font.HELVETICA, 10, 0);
		}

		void para(String s, float indent) throws IOException {
			text(s, PDType1Font.HELVETICA, 10, indent);
		}

		void gap() {
			y -= 8;
		}

		/** Writes the text, wrapped to the page width, one paragraph per line of the text. */
		void text(String s, PDFont font, float size, float indent) throws IOException {
			float width = PDRectangle.A4.getWidth() - 2 * MARGIN - indent;
			for (String paragraph : clean(s, font).split("\n", -1)) {
				StringBuilder line = new StringBuilder();
				for (String word : paragraph.split(" ")) {
					String next = line.length() == 0 ? word : line + " " + word;
					if (line.length() > 0 && font.getStringWidth(next) / 1000 * size > width) {
						show(line.toString(), font, size, indent);
						line = new StringBuilder(word);
					} else {
						line = new StringBuilder(next);
					}
				}
				show(line.toString(), font, size, indent);
			}
		}

		void show(String line, PDFont font, float size, float indent) throws IOException {
			if (y < MARGIN + size) newPage();
			cs.beginText();
			cs.setFont(font, size);
			cs.newLineAtOffset(MARGIN + indent, y);
			cs.showText(line);
			cs.endText();
			y -= size * 1.45f;
		}

		/** Characters the font cannot draw become '?'. */
		static String clean(String s, PDFont font) {
			StringBuilder out = new StringBuilder();
			for (char ch : s.replace("\r", "").replace("\t", " ").toCharArray()) {
				if (ch == '\n') {
					out.append(ch);
					continue;
				}
				try {
					font.encode(String.valueOf(ch));
					out.append(ch);
				} catch (IllegalArgumentException | IOException e) {
					out.append('?');
				}
			}
			return out.toString();
		}

		byte[] bytes() throws IOException {
			cs.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			doc.close();
			return out.toByteArray();
		}
	}
}
