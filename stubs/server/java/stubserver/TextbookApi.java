/* Part of the server stand-in: the textbook exercise answers of each user and book (save, list all, list one
 * chapter, date of the last change, delete) and the exercise scores the reader posts. The app names a book by
 * its UUID in some calls and by its title in others; both lead to the same stored answers. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;
import static stubserver.Store.str;

public class TextbookApi {

	static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The form the reader parses date_modified in. */
	static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

	static void register(StubServer s) {
		// {email, book_uuid, platform, device, book_data:[{chapterFile, textbook_exercise:[{exer_type, exer_id,
		// textbook_answers:[{item_no, answer_status, correct_answer, actual_answer}]}]}]}
		s.api.on("POST", "/v1/textbooks/exercise", (st, r) -> {
			JsonObject body = r.json();
			if (st.userByEmail(str(body, "email")) == null) return error("Answers not saved", "There is no user with e-mail " + str(body, "email"));
			String book = bookKey(st, str(body, "book_uuid"));
			String now = LocalDateTime.now().format(STORED);
			int saved = 0;
			for (JsonElement c : array(body, "book_data")) {
				JsonObject chapter = c.getAsJsonObject();
				for (JsonElement x : array(chapter, "textbook_exercise")) {
					JsonObject exercise = x.getAsJsonObject();
					for (JsonElement a : array(exercise, "textbook_answers")) {
						JsonObject answer = a.getAsJsonObject();
						JsonObject row = answer(st, str(body, "email"), book, str(chapter, "chapterFile"), str(exercise, "exer_id"), str(answer, "item_no"));
						if (row == null) {
							row = new JsonObject();
							row.addProperty("id", String.valueOf(st.nextId()));
							row.addProperty("email", str(body, "email"));
							row.addProperty("book", book);
							row.addProperty("chapter_file", str(chapter, "chapterFile"));
							row.addProperty("exer_id", str(exercise, "exer_id"));
							row.addProperty("item_no", str(answer, "item_no"));
							st.list("textbook_answers").add(row);
						}
						row.addProperty("exer_type", str(exercise, "exer_type"));
						row.addProperty("answer_status", str(answer, "answer_status"));
						row.addProperty("correct_answer", str(answer, "correct_answer"));
						row.addProperty("actual_answer", str(answer, "actual_answer"));
						row.addProperty("date_modified", now);
						saved++;
					}
				}
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("saved", saved);
			rec.addProperty("date_modified", LocalDateTime.parse(now, STORED).format(SENT));
			return ok(rec);
		});

		// {email, book_uuid} -> [{chapterFile, textbook_exercise:[{exer_id, exer_type, textbook_answers:[...]}]}]
		s.api.on("POST", "/v1/textbooks/exercises", (st, r) -> {
			JsonObject body = r.json();
			String book = bookKey(st, str(body, "book_uuid"));
			Map<String, Map<String, JsonObject>> chapters = new LinkedHashMap<>();
			for (JsonElement e : st.list("textbook_answers")) {
				JsonObject row = e.getAsJsonObject();
				if (!str(row, "email").equalsIgnoreCase(str(body, "email")) || !str(row, "book").equals(book)) continue;
				Map<String, JsonObject> exercises = chapters.computeIfAbsent(str(row, "chapter_file"), k -> new LinkedHashMap<>());
				JsonObject exercise = exercises.get(str(row, "exer_id"));
				if (exercise == null) {
					exercise = new JsonObject();
					exercise.addProperty("exer_id", str(row, "exer_id"));
					exercise.addProperty("exer_type", str(row, "exer_type"));
					exercise.add("textbook_answers", new JsonArray());
					exercises.put(str(row, "exer_id"), exercise);
				}
				exercise.getAsJsonArray("textbook_answers").add(answerOf(row));
			}
			JsonArray out = new JsonArray();
			for (Map.Entry<String, Map<String, JsonObject>> c : chapters.entrySet()) {
				JsonObject chapter = new JsonObject();
				chapter.addProperty("chapterFile", c.getKey());
				JsonArray list = new JsonArray();
				for (JsonObject x : c.getValue().values()) list.add(x);
				chapter.add("textbook_exercise", list);
				out.add(chapter);
			}
			return ok(out);
		});

		// {email, book_uuid, chapterFile} -> the chapter's answers, one row an item, or "No Record Found"
		s.api.on("POST", "/v1/textbooks/exercise_chapter", (st, r) -> {
			JsonObject body = r.json();
			String book = bookKey(st, str(body, "book_uuid"));
			JsonArray out = new JsonArray();
			for (JsonElement e : st.list("textbook_answers")) {
				JsonObject row = e.getAsJsonObject();
				if (!str(row, "email").equalsIgnoreCase(str(body, "email")) || !str(row, "book").equals(book)
						|| !str(row, "chapter_file").equals(str(body, "chapterFile"))) continue;
				JsonObject a = answerOf(row);
				a.addProperty("exer_id", str(row, "exer_id"));
				a.addProperty("exer_type", str(row, "exer_type"));
				out.add(a);
			}
			if (out.size() == 0) {
				JsonObject o = new JsonObject();
				JsonObject meta = new JsonObject();
				meta.addProperty("status", "SUCCESS");
				meta.addProperty("count", 0);
				o.add("_meta", meta);
				o.addProperty("records", "No Record Found");
				return StubServer.Response.json(o);
			}
			return ok(out);
		});

		// /{book}/{email}/{chapterFile}/{platform}/{device} -> {date_modified} of the chapter's last saved answer
		s.api.on("GET", "/v1/textbooks/datemodified/{}/{}/{}/{}/{}", (st, r) -> {
			String book = bookKey(st, r.param(0));
			String latest = null;
			for (JsonElement e : st.list("textbook_answers")) {
				JsonObject row = e.getAsJsonObject();
				if (!str(row, "email").equalsIgnoreCase(r.param(1)) || !str(row, "book").equals(book)
						|| !str(row, "chapter_file").equals(r.param(2))) continue;
				if (latest == null || str(row, "date_modified").compareTo(latest) > 0) latest = str(row, "date_modified");
			}
			JsonObject rec = new JsonObject();
			if (latest == null) {
				rec.add("date_modified", null);
			} else {
				rec.addProperty("date_modified", LocalDateTime.parse(latest, STORED).format(SENT));
			}
			return ok(rec);
		});

		// {email, platform, device, book_data:[{exer_id}]}: removes the user's answers of those exercises
		s.api.on("POST", "/v1/textbooks/delete/{}", (st, r) -> {
			JsonObject body = r.json();
			String book = bookKey(st, r.param(0));
			int deleted = 0;
			for (JsonElement x : array(body, "book_data")) {
				String exerId = str(x.getAsJsonObject(), "exer_id");
				for (Iterator<JsonElement> it = st.list("textbook_answers").iterator(); it.hasNext();) {
					JsonObject row = it.next().getAsJsonObject();
					if (str(row, "email").equalsIgnoreCase(str(body, "email")) && str(row, "book").equals(book) && str(row, "exer_id").equals(exerId)) {
						it.remove();
						deleted++;
					}
				}
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("deleted", deleted);
			return ok(rec);
		});

		// {user_id, book_uuid, assessment_name, assessment_description, score}
		s.api.on("POST", "/v1/assessment/book", (st, r) -> {
			JsonObject body = r.json();
			if (st.user(str(body, "user_id")) == null) return error("Score not saved", "There is no user with id " + str(body, "user_id"));
			if (!str(body, "score").matches("\\d+")) return error("Score not saved", "The score must be a whole number");
			JsonObject a = new JsonObject();
			a.addProperty("id", String.valueOf(st.nextId()));
			for (String key : new String[] { "user_id", "book_uuid", "assessment_name", "assessment_description" }) a.addProperty(key, str(body, key));
			a.addProperty("score", Integer.parseInt(str(body, "score")));
			a.addProperty("date_created", LocalDateTime.now().format(STORED));
			st.list("book_assessments").add(a);
			return ok(a.deepCopy());
		});
	}

	/** The UUID of the seeded book that ref names by UUID or by title; any other ref stands for itself. */
	static String bookKey(Store st, String ref) {
		for (JsonElement e : st.list("books")) {
			JsonObject b = e.getAsJsonObject();
			if (str(b, "book_uuid").equals(ref) || str(b, "title").equals(ref)) return str(b, "book_uuid");
		}
		return ref;
	}

	static JsonObject answer(Store st, String email, String book, String chapter, String exerId, String itemNo) {
		for (JsonElement e : st.list("textbook_answers")) {
			JsonObject row = e.getAsJsonObject();
			if (str(row, "email").equalsIgnoreCase(email) && str(row, "book").equals(book) && str(row, "chapter_file").equals(chapter)
					&& str(row, "exer_id").equals(exerId) && str(row, "item_no").equals(itemNo)) return row;
		}
		return null;
	}

	static JsonObject answerOf(JsonObject row) {
		JsonObject a = new JsonObject();
		a.addProperty("item_no", str(row, "item_no"));
		a.addProperty("answer_status", str(row, "answer_status"));
		a.addProperty("correct_answer", str(row, "correct_answer"));
		a.addProperty("actual_answer", str(row, "actual_answer"));
		return a;
	}

	static JsonArray array(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}
}
