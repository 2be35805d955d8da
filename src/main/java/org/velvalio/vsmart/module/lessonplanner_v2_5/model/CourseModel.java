/*
 * Holds a course's id, name, initial and code, and implements Parcelable so it can travel in an
 * Intent or Bundle and be rebuilt on the other side.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The course a lesson plan belongs to.
 */
public class CourseModel implements Parcelable {

    private String id;
    private String name;
    private String initial;
    private String courseCode;

    public CourseModel(String id, String name, String initial, String courseCode) {
        this.id = id;
        this.name = name;
        this.initial = initial;
        this.courseCode = courseCode;
    }

    /**
     * Reads the four strings in the order writeToParcel writes them; changing the order on one
     * side only moves each value into the wrong field.
     */
    protected CourseModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        initial = in.readString();
        courseCode = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(initial);
        dest.writeString(courseCode);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static field by the exact name CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<CourseModel> CREATOR = new Creator<CourseModel>() {
        @Override
        public CourseModel createFromParcel(Parcel in) {
            return new CourseModel(in);
        }

        @Override
        public CourseModel[] newArray(int size) {
            return new CourseModel[size];
        }
    };
}
