/*
 * Receives download results posted for one shelf book and mirrors them onto that book's status, a
 * progress bar and a status text. When the download finishes, it records the book in the database
 * under the email given at construction. setDownloadItem must be called before any result arrives,
 * since onReceiveResult uses its three fields without null checks.
 */
package org.velvalio.vibereader.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.view.VibeTextProgressBar;

public class VibeDownloadReceiver extends ResultReceiver {
	
	private VibeTextProgressBar mProgressBar;
	private TextView mDownloadText;
	private VibeShelfBook mShelfBook;
	private String email = "";

	public VibeDownloadReceiver(Handler handler, String email) {
		super(handler);
		this.email = email;
	}
	
	public void setDownloadItem(VibeShelfBook book, VibeTextProgressBar progressBar, TextView downloadText) {
		mProgressBar = progressBar;
		mDownloadText = downloadText;
		mShelfBook = book;
	}
	
	public VibeTextProgressBar getProgressBar() {
		return mProgressBar;
	}
	
	public TextView getDownloadTextView() {
		return mDownloadText;
	}
	
	public VibeShelfBook getShelfBook() {
		return mShelfBook;
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);

		// 1 = progress update, 2 = download failed, 3 = download finished
		if (resultCode == 1) {
			mShelfBook.setDownloadStatus(VibeShelfBook.Status.DOWNLOADING);
			
			mDownloadText.setText("Downloading...");
			// The sender puts the percentage under the key "progress"; if the key is missing, it
			// reads as 0.
			float progress = resultData.getFloat("progress");
			mShelfBook.setProgress(progress);

			// Two decimals with grouping, so 42.567 shows as "42.57 %" while the bar, cast to int,
			// shows 42.
			final String newValue =  String.format("%,.2f", progress) + " %";

			mProgressBar.setProgress((int) progress);
			mProgressBar.setText(newValue);
			
			// At 100 or more both progress views are hidden, and the finished message is stored in
			// the hidden text view.
			if (progress >= 100) {
				mProgressBar.setVisibility(View.GONE);
				mDownloadText.setVisibility(View.GONE);
				mDownloadText.setText("Download finished.");
			}
		} else if (resultCode == 2) {
			mShelfBook.setDownloadStatus(VibeShelfBook.Status.DOWNLOAD_FAILED);
			
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(0);
			
			mDownloadText.setVisibility(View.VISIBLE);
			mDownloadText.setText("Download failed. Please try again.");
		} else if (resultCode == 3) {
			Log.d("TEST", "--- DownloadReceiver: [" + mShelfBook.getColId() + "] " + mShelfBook.getTitle());
			mShelfBook.setDownloadStatus(VibeShelfBook.Status.DOWNLOADED);
			// The database is opened only around this single update and closed again right after
			// it.
			VibeReaderDB.openDatabase();
			VibeFileManager.updateServerBookOnDB(email, mShelfBook);
			VibeReaderDB.closeDatabase();
		}
	}
}
