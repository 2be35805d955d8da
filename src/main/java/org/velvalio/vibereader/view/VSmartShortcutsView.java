/*
 * Drives a bottom shortcut bar whose buttons open a calendar dialog, an idea pad dialog and a
 * people dialog, return to the home screen, or show the notification list. A host must call setup
 * once the bar's child views exist. Setup reads the signed-in profile, picks a notification
 * handler by profile version, starts the bad-word fetch and wires the bar buttons to the shared
 * onClick dispatcher, which later also serves the idea pad and people tab buttons the dialogs
 * register. Network work runs on plain threads, AsyncTasks or API callbacks that store results in
 * fields and post message codes to mHandler, which builds dialogs and shows errors on its own
 * thread. Idea pad items are read and written through VSmartIdeaPadDB, and the people profile view
 * animates a completion wheel from a separate thread.
 */
package org.velvalio.vibereader.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeDashboardActivity;
import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.api.VSmartShortcutsAPI;
import org.velvalio.vibereader.api.VSmartStreamAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VSmartIdeaPadDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.handlers.VibeNotificationHandler;
import org.velvalio.vibereader.logic.VibeDownloader;
import org.velvalio.vibereader.model.VSmartIdeaPadItem;
import org.velvalio.vibereader.model.VSmartSection;
import org.velvalio.vibereader.model.VSmartStreamMessage;
import org.velvalio.vibereader.model.VSmartUser;
import org.velvalio.vibereader.model.VSmartUserGroup;
import org.velvalio.vibereader.model.VSmartUserProfile;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.model.VibeVsmartBadWords;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VSmartCalendarDialogAdapter;
import org.velvalio.vibereader.view.adapter.VSmartIdeaPadDialogAdapter;
import org.velvalio.vibereader.view.adapter.VSmartPeopleDialogAdapter;
import org.velvalio.vibereader.view.adapter.VSmartSectionsDialogAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.calendar.Event;
import org.velvalio.vsmart.module.dashboard.DashboardModule;
import org.velvalio.vsmart.module.notification_v2_5.NotificationHandler;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;

import symevia.helper.httpclienthelper.HttpClientInterface;

/*
* Shortcuts (calendar, people, idea pad) bar
*/

public class VSmartShortcutsView extends LinearLayout implements View.OnClickListener {
	/**
	 * None of the constructors reads the profile or wires listeners. setup must run before any
	 * click or dialog method, because those use mContext, profile and user_id, which are set
	 * there.
	 */
	public VSmartShortcutsView(Context context) {
		super(context);
	}

	public VSmartShortcutsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VSmartShortcutsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/***************************** VARIABLE DECLARATION *****************************/

	private LinearLayout mCalendarShortcut;
	private LinearLayout mIdeaPadShortcut;
	private LinearLayout mPeopleShortcut;

	/**
	 * A new dialog instance is built on every open. These fields hold only the latest one, which
	 * the dismiss and Back handling refer to.
	 */
	private Dialog mCalendarDialog;
	private Dialog mPeopleDialog1;
	private Dialog mIdeaPadDialog;

	/**
	 * These views belong to the latest idea pad dialog and are reassigned each time showIdeaPad
	 * runs. The three view-mode methods toggle them together.
	 */
	private LinearLayout mIdeaButtonsParent;
	private Button mClear;
	private Button mSave;
	private Button mIdea;
	private Button mRecent;
	private Button mAction;
	private Button mBack;
	private Button mDismiss;

	/**
	 * These are the tab row and tabs of the latest people dialog. The active tab is shown with
	 * pressed false and blue text; the other tabs have pressed true and white text.
	 */
	private LinearLayout mHeaderButtonParent;
	private Button mAllPeople;
	private Button mClassmates;
	private Button mTeachers;

	/**
	 * The wheel and the thread that animates it. initProgress replaces the thread, and the loop
	 * keeps running only while it is still the current thread, so volatile lets an older thread
	 * see that it has been replaced.
	 */
	private ProgressWheel mProfileCompProgress;
	private volatile Thread mProfileCompProgThread;
	
	private ScrollView mPeopleProfile;
	private ImageView mPeopleProfileImg;
	private VibeLruCache mLruCache;
	private TextView mPeopleProfileName;
	private TextView mPeopleProfCompTitle;
	private TextView mPeopleProfCompPercent;
	private TextView mPeopleSocialActTitle;
	private TextView mPeopleProfilePos;
	private TextView mPeopleProfilePostedTopics;
	private TextView mPeopleProfileRepliedTopics;
	private TextView mPeopleProfileLikedByMe;
	private TextView mPeopleProfileReceivedLikes;

	private ListView mSectionListView;
	private ListView mPeopleListView;
	private PullToRefreshListView mPullRefreshListView;
	private VSmartCalendarDialogAdapter mCalendarAdapter;
	private VSmartPeopleDialogAdapter mPeopleAdapter;
	private VSmartSectionsDialogAdapter mSectionsAdapter;
	
	/**
	 * The idea text length as last reported by the TextWatcher. addIdeaToNotes compares it with
	 * the 5000 character limit that the counter label shows.
	 */
	private int mCharCount;
	private TextView mFontLabel;
	private SeekBar mFontSeekBar;
	private EditText mIdeaEditText;
	private TextView mWords;
	private TextView mChars;
	private ListView mIdeaList;
	private VibeSlidingDrawer mIdeaDrawer;
	private VSmartIdeaPadDialogAdapter mIdeaListAdapter;
	/**
	 * The idea picked in the Recent list. saveIdea and the drawer's notes, email, post and delete
	 * actions act on this item, so a list click must set it first.
	 */
	private VSmartIdeaPadItem mIdeaToSave;

	/**
	 * One instance built in setupData serves the bad-word fetch, the group lookup and message
	 * posting.
	 */
	private VSmartStreamAPI api;
	
	/**
	 * Parsed once from the profile in setupData and used as the owner id for calendar, people and
	 * idea pad queries.
	 */
	private int user_id;
	private VibeShelfBookListWrapper mShelfBookListWrapper;

	private VibeVSmartProfile profile;
	/**
	 * The signed-in user's position. Matched case-insensitively against "teacher", it switches the
	 * people dialog to the section-first flow.
	 */
	private String position;

	/**
	 * The group a Stream post goes to. postToSS sets it to the first group the server returns and
	 * marks that group selected.
	 */
	private VSmartUserGroup mCurrGroup;
	/**
	 * Starts as an empty list, so hasBadWord finds nothing until the async fetch replaces it.
	 */
	private ArrayList<VibeVsmartBadWords> mBadWords;

	/**
	 * Written by the worker thread in showCalendar or by the refresh task, and read on the handler
	 * thread when the dialog is built.
	 */
	private ArrayList<Event> mEvents;

	/**
	 * mUsers holds every person from the last people fetch. The teacher and classmate lists and
	 * the sections come from the same API object once the response is parsed. mUsersBySection is
	 * rebuilt on each section click.
	 */
	private ArrayList<VSmartUser> mUsers;
	private ArrayList<VSmartUser> mUsersBySection;
	private ArrayList<VSmartUser> mUserTeachers;
	private ArrayList<VSmartUser> mUserClassmates;
	private ArrayList<VSmartUserGroup> mUserGroups;
	private ArrayList<VSmartSection> mSections;
	
	/**
	 * Filled in GetProfileTask's background step and read by initProgress, so the progress wheel
	 * always reflects the most recently fetched profile.
	 */
	private VSmartUserProfile mUserProfile;

	private Context mContext;

	/**
	 * Message codes for mHandler. Each value is distinct, and each selects one case of its switch.
	 */
	private static final int MSG_POST_STATUS = 4;
	private final int MSG_SHOW_ERROR = 0;
	private final int MSG_SHOW_CALENDAR = 1;
	private final int MSG_SHOW_PEOPLE = 2;
	private final int MSG_UPDATE_COMP_PERCENTAGE = 3;

	/**
	 * Worker threads write these strings just before they post a message. The handler reads them
	 * when the message is delivered, so a later write that lands before delivery shows the newer
	 * text.
	 */
	private String mToastMsg = "";
	private String mErrorMsg;

	/**
	 * The percentage shown beside the wheel, from 0 to 100, derived from the wheel's degree count.
	 */
	private int mProfileCompPercent;
	/**
	 * The run flag for the wheel thread. The people dialog's Back button clears it to stop an
	 * animation in progress.
	 */
	private volatile boolean runProgThread = false;

	/**
	 * Only one of these is created: mNotifHandler for version 2.1 profiles, notifHandler
	 * otherwise. The settings button and unregisterNotifHandler each check both.
	 */
	private VibeNotificationHandler mNotifHandler;
	private NotificationHandler notifHandler;
	
	/**
	 * Set once setupData finishes. It keeps setup from repeating the data and listener wiring, and
	 * it gates unregistering.
	 */
	private boolean isRegistered = false;

	/**
	 * The first call loads the profile data and wires the bar buttons. Later calls only replace
	 * the shelf wrapper that addToNotes passes on to the note screen.
	 */
	public void setup(Context mContext, VibeShelfBookListWrapper wrapper) {
		this.mShelfBookListWrapper = wrapper;

		if(!isRegistered){
			setupData(mContext);
			setupShortCutButtons();
		}
		
	}
	
	/**
	 * Stores the context, loads the profile and the image cache, creates the notification handler
	 * and starts the bad-word fetch.
	 */
	private void setupData(Context mContext){
		this.mContext = mContext;
		profile = new VibeVSmartProfile(mContext);
		// The profile's user id must be numeric; otherwise parseInt throws and setup stops before
		// isRegistered is set.
		user_id = Integer.parseInt(profile.getUserID());
		position = profile.getPosition();

		VibeGUIUtility.initToast(mContext);
		mLruCache = new VibeLruCache(mContext, R.drawable.profile_pic);
		// The second branch casts the host context. It must implement NotificationListener, and if
		// it implements OnHomeActivityListener it must also be a VSmartHomeActivity.
		if(profile.isVersion2_1()) {
			mNotifHandler = new VibeNotificationHandler(mContext, user_id);
		} else {
			if(getContext() instanceof DashboardModule.OnHomeActivityListener) {
				notifHandler = new NotificationHandler(mContext, (VSmartHomeActivity)getContext(), (NotificationListener)getContext());
			} else {
				notifHandler = new NotificationHandler(mContext, (NotificationListener)getContext());
			}
		}

		mBadWords = new ArrayList<VibeVsmartBadWords>();
		api = new VSmartStreamAPI(this.mContext);
		// The fetch is asynchronous. Posts made before the callback arrives are checked against
		// the empty list.
		api.getBadWords(new VSmartStreamAPI.IBadWords() {

			@Override
			public void BadWords(ArrayList<VibeVsmartBadWords> badwords) {
				Log.d("TEST", "BAD WORD COUNT: "+badwords.size());
				mBadWords = badwords;
			}

		});
		
		// Set last, so a setupData that throws part way through leaves the flag false and a later
		// setup call tries again.
		isRegistered = true;
	}

	/**
	 * The ids are looked up among this layout's children and used with no null check, so the bar
	 * layout must contain all five of them.
	 */
	private void setupShortCutButtons(){
		mCalendarShortcut = (LinearLayout)findViewById(R.id.lwr_bar_calender);
		mIdeaPadShortcut = (LinearLayout)findViewById(R.id.lwr_bar_notification);
		mPeopleShortcut = (LinearLayout)findViewById(R.id.lwr_bar_profile);

		mCalendarShortcut.setOnClickListener(this);
		mIdeaPadShortcut.setOnClickListener(this);
		mPeopleShortcut.setOnClickListener(this);

		// Home and settings are wired without being kept in fields, because onClick tells them
		// apart by id alone.
		findViewById(R.id.lwr_bar_home).setOnClickListener(this);

		findViewById(R.id.lwr_bar_settings).setOnClickListener(this);
	}

	/***************************** HANDLERS *****************************/

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		// This handler binds to the looper of the thread that builds the view. Worker threads post
		// codes here, so dialogs, toasts and text updates run on that thread.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Each case that ends a load also hides the progress dialog that showCalendar,
			// showPeople or postToSS2 opened.
			case MSG_SHOW_ERROR:
				VibeGUIUtility.showToast(mContext, mErrorMsg);
				VibeGUIUtility.hideProgressDialog(mContext);
				break;

			case MSG_SHOW_CALENDAR:
				showCalendarDialog();
				VibeGUIUtility.hideProgressDialog(mContext);
				break;

			case MSG_SHOW_PEOPLE:
				showPeopleDialog();
				VibeGUIUtility.hideProgressDialog(mContext);
				break;

			// Posted once per degree by the wheel thread, it copies the latest computed percentage
			// into the label.
			case MSG_UPDATE_COMP_PERCENTAGE:
				mPeopleProfCompPercent.setText(""+mProfileCompPercent);
				break;

			case MSG_POST_STATUS:
				VibeGUIUtility.showDialog(mContext, "Post Status", mToastMsg);
				VibeGUIUtility.hideProgressDialog(mContext);
				break;
			}
		}
	};

	/**
	 * Runs when the calendar list is pulled to refresh. It fetches the events again off the main
	 * thread and hands them to the open dialog's adapter.
	 */
	private class GetCalendarDataTask extends AsyncTask<Void, Void, ArrayList<Event>> {

		@Override
		protected ArrayList<Event> doInBackground(Void... params) {
			VSmartShortcutsAPI api = new VSmartShortcutsAPI(mContext);
			return api.getCalendarEvents(user_id);
		}

		@Override
		protected void onPostExecute(ArrayList<Event> result) {
			// The new list replaces mEvents and the adapter's data together. onRefreshComplete
			// then hides the pull-to-refresh spinner.
			mEvents = result;
			mCalendarAdapter.setEvents(mEvents);
			mCalendarAdapter.notifyDataSetChanged();

			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches a person's profile statistics after a people list click. params[0] is the person's
	 * id, and params[1] is only logged.
	 */
	private class GetProfileTask extends AsyncTask<String, Void, VSmartUserProfile> {
		@Override
		protected VSmartUserProfile doInBackground(String... params) {
			Log.d("TEST", "USERID: "+params[0]+" - "+params[1]);
			VSmartShortcutsAPI api = new VSmartShortcutsAPI(mContext);
			// The id comes from the clicked person, but the position passed is always the
			// signed-in profile's own position.
			mUserProfile = api.getUserProfile(Integer.parseInt(params[0]), profile.getPosition());
			return mUserProfile;
		}

		@Override
		protected void onPostExecute(VSmartUserProfile result) {
			Log.d("TEST", "[VSmartShortcutsView GetProfileTask onPostExecute] mPeopleProfCompPercent: "+result.getProfile().getInfo_percentage());
			Log.d("TEST", "[VSmartShortcutsView GetProfileTask onPostExecute] mPeopleProfilePostedTopics: "+result.getStatistics().getCountPosted());
			Log.d("TEST", "[VSmartShortcutsView GetProfileTask onPostExecute] mPeopleProfileRepliedTopics: "+result.getStatistics().getCountReplied());
			Log.d("TEST", "[VSmartShortcutsView GetProfileTask onPostExecute] mPeopleProfileLikedByMe: "+result.getStatistics().getCountLiked());
			Log.d("TEST", "[VSmartShortcutsView GetProfileTask onPostExecute] mPeopleProfileReceivedLikes: "+result.getStatistics().getCountReceivedLikes());

			// The percentage and the four counts are applied as text strings straight from the
			// response.
			mPeopleProfCompPercent.setText(result.getProfile().getInfo_percentage());
			mPeopleProfilePostedTopics.setText(result.getStatistics().getCountPosted());
			mPeopleProfileRepliedTopics.setText(result.getStatistics().getCountReplied());
			mPeopleProfileLikedByMe.setText(result.getStatistics().getCountLiked());
			mPeopleProfileReceivedLikes.setText(result.getStatistics().getCountReceivedLikes());

			// initProgress reads mUserProfile, which was set in doInBackground, and must build the
			// thread before animateProgress starts it.
			initProgress();
			animateProgress();
		}
	}

	/********************************** CLICK EVENTS **********************************/

	
	@Override
	public void onClick(View v) {
		// One listener serves the bar, the idea pad buttons, the drawer actions and the people
		// tabs, since each of those views registers this instance.
		switch (v.getId()) {
		
		///// SHORTCUT MENU /////
		case R.id.lwr_bar_calender:
			showCalendar();
			break;

		case R.id.lwr_bar_notification:
			showIdeaPad();
			break;

		case R.id.lwr_bar_profile:
			showPeople();
			break;

			
		// Resets the module id to 0. A home activity host switches to its dashboard in place; any
		// other host starts the home activity, finishes itself and fades between the two.
		case R.id.lwr_bar_home:
			profile.setModuleId(0);
			if(mContext instanceof VSmartHomeActivity) {
				((VSmartHomeActivity) mContext).goToDashboard();
			} else {
				Intent i = new Intent(mContext, VSmartHomeActivity.class);
				((Activity) mContext).startActivity(i);
				((Activity) mContext).finish();
				((Activity) mContext).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
			break;
		// Opens the list from whichever notification handler setupData created. Neither exists
		// before setup runs.
		case R.id.lwr_bar_settings:
			if(profile.isVersion2_1()) {
				if(mNotifHandler != null) {
					mNotifHandler.showNotificationList();
				}
			} else {
				if(notifHandler != null){
		            notifHandler.showNotificationList();
				}
			}
			break;

		///// IDEA PAD VIEW /////
		case R.id.idea_pad_idea:
			// The Idea button opens the empty editor and the Recent button shows the saved list;
			// the labels on these view methods are swapped, as the code shows.
			showNewIdeaView();
			break;
		case R.id.idea_pad_recent:
			showIdeaListView();
			break;
		// Clearing the text fires the TextWatcher, which resets both counters to 0.
		case R.id.idea_pad_clear:
			mIdeaEditText.setText("");
			VibeGUIUtility.showToast(mContext, mContext.getResources().getString(R.string.msg_save_idea_cleared));
			break;
		case R.id.idea_pad_save:
			saveNewIdea();
			break;
		// The Action button slides the drawer of notes, email, post and delete actions open or
		// closed for the idea being edited.
		case R.id.idea_pad_action:
			mIdeaDrawer.animateToggle();
			break;
		// Back in edit mode saves the edited text into the selected idea before the list returns.
		case R.id.idea_pad_back:
			saveIdea();
			break;
		case R.id.idea_pad_dismiss:
			mIdeaPadDialog.dismiss();
			break;

		// IDEA PAD DRAWER ACTIONS
		case R.id.idea_pad_add_to_notes:
			// Each drawer action acts on mIdeaToSave, the idea last chosen from the list.
			addIdeaToNotes(mIdeaToSave);
			break;
		case R.id.idea_pad_email:
			emailIdea(mIdeaToSave);
			break;
		case R.id.idea_pad_post_to_ss:
			postToSS(mIdeaToSave);
			break;
		case R.id.idea_pad_delete:
			deleteIdea(mIdeaToSave);
			break;
		// Cancel only closes the drawer; the editor keeps its text.
		case R.id.idea_pad_cancel:
			if(mIdeaDrawer.isOpened()) {
				mIdeaDrawer.close();
			}
			break;

		///// PEOPLE VIEW /////
		case R.id.dialog_tab_all:
			// Tabs swap the people adapter's list between all people, classmates and teachers
			// without a new fetch.
			showAllPeople();
			break;
		case R.id.dialog_tab_classmates:
			showClassmates();
			break;
		case R.id.dialog_tab_teachers:
			showTeachers();
			break;
		default:
			break;
		}
	}
	/********************************** CLICK EVENTS **********************************/

	/********************************** SHORTCUTS **********************************/
	// SHORTCUTS - HOME

	private void startDashboardActivity() {
		// Builds a wrapper of all shelf books for the profile's user and opens the dashboard with
		// it under the "shelf_booklist_wrapper" key.
		VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
		VibeShelfBookListWrapper wrapper = new VibeShelfBookListWrapper(
				VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(profile.getUserID())));
		Activity curActivity = (Activity)mContext;
		Intent i = new Intent(curActivity, VibeDashboardActivity.class);
		i.putExtra("shelf_booklist_wrapper", wrapper);
		curActivity.startActivity(i);
		curActivity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		// The fade is requested before finish, so it applies to this switch of screens.
		curActivity.finish();
	}

	
	/*****************************
	 * @CALENDAR SHORTCUT
	 *****************************/
	public void showCalendar() {
		// Shows a loading dialog, then fetches the events on a plain thread. The result is sent
		// back through mHandler so that the dialog is built on the handler's thread.
		VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_loading));
		
		new Thread(){
			public void run() {
				// When offline, no request is made and the no-connection title is shown as the
				// error.
				if(VibeConnectionUtility.isOnline(mContext)){
					VSmartShortcutsAPI api = new VSmartShortcutsAPI(mContext);
					mEvents = api.getCalendarEvents(user_id);

					// A null result means the request failed, and the API's own error text is
					// shown instead of the dialog.
					if(mEvents != null){
						mHandler.sendEmptyMessage(MSG_SHOW_CALENDAR);
					} else {
						mErrorMsg = api.getErrorMessage();
						mHandler.sendEmptyMessage(MSG_SHOW_ERROR);
					}
				} else {
					mErrorMsg = mContext.getResources().getString(R.string.error_no_connection_title);
					mHandler.sendEmptyMessage(MSG_SHOW_ERROR);
				}
			};
		}.start();
	}

	/**
	 * Builds a fresh calendar dialog sized from the screen and fills it with mEvents, which
	 * showCalendar has already checked to be non-null.
	 */
	@SuppressLint("SimpleDateFormat")
	private void showCalendarDialog() {
		mCalendarDialog = new Dialog(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.vsmart_calendar_pop_up, null);

		// The screen height is used in landscape and the width in portrait. For example, an 800 px
		// wide portrait screen gives a width of 800.
		int width = VibeGUIUtility.getScreenHeight(mContext);
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			width = VibeGUIUtility.getScreenWidth(mContext);
		}

		LinearLayout mRoot = (LinearLayout)layout.findViewById(R.id.calendar_parent);
		// The dialog is 60% of that width, so 480 px for an 800 px width. The body is a 480 by 480
		// square.
		LayoutParams lp1 = new LayoutParams((int)((double)width*0.6), LayoutParams.WRAP_CONTENT);
		mRoot.setLayoutParams(lp1);
		int padding = VibeGUIUtility.getPXfromDP(mContext, 1);
		// One dp of padding on three sides and 15 dp at the bottom.
		mRoot.setPadding(padding, padding, padding, padding*15);

		RelativeLayout mBody = (RelativeLayout)layout.findViewById(R.id.calendar_body);
		LayoutParams lp2 = new LayoutParams((int)((double)width*0.6), (int)((double)width*0.6));
		mBody.setLayoutParams(lp2);

		TextView title = (TextView)layout.findViewById(R.id.calendar_pop_up_title);
		title.setTypeface(VibeFont.getBoldTypeFace(mContext));

		// Formats today's date with the full month name, as in "March 05, 2020"; the format's text
		// is not localized.
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
		Date date = new Date();

		TextView head_msg = (TextView)layout.findViewById(R.id.calendar_pop_up_today);
		head_msg.setText("Today is: "+sdf.format(date));

		// This must run first, because mPullRefreshListView is assigned there and used on the next
		// line.
		setupCalendarPTR(layout);

		ListView listView = mPullRefreshListView.getRefreshableView();
		((Activity)mContext).registerForContextMenu(listView);

		// The adapter is rebuilt per dialog, and GetCalendarDataTask later swaps its events on
		// refresh.
		mCalendarAdapter = new VSmartCalendarDialogAdapter(mContext, mEvents);
		listView.setAdapter(mCalendarAdapter);

		TextView txtView = (TextView)layout.findViewById(R.id.calendar_pop_up_text_view);
		txtView.setTypeface(VibeFont.getBoldTypeFace(mContext));
		// The empty-state text stays visible only when there are no events.
		if(mEvents.size() > 0){
			txtView.setVisibility(View.GONE);
		}

		// Android requires the no-title feature to be requested before setContentView, so this
		// order must stay.
		mCalendarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCalendarDialog.setContentView(layout);
		mCalendarDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mCalendarDialog.show();
	}

	/**
	 * Wires pull-to-refresh on the calendar list. A pull stamps the current date and time as the
	 * last-updated label and starts GetCalendarDataTask.
	 */
	private void setupCalendarPTR(View rootView){
		mPullRefreshListView = (PullToRefreshListView)rootView.findViewById(R.id.calendar_pop_up_list_view);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the abbreviated date and time of the pull, in the device's
				// locale.
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), 
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				new GetCalendarDataTask().execute();
			}
		});

		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

			}
		});
	}

	/*****************************
	 * @IDEA PAD SHORTCUT
	 *****************************/
	private void showIdeaPad(){
		// Builds a fresh idea pad dialog that opens on the saved ideas list, with the editor,
		// counters, font bar and action drawer set up but hidden until a mode is chosen.
		mIdeaPadDialog = new Dialog(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.vsmart_idea_pad_dialog, null);

		// Uses the same width rule as the calendar: height in landscape, width in portrait, then
		// 60% for the root.
		int width = VibeGUIUtility.getScreenHeight(mContext);
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			width = VibeGUIUtility.getScreenWidth(mContext);
		}

		LinearLayout mRoot = (LinearLayout)layout.findViewById(R.id.idea_pad_root);
		LayoutParams lp1 = new LayoutParams((int)(width*0.6), LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;
		mRoot.setLayoutParams(lp1);

		TextView title = (TextView)layout.findViewById(R.id.vsmart_idea_pad_title);
		title.setTypeface(VibeFont.getBoldTypeFace(mContext));

		mWords = (TextView)layout.findViewById(R.id.idea_pad_word_counter);
		mChars = (TextView)layout.findViewById(R.id.idea_pad_character_counter);
		// The counters start at zero, and 5000 is the limit shown to the user.
		mWords.setText("0");
		mChars.setText("0/5000");

		//Text Watcher
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts characters raw but words after tidying. For example, "  hi\n there  "
				// trims to "hi\n there", the newline becomes a space, repeated spaces collapse to
				// one, and the split gives 2 words. Only spaces and newlines separate words.
				mChars.setText(""+s.length()+"/5000");
				mCharCount = s.length();
				String str = s.toString().trim();
				str = str.replaceAll("\n", " ");
				str = str.replaceAll(" +", " ");
				String w[] = str.toString().split(" ");

				// An empty or blank text would split into one empty token, so it is shown as 0
				// explicitly.
				if(str.length() == 0){
					mWords.setText("0");
				} else {
					mWords.setText(""+w.length);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		};

		mIdeaEditText = (EditText)layout.findViewById(R.id.idea_pad_edit_text);
		mIdeaEditText.addTextChangedListener(watcher);

		// The editor is as tall as 60% of the width, and the ideas list reuses the same params
		// object, so both panes share one size.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(width*0.6));
		mIdeaEditText.setLayoutParams(lp2);
		int padding = VibeGUIUtility.getPXfromDP(mContext, 10);
		mIdeaEditText.setPadding(padding, padding*3, padding, padding);
		mIdeaEditText.setGravity(Gravity.TOP);
		mIdeaEditText.setMaxHeight((int)(width*0.6));
		// 20 sp is the starting size until the font bar first reports a change.
		mIdeaEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		mIdeaEditText.setTypeface(VibeFont.getNormalTypeFace(mContext));

		mIdeaList = (ListView)layout.findViewById(R.id.idea_pad_list);
		mIdeaList.setLayoutParams(lp2);
		// The list loads every stored idea for this user from the local database when the dialog
		// opens.
		mIdeaListAdapter = new VSmartIdeaPadDialogAdapter(mContext, VSmartIdeaPadDB.getAllIdeaPadItems(user_id));
		mIdeaList.setAdapter(mIdeaListAdapter);
		mIdeaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Remembers the clicked idea for saving and the drawer actions, then opens it in
				// the editor.
				mIdeaToSave = (VSmartIdeaPadItem) adapterView.getItemAtPosition(position);
				showEditIdeaView();
			}
		});

		mFontLabel = (TextView)layout.findViewById(R.id.idea_pad_font_label);
		mFontLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mFontSeekBar = (SeekBar)layout.findViewById(R.id.idea_pad_font_seekbar);
		// With a maximum of 35 and an offset of 15, the text size runs from 15 sp to 50 sp.
		// Progress 5, for example, gives 20 sp.
		mFontSeekBar.setMax(35);
		mFontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.d("TEST","--- font: "+progress);
				mIdeaEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress+15);
			}
		});

		mIdeaButtonsParent = (LinearLayout)layout.findViewById(R.id.idea_pad_buttons_parent);
		mIdea = (Button)layout.findViewById(R.id.idea_pad_idea);
		mRecent = (Button)layout.findViewById(R.id.idea_pad_recent);
		mClear = (Button)layout.findViewById(R.id.idea_pad_clear);
		mSave = (Button)layout.findViewById(R.id.idea_pad_save);
		mAction = (Button)layout.findViewById(R.id.idea_pad_action);
		mBack = (Button)layout.findViewById(R.id.idea_pad_back);
		mDismiss = (Button)layout.findViewById(R.id.idea_pad_dismiss);

		// The dialog opens in list mode, so the Recent button starts pressed with white text.
		mRecent.setTextColor(mContext.getResources().getColor(R.color.color_white));
		mRecent.setPressed(true);

		// The mode and save buttons feed back into this view's onClick.
		mIdea.setOnClickListener(this);
		mRecent.setOnClickListener(this);
		mClear.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mAction.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mDismiss.setOnClickListener(this);

		mIdea.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mRecent.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mClear.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mSave.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mAction.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mBack.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mDismiss.setTypeface(VibeFont.getBoldTypeFace(mContext));

		// The drawer is 30% of the width tall and aligned to the editor's bottom edge, so it
		// slides over the lower part of the text.
		mIdeaDrawer = (VibeSlidingDrawer)layout.findViewById(R.id.idea_pad_drawer);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(width*0.3));
		lp3.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.idea_pad_edit_text);
		mIdeaDrawer.setLayoutParams(lp3);
		layout.findViewById(R.id.idea_pad_add_to_notes).setOnClickListener(this);
		layout.findViewById(R.id.idea_pad_email).setOnClickListener(this);
		layout.findViewById(R.id.idea_pad_post_to_ss).setOnClickListener(this);
		layout.findViewById(R.id.idea_pad_delete).setOnClickListener(this);
		layout.findViewById(R.id.idea_pad_cancel).setOnClickListener(this);

		// As with the calendar, the title feature is requested before the content view is set.
		mIdeaPadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mIdeaPadDialog.setContentView(layout);
		mIdeaPadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mIdeaPadDialog.show();
	}

	/**
	 * Stores the editor text as a new idea and then shows the list. Empty text only shows a toast
	 * and keeps the editor open.
	 */
	private void saveNewIdea(){
		String idea = mIdeaEditText.getText().toString();
		if(idea.length() > 0){
			// An id of -1 and both dates set to now mark a new row; the database assigns the real
			// id.
			VSmartIdeaPadItem item = new VSmartIdeaPadItem(-1, user_id, idea, new Date(), new Date(), false);
			long id = VSmartIdeaPadDB.insertIdeaPadItem(item);
			Log.d("TEST", "-- idea saved with row id: "+id);
			// A row id of -1 or below means the insert failed. On success the list is reloaded
			// from the database and the editor is cleared.
			if(id > -1){
				mIdeaListAdapter.setIdeas(VSmartIdeaPadDB.getAllIdeaPadItems(user_id));
				mIdeaListAdapter.notifyDataSetChanged();
				mIdeaEditText.setText("");
				VibeGUIUtility.showToast(mContext, mContext.getResources().getString(R.string.msg_save_idea_success));
			} else {
				VibeGUIUtility.showToast(mContext, mContext.getResources().getString(R.string.msg_save_idea_failed));
			}

			// The list is shown whether the insert succeeded or failed.
			showIdeaListView();
		} else {
			VibeGUIUtility.showToast(mContext, mContext.getResources().getString(R.string.msg_no_idea));
		}
	}

	/**
	 * Writes the editor text into the selected idea and updates its row. Empty text shows a toast
	 * and changes nothing.
	 */
	private void saveIdea(){
		String idea = mIdeaEditText.getText().toString();
		Log.d("TEST", "-- idea updated: "+idea);
		if(idea.length() > 0){
			// The selected item is changed in place before the update. If the update fails, the
			// item in memory keeps the new text while the database keeps the old.
			mIdeaToSave.setIdea(idea);
			mIdeaToSave.setDate_modified(new Date());

			boolean bool = VSmartIdeaPadDB.updateIdeaPadItem(mIdeaToSave);
			Log.d("TEST", "-- idea updated: "+bool);
			Log.d("TEST", "-- idea updated: "+mIdeaToSave.getIdea());

			// Only a successful update reloads the list and leaves the editor. A failure keeps the
			// edit on screen.
			if(bool){
				mIdeaListAdapter.setIdeas(VSmartIdeaPadDB.getAllIdeaPadItems(user_id));
				mIdeaListAdapter.notifyDataSetChanged();
				mIdeaEditText.setText("");

				showIdeaListView();

				VibeGUIUtility.showToast(mContext, mContext.getResources().getString(R.string.msg_save_idea_success));
			} else {
				VibeGUIUtility.showToast(mContext, mContext.getResources().getString(R.string.msg_save_idea_failed));
			}
		} else {
			VibeGUIUtility.showToast(mContext, mContext.getResources().getString(R.string.msg_no_idea));
		}
	}

	/**
	 * Editor mode for a new idea: the Clear and Save buttons, counters and font bar are shown, the
	 * list and the Dismiss button are hidden, and any open drawer is closed.
	 */
	private void showNewIdeaView(){
		mIdea.setTextColor(mContext.getResources().getColor(R.color.color_blue));
		mIdea.setPressed(false);
		mRecent.setPressed(true);
		mRecent.setTextColor(mContext.getResources().getColor(R.color.color_white));
		mClear.setVisibility(View.VISIBLE);
		mSave.setVisibility(View.VISIBLE);
		mAction.setVisibility(View.GONE);
		mBack.setVisibility(View.GONE);
		mIdeaEditText.setVisibility(View.VISIBLE);
		mIdeaList.setVisibility(View.GONE);
		mWords.setVisibility(View.VISIBLE);
		mChars.setVisibility(View.VISIBLE);
		mFontLabel.setVisibility(View.VISIBLE);
		mFontSeekBar.setVisibility(View.VISIBLE);
		mIdeaButtonsParent.setVisibility(View.VISIBLE);
		mDismiss.setVisibility(View.GONE);

		if(mIdeaDrawer.isOpened()) {
			mIdeaDrawer.close();
		}
	}

	/**
	 * Editor mode for a saved idea: the Action and Back buttons take the place of Clear and Save,
	 * and the tab highlight moves by changing backgrounds.
	 */
	private void showEditIdeaView(){
		// Setting the text fires the TextWatcher, so the counters and mCharCount match the loaded
		// idea.
		mIdeaEditText.setText("");
		mIdeaEditText.setText(mIdeaToSave.getIdea());
		mIdea.setBackgroundResource(R.drawable.btn_white_bg_pressed);
		mIdea.setTextColor(mContext.getResources().getColor(R.color.color_white));
		mRecent.setBackgroundResource(R.drawable.btn_white_bg_normal);
		mRecent.setTextColor(mContext.getResources().getColor(R.color.color_blue));
		mClear.setVisibility(View.GONE);
		mSave.setVisibility(View.GONE);
		mAction.setVisibility(View.VISIBLE);
		mBack.setVisibility(View.VISIBLE);
		mIdeaEditText.setVisibility(View.VISIBLE);
		mIdeaList.setVisibility(View.GONE);
		mWords.setVisibility(View.VISIBLE);
		mChars.setVisibility(View.VISIBLE);
		mFontLabel.setVisibility(View.VISIBLE);
		mFontSeekBar.setVisibility(View.VISIBLE);
		mIdeaButtonsParent.setVisibility(View.VISIBLE);
		mDismiss.setVisibility(View.GONE);

		if(mIdeaDrawer.isOpened()) {
			mIdeaDrawer.close();
		}
	}

	/**
	 * List mode hides the editor, counters, font bar and button row, and shows only the list and
	 * the Dismiss button.
	 */
	private void showIdeaListView(){
		mIdea.setPressed(true);
		mIdea.setTextColor(mContext.getResources().getColor(R.color.color_white));
		mRecent.setTextColor(mContext.getResources().getColor(R.color.color_blue));
		mRecent.setPressed(false);
		mClear.setVisibility(View.GONE);
		mSave.setVisibility(View.GONE);
		mAction.setVisibility(View.GONE);
		mBack.setVisibility(View.GONE);
		mIdeaEditText.setVisibility(View.GONE);
		mIdeaList.setVisibility(View.VISIBLE);
		mWords.setVisibility(View.GONE);
		mChars.setVisibility(View.GONE);
		mFontLabel.setVisibility(View.GONE);
		mFontSeekBar.setVisibility(View.GONE);
		mIdeaButtonsParent.setVisibility(View.GONE);
		mDismiss.setVisibility(View.VISIBLE);

		// Each mode switch closes the drawer, so it never stays open over a pane it does not
		// belong to.
		if(mIdeaDrawer.isOpened()) {
			mIdeaDrawer.close();
		}
	}

	/**
	 * Sends the idea to the note screen. When the last counted text is over 5000 characters, the
	 * user must confirm in a dialog first.
	 */
	private void addIdeaToNotes(final VSmartIdeaPadItem idea){
		if(mIdeaDrawer.isOpened()) {
			mIdeaDrawer.close();
		}

		// mCharCount is the editor's length, not the stored idea's, so this check uses the text as
		// last typed or loaded.
		if(mCharCount > 5000){
			final VibeDialog d = new VibeDialog(mContext);
			d.setTitleText(mContext.getResources().getString(R.string.title_vsmart_shortcut_char_limit_reach));
			d.setMessageText(mContext.getResources().getString(R.string.msg_idea_char_limit_reach));
			d.setPositiveBtn(mContext.getResources().getString(R.string.button_yes), new OnClickListener() {
				@Override
				public void onClick(View v) {
					addToNotes(idea);
					d.dismiss();
				}
			});
			d.setNegativeBtn(mContext.getResources().getString(R.string.button_cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					d.cancel();
				}
			});
			d.show();
		} else {
			addToNotes(idea);
		}
	}

	/**
	 * Closes the idea pad and opens the note screen with the shelf wrapper, a flag asking it to
	 * add an idea, and the idea text.
	 */
	private void addToNotes(VSmartIdeaPadItem item){
		mIdeaPadDialog.dismiss();
		Intent i = new Intent(mContext, VibeVSmartNoteActivity.class);
		i.putExtra("shelf_booklist_wrapper", mShelfBookListWrapper);
		i.putExtra("add_idea_to_note", true);
		i.putExtra("idea_to_add", item.getIdea());
		mContext.startActivity(i);
		((Activity)mContext).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	/**
	 * Opens a mail chooser whose message body is the idea's text, carried in a mailto URI.
	 */
	public void emailIdea(final VSmartIdeaPadItem idea){

		if(mIdeaDrawer.isOpened()) {
			mIdeaDrawer.close();
		}

		Intent i = new Intent(Intent.ACTION_SENDTO);
		// The idea text is percent-encoded before it goes into the mailto URI; characters a URI
		// query allows as they are, such as ':' and '/', stay as typed.
		String uriText = "mailto:\"\"?subject\"\"=&body=" + Uri.encode(idea.getIdea(), ":/?@,;=+$");
		uriText = uriText.replace(" ", "%20");
		Uri uri = Uri.parse(uriText);
		i.setData(uri);
		// The chooser lets the user choose any installed app that handles mailto links.
		mContext.startActivity(Intent.createChooser(i, "Send email..."));
	}

	/**
	 * Closes the idea pad, looks up the user's groups and, when the server returns at least one,
	 * posts the text to the first group.
	 */
	public void postToSS(final VSmartIdeaPadItem idea){
		mIdeaPadDialog.dismiss();
		int user_id = Integer.parseInt(profile.getUserID());

		// This call gets its own user id from the profile rather than using the field, though both
		// come from the same value.
		api.getUserGroups(user_id, new VSmartStreamAPI.IResponseCallBack() {

			@Override
			public void onSuccessResponse(JSONObject json) {
				mUserGroups = api.parseUserGroup(json);
				// A null or empty group list ends the flow silently.
				if(mUserGroups != null && !mUserGroups.isEmpty()){
					mCurrGroup = mUserGroups.get(0);
					mCurrGroup.setSelected(true);
					postToSS2();
				}
			}

			// These callbacks are empty, so a failed group lookup posts nothing and shows no
			// message.
			@Override
			public void onPreResponse() {
			}

			@Override
			public void onFailedResponse(JSONObject json) {
			}

			@Override
			public void onErrorResponse(Exception e) {
			}
		});
	}

	/**
	 * Posts the editor text from a worker thread and reports the outcome through MSG_POST_STATUS,
	 * which shows it in a dialog titled Post Status.
	 */
	private void postToSS2() {
		VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.status_loading));

		new Thread() {
			public void run() {
				// The text is read from the editor, which still holds what was last typed or
				// loaded, even though the dialog is already dismissed.
				String status = mIdeaEditText.getText().toString().trim();
				if (status.length() > 0) {
					// A post goes out only when the trimmed text is non-empty and contains no
					// listed bad word. Each failure sets its own message.
					if (!hasBadWord(status)) {
						VSmartStreamMessage message = new VSmartStreamMessage(
								user_id, mCurrGroup.getGroup_id(), 0, status,
								false, getMessageType(status));
						boolean isPosted = api.postMessage(message);
						if (isPosted) {
							Log.d("TEST", "Message Type: >>> "+ getMessageType(status));
							mToastMsg = "Post success.";
							mHandler.sendEmptyMessage(MSG_POST_STATUS);
						} else {
							mToastMsg = api.getErrorMessage() + "\n" + api.getErrorDetails();
							mHandler.sendEmptyMessage(MSG_POST_STATUS);
						}
					} else {
						mToastMsg = "Unable to post message containing bad words.";
						mHandler.sendEmptyMessage(MSG_POST_STATUS);
					}
				} else {
					mToastMsg = mContext.getString(R.string.msg_cannot_post_empty_message);
					mHandler.sendEmptyMessage(MSG_POST_STATUS);
				}
			};
		}.start();
	}

	/**
	 * Does a case-insensitive substring test against every listed word. For example, "ab" matches
	 * "Cabin", so a listed word also blocks any longer word that contains it.
	 */
	private boolean hasBadWord(String status) {
		for (VibeVsmartBadWords badword : mBadWords) {
			if (status.toLowerCase().contains(badword.getBadWord().toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	private int getMessageType(String status) {
		String[] words = status.split(" ");
		for (int i = 0; i < words.length; i++) {
			if (words[i].contains("http://") || words[i].contains("https://")
					|| words[i].contains("www.") || words[i].contains(".com"))
				return 2;
		}

		return 1;
	}

	/**
	 * Confirms with the user and then deletes the idea's row by its id. On success the list is
	 * reloaded and shown.
	 */
	private void deleteIdea(final VSmartIdeaPadItem idea){

		if(mIdeaDrawer.isOpened()) {
			mIdeaDrawer.close();
		}

		final VibeDialog d = new VibeDialog(mContext);
		d.setTitleText(mContext.getResources().getString(R.string.title_vsmart_shortcut_delete_idea));
		d.setMessageText(mContext.getResources().getString(R.string.msg_delete_idea));
		d.setPositiveBtn(mContext.getResources().getString(R.string.button_yes), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a failed delete only a toast appears, and the dialog still closes.
				boolean success = VSmartIdeaPadDB.deleteIdeaPadItem(idea.getId());
				if(success){
					mIdeaListAdapter.setIdeas(VSmartIdeaPadDB.getAllIdeaPadItems(user_id));
					mIdeaListAdapter.notifyDataSetChanged();
					showIdeaListView();
					VibeGUIUtility.showToast(mContext, mContext.getResources().getString(R.string.msg_delete_idea_success));
				} else {
					VibeGUIUtility.showToast(mContext, mContext.getResources().getString(R.string.msg_delete_idea_failed));
				}

				d.dismiss();
			}
		});
		d.setNegativeBtn(mContext.getResources().getString(R.string.button_no), new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.cancel();
			}
		});
		d.show();
	}

	/*****************************
	 * @PEOPLE SHORTCUT
	 *****************************/

	private void showPeople(){
		// Fetches the people list through a callback API. The response stores users, sections,
		// teachers and classmates in fields, and the end of the request posts MSG_SHOW_PEOPLE to
		// build the dialog.
		final VSmartShortcutsAPI api = new VSmartShortcutsAPI(mContext);
		api.getUserProfile(user_id, new HttpClientInterface() {

			@Override
			public void onHttpClientResponse(int unique_id, JSONObject jObj) {
				// Every user with an avatar gets a local copy downloaded, unless the file already
				// exists.
				mUsers = api.parseUserPeople(jObj);
				Log.d("TEST","--- mUsers: "+mUsers.size());
				for(VSmartUser user : mUsers){
					if(user.getAvatar() != null && user.getAvatar().length() != 0){
						// The local name joins the user's id, first name and last name. For
						// example, 12, Ann and Lee give "12_Ann_Lee.png". A name that would leave
						// the folder is skipped.
						String filename = user.getUserId()+"_"+user.getFirstName()+"_"+user.getLastName()+".png";
						if(!isPlainFileName(filename)){
							continue;
						}
						File file = new File(VibeConstants.VSMART_PEOPLE_PIC_DIRECTORY, filename);
						// An existing file is kept as is, so a changed avatar is not fetched again
						// under the same name.
						if(!file.exists()){
							String url = user.getAvatar();
							// A relative avatar path is prefixed with the domain base URL and a
							// "/".
							if(!user.getAvatar().startsWith("http")){
								url = VibeConstants.getDomainBaseURL(mContext)+"/"+user.getAvatar();
							}
							VibeDownloader.downloadAndWriteFile(url, filename, VibeConstants.VSMART_PEOPLE_PIC_DIRECTORY);
						}
					}
				}

				// The section, teacher and classmate lists are read from the same API object after
				// the parse above, which is where they come from.
				mSections = api.getSections();
				mUserTeachers = api.getTeachers();
				mUserClassmates = api.getClassmates();
			}

			@Override
			public void onHttpClientErrorException(int unique_id, Exception e) {
				mErrorMsg = e.getMessage();
				mHandler.sendEmptyMessage(MSG_SHOW_ERROR);
			}

			@Override
			public void onBeforeExecute(int unique_id) {
				// Shows the loading dialog before the request starts. The MSG_SHOW_PEOPLE and
				// MSG_SHOW_ERROR handlers hide it.
				VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_loading));
			}

			@Override
			public void onAfterExecute(int unique_id) {
				// The dialog is built from whatever lists the response callback stored.
				mHandler.sendEmptyMessage(MSG_SHOW_PEOPLE);
			}
		});
	}

	/**
	 * Accepts only a bare file name. For example, "12_Ann_Lee.png" passes, while anything
	 * containing "/" or the platform separator fails, as does a name File would reduce to another
	 * last segment.
	 */
	private static boolean isPlainFileName(String filename) {
		return filename.indexOf('/') < 0
				&& filename.indexOf(File.separatorChar) < 0
				&& new File(filename).getName().equals(filename);
	}

	/**
	 * The three tab methods each load one list into the shared adapter and highlight their own
	 * tab, using blue text and pressed false for the active tab.
	 */
	private void showAllPeople(){
		mPeopleAdapter.setUsers(mUsers);
		mPeopleAdapter.notifyDataSetChanged();

		mAllPeople.setPressed(false);
		mClassmates.setPressed(true);
		mTeachers.setPressed(true);

		mAllPeople.setTextColor(mContext.getResources().getColor(R.color.color_blue));
		mClassmates.setTextColor(mContext.getResources().getColor(R.color.color_white));
		mTeachers.setTextColor(mContext.getResources().getColor(R.color.color_white));
	}

	private void showClassmates(){
		mPeopleAdapter.setUsers(mUserClassmates);
		mPeopleAdapter.notifyDataSetChanged();

		mAllPeople.setPressed(true);
		mClassmates.setPressed(false);
		mTeachers.setPressed(true);

		mAllPeople.setTextColor(mContext.getResources().getColor(R.color.color_white));
		mClassmates.setTextColor(mContext.getResources().getColor(R.color.color_blue));
		mTeachers.setTextColor(mContext.getResources().getColor(R.color.color_white));
	}

	private void showTeachers(){
		mPeopleAdapter.setUsers(mUserTeachers);
		mPeopleAdapter.notifyDataSetChanged();

		mAllPeople.setPressed(true);
		mClassmates.setPressed(true);
		mTeachers.setPressed(false);

		mAllPeople.setTextColor(mContext.getResources().getColor(R.color.color_white));
		mClassmates.setTextColor(mContext.getResources().getColor(R.color.color_white));
		mTeachers.setTextColor(mContext.getResources().getColor(R.color.color_blue));
	}

	/**
	 * Builds a fresh people dialog. Teachers start on a list of sections, and other users start on
	 * the full people list with tabs. A neutral button steps back through the views.
	 */
	private void showPeopleDialog() {

		mPeopleDialog1 = new Dialog(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.vsmart_people_pop_up, null);

		int width = VibeGUIUtility.getScreenHeight(mContext);
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			width = VibeGUIUtility.getScreenWidth(mContext);
		}

		LinearLayout mRoot = (LinearLayout)layout.findViewById(R.id.people_root);
		LayoutParams lp1 = new LayoutParams((int)((double)width*0.6), LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;
		mRoot.setLayoutParams(lp1);

		RelativeLayout mBody = (RelativeLayout)layout.findViewById(R.id.people_body);
		LayoutParams lp2 = new LayoutParams((int)((double)width*0.6), (int)((double)width*0.6));
		mBody.setLayoutParams(lp2);

		TextView title = (TextView)layout.findViewById(R.id.people_pop_up_title);
		title.setTypeface(VibeFont.getBoldTypeFace(mContext));

		mHeaderButtonParent = (LinearLayout)layout.findViewById(R.id.dialog_tab_parent);
		mAllPeople = (Button)layout.findViewById(R.id.dialog_tab_all);
		mClassmates = (Button)layout.findViewById(R.id.dialog_tab_classmates);
		mTeachers = (Button)layout.findViewById(R.id.dialog_tab_teachers);
		// At the start the All tab is the only one not pressed, which marks it active.
		mClassmates.setPressed(true);
		mTeachers.setPressed(true);
		mClassmates.setOnClickListener(this);
		mAllPeople.setOnClickListener(this);
		mTeachers.setOnClickListener(this);

		mPeopleProfile = (ScrollView)layout.findViewById(R.id.dialog_profile);
		mPeopleProfileImg = (ImageView)layout.findViewById(R.id.dialog_profile_img);
		mPeopleProfileName = (TextView)layout.findViewById(R.id.dialog_profile_name);
		mPeopleProfCompTitle = (TextView)layout.findViewById(R.id.dialog_profile_comp_title);
		mProfileCompProgress = (ProgressWheel)layout.findViewById(R.id.profile_comp_progress);
		mPeopleProfCompPercent = (TextView)layout.findViewById(R.id.dialog_profile_comp_percent);
		mPeopleSocialActTitle = (TextView)layout.findViewById(R.id.dialog_profile_social_act_title);
		mPeopleProfilePos = (TextView)layout.findViewById(R.id.dialog_profile_position);
		mPeopleProfilePostedTopics = (TextView)layout.findViewById(R.id.dialog_profile_posted_topics_count);
		mPeopleProfileRepliedTopics = (TextView)layout.findViewById(R.id.dialog_profile_replied_topics_count);
		mPeopleProfileLikedByMe = (TextView)layout.findViewById(R.id.dialog_profile_liked_by_me_count);
		mPeopleProfileReceivedLikes = (TextView)layout.findViewById(R.id.dialog_profile_received_likes_count);
		// The profile pane starts hidden and appears only after a person is clicked.
		mPeopleProfile.setVisibility(View.GONE);

		mPeopleProfileName.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mPeopleProfCompTitle.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mPeopleProfCompPercent.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mPeopleSocialActTitle.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mPeopleProfilePos.setTypeface(VibeFont.getBoldTypeFace(mContext));

		mPeopleProfilePostedTopics.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mPeopleProfileRepliedTopics.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mPeopleProfileLikedByMe.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mPeopleProfileReceivedLikes.setTypeface(VibeFont.getBoldTypeFace(mContext));

		mPeopleListView = (ListView)layout.findViewById(R.id.dialog_people_list_view);

		mPeopleAdapter = new VSmartPeopleDialogAdapter(mContext, mUsers, mLruCache);
		mPeopleListView.setAdapter(mPeopleAdapter);

		mSectionsAdapter = new VSmartSectionsDialogAdapter(mContext, mSections);
		mSectionListView = (ListView)layout.findViewById(R.id.dialog_section_list_view);
		mSectionListView.setAdapter(mSectionsAdapter);
		mSectionListView.setVisibility(View.GONE);

		// For a teacher the tabs and the people list are hidden, so the sections list is the first
		// view.
		if(position.equalsIgnoreCase("teacher")){
			mHeaderButtonParent.setVisibility(View.GONE);
			mClassmates.setVisibility(View.GONE);
			mAllPeople.setVisibility(View.GONE);
			mTeachers.setVisibility(View.GONE);
			mPeopleListView.setVisibility(View.GONE);
			mSectionListView.setVisibility(View.VISIBLE);
		}

		final TextView txtView = (TextView)layout.findViewById(R.id.dialog_text_view);
		txtView.setTypeface(VibeFont.getBoldTypeFace(mContext));
		// The empty-state text hides only when at least one person was fetched.
		if(mUsers != null && mUsers.size() > 0){
			txtView.setVisibility(View.GONE);
		}

		final Button btn = (Button)layout.findViewById(R.id.dialog_btn_neutral);
		btn.setTypeface(VibeFont.getBoldTypeFace(mContext));
		// The neutral button acts as Back or Dismiss depending on which view is showing. Leaving a
		// profile also clears runProgThread so the wheel thread stops.
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For a teacher, Back goes from profile to list, from list to sections (the label
				// turns to Dismiss), and from sections the dialog closes.
				if(position.equalsIgnoreCase("teacher")){
					if(mPeopleProfile.isShown()){
						mPeopleProfile.setVisibility(View.GONE);
						mPeopleListView.setVisibility(View.VISIBLE);
						mSectionListView.setVisibility(View.GONE);
						runProgThread = false;
					} else if (mPeopleListView.isShown()){
						mPeopleProfile.setVisibility(View.GONE);
						mPeopleListView.setVisibility(View.GONE);
						mSectionListView.setVisibility(View.VISIBLE);
						btn.setText(mContext.getResources().getString(R.string.button_dismiss));
						runProgThread = false;
					} else {
						mPeopleDialog1.dismiss();
					}
				} else {
					if(mPeopleProfile.isShown()){
						mHeaderButtonParent.setVisibility(View.VISIBLE);
						mPeopleProfile.setVisibility(View.GONE);
						mPeopleListView.setVisibility(View.VISIBLE);
						mSectionListView.setVisibility(View.GONE);
						btn.setText(mContext.getResources().getString(R.string.button_dismiss));
						runProgThread = false;
					} else {
						mPeopleDialog1.dismiss();
					}
				}
			}
		});

		// Picking a section filters every fetched person by section id into a new list, shows it,
		// and changes the neutral button to Back.
		mSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				VSmartSection section = (VSmartSection) adapterView.getItemAtPosition(position);
				Log.d("TEST","---> ["+section.getId()+"] "+section.getName());
				mUsersBySection = new ArrayList<VSmartUser>();
				// The filter runs over mUsers, which holds everyone, not the list shown for the
				// current tab.
				for (VSmartUser user : mUsers) {
					if(user.getSectionId() == section.getId()){
						mUsersBySection.add(user);
					}
				}
				Log.d("TEST","---> users: "+mUsersBySection.size());
				btn.setText(mContext.getResources().getString(R.string.button_back));

				mPeopleAdapter.setUsers(mUsersBySection);
				mPeopleAdapter.notifyDataSetChanged();

				mPeopleListView.setVisibility(View.VISIBLE);
				mSectionListView.setVisibility(View.GONE);
			}
		});

		// Opens a person's profile pane. It sets the avatar or an initials image, fills in the
		// name and role, and starts GetProfileTask for the statistics and the wheel.
		mPeopleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				btn.setText(mContext.getResources().getString(R.string.button_back));

				VSmartUser user = (VSmartUser) adapterView.getItemAtPosition(position);

				if(user.getAvatar() != null && user.getAvatar().length() != 0){
					String path = user.getAvatarPath();
					Bitmap b = BitmapFactory.decodeFile(path);

					String imgURL = user.getAvatar();
					String tokens[] = imgURL.split("/");
					String filename = tokens[tokens.length-1];
					String url = imgURL;
					// Here a relative avatar path is appended to the base URL, with a "/" added
					// when the path lacks one. The cache key is the last path segment of the avatar.
					if(!imgURL.startsWith("http")){
						url = VibeConstants.getDomainBaseURL(mContext)+(imgURL.startsWith("/") ? "" : "/")+imgURL;
					}

					mLruCache.loadURLBitmap(filename, mPeopleProfileImg, url, true, R.color.color_off_white);
				} else {
					// With no avatar, the first letters of the first and last names form the
					// image. For example, Ann Lee gives "AL" on a circular note-coloured bitmap.
					// Both names must be non-empty.
					String text = ""+user.getFirstName().charAt(0)+user.getLastName().charAt(0);
					Bitmap bitmap = VibeGUIUtility.getBitmapWithText(mContext, text.toUpperCase());
					mPeopleProfileImg.setImageBitmap(VibeGUIUtility.getCircularBitmap(bitmap, mContext.getResources().getColor(R.color.note_1)));
				}


				mPeopleListView.setVisibility(View.GONE);
				mSectionListView.setVisibility(View.GONE);
				mPeopleProfile.setVisibility(View.VISIBLE);
				mHeaderButtonParent.setVisibility(View.GONE);

				String type = user.getType();
				Log.d("TEST", type);

				mPeopleProfileName.setText(user.getFirstName()+" "+user.getLastName());
				// Capitalizes only the first letter of the type, so "student" becomes "Student".
				mPeopleProfilePos.setText(type.substring(0, 1).toUpperCase()+type.substring(1));

				// The id is passed as a string, and GetProfileTask parses it back to an int.
				new GetProfileTask().execute(""+user.getUserId(), user.getType());
			}
		});

		mPeopleDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPeopleDialog1.setContentView(layout);
		mPeopleDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPeopleDialog1.show();
	}

	/**
	 * Turns the profile's completion percentage into a wheel target in degrees and builds, without
	 * starting, a thread that steps the wheel up to that target.
	 */
	private void initProgress(){
		String percentage = mUserProfile.getProfile().getInfo_percentage();
		if(percentage == null){
			percentage = "0";
		}
		// A missing percentage counts as 0. A non-numeric string throws here.
		float curProgress = Float.parseFloat(percentage);
		curProgress = curProgress / 100f;

		// The target is the percentage scaled to 360 degrees. For example, "50" gives 0.5 and a
		// target of 180, so the loop stops once progress reaches 180.
		final float prog = 360 * curProgress;

		Log.d("TEST", ">>>>> prog: "+prog);

		// Clearing the flag first makes any earlier wheel thread leave its loop before the new
		// thread is created.
		runProgThread = false;
		mProfileCompProgThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int progress = 0;
				// Advances one degree per pass and sleeps 15 ms each time, so a full 360 degrees
				// takes about 5.4 seconds. The loop ends early when the Back button clears
				// runProgThread or a newer thread replaces this one.
				while(runProgThread && Thread.currentThread() == mProfileCompProgThread && progress < prog){
					progress++;
					// Integer division maps degrees back to a percentage. For example, 180 gives
					// 50, 4 gives 1 and 3 gives 0, so the label rises in whole steps.
					mProfileCompPercent = (progress*100)/360;
					mHandler.sendEmptyMessage(MSG_UPDATE_COMP_PERCENTAGE);

					// The bar is red up to 144 degrees (40%), blue up to 270 (75%), green up to
					// 356, and the header colour above that. A 50% profile passes through red and
					// ends in blue.
					if(progress <= 144){
						mProfileCompProgress.setBarColor(mContext.getResources().getColor(R.color.profile_red));
						mProfileCompProgress.refreshView();
					} else if(progress > 144 && progress <= 270){
						mProfileCompProgress.setBarColor(mContext.getResources().getColor(R.color.profile_blue));
						mProfileCompProgress.refreshView();
					} else if(progress > 270 && progress <= 356){
						mProfileCompProgress.setBarColor(mContext.getResources().getColor(R.color.profile_green));
						mProfileCompProgress.refreshView();
					} else {
						mProfileCompProgress.setBarColor(mContext.getResources().getColor(R.color.header));
						mProfileCompProgress.refreshView();
					}
					mProfileCompProgress.setProgress(progress);
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						Log.d("TEST", "********** ERROR @ animateProgress() **********");
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Must follow initProgress. It sets the run flag, resets the wheel to zero, and starts the
	 * thread that initProgress built.
	 */
	private void animateProgress(){
		runProgThread = true;
		mProfileCompProgress.setProgress(0);
		mProfileCompProgThread.start();
	}
	
	/**
	 * Unregisters the notification receiver of whichever handler setupData created. Before setup,
	 * neither exists and nothing happens.
	 */
	public void unregisterNotifHandler(){
		if(mNotifHandler != null && isRegistered){
			mNotifHandler.unregisterNotifReceiver();
		}
		
		if(notifHandler != null && isRegistered){
			notifHandler.unregisterNotifReceiver();
		}
	}
	
	/**
	 * True once setupData has completed, which is also when a notification handler exists to
	 * unregister.
	 */
	public boolean isNotifRegistered(){
		return isRegistered;
	}
}
