/*
 * Gson model of one class section, with its grade level, its school year and whether the signed-in
 * teacher advises it. Each field is filled from the JSON key in its SerializedName, except
 * section, whose key is its own name.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

import com.google.gson.annotations.SerializedName;

/**
 * A section; advised is true when the signed-in teacher is its adviser.
 */
public class Section {

    @SerializedName("section_id")
    private int sectionId;
    @SerializedName("grade_level_id")
    private int gradeLevelId;
    private String section;
    @SerializedName("grade_level")
    private String gradeLevel;
    @SerializedName("school_year")
    private String schoolYear;
    /**
     * Mapped from is_advised. A missing key leaves it false, since the field is never assigned
     * otherwise.
     */
    @SerializedName("is_advised")
    private boolean advised;

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setGradeLevelId(int gradeLevelId) {
        this.gradeLevelId = gradeLevelId;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setGradeLevel(String gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public void setSchoolYear(String schoolYear) {
        this.schoolYear = schoolYear;
    }

    public boolean isAdvised() {
        return advised;
    }

    public void setAdvised(boolean advised) {
        this.advised = advised;
    }
}
