/*
 * Holds one answer option, its text plus an int in correct, and lets the pair travel through an
 * Android Parcel by writing and reading the two fields in the same order.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.os.Parcel;
import android.os.Parcelable;

public class Choice implements Parcelable{
    String title;
    int correct;

    public Choice(String title, int correct)
    {
        this.title = title;
        this.correct = correct;
    }

    public String getTitle() {
        return title;
    }

    public int getCorrect() {
        return correct;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    /**
     * Rebuilds a Choice from a Parcel. The reads must stay in the same order as writeToParcel,
     * title first and then correct.
     */
    protected Choice(Parcel in) {
        title = in.readString();
        correct = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(correct);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Choice> CREATOR = new Parcelable.Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel in) {
            return new Choice(in);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };


}
