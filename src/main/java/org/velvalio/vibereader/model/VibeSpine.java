/*
 * One spine entry: a chapter href, the id of an element to scroll to and a chapter name, all set
 * by the constructor.
 */
package org.velvalio.vibereader.model;

/**
 * Holds the href and id to scroll of spine tag.
 */
public class VibeSpine
{
	String mHref;
	String mIdToScroll;
	String mChapterName;
	
	public VibeSpine(String mHref, String mIdToScroll, String mChapterName)
	{
		this.mHref = mHref;
		this.mIdToScroll = mIdToScroll;
		this.mChapterName = mChapterName;
	}
	
	public String getHref()
	{
		return mHref;
	}

	public String getIdToScroll()
	{
		return mIdToScroll;
	}
	
	public String getChapterName()
	{
		return mChapterName;
	}
	
	@Override
	public String toString()
	{
		// The chapter name is left out.
		return "HREF " + mHref + " ID TO SCROLL " + mIdToScroll;
	}
}
