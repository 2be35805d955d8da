package org.velvalio.vibereader.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.db.VSmartNoteTagJTDB;
import org.velvalio.vibereader.db.VSmartNotebooksDB;
import org.velvalio.vibereader.db.VSmartUserNotesDB;

/**
 * A user's notebook; note queries and deletes are scoped by both this id and user_id.
 */
public class VSmartNotebook {

    private int id;
    private int sync_id;
    private int user_id;
    private String name;
    private Date date_created;
    private Date date_modified;
    private boolean deleted;
    private boolean shared;
    /**
     * Not set by either constructor, so it starts false.
     */
    private boolean selected;
    /**
     * May be negative; getBg_color then reports 5.
     */
    private int bg_color;

    /**
     * Constructor
     * Use this for adding a new record
     *
     * @param sync_id
     * @param user_id
     * @param name
     * @param date_created
     * @param date_modified
     * @param deleted
     * @param shared
     * @param bg_color
     */
    public VSmartNotebook(int sync_id, int user_id, String name,
                          Date date_created, Date date_modified, boolean deleted, boolean shared, int bg_color) {
        this.sync_id = sync_id;
        this.user_id = user_id;
        this.name = name;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.deleted = deleted;
        this.shared = shared;
        this.bg_color = bg_color;
    }

    /**
     * Constructor
     * Use this for getting a record
     *
     * @param id
     * @param sync_id
     * @param user_id
     * @param name
     * @param date_created
     * @param date_modified
     * @param deleted
     * @param shared
     * @param bg_color
     */
    public VSmartNotebook(int id, int sync_id, int user_id, String name,
                          Date date_created, Date date_modified, boolean deleted, boolean shared, int bg_color) {
        this.id = id;
        this.sync_id = sync_id;
        this.user_id = user_id;
        this.name = name;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.deleted = deleted;
        this.shared = shared;
        this.bg_color = bg_color;
    }

    /**
     * Get id.
     *
     * @return
     */
    public int getId() {
        return id;
    }

    /**
     * Set id.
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
     * Get User ID.
     *
     * @return
     */
    public int getUser_id() {
        return user_id;
    }

    /**
     * Set User ID.
     *
     * @param user_id
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Get Name.
     *
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Set Name.
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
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
     * Set Date Modified.
     *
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
        return (deleted == true) ? 1 : 0;
    }

    /**
     * Flag as deleted or not.
     *
     * @param deleted
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Check if shared or not.
     *
     * @return
     */
    public int isShared() {
        return (shared == true) ? 1 : 0;
    }

    /**
     * Set shared.
     *
     * @param shared
     */
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * Check if selected or not.
     *
     * @return
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Set selected status.
     *
     * @param selected
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Get VSmartUserNotes records.
     *
     * @return
     */
    public ArrayList<VSmartUserNote> getNotes() {
        ArrayList<VSmartUserNote> data = new ArrayList<>();
        // The empty list above is replaced by the query result.
        data = VSmartUserNotesDB.getUserNotesByNotebookId(id, user_id);

        return data;
    }

    /**
     * Get notes of this notebook, filtered by color and/or tag; a negative value means no filter.
     *
     * @param color_id
     * @param tag_id
     * @return
     */
    public ArrayList<VSmartUserNote> getNotes(int color_id, int tag_id) {
        ArrayList<VSmartUserNote> data = new ArrayList<>();

        // Each filter is off when negative and on at 0 or more, so the four branches cover every
        // pairing of color and tag.
        if (color_id < 0 && tag_id < 0) {
            // get all notes
            data = VSmartUserNotesDB.getUserNotesByNotebookId(this.id, this.user_id);
        } else if (color_id > -1 && tag_id < 0) {
            // if color only is selected
            data = VSmartUserNotesDB.getUserNotesByNotebookAndColorId(this.id, color_id, this.user_id);
        } else if (color_id < 0 && tag_id > -1) {
            // if tag only is selected get all notes by this notebook with this tag
            // from NOTE_TAGS join table, get all records with this tag.
            ArrayList<VSmartNoteTagJT> note_tags = VSmartNoteTagJTDB.getNoteTagsByTagID(tag_id);
            // The tag rows span all notebooks; each lookup keeps only notes in this notebook for
            // this user, and a null result is skipped. Results follow the order of the tag rows.
            for (VSmartNoteTagJT nt : note_tags) {
                // get each note
                VSmartUserNote un = VSmartUserNotesDB.getUserNotebookAndNoteId(this.id, nt.getUserNoteId(), this.user_id);

                //  concat object
                if (un != null) {
                    data.add(un);
                }
            }
        } else {
            // if both tag and color are selected
            // from NOTE_TAGS join table, get all records with this tag.
            ArrayList<VSmartNoteTagJT> note_tags = VSmartNoteTagJTDB.getNoteTagsByTagID(tag_id);
            // Same as the tag-only branch, but each note must also match color_id; notes with
            // another color come back null and are skipped.
            for (VSmartNoteTagJT nt : note_tags) {
                //  get each note
                VSmartUserNote un = VSmartUserNotesDB.getUserNoteByNoteAndBgId(this.id, nt.getUserNoteId(), color_id, this.user_id);

                //  concat object
                if (un != null) {
                    data.add(un);
                }
            }
        }

        Log.d("TEST", ">>> total notes: " + data.size());

        return data;
    }

    /**
     * Delete VSmartNotebook and all its data.
     */
    public void delete(Context context) {
        // delete the notes, then their note_tags
        ArrayList<VSmartUserNote> notes = deleteNotes(context);
        // Notes are fetched before they are deleted, so their ids are still at hand for removing
        // their note_tags; the notebook row goes last.
        deleteNoteTags(context, notes);

        // delete notebook
        VSmartNotebooksDB.deleteNotebook(this.id);
    }

    /**
     * Delete the notes in this notebook.
     */
    private ArrayList<VSmartUserNote> deleteNotes(Context context) {
        ArrayList<VSmartUserNote> notes = new ArrayList<>();
        notes = VSmartUserNotesDB.getUserNotesByNotebookId(id, this.user_id);

        // Notes are removed one at a time; an empty notebook deletes nothing here.
        for (VSmartUserNote l : notes) {
            // delete note
            VSmartUserNotesDB.deleteNote(l.getId(), this.user_id);
        }

        Log.d("TEST", "--- Deleted " + notes.size() + " notes.");
        return notes;
    }

    /**
     * Delete the note_tags of the given notes.
     */
    private ArrayList<VSmartNoteTagJT> deleteNoteTags(Context context, ArrayList<VSmartUserNote> notes) {
        ArrayList<VSmartNoteTagJT> note_tags = new ArrayList<>();
        for (VSmartUserNote n : notes) {
            // get note_tags by note ID.
            note_tags = VSmartNoteTagJTDB.getNoteTagsByNoteID(n.getId());

            // delete here
            for (VSmartNoteTagJT nt : note_tags) {
                VSmartNoteTagJTDB.deleteNoteTagItem(nt.getId());
            }

            Log.d("TEST", "+++ Deleted " + note_tags.size() + " note_tags.");
        }

        return note_tags;
    }

    public int getBg_color() {
        // Any negative color falls back to 5, so -1 reads as 5, while 0 and up pass through
        // unchanged.
        if (bg_color < 0) {
            return 5;
        } else {
            return bg_color;
        }
    }

    public void setBg_color(int bg_color) {
        this.bg_color = bg_color;
    }

}
