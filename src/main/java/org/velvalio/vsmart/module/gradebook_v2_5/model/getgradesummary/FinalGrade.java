package org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary;

/**
 * A student's final average over all terms; id is the student's id.
 */
public class FinalGrade {

    private int id;
    private int average;

    public int getId() {
        return id;
    }

    public int getAverage() {
        return average;
    }
}
