/*
 * Holds one user tag record (ids, owner, name, timestamps, deleted flag) and can remove itself
 * from storage along with its links to notes. delete first removes the tag row by id and user id,
 * then fetches every note-tag join record for that tag id and deletes each one by its own id. The
 * six-argument constructor leaves id at 0, so setId must be called before delete, or the lookups
 * run against id 0.
 */
package org.velvalio.vibereader.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.db.VSmartNoteTagJTDB;
import org.velvalio.vibereader.db.VSmartUserTagsDB;

public class VSmartUserTag {
    private int id, sync_id, user_id;
    private String name;
    private Date date_created, date_modified;
    private boolean deleted;

    /**
     * Leaves id at its default 0; use the seven-argument form or setId when the record's id is
     * known.
     */
    public VSmartUserTag(int sync_id, int user_id, String name, Date date_created, Date date_modified, boolean deleted) {
        this.sync_id = sync_id;
        this.user_id = user_id;
        this.name = name;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.deleted = deleted;
    }

    public VSmartUserTag(int id, int sync_id, int user_id, String name, Date date_created, Date date_modified, boolean deleted) {
        this.id = id;
        this.sync_id = sync_id;
        this.user_id = user_id;
        this.name = name;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.deleted = deleted;
    }


    /**** GETTERS AND SETTERS BEGIN ****/
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSync_id() {
        return sync_id;
    }

    public void setSync_id(int sync_id) {
        this.sync_id = sync_id;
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

    public Date getDate_created() {
        return date_created;
    }

    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    public Date getDate_modified() {
        return date_modified;
    }

    public void setDate_modified(Date date_modified) {
        this.date_modified = date_modified;
    }

    /**
     * Returns an int, 1 when deleted and 0 otherwise, not a boolean, so callers compare against
     * the number.
     */
    public int isDeleted() {
        return deleted ? 1 : 0;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
    /**** GETTERS AND SETTERS END ****/

    public void delete() {
        //Delete this record and its foreign key associations
        VSmartUserTagsDB.deleteUserTag(
                this.id, this.user_id);
        // Join rows are fetched by tag id and removed one at a time; with no linked notes the loop
        // does nothing and the log line reports 0.
        ArrayList<VSmartNoteTagJT> note_tags = VSmartNoteTagJTDB.getNoteTagsByTagID(this.id);
        for (VSmartNoteTagJT note_tag : note_tags) {
            VSmartNoteTagJTDB.deleteNoteTagItem(note_tag.getId());
        }
        Log.d("TEST", "+++ Deleted " + note_tags.size() + " note_tags");
    }
}
