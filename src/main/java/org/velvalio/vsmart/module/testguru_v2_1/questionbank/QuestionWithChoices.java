/*
 * Models a question that has answer choices: it keeps an ordered list of choice objects and a
 * count of correct answers alongside the question fields held by QuestionModel. Every constructor
 * forwards the question fields to a matching superclass constructor, and only some of them also
 * take the choice list or the count. isComplete combines the superclass check with a per-choice
 * check that each choice has text or an image, and isAnswered reports whether any choice is marked
 * answered. Parcelling writes the superclass data first and then the choice list and the count,
 * and the Parcel constructor reads these back in the same order.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vsmart.module.testguru_v2_1.QuestionTemplate;

public class QuestionWithChoices extends QuestionModel implements Parcelable {
    /**
     * Starts as an empty list, so constructors that take no choices leave a non-null list.
     * Constructors and setQuestionChoices that take a list store the caller's reference as given,
     * which may be null. isComplete and isAnswered both check for null before iterating.
     */
    private ArrayList<TestGuruQuestionChoice> questionChoices = new ArrayList<>();
    /**
     * Stays 0 unless the constructor that takes noOfCorrectAnswers or setNoOfCorrectAnswers
     * assigns it. Parcelling carries it across as a plain int.
     */
    private int noOfCorrectAnswers;

    /**
     * The choice list keeps its empty default and noOfCorrectAnswers stays 0. The same holds for
     * every constructor here that takes neither value.
     */
    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, int difficultyTypeID, int questionNumber,
                               int orderNumber, String questionTitle, String questionImageURL, String questionText,
                               String questionImageTitle, String obtainedScore, float points, boolean shuffleChoices,
                               String rowVersion, boolean ins, Date dateCreated, Date dateModified, String generalFeedback,
                               String correctFeedback, String incorrectFeedback) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, orderNumber, questionTitle,
                questionImageURL, questionText, questionImageTitle, obtainedScore, points, shuffleChoices, rowVersion, ins,
                dateCreated, dateModified, generalFeedback, correctFeedback, incorrectFeedback);
    }

    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, int difficultyTypeID, int questionNumber,
                               int orderNumber, String questionTitle, String questionImageURL, String questionText,
                               String questionImageTitle, String obtainedScore, float points, boolean shuffleChoices,
                               String rowVersion, boolean ins, Date dateCreated, Date dateModified, String generalFeedback,
                               String correctFeedback, String incorrectFeedback, String questionIn) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, orderNumber, questionTitle,
                questionImageURL, questionText, questionImageTitle, obtainedScore, points, shuffleChoices, rowVersion, ins,
                dateCreated, dateModified, generalFeedback, correctFeedback, incorrectFeedback, questionIn);
    }

    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, int difficultyTypeID, int questionNumber,
                               int orderNumber, String questionTitle, String questionImageURL, String questionText,
                               String questionImageTitle, String obtainedScore, float points, boolean shuffleChoices,
                               String rowVersion, boolean ins, Date dateCreated, Date dateModified, String generalFeedback,
                               String correctFeedback, String incorrectFeedback, ArrayList<TextAndID> imageList) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, orderNumber, questionTitle,
                questionImageURL, questionText, questionImageTitle, obtainedScore, points, shuffleChoices, rowVersion, ins,
                dateCreated, dateModified, generalFeedback, correctFeedback, incorrectFeedback, imageList);
    }

    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, int difficultyTypeID, int questionNumber,
                               int orderNumber, String questionTitle, String questionImageURL, String questionText,
                               String questionImageTitle, String obtainedScore, float points, boolean shuffleChoices,
                               Date dateCreated, Date dateModified, String rowVersion, String generalFeedback,
                               QuestionTemplate template, ArrayList<String> tags, ArrayList<TextAndID> imageList) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, orderNumber, questionTitle,
                questionImageURL, questionText, questionImageTitle, obtainedScore, points, shuffleChoices,
                dateCreated, dateModified, rowVersion, generalFeedback, template, tags, imageList);
    }

    /**
     * Unlike the other constructors, this one declares typeID before sectionID, so callers must
     * pass the type before the section. It forwards them to super with sectionID first, as the
     * other constructors do.
     */
    public QuestionWithChoices(int id, int testGuruCourseID, int typeID, int sectionID, int difficultyTypeID, int questionNumber,
                               int orderNumber, String questionTitle, String questionImageURL, String questionText,
                               String questionImageTitle, String obtainedScore, float points, boolean shuffleChoices,
                               Date dateCreated, Date dateModified, String rowVersion, String generalFeedback,
                               QuestionTemplate template, ArrayList<String> tags, ArrayList<TextAndID> imageList,
                               ArrayList<TestGuruQuestionChoice> questionChoices) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, orderNumber, questionTitle,
                questionImageURL, questionText, questionImageTitle, obtainedScore, points, shuffleChoices,
                dateCreated, dateModified, rowVersion, generalFeedback, template, tags, imageList);
        // Holds the caller's list itself rather than a copy, so later additions or removals by the
        // caller show up in this question.
        this.questionChoices = questionChoices;
    }

    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, int difficultyTypeID, int questionNumber,
                               String questionTitle, String questionImageURL, String questionText, String questionImageTitle,
                               String obtainedScore, float points, boolean shuffleChoices, Date dateCreated,
                               Date dateModified, String rowVersion, String generalFeedback, QuestionTemplate template,
                               ArrayList<String> tags, ArrayList<TextAndID> imageList, String questionIn) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, questionTitle, questionImageURL,
                questionText, questionImageTitle, obtainedScore, points, shuffleChoices, dateCreated, dateModified,
                rowVersion, generalFeedback, template, tags, imageList, questionIn);
    }

    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, int difficultyTypeID, int questionNumber,
                               String questionTitle, String questionImageURL, String questionText, String questionImageTitle,
                               String obtainedScore, float points, boolean shuffleChoices, Date dateCreated,
                               Date dateModified, String rowVersion, String generalFeedback, QuestionTemplate template,
                               ArrayList<String> tags, ArrayList<TextAndID> imageList, String questionIn,
                               ArrayList<TestGuruQuestionChoice> questionChoices) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, questionTitle, questionImageURL,
                questionText, questionImageTitle, obtainedScore, points, shuffleChoices, dateCreated, dateModified,
                rowVersion, generalFeedback, template, tags, imageList, questionIn);
        this.questionChoices = questionChoices;
    }

    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, int difficultyTypeID, int questionNumber,
                               String questionTitle, String questionImageURL, String questionText, String questionImageTitle,
                               String obtainedScore, float points, boolean shuffleChoices, Date dateCreated,
                               Date dateModified, String rowVersion, String generalFeedback, QuestionTemplate template,
                               ArrayList<String> tags, ArrayList<TextAndID> imageList, String questionIn,
                               ArrayList<TestGuruQuestionChoice> questionChoices, String correctFeedback) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, questionTitle, questionImageURL,
                questionText, questionImageTitle, obtainedScore, points, shuffleChoices, dateCreated, dateModified,
                rowVersion, generalFeedback, template, tags, imageList, questionIn, correctFeedback);
        this.questionChoices = questionChoices;
    }

    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, int difficultyTypeID, int questionNumber,
                               String questionTitle, String questionImageURL, String questionText, String questionImageTitle,
                               String obtainedScore, float points, boolean shuffleChoices, Date dateCreated,
                               Date dateModified, String rowVersion, String generalFeedback, QuestionTemplate template,
                               ArrayList<String> tags, ArrayList<TextAndID> imageList, String questionIn,
                               ArrayList<TestGuruQuestionChoice> questionChoices, String correctFeedback,
                               String incorrectFeedback, String hint) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, questionTitle, questionImageURL,
                questionText, questionImageTitle, obtainedScore, points, shuffleChoices, dateCreated, dateModified,
                rowVersion, generalFeedback, template, tags, imageList, questionIn, correctFeedback, incorrectFeedback,
                hint);
        this.questionChoices = questionChoices;
    }

    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, int difficultyTypeID, int questionNumber,
                               String questionTitle, String questionImageURL, String questionText, String questionImageTitle,
                               String obtainedScore, float points, boolean shuffleChoices, Date dateCreated,
                               Date dateModified, String rowVersion, String generalFeedback, QuestionTemplate template,
                               ArrayList<String> tags, ArrayList<TextAndID> imageList, String questionIn,
                               ArrayList<TestGuruQuestionChoice> questionChoices, String correctFeedback,
                               String incorrectFeedback, String hint, String instruction) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, questionTitle, questionImageURL,
                questionText, questionImageTitle, obtainedScore, points, shuffleChoices, dateCreated, dateModified,
                rowVersion, generalFeedback, template, tags, imageList, questionIn, correctFeedback, incorrectFeedback,
                hint, instruction);
        this.questionChoices = questionChoices;
    }

    /**
     * This is the only constructor that sets noOfCorrectAnswers, which is the value
     * isMultipleAnswer depends on.
     */
    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, int difficultyTypeID, int questionNumber,
                               String questionTitle, String questionImageURL, String questionText, String questionImageTitle,
                               String obtainedScore, float points, boolean shuffleChoices, Date dateCreated,
                               Date dateModified, String rowVersion, String generalFeedback, QuestionTemplate template,
                               ArrayList<String> tags, ArrayList<TextAndID> imageList, String questionIn,
                               ArrayList<TestGuruQuestionChoice> questionChoices, String correctFeedback,
                               String incorrectFeedback, String hint, String instruction, int noOfCorrectAnswers) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, questionTitle, questionImageURL,
                questionText, questionImageTitle, obtainedScore, points, shuffleChoices, dateCreated, dateModified,
                rowVersion, generalFeedback, template, tags, imageList, questionIn, correctFeedback, incorrectFeedback,
                hint, instruction);
        this.questionChoices = questionChoices;
        this.noOfCorrectAnswers = noOfCorrectAnswers;
    }

    /**
     * The extra shuffleAnswers flag goes only to the superclass. The choices remain the empty
     * default until setQuestionChoices is called.
     */
    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, int difficultyTypeID, int questionNumber,
                               String questionTitle, String questionImageURL, String questionText, String questionImageTitle,
                               String obtainedScore, float points, boolean shuffleChoices, boolean shuffleAnswers,
                               Date dateCreated, Date dateModified, String rowVersion, String generalFeedback,
                               String correctFeedback, String incorrectFeedback, String questionIn) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, questionTitle, questionImageURL,
                questionText, questionImageTitle, obtainedScore, points, shuffleChoices, shuffleAnswers, dateCreated,
                dateModified, rowVersion, generalFeedback, correctFeedback, incorrectFeedback, questionIn);
    }

    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, int difficultyTypeID, int questionNumber,
                               String questionTitle, String questionImageURL, String questionText, String questionImageTitle,
                               String obtainedScore, float points, boolean shuffleChoices, boolean shuffleAnswers,
                               Date dateCreated, Date dateModified, String rowVersion, String generalFeedback,
                               String correctFeedback, String incorrectFeedback, String questionIn, String hint,
                               ArrayList<String> tags, ArrayList<TextAndID> imageList) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, questionTitle, questionImageURL,
                questionText, questionImageTitle, obtainedScore, points, shuffleChoices, shuffleAnswers, dateCreated,
                dateModified, rowVersion, generalFeedback, correctFeedback, incorrectFeedback, questionIn, hint, tags,
                imageList);
    }

    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, int difficultyTypeID, int questionNumber,
                               String questionTitle, String questionImageURL, String questionText, String questionImageTitle,
                               String obtainedScore, float points, boolean shuffleChoices, boolean shuffleAnswers,
                               Date dateCreated, Date dateModified, String rowVersion, String generalFeedback,
                               String correctFeedback, boolean ins, ArrayList<TextAndID> imageList, ArrayList<String> tags) {
        super(id, testGuruCourseID, sectionID, typeID, difficultyTypeID, questionNumber, questionTitle, questionImageURL,
                questionText, questionImageTitle, obtainedScore, points, shuffleChoices, shuffleAnswers, dateCreated,
                dateModified, rowVersion, generalFeedback, correctFeedback, ins, imageList, tags);
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel. createFromParcel delegates
     * to the protected Parcel constructor, so reading happens in the order writeToParcel wrote.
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
     * The shortest form, which forwards only the basic question fields to the superclass.
     */
    public QuestionWithChoices(int id, int testGuruCourseID, int sectionID, int typeID, String questionTitle, String questionImageURL, String questionText, String questionImageTitle, String obtainedScore, float points) {
        super(id, testGuruCourseID, sectionID, typeID, questionTitle, questionImageURL, questionText, questionImageTitle, obtainedScore, points);
    }

    /**
     * Replaces the whole list reference. Passing null makes isComplete return false and isAnswered
     * return false.
     */
    public void setQuestionChoices(ArrayList<TestGuruQuestionChoice> choices) {
        this.questionChoices = choices;
    }

    public ArrayList<TestGuruQuestionChoice> getQuestionChoices() {
        return questionChoices;
    }

    /*
        returns true if the question content is complete and every choice has either text or an image
     */
    @Override
    public boolean isComplete() {
        // Starts false so that a null choice list makes the question incomplete, whatever the
        // superclass reports.
        boolean isChoicesCompleted = false;
        if (questionChoices != null) {
            // An empty list keeps this true, because the loop body never runs, so a question with
            // zero choices can still be complete.
            isChoicesCompleted = true;
            for (TestGuruQuestionChoice choice : questionChoices) {
                isChoicesCompleted = true;
                // Text that is null or only whitespace counts as missing, and only then is the
                // image URL consulted. For example, text "  " with any URL falls through to the
                // image check, while text "B" passes at once.
                if (choice.getText() == null || choice.getText().trim().isEmpty()) {
                    // A URL that is null, empty or equal to "-1" in any case counts as no image.
                    // For example, text null with URL "-1" marks the question incomplete, and text
                    // null with a non-empty URL other than "-1" keeps it complete.
                    if (choice.getChoiceImageURL() == null || choice.getChoiceImageURL().isEmpty() || choice.getChoiceImageURL().equalsIgnoreCase("-1")) {
                        //neither text nor image is on the choice
                        isChoicesCompleted = false;
                        // Stops at the first choice lacking both text and image, so the flag stays
                        // false for the return.
                        break;
                    }
                }
            }
        }

        // Both conditions must hold. The superclass check runs first, and the choice result only
        // matters when it returns true.
        return super.isComplete() && isChoicesCompleted;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Must come after the superclass data and before the count, because the Parcel constructor
        // reads in exactly that order. Each choice is written through its own writeToParcel.
        parcel.writeList(questionChoices);
        // Written last, so it must remain the last value read in the Parcel constructor.
        parcel.writeInt(noOfCorrectAnswers);
    }

    @Override
    public boolean isAnswered() {
        // return true if any choice is answered
        if (questionChoices != null) {
            // Returns true at the first choice whose answered flag is set. A null or empty list,
            // or one with no answered choices, yields false.
            for (TestGuruQuestionChoice c : questionChoices) {
                if (c.isAnswered()) return true;
            }
        }
        return false;
    }

    protected QuestionWithChoices(Parcel in) {
        // Reads the superclass fields first, consuming exactly what super.writeToParcel wrote, so
        // the list and count that follow line up.
        super(in);
        // The choice class's loader is passed so the Parcel can instantiate TestGuruQuestionChoice
        // objects. The returned raw list is assigned without an element check.
        questionChoices = in.readArrayList(TestGuruQuestionChoice.class.getClassLoader());
        noOfCorrectAnswers = in.readInt();
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    public int getNoOfCorrectAnswers() {
        return noOfCorrectAnswers;
    }

    public void setNoOfCorrectAnswers(int noOfCorrectAnswers) {
        this.noOfCorrectAnswers = noOfCorrectAnswers;
    }

    public boolean isMultipleAnswer() {
        // True only when two or more answers are correct. With the default 0 or a value of 1, it
        // returns false.
        return noOfCorrectAnswers > 1;
    }
}
