/*
 * Runs the school stream screen: a pull-to-refresh list that switches between teacher posts and
 * school announcements, with dialogs for writing, editing and commenting on posts. Network calls
 * for posts, comments and likes run on new threads and report back by sending message codes to
 * mHandler, which changes views on the main thread. Socket updates arrive as
 * VSmartStreamSocketItem lists and are merged in place into mStreamItems, the list the stream
 * adapter shows. Three text watchers mask listed bad words while the user types and set flags that
 * the senders check before anything is sent. On create, setupData must run before the views are
 * built, because setupViews reads the profile, book list and lists it creates.
 */
package org.velvalio.vibereader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.socket.SocketIO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VSmartStreamAPI;
import org.velvalio.vibereader.api.VSmartStreamAPI.IBadWords;
import org.velvalio.vibereader.api.VSmartStreamAPI.IResponseCallBack;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.api.VsmartSchoolStreamAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartOnlineStatus;
import org.velvalio.vibereader.model.VSmartStreamItem;
import org.velvalio.vibereader.model.VSmartStreamItem.Comment;
import org.velvalio.vibereader.model.VSmartStreamItem.Like;
import org.velvalio.vibereader.model.VSmartStreamMessage;
import org.velvalio.vibereader.model.VSmartStreamSocketItem;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.model.VibeVsmartBadWords;
import org.velvalio.vibereader.model.VsmartAnnouncementsModel;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.service.VibeNotificationService;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeStreamItemView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vibereader.view.adapter.VSmartCommentsAdapter;
import org.velvalio.vibereader.view.adapter.VSmartCommentsAdapter.IComment;
import org.velvalio.vibereader.view.adapter.VSmartStreamAdapter;
import org.velvalio.vibereader.view.adapter.VSmartStreamAdapter.IStreamOptionsListener;
import org.velvalio.vibereader.view.adapter.VsmartAnnouncementAdapter;
import org.velvalio.vibereader.view.adapter.VsmartPeopleLikeAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.Notification;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;
import org.velvalio.vsmart.module.notification_v2_5.NotificationSocket;
import org.velvalio.vsmart.module.notification_v2_5.NotificationUtil;
import org.velvalio.vsmart.module.schoolstream.IStreamItemViewListener;
import org.velvalio.vsmart.module.schoolstream.SocketHandler;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * The activity is its own listener for clicks, HTTP callbacks, comment actions, stream item
 * options and notifications, so the adapters and APIs created here are all given this.
 */
public class VibeVSmartSchoolStreamActivity extends Activity implements OnClickListener,HttpClientInterface,IComment,IStreamOptionsListener,IStreamItemViewListener,NotificationListener
{
	/**
	 * Message codes for mHandler. Worker threads send these instead of touching views, and
	 * handleMessage maps each code to a view update on the main thread.
	 */
	private static final int MSG_LOADING_FINISHED 			= 1;
	private static final int MSG_ERROR_OCCURED 				= 2;
	private static final int MSG_SHOW_TOAST 				= 3;
	private static final int MSG_REFRESH_LISTVIEW 			= 4;
	private static final int MSG_POST_SUCCESS 				= 5;
	private static final int MSG_POST_FAILED 				= 6;
	private static final int MSG_POST_COMMENT_SUCCESS 		= 7;
	private static final int MSG_REFRESH_COMMENT_LIST 		= 8;
	
	private LinearLayout 				MTabCalendarEvent		;
	private LinearLayout 				mTabSchoolStream; 
	/**
	 * Text queued for MSG_SHOW_TOAST. The handler reads it when the message is handled, not when
	 * it is sent, so if a thread queues two toasts in a row (postMessage does this when both title
	 * and message are empty) the later text shows once and the second message finds the field
	 * reset to "".
	 */
	private String 		 				mToastMsg 			= "" ;
	private String						user_name			;
	private String						user_avatar			;
	private int							user_id				;
	/**
	 * Body of the error dialog. It starts as the generic server message from setupData and is
	 * replaced with the API's error message and details when postMessage fails.
	 */
	private String						mErrorMsg 			;
	
	/**
	 * Stamps merged socket items with today's date as the English month name, two-digit day and
	 * four-digit year, whatever the device locale is.
	 */
	private SimpleDateFormat			mFormat 			= new SimpleDateFormat("MMMM dd, yyyy",Locale.ENGLISH);

	private VibeVSmartProfileView		mProfileView		;
	private VibeDialog 					peopleDlg			;
	
	private VsmartAnnouncementAdapter   mAnnoucementAdapter;
	private VsmartPeopleLikeAdapter 	peopleLikeAdapter	;
	
	private ImageView 					mLoadingBar			;
	
	/**
	 * True while the announcements tab is showing. Pull-to-refresh, paging, the post button and
	 * the MSG_REFRESH_LISTVIEW branch all depend on it.
	 */
	private boolean						isEventClicked = false;
	
    private TextView 					mPostDialogTitle	;
    private TextView 					mBodyText			;
    
    private Button   					post				;
    
    private EditText 					mCommentPostBox		;
    private EditText 					mPostTitleBox		;
    private EditText 					mPostBox			;
    
    private Dialog   					mPostDialog			;
    private Dialog						mCommentDialog		;
    
    private PullToRefreshListView 		mListView			; 
    private ListView 					mCommentListView	;
    private LinearLayout 				mTabsParent			;
    
    private VSmartStreamAdapter 		mStreamAdapter		;
    private VSmartCommentsAdapter 		mCommentAdapter		;
    
    private VibeVSmartProfile 			mVSmartProfile		;
    
    /**
     * Non-null only while the post dialog edits an existing item. onClick chooses editMessage over
     * postMessage on this field, and showPostDialog clears it.
     */
    private VSmartStreamItem 			mEditedItem			;
    /**
     * The post whose comments the comment dialog shows. It is set by showCommentDialog and read by
     * postComment, deleteComment and the socket merges for comments and comment likes.
     */
    private VSmartStreamItem 			mItemForComment		;
	private VibeShelfBookListWrapper 	mShelfBookListWrapper;
	
	/**
	 * Shared with the stream adapter. loadListView replaces it; paging, deletion and socket
	 * updates change it in place and then hand it to the adapter again.
	 */
	private ArrayList<VSmartStreamItem> mStreamItems	  	;
	private ArrayList<VsmartAnnouncementsModel> mAnnouncements;
	private ArrayList<VibeVsmartBadWords> mBadWords;
	
	/**
	 * onClick posts a comment only while this is null.
	 */
	private VSmartStreamItem.Comment mEditedComment;
	private VSmartStreamAPI 	api	 ;
	private VsmartSchoolStreamAPI  schoolApi ;
	
	private VibeVSmartAPI	userLogAPI;
	/**
	 * Extras read in setupData and used only for the back-press activity log. Both stay null when
	 * the intent has no extras.
	 */
	String module_id;
	String userId;
	/**
	 * Stream group used for loading, paging and posting. Socket messages from other groups are
	 * ignored by addSocketItemToMessages.
	 */
	private int	group_id = 1;
	private SocketHandler mSocketHandler;
	/**
	 * Sent with new posts by postMessage. editMessage sends 0 in its place.
	 */
	private int emotion_id = 0;
	
	/**
	 * Both are set only in the branch of startNotificationService for profiles that are not
	 * version 2.1. Under 2.1 they stay null, so the lifecycle methods check notifSocketHandler
	 * before use.
	 */
	private NotificationDB 		dbNotif;
	private NotificationSocket 	notifSocketHandler;

	/**
	 * Chooses how notifications arrive. Profiles not on version 2.1 fetch them through userLogAPI,
	 * store the reply via dbNotif in onHttpClientResponse and listen on the notification socket,
	 * while 2.1 profiles start VibeNotificationService instead. It needs mVSmartProfile and
	 * userLogAPI, so it must run after setupData.
	 */
	private void startNotificationService(){
		if(!mVSmartProfile.isVersion2_1()){
			dbNotif = new NotificationDB();
			userLogAPI.getNotifications();
			notifSocketHandler = NotificationSocket.getInstance(this);
		}else{
			notifSocketHandler = null;
			startService(new Intent(this,VibeNotificationService.class));
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The order below matters: setupData builds the profile, APIs and lists; the notification
		// setup needs the profile and userLogAPI; the views need the lists and profile; and load
		// needs the loading bar and stream adapter that setupViews creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vsmart_school_stream_activity);
		setupData();
		startNotificationService();
		setupViews();
		load();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Sockets start here and are disconnected in onPause, so they run only while this screen
		// is in front. Either handler may be null.
		if(mSocketHandler != null){
			mSocketHandler.startSocket();
		}
		if(notifSocketHandler!=null)  
			notifSocketHandler.startSocket();
	}
	
	@Override
	protected void onPause() 
	{
		// Disconnect errors are caught and printed so the fade transition and super.onPause still
		// run.
		try
		{
			if(mSocketHandler != null){
				mSocketHandler.disconnect();
			}
			if(notifSocketHandler!=null)
				notifSocketHandler.disconnect();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are dropped before the switch, so the profile view only ever
		// gets successful image picks.
		if(resultCode != RESULT_OK)
			return;
		
		switch(requestCode)
		{
			case VibeConstants.PICK_FROM_FILE:
				Log.d("TEST","===== PICK_FROM_FILE ====="); 
				mProfileView.pickFromFile(data);
				break;
				
			case VibeConstants.PICK_FROM_CAMERA:
				Log.d("TEST","===== PICK_FROM_CAMERA =====");
				mProfileView.pickFromCamera();
				break;
				
			case VibeConstants.CROP_FROM_CAMERA:
				Log.d("TEST","===== CROP_FROM_CAMERA =====");
				// After a crop the avatar update options are shown again, with argument 0.
				mProfileView.cropFromCamera(data);
				mProfileView.showAvatarUpdateOptions(0);
				break;
		}
	}
	
	@Override
	public void onClick(View view) 
	{
		// Covers the post dialog button, the comment dialog button and the new post button. The
		// post dialog closes at once while the actual send runs on its own thread, so validation
		// messages arrive as toasts after the dialog is gone.
		switch(view.getId())
		{
			case R.id.post_btn:
				
				if(mEditedItem == null)
					postMessage();
				else
					editMessage();
				
				mPostDialog.dismiss();
				break;
			case R.id.comment_btn:
				if(mEditedComment == null)
					postComment();
				break;
			
			case R.id.school_stream_new_post:
	    		showPostDialog();
	    		break;
				
		}
	}
	
	private void setupData() 
	{
		// The socket handler gets this activity both as context and as listener for stream item
		// events.
		mSocketHandler = new SocketHandler(this,this);
		mErrorMsg = getString(R.string.error_unknown_server_message);

		// Module and user ids are optional; without extras they stay null.
		Bundle _extras = this.getIntent().getExtras();  
		if (_extras != null) {
			
			module_id = _extras.getString("module_type_id");
			userId = _extras.getString("user_id");
			
		}
		
		// The book list wrapper must be in the intent: its size is logged right away, and the
		// profile view and shortcuts are built from it.
		mShelfBookListWrapper = (VibeShelfBookListWrapper)getIntent().getSerializableExtra("shelf_booklist_wrapper");
		Log.d("TEST","===== VibeSocialStreamActivity::setupData() vsmart books: " + mShelfBookListWrapper.getBookList().size());
		
		mVSmartProfile = new VibeVSmartProfile(this);
		// The stored user id is parsed as an int here, so a non-numeric id throws during create.
		user_id = Integer.parseInt(mVSmartProfile.getUserID());
		user_name = mVSmartProfile.getUName();
		user_avatar = mVSmartProfile.getAvatarURL();

		schoolApi = new VsmartSchoolStreamAPI(this,this);
		api = new VSmartStreamAPI(this);
		mStreamItems = new ArrayList<VSmartStreamItem>();
		mAnnouncements = new ArrayList<VsmartAnnouncementsModel>();
		mBadWords      = new ArrayList<VibeVsmartBadWords>();
		
		((VSmartShortcutsView)findViewById(R.id.vsmart_shortcuts)).setup(this,mShelfBookListWrapper);
		userLogAPI     = new VibeVSmartAPI(this,mVSmartProfile,this);
		
		// Bad words load through a callback. Until it fires, mBadWords is the empty list created
		// above and every text watcher skips checking.
		api.getBadWords(new IBadWords() {
			
			@Override
			public void BadWords(ArrayList<VibeVsmartBadWords> badWords) {
				
				Log.d("TEST", "BAD WORD COUNT: "+badWords.size());
				// Replaces the list the watchers read. Text typed earlier is checked again only on
				// its next change.
				mBadWords = badWords;
				
			}
			
		});
	
	}
	
	private void setupViews() 
	{
		// Builds the profile box, list, shortcuts and both dialogs, then shows the profile only in
		// portrait; in landscape hideProfileInfo also stores the hidden state.
		setupProfileViewBox();
		setupContentViews();
		setupShortcuts();
		setupPostDialog();
		setupCommentsDialog();
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			showProfileState();
		}
		else
		{
			hideProfileInfo();
		}
	}
	
	/**
	 * Callback pair through which hasBadWord reports the matched word and its replacement; each
	 * watcher stores them in mbadWord and rep.
	 */
	private interface IBadWordListener{
		
		void replacementText(String text);
		void detectedBadWord(String text);
	}
	
	/**
	 * Scans mBadWords in order and stops at the first word found anywhere in the text, ignoring
	 * case, so at most one word is reported per call. For example, with the list "cat" then "dog",
	 * the text "Dog cat" reports "cat" and leaves "Dog" for a later change. Matching is by
	 * substring, so a listed word inside a longer word also counts. An empty list returns false.
	 */
	private boolean hasBadWord(String text,IBadWordListener listener) {
		
		boolean hasbadWord = false;
		for(VibeVsmartBadWords words: mBadWords)
		{
			if(text.toLowerCase().contains(words.getBadWord().toLowerCase()))
			{
				// detectedBadWord is called before replacementText, and both are called only on a
				// match.
				listener.detectedBadWord(words.getBadWord());
				listener.replacementText(words.getReplaceChar());
				hasbadWord = true;
				break;
			}
		}
		return hasbadWord;
	}

	private void setupProfileViewBox() 
	{
		// The profile view gets the book list from the wrapper read in setupData.
		mProfileView = new VibeVSmartProfileView(this,(RelativeLayout)findViewById(R.id.vsmart_profile_view),mShelfBookListWrapper.getBookList());
		mProfileView.setupViews();	
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void setupContentViews() 
	{
		mTabsParent = (LinearLayout)findViewById(R.id.school_stream_tabs_parent);
		mTabsParent.setFocusable(true);
		mTabsParent.setFocusableInTouchMode(true);
		mTabsParent.requestFocus();
		
	    mTabSchoolStream = (LinearLayout)findViewById(R.id.school_stream_tab_teacher_post);
	 	mTabSchoolStream.setOnClickListener(onTabSchoolClicked);
	 	
	 	MTabCalendarEvent = (LinearLayout)findViewById(R.id.school_stream_tab_school_announcement);
	 	MTabCalendarEvent.setOnClickListener(onEventClicked);
	 	
		mLoadingBar = (ImageView)findViewById(R.id.school_stream_loading_bar);
		// Starts the frame animation on the loading bar once; showLoading and hideLoading only
		// toggle its visibility after that.
		animateNow(mLoadingBar,R.anim.animation_loading_bar);	
		
		mBodyText = (TextView) findViewById(R.id.school_stream_text_view);
		mBodyText.setTypeface(VibeFont.getBoldTypeFace(this));
		// Hidden at first; the handler shows it in place of the list whenever the active tab has
		// no items.
		mBodyText.setVisibility(View.GONE);
		
		post = (Button)findViewById(R.id.school_stream_new_post);
		// Only profiles whose position is "teacher", ignoring case, see the new post button and
		// have it wired to onClick.
		if(mVSmartProfile.getPosition().equalsIgnoreCase("teacher")){
			post.setVisibility(View.VISIBLE);
			post.setOnClickListener(this);
		}else{
			post.setVisibility(View.GONE);
		}
		Log.d("TEST", "--- position: "+mVSmartProfile.getPosition());
		
		// The adapter is built on the current mStreamItems object; later loads pass new lists
		// through setStreamItems.
		mStreamAdapter = new VSmartStreamAdapter(this,mStreamItems,this,this,true,true,null);
		mAnnoucementAdapter = new VsmartAnnouncementAdapter(this);
		
		mListView = (PullToRefreshListView) findViewById(R.id.school_stream_list_view);
		setSchoolListAdapter();
		
		// A pull refreshes whichever tab is showing: announcements are fetched again, or the
		// stream is loaded again from its first page.
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() 
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				
				if(isEventClicked){
					schoolApi.getAnnouncements(Integer.parseInt(mVSmartProfile.getUserID()));
				}else{
					load();
				}
				
			}
		});
		
		mListView.setOnScrollListener(new OnScrollListener() {
			
			// End position that last triggered paging. onScroll fires many times while the bottom
			// is visible, and this stops repeat fetches for the same end until the list grows.
			private int preLast;
			
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState){
		    	
		    }
		    
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		    {
		    	
		      // Position just past the last visible row; it equals totalItemCount when the bottom
		      // row is on screen. For example, first visible 12 with 8 visible rows and 20 in
		      // total gives 20, so paging starts once for that end.
		      final int lastItem = firstVisibleItem + visibleItemCount;

		      // Paging runs only on the stream tab.
		      if(!isEventClicked && lastItem == totalItemCount && preLast != lastItem) {
		          
		    		  preLast = lastItem;
		          
		    		  showLoading();
			          // getStreamPrevItems is called synchronously inside loadMoreItems, so it
			          // runs on its own thread. Results reach the UI on the main thread.
			          new Thread(){
							
			        	  	public void run(){
			        	  		Log.d("TEST", "HasMore iTems: "+loadMoreItems());
			        	  	}
			          }.start();
		      }
		      
		      // The post button shows only while the first row is at the top, and shakes on every
		      // onScroll call in that state; scrolling further down hides it.
		      Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.shake);
		      
		      if(mVSmartProfile.getPosition().equalsIgnoreCase("teacher") && !isEventClicked){
		    	  
		    	  if(firstVisibleItem>0){ 
				    
				    	post.setVisibility(View.GONE);

				  }else{
					  
					  post.setVisibility(View.VISIBLE);
					  post.startAnimation(anim);
				  }
		      }else{
		    	  post.setVisibility(View.GONE);
		      }
		      
		      
		    }
		});
	}
	
	private OnClickListener onTabSchoolClicked = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Switching back to the stream tab restores the post button for teachers and
			// reattaches the stream adapter without fetching again.
			if(mVSmartProfile.getPosition().equalsIgnoreCase("teacher")){
				post.setVisibility(View.VISIBLE);
				post.setOnClickListener(VibeVSmartSchoolStreamActivity.this);
			}else{
				post.setVisibility(View.GONE);
			}
			
			isEventClicked = false;
			
			setSchoolListAdapter();
			
		}
	};
	
	private void setSchoolListAdapter(){
		
		// The queued refresh then shows the list or the empty text for the items already held.
		mListView.setAdapter(mStreamAdapter);
		mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
		
	}
	
	private OnClickListener onEventClicked = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The flag is set before the adapter swap so that a pull-to-refresh or the handler's
			// refresh already takes the announcement branch.
			post.setVisibility(View.GONE);
			
			isEventClicked = true;
			setEventListAdapter();
		}
	};
	
	private void setEventListAdapter(){
		
		// Announcements arrive through onHttpClientResponse and onAfterExecute, which fill this
		// adapter; until then it keeps its earlier items.
		mListView.setAdapter(mAnnoucementAdapter);
		schoolApi.getAnnouncements(Integer.parseInt(mVSmartProfile.getUserID()));
		
	}
	
	private void setupShortcuts()
	{
		((VSmartShortcutsView)findViewById(R.id.vsmart_shortcuts)).setup(this,mShelfBookListWrapper);
	}
	
	private void setupPostDialog()
	{
		// Builds the post dialog once. Its width is 60 percent of the screen width in portrait and
		// of the screen height otherwise; for example, a landscape screen 800 high gives a width
		// of 480.
		mPostDialog = new Dialog(this);		
		View view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vsmart_soc_stream_post_dialog, null);
		
		int screenHeight = VibeGUIUtility.getScreenHeight(this);
		// Outside portrait the width base stays equal to the screen height.
		int screenWidth = screenHeight;
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			screenWidth = VibeGUIUtility.getScreenWidth(this);
		
		LinearLayout _boxLayout = (LinearLayout)view.findViewById(R.id.post_dialog_parent);
		// The cast truncates, so a width base of 1080 gives 648.
		LinearLayout.LayoutParams _boxParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.6),LinearLayout.LayoutParams.WRAP_CONTENT);
		_boxLayout.setLayoutParams(_boxParams);

		mPostDialogTitle = (TextView)view.findViewById(R.id.title);
		mPostDialogTitle.setTypeface(VibeFont.getBoldTypeFace(this));

		mPostTitleBox = (EditText)view.findViewById(R.id.post_title_box);
		mPostTitleBox.setTypeface(VibeFont.getVarelaRound(this));
		mPostTitleBox.setVisibility(View.VISIBLE);
		// Each input box has its own watcher, and the watchers share the bad word fields declared
		// further down.
		mPostTitleBox.addTextChangedListener(onPostTitleBoxTextWatcher);
		
		mPostBox = (EditText)view.findViewById(R.id.post_box);
		mPostBox.setTypeface(VibeFont.getVarelaRound(this));
		mPostBox.addTextChangedListener(onPostBoxTextWatcher);
		
		((Button)view.findViewById(R.id.post_btn)).setOnClickListener(this);
		
		((HorizontalScrollView)view.findViewById(R.id.sticker_tabs_container)).setVisibility(View.GONE);
		((LinearLayout)view.findViewById(R.id.sticker_tabs_parent)).setVisibility(View.GONE);
		((GridView)view.findViewById(R.id.sticker_grid)).setVisibility(View.GONE);
		
		mPostDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPostDialog.setContentView(view);
        // Color 0 is fully transparent, so only the layout's own background shows behind the
        // dialog content.
        mPostDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
	
	private void setupCommentsDialog() 
	{
		// Sized the same way as the post dialog. The comment adapter starts with an empty list and
		// gets each post's comments from showCommentDialog.
		mCommentDialog = new Dialog(this);
		
		View view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vsmart_comment_dialog, null);
		
		int screenHeight = VibeGUIUtility.getScreenHeight(this);
		int screenWidth = screenHeight;
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			screenWidth = VibeGUIUtility.getScreenWidth(this);
		
		LinearLayout _boxLayout = (LinearLayout)view.findViewById(R.id.comment_dialog_parent);
		LinearLayout.LayoutParams _boxParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.6),LinearLayout.LayoutParams.WRAP_CONTENT);
		_boxLayout.setLayoutParams(_boxParams);
		
		((TextView)view.findViewById(R.id.title)).setTypeface(VibeFont.getBoldTypeFace(this));

		mCommentPostBox	= (EditText)view.findViewById(R.id.comment_box);
		mCommentPostBox.setTypeface(VibeFont.getVarelaRound(this));
		mCommentPostBox.addTextChangedListener(onCommentBoxTextWatcher);
		
		((Button)view.findViewById(R.id.comment_btn)).setOnClickListener(this);
		
		ArrayList<VSmartStreamItem.Comment> comments = new ArrayList<VSmartStreamItem.Comment>();
		mCommentAdapter = new VSmartCommentsAdapter(this, comments, this,true);
		mCommentListView = (ListView)view.findViewById(R.id.comment_list_view);
		mCommentListView.setAdapter(mCommentAdapter);
		
		mCommentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCommentDialog.setContentView(view);
        mCommentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
	
	private void load() 
	{
		// Shows the loading bar and asks for the first page; each callback path ends the loading
		// state.
		showLoading();
		loadListView();
	}
	
	private void loadListView()
	{
		// Fetches the first page for group_id and replaces mStreamItems with the parsed list, or
		// with an empty list when parsing gives null. The failure and error paths give the adapter
		// an empty list but leave mStreamItems as it was. Every path ends with
		// MSG_LOADING_FINISHED, which picks the list or the empty text from mStreamItems.
		api.getStreamItems(group_id, new IResponseCallBack() 
		{
			@Override
			public void onSuccessResponse(JSONObject response) 
			{
				mStreamItems = api.getStreamItems(response);
				
				if(mStreamItems == null)
				{
					mStreamItems = new ArrayList<VSmartStreamItem>();
					mStreamAdapter.setStreamItems(mStreamItems);
				}
				else
				{
					mStreamAdapter.setStreamItems(mStreamItems);
				}
				
				mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
			}
			
			@Override
			public void onPreResponse() 
			{
				// Before the reply arrives only the current view state is refreshed.
				mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
			}
			
			@Override
			public void onFailedResponse(JSONObject response)
			{
				mStreamAdapter.setStreamItems(new ArrayList<VSmartStreamItem>());
				mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
				
			}
			
			@Override
			public void onErrorResponse(Exception e) 
			{
				mStreamAdapter.setStreamItems(new ArrayList<VSmartStreamItem>());
				mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
			}
		});		
	}
	
	private boolean loadMoreItems()
	{
		// Pages backwards from the id of the last item held. A null reply opens the error dialog
		// and returns false, an empty page only ends the loading state, and a non-empty page is
		// appended. An empty list returns false without a request.
		if(mStreamItems != null && mStreamItems.size() > 0)
		{
			long lastId = mStreamItems.get(mStreamItems.size() - 1).getId();
			
			// an id of -99 is treated as the end of the stream
			if(lastId == -99L)
			{
				mHandler.sendEmptyMessage(MSG_LOADING_FINISHED);
				return true;
			}
			
			final ArrayList<VSmartStreamItem> prevItems = api.getStreamPrevItems(group_id, lastId);
			
			if(prevItems == null)
			{
				mHandler.sendEmptyMessage(MSG_ERROR_OCCURED);
				return false;
			}
			
			if(prevItems.size() == 0)
			{
				mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
				return true;
			}
			
			// Appending happens on the main thread because the adapter shows this same list; the
			// worker thread only passes the fetched page over.
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					for (VSmartStreamItem prevItem : prevItems)
					{
						mStreamItems.add(prevItem);
					}
					mStreamAdapter.setStreamItems(mStreamItems);
					mStreamAdapter.notifyDataSetChanged();
					mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
				}
			});
			
			return true;
		}
		
		return false;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// Ends pull-to-refresh and the loading bar, then shows the list or the empty text
				// depending on whether mStreamItems has entries.
				case MSG_LOADING_FINISHED:
					mListView.onRefreshComplete();
					hideLoading();
					
					if(mStreamItems != null && mStreamItems.size() > 0)
					{
						mStreamAdapter.notifyDataSetChanged();
						mListView.setVisibility(View.VISIBLE);
						mBodyText.setVisibility(View.GONE);
					}
					else
					{
						mListView.setVisibility(View.GONE);
						mBodyText.setVisibility(View.VISIBLE);
					}
					
					
					break;
				
				case MSG_ERROR_OCCURED:
					// Ends the loading state before the error dialog opens, so the bar does not
					// keep running behind it.
					mListView.onRefreshComplete();
					hideLoading();
					showErrorDialog();
					break;
					
				case MSG_SHOW_TOAST:
					
					// Besides showing the toast, a non-empty text clears all three input boxes and
					// both bad word flags; this happens for success and failure toasts alike.
					if(mToastMsg != "")
					{
						VibeGUIUtility.showToast(VibeVSmartSchoolStreamActivity.this, mToastMsg);
						mCommentPostBox.setText("");
						mPostTitleBox.setText("");
						mPostBox.setText("");
						mToastMsg = "";
						hasBadWord = false;
						hasBadWordinTitle = false;
					}
					
					break;
					
				// Shows the list or the empty text for whichever tab is active. The announcement
				// branch does not notify its adapter, which onAfterExecute fills itself.
				case MSG_REFRESH_LISTVIEW:	
					if(!isEventClicked){
						if(mStreamItems != null && mStreamItems.size() > 0)
						{
							mStreamAdapter.notifyDataSetChanged();
							mListView.setVisibility(View.VISIBLE);
							mBodyText.setVisibility(View.GONE);
						}
						else
						{
							mListView.setVisibility(View.GONE);
							mBodyText.setVisibility(View.VISIBLE);
						}
					}else{
						if(mAnnouncements != null && mAnnouncements.size() > 0)
						{
							mListView.setVisibility(View.VISIBLE);
							mBodyText.setVisibility(View.GONE);
						}
						else
						{
							mListView.setVisibility(View.GONE);
							mBodyText.setVisibility(View.VISIBLE);
						}
					}
					mListView.onRefreshComplete();
					hideLoading();	
						
					break;
					
				// Sent after likes and unlikes. It only clears the post boxes and bad word flags
				// and does not redraw the list.
				case MSG_POST_SUCCESS:

					mPostTitleBox.setText("");
					mPostBox.setText("");
					
					hasBadWord = false;
					hasBadWordinTitle = false;
					break;
					
				// Clears the comment box and scrolls the comment list to its last row. The comment
				// itself is not added here; the comment list changes only through deleteComment,
				// socket merges and showCommentDialog.
				case MSG_POST_COMMENT_SUCCESS:
					mCommentPostBox.setText("");
					mCommentListView.setSelection(mCommentAdapter.getCount() - 1);
					break;
					
				case MSG_REFRESH_COMMENT_LIST:
					mCommentAdapter.notifyDataSetChanged();
					mCommentListView.setSelection(mCommentAdapter.getCount() - 1);
					break;
			}
		}
	};
	
	
	/**
	 * State shared by the three text watchers: the last matched word and its replacement, and the
	 * flags the senders check. hasBadWord serves both the post body and the comment box;
	 * hasBadWordinTitle serves only the title.
	 */
	private String rep = "";
	private String mbadWord = "";
	private boolean hasBadWord = false;
	private boolean hasBadWordinTitle = false;
	
	/**
	 * On every change, masks the first listed word found in the title and sets hasBadWordinTitle.
	 */
	private TextWatcher onPostTitleBoxTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			
			Log.d("TEST","**** oN onTextChanged ******");	
			
			// Skips the check while no bad words are loaded or the title is empty.
			if(mBadWords.size() > 0 && mPostTitleBox.getText().length() > 0){
					
					if (hasBadWord(mPostTitleBox.getText().toString(),new IBadWordListener() {
						
						@Override
						public void replacementText(String text) {
							rep = text;
						}
						
						@Override
						public void detectedBadWord(String text) {
							mbadWord = text;
						}
					})) {
	
						String s =  mPostTitleBox.getText().toString();
						
						Log.d("TEST", "BAD WORD DETECTED: "+mbadWord);
						Log.d("TEST", "TEXT REPLACEMENT: "+rep);
						Log.d("TEST", "TEXT REPLACED: "+s);
						
						// The watcher is removed around setText, since setText would otherwise
						// call this watcher again from inside itself.
						mPostTitleBox.removeTextChangedListener(onPostTitleBoxTextWatcher);
						hasBadWordinTitle = true;
						// The "(?iu)" prefix makes the replacement case-insensitive, to match the
						// lowercased check in hasBadWord. For example, a listed word "cat" with
						// replacement "***" turns "Cat and CAT" into "*** and ***". The cursor is
						// then moved to the end, because setText resets the selection.
						mPostTitleBox.setText(s.replaceAll("(?iu)"+Pattern.quote(mbadWord),Matcher.quoteReplacement(rep)));
						mPostTitleBox.setSelection(mPostTitleBox.getText().length());
						mPostTitleBox.addTextChangedListener(onPostTitleBoxTextWatcher);
						
					}else{
						
						if(hasBadWordinTitle){
							// With no listed word left, the flag stays true only while the
							// lowercased title still contains the last replacement. For example,
							// after "cat" became "***", deleting the stars clears the flag. rep is
							// shared, so a match in another box changes what is compared here.
							hasBadWordinTitle = mPostTitleBox.getText().toString().toLowerCase().contains(rep);
						}
					}
				
			}else{
					// An empty title or an empty word list clears the flag.
					hasBadWordinTitle = false;
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
			
			Log.d("TEST","**** oN beforeTextChanged ******");
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			Log.d("TEST","**** oN afterTextChanged ******");
			Log.d("TEST","HAS BADWORD: "+hasBadWord);
			
		}
	};
	
	/**
	 * Same masking as the title watcher, applied to the post body and recorded in hasBadWord.
	 */
	private TextWatcher onPostBoxTextWatcher = new TextWatcher() {
		
		
		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			
			Log.d("TEST","**** oN onTextChanged ******");	
			
				if(mBadWords.size() > 0 && mPostBox.getText().length() > 0){
						
						if (hasBadWord(mPostBox.getText().toString(),new IBadWordListener() {
							
							@Override
							public void replacementText(String text) {
								rep = text;
							}
							
							@Override
							public void detectedBadWord(String text) {
								mbadWord = text;
							}
						})) {
	
							String s =  mPostBox.getText().toString();
							
							Log.d("TEST", "BAD WORD DETECTED: "+mbadWord);
							Log.d("TEST", "TEXT REPLACEMENT: "+rep);
							Log.d("TEST", "TEXT REPLACED: "+s);
							
							// Removed and added back around setText for the same reason as in the
							// title watcher, so the masked text is not checked again while it is
							// being set.
							mPostBox.removeTextChangedListener(onPostBoxTextWatcher);
							hasBadWord = true;
							mPostBox.setText(s.replaceAll("(?iu)"+Pattern.quote(mbadWord),Matcher.quoteReplacement(rep)));
							mPostBox.setSelection(mPostBox.getText().length());
							mPostBox.addTextChangedListener(onPostBoxTextWatcher);
							
						}else{
							
							if(hasBadWord){
								// Stays true only while the body still holds the last replacement
								// text.
								hasBadWord = mPostBox.getText().toString().toLowerCase().contains(rep);
							}
						}
				
				}else{
						hasBadWord = false;	
				}
	
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TEST","**** oN beforeTextChanged ******");
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			Log.d("TEST","**** oN afterTextChanged ******");
		}
	};
	
	/**
	 * Same masking for the comment box. It shares hasBadWord with the post body watcher, so typing
	 * in one box changes the flag the other box's sender reads.
	 */
	private TextWatcher onCommentBoxTextWatcher = new TextWatcher() {
		
		
		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			
			Log.d("TEST","**** oN onTextChanged ******");	
			
				if(mBadWords.size() > 0 && mCommentPostBox.getText().length() > 0){
						
						if (hasBadWord(mCommentPostBox.getText().toString(),new IBadWordListener() {
							
							@Override
							public void replacementText(String text) {
								rep = text;
							}
							
							@Override
							public void detectedBadWord(String text) {
								mbadWord = text;
							}
						})) {
	
							String s =  mCommentPostBox.getText().toString();
							
							Log.d("TEST", "BAD WORD DETECTED: "+mbadWord);
							Log.d("TEST", "TEXT REPLACEMENT: "+rep);
							Log.d("TEST", "TEXT REPLACED: "+s);
							
							mCommentPostBox.removeTextChangedListener(onCommentBoxTextWatcher);
							hasBadWord = true;
							// The same case-insensitive replacement as in the title, with the
							// cursor then moved to the end.
							mCommentPostBox.setText(s.replaceAll("(?iu)"+Pattern.quote(mbadWord),Matcher.quoteReplacement(rep)));
							mCommentPostBox.setSelection(mCommentPostBox.getText().length());
							mCommentPostBox.addTextChangedListener(onCommentBoxTextWatcher);
							
						}else{
							
							if(hasBadWord){
								hasBadWord = mCommentPostBox.getText().toString().toLowerCase().contains(rep);
							}
						}
				
				}else{
						hasBadWord = false;
				}
	
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TEST","**** oN beforeTextChanged ******");
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			Log.d("TEST","**** oN afterTextChanged ******");
			Log.d("TEST","HAS BADWORD: "+hasBadWord);
		}
	};
	
	public void showPostDialog()
	{
		// Opens the dialog for a new post: clearing mEditedItem makes onClick post rather than
		// edit. The body is emptied, but any title text left from before stays.
		mEditedItem = null;
		if(mPostDialog == null)
			setupPostDialog();
		
		mPostDialogTitle.setText(getString(R.string.label_my_post));
		mPostBox.setText("");
		
		if(!mPostDialog.isShowing())
		mPostDialog.show();
		
	}
	
	public void showEditPostDialog(final VSmartStreamItem item)
	{
		// Sticker posts are refused with a toast. Other posts fill title and body from the item
		// and put the cursor at the end of the body; those setText calls run through the watchers,
		// so a stored bad word is masked when the dialog opens.
		if(item.isSticker()){
			mToastMsg = getString(R.string.error_edit_sticker);
			mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
		}else{
		
			mEditedItem = item;
			if(mPostDialog == null)
				setupPostDialog();
			
			mPostDialogTitle.setText(getString(R.string.label_edit_post));
			
			mPostTitleBox.setText(item.getTitle());
			mPostBox.setText(item.getMessage());
			mPostBox.requestFocus();
			mPostBox.setSelection(mPostBox.getText().length());
			
			if(!mPostDialog.isShowing())
				mPostDialog.show();
		}
	}
	
	private void showErrorDialog() 
	{
		// Not cancelable, so the OK button is the only way to close it. The button also
		// disconnects mSocket, and any exception from that is caught and printed.
		final VibeDialog dialog = new VibeDialog(this);
		
		dialog.setCancelable(false);
		dialog.setTitleText("Server Error");
		dialog.setMessageText(mErrorMsg);
		dialog.setNeutralBtn("Ok", new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				dialog.dismiss();
				try
				{
					mSocket.disconnect();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		dialog.show();
	}
	
	private SocketIO mSocket;
	
	private void showLoading() 
	{
		// Visibility is changed only when it differs, so repeated calls do nothing.
		if(!mLoadingBar.isShown())
			mLoadingBar.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading() 
	{
		if(mLoadingBar.isShown())
			mLoadingBar.setVisibility(View.GONE);
	}
	
	private void animateLoadingBar(ImageView imgLoadingBar) 
    {
    	// The background must be an AnimationDrawable or this cast throws. Starting is posted to
    	// the view's message queue, so it runs after the current setup code has finished.
    	final AnimationDrawable mAnimation = (AnimationDrawable) imgLoadingBar.getBackground();
    	
    	imgLoadingBar.post(new Runnable(){
			@Override
			public void run() 
			{
				if(mAnimation != null)
				mAnimation.start();
			}
		});
    }
    
	private void animateNow(ImageView imgLoadingBar, int id) 
    {
    	// Clears any image so only the animated background shows.
    	imgLoadingBar.setImageBitmap(null);
    	imgLoadingBar.setBackgroundResource(id);
    	animateLoadingBar(imgLoadingBar);
    }
	
	private void postMessage()
	{
		// Validates and sends on a new thread. Both trimmed fields must be non-empty and neither
		// bad word flag may be set. Success and validation failures reach the user as toasts,
		// while a failed send stores the API's error text and opens the error dialog. The stream
		// list itself is not changed here.
		new Thread(){
			
			public void run(){
				
				String title = mPostTitleBox.getText().toString().trim();
				String message = mPostBox.getText().toString().trim();
				
				if(title.length() > 0 && message.length() > 0){
				
					if(!hasBadWord && !hasBadWordinTitle){
					
						VSmartStreamMessage streamMessage = new VSmartStreamMessage(user_id,group_id,emotion_id,title,message, false , getMessageType(message));
					
						if(api.postMessage(streamMessage))
						{
							mToastMsg = getString(R.string.msg_posted_successfully);
							mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
						}
						else
						{
							mErrorMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
							mHandler.sendEmptyMessage(MSG_ERROR_OCCURED);
						}
					
					
					}else{
						mToastMsg = getString(R.string.msg_cannot_post_vulgar_words);
						mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					}
				}else{
					// Both emptiness checks run, so two toasts may be queued; only the later text
					// shows.
					if(title.length() <= 0){
						mToastMsg = getString(R.string.msg_cannot_post_empty_title);
						mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					}
					
					if(message.length() <= 0){
						mToastMsg = getString(R.string.msg_cannot_post_empty_message);
						mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					}
				
				}
			}
		}.start();
	}
	
	
	private int getMessageType(String message){
		
		int type = 1;
		
		String[] sp = message.split(" ");
		
		for(int x=0; x< sp.length ; x++){
			
			if(sp[x].contains("http://") || sp[x].contains("https://") || sp[x].contains("www.") || sp[x].contains(".com")){
				
				type =2;
				break;
			}
			
		}
		
		return type;
	}
	
	private void editMessage()
	{
		// Same checks as postMessage, but sends to the id of mEditedItem with emotion 0, and shows
		// a failed send as a toast rather than the error dialog.
		new Thread(){
			public void run(){
				
				String title = mPostTitleBox.getText().toString().trim();
				String message = mPostBox.getText().toString().trim();
				
				if(title.length() > 0 && message.length() > 0){
					
					if(!hasBadWord && !hasBadWordinTitle){

						VSmartStreamMessage streamMessage = new VSmartStreamMessage(user_id,group_id,0,title,message, false , getMessageType(message));
					
						if(api.editMessage(mEditedItem.getId(), streamMessage))
						{
							mToastMsg = getString(R.string.msg_post_edited_successfully);
							mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
						}
						else
						{
							mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
							mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
						}
					}else{
						mToastMsg = getString(R.string.msg_cannot_post_vulgar_words);
						mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					}					 
				}else{
					
					if(title.length() <= 0){
						mToastMsg = getString(R.string.msg_cannot_post_empty_title);
						mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					}
					
					if(message.length() <= 0){
						mToastMsg = getString(R.string.msg_cannot_post_empty_message);
						mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					}	
				}
			}
		}.start();
	}
	
	public void deleteMessage(final VSmartStreamItem item) 
	{
		// Asks for confirmation first. On Yes the delete runs on a new thread, and on success the
		// item is removed from mStreamItems on the main thread; removal uses the item's equals, as
		// List.remove(Object) does.
		final VibeDialog dialog = new VibeDialog(this);
		dialog.setTitleText(getString(R.string.title_warning));
		dialog.setMessageText("Are you sure you want to delete this post?");
		dialog.setPositiveBtn("Yes", new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				new Thread()
				{
					public void run(){
						if(api.deleteMessage(item.getId()))
						{
							runOnUiThread(new Runnable(){
								@Override
								public void run(){
									mStreamItems.remove(item);
									mStreamAdapter.setStreamItems(mStreamItems);
									mStreamAdapter.notifyDataSetChanged();
									mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
								}
							});
							
							mToastMsg = getString(R.string.msg_deleted);
							mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
						}
						else
						{
							mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
							mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
						}
					}
				}.start();
			}
		});
		
		dialog.setNegativeBtn("No", new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	private void postComment()
	{
		// Posts to mItemForComment, which showCommentDialog must have set. Only the shared
		// hasBadWord flag is checked, and success only clears the box.
		new Thread()
		{
			public void run(){
				String comment = mCommentPostBox.getText().toString().trim();
				
				if(comment.length() > 0){
					
					if(!hasBadWord){
						
						// The comment is built with the current user's id, name and avatar.
						VSmartStreamItem.Comment comm = new VSmartStreamItem.Comment(user_id, mItemForComment.getId(), comment,user_name,user_avatar, false);
						if(api.postComment(comm))
						{
							mHandler.sendEmptyMessage(MSG_POST_COMMENT_SUCCESS);						
						}
						else
						{
							mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
							mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
						}
					}else{
						mToastMsg = "Unable to post comment containing bad words.";
						mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					}
				}
				else
				{
					mToastMsg = getString(R.string.msg_cannot_post_empty_comment);
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				}		
			}
		}.start();
	}
	
	public void deleteComment(final VSmartStreamItem.Comment comment)
	{
		// On success, removes the comment from the current post's list, found by looking up
		// mItemForComment in mStreamItems. That post must still be in the list: if indexOf returns
		// -1, get throws on this worker thread.
		new Thread()
		{
			public void run(){
				
				if(api.deleteComment(comment.getId()))
				{
					VSmartStreamItem item = mStreamItems.get(mStreamItems.indexOf(mItemForComment));
					if(item.getComments().contains(comment)){
						int index = item.getComments().indexOf(comment);
						item.getComments().remove(index);
					}
					
					mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
					// The adapter gets the post's list here and the refresh message then notifies
					// it on the main thread.
					mCommentAdapter.setComments(item.getComments());
					mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
					
					mToastMsg = getString(R.string.msg_comment_deleted);
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				}
				else
				{
					mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				}
			}
		}.start();
	}
	
	private void editComment(final long commentId,final String editedString)
	{
		new Thread()
		{
			// On success the whole first page is loaded again instead of patching one comment;
			// loadListView is started from this worker thread.
			public void run(){
				
				if(api.editComment(commentId, editedString))
				{
					mToastMsg = getString(R.string.msg_comment_edited);
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					loadListView();
				}
				else
				{
					mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				}
			}
		}.start();
	}
	
	public void showCommentDialog(final VSmartStreamItem item)
	{
		// Set first, because postComment, deleteComment and the socket merges read
		// mItemForComment.
		mItemForComment = item;
		if(mCommentDialog == null)
			setupCommentsDialog();
		
		mCommentAdapter.setComments(item.getComments());
		mCommentAdapter.notifyDataSetChanged();
		
		if(!mCommentDialog.isShowing())
			mCommentDialog.show();
	}
	
	private void starClick(final boolean liked, final VSmartStreamItem item,final VSmartStreamItem.Like like) 
	{
		// liked chooses unlike by the like's id, otherwise like the post. Exceptions thrown while
		// starting, such as from a null like, are logged and dropped.
		try
		{
			if(liked)
	    	{
	    		unlikePost(like.getId());
	    	}
	    	else
	    	{
	    		likePost(item.getId(),true);
	    	}
		}
		catch(Exception e)
		{
			Log.d("TEST",""+e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void likePost(final long contentId, final boolean message) 
	{
		// message is true for posts and false for comments, as onStarClicked passes it. On success
		// only MSG_POST_SUCCESS is sent; the like shows in the list through the socket merge.
		new Thread() 
		{
			public void run(){
				try
				{
					VSmartStreamItem.Like like = new VSmartStreamItem.Like(user_id,contentId,user_name,user_avatar,message,false);
					if(api.likePost(like))
					{
						mHandler.sendEmptyMessage(MSG_POST_SUCCESS);						
					}
				}
				finally
				{
					// The finally block enables the selected item's button again on the main
					// thread even when the call fails or throws; a null view means nothing to
					// enable.
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							if(mStreamAdapter.getItemView(mStreamAdapter.getSelectedItem()) != null)
								mStreamAdapter.getItemView(mStreamAdapter.getSelectedItem()).enableBtn();
						}
					});
				}
			}
		}.start();
	}
	
	private void unlikePost(final long likeId) 
	{
		// Works like likePost but removes a like by its id.
		new Thread()
		{
			public void run(){
				try
				{
					if(api.unlikePost(likeId))
					{
						mHandler.sendEmptyMessage(MSG_POST_SUCCESS);
					}
				}
				finally
				{
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							if(mStreamAdapter.getItemView(mStreamAdapter.getSelectedItem()) != null)
								mStreamAdapter.getItemView(mStreamAdapter.getSelectedItem()).enableBtn();
						}
					});
				}
			}
		}.start();
	}
	

	public void updateOnlineStatuses(ArrayList<VSmartOnlineStatus> statuses)
	{
		// The adapter gets the statuses on the caller's thread, and the redraw is queued through
		// mHandler.
		mStreamAdapter.setupOnlineUsers(statuses);
		mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
	}
	
	private ArrayList<VSmartOnlineStatus> getOnlineList(JSONObject itemObject)
	{
		// Parses the users array into statuses and skips entries equal to one already added. A
		// missing key or wrong type anywhere returns null rather than a partial list.
		try
		{
			ArrayList<VSmartOnlineStatus> onlineList = new ArrayList<VSmartOnlineStatus>();
			
			JSONArray array = itemObject.getJSONArray("users");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject c = array.getJSONObject(i);  
				
				long id = c.getLong("id");
				long user_id = c.getLong("user_id");
				String section_id = c.getString("section_id");
				String socket_id = c.getString("socket_id");
				String device_id = c.getString("device_id");
				String model = c.getString("model");
				String platform = c.getString("platform");
				String type = c.getString("type");
				String username =c.getString("username");
				
				VSmartOnlineStatus item = new VSmartOnlineStatus(id, user_id, section_id, socket_id, device_id, model, platform, type, username);	
	
				Log.d("TEST","***** VibeVSmartSocialStreamActivity.getOnlineList().Duplicate: " + onlineList.contains(item));		
			    if(!onlineList.contains(item))
			    	onlineList.add(item);
			}
			
			return onlineList;
		}
		catch(Exception e)
		{
			Log.d("TEST", "***** VibeVSmartSocialStreamActivity.getOnlineList().parse: Exception *****");
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	private ArrayList<VSmartStreamSocketItem> getSocketItems(JSONObject itemObject)
	{
		// Parses the users array of a socket payload. Empty strings for group, parent and emoticon
		// ids become 0, and the avatar, icon and thumbnail paths get the domain base URL in front.
		// Any missing key or bad value returns null.
		try
		{
			ArrayList<VSmartStreamSocketItem> SocketItems= new ArrayList<VSmartStreamSocketItem>();
			
			JSONArray array = itemObject.getJSONArray("users");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject c = array.getJSONObject(i); 
				
				long id = c.getLong("id");
				long user_id = c.getLong("user_id");
				
				long group_id =0;
				// get returns the raw value, so getLong runs only when the field is not exactly
				// the empty string.
				if(!c.get("group_id").equals(""))
					group_id = c.getLong("group_id");
				
				long parent_id = 0;
				if(!c.get("parent_id").equals(""))
					parent_id = c.getLong("parent_id");
				
				long emoticon_id = 0;
				if (!c.get("emoticon_id").equals(""))
					emoticon_id = c.getLong("emoticon_id");
				
				String message = "";
				if(!c.getString("message").equals(JSONObject.NULL))
					message = c.getString("message");
				
				String avatar = VibeConstants.getDomainBaseURL(this)+c.getString("avatar");
				String first_name = c.getString("first_name");
				String last_name = c.getString("last_name");
				
				String type = "";
				if(!c.getString("type").equals(JSONObject.NULL))
					type = c.getString("type");
				
				String date_created = c.getString("date_created");
				String date_modified = c.getString("date_modified");
				
				String icon_url = "";
				if(!c.getString("icon_url").equals(JSONObject.NULL))
					icon_url = VibeConstants.getDomainBaseURL(this)+c.getString("icon_url");
				
				String msg_type = "";
				if(!c.getString("msg_type").equals(JSONObject.NULL))
					msg_type = c.getString("msg_type");
				
				String variantTitle = "";
				if(!c.getString("b_title").equals(JSONObject.NULL))
					variantTitle =	c.getString("b_title");
				
				String description = "";
				if(!c.getString("description").equals(JSONObject.NULL))
					description = c.getString("description");
				
				String canonicalUrl = "";
				if(!c.getString("canonicalUrl").equals(JSONObject.NULL))
					canonicalUrl = c.getString("canonicalUrl");
				
				String thumb_img = "";
				if(!c.getString("thumb_img").equals(JSONObject.NULL))
					thumb_img = VibeConstants.getDomainBaseURL(this)+c.getString("thumb_img");
				
				String image = "";
				if(!c.getString("image").equals(JSONObject.NULL))
					image = c.getString("image");
				
				String url = "";
				if(!c.getString("url").equals(JSONObject.NULL))
					url = c.getString("url");
				
				String icon_text = "";
				if(!c.getString("icon_text").equals(JSONObject.NULL))
					icon_text = c.getString("icon_text");
				
				// is_deleted must be read as an int; only 1 means deleted.
				boolean is_deleted = c.getInt("is_deleted") == 1;
					
				boolean hasImage = false;
				
				if(!c.getString("is_image").equals(JSONObject.NULL))
					hasImage = c.getString("is_image").equalsIgnoreCase("yes");
				
				boolean hasVideo = false;
				
				if(!c.getString("is_video").equals(JSONObject.NULL))
					hasVideo = c.getString("is_video").equalsIgnoreCase("yes");
				
				VSmartStreamSocketItem item = new VSmartStreamSocketItem(id, user_id, group_id, parent_id, emoticon_id, icon_text, icon_url, avatar, first_name, last_name, message, type, msg_type, description, canonicalUrl, thumb_img, image, variantTitle, url, date_modified, date_created, hasVideo, hasImage, is_deleted);
				Log.d("TEST","***** VibeVSmartSocialStreamActivity.setupSocketIO().Duplicate: " + SocketItems.contains(item));		
				
				// Items equal to one already parsed are dropped, so the first copy wins.
				if(!SocketItems.contains(item))
			    	SocketItems.add(item);
				 

			}
			
			return SocketItems;
		}
		catch(Exception e)
		{
			Log.d("TEST", "***** VibeVSmartSocialStreamActivity.getSocketItems().parse: Exception *****");
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	public void updateStreamItems(ArrayList<VSmartStreamSocketItem> SocketItems)
	{
		// Dispatches each socket item by type, ignoring case; other types are skipped. All merges
		// change mStreamItems in place before the adapter gets it again and a redraw is queued.
		for (VSmartStreamSocketItem item : SocketItems) 
		{
			if(item.getType().equalsIgnoreCase("message"))
			{
				addSocketItemToMessages(item);
			}
			else if(item.getType().equalsIgnoreCase("comment"))
			{
				addSocketItemToComments(item);
			}
			else if(item.getType().equalsIgnoreCase("message_likes"))
			{
				updateMessageLikes(item);
			}
			else if(item.getType().equalsIgnoreCase("comment_likes"))
			{
				updateCommentLikes(item);
			}
		}
		
		Log.d("TEST","----->>>>> mStreamItems2: " + mStreamItems.size());
		Log.d("TEST"," ");
		
		mStreamAdapter.setStreamItems(mStreamItems);
		mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
	}
	
	private void addSocketItemToMessages(VSmartStreamSocketItem item )
	{
	
		// Messages for other groups are ignored. Matching is by the item's equals: an unknown live
		// item is appended at the end, a known one is removed when deleted, and otherwise the
		// newly built item replaces it whole rather than having fields updated.
		if(item.getGroupId() == group_id){
			
			// The current date comes from mFormat, so merged items carry today's date in the
			// month, day, year form.
			VSmartStreamItem streamItem = new VSmartStreamItem(item.getId(), item.getUserId(), item.getGroupId(), item.getEmoticonId(), 0, item.getTitle(), item.getMessage(), item.getAvatar(), "", item.getFirstName(), item.getLastName(), item.getDateCreated(), item.getDateModified(), mFormat.format(new Date()),item.getIconUrl(),item.getIconText(),false,item.isDeleted(),false,null,null,null);
			streamItem.setSocketItem(item);
			
			if(!mStreamItems.contains(streamItem)){
				
				Log.d("TEST","----->>>>> DO NOT EXIST!!!!");
				
				// a deleted item that is not in the list has nothing to remove
				if(!streamItem.isDeleted()){
					mStreamItems.add(streamItem);
				}
				
			}else{
				
				Log.d("TEST","----->>>>> EXIST!!!!");
				Log.d("TEST","----->>>>> MSG TYPE: "+item.getMsgType());
				if(streamItem.isDeleted()){
					mStreamItems.remove(mStreamItems.indexOf(streamItem));
				}else{
					mStreamItems.set(mStreamItems.indexOf(streamItem), streamItem);
				}
			}
			
			Log.d("TEST","----->>>>> NEW mSG: "+streamItem.getMessage());
		
		}
	}
	
	private void addSocketItemToComments(VSmartStreamSocketItem item)
	{
		// The probe carries only the parent id, so finding the parent relies on equals comparing
		// ids. Comments on posts not loaded here are dropped.
		VSmartStreamItem probe = new VSmartStreamItem();
		probe.setId(item.getParentId());

		if(!mStreamItems.contains(probe))
			return;
		VSmartStreamItem parentItem = mStreamItems.get(mStreamItems.indexOf(probe));
		
		VSmartStreamItem.Comment itemComm = new VSmartStreamItem.Comment(item.getId(),item.getUserId(),item.getParentId() , item.getMessage(), item.getDateCreated(),item.getDateModified(), "",item.getAvatar(),item.getFirstName(),item.getLastName(), mFormat.format(new Date()),new ArrayList<VSmartStreamItem.Like>(),item.isDeleted(),false);
		
		
		// A comment not yet stored is appended, or ignored when deleted. A stored comment is
		// removed when deleted, or else keeps its object and gets the new text, modified date and
		// current date.
		if(!parentItem.getComments().contains(itemComm))
		{
			if(itemComm.isDeleted()){
				// Removing a comment that is not in the list changes nothing.
				parentItem.getComments().remove(itemComm);
			}else{
				parentItem.getComments().add(itemComm);
			}
				
			// The open comment dialog is refreshed only when it shows this parent post.
			if(mCommentDialog.isShowing() && mItemForComment.getId() == item.getParentId())
			{
				mCommentAdapter.setComments(parentItem.getComments());
				mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
			}

		}
		else
		{
			
			if(itemComm.isDeleted()){

				parentItem.getComments().remove(parentItem.getComments().indexOf(itemComm));
				
			}else{
				
				VSmartStreamItem.Comment storedComm = parentItem.getComments().get(parentItem.getComments().indexOf(itemComm));
				storedComm.setComment(itemComm.getComment());
				storedComm.setDateModified(itemComm.getDateModified());
				storedComm.setCurrentDate(mFormat.format(new Date()));
				itemComm = storedComm;
			}
		}
		
		// After a removal indexOf gives -1 and the write-back is skipped; otherwise the stored or
		// new comment is written back at its own index.
		int pos =  mStreamItems.indexOf(probe);
		int posItem = parentItem.getComments().indexOf(itemComm);
		
		if(posItem >= 0)
			mStreamItems.get(pos).getComments().set(posItem, itemComm);
		
		
	}
	
	private void updateMessageLikes(VSmartStreamSocketItem item)
	{
		// Handles likes on posts, finding the post through an id-only probe and returning when it
		// is not loaded.
		VSmartStreamItem itemNew = new VSmartStreamItem();
		itemNew.setId(item.getParentId());
		
		final int pos = mStreamItems.indexOf(itemNew);
		if(pos < 0)
			return;
	
		VSmartStreamItem.Like postLike = new VSmartStreamItem.Like(item.getId(), item.getUserId(), item.getParentId(), "", item.getDateCreated(),item.getDateModified(), "",item.getAvatar(),item.getFirstName(), item.getLastName(), false,item.isDeleted());

		// A deleted like is removed by id. A live like is added only if that user has no like yet
		// on the post, so a second like event from the same user is ignored even when its like id
		// is new.
		if(postLike.isDeleted())
		{
			ArrayList<VSmartStreamItem.Like> postLikes = mStreamItems.get(pos).getPostLikes();
			for (int i = 0; i < postLikes.size(); i++) {
				
				if(postLikes.get(i).getId() == postLike.getId()){
					postLikes.remove(i);
				}
			}
		}
		else
		{
			boolean exist = false;
			
			ArrayList<VSmartStreamItem.Like> streamItems = mStreamItems.get(pos).getPostLikes();
			for (VSmartStreamItem.Like reaction : streamItems) {
				
				if(reaction.getUserId() == postLike.getUserId()){
					exist = true;
					break;
				}
			}
			
			if(!exist){
				mStreamItems.get(pos).getPostLikes().add(postLike);
			}
		}
		
		// If the people dialog is open, it is refreshed on the main thread with this post's likes.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(peopleDlg != null && peopleDlg.isShowing()){
					
					peopleLikeAdapter.setLikeItems(mStreamItems.get(pos).getPostLikes());
				}
				
			}
		});
		
	}
	
	private void updateCommentLikes(VSmartStreamSocketItem item)
	{
		// Walks every post looking for the comment, matched by id through a probe. A known like id
		// returns early unless it is deleted, in which case it is removed; a new live like is
		// appended with fixed user type and name texts.
		VSmartStreamItem.Comment cmtNew = new VSmartStreamItem.Comment();
		cmtNew.setId(item.getParentId());
		
		for (VSmartStreamItem vSmartStreamItem : mStreamItems) 
		{
			ArrayList<VSmartStreamItem.Comment> mComments = vSmartStreamItem.getComments();
			
			if(mComments.contains(cmtNew))
			{
				int postLikePos = mComments.indexOf(cmtNew);
				
				ArrayList<VSmartStreamItem.Like> mLikes = mComments.get(postLikePos).getCommentLikes();
				
				for (VSmartStreamItem.Like like : mLikes) 
				{
					if(like.getId() == item.getId())
					{
						// the like is already known, nothing to update
						if(!item.isDeleted())
							return;
						
						// Removing inside the for-each loop is followed at once by break, so the
						// iterator is not advanced after the change.
						mLikes.remove(like);
						break;
					}
				}
				
				if(!item.isDeleted())
				{
					VSmartStreamItem.Like like = new VSmartStreamItem.Like(item.getId(), item.getUserId(), item.getParentId(), "no usertype", item.getDateCreated(), item.getDateModified(), "no username", item.getAvatar(), item.getFirstName(), item.getLastName(), false, false);
					mLikes.add(like);
				}
			}
			
			// When the open comment dialog belongs to the post being visited, its list is
			// refreshed and the walk stops at that post.
			if(mItemForComment != null && mItemForComment.getId() == vSmartStreamItem.getId() && mCommentDialog.isShowing())
			{
				mCommentAdapter.setComments(mComments);
				mHandler.sendEmptyMessage(MSG_REFRESH_COMMENT_LIST);
				break;
			}
		}
	}
	
	private void showPeopleLikeDialog(ArrayList<Like> streamLikes)
	{

		// Builds a new adapter and dialog on each call and keeps them in fields, so
		// updateMessageLikes can refresh the dialog while it shows.
		peopleLikeAdapter = new VsmartPeopleLikeAdapter(VibeVSmartSchoolStreamActivity.this, new  ArrayList<Like>());
		peopleDlg = new VibeDialog(this);
		
		peopleDlg.hideButtons();
		peopleDlg.setCancelable(true);
		peopleDlg.setTitleText(getString(R.string.label_people_who_likes));
		
		GridView mGrid = new GridView(this);
		// Two columns, with 7 of spacing between cells and 5 of padding around the grid.
		mGrid.setNumColumns(2);
		mGrid.setPadding(5, 5, 5, 5);
		mGrid.setVerticalSpacing(7);
		mGrid.setHorizontalSpacing(7);
		mGrid.setAdapter(peopleLikeAdapter);
		peopleDlg.setBody(mGrid);
		
		peopleLikeAdapter.setLikeItems(streamLikes);
		
		if(!peopleDlg.isShowing()){
			peopleDlg.show(); 
		} 	
	}

	@Override
	public void onBackPressed() {
		
		// Logs the exit with the ids from the extras, opens the home screen and finishes this one
		// before the default back handling runs.
		userLogAPI.postLogActivities(userId, module_id, "back to home page via ANDROID");
		startActivity(new Intent(this, VSmartHomeActivity.class));
		this.finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		super.onBackPressed();
	}
	
	public void hideProfileInfo()
	{
		// Stores the hidden state through a new profile object before hiding the view.
		new VibeVSmartProfile(this).setProfileVisibility(false);
		mProfileView.hideProfile();
	}
	
	public void showProfileState()
	{
		// Applies the stored profile flag to the visibility setting, then shows the view whatever
		// that flag is.
		new VibeVSmartProfile(this).setProfileVisibility(new VibeVSmartProfile(this).getProfileFlag());
		mProfileView.showProfile();
	}
	
	@Override
	public void onAfterExecute(int id) {
		
		// Runs after each HTTP call. Notifications are broadcast from the local database, and
		// announcements end the loading state and give the adapter the list that
		// onHttpClientResponse last stored.
		switch(id){
		
			case VibeVSmartAPI.GET_NOTIFICATIONS:
				broadcastNotification();
				break;
			case VsmartSchoolStreamAPI.ANNOUNCEMENTS:
				hideLoading();
				mHandler.sendEmptyMessage(MSG_REFRESH_LISTVIEW);
				mListView.onRefreshComplete();
				mAnnoucementAdapter.setAnnouncementItems(mAnnouncements);
				break;
		}
	}

	@Override
	public void onBeforeExecute(int id) {
		switch(id){
		
		case VsmartSchoolStreamAPI.ANNOUNCEMENTS:
			// Only the announcements request shows the loading bar here; the stream load shows it
			// itself.
			showLoading();
			break;
		}
		
	}

	@Override
	public void onHttpClientErrorException(int id, Exception e) {

		Log.d("TEST",""+e.getMessage());
		
		// Any failing request ends pull-to-refresh and shows the exception message as a toast.
		mListView.onRefreshComplete();
		
		ToastHandler.ShowToast(this, e.getMessage());
	}

	@Override
	public void onHttpClientResponse(int id, JSONObject result) {
		
		switch(id){
		
			case VibeVSmartAPI.GET_NOTIFICATIONS:
				// dbNotif exists only when startNotificationService took the branch for profiles
				// that are not version 2.1.
				dbNotif.saveNotification(getApplicationContext(), result, false);
				break;
			case VsmartSchoolStreamAPI.ANNOUNCEMENTS:
				Log.d("TEST", result.toString());
				// Stored here and passed to the adapter in onAfterExecute.
				mAnnouncements = schoolApi.getAnnouncements(result);
				break;
		}
	}

	/**
	* Methods in interface IComment
	*/
	
	@Override
	public void onCommentDeleted(Comment comment) {

		deleteComment(comment);
	}

	@Override
	public void onStarClicked(boolean isUnLike,Comment comment, Like like) {
		
		// For comments, likes are sent with message set to false and unlikes use the like's id.
		if(isUnLike){
			unlikePost(like.getId());
		}else{
			likePost(comment.getId(),false);
		}
	}

	@Override
	public void onEditClicked(long commentId, String editedString) {

		// The edited text is sent as given; the watchers do not check it, because it does not pass
		// through the comment box.
		editComment(commentId,editedString);
	}
	
	/*
	 Stream options listener
	*/
	
	 
	@Override
	public void onItemEditClicked(VSmartStreamItem item) {
		
		showEditPostDialog(item);
	}

	@Override
	public void onItemDeleteClicked(VSmartStreamItem item) {
		
		deleteMessage(item);
	}

	@Override
	public void onStarClicked(boolean isUnLike,VSmartStreamItem item, Like like) {
		
		starClick(isUnLike, item, like);
	}

	@Override
	public void onCommentClicked(final VSmartStreamItem item) {
		
		showCommentDialog(item);
	}

	@Override
	public void onItemAddToNoteClicked(VSmartStreamItem item) {

		// Opens the note screen with the book list and the post's message and title to add as a
		// note.
		Intent intent = new Intent(this, VibeVSmartNoteActivity.class);
		intent.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
		intent.putExtra("add_stream_to_note", true);
		intent.putExtra("stream_to_add", item.getMessage());
		intent.putExtra("stream_title", item.getTitle());
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	@Override
	public void onLikeLabelClicked(ArrayList<VSmartStreamItem.Like> streamLikes) {
		
		showPeopleLikeDialog(streamLikes);
	}
	
	@Override
    protected void onDestroy() {
      
        super.onDestroy();
        // Unregisters the shortcuts view's notification handler when that view is still found.
        VSmartShortcutsView shoView = (VSmartShortcutsView)findViewById(R.id.vsmart_shortcuts);
        if(shoView!=null){
          shoView.unregisterNotifHandler();
        }
    }

	@Override
	public VibeStreamItemView getItemView(int position) {
		// This activity provides no item view and always reports position 0 as selected.
		return null;
	}

	@Override
	public int getSelectedItem() {
		return 0;
	}

	@Override
	public void setSelectedItem(int position) {
		
	}
	/*
	 NOTIFICATIONs
	 */
	public void broadcastNotification(){
		
		// An empty or non-numeric user id stops here. Otherwise the stored notifications are read
		// once, and their unseen count is worked out for the badge and again for the broadcast.
		if(!mVSmartProfile.getUserID().equalsIgnoreCase("")){
	  	   
	  	   int userid = 0;
	  	   
	  	   try{ 
	  		   userid = Integer.parseInt(mVSmartProfile.getUserID());
	  	   
	  	   }catch(NumberFormatException e){
	  		   return;
	  	   }
	  	   
	  	   ArrayList<Notification>notifications = dbNotif.getNotification(userid);
	        
	        setBadge(getApplicationContext(), NotificationUtil.countNotSeen(notifications));
	        publishResults(notifications, NotificationUtil.countNotSeen(notifications));
	   }else{
		   Log.d("TEST", "***** NOTIFICATION PREFERENCES is NULL ******");
	   }
	   
	}
	
	private void setBadge(Context context, int count) {
		
		// Broadcasts the count with this package and its launcher activity, and does nothing when
		// no launcher activity of this package is found.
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
	     
		// Asks for every launcher activity and returns the first whose package matches this app's
		// package name, ignoring case, or null if none matches.
		PackageManager pm = context.getPackageManager();
	     
	 
	     Intent intent = new Intent(Intent.ACTION_MAIN);
	     
	 
	     intent.addCategory(Intent.CATEGORY_LAUNCHER);
	     
	 
	     List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
	     
	 
	     for (ResolveInfo resolveInfo : resolveInfos) {
	         String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
	         if (pkgName.equalsIgnoreCase(context.getPackageName())) {
	             return resolveInfo.activityInfo.name;
	         }
	     }
	     return null;
	 }
	
	/**
	 * This broadcasts the unseen count and the full list under the action
	 * "org.velvalio.vsmart", for this app's own receivers registered on it.
	 */
	private void publishResults(ArrayList<Notification> list, int tally) {
	     
		Intent intent = new Intent("org.velvalio.vsmart");
		intent.setPackage(getPackageName());
	     
	     intent.putExtra("notif_count", tally);
	     // Sent as a parcelable list, so the Notification type must be Parcelable for this call to
	     // compile.
	     intent.putParcelableArrayListExtra("notif_list", list);
	     sendBroadcast(intent);
	}

}
