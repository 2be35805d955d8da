/*
 * Drives the 2.1 lesson planner through the app against a stub server, then checks both the
 * screens and the records the server stored. Each test starts from plansOfMaths, which signs the
 * teacher in and opens the plans of the Mathematics 7 course in the lessonplanner_v2_1 package.
 * planMenu and preview reach a plan's row menu or its preview from that list by its title. The
 * create and edit forms are filled by tapping their stage buttons in turn and then saving. Their
 * runtime fields are found by numeric ids such as 101, 203 and 301. Tests that change the store
 * from the test thread first lock server.store.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** J50: the lesson planner on a 2.1 server (lessonplanner_v2_1): create from a template, preview, comments, edit, status, PDF, delete. */
public class LessonPlanTest21 extends LessonPlanTestBase {

	/**
	 * The package under which every lesson planner module of this version is looked up.
	 */
	private static final String PKG = "lessonplanner_v2_1";
	/**
	 * Title of a plan already in the store; the tests that edit, submit or delete it find it on
	 * the server as lesson_plans id 401.
	 */
	private static final String SEED = "Operations on Integers";

	@Override
	protected String serverVersion() {
		return "2.1";
	}

	/** Home → tile 12 → the course → its plans. */
	private View plansOfMaths() {
		home = loginAs("teacher@riverside.example", "teach123");
		openTile(home, "12");
		// Picking the course row by its title text opens that course's plan list, which is then
		// returned.
		pick(module("LessonPlanMain", PKG), R.id.list_lesson_plan, R.id.txtTitle, "Mathematics 7");
		return module("LessonPlanLessonList", PKG);
	}

	/** The plan's row menu (the dots) → an item. */
	private void planMenu(View plans, String plan, String item) {
		// shownRow is used so the row is on screen before its dots are tapped.
		shownRow(plans, R.id.list_lesson_plan, R.id.lesson_title, plan).findViewById(R.id.img_dot).performClick();
		menuItem(item);
	}

	private View preview(View plans, String plan) {
		shownRow(plans, R.id.list_lesson_plan, R.id.lesson_title, plan).findViewById(R.id.linearItem).performClick();
		View p = module("LessonPlanPreview", PKG);
		// The preview's contents arrive after it opens, so the test waits until the expandable
		// list has item texts.
		waitUntil("plan contents", () -> !children(p, R.id.elv, R.id.lblListItem1).isEmpty());
		return p;
	}

	@Test
	public void planCreatedFromTheUbdTemplateIsListedAndPreviewsWhatWasTyped() throws Exception {
		View plans = plansOfMaths();
		// Checks that the existing plan is listed before a new one is created.
		row(plans, R.id.list_lesson_plan, R.id.lesson_title, SEED);
		plans.findViewById(R.id.btnCreate).performClick();
		pick(module("LessonPlanTemplates", PKG), R.id.gridViewTemplates, R.id.textView, "Understanding by Design (UbD)");
		View add = module("LessonPlanAdd", PKG);
		// The stage fields are built at runtime, so field 101 existing means the form is ready to
		// fill.
		waitUntil("stages built", () -> add.findViewById(101) != null);
		fillOverview(add, "Fractions and Decimals", "Riverside High School");
		((Spinner) add.findViewById(R.id.spinQuarter)).setSelection(1);
		// DatePicker months count from zero, so 8 here is September: it is stored as month 09 and
		// previewed as Sep.
		setDate(add, R.id.etStart, 2025, 8, 1);
		setDate(add, R.id.etEnd, 2025, 8, 12);
		// Each stage button shows its section, so 101 is typed on stage 1 and 301 on stage 3.
		add.findViewById(R.id.btnStage1).performClick();
		((EditText) add.findViewById(101)).setText("Learners convert fractions to decimals.");
		add.findViewById(R.id.btnStage3).performClick();
		((EditText) add.findViewById(301)).setText("Fraction strips and a decimal grid.");
		add.findViewById(R.id.btnStage2).performClick();
		// Field 203 on stage 2 opens the file chooser; the picked file ends up as values 203 with
		// a file_path on the server.
		add.findViewById(203).performClick();
		// The bytes are kept so the uploaded file can be compared byte for byte.
		byte[] rubric = "Criteria: accuracy, method".getBytes("UTF-8");
		pickFile("rubric.txt", rubric);
		// Stage 3 is shown again before saving, as in every save in these tests.
		add.findViewById(R.id.btnStage3).performClick();
		add.findViewById(R.id.btnSave).performClick();

		// Saving and the upload run in the background, so the test waits for the record rather
		// than reading it at once.
		waitUntil("plan stored", () -> stored("lesson_plans", "name", "Fractions and Decimals") != null);
		JsonObject plan = stored("lesson_plans", "name", "Fractions and Decimals");
		// Expected values: user 101 is the signed-in teacher, course 11 the chosen course,
		// template 1 the UbD card, and quarter 2 comes from spinner position 1. Both dates carry a
		// zero time, and the address comes from fillOverview.
		assertEquals(Arrays.asList("101", "11", "1", "2", "Grade 7", "2025-09-01 00:00:00", "2025-09-12 00:00:00", "12 River Road"),
				Arrays.asList(Store.str(plan, "user_id"), Store.str(plan, "course_id"), Store.str(plan, "template_id"), Store.str(plan, "quarter"),
						Store.str(plan, "level"), Store.str(plan, "start_date"), Store.str(plan, "end_date"), Store.str(plan, "school_address")));
		JsonObject values = plan.getAsJsonObject("values");
		assertEquals("Learners convert fractions to decimals.", Store.str(values.getAsJsonObject("101"), "content"));
		// File store keys begin with a slash and file_path does not, so one is added.
		assertArrayEquals(rubric, server.store.files.get("/" + Store.str(values.getAsJsonObject("203"), "file_path")));

		// back on the course's plans, the new one is listed; its preview shows what was typed
		answerAlert(home.getString(R.string.label_lesson_success_created));
		// The plan list is looked up again after the alert, for the screen shown after saving.
		plans = module("LessonPlanLessonList", PKG);
		View p = preview(plans, "Fractions and Decimals");
		assertEquals("Fractions and Decimals", textOf(p, R.id.tvHeader));
		assertEquals("Mathematics 7", textOf(p, R.id.tvSubject1));
		assertEquals("2", textOf(p, R.id.tvQuarter1));
		// The two saved dates are shown as short month names joined by a dash.
		assertEquals("Sep 01, 2025 - Sep 12, 2025", textOf(p, R.id.tvTimeFrame1));
		assertEquals("Draft", textOf(p, R.id.tvStatus1));
		// containsAll is used because the list also holds other items of the plan; the attached
		// file shows by its file name.
		assertTrue(children(p, R.id.elv, R.id.lblListItem1).containsAll(Arrays.asList("Learners convert fractions to decimals.",
				"Fraction strips and a decimal grid.", "rubric.txt")));
	}

	@Test
	public void aMissingSchoolNameIsAskedForAndNothingIsSent() {
		View plans = plansOfMaths();
		plans.findViewById(R.id.btnCreate).performClick();
		pick(module("LessonPlanTemplates", PKG), R.id.gridViewTemplates, R.id.textView, "Understanding by Design (UbD)");
		View add = module("LessonPlanAdd", PKG);
		waitUntil("stages built", () -> add.findViewById(101) != null);
		// An empty school name is the one field left blank.
		fillOverview(add, "Fractions and Decimals", "");
		add.findViewById(R.id.btnStage3).performClick();
		add.findViewById(R.id.btnSave).performClick();
		settle();
		// The alert must name the missing school name field; the message is passed first so a
		// failure prints the dialog's text.
		assertTrue(latestDialogText(), latestDialogText().contains(home.getString(R.string.label_school_name)));
		// The overview section is shown again so the teacher can fill the field.
		assertEquals(View.VISIBLE, add.findViewById(R.id.linearOverview).getVisibility());
		// The store still holds only its two plans, so no create request reached the server.
		assertEquals(2, server.store.list("lesson_plans").size());
	}

	@Test
	public void editChangesThePlanAndAddsToItsHistory() {
		View plans = plansOfMaths();
		planMenu(plans, SEED, "Edit");
		View edit = module("LessonPlanEdit", PKG);
		waitUntil("saved contents", () -> edit.findViewById(101) != null);
		// The edit form is filled from the saved plan, title and first goal included.
		assertEquals(SEED, textOf(edit, R.id.etTitle));
		assertEquals("Learners perform the four operations on integers and use them to solve problems.", textOf(edit, 101));
		((EditText) edit.findViewById(R.id.etTitle)).setText("Integers in Real Life");
		// the unit is sent as a number: its field takes the digits of what is typed
		EditText unit = (EditText) edit.findViewById(R.id.etUnit);
		// Clearing and then appending to the Editable passes the text through the field's filters,
		// so the letter is dropped and 6 is left.
		unit.getText().clear();
		unit.getText().append("6A");
		assertEquals("6", unit.getText().toString());
		edit.findViewById(R.id.btnStage1).performClick();
		((EditText) edit.findViewById(101)).setText("Learners use integers to describe temperature and elevation.");
		edit.findViewById(R.id.btnStage3).performClick();
		edit.findViewById(R.id.btnSave).performClick();

		// Polls the record of plan 401 until the new title arrives.
		waitUntil("plan updated", () -> "Integers in Real Life".equals(Store.str(stored("lesson_plans", "id", "401"), "name")));
		JsonObject plan = stored("lesson_plans", "id", "401");
		assertEquals("6", Store.str(plan, "unit"));
		assertEquals("Learners use integers to describe temperature and elevation.", Store.str(plan.getAsJsonObject("values").getAsJsonObject("101"), "content"));
		// Value 102 was not touched, so it must keep its saved content after the update.
		assertEquals("Integers describe quantities with direction, such as temperature and elevation.",
				Store.str(plan.getAsJsonObject("values").getAsJsonObject("102"), "content"));
		plans = module("LessonPlanLessonList", PKG);
		View p = preview(plans, "Integers in Real Life");
		assertTrue(children(p, R.id.elv, R.id.lblListItem1).contains("Learners use integers to describe temperature and elevation."));
		p.findViewById(R.id.btnHistory).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.linearHistoryList).getVisibility());
		// The first history row names the changed parts, joined by hyphens after the word Updated:
		// title, unit and established goals.
		assertEquals("Updated-title-unit-established goals", rows(p, R.id.lvHistory, R.id.tv3).get(0));
	}

	@Test
	public void aCommentIsAddedEditedAndDeletedOnThePreview() {
		View p = preview(plansOfMaths(), SEED);
		// The plan already has one comment, which must be listed before the new one is added.
		row(p, R.id.lvComments, R.id.tv3, "Please attach the rubric for the performance task.");
		((EditText) p.findViewById(R.id.etComment)).setText("Add a warm-up on the number line.");
		p.findViewById(R.id.btnSend).performClick();
		answerAlert(home.getString(R.string.label_comment_success_create));
		JsonObject c = stored("lesson_plan_comments", "comment", "Add a warm-up on the number line.");
		// The new comment belongs to plan 401 and was written by user 101, the signed-in teacher.
		assertEquals(Arrays.asList("401", "101"), Arrays.asList(Store.str(c, "lp_id"), Store.str(c, "user_id")));
		View shown = row(p, R.id.lvComments, R.id.tv3, "Add a warm-up on the number line.");
		// The row's tv1 shows the name of the author.
		assertEquals("Maria Santos", textOf(shown, R.id.tv1));

		shown.findViewById(R.id.btnEdit).performClick();
		// Tapping edit loads the comment into the input field, so the next send updates it instead
		// of adding another.
		assertEquals("Add a warm-up on the number line.", textOf(p, R.id.etComment));
		((EditText) p.findViewById(R.id.etComment)).setText("Add a warm-up with integer cards.");
		p.findViewById(R.id.btnSend).performClick();
		answerAlert(home.getString(R.string.label_comment_success_edit));
		// The same id now holds the new text, so the record was changed in place.
		assertEquals("Add a warm-up with integer cards.", Store.str(stored("lesson_plan_comments", "id", Store.str(c, "id")), "comment"));
		shown = row(p, R.id.lvComments, R.id.tv3, "Add a warm-up with integer cards.");
		// Still two rows: the edit did not add a comment.
		assertEquals(2, rows(p, R.id.lvComments, R.id.tv3).size());

		shown.findViewById(R.id.btnDel).performClick();
		// The positive button confirms the delete; only then is the success alert expected.
		answerDialog(home.getString(R.string.msg_delete_comment), R.id.dialog_btn_positive);
		answerAlert(home.getString(R.string.label_comment_success_delete));
		assertNull(stored("lesson_plan_comments", "id", Store.str(c, "id")));
		// Only the comment that was there before the test is left.
		waitUntil("comment gone", () -> rows(p, R.id.lvComments, R.id.tv3).equals(Arrays.asList("Please attach the rubric for the performance task.")));
	}

	@Test
	public void submittedPlanShowsForApprovalAndOnceApprovedItsPdfDownloadsAndOpens() throws Exception {
		View plans = plansOfMaths();
		planMenu(plans, SEED, "Submit");
		answerDialog(home.getString(R.string.label_submit_lesson_for_testing), R.id.dialog_btn_positive);
		// Submitting sets the plan's status on the server to 1.
		waitUntil("status on the server", () -> "1".equals(Store.str(stored("lesson_plans", "id", "401"), "status")));
		// The neutral button dismisses the success dialog.
		answerDialog(home.getString(R.string.label_success_update_approval), R.id.dialog_btn_neutral);
		waitUntil("For Approval shown", () -> "For Approval".equals(textOf(row(plans, R.id.list_lesson_plan, R.id.lesson_title, SEED), R.id.lesson_status)));

		// the coordinator approves it on the portal; the teacher opens the course again
		synchronized (server.store) {
			// The lock keeps this change from running alongside app requests that read the store.
			stored("lesson_plans", "id", "401").addProperty("status", "2");
		}
		// Going back and picking the course again reloads the list, so the changed status can
		// show.
		plans.findViewById(R.id.header_back2).performClick();
		pick(module("LessonPlanMain", PKG), R.id.list_lesson_plan, R.id.txtTitle, "Mathematics 7");
		View again = module("LessonPlanLessonList", PKG);
		waitUntil("Approved shown", () -> "Approved".equals(textOf(row(again, R.id.list_lesson_plan, R.id.lesson_title, SEED), R.id.lesson_status)));
		// Old PDFs of this plan are removed first, so the count after the download is exactly one.
		for (File f : planPdfs(SEED)) f.delete();
		planMenu(again, SEED, "Download");
		answerAlert(home.getString(R.string.label_success));
		File[] pdfs = planPdfs(SEED);
		assertEquals(1, pdfs.length);
		String text = pdfText(pdfs[0]);
		// The PDF text must begin with the title and carry the approved status and a line of the
		// plan's contents; the text is printed if the check fails.
		assertTrue(text, text.startsWith(SEED) && text.contains("Status: Approved") && text.contains("Solve word problems involving integers."));

		// now downloaded, the menu offers to open it in a PDF viewer
		planMenu(again, SEED, "Open");
		// Robolectric records the viewer Intent that Open starts instead of launching it.
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The Intent points at the file just downloaded.
		assertEquals(Uri.fromFile(pdfs[0]), view.getData());
	}

	@Test
	public void deletedPlanLeavesTheListAndTheServer() {
		View plans = plansOfMaths();
		planMenu(plans, SEED, "Delete");
		answerDialog(home.getString(R.string.label_lesson_delete), R.id.dialog_btn_positive);
		// The success dialog is closed with its neutral button.
		answerDialog(home.getString(R.string.label_lesson_success_delete), R.id.dialog_btn_neutral);
		assertNull(stored("lesson_plans", "id", "401"));
		waitUntil("row gone", () -> !rows(plans, R.id.list_lesson_plan, R.id.lesson_title).contains(SEED));
		// The header count is zero because this course has no plans left.
		assertEquals("Mathematics 7 (0)", textOf(plans, R.id.course_title));
	}

	@Test
	public void editWithAnAttachedFileGoesBackOnceToThePlans() throws Exception {
		View plans = plansOfMaths();
		planMenu(plans, SEED, "Edit");
		View edit = module("LessonPlanEdit", PKG);
		waitUntil("saved contents", () -> edit.findViewById(101) != null);
		edit.findViewById(R.id.btnStage2).performClick();
		edit.findViewById(203).performClick();
		// The new file goes to field 203 of stage 2, as in the create test.
		pickFile("rubric2.txt", "Criteria: method".getBytes("UTF-8"));
		edit.findViewById(R.id.btnStage3).performClick();
		edit.findViewById(R.id.btnSave).performClick();
		// The success alert must appear before the screen is checked.
		answerAlert(home.getString(R.string.label_edit_success));
		settle();
		// After the alert the screen shown must be the plan list, neither the edit form nor a
		// screen before the list.
		assertEquals("LessonPlanLessonList", current().getClass().getSimpleName());
		// The update must give value 203 a file path that is not empty.
		assertTrue(Store.str(stored("lesson_plans", "id", "401").getAsJsonObject("values").getAsJsonObject("203"), "file_path").length() > 0);
	}

	// ------------------------------------------------------------ helpers

	private static void fillOverview(View form, String title, String school) {
		((EditText) form.findViewById(R.id.etTitle)).setText(title);
		((EditText) form.findViewById(R.id.etSchoolName)).setText(school);
		((EditText) form.findViewById(R.id.etSchoolAddress)).setText("12 River Road");
		((EditText) form.findViewById(R.id.etGradeLevel)).setText("Grade 7");
		((EditText) form.findViewById(R.id.etUnit)).setText("2");
	}

	/** Taps the date field (unless its picker is already open), picks the date and saves it. */
	private void setDate(View form, int field, int year, int month, int day) {
		// The picker may still be open from an earlier tap, so the latest dialog is reused when it
		// is showing and holds a date picker.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing() || d.findViewById(R.id.date_picker) == null) {
			// Otherwise the field is tapped and settle lets the new picker dialog appear.
			form.findViewById(field).performClick();
			settle();
			d = ShadowDialog.getLatestDialog();
		}
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(year, month, day);
		// The positive button writes the picked date into the field.
		d.findViewById(R.id.dialog_btn_positive).performClick();
		settle();
	}
}
