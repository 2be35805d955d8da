/*
 * Pairs a shelf book with the progress bar and text view that show its download. Both views are
 * null until setDownloadUI is called, so the getters can return null before then.
 */
package org.velvalio.vibereader.model;

import android.widget.TextView;

import org.velvalio.vibereader.view.VibeTextProgressBar;

public class VibeDownloadItem {

	private VibeShelfBook mBook;
	private VibeTextProgressBar mProgBar;
	private TextView mDownloadTextView;
	
	public VibeDownloadItem(VibeShelfBook book) {
		mBook = book;
	}
	
	public VibeShelfBook getShelfBook() {
		return mBook;
	}
	
	public VibeTextProgressBar getProgressBar() {
		return mProgBar;
	}
	
	public TextView getDownloadTextView() {
		return mDownloadTextView;
	}
	
	public void setDownloadUI(VibeTextProgressBar progBar, TextView downloadTextView) {
		mProgBar = progBar;
		mDownloadTextView = downloadTextView;
	}

}
