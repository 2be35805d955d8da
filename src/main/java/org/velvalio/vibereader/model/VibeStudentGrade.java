/*
 * Groups one student's grade columns with the section, subject and student name. All four are set
 * in the constructor and only read afterwards, and getGradeList returns the same list that was
 * passed in.
 */
package org.velvalio.vibereader.model;

import java.util.ArrayList;

public class VibeStudentGrade
{
	private String mSectionName;
	private String mSubject;
	private String mStudentName;
	
	private ArrayList<VibeGradeColumns> mGradeColumns;
	
	public VibeStudentGrade(String sectionName,
							String subject,
							String studentName,
							ArrayList<VibeGradeColumns> gradeColumns)
	{
		this.mSectionName = sectionName;
		this.mSubject = subject;
		this.mStudentName = studentName;
		
		this.mGradeColumns = gradeColumns;
	}
	
	public String getSectionName()
	{
		return this.mSectionName;
	}
	
	public String getSubject()
	{
		return this.mSubject;
	}
	
	public String getStudentName()
	{
		return this.mStudentName;
	}
	
	public ArrayList<VibeGradeColumns> getGradeList()
	{
		return this.mGradeColumns;
	}
}
