/*
 * Tests the 2.5 lesson planner in two ways. Two tests build a model and an adapter directly; the
 * rest drive the screens against the stub server and check the stored records. Screen tests start
 * at plansOfMaths. create opens a template's module, found in a sub-package chosen from the module
 * name, and waits for its overview page. The forms are paged: next taps btnNext and then calls
 * frames, and the last next saves the plan. tickCompetency fills the curriculum pickers that link
 * a plan to competencies, which the server keeps as a JSON array of competency ids.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.velvalio.vsmart.model.Value;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CompetencyListAdapter;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog.Content;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog.ContentElement;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog.DLLModel;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog.DLLTemplate;
import org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog.Element;

import stubserver.Store;

/** J51: the lesson planner on a 2.5 server (lessonplanner_v2_5): the daily lesson log, UbD and semi-detailed templates with the
 * curriculum pickers, the preview with comments and history, edit, status, PDF, delete. */
public class LessonPlanTest25 extends LessonPlanTestBase {

	/**
	 * The package under which the list, preview and template modules are looked up.
	 */
	private static final String PKG = "lessonplanner_v2_5";
	/**
	 * The daily lesson log plan already in the store; the tests find it on the server as
	 * lesson_plans id 402.
	 */
	private static final String DLL = "Week 2 Integers";
	/**
	 * The UbD plan already in the store, found on the server as id 401.
	 */
	private static final String UBD = "Operations on Integers";

	/** Home → tile 12 → the course → its plans. */
	private View plansOfMaths() {
		home = loginAs("teacher@riverside.example", "teach123");
		openTile(home, "12");
		pick(module("LessonPlanMain", PKG), R.id.list_lesson_plan, R.id.txtTitle, "Mathematics 7");
		return module("LessonPlanLessonList", PKG);
	}

	/** The course's plans → create → the template → its module (waits for the overview page). */
	private View create(View plans, String template, String module) {
		plans.findViewById(R.id.btnCreate).performClick();
		pick(module("LessonPlanTemplates", PKG), R.id.gridViewTemplates, R.id.textView, template);
		// A module name starting with Daily is looked up under template.dailylessonlog, one
		// starting with UBD under template.ubd, and any other under template.semidetailed. For
		// example, SemiDetailedModule is looked up in lessonplanner_v2_5.template.semidetailed.
		View m = module(module, PKG + ".template." + (module.startsWith("Daily") ? "dailylessonlog" : module.startsWith("UBD") ? "ubd" : "semidetailed"));
		// The subject field must exist and be shown, since a view can exist on a page that is off
		// screen.
		waitUntil("overview page", () -> m.findViewById(R.id.etSubject) != null && m.findViewById(R.id.etSubject).isShown());
		return m;
	}

	private void planMenu(View plans, String plan, String item) {
		// The row must be on screen before its dots are tapped.
		shownRow(plans, R.id.list_lesson_plan, R.id.lesson_title, plan).findViewById(R.id.img_dot).performClick();
		menuItem(item);
	}

	/** Taps the plan and waits for its preview (the template's own preview inside) to show the course. */
	private View preview(View plans, String plan) {
		shownRow(plans, R.id.list_lesson_plan, R.id.lesson_title, plan).findViewById(R.id.linearItem).performClick();
		View p = module("PreviewLessonPlan", PKG);
		// The details load after the preview opens, so the course name shown is the sign that they
		// have arrived.
		waitUntil("plan details", () -> p.findViewById(R.id.tvCourseName) != null && "Mathematics 7".equals(textOf(p, R.id.tvCourseName)));
		return p;
	}

	/** Picks the curriculum's period (by position) and ticks the competency with that code. */
	private void tickCompetency(View form, int period, String code) {
		Spinner periods = (Spinner) form.findViewById(R.id.spinPeriod);
		// The adapter needs more entries than the index; period 1, for example, needs at least
		// two.
		waitUntil("periods", () -> periods.getAdapter().getCount() > period);
		periods.setSelection(period);
		RecyclerView list = (RecyclerView) form.findViewById(R.id.rvCompetency);
		// A one-element array holds the match, because the lambda can only capture effectively
		// final locals.
		View[] row = new View[1];
		waitUntil("competency " + code, () -> {
			// Only the RecyclerView's attached children are scanned, so the row must already be
			// laid out. If two rows carry the code, the last one wins.
			for (int i = 0; i < list.getChildCount(); i++) {
				if (code.equals(textOf(list.getChildAt(i), R.id.tvCode))) row[0] = list.getChildAt(i);
			}
			return row[0] != null;
		});
		// The checkbox id is used as spelled in the layout.
		row[0].findViewById(R.id.ckCompentency).performClick();
		settle();
	}

	private void next(View m) {
		m.findViewById(R.id.btnNext).performClick();
		frames();
	}

	@Test
	public void aPlanKeepsItsFieldsCompetenciesAndTemplateThroughAParcel() {
		// Element 32 is the content standards entry that the model's content data refers to.
		ArrayList<Element> elements = new ArrayList<>(Arrays.asList(new Element(32, "A. Content Standards", "", false, true)));
		Value tuesday = new Value(2, "Tuesday");
		// The template holds one day, Tuesday with id 2, and its one element.
		DLLTemplate template = new DLLTemplate(3, "Daily Lesson Log",
				new Content(new ArrayList<>(Arrays.asList(tuesday)), new ArrayList<>(Arrays.asList(new ContentElement(tuesday, elements)))));
		// Several fields are null or empty on purpose, so writing the model must cope with missing
		// values.
		DLLModel plan = new DLLModel(DLL, "Ms. Reyes", "Riverside", "Main St", null, "Grade 7", "Integers", "1", "", "", "Draft", template, null, null,
				new ArrayList<>(Arrays.asList(new CurriculumCompetencyModel(5, 621, 1, "M7ME-IIa-1", "Illustrates what it means to measure."))),
				new ArrayList<>(Arrays.asList(new DLLModel.ContentData(1, 32, 2, "Adds integers."))));
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(plan, 0);
		// The position is reset to the start; otherwise reading would begin at the end of what was
		// written.
		parcel.setDataPosition(0);
		// The class loader of DLLModel is passed so the nested types can be rebuilt.
		DLLModel restored = parcel.readParcelable(DLLModel.class.getClassLoader());
		assertEquals(DLL, restored.getName());
		assertEquals(621, restored.getCompetencies().get(0).getCompetencyID());
		assertEquals("Adds integers.", restored.getContentDataArray().get(0).getData());
		assertEquals(3, restored.getTemplate().getTemplateId());
		// getTemplate has to be cast to reach the days; element id 32 must survive three levels of
		// nesting.
		assertEquals(32, ((DLLTemplate) restored.getTemplate()).getContent().getContentElements().get(0).getElements().get(0).getId());
	}

	@Test
	public void aCompetencyListBuiltWithoutSelectionsCanBeFilled() {
		// The adapter starts with an empty list, so setCompetencies must fill it and search must
		// still work.
		CompetencyListAdapter adapter = new CompetencyListAdapter(new ArrayList<CurriculumCompetencyModel>());
		adapter.setCompetencies(new ArrayList<>(Arrays.asList(new CurriculumCompetencyModel(5, 621, 1, "M7ME-IIa-1", "Illustrates what it means to measure."))));
		// Lowercase m7me matches the code M7ME-IIa-1, so the search ignores case and matches on
		// the code.
		adapter.search("m7me");
		assertEquals(1, adapter.getItemCount());
	}

	@Test
	public void dailyLessonLogLinkedToACompetencyIsListedAndPreviewsWhatWasTyped() {
		View dll = create(plansOfMaths(), "Daily Lesson Log", "DailyLessonLogModule");
		((EditText) dll.findViewById(R.id.etSubject)).setText("Week 3 Measurement");
		((EditText) dll.findViewById(R.id.etLevel)).setText("Grade 7");
		((Spinner) dll.findViewById(R.id.spinQuarter)).setSelection(1);
		// Period index 1 holds competency M7ME-IIa-1, which the server stores as id 621.
		tickCompetency(dll, 1, "M7ME-IIa-1");
		next(dll);
		// Tuesday, I. OBJECTIVES → A. Content Standards
		((ViewGroup) dll.findViewById(R.id.tbDays)).getChildAt(1).performClick();
		ExpandableListView el = (ExpandableListView) dll.findViewById(R.id.elContentList);
		// Group 0 is I. OBJECTIVES; it must be expanded before its field, tagged with element id
		// 32, exists.
		el.expandGroup(0);
		settle();
		((EditText) el.findViewWithTag(32)).setText("The learner measures length in metric units.");
		// The last page's next saves the plan.
		next(dll);

		waitUntil("plan stored", () -> stored("lesson_plans", "name", "Week 3 Measurement") != null);
		JsonObject plan = stored("lesson_plans", "name", "Week 3 Measurement");
		// Template 3 is the daily lesson log, course 11 the chosen course, and quarter 2 comes
		// from spinner position 1.
		assertEquals(Arrays.asList("3", "11", "2", "Grade 7"), Arrays.asList(Store.str(plan, "template_id"), Store.str(plan, "course_id"),
				Store.str(plan, "quarter"), Store.str(plan, "level")));
		// Daily log values are keyed day:element, so Tuesday (day 2) and element 32 give "2:32".
		assertEquals("The learner measures length in metric units.", Store.str(plan.getAsJsonObject("values").getAsJsonObject("2:32"), "content"));
		// The competency link arrives in a later request, so the test waits for the array with the
		// string "621".
		waitUntil("competency linked", () -> "[\"621\"]".equals(stored("lesson_plans", "name", "Week 3 Measurement").get("competencies").toString()));

		View p = preview(module("LessonPlanLessonList", PKG), "Week 3 Measurement");
		assertEquals("Week 3 Measurement", textOf(p, R.id.tvHeader));
		// The preview shows the linked competency by its description.
		assertEquals("Illustrates what it means to measure.", textOf(p, R.id.tvCurriculumName));
		assertEquals("Draft", textOf(p, R.id.tvStatus));
		((ViewGroup) p.findViewById(R.id.tbDays)).getChildAt(1).performClick();
		// childTexts is read after Tuesday's tab is tapped, so the typed text must be listed under
		// that day.
		assertTrue(childTexts(p, R.id.elContentList).contains("The learner measures length in metric units."));
	}

	@Test
	public void aMissingTitleIsAskedForAndNothingIsSent() {
		View dll = create(plansOfMaths(), "Daily Lesson Log", "DailyLessonLogModule");
		((EditText) dll.findViewById(R.id.etLevel)).setText("Grade 7");
		// The first next leaves the overview without a title; the second tries to save.
		next(dll);
		next(dll);
		// The alert names the title field; its text is passed first so a failure prints it.
		assertTrue(latestDialogText(), latestDialogText().contains(home.getString(R.string.label_title)));
		frames();
		// The pager returns to page 0, the overview, where the title is typed.
		assertEquals(0, ((ViewPager) dll.findViewById(R.id.pagerInput)).getCurrentItem());
		// The store still holds its two plans, so nothing was sent.
		assertEquals(2, server.store.list("lesson_plans").size());
	}

	@Test
	public void ubdPlanWithAnAttachedRubricIsListedAndPreviews() throws Exception {
		View ubd = create(plansOfMaths(), "Understanding by Design (UbD)", "UBDModule");
		((EditText) ubd.findViewById(R.id.etSubject)).setText("Rational Numbers");
		((EditText) ubd.findViewById(R.id.etSchoolName)).setText("Riverside High School");
		((EditText) ubd.findViewById(R.id.etSchoolAddress)).setText("12 River Road");
		((EditText) ubd.findViewById(R.id.etUnit)).setText("3");
		((EditText) ubd.findViewById(R.id.etLevel)).setText("Grade 7");
		// Period 0 holds M7NS-Id-1, stored on the server as id 614.
		tickCompetency(ubd, 0, "M7NS-Id-1");
		// The UbD form takes four next taps: from the overview, then stage 1, stage 2 and stage 3,
		// where the last one saves.
		next(ubd);
		((EditText) ubd.findViewWithTag(101)).setText("Learners express fractions as decimals.");
		next(ubd);
		// The attach control is found by its visible text, as it has no fixed id here.
		shownWithText(ubd, "Attach file").performClick();
		byte[] rubric = "Rubric: correct conversion, clear work".getBytes("UTF-8");
		pickFile("ubd-rubric.txt", rubric);
		next(ubd);
		((EditText) ubd.findViewWithTag(302)).setText("Learner's Material, pages 60 to 72.");
		next(ubd);

		waitUntil("plan stored", () -> stored("lesson_plans", "name", "Rational Numbers") != null);
		// The success alert comes after the record is stored.
		answerAlert(home.getString(R.string.label_lesson_success_created));
		JsonObject plan = stored("lesson_plans", "name", "Rational Numbers");
		JsonObject values = plan.getAsJsonObject("values");
		assertEquals("Learners express fractions as decimals.", Store.str(values.getAsJsonObject("101"), "content"));
		assertEquals("Learner's Material, pages 60 to 72.", Store.str(values.getAsJsonObject("302"), "content"));
		// The store's file keys begin with a slash, so one is added to file_path.
		assertArrayEquals(rubric, server.store.files.get("/" + Store.str(values.getAsJsonObject("203"), "file_path")));
		// The link to competency 614 arrives after the plan itself, so the test waits for it.
		waitUntil("competency linked", () -> "[\"614\"]".equals(stored("lesson_plans", "name", "Rational Numbers").get("competencies").toString()));

		View p = preview(module("LessonPlanLessonList", PKG), "Rational Numbers");
		assertEquals("Expresses rational numbers from fraction form to decimal form and vice versa.", textOf(p, R.id.tvCurriculumName));
		assertTrue(childTexts(p, R.id.elContentList).containsAll(Arrays.asList("Learners express fractions as decimals.", "ubd-rubric.txt")));
	}

	@Test
	public void semiDetailedPlanIsListedAndPreviews() {
		View semi = create(plansOfMaths(), "Semi Detailed Lesson Plan", "SemiDetailedModule");
		((EditText) semi.findViewById(R.id.etSubject)).setText("Sets and Subsets");
		((EditText) semi.findViewById(R.id.etLevel)).setText("Grade 7");
		// Two curricula are offered; position 1 is chosen before the competencies are ticked.
		Spinner curricula = (Spinner) semi.findViewById(R.id.spinCurriculum);
		waitUntil("curricula", () -> curricula.getAdapter().getCount() == 2);
		curricula.setSelection(1);
		// Period 0 of that curriculum holds M7PS-Ia-1, stored as id 651.
		tickCompetency(semi, 0, "M7PS-Ia-1");
		next(semi);
		ExpandableListView el = (ExpandableListView) semi.findViewById(R.id.elContentList);
		// Group 2 holds element 23; it must be expanded before the field exists.
		el.expandGroup(2);
		settle();
		((EditText) el.findViewWithTag(23)).setText("Venn diagram game, then pairs sort objects into sets.");
		// The semi-detailed form saves on its second next.
		next(semi);

		waitUntil("plan stored", () -> stored("lesson_plans", "name", "Sets and Subsets") != null);
		JsonObject plan = stored("lesson_plans", "name", "Sets and Subsets");
		// Template 2 is the semi-detailed plan.
		assertEquals("2", Store.str(plan, "template_id"));
		// Unlike the daily log, semi-detailed values are keyed by the element id alone, here "23".
		assertEquals("Venn diagram game, then pairs sort objects into sets.", Store.str(plan.getAsJsonObject("values").getAsJsonObject("23"), "content"));
		answerAlert(home.getString(R.string.label_lesson_success_created));
		waitUntil("competency linked", () -> "[\"651\"]".equals(stored("lesson_plans", "name", "Sets and Subsets").get("competencies").toString()));

		View p = preview(module("LessonPlanLessonList", PKG), "Sets and Subsets");
		assertTrue(childTexts(p, R.id.elContentList).contains("Venn diagram game, then pairs sort objects into sets."));
	}

	@Test
	public void editedDailyLessonLogChangesOnTheServerAndShowsInTheHistory() {
		View plans = plansOfMaths();
		// On 2.5 the row menu item for editing is called Update.
		planMenu(plans, DLL, "Update");
		View dll = module("DailyLessonLogModule", PKG + ".template.dailylessonlog");
		// The form counts as loaded once its subject field shows the saved title.
		waitUntil("saved plan", () -> dll.findViewById(R.id.etSubject) != null && DLL.equals(textOf(dll, R.id.etSubject)));
		((EditText) dll.findViewById(R.id.etSubject)).setText("Week 2 Adding Integers");
		next(dll);
		// No day tab is tapped, so the first day is shown, day 1 or Monday; the edited value is
		// saved under "1:32".
		ExpandableListView el = (ExpandableListView) dll.findViewById(R.id.elContentList);
		el.expandGroup(0);
		settle();
		EditText standards = (EditText) el.findViewWithTag(32);
		assertEquals("The learner understands integers and their operations.", standards.getText().toString());
		standards.setText("The learner adds integers using the number line.");
		next(dll);

		waitUntil("plan updated", () -> "Week 2 Adding Integers".equals(Store.str(stored("lesson_plans", "id", "402"), "name")));
		JsonObject plan = stored("lesson_plans", "id", "402");
		assertEquals("The learner adds integers using the number line.", Store.str(plan.getAsJsonObject("values").getAsJsonObject("1:32"), "content"));
		// Element 34 of day 1 was not edited and must keep its saved text.
		assertEquals("M7NS-Ic-1 Performs fundamental operations on integers.", Store.str(plan.getAsJsonObject("values").getAsJsonObject("1:34"), "content"));
		waitUntil("back on the list", () -> current().getClass().getSimpleName().equals("LessonPlanLessonList"));
		// Competencies 612 and 613 stay linked, since the pickers were left alone.
		assertEquals("[\"612\",\"613\"]", plan.get("competencies").toString());

		View p = preview(module("LessonPlanLessonList", PKG), "Week 2 Adding Integers");
		p.findViewById(R.id.btnHistory).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.linearHistoryList).getVisibility());
		// History rows come in this order: Updated first, then Submitted for approval, then
		// Created.
		assertEquals(Arrays.asList("Updated: ", "Submitted for approval: ", "Created: "), rows(p, R.id.lvHistory, R.id.tv3));
		// tv4 lists each change on its own line after "* ": the title and Monday's content
		// standards.
		assertEquals("* Title\n* Monday A. Content Standards", rows(p, R.id.lvHistory, R.id.tv4).get(0));
	}

	@Test
	public void aCommentIsAddedEditedAndDeletedOnThePreview() {
		View p = preview(plansOfMaths(), DLL);
		((EditText) p.findViewById(R.id.etComment)).setText("Add a short quiz on Friday.");
		p.findViewById(R.id.btnSend).performClick();
		answerAlert(home.getString(R.string.label_comment_success_create));
		JsonObject c = stored("lesson_plan_comments", "comment", "Add a short quiz on Friday.");
		// The comment belongs to plan 402 and was written by user 101, the signed-in teacher.
		assertEquals(Arrays.asList("402", "101"), Arrays.asList(Store.str(c, "lp_id"), Store.str(c, "user_id")));
		View shown = row(p, R.id.lvComments, R.id.tv3, "Add a short quiz on Friday.");

		shown.findViewById(R.id.btnEdit).performClick();
		assertEquals("Add a short quiz on Friday.", textOf(p, R.id.etComment));
		((EditText) p.findViewById(R.id.etComment)).setText("Add a short quiz on Thursday.");
		p.findViewById(R.id.btnSend).performClick();
		answerAlert(home.getString(R.string.label_comment_success_edit));
		assertEquals("Add a short quiz on Thursday.", Store.str(stored("lesson_plan_comments", "id", Store.str(c, "id")), "comment"));
		// The list row is found again by its new text, since the row changed.
		shown = row(p, R.id.lvComments, R.id.tv3, "Add a short quiz on Thursday.");

		shown.findViewById(R.id.btnDel).performClick();
		answerDialog(home.getString(R.string.msg_delete_comment), R.id.dialog_btn_positive);
		answerAlert(home.getString(R.string.label_comment_success_delete));
		assertNull(stored("lesson_plan_comments", "id", Store.str(c, "id")));
		// This plan had no other comments, so the list ends empty.
		waitUntil("comment gone", () -> rows(p, R.id.lvComments, R.id.tv3).isEmpty());
	}

	@Test
	public void submittedPlanShowsForApprovalAndOnceApprovedItsPdfDownloadsAndOpens() throws Exception {
		View plans = plansOfMaths();
		planMenu(plans, UBD, "Submit");
		answerDialog(home.getString(R.string.label_submit_lesson_for_testing), R.id.dialog_btn_positive);
		// Submitting sets the status of plan 401 to 1.
		waitUntil("status on the server", () -> "1".equals(Store.str(stored("lesson_plans", "id", "401"), "status")));
		answerDialog(home.getString(R.string.label_success_update_approval), R.id.dialog_btn_neutral);
		waitUntil("For Approval shown", () -> "For Approval".equals(textOf(shownRow(plans, R.id.list_lesson_plan, R.id.lesson_title, UBD), R.id.lesson_status)));

		// the coordinator approves it on the portal; the teacher opens the course again
		synchronized (server.store) {
			// The lock keeps this change from running alongside app requests that read the store.
			stored("lesson_plans", "id", "401").addProperty("status", "2");
		}
		// Going back and picking the course again reloads the list with the new status.
		plans.findViewById(R.id.header_back2).performClick();
		pick(module("LessonPlanMain", PKG), R.id.list_lesson_plan, R.id.txtTitle, "Mathematics 7");
		View again = module("LessonPlanLessonList", PKG);
		waitUntil("Approved shown", () -> "Approved".equals(textOf(shownRow(again, R.id.list_lesson_plan, R.id.lesson_title, UBD), R.id.lesson_status)));
		// Old PDFs of this plan are removed first, so exactly one is counted after the download.
		for (File f : planPdfs(UBD)) f.delete();
		planMenu(again, UBD, "Download");
		answerAlert(home.getString(R.string.label_success));
		File[] pdfs = planPdfs(UBD);
		assertEquals(1, pdfs.length);
		String text = pdfText(pdfs[0]);
		// The PDF must begin with the title and carry the approved status and a competency code
		// from the plan.
		assertTrue(text, text.startsWith(UBD) && text.contains("Status: Approved") && text.contains("M7NS-Ic-1"));

		planMenu(again, UBD, "Open");
		// Robolectric records the viewer Intent instead of starting it.
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(Uri.fromFile(pdfs[0]), view.getData());
	}

	@Test
	public void deletedPlanLeavesTheListAndTheServer() {
		View plans = plansOfMaths();
		planMenu(plans, DLL, "Delete");
		answerDialog(home.getString(R.string.label_lesson_delete), R.id.dialog_btn_positive);
		answerDialog(home.getString(R.string.label_lesson_success_delete), R.id.dialog_btn_neutral);
		assertNull(stored("lesson_plans", "id", "402"));
		// Only the UbD plan is left in the list.
		waitUntil("row gone", () -> rows(plans, R.id.list_lesson_plan, R.id.lesson_title).equals(Arrays.asList(UBD)));
	}

	@Test
	public void aClearedSearchThenSortStillListsEveryPlan() {
		View plans = plansOfMaths();
		// Both stored plans must be listed before the search.
		waitUntil("both plans", () -> rows(plans, R.id.list_lesson_plan, R.id.lesson_title).size() == 2);
		((android.widget.TextView) plans.findViewById(R.id.eTxt_search)).setText("Week");
		settle();
		// Week matches only the daily log's title.
		assertEquals(Arrays.asList(DLL), rows(plans, R.id.list_lesson_plan, R.id.lesson_title));
		((android.widget.TextView) plans.findViewById(R.id.eTxt_search)).setText("");
		// The search is cleared before the sort, and the sort must then list both plans again.
		plans.findViewById(R.id.btnSort).performClick();
		settle();
		assertEquals(2, rows(plans, R.id.list_lesson_plan, R.id.lesson_title).size());
	}

	@Test
	public void aHistoryEntryWithFourChangesShowsEveryChange() {
		JsonObject h = new JsonObject();
		h.addProperty("id", "499");
		h.addProperty("lp_id", "402");
		h.addProperty("user_id", "101");
		// The history text starts with UPDATED and lists four changes, each after the separator
		// "@#-".
		h.addProperty("history", "UPDATED@#-Title@#-Unit@#-Quarter@#-Level");
		h.addProperty("date_created", "2025-08-02 09:00:00");
		h.addProperty("date_modified", "2025-08-02 09:00:00");
		synchronized (server.store) {
			// The entry is added to the store's history list under the lock, before the preview
			// asks for it.
			server.store.list("lesson_plan_history").add(h);
		}
		View p = preview(plansOfMaths(), DLL);
		p.findViewById(R.id.btnHistory).performClick();
		// The four changes are split between two columns: the first and third go to tv4, the
		// second and fourth to tv5.
		assertEquals("* Title\n* Quarter", rows(p, R.id.lvHistory, R.id.tv4).get(0));
		assertEquals("* Unit\n* Level", rows(p, R.id.lvHistory, R.id.tv5).get(0));
	}
}
