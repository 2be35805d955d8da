/*
 * Holds one course section for the pickers. It has a row id, the course section id sent on
 * confirm, a display name, and the selected and deployed flags the adapter reads. The adapter
 * changes isSelected through its checkbox listener. The other fields come from a constructor or a
 * setter.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

public class SectionModel {

    private int id;
    /**
     * This value goes into the course_section_ids array when the section is selected.
     */
    private int course_section_id;
    private String name;
    /**
     * Both flags start false unless a constructor sets them.
     */
    private boolean isSelected = false;
    private boolean isDeployed = false;

    /**
     * Leaves both flags false.
     */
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

    /**
     * Sets only the course section id, the name and the deployed flag. id keeps 0 and isSelected
     * keeps false.
     */
    public SectionModel(int course_section_id, String name, boolean isDeployed){
        this.id = id;
        this.course_section_id = course_section_id;
        this.name = name;
        this.isSelected = isSelected;
        this.isDeployed = isDeployed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourseSectionId() {
        return course_section_id;
    }

    public void setCourseSectionId(int course_section_id) {
        this.course_section_id = course_section_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The adapter reads this for the checkbox state, and getSelectedItems uses it to filter rows.
     */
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
