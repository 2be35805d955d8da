/*
 * Holds one notification: who triggered it (owner names and avatar), which module and record it
 * points to (module_type_id, module_name, module_code, reference_id), the action, timestamps, and
 * seen and deleted flags. The constructor sets sixteen fields and leaves notif_message null; a
 * caller fills it in later with setNotif_message. Parcel writing and reading cover all seventeen
 * fields, notif_message included, so a message set before sending survives the trip.
 */
package org.velvalio.vsmart.module.notification_v2_5;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification of the 2.5 server, as stored in NotificationDB. It travels in the
 * "notif_list" broadcast, so it is Parcelable.
 */
public class Notification implements Parcelable {

    private int id;
    private int module_type_id;
    private String module_name;
    private String owner_first_name;
    private String owner_last_name;
    private String avatar;
    private String module_code;
    private String thumb_url;
    private String action;
    private int user_id;
    private int reference_id;
    private int notif_id;
    private String date_created;
    private String formatted_date_created;
    /**
     * The deleted and seen flags are plain ints rather than booleans; nothing here checks which
     * values they take.
     */
    private int is_deleted;
    private int is_seen;
    /**
     * Not a constructor argument: it stays null until setNotif_message is called.
     */
    private String notif_message;

    /**
     * Several int parameters sit side by side (user_id, reference_id, notif_id), as do many
     * strings, so a swapped argument still compiles; keep call sites in this order.
     */
    public Notification(int id, int module_type_id, String module_name, String owner_first_name,
                        String owner_last_name, String avatar, String module_code, String thumb_url,
                        String action, int user_id, int reference_id, int notif_id, String date_created,
                        String formatted_date_created, int is_deleted, int is_seen) {
        this.id = id;
        this.module_type_id = module_type_id;
        this.module_name = module_name;
        this.owner_first_name = owner_first_name;
        this.owner_last_name = owner_last_name;
        this.avatar = avatar;
        this.module_code = module_code;
        this.thumb_url = thumb_url;
        this.action = action;
        this.user_id = user_id;
        this.reference_id = reference_id;
        this.notif_id = notif_id;
        this.date_created = date_created;
        this.formatted_date_created = formatted_date_created;
        this.is_deleted = is_deleted;
        this.is_seen = is_seen;
    }

    /**
     * Reads the seventeen fields in the exact order writeToParcel writes them, ints with readInt
     * and strings with readString, notif_message last; a mismatch on either side garbles every
     * later field.
     */
    protected Notification(Parcel in) {
        id = in.readInt();
        module_type_id = in.readInt();
        module_name = in.readString();
        owner_first_name = in.readString();
        owner_last_name = in.readString();
        avatar = in.readString();
        module_code = in.readString();
        thumb_url = in.readString();
        action = in.readString();
        user_id = in.readInt();
        reference_id = in.readInt();
        notif_id = in.readInt();
        date_created = in.readString();
        formatted_date_created = in.readString();
        is_deleted = in.readInt();
        is_seen = in.readInt();
        notif_message = in.readString();
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(module_type_id);
        dest.writeString(module_name);
        dest.writeString(owner_first_name);
        dest.writeString(owner_last_name);
        dest.writeString(avatar);
        dest.writeString(module_code);
        dest.writeString(thumb_url);
        dest.writeString(action);
        dest.writeInt(user_id);
        dest.writeInt(reference_id);
        dest.writeInt(notif_id);
        dest.writeString(date_created);
        dest.writeString(formatted_date_created);
        dest.writeInt(is_deleted);
        dest.writeInt(is_seen);
        // Written last so the Parcel constructor's final readString picks it up; a null message
        // reads back as null.
        dest.writeString(notif_message);
    }

    public int getId() {
        return id;
    }

    public int getModule_type_id() {
        return module_type_id;
    }

    public String getOwner_first_name() {
        return owner_first_name;
    }

    public String getOwner_last_name() {
        return owner_last_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public String getAction() {
        return action;
    }

    public int getReference_id() {
        return reference_id;
    }

    public String getDate_created() {
        return date_created;
    }

    public int getIs_seen() {
        return is_seen;
    }

    public String getNotif_message() {
        return notif_message;
    }

    /**
     * The only setter, used to attach message text after construction.
     */
    public void setNotif_message(String notif_message) {
        this.notif_message = notif_message;
    }
}
