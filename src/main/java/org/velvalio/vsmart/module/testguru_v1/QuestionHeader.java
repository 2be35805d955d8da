/*
 * Carries the header of one question, made up of a header title, a title, the question text and
 * its points. It is parcelable so it can be nested inside QuestionListModel or passed between
 * Android components, with its fields written and read in one fixed order.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionHeader implements Parcelable{
    String title;
    String question;
    int points;
    String headerTitle;

    /**
     * The header title comes first among the arguments, ahead of title. This matches the order
     * used in the Parcel but not the order the fields are declared in.
     */
    public QuestionHeader(String headerTitle,String title, String question, int points)
    {
        this.headerTitle    = headerTitle;
        this.title          = title;
        this.question       = question;
        this.points         = points;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestion() {
        return question;
    }

    public int getPoints() {
        return points;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    /**
     * Reads headerTitle, title, question and points in that order. Each readString must pair with
     * the writeString in the same position, or the strings swap fields.
     */
    protected QuestionHeader(Parcel in) {
        headerTitle = in.readString();
        title = in.readString();
        question = in.readString();
        points = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headerTitle);
        dest.writeString(title);
        dest.writeString(question);
        dest.writeInt(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<QuestionHeader> CREATOR = new Parcelable.Creator<QuestionHeader>() {
        @Override
        public QuestionHeader createFromParcel(Parcel in) {
            return new QuestionHeader(in);
        }

        @Override
        public QuestionHeader[] newArray(int size) {
            return new QuestionHeader[size];
        }
    };
}
