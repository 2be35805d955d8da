/*
 * Holds one class row that a playlist upload can be shared to. Every field is fixed by the
 * constructor except selected, which setSelected toggles when the user ticks or unticks the class.
 */
package org.velvalio.vibereader.model;

/**
 * A class of the user that a playlist upload can be shared to; selected marks it as ticked.
 */
public class VibeVsmartCourses {

    private int id;
    private int course_id;
    private String course_name;
    private String section_name;
    private String role;
    private String position;
    private String course_code;
    /**
     * cs_id is stored apart from id and course_id; these are three separate int fields, and each
     * is read through its own getter where one exists.
     */
    private int cs_id;
    private int section_id;
    private String schedule;
    private String venue;
    private boolean selected;

    /**
     * The twelve arguments are positional, with several Strings and ints in a row, so their order
     * must match the parameter list exactly.
     */
    public VibeVsmartCourses(int id, int course_id, String course_name, String section_name, String role, String position, String course_code, int cs_id, int section_id, String schedule, String venue, boolean selected) {
        this.id = id;
        this.course_id = course_id;
        this.course_name = course_name;
        this.section_name = section_name;
        this.role = role;
        this.position = position;
        this.course_code = course_code;
        this.cs_id = cs_id;
        this.section_id = section_id;
        this.schedule = schedule;
        this.venue = venue;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getSection_name() {
        return section_name;
    }

    public int getCs_id() {
        return cs_id;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only this object's flag changes, and the other rows in a list keep their own values.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
