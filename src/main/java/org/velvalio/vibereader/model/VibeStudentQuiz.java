/*
 * Holds one student's result on one quiz: quiz id, section, subject, title, student name, score,
 * total items and date taken, all fixed by the constructor and exposed only through getters.
 */
package org.velvalio.vibereader.model;

import java.util.Date;

public class VibeStudentQuiz
{
	private long mQuizID;
	private String mSection;
	private String mSubject;
	private String mQuizTitle;
	private String mStudentName;
	private int mScore;
	private int mTotalItems;
	private Date mDateTaken;
	
	public VibeStudentQuiz(long quizID,
			String section,
			String subject,
			String quizTitle,
			String studentName,
			int score,
			int totalItem,
			Date dateTaken)
	{
		this.mQuizID = quizID;
		this.mSection = section;
		this.mSubject = subject;
		this.mQuizTitle = quizTitle;
		this.mStudentName = studentName;
		this.mScore = score;
		this.mTotalItems = totalItem;
		this.mDateTaken = dateTaken;
	}
	
	/**
	 * Returns the quiz id, not an id of the student.
	 */
	public long getId()
	{
		return this.mQuizID;
	}
	
	public String getSection()
	{
		return this.mSection;
	}
	
	public String getSubject()
	{
		return this.mSubject;
	}
	
	public String getQuizTitle()
	{
		return this.mQuizTitle;
	}
	
	public String getStudentName()
	{
		return this.mStudentName;
	}
	
	public int getScore()
	{
		return this.mScore;
	}
	
	public int getTotalItem()
	{
		return this.mTotalItems;
	}
	
	public Date getDateTaken()
	{
		return this.mDateTaken;
	}
	
	/**
	 * Four badge levels declared in the order PLATINUM, GOLD, SILVER, BRONZE, so ordinal() runs
	 * from 0 to 3.
	 */
	public enum Badge
	{
		PLATINUM,
		GOLD,
		SILVER,
		BRONZE
	}
}
