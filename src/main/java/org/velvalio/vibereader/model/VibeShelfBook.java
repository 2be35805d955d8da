/*
 * Describes a book on the user's shelf: file name, dates added and last read, score and exercise
 * counts, download status and progress, error details and several int flags. The constructor
 * passes the catalogue fields to VibeBookNode, with a format of "epub" when isPDF is 0 and "pdf"
 * otherwise, and keeps the rest here. The int flags are read as booleans only through
 * isServerBook() and isPDF(), which treat exactly 1 as true. Either date can be null, and the
 * formatted-date and unread-hours methods allow for that.
 */
package org.velvalio.vibereader.model;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VibeShelfBook extends VibeBookNode
{
	private static final long serialVersionUID = 8944826104547859358L;
	
	/**
	 * Returned by getColId; the constructor's colId goes to VibeBookNode, so this stays 0 until
	 * setColID is called.
	 */
	private long mColID;
	private String mFileName;
	private Date mDateAdded;
	private Date mDateLastRead;
	private int mTotalScore;
	private int mTotalItem;
	private int mTotalExercise;
	private int mExerciseTaken;
	private Status mDownloadStatus;
	private float mProgress;
	private String mErrorCode;
	private String mErrorMsg;
	/**
	 * Int flag: 1 means yes for isServerBook(), and any other value reads as false; isPDF follows
	 * the same rule.
	 */
	private int isServerBook = 0; // NOT SERVER BY DEFAULT
	private int isPDF = 0;
	private String serverBookCoverURL;
	private int isPreloaded  = 0;
	private String contentType;
	/**
	 * Defaults to "", and setPassKey turns null into "", so getPassKey never returns null.
	 */
	private String passKey = "";
	private String category = "";
	private int download = 0;
	
	public VibeShelfBook(long colId,
						String fileName,
						String title,
						String author,
						String publisher,
						String isbnNumber,
						Date dateAdded,
						Date dateLastRead,
						int totalScore,
						int totalItem,
						int totalExercise,
						int exerciseTaken,
						int isServerBook,
						int isPDF,
						String description,
						String language,
						String subject,
						String serverBookCoverURL,
						int isPreloaded,
						String category,
						int download)
	{
		super(colId, title, author, publisher, isbnNumber, description, language, subject, (isPDF == 0) ? "epub" : "pdf");
		
		mFileName = fileName;
		mDateAdded = dateAdded;
		mDateLastRead = dateLastRead;
		mTotalScore = totalScore;
		mTotalItem = totalItem;
		this.mTotalExercise = totalExercise;
		this.mExerciseTaken = exerciseTaken;
		
		this.isServerBook = isServerBook;
		this.isPDF = isPDF;
		
		this.serverBookCoverURL = serverBookCoverURL;
		this.isPreloaded = isPreloaded;
		
		this.category = category;
		
		this.download = download;
	}
	
	public void setColID(long colID)
	{
		mColID = colID;
	}
	
	public void setFileName(String fileName)
	{
		mFileName = fileName;
	}
	
	public void setDateAdded(Date date)
	{
		mDateAdded = date;
	}
	
	public void setDateLastRead(Date date)
	{
		mDateLastRead = date;
	}
	
	public void setTotalScore(int score)
	{
		mTotalScore = score;
	}
	
	public void setTotalItem(int item)
	{
		mTotalItem = item;
	}
	
	public void setTotalExercises(int totalEx)
	{
		mTotalExercise = totalEx;
	}
	
	public void setExercisesTaken(int exTaken)
	{
		mExerciseTaken = exTaken;
	}
	
	public String getCategory()
	{
		return this.category;
	}
	
	public void setCategory(String category)
	{
		this.category = category;
	}
	
	public void setIsServerBook(int isServerbook)
	{
		this.isServerBook = isServerbook;
	}
	
	public void setIsPDF(int isPDF)
	{
		this.isPDF = isPDF;
	}
	
	public long getColId()
	{
		return mColID;
	}
	
	public String getFileName()
	{
		return mFileName;
	}
	
	public String getFormattedFileName()
	{
		String trimmedFileName;
		
		trimmedFileName = mFileName.replace(".epub", "");
		trimmedFileName = trimmedFileName.replace(".vibe", "");
		
		// Removes ".epub" and ".vibe", then every run of non-alphanumeric characters, so "Book
		// One.vibe" gives "BookOne"; mFileName must be non-null.
		trimmedFileName = trimmedFileName.replaceAll("[^a-zA-Z0-9]+", "");
		
		return trimmedFileName;
	}
	
	public Date getDateAdded()
	{
		return mDateAdded;
	}
	
	public String getFormattedDateAdded()
	{
		// Returns null when no added date is set, rather than formatting a missing date.
		return (mDateAdded == null) ? null : formatDate(mDateAdded);
	}
	
	public Date getDateLastRead()
	{
		return mDateLastRead;
	}
	
	public String getFormattedDateLastRead()
	{
		return (mDateLastRead == null) ? null : formatDate(mDateLastRead);
	}
	
	public int getTotalScore()
	{
		return mTotalScore;
	}
	
	public int getTotalItem()
	{
		return mTotalItem;
	}
	
	public int getTotalExercises()
	{
		return mTotalExercise;
	}
	
	public int getExercisesTaken()
	{
		return mExerciseTaken;
	}
	
	public boolean isServerBook()
	{
		return isServerBook == 1 ? true : false;
	}
	
	public boolean isPDF()
	{
		return isPDF == 1 ? true : false;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String formatDate(Date date)
	{
		// Builds a new formatter on each call, using the default locale since none is passed. The
		// pattern gives an abbreviated weekday and month and the day of month, then an apostrophe,
		// which '' writes literally, before a two-digit year.
		return new SimpleDateFormat("EEE, MMM d, ''yy").format(date);
	}
	
	/** Returns the hour from when the book was added to shelf up until now or from last book read. */
	public int getHoursBookUnread()
	{
		if (mDateAdded != null)
		{
			Date now = new Date();
			// Counts from the last read when there is one, and otherwise from when the book was
			// added.
			long diff = (mDateLastRead == null) ? now.getTime() - mDateAdded.getTime() : now.getTime() - mDateLastRead.getTime();
			
			// Integer division drops partial hours, so a gap of 5,400,000 ms (1.5 hours) returns
			// 1; a reference time later than now gives a negative result.
			return (int) (diff / (1000 * 60 * 60));
		}
		
		// -1 marks that no added date is known.
		return -1;
	}
	
	public String getPassKey()
	{
		return passKey;
	}
	
	public void setPassKey(String passKey)
	{
		this.passKey = (passKey == null) ? "" : passKey;
	}
	
	public void setDownloadStatus(Status status)
	{
		mDownloadStatus = status;
	}
	
	public void setProgress(float progress)
	{
		mProgress = progress;
	}
	
	public void setErrorCode(String code)
	{
		mErrorCode = code;
	}
	
	public void setErrorMsg(String msg)
	{
		mErrorMsg = msg;
	}
	
	public Status getDownloadStatus()
	{
		// Null until setDownloadStatus is first called.
		return mDownloadStatus;
	}
	
	public float getProgress()
	{
		return mProgress;
	}
	
	public String getErrorCode()
	{
		return mErrorCode;
	}
	
	public String getErrorMsg()
	{
		return mErrorMsg;
	}
	
	public String getServerBookCoverURL()
	{
		return serverBookCoverURL;
	}
	
	public void setServerBookCoverURL(String serverBookCoverURL)
	{
		this.serverBookCoverURL = serverBookCoverURL;
	}
	
	public int getIsPreloaded()
	{
		return isPreloaded;
	}
	
	public void setIsPreloaded(int isPreloaded)
	{
		this.isPreloaded = isPreloaded;
	}
	
	public int getDownload()
	{
		return download;
	}
	
	public void setDownload(int download)
	{
		this.download = download;
	}
	
	/**
	 * Shelf download states; PREPARING has no counterpart in VibeServerBook.Status.
	 */
	public enum Status
	{
		PREPARING, DOWNLOADING, DOWNLOADED, DOWNLOAD_FAILED
	}
}
