/*
 * Holds either a chapter's name and link target or a list of search results, depending on which
 * constructor is used; the other form's fields stay null.
 */
package org.velvalio.vibereader.model;

import java.util.ArrayList;

public class VibeChapter {

	private String mName;
	private String mHref;
	private ArrayList<VibeSearchResult> searchresult;
	
	public VibeChapter(String name, String href) {
		mName = name;
		mHref = href;
	}
	
	/**
	 * Only the results are set; getName and getHref return null for chapters built this way.
	 */
	public VibeChapter(ArrayList<VibeSearchResult> searchresult) {
		this.setSearchresult(searchresult);
	}
	
	public String getName() {
		return mName;
	}
	
	public String getHref() {
		return mHref;
	}

	public ArrayList<VibeSearchResult> getSearchresult() {
		return searchresult;
	}

	public void setSearchresult(ArrayList<VibeSearchResult> searchresult) {
		this.searchresult = searchresult;
	}
	
	
}
