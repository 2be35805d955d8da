/*
 * Runs the notes screen: a grid of notebooks, a grid or list of the notes in one notebook filtered
 * by tag and background colour, dialogs to add, edit, duplicate, move, archive, restore and delete
 * notes, notebooks and tags, and a sync of the local note tables with a remote API. onCreate calls
 * setupData (intent extras, preferences, fonts), starts notifications, builds every view from the
 * local database through setupViews, and then calls syncData. syncData runs four sync passes on a
 * worker thread and posts a message to mHandler, which rebuilds the views on the UI thread and
 * opens any note requested by the intent. Which notes show depends on shared fields:
 * mCurrNotebook, mCurrBgId, mCurrTagId and mCurrentTabId. While a note dialog is open, its tags
 * are held in mNewTagList and mExisitingTagList.
 */
package org.velvalio.vibereader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.velvalio.vibereader.api.VSmartNotesAPI;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VSmartNoteTagJTDB;
import org.velvalio.vibereader.db.VSmartNotebooksDB;
import org.velvalio.vibereader.db.VSmartUserNotesDB;
import org.velvalio.vibereader.db.VSmartUserTagsDB;
import org.velvalio.vibereader.handlers.VSmartNoteQuickActionHandler;
import org.velvalio.vibereader.handlers.VSmartNotebookQuickActionHandler;
import org.velvalio.vibereader.model.VSmartNoteBgColor;
import org.velvalio.vibereader.model.VSmartNoteFontStyle;
import org.velvalio.vibereader.model.VSmartNoteTagJT;
import org.velvalio.vibereader.model.VSmartNotebook;
import org.velvalio.vibereader.model.VSmartUserNote;
import org.velvalio.vibereader.model.VSmartUserTag;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.service.VibeNotificationService;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeSlidingDrawer;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vibereader.view.adapter.TagTextBoxArrayAdapter;
import org.velvalio.vibereader.view.adapter.VSmartColorListAdapter;
import org.velvalio.vibereader.view.adapter.VSmartFontListAdapter;
import org.velvalio.vibereader.view.adapter.VSmartNotebooksAdapter;
import org.velvalio.vibereader.view.adapter.VSmartNotebooksDialogAdapter;
import org.velvalio.vibereader.view.adapter.VSmartNotebooksFlyoutAdapter;
import org.velvalio.vibereader.view.adapter.VSmartTagsFlyoutAdapter;
import org.velvalio.vibereader.view.adapter.VibeVSmartNoteGridAdapter;
import org.velvalio.vibereader.view.adapter.VibeVSmartNoteListAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.Notification;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;
import org.velvalio.vsmart.module.notification_v2_5.NotificationSocket;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * The activity is its own click listener for the drawer, toolbar and notebook buttons. It also
 * receives the callbacks of the requests sent through userLogAPI, and as a NotificationListener it
 * rebuilds the notification badge and broadcast after those requests finish.
 */
public class VibeVSmartNoteActivity extends Activity implements OnClickListener, HttpClientInterface, NotificationListener{
	/**
	 * Notebooks of the current user, loaded by setupNotebooks. setupNotebooks assigns a new list,
	 * so refreshNotebooks must hand it to both notebook adapters again after each reload.
	 */
	private ArrayList<VSmartNotebook> mNotebooks;
	/**
	 * Notes shown by the adapters. setupNotes fills it with every note of the user, and
	 * showNotesInNotebook swaps in the filtered set, so its contents depend on which of the two
	 * ran last.
	 */
	private ArrayList<VSmartUserNote> mUserNotes;
	/**
	 * User tags. The drawer's tag flyout shows them, and the tag box of the note dialog suggests
	 * them as the user types.
	 */
	private ArrayList<VSmartUserTag> mUserTags;
	/**
	 * Holds tags typed into the open note dialog. They keep id -1 until the save button inserts
	 * them and writes the returned ids back onto the same objects.
	 */
	private ArrayList<VSmartUserTag> mNewTagList; // variable used in adding notes
	/**
	 * Holds the tags of the note being edited. It is null for a new note, and the tag-chip delete
	 * button removes entries from it by name.
	 */
	private ArrayList<VSmartUserTag> mExisitingTagList; // variable used in adding notes
	/**
	 * Join rows that link notes to tags, reloaded by refresh and setupVsmartNotesData.
	 */
	private ArrayList<VSmartNoteTagJT> mNoteTags;
	/**
	 * Font choices for the note dialog. A note's font type id is a position in this list, so the
	 * spinner position and stored notes both depend on this order: moving an entry changes the
	 * font of notes already saved.
	 */
	private ArrayList<VSmartNoteFontStyle> mNoteFonts;
	private VibeSlidingDrawer mDrawer;
	private EditText mDrawerEditText;
	private ListView mDrawerListView;
	private GridView mNotebooksGridView;
	private GridView mNotesGridView;
	private ListView mNotesListView;
	private RelativeLayout mNoteListParent;
	private LinearLayout mDrawerAddparent;
	private LinearLayout mToolbarParent;
	private Button mDrawerAllItems;
	private Button mDrawerAddItem;
	private ImageView mTabNotebooks;
	private ImageView mTabTags;
	private ImageView mTabColors;
	private Button mBtnAddNote;
	private Button mBtnGrid;
	private Button mBtnList;
	private Button mArchiveBtn;
	private ImageView mBtnColor;
	private Button mNotebookToggle;
	private TextView mNotebookName;
	private VSmartColorListAdapter mColorFlyoutAdapter;
	private VibeVSmartNoteListAdapter mNoteListAdapter;
	private VibeVSmartNoteGridAdapter mNoteGridAdapter;
	private VSmartNotebooksAdapter mNotebooksAdapter;
	private VSmartTagsFlyoutAdapter mTagsFlyoutAdapter;
	private VSmartNotebooksFlyoutAdapter mNotebooksFlyoutAdapter;
	private VSmartNoteQuickActionHandler mNoteQHandler;
	private VSmartNotebookQuickActionHandler mNotebookQHanlder;
	/**
	 * Remote notes service. Only the _sync methods call it, and they run on the worker thread that
	 * syncData starts.
	 */
	private VSmartNotesAPI api;
	
	/**
	 * Profile preferences. They supply the numeric user id, the version flag that picks the
	 * notification path, and the unseen notification count.
	 */
	private VibeVSmartProfile mProfilePreference;
	
	/**
	 * Read from the "shelf_booklist_wrapper" extra. setupData dereferences it at once, so the
	 * intent must carry it; it is then passed to the profile view and the shortcuts view.
	 */
	private VibeShelfBookListWrapper mShelfBookListWrapper;
	private VibeVSmartProfileView mProfileView;
	
	/**
	 * Title box of the most recent add-note dialog. addStreamToNote writes into it right after it
	 * opens the dialog. showEditNotebookDialog uses a local of the same name.
	 */
	private EditText title;
	/**
	 * Body box of the most recent add-note dialog. The font spinner and size seek bar restyle it,
	 * and addIdeaToNote and addStreamToNote fill it.
	 */
	private EditText mNoteEditText;
	/**
	 * Header of whichever note dialog was opened last. setNoteDialogColor paints it, so the
	 * add-note dialog must assign it before it picks a colour.
	 */
	private TextView mNoteDialogHeader;
	/**
	 * Created only on the path that is not version 2.1. onHttpClientResponse and
	 * broadcastNotification read it after the notification request that the same path sends.
	 */
	private NotificationDB dbNotif;
	/**
	 * Null on the version 2.1 path, where a service handles notifications instead. onPause and
	 * onResume check for null before they touch the socket.
	 */
	private NotificationSocket notifSocketHandler;
	
	
	/**
	 * Resource id of the active drawer tab. It decides what a drawer list tap, the add button and
	 * the all button do, and it starts as the notebooks tab.
	 */
	private int mCurrentTabId;
	/**
	 * Background colour filter passed to getNotes. Set from a colour flyout tap; -1 when no colour
	 * is chosen.
	 */
	private int mCurrBgId;
	/**
	 * Tag filter passed to getNotes. Set from a tag flyout tap; -1 when no tag is chosen.
	 */
	private int mCurrTagId;
	/**
	 * 0 shows notes in the grid and 1 in the list. It is stored under "vsmart_note_view" so the
	 * choice survives restarts.
	 */
	private int mViewType = 0;
	/**
	 * Notebook whose notes are shown. The add-note dialog, duplicateNote and the move dialog
	 * dereference it, so they need a notebook to have been chosen first.
	 */
	private VSmartNotebook mCurrNotebook;
	/**
	 * This filter and the two below are read from and written back to the shared preferences.
	 * mColorFilter holds a colour integer that setColorFilterButton compares with the note colour
	 * resources.
	 */
	private String mFolderFilter;
	private String mTagFilter;
	private int mColorFilter = 0;
	/**
	 * Strings from the intent extras. onBackPressed sends them with the leave-module log entry.
	 */
	private String userId, module_id;
	/**
	 * Replaced in setupData by the user id parsed from the profile. Integer.parseInt throws
	 * NumberFormatException if that id is not numeric.
	 */
	private int user_id = 132;
	/**
	 * Sends the notification request and the activity log entry, and reports its results back to
	 * this activity.
	 */
	VibeVSmartAPI userLogAPI;
	
	/**
	 * Six colour swatches of the add-note dialog. setNoteDialogColor lets only the chosen one take
	 * focus.
	 */
	private ImageView color1;
	private ImageView color2;
	private ImageView color3;
	private ImageView color4;
	private ImageView color5;
	private ImageView color6;
	/**
	 * Background index 0 to 5 saved on the note. Both dialogs also map it to header drawables
	 * new_note_title_bg1 to bg6.
	 */
	private int mNoteColorID;
	
	private Spinner mFontDropDown;
	/**
	 * Progress 0 to 9 is stored in mFontSizeID as an index into VibeConstants.NOTE_FONT;
	 * mFontTypeID is an index into mNoteFonts.
	 */
	private SeekBar mFontSeekBar;
	private int mFontSizeID;
	private int mFontTypeID;
	
	/**
	 * Colour buttons of the edit-notebook dialog, reassigned each time that dialog opens.
	 */
	private Button btnColorGrid1;
	private Button btnColorGrid2;
	private Button btnColorGrid3;
	private Button btnColorGrid4;
	private Button btnColorGrid5;
	private Button btnColorGrid6;
	/**
	 * Colour index 0 to 5 chosen in the edit-notebook dialog. Each time the dialog opens, it is
	 * reset to the notebook's colour.
	 */
	private int mNotebookColorID = 5;
	
	
	
	/**
	 * Private "VibeReaderPreferences" file. It must be assigned before the preference getters run,
	 * because they read it directly.
	 */
	private SharedPreferences mSharedPreferences;
	
	/**
	 * Codes that the sync thread posts to mHandler when it finishes or fails.
	 */
	private static final int MSG_SHOW_NOTEBOOKS = 100;
	private static final int MSG_SHOW_NOTEBOOKS_WITH_ERROR = 101;
	
	
	/**
	 * On the path that is not version 2.1, dbNotif is created before getNotifications, because the
	 * response callback stores data through it. That path also keeps the socket singleton. The
	 * version 2.1 path starts VibeNotificationService and leaves the socket null.
	 */
	private void startNotificationService() {
		if(!mProfilePreference.isVersion2_1()){
			dbNotif = new NotificationDB();
			userLogAPI.getNotifications();
			notifSocketHandler = NotificationSocket.getInstance(VibeVSmartNoteActivity.this);
		}else{
			notifSocketHandler = null;
			startService(new Intent(this, VibeNotificationService.class));
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_NOTEBOOKS:
					setupViews();
					refresh();
					showNotebooks();
					VibeGUIUtility.hideProgressDialog(VibeVSmartNoteActivity.this);
					addIdeaToNote();
					addStreamToNote();
				break;
				case MSG_SHOW_NOTEBOOKS_WITH_ERROR:
					setupViews();
					refresh();
					showNotebooks();
					VibeGUIUtility.hideProgressDialog(VibeVSmartNoteActivity.this);
					addIdeaToNote();
					addStreamToNote();
				break;
			}
		}
	};
	
	/**
	 * Does the same as the grid and list cases of onClick: stores the view type, saves it, then
	 * swaps the visible note view.
	 */
	private OnClickListener noteToolBarOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vnote_tool_bar_grid_btn:
				mViewType = 0;
				savePreferences();
				setViewType();
				break;
			case R.id.vnote_tool_bar_list_btn:
				mViewType = 1;
				savePreferences();
				setViewType();
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.vsmart_note_activity);
		setupData();
		startNotificationService();
		setupViews();
		syncData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		if(notifSocketHandler!=null)
			notifSocketHandler.disconnect();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(notifSocketHandler!=null)
			notifSocketHandler.startSocket();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vnote_tool_bar_grid_btn: //vnote - grid button
			mViewType = 0;
			savePreferences();
			setViewType();
			break;
		case R.id.vnote_tool_bar_list_btn:
			mViewType = 1;
			savePreferences();
			setViewType(); //vnote - list button
			break;
		case R.id.vnote_drawer_btn: //vnote - top drawer button
			mDrawer.animateToggle();
			break;
		case R.id.vnote_add_note_btn: //vnote - add note button
			showAddNoteDialog(null, false);
			break;
		case R.id.vnote_drawer_closer: //vnote - drawer closer
			if(mDrawer.isOpened()) mDrawer.animateClose();
			// Hides the closer overlay even when the drawer was already shut.
			mDrawerCloser.setVisibility(View.GONE);
			break;
		case R.id.vnote_notebooks_btn: //vnote - my notebooks button
			showNotebooks();
			if(mDrawer.isOpened()) mDrawer.animateClose();
			break;
		case R.id.vnote_archive: //vnote - archive button
			showArchivedNotes();
			if(mDrawer.isOpened()) mDrawer.animateClose();
			break;
		case R.id.tab_tags: //drawer - tab tags button
			// The tags tab shows the add field and the all button, because tags can be created and
			// the tag filter can be cleared from here.
			toggleDrawerTabs(v.getId());
			mDrawerAllItems.setText(R.string.button_all_tags);
			mDrawerAllItems.setVisibility(View.VISIBLE);
			mDrawerAddparent.setVisibility(View.VISIBLE);
			mDrawerEditText.setVisibility(View.VISIBLE);
			mDrawerAddItem.setVisibility(View.VISIBLE);
			mDrawerEditText.setHint(R.string.hint_add_tag);
			mDrawerListView.setAdapter(mTagsFlyoutAdapter);
			mTagsFlyoutAdapter.closeAllMenu();
			mNotebooksFlyoutAdapter.closeAllMenu();
			break;
		case R.id.tab_notebooks: //drawer - tab notebooks button
			showNotebookFlyout(R.id.tab_notebooks);
			mTagsFlyoutAdapter.closeAllMenu();
			mNotebooksFlyoutAdapter.closeAllMenu();
			break;
		case R.id.tab_colors: //drawer - tab colors button
			// The colours tab hides the add controls, because its colour list comes from
			// VSmartColorListAdapter and nothing is added to it.
			toggleDrawerTabs(v.getId());
			mDrawerAllItems.setText(R.string.button_all_colors);
			mDrawerAllItems.setVisibility(View.VISIBLE);
			mDrawerAddparent.setVisibility(View.GONE);
			mDrawerEditText.setVisibility(View.GONE);
			mDrawerAddItem.setVisibility(View.GONE);
			
			mDrawerListView.setAdapter(mColorFlyoutAdapter);
			mTagsFlyoutAdapter.closeAllMenu();
			mNotebooksFlyoutAdapter.closeAllMenu();
			break;
		case R.id.drawer_add_btn: //drawer - add button
			addDrawerItem();
			break;
		case R.id.drawer_all_contents: //drawer - all button
			// The all button clears only the filter of the active tab, setting it to -1, and then
			// reloads the notes. On the notebooks tab it does nothing.
			switch (mCurrentTabId) {
			case R.id.tab_tags: //drawer - tab note tag - all button
				mCurrTagId = -1;
				showNotesInNotebook();
				break;
			case R.id.tab_colors: //drawer - tab color - all button
				if(mDrawer.isOpened()) mDrawer.animateClose();
				mColorFlyoutAdapter.setSelectedItem(-1);
				mColorFlyoutAdapter.notifyDataSetChanged();
				mCurrBgId = -1;
				showNotesInNotebook();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Opens a read-only dialog for one note. The body scrolls inside its own view.
	 */
	private void showNoteDisplayDialog(VSmartUserNote note){
		final Dialog dialog = new Dialog(VibeVSmartNoteActivity.this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.vsmart_note_display_dialog, null);
		
		mNoteDialogHeader = (TextView) layout.findViewById(R.id.note_display_dialog_header);
		mNoteDialogHeader.setTypeface(VibeFont.getBoldTypeFace(VibeVSmartNoteActivity.this));
		// This lookup uses the header id too, so the note title is written onto the header view
		// that is coloured below.
		TextView mNoteDialogTitleBox = (TextView) layout.findViewById(R.id.note_display_dialog_header);
		mNoteDialogTitleBox.setText(note.getTitle());
		
		TextView mNoteDialogBody = (TextView) layout.findViewById(R.id.note_display_dialog_body);
		mNoteDialogBody.setTextColor(layout.getResources().getColor(R.color.color_black));
		mNoteDialogBody.setText(note.getContent());
		mNoteDialogBody.setMovementMethod(new ScrollingMovementMethod());
		
		// Writes the shared mNoteColorID field. Index k selects new_note_title_bg(k+1); for
		// example 3 selects bg4. Values outside 0 to 5 leave the layout's own header background.
		mNoteColorID = note.getBg_color();
		if(mNoteColorID == 0){
			mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg1);
		}else if(mNoteColorID == 1){
			mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg2);
		}else if(mNoteColorID == 2){
			mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg3);
		}else if(mNoteColorID == 3){
			mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg4);
		}else if(mNoteColorID == 4){
			mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg5);
		}else if(mNoteColorID == 5){
			mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg6);
		}
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		// A transparent window background lets the layout's own rounded drawable show instead of
		// the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mDrawer.isOpened())
			{
				mDrawer.animateClose();
				return false;
			}
			if(!mNotebooksGridView.isShown()){
				showNotebooks();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setupData(){
		// Extras may be absent, which leaves userId and module_id null. The shelf wrapper is read
		// outside that check and dereferenced on the next line.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			module_id = extras.getString("module_type_id");
			userId = extras.getString("user_id");
		}
		mShelfBookListWrapper = (VibeShelfBookListWrapper) getIntent().getSerializableExtra("shelf_booklist_wrapper");
		Log.d("TEST", "===== VibeSocialStreamActivity::setupData() vsmart books: " + mShelfBookListWrapper.getBookList().size());
		
		api = new VSmartNotesAPI(this);
		mCurrBgId = -1;
		mCurrTagId = -1;
		VibeGUIUtility.initToast(this);
		mProfilePreference = new VibeVSmartProfile(this);
		// The profile user id replaces the field's initial value, and every database and API call
		// that follows is keyed by it.
		user_id = Integer.parseInt(mProfilePreference.getUserID());
		mSharedPreferences = getSharedPreferences("VibeReaderPreferences", 
				MODE_PRIVATE);
		// These getters read mSharedPreferences, so they must run after the preferences are
		// assigned above.
		mViewType = getViewType();
		mFolderFilter = getFolderFilter();
		mColorFilter = getColorFilter();
		mTagFilter = getTagFilter();
		
		mNoteQHandler = new VSmartNoteQuickActionHandler(this);
		mNotebookQHanlder = new VSmartNotebookQuickActionHandler(this);
		
		// The first entry is the default font of new notes; the add-note dialog selects index 0
		// when it opens.
		mNoteFonts = new ArrayList<VSmartNoteFontStyle>();
		mNoteFonts.add(new VSmartNoteFontStyle(VibeFont.getVarelaRound(this), "Default"));
		mNoteFonts.add(new VSmartNoteFontStyle(VibeFont.getRancho(this), "Rancho"));
		mNoteFonts.add(new VSmartNoteFontStyle(VibeFont.getJosefinSans(this), "Josefin Sans"));
		mNoteFonts.add(new VSmartNoteFontStyle(VibeFont.getNormalTypeFace(this), "Raleway"));
		mNoteFonts.add(new VSmartNoteFontStyle(VibeFont.getUbuntu(this), "Ubuntu"));
		
		userLogAPI = new VibeVSmartAPI(this, mProfilePreference, this);
	}
	
	private void setupVsmartNotesData(){
		// Makes sure each user has a "General" notebook before anything is loaded. addIdeaToNote,
		// addStreamToNote and the notebook sync all look that notebook up by name. It is created
		// with id -1, so the database assigns the row id.
		VSmartNotebook tempNotebook = VSmartNotebooksDB.getNotebook("General", user_id);
		if(tempNotebook == null){
			VSmartNotebooksDB.insertNotebook(new VSmartNotebook(
					-1, user_id, "General", new Date(), new Date(), false, false, 0));
		}
		setupNotebooks();
		setupTags();
		setupNotes();
		setupNoteTags();
	}
	
	private void setupNotebooks(){
		try {
			// If the query throws, the exception is logged and mNotebooks keeps its previous list,
			// which is null on the first load. The three loaders below work the same way.
			mNotebooks = VSmartNotebooksDB.getAllNotebooks(user_id);
			Log.d("TEST", "***** mNotebooks: " + mNotebooks.size());
		} catch (Exception e) {
			Log.d("TEST", "***** ERROR in setupNotebooks() *****");
			e.printStackTrace();
		}
	}
	
	private void setupTags(){
		try {
			mUserTags = VSmartUserTagsDB.getAllUserTags(user_id);
			Log.d("TEST", "***** mUserTags: " + mUserTags.size());
		} catch (Exception e) {
			Log.d("TEST", "***** ERROR in setupTags() *****");
			e.printStackTrace();
		}
	}
	
	private void setupNotes(){
		try {
			mUserNotes = VSmartUserNotesDB.getAllUserNotes(user_id);
			Log.d("TEST", "***** mUserNotes: " + mUserNotes.size());
		} catch (Exception e) {
			Log.d("TEST", "***** ERROR in setupNotes() *****");
			e.printStackTrace();
		}
	}
	
	private void setupNoteTags(){
		try {
			mNoteTags = VSmartNoteTagJTDB.getAllNoteTags();
			Log.d("TEST", "***** mNoteTags: " + mNoteTags.size());
		} catch (Exception e) {
			Log.d("TEST", "***** ERROR in setupNoteTags() *****");
			e.printStackTrace();
		}
	}
	
	private void setupViews(){
		// Order matters. The data is loaded before the adapters that wrap it are built.
		// setupDrawer and setupOtherViews assign the tab icons, buttons and containers that
		// showNotebooks touches, so showNotebooks must run last. Portrait shows the profile box;
		// landscape hides it.
		setupProfileViewBox();
		setupVsmartNotesData();
		setupNotebooksGridView();
		setupDrawer();
		setupListView();
		setupGridView();
		setupOtherViews();
		showNotebooks();
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			showProfileState();
		}else{
			hideProfileInfo();
		}
				
	}
	
	private void setupProfileViewBox(){
	    mProfileView = new VibeVSmartProfileView(this, 
	    		(RelativeLayout)findViewById(R.id.vsmart_profile_view), mShelfBookListWrapper.getBookList());
	    mProfileView.setupViews();
	}
	
	private void setupNotebooksGridView(){
		// Tapping a notebook makes it current and closes the drawer. Only positions above 0 open
		// its notes; tapping position 0 records the notebook but leaves the grid showing.
		mNotebooksAdapter = new VSmartNotebooksAdapter(this, mNotebooks, mNotebookQHanlder);
		mNotebooksGridView = (GridView)findViewById(R.id.vnote_notebooks_gridview);
		mNotebooksGridView.setAdapter(mNotebooksAdapter);
		mNotebooksGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mCurrNotebook = (VSmartNotebook) parent.getItemAtPosition(position);
				Log.d("TEST", ">>>>> Clicked notebook: [" + position + "]"
						+ mCurrNotebook.getName() + " <<<<<");
				if(position > 0)
					showNotesInNotebook();
				if(mDrawer.isOpened()) mDrawer.animateClose();
			}
		});
	}
	
	private void showNotebooks(){
		// Shows the notebook grid and hides the note views and the toolbar. The tag and colour
		// tabs are greyed out and made unclickable, because their filters only apply inside a
		// notebook.
		mTabNotebooks.setBackgroundResource(R.drawable.icn_flyout_folder_pressed);
		mArchiveBtn.setVisibility(View.VISIBLE);
		mNotebooksGridView.setVisibility(View.VISIBLE);
		mNoteListParent.setVisibility(View.GONE);
		mNotesListView.setVisibility(View.GONE);
		mNotesGridView.setVisibility(View.GONE);
		mNotebookToggle.setVisibility(View.GONE);
		mToolbarParent.setVisibility(View.GONE);
		
		mTabTags.setBackgroundResource(R.drawable.icn_flyout_tags_disabled);
		mTabColors.setBackgroundResource(R.drawable.icn_flyout_palette_disabled);
		
		mTabTags.setClickable(false);
		mTabColors.setClickable(false);
		
		mNotebookName.setText(R.string.label_notebooks);
	}
	
	/**
	 * Shows the current notebook's notes, filtered by mCurrBgId and mCurrTagId, in the grid or the
	 * list according to mViewType.
	 */
	private void showNotesInNotebook(){
		// -1 is the value the "all" buttons and setupData write for colour and tag. mCurrNotebook
		// must be set before this is called; without it the current view is kept.
		if(mCurrNotebook == null)
			return;
		// Both adapters get the same filtered list, so switching between grid and list later needs
		// no new query.
		mUserNotes = mCurrNotebook.getNotes(mCurrBgId, mCurrTagId);
		mNoteGridAdapter.setVSmartNotes(mUserNotes);
		mNoteGridAdapter.notifyDataSetChanged();
		mNoteListAdapter.setVSmartNotes(mUserNotes);
		mNoteListAdapter.notifyDataSetChanged();
		
		mBtnAddNote.setVisibility(View.VISIBLE);
		mNotebooksGridView.setVisibility(View.GONE);
		mNoteListParent.setVisibility(View.VISIBLE);
		setViewType();
		mNotebookToggle.setVisibility(View.VISIBLE);
		mArchiveBtn.setVisibility(View.GONE);
		mToolbarParent.setVisibility(View.VISIBLE);
		
		// Reapplies the tab icons now that the notebook grid is hidden, so the tag and colour
		// icons lose the disabled look that showNotebooks gave them.
		toggleDrawerTabs(mCurrentTabId);
		
		mTabTags.setClickable(true);
		mTabColors.setClickable(true);
		
		mNotebookName.setText(mCurrNotebook.getName());
	}
	
	private void showArchivedNotes(){
		// Archived notes come straight from the database rather than from mUserNotes, and
		// mCurrNotebook is left unchanged. The add button is hidden because a note cannot be added
		// to the archive.
		ArrayList<VSmartUserNote> notes = VSmartUserNotesDB.getArchivedUserNotes(user_id);
		Log.d("TEST", "==============>>>> archive notes: " + notes.size());
		
		mNoteGridAdapter.setVSmartNotes(notes);
		mNoteGridAdapter.notifyDataSetChanged();
		mNoteListAdapter.setVSmartNotes(notes);
		mNoteListAdapter.notifyDataSetChanged();
		
		mBtnAddNote.setVisibility(View.GONE);
		mNotebooksGridView.setVisibility(View.GONE);
		mNoteListParent.setVisibility(View.VISIBLE);
		setViewType();
		mNotebookToggle.setVisibility(View.VISIBLE);
		mArchiveBtn.setVisibility(View.GONE);
		mToolbarParent.setVisibility(View.VISIBLE);
		
		toggleDrawerTabs(mCurrentTabId);
		
		mTabTags.setClickable(true);
		mTabColors.setClickable(true);
		
		mNotebookName.setText(R.string.label_archived_notes);
	}
	
	private void showNotebookFlyout(int tabId){
		// The notebooks tab hides the all and add controls, and its list lets the user jump to any
		// notebook.
		toggleDrawerTabs(tabId);
		mDrawerAllItems.setText(R.string.button_all_notebooks);
		mDrawerAllItems.setVisibility(View.GONE);
		mDrawerAddparent.setVisibility(View.GONE);
		mDrawerEditText.setVisibility(View.GONE);
		mDrawerAddItem.setVisibility(View.GONE);
		
		mDrawerListView.setAdapter(mNotebooksFlyoutAdapter);
	}
	
	private void setupDrawer(){
		mDrawer = (VibeSlidingDrawer)findViewById(R.id.vnote_drawer);
		// Closing the drawer collapses any open item menus and removes the closer overlay; opening
		// it shows the overlay, which catches a tap to close.
		mDrawer.setOnDrawerCloseListener(new VibeSlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				mTagsFlyoutAdapter.closeAllMenu();
				mNotebooksFlyoutAdapter.closeAllMenu();
				mDrawerCloser.setVisibility(View.GONE);
			}
		});
		mDrawer.setOnDrawerOpenListener(new VibeSlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				mDrawerCloser.setVisibility(View.VISIBLE);
			}
		});
		
		Button mDrawerBtn = (Button)findViewById(R.id.vnote_drawer_btn);
		mDrawerBtn.setOnClickListener(this);
		mTabNotebooks = (ImageView)findViewById(R.id.tab_notebooks);
		mTabTags = (ImageView)findViewById(R.id.tab_tags);
		mTabColors = (ImageView)findViewById(R.id.tab_colors);
		// The drawer starts on the notebooks tab; showNotebookFlyout and the tag and colour cases
		// of onClick change this later.
		mCurrentTabId = R.id.tab_notebooks;
		mTabNotebooks.setOnClickListener(this);
		mTabTags.setOnClickListener(this);
		mTabColors.setOnClickListener(this);
		mDrawerAllItems = (Button)findViewById(R.id.drawer_all_contents);
		mDrawerAllItems.setOnClickListener(this);
		mDrawerAddparent = (LinearLayout)findViewById(R.id.drawer_add_parent);
		mDrawerEditText = (EditText)findViewById(R.id.drawer_edit_text);
		mDrawerAddItem = (Button)findViewById(R.id.drawer_add_btn);
		mDrawerAddItem.setOnClickListener(this);
		mDrawerAllItems.setVisibility(View.GONE);
		mDrawerAddparent.setVisibility(View.GONE);
		mDrawerEditText.setVisibility(View.GONE);
		mDrawerAddItem.setVisibility(View.GONE);
		
		mNotebooksFlyoutAdapter = new VSmartNotebooksFlyoutAdapter(this, mNotebooks);
		mTagsFlyoutAdapter = new VSmartTagsFlyoutAdapter(this, mUserTags);
		mColorFlyoutAdapter = new VSmartColorListAdapter(this);
		mDrawerListView = (ListView)findViewById(R.id.drawer_list_view);
		mDrawerListView.setAdapter(mNotebooksFlyoutAdapter);
		mDrawerListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (mCurrentTabId) {
				// What a drawer list tap does depends on the active tab: pick a notebook, set the
				// tag filter, or set the colour filter. Each choice then reloads the notes. The
				// drawer is closed without animation.
				case R.id.tab_notebooks: //drawer tab notebooks - flyout item
					if(mDrawer.isOpened()) mDrawer.close();
					mCurrNotebook = (VSmartNotebook) parent.getItemAtPosition(position);
					showNotesInNotebook();
					break;
				case R.id.tab_tags: //drawer tab tags - flyout item
					if(mDrawer.isOpened()) mDrawer.close();
					VSmartUserTag tag = (VSmartUserTag) parent.getItemAtPosition(position);
					mCurrTagId = tag.getId();
					showNotesInNotebook();
					break;
				case R.id.tab_colors: //drawer tab colors - flyout item
					if(mDrawer.isOpened()) mDrawer.close();
					
					// Marks the tapped colour so the flyout shows it selected. The all button
					// clears this mark with -1.
					mColorFlyoutAdapter.setSelectedItem(position);
					mColorFlyoutAdapter.notifyDataSetChanged();
					
					VSmartNoteBgColor color = (VSmartNoteBgColor) parent.getItemAtPosition(position);
					mCurrBgId = color.getId();
					showNotesInNotebook();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Overlay that is visible only while the drawer is open; tapping it closes the drawer.
	 */
	private View mDrawerCloser;
	/**
	 * Records the tab and sets its pressed icon. On the notebooks tab, the tag and colour icons
	 * turn normal only when the notebook grid is hidden; while the grid shows, they keep the
	 * disabled icons that showNotebooks set.
	 */
	private void toggleDrawerTabs(int tabId){
		mCurrentTabId = tabId;
		switch (tabId) {
		case R.id.tab_notebooks:
			mTabNotebooks.setBackgroundResource(R.drawable.icn_flyout_folder_pressed);
			if(!mNotebooksGridView.isShown()) {
				mTabTags.setBackgroundResource(R.drawable.icn_flyout_tags_normal);
				mTabColors.setBackgroundResource(R.drawable.icn_flyout_palette_normal);
			}
			break;
		case R.id.tab_tags:
			mTabNotebooks.setBackgroundResource(R.drawable.icn_flyout_folder_normal);
			mTabTags.setBackgroundResource(R.drawable.icn_flyout_tags_pressed);
			mTabColors.setBackgroundResource(R.drawable.icn_flyout_palette_normal);
			break;
		case R.id.tab_colors:
			mTabNotebooks.setBackgroundResource(R.drawable.icn_flyout_folder_normal);
			mTabTags.setBackgroundResource(R.drawable.icn_flyout_tags_normal);
			mTabColors.setBackgroundResource(R.drawable.icn_flyout_palette_pressed);
			break;

		default:
			break;
		}
	}
	
	private void addDrawerItem(){
		// On the notebooks tab the text is used as a new notebook name with colour 0, and it is
		// not checked for being empty. On the tags tab empty text is refused with a toast.
		switch (mCurrentTabId) {
		case R.id.tab_notebooks:
			addNotebook(mDrawerEditText.getText().toString(), 0);
			mDrawerEditText.setText("");
			break;
		case R.id.tab_tags:
			if(mDrawerEditText.getText().toString().isEmpty() == false){
				addTag(mDrawerEditText.getText().toString());
			}else{
				VibeGUIUtility.showToast(VibeVSmartNoteActivity.this, 
						getString(R.string.error_empty_notebook_name));
			}
			break;

		default:
			break;
		}
	}
	
	public void addNotebook(String name, int color){
		// The database row id is written back onto the object before it joins mNotebooks, so later
		// edits and deletes of this entry find its row. The long id is cast to int.
		VSmartNotebook notebook = new VSmartNotebook(-1, user_id, name, 
				new Date(), new Date(), false, false, color);
		notebook.setId((int) VSmartNotebooksDB.insertNotebook(notebook));
		mNotebooks.add(notebook);
		refreshNotebooks();
	}
	
	public void editNotebook(VSmartNotebook notebook){
		// Writes the change, then reloads every notebook from the database instead of patching the
		// list.
		VSmartNotebooksDB.updateNotebook(notebook);
		setupNotebooks();
		refreshNotebooks();
	}
	
	public void deleteNotebook(VSmartNotebook notebook){
		// The notebook model does the deletion with this context; the list is then reloaded from
		// the database.
		notebook.delete(VibeVSmartNoteActivity.this);
		setupNotebooks();
		refreshNotebooks();
	}
	
	public void addTag(String tagName){
		// Same pattern as addNotebook: insert, store the returned id on the object, append it to
		// mUserTags and push the list to the flyout.
		VSmartUserTag tag = new VSmartUserTag(-1, user_id, tagName, 
				new Date(), new Date(), false);
		tag.setId((int) VSmartUserTagsDB.insertUserTag(tag));
		mUserTags.add(tag);
		refreshTags();
	}
	
	public void editTag(VSmartUserTag tag){
		VSmartUserTagsDB.updateUserTag(tag);
		refreshTags();
	}
	
	public void deleteTag(VSmartUserTag tag){
		tag.delete();
		refreshTags();
	}
	
	/**
	 * Only deletes through the model; the delete-note dialog refreshes the lists afterwards.
	 */
	public void deleteNote(VSmartUserNote note){
		note.delete(VibeVSmartNoteActivity.this);
	}
	
	public void archiveNote(VSmartUserNote note){
		// refreshNotes only hands the current mUserNotes back to the adapters; the archive dialog
		// then calls refresh to reload from the database.
		note.archive(VibeVSmartNoteActivity.this);
		refreshNotes();
	}
	
	public void restoreNote(VSmartUserNote note){
		note.restore(VibeVSmartNoteActivity.this);
		refreshNotes();
	}
	
	private void setupListView(){
		// Tapping a row opens the read-only note dialog, closes the drawer and collapses any open
		// row menus.
		mNoteListAdapter = new VibeVSmartNoteListAdapter(this, mUserNotes);
		mNotesListView = (ListView)findViewById(R.id.vnote_listview);
		mNotesListView.setAdapter(mNoteListAdapter);
		mNotesListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				VSmartUserNote note = (VSmartUserNote) parent.getItemAtPosition(position);
				showNoteDisplayDialog(note);
				if(mDrawer.isOpened()) mDrawer.close();
				mNoteListAdapter.closeAllMenu();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(mNotesGridView != null){
			int dpWidth = VibeGUIUtility.getPXfromDP(this, 
					((WindowManager)getSystemService(WINDOW_SERVICE)).
					getDefaultDisplay().getWidth());
			int gridWidth = VibeGUIUtility.getPXfromDP(this, 250);
			int numCol = dpWidth/gridWidth;
			mNotesGridView.setNumColumns(numCol);
		}
	}
	
	private void setupGridView(){
		// Tapping a grid cell opens the read-only dialog. The grid gets its starting column count
		// from the same width calculation as onConfigurationChanged.
		mNoteGridAdapter = new VibeVSmartNoteGridAdapter(this, mUserNotes, mNoteQHandler);
		mNotesGridView = (GridView)findViewById(R.id.vnote_gridview);
		mNotesGridView.setAdapter(mNoteGridAdapter);
		mNotesGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				VSmartUserNote note = (VSmartUserNote) parent.getItemAtPosition(position);
				showNoteDisplayDialog(note);
				if(mDrawer.isOpened()) mDrawer.close();
			}
		});

		int dpWidth = VibeGUIUtility.getPXfromDP(this, 
				((WindowManager)getSystemService(WINDOW_SERVICE)).
				getDefaultDisplay().getWidth());
		int gridWidth = VibeGUIUtility.getPXfromDP(this, 250);
		int numCol = dpWidth/gridWidth;
		mNotesGridView.setNumColumns(numCol);
	}
	
	private void refreshNotes(){
		// Hands the current lists to the adapters without requerying. refresh calls these after it
		// reloads the lists, because the setup methods assign new list objects.
		mNoteGridAdapter.setVSmartNotes(mUserNotes);
		mNoteListAdapter.setVSmartNotes(mUserNotes);
	}
	
	private void refreshNotebooks(){
		mNotebooksFlyoutAdapter.setNotebooks(mNotebooks);
		mNotebooksAdapter.setNotebooks(mNotebooks);
	}
	
	private void refreshTags(){
		mTagsFlyoutAdapter.setTags(mUserTags);
		mTagsFlyoutAdapter.notifyDataSetChanged();
		mDrawerEditText.setText("");
	}
	
	/**
	 * After this, mUserNotes holds every note of the user, not just the current notebook's, so
	 * callers that show notes follow it with showNotesInNotebook to filter again.
	 */
	public void refresh(){
		setupNotebooks();
		setupTags();
		setupNotes();
		setupNoteTags();
		refreshNotebooks();
		refreshTags();
		refreshNotes();
	}
	
	private void setupOtherViews(){
		ImageView mLogo = (ImageView)findViewById(R.id.dashboard_logo);
		// Tapping the logo runs a full sync again; when it finishes, the handler rebuilds the
		// views.
		mLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				syncData();
			}
		});
		
		mNoteListParent = (RelativeLayout)findViewById(R.id.vnote_list_parent);
		mToolbarParent = (LinearLayout)findViewById(R.id.vnote_tool_bar_parent);
		mNotebookToggle = (Button)findViewById(R.id.vnote_notebooks_btn);
		mNotebookToggle.setTypeface(VibeFont.getNormalTypeFace(this));
		mNotebookToggle.setOnClickListener(this);
		mArchiveBtn = (Button)findViewById(R.id.vnote_archive);
		mArchiveBtn.setTypeface(VibeFont.getNormalTypeFace(this));
		mArchiveBtn.setOnClickListener(this);
		mBtnGrid = (Button)findViewById(R.id.vnote_tool_bar_grid_btn);
		mBtnGrid.setOnClickListener(this);
		mBtnList = (Button)findViewById(R.id.vnote_tool_bar_list_btn);
		mBtnList.setOnClickListener(this);
		mBtnAddNote = (Button)findViewById(R.id.vnote_add_note_btn);
		mBtnAddNote.setOnClickListener(this);
		mNotebookName = (TextView)findViewById(R.id.vnote_notebook_name);
		mNotebookName.setTypeface(VibeFont.getBoldTypeFace(this));
		((VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts)).setup
			(this, mShelfBookListWrapper);
		
		mDrawerCloser = findViewById(R.id.vnote_drawer_closer);
		mDrawerCloser.setOnClickListener(this);
	}

	/**
	 * Applies mViewType: 0 shows the grid, any other value shows the list, and the two toolbar
	 * buttons swap pressed and normal backgrounds to match.
	 */
	private void setViewType(){
		if(mViewType == 0){
			mNotesGridView.setVisibility(View.VISIBLE);
			mNotesListView.setVisibility(View.GONE);
			mBtnGrid.setBackgroundResource(R.drawable.btn_vsmart_notes_grid_pressed);
			mBtnList.setBackgroundResource(R.drawable.btn_vsmart_notes_list_normal);
		}else{
			mNotesGridView.setVisibility(View.GONE);
			mNotesListView.setVisibility(View.VISIBLE);
			mBtnGrid.setBackgroundResource(R.drawable.btn_vsmart_notes_grid_normal);
			mBtnList.setBackgroundResource(R.drawable.btn_vsmart_notes_list_pressed);
		}
	}
	
	public void savePreferences(){
		// Saves all four preference values together, so one setter also rewrites the other three
		// from their fields. commit writes synchronously.
		Editor editor = mSharedPreferences.edit();
		editor.putInt("vsmart_note_view", mViewType);
		editor.putString("vsmart_note_folder", mFolderFilter);
		editor.putInt("vsmart_note_color", mColorFilter);
		editor.putString("vsmart_note_tag", mTagFilter);
		editor.commit();
	}
	public void setFolderFilter(String folder){
		mFolderFilter = folder;
		savePreferences();
	}
	
	public void setColorFilter(int color){
		mColorFilter = color;
		setColorFilterButton();
		savePreferences();
	}
	
	private void setColorFilterButton(){
		// Compares the stored colour with the six note colour resources and shows the matching
		// filter button; a value that matches none, such as the default 0, shows the plain filter
		// button.
		if(mColorFilter == getResources().getColor(R.color.note_1)){
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter1);
		}else if(mColorFilter == getResources().getColor(R.color.note_2)){
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter2);
		}else if(mColorFilter == getResources().getColor(R.color.note_3)){
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter3);
		}else if(mColorFilter == getResources().getColor(R.color.note_4)){
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter4);
		}else if(mColorFilter == getResources().getColor(R.color.note_5)){
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter5);
		}else if(mColorFilter == getResources().getColor(R.color.note_6)){
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter6);
		}else{
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter);
		}
	}
	
	public void setTagFilter(String tag){
		mTagFilter = tag;
		savePreferences();
	}
	
	public ArrayList<VSmartNotebook> getNotebooks(){
		return mNotebooks;
	}
	
	public ArrayList<VSmartUserTag> getUserTags(){
		return mUserTags;
	}
	
	/**
	 * If nothing is stored yet, these getters return the all-notebooks and all-tags labels, 0 for
	 * the colour and 0, the grid, for the view type.
	 */
	public String getFolderFilter(){
		return mSharedPreferences.getString("vsmart_note_folder", 
				getString(R.string.button_all_notebooks));
	}
	
	public int getColorFilter(){
		return mSharedPreferences.getInt("vsmart_note_color", 0);
	}
	
	public String getTagFilter(){
		return mSharedPreferences.getString("vsmart_note_tag", 
				getString(R.string.button_all_tags));
	}
	
	public int getViewType(){ 
		return mSharedPreferences.getInt("vsmart_note_view", 
				0);
	}
	
	public void duplicateNote(VSmartUserNote note){
		// Copies the tag list first, then inserts the copy into mCurrNotebook rather than the
		// source note's notebook, with new dates and all three flags false. It then links the
		// copied tags, reloads everything and shows the notes again.
		if(note == null){
			return;
		}
		
		ArrayList<VSmartUserTag> oldTagList = new ArrayList<VSmartUserTag>();
		for(VSmartUserTag tag : note.getUserTags()){
			oldTagList.add(tag);
		}
		
		VSmartUserNote newnote = new VSmartUserNote(
				-1, user_id, 
				mCurrNotebook.getId(), 
				note.getTitle(), 
				note.getContent(), 
				note.getBg_color(), 
				new Date(), 
				new Date(), 
				false, 
				false,
				false,
				note.getFont_size_id(),
				note.getFont_type_id());
		int newNoteId = (int) VSmartUserNotesDB.insertUserNote(newnote);
		
		saveNoteTagItems(newNoteId, oldTagList);
		refresh();
		showNotesInNotebook();
	}

	/**
	 * A null note opens an empty form. A note with isDupe false is updated in place on save; with
	 * isDupe true it is inserted as a new row. Each call replaces the dialog fields of the
	 * activity with this dialog's views.
	 */
	public void showAddNoteDialog(final VSmartUserNote note, final boolean isDupe){
		final Dialog dialog = new Dialog(VibeVSmartNoteActivity.this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.vsmart_note_add_new_dialog, null);
		
		if(note == null){
			Log.d("TEST", "=== Add Note: NEW ===");
		}else{
			Log.d("TEST", "=== Add Note: EDIT ===");
		}
		
		mNoteDialogHeader = (TextView) layout.findViewById(R.id.new_note_dialog_header);
		mNoteDialogHeader.setTypeface(VibeFont.getBoldTypeFace(this));
		
		title = (EditText) layout.findViewById(R.id.new_note_dialog_title_box);
		final TextView mNoteDialogWordCount = (TextView) layout.findViewById(R.id.new_note_dialog_word_counter);
		final TextView mNoteDialogCharacterCount = (TextView) 
				layout.findViewById(R.id.new_note_dialog_character_counter);
		mNoteDialogWordCount.setText("0");
		mNoteDialogCharacterCount.setText("0/5000");
		
		TextWatcher noteTxtWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateCounter(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}

			// updates the character and word counters of the note body
			private void updateCounter(CharSequence s){
				mNoteDialogCharacterCount.setText(s.length() + "/5000");
				// Example: "  hi\n\nyou  " becomes "hi\n\nyou" after trim, "hi  you" after the
				// newline replacement and "hi you" after collapsing spaces, which splits into 2
				// words. Splitting empty text still yields one element, hence the zero check
				// below.
				String text = s.toString().trim().replaceAll("\n", " ").replaceAll(" +", " ");
				int wc = text.split(" ").length;
				String str = "" + wc;
				if(text.length()==0) {
					mNoteDialogWordCount.setText("0");
				} else {
					mNoteDialogWordCount.setText(str);
				}
			}
		};
		
		mNoteEditText = (EditText) layout.findViewById(R.id.new_note_dialog_body);
		mNoteEditText.addTextChangedListener(noteTxtWatcher);
		mNoteEditText.setTypeface(mNoteFonts.get(0).getType());
		// New notes start with the first font and size index 2; the seek bar below starts at the
		// same index.
		mNoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, VibeConstants.NOTE_FONT[2]);
		
		mFontDropDown = (Spinner) layout.findViewById(R.id.new_note_dialog_font_dropdown);
		VSmartFontListAdapter fontAdapter = new VSmartFontListAdapter(this, mNoteFonts);
		mFontDropDown.setAdapter(fontAdapter);
		mFontDropDown.setSelection(0);
		mFontDropDown.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				VSmartNoteFontStyle style = (VSmartNoteFontStyle) parent.getItemAtPosition(position);
				mNoteEditText.setTypeface(style.getType());
				// The spinner position is stored as the font type id, which is why mNoteFonts must
				// keep its order.
				mFontTypeID = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
		
		mFontSeekBar = (SeekBar) layout.findViewById(R.id.new_note_dialog_seekbar);
		// Progress 0 to 9 is used directly as the NOTE_FONT index.
		mFontSeekBar.setMax(9);
		mFontSeekBar.setProgress(2);
		// Set by hand because the listener is registered only after setProgress above, so that
		// call does not update this field.
		mFontSizeID = 2;
		mFontSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.d("TEST", "--- font: " + progress);
				mFontSizeID = progress;
				mNoteEditText.setTextSize(
						TypedValue.COMPLEX_UNIT_SP, VibeConstants.NOTE_FONT[progress]);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		
		final LinearLayout buttonsParent = (LinearLayout) layout.findViewById(R.id.new_note_dialog_tag_buttons_parent);
		final AutoCompleteTextView tagTextBox = (AutoCompleteTextView) layout.findViewById(R.id.new_note_dialog_tags_box);
		TagTextBoxArrayAdapter tagAdapter = new TagTextBoxArrayAdapter(this, 
				R.layout.vsmart_tag_list_item, mUserTags);
		tagTextBox.setAdapter(tagAdapter);
		// Each dialog starts with no pending new tags, and with existing tags only when a note is
		// being edited.
		mNewTagList = new ArrayList<VSmartUserTag>();
		mExisitingTagList = null;
		
		OnKeyListener tagKeyListener = new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key down adds the typed tag; returning true consumes the key so no
				// newline reaches the box.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
					addTagOnNoteDialog(tagTextBox, buttonsParent, note);
					return true;
				}
				return false;
			}
		};
		tagTextBox.setOnKeyListener(tagKeyListener);
		
		final Button mAddTagBtn = (Button) layout.findViewById(R.id.new_note_dialog_add_tag_btn);
		mAddTagBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addTagOnNoteDialog(tagTextBox, buttonsParent, note);
			}
		});
		
		TextView notebookLabel = (TextView) layout.findViewById(R.id.new_note_dialog_notebook_label);
		// Needs mCurrNotebook; a note is always saved into this notebook, and editing an existing
		// note moves it here if it came from elsewhere.
		notebookLabel.setText(mCurrNotebook.getName());
		
		color1 = (ImageView) layout.findViewById(R.id.new_note_color_item1);
		color2 = (ImageView) layout.findViewById(R.id.new_note_color_item2);
		color3 = (ImageView) layout.findViewById(R.id.new_note_color_item3);
		color4 = (ImageView) layout.findViewById(R.id.new_note_color_item4);
		color5 = (ImageView) layout.findViewById(R.id.new_note_color_item5);
		color6 = (ImageView) layout.findViewById(R.id.new_note_color_item6);
		
		OnClickListener colorClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				setNoteDialogColor(v.getId());
			}
		};
		color1.setOnClickListener(colorClickListener);
		color2.setOnClickListener(colorClickListener);
		color3.setOnClickListener(colorClickListener);
		color4.setOnClickListener(colorClickListener);
		color5.setOnClickListener(colorClickListener);
		color6.setOnClickListener(colorClickListener);
		
		// Colour item 6 maps to index 0, the default colour of a new note.
		setNoteDialogColor(R.id.new_note_color_item6);
		
		if(note != null){
				if(isDupe){
					mNoteDialogHeader.setText(getString(R.string.title_vsmart_notes_new_note));
				}else{
					mNoteDialogHeader.setText(getString(R.string.title_vsmart_notes_edit_note));
				}
				title.setText(note.getTitle());
				mNoteDialogCharacterCount.setText(note.getContent().length() + "/5000");
				mNoteEditText.setText(note.getContent());
				// The stored font type id indexes mNoteFonts directly.
				mNoteEditText.setTypeface(mNoteFonts.get(note.getFont_type_id()).getType());
				// A stored size id outside NOTE_FONT throws here, and the catch falls back to size
				// index 0.
				try {
					mNoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, VibeConstants.NOTE_FONT[note.getFont_size_id()]);
				} catch (Exception ex){
					ex.printStackTrace();
					mNoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, VibeConstants.NOTE_FONT[0]);
				}
				mFontDropDown.setSelection(note.getFont_type_id());
				// The listener is now registered, so a changed progress also updates mFontSizeID
				// and the text size.
				mFontSeekBar.setProgress(note.getFont_size_id());
				mExisitingTagList = note.getUserTags();
				if(mExisitingTagList != null){
					for(VSmartUserTag tag : mExisitingTagList){
						addTagButtonOnNoteDialog(buttonsParent, tag.getName());
					}
				}
				notebookLabel.setText(mCurrNotebook.getName());
				mNoteColorID = note.getBg_color();
				
				// Reverse mapping: index 0 selects item 6 and index 5 selects item 1.
				// setNoteDialogColor then sets mNoteColorID back to the same index.
				if(mNoteColorID == 0){
					setNoteDialogColor(R.id.new_note_color_item6);
				}else if(mNoteColorID == 1){
					setNoteDialogColor(R.id.new_note_color_item5);
				}else if(mNoteColorID == 2){
					setNoteDialogColor(R.id.new_note_color_item4);
				}else if(mNoteColorID == 3){
					setNoteDialogColor(R.id.new_note_color_item3);
				}else if(mNoteColorID == 4){
					setNoteDialogColor(R.id.new_note_color_item2);
				}else if(mNoteColorID == 5){
					setNoteDialogColor(R.id.new_note_color_item1);
				}
		}
		
		Button mAddNoteSaveBtn = (Button) layout.findViewById(R.id.new_note_save_btn);
		mAddNoteSaveBtn.setTypeface(VibeFont.getNormalTypeFace(this));
		mAddNoteSaveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String titleText = title.getText().toString();
				String body = mNoteEditText.getText().toString();
				String tagText = tagTextBox.getText().toString();
				// A tag still in the box when Save is pressed is added first, so it is not lost.
				if(tagText != null && !tagText.isEmpty()){
					addTagOnNoteDialog(tagTextBox, buttonsParent, note);
				}
				
				// Combines the pending and existing tags. The pending tag objects are the same
				// ones that get database ids in the loop below, so saveNoteTagItems later sees
				// their real ids.
				ArrayList<VSmartUserTag> oldTagList = new ArrayList<VSmartUserTag>();
				for(VSmartUserTag tag : mNewTagList){
					oldTagList.add(tag);
				}
				if(note != null){
					for(VSmartUserTag tag : mExisitingTagList){
						oldTagList.add(tag);
					}
				}
				
				// Saving needs both a title and a body; if either is empty, a prompt offers to
				// discard the note or keep editing.
				if((titleText != null && !titleText.isEmpty()) && (body != null && !body.isEmpty())){
					//save new tags
					Log.d("TEST", "=== SAVE NEW TAGS ===");
					for(VSmartUserTag tag : mNewTagList){
						int newTagId = (int) VSmartUserTagsDB.insertUserTag(tag);
						tag.setId(newTagId);
						Log.d("TEST", "--- tagId: " + newTagId);
					}
					
					Log.d("TEST", "=== SAVE NOTE ===");
					int tempNoteId;
					// Editing copies every form value onto the note. With isDupe the same object
					// is inserted as a new row and takes its id; otherwise the existing row is
					// updated.
					if(note != null){///update note
						tempNoteId = note.getId();
						note.setNotebook_id(mCurrNotebook.getId());
						note.setTitle(titleText);
						note.setContent(body);
						note.setBg_color(mNoteColorID);
						note.setDate_modified(new Date());
						note.setDeleted(false);
						note.setShared(false);
						note.setFont_size_id(mFontSizeID);
						note.setFont_type_id(mFontTypeID);
						if(isDupe) {
							tempNoteId = (int)VSmartUserNotesDB.insertUserNote(note);
							note.setId(tempNoteId);
							Log.d("TEST", "--- dupNoteId: " + tempNoteId);
						}
						else {
							VSmartUserNotesDB.updateUserNote(note);
							Log.d("TEST", "--- noteId: " + tempNoteId);
						}
					}
					else{///insert note
						VSmartUserNote newnote = new VSmartUserNote(
								-1, user_id, 
								mCurrNotebook.getId(), 
								titleText, 
								body, 
								mNoteColorID,
								new Date(), 
								new Date(), 
								false, 
								false, 
								false,
								mFontSizeID,
								mFontTypeID);
						tempNoteId = (int) VSmartUserNotesDB.insertUserNote(newnote);
						Log.d("TEST", "--- newNoteId: " + tempNoteId);
					}
					
					// Rewrites the note's tag links, reloads every list from the database, closes
					// the dialog, and then filters the current notebook again.
					saveNoteTagItems(tempNoteId, oldTagList);
					refresh();
					dialog.dismiss();
					showNotesInNotebook();
				}else{
					// Discard closes both this prompt and the note dialog; Resume closes only the
					// prompt.
					final VibeDialog d = new VibeDialog(VibeVSmartNoteActivity.this);
					d.setTitleText(getString(R.string.title_vsmart_notes_discard_note));
					d.setMessageText(getString(R.string.msg_discard_note));
					d.setNegativeBtn(getString(R.string.button_discard), new OnClickListener() {
						@Override
						public void onClick(View v) {
							refreshNotes();
							d.dismiss();
							dialog.dismiss();
						}
					});
					d.setPositiveBtn(getString(R.string.button_resume), new OnClickListener() {
						@Override
						public void onClick(View v) {
							d.dismiss();
						}
					});
					d.show();
				}
			}
		});
		
		Button mAddNoteCancelBtn = (Button) layout.findViewById(R.id.new_note_cancel_btn);
		mAddNoteCancelBtn.setTypeface(VibeFont.getNormalTypeFace(this));
		mAddNoteCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		// A dialog's window feature must be requested before its content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();
	}
	
	/**
	 * Replaces a note's tag links: all of its join rows are deleted, then one row is inserted for
	 * each tag in the list with that tag's current id.
	 */
	private void saveNoteTagItems(int noteId, ArrayList<VSmartUserTag> oldTagList){
		//refresh note-tag JT
		VSmartNoteTagJTDB.deleteAllByNoteId(noteId);
		for(VSmartUserTag tag : oldTagList){
			VSmartNoteTagJT notetagItem = new VSmartNoteTagJT(
					-1, noteId, tag.getId(), new Date(), new Date(), false);
			int notetagId = (int) VSmartNoteTagJTDB.insertNoteTagItem(notetagItem);
			Log.d("TEST", "--- [" + notetagId + "] note|tag: " + noteId + "|" + tag.getId());
		}
	}
	
	private void addTagOnNoteDialog(AutoCompleteTextView tagTextBox, 
			LinearLayout buttonsParent, VSmartUserNote note){
		// After trim, the text is compared case-insensitively with the pending and existing tags,
		// so "Work" is refused when "work" is already attached.
		String tagText = tagTextBox.getText().toString().trim();
		if(tagText == null)
			return;
		
		//check for duplicates
		boolean isDuplicate = false;
		for(VSmartUserTag tag: mNewTagList){
			if(tagText.equalsIgnoreCase(tag.getName())){
				isDuplicate = true;
				break;
			}
		}
		if(mExisitingTagList != null){
			for(VSmartUserTag tag: mExisitingTagList){
				if(tagText.equalsIgnoreCase(tag.getName())){
					isDuplicate = true;
					break;
				}
			}
		}
		
		//add tag
		if(tagText.length() > 0 && isDuplicate == false){
			// New tags get id -1 and are written to the database only when the note is saved.
			mNewTagList.add(new VSmartUserTag(-1, user_id, tagText, new Date(), new Date(), false));
			addTagButtonOnNoteDialog(buttonsParent, tagText);
			tagTextBox.setText("");
		}else{
			if(isDuplicate){
				VibeGUIUtility.showToast(VibeVSmartNoteActivity.this, 
						getString(R.string.error_tag_exists));
			}else{
				if(tagText.length() <= 0)
					VibeGUIUtility.showToast(VibeVSmartNoteActivity.this, 
						getString(R.string.error_tag_empty));
			}
		}
	}
	
	/**
	 * Adds a blue chip showing a tag's name. Tapping it opens a dialog to rename or remove that
	 * tag; the dialog finds its chip and list entries by the text captured here.
	 */
	private void addTagButtonOnNoteDialog(final LinearLayout buttonsParent, final String tagStr){
		//add tag as button
		TextView btnTag = new Button(VibeVSmartNoteActivity.this);
		btnTag.setBackgroundColor(getResources().getColor(R.color.color_blue));
		btnTag.setTextColor(getResources().getColor(R.color.color_white));
		btnTag.setText(tagStr);
		int padding = VibeGUIUtility.getPXfromDP(VibeVSmartNoteActivity.this, 5);
		btnTag.setPadding(padding, padding, padding, padding);
		// Only the left margin separates chips.
		LayoutParams btnTagParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 5 dp value converted to pixels is used for both the inner padding and this left
		// margin.
		btnTagParams.setMargins(padding, 0, 0, 0);
		btnTag.setLayoutParams(btnTagParams); 	
		btnTag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final VibeDialog dialog = new VibeDialog(VibeVSmartNoteActivity.this);
				dialog.setTitleText(getString(R.string.title_vsmart_notes_edit_tag));
				
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.dialog_edittext_body, null);
				TextView txtTag = (TextView) view.findViewById(R.id.dialog_text_view);
				txtTag.setText(String.format(
						getString(R.string.title_edit_or_delete), tagStr));
				final EditText tBox = (EditText) view.findViewById(R.id.dialog_text_box);
				dialog.setBody(view);
				
				dialog.setLeftBtn(getString(R.string.button_save), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Looks through the chips for the one whose text equals the captured name,
						// and renames that chip and the matching entries of mNewTagList. The new
						// name is checked for duplicates only against mNewTagList.
						for(int i=0; i<buttonsParent.getChildCount(); i++){
							
							String newtag = tBox.getText().toString();
							boolean isDuplicate = false;
							for(VSmartUserTag tag: mNewTagList){
								if(newtag.equalsIgnoreCase(tag.getName())){
									isDuplicate = true;
									break;
								}
							}
							
							TextView btnTag = (TextView) buttonsParent.getChildAt(i);
							
							if(!isDuplicate && newtag.length() > 0 
									&& btnTag.getText().toString().equals(tagStr)){
								btnTag.setText(newtag);
								for(int j=0; j<mNewTagList.size(); j++){
									if(mNewTagList.get(j).getName().equals(tagStr)){
										mNewTagList.get(j).setName(tBox.getText().toString());
									}
								}
								dialog.dismiss();
							}else{
								if(isDuplicate){
									VibeGUIUtility.showToast(VibeVSmartNoteActivity.this, 
											getString(R.string.error_tag_exists));
								}else{
									if(newtag.length() <= 0)
										VibeGUIUtility.showToast(VibeVSmartNoteActivity.this, 
											getString(R.string.error_tag_empty));
								}
							}
						}
					}
				});
				dialog.setMidBtn(getString(R.string.button_delete), new OnClickListener() {
					@Override
					public void onClick(View v) {
						//delete tag button display
						for(int i=0; i<buttonsParent.getChildCount(); i++){
							// Removes the chip showing this name, then removes the entries with
							// that name from the existing and the pending tag lists, so the tag is
							// no longer linked when the note is saved.
							TextView btnTag = (TextView) buttonsParent.getChildAt(i);
							if(btnTag.getText().toString().equals(tagStr)){
								buttonsParent.removeView(buttonsParent.getChildAt(i));
							}
						}
						
						//delete existing tag arraylist
						if(mExisitingTagList != null){
							for(int k=0; k<mExisitingTagList.size(); k++){
								if(mExisitingTagList.get(k).getName().equals(tagStr)){
									mExisitingTagList.remove(k);
								}
							}
						}
						
						//delete new tag arraylist
						for(int j=0; j<mNewTagList.size(); j++){
							if(mNewTagList.get(j).getName().equals(tagStr)){
								mNewTagList.remove(j);
							}
						}
						dialog.dismiss();
					}
				});
				dialog.setRightBtn(getString(R.string.button_cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				
				dialog.show();
			}
		});
		
		buttonsParent.addView(btnTag); 
	}
	
	/**
	 * Focus marks the chosen swatch. All six swatches are made unfocusable first, then only the
	 * chosen one can take focus. Item n sets index 6 − n and header bg(7 − n); for example item 2
	 * gives index 4 and new_note_title_bg5.
	 */
	private void setNoteDialogColor(int colorItemId){
		color1.setFocusable(false);
		color2.setFocusable(false);
		color3.setFocusable(false);
		color4.setFocusable(false);
		color5.setFocusable(false);
		color6.setFocusable(false);
		color1.setFocusableInTouchMode(false);
		color2.setFocusableInTouchMode(false);
		color3.setFocusableInTouchMode(false);
		color4.setFocusableInTouchMode(false);
		color5.setFocusableInTouchMode(false);
		color6.setFocusableInTouchMode(false);
		
		switch (colorItemId) {
		case R.id.new_note_color_item1:
			mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg6);
			mNoteColorID = 5;
			color1.setFocusable(true);
			color1.setFocusableInTouchMode(true);
			color1.requestFocus();
			break;
		case R.id.new_note_color_item2:
			mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg5);
			mNoteColorID = 4;
			color2.setFocusable(true);
			color2.setFocusableInTouchMode(true);
			color2.requestFocus();
			break;
		case R.id.new_note_color_item3:
			mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg4);
			mNoteColorID = 3;
			color3.setFocusable(true);
			color3.setFocusableInTouchMode(true);
			color3.requestFocus();
			break;
		case R.id.new_note_color_item4:
			mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg3);
			mNoteColorID = 2;
			color4.setFocusable(true);
			color4.setFocusableInTouchMode(true);
			color4.requestFocus();
			break;
		case R.id.new_note_color_item5:
			mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg2);
			mNoteColorID = 1;
			color5.setFocusable(true);
			color5.setFocusableInTouchMode(true);
			color5.requestFocus();
			break;
		case R.id.new_note_color_item6:
			mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg1);
			mNoteColorID = 0;
			color6.setFocusable(true);
			color6.setFocusableInTouchMode(true);
			color6.requestFocus();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Inserts a notebook with the same name, flags and colour, then copies each non-null note into
	 * it with its tag links, new dates and cleared flags. Finally the copy is appended to
	 * mNotebooks.
	 */
	public void duplicateNoteBook(VSmartNotebook notebook){
		VSmartNotebook newnotebook = new VSmartNotebook(
				-1, user_id, 
				notebook.getName(), new Date(), new Date(), 
				(notebook.isDeleted() == 1)?true:false, 
				(notebook.isShared() == 1)?true:false,
				notebook.getBg_color());
		int newNotebookId = (int) VSmartNotebooksDB.insertNotebook(newnotebook);
		newnotebook.setId(newNotebookId);
		for(int i=0; i<notebook.getNotes().size(); i++){
			VSmartUserNote note = notebook.getNotes().get(i);
			if(note == null){
				continue;
			}
			
			ArrayList<VSmartUserTag> oldTagList = new ArrayList<VSmartUserTag>();
			for(VSmartUserTag tag : note.getUserTags()){
				oldTagList.add(tag);
			}
			
			VSmartUserNote newnote = new VSmartUserNote(
					-1, user_id, 
					newNotebookId, 
					note.getTitle(), 
					note.getContent(), 
					note.getBg_color(), 
					new Date(), 
					new Date(), 
					false, 
					false,
					false,
					note.getFont_size_id(),
					note.getFont_type_id());
			int newNoteId = (int) VSmartUserNotesDB.insertUserNote(newnote);
			
			saveNoteTagItems(newNoteId, oldTagList);
		}
		mNotebooks.add(newnotebook);
		refreshNotebooks();
	}
	
	public void showEditNotebookDialog(final VSmartNotebook notebook){
		// Lets the user rename a notebook and pick its colour. The six buttons and the header
		// colour follow mNotebookColorID, which is reset to the notebook's colour each time the
		// dialog opens.
		final Dialog dialog = new Dialog(this);
		LayoutInflater inflater = (LayoutInflater) 
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.vsmart_edit_notebook_pop_up, null);
		// This local title shadows the field of the same name that the note dialog uses.
		final TextView title = (TextView) layout.findViewById(R.id.edit_notebook_pop_up_title);
		title.setTypeface(VibeFont.getBoldTypeFace(this));
		
		TextView gridMsg = (TextView) layout.findViewById(R.id.edit_notebook_pop_up_grid_msg);
		gridMsg.setTypeface(VibeFont.getNormalTypeFace(this));
		gridMsg.setText(getString(R.string.msg_choose_notebook_color));
		
		//Set pop up notebook color start
		btnColorGrid1 = (Button)layout.findViewById(R.id.vsn_color_grid_1);
		btnColorGrid2 = (Button)layout.findViewById(R.id.vsn_color_grid_2);
		btnColorGrid3 = (Button)layout.findViewById(R.id.vsn_color_grid_3);
		btnColorGrid4 = (Button)layout.findViewById(R.id.vsn_color_grid_4);
		btnColorGrid5 = (Button)layout.findViewById(R.id.vsn_color_grid_5);
		btnColorGrid6 = (Button)layout.findViewById(R.id.vsn_color_grid_6);
		
		mNotebookColorID = notebook.getBg_color();
		setSelectedColorGridButton();
		// Index k gives header new_note_title_bg(k+1); an unknown value leaves the layout's
		// background.
		switch (mNotebookColorID) {
			case 0:
				title.setBackgroundResource(R.drawable.new_note_title_bg1);
				break;
			case 1:
				title.setBackgroundResource(R.drawable.new_note_title_bg2);
				break;
			case 2:
				title.setBackgroundResource(R.drawable.new_note_title_bg3);
				break;
			case 3:
				title.setBackgroundResource(R.drawable.new_note_title_bg4);
				break;
			case 4:
				title.setBackgroundResource(R.drawable.new_note_title_bg5);
				break;
			case 5:
				title.setBackgroundResource(R.drawable.new_note_title_bg6);
				break;
		}
		
		OnClickListener gridClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Button n stores index 6 − n, shows only itself pressed and recolours the header;
				// button 1 gives index 5 and bg6.
				switch(v.getId()){
					case R.id.vsn_color_grid_1:
						mNotebookColorID = 5;
						resetSelectedColorGridButton();
						btnColorGrid1.setBackgroundResource(R.drawable.btn_notes_color_1_pressed);
						title.setBackgroundResource(R.drawable.new_note_title_bg6);
						break;
					case R.id.vsn_color_grid_2:
						mNotebookColorID =4;
						resetSelectedColorGridButton();
						btnColorGrid2.setBackgroundResource(R.drawable.btn_notes_color_2_pressed);
						title.setBackgroundResource(R.drawable.new_note_title_bg5);
						break;
					case R.id.vsn_color_grid_3:
						mNotebookColorID = 3;
						resetSelectedColorGridButton();
						btnColorGrid3.setBackgroundResource(R.drawable.btn_notes_color_3_pressed);
						title.setBackgroundResource(R.drawable.new_note_title_bg4);
						break;
					case R.id.vsn_color_grid_4:
						mNotebookColorID = 2;
						resetSelectedColorGridButton();
						btnColorGrid4.setBackgroundResource(R.drawable.btn_notes_color_4_pressed);
						title.setBackgroundResource(R.drawable.new_note_title_bg3);
						break;
					case R.id.vsn_color_grid_5:
						mNotebookColorID = 1;
						resetSelectedColorGridButton();
						btnColorGrid5.setBackgroundResource(R.drawable.btn_notes_color_5_pressed);
						title.setBackgroundResource(R.drawable.new_note_title_bg2);
						break;
					case R.id.vsn_color_grid_6:
						mNotebookColorID = 0;
						resetSelectedColorGridButton();
						btnColorGrid6.setBackgroundResource(R.drawable.btn_notes_color_6_pressed);
						title.setBackgroundResource(R.drawable.new_note_title_bg1);
						break;
				}
			}
		};
		
		btnColorGrid1.setOnClickListener(gridClickListener);
		btnColorGrid2.setOnClickListener(gridClickListener);
		btnColorGrid3.setOnClickListener(gridClickListener);
		btnColorGrid4.setOnClickListener(gridClickListener);
		btnColorGrid5.setOnClickListener(gridClickListener);
		btnColorGrid6.setOnClickListener(gridClickListener);
		setSelectedColorGridButton();
		//Set pop up notebook color end
		
		TextView txtNotebook = (TextView) layout.findViewById(R.id.dialog_text_view);
		txtNotebook.setTypeface(VibeFont.getNormalTypeFace(this));
		txtNotebook.setText(getString(R.string.msg_rename_notebook));
		final EditText tBox = (EditText) layout.findViewById(R.id.dialog_text_box);
		tBox.setText(notebook.getName());
		
		Button posBtn = (Button) layout.findViewById(R.id.dialog_btn_positive);
		posBtn.setTypeface(VibeFont.getNormalTypeFace(this));
		posBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save writes the chosen colour, the name and a new modified date, updates the
				// database, reloads everything and returns to the notebook grid.
				notebook.setBg_color(mNotebookColorID);
				notebook.setName(tBox.getText().toString());
				notebook.setDate_modified(new Date());				
				editNotebook(notebook);
				refresh();
				showNotebooks();
				dialog.dismiss();
			}
		});
		
		Button negBtn = (Button)layout.findViewById(R.id.dialog_btn_negative);
		negBtn.setTypeface(VibeFont.getNormalTypeFace(this));
		negBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();
	}
	
	
	public void showShareNotebookDialog(){
		// Only shows a toast.
		VibeGUIUtility.showToast(VibeVSmartNoteActivity.this, "Coming soon!");
	}
	
	public void showDeleteNotebookDialog(final VSmartNotebook notebook){
		// Asks before deleting. Yes deletes the notebook, reloads every list and returns to the
		// notebook grid.
		final VibeDialog dialog = new VibeDialog(VibeVSmartNoteActivity.this);
		dialog.setTitleText(getResources().getString(R.string.button_delete));
		dialog.setMessageText(getResources().getString(R.string.msg_delete_notebook) 
				+ " \"" + notebook.getName() + "\"?");
		dialog.setNegativeBtn(getResources().getString(R.string.button_no), 
				new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
		});
		dialog.setPositiveBtn(getResources().getString(R.string.button_yes), 
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteNotebook(notebook);
						refresh();
						showNotebooks();
						dialog.dismiss();
					}
		});
		dialog.show();
	}
	
	public void showEditTagDialog(final VSmartUserTag tag){
		// Renames a tag and stamps its modified date so the next sync sees it as changed. It then
		// reloads and filters the current notebook again, which does nothing while no notebook is
		// chosen.
		final VibeDialog dialog = new VibeDialog(VibeVSmartNoteActivity.this);
		dialog.setTitleText(getString(R.string.title_vsmart_notes_rename_tag));
		LayoutInflater inflater = (LayoutInflater) 
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_edittext_body, null);
		final EditText tBox = (EditText) layout.findViewById(R.id.dialog_text_box);
		TextView tView = (TextView) layout.findViewById(R.id.dialog_text_view);
		tView.setText(getString(R.string.msg_rename_tag));
		tBox.setText(tag.getName());
		dialog.setBody(layout);
		dialog.setPositiveBtn(getString(R.string.button_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				tag.setName(tBox.getText().toString());
				tag.setDate_modified(new Date());
				editTag(tag);
				refresh();
				showNotesInNotebook();
				dialog.dismiss();
			}
		});
		dialog.setNegativeBtn(getString(R.string.button_cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	public void showShareTagDialog(){
		VibeGUIUtility.showToast(VibeVSmartNoteActivity.this, "Coming soon!");
	}
	
	public void showDeleteTagDialog(final VSmartUserTag tag){
		// Asks before deleting a tag; Yes deletes it, reloads the lists and filters the current
		// notebook again.
		final VibeDialog dialog = new VibeDialog(VibeVSmartNoteActivity.this);
		dialog.setTitleText(getResources().getString(R.string.button_delete));
		dialog.setMessageText(getResources().getString(R.string.msg_delete_note) 
				+ " \"" + tag.getName() + "\"?");
		dialog.setNegativeBtn(getResources().getString(R.string.button_no), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
		});
		dialog.setPositiveBtn(getResources().getString(R.string.button_yes), new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteTag(tag);
						refresh();
						showNotesInNotebook();
						dialog.dismiss();
					}
		});
		dialog.show();
	}
	
	public void showShareNoteDialog(){
		VibeGUIUtility.showToast(VibeVSmartNoteActivity.this, "Coming soon!");
	}
	
	public void showMoveNoteDialog(final VSmartUserNote note){
		// The list offers every notebook except the current one, compared by id. Choosing one
		// moves the note, makes that notebook current and shows its notes.
		final VibeDialog dialog = new VibeDialog(VibeVSmartNoteActivity.this);
		dialog.setTitleText(getResources().getString(R.string.button_move));
		LayoutInflater inflater = (LayoutInflater) 
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_listview_body, null);
		ArrayList<VSmartNotebook> notebooks = new ArrayList<VSmartNotebook>();
		Log.d("TEST", "--- mCurrNotebook: [" + mCurrNotebook.getId() + "]" + mCurrNotebook.getName());
		for(VSmartNotebook notebook : mNotebooks){
			if(notebook.getId() != mCurrNotebook.getId()){
				notebooks.add(notebook);
			}
		}
		ListView listView = (ListView) layout.findViewById(R.id.dialog_list_view);
		listView.setAdapter(new VSmartNotebooksDialogAdapter(this, notebooks));
		dialog.setBody(layout);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				VSmartNotebook notebook = (VSmartNotebook) parent.getItemAtPosition(position);
				note.move(VibeVSmartNoteActivity.this, notebook);
				mCurrNotebook = notebook;
				refresh();
				showNotesInNotebook();
				dialog.dismiss();
			}
		});
		dialog.setNeutralBtn(getResources().getString(R.string.button_cancel), new OnClickListener() {
		@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	public void showDeleteNoteDialog(final VSmartUserNote note){
		// After deletion, a note that was archived returns the user to the archive; any other note
		// returns them to its notebook's filtered notes.
		final VibeDialog dialog = new VibeDialog(VibeVSmartNoteActivity.this);
		dialog.setTitleText(getResources().getString(R.string.button_delete));
		dialog.setMessageText(getResources().getString(R.string.msg_delete_note) 
				+ " \"" + note.getTitle() + "\"?");
		dialog.setNegativeBtn(getResources().getString(R.string.button_no), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveBtn(getResources().getString(R.string.button_yes), new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteNote(note);
				refreshNotebooks();
				if(note.isArchive() == 1){
					showArchivedNotes();
				}else{
					showNotesInNotebook();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void showArchiveNoteDialog(final VSmartUserNote note){
		// Asks before archiving; Yes archives the note, reloads, and shows the current notebook
		// without it.
		final VibeDialog dialog = new VibeDialog(VibeVSmartNoteActivity.this);
		dialog.setTitleText(getResources().getString(R.string.button_archive));
		dialog.setMessageText(getResources().getString(R.string.msg_archive_note) 
				+ " \"" + note.getTitle() + "\"?");
		dialog.setNegativeBtn(getResources().getString(R.string.button_no), 
				new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveBtn(getResources().getString(R.string.button_yes), 
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				archiveNote(note);
				refresh();
				showNotesInNotebook();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void showRestoreNoteDialog(final VSmartUserNote note){
		// Asks before restoring; Yes restores the note, reloads, and shows the archive again so
		// the note disappears from it.
		final VibeDialog dialog = new VibeDialog(VibeVSmartNoteActivity.this);
		dialog.setTitleText(getResources().getString(R.string.button_restore));
		dialog.setMessageText(getResources().getString(R.string.msg_restore_note) 
				+ " \"" + note.getTitle() + "\"?");
		dialog.setNegativeBtn(getResources().getString(R.string.button_no), 
				new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveBtn(getResources().getString(R.string.button_yes), 
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreNote(note);
				refresh();
				showArchivedNotes();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Runs when the intent asks to turn an idea into a note. The text is cut to 5000 characters to
	 * match the counter's limit, the General notebook is opened with both filters cleared, and a
	 * new note dialog is filled in. The dialog must open before its body box is written.
	 */
	private void addIdeaToNote(){
		boolean addIdea = getIntent().getBooleanExtra("add_idea_to_note", false);
		Log.d("TEST", "---> addIdea: " + addIdea);
		if(addIdea){
			String idea = getIntent().getStringExtra("idea_to_add");
			if(idea.length() > 5000){
				idea = idea.substring(0, 5000);
			}
			
			mCurrBgId = -1;
			mCurrTagId = -1;
			mCurrNotebook = VSmartNotebooksDB.getNotebook("General", user_id);
			showNotesInNotebook();
			
			showAddNoteDialog(null, false);
			
			mNoteEditText.setText(idea);
			
			// The flag in the intent is cleared, so a later rebuild, for example after a
			// logo-triggered sync, does not open the dialog again.
			getIntent().putExtra("add_idea_to_note", false);
		}
	}
	
	/**
	 * Same flow as addIdeaToNote, but it fills both the title and the body from the intent and
	 * clears its own flag afterwards.
	 */
	private void addStreamToNote(){
		boolean addStream = getIntent().getBooleanExtra("add_stream_to_note", false);
		Log.d("TEST", "---> addStream: " + addStream);
		if(addStream){
			String stream = getIntent().getStringExtra("stream_to_add");
			String streamTitle = getIntent().getStringExtra("stream_title");
			if(stream.length() > 5000){
				stream = stream.substring(0, 5000);
			}
			
			mCurrBgId = -1;
			mCurrTagId = -1;
			mCurrNotebook = VSmartNotebooksDB.getNotebook("General", user_id);
			showNotesInNotebook();
			
			showAddNoteDialog(null, false);
			
			mNoteEditText.setText(stream);
			title.setText(streamTitle);
			
			getIntent().putExtra("add_stream_to_note", false);
		}
	}
	
	/**
	 * Online, the four passes run in order on a worker thread behind a progress dialog. An
	 * exception stops the passes that remain, and either outcome posts a message so mHandler
	 * rebuilds the views. Offline, the views are rebuilt from local data at once and any intent
	 * request is handled.
	 */
	public void syncData(){
		if(VibeConnectionUtility.isOnline(this)){
			VibeGUIUtility.showProgressDialog(VibeVSmartNoteActivity.this, "Syncing...");
			new Thread(){
				@Override
				public void run() {
					Log.d("TEST", "=============== SYNC START ===============");
					try{
						_syncNotebooks();
						_syncTag();
						_syncNote();
						_syncNoteTag();
						mHandler.sendEmptyMessage(MSG_SHOW_NOTEBOOKS);
					}catch(Exception ex){
						Log.d("TEST", "=============== SYNC ERROR ===============");
						ex.printStackTrace();
						mHandler.sendEmptyMessage(MSG_SHOW_NOTEBOOKS_WITH_ERROR);
					}
					Log.d("TEST", "=============== SYNC FINISH ===============");
				}
			}.start();
		}else{
			setupViews();	
			addIdeaToNote();
			addStreamToNote();
		}
	}
	
	private void _syncNotebooks(){
		Log.d("TEST", "=============== _syncNotebooks() ===============");
		// The "General" notebook is matched by name, not by sync id. If it is missing on the
		// server, the local copy is uploaded and the server's reply is stored. Otherwise it takes
		// the server's sync id, and the side with the later modified date wins.
		VibeGUIUtility.setProgressDialogMsg(this, "Syncing notebooks...");
		//sync the general notebook
		VSmartNotebook localNotebook = VSmartNotebooksDB.getNotebook("General", user_id);
		
		VSmartNotebook svrNotebook = api.getNotebook("General", user_id);
		if(svrNotebook == null){//id not found
			svrNotebook = api.insertNotebook(localNotebook);
			VSmartNotebooksDB.updateNotebook(svrNotebook);
		}else{
			localNotebook.setSync_id(svrNotebook.getSync_id());
			// after() is strict, so with equal timestamps the server copy wins; for example a
			// local copy modified at 10:05 against a server copy at 10:00 is pushed up.
			if(localNotebook.getDate_modified().after(svrNotebook.getDate_modified())){
				svrNotebook = api.updateNotebook(localNotebook);
				VSmartNotebooksDB.updateNotebook(svrNotebook);
			}else{
				VSmartNotebooksDB.updateNotebook(svrNotebook);
			}
		}
		ArrayList<VSmartNotebook> svrNotebooks;
		//insert
		ArrayList<VSmartNotebook> locNotebooks = VSmartNotebooksDB.getNewNotebooks(user_id);
		// Phases: upload the notebooks that exist only locally, delete locally the notebooks the
		// server reports as deleted (by sync id), then send local deletions to the server.
		if(locNotebooks != null){
			for(VSmartNotebook note : locNotebooks){
				svrNotebook = api.insertNotebook(note);
				VSmartNotebooksDB.updateNotebook(svrNotebook);
			}
		}
		Log.d("TEST", "--- Insert FINISH");
		//check for deleted notebooks in service
		svrNotebooks = api.getDeletedNotebooks(user_id);
		if(svrNotebooks != null){
			for(VSmartNotebook note : svrNotebooks){
				VSmartNotebooksDB.deleteNotebookBySyncId(note.getSync_id());
			}
		}
		//delete
		locNotebooks = VSmartNotebooksDB.getDeletedNotebooks(user_id);
		if(locNotebooks != null){
			for(VSmartNotebook note : locNotebooks){
				api.deleteNotebook(note);
			}
		}
		Log.d("TEST", "--- Delete FINISH");
		
		svrNotebooks = new ArrayList<VSmartNotebook>();
		locNotebooks = new ArrayList<VSmartNotebook>();
		ArrayList<VSmartNotebook> svrNotebooksFromSvr = new ArrayList<VSmartNotebook>();
		svrNotebooksFromSvr = api.getAllNotebooks(user_id);
		// Full comparison. General is matched by name and every other notebook by sync id. A
		// server notebook with no local match is inserted; for a matched pair the later modified
		// date decides which direction the update goes.
		if(svrNotebooksFromSvr != null){
			for(int i=0; i<svrNotebooksFromSvr.size(); i++){
				VSmartNotebook svr = svrNotebooksFromSvr.get(i);
				VSmartNotebook loc = null;
				if(svr.getName().equalsIgnoreCase("General")){
					loc = VSmartNotebooksDB.getNotebook("General", user_id);
				}else{
					loc = VSmartNotebooksDB.getNotebookBySyncId(svr.getSync_id());
				}
				if(loc == null){
					VSmartNotebooksDB.insertNotebook(svr);
				}else{
					if(loc.getDate_modified().after(svr.getDate_modified())){
						locNotebooks.add(loc);
					}else{
						svrNotebooks.add(svr);
					}
				}
			}
		}
		
		// Local-newer notebooks are pushed and the server's reply is stored. Server-newer
		// notebooks are then written locally by sync id.
		for(VSmartNotebook note : locNotebooks){//svr update from loc
			svrNotebook = api.updateNotebook(note);
			VSmartNotebooksDB.updateNotebook(svrNotebook);
		}
		for(VSmartNotebook note : svrNotebooks){//loc update from svr
			VSmartNotebooksDB.updateNotebookBySyncID(note);
		}
		Log.d("TEST", "--- Update FINISH");
	}
	
	
	/**
	 * Same phases as the notebook sync without the General step. Tags are matched by sync id and
	 * user.
	 */
	private void _syncTag(){
		VibeGUIUtility.setProgressDialogMsg(this, "Syncing tags...");
		Log.d("TEST", "=============== _syncTag() ===============");
		ArrayList<VSmartUserTag> svrTags;
		//insert
		ArrayList<VSmartUserTag> locTags = VSmartUserTagsDB.getNewUserTags(user_id);
		// Each newly uploaded tag is replaced locally by the server's reply.
		if(locTags != null){
			for(VSmartUserTag tag : locTags){
				VSmartUserTag svrTag = api.insertUserTag(tag);
				VSmartUserTagsDB.updateUserTag(svrTag);
			}
		}
		Log.d("TEST", "--- Insert FINISH");
		//delete
		svrTags = api.getDeletedUserTags(user_id); 
		if(svrTags != null){
			for(VSmartUserTag tag : svrTags){
				VSmartUserTagsDB.deleteUserTagBySyncId(tag.getSync_id(), user_id);
			}
		}
		locTags = VSmartUserTagsDB.getDeletedUserTags(user_id);
		if(locTags != null){
			for(VSmartUserTag tag : locTags){
				api.deleteUserTag(tag);
			}
		}
		Log.d("TEST", "--- Delete FINISH");
		
		svrTags = new ArrayList<VSmartUserTag>();
		locTags = new ArrayList<VSmartUserTag>();
		ArrayList<VSmartUserTag> svrTagsFromSvr = new ArrayList<VSmartUserTag>();
		svrTagsFromSvr = api.getAllUserTags(user_id);
		if(svrTagsFromSvr != null){
			for(int i=0; i<svrTagsFromSvr.size(); i++){
				VSmartUserTag svr = svrTagsFromSvr.get(i);
				VSmartUserTag loc = VSmartUserTagsDB.getUserTagBySyncId(svr.getSync_id(), user_id);
				if(loc == null){
					VSmartUserTagsDB.insertUserTag(svr);
				}else{
					// Local-newer tags are collected. When the server copy is as new or
					// newer, it is written over the local tag.
					if(loc.getDate_modified().after(svr.getDate_modified())){
						// Collected and pushed after the loop; the server's reply is stored
						// locally.
						locTags.add(loc);
					}else{
						// Gives the server copy the local row id before updateUserTag writes it.
						svr.setId(loc.getId());
						VSmartUserTagsDB.updateUserTag(svr);
					}
				}
			}
		}
		
		for(VSmartUserTag tag : locTags){//svr update from loc
			VSmartUserTag svrTag = api.updateUserTag(tag);
			VSmartUserTagsDB.updateUserTag(svrTag);
		}
		Log.d("TEST", "--- Update FINISH");
	}
	
	/**
	 * Same phases as the tag sync. A null reply from the insert or update call is skipped, so that
	 * local row stays as it was.
	 */
	private void _syncNote(){
		VibeGUIUtility.setProgressDialogMsg(this, "Syncing notes...");
		Log.d("TEST", "=============== _syncNote() ===============");
		ArrayList<VSmartUserNote> svrNotes;
		//insert
		ArrayList<VSmartUserNote> locNotes = VSmartUserNotesDB.getNewUserNotes(user_id);
		if(locNotes != null){
			Log.d("TEST", "--- new: " + locNotes.size());
			for(VSmartUserNote note : locNotes){
				VSmartUserNote svrNote = api.insertUserNote(note);
				if(svrNote != null)
					VSmartUserNotesDB.updateUserNote(svrNote);
			}
		}
		Log.d("TEST", "--- Insert FINISH: ");
		//delete
		svrNotes = api.getDeletedUserNotes(user_id); 
		if(svrNotes != null){
			Log.d("TEST", "--- deleted svr: " + svrNotes.size());
			for(VSmartUserNote note : svrNotes){
				VSmartUserNotesDB.deleteUserNoteBySyncId(note.getSync_id(), user_id);
			}
		}
		locNotes = VSmartUserNotesDB.getDeletedUserNotes(user_id);
		if(locNotes != null){
			Log.d("TEST", "--- deleted loc: " + locNotes.size());
			for(VSmartUserNote note : locNotes){
				api.deleteUserNote(note);
			}
		}
		Log.d("TEST", "--- Delete FINISH");
		
		svrNotes = new ArrayList<VSmartUserNote>();
		locNotes = new ArrayList<VSmartUserNote>();
		ArrayList<VSmartUserNote> ftcNotes = new ArrayList<VSmartUserNote>();
		ArrayList<VSmartUserNote> svrNotesFromSvr = new ArrayList<VSmartUserNote>();
		svrNotesFromSvr = api.getAllUserNotes(user_id);
		if(svrNotesFromSvr != null){
			for(int i=0; i<svrNotesFromSvr.size(); i++){
				VSmartUserNote svr = svrNotesFromSvr.get(i);
				VSmartUserNote loc = VSmartUserNotesDB.getUserNoteBySyncId(svr.getSync_id(), user_id);
				if(loc == null){
					VSmartUserNotesDB.insertUserNote(svr);
				}else{
					// svrNotes collects local-newer notes to push up; ftcNotes collects
					// server-newer notes to write locally by sync id.
					if(loc.getDate_modified().after(svr.getDate_modified())){
						svrNotes.add(loc);
					}else{
						ftcNotes.add(svr);
					}
				}
			}
		}
		
		for(VSmartUserNote note : svrNotes){//svr update from loc
			VSmartUserNote svrNote = api.updateUserNote(note);
			if(svrNote != null)
				VSmartUserNotesDB.updateUserNote(svrNote);
		}
		Log.d("TEST", "--- ftcNotes: " + ftcNotes.size());
		for(VSmartUserNote note : ftcNotes){//loc update from svr
			Log.d("TEST", "--- [" + note.getSync_id() + "] title: " + note.getTitle());
			VSmartUserNotesDB.updateUserNoteBySycID(note);
		}
		Log.d("TEST", "--- Update FINISH");
	}
	
	/**
	 * Only uploads new links and exchanges deletions. There is no comparison pass here, so links
	 * are never updated in place.
	 */
	private void _syncNoteTag(){
		VibeGUIUtility.setProgressDialogMsg(this, "Wrapping up...");
		Log.d("TEST", "=============== _syncNoteTag() ===============");
		ArrayList<VSmartNoteTagJT> svrNoteTags;
		//insert
		ArrayList<VSmartNoteTagJT> locNoteTags = VSmartNoteTagJTDB.getNewNoteTags();
		if(locNoteTags != null){
			for(VSmartNoteTagJT notetag : locNoteTags){
				VSmartNoteTagJT svrNoteTag = api.insertNoteTag(notetag, user_id);
				if(svrNoteTag != null)
					VSmartNoteTagJTDB.updateNoteTagItem(svrNoteTag);
			}
		}
		Log.d("TEST", "--- Insert FINISH");
		//delete
		svrNoteTags = api.getDeletedNoteTags(user_id);
		if(svrNoteTags != null){
			for(VSmartNoteTagJT noteTag : svrNoteTags){
				VSmartNoteTagJTDB.deleteNoteTagBySyncId(noteTag.getSync_id());
			}
		}
		locNoteTags = VSmartNoteTagJTDB.getDeletedNoteTags();
		if(locNoteTags != null){
			for(VSmartNoteTagJT notetag : locNoteTags){
				api.deleteNoteTag(notetag);
			}
		}
		
		Log.d("TEST", "--- Delete FINISH");
	}
	
	/**
	 * Puts all six notebook colour buttons back to their normal backgrounds.
	 */
	private void resetSelectedColorGridButton(){
		btnColorGrid1.setBackgroundResource(R.drawable.btn_notes_color_1_normal);
		btnColorGrid2.setBackgroundResource(R.drawable.btn_notes_color_2_normal);
		btnColorGrid3.setBackgroundResource(R.drawable.btn_notes_color_3_normal);
		btnColorGrid4.setBackgroundResource(R.drawable.btn_notes_color_4_normal);
		btnColorGrid5.setBackgroundResource(R.drawable.btn_notes_color_5_normal);
		btnColorGrid6.setBackgroundResource(R.drawable.btn_notes_color_6_normal);
	}
	
	/**
	 * Shows only the button for mNotebookColorID as pressed. Index k lights button 6 − k, so 0
	 * lights button 6 and 5 lights button 1; any other value leaves all six normal.
	 */
	private void setSelectedColorGridButton(){
		btnColorGrid1.setBackgroundResource(R.drawable.btn_notes_color_1_normal);
		btnColorGrid2.setBackgroundResource(R.drawable.btn_notes_color_2_normal);
		btnColorGrid3.setBackgroundResource(R.drawable.btn_notes_color_3_normal);
		btnColorGrid4.setBackgroundResource(R.drawable.btn_notes_color_4_normal);
		btnColorGrid5.setBackgroundResource(R.drawable.btn_notes_color_5_normal);
		btnColorGrid6.setBackgroundResource(R.drawable.btn_notes_color_6_normal);
		
		switch (mNotebookColorID) {
		case 0:
			btnColorGrid6.setBackgroundResource(R.drawable.btn_notes_color_6_pressed);
			break;
		case 1:
			btnColorGrid5.setBackgroundResource(R.drawable.btn_notes_color_5_pressed);
			break;
		case 2:
			btnColorGrid4.setBackgroundResource(R.drawable.btn_notes_color_4_pressed);
			break;
		case 3:
			btnColorGrid3.setBackgroundResource(R.drawable.btn_notes_color_3_pressed);
			break;
		case 4:
			btnColorGrid2.setBackgroundResource(R.drawable.btn_notes_color_2_pressed);
			break;
		case 5:
			btnColorGrid1.setBackgroundResource(R.drawable.btn_notes_color_1_pressed);
			break;
	}
	}
	
	@Override
	public void onBackPressed() {
		// Logs leaving the module with the intent's ids, opens the home screen and finishes this
		// activity with the fade transition.
		userLogAPI.postLogActivities(userId,
				module_id, "Left Notes module via Android Device");
		startActivity(new Intent(this, VSmartHomeActivity.class));	
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		super.onBackPressed();
	}
	
	public void hideProfileInfo(){
		// Stores the profile as hidden and hides the box; used in landscape.
		VibeVSmartProfile preference = new VibeVSmartProfile(this);
		preference.setProfileVisibility(false);
		mProfileView.hideProfile();
	}
	
	public void showProfileState(){
		// Writes the stored profile flag back as the visibility before showing the box.
		VibeVSmartProfile preference = new VibeVSmartProfile(this);
		preference.setProfileVisibility(new VibeVSmartProfile(this).getProfileFlag());
		mProfileView.showProfile();
	}
	
	@Override
    protected void onDestroy() {
        // Unregisters the shortcuts view's notification handler when the activity goes away.
        super.onDestroy();
        ((VSmartShortcutsView)findViewById(
        		R.id.vsmart_shortcuts)).unregisterNotifHandler();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored. Camera, crop and file results go to the profile
		// view; after a crop it shows the avatar options with 0.
		if (resultCode != RESULT_OK)
			return;
		
		switch (requestCode) {
	        case VibeConstants.PICK_FROM_CAMERA:
	        	Log.d("TEST", "===== PICK_FROM_CAMERA =====");
	        	
	            mProfileView.pickFromCamera();
	            break;
	            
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
	@Override
	public void onHttpClientResponse(int code, JSONObject response) {
		// Only the notifications response is stored, through dbNotif. That request is sent only on
		// the path that creates dbNotif.
		if(code == VibeVSmartAPI.GET_NOTIFICATIONS){
			dbNotif.saveNotification(getApplicationContext(), response, false);
		}
	}
	@Override
	public void onBeforeExecute(int requestCode) {}
	@Override
	public void onAfterExecute(int requestCode) {
		// Once the notification request completes, the badge and the in-app broadcast are
		// refreshed from the stored data.
		if(requestCode == VibeVSmartAPI.GET_NOTIFICATIONS){
			broadcastNotification();
		}
	}
	@Override
	public void onHttpClientErrorException(int requestCode, Exception ex) {
		// Any request error is logged and shown to the user as a toast with the exception message.
		Log.d("TEST", "" + ex.getMessage());
		ToastHandler.ShowToast(this, ex.getMessage());
	}
	
	@Override
	public void broadcastNotification() {
		// Does nothing when the profile user id is empty or not numeric. Otherwise it reads that
		// user's stored notifications, sets the launcher badge and broadcasts the list with the
		// unseen count.
		if(!mProfilePreference.getUserID().equalsIgnoreCase("")){
			int userId;
			try{
				userId = Integer.parseInt(mProfilePreference.getUserID());
			} catch(NumberFormatException ne){
				return;
			}
			
			ArrayList<Notification> notifList = dbNotif.getNotification(userId);
			setBadge(getApplicationContext(), mProfilePreference.getUnseenNotificationCount());
			publishResults(notifList, mProfilePreference.getUnseenNotificationCount());
		}else{
			Log.d("TEST", "***** NOTIFICATION PREFERENCES is NULL ******");
		}
		
	}
	/**
	 * Sends the badge-count broadcast with this package and its launcher activity. It returns
	 * early when no launcher activity of this package is found.
	 */
	private void setBadge(Context context, int count) {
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

	    // Asks the package manager for launcher activities and returns the first one whose package
	    // matches this app, ignoring case; null if none match.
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
	private void publishResults(ArrayList<Notification> list, int size) {
		// setPackage limits the broadcast to receivers in this app. It carries the unseen count
		// and the notification list as parcelables.
		Intent intent = new Intent("org.velvalio.vsmart");
		intent.setPackage(getPackageName());
		intent.putExtra("notif_count", size);
		intent.putParcelableArrayListExtra("notif_list", list);
		
		sendBroadcast(intent);
	}

}
