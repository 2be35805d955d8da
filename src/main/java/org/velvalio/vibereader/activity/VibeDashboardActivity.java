/*
 * Runs the home dashboard: it loads the user's profile, shelf books and active module tiles, then
 * builds a profile box, a drag-reorderable module grid and a shortcut bar, and starts the
 * notification service. The module list comes from the local database, or from saved instance
 * state when the activity is recreated. Tapping a tile turns its numeric module type ID into a
 * launch method. That method posts a usage log entry and starts the target screen with the module
 * ID, user ID and shelf books as extras; some launchers first check connectivity. Tile order lives
 * in arrModules, is saved across recreation, and is written to the database only when exit is
 * confirmed through the back key. The needsUpdate flag links onActivityResult and onResume so the
 * profile view that received a picker result is kept.
 */
package org.velvalio.vibereader.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.DashboardActiveModulesDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.dynamicGridview.DynamicGridView;
import org.velvalio.vibereader.logic.VibeFileManager;
import org.velvalio.vibereader.model.DashboardModuleModel;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.service.VibeNotificationService;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vibereader.view.adapter.DashboardModuleAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;
import org.velvalio.vsmart.module.calendar.CalendarMain;
import org.velvalio.vsmart.module.lessonplanner_v2_5.VSmartLessonPlanerActivity;

/**
 * Hosts the profile view, the module grid and the shortcut bar, all built from the fields below.
 * setupData must fill these fields before setupViews reads them.
 */
public class VibeDashboardActivity extends Activity implements NotificationListener {

    /**
     * Shelf books for the current user. They go to the profile view, to the shortcut bar and, as
     * the "shelf_booklist_wrapper" extra, to each screen launched from a tile.
     */
    private VibeShelfBookListWrapper mShelfBookListWrapper;
    /**
     * Stored profile settings: the source of the user ID, the user name used to look up modules,
     * the position that picks teacher or student screens, and the profile visibility flag.
     */
    private VibeVSmartProfile mProfilePreference;
    private VibeVSmartProfileView mProfileView;

    private DashboardModuleAdapter adapterModules;
    /**
     * Tile list shared by the adapter and the drag handler. Its current order is what gets saved
     * on recreation and written to the database on a confirmed exit.
     */
    private ArrayList<DashboardModuleModel> arrModules;
    private DynamicGridView gridModules;

    /**
     * Posts a usage log entry made of user ID, module ID and a text, before each launch and on
     * logout.
     */
    private VibeVSmartAPI userLogAPI;
    private String userID;

    /**
     * Cleared by onActivityResult and set again by onResume, so returning from a picker or crop
     * screen keeps the profile view that handled the result instead of rebuilding it.
     */
    private boolean needsUpdate = true;
    /**
     * Bundle key under which the module list, including any drag reordering, is saved and
     * restored.
     */
    private final String KEY_DASHBOARDMODULES = "Key_Dashboardmodules";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dashboard);

        // Data must be loaded first, because setupViews hands the module list, shelf books and
        // profile to the views it creates.
        setupData(savedInstanceState);
        setupViews();
        startNotificationService();
    }

    private void setupData(Bundle savedInstanceState) {
        userLogAPI = new VibeVSmartAPI(this);

        mProfilePreference = new VibeVSmartProfile(this);
        userID = mProfilePreference.getUserID();

        // Starts from the database list. When the activity is recreated and the bundle holds a
        // saved list, that list replaces it, so a reordering that was never written to the
        // database survives, for example a rotation.
        arrModules = getAllActiveModules();
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_DASHBOARDMODULES)) {
            arrModules = new ArrayList<DashboardModuleModel>();
            arrModules = savedInstanceState.getParcelableArrayList(KEY_DASHBOARDMODULES);
        }

        // The field is still null when onCreate runs, so this path reads the user's shelf books
        // from the database. The "shelf_booklist_wrapper" extra is read only when the field is
        // already set and the intent carries extras.
        if (mShelfBookListWrapper == null || getIntent().getExtras() == null) {
            // The stored user ID must be numeric; otherwise Integer.parseInt throws
            // NumberFormatException.
            int user_id = Integer.parseInt(mProfilePreference.getUserID());
            mShelfBookListWrapper = new VibeShelfBookListWrapper(VibeShelfBookDB.getAllShelfBooks(user_id));
        } else {
            mShelfBookListWrapper = (VibeShelfBookListWrapper) getIntent().getSerializableExtra("shelf_booklist_wrapper");
        }
    }

    private void startNotificationService() {
        // Runs on each creation. Calling startService on a service that is already running
        // delivers another start request to it rather than creating a second instance.
        Intent service = new Intent(this, VibeNotificationService.class);
        startService(service);
    }

    /**
     * Used in landscape: stores false as the profile visibility and hides the profile box.
     */
    public void hideProfileInfo( ){
    	mProfilePreference.setProfileVisibility(false);
    	mProfileView.hideProfile();
    }
    
    /**
     * Used in portrait: stores the profile flag as the visibility, then calls showProfile whatever
     * that flag's value is.
     */
    public void showProfileState( ){
    	mProfilePreference.setProfileVisibility(mProfilePreference.getProfileFlag());
    	mProfileView.showProfile();
    	
    }
    private void setupViews() {
        // Marks the dashboard as the current screen in shared global state; the tile handler
        // switches this to Textbooks before opening the bookshelf.
        VibeGlobalData.mCurrentScreen = VibeGlobalData.VibeScreen.Home;

        // Landscape keeps the screen height as the base and hides the profile; the portrait branch
        // below switches to the width and shows it.
        int base = VibeGUIUtility.getScreenHeight(getApplicationContext());
        boolean hideProfileInfo = true;

        // In portrait the width is used as base and the profile info is shown
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            base = VibeGUIUtility.getScreenWidth(getApplicationContext());
            hideProfileInfo = false;
        }
        Log.d("TEST", "-----> base = " + base);
        // The profile view must exist before the hide or show call below, since both use
        // mProfileView.
        setupProfileViewBox();
        setupContentViews(base);
        setupShortcuts();
        if( hideProfileInfo )
			hideProfileInfo();
		else
			showProfileState();

    }

    /**
     * Builds a new profile view over the layout's box with the current book list. It is called
     * from setupViews and from onResume, so on a fresh start it runs twice.
     */
    private void setupProfileViewBox() {
        RelativeLayout viewProfileBox = (RelativeLayout) findViewById(R.id.vsmart_profile_view);

        mProfileView = new VibeVSmartProfileView(VibeDashboardActivity.this, viewProfileBox, mShelfBookListWrapper.getBookList());
        mProfileView.setupViews();
    }

    /**
     * Binds arrModules to the drag-capable grid. A long press enters edit mode at the pressed
     * tile, a drop leaves it, and each position change reported during a drag is copied into
     * arrModules.
     */
    private void setupContentViews(int base) {
        adapterModules = new DashboardModuleAdapter(this, arrModules);
        gridModules = (DynamicGridView) findViewById(R.id.gridModuleDashboard);

        gridModules.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false reports the long press as not consumed.
                gridModules.startEditMode(position);
                return false;
            }
        });

        gridModules.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                gridModules.stopEditMode();
            }
        });

        gridModules.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                Log.d("TEST", "drag started at position " + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                Log.d("TEST", String.format("drag item position changed from %d to %d", oldPosition, newPosition));
                // Swaps the two entries instead of shifting the ones between them. For example, a
                // change from 1 to 3 in [A,B,C,D] gives [A,D,C,B].
                DashboardModuleModel tempHold = arrModules.get(oldPosition);
                DashboardModuleModel tempAnotherHold = arrModules.get(newPosition);

                arrModules.set(oldPosition, tempAnotherHold);
                arrModules.set(newPosition, tempHold);

                // Hands the updated list back so the adapter's items match arrModules.
                adapterModules.setItems(arrModules);
            }
        });

        gridModules.setAdapter(adapterModules);
        // Taps go to moduleTileClickListener, which picks a launch method by the tile's module
        // type ID.
        gridModules.setOnItemClickListener(moduleTileClickListener);
    }

    private void setupShortcuts() {
        VSmartShortcutsView viewShortcuts = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
        // The shortcut bar gets this activity and the shelf books; onDestroy unregisters its
        // notification handler.
        viewShortcuts.setup(this, mShelfBookListWrapper);
    }

    //region HANDLING ACTIVITY RESULTS

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared before the result check, so even a cancelled result stops the next onResume from
        // rebuilding the profile view. Android calls onActivityResult before onResume when this
        // screen returns.
        needsUpdate = false;
        if (resultCode != RESULT_OK) return;

        // The three request codes drive the avatar flow inside the profile view. A crop result
        // also makes the avatar update options visible.
        switch (requestCode) {
            case VibeConstants.PICK_FROM_CAMERA:
                Log.d("TEST", "===== PICK_FROM_CAMERA =====");
                mProfileView.pickFromCamera();
                break;
            case VibeConstants.CROP_FROM_CAMERA:
                Log.d("TEST", "===== CROP_FROM_CAMERA =====");
                mProfileView.cropFromCamera(data);
                mProfileView.showAvatarUpdateOptions(View.VISIBLE);
                break;
            case VibeConstants.PICK_FROM_FILE:
                Log.d("TEST", "===== PICK_FROM_FILE =====");
                mProfileView.pickFromFile(data);
                break;
        }
    }

    //endregion

    // region START ACTIVITY 

    private void startBookshelfActivity(String id) {
        // Each launcher follows the same steps: post a log entry tagged with the module ID, start
        // the target with the module ID, user ID and shelf books as extras, then apply the fade
        // transition. overridePendingTransition must follow startActivity directly to affect that
        // launch.
        String logEntry = "post Textbook via ANDROID";
        userLogAPI.postLogActivities(userID, id, logEntry);

        Intent intent = new Intent(VibeDashboardActivity.this, VibeBookshelfActivity.class);
        intent.putExtra("module_type_id", id);
        intent.putExtra("user_id", userID);
        intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void startVSmartNoteActivity(String id) {
        String logEntry = "post Course via ANDROID";
        userLogAPI.postLogActivities(userID, id, logEntry);
        Intent i = new Intent(VibeDashboardActivity.this, VibeVSmartNoteActivity.class);
        i.putExtra("module_type_id", id);
        i.putExtra("user_id", userID);
        i.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
        startActivity(i);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void startVSmartWebTestGuruActivity(String id) {
        userLogAPI.postLogActivities(userID, id, "clicked Test Guru Web via ANDROID");
        Intent intent = new Intent(this, VibeVSmartWebActivity.class);
        intent.putExtra("module_type_id", id);
        intent.putExtra("user_id", userID);
        intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
        // The web screen reads vsmart_web_to_load to choose what to show; each web launcher passes
        // its own value.
        intent.putExtra("vsmart_web_to_load", 3);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void startVSmartTestGuruActivity(String id) {
        userLogAPI.postLogActivities(userID, id, "clicked Test Guru via ANDROID");
        // Passes the same extras as the web Test Guru launcher, vsmart_web_to_load included, but
        // opens the native Test Guru screen.
        Intent intent = new Intent(VibeDashboardActivity.this, VSmartTestGuruActivity.class);
        intent.putExtra("module_type_id", id);
        intent.putExtra("user_id", userID);
        intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
        intent.putExtra("vsmart_web_to_load", 3);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void startVSmartWebGradeBookActivity(String id) {
        userLogAPI.postLogActivities(userID, id, "post Calendar ANDROID");
        Intent intent = new Intent(VibeDashboardActivity.this, VibeGradebookActivity.class);
        intent.putExtra("module_type_id", id);
        intent.putExtra("user_id", userID);
        intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
        // Opens the gradebook screen with vsmart_web_to_load set, and does not check connectivity.
        intent.putExtra("vsmart_web_to_load", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void startVSmartWebLessonPlanerBookActivity(String id) {
        userLogAPI.postLogActivities(userID, id, "click Lesson Plan Module via ANDROID");

        // Targets the same web screen as the other web launchers, with the lesson plan value; the
        // native variant below passes the same extras to VSmartLessonPlanerActivity.
        Intent intent = new Intent(VibeDashboardActivity.this, VibeVSmartWebActivity.class);
        intent.putExtra("module_type_id", id);
        intent.putExtra("user_id", userID);
        intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
        intent.putExtra("vsmart_web_to_load", 11);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void startVSmartLessonPlanerActivity(String id) {
        userLogAPI.postLogActivities(userID, id, "click Lesson Plan Module via ANDROID");

        Intent intent = new Intent(VibeDashboardActivity.this, VSmartLessonPlanerActivity.class);
        intent.putExtra("module_type_id", id);
        intent.putExtra("user_id", userID);
        intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
        intent.putExtra("vsmart_web_to_load", 11);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void startVSmartPlaylistActivity(String id) {

        // When offline, nothing is logged or started: any progress dialog is hidden and the
        // no-connection dialog is shown instead. The other connectivity-checked launchers below
        // follow the same pattern.
        if (VibeConnectionUtility.isOnline(this)) {

            userLogAPI.postLogActivities(userID, id, "click Playlist Module via ANDROID");

            Intent intent = new Intent(VibeDashboardActivity.this, VibeVsmartPlaylistActivity.class);
            intent.putExtra("module_type_id", id);
            intent.putExtra("user_id", userID);
            intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
            intent.putExtra("vsmart_web_to_load", 8);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            VibeGUIUtility.hideProgressDialog(this);
            VibeGUIUtility.showDialog(
                    VibeDashboardActivity.this,
                    getString(R.string.error_no_connection_title),
                    getString(R.string.error_no_connection_message));
        }
    }


    private void startVSmartWebCalendarActivity(String id) {
        if (VibeConnectionUtility.isOnline(VibeDashboardActivity.this)) {
            userLogAPI.postLogActivities(userID, id, "post Calendar ANDROID");

            Intent intent = new Intent(VibeDashboardActivity.this, VibeVSmartWebActivity.class);
            intent.putExtra("module_type_id", id);
            intent.putExtra("user_id", userID);
            intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
            intent.putExtra("vsmart_web_to_load", 7);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            VibeGUIUtility.hideProgressDialog(VibeDashboardActivity.this);
            VibeGUIUtility.showDialog(
                    VibeDashboardActivity.this,
                    getString(R.string.error_no_connection_title),
                    getString(R.string.error_no_connection_message));
        }
    }

    private void startVSmartCalendarActivity(String id) {
        if (VibeConnectionUtility.isOnline(VibeDashboardActivity.this)) {
            userLogAPI.postLogActivities(userID, id, "post Calendar ANDROID");

            // Native calendar screen. It differs from the web calendar launcher above only in the
            // target class; the extras are the same.
            Intent intent = new Intent(VibeDashboardActivity.this, CalendarMain.class);
            intent.putExtra("module_type_id", id);
            intent.putExtra("user_id", userID);
            intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
            intent.putExtra("vsmart_web_to_load", 7);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            VibeGUIUtility.hideProgressDialog(VibeDashboardActivity.this);
            VibeGUIUtility.showDialog(
                    VibeDashboardActivity.this,
                    getString(R.string.error_no_connection_title),
                    getString(R.string.error_no_connection_message));
        }
    }

    private void startVSmartEducationAppActivity(String id) {
        userLogAPI.postLogActivities(userID, id, "post Education App via ANDROID");

        Intent intent = new Intent(VibeDashboardActivity.this, VibeVSmartModelActivity.class);
        intent.putExtra("module_type_id", id);
        intent.putExtra("user_id", userID);
        intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
        // Uses the vsmart_model_to_load key instead of vsmart_web_to_load, and opens without a
        // connectivity check.
        intent.putExtra("vsmart_model_to_load", 9);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void startVSmartSocialStreamActivity(String id) {
        if (VibeConnectionUtility.isOnline(VibeDashboardActivity.this)) {
            userLogAPI.postLogActivities(userID, id, "post Social Stream via ANDROID");
            // The stream screens receive no vsmart_web_to_load extra, unlike the web school stream
            // launcher below.
            Intent intent = new Intent(VibeDashboardActivity.this, VibeVSmartSocialStreamActivity.class);
            intent.putExtra("module_type_id", id);
            intent.putExtra("user_id", userID);
            intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            VibeGUIUtility.hideProgressDialog(VibeDashboardActivity.this);
            VibeGUIUtility.showDialog(
                    VibeDashboardActivity.this,
                    getString(R.string.error_no_connection_title),
                    getString(R.string.error_no_connection_message));
        }
    }

    private void startVSmartSchoolStreamActivity(String id) {
        if (VibeConnectionUtility.isOnline(VibeDashboardActivity.this)) {
            userLogAPI.postLogActivities(userID, id, "post School Stream via ANDROID");

            Intent intent = new Intent(VibeDashboardActivity.this, VibeVSmartSchoolStreamActivity.class);
            intent.putExtra("module_type_id", id);
            intent.putExtra("user_id", userID);
            intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            VibeGUIUtility.hideProgressDialog(VibeDashboardActivity.this);
            VibeGUIUtility.showDialog(
                    VibeDashboardActivity.this,
                    getString(R.string.error_no_connection_title),
                    getString(R.string.error_no_connection_message));
        }
    }

    private void startVSmartWebSchoolStreamActivity(String id) {
        if (VibeConnectionUtility.isOnline(VibeDashboardActivity.this)) {
            userLogAPI.postLogActivities(userID, id, "post School Stream Web via ANDROID");

            Intent intent = new Intent(VibeDashboardActivity.this, VibeVSmartWebActivity.class);
            intent.putExtra("module_type_id", id);
            intent.putExtra("user_id", userID);
            intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
            intent.putExtra("vsmart_web_to_load", 5);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            VibeGUIUtility.hideProgressDialog(VibeDashboardActivity.this);
            VibeGUIUtility.showDialog(
                    VibeDashboardActivity.this,
                    getString(R.string.error_no_connection_title),
                    getString(R.string.error_no_connection_message));
        }
    }

    private void startCoursePlayerActivity(String id) {
        if (VibeConnectionUtility.isOnline(VibeDashboardActivity.this)) {
            userLogAPI.postLogActivities(userID, id, "post Course Player via ANDROID");

            // Student course screen. Tile case 6 chooses between this and the teacher screen by
            // the profile position.
            Intent intent = new Intent(VibeDashboardActivity.this, VibeCourseModuleActivity.class);
            intent.putExtra("module_type_id", id);
            intent.putExtra("user_id", userID);
            intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            VibeGUIUtility.hideProgressDialog(VibeDashboardActivity.this);
            VibeGUIUtility.showDialog(
                    VibeDashboardActivity.this,
                    getString(R.string.error_no_connection_title),
                    getString(R.string.error_no_connection_message));
        }
    }

    private void startCourseTeacherActivity(String id) {
        if (VibeConnectionUtility.isOnline(VibeDashboardActivity.this)) {
            userLogAPI.postLogActivities(userID, id, "post Course Teacher via ANDROID");

            Intent intent = new Intent(VibeDashboardActivity.this, VSmartCourseTeacherActivity.class);
            intent.putExtra("module_type_id", id);
            intent.putExtra("user_id", userID);
            intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            VibeGUIUtility.hideProgressDialog(VibeDashboardActivity.this);
            VibeGUIUtility.showDialog(
                    VibeDashboardActivity.this,
                    getString(R.string.error_no_connection_title),
                    getString(R.string.error_no_connection_message));
        }
    }

    private void startGradebookActivity(String id) {
        if (VibeConnectionUtility.isOnline(VibeDashboardActivity.this)) {
            userLogAPI.postLogActivities(userID, id, "post Gradebook via ANDROID");

            // Student gradebook. Tile case 9 chooses between this and the teacher gradebook by the
            // same position check.
            Intent intent = new Intent(VibeDashboardActivity.this, VibeVSmartGradebookActivity.class);
            intent.putExtra("module_type_id", id);
            intent.putExtra("user_id", userID);
            intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            VibeGUIUtility.hideProgressDialog(VibeDashboardActivity.this);
            VibeGUIUtility.showDialog(
                    VibeDashboardActivity.this,
                    getString(R.string.error_no_connection_title),
                    getString(R.string.error_no_connection_message));
        }
    }

    private void startGradebookTeacherActivity(String id) {
        if (VibeConnectionUtility.isOnline(VibeDashboardActivity.this)) {
            userLogAPI.postLogActivities(userID, id, "post Gradebook Teacher mode via ANDROID");

            Intent intent = new Intent(VibeDashboardActivity.this, VibeVSmartGradebookTeacherActivity.class);
            intent.putExtra("module_type_id", id);
            intent.putExtra("user_id", userID);
            intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
            startActivity(intent);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            VibeGUIUtility.hideProgressDialog(VibeDashboardActivity.this);
            VibeGUIUtility.showDialog(
                    VibeDashboardActivity.this,
                    getString(R.string.error_no_connection_title),
                    getString(R.string.error_no_connection_message));
        }
    }

    // endregion 

    //region EXTRA METHODS

    public void startEvernote() {
        // Fires an implicit search action with a fixed query. If no installed app handles it,
        // startActivity throws ActivityNotFoundException, and a toast is shown instead of a crash.
        Intent intent = new Intent();
        intent.setAction("com.evernote.action.SEARCH_NOTES");
        intent.putExtra(SearchManager.QUERY, "VIBE READER");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Evernote not found!", Toast.LENGTH_LONG).show();
        }
    }

    private void showExitDialog(final onExitListener listener) {
        // Both buttons share one click listener, which branches on the clicked view's ID.
        final VibeDialog exitDialog = new VibeDialog(this);
        exitDialog.setTitleText(getString(R.string.title_exit));
        exitDialog.setMessageText(getString(R.string.msg_exit));

        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.dialog_btn_negative) {
                    exitDialog.dismiss();
                } else if (id == R.id.dialog_btn_positive) {
                    String logEntry = "logout via ANDROID";
                    // The logout entry uses "2" as its module ID. The listener runs before finish,
                    // so the module order is saved while the activity still holds arrModules.
                    userLogAPI.postLogActivities(userID, String.valueOf(2), logEntry);
                    listener.onExitClicked();
                    exitDialog.dismiss();
                    finish();
                }
            }
        };
        exitDialog.setPositiveBtn(getString(R.string.button_ok), clickListener);
        exitDialog.setNegativeBtn(getString(R.string.button_cancel), clickListener);
        exitDialog.show();

    }

    //endregion

    private ArrayList<DashboardModuleModel> getAllActiveModules() {
        // Opens the shared database before the query. Modules are looked up by the profile's user
        // name, not the numeric user ID.
        VibeReaderDB.openDatabase();
        return DashboardActiveModulesDB.getAllActiveDashBoard(mProfilePreference.getUName());
    }

    /**
     * Callback for the exit dialog's confirm button; the back handler uses it to save the module
     * order.
     */
    private interface onExitListener {
        public void onExitClicked();
    }

    //region OVERRIDEN METHODS

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Ends the grid's edit mode, if it is open, before the dialog appears.
                if (gridModules.isEditMode()) gridModules.stopEditMode();

                showExitDialog(
                        new onExitListener() {
                            @Override
                            public void onExitClicked() {
                                // The module order is written to the database only here, on a
                                // confirmed exit. Cancelling leaves the database as it was, though
                                // the new order stays in memory and in saved state.
                                DashboardActiveModulesDB.updateActiveModues(arrModules);
                            }
                        }
                );

                // Consuming the back key keeps the default handling from finishing the activity;
                // the dialog's OK button calls finish instead.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Rebuilds the profile view on each resume except the one right after an activity result;
        // the flag is then set again for the next resume.
        if (needsUpdate) setupProfileViewBox();

        needsUpdate = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the file manager's cache, then unregisters the shortcut bar's notification
        // handler.
        VibeFileManager.clearCache(this);

        VSmartShortcutsView viewShortcuts = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
        viewShortcuts.unregisterNotifHandler();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the in-memory order, including drags not yet written to the database, for
        // setupData to restore.
        outState.putParcelableArrayList(KEY_DASHBOARDMODULES, arrModules);
        super.onSaveInstanceState(outState);
    }

    //endregion 

    // region MODULE CLICK LISTENER

    private AdapterView.OnItemClickListener moduleTileClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int post_id = 0;
            // The module type ID comes from the adapter's item at the tapped position, which
            // matches arrModules after any drag swaps.
            String module_type_id = ((DashboardModuleModel) adapterModules.getItem(position)).getModule_type_id();

            Log.d("TEST", "POST ID " + module_type_id);
            Log.d("TEST", "NAME " + ((DashboardModuleModel) adapterModules.getItem(position)).getName());

            // A missing ID becomes 0, and a non-numeric one makes parseInt throw. IDs with no case
            // below, such as 0, 1, 2 or 13, open nothing.
            if (module_type_id != null) {
                post_id = Integer.parseInt(module_type_id);
            } else {
                post_id = 0;
            }
            switch (post_id) {
                case 3:
                	 startVSmartSocialStreamActivity(module_type_id);
                    break;
                case 4:
                	 startVSmartSchoolStreamActivity(module_type_id);
                    break;
                case 5:
                	startVSmartTestGuruActivity(module_type_id);
                    break;
                case 6:
                	// For example, a tile with ID "6" opens the teacher course screen when the
                	// position is "Teacher" in any letter case, and the student course screen
                	// otherwise.
                	if(mProfilePreference.getPosition().equalsIgnoreCase("teacher") )
                		startCourseTeacherActivity(module_type_id);
                	else
                		startCoursePlayerActivity(module_type_id);
                    break;
                case 7:
                    startVSmartNoteActivity(module_type_id);
                    break;
                case 8:
                	// Set before launching so the shared screen state names the bookshelf.
                	VibeGlobalData.mCurrentScreen = VibeGlobalData.VibeScreen.Textbooks;
                	startBookshelfActivity(module_type_id);
                    break;
                case 9:
                	if(mProfilePreference.getPosition().equalsIgnoreCase("teacher") )
                		startGradebookTeacherActivity(module_type_id);
                	else
                		startGradebookActivity(module_type_id);
                    break;
                case 10:
                	startVSmartCalendarActivity(module_type_id);
                    break;
                case 11:
                	startVSmartEducationAppActivity(module_type_id);
                    break;
                case 12:
                	startVSmartLessonPlanerActivity(module_type_id);
                    break;
                case 14:
                    startVSmartPlaylistActivity(module_type_id);
                    break;
            }

        }

    };
    // endregion

    /**
     * The shortcut bar's notification list (2.5) calls this when its stored notifications change;
     * the broadcast carries them to its receiver, as the other hosting screens do.
     */
    @Override
    public void broadcastNotification() {
        VibeVSmartProfile profile = new VibeVSmartProfile(this);
        // Action string that the receivers match on; setPackage limits delivery to this app.
        Intent intent = new Intent("org.velvalio.vsmart");
        intent.setPackage(getPackageName());
        // Sends the profile's count of unseen notifications plus this user's full stored list. The
        // user ID is parsed as an int, as in setupData.
        intent.putExtra("notif_count", profile.getUnseenNotificationCount());
        intent.putParcelableArrayListExtra("notif_list",
                new NotificationDB().getNotification(Integer.parseInt(profile.getUserID())));
        sendBroadcast(intent);
    }
}
