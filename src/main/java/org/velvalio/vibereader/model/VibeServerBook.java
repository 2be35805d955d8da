/*
 * Tracks a book downloaded from a server: the catalogue data passed to VibeBookNode, plus file
 * name, cover, category, a download status and current and total sizes. setDLItem attaches a
 * status text and a progress bar. updateDLItemUI then shows or hides them by the current status,
 * so the views must be attached before any status other than IDLE is shown.
 */
package org.velvalio.vibereader.model;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.view.VibeTextProgressBar;

/**
 * Use as parameter when downloading book from server.
 */
public class VibeServerBook extends VibeBookNode
{
	private static final long serialVersionUID = -3731453217696579940L;
	
	private String mFileName;
	/**
	 * Starts as IDLE, the one status for which updateDLItemUI touches no views.
	 */
	private Status mStatus = Status.IDLE;
	/**
	 * Current and total sizes are stored as given; nothing here derives progress from them.
	 */
	private long mCurrentFileSize;
	private long mTotalFileSize;
	private String mCover;
	private String mBookCategory;
	
	/**
	 * Public and null until setDLItem; updateDLItemUI dereferences them for every status but IDLE.
	 */
	public TextView mDLStatusText;
	public VibeTextProgressBar mDLStatusProgressBar;
	
	public VibeServerBook(long serverId,
						String title,
						String author,
						String publisher,
						String isbnNumber,
						String description,
						String language,
						String subject)
	{
		super(serverId, title, author, publisher, isbnNumber, description, language, subject);
	}

	public void setDLItem(TextView statusText, VibeTextProgressBar statusProgressBar)
	{
		mDLStatusText = statusText;
		mDLStatusProgressBar = statusProgressBar;
	}
	
	public void setFileName(String fileName)
	{
		mFileName = fileName;
	}
	
	public void setStatus(Status status)
	{
		mStatus = status;
	}
	
	public void setCurrentSize(long currentSize)
	{
		mCurrentFileSize = currentSize;
	}
	
	public void setTotalSize(long totalSize)
	{
		mTotalFileSize = totalSize;
	}
	
	public String getFileName()
	{
		return mFileName;
	}
	
	/**
	 * The name the book is stored under once downloaded: a PDF keeps its formatted title
	 * ("Math 6: Part 1" gives "Math6Part1.pdf"), any other book is named after the DRM user id
	 * and the book UUID, as the download services save it.
	 */
	public String getFileName(Context context, boolean isPDF)
	{
		if (isPDF)
			return getFormattedTitle() + ".pdf";
		return new VibeVSmartProfile(context).getDRMUserID() + "_" + getBookUUID() + ".vibe";
	}
	
	public void setCover(String cover)
	{
		mCover = cover;
	}
	
	public String getCover()
	{
		return mCover;
	}
	
	public void setBookCategory(String bookCategory)
	{
		mBookCategory = bookCategory;
	}
	
	public String getBookCategory()
	{
		return mBookCategory;
	}
	
	public String getFormattedFileName()
	{
		String trimmedFileName;
		
		trimmedFileName = mFileName.replace(".epub", "");
		trimmedFileName = trimmedFileName.replace(".vibe", "");
		
		// Drops ".epub" and ".vibe", then every run of non-alphanumeric characters, so "My
		// Book-1.epub" becomes "MyBook1". mFileName must be set first or this throws
		// NullPointerException.
		trimmedFileName = trimmedFileName.replaceAll("[^a-zA-Z0-9]+", "");
		
		return trimmedFileName;
	}
	
	public Status getStatus()
	{
		return mStatus;
	}
	
	public long getCurrentSize()
	{
		return mCurrentFileSize;
	}
	
	public long getTotalSize()
	{
		return mTotalFileSize;
	}
	
	public void updateDLItemUI()
	{
		switch (mStatus)
		{
			case IDLE:
				break;
			case DOWNLOADING:
				Log.d("TEST", "Status: downloading...");
				
				mDLStatusText.setVisibility(View.VISIBLE);
				mDLStatusProgressBar.setVisibility(View.VISIBLE);
				break;
			case DOWNLOADED:
				Log.d("TEST", "Status: dowloaded");
				
				// GONE hides both views and frees their layout space.
				mDLStatusText.setVisibility(View.GONE);
				mDLStatusProgressBar.setVisibility(View.GONE);
				break;
			case DOWNLOAD_FAILED:
				Log.d("TEST", "Status: dowload failed. T_T");
				
				mDLStatusText.setVisibility(View.VISIBLE);
				// A failure keeps both views shown, with this message and the bar reset to 0 and
				// "0%".
				mDLStatusText.setText("Download failed. Please try again.");
				
				mDLStatusProgressBar.setVisibility(View.VISIBLE);
				mDLStatusProgressBar.setProgress(0);
				mDLStatusProgressBar.setText("0%");
				break;
		}
	}
	
	/**
	 * Download states read by updateDLItemUI; this is a separate type from VibeShelfBook.Status.
	 */
	public enum Status
	{
		IDLE,
		DOWNLOADING,
		DOWNLOADED,
		DOWNLOAD_FAILED
	}
}
