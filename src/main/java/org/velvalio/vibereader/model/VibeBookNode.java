/*
 * Serializable record of one book's catalogue details: ids, title, author, publisher, size, UUID,
 * SKU, revision and an optional content type. Besides plain accessors it derives two display
 * strings: the title reduced to letters and digits, and a readable size computed from the stored
 * byte-count string.
 */
package org.velvalio.vibereader.model;

import java.io.Serializable;

public class VibeBookNode implements Serializable {
	/**
	 * Fixed so serialized instances stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = -1984487192072244576L;
	private long mBookID;
	private String mTitle;
	private String mAuthor;
	private String mPublisher;
	private String mFileSize;
	private String mBookUUID;
	private String mSKU;
	private String mRevision;
	private String contentType;

	/**
	 * Leaves contentType null; use the nine-argument form or setContentType when it is needed.
	 */
	public VibeBookNode(long BookID, String title, String author,
			String publisher, String fileSize, String bookUUID, String SKU,
			String revision) {
		mBookID = BookID;
		mTitle = title;
		mAuthor = author;
		mPublisher = publisher;
		mFileSize = fileSize;
		mBookUUID = bookUUID;
		mSKU = SKU;
		mRevision = revision;
	}

	public VibeBookNode(long BookID, String title, String author,
			String publisher, String fileSize, String bookUUID, String SKU, String revision, String contentType) {
		mBookID = BookID;
		mTitle = title;
		mAuthor = author;
		mPublisher = publisher;
		mFileSize = fileSize;
		mBookUUID = bookUUID;
		mSKU = SKU;
		mRevision = revision;
		this.contentType = contentType;
	}


	public void setBookUUID(String uuid) {
		mBookUUID = uuid;
	}
	
	public void setBookID(long BookID) {
		mBookID = BookID;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setAuthor(String author) {
		mAuthor = author;
	}

	public void setPublisher(String publisher) {
		mPublisher = publisher;
	}

	public void setFileSize(String fileSize) {
		mFileSize = fileSize;
	}

	public String getBookUUID() {
		return mBookUUID;
	}
	
	public long getBookId() {
		return mBookID;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public String getPublisher() {
		return mPublisher;
	}

	public String getFileSize() {
		return mFileSize;
	}

	public String getFormattedTitle() {
		// Removes every run of characters other than ASCII letters and digits, so "The Cat's Hat!"
		// becomes "TheCatsHat"; a null title throws here.
		return mTitle.replaceAll("[^a-zA-Z0-9]+", "");
	}

	public String getFormattedFileSize() {
		try {
			// Treats mFileSize as bytes: "1572864" gives 1536 KB and 1.5 MB, so "1.50 MB";
			// "512000" gives 0.49 MB, below 1, so "500.00 KB". Grouping in %,.2f can show
			// "1,023.99 KB".
			float fileSizeInKB = Float.parseFloat(mFileSize) / 1024;
			float fileSizeInMB = fileSizeInKB / 1024;
			if (fileSizeInMB < 1.0f)
				return String.format("%,.2f", fileSizeInKB) + " KB";
			else
				return String.format("%,.2f", fileSizeInMB) + " MB";
		} catch (Exception e) {
			// A null or non-numeric size makes parseFloat throw, and the raw string is returned
			// unchanged, possibly null.
			e.printStackTrace();
			return mFileSize;
		}
	}

	public String getSKU() {
		return mSKU;
	}

	public void setSKU(String mSKU) {
		this.mSKU = mSKU;
	}

	public String getRevision() {
		return mRevision;
	}

	public void setRevision(String mRevision) {
		this.mRevision = mRevision;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
