/* Part of the server stand-in: the lesson planner of 2.1 and 2.5 (lesson plans per teacher and course,
 * templates with their stages, elements or days, create from a template with an attached file, edit with a history entry,
 * the plan for preview and edit, comments, status, delete, the plan's curriculum competencies, the plan as a PDF). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;
import static stubserver.Store.str;

public class LessonPlanApi {

	/** Files attached to plans, under the domain. */
	static final String FILE_DIR = "/files/learningplan/";
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The plan's own fields the app sends, with the label the history uses. */
	static final String[][] FIELDS = { { "name", "Title" }, { "level", "Level" }, { "unit", "Unit" }, { "quarter", "Quarter" },
			{ "start_date", "Start date" }, { "end_date", "End date" }, { "school_name", "School name" }, { "school_address", "School address" } };
	static final String[] STATUS = { "Draft", "For Approval", "Approved" };

	static void register(StubServer s) {
		// the old web lesson plans page (/vsmart-class/lesson-plan.html?id=): the teacher's plans
		s.domain.on("GET", "/vsmart-class/lesson-plan.html", (st, r) -> {
			JsonObject user = st.user(r.query.getOrDefault("id", ""));
			if (user == null) return StubServer.Response.notFound();
			List<String> plans = new ArrayList<>();
			for (JsonElement e : st.list("lesson_plans")) {
				JsonObject plan = e.getAsJsonObject();
				JsonObject course = st.find("courses", "id", str(plan, "course_id"));
				if (str(plan, "user_id").equals(str(user, "id")) && !ProfileApi.deleted(plan) && available(st, templateOf(st, plan))) {
					plans.add(str(plan, "name") + (course == null ? "" : ", " + str(course, "course_name")));
				}
			}
			return GradeApi.listPage("Lesson plans of " + str(user, "firstname") + " " + str(user, "lastname"), plans);
		});

		s.api.on("GET", "/v1/learningplan/templates", (st, r) -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("lesson_plan_templates")) {
				JsonObject t = e.getAsJsonObject();
				if (!available(st, t)) continue;
				JsonObject rec = new JsonObject();
				for (String k : new String[] { "id", "name", "is_deleted", "date_created", "date_modified" }) rec.addProperty(k, str(t, k));
				out.add(rec);
			}
			return ok(out);
		});

		s.api.on("GET", "/v1/learningplan/template/{}", (st, r) -> {
			JsonObject t = st.find("lesson_plan_templates", "id", r.param(0));
			if (t == null) return error("Template not found", "There is no lesson plan template with id " + r.param(0));
			JsonObject rec = new JsonObject();
			rec.addProperty("template_id", Integer.parseInt(str(t, "id")));
			rec.addProperty("template_name", str(t, "name"));
			switch (str(t, "kind")) {
			case "stages":
				rec.add("contents", t.getAsJsonArray("stages").deepCopy());
				break;
			case "elements":
				rec.add("contents", t.getAsJsonArray("elements").deepCopy());
				break;
			default:
				JsonObject contents = new JsonObject();
				contents.add("days", t.getAsJsonArray("days").deepCopy());
				contents.add("elements", t.getAsJsonArray("elements").deepCopy());
				rec.add("contents", contents);
			}
			return ok(rec);
		});

		// a teacher's plans, one entry per course
		s.api.on("GET", "/v1/learningplan/template/learningplan/user/{}", (st, r) -> {
			JsonObject user = st.user(r.param(0));
			if (user == null) return error("User not found", "There is no user with id " + r.param(0));
			List<String> courses = new ArrayList<>(CurriculumApi.userCourseIds(st, str(user, "id")));
			List<JsonObject> plans = new ArrayList<>();
			for (JsonElement e : st.list("lesson_plans")) {
				JsonObject plan = e.getAsJsonObject();
				if (!str(plan, "user_id").equals(str(user, "id")) || !available(st, templateOf(st, plan))) continue;
				plans.add(plan);
				if (!courses.contains(str(plan, "course_id"))) courses.add(str(plan, "course_id"));
			}
			JsonArray out = new JsonArray();
			for (String courseId : courses) {
				JsonArray list = new JsonArray();
				for (JsonObject plan : plans) {
					if (str(plan, "course_id").equals(courseId)) list.add(listItem(plan));
				}
				JsonObject rec = new JsonObject();
				rec.addProperty("course_id", courseId);
				rec.add("learning_plan", list);
				out.add(rec);
			}
			return ok(out);
		});

		s.api.on("GET", "/v1/learningplan/template/learningplan/id/{}", (st, r) -> {
			JsonObject plan = st.find("lesson_plans", "id", r.param(0));
			if (plan == null) return error("Lesson plan not found", "There is no lesson plan with id " + r.param(0));
			return ok(details(st, plan));
		});

		// multipart (content: the plan as JSON, template_id, file_learning_process_stage_id, file) or a JSON body (daily lesson log)
		s.api.on("POST", "/v1/learningplan/template/create", (st, r) -> {
			JsonObject in = input(r);
			JsonObject user = st.user(str(in, "user_id"));
			if (user == null) return error("Lesson plan not created", "There is no user with id " + str(in, "user_id"));
			JsonObject template = st.find("lesson_plan_templates", "id", str(in, "template_id"));
			if (template == null || !available(st, template)) return error("Lesson plan not created", "There is no lesson plan template with id " + str(in, "template_id"));
			if (st.find("courses", "id", str(in, "course_id")) == null) return error("Lesson plan not created", "There is no course with id " + str(in, "course_id"));
			if (str(in, "name").trim().isEmpty()) return error("Lesson plan not created", "The title cannot be empty");
			JsonObject plan = new JsonObject();
			plan.addProperty("id", String.valueOf(st.nextId()));
			plan.addProperty("user_id", str(user, "id"));
			plan.addProperty("course_id", str(in, "course_id"));
			plan.addProperty("template_id", str(template, "id"));
			for (String[] f : FIELDS) plan.addProperty(f[0], str(in, f[0]));
			plan.addProperty("status", "0");
			plan.addProperty("is_deleted", "0");
			plan.addProperty("date_created", now());
			plan.addProperty("date_modified", now());
			plan.add("values", new JsonObject());
			plan.add("competencies", new JsonArray());
			fillSlots(st, plan, template);
			applyContent(plan, template, in.get("content"));
			attachFile(st, plan, template, r, str(in, "file_learning_process_stage_id"));
			st.list("lesson_plans").add(plan);
			addHistory(st, plan, str(user, "id"), "CREATED");
			return ok(listItem(plan));
		});

		s.api.on("POST", "/v1/learningplan/template/update/{}", (st, r) -> {
			JsonObject plan = st.find("lesson_plans", "id", r.param(0));
			if (plan == null) return error("Lesson plan not updated", "There is no lesson plan with id " + r.param(0));
			JsonObject in = input(r);
			if (in.has("name") && str(in, "name").trim().isEmpty()) return error("Lesson plan not updated", "The title cannot be empty");
			if (in.has("course_id") && st.find("courses", "id", str(in, "course_id")) == null) return error("Lesson plan not updated", "There is no course with id " + str(in, "course_id"));
			JsonObject template = templateOf(st, plan);
			JsonObject before = plan.deepCopy();
			for (String[] f : FIELDS) {
				if (in.has(f[0])) plan.addProperty(f[0], str(in, f[0]));
			}
			if (in.has("course_id")) plan.addProperty("course_id", str(in, "course_id"));
			applyContent(plan, template, in.get("content"));
			String file = attachFile(st, plan, template, r, str(in, "file_learning_process_stage_id"));
			List<String> changed = changes(st, before, plan, template);
			if (file != null) changed.add("Attached file");
			plan.addProperty("date_modified", now());
			String editor = st.user(str(in, "user_id")) != null ? str(in, "user_id") : str(plan, "user_id");
			addHistory(st, plan, editor, "UPDATED" + labels(changed));
			JsonObject rec = new JsonObject();
			rec.addProperty("id", str(plan, "id"));
			rec.addProperty("status", changed.isEmpty() ? "No changes were made" : "Lesson plan updated");
			return ok(rec);
		});

		// the file of a plan, sent apart: the id is the lc_id of one of the plan's contents
		s.api.on("POST", "/v1/learningplan/template/update/file/{}", (st, r) -> {
			JsonObject plan = null;
			String key = null;
			for (JsonElement e : st.list("lesson_plans")) {
				JsonObject values = e.getAsJsonObject().getAsJsonObject("values");
				for (String k : values.keySet()) {
					if (str(values.getAsJsonObject(k), "lc_id").equals(r.param(0))) {
						plan = e.getAsJsonObject();
						key = k;
					}
				}
			}
			if (plan == null) return error("File not updated", "There is no lesson plan content with id " + r.param(0));
			JsonObject template = templateOf(st, plan);
			String target = attachFile(st, plan, template, r, fileSlotNear(template, key));
			if (target == null) return error("File not updated", "No file was sent, or the plan's template has no file");
			plan.addProperty("date_modified", now());
			addHistory(st, plan, str(plan, "user_id"), "UPDATED" + labels(List.of("Attached file")));
			JsonObject v = plan.getAsJsonObject("values").getAsJsonObject(target);
			JsonObject rec = new JsonObject();
			rec.addProperty("id", str(plan, "id"));
			rec.addProperty("lc_id", str(v, "lc_id"));
			rec.addProperty("file_path", str(v, "file_path"));
			rec.addProperty("orig_filename", str(v, "orig_filename"));
			return ok(rec);
		});

		s.api.on("POST", "/v1/learningplan/template/update/status/{}", (st, r) -> {
			JsonObject plan = st.find("lesson_plans", "id", r.param(0));
			if (plan == null) return error("Status not updated", "There is no lesson plan with id " + r.param(0));
			String status = str(r.json(), "status");
			if (!status.matches("[012]")) return error("Status not updated", "Status must be 0 (draft), 1 (for approval) or 2 (approved)");
			if (!status.equals(str(plan, "status"))) {
				plan.addProperty("status", status);
				plan.addProperty("date_modified", now());
				addHistory(st, plan, str(plan, "user_id"), status.equals("1") ? "SUBMITTED FOR APPROVAL" : status.equals("2") ? "APPROVED" : "RETURNED TO DRAFT");
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("id", str(plan, "id"));
			rec.addProperty("status", status);
			return ok(rec);
		});

		s.api.on("POST", "/v1/learningplan/template/delete/learningplan/{}", (st, r) -> {
			JsonObject plan = st.find("lesson_plans", "id", r.param(0));
			if (plan == null) return error("Lesson plan not deleted", "There is no lesson plan with id " + r.param(0));
			st.list("lesson_plans").remove(plan);
			removeAll(st.list("lesson_plan_comments"), "lp_id", str(plan, "id"));
			removeAll(st.list("lesson_plan_history"), "lp_id", str(plan, "id"));
			JsonObject values = plan.getAsJsonObject("values");
			for (String k : values.keySet()) {
				String path = str(values.getAsJsonObject(k), "file_path");
				if (!path.isEmpty()) st.files.remove("/" + path);
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("id", str(plan, "id"));
			return ok(rec);
		});

		// comments: form fields
		s.api.on("POST", "/v1/learningplan/template/add/comment/{}", (st, r) -> {
			JsonObject plan = st.find("lesson_plans", "id", r.param(0));
			if (plan == null) return error("Comment not added", "There is no lesson plan with id " + r.param(0));
			JsonObject body = r.json();
			if (st.user(str(body, "user_id")) == null) return error("Comment not added", "There is no user with id " + str(body, "user_id"));
			if (str(body, "comment").trim().isEmpty()) return error("Comment not added", "The comment cannot be empty");
			JsonObject c = new JsonObject();
			c.addProperty("id", String.valueOf(st.nextId()));
			c.addProperty("lp_id", str(plan, "id"));
			c.addProperty("user_id", str(body, "user_id"));
			c.addProperty("comment", str(body, "comment"));
			c.addProperty("is_comment", body.has("is_comment") ? str(body, "is_comment") : "1");
			c.addProperty("date_created", now());
			c.addProperty("date_modified", now());
			st.list("lesson_plan_comments").add(c);
			return ok(comment(st, c));
		});

		s.api.on("POST", "/v1/learningplan/template/edit/comment", (st, r) -> {
			JsonObject body = r.json();
			JsonObject c = st.find("lesson_plan_comments", "id", str(body, "comment_id"));
			if (c == null) return error("Comment not edited", "There is no comment with id " + str(body, "comment_id"));
			if (str(body, "comment").trim().isEmpty()) return error("Comment not edited", "The comment cannot be empty");
			c.addProperty("comment", str(body, "comment"));
			c.addProperty("date_modified", now());
			return ok(comment(st, c));
		});

		s.api.on("POST", "/v1/learningplan/template/delete/comment/{}", (st, r) -> {
			JsonObject c = st.find("lesson_plan_comments", "id", r.param(0));
			if (c == null) return error("Comment not deleted", "There is no comment with id " + r.param(0));
			st.list("lesson_plan_comments").remove(c);
			JsonObject rec = new JsonObject();
			rec.addProperty("id", str(c, "id"));
			return ok(rec);
		});

		// the competencies a plan covers: {"competencies":[{"id":competency id}]} replaces them
		s.api.on("POST", "/v2/curriculum/update/lessonplan/{}/user/{}", (st, r) -> {
			JsonObject plan = st.find("lesson_plans", "id", r.param(0));
			if (plan == null) return error("Competencies not linked", "There is no lesson plan with id " + r.param(0));
			if (st.user(r.param(1)) == null) return error("Competencies not linked", "There is no user with id " + r.param(1));
			JsonObject body = r.json();
			JsonArray ids = new JsonArray();
			if (body.has("competencies") && body.get("competencies").isJsonArray()) {
				for (JsonElement e : body.getAsJsonArray("competencies")) {
					String id = e.isJsonObject() ? str(e.getAsJsonObject(), "id") : e.getAsString();
					if (CurriculumApi.competency(st, id) == null) return error("Competencies not linked", "There is no learning competency with id " + id);
					if (!ProfileApi.contains(ids, id)) ids.add(id);
				}
			}
			plan.add("competencies", ids);
			JsonObject rec = new JsonObject();
			rec.addProperty("lesson_plan_id", str(plan, "id"));
			rec.add("competencies", competencies(st, plan));
			return ok(rec);
		});

		s.api.on("GET", "/v1/learningplan/template/download/pdf/{}", (st, r) -> {
			JsonObject plan = st.find("lesson_plans", "id", r.param(0));
			if (plan == null) return error("Lesson plan not found", "There is no lesson plan with id " + r.param(0));
			return StubServer.Response.bytes(pdf(st, plan), "application/pdf");
		});

		s.domain.on("GET", FILE_DIR + "{}/{}", (st, r) -> {
			byte[] data = st.files.get(FILE_DIR + r.param(0) + "/" + r.param(1));
			if (data == null) return StubServer.Response.notFound();
			return StubServer.Response.bytes(data, "application/octet-stream");
		});
	}

	static String now() {
		return LocalDateTime.now(ZoneOffset.UTC).format(DATE);
	}

	static int number(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** Templates name the API versions that offer them (2.1 has only the staged ones). */
	static boolean available(Store st, JsonObject template) {
		if (template == null) return false;
		for (JsonElement v : template.getAsJsonArray("api_versions")) {
			if (st.version.startsWith(v.getAsString())) return true;
		}
		return false;
	}

	static JsonObject templateOf(Store st, JsonObject plan) {
		return st.find("lesson_plan_templates", "id", str(plan, "template_id"));
	}

	static String initial(JsonObject course) {
		return course.has("initial") ? str(course, "initial") : str(course, "course_code");
	}

	/** The plan as sent by the app: a JSON body, or multipart parts whose "content" part holds the plan as JSON. */
	static JsonObject input(StubServer.Request r) {
		JsonObject body = r.json();
		if (body.has("content") && body.get("content").isJsonPrimitive()) {
			String text = body.get("content").getAsString().trim();
			if (text.startsWith("{")) {
				JsonObject in = JsonParser.parseString(text).getAsJsonObject();
				for (String k : body.keySet()) {
					if (!k.equals("content") && !in.has(k)) in.add(k, body.get(k));
				}
				return in;
			}
		}
		return body;
	}

	/** The keys of a template's slots: process (lps) ids, element ids, or "day:element" for the daily log. */
	static List<String> slots(JsonObject template) {
		List<String> keys = new ArrayList<>();
		switch (str(template, "kind")) {
		case "stages":
			for (JsonElement stage : template.getAsJsonArray("stages")) {
				for (JsonElement p : stage.getAsJsonObject().getAsJsonArray("process")) keys.add(str(p.getAsJsonObject(), "learning_process_stage_id"));
			}
			break;
		case "elements":
			for (JsonElement el : template.getAsJsonArray("elements")) keys.add(str(el.getAsJsonObject(), "id"));
			break;
		default:
			for (JsonElement day : template.getAsJsonArray("days")) {
				for (JsonElement el : template.getAsJsonArray("elements")) keys.add(str(day.getAsJsonObject(), "id") + ":" + str(el.getAsJsonObject(), "id"));
			}
		}
		return keys;
	}

	/** Every slot of the template gets a stored content (with an lc_id of its own). */
	static void fillSlots(Store st, JsonObject plan, JsonObject template) {
		JsonObject values = plan.getAsJsonObject("values");
		for (String key : slots(template)) {
			if (values.has(key)) continue;
			JsonObject v = new JsonObject();
			v.addProperty("lc_id", String.valueOf(st.nextId()));
			v.addProperty("content", "");
			v.addProperty("file_path", "");
			v.addProperty("orig_filename", "");
			values.add(key, v);
		}
	}

	/** Stores the sent contents: [{lps_id, content}], [{learning_element_id, content}] or [{element_id, day_id, content}]. */
	static void applyContent(JsonObject plan, JsonObject template, JsonElement content) {
		if (content == null || !content.isJsonArray()) return;
		JsonObject values = plan.getAsJsonObject("values");
		for (JsonElement e : content.getAsJsonArray()) {
			if (!e.isJsonObject()) continue;
			JsonObject c = e.getAsJsonObject();
			String key;
			switch (str(template, "kind")) {
			case "stages":
				key = str(c, "lps_id");
				break;
			case "elements":
				key = c.has("learning_element_id") ? str(c, "learning_element_id") : str(c, "id");
				break;
			default:
				key = str(c, "day_id") + ":" + str(c, "element_id");
			}
			if (values.has(key)) values.getAsJsonObject(key).addProperty("content", str(c, "content"));
		}
	}

	static JsonObject process(JsonObject template, String lps) {
		if (!"stages".equals(str(template, "kind"))) return null;
		for (JsonElement stage : template.getAsJsonArray("stages")) {
			for (JsonElement p : stage.getAsJsonObject().getAsJsonArray("process")) {
				if (str(p.getAsJsonObject(), "learning_process_stage_id").equals(lps)) return p.getAsJsonObject();
			}
		}
		return null;
	}

	/** The file process nearest to a process: itself, else the file process of its stage, else the template's first. */
	static String fileSlotNear(JsonObject template, String lps) {
		if (!"stages".equals(str(template, "kind"))) return lps;
		for (JsonElement stage : template.getAsJsonArray("stages")) {
			String inStage = null;
			boolean here = false;
			for (JsonElement p : stage.getAsJsonObject().getAsJsonArray("process")) {
				JsonObject proc = p.getAsJsonObject();
				if (str(proc, "learning_process_stage_id").equals(lps)) here = true;
				if (inStage == null && "1".equals(str(proc, "is_file"))) inStage = str(proc, "learning_process_stage_id");
			}
			if (here && inStage != null) return "1".equals(str(process(template, lps), "is_file")) ? lps : inStage;
		}
		return lps;
	}

	/**
	 * Stores the "file" part, if one was sent, on the file process named by lps (or the template's first file
	 * process) and returns that slot's key; null when nothing was stored.
	 */
	static String attachFile(Store st, JsonObject plan, JsonObject template, StubServer.Request r, String lps) {
		if (!r.contentType.startsWith("multipart/")) return null;
		Multipart.Part file = null;
		for (Multipart.Part p : Multipart.parse(r)) {
			if ("file".equals(p.name) && p.filename != null && p.data.length > 0) file = p;
		}
		if (file == null) return null;
		JsonObject proc = process(template, lps);
		String key = proc != null && "1".equals(str(proc, "is_file")) ? lps : null;
		if (key == null && "stages".equals(str(template, "kind"))) {
			for (JsonElement stage : template.getAsJsonArray("stages")) {
				for (JsonElement p : stage.getAsJsonObject().getAsJsonArray("process")) {
					if (key == null && "1".equals(str(p.getAsJsonObject(), "is_file"))) key = str(p.getAsJsonObject(), "learning_process_stage_id");
				}
			}
		}
		if (key == null) return null;
		JsonObject v = plan.getAsJsonObject("values").getAsJsonObject(key);
		String old = str(v, "file_path");
		if (!old.isEmpty()) st.files.remove("/" + old);
		String name = file.filename.replaceAll(".*[/\\\\]", "");
		String path = FILE_DIR + str(plan, "id") + "/" + str(v, "lc_id") + "_" + name.replaceAll("[^A-Za-z0-9._]", "_");
		st.files.put(path, file.data);
		v.addProperty("file_path", path.substring(1));
		v.addProperty("orig_filename", name);
		return key;
	}

	/** Labels of what an edit changed. */
	static List<String> changes(Store st, JsonObject before, JsonObject after, JsonObject template) {
		List<String> out = new ArrayList<>();
		for (String[] f : FIELDS) {
			if (!str(before, f[0]).equals(str(after, f[0]))) out.add(f[1]);
		}
		if (!str(before, "course_id").equals(str(after, "course_id"))) out.add("Course");
		JsonObject was = before.getAsJsonObject("values");
		JsonObject now = after.getAsJsonObject("values");
		for (String key : slots(template)) {
			if (!str(was.getAsJsonObject(key), "content").equals(str(now.getAsJsonObject(key), "content"))) out.add(slotLabel(template, key));
		}
		return out;
	}

	static String slotLabel(JsonObject template, String key) {
		switch (str(template, "kind")) {
		case "stages":
			return str(process(template, key), "process_name");
		case "elements":
			for (JsonElement el : template.getAsJsonArray("elements")) {
				if (str(el.getAsJsonObject(), "id").equals(key)) return str(el.getAsJsonObject(), "stage_name");
			}
			return key;
		default:
			String[] parts = key.split(":");
			String day = parts[0];
			String name = parts[1];
			for (JsonElement d : template.getAsJsonArray("days")) {
				if (str(d.getAsJsonObject(), "id").equals(parts[0])) day = str(d.getAsJsonObject(), "day");
			}
			for (JsonElement el : template.getAsJsonArray("elements")) {
				if (str(el.getAsJsonObject(), "id").equals(parts[1])) name = str(el.getAsJsonObject(), "name");
			}
			return day + " " + name;
		}
	}

	/** "@#-label@#-label...": the app splits the history text on "-" and ",". */
	static String labels(List<String> changed) {
		StringBuilder out = new StringBuilder();
		for (String label : changed) out.append("@#-").append(label.replace("-", " ").replace(",", " ").trim());
		return out.toString();
	}

	static void addHistory(Store st, JsonObject plan, String uid, String text) {
		JsonObject h = new JsonObject();
		h.addProperty("id", String.valueOf(st.nextId()));
		h.addProperty("lp_id", str(plan, "id"));
		h.addProperty("user_id", uid);
		h.addProperty("history", text);
		h.addProperty("date_created", now());
		h.addProperty("date_modified", now());
		st.list("lesson_plan_history").add(h);
	}

	static void removeAll(JsonArray list, String key, String value) {
		for (Iterator<JsonElement> it = list.iterator(); it.hasNext();) {
			if (str(it.next().getAsJsonObject(), key).equals(value)) it.remove();
		}
	}

	/** A plan as the lists show it. */
	static JsonObject listItem(JsonObject plan) {
		JsonObject rec = new JsonObject();
		rec.addProperty("id", str(plan, "id"));
		rec.addProperty("user_id", str(plan, "user_id"));
		rec.addProperty("course_id", str(plan, "course_id"));
		for (String[] f : FIELDS) rec.addProperty(f[0], str(plan, f[0]));
		for (String k : new String[] { "status", "template_id", "is_deleted", "date_created", "date_modified" }) rec.addProperty(k, str(plan, k));
		return rec;
	}

	/** The plan with its course, contents (in its template's shape), competencies, comments and history. */
	static JsonObject details(Store st, JsonObject plan) {
		JsonObject template = templateOf(st, plan);
		JsonObject owner = st.user(str(plan, "user_id"));
		JsonObject course = st.find("courses", "id", str(plan, "course_id"));
		JsonObject rec = listItem(plan);
		rec.addProperty("teacher_name", owner == null ? "" : CurriculumApi.fullName(owner));
		rec.addProperty("template_name", str(template, "name"));
		JsonObject c = new JsonObject();
		c.addProperty("id", str(plan, "course_id"));
		c.addProperty("name", course == null ? "" : str(course, "course_name"));
		c.addProperty("initial", course == null ? "" : initial(course));
		c.addProperty("course_code", course == null ? "" : str(course, "course_code"));
		rec.add("course", c);
		rec.add("content", content(plan, template));
		rec.add("competencies", competencies(st, plan));
		JsonArray comments = new JsonArray();
		for (JsonElement e : st.list("lesson_plan_comments")) {
			if (str(e.getAsJsonObject(), "lp_id").equals(str(plan, "id"))) comments.add(comment(st, e.getAsJsonObject()));
		}
		rec.add("comments", comments);
		JsonArray history = new JsonArray();
		JsonArray all = st.list("lesson_plan_history");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject h = all.get(i).getAsJsonObject();
			if (!str(h, "lp_id").equals(str(plan, "id"))) continue;
			JsonObject out = comment(st, h);
			out.remove("comment");
			out.remove("is_comment");
			out.addProperty("history", str(h, "history"));
			history.add(out);
		}
		rec.add("history", history);
		return rec;
	}

	static JsonElement content(JsonObject plan, JsonObject template) {
		JsonObject values = plan.getAsJsonObject("values");
		switch (str(template, "kind")) {
		case "stages": {
			JsonArray stages = new JsonArray();
			for (JsonElement s : template.getAsJsonArray("stages")) {
				JsonObject stage = s.getAsJsonObject();
				JsonArray process = new JsonArray();
				for (JsonElement p : stage.getAsJsonArray("process")) {
					JsonObject proc = p.getAsJsonObject();
					JsonObject v = values.getAsJsonObject(str(proc, "learning_process_stage_id"));
					JsonObject out = new JsonObject();
					out.addProperty("learning_process_stage_id", str(proc, "learning_process_stage_id"));
					out.addProperty("learning_process_name", str(proc, "process_name"));
					out.addProperty("lc_id", str(v, "lc_id"));
					out.addProperty("content", str(v, "content"));
					out.addProperty("file_path", str(v, "file_path"));
					out.addProperty("orig_filename", str(v, "orig_filename"));
					out.addProperty("is_file", str(proc, "is_file"));
					out.addProperty("is_deleted", "0");
					process.add(out);
				}
				JsonObject out = new JsonObject();
				out.addProperty("stage_id", str(stage, "stage_id"));
				out.addProperty("stage_name", str(stage, "stage_name"));
				out.add("process", process);
				stages.add(out);
			}
			return stages;
		}
		case "elements": {
			JsonArray elements = new JsonArray();
			for (JsonElement e : template.getAsJsonArray("elements")) {
				JsonObject el = e.getAsJsonObject();
				JsonObject out = new JsonObject();
				out.addProperty("id", str(el, "id"));
				out.addProperty("stage_name", str(el, "stage_name"));
				out.addProperty("name", str(el, "stage_name"));
				out.addProperty("description", str(el, "description"));
				out.addProperty("content", str(values.getAsJsonObject(str(el, "id")), "content"));
				elements.add(out);
			}
			return elements;
		}
		default: {
			JsonArray cells = new JsonArray();
			for (String key : slots(template)) {
				String[] parts = key.split(":");
				JsonObject out = new JsonObject();
				out.addProperty("id", str(values.getAsJsonObject(key), "lc_id"));
				out.addProperty("element_id", parts[1]);
				out.addProperty("day_id", parts[0]);
				out.addProperty("content", str(values.getAsJsonObject(key), "content"));
				cells.add(out);
			}
			JsonObject out = new JsonObject();
			out.add("days", template.getAsJsonArray("days").deepCopy());
			out.add("elements", template.getAsJsonArray("elements").deepCopy());
			out.add("content", cells);
			return out;
		}
		}
	}

	/** [{curriculum_id, period_id, ccc_id, code, content}] of the plan's competencies. */
	static JsonArray competencies(Store st, JsonObject plan) {
		JsonArray out = new JsonArray();
		if (!plan.has("competencies")) return out;
		for (JsonElement id : plan.getAsJsonArray("competencies")) {
			JsonObject[] found = CurriculumApi.competency(st, id.getAsString());
			if (found == null) continue;
			JsonObject rec = new JsonObject();
			rec.addProperty("curriculum_id", str(found[0], "curriculum_id"));
			rec.addProperty("period_id", str(found[1], "period_id"));
			rec.addProperty("ccc_id", str(found[3], "competency_id"));
			rec.addProperty("code", str(found[3], "code"));
			rec.addProperty("content", str(found[3], "competency"));
			out.add(rec);
		}
		return out;
	}

	static JsonObject comment(Store st, JsonObject c) {
		JsonObject u = st.user(str(c, "user_id"));
		JsonObject rec = new JsonObject();
		rec.addProperty("id", str(c, "id"));
		rec.addProperty("lp_id", str(c, "lp_id"));
		rec.addProperty("user_id", str(c, "user_id"));
		rec.addProperty("first_name", u == null ? "" : str(u, "firstname"));
		rec.addProperty("last_name", u == null ? "" : str(u, "lastname"));
		rec.addProperty("avatar", u == null ? "" : str(u, "avatar"));
		rec.addProperty("comment", str(c, "comment"));
		rec.addProperty("is_comment", str(c, "is_comment"));
		rec.addProperty("lpc_is_deleted", "0");
		rec.addProperty("date_created", str(c, "date_created"));
		rec.addProperty("date_modified", str(c, "date_modified"));
		return rec;
	}

	/** The plan as a PDF: its overview, the competencies it covers, then its contents in the template's order. */
	static byte[] pdf(Store st, JsonObject plan) throws java.io.IOException {
		JsonObject d = details(st, plan);
		JsonObject template = templateOf(st, plan);
		CurriculumApi.Pdf pdf = new CurriculumApi.Pdf(str(d, "name"));
		pdf.title(str(d, "name"));
		pdf.field("Template", str(d, "template_name"));
		pdf.field("Teacher", str(d, "teacher_name"));
		pdf.field("Course", str(d.getAsJsonObject("course"), "name"));
		pdf.field("School", (str(d, "school_name") + ", " + str(d, "school_address")).replaceAll("^, |, $", ""));
		pdf.field("Level", str(d, "level"));
		pdf.field("Unit", str(d, "unit"));
		pdf.field("Quarter", str(d, "quarter"));
		pdf.field("From", str(d, "start_date").replaceAll(" .*", "") + " to " + str(d, "end_date").replaceAll(" .*", ""));
		pdf.field("Status", STATUS[number(str(d, "status"), 0) % 3]);
		JsonArray comps = d.getAsJsonArray("competencies");
		if (comps.size() > 0) {
			pdf.gap();
			pdf.heading("Learning competencies");
			for (JsonElement e : comps) pdf.para(str(e.getAsJsonObject(), "code") + "  " + str(e.getAsJsonObject(), "content"), 6);
		}
		JsonElement content = d.get("content");
		switch (str(template, "kind")) {
		case "stages":
			for (JsonElement s : content.getAsJsonArray()) {
				pdf.gap();
				pdf.heading(str(s.getAsJsonObject(), "stage_name"));
				for (JsonElement p : s.getAsJsonObject().getAsJsonArray("process")) {
					JsonObject proc = p.getAsJsonObject();
					pdf.subheading(str(proc, "learning_process_name"));
					if ("1".equals(str(proc, "is_file"))) {
						pdf.para(str(proc, "orig_filename").isEmpty() ? "(no file attached)" : "Attached file: " + str(proc, "orig_filename"), 12);
					} else if (!str(proc, "content").isEmpty()) {
						pdf.para(str(proc, "content"), 12);
					}
				}
			}
			break;
		case "elements":
			pdf.gap();
			for (JsonElement e : content.getAsJsonArray()) {
				pdf.subheading(str(e.getAsJsonObject(), "name"));
				if (!str(e.getAsJsonObject(), "content").isEmpty()) pdf.para(str(e.getAsJsonObject(), "content"), 12);
			}
			break;
		default:
			JsonObject values = plan.getAsJsonObject("values");
			for (JsonElement day : template.getAsJsonArray("days")) {
				pdf.gap();
				pdf.heading(str(day.getAsJsonObject(), "day"));
				for (JsonElement el : template.getAsJsonArray("elements")) {
					JsonObject element = el.getAsJsonObject();
					String text = str(values.getAsJsonObject(str(day.getAsJsonObject(), "id") + ":" + str(element, "id")), "content");
					if ("1".equals(str(element, "is_header"))) {
						pdf.subheading(str(element, "name"));
						if (!text.isEmpty()) pdf.para(text, 12);
					} else if (!text.isEmpty()) {
						pdf.para(str(element, "name") + ": " + text, 12);
					}
				}
			}
		}
		return pdf.bytes();
	}
}
