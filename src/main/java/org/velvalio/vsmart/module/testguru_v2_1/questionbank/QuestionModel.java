/*
 * Holds one question-bank question as a mutable Android Parcelable record: ids, question text,
 * feedback strings, points, flags, dates, display names, tags and images. Many constructor
 * overloads each fill a different subset of fields, and any field a constructor skips keeps its
 * declared default, which is -1 for difficultyLevelID, learningSkillsID and points and an empty
 * string for name, questionText and answerText. isComplete treats those -1 values and an empty
 * name or question text as unfilled, and isAnswered treats a blank answerText as unanswered.
 * writeToParcel and the Parcel constructor handle the same fields in the same order, because a
 * Parcel is read back by position.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vsmart.module.testguru_v2_1.QuestionTemplate;

/**
 * Lists and Dates are stored and returned as the same objects callers pass in, with no copying
 * here. A caller that edits a list returned by getTags or getQuestionImages therefore edits this
 * model's state.
 */
public class QuestionModel implements Parcelable {
    private int id;
    private int userID;
    private int questionParentID;
    private int questionTypeID;
    /**
     * -1 means no difficulty level has been chosen, and isComplete returns false while it stays
     * -1. Overloads that take no difficulty id leave it at -1, including the two that take only a
     * difficulty name or only a QuestionTemplate.
     */
    private int difficultyLevelID = -1;
    /**
     * Uses the same -1 sentinel as difficultyLevelID, and isComplete checks it the same way.
     */
    private int learningSkillsID = -1;
    private String competencyCode;

    /**
     * With this empty default, isComplete on a model built from a QuestionTemplate alone returns
     * false at the first check instead of calling isEmpty on null.
     */
    private String name = "";
    private String questionText = "";
    private String correctAnswerFeedback;
    private String wrongAnswerFeedback;
    private String generalFeedback;
    /**
     * -1 marks points as unset, so a question worth 0 points still passes the points check in
     * isComplete. Only exactly -1 fails that check.
     */
    private float points = -1;
    private boolean isPublic;
    private boolean isDeleted;
    /**
     * May be null. writeToParcel encodes a null date as the long -1, and the Parcel constructor
     * turns -1 back into null.
     */
    private Date dateCreated;
    private Date dateModified;
    private String learningSkillsName;
    private String difficultyLevelName;
    /**
     * Selection flag with two readers, getSelected and isSelected. It is written to the parcel,
     * and only one overload takes it as an argument; the others leave it false.
     */
    private boolean isSelected;
    /**
     * Set only by the overload that takes quizId, by setQuizId, or by reading a parcel.
     */
    private int quizId;
    private String questionTypeName;
    private String questionTemplateDesc;
    private String questionTemplateImageUrl;
    private String questionTypeIcon;
    private int packageTypeId;
    /**
     * Not written to the parcel, so a model rebuilt from a Parcel has null tags.
     */
    private ArrayList<String> tags;
    private ArrayList<TextAndID> questionImages;
    /**
     * Has no setter. It is set only by the constructors that take a QuestionTemplate, and it is
     * not parcelled.
     */
    private QuestionTemplate questionType;
    private int courseId;
    private String packageTypeName;
    private String packageTypeIcon;
    /**
     * Kept as a ready-made string beside dateCreated. Nothing in this class derives one from the
     * other, so the two can disagree if only one is updated.
     */
    private String formattedDateCreated;
    private String formattedDateModified;

    /**
     * The empty default makes isAnswered return false for every overload that doesn't take an
     * answer.
     */
    private String answerText = "";

    // unusedText is accepted but not stored
    public QuestionModel(int id, int userID, int questionParentID, int packageTypeId, int questionTypeID, int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback,
                         String wrongAnswerFeedback, String generalFeedback, float points, boolean isPublic, String unusedText, boolean isDeleted, Date dateCreated, Date dateModified,
                         String questionTypeName, String learningSkillsName, String difficultyLevelName) {
        // Takes the question type by id and name: questionTypeID and questionTypeName are set,
        // questionType stays null, and courseId, tags, images and answerText keep their defaults.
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
    }

    public QuestionModel(int id, int userID, int questionParentID, int packageTypeId, int questionTypeID, int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback,
                         String wrongAnswerFeedback, String generalFeedback, float points, boolean isPublic, String unusedText, boolean isDeleted, Date dateCreated, Date dateModified,
                         String questionTypeName, String learningSkillsName, String difficultyLevelName, String questionTypeIcon) {
        // Same assignments as the previous overload plus questionTypeIcon. Apart from
        // setQuestionTypeIcon, this is the only place that field is set, and it is not parcelled.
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

    public QuestionModel(int id, int userID, int questionParentID, int packageTypeId, int questionTypeID, int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback,
                         String wrongAnswerFeedback, String generalFeedback, float points, boolean isPublic, String unusedText, boolean isDeleted, Date dateCreated, Date dateModified,
                         String questionTypeName, String learningSkillsName, String difficultyLevelName, ArrayList<TextAndID> questionImages) {
        // Same as the first overload plus questionImages, which is stored by reference.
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
        this.questionImages = questionImages;
    }

    public QuestionModel(int id, int packageTypeId, int courseId, int userID, int questionParentID, int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback,
                         String wrongAnswerFeedback, String generalFeedback, float points, boolean isDeleted, Date dateCreated, Date dateModified,
                         String learningSkillsName, String difficultyLevelName, QuestionTemplate questionType,
                         ArrayList<String> tags, ArrayList<TextAndID> questionImages) {
        // Takes the type as a QuestionTemplate object instead of an id, so questionTypeID stays 0
        // and isPublic stays false. This is the only constructor that sets courseId. Its argument
        // order differs from the first group, with packageTypeId and courseId right after id.
        // Because the leading parameters are all ints, passing arguments in another overload's
        // order still compiles but stores values in the wrong fields.
        this.id = id;
        this.packageTypeId = packageTypeId;
        this.courseId = courseId;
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
    }

    public QuestionModel(int id, int packageTypeId, int userID, int questionParentID, int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback,
                         String wrongAnswerFeedback, String generalFeedback, float points, boolean isDeleted, Date dateCreated, Date dateModified,
                         String learningSkillsName, String difficultyLevelName, QuestionTemplate questionType,
                         ArrayList<String> tags, ArrayList<TextAndID> questionImages, String competencyCode) {
        // Like the courseId overload, but without courseId (it stays 0) and with competencyCode
        // appended as the last argument.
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

    public QuestionModel(int id, int packageTypeId, int userID, int questionParentID, int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback,
                         String wrongAnswerFeedback, String generalFeedback, float points, boolean isDeleted, Date dateCreated, Date dateModified,
                         String learningSkillsName, String difficultyLevelName, QuestionTemplate questionType,
                         ArrayList<String> tags, ArrayList<TextAndID> questionImages, String competencyCode, String packageTypeIcon) {
        // Adds packageTypeIcon after competencyCode. Both are Strings, so swapped arguments still
        // compile.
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

    public QuestionModel(int id, int packageTypeId, int userID, int questionParentID, int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback,
                         String wrongAnswerFeedback, String generalFeedback, float points, boolean isDeleted, Date dateCreated, Date dateModified,
                         String learningSkillsName, String difficultyLevelName, QuestionTemplate questionType,
                         ArrayList<String> tags, ArrayList<TextAndID> questionImages, String competencyCode, String packageTypeIcon,
                         String formattedDateCreated, String formattedDateModified) {
        // Adds the pre-formatted created and modified strings. They are stored as given and not
        // checked against dateCreated or dateModified.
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

    public QuestionModel(int id, int packageTypeId, int userID, int questionParentID, int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback,
                         String wrongAnswerFeedback, String generalFeedback, float points, boolean isDeleted, Date dateCreated, Date dateModified,
                         String learningSkillsName, String difficultyLevelName, QuestionTemplate questionType,
                         ArrayList<String> tags, ArrayList<TextAndID> questionImages, String competencyCode, String packageTypeName,
                         String packageTypeIcon, String formattedDateCreated, String formattedDateModified) {
        // Inserts packageTypeName between competencyCode and packageTypeIcon. With five String
        // parameters in a row at the end, argument order is the only guard against crossed fields.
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

    public QuestionModel(int id, int packageTypeId, int userID, int questionParentID, int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback,
                         String wrongAnswerFeedback, String generalFeedback, float points, boolean isDeleted, Date dateCreated, Date dateModified,
                         String learningSkillsName, String difficultyLevelName, QuestionTemplate questionType,
                         ArrayList<String> tags, ArrayList<TextAndID> questionImages, String competencyCode, String packageTypeName,
                         String packageTypeIcon, String formattedDateCreated, String formattedDateModified, String answerText) {
        // The widest QuestionTemplate-based overload. Apart from the Parcel constructor, it is the
        // only constructor that sets answerText, so it is the only one that can produce a model
        // for which isAnswered returns true.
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

    public QuestionModel(int id, int userID, int questionParentID, int questionTypeID, int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback,
                         String wrongAnswerFeedback, String generalFeedback, float points, boolean isPublic, boolean isDeleted, Date dateCreated, Date dateModified,
                         String questionTypeName, String questionTemplateImageUrl, String questionTemplateDesc, String learningSkillsName, String difficultyLevelName) {
        // Returns to the questionTypeID form and also sets the template image URL and description.
        // Parameter order puts questionTemplateImageUrl before questionTemplateDesc, while the
        // assignments below run in the other order.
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
        this.questionTemplateDesc = questionTemplateDesc;
        this.isSelected = false;
    }

    public QuestionModel(int id, int userID, int questionParentID, int questionTypeID, int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback,
                         String wrongAnswerFeedback, String generalFeedback, float points, boolean isPublic, boolean isDeleted, Date dateCreated, Date dateModified,
                         String questionTypeName, String learningSkillsName, String difficultyLevelName, boolean isSelected,
                         ArrayList<TextAndID> questionImages, ArrayList<String> tags) {
        // The only overload whose caller chooses isSelected. It takes questionImages before tags,
        // which is the reverse of the next overload.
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

    // packageTypeName is accepted but not stored
    public QuestionModel(int id, int userID, int questionParentID, int questionTypeID, int difficultyLevelID, int learningSkillsID, String name, String questionText, String correctAnswerFeedback,
                         String wrongAnswerFeedback, String generalFeedback, float points, boolean isPublic, boolean isDeleted, Date dateCreated, Date dateModified,
                         String questionTypeName, String questionTemplateImageUrl, String questionTemplateDesc, String learningSkillsName, String difficultyLevelName,
                         String packageTypeName, ArrayList<String> tags, ArrayList<TextAndID> questionImages) {
        // Takes tags before questionImages, the reverse of the previous overload. Both are
        // ArrayLists, so mixing the two orders compiles and swaps the lists.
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
        this.questionTemplateDesc = questionTemplateDesc;
        this.isSelected = false;
        this.tags = tags;
        this.questionImages = questionImages;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side shifts every later read. Fields that writeToParcel never writes keep
     * their declared defaults after reading: packageTypeId, courseId, tags, questionType,
     * questionTypeIcon, questionTemplateDesc and questionTemplateImageUrl.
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
        // Booleans travel as bytes, and any nonzero byte reads back as true.
        isPublic = in.readByte() != 0;
        isDeleted = in.readByte() != 0;
        long tmpDateCreated = in.readLong();
        // -1 is the null marker chosen in writeToParcel; any other long becomes a Date with those
        // epoch milliseconds.
        dateCreated = tmpDateCreated != -1 ? new Date(tmpDateCreated) : null;
        long tmpDateModified = in.readLong();
        dateModified = tmpDateModified != -1 ? new Date(tmpDateModified) : null;
        questionTypeName = in.readString();
        learningSkillsName = in.readString();
        difficultyLevelName = in.readString();
        isSelected = in.readByte() != 0;
        quizId = in.readInt();
        // Uses TextAndID's class loader so the list elements can be re-created. A list written as
        // null by writeList reads back as null.
        questionImages = in.readArrayList(TextAndID.class.getClassLoader());
        competencyCode = in.readString();
        packageTypeName = in.readString();
        packageTypeIcon = in.readString();
        formattedDateCreated = in.readString();
        formattedDateModified = in.readString();
        answerText = in.readString();
    }

    /**
     * Sets only questionType, so every other field keeps its default. isComplete and isAnswered
     * both return false until the other fields are filled in.
     */
    public QuestionModel(QuestionTemplate questionTemplate) {
        this.questionType = questionTemplate;
    }

    public QuestionModel(int id, int quizId, int questionParentId, int questionTypeID, String difficultyLevelName, String name,
                         String questionTypeName, String questionTemplateImageUrl, String questionTemplateDesc, float points) {
        // Stores quizId and questionParentId, and stores difficulty as a name only.
        // difficultyLevelID therefore stays -1, and so does learningSkillsID. For example, id 5,
        // name "Q1", points 2 with any difficulty name still gives isComplete() false until both
        // ids are set. questionText stays empty unless set.
        this.id = id;
        this.questionTypeID = questionTypeID;
        this.name = name;
        this.points = points;
        this.questionTypeName = questionTypeName;
        this.questionTemplateImageUrl = questionTemplateImageUrl;
        this.questionTemplateDesc = questionTemplateDesc;
        this.difficultyLevelName = difficultyLevelName;
        this.isSelected = false;
        this.quizId = quizId;
        this.questionParentID = questionParentId;
    }

    /**
     * Android's Parcelable contract needs this static CREATOR field to rebuild instances.
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<QuestionModel> CREATOR = new Creator<QuestionModel>() {
        @Override
        public QuestionModel createFromParcel(Parcel in) {
            return new QuestionModel(in);
        }

        @Override
        public QuestionModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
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

    /**
     * Returns the stored Date itself, so calling setTime on the result changes this model.
     */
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
     * Alias for difficultyLevelName. setProficiencyLevelName and setDifficultyLevelName write the
     * same field.
     */
    public String getProficiencyLevelName() {
        return difficultyLevelName;
    }

    public void setProficiencyLevelName(String difficultyLevelName) {
        this.difficultyLevelName = difficultyLevelName;
    }

    /**
     * Same value as isSelected(); both getters read one flag.
     */
    public boolean getSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public int getQuizId() {
        return quizId;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    /**
     * Returns the stored Date itself, and it may be null.
     */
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

    /**
     * getQuestionTemplateDesc and getQuestionTemplateDescription return the same field, and their
     * two setters write it.
     */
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
        return this.questionTemplateImageUrl;
    }

    public void setQuestionTemplateImageUrl(String questionTemplateImageUrl) {
        this.questionTemplateImageUrl = questionTemplateImageUrl;
    }

    /**
     * Alias of getQuestionTemplateDesc.
     */
    public String getQuestionTemplateDescription() {
        return this.questionTemplateDesc;
    }

    public void setQuestionTemplateDescription(String questionTemplateDesc) {
        this.questionTemplateDesc = questionTemplateDesc;
    }


    /**
     * May be null for overloads that don't take tags, and is always null after unparcelling.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * May be null when no constructor or setter supplied images.
     */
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

    public boolean isComplete() {
        // All five checks must pass, and the order means an empty name fails before points is
        // read. For example, name "Q1", questionText "What?", points 2, learningSkillsID 3 and
        // difficultyLevelID -1 fails only the last check and returns false. Setting
        // difficultyLevelID to 4 makes it true.
        return !name.isEmpty() && !questionText.isEmpty() && points != -1 && learningSkillsID != -1 && difficultyLevelID != -1;
    }

    public String getCompetencyCode() {
        return competencyCode;
    }

    public void setCompetencyCode(String competencyCode) {
        this.competencyCode = competencyCode;
    }

    /**
     * Writes to the debug log, under one tag, the five fields that isComplete checks, so a false
     * result can be traced to the failing field.
     */
    public void logFields(){
        Log.d("TESTER", "Name "+name);
        Log.d("TESTER", "Text "+questionText);
        Log.d("TESTER", "Points "+points);
        Log.d("TESTER", "Learn Skill ID "+learningSkillsID);
        Log.d("TESTER", "DIff ID "+difficultyLevelID);
    }

    @Override
    public int describeContents() {
        // 0 because writeToParcel writes no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor, field for field. A new
        // field must be written and read at the same position in both methods.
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
        // A null date is written as -1 so the reader can restore null; a present date is written
        // as its epoch milliseconds.
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : -1);
        dest.writeLong(dateModified != null ? dateModified.getTime() : -1);
        dest.writeString(questionTypeName);
        dest.writeString(learningSkillsName);
        dest.writeString(difficultyLevelName);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(quizId);
        // writeList accepts a null list, and the reader turns it back into null.
        dest.writeList(questionImages);
        dest.writeString(competencyCode);
        dest.writeString(packageTypeName);
        dest.writeString(packageTypeIcon);
        dest.writeString(formattedDateCreated);
        dest.writeString(formattedDateModified);
        dest.writeString(answerText);
    }

    /**
     * Null unless a QuestionTemplate-taking constructor built this model, and always null after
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
     * Writes packageTypeIcon, the field that getPackageTypeIcon reads and that is parcelled.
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

    public boolean isAnswered(){
        // Trims before testing, so an answer of only spaces, such as "   ", counts as unanswered
        // and returns false, while " b " returns true.
        return !answerText.trim().isEmpty();
    }
}
