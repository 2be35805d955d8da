/* Part of the server stand-in: grades. A student's grades per course, the 2.1 teacher's class grade
 * table and score edits, the 2.5 grade book (sections, courses, quarters, components, scores, score
 * edits, offline tests, deployment to sections, consolidated and summary grades) and the grade web
 * pages (school grades report, a student's answers to a test). Test scores come from the course
 * test attempts unless a teacher has entered one. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.CourseApi.intOf;
import static stubserver.CourseApi.number;
import static stubserver.CourseApi.numberOf;
import static stubserver.CourseApi.round2;
import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;
import static stubserver.Store.str;

public class GradeApi {

	static final String QUIZ = "8";
	static final String EXERCISE = "10";

	static void register(StubServer s) {
		// ------------------------------------------------------------ student (both versions)

		s.api.on("GET", "/v1/courses/user/list/{}", (st, r) -> {
			JsonArray out = new JsonArray();
			for (JsonObject cs : CourseApi.sectionsOf(st, r.param(0))) out.add(CourseApi.courseRecord(st, cs));
			return ok(out);
		});

		// online tests are quizzes (8), activities graded by the teacher are exercises (10)
		s.api.on("GET", "/v2/assessment/user/{}/{}", (st, r) -> {
			String uid = r.param(0);
			JsonObject cs = st.find("course_sections", "id", r.param(1));
			if (cs == null || !CourseApi.enrolled(st, cs, uid)) return ok(new JsonArray());
			JsonObject p = CourseApi.participant(st, str(cs, "id"), uid);
			String className = className(st, cs);
			JsonArray out = new JsonArray();
			for (JsonObject d : gradedDeployments(st, str(cs, "id"))) {
				JsonObject quiz = CourseApi.quiz(st, str(d, "quiz_id"));
				Mark m = mark(st, d, p);
				if (m == null) continue;
				double total = CourseApi.totalScore(st, quiz);
				JsonObject rec = new JsonObject();
				rec.addProperty("class", className);
				rec.addProperty("activity_type_id", online(st, quiz) ? QUIZ : EXERCISE);
				rec.addProperty("activity_name", str(quiz, "name"));
				rec.addProperty("score", number(m.score) + "/" + number(total));
				rec.addProperty("remarks", m.remarks);
				rec.addProperty("date_performed", m.date);
				out.add(rec);
			}
			return ok(out);
		});

		// ------------------------------------------------------------ teacher, 2.1

		s.api.on("GET", "/v1/quiz/courses/{}", (st, r) -> {
			JsonArray out = new JsonArray();
			for (JsonObject cs : taught(st, r.param(0))) {
				JsonObject course = st.find("courses", "id", str(cs, "course_id"));
				JsonObject section = st.find("sections", "id", str(cs, "section_id"));
				JsonObject rec = new JsonObject();
				rec.addProperty("id", str(cs, "id"));
				rec.addProperty("course_id", str(cs, "course_id"));
				rec.addProperty("course_name", course == null ? "" : str(course, "course_name"));
				rec.addProperty("details", course == null ? "" : str(course, "description"));
				rec.addProperty("grade_level_id", section == null ? "0" : str(section, "grade_level_id"));
				rec.addProperty("grade_level_name", section == null ? "" : str(section, "grade_level"));
				rec.addProperty("section_id", str(cs, "section_id"));
				rec.addProperty("section_name", section == null ? "" : str(section, "section_name"));
				out.add(rec);
			}
			return ok(out);
		});

		// [ {table_head:[NAME, AVATAR, ACT1...]}, {table_body:[{user_id, participant_id, NAME, AVATAR, ACTn, REMARK_ACTn, EXP_ACTn}]} ]
		s.api.on("GET", "/v1/assessment/class/{}", (st, r) -> {
			JsonObject cs = st.find("course_sections", "id", r.param(0));
			if (cs == null) return error("Class not found", "There is no class with id " + r.param(0));
			List<JsonObject> deployments = gradedDeployments(st, str(cs, "id"));
			JsonArray head = new JsonArray();
			head.add(column("NAME", "Name"));
			head.add(column("AVATAR", "Avatar"));
			for (int i = 0; i < deployments.size(); i++) {
				JsonObject d = deployments.get(i);
				JsonObject quiz = CourseApi.quiz(st, str(d, "quiz_id"));
				JsonObject c = column("ACT" + (i + 1), str(quiz, "name"));
				boolean isQuiz = online(st, quiz);
				c.addProperty("activity_type", isQuiz ? "Quiz" : "Exercise");
				c.addProperty("activity_type_id", isQuiz ? QUIZ : EXERCISE);
				c.addProperty("deploy_id", str(d, "id"));
				c.addProperty("item_id", str(quiz, "id"));
				head.add(c);
			}
			JsonArray body = new JsonArray();
			for (JsonObject u : CourseApi.studentsOf(st, cs)) {
				JsonObject p = CourseApi.participant(st, str(cs, "id"), str(u, "id"));
				JsonObject row = new JsonObject();
				row.addProperty("user_id", str(u, "id"));
				row.addProperty("participant_id", str(p, "id"));
				row.addProperty("NAME", fullName(u));
				row.addProperty("AVATAR", str(u, "avatar"));
				for (int i = 0; i < deployments.size(); i++) {
					JsonObject d = deployments.get(i);
					JsonObject quiz = CourseApi.quiz(st, str(d, "quiz_id"));
					Mark m = mark(st, d, p);
					String n = String.valueOf(i + 1);
					// an activity not graded yet has null score, remarks and total: the app then offers to set one
					if (m == null) {
						row.add("ACT" + n, JsonNull.INSTANCE);
						row.add("REMARK_ACT" + n, JsonNull.INSTANCE);
						row.add("EXP_ACT" + n, JsonNull.INSTANCE);
					} else {
						row.addProperty("ACT" + n, number(m.score));
						row.addProperty("REMARK_ACT" + n, m.remarks);
						row.addProperty("EXP_ACT" + n, number(m.expected > 0 ? m.expected : CourseApi.totalScore(st, quiz)));
					}
				}
				body.add(row);
			}
			JsonArray records = new JsonArray();
			JsonObject h = new JsonObject();
			h.add("table_head", head);
			JsonObject b = new JsonObject();
			b.add("table_body", body);
			records.add(h);
			records.add(b);
			return ok(records);
		});

		s.api.on("POST", "/v1/assessment/set/score", (st, r) -> {
			JsonObject body = r.json();
			return putScore(st, str(body, "deploy_id"), str(body, "participant_id"), str(body, "score"), str(body, "remarks"), str(body, "expected_score"));
		});

		s.api.on("POST", "/v1/assessment/update/score/{}/{}", (st, r) -> {
			JsonObject body = r.json();
			return putScore(st, r.param(0), r.param(1), str(body, "score"), str(body, "remarks"), null);
		});

		// ------------------------------------------------------------ teacher, 2.5

		s.api.on("GET", "/v2/sections/list/{}", (st, r) -> {
			String uid = r.param(0);
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("sections")) {
				JsonObject section = e.getAsJsonObject();
				boolean advised = str(section, "adviser_id").equals(uid);
				boolean teaching = false;
				for (JsonObject cs : taught(st, uid)) teaching |= str(cs, "section_id").equals(str(section, "id"));
				if (!advised && !teaching) continue;
				JsonObject rec = new JsonObject();
				rec.addProperty("section_id", str(section, "id"));
				rec.addProperty("grade_level_id", str(section, "grade_level_id"));
				rec.addProperty("section", str(section, "section_name"));
				rec.addProperty("grade_level", str(section, "grade_level"));
				rec.addProperty("school_year", str(section, "school_year"));
				rec.addProperty("is_advised", advised ? "1" : "0");
				out.add(rec);
			}
			return ok(out);
		});

		// the adviser sees every course of the section, another teacher the courses taught
		s.api.on("GET", "/v2/quizzes/courses/{}/section/{}", (st, r) -> {
			String uid = r.param(0);
			JsonObject section = st.find("sections", "id", r.param(1));
			JsonArray out = new JsonArray();
			if (section == null) return ok(out);
			boolean advised = str(section, "adviser_id").equals(uid);
			for (JsonObject cs : sectionCourses(st, str(section, "id"))) {
				boolean teaching = CourseApi.teaches(cs, uid);
				if (!advised && !teaching) continue;
				JsonObject course = st.find("courses", "id", str(cs, "course_id"));
				JsonObject rec = new JsonObject();
				rec.addProperty("cs_id", str(cs, "id"));
				rec.addProperty("course_id", str(cs, "course_id"));
				rec.addProperty("section_id", str(section, "id"));
				rec.addProperty("grade_level_id", str(section, "grade_level_id"));
				rec.addProperty("details", course == null ? "" : str(course, "description"));
				rec.addProperty("course_name", course == null ? "" : str(course, "course_name"));
				rec.addProperty("section_name", str(section, "section_name"));
				rec.addProperty("grade_level_name", str(section, "grade_level"));
				rec.addProperty("is_teaching", teaching ? "1" : "0");
				out.add(rec);
			}
			return ok(out);
		});

		s.api.on("GET", "/v2/quizzes/list/result/types", (st, r) -> ok(st.list("result_types").deepCopy()));

		// quiz_id and result_type_id, when given, choose how that test's attempts make its score
		s.api.on("GET", "/v2/quizzes/deployed/search/course_section/{}", (st, r) -> {
			JsonObject cs = st.find("course_sections", "id", r.param(0));
			if (cs == null) return error("Class not found", "There is no course section with id " + r.param(0));
			String quizId = r.query.getOrDefault("quiz_id", "");
			String resultType = r.query.getOrDefault("result_type_id", "");
			if (!quizId.isEmpty() && !resultType.isEmpty()) {
				JsonObject d = CourseApi.deployment(st, quizId, str(cs, "id"));
				if (d != null && st.find("result_types", "id", resultType) != null) d.addProperty("result_type_id", resultType);
			}
			String search = r.query.getOrDefault("search", "").trim().toLowerCase(Locale.ENGLISH);
			return ok(gradeRecords(st, cs, search));
		});

		s.api.on("POST", "/v2/quizzes/course/assessment", (st, r) -> {
			JsonObject body = r.json();
			JsonArray scores = body.has("user_scores") && body.get("user_scores").isJsonArray() ? body.getAsJsonArray("user_scores") : new JsonArray();
			List<Object[]> changes = new ArrayList<>();
			for (JsonElement e : scores) {
				JsonObject given = e.getAsJsonObject();
				if (!given.has("score") || given.get("score").isJsonNull()) continue;
				JsonObject p = st.find("participants", "id", str(given, "participant_id"));
				JsonObject d = p == null ? null : CourseApi.deployment(st, str(given, "qid"), str(p, "cs_id"));
				if (d == null) return error("Update failed", "No test " + str(given, "qid") + " for participant " + str(given, "participant_id"));
				String problem = badScore(st, d, str(given, "score"));
				if (problem != null) return error("Update failed. Invalid grade", problem);
				changes.add(new Object[] { d, p, str(given, "score") });
			}
			for (Object[] c : changes) storeScore(st, (JsonObject) c[0], (JsonObject) c[1], (String) c[2], null, null);
			JsonObject rec = new JsonObject();
			rec.addProperty("message", changes.size() == 1 ? "Score updated" : changes.size() + " scores updated");
			return ok(rec);
		});

		// an offline test (no questions) whose scores the teacher enters; deployed next by the app
		s.api.on("POST", "/v2/grades/new/quiz/user/{}", (st, r) -> {
			JsonObject body = r.json();
			String name = str(body, "name").trim();
			double total = numberOf(str(body, "total_score"));
			if (name.isEmpty()) return error("Test not created", "The test needs a title");
			if (total <= 0) return error("Test not created", "The total score must be a number above 0");
			if (st.find("courses", "id", str(body, "course_id")) == null) return error("Test not created", "Unknown course " + str(body, "course_id"));
			JsonObject quiz = new JsonObject();
			quiz.addProperty("id", String.valueOf(st.nextId()));
			quiz.addProperty("user_id", r.param(0));
			quiz.addProperty("course_id", str(body, "course_id"));
			quiz.addProperty("name", name);
			quiz.addProperty("description", "");
			for (String key : new String[] { "general_instruction", "quiz_type_id", "course_period_id", "date_open", "date_close", "attempts",
					"time_limit", "passing_rate", "total_score", "password", "is_shuffle_answers", "is_forced_complete", "show_feedbacks",
					"allow_review", "show_score", "show_result", "is_graded" }) {
				quiz.addProperty(key, str(body, key));
			}
			quiz.addProperty("quiz_result_type_id", str(body, "result_type_id"));
			quiz.addProperty("quiz_shuffling_mode", str(body, "is_shuffle_questions"));
			quiz.addProperty("show_correct_answer", str(body, "show_correct_answers"));
			quiz.addProperty("quiz_stage_id", "3");
			quiz.addProperty("quiz_stage_name", "Summative");
			quiz.add("question_ids", body.has("question_ids") && body.get("question_ids").isJsonArray() ? body.getAsJsonArray("question_ids") : new JsonArray());
			quiz.addProperty("date_created", CourseApi.now());
			st.list("quizzes").add(quiz);
			JsonObject data = new JsonObject();
			data.addProperty("id", str(quiz, "id"));
			data.addProperty("name", name);
			JsonObject rec = new JsonObject();
			rec.addProperty("status", "Test created");
			rec.add("data", data);
			return ok(rec);
		});

		s.api.on("POST", "/v2/testbank/deploy/{}", (st, r) -> {
			JsonObject quiz = CourseApi.quiz(st, r.param(0));
			if (quiz == null) return error("Deploy failed", "There is no test with id " + r.param(0));
			JsonObject body = r.json();
			JsonArray ids = body.has("course_section_ids") && body.get("course_section_ids").isJsonArray() ? body.getAsJsonArray("course_section_ids") : new JsonArray();
			if (ids.size() == 0) return error("Deploy failed", "Choose at least one course section");
			int added = 0;
			for (JsonElement id : ids) {
				JsonObject cs = st.find("course_sections", "id", id.getAsString());
				if (cs == null) return error("Deploy failed", "There is no course section with id " + id.getAsString());
				if (CourseApi.deployment(st, str(quiz, "id"), str(cs, "id")) != null) continue;
				JsonObject d = new JsonObject();
				d.addProperty("id", String.valueOf(st.nextId()));
				d.addProperty("quiz_id", str(quiz, "id"));
				d.addProperty("cs_id", str(cs, "id"));
				d.addProperty("result_type_id", String.valueOf(Math.max(1, intOf(str(quiz, "quiz_result_type_id")))));
				d.addProperty("date_created", CourseApi.now());
				st.list("deployments").add(d);
				added++;
			}
			JsonObject data = new JsonObject();
			data.addProperty("id", str(quiz, "id"));
			JsonObject rec = new JsonObject();
			rec.addProperty("message", "Test deployed to " + added + " course section" + (added == 1 ? "" : "s"));
			rec.add("data", data);
			return ok(rec);
		});

		// the consolidated grades of a section (read by CoreApi on the API base URL)
		s.api.on("GET", "/v2/quizzes/grades/summary/class/{}", (st, r) -> {
			JsonObject section = st.find("sections", "id", r.param(0));
			if (section == null) return error("Section not found", "There is no section with id " + r.param(0));
			return ok(summary(st, section));
		});

		// ------------------------------------------------------------ web pages

		s.domain.on("GET", "/reports/webviewschoolgrades/{}", (st, r) -> StubServer.Response.html(reportPage(st, r.param(0))));
		s.domain.on("GET", "/gradebook/review/{}/{}/{}", (st, r) -> StubServer.Response.html(reviewPage(st, r.param(0), r.param(1), r.param(2))));
		// the old web grade books (gradebook.html for a teacher, gradebook-student.html), which name the user after '#'
		for (String path : new String[] { "/gradebook.html", "/gradebook-student.html" }) {
			s.domain.on("GET", path, (st, r) -> StubServer.Response.html(r.query.containsKey("userid") ? reportPage(st, r.query.get("userid")) : HASH_QUERY));
		}
	}

	// ---------------------------------------------------------------- scores

	/** A participant's score on a deployed test, with where it came from. */
	static class Mark {
		double score;
		double expected;
		String remarks = "";
		String date = "";
		String scoreId = "0";
	}

	/** The teacher's entered score if there is one, else the score the test's attempts give under the result type. */
	static Mark mark(Store st, JsonObject d, JsonObject p) {
		JsonObject stored = storedScore(st, str(d, "id"), str(p, "id"));
		if (stored != null) {
			Mark m = new Mark();
			m.score = numberOf(str(stored, "score"));
			m.expected = numberOf(str(stored, "expected"));
			m.remarks = str(stored, "remarks");
			m.date = str(stored, "date_modified");
			m.scoreId = str(stored, "id");
			return m;
		}
		JsonObject quiz = CourseApi.quiz(st, str(d, "quiz_id"));
		if (quiz == null) return null;
		List<JsonObject> done = CourseApi.finishedAttempts(st, str(quiz, "id"), str(d, "cs_id"), str(p, "user_id"));
		if (done.isEmpty()) return null;
		Mark m = new Mark();
		String type = str(d, "result_type_id");
		JsonObject chosen = done.get(done.size() - 1);
		if ("1".equals(type)) {
			for (JsonObject a : done) {
				if (CourseApi.score(st, quiz, a) > CourseApi.score(st, quiz, chosen)) chosen = a;
			}
			m.score = CourseApi.score(st, quiz, chosen);
		} else if ("2".equals(type)) {
			double sum = 0;
			for (JsonObject a : done) sum += CourseApi.score(st, quiz, a);
			m.score = round2(sum / done.size());
		} else if ("4".equals(type)) {
			chosen = done.get(0);
			m.score = CourseApi.score(st, quiz, chosen);
		} else {
			m.score = CourseApi.score(st, quiz, chosen);
		}
		m.date = str(chosen, "time_finish");
		m.scoreId = str(chosen, "id");
		m.remarks = passRemark(quiz, m.score, CourseApi.totalScore(st, quiz));
		return m;
	}

	static JsonObject storedScore(Store st, String deploymentId, String participantId) {
		for (JsonElement e : st.list("grade_scores")) {
			JsonObject g = e.getAsJsonObject();
			if (str(g, "deployment_id").equals(deploymentId) && str(g, "participant_id").equals(participantId)) return g;
		}
		return null;
	}

	/** null when the score is a number from 0 to the test's total. */
	static String badScore(Store st, JsonObject d, String score) {
		double total = CourseApi.totalScore(st, CourseApi.quiz(st, str(d, "quiz_id")));
		double value;
		try {
			value = Double.parseDouble(score.trim());
		} catch (NumberFormatException e) {
			return "The score must be a number";
		}
		if (value < 0) return "The score cannot be below 0";
		if (total > 0 && value > total) return "The score cannot be above the total of " + number(total);
		return null;
	}

	/** Sets (or replaces) the teacher's score; a null remarks or expected keeps what was stored. */
	static JsonObject storeScore(Store st, JsonObject d, JsonObject p, String score, String remarks, String expected) {
		JsonObject g = storedScore(st, str(d, "id"), str(p, "id"));
		if (g == null) {
			g = new JsonObject();
			g.addProperty("id", String.valueOf(st.nextId()));
			g.addProperty("deployment_id", str(d, "id"));
			g.addProperty("participant_id", str(p, "id"));
			g.addProperty("remarks", "");
			st.list("grade_scores").add(g);
		}
		g.addProperty("score", number(Double.parseDouble(score.trim())));
		if (remarks != null) g.addProperty("remarks", remarks);
		if (expected != null && numberOf(expected) > 0) g.addProperty("expected", number(numberOf(expected)));
		g.addProperty("date_modified", CourseApi.now());
		return g;
	}

	static StubServer.Response putScore(Store st, String deployId, String participantId, String score, String remarks, String expected) {
		JsonObject d = st.find("deployments", "id", deployId);
		JsonObject p = st.find("participants", "id", participantId);
		if (d == null || p == null || !str(p, "cs_id").equals(str(d, "cs_id"))) {
			return error("Score not saved", "No activity " + deployId + " for participant " + participantId);
		}
		String problem = badScore(st, d, score);
		if (problem != null) return error("Score not saved", problem);
		return ok(storeScore(st, d, p, score, remarks, expected).deepCopy());
	}

	// ---------------------------------------------------------------- grade book (2.5)

	/** One component of a course section's term: its tests and every student's scores on them. */
	static class ComponentGrades {
		JsonObject component;
		List<JsonObject> deployments = new ArrayList<>();
		double hps;
		/** per participant id: the marks of the tests, in deployment order (null = no score) */
		Map<String, List<Mark>> marks = new LinkedHashMap<>();

		double total(String pid) {
			double t = 0;
			for (Mark m : marks.get(pid)) t += m == null ? 0 : m.score;
			return t;
		}

		double ps(String pid) {
			return hps > 0 ? round2(total(pid) * 100 / hps) : 0;
		}

		double ws(String pid) {
			return round2(ps(pid) * intOf(str(component, "percentage")) / 100.0);
		}
	}

	/** The components of a course section in a term, each with its tests and scores. */
	static List<ComponentGrades> termGrades(Store st, JsonObject cs, String termId) {
		List<ComponentGrades> out = new ArrayList<>();
		for (JsonElement e : st.list("grade_components")) {
			ComponentGrades c = new ComponentGrades();
			c.component = e.getAsJsonObject();
			out.add(c);
		}
		if (out.isEmpty()) return out;
		List<JsonObject> students = CourseApi.studentsOf(st, cs);
		for (JsonObject d : gradedDeployments(st, str(cs, "id"))) {
			JsonObject quiz = CourseApi.quiz(st, str(d, "quiz_id"));
			if (!termOf(st, quiz).equals(termId)) continue;
			componentFor(st, out, quiz).deployments.add(d);
		}
		for (ComponentGrades c : out) {
			for (JsonObject d : c.deployments) c.hps += CourseApi.totalScore(st, CourseApi.quiz(st, str(d, "quiz_id")));
			for (JsonObject u : students) {
				JsonObject p = CourseApi.participant(st, str(cs, "id"), str(u, "id"));
				List<Mark> list = new ArrayList<>();
				for (JsonObject d : c.deployments) list.add(mark(st, d, p));
				c.marks.put(str(p, "id"), list);
			}
		}
		return out;
	}

	/** The component a test counts in: its quiz type, else the first online or offline component. */
	static ComponentGrades componentFor(Store st, List<ComponentGrades> components, JsonObject quiz) {
		for (ComponentGrades c : components) {
			if (str(c.component, "component_id").equals(str(quiz, "quiz_type_id"))) return c;
		}
		String wanted = online(st, quiz) ? "1" : "0";
		for (ComponentGrades c : components) {
			if (wanted.equals(str(c.component, "for_testguru"))) return c;
		}
		return components.get(0);
	}

	/** The term of a test: its course period, else the term its open date falls in, else the first. */
	static String termOf(Store st, JsonObject quiz) {
		String id = str(quiz, "course_period_id");
		if (st.find("terms", "id", id) != null) return id;
		long open = CourseApi.millis(str(quiz, "date_open"));
		for (JsonElement e : st.list("terms")) {
			JsonObject t = e.getAsJsonObject();
			if (open >= CourseApi.millis(str(t, "date_start")) && open <= CourseApi.millis(str(t, "date_end"))) return str(t, "id");
		}
		return st.list("terms").size() > 0 ? str(st.list("terms").get(0).getAsJsonObject(), "id") : "1";
	}

	static double initialGrade(List<ComponentGrades> components, String pid) {
		double g = 0;
		for (ComponentGrades c : components) g += c.ws(pid);
		return round2(g);
	}

	static boolean hasTests(List<ComponentGrades> components) {
		for (ComponentGrades c : components) {
			if (!c.deployments.isEmpty()) return true;
		}
		return false;
	}

	/** The transmuted (quarterly) grade of an initial grade: 60 gives 75, 100 gives 100, 0 gives 60. */
	static int transmute(double initial) {
		if (initial >= 60) return (int) Math.round(75 + (initial - 60) * 25 / 40.0);
		return (int) Math.round(60 + initial * 15 / 60.0);
	}

	/** The quarterly grade of a student in a term, or -1 when the term has no tests. */
	static int quarterly(List<ComponentGrades> components, String pid) {
		return hasTests(components) ? transmute(initialGrade(components, pid)) : -1;
	}

	/** records of the 2.5 grades: one entry per term (term, content), the last one with annual_grades. */
	static JsonArray gradeRecords(Store st, JsonObject cs, String search) {
		JsonArray records = new JsonArray();
		List<JsonObject> students = new ArrayList<>();
		for (JsonObject u : CourseApi.studentsOf(st, cs)) {
			if (search.isEmpty() || fullName(u).toLowerCase(Locale.ENGLISH).contains(search)) students.add(u);
		}
		Map<String, Map<String, Integer>> byStudent = new LinkedHashMap<>();
		for (JsonObject u : students) byStudent.put(str(u, "id"), new LinkedHashMap<>());
		JsonArray terms = st.list("terms");
		for (JsonElement te : terms) {
			JsonObject term = te.getAsJsonObject();
			List<ComponentGrades> components = termGrades(st, cs, str(term, "id"));
			JsonObject content = new JsonObject();
			JsonArray componentList = new JsonArray();
			JsonArray highest = new JsonArray();
			for (ComponentGrades c : components) {
				JsonObject comp = new JsonObject();
				comp.addProperty("course_id", str(cs, "course_id"));
				comp.addProperty("component_id", str(c.component, "component_id"));
				comp.addProperty("percentage", String.valueOf(intOf(str(c.component, "percentage"))));
				comp.addProperty("name", str(c.component, "name"));
				comp.addProperty("for_testguru", intOf(str(c.component, "for_testguru")));
				JsonArray tests = new JsonArray();
				JsonArray scores = new JsonArray();
				for (JsonObject d : c.deployments) {
					JsonObject quiz = CourseApi.quiz(st, str(d, "quiz_id"));
					JsonObject rt = st.find("result_types", "id", str(d, "result_type_id"));
					JsonObject t = new JsonObject();
					t.addProperty("deployment_id", intOf(str(d, "id")));
					t.addProperty("quiz_id", intOf(str(quiz, "id")));
					t.addProperty("cs_id", intOf(str(cs, "id")));
					t.addProperty("quiz_type_id", intOf(str(c.component, "component_id")));
					t.addProperty("result_type_id", intOf(str(d, "result_type_id")));
					t.addProperty("result_type", rt == null ? "" : str(rt, "name"));
					t.addProperty("name", str(quiz, "name"));
					t.addProperty("total_score", number(CourseApi.totalScore(st, quiz)));
					tests.add(t);
					JsonObject hs = new JsonObject();
					hs.addProperty("score", number(CourseApi.totalScore(st, quiz)));
					hs.addProperty("deployment_id", str(d, "id"));
					scores.add(hs);
				}
				JsonObject entry = new JsonObject();
				entry.add("component", comp);
				entry.add("test_list", tests);
				componentList.add(entry);
				JsonObject h = new JsonObject();
				h.add("scores", scores);
				h.addProperty("total", (int) Math.round(c.hps));
				h.addProperty("ps", c.deployments.isEmpty() ? 0 : 100);
				h.addProperty("ws", String.valueOf(intOf(str(c.component, "percentage"))));
				h.addProperty("component_id", str(c.component, "component_id"));
				highest.add(h);
			}
			JsonArray studentList = new JsonArray();
			for (JsonObject u : students) {
				JsonObject p = CourseApi.participant(st, str(cs, "id"), str(u, "id"));
				String pid = str(p, "id");
				JsonObject info = new JsonObject();
				info.addProperty("user_id", str(u, "id"));
				info.addProperty("participant_id", pid);
				info.addProperty("cs_id", str(cs, "id"));
				info.addProperty("AVATAR", str(u, "avatar"));
				info.addProperty("NAME", fullName(u));
				info.addProperty("gender", gender(st, u));
				JsonArray studentGrades = new JsonArray();
				for (ComponentGrades c : components) {
					JsonArray grades = new JsonArray();
					boolean forTestguru = "1".equals(str(c.component, "for_testguru"));
					for (int i = 0; i < c.deployments.size(); i++) {
						JsonObject d = c.deployments.get(i);
						Mark m = c.marks.get(pid).get(i);
						JsonObject quiz = CourseApi.quiz(st, str(d, "quiz_id"));
						JsonObject g = new JsonObject();
						g.addProperty("id", m == null ? "0" : m.scoreId);
						g.addProperty("deployment_id", str(d, "id"));
						g.addProperty("type_id", str(c.component, "component_id"));
						g.addProperty("quiz_id", str(quiz, "id"));
						g.addProperty("actual_result", m == null ? "0" : number(m.score));
						g.addProperty("expected_result", number(CourseApi.totalScore(st, quiz)));
						g.addProperty("remarks", m == null ? "" : m.remarks);
						g.addProperty("for_testguru", forTestguru ? "1" : "0");
						g.addProperty("participants_id", pid);
						grades.add(g);
					}
					JsonObject sg = new JsonObject();
					sg.add("grades", grades);
					sg.addProperty("total", round2(c.total(pid)));
					sg.addProperty("ps", c.ps(pid));
					sg.addProperty("ws", c.ws(pid));
					sg.addProperty("component_id", str(c.component, "component_id"));
					studentGrades.add(sg);
				}
				int q = quarterly(components, pid);
				JsonObject student = new JsonObject();
				student.add("student_info", info);
				student.add("student_grades", studentGrades);
				student.addProperty("initial_grade", initialGrade(components, pid));
				student.addProperty("quarterly_grade", q < 0 ? "0" : String.valueOf(q));
				studentList.add(student);
				if (q >= 0) byStudent.get(str(u, "id")).put(str(term, "id"), q);
			}
			content.add("component_list", componentList);
			content.add("highest_scores", highest);
			content.add("students", studentList);
			JsonObject rec = new JsonObject();
			rec.add("term", term.deepCopy());
			rec.add("content", content);
			records.add(rec);
		}
		// the overall grades: each term's quarterly grade and their average over the graded terms
		JsonArray annual = new JsonArray();
		for (JsonObject u : students) {
			Map<String, Integer> q = byStudent.get(str(u, "id"));
			JsonObject grades = new JsonObject();
			for (JsonElement te : terms) {
				String tid = str(te.getAsJsonObject(), "id");
				grades.addProperty(tid, q.containsKey(tid) ? String.valueOf(q.get(tid)) : "0");
			}
			JsonObject a = new JsonObject();
			a.addProperty("name", fullName(u));
			a.addProperty("annual_grade", average(q.values()));
			a.add("grades", grades);
			annual.add(a);
		}
		if (records.size() > 0) records.get(records.size() - 1).getAsJsonObject().add("annual_grades", annual);
		return records;
	}

	/** records of the consolidated grades of a section: courses, per term each student's quarterly grades, final averages. */
	static JsonObject summary(Store st, JsonObject section) {
		List<JsonObject> courses = sectionCourses(st, str(section, "id"));
		JsonArray courseNames = new JsonArray();
		for (JsonObject cs : courses) {
			JsonObject c = new JsonObject();
			c.addProperty("name", courseName(st, cs));
			courseNames.add(c);
		}
		List<JsonObject> students = new ArrayList<>();
		if (section.getAsJsonArray("student_ids") != null) {
			for (JsonElement id : section.getAsJsonArray("student_ids")) {
				JsonObject u = st.user(id.getAsString());
				if (u != null) students.add(u);
			}
		}
		students.sort((a, b) -> fullName(a).compareToIgnoreCase(fullName(b)));
		Map<String, List<Integer>> termAverages = new LinkedHashMap<>();
		for (JsonObject u : students) termAverages.put(str(u, "id"), new ArrayList<>());
		JsonArray termGradesOut = new JsonArray();
		for (JsonElement te : st.list("terms")) {
			JsonObject term = te.getAsJsonObject();
			Map<String, List<ComponentGrades>> perCourse = new LinkedHashMap<>();
			for (JsonObject cs : courses) perCourse.put(str(cs, "id"), termGrades(st, cs, str(term, "id")));
			JsonArray studentList = new JsonArray();
			for (JsonObject u : students) {
				JsonArray grades = new JsonArray();
				List<Integer> graded = new ArrayList<>();
				for (JsonObject cs : courses) {
					List<ComponentGrades> components = perCourse.get(str(cs, "id"));
					String pid = str(CourseApi.participant(st, str(cs, "id"), str(u, "id")), "id");
					int q = quarterly(components, pid);
					JsonObject g = new JsonObject();
					g.addProperty("course_name", courseName(st, cs));
					g.addProperty("initial_grade", number(initialGrade(components, pid)));
					g.addProperty("quarterly_grade", Math.max(0, q));
					grades.add(g);
					if (q >= 0) graded.add(q);
				}
				int avg = average(graded);
				if (!graded.isEmpty()) termAverages.get(str(u, "id")).add(avg);
				JsonObject info = new JsonObject();
				info.addProperty("id", str(u, "id"));
				info.addProperty("first_name", str(u, "firstname"));
				info.addProperty("last_name", str(u, "lastname"));
				info.addProperty("gender", gender(st, u));
				JsonObject s = new JsonObject();
				s.add("student_info", info);
				s.add("grades", grades);
				s.addProperty("average", avg);
				studentList.add(s);
			}
			JsonObject tg = new JsonObject();
			tg.addProperty("term_name", str(term, "name"));
			tg.add("students", studentList);
			termGradesOut.add(tg);
		}
		JsonArray finals = new JsonArray();
		for (JsonObject u : students) {
			JsonObject f = new JsonObject();
			f.addProperty("id", intOf(str(u, "id")));
			f.addProperty("average", average(termAverages.get(str(u, "id"))));
			finals.add(f);
		}
		JsonObject termCourses = new JsonObject();
		termCourses.add("courses", courseNames);
		JsonObject rec = new JsonObject();
		rec.add("term_courses", termCourses);
		rec.add("term_grades", termGradesOut);
		rec.add("final_grades", finals);
		return rec;
	}

	// ---------------------------------------------------------------- web pages

	static String reportPage(Store st, String uid) {
		JsonObject user = st.user(uid);
		StringBuilder h = new StringBuilder(page("School grades"));
		if (user == null) return h.append("<p>Unknown user.</p></body></html>").toString();
		JsonArray terms = st.list("terms");
		h.append("<h1>School grades</h1><p>").append(esc(str(st.data.getAsJsonObject("school"), "name"))).append(" &middot; ")
				.append(esc(str(user, "firstname") + " " + str(user, "lastname"))).append("</p>");
		if ("teacher".equalsIgnoreCase(str(user, "position"))) {
			List<JsonObject> shown = new ArrayList<>();
			for (JsonElement e : st.list("course_sections")) {
				JsonObject cs = e.getAsJsonObject();
				JsonObject section = st.find("sections", "id", str(cs, "section_id"));
				if (CourseApi.teaches(cs, uid) || (section != null && str(section, "adviser_id").equals(uid))) shown.add(cs);
			}
			if (shown.isEmpty()) h.append("<p>No classes.</p>");
			for (JsonObject cs : shown) {
				List<List<ComponentGrades>> perTerm = new ArrayList<>();
				for (JsonElement te : terms) perTerm.add(termGrades(st, cs, str(te.getAsJsonObject(), "id")));
				h.append("<h2>").append(esc(courseName(st, cs) + " - " + sectionName(st, cs))).append("</h2><table><tr><th>Student</th>");
				for (JsonElement te : terms) h.append("<th>").append(esc(str(te.getAsJsonObject(), "name"))).append("</th>");
				h.append("<th>Final</th></tr>");
				for (JsonObject u : CourseApi.studentsOf(st, cs)) {
					String pid = str(CourseApi.participant(st, str(cs, "id"), str(u, "id")), "id");
					h.append("<tr><td>").append(esc(fullName(u))).append("</td>");
					List<Integer> graded = new ArrayList<>();
					for (List<ComponentGrades> components : perTerm) {
						int q = quarterly(components, pid);
						if (q >= 0) graded.add(q);
						h.append("<td>").append(q < 0 ? "&ndash;" : String.valueOf(q)).append("</td>");
					}
					h.append("<td>").append(graded.isEmpty() ? "&ndash;" : String.valueOf(average(graded))).append("</td></tr>");
				}
				h.append("</table>");
			}
		} else {
			h.append("<table><tr><th>Course</th>");
			for (JsonElement te : terms) h.append("<th>").append(esc(str(te.getAsJsonObject(), "name"))).append("</th>");
			h.append("<th>Final</th></tr>");
			for (JsonObject cs : CourseApi.sectionsOf(st, uid)) {
				String pid = str(CourseApi.participant(st, str(cs, "id"), uid), "id");
				h.append("<tr><td>").append(esc(courseName(st, cs))).append("</td>");
				List<Integer> graded = new ArrayList<>();
				for (JsonElement te : terms) {
					int q = quarterly(termGrades(st, cs, str(te.getAsJsonObject(), "id")), pid);
					if (q >= 0) graded.add(q);
					h.append("<td>").append(q < 0 ? "&ndash;" : String.valueOf(q)).append("</td>");
				}
				h.append("<td>").append(graded.isEmpty() ? "&ndash;" : String.valueOf(average(graded))).append("</td></tr>");
			}
			h.append("</table>");
		}
		return h.append("</body></html>").toString();
	}

	static String reviewPage(Store st, String uid, String csId, String quizId) {
		JsonObject user = st.user(uid);
		JsonObject quiz = CourseApi.quiz(st, quizId);
		JsonObject cs = st.find("course_sections", "id", csId);
		StringBuilder h = new StringBuilder(page("Test review"));
		if (user == null || quiz == null || cs == null) return h.append("<p>Unknown student, test or class.</p></body></html>").toString();
		h.append("<h1>").append(esc(str(quiz, "name"))).append("</h1><p>").append(esc(fullName(user))).append(" &middot; ")
				.append(esc(courseName(st, cs) + " - " + sectionName(st, cs))).append("</p>");
		JsonObject d = CourseApi.deployment(st, quizId, csId);
		JsonObject p = CourseApi.participant(st, csId, uid);
		Mark m = d == null ? null : mark(st, d, p);
		double total = CourseApi.totalScore(st, quiz);
		h.append("<p class=\"score\">Score: ").append(m == null ? "not graded yet" : number(m.score) + " / " + number(total)).append("</p>");
		if (m != null && !m.remarks.isEmpty()) h.append("<p>Remarks: ").append(esc(m.remarks)).append("</p>");
		List<JsonObject> done = CourseApi.finishedAttempts(st, quizId, csId, uid);
		if (done.isEmpty()) {
			h.append(CourseApi.questionsOf(st, quiz).isEmpty() ? "<p>This test has no questions; its score is entered by the teacher.</p>" : "<p>No attempt yet.</p>");
			return h.append("</body></html>").toString();
		}
		JsonObject attempt = done.get(done.size() - 1);
		h.append("<p>Attempt ").append(esc(str(attempt, "attempt_no"))).append(" of ").append(done.size()).append(", finished ")
				.append(esc(CourseApi.shown(str(attempt, "time_finish")))).append(" (GMT)</p><ol>");
		for (JsonObject q : CourseApi.orderedQuestions(st, quiz, attempt)) {
			JsonObject answer = CourseApi.answerOf(attempt, q);
			String verdict = CourseApi.verdict(q, answer);
			h.append("<li class=\"").append(verdict).append("\"><div class=\"q\">").append(esc(str(q, "question_text"))).append("</div>");
			String given;
			String right;
			if (CourseApi.hasChoices(q)) {
				List<String> chosen = new ArrayList<>();
				List<String> correct = new ArrayList<>();
				for (JsonElement c : q.getAsJsonArray("choices")) {
					JsonObject choice = c.getAsJsonObject();
					if (CourseApi.chose(answer, choice)) chosen.add(str(choice, "text"));
					if ("1".equals(str(choice, "is_correct"))) correct.add(str(choice, "text"));
				}
				given = String.join(", ", chosen);
				right = String.join(", ", correct);
			} else {
				given = answer == null ? "" : str(answer, "text");
				right = String.join(" / ", CourseApi.accepted(q));
			}
			h.append("<div>Answer: ").append(given.isEmpty() ? "<i>no answer</i>" : esc(given)).append("</div>");
			if (!right.isEmpty()) h.append("<div>Correct answer: ").append(esc(right)).append("</div>");
			h.append("<div>Points: ").append(number(CourseApi.earned(q, answer))).append(" / ").append(esc(str(q, "points")))
					.append("unchecked".equals(verdict) ? " (to be checked)" : "").append("</div></li>");
		}
		return h.append("</ol></body></html>").toString();
	}

	/**
	 * The old web pages whose address names the user after '#', a part the browser keeps to the page: their script
	 * asks again with that part as the query.
	 */
	static final String HASH_QUERY = "<!DOCTYPE html><html><head><script>var q = location.hash.indexOf('?');"
			+ " if (q >= 0) location.replace(location.pathname + location.hash.substring(q));</script></head><body></body></html>";

	/** An old web page of a heading and a list. */
	static StubServer.Response listPage(String title, List<String> lines) {
		StringBuilder h = new StringBuilder(page(title)).append("<h1>").append(esc(title)).append("</h1><ul>");
		for (String line : lines) h.append("<li>").append(esc(line)).append("</li>");
		return StubServer.Response.html(h.append("</ul></body></html>").toString());
	}

	static String page(String title) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
				+ esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}table{border-collapse:collapse}"
				+ "td,th{border:1px solid #999;padding:4px 8px;text-align:center}td:first-child{text-align:left}"
				+ "li{margin-bottom:10px}.right{color:#2e7d32}.wrong{color:#c62828}.q{font-weight:bold}</style></head><body>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- small helpers

	/** The graded tests deployed to a course section, in deployment order. */
	static List<JsonObject> gradedDeployments(Store st, String csId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject d : CourseApi.deploymentsOf(st, csId)) {
			JsonObject quiz = CourseApi.quiz(st, str(d, "quiz_id"));
			if (quiz != null && !"0".equals(str(quiz, "is_graded"))) out.add(d);
		}
		out.sort((a, b) -> Integer.compare(intOf(str(a, "id")), intOf(str(b, "id"))));
		return out;
	}

	/** A test taken in the player (it has questions), as opposed to one graded by the teacher. */
	static boolean online(Store st, JsonObject quiz) {
		return !CourseApi.questionsOf(st, quiz).isEmpty();
	}

	static List<JsonObject> taught(Store st, String uid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : st.list("course_sections")) {
			if (CourseApi.teaches(e.getAsJsonObject(), uid)) out.add(e.getAsJsonObject());
		}
		return out;
	}

	/** The course sections of a section, by course name. */
	static List<JsonObject> sectionCourses(Store st, String sectionId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : st.list("course_sections")) {
			if (str(e.getAsJsonObject(), "section_id").equals(sectionId)) out.add(e.getAsJsonObject());
		}
		out.sort((a, b) -> courseName(st, a).compareToIgnoreCase(courseName(st, b)));
		return out;
	}

	static String courseName(Store st, JsonObject cs) {
		JsonObject course = st.find("courses", "id", str(cs, "course_id"));
		return course == null ? "" : str(course, "course_name");
	}

	static String sectionName(Store st, JsonObject cs) {
		JsonObject section = st.find("sections", "id", str(cs, "section_id"));
		return section == null ? "" : str(section, "section_name");
	}

	static String className(Store st, JsonObject cs) {
		return courseName(st, cs) + " - " + sectionName(st, cs);
	}

	static String fullName(JsonObject u) {
		return str(u, "lastname") + ", " + str(u, "firstname");
	}

	static String gender(Store st, JsonObject u) {
		JsonObject details = st.find("profiles", "user_id", str(u, "id"));
		return details == null ? "" : str(details, "gender");
	}

	static JsonObject column(String name, String title) {
		JsonObject c = new JsonObject();
		c.addProperty("column_name", name);
		c.addProperty("activity_name", title);
		c.addProperty("activity_type", "");
		c.addProperty("activity_type_id", "0");
		c.addProperty("deploy_id", "0");
		c.addProperty("item_id", "0");
		return c;
	}

	static String passRemark(JsonObject quiz, double score, double total) {
		if (total <= 0) return "";
		return score * 100 / total >= intOf(str(quiz, "passing_rate")) ? "Passed" : "Failed";
	}

	static int average(Iterable<Integer> values) {
		int n = 0;
		int sum = 0;
		for (int v : values) {
			sum += v;
			n++;
		}
		return n == 0 ? 0 : Math.round((float) sum / n);
	}
}
