/*
 * Keeps four strings for one navigation entry, with a getter and a setter for each: the sort
 * order, testament, book name and href. The sort order is held as text, so ordering by
 * getSortOrder without parsing compares strings, where "10" comes before "9".
 */
package org.velvalio.vibereader.model;

/**
 * This class contains the information of a navpoint.
 */
public class VibePBSNavPoint {

	private String mOrder, mTestament, mBook, mHref;
	
	public VibePBSNavPoint(String order, String testament, String book, String href){
		mOrder = order;
		mTestament = testament;
		mBook = book;
		mHref = href;
	}
	
	/**
	 * Sets the same field that getSortOrder returns.
	 */
	public void setSortOrder(String order){
		mOrder = order;
	}
	
	public void setTestament(String testament){
		mTestament = testament;
	}
	
	public void setBook(String book){
		mBook = book;
	}
	
	public void setHref(String href){
		mHref = href;
	}
	
	
	public String getSortOrder(){
		return mOrder;
	}
	
	public String getTestament(){
		return mTestament;
	}
	
	public String getBookName(){
		return mBook;
	}
	
	public String getHref(){
		return mHref;
	}
	
}
