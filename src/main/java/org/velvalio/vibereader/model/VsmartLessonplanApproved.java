/*
 * Groups the lesson plans of one course under its course id. The outer object keeps the list
 * reference it was given rather than a copy, so changes the caller later makes to that list are
 * seen through this object too.
 */
package org.velvalio.vibereader.model;

import java.util.ArrayList;

/**
 * A course's approved lesson plans.
 */
public class VsmartLessonplanApproved {

    private String courseId;
    private ArrayList<Lessonplan> lessonPlans;

    /**
     * Neither argument is checked, so a null id or a null list is stored as it is.
     */
    public VsmartLessonplanApproved(String courseId, ArrayList<Lessonplan> lessonPlans) {
        this.courseId = courseId;
        this.lessonPlans = lessonPlans;
    }

    /**
     * An approved lesson plan.
     */
    public static class Lessonplan {

        private String id;
        private String userId;
        private String name;
        private String schoolName;
        private String schoolAddress;
        private String level;
        private String unit;
        private String quarter;
        private String startDate;
        private String endDate;
        private String status;
        private String templateId;
        /**
         * A boxed Boolean, unlike the other flags, so it can hold null as well as true or false.
         */
        private Boolean isDeleted;
        private String dateCreated;
        private String dateModified;

        /**
         * Stores all fifteen values unchanged; ids, level, quarter, status and both dates stay
         * strings and are not parsed or checked.
         */
        public Lessonplan(String id, String userId, String name, String schoolName, String schoolAddress, String level, String unit, String quarter, String startDate, String endDate, String status, String templateId, Boolean isDeleted, String dateCreated, String dateModified) {
            this.id = id;
            this.userId = userId;
            this.name = name;
            this.schoolName = schoolName;
            this.schoolAddress = schoolAddress;
            this.level = level;
            this.unit = unit;
            this.quarter = quarter;
            this.startDate = startDate;
            this.endDate = endDate;
            this.status = status;
            this.templateId = templateId;
            this.isDeleted = isDeleted;
            this.dateCreated = dateCreated;
            this.dateModified = dateModified;
        }
    }
}
