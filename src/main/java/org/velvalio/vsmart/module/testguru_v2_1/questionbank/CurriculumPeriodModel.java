/*
 * Holds one period as an id and a name fixed at construction. Its created and modified dates are
 * kept as unparsed strings that no getter exposes.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

/**
 * A period of a curriculum, as read by VsmartTestGuruAPI.parseCurriculumPeriod from
 * records.periods.
 */
public class CurriculumPeriodModel {
    private int periodID;
    private String name;
    private String dateCreated;
    private String dateModified;

    /**
     * Values are stored as given, so a null name is kept and returned as null.
     */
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
