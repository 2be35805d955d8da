/*
 * Runs course and test-taking journeys from tile "6" as students and as a teacher, on the server
 * version and module package a subclass picks. Each test logs in, waits for modules by their
 * simple class name with waitForModule and reads list rows by view id. Seeded rows in server.store
 * are changed while holding its lock, before login or before a reload. The player helpers go in
 * order: startTest leaves the pre-run screen, answer moves to a question by its text and answers
 * it, chosen reads checked choices back, and submit steps to the last question and confirms.
 * onlyAttempt then reads the single stored attempt to check what was saved.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;

/**
 * J35 a student takes a course test, J36 a teacher sees a section's students: driven from tile 6 on the
 * module set of the server version that the subclass picks.
 */
public abstract class CourseTestBase extends CourseTestSteps {

	// ------------------------------------------------------------ the jobs

	@Test
	public void studentFindsTheCourseTakesATestAndRightAnswersGiveTheFullScore() {
		// home is kept for openTile and openCourse.
		home = loginAs("student@riverside.example", "learn123");
		openTile(home, "6");
		View list = waitForModule("CourseList").getView();
		// The two courses are awaited before sorting, since the list loads from the server.
		waitUntil("two courses", () -> rows(list, R.id.courselistCollection, R.id.txtTitle).size() == 2);
		// sort by name, twice flips the order; search narrows the list
		list.findViewById(R.id.btnSort).performClick();
		assertEquals(List.of("Mathematics 7", "Science 7"), rows(list, R.id.courselistCollection, R.id.txtTitle));
		list.findViewById(R.id.btnSort).performClick();
		assertEquals(List.of("Science 7", "Mathematics 7"), rows(list, R.id.courselistCollection, R.id.txtTitle));
		((SearchView) list.findViewById(R.id.etSearch)).setQuery("math", false);
		// setQuery with false filters without submitting; "math" matches only "Mathematics 7", so
		// the match ignores case.
		assertEquals(List.of("Mathematics 7"), rows(list, R.id.courselistCollection, R.id.txtTitle));
		// a pull clears the search and reloads the list from the server
		synchronized (server.store) {
			// Renames course 12 on the server only, under the store's lock, so the new name can
			// appear only if the pull really reloads.
			server.store.find("courses", "id", "12").addProperty("course_name", "General Science 7");
		}
		((PullToRefreshListView) list.findViewById(R.id.courselistCollection)).setRefreshing();
		waitUntil("the reloaded list", () -> rows(list, R.id.courselistCollection, R.id.txtTitle).contains("General Science 7"));
		((SearchView) list.findViewById(R.id.etSearch)).setQuery("math", false);
		clickRow(list, R.id.courselistCollection, 0);

		// Choosing a course opens TestList, which loads the course's tests from the server.
		View tests = waitForModule("TestList").getView();
		waitUntil("the course's tests", () -> rows(tests, R.id.lvTest, R.id.tvName).size() == 2);
		assertEquals(List.of("Fractions Quiz", "Decimals Long Test"), rows(tests, R.id.lvTest, R.id.tvName));
		clickRow(tests, R.id.lvTest, 0);

		View pre = waitForModule("PlayerModule").getView();
		// The start button is awaited until enabled, once the test's details have loaded.
		waitUntil("start button", () -> pre.findViewById(R.id.test_start).isEnabled());
		// The two texts are joined with a space for one check of item count and passing score.
		assertEquals("This test contains 5 questions. The passing score of this test is 60.", textOf(pre, R.id.txtTestItems) + " " + textOf(pre, R.id.txtScore));
		View player = startTest();
		assertTrue(textOf(player, R.id.tvQuestionTitle).contains("Fractions Quiz"));
		// answer steps forward until a question holds the given words, so questions are answered
		// by text, not position.
		answer(player, "What is 1/2 + 1/4?", "3/4");
		answer(player, "0.5 is equal to 1/2.", "True");
		// each answer is saved as the player leaves its question
		waitUntil("first answer saved", () -> onlyAttempt("901", "102").getAsJsonObject("answers").has("9101"));
		// The saved answer names its choice by id, not by text.
		assertEquals("91011", onlyAttempt("901", "102").getAsJsonObject("answers").getAsJsonObject("9101").getAsJsonArray("choices").get(0).getAsString());
		// the question menu goes back to the first question, whose choice is still marked
		GridView menu = (GridView) player.findViewById(R.id.gridview_menu);
		// Clicks menu cell 0 with a freshly bound view; settle then lets the player show question
		// 1.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		settle();
		assertTrue(textOf(player, R.id.tvQuestionItems).startsWith("1 out of 5"));
		// chosen reads the checked choice from its WebView, showing the earlier answer survived
		// the move back.
		assertTrue(chosen(player).equals(List.of("3/4")));
		// the font window enlarges the question text
		player.findViewById(R.id.btnSort).performClick();
		((SeekBar) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.seekbar_font)).setProgress(20);
		// Progress 20 on the font bar gives font-size 200% in the question HTML last loaded.
		assertTrue(htmlOf((WebView) ((ViewGroup) player.findViewById(R.id.layout_question_container)).getChildAt(0)).contains("font-size: 200%"));
		answer(player, "Which fractions are equivalent to 1/2?", "2/4", "3/6");
		answer(player, "bottom number of a fraction", "denominator");
		answer(player, "is called an", "Improper");
		// With all five answered, submit returns the plain confirmation prompt, unlike the
		// skipped-questions prompt in a later test.
		assertEquals(app.getString(R.string.msg_submit_answers), submit(player));

		View result = waitForModule("PlayerResultModule").getView();
		// All right answers give the full 7 points.
		assertEquals("7 / 7", textOf(result, R.id.test_score));
		JsonObject attempt = onlyAttempt("901", "102");
		assertEquals("1", attempt.get("finished").getAsString());
		// All five questions are saved in the finished attempt.
		assertEquals(5, attempt.getAsJsonObject("answers").size());

		result.findViewById(R.id.test_view_results).performClick();
		View review = waitForModule("ViewResultModule").getView();
		waitUntil("the score of the review", () -> textOf(review, R.id.test_score).contains("7/7"));
		assertEquals("Score: 7/7", textOf(review, R.id.test_score));
		ListView answers = (ListView) review.findViewById(R.id.question_list);
		assertEquals(5, answers.getAdapter().getCount());
		// Row 3, the typed-answer question, shows the typed word.
		assertNotNull("the typed answer in the review", viewWithText(answers.getAdapter().getView(3, null, answers), "denominator"));
		// the first question's row, with its feedback, scrolled off and reused for the typed answer
		View reused = answers.getAdapter().getView(3, answers.getAdapter().getView(0, null, answers), answers);
		// Row 0's view is passed as convertView, so this checks that binding row 3 hides the
		// feedback block row 0 had shown.
		assertEquals(View.GONE, reused.findViewById(R.id.question_feedback_layout).getVisibility());
	}

	@Test
	public void aProtectedTestRefusesAWrongPasswordAndAWrongAnswerLowersTheScore() {
		// the school lists one item a page: the second test comes with Load More
		synchronized (server.store) {
			// One item per page, set before login, so the list shows one test and a Load More
			// footer.
			server.store.find("settings", "setting_name", "pagination").addProperty("setting_value", "1");
		}
		home = loginAs("student2@riverside.example", "learn456");
		View tests = openCourse("Mathematics 7");
		waitUntil("the first page", () -> rows(tests, R.id.lvTest, R.id.tvName).size() == 1);
		// The list's adapter wraps a footer; its last position is the Load More view.
		HeaderViewListAdapter pages = (HeaderViewListAdapter) listOf(tests, R.id.lvTest).getAdapter();
		View more = pages.getView(pages.getCount() - 1, null, listOf(tests, R.id.lvTest));
		assertEquals(View.VISIBLE, more.getVisibility());
		// The click fetches the next page; with nothing left to load the footer is then hidden.
		more.performClick();
		waitUntil("the second page", () -> rows(tests, R.id.lvTest, R.id.tvName).size() == 2);
		assertEquals(View.GONE, more.getVisibility());
		clickRow(tests, R.id.lvTest, rows(tests, R.id.lvTest, R.id.tvName).indexOf("Decimals Long Test"));

		// This test is protected, so a password dialog opens instead of the pre-run screen.
		Dialog pass = ShadowDialog.getLatestDialog();
		assertTrue(pass.isShowing());
		pass.findViewById(R.id.btnUnlock).performClick();
		// An empty password is refused in the app.
		assertEquals("Password can't be empty!", ShadowToast.getTextOfLatestToast());
		((EditText) pass.findViewById(R.id.etPass)).setText("MATH7");
		pass.findViewById(R.id.btnUnlock).performClick();
		// settle lets the server's reply arrive; "MATH7" is refused while "math7" below is
		// accepted, so the password is case-sensitive.
		settle();
		assertEquals("Invalid password!", ShadowToast.getTextOfLatestToast());
		assertTrue(current().getClass().getSimpleName().equals("TestList"));
		assertEquals("no attempt started", 1, server.store.list("quiz_attempts").size());

		((EditText) pass.findViewById(R.id.etPass)).setText("math7");
		// The right password leads to the pre-run screen startTest waits for.
		pass.findViewById(R.id.btnUnlock).performClick();
		View player = startTest();
		answer(player, "value of the digit 7", "7 hundredths");
		answer(player, "0.30 is greater than 0.3.", "True");
		answer(player, "Write 1/4 as a decimal.", ".25");
		submit(player);

		View result = waitForModule("PlayerResultModule").getView();
		// The score falls short of the full 5.
		assertEquals("4 / 5", textOf(result, R.id.test_score));
		// The finished attempt belongs to user 104, the second student logged in here.
		assertEquals("1", onlyAttempt("902", "104").get("finished").getAsString());
	}

	@Test
	public void whenTheTimeRunsOutTheAnswersGivenAreSubmitted() {
		home = loginAs("student@riverside.example", "learn123");
		View tests = openCourse("Science 7");
		waitUntil("the course's tests", () -> rows(tests, R.id.lvTest, R.id.tvName).contains("Living Things Quiz"));
		clickRow(tests, R.id.lvTest, rows(tests, R.id.lvTest, R.id.tvName).indexOf("Living Things Quiz"));
		View player = startTest();
		// The timer starts near twenty minutes; the pattern allows 19 in case a second has already
		// passed.
		assertEquals("00", textOf(player, R.id.timerValuesHours));
		assertTrue(textOf(player, R.id.timerValuesMinutes).matches("19|20"));
		answer(player, "All living things need energy.", "True");
		answer(player, "Which of these is a living thing?", "Rock");
		// Advances the main looper's clock 21 minutes, past the limit, running the timer's
		// callbacks without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));

		// The timer stops at zero, and the player then submits on its own.
		assertEquals("00:00", textOf(player, R.id.timerValuesMinutes) + ":" + textOf(player, R.id.timerValuesSeconds));
		View result = waitForModule("PlayerResultModule").getView();
		// Only the two answers given are scored: 1 point out of 4.
		assertEquals("1 / 4", textOf(result, R.id.test_score));
		JsonObject attempt = onlyAttempt("903", "102");
		assertEquals("1", attempt.get("finished").getAsString());
		// An answer given before time ran out is stored with the finished attempt.
		assertEquals("91221", attempt.getAsJsonObject("answers").getAsJsonObject("9122").getAsJsonArray("choices").get(0).getAsString());
	}

	@Test
	public void aTypedAnswerSeenAgainCountsOnceAndAHalfPointScoreIsShown() {
		synchronized (server.store) {
			// Question 9104 is given 1.5 points before login; the full score of 7 becomes 7.5, so
			// it had been worth 1.
			server.store.find("questions", "id", "9104").addProperty("points", "1.5");
		}
		home = loginAs("student@riverside.example", "learn123");
		View tests = openCourse("Mathematics 7");
		waitUntil("the course's tests", () -> rows(tests, R.id.lvTest, R.id.tvName).contains("Fractions Quiz"));
		clickRow(tests, R.id.lvTest, rows(tests, R.id.lvTest, R.id.tvName).indexOf("Fractions Quiz"));
		View player = startTest();
		answer(player, "bottom number of a fraction", "denominator");
		// on to the last question and back to the typed answer
		GridView menu = (GridView) player.findViewById(R.id.gridview_menu);
		// Moves to menu cell 4, the last question, then back to cell 3, settling after each so the
		// question renders.
		menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 0);
		settle();
		menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 0);
		settle();
		// The EditText keeps the typed word after leaving and coming back.
		assertEquals("denominator", ((EditText) ((ViewGroup) player.findViewById(R.id.layout_choices_container)).getChildAt(0)).getText().toString());
		// Four of five questions are unanswered, so the prompt names 4.
		assertEquals(app.getString(R.string.msg_you_skip) + " 4 " + app.getString(R.string.label_questions_small) + ", "
				+ app.getString(R.string.msg_submit_answers2), submit(player));

		View result = waitForModule("PlayerResultModule").getView();
		// Only the typed answer scores, once: 1.5 of 7.5, with the half point shown.
		assertEquals("1.5 / 7.5", textOf(result, R.id.test_score));
		result.findViewById(R.id.test_view_results).performClick();
		View review = waitForModule("ViewResultModule").getView();
		waitUntil("the score of the review", () -> textOf(review, R.id.test_score).contains("7.5"));
		assertEquals("Score: 1.5/7.5", textOf(review, R.id.test_score));
	}

	@Test
	public void teacherSeesTheStudentsOfTheSection() {
		home = loginAs("teacher@riverside.example", "teach123");
		openTile(home, "6");
		View list = waitForModule("CourseList").getView();
		// The teacher sees only the one course taught.
		waitUntil("the taught course", () -> rows(list, R.id.courselistCollection, R.id.txtTitle).size() == 1);
		clickRow(list, R.id.courselistCollection, 0);
		View tests = waitForModule("TestList").getView();
		// For a teacher TestList also lists the section's students, names in tv1 and e-mails in
		// tv3.
		waitUntil("the students", () -> rows(tests, R.id.lvStudent, R.id.tv1).size() == 2);
		assertEquals(List.of("Garcia, Liza", "Reyes, Jose"), rows(tests, R.id.lvStudent, R.id.tv1));
		assertEquals(List.of("student2@riverside.example", "student@riverside.example"), rows(tests, R.id.lvStudent, R.id.tv3));
		// The button's count matches the two rows.
		assertEquals("Student List (2)", textOf(tests, R.id.btnStudentList));
		// sort by name, twice flips the order; search by name or e-mail
		tests.findViewById(R.id.btnSort).performClick();
		// The list already came in name order, so the first click leaves it unchanged.
		assertEquals(List.of("Garcia, Liza", "Reyes, Jose"), rows(tests, R.id.lvStudent, R.id.tv1));
		tests.findViewById(R.id.btnSort).performClick();
		assertEquals(List.of("Reyes, Jose", "Garcia, Liza"), rows(tests, R.id.lvStudent, R.id.tv1));
		((SearchView) tests.findViewById(R.id.etSearch)).setQuery("student@", false);
		// "student@" matches one address only, as the other reads "student2@".
		assertEquals(List.of("Reyes, Jose"), rows(tests, R.id.lvStudent, R.id.tv1));
		((SearchView) tests.findViewById(R.id.etSearch)).setQuery("liza", false);
		// A lowercase part of a first name finds that student, so name search ignores case.
		assertEquals(List.of("Garcia, Liza"), rows(tests, R.id.lvStudent, R.id.tv1));
	}

	// ------------------------------------------------------------ helpers

	/** From home: tile 6, the course of that name, its test list. */
	protected View openCourse(String name) {
		openTile(home, "6");
		View list = waitForModule("CourseList").getView();
		// The named course is awaited, then its row is clicked by index; home must be set by an
		// earlier login.
		waitUntil("the courses", () -> rows(list, R.id.courselistCollection, R.id.txtTitle).contains(name));
		clickRow(list, R.id.courselistCollection, rows(list, R.id.courselistCollection, R.id.txtTitle).indexOf(name));
		return waitForModule("TestList").getView();
	}

	/** The texts of the checked choices of the question shown. */
	protected static List<String> chosen(View player) {
		List<String> out = new ArrayList<String>();
		// Only for choice questions: the first child is a RadioGroup whose rows hold a RadioButton
		// at 0 and a container with the choice's WebView at 1.
		RadioGroup group = (RadioGroup) ((ViewGroup) player.findViewById(R.id.layout_choices_container)).getChildAt(0);
		for (int i = 0; i < group.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) group.getChildAt(i);
			if (((RadioButton) row.getChildAt(0)).isChecked()) {
				String html = htmlOf((WebView) ((ViewGroup) row.getChildAt(1)).getChildAt(0));
				// Keeps what lies between <body> and </body>, 6 being the length of "<body>"; e.g.
				// "<body>3/4</body>" gives "3/4".
				out.add(html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>")));
			}
		}
		return out;
	}

	/** From the pre-run screen: start, and wait for the player's first question. */
	protected View startTest() {
		View pre = waitForModule("PlayerModule").getView();
		// The button is clicked only once it is enabled.
		waitUntil("start button", () -> pre.findViewById(R.id.test_start).isEnabled());
		pre.findViewById(R.id.test_start).performClick();
		View player = waitForModule("QuestionPlayerModule").getView();
		// Ready once the counter reads e.g. "1 out of 5".
		waitUntil("first question", () -> textOf(player, R.id.tvQuestionItems).startsWith("1 out of"));
		return player;
	}

	protected static String htmlOf(WebView w) {
		// Robolectric's WebView shadow keeps the last data passed to loadDataWithBaseURL, the HTML
		// the question or choice shows.
		return shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	/** Moves the player to the question whose text holds the words, and answers it. */
	protected void answer(View player, String question, String... answers) {
		ViewGroup q = (ViewGroup) player.findViewById(R.id.layout_question_container);
		// At most ten Next clicks, settling after each, until the question HTML holds the words;
		// the assertion after it fails if ten weren't enough.
		for (int i = 0; i < 10 && !htmlOf((WebView) q.getChildAt(0)).contains(question); i++) {
			player.findViewById(R.id.btn_preview_next).performClick();
			settle();
		}
		assertTrue("question " + question, htmlOf((WebView) q.getChildAt(0)).contains(question));
		ViewGroup choices = (ViewGroup) player.findViewById(R.id.layout_choices_container);
		View first = choices.getChildAt(0);
		// A typed question shows an EditText as first child, and only the first answer is used.
		if (first instanceof EditText) {
			((EditText) first).setText(answers[0]);
			return;
		}
		RadioGroup group = (RadioGroup) first;
		for (String wanted : answers) {
			boolean found = false;
			for (int i = 0; i < group.getChildCount(); i++) {
				ViewGroup row = (ViewGroup) group.getChildAt(i);
				WebView text = (WebView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
				// Matches only a choice whose whole body is the wanted text, so "3/4" doesn't
				// match "13/4"; every matching row is clicked.
				if (htmlOf(text).contains("<body>" + wanted + "</body>")) {
					((RadioButton) row.getChildAt(0)).performClick();
					found = true;
				}
			}
			// Each wanted text must match at least one choice.
			if (!found) fail("no choice " + wanted);
		}
	}

	/** Goes to the last question, submits and confirms; returns the prompt it confirmed. */
	protected String submit(View player) {
		// Submit is visible only on the last question; at most ten Next clicks get there.
		for (int i = 0; i < 10 && player.findViewById(R.id.btn_submit).getVisibility() != View.VISIBLE; i++) {
			player.findViewById(R.id.btn_preview_next).performClick();
			settle();
		}
		player.findViewById(R.id.btn_submit).performClick();
		// settle lets the confirm dialog appear before it is taken as the newest.
		settle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		// Returned so callers can tell the all-answered prompt from the skipped-questions one.
		String prompt = ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString();
		confirm.findViewById(R.id.btnPositive).performClick();
		return prompt;
	}

	/**
	 * Reads the store under its lock and returns the one attempt at that quiz by that user; a
	 * second match fails assertEquals(null, found) and none fails the assertNotNull.
	 */
	protected JsonObject onlyAttempt(String quizId, String userId) {
		JsonObject found = null;
		synchronized (server.store) {
			for (JsonElement e : server.store.list("quiz_attempts")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("quiz_id").getAsString().equals(quizId) && a.get("user_id").getAsString().equals(userId)) {
					assertEquals(null, found);
					found = a;
				}
			}
		}
		assertNotNull("attempt of " + userId + " at " + quizId, found);
		return found;
	}
}
