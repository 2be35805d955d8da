package org.velvalio.vsmart.module.socialstream_v2_5;

/**
 * A like (star) on a post or, when isMessage is false, on a comment (contentId). Likes are equal
 * when they come from the same user, so a probe holding only the current user's id tells whether
 * that user has liked.
 */
public class Like {
    private long id;
    private long userId;
    private long contentId;
    private String userType;
    private String dateCreated;
    private String dateModified;
    private String username;
    private String avatar;
    private String firstName;
    private String lastName;
    private boolean isMessage;
    private boolean isDeleted;

    public Like() {
    }

    /**
     * A new like to post; the server gives it its id.
     */
    public Like(long userId, long contentId, String username, String avatar, boolean isMessage,
                boolean isDeleted) {
        this.userId = userId;
        this.contentId = contentId;
        this.username = username;
        this.avatar = avatar;
        this.isMessage = isMessage;
        this.isDeleted = isDeleted;
    }

    public Like(long id, long userId, long contentId, String userType, String dateCreated, String dateModified,
                String username, String avatar, String firstName, String lastName, boolean isMessage,
                boolean isDeleted) {
        this.id = id;
        this.userId = userId;
        this.contentId = contentId;
        this.userType = userType;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.username = username;
        this.avatar = avatar;
        this.firstName = firstName;
        this.lastName = lastName;
        this.isMessage = isMessage;
        this.isDeleted = isDeleted;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getContentId() {
        return contentId;
    }

    public String getDateCreated() {
        return dateCreated;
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

    public boolean isMessage() {
        return isMessage;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Like)) return false;
        return userId == ((Like) o).userId;
    }

    @Override
    public int hashCode() {
        return (int) (userId ^ (userId >>> 32));
    }
}
