/*
 * Runs the grade scenarios against a 2.1 stub server. The inherited student test finds its module
 * in the gradebook_v2_1 package, and one more test drives the teacher's class grade table. That
 * test edits a graded cell, fills an ungraded one and sends a score above the total. It then sorts
 * and searches the rows, and signs in as a student to check that the edited score reaches the
 * student's screen. The table is read through cells and column, which turn each TableLayout row
 * into its TextView texts; longPress returns the dialog Robolectric saw last after the long click.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Grades on a 2.1 server: J46 (gradebook_v2_1 student module) and J47 the teacher's class grade table. */
public class GradesTest21 extends GradesTestBase {

	@Override
	protected String serverVersion() {
		return "2.1";
	}

	@Override
	protected String modulePackage() {
		return "gradebook_v2_1";
	}

	@Override
	protected String studentPackage() {
		// The base class's studentGrades waits for GradebookStudentModule in this package, so on
		// 2.1 the student module and the teacher module share one package.
		return "gradebook_v2_1";
	}

	@Test
	public void teacherEditsAndSetsScoresInTheClassTableAndTheStudentSeesThem() {
		home = loginAs("teacher@riverside.example", "teach123");
		openTile(home, "9");
		View table = waitForModule("GradebookTeacherModule").getView();
		Spinner classes = (Spinner) table.findViewById(R.id.gradebook_class_spinner);
		// The spinner's adapter can still be null when the module first shows, so the null check
		// must come before getCount; exactly one class is expected.
		waitUntil("the class", () -> classes.getAdapter() != null && classes.getAdapter().getCount() == 1);
		// The fixed column holds one row per student, so two rows means both students have loaded.
		waitUntil("the grade table", () -> cells(table, R.id.fixed_column).size() == 2);
		assertEquals(List.of("Garcia, Liza", "Reyes, Jose"), column(table, 0, R.id.fixed_column));
		// Row 0 of the head table gives the tests in column order, and the score cells line up
		// with it: column 2 is Fraction Poster.
		assertEquals(List.of("Fractions Quiz", "Decimals Long Test", "Fraction Poster"), cells(table, R.id.scrollable_part_head).get(0));
		// "-" marks a test with no score for that student; row 0 has the quiz at 4 of 7 and the
		// poster at 15 of 20.
		assertEquals(List.of("4 / 7", "-", "15 / 20"), cells(table, R.id.scrollable_part).get(0));
		assertEquals(List.of("-", "-", "18 / 20"), cells(table, R.id.scrollable_part).get(1));

		// a graded cell: long press, a new score and remarks replace the teacher's score
		Dialog edit = longPress(table, 0, 2);
		// Row 0, column 2 is the poster cell, so the grade field starts with its stored 15 and the
		// total field stays hidden because the total is already known.
		assertEquals("15", ((EditText) edit.findViewById(R.id.dialog_grade_grade)).getText().toString());
		assertEquals(View.GONE, edit.findViewById(R.id.dialog_grade_expected_score).getVisibility());
		((EditText) edit.findViewById(R.id.dialog_grade_grade)).setText("19");
		((EditText) edit.findViewById(R.id.dialog_grade_remarks)).setText("Labels added");
		edit.findViewById(R.id.dialog_btn_neutral).performClick();
		// The cell reads like "19 / 20", so only its start is compared.
		waitUntil("the new score in the table", () -> cells(table, R.id.scrollable_part).get(0).get(2).startsWith("19"));
		// grade_scores record 982 backs the poster cell of row 0, so the dialog's save must reach
		// it.
		assertEquals("19", Store.str(server.store.find("grade_scores", "id", "982"), "score"));
		assertEquals("Labels added", Store.str(server.store.find("grade_scores", "id", "982"), "remarks"));

		// an ungraded cell: the dialog also asks for the total, and the score is set
		edit = longPress(table, 1, 1);
		// Row 1, column 1 is the decimals test, shown as "-", so here the total field is shown as
		// well.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.dialog_grade_expected_score).getVisibility());
		((EditText) edit.findViewById(R.id.dialog_grade_grade)).setText("4");
		((EditText) edit.findViewById(R.id.dialog_grade_expected_score)).setText("5");
		edit.findViewById(R.id.dialog_btn_neutral).performClick();
		waitUntil("the set score in the table", () -> cells(table, R.id.scrollable_part).get(1).get(1).startsWith("4"));

		// a score above the test's total is refused by the server and the table keeps the old one
		edit = longPress(table, 0, 2);
		((EditText) edit.findViewById(R.id.dialog_grade_grade)).setText("25");
		// 25 is above the poster's total of 20, so no change is expected in the table.
		edit.findViewById(R.id.dialog_btn_neutral).performClick();
		// settle gives the refused request time to finish before the store is read.
		settle();
		// The store still holds 19, the score saved by the first edit.
		assertEquals("19", Store.str(server.store.find("grade_scores", "id", "982"), "score"));

		// sort by name flips the rows; search narrows them
		table.findViewById(R.id.btnSort).performClick();
		// One tap reverses the name order; the second tap below restores it before the search.
		assertEquals(List.of("Reyes, Jose", "Garcia, Liza"), column(table, 0, R.id.fixed_column));
		table.findViewById(R.id.btnSort).performClick();
		((EditText) table.findViewById(R.id.eTxt_search)).setText("reyes");
		settle();
		// The search hides rows that don't match instead of removing them, and lowercase "reyes"
		// matching the capitalised name shows that case is ignored.
		assertEquals(View.GONE, ((TableLayout) table.findViewById(R.id.fixed_column)).getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, ((TableLayout) table.findViewById(R.id.fixed_column)).getChildAt(1).getVisibility());

		// the student sees the teacher's score
		signOutAndIn("student2@riverside.example", "learn456");
		openTile(home, "9");
		View grades = studentGrades();
		// This student owns record 982, so the exercises list shows the edited 19 of 20.
		assertEquals(List.of("19/20"), rows(grades, R.id.gradebook_listview, R.id.list_item_gradebook_quiz_score));
	}

	/** The texts of the cells of each row of a table. */
	private static List<List<String>> cells(View root, int tableId) {
		// Rows come back in layout order, hidden ones included, so callers see rows that a search
		// has hidden.
		List<List<String>> out = new ArrayList<List<String>>();
		TableLayout t = (TableLayout) root.findViewById(tableId);
		for (int r = 0; r < t.getChildCount(); r++) {
			List<String> row = new ArrayList<String>();
			TableRow tr = (TableRow) t.getChildAt(r);
			// Each cell is cast to TextView; a child of another type would throw
			// ClassCastException.
			for (int c = 0; c < tr.getChildCount(); c++) row.add(((TextView) tr.getChildAt(c)).getText().toString());
			out.add(row);
		}
		return out;
	}

	/**
	 * Takes index c of every row from cells; a row with fewer than c + 1 cells throws
	 * IndexOutOfBoundsException.
	 */
	private static List<String> column(View root, int c, int tableId) {
		List<String> out = new ArrayList<String>();
		for (List<String> row : cells(root, tableId)) out.add(row.get(c));
		return out;
	}

	private Dialog longPress(View table, int row, int col) {
		// The cell is taken from the score table, so col counts from the first test column, not
		// from the name column.
		View cell = ((ViewGroup) ((TableLayout) table.findViewById(R.id.scrollable_part)).getChildAt(row)).getChildAt(col);
		cell.performLongClick();
		settle();
		// getLatestDialog returns the last dialog created, which is an older one if the long press
		// opened none.
		return ShadowDialog.getLatestDialog();
	}
}
