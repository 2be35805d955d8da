/*
 * Holds one course section: two integer ids, a display name and two flags, selected and deployed,
 * which stay false unless a constructor sets them.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

public class SectionModel {

	/**
	 * Returned by the adapter as the row's item id.
	 */
	private int id;
	/**
	 * The key that the adapter's getSelectedItems collects.
	 */
	private int course_section_id;
	private String name;
	private boolean isSelected = false;
	/**
	 * When true, and the adapter's deploy flag is on, the row is shown checked and locked even if
	 * it is not selected.
	 */
	private boolean isDeployed = false;
	
	public SectionModel(int id, int course_section_id, String name){
		this.id = id;
		this.course_section_id = course_section_id;
		this.name = name;
	}
	
	public SectionModel(int id, int course_section_id, String name, boolean isSelected){
		this.id = id;
		this.course_section_id = course_section_id;
		this.name = name;
		this.isSelected = isSelected;
	}
	
	public SectionModel(int id, int course_section_id, String name, boolean isSelected, boolean isDeployed){
		this.id = id;
		this.course_section_id = course_section_id;
		this.name = name;
		this.isSelected = isSelected;
		this.isDeployed = isDeployed;
	}
	
	public SectionModel(int course_section_id, String name, boolean isDeployed){
		this.id = id;
		this.course_section_id = course_section_id;
		this.name = name;
		this.isSelected = isSelected;
		this.isDeployed = isDeployed;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the course_section_id
	 */
	public int getCourseSectionId() {
		return course_section_id;
	}
	/**
	 * @param course_section_id the course_section_id to set
	 */
	public void setCourseSectionId(int course_section_id) {
		this.course_section_id = course_section_id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public boolean isDeployed() {
		return isDeployed;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setIsDeployed(boolean isDeployed) {
		this.isDeployed = isDeployed;
	}

	
	
}
