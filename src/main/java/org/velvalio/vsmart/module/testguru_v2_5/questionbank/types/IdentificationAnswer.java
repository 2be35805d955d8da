/*
 * Holds the accepted answer strings and the feedback text for one identification question, keyed
 * by its own id and the question's qId, and carries them across Android Parcels. The Parcel
 * constructor and writeToParcel must keep the same field order (id, qId, answer list, feedback),
 * or values land in the wrong fields.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class IdentificationAnswer implements Parcelable {

    private int id;

    private int qId;

    private ArrayList<String> answers;

    private String suggestiveFeedback;


        public IdentificationAnswer(int id, int qId, ArrayList<String> answer, String suggest) {

                this.id = id;
                this.qId = qId;
                this.answers = answer;
                this.suggestiveFeedback = suggest;
        }
        
    /**
     * Leaves answers and suggestiveFeedback null, so callers must check getAnswer before using the
     * list.
     */
    public IdentificationAnswer(int id, int qId) {
        this.id = id;
        this.qId = qId;
    }

        /**
         * id and qId keep their default of 0 until setId and setqId are called.
         */
        public IdentificationAnswer(ArrayList<String> answer, String suggest) {
                this.suggestiveFeedback = suggest;
                this.answers = answer;
        }

    public static final Creator<IdentificationAnswer> CREATOR = new Creator<IdentificationAnswer>() {
        @Override
        public IdentificationAnswer createFromParcel(Parcel in) {
            return new IdentificationAnswer(in);
        }

        @Override
        public IdentificationAnswer[] newArray(int size) {
            return new IdentificationAnswer[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getqId() {
        return qId;
    }

    public void setqId(int qId) {
        this.qId = qId;
    }


    public ArrayList<String> getAnswer() {
        return answers;
    }

    public void setAnswer(ArrayList<String> answer) {
        this.answers = answer;
    }

    public String getSuggestiveFeedback() {
        return suggestiveFeedback;
    }

    public void setSuggestiveFeedback(String suggestiveFeedback) {
        this.suggestiveFeedback = suggestiveFeedback;
    }

    protected IdentificationAnswer(Parcel in) {
        id = in.readInt();
        qId = in.readInt();
        // The String class loader is enough because the list holds only the strings that writeList
        // stored below.
        answers = in.readArrayList(String.class.getClassLoader());
        suggestiveFeedback = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeInt(qId);
        // A null list is written as a marker that readArrayList turns back into null, so a null
        // answer list survives the round trip.
        dest.writeList(answers);
        dest.writeString(suggestiveFeedback);
    }
}
