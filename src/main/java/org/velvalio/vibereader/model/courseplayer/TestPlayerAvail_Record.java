/*
 * Groups a loaded test: its questions, a TestPlayerAvail_Data object, remaining time, attempt
 * count, message, item count and an attempt object, filled through one of four constructors or the
 * setters. The Parcelable methods carry questionList, data, time_remaining, attempts_count and
 * message in a fixed order. itemCount and attempt are not written, so they return as 0 and null
 * after a round trip. Each question in the list goes through TestPlayerAvail_Questions' own parcel
 * format, so its answer-tracking fields are reset as well.
 */
package org.velvalio.vibereader.model.courseplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TestPlayerAvail_Record implements Parcelable {
    private ArrayList<TestPlayerAvail_Questions> questionList;
    private TestPlayerAvail_Data data;
    private String time_remaining;
    private String attempts_count;
    private String message;
    private int itemCount;
    private TestPlayerAvail_Attemps attempt;

    public TestPlayerAvail_Record() {
    }

    /**
     * Leaves message, attempt and itemCount unset.
     */
    public TestPlayerAvail_Record(ArrayList<TestPlayerAvail_Questions> questionList, TestPlayerAvail_Data data, String time_remaining, String attempts_count) {
        this.questionList = questionList;
        this.data = data;
        this.time_remaining = time_remaining;
        this.attempts_count = attempts_count;

    }

    public TestPlayerAvail_Record(ArrayList<TestPlayerAvail_Questions> questionList, TestPlayerAvail_Data data, String time_remaining, String attempts_count, String message, TestPlayerAvail_Attemps attempt) {
        this.questionList = questionList;
        this.data = data;
        this.time_remaining = time_remaining;
        this.attempts_count = attempts_count;
        this.message = message;
        this.attempt = attempt;

    }

    /**
     * The only constructor that sets itemCount; attempts_count, message and attempt remain null
     * here.
     */
    public TestPlayerAvail_Record(ArrayList<TestPlayerAvail_Questions> questionList, TestPlayerAvail_Data data, String time_remaining, int itemCount) {
        this.questionList = questionList;
        this.data = data;
        this.time_remaining = time_remaining;
        this.itemCount = itemCount;

    }

    /**
     * Restoring the record from the parcel.
     */
    protected TestPlayerAvail_Record(Parcel in) {
        // A 0x01 marker means writeToParcel wrote a list; otherwise questionList stays null,
        // keeping null distinct from empty.
        if (in.readByte() == 0x01) {
            questionList = new ArrayList<TestPlayerAvail_Questions>();
            in.readList(questionList, TestPlayerAvail_Questions.class.getClassLoader());
        } else {
            questionList = null;
        }
        // readValue returns whatever writeValue stored, including null, and the cast assumes it
        // was a TestPlayerAvail_Data; the class loader is needed to resolve that class.
        data = (TestPlayerAvail_Data) in.readValue(TestPlayerAvail_Data.class.getClassLoader());
        time_remaining = in.readString();
        attempts_count = in.readString();
        // Reading ends with message because writeToParcel writes nothing after it; itemCount and
        // attempt keep their defaults.
        message = in.readString();

    }

    /**
     * Defining a creator.
     */
    public static final Parcelable.Creator<TestPlayerAvail_Record> CREATOR = new Parcelable.Creator<TestPlayerAvail_Record>() {
        @Override
        public TestPlayerAvail_Record createFromParcel(Parcel in) {
            return new TestPlayerAvail_Record(in);
        }

        @Override
        public TestPlayerAvail_Record[] newArray(int size) {
            return new TestPlayerAvail_Record[size];
        }
    };

    /**
     * Method returning the bit mask of contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Saving the data to be preserved.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker byte must precede the list so the Parcel constructor can decide whether to
        // allocate and read one.
        if (questionList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(questionList);
        }
        // writeValue tags the value with its type, which lets readValue return it, or null,
        // without a separate marker.
        dest.writeValue(data);
        dest.writeString(time_remaining);
        dest.writeString(attempts_count);
        dest.writeString(message);

    }

    /**
     * Returns the stored list, not a copy, so caller changes affect this record.
     */
    public ArrayList<TestPlayerAvail_Questions> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(ArrayList<TestPlayerAvail_Questions> questionList) {
        this.questionList = questionList;
    }

    public TestPlayerAvail_Data getData() {
        return data;
    }

    public void setData(TestPlayerAvail_Data data) {
        this.data = data;
    }

    public String getTime_remaining() {
        return time_remaining;
    }

    public void setTime_remaining(String time_remaining) {
        this.time_remaining = time_remaining;
    }

    public String getAttempts_count() {
        return attempts_count;
    }

    public void setAttempts_count(String attempts_count) {
        this.attempts_count = attempts_count;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Held only in memory: the count is neither parcelled nor derived from the size of
     * questionList.
     */
    public void setItemCount(int ItemCount) {
        this.itemCount = ItemCount;
    }
    public int getItemCount() {
        return itemCount;
    }
    /**
     * Like itemCount, attempt is lost when the record is parcelled and restored.
     */
    public TestPlayerAvail_Attemps getAttempt() {
        return attempt;
    }

    public void setAttempt(TestPlayerAvail_Attemps attempt) {
        this.attempt = attempt;
    }
}
