/*
 * Models a stream post together with its likes, comments and link previews, and an optional socket
 * item. Post and Comment compare by their own id, Like by the liking user's id, and UrlData keeps
 * identity equality. The id-based equals let callers find items in lists with probe objects built
 * by the no-argument constructors. The list getters return the post's own lists, so adding or
 * removing through them changes the post directly.
 */
package org.velvalio.vibereader.model;

import java.util.ArrayList;

/**
 * One stream post with its likes, comments and link previews. Posts are equal when their ids are
 * equal, so a probe holding only an id finds the loaded post with indexOf. Null lists given to the
 * constructor become empty lists, so likes and comments can be added to a post built from a
 * socket item.
 */
public class VSmartStreamItem {

    /**
     * id alone decides equality and the hash, so two posts with the same id match even when every
     * other field differs.
     */
    private long id;
    private long user_id;
    private long group_id;
    private int emoticon_id;
    private int attach_count;
    private String title;
    private String message;
    private String avatar;
    private String username;
    private String first_name;
    private String last_name;
    private String date_created;
    private String date_modified;
    private String current_date;
    private String icon_url;
    private String icon_text;
    private boolean is_attached;
    private boolean is_deleted;
    private boolean is_liked;
    /**
     * The three lists start empty, and the constructor replaces them only with non-null lists.
     * This class has no setters for them, so they are never null.
     */
    private ArrayList<Like> post_likes = new ArrayList<Like>();
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    private ArrayList<UrlData> url_data = new ArrayList<UrlData>();
    /**
     * Stays null unless setSocketItem is called; no constructor sets it.
     */
    private VSmartStreamSocketItem socket_item;

    /**
     * Leaves every field at its default, with id 0 and the three lists empty, so it becomes a
     * ready probe once setId is called.
     */
    public VSmartStreamItem() {
    }

    public VSmartStreamItem(long id, long user_id, long group_id, long emoticon_id, int attach_count,
                            String title, String message, String avatar, String username,
                            String first_name, String last_name, String date_created,
                            String date_modified, String current_date, String icon_url,
                            String icon_text, boolean is_attached, boolean is_deleted, boolean is_liked,
                            ArrayList<Like> post_likes, ArrayList<Comment> comments,
                            ArrayList<UrlData> url_data) {
        this.id = id;
        this.user_id = user_id;
        this.group_id = group_id;
        // The long emoticon_id is narrowed to int. Values within int range are kept, and larger
        // ones keep only their low 32 bits: 4294967297 becomes 1.
        this.emoticon_id = (int) emoticon_id;
        this.attach_count = attach_count;
        this.title = title;
        this.message = message;
        this.avatar = avatar;
        this.username = username;
        this.first_name = first_name;
        this.last_name = last_name;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.current_date = current_date;
        this.icon_url = icon_url;
        this.icon_text = icon_text;
        this.is_attached = is_attached;
        this.is_deleted = is_deleted;
        this.is_liked = is_liked;
        // A non-null list is stored itself, not copied, so the caller's later changes to it show
        // in the post.
        if (post_likes != null) this.post_likes = post_likes;
        if (comments != null) this.comments = comments;
        if (url_data != null) this.url_data = url_data;
    }

    public long getId() {
        return id;
    }

    /**
     * Changing id changes equals and hashCode, so a post held in a HashSet, or as a HashMap key,
     * must be removed before its id is set.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return user_id;
    }

    public int getEmoticonId() {
        return emoticon_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getDateCreated() {
        return date_created;
    }

    public String getDateModified() {
        return date_modified;
    }

    public void setDateModified(String date_modified) {
        this.date_modified = date_modified;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public String getIconText() {
        return icon_text;
    }

    public boolean isDeleted() {
        return is_deleted;
    }

    /**
     * Returns the post's own list, not a copy, so a Like added here is added to the post.
     */
    public ArrayList<Like> getPostLikes() {
        return post_likes;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public ArrayList<UrlData> getUrlData() {
        return url_data;
    }

    public VSmartStreamSocketItem getVsmartSocketItem() {
        return socket_item;
    }

    /**
     * Set apart from the constructor; getVsmartSocketItem returns null until then.
     */
    public void setSocketItem(VSmartStreamSocketItem socket_item) {
        this.socket_item = socket_item;
    }

    /**
     * A sticker post is an img tag pointing into /img/stickers, as the sticker picker posts it.
     */
    public boolean isSticker() {
        // A null message gives false. The match is case-sensitive and needs the single-quoted src
        // form, so the same tag written with double quotes does not count as a sticker here.
        return message != null && message.contains("<img src='/img/stickers");
    }

    /**
     * True when one of the link previews carries a URL.
     */
    public boolean isURL() {
        // Returns on the first preview with a non-empty url. An empty list, or previews whose url
        // is null or "", gives false.
        for (UrlData data : url_data) {
            if (data.getUrl() != null && !data.getUrl().isEmpty()) return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VSmartStreamItem)) return false;
        // Any other type, null included, is unequal; only the ids are compared.
        return id == ((VSmartStreamItem) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits as Long.hashCode does, so equal ids give equal hashes:
        // id 5 hashes to 5, and id 4294967296 hashes to 1.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * A comment on a post (message_id). Comments are equal when their ids are equal.
     */
    public static class Comment {

        private long id;
        private long user_id;
        private long message_id;
        private String comment;
        private String date_created;
        private String date_modified;
        private String username;
        private String avatar;
        private String first_name;
        private String last_name;
        private String current_date;
        /**
         * Starts empty and is replaced only by a non-null list in the full constructor, so
         * getCommentLikes never returns null.
         */
        private ArrayList<Like> comment_likes = new ArrayList<Like>();
        private boolean is_deleted;
        private boolean is_liked;

        /**
         * Every field keeps its default, id 0, so this becomes a probe for finding a comment once
         * setId is called.
         */
        public Comment() {
        }

        /**
         * A new comment to post; the server gives it its id.
         */
        public Comment(long user_id, long message_id, String comment, String username, String avatar,
                       boolean is_deleted) {
            // id stays 0, and the dates, full names and current_date stay null. Until setId is
            // called, this comment equals any other comment still at id 0.
            this.user_id = user_id;
            this.message_id = message_id;
            this.comment = comment;
            this.username = username;
            this.avatar = avatar;
            this.is_deleted = is_deleted;
        }

        public Comment(long id, long user_id, long message_id, String comment, String date_created,
                       String date_modified, String username, String avatar, String first_name,
                       String last_name, String current_date, ArrayList<Like> comment_likes,
                       boolean is_deleted, boolean is_liked) {
            this.id = id;
            this.user_id = user_id;
            this.message_id = message_id;
            this.comment = comment;
            this.date_created = date_created;
            this.date_modified = date_modified;
            this.username = username;
            this.avatar = avatar;
            this.first_name = first_name;
            this.last_name = last_name;
            this.current_date = current_date;
            if (comment_likes != null) this.comment_likes = comment_likes;
            this.is_deleted = is_deleted;
            this.is_liked = is_liked;
        }

        public long getId() {
            return id;
        }

        /**
         * As with the post's setId, this changes equals and hashCode, so a comment must not sit in
         * a hashed set when its id is set.
         */
        public void setId(long id) {
            this.id = id;
        }

        public long getUserId() {
            return user_id;
        }

        public long getMessageId() {
            return message_id;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getDateModified() {
            return date_modified;
        }

        public void setDateModified(String date_modified) {
            this.date_modified = date_modified;
        }

        public void setCurrentDate(String current_date) {
            this.current_date = current_date;
        }

        public String getUsername() {
            return username;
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

        public ArrayList<Like> getCommentLikes() {
            return comment_likes;
        }

        public boolean isDeleted() {
            return is_deleted;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Comment)) return false;
            // The same id means equal, whatever the post (message_id) or the text.
            return id == ((Comment) o).id;
        }

        @Override
        public int hashCode() {
            // Folds the long id the same way as the post's hashCode.
            return (int) (id ^ (id >>> 32));
        }
    }

    /**
     * A like (star) on a post or, when is_message is false, on a comment (content_id). Likes are
     * equal when they come from the same user, so a probe holding only the current user's id
     * tells whether that user has liked.
     */
    public static class Like {

        /**
         * id is kept but plays no part in equality; user_id decides it.
         */
        private long id;
        private long user_id;
        private long content_id;
        private String user_type;
        private String date_created;
        private String date_modified;
        private String username;
        private String avatar;
        private String first_name;
        private String last_name;
        private boolean is_message;
        private boolean is_deleted;

        /**
         * Every field keeps its default; after setUserId it becomes the probe that the class
         * comment describes.
         */
        public Like() {
        }

        /**
         * A new like to post; the server gives it its id.
         */
        public Like(long user_id, long content_id, String username, String avatar, boolean is_message,
                    boolean is_deleted) {
            // id stays 0, and user_type, the dates and the full names stay null; only the user,
            // the target and the flags are set.
            this.user_id = user_id;
            this.content_id = content_id;
            this.username = username;
            this.avatar = avatar;
            this.is_message = is_message;
            this.is_deleted = is_deleted;
        }

        public Like(long id, long user_id, long content_id, String user_type, String date_created,
                    String date_modified, String username, String avatar, String first_name,
                    String last_name, boolean is_message, boolean is_deleted) {
            this.id = id;
            this.user_id = user_id;
            this.content_id = content_id;
            this.user_type = user_type;
            this.date_created = date_created;
            this.date_modified = date_modified;
            this.username = username;
            this.avatar = avatar;
            this.first_name = first_name;
            this.last_name = last_name;
            this.is_message = is_message;
            this.is_deleted = is_deleted;
        }

        public long getId() {
            return id;
        }

        public long getUserId() {
            return user_id;
        }

        /**
         * Changing user_id changes equals and hashCode; this is how a probe gets its user.
         */
        public void setUserId(long user_id) {
            this.user_id = user_id;
        }

        public long getContentId() {
            return content_id;
        }

        public String getDateCreated() {
            return date_created;
        }

        public String getUsername() {
            return username;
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

        public boolean isMessage() {
            return is_message;
        }

        public boolean isDeleted() {
            return is_deleted;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Like)) return false;
            // Only user_id counts, so likes by the same user on different posts or comments are
            // equal.
            return user_id == ((Like) o).user_id;
        }

        @Override
        public int hashCode() {
            // Folds user_id into 32 bits to match equals: user_id 7 hashes to 7.
            return (int) (user_id ^ (user_id >>> 32));
        }
    }

    /**
     * A link preview of a post (content_id). msg_type is "message" for the placeholder entry the
     * parser adds when a post has no url_data.
     */
    public static class UrlData {

        /**
         * content_id ties the preview to its post. UrlData does not override equals, so two
         * previews are equal only when they are the same object.
         */
        private long content_id;
        private String uuid;
        private String text;
        private String image;
        private String thumb_img;
        private String title;
        private String canonicalUrl;
        private String url;
        private String description;
        private boolean is_video;
        private boolean is_image;
        private String msg_type;

        public UrlData(long content_id, String uuid, String text, String image, String thumb_img,
                       String title, String canonicalUrl, String url, String description,
                       boolean is_video, boolean is_image, String msg_type) {
            this.content_id = content_id;
            this.uuid = uuid;
            this.text = text;
            this.image = image;
            this.thumb_img = thumb_img;
            this.title = title;
            this.canonicalUrl = canonicalUrl;
            this.url = url;
            this.description = description;
            this.is_video = is_video;
            this.is_image = is_image;
            this.msg_type = msg_type;
        }

        public String getText() {
            return text;
        }

        public String getThumbImg() {
            return thumb_img;
        }

        public String getTitle() {
            return title;
        }

        /**
         * May be null or empty; isURL treats both as no link.
         */
        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }

        public String getMessageType() {
            return msg_type;
        }
    }
}
