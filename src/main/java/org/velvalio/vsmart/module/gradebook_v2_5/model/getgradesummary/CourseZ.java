package org.velvalio.vsmart.module.gradebook_v2_5.model.getgradesummary;

/**
 * A course column of the grade summary.
 */
public class CourseZ {

    private String name;

    public String getName() {
        return name;
    }
}
