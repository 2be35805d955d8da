/*
 * Represents a bookmarked page position. Chapter, page, page size and id are kept in an inner
 * VibePage, and every getter and setter forwards to it; toString renders all four values for
 * logging.
 */
package org.velvalio.vibereader.model;

public class VibeBookmark {

	private VibePage mVibePage;

	public VibeBookmark(long id, int chapterNo, int pageNo, int pageSize) {
		mVibePage = new VibePage(id, chapterNo, pageNo, pageSize);
	}
	
	/**
	 * No id is given here; setId supplies it later.
	 */
	public VibeBookmark(int chapterNo, int pageNo, int pageSize) {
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
	
	public void setId(long mID) {
		mVibePage.setId(mID);
	}

	public void setChapterNo(int mChapterNo) {
		mVibePage.setChapterNo(mChapterNo);
	}

	public void setPageNo(int mPageNo) {
		mVibePage.setPageNo(mPageNo);
	}

	public void setPageSize(int mPageSize) {
		mVibePage.setPageSize(mPageSize);
	}

	public String toString() {
		return "BOOKMARK : " + "ID " + getId() + " CHAPTER NO " + getChapterNo() + " PAGE NO " + getPageNo() + " PAGE SIZE " + getPageSize();
	}
}
