package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An {id, value} property of a question: a difficulty level or a learning skill, as read by
 * VsmartTestGuruAPI. The selected flag marks the value picked in a form or filter. Parcelable so
 * that the lists can be kept in a Bundle.
 */
public class TestGuruQuestionProperty implements Parcelable {
    private int id;
    private String value;
    private boolean isSelected = false;

    public TestGuruQuestionProperty(int id, String value) {
        this.id = id;
        this.value = value;
    }

    protected TestGuruQuestionProperty(Parcel in) {
        id = in.readInt();
        value = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<TestGuruQuestionProperty> CREATOR = new Creator<TestGuruQuestionProperty>() {
        @Override
        public TestGuruQuestionProperty createFromParcel(Parcel in) {
            return new TestGuruQuestionProperty(in);
        }

        @Override
        public TestGuruQuestionProperty[] newArray(int size) {
            return new TestGuruQuestionProperty[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in the same order by the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(value);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
