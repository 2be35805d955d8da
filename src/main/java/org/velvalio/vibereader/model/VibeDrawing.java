/*
 * Represents a drawing tied to a page position, forwarding id, chapter, page and page size to an
 * inner VibePage; only the id can change after construction.
 */
package org.velvalio.vibereader.model;

public class VibeDrawing {

	private VibePage mVibePage;

	public VibeDrawing(long id, int chapterNo, int pageNo, int pageSize) {
		mVibePage = new VibePage(id, chapterNo, pageNo, pageSize);
	}
	
	public VibeDrawing(int chapterNo, int pageNo, int pageSize) {
		mVibePage = new VibePage(chapterNo, pageNo, pageSize);
	}

	public long getId() {
		return mVibePage.getId();
	}
	
	public int getChapterNo() {
		return mVibePage.getChapterNo();
	}

	public int getPageNo() {
		return mVibePage.getPageNo();
	}
	
	public int getPageSize() {
		return mVibePage.getPageSize();
	}
	
	public void setId(long id) {
		mVibePage.setId(id);
	}

	/**
	 * Renders all four values, e.g. "DRAWING : ID 3 CHAPTER NO 2 PAGE NO 5 PAGE SIZE 20".
	 */
	public String toString() {
		return "DRAWING : " + "ID " + getId() + " CHAPTER NO " + getChapterNo() + " PAGE NO " + getPageNo() + " PAGE SIZE " + getPageSize();
	}
}
