/*
 * Declares the callbacks a book reader implements for page loading, page and offset changes,
 * chapter moves, start, destroy and refresh, plus jumps to a page from a table of contents,
 * bookmark, note, drawing, page slider, recorder or footnote.
 */
package org.velvalio.vibereader.model;

public interface IBook {
	
	public void onLoadPageStarted();

	public void onLoadPageFinished();
	
	public void onChangedPage();
	
	public void onOffsetChanged();
	
	public void onStartBook();
	
	public void onDestroy();
	
	public void onLoadPrevChapter();
	
	public void onLoadNextChapter();
	
	public void goToPage(int indexId);
	
	public void onLoadPageByTOC(int resourceId);
	
	public void onLoadPageByFootNote(String bookUUID, String footNoteId);
	
	public void onLoadPageByBookmark(int resourceId);
	
	public void onLoadPageByNote(int resourceId);
	
	public void onLoadPageByDrawing(int resourceId);
	
	public void onLoadPageByPageSlider(int resourceId);
	
	public void onLoadPageByRecorder(int resourceId);
	
	public void onRefresh();
}
