/*
 * Stores a note's text with its location, keeping the id, chapter, page number and page size in a
 * VibePage. Those getters and setId delegate to that VibePage. The constructor without an id
 * leaves the page's id at zero until setId is called.
 */
package org.velvalio.vibereader.model;

public class VibeNote{

	private VibePage mVibePage;
	private String mText;
	// ID of the word that the note is attached.
	private int mVibeWordId;
	
	/**
	 * Builds a new VibePage on each construction, so the note does not share its location object
	 * with any caller.
	 */
	public VibeNote(long id, int chapterNo, int pageNo, int pageSize, String text, int wordId){
		mVibePage = new VibePage(id, chapterNo, pageNo, pageSize);
		mText = text;
		mVibeWordId = wordId;
	}
	
	public VibeNote(int chapterNo, int pageNo, int pageSize, String text, int wordId){
		mVibePage = new VibePage(chapterNo,pageNo,pageSize);
		mText = text;
		mVibeWordId = wordId;
	}
	
	public long getId(){
		return mVibePage.getId();
	}
	
	public int getChapterNo(){
		return mVibePage.getChapterNo();
	}
	
	public int getPageNo(){
		return mVibePage.getPageNo();
	}
	
	public int getPageSize(){
		return mVibePage.getPageSize(); 
	}
	
	public String getText(){
		return mText;
	}
	
	public int getVibeWordId(){
		return mVibeWordId;
	}
	
	public void setText(String text){
		mText = text ;
	}
	
	public void setId(long id){
		mVibePage.setId(id);
	}
	
	
	@Override
	public String toString(){
		// Includes every stored value, reading the location through the delegating getters.
		return "NOTE : ID " + getId() + " CHAPTER NO " + getChapterNo() + " PAGE NO " + getPageNo() + 
				" PAGE SIZE " + getPageSize() + " TEXT " + mText+ " VIBEWORDID " + mVibeWordId;
	}
}
