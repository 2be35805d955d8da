/* Part of the server stand-in: Test Guru's question bank of both versions (packages, question types, levels and
 * skills, a teacher's questions per course and package with tags, competency codes, choices and uploaded images,
 * the groups and statistics of the bank, the old v1 question calls) and the package, type and question pictures on
 * the domain. Questions and tests are the shared "questions" and "quizzes" that the course player and the gradebook
 * read; TestGuruTestApi serves the tests, their PDF and their review. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.CourseApi.intOf;
import static stubserver.CourseApi.numberOf;
import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;
import static stubserver.Store.str;

public class TestGuruApi {

	static final int TRUE_OR_FALSE = 1;
	static final int FILL_IN_THE_BLANKS = 2;
	static final int MULTIPLE_CHOICE = 3;

	/** Question images as uploaded, under the domain (the app asks for "{DOMAIN}/" + the image path). */
	static final String IMAGE_DIR = "/uploads/testguru/questions/";
	/** Generated test PDFs, under the domain (the app asks for "{DOMAIN}" + the filename). */
	static final String PDF_DIR = "/files/testguru/";
	static final String PACKAGE_ICON_DIR = "/img/testguru_icons/package/";
	static final String TYPE_ICON_DIR = "/img/testguru_icons/question/question_types/";
	/** The close date kept for a test without expiry, so that every reader finds a date. */
	static final String NO_EXPIRY_CLOSE = "2099-12-31 23:59:59";

	static void register(StubServer s) {
		// ------------------------------------------------------------ pictures on the domain

		s.domain.on("GET", PACKAGE_ICON_DIR + "{}", (st, r) -> icon(st, "tg_packages", "image_url", PACKAGE_ICON_DIR + r.param(0)));
		s.domain.on("GET", TYPE_ICON_DIR + "{}", (st, r) -> icon(st, "tg_question_types", "icon", TYPE_ICON_DIR + r.param(0)));
		s.domain.on("GET", IMAGE_DIR + "{}", (st, r) -> {
			byte[] data = st.files.get(IMAGE_DIR + r.param(0));
			if (data == null) return StubServer.Response.notFound();
			return StubServer.Response.bytes(data, imageType(data));
		});

		// ------------------------------------------------------------ lists of values

		s.api.on("GET", "/v2/quizzes/package", (st, r) -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("tg_packages")) {
				JsonObject p = e.getAsJsonObject();
				JsonObject rec = new JsonObject();
				rec.addProperty("id", str(p, "id"));
				rec.addProperty("value", str(p, "value"));
				rec.addProperty("description", str(p, "description"));
				rec.addProperty("image_url", str(p, "image_url"));
				out.add(rec);
			}
			return ok(out);
		});

		s.api.on("GET", "/v2/quizzes/questions/types", (st, r) -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("tg_question_types")) {
				JsonObject t = e.getAsJsonObject();
				JsonObject rec = new JsonObject();
				for (String key : new String[] { "id", "value", "description", "icon" }) rec.addProperty(key, str(t, key));
				out.add(rec);
			}
			return ok(out);
		});

		s.api.on("GET", "/v2/quizzes/proficiency", (st, r) -> ok(values(st.list("tg_difficulty_levels"), "value")));
		s.api.on("GET", "/v2/quizzes/learning", (st, r) -> ok(values(st.list("tg_learning_skills"), "value")));
		s.api.on("GET", "/v1/quiz/list/categories", (st, r) -> ok(values(st.list("tg_test_categories"), "value")));
		s.api.on("GET", "/v1/quiz/list/stages", (st, r) -> ok(values(st.list("tg_test_stages"), "value")));
		s.api.on("GET", "/v1/quiz/list/resulttype", (st, r) -> ok(values(st.list("result_types"), "name")));
		// the v1 test types are the grade components a test counts toward
		s.api.on("GET", "/v1/quiz/list/quiz/types", (st, r) -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("grade_components")) {
				JsonObject c = e.getAsJsonObject();
				JsonObject rec = new JsonObject();
				rec.addProperty("id", str(c, "component_id"));
				rec.addProperty("value", str(c, "name"));
				out.add(rec);
			}
			return ok(out);
		});

		// ------------------------------------------------------------ statistics and groups

		s.api.on("GET", "/v2/quizzes/stats/course/{}/package/{}/user/{}", (st, r) -> {
			prepare(st);
			String course = r.param(0), pkg = r.param(1), uid = r.param(2);
			if (st.user(uid) == null) return error("User not found", "There is no user with id " + uid);
			int deployed = 0;
			List<JsonObject> tests = tests(st, uid, course, pkg);
			for (JsonObject t : tests) {
				if (isDeployed(st, t)) deployed++;
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("question_count", bank(st, uid, course, pkg).size());
			rec.addProperty("test_count", tests.size());
			rec.addProperty("deployed_test_count", deployed);
			return ok(rec);
		});

		for (String kind : new String[] { "tags", "questiontypes", "difficulty", "learningskills", "competencies" }) {
			s.api.on("GET", "/v2/quizzes/question/list/" + kind + "/course/{}/package/{}/user/{}", (st, r) -> {
				prepare(st);
				if (st.user(r.param(2)) == null) return error("User not found", "There is no user with id " + r.param(2));
				JsonArray groups = groups(st, kind, bank(st, r.param(2), r.param(0), r.param(1)));
				return ok(CourseApi.page(groups, r.query.get("limit"), r.query.get("current_page")));
			});
		}

		for (String mode : new String[] { "tag", "type", "difficultylevel", "learningskill", "competencycode" }) {
			s.api.on("GET", "/v2/quizzes/question/list/course/{}/package/{}/user/{}/" + mode + "/{}", (st, r) -> {
				prepare(st);
				if (st.user(r.param(2)) == null) return error("User not found", "There is no user with id " + r.param(2));
				String key = r.param(3);
				List<JsonObject> found = new ArrayList<>();
				for (JsonObject q : bank(st, r.param(2), r.param(0), r.param(1))) {
					if (inGroup(st, mode, q, key)) found.add(q);
				}
				found = search(st, found, r.query.getOrDefault("search_keyword", ""));
				sort(found, "-date_modified");
				return ok(questionPage(st, found, r));
			});
		}

		// ------------------------------------------------------------ the question bank

		// all of a teacher's questions of a course and package, filtered, searched, sorted and paged
		s.api.on("POST", "/v2/quizzes/question/list/course/{}/package/{}/user/{}", (st, r) -> {
			prepare(st);
			if (st.user(r.param(2)) == null) return error("User not found", "There is no user with id " + r.param(2));
			List<JsonObject> found = filter(bank(st, r.param(2), r.param(0), r.param(1)), body(r));
			found = search(st, found, r.query.getOrDefault("search_keyword", ""));
			sort(found, r.query.getOrDefault("sort", "-date_modified"));
			return ok(questionPage(st, found, r));
		});

		// the questions a test can be made of: the same bank, for the course and package the app has chosen
		s.api.on("POST", "/v2/testbank/list/questions/available/course/{}/package/{}/user/{}", (st, r) -> {
			prepare(st);
			if (st.user(r.param(2)) == null) return error("User not found", "There is no user with id " + r.param(2));
			List<JsonObject> found = filter(bank(st, r.param(2), r.param(0), r.param(1)), body(r));
			found = search(st, found, r.query.getOrDefault("search_keyword", ""));
			sort(found, r.query.getOrDefault("sort", "-date_modified"));
			return ok(questionPage(st, found, r));
		});

		s.api.on("POST", "/v2/quizzes/questions/add/{}", (st, r) -> {
			prepare(st);
			return saveQuestions(st, r, r.param(0), false);
		});

		// the app puts the teacher's id here (the questions carry their own ids); a question id works too
		s.api.on("POST", "/v2/quizzes/questions/update/{}", (st, r) -> {
			prepare(st);
			return saveQuestions(st, r, r.param(0), true);
		});

		s.api.on("GET", "/v2/quizzes/questions/delete/{}/user/{}", (st, r) -> {
			prepare(st);
			return deleteQuestion(st, r.param(1), r.param(0));
		});

		s.api.on("POST", "/v1/quiz/question/delete/{}/{}", (st, r) -> {
			prepare(st);
			return deleteQuestion(st, r.param(0), r.param(1));
		});

		s.api.on("GET", "/v1/quiz/question/list/{}", (st, r) -> {
			prepare(st);
			if (st.user(r.param(0)) == null) return error("User not found", "There is no user with id " + r.param(0));
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : st.list("questions")) {
				JsonObject q = e.getAsJsonObject();
				if (str(q, "user_id").equals(r.param(0)) && !deleted(q)) found.add(q);
			}
			sort(found, "-date_modified");
			JsonArray out = new JsonArray();
			for (JsonObject q : found) out.add(v1Question(st, q));
			return ok(out);
		});

		// the old Test Guru dashboard: how many questions the teacher has (those the v1 list shows)
		s.api.on("GET", "/v1/shortcut/question_count/{}", (st, r) -> {
			prepare(st);
			if (st.user(r.param(0)) == null) return error("User not found", "There is no user with id " + r.param(0));
			int n = 0;
			for (JsonElement e : st.list("questions")) {
				JsonObject q = e.getAsJsonObject();
				if (str(q, "user_id").equals(r.param(0)) && !deleted(q)) n++;
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("questions", n);
			return ok(rec);
		});

		s.api.on("GET", "/v1/quiz/question/info/{}/{}", (st, r) -> {
			prepare(st);
			JsonObject q = st.find("questions", "id", r.param(1));
			if (q == null || deleted(q)) return error("Question not found", "There is no question with id " + r.param(1));
			JsonObject rec = v1Question(st, q);
			JsonArray choices = new JsonArray();
			for (JsonElement e : choiceRecords(st, q)) {
				JsonObject c = e.getAsJsonObject();
				JsonObject v1 = new JsonObject();
				for (String key : new String[] { "id", "question_id", "text", "suggestive_feedback", "is_correct", "order_number", "is_deleted", "date_created", "date_modified" }) {
					v1.addProperty(key, c.get(key).getAsString());
				}
				choices.add(v1);
			}
			rec.add("choices", choices);
			return ok(rec);
		});

		// the old Test Guru's question edit: each posted question's name, text and choices (is_correct a score, above 0 when right)
		s.api.on("POST", "/v1/quiz/question/update/{}", (st, r) -> {
			prepare(st);
			for (JsonElement e : r.jsonArray()) {
				JsonObject item = e.getAsJsonObject(), fields = item.getAsJsonObject("question");
				JsonObject q = st.find("questions", "id", str(fields, "id"));
				if (q == null || deleted(q)) return error("Question not saved", "There is no question with id " + str(fields, "id"));
				q.addProperty("name", str(fields, "name").trim());
				q.addProperty("question_text", str(fields, "question_text"));
				if (!hasChoices(q)) continue;
				JsonArray choices = new JsonArray();
				for (JsonElement c : item.getAsJsonArray("choices")) {
					JsonObject choice = new JsonObject();
					choice.addProperty("id", String.valueOf(st.nextId()));
					choice.addProperty("text", str(c.getAsJsonObject(), "text"));
					choice.addProperty("is_correct", truthy(c.getAsJsonObject(), "is_correct") ? "1" : "0");
					choices.add(choice);
				}
				q.add("choices", choices);
			}
			return ok(new JsonArray());
		});

		TestGuruTestApi.register(s);
	}

	// ---------------------------------------------------------------- shared lists

	/**
	 * Once per seeded state: Test Guru's own seed questions and tests join the shared "questions" and "quizzes",
	 * and the seeded ones get what Test Guru keeps on them (owner, course, package, level, skill, tags, competency
	 * code, approval), from tg_question_meta and tg_quiz_meta or from the test they belong to.
	 */
	static void prepare(Store st) {
		if (st.data.has("tg_prepared")) return;
		st.data.addProperty("tg_prepared", "1");
		JsonArray questions = st.list("questions");
		JsonArray quizzes = st.list("quizzes");
		for (JsonElement e : st.list("tg_questions")) {
			if (st.find("questions", "id", str(e.getAsJsonObject(), "id")) == null) questions.add(e.deepCopy());
		}
		for (JsonElement e : st.list("tg_quizzes")) {
			if (st.find("quizzes", "id", str(e.getAsJsonObject(), "id")) == null) quizzes.add(e.deepCopy());
		}
		for (JsonElement e : quizzes) {
			JsonObject t = e.getAsJsonObject();
			JsonObject meta = st.find("tg_quiz_meta", "quiz_id", str(t, "id"));
			if (meta != null) {
				for (Map.Entry<String, JsonElement> m : meta.entrySet()) {
					if (!m.getKey().equals("quiz_id") && !t.has(m.getKey())) t.add(m.getKey(), m.getValue().deepCopy());
				}
			}
			if (!t.has("date_modified")) t.addProperty("date_modified", str(t, "date_created"));
			for (JsonElement id : ids(t, "question_ids")) {
				JsonObject q = st.find("questions", "id", id.getAsString());
				if (q == null || q.has("user_id")) continue;
				q.addProperty("user_id", str(t, "user_id"));
				q.addProperty("course_id", str(t, "course_id"));
				q.addProperty("package_type_id", pkg(t));
				q.addProperty("date_created", str(t, "date_created"));
				q.addProperty("date_modified", str(t, "date_created"));
			}
		}
		for (JsonElement e : questions) {
			JsonObject q = e.getAsJsonObject();
			JsonObject meta = st.find("tg_question_meta", "question_id", str(q, "id"));
			if (meta != null) {
				for (Map.Entry<String, JsonElement> m : meta.entrySet()) {
					if (!m.getKey().equals("question_id") && !q.has(m.getKey())) q.add(m.getKey(), m.getValue().deepCopy());
				}
			}
			if (!q.has("package_type_id")) q.addProperty("package_type_id", "1");
			if (!q.has("is_deleted")) q.addProperty("is_deleted", "0");
			if (!q.has("tag_ids")) q.add("tag_ids", new JsonArray());
		}
	}

	/** A teacher's questions of a course and package that are not deleted. */
	static List<JsonObject> bank(Store st, String uid, String course, String pkg) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : st.list("questions")) {
			JsonObject q = e.getAsJsonObject();
			if (str(q, "user_id").equals(uid) && str(q, "course_id").equals(course) && pkg(q).equals(pkg) && !deleted(q)) out.add(q);
		}
		return out;
	}

	/** A teacher's tests of a course and package: the quizzes made of questions (not the offline tasks of the gradebook). */
	static List<JsonObject> tests(Store st, String uid, String course, String pkg) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : st.list("quizzes")) {
			JsonObject t = e.getAsJsonObject();
			if (str(t, "user_id").equals(uid) && str(t, "course_id").equals(course) && pkg(t).equals(pkg) && !CourseApi.questionsOf(st, t).isEmpty()) out.add(t);
		}
		return out;
	}

	static boolean isDeployed(Store st, JsonObject t) {
		for (JsonElement e : st.list("deployments")) {
			if (str(e.getAsJsonObject(), "quiz_id").equals(str(t, "id"))) return true;
		}
		return false;
	}

	static String pkg(JsonObject o) {
		return str(o, "package_type_id").isEmpty() ? "1" : str(o, "package_type_id");
	}

	static boolean deleted(JsonObject o) {
		return "1".equals(str(o, "is_deleted"));
	}

	static String modified(JsonObject o) {
		return str(o, "date_modified").isEmpty() ? str(o, "date_created") : str(o, "date_modified");
	}

	static String description(JsonObject t) {
		return str(t, "description").isEmpty() ? str(t, "general_instruction") : str(t, "description");
	}

	static JsonArray ids(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	static String lower(String s) {
		return s.trim().toLowerCase(Locale.ENGLISH);
	}

	// ---------------------------------------------------------------- question records

	static JsonObject typeOf(Store st, JsonObject q) {
		JsonObject t = st.find("tg_question_types", "id", String.valueOf(intOf(str(q, "question_type_id"))));
		return t == null ? new JsonObject() : t;
	}

	static String typeName(Store st, JsonObject q) {
		String name = str(typeOf(st, q), "value");
		return name.isEmpty() ? str(q, "question_type_name") : name;
	}

	static boolean hasChoices(JsonObject q) {
		int type = intOf(str(q, "question_type_id"));
		return type == TRUE_OR_FALSE || type == MULTIPLE_CHOICE;
	}

	/** Fill in the blanks and identification: the answers are typed and kept in correct_answer, comma-separated. */
	static boolean typedAnswer(Store st, JsonObject q) {
		return intOf(str(q, "question_type_id")) == FILL_IN_THE_BLANKS || lower(typeName(st, q)).contains("identification");
	}

	static String valueOf(Store st, String list, String id) {
		JsonObject o = st.find(list, "id", id);
		return o == null ? "" : str(o, "value");
	}

	static JsonArray tagNames(Store st, JsonObject q) {
		JsonArray out = new JsonArray();
		for (JsonElement id : ids(q, "tag_ids")) {
			JsonObject tag = st.find("tg_tags", "id", id.getAsString());
			if (tag != null) out.add(str(tag, "tag"));
		}
		return out;
	}

	/** question_images: the image of each slot (1 to 4), as a path under the domain. */
	static JsonArray imageRecords(JsonObject q) {
		JsonArray out = new JsonArray();
		JsonArray images = ids(q, "images");
		for (int i = 0; i < images.size(); i++) {
			String image = images.get(i).getAsString();
			if (image.isEmpty()) continue;
			JsonObject rec = new JsonObject();
			rec.addProperty("index", i + 1);
			rec.addProperty("image", image);
			out.add(rec);
		}
		return out;
	}

	/** The choices the app reads: the stored ones, or one choice holding the typed answers of a fill-in or identification question. */
	static JsonArray choiceRecords(Store st, JsonObject q) {
		JsonArray out = new JsonArray();
		int qid = intOf(str(q, "id"));
		if (hasChoices(q)) {
			JsonArray choices = ids(q, "choices");
			for (int i = 0; i < choices.size(); i++) {
				JsonObject c = choices.get(i).getAsJsonObject();
				out.add(choiceRecord(q, intOf(str(c, "id")), qid, str(c, "text"), str(c, "suggestive_feedback"), "1".equals(str(c, "is_correct")), i + 1, str(c, "image")));
			}
		} else if (typedAnswer(st, q) && !str(q, "correct_answer").isEmpty()) {
			int id = str(q, "answer_id").isEmpty() ? qid : intOf(str(q, "answer_id"));
			out.add(choiceRecord(q, id, qid, str(q, "correct_answer"), str(q, "answer_feedback"), true, 1, ""));
		}
		return out;
	}

	static JsonObject choiceRecord(JsonObject q, int id, int qid, String text, String feedback, boolean correct, int order, String image) {
		JsonObject rec = new JsonObject();
		rec.addProperty("id", id);
		rec.addProperty("question_id", qid);
		rec.addProperty("text", text);
		rec.addProperty("suggestive_feedback", feedback);
		rec.addProperty("is_correct", correct ? 1 : 0);
		rec.addProperty("order_number", order);
		rec.addProperty("question_choice_image", image);
		rec.addProperty("is_deleted", 0);
		rec.addProperty("date_created", str(q, "date_created"));
		rec.addProperty("date_modified", modified(q));
		return rec;
	}

	/** The "question" object of a bank list entry. */
	static JsonObject questionRecord(Store st, JsonObject q) {
		JsonObject p = st.find("tg_packages", "id", pkg(q));
		JsonObject rec = new JsonObject();
		rec.addProperty("id", str(q, "id"));
		rec.addProperty("user_id", str(q, "user_id"));
		rec.addProperty("question_parent_id", "0");
		rec.addProperty("question_type_id", str(q, "question_type_id"));
		rec.addProperty("package_type_id", pkg(q));
		rec.addProperty("package_type_icon", p == null ? "" : str(p, "image_url"));
		rec.addProperty("difficulty_level_id", String.valueOf(intOf(str(q, "difficulty_level_id"))));
		rec.addProperty("learning_skills_id", String.valueOf(intOf(str(q, "learning_skills_id"))));
		rec.addProperty("name", str(q, "name"));
		rec.addProperty("question_text", str(q, "question_text"));
		rec.addProperty("competency_code", str(q, "competency_code"));
		rec.addProperty("correct_answer_feedback", str(q, "correct_answer_feedback"));
		rec.addProperty("wrong_answer_feedback", str(q, "wrong_answer_feedback"));
		rec.addProperty("general_feedback", str(q, "general_feedback"));
		rec.addProperty("points", CourseApi.number(numberOf(str(q, "points"))));
		rec.addProperty("is_public", CourseApi.flag(q, "is_public"));
		rec.addProperty("is_deleted", CourseApi.flag(q, "is_deleted"));
		rec.addProperty("date_created", str(q, "date_created"));
		rec.addProperty("date_modified", modified(q));
		rec.addProperty("formatted_date_created", CourseApi.shown(str(q, "date_created")));
		rec.addProperty("formatted_date_modified", CourseApi.shown(modified(q)));
		rec.addProperty("question_type_name", typeName(st, q));
		rec.addProperty("learning_skills_name", valueOf(st, "tg_learning_skills", str(q, "learning_skills_id")));
		rec.addProperty("difficulty_level_name", valueOf(st, "tg_difficulty_levels", str(q, "difficulty_level_id")));
		rec.addProperty("question_type_icon", str(typeOf(st, q), "icon"));
		rec.addProperty("is_case_sensitive", CourseApi.flag(q, "is_case_sensitive"));
		rec.add("tags", tagNames(st, q));
		rec.add("question_images", imageRecords(q));
		return rec;
	}

	/** A bank list entry: {question, choices}. */
	static JsonObject bankItem(Store st, JsonObject q) {
		JsonObject item = new JsonObject();
		item.add("question", questionRecord(st, q));
		item.add("choices", choiceRecords(st, q));
		return item;
	}

	static JsonObject questionPage(Store st, List<JsonObject> questions, StubServer.Request r) {
		JsonArray all = new JsonArray();
		for (JsonObject q : questions) all.add(bankItem(st, q));
		return CourseApi.page(all, r.query.get("limit"), r.query.get("current_page"));
	}

	/** A question of a test (question_items). */
	static JsonObject questionItem(Store st, JsonObject q, JsonObject test) {
		JsonObject p = st.find("tg_packages", "id", pkg(q));
		JsonObject rec = new JsonObject();
		rec.addProperty("id", str(q, "id"));
		rec.addProperty("quiz_id", str(test, "id"));
		rec.addProperty("question_id", str(q, "id"));
		rec.addProperty("question_type_id", str(q, "question_type_id"));
		rec.addProperty("question_package_type_id", pkg(q));
		rec.addProperty("question_difficulty_level_id", String.valueOf(intOf(str(q, "difficulty_level_id"))));
		rec.addProperty("question_learning_skills_id", String.valueOf(intOf(str(q, "learning_skills_id"))));
		rec.addProperty("question_name", str(q, "name"));
		rec.addProperty("question_text", str(q, "question_text"));
		rec.addProperty("points", CourseApi.number(numberOf(str(q, "points"))));
		rec.addProperty("date_created", str(q, "date_created"));
		rec.addProperty("date_modified", modified(q));
		rec.addProperty("question_type_name", typeName(st, q));
		rec.addProperty("question_learning_skills_name", valueOf(st, "tg_learning_skills", str(q, "learning_skills_id")));
		rec.addProperty("question_difficulty_level_name", valueOf(st, "tg_difficulty_levels", str(q, "difficulty_level_id")));
		rec.addProperty("question_package_type_name", p == null ? "" : str(p, "value"));
		rec.addProperty("question_package_type_icon", p == null ? "" : str(p, "image_url"));
		rec.addProperty("formatted_date_created", CourseApi.shown(str(q, "date_created")));
		rec.addProperty("formatted_date_modified", CourseApi.shown(modified(q)));
		rec.addProperty("is_deleted", deleted(q) ? 1 : 0);
		rec.addProperty("is_case_sensitive", CourseApi.flag(q, "is_case_sensitive"));
		rec.add("question_images", imageRecords(q));
		rec.add("question_choices", choiceRecords(st, q));
		return rec;
	}

	/** A question as the v1 lists read it. */
	static JsonObject v1Question(Store st, JsonObject q) {
		JsonArray images = imageRecords(q);
		JsonObject rec = new JsonObject();
		rec.addProperty("id", str(q, "id"));
		rec.addProperty("user_id", str(q, "user_id"));
		rec.addProperty("question_parent_id", "0");
		rec.addProperty("question_type_id", str(q, "question_type_id"));
		rec.addProperty("difficulty_level_id", String.valueOf(intOf(str(q, "difficulty_level_id"))));
		rec.addProperty("proficiency_level_id", String.valueOf(intOf(str(q, "difficulty_level_id"))));
		rec.addProperty("learning_skills_id", String.valueOf(intOf(str(q, "learning_skills_id"))));
		rec.addProperty("name", str(q, "name"));
		rec.addProperty("question_text", str(q, "question_text"));
		rec.addProperty("correct_answer_feedback", str(q, "correct_answer_feedback"));
		rec.addProperty("wrong_answer_feedback", str(q, "wrong_answer_feedback"));
		rec.addProperty("general_feedback", str(q, "general_feedback"));
		rec.addProperty("points", CourseApi.number(numberOf(str(q, "points"))));
		rec.addProperty("is_public", CourseApi.flag(q, "is_public"));
		rec.addProperty("is_deleted", CourseApi.flag(q, "is_deleted"));
		rec.addProperty("date_created", str(q, "date_created"));
		rec.addProperty("date_modified", modified(q));
		rec.addProperty("questionTypeName", typeName(st, q));
		rec.addProperty("learningSkillsName", valueOf(st, "tg_learning_skills", str(q, "learning_skills_id")));
		rec.addProperty("difficultyLevelName", valueOf(st, "tg_difficulty_levels", str(q, "difficulty_level_id")));
		rec.addProperty("image_url", images.size() > 0 ? str(images.get(0).getAsJsonObject(), "image") : "");
		StringBuilder tags = new StringBuilder();
		for (JsonElement t : tagNames(st, q)) tags.append(tags.length() > 0 ? "," : "").append(t.getAsString());
		rec.addProperty("tags", tags.toString());
		return rec;
	}

	// ---------------------------------------------------------------- groups, filters, search, sort

	/** The groups of a teacher's questions: tags, types, levels, skills or competency codes, each with its question count. */
	static JsonArray groups(Store st, String kind, List<JsonObject> questions) {
		Map<String, JsonObject> found = new LinkedHashMap<>();
		for (JsonObject q : questions) {
			List<String[]> keys = new ArrayList<>();
			switch (kind) {
			case "tags":
				for (JsonElement id : ids(q, "tag_ids")) {
					JsonObject tag = st.find("tg_tags", "id", id.getAsString());
					if (tag != null) keys.add(new String[] { str(tag, "id"), str(tag, "tag") });
				}
				break;
			case "questiontypes":
				keys.add(new String[] { String.valueOf(intOf(str(q, "question_type_id"))), typeName(st, q) });
				break;
			case "difficulty":
				if (intOf(str(q, "difficulty_level_id")) > 0) keys.add(new String[] { str(q, "difficulty_level_id"), valueOf(st, "tg_difficulty_levels", str(q, "difficulty_level_id")) });
				break;
			case "learningskills":
				if (intOf(str(q, "learning_skills_id")) > 0) keys.add(new String[] { str(q, "learning_skills_id"), valueOf(st, "tg_learning_skills", str(q, "learning_skills_id")) });
				break;
			default:
				if (!str(q, "competency_code").trim().isEmpty()) keys.add(new String[] { str(q, "competency_code").trim(), str(q, "competency_code").trim() });
				break;
			}
			for (String[] key : keys) {
				JsonObject g = found.get(key[0]);
				if (g == null) {
					g = new JsonObject();
					if (kind.equals("competencies")) {
						String competencyId = competencyId(st, key[0]);
						if (competencyId == null) g.add("id", com.google.gson.JsonNull.INSTANCE);
						else g.addProperty("id", competencyId);
						g.addProperty("competency_code", key[1]);
					} else {
						g.addProperty("id", key[0]);
						g.addProperty(kind.equals("tags") ? "tag" : "value", key[1]);
					}
					g.addProperty("item_count", 0);
					found.put(key[0], g);
				}
				g.addProperty("item_count", g.get("item_count").getAsInt() + 1);
			}
		}
		List<JsonObject> list = new ArrayList<>(found.values());
		String nameKey = kind.equals("tags") ? "tag" : kind.equals("competencies") ? "competency_code" : "value";
		if (kind.equals("tags") || kind.equals("competencies")) list.sort(Comparator.comparing(g -> lower(str(g, nameKey))));
		else list.sort(Comparator.comparingInt(g -> intOf(str(g, "id"))));
		JsonArray out = new JsonArray();
		for (JsonObject g : list) out.add(g);
		return out;
	}

	/** The curriculum competency with that code, or null. */
	static String competencyId(Store st, String code) {
		for (JsonElement c : st.list("curricula")) {
			for (JsonElement p : ids(c.getAsJsonObject(), "periods")) {
				for (JsonElement d : ids(p.getAsJsonObject(), "domains")) {
					for (JsonElement k : ids(d.getAsJsonObject(), "competencies")) {
						if (str(k.getAsJsonObject(), "code").equalsIgnoreCase(code)) return str(k.getAsJsonObject(), "competency_id");
					}
				}
			}
		}
		return null;
	}

	static boolean inGroup(Store st, String mode, JsonObject q, String key) {
		switch (mode) {
		case "tag":
			for (JsonElement id : ids(q, "tag_ids")) {
				if (id.getAsString().equals(key)) return true;
			}
			return false;
		case "type":
			return intOf(str(q, "question_type_id")) == intOf(key);
		case "difficultylevel":
			return intOf(str(q, "difficulty_level_id")) == intOf(key);
		case "learningskill":
			return intOf(str(q, "learning_skills_id")) == intOf(key);
		default:
			return str(q, "competency_code").trim().equalsIgnoreCase(key.trim());
		}
	}

	/** The drawer's filter: {question_types, difficulty_levels, learning_skills}; an empty list or one with 0 ("All") keeps every value. */
	static List<JsonObject> filter(List<JsonObject> questions, JsonObject f) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject q : questions) {
			if (allowed(f, "question_types", str(q, "question_type_id")) && allowed(f, "difficulty_levels", str(q, "difficulty_level_id"))
					&& allowed(f, "learning_skills", str(q, "learning_skills_id"))) out.add(q);
		}
		return out;
	}

	static boolean allowed(JsonObject f, String key, String value) {
		JsonArray list = ids(f, key);
		if (list.size() == 0) return true;
		for (JsonElement e : list) {
			if (intOf(e.getAsString()) == 0 || intOf(e.getAsString()) == intOf(value)) return true;
		}
		return false;
	}

	/** The keyword in a question's name, text, competency code or tags. */
	static List<JsonObject> search(Store st, List<JsonObject> questions, String keyword) {
		String k = lower(keyword);
		if (k.isEmpty()) return new ArrayList<>(questions);
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject q : questions) {
			boolean hit = lower(str(q, "name")).contains(k) || lower(str(q, "question_text")).contains(k) || lower(str(q, "competency_code")).contains(k);
			for (JsonElement t : tagNames(st, q)) hit |= lower(t.getAsString()).contains(k);
			if (hit) out.add(q);
		}
		return out;
	}

	/** sort: keys separated by commas, each ascending or, with a leading "-", descending; the id breaks ties. */
	static void sort(List<JsonObject> questions, String sort) {
		Comparator<JsonObject> c = null;
		for (String part : sort.split(",")) {
			String key = part.trim();
			if (key.isEmpty()) continue;
			boolean desc = key.startsWith("-");
			String field = desc ? key.substring(1) : key;
			Comparator<JsonObject> one = (a, b) -> compareField(field.equals("date_modified") ? modified(a) : str(a, field),
					field.equals("date_modified") ? modified(b) : str(b, field));
			if (desc) one = one.reversed();
			c = c == null ? one : c.thenComparing(one);
		}
		Comparator<JsonObject> byId = Comparator.comparingInt(q -> intOf(str(q, "id")));
		questions.sort(c == null ? byId : c.thenComparing(byId));
	}

	static void sortTests(List<JsonObject> tests, String sort) {
		sort(tests, sort.contains("date_modified") ? sort : sort + ",-date_modified");
	}

	static int compareField(String a, String b) {
		if (a.matches("-?\\d+(\\.\\d+)?") && b.matches("-?\\d+(\\.\\d+)?")) return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		return a.compareToIgnoreCase(b);
	}

	// ---------------------------------------------------------------- saving and deleting questions

	/**
	 * The question form's upload: part "data" is a JSON array of {question:{...}, tags:[{tag}], choices:[...]};
	 * part "question{n}_image{slot}" is an image of the n-th question, "question{n}_choice_image{order}" one of its choices.
	 * Everything is checked before anything is stored.
	 */
	static StubServer.Response saveQuestions(Store st, StubServer.Request r, String pathId, boolean update) throws IOException {
		if (!r.contentType.startsWith("multipart/")) return error("Question not saved", "The questions must come as multipart/form-data");
		String dataText = null;
		Map<String, Multipart.Part> files = new HashMap<>();
		for (Multipart.Part p : Multipart.parse(r)) {
			if (p.filename == null && "data".equals(p.name)) dataText = new String(p.data, StandardCharsets.UTF_8);
			else if (p.filename != null && p.data.length > 0) files.put(p.name, p);
		}
		if (dataText == null) return error("Question not saved", "The data part is missing");
		JsonArray items;
		try {
			JsonElement parsed = JsonParser.parseString(dataText);
			items = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
			if (parsed.isJsonObject()) items.add(parsed);
		} catch (RuntimeException e) {
			return error("Question not saved", "The data part is not JSON");
		}
		if (items.size() == 0) return error("Question not saved", "There is no question to save");

		String owner = pathId;
		if (update && st.user(pathId) == null) {
			JsonObject q = st.find("questions", "id", pathId);
			if (q != null) owner = str(q, "user_id");
		}
		if (st.user(owner) == null) return error("Question not saved", "There is no user with id " + owner);

		List<JsonObject> targets = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isJsonObject()) return error("Question not saved", "Question " + (i + 1) + " is not an object");
			JsonObject item = items.get(i).getAsJsonObject();
			JsonObject fields = item.has("question") && item.get("question").isJsonObject() ? item.getAsJsonObject("question") : item;
			JsonObject existing = null;
			if (!str(fields, "id").isEmpty() && intOf(str(fields, "id")) > 0) {
				existing = st.find("questions", "id", str(fields, "id"));
				if (existing == null || deleted(existing)) return error("Question not saved", "There is no question with id " + str(fields, "id"));
				if (!str(existing, "user_id").equals(owner)) return error("Question not saved", "Question " + str(fields, "id") + " belongs to another teacher");
			}
			String problem = checkQuestion(st, fields, item, i + 1, files, existing);
			if (problem != null) return error("Question not saved", "Question " + (i + 1) + ": " + problem);
			targets.add(existing);
		}

		JsonArray saved = new JsonArray();
		for (int i = 0; i < items.size(); i++) {
			JsonObject item = items.get(i).getAsJsonObject();
			JsonObject fields = item.has("question") && item.get("question").isJsonObject() ? item.getAsJsonObject("question") : item;
			JsonObject q = targets.get(i);
			if (q == null) {
				q = new JsonObject();
				q.addProperty("id", String.valueOf(st.nextId()));
				q.addProperty("user_id", owner);
				q.addProperty("date_created", CourseApi.now());
				q.addProperty("is_deleted", "0");
				q.add("images", new JsonArray());
				q.add("choices", new JsonArray());
				q.addProperty("correct_answer", "");
				st.list("questions").add(q);
			}
			applyQuestion(st, q, item, fields, i + 1, files);
			saved.add(bankItem(st, q));
		}
		return ok(saved);
	}

	/** A reason why the question can't be saved, or null. */
	static String checkQuestion(Store st, JsonObject fields, JsonObject item, int n, Map<String, Multipart.Part> files, JsonObject existing) {
		if (st.find("tg_question_types", "id", String.valueOf(intOf(str(fields, "question_type_id")))) == null) return "unknown question type " + str(fields, "question_type_id");
		if (str(fields, "question_text").trim().isEmpty()) return "the question text is empty";
		if (st.find("courses", "id", str(fields, "course_id")) == null) return "unknown course " + str(fields, "course_id");
		if (st.find("tg_packages", "id", str(fields, "package_type_id")) == null) return "unknown package " + str(fields, "package_type_id");
		if (!str(fields, "points").isEmpty() && numberOf(str(fields, "points")) <= 0) return "the points must be a number above 0";
		int level = intOf(str(fields, "difficulty_level_id"));
		if (level > 0 && st.find("tg_difficulty_levels", "id", String.valueOf(level)) == null) return "unknown difficulty level " + level;
		int skill = intOf(str(fields, "learning_skills_id"));
		if (skill > 0 && st.find("tg_learning_skills", "id", String.valueOf(skill)) == null) return "unknown learning skill " + skill;
		JsonObject probe = new JsonObject();
		probe.addProperty("question_type_id", str(fields, "question_type_id"));
		if (hasChoices(probe) && (existing == null || item.has("choices"))) {
			JsonArray choices = ids(item, "choices");
			int correct = 0;
			for (JsonElement c : choices) {
				if (!c.isJsonObject()) return "a choice is not an object";
				if (str(c.getAsJsonObject(), "text").trim().isEmpty() && !hasPicture(c.getAsJsonObject(), n, files, existing)) return "a choice has neither text nor picture";
				if (truthy(c.getAsJsonObject(), "is_correct")) correct++;
			}
			if (choices.size() < 2) return "give at least two choices";
			if (correct == 0) return "mark the correct choice";
		}
		return null;
	}

	/** A choice may be a picture only (its text is then empty): one uploaded now, or one it has and keeps. */
	static boolean hasPicture(JsonObject choice, int n, Map<String, Multipart.Part> files, JsonObject existing) {
		if (files.containsKey("question" + n + "_choice_image" + str(choice, "order_number"))) return true;
		JsonObject before = existing == null || str(choice, "id").isEmpty() ? null : CourseApi.choiceOf(existing, str(choice, "id"));
		return before != null && !str(before, "image").isEmpty() && !truthy(choice, "delete_image");
	}

	static boolean truthy(JsonObject o, String key) {
		if (!o.has(key) || o.get(key).isJsonNull()) return false;
		String v = o.get(key).getAsString();
		return "true".equalsIgnoreCase(v) || numberOf(v) > 0;
	}

	static void applyQuestion(Store st, JsonObject q, JsonObject item, JsonObject fields, int n, Map<String, Multipart.Part> files) throws IOException {
		String type = String.valueOf(intOf(str(fields, "question_type_id")));
		q.addProperty("question_type_id", type);
		q.addProperty("question_type_name", str(st.find("tg_question_types", "id", type), "value"));
		q.addProperty("course_id", str(fields, "course_id"));
		q.addProperty("package_type_id", str(fields, "package_type_id"));
		q.addProperty("name", str(fields, "name").trim());
		q.addProperty("question_text", str(fields, "question_text"));
		q.addProperty("competency_code", str(fields, "competency_code").trim());
		q.addProperty("points", str(fields, "points").isEmpty() ? "1" : CourseApi.number(numberOf(str(fields, "points"))));
		q.addProperty("difficulty_level_id", String.valueOf(intOf(str(fields, "difficulty_level_id"))));
		q.addProperty("learning_skills_id", String.valueOf(intOf(str(fields, "learning_skills_id"))));
		for (String key : new String[] { "correct_answer_feedback", "wrong_answer_feedback", "general_feedback" }) q.addProperty(key, str(fields, key));
		q.addProperty("is_public", truthy(fields, "is_public") ? "1" : "0");
		if (fields.has("is_case_sensitive")) q.addProperty("is_case_sensitive", truthy(fields, "is_case_sensitive") ? "1" : "0");
		else if (!q.has("is_case_sensitive")) q.addProperty("is_case_sensitive", "0");
		q.addProperty("date_modified", CourseApi.now());

		// tags: [{tag}] (or plain names); missing means none
		JsonArray tagIds = new JsonArray();
		JsonArray given = item.has("tags") && item.get("tags").isJsonArray() ? item.getAsJsonArray("tags") : new JsonArray();
		if (given.size() == 0 && item.has("tag") && item.get("tag").isJsonPrimitive()) {
			for (String t : item.get("tag").getAsString().split(",")) given.add(t);
		}
		for (JsonElement t : given) {
			String name = (t.isJsonObject() ? str(t.getAsJsonObject(), "tag") : t.getAsString()).trim();
			if (name.isEmpty()) continue;
			String id = tagId(st, name);
			boolean dup = false;
			for (JsonElement e : tagIds) dup |= e.getAsString().equals(id);
			if (!dup) tagIds.add(id);
		}
		q.add("tag_ids", tagIds);

		// images: the slots named in delete_images are emptied, uploaded slots replaced, then the list closes up
		JsonArray old = ids(q, "images");
		List<String> slots = new ArrayList<>();
		for (JsonElement e : old) slots.add(e.getAsString());
		for (JsonElement d : ids(fields, "delete_images")) {
			int slot = intOf(d.getAsString());
			if (slot >= 1 && slot <= slots.size()) {
				st.files.remove("/" + slots.get(slot - 1));
				slots.set(slot - 1, "");
			}
		}
		for (int slot = 1; slot <= 4; slot++) {
			Multipart.Part p = files.get("question" + n + "_image" + slot);
			if (p == null) continue;
			while (slots.size() < slot) slots.add("");
			slots.set(slot - 1, storeImage(st, q, "q" + slot, p));
		}
		JsonArray images = new JsonArray();
		for (String s : slots) {
			if (!s.isEmpty()) images.add(s);
		}
		q.add("images", images);

		if (hasChoices(q)) {
			if (item.has("choices") && item.get("choices").isJsonArray()) {
				List<JsonObject> given2 = new ArrayList<>();
				for (JsonElement c : item.getAsJsonArray("choices")) given2.add(c.getAsJsonObject());
				given2.sort(Comparator.comparingInt(c -> intOf(str(c, "order_number"))));
				JsonArray choices = new JsonArray();
				for (JsonObject c : given2) {
					JsonObject before = str(c, "id").isEmpty() ? null : CourseApi.choiceOf(q, str(c, "id"));
					JsonObject choice = new JsonObject();
					choice.addProperty("id", before != null ? str(before, "id") : String.valueOf(st.nextId()));
					choice.addProperty("text", str(c, "text"));
					choice.addProperty("is_correct", truthy(c, "is_correct") ? "1" : "0");
					choice.addProperty("suggestive_feedback", str(c, "suggestive_feedback"));
					String image = before == null ? "" : str(before, "image");
					if (truthy(c, "delete_image") && !image.isEmpty()) {
						st.files.remove("/" + image);
						image = "";
					}
					Multipart.Part p = files.get("question" + n + "_choice_image" + str(c, "order_number"));
					if (p != null) image = storeImage(st, q, "c" + str(c, "order_number"), p);
					choice.addProperty("image", image);
					choices.add(choice);
				}
				q.add("choices", choices);
			}
			q.addProperty("correct_answer", "");
		} else {
			q.add("choices", new JsonArray());
			if (typedAnswer(st, q)) {
				// the accepted answers come as the text of one choice, comma-separated; no choice leaves them as they were
				if (item.has("choices") && item.get("choices").isJsonArray() && item.getAsJsonArray("choices").size() > 0) {
					JsonObject answer = item.getAsJsonArray("choices").get(0).getAsJsonObject();
					StringBuilder accepted = new StringBuilder();
					for (String a : str(answer, "text").split(",")) {
						if (a.trim().isEmpty()) continue;
						accepted.append(accepted.length() > 0 ? "," : "").append(a.trim());
					}
					q.addProperty("correct_answer", accepted.toString());
					q.addProperty("answer_feedback", str(answer, "suggestive_feedback"));
					if (str(q, "answer_id").isEmpty()) q.addProperty("answer_id", String.valueOf(st.nextId()));
				}
			} else {
				q.addProperty("correct_answer", "");
			}
		}
	}

	static String tagId(Store st, String name) {
		for (JsonElement e : st.list("tg_tags")) {
			if (str(e.getAsJsonObject(), "tag").equalsIgnoreCase(name)) return str(e.getAsJsonObject(), "id");
		}
		JsonObject tag = new JsonObject();
		tag.addProperty("id", String.valueOf(st.nextId()));
		tag.addProperty("tag", name);
		st.list("tg_tags").add(tag);
		return str(tag, "id");
	}

	/** Keeps an uploaded picture under the domain and gives its path without the leading slash. */
	static String storeImage(Store st, JsonObject q, String slot, Multipart.Part p) {
		String type = imageType(p.data);
		String ext = type.equals("image/png") ? ".png" : type.equals("image/gif") ? ".gif" : ".jpg";
		String path = IMAGE_DIR + str(q, "id") + "_" + slot + "_" + st.nextId() + ext;
		st.files.put(path, p.data);
		return path.substring(1);
	}

	static String imageType(byte[] data) {
		if (data.length > 3 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') return "image/png";
		if (data.length > 2 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') return "image/gif";
		return "image/jpeg";
	}

	static StubServer.Response deleteQuestion(Store st, String uid, String qid) {
		JsonObject q = st.find("questions", "id", qid);
		if (q == null || deleted(q)) return error("Question not deleted", "There is no question with id " + qid);
		if (!str(q, "user_id").equals(uid)) return error("Question not deleted", "Question " + qid + " belongs to another teacher");
		q.addProperty("is_deleted", "1");
		q.addProperty("date_modified", CourseApi.now());
		JsonObject rec = new JsonObject();
		rec.addProperty("id", qid);
		rec.addProperty("message", "Question deleted");
		return ok(rec);
	}

	// ---------------------------------------------------------------- small helpers

	/** The JSON body (or form fields) as an object; an empty body gives an empty object. */
	static JsonObject body(StubServer.Request r) {
		try {
			return r.text().trim().isEmpty() ? new JsonObject() : r.json();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	/** records [{id, value}] of a list of values, the value read under the given key. */
	static JsonArray values(JsonArray list, String key) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			JsonObject rec = new JsonObject();
			rec.addProperty("id", str(o, "id"));
			rec.addProperty("value", str(o, key));
			out.add(rec);
		}
		return out;
	}

	/** A package or question type icon: a small PNG in the colour the seed gives it. */
	static StubServer.Response icon(Store st, String list, String key, String path) throws IOException {
		for (JsonElement e : st.list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (("/" + str(o, key)).equals(path)) {
				String color = str(o, "color").replace("#", "");
				return StubServer.Response.bytes(ProfileApi.png(48, color.isEmpty() ? 0x888888 : Integer.parseInt(color, 16)), "image/png");
			}
		}
		return StubServer.Response.notFound();
	}
}
