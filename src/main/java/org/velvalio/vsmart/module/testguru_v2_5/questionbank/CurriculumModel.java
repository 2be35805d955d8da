/*
 * Stores one curriculum record as values fixed at construction. Every field is private and has no
 * setter, and other code reads back only the id and the title through the two getters.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

/**
 * An approved curriculum, as read by VsmartTestGuruAPI.parseCurriculum from the curriculum list
 * records.
 */
public class CurriculumModel {
    private int curriculumID;
    private int territoryID;
    private String territoryName;
    private String curriculumTitle;
    private String curriculumDescription;
    private int curriculumStatus;
    private String curriculumStatusRemarks;
    private int gradeLevelID;
    private String gradeLevelName;
    private int schoolProfileID;
    private String schoolProfileName;
    private int schoolYearID;
    private String schoolYearName;
    private String createdBy;
    private String avatar;
    /**
     * Kept as a String although the other ids are ints, so the creator id is stored exactly as the
     * caller passed it.
     */
    private String createdByID;
    private String dateCreated;
    private String dateModified;

    /**
     * Arguments are positional and come in runs of the same type, such as the int and String pairs
     * for territory, grade level, school profile and school year. Swapping two neighbours still
     * compiles and silently stores values in the wrong fields, so keep call sites in this order.
     */
    public CurriculumModel(int curriculumID, int territoryID, String territoryName, String curriculumTitle,
                           String curriculumDescription, int curriculumStatus, String curriculumStatusRemarks,
                           int gradeLevelID, String gradeLevelName, int schoolProfileID, String schoolProfileName,
                           int schoolYearID, String schoolYearName, String createdBy, String avatar,
                           String createdByID, String dateCreated, String dateModified) {
        this.curriculumID = curriculumID;
        this.territoryID = territoryID;
        this.territoryName = territoryName;
        this.curriculumTitle = curriculumTitle;
        this.curriculumDescription = curriculumDescription;
        this.curriculumStatus = curriculumStatus;
        this.curriculumStatusRemarks = curriculumStatusRemarks;
        this.gradeLevelID = gradeLevelID;
        this.gradeLevelName = gradeLevelName;
        this.schoolProfileID = schoolProfileID;
        this.schoolProfileName = schoolProfileName;
        this.schoolYearID = schoolYearID;
        this.schoolYearName = schoolYearName;
        this.createdBy = createdBy;
        this.avatar = avatar;
        this.createdByID = createdByID;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
    }

    public int getCurriculumID() {
        return curriculumID;
    }

    public String getCurriculumTitle() {
        return curriculumTitle;
    }
}
