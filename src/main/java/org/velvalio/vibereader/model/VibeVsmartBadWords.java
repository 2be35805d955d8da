/*
 * Pairs a banned word with the text that replaces it. Both values are fixed by the constructor and
 * read back through the two getters.
 */
package org.velvalio.vibereader.model;

/**
 * A word the stream does not allow, and the text shown in its place.
 */
public class VibeVsmartBadWords {

    private int id;
    private String bad_word;
    private String replace_char;
    private boolean is_deleted;
    private String date_created;
    private String date_modified;

    public VibeVsmartBadWords(int id, String bad_word, String replace_char, boolean is_deleted,
                              String date_created, String date_modified) {
        this.id = id;
        this.bad_word = bad_word;
        this.replace_char = replace_char;
        this.is_deleted = is_deleted;
        this.date_created = date_created;
        this.date_modified = date_modified;
    }

    public String getBadWord() {
        return bad_word;
    }

    /**
     * replace_char is a String, so the replacement can be empty or longer than one character.
     */
    public String getReplaceChar() {
        return replace_char;
    }
}
