/*
 * Holds one assessment grade row (class, activity type and name, score, remarks and when it was
 * performed) and derives display date and time strings from datePerformed through VibeGUIUtility.
 * The constructor sets only the six stored fields; date and time are filled only when their
 * getters run.
 */
package org.velvalio.vibereader.model;

import java.text.ParseException;

import org.velvalio.vibereader.util.VibeGUIUtility;

public class VSmartAssessmentGrades {

    private String vclass,activityTypeId,activityName,score,remarks,datePerformed,date,time;

    public VSmartAssessmentGrades(String vclass, String activityTypeId, String activityName, String score, String remarks, String datePerformed) {
        this.vclass = vclass;
        this.activityTypeId = activityTypeId;
        this.activityName = activityName;
        this.score = score;
        this.remarks = remarks;
        this.datePerformed = datePerformed;
    }

    public String getVclass() {
        return vclass;
    }

    public void setVclass(String vclass) {
        this.vclass = vclass;
    }

    public String getActivityTypeId() {
        return activityTypeId;
    }

    public void setActivityTypeId(String activityTypeId) {
        this.activityTypeId = activityTypeId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDatePerformed() {
        return datePerformed;
    }

    public void setDatePerformed(String datePerformed) {
        this.datePerformed = datePerformed;
    }
    public String getDate()
    {
        // Recomputed on every call: datePerformed is read as yyyy-MM-dd HH:mm:ss and rewritten as
        // MMM dd, yyyy, so any value given to setDate is overwritten here.
        date = VibeGUIUtility.changeDateFormat(datePerformed,"yyyy-MM-dd HH:mm:ss","MMM dd, yyyy");
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime()
    {
       String  localTime = "";
        // If convertToLocalTime throws ParseException, the stack trace is printed and localTime
        // stays empty, and that empty string is still passed to changeDateFormat.
        try {
            localTime = VibeGUIUtility.convertToLocalTime(datePerformed);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reads localTime as yyyy-MM-dd HH:mm:ss and formats it as twelve-hour hours and minutes
        // with an AM/PM marker; like getDate, this replaces any value set through setTime.
        time =VibeGUIUtility.changeDateFormat(localTime,"yyyy-MM-dd HH:mm:ss","hh:mm a");
        return time ;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
