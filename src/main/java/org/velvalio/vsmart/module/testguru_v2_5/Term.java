/*
 * Mutable holder for a term filled through setters. Only the id and name can be read back. The
 * dates and the locked flag are write-only here.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

/**
 * A grading term of the course, as read by VsmartTestGuruAPI.parseTerms from records.data.
 */
public class Term {
    private long id;
    private String name;
    private String date_start;
    private String date_end;
    private boolean locked;

    public long getId() {
        return id;
    }

    /**
     * Takes an int and widens it into the long id, so ids beyond the int range cannot be set this
     * way.
     */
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
