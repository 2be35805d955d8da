/*
 * Groups a shelf book with its medals; the list is stored as given, so a caller's later changes
 * show through getMedals.
 */
package org.velvalio.vibereader.model;

import java.util.ArrayList;

public class VibeExerBook {

	private VibeShelfBook mShelfBook;
	private ArrayList<VibeMedal> mMedals;
	
	public VibeExerBook(VibeShelfBook book, ArrayList<VibeMedal> medals) {
		mShelfBook = book;
		mMedals = medals;
	}
	
	public VibeShelfBook getShelfBook() {
		return mShelfBook;
	}
	
	public ArrayList<VibeMedal> getMedals() {
		return mMedals;
	}
}
