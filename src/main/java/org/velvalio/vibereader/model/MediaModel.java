/*
 * Holds one media item from a book: its type, id, path and title, the chapter and page it belongs
 * to, and an optional orientation. The two constructors differ only in whether id is given, and
 * leave it 0 otherwise; neither sets orientation, which stays null until setOrientation is called.
 */
package org.velvalio.vibereader.model;

public class MediaModel {
	
	private int id;
	/**
	 * mediaType, page and orientation are plain Strings; the class checks no format or range on
	 * them.
	 */
	private String bookname, bookUUID, mediaType, mediaId, mediaPath, mediaTitle,chapter,page,orientation;
	
	/**
	 * chapter and page come right after bookUUID here but are assigned last, so argument order
	 * follows this signature, not the field list; every argument is a String, so a swap still
	 * compiles.
	 */
	public MediaModel(String bookname, String bookUUID, String chapter, String page, String mediaType, String mediaId, String mediaPath, String mediaTitle){
		this.bookname = bookname;
		this.bookUUID = bookUUID;
		this.mediaType = mediaType;
		this.mediaId = mediaId;
		this.mediaPath = mediaPath;
		this.mediaTitle = mediaTitle;
		this.chapter = chapter;
		this.page = page;
		}
	
	public MediaModel(int id, String bookname, String bookUUID,  String chapter, String page, String mediaType, String mediaId, String mediaPath, String mediaTitle){
		this.id = id;
		this.bookname = bookname;
		this.bookUUID = bookUUID;
		this.mediaType = mediaType;
		this.mediaId = mediaId;
		this.mediaPath = mediaPath;
		this.mediaTitle = mediaTitle;
		this.chapter = chapter;
		this.page = page;
		}

	public int getId() {
		return id;
	}

	public String getBookname() {
		return bookname;
	}

	public String getBookUUID() {
		return bookUUID;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getMediaId() {
		return mediaId;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public String getMediaTitle() {
		return mediaTitle;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public void setBookUUID(String bookUUID) {
		this.bookUUID = bookUUID;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public void setMediaTitle(String mediaTitle) {
		this.mediaTitle = mediaTitle;
	}
	
	public String getChapter() {
		return chapter;
	}
	
	public String getPage() {
		return page;
	}
	
	public String getOrientation() {
		return orientation;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}
	
	public void setPage(String page) {
		this.page = page;
	}
	
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
}
