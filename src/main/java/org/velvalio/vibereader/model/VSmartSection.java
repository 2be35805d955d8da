/*
 * Holds a class section's id and name, and optionally its grade level id and grade level text. The
 * two-argument constructor leaves the grade level id at 0 and the grade level text null.
 */
package org.velvalio.vibereader.model;

public class VSmartSection {

    private int id;
    private String name;
    private int grade_level_id;
    private String grade_level;

    public VSmartSection(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The grade level id comes before the name and the grade level text comes last, so the
     * argument order differs from the field order.
     */
    public VSmartSection(int id, int grade_level_id, String name, String grade_level) {
        this.id = id;
        this.grade_level_id = grade_level_id;
        this.name = name;
        this.grade_level = grade_level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGradLevelId() {
        return grade_level_id;
    }

    public void setGradLevelId(int grade_level_id) {
        this.grade_level_id = grade_level_id;
    }

    public String getGradeLevel() {
        return grade_level;
    }

    public void setGradeLevel(String grade_level) {
        this.grade_level = grade_level;
    }
}
