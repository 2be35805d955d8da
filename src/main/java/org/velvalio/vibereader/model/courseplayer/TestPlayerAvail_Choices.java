/*
 * Holds one row of nine String values plus an int named user_choice, and moves it through an
 * Android Parcel. Instances come either from the nine-argument constructor, which leaves
 * user_choice at 0 until setUser_choice is called, or from CREATOR, which uses the protected
 * Parcel constructor to read back what writeToParcel wrote. user_choice is the only non-string
 * field and also the only field the constructor does not take.
 */
package org.velvalio.vibereader.model.courseplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class TestPlayerAvail_Choices implements Parcelable {

    private String id;
    private String question_id;
    private String text;
    private String suggestive_feedback;
    /**
     * Kept as text like the other eight values; nothing in this class interprets it as a boolean.
     */
    private String is_correct;
    private String order_number;
    private String is_deleted;
    private String date_created;
    private String date_modified;

    /**
     * Not set by the constructor, so it starts at 0. It is written to and read from the Parcel
     * after the Strings, so a copy rebuilt from a parcel keeps the original value.
     */
    private int user_choice;


    /**
     * Arguments are positional and all Strings, so their order must follow the field order
     * exactly; a swapped pair compiles and lands in the wrong fields.
     */
    public TestPlayerAvail_Choices(String id, String question_id, String text, String suggestive_feedback, String is_correct, String order_number, String is_deleted, String date_created, String date_modified) {
        this.id = id;
        this.question_id = question_id;
        this.text = text;
        this.suggestive_feedback = suggestive_feedback;
        this.is_correct = is_correct;
        this.order_number = order_number;
        this.is_deleted = is_deleted;
        this.date_created = date_created;
        this.date_modified = date_modified;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSuggestive_feedback() {
        return suggestive_feedback;
    }

    public void setSuggestive_feedback(String suggestive_feedback) {
        this.suggestive_feedback = suggestive_feedback;
    }

    public String getIs_correct() {
        return is_correct;
    }

    public void setIs_correct(String is_correct) {
        this.is_correct = is_correct;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getDate_modified() {
        return date_modified;
    }

    public void setDate_modified(String date_modified) {
        this.date_modified = date_modified;
    }

    public int getUser_choice() {
        return user_choice;
    }

    /**
     * Accepts any int with no range check; the value is later written with writeInt and restored
     * exactly as it was.
     */
    public void setUser_choice(int user_choice) {
        this.user_choice = user_choice;
    }

    /**
     * Returns 0 since the parcel carries only strings and an int, and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine strings in field order, then user_choice. The Parcel constructor reads them back positionally in the
        // same sequence, so both lists must change together.
        dest.writeString(this.id);
        dest.writeString(this.question_id);
        dest.writeString(this.text);
        dest.writeString(this.suggestive_feedback);
        dest.writeString(this.is_correct);
        dest.writeString(this.order_number);
        dest.writeString(this.is_deleted);
        dest.writeString(this.date_created);
        dest.writeString(this.date_modified);
        dest.writeInt(this.user_choice);
    }

    /**
     * Protected, so code outside this package that is not a subclass reaches it only through
     * CREATOR.
     */
    protected TestPlayerAvail_Choices(Parcel in) {
        this.id = in.readString();
        this.question_id = in.readString();
        this.text = in.readString();
        this.suggestive_feedback = in.readString();
        this.is_correct = in.readString();
        this.order_number = in.readString();
        this.is_deleted = in.readString();
        this.date_created = in.readString();
        this.date_modified = in.readString();
        // Read last with readInt because it was written last with writeInt, after all nine
        // strings.
        this.user_choice = in.readInt();
    }

    /**
     * Looked up by reflection under the name CREATOR when Android unparcels this type;
     * createFromParcel hands the parcel to the Parcel constructor, and newArray returns an array
     * whose slots are all null.
     */
    public static final Parcelable.Creator<TestPlayerAvail_Choices> CREATOR = new Parcelable.Creator<TestPlayerAvail_Choices>() {
        @Override
        public TestPlayerAvail_Choices createFromParcel(Parcel source) {
            return new TestPlayerAvail_Choices(source);
        }

        @Override
        public TestPlayerAvail_Choices[] newArray(int size) {
            return new TestPlayerAvail_Choices[size];
        }
    };
}
