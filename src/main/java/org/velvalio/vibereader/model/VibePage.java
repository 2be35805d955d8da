/*
 * Locates a page by chapter number, page number within the chapter and page size, plus a long id.
 * The fields are protected, so subclasses can reach them directly. Constructors that omit values
 * leave them at zero: the three-int form leaves the id at zero, and the id-only form leaves
 * chapter, page and size at zero. Every field can be changed later through its setter.
 */
package org.velvalio.vibereader.model;

public class VibePage{

	protected long mId;
	protected int mChapterNo;
	protected int mPageNo;
	protected int mPageSize;
	
	public VibePage(long id, int chapterNo, int pageNo, int pageSize){
		mId = id;
		mChapterNo = chapterNo;
		mPageNo = pageNo;
		mPageSize = pageSize;
	}
	
	public VibePage(int chapterNo, int pageNo, int pageSize) {
		mChapterNo = chapterNo;
		mPageNo = pageNo;
		mPageSize = pageSize;
	}
	
	/**
	 * Only the id is set; chapter, page number and page size stay zero until their setters are
	 * called.
	 */
	public VibePage(long id) {
		mId = id;
	}
	
	public long getId(){
		return mId;
	}
	
	public int getChapterNo(){
		return mChapterNo;
	}
	
	public int getPageNo(){
		return mPageNo;
	}
	
	public int getPageSize(){
		return mPageSize; 
	}
	
	public void setChapterNo(int chapterNo) {
		mChapterNo = chapterNo;
	}
	
	public void setPageNo(int pageNo) {
		mPageNo = pageNo;
	}
	
	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}
	
	public void setId(long id) {
		mId = id;
	}
}
