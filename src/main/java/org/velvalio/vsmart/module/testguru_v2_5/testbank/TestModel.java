/*
 * Holds one test's settings and metadata as a mutable data object and lets Android pass it between
 * components through a Parcel. Callers fill it either through one of six field-taking
 * constructors, each setting a different subset and leaving the rest at Java defaults (0, false,
 * null), or through the no-argument constructor plus setters. writeToParcel and the Parcel
 * constructor define a fixed binary layout together: ints, strings, dates as epoch-millisecond
 * longs with -1 for null, and booleans as single bytes; CREATOR connects that constructor to the
 * framework. Only 29 of the 38 fields go into a parcel, so a copy rebuilt from one has no question
 * list, approval data, course period, quiz type, no-expiry flag or formatted date strings.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;

/**
 * Plain holder with no validation: setters and constructors store whatever they receive, and no
 * method derives one field from another.
 */
public class TestModel implements Parcelable {

    /**
     * These three ids are the first three values written to and read from a parcel, in this order.
     */
    private int id, quizSettingsId, userId;
    private String name, generalInstruction, description;
    private int quizCategoryId;
    private String quizCategoryName;
    private int difficultyLevelId;
    /**
     * Kept as Date objects; in a parcel each becomes its epoch-millisecond value, or -1 when null.
     */
    private Date openDate, closeDate;
    private int attempts;
    /**
     * Stored as float, but setTotalScore accepts an int, so values set through the setter have no
     * fractional part.
     */
    private float totalScore;
    /**
     * The time limit is stored as text and is never parsed here. The password string also goes
     * into the parcel as plain text.
     */
    private String timeLimit, password;
    /**
     * Exposed only through getPassingRate and setPassingRate, so code that looks for a getter
     * named after this field will not find one.
     */
    private int passingScore;
    private String quizStageName;
    private int itemCount;
    private Date dateCreated;

    /**
     * These four flags, together with the first six flags on the next line, are the ten booleans
     * the parcel carries. Each one is written as one byte.
     */
    private boolean shuffleQuestions, showScore, showResult, showCorrectAnswer;
    /**
     * noExpiry and isApproved are not written to the parcel, so an unparceled copy holds false for
     * both of them.
     */
    private boolean shuffleChoices, isExpired, isForcedSubmit, isGraded, showFeedbacks, allowReview, noExpiry, isApproved;
    private int coursePeriodId;
    /**
     * Display strings are supplied by callers and are kept apart from the Date fields: changing
     * openDate, closeDate or dateCreated does not update these strings, and none of them is
     * parceled.
     */
    private String formattedOpenDate, formattedCloseDate, formattedDateCreated;
    private int quizTypeId;
    /**
     * An int status held beside the boolean isApproved; nothing here keeps the two consistent with
     * each other.
     */
    private int approveStatus;
    /**
     * May be null when a constructor without a list is used; getQuestions hides that from readers
     * by returning an empty list instead.
     */
    private ArrayList<QuestionModel> questions;

    /**
     * Sets 26 fields and leaves userId, showScore, showResult, showCorrectAnswer, isExpired,
     * noExpiry, isApproved, coursePeriodId, quizTypeId, approveStatus, formattedDateCreated and
     * questions at their defaults. The parameter order differs from the other constructors:
     * shuffleChoices comes before shuffleQuestions, and isForcedSubmit sits between timeLimit and
     * password. Because many adjacent parameters share a type, arguments passed in the wrong
     * position still compile.
     */
    public TestModel(int id, int quizSettingsId, String name, String generalInstruction,
                     String description, int quizCategoryId, String quizCategoryName,
                     int difficultyLevelId, Date openDate, Date closeDate, int attempts,
                     boolean shuffleChoices, boolean shuffleQuestions, float totalScore,
                     String timeLimit, boolean isForcedSubmit, String password, boolean isGraded,
                     boolean showFeedbacks, boolean allowReview, int passingScore,
                     String quizStageName, int itemCount, Date dateCreated,
                     String formattedOpenDate, String formattedCloseDate) {
        this.id = id;
        this.quizSettingsId = quizSettingsId;
        this.name = name;
        this.generalInstruction = generalInstruction;
        this.description = description;
        this.quizCategoryId = quizCategoryId;
        this.quizCategoryName = quizCategoryName;
        this.difficultyLevelId = difficultyLevelId;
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

    /**
     * Sets exactly the 29 fields that writeToParcel writes, so an object built here survives a
     * parcel round trip with equal values. The formatted strings, noExpiry, approval fields,
     * coursePeriodId, quizTypeId and questions stay at null, false or 0.
     */
    public TestModel(int id, int quizSettingsId, int userId, String name, String generalInstruction,
                     String description, int quizCategoryId, String quizCategoryName,
                     int difficultyLevelId, Date openDate, Date closeDate,
                     int attempts, float totalScore, String timeLimit, String password,
                     int passingScore, String quizStageName, int itemCount,
                     Date dateCreated, boolean shuffleChoices, boolean shuffleQuestions,
                     boolean showScore, boolean showResult, boolean showCorrectAnswer,
                     boolean isExpired,
                     boolean isForcedSubmit, boolean isGraded, boolean showFeedbacks,
                     boolean allowReview) {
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
     * Same fields as the previous constructor, plus noExpiry, the three formatted date strings and
     * isApproved. coursePeriodId, quizTypeId, approveStatus and questions stay at 0 or null, so
     * getQuestions returns an empty list for an object built here.
     */
    public TestModel(int id, int quizSettingsId, int userId, String name,
                     String generalInstruction, String description,
                     int quizCategoryId, String quizCategoryName,
                     int difficultyLevelId, Date openDate, Date closeDate,
                     int attempts, float totalScore, String timeLimit,
                     String password, int passingScore, String quizStageName,
                     int itemCount, Date dateCreated, boolean shuffleChoices,
                     boolean shuffleQuestions, boolean showScore,
                     boolean showResult, boolean showCorrectAnswer,
                     boolean isExpired, boolean isForcedSubmit,
                     boolean isGraded, boolean showFeedbacks, boolean allowReview,
                     boolean noExpiry, String formattedOpenDate, String formattedCloseDate,
                     String formattedDateCreated, boolean isApproved) {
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
        this.noExpiry = noExpiry;
        this.formattedOpenDate = formattedOpenDate;
        this.formattedCloseDate = formattedCloseDate;
        this.formattedDateCreated = formattedDateCreated;
        this.isApproved = isApproved;
    }

    /**
     * Identical to the previous constructor, but also takes approveStatus. It stores that value
     * and the boolean isApproved as given, without checking them against each other.
     */
    public TestModel(int id, int quizSettingsId, int userId, String name,
                     String generalInstruction, String description,
                     int quizCategoryId, String quizCategoryName,
                     int difficultyLevelId, Date openDate, Date closeDate,
                     int attempts, float totalScore, String timeLimit,
                     String password, int passingScore, String quizStageName,
                     int itemCount, Date dateCreated, boolean shuffleChoices,
                     boolean shuffleQuestions, boolean showScore,
                     boolean showResult, boolean showCorrectAnswer,
                     boolean isExpired, boolean isForcedSubmit,
                     boolean isGraded, boolean showFeedbacks, boolean allowReview,
                     boolean noExpiry, String formattedOpenDate, String formattedCloseDate,
                     String formattedDateCreated, boolean isApproved, int approveStatus) {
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
        this.noExpiry = noExpiry;
        this.formattedOpenDate = formattedOpenDate;
        this.formattedCloseDate = formattedCloseDate;
        this.formattedDateCreated = formattedDateCreated;
        this.isApproved = isApproved;
        this.approveStatus = approveStatus;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up in this object. formattedDateCreated, isApproved and approveStatus stay at null,
     * false and 0.
     */
    public TestModel(int id, int quizSettingsId, int userId, String name,
                     String generalInstruction, String description,
                     int quizCategoryId, String quizCategoryName,
                     int difficultyLevelId, Date openDate, Date closeDate,
                     int attempts, float totalScore, String timeLimit,
                     String password, int passingScore, String quizStageName,
                     int itemCount, Date dateCreated, boolean shuffleChoices,
                     boolean shuffleQuestions, boolean showScore,
                     boolean showResult, boolean showCorrectAnswer,
                     boolean isExpired, boolean isForcedSubmit,
                     boolean isGraded, boolean showFeedbacks, boolean allowReview,
                     ArrayList<QuestionModel> questions, boolean noExpiry, String formattedOpenDate,
                     String formattedCloseDate, int coursePeriodId,
                     int quizTypeId) {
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
        this.questions = questions;
        this.noExpiry = noExpiry;
        this.formattedOpenDate = formattedOpenDate;
        this.formattedCloseDate = formattedCloseDate;
        this.coursePeriodId = coursePeriodId;
        this.quizTypeId = quizTypeId;
    }

    /**
     * Same as the constructor above, but without coursePeriodId and quizTypeId, which therefore
     * stay 0.
     */
    public TestModel(int id, int quizSettingsId, int userId, String name,
                     String generalInstruction, String description,
                     int quizCategoryId, String quizCategoryName,
                     int difficultyLevelId, Date openDate, Date closeDate,
                     int attempts, float totalScore, String timeLimit,
                     String password, int passingScore, String quizStageName,
                     int itemCount, Date dateCreated, boolean shuffleChoices,
                     boolean shuffleQuestions, boolean showScore,
                     boolean showResult, boolean showCorrectAnswer,
                     boolean isExpired, boolean isForcedSubmit,
                     boolean isGraded, boolean showFeedbacks, boolean allowReview,
                     ArrayList<QuestionModel> questions, boolean noExpiry, String formattedOpenDate,
                     String formattedCloseDate) {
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
        this.questions = questions;
        this.noExpiry = noExpiry;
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
     * The int argument is widened to float, so for example 85 is stored as 85.0f and comes back as
     * 85.0 from getTotalScore.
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
     * Reads the passingScore field; this is the value the parcel carries in the slot after
     * password.
     */
    public int getPassingRate() {
        return passingScore;
    }

    /**
     * Writes the passingScore field, so the value takes part in parceling under that field's
     * position.
     */
    public void setPassingRate(int passingRate) {
        this.passingScore = passingRate;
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

    /**
     * Leaves every field at its Java default: ids and counts 0, flags false, strings and dates
     * null. getQuestions still returns a non-null empty list.
     */
    public TestModel() {
    }

    /**
     * Not compared with closeDate anywhere here; the two are set independently and callers decide
     * how they relate.
     */
    public boolean isNoExpiry() {
        return noExpiry;
    }

    public void setNoExpiry(boolean noExpiry) {
        this.noExpiry = noExpiry;
    }

    public boolean isApproved() {
        return isApproved;
    }

    public void setApproved(boolean approved) {
        isApproved = approved;
    }

    public int getCoursePeriodId() {
        return coursePeriodId;
    }

    public void setCoursePeriodId(int coursePeriodId) {
        this.coursePeriodId = coursePeriodId;
    }

    public int getQuizTypeId() {
        return quizTypeId;
    }

    public void setQuizTypeId(int quizTypeId) {
        this.quizTypeId = quizTypeId;
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them, because a Parcel carries no
     * field names. Adding, removing or reordering a field on one side without the other shifts
     * every later read and corrupts the object. Fields this constructor does not read keep their
     * Java defaults.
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
        long tmpOpenDate = in.readLong();
        // -1 stands for a null Date. For example, a stored 1500 becomes a Date 1500 ms after the
        // epoch, while -1 becomes null. As a result, a Date whose time is exactly -1 ms also reads
        // back as null.
        openDate = tmpOpenDate != -1 ? new Date(tmpOpenDate) : null;
        long tmpCloseDate = in.readLong();
        closeDate = tmpCloseDate != -1 ? new Date(tmpCloseDate) : null;
        attempts = in.readInt();
        totalScore = in.readFloat();
        timeLimit = in.readString();
        password = in.readString();
        passingScore = in.readInt();
        quizStageName = in.readString();
        itemCount = in.readInt();
        // The local variable has the same name as the field, so the assignment below needs this.
        // to reach the field.
        long dateCreated = in.readLong();
        this.dateCreated = dateCreated != -1 ? new Date(dateCreated) : null;
        // Each flag was written as 1 or 0; any nonzero byte reads as true. The ten reads must stay
        // in the same order as the ten writes.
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
     * Android uses this static field to rebuild instances from a Parcel. createFromParcel hands
     * the parcel to the protected constructor above.
     */
    public static final Creator<TestModel> CREATOR = new Creator<TestModel>() {
        @Override
        public TestModel createFromParcel(Parcel in) {
            return new TestModel(in);
        }

        @Override
        public TestModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the framework fills it.
            return new TestModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors; none of the written values is
        // one.
        return 0;
    }

    /**
     * Writes the 29 parceled fields in a fixed order that the Parcel constructor mirrors. Strings
     * may be null because Parcel accepts null strings, but Dates must be turned into longs first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(quizSettingsId);
        dest.writeInt(userId);
        dest.writeString(name);
        dest.writeString(generalInstruction);
        dest.writeString(description);
        dest.writeInt(quizCategoryId);
        dest.writeString(quizCategoryName);
        dest.writeInt(difficultyLevelId);
        // A null Date is written as -1L and any other Date as its epoch milliseconds; for example,
        // a Date at 1500 ms writes 1500.
        dest.writeLong(openDate != null ? openDate.getTime() : -1L);
        dest.writeLong(closeDate != null ? closeDate.getTime() : -1L);
        dest.writeInt(attempts);
        // Written as a float, so any fractional part of the score survives the round trip.
        dest.writeFloat(totalScore);
        dest.writeString(timeLimit);
        dest.writeString(password);
        dest.writeInt(passingScore);
        dest.writeString(quizStageName);
        dest.writeInt(itemCount);
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : -1L);
        // Flags are written as byte 1 or 0 because they are stored one per byte. The read side
        // treats any nonzero byte as true.
        dest.writeByte((byte) (shuffleQuestions ? 1 : 0));
        dest.writeByte((byte) (shuffleChoices ? 1 : 0));
        dest.writeByte((byte) (showScore ? 1 : 0));
        dest.writeByte((byte) (showResult ? 1 : 0));
        dest.writeByte((byte) (showCorrectAnswer ? 1 : 0));
        dest.writeByte((byte) (isExpired ? 1 : 0));
        dest.writeByte((byte) (isForcedSubmit ? 1 : 0));
        dest.writeByte((byte) (isGraded ? 1 : 0));
        dest.writeByte((byte) (showFeedbacks ? 1 : 0));
        dest.writeByte((byte) (allowReview ? 1 : 0));
    }


    /**
     * A stored flag, not computed from closeDate: nothing here compares any date with the current
     * time.
     */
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

    public ArrayList<QuestionModel> getQuestions() {
        // When the field is null, each call creates a new empty list that is not stored. Anything
        // a caller adds to that list is lost, so code that builds a question list should pass it
        // to setQuestions.
        return questions == null ? new ArrayList<>() : questions;
    }

    /**
     * Stores the reference as given, and null is allowed. The list is not parceled, so it is
     * absent from copies that travel through a Parcel.
     */
    public void setQuestions(ArrayList<QuestionModel> questions) {
        this.questions = questions;
    }

    /**
     * Returns the caller-supplied display string as stored; it is not derived from openDate and
     * can be null even when openDate is set.
     */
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

    /**
     * Holds whatever int a constructor or setter supplied; no mapping to isApproved or to named
     * statuses exists here.
     */
    public int getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(int approveStatus) {
        this.approveStatus = approveStatus;
    }
}
