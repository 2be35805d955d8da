package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;

/** J46 a student's grades, on the module set of the server version that the subclass picks. */
public abstract class GradesTestBase extends CourseTestSteps {

	/** The package of the student's grade module on this version. */
	protected abstract String studentPackage();

	@Test
	public void studentSeesTheirScoresByCourseExercisesAndQuizzes() {
		home = loginAs("student2@riverside.example", "learn456");
		openTile(home, "9");
		View grades = studentGrades();
		// exercises: the teacher's score of the offline test; quizzes: the score of the test taken
		assertEquals(List.of("Fraction Poster"), rows(grades, R.id.gradebook_listview, R.id.list_item_gradebook_quiz_name));
		assertEquals(List.of("15/20"), rows(grades, R.id.gradebook_listview, R.id.list_item_gradebook_quiz_score));
		// a pull reloads the grades: a score the teacher changed meanwhile shows
		synchronized (server.store) {
			server.store.find("grade_scores", "id", "982").addProperty("score", "17");
		}
		PullToRefreshListView list = grades.findViewById(R.id.gradebook_listview);
		list.setRefreshing();
		// as a user, the tab is tapped once the reload has ended
		waitUntil("the changed score", () -> !list.isRefreshing() && rows(grades, R.id.gradebook_listview, R.id.list_item_gradebook_quiz_score).equals(List.of("17/20")));
		grades.findViewById(R.id.gradebook_tab_quizzes).performClick();
		waitUntil("the quizzes", () -> rows(grades, R.id.gradebook_listview, R.id.list_item_gradebook_quiz_name).equals(List.of("Fractions Quiz")));
		assertEquals(List.of("Fractions Quiz"), rows(grades, R.id.gradebook_listview, R.id.list_item_gradebook_quiz_name));
		assertEquals(List.of("4/7"), rows(grades, R.id.gradebook_listview, R.id.list_item_gradebook_quiz_score));
		((EditText) grades.findViewById(R.id.eTxt_search)).setText("decimals");
		settle();
		assertEquals(List.of(), rows(grades, R.id.gradebook_listview, R.id.list_item_gradebook_quiz_name));
		((EditText) grades.findViewById(R.id.eTxt_search)).setText("");
		settle();
		assertEquals(List.of("Fractions Quiz"), rows(grades, R.id.gradebook_listview, R.id.list_item_gradebook_quiz_name));

		// the other course has nothing graded yet
		((Spinner) grades.findViewById(R.id.gradebook_courselist_spinner)).setSelection(1);
		waitUntil("no grades in Science", () -> grades.findViewById(R.id.gradebook_empty_text_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grades.findViewById(R.id.gradebook_listview).getVisibility());
		assertEquals(app.getString(R.string.label_no_grades_yet), textOf(grades, R.id.gradebook_empty_text_view));
	}

	/** The student's grade screen, once its course list and the first course's grades are in. */
	protected View studentGrades() {
		View grades = waitForModule("GradebookStudentModule", studentPackage()).getView();
		waitUntil("the courses", () -> ((Spinner) grades.findViewById(R.id.gradebook_courselist_spinner)).getAdapter().getCount() == 2);
		waitUntil("the first course's grades", () -> rows(grades, R.id.gradebook_listview, R.id.list_item_gradebook_quiz_name).size() > 0);
		assertTrue(((Spinner) grades.findViewById(R.id.gradebook_courselist_spinner)).getSelectedItemPosition() == 0);
		return grades;
	}
}
