/*
 * Hosts a pull-to-refresh WebView showing one of several server pages, chosen by the
 * "vsmart_web_to_load" extra and the stored profile's position and user ID. onCreate reads the
 * intent, then builds the profile box, the web view and the shortcut bar. Only after that does
 * load() build the URL and start loading. The WebViewClient and WebChromeClient update a shared
 * progress dialog and post messages to mHandler. On the main thread, mHandler then either reveals
 * the page or hides it and shows an error dialog that closes the activity. The back key first
 * walks the page history, and camera, crop and gallery results go back to the profile view.
 */
package org.velvalio.vibereader.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.Locale;

import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshWebView;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;

/**
 * Activity for loading all VSmart web view services
 *
 */
public class VibeVSmartWebActivity extends Activity implements NotificationListener {
	
	/**
	 * Owns the WebView; mWebView is the refreshable view taken from it in setupWebView, so both
	 * refer to the same page.
	 */
	private PullToRefreshWebView mPullRefreshWebView;
	private VibeVSmartProfileView mProfileView;
	private VibeShelfBookListWrapper mShelfBookListWrapper;
	private WebView mWebView;

    /**
     * Left null when the intent has no extras; only used for the exit log in onBackPressed.
     */
    String module_id, userId;
	private VibeVSmartAPI userLogAPI;

	/**
	 * Message codes posted by the web clients and handled in mHandler.
	 */
	private static final int MSG_LOADING_FINISHED = 1;
	private static final int MSG_ERROR_OCCURED =2;
	/**
	 * setupData replaces this with a generic server message, and onReceivedError overwrites it
	 * with the actual error text before posting MSG_ERROR_OCCURED.
	 */
	private String mErrorMsg = "";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.vsmart_web_activity);
        
		setupData();
		setupViews();
		// load must come after setupViews, because loadWebView calls into mWebView, which
		// setupWebView assigns.
		load();
	}

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Stops any page still loading when the screen leaves the foreground.
        mWebView.stopLoading();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) return;

		switch (requestCode) {
	
			case VibeConstants.PICK_FROM_CAMERA:{
				Log.d("TEST", "===== PICK_FROM_CAMERA =====");

				mProfileView.pickFromCamera();
			}
			break;
	
			case VibeConstants.CROP_FROM_CAMERA:{
				Log.d("TEST", "===== CROP_FROM_CAMERA =====");
				
				mProfileView.cropFromCamera(data);
				mProfileView.showAvatarUpdateOptions(0);
			}
			break;
	
			case VibeConstants.PICK_FROM_FILE:{
				Log.d("TEST", "===== PICK_FROM_FILE =====");
	
				mProfileView.pickFromFile(data);
			}
			break;
		}

			
	}
	
	/**
	 * While the page has history, back navigates inside the web view and returns true to consume
	 * the key. onBackPressed, and its exit log, only runs once there is nothing to go back to.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		//if the user press the back button and the web view has history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
        	
            mWebView.goBack();
            return true;
        }
        //if the user press any other buttons
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Setup the data for this activity
	 */
	private void setupData(){

        Bundle extras = getIntent().getExtras();

        if (extras != null){

            module_id = extras.getString("module_type_id");
            userId = extras.getString("user_id");

        }

		mErrorMsg = getString(R.string.error_unknown_server_message);
		mShelfBookListWrapper = (VibeShelfBookListWrapper) getIntent().getSerializableExtra("shelf_booklist_wrapper");
		// A missing "shelf_booklist_wrapper" extra makes getBookList() throw NullPointerException
		// here.
		Log.d("TEST","===== VibeSocialStreamActivity::setupData() vsmart books: " + mShelfBookListWrapper.getBookList().size());

        userLogAPI = new VibeVSmartAPI(this);
	}
	
	/**
	 * Setup all views for this activity
	 */
	private void setupViews(){
		setupProfileViewBox();
		setupWebView();
		setupShortcuts();
		
		// In portrait the profile's visibility is restored from the saved flag. In landscape the
		// profile is hidden and false is stored as its visibility.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			showProfileState();
		}else{
			hideProfileInfo();
		}
	}
	
	/**
	 * Setup the profile view box
	 */
	private void setupProfileViewBox(){
		mProfileView = new VibeVSmartProfileView(this,
												 (RelativeLayout) findViewById(R.id.vsmart_profile_view),
												 mShelfBookListWrapper.getBookList());
		mProfileView.setupViews();
	}
	
	/**
	 * Setup the web view
	 */
    private void setupWebView(){
    	mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.vsmart_web_loader);

    	mWebView = mPullRefreshWebView.getRefreshableView();
    	// Both clients report into mHandler and the shared progress dialog rather than updating
    	// views directly.
    	mWebView.setWebViewClient(new mWebViewClient());
    	mWebView.setWebChromeClient(new mWebChromeClient());

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
    }
    
    /**
	 * Setup the shortcut menu header
	 */
	private void setupShortcuts(){
		VSmartShortcutsView shortcutsView = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
		shortcutsView.setup(this,mShelfBookListWrapper);
	}
	
	/**
	 * Load the web based on the user's selection from the dashboard
	 */
	private void load(){
		
		String url = "";
		
		// A missing extra defaults to 0, the class page.
		int toLoad = getIntent().getIntExtra("vsmart_web_to_load",0);
		
		VibeVSmartProfile vp = new VibeVSmartProfile(this);
		vp.getPosition().equalsIgnoreCase("teacher");
		int typeId = 0;
		// The position match ignores case, so "Teacher" also gives typeId 3; any other position
		// gives 4. typeId is only used by the schoolstream and calendar URLs.
		if(vp.getPosition().equalsIgnoreCase("teacher")){
			typeId = 3;
		}else{
			typeId = 4;
		}
		
		String baseURL = VibeConstants.getDomainBaseURL(this);
		
		switch (toLoad) {

			// class page
			case 0:{
				// Teachers get gradebook.html with role 0 and everyone else gradebook-student.html
				// with role 1. For user ID 12 on an English device a teacher gets baseURL +
				// "/gradebook.html#/?mobile=1&userid=12&role=0&lang=en". The language code is
				// lowercased with Locale.ENGLISH so the result does not depend on the device
				// locale's casing rules.
				if(vp.getPosition().equalsIgnoreCase("teacher")){
					url = baseURL + "/gradebook.html#/?mobile=1&userid=" + vp.getUserID() + "&role=" + 0 + "&lang=" + Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
		        }else{
		        	url = baseURL + "/gradebook-student.html#/?mobile=1&userid=" + vp.getUserID() + "&role=" + 1 + "&lang=" + Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
		        }
			}
			break;
			// subject page
			case 2:{
				// baseURL is extended in place; this is safe because every case breaks before
				// another could append to it.
				baseURL += "/vsmart-class/subjects";
				baseURL += "?id=" + vp.getUserID();
				baseURL += "&lang=" + Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
				url = baseURL;
			}
			break;
			// schoolstream page
			case 5:{
				baseURL += "/schoolstream";
				baseURL += "?is_mobile=1";
				baseURL += "&user_id=" + vp.getUserID();
				baseURL += "&type_id=" + typeId;
				url = baseURL;
			}
			break;
			// lesson plan page
			case 11:{
				baseURL += "/vsmart-class/lesson-plan.html";
				baseURL += "?id=" + vp.getUserID();
				baseURL += "&lang=" + Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
				url = baseURL;
			}
			break;
			// calendar page
			case 7:{
				baseURL += "/calendar";
				baseURL += "?is_mobile=1";
				baseURL += "&user_id=" + vp.getUserID();
				baseURL += "&type_id=" + typeId;
				url = baseURL;
			}
			break;
			// workshop page
			case 3:{
				// The query sits after the '#', so it is part of the URL fragment and is not sent
				// to the server in the HTTP request.
				baseURL += "/quiz-guru-editor.html#/cs";
				baseURL += "?mobile=1";
				baseURL += "&userid=" + vp.getUserID();
				baseURL += "&role=" + 0;
				baseURL += "&lang=" + Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
				url = baseURL;
	    	}
			break;
			// notes page
			case 1:{
				// The notes page appends its query directly to the domain root, for example
				// baseURL + "/?id=12&lang=en".
				baseURL += "/?id=" + vp.getUserID();
				baseURL += "&lang=" + Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
				url = baseURL;
	    	}
			break;
			
			// An unmatched selector leaves url empty, and loadWebView is still called with "".
			default:{
				
			}
			break;
		}
		
		loadWebView(url);
	}
	
	/**
	 * Load the page passed
	 */
	private void loadWebView(String url_){
		Log.d("TEST", "----- url: [" + url_ + "]");
		// The progress dialog opened here is hidden only when MSG_LOADING_FINISHED is handled; the
		// client callbacks update its text meanwhile.
		VibeGUIUtility.showProgressDialog(this, getString(R.string.status_loading));
		// Passing true also clears the disk cache, so each opening fetches the page afresh.
		mWebView.clearCache(true);
    	mWebView.loadUrl(url_);
	}
	
	/**
	 * Created during field initialisation on the main thread, so the web client callbacks'
	 * messages are handled on the main looper, where the views can be changed.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_LOADING_FINISHED:{
            	
            	VibeGUIUtility.hideProgressDialog(VibeVSmartWebActivity.this);
            	
            	// Ends the pull-to-refresh indicator when a user-triggered reload finishes.
            	mPullRefreshWebView.onRefreshComplete();
            	mWebView.setVisibility(View.VISIBLE);
            	
            }
            break;    
            case MSG_ERROR_OCCURED:{
            	// Hides the web view so the failed page content stays out of sight behind the
            	// error dialog.
            	mWebView.setVisibility(View.INVISIBLE);
            	showErrorDialog();
            }
            break;
            }
        }
    };
    
    /**
     * Show error dialog
     */
    private void showErrorDialog(){
		final VibeDialog errorDialog = new VibeDialog(this);
		errorDialog.setTitleText(getString(R.string.error_server_title));
		errorDialog.setMessageText(mErrorMsg);
		errorDialog.setNeutralBtn(getString(R.string.button_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();

                // Confirming the error also closes this activity, returning to the previous
                // screen.
                finish();
			}
		});
		errorDialog.show();
	}
    
    private class mWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	
        	Log.d("TEST", "+++++ shouldOverrideUrlLoading() +++++");
        	Log.d("TEST", "----- url: " + url);
        	// mailto links are handed to an external app with ACTION_VIEW. If no app can take
        	// them, the failure is only logged. Returning true keeps the WebView from loading the
        	// link itself.
        	if (url.startsWith("mailto:")) {  
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));   
        		try {
        			startActivity(intent);
        		} catch (ActivityNotFoundException e) {
        			Log.d("TEST", "----- no activity to handle: " + url);
        		}
        		return true;  
            }
        	else {  
        		VibeGUIUtility.setProgressDialogMsg(VibeVSmartWebActivity.this, 
        		getString(R.string.status_loading));
        		// Returning false lets the WebView load every other URL in place, after the dialog
        		// text is reset to the plain loading message.
        		return false;
        	}
        }
        
        @Override
        public void onReceivedError(WebView mWebView, int errorCode, String description, String failingUrl){
        	super.onReceivedError(mWebView, errorCode, description, failingUrl);
        	Log.d("TEST", "----- ERROR OCCURED!");
        	Log.d("TEST", "----- errorCode: " + errorCode);
        	Log.d("TEST", "----- description: " + description);
        	Log.d("TEST", "----- failingUrl: " + failingUrl);
        	// For example, description "Timeout" with errorCode -8 gives the message "Timeout
        	// (Error -8)".
        	mErrorMsg = description + " (Error " + errorCode + ")";
        	mHandler.sendEmptyMessage(MSG_ERROR_OCCURED);
        }

       @Override
       public void onPageFinished(WebView view, String url) {
        	Log.d("TEST", "----- Finished Loading: " + url);
        	// Every finished page, including redirects and pull-to-refresh reloads, posts
        	// MSG_LOADING_FINISHED.
        	mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
       } 
    }
    
	private class mWebChromeClient extends WebChromeClient {

	    @Override
	    public void onProgressChanged(WebView view, int progress) {
	    	Log.d("TEST", "----- Loading... " + progress);
	    	// progress runs from 0 to 100 and is appended to the loading text, so 45 shows as the
	    	// loading message followed by " 45%".
	    	VibeGUIUtility.setProgressDialogMsg(VibeVSmartWebActivity.this, 
	    	getString(R.string.status_loading)+" "+progress+"%");
	    }
	}

	@Override
	public void onBackPressed() {
		// Logs the exit, then relies on the default back behaviour, which finishes this activity
		// rather than starting the home screen.
		userLogAPI.postLogActivities(userId, module_id, "return to dashboard via ANDROID");
		super.onBackPressed();
	}

	public void hideProfileInfo(){
		VibeVSmartProfile vp = new VibeVSmartProfile(this);
		// Stores false as the profile visibility before hiding the view.
		vp.setProfileVisibility(false);
		mProfileView.hideProfile();
	}
	
	public void showProfileState(){
		VibeVSmartProfile vp = new VibeVSmartProfile(this);
		// Copies the saved profile flag into the visibility setting, then shows the profile box.
		vp.setProfileVisibility(vp.getProfileFlag());
		mProfileView.showProfile();
	}

	/**
	 * The shortcut bar's notification list (2.5) calls this when its stored notifications change;
	 * the broadcast carries them to its receiver, as the other hosting screens do.
	 */
	@Override
	public void broadcastNotification() {
		VibeVSmartProfile profile = new VibeVSmartProfile(this);
		// setPackage limits this action to receivers in this app's own package.
		Intent intent = new Intent("org.velvalio.vsmart");
		intent.setPackage(getPackageName());
		intent.putExtra("notif_count", profile.getUnseenNotificationCount());
		intent.putParcelableArrayListExtra("notif_list",
				new NotificationDB().getNotification(Integer.parseInt(profile.getUserID())));
		sendBroadcast(intent);
	}
}
