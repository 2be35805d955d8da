package org.velvalio.vibereader.model;

import java.util.ArrayList;

/**
 * One section of a teacher's book, with the exercise ids and codes stored under it.
 */
public class VibeTeacherExerciseSectionList {
	private String bookuuid;
	private String section;
	private int teacherID;
	private int subjectID;
	private ArrayList<VibeTeacherExerciseCodeList> codeLists;

	public VibeTeacherExerciseSectionList(String bookuuid, String section, int teacherID, int subjectID,
			ArrayList<VibeTeacherExerciseCodeList> codeLists)
	{
		this.bookuuid = bookuuid;
		this.section = section;
		this.teacherID = teacherID;
		this.subjectID = subjectID;
		this.codeLists = codeLists;
	}
}
