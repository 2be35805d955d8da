/*
 * One student's grades in a single component, keyed by component id, with the total, ps and ws
 * held as doubles. Gson builds it from Student's student_grades list. It is parcelable, with its
 * Grade list nested as a typed list that is rebuilt through Grade.CREATOR.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A student's grades in one component, with the total, percentage (ps) and weighted (ws) scores.
 */
public class StudentGrade implements Parcelable {

    private String name;
    private String gender;
    private ArrayList<Grade> grades;
    private double total;
    private double ps;
    private double ws;
    /**
     * Mapped from component_id. The name and gender fields have no annotation and use their field
     * names as keys.
     */
    @SerializedName("component_id")
    private int componentId;

    public StudentGrade() {
    }

    /**
     * Order matters here: two strings, the typed Grade list, three doubles, then the int, exactly
     * as writeToParcel writes them. A mismatch misreads every field that follows.
     */
    protected StudentGrade(Parcel in) {
        name = in.readString();
        gender = in.readString();
        grades = in.createTypedArrayList(Grade.CREATOR);
        total = in.readDouble();
        ps = in.readDouble();
        ws = in.readDouble();
        componentId = in.readInt();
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

    public ArrayList<Grade> getGrades() {
        return grades;
    }

    public void setGrades(ArrayList<Grade> grades) {
        this.grades = grades;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getPs() {
        return ps;
    }

    public void setPs(double ps) {
        this.ps = ps;
    }

    public double getWs() {
        return ws;
    }

    public void setWs(double ws) {
        this.ws = ws;
    }

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(gender);
        // A null grades list is written with a length of -1 and comes back null, while an empty
        // list comes back empty.
        dest.writeTypedList(grades);
        dest.writeDouble(total);
        dest.writeDouble(ps);
        dest.writeDouble(ws);
        dest.writeInt(componentId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StudentGrade> CREATOR = new Creator<StudentGrade>() {
        @Override
        public StudentGrade createFromParcel(Parcel in) {
            return new StudentGrade(in);
        }

        @Override
        public StudentGrade[] newArray(int size) {
            return new StudentGrade[size];
        }
    };
}
