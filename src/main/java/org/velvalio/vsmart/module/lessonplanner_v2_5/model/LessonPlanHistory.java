/*
 * Holds one entry of a lesson plan's change log: its id, the plan id (lp_id), the user who made
 * the change with names and avatar, the change text, a deleted flag, and creation and modification
 * timestamps. It mirrors LessonPlanComment field for field, with history in place of comment, and
 * is built by the constructor or from a Parcel.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of a lesson plan's change history.
 */
public class LessonPlanHistory implements Parcelable {

    private String id;
    private String lp_id;
    private String user_id;
    private String first_name;
    private String last_name;
    private String avatar;
    private String history;
    private boolean isDeleted;
    private String date_created;
    private String date_modified;

    public LessonPlanHistory(String id, String lp_id, String user_id, String first_name, String last_name, String avatar, String history, boolean isDeleted, String date_created, String date_modified) {
        this.id = id;
        this.lp_id = lp_id;
        this.user_id = user_id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.avatar = avatar;
        this.history = history;
        this.isDeleted = isDeleted;
        this.date_created = date_created;
        this.date_modified = date_modified;
    }

    /**
     * Order must match writeToParcel exactly: seven strings, the deleted byte, then the two dates.
     */
    protected LessonPlanHistory(Parcel in) {
        id = in.readString();
        lp_id = in.readString();
        user_id = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        avatar = in.readString();
        history = in.readString();
        // Non-zero reads as true; writeToParcel only ever writes 1 or 0.
        isDeleted = in.readByte() != 0;
        date_created = in.readString();
        date_modified = in.readString();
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

    public String getHistory() {
        return history;
    }

    /**
     * Returns the modification time as the string it was given; no parsing happens here.
     */
    public String getDate_modified() {
        return date_modified;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(lp_id);
        dest.writeString(user_id);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(avatar);
        dest.writeString(history);
        // The flag goes out as one byte, 1 for true and 0 for false, matching the read in the
        // Parcel constructor.
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeString(date_created);
        dest.writeString(date_modified);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LessonPlanHistory> CREATOR = new Creator<LessonPlanHistory>() {
        @Override
        public LessonPlanHistory createFromParcel(Parcel in) {
            return new LessonPlanHistory(in);
        }

        @Override
        public LessonPlanHistory[] newArray(int size) {
            return new LessonPlanHistory[size];
        }
    };
}
