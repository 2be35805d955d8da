/*
 * Holds a student's id, names, level, avatar, contact number and email, fixed at construction, and
 * flattens them into a Parcel so that the same student can be rebuilt from a Bundle. writeToParcel
 * and the Parcel constructor form a pair: seven strings go out and come back in one fixed order.
 * CREATOR is what Android calls to run that constructor.
 */
package org.velvalio.vibereader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A student enrolled in a course section, as listed by the parseStudentList parsers. Parcelable
 * so that it can be handed to the student info screen in a Bundle.
 */
public class VSmartCourseStudent implements Parcelable {

    private String id;
    private String first_name;
    private String last_name;
    /**
     * level has no getter here, but it still travels through the Parcel.
     */
    private String level;
    private String avatar;
    private String contact_number;
    private String email;

    public VSmartCourseStudent(String id, String first_name, String last_name, String level, String avatar, String contact_number, String email) {
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.level = level;
        this.avatar = avatar;
        this.contact_number = contact_number;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContact_number() {
        return contact_number;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in the same order.
        dest.writeString(this.id);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.level);
        dest.writeString(this.avatar);
        dest.writeString(this.contact_number);
        dest.writeString(this.email);
    }

    /**
     * Reads the seven strings in exactly writeToParcel's order. A field added or moved in one
     * method must be matched in the other, or values land in the wrong fields, for example the
     * email read back as the contact number.
     */
    protected VSmartCourseStudent(Parcel in) {
        this.id = in.readString();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.level = in.readString();
        this.avatar = in.readString();
        this.contact_number = in.readString();
        this.email = in.readString();
    }

    public static final Parcelable.Creator<VSmartCourseStudent> CREATOR = new Parcelable.Creator<VSmartCourseStudent>() {
        @Override
        public VSmartCourseStudent createFromParcel(Parcel source) {
            return new VSmartCourseStudent(source);
        }

        @Override
        public VSmartCourseStudent[] newArray(int size) {
            // Lets the platform size an array when a list of students is parcelled.
            return new VSmartCourseStudent[size];
        }
    };
}
