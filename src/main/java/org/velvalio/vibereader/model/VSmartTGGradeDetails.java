package org.velvalio.vibereader.model;

/**
 * One cell of the teacher gradebook: a student's score in one deployed activity, with the
 * activity's total items (expected score) and the remarks.
 */
public class VSmartTGGradeDetails {

    private String deployId;
    private String userId;
    private String participantId;
    private String score;
    private String remarks;
    private String totalItem;
    private String name;

    public VSmartTGGradeDetails(String deployId, String userId, String participantId, String score, String remarks,
                                String totalItem, String name) {
        this.deployId = deployId;
        this.userId = userId;
        this.participantId = participantId;
        this.score = score;
        this.remarks = remarks;
        this.totalItem = totalItem;
        this.name = name;
    }

    public String getDeployId() {
        return this.deployId;
    }

    public String getParticipantId() {
        return this.participantId;
    }

    public String getScore() {
        return this.score;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public String getTotalItem() {
        return this.totalItem;
    }

    public String getName() {
        return this.name;
    }
}
