/*
 * UI tests drive the Test Guru screens against a fake server held at version 2.5, each logging in
 * through the base class, clicking through module screens and then checking both the widgets and
 * the records in server.store. Helpers at the coordinator and test-bank sections give the starting
 * screens and read RecyclerView rows and spinners by their bound text. Some tests change
 * server.store before logging in or opening a screen, so the screen reads the altered data. Values
 * such as ids and counts in the assertions follow the seeded store of the base class.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velvalio.vsmart.module.testguru_v2_5.Term;

/** Test Guru on a 2.5 server (testguru_v2_5): J43 and L10 the banks from the module, J44 review and approval, J45 comments. */
public class TestGuruTest25 extends TestGuruTestBase {

	/**
	 * Sets the server version for every test here; the package-name assertions below expect the
	 * testguru_v2_5 module to be the one that opens.
	 */
	@Override
	protected String serverVersion() {
		return "2.5";
	}

	@Test
	public void teacherWritesATrueOrFalseQuestionInThe25BankAndSeesItListed() {
		View main = openCourse("teacher@riverside.example", "teach123", R.id.lv_package_list, "Teacher's Bank", "Mathematics 7");
		// Checks the class of the current module, so a wrong version choice fails here rather than
		// later on some missing view.
		assertEquals("org.velvalio.vsmart.module.testguru_v2_5", current().getClass().getPackage().getName());
		waitUntil("counts", () -> textOf(main, R.id.stat_question_count).equals("3"));
		main.findViewById(R.id.btn_add_question).performClick();
		Dialog templates = waitForDialog(R.id.dialog_list_view);
		ListView types = (ListView) templates.findViewById(R.id.dialog_list_view);
		// Five question templates are expected; the True or False row is then found by its visible
		// text, not a fixed position, and indexOf gives -1 if no row has that text.
		waitUntil("templates", () -> types.getAdapter().getCount() == 5);
		int tf = rows(templates.getWindow().getDecorView(), R.id.dialog_list_view, R.id.question_type).indexOf("True or False");
		// Position and id are both passed as the same index so the click selects that template
		// before Create is pressed.
		types.performItemClick(types.getAdapter().getView(tf, null, types), tf, tf);
		templates.findViewById(R.id.dialog_create).performClick();

		View form = waitForModule("QuestionCreateModule").getView();
		assertEquals("org.velvalio.vsmart.module.testguru_v2_5.questionbank", current().getClass().getPackage().getName());
		type(form, R.id.qd_textbox_11, "Zero is even");
		// qd_textbox_12 is the field the next test calls points; here it gets a valid value of 1.
		type(form, R.id.qd_textbox_12, "1");
		type(form, R.id.qd_textbox_21, "Zero is an even number.");
		// The difficulty spinner fills after the form opens, so selection waits for its three
		// entries; index 1 is stored as difficulty_level_id 2 in the check below.
		waitUntil("levels", () -> ((Spinner) form.findViewById(R.id.qp_spin_diff_level)).getAdapter().getCount() == 3);
		((Spinner) form.findViewById(R.id.qp_spin_diff_level)).setSelection(1);
		settle();
		form.findViewById(R.id.btn_save1).performClick();

		View list = waitForModule("QuestionListModule").getView();
		waitUntil("the new question listed", () -> rows(list, R.id.list_view_questions, R.id.question_title).contains("Zero is even"));
		// The count rises from the 3 seen in the stat on the main screen to 4 after the save.
		assertTrue(textOf(list, R.id.header_title).contains("(4)"));
		JsonObject saved = server.store.find("questions", "name", "Zero is even");
		// Joining three ids into one string gives a single assertion: package type 3, question
		// type 1 (True or False) and difficulty 2.
		assertEquals("3 1 2", saved.get("package_type_id").getAsString() + " " + saved.get("question_type_id").getAsString() + " " + saved.get("difficulty_level_id").getAsString());
		JsonObject right = saved.getAsJsonArray("choices").get(0).getAsJsonObject();
		// The first stored choice must be the True option marked correct with is_correct 1.
		assertEquals("True 1", right.get("text").getAsString() + " " + right.get("is_correct").getAsString());
	}

	@Test
	public void pointsHoldingOnlyADecimalPointKeepSaveOffAndTheNextQuestionOpens() {
		View form = newQuestions(openCourse("teacher@riverside.example", "teach123", R.id.lv_package_list, "Teacher's Bank", "Mathematics 7"), "True or False", R.id.btn_2);
		type(form, R.id.qd_textbox_11, "Zero is even");
		type(form, R.id.qd_textbox_21, "Zero is an even number.");
		// A points value of only "." must leave Save disabled, yet Next still moves on, and the
		// same form view is then blank for the new question.
		type(form, R.id.qd_textbox_12, ".");
		settle();
		assertFalse(form.findViewById(R.id.btn_save1).isEnabled());
		form.findViewById(R.id.btn_next_question).performClick();
		settle();
		assertEquals("QuestionCreateModule", current().getClass().getSimpleName());
		assertEquals("", textOf(form, R.id.qd_textbox_11));
	}

	@Test
	public void deletingTheFirstOfTwoNewQuestionsShowsTheSecond() {
		View form = newQuestions(openCourse("teacher@riverside.example", "teach123", R.id.lv_package_list, "Teacher's Bank", "Mathematics 7"), "True or False", R.id.btn_2);
		type(form, R.id.qd_textbox_11, "Zero is even");
		// Two new questions are made: the first titled, then Next opens the second, which gets its
		// own title before going back with Previous.
		form.findViewById(R.id.btn_next_question).performClick();
		settle();
		type(form, R.id.qd_textbox_11, "One is odd");
		form.findViewById(R.id.btn_prev_question).performClick();
		settle();
		assertEquals("Zero is even", textOf(form, R.id.qd_textbox_11));
		// Deleting asks for confirmation; after the positive button, the form shows the remaining
		// second question in place of the deleted first.
		form.findViewById(R.id.qbutton_delete).performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		settle();
		assertEquals("One is odd", textOf(form, R.id.qd_textbox_11));
	}

	@Test
	public void aSearchedQuestionOfATagIsTheOnePreviewed() {
		View main = openCourse("teacher@riverside.example", "teach123", R.id.lv_package_list, "Teacher's Bank", "Mathematics 7");
		clickRow(main, R.id.gridview_questions, 1); // by tags
		View groups = waitForModule("QuestionGroupModule").getView();
		ExpandableListView lv = (ExpandableListView) groups.findViewById(R.id.exp_list);
		// The tag adapter may be absent or empty when the screen first shows, so the loop below
		// waits until a first group exists.
		waitUntil("the tags", () -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() > 0
				&& lv.getExpandableListAdapter().getGroup(0) != null);
		// Scans groups for the one whose text begins with Number Sense; there is no upper bound,
		// so the seeded tags must contain it.
		int g = 0;
		while (!lv.getExpandableListAdapter().getGroup(g).toString().startsWith("Number Sense")) g++;
		// performItemClick on an ExpandableListView takes a flat list position, so the group index
		// is turned into one through its packed position.
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
		lv.performItemClick(lv.getExpandableListAdapter().getGroupView(g, false, null, lv), flat, g);
		settle();
		// A fresh group view is built in expanded state so its See More link can be clicked after
		// the group was opened.
		lv.getExpandableListAdapter().getGroupView(g, true, null, lv).findViewById(R.id.llSeeMore).performClick();
		View more = waitForModule("QuestionSeeMoreModule").getView();
		// Before searching both questions of the tag are listed, in this order.
		waitUntil("both questions", () -> rows(more, R.id.list_view_questions, R.id.question_title).equals(List.of("Square of nine", "Prime two")));
		type(more, R.id.search_input_box, "Prime");
		// The filter is checked without waiting, so typing alone must narrow the list to one row.
		assertEquals(List.of("Prime two"), rows(more, R.id.list_view_questions, R.id.question_title));
		// Row 0 is now Prime two, while before the search it was Square of nine; the preview title
		// shows which of the two indexes the click used.
		rowView(more, R.id.list_view_questions, 0).findViewById(R.id.question_details_parent).performClick();
		Dialog preview = waitForDialog(R.id.dialog_question_title);
		assertEquals("Prime two", textOf(preview.getWindow().getDecorView(), R.id.dialog_question_title));
	}

	// ------------------------------------------------------------ the coordinator

	private View testManagement() {
		// Logs in as the coordinator and keeps the home view in the base class field before
		// opening tile 5.
		home = loginAs("coordinator@riverside.example", "coord123");
		openTile(home, "5");
		View packages = waitForModule("TestGuruMainModule").getView();
		pick(packages, R.id.lv_package_list, R.id.package_title, "Test Management");
		return waitForModule("TestManagement").getView();
	}

	/** The text of one view of each row of a recycler view, as its adapter binds them. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static List<String> cards(View root, int listId, int textId) {
		// Each row is built through card rather than read from the attached children, so rows
		// outside the visible area are included too; with no adapter the list is empty.
		RecyclerView rv = (RecyclerView) root.findViewById(listId);
		RecyclerView.Adapter a = rv.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getItemCount(); i++) out.add(((TextView) card(rv, i).findViewById(textId)).getText().toString());
		return out;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static View card(RecyclerView rv, int i) {
		RecyclerView.Adapter a = rv.getAdapter();
		RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
		a.bindViewHolder(h, i);
		return h.itemView;
	}

	private static void choose(Spinner spinner, String text) {
		// The first entry with any descendant showing the text is selected; no match ends the test
		// with an AssertionError naming the text.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			View v = spinner.getAdapter().getView(i, null, spinner);
			if (viewWithText(v, text) != null) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no " + text + " in the spinner");
	}

	@Test
	public void aCoordinatorOfASchoolWithoutPackagesStillReachesTestManagement() {
		// Empties the packages list of the store in place before login; Test Management must still
		// appear in the package list and show the tests for review.
		com.google.gson.JsonArray packages = server.store.list("tg_packages");
		while (packages.size() > 0) packages.remove(0);
		View mgmt = testManagement();
		waitUntil("the tests to review", () -> cards(mgmt, R.id.rcvTest, R.id.tvName).contains("Geometry Check"));
	}

	@Test
	public void coordinatorFiltersByCourseAndStatusAndApprovesATest() {
		View mgmt = testManagement();
		// Waiting for a test of the other course makes sure the unfiltered list has loaded before
		// the course and status filters are set.
		waitUntil("the tests of both courses", () -> cards(mgmt, R.id.rcvTest, R.id.tvName).contains("Matter Basics"));
		Spinner courses = (Spinner) mgmt.findViewById(R.id.spinCourse);
		waitUntil("courses", () -> courses.getAdapter().getCount() >= 2);
		choose(courses, "Mathematics 7");
		choose((Spinner) mgmt.findViewById(R.id.spinStatus), "Pending");
		waitUntil("Mathematics 7, pending", () -> cards(mgmt, R.id.rcvTest, R.id.tvName).equals(List.of("Number Warm-up", "Geometry Check")));
		RecyclerView rv = (RecyclerView) mgmt.findViewById(R.id.rcvTest);
		// Approves the first card, Number Warm-up, which is quiz 453; approved_by must then be
		// 103, the same user id the comments test stores for this coordinator.
		card(rv, 0).findViewById(R.id.llApproved).performClick();
		waitUntil("approved and gone from the pending list", () -> cards(mgmt, R.id.rcvTest, R.id.tvName).equals(List.of("Geometry Check")));
		assertEquals("1", server.store.find("quizzes", "id", "453").get("is_approved").getAsString());
		assertEquals("103", server.store.find("quizzes", "id", "453").get("approved_by").getAsString());
		choose((Spinner) mgmt.findViewById(R.id.spinStatus), "Approved");
		waitUntil("listed as approved", () -> cards(mgmt, R.id.rcvTest, R.id.tvName).contains("Number Warm-up"));

		// the other one is approved from its test info
		choose((Spinner) mgmt.findViewById(R.id.spinStatus), "Pending");
		waitUntil("Geometry Check pending", () -> cards(mgmt, R.id.rcvTest, R.id.tvName).equals(List.of("Geometry Check")));
		// The second path approves Geometry Check, quiz 451, from TestInfo, where Approve only
		// counts once visible and needs a confirming dialog.
		card(rv, 0).performClick();
		View info = waitForModule("TestInfo").getView();
		waitUntil("approve button", () -> info.findViewById(R.id.btnApprove).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.btnApprove).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("approved on the server", () -> server.store.find("quizzes", "id", "451").get("is_approved").getAsString().equals("1"));
		info.findViewById(R.id.header_back).performClick();
		View back = waitForModule("TestManagement").getView();
		type(back, R.id.etSearch, "Trigonometry");
		((TextView) back.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil("no match", () -> back.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
		assertEquals("No tests found", textOf(back, R.id.tvNoData));
	}

	@Test
	public void coordinatorAddsEditsAndDeletesACommentAndAnEmptyOneIsRefused() {
		View mgmt = testManagement();
		waitUntil("Geometry Check", () -> cards(mgmt, R.id.rcvTest, R.id.tvName).contains("Geometry Check"));
		RecyclerView rv = (RecyclerView) mgmt.findViewById(R.id.rcvTest);
		// The card is picked by its name's index, so the order of the list does not matter.
		card(rv, cards(mgmt, R.id.rcvTest, R.id.tvName).indexOf("Geometry Check")).performClick();
		View info = waitForModule("TestInfo").getView();
		// The forward button of the TestInfo header opens the comments of this test.
		info.findViewById(R.id.header_forward).performClick();
		View comments = waitForModule("TestComment").getView();
		// One seeded comment exists before anything is added.
		waitUntil("the seeded comment", () -> cards(comments, R.id.rcvComment, R.id.tvComment).size() == 1);

		comments.findViewById(R.id.fab).performClick();
		Dialog dialog = waitForDialog(R.id.etComment);
		// Three spaces count as empty: a toast with the comment_empty text appears and the store
		// still holds only the seeded comment.
		type(dialog.getWindow().getDecorView(), R.id.etComment, "   ");
		dialog.findViewById(R.id.btnSave).performClick();
		assertEquals(app.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
		int before = server.store.list("tg_comments").size();
		assertEquals(1, before);
		type(dialog.getWindow().getDecorView(), R.id.etComment, "Item 3 needs a clearer rubric.");
		dialog.findViewById(R.id.btnSave).performClick();
		waitUntil("added", () -> cards(comments, R.id.rcvComment, R.id.tvComment).contains("Item 3 needs a clearer rubric."));
		RecyclerView list = (RecyclerView) comments.findViewById(R.id.rcvComment);
		int mine = cards(comments, R.id.rcvComment, R.id.tvComment).indexOf("Item 3 needs a clearer rubric.");
		card(list, mine).findViewById(R.id.llEdit).performClick();
		Dialog edit = waitForDialog(R.id.etComment);
		assertEquals("Item 3 needs a clearer rubric.", textOf(edit.getWindow().getDecorView(), R.id.etComment));
		type(edit.getWindow().getDecorView(), R.id.etComment, "Item 3 needs a rubric.");
		edit.findViewById(R.id.btnSave).performClick();
		waitUntil("edited", () -> cards(comments, R.id.rcvComment, R.id.tvComment).contains("Item 3 needs a rubric."));
		JsonObject stored = server.store.find("tg_comments", "comment", "Item 3 needs a rubric.");
		// The edited comment keeps quiz 451 and user 103, so editing changed the text of the same
		// record.
		assertEquals("451 103", stored.get("quiz_id").getAsString() + " " + stored.get("user_id").getAsString());

		card(list, cards(comments, R.id.rcvComment, R.id.tvComment).indexOf("Item 3 needs a rubric.")).findViewById(R.id.llDelete).performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		// Back to one card means only the seeded comment is left, and the store no longer has a
		// record with the deleted id.
		waitUntil("deleted", () -> cards(comments, R.id.rcvComment, R.id.tvComment).size() == 1);
		assertNull(server.store.find("tg_comments", "id", stored.get("id").getAsString()));
	}

	// ------------------------------------------------------------ the test bank: create and edit (L10)

	private View createForm() {
		View main = openCourse("teacher@riverside.example", "teach123", R.id.lv_package_list, "Teacher's Bank", "Mathematics 7");
		clickRow(main, R.id.gridview_tests, 1); // "Add Test"
		return waitForModule("TestGuruTestCreate2").getView();
	}

	private static View row(View root, int list, String title) {
		// Finds a row by its question title; a missing title gives index -1.
		return rowView(root, list, rows(root, list, R.id.question_title).indexOf(title));
	}

	private static String fields(JsonObject o, String... keys) {
		// Each value is turned into JSON text with quotes removed, so strings and arrays compare
		// alike: "00:45:00" becomes 00:45:00 and [408,407] stays as it is.
		return java.util.Arrays.stream(keys).map(k -> o.get(k).toString().replace("\"", "")).collect(java.util.stream.Collectors.joining(" "));
	}

	@Test
	public void aTestOfTwoQuestionsWithTermTypeAndTimeLimitIsCreatedListedThenEdited() {
		View form = createForm();
		type(form, R.id.et_title, "Integers Check");
		type(form, R.id.et_desc, "Answer every item.");
		Spinner terms = (Spinner) form.findViewById(R.id.spinTerms), types = (Spinner) form.findViewById(R.id.spinAssType);
		// Both spinners load after the form shows; four terms and two assessment types are
		// expected before picking.
		waitUntil("terms and assessment types", () -> terms.getAdapter().getCount() == 4 && types.getAdapter().getCount() == 2);
		choose(terms, "Second Quarter");
		choose(types, "Quarterly Assessment");
		form.findViewById(R.id.et_time_limit).performClick();
		Dialog limit = waitForDialog(R.id.npMin);
		((NumberPicker) limit.findViewById(R.id.npMin)).setValue(45);
		limit.findViewById(R.id.dialog_btn_positive).performClick();
		form.findViewById(R.id.btnSettings).performClick();
		((Switch) form.findViewById(R.id.swtShowScore)).setChecked(true);
		form.findViewById(R.id.btnAssQue).performClick();
		form.findViewById(R.id.btnAdd).performClick();
		Dialog picker = waitForDialog(R.id.btnAssign);
		View pv = picker.getWindow().getDecorView();
		waitUntil("the bank's questions", () -> rows(pv, R.id.list_view_questions, R.id.question_title).size() == 3);
		// Two of the three bank questions are checked before Assign adds them to the test.
		for (String t : List.of("Square of nine", "Prime two")) row(pv, R.id.list_view_questions, t).findViewById(R.id.btnCheck).performClick();
		picker.findViewById(R.id.btnAssign).performClick();
		settle();
		assertEquals(List.of("Square of nine", "Prime two"), rows(form, R.id.lv_ass_que, R.id.question_title));
		// The summary counts two items worth three points in total.
		assertEquals("Selected Questions (2 items / 3 points)", textOf(form, R.id.tv_selected_points));
		form.findViewById(R.id.btnSave).performClick();

		View list = waitForModule("TestListModule").getView();
		waitUntil("the new test listed", () -> rows(list, R.id.list_view_tests, R.id.test_title).contains("Integers Check"));
		JsonObject saved = server.store.find("quizzes", "name", "Integers Check");
		// Second Quarter is stored as course_period_id 2, Quarterly Assessment as quiz_type_id 3,
		// the switch as show_score 1 and the course as 11; the ids come out as [408,407].
		assertEquals("2 3 00:45:00 1 11 [408,407]", fields(saved, "course_period_id", "quiz_type_id", "time_limit", "show_score", "course_id", "question_ids"));

		View item = rowView(list, R.id.list_view_tests, rows(list, R.id.list_view_tests, R.id.test_title).indexOf("Integers Check"));
		// The edit option is clicked after the item's menu has been opened.
		item.findViewById(R.id.test_item_menu).performClick();
		item.findViewById(R.id.test_option_edit).performClick();
		View edit = waitForModule("TestGuruTestCreate2").getView();
		waitUntil("the test in the form", () -> rows(edit, R.id.lv_ass_que, R.id.question_title).size() == 2);
		// The selected spinner item is a Term, so its name shows that the stored term was loaded
		// back into the form.
		assertEquals("Edit Test Integers Check Second Quarter", textOf(edit, R.id.header_title) + " " + textOf(edit, R.id.et_title) + " "
				+ ((Term) ((Spinner) edit.findViewById(R.id.spinTerms)).getSelectedItem()).getName());
		type(edit, R.id.et_title, "Integers Review");
		edit.findViewById(R.id.btnAssQue).performClick();
		// Only Prime two is checked, so Remove All, once confirmed, keeps Square of nine; the
		// stored ids then shrink to [408], which makes 407 the removed Prime two.
		row(edit, R.id.lv_ass_que, "Prime two").findViewById(R.id.btnCheck).performClick();
		edit.findViewById(R.id.btnRemoveAll).performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		edit.findViewById(R.id.btnSave).performClick();

		View again = waitForModule("TestListModule").getView();
		waitUntil("the edit listed", () -> rows(again, R.id.list_view_tests, R.id.test_title).contains("Integers Review"));
		// The record is found again by the id saved before, showing that the edit renamed the same
		// quiz instead of adding a new one.
		assertEquals("Integers Review 2 3 [408]", fields(server.store.find("quizzes", "id", saved.get("id").getAsString()), "name", "course_period_id", "quiz_type_id", "question_ids"));
	}

	@Test
	public void aTestWithoutDescriptionOrQuestionsIsRefusedAndNothingStored() {
		View form = createForm();
		int before = server.store.list("quizzes").size();
		type(form, R.id.et_title, "Half Done");
		// An empty description is refused first; with a description, the lack of questions is
		// refused next, and each message is closed with the neutral button.
		for (String desc : new String[] { "", "Some words." }) {
			type(form, R.id.et_desc, desc);
			form.findViewById(R.id.btnSave).performClick();
			settle();
			View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			// Messages are compared word for word, spelling included.
			assertEquals(desc.isEmpty() ? "Please fill out the Description field." : "Please assign atleast one question for this test", textOf(shown, R.id.dialog_message));
			shown.findViewById(R.id.dialog_btn_neutral).performClick();
		}
		assertEquals("TestGuruTestCreate2", current().getClass().getSimpleName());
		assertEquals(before, server.store.list("quizzes").size());
	}

	// ------------------------------------------------------------ the test bank: the list and a test's questions

	@Test
	public void loadMoreAddsTheNextTestsOfAllAndOfGradedTests() {
		// Sets one test per page before the screen opens, so each Load More adds a single row.
		server.store.find("settings", "setting_name", "pagination").addProperty("setting_value", "1");
		View main = openCourse("teacher@riverside.example", "teach123", R.id.lv_package_list, "Assessment", "Mathematics 7");
		clickRow(main, R.id.gridview_tests, 0); // "All Tests"
		View list = waitForModule("TestListModule").getView();
		waitUntil("the first page", () -> rows(list, R.id.list_view_tests, R.id.test_title).size() == 1);
		assertEquals(List.of("Decimals Long Test", "Fractions Quiz", "Geometry Check"), allPages(list));
		// The graded filter shows its label in upper case, so the text is converted before
		// matching.
		choose((Spinner) list.findViewById(R.id.spn_graded), app.getString(R.string.label_graded).toUpperCase());
		waitUntil("the first graded page", () -> rows(list, R.id.list_view_tests, R.id.test_title).size() == 1);
		assertEquals(List.of("Decimals Long Test", "Fractions Quiz"), allPages(list));
	}

	/** Taps Load More until it is gone; the titles listed then, in alphabetical order. */
	private List<String> allPages(View list) {
		// The last adapter item is taken as the Load More footer; its view is built once and
		// clicked until hidden, at most four times, so no more than five pages are read.
		ListView lv = (ListView) listOf(list, R.id.list_view_tests);
		View more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		for (int page = 1; page < 5 && more.getVisibility() == View.VISIBLE; page++) {
			final int shown = page;
			more.performClick();
			// Page n+1 counts as loaded once more than n titles are listed.
			waitUntil("page " + (page + 1), () -> rows(list, R.id.list_view_tests, R.id.test_title).size() > shown);
		}
		List<String> titles = new ArrayList<String>(rows(list, R.id.list_view_tests, R.id.test_title));
		// Sorted, so the check depends only on which tests arrive, not on the order pages add
		// them.
		java.util.Collections.sort(titles);
		return titles;
	}

	@Test
	public void aFillInAnswerWithADollarSignShowsInTheTestUnderReview() {
		// Changes question 402 of the store before opening, with a -blank- marker in the text and
		// a dollar sign in the answer.
		JsonObject blank = server.store.find("tg_questions", "id", "402");
		blank.addProperty("question_text", "A ruler costs -blank-.");
		blank.addProperty("correct_answer", "$5");
		View mgmt = testManagement();
		waitUntil("Geometry Check", () -> cards(mgmt, R.id.rcvTest, R.id.tvName).contains("Geometry Check"));
		RecyclerView rv = (RecyclerView) mgmt.findViewById(R.id.rcvTest);
		card(rv, cards(mgmt, R.id.rcvTest, R.id.tvName).indexOf("Geometry Check")).performClick();
		View info = waitForModule("TestInfo").getView();
		waitUntil("the fill-in question", () -> webText(info.findViewById(R.id.layoutQuestions)).contains("A ruler costs"));
		// The answer must appear with its dollar sign kept, inside the span with id answerSpan
		// that takes the place of the marker.
		assertTrue(webText(info.findViewById(R.id.layoutQuestions)).contains("A ruler costs <span id='answerSpan'>$5</span>."));
	}
}
