/*
 * Read-only model of the student in a grade summary row. Unlike StudentInfo, the id is a String
 * and the name is split into first and last parts. There are no setters, so only deserialization
 * fills it.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary;

/**
 * The student of a grade summary row.
 */
public class StudentInfoZ {

    private String id;
    private String first_name;
    private String last_name;
    private String gender;

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getGender() {
        return gender;
    }
}
