/*
 * Plain holder for one announcement row: the constructor stores all twelve values and the getters
 * hand back several of them, with no setters, so the values change only by building a new object.
 * Dates and times stay as the strings they were given and are never parsed or checked here.
 */
package org.velvalio.vibereader.model;

/**
 * A school announcement (an event from event_start to event_end) posted by user_id.
 */
public class VsmartAnnouncementsModel {

    private int id;
    private int group_id;
    private int user_id;
    private String title;
    private String details;
    private String first_name;
    private String last_name;
    private String event_start;
    private String event_end;
    private boolean is_deleted;
    private String date_created;
    private String date_modified;

    /**
     * Each argument is stored exactly as given, with no null checks or format checks, so an empty
     * or malformed date string is kept as it is.
     */
    public VsmartAnnouncementsModel(int id, int group_id, int user_id, String title, String details,
                                    String first_name, String last_name, String event_start,
                                    String event_end, boolean is_deleted, String date_created,
                                    String date_modified) {
        this.id = id;
        this.group_id = group_id;
        this.user_id = user_id;
        this.title = title;
        this.details = details;
        this.first_name = first_name;
        this.last_name = last_name;
        this.event_start = event_start;
        this.event_end = event_end;
        this.is_deleted = is_deleted;
        this.date_created = date_created;
        this.date_modified = date_modified;
    }

    public int getId() {
        return id;
    }

    /**
     * The stored int is widened to long on return, so every int id comes back with the same value.
     */
    public long getUserId() {
        return user_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getEventStart() {
        return event_start;
    }

    public String getDateCreated() {
        return date_created;
    }
}
