/*
 * Holds one course's id, code, name and description, all set once by the constructor and never
 * changed by this class.
 */
package org.velvalio.vibereader.model;

/**
 * A course the user takes or teaches.
 */
public class VSmartCourse {

    private int id;
    private String code;
    private String name;
    private String description;

    public VSmartCourse(int id, String code, String name, String description) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.description = description;
    }
}
