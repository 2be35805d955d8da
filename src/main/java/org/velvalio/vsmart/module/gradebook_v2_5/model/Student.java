/*
 * Gson model of one student row in a term's gradebook: the student's identity, a list with a
 * StudentGrade per component, and two term grades. Unlike the per-component classes, it is not
 * parcelable.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A student of the class with the grades per component and the term's initial and quarterly grade.
 */
public class Student {

    @SerializedName("student_info")
    private StudentInfo studentInfo;
    @SerializedName("student_grades")
    private ArrayList<StudentGrade> studentGrades;
    /**
     * The initial grade is read as a double, while the quarterly grade below is kept as the String
     * the server sends. No conversion between the two happens here.
     */
    @SerializedName("initial_grade")
    private double initialGrade;
    @SerializedName("quarterly_grade")
    private String quarterlyGrade;

    public StudentInfo getStudentInfo() {
        return studentInfo;
    }

    public void setStudentInfo(StudentInfo studentInfo) {
        this.studentInfo = studentInfo;
    }

    public ArrayList<StudentGrade> getStudentGrades() {
        return studentGrades;
    }

    public void setStudentGrades(ArrayList<StudentGrade> studentGrades) {
        this.studentGrades = studentGrades;
    }

    public double getInitialGrade() {
        return initialGrade;
    }

    public void setInitialGrade(double initialGrade) {
        this.initialGrade = initialGrade;
    }

    public String getQuarterlyGrade() {
        return quarterlyGrade;
    }

    public void setQuarterlyGrade(String quarterlyGrade) {
        this.quarterlyGrade = quarterlyGrade;
    }
}
