/*
 * Carries one component's ids, name, weight and Test Guru flag. It can be flattened into an
 * Android Parcel, which lets ComponentObj nest it with readParcelable and writeParcelable. The
 * Parcel constructor and writeToParcel must handle the same five fields in the same order, and
 * CREATOR connects them for the framework.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A grading component of a course (its name and weight), and whether its tests come from Test Guru.
 */
public class Component implements Parcelable {

    private int course_id;
    private int component_id;
    private String name;
    private int percentage;
    /**
     * Gson fills this from the JSON key for_testguru instead of from the field name.
     */
    @SerializedName("for_testguru")
    private boolean forTestguru;

    public Component() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both places, or every later value is read from the wrong slot.
     */
    protected Component(Parcel in) {
        course_id = in.readInt();
        component_id = in.readInt();
        name = in.readString();
        percentage = in.readInt();
        forTestguru = in.readByte() != 0;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getComponent_id() {
        return component_id;
    }

    public void setComponent_id(int component_id) {
        this.component_id = component_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public boolean isForTestguru() {
        return forTestguru;
    }

    public void setForTestguru(boolean forTestguru) {
        this.forTestguru = forTestguru;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(course_id);
        dest.writeInt(component_id);
        dest.writeString(name);
        dest.writeInt(percentage);
        // The flag travels as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (forTestguru ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Component> CREATOR = new Creator<Component>() {
        @Override
        public Component createFromParcel(Parcel in) {
            return new Component(in);
        }

        @Override
        public Component[] newArray(int size) {
            return new Component[size];
        }
    };
}
