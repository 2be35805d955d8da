package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

/**
 * A course of the course filter, as read by TestManagementAPI.parseCourses. The "All Courses"
 * entry has the id -1.
 */
public class Course {
    private int id;
    private String name;
    private String course_code;
    private String description;
    private String initial;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCourse_code(String course_code) {
        this.course_code = course_code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }
}
