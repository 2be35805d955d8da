/*
 * Pairs a medal level with the book title and a snapshot of one exercise result. The constructor
 * copies the exercise's values at creation, the Date by reference, so later setter calls on the
 * VibeExercise do not change the medal. The chapter name is stored already trimmed.
 */
package org.velvalio.vibereader.model;

import java.util.Date;

public class VibeMedal {

	public enum MedalType {

		PLATINUM, GOLD, SILVER, BRONZE, NONE
	}

	MedalType type;
	String bookTitle;
	String chapterName;
	int chapterNo, exerNo, score, total;
	Date dateTaken;

	/**
	 * exercise must be non-null and have a non-null chapter name, since its getChapterName trims.
	 */
	public VibeMedal(MedalType type, String bookTitle, VibeExercise exercise) {
		this.type = type;
		this.bookTitle = bookTitle;
		this.score = exercise.getScore();
		this.total = exercise.getTotalItem();
		this.chapterName = exercise.getChapterName();
		this.chapterNo = exercise.getChapterNo();
		this.exerNo = exercise.getExerciseId();
		this.dateTaken = exercise.getDateTaken();
	}

	public MedalType getType() {
		return type;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public String getChapterName() {
		return chapterName.trim();
	}

	public int getChapterNo() {
		return chapterNo;
	}

	public int getExerNo() {
		return exerNo;
	}

	public int getScore() {
		return score;
	}

	public int getTotal() {
		return total;
	}

	public Date getDateTaken() {
		return dateTaken;
	}
}
