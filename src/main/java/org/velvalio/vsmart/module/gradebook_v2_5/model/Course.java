/*
 * Gson model of one course taught in one section, with each field filled from the snake_case JSON
 * key named in its SerializedName. Only the cs id, the course id, the course name and the teaching
 * flag have getters. The section, grade level and details can only be set.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

import com.google.gson.annotations.SerializedName;

/**
 * A course taught in a section; teaching is true when the signed-in teacher teaches it.
 */
public class Course {

    @SerializedName("cs_id")
    private int csId;
    @SerializedName("course_id")
    private int courseId;
    @SerializedName("section_id")
    private int sectionId;
    @SerializedName("grade_level_id")
    private int gradeLevelId;
    /**
     * details has no SerializedName, so its JSON key is the field name itself.
     */
    private String details;
    @SerializedName("course_name")
    private String courseName;
    @SerializedName("section_name")
    private String sectionName;
    @SerializedName("grade_level_name")
    private String gradeLevelName;
    /**
     * Comes from is_teaching. The field is named teaching so that the getter reads isTeaching().
     * When the key is absent Gson leaves it false.
     */
    @SerializedName("is_teaching")
    private boolean teaching;

    public int getCsId() {
        return csId;
    }

    public void setCsId(int csId) {
        this.csId = csId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setGradeLevelId(int gradeLevelId) {
        this.gradeLevelId = gradeLevelId;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setGradeLevelName(String gradeLevelName) {
        this.gradeLevelName = gradeLevelName;
    }

    public boolean isTeaching() {
        return teaching;
    }

    public void setTeaching(boolean teaching) {
        this.teaching = teaching;
    }
}
