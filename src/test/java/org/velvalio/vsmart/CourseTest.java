package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;

/** The course jobs on a 2.5 server (course_v2_5). */
public class CourseTest extends CourseTestBase {

	@Override
	protected String serverVersion() {
		return "2.5";
	}

	@Override
	protected String modulePackage() {
		return "course_v2_5";
	}

	@Test
	public void goingBackToATypedAnswerDoesNotCountItTwiceInTheSkippedQuestions() {
		home = loginAs("student@riverside.example", "learn123");
		View tests = openCourse("Mathematics 7");
		waitUntil("the course's tests", () -> rows(tests, R.id.lvTest, R.id.tvName).contains("Fractions Quiz"));
		clickRow(tests, R.id.lvTest, rows(tests, R.id.lvTest, R.id.tvName).indexOf("Fractions Quiz"));
		View player = startTest();
		answer(player, "bottom number of a fraction", "denominator");
		GridView menu = (GridView) player.findViewById(R.id.gridview_menu);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		settle();
		answer(player, "bottom number of a fraction", "denominator");
		assertEquals(app.getString(R.string.msg_you_skip) + " 4 " + app.getString(R.string.label_questions_small) + ", "
				+ app.getString(R.string.msg_submit_answers2), submit(player));
		waitForModule("PlayerResultModule");
	}
}
