package org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary;

import java.util.ArrayList;

/**
 * A student's row of a term's grade summary: a grade per course and the average.
 */
public class StudentZ {

    private StudentInfoZ student_info;
    private ArrayList<GradeZ> grades;
    private Integer average;

    public StudentInfoZ getStudent_info() {
        return student_info;
    }

    public ArrayList<GradeZ> getGrades() {
        return grades;
    }

    public Integer getAverage() {
        return average;
    }
}
