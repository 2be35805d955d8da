/*
 * Holds one notification row and carries it across a Parcel. writeToParcel writes the sixteen
 * fields in one fixed order, and the Parcel constructor reads them back in that same order.
 * CREATOR is the entry point the platform uses to rebuild single objects and arrays from a Parcel.
 * The deleted and seen flags are kept as ints, not booleans, and the notification service counts
 * an is_seen of 0 as unseen.
 */
package org.velvalio.vibereader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A social stream notification (like, comment, comment like, new post) as stored in
 * VibeNotificationDB. It travels in the "notif_list" broadcast, so it is Parcelable.
 */
public class VsmartNotificationSocialStream implements Parcelable {

    private int id;
    private int module_id;
    private String module_name;
    private String first_name;
    private String last_name;
    private String avatar;
    private String course_section;
    private String course_name;
    private String action;
    private int user_id;
    private int group_id;
    private int content_id;
    private String date_created;
    private String date_modified;
    private int is_deleted;
    private int is_seen;

    /**
     * The arguments are stored in the same order as the fields. Nothing is validated, so null
     * strings and any int flag values are accepted.
     */
    public VsmartNotificationSocialStream(int id, int module_id, String module_name, String first_name,
                                          String last_name, String avatar, String course_section,
                                          String course_name, String action, int user_id, int group_id,
                                          int content_id, String date_created, String date_modified,
                                          int is_deleted, int is_seen) {
        this.id = id;
        this.module_id = module_id;
        this.module_name = module_name;
        this.first_name = first_name;
        this.last_name = last_name;
        this.avatar = avatar;
        this.course_section = course_section;
        this.course_name = course_name;
        this.action = action;
        this.user_id = user_id;
        this.group_id = group_id;
        this.content_id = content_id;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.is_deleted = is_deleted;
        this.is_seen = is_seen;
    }

    /**
     * Must read in exactly the order writeToParcel writes, because ints and strings are
     * interleaved. A swapped, added or dropped field shifts every later read and gives wrong
     * values or a failed read.
     */
    protected VsmartNotificationSocialStream(Parcel in) {
        id = in.readInt();
        module_id = in.readInt();
        module_name = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        avatar = in.readString();
        course_section = in.readString();
        course_name = in.readString();
        action = in.readString();
        user_id = in.readInt();
        group_id = in.readInt();
        content_id = in.readInt();
        date_created = in.readString();
        date_modified = in.readString();
        is_deleted = in.readInt();
        is_seen = in.readInt();
    }

    /**
     * The platform finds this field by its name CREATOR, so it must stay public, static and named
     * this way. newArray only allocates the array; its slots start out null.
     */
    public static final Creator<VsmartNotificationSocialStream> CREATOR = new Creator<VsmartNotificationSocialStream>() {
        @Override
        public VsmartNotificationSocialStream createFromParcel(Parcel in) {
            return new VsmartNotificationSocialStream(in);
        }

        @Override
        public VsmartNotificationSocialStream[] newArray(int size) {
            return new VsmartNotificationSocialStream[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the Parcel layout that the Parcel constructor mirrors. Strings may be null:
     * writeString records a null, and readString returns it as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(module_id);
        dest.writeString(module_name);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(avatar);
        dest.writeString(course_section);
        dest.writeString(course_name);
        dest.writeString(action);
        dest.writeInt(user_id);
        dest.writeInt(group_id);
        dest.writeInt(content_id);
        dest.writeString(date_created);
        dest.writeString(date_modified);
        dest.writeInt(is_deleted);
        dest.writeInt(is_seen);
    }

    public int getId() {
        return id;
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

    public String getAction() {
        return action;
    }

    public int getContent_id() {
        return content_id;
    }

    public String getDate_created() {
        return date_created;
    }

    /**
     * Kept as an int; the notification service counts the rows whose value is 0 as unseen.
     */
    public int getIs_seen() {
        return is_seen;
    }
}
