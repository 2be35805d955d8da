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

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.fragments.course.FragCourseMain;
import org.velvalio.vibereader.fragments.course.FragCoursePlayerQuizList;
import org.velvalio.vibereader.fragments.course.FragTestPlayer;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.model.courseplayer.CourseListModel;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vibereader.view.adapter.VibeCourseAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;

/**
 * Hosts the course fragments in R.id.layout_renderer next to the profile box and the shortcuts
 * box; the shelf wrapper comes from the launching intent.
 */
public class VibeCourseModuleActivity extends FragmentActivity implements NotificationListener {

	// --------------- instance fields ---------------
	private ArrayList<CourseListModel> arrCourses = new ArrayList<CourseListModel>();
	private VibeCourseAdapter adapter;
	private VibeShelfBookListWrapper mShelfBookListWrapper;
	private VibeVSmartProfileView mProfileView;
	private boolean visibilityState;
	// --------------- static fields ---------------
	private static final int FRAG_MAIN 			= 0;
	private static final int FRAG_PLAYER_LIST 	= 1;
	FragmentManager mFragMngr;

	// =========================================================================
	// ACTIVITY LIFECYCLE AND OVERRIDE METHODS
	// =========================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vsmart_course_activity);

		// Data must be set up before the view, because the profile and shortcut setup both read
		// mShelfBookListWrapper.
		initializeData(savedInstanceState);
		initializeView();

		startFragment(FRAG_MAIN);
	}

	// =========================================================================
	// INITIALIZE DATA VARIABLES AND OBJECTS
	// =========================================================================

	/** ===========================================================================
	 * initialize data variables and objects
	 * @method initializeData
	 * ===========================================================================
	 */
	private void initializeData(Bundle savedInstanceState)
	{
		// Null when the intent lacks this extra; the setup methods below then throw inside their
		// try blocks.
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
		// Writes the stored profile flag back as the visibility, yet the view is shown whatever
		// that flag holds.
		vsmPro.setProfileVisibility(flag);
		mProfileView.showProfile();
	}

	// =========================================================================
	// INITIALIZE VIEW VARIABLES AND OBJECTS
	// =========================================================================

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
        // Portrait shows the profile; any other orientation hides it and also stores visibility as
        // false.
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
		// Any failure, a null wrapper included, is only printed and leaves mProfileView null.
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

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putParcelableArrayList("1010", arrCourses);
		super.onSaveInstanceState(outState);
	}

	/** ===========================================================================
	 * Captures the hard back key. Removes the course fragment that is present
	 * and navigates accordingly, or shows the exit dialog of the test player.
	 * @method onKeyDown
	 * ===========================================================================
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
		super.onKeyDown(keyCode, event);

		// Only the back key is acted on; every path returns false whatever was done.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mFragMngr == null)
				return false;
			
			// Check if fragments of this class are still present in the fragment manager
			// Remove each fragment and navigate accordingly if present
			Fragment fragMain = mFragMngr
					.findFragmentByTag(FragCourseMain.Tag);
			
			Fragment fragPlayerList = mFragMngr
					.findFragmentByTag(FragCoursePlayerQuizList.Tag);
			
			Fragment fragQuestions = mFragMngr
					.findFragmentByTag(FragTestPlayer.Tag);
			
			// The three checks are independent rather than else-if, so each fragment found gets
			// its own action, in this order.
			if (fragPlayerList != null) {
				mFragMngr.beginTransaction().remove(fragPlayerList).commit();
				startFragment(FRAG_MAIN);
			}
			
			if (fragQuestions != null) {
				FragTestPlayer fragTestPlayer = (FragTestPlayer) fragQuestions;
				fragTestPlayer.showExitDialog();			
			}
			
			// fragMain was looked up before any transaction above, so a main fragment just started
			// by startFragment is not seen here.
			if (fragMain != null) {
				mFragMngr.beginTransaction().remove(fragMain).commit();
				finish();
			}
			
			break;

		default:
			return false;
		}
		
		return false;
	}

	
	/** ===========================================================================
	 * Invokes a fragment to be the current view of this activity, and also adds
	 * it to the back stack
	 * @method startFragment
	 * @param newCard
	 * ===========================================================================
	 */
	public void startFragment(int newCard)
	{
		Fragment currentFragment = null;
		String currFragTag = null;
		
		/// Instantiate the current fragment that needs to be displayed as the main view
		switch (newCard) {
		
		case FRAG_MAIN:
			currentFragment = new FragCourseMain();
			currFragTag = FragCourseMain.Tag;
			break;
			
		case FRAG_PLAYER_LIST:
			currentFragment = new FragCoursePlayerQuizList();
			currFragTag = FragCoursePlayerQuizList.Tag;
			break;
			
		default:
			currentFragment = null;
			currFragTag = null;
			break;
		}

		mFragMngr = getSupportFragmentManager();
		// Pops the top entry before the replace is added, so repeated calls do not grow the back
		// stack.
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
		// visibilityState stays false until setVisibilityState runs, so by default the profile is
		// hidden here.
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
		/// Store the value in a variable for later use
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
	 * Invoked when a launched activity returns a result. Passes the request
	 * and result codes to the correct method for handling
	 * @method onActivityResult
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * ===========================================================================
	 */
	@Override
    protected void
    onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Cancelled or failed results are dropped before any request code is checked.
        if (resultCode != RESULT_OK)
            return;
        
        // Request codes must match those used when each request was started; unknown codes are
        // ignored.
        switch (requestCode)
        {
            case VibeConstants.PICK_FROM_CAMERA:
            	Log.d("TEST", "===== PICK_FROM_CAMERA =====");
            	mProfileView.pickFromCamera();
                break;
            case VibeConstants.CROP_FROM_CAMERA:
            	Log.d("TEST", "===== CROP_FROM_CAMERA =====");
            	mProfileView.cropFromCamera(data);
            	// After a crop the avatar options are shown again.
            	mProfileView.showAvatarUpdateOptions(0);
            	break;
            case VibeConstants.PICK_FROM_FILE:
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
		intent.setPackage(getPackageName());
		intent.putExtra("notif_count", profile.getUnseenNotificationCount());
		intent.putParcelableArrayListExtra("notif_list",
				new NotificationDB().getNotification(Integer.parseInt(profile.getUserID())));
		sendBroadcast(intent);
	}
}
