package org.velvalio.vibereader.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.fragments.course.FragTestPlayer;
import org.velvalio.vibereader.fragments.test_guru.FragTestGuruQuestion;
import org.velvalio.vibereader.fragments.test_guru.FragTestGuruTestList;
import org.velvalio.vibereader.fragments.test_guru.FragTestGuru_Main;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;

/**
 * Hosts the Test Guru fragments (dashboard, questions, tests, test player) in
 * R.id.layout_renderer next to the profile box and the shortcuts box; the shelf wrapper comes from
 * the launching intent.
 */
public class VSmartTestGuruActivity extends FragmentActivity implements NotificationListener {

	// --------------- instance fields ---------------
	private VibeShelfBookListWrapper mShelfBookListWrapper;
	private VibeVSmartProfileView mProfileView;
	private boolean visibilityState;
	// --------------- static fields ---------------
	// The numbers the Test Guru fragments pass to startFragment.
	private static final int FRAG_MAIN 			= 0;
	private static final int FRAG_QUESTION_LIST = 1;
	private static final int FRAG_TEST_LIST 	= 3;
	FragmentManager mFragMngr;

	// =========================================================================
	// ACTIVITY LIFECYCLE AND OVERRIDE METHODS
	// =========================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vsmart_course_activity);

		initializeData(savedInstanceState);
		initializeView();

		startFragment(FRAG_MAIN);
	}

	/** ===========================================================================
	 * initialize data variables and objects
	 * @method initializeData
	 * ===========================================================================
	 */
	private void initializeData(Bundle savedInstanceState)
	{
		mShelfBookListWrapper = (VibeShelfBookListWrapper) getIntent()
				.getSerializableExtra("shelf_booklist_wrapper");

		mFragMngr = getSupportFragmentManager();
	}

	/** ===========================================================================
	 * hides profile info
	 * @method hideProfileInfo
	 * ===========================================================================
	 */
	public void hideProfileInfo()
	{
		VibeVSmartProfile vsmPro = new VibeVSmartProfile(this);
		vsmPro.setProfileVisibility(false);
		mProfileView.hideProfile();
	}

	/** ===========================================================================
	 * shows profile state
	 * @method showProfileState
	 * ===========================================================================
	 */
	public void showProfileState()
	{
		VibeVSmartProfile vsmPro = new VibeVSmartProfile(this);
		boolean flag = vsmPro.getProfileFlag();
		vsmPro.setProfileVisibility(flag);
		mProfileView.showProfile();
	}

	/** ===========================================================================
	 * initialize view variables, objects, and call another initializer
	 * @method initializeView
	 * ===========================================================================
	 */
	private void initializeView()
	{
		setupProfileViewBox();
		setupShortcuts();

		int orientation = getResources().getConfiguration().orientation;
		if(Configuration.ORIENTATION_PORTRAIT == orientation)
			showProfileState();
		else
			hideProfileInfo();
	}

	/** ===========================================================================
	 * Initializes VSmart profile box.
	 * @method setupProfileViewBox
	 * ===========================================================================
	 */
	private void setupProfileViewBox()
	{
		try {

			mProfileView = new VibeVSmartProfileView(
					this,
					(RelativeLayout) findViewById(R.id.vsmart_profile_view),
					mShelfBookListWrapper.getBookList());
			mProfileView.setupViews();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** ===========================================================================
	 * Initializes VSmart shortcuts box
	 * @method setupShortcuts
	 * ===========================================================================
	 */
	private void setupShortcuts()
	{
		try {

			((VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts)).setup(
					this, mShelfBookListWrapper);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// =========================================================================
	// EVENT METHODS
	// =========================================================================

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

	/** ===========================================================================
	 * Restores the profile visibility when a fragment is quit
	 * @method onQuitFragListener
	 * ===========================================================================
	 */
	public void onQuitFragListener()
	{
		if(visibilityState)
			showProfileState();
		else
			hideProfileInfo();
	}

	/** ===========================================================================
	 * Stores the profile flag and shows or hides the profile
	 * @param flag - whether the profile is shown
	 */
	public void setVisibilityState(boolean flag){
		VibeVSmartProfile vsmPro = new VibeVSmartProfile(this);
		visibilityState = vsmPro.getProfileFlag();
		if(!flag)
			hideProfileInfo();
		else
			showProfileState();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		((VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts))
				.unregisterNotifHandler();
	}

	/** ===========================================================================
	 * Invoked when a launched activity returns a result: the avatar pick and crop
	 * of the profile box.
	 * @method onActivityResult
	 * ===========================================================================
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK)
			return;

		switch (requestCode)
		{
			case 1:
				Log.d("TEST", "===== PICK_FROM_CAMERA =====");
				mProfileView.pickFromCamera();
				break;
			case 2:
				Log.d("TEST", "===== CROP_FROM_CAMERA =====");
				mProfileView.cropFromCamera(data);
				mProfileView.showAvatarUpdateOptions(0);
				break;
			case 3:
				Log.d("TEST", "===== PICK_FROM_FILE =====");
				mProfileView.pickFromFile(data);
				break;
		}
	}

	/**
	 * The shortcut bar's notification list (2.5) calls this when its stored notifications change;
	 * the broadcast carries them to its receiver, as the other hosting screens do.
	 */
	@Override
	public void broadcastNotification() {
		VibeVSmartProfile profile = new VibeVSmartProfile(this);
		Intent intent = new Intent("org.velvalio.vsmart");
		intent.putExtra("notif_count", profile.getUnseenNotificationCount());
		intent.putParcelableArrayListExtra("notif_list",
				new NotificationDB().getNotification(Integer.parseInt(profile.getUserID())));
		sendBroadcast(intent);
	}
}
