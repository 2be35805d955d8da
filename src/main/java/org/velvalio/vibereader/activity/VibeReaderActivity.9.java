package org.velvalio.vibereader.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.view.VibeCanvas;
import org.velvalio.vibereader.view.VibeWebView;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;

public class VibeReaderActivity extends Activity {

	private static EditText mETxtGoToPage;

	private VibeShelfBook mVibeShelfBook;
	private VibeBook mVibeBook;
	/**
	 * True only between onModeChecked and onModeUnChecked. While it is set, the back button leaves
	 * pen mode instead of closing the reader.
	 */
	private boolean isTogglePenClicked = false;
	private int mPenSizeID;

	private org.velvalio.vsmart.module.textbook.SearchDrawerHandler mVSmartSearchHandler;

	private static VibeWebView mWebView;
	private static DrawerHandler mDrawerHandler;
	private static VibeCanvas mCanvas;
	private static QuickActionHandler mQuickActionHandler;

	/**
	 * Turns popup item ids into canvas settings and then refreshes the matching header button
	 * image.
	 */
	private class QuickActionHandler implements QuickAction.OnActionItemClickListener {
		/**
		 * Each id maps to one branch of onItemClick, so no two of these constants may share a
		 * value.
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
	
		protected QuickAction mPopUpQuickAction;
		protected QuickAction mPenQuickAction;
		protected QuickAction mPenSizeQuickAction;
		protected QuickAction mMarkerQuickAction;
		protected QuickAction mFontQuickAction;


		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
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

		/**
		 * Runs a script function in the loaded page. The toast is shown without waiting for or
		 * checking any result, so it appears even when nothing is highlighted.
		 */
		private void copyToClipboard() {
			mWebView.loadUrl("javascript:getHighlightedText()");
			Toast.makeText(VibeReaderActivity.this, "Copied to clipboard.",
					Toast.LENGTH_SHORT).show();
		}

		
	}

	/**
	 * Drives the header bar. In reading mode it shows bookmark, font, drawer, search and the mode
	 * toggle. In pen mode it shows eraser, pen, marker and pen size.
	 */
	private class HeaderHandler implements 
			View.OnClickListener, CompoundButton.OnCheckedChangeListener {
		/**
		 * Request code for the notes screen. Its result comes back to onActivityResult with this
		 * value.
		 */
		protected static final int CODE_NOTE = 1;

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
				// Back first leaves pen mode, which saves the drawing. Only a press outside pen
				// mode can close the reader.
				Log.d("TEST", "[VIBEREADERACTIVITY HeaderHandler] "
						+ "onClick --> mBtnBack");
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
			// The font size is reset on every bookmark press, including on the cover page.
			mWebView.defaultFontSize();
			// Cover pages cannot be bookmarked. The selected state of the button tracks whether
			// this page holds a bookmark.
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
			Intent notesIntent = new Intent(VibeReaderActivity.this,
					VibeNotesActivity.class);
			notesIntent.putExtra("shelf_book_to_read", mVibeShelfBook);
			startActivityForResult(notesIntent, CODE_NOTE);
			overridePendingTransition(R.anim.fadein,
					R.anim.fadeout);

		}
		private void onBtnDrawerClick(View v) {
			mDrawerHandler.mDrawer.animateToggle();
		}
		private void onBtnEraserClick(View v) {

			mCanvas.setEditMode(true);
			mCanvas.setEditAction(VibeCanvas.EditAction.ERASER);
			mBtnEraser.setSelected(true);
			mBtnPen.setBackgroundResource(R.drawable.ic_pen_selected);
			mBtnPenSize.setBackgroundResource(mPenSizeID);
		}
		private void onBtnPenClick(View v) {
			// The pen popup is anchored to the view that was pressed. When called from
			// onModeChecked, that view is the mode toggle.
			mCanvas.setEditMode(true);
			mQuickActionHandler.mPenQuickAction.show(v);
			mCanvas.setEditAction(VibeCanvas.EditAction.PEN);
			mBtnEraser.setSelected(false);
			mBtnPenSize.setBackgroundResource(mPenSizeID);
			changeBtnPenImage();
		}
		private void onBtnPenSizeClick(View v) {
			mCanvas.setEditMode(true);
			mQuickActionHandler.mPenSizeQuickAction.show(v);
			mBtnEraser.setSelected(false);
			mBtnPen.setBackgroundResource(R.drawable.ic_pen_selected);
			changeBtnPenSizeImage();
		}
		private void onBtnMarkerClick(View v) {

			mCanvas.setEditMode(true);

			mQuickActionHandler.mMarkerQuickAction.show(v);
			mCanvas.setEditAction(VibeCanvas.EditAction.MARKER);
			mBtnEraser.setSelected(false);
			mBtnPen.setBackgroundResource(R.drawable.ic_pen_selected);
			mBtnPenSize.setBackgroundResource(mPenSizeID);
			changeBtnMarkerImage();
		}
		private void onBtnModeCheckedChanged(View v) {
			if (mBtnModeToggle.isChecked())
				onModeChecked(v);
			else
				onModeUnChecked();
		}
		/**
		 * Entering pen mode closes both drawers first so they cannot cover the canvas. Page jumps
		 * are blocked until the mode is left.
		 */
		public void onModeChecked(View v) {
			isTogglePenClicked = true;
			mETxtGoToPage.setEnabled(false);
			// This turns edit mode off for a moment. onBtnPenClick below turns it back on and
			// selects the pen.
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

			onBtnPenClick(v);
			
			// Runs last, after the pen tool is set up, so the drawing lies over the page at its
			// default font size.
			mWebView.defaultFontSize();
		}
		public void onModeUnChecked() {
			isTogglePenClicked = false;
			mETxtGoToPage.setEnabled(true);
			mCanvas.setEditMode(false);
			// The drawing is saved before the header is restored. Every way out of pen mode stores
			// the strokes.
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
			
			// Selection states are cleared so the next time pen mode opens, no tool looks active.
			mBtnEraser.setSelected(false);
			mBtnPen.setSelected(false);
			mBtnMarker.setSelected(false);
			mBtnPenSize.setSelected(false);

		}
		/**
		 * Back closes the open drawer, then the search drawer. Only when both are closed does it
		 * save the reading position and finish.
		 */
		private void onBtnBackClick(View v) {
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
