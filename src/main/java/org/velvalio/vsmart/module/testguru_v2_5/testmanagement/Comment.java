/*
 * Mutable bean filled one field at a time through setters; each field reads 0 or null until it is
 * set, and the quiz id and creation date can be set but have no getter here.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

/**
 * A reviewer's comment on a test, as read by TestManagementAPI.parseComments.
 */
public class Comment {
    private int id;
    /**
     * user_id and quiz_id are plain ints that read 0 until set, with no check that they refer to
     * anything.
     */
    private int user_id;
    private int quiz_id;
    private String name;
    private String comment;
    private String avatar;
    /**
     * Both dates are plain strings stored as given; nothing in this class parses or reformats
     * them.
     */
    private String formatted_date_modified;
    private String formatted_date_created;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setQuiz_id(int quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The avatar path, relative to the domain base URL.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFormatted_date_modified() {
        return formatted_date_modified;
    }

    public void setFormatted_date_modified(String formatted_date_modified) {
        this.formatted_date_modified = formatted_date_modified;
    }

    public void setFormatted_date_created(String formatted_date_created) {
        this.formatted_date_created = formatted_date_created;
    }
}
