package org.velvalio.vibereader.model;

import java.util.Date;

import org.velvalio.vibereader.db.VSmartIdeaPadDB;

/**
 * One idea pad entry owned by a user, carrying sync and soft-delete fields; id stays 0 until set
 * by the fetching constructor or setId.
 */
public class VSmartIdeaPadItem {

    private int id;
    private int sync_id;
    private int user_id;
    private String idea;
    private Date date_created;
    private Date date_modified;
    private boolean deleted;

    /**
     * Constructor
     * Use this for saving new IdeaPadItem record; the ID is left unset.
     *
     * @param sync_id
     * @param user_id
     * @param idea
     * @param date_created
     * @param date_modified
     * @param deleted
     */
    public VSmartIdeaPadItem(int sync_id, int user_id, String idea,
                             Date date_created, Date date_modified, boolean deleted) {
        this.sync_id = sync_id;
        this.user_id = user_id;
        this.idea = idea;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.deleted = deleted;
    }

    /**
     * Constructor
     * Use this for getting an IdeaPadItem.
     *
     * @param id
     * @param sync_id
     * @param user_id
     * @param idea
     * @param date_created
     * @param date_modified
     * @param deleted
     */
    public VSmartIdeaPadItem(int id, int sync_id, int user_id, String idea,
                             Date date_created, Date date_modified, boolean deleted) {
        this.id = id;
        this.sync_id = sync_id;
        this.user_id = user_id;
        this.idea = idea;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.deleted = deleted;
    }

    /**
     * Get the ID.
     *
     * @return
     */
    public int getId() {
        return id;
    }

    /**
     * Set the ID.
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
     * Get the User ID.
     *
     * @return
     */
    public int getUser_id() {
        return user_id;
    }

    /**
     * Set the User ID.
     *
     * @param user_id
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Get the Idea.
     *
     * @return
     */
    public String getIdea() {
        return idea;
    }

    /**
     * Set the Idea.
     *
     * @param idea
     */
    public void setIdea(String idea) {
        this.idea = idea;
    }

    /**
     * Get the Date Created.
     *
     * @return
     */
    public Date getDate_created() {
        return date_created;
    }

    /**
     * Set the Date Created.
     *
     * @param date_created
     */
    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    /**
     * Get the Date Modified.
     *
     * @return
     */
    public Date getDate_modified() {
        return date_modified;
    }

    /**
     * Set the Date Modified.
     *
     * @param date_modified
     */
    public void setDate_modified(Date date_modified) {
        this.date_modified = date_modified;
    }

    /**
     * Check if the IdeaPadItem is deleted or not.
     *
     * @return
     */
    public int isDeleted() {
        // Gives 1 for deleted and 0 otherwise, so callers compare to 1 rather than test it as a
        // boolean.
        return (deleted == true) ? 1 : 0;
    }

    /**
     * Set deleted status.
     *
     * @param deleted
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void delete() {
        // Removes the record by id alone; an item built with the id-less constructor still has id
        // 0 here.
        VSmartIdeaPadDB.deleteIdeaPadItem(this.id);
    }

    /**
     * Get WordCount.
     *
     * @return
     */
    public int getWordCount() {
        // Newlines become spaces and space runs collapse, so "a\n b  c" counts 3; tabs are not
        // treated as separators, and a null idea throws.
        String v = idea.trim();
        v = v.replaceAll("\n", " ");
        v = v.replaceAll(" +", " ");
        int l = v.toString().split(" ").length;
        // Splitting an empty string yields one empty element, so an empty or all-space idea must
        // be forced to 0.
        if (v.length() == 0) {
            l = 0;
        }

        return l;
    }

    /**
     * Get character count.
     *
     * @return
     */
    public int getCharCount() {
        // Counts every char of the untrimmed idea, including spaces and newlines.
        return idea.length();
    }
}
