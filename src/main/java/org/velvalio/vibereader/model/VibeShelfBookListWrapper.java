/*
 * Wraps a list of shelf books in one Serializable object, so the whole list travels as a single
 * value; getBookList returns the list it was given.
 */
package org.velvalio.vibereader.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VibeShelfBookListWrapper implements Serializable
{
	private static final long serialVersionUID = -5131903152375709605L;
	
	private ArrayList<VibeShelfBook> bookList;
	
	public VibeShelfBookListWrapper(ArrayList<VibeShelfBook> bookList)
	{
		this.bookList = bookList;
	}
	
	public ArrayList<VibeShelfBook> getBookList()
	{
		return bookList;
	}
}
