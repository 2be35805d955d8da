/*
 * Carries a template's id, name, deleted flag and two date strings, and implements Parcelable so a
 * template can be written to a Parcel and rebuilt from it through CREATOR.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A lesson plan template as the template list returns it.
 */
public class Template implements Parcelable {

    private String id;
    private String name;
    private Boolean isDeleted;
    private String dateCreated;
    private String dateModified;

    public Template(String id, String name, Boolean isDeleted, String dateCreated, String dateModified) {
        this.id = id;
        this.name = name;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field on one side without the other shifts every later value.
     */
    protected Template(Parcel in) {
        id = in.readString();
        name = in.readString();
        isDeleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        dateCreated = in.readString();
        dateModified = in.readString();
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
        // writeValue is used for the Boolean so that a null flag survives the round trip, matching
        // readValue in the Parcel constructor.
        dest.writeValue(isDeleted);
        dest.writeString(dateCreated);
        dest.writeString(dateModified);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
