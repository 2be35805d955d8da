/*
 * Holds one scored exercise result: its exercise number, the chapter's name and number, a score
 * out of a total item count, when it was taken, and a long row id. The id-taking constructor
 * delegates to the six-argument form and then sets the id. The five-argument form leaves the date
 * null and the id zero, so setDate and setId fill them in later.
 */
package org.velvalio.vibereader.model;

import java.util.Date;

public class VibeExercise {

	private int mExerciseId;
	private String mChapterName;
	private int mChapterNo;
	private int mScore;
	private Date mDateTaken;
	private long mId;
	private int mTotalItem;
	
	/**
	 * The id is assigned after delegation because the delegated constructor never sets mId.
	 */
	public VibeExercise(long id, int exerciseId, String chapterName, int chapterNo, int score, int totalItem, Date dateTaken) {
		this(exerciseId, chapterName, chapterNo, score,totalItem, dateTaken);
		mId = id;
	}

	public VibeExercise(int exerciseId, String chapterName, int chapterNo, int score, int totalItem,
			Date dateTaken) {
		mExerciseId = exerciseId;
		mChapterName = chapterName;
		mChapterNo = chapterNo;
		mScore = score;
		mTotalItem = totalItem;
		mDateTaken = dateTaken;
	}
	
	/**
	 * Unlike the other constructors, this one leaves mDateTaken null and mId zero.
	 */
	public VibeExercise(int exerciseId, String chapterName, int chapterNo, int score, int totalItem) {
		mExerciseId = exerciseId;
		mChapterName = chapterName;
		mChapterNo = chapterNo;
		mScore = score;
		mTotalItem = totalItem;
	}
	
	public void setId(long id) {
		mId = id;
	}
	
	public void setExerciseId(int exerciseId) {
		mExerciseId = exerciseId;
	}
	
	public void setChapterName(String chapterName) {
		mChapterName = chapterName;
	}
	
	public void setChapterNo(int chapterNo) {
		mChapterNo = chapterNo;
	}
	
	public void setScore(int score) {
		mScore = score;
	}
	
	
	public long getId() {
		return mId;
	}
	
	public int getExerciseId() {
		return mExerciseId;
	}
	
	public String getChapterName() {
		// The name is trimmed on every read, while the stored value keeps its whitespace; a null
		// chapter name makes this call throw.
		return mChapterName.trim();
	}
	
	public int getChapterNo() {
		return mChapterNo;
	}
	
	public int getScore() {
		return mScore;
	}
	
	@Override
	public String toString() {
		return "EXERCISE : ID " + getId() + " EXERCISE ID " + getExerciseId() + " CHAPTER NO " + getChapterNo() + " SCORE " + getScore();
	}

	public Date getDateTaken() {
		return mDateTaken;
	}

	public void setDate(Date date) {
		mDateTaken = date;
	}

	public int getTotalItem() {
		return mTotalItem;
	}

	
	public void setTotalItem(int totalItem) {
		mTotalItem = totalItem;
	}
	
	
}
