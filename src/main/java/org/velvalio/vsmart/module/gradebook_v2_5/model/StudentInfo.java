/*
 * Gson model of the student a gradebook row belongs to, filled from user_id, participant_id and
 * cs_id plus the upper-case AVATAR and NAME keys. Only the participant id, name and gender have
 * getters.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

import com.google.gson.annotations.SerializedName;

/**
 * The student a row of grades belongs to.
 */
public class StudentInfo {

    @SerializedName("user_id")
    private int userId;
    @SerializedName("participant_id")
    private int participantId;
    @SerializedName("cs_id")
    private int csId;
    /**
     * Gson matches keys case-sensitively, so these annotations must stay upper case to match
     * AVATAR and NAME.
     */
    @SerializedName("AVATAR")
    private String avatar;
    @SerializedName("NAME")
    private String name;
    private String gender;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public void setCsId(int csId) {
        this.csId = csId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
