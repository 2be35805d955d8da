/*
 * Holds a curriculum period's numeric id, name and timestamp strings, all set by the constructor;
 * only the id and name can be read back.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.integration;

/**
 * A period of a curriculum.
 */
public class CurriculumPeriodModel {

    private int periodID;
    private String name;
    private String dateCreated;
    private String dateModified;

    public CurriculumPeriodModel(int periodID, String name, String dateCreated, String dateModified) {
        this.periodID = periodID;
        this.name = name;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
    }

    public int getPeriodID() {
        return periodID;
    }

    public String getName() {
        return name;
    }
}
