package org.velvalio.vibereader.model;

import java.util.Date;

/**
 * Join record linking one user note to one user tag, with sync and soft-delete fields like the
 * other records.
 */
public class VSmartNoteTagJT {

    private int id;
    private int sync_id;
    private int user_note_id;
    private int user_tag_id;
    private Date date_created;
    private Date date_modified;
    private boolean deleted;

    /**
     *
     * Constructor: For getting a record
     *
     * @param id
     * @param sync_id
     * @param user_note_id
     * @param user_tag_id
     * @param date_created
     * @param date_modified
     * @param deleted
     */
    public VSmartNoteTagJT(int id, int sync_id, int user_note_id, int user_tag_id,
                           Date date_created, Date date_modified, boolean deleted) {
        this.id = id;
        this.sync_id = sync_id;
        this.user_note_id = user_note_id;
        this.user_tag_id = user_tag_id;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.deleted = deleted;
    }

    /**
     *
     * Constructor: For adding a record
     *
     * @param sync_id
     * @param user_note_id
     * @param user_tag_id
     * @param date_created
     * @param date_modified
     * @param deleted
     */
    public VSmartNoteTagJT(int sync_id, int user_note_id, int user_tag_id,
                           Date date_created, Date date_modified, boolean deleted) {
        // The id keeps its default 0 here; set it with setId once the record has one.
        this.sync_id = sync_id;
        this.user_note_id = user_note_id;
        this.user_tag_id = user_tag_id;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.deleted = deleted;
    }

    /**
     * Get ID.
     *
     * @return
     */
    public int getId() {
        return id;
    }

    /**
     * Set ID.
     *
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Get Sync ID.
     *
     * @return
     */
    public int getSync_id() {
        return sync_id;
    }

    /**
     * Set Sync ID.
     *
     * @param sync_id
     */
    public void setSync_id(int sync_id) {
        this.sync_id = sync_id;
    }

    /**
     * Get User Note ID.
     *
     * @return
     */
    public int getUserNoteId() {
        return user_note_id;
    }

    /**
     * Set User Note ID.
     *
     * @param user_note_id
     */
    public void setUserNoteId(int user_note_id) {
        this.user_note_id = user_note_id;
    }

    /**
     * Get User Tag ID.
     *
     * @return
     */
    public int getUserTagId() {
        return user_tag_id;
    }

    /**
     * Set User Tag ID.
     *
     * @param user_tag_id
     */
    public void setUserTagId(int user_tag_id) {
        this.user_tag_id = user_tag_id;
    }

    /**
     * Get Date Created.
     *
     * @return
     */
    public Date getDate_created() {
        return date_created;
    }

    /**
     * Set Date Created.
     *
     * @param date_created
     */
    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    /**
     * Get Date Modified.
     *
     * @return
     */
    public Date getDate_modified() {
        return date_modified;
    }

    /**
     * Set Date Modified
     *
     * @param date_modified
     */
    public void setDate_modified(Date date_modified) {
        this.date_modified = date_modified;
    }

    /**
     * Check if the record is deleted or not.
     *
     * @return
     */
    public int isDeleted() {
        // Gives 1 for deleted and 0 otherwise, so callers compare to 1 rather than test it as a
        // boolean.
        return (deleted == true) ? 1 : 0;
    }

    /**
     * Set deleted.
     *
     * @param deleted
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

}
