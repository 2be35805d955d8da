/*
 * Stores 26 String values as one flat record and flattens it into an Android Parcel so it can
 * travel between components. Construction goes through the 26-argument constructor or, when the
 * platform unparcels, through CREATOR, which calls the protected Parcel constructor. writeToParcel
 * and that constructor list the fields in the same sequence. This sequence and the field set match
 * TestPlayerAvail_Attemps exactly, though each class has its own CREATOR. No value is parsed or
 * validated, and the accessors are plain reads and writes of the fields.
 */
package org.velvalio.vibereader.model.courseplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class TestPlayerAvail_Data implements Parcelable {

    /**
     * All 26 fields are Strings regardless of what their names imply, so numeric or flag-like
     * values arrive and leave as text and may be null; callers do any conversion.
     */
    private String quiz_shuffling_mode;
    private String quiz_stage_id;
    private String total_score;
    private String difficulty_level_id;
    private String quiz_type_id;
    private String quiz_stage_name;
    private String allow_review;
    private String quiz_category_name;
    private String password;
    private String question_type_name;
    private String show_feedbacks;
    private String date_close;
    private String time_limit;
    private String description;
    private String attempts;
    private String name;
    private String date_open;
    private String learning_skills_id;
    private String passing_rate;
    private String quiz_result_type_id;
    private String quiz_category_id;
    private String difficulty_level_name;
    private String is_shuffle_answers;
    private String is_forced_complete;
    private String learning_skills_name;
    private String quiz_settings_id;

    /**
     * Parameters follow field order one for one. Since they are all Strings, the compiler cannot
     * catch two transposed arguments, which would quietly swap the stored values.
     */
    public TestPlayerAvail_Data(String quiz_shuffling_mode, String quiz_stage_id, String total_score, String difficulty_level_id, String quiz_type_id, String quiz_stage_name, String allow_review, String quiz_category_name, String password, String question_type_name, String show_feedbacks, String date_close, String time_limit, String description, String attempts, String name, String date_open, String learning_skills_id, String passing_rate, String quiz_result_type_id, String quiz_category_id, String difficulty_level_name, String is_shuffle_answers, String is_forced_complete, String learning_skills_name, String quiz_settings_id){
        this.quiz_shuffling_mode = quiz_shuffling_mode;
        this.quiz_stage_id = quiz_stage_id;
        this.total_score = total_score;
        this.difficulty_level_id = difficulty_level_id;
        this.quiz_type_id = quiz_type_id;
        this.quiz_stage_name = quiz_stage_name;
        this.allow_review = allow_review;
        this.quiz_category_name = quiz_category_name;
        this.password = password;
        this.question_type_name = question_type_name;
        this.show_feedbacks = show_feedbacks;
        this.date_close = date_close;
        this.time_limit = time_limit;
        this.description = description;
        this.attempts = attempts;
        this.name = name;
        this.date_open = date_open;
        this.learning_skills_id = learning_skills_id;
        this.passing_rate = passing_rate;
        this.quiz_result_type_id = quiz_result_type_id;
        this.quiz_category_id = quiz_category_id;
        this.difficulty_level_name = difficulty_level_name;
        this.is_shuffle_answers = is_shuffle_answers;
        this.is_forced_complete = is_forced_complete;
        this.learning_skills_name = learning_skills_name;
        this.quiz_settings_id = quiz_settings_id;
    }

    public String getQuiz_shuffling_mode() {
        return quiz_shuffling_mode;
    }

    public void setQuiz_shuffling_mode(String quiz_shuffling_mode) {
        this.quiz_shuffling_mode = quiz_shuffling_mode;
    }

    public String getQuiz_stage_id() {
        return quiz_stage_id;
    }

    public void setQuiz_stage_id(String quiz_stage_id) {
        this.quiz_stage_id = quiz_stage_id;
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    /**
     * Returns the difficulty_level_id field despite the proficiency wording in its name; that
     * field is the fourth value in the parcel layout.
     */
    public String getProficiency_level_id() {
        return difficulty_level_id;
    }

    /**
     * Assigns difficulty_level_id, the field that getProficiency_level_id exposes.
     */
    public void setProficiency_level_id(String difficulty_level_id) {
        this.difficulty_level_id = difficulty_level_id;
    }

    public String getQuiz_type_id() {
        return quiz_type_id;
    }

    public void setQuiz_type_id(String quiz_type_id) {
        this.quiz_type_id = quiz_type_id;
    }

    public String getQuiz_stage_name() {
        return quiz_stage_name;
    }

    public void setQuiz_stage_name(String quiz_stage_name) {
        this.quiz_stage_name = quiz_stage_name;
    }

    public String getAllow_review() {
        return allow_review;
    }

    public void setAllow_review(String allow_review) {
        this.allow_review = allow_review;
    }

    public String getQuiz_category_name() {
        return quiz_category_name;
    }

    public void setQuiz_category_name(String quiz_category_name) {
        this.quiz_category_name = quiz_category_name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getQuestion_type_name() {
        return question_type_name;
    }

    public void setQuestion_type_name(String question_type_name) {
        this.question_type_name = question_type_name;
    }

    public String getShow_feedbacks() {
        return show_feedbacks;
    }

    public void setShow_feedbacks(String show_feedbacks) {
        this.show_feedbacks = show_feedbacks;
    }

    public String getDate_close() {
        return date_close;
    }

    public void setDate_close(String date_close) {
        this.date_close = date_close;
    }

    public String getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(String time_limit) {
        this.time_limit = time_limit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAttempts() {
        return attempts;
    }

    public void setAttempts(String attempts) {
        this.attempts = attempts;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate_open() {
        return date_open;
    }

    public void setDate_open(String date_open) {
        this.date_open = date_open;
    }

    public String getLearning_skills_id() {
        return learning_skills_id;
    }

    public void setLearning_skills_id(String learning_skills_id) {
        this.learning_skills_id = learning_skills_id;
    }

    public String getPassing_rate() {
        return passing_rate;
    }

    public void setPassing_rate(String passing_rate) {
        this.passing_rate = passing_rate;
    }

    public String getQuiz_result_type_id() {
        return quiz_result_type_id;
    }

    public void setQuiz_result_type_id(String quiz_result_type_id) {
        this.quiz_result_type_id = quiz_result_type_id;
    }

    public String getQuiz_category_id() {
        return quiz_category_id;
    }

    public void setQuiz_category_id(String quiz_category_id) {
        this.quiz_category_id = quiz_category_id;
    }

    /**
     * Returns difficulty_level_name, the twenty-second string in the parcel, under a differently
     * worded accessor name.
     */
    public String getProficiency_level_name() {
        return difficulty_level_name;
    }

    /**
     * Assigns difficulty_level_name, the field paired with getProficiency_level_name.
     */
    public void setProficiency_level_name(String difficulty_level_name) {
        this.difficulty_level_name = difficulty_level_name;
    }

    public String getIs_shuffle_answers() {
        return is_shuffle_answers;
    }

    public void setIs_shuffle_answers(String is_shuffle_answers) {
        this.is_shuffle_answers = is_shuffle_answers;
    }

    public String getIs_forced_complete() {
        return is_forced_complete;
    }

    public void setIs_forced_complete(String is_forced_complete) {
        this.is_forced_complete = is_forced_complete;
    }

    public String getLearning_skills_name() {
        return learning_skills_name;
    }

    public void setLearning_skills_name(String learning_skills_name) {
        this.learning_skills_name = learning_skills_name;
    }

    public String getQuiz_settings_id() {
        return quiz_settings_id;
    }

    public void setQuiz_settings_id(String quiz_settings_id) {
        this.quiz_settings_id = quiz_settings_id;
    }

    /**
     * Returns 0 because the flattened content includes no file descriptors; only strings are
     * written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Emits all 26 fields with writeString in declaration order and ignores flags. Null values are
     * allowed, since Parcel.writeString records null and readString returns it, so an absent value
     * comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader pairs values with fields purely by position. For example, the ninth string
        // written here, password, is the ninth one read back into password. Moving any write
        // without the matching read moves every later value into the wrong field.
        dest.writeString(this.quiz_shuffling_mode);
        dest.writeString(this.quiz_stage_id);
        dest.writeString(this.total_score);
        dest.writeString(this.difficulty_level_id);
        dest.writeString(this.quiz_type_id);
        dest.writeString(this.quiz_stage_name);
        dest.writeString(this.allow_review);
        dest.writeString(this.quiz_category_name);
        dest.writeString(this.password);
        dest.writeString(this.question_type_name);
        dest.writeString(this.show_feedbacks);
        dest.writeString(this.date_close);
        dest.writeString(this.time_limit);
        dest.writeString(this.description);
        dest.writeString(this.attempts);
        dest.writeString(this.name);
        dest.writeString(this.date_open);
        dest.writeString(this.learning_skills_id);
        dest.writeString(this.passing_rate);
        dest.writeString(this.quiz_result_type_id);
        dest.writeString(this.quiz_category_id);
        dest.writeString(this.difficulty_level_name);
        dest.writeString(this.is_shuffle_answers);
        dest.writeString(this.is_forced_complete);
        dest.writeString(this.learning_skills_name);
        // Any field added to the class needs a write here and a read at the same position in the
        // Parcel constructor, or its value is dropped when the object is parcelled.
        dest.writeString(this.quiz_settings_id);
    }

    /**
     * Protected rather than public, so outside this package and its subclasses the only entry
     * point is CREATOR. It reads the 26 strings in the order writeToParcel wrote them, ending with
     * quiz_settings_id.
     */
    protected TestPlayerAvail_Data(Parcel in) {
        this.quiz_shuffling_mode = in.readString();
        this.quiz_stage_id = in.readString();
        this.total_score = in.readString();
        this.difficulty_level_id = in.readString();
        this.quiz_type_id = in.readString();
        this.quiz_stage_name = in.readString();
        this.allow_review = in.readString();
        this.quiz_category_name = in.readString();
        this.password = in.readString();
        this.question_type_name = in.readString();
        this.show_feedbacks = in.readString();
        this.date_close = in.readString();
        this.time_limit = in.readString();
        this.description = in.readString();
        this.attempts = in.readString();
        this.name = in.readString();
        this.date_open = in.readString();
        this.learning_skills_id = in.readString();
        this.passing_rate = in.readString();
        this.quiz_result_type_id = in.readString();
        this.quiz_category_id = in.readString();
        this.difficulty_level_name = in.readString();
        this.is_shuffle_answers = in.readString();
        this.is_forced_complete = in.readString();
        this.learning_skills_name = in.readString();
        this.quiz_settings_id = in.readString();
    }

    /**
     * Android locates this by the field name CREATOR through reflection when reading this type
     * from a Parcel, so the name, the public static modifiers and the Creator type must stay as
     * they are.
     */
    public static final Parcelable.Creator<TestPlayerAvail_Data> CREATOR = new Parcelable.Creator<TestPlayerAvail_Data>() {
        @Override
        public TestPlayerAvail_Data createFromParcel(Parcel source) {
            // Hands the parcel to the Parcel constructor, which reads from the parcel's current
            // position.
            return new TestPlayerAvail_Data(source);
        }

        @Override
        public TestPlayerAvail_Data[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new TestPlayerAvail_Data[size];
        }
    };
}
