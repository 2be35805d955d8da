/*
 * Carries one curriculum record: numeric ids for the curriculum, its territory, grade level,
 * school profile and school year, each beside a display name, plus status, remarks, author and
 * timestamps. The single constructor fixes every value and there are no setters; only the id and
 * the title can be read back.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.integration;

/**
 * A curriculum of the course that a lesson plan can be tied to.
 */
public class CurriculumModel {

    private int curriculumID;
    private int curriculumTerritoryId;
    private String curriculumTerritoryName;
    private String curriculumTitle;
    private String curriculumDescription;
    /**
     * Status is a bare int; what its values mean is not defined here.
     */
    private int curriculumStatus;
    private String curriculumStatusRemarks;
    private int gradeLevelId;
    private String gradeLevelName;
    private int schoolProfileId;
    private String schoolProfileName;
    private int syId;
    private String syName;
    private String createdBy;
    private String avatar;
    private String createdById;
    /**
     * Both dates are plain strings, stored as given without parsing.
     */
    private String dateCreated;
    private String dateModified;

    /**
     * Values go in by position; the int parameters curriculumTerritoryId, curriculumStatus,
     * gradeLevelId, schoolProfileId and syId are easy to swap with no compile error, so match this
     * order exactly.
     */
    public CurriculumModel(int curriculumID, int curriculumTerritoryId, String curriculumTerritoryName, String curriculumTitle, String curriculumDescription, int curriculumStatus, String curriculumStatusRemarks, int gradeLevelId, String gradeLevelName, int schoolProfileId, String schoolProfileName, int syId, String syName, String createdBy, String avatar, String createdById, String dateCreated, String dateModified) {
        this.curriculumID = curriculumID;
        this.curriculumTerritoryId = curriculumTerritoryId;
        this.curriculumTerritoryName = curriculumTerritoryName;
        this.curriculumTitle = curriculumTitle;
        this.curriculumDescription = curriculumDescription;
        this.curriculumStatus = curriculumStatus;
        this.curriculumStatusRemarks = curriculumStatusRemarks;
        this.gradeLevelId = gradeLevelId;
        this.gradeLevelName = gradeLevelName;
        this.schoolProfileId = schoolProfileId;
        this.schoolProfileName = schoolProfileName;
        this.syId = syId;
        this.syName = syName;
        this.createdBy = createdBy;
        this.avatar = avatar;
        this.createdById = createdById;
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
