/*
 * Holds one answer choice of a question (its text, feedback, correctness value, order, deletion
 * flag, image references, timestamps and two answer-state flags) and lets it cross Android
 * component boundaries as a Parcelable. The many constructors each fill a different subset of
 * fields, and anything they skip keeps its Java default, or the field initializer for id,
 * choiceImageURL and the two answer flags. writeToParcel and the protected Parcel constructor form
 * one round trip that CREATOR exposes to the framework, so the two must list the same fields in
 * the same order and encoding. The plain getters and setters read and write the fields directly
 * without checks.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class TestGuruQuestionChoice implements Parcelable
{
    /**
     * -1 is the id for any constructor that does not assign one, such as the one taking only the
     * two dates.
     */
    private int id = -1;

    private int questionID;

    private String text;

    private String suggestiveFeedback;

    /**
     * Stored as an int exactly as passed in, with no range check; setCorrect and setIsCorrect both
     * write this same field.
     */
    private int isCorrect;

    private int orderNumber;

    private boolean isDeleted;

    private String choiceImage;

    /**
     * Starts as "" so that constructors which never assign it, such as the nine-argument one
     * without an image URL or the two-date one, leave it non-null; constructors that do assign it
     * may still store null.
     */
    private String choiceImageURL = "";

    private String choiceImageFilePath;

    private Date dateCreated;

    private Date dateModified;

    /**
     * Only the constructors taking an is_choice argument and setAnswered change this flag; all
     * other construction paths leave it false.
     */
    private boolean isAnswered = false;

    /**
     * Set only by the twelve-argument constructor and setUser_choice; it is parcelled
     * independently of isAnswered, so the two flags can differ.
     */
    private boolean user_choice = false;

    /**
     * Sets every persisted field except choiceImage and choiceImageFilePath, which stay null,
     * while both answer flags stay false.
     */
    public TestGuruQuestionChoice(int id, int questionID, String text,
                                  String suggestiveFeedback, int isCorrect,
                                  int orderNumber, String choiceImageURL, boolean isDeleted,
                                  Date dateCreated, Date dateModified)
    {
        super();
        this.id = id;
        this.questionID = questionID;
        this.text = text;
        this.suggestiveFeedback = suggestiveFeedback;
        this.isCorrect = isCorrect;
        this.orderNumber = orderNumber;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.choiceImageURL = choiceImageURL;
    }

    /**
     * Same as the ten-argument constructor, except that is_choice is stored in isAnswered rather
     * than in a field of its own name.
     */
    public TestGuruQuestionChoice(int id, int questionID, String text,
                                  String suggestiveFeedback, int isCorrect,
                                  int orderNumber, String choiceImageURL, boolean isDeleted,
                                  Date dateCreated, Date dateModified, boolean is_choice)
    {
        super();
        this.id = id;
        this.questionID = questionID;
        this.text = text;
        this.suggestiveFeedback = suggestiveFeedback;
        this.isCorrect = isCorrect;
        this.orderNumber = orderNumber;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.choiceImageURL = choiceImageURL;
        this.isAnswered = is_choice;
    }

    /**
     * The only constructor that sets user_choice; is_choice again goes to isAnswered.
     */
    public TestGuruQuestionChoice(int id, int questionID, String text,
                                  String suggestiveFeedback, int isCorrect,
                                  int orderNumber, String choiceImageURL, boolean isDeleted,
                                  Date dateCreated, Date dateModified, boolean is_choice, boolean user_choice)
    {
        super();
        this.id = id;
        this.questionID = questionID;
        this.text = text;
        this.suggestiveFeedback = suggestiveFeedback;
        this.isCorrect = isCorrect;
        this.orderNumber = orderNumber;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.choiceImageURL = choiceImageURL;
        this.isAnswered = is_choice;
        this.user_choice = user_choice;
    }

    /**
     * With no image URL argument, choiceImageURL keeps its "" initializer, and choiceImage and
     * choiceImageFilePath stay null.
     */
    public TestGuruQuestionChoice(int id, int questionID, String text,
                                  String suggestiveFeedback, int isCorrect,
                                  int orderNumber, boolean isDeleted,
                                  Date dateCreated, Date dateModified)
    {
        super();
        this.id = id;
        this.questionID = questionID;
        this.text = text;
        this.suggestiveFeedback = suggestiveFeedback;
        this.isCorrect = isCorrect;
        this.orderNumber = orderNumber;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
    }

    /**
     * The only constructor that sets all three image fields; the answer flags stay false.
     */
    public TestGuruQuestionChoice(int id, int questionID, String text,
                                  String suggestiveFeedback, int isCorrect,
                                  int orderNumber, boolean isDeleted,
                                  Date dateCreated, Date dateModified, String choiceImage, String choiceImageURL, String choiceImageFilePath)
    {
        super();
        this.id = id;
        this.questionID = questionID;
        this.text = text;
        this.suggestiveFeedback = suggestiveFeedback;
        this.isCorrect = isCorrect;
        this.orderNumber = orderNumber;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.choiceImage = choiceImage;
        this.choiceImageURL = choiceImageURL;
        this.choiceImageFilePath = choiceImageFilePath;
    }

    /**
     * Leaves questionID at 0, isDeleted false and both dates null, so anything that later uses
     * those values must set them first.
     */
    public TestGuruQuestionChoice(int id, String text,
                                  String suggestiveFeedback, int isCorrect,
                                  int orderNumber, String choiceImageURL)
    {
        super();
        this.id = id;
        this.text = text;
        this.suggestiveFeedback = suggestiveFeedback;
        this.isCorrect = isCorrect;
        this.orderNumber = orderNumber;
        this.choiceImageURL = choiceImageURL;
    }

    /**
     * Reads must follow the exact type and order used in writeToParcel, or every later field is
     * misread. The three image fields are read last.
     */
    protected TestGuruQuestionChoice(Parcel in)
    {
        id = in.readInt();
        questionID = in.readInt();
        text = in.readString();
        suggestiveFeedback = in.readString();
        isCorrect = in.readInt();
        orderNumber = in.readInt();
        isDeleted = in.readByte() != 0;
        // readSerializable gives back a separate Date instance, and a null written by
        // writeSerializable comes back as null.
        dateCreated = (Date) in.readSerializable();
        dateModified = (Date) in.readSerializable();
        isAnswered = in.readByte() != 0;
        user_choice = in.readByte() != 0;
        choiceImage = in.readString();
        choiceImageURL = in.readString();
        choiceImageFilePath = in.readString();
    }

    /**
     * Sets no id, so id stays -1, and questionID stays 0 with both dates null.
     */
    public TestGuruQuestionChoice(String text,
                                  String suggestiveFeedback, int isCorrect,
                                  int orderNumber, String choiceImageURL)
    {
        super();
        this.text = text;
        this.suggestiveFeedback = suggestiveFeedback;
        this.isCorrect = isCorrect;
        this.orderNumber = orderNumber;
        this.choiceImageURL = choiceImageURL;
    }

    /**
     * Used by the Android framework to rebuild instances from a Parcel; the field must stay public
     * static final and named CREATOR for Parcel to find it.
     */
    public static final Creator<TestGuruQuestionChoice> CREATOR = new Creator<TestGuruQuestionChoice>() {
        @Override
        public TestGuruQuestionChoice createFromParcel(Parcel in) {
            return new TestGuruQuestionChoice(in);
        }

        @Override
        public TestGuruQuestionChoice[] newArray(int size) {
            return new TestGuruQuestionChoice[size];
        }
    };

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getQuestionID()
    {
        return questionID;
    }

    public void setQuestionID(int questionID)
    {
        this.questionID = questionID;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getSuggestiveFeedback()
    {
        return suggestiveFeedback;
    }

    public void setSuggestiveFeedback(String suggestiveFeedback)
    {
        this.suggestiveFeedback = suggestiveFeedback;
    }

    public int getIsCorrect()
    {
        return isCorrect;
    }

    /**
     * Writes the same field as setIsCorrect, so calling either has the same effect.
     */
    public void setCorrect(int isCorrect)
    {
        this.isCorrect = isCorrect;
    }

    public int getOrderNumber()
    {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber)
    {
        this.orderNumber = orderNumber;
    }

    public boolean isDeleted()
    {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted)
    {
        this.isDeleted = isDeleted;
    }

    public Date getDateCreated()
    {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated)
    {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified()
    {
        return dateModified;
    }

    public void setDateModified(Date dateModified)
    {
        this.dateModified = dateModified;
    }

    public String getChoiceImage()
    {
        return choiceImage;
    }

    public void setChoiceImage(String choiceImage)
    {
        this.choiceImage = choiceImage;
    }

    public String getChoiceImageFilePath()
    {
        return choiceImageFilePath;
    }

    public void setChoiceImageFilePath(String choiceImageFilePath)
    {
        this.choiceImageFilePath = choiceImageFilePath;
    }

    /**
     * Fills only the two timestamps: id stays -1, the texts stay null, choiceImageURL stays "" and
     * the numeric fields stay 0.
     */
    public TestGuruQuestionChoice(Date dateCreated, Date dateModified)
    {
        super();
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
    }

    public String getChoiceImageURL() {
        return choiceImageURL;
    }

    public void setChoiceImageURL(String choiceImageURL) {
        this.choiceImageURL = choiceImageURL;
    }

    /**
     * Writes the same field as setCorrect.
     */
    public void setIsCorrect(int isCorrect) {
        this.isCorrect = isCorrect;
    }

    public boolean isUser_choice() {
        return user_choice;
    }

    public void setUser_choice(boolean user_choice) {
        this.user_choice = user_choice;
    }

    /**
     * Returns 0 because nothing written to the Parcel is a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeInt(questionID);
        dest.writeString(text);
        dest.writeString(suggestiveFeedback);
        dest.writeInt(isCorrect);
        dest.writeInt(orderNumber);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeSerializable(dateCreated);
        dest.writeSerializable(dateModified);
        dest.writeByte((byte) (isAnswered ? 1 : 0));
        dest.writeByte((byte) (user_choice ? 1 : 0));
        dest.writeString(choiceImage);
        dest.writeString(choiceImageURL);
        dest.writeString(choiceImageFilePath);
    }

    /**
     * Reports the flag that the constructors receive as is_choice, not the user_choice flag.
     */
    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }
}
