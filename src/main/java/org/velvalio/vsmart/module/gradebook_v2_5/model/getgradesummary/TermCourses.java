package org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary;

import java.util.ArrayList;

/**
 * The courses that make up the columns of the grade summary.
 */
public class TermCourses {

    private ArrayList<CourseZ> courses;

    public ArrayList<CourseZ> getCourses() {
        return courses;
    }
}
