/*
 * A small replacement of MuPDF's Android viewer activity MuPDFActivity (native MuPDF library) for
 * this app. It opens the PDF file named by the intent's data (a file path or file: URI) through
 * MuPDFCore, which hands on to Apache PDFBox, and shows one page at a time, fitted to the screen
 * width, with Previous / Next buttons, the page number and the document outline to jump to a
 * chapter. Its views are built in code.
 */
package org.velvalio.vibereader.opensource.mupdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MuPDFActivity extends Activity {

	private static final String KEY_PAGE = "page";

	private MuPDFCore mCore;
	private int mPage;

	private Button mBtnPrevious;
	private Button mBtnNext;
	private TextView mTxtPage;
	private ImageView mPageView;
	private ScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();
		String path = (uri == null) ? null : uri.getPath();
		if (path != null) {
			try {
				// A file that needs a password makes the MuPDFCore constructor throw, so in this
				// stub it ends at the Cannot open document alert, unlike MuPDF's activity, which
				// asks for the password in a dialog before showing the document.
				mCore = new MuPDFCore(path);
				// New file: drop the old outline data
				OutlineActivityData.set(null);
			} catch (Exception e) {
				e.printStackTrace();
				mCore = null;
			}
		}

		if (mCore == null) {
			new AlertDialog.Builder(this)
					.setTitle("Cannot open document")
					.setMessage(path)
					.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					})
					.show();
			return;
		}

		setTitle(new File(path).getName());
		setupViews();

		if (savedInstanceState != null) {
			mPage = savedInstanceState.getInt(KEY_PAGE, 0);
		}
		showPage(mPage);
	}

	private void setupViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout toolbar = new LinearLayout(this);
		toolbar.setOrientation(LinearLayout.HORIZONTAL);
		toolbar.setGravity(Gravity.CENTER_VERTICAL);

		mBtnPrevious = new Button(this);
		mBtnPrevious.setText("Previous");
		mBtnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPage(mPage - 1);
			}
		});

		mTxtPage = new TextView(this);
		mTxtPage.setGravity(Gravity.CENTER);

		mBtnNext = new Button(this);
		mBtnNext.setText("Next");
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPage(mPage + 1);
			}
		});

		Button btnOutline = new Button(this);
		btnOutline.setText("Outline");
		btnOutline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showOutline();
			}
		});

		toolbar.addView(mBtnPrevious);
		toolbar.addView(mTxtPage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		toolbar.addView(mBtnNext);
		toolbar.addView(btnOutline);

		mPageView = new ImageView(this);
		mPageView.setAdjustViewBounds(true);
		mPageView.setScaleType(ImageView.ScaleType.FIT_START);

		mScrollView = new ScrollView(this);
		mScrollView.addView(mPageView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		root.addView(toolbar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(mScrollView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	/**
	 * Shows the given page (0-based), fitted to the screen width. Pages outside the document are
	 * ignored.
	 */
	private void showPage(int page) {
		if (page < 0 || page >= mCore.countPages()) {
			return;
		}

		try {
			Bitmap bitmap = mCore.drawPage(page, getResources().getDisplayMetrics().widthPixels);
			mPageView.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			mPageView.setImageBitmap(null);
		}

		mPage = page;
		mTxtPage.setText((page + 1) + " / " + mCore.countPages());
		mBtnPrevious.setEnabled(page > 0);
		mBtnNext.setEnabled(page < mCore.countPages() - 1);
		mScrollView.scrollTo(0, 0);
	}

	/**
	 * Lists the outline entries, indented by depth; picking one shows its page.
	 */
	private void showOutline() {
		final OutlineActivityData data = OutlineActivityData.get();
		if (data.items == null) {
			try {
				data.items = mCore.getOutline();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (data.items == null) {
			new AlertDialog.Builder(this)
					.setMessage("This document has no outline")
					.setPositiveButton("OK", null)
					.show();
			return;
		}

		ArrayList<String> titles = new ArrayList<String>();
		for (OutlineItem item : data.items) {
			StringBuilder title = new StringBuilder();
			for (int i = 0; i < item.level; i++) {
				title.append("    ");
			}
			titles.add(title.append(item.title).toString());
		}

		new AlertDialog.Builder(this)
				.setTitle("Outline")
				.setItems(titles.toArray(new String[titles.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showPage(data.items[which].page);
					}
				})
				.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page is kept only in the saved instance state, so reopening a file starts again at
		// page 1 in this stub, unlike MuPDF's activity, which stores the page per file name in the
		// activity's preferences in onPause.
		outState.putInt(KEY_PAGE, mPage);
	}

	@Override
	protected void onDestroy() {
		if (mCore != null) {
			mCore.onDestroy();
		}
		super.onDestroy();
	}
}
