/*
 * Holds one comment on a lesson plan: its id, the plan it belongs to (lp_id), the author's user
 * id, names and avatar, the text, a deleted flag and two timestamp strings. It is filled once by
 * the constructor or rebuilt from a Parcel, and has getters but no setters.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment on a lesson plan.
 */
public class LessonPlanComment implements Parcelable {

    private String id;
    private String lp_id;
    private String user_id;
    private String first_name;
    private String last_name;
    private String avatar;
    private String comment;
    private boolean isDeleted;
    private String date_created;
    private String date_modified;

    public LessonPlanComment(String id, String lp_id, String user_id, String first_name, String last_name, String avatar, String comment, boolean isDeleted, String date_created, String date_modified) {
        this.id = id;
        this.lp_id = lp_id;
        this.user_id = user_id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.avatar = avatar;
        this.comment = comment;
        this.isDeleted = isDeleted;
        this.date_created = date_created;
        this.date_modified = date_modified;
    }

    /**
     * Reads strictly in writeToParcel's order, ten values in all; a new field must be added at the
     * same position on both sides or every later field shifts.
     */
    protected LessonPlanComment(Parcel in) {
        id = in.readString();
        lp_id = in.readString();
        user_id = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        avatar = in.readString();
        comment = in.readString();
        // The deleted flag travels as a byte: writeToParcel sends 1 for true and 0 for false, and
        // any non-zero byte reads back as true.
        isDeleted = in.readByte() != 0;
        date_created = in.readString();
        date_modified = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Returned as the raw string, unparsed; formatting it is up to the caller.
     */
    public String getDate_created() {
        return date_created;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(lp_id);
        dest.writeString(user_id);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(avatar);
        dest.writeString(comment);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeString(date_created);
        dest.writeString(date_modified);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel and Bundle readers to rebuild comments, one at a time or as a parcelable
     * list.
     */
    public static final Creator<LessonPlanComment> CREATOR = new Creator<LessonPlanComment>() {
        @Override
        public LessonPlanComment createFromParcel(Parcel in) {
            return new LessonPlanComment(in);
        }

        @Override
        public LessonPlanComment[] newArray(int size) {
            return new LessonPlanComment[size];
        }
    };
}
