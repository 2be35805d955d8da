/*
 * Holds one course category's id, code, name and description, all set once through the
 * constructor; with no setters, the values stay as constructed.
 */
package org.velvalio.vsmart.module.curriculumplanner;

/**
 * A course category of the curriculum planner.
 */
public class CourseCategoryModel {

    private int id;
    private String code;
    private String name;
    private String description;

    /**
     * Stores the arguments as given, with no checks, so null strings and any id value are
     * accepted.
     */
    public CourseCategoryModel(int id, String code, String name, String description) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
