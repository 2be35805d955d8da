package org.velvalio.vibereader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeChapter;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeSearchResult;
import org.velvalio.vibereader.view.VibeCanvas;
import org.velvalio.vibereader.view.VibeWebView;
import org.velvalio.vibereader.view.adapter.VibeSearchBookAdapter;
import org.velvalio.vsmart.R;

public class VibeReaderActivity extends Activity {
    private VibeBook mVibeBook;
    private static WebView mPopUpWebViewImage;
    private static ImageView mPopUpWebViewCloseBtn;
    private static SearchDrawerHandler mSearchDrawerHandler;
    // VARIABLES FOR SEARCH
    private static VibeSearchBookAdapter search_adapter;
    private ArrayList<VibeChapter> mVibeArrChapters;
    private ArrayList<VibeSearchResult> mVibeSearchResult;
    private static WebviewBackgroundSearch mSearchBook;
    private static VibeWebView mWebView;

    private org.velvalio.vsmart.module.textbook.SearchDrawerHandler mVSmartSearchHandler;
    
    
    /**
     * 
     * CLASS HANDLER FOR SEARCH DRAWER               
     * 
     */
    private class SearchDrawerHandler implements View.OnClickListener,
            SlidingDrawer.OnDrawerScrollListener {
        protected EditText mEditTxtSearch;
        protected Button mBtnSearch;
        protected SlidingDrawer mSearchDrawer;
        protected ExpandableListView mSearchChapterList;

        @Override
        public void onClick(View v) {
            if (mBtnSearch == v) {
                // Only an empty field is rejected; a field holding only spaces still starts a
                // search.
                if (!mSearchDrawerHandler.mEditTxtSearch.getText().toString().equalsIgnoreCase("")) {
                     mSearchDrawerHandler.setupChapterList();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            mSearchDrawerHandler.mEditTxtSearch.getWindowToken(), 0);
                    Handler handler = new Handler();
                    // The search runs one second after the keyboard is hidden, and it reads the
                    // field when it runs, not at click time, so an edit made within that second is
                    // what gets searched.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mSearchBook.loadSearch(mSearchDrawerHandler.mEditTxtSearch.getText()
                                    .toString());

                        }
                    }, 1000);
                } else {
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
            // Rebuilds the result adapter from the book's TOC on every search, so results from
            // earlier searches are not kept.
            Log.d("TeST", "-------> CHAPTERS COUNT : " + mVibeBook.getTOCList().size());

            try {
                mVibeSearchResult = new ArrayList<VibeSearchResult>();
                mVibeArrChapters = new ArrayList<VibeChapter>();

                // The empty list made above is replaced by the book's own TOC list, so the adapter
                // and the click listener read search results from the same chapter objects.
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

                                            // groupPosition picks the chapter and childPosition
                                            // picks one of that chapter's search results. Its
                                            // index is the TOC entry to load, and its left offset
                                            // is the scroll target used below.
                                            int mCurrChapter = mVibeArrChapters.get(groupPosition)
                                                    .getSearchresult().get(childPosition).getIndex();
                                            mVibeBook.onLoadPageByTOC(mCurrChapter);
                                            Thread.sleep(1000);
                                            int mVibeLeftOffSet = mVibeArrChapters.get(groupPosition)
                                                    .getSearchresult().get(childPosition).getLeftOffset();

                                            // escape the search text so it stays inside the JS string literal
                                            mWebView.loadUrl("javascript:SearchWord('"
                                                    + mEditTxtSearch.getText()
                                                            .toString().replace("\\", "\\\\").replace("'", "\\'") + "')");

                                            Thread.sleep(1000);

                                            mWebView.loadUrl("javascript:scrollToPage("
                                                    + mVibeLeftOffSet + ")");

                                            mSearchDrawerHandler.mSearchDrawer.animateClose();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }).start();

                        // Returning false leaves the child click unconsumed, so the list still
                        // applies its default handling.
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TEST", "ERROR: " + e.toString());
            }
        }

    }

    public class GUIHandler extends Handler {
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
                // Exceptions from the book callbacks are logged and dropped so the handler keeps
                // processing later messages.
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
                    // For MSG_SAVE_NOTE, msg.obj must be a String holding a decimal note id;
                    // anything else makes parseInt throw here.
                    int note_id = Integer.parseInt((String) msg.obj);
                    saveNote(note_id);
                    break;

                case MSG_OPEN_POP_UP:
                    // The quick-action popup is placed 20 px right of and 50 px below the canvas
                    // position, e.g. a canvas at (100, 300) gives (120, 350).
                    showPopUpQuickAction(
                            mCanvas.getX() + 20,
                            mCanvas.getY() +
                                    50);
                    break;
                    
                case MSG_UPDATE_GO_TO_PAGE_TEXT:
                    // For this message msg.obj must also be a decimal String. A value of -1 clears
                    // the go-to-page field and leaves the page slider where it is.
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
        Dialog mDialog;
        EditText mETxtNote;
        VibeDialog mMenuNoteDialog;
        TextView mTxtCancel;
        TextView mTxtSave;
        View mViewNote;

        @Override
        public void onClick(View v) {
            // Save and cancel both make the note text read-only again; only a click elsewhere in
            // the note enables editing.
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
            VibeBook book = mVibeBook;
            if (book.getCurrentNote() == null) {
                // new note: ask the page for the selected word id first
                mWebView.loadUrl("javascript:getVibeWordId()");
            } else {
                book.updateNote(VibeReaderActivity.this, mETxtNote.getText().toString());
            }
            // The external note is sent for both new and updated notes, and only then are the note
            // dialog and the quick-action popup closed.
            saveEvernote();
            closeNote();
            mQuickActionHandler.mPopUpQuickAction.dismiss();
        }

        /**
         * Uses the note field's window token, so the keyboard is hidden before the dialog is
         * cancelled. Clearing the current note makes the next save take the new-note path in
         * saveNote.
         */
        private void closeNote() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mETxtNote.getWindowToken(), 0);
            mDialog.cancel();
            mVibeBook.setCurrentNote(null);
            // Without a menu note dialog, the highlighted text in the page stays as it is.
            if (mMenuNoteDialog != null) {
                mMenuNoteDialog.dismiss();
                mWebView.loadUrl("javascript:clearHighlightedText()");
            }
        }

        /**
         * Sends the note text with the book title as the title and three tags: book title, a fixed
         * reader label and the current chapter's name. If no app handles the action, a toast is
         * shown and nothing else changes.
         */
        public void saveEvernote() {
            VibeBook book = mVibeBook;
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

        double widpartiton = size.x * 0.3;
        double heightpartiton = size.y;
        // The face image is square, with each side 30% of the display width, e.g. 1080 px wide
        // gives 324 x 324.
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
        // Text size is 4.5% of the display height in pixels, e.g. 1920 px tall gives 86 px.
        txtEmotion.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (heightpartiton * 0.045));

        imgFace = (ImageView) emotion_dialog_view
                .findViewById(R.id.imgFace);
        imgFace.setImageResource(R.drawable.survey_neutral);
        imgFace.setLayoutParams(parems);

        SeekBar SeekBarBrigness = (SeekBar) emotion_dialog_view
                .findViewById(R.id.sb_emotionslider);
        // The slider runs 0 to 6 and starts at 3, which matches the neutral face and label set
        // above.
        SeekBarBrigness.setMax(6);
        SeekBarBrigness.setProgress(3);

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

                        // Positions 0 to 2 are red, 3 is yellow, 4 and 5 are green and 6 is blue.
                        // Each case clears the old filter before tinting the bar.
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
        // Submit only dismisses the dialog.
        mDialog.setNeutralBtn("Submit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    public void toggleSearchDrawer() {
        // This only ever closes the drawer; when it is already closed nothing happens.
        if (mVSmartSearchHandler.getSearchDrawer().isOpened()) {
            mVSmartSearchHandler.toggleSearchDrawer();
        }
    }
    
    public void showWebViewImagePreview(String imgUri) {
        // The image URI is HTML-encoded so a quote in it cannot end the src attribute. The table
        // and table-cell display centres the image both vertically and horizontally.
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
        // Uses the static preview view, so setupWebViewImagePreview must have run first.
        mPopUpWebViewImage.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
        mPopUpWebViewImage.setVisibility(View.VISIBLE);
        mPopUpWebViewCloseBtn.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebViewImagePreview() {
        mPopUpWebViewImage = (WebView) findViewById(R.id.reader_popupWebView);

        mPopUpWebViewImage.getSettings().setJavaScriptEnabled(true);
        mPopUpWebViewImage.getSettings().setSupportZoom(true);
        mPopUpWebViewImage.getSettings().setBuiltInZoomControls(true);
        mPopUpWebViewImage.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        mPopUpWebViewImage.getSettings().setLoadWithOverviewMode(true);
        mPopUpWebViewImage.getSettings().setUseWideViewPort(true);
        mPopUpWebViewImage.setBackgroundColor(Color.WHITE);
        mPopUpWebViewImage.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        
        mPopUpWebViewCloseBtn = (ImageView) findViewById(R.id.reader_popupWebView_close);
        mPopUpWebViewCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading an empty document before hiding means the old image is not shown when
                // the preview opens again.
                mPopUpWebViewImage.loadDataWithBaseURL(null, "<html></html>", "text/html", "utf-8", null);
                mPopUpWebViewImage.setVisibility(View.GONE);
                mPopUpWebViewCloseBtn.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The auto bookmark is saved each time the activity stops, and this is skipped when no
        // book has been set.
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

        // A page number at or past the current page count means the view has run beyond the
        // chapter's last page.
        if (pageNo >= mVibeBook.getCurrentPageSize()) {
            // go back to highest chapter page
            mWebView.snapBackToLast();
        }
    }

    private ImageView imgFace;
    private TextView txtEmotion;
    double x, y;

    private static QuickActionHandler mQuickActionHandler;
    private static VibeCanvas mCanvas;
}
