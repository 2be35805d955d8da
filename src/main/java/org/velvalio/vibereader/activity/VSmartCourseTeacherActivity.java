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
import org.velvalio.vibereader.fragments.courseteacher.FragCourseList;
import org.velvalio.vibereader.fragments.courseteacher.FragCoursePreview;
import org.velvalio.vibereader.fragments.courseteacher.FragStudentInfo;
import org.velvalio.vibereader.model.VSmartCourseStudent;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;

/**
 * Hosts the teacher's course fragments (course list, course preview with its students, student
 * info) in R.id.layout_renderer next to the profile box and the shortcuts box. It keeps the course
 * and the student picked in one fragment for the next one to read.
 */
public class VSmartCourseTeacherActivity extends FragmentActivity implements NotificationListener {

	// --------------- instance fields ---------------
	private VibeShelfBookListWrapper mShelfBookListWrapper;
	private VibeVSmartProfileView mProfileView;
	private CourseListModel mCourse;
	private VSmartCourseStudent mStudent;
	// --------------- static fields ---------------
	private static final int FRAG_COURSE_LIST 		= 0;
	private static final int FRAG_COURSE_PREVIEW 	= 1;
	private static final int FRAG_STUDENT_INFO 		= 2;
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

		startFragment(FRAG_COURSE_LIST);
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

	// =========================================================================
	// EVENT METHODS
	// =========================================================================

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
