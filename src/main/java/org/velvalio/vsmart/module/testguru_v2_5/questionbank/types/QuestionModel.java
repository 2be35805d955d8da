/*
 * Holds one question-bank question as a mutable bean that Android can pass between components
 * through Parcel. A set of overloaded constructors each fill a different subset of fields from
 * positional arguments and leave the rest at their defaults. Points and the difficulty and
 * learning-skill IDs start at -1, and name, question text and answer text start empty; these
 * starting values mark a field as not yet set. isComplete tests the markers and isAnswered tests
 * the answer text. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, and any field outside that sequence does not survive a round trip.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank.types;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vsmart.module.testguru_v2_5.QuestionTemplate;

/**
 * Every setter and constructor assigns the argument reference directly, so lists and Date objects
 * passed in stay shared with the caller and later changes on either side are seen by both.
 */
public class QuestionModel implements Parcelable {
    private int id;
    private int userID;
    private int questionParentID;
    private int packageTypeId;
    private int questionTypeID;
    /**
     * -1 means no difficulty level has been chosen, and isComplete treats it as missing. Only the
     * QuestionTemplate constructor and the quiz-summary constructor leave it at -1; every other
     * constructor overwrites it with its argument.
     */
    private int difficultyLevelID = -1;
    /**
     * Uses the same -1 "not chosen" marker as difficultyLevelID, and isComplete checks it the same
     * way.
     */
    private int learningSkillsID = -1;
    /**
     * Starts as an empty string rather than null so that isComplete can call isEmpty on a freshly
     * built object. An empty name counts as missing.
     */
    private String name = "";
    /**
     * Starts empty for the same reason as name. The quiz-summary constructor puts its text
     * argument elsewhere, so this field stays empty there.
     */
    private String questionText = "";
    private String correctAnswerFeedback;
    private String wrongAnswerFeedback;
    private String generalFeedback;
    /**
     * -1 marks points as unset for isComplete. Any other value, including 0, counts as set.
     */
    private float points = -1;
    private boolean isPublic;
    private boolean isDeleted;
    /**
     * Both Date fields may be null. The parcel format carries a null date as the long value -1.
     */
    private Date dateCreated;
    private Date dateModified;
    private String questionTypeName;
    private String learningSkillsName;
    private String difficultyLevelName;
    private String questionTemplateImageUrl;
    private String questionTemplateDesc;
    private String questionTypeIcon;
    /**
     * A list-selection flag that is written to the parcel. Several constructors reset it to false
     * explicitly; only one takes it as an argument.
     */
    private boolean isSelected;
    private ArrayList<String> tags;
    private ArrayList<TextAndID> questionImages;
    private int quizId;
    private int courseId;
    /**
     * Set only through setScore and never parcelled, so it is 0 after unparcelling.
     */
    private float score;
    private String competencyCode;
    /**
     * Filled only by the constructors that take a QuestionTemplate. There is no setter, and it is
     * not parcelled, so it is null after unparcelling.
     */
    private QuestionTemplate questionType;
    private String packageTypeName;
    private String packageTypeIcon;
    /**
     * The display strings are kept apart from dateCreated and dateModified. Nothing here derives
     * one from the other, so callers must keep them consistent themselves.
     */
    private String formattedDateCreated;
    private String formattedDateModified;
    /**
     * Defaults to an empty string so that isAnswered can trim it without a null check on a new
     * object.
     */
    private String answerText = "";
    /**
     * Protected so that subclasses can read and change it directly. It is the last value in the
     * parcel sequence.
     */
    protected boolean isCaseSensitive = false;
    /**
     * Holds a single expected answer. It is not parcelled, so it is null after a round trip.
     */
    private String correctAnswer;

    /**
     * Stores the caller's list itself, not a copy. The field it writes is declared just below.
     */
    public void setCorrectAnswers(ArrayList<String> correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    /**
     * Null until setCorrectAnswers is called. It is not parcelled.
     */
    private ArrayList<String> correctAnswers;

    /**
     * Builds an empty question of the given template. All other fields keep their initial values,
     * so isComplete stays false until name, text, points, skill ID and difficulty ID have all been
     * set.
     */
    public QuestionModel(QuestionTemplate questionType) {
        this.questionType = questionType;
    }

    /**
     * Positional constructor for bank listings. The fifteenth argument is the question-type icon.
     * courseId, quizId and packageTypeName stay 0 or null, and questionType stays null.
     */
    public QuestionModel(int id, int userID, int questionParentID, int packageTypeId, int questionTypeID,
                         int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback, String wrongAnswerFeedback,
                         String generalFeedback, float points, boolean isPublic, String questionTypeIcon, boolean isDeleted, Date dateCreated, Date dateModified,
                         String questionTypeName, String learningSkillsName, String difficultyLevelName) {
        this.id = id;
        this.userID = userID;
        this.questionParentID = questionParentID;
        this.packageTypeId = packageTypeId;
        this.questionTypeID = questionTypeID;
        this.difficultyLevelID = difficultyLevelID;
        this.learningSkillsID = learningSkillsID;
        this.name = name;
        this.questionText = questionText;
        this.correctAnswerFeedback = correctAnswerFeedback;
        this.wrongAnswerFeedback = wrongAnswerFeedback;
        this.generalFeedback = generalFeedback;
        this.points = points;
        this.isPublic = isPublic;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.questionTypeName = questionTypeName;
        this.learningSkillsName = learningSkillsName;
        this.difficultyLevelName = difficultyLevelName;
        this.questionTypeIcon = questionTypeIcon;
    }

    /**
     * Same field list as the constructor above, but the fifteenth argument, named unused, is not
     * stored and the icon is taken from the final argument. Java picks this overload when a
     * twenty-second String argument is passed.
     */
    public QuestionModel(int id, int userID, int questionParentID, int packageTypeId, int questionTypeID,
                         int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback, String wrongAnswerFeedback,
                         String generalFeedback, float points, boolean isPublic, String unused, boolean isDeleted, Date dateCreated, Date dateModified,
                         String questionTypeName, String learningSkillsName, String difficultyLevelName, String questionTypeIcon) {
        this.id = id;
        this.userID = userID;
        this.questionParentID = questionParentID;
        this.packageTypeId = packageTypeId;
        this.questionTypeID = questionTypeID;
        this.difficultyLevelID = difficultyLevelID;
        this.learningSkillsID = learningSkillsID;
        this.name = name;
        this.questionText = questionText;
        this.correctAnswerFeedback = correctAnswerFeedback;
        this.wrongAnswerFeedback = wrongAnswerFeedback;
        this.generalFeedback = generalFeedback;
        this.points = points;
        this.isPublic = isPublic;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.questionTypeName = questionTypeName;
        this.learningSkillsName = learningSkillsName;
        this.difficultyLevelName = difficultyLevelName;
        this.questionTypeIcon = questionTypeIcon;
    }

    /**
     * Same as the first positional constructor, plus the question image list, which is stored as
     * given.
     */
    public QuestionModel(int id, int userID, int questionParentID, int packageTypeId, int questionTypeID,
                         int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback, String wrongAnswerFeedback,
                         String generalFeedback, float points, boolean isPublic, String questionTypeIcon, boolean isDeleted, Date dateCreated, Date dateModified,
                         String questionTypeName, String learningSkillsName, String difficultyLevelName, ArrayList<TextAndID> questionImages) {
        this.id = id;
        this.userID = userID;
        this.questionParentID = questionParentID;
        this.packageTypeId = packageTypeId;
        this.questionTypeID = questionTypeID;
        this.difficultyLevelID = difficultyLevelID;
        this.learningSkillsID = learningSkillsID;
        this.name = name;
        this.questionText = questionText;
        this.correctAnswerFeedback = correctAnswerFeedback;
        this.wrongAnswerFeedback = wrongAnswerFeedback;
        this.generalFeedback = generalFeedback;
        this.points = points;
        this.isPublic = isPublic;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.questionTypeName = questionTypeName;
        this.learningSkillsName = learningSkillsName;
        this.difficultyLevelName = difficultyLevelName;
        this.questionTypeIcon = questionTypeIcon;
        this.questionImages = questionImages;
    }

    /**
     * The proficiency-level ID and name are stored in the difficulty fields, so
     * getDifficultyLevelID and getProficiencyLevelName return them. courseId is the third argument
     * here; questionTypeID and isPublic stay 0 and false.
     */
    public QuestionModel(int id, int packageTypeId, int courseId, int userID, int questionParentID,
                         int proficiencyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback, String wrongAnswerFeedback,
                         String generalFeedback, float points, boolean isDeleted, Date dateCreated, Date dateModified,
                         String learningSkillsName, String proficiencyLevelName, QuestionTemplate questionType,
                         ArrayList<String> tags, ArrayList<TextAndID> questionImages) {
        this.id = id;
        this.packageTypeId = packageTypeId;
        this.courseId = courseId;
        this.userID = userID;
        this.questionParentID = questionParentID;
        this.difficultyLevelID = proficiencyLevelID;
        this.learningSkillsID = learningSkillsID;
        this.name = name;
        this.questionText = questionText;
        this.correctAnswerFeedback = correctAnswerFeedback;
        this.wrongAnswerFeedback = wrongAnswerFeedback;
        this.generalFeedback = generalFeedback;
        this.points = points;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.learningSkillsName = learningSkillsName;
        this.difficultyLevelName = proficiencyLevelName;
        this.isSelected = false;
        this.tags = tags;
        this.questionImages = questionImages;
        this.questionType = questionType;
    }

    /**
     * Argument order differs from the bank-listing constructors: packageTypeId comes second and no
     * courseId is taken. The type comes as a QuestionTemplate, and questionTypeID is left at 0.
     */
    public QuestionModel(int id, int packageTypeId, int userID, int questionParentID,
                         int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback, String wrongAnswerFeedback,
                         String generalFeedback, float points, boolean isDeleted, Date dateCreated, Date dateModified,
                         String learningSkillsName, String difficultyLevelName, QuestionTemplate questionType,
                         ArrayList<String> tags, ArrayList<TextAndID> questionImages, String competencyCode) {
        this.id = id;
        this.packageTypeId = packageTypeId;
        this.userID = userID;
        this.questionParentID = questionParentID;
        this.difficultyLevelID = difficultyLevelID;
        this.learningSkillsID = learningSkillsID;
        this.name = name;
        this.questionText = questionText;
        this.correctAnswerFeedback = correctAnswerFeedback;
        this.wrongAnswerFeedback = wrongAnswerFeedback;
        this.generalFeedback = generalFeedback;
        this.points = points;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.learningSkillsName = learningSkillsName;
        this.difficultyLevelName = difficultyLevelName;
        this.isSelected = false;
        this.tags = tags;
        this.questionImages = questionImages;
        this.questionType = questionType;
        this.competencyCode = competencyCode;
    }

    /**
     * Same as the competency-code constructor, with packageTypeIcon appended as the last argument.
     */
    public QuestionModel(int id, int packageTypeId, int userID, int questionParentID,
                         int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback, String wrongAnswerFeedback,
                         String generalFeedback, float points, boolean isDeleted, Date dateCreated, Date dateModified,
                         String learningSkillsName, String difficultyLevelName, QuestionTemplate questionType,
                         ArrayList<String> tags, ArrayList<TextAndID> questionImages, String competencyCode, String packageTypeIcon) {
        this.id = id;
        this.packageTypeId = packageTypeId;
        this.userID = userID;
        this.questionParentID = questionParentID;
        this.difficultyLevelID = difficultyLevelID;
        this.learningSkillsID = learningSkillsID;
        this.name = name;
        this.questionText = questionText;
        this.correctAnswerFeedback = correctAnswerFeedback;
        this.wrongAnswerFeedback = wrongAnswerFeedback;
        this.generalFeedback = generalFeedback;
        this.points = points;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.learningSkillsName = learningSkillsName;
        this.difficultyLevelName = difficultyLevelName;
        this.isSelected = false;
        this.tags = tags;
        this.questionImages = questionImages;
        this.questionType = questionType;
        this.competencyCode = competencyCode;
        this.packageTypeIcon = packageTypeIcon;
    }

    /**
     * Extends the previous overload with the two preformatted date strings, which are stored
     * exactly as passed.
     */
    public QuestionModel(int id, int packageTypeId, int userID, int questionParentID,
                         int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback, String wrongAnswerFeedback,
                         String generalFeedback, float points, boolean isDeleted, Date dateCreated, Date dateModified,
                         String learningSkillsName, String difficultyLevelName, QuestionTemplate questionType,
                         ArrayList<String> tags, ArrayList<TextAndID> questionImages, String competencyCode, String packageTypeIcon, String formattedDateCreated, String formattedDateModified) {
        this.id = id;
        this.packageTypeId = packageTypeId;
        this.userID = userID;
        this.questionParentID = questionParentID;
        this.difficultyLevelID = difficultyLevelID;
        this.learningSkillsID = learningSkillsID;
        this.name = name;
        this.questionText = questionText;
        this.correctAnswerFeedback = correctAnswerFeedback;
        this.wrongAnswerFeedback = wrongAnswerFeedback;
        this.generalFeedback = generalFeedback;
        this.points = points;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.learningSkillsName = learningSkillsName;
        this.difficultyLevelName = difficultyLevelName;
        this.isSelected = false;
        this.tags = tags;
        this.questionImages = questionImages;
        this.questionType = questionType;
        this.competencyCode = competencyCode;
        this.packageTypeIcon = packageTypeIcon;
        this.formattedDateCreated = formattedDateCreated;
        this.formattedDateModified = formattedDateModified;
    }

    /**
     * Adds packageTypeName before the icon. The three trailing Strings of the previous overload
     * shift right by one, so arguments must be lined up carefully when switching overloads.
     */
    public QuestionModel(int id, int packageTypeId, int userID, int questionParentID,
                         int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback, String wrongAnswerFeedback,
                         String generalFeedback, float points, boolean isDeleted, Date dateCreated, Date dateModified,
                         String learningSkillsName, String difficultyLevelName, QuestionTemplate questionType,
                         ArrayList<String> tags, ArrayList<TextAndID> questionImages, String competencyCode, String packageTypeName, String packageTypeIcon, String formattedDateCreated, String formattedDateModified) {
        this.id = id;
        this.packageTypeId = packageTypeId;
        this.userID = userID;
        this.questionParentID = questionParentID;
        this.difficultyLevelID = difficultyLevelID;
        this.learningSkillsID = learningSkillsID;
        this.name = name;
        this.questionText = questionText;
        this.correctAnswerFeedback = correctAnswerFeedback;
        this.wrongAnswerFeedback = wrongAnswerFeedback;
        this.generalFeedback = generalFeedback;
        this.points = points;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.learningSkillsName = learningSkillsName;
        this.difficultyLevelName = difficultyLevelName;
        this.isSelected = false;
        this.tags = tags;
        this.questionImages = questionImages;
        this.questionType = questionType;
        this.competencyCode = competencyCode;
        this.packageTypeName = packageTypeName;
        this.packageTypeIcon = packageTypeIcon;
        this.formattedDateCreated = formattedDateCreated;
        this.formattedDateModified = formattedDateModified;
    }

    /**
     * The fullest parcel-era overload, which also seeds answerText. Passing null there would make
     * isAnswered throw, because it calls trim on the field.
     */
    public QuestionModel(int id, int packageTypeId, int userID, int questionParentID,
                         int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback, String wrongAnswerFeedback,
                         String generalFeedback, float points, boolean isDeleted, Date dateCreated, Date dateModified,
                         String learningSkillsName, String difficultyLevelName, QuestionTemplate questionType,
                         ArrayList<String> tags, ArrayList<TextAndID> questionImages, String competencyCode, String packageTypeName, String packageTypeIcon, String formattedDateCreated, String formattedDateModified, String answerText) {
        this.id = id;
        this.packageTypeId = packageTypeId;
        this.userID = userID;
        this.questionParentID = questionParentID;
        this.difficultyLevelID = difficultyLevelID;
        this.learningSkillsID = learningSkillsID;
        this.name = name;
        this.questionText = questionText;
        this.correctAnswerFeedback = correctAnswerFeedback;
        this.wrongAnswerFeedback = wrongAnswerFeedback;
        this.generalFeedback = generalFeedback;
        this.points = points;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.learningSkillsName = learningSkillsName;
        this.difficultyLevelName = difficultyLevelName;
        this.isSelected = false;
        this.tags = tags;
        this.questionImages = questionImages;
        this.questionType = questionType;
        this.competencyCode = competencyCode;
        this.packageTypeName = packageTypeName;
        this.packageTypeIcon = packageTypeIcon;
        this.formattedDateCreated = formattedDateCreated;
        this.formattedDateModified = formattedDateModified;
        this.answerText = answerText;
    }


    /**
     * Template-oriented constructor that takes questionTypeID plus the template image URL and
     * description. packageTypeId, courseId, tags and images are left at 0 or null.
     */
    public QuestionModel(int id, int userID, int questionParentID, int questionTypeID, int difficultyLevelID,
                         int learningSkillsID, String name, String questionText, String correctAnswerFeedback, String wrongAnswerFeedback, String generalFeedback, float points,
                         boolean isPublic, boolean isDeleted, Date dateCreated, Date dateModified, String questionTypeName, String questionTemplateImageUrl,
                         String questionTemplateDescription, String learningSkillsName, String difficultyLevelName) {
        this.id = id;
        this.userID = userID;
        this.questionParentID = questionParentID;
        this.questionTypeID = questionTypeID;
        this.difficultyLevelID = difficultyLevelID;
        this.learningSkillsID = learningSkillsID;
        this.name = name;
        this.questionText = questionText;
        this.correctAnswerFeedback = correctAnswerFeedback;
        this.wrongAnswerFeedback = wrongAnswerFeedback;
        this.generalFeedback = generalFeedback;
        this.points = points;
        this.isPublic = isPublic;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.questionTypeName = questionTypeName;
        this.learningSkillsName = learningSkillsName;
        this.difficultyLevelName = difficultyLevelName;
        this.questionTemplateImageUrl = questionTemplateImageUrl;
        this.questionTemplateDesc = questionTemplateDescription;
        isSelected = false;
    }

    /**
     * Same as the template constructor above, with the icon, tags and image list appended.
     */
    public QuestionModel(int id, int userID, int questionParentID, int questionTypeID, int difficultyLevelID,
                         int learningSkillsID, String name, String questionText, String correctAnswerFeedback, String wrongAnswerFeedback, String generalFeedback, float points,
                         boolean isPublic, boolean isDeleted, Date dateCreated, Date dateModified, String questionTypeName, String questionTemplateImageUrl,
                         String questionTemplateDescription, String learningSkillsName, String difficultyLevelName, String questionTypeIcon, ArrayList<String> tags, ArrayList<TextAndID> questionImages) {
        this.id = id;
        this.userID = userID;
        this.questionParentID = questionParentID;
        this.questionTypeID = questionTypeID;
        this.difficultyLevelID = difficultyLevelID;
        this.learningSkillsID = learningSkillsID;
        this.name = name;
        this.questionText = questionText;
        this.correctAnswerFeedback = correctAnswerFeedback;
        this.wrongAnswerFeedback = wrongAnswerFeedback;
        this.generalFeedback = generalFeedback;
        this.points = points;
        this.isPublic = isPublic;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.questionTypeName = questionTypeName;
        this.learningSkillsName = learningSkillsName;
        this.difficultyLevelName = difficultyLevelName;
        this.questionTemplateImageUrl = questionTemplateImageUrl;
        this.questionTemplateDesc = questionTemplateDescription;
        isSelected = false;
        this.questionTypeIcon = questionTypeIcon;
        this.tags = tags;
        this.questionImages = questionImages;
    }

    /**
     * The only constructor that takes the selection flag from the caller instead of forcing it to
     * false.
     */
    public QuestionModel(int id, int userID, int questionParentID, int questionTypeID, int difficultyLevelID,
                         int learningSkillsID, String name, String questionText, String correctAnswerFeedback, String wrongAnswerFeedback, String generalFeedback, float points,
                         boolean isPublic, boolean isDeleted, Date dateCreated, Date dateModified, String questionTypeName,
                         String learningSkillsName, String difficultyLevelName, boolean isSelected, ArrayList<TextAndID> questionImages, ArrayList<String> tags) {
        this.id = id;
        this.userID = userID;
        this.questionParentID = questionParentID;
        this.questionTypeID = questionTypeID;
        this.difficultyLevelID = difficultyLevelID;
        this.learningSkillsID = learningSkillsID;
        this.name = name;
        this.questionText = questionText;
        this.correctAnswerFeedback = correctAnswerFeedback;
        this.wrongAnswerFeedback = wrongAnswerFeedback;
        this.generalFeedback = generalFeedback;
        this.points = points;
        this.isPublic = isPublic;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.questionTypeName = questionTypeName;
        this.learningSkillsName = learningSkillsName;
        this.difficultyLevelName = difficultyLevelName;
        this.isSelected = isSelected;
        this.questionImages = questionImages;
        this.tags = tags;
    }

    /**
     * Quiz-summary constructor. The questionText argument is stored as questionTemplateDesc, and
     * questionImg is stored as questionTemplateImageUrl. Difficulty arrives only as a name, so
     * both IDs stay -1 and questionText stays empty. For example, an object built with points 5
     * still fails isComplete, because the text and the two IDs are unset.
     */
    public QuestionModel(int id, int quizId, int userID, int questionTypeID,
                         String difficultyLevel, String name,
                         String questionTypeName, String questionImg,
                         String questionText, float points) {
        this.id = id;
        this.questionTypeID = questionTypeID;
        this.name = name;
        this.points = points;
        this.questionTypeName = questionTypeName;
        this.questionTemplateImageUrl = questionImg;
        this.questionTemplateDesc = questionText;
        this.difficultyLevelName = difficultyLevel;
        isSelected = false;
        this.quizId = quizId;
        this.userID = userID;
    }

    /**
     * Reads values strictly in the order writeToParcel wrote them, because each read takes the
     * next value from the parcel. Inserting or dropping one read shifts every later field. Fields
     * that are never read, such as packageTypeId, courseId, tags, questionType and score, keep
     * their field initialisers.
     */
    protected QuestionModel(Parcel in) {
        id = in.readInt();
        userID = in.readInt();
        questionParentID = in.readInt();
        questionTypeID = in.readInt();
        difficultyLevelID = in.readInt();
        learningSkillsID = in.readInt();
        name = in.readString();
        questionText = in.readString();
        correctAnswerFeedback = in.readString();
        wrongAnswerFeedback = in.readString();
        generalFeedback = in.readString();
        points = in.readFloat();
        isPublic = in.readByte() != 0;
        isDeleted = in.readByte() != 0;
        // -1 is the null marker written by writeToParcel, so it becomes a null Date again. Any
        // other value is a millisecond timestamp.
        long tmpDateCreated = in.readLong();
        dateCreated = tmpDateCreated != -1 ? new Date(tmpDateCreated) : null;
        long tmpDateModified = in.readLong();
        dateModified = tmpDateModified != -1 ? new Date(tmpDateModified) : null;
        questionTypeName = in.readString();
        learningSkillsName = in.readString();
        difficultyLevelName = in.readString();
        isSelected = in.readByte() != 0;
        quizId = in.readInt();
        // The TextAndID class loader is supplied so that the list elements can be recreated. A
        // list written as null comes back as null.
        questionImages = in.readArrayList(TextAndID.class.getClassLoader());
        competencyCode = in.readString();
        packageTypeName = in.readString();
        packageTypeIcon = in.readString();
        formattedDateCreated = in.readString();
        formattedDateModified = in.readString();
        answerText = in.readString();
        // The last value in the sequence. It must stay in step with the final write in
        // writeToParcel.
        isCaseSensitive = in.readByte() != 0;
    }

    /**
     * Android finds this field by its exact name CREATOR to rebuild instances from a Parcel, so it
     * has to stay public, static and named this way.
     */
    public static final Creator<QuestionModel> CREATOR = new Creator<QuestionModel>() {
        @Override
        public QuestionModel createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which owns the read order.
            return new QuestionModel(in);
        }

        @Override
        public QuestionModel[] newArray(int size) {
            // Lets Android allocate typed arrays when a whole array of questions is unparcelled.
            return new QuestionModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getQuestionParentID() {
        return questionParentID;
    }

    public void setQuestionParentID(int questionParentID) {
        this.questionParentID = questionParentID;
    }

    public int getDifficultyLevelID() {
        return difficultyLevelID;
    }

    public void setDifficultyLevelID(int difficultyLevelID) {
        this.difficultyLevelID = difficultyLevelID;
    }

    public int getLearningSkillsID() {
        return learningSkillsID;
    }

    public void setLearningSkillsID(int learningSkillsID) {
        this.learningSkillsID = learningSkillsID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getCorrectAnswerFeedback() {
        return correctAnswerFeedback;
    }

    public void setCorrectAnswerFeedback(String correctAnswerFeedback) {
        this.correctAnswerFeedback = correctAnswerFeedback;
    }

    public String getWrongAnswerFeedback() {
        return wrongAnswerFeedback;
    }

    public void setWrongAnswerFeedback(String wrongAnswerFeedback) {
        this.wrongAnswerFeedback = wrongAnswerFeedback;
    }

    public String getGeneralFeedback() {
        return generalFeedback;
    }

    public void setGeneralFeedback(String generalFeedback) {
        this.generalFeedback = generalFeedback;
    }

    public float getPoints() {
        return points;
    }

    public void setPoints(float points) {
        this.points = points;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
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

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public String getLearningSkillsName() {
        return learningSkillsName;
    }

    public void setLearningSkillsName(String learningSkillsName) {
        this.learningSkillsName = learningSkillsName;
    }

    /**
     * Alias that reads the difficulty level name; there is no separate proficiency field.
     */
    public String getProficiencyLevelName() {
        return difficultyLevelName;
    }

    /**
     * Writes the same field as setDifficultyLevelName.
     */
    public void setProficiencyLevelName(String proficiencyLevelName) {
        this.difficultyLevelName = proficiencyLevelName;
    }

    /**
     * Returns the same flag as isSelected below.
     */
    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getQuizId() {
        return quizId;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getDifficultyLevelName() {
        return difficultyLevelName;
    }

    public void setDifficultyLevelName(String difficultyLevelName) {
        this.difficultyLevelName = difficultyLevelName;
    }

    public int getQuestionTypeID() {
        return questionTypeID;
    }

    public void setQuestionTypeID(int questionTypeID) {
        this.questionTypeID = questionTypeID;
    }

    public String getQuestionTypeName() {
        return questionTypeName;
    }

    public void setQuestionTypeName(String questionTypeName) {
        this.questionTypeName = questionTypeName;
    }

    public String getQuestionTemplateDesc() {
        return questionTemplateDesc;
    }

    public void setQuestionTemplateDesc(String questionTemplateDesc) {
        this.questionTemplateDesc = questionTemplateDesc;
    }

    public int getPackageTypeId() {
        return packageTypeId;
    }

    public void setPackageTypeId(int packageTypeId) {
        this.packageTypeId = packageTypeId;
    }

    public String getQuestionTypeIcon() {
        return questionTypeIcon;
    }

    public void setQuestionTypeIcon(String questionTypeIcon) {
        this.questionTypeIcon = questionTypeIcon;
    }

    public String getQuestionTemplateImageUrl() {
        return questionTemplateImageUrl;
    }

    public void setQuestionTemplateImageUrl(String questionTemplateImageUrl) {
        this.questionTemplateImageUrl = questionTemplateImageUrl;
    }

    /**
     * Reads the same field as getQuestionTemplateDesc.
     */
    public String getQuestionTemplateDescription() {
        return questionTemplateDesc;
    }

    /**
     * Writes the same field as setQuestionTemplateDesc.
     */
    public void setQuestionTemplateDescription(String questionTemplateDesc) {
        this.questionTemplateDesc = questionTemplateDesc;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<TextAndID> getQuestionImages() {
        return questionImages;
    }

    public void setQuestionImages(ArrayList<TextAndID> questionImages) {
        this.questionImages = questionImages;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    /**
     * True only when name and text are non-empty and none of points, skill ID or difficulty ID is
     * the -1 marker. For example, name "Q1", text "2+2?", points 0, skill 3 and difficulty 1 pass,
     * but points -1 fails. name and questionText must be non-null, or isEmpty throws.
     */
    public boolean isComplete() {
        return !name.isEmpty() && !questionText.isEmpty()
                && points != -1 && (learningSkillsID != -1)
                && (difficultyLevelID != -1);
    }

    public String getCompetencyCode() {
        return competencyCode;
    }

    public void setCompetencyCode(String competencyCode) {
        this.competencyCode = competencyCode;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    /**
     * Logs at debug level, under the QMLOG tag, exactly the five fields that isComplete checks,
     * which helps show why a question counts as incomplete.
     */
    public void logFields() {
        Log.d("QMLOG", "Name "+name);
        Log.d("QMLOG", "Text "+ questionText);
        Log.d("QMLOG", "Points "+points);
        Log.d("QMLOG", "Learn Skill ID "+learningSkillsID);
        Log.d("QMLOG", "DIff ID "+difficultyLevelID);
    }

    /**
     * Returns 0 because no special objects, such as file descriptors, are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the wire order that the Parcel constructor mirrors, so any field added here needs a
     * matching read in the same position there. Fields absent here are not transferred.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userID);
        dest.writeInt(questionParentID);
        dest.writeInt(questionTypeID);
        dest.writeInt(difficultyLevelID);
        dest.writeInt(learningSkillsID);
        dest.writeString(name);
        dest.writeString(questionText);
        dest.writeString(correctAnswerFeedback);
        dest.writeString(wrongAnswerFeedback);
        dest.writeString(generalFeedback);
        dest.writeFloat(points);
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        // -1 stands in for a null date, and the reader turns it back into null.
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : -1);
        dest.writeLong(dateModified != null ? dateModified.getTime() : -1);
        dest.writeString(questionTypeName);
        dest.writeString(learningSkillsName);
        dest.writeString(difficultyLevelName);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(quizId);
        // Writes the image list, or a null marker when the list is null; readArrayList on the
        // other side needs the TextAndID class loader.
        dest.writeList(questionImages);
        dest.writeString(competencyCode);
        dest.writeString(packageTypeName);
        dest.writeString(packageTypeIcon);
        dest.writeString(formattedDateCreated);
        dest.writeString(formattedDateModified);
        dest.writeString(answerText);
        // Encodes the flag as one byte, 1 for true and 0 for false, matching the byte checks in
        // the reader.
        dest.writeByte((byte) (isCaseSensitive ? 1 : 0));
    }

    /**
     * Null unless one of the QuestionTemplate constructors supplied a value, and always null after
     * unparcelling.
     */
    public QuestionTemplate getQuestionType() {
        return questionType;
    }

    public String getPackageTypeName() {
        return packageTypeName;
    }

    public void setPackageTypeName(String packageTypeName) {
        this.packageTypeName = packageTypeName;
    }

    public String getPackageTypeIcon() {
        return packageTypeIcon;
    }

    /**
     * The only way to change packageTypeIcon after construction; callers must use this exact
     * spelling.
     */
    public void setPacakageTypeIcon(String packageTypeIcon) {
        this.packageTypeIcon = packageTypeIcon;
    }

    public String getFormattedDateCreated() {
        return formattedDateCreated;
    }

    public void setFormattedDateCreated(String formattedDateCreated) {
        this.formattedDateCreated = formattedDateCreated;
    }

    public String getFormattedDateModified() {
        return formattedDateModified;
    }

    public void setFormattedDateModified(String formattedDateModified) {
        this.formattedDateModified = formattedDateModified;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    /**
     * Trims before testing, so "   " counts as unanswered and " a " counts as answered. answerText
     * must not be null.
     */
    public boolean isAnswered() {
        return !answerText.trim().isEmpty();
    }

    public boolean isCaseSensitive() {
        return isCaseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        isCaseSensitive = caseSensitive;
    }

    /**
     * Not parcelled, so it reads as null on the receiving side.
     */
    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<String> getCorrectAnswers() {
        return correctAnswers;
    }

}
