/*
 * Holds one exercise entry with its link, title, chapter, item count and owning book, plus a
 * password string and an opened flag. The single constructor sets every field except id, which
 * stays 0 until setId is called; exerid and the opened flag go through their setters, and the rest
 * are assigned directly. toString prints every field on one bracketed line.
 */
package org.velvalio.vibereader.model;

public class ExerciseModel {
	private int id;
	private String exerid, href, title, chapterName, total_items, bookId, bookTitle,password;
	private boolean isOpened;
	
	/**
	 * bookTitle comes before bookId here, the reverse of the field declaration, and both are
	 * Strings, so swapping the two arguments still compiles but stores each in the other's field.
	 */
	public ExerciseModel(String exerid,String href, String title, String chapterName,
			String total_items, String bookTitle, String bookId, String password, boolean opened){
		setExerid(exerid);
		this.href = href;
		this.title = title;
		this.chapterName = chapterName;
		this.total_items = total_items;
		this.bookTitle = bookTitle;
		this.bookId = bookId;
		this.password = password;
		setOpened(opened);
	}

	public int getId() {
		return id;
	}

	public String getHref() {
		return href;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * total_items is held as a String, so any numeric use needs parsing by the caller.
	 */
	public String getTotal_items() {
		return total_items;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public String getBookId() {
		return bookId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotal_items(String total_items) {
		this.total_items = total_items;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the isOpened
	 */
	public boolean isOpened() {
		return isOpened;
	}

	/**
	 * @param isOpened the isOpened to set
	 */
	public void setOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}
	
	public String getChapterName() {
		return chapterName;
	}


	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getExerid() {
		return exerid;
	}

	public void setExerid(String exerid) {
		this.exerid = exerid;
	}

	@Override
	public String toString() {
		return "ExerciseModel [id=" + id + ", exerid=" + exerid + ", href="
				+ href + ", title=" + title + ", chapterName=" + chapterName
				+ ", total_items=" + total_items + ", bookId=" + bookId
				+ ", bookTitle=" + bookTitle + ", password=" + password
				+ ", isOpened=" + isOpened + "]";
	}



	
	

}
