/*
 * Models a single answer choice: its ids, text, feedback, an int correctness value, order,
 * deletion flag, timestamps, three image references, and two booleans recording whether it was
 * answered and whether the user selected it. Constructors fill different subsets of these fields,
 * and anything not passed keeps its field default: id is -1, choiceImageURL is an empty string,
 * the two booleans are false, and the remaining fields are zero or null. writeToParcel and the
 * Parcel constructor serialise the same fields, and QuestionWithChoices uses the text, image URL
 * and answered flag to judge completeness and whether it has been answered.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * choice of a question.
 */
public class TestGuruQuestionChoice implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Fourteen values are written in a fixed order that the Parcel constructor reads back one
        // for one, including choiceImage, choiceImageFilePath and choiceImageURL.
        parcel.writeInt(id);
        parcel.writeInt(questionID);
        parcel.writeString(text);
        parcel.writeString(suggestiveFeedback);
        parcel.writeInt(isCorrect);
        parcel.writeInt(orderNumber);
        // Booleans travel as a single byte, 1 or 0, and are read back as true for any non-zero
        // byte.
        parcel.writeByte((byte) (isDeleted ? 1 : 0));
        // Dates go through Java serialization and may be null. The Parcel constructor casts them
        // back to Date in the same position.
        parcel.writeSerializable(dateCreated);
        parcel.writeSerializable(dateModified);
        parcel.writeByte((byte) (isAnswered ? 1 : 0));
        parcel.writeString(choiceImage);
        parcel.writeString(choiceImageFilePath);
        parcel.writeString(choiceImageURL);
        // user_choice is declared further down the class but is written here as the final value.
        // The Parcel constructor must read it last.
        parcel.writeByte((byte) (user_choice ? 1 : 0));
    }

    /**
     * Android uses this to rebuild choices from a Parcel, including when QuestionWithChoices reads
     * its list with this class's loader.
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

    /**
     * The value -1 remains for choices built by the constructors that take no id, namely the
     * text-only one and the date-only one.
     */
    private int id = -1;
    private int questionID;
    private String text;
    private String suggestiveFeedback;
    /**
     * Held and parcelled as an int. Nothing in this class reads any meaning into its value.
     */
    private int isCorrect;
    private int orderNumber;
    private boolean isDeleted;
    private Date dateCreated;
    private Date dateModified;
    private String choiceImage;
    private String choiceImageFilePath;
    /**
     * The empty default counts as no image in QuestionWithChoices.isComplete. Constructors that
     * take choiceImageURL overwrite it with whatever is passed, including null.
     */
    private String choiceImageURL = "";
    /**
     * Read by QuestionWithChoices.isAnswered, where one answered choice is enough to mark the
     * whole question answered.
     */
    private boolean isAnswered = false;

    /**
     * choiceImage and choiceImageFilePath stay null, and both booleans stay false.
     */
    public TestGuruQuestionChoice(int id, int questionID, String text, String suggestiveFeedback, int isCorrect, int orderNumber, String choiceImageURL, boolean isDeleted, Date dateCreated, Date dateModified) {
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

    public TestGuruQuestionChoice(int id, int questionID, String text, String suggestiveFeedback, int isCorrect, int orderNumber, String choiceImageURL, boolean isDeleted, Date dateCreated, Date dateModified, boolean isAnswered) {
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
        this.isAnswered = isAnswered;
    }

    public TestGuruQuestionChoice(int id, int questionID, String text, String suggestiveFeedback, int isCorrect, int orderNumber, String choiceImageURL, boolean isDeleted, Date dateCreated, Date dateModified, boolean isAnswered, boolean user_choice) {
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
        this.isAnswered = isAnswered;
        this.user_choice = user_choice;
    }

    /**
     * choiceImageURL keeps its empty default here, so such a choice counts as having no image.
     */
    public TestGuruQuestionChoice(int id, int questionID, String text, String suggestiveFeedback, int isCorrect, int orderNumber, boolean isDeleted, Date dateCreated, Date dateModified) {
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
     * The trailing image arguments come in the order image, URL, file path, which differs from the
     * order the fields are declared and parcelled.
     */
    public TestGuruQuestionChoice(int id, int questionID, String text, String suggestiveFeedback, int isCorrect, int orderNumber, boolean isDeleted, Date dateCreated, Date dateModified, String choiceImage, String choiceImageURL, String choiceImageFilePath) {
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
     * questionID stays 0, isDeleted stays false and both dates stay null.
     */
    public TestGuruQuestionChoice(int id, String text, String suggestiveFeedback, int isCorrect, int orderNumber, String choiceImageURL) {
        this.id = id;
        this.text = text;
        this.suggestiveFeedback = suggestiveFeedback;
        this.isCorrect = isCorrect;
        this.orderNumber = orderNumber;
        this.choiceImageURL = choiceImageURL;
    }

    /**
     * Each read mirrors writeToParcel in position and type. Reordering either side would shift
     * every later field.
     */
    protected TestGuruQuestionChoice(Parcel in) {
        id = in.readInt();
        questionID = in.readInt();
        text = in.readString();
        suggestiveFeedback = in.readString();
        isCorrect = in.readInt();
        orderNumber = in.readInt();
        isDeleted = in.readByte() != 0;
        dateCreated = (Date) in.readSerializable();
        dateModified = (Date) in.readSerializable();
        isAnswered = in.readByte() != 0;
        choiceImage = in.readString();
        choiceImageFilePath = in.readString();
        choiceImageURL = in.readString();
        user_choice = in.readByte() != 0;
    }

    /**
     * id keeps -1 and questionID keeps 0 until their setters are called.
     */
    public TestGuruQuestionChoice(String text, String suggestiveFeedback, int isCorrect, int orderNumber, String choiceImageURL) {
        this.text = text;
        this.suggestiveFeedback = suggestiveFeedback;
        this.isCorrect = isCorrect;
        this.orderNumber = orderNumber;
        this.choiceImageURL = choiceImageURL;
    }

    /**
     * Text is left null and the URL empty, so until text or an image is set, this choice makes its
     * question incomplete.
     */
    public TestGuruQuestionChoice(Date dateCreated, Date dateModified) {
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuestionID() {
        return questionID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSuggestiveFeedback() {
        return suggestiveFeedback;
    }

    public void setSuggestiveFeedback(String suggestiveFeedback) {
        this.suggestiveFeedback = suggestiveFeedback;
    }

    public int getIsCorrect() {
        return isCorrect;
    }

    /**
     * Assigns the same field as setIsCorrect.
     */
    public void setCorrect(int correct) {
        isCorrect = correct;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public String getChoiceImage() {
        return choiceImage;
    }

    public void setChoiceImage(String choiceImage) {
        this.choiceImage = choiceImage;
    }

    public String getChoiceImageFilePath() {
        return choiceImageFilePath;
    }

    public void setChoiceImageFilePath(String choiceImageFilePath) {
        this.choiceImageFilePath = choiceImageFilePath;
    }

    public String getChoiceImageURL() {
        return choiceImageURL;
    }

    public void setChoiceImageURL(String choiceImageURL) {
        this.choiceImageURL = choiceImageURL;
    }

    /**
     * Behaves the same as setCorrect.
     */
    public void setIsCorrect(int isCorrect) {
        this.isCorrect = isCorrect;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    //whether the user has selected this choice
    private boolean user_choice = false;

    /**
     * Separate from isAnswered: the shown code sets and parcels the two flags independently, and
     * neither is derived from the other.
     */
    public boolean isUser_choice() {
        return user_choice;
    }

    public void setUser_choice(boolean user_choice) {
        this.user_choice = user_choice;
    }
}
