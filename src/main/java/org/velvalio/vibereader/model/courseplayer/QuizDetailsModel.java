/*
 * Holds one quiz's details as twenty-three strings and passes them through an Android Parcel.
 * Every value, including counts, limits, dates and flags, is kept as text, so callers must parse
 * what they need. The positional constructor, the field list, writeToParcel and the Parcel
 * constructor all use the same order. The two parcel methods must stay in step, because a Parcel
 * is read by position alone.
 */
package org.velvalio.vibereader.model.courseplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class QuizDetailsModel implements Parcelable {

    /**
     * Android calls createFromParcel to rebuild an instance through the Parcel constructor, and
     * newArray to allocate a typed array whose slots start as null.
     */
    public static final Parcelable.Creator<QuizDetailsModel> CREATOR = new Parcelable.Creator<QuizDetailsModel>() {
        @Override
        public QuizDetailsModel createFromParcel(Parcel in) {
            return new QuizDetailsModel(in);
        }

        @Override
        public QuizDetailsModel[] newArray(int size) {
            return new QuizDetailsModel[size];
        }
    };

    /**
     * Every field is a String with no default, so anything never assigned stays null. Values such
     * as attempts, time_limit, passing_rate and item_count are not parsed or range-checked here.
     */
    private String
            id,
            qid,
            cs_id,
            course_details,
            name,
            description,
            date_modified,
            attempts,
            date_open,
            date_close,
            category_name,
            type_name,
            quiz_stage_name,
            difficulty_level_name,
            learning_skills_name,
            time_limit,
            show_feedbacks,
            allow_review,
            passing_rate,
            uid,
            answered,
            attempts_count,
            item_count;

    /**
     * Takes all twenty-three values by position in field order. Because every parameter is a
     * String, the compiler cannot catch two swapped arguments, so each call must match this order
     * exactly.
     */
    public QuizDetailsModel(String id,
                            String qid,
                            String cs_id,
                            String course_details,
                            String name,
                            String description,
                            String date_modified,
                            String attempts,
                            String date_open,
                            String date_close,
                            String category_name,
                            String type_name,
                            String quiz_stage_name,
                            String difficulty_level_name,
                            String learning_skills_name,
                            String time_limit,
                            String show_feedbacks,
                            String allow_review,
                            String passing_rate,
                            String uid,
                            String answered,
                            String attempts_count,
                            String item_count) {

        this.id = id;
        this.qid = qid;
        this.cs_id = cs_id;
        this.course_details = course_details;
        this.name = name;
        this.description = description;
        this.date_modified = date_modified;
        this.attempts = attempts;
        this.date_open = date_open;
        this.date_close = date_close;
        this.category_name = category_name;
        this.type_name = type_name;
        this.quiz_stage_name = quiz_stage_name;
        this.difficulty_level_name = difficulty_level_name;
        this.learning_skills_name = learning_skills_name;
        this.time_limit = time_limit;
        this.show_feedbacks = show_feedbacks;
        this.allow_review = allow_review;
        this.passing_rate = passing_rate;
        this.uid = uid;
        this.answered = answered;
        this.attempts_count = attempts_count;
        this.item_count = item_count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * qid is held separately from id, and nothing here relates the two.
     */
    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getCs_id() {
        return cs_id;
    }

    public void setCs_id(String cs_id) {
        this.cs_id = cs_id;
    }

    /**
     * course_details is a plain string and is not parsed into any structure here.
     */
    public String getCourse_details() {
        return course_details;
    }

    public void setCourse_details(String course_details) {
        this.course_details = course_details;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Dates are kept as the strings given, with no parsing or time-zone handling.
     */
    public String getDate_modified() {
        return date_modified;
    }

    public void setDate_modified(String date_modified) {
        this.date_modified = date_modified;
    }

    /**
     * attempts and attempts_count are separate fields, each set only by its own argument or
     * setter; neither updates the other.
     */
    public String getAttempts() {
        return attempts;
    }

    public void setAttempts(String attempts) {
        this.attempts = attempts;
    }

    public String getDate_open() {
        return date_open;
    }

    public void setDate_open(String date_open) {
        this.date_open = date_open;
    }

    /**
     * date_close is never compared with date_open, so any pair of strings is accepted.
     */
    public String getDate_close() {
        return date_close;
    }

    public void setDate_close(String date_close) {
        this.date_close = date_close;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getQuiz_stage_name() {
        return quiz_stage_name;
    }

    public void setQuiz_stage_name(String quiz_stage_name) {
        this.quiz_stage_name = quiz_stage_name;
    }

    /**
     * Reads difficulty_level_name; there is no field called proficiency_level_name, and this
     * getter and its setter are the only accessors for that value.
     */
    public String getProficiency_level_name() {
        return difficulty_level_name;
    }

    /**
     * Writes into difficulty_level_name, the same field the constructor and both parcel methods
     * use.
     */
    public void setProficiency_level_name(String proficiency_level_name) {
        this.difficulty_level_name = proficiency_level_name;
    }

    public String getLearning_skills_name() {
        return learning_skills_name;
    }

    public void setLearning_skills_name(String learning_skills_name) {
        this.learning_skills_name = learning_skills_name;
    }

    /**
     * time_limit is text; no unit or parsing is applied here.
     */
    public String getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(String time_limit) {
        this.time_limit = time_limit;
    }

    /**
     * show_feedbacks and allow_review are strings, not booleans, and whatever text was stored
     * comes back unchanged.
     */
    public String getShow_feedbacks() {
        return show_feedbacks;
    }

    public void setShow_feedbacks(String show_feedbacks) {
        this.show_feedbacks = show_feedbacks;
    }

    public String getAllow_review() {
        return allow_review;
    }

    public void setAllow_review(String allow_review) {
        this.allow_review = allow_review;
    }

    /**
     * passing_rate stays a string, so comparing it with a score requires the caller to parse it.
     */
    public String getPassing_rate() {
        return passing_rate;
    }

    public void setPassing_rate(String passing_rate) {
        this.passing_rate = passing_rate;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns the stored text as is; nothing here converts it to a boolean or a number.
     */
    public String getAnswered() {
        return answered;
    }

    public void setAnswered(String answered) {
        this.answered = answered;
    }

    public String getAttempts_count() {
        return attempts_count;
    }

    public void setAttempts_count(String attempts_count) {
        this.attempts_count = attempts_count;
    }

    /**
     * item_count is stored on its own and is not derived from any list of questions.
     */
    public String getItem_count() {
        return item_count;
    }

    public void setItem_count(String item_count) {
        this.item_count = item_count;
    }

    /**
     * Returning 0 tells Android the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all twenty-three strings in field order and ignores flags. writeString accepts null,
     * so unset fields come back as null. Adding or reordering a field here requires the same
     * change in the Parcel constructor, or every later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.qid);
        dest.writeString(this.cs_id);
        dest.writeString(this.course_details);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.date_modified);
        dest.writeString(this.attempts);
        dest.writeString(this.date_open);
        dest.writeString(this.date_close);
        dest.writeString(this.category_name);
        dest.writeString(this.type_name);
        dest.writeString(this.quiz_stage_name);
        dest.writeString(this.difficulty_level_name);
        dest.writeString(this.learning_skills_name);
        dest.writeString(this.time_limit);
        dest.writeString(this.show_feedbacks);
        dest.writeString(this.allow_review);
        dest.writeString(this.passing_rate);
        dest.writeString(this.uid);
        dest.writeString(this.answered);
        dest.writeString(this.attempts_count);
        dest.writeString(this.item_count);
    }

    /**
     * Reads the strings in the same order writeToParcel wrote them; for example, the fourteenth
     * value read is difficulty_level_name, the same slot it was written to.
     */
    public QuizDetailsModel(Parcel in) {
        this.id = in.readString();
        this.qid = in.readString();
        this.cs_id = in.readString();
        this.course_details = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.date_modified = in.readString();
        this.attempts = in.readString();
        this.date_open = in.readString();
        this.date_close = in.readString();
        this.category_name = in.readString();
        this.type_name = in.readString();
        this.quiz_stage_name = in.readString();
        this.difficulty_level_name = in.readString();
        this.learning_skills_name = in.readString();
        this.time_limit = in.readString();
        this.show_feedbacks = in.readString();
        this.allow_review = in.readString();
        this.passing_rate = in.readString();
        this.uid = in.readString();
        this.answered = in.readString();
        this.attempts_count = in.readString();
        this.item_count = in.readString();
    }

}
