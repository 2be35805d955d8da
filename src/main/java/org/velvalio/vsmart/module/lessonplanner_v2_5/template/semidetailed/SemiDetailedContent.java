/*
 * Holds one stage of a semi-detailed lesson plan: a numeric id, name, description and the text
 * value a teacher enters, which setValue changes in place. It is Parcelable, writing and reading
 * its four fields in the same order.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.semidetailed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stage of the semi-detailed plan and the text entered for it.
 */
public class SemiDetailedContent implements Parcelable {

    private int id;
    private String name;
    private String description;
    private String value;

    public SemiDetailedContent(int id, String name, String description) {
        // Starts a new stage with value "" rather than null, so a fresh stage reads as empty text.
        this(id, name, description, "");
    }

    public SemiDetailedContent(int id, String name, String description, String value) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.value = value;
    }

    /**
     * A null value written to the parcel reads back as null, so only the three-argument
     * constructor guarantees a non-null value.
     */
    protected SemiDetailedContent(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        value = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SemiDetailedContent> CREATOR = new Creator<SemiDetailedContent>() {
        @Override
        public SemiDetailedContent createFromParcel(Parcel in) {
            return new SemiDetailedContent(in);
        }

        @Override
        public SemiDetailedContent[] newArray(int size) {
            return new SemiDetailedContent[size];
        }
    };
}
