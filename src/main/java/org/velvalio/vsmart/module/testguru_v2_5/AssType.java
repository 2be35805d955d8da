/*
 * Mutable holder filled field by field through setters. Only the id, component name and component
 * id have getters. Course id, percentage and the two flags are written but not read back in this
 * class.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

/**
 * An assessment type (grading component) of the course, as read by
 * VsmartTestGuruAPI.parseAssTypes from /v2/quizzes/list/course/{id}/components.
 */
public class AssType {
    private int id;
    private String component_name;
    private int course_id;
    private int component_id;
    /**
     * Percentage is an int stored as given, with no range check, so values outside 0 to 100 are
     * kept.
     */
    private int percentage;
    private boolean for_testguru;
    private boolean for_approval;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComponent_name() {
        return component_name;
    }

    public void setComponent_name(String component_name) {
        this.component_name = component_name;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getComponent_id() {
        return component_id;
    }

    public void setComponent_id(int component_id) {
        this.component_id = component_id;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setFor_testguru(boolean for_testguru) {
        this.for_testguru = for_testguru;
    }

    public void setFor_approval(boolean for_approval) {
        this.for_approval = for_approval;
    }
}
