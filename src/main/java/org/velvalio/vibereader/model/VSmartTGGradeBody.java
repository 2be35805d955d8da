package org.velvalio.vibereader.model;

import java.util.ArrayList;

/**
 * One student's row of the teacher gradebook: the student and a score for each activity column.
 */
public class VSmartTGGradeBody {

    private int userID;
    private int participantID;
    private String avatar;
    private String name;
    private ArrayList<VSmartTGGradeDetails> details;

    public VSmartTGGradeBody(int userID, int participantID, String avatar, String name, ArrayList<VSmartTGGradeDetails> details) {
        this.userID = userID;
        this.participantID = participantID;
        this.avatar = avatar;
        this.name = name;
        this.details = details;
    }

    public String getName() {
        return this.name;
    }

    public ArrayList<VSmartTGGradeDetails> getDetails() {
        return this.details;
    }
}
