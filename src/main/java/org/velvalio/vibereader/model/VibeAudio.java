/*
 * Pairs an audio file name with a page position. Id, chapter, page and page size live in an inner
 * VibePage that is created in each constructor and used by every position getter.
 */
package org.velvalio.vibereader.model;

public class VibeAudio {

	private VibePage mVibePage;
	private String mFileName;

	public VibeAudio(long id, int chapterNo, int pageNo, int pageSize, String fileName) {
		mVibePage = new VibePage(id, chapterNo, pageNo, pageSize);
		mFileName = fileName;
	}
	
	/**
	 * Builds the VibePage without an id; setId fills it in once one is known.
	 */
	public VibeAudio(int chapterNo, int pageNo, int pageSize, String fileName) {
		mVibePage = new VibePage(chapterNo, pageNo, pageSize);
		mFileName = fileName;
	}
	
	public void setId(long mId) {
		mVibePage.setId(mId);
	}
	
	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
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
	
	public String getFileName() {
		return mFileName;
	}
	
	public long getId() {
		return mVibePage.getId();
	}
}
