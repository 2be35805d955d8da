/*
 * Holds one test question in one of two forms, depending on which constructor built it: content
 * (identifiers, type, text, points, image URL and a list of TestPlayerAvail_Choices) or
 * answer-tracking (answered flag, chosen ids, answer text, score, qID). Getters and setters assign
 * and return fields without checks. Only the content fields and the choice list go through the
 * Parcelable methods. writeToParcel and the Parcel constructor must keep the same field order, and
 * the answer-tracking fields come back as false, 0 or null after a round trip.
 */
package org.velvalio.vibereader.model.courseplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TestPlayerAvail_Questions implements Parcelable{

    /**
     * Answer-tracking state: none of these six fields is written to a Parcel, so a restored
     * instance starts with isAnswered false, the ints at 0 and choiceAnswered null.
     */
    private boolean isAnswered;
    private int choiceID;
    private int choiceQuetID;
    private String choiceAnswered;
    private int score;
    private int qID;
    private String id;
    private String quiz_id;
    private String question_id;
    private String question_type_id;
    private String question_type_name;
    private String question_text;
    /**
     * May be null; the Parcel format records that case as a single 0x00 byte instead of a list.
     */
    private ArrayList<TestPlayerAvail_Choices> question_choices;
    private String points;
    private String imgURL;

    /**
     * Builds an answer-tracking entry: sets the answer state plus points, question_type_id and
     * question_text, while id, quiz_id, question_id, question_type_name, question_choices and
     * imgURL stay null.
     */
    public TestPlayerAvail_Questions(int qID, boolean isAnswered,  int choiceID, int score,  String choiceAnswered, String points, int choiceQuetID, String question_type_id, String question_text) {
        this.isAnswered = isAnswered;
        this.choiceID = choiceID;
        this.qID = qID;
        this.score = score;
        this.choiceAnswered = choiceAnswered;
        this.points = points;
        this.choiceQuetID = choiceQuetID;
        this.question_type_id = question_type_id;
        this.question_text = question_text;

    }

    public TestPlayerAvail_Questions() {
    }

    public int getChoiceQuetID() {
        return choiceQuetID;
    }

    public void setChoiceQuetID(int choiceQuetID) {
        this.choiceQuetID = choiceQuetID;
    }

    public String getChoiceAnswered() {
        return choiceAnswered;
    }

    public void setChoiceAnswered(String choiceAnswered) {
        this.choiceAnswered = choiceAnswered;
    }

    public int getScore() {
        return score;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public int getChoiceID() {
        return choiceID;
    }

    public int getqID() {
        return qID;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    public void setChoiceID(int choiceID) {
        this.choiceID = choiceID;
    }

    public void setqID(int qID) {
        this.qID = qID;
    }

    /**
     * Builds a content entry from question data; the answer-tracking fields keep their defaults
     * (false, 0, null) until set.
     */
    public TestPlayerAvail_Questions(String id, String quiz_id, String question_id, String question_type_id, String question_type_name, String question_text, ArrayList<TestPlayerAvail_Choices> question_choices, String points, String imgURL) {
        this.id = id;
        this.quiz_id = quiz_id;
        this.question_id = question_id;
        this.question_type_id = question_type_id;
        this.question_type_name = question_type_name;
        this.question_text = question_text;
        this.question_choices = question_choices;
        this.points = points;
        this.imgURL = imgURL;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, because a Parcel is read by
     * position; reordering either side shifts every later value.
     */
    protected TestPlayerAvail_Questions(Parcel in) {
        id = in.readString();
        quiz_id = in.readString();
        question_id = in.readString();
        question_type_id = in.readString();
        question_type_name = in.readString();
        question_text = in.readString();
        points = in.readString();
        imgURL = in.readString();
        // A 0x01 marker means a list follows, and any other value leaves question_choices null, so
        // an empty list returns as empty and a null list as null.
        if (in.readByte() == 0x01) {
            question_choices = new ArrayList<TestPlayerAvail_Choices>();
            // The class loader of TestPlayerAvail_Choices lets readList resolve the element
            // classes when unparcelling.
            in.readList(question_choices, TestPlayerAvail_Choices.class.getClassLoader());
        } else {
            question_choices = null;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset content fields such as imgURL round-trip as null.
        dest.writeString(id);
        dest.writeString(quiz_id);
        dest.writeString(question_id);
        dest.writeString(question_type_id);
        dest.writeString(question_type_name);
        dest.writeString(question_text);
        dest.writeString(points);
        dest.writeString(imgURL);
        // The marker byte comes before the list so the reader knows whether to allocate a list
        // before calling readList.
        if (question_choices == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(question_choices);
        }
    }

    /**
     * Android finds this public static CREATOR by name to rebuild instances; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<TestPlayerAvail_Questions> CREATOR = new Parcelable.Creator<TestPlayerAvail_Questions>() {
        @Override
        public TestPlayerAvail_Questions createFromParcel(Parcel in) {
            return new TestPlayerAvail_Questions(in);
        }

        @Override
        public TestPlayerAvail_Questions[] newArray(int size) {
            return new TestPlayerAvail_Questions[size];
        }
    };

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getQuestion_type_id() {
        return question_type_id;
    }

    public void setQuestion_type_id(String question_type_id) {
        this.question_type_id = question_type_id;
    }

    public String getQuestion_type_name() {
        return question_type_name;
    }

    public void setQuestion_type_name(String question_type_name) {
        this.question_type_name = question_type_name;
    }

    public String getQuestion_text() {
        return question_text;
    }

    public void setQuestion_text(String question_text) {
        this.question_text = question_text;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this question's choices.
     */
    public ArrayList<TestPlayerAvail_Choices> getQuestion_choices() {
        return question_choices;
    }

    public void setQuestion_choices(ArrayList<TestPlayerAvail_Choices> question_choices) {
        this.question_choices = question_choices;
    }
}
