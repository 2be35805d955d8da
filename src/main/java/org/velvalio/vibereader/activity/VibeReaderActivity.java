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

/**
 * Reader activity that displays a book together with its header toolbar,
 * drawers, annotation tools and media views.
 */
public class VibeReaderActivity extends Activity{
	public static String						readerErrorMsg;
	
	private Dialog								pageSettingsDialog;
	
	private int									brightnessValue;
	int											curBrightnessValue;
	private SeekBar								sbBrightness,
												sbFontSize;
	private int									fontStyleChoose;
	private int									btn_size, margin;
	
	private LinearLayout						lSerif, lSans, lDef, lBold;
	
	private ToggleButton						tbtn_bg_white, tbtn_bg_black, tbtn_bg_sepia;
	
	private VibeVSmartProfile					mVSmartProfile;
	
	private VibeBook							mVibeBook;
	private static VibeCanvas					mCanvas;
	private VibeShelfBook						mVibeShelfBook;
	private ArrayList<VibeChapter>				mVibeArrChapters;
	private ArrayList<VibeShelfBook>			mVibeShelfBooks;
	private ArrayList<VibeSearchResult>			mVibeSearchResult;
	private static ArrayList<VibePBSNavPoint>	mPBSNavPoints;

	private RelativeLayout						mParent;
	private static ImageView					mPopUpWebViewCloseBtn;
	private static int							mPaginationHeight;

	private static VibeWebView					mWebView, mVirtualWebviewSearch;
	private static WebviewBackgroundSearch		mSearchBook;
	private static VibeSearchBookAdapter		search_adapter;
	private static WebView						mPopUpWebView;
	private static WebView						mPopUpWebViewImage;
	private static View							mPopUpView;
	
	private String								mBase_URL;

	private static ToggleButton					mPlayer, mRecorder;
	private static TextView						mTxtPage;
	
	public VibePageSettings						mPageSettings;
	
	private static EditText						mETxtGoToPage;
	private static String						mGoToPageText;
	private static HeaderHandler				mHeaderHandler;
	
	private static NoteHandler					mNoteHandler;
	private static SearchDrawerHandler 			mSearchDrawerHandler;
	private static DrawerHandler				mDrawerHandler;
	private static VibePageSlider				mPageSlider;
	private static QuickActionHandler			mQuickActionHandler;
	private static GUIHandler					mGUIHandler;
	
	private int									mFontSize;
	private String								mFontWeight;
	private String								mFontColor;
	private String								mFontBgColor;
	private String								mFontFamily;
	private VibePageStyle						mPageStyle;
	private SharedPreferences					mSharedPreferences;

	private static int							orientation;
	private static int 							base; 						// device resolution 
	private int 								mHeaderHeight;				// Header measurement
	private int									mCurrFontSize;
	
	private int									mPenSizeID;
	private boolean 							isTogglePenClicked = false;
	
	private VibeCanvas.PenSize					mPenSize;
	private	int									mPageColorId = R.color.color_white;
	private int									mHeaderColor = R.color.color_white;
	
	private org.velvalio.vsmart.module.textbook.SearchDrawerHandler mVSmartSearchHandler;
	
	DisplayMetrics dm  = new DisplayMetrics();
	double x, y;
	double screenInches;
	
	private Handler 							mHandler = new Handler();
	
	private RelativeLayout						mVideoViewParent;
	private VideoView 							mVideoView;
	
	private VibeVideoBackground					mVideoBackground;
	
	private boolean								isOffline = false;
	
	private ImageView							imgFace;
	private TextView							txtEmotion;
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
		// setup catches its own exceptions, so this handler mainly covers inflating the layout.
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
		// setupGlobalData must run before setupBaseMeasurementRef, which reads the screen size.
		// setupData must run before setupBook, which parses the shelf book taken from the intent.
		// base and mVibeBook must both be set before setupHeaderViews. setupSearchDrawerViews
		// hands mWebView and mVibeBook to the search handler as they are at that moment.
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
			showErrorDialog();
		}
	}
	
	private void setupGlobalData(){
		// Stores this instance globally, so the most recently created reader replaces any earlier
		// one.
		VibeGlobalData.mVibeReaderActivity = this;
		VibeGlobalData.mScreenHeight = VibeGUIUtility.getScreenHeight(getApplicationContext());
		VibeGlobalData.mScreenWidth = VibeGUIUtility.getScreenWidth(getApplicationContext());
		
		// Only screens below 800 px in both dimensions are locked to portrait. For example,
		// 480x800 is not locked, because its height is not below 800.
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
		// Falls back to -1 when the brightness setting cannot be read.
		curBrightnessValue = Settings.System.getInt(
			    getContentResolver(), 
			    Settings.System.SCREEN_BRIGHTNESS, -1);
		
		mParent = (RelativeLayout) findViewById(R.id.reader_layout_parent);		
		mParent.setVisibility(View.VISIBLE);
		
		mBase_URL = VibeConstants.getAPIBaseURL(this);
	}	
	
	private void setupData(){
		mVSmartProfile = new VibeVSmartProfile(this);
		
		//getting the list of book from local database
		VibeShelfBookDB.openDatabase();
		// The user ID must be numeric, because a non-numeric value throws here and setup stops. If
		// the query throws, closeDatabase is not reached.
		mVibeShelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer
				.parseInt(mVSmartProfile.getUserID()));
		VibeShelfBookDB.closeDatabase();
		
		mVibeShelfBook = (VibeShelfBook) getIntent().getSerializableExtra(
			"shelf_book_to_read");
		
		mSharedPreferences = this.getSharedPreferences(
			"VibeReaderPreferences", MODE_PRIVATE);
		
		mPageSettings = new VibePageSettings(this);
		mPageStyle = new VibePageStyle(
				mPageSettings.getFontFamily(), mPageSettings.getFontWeight(),
				mPageSettings.getFontColor(), mPageSettings.getFontBackgroundColor()
		);
		// A user ID of "-2" marks offline use. It also parses as the integer -2 above.
		if(mVSmartProfile.getUserID().equalsIgnoreCase("-2"))
			isOffline = true;
	}

	/**
	 * Sends the exercises of the book that are not opened yet to the web view,
	 * so that they get locked for students.
	 */
	public void setuplockinoutData() throws Exception {
		Log.d("TEST", "BOOK UUID: " + mVibeBook.getBookUUID());
		String position = mVSmartProfile.getPosition();
		// Runs only for books with the exercise-lock property and for users whose position is
		// "student" in any letter case. Requires mVibeBook and mWebView to be set.
		if(mVibeBook.hasExerLockProperty() && position.equalsIgnoreCase("student") && !getLockinoutData(mVibeBook.getBookUUID()).equals(null)){
			Log.d("TEST5", "LOCKINOUT DATA SIZE: " + 
					getLockinoutData(mVibeBook.getBookUUID()).size());
			
			ArrayList<ExerciseModel> tempList = TextbookExerciseDB.getAllExercisesByBookname(this, mVibeBook.getBookUUID());
			
			JSONArray lockinout_data = new JSONArray();
			
			// Only exercises not yet opened are sent, so isOpened is always 0 in the output, e.g.
			// [{"exer_id":"ex3","isOpened":0}].
			for(ExerciseModel mModel : tempList){
				if(!mModel.isOpened()){
    				JSONObject jsonDomain = new JSONObject();
    			
    				// The href must contain '#'. The segment after the first '#' becomes the id,
    				// e.g. "ch1.xhtml#ex3" gives "ex3". An href without '#' throws
    				// ArrayIndexOutOfBoundsException.
    				jsonDomain.put("exer_id", mModel.getHref().split("#")[1]);
    				jsonDomain.put("isOpened", (mModel.isOpened())? 1 : 0);
    				lockinout_data.put(jsonDomain);
				}
			}
			Log.d("TEST5", lockinout_data.toString());
			
			// The array is passed to lockExercise as a single-quoted JavaScript string literal.
			mWebView.loadUrl("javascript:lockExercise('"+lockinout_data.toString()+"', false)");
		}
	}
	
	/**
	 * Load book data here.
	 */
	private void setupBook(){
		Log.d("METADATA", "[VIBEREADERACTIVITY setupBook]");
		mVibeBook = VibeParser.parseBookData(this, mVibeShelfBook);
		
		// Both orientations clear the request. This runs after setupGlobalData, so it replaces any
		// portrait lock set there for small screens.
		if(mVibeBook.getBookOrientation() == VibeBook.Orientation.PORTRAIT){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			
		} else if(mVibeBook.getBookOrientation() == VibeBook.Orientation.LANDSCAPE){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
	
	private void setupBaseMeasurementRef(){
		// base is the screen width in portrait and the height otherwise. For example, a portrait
		// screen 800 px wide gives base 800. All header sizes are derived from it.
		base = 0;                                                    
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
		// Must run before any sendHandlerMsg call. mGUIHandler is static and is replaced each time
		// setup runs.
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
	
	/**
	 * Same slide-in as slideViewRight(), but applied to the given view instead of the web view.
	 */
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
		Message msg = new Message();
		msg.what = msgValue;
		msg.obj = msgObj;
		// Throws NullPointerException if setupGUIHandler has not run yet.
		mGUIHandler.sendMessage(msg);
	}

	private void setupSearchDrawerViews() {		
		// FOR VMS
		mVSmartSearchHandler = new org.velvalio.vsmart.module.textbook.SearchDrawerHandler(this, mWebView, mVibeBook);
		
	}
	
	
	private void setupHeaderViews(){
		// With base 800: the header is 80 px, the title text 24 px and the buttons 50 px. The
		// horizontal margin is 13 px (13.6 truncated), the top margin 10 px and the bookmark 64x80
		// px.
		mHeaderHandler = new HeaderHandler();		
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
		mHeaderHandler.mHeaderLayout = (RelativeLayout) findViewById(R.id.mainReaderLayout);		
		mHeaderHandler.mHeaderLayout.setLayoutParams(headerLayout);
		
		/** Back button */
		RelativeLayout.LayoutParams btnBackLyt = new RelativeLayout.LayoutParams(btn_size, btn_size);
		btnBackLyt.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The top margin is 20% of the header height, e.g. 16 px for an 80 px header.
		btnBackLyt.setMargins(margin, (int)(mHeaderHeight * 0.2), 0, 0);
	
		mHeaderHandler.mBtnBack = (Button)findViewById(R.id.reader_btn_back);
		mHeaderHandler.mBtnBack.setLayoutParams(btnBackLyt);
		mHeaderHandler.mBtnBack.setOnClickListener(mHeaderHandler);
		
		/** Title */
		RelativeLayout.LayoutParams txtTitleLyt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		txtTitleLyt.addRule(RelativeLayout.RIGHT_OF, R.id.reader_btn_back);
		
		mHeaderHandler.mTxtTitle = (TextView) findViewById(R.id.reader_txt_title);
		//apply typeface when SDK is below 14
		if (Build.VERSION.SDK_INT < 14) mHeaderHandler.mTxtTitle.setTypeface(VibeFont.getNormalTypeFace(this));
		mHeaderHandler.mTxtTitle.setLayoutParams(txtTitleLyt);
		mHeaderHandler.mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		String txtTitle = null;
		// Titles longer than 26 characters are cut to 26 plus "...". For example, a 30-character
		// title shows as 29 characters.
		if(mVibeBook.getTitle().length() > 26)
			txtTitle = mVibeBook.getTitle().substring(0,26) + "...";
		else 
			txtTitle =mVibeBook.getTitle();
		
		mHeaderHandler.mTxtTitle.setText(txtTitle);
		
		/** Search book */
		android.widget.RelativeLayout.LayoutParams btnSearchLyt = new RelativeLayout.LayoutParams(btn_size, btn_size);
		// The search, font resize, mode and drawer buttons form a chain of LEFT_OF rules ending at
		// the bookmark button. Removing or renaming a view id in the chain detaches the buttons to
		// its left.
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
		// The bookmark is sized from txtTitlePercent and bookmarkSize rather than btn_size, and
		// has no top margin.
		btnBookmarkLyt.setMargins(0, 0, margin, 0);
		btnBookmarkLyt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		
		mHeaderHandler.mBtnBookmark = (ImageButton) findViewById(R.id.reader_btn_bookmark);
		mHeaderHandler.mBtnBookmark.setLayoutParams(btnBookmarkLyt);
		mHeaderHandler.mBtnBookmark.setOnClickListener(mHeaderHandler);
		
		
		/** Eraser button */
		
		RelativeLayout.LayoutParams btnEraserLyt = new RelativeLayout.LayoutParams(btn_size, btn_size);
		// A second chain runs pen size, pen, marker and eraser. It is anchored on this button,
		// which is also aligned to the parent's right edge like the bookmark.
		btnEraserLyt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnEraserLyt.setMargins(0, bookmarkVerticalMarginPx, margin, 0);
		
		mHeaderHandler.mBtnEraser = (ToggleButton) findViewById(R.id.reader_btn_eraser);
		mHeaderHandler.mBtnEraser.setLayoutParams(btnEraserLyt);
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
}
