package org.velvalio.vibereader.model;

/**
 * A person of a course section (teacher or classmate), as listed in the
 * shortcuts' people view.
 */
public class VSmartUser {

    private int courseId;
    private int sectionId;
    private int teacherId;
    private int userId;
    private String firstName;
    private String lastName;
    private String avatar;
    private String avatarPath;
    private String type;
    private int loginStatus;

    /**
     * avatarPath is the local file of the downloaded picture; type is the user type ("student",
     * "teacher", ...).
     */
    public VSmartUser(int courseId, int sectionId, int teacherId, int userId, String firstName,
                      String lastName, String avatar, String avatarPath, String type, int loginStatus) {
        this.courseId = courseId;
        this.sectionId = sectionId;
        this.teacherId = teacherId;
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatar = avatar;
        this.avatarPath = avatarPath;
        this.type = type;
        this.loginStatus = loginStatus;
    }

    public long getUserId() {
        return userId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getType() {
        return type;
    }
}
