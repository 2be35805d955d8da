/*
 * Holds one student's id, first and last name, and a list of averages, each filled in through
 * setters after the no-argument constructor.
 */
package org.velvalio.vsmart.module.gradebook_v2_5;

import java.util.ArrayList;

/**
 * A student's averages term by term, for the quarters table of the grade summary.
 */
public class QuartersData {

    private int id;
    private String first_name;
    private String last_name;
    private ArrayList<Integer> averages;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * Returns the stored list itself, not a copy, and null until setAverages is called.
     */
    public ArrayList<Integer> getAverages() {
        return averages;
    }

    /**
     * Keeps a reference to the caller's list, so later changes the caller makes to it show here.
     */
    public void setAverages(ArrayList<Integer> averages) {
        this.averages = averages;
    }
}
