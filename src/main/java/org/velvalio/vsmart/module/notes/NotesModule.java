/*
 * Runs one user's notes screen. It shows a notebooks grid, a note grid or list, and a sliding
 * drawer with notebook, tag and color tabs, plus dialogs that create, edit, duplicate, move,
 * archive, restore and delete notebooks, tags and notes in local database tables. onCreateView
 * loads data and builds views, then syncData decides what happens next. When online, it syncs
 * notebooks, tags, notes and note-tag links with a remote API on a background thread, then posts
 * to mHandler so the views are rebuilt on the main thread. When offline, it rebuilds them straight
 * away. Shared fields hold the loaded lists, the current notebook and the current color and tag
 * filters, and showNotesInNotebook reads all of them, so they must be set before it runs. The view
 * type and three filter values are kept in shared preferences.
 */
package org.velvalio.vsmart.module.notes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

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
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeSlidingDrawer;
import org.velvalio.vibereader.view.VibeSlidingDrawer.OnDrawerCloseListener;
import org.velvalio.vibereader.view.VibeSlidingDrawer.OnDrawerOpenListener;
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
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationSocket;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Implements OnClickListener so one onClick method can dispatch most toolbar, drawer and tab
 * buttons by view id. Implements HttpClientInterface so that userLogAPI, created with this object
 * as its callback, reports request results to onHttpClientResponse and onHttpClientErrorException.
 */
public class NotesModule extends VSmartModule implements OnClickListener, HttpClientInterface{
	
	private static final String TAG = "NotesModule";
	
	/**
	 * Message codes the sync thread posts to mHandler. Both are handled the same way, so a sync
	 * that throws still rebuilds the screen from whatever the local tables hold.
	 */
	private final static int MSG_SHOW_NOTEBOOKS = 100;
	private final static int MSG_SHOW_NOTEBOOKS_WITH_ERROR = 101;
    
    // mCurrBgId & mCurrTagId: -1 means no filter
    
    private int mNotebookColorID = 5;
    /**
     * Background color id passed to getNotes. setupData, the "all colors" button and the two
     * intent helpers reset it. A tap on the color tab sets it to the picked VSmartNoteBgColor id.
     */
    private int mCurrBgId;
	/**
	 * Tag id passed to getNotes. A tap on the tag tab sets it to that tag's id, and the "all tags"
	 * button resets it. The color filter is left alone, so both filters combine.
	 */
	private int mCurrTagId;
    /**
     * Read from preferences in setupData and written back by savePreferences. The note list shown
     * on screen is filtered by mCurrBgId and mCurrTagId, not by this value.
     */
    private String mFolderFilter;
    /**
     * Holds a color value, not an index. setColorFilterButton compares it with the resolved note_1
     * to note_6 resource colors.
     */
    private int mColorFilter = 0;
    /**
     * Tag filter string, persisted under "vsmart_note_tag". It defaults to the "all tags" label
     * when nothing is saved.
     */
    private String mTagFilter;
    // mViewType values
    //	0 - grid
    //	1 - list
    private int mViewType = 0;
    /**
     * Id of the drawer tab whose adapter is in mDrawerListView. It decides what a list tap, the
     * "all" button and the add button do. setupDrawer sets it back to the notebooks tab on every
     * rebuild.
     */
    private int mCurrentTabId;
    
    // database
    private ArrayList<VSmartUserNote> mUserNotes;
    /**
     * Replaced by setupNotebooks on each reload. addNotebook and duplicateNoteBook append to it
     * directly. refreshNotebooks then hands it to both notebook adapters.
     */
    private ArrayList<VSmartNotebook> mNotebooks;
    /**
     * Also backs the tag auto-complete in the note dialog and the name lookup in findUserTag.
     */
    private ArrayList<VSmartUserTag> mUserTags;
    /**
     * Loaded by setupNoteTags. Unlike the other lists, the query takes no user id.
     */
    private ArrayList<VSmartNoteTagJT> mNoteTags;
    /**
     * Notebook whose notes are shown. It is set by a notebook tap, a drawer tap, a move, or the
     * "General" lookup in the intent helpers. New notes, duplicates, the note dialog label and the
     * move dialog all read its id or name, so those paths need it to be non-null.
     */
    private VSmartNotebook mCurrNotebook;
    /**
     * Opened in setupData. The preference getters read from it, so it must be opened before they
     * are called.
     */
    private SharedPreferences mSharedPreferences;
    
    // UI
    private VibeSlidingDrawer mDrawer;
    /**
     * The grid and list adapters are always handed the same note list. Switching the view type
     * therefore only toggles visibility and never reloads.
     */
    private VibeVSmartNoteGridAdapter mNoteGridAdapter;
    private VibeVSmartNoteListAdapter mNoteListAdapter;
    /**
     * Passed to the note grid adapter and the notebooks grid adapter respectively.
     */
    private VSmartNoteQuickActionHandler mNoteQHandler;
    private VSmartNotebookQuickActionHandler mNotebookQHanlder;
    private VSmartNotebooksFlyoutAdapter mNotebooksFlyoutAdapter;
    private VSmartTagsFlyoutAdapter mTagsFlyoutAdapter;
    private VSmartColorListAdapter mColorFlyoutAdapter;
    private VSmartNotebooksAdapter mNotebooksAdapter;
    /**
     * The add row in the drawer. It is shown only on the tags tab, where the text box feeds addTag
     * through addDrawerItem.
     */
    private LinearLayout mDrawerAddparent;
    private EditText mDrawerEditText;
    private Button mDrawerAddItem;
    private Button mDrawerAllItems;
    private Button mNotebookToggle;
    private Button mBtnGrid;
    private Button mBtnList;
    private Button mBtnAddNote;
    private Button mArchiveBtn;
    private EditText mNoteEditText;
    private ImageView mBtnColor;
    private Spinner mFontDropDown;
    private SeekBar mFontSeekBar;
    private ListView mDrawerListView;
    /**
     * Position picked in the font spinner, saved as a note's font type id. It is later used as an
     * index into mNoteFonts.
     */
    private int mFontTypeID;
    /**
     * Seek bar progress from 0 to 9, saved as a note's font size id and used as an index into
     * VibeConstants.NOTE_FONT. Like mFontTypeID, it is a field, so it keeps its value from one
     * dialog to the next until a listener changes it.
     */
    private int mFontSizeID;
    private TextView mNotebookName;
    private GridView mNotesGridView;
    private ListView mNotesListView;
    private GridView mNotebooksGridView;
    private LinearLayout mToolbarParent;
    private RelativeLayout mNoteListParent;
    /**
     * Five font styles built in setupData. The list index is what a note stores as its font type
     * id, so reordering the list changes how saved notes are displayed.
     */
    private ArrayList<VSmartNoteFontStyle> mNoteFonts;
    /**
     * Reassigned by whichever dialog was opened last, either the display dialog or the add dialog.
     * setNoteDialogColor paints the one currently held.
     */
    private TextView mNoteDialogHeader;
    /**
     * Title box of the most recent add-note dialog. addStreamToNote writes into it after opening
     * the dialog.
     */
    private EditText title;
	/**
	 * Tags typed into the open note dialog but not yet saved. They carry id -1 until Save inserts
	 * them or matches them to an existing user tag.
	 */
	private ArrayList<VSmartUserTag> mNewTagList;
	/**
	 * Tags the edited note already had. It is null for a brand new note, which the Save handler
	 * relies on by only reading it when a note was passed in.
	 */
	private ArrayList<VSmartUserTag> mExisitingTagList;
	/**
	 * Background color id from 0 to 5 for the note being shown or edited. setNoteDialogColor
	 * writes it, and Save stores it on the note.
	 */
	private int mNoteColorID;
	/**
	 * Swatches in the note dialog. The order is reversed against color ids: color1 gives id 5 and
	 * color6 gives id 0.
	 */
	private ImageView color1;
	private ImageView color2;
	private ImageView color3;
	private ImageView color4;
	private ImageView color5;
	private ImageView color6;
	/**
	 * Drawer tab icons. showNotebooks disables the tags and colors tabs, and the notes views
	 * enable them again.
	 */
	private ImageView mTabNotebooks;
	private ImageView mTabTags;
	private ImageView mTabColors;
	/**
	 * Color buttons in the edit-notebook dialog. They are reversed the same way: grid 1 means
	 * color id 5 and grid 6 means id 0.
	 */
	private Button btnColorGrid1;
	private Button btnColorGrid2;
	private Button btnColorGrid3;
	private Button btnColorGrid4;
	private Button btnColorGrid5;
	private Button btnColorGrid6;
    /**
     * Overlay made visible when the drawer opens and hidden when it closes. Tapping it closes the
     * drawer.
     */
    private View mDrawerCloser;
    /**
     * Built in setupData. Its user id string replaces the default in user_id.
     */
    private VibeVSmartProfile mVSmartProfile;
    /**
     * Overwritten by Integer.parseInt of the profile id in setupData. Non-numeric text there
     * throws NumberFormatException, which onCreateView catches before returning null.
     */
    private int user_id = 132;
    private VSmartNotesAPI api;
	private NotificationSocket notifSocketHandler;
	/**
	 * Both come from the activity's intent extras and stay null when there are no extras.
	 */
	private String module_id;
	private String userId;
	/**
	 * Stores notification payloads received in onHttpClientResponse.
	 */
	private NotificationDB dbNotif;
	VibeVSmartAPI userLogAPI;
    
    /**
     * The handler is created when the fragment object is constructed, so it binds to the looper of
     * the thread that constructs it. The sync thread posts here so that view work runs on that
     * thread.
     */
    @SuppressLint("HandlerLeak") 
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				
				case MSG_SHOW_NOTEBOOKS:
	            	
	            	// setupViews reloads all data, rebuilds every adapter and shows the notebooks
	            	// grid. refresh then reloads once more and showNotebooks resets the screen.
	            	// Only after that are the progress dialog hidden and the intent-driven note
	            	// dialogs opened, so those dialogs see fully loaded lists.
	            	setupViews();
            		refresh();
            		showNotebooks();
            		
            		VibeGUIUtility.hideProgressDialog(mContext);
            		
            		// Each helper checks its own intent flag and clears it. When both flags are
            		// set, two dialogs open and the stream one is opened last.
            		addIdeaToNote();
            		addStreamToNote();
	            	
	                break;
				case MSG_SHOW_NOTEBOOKS_WITH_ERROR:
	            	
	            	setupViews();
            		refresh();
            		showNotebooks();
            		
            		VibeGUIUtility.hideProgressDialog(mContext);
            		
            		addIdeaToNote();
            		addStreamToNote();
	            	
	                break;
			}
		}
	};
    
    /**
     * Repeats the grid and list branches of onClick. It sets mViewType, persists it, then switches
     * the visible note view.
     */
    private View.OnClickListener noteToolBarOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.vnote_tool_bar_grid_btn:
					mViewType = 0;
					// savePreferences writes all four stored values, not only the view type.
					savePreferences();
					
					setViewType();
					break;
				case R.id.vnote_tool_bar_list_btn:
					mViewType = 1;
					savePreferences();
					
					setViewType();
					break;
			}
		}
	};
    
    /**
     * The order matters. setupData sets user_id and opens preferences, which setupViews needs for
     * its database queries and view state. syncData then either starts the background sync or
     * rebuilds again offline. Any exception is logged and null is returned instead of a view.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "onCreateView ***");
		try{
			view = inflater.inflate(R.layout.vsmart_note_activity, container, false);
			setupData(savedInstanceState);
	    	setupViews();
	    	syncData();
			return view;
		}catch(Exception e){
			Log.d(TAG, "onCreateView ERROR ***");
			e.printStackTrace();
			return null;
		}
	}
	
    /**
     * Single dispatcher for the buttons wired with "this". The drawer tab, "all", add and closer
     * cases depend on mCurrentTabId and the drawer state.
     */
    @Override
    public void onClick(View v) {
        
        switch(v.getId()) {
			// Returns to the notebooks grid and closes the drawer if it is open.
			case R.id.vnote_notebooks_btn:
				showNotebooks();
				
            	if (mDrawer.isOpened()) {
            		mDrawer.animateClose();
            	}
				break;
			// Switches to the archived-note list, which spans all of the user's notebooks.
			case R.id.vnote_archive:
				showArchivedNotes();
				
            	if (mDrawer.isOpened()) {
            		mDrawer.animateClose();
            	}
				break;
        	case R.id.vnote_drawer_btn:
        		mDrawer.animateToggle();
        		break;
        	// The notebooks tab uses showNotebookFlyout. The tags and colors tabs are configured
        	// inline below. Every tab switch collapses any open item menu in both flyout adapters.
        	case R.id.tab_notebooks:
        		showNotebookFlyout(v.getId());
        		
        		mTagsFlyoutAdapter.closeAllMenu();
        		mNotebooksFlyoutAdapter.closeAllMenu();
        		 		
        		break;
        	case R.id.tab_tags:
        		// The tags tab shows the "all tags" button and the add row, so new tags can be
        		// typed in the drawer.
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
        	// The colors tab hides the add row and offers only the "all colors" button, because
        	// the color list is a fixed adapter.
        	case R.id.tab_colors:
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
        	case R.id.drawer_add_btn:
        		addDrawerItem();
	        	break;
        	// Clears the filter that belongs to the current tab and reloads the notes. The
        	// notebooks tab has no branch here because the "all" button is hidden on that tab.
        	case R.id.drawer_all_contents:
        		switch (mCurrentTabId) {
        			case R.id.tab_tags:
        	            mCurrTagId = -1;
        	            
        				showNotesInNotebook();
        				break;
        			// Unlike the tags branch, this branch also closes the drawer and removes the
        			// row highlight from the color adapter.
        			case R.id.tab_colors:
        				// close drawer
        	            if (mDrawer.isOpened()) {
        	            	mDrawer.animateClose();
        	            }
        	            
        	            // unselect the color
        	            mColorFlyoutAdapter.setSelectedItem(-1);
        	            mColorFlyoutAdapter.notifyDataSetChanged();
	            	
	            		mCurrBgId = -1;
	            		showNotesInNotebook();
        				break;
        		}
        		break;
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
			// A null note means a brand new note, and false means it is not a duplicate.
			case R.id.vnote_add_note_btn:
				showAddNoteDialog(null, false);
				break;
			// Closes the drawer and hides the overlay directly, even if the close listener will
			// hide it again.
			case R.id.vnote_drawer_closer:
				if (mDrawer.isOpened()) {
					mDrawer.animateClose();
				}
				mDrawerCloser.setVisibility(View.GONE);
				break;
        }
    }
    
    /**
     * Read-only dialog showing a note's title and scrolling content. As a side effect it
     * overwrites mNoteColorID and mNoteDialogHeader. Colors 0 to 5 map to title_bg1 to title_bg6,
     * and any other value leaves the header's layout background.
     */
    private void showNoteDisplayDialog(VSmartUserNote note) {
        final Dialog npd = new Dialog(mContext);
        
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View layout = inflater.inflate(R.layout.vsmart_note_display_dialog, null);
    	
    	mNoteDialogHeader = (TextView) layout.findViewById(R.id.note_display_dialog_header);
    	mNoteDialogHeader.setTypeface(VibeFont.getBoldTypeFace(mContext));
    	
    	mNoteDialogHeader.setText(note.getTitle());
    	
    	TextView body = (TextView) layout.findViewById(R.id.note_display_dialog_body);
    	
    	body.setTextColor(layout.getResources().getColor(R.color.color_black));
		body.setText(note.getContent());
		// Lets the body TextView scroll content longer than its height without an enclosing
		// ScrollView.
		body.setMovementMethod(new ScrollingMovementMethod()); 
    	
    	mNoteColorID = note.getBg_color();
    	
    	// COLORS
    	if(mNoteColorID == 0){
    		mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg1);
    	}
    	else if(mNoteColorID == 1){
    		mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg2);
    	}
    	else if(mNoteColorID == 2){
    		mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg3);
    	}
    	else if(mNoteColorID == 3){
    		mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg4);
    	}
    	else if(mNoteColorID == 4){
    		mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg5);
    	}
    	else if(mNoteColorID == 5){
    		mNoteDialogHeader.setBackgroundResource(R.drawable.new_note_title_bg6);
    	}
		
        // requestWindowFeature has to run before setContentView, or the platform rejects the
        // request. The transparent window background lets the layout's own drawable show through.
        npd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npd.setContentView(layout);
        npd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        npd.show();
    }
    
	
	/**
	 * Resets the per-screen state every time the view is created. It reads intent extras, creates
	 * the notes API, clears both filters, resolves the numeric user id, opens preferences, loads
	 * the saved view type and filters, and builds the quick-action handlers and font list.
	 */
	@Override
	protected void setupData(Bundle savedInstanceState) {
		
        // getExtras returns null when the intent has no extras. module_id and userId then stay
        // null.
        Bundle bu = getActivity().getIntent().getExtras();
    	if (bu != null) {
    		module_id = bu.getString("module_type_id");
    		userId = bu.getString("user_id");

    	}
    	
    	api = new VSmartNotesAPI(mContext);
    	
		// Both filters start off on every view creation, whatever was picked before.
		mCurrBgId = -1;
		mCurrTagId = -1;
    	
    	VibeGUIUtility.initToast(mContext);
    	
    	mVSmartProfile = new VibeVSmartProfile(mContext);
    	// user_id must be set here, before any database call, because every query and insert in
    	// this class passes it.
    	user_id =  Integer.parseInt(mVSmartProfile.getUserID());
        
        mSharedPreferences = getActivity().getSharedPreferences(
        		"VibeReaderPreferences", Context.MODE_PRIVATE);
        
        // These four reads need mSharedPreferences, so they must come after it is opened.
        mViewType = getViewType();
        mFolderFilter = getFolderFilter();
        mColorFilter = getColorFilter();
        mTagFilter = getTagFilter();
        
        mNoteQHandler = new VSmartNoteQuickActionHandler(mContext);
        mNotebookQHanlder = new VSmartNotebookQuickActionHandler(mContext);
        
        mNoteFonts = new ArrayList<VSmartNoteFontStyle>();
        // Index 0 is the default font the note dialog starts with. The index of each entry is the
        // stored font type id.
        mNoteFonts.add(new VSmartNoteFontStyle(VibeFont.getVarelaRound(mContext), "Default"));
        mNoteFonts.add(new VSmartNoteFontStyle(VibeFont.getRancho(mContext), "Rancho"));
        mNoteFonts.add(new VSmartNoteFontStyle(VibeFont.getJosefinSans(mContext), "Josefin Sans"));
        mNoteFonts.add(new VSmartNoteFontStyle(VibeFont.getNormalTypeFace(mContext), "Raleway")); 
        mNoteFonts.add(new VSmartNoteFontStyle(VibeFont.getUbuntu(mContext), "Ubuntu"));
        
        // Registers this module as the HTTP callback, so results reach onHttpClientResponse.
        userLogAPI = new VibeVSmartAPI(mContext, mVSmartProfile, this);
        dbNotif = new NotificationDB();
	}

	/**
	 * Makes sure a "General" notebook exists for the user before loading. It inserts one with id
	 * -1, current dates, false flags and color 0 if the name lookup finds none. It then loads
	 * notebooks, tags, notes and note-tag links, in that order.
	 */
	private void setupVsmartNotesData() {

        // Other code finds this notebook by name, including addIdeaToNote, addStreamToNote and the
        // General handling in _syncNotebooks, so the row has to exist locally first.
        if(VSmartNotebooksDB.getNotebook("General", user_id) == null) {
        	VSmartNotebooksDB.insertNotebook(new VSmartNotebook(-1, user_id, "General",
        			new Date(), new Date(), false, false, 0));
        }
        
        setupNotebooks();
        setupTags();
        setupNotes();
        setupNoteTags();
	}
	
	/**
	 * Any exception is logged and swallowed, including one from calling size() on a null result.
	 * mNotebooks then keeps whatever the failing statement left in it.
	 */
	private void setupNotebooks() {
		try {
			mNotebooks = VSmartNotebooksDB.getAllNotebooks(user_id);
			
			Log.d("TEST", "***** mNotebooks: " + mNotebooks.size());
		} catch (Exception e) {
			Log.d("TEST", "***** ERROR in setupNotebooks() *****");
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as setupNotebooks: the result replaces mUserTags, and failures are only logged.
	 */
	private void setupTags() {	
		try {
			mUserTags = VSmartUserTagsDB.getAllUserTags(user_id);
			
			Log.d("TEST", "***** mUserTags: " + mUserTags.size());
		} catch (Exception e) {
			Log.d("TEST", "***** ERROR in setupTags() *****");
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads every note of the user into mUserNotes. Opening a notebook later replaces this list
	 * with the filtered notes from getNotes.
	 */
	private void setupNotes() {	
		try {
			mUserNotes = VSmartUserNotesDB.getAllUserNotes(user_id);
			
			Log.d("TEST", "***** mUserNotes: " + mUserNotes.size());
		} catch (Exception e) {
			Log.d("TEST", "***** ERROR in setupNotes() *****");
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads link rows without a user id argument. Failures are logged and leave mNoteTags as it
	 * was.
	 */
	private void setupNoteTags() {
		try {
			mNoteTags = VSmartNoteTagJTDB.getAllNoteTags();
			
			Log.d("TEST", "***** mNoteTags: " + mNoteTags.size());
		} catch (Exception e) {
			Log.d("TEST", "***** ERROR in setupNoteTags() *****");
			e.printStackTrace();
		}
	}
	
	/**
	 * Full rebuild: it reloads the data, creates new adapters over the new lists, rebinds every
	 * view and lands on the notebooks grid. onCreateView calls it, and syncData calls it again on
	 * both paths, so a fresh open runs it at least twice.
	 */
	@Override
	protected void setupViews() {
		setupVsmartNotesData();
		
		// The order matters. showNotebooks touches the notebooks grid, the drawer tab icons, the
		// note views and the toolbar views, so all four setup calls must run before it.
		setupNotebooksGridView();
        setupDrawer();
        
        setupListView();
        setupGridView();
        
        setupOtherViews();
        
        // display notebooks
        showNotebooks();
        
        // The host callback shows profile info only in portrait and hides it otherwise.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        mHomeCallback.showProfileInfo();
        } else {
        	mHomeCallback.hideProfileInfo();
        }
	}
	
	/**
	 * New adapter over the current mNotebooks list. A tap sets mCurrNotebook, and only positions
	 * after the first open the notes view.
	 */
	private void setupNotebooksGridView() {
		mNotebooksAdapter = new VSmartNotebooksAdapter(mContext,
				mNotebooks, mNotebookQHanlder);
		
		mNotebooksGridView = (GridView) view.findViewById(R.id.vnote_notebooks_gridview);
		mNotebooksGridView.setAdapter(mNotebooksAdapter);
		
		mNotebooksGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	mCurrNotebook = (VSmartNotebook) parent.getItemAtPosition(position);
            	Log.d("TEST", ">>>>> Clicked notebook: [" + position + "]" + mCurrNotebook.getName() + " <<<<<");
            	
            	// display add note tool bar
            	if(position > 0) {
            		showNotesInNotebook();
            	}
            	
            	// close drawer if the drawer is opened
            	if (mDrawer.isOpened()) {
            		mDrawer.animateClose();
            	}
            	
            }
        });
	}
	
	/**
	 * Shows the notebooks grid and hides the note views, the toggle and the toolbar. The tags and
	 * colors tabs get disabled icons and stop taking clicks until showNotesInNotebook or
	 * showArchivedNotes enables them again. mCurrentTabId is not changed here.
	 */
	private void showNotebooks() {
		mTabNotebooks.setBackgroundResource(R.drawable.icn_flyout_folder_pressed);
		mArchiveBtn.setVisibility(View.VISIBLE);
		mNotebooksGridView.setVisibility(View.VISIBLE);
		mNoteListParent.setVisibility(View.GONE);
		mNotesListView.setVisibility(View.GONE);
		mNotesGridView.setVisibility(View.GONE);
		mNotebookToggle.setVisibility(View.GONE);
		mToolbarParent.setVisibility(View.GONE);
		
		// disable tags and paint
		mTabTags.setBackgroundResource(R.drawable.icn_flyout_tags_disabled);
		mTabColors.setBackgroundResource(R.drawable.icn_flyout_palette_disabled);
		mTabTags.setClickable(false);
		mTabColors.setClickable(false);
		
		mNotebookName.setText(R.string.label_notebooks);
	}
	
	private void showNotesInNotebook() {
		// Nothing is shown until mCurrNotebook is set. A value of -1 in either filter turns that
		// filter off. The result replaces mUserNotes and feeds both note adapters.
		if (mCurrNotebook == null) {
			return;
		}
		mUserNotes = mCurrNotebook.getNotes(mCurrBgId, mCurrTagId);
		
		mNoteGridAdapter.setVSmartNotes(mUserNotes);
		mNoteGridAdapter.notifyDataSetChanged();
		
		mNoteListAdapter.setVSmartNotes(mUserNotes);
		mNoteListAdapter.notifyDataSetChanged();
		
		mBtnAddNote.setVisibility(View.VISIBLE);
		mNotebooksGridView.setVisibility(View.GONE);
		mNoteListParent.setVisibility(View.VISIBLE);
		
		// Picks grid or list from mViewType once the adapters hold the new notes.
		setViewType();
		
		mNotebookToggle.setVisibility(View.VISIBLE);
		mArchiveBtn.setVisibility(View.GONE);
		mToolbarParent.setVisibility(View.VISIBLE);
		
		// enable tags and paint
		toggleDrawerTabs(mCurrentTabId);
		// The toggleDrawerTabs call just before this restores normal or pressed icons for the
		// remembered tab, replacing the disabled icons set by showNotebooks.
		mTabTags.setClickable(true);
		mTabColors.setClickable(true);
		
		mNotebookName.setText(mCurrNotebook.getName());
	}
	
	/**
	 * Loads the user's archived notes straight from the database into both adapters. It leaves
	 * mUserNotes and mCurrNotebook untouched, so a later refreshNotes puts the notebook's list
	 * back into the adapters.
	 */
	private void showArchivedNotes() {
		ArrayList<VSmartUserNote> arc_notes = VSmartUserNotesDB.getArchivedUserNotes(user_id);
		
		Log.d("TEST", "==============>>>> archive notes: " + arc_notes.size());
		
		mNoteGridAdapter.setVSmartNotes(arc_notes);
		mNoteGridAdapter.notifyDataSetChanged();
		
		mNoteListAdapter.setVSmartNotes(arc_notes);
		mNoteListAdapter.notifyDataSetChanged();
		
		// Archived notes cannot be added to, so the add button is hidden. The header shows the
		// archive label instead of a notebook name.
		mBtnAddNote.setVisibility(View.GONE);
		mNotebooksGridView.setVisibility(View.GONE);
		mNoteListParent.setVisibility(View.VISIBLE);
		
		setViewType();
		
		mNotebookToggle.setVisibility(View.VISIBLE);
		mArchiveBtn.setVisibility(View.GONE);
		mToolbarParent.setVisibility(View.VISIBLE);
		
		// enable tags and paint
		toggleDrawerTabs(mCurrentTabId);
		mTabTags.setClickable(true);
		mTabColors.setClickable(true);
		
		mNotebookName.setText(R.string.label_archived_notes);
	}
	
	/**
	 * Marks the notebooks tab as current and shows the notebook flyout with no "all" button and no
	 * add row.
	 */
	private void showNotebookFlyout(int currentTabId) {
		toggleDrawerTabs(currentTabId);
		
		mDrawerAllItems.setText(R.string.button_all_notebooks);
    	mDrawerAllItems.setVisibility(View.GONE);
        mDrawerAddparent.setVisibility(View.GONE);
    	mDrawerEditText.setVisibility(View.GONE);
    	mDrawerAddItem.setVisibility(View.GONE);
    	
    	mDrawerListView.setAdapter(mNotebooksFlyoutAdapter);
	}
	
	/**
	 * Looks up the drawer views, attaches open and close listeners, and creates fresh flyout
	 * adapters over the current notebooks and tags. It also wires one list-click listener whose
	 * action depends on mCurrentTabId, because the same ListView shows three different adapters.
	 */
	private void setupDrawer() {
        mDrawer = (VibeSlidingDrawer) view.findViewById(R.id.vnote_drawer);
        
        mDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				// Collapses any open item menu in both flyouts, so the drawer opens clean next
				// time, and drops the overlay.
				mTagsFlyoutAdapter.closeAllMenu();
				mNotebooksFlyoutAdapter.closeAllMenu();	
				
				mDrawerCloser.setVisibility(View.GONE);
			}
		});
        
        mDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				mDrawerCloser.setVisibility(View.VISIBLE);
			}
		});
        
        ((Button) view.findViewById(R.id.vnote_drawer_btn)).setOnClickListener(this);
        
        // drawer tabs
        mTabNotebooks = (ImageView) view.findViewById(R.id.tab_notebooks);
        mTabTags = (ImageView) view.findViewById(R.id.tab_tags);
        mTabColors = (ImageView) view.findViewById(R.id.tab_colors);
        
        // Every rebuild starts on the notebooks tab, matching the notebooks adapter set on the
        // list below.
        mCurrentTabId = R.id.tab_notebooks;
        
        mTabNotebooks.setOnClickListener(this);
        mTabTags.setOnClickListener(this);
        mTabColors.setOnClickListener(this);
        
        // drawer content
        mDrawerAllItems = (Button) view.findViewById(R.id.drawer_all_contents);
        mDrawerAllItems.setOnClickListener(this);

        mDrawerAddparent = (LinearLayout) view.findViewById(R.id.drawer_add_parent);
        mDrawerEditText = (EditText) view.findViewById(R.id.drawer_edit_text);
        
        mDrawerAddItem = (Button) view.findViewById(R.id.drawer_add_btn);
        mDrawerAddItem.setOnClickListener(this);
        
        // hide by default
    	mDrawerAllItems.setVisibility(View.GONE);
        mDrawerAddparent.setVisibility(View.GONE);
    	mDrawerEditText.setVisibility(View.GONE);
    	mDrawerAddItem.setVisibility(View.GONE);
    	
    	// flyout contents
    	mNotebooksFlyoutAdapter = new VSmartNotebooksFlyoutAdapter(mContext,
        		mNotebooks);
    	
    	mTagsFlyoutAdapter = new VSmartTagsFlyoutAdapter(mContext,
        		mUserTags);
    	
    	mColorFlyoutAdapter = new VSmartColorListAdapter(mContext);

        mDrawerListView = (ListView) view.findViewById(R.id.drawer_list_view);
        mDrawerListView.setAdapter(mNotebooksFlyoutAdapter);
        mDrawerListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	switch (mCurrentTabId) {
            		case R.id.tab_notebooks:
    					
    					// close drawer
    		            if (mDrawer.isOpened()) {
    		            	mDrawer.close();
    		            }
    		            
    					// Unlike the notebooks grid, a drawer tap opens the notebook even at
    					// position 0.
    					mCurrNotebook = (VSmartNotebook) parent.getItemAtPosition(position);
                        showNotesInNotebook();
    					break;
            			
            		case R.id.tab_tags:
            			
            			// close drawer
			            if (mDrawer.isOpened()) {
			            	mDrawer.close();
			            }
			            
            			VSmartUserTag currTag = (VSmartUserTag) parent.getItemAtPosition(position);
            			
            			// Only the tag filter changes. Any active color filter stays, so getNotes
            			// receives both.
            			mCurrTagId = currTag.getId();
            			
            			showNotesInNotebook();
						break;
            		case R.id.tab_colors:
        				// close drawer
			            if (mDrawer.isOpened()) {
			            	mDrawer.close();
			            }
			            
			            // set selected position in the adapter
			            mColorFlyoutAdapter.setSelectedItem(position);
			            mColorFlyoutAdapter.notifyDataSetChanged();
        				
        				// The color adapter's items are VSmartNoteBgColor objects, and their id
        				// becomes the background filter.
        				VSmartNoteBgColor iNoteBgColor = (VSmartNoteBgColor) parent.getItemAtPosition(position);
                		mCurrBgId= iNoteBgColor.getId();
                		
                		showNotesInNotebook();
        				break;
            	}
            }
        });
	}

	/**
	 * Records the tab and sets pressed or normal icons. For the notebooks tab, the tags and colors
	 * icons switch to normal only while the notebooks grid is not shown. That keeps the disabled
	 * icons from showNotebooks in place while the grid is on screen. isShown also returns false
	 * when any ancestor is hidden.
	 */
	private void toggleDrawerTabs(int currentTabId) {
		
		mCurrentTabId = currentTabId;
		
		switch (mCurrentTabId) {
    		case R.id.tab_notebooks:
    			
    			mTabNotebooks.setBackgroundResource(R.drawable.icn_flyout_folder_pressed);
    			
    			if (!mNotebooksGridView.isShown()) {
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
		}
	}
	
	/**
	 * Acts on the text box according to the current tab. The notebooks branch passes the text
	 * unchecked with color 0. The tags branch requires non-empty text and shows a toast otherwise.
	 */
	private void addDrawerItem() {
		switch (mCurrentTabId) {
			case R.id.tab_notebooks:
		    	addNotebook(mDrawerEditText.getText().toString(), 0);
    	    	mDrawerEditText.setText("");
				break;
				
			case R.id.tab_tags:
				if (!mDrawerEditText.getText().toString().isEmpty()) {
					addTag(mDrawerEditText.getText().toString());
				} else {
					VibeGUIUtility.showToast(mContext,
							getString(R.string.error_empty_notebook_name));
				}
				break;
		}
	}

	/**
	 * Inserts the notebook, adopts the returned row id (narrowed to int) as its id, and appends
	 * the object to mNotebooks without reloading. refreshNotebooks then hands the list to both
	 * notebook adapters.
	 */
	public void addNotebook(String notebook_name, int color) {
		VSmartNotebook notebook = new VSmartNotebook(-1, user_id,
				notebook_name, new Date(), new Date(), false, false, color);
    	long notebook_id = VSmartNotebooksDB.insertNotebook(notebook);
    	notebook.setId((int) notebook_id);
    	
    	mNotebooks.add(notebook);
    	
    	refreshNotebooks();
	}

	/**
	 * Writes the changed notebook, then reloads mNotebooks from the database before refreshing the
	 * adapters.
	 */
	public void editNotebook(VSmartNotebook notebook) {
		VSmartNotebooksDB.updateNotebook(notebook);
		
		setupNotebooks();
    	
    	refreshNotebooks();
	}
	
	/**
	 * The model object performs the delete. The list is then reloaded from the database so the
	 * adapters drop the notebook.
	 */
	public void deleteNotebook(VSmartNotebook notebook) {
		notebook.delete(mContext);
		
		setupNotebooks();
    	
    	refreshNotebooks();
	}
	
	/**
	 * Same flow as addNotebook. The returned row id becomes the tag id, the tag is appended to
	 * mUserTags, and refreshTags updates the flyout and clears the drawer text box.
	 */
	public void addTag(String tag_name) {
		VSmartUserTag tag = new VSmartUserTag(-1, user_id,
				tag_name, new Date(), new Date(), false);
    	long tag_id = VSmartUserTagsDB.insertUserTag(tag);
    	
    	tag.setId((int) tag_id);
    	
    	mUserTags.add(tag);
    	
    	refreshTags();
	}

	/**
	 * Updates the row and redraws the flyout from the current mUserTags. Callers such as
	 * showEditTagDialog follow with refresh to reload from the database.
	 */
	public void editTag(VSmartUserTag tag) {
		VSmartUserTagsDB.updateUserTag(tag);
    	
    	refreshTags();
	}
	
	public void deleteTag(VSmartUserTag tag) {
		tag.delete();
		
		refreshTags();
	}
	
	/**
	 * Does not refresh anything. showDeleteNoteDialog redraws the notebooks and notes afterwards.
	 */
	public void deleteNote(VSmartUserNote note) {
		note.delete(mContext);
	}
	
	/**
	 * refreshNotes only hands mUserNotes back to the adapters. Callers follow with refresh, which
	 * reloads the list from the database.
	 */
	public void archiveNote(VSmartUserNote note) {
		note.archive(mContext);
		refreshNotes();
	}
	
	public void restoreNote(VSmartUserNote note) {
		note.restore(mContext);
		refreshNotes();
	}
	
	/**
	 * New list adapter over mUserNotes. A tap opens the read-only note dialog, closes the drawer
	 * and collapses any open row menu.
	 */
	private void setupListView() {
		mNoteListAdapter = new VibeVSmartNoteListAdapter(
    			mContext, mUserNotes);
    	
        mNotesListView = (ListView) view.findViewById(R.id.vnote_listview);
        mNotesListView.setAdapter(mNoteListAdapter);
        mNotesListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	VSmartUserNote currNote = (VSmartUserNote) parent.getItemAtPosition(position);
            	
                showNoteDisplayDialog(currNote);
            	
            	// close drawer if the drawer is opened
            	if (mDrawer.isOpened()) {
            		mDrawer.close();
            	}
            	
            	// close options menu
            	mNoteListAdapter.closeAllMenu();
            }
        });
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    // The grid is null until setupGridView has run, so this guard skips the recalculation when
	    // the configuration changes before the views exist.
	    if (mNotesGridView != null) {
	    	WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
	    	Display display = wm.getDefaultDisplay();
	    	// Integer division of the pixel width by 250dp in pixels drops the remainder, so
	    	// 1600 / 400 gives 4 columns. It is recomputed here because the width changes on
	    	// rotation.
	    	int numColumns = display.getWidth() /
	    			VibeGUIUtility.getPXfromDP(mContext, 250);
	    	
	    	mNotesGridView.setNumColumns(numColumns);
	    }
	}
	
	/**
	 * New grid adapter over mUserNotes with the note quick-action handler. The column count comes
	 * from the current display width.
	 */
	private void setupGridView() {
		mNoteGridAdapter = new VibeVSmartNoteGridAdapter(
    			mContext, mUserNotes, mNoteQHandler);
    	
        mNotesGridView = (GridView) view.findViewById(R.id.vnote_gridview);
        mNotesGridView.setAdapter(mNoteGridAdapter);
        mNotesGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	VSmartUserNote currNote = (VSmartUserNote) parent.getItemAtPosition(position);
            	
                showNoteDisplayDialog(currNote);
            	
            	// close drawer if the drawer is opened
            	if (mDrawer.isOpened()) {
            		mDrawer.close();
            	}
            }
        });
        
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	// Same column count as in onConfigurationChanged: the pixel width divided by 250dp in
    	// pixels, rounded down.
    	int numColumns = display.getWidth() /
    			VibeGUIUtility.getPXfromDP(mContext, 250);
    	
    	mNotesGridView.setNumColumns(numColumns);
	}
	
	/**
	 * Hands the same list to both adapters. It does not call notifyDataSetChanged itself.
	 */
	private void refreshNotes() {
    	mNoteGridAdapter.setVSmartNotes(mUserNotes);
    	mNoteListAdapter.setVSmartNotes(mUserNotes);
	}

	/**
	 * Pushes mNotebooks to the drawer flyout and the notebooks grid adapter.
	 */
	private void refreshNotebooks() {
    	mNotebooksFlyoutAdapter.setNotebooks(mNotebooks);
    	mNotebooksAdapter.setNotebooks(mNotebooks);
	}
	
	/**
	 * Unlike refreshNotes, this notifies the adapter. It also empties the drawer text box, so a
	 * tag just added through the drawer leaves the box clear.
	 */
	private void refreshTags() {
		mTagsFlyoutAdapter.setTags(mUserTags);
    	mTagsFlyoutAdapter.notifyDataSetChanged();
    	
    	mDrawerEditText.setText("");
	}

	/**
	 * Reloads all four lists from the database and then pushes them to the adapters. It does not
	 * change which screen is showing, so callers follow it with showNotebooks, showNotesInNotebook
	 * or showArchivedNotes.
	 */
	public void refresh() {
    	setupNotebooks();
    	setupTags();
    	setupNotes();
        setupNoteTags();

    	refreshNotebooks();
    	refreshTags();
    	refreshNotes();
	}
	
	/**
	 * Binds the toolbar and header views. The dashboard logo reruns syncData, which means another
	 * full sync and rebuild.
	 */
	private void setupOtherViews() {
		ImageView logo = (ImageView) view.findViewById(R.id.dashboard_logo);
		logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				syncData();
			}
		});
		

		mNoteListParent = (RelativeLayout) view.findViewById(R.id.vnote_list_parent);
		mToolbarParent = (LinearLayout) view.findViewById(R.id.vnote_tool_bar_parent);
		mNotebookToggle = (Button) view.findViewById(R.id.vnote_notebooks_btn);
		mNotebookToggle.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mNotebookToggle.setOnClickListener(this);
		mArchiveBtn = (Button) view.findViewById(R.id.vnote_archive);
		mArchiveBtn.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mArchiveBtn.setOnClickListener(this);
		mBtnGrid = (Button) view.findViewById(R.id.vnote_tool_bar_grid_btn);
		mBtnGrid.setOnClickListener(this);
		mBtnList = (Button) view.findViewById(R.id.vnote_tool_bar_list_btn);
		mBtnList.setOnClickListener(this);
		mBtnAddNote = (Button) view.findViewById(R.id.vnote_add_note_btn);
		mBtnAddNote.setOnClickListener(this);
		mNotebookName = (TextView) view.findViewById(R.id.vnote_notebook_name);
		mNotebookName.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mDrawerCloser = (View) view.findViewById(R.id.vnote_drawer_closer);
		mDrawerCloser.setOnClickListener(this);
	}
	
	/**
	 * Any value other than 0 is treated as the list view. The matching toolbar button gets the
	 * pressed background.
	 */
	private void setViewType() {
		if (mViewType == 0) {    		// GRID VIEW
			mNotesGridView.setVisibility(View.VISIBLE);
    		mNotesListView.setVisibility(View.GONE);
    		
    		mBtnGrid.setBackgroundResource(
    				R.drawable.btn_vsmart_notes_grid_pressed);
    		mBtnList.setBackgroundResource(
    				R.drawable.btn_vsmart_notes_list_normal);
		} else {    					// LIST VIEW
			mNotesGridView.setVisibility(View.GONE);
    		mNotesListView.setVisibility(View.VISIBLE);
    		
    		mBtnGrid.setBackgroundResource(
    				R.drawable.btn_vsmart_notes_grid_normal);
    		mBtnList.setBackgroundResource(
    				R.drawable.btn_vsmart_notes_list_pressed);
		}
	}
	
	/**
	 * Writes all four values in one editor. commit writes synchronously on the calling thread.
	 */
	public void savePreferences() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();

		editor.putInt("vsmart_note_view", mViewType);
		editor.putString("vsmart_note_folder", mFolderFilter);
		editor.putInt("vsmart_note_color", mColorFilter);
		editor.putString("vsmart_note_tag", mTagFilter);
		editor.commit();
	}
	
	/**
	 * Each setter updates the field and persists all four values at once.
	 */
	public void setFolderFilter(String folder) {
		mFolderFilter = folder;
		savePreferences();
	}
	
	public void setColorFilter(int colorId) {
		mColorFilter = colorId;
		
		setColorFilterButton();
		
		savePreferences();
	}
	
	/**
	 * Matches mColorFilter against the six resolved note colors in order. The first match picks
	 * the matching filter button, and any other value gets the plain filter button.
	 */
	private void setColorFilterButton() {
		if(mColorFilter == getResources().getColor(R.color.note_1)) {
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter1);
		} else if(mColorFilter == getResources().getColor(R.color.note_2)) {
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter2);
		} else if(mColorFilter == getResources().getColor(R.color.note_3)) {
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter3);
		} else if(mColorFilter == getResources().getColor(R.color.note_4)) {
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter4);
		} else if(mColorFilter == getResources().getColor(R.color.note_5)) {
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter5);
		} else if(mColorFilter == getResources().getColor(R.color.note_6)) {
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter6);
		} else {
			mBtnColor.setBackgroundResource(R.drawable.btn_vsmart_notes_color_filter);
		}
	}
	
	public void setTagFilter(String tag) {
		mTagFilter = tag;
		savePreferences();
	}
	
	/**
	 * Returns the field itself, not a copy. Callers see the list that is current at call time, and
	 * any change they make alters this module's list.
	 */
	public ArrayList<VSmartNotebook> getNotebooks() {
		return mNotebooks;
	}
	
	public ArrayList<VSmartUserTag> getUserTags() {
		return mUserTags;
	}
	
	/**
	 * When no folder has been saved, this returns the "all notebooks" label.
	 */
	public String getFolderFilter() {
		return mSharedPreferences.getString(
				"vsmart_note_folder", getString(R.string.button_all_notebooks));
	}

	public int getColorFilter() {
		return mSharedPreferences.getInt("vsmart_note_color", 0);
	}
	
	public String getTagFilter() {
		return mSharedPreferences.getString(
				"vsmart_note_tag", getString(R.string.button_all_tags));
	}
	
	/**
	 * Defaults to 0, the grid view, when nothing has been saved.
	 */
	public int getViewType() {
		return mSharedPreferences.getInt("vsmart_note_view", 0);
	}
	
	/**
	 * Copies the note into mCurrNotebook rather than into the note's own notebook. The copy gets
	 * fresh dates and false flags and keeps the title, content, color and font ids. Its tag links
	 * are then written under the new row id, and the lists are reloaded and shown. A null note
	 * does nothing.
	 */
	public void duplicateNote(VSmartUserNote note) {
		if (note != null) {
			long note_id;
			
			ArrayList<VSmartUserTag> tagItems = new ArrayList<VSmartUserTag>();
			
			VSmartUserNote dup = new VSmartUserNote(-1, user_id,
					mCurrNotebook.getId(), note.getTitle(), note.getContent(),
					note.getBg_color(), new Date(), new Date(), false, 
					false, false, note.getFont_size_id(), note.getFont_type_id());
			note_id = VSmartUserNotesDB.insertUserNote(dup);
			
			// The tags go into a new list, which saveNoteTagItems uses to write the copy's links.
			for (VSmartUserTag tag : note.getUserTags()) {
				tagItems.add(tag);
			}
			
			saveNoteTagItems((int) note_id, tagItems);
			
			refresh();
        	showNotesInNotebook();
		}
	}

	
	
	/**
     * Show "Add Note" dialog
     */
	public void showAddNoteDialog(final VSmartUserNote note, final boolean isDuplicate) {
		
        // Builds a new dialog on every call. A null note means create. A non-null note with
        // isDuplicate false is updated in place. With isDuplicate true, the edited note is
        // inserted as a new row. The fields title, mNoteEditText, mNoteColorID, mFontTypeID,
        // mFontSizeID, mNewTagList and mExisitingTagList all belong to the dialog opened most
        // recently.
        final Dialog addNoteDialog = new Dialog(mContext);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View layout = inflater.inflate(R.layout.vsmart_note_add_new_dialog, null);
    	
    	if(note == null){
    		Log.d("TEST", "=== Add Note: NEW ===");
    	} else {
    		Log.d("TEST", "=== Add Note: EDIT ===");
    	}
    	
    	mNoteDialogHeader = (TextView) layout.findViewById(R.id.new_note_dialog_header);
    	mNoteDialogHeader.setTypeface(VibeFont.getBoldTypeFace(mContext));
    	title = (EditText) layout.findViewById(R.id.new_note_dialog_title_box);
    	
    	final TextView words = (TextView) layout.findViewById(R.id.new_note_dialog_word_counter);
    	final TextView counter = (TextView) layout.findViewById(R.id.new_note_dialog_character_counter);
    	
    	words.setText("0");
    	// 5000 is the character limit shown to the user. It matches the truncation in
    	// addIdeaToNote and addStreamToNote.
    	counter.setText("0/5000");
    	
    	// Recounts both counters on every edit. The character count is the raw length. Words are
    	// counted after trimming, turning newlines into spaces and collapsing runs of spaces.
    	// Example: "  Hi\n\nthere  " becomes "Hi  there" and then "Hi there", which counts as 2.
    	// Tabs are not replaced, so "a\tb" counts as 1.
    	TextWatcher mWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            	// CHARACTERS
            	counter.setText(s.length()+"/5000");
                
            	// WORDS 
                String m_s = s.toString().trim().replaceAll("\n", " ").replaceAll(" +", " ");
            	// After the collapse, splitting on a single space yields one element per word.
            	String[] m_ss = m_s.toString().split(" ");
                int wordCount = m_ss.length;
                
                // Splitting an empty string still returns one element, so empty text is
                // special-cased to show 0.
                if (m_s.length() == 0)
                	words.setText("0");
                else
                	words.setText(""+wordCount);

            }

			@Override
			public void afterTextChanged(Editable s) {						
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {	
			}
        };
    	
    	mNoteEditText = (EditText) layout.findViewById(R.id.new_note_dialog_body);
    	mNoteEditText.addTextChangedListener(mWatcher);
    	// Starts with font index 0 and size NOTE_FONT[2], matching the spinner selection 0 and
    	// seek bar progress 2 set below. When editing, both are replaced later from the note.
    	mNoteEditText.setTypeface(mNoteFonts.get(0).getType());
    	mNoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, VibeConstants.NOTE_FONT[2]);
    	mFontDropDown = (Spinner) layout.findViewById(R.id.new_note_dialog_font_dropdown);
    	
    	VSmartFontListAdapter flAdapter = new VSmartFontListAdapter(
    			mContext, mNoteFonts);
    	
    	mFontDropDown.setAdapter(flAdapter);
    	mFontDropDown.setSelection(0);
    	mFontDropDown.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				VSmartNoteFontStyle font = (VSmartNoteFontStyle) parent.getItemAtPosition(position);
				
				mNoteEditText.setTypeface(font.getType());
				
				// The spinner position is what gets saved as the font type id. Edit mode uses it
				// again as an index into mNoteFonts.
				mFontTypeID = position;
								
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {								
			}
    		
    	});    	
    	
    	mFontSeekBar = (SeekBar) layout.findViewById(R.id.new_note_dialog_seekbar);
    	// Progress runs from 0 to 9 and is used directly as an index into NOTE_FONT, so that array
    	// needs at least ten entries. This listener, which is the only thing that changes
    	// mFontSizeID, is attached after setProgress(2) has already run.
    	mFontSeekBar.setMax(9);
    	mFontSeekBar.setProgress(2);
        mFontSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				Log.d("TEST", "--- font: " + progress);
				
				mFontSizeID = progress;
				mNoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, VibeConstants.NOTE_FONT[progress]);
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
        	
        });
        
        final LinearLayout buttonsParent = (LinearLayout) layout.findViewById(R.id.new_note_dialog_tag_buttons_parent);
        final AutoCompleteTextView tagTextBox = (AutoCompleteTextView) layout.findViewById(R.id.new_note_dialog_tags_box);
        // Suggests names from the user's saved tags. Typed names are not checked against this list
        // until findUserTag runs at Save.
        TagTextBoxArrayAdapter adapter = new TagTextBoxArrayAdapter(mContext, R.layout.vsmart_tag_list_item, mUserTags);
        tagTextBox.setAdapter(adapter);
        // A fresh pending list for each dialog. The existing list is cleared to null and set again
        // only in edit mode.
        mNewTagList = new ArrayList<VSmartUserTag>();
        mExisitingTagList = null;
        tagTextBox.setOnKeyListener(new OnKeyListener() {
        	@Override
	        public boolean onKey(View v, int keyCode, KeyEvent keyevent) {
                // Only the key-down Enter is consumed. Other keys pass through to the text box.
                if ((keyevent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                	addTagOnNoteDialog(tagTextBox, buttonsParent, note);
                	return true;
                }
                return false;
            }
        });
        
        Button addTagButton = (Button) layout.findViewById(R.id.new_note_dialog_add_tag_btn);
        addTagButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				addTagOnNoteDialog(tagTextBox, buttonsParent, note);
            }
        });
        
        TextView notebookLabel = (TextView) layout.findViewById(R.id.new_note_dialog_notebook_label);
        // Reads mCurrNotebook's name, so the dialog needs a current notebook before it opens.
        notebookLabel.setText(mCurrNotebook.getName());
        
        color1 = (ImageView) layout.findViewById(R.id.new_note_color_item1);
        color2 = (ImageView) layout.findViewById(R.id.new_note_color_item2);
        color3 = (ImageView) layout.findViewById(R.id.new_note_color_item3);
        color4 = (ImageView) layout.findViewById(R.id.new_note_color_item4);
        color5 = (ImageView) layout.findViewById(R.id.new_note_color_item5);
        color6 = (ImageView) layout.findViewById(R.id.new_note_color_item6);
        
        // One listener serves all six swatches and passes the clicked view id to
        // setNoteDialogColor.
        OnClickListener colorList = new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				setNoteDialogColor(v.getId());
				
			}
        	
        };
        
        color1.setOnClickListener(colorList);
        color2.setOnClickListener(colorList);
        color3.setOnClickListener(colorList);
        color4.setOnClickListener(colorList);
        color5.setOnClickListener(colorList);
        color6.setOnClickListener(colorList);
        
        // Preselects the sixth swatch, which is color id 0. Edit mode overrides it below.
        setNoteDialogColor(R.id.new_note_color_item6);
        
        // initialize for edit
        if(note != null) {
        	// A duplicate uses the "new note" header but is otherwise prefilled exactly like an
        	// edit.
        	if (isDuplicate) {
        		mNoteDialogHeader.setText(getString(R.string.title_vsmart_notes_new_note));
        	} else {
        		mNoteDialogHeader.setText(getString(R.string.title_vsmart_notes_edit_note));
        	}
        	
        	title.setText(note.getTitle());
        	
        	
        	// The setText call below fires the watcher that is already attached, which updates
        	// both counters again.
        	counter.setText(note.getContent().length()+"/5000");
        	
        	mNoteEditText.setText(note.getContent());
        	// The stored font type id indexes mNoteFonts directly.
        	mNoteEditText.setTypeface(mNoteFonts.get(note.getFont_type_id()).getType());
        	
        	// An out-of-range size id throws here, and the catch falls back to NOTE_FONT[0] for
        	// display.
        	try{
        		mNoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, VibeConstants.NOTE_FONT[note.getFont_size_id()]);
        	}
        	catch(Exception e){
        		e.printStackTrace();
        		mNoteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, VibeConstants.NOTE_FONT[0]);
        	}
        	
        	mFontDropDown.setSelection(note.getFont_type_id());

        	// onProgressChanged fires only when this value differs from the current progress of 2.
        	// That is how mFontSizeID picks up the note's size.
        	mFontSeekBar.setProgress(note.getFont_size_id());
        	
        	// Shows a removable chip for each tag already linked to the note. Save writes these
        	// tags back as links together with the pending ones.
        	mExisitingTagList = note.getUserTags();
        	
        	if (mExisitingTagList != null) {
            	for (VSmartUserTag tag : mExisitingTagList) {					
        			addTagButtonOnNoteDialog(buttonsParent, tag.getName());
            	}
        	}
        	
        	notebookLabel.setText(mCurrNotebook.getName());
        	
        	// The mapping is reversed: id 0 selects swatch 6 and id 5 selects swatch 1. Example:
        	// bg_color 1 selects item5, and setNoteDialogColor sets mNoteColorID back to 1 and
        	// paints title_bg2.
        	mNoteColorID = note.getBg_color();
        	
        	// COLORS
        	if(mNoteColorID == 0){
        		setNoteDialogColor(R.id.new_note_color_item6);
        	}
        	else if(mNoteColorID == 1){
        		setNoteDialogColor(R.id.new_note_color_item5);
        	}
        	else if(mNoteColorID == 2){
        		setNoteDialogColor(R.id.new_note_color_item4);
        	}
        	else if(mNoteColorID == 3){
        		setNoteDialogColor(R.id.new_note_color_item3);
        	}
        	else if(mNoteColorID == 4){
        		setNoteDialogColor(R.id.new_note_color_item2);
        	}
        	else if(mNoteColorID == 5){
        		setNoteDialogColor(R.id.new_note_color_item1);
        	}
        }
        
        Button saveButton = (Button) layout.findViewById(R.id.new_note_save_btn);
        saveButton.setTypeface(VibeFont.getNormalTypeFace(mContext));
        // On Save, any text still in the tag box becomes a pending tag first, so it is included
        // even without pressing Enter.
        saveButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				String mTitle = title.getText().toString();
				String mNote = mNoteEditText.getText().toString();
				String lastTagEntered = tagTextBox.getText().toString();
				
				if(lastTagEntered != null && !lastTagEntered.isEmpty()) {
					addTagOnNoteDialog(tagTextBox, buttonsParent, note);
				}
				
				// Collects pending and existing tags into one list, which saveNoteTagItems writes
				// as the note's full set of links.
				ArrayList<VSmartUserTag> mNoteTagList = new ArrayList<VSmartUserTag>();
				for (VSmartUserTag tag : mNewTagList) {
					mNoteTagList.add(tag);
				}
				
				// Existing tags are read only when a note was passed in, because the list is null
				// for a new note.
				if (note != null) {
					for (VSmartUserTag tag : mExisitingTagList) {
						mNoteTagList.add(tag);
					}
				}
				
				// An empty title or body saves nothing. A prompt opens instead, offering to
				// discard the dialog or go back to editing.
				if((mTitle == null || mTitle.isEmpty()) || (mNote == null || mNote.isEmpty())){
					
					final VibeDialog saver = new VibeDialog(mContext);
	            	saver.setTitleText(getString(R.string.title_vsmart_notes_discard_note));
	            	saver.setMessageText(getString(R.string.msg_discard_note));
	            	
	            	// Discard closes both the prompt and the note dialog without writing anything.
	            	saver.setNegativeBtn(getString(R.string.button_discard), new View.OnClickListener() {
	            		@Override
	        			public void onClick(View v) {
	            			// refresh data & display
	            			refreshNotes();
	            			
	            			saver.dismiss();
	            			addNoteDialog.dismiss();
	        			}
	        		});
	        		
	        		
	            	// Resume closes only the prompt and leaves the note dialog open with its text.
	            	saver.setPositiveBtn(getString(R.string.button_resume), new View.OnClickListener() {
	            		@Override
	        			public void onClick(View v) {
	            			
	            			saver.dismiss();
	        			}
	        		});
	            	
	            	saver.show();
					
				}else{
				
					long tag_id;
					long note_id = 0;
					
					Log.d("TEST", "=== SAVE NEW TAGS ===");
					// save to VSmartUserTagsDB
					for (VSmartUserTag tag : mNewTagList) {
						// New tags are inserted before the note so their ids exist when
						// saveNoteTagItems writes the links. A name the user already has reuses
						// that tag.
						VSmartUserTag userTag = findUserTag(tag.getName());
						if (userTag != null) {
							tag.setId(userTag.getId());
							continue;
						}
						tag_id = VSmartUserTagsDB.insertUserTag(tag);
						tag.setId((int) tag_id);
						
						Log.d("TEST", "--- tagId: " + tag_id);
					}
					
					Log.d("TEST", "=== SAVE NOTE ===");
					// save to VSmartUserNotesDB
					if (note != null) {
						note_id = note.getId();
						
						// The edited note moves to the current notebook, whichever notebook it
						// came from.
						note.setNotebook_id(mCurrNotebook.getId());
						
						note.setTitle(mTitle);
						note.setContent(mNote);
						note.setBg_color(mNoteColorID);
						note.setDate_modified(new Date());
						note.setDeleted(false);
						note.setShared(false);
						
						note.setFont_size_id(mFontSizeID);
						note.setFont_type_id(mFontTypeID);
						
						// A duplicate inserts the edited object as a new row and takes the new id.
						// The original row keeps its old values.
						if (isDuplicate) {
							note_id = VSmartUserNotesDB.insertUserNote(note);
							note.setId((int) note_id);
							
							Log.d("TEST", "--- dupNoteId: " + note_id);
						} else {
							VSmartUserNotesDB.updateUserNote(note);
							
							Log.d("TEST", "--- noteId: " + note_id);
						}
					} else {
						// A new note gets current dates, false flags, the chosen color and the
						// current font field values.
						note_id = VSmartUserNotesDB.insertUserNote(new VSmartUserNote(-1, user_id,
				    			mCurrNotebook.getId(), mTitle, mNote, mNoteColorID, new Date(), new Date(), false, false, false, mFontSizeID, mFontTypeID));
						
						Log.d("TEST", "--- newNoteId: " + note_id);
					}
					
					// Links are rewritten for the saved id, whichever of the three paths produced
					// it.
					saveNoteTagItems((int) note_id, mNoteTagList);
					
					// Reload first, then close the dialog, then show the notebook, so the list
					// shows the saved note.
					refresh();
					
					addNoteDialog.dismiss();
		        	showNotesInNotebook();
				}
			}
        });
        
        Button cancelButton = (Button) layout.findViewById(R.id.new_note_cancel_btn);
        cancelButton.setTypeface(VibeFont.getNormalTypeFace(mContext));
        cancelButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancel writes nothing. Pending tags stay in mNewTagList until the next dialog
				// replaces it.
				addNoteDialog.cancel();
			}
        });
        
        addNoteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addNoteDialog.setContentView(layout);
        addNoteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        addNoteDialog.show();
	}
	
	/**
	 * Returns the first user tag whose name matches, ignoring case, or null when there is no list
	 * or no match. The name argument must be non-null, since equalsIgnoreCase is called on it.
	 */
	private VSmartUserTag findUserTag(String name) {
		if (mUserTags != null) {
			for (VSmartUserTag uTag : mUserTags) {
				if (name.equalsIgnoreCase(uTag.getName())) {
					return uTag;
				}
			}
		}
		return null;
	}

	/**
	 * Deletes every link of the note, then inserts one link per tag in the list, so the list
	 * becomes the complete tag set. An empty list leaves the note untagged, and a tag listed twice
	 * gets two links.
	 */
	private void saveNoteTagItems(int note_id, ArrayList<VSmartUserTag> noteTags) {		
		long note_tag_id;
		
		VSmartNoteTagJTDB.deleteAllByNoteId(note_id);
		
		for (VSmartUserTag tag : noteTags) {
			note_tag_id = VSmartNoteTagJTDB.insertNoteTagItem(
					new VSmartNoteTagJT(-1, note_id, tag.getId(), new Date(), new Date(), false));
			
			Log.d("TEST", "--- [" + (int) note_tag_id + "] note|tag: " + note_id + "|" + tag.getId());
		}
	}
	
	/**
	 * Adds the trimmed box text as a pending tag when it is non-empty and not already pending or
	 * existing, ignoring case. It then adds a chip and clears the box. Example: existing "Work"
	 * and typed " work " trims to "work", which matches, so the exists toast shows. Saved user
	 * tags are matched later by findUserTag.
	 */
	private void addTagOnNoteDialog(AutoCompleteTextView tagTextBox, final LinearLayout buttonsParent, VSmartUserNote iNote) {
		/*** ADD TAG ***/
		String tag = tagTextBox.getText().toString().trim();		
		
		if (tag == null) {
			return;
		}
		
		boolean tagExists = false;
		
		// search new tag list
		for (VSmartUserTag nTag : mNewTagList) {
			if(tag.equalsIgnoreCase(nTag.getName())) {
				tagExists = true;
				break;
			}
		}
		
		// search existing tag list
		if (mExisitingTagList != null) {
			for (VSmartUserTag eTag : mExisitingTagList) {
				if(tag.equalsIgnoreCase(eTag.getName())) {
					tagExists = true;
					break;
				}
			}
		}
		
		// validation
		if(tag.length() > 0 && !tagExists) {
			// Kept in memory only until Save inserts it, or reuses the user's tag of that name,
			// and sets its real id.
			mNewTagList.add(new VSmartUserTag(-1, user_id, tag,
					new Date(), new Date(), false));
			addTagButtonOnNoteDialog(buttonsParent, tag);
			tagTextBox.setText("");
		} else {
			if (tagExists) {
				VibeGUIUtility.showToast(mContext, getString(R.string.error_tag_exists));
			} else if (tag.length() <= 0) {
				VibeGUIUtility.showToast(mContext, getString(R.string.error_tag_empty));
			}
		}
	}

	/**
	 * Adds a blue chip for one tag name. The name is captured in tagStr when the chip is created,
	 * and the chip's edit and delete actions find chips and list entries by comparing against that
	 * captured text.
	 */
	private void addTagButtonOnNoteDialog(final LinearLayout buttonsParent, String tag) {
		
		final String tagStr = tag;
		
		Button newTagButton = new Button(mContext);
		newTagButton.setBackgroundColor(getResources().getColor(R.color.color_blue));
		newTagButton.setTextColor(getResources().getColor(R.color.color_white));
		newTagButton.setText(tagStr);
		
		// 5dp, converted to pixels, is used both as padding and as the left margin between chips.
		int px5dp = VibeGUIUtility.getPXfromDP(mContext, 5);
		
		newTagButton.setPadding(px5dp, px5dp, px5dp, px5dp);
		
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		btnParams.setMargins(px5dp, 0, 0, 0);
		newTagButton.setLayoutParams(btnParams);
		newTagButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        final VibeDialog editNotebookDialog = new VibeDialog(mContext);
		        editNotebookDialog.setTitleText(getString(R.string.title_vsmart_notes_edit_tag));
		        
		        LayoutInflater inflater = getActivity().getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_edittext_body, null);
				TextView tView = (TextView) layout.findViewById(R.id.dialog_text_view);
				tView.setText(String.format(getString(R.string.title_edit_or_delete), tagStr));
				final EditText tBox = (EditText) layout.findViewById(R.id.dialog_text_box);
				editNotebookDialog.setBody(layout);
				
				// Checks every chip in the row. Only a chip whose text equals tagStr is renamed,
				// and only if the new name is non-empty and not already pending. Only mNewTagList
				// entries take the new name, so an existing tag's chip changes its label but not
				// its stored name.
				editNotebookDialog.setLeftBtn(getString(R.string.button_save), new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				
        				boolean tagExists;
        				
        				for(int child = 0; child < buttonsParent.getChildCount(); child++ ){
        					String newName = tBox.getText().toString();
        					tagExists = false;
        	        		
        	        		// search new tag list
        	        		for (VSmartUserTag nTag : mNewTagList) {
        	        			if(newName.equalsIgnoreCase(nTag.getName())) {
        	        				tagExists = true;
        	        				break;
        	        			}
        	        		}
        	        		
        	        		
        	        		TextView button = (TextView) buttonsParent.getChildAt(child);
        	        		
        	        		if(tagExists || newName.length() <= 0 || !button.getText().toString().equals(tagStr)) {
	        					if (tagExists) {
	        						VibeGUIUtility.showToast(mContext, getString(R.string.error_tag_exists));
	        					} else if (newName.length() <= 0) {
	        						VibeGUIUtility.showToast(mContext, getString(R.string.error_tag_empty));
	        					}
        	        		} else {
        	        			button.setText(newName);
        	        			
        	        			// find in the new list
		        	        	for(int x = 0; x < mNewTagList.size(); x++){
		        	        		if(mNewTagList.get(x).getName().equals(tagStr)){
		        	        			mNewTagList.get(x).setName(tBox.getText().toString());
		        	        		}
		        	        	}
		        	        	
		        				editNotebookDialog.dismiss();
        	        		}
        				}
        			}
        		});
        		
        		// Removes every chip whose text equals tagStr and drops entries with that exact
        		// name from both the existing and pending lists. The comparison is case-sensitive,
        		// unlike the duplicate checks elsewhere.
        		editNotebookDialog.setMidBtn(getString(R.string.button_delete), new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				
        				//find in the button list
        				for(int childNum = 0; childNum < buttonsParent.getChildCount(); childNum++){
        					TextView button = (TextView) buttonsParent.getChildAt(childNum);
        					if(button.getText().toString().equals(tagStr)){
        						buttonsParent.removeView(buttonsParent.getChildAt(childNum));
        					}
        				}
        				
        				// find in the existing list
        				if (mExisitingTagList != null) {
        					for(int x = 0; x < mExisitingTagList.size(); x++){
        						if(mExisitingTagList.get(x).getName().equals(tagStr)){
        							mExisitingTagList.remove(x);
        						}
        					}
        				}
        				
        				// find in the new list
        				for(int x = 0; x < mNewTagList.size(); x++){
        					if(mNewTagList.get(x).getName().equals(tagStr)){
        						mNewTagList.remove(x);
        					}
        				}
        				
        				
        				editNotebookDialog.dismiss();
        			}
        		});
        		
        		editNotebookDialog.setRightBtn(getString(R.string.button_cancel), new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				editNotebookDialog.cancel();
        			}
        		});
        		
        		editNotebookDialog.show();
			}
		});
		
		buttonsParent.addView(newTagButton);
	}

	/**
	 * Makes all six swatches unfocusable, then makes the chosen one focusable and focuses it, so
	 * focus marks the selection. The mapping is reversed: item1 gives id 5 and title_bg6, and
	 * item6 gives id 0 and title_bg1. An unknown id leaves mNoteColorID as it was and no swatch
	 * focused.
	 */
	private void setNoteDialogColor(int color){
		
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
		
            switch(color){
            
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
            }
		
	}
	
	/**
	 * Copies the notebook with the same name, its deleted and shared flags converted from 1 to
	 * true, and its color. Each of its notes is then copied into the new notebook id along with
	 * its tag links. Only mNotebooks and the notebook adapters are updated afterwards. mUserNotes
	 * is not reloaded.
	 */
	public void duplicateNoteBook(VSmartNotebook notebook) {
		// duplicate notebook first
		VSmartNotebook dupNotebook = new VSmartNotebook(-1, user_id,
				notebook.getName(), new Date(), new Date(), notebook.isDeleted() == 1 ? true : false,  notebook.isShared() == 1 ? true : false, notebook.getBg_color());
		
		// The new row id, narrowed to int, is used as the notebook id for every copied note below.
		int notebook_id = (int) VSmartNotebooksDB.insertNotebook(dupNotebook);
		dupNotebook.setId(notebook_id);
		
		// then duplicate its notes
		for (int duplicate = 0; duplicate < notebook.getNotes().size(); duplicate++){
			
			VSmartUserNote note = notebook.getNotes().get(duplicate);
			
			if (note != null) {
				long note_id;
				
				ArrayList<VSmartUserTag> tagItems = new ArrayList<VSmartUserTag>();
				
				for (VSmartUserTag tag : note.getUserTags()) {
					tagItems.add(tag);
				}
				
				VSmartUserNote dup = new VSmartUserNote(-1, user_id,
						notebook_id, note.getTitle(), 
						note.getContent(),
						note.getBg_color(), new Date(), new Date(), false, 
						false, false, note.getFont_size_id(),
						note.getFont_type_id());
				note_id = VSmartUserNotesDB.insertUserNote(dup);
				
				saveNoteTagItems((int) note_id, tagItems);
			}
			
		}
		
		mNotebooks.add(dupNotebook);
    	
    	refreshNotebooks();
	}
	
	/**
	 * Dialog that recolors and renames a notebook. mNotebookColorID starts from the notebook's
	 * color, and the grid buttons are reversed against it: grid 1 means id 5. Example: color 2
	 * presses grid button 4 and paints the title with title_bg3.
	 */
	public void showEditNotebookDialog(final VSmartNotebook notebook) {
    	
        final Dialog editNotebookDialog = new Dialog(mContext);
        
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View layout = inflater.inflate(R.layout.vsmart_edit_notebook_pop_up, null);
    	
    	// A local title view that hides the field of the same name inside this method and its
    	// listeners.
    	final TextView title = (TextView) layout.findViewById(R.id.edit_notebook_pop_up_title);
    	title.setTypeface(VibeFont.getBoldTypeFace(mContext));
    	
    	TextView gridMsgView = (TextView) layout.findViewById(R.id.edit_notebook_pop_up_grid_msg);
    	gridMsgView.setTypeface(VibeFont.getNormalTypeFace(mContext));
    	gridMsgView.setText(getString(R.string.msg_choose_notebook_color));

		btnColorGrid1 = (Button) layout.findViewById(R.id.vsn_color_grid_1);
		btnColorGrid2 = (Button) layout.findViewById(R.id.vsn_color_grid_2);
		btnColorGrid3 = (Button) layout.findViewById(R.id.vsn_color_grid_3);
		btnColorGrid4 = (Button) layout.findViewById(R.id.vsn_color_grid_4);
		btnColorGrid5 = (Button) layout.findViewById(R.id.vsn_color_grid_5);
		btnColorGrid6 = (Button) layout.findViewById(R.id.vsn_color_grid_6);
		
		mNotebookColorID = notebook.getBg_color();
		setSelectedColorGridButton();
		
		switch (mNotebookColorID) {
			case 0: title.setBackgroundResource(R.drawable.new_note_title_bg1); break;
			case 1: title.setBackgroundResource(R.drawable.new_note_title_bg2); break;
			case 2: title.setBackgroundResource(R.drawable.new_note_title_bg3); break;
			case 3: title.setBackgroundResource(R.drawable.new_note_title_bg4); break;
			case 4: title.setBackgroundResource(R.drawable.new_note_title_bg5); break;
			case 5: title.setBackgroundResource(R.drawable.new_note_title_bg6); break;
		}
		
        // Each button sets the color id, clears all pressed states, presses itself and repaints
        // the title. Nothing is written until the positive button is tapped.
        OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				
					case R.id.vsn_color_grid_1:
						mNotebookColorID = 5;
						resetSelectedColorGridButton();
						btnColorGrid1.setBackgroundResource(R.drawable.btn_notes_color_1_pressed);
						
						title.setBackgroundResource(R.drawable.new_note_title_bg6);
						
						break;
		
					case R.id.vsn_color_grid_2:
						mNotebookColorID = 4;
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
		
		btnColorGrid1.setOnClickListener(listener);
		btnColorGrid2.setOnClickListener(listener);
		btnColorGrid3.setOnClickListener(listener);
		btnColorGrid4.setOnClickListener(listener);
		btnColorGrid5.setOnClickListener(listener);
		btnColorGrid6.setOnClickListener(listener);
		
		setSelectedColorGridButton();

    	TextView messageView = (TextView) layout.findViewById(R.id.dialog_text_view);
    	messageView.setTypeface(VibeFont.getNormalTypeFace(mContext));
    	messageView.setText(getString(R.string.msg_rename_notebook));
    	
        final EditText tBox = (EditText) layout.findViewById(R.id.dialog_text_box);
        tBox.setText(notebook.getName());
		        
        Button yes_b = (Button) layout.findViewById(R.id.dialog_btn_positive);
        yes_b.setTypeface(VibeFont.getNormalTypeFace(mContext));
        yes_b.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Applies the picked color, the typed name and a new modified date. The name is
				// taken as typed. editNotebook writes and reloads, refresh reloads everything, and
				// the screen returns to the notebooks grid.
				notebook.setBg_color(mNotebookColorID);
				notebook.setName(tBox.getText().toString());
            	notebook.setDate_modified(new Date());
            	
            	editNotebook(notebook);
            	
            	refresh();
				showNotebooks();
			
                editNotebookDialog.dismiss();
			}
        });	
        
        Button no_b = (Button) layout.findViewById(R.id.dialog_btn_negative);
        no_b.setTypeface(VibeFont.getNormalTypeFace(mContext));
        no_b.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
                // Cancel writes nothing. The next call resets mNotebookColorID from the notebook,
                // so a color picked here does not carry over.
                editNotebookDialog.cancel();
			}
        	
        });

        editNotebookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editNotebookDialog.setContentView(layout);
        editNotebookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        editNotebookDialog.show();        
	}

	public void showShareNotebookDialog() {
		VibeGUIUtility.showToast(mContext, "Coming soon!");
	}

	/**
	 * Confirmation dialog whose message embeds the notebook name. Yes deletes through the model,
	 * reloads all lists and returns to the notebooks grid.
	 */
	public void showDeleteNotebookDialog(final VSmartNotebook notebook) {
    	final VibeDialog dialog = new VibeDialog(mContext);
    	dialog.setTitleText(getResources().getString(R.string.button_delete));
    	dialog.setMessageText(getResources().getString(R.string.msg_delete_notebook) + " \"" + notebook.getName() + "\"?");
    	
    	dialog.setNegativeBtn(getResources().getString(R.string.button_no), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
    	dialog.setPositiveBtn(getResources().getString(R.string.button_yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	// delete from local database and reload the notebooks
            	deleteNotebook(notebook);
            	
            	refresh();
				showNotebooks();

            	dialog.dismiss();
			}
		});
    	
    	dialog.show();
	}

	/**
	 * Rename dialog prefilled with the tag's name. OK writes the new name and date, reloads, and
	 * redraws the current notebook's notes. showNotesInNotebook does nothing when no notebook is
	 * open.
	 */
	public void showEditTagDialog(final VSmartUserTag tag) {
    	final VibeDialog dialog = new VibeDialog(mContext);
    	dialog.setTitleText(getString(R.string.title_vsmart_notes_rename_tag));
    	
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_edittext_body, null);
		TextView tView = (TextView) layout.findViewById(R.id.dialog_text_view);
		tView.setText(getString(R.string.msg_rename_tag));
		
        final EditText tBox = (EditText) layout.findViewById(R.id.dialog_text_box);
        tBox.setText(tag.getName());

		dialog.setBody(layout);
		
		dialog.setPositiveBtn(getString(R.string.button_ok), new View.OnClickListener() {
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
		
		dialog.setNegativeBtn(getString(R.string.button_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();
	}

	public void showShareTagDialog() {
		VibeGUIUtility.showToast(mContext, "Coming soon!");
	}

	/**
	 * Yes deletes the tag, reloads all lists and redraws the open notebook. The tag filter in
	 * mCurrTagId is not reset here.
	 */
	public void showDeleteTagDialog(final VSmartUserTag tag) {
    	final VibeDialog dialog = new VibeDialog(mContext);
    	dialog.setTitleText(getResources().getString(R.string.button_delete));
    	dialog.setMessageText(getResources().getString(R.string.msg_delete_note) + " \"" + tag.getName() + "\"?");
    	
    	dialog.setNegativeBtn(getResources().getString(R.string.button_no), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
    	dialog.setPositiveBtn(getResources().getString(R.string.button_yes), new View.OnClickListener() {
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

	public void showShareNoteDialog() {
		VibeGUIUtility.showToast(mContext, "Coming soon!");
	}

	/**
	 * Lists every notebook except the current one, compared by id, so mCurrNotebook must be set.
	 * Tapping a target moves the note there, makes that notebook current, reloads and shows it.
	 */
	public void showMoveNoteDialog(final VSmartUserNote note) {
		final VibeDialog dialog = new VibeDialog(mContext);
    	dialog.setTitleText(getResources().getString(R.string.button_move));
    	
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_listview_body, null);
    	
		ArrayList<VSmartNotebook> mFilteredNotebooks = new ArrayList<VSmartNotebook>();
		Log.d("TEST", "--- mCurrNotebook: [" + mCurrNotebook.getId() + "]" + mCurrNotebook.getName());
		
		for (VSmartNotebook nbook : mNotebooks) {
			if (nbook.getId() != mCurrNotebook.getId()) {
				mFilteredNotebooks.add(nbook);
			}
		}
		
		ListView lv = (ListView) layout.findViewById(R.id.dialog_list_view);
		lv.setAdapter(new VSmartNotebooksDialogAdapter(mContext, mFilteredNotebooks));
		
		dialog.setBody(layout);
		
		lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	VSmartNotebook movedNoteBook = (VSmartNotebook) parent.getItemAtPosition(position);
            	
            	note.move(mContext, movedNoteBook);
            	
            	mCurrNotebook = movedNoteBook;
            	
            	refresh();
            	showNotesInNotebook();
            	
            	dialog.dismiss();
            }
        });
		
		dialog.setNeutralBtn(getResources().getString(R.string.button_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();
	}

	/**
	 * Yes deletes the note and redraws the notebooks. It then picks a view from the note's archive
	 * flag: 1 returns to the archive list, and anything else returns to the current notebook.
	 */
	public void showDeleteNoteDialog(final VSmartUserNote note) {
    	final VibeDialog dialog = new VibeDialog(mContext);
    	dialog.setTitleText(getResources().getString(R.string.button_delete));
    	dialog.setMessageText(getResources().getString(R.string.msg_delete_note) + " \"" + note.getTitle() + "\"?");
    	
    	dialog.setNegativeBtn(getResources().getString(R.string.button_no), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
    	dialog.setPositiveBtn(getResources().getString(R.string.button_yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	deleteNote(note);
            	refreshNotebooks();
            	
            	if (note.isArchive() == 1) {
            		showArchivedNotes();
            	} else {
                	showNotesInNotebook();
            	}
				
            	dialog.dismiss();
			}
		});
    	
    	dialog.show();
	}

	/**
	 * Yes archives the note, reloads all lists and redraws the current notebook without the note.
	 */
	public void showArchiveNoteDialog(final VSmartUserNote note) {
    	final VibeDialog dialog = new VibeDialog(mContext);
    	dialog.setTitleText(getResources().getString(R.string.button_archive));
    	dialog.setMessageText(getResources().getString(R.string.msg_archive_note) + " \"" + note.getTitle() + "\"?");
    	
    	dialog.setNegativeBtn(getResources().getString(R.string.button_no), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
    	dialog.setPositiveBtn(getResources().getString(R.string.button_yes), new View.OnClickListener() {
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
	
	/**
	 * The order matters. refresh pushes mUserNotes into the adapters, and the showArchivedNotes
	 * call after it replaces that with the archive list, so the screen stays on the archive.
	 */
	public void showRestoreNoteDialog(final VSmartUserNote note) {
    	final VibeDialog dialog = new VibeDialog(mContext);
    	dialog.setTitleText(getResources().getString(R.string.button_restore));
    	dialog.setMessageText(getResources().getString(R.string.msg_restore_note) + " \"" + note.getTitle() + "\"?");
    	
    	dialog.setNegativeBtn(getResources().getString(R.string.button_no), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
    	dialog.setPositiveBtn(getResources().getString(R.string.button_yes), new View.OnClickListener() {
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
	 * Opens a prefilled new note in "General" when the activity was started with add_idea_to_note
	 * set. When the flag is true, the idea_to_add extra must be present, because its length is
	 * read directly. Text over 5000 characters is cut: 6200 characters become the first 5000.
	 */
	private void addIdeaToNote() {
		
		boolean value = getActivity().getIntent().getBooleanExtra("add_idea_to_note", false);
		
		Log.d("TEST", "---> addIdea: " + value);
		
		if (value) {
			String contentIdea = getActivity().getIntent().getStringExtra("idea_to_add");
			
			// Limit length to 5000
			if(contentIdea.length() > 5000){
				contentIdea = contentIdea.substring(0, 5000);
			}
			
			// Clears both filters so the General notebook shows all its notes behind the dialog.
			mCurrBgId = -1;
			
			mCurrTagId = -1;
			
			// Looked up by name. setupVsmartNotesData creates this notebook if it is missing, and
			// the add dialog needs it for its label and the new note's notebook id.
			mCurrNotebook = VSmartNotebooksDB.getNotebook("General", user_id);
			showNotesInNotebook();
        	
			showAddNoteDialog(null, false);
			
			// mNoteEditText now refers to the dialog just opened. Setting its text fires the
			// watcher, which updates the counters.
			mNoteEditText.setText(contentIdea);
			
			// Clears the flag on the activity's intent, so later rebuilds and re-created views do
			// not open the dialog again.
			getActivity().getIntent().putExtra("add_idea_to_note", false);
		}
	}
	
	
	/**
	 * Same flow as addIdeaToNote, but it also fills the title box from stream_title. When both
	 * flags are set, this dialog opens second, and title and mNoteEditText then point at its
	 * views.
	 */
	private void addStreamToNote() {
		
		boolean value = getActivity().getIntent().getBooleanExtra("add_stream_to_note", false);
		
		Log.d("TEST", "---> addStream: " + value);
		
		if (value) {
			String contentIdea = getActivity().getIntent().getStringExtra("stream_to_add");
			String streamTitle = getActivity().getIntent().getStringExtra("stream_title");
			
			// Limit length to 5000
			if(contentIdea.length() > 5000){
				contentIdea = contentIdea.substring(0, 5000);
			}
			
			mCurrBgId = -1;
			
			mCurrTagId = -1;
			
			mCurrNotebook = VSmartNotebooksDB.getNotebook("General", user_id);
			showNotesInNotebook();
			
			showAddNoteDialog(null, false);
			
			mNoteEditText.setText(contentIdea);
			title.setText(streamTitle);
			
			getActivity().getIntent().putExtra("add_stream_to_note", false);
		}
	}
	
	
	/**
	 * When online, it shows a progress dialog and runs the four sync steps on a new thread, in
	 * order: notebooks, tags, notes, then note-tag links. An exception in any step skips the steps
	 * after it. Either outcome posts to mHandler, which rebuilds on the main thread. When offline,
	 * it rebuilds immediately on the calling thread and then runs the intent helpers, with no
	 * progress dialog.
	 */
	public void syncData() {
		if(VibeConnectionUtility.isOnline(mContext)) {
			VibeGUIUtility.showProgressDialog(mContext, "Syncing...");
			
			new Thread() {
				@Override
				public void run() {
					Log.d("TEST", "=============== SYNC START ===============");
					
					try {
						_syncNotebooks();
				        _syncTag();
				        _syncNote();
				        _syncNoteTag();
		
						// Posted only after all four steps return without throwing.
						mHandler.sendEmptyMessage(MSG_SHOW_NOTEBOOKS);
					} catch (Exception e) {
						Log.d("TEST", "=============== SYNC ERROR ===============");
						e.printStackTrace();
						
						mHandler.sendEmptyMessage(MSG_SHOW_NOTEBOOKS_WITH_ERROR);
					}
					
					Log.d("TEST", "=============== SYNC FINISH ===============");
				}
			}.start();
		} else {
			setupViews();
			
    		addIdeaToNote();
    		addStreamToNote();
		}
    }
	
	/**
	 * Handles the "General" notebook first, by name. If the server has none, the local one is
	 * uploaded and the returned object is saved. Otherwise the local copy takes the server's sync
	 * id and the newer modified date wins. It then uploads new notebooks, applies deletions both
	 * ways, and merges the rest by date.
	 */
	private void _syncNotebooks() {
		Log.d("TEST", "=============== _syncNotebooks() ===============");
		
		VibeGUIUtility.setProgressDialogMsg(mContext, "Syncing notebooks...");
		
		VSmartNotebook defaultNotebook = VSmartNotebooksDB.getNotebook("General", user_id);
        VSmartNotebook serverDefaultNotebook = api.getNotebook("General", user_id);
        
        // No server General exists yet, so the local one is uploaded and the object the API
        // returns is written back to the local row.
        if (serverDefaultNotebook == null) {
        	defaultNotebook = api.insertNotebook(defaultNotebook);
        	
        	VSmartNotebooksDB.updateNotebook(defaultNotebook);
        } else {
        	// The server's sync id is copied first so that any later update targets the server's
        	// row.
        	defaultNotebook.setSync_id(serverDefaultNotebook.getSync_id());
        	        	
	        // after is strict, so equal dates go to the server branch. Example: local 10:05
	        // against server 10:00 uploads the local copy, while 10:00 against 10:00 writes the
	        // server copy locally.
	        if(defaultNotebook.getDate_modified().after(serverDefaultNotebook.getDate_modified())) {
	        	defaultNotebook = api.updateNotebook(defaultNotebook);
	        	
	        	VSmartNotebooksDB.updateNotebook(defaultNotebook);
	        } else {
	        	VSmartNotebooksDB.updateNotebook(serverDefaultNotebook);
	        }
        }

        // 1. upload all new notebooks
        ArrayList<VSmartNotebook> newNotebooks = VSmartNotebooksDB.getNewNotebooks(user_id);
        if (newNotebooks != null) {
	        for(VSmartNotebook  notebook : newNotebooks) {
	        	notebook = api.insertNotebook(notebook);
	        	
	        	VSmartNotebooksDB.updateNotebook(notebook);
	        }
        }
        
        Log.d("TEST", "--- Insert FINISH");
        
        // 2. delete in DATABASE the notebooks deleted in SERVER
        ArrayList<VSmartNotebook> deletedSvrNotebooks = api.getDeletedNotebooks(user_id);
        if (deletedSvrNotebooks != null) {
	        for(VSmartNotebook  notebook : deletedSvrNotebooks) {
	        	VSmartNotebooksDB.deleteNotebookBySyncId(notebook.getSync_id());
	        }
        }
        
        // 3. delete in SERVER the notebooks deleted in DATABASE
        ArrayList<VSmartNotebook> deletedLocNotebooks = VSmartNotebooksDB.getDeletedNotebooks(user_id);
        if (deletedLocNotebooks != null) {
	        for(VSmartNotebook  notebook : deletedLocNotebooks) {
	        	api.deleteNotebook(notebook);
	        }
        }
        
        Log.d("TEST", "--- Delete FINISH");

        // 4. get all notebooks from SERVER
        ArrayList<VSmartNotebook> localNewer = new ArrayList<VSmartNotebook>();
        ArrayList<VSmartNotebook> svrNewer = new ArrayList<VSmartNotebook>();
        ArrayList<VSmartNotebook> svrNotebooks = api.getAllNotebooks(user_id);
        if (svrNotebooks != null) {
        
	        for(int i = 0; i < svrNotebooks.size(); i++) {
	        	
	        	VSmartNotebook currSvrNotebook = svrNotebooks.get(i);
	        	
	        	VSmartNotebook dbNotebook;
	        	
				// 5. merge from SERVER to DATABASE
	        	if(currSvrNotebook.getName().equalsIgnoreCase("General")) {
		        	dbNotebook = VSmartNotebooksDB.getNotebook("General", user_id);
	        	} else {
		        	dbNotebook = VSmartNotebooksDB.getNotebookBySyncId(currSvrNotebook.getSync_id());
	        	}
	        	
	        	
	            // A server notebook with no local match is inserted locally as is.
	            if (dbNotebook == null) {
	            	VSmartNotebooksDB.insertNotebook(currSvrNotebook);
	            } else {
	            	
	            	// Same strict comparison as for General. A local copy wins only when its date
	            	// is later, and ties go to the server.
	            	if (dbNotebook.getDate_modified().after(currSvrNotebook.getDate_modified())) {
	            		localNewer.add(dbNotebook);
	            	} else {
	            		svrNewer.add(currSvrNotebook);
	            	}
	            }
	        }
        }
        
        // 6. merge from DATABASE to SERVER
        for (VSmartNotebook ldNotebook : localNewer) {
        	ldNotebook = api.updateNotebook(ldNotebook);
        	
	    	VSmartNotebooksDB.updateNotebook(ldNotebook);        	
        }
        
        // 7. update local notebooks that are older than the server's
        for (VSmartNotebook svrNotebook : svrNewer) {
        	// Server-newer notebooks overwrite local rows matched by sync id.
        	VSmartNotebooksDB.updateNotebookBySyncID(svrNotebook);
        }
        
        Log.d("TEST", "--- Update FINISH");
	}
	
	/**
	 * Same order as the notebook sync: upload new tags, apply deletions both ways, then merge by
	 * date. There is no special default entry. Server-newer tags are handled inline by copying
	 * only the name.
	 */
	private void _syncTag() {
		
		VibeGUIUtility.setProgressDialogMsg(mContext, "Syncing tags...");

		Log.d("TEST", "=============== _syncTag() ===============");

        // 1. upload all new tags
        ArrayList<VSmartUserTag> newTags = VSmartUserTagsDB.getNewUserTags(user_id);
        if (newTags != null) {
	        for(VSmartUserTag nTag : newTags) {
	        	// The returned object replaces the loop variable and is written back to the local
	        	// row.
	        	nTag = api.insertUserTag(nTag);
	        	
	            VSmartUserTagsDB.updateUserTag(nTag);
	        }
        }
        
        Log.d("TEST", "--- Insert FINISH");
        
        // 2. delete in DATABASE the tags deleted in SERVER
        ArrayList<VSmartUserTag> delSvrTags = api.getDeletedUserTags(user_id);
        if (delSvrTags != null) {
	        for(VSmartUserTag  tag : delSvrTags) {
	        	// Server deletions remove local tags matched by both sync id and user id.
	        	VSmartUserTagsDB.deleteUserTagBySyncId(tag.getSync_id(), user_id);
	        }
        }
        
        // 3. delete in SERVER the tags deleted in DATABASE
        ArrayList<VSmartUserTag> delLocTags = VSmartUserTagsDB.getDeletedUserTags(user_id);
        if (delLocTags != null) {
	        for(VSmartUserTag  tag : delLocTags) {
	        	api.deleteUserTag(tag);
	        }
        }
        
        Log.d("TEST", "--- Delete FINISH");

        // 4. get all tags from SERVER
        ArrayList<VSmartUserTag> localNewer = new ArrayList<VSmartUserTag>();
        ArrayList<VSmartUserTag> svrTags = api.getAllUserTags(user_id);
        if (svrTags != null) {
	        for(int i = 0; i < svrTags.size(); i++) {
	        	
	        	VSmartUserTag currSvrTag = svrTags.get(i);
	        	// Local lookup by the server tag's sync id and the user id. A miss inserts the
	        	// server tag locally.
	        	VSmartUserTag dbSvrTag = VSmartUserTagsDB.getUserTagBySyncId(currSvrTag.getSync_id(), user_id);
	        	
				// 5. merge from SERVER to DATABASE
	            if (dbSvrTag == null) {
	            	VSmartUserTagsDB.insertUserTag(currSvrTag);
	            } else { // check for changes
	            	// Last write wins. A matched tag whose server date is equal or later takes the
	            	// server's name locally when the names differ.
	            	if (dbSvrTag.getDate_modified().after(currSvrTag.getDate_modified())) {
	            		localNewer.add(dbSvrTag);
	            	} else if (!dbSvrTag.getName().equals(currSvrTag.getName())) {
	            		dbSvrTag.setName(currSvrTag.getName());
	            		VSmartUserTagsDB.updateUserTag(dbSvrTag);
	            	}
	            }
	        }
        }
        
        // 6. merge from DATABASE to SERVER
        for (VSmartUserTag tag : localNewer) {
        	// Local tags with a later date are pushed to the server, and the returned object is
        	// saved locally.
        	tag = api.updateUserTag(tag);
        	
        	VSmartUserTagsDB.updateUserTag(tag);
        }
        
        Log.d("TEST", "--- Update FINISH");
	}

	/**
	 * Same order as the other syncs. Here the API's return value is written back only when it is
	 * non-null, for both uploads of new notes and pushes of locally newer notes.
	 */
	private void _syncNote() {
		VibeGUIUtility.setProgressDialogMsg(mContext, "Syncing notes...");
		
		Log.d("TEST", "=============== _syncNote() ===============");
    
        // 1. upload all new notes
        ArrayList<VSmartUserNote> newNotes = VSmartUserNotesDB.getNewUserNotes(user_id);
        if (newNotes != null) {
        	Log.d("TEST", "--- new: " + newNotes.size());
        	
	        for(VSmartUserNote nNote : newNotes) {
	        	VSmartUserNote retVal = api.insertUserNote(nNote);
	        	
	        	if (retVal != null) {
	        		VSmartUserNotesDB.updateUserNote(retVal);
	        	}
	        }
        }
        
        Log.d("TEST", "--- Insert FINISH: ");
        
        // 2. delete in DATABASE the notes deleted in SERVER
        ArrayList<VSmartUserNote> delSvrNotes = api.getDeletedUserNotes(user_id);
        if (delSvrNotes != null) {
        	Log.d("TEST", "--- deleted svr: " + delSvrNotes.size());
        	
	        for(VSmartUserNote  note : delSvrNotes) {
	        	// Server deletions remove local notes matched by sync id and user id.
	        	VSmartUserNotesDB.deleteUserNoteBySyncId(note.getSync_id(), user_id);
	        }
        }
        
        // 3. delete in SERVER the notes deleted in DATABASE
        ArrayList<VSmartUserNote> delLocNotes = VSmartUserNotesDB.getDeletedUserNotes(user_id);
        if (delLocNotes != null) {
        	Log.d("TEST", "--- deleted loc: " + delLocNotes.size());
        	
	        for(VSmartUserNote  note : delLocNotes) { 
	        	api.deleteUserNote(note);
	        }
        }
        
        Log.d("TEST", "--- Delete FINISH");

        // 4. get all notes from SERVER
        ArrayList<VSmartUserNote> localNewer = new ArrayList<VSmartUserNote>();
        ArrayList<VSmartUserNote> svrNewer = new ArrayList<VSmartUserNote>();
        ArrayList<VSmartUserNote> svrNotes = api.getAllUserNotes(user_id);
        if (svrNotes != null) {
        
	        for(int i = 0; i < svrNotes.size(); i++) {
	        	
	        	VSmartUserNote currSvrNote = svrNotes.get(i);
	        	
				// 5. merge from SERVER to DATABASE
	        	VSmartUserNote localNote = VSmartUserNotesDB.getUserNoteBySyncId(currSvrNote.getSync_id(), user_id);
	        	
	            if (localNote == null) {
	            	VSmartUserNotesDB.insertUserNote(currSvrNote);
	            } else {
	            	
	            	// Strict comparison: a local note wins only with a later modified date, and
	            	// equal dates take the server copy.
	            	if (localNote.getDate_modified().after(currSvrNote.getDate_modified())) {
	            		localNewer.add(localNote);
	            	} else {
	            		svrNewer.add(currSvrNote);
	            	}
	            }
	        }
        }
        
        // 6. merge from DATABASE to SERVER
        for (VSmartUserNote ldNote : localNewer) {
        	VSmartUserNote dbNote = api.updateUserNote(ldNote);
        	
        	if (dbNote != null) {
        		VSmartUserNotesDB.updateUserNote(dbNote);
        	}
        }
        
        Log.d("TEST", "--- ftcNotes: " + svrNewer.size());
        
        // 7. update local notes that are older than the server's
        for (VSmartUserNote svrNote : svrNewer) {
        	
        	Log.d("TEST", "--- [" + svrNote.getSync_id() + "] title: " + svrNote.getTitle());
        	
        	// Overwrites local notes that are older than, or as old as, the server copy. The row
        	// is matched by sync id.
        	VSmartUserNotesDB.updateUserNoteBySycID(svrNote);
        }
        
        Log.d("TEST", "--- Update FINISH");
	}
	
	/**
	 * Uploads new link rows and applies deletions in both directions. It does not download or
	 * merge server links, so links created elsewhere do not arrive through this method.
	 */
	private void _syncNoteTag() {
		VibeGUIUtility.setProgressDialogMsg(mContext, "Wrapping up...");
		
		Log.d("TEST", "=============== _syncNoteTag() ===============");

        // 1. upload all new note_tags
        ArrayList<VSmartNoteTagJT> newNoteTags = VSmartNoteTagJTDB.getNewNoteTags();
        if (newNoteTags != null) {
	        for(VSmartNoteTagJT nNoteTag : newNoteTags) {
	        	// The link upload also takes the user id. A null result leaves the local row
	        	// unchanged.
	        	VSmartNoteTagJT tag = api.insertNoteTag(nNoteTag, user_id);
	
	        	if (tag != null) {
	        		VSmartNoteTagJTDB.updateNoteTagItem(tag);
	        	}
	        }
        }
        
        Log.d("TEST", "--- Insert FINISH");
        
        // 2. delete in DATABASE the note_tags deleted in SERVER
        ArrayList<VSmartNoteTagJT> delSvrNoteTags = api.getDeletedNoteTags(user_id);
        if (delSvrNoteTags != null) {
	        for(VSmartNoteTagJT  noteTag : delSvrNoteTags) {
	        	// Server deletions remove local links matched only by sync id.
	        	VSmartNoteTagJTDB.deleteNoteTagBySyncId(noteTag.getSync_id());
	        }
        }
        
        // 3. delete in SERVER the note_tags deleted in DATABASE
        ArrayList<VSmartNoteTagJT> delLocNoteTags = VSmartNoteTagJTDB.getDeletedNoteTags();
        if (delLocNoteTags != null) {
	        for(VSmartNoteTagJT  noteTag : delLocNoteTags) {
	        	api.deleteNoteTag(noteTag);
	        }
        }
        
        Log.d("TEST", "--- Delete FINISH");
	}
	
	/**
	 * Returns all six grid buttons to their normal backgrounds before a new selection is marked.
	 */
	private void resetSelectedColorGridButton() {
		btnColorGrid1.setBackgroundResource(R.drawable.btn_notes_color_1_normal);
		btnColorGrid2.setBackgroundResource(R.drawable.btn_notes_color_2_normal);
		btnColorGrid3.setBackgroundResource(R.drawable.btn_notes_color_3_normal);
		btnColorGrid4.setBackgroundResource(R.drawable.btn_notes_color_4_normal);
		btnColorGrid5.setBackgroundResource(R.drawable.btn_notes_color_5_normal);
		btnColorGrid6.setBackgroundResource(R.drawable.btn_notes_color_6_normal);
	}
	
	/**
	 * Resets all six buttons, then presses the one for mNotebookColorID with the reversed mapping:
	 * id 0 presses grid 6 and id 5 presses grid 1. An id outside 0 to 5 leaves every button
	 * normal.
	 */
	private void setSelectedColorGridButton() {

		btnColorGrid1.setBackgroundResource(R.drawable.btn_notes_color_1_normal);
		btnColorGrid2.setBackgroundResource(R.drawable.btn_notes_color_2_normal);
		btnColorGrid3.setBackgroundResource(R.drawable.btn_notes_color_3_normal);
		btnColorGrid4.setBackgroundResource(R.drawable.btn_notes_color_4_normal);
		btnColorGrid5.setBackgroundResource(R.drawable.btn_notes_color_5_normal);
		btnColorGrid6.setBackgroundResource(R.drawable.btn_notes_color_6_normal);
		
		switch (mNotebookColorID) {
			case 0: btnColorGrid6.setBackgroundResource(R.drawable.btn_notes_color_6_pressed); break;
			case 1: btnColorGrid5.setBackgroundResource(R.drawable.btn_notes_color_5_pressed); break;
			case 2: btnColorGrid4.setBackgroundResource(R.drawable.btn_notes_color_4_pressed); break;
			case 3: btnColorGrid3.setBackgroundResource(R.drawable.btn_notes_color_3_pressed); break;
			case 4: btnColorGrid2.setBackgroundResource(R.drawable.btn_notes_color_2_pressed); break;
			case 5: btnColorGrid1.setBackgroundResource(R.drawable.btn_notes_color_1_pressed); break;
		}
	}
	/**
	 * Only the notifications request id is handled. Its JSON result is stored through dbNotif with
	 * false as the third argument, and any other request id is ignored.
	 */
	@Override
	public void onHttpClientResponse(int requestId, JSONObject result) {
		switch (requestId) {
		case VibeVSmartAPI.GET_NOTIFICATIONS:
			dbNotif.saveNotification(mContext, result, false);
			break;
		}
		
	}

	/**
	 * Logs the exception message, with String.valueOf turning a null message into "null" for the
	 * log, and shows the message in a toast.
	 */
	@Override
	public void onHttpClientErrorException(int requestId, Exception e) {
		Log.d("TEST", String.valueOf(e.getMessage()));
		ToastHandler.ShowToast(mContext, e.getMessage());
	}

	@Override
	public void onBeforeExecute(int requestId) {
		
	}

	@Override
	public void onAfterExecute(int requestId) {
		
	}
}
