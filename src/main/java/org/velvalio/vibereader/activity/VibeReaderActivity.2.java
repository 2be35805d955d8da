package org.velvalio.vibereader.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.io.IOException;
import java.util.ArrayList;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeChapter;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeSearchResult;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.util.VibeAudioPlayerUtility;
import org.velvalio.vibereader.util.VibeRecorderUtility;
import org.velvalio.vibereader.view.VibeCanvas;
import org.velvalio.vibereader.view.VibePageSlider;
import org.velvalio.vibereader.view.VibeRecorderAnimation;
import org.velvalio.vibereader.view.VibeWebView;
import org.velvalio.vibereader.view.adapter.VibeSearchBookAdapter;
import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;

/**
 * Reader screen. Its drawer, page slider, audio toggles and font, pen and pen-size popups are
 * sized from the static base value and driven by the open mVibeBook.
 */
public class VibeReaderActivity extends Activity {
	// Surface
	private static int base;

	// Drawer
	private static DrawerHandler mDrawerHandler;
	/**
	 * These fields are static, so every instance shares them and they hold whatever the most
	 * recent setup call assigned.
	 */
	private static QuickActionHandler mQuickActionHandler;
	private static VibePageSlider mPageSlider;

	// Tools and Toolbars
	private static VibeWebView mWebView;
	private static ToggleButton mPlayer, mRecorder;
	private SharedPreferences mSharedPreferences;
	private int mPenSizeID;
	private VibeCanvas.PenSize mPenSize;
	/**
	 * Static like the fields above. LoadResult calls notifyDataSetChanged on it, so it must be
	 * assigned before any result arrives.
	 */
	private static VibeSearchBookAdapter search_adapter;
	/**
	 * Stays null until setindex runs. LoadResult appends to it without a null check.
	 */
	private ArrayList<VibeSearchResult> mVibeSearchResult;
	private ArrayList<VibeChapter> mVibeArrChapters;
	private int indexResult;

	private VibeBook mVibeBook;
	private VibeShelfBook mVibeShelfBook;

    /**
     * Every size here comes from base, so base must be set before this runs; with base 0 every
     * view gets zero size. With base 800: drawer 680 wide, top margin 80, icon 36, tab width 80,
     * title text 25, padding 15.
     */
    private void setupDrawerViews() {
        int drawerWidth = (int) (base * 0.85);
        int drawerMarginTop = (int) (base * 0.10);
        int imgSize = (int) (base * 0.045);
        // Truncation happens before the doubling, so the result is always even. With base 810,
        // 40.5 becomes 40, giving 80 rather than 81.
        int imgSizeDouble = (int) (base * 0.05) * 2;
        // The value is truncated twice. With base 800, 320 * 0.08 = 25.6, which gives 25.
        int mTocListTextViewSize = (int) ((int) (base * 0.4) * 0.08);
        int paddingSize = (int) ((base) * 0.01875);

        // A height of -1 is MATCH_PARENT, so the drawer spans the full height below its top
        // margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(drawerWidth, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, drawerMarginTop, 0, 0);

        // drawer
        mDrawerHandler = new DrawerHandler();
        mDrawerHandler.mDrawer = (SlidingDrawer) findViewById(R.id.reader_drawer);
        mDrawerHandler.mDrawer.setLayoutParams(params);
        mDrawerHandler.mDrawer.setOnDrawerScrollListener(mDrawerHandler);

        // Drawer elements
        mDrawerHandler.mListTOC = (ListView) findViewById(R.id.reader_toc_list);
        mDrawerHandler.mListTOC.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // This single params object is shared by all nine tab layouts, so changing it later
        // changes all of them.
        LinearLayout.LayoutParams listparams1 = new LinearLayout.LayoutParams(imgSizeDouble, -1);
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
        // The audio button is half as wide as the other tabs. With an icon size of 36, it is 18
        // wide and 36 tall.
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


    /**
     * mVibeBook must be non-null here. The slider gets the book before its maximum is set, and it
     * starts hidden.
     */
    private void setupPageSlider() {
        // Fetch resource
        mPageSlider = (VibePageSlider) findViewById(R.id.reader_page_slider);

        mPageSlider.setVibeBook(mVibeBook);

        mPageSlider.setVisibility(View.INVISIBLE);
        mPageSlider.setMax(mVibeBook.getMaxSliderValue());
    }

	/**
	 * This resets only the chapter index. Results already collected stay in mVibeSearchResult.
	 */
	public void clearindex() {
		indexResult = 0;
	}

	/**
	 * This starts a fresh result list that later LoadResult calls fill. It must run before them,
	 * because the list is null until then. mVibeArrChapters must also be set, since its size is
	 * logged here.
	 */
	public void setindex(int index) {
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
		// The worker thread only posts to the UI thread. Both the list change and
		// notifyDataSetChanged therefore run on the main thread, in the order the calls were
		// posted.
		new Thread(new Runnable() {
			public void run() {		
				runOnUiThread(new Runnable() {
					public void run() {
						
						mVibeSearchResult.add(new VibeSearchResult(chaptername, snippet, bookmarkoffset,
								mypageoffsetLeft, mypageoffsetTop, index));
						// The same growing list is reassigned to the chapter at indexResult each
						// time. indexResult must be a valid index into mVibeArrChapters.
						mVibeArrChapters.get(indexResult).setSearchresult(mVibeSearchResult);
						search_adapter.notifyDataSetChanged();	
						
					}
				});
			}
		}).start();
	}

    private void setupAudioButton() {
        // With base 800, each toggle is 50 square with an 8 right margin.
        int size = (int) (base * 0.0625);
        RelativeLayout.LayoutParams recorderLayoutParams = new RelativeLayout.LayoutParams(size, size);
        recorderLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        recorderLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The recorder sits above the page slider, and the player is stacked above the recorder.
        // Renaming either id breaks this chain.
        recorderLayoutParams.addRule(RelativeLayout.ABOVE, R.id.reader_page_slider);
        recorderLayoutParams.setMargins(0, 0, (int) (base * 0.01), 0);
        mRecorder = (ToggleButton) findViewById(R.id.reader_btn_audio_recorder);
        mRecorder.setLayoutParams(recorderLayoutParams);
        mRecorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Both handlers read isChecked() from the button rather than the callback
                // argument. Calling setChecked elsewhere therefore also runs them.
                onBtnModeRecorderCheckedChanged();
            }
        });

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
		// Playback and recording are never left running together; starting playback first stops
		// any recording.
		if(mPlayer.isChecked()) {

			if (VibeRecorderUtility.isRecording()) {
				VibeRecorderUtility.stopRecording(mVibeBook);
				VibeRecorderAnimation.stopAnimation();
				mRecorder.setBackgroundResource(R.drawable.ic_record);
				// This fires the recorder's listener, which runs its stop branch as well.
				mRecorder.setChecked(false);
			}

			// The file path is the audio directory constant joined with the book's current audio
			// file name.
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
		// If startRecording throws IOException, the stack trace is printed and the toggle stays
		// checked without the animation starting.
		VibeBook vibeBook = mVibeBook;
		if(mRecorder.isChecked()) {
			try {

				if (VibeAudioPlayerUtility.isPlaying()) {
					VibeAudioPlayerUtility.stopAudio();
					// This fires the player's listener, which calls stopAudio again and clears the
					// book's now-playing flag.
					mPlayer.setChecked(false);
				}

				if (vibeBook.isPlayerPlaying()) {
					vibeBook.deleteAudio(this);
				}
				
				// The font size is reset to default before recording starts.
				mWebView.defaultFontSize();

				VibeRecorderUtility.startRecording(mVibeShelfBook, mVibeBook);

				VibeRecorderAnimation.animateNow(mRecorder, R.anim.animation_recorder);

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			VibeRecorderUtility.stopRecording(mVibeBook);
			VibeRecorderAnimation.stopAnimation();
			mRecorder.setBackgroundResource(R.drawable.ic_record);
			
		}
	}

    private void setupFontQuickAction() {
        ActionItem nextItem;
        ActionItem prevItem;
        ActionItem finishItem;
        // This creates the handler that setupPenQuickAction and setupPenSizeQuickAction write
        // into, so this method must run before both.
        mQuickActionHandler = new QuickActionHandler();

        // Narrow screens show icons only
        if (VibeGlobalData.mScreenWidth < 500) {
            nextItem = new ActionItem(1, getResources().getDrawable(
                    R.drawable.btn_font_inc_f1));
            prevItem = new ActionItem(2, getResources().getDrawable(
                    R.drawable.btn_font_dec_f1));
            finishItem = new ActionItem(3, getResources().getDrawable(
                    R.drawable.btn_font_def_f1));
        } else {
            nextItem = new ActionItem(1, getString(R.string.button_increase),
                    getResources().getDrawable(R.drawable.btn_font_inc_f1));
            prevItem = new ActionItem(2, getString(R.string.button_decrease),
                    getResources().getDrawable(R.drawable.btn_font_dec_f1));
            finishItem = new ActionItem(3, getString(R.string.button_default),
                    getResources().getDrawable(R.drawable.btn_font_def_f1));
        }

        // The font items are sticky, unlike the pen and pen-size items.
        nextItem.setSticky(true);
        prevItem.setSticky(true);
        finishItem.setSticky(true);

        mQuickActionHandler.mFontQuickAction = new QuickAction(VibeReaderActivity.this, 0, true);
        mQuickActionHandler.mFontQuickAction.addActionItem(nextItem, R.layout.action_item_horizontal);
        mQuickActionHandler.mFontQuickAction.addActionItem(prevItem, R.layout.action_item_horizontal);
        mQuickActionHandler.mFontQuickAction.addActionItem(finishItem, R.layout.action_item_horizontal);
        mQuickActionHandler.mFontQuickAction.setOnActionItemClickListener(mQuickActionHandler);
    }
	
    /**
     * The colour ids 7–9 and 13–17 are distinct from the font ids 1–3 and the size ids 18–22. All
     * three popups share mQuickActionHandler as their listener.
     */
    private void setupPenQuickAction() {
        // Black button
        ActionItem blackItem = new ActionItem(7, getResources().getDrawable(
                R.drawable.ic_pen_item_black));
        // Blue button
        ActionItem blueItem = new ActionItem(8, getResources().getDrawable(
                R.drawable.ic_pen_item_blue));
        // Red button
        ActionItem redItem = new ActionItem(9, getResources().getDrawable(
                R.drawable.ic_pen_item_red));
        // White button
        ActionItem whiteItem = new ActionItem(13, getResources().getDrawable(
                R.drawable.ic_pen_item_white));
        // Yellow button
        ActionItem yellowItem = new ActionItem(14, getResources().getDrawable(
                R.drawable.ic_pen_item_yellow));
        // Orange button
        ActionItem oarngeItem = new ActionItem(15, getResources().getDrawable(
                R.drawable.ic_pen_item_orange));
        // Pink button
        ActionItem pinkItem = new ActionItem(16, getResources().getDrawable(
                R.drawable.ic_pen_item_pink));
        // Green button
        ActionItem greenItem = new ActionItem(17, getResources().getDrawable(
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
        mQuickActionHandler.mPenQuickAction.setOnActionItemClickListener(mQuickActionHandler);
    }

    private void setupPenSizeQuickAction() {
        // mSharedPreferences must be initialised before this call. The stored value is a drawable
        // resource id, and resource ids can change between builds. Any value that matches no case
        // falls back to SIZE_1, which is also the default when nothing is stored.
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
        ActionItem size1Item = new ActionItem(18, "3.0",
                getResources().getDrawable(R.drawable.ic_pen_ball_1));
        // Size 2 button
        ActionItem size2Item = new ActionItem(19, "6.0",
                getResources().getDrawable(R.drawable.ic_pen_ball_2));
        // Size 3 button
        ActionItem size3Item = new ActionItem(20, "9.0",
                getResources().getDrawable(R.drawable.ic_pen_ball_3));
        // Size 4 button
        ActionItem size4Item = new ActionItem(21, "12.0",
                getResources().getDrawable(R.drawable.ic_pen_ball_4));
        // Size 5 button
        ActionItem size5Item = new ActionItem(22, "15.0",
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
        mQuickActionHandler.mPenSizeQuickAction.setOnActionItemClickListener(mQuickActionHandler);
    }
}
