/*
 * A Parcelable data holder for one test record: numeric ids, text fields, three dates, score
 * settings and about ten boolean display and behaviour options, plus an optional list of
 * QuestionModel items and pre-formatted date strings. Instances are filled in one of four
 * field-by-field constructors or through the no-argument constructor and setters. To move between
 * Android components, writeToParcel flattens a fixed subset of fields into a Parcel, and CREATOR
 * rebuilds an instance by reading the same fields back in the same order. The question list,
 * noExpiry and the formatted strings are not part of that stream.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vsmart.module.testguru_v2_1.questionbank.QuestionModel;

/**
 * Fields that a given constructor does not take keep their Java defaults (0, false or null), so
 * which members are set depends on which constructor or setters were used.
 */
public class TestModel implements Parcelable {

    private int id;
    private int quizSettingsId;
    private int userId;
    private String name;
    private String generalInstruction;
    private String description;
    private int quizCategoryId;
    private String quizCategoryName;
    private int difficultyLevelId;
    /**
     * Any of the three Date fields may be null; the parcel stores null as the long -1 and turns it
     * back into null when read.
     */
    private Date openDate;
    private Date closeDate;
    private int attempts;

    /**
     * A float, unlike passingScore and the other numeric fields, so it can hold a fractional value
     * such as 87.5 when set through a constructor or the parcel.
     */
    private float totalScore;
    /**
     * Kept as plain text; nothing here parses it into a duration.
     */
    private String timeLimit;
    private String password;
    /**
     * Exposed only through getPassingRate and setPassingRate; there is no accessor named after the
     * field itself.
     */
    private int passingScore;
    private String quizStageName;
    private int itemCount;
    private Date dateCreated;

    private boolean shuffleQuestions;
    private boolean showScore;
    private boolean showResult;
    private boolean showCorrectAnswer;
    private boolean shuffleChoices;
    private boolean isExpired;
    private boolean isForcedSubmit;
    private boolean isGraded;
    private boolean showFeedbacks;
    private boolean allowReview;


    /**
     * Set only by the constructor that takes a question list and by setQuestions, so it is null
     * after any other constructor and after rebuilding from a parcel.
     */
    private ArrayList<QuestionModel> questions;
    /**
     * noExpiry and the three formatted strings are not written to the parcel, so a copy rebuilt
     * through CREATOR has false and null here.
     */
    private boolean noExpiry;
    private String formattedOpenDate;
    private String formattedCloseDate;
    private String formattedDateCreated;

    /**
     * Stores the core fields and all ten booleans but leaves questions, noExpiry and the formatted
     * strings at their defaults. In the parameter list shuffleChoices comes before
     * shuffleQuestions, so two adjacent boolean arguments swapped at a call site still compile and
     * silently swap the two options.
     */
    public TestModel(int id, int quizSettingsId, int userId, String name, String generalInstruction,
                     String description, int quizCategoryId, String quizCategoryName,
                     int difficultyLevelId, Date openDate, Date closeDate, int attempts,
                     float totalScore, String timeLimit, String password, int passingScore,
                     String quizStageName, int itemCount, Date dateCreated, boolean shuffleChoices,
                     boolean shuffleQuestions, boolean showScore, boolean showResult,
                     boolean showCorrectAnswer, boolean isExpired, boolean isForcedSubmit,
                     boolean isGraded, boolean showFeedbacks, boolean allowReview) {
        this.id = id;
        this.quizSettingsId = quizSettingsId;
        this.userId = userId;
        this.name = name;
        this.generalInstruction = generalInstruction;
        this.description = description;
        this.quizCategoryId = quizCategoryId;
        this.quizCategoryName = quizCategoryName;
        this.difficultyLevelId = difficultyLevelId;
        this.openDate = openDate;
        this.closeDate = closeDate;
        this.attempts = attempts;
        this.totalScore = totalScore;
        this.timeLimit = timeLimit;
        this.password = password;
        this.passingScore = passingScore;
        this.quizStageName = quizStageName;
        this.itemCount = itemCount;
        this.dateCreated = dateCreated;
        this.shuffleQuestions = shuffleQuestions;
        this.showScore = showScore;
        this.showResult = showResult;
        this.showCorrectAnswer = showCorrectAnswer;
        this.shuffleChoices = shuffleChoices;
        this.shuffleQuestions = shuffleQuestions;
        this.isExpired = isExpired;
        this.isForcedSubmit = isForcedSubmit;
        this.isGraded = isGraded;
        this.showFeedbacks = showFeedbacks;
        this.allowReview = allowReview;

    }

    /**
     * Same parameters and assignments as the first constructor, followed by noExpiry and all three
     * formatted date strings.
     */
    public TestModel(int id, int quizSettingsId, int userId, String name, String generalInstruction,
                     String description, int quizCategoryId, String quizCategoryName,
                     int difficultyLevelId, Date openDate, Date closeDate, int attempts,
                     float totalScore, String timeLimit, String password, int passingScore,
                     String quizStageName, int itemCount, Date dateCreated, boolean shuffleChoices,
                     boolean shuffleQuestions, boolean showScore, boolean showResult,
                     boolean showCorrectAnswer, boolean isExpired, boolean isForcedSubmit,
                     boolean isGraded, boolean showFeedbacks, boolean allowReview, boolean noExpiry,
                     String formattedOpenDate, String formattedCloseDate,
                     String formattedDateCreated) {
        this.id = id;
        this.quizSettingsId = quizSettingsId;
        this.userId = userId;
        this.name = name;
        this.generalInstruction = generalInstruction;
        this.description = description;
        this.quizCategoryId = quizCategoryId;
        this.quizCategoryName = quizCategoryName;
        this.difficultyLevelId = difficultyLevelId;
        this.openDate = openDate;
        this.closeDate = closeDate;
        this.attempts = attempts;
        this.totalScore = totalScore;
        this.timeLimit = timeLimit;
        this.password = password;
        this.passingScore = passingScore;
        this.quizStageName = quizStageName;
        this.itemCount = itemCount;
        this.dateCreated = dateCreated;
        this.shuffleQuestions = shuffleQuestions;
        this.showScore = showScore;
        this.showResult = showResult;
        this.showCorrectAnswer = showCorrectAnswer;
        this.shuffleChoices = shuffleChoices;
        this.shuffleQuestions = shuffleQuestions;
        this.isExpired = isExpired;
        this.isForcedSubmit = isForcedSubmit;
        this.isGraded = isGraded;
        this.showFeedbacks = showFeedbacks;
        this.allowReview = allowReview;
        // These four assignments are what set this constructor apart from the one above;
        // everything before them is identical.
        this.noExpiry = noExpiry;
        this.formattedOpenDate = formattedOpenDate;
        this.formattedCloseDate = formattedCloseDate;
        this.formattedDateCreated = formattedDateCreated;
    }

    //Constructor with questions
    public TestModel(int id, int quizSettingsId, int userId, String name, String generalInstruction,
                     String description, int quizCategoryId, String quizCategoryName,
                     int difficultyLevelId, Date openDate, Date closeDate, int attempts,
                     float totalScore, String timeLimit, String password, int passingScore,
                     String quizStageName, int itemCount, Date dateCreated, boolean shuffleChoices,
                     boolean shuffleQuestions, boolean showScore, boolean showResult,
                     boolean showCorrectAnswer, boolean isExpired, boolean isForcedSubmit,
                     boolean isGraded, boolean showFeedbacks, boolean allowReview,
                     ArrayList<QuestionModel> questions, boolean noExpiry, String formattedOpenDate,
                     String formattedCloseDate) {
        // Takes the same leading parameters as the constructors above, then the question list,
        // noExpiry and only two formatted dates, so formattedDateCreated stays null here.
        this.id = id;
        this.quizSettingsId = quizSettingsId;
        this.userId = userId;
        this.name = name;
        this.generalInstruction = generalInstruction;
        this.description = description;
        this.quizCategoryId = quizCategoryId;
        this.quizCategoryName = quizCategoryName;
        this.difficultyLevelId = difficultyLevelId;
        this.openDate = openDate;
        this.closeDate = closeDate;
        this.attempts = attempts;
        this.totalScore = totalScore;
        this.timeLimit = timeLimit;
        this.password = password;
        this.passingScore = passingScore;
        this.quizStageName = quizStageName;
        this.itemCount = itemCount;
        this.dateCreated = dateCreated;
        this.shuffleQuestions = shuffleQuestions;
        this.showScore = showScore;
        this.showResult = showResult;
        this.showCorrectAnswer = showCorrectAnswer;
        this.shuffleChoices = shuffleChoices;
        this.shuffleQuestions = shuffleQuestions;
        this.isExpired = isExpired;
        this.isForcedSubmit = isForcedSubmit;
        this.isGraded = isGraded;
        this.showFeedbacks = showFeedbacks;
        this.allowReview = allowReview;
        // The caller's list object is stored directly, so adding or removing questions through
        // that reference later changes this model too.
        this.questions = questions;
        this.noExpiry = noExpiry;
        this.formattedOpenDate = formattedOpenDate;
        this.formattedCloseDate = formattedCloseDate;
    }


    /**
     * Takes a shorter, reordered parameter list: attempts is followed by shuffleChoices and
     * shuffleQuestions, then totalScore, and isForcedSubmit sits between timeLimit and password.
     * userId, showScore, showResult, showCorrectAnswer, isExpired, noExpiry, questions and
     * formattedDateCreated are not parameters, so they stay 0, false or null unless set
     * afterwards.
     */
    public TestModel(int id, int quizSettingsId, String name, String generalInstruction, String description,
                     int quizCategoryId, String quizCategoryName, int difficultyLevelId,
                     Date openDate, Date closeDate, int attempts, boolean shuffleChoices,
                     boolean shuffleQuestions, float totalScore, String timeLimit,
                     boolean isForcedSubmit, String password, boolean isGraded, boolean showFeedbacks,
                     boolean allowReview, int passingScore, String quizStageName, int itemCount,
                     Date dateCreated, String formattedOpenDate, String formattedCloseDate) {
        this.id = id;
        this.quizSettingsId = quizSettingsId;
        this.name = name;
        this.generalInstruction = generalInstruction;
        this.description = description;
        this.quizCategoryId = quizCategoryId;
        this.quizCategoryName = quizCategoryName;
        this.difficultyLevelId = difficultyLevelId;
        // The Date objects passed in are kept as given, so later changes to them through the
        // caller's reference are visible through the getters.
        this.openDate = openDate;
        this.closeDate = closeDate;
        this.attempts = attempts;
        this.shuffleChoices = shuffleChoices;
        this.shuffleQuestions = shuffleQuestions;
        this.totalScore = totalScore;
        this.timeLimit = timeLimit;
        this.isForcedSubmit = isForcedSubmit;
        this.password = password;
        this.isGraded = isGraded;
        this.showFeedbacks = showFeedbacks;
        this.allowReview = allowReview;
        this.passingScore = passingScore;
        this.quizStageName = quizStageName;
        this.itemCount = itemCount;
        this.dateCreated = dateCreated;
        this.formattedOpenDate = formattedOpenDate;
        this.formattedCloseDate = formattedCloseDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuizSettingsId() {
        return quizSettingsId;
    }

    public void setQuizSettingsId(int quizSettingsId) {
        this.quizSettingsId = quizSettingsId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGeneralInstruction() {
        return generalInstruction;
    }

    public void setGeneralInstruction(String generalInstruction) {
        this.generalInstruction = generalInstruction;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getQuizCategoryId() {
        return quizCategoryId;
    }

    public void setQuizCategoryId(int quizCategoryId) {
        this.quizCategoryId = quizCategoryId;
    }

    public String getQuizCategoryName() {
        return quizCategoryName;
    }

    public void setQuizCategoryName(String quizCategoryName) {
        this.quizCategoryName = quizCategoryName;
    }

    public int getDifficultyLevelId() {
        return difficultyLevelId;
    }

    public void setDifficultyLevelId(int difficultyLevelId) {
        this.difficultyLevelId = difficultyLevelId;
    }

    public Date getOpenDate() {
        return openDate;
    }

    public void setOpenDate(Date openDate) {
        this.openDate = openDate;
    }

    public Date getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(Date closeDate) {
        this.closeDate = closeDate;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public boolean isShuffleQuestions() {
        return shuffleQuestions;
    }

    public void setShuffleQuestions(boolean shuffleQuestions) {
        this.shuffleQuestions = shuffleQuestions;
    }

    public boolean isShuffleChoices() {
        return shuffleChoices;
    }

    public void setShuffleChoices(boolean shuffleChoices) {
        this.shuffleChoices = shuffleChoices;
    }

    public float getTotalScore() {
        return totalScore;
    }

    /**
     * Takes an int that is widened to the float field, so a fractional score such as 87.5 cannot
     * be set through this method, only through a constructor or the parcel.
     */
    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public String getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    public boolean isForcedSubmit() {
        return isForcedSubmit;
    }

    public void setForcedSubmit(boolean forcedSubmit) {
        isForcedSubmit = forcedSubmit;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isGraded() {
        return isGraded;
    }

    public void setGraded(boolean graded) {
        isGraded = graded;
    }

    public boolean isShowFeedbacks() {
        return showFeedbacks;
    }

    public void setShowFeedbacks(boolean showFeedbacks) {
        this.showFeedbacks = showFeedbacks;
    }

    public boolean isAllowReview() {
        return allowReview;
    }

    public void setAllowReview(boolean allowReview) {
        this.allowReview = allowReview;
    }

    /**
     * Returns the passingScore field; the "Rate" name and the "Score" field refer to the same
     * value.
     */
    public int getPassingRate() {
        return passingScore;
    }

    public void setPassingRate(int passingScore) {
        this.passingScore = passingScore;
    }

    public String getQuizStageName() {
        return quizStageName;
    }

    public void setQuizStageName(String quizStageName) {
        this.quizStageName = quizStageName;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public boolean isNoExpiry() {
        return noExpiry;
    }

    public void setNoExpiry(boolean noExpiry) {
        this.noExpiry = noExpiry;
    }

    /**
     * Used only by CREATOR. It reads values in exactly the order writeToParcel writes them;
     * reading one field out of place would shift every later value into the wrong field. Fields
     * that are not in the stream keep their defaults.
     */
    protected TestModel(Parcel in) {
        id = in.readInt();
        quizSettingsId = in.readInt();
        userId = in.readInt();
        name = in.readString();
        generalInstruction = in.readString();
        description = in.readString();
        quizCategoryId = in.readInt();
        quizCategoryName = in.readString();
        difficultyLevelId = in.readInt();
        // Each date arrives as epoch milliseconds. The -1 written for a null Date becomes null
        // again, and any other value, for example 0, becomes new Date(0).
        long tempOpenDate = in.readLong();
        openDate = tempOpenDate != -1 ? new Date(tempOpenDate) : null;
        long tempCloseDate = in.readLong();
        closeDate = tempCloseDate != -1 ? new Date(tempCloseDate) : null;
        attempts = in.readInt();
        totalScore = in.readFloat();
        timeLimit = in.readString();
        password = in.readString();
        passingScore = in.readInt();
        quizStageName = in.readString();
        itemCount = in.readInt();
        long tempDateCreated = in.readLong();
        dateCreated = tempDateCreated != -1 ? new Date(tempDateCreated) : null;
        // Each boolean arrives as one byte; any nonzero value reads as true, matching the 1 or 0
        // written for it.
        shuffleQuestions = in.readByte() != 0;
        shuffleChoices = in.readByte() != 0;
        showScore = in.readByte() != 0;
        showResult = in.readByte() != 0;
        showCorrectAnswer = in.readByte() != 0;
        isExpired = in.readByte() != 0;
        isForcedSubmit = in.readByte() != 0;
        isGraded = in.readByte() != 0;
        showFeedbacks = in.readByte() != 0;
        allowReview = in.readByte() != 0;
    }

    /**
     * Android calls createFromParcel to rebuild one instance from the stream and newArray when it
     * needs a typed array to hold several instances.
     */
    public static final Creator<TestModel> CREATOR = new Creator<TestModel>() {
        @Override
        public TestModel createFromParcel(Parcel in) {
            return new TestModel(in);
        }

        @Override
        public TestModel[] newArray(int size) {
            // Returns an array of nulls; Android fills it in afterwards.
            return new TestModel[size];
        }
    };

    /**
     * Leaves every field at its default, so callers using this constructor must set each value
     * they need through the setters.
     */
    public TestModel() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because the written fields hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor; adding, removing or
        // reordering a field means making the same change in both places.
        dest.writeInt(id);
        dest.writeInt(quizSettingsId);
        dest.writeInt(userId);
        dest.writeString(name);
        dest.writeString(generalInstruction);
        dest.writeString(description);
        dest.writeInt(quizCategoryId);
        dest.writeString(quizCategoryName);
        dest.writeInt(difficultyLevelId);
        // A null Date is written as -1 so the reader can tell it apart from a real date and
        // restore null.
        dest.writeLong(openDate != null ? openDate.getTime() : -1);
        dest.writeLong(closeDate != null ? closeDate.getTime() : -1);
        dest.writeInt(attempts);
        dest.writeFloat(totalScore);
        // Strings go through writeString, which also carries null, so null text fields come back
        // as null.
        dest.writeString(timeLimit);
        dest.writeString(password);
        dest.writeInt(passingScore);
        dest.writeString(quizStageName);
        dest.writeInt(itemCount);
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : -1);
        // Booleans are written one byte each, 1 for true and 0 for false. Here shuffleQuestions
        // comes before shuffleChoices, which is the reverse of their order in the constructor
        // parameter lists.
        dest.writeByte((byte) (shuffleQuestions ? 1 : 0));
        dest.writeByte((byte) (shuffleChoices ? 1 : 0));
        dest.writeByte((byte) (showScore ? 1 : 0));
        dest.writeByte((byte) (showResult ? 1 : 0));
        dest.writeByte((byte) (showCorrectAnswer ? 1 : 0));
        dest.writeByte((byte) (isExpired ? 1 : 0));
        dest.writeByte((byte) (isForcedSubmit ? 1 : 0));
        dest.writeByte((byte) (isGraded ? 1 : 0));
        dest.writeByte((byte) (showFeedbacks ? 1 : 0));
        // allowReview is the last value in the stream; questions, noExpiry and the formatted date
        // strings are never written.
        dest.writeByte((byte) (allowReview ? 1 : 0));
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public boolean isShowCorrectAnswer() {
        return showCorrectAnswer;
    }

    public void setShowCorrectAnswer(boolean showCorrectAnswer) {
        this.showCorrectAnswer = showCorrectAnswer;
    }

    public boolean isShowResult() {
        return showResult;
    }

    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    public boolean isShowScore() {
        return showScore;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made by the caller go straight
     * into this model; it is null unless the question constructor or setQuestions provided one.
     */
    public ArrayList<QuestionModel> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<QuestionModel> questions) {
        this.questions = questions;
    }

    public String getFormattedOpenDate() {
        return formattedOpenDate;
    }

    public void setFormattedOpenDate(String formattedOpenDate) {
        this.formattedOpenDate = formattedOpenDate;
    }

    public String getFormattedCloseDate() {
        return formattedCloseDate;
    }

    public void setFormattedCloseDate(String formattedCloseDate) {
        this.formattedCloseDate = formattedCloseDate;
    }

    public String getFormattedDateCreated() {
        return formattedDateCreated;
    }

    public void setFormattedDateCreated(String formattedDateCreated) {
        this.formattedDateCreated = formattedDateCreated;
    }
}
