package org.velvalio.vibereader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.VibeFileManager;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeNote;
import org.velvalio.vibereader.model.VibePBSNavPoint;
import org.velvalio.vibereader.util.VibeAudioPlayerUtility;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vibereader.view.VibeCanvas;
import org.velvalio.vibereader.view.VibeVideoBackground;
import org.velvalio.vibereader.view.VibeWebView;
import org.velvalio.vsmart.R;

@SuppressWarnings("deprecation")
public class VibeReaderActivity extends Activity {

	// header layout
	private static HeaderHandler mHeaderHandler;

	// drawer
	private static DrawerHandler mDrawerHandler;

	// search drawer
	private org.velvalio.vsmart.module.textbook.SearchDrawerHandler mVSmartSearchHandler;

	// pagination
	private static int mPaginationHeight;

	// note dialog
	private static NoteHandler mNoteHandler;

	// pop-up related
	private static WebView mPopUpWebView;
	private static ImageView mPopUpWebViewCloseBtn;

	// canvas related
	private static int base;
	private static VibeCanvas mCanvas;
	private VibeCanvas.PenSize mPenSize;

	// main webview
	private static VibeWebView mWebView;

	// video view
	private VibeVideoBackground mVideoBackground;
	private RelativeLayout mVideoViewParent;
	private VideoView mVideoView;

	// PBS navigation
	private static ArrayList<VibePBSNavPoint> mPBSNavPoints;

	// misc.
	private RelativeLayout mParent;
	private VibeBook mVibeBook;
	private VibeVSmartProfile mVSmartProfile;
	private boolean isTogglePenClicked = false;

	private void pbsShowTestaments(final String sortOrder) {
		// Item 0 maps to the "old" filter and item 1 to "new"; pbsShowBooks relies on these
		// lower-case values.
		CharSequence[] testaments = { "Old Testament", "New Testament" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_menu_generic);
		builder.setTitle("Testaments");
		builder.setItems(testaments, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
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
		// Filters match by case-insensitive substring on the stored values, so sortOrder and
		// testament must be passed in lower case. bookNames and bookHrefs are filled in step, so a
		// clicked position indexes the matching href.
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
				InputStream htmlStream = VibeFileManager.getZipInputStream(
						mVibeBook, s1, mVSmartProfile.getUName());
				// A null stream means the archive has no such entry, so the request falls through
				// to the WebView's own loading.
				if (htmlStream != null) {
					// Null MIME type and encoding hand the raw archive stream to the WebView as it
					// is.
					return new WebResourceResponse(null, null, htmlStream);
				} else {
					return super.shouldInterceptRequest(view, url);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// mailto, http and https links open in an outside app and return true, so the
					// pop-up does not load them. Any other scheme returns false and loads in the
					// pop-up. A scheme that java.net.URL cannot parse lands in the catch and also
					// returns false.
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
		mPopUpWebViewCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing hides both the pop-up and its button, then calls onCompare on the book.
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
		if (showInCenter) {
			dialog = new Dialog(this, R.style.PopupWebviewDialog);
		} else {
			dialog = new Dialog(this);
		}

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		dialog.setContentView(R.layout.reader_popup_webview);
		WebView webView = (WebView) dialog.findViewById(R.id.reader_mypopupWebView);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});

		webView.loadDataWithBaseURL(canvasPath, html, "application/xhtml+xml",
				"utf-8", null);
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	public void openPopUpWebView() {
		mPopUpWebView.setVisibility(View.VISIBLE);
		mPopUpWebViewCloseBtn.setVisibility(View.VISIBLE);
		// Opening the pop-up clears any drawing on the canvas.
		mCanvas.clearCanvas();
	}

	private void setupCanvas() {
		mCanvas = (VibeCanvas) findViewById(R.id.reader_canvas);
		mCanvas.setVibeBook(mVibeBook);

		// The margin is 4.5% of base, truncated. For example, base 1000 gives 45 px on every side.
		// Magazines get no margin.
		double scaledBase = base * 0.045;
		int margin = (int) scaledBase;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		if (!mVibeBook.isMagazine()) {
			lp.setMargins(margin, margin, margin, margin);
		}

		mCanvas.setLayoutParams(lp);
		// Keeps the drawing surface on top, so strokes show over the page content.
		mCanvas.setZOrderOnTop(true);
		mCanvas.setPenSize(mPenSize);
	}

	public boolean isCanvasEmpty() {
		// The canvas counts as empty when it holds zero paths.
		return (mCanvas.getPathsSize() == 0);
	}

	public void clearCanvas() {
		mCanvas.clearCanvas();
	}

	public void saveCanvas(long timeStamp) {
		mCanvas.savePaths(timeStamp);
	}

	public void loadCanvas(long timeStamp) {
		mCanvas.loadPaths(timeStamp);
	}

	public VibeCanvas getCanvas() {
		return mCanvas;
	}

	public static String readerErrorMsg = null;

	public void showErrorDialog() {
		mParent.setVisibility(View.GONE);

		// The default message is used only when none was set. The field is static, so a message
		// set earlier stays in place for later calls.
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
		// Screens narrower than 500 px stretch the note parent and body to fill the dialog.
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
		mNoteHandler.mETxtNote.setOnClickListener(mNoteHandler);

		mNoteHandler.mTxtSave = (TextView) note.findViewById(R.id.saveNote);
		mNoteHandler.mTxtSave.setOnClickListener(mNoteHandler);

		mNoteHandler.mTxtCancel = (TextView) note.findViewById(R.id.cancelNote);
		mNoteHandler.mTxtCancel.setOnClickListener(mNoteHandler);
		mNoteHandler.setDefaultFont();

		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mNoteHandler.mViewNote);
		// A transparent window background, so only the note layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mNoteHandler.mDialog = dialog;
	}

	public void showNoteDialog() {
		// A null current note opens the dialog with empty text, for a new note.
		VibeNote note = mVibeBook.getCurrentNote();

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
								// The audio path is the audio directory joined directly with the
								// book UUID, so the directory constant must end with a separator.
								File fileUri = new File(
										VibeConstants.VIBE_READER_AUDIO_DIRECTORY
												+ mVibeBook.getBookUUID());
								VibeFileUtility.deleteFile(fileUri);
								// After deleting, the book state and the audio TOC list are
								// refreshed so the removed audio no longer shows.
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
		mVideoView.setLayoutParams(params);
		mVideoView.setMediaController(new MediaController(this));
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
				// A video request that arrives while the main page is scrolled is dropped, not
				// queued. The work runs on the UI thread, so callers on any thread can start
				// playback.
				if (!mWebView.isScrolled()) {
					// src is appended to the book base URL as given, so it must be relative to
					// that base.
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
		// Audio is stopped here, before cleanResources destroys the book.
		if (mVibeBook != null) {
			// force stop audio file
			if (mVibeBook.IsNowPlaying()) {
				VibeAudioPlayerUtility.stopAudio();
			}
		}

		if (VibeGlobalData.mVibeFromFileEpubActivity != null) {
			VibeGlobalData.mVibeFromFileEpubActivity.setIsEpubFromFileDir(false);
		}

		cleanResources();
		VibeGlobalData.isSearchInterrupted = true;
		VibeGlobalData.isSearchInterrupted = false;
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		// The back key is checked in this order: open drawer, playing video, open search drawer,
		// pen mode. The first that applies consumes the key. Only when none apply is the auto
		// bookmark saved and the reader finished.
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
		// Request code 1 returns the chosen note's position in the "position" extra. Other codes
		// and cancelled results are passed to the superclass untouched.
		if (resultCode == RESULT_OK && requestCode == 1) {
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
		mWebView.defaultFontSize();
		mCanvas.setEditMode(true);
		mCanvas.setEditAction(VibeCanvas.EditAction.NOTE);
		// The touch y is shifted up by the header height before the selection rectangle is placed.
		y -= mHeaderHandler.mHeaderLayout.getHeight();
		mCanvas.setupRectangle(x, y);
	}

	public void copyTextToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}

	public void saveNote(int seekPos) {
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

		int currentPageNo = mVibeBook.getCurrentPageNo();
		int currentPageSize = mVibeBook.getCurrentPageSize();
		// If the page count has dropped below the current page, clamp to the last page and rebuild
		// pagination. For example, page 12 of 10 becomes page 10.
		if (currentPageNo > currentPageSize) {
			mVibeBook.setCurrentPageNo(currentPageSize);
			setupPaginationViews();
		}
	}

	public void setEnableHeaderButtons(boolean isEnabled) {
		mHeaderHandler.mBtnBack.setEnabled(isEnabled);
		mHeaderHandler.mBtnFontResize.setEnabled(isEnabled);
		mHeaderHandler.mBtnDrawer.setEnabled(isEnabled);
		mHeaderHandler.mBtnBookmark.setEnabled(isEnabled);
		mHeaderHandler.mBtnModeToggle.setEnabled(isEnabled);
	}

	public void changeBtnPenImage() {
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

		// resId stays 0 for a colour with no icon, and the pen button then keeps its current
		// image.
		if (resId != 0) {
			mHeaderHandler.mBtnPen.setBackgroundResource(resId);
		}
	}

}
