/*
 * Holds one note as plain mutable fields: two numeric ids, title, body text, tags, folder name, a
 * date and two integer color ids. The two constructors differ only in whether colID is supplied,
 * and every other member reads or writes one field with no validation or copying.
 */
package org.velvalio.vibereader.model;

import java.util.Date;

/**
 * Model class for a SmartNote.
 */
public class VibeVSmartNote {

    /**
     * Kept separate from noteID; getID and setID read and write this field, not noteID.
     */
    private long colID;
    private long noteID;
    private String noteTitle;
    private String noteText;
    private String noteTags;
    private String noteFolderName;
    /**
     * Stored by reference, so changing the Date returned by getNoteDate also changes this note's
     * date.
     */
    private Date noteDate;
    private int noteColorID;
    private int noteBodyColorID;

    public VibeVSmartNote(long colID, long notetID, String noteTitle, String noteText, String noteTags, String folder_name, Date date, int noteColorID, int noteBodyColorID) {
        this.colID = colID;
        this.noteID = notetID;
        this.noteTitle = noteTitle;
        this.noteText = noteText;
        this.noteTags = noteTags;
        this.noteFolderName = folder_name;
        this.noteDate = date;
        this.noteColorID = noteColorID;
        this.noteBodyColorID = noteBodyColorID;
    }

    /**
     * Leaves colID at its default of 0 until setID is called.
     */
    public VibeVSmartNote(long noteID, String noteTitle, String noteText, String noteTags, String folder_name, Date date, int noteColorID, int noteBodyColorID) {
        this.noteID = noteID;
        this.noteTitle = noteTitle;
        this.noteText = noteText;
        this.noteTags = noteTags;
        this.noteFolderName = folder_name;
        this.noteDate = date;
        this.noteColorID = noteColorID;
        this.noteBodyColorID = noteBodyColorID;
    }

    /**
     * Takes an int that is widened to long, so a colID outside int range can only arrive through
     * the nine-argument constructor.
     */
    public void setID(int id) {
        this.colID = id;
    }

    /**
     * Same int-to-long widening as setID, so a noteID above Integer.MAX_VALUE can only come from a
     * constructor.
     */
    public void setNoteID(int id) {
        this.noteID = id;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    /**
     * Body text is stored in noteText, and getNoteBody returns that same field.
     */
    public void setNoteBody(String noteText) {
        this.noteText = noteText;
    }

    public void setNoteTags(String noteTags) {
        this.noteTags = noteTags;
    }

    public void setNoteFolder(String folder_name) {
        this.noteFolderName = folder_name;
    }

    public void setNoteDate(Date date) {
        this.noteDate = date;
    }

    public void setNoteColorID(int noteColorID) {
        this.noteColorID = noteColorID;
    }

    public void setNoteBodyColorID(int noteBodyColorID) {
        this.noteBodyColorID = noteBodyColorID;
    }

    public long getID() {
        return this.colID;
    }

    public long getNoteID() {
        return this.noteID;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public String getNoteBody() {
        return noteText;
    }

    public String getNoteTags() {
        return noteTags;
    }

    public String getNoteFolderName() {
        return noteFolderName;
    }

    public Date getNoteDate() {
        return noteDate;
    }

    public int getNoteColorID() {
        return noteColorID;
    }

    public int getNoteBodyColorID() {
        return noteBodyColorID;
    }
}
