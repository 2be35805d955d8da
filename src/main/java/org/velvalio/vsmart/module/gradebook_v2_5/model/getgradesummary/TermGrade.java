/*
 * Read-only summary of one term: its name and a list of StudentZ rows. With no setters, only
 * deserialization fills these fields.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary;

import java.util.ArrayList;

/**
 * The grade summary of one term.
 */
public class TermGrade {

    private String term_name;
    private ArrayList<StudentZ> students;

    public String getTerm_name() {
        return term_name;
    }

    public ArrayList<StudentZ> getStudents() {
        return students;
    }
}
