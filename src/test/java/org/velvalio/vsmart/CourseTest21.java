package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;

/** The course jobs on a 2.1 server (course_v2_1). */
public class CourseTest21 extends CourseTestBase {

	@Override
	protected String serverVersion() {
		return "2.1";
	}

	@Override
	protected String modulePackage() {
		return "course_v2_1";
	}

	@Test
	public void aTypedAnswerSeenAgainCountsOnceAndAHalfPointScoreIsShown() {
		synchronized (server.store) {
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
		menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 0);
		settle();
		menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 0);
		settle();
		assertEquals("denominator", ((EditText) ((ViewGroup) player.findViewById(R.id.layout_choices_container)).getChildAt(0)).getText().toString());
		assertEquals(app.getString(R.string.msg_you_skip) + " 4 " + app.getString(R.string.label_questions_small) + ", "
				+ app.getString(R.string.msg_submit_answers2), submit(player));

		View result = waitForModule("PlayerResultModule").getView();
		assertEquals("1.5 / 7.5", textOf(result, R.id.test_score));
		result.findViewById(R.id.test_view_results).performClick();
		View review = waitForModule("ViewResultModule").getView();
		waitUntil("the score of the review", () -> textOf(review, R.id.test_score).contains("7.5"));
		assertEquals("Score: 1.5/7.5", textOf(review, R.id.test_score));
	}
}
