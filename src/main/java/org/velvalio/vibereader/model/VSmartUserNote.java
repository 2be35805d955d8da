/*
 * Holds one user's note with its notebook link, text, color, font choices, timestamps and flags,
 * and connects it to the note, tag-join and tag tables. Tag reads first fetch the join rows for
 * this note's id, then resolve each tag by its tag id together with user_id. The delete, move,
 * archive and restore methods pass this note's id and user_id, or the whole object, to the table
 * classes, so id must be set before calling them.
 */
package org.velvalio.vibereader.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.db.VSmartNoteTagJTDB;
import org.velvalio.vibereader.db.VSmartUserNotesDB;
import org.velvalio.vibereader.db.VSmartUserTagsDB;

public class VSmartUserNote {
    /**
     * Key passed to every table call in this class; it stays 0 when the note is built with the
     * constructor that takes no id, until setId is called.
     */
    private int id;
    private int sync_id;
    private int user_id;
    private int notebook_id;
    private String title;
    private String content;
    private int bg_color;
    private Date date_created;
    private Date date_modified;
    private boolean deleted;
    private boolean shared;
    private boolean archive;
    private int font_size_id;
    private int font_type_id;

    public VSmartUserNote(int id, int sync_id, int user_id, int notebook_id, String title, String content, int bg_color, Date date_created, Date date_modified, boolean deleted, boolean shared, boolean archive, int font_size_id, int font_type_id) {
        this.id = id;
        this.sync_id = sync_id;
        this.user_id = user_id;
        this.notebook_id = notebook_id;
        this.title = title;
        this.content = content;
        this.bg_color = bg_color;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.deleted = deleted;
        this.shared = shared;
        this.archive = archive;
        this.font_size_id = font_size_id;
        this.font_type_id = font_type_id;
    }

    /**
     * Leaves id at 0, so the tag lookups and the delete, archive and restore calls use 0 until
     * setId is called.
     */
    public VSmartUserNote(int sync_id, int user_id, int notebook_id, String title, String content, int bg_color, Date date_created, Date date_modified, boolean deleted, boolean shared, boolean archive, int font_size_id, int font_type_id) {
        this.sync_id = sync_id;
        this.user_id = user_id;
        this.notebook_id = notebook_id;
        this.title = title;
        this.content = content;
        this.bg_color = bg_color;
        this.date_created = date_created;
        this.date_modified = date_modified;
        this.deleted = deleted;
        this.shared = shared;
        this.archive = archive;
        this.font_size_id = font_size_id;
        this.font_type_id = font_type_id;
    }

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

    public int getNotebook_id() {
        return notebook_id;
    }

    public void setNotebook_id(int notebook_id) {
        this.notebook_id = notebook_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getBg_color() {
        return bg_color;
    }

    public void setBg_color(int bg_color) {
        this.bg_color = bg_color;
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
     * Returns 1 or 0 rather than a boolean; isShared and isArchive follow the same form.
     */
    public int isDeleted() {
        return (this.deleted) ? 1 : 0;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int isShared() {
        return (this.shared) ? 1 : 0;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * Joins tag names in join-row order with ", " between them. For example, tags "work" then
     * "home" give "work, home", and a note with no join rows gives "". Each call queries both
     * tables again.
     */
    public String getFormattedUserTags() {
        String tags = "";
        ArrayList<VSmartNoteTagJT> note_tags = VSmartNoteTagJTDB.getNoteTagsByNoteID(id);
        ArrayList<VSmartUserTag> user_tags = new ArrayList<>();
        for (VSmartNoteTagJT item : note_tags) {
            user_tags.add(VSmartUserTagsDB.getUserTag(item.getUserTagId(), this.user_id));
        }
        // The first name goes in without a separator so the result never starts with ", ".
        if (user_tags.size() > 0) {
            tags += user_tags.get(0).getName();
            for (int i = 1; i < user_tags.size(); i++) {
                tags += ", " + user_tags.get(i).getName();
            }
        }

        return tags;
    }

    /**
     * Does the same lookup as getFormattedUserTags but returns a new list of the tag objects
     * instead of their names, and logs the list size.
     */
    public ArrayList<VSmartUserTag> getUserTags() {
        ArrayList<VSmartNoteTagJT> note_tags = VSmartNoteTagJTDB.getNoteTagsByNoteID(id);
        ArrayList<VSmartUserTag> user_tags = new ArrayList<>();
        for (VSmartNoteTagJT item : note_tags) {
            user_tags.add(VSmartUserTagsDB.getUserTag(item.getUserTagId(), this.user_id));
        }

        Log.d("TEST", ">>>>> tags: " + user_tags.size());
        return user_tags;
    }

    /**
     * Removes the note row first, then fetches the join rows for this note's id and deletes each
     * one by its join id. The log reports how many join rows were removed.
     */
    public void delete(Context context) {
        VSmartUserNotesDB.deleteNote(id, this.user_id);
        ArrayList<VSmartNoteTagJT> jt_list = VSmartNoteTagJTDB.getNoteTagsByNoteID(id);
        for (VSmartNoteTagJT note_tag : jt_list) {
            VSmartNoteTagJTDB.deleteNoteTagItem(note_tag.getId());
        }
        Log.d("TEST", "+++ Deleted " + jt_list.size() + " note_tags");
    }

    /**
     * Copies the target notebook's id into this note and then passes the whole object to
     * updateUserNote, not just the new notebook id.
     */
    public void move(Context context, VSmartNotebook notebook) {
        this.notebook_id = notebook.getId();
        // A newer date_modified makes the next sync send the move to the server.
        this.date_modified = new Date();
        VSmartUserNotesDB.updateUserNote(this);
    }

    /**
     * Sets the in-memory flag before the table call so this instance matches the stored row;
     * restore mirrors this with false.
     */
    public void archive(Context context) {
        setArchive(true);
        VSmartUserNotesDB.archiveNote(id, this.user_id);
    }

    public void restore(Context context) {
        setArchive(false);
        VSmartUserNotesDB.restoreNote(id, this.user_id);
    }

    public int isArchive() {
        return (this.archive) ? 1 : 0;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public int getFont_size_id() {
        return font_size_id;
    }

    public void setFont_size_id(int font_size_id) {
        this.font_size_id = font_size_id;
    }

    public int getFont_type_id() {
        return font_type_id;
    }

    public void setFont_type_id(int font_type_id) {
        this.font_type_id = font_type_id;
    }
}
