/*
 * Hosts the home screen: a fragment container that starts with DashboardModule and swaps in other
 * modules. It is also the callback target those modules use for navigation, progress dialogs,
 * loading bar, profile box and connectivity. onCreate runs init first, because the shortcuts,
 * notification setup and every later method read the profile preferences and API clients built
 * there. Some modules open as fragments on the back stack; startModule instead launches a separate
 * activity and finishes this one. A connectivity receiver and GET_ONLINE_STATUS requests drive the
 * no-connection dialog, and all HTTP results come back through the shared userAPIHTTPInterface,
 * which dispatches on request code.
 */
package org.velvalio.vibereader.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.velvalio.vibereader.api.ServerAPI;
import org.velvalio.vibereader.api.VSmartDownloadAPI;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.logic.VibeFileManager;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.service.VibeNotificationService;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.VSmartModuleFactory;
import org.velvalio.vsmart.module.calendar.CalendarMain;
import org.velvalio.vsmart.module.dashboard.DashboardModule;
import org.velvalio.vsmart.module.lessonplanner_v2_5.VSmartLessonPlanerActivity;
import org.velvalio.vsmart.module.notification_v2_5.Notification;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;
import org.velvalio.vsmart.module.notification_v2_5.NotificationSocket;
import org.velvalio.vsmart.module.shelf.DownloadHandler;
import org.velvalio.vsmart.module.shelf.api.FetchDRMVersion;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.httpclienthelper.HttpClientInterface;

@SuppressWarnings("deprecation")
public class VSmartHomeActivity extends FragmentActivity implements DashboardModule.OnModuleSelectedListener, DashboardModule.OnHomeActivityListener, NotificationListener {

	@SuppressWarnings("unused")
	private static final String TAG = "VSmartHomeActivity";

	/**
	 * Loaded in init, either from the intent extra or from the shelf DB. It is passed under the
	 * key "shelf_booklist_wrapper" to every module fragment and every launched activity.
	 */
	protected VibeShelfBookListWrapper mShelfBookListWrapper;
	
	private VibeVSmartProfileView mProfileView;

	/**
	 * Created in init and read by almost every other method, so nothing may run before init.
	 */
	private VibeVSmartProfile mProfilePreference;
	private VibeVSmartAPI mUserApi;
	/**
	 * Created only outside version 2.1 mode. It is used by the GET_NOTIFICATIONS response and by
	 * broadcastNotification.
	 */
	private NotificationDB dbNotif;
	private ServerAPI serverAPI;
	/**
	 * Null in version 2.1 mode, which is why onResume and onPause check it before starting or
	 * disconnecting the socket.
	 */
	private NotificationSocket notifSocketHandler;

	/**
	 * Set only by onModuleSelected; it stays null until a module has been selected there.
	 */
	private String mModuleTypeId;
	private String mUserId;

	/**
	 * The module shown in module_container. Many navigation methods reassign it, and onResume,
	 * onKeyDown and the reachability receiver also re-read it from the fragment manager.
	 */
	private VSmartModule mVSmartModule;

	private Dialog mProgressDialog;
	/**
	 * Exists only after registerReachabilityChecker has run. The online-status callbacks change
	 * its icon, and onResume checks whether it is showing.
	 */
	private FlatDialog mNoConnectionDialog;

	private ImageView mLoadingBar;
	private AnimationDrawable mAnimation;

	private LinearLayout mDivider;
	
	/**
	 * Target of the download updates that the local receiver forwards as Messages.
	 */
	public DownloadHandler downloadHandler;
	/**
	 * Built by initDownloadBookReceiver inside init, so it is ready before onCreate registers the
	 * receiver with it.
	 */
	private IntentFilter intentFilter;
	
	
	/**
	 * onActivityResult clears this so that the resume that follows a picker or camera result skips
	 * setupProfileViewBox. Each onResume sets it back to true.
	 */
	private boolean needsUpdate = true; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_activity);

		// Must come first, because the shortcuts and notification setup below use
		// mProfilePreference and mUserApi.
		init(savedInstanceState);

		// Outside version 2.1 mode the shortcuts are set up once here; in version 2.1 mode
		// onResume sets them up on every resume instead.
		if (!mProfilePreference.isVersion2_1()) {
			setupShortcuts();
		}

		startNotificationService();

		// The early return when state is restored skips getDRMVersion, so the download receiver
		// is registered just before that return.
		if (findViewById(R.id.module_container) != null) {
			if (savedInstanceState != null) {
				LocalBroadcastManager.getInstance(this).registerReceiver( receiver, intentFilter );
				return;
			}

			// Runs only on a fresh start. On restore the fragment manager re-creates the previous
			// fragment, so adding another DashboardModule here would stack a second one.
			getDRMVersion();
			mVSmartModule = new DashboardModule();
			mVSmartModule.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().
			add(R.id.module_container, mVSmartModule, "DashboardModule").commit();
		}
		
		LocalBroadcastManager.getInstance(this).registerReceiver( receiver, intentFilter );
	}

	private void getDRMVersion() {
		new FetchDRMVersion(VSmartHomeActivity.this, null, new VSmartDownloadAPI(this, mProfilePreference), mProfilePreference).execute(VSmartHomeActivity.this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// The module may hand back its own bundle. When it does, its contents are copied into
		// outState, and super then writes the fragment state into outState.
		final VSmartModule module = (VSmartModule) getSupportFragmentManager().findFragmentById(R.id.module_container);
		if (module != null && outState != null) {
			Bundle newBundle = module.saveBundle(outState);

			if (newBundle != null) {
				outState.putAll(newBundle);
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Rebinds mVSmartModule to the restored fragment and hands it the saved bundle before
		// super restores the views.
		if (savedInstanceState != null) {
			final VSmartModule module = (VSmartModule) getSupportFragmentManager().findFragmentById(R.id.module_container);
			if (module != null) {
				mVSmartModule = module;
				mVSmartModule.initSaveData(savedInstanceState);
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {
		// Marks the home screen as the current screen in the shared global state.
		VibeGlobalData.mCurrentScreen = VibeGlobalData.VibeScreen.Home;

		mProfilePreference = new VibeVSmartProfile(this);

		mUserId = mProfilePreference.getUserID();
		mUserApi = new VibeVSmartAPI(this, mProfilePreference, userAPIHTTPInterface);
		serverAPI = new ServerAPI(this, mProfilePreference, userAPIHTTPInterface);

		int mOrientation = getResources().getConfiguration().orientation;

		// The intent's wrapper is used only when the field is already set and the intent has
		// extras; otherwise the list is read from the DB for the numeric user id. A non-numeric id
		// makes parseInt throw; the exception is printed and the wrapper stays as it was, possibly
		// null, a case setupProfileViewBox handles.
		if (mShelfBookListWrapper == null || getIntent().getExtras() == null) {
			try {
				mShelfBookListWrapper = new VibeShelfBookListWrapper(VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(mProfilePreference.getUserID())));
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mShelfBookListWrapper = (VibeShelfBookListWrapper) getIntent().getSerializableExtra("shelf_booklist_wrapper");
		}

		// Ordered after the wrapper is loaded, because setupProfileViewBox passes its book list to
		// the profile view.
		setupDirectories();
		setupProfileViewBox();
		setupLoadingBar();

		if (mProfilePreference.getProfileFlag()) {
			showProfileInfo();
		} else {
			hideProfileInfo();
		}
		initDownloadBookReceiver();
		downloadHandler =  new DownloadHandler(null, mProfilePreference, this, null);

		// On the first install, old PDFs are deleted and the flag is cleared, so this block runs
		// only once per install.
		if(VibeConstants.isFirstInstall(this)) {
			VibeFileManager.deleteOldPdfsInDirectory(mProfilePreference.getUName());
			mUserApi.saveIsFirstInstall(false);
		}
	}

	private void startNotificationService() {
		// Outside version 2.1 mode, notifications are fetched through mUserApi and pushed through
		// the socket; in version 2.1 mode a background service is started instead and no socket is
		// kept.
		if (!mProfilePreference.isVersion2_1()) {
			dbNotif = new NotificationDB();
			mUserApi.getNotifications();
			notifSocketHandler = NotificationSocket.getInstance(this);
		} else {
			notifSocketHandler = null;
			startService(new Intent(VSmartHomeActivity.this, VibeNotificationService.class));
		}
	}

	private void setupProfileViewBox() {
		// The book-list constructor is used only when both the wrapper and its list are present.
		if (mShelfBookListWrapper == null || mShelfBookListWrapper.getBookList() == null) {
			mProfileView = new VibeVSmartProfileView(this, (RelativeLayout) findViewById(R.id.vsmart_profile_view));
		} else {
			mProfileView = new VibeVSmartProfileView(this, (RelativeLayout) findViewById(R.id.vsmart_profile_view), mShelfBookListWrapper.getBookList());
		}
		mProfileView.setupViews();
	}

	private void setupShortcuts() {
		((VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts)).setup(this, mShelfBookListWrapper);
	}

	private void setupDirectories() {
		// The directories are created before the profile picture directory is listed and checked.
		VibeFileManager.createDirectories();
		VibeFileUtility.removeDuplicateImageFiles(new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY).listFiles());
		VibeFileManager.checkProfilePicDirectory(this);
	}

	@Override
	public void showProfileInfo() {
		mProfileView.showProfile();
	}

	@Override
	public void hideProfileInfo() {
		mProfileView.hideProfile();
	}

	private void showLoadingBar() {
		// Starts the animation each time, but changes the divider and bar visibility only when the
		// bar is not already on screen.
		if (mAnimation != null)
			mAnimation.start();

		if (mLoadingBar != null && !mLoadingBar.isShown()) {
			mDivider.setVisibility(View.VISIBLE);
			mLoadingBar.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoadingBar() {
		// The divider is hidden even when the bar is not shown, so a divider left visible by
		// showDivider also disappears.
		mDivider.setVisibility(View.GONE);
		if (mLoadingBar != null && mLoadingBar.isShown()) {
			mDivider.setVisibility(View.GONE);
			mLoadingBar.setVisibility(View.GONE);
		}

		if (mAnimation != null)
			mAnimation.stop();
	}

	private void setupLoadingBar() {
		mLoadingBar = (ImageView) findViewById(R.id.loading_bar);
		// The image is cleared so that the background animation shows. getBackground then returns
		// the AnimationDrawable inflated from that resource, which the start and stop calls use.
		mLoadingBar.setImageBitmap(null);
		mLoadingBar.setBackgroundResource(R.drawable.animation_loading_bar);
		mAnimation = (AnimationDrawable) mLoadingBar.getBackground();
		mLoadingBar.setVisibility(View.GONE);

		mDivider = (LinearLayout) findViewById(R.id.divider);
		mDivider.setVisibility(View.GONE);
	}
	
	@Override
	public void setProfileVisibility(boolean show){
		// Writes both values; the flag is what init and showCurrentProfileState read to choose
		// between show and hide.
		mProfilePreference.setProfileVisibility(show);
		mProfilePreference.setProfileFlag(show);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// From API 23 on, storage permission is checked on every resume. If a rationale is due, a
		// non-cancelable dialog offers the app's settings page or Cancel, which finishes the
		// activity, and the rest of resume is skipped. Otherwise the permission is requested and
		// resume carries on; the answer arrives in onRequestPermissionsResult.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))  {
					VibeDialog dialog = new VibeDialog(this);;
					dialog.setCancelable(false);
					dialog.setTitleText(getString(R.string.set_permissions));
					dialog.setMessageText(getString(R.string.set_permissions_message_storage));
					dialog.setNegativeBtn(getString(R.string.goto_settings), new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
							Uri uri = Uri.fromParts( "package", getPackageName(), null );
							intent.setData( uri );

							startActivity( intent );
						}});
					dialog.setPositiveBtn(getString(R.string.btn_cancel), new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
					return;
				} else {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							VibeConstants.WRITE_STORAGE);
				}

			}  
		}

		// Recovers the current fragment when no navigation method has set the field yet.
		if (mVSmartModule == null) {
			mVSmartModule = (VSmartModule) getSupportFragmentManager().findFragmentById(R.id.module_container);
		}

		if (mProfilePreference.isVersion2_1()) {
			setupShortcuts();
		}

		if(needsUpdate) {
			setupProfileViewBox();
		}
		
		needsUpdate = true;
		
		// Re-checks the server only while the no-connection dialog is up and the device reports
		// being online. A true GET_ONLINE_STATUS response then hides the dialog.
		if (mNoConnectionDialog != null && mNoConnectionDialog.isShowing() &&  VibeConnectionUtility.isOnline(getApplicationContext())) {
			Log.d("TEST", "[VsmartHomeActivity] There is Internet Connection");
			mUserApi.setHTTPClientInterface(userAPIHTTPInterface);
			mUserApi.getOnlineStatus();
		}

		// The socket is started on each resume and disconnected in onPause, so it runs only while
		// the activity is in the foreground.
		if (notifSocketHandler != null) {
			notifSocketHandler.startSocket();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (notifSocketHandler != null) {
			notifSocketHandler.disconnect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// The server books for this user are removed between an explicit open and close of the
		// database. The user id must parse as an int, or this throws before super.onDestroy runs.
		VibeReaderDB.openDatabase();
		VibeShelfBookDB.deleteAllServerBooks(Integer.parseInt(mProfilePreference.getUserID()));
		VibeReaderDB.closeDatabase();
		super.onDestroy();

		VibeFileManager.clearCache(this);

		VSmartShortcutsView mShortcutsView = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
		if (mShortcutsView != null) {
			mShortcutsView.unregisterNotifHandler();
		}
		
		// Any exception from unregistering the local download receiver is only logged.
		try{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);}
		catch(Exception e){
			e.printStackTrace();
			Log.d("TEST","***** ERROR @ HomeActivity.onDestroy *****");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Cleared before the result check, so even a cancelled picker skips the profile box
		// rebuild on the next resume.
		needsUpdate = false;
		
		if(resultCode != RESULT_OK)
			return;

		switch(requestCode){
		case VibeConstants.PICK_FROM_CAMERA:
			Log.d("TEST", "===== PICK_FROM_CAMERA =====");
			mProfileView.pickFromCamera();
			break;
		// After a crop, the new image is applied and then the avatar update options are shown with
		// argument 0.
		case VibeConstants.CROP_FROM_CAMERA:
			Log.d("TEST", "===== CROP_FROM_CAMERA =====");
			mProfileView.cropFromCamera(data);
			mProfileView.showAvatarUpdateOptions(0);
			break;
		case VibeConstants.PICK_FROM_FILE:
			Log.d("TEST", "===== PICK_FROM_FILE =====");
			mProfileView.pickFromFile(data);
			break;
		}
	}

	private void showExitDialog(final onExitListener mlistener) {
		final VibeDialog exitDialog = new VibeDialog(this);
		exitDialog.setTitleText(getString(R.string.title_exit));
		exitDialog.setMessageText(getString(R.string.msg_exit));

		// One listener serves both buttons and tells them apart by view id. OK runs the callback,
		// dismisses the dialog and finishes the activity.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_negative:
					exitDialog.dismiss();
					break;
				case R.id.dialog_btn_positive:
					mlistener.onExitClicked();
					exitDialog.dismiss();
					VSmartHomeActivity.this.finish();
					break;
				}
			}
		};
		exitDialog.setPositiveBtn(getString(R.string.button_ok), clickListener);
		exitDialog.setNegativeBtn(getString(R.string.button_cancel), clickListener);

		exitDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The current fragment is re-read here because back presses and pops can change it
			// without going through the field.
			mVSmartModule = (VSmartModule) getSupportFragmentManager().findFragmentById(R.id.module_container);
			if (mVSmartModule != null && mVSmartModule.getModuleTag() == "DashboardModule") {
				showExitDialog(new onExitListener() {

					@Override
					public void onExitClicked() {

					}
				});
			}
			else
			{

				// The module handles back first. If it asks to stop, false is returned without
				// calling super, so the default back handling does not run; otherwise the stored
				// module id is reset to 0 and super handles the key.
				mVSmartModule.onBackButtonPressed();
				if(mVSmartModule.isStopBack()) {
					return false;
				}
				mProfilePreference.setModuleId(0);
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void logActivities(String content, int modId) {
		// Sends the log entry with the module id as a string, for example module 8 as "8".
		mUserApi.postLogActivities(mUserId, String.valueOf(modId), content);
	}

	public String getUserId_2() {
		return mUserId;
	}

	public String getModuleTypeId() {
		return mModuleTypeId;
	}

	public VibeVSmartProfile getProfilePreference() {
		return mProfilePreference;
	}

	public VibeShelfBookListWrapper getShelfBookList() {
		return mShelfBookListWrapper;
	}

	public VibeVSmartAPI getUserLogAPI() {
		return mUserApi;
	}

	@Override
	public void onModuleSelected(int moduleId, String typeId) {

		// Same storage gate as onResume, except that Cancel only dismisses. Whenever the
		// permission is missing the method returns, so the user has to select the module again
		// after granting it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))  {
					VibeDialog dialog = new VibeDialog(this);
					dialog.setTitleText(getString(R.string.set_permissions));
					dialog.setMessageText(getString(R.string.set_permissions_message_storage));
					dialog.setNegativeBtn(getString(R.string.goto_settings), new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
							Uri uri = Uri.fromParts( "package", getPackageName(), null );
							intent.setData( uri );

							startActivity( intent );
						}});
					dialog.setPositiveBtn(getString(R.string.btn_cancel), new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();

					
				} else {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							VibeConstants.WRITE_STORAGE);
				}

				return;
			} 
		}

		
		mModuleTypeId = typeId;
		Bundle args = new Bundle();
		args.putString("user_id", mUserId);
		args.putSerializable("shelf_booklist_wrapper", mShelfBookListWrapper);
		// The open is logged before the online check, so an attempt made while offline is still
		// logged.
		mVSmartModule = VSmartModuleFactory.getModule(moduleId, mProfilePreference);
		logActivities("Opened " + VSmartModuleFactory.getModuleName(moduleId) + " via Android Device", moduleId);

		// An online-only module is not shown while offline; the error dialog is shown instead and
		// the current fragment stays.
		if (mVSmartModule.isOnlineModule() && !VibeConnectionUtility.isOnline(this)) {
		      onConnectionError();
			  return;
		}

		mVSmartModule.setArguments(args);

		FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
		// The back-stack entry is named with the module tag, so pops by name or index can find it.
		mTransaction.replace(R.id.module_container, mVSmartModule, mVSmartModule.getModuleTag()).
		addToBackStack(mVSmartModule.getModuleTag()).commit();

	}

	@Override
	public void onLoadingStart() {
		showLoadingBar();
	}

	@Override
	public void onLoadingFinished() {
		hideLoadingBar();
	}

	@Override
	public void onConnectionError() {
		VibeGUIUtility.hideProgressDialog(this);
		VibeGUIUtility.showDialog(this, getString(R.string.error_no_connection_title), getString(R.string.error_no_connection_message));
	}

	@Override
	public void showDivider() {
		if(mDivider != null && !mDivider.isShown()) {
			mDivider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideDivider() {
		if(mDivider != null && mDivider.isShown()) {
			mDivider.setVisibility(View.GONE);
		}
	}

	@Override
	public void changeModule(VSmartModule m) {
		Bundle args = new Bundle();
		args.putString("user_id", mUserId);
		args.putSerializable("shelf_booklist_wrapper", mShelfBookListWrapper);
		mVSmartModule = m;

		// mVSmartModule already points to m when this offline branch returns.
		if (mVSmartModule.isOnlineModule() && !VibeConnectionUtility.isOnline(this)) {

			onConnectionError();
			return;
		}

		// The top entry is popped before the replace, so m takes the place of the current module
		// instead of stacking on top of it.
		getSupportFragmentManager().popBackStack();
		FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
		mTransaction.replace(R.id.module_container, mVSmartModule, mVSmartModule.getModuleTag()).
		addToBackStack(mVSmartModule.getModuleTag()).commit();

	}

	@Override
	public void goToDashboard() {
		if (mVSmartModule.getModuleTag() != "DashboardModule") {
			// A null name with INCLUSIVE clears the whole back stack, and a fresh DashboardModule
			// is then added as the only entry.
			getSupportFragmentManager().popBackStack(
					null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			Bundle args = new Bundle();
			args.putString("user_id", mUserId);
			args.putSerializable("shelf_booklist_wrapper", mShelfBookListWrapper);
			mVSmartModule = new DashboardModule();

			FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
			mTransaction.replace(R.id.module_container, mVSmartModule, mVSmartModule.getModuleTag()).
			addToBackStack(mVSmartModule.getModuleTag()).commit();
		}
	}

	@Override
	public void startModule(int moduleId, String typeId) {

		// A missing storage permission is handled as in onModuleSelected and stops the launch.
		// With the permission granted, the write-settings dialog below is only shown; it does not
		// return, so the launch still goes ahead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
			if (!hasPermission) {
				if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))  {
					VibeDialog dialog = new VibeDialog(this);;
					dialog.setTitleText(getString(R.string.set_permissions));
					dialog.setMessageText(getString(R.string.set_permissions_message_storage));
					dialog.setNegativeBtn(getString(R.string.goto_settings), new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
							Uri uri = Uri.fromParts( "package", getPackageName(), null );
							intent.setData( uri );

							startActivity( intent );
						}});
					dialog.setPositiveBtn(getString(R.string.btn_cancel), new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();

					
				} else {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							VibeConstants.WRITE_STORAGE);
				}

				return;
			} else {
				if(!Settings.System.canWrite(this)) {
					VibeDialog dialog = new VibeDialog(this);;
					dialog.setTitleText(getString(R.string.set_permissions));
					dialog.setCancelable(false);
					dialog.setMessageText(getString(R.string.set_permissions_message_system));
					dialog.setNegativeBtn(getString(R.string.goto_settings), new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent( android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
							startActivity( intent );
						}});
					dialog.setPositiveBtn(getString(R.string.btn_cancel), new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();

				}
			}  
		}

		// Maps module ids to activity launches; any id not listed does nothing. Id 14 starts the
		// note activity and then the playlist activity, and the playlist activity starts only when
		// online.
		switch (moduleId) {
		case 8: 
			VibeGlobalData.mCurrentScreen = VibeGlobalData.VibeScreen.Textbooks;
			startBookshelfActivity(typeId);
			break;
		case 3:
			startVSmartSocialStreamActivity(typeId);
			break;
		case 4:
			startVSmartSchoolStreamActivity(typeId);
			break;
		case 9:
			// The position is compared to "teacher" without regard to case to pick the teacher
			// gradebook.
			if (mProfilePreference.getPosition().equalsIgnoreCase("teacher")) {
				startGradebookTeacherActivity(typeId);
			} else {
				startGradebookActivity(typeId);
			}
			break;
		case 7:
			startVSmartNoteActivity(typeId);
			break;
		case 14:
			startVSmartNoteActivity(typeId);
			startVSmartPlaylistActivity(typeId);
			break;
		case 11:
			startVSmartEducationAppActivity(typeId);
			break;
		case 12:
			startVSmartLessonPlanerActivity(typeId);
			break;
		case 10:
			startVSmartCalendarActivity(typeId);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		// On a grant nothing further happens here. Any other request code only reaches super.
		case VibeConstants.WRITE_STORAGE: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				VibeDialog dialog = new VibeDialog(this);;
				dialog.setTitleText(getString(R.string.set_permissions));
				dialog.setCancelable(false);
				dialog.setMessageText(getString(R.string.set_permissions_message_storage));
				dialog.setNegativeBtn(getString(R.string.goto_settings), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
						Uri uri = Uri.fromParts( "package", getPackageName(), null );
						intent.setData( uri );

						startActivity( intent );
					}});
				dialog.setPositiveBtn(getString(R.string.btn_cancel), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.show();
			}
			return;
		}
		}
	}

	/**
	 * Launchers share one pattern: log the open with typeId as the module id, pass module_type_id,
	 * user_id and the shelf wrapper, start the activity with a fade, and finish so that home
	 * leaves the task.
	 */
	private void startBookshelfActivity(String typeId) {
		mUserApi.postLogActivities(mUserId, typeId, "Opened Textbook module via Android Device");
		Intent i = new Intent(this, VibeBookshelfActivity.class);
		i.putExtra("module_type_id", typeId);
		i.putExtra("user_id", mUserId);
		i.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
		startActivity(i);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

	private void startVSmartNoteActivity(String typeId) {
		mUserApi.postLogActivities(mUserId, typeId, "Opened Note Module via Android Device");
		Intent i = new Intent(this, VibeVSmartNoteActivity.class);
		i.putExtra("module_type_id", typeId);
		i.putExtra("user_id", mUserId);
		i.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
		startActivity(i);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

	private void startVSmartLessonPlanerActivity(String typeId) {
		mUserApi.postLogActivities(mUserId, typeId, "click Lesson Plan Module via ANDROID");
		Intent i = new Intent(this, VSmartLessonPlanerActivity.class);
		i.putExtra("module_type_id", typeId);
		i.putExtra("user_id", mUserId);
		i.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
		i.putExtra("vsmart_web_to_load", 11);
		startActivity(i);		
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

	private void startVSmartPlaylistActivity(String typeId) {
		// Online-gated launchers log and navigate only when online; offline they show the
		// connection error and the home screen stays open.
		if(VibeConnectionUtility.isOnline(this)){
			mUserApi.postLogActivities(mUserId, typeId, "click Playlist Module via ANDROID");
			Intent i = new Intent(this, VibeVsmartPlaylistActivity.class);
			i.putExtra("module_type_id", typeId);
			i.putExtra("user_id", mUserId);
			i.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
			i.putExtra("vsmart_web_to_load", 8);
			startActivity(i);		
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		else
			onConnectionError();
	}
	
	private void startVSmartCalendarActivity(String typeId) {
		if(VibeConnectionUtility.isOnline(this)){
			mUserApi.postLogActivities(mUserId, typeId, "post Calendar ANDROID");
			Intent i = new Intent(this, CalendarMain.class);
			i.putExtra("module_type_id", typeId);
			i.putExtra("user_id", mUserId);
			i.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
			i.putExtra("vsmart_web_to_load", 7);
			startActivity(i);
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		else
			onConnectionError();
	}

	private void startVSmartEducationAppActivity(String typeId){
		mUserApi.postLogActivities(mUserId, typeId, "post Education App via ANDROID");
		Intent i = new Intent(this, VibeVSmartModelActivity.class);
		i.putExtra("module_type_id", typeId);
		i.putExtra("user_id", mUserId);
		i.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
		i.putExtra("vsmart_model_to_load", 9);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	private void startVSmartSocialStreamActivity(String typeId){
		if(VibeConnectionUtility.isOnline(this)) {
			mUserApi.postLogActivities(mUserId, typeId, "post Social Stream via ANDROID");
			Intent i = new Intent(this, VibeVSmartSocialStreamActivity.class);
			i.putExtra("module_type_id", typeId);
			i.putExtra("user_id", mUserId);
			i.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
			startActivity(i);
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		else
			onConnectionError();		
	}

	private void startVSmartSchoolStreamActivity(String typeId) {
		if(VibeConnectionUtility.isOnline(this)) {
			mUserApi.postLogActivities(mUserId, typeId, "post School Stream via ANDROID");
			Intent i = new Intent(this, VibeVSmartSchoolStreamActivity.class);
			i.putExtra("module_type_id", typeId);
			i.putExtra("user_id", mUserId);
			i.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
			startActivity(i);
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		else
			onConnectionError();
	}

	private void startGradebookActivity(String typeId) {
		if(VibeConnectionUtility.isOnline(this)) {
			mUserApi.postLogActivities(mUserId, typeId, "post Gradebook via ANDROID");
			Intent i = new Intent(this, VibeVSmartGradebookActivity.class);
			i.putExtra("module_type_id", typeId);
			i.putExtra("user_id", mUserId);
			i.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
			startActivity(i);
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		else
			onConnectionError();
	}

	private void startGradebookTeacherActivity(String typeId) {
		if(VibeConnectionUtility.isOnline(this)) {
			mUserApi.postLogActivities(mUserId, typeId, "post Gradebook Teacher mode via ANDROID");
			Intent i = new Intent(this, VibeVSmartGradebookTeacherActivity.class);
			i.putExtra("module_type_id", typeId);
			i.putExtra("user_id", mUserId);
			i.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
			startActivity(i);
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		else
			onConnectionError();
	}

	@Override
	public void showCurrentProfileState() {
		// Same rule as in init: the stored profile flag picks between showing and hiding the
		// profile box.
		if (mProfilePreference.getProfileFlag()) {
			showProfileInfo();
		} else {
			hideProfileInfo();
		}
	}

	@Override
	public void setVSmartModule(VSmartModule vm) {
		mVSmartModule = vm;
	}

	@Override
	public void goBack() {
		try {
			getSupportFragmentManager().popBackStack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void goBackTo(int position) {
		// Pops every entry down to and including the one at this index. An index outside the back
		// stack makes getBackStackEntryAt throw.
		getSupportFragmentManager().
		popBackStack(getSupportFragmentManager().
				getBackStackEntryAt(position).getId(), 
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void goBackTo(int position, VSmartModule module, Bundle args) {
		getSupportFragmentManager().
		popBackStack(getSupportFragmentManager().
				getBackStackEntryAt(position).getId(), 
				FragmentManager.POP_BACK_STACK_INCLUSIVE);

		// Empty arguments are not applied, so the module keeps any arguments it already had.
		if (args != null && !args.isEmpty()) {
			module.setArguments(args);
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.module_container, module, module.getModuleTag())
		.addToBackStack(module.getModuleTag())
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
		.commit();
	}

	@Override
	public void goToNewModule(VSmartModule module) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// The four animations are enter and exit for the forward move and popEnter and popExit for
		// the return when this entry is popped.
		transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

		// The fragment is added without a fragment tag; only the back-stack entry carries the
		// module tag.
		transaction.replace(R.id.module_container, module);
		transaction.addToBackStack(module.getModuleTag());
		transaction.commit();
	}

	@Override
	public void onProgressStart() {
		// The shorter overloads pass an empty message, not cancelable, with no dismiss listener.
		onProgressStart("", false, null);
	} 

	@Override
	public void onProgressStart(String message) {
		onProgressStart(message, false, null);
	}

	@Override
	public void onProgressStart(String message, boolean cancelable, DialogInterface.OnDismissListener listener) {
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);

		// Each call builds a new dialog and overwrites the field, so onProgressFinished dismisses
		// only the most recent one.
		mProgressDialog = new Dialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mProgressDialog.setContentView(view);

		TextView mTextView = (TextView) mProgressDialog.findViewById(R.id.dialog_message);
		mTextView.setText(message); 

		mProgressDialog.setCancelable(false);

		if (listener != null) {
			mProgressDialog.setOnDismissListener(listener);
		}
		// A failure to show the dialog is logged and does not propagate.
		try {
			mProgressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressFinished() {
		// The catch also covers the case where no progress dialog was ever started and the field
		// is still null.
		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void registerReachabilityChecker(boolean showButton) {
		// With showButton, OK hides the dialog and returns to the dashboard; without it the dialog
		// has no labelled buttons.
		if (showButton) {
			mNoConnectionDialog = new FlatDialog(this, "", getString(R.string.msg_no_connection), "OK", "", new FlatDialog.FlatDialogListener() {

				@Override
				public void onPositiveOnClick() {
					hideNoConnectionDialog();
					goToDashboard();
				}

				@Override
				public void onNegativeOnClick() {

				}

			});
		} else {
			mNoConnectionDialog = new FlatDialog(this, "", getString(R.string.msg_no_connection), "", "", new FlatDialog.FlatDialogListener() {

				@Override
				public void onNegativeOnClick() {

				}

				@Override
				public void onPositiveOnClick() {

				}
			});
		}

		// Each call builds a new dialog and registers the connectivity receiver on this activity.
		// unregisterReachabilityChecker is the matching call that hides the dialog and unregisters
		// the receiver.
		mNoConnectionDialog.setCancelable(false);
		IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(reachabilityReceiver, mFilter);
	}

	@Override
	public void unregisterReachabilityChecker() {
		hideNoConnectionDialog();
		unregisterReceiver(reachabilityReceiver);
	}

	private void showNoConnectionDialog() {
		// Sets the no-internet icon and animation only when the dialog is not already showing.
		if (mNoConnectionDialog != null && !mNoConnectionDialog.isShowing()) {
			mNoConnectionDialog.setupDialogIconBody(R.drawable.home_no_internet, R.anim.animation_home_no_internet);
			mNoConnectionDialog.showDialog();
		}
	}

	private void hideNoConnectionDialog() {
		if (mNoConnectionDialog != null) {
			mNoConnectionDialog.dismiss();
		}
	}

	private BroadcastReceiver reachabilityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// CONNECTIVITY_ACTION is sticky, so this also runs right after registration with the
			// current state. When online, the server is asked for online status; when offline, the
			// dialog is shown and the current module is told.
			mVSmartModule = (VSmartModule) getSupportFragmentManager().findFragmentById(R.id.module_container);
			if (VibeConnectionUtility.isOnline(getApplicationContext())) {
				Log.d("TEST", "[VsmartHomeActivity] There is Internet Connection");
				mUserApi.setHTTPClientInterface(userAPIHTTPInterface);
				mUserApi.getOnlineStatus();
			} else {
				Log.d("TEST", "[VsmartHomeActivity] No Internet Connection");
				showNoConnectionDialog();

				mVSmartModule.onInternetDismissal();
			} 
		}
	};

	/**
	 * Shared by mUserApi and serverAPI; every callback dispatches on the request code of the call
	 * that produced it.
	 */
	private HttpClientInterface userAPIHTTPInterface =  new HttpClientInterface() {

		@Override
		public void onHttpClientResponse(int requestCode, JSONObject response) {
			Log.d("TEST", "[VsmartHomeActivity] onHttpClientResponse");
			switch(requestCode)
			{
			case ServerAPI.GET_API_VERSION:
				serverAPI.saveApiVersion(response);
				break;
			case VibeVSmartAPI.GET_ONLINE_STATUS:
				try {
					Log.d("TEST", "[VsmartHomeActivity] GET_ONLINE_STATUS");
					// Only a true parse result hides the dialog and resumes the module. A parse
					// exception just stops the loading bar.
					if(mUserApi.parseGetOnlineStatus(response)) {
						Log.d("TEST", "[VsmartHomeActivity] GET_ONLINE_STATUS : true");
						hideNoConnectionDialog();
						mVSmartModule.onInternetResumed();
					}
				} catch (Exception e) {
					hideLoadingBar();
					e.printStackTrace();
				}
				break;
			case VibeVSmartAPI.GET_NOTIFICATIONS:
				dbNotif.saveNotification(getApplicationContext(), response, false);
				break;
			}
		}

		@Override
		public void onHttpClientErrorException(int requestCode, Exception ex) {
			switch(requestCode)
			{
			case VibeVSmartAPI.GET_ONLINE_STATUS:
				// On a failed status request the dialog falls back from the loading icon to the
				// no-internet icon.
				mNoConnectionDialog.setupDialogIconBody(R.drawable.home_no_internet, R.anim.animation_home_no_internet);
				hideLoadingBar();
				ex.printStackTrace();
				break;
			case VibeVSmartAPI.GET_NOTIFICATIONS:
				VibeGUIUtility.showToast(getApplicationContext(), getString(R.string.error_no_notification));
				break;
			}
		}

		@Override
		public void onBeforeExecute(int requestCode) {
			switch(requestCode)
			{
			case VibeVSmartAPI.GET_ONLINE_STATUS:
				showLoadingBar();
				// While the status request runs, the loading bar shows and the dialog switches to
				// the loading icon.
				mNoConnectionDialog.setupDialogIconBody(R.drawable.home_loading_internet, R.anim.animation_home_loading_internet);
				break;
			}
		}

		@Override
		public void onAfterExecute(int requestCode) {
			switch(requestCode)
			{
			// The dialog is hidden only by the response handler when the status is true.
			case VibeVSmartAPI.GET_ONLINE_STATUS:
				hideLoadingBar();
				break;
			case VibeVSmartAPI.GET_NOTIFICATIONS:
				// broadcastNotification reads the notifications back from dbNotif for the badge
				// count and the app-wide broadcast.
				broadcastNotification();
				break;
			}
		}
	};

	@Override
	public void broadcastNotification() {
		// An empty user id is only logged, and a non-numeric one returns silently. For "42", the
		// notifications for user 42 are read and the stored unseen count is sent to both the
		// launcher badge and the app broadcast.
		if (!mProfilePreference.getUserID().equalsIgnoreCase("")) {
			int userId = 0;
			try {
				userId = Integer.parseInt(mProfilePreference.getUserID());
			} catch (NumberFormatException e) { 
				return;
			}
			ArrayList<Notification> notifList = dbNotif.getNotification(userId);
			setBadge(getApplicationContext(), mProfilePreference.getUnseenNotificationCount());
			publishResults(notifList, mProfilePreference.getUnseenNotificationCount());
		} else {
			Log.d(TAG, "***** NOTIFICATION PREFERENCES is NULL ******");
		}
	}

	private void setBadge(Context context, int count) {
		// Does nothing when no launcher activity of this package is found. Otherwise it broadcasts
		// the count with this package and the launcher class name.
		String launcherClassName = getLauncherClassName(context);
		if (launcherClassName == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}

	private String getLauncherClassName(Context context) {
		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Lists every MAIN/LAUNCHER activity on the device and returns the first one whose package
		// matches this app, ignoring case.
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
			if (pkgName.equalsIgnoreCase(context.getPackageName())) {
				return resolveInfo.activityInfo.name;
			}
		}
		return null;
	}

	private void publishResults(ArrayList<Notification> notifs, int count) {
		Intent intent = new Intent("org.velvalio.vsmart");
		// Setting the package limits delivery to this app's own receivers for the action.
		intent.setPackage(getPackageName());
		intent.putExtra("notif_count", count);
		intent.putParcelableArrayListExtra("notif_list", notifs);
		sendBroadcast(intent);
	}
	
	private void initDownloadBookReceiver() 
	{    
		intentFilter = new IntentFilter("DL_SERVICE_ACTION_UPDATE");
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards the "dls_msg" bundle to downloadHandler through a Messenger, so the handler
			// processes it as a queued Message rather than inside onReceive. A failed send is only
			// logged.
			if( intent.getAction() != null && intent.getAction().equals("DL_SERVICE_ACTION_UPDATE")) {
				Messenger msgr = new Messenger(downloadHandler);
				Message message = Message.obtain();
				message.setData(intent.getBundleExtra("dls_msg"));
				Log.d("TEST", "********** Received **********");
				try {
					msgr.send(message);
				} catch (Exception e) {
					Log.d("TEST", "********** ERROR @ ShelfModule.BroadcastReceiver() **********");
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Callback run by the exit dialog's OK button before the activity finishes.
	 */
	private interface onExitListener {
		public void onExitClicked();
	}
}
