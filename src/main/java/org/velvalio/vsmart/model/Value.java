/*
 * Parcelable pair of an int id and a string. writeToParcel writes the int and then the string, and
 * the Parcel constructor reads them back in that order. CREATOR is what the platform uses to
 * rebuild instances from a Parcel.
 */
package org.velvalio.vsmart.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An id with its text (a day of the daily lesson log).
 */
public class Value implements Parcelable {

    private int id;
    private String value;

    public Value(int id, String value) {
        this.id = id;
        this.value = value;
    }

    protected Value(Parcel in) {
        // Must read in exactly the order writeToParcel writes, int first, or the fields come back
        // wrong.
        id = in.readInt();
        value = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        // 0, since neither field is a file descriptor.
        return 0;
    }

    public static final Creator<Value> CREATOR = new Creator<Value>() {
        @Override
        public Value createFromParcel(Parcel in) {
            return new Value(in);
        }

        @Override
        public Value[] newArray(int size) {
            return new Value[size];
        }
    };
}
