/*
 * Shows an open book in a web view with reading and annotation tools around it. onCreate inflates
 * the layout and setup() builds data, sizes, handlers, popups, web views, canvas and dialogs in a
 * fixed order, then starts the book. The book object drives page loads, and page scripts call back
 * through the vrjs bridge, JavaScript alerts and GUIHandler messages. Many views and handlers sit
 * in static fields, so every instance shares them and they keep their values until setup assigns
 * them again. Inner handler classes route header, drawer, popup, note and search events.
 * Background threads sync exercise answers with the server and push them into the page as JSON.
 */
package org.velvalio.vibereader.activity;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.TextbookExerciseDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.logic.VibeParser;
import org.velvalio.vibereader.model.ExerciseModel;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeChapter;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibePBSNavPoint;
import org.velvalio.vibereader.model.VibePageSettings;
import org.velvalio.vibereader.model.VibePageStyle;
import org.velvalio.vibereader.model.VibeSearchResult;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeCanvas;
import org.velvalio.vibereader.view.VibePageSlider;
import org.velvalio.vibereader.view.VibeVideoBackground;
import org.velvalio.vibereader.view.VibeWebView;
import org.velvalio.vibereader.view.adapter.VibeSearchBookAdapter;
import org.velvalio.vsmart.R;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import java.io.IOException;
import org.velvalio.vibereader.util.VibeAudioPlayerUtility;
import org.velvalio.vibereader.util.VibeRecorderUtility;
import org.velvalio.vibereader.view.VibeRecorderAnimation;
import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import org.velvalio.vibereader.model.VibeDialog;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.RelativeLayout.LayoutParams;
import java.util.Scanner;
import org.json.JSONException;
import org.velvalio.vibereader.db.VibeExerciseDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.logic.VibeJSHandler;
import org.velvalio.vibereader.model.VibeExercise;
import org.velvalio.vibereader.model.VibePaginatedBook;
import org.velvalio.vibereader.view.VibeWebViewClient;
import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.MediaController;
import android.widget.ProgressBar;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import org.velvalio.vibereader.logic.VibeFileManager;
import org.velvalio.vibereader.model.VibeNote;
import org.velvalio.vibereader.util.VibeFileUtility;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.velvalio.vibereader.db.VibePersistenceDB;
import org.velvalio.vibereader.util.HTTPPostHelper;
import android.content.ActivityNotFoundException;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.widget.ExpandableListView;
import android.widget.Toast;
import android.widget.AdapterView;
import org.velvalio.vibereader.db.EncyclopediaDB;
import org.velvalio.vibereader.db.FigureDB;
import org.velvalio.vibereader.db.MediaDB;
import org.velvalio.vibereader.model.EncyclopediaModel;
import org.velvalio.vibereader.model.FigureModel;
import org.velvalio.vibereader.model.MediaModel;
import org.velvalio.vibereader.view.adapter.TextbookDrawerEncylopediaAdapter;
import org.velvalio.vibereader.view.adapter.TextbookDrawerMediaAdapter;
import org.velvalio.vibereader.view.adapter.VibeNoteAdapter;
import org.velvalio.vibereader.view.adapter.VibeTOCExercisesAdapter;
import org.velvalio.vibereader.view.adapter.VibeTOCFigureEntryAdapter;

/**
 * Reader activity that displays a book together with its header toolbar,
 * drawers, annotation tools and media views.
 * <p>
 * Reader screen. Its drawer, page slider, audio toggles and font, pen and pen-size popups are
 * sized from the static base value and driven by the open mVibeBook.
 * <p>
 * Reader screen with a page settings dialog. mTxtPage, mWebView, mPopUpView, mHeaderHandler and
 * mQuickActionHandler are static, so every instance of this activity shares them.
 * <p>
 * Reader screen. Every drawer tab shows its rows in the single ListView mListTOC, so each tab
 * swaps both its adapter and its click listener.
 */
@SuppressWarnings("deprecation")
public class VibeReaderActivity extends Activity{
	/**
	 * Text shown by showErrorDialog. While it is null, that method fills it from the book loading
	 * error string resource. Because it is public and static, other code can set a specific
	 * message before the dialog is shown.
	 */
	public static String readerErrorMsg = null;
	
	private Dialog								pageSettingsDialog;
	
	/**
	 * Reading brightness on the 0–255 system scale. It is loaded from the page settings, changed
	 * live by the brightness slider, saved by onSavePageSettings and applied through
	 * setWindowBrightness.
	 */
	private int									brightnessValue;
	/**
	 * System brightness read once in setupView before this screen changes anything, or -1 when the
	 * setting cannot be read. onPause writes it back so other apps get the brightness the user had
	 * before.
	 */
	int											curBrightnessValue;
	private SeekBar								sbBrightness,
												sbFontSize;
	/**
	 * Selected font option. The values 1 to 4 match the four rows handled in setupFontStyle, and
	 * it is persisted with saveFontCheck when the dialog is saved.
	 */
	private int									fontStyleChoose;
	/**
	 * Header button side length and horizontal gap in pixels, both derived from base in
	 * setupHeaderViews.
	 */
	private int									btn_size, margin;
	
	private LinearLayout						lSerif, lSans, lDef, lBold;
	
	private ToggleButton						tbtn_bg_white, tbtn_bg_black, tbtn_bg_sepia;
	
	private VibeVSmartProfile					mVSmartProfile;
	
	/**
	 * Book model built by setupBook from the shelf book. Page loads, notes, bookmarks, drawings
	 * and audio all go through it, and cleanResources sets it to null once the screen is
	 * destroyed.
	 */
	private VibeBook							mVibeBook;
	/**
	 * Drawing layer that sits over the page. It is static so GUIHandler, the quick action handler
	 * and the drawer handler all reach the same instance.
	 */
	private static VibeCanvas					mCanvas;
	private VibeShelfBook						mVibeShelfBook;
	/**
	 * TOC chapters that search results are attached to. It is assigned in setupChapterList, and
	 * setindex and LoadResult read it, so a search must have built the chapter list before results
	 * arrive.
	 */
	private ArrayList<VibeChapter>				mVibeArrChapters;
	private ArrayList<VibeShelfBook>			mVibeShelfBooks;
	/**
	 * Results collected for the chapter at indexResult. setindex replaces it with a fresh list,
	 * and LoadResult appends to it and hands the same list to that chapter.
	 */
	private ArrayList<VibeSearchResult>			mVibeSearchResult;
	/**
	 * Navigation entries for PBS-type books. It starts empty in setUpPBSData and is exposed
	 * through getPBSNavPointList. setupTOC and pbsShowBooks only read and filter it.
	 */
	private static ArrayList<VibePBSNavPoint>	mPBSNavPoints;

	private RelativeLayout						mParent;
	private static ImageView					mPopUpWebViewCloseBtn;
	/**
	 * Vertical space taken by the page number area. It is twice the page text size after
	 * setupPaginationViews, or the text size plus the go-to box height after
	 * setTxtPageOnTopOfGoto.
	 */
	private static int							mPaginationHeight;

	/**
	 * mWebView shows the page. mVirtualWebviewSearch is built in code and used only to run the
	 * findWords search script for a chapter.
	 */
	private static VibeWebView					mWebView, mVirtualWebviewSearch;
	private static WebviewBackgroundSearch		mSearchBook;
	private static VibeSearchBookAdapter		search_adapter;
	/**
	 * Both pop-up web view fields end up pointing at the reader_popupWebView view: one is used for
	 * linked pages, the other for image previews.
	 */
	private static WebView						mPopUpWebView;
	private static WebView						mPopUpWebViewImage;
	/**
	 * Plain View used only as an anchor for the copy/memo popup. showPopUpQuickAction moves it
	 * with setX and setY before showing the popup against it.
	 */
	private static View							mPopUpView;
	
	/**
	 * API base URL read in setupView. The textbook sync and load requests build their endpoints
	 * from it.
	 */
	private String								mBase_URL;

	/**
	 * Audio play and record toggles stacked above the page slider. Turning one on switches the
	 * other off, so playback and recording never run together from these buttons.
	 */
	private static ToggleButton					mPlayer, mRecorder;
	private static TextView						mTxtPage;
	
	public VibePageSettings						mPageSettings;
	
	/**
	 * Page number box the reader can type into. It is static, so GUIHandler and HeaderHandler can
	 * reach it.
	 */
	private static EditText						mETxtGoToPage;
	/**
	 * Last text set through setETxtGoToPageText. refreshETxtGoToPageText restores it when the
	 * typed value is blank or not a number.
	 */
	private static String						mGoToPageText;
	private static HeaderHandler				mHeaderHandler;
	
	private static NoteHandler					mNoteHandler;
	private static SearchDrawerHandler 			mSearchDrawerHandler;
	private static DrawerHandler				mDrawerHandler;
	private static VibePageSlider				mPageSlider;
	private static QuickActionHandler			mQuickActionHandler;
	private static GUIHandler					mGUIHandler;
	
	/**
	 * Working copy of the page settings. The dialog controls edit these fields, onSavePageSettings
	 * persists them, and onLoadPageSetting overwrites them from storage again.
	 */
	private int									mFontSize;
	private String								mFontWeight;
	private String								mFontColor;
	private String								mFontBgColor;
	private String								mFontFamily;
	/**
	 * Style object handed to the book with setPageStyle. It is updated from the working fields
	 * before each refresh so the book renders with the current choices.
	 */
	private VibePageStyle						mPageStyle;
	private SharedPreferences					mSharedPreferences;

	/**
	 * Screen orientation as read in setupBaseMeasurementRef. It decides which screen side becomes
	 * base.
	 */
	private static int							orientation;
	/**
	 * Reference length for nearly every size in this class: the screen width in portrait, the
	 * height otherwise. Set once in setupBaseMeasurementRef, which must run before any setup
	 * method that computes a size.
	 */
	private static int 							base; 						// device resolution 
	private int 								mHeaderHeight;				// Header measurement
	private int									mCurrFontSize;
	
	/**
	 * Drawable id of the selected pen-size icon. It is stored in preferences under pen_size, used
	 * directly as a button background, and mapped to a PenSize when the screen starts.
	 */
	private int									mPenSizeID;
	/**
	 * True while drawing mode is on. The back key and the header back button then leave drawing
	 * mode instead of closing the reader.
	 */
	private boolean 							isTogglePenClicked = false;
	
	private VibeCanvas.PenSize					mPenSize;
	/**
	 * Resource ids of the page and header colours. The background toggles in the settings dialog
	 * set them, and they are saved and reloaded together with the font fields.
	 */
	private	int									mPageColorId = R.color.color_white;
	private int									mHeaderColor = R.color.color_white;
	
	/**
	 * Search drawer controller created in setupSearchDrawerViews. The header search button, the
	 * back key, drawing mode and toggleSearchDrawer open or close it through this object.
	 */
	private org.velvalio.vsmart.module.textbook.SearchDrawerHandler mVSmartSearchHandler;
	
	DisplayMetrics dm  = new DisplayMetrics();
	double x, y;
	double screenInches;
	
	/**
	 * Handler created on the main thread together with the activity. Background work and search
	 * clicks post delayed UI steps through it.
	 */
	private Handler 							mHandler = new Handler();
	
	private RelativeLayout						mVideoViewParent;
	private VideoView 							mVideoView;
	
	/**
	 * Full-screen backdrop behind the video. Its playing mode flag tells onKeyDown that back
	 * should close the video before anything else.
	 */
	private VibeVideoBackground					mVideoBackground;
	
	/**
	 * True for the offline profile. syncTextbookData then skips all network work, and the web view
	 * client is told about it when it is created.
	 */
	private boolean								isOffline = false;
	
	private ImageView							imgFace;
	private TextView							txtEmotion;
	/**
	 * Chapter index that LoadResult attaches incoming search results to. setindex sets it and
	 * clearindex resets it to 0.
	 */
	private int 								indexResult;
	
	/**
	 * Retrieves the stored exercises of the given book from the local database.
	 */
	private ArrayList<ExerciseModel> getLockinoutData(String book_uuid) {
		return TextbookExerciseDB.getAllExercisesByBookname(this, book_uuid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure in layout inflation or setup is only printed here. setup catches its own
		// failures first and shows the error dialog.
		try{
			setContentView(R.layout.reader);
			setup();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/** 
	 * Note: The order of executing the following codes is very important 
	 * */
	private void setup(){
		// Order matters. Data and the book must exist before the views that read mVibeBook. base
		// must be set before any size is computed. The GUI handler must exist before messages
		// arrive. setupFontQuickAction creates the quick action handler that the later popup
		// setups fill. The header and web view must exist before onLoadPageSetting colours them.
		try{
			setupGlobalData();
			setupData();
			setupView();
			setupBaseMeasurementRef();
			setupBook();
			setUpPBSData();
			setupGUIHandler();
			setupHeaderViews();
			setupDrawerViews();
			setupFontQuickAction();
			setupPopUpQuickAction();
			setupPenQuickAction();
			setupPenSizeQuickAction();
			setupMarkerQuickAction();			
			setupPaginationViews();
			setupPageSlider();
			setupAudioButton();
			setupWebView();
			setupSearchDrawerViews();
			setupNavButtons();
			setupWebViewImagePreview();
			setupPopUpWebView();
			setupVideoView();
			setupCanvas();
			setupNoteDialog();
			onLoadPageSetting();
			mVibeBook.onStartBook();
		} catch (Exception e){
			e.printStackTrace();
			// A failure in any step hides the reader layout and shows a dialog whose OK button
			// closes the activity.
			showErrorDialog();
		}
	}
	
	private void setupGlobalData(){
		// Publishes this activity globally so other classes can reach it. cleanResources clears it
		// again when the screen is destroyed.
		VibeGlobalData.mVibeReaderActivity = this;
		VibeGlobalData.mScreenHeight = VibeGUIUtility.getScreenHeight(getApplicationContext());
		VibeGlobalData.mScreenWidth = VibeGUIUtility.getScreenWidth(getApplicationContext());
		
		// Only screens under 800 px on both sides are locked to portrait. A 480x760 screen is
		// locked, while 480x800 is not, because its height is not under 800.
		if(VibeGlobalData.mScreenWidth < 800 && VibeGlobalData.mScreenHeight < 800){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		Log.d("TEST", "DEVICE WIDHT: " + VibeGlobalData.mScreenWidth);
		Log.d("TEST", "DEVICE HEIGHT: " + VibeGlobalData.mScreenHeight);
	}
	
	/**
	 * Reads the current screen brightness, shows the parent layout
	 * and loads the API base URL.
	 */
	@SuppressWarnings("deprecation")
	public void setupView(){
		// Read before any brightness change so onPause can restore it. The -1 default is used when
		// the setting is missing.
		curBrightnessValue = Settings.System.getInt(
			    getContentResolver(), 
			    Settings.System.SCREEN_BRIGHTNESS, -1);
		
		mParent = (RelativeLayout) findViewById(R.id.reader_layout_parent);		
		mParent.setVisibility(View.VISIBLE);
		
		// Base URL for all server calls made from this screen.
		mBase_URL = VibeConstants.getAPIBaseURL(this);
	}	
	
	private void setupData(){
		mVSmartProfile = new VibeVSmartProfile(this);
		
		//getting the list of book from local database
		VibeShelfBookDB.openDatabase();
		// Loads every shelf book for the current user. The user id is parsed as an int, so a
		// non-numeric id throws here and setup falls through to the error dialog.
		mVibeShelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer
				.parseInt(mVSmartProfile.getUserID()));
		VibeShelfBookDB.closeDatabase();
		
		// The book to open arrives as a serializable intent extra named shelf_book_to_read.
		// setupBook parses it next.
		mVibeShelfBook = (VibeShelfBook) getIntent().getSerializableExtra(
			"shelf_book_to_read");
		
		// Private preferences file that holds the pen_size choice between sessions.
		mSharedPreferences = this.getSharedPreferences(
			"VibeReaderPreferences", MODE_PRIVATE);
		
		// The initial page style comes from the stored font family, weight, colour and background
		// colour.
		mPageSettings = new VibePageSettings(this);
		mPageStyle = new VibePageStyle(
				mPageSettings.getFontFamily(), mPageSettings.getFontWeight(),
				mPageSettings.getFontColor(), mPageSettings.getFontBackgroundColor()
		);
		// A user id of -2 marks the offline profile, and the comparison ignores case.
		if(mVSmartProfile.getUserID().equalsIgnoreCase("-2"))
			isOffline = true;
	}

	/**
	 * Sends the exercises of the book that are not opened yet to the web view,
	 * so that they get locked for students.
	 */
	public void setuplockinoutData() throws Exception {
		// The book UUID logged here is the same key the exercise lookups below use.
		Log.d("TEST", "BOOK UUID: " + mVibeBook.getBookUUID());
		String position = mVSmartProfile.getPosition();
		// Locks are sent only for student profiles reading a book that declares the exercise lock
		// property.
		if(mVibeBook.hasExerLockProperty() && position.equalsIgnoreCase("student") && !getLockinoutData(mVibeBook.getBookUUID()).equals(null)){
			Log.d("TEST5", "LOCKINOUT DATA SIZE: " + 
					getLockinoutData(mVibeBook.getBookUUID()).size());
			
			ArrayList<ExerciseModel> tempList = TextbookExerciseDB.getAllExercisesByBookname(this, mVibeBook.getBookUUID());
			
			// Collects one JSON object per exercise that has not been opened yet.
			JSONArray lockinout_data = new JSONArray();
			
			// Each unopened exercise becomes an exer_id with isOpened set to 0, since opened ones
			// are skipped. exer_id is the part of the href after '#', so chapter3.xhtml#ex2 gives
			// ex2, and an href without '#' throws.
			for(ExerciseModel mModel : tempList){
				if(!mModel.isOpened()){
    				JSONObject jsonDomain = new JSONObject();
    			
    				jsonDomain.put("exer_id", mModel.getHref().split("#")[1]);
    				jsonDomain.put("isOpened", (mModel.isOpened())? 1 : 0);
    				lockinout_data.put(jsonDomain);
				}
			}
			Log.d("TEST5", lockinout_data.toString());
			
			// The JSON array text is passed to lockExercise inside a single-quoted JavaScript
			// string, together with the literal false.
			mWebView.loadUrl("javascript:lockExercise('"+lockinout_data.toString()+"', false)");
		}
	}
	
	/**
	 * Load book data here.
	 */
	private void setupBook(){
		Log.d("METADATA", "[VIBEREADERACTIVITY setupBook]");
		// Parses the shelf book into a book model. Its concrete class matters later:
		// setupPaginationViews checks for VibePaginatedBook, and isMagazine or isPBS change the
		// layout and the TOC.
		mVibeBook = VibeParser.parseBookData(this, mVibeShelfBook);
		
		// For books marked portrait or landscape the requested orientation becomes unspecified.
		// This replaces the portrait lock set in setupGlobalData, so the system decides. Any other
		// orientation value keeps the earlier request.
		if(mVibeBook.getBookOrientation() == VibeBook.Orientation.PORTRAIT){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			
		} else if(mVibeBook.getBookOrientation() == VibeBook.Orientation.LANDSCAPE){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
	
	private void setupBaseMeasurementRef(){
		// Reset before the orientation check so base always holds a freshly chosen side.
		base = 0;                                                    
		// Read from the current configuration, so base depends on how the device is held when the
		// screen is created. On a 1280x800 screen in landscape, base is the height, 800.
		orientation = getResources().getConfiguration().orientation;
		
		/** Get the measure either the height or width of the device*/
		if (orientation  == Configuration.ORIENTATION_PORTRAIT) {
			base = VibeGlobalData.mScreenWidth;
		}else{
			base = VibeGlobalData.mScreenHeight;
		}
		
		Log.d("TEST", "setupBaseMeasurement() :"+(orientation  == Configuration.ORIENTATION_PORTRAIT ? "Portrait" : "Landscape"));
	}
	
	/**
	 * Initializes the GUIhandler. This has to happen
	 * before sendHandlerMsg is called.
	 */
	private void setupGUIHandler(){
		mGUIHandler = new GUIHandler();
	}
	
	/**
	 * Slides the webview in from the left
	 */
	public void slideViewLeft(){
		VibeGUIUtility.slideInLeft(this, mWebView);
	}
	
	/**
	 * Slides the webview in from the right
	 */
	public void slideViewRight(){
		VibeGUIUtility.slideInRight(this, mWebView);
	}
	
	public void slideViewRight(View view){
		VibeGUIUtility.slideInRight(this, view);
	}
	
	/**
	 * Sends a handler message to the GUI Handler.
	 * 
	 * @param msgValue
	 * 		The message value
	 * @param msgObj
	 * 		The message object
	 */
	public void sendHandlerMsg(int msgValue, String msgObj){
		// A new Message is built on every call. mGUIHandler must already exist, so a call before
		// setupGUIHandler throws a NullPointerException.
		Message msg = new Message();
		msg.what = msgValue;
		msg.obj = msgObj;
		// Delivery happens later on the main thread, where GUIHandler.handleMessage runs.
		mGUIHandler.sendMessage(msg);
	}

	/**
	 * The search drawer is owned by the external SearchDrawerHandler, which gets the main web view
	 * and the book so it can search and jump to results.
	 */
	private void setupSearchDrawerViews() {		
		// FOR VMS
		mVSmartSearchHandler = new org.velvalio.vsmart.module.textbook.SearchDrawerHandler(this, mWebView, mVibeBook);
		
	}
	
	
	private void setupHeaderViews(){
		mHeaderHandler = new HeaderHandler();		
		// Worked example with base 800: header 80 px, title text 24 px, bookmark 64 px wide by 80
		// px high, buttons 50 px, vertical margin 10 px, horizontal margin 13 px (800 × 0.017 =
		// 13.6, cut to 13).
		mHeaderHeight = (int) (base * 0.1);							//! Set header height to 10% of the screen devices's base measurement
		int textSize = (int) (base * 0.03);							//! Title Based textsize
		int txtTitlePercent = (int) (base * 0.08);					//! 8% width of the bookmark button on the top right-corner of the device screen
		int bookmarkSize = (int) (base * 0.10);						//! 10% height of the bookmark button on the top right-corner of the device screen
		btn_size = (int) (base * 0.0625);							//! 6.25% size of the header buttons
		
		int bookmarkVerticalMarginPx = (int) (base * 0.0125);  		//! 1.25% top margin of the header buttons
		margin = (int) (base * 0.017);								//! 1.70% horizontal margin of the header buttons
		
		/** Header setup */
		//! Header buttons at the top portion of the reader activity
		
		RelativeLayout.LayoutParams headerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mHeaderHeight);
		// The same header layout also receives its background colour in onLoadPageSetting and
		// onSavePageSettings, and selectModeOn uses its height.
		mHeaderHandler.mHeaderLayout = (RelativeLayout) findViewById(R.id.mainReaderLayout);		
		mHeaderHandler.mHeaderLayout.setLayoutParams(headerLayout);
		
		/** Back button */
		RelativeLayout.LayoutParams btnBackLyt = new RelativeLayout.LayoutParams(btn_size, btn_size);
		btnBackLyt.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The back button sits 20% of the header height down from the top: 16 px for an 80 px
		// header.
		btnBackLyt.setMargins(margin, (int)(mHeaderHeight * 0.2), 0, 0);
	
		mHeaderHandler.mBtnBack = (Button)findViewById(R.id.reader_btn_back);
		mHeaderHandler.mBtnBack.setLayoutParams(btnBackLyt);
		mHeaderHandler.mBtnBack.setOnClickListener(mHeaderHandler);
		
		/** Title */
		RelativeLayout.LayoutParams txtTitleLyt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		txtTitleLyt.addRule(RelativeLayout.RIGHT_OF, R.id.reader_btn_back);
		
		mHeaderHandler.mTxtTitle = (TextView) findViewById(R.id.reader_txt_title);
		//apply typeface when SDK is below 14
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) mHeaderHandler.mTxtTitle.setTypeface(VibeFont.getNormalTypeFace(this));
		mHeaderHandler.mTxtTitle.setLayoutParams(txtTitleLyt);
		mHeaderHandler.mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		String txtTitle = null;
		// Titles longer than 26 characters are cut to 26 and followed by three dots, so a
		// 30-character title shows 29 characters.
		if(mVibeBook.getTitle().length() > 26)
			txtTitle = mVibeBook.getTitle().substring(0,26) + "...";
		else 
			txtTitle =mVibeBook.getTitle();
		
		mHeaderHandler.mTxtTitle.setText(txtTitle);
		
		/** Search book */
		android.widget.RelativeLayout.LayoutParams btnSearchLyt = new RelativeLayout.LayoutParams(btn_size, btn_size);
		// The reading buttons form a chain of LEFT_OF rules from the right edge: bookmark at the
		// edge, then drawer, mode, font resize and search.
		btnSearchLyt.addRule(RelativeLayout.LEFT_OF, R.id.reader_btn_font_resize);
		btnSearchLyt.setMargins(0, bookmarkVerticalMarginPx, margin, 0);
		
		mHeaderHandler.mBtnSearch = (Button) findViewById(R.id.reader_btn_searchBook);
		mHeaderHandler.mBtnSearch.setLayoutParams(btnSearchLyt);
		mHeaderHandler.mBtnSearch.setOnClickListener(mHeaderHandler);
		
		
		/** Font Resize */
		android.widget.RelativeLayout.LayoutParams btnFontResize = new RelativeLayout.LayoutParams(btn_size, btn_size);
		btnFontResize.addRule(RelativeLayout.LEFT_OF, R.id.reader_btn_mode);
		btnFontResize.setMargins(0, bookmarkVerticalMarginPx, margin, 0);
		
		mHeaderHandler.mBtnFontResize = (Button) findViewById(R.id.reader_btn_font_resize);
		mHeaderHandler.mBtnFontResize.setLayoutParams(btnFontResize);
		mHeaderHandler.mBtnFontResize.setOnClickListener(mHeaderHandler);
		
		
		/** Day/Night */
		android.widget.RelativeLayout.LayoutParams btnDayNightModeLyt = new RelativeLayout.LayoutParams(btn_size, btn_size);
		btnDayNightModeLyt.addRule(RelativeLayout.LEFT_OF, R.id.reader_btn_drawer);
		btnDayNightModeLyt.setMargins(0, bookmarkVerticalMarginPx, margin, 0);
		
		mHeaderHandler.mBtnModeToggle = (ToggleButton)findViewById(R.id.reader_btn_mode);		
		mHeaderHandler.mBtnModeToggle.setLayoutParams(btnDayNightModeLyt);
		// The mode toggle uses a checked-change listener, so setChecked from code switches drawing
		// mode just as a tap does.
		mHeaderHandler.mBtnModeToggle.setOnCheckedChangeListener(mHeaderHandler);

		/** Drawer button*/ 
		
		android.widget.RelativeLayout.LayoutParams btnDrawerNotesLyt = new RelativeLayout.LayoutParams(btn_size, btn_size);
		btnDrawerNotesLyt.addRule(RelativeLayout.LEFT_OF, R.id.reader_btn_bookmark);
		btnDrawerNotesLyt.setMargins(0, bookmarkVerticalMarginPx, margin, 0);
		
		mHeaderHandler.mBtnDrawer = (Button) findViewById(R.id.reader_btn_drawer);
		mHeaderHandler.mBtnDrawer.setLayoutParams(btnDrawerNotesLyt);
		mHeaderHandler.mBtnDrawer.setOnClickListener(mHeaderHandler);
		
		/** Bookmark button */
		android.widget.RelativeLayout.LayoutParams btnBookmarkLyt = new RelativeLayout.LayoutParams(txtTitlePercent, bookmarkSize);
		// The bookmark has its own size (txtTitlePercent by bookmarkSize) and no top margin,
		// unlike the square header buttons.
		btnBookmarkLyt.setMargins(0, 0, margin, 0);
		btnBookmarkLyt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		
		mHeaderHandler.mBtnBookmark = (ImageButton) findViewById(R.id.reader_btn_bookmark);
		mHeaderHandler.mBtnBookmark.setLayoutParams(btnBookmarkLyt);
		mHeaderHandler.mBtnBookmark.setOnClickListener(mHeaderHandler);
		
		
		/** Eraser button */
		
		RelativeLayout.LayoutParams btnEraserLyt = new RelativeLayout.LayoutParams(btn_size, btn_size);
		// Drawing-mode buttons are anchored the same way: eraser at the right edge, then marker,
		// pen and pen size. They are hidden until onModeChecked swaps them in.
		btnEraserLyt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnEraserLyt.setMargins(0, bookmarkVerticalMarginPx, margin, 0);
		
		mHeaderHandler.mBtnEraser = (ToggleButton) findViewById(R.id.reader_btn_eraser);
		mHeaderHandler.mBtnEraser.setLayoutParams(btnEraserLyt);
		// The eraser is a ToggleButton handled by click. Its selected state, not its checked
		// state, marks the eraser as active.
		mHeaderHandler.mBtnEraser.setOnClickListener(mHeaderHandler);
		
		RelativeLayout.LayoutParams btnPenSizeLyt = new RelativeLayout.LayoutParams(btn_size, btn_size);
		btnPenSizeLyt.addRule(RelativeLayout.LEFT_OF, R.id.reader_btn_pen);
		btnPenSizeLyt.setMargins(0, bookmarkVerticalMarginPx, margin, 0);
		
		mHeaderHandler.mBtnPenSize = (Button) findViewById(R.id.reader_btn_pen_size);
		mHeaderHandler.mBtnPenSize.setLayoutParams(btnPenSizeLyt);
		mHeaderHandler.mBtnPenSize.setOnClickListener(mHeaderHandler);
		
		/** Pen button */
		RelativeLayout.LayoutParams btnPenLyt = new RelativeLayout.LayoutParams(btn_size, btn_size);
		btnPenLyt.addRule(RelativeLayout.LEFT_OF, R.id.reader_btn_marker);
		btnPenLyt.setMargins(0, bookmarkVerticalMarginPx, margin, 0);
		
		mHeaderHandler.mBtnPen = (Button) findViewById(R.id.reader_btn_pen);
		mHeaderHandler.mBtnPen.setLayoutParams(btnPenLyt);
		mHeaderHandler.mBtnPen.setOnClickListener(mHeaderHandler);
		
		/** Marker button */
		RelativeLayout.LayoutParams btnMarkerLyt = new RelativeLayout.LayoutParams(btn_size, btn_size);
		btnMarkerLyt.addRule(RelativeLayout.LEFT_OF, R.id.reader_btn_eraser);
		btnMarkerLyt.setMargins(0, bookmarkVerticalMarginPx, margin, 0);
		
		mHeaderHandler.mBtnMarker = (Button) findViewById(R.id.reader_btn_marker);
		mHeaderHandler.mBtnMarker.setLayoutParams(btnMarkerLyt);
		mHeaderHandler.mBtnMarker.setOnClickListener(mHeaderHandler);
	}

    private void setupDrawerViews() {
        // Worked example with base 800: drawer 680 px wide with an 80 px top margin, tab icons 36
        // px, tab columns 80 px wide, title size 25 in dip units ((int)320 × 0.08), padding 15 px.
        int drawerWidth = (int) (base * 0.85);
        int drawerMarginTop = (int) (base * 0.10);
        int imgSize = (int) (base * 0.045);
        int imgSizeDouble = (int) (base * 0.05) * 2;
        int mTocListTextViewSize = (int) ((int) (base * 0.4) * 0.08);
        int paddingSize = (int) ((base) * 0.01875);

        // The drawer spans the full height below its top margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(drawerWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The drawer is pinned to the right edge and fills the height under its top margin.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, drawerMarginTop, 0, 0);

        // drawer
        mDrawerHandler = new DrawerHandler();
        mDrawerHandler.mDrawer = (SlidingDrawer) findViewById(R.id.reader_drawer);
        mDrawerHandler.mDrawer.setLayoutParams(params);
        // Starting to drag the drawer resets it to the TOC tab and clears on-screen drawings (see
        // DrawerHandler.onScrollStarted).
        mDrawerHandler.mDrawer.setOnDrawerScrollListener(mDrawerHandler);

        // Drawer elements
        mDrawerHandler.mListTOC = (ListView) findViewById(R.id.reader_toc_list);
        // Single choice mode lets the list keep one highlighted row, whichever tab is filling it.
        mDrawerHandler.mListTOC.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // All nine tab columns share this one LayoutParams instance, with a 5 px top margin.
        LinearLayout.LayoutParams listparams1 = new LinearLayout.LayoutParams(imgSizeDouble, LinearLayout.LayoutParams.MATCH_PARENT);
        listparams1.setMargins(0, 5, 0, 0);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, paddingSize, 0, paddingSize);

        mDrawerHandler.mDrawerTitle = (TextView) findViewById(R.id.txtTocTitle);
        mDrawerHandler.mDrawerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTocListTextViewSize);
        mDrawerHandler.mDrawerTitle.setTypeface(VibeFont.getBoldTypeFace(this));

        mDrawerHandler.mDrawerTitle.setLayoutParams(titleParams);

        mDrawerHandler.mLayoutTOC = (LinearLayout) findViewById(R.id.reader_layout_toc);
        mDrawerHandler.mLayoutTOC.setLayoutParams(listparams1);
        mDrawerHandler.mLayoutBookmarks = (LinearLayout) findViewById(R.id.reader_layout_bookmarks);
        mDrawerHandler.mLayoutBookmarks.setLayoutParams(listparams1);
        mDrawerHandler.mLayoutDrawings = (LinearLayout) findViewById(R.id.reader_layout_drawings);
        mDrawerHandler.mLayoutDrawings.setLayoutParams(listparams1);
        mDrawerHandler.mLayoutAudios = (LinearLayout) findViewById(R.id.reader_layout_audio);
        mDrawerHandler.mLayoutAudios.setLayoutParams(listparams1);
        mDrawerHandler.mLayoutNotes = (LinearLayout) findViewById(R.id.reader_layout_notes);
        mDrawerHandler.mLayoutNotes.setLayoutParams(listparams1);
        mDrawerHandler.mLayoutFigure = (LinearLayout) findViewById(R.id.reader_layout_figure);
        mDrawerHandler.mLayoutFigure.setLayoutParams(listparams1);
        mDrawerHandler.mLayoutEncyclopedia = (LinearLayout) findViewById(R.id.reader_layout_encyclopedia);
        mDrawerHandler.mLayoutEncyclopedia.setLayoutParams(listparams1);
        mDrawerHandler.mLayoutMedia = (LinearLayout) findViewById(R.id.reader_layout_media);
        mDrawerHandler.mLayoutMedia.setLayoutParams(listparams1);
        mDrawerHandler.mLayoutExercises = (LinearLayout) findViewById(R.id.reader_layout_exercises);
        mDrawerHandler.mLayoutExercises.setLayoutParams(listparams1);

        // Buttons
        mDrawerHandler.mBtnTOC = (Button) findViewById(R.id.reader_ls_btn_toc);
        // Every tab button is routed to DrawerHandler.onClick, which picks the tab by comparing
        // the clicked view.
        mDrawerHandler.mBtnTOC.setOnClickListener(mDrawerHandler);
        LinearLayout.LayoutParams tocParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        mDrawerHandler.mBtnTOC.setLayoutParams(tocParams);
        mDrawerHandler.mBtnBookmarks = (Button) findViewById(R.id.reader_ls_btn_bookmarks);
        mDrawerHandler.mBtnBookmarks.setOnClickListener(mDrawerHandler);
        LinearLayout.LayoutParams bookmarksParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        mDrawerHandler.mBtnBookmarks.setLayoutParams(bookmarksParams);
        mDrawerHandler.mBtnDrawings = (Button) findViewById(R.id.reader_ls_btn_drawings);
        mDrawerHandler.mBtnDrawings.setOnClickListener(mDrawerHandler);
        LinearLayout.LayoutParams drawingsParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        mDrawerHandler.mBtnDrawings.setLayoutParams(drawingsParams);
        mDrawerHandler.mBtnAudios = (Button) findViewById(R.id.reader_ls_btn_audio);
        mDrawerHandler.mBtnAudios.setOnClickListener(mDrawerHandler);
        // The audio tab button is half as wide as the others: 18 by 36 px at base 800.
        LinearLayout.LayoutParams audioParams = new LinearLayout.LayoutParams(imgSize/2, imgSize);
        mDrawerHandler.mBtnAudios.setLayoutParams(audioParams);
        mDrawerHandler.mBtnNotes = (Button) findViewById(R.id.reader_ls_btn_notes);
        mDrawerHandler.mBtnNotes.setOnClickListener(mDrawerHandler);
        LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        mDrawerHandler.mBtnNotes.setLayoutParams(noteParams);
        mDrawerHandler.mBtnFigure = (Button) findViewById(R.id.reader_ls_btn_figure);
        mDrawerHandler.mBtnFigure.setOnClickListener(mDrawerHandler);
        LinearLayout.LayoutParams figureParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        mDrawerHandler.mBtnFigure.setLayoutParams(figureParams);
        mDrawerHandler.mBtnEncyclopedia = (Button) findViewById(R.id.reader_ls_btn_encyclopedia);
        mDrawerHandler.mBtnEncyclopedia.setOnClickListener(mDrawerHandler);
        LinearLayout.LayoutParams ensiclopediaParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        mDrawerHandler.mBtnEncyclopedia.setLayoutParams(ensiclopediaParams);
        mDrawerHandler.mBtnMedia = (Button) findViewById(R.id.reader_ls_btn_media);
        mDrawerHandler.mBtnMedia.setOnClickListener(mDrawerHandler);
        LinearLayout.LayoutParams mediaParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        mDrawerHandler.mBtnMedia.setLayoutParams(mediaParams);
        mDrawerHandler.mBtnExercises = (Button) findViewById(R.id.reader_ls_btn_exercises);
        mDrawerHandler.mBtnExercises.setOnClickListener(mDrawerHandler);
        LinearLayout.LayoutParams exercisesParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        mDrawerHandler.mBtnExercises.setLayoutParams(exercisesParams);

        // Setup Data
        mDrawerHandler.setupTOC();
    }


    private void setupPageSlider() {
        // Fetch resource
        mPageSlider = (VibePageSlider) findViewById(R.id.reader_page_slider);

        // The slider needs the book so a slider move can be turned into a book position.
        mPageSlider.setVibeBook(mVibeBook);

        // Kept invisible until showPageSlider animates it in.
        mPageSlider.setVisibility(View.INVISIBLE);
        // The slider range comes from the book, and setPageSliderValue moves the thumb within it.
        mPageSlider.setMax(mVibeBook.getMaxSliderValue());
    }

	public void clearindex() {
		indexResult = 0;
	}

	public void setindex(int index) {
		// Starts a new result list for the chapter at index, which LoadResult then fills. The log
		// reads mVibeArrChapters, so setupChapterList must have run before this.
		mVibeSearchResult = new ArrayList<VibeSearchResult>();
		indexResult = index;
		Log.d("TEST1", "VIBECHAPTERS: "+mVibeArrChapters.size());
		Log.d("TEST1", "INDEX: "+indexResult);
	}

	/**
	 * Method to pass the data to be shown on the search results
	 */
	public void LoadResult(final String chaptername, final String snippet, final int bookmarkoffset, final int mypageoffsetLeft, final int mypageoffsetTop, final int index) {
		Log.d("TEST", "++++++++++++++++++++++++++++++++++++++++++++++VIBEREADERACTIVITY LOAD RESULT++++++++++++++++++++++++++++++++++++++++++++++");
		// The worker thread only posts back to the UI thread, so the list and the adapter are
		// always changed on the UI thread, whatever thread called this method.
		new Thread(new Runnable() {
			public void run() {		
				runOnUiThread(new Runnable() {
					public void run() {
						
						mVibeSearchResult.add(new VibeSearchResult(chaptername, snippet, bookmarkoffset,
								mypageoffsetLeft, mypageoffsetTop, index));
						// The same growing list is set on chapter indexResult each time, then the
						// adapter redraws the expandable list.
						mVibeArrChapters.get(indexResult).setSearchresult(mVibeSearchResult);
						search_adapter.notifyDataSetChanged();	
						
					}
				});
			}
		}).start();
	}

    private void setupAudioButton() {
        // Both toggles are 50 px at base 800 with an 8 px right margin. The recorder sits above
        // the page slider and the player sits above the recorder, 8 px apart.
        int size = (int) (base * 0.0625);
        RelativeLayout.LayoutParams recorderLayoutParams = new RelativeLayout.LayoutParams(size, size);
        recorderLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        recorderLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        recorderLayoutParams.addRule(RelativeLayout.ABOVE, R.id.reader_page_slider);
        recorderLayoutParams.setMargins(0, 0, (int) (base * 0.01), 0);
        mRecorder = (ToggleButton) findViewById(R.id.reader_btn_audio_recorder);
        mRecorder.setLayoutParams(recorderLayoutParams);
        mRecorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                onBtnModeRecorderCheckedChanged();
            }
        });

        // Stacked above the recorder, with an extra bottom gap of 1% of base.
        RelativeLayout.LayoutParams playerLayoutParams = new RelativeLayout.LayoutParams(size, size);
        playerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        playerLayoutParams.addRule(RelativeLayout.ABOVE, R.id.reader_btn_audio_recorder);
        playerLayoutParams.setMargins(0, 0, (int) (base * 0.01), (int) (base * 0.01));
        mPlayer = (ToggleButton) findViewById(R.id.reader_btn_audio_player);
        mPlayer.setLayoutParams(playerLayoutParams);
        mPlayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                onBtnModePlayerCheckedChanged();
            }
        });
    }

	private void onBtnModePlayerCheckedChanged() {
		// Turning playback on first stops any recording and unchecks the recorder. It then plays
		// the book's current audio file from the audio directory and marks the book as playing.
		if(mPlayer.isChecked()) {

			if (VibeRecorderUtility.isRecording()) {
				VibeRecorderUtility.stopRecording(mVibeBook);
				VibeRecorderAnimation.stopAnimation();
				mRecorder.setBackgroundResource(R.drawable.ic_record);
				mRecorder.setChecked(false);
			}

			// The file path is the shared audio directory plus the book's current audio file name.
			VibeAudioPlayerUtility.playAudio(VibeConstants.VIBE_READER_AUDIO_DIRECTORY + 
					mVibeBook.getCurrentAudioFileName(),
					mVibeBook);
			mVibeBook.setIsNowPlaying(true);
		} else {
			VibeAudioPlayerUtility.stopAudio();
			mVibeBook.setIsNowPlaying(false);
		}
	}

	public ToggleButton getPlayerToggleButton() {
		return mPlayer;
	}

	private void onBtnModeRecorderCheckedChanged() {
		VibeBook vibeBook = mVibeBook;
		// Turning recording on first stops any playback and unchecks the player. It then resets
		// the web view font size, starts recording for this shelf book and animates the button.
		if(mRecorder.isChecked()) {
			try {

				// Unchecking the player here also fires the player's listener, which stops audio
				// and clears the book's playing flag.
				if (VibeAudioPlayerUtility.isPlaying()) {
					VibeAudioPlayerUtility.stopAudio();
					mPlayer.setChecked(false);
				}

				if (vibeBook.isPlayerPlaying()) {
					vibeBook.deleteAudio(this);
				}
				
				mWebView.defaultFontSize();

				// Recording needs both the shelf book and the parsed book, so both fields must
				// already be set.
				VibeRecorderUtility.startRecording(mVibeShelfBook, mVibeBook);

				VibeRecorderAnimation.animateNow(mRecorder, R.anim.animation_recorder);

			} catch (IOException e) {
				// A failure to start recording is only printed. The toggle stays checked.
				e.printStackTrace();
			}
		} else {
			// Stopping also ends the pulsing animation and puts the idle record icon back.
			VibeRecorderUtility.stopRecording(mVibeBook);
			VibeRecorderAnimation.stopAnimation();
			mRecorder.setBackgroundResource(R.drawable.ic_record);
			
		}
	}

    private void setupFontQuickAction() {
        ActionItem nextItem;
        ActionItem prevItem;
        ActionItem finishItem;
        // The quick action handler is created here, so this must run before the popup, pen,
        // pen-size and marker setups, which fill its other fields.
        mQuickActionHandler = new QuickActionHandler();

        // Narrow screens show icons only
        if (VibeGlobalData.mScreenWidth < 500) {
            nextItem = new ActionItem(QuickActionHandler.ID_INCREASE, getResources().getDrawable(
                    R.drawable.btn_font_inc_f1));
            prevItem = new ActionItem(QuickActionHandler.ID_DECREASE, getResources().getDrawable(
                    R.drawable.btn_font_dec_f1));
            finishItem = new ActionItem(QuickActionHandler.ID_DEFAULT, getResources().getDrawable(
                    R.drawable.btn_font_def_f1));
        } else {
            nextItem = new ActionItem(QuickActionHandler.ID_INCREASE, getString(R.string.button_increase),
                    getResources().getDrawable(R.drawable.btn_font_inc_f1));
            prevItem = new ActionItem(QuickActionHandler.ID_DECREASE, getString(R.string.button_decrease),
                    getResources().getDrawable(R.drawable.btn_font_dec_f1));
            finishItem = new ActionItem(QuickActionHandler.ID_DEFAULT, getString(R.string.button_default),
                    getResources().getDrawable(R.drawable.btn_font_def_f1));
        }

        nextItem.setSticky(true);
        prevItem.setSticky(true);
        finishItem.setSticky(true);

        // One listener, the quick action handler, serves every popup. It tells the items apart by
        // action id.
        mQuickActionHandler.mFontQuickAction = new QuickAction(VibeReaderActivity.this, 0, true);
        mQuickActionHandler.mFontQuickAction.addActionItem(nextItem, R.layout.action_item_horizontal);
        mQuickActionHandler.mFontQuickAction.addActionItem(prevItem, R.layout.action_item_horizontal);
        mQuickActionHandler.mFontQuickAction.addActionItem(finishItem, R.layout.action_item_horizontal);
        mQuickActionHandler.mFontQuickAction.setOnActionItemClickListener(mQuickActionHandler);
    }
	
    private void setupPenQuickAction() {
        // Black button
        ActionItem blackItem = new ActionItem(QuickActionHandler.ID_PEN_BLACK, getResources().getDrawable(
                R.drawable.ic_pen_item_black));
        // Blue button
        ActionItem blueItem = new ActionItem(QuickActionHandler.ID_PEN_BLUE, getResources().getDrawable(
                R.drawable.ic_pen_item_blue));
        // Red button
        ActionItem redItem = new ActionItem(QuickActionHandler.ID_PEN_RED, getResources().getDrawable(
                R.drawable.ic_pen_item_red));
        // White button
        ActionItem whiteItem = new ActionItem(QuickActionHandler.ID_PEN_WHITE, getResources().getDrawable(
                R.drawable.ic_pen_item_white));
        // Yellow button
        ActionItem yellowItem = new ActionItem(QuickActionHandler.ID_PEN_YELLOW, getResources().getDrawable(
                R.drawable.ic_pen_item_yellow));
        // Orange button
        ActionItem oarngeItem = new ActionItem(QuickActionHandler.ID_PEN_ORANGE, getResources().getDrawable(
                R.drawable.ic_pen_item_orange));
        // Pink button
        ActionItem pinkItem = new ActionItem(QuickActionHandler.ID_PEN_PINK, getResources().getDrawable(
                R.drawable.ic_pen_item_pink));
        // Green button
        ActionItem greenItem = new ActionItem(QuickActionHandler.ID_PEN_GREEN, getResources().getDrawable(
                R.drawable.ic_pen_item_green));

        // Set state
        blackItem.setSticky(false);
        blueItem.setSticky(false);
        redItem.setSticky(false);
        whiteItem.setSticky(false);
        yellowItem.setSticky(false);
        oarngeItem.setSticky(false);
        pinkItem.setSticky(false);
        greenItem.setSticky(false);

        // Create quick action controller
        mQuickActionHandler.mPenQuickAction = new QuickAction(VibeReaderActivity.this, 0, true);
        // Add items to controller
        mQuickActionHandler.mPenQuickAction.addActionItem(blackItem,R.layout.action_item_horizontal);
        mQuickActionHandler.mPenQuickAction.addActionItem(blueItem,R.layout.action_item_horizontal);
        mQuickActionHandler.mPenQuickAction.addActionItem(redItem,R.layout.action_item_horizontal);
        mQuickActionHandler.mPenQuickAction.addActionItem(whiteItem,R.layout.action_item_horizontal);
        mQuickActionHandler.mPenQuickAction.addActionItem(yellowItem,R.layout.action_item_horizontal);
        mQuickActionHandler.mPenQuickAction.addActionItem(oarngeItem,R.layout.action_item_horizontal);
        mQuickActionHandler.mPenQuickAction.addActionItem(pinkItem,R.layout.action_item_horizontal);
        mQuickActionHandler.mPenQuickAction.addActionItem(greenItem,R.layout.action_item_horizontal);
        // Each colour id maps to a PenColor in QuickActionHandler.onItemClick, which then updates
        // the pen button icon through changeBtnPenImage.
        mQuickActionHandler.mPenQuickAction.setOnActionItemClickListener(mQuickActionHandler);
    }

    private void setupPenSizeQuickAction() {
        // Restores the last pen size, stored as the drawable id of its icon. A stored id that
        // matches none of the five icons falls back to SIZE_1.
        mPenSizeID = mSharedPreferences.getInt("pen_size", R.drawable.ic_pen_size_1);
        switch (mPenSizeID) {
            case R.drawable.ic_pen_size_1:
                mPenSize = VibeCanvas.PenSize.SIZE_1;
                break;
            case R.drawable.ic_pen_size_2:
                mPenSize = VibeCanvas.PenSize.SIZE_2;
                break;
            case R.drawable.ic_pen_size_3:
                mPenSize = VibeCanvas.PenSize.SIZE_3;
                break;
            case R.drawable.ic_pen_size_4:
                mPenSize = VibeCanvas.PenSize.SIZE_4;
                break;
            case R.drawable.ic_pen_size_5:
                mPenSize = VibeCanvas.PenSize.SIZE_5;
                break;
            default:
                mPenSize = VibeCanvas.PenSize.SIZE_1;
                break;
        }

        // Size 1 button
        ActionItem size1Item = new ActionItem(QuickActionHandler.ID_PEN_SIZE_1, "3.0",
                getResources().getDrawable(R.drawable.ic_pen_ball_1));
        // Size 2 button
        ActionItem size2Item = new ActionItem(QuickActionHandler.ID_PEN_SIZE_2, "6.0",
                getResources().getDrawable(R.drawable.ic_pen_ball_2));
        // Size 3 button
        ActionItem size3Item = new ActionItem(QuickActionHandler.ID_PEN_SIZE_3, "9.0",
                getResources().getDrawable(R.drawable.ic_pen_ball_3));
        // Size 4 button
        ActionItem size4Item = new ActionItem(QuickActionHandler.ID_PEN_SIZE_4, "12.0",
                getResources().getDrawable(R.drawable.ic_pen_ball_4));
        // Size 5 button
        ActionItem size5Item = new ActionItem(QuickActionHandler.ID_PEN_SIZE_5, "15.0",
                getResources().getDrawable(R.drawable.ic_pen_ball_5));

        // Set state
        size1Item.setSticky(false);
        size2Item.setSticky(false);
        size3Item.setSticky(false);
        size4Item.setSticky(false);
        size5Item.setSticky(false);

        // Create quick action controller
        mQuickActionHandler.mPenSizeQuickAction = new QuickAction(
                VibeReaderActivity.this, 0, true);
        // Add items to controller
        mQuickActionHandler.mPenSizeQuickAction.addActionItem(size1Item,R.layout.action_item_vertical_1);
        mQuickActionHandler.mPenSizeQuickAction.addActionItem(size2Item,R.layout.action_item_vertical_1);
        mQuickActionHandler.mPenSizeQuickAction.addActionItem(size3Item,R.layout.action_item_vertical_1);
        mQuickActionHandler.mPenSizeQuickAction.addActionItem(size4Item,R.layout.action_item_vertical_1);
        mQuickActionHandler.mPenSizeQuickAction.addActionItem(size5Item,R.layout.action_item_vertical_1);
        // Each size id maps to a PenSize in QuickActionHandler. The "3.0" to "15.0" labels on the
        // items are display text only.
        mQuickActionHandler.mPenSizeQuickAction.setOnActionItemClickListener(mQuickActionHandler);
    }

    private void setupMarkerQuickAction() {
        // Three highlighter colours. Each one maps to a MarkerColor in QuickActionHandler and then
        // refreshes the marker icon.
        ActionItem mActGreenMarker = new ActionItem(QuickActionHandler.ID_MARKER_GREEN, getResources().getDrawable(R.drawable.ic_marker_item_green));
        ActionItem mActYellowMarker = new ActionItem(QuickActionHandler.ID_MARKER_YELLOW, getResources().getDrawable(R.drawable.ic_marker_item_yellow));
        ActionItem mActPinkMarker = new ActionItem(QuickActionHandler.ID_MARKER_PINK, getResources().getDrawable(R.drawable.ic_marker_item_pink));

        mActGreenMarker.setSticky(false);
        mActYellowMarker.setSticky(false);
        mActPinkMarker.setSticky(false);

        mQuickActionHandler.mMarkerQuickAction = new QuickAction(this, 0, true);

        mQuickActionHandler.mMarkerQuickAction.addActionItem(mActGreenMarker, R.layout.action_item_horizontal);
        mQuickActionHandler.mMarkerQuickAction.addActionItem(mActYellowMarker, R.layout.action_item_horizontal);
        mQuickActionHandler.mMarkerQuickAction.addActionItem(mActPinkMarker, R.layout.action_item_horizontal);

        // Marker choices set the canvas marker colour and call changeBtnMarkerImage.
        mQuickActionHandler.mMarkerQuickAction.setOnActionItemClickListener(mQuickActionHandler);
    }

    private void setupPopUpQuickAction() {
        Log.d("chin", "setupPopUpQuickAction()");
        // A fresh anchor view is created on every setup. It never enters the layout and only
        // supplies a position.
        mPopUpView = new View(this);

        ActionItem mActCopy = new ActionItem(QuickActionHandler.ID_COPY, "Copy");
        ActionItem mActMemo = new ActionItem(QuickActionHandler.ID_MEMO, "Memo");
        ActionItem mActCancel = new ActionItem(QuickActionHandler.ID_CANCEL, "Cancel");

        mActCopy.setSticky(true);
        mActMemo.setSticky(true);
        mActCancel.setSticky(true);

        // This popup carries the text selection actions: copy, memo and cancel.
        mQuickActionHandler.mPopUpQuickAction = new QuickAction(this, 0, false);

        mQuickActionHandler.mPopUpQuickAction.addActionItem(mActCopy, R.layout.action_item_horizontal);
        mQuickActionHandler.mPopUpQuickAction.addActionItem(mActMemo, R.layout.action_item_horizontal);
        mQuickActionHandler.mPopUpQuickAction.addActionItem(mActCancel, R.layout.action_item_horizontal);

        mQuickActionHandler.mPopUpQuickAction.setOnActionItemClickListener(mQuickActionHandler);

        // Whenever the copy/memo popup closes, the page's highlighted selection is cleared through
        // a JavaScript call.
        mQuickActionHandler.mPopUpQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mWebView.loadUrl("javascript:clearHighlightedText()");
            }
        });

    }

    private void showPageSettingsDialog() {
        // A new dialog and body are inflated on every call, so each opening starts from the
        // current working fields.
        final VibeDialog mDialog = new VibeDialog(this);
        final View mPageSettingsView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_body_page_settings, null);

        // Each setup step reads current values and installs listeners that edit the working
        // fields. Font size and brightness are also previewed live.
        setupFontStyle(mPageSettingsView);
        setupBrightness(mPageSettingsView);
        setupBookAppearance(mPageSettingsView);
        setupFontSize(mPageSettingsView);

        mDialog.setTitleText(getString(R.string.title_page_settings));
        mDialog.setBody(mPageSettingsView);
        // Save persists the working fields and applies them to the page, page number text and
        // header before closing.
        mDialog.setPositiveBtn(getString(R.string.button_save), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSavePageSettings();
                mDialog.dismiss();
            }
        });
        // Cancel throws away live edits by reloading everything from storage. It then reapplies
        // font size and page number colour.
        mDialog.setNegativeBtn(getString(R.string.button_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restore the saved settings
                onLoadPageSetting();

                // onLoadPageSetting has already set the web view font size. Non-magazine books get
                // it set again here.
                if (!mVibeBook.isMagazine()) {
                    mWebView.setFontSize(mFontSize);
                }

                // The page number colour follows the page colour: white on black, gray on sepia or
                // white. Any other colour id leaves it unchanged.
                if (mPageColorId == R.color.color_black) {
                    mTxtPage.setTextColor(getResources().getColor(R.color.color_white));
                } else if (mPageColorId == R.color.color_sepia) {
                    mTxtPage.setTextColor(getResources().getColor(R.color.color_gray));
                } else if (mPageColorId == R.color.color_white) {
                    mTxtPage.setTextColor(getResources().getColor(R.color.color_gray));
                }
                // cancel rather than dismiss, so a cancel listener on the dialog, if any, also
                // runs.
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    private void setupBookAppearance(View mPageSettingsView) {

        // Text view
        TextView lblAppearance = (TextView) mPageSettingsView.findViewById(R.id.lbl_background);
        lblAppearance.setTypeface(VibeFont.getBoldTypeFace(this));

        // Buttons
        final ToggleButton tbDefault = (ToggleButton) mPageSettingsView.findViewById(R.id.tb_default);
        final ToggleButton tbSepia = (ToggleButton) mPageSettingsView.findViewById(R.id.tb_sepia);
        final ToggleButton tbNight = (ToggleButton) mPageSettingsView.findViewById(R.id.tb_night);

        // All three start unchecked, so an unknown stored value shows no selection.
        tbDefault.setChecked(false);
        tbSepia.setChecked(false);
        tbNight.setChecked(false);

        tbDefault.setTypeface(VibeFont.getBoldTypeFace(this));
        tbSepia.setTypeface(VibeFont.getBoldTypeFace(this));
        tbNight.setTypeface(VibeFont.getBoldTypeFace(this));

        // Stored background choice: 1 default, 2 sepia, 3 night. Any other value leaves all three
        // unchecked.
        switch (mPageSettings.getToggleBackground()) {
        case 1:
            tbDefault.setChecked(true);
            break;
        case 2:
            tbSepia.setChecked(true);
            break;
        case 3:
            tbNight.setChecked(true);
            break;
        default:
            break;
        }
        // Each toggle acts like a radio button. It checks itself, unchecks the others, and sets
        // the page, font and header colours. It also calls saveToggleBackground at once instead of
        // waiting for Save.
        tbDefault.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tbDefault.setChecked(true);
                tbSepia.setChecked(false);
                tbNight.setChecked(false);

                mPageColorId = R.color.color_white;
                mFontColor = "black";
                mFontBgColor = "white";
                mHeaderColor = R.color.color_white;

                mPageSettings.saveToggleBackground(1);
            }
        });

        tbSepia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tbDefault.setChecked(false);
                tbSepia.setChecked(true);
                tbNight.setChecked(false);

                mPageColorId = R.color.color_sepia;
                mFontColor = "black";
                mFontBgColor = "#E8C782";
                mHeaderColor = R.color.textbook_sepia;

                mPageSettings.saveToggleBackground(2);

            }
        });

        tbNight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tbDefault.setChecked(false);
                tbSepia.setChecked(false);
                tbNight.setChecked(true);

                mPageColorId = R.color.color_black;
                mFontColor = "white";
                mFontBgColor = "black";
                mHeaderColor = R.color.color_black;

                mPageSettings.saveToggleBackground(3);
            }
        });

        // These lines run while the dialog is being built, not on a click. They push the colours
        // already held in the working fields into the style and the web view.
        mPageStyle.setFontColor(mFontColor);
        mPageStyle.setFontBackgroundColor(mFontBgColor);
        mWebView.setColor(getResources().getColor(mPageColorId));
    }

    private void setupFontSize(View rootView) {

        TextView lblFontSize = (TextView) rootView.findViewById(R.id.lbl_font_size);
        lblFontSize.setTypeface(VibeFont.getBoldTypeFace(this));

        sbFontSize = (SeekBar) rootView.findViewById(R.id.sb_font_size);
        // The slider runs from 0 to 150 and starts at the current size. Every move sets mFontSize
        // and resizes the web view at once, which is why Cancel reloads the stored size.
        sbFontSize.setMax(150);
        mWebView.setFontSize(mFontSize);
        sbFontSize.setProgress(mFontSize);
        mCurrFontSize = mFontSize;

        sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Log.d("TEST", "-- font: " + progress);
                // This changes only the working value. Nothing is stored until Save.
                mFontSize = progress;
                mWebView.setFontSize(mFontSize);
            }
        });
    }

    private void setupFontStyle(View rootView) {
        // The stored choice decides which row starts highlighted.
        fontStyleChoose = mPageSettings.getFontCheck();
        Log.d("TEST", "fontStyleChoose : " + fontStyleChoose);
        // Text view
        TextView lblFontStyle = (TextView) rootView.findViewById(R.id.lbl_font_style);
        final TextView lblFontStyleRaleway = (TextView) rootView.findViewById(R.id.lbl_font_style_raleway);
        final TextView lblFontStyleVarela = (TextView) rootView.findViewById(R.id.lbl_font_style_varela);
        final TextView lblFontStyleSans = (TextView) rootView.findViewById(R.id.lbl_font_style_sans);
        final TextView lblFontStyleSerif = (TextView) rootView.findViewById(R.id.lbl_font_style_serif);

        lblFontStyle.setTypeface(VibeFont.getBoldTypeFace(this));
        lblFontStyleRaleway.setTypeface(VibeFont.getRaleway(this));
        lblFontStyleVarela.setTypeface(VibeFont.getVarela(this));

        lblFontStyleRaleway.setTextColor(getResources().getColor(R.color.color_dark_gray));
        lblFontStyleVarela.setTextColor(getResources().getColor(R.color.color_dark_gray));
        lblFontStyleSans.setTextColor(getResources().getColor(R.color.color_dark_gray));
        lblFontStyleSerif.setTextColor(getResources().getColor(R.color.color_dark_gray));

        final CheckBox cbRaleway = (CheckBox) rootView.findViewById(R.id.cb_font_style_raleway);
        final CheckBox cbVarela = (CheckBox) rootView.findViewById(R.id.cb_font_style_varela);
        final CheckBox cbSans = (CheckBox) rootView.findViewById(R.id.cb_font_style_sans);
        final CheckBox cbSerif = (CheckBox) rootView.findViewById(R.id.cb_font_style_serif);

        cbRaleway.setChecked(false);
        cbVarela.setChecked(false);
        cbSans.setChecked(false);
        cbSerif.setChecked(false);

        // The stored choice is shown in black with its box checked. The other rows stay dark gray
        // and unchecked. A value outside 1 to 4 selects nothing.
        switch (fontStyleChoose) {
        case 1:
            lblFontStyleRaleway.setTextColor(getResources().getColor(R.color.color_black));
            cbRaleway.setChecked(true);
            break;
        case 2:
            lblFontStyleVarela.setTextColor(getResources().getColor(R.color.color_black));
            cbVarela.setChecked(true);
            break;
        case 3:
            lblFontStyleSans.setTextColor(getResources().getColor(R.color.color_black));
            cbSans.setChecked(true);
            break;
        case 4:
            lblFontStyleSerif.setTextColor(getResources().getColor(R.color.color_black));
            cbSerif.setChecked(true);
            break;
        default:
            break;
        }

        // Buttons
        final LinearLayout layoutRaleway = (LinearLayout) rootView.findViewById(R.id.btn_font_style_raleway);
        final LinearLayout layoutVarela = (LinearLayout) rootView.findViewById(R.id.btn_font_style_varela);
        final LinearLayout layoutSans = (LinearLayout) rootView.findViewById(R.id.btn_font_style_sans);
        final LinearLayout layoutSerif = (LinearLayout) rootView.findViewById(R.id.btn_font_style_serif);

        // Tapping a row makes it the only checked font. It sets the family string, normal weight
        // and choice number in the working fields, and nothing is applied until Save.
        layoutRaleway.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cbRaleway.setChecked(true);
                lblFontStyleRaleway.setTextColor(getResources().getColor(R.color.color_black));
                lblFontStyleVarela.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleSans.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleSerif.setTextColor(getResources().getColor(R.color.color_dark_gray));

                cbSerif.setChecked(false);
                cbVarela.setChecked(false);
                cbSans.setChecked(false);
                mFontFamily = "raleway light;";
                mFontWeight = "normal";
                fontStyleChoose = 1;

            }
        });

        layoutVarela.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cbVarela.setChecked(true);
                lblFontStyleVarela.setTextColor(getResources().getColor(R.color.color_black));
                lblFontStyleRaleway.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleSans.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleSerif.setTextColor(getResources().getColor(R.color.color_dark_gray));

                cbRaleway.setChecked(false);
                cbSerif.setChecked(false);
                cbSans.setChecked(false);
                mFontFamily = "varela round;";
                mFontWeight = "normal";
                fontStyleChoose = 2;
            }
        });

        layoutSans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cbSans.setChecked(true);
                lblFontStyleSans.setTextColor(getResources().getColor(R.color.color_black));
                lblFontStyleRaleway.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleVarela.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleSerif.setTextColor(getResources().getColor(R.color.color_dark_gray));

                cbRaleway.setChecked(false);
                cbVarela.setChecked(false);
                cbSerif.setChecked(false);

                mFontFamily = "sans-serif;";
                mFontWeight = "normal";
                fontStyleChoose = 3;
            }
        });

        layoutSerif.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cbSerif.setChecked(true);
                lblFontStyleSerif.setTextColor(getResources().getColor(R.color.color_black));
                lblFontStyleRaleway.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleVarela.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleSans.setTextColor(getResources().getColor(R.color.color_dark_gray));

                cbRaleway.setChecked(false);
                cbVarela.setChecked(false);
                cbSans.setChecked(false);

                mFontFamily = "serif;";
                mFontWeight = "normal";
                fontStyleChoose = 4;
            }
        });

        // This runs while the dialog is being built. It copies the current family and choice into
        // the page style before any row is tapped.
        mPageStyle.setFontFamily(mFontFamily);
        mPageStyle.setCurrentStyleChoose(fontStyleChoose);
    }

    private void setupBrightness(View rootView) {
        // The stored reading brightness seeds the slider and is applied at once.
        brightnessValue = mPageSettings.retriveBrightness();

        TextView lblBrightness = (TextView) rootView.findViewById(R.id.lbl_brightness);
        lblBrightness.setTypeface(VibeFont.getBoldTypeFace(this));

        sbBrightness = (SeekBar) rootView.findViewById(R.id.sb_brightness);
        // The slider uses the 0–255 system brightness scale.
        sbBrightness.setMax(255);
        sbBrightness.setProgress(brightnessValue);
        setWindowBrightness(brightnessValue);

        sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Values of 10 or below are ignored. Dragging to 5 leaves both the screen and
                // brightnessValue at the last value above 10.
                if (progress > 10) {
                    setWindowBrightness(progress);
                    brightnessValue = progress;
                }

            }
        });

    }

    private void setWindowBrightness(int brightness) {
        try {
            Window mWindow = getWindow();

            // Writes the system-wide brightness setting. If that write throws, the catch logs it,
            // the window keeps its current brightness, and brightnessValue becomes 10.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);

            WindowManager.LayoutParams lp = mWindow.getAttributes();
            // The window brightness is the 0–255 value scaled to 0–1, so 128 becomes about 0.502.
            // A negative input such as the -1 fallback gives a negative value, which the window
            // treats as no override.
            lp.screenBrightness = brightness / (float) 255;

            mWindow.setAttributes(lp);

        } catch (Exception e) {
            Log.d("TEST", "setWindowBrightness ERROR : " + e.getMessage());
            // After a failure the working brightness is reset to 10, the slider's lowest accepted
            // value.
            brightnessValue = 10;
        }
    }

    private void onLoadPageSetting() {

        // Reloads every working field from storage, discarding unsaved dialog edits.
        mFontFamily = mPageSettings.getFontFamily();
        mFontSize = mPageSettings.getFontSize();
        mFontWeight = mPageSettings.getFontWeight();
        mFontBgColor = mPageSettings.getFontBackgroundColor();
        mFontColor = mPageSettings.getFontColor();
        brightnessValue = mPageSettings.retriveBrightness();
        fontStyleChoose = mPageSettings.getFontCheck();
        mPageColorId = mPageSettings.getPageColorId();
        mHeaderColor = mPageSettings.getHeaderBackgroundColor();

        // Reapplies the stored reading brightness to the system and the window.
        setWindowBrightness(brightnessValue);

        mPageStyle.setFontWeight(mFontWeight);
        mPageStyle.setFontFamily(mFontFamily);
        mPageStyle.setFontColor(mFontColor);
        mPageStyle.setFontBackgroundColor(mFontBgColor);

        // The book is refreshed and then given the rebuilt style. Font size and page colour go
        // straight to the web view.
        mVibeBook.onRefresh();
        mVibeBook.setPageStyle(mPageStyle);
        mWebView.setFontSize(mFontSize);

        mWebView.setColor(getResources().getColor(mPageColorId));
        // The header background follows the stored header colour id.
        mHeaderHandler.mHeaderLayout.setBackgroundColor(getResources().getColor(mHeaderColor));
    }

    private void onSavePageSettings() {

        // Stores the working fields first, then pushes the same values into the page style, the
        // book, the web view, the page number and the header, and last the window brightness.
        mPageSettings.saveBrightness(brightnessValue);
        mPageSettings.saveFontCheck(fontStyleChoose);
        mPageSettings.saveFontFamily(mFontFamily);
        mPageSettings.saveFontSize(mFontSize);
        mPageSettings.saveFontWeight(mFontWeight);
        mPageSettings.saveFontBackgroundColor(mFontBgColor);
        mPageSettings.savePageColorId(mPageColorId);
        mPageSettings.saveFontColor(mFontColor);
        mPageSettings.saveHeaderBackgroundColor(mHeaderColor);

        mPageStyle.setFontFamily(mFontFamily);
        mPageStyle.setFontWeight(mFontWeight);
        mPageStyle.setFontColor(mFontColor);
        mPageStyle.setFontBackgroundColor(mFontBgColor);

        mVibeBook.setPageStyle(mPageStyle);
        mVibeBook.onRefresh();
        mWebView.setFontSize(mFontSize);
        mWebView.setColor(getResources().getColor(mPageColorId));

        if (!mVibeBook.isMagazine()) {
            mWebView.setFontSize(mFontSize);
        }

        // Same page number colour rule as Cancel: white on black, gray on sepia or white.
        if (mPageColorId == R.color.color_black) {
            mTxtPage.setTextColor(getResources().getColor(R.color.color_white));
        } else if (mPageColorId == R.color.color_sepia) {
            mTxtPage.setTextColor(getResources().getColor(R.color.color_gray));
        } else if (mPageColorId == R.color.color_white) {
            mTxtPage.setTextColor(getResources().getColor(R.color.color_gray));
        }
        mHeaderHandler.mHeaderLayout.setBackgroundColor(getResources().getColor(mHeaderColor));

        setWindowBrightness(brightnessValue);
    }

    public void showPopUpQuickAction(float x, float y) {
        // The floating quick action popup is only used on API 11 to 14; other versions get a dialog
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            // Coordinates are used as given. GUIHandler passes the canvas position moved 20 px
            // right and 50 px down.
            mPopUpView.setX(x);
            mPopUpView.setY(y);
            mQuickActionHandler.mPopUpQuickAction.show(mPopUpView);
        } else {
            showMenuNoteDialog();
        }
    }
    public void showMenuNoteDialog() {

        // A new menu dialog is built on every call and kept in the note handler, so closeNote can
        // dismiss it and clear the page highlight.
        mNoteHandler.mMenuNoteDialog = new VibeDialog(VibeReaderActivity.this);
        mNoteHandler.mMenuNoteDialog.setTitleText(getString(R.string.title_memo));
        mNoteHandler.mMenuNoteDialog.setMessageText(getString(R.string.msg_memo));
        mNoteHandler.mMenuNoteDialog.setLeftBtn(getString(R.string.button_dialog_copy),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mQuickActionHandler.copyToClipboard();
                    }
                });
        mNoteHandler.mMenuNoteDialog.setMidBtn(getString(R.string.button_dialog_memo),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showNoteDialog();
                    }
                });
        mNoteHandler.mMenuNoteDialog.setRightBtn(getString(R.string.button_dialog_cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mNoteHandler.closeNote();
                    }
                });
        // Cancelling by back or an outside tap closes the note the same way as the Cancel button.
        mNoteHandler.mMenuNoteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mNoteHandler.closeNote();
            }
        });
        mNoteHandler.mMenuNoteDialog.show();
    }

	private void setupPaginationViews() {

		mTxtPage = (TextView) findViewById(R.id.reader_page_text);
		mTxtPage.setTypeface(VibeFont.getNormalTypeFace(this));

		// At base 800 the page text is 24 px, sits 8 px above the bottom, and mPaginationHeight
		// becomes 48.
		int textSize = (int) (base * 0.03);
		mTxtPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, 0, 0, (int) (base * 0.01));
		mTxtPage.setLayoutParams(params);

        // Twice the text size is reserved for the page number line.
        mPaginationHeight =  textSize * 2;

        mETxtGoToPage = (EditText) findViewById(R.id.reader_page_goto_text);
        // The go-to box jumps only when the keyboard action is submitted, never while the user is
        // typing.
        mETxtGoToPage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Any of the go, next, send, done or search keyboard actions submits the box.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    mETxtGoToPage.clearFocus();
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Schedules a canvas redraw one second later on a background thread.
                    refreshCanvas();
                    String text = mETxtGoToPage.getText().toString();
                    // "12" goes to page 12. Blank input, or text such as "abc" that makes parseInt
                    // throw, puts the last shown page text back.
                    if (!text.trim().equalsIgnoreCase("")) {
                        try {
                            int pageNum = Integer.parseInt(text);
                            mVibeBook.goToPage(pageNum);
                        } catch (NumberFormatException nfe) {
                            refreshETxtGoToPageText();
                        } catch(Exception e){
                            // Other errors from goToPage are only printed, and the typed text
                            // stays in the box.
                            e.printStackTrace();
                        }
                    } else {
                        refreshETxtGoToPageText();
                    }

                    return true;
                }
                return false;
            }
        });

        // Only when the book's class is exactly VibePaginatedBook, not a subclass, does the page
        // number move above the go-to box.
        if(mVibeBook.getClass() == VibePaginatedBook.class)
            setTxtPageOnTopOfGoto();
	}

	public void setTxtPageText(String pageNo) {
        mTxtPage.setText(pageNo);
	}

    public void setTxtPageVisibility(int visibility) {
        mTxtPage.setVisibility(visibility);
    }

    public void setETxtGoToPageText(String text) {
	    // Remembered so refreshETxtGoToPageText can restore it after bad input.
	    mGoToPageText = text;
        mETxtGoToPage.setText(text);
    }

    public void refreshETxtGoToPageText() {
        // Puts back the last value set by setETxtGoToPageText, or null before the first call.
        mETxtGoToPage.setText(mGoToPageText);
    }

    public ToggleButton getBtnRecorder() {
        return mRecorder;
    }

    public void refreshCanvas() {
        // Sleeps one second on a new thread, then calls the canvas refresh from that background
        // thread.
        Thread t = new Thread() {
            public void run() {
                try {
                    sleep(1000);
                    mCanvas.refreshCanvas();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }


    public void setETxtGoToPageVisibility(int visibility) {
	    // Skips the call when the box already has the requested visibility.
	    if(mETxtGoToPage.getVisibility() != visibility) {
            mETxtGoToPage.setVisibility(visibility);
        }

    }
    public void setTxtPageOnTopOfGoto() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, R.id.reader_page_goto_text);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTxtPage.setLayoutParams(params);
        // The height is the page text size plus the go-to box's current height. That height is 0
        // before the box has been laid out, as it is during onCreate.
        mPaginationHeight = (int) mTxtPage.getTextSize() + mETxtGoToPage.getHeight();
    }

	public void setWebViewVisilibility(int visibility) {

		mWebView.setVisibility(visibility);
	}



	public void setPageSliderValue(int value) {

		mPageSlider.setProgress(value);
	}

	public void setBtnBookmarkSelected(boolean selected) {

		mHeaderHandler.mBtnBookmark.setSelected(selected);
	}

	public void showPageSlider() {
		mPageSlider.showAnimPageSlider();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {

		// Search web view built in code with no attributes. It is not added to the layout here and
		// only runs the search script.
		mVirtualWebviewSearch = new VibeWebView(this, null);

		mWebView = (VibeWebView) findViewById(R.id.reader_web_page);

		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is enabled for the vrjs bridge and the page scripts. File access lets pages
		// load local files, and LOAD_NO_CACHE makes each load skip the HTTP cache.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setBuiltInZoomControls(false);

		mWebView.setVibeBook(mVibeBook);
		mWebView.clearView();
		mWebView.clearCache(true);
		mWebView.setInitialScale(100);

		// Page scripts reach VibeJSHandler under the name vrjs.
		mWebView.addJavascriptInterface(new VibeJSHandler(this, mVibeBook), "vrjs");
		// The page client is told about the book, this activity and the offline flag.
		mWebView.setWebViewClient(new VibeWebViewClient(mVibeBook, this, isOffline));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts from the page's scripts are used as commands for the reader
                Log.d("TEST", "***** JsAlert: " + message);
                // The alert is confirmed before it is handled, and returning true suppresses the
                // default alert dialog, so alerts act only as commands.
                result.confirm();
                // Spaces are removed and the text after the first ':' is the sort order, so "pbs
                // show testaments: book" gives "book".
                if (message.contains("pbs show testaments")) {
                    String[] arrMessage = message.replace(" ", "").split(":");
                    pbsShowTestaments(arrMessage[1]);
                } else if (message.contains("play_audio")) {
                    // Removing the "play_audio:" prefix leaves the audio path relative to the
                    // OEBPS folder.
                    String path = message.replace("play_audio:", "");
                    Log.d("TEST", "***** Path: " + path);
                    playInlineAudio(path);
                } else if (message.contains("Interactive Exercise")) {
                    try {
                        // The score message is parsed for its numbers. A failure is only printed
                        // and no result dialog appears.
                        saveAndShowResult(message);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage msg) {
                Log.d("TEST", "[VibeReaderActivity JSCONSOLE] : ---->> MESSAGE " + msg.message());
                Log.d("TEST", "[VibeReaderActivity JSCONSOLE] : ---->> MESSAGE " + msg.message());
                return super.onConsoleMessage(msg);
            }
        });



		// At base 800 the page keeps a 36 px margin on every side. Magazines get no margin and
		// fill the area.
		int padding = (int) (base * 0.045);
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);

		if (!mVibeBook.isMagazine())
			params.setMargins(padding, padding, padding, padding);
		mWebView.setLayoutParams(params);

		ImageView imgBg = (ImageView) findViewById(R.id.reader_bg);
		mWebView.setWebViewBg(imgBg);
		Log.d("TEST", "PageColorID : " + mPageSettings.getPageBgColor());

		// Colour, font size and style come from stored settings. A failure is logged and the page
		// keeps whatever it already had.
		try {
			mWebView.setColor(getResources().getColor(mPageSettings.getPageColorId()));
			mWebView.setFontSize(mPageSettings.getFontSize());
			mVibeBook.setPageStyle(mPageStyle);
		} catch (Exception e) {
			Log.d("ullen", e.toString());
			e.printStackTrace();
		}
	}

	private void setupNavButtons() {

		View leftButton = findViewById(R.id.reader_left_btn);
		View rightButton = findViewById(R.id.reader_right_btn);

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The scrolled flag is cleared before each move. It is set again only after a
                // scroll within the chapter, and startVideoViewDialog ignores requests while it is
                // set.
                mWebView.setIsScrolled(false);

                // Going back from page 0 loads the previous chapter. Otherwise the view scrolls to
                // that page's x offset: page 2 of a 600 px wide view starts at 1200.
                int nextPageNo = mVibeBook.getCurrentPageNo() - 1;
                if (nextPageNo < 0) {
                    mVibeBook.onLoadPrevChapter();
                } else {
                    mWebView.scrollLeft(mWebView.getWidth(), nextPageNo * mWebView.getWidth());
                    mWebView.setIsScrolled(true);
                }
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
                mWebView.setIsScrolled(false);
                // Moving past getCurrentPageSize loads the next chapter. With a page size of 5,
                // next on page 5 gives 6 and opens the next chapter.
                int nextPageNo = mVibeBook.getCurrentPageNo() + 1;
                if (nextPageNo > mVibeBook.getCurrentPageSize()) {
                    mVibeBook.onLoadNextChapter();

                } else {
                    mWebView.scrollRight(mWebView.getWidth(), nextPageNo * mWebView.getWidth());
                    mWebView.setIsScrolled(true);
                }

            }
		});
	}

    private void parseMessage1(String message) {
        Log.d("TEST", "*** Message " + message);
        // Runs of non-digits act as separators, so "Interactive Exercise 3 score 4 of 5" yields 3,
        // 4 and 5. Minus signs are dropped, and any earlier digits in the text would be read
        // first.
        Scanner user_input = new Scanner(message).useDelimiter("[^0-9]+");
        int chapterNo = mVibeBook.getCurrentChapterNo();
        int exId = user_input.nextInt();
        int score = user_input.nextInt();
        int totalItems = user_input.nextInt();
        insertExerciseData(mVibeBook.getChapterName(chapterNo), chapterNo, exId, score, totalItems);
        Log.d("TEST", "*** chapterNo = " + chapterNo + " exId = " + exId + " score = " + score + " totalItems = " + totalItems);

    }
    private void saveAndShowResult(String message) throws JSONException {
        Log.d("TEST", "*** Message " + message);
        // The message carries the exercise id, the score and the total items, in that order
        Scanner user_input = new Scanner(message).useDelimiter("[^0-9]+");
        int chapterNo = mVibeBook.getCurrentChapterNo();
        // Same number parsing as parseMessage1. Fewer than three numbers throws, and the alert
        // handler only prints that error.
        int exId = user_input.nextInt();
        int score = user_input.nextInt();
        int totalItems = user_input.nextInt();
        // The exercise record key is the book UUID, "-exer", the exercise id, "-" and the user id,
        // for example uuid-exer3-42.
        String exerciseChaptername = TextbookExerciseDB.getExerciseChaptername(mVibeBook.getBookUUID() + "-exer" + exId + "-" + mVSmartProfile.getUserID());
        String exerciseDescription = mVibeBook.getFileName();
        // The score is posted to the server and also stored locally before the result dialog
        // appears.
        JSONObject objScore = new JSONObject();
        objScore.put("user_id", mVSmartProfile.getUserID());
        objScore.put("book_uuid",  mVibeBook.getBookUUID());
        objScore.put("assessment_name", exerciseChaptername);
        objScore.put("assessment_description", exerciseDescription);
        objScore.put("score", String.valueOf(score));
        // Posting runs in the background, so the dialog does not wait for the server.
        saveExerciseScore(objScore);
        insertExerciseData(mVibeBook.getChapterName(chapterNo), chapterNo, exId, score, totalItems);

        Log.d("TEST", "*** chapterNo = " + chapterNo + " exId = " + exId + " score = " + score + " totalItems = " + totalItems);
        final VibeDialog dialog = new VibeDialog(VibeReaderActivity.this);
        dialog.setTitleText(getString(R.string.title_exer_result));

        LayoutInflater layoutInflater = this.getLayoutInflater();
        View body = layoutInflater.inflate(R.layout.score_dialog, null);
        TextView messageView = (TextView) body.findViewById(R.id.score_message);
        TextView scoreView = (TextView) body.findViewById(R.id.score_result);
        messageView.setTypeface(VibeFont.getNormalTypeFace(this));
        scoreView.setTypeface(VibeFont.getNormalTypeFace(this));
        scoreView.setText(score + "/" + totalItems);


        dialog.setBody(body);
        // The dialog can only be closed with its button.
        dialog.setCancelable(false);
        // Only the neutral Close button is handled. It reruns the page's executeParser script and
        // dismisses the dialog, which then opens the mood slider.
        View.OnClickListener onClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_btn_neutral:
                        mWebView.loadUrl("javascript:executeParser()");
                        dialog.dismiss();
                        break;
                }

            }
        };
        dialog.setNeutralBtn(getString(R.string.button_close), onClickHandler);
        // Any dismissal of the result dialog leads straight to the mood survey.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showMotionSlider();
            }
        });
        dialog.show();

        // The result tone plays on its own thread while the dialog is shown.
        loadExerciseTunes(score, totalItems);
    }

    private void saveExerciseScore(JSONObject obj) {
        // The endpoint is built from the API base URL.
        String url = VibeConstants.getExerciseLink(VibeConstants.getAPIBaseURL(VibeReaderActivity.this));
        HttpClientHelper hch = new HttpClientHelper();
        // The request runs in the background. The response and any error are only logged.
        hch.executeInBackground(VibeReaderActivity.this, url, obj, null, true, false, null, new HttpClientInterface() {
            @Override
            public void onBeforeExecute(int i) {

            }

            @Override
            public void onAfterExecute(int i) {

            }

            @Override
            public void onHttpClientResponse(int i, JSONObject jsonObject) {
                Log.d("TEST", jsonObject.toString());
            }

            @Override
            public void onHttpClientErrorException(int i, Exception e) {
                Log.d("TEST", String.valueOf(e.getMessage()));
            }
        }, 0);
    }

    public void loadExerciseTunes(final int score, final int totalItem) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String soundFile = "";
                    // Half the total is the pass mark. With 10 items, 4 plays the failed tone, 5
                    // to 9 the average tone and 10 the perfect tone. With 0 items, a score of 0
                    // equals the total, so the perfect tone plays.
                    float passingScore = totalItem / 2f;
                    Log.d("TEST", "PASSING SCORE: " + passingScore);
                    Log.d("TEST", "SCORE: " + score);
                    Log.d("TEST", "TOTAL ITEM: " + totalItem);
                    if(score < passingScore) {
                        Log.d("TEST", "-------FAILED-------");
                        soundFile = "failed_score.wav";
                    } else if(score >= passingScore && score != totalItem) {
                        Log.d("TEST", "-------AVERAGE-------");
                        soundFile = "average_score.wav";
                    } else if(score == totalItem){
                        Log.d("TEST", "-------PERFECT-------");
                        soundFile = "perfect_score.wav";
                    }

                    MediaPlayer IntroPlayer = new MediaPlayer();
                    // The tone is read straight from the app's assets by offset and length. The
                    // descriptor is closed once the player has it.
                    AssetFileDescriptor afd = getAssets().openFd("exercise_tones/" + soundFile);
                    long start = afd.getStartOffset();
                    long end = afd.getLength();
                    IntroPlayer.setDataSource(afd.getFileDescriptor(), start, end);
                    afd.close();
                    // Each player releases itself when its tone ends.
                    IntroPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    IntroPlayer.prepare();
                    IntroPlayer.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    private void insertExerciseData(String chapterName, int chapterId, int exId, int score, int totalItems) {
        // Exercise lookup, insert or update, and the shelf score update all happen while the
        // reader database is open.
        VibeReaderDB.openDatabase();
        VibeExercise exercise = VibeExerciseDB.getExercisesByFileAndID(VibeReaderActivity.this, mVibeShelfBook, exId);
        // The first result for an exercise adds its score and item count to the shelf book totals
        // and counts one more exercise taken.
        if(exercise == null) {
            exercise = new VibeExercise(exId, chapterName, chapterId, score, totalItems);
            VibeExerciseDB.insertExercise(VibeReaderActivity.this, mVibeShelfBook,exercise );
            mVibeShelfBook.setTotalScore(mVibeShelfBook.getTotalScore() + score);
            mVibeShelfBook.setTotalItem(mVibeShelfBook.getTotalItem() + totalItems);

            mVibeShelfBook.setExercisesTaken(mVibeShelfBook.getExercisesTaken() + 1);
        } else { // Update Operation
            // A retake only shifts the total score by the difference, never below 0, and leaves
            // items and count alone. Totals of 20 with a first score of 3 then a retake of 5 go
            // 23, then 25.
            int score_diff = score - exercise.getScore();
            int new_score = mVibeShelfBook.getTotalScore() + score_diff;
            if (new_score < 0) {
                new_score = 0;
            }
            exercise.setScore(score);

            mVibeShelfBook.setTotalScore(new_score);

            VibeExerciseDB.updateExercise(VibeReaderActivity.this, exercise);
        }



        // The updated totals are written back to the shelf book table, and the result is only
        // logged.
        Log.d("TEST", "*** " + VibeShelfBookDB.updateScore(mVibeShelfBook));
        VibeReaderDB.closeDatabase();
    }

	private void setUpPBSData() {

		mPBSNavPoints = new ArrayList<VibePBSNavPoint>();
	}

    public ArrayList<VibePBSNavPoint> getPBSNavPointList() {
        return mPBSNavPoints;
    }



	private void pbsShowTestaments(final String sortOrder) {
		CharSequence[] testaments = { "Old Testament", "New Testament" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_menu_generic);
		builder.setTitle("Testaments");
		builder.setItems(testaments, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choice 0 filters books by "old" and choice 1 by "new".
				switch (which) {
				case 0:
					pbsShowBooks(sortOrder, "old");
					break;
				case 1:
					pbsShowBooks(sortOrder, "new");
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	private void pbsShowBooks(String sortOrder, String testament) {
		Log.d("TEST", "--- order: " + sortOrder);
		Log.d("TEST", "--- testament: " + testament);
		ArrayList<String> bookNames = new ArrayList<String>();
		final ArrayList<String> bookHrefs = new ArrayList<String>();
		// A nav point is kept when its sort order and testament contain the arguments. Only the
		// stored side is lower-cased, so only lower-case arguments match.
		for (VibePBSNavPoint navPoint : mPBSNavPoints) {
			if (navPoint.getSortOrder().toLowerCase().contains(sortOrder)
					&& navPoint.getTestament().toLowerCase().contains(testament)) {
				bookNames.add(navPoint.getBookName());
				bookHrefs.add(navPoint.getHref());
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, bookNames);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_menu_generic);
		builder.setTitle("Books");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// bookHrefs is filled in the same order as bookNames, so the tapped position picks
				// the matching href.
				mVibeBook.onLoadPageByLink(bookHrefs.get(which));
			}
		});
		builder.create().show();
	}

	private void setupPopUpWebView() {
		mPopUpWebView = (WebView) findViewById(R.id.reader_popupWebView);

		mPopUpWebView.setWebViewClient(new WebViewClient() {

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {

				String s1 = url.replace(mVibeBook.getBaseURL().replace(" ",
						"%20"), "");
				// When the archive yields a stream it is served with no MIME type or encoding.
				// Otherwise the request is left to the default loading.
				InputStream htmlStream = VibeFileManager.getZipInputStream(
						mVibeBook, s1, mVSmartProfile.getUName());
				if (htmlStream != null) {
					return new WebResourceResponse(null, null, htmlStream);
				} else {
					return super.shouldInterceptRequest(view, url);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// mailto, http and https links open in an outside app. Other schemes load in
					// the pop-up, and a malformed URL is printed and then loads there too.
					if (url.startsWith("mailto:")) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(i);
						return true;
					} else {
						URL det = new URL(url);
						if ((det.getProtocol().equals("http"))
								|| (det.getProtocol().equals("https"))) {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri
									.parse(url));
							startActivity(i);
							return true;
						}
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				return false;
			}
		});

		mPopUpWebViewCloseBtn = (ImageView) findViewById(R.id.reader_popupWebView_close);
		// Setup runs this after setupWebViewImagePreview, so this listener replaces the one set
		// there. Closing hides the pop-up and its button and calls the book's onCompare.
		mPopUpWebViewCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopUpWebView.setVisibility(View.GONE);
				mPopUpWebViewCloseBtn.setVisibility(View.GONE);
				mVibeBook.onCompare();
			}
		});
	}

	public int getPaginationLayoutHeight() {
		return mPaginationHeight;
	}

	public VibeWebView getWebView() {
		return mWebView;
	}

	public int getWebViewVisibility() {
		return mWebView.getVisibility();
	}

	public WebView getPopUpWebView() {
		return mPopUpWebView;
	}

	public SlidingDrawer getDrawer() {
		return mDrawerHandler.mDrawer;
	}

	public int getBaseMeasurementRef() {
		return base;
	}

	public void openPopUpWebView(boolean showInCenter, String canvasPath,
			String html) {
		Dialog dialog = null;
		// showInCenter picks the PopupWebviewDialog style. Otherwise a plain dialog is used.
		if (showInCenter) {
			dialog = new Dialog(this, R.style.PopupWebviewDialog);
		} else {
			dialog = new Dialog(this);
		}

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		dialog.setContentView(R.layout.reader_popup_webview);
		WebView webView = (WebView) dialog.findViewById(R.id.reader_mypopupWebView);
		// Links inside the dialog load in the same dialog web view.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});

		// The HTML is parsed as XHTML with canvasPath as the base URL, so relative links and
		// images resolve against that path.
		webView.loadDataWithBaseURL(canvasPath, html, "application/xhtml+xml",
				"utf-8", null);
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	public void openPopUpWebView() {
		mPopUpWebView.setVisibility(View.VISIBLE);
		mPopUpWebViewCloseBtn.setVisibility(View.VISIBLE);
		// Showing the pop-up also clears the drawings currently on the canvas.
		mCanvas.clearCanvas();
	}

	private void setupCanvas() {
		mCanvas = (VibeCanvas) findViewById(R.id.reader_canvas);
		mCanvas.setVibeBook(mVibeBook);

		// Same 4.5% margin as the web view (36 px at base 800), so strokes line up with the page.
		// Magazines get no margin on either view.
		double scaledBase = base * 0.045;
		int margin = (int) scaledBase;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		if (!mVibeBook.isMagazine()) {
			lp.setMargins(margin, margin, margin, margin);
		}

		mCanvas.setLayoutParams(lp);
		// Puts the canvas surface above the window so strokes are drawn over the web view.
		mCanvas.setZOrderOnTop(true);
		mCanvas.setPenSize(mPenSize);
	}

	public boolean isCanvasEmpty() {
		// True when the canvas holds no drawn paths.
		return (mCanvas.getPathsSize() == 0);
	}

	public void clearCanvas() {
		mCanvas.clearCanvas();
	}

	public void saveCanvas(long timeStamp) {
		// Paths are saved and loaded under a timestamp key, which loadCanvas must repeat exactly.
		mCanvas.savePaths(timeStamp);
	}

	public void loadCanvas(long timeStamp) {
		mCanvas.loadPaths(timeStamp);
	}

	public VibeCanvas getCanvas() {
		return mCanvas;
	}

	public void showErrorDialog() {
		// Hides the reader so only the dialog shows. Its OK button closes the activity.
		if (mParent != null) mParent.setVisibility(View.GONE);

		// A message set earlier by other code is kept. Otherwise the generic resource string is
		// used.
		if (readerErrorMsg == null) {
			readerErrorMsg = getString(R.string.error_loading_book_message);
		}
		final VibeDialog dialog = new VibeDialog(this);
		dialog.setTitleText(getString(R.string.error_loading_book_title));
		dialog.setMessageText(readerErrorMsg);
		dialog.setNeutralBtn(getString(R.string.button_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						startShelfActivity();
					}
				});
		dialog.show();
	}

	private void setupNoteDialog() {
		int screenWidth = VibeGlobalData.mScreenWidth;
		mNoteHandler = new NoteHandler();
		mNoteHandler.mViewNote = getLayoutInflater().inflate(R.layout.note,
				null);
		final View note = mNoteHandler.mViewNote;
		// Narrow screens (under 500 px wide) stretch the note to fill the dialog.
		if (screenWidth < 500) {
			LinearLayout noteParent = (LinearLayout) note
					.findViewById(R.id.note_parent);
			LinearLayout noteBody = (LinearLayout) note
					.findViewById(R.id.note_body);

			LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			noteParent.setLayoutParams(parentParams);
			noteBody.setLayoutParams(bodyParams);
		}
		mNoteHandler.mETxtNote = (EditText) note.findViewById(R.id.editTextNote);
		// Taps on the text, Save and Cancel all go to NoteHandler.onClick, which tells them apart
		// by view.
		mNoteHandler.mETxtNote.setOnClickListener(mNoteHandler);

		mNoteHandler.mTxtSave = (TextView) note.findViewById(R.id.saveNote);
		mNoteHandler.mTxtSave.setOnClickListener(mNoteHandler);

		mNoteHandler.mTxtCancel = (TextView) note.findViewById(R.id.cancelNote);
		mNoteHandler.mTxtCancel.setOnClickListener(mNoteHandler);
		mNoteHandler.setDefaultFont();

		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mNoteHandler.mViewNote);
		// ColorDrawable(0) is fully transparent, so only the note layout is visible inside the
		// dialog.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mNoteHandler.mDialog = dialog;
	}

	public void showNoteDialog() {
		VibeNote note = mVibeBook.getCurrentNote();

		// A page without a current note opens an empty editor. Otherwise the note's text is loaded
		// for editing.
		if (note == null) {
			mNoteHandler.mETxtNote.setText("");
		} else {
			mNoteHandler.mETxtNote.setText(note.getText());
		}

		mNoteHandler.mDialog.show();
	}

	private void showAudioDeleteDialog() {
		AlertDialog.Builder alertRemoval = new AlertDialog.Builder(this);
		alertRemoval
				.setIcon(R.drawable.ic_dialog_alert)
				.setTitle("Delete")
				.setMessage("Delete " + mVibeBook.getAudioFileName())
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Deletes the recording picked by the long press, removes the file
								// named after the book UUID in the audio directory, then refreshes
								// the book and the audio list.
								mVibeBook.deleteAudio(VibeReaderActivity.this, mDrawerHandler.mAudioDeleteIndex);
								File fileUri = new File(
										VibeConstants.VIBE_READER_AUDIO_DIRECTORY
												+ mVibeBook.getBookUUID());
								VibeFileUtility.deleteFile(fileUri);
								mVibeBook.onCompare();
								refreshListTOCForAudio();
							}
						})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});

		alertRemoval.create().show();
	}

	public void setupVideoView() {
		mVideoBackground = (VibeVideoBackground) findViewById(R.id.reader_video_view_background);
		mVideoViewParent = (RelativeLayout) findViewById(R.id.reader_video_view_parent);
		mVideoView = (VideoView) findViewById(R.id.reader_video_view);

		// resize the video based on the screen size
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (base * 0.8), (int) (base * 0.6));
		// At base 800 the video area is 640 by 480 px.
		mVideoView.setLayoutParams(params);
		mVideoView.setMediaController(new MediaController(this));
		// The video closes itself, backdrop included, once playback ends.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				hideVideoView();
			}
		});
	}

	public void startVideoViewDialog(final String src) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread, so any thread may call it. Requests that arrive while the
				// page has just been scrolled are dropped.
				if (!mWebView.isScrolled()) {
					// src is appended to the book's base URL unchanged.
					mVideoView.setVideoURI(Uri.parse(mVibeBook.getBaseURL() + src));
					mVideoBackground.setPlayingMode(true);
					mVideoBackground.setVisibility(View.VISIBLE);
					mVideoView.setVisibility(View.VISIBLE);
					mVideoViewParent.setVisibility(View.VISIBLE);
					mVideoView.start();
				}
			}
		});
	}

	public void hideVideoView() {
		mVideoView.stopPlayback();
		mVideoView.setVisibility(View.GONE);
		mVideoViewParent.setVisibility(View.GONE);
		mVideoBackground.setVisibility(View.GONE);
		mVideoBackground.setPlayingMode(false);
	}

	@Override
	protected void onDestroy() {
		// Audio still playing from this book is stopped before teardown.
		if (mVibeBook != null) {
			// force stop audio file
			if (mVibeBook.IsNowPlaying()) {
				VibeAudioPlayerUtility.stopAudio();
			}
		}

		// Clears the flag on the file-based epub screen, if that screen exists.
		if (VibeGlobalData.mVibeFromFileEpubActivity != null) {
			VibeGlobalData.mVibeFromFileEpubActivity.setIsEpubFromFileDir(false);
		}

		// cleanResources destroys the web view, clears the global activity pointer and the book,
		// and empties the file cache.
		cleanResources();
		VibeGlobalData.isSearchInterrupted = true;
		VibeGlobalData.isSearchInterrupted = false;
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		// Back closes, in this order: the drawer, a playing video, the search drawer, then drawing
		// mode. Only when none of these is open does it save the auto bookmark and finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((mDrawerHandler != null) && mDrawerHandler.mDrawer.isOpened()) {
				mDrawerHandler.mDrawer.animateClose();
				return true;
			} else if ((mVideoBackground != null)
					&& mVideoBackground.getPlayingMode()) {
				hideVideoView();
				return true;
			} else if (mVSmartSearchHandler.getSearchDrawer().isOpened()){
				mVSmartSearchHandler.toggleSearchDrawer();
				return true;
			}else if (isTogglePenClicked==true) {
				mHeaderHandler.onModeUnChecked();// CLOSE PEN MODE
				return true;
			} else {
				if (mVibeBook != null) {
					// The reading position is saved before finishing.
					mVibeBook.saveAutoBookmark(getApplicationContext());
				}
				startShelfActivity();
			}
		}
		return super.onKeyDown(keyCode, msg);
	}

	private void startShelfActivity() {
		finish();
	}

	private void cleanResources() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		// Clearing the global pointer stops other classes from calling into a destroyed screen.
		VibeGlobalData.mVibeReaderActivity = null;
		if (mVibeBook != null) {
			mVibeBook.onDestroy();
			mVibeBook = null;
		}

		VibeFileManager.clearCache(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A note picked in the notes screen returns its list position, and the book opens that
		// note's page.
		if (resultCode == RESULT_OK && requestCode == HeaderHandler.CODE_NOTE) {
			Bundle b = intent.getExtras();

			int selectedNotePosition = b.getInt("position");
			Log.d("TEST", "+++++ " + selectedNotePosition + " +++++");
			Log.d("TEST", "+++++ " + selectedNotePosition + " +++++");
			Log.d("TEST", "+++++ " + selectedNotePosition + " +++++");
			mVibeBook.onLoadPageByNote(selectedNotePosition);

		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void selectModeOn(float x, float y) {
		// Resets the web view font size before a selection rectangle is drawn.
		mWebView.defaultFontSize();
		mCanvas.setEditMode(true);
		mCanvas.setEditAction(VibeCanvas.EditAction.NOTE);
		// The touch y is reduced by the header height before the selection rectangle is placed on
		// the canvas.
		y -= mHeaderHandler.mHeaderLayout.getHeight();
		mCanvas.setupRectangle(x, y);
	}

	public void copyTextToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}

	public void saveNote(int seekPos) {
		// seekPos is the number GUIHandler parses from an MSG_SAVE_NOTE message.
		String text = mNoteHandler.mETxtNote.getText().toString();
		mVibeBook.saveNote(this, text, seekPos);
	}

	public void showLoading() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.loading_parent);
		LinearLayout container = (LinearLayout) findViewById(R.id.loading_container);
		ProgressBar spinner = (ProgressBar) findViewById(R.id.loading_spinner);
		TextView text = (TextView) findViewById(R.id.loading_text);
		layout.setVisibility(View.VISIBLE);
		container.setVisibility(View.VISIBLE);
		spinner.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.loading_parent);
		LinearLayout container = (LinearLayout) findViewById(R.id.loading_container);
		ProgressBar spinner = (ProgressBar) findViewById(R.id.loading_spinner);
		TextView text = (TextView) findViewById(R.id.loading_text);
		layout.setVisibility(View.GONE);
		container.setVisibility(View.GONE);
		spinner.setVisibility(View.GONE);
		text.setVisibility(View.GONE);

		// After loading, a current page past the chapter's page count is set to the last page and
		// the pagination views are set up again, so page 9 of 7 becomes 7.
		int currentPageNo = mVibeBook.getCurrentPageNo();
		int currentPageSize = mVibeBook.getCurrentPageSize();
		if (currentPageNo > currentPageSize) {
			mVibeBook.setCurrentPageNo(currentPageSize);
			setupPaginationViews();
		}
	}

	public void setEnableHeaderButtons(boolean isEnabled) {
		// Only the reading buttons change. The drawing-mode buttons and search keep their state.
		mHeaderHandler.mBtnBack.setEnabled(isEnabled);
		mHeaderHandler.mBtnFontResize.setEnabled(isEnabled);
		mHeaderHandler.mBtnDrawer.setEnabled(isEnabled);
		mHeaderHandler.mBtnBookmark.setEnabled(isEnabled);
		mHeaderHandler.mBtnModeToggle.setEnabled(isEnabled);
	}

	public void changeBtnPenImage() {
		// Maps the canvas pen colour to its icon. A colour without a case leaves the icon as it
		// is.
		int resId = 0;
		VibeCanvas.PenColor penColor = mCanvas.getPenColor();

		switch (penColor) {
		case BLACK:
			resId = R.drawable.ic_pen_black;
			break;
		case BLUE:
			resId = R.drawable.ic_pen_blue;
			break;
		case GREEN:
			resId = R.drawable.ic_pen_green;
			break;
		case ORANGE:
			resId = R.drawable.ic_pen_orange;
			break;
		case PINK:
			resId = R.drawable.ic_pen_pink;
			break;
		case RED:
			resId = R.drawable.ic_pen_red;
			break;
		case WHITE:
			resId = R.drawable.ic_pen_white;
			break;
		case YELLOW:
			resId = R.drawable.ic_pen_yellow;
			break;
		default:
			break;
		}

		// 0 means no icon was found.
		if (resId != 0) {
			mHeaderHandler.mBtnPen.setBackgroundResource(resId);
		}
	}


    public void changeBtnPenSizeImage()
    {

        // Maps the canvas pen size to its icon and also stores that icon id as the pen_size
        // preference, which setupPenSizeQuickAction reads at the next start.
        int id = 0;

        switch (mCanvas.getPenSize())
        {

            case SIZE_1:

                id = R.drawable.ic_pen_size_1;

                break;

            case SIZE_2:

                id = R.drawable.ic_pen_size_2;

                break;

            case SIZE_3:

                id = R.drawable.ic_pen_size_3;

                break;

            case SIZE_4:

                id = R.drawable.ic_pen_size_4;

                break;

            case SIZE_5:

                id = R.drawable.ic_pen_size_5;

                break;

        }

        if (id != 0)
        {

            mHeaderHandler.mBtnPenSize.setBackgroundResource(id);

            // save pen size
            mPenSizeID = id;
            // commit writes the preference synchronously before returning.
            SharedPreferences.Editor _editor = mSharedPreferences.edit();
            _editor.putInt("pen_size", mPenSizeID);
            _editor.commit();

        }


    }

    private void changeBtnMarkerImage()
    {

        // Only green, yellow and pink have icons. Any other marker colour leaves the button
        // unchanged.
        int id = 0;

        switch (mCanvas.getMarkerColor())
        {

            case GREEN:

                id = R.drawable.ic_marker_green;

                break;

            case YELLOW:

                id = R.drawable.ic_marker_yellow;

                break;

            case PINK:

                id = R.drawable.ic_marker_pink;

                break;

        }

        if (id != 0)
        {

            mHeaderHandler.mBtnMarker.setBackgroundResource(id);

        }

    }

    public void loadSearchVirtualWebView(int index, String query)
    {

        try
        {

            // Loads the chapter in the search helper, then starts a new result list for it.
            mSearchBook.onLoadPageByTOC(index);
            setindex(index);

            // escape the query so it stays a single JavaScript string literal
            String _query = query == null ? null : query.replace("\\", "\\\\").replace("'", "\\'");

            // Runs findWords in the hidden search web view with the escaped query, the chapter
            // index and the TOC name. A query of It's becomes It\'s.
            String _js = "javascript:findWords('" + _query + "'," + index +  ",'" +
            mVibeBook.getTOCList().get(index).getName() + "')";

            mVirtualWebviewSearch.loadUrl(_js);

        }
        catch (java.lang.InternalError e)
        {
            // InternalError is caught so the progress dialog is hidden. Other exceptions go to the
            // caller.
            e.printStackTrace();

            VibeGUIUtility.hideProgressDialog(this);
        }

    }

    private void refreshListTOCForAudio()
    {

        // Rebuilds the audio list from the book's audio labels. The click listeners set by
        // setupAudios stay in place.
        mDrawerHandler.mListTOC.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_dropdown_item_1line,
                mVibeBook.getAudiosTexts()));

    }

    private void setPathAndFileName(int index)
    {

        // For any index, the path is the audio directory plus the book UUID and the file name is
        // the UUID.
        mVibeBook.setAudioFilePathName(VibeConstants.VIBE_READER_AUDIO_DIRECTORY + mVibeBook.getBookUUID());
        mVibeBook.setAudioFileName(mVibeBook.getBookUUID());

    }

    /**
     * Extracts the given inline audio from the book archive, if it was not
     * extracted yet, and plays it.
     *
     * @param value The audio path relative to the OEBPS folder
     */
    private void playInlineAudio(String value)
    {

        File destFile = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        ZipFile zip = null;

        try
        {

            // Opens this user's copy of the book archive and looks up the OEBPS path plus "/" plus
            // value, such as OEBPS/audio/a.mp3.
            String filePathName = mVibeBook.getFileURL(mVSmartProfile.getUName());
            zip = new ZipFile(filePathName);

            // The OEBPS folder is read from the archive so the relative path can be completed.
            String OEBPS_PATH = VibeParser.getOEBPSpath(new File(filePathName));
            String audio_name = OEBPS_PATH + "/" + value;
            ZipEntry entry = zip.getEntry(audio_name);

            // When the archive has no such entry, nothing happens.
            if(entry != null)
            {

                Log.d("TEST", "---> saving audio file...");

                destFile = new File(mVibeBook.getExtractPath() + entry.getName());

                // The file is copied out only once, to the extract path plus the entry name, in 4
                // KB chunks. Later calls reuse the existing file.
                if(! destFile.exists() )
                {

                    // Creates the folders named in the entry path before writing.
                    destFile.getParentFile().mkdirs();

                    try
                    {

                        inputStream = zip.getInputStream(entry);

                        destFile.createNewFile();

                        fos = new FileOutputStream(destFile);

                        int bytesRead;
                        byte[] buffer = new byte[4096];

                        while ((bytesRead = inputStream.read(buffer)) != -1)
                        {
                            fos.write(buffer, 0, bytesRead);
                        }

                        Log.d("TEST", "---> audio file created!");

                    }
                    catch (FileNotFoundException e)
                    {
                        // Copy errors are only printed, and playback is still tried on whatever
                        // file exists.
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {

                        if (inputStream != null)
                        {

                            try
                            {
                                inputStream.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }

                        }

                        if (fos != null)
                        {

                            try
                            {
                                fos.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }

                        }

                    }

                }

                Log.d("TEST", "---> audio name: " + destFile.getName());
                Log.d("TEST", "---> audio path: " + destFile.getAbsolutePath());

                // Each call makes a new player that releases itself when playback ends, so several
                // clips can overlap.
                MediaPlayer player = new MediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.setDataSource(destFile.getAbsolutePath());
                player.prepare();
                player.start();

            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {

            // The archive is always closed, whether or not the entry was found or playback
            // started.
            if(zip != null)
            {

                try
                {
                    zip.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }

        }

    }

    public void enableSearchButton()
    {

        // Posted to the UI thread so search code on another thread can call it.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {

                findViewById(R.id.reader_search_btn).setEnabled(true);

            }

        });

    }

    public void disableSearchButton()
    {

        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {

                findViewById(R.id.reader_search_btn).setEnabled(false);

            }

        });

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        try
        {

            // Both web views are paused while the screen is in the background.
            mWebView.onPause();
            mVirtualWebviewSearch.onPause();


            // The brightness read in setupView is written back when leaving the screen.
            setWindowBrightness(curBrightnessValue);

            VibeGlobalData.isSearchInterrupted = true;
            VibeGlobalData.isSearchInterrupted = false;

            Thread.currentThread().interrupt();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {

            // A settings dialog still showing is rebuilt from the current working fields.
            if(pageSettingsDialog != null && pageSettingsDialog.isShowing())
            {

                pageSettingsDialog.dismiss();
                showPageSettingsDialog();

            }

            // Reapplies the stored reading brightness that onPause replaced.
            setWindowBrightness(mPageSettings.retriveBrightness());

            if(mWebView != null) mWebView.onResume();
            mVirtualWebviewSearch.onResume();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void syncTextbookData()
    {

        // Runs on a new thread and compares the local and server modification dates of the current
        // chapter's answers, then uploads or downloads. A non-JSON reply loads persistence at
        // once. Otherwise, errors included, loading follows one second later. Offline does
        // neither.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {

                try
                {

                    // Offline profiles leave run() here, before any network call and before the
                    // delayed load.
                    if (isOffline) return;

                    VibePersistenceDB vibePersistenceDB = new VibePersistenceDB();
                    String email = mVSmartProfile.getEmail();

                    // The local date is keyed by email, current chapter href and book title.
                    String localDateModified = vibePersistenceDB.getTextbookDateModified(email, mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo()), mVibeBook.getTitle());

                    String _textbookDateURL = VibeConstants.getTextbookDateModified(mBase_URL, mVibeBook.getTitle(), email, mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo()), "vsmart", "android");

                    HTTPPostHelper _helper = new HTTPPostHelper();
                    // The date request has no body.
                    String response = _helper.postData(_textbookDateURL, null, false);

                    // A reply without '{' is not JSON, so the comparison is skipped and answers
                    // load straight away.
                    if(!response.contains("{"))
                    {
                        loadTextbookPersistence();
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(response);
                    // A missing records object or date_modified becomes an empty object or an
                    // empty string.
                    JSONObject objResult = jsonObject.isNull("records") ? new JSONObject() : jsonObject.getJSONObject("records");

                    String dateModified = objResult.isNull("date_modified") ? "" : objResult.getString("date_modified");

                    Log.d("TEST", "LOCAL DATE MODIFIED: =====> "+localDateModified);
                    Log.d("TEST", "SERVER DATE MODIFIED: =====> "+dateModified);


                    // The comparison runs only when both date values are present.
                    if (localDateModified != null && dateModified != null)
                    {

                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        // the local date is kept in VibePersistenceDB's own layout
                        Date localDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(localDateModified);
                        // The server date uses day-month-year order, and an empty server date
                        // becomes null.
                        Date serverDate = dateModified.length() == 0 ? null : dateFormat.parse(dateModified);


                        // With no usable date, the local answers for the current chapter are
                        // uploaded.
                        if(localDate == null || serverDate == null )
                        {

                            JSONObject json = vibePersistenceDB.getPersistenceAnswerJSON(email, mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo()), mVibeBook.getTitle());

                            HTTPPostHelper post = new HTTPPostHelper();
                            post.postData(VibeConstants.getSaveTextbookDataURL(mBase_URL), json, true);

                        }
                        else if (serverDate.compareTo(localDate) > 0)
                        {

                            Log.d("TEST", "----SERVER DATE IS GREATER THAN LOCAL DATE------");

                            // The server is newer, so the answers for every chapter of the book
                            // are downloaded and each chapter's list is saved locally.
                            JSONObject json = new JSONObject();
                            json.put("email", email);
                            // book_uuid carries the book title, matching the keys the local store
                            // uses.
                            json.put("book_uuid", mVibeBook.getTitle());
                            json.put("platform", "vsmart");
                            json.put("device", "android");

                            HTTPPostHelper post = new HTTPPostHelper();
                            String data = post.postData(VibeConstants.getTextbookData(mBase_URL), json, true);

                            Log.d("TEST", data);

                            JSONObject jsonarray = new JSONObject(data);
                            JSONArray array = jsonarray.getJSONArray("records");

                            String exer_type = "";
                            String exer_id = "";


                            // For each chapter record, the answers of all its exercises are
                            // flattened into one answers array.
                            for (int i = 0; i < array.length(); i++)
                            {

                                JSONObject _object = array.getJSONObject(i);
                                String chapHref = _object.getString("chapterFile");
                                JSONArray arrayAnswers = new JSONArray();
                                JSONArray _exerArr = _object.getJSONArray("textbook_exercise");

                                for (int j = 0; j < _exerArr.length(); j++)
                                {

                                    JSONObject objExer = _exerArr.getJSONObject(j);
                                    exer_id = objExer.getString("exer_id");
                                    exer_type = objExer.getString("exer_type");
                                    JSONArray answerArr = objExer.getJSONArray("textbook_answers");

                                    for(int k=0;k< answerArr.length();k++)
                                    {
                                        JSONObject objAnswer = answerArr.getJSONObject(k);

                                        String item_no = objAnswer.getString("item_no");
                                        String answer_status = objAnswer.getString("answer_status");
                                        String correct_answer = objAnswer.getString("correct_answer");
                                        String actual_answer = objAnswer.getString("actual_answer");

                                        JSONObject _objPersist = new JSONObject();
                                        _objPersist.put("item_no", item_no);
                                        _objPersist.put("exer_type", exer_type);
                                        _objPersist.put("exer_id", exer_id);
                                        _objPersist.put("correct_answer", correct_answer);
                                        _objPersist.put("actual_answer", actual_answer);
                                        _objPersist.put("answer_status", answer_status);


                                        arrayAnswers.put(_objPersist);

                                    }

                                }

                                JSONObject _persistence = new JSONObject();
                                _persistence.put("exer_type", exer_type);
                                _persistence.put("exer_id", exer_id);
                                _persistence.put("answers", arrayAnswers);

                                // Stored per chapter href, email and book title.
                                vibePersistenceDB.savePersistence(_persistence.toString(), chapHref, email, mVibeBook.getTitle());

                            }


                        }
                        else
                        {

                            // Equal dates also take this path: the current chapter's local answers
                            // are uploaded.
                            Log.d("TEST", "----LOCAL DATE IS GREATER THAN SERVER DATE------");

                            JSONObject json = vibePersistenceDB.getPersistenceAnswerJSON(email, mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo()), mVibeBook.getTitle());

                            HTTPPostHelper post = new HTTPPostHelper();
                            String _data = post.postData(VibeConstants.getSaveTextbookDataURL(mBase_URL), json, true);

                            Log.d("TEST", _data);


                        }

                    }


                }
                catch (Exception e)
                {
                    Log.d("TEST", "********** ERROR @ syncTextbookData() **********");
                    e.printStackTrace();
                }

                // Posted on mHandler, so the call starts on the main thread.
                // loadTextbookPersistence then starts its own thread.
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadTextbookPersistence();
                    }

                }, 1000);

            }

        }).start();

    }

    public void loadTextbookPersistence()
    {

        new Thread(new Runnable()
        {

            @Override
            public void run()
            {


                try
                {
                    // Asks the server for the current chapter's answers. A null or non-JSON reply,
                    // "No Record Found", or any exception falls back to the local copy.
                    String email = mVSmartProfile.getEmail();
                    String book_uuid = mVibeBook.getTitle();
                    String chapFile = mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo());
                    String URL = VibeConstants.getTextbookDataByChapter(mBase_URL);

                    JSONObject json = new JSONObject();
                    json.put("email", email);
                    json.put("book_uuid", book_uuid);
                    json.put("platform", "vsmart");
                    json.put("device", "android");
                    json.put("chapterFile", chapFile);


                    HTTPPostHelper post = new HTTPPostHelper();
                    String data = post.postData(URL, json, true);

                    // No reply at all means the local answers are used.
                    if(data == null)
                    {
                        loadTextbookPersistenFromLOCAL();
                        return;
                    }

                    if(!data.contains("{"))
                    {
                        loadTextbookPersistenFromLOCAL();
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(data);
                    final String records = jsonObject.getString("records");

                    // Any records value other than "No Record Found", ignoring case, is passed to
                    // the page as is.
                    if(!records.equalsIgnoreCase("No Record Found"))
                    {

                        Log.d("TEST", records);

                        // Posted to the web view's thread and escaped to fit a single-quoted
                        // script literal.
                        mWebView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mWebView.loadUrl("javascript:setJsonAnswer('" + escapeJsString(records) + "')");
                            }
                        });

                    }
                    else
                    {
                        loadTextbookPersistenFromLOCAL();
                    }

                }
                catch (Exception e)
                {

                    e.printStackTrace();

                    Log.d("TEST", "ERROR ---:>" + e.toString());

                    // Errors also fall back to the local answers, so the page still gets data.
                    loadTextbookPersistenFromLOCAL();
                }

            }
        }).start();

    }

    /**
     * Escapes the given text so it stays a single quoted JavaScript string literal.
     */
    private static String escapeJsString(String value)
    {

        if (value == null) return null;

        // Reserves 16 extra characters so a few escapes fit without growing the buffer.
        StringBuilder _sb = new StringBuilder(value.length() + 16);

        for (int i = 0; i < value.length(); i++)
        {

            char c = value.charAt(i);

            // For example, it's 100% becomes it\'s 100\x25. Backslash, quotes and line breaks
            // would otherwise end or break the literal.
            switch (c)
            {
                case '\\': _sb.append("\\\\"); break;
                case '\'': _sb.append("\\'"); break;
                case '"': _sb.append("\\\""); break;
                case '\n': _sb.append("\\n"); break;
                case '\r': _sb.append("\\r"); break;
                // % is written as \x25 because the text travels inside a javascript: URL, where
                // percent sequences can be decoded before the script runs.
                case '%': _sb.append("\\x25"); break;
                // These two separators end a string literal in older JavaScript engines, so they
                // are written as escapes.
                case '\u2028': _sb.append("\\u2028"); break;
                case '\u2029': _sb.append("\\u2029"); break;
                default: _sb.append(c);
            }

        }

        return _sb.toString();

    }

    public void loadTextbookPersistenFromLOCAL()
    {

        try
        {

            VibePersistenceDB vibePersistenceDB = new VibePersistenceDB();

            String email = mVSmartProfile.getEmail();
            String book_uuid = mVibeBook.getTitle();
            String chapFile = mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo());


            // Runs on the caller's thread, which is a background thread when called from
            // loadTextbookPersistence. Only the script call is posted to the web view.
            final String _jsonData = vibePersistenceDB.getTextbookDataByChapter(email, chapFile, book_uuid);

            Log.d("TEST", _jsonData);


            // Pushes the local answers into the page the same way as the server copy.
            mWebView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mWebView.loadUrl("javascript:setJsonAnswer('" + escapeJsString(_jsonData) + "')");
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.d("TEST", "ERROR ---:>" + e.toString());

        }

    }


    
    
    /**
     * 
     * CLASS HANDLER FOR SEARCH DRAWER               
     * 
     */
    private class SearchDrawerHandler implements View.OnClickListener,
            SlidingDrawer.OnDrawerScrollListener {
        /**
         * Search text box, button, drawer and result list this handler works with.
         */
        protected EditText mEditTxtSearch;
        protected Button mBtnSearch;
        protected SlidingDrawer mSearchDrawer;
        protected ExpandableListView mSearchChapterList;

        @Override
        public void onClick(View v) {
            // Non-empty text rebuilds the chapter list, hides the keyboard and starts the search
            // one second later.
            if (mBtnSearch == v) {
                if (!mSearchDrawerHandler.mEditTxtSearch.getText().toString().equalsIgnoreCase("")) {
                     mSearchDrawerHandler.setupChapterList();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            mSearchDrawerHandler.mEditTxtSearch.getWindowToken(), 0);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mSearchBook.loadSearch(mSearchDrawerHandler.mEditTxtSearch.getText()
                                    .toString());

                        }
                    }, 1000);
                } else {
                    // An empty query shows a centred toast instead of searching.
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Please add search value!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }

        }

        @Override
        public void onScrollEnded() {
            Log.d("TEST", "---On Drawer Search End ----");

        }

        @Override
        public void onScrollStarted() {
            Log.d("TEST", "---On Drawer Search Start ----");
        }

        /**
         * Setup Chapter list for Search DRAWER LAYOUT
         */
        private void setupChapterList() {
            Log.d("TeST", "-------> CHAPTERS COUNT : " + mVibeBook.getTOCList().size());

            try {
                // Each search replaces the result list and the chapter list, then attaches the TOC
                // chapters to a new adapter.
                mVibeSearchResult = new ArrayList<VibeSearchResult>();
                mVibeArrChapters = new ArrayList<VibeChapter>();

                mVibeArrChapters = mVibeBook.getTOCList();
                search_adapter = new VibeSearchBookAdapter(getApplicationContext(), mVibeArrChapters);
                this.mSearchChapterList.setAdapter(search_adapter);
                // Listener for a Child in Expandable list
                this.mSearchChapterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition,
                            final int childPosition, long id) {

                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Log.d("TEST", "SEARCH WORD BY CHAPTER");
                                        try {

                                            // The tapped result gives the chapter index to load.
                                            // After 1 s the search word is highlighted, and after
                                            // 2 s the page scrolls to the result's left offset and
                                            // the drawer closes.
                                            int mCurrChapter = mVibeArrChapters.get(groupPosition)
                                                    .getSearchresult().get(childPosition).getIndex();
                                            mVibeBook.onLoadPageByTOC(mCurrChapter);
                                            final int mVibeLeftOffSet = mVibeArrChapters.get(groupPosition)
                                                    .getSearchresult().get(childPosition).getLeftOffset();

                                            // The 1 s delay gives the chapter time to load before
                                            // the word is highlighted.
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // escape the search text so it stays inside the JS string literal
                                                    mWebView.loadUrl("javascript:SearchWord('"
                                                            + mEditTxtSearch.getText()
                                                                    .toString().replace("\\", "\\\\").replace("'", "\\'") + "')");
                                                }
                                            }, 1000);

                                            // Scrolling waits 2 s, after the highlight, then
                                            // closes the search drawer.
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mWebView.loadUrl("javascript:scrollToPage("
                                                            + mVibeLeftOffSet + ")");

                                                    mSearchDrawerHandler.mSearchDrawer.animateClose();
                                                }
                                            }, 2000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }).start();

                        // false lets the list apply its default child click handling as well.
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TEST", "ERROR: " + e.toString());
            }
        }

    }

    /**
     * Created on the main thread in setup, so every message sent through sendHandlerMsg is handled
     * on the UI thread, whichever thread sent it.
     */
    public class GUIHandler extends Handler {
        /**
         * Message codes for sendHandlerMsg. Where a number is needed, obj carries it as a String.
         */
        public static final int MSG_LOAD_FINISHED = 0;
        public static final int MSG_OFFSET_CHANGED = 1;
        public static final int MSG_OPEN_NOTE = 2;
        public static final int MSG_SAVE_NOTE = 3;
        public static final int MSG_OPEN_POP_UP = 4;
        public static final int MSG_UPDATE_GO_TO_PAGE_TEXT = 5;
        public static final int MSG_LOAD_URL_TOC = 6;
        public static final int MSG_VIRTUAL_SEARCH_LOAD_URL = 7;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The page finished loading, so the book updates its own state.
                case MSG_LOAD_FINISHED:
                    try {
                        mVibeBook.onLoadPageFinished();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_OFFSET_CHANGED:
                    try {
                        mVibeBook.onOffsetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_OPEN_NOTE:
                    showNoteDialog();
                    break;

                case MSG_SAVE_NOTE:
                    // obj must hold an integer string, or parseInt throws on the UI thread.
                    int note_id = Integer.parseInt((String) msg.obj);
                    saveNote(note_id);
                    break;

                case MSG_OPEN_POP_UP:
                    // The popup opens 20 px right of and 50 px below the canvas origin.
                    showPopUpQuickAction(
                            mCanvas.getX() + 20,
                            mCanvas.getY() +
                                    50);
                    break;
                    
                case MSG_UPDATE_GO_TO_PAGE_TEXT:
                    // -1 empties the go-to box. Any other number fills it and moves the page
                    // slider, so "7" shows 7 and sets the slider to 7.
                    int goToTxt = Integer.parseInt((String) msg.obj);
                    Log.d("ROMMER", "call MSG_UPDATE_GO_TO_PAGE_TEXT " + goToTxt);
                    if (goToTxt != -1) {
                        setETxtGoToPageText(goToTxt + "");
                        VibeGlobalData.mVibeReaderActivity.setPageSliderValue(goToTxt);
                    } else {
                        setETxtGoToPageText("");
                    }
                    
                    break;
       
                default:
                    break;
            }

        }
    };

    /**
     * Handles the note editor: save, cancel and tapping the note text to edit it.
     */
    private class NoteHandler implements View.OnClickListener {
        /**
         * Note editor dialog, built once in setupNoteDialog.
         */
        Dialog mDialog;
        EditText mETxtNote;
        /**
         * Copy/memo/cancel menu dialog, rebuilt on each showMenuNoteDialog and null before the
         * first call.
         */
        VibeDialog mMenuNoteDialog;
        TextView mTxtCancel;
        TextView mTxtSave;
        View mViewNote;

        @Override
        public void onClick(View v) {
            // Save and Cancel end editing by making the text unfocusable again.
            if (v == mTxtSave) {
                saveNote();
                mETxtNote.setFocusable(false);
                mETxtNote.setFocusableInTouchMode(false);
            } else if (v == mTxtCancel) {
                closeNote();
                mETxtNote.setFocusable(false);
                mETxtNote.setFocusableInTouchMode(false);
            } else {
                // any other click makes the note text editable
                mETxtNote.setFocusable(true);
                mETxtNote.setFocusableInTouchMode(true);
                mETxtNote.requestFocusFromTouch();
            }
        }

        public void setDefaultFont() {
            mETxtNote.setTypeface(VibeFont.getNormalTypeFace(VibeReaderActivity.this));
            mTxtSave.setTypeface(VibeFont.getBoldTypeFace(VibeReaderActivity.this));
            mTxtCancel.setTypeface(VibeFont.getBoldTypeFace(VibeReaderActivity.this));
        }

        private void saveNote() {
            // The book's current note decides between creating a note and updating one.
            VibeBook book = mVibeBook;
            if (book.getCurrentNote() == null) {
                // new note: ask the page for the selected word id first
                mWebView.loadUrl("javascript:getVibeWordId()");
            } else {
                book.updateNote(VibeReaderActivity.this, mETxtNote.getText().toString());
            }
            // After saving, the text is also offered to an external note app. Then the editor and
            // the selection popup close.
            saveEvernote();
            closeNote();
            // Dismissing the popup also clears the page highlight through its dismiss listener.
            mQuickActionHandler.mPopUpQuickAction.dismiss();
        }

        private void closeNote() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mETxtNote.getWindowToken(), 0);
            // cancel rather than dismiss, so the editor's cancel listener, if any, also runs.
            mDialog.cancel();
            mVibeBook.setCurrentNote(null);
            // Clearing the current note makes the next save count as a new note. The menu dialog
            // is only dismissed once it has been created.
            if (mMenuNoteDialog != null) {
                mMenuNoteDialog.dismiss();
                mWebView.loadUrl("javascript:clearHighlightedText()");
            }
        }

        public void saveEvernote() {
            VibeBook book = mVibeBook;
            // Sends the note as a create-note intent with the book title, the text and tags for
            // the book title, a fixed reader tag and the chapter name.
            Intent intent = new Intent();
            intent.setAction("com.evernote.action.CREATE_NEW_NOTE");
            intent.putExtra("QUICK_SEND", true);
            intent.putExtra(Intent.EXTRA_TITLE, mVibeBook.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, mETxtNote.getText().toString());
            ArrayList<String> tags = new ArrayList<String>();
            tags.add(mVibeBook.getTitle());
            tags.add("VIBE READER");
            tags.add(book.getChapterName(book.getCurrentChapterNo()));
            intent.putExtra("TAG_NAME_LIST", tags);
            // When no app handles the action, a toast reports it and the note stays saved in the
            // book.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(VibeReaderActivity.this, "Evernote not found!", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showMotionSlider() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The face image is a square 30% of the screen width, so 240 px on an 800 px wide screen.
        // The label text is 4.5% of the screen height.
        double widpartiton = size.x * 0.3;
        double heightpartiton = size.y;
        final int width = (int) widpartiton;
        final int height = (int) widpartiton;
        LinearLayout.LayoutParams parems = new LinearLayout.LayoutParams(
                width, height);
        parems.gravity = Gravity.CENTER;
        final VibeDialog mDialog = new VibeDialog(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View emotion_dialog_view = inflater.inflate(
                R.layout.dialog_body_page_emotion, null);
        txtEmotion = (TextView) emotion_dialog_view.findViewById(R.id.txtEmotion);
        txtEmotion.setText(R.string.label_neutral);
        txtEmotion.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (heightpartiton * 0.045));

        imgFace = (ImageView) emotion_dialog_view
                .findViewById(R.id.imgFace);
        imgFace.setImageResource(R.drawable.survey_neutral);
        imgFace.setLayoutParams(parems);

        SeekBar SeekBarBrigness = (SeekBar) emotion_dialog_view
                .findViewById(R.id.sb_emotionslider);
        // Seven steps, 0 to 6, starting at the neutral middle step 3.
        SeekBarBrigness.setMax(6);
        SeekBarBrigness.setProgress(3);

        // The bar colour starts yellow to match the neutral start.
        SeekBarBrigness.getProgressDrawable().setColorFilter(Color.YELLOW,
                Mode.SRC);

        SeekBarBrigness
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar arg0, int arg1,
                            boolean arg2) {

                        // Steps 0 to 2 are red (frustrated, pitiful, sad), 3 is yellow neutral, 4
                        // and 5 are green (satisfied, happy), and 6 is blue ecstatic.
                        switch (arg1) {

                            case 0:
                                arg0.getProgressDrawable().clearColorFilter();
                                arg0.getProgressDrawable().setColorFilter(
                                        Color.RED,
                                        Mode.SRC);
                                imgFace.setImageResource(R.drawable.survey_frustrated);
                                txtEmotion.setText(R.string.label_frustrated);
                                txtEmotion.setTextColor(Color.RED);

                                break;
                            case 1:

                                arg0.getProgressDrawable().clearColorFilter();
                                arg0.getProgressDrawable().setColorFilter(
                                        Color.RED,
                                        Mode.SRC);
                                imgFace.setImageResource(R.drawable.survey_pitiful);
                                txtEmotion.setText(R.string.label_pitiful);
                                txtEmotion.setTextColor(Color.RED);

                                break;
                            case 2:
                                arg0.getProgressDrawable().clearColorFilter();
                                arg0.getProgressDrawable().setColorFilter(
                                        Color.RED,
                                        Mode.SRC);
                                imgFace.setImageResource(R.drawable.survey_sad);
                                txtEmotion.setText(R.string.label_sad);
                                txtEmotion.setTextColor(Color.RED);
                                break;
                            case 3:
                                arg0.getProgressDrawable().clearColorFilter();
                                arg0.getProgressDrawable().setColorFilter(
                                        Color.YELLOW,
                                        Mode.SRC);
                                imgFace.setImageResource(R.drawable.survey_neutral);
                                txtEmotion.setText(R.string.label_neutral);
                                txtEmotion.setTextColor(Color.YELLOW);

                                break;
                            case 4:
                                arg0.getProgressDrawable().clearColorFilter();
                                arg0.getProgressDrawable().setColorFilter(
                                        Color.GREEN,
                                        Mode.SRC);
                                imgFace.setImageResource(R.drawable.survey_satisfied);
                                txtEmotion.setText(R.string.label_satisfied);
                                txtEmotion.setTextColor(Color.GREEN);

                                break;
                            case 5:

                                arg0.getProgressDrawable().clearColorFilter();
                                arg0.getProgressDrawable().setColorFilter(
                                        Color.GREEN,
                                        Mode.SRC);
                                imgFace.setImageResource(R.drawable.survey_happy);
                                txtEmotion.setText(R.string.label_happy);
                                txtEmotion.setTextColor(Color.GREEN);

                                break;
                            case 6:

                                arg0.getProgressDrawable().clearColorFilter();
                                arg0.getProgressDrawable().setColorFilter(
                                        Color.BLUE,
                                        Mode.SRC);
                                imgFace.setImageResource(R.drawable.survey_ecstatic);
                                txtEmotion.setText(R.string.label_ecstatic);
                                txtEmotion.setTextColor(Color.BLUE);

                                break;
                            default:
                                break;
                        }

                    }
                });

        String bodytext = "How do you feel about the exercise?";

        mDialog.setTitleText(bodytext);
        mDialog.setBody(emotion_dialog_view);
        // Submit closes the survey.
        mDialog.setNeutralBtn("Submit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    public void toggleSearchDrawer() {
        // Only closes: the drawer is toggled when open, and nothing happens when it is closed.
        if (mVSmartSearchHandler.getSearchDrawer().isOpened()) {
            mVSmartSearchHandler.toggleSearchDrawer();
        }
    }
    
    public void showWebViewImagePreview(String imgUri) {
        // Centres the image with a table layout. The URI is HTML-encoded so quotes in it cannot
        // end the src attribute.
        String str = "<html>" +
                "<head>" +
                "<style type='text/css'>" +
                "html,body {" +
                "margin: 0;" +
                "padding: 0;" +
                "width: 100%;" +
                "height: 100%;" +
                "}" +
                "html {" +
                "display: table;" +
                "}" +
                "body {" +
                "display: table-cell;" +
                "vertical-align: middle;" +
                "text-align: center;" +
                "}" +
                "img {" +
                "border-style:solid;" +
                "border-width:5px;" +
                "}" +
                "</style>" +
                "</head>" +
                "<body><img src=\"" + TextUtils.htmlEncode(imgUri) + "\"></body></html>";
        mPopUpWebViewImage.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
        mPopUpWebViewImage.setVisibility(View.VISIBLE);
        mPopUpWebViewCloseBtn.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebViewImagePreview() {
        // Uses the same view as the linked-page pop-up, set up with zoom and overview mode for
        // images.
        mPopUpWebViewImage = (WebView) findViewById(R.id.reader_popupWebView);

        mPopUpWebViewImage.getSettings().setJavaScriptEnabled(true);
        mPopUpWebViewImage.getSettings().setSupportZoom(true);
        mPopUpWebViewImage.getSettings().setBuiltInZoomControls(true);
        mPopUpWebViewImage.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        mPopUpWebViewImage.getSettings().setLoadWithOverviewMode(true);
        mPopUpWebViewImage.getSettings().setUseWideViewPort(true);
        mPopUpWebViewImage.setBackgroundColor(Color.WHITE);
        mPopUpWebViewImage.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        
        // setupPopUpWebView runs after this and installs its own close listener on the same
        // button, which replaces this one.
        mPopUpWebViewCloseBtn = (ImageView) findViewById(R.id.reader_popupWebView_close);
        mPopUpWebViewCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopUpWebViewImage.loadDataWithBaseURL(null, "<html></html>", "text/html", "utf-8", null);
                mPopUpWebViewImage.setVisibility(View.GONE);
                mPopUpWebViewCloseBtn.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an automatic bookmark whenever the screen stops, on top of the saves on the back
        // paths.
        if (mVibeBook != null) {
            mVibeBook.saveAutoBookmark(getApplicationContext());
        }
    }

    /**
     * This method checks if the last page is loaded
     */
    public void checkIfLastPage() {
        int currentPageSize = mVibeBook.getCurrentPageSize();
        int wideW = mWebView.getWidth();
        int pageNo = mVibeBook.getCurrentPageNo();

        // When the current page index reaches or passes the page count, the web view snaps back to
        // the last page.
        if (pageNo >= mVibeBook.getCurrentPageSize()) {
            // go back to highest chapter page
            mWebView.snapBackToLast();
        }
    }

  //Inner Class
  private class DrawerHandler implements View.OnClickListener, SlidingDrawer.OnDrawerScrollListener {
    /**
     * Tab codes passed to showSelectedView.
     */
    final int tocSelected = 1;
    final int bookmarkSelected = 2;
    final int drawingSelected = 3;
    final int audioSelected = 4;
    final int notesSelected = 5;
    final int figureSelected = 6;
    final int encyclopediaSelected = 7;
    final int mediaSelected = 8;
    final int exerciseSelected = 9;

    protected SlidingDrawer mDrawer;

    protected TextView mDrawerTitle;

    protected Button mBtnTOC;
    protected Button mBtnBookmarks;
    protected Button mBtnDrawings;
    protected Button mBtnAudios;
    protected Button mBtnNotes;
    protected Button mBtnFigure;
    protected Button mBtnEncyclopedia;
    protected Button mBtnMedia;
    protected Button mBtnExercises;

    protected LinearLayout mLayoutTOC;
    protected LinearLayout mLayoutBookmarks;
    protected LinearLayout mLayoutDrawings;
    protected LinearLayout mLayoutAudios;
    protected LinearLayout mLayoutNotes;
    protected LinearLayout mLayoutFigure;
    protected LinearLayout mLayoutEncyclopedia;
    protected LinearLayout mLayoutMedia;
    protected LinearLayout mLayoutExercises;

    protected ListView mListTOC;
    /**
     * Row picked by a long press in the audio tab. showAudioDeleteDialog reads it when the user
     * confirms.
     */
    protected int mAudioDeleteIndex;

    @Override
    public void onClick(View clickedView) {
      if(clickedView == mBtnTOC) {
        setupTOC();
      }
      else if(clickedView == mBtnBookmarks) {
        setupBookmarks();
      }
      else if(clickedView == mBtnDrawings) {
        setupDrawings();
      }
      else if (clickedView == mBtnAudios) {
        setupAudios();
      }
      else if(clickedView == mBtnNotes) {
        setupNotes();
      }
      else if(clickedView == mBtnFigure) {
        setupFigure();
      }
      else if (clickedView == mBtnEncyclopedia) {
        setupEncyclopedia();
      }
      else if (clickedView == mBtnMedia) {
        setupMedia();
      }
      else if (clickedView == mBtnExercises) {
        setupExercises();
      }
    }

    private void setupExercises() {
      // Clearing the adapter first leaves the list empty if loading fails.
      mListTOC.setAdapter(null);
      try {
        showSelectedView(exerciseSelected);
        ArrayList<ExerciseModel> exercises = new ArrayList<ExerciseModel>();

        // The rows are the book's exercises. A tap loads the exercise href and closes the drawer,
        // and errors are only logged.
        TextbookExerciseDB.openDatabase();
        exercises = TextbookExerciseDB.getAllExercisesByBookname(VibeReaderActivity.this, mVibeBook.getBookUUID());

        VibeTOCExercisesAdapter exercisesAdapter = new VibeTOCExercisesAdapter(getApplicationContext(), exercises);
        mListTOC.setAdapter(exercisesAdapter);
        mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            ExerciseModel exerciseModel = (ExerciseModel) mListTOC.getItemAtPosition(position);
            mVibeBook.loadPageByHref(exerciseModel.getHref());
            mDrawer.close();
          }
        });
      } catch (Exception e) {
        Log.d("TEST", "[VibeReaderActivity : setupExercises] ERROR " + e.getMessage());
      }

    }

    public void setupMedia() {
      // The tab is highlighted before any data loads.
      showSelectedView(mediaSelected);
      mListTOC.setAdapter(null);
      try {
        MediaDB.openDatabase();
        ArrayList<MediaModel> mediaArrayList = MediaDB.getAllMediaByBookname(mVibeBook.getTitle());
        // With no media rows the list stays empty, and the earlier item listener is left in place.
        if(mediaArrayList.size() > 0) {
          mListTOC.setAdapter(new TextbookDrawerMediaAdapter(VibeReaderActivity.this, mediaArrayList));
          mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
              MediaModel mediaModel = (MediaModel) mListTOC.getItemAtPosition(position);
              Log.d("DEVTAG","[VIBEREADERACTIVITY MediaModel]  : "+mediaModel.getChapter());
              Log.d("DEVTAG","[VIBEREADERACTIVITY MediaModel]  : "+mediaModel.getPage());
              mVibeBook.gotoPage(mediaModel.getChapter(), mediaModel.getPage());
              mDrawer.close();
            }
          });
        }
      } catch (Exception e) {
        Log.d("TEST", "[VIBEREADERACTIVITY setupMedia] ERROR : " + e.getMessage());
      }
    }

    public void setupNotes() {
      showSelectedView(notesSelected);
      mListTOC.setAdapter(null);
      // Tapping a note opens its page by list index.
      mListTOC.setAdapter(new VibeNoteAdapter(VibeReaderActivity.this, mVibeBook));
      mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View listView,
                                int index, long rowID) {
          mVibeBook.onLoadPageByNote(index);
          mDrawer.close();
        }
      });
    }

    private void setupEncyclopedia() {
      Log.d("TEST", "[VibeReaderActivity : setupEncyclopedia]");
      mListTOC.setAdapter(null);
      try {
        showSelectedView(encyclopediaSelected);
        EncyclopediaDB.openDatabase();
        // Entries are looked up by book title. A tap jumps to the entry's chapter and page.
        ArrayList<EncyclopediaModel> encyclopediaArrayList = EncyclopediaDB.getAllEncylopediaByBookname(mVibeBook.getTitle());
        if(encyclopediaArrayList.size() > 0) {
          mListTOC.setAdapter(new TextbookDrawerEncylopediaAdapter(VibeReaderActivity.this, encyclopediaArrayList));
          mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
              EncyclopediaModel encyclopediaModel = (EncyclopediaModel) mListTOC.getItemAtPosition(position);
              Log.d("DEVTAG","[VIBEREADERACTIVITY EncyclopediaModel]  : "+encyclopediaModel.getChapter());
              Log.d("DEVTAG","[VIBEREADERACTIVITY EncyclopediaModel]  : "+encyclopediaModel.getPageNo());
              mVibeBook.gotoPage(encyclopediaModel.getChapter(), encyclopediaModel.getPageNo());
              mPageSettings.saveFontSize(20);
              mDrawer.close();
            }
          });
        }
      } catch (Exception e) {
        Log.d("TEST", "[VibeReaderActivity : setupEncyclopedia] ERROR : " + e.getMessage());
      }
    }

    private void setupFigure() {
      showSelectedView(figureSelected);
      mListTOC.setAdapter(null);

      try {
        FigureDB.openDatabase();
        // Figures are also looked up by book title. A tap jumps to the figure's chapter and page.
        ArrayList<FigureModel> figureArrayList = FigureDB.getAllFigureByBookname(mVibeBook.getTitle());
        if(figureArrayList.size() > 0) {
          mListTOC.setAdapter(new VibeTOCFigureEntryAdapter(VibeReaderActivity.this, figureArrayList));
          mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
              FigureModel figureModel = (FigureModel) mListTOC.getItemAtPosition(position);
              Log.d("TEST","[VIBEREADERACTIVITY FigureModel]  : "+figureModel.getChapNo());
              Log.d("TEST","[VIBEREADERACTIVITY FigureModel]  : "+figureModel.getPageNo());
              mPageSettings.saveFontSize(20);
              mVibeBook.gotoPage(figureModel.getChapNo(), figureModel.getPageNo());
              mDrawer.close();
            }
          });
        }
      } catch (Exception e) {
        Log.d("TEST", "[VibeReaderActivity : setupFigure] ERROR : " + e.getMessage());
      }
    }

    public void setupTOC() {

      ArrayList<String> tocTexts = new ArrayList<String>();
      final ArrayList<String> bookHrefs = new ArrayList<String>();
      final ArrayList<String> rowHrefs = new ArrayList<String>();

      // PBS books list only chapters whose href contains the href of a "book" nav point, each
      // paired with the first href that matches. Other books list every TOC text, and a tap loads
      // by TOC index.
      if(mVibeBook.isPBS()) {
        for(VibePBSNavPoint pbsNavPoint : mPBSNavPoints) {
          if(pbsNavPoint.getSortOrder().toLowerCase().contains("book")) {
            bookHrefs.add(pbsNavPoint.getHref());
          }
        }

        // selected is reset for each chapter, so rowHref takes the first nav href that matches
        // that chapter.
        boolean selected = false;
        String rowHref = null;
        for(VibeChapter chapter : mVibeBook.getTOCList()) {
          selected = false;
          for(int x = 0; x < bookHrefs.size(); x++) {
            if(chapter.getHref().contains(bookHrefs.get(x))) {
              if(!selected) rowHref = bookHrefs.get(x);
              selected = true;
            }
          }

          if(selected) {
            tocTexts.add(chapter.getName());
            rowHrefs.add(rowHref);
          }
        }
      }
      else {
        tocTexts = mVibeBook.getTOCTexts();
      }
      // The adapter and listener must be set together, since every tab shares this one list.
      mListTOC.setAdapter(new ArrayAdapter<String>(VibeReaderActivity.this,
              android.R.layout.simple_dropdown_item_1line, tocTexts));
      showSelectedView(tocSelected);
      mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View listView,
                                int index, long rowID) {
          // For PBS books the row index picks the href matched for that row, kept in rowHrefs.
          if(mVibeBook.isPBS())
            mVibeBook.onLoadPageByLink(rowHrefs.get(index));
          else
            mVibeBook.onLoadPageByTOC(index);
          mDrawer.close();
        }
      });
    }

    public void setupBookmarks() {
      mListTOC.setAdapter(null);
      // Rows are the book's bookmark labels, and a tap opens that bookmark's page.
      mListTOC.setAdapter(new ArrayAdapter<String>(VibeReaderActivity.this,
              android.R.layout.simple_dropdown_item_1line, mVibeBook
              .getBookmarksTexts()));
      showSelectedView(bookmarkSelected);
      mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View listView,
                                int index, long rowID) {
          mVibeBook.onLoadPageByBookmark(index);
          mDrawer.close();
        }
      });
    }

    public void setupDrawings() {
      mListTOC.setAdapter(null);
      mListTOC.setAdapter(new ArrayAdapter<String>(VibeReaderActivity.this,
              android.R.layout.simple_dropdown_item_1line, mVibeBook
              .getDrawingsTexts()));
      showSelectedView(drawingSelected);
      mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View listView,
                                int index, long rowID) {
          // A tap opens the page of that drawing.
          mVibeBook.onLoadPageByDrawing(index);
          mPageSettings.saveFontSize(20);
          mDrawer.close();
        }
      });
    }

    public void setupAudios() {
      mListTOC.setAdapter(null);
      mListTOC.setAdapter(new ArrayAdapter<String>(VibeReaderActivity.this,
              android.R.layout.simple_dropdown_item_1line, mVibeBook
              .getAudiosTexts()));
      showSelectedView(audioSelected);
      mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View listView,
                                int index, long rowID) {
          // A tap sets the audio path and file name, then opens the page where the recording was
          // made.
          setPathAndFileName(index);
          mVibeBook.onLoadPageByRecorder(index);
          mPageSettings.saveFontSize(20);
          mDrawer.close();
        }
      });

      // A long press remembers the row and asks before deleting its recording.
      mListTOC.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View itemView, int index,
                                       long rowID) {
          setPathAndFileName(index);
          // The row is remembered so the dialog deletes its audio only on confirmation.
          mAudioDeleteIndex = index;
          showAudioDeleteDialog();
          mPageSettings.saveFontSize(20);
          return false;
        }
      });
    }

    @Override
    public void onScrollStarted() {
      // Any drag of the drawer resets it to the TOC tab and clears on-screen drawings.
      setupTOC();
      mCanvas.clearCanvas();
    }

    @Override
    public void onScrollEnded() { }

    public void showSelectedView(int selected) {
      // Every tab's background and selection are cleared first. An unknown code leaves the title
      // as drawer_toc with nothing selected.
      mDrawerTitle.setText(R.string.drawer_toc);

      mLayoutTOC.setBackgroundColor(Color.TRANSPARENT);
      mLayoutBookmarks.setBackgroundColor(Color.TRANSPARENT);
      mLayoutDrawings.setBackgroundColor(Color.TRANSPARENT);
      mLayoutAudios.setBackgroundColor(Color.TRANSPARENT);
      mLayoutNotes.setBackgroundColor(Color.TRANSPARENT);
      mLayoutFigure.setBackgroundColor(Color.TRANSPARENT);
      mLayoutEncyclopedia.setBackgroundColor(Color.TRANSPARENT);
      mLayoutMedia.setBackgroundColor(Color.TRANSPARENT);
      mLayoutExercises.setBackgroundColor(Color.TRANSPARENT);

      mBtnTOC.setSelected(false);
      mBtnBookmarks.setSelected(false);
      mBtnDrawings.setSelected(false);
      mBtnAudios.setSelected(false);
      mBtnNotes.setSelected(false);
      mBtnFigure.setSelected(false);
      mBtnEncyclopedia.setSelected(false);
      mBtnMedia.setSelected(false);
      mBtnExercises.setSelected(false);

      // Marks only the chosen tab with the bordered background and sets its title.
      switch(selected) {
        case tocSelected:
          mLayoutTOC.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnTOC.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_toc));
          break;
        case bookmarkSelected:
          mLayoutBookmarks.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnBookmarks.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_bookmarks));
          break;
        case drawingSelected:
          mLayoutDrawings.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnDrawings.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_drawing));
          break;
        case audioSelected:
          mLayoutAudios.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnAudios.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_audios));
          break;
        case notesSelected:
          mLayoutNotes.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnNotes.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_note));
          break;
        case figureSelected:
          mLayoutFigure.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnFigure.setSelected(true);
          mDrawerTitle.setText(R.string.drawer_figures);
          break;
        case encyclopediaSelected:
          mLayoutEncyclopedia.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnEncyclopedia.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_encyclopedia));
          break;
        case mediaSelected:
          mLayoutMedia.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnMedia.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_media));
          break;
        case exerciseSelected:
          mLayoutExercises.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnExercises.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_exercise));
          break;
      }
    }
  };

	private class QuickActionHandler implements QuickAction.OnActionItemClickListener {
		/**
		 * Ids are unique across all popups because one listener serves every popup and tells items
		 * apart only by id.
		 */
		private static final int ID_PEN_BLACK = 7;
		private static final int ID_PEN_BLUE = 8;
		private static final int ID_PEN_RED = 9;
		private static final int ID_PEN_WHITE = 13;
		private static final int ID_PEN_YELLOW = 14;
		private static final int ID_PEN_ORANGE = 15;
		private static final int ID_PEN_PINK = 16;
		private static final int ID_PEN_GREEN = 17;

		private static final int ID_MARKER_GREEN = 10;
		private static final int ID_MARKER_YELLOW = 11;
		private static final int ID_MARKER_PINK = 12;

		private static final int ID_CANCEL = 6;
		private static final int ID_COPY = 4;
		private static final int ID_MEMO = 5;

		private static final int ID_PEN_SIZE_1 = 18;
		private static final int ID_PEN_SIZE_2 = 19;
		private static final int ID_PEN_SIZE_3 = 20;
		private static final int ID_PEN_SIZE_4 = 21;
		private static final int ID_PEN_SIZE_5 = 22;

		private static final int ID_INCREASE = 1;
		private static final int ID_DECREASE = 2;
		private static final int ID_DEFAULT = 3;
	
		/**
		 * Popups created in the setup methods. The same handler listens to each one.
		 */
		protected QuickAction mPopUpQuickAction;
		protected QuickAction mPenQuickAction;
		protected QuickAction mPenSizeQuickAction;
		protected QuickAction mMarkerQuickAction;
		protected QuickAction mFontQuickAction;


		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			// Pen and pen-size choices update the canvas and then the header icon. Marker choices
			// do the same for the marker.
			if (actionId == ID_PEN_BLACK) {
				mCanvas.setPenColor(VibeCanvas.PenColor.BLACK);

				changeBtnPenImage();
			} else if (actionId == ID_PEN_BLUE) {
				mCanvas.setPenColor(VibeCanvas.PenColor.BLUE);

				changeBtnPenImage();
			} else if (actionId == ID_PEN_RED) {
				mCanvas.setPenColor(VibeCanvas.PenColor.RED);

				changeBtnPenImage();
			} else if (actionId == ID_PEN_WHITE) {
				mCanvas.setPenColor(VibeCanvas.PenColor.WHITE);

				changeBtnPenImage();
			} else if (actionId == ID_PEN_YELLOW) {
				mCanvas.setPenColor(VibeCanvas.PenColor.YELLOW);

				changeBtnPenImage();
			} else if (actionId == ID_PEN_ORANGE) {
				mCanvas.setPenColor(VibeCanvas.PenColor.ORANGE);

				changeBtnPenImage();
			} else if (actionId == ID_PEN_PINK) {
				mCanvas.setPenColor(VibeCanvas.PenColor.PINK);

				changeBtnPenImage();
			} else if (actionId == ID_PEN_GREEN) {
				mCanvas.setPenColor(VibeCanvas.PenColor.GREEN);

				changeBtnPenImage();

			} else if (actionId == ID_PEN_SIZE_1) {
				mCanvas.setPenSize(VibeCanvas.PenSize.SIZE_1);
				changeBtnPenSizeImage();
			} else if (actionId == ID_PEN_SIZE_2) {
				mCanvas.setPenSize(VibeCanvas.PenSize.SIZE_2);
				changeBtnPenSizeImage();
			} else if (actionId == ID_PEN_SIZE_3) {
				mCanvas.setPenSize(VibeCanvas.PenSize.SIZE_3);
				changeBtnPenSizeImage();
			} else if (actionId == ID_PEN_SIZE_4) {
				mCanvas.setPenSize(VibeCanvas.PenSize.SIZE_4);
				changeBtnPenSizeImage();
			} else if (actionId == ID_PEN_SIZE_5) {
				mCanvas.setPenSize(VibeCanvas.PenSize.SIZE_5);
				changeBtnPenSizeImage();
			} else if (actionId == ID_CANCEL) {
				// Cancel only dismisses the popup, whose dismiss listener clears the highlight.
				mPopUpQuickAction.dismiss();
			} else if (actionId == ID_COPY) {
				copyToClipboard();

			} else if (actionId == ID_MEMO) {
				showNoteDialog();
			} else if (actionId == ID_MARKER_GREEN) {
				mCanvas.setMarkerColor(VibeCanvas.MarkerColor.GREEN);
				changeBtnMarkerImage();
			} else if (actionId == ID_MARKER_YELLOW) {
				mCanvas.setMarkerColor(VibeCanvas.MarkerColor.YELLOW);
				changeBtnMarkerImage();
			} else if (actionId == ID_MARKER_PINK) {
				mCanvas.setMarkerColor(VibeCanvas.MarkerColor.PINK);
				changeBtnMarkerImage();
			}

		}

		private void copyToClipboard() {
			// Asks the page for the highlighted text through JavaScript. The toast shows right
			// away, without waiting for the script.
			mWebView.loadUrl("javascript:getHighlightedText()");
			Toast.makeText(VibeReaderActivity.this, "Copied to clipboard.",
					Toast.LENGTH_SHORT).show();
		}

		
	}

	private class HeaderHandler implements 
			View.OnClickListener, CompoundButton.OnCheckedChangeListener {
		/**
		 * Request code for the notes screen, checked in onActivityResult.
		 */
		protected static final int CODE_NOTE = 1;

		/**
		 * Header views, all found and sized in setupHeaderViews.
		 */
		protected RelativeLayout mHeaderLayout;
		protected Button mBtnBack;
		protected TextView mTxtTitle;
		
		protected ImageButton mBtnBookmark;
		protected Button mBtnDrawer;
		

		protected Button mBtnFontResize;
		protected Button mBtnSearch;
		protected Button mBtnPen;
		protected Button mBtnMarker;
		protected ToggleButton mBtnEraser;
		protected Button mBtnPenSize;
		

		protected ToggleButton mBtnModeToggle;
		private org.velvalio.vsmart.module.textbook.SearchDrawerHandler mSearchHandler;

		@Override
		public void onClick(View v) {
			// Every header button is routed here and picked by comparing the clicked view.
			if (v == mBtnBookmark) {
				Log.d("TEST", "[VIBEREADERACTIVITY HeaderHandler] "
						+ "onClick --> mBtnBookmark");
				onBtnBookmarkClick(v);
			} else if (v == mBtnFontResize) {
				Log.d("TEST", "[VIBEREADERACTIVITY HeaderHandler] "
						+ "onClick --> mBtnFontResize");
				onBtnFontResizeClick(v);
			} else if (v == mBtnDrawer) {
				Log.d("TEST", "[VIBEREADERACTIVITY HeaderHandler] "
						+ "onClick --> mBtnDrawer");
				onBtnDrawerClick(v);
			} else if (v == mBtnEraser) {
				Log.d("TEST", "[VIBEREADERACTIVITY HeaderHandler] "
						+ "onClick --> mBtnEraser");
				onBtnEraserClick(v);
			} else if (v == mBtnPen) {
				Log.d("TEST", "[VIBEREADERACTIVITY HeaderHandler] "
						+ "onClick --> mBtnPen");
				onBtnPenClick(v);
			} else if (v == mBtnMarker) {
				Log.d("TEST", "[VIBEREADERACTIVITY HeaderHandler] "
						+ "onClick --> mBtnMarker");
				onBtnMarkerClick(v);
			} else if (v == mBtnBack) {
				Log.d("TEST", "[VIBEREADERACTIVITY HeaderHandler] "
						+ "onClick --> mBtnBack");
				// While drawing mode is on, back leaves drawing mode instead of closing.
				if (isTogglePenClicked) {
					onModeUnChecked();
				} else {
					onBtnBackClick(v);
				}
				
			} else if (v == mBtnPenSize) {
				Log.d("TEST", "[VIBEREADERACTIVITY HeaderHandler] "
						+ "onClick --> mBtnPenSize");
				onBtnPenSizeClick(v);
			} else if (v == mBtnSearch) {
				Log.d("TEST", "[VIBEREADERACTIVITY HeaderHandler] "
						+ "onClick --> mBtnSearch");
				onBtnSearchClick(v);
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Only the day/night mode toggle uses this checked-change path.
			if (button == mBtnModeToggle) {
				onBtnModeCheckedChanged(button);
				Log.d("TEST", "[VIBEREADERACTIVITY HeaderHandler] "
						+ "onClick --> mBtnModeToggle");
			}
		}
		private void onBtnSearchClick(View v) {
			Log.d("TEST", "----SEARCH BUTTON CLICKED------");
			mVSmartSearchHandler.toggleSearchDrawer();
		}
		private void onBtnBookmarkClick(View v) {
			mWebView.defaultFontSize();
			// No bookmark can be set on the cover page. Elsewhere the button's selected state
			// decides whether to delete or save.
			if (!mVibeBook.isCoverPage()) {
				if (mBtnBookmark.isSelected()) {
					mBtnBookmark.setSelected(false);
					mVibeBook.deleteBookmark(VibeReaderActivity.this);
				} else {
					mBtnBookmark.setSelected(true);
					mVibeBook.saveBookmark(VibeReaderActivity.this);
				}

			}

		}
		private void onBtnFontResizeClick(View v) {
			showPageSettingsDialog();
		}
		private void onBtnNotesClick(View v) {
			// Opens the notes screen for the same book. Its result comes back through
			// onActivityResult with CODE_NOTE.
			Intent notesIntent = new Intent(VibeReaderActivity.this,
					VibeVSmartNoteActivity.class);
			notesIntent.putExtra("shelf_book_to_read", mVibeShelfBook);
			startActivityForResult(notesIntent, CODE_NOTE);
			overridePendingTransition(R.anim.fadein,
					R.anim.fadeout);

		}
		private void onBtnDrawerClick(View v) {
			mDrawerHandler.mDrawer.animateToggle();
		}
		private void onBtnEraserClick(View v) {

			// The eraser resets the pen button to its neutral icon and restores the size icon from
			// mPenSizeID.
			mCanvas.setEditMode(true);
			mCanvas.setEditAction(VibeCanvas.EditAction.ERASER);
			mBtnEraser.setSelected(true);
			mBtnPen.setBackgroundResource(R.drawable.ic_pen_selected);
			mBtnPenSize.setBackgroundResource(mPenSizeID);
		}
		private void onBtnPenClick(View v) {
			// Shows the colour choices while switching the canvas to pen.
			mCanvas.setEditMode(true);
			mQuickActionHandler.mPenQuickAction.show(v);
			mCanvas.setEditAction(VibeCanvas.EditAction.PEN);
			mBtnEraser.setSelected(false);
			mBtnPenSize.setBackgroundResource(mPenSizeID);
			changeBtnPenImage();
		}
		private void onBtnPenSizeClick(View v) {
			// Shows the size choices. The pen button goes back to its neutral icon.
			mCanvas.setEditMode(true);
			mQuickActionHandler.mPenSizeQuickAction.show(v);
			mBtnEraser.setSelected(false);
			mBtnPen.setBackgroundResource(R.drawable.ic_pen_selected);
			changeBtnPenSizeImage();
		}
		private void onBtnMarkerClick(View v) {

			// Shows the marker colours while switching the canvas to marker.
			mCanvas.setEditMode(true);

			mQuickActionHandler.mMarkerQuickAction.show(v);
			mCanvas.setEditAction(VibeCanvas.EditAction.MARKER);
			mBtnEraser.setSelected(false);
			mBtnPen.setBackgroundResource(R.drawable.ic_pen_selected);
			mBtnPenSize.setBackgroundResource(mPenSizeID);
			changeBtnMarkerImage();
		}
		private void onBtnModeCheckedChanged(View v) {
			// The mode toggle's checked state decides whether drawing mode is entered or left.
			if (mBtnModeToggle.isChecked())
				onModeChecked(v);
			else
				onModeUnChecked();
		}
		public void onModeChecked(View v) {
			// Entering drawing mode disables the go-to box, closes both drawers and swaps the
			// reading buttons for the drawing buttons.
			isTogglePenClicked = true;
			mETxtGoToPage.setEnabled(false);
			mCanvas.setEditMode(false);
			if (mDrawerHandler.mDrawer.isOpened())
				mDrawerHandler.mDrawer.animateClose();
			
			if(mVSmartSearchHandler.isDrawerOpened())
				mVSmartSearchHandler.toggleSearchDrawer();
			
			mBtnFontResize.setVisibility(View.GONE);
			mBtnBookmark.setVisibility(View.GONE);
			mBtnDrawer.setVisibility(View.GONE);
			mBtnModeToggle.setVisibility(View.GONE);
			mBtnSearch.setVisibility(View.GONE);
			mBtnEraser.setVisibility(View.VISIBLE);
			mBtnPen.setVisibility(View.VISIBLE);
			mBtnMarker.setVisibility(View.VISIBLE);
			mBtnPenSize.setVisibility(View.VISIBLE);

			// Selects the pen by default, which turns canvas editing back on and opens the colour
			// popup.
			onBtnPenClick(v);
			
			mWebView.defaultFontSize();
		}
		public void onModeUnChecked() {
			// Leaving drawing mode re-enables the go-to box and stops canvas editing.
			isTogglePenClicked = false;
			mETxtGoToPage.setEnabled(true);
			mCanvas.setEditMode(false);
			// The drawing is saved before the reading buttons come back.
			mVibeBook.saveDrawing(VibeReaderActivity.this);
			
			mBtnFontResize.setVisibility(View.VISIBLE);
			mBtnBookmark.setVisibility(View.VISIBLE);
			mBtnDrawer.setVisibility(View.VISIBLE);
			mBtnModeToggle.setVisibility(View.VISIBLE);
			mBtnSearch.setVisibility(View.VISIBLE);
			
			mBtnEraser.setVisibility(View.GONE);
			mBtnPen.setVisibility(View.GONE);
			mBtnMarker.setVisibility(View.GONE);
			mBtnPenSize.setVisibility(View.GONE);
			
			mBtnEraser.setSelected(false);
			mBtnPen.setSelected(false);
			mBtnMarker.setSelected(false);
			mBtnPenSize.setSelected(false);

		}
		private void onBtnBackClick(View v) {
			// Closes an open drawer or search drawer first. Otherwise it saves the auto bookmark
			// and finishes.
			if (mDrawerHandler.mDrawer.isOpened()) {
				mDrawerHandler.mDrawer.animateClose();
			} 
			else if(mVSmartSearchHandler.getSearchDrawer().isOpened()) {
				mVSmartSearchHandler.toggleSearchDrawer();
			}
			
			else {
				mVibeBook.saveAutoBookmark(getApplicationContext());
				finish();
			}
		}

	}

}
