/*
 * Carries one comment on a post in one of two forms. The short constructor builds a new comment
 * from the user's input and leaves id at 0 until setId stores one. The full constructor builds a
 * loaded record with its dates, names and likes. Identity rests on id alone, so equals and
 * hashCode match any two comments with the same id, whatever their text or author.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import java.util.ArrayList;

/**
 * A comment on a post (messageId). Comments are equal when their ids are equal.
 */
public class Comment {
    private long id;
    private long userId;
    private long messageId;
    private String comment;
    private String dateCreated;
    private String dateModified;
    private String username;
    private String avatar;
    private String firstName;
    private String lastName;
    private String currentDate;
    /**
     * Starts empty, so getCommentLikes does not return null for objects built with the no-arg or
     * short constructor.
     */
    private ArrayList<Like> commentLikes = new ArrayList<>();
    private boolean isDeleted;
    private boolean isLiked;

    public Comment() {
    }

    /**
     * A new comment to post; the server gives it its id.
     */
    public Comment(long userId, long messageId, String comment, String username, String avatar,
                   boolean isDeleted) {
        this.userId = userId;
        this.messageId = messageId;
        this.comment = comment;
        this.username = username;
        this.avatar = avatar;
        this.isDeleted = isDeleted;
    }

    public Comment(long id, long userId, long messageId, String comment, String dateCreated,
                   String dateModified, String username, String avatar, String firstName, String lastName,
                   String currentDate, ArrayList<Like> commentLikes, boolean isDeleted, boolean isLiked) {
        this.id = id;
        this.userId = userId;
        this.messageId = messageId;
        this.comment = comment;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.username = username;
        this.avatar = avatar;
        this.firstName = firstName;
        this.lastName = lastName;
        this.currentDate = currentDate;
        // A null list leaves the empty default in place, so callers can iterate the likes without
        // a null check. A non-null list is stored by reference, so later changes to it show here.
        if (commentLikes != null) this.commentLikes = commentLikes;
        this.isDeleted = isDeleted;
        this.isLiked = isLiked;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getComment() {
        return comment;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDateModified() {
        return dateModified;
    }

    public String getUsername() {
        return username;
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

    public ArrayList<Like> getCommentLikes() {
        return commentLikes;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Comment)) return false;
        // Only id is compared, so two new comments that both still have id 0 count as equal.
        return id == ((Comment) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, keeping it consistent
        // with equals; for example, id 5 gives 5.
        return (int) (id ^ (id >>> 32));
    }
}
