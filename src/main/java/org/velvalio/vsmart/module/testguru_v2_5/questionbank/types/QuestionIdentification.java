/*
 * Models an identification question: everything the generic QuestionModel holds, plus one
 * IdentificationAnswer carrying the accepted answers. Most constructors only forward their
 * arguments to the matching QuestionModel constructor and leave the answer null. Two constructors
 * also store an answer, and setAnswers can fill it in later. Parcel transfer writes the parent's
 * fields first and the answer last, and the Parcel constructor reads them back in that order.
 * isComplete adds an answer check on top of the parent's rule, with an extra placeholder
 * requirement for fill-in-the-blanks questions.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vsmart.module.testguru_v2_5.QuestionTemplate;

public class QuestionIdentification extends QuestionModel implements Parcelable {

    /**
     * Stays null after every constructor except the two that take an IdentificationAnswer.
     * isComplete treats null as having no answer.
     */
    private IdentificationAnswer answer;


    /**
     * Builds the question from a QuestionTemplate alone. The answer stays null until setAnswers is
     * called.
     */
    public QuestionIdentification(QuestionTemplate template) {
        super(template);
    }

    /**
     * Takes an explicit question number and a template and forwards all of them to QuestionModel.
     * The answer stays null.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, int number, String questionText, String font, String description, String source, String reference, float weight, boolean active, Date dateCreated, Date dateUpdated, String hint, String suggestiveFeedback2, QuestionTemplate template, ArrayList<String> image, ArrayList<TextAndID> associatedTextList) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, number, questionText, font, description, source, reference, weight, active, dateCreated, dateUpdated, hint, suggestiveFeedback2, template, image, associatedTextList);
    }

    /**
     * Variant with five option texts (0 to 4) and no number. Like the other forwarding
     * constructors, it sets no answer.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, String questionText, String font, String description, String source, String reference, float weight, boolean active, Date dateCreated, Date dateUpdated, String hint, String suggestiveFeedback2, QuestionTemplate template, ArrayList<String> image, ArrayList<TextAndID> associatedTextList, String answerOption0Text, String answerOption1Text, String answerOption2Text, String answerOption3Text, String answerOption4Text) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, questionText, font, description, source, reference, weight, active, dateCreated, dateUpdated, hint, suggestiveFeedback2, template, image, associatedTextList, answerOption0Text, answerOption1Text, answerOption2Text, answerOption3Text, answerOption4Text);
    }

    /**
     * Six option texts (0 to 5). The argument list otherwise matches the five-option variant.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, String questionText, String font, String description, String source, String reference, float weight, boolean active, Date dateCreated, Date dateUpdated, String hint, String suggestiveFeedback2, QuestionTemplate template, ArrayList<String> image, ArrayList<TextAndID> associatedTextList, String answerOption0Text, String answerOption1Text, String answerOption2Text, String answerOption3Text, String answerOption4Text, String answerOption5Text) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, questionText, font, description, source, reference, weight, active, dateCreated, dateUpdated, hint, suggestiveFeedback2, template, image, associatedTextList, answerOption0Text, answerOption1Text, answerOption2Text, answerOption3Text, answerOption4Text, answerOption5Text);
    }

    /**
     * Same template-based argument list as the five-option variant, but with only
     * answerOption0Text.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, String questionText, String font, String description, String source, String reference, float weight, boolean active, Date dateCreated, Date dateUpdated, String hint, String suggestiveFeedback2, QuestionTemplate template, ArrayList<String> image, ArrayList<TextAndID> associatedTextList, String answerOption0Text) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, questionText, font, description, source, reference, weight, active, dateCreated, dateUpdated, hint, suggestiveFeedback2, template, image, associatedTextList, answerOption0Text);
    }

    /**
     * Two option texts, 0 and 1, with the same template-based argument list as the variants around
     * it.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, String questionText, String font, String description, String source, String reference, float weight, boolean active, Date dateCreated, Date dateUpdated, String hint, String suggestiveFeedback2, QuestionTemplate template, ArrayList<String> image, ArrayList<TextAndID> associatedTextList, String answerOption0Text, String answerOption1Text) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, questionText, font, description, source, reference, weight, active, dateCreated, dateUpdated, hint, suggestiveFeedback2, template, image, associatedTextList, answerOption0Text, answerOption1Text);
    }

    /**
     * Four option texts, 0 to 3. The answer is not set here; the constructor at the end of this
     * group takes one with the same options.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, String questionText, String font, String description, String source, String reference, float weight, boolean active, Date dateCreated, Date dateUpdated, String hint, String suggestiveFeedback2, QuestionTemplate template, ArrayList<String> image, ArrayList<TextAndID> associatedTextList, String answerOption0Text, String answerOption1Text, String answerOption2Text, String answerOption3Text) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, questionText, font, description, source, reference, weight, active, dateCreated, dateUpdated, hint, suggestiveFeedback2, template, image, associatedTextList, answerOption0Text, answerOption1Text, answerOption2Text, answerOption3Text);
    }

    /**
     * Different layout: takes isRandom and originalText in place of hint and template. The image
     * and associatedTextList lists come after the four option texts instead of before them.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, String questionText, String font, String description, String source, String reference, float weight, boolean active, boolean isRandom, Date dateCreated, Date dateUpdated, String originalText, String suggestiveFeedback2, String answerOption0Text, String answerOption1Text, String answerOption2Text, String answerOption3Text, ArrayList<String> image, ArrayList<TextAndID> associatedTextList) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, questionText, font, description, source, reference, weight, active, isRandom, dateCreated, dateUpdated, originalText, suggestiveFeedback2, answerOption0Text, answerOption1Text, answerOption2Text, answerOption3Text, image, associatedTextList);
    }

    /**
     * Same isRandom layout with three option texts and no image or associated-text lists.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, String questionText, String font, String description, String source, String reference, float weight, boolean active, boolean isRandom, Date dateCreated, Date dateUpdated, String originalText, String suggestiveFeedback2, String answerOption0Text, String answerOption1Text, String answerOption2Text) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, questionText, font, description, source, reference, weight, active, isRandom, dateCreated, dateUpdated, originalText, suggestiveFeedback2, answerOption0Text, answerOption1Text, answerOption2Text);
    }

    /**
     * Shortest form, taking only the ids, text, font, metadata and weight. Difficulty, type, dates
     * and options are not passed here at all.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, String questionText, String font, String description, String source, String reference, float weight) {
        super(qID, categoryID, subjectID, topicID, questionText, font, description, source, reference, weight);
    }

    /**
     * Takes a single option text plus isShuffled. Here associatedTextList comes before image, the
     * reverse of the other variants, so arguments must be passed in this order.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, String questionText, String font, String description, String source, String reference, float weight, boolean active, boolean isRandom, Date dateCreated, Date dateUpdated, String originalText, String suggestiveFeedback2, String answerOption0Text, boolean isShuffled, ArrayList<TextAndID> associatedTextList, ArrayList<String> image) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, questionText, font, description, source, reference, weight, active, isRandom, dateCreated, dateUpdated, originalText, suggestiveFeedback2, answerOption0Text, isShuffled, associatedTextList, image);
    }

    /**
     * Carries number and places hint between active and isRandom, with two option texts.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, int number, String questionText, String font, String description, String source, String reference, float weight, boolean active, String hint, boolean isRandom, Date dateCreated, Date dateUpdated, String suggestiveFeedback2, String answerOption0Text, String answerOption1Text) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, number, questionText, font, description, source, reference, weight, active, hint, isRandom, dateCreated, dateUpdated, suggestiveFeedback2, answerOption0Text, answerOption1Text);
    }

    /**
     * Same layout as the constructor above, but also passes associatedTextList to QuestionModel.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, int number, String questionText, String font, String description, String source, String reference, float weight, boolean active, String hint, boolean isRandom, Date dateCreated, Date dateUpdated, String suggestiveFeedback2, String answerOption0Text, String answerOption1Text, ArrayList<TextAndID> associatedTextList) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, number, questionText, font, description, source, reference, weight, active, hint, isRandom, dateCreated, dateUpdated, suggestiveFeedback2, answerOption0Text, answerOption1Text, associatedTextList);
    }

    /**
     * Same number-and-hint layout with three option texts.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, int number, String questionText, String font, String description, String source, String reference, float weight, boolean active, String hint, boolean isRandom, Date dateCreated, Date dateUpdated, String suggestiveFeedback2, String answerOption0Text, String answerOption1Text, String answerOption2Text) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, number, questionText, font, description, source, reference, weight, active, hint, isRandom, dateCreated, dateUpdated, suggestiveFeedback2, answerOption0Text, answerOption1Text, answerOption2Text);
    }

    /**
     * One of the two constructors that also store an answer. It is assigned after super returns,
     * because a Java constructor must call super first.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, String questionText, String font, String description, String source, String reference, float weight, boolean active, Date dateCreated, Date dateUpdated, String hint, String suggestiveFeedback2, QuestionTemplate template, ArrayList<String> image, ArrayList<TextAndID> associatedTextList, String answerOption0Text, String answerOption1Text, String answerOption2Text, String answerOption3Text, String answerOption4Text, IdentificationAnswer answers) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, questionText, font, description, source, reference, weight, active, dateCreated, dateUpdated, hint, suggestiveFeedback2, template, image, associatedTextList, answerOption0Text, answerOption1Text, answerOption2Text, answerOption3Text, answerOption4Text);
        this.answer = answers;
    }

    /**
     * Takes the answer between answerOption0Text and answerOption1Text. The answer is pulled out,
     * and the four option texts are forwarded in order 0 to 3, so callers must place the answer
     * second among these arguments.
     */
    public QuestionIdentification(int qID, int categoryID, int subjectID, int topicID, int difficultyID, int typeID, String questionText, String font, String description, String source, String reference, float weight, boolean active, Date dateCreated, Date dateUpdated, String hint, String suggestiveFeedback2, QuestionTemplate template, ArrayList<String> image, ArrayList<TextAndID> associatedTextList, String answerOption0Text, IdentificationAnswer answers, String answerOption1Text, String answerOption2Text, String answerOption3Text) {
        super(qID, categoryID, subjectID, topicID, difficultyID, typeID, questionText, font, description, source, reference, weight, active, dateCreated, dateUpdated, hint, suggestiveFeedback2, template, image, associatedTextList, answerOption0Text, answerOption1Text, answerOption2Text, answerOption3Text);
        this.answer = answers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // QuestionModel's fields go first, so that the Parcel constructor finds them in the same
        // order: it calls super(in) before reading the answer.
        super.writeToParcel(dest, flags);
        // writeParcelable also handles a null answer, which readParcelable returns as null.
        dest.writeParcelable(answer, flags);
    }

    public IdentificationAnswer getAnswers() {
        return answer;
    }

    public void setAnswers(IdentificationAnswer answers) {
        this.answer = answers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Package-private and reached through CREATOR. The answer can only be read after super(in),
     * and the write order above matches this.
     */
    QuestionIdentification(Parcel in) {
        super(in);
        answer = in.readParcelable(IdentificationAnswer.class.getClassLoader());
    }


    /**
     * Parcelable looks up CREATOR on the concrete class, so this lets Android rebuild a
     * QuestionIdentification with its answer rather than stopping at the parent.
     */
    public static final Creator<QuestionIdentification> CREATOR = new Creator<QuestionIdentification>() {
        @Override
        public QuestionIdentification createFromParcel(Parcel in) {
            return new QuestionIdentification(in);
        }

        @Override
        public QuestionIdentification[] newArray(int size) {
            return new QuestionIdentification[size];
        }
    };

    /**
     * A question counts as complete only when QuestionModel's own check passes and a usable answer
     * exists.
     */
    @Override
    public boolean isComplete() {
        // A null answer gives false. For fill-in-the-blanks, the list must be non-empty and the
        // text must contain "-blank-": answers ["cell"] with text "The -blank- divides" pass,
        // while the same answers with text "The cell divides" fail. Other types need only a
        // non-empty list, so [] fails and ["Paris"] passes whatever the text says.
        boolean hasAnswer = answer == null ? false : getQuestionType().isFillInTheBlanks() ?
                                                     (answer.getAnswer() != null && !answer.getAnswer().isEmpty() && getQuestionText().contains("-blank-"))
                                                     : (answer.getAnswer() != null && !answer.getAnswer().isEmpty());
        // Both rules must hold; a valid answer cannot make up for a failed parent check.
        return super.isComplete() && hasAnswer;
    }
}
