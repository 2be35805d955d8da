package org.velvalio.vsmart.module.testguru_v2_1;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A question type of the question bank, as read from /v2/quizzes/questions/types (id, value,
 * description, icon) or built from a question's question_type_id and question_type_name. The type
 * id tells how a question is answered: 1 true or false and 3 multiple choice carry choices, the
 * other types take a typed answer. Parcelable so that it can be handed to the question screens in
 * a Bundle.
 */
public class QuestionTemplate implements Parcelable {

    private static final int TRUE_OR_FALSE = 1;
    private static final int MULTIPLE_CHOICE = 3;

    private int mId;
    private String mName;
    private String mDescription;
    private String mImageUrl;

    public QuestionTemplate(int id, String name, String description, String imageUrl) {
        this.mId = id;
        this.mName = name;
        this.mDescription = description;
        this.mImageUrl = imageUrl;
    }

    protected QuestionTemplate(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mDescription = in.readString();
        mImageUrl = in.readString();
    }

    public static final Creator<QuestionTemplate> CREATOR = new Creator<QuestionTemplate>() {
        @Override
        public QuestionTemplate createFromParcel(Parcel in) {
            return new QuestionTemplate(in);
        }

        @Override
        public QuestionTemplate[] newArray(int size) {
            return new QuestionTemplate[size];
        }
    };

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * The icon path, relative to the domain base URL.
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * True or false and multiple choice questions are answered by picking choices.
     */
    public boolean hasChoices() {
        return mId == TRUE_OR_FALSE || mId == MULTIPLE_CHOICE;
    }

    public boolean isTrueOrFalse() {
        return mId == TRUE_OR_FALSE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in the same order by the Parcel constructor.
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mImageUrl);
    }
}
