/*
 * Turns download messages for one shelf book into UI updates. Start, finish and failure messages
 * redraw the book's download item. Progress messages move its progress bar and rewrite its status
 * text. Each message carries a String in obj, and its second '#'-separated field, when present, is
 * the progress value.
 */
package org.velvalio.vibereader.handlers;

import android.os.Handler;
import android.os.Message;

import org.velvalio.vibereader.activity.VibeBookshelfActivity;
import org.velvalio.vibereader.model.VibeServerBook;
import org.velvalio.vsmart.R;

public class VibeShelfProgressHandler extends Handler {
	
	public static final int MSG_START_DOWNLOAD = 0;
	public static final int MSG_DOWNLOADING = 1;
	public static final int MSG_DOWNLOADED = 2;
	public static final int MSG_DOWNLOAD_FAILED = 3;

	private VibeServerBook localBook;
	private VibeBookshelfActivity localActivity;
	
	public VibeShelfProgressHandler(VibeBookshelfActivity activity, VibeServerBook book) {
		super();
		localActivity = activity;
		localBook = book;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		String actualMsg = (String) msg.obj;
		// A payload of "x#250" yields progress 250. With no '#', progress stays 0.
		String ID_MSG[] = actualMsg.split("#");
		
		long currentProgress = 0;
		if(ID_MSG.length > 1) {
			currentProgress = Integer.parseInt(ID_MSG[1]);
		}
		
		try {
			switch (msg.what) {
			
			case MSG_START_DOWNLOAD:
				localBook.updateDLItemUI();
				break;
				
			case MSG_DOWNLOADING:
				localBook.mDLStatusProgressBar.setProgress((int) currentProgress);
				// Percent comes from the bar's max: 250 of 1000 gives 25, shown as the downloading
				// text plus " 25%". At 100 or more, the verifying text replaces it.
				long percent = (currentProgress*100)/localBook.mDLStatusProgressBar.getMax();
				
				String text = localActivity.getString(R.string.status_downloading);
				
				if (percent >= 100) {
					text = localActivity.getString(R.string.status_verifying_file);
				} else {
					text += " " + percent + "%";
				}
				
				// The text is set only when it differs, so repeated messages with the same percent
				// leave the view alone.
				if(!localBook.mDLStatusText.getText().toString().equalsIgnoreCase(text)) {
					localBook.mDLStatusText.setText(text);
				}
				break;
				
			case MSG_DOWNLOADED:
				localBook.updateDLItemUI();
				break;
				
			case MSG_DOWNLOAD_FAILED:
				// A failure resets both the bar and the book's current size to 0 before redrawing,
				// so no partial progress remains shown.
				localBook.mDLStatusProgressBar.setProgress(0);
				localBook.setCurrentSize(0);
				localBook.updateDLItemUI();
				break;
			default:
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
