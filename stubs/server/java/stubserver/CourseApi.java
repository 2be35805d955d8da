/* Part of the server stand-in: the course test player of both versions (a user's course sections,
 * the tests of a course, pre-run, run, saved and submitted answers, the score computed from the
 * answers, the results review) and the students of a course section. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;
import static stubserver.Store.str;

/**
 * Serves a course test player from the shared Store, through handlers on the domain and api
 * routers. They find the course sections a user teaches or is enrolled in, list the deployed tests
 * that have questions, and keep attempts in the quiz_attempts list. A pre-run reuses the attempt
 * in progress. Before that, openAttempt closes any started attempt whose time has run out.
 * Otherwise the pre-run checks the open and close dates and the attempt limit, then makes a new
 * attempt whose question order is shuffled when the test asks for it, seeded with the attempt id.
 * The run call starts the clock, and answer posts store chosen choice ids or typed text on the
 * attempt. Scores, results and review records are all recomputed from those stored answers.
 */
public class CourseApi {

	static final DateTimeFormatter SERVER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm a", Locale.ENGLISH);

	static final int TRUE_OR_FALSE = 1;
	static final int FILL_IN_THE_BLANKS = 2;
	static final int MULTIPLE_CHOICE = 3;

	static void register(StubServer s) {
		// the old web subjects page (/vsmart-class/subjects?id=): the user's classes
		s.domain.on("GET", "/vsmart-class/subjects", (st, r) -> {
			JsonObject user = st.user(r.query.getOrDefault("id", ""));
			if (user == null) return StubServer.Response.notFound();
			List<String> classes = new ArrayList<>();
			for (JsonObject cs : sectionsOf(st, str(user, "id"))) classes.add(GradeApi.className(st, cs) + ", " + str(cs, "schedule"));
			return GradeApi.listPage("Subjects of " + str(user, "firstname") + " " + str(user, "lastname"), classes);
		});

		// the course sections of a user (teacher: the ones taught, student: the ones of the sections enrolled in)
		s.api.on("GET", "/v2/courses/search/user/{}", (st, r) -> {
			JsonArray out = new JsonArray();
			for (JsonObject cs : sectionsOf(st, r.param(0))) out.add(courseRecord(st, cs));
			return ok(out);
		});

		s.api.on("GET", "/v2/courses/list/user/{}", (st, r) -> {
			JsonArray all = new JsonArray();
			for (JsonObject cs : sectionsOf(st, r.param(0))) all.add(courseRecord(st, cs));
			return ok(page(all, r.query.get("limit"), r.query.get("current_page")));
		});

		s.api.on("GET", "/v2/courses/studentsbycsid/{}", (st, r) -> {
			JsonObject cs = st.find("course_sections", "id", r.param(0));
			if (cs == null) return error("Course section not found", "There is no course section with id " + r.param(0));
			JsonObject section = st.find("sections", "id", str(cs, "section_id"));
			JsonArray out = new JsonArray();
			for (JsonObject u : studentsOf(st, cs)) {
				JsonObject details = st.find("profiles", "user_id", str(u, "id"));
				JsonObject rec = new JsonObject();
				rec.addProperty("id", str(u, "id"));
				rec.addProperty("first_name", str(u, "firstname"));
				rec.addProperty("last_name", str(u, "lastname"));
				rec.addProperty("level", section == null ? "" : str(section, "grade_level"));
				rec.addProperty("avatar", str(u, "avatar"));
				rec.addProperty("contact_number", details == null ? "" : str(details, "contact"));
				rec.addProperty("email", str(u, "email"));
				out.add(rec);
			}
			return ok(out);
		});

		// the tests deployed to the user's sections of a course that can be taken in the player
		s.api.on("GET", "/v2/courses/test/list/course/{}/user/{}", (st, r) -> {
			String courseId = r.param(0);
			String uid = r.param(1);
			String keyword = r.query.getOrDefault("search_keyword", "").trim().toLowerCase(Locale.ENGLISH);
			Set<String> seen = new HashSet<>();
			JsonArray all = new JsonArray();
			for (JsonObject cs : sectionsOf(st, uid)) {
				if (!str(cs, "course_id").equals(courseId)) continue;
				for (JsonObject d : deploymentsOf(st, str(cs, "id"))) {
					JsonObject quiz = quiz(st, str(d, "quiz_id"));
					if (quiz == null || questionsOf(st, quiz).isEmpty() || !seen.add(str(quiz, "id"))) continue;
					if (!keyword.isEmpty() && !str(quiz, "name").toLowerCase(Locale.ENGLISH).contains(keyword)
							&& !str(quiz, "description").toLowerCase(Locale.ENGLISH).contains(keyword)) continue;
					all.add(testRecord(st, quiz));
				}
			}
			return ok(page(all, r.query.get("limit"), r.query.get("current_page")));
		});

		s.api.on("POST", "/v2/quizzes/{}/prerun/search/user/{}/course_section/{}", (st, r) -> {
			String quizId = r.param(0);
			String uid = r.param(1);
			String csId = r.param(2);
			JsonObject quiz = quiz(st, quizId);
			String problem = checkTaker(st, quiz, uid, csId);
			if (problem != null) return error("Unable to take the test", problem);
			JsonObject attempt = openAttempt(st, quiz, uid, csId);
			if (attempt == null) {
				long open = millis(str(quiz, "date_open"));
				long close = millis(str(quiz, "date_close"));
				long now = System.currentTimeMillis();
				if (open > now) return error("The test is not open yet", "This test opens on " + shown(str(quiz, "date_open")) + ".");
				if (close > 0 && close <= now) return error("The test is closed", "This test closed on " + shown(str(quiz, "date_close")) + ".");
				int allowed = intOf(str(quiz, "attempts"));
				int taken = finishedAttempts(st, quizId, csId, uid).size();
				if (allowed > 0 && taken >= allowed) {
					return error("Quiz Attempts Exceeded", "You have used all " + allowed + " attempt" + (allowed == 1 ? "" : "s") + " of this test.");
				}
				attempt = newAttempt(st, quiz, uid, csId, taken + 1);
			}
			setRemaining(attempt, str(r.json(), "time_remaining"));
			JsonObject rec = runRecord(st, quiz, attempt);
			rec.add("data", quizData(st, quiz));
			rec.add("questions", playerQuestions(st, quiz, attempt));
			rec.addProperty("message", "");
			return ok(rec);
		});

		s.api.on("POST", "/v2/quizzes/{}/run/search/user/{}/course_section/{}", (st, r) -> {
			JsonObject quiz = quiz(st, r.param(0));
			String problem = checkTaker(st, quiz, r.param(1), r.param(2));
			if (problem != null) return error("Unable to take the test", problem);
			JsonObject attempt = openAttempt(st, quiz, r.param(1), r.param(2));
			if (attempt == null) return error("No test in progress", "Start the test again from the test list.");
			if (!attempt.has("started_ms")) {
				attempt.addProperty("started_ms", System.currentTimeMillis());
				attempt.addProperty("time_start", now());
			}
			setRemaining(attempt, str(r.json(), "time_remaining"));
			attempt.addProperty("date_modified", now());
			return ok(runRecord(st, quiz, attempt));
		});

		// is_finish "0": one answer saved while the test runs; "1": the whole test submitted and scored
		s.api.on("POST", "/v2/quizzes/{}/answers/add", (st, r) -> {
			JsonObject body = r.json();
			JsonObject quiz = quiz(st, r.param(0));
			String uid = str(body, "user_id");
			String csId = str(body, "cs_id");
			String problem = checkTaker(st, quiz, uid, csId);
			if (problem != null) return error("Answers not saved", problem);
			boolean finish = "1".equals(str(body, "is_finish"));
			JsonObject attempt = null;
			for (JsonObject a : attemptsOf(st, str(quiz, "id"), csId, uid)) {
				if (!"1".equals(str(a, "finished"))) attempt = a;
			}
			if (attempt == null) {
				// a submission that comes again after the test was closed gets the result it already has
				List<JsonObject> done = finishedAttempts(st, str(quiz, "id"), csId, uid);
				if (finish && !done.isEmpty()) return ok(answerRecord(st, quiz, done.get(done.size() - 1)));
				return error("No test in progress", "Start the test again from the test list.");
			}
			// answers that come in well after the time ran out are not taken
			boolean inTime = !attempt.has("started_ms") || remaining(attempt) > 0
					|| System.currentTimeMillis() - deadline(attempt) < 60_000L;
			if (inTime && body.has("answers") && body.get("answers").isJsonArray()) {
				saveAnswers(st, quiz, attempt, body.getAsJsonArray("answers"));
			}
			attempt.addProperty("date_modified", now());
			if (finish) finishAttempt(attempt);
			return ok(answerRecord(st, quiz, attempt));
		});

		s.api.on("GET", "/v2/quizzes/{}/test/review/user/{}/course_section/{}", (st, r) -> {
			JsonObject quiz = quiz(st, r.param(0));
			if (quiz == null) return error("Test not found", "There is no test with id " + r.param(0));
			List<JsonObject> done = finishedAttempts(st, str(quiz, "id"), r.param(2), r.param(1));
			if (done.isEmpty()) return error("No result yet", "This test has not been taken yet.");
			JsonObject attempt = done.get(done.size() - 1);
			JsonObject rec = new JsonObject();
			rec.addProperty("status", "success");
			rec.add("data", quizData(st, quiz));
			rec.add("questions", reviewQuestions(st, quiz, attempt));
			rec.addProperty("attempts_count", done.size());
			rec.add("test_result", result(st, quiz, attempt));
			return ok(rec);
		});
	}

	// ---------------------------------------------------------------- courses and sections

	/** The course sections of a user: those taught by a teacher, those of the sections a student is in. */
	static List<JsonObject> sectionsOf(Store st, String uid) {
		List<JsonObject> out = new ArrayList<>();
		JsonObject user = st.user(uid);
		if (user == null) return out;
		for (JsonElement e : st.list("course_sections")) {
			JsonObject cs = e.getAsJsonObject();
			if (teaches(cs, uid) || enrolled(st, cs, uid)) out.add(cs);
		}
		return out;
	}

	static boolean teaches(JsonObject cs, String uid) {
		return str(cs, "teacher_id").equals(uid);
	}

	static boolean enrolled(Store st, JsonObject cs, String uid) {
		JsonObject section = st.find("sections", "id", str(cs, "section_id"));
		return section != null && ProfileApi.contains(section.getAsJsonArray("student_ids"), uid);
	}

	/** The students of a course section, by last then first name. */
	static List<JsonObject> studentsOf(Store st, JsonObject cs) {
		List<JsonObject> out = new ArrayList<>();
		JsonObject section = st.find("sections", "id", str(cs, "section_id"));
		if (section == null || section.getAsJsonArray("student_ids") == null) return out;
		for (JsonElement id : section.getAsJsonArray("student_ids")) {
			JsonObject u = st.user(id.getAsString());
			if (u != null) out.add(u);
		}
		out.sort((a, b) -> {
			int c = str(a, "lastname").compareToIgnoreCase(str(b, "lastname"));
			return c != 0 ? c : str(a, "firstname").compareToIgnoreCase(str(b, "firstname"));
		});
		return out;
	}

	/** The participant record of a student in a course section (made on first use). */
	static JsonObject participant(Store st, String csId, String uid) {
		for (JsonElement e : st.list("participants")) {
			JsonObject p = e.getAsJsonObject();
			if (str(p, "cs_id").equals(csId) && str(p, "user_id").equals(uid)) return p;
		}
		JsonObject p = new JsonObject();
		p.addProperty("id", String.valueOf(st.nextId()));
		p.addProperty("cs_id", csId);
		p.addProperty("user_id", uid);
		st.list("participants").add(p);
		return p;
	}

	static JsonObject courseRecord(Store st, JsonObject cs) {
		JsonObject course = st.find("courses", "id", str(cs, "course_id"));
		JsonObject section = st.find("sections", "id", str(cs, "section_id"));
		if (course == null) course = new JsonObject();
		if (section == null) section = new JsonObject();
		JsonObject rec = new JsonObject();
		rec.addProperty("course_id", str(cs, "course_id"));
		rec.addProperty("course_name", str(course, "course_name"));
		rec.addProperty("initial", str(course, "initial"));
		rec.addProperty("description", str(course, "description"));
		rec.addProperty("course_code", str(course, "course_code"));
		rec.addProperty("cs_id", str(cs, "id"));
		rec.addProperty("section_id", str(cs, "section_id"));
		rec.addProperty("section_name", str(section, "section_name"));
		rec.addProperty("schedule", str(cs, "schedule"));
		rec.addProperty("venue", str(cs, "venue"));
		rec.addProperty("grade_level", str(section, "grade_level"));
		rec.addProperty("grade_level_id", str(section, "grade_level_id"));
		rec.addProperty("school_level", str(section, "school_level"));
		rec.addProperty("school_level_id", str(section, "school_level_id"));
		return rec;
	}

	/** records of a paged list: {data:[...], pagination:{current_page, total_filtered, total_items, total_pages}} */
	static JsonObject page(JsonArray all, String limitText, String pageText) {
		int limit = intOf(limitText);
		int current = Math.max(1, intOf(pageText));
		int total = all.size();
		int pages = limit > 0 ? (total + limit - 1) / limit : (total > 0 ? 1 : 0);
		JsonArray data = new JsonArray();
		int from = limit > 0 ? (current - 1) * limit : 0;
		int to = limit > 0 ? Math.min(total, from + limit) : total;
		for (int i = from; i < to; i++) data.add(all.get(i));
		JsonObject pagination = new JsonObject();
		pagination.addProperty("current_page", String.valueOf(current));
		pagination.addProperty("total_filtered", total);
		pagination.addProperty("total_items", total);
		pagination.addProperty("total_pages", pages);
		JsonObject rec = new JsonObject();
		rec.add("data", data);
		rec.add("pagination", pagination);
		return rec;
	}

	// ---------------------------------------------------------------- tests and questions

	/** A test: one of the course tests or one made in the Test Guru bank (same fields). */
	static JsonObject quiz(Store st, String id) {
		JsonObject quiz = st.find("quizzes", "id", id);
		return quiz != null ? quiz : st.find("tg_quizzes", "id", id);
	}

	static JsonObject question(Store st, String id) {
		JsonObject q = st.find("questions", "id", id);
		return q != null ? q : st.find("tg_questions", "id", id);
	}

	static List<JsonObject> deploymentsOf(Store st, String csId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : st.list("deployments")) {
			if (str(e.getAsJsonObject(), "cs_id").equals(csId)) out.add(e.getAsJsonObject());
		}
		return out;
	}

	static JsonObject deployment(Store st, String quizId, String csId) {
		for (JsonObject d : deploymentsOf(st, csId)) {
			if (str(d, "quiz_id").equals(quizId)) return d;
		}
		return null;
	}

	static List<JsonObject> questionsOf(Store st, JsonObject quiz) {
		List<JsonObject> out = new ArrayList<>();
		JsonArray ids = quiz.getAsJsonArray("question_ids");
		if (ids == null) return out;
		for (JsonElement id : ids) {
			JsonObject q = question(st, id.getAsString());
			if (q != null) out.add(q);
		}
		return out;
	}

	/** The test's total: the sum of its questions' points, or the total entered for a test without questions. */
	static double totalScore(Store st, JsonObject quiz) {
		List<JsonObject> questions = questionsOf(st, quiz);
		if (questions.isEmpty()) return numberOf(str(quiz, "total_score"));
		double total = 0;
		for (JsonObject q : questions) total += numberOf(str(q, "points"));
		return total;
	}

	static int typeOf(JsonObject q) {
		return intOf(str(q, "question_type_id"));
	}

	static boolean hasChoices(JsonObject q) {
		return typeOf(q) == TRUE_OR_FALSE || typeOf(q) == MULTIPLE_CHOICE;
	}

	/** Typed answers that are checked against the accepted answers. */
	static boolean isChecked(JsonObject q) {
		return typeOf(q) == FILL_IN_THE_BLANKS || str(q, "question_type_name").toLowerCase(Locale.ENGLISH).contains("identification");
	}

	/** The test list entry (getTestsV2). */
	static JsonObject testRecord(Store st, JsonObject quiz) {
		JsonObject rec = new JsonObject();
		rec.addProperty("id", str(quiz, "id"));
		rec.addProperty("name", str(quiz, "name"));
		rec.addProperty("general_instruction", str(quiz, "general_instruction"));
		rec.addProperty("quiz_settings_id", str(quiz, "id"));
		rec.addProperty("description", str(quiz, "description"));
		rec.addProperty("quiz_category_id", "1");
		rec.addProperty("quiz_category_name", "Quiz");
		rec.addProperty("difficulty_level_id", "2");
		rec.addProperty("date_open", str(quiz, "date_open"));
		rec.addProperty("date_close", str(quiz, "date_close"));
		rec.addProperty("formatted_date_open", shown(str(quiz, "date_open")));
		rec.addProperty("formatted_date_close", shown(str(quiz, "date_close")));
		rec.addProperty("attempts", String.valueOf(intOf(str(quiz, "attempts"))));
		rec.addProperty("quiz_shuffling_mode", flag(quiz, "quiz_shuffling_mode"));
		rec.addProperty("is_shuffle_answers", flag(quiz, "is_shuffle_answers"));
		rec.addProperty("total_score", number(totalScore(st, quiz)));
		rec.addProperty("time_limit", timeLimit(quiz));
		rec.addProperty("is_forced_complete", flag(quiz, "is_forced_complete"));
		rec.addProperty("password", str(quiz, "password"));
		rec.addProperty("is_graded", flag(quiz, "is_graded"));
		rec.addProperty("show_feedbacks", flag(quiz, "show_feedbacks"));
		rec.addProperty("allow_review", flag(quiz, "allow_review"));
		rec.addProperty("passing_rate", String.valueOf(intOf(str(quiz, "passing_rate"))));
		rec.addProperty("quiz_stage_name", str(quiz, "quiz_stage_name"));
		rec.addProperty("item_count", String.valueOf(questionsOf(st, quiz).size()));
		rec.addProperty("date_created", str(quiz, "date_created"));
		return rec;
	}

	/** The test settings of the pre-run and review answers (records.data). */
	static JsonObject quizData(Store st, JsonObject quiz) {
		JsonObject rec = testRecord(st, quiz);
		rec.addProperty("quiz_type_id", String.valueOf(intOf(str(quiz, "quiz_type_id"))));
		rec.addProperty("quiz_result_type_id", String.valueOf(Math.max(1, intOf(str(quiz, "quiz_result_type_id")))));
		rec.addProperty("learning_skills_id", "1");
		rec.addProperty("show_score", flag(quiz, "show_score"));
		rec.addProperty("show_result", flag(quiz, "show_result"));
		rec.addProperty("show_correct_answer", flag(quiz, "show_correct_answer"));
		rec.addProperty("quiz_stage_id", String.valueOf(Math.max(1, intOf(str(quiz, "quiz_stage_id")))));
		return rec;
	}

	/** A reason why the user can't take this test in this course section, or null. */
	static String checkTaker(Store st, JsonObject quiz, String uid, String csId) {
		if (quiz == null) return "This test no longer exists.";
		JsonObject cs = st.find("course_sections", "id", csId);
		if (cs == null || st.user(uid) == null) return "Unknown course section or user.";
		if (deployment(st, str(quiz, "id"), csId) == null) return "This test is not deployed to your course.";
		if (!enrolled(st, cs, uid)) return "Only the students of this course can take the test.";
		if (questionsOf(st, quiz).isEmpty()) return "This test has no questions to answer.";
		return null;
	}

	// ---------------------------------------------------------------- attempts

	static List<JsonObject> attemptsOf(Store st, String quizId, String csId, String uid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : st.list("quiz_attempts")) {
			JsonObject a = e.getAsJsonObject();
			if (str(a, "quiz_id").equals(quizId) && str(a, "cs_id").equals(csId) && str(a, "user_id").equals(uid)) out.add(a);
		}
		out.sort((a, b) -> Integer.compare(intOf(str(a, "attempt_no")), intOf(str(b, "attempt_no"))));
		return out;
	}

	static List<JsonObject> finishedAttempts(Store st, String quizId, String csId, String uid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a : attemptsOf(st, quizId, csId, uid)) {
			if ("1".equals(str(a, "finished"))) out.add(a);
		}
		return out;
	}

	/** The attempt in progress; one whose time has run out is closed (scored from its saved answers) first. */
	static JsonObject openAttempt(Store st, JsonObject quiz, String uid, String csId) {
		for (JsonObject a : attemptsOf(st, str(quiz, "id"), csId, uid)) {
			if ("1".equals(str(a, "finished"))) continue;
			if (a.has("started_ms") && remaining(a) <= 0) {
				finishAttempt(a);
				a.addProperty("time_finish", SERVER_DATE.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(deadline(a)), ZoneOffset.UTC)));
				continue;
			}
			return a;
		}
		return null;
	}

	static JsonObject newAttempt(Store st, JsonObject quiz, String uid, String csId, int number) {
		JsonObject a = new JsonObject();
		int id = st.nextId();
		a.addProperty("id", String.valueOf(id));
		a.addProperty("quiz_id", str(quiz, "id"));
		a.addProperty("cs_id", csId);
		a.addProperty("user_id", uid);
		a.addProperty("participants_id", str(participant(st, csId, uid), "id"));
		a.addProperty("attempt_no", String.valueOf(number));
		a.addProperty("finished", "0");
		// a test without a time limit may run for a day
		long limit = seconds(timeLimit(quiz));
		a.addProperty("limit_s", limit > 0 ? limit : 86400);
		a.addProperty("time_start", "");
		a.addProperty("time_finish", "");
		a.addProperty("date_created", now());
		a.addProperty("date_modified", now());
		a.add("answers", new JsonObject());
		// the question order of this attempt (shuffled when the test says so)
		List<String> order = new ArrayList<>();
		for (JsonObject q : questionsOf(st, quiz)) order.add(str(q, "id"));
		if ("1".equals(str(quiz, "quiz_shuffling_mode"))) Collections.shuffle(order, new Random(id));
		JsonArray o = new JsonArray();
		for (String q : order) o.add(q);
		a.add("order", o);
		st.list("quiz_attempts").add(a);
		return a;
	}

	/** Seconds left on an attempt (the whole limit before it is run). */
	static long remaining(JsonObject a) {
		long limit = a.has("limit_s") ? a.get("limit_s").getAsLong() : 0;
		if (!a.has("started_ms")) return limit;
		return Math.max(0, (deadline(a) - System.currentTimeMillis()) / 1000);
	}

	static long deadline(JsonObject a) {
		return a.get("started_ms").getAsLong() + a.get("limit_s").getAsLong() * 1000L;
	}

	/** A time the app saved when the connection dropped ("HH:MM:SS") restarts the clock from it. */
	static void setRemaining(JsonObject a, String hms) {
		if (hms == null || hms.trim().isEmpty() || !a.has("started_ms")) return;
		long left = Math.min(seconds(hms.trim()), a.get("limit_s").getAsLong());
		a.addProperty("started_ms", System.currentTimeMillis() - (a.get("limit_s").getAsLong() - left) * 1000L);
	}

	static void finishAttempt(JsonObject a) {
		a.addProperty("finished", "1");
		a.addProperty("time_finish", now());
		if (str(a, "time_start").isEmpty()) a.addProperty("time_start", str(a, "date_created"));
		a.addProperty("date_modified", now());
	}

	/** The answers of the app's body stored on the attempt: chosen choice ids, or the typed text. */
	static void saveAnswers(Store st, JsonObject quiz, JsonObject attempt, JsonArray answers) {
		JsonObject saved = attempt.getAsJsonObject("answers");
		for (JsonElement e : answers) {
			if (!e.isJsonObject()) continue;
			JsonObject given = e.getAsJsonObject();
			String qid = str(given, "question_id");
			if (!ProfileApi.contains(quiz.getAsJsonArray("question_ids"), qid)) continue;
			JsonObject q = question(st, qid);
			if (q == null) continue;
			JsonObject answer = new JsonObject();
			JsonArray chosen = new JsonArray();
			String text = "";
			String raw = str(given, "question_answer_text");
			if (hasChoices(q)) {
				JsonArray choices = null;
				if (given.has("user_choice") && given.get("user_choice").isJsonArray()) {
					choices = given.getAsJsonArray("user_choice");
				} else if (raw.trim().startsWith("[")) {
					choices = JsonParser.parseString(raw).getAsJsonArray();
				}
				if (choices != null) {
					for (JsonElement c : choices) {
						if (c.isJsonObject()) {
							JsonObject choice = c.getAsJsonObject();
							if ("1".equals(str(choice, "user_choice")) && choiceOf(q, str(choice, "id")) != null) chosen.add(str(choice, "id"));
						} else if (choiceOf(q, c.getAsString()) != null) {
							chosen.add(c.getAsString());
						}
					}
				}
			} else {
				text = raw;
			}
			answer.add("choices", chosen);
			answer.addProperty("text", text);
			answer.addProperty("time_spent", str(given, "time_spent"));
			saved.add(qid, answer);
		}
	}

	static JsonObject choiceOf(JsonObject q, String id) {
		JsonArray choices = q.getAsJsonArray("choices");
		if (choices == null) return null;
		for (JsonElement c : choices) {
			if (str(c.getAsJsonObject(), "id").equals(id)) return c.getAsJsonObject();
		}
		return null;
	}

	static JsonObject answerOf(JsonObject attempt, JsonObject q) {
		JsonObject answers = attempt.getAsJsonObject("answers");
		return answers != null && answers.has(str(q, "id")) ? answers.getAsJsonObject(str(q, "id")) : null;
	}

	static boolean answered(JsonObject q, JsonObject answer) {
		if (answer == null) return false;
		if (hasChoices(q)) return answer.has("choices") && answer.getAsJsonArray("choices").size() > 0;
		return !str(answer, "text").trim().isEmpty();
	}

	/** "right", "wrong", "blank" or "unchecked" (a typed answer that no rule checks). */
	static String verdict(JsonObject q, JsonObject answer) {
		if (!answered(q, answer)) return "blank";
		if (hasChoices(q)) {
			Set<String> correct = new HashSet<>();
			for (JsonElement c : q.getAsJsonArray("choices")) {
				if ("1".equals(str(c.getAsJsonObject(), "is_correct"))) correct.add(str(c.getAsJsonObject(), "id"));
			}
			Set<String> chosen = new HashSet<>();
			for (JsonElement c : answer.getAsJsonArray("choices")) chosen.add(c.getAsString());
			return chosen.equals(correct) ? "right" : "wrong";
		}
		if (!isChecked(q)) return "unchecked";
		String given = str(answer, "text").trim();
		boolean caseSensitive = "1".equals(str(q, "is_case_sensitive"));
		for (String accepted : accepted(q)) {
			if (caseSensitive ? accepted.trim().equals(given) : accepted.trim().equalsIgnoreCase(given)) return "right";
		}
		return "wrong";
	}

	static List<String> accepted(JsonObject q) {
		List<String> out = new ArrayList<>();
		for (String a : str(q, "correct_answer").split(",")) {
			if (!a.trim().isEmpty()) out.add(a.trim());
		}
		return out;
	}

	/** The points a question earns: all of them for a right answer, none otherwise. */
	static double earned(JsonObject q, JsonObject answer) {
		return "right".equals(verdict(q, answer)) ? numberOf(str(q, "points")) : 0;
	}

	/** The score of an attempt, computed from its answers. */
	static double score(Store st, JsonObject quiz, JsonObject attempt) {
		double total = 0;
		for (JsonObject q : questionsOf(st, quiz)) total += earned(q, answerOf(attempt, q));
		return total;
	}

	/** test_result: {total_score, general_score, passing_score, no_of_...} */
	static JsonObject result(Store st, JsonObject quiz, JsonObject attempt) {
		int right = 0;
		int answered = 0;
		int blank = 0;
		int unchecked = 0;
		List<JsonObject> questions = questionsOf(st, quiz);
		for (JsonObject q : questions) {
			String v = verdict(q, answerOf(attempt, q));
			if ("blank".equals(v)) {
				blank++;
				continue;
			}
			answered++;
			if ("right".equals(v)) right++;
			if ("unchecked".equals(v)) unchecked++;
		}
		double general = totalScore(st, quiz);
		JsonObject r = new JsonObject();
		r.addProperty("total_score", round2(score(st, quiz, attempt)));
		r.addProperty("general_score", round2(general));
		r.addProperty("passing_score", round2(general * intOf(str(quiz, "passing_rate")) / 100.0));
		r.addProperty("no_of_correct_answers", right);
		r.addProperty("no_of_answered_questions", answered);
		r.addProperty("no_of_not_answered", blank);
		r.addProperty("no_of_questions", questions.size());
		r.addProperty("no_of_unchecked", unchecked);
		return r;
	}

	static JsonObject attemptRecord(Store st, JsonObject quiz, JsonObject a) {
		JsonObject rec = new JsonObject();
		rec.addProperty("id", str(a, "id"));
		rec.addProperty("quiz_id", str(a, "quiz_id"));
		rec.addProperty("participants_id", str(a, "participants_id"));
		rec.addProperty("score", round2(score(st, quiz, a)));
		rec.addProperty("time_start", str(a, "time_start"));
		rec.addProperty("time_finish", str(a, "time_finish"));
		rec.addProperty("date_created", str(a, "date_created"));
		rec.addProperty("date_modified", str(a, "date_modified"));
		rec.addProperty("is_deleted", 0);
		return rec;
	}

	/** records of the pre-run and run answers: status, time_remaining (seconds), attempt, attempts_count. */
	static JsonObject runRecord(Store st, JsonObject quiz, JsonObject attempt) {
		JsonObject rec = new JsonObject();
		rec.addProperty("status", "success");
		rec.addProperty("time_remaining", String.valueOf(remaining(attempt)));
		rec.add("attempt", attemptRecord(st, quiz, attempt));
		rec.addProperty("attempts_count", intOf(str(attempt, "attempt_no")));
		return rec;
	}

	/** records of an answers post: status "Quiz info." and the result so far. */
	static JsonObject answerRecord(Store st, JsonObject quiz, JsonObject attempt) {
		JsonObject rec = new JsonObject();
		rec.addProperty("status", "Quiz info.");
		rec.addProperty("message", "1".equals(str(attempt, "finished")) ? "Test submitted" : "Answer saved");
		rec.add("attempt", attemptRecord(st, quiz, attempt));
		rec.add("test_result", result(st, quiz, attempt));
		return rec;
	}

	static List<JsonObject> orderedQuestions(Store st, JsonObject quiz, JsonObject attempt) {
		List<JsonObject> questions = questionsOf(st, quiz);
		JsonArray order = attempt.getAsJsonArray("order");
		if (order == null) return questions;
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement id : order) {
			for (JsonObject q : questions) {
				if (str(q, "id").equals(id.getAsString())) out.add(q);
			}
		}
		for (JsonObject q : questions) {
			if (!out.contains(q)) out.add(q);
		}
		return out;
	}

	static JsonArray images(JsonObject q) {
		JsonArray out = new JsonArray();
		JsonArray images = q.getAsJsonArray("images");
		if (images == null) return out;
		for (int i = 0; i < images.size(); i++) {
			JsonObject img = new JsonObject();
			img.addProperty("index", i);
			img.addProperty("image", images.get(i).getAsString());
			out.add(img);
		}
		return out;
	}

	static int correctCount(JsonObject q) {
		int n = 0;
		for (JsonElement c : q.getAsJsonArray("choices")) {
			if ("1".equals(str(c.getAsJsonObject(), "is_correct"))) n++;
		}
		return n;
	}

	/** One choice as the player and the review read it; is_correct is shown only once the test is over. */
	static JsonObject choiceRecord(JsonObject q, JsonObject c, int order, boolean reveal, boolean chosen, boolean chosenAsText) {
		JsonObject rec = new JsonObject();
		rec.addProperty("id", intOf(str(c, "id")));
		rec.addProperty("question_id", intOf(str(q, "id")));
		rec.addProperty("text", str(c, "text"));
		rec.addProperty("suggestive_feedback", str(c, "suggestive_feedback"));
		rec.addProperty("is_correct", reveal && "1".equals(str(c, "is_correct")) ? 1 : 0);
		rec.addProperty("order_number", order);
		rec.addProperty("question_choice_image", str(c, "image"));
		rec.addProperty("is_deleted", 0);
		rec.addProperty("date_created", "2025-08-01 07:00:00");
		rec.addProperty("date_modified", "2025-08-01 07:00:00");
		if (chosenAsText) rec.addProperty("user_choice", chosen ? "1" : "0");
		else rec.addProperty("user_choice", chosen ? 1 : 0);
		return rec;
	}

	static boolean chose(JsonObject answer, JsonObject c) {
		if (answer == null || !answer.has("choices")) return false;
		for (JsonElement id : answer.getAsJsonArray("choices")) {
			if (id.getAsString().equals(str(c, "id"))) return true;
		}
		return false;
	}

	/** The questions of the pre-run, with what this attempt has saved so far. */
	static JsonArray playerQuestions(Store st, JsonObject quiz, JsonObject attempt) {
		JsonArray out = new JsonArray();
		for (JsonObject q : orderedQuestions(st, quiz, attempt)) {
			JsonObject answer = answerOf(attempt, q);
			JsonObject rec = questionHead(q);
			JsonArray choices = new JsonArray();
			if (hasChoices(q)) {
				rec.addProperty("number_of_correct_answers", correctCount(q));
				int n = 1;
				for (JsonElement c : q.getAsJsonArray("choices")) {
					choices.add(choiceRecord(q, c.getAsJsonObject(), n++, false, chose(answer, c.getAsJsonObject()), false));
				}
			} else if (answered(q, answer)) {
				JsonObject typed = new JsonObject();
				typed.addProperty("text", str(answer, "text"));
				choices.add(typed);
			}
			rec.add("question_choices", choices);
			out.add(rec);
		}
		return out;
	}

	/** The questions of the review, with the answers given, the right answers and the points earned. */
	static JsonArray reviewQuestions(Store st, JsonObject quiz, JsonObject attempt) {
		JsonArray out = new JsonArray();
		boolean v25 = st.version.contains("2.5");
		for (JsonObject q : orderedQuestions(st, quiz, attempt)) {
			JsonObject answer = answerOf(attempt, q);
			JsonObject rec = questionHead(q);
			rec.addProperty("correct_answer", hasChoices(q) ? "" : String.join(",", accepted(q)));
			rec.addProperty("score", number(earned(q, answer)));
			JsonArray feedbacks = new JsonArray();
			JsonObject fb = new JsonObject();
			fb.addProperty("general_feedback", str(q, "general_feedback"));
			fb.addProperty("wrong_answer_feedback", str(q, "wrong_answer_feedback"));
			fb.addProperty("correct_answer_feedback", str(q, "correct_answer_feedback"));
			feedbacks.add(fb);
			rec.add("feedbacks", feedbacks);
			String typed = answer == null ? "" : str(answer, "text");
			if (hasChoices(q)) {
				rec.addProperty("number_of_correct_answers", correctCount(q));
				JsonArray choices = new JsonArray();
				int n = 1;
				for (JsonElement c : q.getAsJsonArray("choices")) {
					choices.add(choiceRecord(q, c.getAsJsonObject(), n++, true, chose(answer, c.getAsJsonObject()), true));
				}
				rec.add("question_choices", choices);
			} else if (v25 && isChecked(q)) {
				// 2.5 reads identification and fill-in-the-blank answers from the first choice's text
				JsonArray choices = new JsonArray();
				JsonObject t = new JsonObject();
				t.addProperty("text", typed);
				choices.add(t);
				rec.add("question_choices", choices);
			} else {
				// the other typed answers are read as the text of question_choices itself
				rec.addProperty("question_choices", typed);
			}
			out.add(rec);
		}
		return out;
	}

	static JsonObject questionHead(JsonObject q) {
		JsonObject rec = new JsonObject();
		rec.addProperty("question_id", str(q, "id"));
		rec.addProperty("question_type_id", str(q, "question_type_id"));
		rec.addProperty("question_type_name", str(q, "question_type_name"));
		rec.addProperty("question_text", str(q, "question_text"));
		rec.addProperty("points", str(q, "points"));
		rec.addProperty("is_case_sensitive", "1".equals(str(q, "is_case_sensitive")) ? "1" : "0");
		rec.add("question_images", images(q));
		return rec;
	}

	// ---------------------------------------------------------------- small helpers

	static String now() {
		return SERVER_DATE.format(LocalDateTime.now(ZoneOffset.UTC));
	}

	/** A server date ("yyyy-MM-dd HH:mm:ss", GMT) in milliseconds, or 0 when empty or unreadable. */
	static long millis(String date) {
		try {
			return LocalDateTime.parse(date.trim(), SERVER_DATE).toInstant(ZoneOffset.UTC).toEpochMilli();
		} catch (Exception e) {
			return 0;
		}
	}

	/** A server date as the lists show it ("Aug 01, 2025 08:00 AM"), "" when there is none. */
	static String shown(String date) {
		long ms = millis(date);
		if (ms == 0) return "";
		return SHOWN_DATE.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneOffset.UTC));
	}

	static String timeLimit(JsonObject quiz) {
		String t = str(quiz, "time_limit");
		return t.matches("\\d+:\\d\\d:\\d\\d") ? t : "00:00:00";
	}

	static long seconds(String hms) {
		String[] p = hms.split(":");
		if (p.length != 3) return 0;
		try {
			return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String flag(JsonObject o, String key) {
		return "1".equals(str(o, key)) ? "1" : "0";
	}

	static int intOf(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double numberOf(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	/** A number as text without a trailing ".0": 8.0 gives "8", 7.5 gives "7.5". */
	static String number(double d) {
		double r = round2(d);
		return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
	}
}
