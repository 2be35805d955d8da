/*
 * Hosts the lesson planner screens in one container (R.id.layout_renderer), next to a profile box
 * and a shortcut bar that are built from the shelf book list passed in the intent. startFragment
 * swaps the container's content by screen code and tags each fragment with its class's Tag. The
 * back key and goBack look those tags up and map the visible screen to its parent screen; from the
 * main screen they leave for the home activity. The fragmentManager field is shared by these paths
 * and is only set once a fragment has been started or restored, so back handling does nothing
 * before that.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.LessonPlannerMainModel;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;

public class VSmartLessonPlanerActivity extends FragmentActivity implements NotificationListener {

	/**
	 * Screen codes accepted by startFragment; each one selects a fragment class, and that class's
	 * Tag is used as both the fragment tag and the back-stack name.
	 */
	public static final int FRAG_MAIN = 0;
	public static final int FRAG_ACADEMIC_REPORTS = 1;
	public static final int FRAG_TEMPLATES = 2;

	private FragmentManager fragmentManager;
	private VibeVSmartProfile mProfile;
	private VibeShelfBookListWrapper mShelfBookListWrapper;
	private VibeVSmartProfileView mProfileView;
	
	/**
	 * Most recent fragment built by startFragment; it is kept between calls.
	 */
	private Fragment fragment = null;

	/**
	 * Lesson plan data shared with the hosted fragments through the getter and setter; it starts
	 * as an empty model, so the getter returns null only after setCourseItem(null).
	 */
	LessonPlannerMainModel courseItem = new LessonPlannerMainModel();

	public LessonPlannerMainModel getCourseItem() {
		return courseItem;
	}

	public void setCourseItem(LessonPlannerMainModel course) {

		this.courseItem = course;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.vsmart_lesson_planner);
		
		// setData must run before setupViews, because setupProfileViewBox calls getBookList() on
		// the wrapper read here; without the "shelf_booklist_wrapper" extra that call throws a
		// NullPointerException.
		setData();
		setupViews();
	}

	public void setData() {
		mShelfBookListWrapper = (VibeShelfBookListWrapper) getIntent()
				.getSerializableExtra("shelf_booklist_wrapper");
		mProfile = new VibeVSmartProfile(this);
	}

	private void setupViews() {
		setupProfileViewBox();
		setupShortcuts();
		
		// The profile box is shown, using the stored flag, only in portrait; in landscape it is
		// hidden and the hidden state is stored.
		if(getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT){
			showProfileState();
		}
		else{
			hideProfileInfo();
		}
		
		// On a first launch the container is empty, so the main screen is added. After recreation
		// the fragment manager has already restored the previous screen, and starting main here
		// would replace it.
		if (getSupportFragmentManager().findFragmentById(R.id.layout_renderer) == null) {
			startFragment(FRAG_MAIN, null);
		} else {
			// The restored screen stays in place; back handling still needs the manager.
			fragmentManager = getSupportFragmentManager();
		}
	}
	
	public void hideProfileInfo(){
		VibeVSmartProfile profile = new VibeVSmartProfile(this);
		profile.setProfileVisibility(false);
		mProfileView.hideProfile();
	}
	
	public void showProfileState(){
		VibeVSmartProfile profile = new VibeVSmartProfile(this);
		// The flag is read from one fresh VibeVSmartProfile and written through another before the
		// view is shown.
		profile.setProfileVisibility(new VibeVSmartProfile(this).getProfileFlag());
		mProfileView.showProfile();
	}

	private void setupProfileViewBox() {
		mProfileView = new VibeVSmartProfileView(this,
				(RelativeLayout) findViewById(R.id.vsmart_profile_view),
				mShelfBookListWrapper.getBookList());
		mProfileView.setupViews();
	}

	private void setupShortcuts() {
		VSmartShortcutsView shortcuts = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
		shortcuts.setup(this, mShelfBookListWrapper);
	}

	/**
	 * A Bundle is attached only for the lesson list and templates screens; FRAG_MAIN ignores b.
	 * The top back-stack entry is popped before the replace, so each navigation swaps the newest
	 * entry instead of piling new ones on top.
	 */
	public void startFragment(int whichFrag, Bundle b) {

		String title = null;
		switch (whichFrag) {
		case FRAG_MAIN:
			fragment = new LessonPlanMain();
			title = LessonPlanMain.Tag;
			break;
		case FRAG_ACADEMIC_REPORTS:
			fragment = new LessonPlanLessonList();
			title = LessonPlanLessonList.Tag;
			if (b != null) {
				fragment.setArguments(b);
			}
			break;
		case FRAG_TEMPLATES:
			fragment = new LessonPlanTemplates();
			title = LessonPlanTemplates.Tag;
			if (b != null) {
				fragment.setArguments(b);
			}
			
			break;

		}

		// Assigning the manager here is what enables onKeyDown and goBack after the first
		// navigation.
		fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStack();

		fragmentManager
				.beginTransaction()
				.replace(R.id.layout_renderer, fragment, title)
				.addToBackStack(title)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}
	
	/**
	 * Back-key routing by tag: lesson list to main, templates to lesson list, add to templates,
	 * edit and preview to lesson list, main to the home activity. All tags are looked up before
	 * anything is removed, and the checks are separate ifs, so every tag found runs its branch in
	 * this order. For example, back on the templates screen removes it and starts
	 * FRAG_ACADEMIC_REPORTS. The method returns false whatever super returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fragmentManager != null) {
				Fragment main = fragmentManager
						.findFragmentByTag(LessonPlanMain.Tag);
				
				Fragment lessonList = fragmentManager
						.findFragmentByTag(LessonPlanLessonList.Tag);
				Fragment templates = fragmentManager
						.findFragmentByTag(LessonPlanTemplates.Tag);
				Fragment add = fragmentManager
						.findFragmentByTag(LessonPlanAdd.Tag);
				Fragment edit = fragmentManager
						.findFragmentByTag(LessonPlanEdit.Tag);
				Fragment preview = fragmentManager
						.findFragmentByTag(LessonPlanPreview.Tag);
				
				if (lessonList != null) {
					fragmentManager.beginTransaction().remove(lessonList)
							.commit();
					startFragment(FRAG_MAIN, null);
				}
				
				if (templates != null) {
					
					fragmentManager.beginTransaction().remove(templates)
							.commit();
					startFragment(FRAG_ACADEMIC_REPORTS, null);
				}
				
				if (add != null) {
					fragmentManager.beginTransaction().remove(add)
							.commit();
					startFragment(FRAG_TEMPLATES, null);
				}
				
				if (edit != null) {
					fragmentManager.beginTransaction().remove(edit)
							.commit();
					startFragment(FRAG_ACADEMIC_REPORTS, null);
				}
				if (preview != null) {
					fragmentManager.beginTransaction().remove(preview)
							.commit();
					startFragment(FRAG_ACADEMIC_REPORTS, null);
				}
				
				// The main screen is checked last; its branch starts VSmartHomeActivity, finishes
				// this activity and sets the fade animation for that exit.
				if (main != null) {
					fragmentManager.beginTransaction().remove(main)
							.commit();
					
					startActivity(new Intent(this, VSmartHomeActivity.class));
					this.finish();
					this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);

				}
			}
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shortcut bar is found again by id because no field keeps a reference to it.
		VSmartShortcutsView shortcuts = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
		shortcuts.unregisterNotifHandler();
	}

	/**
	 * Applies the same tag-to-parent routing as onKeyDown, but without a key event and without a
	 * return value.
	 */
	public void goBack(){
	
		if (fragmentManager != null) {
			Fragment main = fragmentManager
					.findFragmentByTag(LessonPlanMain.Tag);
			Fragment lessonList = fragmentManager
					.findFragmentByTag(LessonPlanLessonList.Tag);
			Fragment templates = fragmentManager
					.findFragmentByTag(LessonPlanTemplates.Tag);
			Fragment add = fragmentManager
					.findFragmentByTag(LessonPlanAdd.Tag);
			Fragment edit = fragmentManager
					.findFragmentByTag(LessonPlanEdit.Tag);
			Fragment preview = fragmentManager
					.findFragmentByTag(LessonPlanPreview.Tag);
			
			if (lessonList != null) {
				fragmentManager.beginTransaction().remove(lessonList)
						.commit();
				startFragment(FRAG_MAIN, null);
			}
			
			if (templates != null) {
				
				fragmentManager.beginTransaction().remove(templates)
						.commit();
				startFragment(FRAG_ACADEMIC_REPORTS, null);
			}
			
			if (add != null) {
				fragmentManager.beginTransaction().remove(add)
						.commit();
				startFragment(FRAG_TEMPLATES, null);
			}
			
			if (edit != null) {
				fragmentManager.beginTransaction().remove(edit)
						.commit();
				startFragment(FRAG_ACADEMIC_REPORTS, null);
			}
			if (preview != null) {
				fragmentManager.beginTransaction().remove(preview)
						.commit();
				startFragment(FRAG_ACADEMIC_REPORTS, null);
			}
			
			if (main != null) {
				fragmentManager.beginTransaction().remove(main)
						.commit();
				
				startActivity(new Intent(this, VSmartHomeActivity.class));
				this.finish();
				this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);

			}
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
		// setPackage keeps the broadcast inside this app's package. parseInt throws
		// NumberFormatException if the stored user ID is not numeric.
		intent.setPackage(getPackageName());
		intent.putExtra("notif_count", profile.getUnseenNotificationCount());
		intent.putParcelableArrayListExtra("notif_list",
				new NotificationDB().getNotification(Integer.parseInt(profile.getUserID())));
		sendBroadcast(intent);
	}
}
