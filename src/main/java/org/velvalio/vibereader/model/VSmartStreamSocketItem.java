/*
 * Holds one entry of a socket payload as a fixed set of values: the constructor fills every field
 * in one positional call, and the getters only read them back. Nothing changes after construction.
 * Identity comes from id and type alone, and equals and hashCode agree on that pair, so hash-based
 * sets and maps treat two entries with the same pair as one, whatever their other fields hold.
 */
package org.velvalio.vibereader.model;

/**
 * One entry of a socket "notification" payload: a message, comment, message like or comment like
 * (told apart by type). parent_id is the post a comment or like belongs to. Two items are equal
 * when they have the same id and type, so a repeated entry in one payload is kept once.
 */
public class VSmartStreamSocketItem {

    /**
     * On its own, id does not pick out one entry, because a message and a comment can share a
     * number; only id together with type does.
     */
    private long id;
    private long user_id;
    private long group_id;
    private long parent_id;
    private long emoticon_id;
    private String icon_text;
    private String icon_url;
    private String avatar;
    private String first_name;
    private String last_name;
    private String message;
    private String type;
    private String msg_type;
    private String description;
    private String canonicalUrl;
    private String thumb_img;
    private String image;
    private String title;
    private String url;
    private String date_modified;
    private String date_created;
    private boolean is_video;
    private boolean is_image;
    private boolean is_deleted;

    /**
     * The arguments are positional and many are Strings of the same type, so swapping two of them
     * compiles without error and stores the values in the wrong fields.
     */
    public VSmartStreamSocketItem(long id, long user_id, long group_id, long parent_id, long emoticon_id,
                                  String icon_text, String icon_url, String avatar, String first_name,
                                  String last_name, String message, String type, String msg_type,
                                  String description, String canonicalUrl, String thumb_img, String image,
                                  String title, String url, String date_modified, String date_created,
                                  boolean is_video, boolean is_image, boolean is_deleted) {
        this.id = id;
        this.user_id = user_id;
        this.group_id = group_id;
        this.parent_id = parent_id;
        this.emoticon_id = emoticon_id;
        this.icon_text = icon_text;
        this.icon_url = icon_url;
        this.avatar = avatar;
        this.first_name = first_name;
        this.last_name = last_name;
        this.message = message;
        this.type = type;
        this.msg_type = msg_type;
        this.description = description;
        this.canonicalUrl = canonicalUrl;
        this.thumb_img = thumb_img;
        this.image = image;
        this.title = title;
        this.url = url;
        this.date_modified = date_modified;
        this.date_created = date_created;
        this.is_video = is_video;
        this.is_image = is_image;
        this.is_deleted = is_deleted;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return user_id;
    }

    /**
     * The cast keeps only the low 32 bits of the stored long, so a group_id of 4294967297 reads
     * back as 1.
     */
    public int getGroupId() {
        return (int) group_id;
    }

    public long getParentId() {
        return parent_id;
    }

    /**
     * The narrowing works as in getGroupId: only the low 32 bits survive, so ids within int range
     * come back unchanged.
     */
    public int getEmoticonId() {
        return (int) emoticon_id;
    }

    public String getIconText() {
        return icon_text;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getMsgType() {
        return msg_type;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbImg() {
        return thumb_img;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDateModified() {
        return date_modified;
    }

    public String getDateCreated() {
        return date_created;
    }

    public boolean isDeleted() {
        return is_deleted;
    }

    @Override
    public boolean equals(Object o) {
        // The identity check lets an item match itself without comparing any fields.
        if (this == o) return true;
        // instanceof is false for null, so equals(null) returns false; a subclass instance can
        // still match.
        if (!(o instanceof VSmartStreamSocketItem)) return false;
        VSmartStreamSocketItem other = (VSmartStreamSocketItem) o;
        // type is compared null-safely. Two items with id 5 and a null type are equal, while id 5
        // typed as a message and id 5 typed as a comment are not.
        return id == other.id && (type == null ? other.type == null : type.equals(other.type));
    }

    @Override
    public int hashCode() {
        // The hash folds the 64-bit id by XOR-ing its upper and lower halves, then adds the type's
        // hash. For id 5 with a null type this gives 31 * 5 + 0 = 155. It depends only on the
        // fields equals compares, so equal items always hash alike.
        return 31 * (int) (id ^ (id >>> 32)) + (type == null ? 0 : type.hashCode());
    }
}
