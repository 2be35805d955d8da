/*
 * Pairs a question header with its list of choices and flattens both into an Android Parcel. The
 * header is written as a tagged value and the list follows a one-byte presence flag.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class QuestionListModel implements Parcelable {
    QuestionHeader header;
    List<Choice> choices;

    public QuestionListModel(QuestionHeader header, List<Choice> choices)
    {
        this.header     = header;
        this.choices    = choices;
    }

    public void setHeader(QuestionHeader header) {
        this.header = header;
    }

    public QuestionHeader getHeader() {
        return header;
    }

    public void setChoice(List<Choice> choices) {
        this.choices = choices;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    protected QuestionListModel(Parcel in) {
        header = (QuestionHeader) in.readValue(QuestionHeader.class.getClassLoader());
        // A 0x01 flag means a list follows; anything else yields null. A list written as null
        // therefore comes back as null, while an empty list comes back as an empty ArrayList.
        if (in.readByte() == 0x01) {
            choices = new ArrayList<Choice>();
            in.readList(choices, Choice.class.getClassLoader());
        } else {
            choices = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(header);
        // The flag byte must come before the list so the reader knows whether writeList was
        // called. For example, three choices write 0x01 and then the list of three.
        if (choices == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(choices);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<QuestionListModel> CREATOR = new Parcelable.Creator<QuestionListModel>() {
        @Override
        public QuestionListModel createFromParcel(Parcel in) {
            return new QuestionListModel(in);
        }

        @Override
        public QuestionListModel[] newArray(int size) {
            return new QuestionListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
