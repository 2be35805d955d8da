/*
 * Hosts the lesson planner screens as fragments inside one container and switches among a main
 * screen, a lesson list and a template screen through startFragment. onCreate reads the shelf book
 * list wrapper from the launching intent and builds the profile panel and shortcut bar from it. It
 * then shows the main fragment unless a fragment was restored into the container. The back key and
 * goBack share the same mapping from each tagged fragment found to its parent screen, and from the
 * main screen they open the home activity and finish this one. The fragmentManager field is set by
 * startFragment, or by setupViews on restore, and back handling does nothing while it is null.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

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
     * Fragment most recently created by startFragment and placed into the layout_renderer
     * container.
     */
    private Fragment fragment = null;
    /**
     * Stays null until startFragment runs or setupViews finds a restored fragment; onKeyDown and
     * goBack check it before any lookup.
     */
    private FragmentManager fragmentManager;

    /**
     * Read from the launching intent in setData; setupProfileViewBox and setupShortcuts both
     * dereference it, so the intent must carry the shelf_booklist_wrapper extra.
     */
    private VibeShelfBookListWrapper mShelfBookListWrapper;
    private VibeVSmartProfileView mProfileView;
    private VibeVSmartProfile mProfile;


    /**
     * Screen selectors passed as the dir argument of startFragment.
     */
    public static final  int FRAG_MAIN          = 0;
    public static final  int FRAG_ACADEMIC_REPORTS        = 1;
    public static final  int FRAG_TEMPLATES   = 2;

    /**
     * Starts as a new empty model, so getCourseItem returns a non-null value unless setCourseItem
     * is given null.
     */
    LessonPlannerMainModel courseItem = new LessonPlannerMainModel();

    public LessonPlannerMainModel getCourseItem() {
        return courseItem;
    }

    public void setCourseItem(LessonPlannerMainModel courseItem) {
        this.courseItem = courseItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vsmart_lesson_planner);
        // setData must run before setupViews because the profile panel and the shortcut bar read
        // mShelfBookListWrapper.
        setData();
        setupViews();
    }

    public void setData() {
        mShelfBookListWrapper = (VibeShelfBookListWrapper)getIntent().getSerializableExtra("shelf_booklist_wrapper");
        this.mProfile = new VibeVSmartProfile(this);
    }

    private void setupViews() {
        setupProfileViewBox();
        setupShortcuts();
        // Portrait applies the stored profile flag to the profile panel; landscape hides the panel
        // and stores its visibility as false.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.showProfileState();
        }else{
            this.hideProfileInfo();
        }

        // A fragment already in the container means the activity is being recreated from saved
        // state, so the main screen is started only on a fresh launch and a restored screen is
        // kept.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_renderer) == null) {
            startFragment(FRAG_MAIN, null);
        } else {
            // The restored screen stays in place; back handling still needs the manager.
            fragmentManager = getSupportFragmentManager();
        }
    }

    public void hideProfileInfo(){
        // Persists visibility as false through a fresh profile object before hiding the view.
        VibeVSmartProfile profile = new VibeVSmartProfile(this);
        profile.setProfileVisibility(false);
        mProfileView.hideProfile();
    }

    public void showProfileState(){
        VibeVSmartProfile profile = new VibeVSmartProfile(this);
        // Re-applies the saved profile flag as the visibility setting, so the portrait state
        // follows whatever was stored last.
        profile.setProfileVisibility(new VibeVSmartProfile(this).getProfileFlag());
        mProfileView.showProfile();
    }

    private void setupProfileViewBox() {
        // Binds the profile panel to the vsmart_profile_view container and to the book list
        // carried by the intent's wrapper.
        mProfileView = new VibeVSmartProfileView(this, (RelativeLayout) findViewById(R.id.vsmart_profile_view), mShelfBookListWrapper.getBookList());
        mProfileView.setupViews();
    }

    private void setupShortcuts() {
        VSmartShortcutsView mShortcutsView = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
        mShortcutsView.setup(this, mShelfBookListWrapper);
    }

    /**
     * Builds the fragment for dir and tags it with that class's Tag, which is the name onKeyDown
     * and goBack look it up by. Arguments in b reach only the lesson list and template screens,
     * and the main screen ignores them. Example: startFragment(FRAG_TEMPLATES, args) creates
     * LessonPlanTemplates with args and commits it under LessonPlanTemplates.Tag.
     */
    public void startFragment(int dir, Bundle b) {
        String current_frag = null;
        switch(dir) {
            case FRAG_MAIN:
                fragment = new LessonPlanMain();
                current_frag = LessonPlanMain.Tag;
                break;
            case FRAG_ACADEMIC_REPORTS:
                fragment = new LessonPlanLessonList();
                current_frag = LessonPlanLessonList.Tag;
                if (b != null) {
                    fragment.setArguments(b);
                }
                break;
            case FRAG_TEMPLATES:
                fragment = new LessonPlanTemplates();
                current_frag = LessonPlanTemplates.Tag;
                if (b != null) {
                    fragment.setArguments(b);
                }
                break;
        }
        fragmentManager = getSupportFragmentManager();
        // Pops the top back-stack entry before adding the new one, so each switch takes the place
        // of the previous entry instead of stacking on it.
        fragmentManager.popBackStack();
        // replace swaps out whatever occupies layout_renderer, and the same tag serves both
        // findFragmentByTag and the back-stack entry name.
        fragmentManager
                .beginTransaction()
                .replace(R.id.layout_renderer, fragment, current_frag)
                .addToBackStack(current_frag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass still sees every key, and the method returns false whatever happened, so
        // the key is not reported as consumed.
        super.onKeyDown(keyCode, event);

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Null only before any fragment was started or restored, in which case back does
                // nothing here.
                if (fragmentManager != null) {

                    // Back navigation: replace the visible fragment with its parent screen
                    Fragment fragment_main = fragmentManager.findFragmentByTag(LessonPlanMain.Tag);
                    Fragment fragment_lesson_list = fragmentManager.findFragmentByTag(LessonPlanLessonList.Tag);
                    Fragment fragment_templates = fragmentManager.findFragmentByTag(LessonPlanTemplates.Tag);


                    Fragment fragment_lessonplan_adding = fragmentManager.findFragmentByTag(LessonPlanAdd.Tag);
                    Fragment fragment_lessonplan_editing = fragmentManager.findFragmentByTag(LessonPlanEdit.Tag);

                    Fragment fragment_lessonplan_preview = fragmentManager.findFragmentByTag(PreviewLessonPlan.Tag);


                    // Parent mapping: the lesson list goes to main, templates go to the lesson
                    // list, add goes to templates, and edit and preview go to the lesson list.
                    // Each check is independent, so every tagged fragment found triggers its own
                    // removal and start.
                    if (fragment_lesson_list != null){
                        fragmentManager.beginTransaction()
                                .remove(fragment_lesson_list)
                                .commit();
                        startFragment(FRAG_MAIN, null);
                    }

                    if (fragment_templates != null) {
                        fragmentManager.beginTransaction()
                                .remove(fragment_templates)
                                .commit();
                        startFragment(FRAG_ACADEMIC_REPORTS, null);
                    }

                    if (fragment_lessonplan_adding != null) {
                        fragmentManager.beginTransaction()
                                .remove(fragment_lessonplan_adding)
                                .commit();
                        startFragment(FRAG_TEMPLATES, null);
                    }

                    if (fragment_lessonplan_editing != null) {
                        fragmentManager.beginTransaction()
                                .remove(fragment_lessonplan_editing)
                                .commit();
                        startFragment(FRAG_ACADEMIC_REPORTS, null);
                    }

                    if (fragment_lessonplan_preview != null) {
                        fragmentManager.beginTransaction()
                                .remove(fragment_lessonplan_preview)
                                .commit();
                        startFragment(FRAG_ACADEMIC_REPORTS, null);
                    }

                    // Back from the main screen leaves the planner, and overridePendingTransition
                    // has to follow startActivity and finish for the fade animation to apply.
                    if (fragment_main != null) {
                        fragmentManager.beginTransaction()
                                .remove(fragment_main)
                                .commit();
                        startActivity(new Intent(this, VSmartHomeActivity.class));
                        finish();
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }

                }
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Looks the shortcut bar up again instead of keeping a field, and detaches its
        // notification handler so it does not stay registered once this screen is destroyed.
        VSmartShortcutsView mShortcutsView = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
        mShortcutsView.unregisterNotifHandler();
    }

    /**
     * Runs the same parent mapping as the back key in onKeyDown for callers outside the key
     * handler, so a change to one should be mirrored in the other.
     */
    public void goBack(){
        if (fragmentManager != null) {

            // Back navigation: replace the visible fragment with its parent screen
            Fragment fragment_main = fragmentManager.findFragmentByTag(LessonPlanMain.Tag);
            Fragment fragment_lesson_list = fragmentManager.findFragmentByTag(LessonPlanLessonList.Tag);
            Fragment fragment_templates = fragmentManager.findFragmentByTag(LessonPlanTemplates.Tag);


            Fragment fragment_lessonplan_adding = fragmentManager.findFragmentByTag(LessonPlanAdd.Tag);
            Fragment fragment_lessonplan_editing = fragmentManager.findFragmentByTag(LessonPlanEdit.Tag);

            Fragment fragment_lessonplan_preview = fragmentManager.findFragmentByTag(PreviewLessonPlan.Tag);


            if (fragment_lesson_list != null){
                fragmentManager.beginTransaction()
                        .remove(fragment_lesson_list)
                        .commit();
                startFragment(FRAG_MAIN, null);
            }

            if (fragment_templates != null) {
                fragmentManager.beginTransaction()
                        .remove(fragment_templates)
                        .commit();
                startFragment(FRAG_ACADEMIC_REPORTS, null);
            }

            if (fragment_lessonplan_adding != null) {
                fragmentManager.beginTransaction()
                        .remove(fragment_lessonplan_adding)
                        .commit();
                startFragment(FRAG_TEMPLATES, null);
            }

            if (fragment_lessonplan_editing != null) {
                fragmentManager.beginTransaction()
                        .remove(fragment_lessonplan_editing)
                        .commit();
                startFragment(FRAG_ACADEMIC_REPORTS, null);
            }

            if (fragment_lessonplan_preview != null) {
                fragmentManager.beginTransaction()
                        .remove(fragment_lessonplan_preview)
                        .commit();
                startFragment(FRAG_ACADEMIC_REPORTS, null);
            }

            if (fragment_main != null) {
                fragmentManager.beginTransaction()
                        .remove(fragment_main)
                        .commit();
                startActivity(new Intent(this, VSmartHomeActivity.class));
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }

        }
    }

    /**
     * The shortcut bar's notification list (2.5) calls this when its stored notifications change;
     * the broadcast carries them to its receiver, as the other hosting screens do.
     */
    @Override
    public void broadcastNotification() {
        // The profile supplies both the unseen count and the user ID, and the ID is parsed as an
        // int, so a non-numeric ID throws NumberFormatException here.
        VibeVSmartProfile profile = new VibeVSmartProfile(this);
        Intent intent = new Intent("org.velvalio.vsmart");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("notif_count", profile.getUnseenNotificationCount());
        intent.putParcelableArrayListExtra("notif_list",
                new NotificationDB().getNotification(Integer.parseInt(profile.getUserID())));
        sendBroadcast(intent);
    }
}
