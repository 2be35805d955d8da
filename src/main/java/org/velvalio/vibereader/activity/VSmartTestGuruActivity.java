package org.velvalio.vibereader.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import org.velvalio.vibereader.fragments.course.FragTestPlayer;
import org.velvalio.vibereader.fragments.test_guru.FragTestGuruQuestion;
import org.velvalio.vibereader.fragments.test_guru.FragTestGuruTestList;
import org.velvalio.vibereader.fragments.test_guru.FragTestGuru_Main;
import org.velvalio.vsmart.R;

/**
 * Hosts the Test Guru fragments (dashboard, questions, tests, test player) in
 * R.id.layout_renderer next to the profile box and the shortcuts box, as VibeCourseModuleActivity
 * hosts the course fragments; only the fragments and the back key differ.
 */
public class VSmartTestGuruActivity extends VibeCourseModuleActivity {

	// --------------- static fields ---------------
	// The numbers the Test Guru fragments pass to startFragment.
	private static final int FRAG_MAIN 			= 0;
	private static final int FRAG_QUESTION_LIST = 1;
	private static final int FRAG_TEST_LIST 	= 3;

	/** ===========================================================================
	 * Captures the hard back key: the test player shows its exit dialog, the
	 * dashboard closes the activity, and any other screen goes back to the
	 * dashboard.
	 * @method onKeyDown
	 * ===========================================================================
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode != KeyEvent.KEYCODE_BACK || mFragMngr == null)
			return super.onKeyDown(keyCode, event);

		Fragment fragQuestions = mFragMngr.findFragmentByTag(FragTestPlayer.Tag);
		Fragment fragMain = mFragMngr.findFragmentByTag(FragTestGuru_Main.Tag);

		if (fragQuestions != null) {
			((FragTestPlayer) fragQuestions).showExitDialog();
		} else if (fragMain != null) {
			finish();
		} else {
			startFragment(FRAG_MAIN);
		}
		return true;
	}

	/** ===========================================================================
	 * Invokes a fragment to be the current view of this activity, and also adds
	 * it to the back stack
	 * @method startFragment
	 * @param newCard - 0 dashboard, 1 question list, 3 test list
	 * ===========================================================================
	 */
	@Override
	public void startFragment(int newCard)
	{
		Fragment currentFragment = null;
		String currFragTag = null;

		switch (newCard) {

		case FRAG_MAIN:
			currentFragment = new FragTestGuru_Main();
			currFragTag = FragTestGuru_Main.Tag;
			break;

		case FRAG_QUESTION_LIST:
			currentFragment = new FragTestGuruQuestion();
			currFragTag = FragTestGuruQuestion.Tag;
			break;

		case FRAG_TEST_LIST:
			currentFragment = new FragTestGuruTestList();
			currFragTag = FragTestGuruTestList.Tag;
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
