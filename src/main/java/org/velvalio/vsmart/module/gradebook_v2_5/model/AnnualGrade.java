package org.velvalio.vsmart.module.gradebook_v2_5.model;

import java.util.ArrayList;

/**
 * A student's annual grade, with one grade per term in the order of the terms.
 */
public class AnnualGrade {

    private String name;
    private int annual_grade;
    private ArrayList<String> grades;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAnnual_grade() {
        return annual_grade;
    }

    public void setAnnual_grade(int annual_grade) {
        this.annual_grade = annual_grade;
    }

    public ArrayList<String> getGrades() {
        return grades;
    }

    public void setGrades(ArrayList<String> grades) {
        this.grades = grades;
    }
}
