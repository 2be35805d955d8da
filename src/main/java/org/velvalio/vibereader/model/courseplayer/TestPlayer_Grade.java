/*
 * Holds the settings of one quiz as 26 String fields, all set at once by the full constructor or
 * restored from a Parcel. Each field has a plain getter and setter, except that the two difficulty
 * fields are reached through the Proficiency-named pairs. writeToParcel and the Parcel constructor
 * carry every field as a string in declaration order. CREATOR, which getCreator also returns,
 * rebuilds an instance from that layout.
 */
package org.velvalio.vibereader.model.courseplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class TestPlayer_Grade implements Parcelable{
    /**
     * Every value stays a String exactly as given, including numeric-looking ones such as
     * total_score, time_limit, attempts and passing_rate and flag-like ones such as allow_review
     * or is_shuffle_answers; this class parses or checks none of them.
     */
    private String quiz_shuffling_mode;
    private String quiz_stage_id;
    private String total_score;
    /**
     * Exposed as getProficiency_level_id and setProficiency_level_id rather than under its own
     * name; it is the fourth string in the parcel layout.
     */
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
    /**
     * Exposed through the getProficiency_level_name and setProficiency_level_name pair; it is the
     * twenty-second string in the parcel layout.
     */
    private String difficulty_level_name;
    private String is_shuffle_answers;
    private String is_forced_complete;
    private String learning_skills_name;
    private String quiz_settings_id;

    /**
     * Takes all 26 values by position in declaration order. Because every parameter is a String,
     * swapping two arguments still compiles and stores the values in the wrong fields. There is no
     * no-argument constructor, so instances come only from here or from a Parcel.
     */
    public TestPlayer_Grade(String quiz_shuffling_mode, String quiz_stage_id, String total_score, String difficulty_level_id, String quiz_type_id, String quiz_stage_name, String allow_review, String quiz_category_name, String password, String question_type_name, String show_feedbacks, String date_close, String time_limit, String description, String attempts, String name, String date_open, String learning_skills_id, String passing_rate, String quiz_result_type_id, String quiz_category_id, String difficulty_level_name, String is_shuffle_answers, String is_forced_complete, String learning_skills_name, String quiz_settings_id) {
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

    /**
     * The getters and setters read and assign directly with no checks, so a null set through them
     * is stored and later written to a Parcel as null.
     */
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
     * Returns difficulty_level_id; this getter and the setter below are the only accessors for
     * that field.
     */
    public String getProficiency_level_id() {
        return difficulty_level_id;
    }

    /**
     * Stores into difficulty_level_id, the same field writeToParcel writes fourth.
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

    /**
     * Dates are held as the strings supplied; no format is parsed or enforced here, so any
     * comparison of date_open and date_close is left to the caller.
     */
    public String getDate_close() {
        return date_close;
    }

    public void setDate_close(String date_close) {
        this.date_close = date_close;
    }

    /**
     * time_limit is text too, so any unit or numeric conversion happens outside this class.
     */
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

    /**
     * passing_rate stays a String, so comparing it with total_score requires callers to parse both
     * first.
     */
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
     * Returns difficulty_level_name, the only read accessor for that field.
     */
    public String getProficiency_level_name() {
        return difficulty_level_name;
    }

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
     * Returns the same static CREATOR instance. Static initialisation finishes before any static
     * method runs, so this is never null even though CREATOR is declared further down.
     */
    public static Parcelable.Creator<TestPlayer_Grade> getCreator() {
        return CREATOR;
    }

    /**
     * Returns 0 because every field is a String and none is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the 26 fields in declaration order, and the Parcel constructor reads them back by
        // position. Adding, removing or reordering a field must be done the same way in both
        // methods, or every later value shifts. writeString accepts null, so unset fields
        // round-trip as null.
        dest.writeString(quiz_shuffling_mode);
        dest.writeString(quiz_stage_id);
        dest.writeString(total_score);
        dest.writeString(difficulty_level_id);
        dest.writeString(quiz_type_id);
        dest.writeString(quiz_stage_name);
        dest.writeString(allow_review);
        dest.writeString(quiz_category_name);
        dest.writeString(password);
        dest.writeString(question_type_name);
        dest.writeString(show_feedbacks);
        dest.writeString(date_close);
        dest.writeString(time_limit);
        dest.writeString(description);
        dest.writeString(attempts);
        dest.writeString(name);
        dest.writeString(date_open);
        dest.writeString(learning_skills_id);
        dest.writeString(passing_rate);
        dest.writeString(quiz_result_type_id);
        dest.writeString(quiz_category_id);
        dest.writeString(difficulty_level_name);
        dest.writeString(is_shuffle_answers);
        dest.writeString(is_forced_complete);
        dest.writeString(learning_skills_name);
        dest.writeString(quiz_settings_id);
    }

    /**
     * Mirrors writeToParcel one field at a time; reading one string too many or too few would
     * assign every later field the wrong value.
     */
    public TestPlayer_Grade(Parcel in) {
        quiz_shuffling_mode = in.readString();
        quiz_stage_id = in.readString();
        total_score = in.readString();
        difficulty_level_id = in.readString();
        quiz_type_id = in.readString();
        quiz_stage_name = in.readString();
        allow_review = in.readString();
        quiz_category_name = in.readString();
        password = in.readString();
        question_type_name = in.readString();
        show_feedbacks = in.readString();
        date_close = in.readString();
        time_limit = in.readString();
        description = in.readString();
        attempts = in.readString();
        name = in.readString();
        date_open = in.readString();
        learning_skills_id = in.readString();
        passing_rate = in.readString();
        quiz_result_type_id = in.readString();
        quiz_category_id = in.readString();
        difficulty_level_name = in.readString();
        is_shuffle_answers = in.readString();
        is_forced_complete = in.readString();
        learning_skills_name = in.readString();
        quiz_settings_id = in.readString();
    }

    /**
     * Android looks up this public static final CREATOR by name when unparcelling.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls.
     */
    public static final Parcelable.Creator<TestPlayer_Grade> CREATOR = new Parcelable.Creator<TestPlayer_Grade>() {
        @Override
        public TestPlayer_Grade createFromParcel(Parcel in) {
            return new TestPlayer_Grade(in);
        }

        @Override
        public TestPlayer_Grade[] newArray(int size) {
            return new TestPlayer_Grade[size];
        }
    };
}
