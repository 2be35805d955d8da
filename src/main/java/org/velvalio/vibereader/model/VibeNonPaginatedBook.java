/*
 * Adapts VibeBook to books where the page slider moves by whole chapters: the slider ranges over
 * chapter indexes, and moving it loads that chapter's href into the reader's WebView. Page changes
 * and offset changes both refresh the reader's page label through updatePageGUI. The current
 * chapter, page, page size and chapter list come from VibeBook, and the reader activity is reached
 * through VibeGlobalData.
 */
package org.velvalio.vibereader.model;

import android.content.Context;
import android.util.Log;

import org.velvalio.vibereader.data.VibeGlobalData;

public class VibeNonPaginatedBook extends VibeBook {

	public VibeNonPaginatedBook(Context context) {
		super(context);
	}

	
	@Override
	public void onLoadPageStarted() {
		super.onLoadPageStarted();
		VibeGlobalData.mVibeReaderActivity.setTxtPageText("");
	}

	/**
	 * With n chapters the slider runs from 0 to n-1, one step per chapter; an empty list gives -1.
	 */
	@Override
	public int getMaxSliderValue() {
		return mChapters.size() - 1;
	}
	
	@Override
	public void onLoadPageFinished() {

		super.onLoadPageFinished();
	}

	
	private void updatePageGUI() {
		if (isCoverPage())
			VibeGlobalData.mVibeReaderActivity.setTxtPageText("");
		else {
			
			
			Log.d("ROMMER", "current Page No: " + mCurrentPageNo);

			// Both fields are shown one-based: mCurrentPageNo 2 and mCurrentPageSize 4 give "name
			// - 3 of 5", and a page number past the size is shown as "5 of 5".
			int pageSize = mCurrentPageSize + 1;
			int pageNo = mCurrentPageNo + 1;

			String chapterName = "";
			chapterName = getFormattedChapterName(mCurrentChapterNo);

			Log.d("ROMMER", "get chapterName " + chapterName);
			Log.d("ROMMER", "get chapterPageNo " + pageNo);
			Log.d("ROMMER", "get chapterPageSize " + pageSize);

			if (pageNo > pageSize) {
				VibeGlobalData.mVibeReaderActivity
						.setTxtPageText(chapterName + " - " + pageSize + " of " + pageSize);
			} else {
				 VibeGlobalData.mVibeReaderActivity
				 .setTxtPageText(chapterName + " - " + pageNo + " of " +
				 pageSize);
			}

		}
		
	}

	/**
	 * This method will be called during the scrolling of the Seekbar.
	 */
	@Override
	public void onLoadPageByPageSlider(int progress) {
		// The progress is used directly as a zero-based chapter index, matching the range from
		// getMaxSliderValue; the last two loadPage arguments are passed as null.
		mCurrentChapterNo = progress;
		String chapterHref = getChapterHref(mCurrentChapterNo);
		loadPage(VibeGlobalData.mVibeReaderActivity.getWebView(), chapterHref, null, null);
	}

	@Override
	public void onOffsetChanged() {
		updatePageGUI();
	}

	@Override
	public void onChangedPage() {

		Log.d("ROMMER", "Non Paginated Book onChangedPage");
		updatePageGUI();
		// The label is updated before onCompare runs.
		onCompare();
	}

	@Override
	public void goToPage(int jumpPageNo) {
		
	}
	
}
