/*
 * Mutable bean with a getter and setter for every field, filled one value at a time; numbers read
 * 0 and strings null until their setter runs.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

/**
 * A test in the review list, as read by TestManagementAPI.parseTests: its owner, course, opening
 * date, item count and approval state (0 pending, 1 approved, 2 disapproved).
 */
public class Test {
    private int id;
    private int user_id;
    /**
     * Separate from first_name and last_name, and nothing here joins the two name parts, so a
     * display of the owner's full name must combine them itself.
     */
    private String name;
    private String first_name;
    private String last_name;
    private String course_name;
    private String formatted_date_open;
    /**
     * Stored as given; nothing here keeps it non-negative or in step with any list of items.
     */
    private int item_count;
    /**
     * An int rather than a boolean because it carries more than two states; a value outside the
     * known codes is stored unchecked.
     */
    private int is_approved;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getFormatted_date_open() {
        return formatted_date_open;
    }

    public void setFormatted_date_open(String formatted_date_open) {
        this.formatted_date_open = formatted_date_open;
    }

    public int getItem_count() {
        return item_count;
    }

    public void setItem_count(int item_count) {
        this.item_count = item_count;
    }

    public int getIs_approved() {
        return is_approved;
    }

    public void setIs_approved(int is_approved) {
        this.is_approved = is_approved;
    }
}
