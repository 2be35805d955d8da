package org.velvalio.vibereader.model;

/**
 * Exercise code stored for one teacher's book exercise, with the book section it belongs to.
 */
public class VibeExerciseCodeModel {
	private String section;
	private String code;

	public VibeExerciseCodeModel(String section, String code)
	{
		this.section = section;
		this.code = code;
	}
}
