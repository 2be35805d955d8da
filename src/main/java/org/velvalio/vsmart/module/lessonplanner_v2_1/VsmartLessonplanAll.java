/*
 * Pairs one course id with the list of lesson plans that belong to it. The outer holder is a plain
 * object, while each plan is Parcelable so it can be passed on its own. A plan is built either
 * from its fifteen constructor arguments or back from a Parcel, and writeToParcel and the Parcel
 * constructor must keep the same field order for that round trip to work. Apart from that pairing
 * there is no logic: every accessor only returns or replaces a field.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A course's lesson plans.
 */
public class VsmartLessonplanAll {

    private String courseId;
    private ArrayList<Lessonplans> lessonPlans;

    /**
     * Leaves courseId and lessonPlans null, so getLessonPlans returns null until setLessonPlans or
     * the other constructor supplies a list.
     */
    public VsmartLessonplanAll() {
    }

    public VsmartLessonplanAll(String courseId, ArrayList<Lessonplans> lessonPlans) {
        this.courseId = courseId;
        this.lessonPlans = lessonPlans;
    }

    public String getCourseId() {
        return courseId;
    }

    public ArrayList<Lessonplans> getLessonPlans() {
        return lessonPlans;
    }

    /**
     * Stores the given list reference, not a copy, so later changes through either reference show
     * in both.
     */
    public void setLessonPlans(ArrayList<Lessonplans> lessonPlans) {
        this.lessonPlans = lessonPlans;
    }

    /**
     * One lesson plan of the course.
     */
    public static class Lessonplans implements Parcelable {

        /**
         * Every field except isDeleted is a String kept as received. Ids, dates and status are not
         * parsed or checked here.
         */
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
         * A Boolean object rather than a primitive, so it can be null. For that reason it is
         * parcelled with writeValue instead of a primitive write.
         */
        private Boolean isDeleted;
        private String dateCreated;
        private String dateModified;

        public Lessonplans(String id, String userId, String name, String schoolName, String schoolAddress, String level, String unit, String quarter, String startDate, String endDate, String status, String templateId, Boolean isDeleted, String dateCreated, String dateModified) {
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

        /**
         * Reads fifteen values in the same order writeToParcel wrote them: twelve strings, the
         * Boolean, then the two dates. A mismatch in order or count would put values into the
         * wrong fields.
         */
        protected Lessonplans(Parcel in) {
            id = in.readString();
            userId = in.readString();
            name = in.readString();
            schoolName = in.readString();
            schoolAddress = in.readString();
            level = in.readString();
            unit = in.readString();
            quarter = in.readString();
            startDate = in.readString();
            endDate = in.readString();
            status = in.readString();
            templateId = in.readString();
            isDeleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
            dateCreated = in.readString();
            dateModified = in.readString();
        }

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getSchoolAddress() {
            return schoolAddress;
        }

        public String getLevel() {
            return level;
        }

        public String getUnit() {
            return unit;
        }

        public String getQuarter() {
            return quarter;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getStatus() {
            return status;
        }

        public String getTemplateId() {
            return templateId;
        }

        public String getDateCreated() {
            return dateCreated;
        }

        public String getDateModified() {
            return dateModified;
        }

        /**
         * The order of these writes defines the parcel layout that the Parcel constructor reads
         * back.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(userId);
            dest.writeString(name);
            dest.writeString(schoolName);
            dest.writeString(schoolAddress);
            dest.writeString(level);
            dest.writeString(unit);
            dest.writeString(quarter);
            dest.writeString(startDate);
            dest.writeString(endDate);
            dest.writeString(status);
            dest.writeString(templateId);
            dest.writeValue(isDeleted);
            dest.writeString(dateCreated);
            dest.writeString(dateModified);
        }

        /**
         * Returns 0 because the object holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable requires this to rebuild plans, and arrays of them, from a Parcel.
         */
        public static final Creator<Lessonplans> CREATOR = new Creator<Lessonplans>() {
            @Override
            public Lessonplans createFromParcel(Parcel in) {
                return new Lessonplans(in);
            }

            @Override
            public Lessonplans[] newArray(int size) {
                return new Lessonplans[size];
            }
        };
    }
}
