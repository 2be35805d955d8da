package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Test Guru on a 2.1 server (testguru_v2_1): J37–J42. */
public class TestGuruTest21 extends TestGuruTestBase {

	/**
	 * Overriding the reported version makes the app route to the testguru_v2_1 package, which the
	 * first test checks by the current module's package name.
	 */
	@Override
	protected String serverVersion() {
		return "2.1";
	}

	private View bank() {
		// Signs in, picks the "Teacher's Bank" tile in the package grid and the "Mathematics 7"
		// course, and returns the Test Guru main view that every test here starts from.
		return openCourse("teacher@riverside.example", "teach123", R.id.gridview_package_list, "Teacher's Bank", "Mathematics 7");
	}

	@Test
	public void teacherPicksPackageAndCourseAndSeesTheCounts() {
		View main = bank();
		assertEquals("org.velvalio.vsmart.module.testguru_v2_1", current().getClass().getPackage().getName());
		assertEquals("Mathematics 7", textOf(main, R.id.header_title));
		assertEquals("Teacher's Bank", textOf(main, R.id.tvPackageName));
		// The statistics fill in after the course loads, so the question count is awaited before
		// all four count and label texts are read together.
		waitUntil("counts", () -> textOf(main, R.id.stat_question_count).equals("3"));
		// The labels follow the numbers: three questions give the plural "Questions", and one test
		// gives the singular "Test".
		assertEquals("3 Questions / 1 Test", textOf(main, R.id.stat_question_count) + " " + textOf(main, R.id.stat_question_label) + " / "
				+ textOf(main, R.id.stat_test_count) + " " + textOf(main, R.id.stat_test_label));
		// no deployment: the count keeps the layout's text, the label is singular
		assertEquals(main.getContext().getString(R.string.label_deployed_test), textOf(main, R.id.stat_deployment_label));
	}

	@Test
	public void questionsAreListedFilteredSortedPreviewedAndDeleted() {
		View main = bank();
		// Row 0 of the questions grid opens the flat question list; row 2 opens the same bank
		// grouped by type.
		clickRow(main, R.id.gridview_questions, 0);
		View list = waitForModule("QuestionListModule").getView();
		waitUntil("three questions", () -> rows(list, R.id.list_view_questions, R.id.question_title).size() == 3);
		assertEquals(List.of("Right angle", "Square of nine", "Prime two"), rows(list, R.id.list_view_questions, R.id.question_title));
		assertTrue(textOf(list, R.id.header_title).contains("(3)"));
		// filter: only multiple choice
		list.findViewById(R.id.header_btn1).performClick();
		settle();
		View types = list.findViewById(R.id.filter_group_question_type);
		GridView typeGrid = (GridView) types.findViewById(R.id.option_text_gridview);
		// The type grid holds six options. Per the step comments, position 0 is All Types and
		// position 3 is Multiple Choice, so All Types must be switched off before one type can
		// narrow the list.
		waitUntil("question types in the filter", () -> typeGrid.getAdapter().getCount() == 6);
		typeGrid.getAdapter().getView(0, null, typeGrid).performClick(); // All Types off
		typeGrid.getAdapter().getView(3, null, typeGrid).performClick(); // Multiple Choice on
		list.findViewById(R.id.filter_btn_apply).performClick();
		// Only one seeded question is multiple choice, so both the rows and the "(1)" in the
		// header shrink to it.
		waitUntil("filtered", () -> rows(list, R.id.list_view_questions, R.id.question_title).equals(List.of("Square of nine")));
		assertTrue(textOf(list, R.id.header_title).contains("(1)"));
		list.findViewById(R.id.header_btn1).performClick();
		settle();
		// Reset followed by apply brings back all three rows, leaving the list unfiltered before
		// sorting is tested.
		list.findViewById(R.id.filter_btn_reset).performClick();
		list.findViewById(R.id.filter_btn_apply).performClick();
		waitUntil("all again", () -> rows(list, R.id.list_view_questions, R.id.question_title).size() == 3);
		// sort by difficulty, easiest first
		list.findViewById(R.id.header_btn2).performClick();
		settle();
		GridView sortGrid = (GridView) list.findViewById(R.id.sort_by_options_gridview);
		// Sort option 1 is picked through performItemClick because the grid reacts to item clicks
		// rather than to clicks on the row view.
		sortGrid.performItemClick(sortGrid.getAdapter().getView(1, null, sortGrid), 1, 1);
		list.findViewById(R.id.sort_btn_apply).performClick();
		// Sorted by difficulty, easiest first, the order becomes Prime two, Right angle, Square of
		// nine, so row 1 is Right angle.
		waitUntil("sorted", () -> rows(list, R.id.list_view_questions, R.id.question_title).equals(List.of("Prime two", "Right angle", "Square of nine")));
		// preview the second
		rowView(list, R.id.list_view_questions, 1).findViewById(R.id.question_details_parent).performClick();
		settle();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		// The preview dialog shows the title of the row it was opened from, which is Right angle
		// after the sort.
		assertEquals("Right angle", textOf(preview.getWindow().getDecorView(), R.id.dialog_question_title));
		preview.findViewById(R.id.dialog_close).performClick();
		// delete it
		rowView(list, R.id.list_view_questions, 1).findViewById(R.id.question_delete).performClick();
		settle();
		// The delete asks for confirmation first; only the positive button sends the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		waitUntil("deleted", () -> rows(list, R.id.list_view_questions, R.id.question_title).equals(List.of("Prime two", "Square of nine")));
		assertEquals("1", server.store.find("questions", "id", "409").get("is_deleted").getAsString());
		assertTrue(textOf(list, R.id.header_title).contains("(2)"));
	}

	@Test
	public void questionsGroupedByTypeOpenOneGroupAtATime() {
		View main = bank();
		clickRow(main, R.id.gridview_questions, 2);
		View groups = waitForModule("QuestionGroupModule").getView();
		ExpandableListView exp = (ExpandableListView) groups.findViewById(R.id.exp_list);
		ExpandableListAdapter a = exp.getExpandableListAdapter();
		// The three seeded questions fall into three types, one question each, and the headers
		// show each type in capitals with its count.
		waitUntil("three types", () -> a.getGroupCount() == 3);
		List<String> headers = new java.util.ArrayList<String>();
		for (int i = 0; i < a.getGroupCount(); i++) headers.add(textOf(a.getGroupView(i, false, null, exp), R.id.lblListHeader));
		assertEquals(List.of("FILL IN THE BLANKS (1)", "MULTIPLE CHOICE (1)", "TRUE OR FALSE (1)"), headers);
		exp.expandGroup(1);
		View child = a.getChildView(1, 0, true, null, exp);
		// Each group's child view holds its own list, which fills only once the group is expanded.
		waitUntil("its question", () -> rows(child, R.id.lv, R.id.question_title).equals(List.of("Square of nine")));
		exp.expandGroup(2);
		waitUntil("the other group's question", () -> rows(a.getChildView(2, 0, true, null, exp), R.id.lv, R.id.question_title).equals(List.of("Prime two")));
		// Expanding group 2 collapses group 1, so only one group is open at a time.
		assertTrue(!exp.isGroupExpanded(1));
	}

	@Test
	public void theAddQuestionDialogRefusesAMissingTemplateAndMoreThanFiftyQuestions() {
		View main = bank();
		main.findViewById(R.id.btn_add_question).performClick();
		Dialog templates = waitForDialog(R.id.dialog_list_view);
		ListView types = (ListView) templates.findViewById(R.id.dialog_list_view);
		// The template list holds five question types.
		waitUntil("templates", () -> types.getAdapter().getCount() == 5);
		templates.findViewById(R.id.dialog_create).performClick();
		settle();
		// Pressing create with no template chosen leaves the list dialog open and raises an alert
		// with this message.
		assertEquals("Kindly select a template to create question", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
		EditText count = (EditText) templates.findViewById(R.id.dialog_textbox);
		count.performClick();
		count.requestFocus();
		// 51 is one over the limit of fifty that the test's name states. The create button answers
		// with a toast and keeps the dialog open.
		count.setText("51");
		templates.findViewById(R.id.dialog_create).performClick();
		assertEquals(app.getString(R.string.error_max_question_count), ShadowToast.getTextOfLatestToast());
		assertTrue(templates.isShowing());
		// No question form was opened, so the current module is still the Test Guru main screen.
		assertEquals("TestGuruModule", current().getClass().getSimpleName());
	}

	@Test
	public void aQuestionWrittenWithAPictureIsSavedListedCountedAndEdited() throws Exception {
		View main = bank();
		waitUntil("counts", () -> textOf(main, R.id.stat_question_count).equals("3"));
		main.findViewById(R.id.btn_add_question).performClick();
		Dialog templates = waitForDialog(R.id.dialog_list_view);
		ListView types = (ListView) templates.findViewById(R.id.dialog_list_view);
		waitUntil("templates", () -> types.getAdapter().getCount() == 5);
		// The Multiple Choice template is found by its text in the list rather than by a fixed
		// position.
		int mc = rows(templates.getWindow().getDecorView(), R.id.dialog_list_view, R.id.question_type).indexOf("Multiple Choice");
		types.performItemClick(types.getAdapter().getView(mc, null, types), mc, mc);
		templates.findViewById(R.id.dialog_create).performClick();

		View form = waitForModule("QuestionCreateModule").getView();
		type(form, R.id.qd_textbox_11, "Cube of two");
		type(form, R.id.qd_textbox_12, "2");
		type(form, R.id.qd_textbox_21, "What is 2 x 2 x 2?");
		LinearLayout choices = (LinearLayout) form.findViewById(R.id.qd_choices_container);
		// The add button supplies the rows that the loop then fills, so that three choice rows
		// exist.
		form.findViewById(R.id.qd_choices_add_btn).performClick();
		String[] answers = { "6", "4", "8" };
		for (int i = 0; i < 3; i++) type(choices.getChildAt(i), R.id.qc_textbox, answers[i]);
		// the first row comes marked: the teacher marks the third instead
		choices.getChildAt(0).findViewById(R.id.qc_check_icon).performClick();
		choices.getChildAt(2).findViewById(R.id.qc_check_icon).performClick();
		// a picture for the question, from the picker
		form.findViewById(R.id.qd_image_11_img).performClick();
		File picture = pickImage("cube.png");
		// The form tags the image view with the picked file's path, which is how the test knows
		// the picture arrived.
		waitUntil("picture shown", () -> picture.getPath().equals(form.findViewById(R.id.qd_image_11_img).getTag()));
		// properties: difficulty, skill, a tag, a competency code
		waitUntil("levels", () -> ((Spinner) form.findViewById(R.id.qp_spin_diff_level)).getAdapter().getCount() == 3);
		((Spinner) form.findViewById(R.id.qp_spin_diff_level)).setSelection(2);
		((Spinner) form.findViewById(R.id.qp_spin_learning_skill)).setSelection(2);
		// The tag is typed with a trailing comma. After saving, the question's tag_ids hold the id
		// of the tg_tags entry named Powers.
		type(form, R.id.tv_tags, "Powers,");
		form.findViewById(R.id.ll_comp_code).performClick();
		Dialog codes = waitForDialog(R.id.lv_learning_competency);
		View codeView = codes.getWindow().getDecorView();
		waitUntil("competencies", () -> rows(codeView, R.id.lv_learning_competency, R.id.tv_code).contains("M7NS-Ic-1"));
		// The competency row is clicked at the index where M7NS-Ic-1 appears, so the code list's
		// order does not matter.
		clickRow(codeView, R.id.lv_learning_competency, rows(codeView, R.id.lv_learning_competency, R.id.tv_code).indexOf("M7NS-Ic-1"));
		codes.findViewById(R.id.btn_choose).performClick();
		assertEquals("M7NS-Ic-1", textOf(form, R.id.qp_tv_comp_code));
		// preview, then save
		form.findViewById(R.id.btn_save2).performClick();
		settle();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertEquals("Cube of two", textOf(preview.getWindow().getDecorView(), R.id.dialog_question_title));
		preview.findViewById(R.id.dialog_close).performClick();
		// btn_save2 only opened a preview; btn_save1 is the button that stores the question and
		// returns to the list.
		form.findViewById(R.id.btn_save1).performClick();

		View list = waitForModule("QuestionListModule").getView();
		waitUntil("the new question listed", () -> rows(list, R.id.list_view_questions, R.id.question_title).contains("Cube of two"));
		// The bank grows from three to four questions, and the header count follows.
		assertTrue(textOf(list, R.id.header_title).contains("(4)"));
		JsonObject saved = server.store.find("questions", "name", "Cube of two");
		// Spinner position 2 of the three levels is stored as difficulty_level_id "3".
		assertEquals("3", saved.get("difficulty_level_id").getAsString());
		assertEquals("M7NS-Ic-1", saved.get("competency_code").getAsString());
		assertEquals(1, saved.getAsJsonArray("images").size());
		assertTrue(saved.getAsJsonArray("tag_ids").contains(server.store.find("tg_tags", "tag", "Powers").get("id")));
		assertEquals(3, saved.getAsJsonArray("choices").size());
		JsonObject right = saved.getAsJsonArray("choices").get(2).getAsJsonObject();
		// Choices keep their entry order: "8" is the third choice and is marked correct, and the
		// first, unmarked by the second click, is stored as 0.
		assertEquals("8 1 0", right.get("text").getAsString() + " " + right.get("is_correct").getAsString() + " "
				+ saved.getAsJsonArray("choices").get(0).getAsJsonObject().get("is_correct").getAsString());

		// edit it: a new title
		int row = rows(list, R.id.list_view_questions, R.id.question_title).indexOf("Cube of two");
		// The new question's row is found by title, since its place in the list depends on the
		// list's order.
		rowView(list, R.id.list_view_questions, row).findViewById(R.id.question_edit).performClick();
		View edit = waitForModule("QuestionCreateModule").getView();
		waitUntil("the question in the form", () -> textOf(edit, R.id.qd_textbox_11).equals("Cube of two"));
		type(edit, R.id.qd_textbox_11, "Two cubed");
		edit.findViewById(R.id.btn_save1).performClick();
		View again = waitForModule("QuestionListModule").getView();
		waitUntil("the edit listed", () -> rows(again, R.id.list_view_questions, R.id.question_title).contains("Two cubed"));
		// Editing reuses the saved question's id: the same store entry now carries the new name
		// rather than a second question appearing.
		assertEquals("Two cubed", server.store.find("questions", "id", saved.get("id").getAsString()).get("name").getAsString());
	}

	@Test
	public void deletingTheFirstOfTwoNewQuestionsShowsTheSecond() {
		// newQuestions opens the Short Answer form holding two new questions, which the next and
		// previous buttons step between.
		View form = newQuestions(bank(), "Short Answer", R.id.btn_2);
		type(form, R.id.qd_textbox_11, "Cube of two");
		form.findViewById(R.id.btn_next_question).performClick();
		// Moving to the second question shows a blank title field, and moving back restores the
		// first one's title.
		waitUntil("the second, blank", () -> textOf(form, R.id.qd_textbox_11).isEmpty());
		type(form, R.id.qd_textbox_11, "Cube of three");
		form.findViewById(R.id.btn_prev_question).performClick();
		waitUntil("the first again", () -> textOf(form, R.id.qd_textbox_11).equals("Cube of two"));
		form.findViewById(R.id.qbutton_delete).performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		settle();
		// After the first question is deleted and confirmed, the form shows the remaining one,
		// Cube of three.
		assertEquals("Cube of three", textOf(form, R.id.qd_textbox_11));
	}

	@Test
	public void aPointsFieldHoldingOnlyADotLeavesTheQuestionIncomplete() {
		View form = newQuestions(bank(), "Short Answer", R.id.btn_1);
		type(form, R.id.qd_textbox_11, "Half");
		type(form, R.id.qd_textbox_21, "Write one half as a decimal.");
		type(form, R.id.qd_textbox_12, ".");
		// A lone dot does not count as a points value, so save stays disabled even though title
		// and question text are filled.
		assertTrue(!form.findViewById(R.id.btn_save1).isEnabled());
		type(form, R.id.qd_textbox_12, ".5");
		// ".5" is accepted as a value without a leading digit and enables save.
		assertTrue(form.findViewById(R.id.btn_save1).isEnabled());
	}

	@Test
	public void editingAQuestionKeepsTwoChoicesAtLeast() {
		View main = bank();
		clickRow(main, R.id.gridview_questions, 0);
		View list = waitForModule("QuestionListModule").getView();
		waitUntil("its questions", () -> rows(list, R.id.list_view_questions, R.id.question_title).contains("Square of nine"));
		int row = rows(list, R.id.list_view_questions, R.id.question_title).indexOf("Square of nine");
		rowView(list, R.id.list_view_questions, row).findViewById(R.id.question_edit).performClick();
		View edit = waitForModule("QuestionCreateModule").getView();
		LinearLayout choices = (LinearLayout) edit.findViewById(R.id.qd_choices_container);
		// The seeded Square of nine has three choices, which the form builds after it loads.
		waitUntil("its three choices", () -> choices.getChildCount() == 3);
		choices.getChildAt(2).findViewById(R.id.qc_delete).performClick();
		// With two choices left, both delete buttons are hidden, so a choice list can never drop
		// below two.
		assertEquals(View.GONE, choices.getChildAt(0).findViewById(R.id.qc_delete).getVisibility());
		assertEquals(View.GONE, choices.getChildAt(1).findViewById(R.id.qc_delete).getVisibility());
	}

	private View testList() {
		View main = bank();
		// Row 0 of the tests grid opens the test list; the test count is awaited first so that the
		// grid holds its loaded rows.
		waitUntil("counts", () -> textOf(main, R.id.stat_test_count).equals("1"));
		clickRow(main, R.id.gridview_tests, 0);
		View list = waitForModule("TestListModule").getView();
		// The bank holds exactly one test, Number Warm-up, which every test-list test starts from.
		waitUntil("the test", () -> rows(list, R.id.list_view_tests, R.id.test_title).equals(List.of("Number Warm-up")));
		return list;
	}

	@Test
	public void aTestIsViewedPreviewedAndDeleted() {
		View list = testList();
		rowView(list, R.id.list_view_tests, 0).findViewById(R.id.test_item_details).performClick();
		View info = waitForModule("TestInfoModule").getView();
		waitUntil("its questions", () -> rows(info, R.id.question_list, R.id.question_title).size() == 2);
		assertEquals(List.of("Square of nine", "Prime two"), rows(info, R.id.question_list, R.id.question_title));
		assertEquals("Number Warm-up", textOf(info, R.id.header_title));
		info.findViewById(R.id.test_preview).performClick();
		View preview = waitForModule("TestPreviewModule").getView();
		assertEquals("Number Warm-up", textOf(preview, R.id.test_title));
		// The preview spells out the seeded test's settings: one attempt, a ten-minute limit, two
		// questions and a passing score of 50.
		assertEquals(List.of("You can take this test 1 time.", "You have 00:10:00 to finish this test.", "This test contains 2 questions.", "The passing score of this test is 50."),
				List.of(textOf(preview, R.id.txtRemainingExamCount), textOf(preview, R.id.txtTimeRemaining), textOf(preview, R.id.txtTestItems), textOf(preview, R.id.txtScore)));
		preview.findViewById(R.id.test_view_questions).performClick();
		View player = waitForModule("TestQuestionModule").getView();
		waitUntil("the first question", () -> textOf(player, R.id.tvQuestionItems).contains("1"));
		assertEquals("1 out of 2 items", textOf(player, R.id.tvQuestionItems));
		// The question body is rendered in a web view, so its text is read through webText rather
		// than textOf.
		assertTrue(webText(player).contains("2 is a prime number."));
		player.findViewById(R.id.btn_cancel).performClick();
		// Back from the player returns to the preview, then to the info screen, then to the list,
		// each a module to wait for in turn.
		waitForModule("TestPreviewModule").getView().findViewById(R.id.header_back).performClick();
		waitForModule("TestInfoModule").getView().findViewById(R.id.header_back).performClick();
		View again = waitForModule("TestListModule").getView();
		waitUntil("the test listed", () -> rows(again, R.id.list_view_tests, R.id.test_title).size() == 1);
		// The row is looked up again on the list reached by navigating back, not taken from the
		// earlier view.
		View row = rowView(again, R.id.list_view_tests, 0);
		row.findViewById(R.id.test_item_menu).performClick();
		row.findViewById(R.id.test_option_delete).performClick();
		settle();
		// This confirmation uses btnPositive, not the dialog_btn_positive of the other
		// confirmations.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		waitUntil("removed", () -> rows(again, R.id.list_view_tests, R.id.test_title).isEmpty());
		// Unlike questions, a deleted test is removed from the store: finding quiz 453 returns
		// null.
		assertNull(server.store.find("quizzes", "id", "453"));
		assertTrue(textOf(again, R.id.header_title).contains("(0)"));
	}

	@Test
	public void aTestOfTwoQuestionsIsDeployedToASectionAndItsPdfLinkIsMailed() throws Exception {
		View list = testList();
		View row = rowView(list, R.id.list_view_tests, 0);
		row.findViewById(R.id.test_item_menu).performClick();
		row.findViewById(R.id.test_option_deploy).performClick();
		Dialog deploy = waitForDialog(R.id.dialog_deploy_generate);
		GridView sections = (GridView) deploy.findViewById(R.id.option_text_gridview);
		waitUntil("the section", () -> sections.getAdapter().getCount() == 1);
		// nothing ticked: refused
		deploy.findViewById(R.id.dialog_deploy_generate).performClick();
		// Generating with no section ticked only raises a toast and keeps the deploy dialog open.
		assertEquals("Please select a Section", ShadowToast.getTextOfLatestToast());
		assertTrue(deploy.isShowing());
		CheckBox section = (CheckBox) sections.getAdapter().getView(0, null, sections).findViewById(R.id.checked_text_item);
		assertEquals("Grade 7 - Rizal", section.getText().toString());
		section.setChecked(true);
		deploy.findViewById(R.id.dialog_deploy_generate).performClick();
		waitUntil("deployed", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("Number Warm-up"));
		assertNotNull(server.store.find("deployments", "quiz_id", "453"));

		// save as PDF: the stand-in makes it, answers on :8888, and the app mails its link
		row = rowView(list, R.id.list_view_tests, 0);
		row.findViewById(R.id.test_item_menu).performClick();
		row.findViewById(R.id.test_option_pdf).performClick();
		Dialog pdf = waitForDialog(R.id.saveToPlaylist);
		GridView pdfSections = (GridView) pdf.findViewById(R.id.option_text_gridview);
		waitUntil("the section", () -> pdfSections.getAdapter().getCount() == 1);
		((CheckBox) pdfSections.getAdapter().getView(0, null, pdfSections).findViewById(R.id.checked_text_item)).setChecked(true);
		pdf.findViewById(R.id.dialog_deploy_generate).performClick();
		Intent[] mail = new Intent[1];
		// The mail chooser is started from the home activity, so its queue of started activities
		// is polled until one appears.
		waitUntil("the mail chooser", () -> (mail[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, mail[0].getAction());
		Intent send = mail[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Spanned text = (Spanned) send.getCharSequenceExtra(Intent.EXTRA_TEXT);
		JsonObject job = server.store.list("tg_pdf_jobs").get(0).getAsJsonObject();
		assertEquals("453", job.get("test_id").getAsString());
		String url = StubServer.DOMAIN_URL + job.get("filename").getAsString();
		assertEquals(url, text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
		// The subject is "Test Paper" followed by the last path segment of the link: for a link
		// ending in "/a.pdf" it would read "Test Paper a.pdf".
		assertEquals("Test Paper " + url.substring(url.lastIndexOf('/') + 1), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// the link the recipient opens downloads the PDF
		try (InputStream in = new URL(url).openStream()) {
			// A real PDF begins with the bytes "%PDF", so reading four bytes is enough to tell
			// that the link serves one.
			assertEquals("%PDF", new String(in.readNBytes(4), "US-ASCII"));
		}
	}

	// ------------------------------------------------------------ J41: create or edit a test

	/** The first listed test opened for editing from its row's menu, with its two questions. */
	private View editForm() {
		// Editing is reached from the row's menu, whereas creating comes from the main screen's
		// tests grid.
		View row = rowView(testList(), R.id.list_view_tests, 0);
		row.findViewById(R.id.test_item_menu).performClick();
		row.findViewById(R.id.test_option_edit).performClick();
		View form = waitForModule("TestGuruTestCreate2").getView();
		// The form loads the test's two questions after opening, so they are awaited before any
		// check.
		waitUntil("its questions", () -> rows(form, R.id.lv_ass_que, R.id.question_title).size() == 2);
		return form;
	}

	private View createForm(View main) {
		waitUntil("counts", () -> textOf(main, R.id.stat_test_count).equals("1"));
		// Row 1 of the tests grid opens an empty create form, while row 0 opens the list.
		clickRow(main, R.id.gridview_tests, 1);
		return waitForModule("TestGuruTestCreate2").getView();
	}

	/** The assign-question dialog the form's questions tab opens. */
	private Dialog questionPool(View form) {
		// The questions tab has to be selected before its add button opens the assign dialog.
		form.findViewById(R.id.btnAssQue).performClick();
		form.findViewById(R.id.btnAdd).performClick();
		settle();
		Dialog pool = waitForDialog(R.id.btnAssign);
		View v = pool.getWindow().getDecorView();
		// All three bank questions are offered, including those the test already holds.
		waitUntil("available questions", () -> rows(v, R.id.list_view_questions, R.id.question_title).size() == 3);
		return pool;
	}

	private void tick(Dialog pool, String title) {
		View v = pool.getWindow().getDecorView();
		// Finds the row by its title and presses its check button, which toggles that question's
		// selection in the pool.
		rowView(v, R.id.list_view_questions, rows(v, R.id.list_view_questions, R.id.question_title).indexOf(title)).findViewById(R.id.btnCheck).performClick();
	}

	private static String dialogMessage() {
		// Reads the message text of the latest dialog, which is how the form's refusals are shown.
		return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void aTestMadeOfTwoAssignedQuestionsIsSavedListedAndCounted() {
		View main = bank();
		View form = createForm(main);
		type(form, R.id.et_title, "Angles and Squares");
		type(form, R.id.et_desc, "Answer every item.");
		((android.widget.Switch) form.findViewById(R.id.swtGraded)).setChecked(true);
		// opening date and time from the picker: the closing date follows a day later
		form.findViewById(R.id.et_open_date).performClick();
		// The opening field brings up one dialog that holds both the date picker and the time
		// picker.
		Dialog dates = waitForDialog(R.id.date_picker);
		((android.widget.DatePicker) dates.findViewById(R.id.date_picker)).updateDate(2025, 9, 1);
		((android.widget.TimePicker) dates.findViewById(R.id.time_picker)).setCurrentHour(8);
		((android.widget.TimePicker) dates.findViewById(R.id.time_picker)).setCurrentMinute(30);
		dates.findViewById(R.id.dialog_btn_positive).performClick();
		// DatePicker months count from zero, so month 9 shows as October. The closing field is
		// then set one day later at the same time.
		assertEquals("Wed, October 01, 2025 08:30 AM", textOf(form, R.id.et_open_date));
		assertEquals("Thu, October 02, 2025 08:30 AM", textOf(form, R.id.et_close_date));
		form.findViewById(R.id.et_time_limit).performClick();
		Dialog limit = waitForDialog(R.id.npMin);
		((android.widget.NumberPicker) limit.findViewById(R.id.npHour)).setValue(0);
		((android.widget.NumberPicker) limit.findViewById(R.id.npMin)).setValue(30);
		((android.widget.NumberPicker) limit.findViewById(R.id.npSec)).setValue(0);
		limit.findViewById(R.id.dialog_btn_positive).performClick();
		// The time limit dialog combines hours, minutes and seconds into an hh:mm:ss text.
		assertEquals("00:30:00", textOf(form, R.id.et_time_limit));
		form.findViewById(R.id.btnSettings).performClick();
		((android.widget.Switch) form.findViewById(R.id.swtShowScore)).setChecked(true);
		Dialog pool = questionPool(form);
		tick(pool, "Right angle");
		tick(pool, "Square of nine");
		// Right angle and Square of nine together make 2 items and 3 points; with the other tests'
		// totals this gives Right angle 1, Square of nine 2 and Prime two 1 point.
		assertEquals("Selected Questions (2 items / 3 points)", textOf(pool.getWindow().getDecorView(), R.id.header_items_points));
		pool.findViewById(R.id.btnAssign).performClick();
		settle();
		// A valid selection closes the pool and copies its header text and questions into the
		// form.
		assertTrue(!pool.isShowing());
		assertEquals("Selected Questions (2 items / 3 points)", textOf(form, R.id.tv_selected_points));
		assertEquals(List.of("Right angle", "Square of nine"), rows(form, R.id.lv_ass_que, R.id.question_title));
		form.findViewById(R.id.btnSave).performClick();

		View list = waitForModule("TestListModule").getView();
		waitUntil("the new test listed", () -> rows(list, R.id.list_view_tests, R.id.test_title).contains("Angles and Squares"));
		assertEquals(app.getString(R.string.label_success_in_saving), ShadowToast.getTextOfLatestToast());
		View row = rowView(list, R.id.list_view_tests, rows(list, R.id.list_view_tests, R.id.test_title).indexOf("Angles and Squares"));
		// The list row repeats the item and point counts of the saved test.
		assertEquals("2 3", textOf(row, R.id.tvItems) + " " + textOf(row, R.id.tvPoints));
		JsonObject saved = server.store.find("quizzes", "name", "Angles and Squares");
		// The ids are stored in ticking order: 409 is Right angle and 408 is Square of nine.
		assertEquals("[\"409\",\"408\"]", saved.get("question_ids").toString());
		assertEquals("Answer every item.", saved.get("general_instruction").getAsString());
		assertEquals("2025-10-01 08:30:00 2025-10-02 08:30:00 00:30:00", saved.get("date_open").getAsString() + " "
				+ saved.get("date_close").getAsString() + " " + saved.get("time_limit").getAsString());
		// Both switches are stored as "1", and the course id ties the test to Mathematics 7.
		assertEquals("1 1 11", saved.get("is_graded").getAsString() + " " + saved.get("show_score").getAsString() + " " + saved.get("course_id").getAsString());
		list.findViewById(R.id.header_back).performClick();
		View again = waitForModule("TestGuruModule").getView();
		// Back on the main screen, the test count rises from one to two.
		waitUntil("two tests counted", () -> textOf(again, R.id.stat_test_count).equals("2"));
	}

	@Test
	public void aTestIsRenamedAndGivesAThirdQuestionFromItsMenu() {
		View form = editForm();
		assertEquals("Edit Test", textOf(form, R.id.header_title));
		assertEquals("Number Warm-up", textOf(form, R.id.et_title));
		type(form, R.id.et_title, "Number Warm-up II");
		Dialog pool = questionPool(form);
		// the test's own questions come ticked
		assertEquals("Selected Questions (2 items / 3 points)", textOf(pool.getWindow().getDecorView(), R.id.header_items_points));
		tick(pool, "Right angle");
		pool.findViewById(R.id.btnAssign).performClick();
		settle();
		assertEquals("Selected Questions (3 items / 4 points)", textOf(form, R.id.tv_selected_points));
		form.findViewById(R.id.btnSave).performClick();
		View again = waitForModule("TestListModule").getView();
		waitUntil("the new name listed", () -> rows(again, R.id.list_view_tests, R.id.test_title).equals(List.of("Number Warm-up II")));
		// Updating shows a different success toast from creating.
		assertEquals(app.getString(R.string.label_test_updated_success), ShadowToast.getTextOfLatestToast());
		assertEquals("3", textOf(rowView(again, R.id.list_view_tests, 0), R.id.tvItems));
		JsonObject saved = server.store.find("quizzes", "id", "453");
		assertEquals("Number Warm-up II", saved.get("name").getAsString());
		// Editing keeps quiz id 453 and stores all three question ids in ascending order.
		assertEquals("[\"407\",\"408\",\"409\"]", saved.get("question_ids").toString());
	}

	@Test
	public void aTestWithoutTitleOrQuestionsIsRefusedAndNothingIsStored() {
		View form = createForm(bank());
		// The quiz count is taken first so the test can show that no failed save added a row.
		int before = server.store.list("quizzes").size();
		form.findViewById(R.id.btnSave).performClick();
		// Validation runs in form order: title first, then description. Each refusal is a message
		// dialog closed with its neutral button.
		assertEquals("Please fill out the Title field.", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_neutral).performClick();
		type(form, R.id.et_title, "Unfinished");
		form.findViewById(R.id.btnSave).performClick();
		assertEquals("Please fill out the Description field.", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_neutral).performClick();
		type(form, R.id.et_desc, "No items yet.");
		// the picker too refuses to assign nothing
		Dialog pool = questionPool(form);
		pool.findViewById(R.id.btnAssign).performClick();
		// Assigning with nothing ticked is refused inside the pool, which stays open.
		assertEquals("Please select at least one question to assign", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_neutral).performClick();
		assertTrue(pool.isShowing());
		pool.findViewById(R.id.btnCancel).performClick();
		settle();
		form.findViewById(R.id.btnSave).performClick();
		// With title and description filled but no questions, the save is refused again and the
		// form stays current.
		assertEquals("Please assign atleast one question for this test", dialogMessage());
		settle();
		assertEquals("TestGuruTestCreate2", current().getClass().getSimpleName());
		assertEquals(before, server.store.list("quizzes").size());
		assertNull(server.store.find("quizzes", "name", "Unfinished"));
	}

	@Test
	public void aTestWhoseAttemptsFieldIsClearedPreviewsWithOneAttempt() {
		View form = createForm(bank());
		type(form, R.id.et_title, "Quick check");
		type(form, R.id.et_desc, "One item.");
		Dialog pool = questionPool(form);
		tick(pool, "Prime two");
		pool.findViewById(R.id.btnAssign).performClick();
		settle();
		// Clearing the attempts field still lets the preview show one attempt.
		type(form, R.id.et_attempts, "");
		form.findViewById(R.id.btnPreview).performClick();
		View preview = waitForModule("TestPreviewModule").getView();
		assertEquals("You can take this test 1 time.", textOf(preview, R.id.txtRemainingExamCount));
	}

	@Test
	public void aTestSavedFromThePreviewOfItsEditKeepsItsOpeningDate() {
		View form = editForm();
		form.findViewById(R.id.btnPreview).performClick();
		// Saving can be done from the question player that the preview opens, not only from the
		// form.
		waitForModule("TestPreviewModule").getView().findViewById(R.id.test_view_questions).performClick();
		waitForModule("TestQuestionModule").getView().findViewById(R.id.btn_save).performClick();
		waitUntil("saved", () -> app.getString(R.string.label_test_updated_success).equals(ShadowToast.getTextOfLatestToast()));
		// That save keeps the test's stored opening time rather than replacing it.
		assertEquals("2025-09-20 00:00:00", server.store.find("quizzes", "id", "453").get("date_open").getAsString());
	}

	@Test
	public void aTestSavedAsPdfFromItsQuestionsMenuIsMailed() {
		View list = testList();
		rowView(list, R.id.list_view_tests, 0).findViewById(R.id.test_item_details).performClick();
		View info = waitForModule("TestInfoModule").getView();
		waitUntil("its questions", () -> rows(info, R.id.question_list, R.id.question_title).size() == 2);
		info.findViewById(R.id.test_preview).performClick();
		waitForModule("TestPreviewModule").getView().findViewById(R.id.test_view_questions).performClick();
		// The player's second header button opens a popup menu holding the save-to-PDF entry.
		waitForModule("TestQuestionModule").getView().findViewById(R.id.header_btn2).performClick();
		settle();
		// The menu item is found by its text; its listener may sit on a parent, so the loop that
		// follows climbs until it finds a clickable view.
		View item = viewWithText(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.save_to_pdf));
		while (!item.hasOnClickListeners()) item = (View) item.getParent();
		item.performClick();
		Dialog pdf = waitForDialog(R.id.saveToPlaylist);
		GridView sections = (GridView) pdf.findViewById(R.id.option_text_gridview);
		waitUntil("the section", () -> sections.getAdapter().getCount() == 1);
		((CheckBox) sections.getAdapter().getView(0, null, sections).findViewById(R.id.checked_text_item)).setChecked(true);
		pdf.findViewById(R.id.dialog_deploy_generate).performClick();
		Intent[] mail = new Intent[1];
		// This path ends in the same mail chooser as saving to PDF from the test list's row menu.
		waitUntil("the mail chooser", () -> (mail[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, mail[0].getAction());
	}
}
