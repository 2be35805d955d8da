/*
 * Keeps one grade column as an int id with a name and a string value, all set in the constructor
 * and exposed only through getters.
 */
package org.velvalio.vibereader.model;

public class VibeGradeColumns {

	private int columnId;
	private String name;
	private String value;


	public VibeGradeColumns(int id, String name, String value){
		columnId = id;
		this.name = name;
		this.value = value;
	}
	
	public int getId(){
		return columnId;
	}
	
	public String getName(){
		return name;
	}
	
	public String getValue(){
		return value;
	}
	
	
}
