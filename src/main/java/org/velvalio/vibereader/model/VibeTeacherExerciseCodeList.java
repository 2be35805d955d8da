/*
 * Pairs an exercise id with a string of codes, both readable and replaceable.
 */
package org.velvalio.vibereader.model;

public class VibeTeacherExerciseCodeList {
	private String codes;
	private String exerid;
	
	/**
	 * The first argument becomes exerid and the second becomes codes.
	 */
	public VibeTeacherExerciseCodeList(String name, String exer)
	{
		this.setCodes(exer);
		this.setExerid(name);
	}

	public String getExerid() {
		return exerid;
	}

	public void setExerid(String exerid) {
		this.exerid = exerid;
	}

	public String getCodes() {
		return codes;
	}

	public void setCodes(String codes) {
		this.codes = codes;
	}
}
