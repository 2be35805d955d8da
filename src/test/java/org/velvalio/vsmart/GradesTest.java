/*
 * Drives the teacher's grade book, the student grade list and the reports page against StubServer,
 * checking on-screen tables against records kept in server.store. Most tests start from
 * teacherGradeBook, which signs in, opens tile 9 and waits for the courses and students. component
 * then moves the ViewPager to a grading component and waits for its table. Tables are read as
 * lists of cell texts through cells, grade and rowOf. Score edits go through dialogs found with
 * ShadowDialog and through popup menus opened with clickPopupItem. Two tests swap a route handler
 * inside StubServer by reflection and put it back in a finally block, so later tests get the
 * normal answer.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.velvalio.vsmart.module.gradebook_v2_5.ComponentFrag;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Grades on a 2.5 server: J46 (gradebook_v1 student module), J48 the teacher's grade book (gradebook_v2_5),
 * J49 the gradebook reports page.
 */
public class GradesTest extends GradesTestBase {

	@Override
	protected String serverVersion() {
		return "2.5";
	}

	@Override
	protected String modulePackage() {
		// waitForModule checks the teacher's grade book fragment against this package.
		return "gradebook_v2_5";
	}

	@Override
	protected String studentPackage() {
		return "gradebook_v1";
	}

	@Test
	public void teacherEditsOneScoreAndTheComputedGradeChanges() {
		View gb = teacherGradeBook();
		// Column 1 of the class record is the quarterly grade, so passing one column returns just
		// that cell.
		assertEquals(List.of("74%"), grade(gb, "Garcia", 1));
		View task = component(gb, 1, "Performance Task");
		// The header row lists the component's tests, then Total, PS and WS.
		assertEquals(List.of("Fraction Poster", "Total", "PS", "WS"), cells(task, R.id.tlHead).get(0));
		assertEquals("15", rowOf(task, "Garcia").get(0));

		((TextView) ((TableRow) cellRow(task, "Garcia")).getChildAt(0)).performClick();
		settle();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("15", ((EditText) edit.findViewById(R.id.etGrade)).getText().toString());
		// a score above the total is brought down to the total as it is typed
		((EditText) edit.findViewById(R.id.etGrade)).setText("25");
		// With a task total of 20, the typed 25 is replaced by 20.0.
		assertEquals("20.0", ((EditText) edit.findViewById(R.id.etGrade)).getText().toString());
		((EditText) edit.findViewById(R.id.etGrade)).setText("19");
		// The neutral button is the one that saves this dialog's score.
		edit.findViewById(R.id.dialog_btn_neutral).performClick();

		// Raising Garcia's task score from 15 to 19 lifts the quarterly grade from 74% to 78%.
		waitUntil("the new quarterly grade", () -> grade(gb, "Garcia", 1).equals(List.of("78%")));
		// With two columns given, the initial and quarterly grades are returned in that order.
		assertEquals(List.of("64.64%", "78%"), grade(gb, "Garcia", 0, 1));
		// Record 982 in grade_scores is Garcia's task score, the same one the batch tests change
		// through the box tagged 802.
		assertEquals("19", Store.str(server.store.find("grade_scores", "id", "982"), "score"));
		View again = component(gb, 1, "Performance Task");
		assertEquals("19", rowOf(again, "Garcia").get(0));
		// The third cell is PS: 19 out of 20 gives 95%.
		assertEquals("95%", rowOf(again, "Garcia").get(2));

		// the student sees the teacher's score
		signOutAndIn("student2@riverside.example", "learn456");
		openTile(home, "9");
		View grades = studentGrades();
		// The student's list shows the score over the test total.
		assertEquals(List.of("19/20"), rows(grades, R.id.gradebook_listview, R.id.list_item_gradebook_quiz_score));
	}

	@Test
	public void batchUpdateChangesEveryRowAndAnOfflineTestIsAddedAndDeployed() {
		View gb = teacherGradeBook();
		View task = component(gb, 1, "Performance Task");
		// a cancelled batch edit leaves the term tabs working: the tapped tab stays selected
		((TableRow) ((TableLayout) task.findViewById(R.id.tlHead)).getChildAt(0)).getChildAt(0).performClick();
		clickPopupItem("Edit");
		// The batch dialog is dismissed with its negative button before anything is typed.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_negative).performClick();
		settle();
		android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) gb.findViewById(R.id.tabs);
		// Selecting the second tab and then the first checks that the selection moves. It also
		// leaves the first term showing for the lookups below.
		tabs.getTabAt(1).select();
		settle();
		assertEquals(1, tabs.getSelectedTabPosition());
		tabs.getTabAt(0).select();
		settle();
		// The component view is looked up again after the tab switches instead of reusing the
		// earlier one.
		task = component(gb, 1, "Performance Task");
		((TableRow) ((TableLayout) task.findViewById(R.id.tlHead)).getChildAt(0)).getChildAt(0).performClick();
		clickPopupItem("Edit");
		Dialog batch = ShadowDialog.getLatestDialog();
		RecyclerView list = (RecyclerView) batch.findViewById(R.id.rcvStudentGrades);
		// The batch rows are bound asynchronously, one for each of the two students.
		waitUntil("the batch rows", () -> list.getChildCount() == 2);
		// a score being typed ("." before "5") is not clamped yet and does not crash
		((EditText) list.findViewWithTag(802)).setText(".");
		((EditText) list.findViewWithTag(802)).setText("12");
		((EditText) list.findViewWithTag(801)).setText("16");
		batch.findViewById(R.id.dialog_btn_positive).performClick();
		// The positive button saves both edits, and the store is polled until both new values
		// appear.
		waitUntil("both scores changed", () -> "12".equals(Store.str(server.store.find("grade_scores", "id", "982"), "score"))
				&& "16".equals(Store.str(server.store.find("grade_scores", "id", "981"), "score")));
		waitUntil("the table reloaded", () -> rowOf(component(gb, 1, "Performance Task"), "Garcia").get(0).equals("12"));
		assertEquals("16", rowOf(component(gb, 1, "Performance Task"), "Reyes").get(0));

		// an offline test for the component, deployed to the course section, gets a column
		int quizzes = server.store.list("quizzes").size();
		component(gb, 1, "Performance Task").findViewById(R.id.imbAddTest).performClick();
		settle();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.etTitle)).setText("Fraction Models");
		((EditText) add.findViewById(R.id.etScore)).setText("10");
		add.findViewById(R.id.dialog_btn_positive).performClick();
		waitUntil("the new column", () -> cells(component(gb, 1, "Performance Task"), R.id.tlHead).get(0).contains("Fraction Models"));
		assertEquals(quizzes + 1, server.store.list("quizzes").size());
		JsonObject quiz = server.store.list("quizzes").get(quizzes).getAsJsonObject();
		assertEquals("Fraction Models", Store.str(quiz, "name"));
		assertEquals("2", Store.str(quiz, "quiz_type_id"));
		boolean deployed = false;
		// The |= keeps the flag true once any deployment links the new quiz to section 31.
		for (JsonElement d : server.store.list("deployments")) {
			deployed |= Store.str(d.getAsJsonObject(), "quiz_id").equals(Store.str(quiz, "id")) && Store.str(d.getAsJsonObject(), "cs_id").equals("31");
		}
		assertTrue("deployed to section 31", deployed);
	}

	@Test
	public void aBatchScoreTypedBeforeScrollingAwayIsKeptAndSaved() {
		// a class of twelve, more than the batch list shows at once
		synchronized (server.store) {
			// Ten copies of user 102, with ids 191 to 200, join section 21, which already has two
			// students, making twelve.
			com.google.gson.JsonArray ids = server.store.find("sections", "id", "21").getAsJsonArray("student_ids");
			for (int i = 1; i <= 10; i++) {
				JsonObject u = server.store.user("102").deepCopy();
				u.addProperty("id", String.valueOf(190 + i));
				u.addProperty("lastname", "Tan");
				u.addProperty("firstname", "Student " + i);
				u.addProperty("email", "tan" + i + "@riverside.example");
				server.store.list("users").add(u);
				ids.add(String.valueOf(190 + i));
			}
		}
		home = loginAs("teacher@riverside.example", "teach123");
		openTile(home, "9");
		View gb = waitForModule("GradebookTeacher").getView();
		// Waits until all twelve students have rows in the name table before opening the batch
		// edit.
		waitUntil("the students", () -> ((TableLayout) gb.findViewById(R.id.tlStudent)).getChildCount() == 12);
		View task = component(gb, 1, "Performance Task");
		((TableRow) ((TableLayout) task.findViewById(R.id.tlHead)).getChildAt(0)).getChildAt(0).performClick();
		clickPopupItem("Edit");
		Dialog batch = ShadowDialog.getLatestDialog();
		RecyclerView list = (RecyclerView) batch.findViewById(R.id.rcvStudentGrades);
		// Row 802 may be bound after the dialog appears, so its tag is polled.
		waitUntil("the batch rows", () -> list.findViewWithTag(802) != null);
		((EditText) list.findViewWithTag(802)).setText("12");
		// the teacher scrolls to the end of the class and back up before saving
		list.scrollBy(0, 10000);
		settle();
		list.scrollBy(0, -10000);
		settle();
		assertEquals("12", ((EditText) list.findViewWithTag(802)).getText().toString());
		batch.findViewById(R.id.dialog_btn_positive).performClick();
		waitUntil("the score saved", () -> "12".equals(Store.str(server.store.find("grade_scores", "id", "982"), "score")));
	}

	@Test
	public void teacherReviewsAnswersAndTheConsolidatedAndOverallGrades() {
		View gb = teacherGradeBook();
		// sort by gender (descending), search by name
		((android.widget.RadioButton) gb.findViewById(R.id.buttonGender)).setChecked(true);
		settle();
		assertTrue(cells(gb, R.id.tlStudent).get(0).get(0).startsWith("Reyes, Jose - M"));
		((EditText) gb.findViewById(R.id.etSearch)).setText("liz");
		settle();
		assertEquals(1, cells(gb, R.id.tlStudent).size());
		// Before any edit, Garcia's initial grade is 54.64% and her quarterly grade is 74%.
		assertEquals(List.of("54.64%", "74%"), cells(gb, R.id.tlGrade).get(0));
		((EditText) gb.findViewById(R.id.etSearch)).setText("");
		settle();

		// a test taken online: the student's answers in the review page
		View written = component(gb, 0, "Written Work");
		((TableRow) cellRow(written, "Garcia")).getChildAt(0).performClick();
		clickPopupItem("View Test");
		DialogFragment viewer = null;
		// Any TestWebViewer among the attached fragments is taken, and the last match wins.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f.getClass().getSimpleName().equals("TestWebViewer")) viewer = (DialogFragment) f;
		}
		assertNotNull("TestWebViewer shown", viewer);
		WebView page = findWebView(viewer.getDialog().getWindow().getDecorView());
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(StubServer.DOMAIN_URL + "/gradebook/review/104/31/901?is_mobile=1", url);
		// The review page is fetched directly, because the WebView only recorded its URL.
		String review = fetch(url);
		assertTrue(review.contains("What is 1/2 + 1/4?") && review.contains("Denominator"));

		// consolidated grades of the advised section (the grade summary), then the overall grades
		TextView consolidated = (TextView) gb.findViewById(R.id.btnConsolidated);
		assertEquals(app.getString(R.string.consolidated_grade), consolidated.getText().toString());
		// The summary panel is hidden until the consolidated button is tapped, and the button's
		// label then changes to the class-record text.
		assertEquals(View.GONE, gb.findViewById(R.id.llParent2).getVisibility());
		consolidated.performClick();
		assertEquals(app.getString(R.string.class_record), consolidated.getText().toString());
		assertTrue(gb.findViewById(R.id.tlStudent2).isShown());
		waitUntil("the summary", () -> ((TableLayout) gb.findViewById(R.id.tlStudent2)).getChildCount() == 2);
		// own limits the lookup to the summary panel, because tlHead and tlGrades also exist
		// inside component pages. A table id of 0 makes cells read that view itself.
		assertEquals(List.of("Mathematics 7", "Science 7", "Average"), cells(own(gb, R.id.tlHead), 0).get(0));
		assertEquals(List.of("Garcia, Liza - Female"), cells(gb, R.id.tlStudent2).get(0));
		// The average column is the mean of the two courses: (74 + 60) / 2 = 67.
		assertEquals(List.of("74%", "60%", "67%"), cells(own(gb, R.id.tlGrades), 0).get(0));
		gb.findViewById(R.id.buttonQuarter).performClick();
		settle();
		// The quarter view shows four quarters and a final grade: the first quarter is 67%, the
		// others 0%, and the final is 67%.
		assertEquals(List.of("67%", "0%", "0%", "0%", "67%"), cells(own(gb, R.id.tlGrades), 0).get(0));
		consolidated.performClick();
		assertFalse(gb.findViewById(R.id.tlStudent2).isShown());
		gb.findViewById(R.id.btnOverAll).performClick();
		settle();
		assertTrue(gb.findViewById(R.id.tlStudentOverAll).isShown());
		assertEquals(List.of("Garcia, Liza"), cells(gb, R.id.tlStudentOverAll).get(0));
		// The overall table lists 74% for the first quarter, 0% for the rest, and 74% overall.
		assertEquals(List.of("74%", "0%", "0%", "0%", "74%"), cells(gb, R.id.tlGradesOverAll).get(0));
		gb.findViewById(R.id.btnOverAll).performClick();
		assertFalse(gb.findViewById(R.id.tlStudentOverAll).isShown());

		// another course and another quarter
		((Spinner) gb.findViewById(R.id.spinCourse)).setSelection(1);
		// Waits for both rows and for Garcia's quarterly grade of 60%, so the assertion that
		// follows reads the Science data.
		waitUntil("Science grades", () -> cells(gb, R.id.tlGrade).size() == 2 && cells(gb, R.id.tlGrade).get(0).get(1).equals("60%"));
		assertEquals(List.of("0%", "60%"), cells(gb, R.id.tlGrade).get(0));
		((android.support.design.widget.TabLayout) gb.findViewById(R.id.tabs)).getTabAt(1).select();
		settle();
		assertEquals(List.of("0%", "0%"), cells(gb, R.id.tlGrade).get(0));
	}

	@Test
	public void theConsolidatedGradesShowWhenTheServerAnswersCreated() throws Exception {
		View gb = teacherGradeBook();
		// the server answers the grade summary with 201 Created and the same body
		Object[] route = apiRoute("/v2/quizzes/grades/summary/class/31");
		final StubServer.Handler summary = (StubServer.Handler) route[2];
		// The wrapper keeps the normal summary body and only changes the status to 201. This
		// checks that the summary still shows.
		route[2] = (StubServer.Handler) (st, r) -> {
			StubServer.Response out = summary.handle(st, r);
			out.status = 201;
			return out;
		};
		try {
			gb.findViewById(R.id.btnConsolidated).performClick();
			waitUntil("the summary", () -> ((TableLayout) gb.findViewById(R.id.tlStudent2)).getChildCount() == 2);
			assertEquals(List.of("Garcia, Liza - Female"), cells(gb, R.id.tlStudent2).get(0));
		} finally {
			// Restoring the original handler in finally keeps the swap from leaking into other
			// tests even when an assertion fails.
			route[2] = summary;
		}
	}

	@Test
	public void theClassRecordComesBackWhenTheGradeSummaryCannotBeRead() throws Exception {
		View gb = teacherGradeBook();
		// the server answers the grade summary with a page that is not JSON
		Object[] route = apiRoute("/v2/quizzes/grades/summary/class/31");
		final StubServer.Handler summary = (StubServer.Handler) route[2];
		// The summary answer is an HTML page that cannot be read as JSON.
		route[2] = (StubServer.Handler) (st, r) -> {
			StubServer.Response out = new StubServer.Response();
			out.contentType = "text/html";
			out.body = "<html><body>Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
			return out;
		};
		try {
			TextView consolidated = (TextView) gb.findViewById(R.id.btnConsolidated);
			consolidated.performClick();
			// Waits until the button reads as consolidated again and the summary panel stays
			// hidden, meaning the class record is back.
			waitUntil("the class record", () -> consolidated.getText().toString().equals(app.getString(R.string.consolidated_grade)));
			assertEquals(View.GONE, gb.findViewById(R.id.llParent2).getVisibility());
		} finally {
			route[2] = summary;
		}
	}

	/** The stand-in's API route that answers a GET of the path. */
	@SuppressWarnings("unchecked")
	private Object[] apiRoute(String path) throws Exception {
		// Reads StubServer's private api router and its routes list. Each route is an array of the
		// method, a Pattern and a Handler.
		java.lang.reflect.Field api = StubServer.class.getDeclaredField("api");
		java.lang.reflect.Field routes = StubServer.Router.class.getDeclaredField("routes");
		api.setAccessible(true);
		routes.setAccessible(true);
		for (Object[] route : (List<Object[]>) routes.get(api.get(server))) {
			// The first GET route whose pattern matches the whole path is returned.
			if ("GET".equals(route[0]) && ((java.util.regex.Pattern) route[1]).matcher(path).matches()) return route;
		}
		throw new AssertionError("no route for " + path);
	}

	@Test
	public void gradebookReportsPageShowsTheSchoolGrades() throws Exception {
		home = loginAs("teacher@riverside.example", "teach123");
		openTile(home, "23");
		// The reports fragment lives in its own gradebookreports package, so it is passed
		// explicitly.
		View reports = waitForModule("GradebookReports", "gradebookreports").getView();
		WebView page = (WebView) reports.findViewById(R.id.reportsView);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(StubServer.DOMAIN_URL + "/reports/webviewschoolgrades/101", url);
		String html = fetch(url);
		assertTrue(html.contains("Mathematics 7") && html.contains("Garcia, Liza"));
	}

	// ------------------------------------------------------------ helpers

	/** The teacher's grade book, once the section, course and quarters are in. */
	private View teacherGradeBook() {
		home = loginAs("teacher@riverside.example", "teach123");
		openTile(home, "9");
		View gb = waitForModule("GradebookTeacher").getView();
		// Two courses and two students must be in before the tests read any tables.
		waitUntil("the courses", () -> ((Spinner) gb.findViewById(R.id.spinCourse)).getAdapter().getCount() == 2);
		waitUntil("the students", () -> ((TableLayout) gb.findViewById(R.id.tlStudent)).getChildCount() == 2);
		return gb;
	}

	/** The cells of one student's row of the class record (initial and quarterly grade). */
	private static List<String> grade(View gb, String name, int... columns) {
		TableLayout names = (TableLayout) gb.findViewById(R.id.tlStudent);
		TableLayout grades = (TableLayout) gb.findViewById(R.id.tlGrade);
		for (int r = 0; r < names.getChildCount(); r++) {
			// The rows of tlStudent and tlGrade are matched by index. A student is found by a name
			// prefix, and a name with no row gives an empty list.
			if (((TextView) ((TableRow) names.getChildAt(r)).getChildAt(0)).getText().toString().startsWith(name)) {
				List<String> out = new ArrayList<String>();
				// One column adds just that cell. Several columns are added in the given order by
				// the loop, which is skipped for a single column. No columns give an empty list.
				if (columns.length == 1) out.add(((TextView) ((TableRow) grades.getChildAt(r)).getChildAt(columns[0])).getText().toString());
				for (int i = 0; columns.length > 1 && i < columns.length; i++) {
					out.add(((TextView) ((TableRow) grades.getChildAt(r)).getChildAt(columns[i])).getText().toString());
				}
				return out;
			}
		}
		return List.of();
	}

	/** Shows the component page and returns its view once its tables are drawn. */
	private View component(View gb, int index, String title) {
		ViewPager pager = (ViewPager) gb.findViewById(R.id.pager);
		// Waits for the pager to have the page before selecting it, then checks the page title.
		waitUntil("component " + title, () -> pager.getAdapter().getCount() > index);
		pager.setCurrentItem(index);
		assertEquals(title, pager.getAdapter().getPageTitle(index));
		final ComponentFrag frag = (ComponentFrag) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
		// Polls until the component's view exists and its grade table has at least one row.
		waitUntil("component table " + title, () -> frag.getView() != null
				&& ((TableLayout) frag.getView().findViewById(R.id.tlGrades)).getChildCount() > 0);
		return frag.getView();
	}

	/** A view of the grade summary panel (not one inside a component page). */
	private static View own(View gb, int id) {
		return gb.findViewById(R.id.llParent2).findViewById(id);
	}

	private static List<List<String>> cells(View root, int tableId) {
		List<List<String>> out = new ArrayList<List<String>>();
		// A tableId of 0 means root is itself the table.
		TableLayout t = (TableLayout) (tableId == 0 ? root : root.findViewById(tableId));
		for (int r = 0; r < t.getChildCount(); r++) {
			List<String> row = new ArrayList<String>();
			TableRow tr = (TableRow) t.getChildAt(r);
			for (int c = 0; c < tr.getChildCount(); c++) row.add(((TextView) tr.getChildAt(c)).getText().toString());
			out.add(row);
		}
		return out;
	}

	/** A student's row of a component's grade table (rows are tagged with the student's name). */
	private static View cellRow(View component, String name) {
		TableLayout t = (TableLayout) component.findViewById(R.id.tlGrades);
		for (int r = 0; r < t.getChildCount(); r++) {
			// Rows are tagged with text containing the student's name, and the first row that
			// contains it is returned. String.valueOf turns a missing tag into "null" instead of
			// throwing.
			if (String.valueOf(t.getChildAt(r).getTag()).contains(name)) return t.getChildAt(r);
		}
		throw new AssertionError("no row of " + name);
	}

	private static List<String> rowOf(View component, String name) {
		List<String> out = new ArrayList<String>();
		TableRow tr = (TableRow) cellRow(component, name);
		for (int c = 0; c < tr.getChildCount(); c++) out.add(((TextView) tr.getChildAt(c)).getText().toString());
		return out;
	}

	private void clickPopupItem(String text) {
		// Settling first lets the tap that opened the menu finish, so the latest popup is the
		// right one.
		settle();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertNotNull("popup menu", menu);
		View item = viewWithText(menu.getContentView(), text);
		assertNotNull("popup item " + text, item);
		while (!item.hasOnClickListeners()) item = (View) item.getParent();
		item.performClick();
		settle();
	}

	private static WebView findWebView(View root) {
		// Searches depth-first and returns the first WebView found, or null if there is none.
		if (root instanceof WebView) return (WebView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) root).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}

	/** The page the WebView was pointed at, as the stand-in serves it. */
	private static String fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Checked exceptions are rethrown as AssertionError, so callers need not declare them.
			throw new AssertionError(e);
		}
	}
}
