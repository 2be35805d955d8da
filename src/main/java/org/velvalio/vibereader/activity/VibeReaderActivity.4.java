package org.velvalio.vibereader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.ArrayList;
import java.util.Scanner;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.TextbookExerciseDB;
import org.velvalio.vibereader.db.VibeExerciseDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.logic.VibeJSHandler;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeExercise;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibePBSNavPoint;
import org.velvalio.vibereader.model.VibePageSettings;
import org.velvalio.vibereader.model.VibePageStyle;
import org.velvalio.vibereader.model.VibePaginatedBook;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.view.VibeCanvas;
import org.velvalio.vibereader.view.VibePageSlider;
import org.velvalio.vibereader.view.VibeWebView;
import org.velvalio.vibereader.view.VibeWebViewClient;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class VibeReaderActivity extends Activity
{


	private static HeaderHandler mHeaderHandler;
	private static QuickActionHandler mQuickActionHandler;
	private static NoteHandler mNoteHandler;


	private VibeBook mVibeBook;
	private VibeShelfBook mVibeShelfBook;
	public VibePageSettings mPageSettings;
	private VibePageStyle mPageStyle;
	private VibeVSmartProfile mVSmartProfile;
	private static int base;


	private static VibeCanvas mCanvas;
	private static ArrayList<VibePBSNavPoint> mPBSNavPoints;

    private static VibePageSlider mPageSlider;

	private static TextView mTxtPage;
	private static ToggleButton mRecorder;


	private static VibeWebView mWebView;
	private static VibeWebView mVirtualWebviewSearch;
	private boolean isOffline = false;

    public void showPopUpQuickAction(float x, float y) {
        // The floating quick action popup is only used on API 11 to 14; other versions get a dialog
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            mPopUpView.setX(x);
            mPopUpView.setY(y);
            mQuickActionHandler.mPopUpQuickAction.show(mPopUpView);
        } else {
            showMenuNoteDialog();
        }
    }
    public void showMenuNoteDialog() {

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
        mNoteHandler.mMenuNoteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mNoteHandler.closeNote();
            }
        });
        mNoteHandler.mMenuNoteDialog.show();
    }

    private static int mPaginationHeight;
    private static EditText mETxtGoToPage;
    private static String mGoToPageText;

	private void setupPaginationViews() {

		mTxtPage = (TextView) findViewById(R.id.reader_page_text);
		mTxtPage.setTypeface(VibeFont.getNormalTypeFace(this));

		int textSize = (int) (base * 0.03);
		mTxtPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, 0, 0, (int) (base * 0.01));
		mTxtPage.setLayoutParams(params);

        mPaginationHeight =  textSize * 2;

        mETxtGoToPage = (EditText) findViewById(R.id.reader_page_goto_text);
        mETxtGoToPage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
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
                    refreshCanvas();
                    String text = mETxtGoToPage.getText().toString();
                    if (!text.trim().equalsIgnoreCase("")) {
                        try {
                            int pageNum = Integer.parseInt(text);
                            mVibeBook.goToPage(pageNum);
                        } catch (NumberFormatException nfe) {
                            refreshETxtGoToPageText();
                        } catch(Exception e){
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
	    mGoToPageText = text;
        mETxtGoToPage.setText(text);
    }

    public void refreshETxtGoToPageText() {
        mETxtGoToPage.setText(mGoToPageText);
    }

    public ToggleButton getBtnRecorder() {
        return mRecorder;
    }

    public void refreshCanvas() {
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

		mVirtualWebviewSearch = new VibeWebView(this, null);

		mWebView = (VibeWebView) findViewById(R.id.reader_web_page);

		WebSettings webSettings = mWebView.getSettings();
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

		mWebView.addJavascriptInterface(new VibeJSHandler(this, mVibeBook), "vrjs");
		mWebView.setWebViewClient(new VibeWebViewClient(mVibeBook, this, isOffline));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts from the page's scripts are used as commands for the reader
                Log.d("TEST", "***** JsAlert: " + message);
                result.confirm();
                if (message.contains("pbs show testaments")) {
                    String[] arrMessage = message.replace(" ", "").split(":");
                    pbsShowTestaments(arrMessage[1]);
                } else if (message.contains("play_audio")) {
                    String path = message.replace("play_audio:", "");
                    Log.d("TEST", "***** Path: " + path);
                    playInlineAudio(path);
                } else if (message.contains("Interactive Exercise")) {
                    try {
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



		int padding = (int) (base * 0.045);
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);

		if (!mVibeBook.isMagazine())
			params.setMargins(padding, padding, padding, padding);
		mWebView.setLayoutParams(params);

		ImageView imgBg = (ImageView) findViewById(R.id.reader_bg);
		mWebView.setWebViewBg(imgBg);
		Log.d("TEST", "PageColorID : " + mPageSettings.getPageBgColor());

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
                mWebView.setIsScrolled(false);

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
        int exId = user_input.nextInt();
        int score = user_input.nextInt();
        int totalItems = user_input.nextInt();
        String exerciseChaptername = TextbookExerciseDB.getExerciseChaptername(mVibeBook.getBookUUID() + "-exer" + exId + "-" + mVSmartProfile.getUserID());
        String exerciseDescription = mVibeBook.getFileName();
        JSONObject objScore = new JSONObject();
        objScore.put("user_id", mVSmartProfile.getUserID());
        objScore.put("book_uuid",  mVibeBook.getBookUUID());
        objScore.put("assessment_name", exerciseChaptername);
        objScore.put("assessment_description", exerciseDescription);
        objScore.put("score", String.valueOf(score));
        saveExerciseScore(objScore);
        insertExerciseData(mVibeBook.getChapterName(chapterNo), chapterNo, exId, score, totalItems);

        Log.d("TEST", "*** chapterNo = " + chapterNo + " exId = " + exId + " score = " + score + " totalItems = " + totalItems);
        final VibeDialog dialog = new VibeDialog(VibeReaderActivity.this);
        dialog.setTitleText(getString(R.string.title_exer_result));

        LayoutInflater layoutInflater = this.getLayoutInflater();
        View body = layoutInflater.inflate(R.layout.score_dialog, null);
        TextView message1 = (TextView) body.findViewById(R.id.score_message);
        TextView score1 = (TextView) body.findViewById(R.id.score_result);
        message1.setTypeface(VibeFont.getNormalTypeFace(this));
        score1.setTypeface(VibeFont.getNormalTypeFace(this));
        score1.setText(score + "/" + totalItems);


        dialog.setBody(body);
        dialog.setCancelable(false);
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
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showMotionSlider();
            }
        });
        dialog.show();

        loadExerciseTunes(score, totalItems);
    }

    private void saveExerciseScore(JSONObject obj) {
        String url = VibeConstants.getExerciseLink(VibeConstants.getAPIBaseURL(VibeReaderActivity.this));
        HttpClientHelper hch = new HttpClientHelper();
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
                Log.d("TEST", e.getMessage());
            }
        }, 0);
    }

    public void loadExerciseTunes(final int score, final int totalItem) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String soundFile = "";
                    float passingScore = totalItem / 2;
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
                    AssetFileDescriptor afd = getAssets().openFd("exercise_tones/" + soundFile);
                    long start = afd.getStartOffset();
                    long end = afd.getLength();
                    IntroPlayer.setDataSource(afd.getFileDescriptor(), start, end);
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
        VibeReaderDB.openDatabase();
        VibeExercise exercise = VibeExerciseDB.getExercisesByFileAndID(VibeReaderActivity.this, mVibeShelfBook, exId);
        if(exercise == null) {
            exercise = new VibeExercise(exId, chapterName, chapterId, score, totalItems);
            VibeExerciseDB.insertExercise(VibeReaderActivity.this, mVibeShelfBook,exercise );
            mVibeShelfBook.setTotalScore(mVibeShelfBook.getTotalScore() + score);
            mVibeShelfBook.setTotalItem(mVibeShelfBook.getTotalItem() + totalItems);

            mVibeShelfBook.setExercisesTaken(mVibeShelfBook.getExercisesTaken() + 1);
        } else { // Update Operation
            int score_diff = score - exercise.getScore();
            int new_score = mVibeShelfBook.getTotalScore() + score_diff;
            if (new_score < 0) {
                new_score = 0;
            }
            exercise.setScore(score);

            mVibeShelfBook.setTotalScore(new_score);

            VibeExerciseDB.updateExercise(VibeReaderActivity.this, exercise);
        }



        Log.d("TEST", "*** " + VibeShelfBookDB.updateScore(mVibeShelfBook));
        VibeReaderDB.closeDatabase();
    }


    private static View mPopUpView;

	private void setUpPBSData() {

		mPBSNavPoints = new ArrayList<VibePBSNavPoint>();
	}

    public ArrayList<VibePBSNavPoint> getPBSNavPointList() {
        return mPBSNavPoints;
    }


}
