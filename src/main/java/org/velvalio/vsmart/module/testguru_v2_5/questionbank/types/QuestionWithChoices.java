/*
 * Holds a question whose answer is picked from a list of choices, adding that list and a count of
 * correct answers to the fields QuestionModel keeps. Each constructor passes its shared arguments
 * to the matching QuestionModel overload. Where a constructor takes them, it also stores the
 * choices and the correct-answer count; the others leave an empty list and a count of 0.
 * Completeness and answered state are judged from the choices, and isComplete also needs the
 * superclass check to pass. Instances travel through an Android Parcel: the superclass fields go
 * first, then the choice list, then the count, and the Parcel constructor reads them back in that
 * order.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vsmart.module.testguru_v2_5.QuestionTemplate;
import org.velvalio.vsmart.module.testguru_v2_5.questionbank.TestGuruQuestionChoice;

public class QuestionWithChoices extends QuestionModel implements Parcelable {

    /**
     * Starts as an empty list so constructors that take no choices still give isComplete and
     * isAnswered a list to walk. The constructors and setter that take a list replace it with the
     * caller's reference, which may be null.
     */
    private ArrayList<TestGuruQuestionChoice> questionChoices = new ArrayList<>();

    /**
     * Stays 0 unless set by the longest constructor, the setter or a Parcel; isMultipleAnswer
     * reads it.
     */
    private int noOfCorrectAnswers;

    /**
     * Android uses this field to rebuild instances from a Parcel; createFromParcel hands the
     * Parcel to the protected constructor, which has to read in the same order writeToParcel
     * writes.
     */
    public static final Creator<QuestionWithChoices> CREATOR = new Creator<QuestionWithChoices>() {
        @Override
        public QuestionWithChoices createFromParcel(Parcel in) {
            return new QuestionWithChoices(in);
        }

        @Override
        public QuestionWithChoices[] newArray(int size) {
            return new QuestionWithChoices[size];
        }
    };

    /**
     * Passes every argument unchanged to QuestionModel and leaves the choices empty and
     * noOfCorrectAnswers at 0, as do all overloads that take no choice list.
     */
    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, int usageCount, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, String tags, boolean draft, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, String extra) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, usageCount, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, tags, draft, dateCreated, dateUpdated, createdBy, appVersion, extra);
    }

    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, int usageCount, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, String tags, boolean draft, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, String extra, String owner) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, usageCount, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, tags, draft, dateCreated, dateUpdated, createdBy, appVersion, extra, owner);
    }

    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, int usageCount, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, String tags, boolean draft, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, String extra, ArrayList<TextAndID> sessions) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, usageCount, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, tags, draft, dateCreated, dateUpdated, createdBy, appVersion, extra, sessions);
    }

    /**
     * Routes to the QuestionModel overload that takes a template, titles and categories instead of
     * tags and draft; the choices stay empty.
     */
    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, int usageCount, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, QuestionTemplate questionTemplate, ArrayList<String> titles, ArrayList<TextAndID> categories) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, usageCount, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, dateCreated, dateUpdated, createdBy, appVersion, questionTemplate, titles, categories);
    }

    /**
     * Keeps the passed list itself rather than a copy, so edits made through either reference are
     * seen by both; passing null makes isComplete and isAnswered both return false.
     */
    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, int usageCount, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, QuestionTemplate questionTemplate, ArrayList<String> titles, ArrayList<TextAndID> categories, ArrayList<TestGuruQuestionChoice> questionChoices) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, usageCount, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, dateCreated, dateUpdated, createdBy, appVersion, questionTemplate, titles, categories);
        this.questionChoices = questionChoices;
    }

    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, QuestionTemplate questionTemplate, ArrayList<String> titles, ArrayList<TextAndID> categories, String extra) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, dateCreated, dateUpdated, createdBy, appVersion, questionTemplate, titles, categories, extra);
    }

    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, QuestionTemplate questionTemplate, ArrayList<String> titles, ArrayList<TextAndID> categories, String extra, ArrayList<TestGuruQuestionChoice> questionChoices) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, dateCreated, dateUpdated, createdBy, appVersion, questionTemplate, titles, categories, extra);
        this.questionChoices = questionChoices;
    }

    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, QuestionTemplate questionTemplate, ArrayList<String> titles, ArrayList<TextAndID> categories, String extra, ArrayList<TestGuruQuestionChoice> questionChoices, String owner) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, dateCreated, dateUpdated, createdBy, appVersion, questionTemplate, titles, categories, extra, owner);
        this.questionChoices = questionChoices;
    }

    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, QuestionTemplate questionTemplate, ArrayList<String> titles, ArrayList<TextAndID> categories, String extra, ArrayList<TestGuruQuestionChoice> questionChoices, String owner, String extra2, String extra3) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, dateCreated, dateUpdated, createdBy, appVersion, questionTemplate, titles, categories, extra, owner, extra2, extra3);
        this.questionChoices = questionChoices;
    }

    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, QuestionTemplate questionTemplate, ArrayList<String> titles, ArrayList<TextAndID> categories, String extra, ArrayList<TestGuruQuestionChoice> questionChoices, String owner, String extra2, String extra3, String extra4) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, dateCreated, dateUpdated, createdBy, appVersion, questionTemplate, titles, categories, extra, owner, extra2, extra3, extra4);
        this.questionChoices = questionChoices;
    }

    /**
     * The only constructor that sets noOfCorrectAnswers: passing 2 makes isMultipleAnswer return
     * true, while the otherwise identical overload above leaves the count at 0 and the answer
     * false.
     */
    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, QuestionTemplate questionTemplate, ArrayList<String> titles, ArrayList<TextAndID> categories, String extra, ArrayList<TestGuruQuestionChoice> questionChoices, String owner, String extra2, String extra3, String extra4, int noOfCorrectAnswers) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, dateCreated, dateUpdated, createdBy, appVersion, questionTemplate, titles, categories, extra, owner, extra2, extra3, extra4);
        this.questionChoices = questionChoices;
        this.noOfCorrectAnswers = noOfCorrectAnswers;
    }

    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, boolean draft, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, String tags, String owner, String extra) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, draft, dateCreated, dateUpdated, createdBy, appVersion, tags, owner, extra);
    }

    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, boolean draft, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, String tags, String owner, String extra, String extra2, ArrayList<String> titles, ArrayList<TextAndID> categories) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, draft, dateCreated, dateUpdated, createdBy, appVersion, tags, owner, extra, extra2, titles, categories);
    }

    /**
     * The shared flag goes only to QuestionModel; nothing in this class reads it.
     */
    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, int status, int remarks, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score, boolean published, boolean draft, Date dateCreated, Date dateUpdated, String createdBy, String appVersion, String tags, boolean shared, ArrayList<TextAndID> categories, ArrayList<String> titles) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, status, remarks, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score, published, draft, dateCreated, dateUpdated, createdBy, appVersion, tags, shared, categories, titles);
    }

    /**
     * Smallest overload: only ids, counts, texts, URLs and score reach QuestionModel, and the
     * choices stay empty.
     */
    public QuestionWithChoices(int id, int questionTypeId, int noOfChoices, int noOfAnswers, String title, String subtitle, String attachmentURL, String thumbnailURL, String contentDescription, float score) {
        super(id, questionTypeId, noOfChoices, noOfAnswers, title, subtitle, attachmentURL, thumbnailURL, contentDescription, score);
    }

    /**
     * Reads in the order writeToParcel writes: superclass fields through super(in), then the list,
     * then the int, and reordering either side shifts every later value. The class loader lets the
     * list's elements be rebuilt, and a list written as null comes back as null.
     */
    protected QuestionWithChoices(Parcel in) {
        super(in);
        questionChoices = in.readArrayList(TestGuruQuestionChoice.class.getClassLoader());
        noOfCorrectAnswers = in.readInt();
    }

    public ArrayList<TestGuruQuestionChoice> getQuestionChoices() {
        return questionChoices;
    }

    /**
     * Replaces the list by reference, with the same sharing and null effects as the constructors
     * that take a list.
     */
    public void setQuestionChoices(ArrayList<TestGuruQuestionChoice> questionChoices) {
        this.questionChoices = questionChoices;
    }

    /**
     * Needs both the superclass check and the choice check. A null list fails and an empty list
     * passes the choice check. Otherwise every choice with blank text needs an image URL that is
     * not null, not empty and not "-1" (compared ignoring case). For example, choices with texts
     * "A" and "  ", where the second has image URL "-1", stop the loop at the second choice and
     * give false.
     */
    @Override
    public boolean isComplete() {
        boolean isComplete = false;

        if (questionChoices != null) {
            isComplete = true;

            //every choice needs either a text or a valid choice image URL
            for (TestGuruQuestionChoice item : questionChoices) {
                // Text made only of whitespace counts as blank, so the image URL decides whether
                // this choice passes.
                if (item.getText().trim().isEmpty()) {
                    if (item.getChoiceImageURL() == null || item.getChoiceImageURL().isEmpty() || item.getChoiceImageURL().equalsIgnoreCase("-1")) {
                        isComplete = false;
                        break;
                    }
                }
            }
        }

        return super.isComplete() && isComplete;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: superclass fields first, then the choice
        // list, then noOfCorrectAnswers.
        super.writeToParcel(dest, flags);
        dest.writeList(questionChoices);
        dest.writeInt(noOfCorrectAnswers);
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no special objects such as file descriptors.
        return 0;
    }

    /**
     * True as soon as any one choice reports itself answered; a null or empty list, or a list with
     * no answered choice, gives false.
     */
    @Override
    public boolean isAnswered() {
        if (questionChoices != null) {
            for (TestGuruQuestionChoice item : questionChoices) {
                if (item.isAnswered()) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getNoOfCorrectAnswers() {
        return noOfCorrectAnswers;
    }

    public void setNoOfCorrectAnswers(int noOfCorrectAnswers) {
        this.noOfCorrectAnswers = noOfCorrectAnswers;
    }

    /**
     * True only for 2 or more correct answers; 0 and 1 give false.
     */
    public boolean isMultipleAnswer() {
        return noOfCorrectAnswers > 1;
    }
}
