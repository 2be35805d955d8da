/*
 * Carries one socket notification entry with what is needed to show it: sender, text, feeling icon
 * and link-preview fields. It is built in one constructor call and only read afterwards, since
 * there are no setters. Identity is the pair of id and type, so entries of different kinds that
 * share a number stay apart while an exact repeat collapses into one in a set or contains check.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

/**
 * One entry of a socket "notification" payload: a message, comment, message like or comment like
 * (told apart by type). parentId is the post or comment it belongs to. Two items are equal when
 * they have the same id and type, so a repeated entry in one payload is kept once.
 */
public class StreamSocket {
    /**
     * Unique only together with type: an entry with id 7 and one type is not equal to an entry
     * with id 7 and another type.
     */
    private long id;
    private long userId;
    private long groupId;
    private long parentId;
    private long emoticonId;
    private String iconText;
    private String iconUrl;
    private String avatar;
    private String firstName;
    private String lastName;
    private String message;
    /**
     * Compared with String.equals, so the match is case-sensitive; it may be null, and two null
     * types count as equal.
     */
    private String type;
    /**
     * Kept apart from type and takes no part in equality or hashing.
     */
    private String msgType;
    private String description;
    private String canonicalUrl;
    private String thumbImg;
    private String image;
    private String title;
    private String url;
    private String dateModified;
    private String dateCreated;
    private boolean isVideo;
    private boolean isImage;
    private boolean isDeleted;

    public StreamSocket(long id, long userId, long groupId, long parentId, long emoticonId,
                        String iconText, String iconUrl, String avatar, String firstName, String lastName,
                        String message, String type, String msgType, String description, String canonicalUrl,
                        String thumbImg, String image, String title, String url, String dateModified,
                        String dateCreated, boolean isVideo, boolean isImage, boolean isDeleted) {
        this.id = id;
        this.userId = userId;
        this.groupId = groupId;
        this.parentId = parentId;
        this.emoticonId = emoticonId;
        this.iconText = iconText;
        this.iconUrl = iconUrl;
        this.avatar = avatar;
        this.firstName = firstName;
        this.lastName = lastName;
        this.message = message;
        this.type = type;
        this.msgType = msgType;
        this.description = description;
        this.canonicalUrl = canonicalUrl;
        this.thumbImg = thumbImg;
        this.image = image;
        this.title = title;
        this.url = url;
        this.dateModified = dateModified;
        this.dateCreated = dateCreated;
        this.isVideo = isVideo;
        this.isImage = isImage;
        this.isDeleted = isDeleted;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getParentId() {
        return parentId;
    }

    public long getEmoticonId() {
        return emoticonId;
    }

    public String getIconText() {
        return iconText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDateModified() {
        return dateModified;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StreamSocket)) return false;
        StreamSocket other = (StreamSocket) o;
        // Null-safe type comparison: two entries with id 7 and null types are equal, but id 7 with
        // a null type does not equal id 7 with a non-null type.
        return id == other.id && (type == null ? other.type == null : type.equals(other.type));
    }

    @Override
    public int hashCode() {
        // Combines the id's folded hash times 31 with the type's hash, and a null type adds 0. For
        // example, id 7 with a null type gives 31 * 7 = 217; equal entries therefore always hash
        // alike.
        return 31 * (int) (id ^ (id >>> 32)) + (type == null ? 0 : type.hashCode());
    }
}
