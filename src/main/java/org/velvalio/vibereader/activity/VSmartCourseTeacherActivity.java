package org.velvalio.vibereader.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import org.velvalio.vibereader.fragments.courseteacher.FragCourseList;
import org.velvalio.vibereader.fragments.courseteacher.FragCoursePreview;
import org.velvalio.vibereader.fragments.courseteacher.FragStudentInfo;
import org.velvalio.vibereader.model.VSmartCourseStudent;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vsmart.R;

/**
 * Hosts the teacher's course fragments (course list, course preview with its students, student
 * info) in R.id.layout_renderer next to the profile box and the shortcuts box, as
 * VibeCourseModuleActivity hosts the course player's. It keeps the course and the student picked
 * in one fragment for the next one to read.
 */
public class VSmartCourseTeacherActivity extends VibeCourseModuleActivity {

	// --------------- instance fields ---------------
	private CourseListModel mCourse;
	private VSmartCourseStudent mStudent;
	// --------------- static fields ---------------
	private static final int FRAG_COURSE_LIST 		= 0;
	private static final int FRAG_COURSE_PREVIEW 	= 1;
	private static final int FRAG_STUDENT_INFO 		= 2;

	// =========================================================================
	// SELECTED COURSE AND STUDENT
	// =========================================================================

	public CourseListModel getmCourse() {
		return mCourse;
	}

	public void setmCourse(CourseListModel mCourse) {
		this.mCourse = mCourse;
	}

	public VSmartCourseStudent getmStudent() {
		return mStudent;
	}

	public void setmStudent(VSmartCourseStudent mStudent) {
		this.mStudent = mStudent;
	}

	/** ===========================================================================
	 * Captures the hard back key: the student info goes back to the course
	 * preview, the preview goes back to the course list, and the course list
	 * closes the activity.
	 * @method onKeyDown
	 * ===========================================================================
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode != KeyEvent.KEYCODE_BACK || mFragMngr == null)
			return super.onKeyDown(keyCode, event);

		Fragment fragStudentInfo = mFragMngr.findFragmentByTag(FragStudentInfo.Tag);
		Fragment fragPreview = mFragMngr.findFragmentByTag(FragCoursePreview.Tag);

		if (fragStudentInfo != null) {
			startFragment(FRAG_COURSE_PREVIEW);
		} else if (fragPreview != null) {
			startFragment(FRAG_COURSE_LIST);
		} else {
			finish();
		}
		return true;
	}

	/** ===========================================================================
	 * Invokes a fragment to be the current view of this activity, and also adds
	 * it to the back stack
	 * @method startFragment
	 * @param newCard - 0 course list, 1 course preview, 2 student info
	 * ===========================================================================
	 */
	@Override
	public void startFragment(int newCard)
	{
		Fragment currentFragment = null;
		String currFragTag = null;

		switch (newCard) {

		case FRAG_COURSE_LIST:
			currentFragment = new FragCourseList();
			currFragTag = FragCourseList.Tag;
			break;

		case FRAG_COURSE_PREVIEW:
			currentFragment = new FragCoursePreview();
			currFragTag = FragCoursePreview.Tag;
			break;

		case FRAG_STUDENT_INFO:
			currentFragment = new FragStudentInfo();
			currFragTag = FragStudentInfo.Tag;
			break;

		default:
			return;
		}

		mFragMngr = getSupportFragmentManager();
		mFragMngr.popBackStack();

		mFragMngr.beginTransaction()
			.replace(R.id.layout_renderer, currentFragment, currFragTag)
			.addToBackStack(currFragTag)
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
			.commit();
	}
}
