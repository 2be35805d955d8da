/*
 * Holds one loaded post with its likes, comments and link previews, plus the socket entry that
 * announced it once one is attached. Like checks scan postLikes for a user id, and sticker
 * detection looks only at the message text. The list getters return the stored lists themselves,
 * so adding a like or comment through them changes this post.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

import java.util.ArrayList;

/**
 * One stream post with its likes, comments and link previews. Posts are equal when their ids are
 * equal, so a probe holding only an id finds the loaded post with indexOf. Null lists given to the
 * constructor become empty lists.
 */
public class StreamItem {
    private long id;
    private long userId;
    private long groupId;
    private long emoticonId;
    private int attachCount;
    private String title;
    private String message;
    private String avatar;
    private String username;
    private String firstName;
    private String lastName;
    private String dateCreated;
    private String dateModified;
    private String currentDate;
    private String iconUrl;
    private String iconText;
    private boolean isAttached;
    private boolean isDeleted;
    private boolean isLiked;
    /**
     * All three lists start empty and are replaced only by non-null constructor arguments, with no
     * setters, so their getters never return null.
     */
    private ArrayList<Like> postLikes = new ArrayList<>();
    private ArrayList<Comment> comments = new ArrayList<>();
    private ArrayList<UrlData> urlData = new ArrayList<>();
    /**
     * No constructor sets this, so it stays null until setSocketItem is called.
     */
    private StreamSocket socketItem;

    /**
     * Leaves id at 0 and the three lists empty; together with setId this builds the id-only probe
     * used with indexOf.
     */
    public StreamItem() {
    }

    public StreamItem(long id, long userId, long groupId, long emoticonId, int attachCount, String title,
                      String message, String avatar, String username, String firstName, String lastName,
                      String dateCreated, String dateModified, String currentDate, String iconUrl,
                      String iconText, boolean isAttached, boolean isDeleted, boolean isLiked,
                      ArrayList<Like> postLikes, ArrayList<Comment> comments, ArrayList<UrlData> urlData) {
        this.id = id;
        this.userId = userId;
        this.groupId = groupId;
        this.emoticonId = emoticonId;
        this.attachCount = attachCount;
        this.title = title;
        this.message = message;
        this.avatar = avatar;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.currentDate = currentDate;
        this.iconUrl = iconUrl;
        this.iconText = iconText;
        this.isAttached = isAttached;
        this.isDeleted = isDeleted;
        this.isLiked = isLiked;
        if (postLikes != null) this.postLikes = postLikes;
        if (comments != null) this.comments = comments;
        if (urlData != null) this.urlData = urlData;
    }

    public long getId() {
        return id;
    }

    /**
     * id is the equality and hash key, so changing it on a post already held in a hash-based set
     * or map makes that post unreachable there.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public long getEmoticonId() {
        return emoticonId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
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

    public String getDateCreated() {
        return dateCreated;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconText() {
        return iconText;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public ArrayList<Like> getPostLikes() {
        return postLikes;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public ArrayList<UrlData> getUrlData() {
        return urlData;
    }

    public StreamSocket getVsmartSocketItem() {
        return socketItem;
    }

    public void setSocketItem(StreamSocket socketItem) {
        this.socketItem = socketItem;
    }

    /**
     * The user's like on this post, or null when the user has not liked it.
     */
    public Like getLike(long userId) {
        // Linear scan that returns the first like with a matching user id; if two likes from user
        // 9 are present, only the earlier one is ever returned.
        for (Like like : postLikes) {
            if (like.getUserId() == userId) return like;
        }
        return null;
    }

    public boolean checkIfLiked(long userId) {
        // The answer comes from postLikes alone, not from the isLiked flag passed to the
        // constructor.
        return getLike(userId) != null;
    }

    /**
     * A sticker post is an img tag pointing into /img/stickers, as the sticker picker posts it.
     */
    public boolean isSticker() {
        // Case-sensitive substring test, and a null message gives false. "<img
        // src='/img/stickers/a/1.png'>" matches, but the same tag written with double quotes does
        // not.
        return message != null && message.contains("<img src='/img/stickers");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StreamItem)) return false;
        // Only ids are compared, so a post rebuilt from fresh data equals the loaded one it stands
        // for.
        return id == ((StreamItem) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves, matching equals, which also uses
        // id alone.
        return (int) (id ^ (id >>> 32));
    }
}
