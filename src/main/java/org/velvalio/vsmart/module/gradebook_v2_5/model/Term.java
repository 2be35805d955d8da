/*
 * Gson model of a grading term, with an id, a name, start and end dates kept as text, and a locked
 * flag. Only the id and name can be read back.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.model;

/**
 * A grading term (quarter).
 */
public class Term {

    private int id;
    private String name;
    private String date_start;
    private String date_end;
    /**
     * Stays false when the JSON has no locked key.
     */
    private boolean locked;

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

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
