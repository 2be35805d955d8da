/* Part of the server stand-in: Test Guru's tests (the test bank of a teacher per course and package, a test with
 * its questions, create, edit, delete, the sections it can be deployed to, the test PDF announced over socket.io
 * :8888, terms and assessment types, the old v1 test calls) and their review: a coordinator's list of the tests of
 * the courses they coordinate, approval, and the comments on a test. Deploying is GradeApi's /v2/testbank/deploy. */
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
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static stubserver.CourseApi.intOf;
import static stubserver.CourseApi.numberOf;
import static stubserver.StubServer.ok;
import static stubserver.Store.str;
import static stubserver.TestGuruApi.PDF_DIR;
import static stubserver.TestGuruApi.NO_EXPIRY_CLOSE;
import static stubserver.TestGuruApi.body;
import static stubserver.TestGuruApi.choiceRecords;
import static stubserver.TestGuruApi.deleted;
import static stubserver.TestGuruApi.description;
import static stubserver.TestGuruApi.hasChoices;
import static stubserver.TestGuruApi.ids;
import static stubserver.TestGuruApi.imageRecords;
import static stubserver.TestGuruApi.lower;
import static stubserver.TestGuruApi.modified;
import static stubserver.TestGuruApi.pkg;
import static stubserver.TestGuruApi.prepare;
import static stubserver.TestGuruApi.questionItem;
import static stubserver.TestGuruApi.search;
import static stubserver.TestGuruApi.sortTests;
import static stubserver.TestGuruApi.tests;
import static stubserver.TestGuruApi.truthy;
import static stubserver.TestGuruApi.typedAnswer;

public class TestGuruTestApi {

	static void register(StubServer s) {
		// the old web test editor (quiz-guru-editor.html#/cs?userid=): the teacher's tests
		s.domain.on("GET", "/quiz-guru-editor.html", (st, r) -> {
			if (!r.query.containsKey("userid")) return StubServer.Response.html(GradeApi.HASH_QUERY);
			JsonObject user = st.user(r.query.get("userid"));
			if (user == null) return StubServer.Response.notFound();
			List<String> names = new ArrayList<>();
			for (JsonElement e : st.list("quizzes")) {
				JsonObject t = e.getAsJsonObject();
				if (str(t, "user_id").equals(str(user, "id")) && !deleted(t) && !CourseApi.questionsOf(st, t).isEmpty()) names.add(str(t, "name"));
			}
			return GradeApi.listPage("Tests of " + str(user, "firstname") + " " + str(user, "lastname"), names);
		});

		s.domain.on("GET", PDF_DIR + "{}", (st, r) -> {
			byte[] data = st.files.get(PDF_DIR + r.param(0));
			if (data == null) return StubServer.Response.notFound();
			return StubServer.Response.bytes(data, "application/pdf");
		});

		s.api.on("GET", "/v2/courses/terms", (st, r) -> {
			String keyword = lower(r.query.getOrDefault("search_keyword", ""));
			JsonArray all = new JsonArray();
			for (JsonElement e : st.list("terms")) {
				JsonObject t = e.getAsJsonObject();
				if (!keyword.isEmpty() && !lower(str(t, "name")).contains(keyword)) continue;
				JsonObject rec = new JsonObject();
				for (String key : new String[] { "id", "name", "date_start", "date_end" }) rec.addProperty(key, str(t, key));
				rec.addProperty("locked", "1".equals(str(t, "locked")) ? "1" : "0");
				all.add(rec);
			}
			return ok(CourseApi.page(all, r.query.get("limit"), r.query.get("current_page")));
		});

		// the assessment types (grade components) of a course; for_testguru=1 keeps those a Test Guru test can count toward
		s.api.on("GET", "/v2/quizzes/list/course/{}/components", (st, r) -> {
			if (st.find("courses", "id", r.param(0)) == null) return error("Course not found", "There is no course with id " + r.param(0));
			boolean testGuruOnly = "1".equals(r.query.getOrDefault("for_testguru", ""));
			String approval = r.query.getOrDefault("for_approval", "");
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("grade_components")) {
				JsonObject c = e.getAsJsonObject();
				if (testGuruOnly && !"1".equals(str(c, "for_testguru"))) continue;
				if (!approval.isEmpty() && !approval.equals(CourseApi.flag(c, "for_approval"))) continue;
				JsonObject rec = new JsonObject();
				rec.addProperty("id", str(c, "component_id"));
				rec.addProperty("component_name", str(c, "name"));
				rec.addProperty("course_id", r.param(0));
				rec.addProperty("component_id", str(c, "component_id"));
				rec.addProperty("percentage", String.valueOf(intOf(str(c, "percentage"))));
				rec.addProperty("for_testguru", CourseApi.flag(c, "for_testguru"));
				rec.addProperty("for_approval", CourseApi.flag(c, "for_approval"));
				out.add(rec);
			}
			return ok(out);
		});

		// ------------------------------------------------------------ the test bank

		s.api.on("GET", "/v2/testbank/list/course/{}/package/{}/user/{}", (st, r) -> {
			prepare(st);
			if (st.user(r.param(2)) == null) return error("User not found", "There is no user with id " + r.param(2));
			String keyword = lower(r.query.getOrDefault("search_keyword", ""));
			String graded = r.query.getOrDefault("is_graded", "");
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject t : tests(st, r.param(2), r.param(0), r.param(1))) {
				if (!graded.isEmpty() && !graded.equals(CourseApi.flag(t, "is_graded"))) continue;
				if (!keyword.isEmpty() && !lower(str(t, "name")).contains(keyword) && !lower(str(t, "general_instruction")).contains(keyword)) continue;
				found.add(t);
			}
			sortTests(found, r.query.getOrDefault("sort", "-date_modified"));
			JsonArray all = new JsonArray();
			for (JsonObject t : found) all.add(testRecord(st, t));
			return ok(CourseApi.page(all, r.query.get("limit"), r.query.get("current_page")));
		});

		// a test with its questions; search_keyword narrows the questions (all of them are sent, as the edit screen keeps them)
		s.api.on("GET", "/v2/testbank/{}", (st, r) -> {
			prepare(st);
			JsonObject t = CourseApi.quiz(st, r.param(0));
			if (t == null) return error("Test not found", "There is no test with id " + r.param(0));
			JsonObject rec = testRecord(st, t);
			String keyword = r.query.getOrDefault("search_keyword", "");
			JsonArray items = new JsonArray();
			for (JsonObject q : search(st, CourseApi.questionsOf(st, t), keyword)) items.add(questionItem(st, q, t));
			rec.add("question_items", items);
			return ok(rec);
		});

		s.api.on("POST", "/v2/testbank/new/user/{}", (st, r) -> {
			prepare(st);
			return saveTest(st, r.param(0), null, body(r));
		});

		s.api.on("POST", "/v2/testbank/user/{}/update/{}", (st, r) -> {
			prepare(st);
			JsonObject t = CourseApi.quiz(st, r.param(1));
			if (t == null) return error("Test not saved", "There is no test with id " + r.param(1));
			return saveTest(st, r.param(0), t, body(r));
		});

		s.api.on("GET", "/v2/testbank/delete/{}", (st, r) -> {
			prepare(st);
			return deleteTest(st, r.param(0));
		});

		// the teacher's course sections of the test's course, and whether the test is out in each
		s.api.on("GET", "/v2/testbank/user/{}/test/{}/course/{}/sections", (st, r) -> {
			prepare(st);
			JsonObject t = CourseApi.quiz(st, r.param(1));
			if (t == null) return error("Test not found", "There is no test with id " + r.param(1));
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("course_sections")) {
				JsonObject cs = e.getAsJsonObject();
				if (!str(cs, "course_id").equals(r.param(2)) || !CourseApi.teaches(cs, r.param(0))) continue;
				JsonObject section = st.find("sections", "id", str(cs, "section_id"));
				JsonObject rec = new JsonObject();
				rec.addProperty("course_section_id", str(cs, "id"));
				rec.addProperty("section_name", section == null ? "" : str(section, "section_name"));
				rec.addProperty("is_deployed", CourseApi.deployment(st, str(t, "id"), str(cs, "id")) != null ? "1" : "0");
				out.add(rec);
			}
			return ok(out);
		});

		// the test as a PDF: made now, kept under the domain, announced when the app asks on :8888 (process_id_status)
		s.api.on("POST", "/v2/testbank/user/{}/course/{}/save/pdf/{}", (st, r) -> {
			prepare(st);
			return generatePdf(st, r.param(0), r.param(1), r.param(2), body(r), "1".equals(r.query.get("playlist")));
		});
		Sockets.on8888("process_id_status", (uuid, data) -> {
			JsonObject reply;
			synchronized (s.store) {
				reply = pdfStatus(s.store, data);
			}
			if (uuid.isEmpty() || !Sockets.emit8888(uuid, "process_id_status", reply)) Sockets.emit8888("process_id_status", reply);
		});

		// ------------------------------------------------------------ v1 tests (the old test list and edit screens)

		s.api.on("GET", "/v1/quiz/listAll/{}", (st, r) -> {
			prepare(st);
			if (st.user(r.param(0)) == null) return error("User not found", "There is no user with id " + r.param(0));
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : st.list("quizzes")) {
				JsonObject t = e.getAsJsonObject();
				if (str(t, "user_id").equals(r.param(0)) && !CourseApi.questionsOf(st, t).isEmpty()) found.add(t);
			}
			sortTests(found, "-date_modified");
			JsonArray out = new JsonArray();
			for (JsonObject t : found) {
				JsonObject rec = new JsonObject();
				rec.addProperty("id", str(t, "id"));
				rec.addProperty("name", str(t, "name"));
				rec.addProperty("description", description(t));
				rec.addProperty("quiz_settings_id", str(t, "id"));
				rec.addProperty("user_id", str(t, "user_id"));
				rec.addProperty("is_graded", CourseApi.flag(t, "is_graded"));
				rec.addProperty("item_count", String.valueOf(CourseApi.questionsOf(st, t).size()));
				rec.addProperty("date_modified", modified(t));
				out.add(rec);
			}
			return ok(out);
		});

		// the old Test Guru dashboard: how many of those tests the teacher has, and how many of them are deployed
		s.api.on("GET", "/v1/shortcut/quiz_count/{}", (st, r) -> v1TestCount(st, r.param(0), false));
		s.api.on("GET", "/v1/shortcut/quiz_deployed_count/{}", (st, r) -> v1TestCount(st, r.param(0), true));

		s.api.on("GET", "/v1/quiz/info/{}", (st, r) -> {
			prepare(st);
			JsonObject t = CourseApi.quiz(st, r.param(0));
			if (t == null) return error("Test not found", "There is no test with id " + r.param(0));
			return ok(v1TestInfo(st, t));
		});

		s.api.on("POST", "/v1/quiz/update/{}", (st, r) -> {
			prepare(st);
			JsonObject t = CourseApi.quiz(st, r.param(0));
			if (t == null) return error("Test not saved", "There is no test with id " + r.param(0));
			return v1UpdateTest(st, t, body(r));
		});

		s.api.on("POST", "/v1/quiz/delete/{}", (st, r) -> {
			prepare(st);
			return deleteTest(st, r.param(0));
		});

		// ------------------------------------------------------------ review by the coordinator

		s.api.on("GET", "/v2/courses/search/coordinated/{}", (st, r) -> {
			if (st.user(r.param(0)) == null) return error("User not found", "There is no user with id " + r.param(0));
			JsonArray out = new JsonArray();
			for (JsonObject c : coordinated(st, r.param(0))) {
				JsonObject rec = new JsonObject();
				rec.addProperty("id", str(c, "id"));
				rec.addProperty("name", str(c, "course_name"));
				rec.addProperty("course_code", str(c, "course_code"));
				rec.addProperty("description", str(c, "description"));
				rec.addProperty("initial", str(c, "initial"));
				out.add(rec);
			}
			return ok(out);
		});

		// the tests of the courses the user coordinates, by course, status (0 pending, 1 approved, 2 disapproved) and keyword
		s.api.on("GET", "/v2/testbank/list/user/{}/approval", (st, r) -> {
			prepare(st);
			if (st.user(r.param(0)) == null) return error("User not found", "There is no user with id " + r.param(0));
			String course = r.query.getOrDefault("course_id", "");
			String status = r.query.getOrDefault("is_approved", "");
			String keyword = lower(r.query.getOrDefault("search_keyword", ""));
			List<String> courses = new ArrayList<>();
			for (JsonObject c : coordinated(st, r.param(0))) courses.add(str(c, "id"));
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : st.list("quizzes")) {
				JsonObject t = e.getAsJsonObject();
				if (!courses.contains(str(t, "course_id")) || CourseApi.questionsOf(st, t).isEmpty()) continue;
				if (!course.isEmpty() && !course.equals(str(t, "course_id"))) continue;
				if (!status.isEmpty() && !status.equals(approval(t))) continue;
				JsonObject owner = st.user(str(t, "user_id"));
				JsonObject c = st.find("courses", "id", str(t, "course_id"));
				String ownerName = owner == null ? "" : str(owner, "firstname") + " " + str(owner, "lastname");
				if (!keyword.isEmpty() && !lower(str(t, "name")).contains(keyword) && !lower(ownerName).contains(keyword)
						&& !lower(c == null ? "" : str(c, "course_name")).contains(keyword)) continue;
				found.add(t);
			}
			sortTests(found, "-date_modified");
			JsonArray all = new JsonArray();
			for (JsonObject t : found) {
				JsonObject owner = st.user(str(t, "user_id"));
				JsonObject c = st.find("courses", "id", str(t, "course_id"));
				JsonObject rec = new JsonObject();
				rec.addProperty("id", intOf(str(t, "id")));
				rec.addProperty("user_id", intOf(str(t, "user_id")));
				rec.addProperty("name", str(t, "name"));
				rec.addProperty("first_name", owner == null ? "" : str(owner, "firstname"));
				rec.addProperty("last_name", owner == null ? "" : str(owner, "lastname"));
				rec.addProperty("course_id", str(t, "course_id"));
				rec.addProperty("course_name", c == null ? "" : str(c, "course_name"));
				rec.addProperty("formatted_date_open", CourseApi.shown(str(t, "date_open")));
				rec.addProperty("item_count", String.valueOf(CourseApi.questionsOf(st, t).size()));
				rec.addProperty("is_approved", approval(t));
				all.add(rec);
			}
			String limit = r.query.getOrDefault("limit", "10");
			return ok(CourseApi.page(all, limit.isEmpty() ? "10" : limit, r.query.get("current_page")));
		});

		// {quiz_ids:[{id, user_id (who decides), status (1 approve, 2 disapprove)}]}: only the coordinator of the test's course decides
		s.api.on("POST", "/v2/quizzes/approve/test", (st, r) -> {
			prepare(st);
			JsonArray given = ids(body(r), "quiz_ids");
			if (given.size() == 0) return error("Nothing approved", "quiz_ids names no test");
			List<Object[]> changes = new ArrayList<>();
			for (JsonElement e : given) {
				if (!e.isJsonObject()) return error("Nothing approved", "Each entry of quiz_ids must be {id, user_id, status}");
				JsonObject d = e.getAsJsonObject();
				JsonObject t = CourseApi.quiz(st, str(d, "id"));
				if (t == null) return error("Nothing approved", "There is no test with id " + str(d, "id"));
				String status = String.valueOf(intOf(str(d, "status")));
				if (!status.equals("1") && !status.equals("2")) return error("Nothing approved", "The status must be 1 (approve) or 2 (disapprove)");
				JsonObject c = st.find("courses", "id", str(t, "course_id"));
				if (c == null || !str(c, "coordinator_id").equals(str(d, "user_id"))) {
					return error("Nothing approved", "User " + str(d, "user_id") + " does not coordinate the course of test " + str(t, "id"));
				}
				if (str(t, "user_id").equals(str(d, "user_id"))) return error("Nothing approved", "Test " + str(t, "id") + " is the coordinator's own test: another coordinator reviews it");
				changes.add(new Object[] { t, status, str(d, "user_id") });
			}
			int approved = 0;
			for (Object[] c : changes) {
				JsonObject t = (JsonObject) c[0];
				t.addProperty("is_approved", (String) c[1]);
				t.addProperty("approved_by", (String) c[2]);
				t.addProperty("date_approved", CourseApi.now());
				if ("1".equals(c[1])) approved++;
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("message", approved + " approved, " + (changes.size() - approved) + " disapproved");
			return ok(rec);
		});

		// ------------------------------------------------------------ comments on a test

		s.api.on("GET", "/v2/quizzes/list/comments/user/{}/test/{}", (st, r) -> {
			prepare(st);
			if (st.user(r.param(0)) == null) return commentError("User not found", "There is no user with id " + r.param(0));
			if (CourseApi.quiz(st, r.param(1)) == null) return commentError("Test not found", "There is no test with id " + r.param(1));
			String keyword = lower(r.query.getOrDefault("search_keyword", ""));
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : st.list("tg_comments")) {
				JsonObject c = e.getAsJsonObject();
				if (str(c, "quiz_id").equals(r.param(1)) && (keyword.isEmpty() || lower(str(c, "comment")).contains(keyword))) found.add(c);
			}
			found.sort((a, b) -> {
				int d = str(a, "date_created").compareTo(str(b, "date_created"));
				return d != 0 ? d : Integer.compare(intOf(str(a, "id")), intOf(str(b, "id")));
			});
			JsonArray all = new JsonArray();
			for (JsonObject c : found) {
				JsonObject u = st.user(str(c, "user_id"));
				JsonObject rec = new JsonObject();
				rec.addProperty("id", str(c, "id"));
				rec.addProperty("user_id", str(c, "user_id"));
				rec.addProperty("quiz_id", str(c, "quiz_id"));
				rec.addProperty("name", u == null ? "" : (str(u, "firstname") + " " + str(u, "lastname")).trim());
				rec.addProperty("comment", str(c, "comment"));
				rec.addProperty("avatar", u == null ? "" : str(u, "avatar"));
				rec.addProperty("formatted_date_created", CourseApi.shown(str(c, "date_created")));
				rec.addProperty("formatted_date_modified", CourseApi.shown(str(c, "date_modified")));
				all.add(rec);
			}
			return ok(CourseApi.page(all, r.query.get("limit"), r.query.get("current_page")));
		});

		s.api.on("POST", "/v2/quizzes/new/comment", (st, r) -> {
			prepare(st);
			JsonObject b = body(r);
			if (st.user(str(b, "user_id")) == null) return commentError("Comment not added", "There is no user with id " + str(b, "user_id"));
			if (CourseApi.quiz(st, str(b, "quiz_id")) == null) return commentError("Comment not added", "There is no test with id " + str(b, "quiz_id"));
			if (str(b, "comment").trim().isEmpty()) return commentError("Comment not added", "The comment is empty");
			JsonObject c = new JsonObject();
			c.addProperty("id", String.valueOf(st.nextId()));
			c.addProperty("quiz_id", str(b, "quiz_id"));
			c.addProperty("user_id", str(b, "user_id"));
			c.addProperty("comment", str(b, "comment").trim());
			c.addProperty("date_created", CourseApi.now());
			c.addProperty("date_modified", CourseApi.now());
			st.list("tg_comments").add(c);
			return commentDone(c, "Comment added");
		});

		s.api.on("POST", "/v2/quizzes/edit/comment", (st, r) -> {
			prepare(st);
			JsonObject b = body(r);
			JsonObject c = st.find("tg_comments", "id", str(b, "comment_id"));
			if (c == null) return commentError("Comment not saved", "There is no comment with id " + str(b, "comment_id"));
			if (str(b, "comment").trim().isEmpty()) return commentError("Comment not saved", "The comment is empty");
			c.addProperty("comment", str(b, "comment").trim());
			c.addProperty("date_modified", CourseApi.now());
			return commentDone(c, "Comment updated");
		});

		s.api.on("POST", "/v2/quizzes/delete/comment", (st, r) -> {
			prepare(st);
			JsonObject b = body(r);
			JsonObject c = st.find("tg_comments", "id", str(b, "comment_id"));
			if (c == null) return commentError("Comment not deleted", "There is no comment with id " + str(b, "comment_id"));
			st.list("tg_comments").remove(c);
			return commentDone(c, "Comment deleted");
		});
	}

	/** records.quiz: the user's tests that the v1 list shows (or only those deployed to a class). */
	static StubServer.Response v1TestCount(Store st, String uid, boolean deployedOnly) {
		prepare(st);
		if (st.user(uid) == null) return error("User not found", "There is no user with id " + uid);
		int n = 0;
		for (JsonElement e : st.list("quizzes")) {
			JsonObject t = e.getAsJsonObject();
			if (!str(t, "user_id").equals(uid) || CourseApi.questionsOf(st, t).isEmpty()) continue;
			if (!deployedOnly || TestGuruApi.isDeployed(st, t)) n++;
		}
		JsonObject rec = new JsonObject();
		rec.addProperty("quiz", n);
		return ok(rec);
	}

	/** The courses a user coordinates. */
	static List<JsonObject> coordinated(Store st, String uid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : st.list("courses")) {
			if (str(e.getAsJsonObject(), "coordinator_id").equals(uid)) out.add(e.getAsJsonObject());
		}
		return out;
	}

	/** The comment screen shows records["message:"] on success. */
	static StubServer.Response commentDone(JsonObject c, String message) {
		JsonObject rec = new JsonObject();
		rec.addProperty("id", str(c, "id"));
		rec.addProperty("message", message);
		rec.addProperty("message:", message);
		return ok(rec);
	}

	/** As error, with the status_message the comment screen shows above more. */
	static StubServer.Response commentError(String message, String more) {
		StubServer.Response r = StubServer.error(message, more);
		JsonObject o = com.google.gson.JsonParser.parseString(new String(r.body, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
		o.getAsJsonObject("records").addProperty("status_message", message);
		return StubServer.Response.json(o);
	}

	static StubServer.Response error(String message, String more) {
		return StubServer.error(message, more);
	}

	// ---------------------------------------------------------------- tests

	/** A test as the test bank lists and shows it. */
	static JsonObject testRecord(Store st, JsonObject t) {
		List<JsonObject> questions = CourseApi.questionsOf(st, t);
		boolean noExpiry = "1".equals(str(t, "no_expiry"));
		JsonObject category = st.find("tg_test_categories", "id", "1");
		JsonObject rec = new JsonObject();
		rec.addProperty("id", str(t, "id"));
		rec.addProperty("quiz_settings_id", str(t, "id"));
		rec.addProperty("user_id", str(t, "user_id"));
		rec.addProperty("course_id", str(t, "course_id"));
		rec.addProperty("package_type_id", pkg(t));
		rec.addProperty("name", str(t, "name"));
		rec.addProperty("general_instruction", str(t, "general_instruction"));
		rec.addProperty("description", description(t));
		rec.addProperty("quiz_category_id", "1");
		rec.addProperty("quiz_category_name", category == null ? "" : str(category, "value"));
		rec.addProperty("difficulty_level_id", "0");
		rec.addProperty("date_open", str(t, "date_open"));
		rec.addProperty("date_close", str(t, "date_close"));
		rec.addProperty("no_expiry", noExpiry ? "1" : "0");
		rec.addProperty("formatted_date_open", CourseApi.shown(str(t, "date_open")));
		rec.addProperty("formatted_date_close", noExpiry ? "" : CourseApi.shown(str(t, "date_close")));
		rec.addProperty("formatted_date", CourseApi.shown(modified(t)));
		rec.addProperty("attempts", String.valueOf(intOf(str(t, "attempts"))));
		rec.addProperty("shuffle_questions", CourseApi.flag(t, "quiz_shuffling_mode"));
		rec.addProperty("shuffle_choices", CourseApi.flag(t, "is_shuffle_answers"));
		rec.addProperty("show_score", CourseApi.flag(t, "show_score"));
		rec.addProperty("show_result", CourseApi.flag(t, "show_result"));
		rec.addProperty("show_correct_answer", CourseApi.flag(t, "show_correct_answer"));
		rec.addProperty("total_score", CourseApi.number(CourseApi.totalScore(st, t)));
		rec.addProperty("time_limit", CourseApi.timeLimit(t));
		rec.addProperty("is_forced_submit", CourseApi.flag(t, "is_forced_complete"));
		rec.addProperty("password", str(t, "password"));
		rec.addProperty("is_graded", CourseApi.flag(t, "is_graded"));
		rec.addProperty("show_feedbacks", CourseApi.flag(t, "show_feedbacks"));
		rec.addProperty("allow_review", CourseApi.flag(t, "allow_review"));
		rec.addProperty("passing_score", String.valueOf(intOf(str(t, "passing_rate"))));
		rec.addProperty("is_expired", !noExpiry && CourseApi.millis(str(t, "date_close")) > 0 && CourseApi.millis(str(t, "date_close")) < System.currentTimeMillis() ? "1" : "0");
		rec.addProperty("quiz_stage_name", str(t, "quiz_stage_name"));
		rec.addProperty("item_count", String.valueOf(questions.size()));
		rec.addProperty("date_created", str(t, "date_created"));
		rec.addProperty("date_modified", modified(t));
		rec.addProperty("course_period_id", String.valueOf(intOf(str(t, "course_period_id"))));
		rec.addProperty("quiz_type_id", String.valueOf(intOf(str(t, "quiz_type_id"))));
		rec.addProperty("result_type_id", String.valueOf(Math.max(1, intOf(str(t, "quiz_result_type_id")))));
		rec.addProperty("is_approved", approval(t));
		boolean caseSensitive = false;
		for (JsonObject q : questions) caseSensitive |= typedAnswer(st, q) && "1".equals(str(q, "is_case_sensitive"));
		rec.addProperty("is_case_sensitive", caseSensitive ? "1" : "0");
		return rec;
	}

	/** 0 pending, 1 approved, 2 disapproved (tests from before the review are approved). */
	static String approval(JsonObject t) {
		String a = str(t, "is_approved");
		return a.isEmpty() ? "1" : a;
	}

	/**
	 * Creates (test null) or changes a test from the form: name, general_instruction, attempts, time_limit, passing_rate,
	 * date_open, date_close ("0" with no_expiry "1" for none), the switches, password, course_period_id, quiz_type_id,
	 * result_type_id, course_id and question_ids. A new test takes its course (if not given) and its package from its
	 * questions; an edit sends it back to review.
	 */
	static StubServer.Response saveTest(Store st, String uid, JsonObject test, JsonObject body) {
		String what = test == null ? "Test not created" : "Test not saved";
		if (st.user(uid) == null) return error(what, "There is no user with id " + uid);
		if (test != null && !str(test, "user_id").equals(uid)) return error(what, "Test " + str(test, "id") + " belongs to another teacher");
		String name = body.has("name") ? str(body, "name").trim() : str(test, "name");
		if (name.isEmpty()) return error(what, "The test needs a title");

		List<JsonObject> questions = new ArrayList<>();
		JsonArray questionIds = body.has("question_ids") ? ids(body, "question_ids") : ids(test, "question_ids");
		for (JsonElement id : questionIds) {
			JsonObject q = st.find("questions", "id", id.getAsString());
			if (q == null || (deleted(q) && (test == null || !ProfileApi.contains(ids(test, "question_ids"), id.getAsString())))) {
				return error(what, "There is no question with id " + id.getAsString());
			}
			if (!str(q, "user_id").equals(uid)) return error(what, "Question " + id.getAsString() + " belongs to another teacher");
			boolean dup = false;
			for (JsonObject o : questions) dup |= o == q;
			if (!dup) questions.add(q);
		}
		if (questions.isEmpty()) return error(what, "Please assign at least one question to the test");

		String course = body.has("course_id") && !str(body, "course_id").isEmpty() ? str(body, "course_id")
				: test != null ? str(test, "course_id") : str(questions.get(0), "course_id");
		if (st.find("courses", "id", course) == null) return error(what, "Unknown course " + course);

		String open = body.has("date_open") ? str(body, "date_open").trim() : str(test, "date_open");
		if (CourseApi.millis(open) == 0) return error(what, "The opening date must read yyyy-MM-dd HH:mm:ss, not \"" + open + "\"");
		boolean noExpiry = body.has("no_expiry") || body.has("date_close")
				? "1".equals(str(body, "no_expiry")) || "0".equals(str(body, "date_close").trim()) || str(body, "date_close").trim().isEmpty()
				: "1".equals(str(test, "no_expiry"));
		String close = noExpiry ? NO_EXPIRY_CLOSE : body.has("date_close") ? str(body, "date_close").trim() : str(test, "date_close");
		if (!noExpiry && CourseApi.millis(close) == 0) return error(what, "The closing date must read yyyy-MM-dd HH:mm:ss, not \"" + close + "\"");
		if (!noExpiry && CourseApi.millis(close) <= CourseApi.millis(open)) return error(what, "The test must close after it opens");

		String attempts = body.has("attempts") ? str(body, "attempts").trim() : str(test, "attempts");
		if (!attempts.matches("\\d+") || intOf(attempts) < 1) return error(what, "The number of attempts must be 1 or more");
		String timeLimit = body.has("time_limit") ? str(body, "time_limit").trim() : str(test, "time_limit");
		if (timeLimit.isEmpty()) timeLimit = "00:00:00";
		if (!timeLimit.matches("\\d+:\\d\\d:\\d\\d")) return error(what, "The time limit must read HH:mm:ss");
		String passing = body.has("passing_rate") ? str(body, "passing_rate").trim() : str(test, "passing_rate");
		if (passing.isEmpty()) passing = "0";
		if (!passing.matches("\\d+(\\.\\d+)?") || numberOf(passing) > 100) return error(what, "The passing rate must be a number from 0 to 100");

		String term = body.has("course_period_id") && intOf(str(body, "course_period_id")) > 0 ? str(body, "course_period_id")
				: test != null && !str(test, "course_period_id").isEmpty() ? str(test, "course_period_id") : termOf(st, open);
		if (st.find("terms", "id", term) == null) return error(what, "Unknown term " + term);
		String type = body.has("quiz_type_id") && intOf(str(body, "quiz_type_id")) > 0 ? str(body, "quiz_type_id")
				: test != null && !str(test, "quiz_type_id").isEmpty() ? str(test, "quiz_type_id") : firstTestGuruComponent(st);
		if (st.find("grade_components", "component_id", type) == null) return error(what, "Unknown assessment type " + type);
		String result = body.has("result_type_id") && intOf(str(body, "result_type_id")) > 0 ? str(body, "result_type_id")
				: test != null && !str(test, "quiz_result_type_id").isEmpty() ? str(test, "quiz_result_type_id") : "1";
		if (st.find("result_types", "id", result) == null) return error(what, "Unknown result type " + result);

		boolean created = test == null;
		if (created) {
			test = new JsonObject();
			test.addProperty("id", String.valueOf(st.nextId()));
			test.addProperty("user_id", uid);
			test.addProperty("description", "");
			test.addProperty("package_type_id", pkg(questions.get(0)));
			test.addProperty("quiz_stage_id", "2");
			test.addProperty("quiz_stage_name", "Formative");
			test.addProperty("date_created", CourseApi.now());
			st.list("quizzes").add(test);
		}
		test.addProperty("course_id", course);
		test.addProperty("name", name);
		if (body.has("general_instruction")) test.addProperty("general_instruction", str(body, "general_instruction"));
		else if (!test.has("general_instruction")) test.addProperty("general_instruction", "");
		test.addProperty("attempts", String.valueOf(intOf(attempts)));
		test.addProperty("time_limit", timeLimit);
		test.addProperty("passing_rate", CourseApi.number(numberOf(passing)));
		test.addProperty("date_open", open);
		test.addProperty("date_close", close);
		test.addProperty("no_expiry", noExpiry ? "1" : "0");
		test.addProperty("course_period_id", term);
		test.addProperty("quiz_type_id", type);
		test.addProperty("quiz_result_type_id", result);
		switchTo(test, "quiz_shuffling_mode", body, "is_shuffle_questions", "shuffle_questions");
		switchTo(test, "is_shuffle_answers", body, "is_shuffle_answers");
		switchTo(test, "is_forced_complete", body, "is_forced_complete");
		switchTo(test, "show_score", body, "show_score");
		switchTo(test, "show_result", body, "show_result");
		switchTo(test, "show_correct_answer", body, "show_correct_answers");
		switchTo(test, "show_feedbacks", body, "show_feedbacks");
		switchTo(test, "allow_review", body, "allow_review");
		switchTo(test, "is_graded", body, "is_graded");
		// the forms send the password only while it is switched on
		test.addProperty("password", str(body, "password"));
		JsonArray qids = new JsonArray();
		for (JsonObject q : questions) qids.add(str(q, "id"));
		test.add("question_ids", qids);
		test.addProperty("is_approved", "0");
		test.addProperty("date_modified", CourseApi.now());

		JsonObject rec = testRecord(st, test);
		rec.addProperty("message", created ? "Test created" : "Test updated");
		return ok(rec);
	}

	/** A switch of the form (1 or 0), under the first of its names the body has; kept as it was otherwise (0 for a new test). */
	static void switchTo(JsonObject test, String key, JsonObject body, String... names) {
		for (String n : names) {
			if (body.has(n)) {
				test.addProperty(key, truthy(body, n) ? "1" : "0");
				return;
			}
		}
		if (!test.has(key)) test.addProperty(key, "0");
	}

	/** The term whose dates hold that day, else the first term. */
	static String termOf(Store st, String date) {
		String day = date.length() >= 10 ? date.substring(0, 10) : date;
		String first = "";
		for (JsonElement e : st.list("terms")) {
			JsonObject t = e.getAsJsonObject();
			if (first.isEmpty()) first = str(t, "id");
			String start = str(t, "date_start"), end = str(t, "date_end");
			if (start.length() >= 10 && end.length() >= 10 && day.compareTo(start.substring(0, 10)) >= 0 && day.compareTo(end.substring(0, 10)) <= 0) return str(t, "id");
		}
		return first;
	}

	static String firstTestGuruComponent(Store st) {
		for (JsonElement e : st.list("grade_components")) {
			if ("1".equals(str(e.getAsJsonObject(), "for_testguru"))) return str(e.getAsJsonObject(), "component_id");
		}
		return "1";
	}

	/** Removes a test with its deployments, comments and PDF jobs. */
	static StubServer.Response deleteTest(Store st, String id) {
		JsonObject t = CourseApi.quiz(st, id);
		if (t == null) return error("Test not deleted", "There is no test with id " + id);
		st.list("quizzes").remove(t);
		removeWhere(st.list("deployments"), "quiz_id", id);
		removeWhere(st.list("tg_comments"), "quiz_id", id);
		removeWhere(st.list("tg_pdf_jobs"), "test_id", id);
		JsonObject rec = new JsonObject();
		rec.addProperty("id", id);
		rec.addProperty("message", "Test deleted");
		return ok(rec);
	}

	static void removeWhere(JsonArray list, String key, String value) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (str(list.get(i).getAsJsonObject(), key).equals(value)) list.remove(i);
		}
	}

	// ---------------------------------------------------------------- v1 tests

	static JsonObject v1TestInfo(Store st, JsonObject t) {
		JsonObject type = st.find("grade_components", "component_id", str(t, "quiz_type_id"));
		JsonObject result = st.find("result_types", "id", str(t, "quiz_result_type_id"));
		JsonObject category = st.find("tg_test_categories", "id", "1");
		JsonObject data = new JsonObject();
		data.addProperty("quiz_settings_id", str(t, "id"));
		data.addProperty("user_id", str(t, "user_id"));
		data.addProperty("name", str(t, "name"));
		data.addProperty("description", description(t));
		data.addProperty("quiz_category_id", "1");
		data.addProperty("quiz_category_name", category == null ? "" : str(category, "value"));
		data.addProperty("quiz_type_id", String.valueOf(intOf(str(t, "quiz_type_id"))));
		data.addProperty("question_type_name", type == null ? "" : str(type, "name"));
		data.addProperty("quiz_result_type_id", String.valueOf(Math.max(1, intOf(str(t, "quiz_result_type_id")))));
		data.addProperty("quiz_result_type_name", result == null ? "" : str(result, "name"));
		data.addProperty("learning_skills_id", "0");
		data.addProperty("learning_skills_name", "");
		data.addProperty("difficulty_level_id", "0");
		data.addProperty("difficulty_level_name", "");
		data.addProperty("proficiency_level_id", "0");
		data.addProperty("proficiency_level_name", "");
		data.addProperty("date_open", str(t, "date_open"));
		data.addProperty("date_close", str(t, "date_close"));
		data.addProperty("attempts", String.valueOf(intOf(str(t, "attempts"))));
		data.addProperty("quiz_shuffling_mode", CourseApi.flag(t, "quiz_shuffling_mode"));
		data.addProperty("is_shuffle_answers", CourseApi.flag(t, "is_shuffle_answers"));
		data.addProperty("total_score", CourseApi.number(CourseApi.totalScore(st, t)));
		data.addProperty("time_limit", CourseApi.timeLimit(t));
		data.addProperty("is_forced_complete", CourseApi.flag(t, "is_forced_complete"));
		data.addProperty("password", str(t, "password"));
		data.addProperty("quiz_stage_id", String.valueOf(Math.max(1, intOf(str(t, "quiz_stage_id")))));
		data.addProperty("quiz_stage_name", str(t, "quiz_stage_name"));
		data.addProperty("show_feedbacks", CourseApi.flag(t, "show_feedbacks"));
		data.addProperty("allow_review", CourseApi.flag(t, "allow_review"));
		data.addProperty("passing_rate", String.valueOf(intOf(str(t, "passing_rate"))));
		JsonArray list = new JsonArray();
		list.add(data);
		JsonArray questions = new JsonArray();
		for (JsonObject q : CourseApi.questionsOf(st, t)) {
			JsonArray images = imageRecords(q);
			JsonObject rec = new JsonObject();
			rec.addProperty("id", str(q, "id"));
			rec.addProperty("quiz_id", str(t, "id"));
			rec.addProperty("question_id", str(q, "id"));
			rec.addProperty("question_type_id", str(q, "question_type_id"));
			rec.addProperty("question_text", str(q, "question_text"));
			rec.add("question_choices", choiceRecords(st, q));
			rec.addProperty("points", CourseApi.number(numberOf(str(q, "points"))));
			rec.addProperty("image_url", images.size() > 0 ? str(images.get(0).getAsJsonObject(), "image") : "");
			questions.add(rec);
		}
		JsonObject rec = new JsonObject();
		rec.add("data", list);
		rec.add("questions", questions);
		return rec;
	}

	/** The old edit form: name, description, attempts, time_limit, passing_rate, dates, category, result type, type, switches. */
	static StubServer.Response v1UpdateTest(Store st, JsonObject t, JsonObject body) {
		if (body.has("user_id") && !str(body, "user_id").isEmpty() && !str(body, "user_id").equals(str(t, "user_id"))) {
			return error("Test not saved", "Test " + str(t, "id") + " belongs to another teacher");
		}
		if (body.has("name") && str(body, "name").trim().isEmpty()) return error("Test not saved", "The test needs a title");
		for (String key : new String[] { "date_open", "date_close" }) {
			if (body.has(key) && CourseApi.millis(str(body, key)) == 0) return error("Test not saved", key + " must read yyyy-MM-dd HH:mm:ss");
		}
		if (body.has("quiz_type_id") && st.find("grade_components", "component_id", str(body, "quiz_type_id")) == null) return error("Test not saved", "Unknown test type " + str(body, "quiz_type_id"));
		if (body.has("quiz_result_type_id") && st.find("result_types", "id", str(body, "quiz_result_type_id")) == null) return error("Test not saved", "Unknown result type " + str(body, "quiz_result_type_id"));
		if (body.has("name")) t.addProperty("name", str(body, "name").trim());
		if (body.has("description")) t.addProperty("description", str(body, "description"));
		if (body.has("attempts")) t.addProperty("attempts", String.valueOf(Math.max(1, intOf(str(body, "attempts")))));
		if (body.has("time_limit") && str(body, "time_limit").matches("\\d+:\\d\\d:\\d\\d")) t.addProperty("time_limit", str(body, "time_limit"));
		if (body.has("passing_rate")) t.addProperty("passing_rate", String.valueOf(intOf(str(body, "passing_rate"))));
		if (body.has("date_open")) t.addProperty("date_open", str(body, "date_open"));
		if (body.has("date_close")) {
			t.addProperty("date_close", str(body, "date_close"));
			t.addProperty("no_expiry", "0");
		}
		if (body.has("quiz_type_id")) t.addProperty("quiz_type_id", str(body, "quiz_type_id"));
		if (body.has("quiz_result_type_id")) t.addProperty("quiz_result_type_id", str(body, "quiz_result_type_id"));
		if (body.has("quiz_stage_id")) {
			JsonObject stage = st.find("tg_test_stages", "id", str(body, "quiz_stage_id"));
			if (stage != null) {
				t.addProperty("quiz_stage_id", str(stage, "id"));
				t.addProperty("quiz_stage_name", str(stage, "value"));
			}
		}
		switchTo(t, "quiz_shuffling_mode", body, "quiz_shuffling_mode");
		switchTo(t, "is_shuffle_answers", body, "is_shuffle_answers");
		switchTo(t, "is_forced_complete", body, "is_forced_complete");
		switchTo(t, "show_feedbacks", body, "show_feedbacks");
		switchTo(t, "allow_review", body, "allow_review");
		t.addProperty("date_modified", CourseApi.now());
		JsonObject rec = new JsonObject();
		rec.addProperty("id", str(t, "id"));
		rec.addProperty("message", "Test updated");
		return ok(rec);
	}

	// ---------------------------------------------------------------- the test PDF

	/**
	 * Makes the PDF of a test (title, course, the chosen sections, instructions, the questions with their choices and
	 * an answer key), keeps it under the domain and records the job the app then asks about with its process id.
	 * With playlist=1 the PDF also goes into the teacher's playlist, shared to the chosen sections.
	 */
	static StubServer.Response generatePdf(Store st, String uid, String courseId, String testId, JsonObject body, boolean toPlaylist) throws IOException {
		JsonObject user = st.user(uid);
		if (user == null) return error("PDF not made", "There is no user with id " + uid);
		JsonObject t = CourseApi.quiz(st, testId);
		if (t == null) return error("PDF not made", "There is no test with id " + testId);
		JsonObject course = st.find("courses", "id", courseId);
		if (course == null) return error("PDF not made", "Unknown course " + courseId);
		List<JsonObject> sections = new ArrayList<>();
		for (JsonElement id : ids(body, "course_section_ids")) {
			JsonObject cs = st.find("course_sections", "id", id.getAsString());
			if (cs == null || !str(cs, "course_id").equals(courseId)) return error("PDF not made", "Course section " + id.getAsString() + " is not a class of course " + courseId);
			JsonObject section = st.find("sections", "id", str(cs, "section_id"));
			if (section != null) sections.add(section);
		}
		String pid = String.valueOf(st.nextId());
		String base = str(t, "name").replaceAll("[^A-Za-z0-9]+", "_").replaceAll("^_+|_+$", "");
		String fileName = (base.isEmpty() ? "test" : base) + "_" + pid + ".pdf";
		byte[] pdf = testPdf(st, t, course, sections);
		st.files.put(PDF_DIR + fileName, pdf);

		JsonObject job = new JsonObject();
		job.addProperty("process_id", pid);
		job.addProperty("user_id", uid);
		job.addProperty("test_id", str(t, "id"));
		job.addProperty("filename", PDF_DIR + fileName);
		job.addProperty("date_created", CourseApi.now());
		st.list("tg_pdf_jobs").add(job);

		if (toPlaylist) {
			JsonObject item = new JsonObject();
			String id = String.valueOf(st.nextId());
			item.addProperty("id", id);
			item.addProperty("upload_id", id);
			item.addProperty("user_id", uid);
			item.addProperty("module_id", "5");
			item.addProperty("title", str(t, "name"));
			item.addProperty("description", "Test paper for " + str(course, "course_name"));
			item.addProperty("tags", "test paper");
			item.addProperty("uuid", UUID.randomUUID().toString());
			item.addProperty("file_name", fileName);
			JsonArray shared = new JsonArray();
			for (JsonObject section : sections) shared.add(PlaylistApi.target(section, null));
			item.add("shared_to", shared);
			item.addProperty("is_deleted", "0");
			item.addProperty("date_created", CourseApi.now());
			st.files.put(PlaylistApi.path(item), pdf);
			st.list("playlist").add(item);
			job.addProperty("playlist_upload_id", id);
		}

		JsonObject rec = new JsonObject();
		rec.addProperty("process_id", pid);
		rec.addProperty("test_id", str(t, "id"));
		rec.addProperty("message", "The PDF is being prepared");
		return ok(rec);
	}

	/** The answer to process_id_status {pid, user_id, instance, client_uuid[, test_id]}: status false (done) with the file, or without it when there is no such job. */
	static JsonObject pdfStatus(Store st, JsonObject request) {
		JsonObject reply = new JsonObject();
		String pid = str(request, "pid");
		reply.addProperty("pid", pid);
		reply.addProperty("status", false);
		JsonObject job = st.find("tg_pdf_jobs", "process_id", pid);
		if (job != null && (str(request, "user_id").isEmpty() || str(request, "user_id").equals(str(job, "user_id"))) && st.files.containsKey(str(job, "filename"))) {
			reply.addProperty("test_id", str(job, "test_id"));
			reply.addProperty("filename", str(job, "filename"));
			reply.addProperty("message", "The PDF is ready");
		} else {
			reply.addProperty("message", "No PDF was made under process id " + pid + " for this user");
		}
		return reply;
	}

	static byte[] testPdf(Store st, JsonObject t, JsonObject course, List<JsonObject> sections) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			PdfWriter w = new PdfWriter(doc);
			JsonObject owner = st.user(str(t, "user_id"));
			w.line(PDType1Font.HELVETICA_BOLD, 18, str(t, "name"), 0);
			w.line(PDType1Font.HELVETICA, 11, str(course, "course_name") + (owner == null ? "" : "  -  " + str(owner, "firstname") + " " + str(owner, "lastname")), 0);
			if (!sections.isEmpty()) {
				StringBuilder names = new StringBuilder();
				for (JsonObject s : sections) names.append(names.length() > 0 ? ", " : "").append(str(s, "section_name"));
				w.line(PDType1Font.HELVETICA, 11, "For: " + names, 0);
			}
			w.line(PDType1Font.HELVETICA, 11, "Items: " + CourseApi.questionsOf(st, t).size() + "    Total points: " + CourseApi.number(CourseApi.totalScore(st, t))
					+ ("00:00:00".equals(CourseApi.timeLimit(t)) ? "" : "    Time limit: " + CourseApi.timeLimit(t)), 0);
			w.line(PDType1Font.HELVETICA, 11, "Name: ______________________________    Date: ______________    Score: ________", 0);
			w.gap(8);
			if (!str(t, "general_instruction").trim().isEmpty()) {
				w.line(PDType1Font.HELVETICA_BOLD, 12, "Instructions", 0);
				w.line(PDType1Font.HELVETICA_OBLIQUE, 11, str(t, "general_instruction"), 0);
				w.gap(8);
			}
			int n = 0;
			List<String> key = new ArrayList<>();
			for (JsonObject q : CourseApi.questionsOf(st, t)) {
				n++;
				String points = CourseApi.number(numberOf(str(q, "points")));
				w.line(PDType1Font.HELVETICA_BOLD, 11, n + ". " + str(q, "question_text").replace("-blank-", "__________") + "  (" + points + (points.equals("1") ? " point)" : " points)"), 0);
				for (JsonElement img : ids(q, "images")) w.image(st.files.get("/" + img.getAsString()), 18);
				if (hasChoices(q)) {
					JsonArray choices = ids(q, "choices");
					StringBuilder correct = new StringBuilder();
					for (int i = 0; i < choices.size(); i++) {
						JsonObject c = choices.get(i).getAsJsonObject();
						String letter = String.valueOf((char) ('A' + i));
						w.line(PDType1Font.HELVETICA, 11, letter + ". " + str(c, "text"), 18);
						if (!str(c, "image").isEmpty()) w.image(st.files.get("/" + str(c, "image")), 36);
						if ("1".equals(str(c, "is_correct"))) correct.append(correct.length() > 0 ? ", " : "").append(letter).append(". ").append(str(c, "text"));
					}
					key.add(n + ". " + correct);
				} else if (typedAnswer(st, q)) {
					w.line(PDType1Font.HELVETICA, 11, "Answer: ______________________________", 18);
					key.add(n + ". " + str(q, "correct_answer").replace(",", " / "));
				} else {
					for (int i = 0; i < 3; i++) w.line(PDType1Font.HELVETICA, 11, "______________________________________________________________________", 18);
					key.add(n + ". (checked by the teacher)");
				}
				w.gap(6);
			}
			w.newPage();
			w.line(PDType1Font.HELVETICA_BOLD, 14, "Answer key - " + str(t, "name"), 0);
			w.gap(4);
			for (String k : key) w.line(PDType1Font.HELVETICA, 11, k, 0);
			w.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** Writes lines of text (wrapped) and pictures down A4 pages, starting a new page when one is full. */
	static class PdfWriter {
		static final float MARGIN = 50;
		final PDDocument doc;
		PDPageContentStream content;
		float y;

		PdfWriter(PDDocument doc) throws IOException {
			this.doc = doc;
			newPage();
		}

		void newPage() throws IOException {
			if (content != null) content.close();
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			content = new PDPageContentStream(doc, page);
			y = PDRectangle.A4.getHeight() - MARGIN;
		}

		void gap(float h) {
			y -= h;
		}

		void line(PDFont font, float size, String text, float indent) throws IOException {
			float width = PDRectangle.A4.getWidth() - 2 * MARGIN - indent;
			for (String para : latin(text).split("\n")) {
				StringBuilder current = new StringBuilder();
				for (String word : para.split(" ")) {
					String next = current.length() == 0 ? word : current + " " + word;
					if (current.length() > 0 && font.getStringWidth(next) / 1000 * size > width) {
						show(font, size, current.toString(), indent);
						current = new StringBuilder(word);
					} else {
						current = new StringBuilder(next);
					}
				}
				show(font, size, current.toString(), indent);
			}
		}

		void show(PDFont font, float size, String text, float indent) throws IOException {
			float lineHeight = size * 1.4f;
			if (y - lineHeight < MARGIN) newPage();
			y -= lineHeight;
			content.beginText();
			content.setFont(font, size);
			content.newLineAtOffset(MARGIN + indent, y);
			content.showText(text);
			content.endText();
		}

		/** A picture at most 200 points high; nothing when there is none or it can't be read. */
		void image(byte[] data, float indent) throws IOException {
			if (data == null) return;
			PDImageXObject img;
			try {
				img = PDImageXObject.createFromByteArray(doc, data, "image");
			} catch (IOException | RuntimeException e) {
				return;
			}
			float maxW = PDRectangle.A4.getWidth() - 2 * MARGIN - indent;
			float scale = Math.min(1f, Math.min(maxW / img.getWidth(), 200f / img.getHeight()));
			float w = img.getWidth() * scale, h = img.getHeight() * scale;
			if (y - h - 6 < MARGIN) newPage();
			y -= h + 6;
			content.drawImage(img, MARGIN + indent, y, w, h);
		}

		void close() throws IOException {
			content.close();
		}

		/** The standard fonts write Latin-1 only: other characters become "?". */
		static String latin(String s) {
			StringBuilder out = new StringBuilder();
			for (char c : s.replace("\r", "").replace("\t", " ").toCharArray()) {
				out.append(c == '\n' || (c >= 32 && c < 127) || (c >= 160 && c <= 255) ? c : '?');
			}
			return out.toString();
		}
	}
}
