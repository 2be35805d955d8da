/*
 * Holds one filtered word with its replacement; the constructor sets every field once, and nothing
 * here changes them afterwards.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

/**
 * A word the stream does not allow, and the text that replaces it.
 */
public class BadWord {
    private int id;
    private String badWord;
    /**
     * The replacement is a String, not a single char, and is read back through getReplaceChar.
     */
    private String replaceChar;
    private boolean isDeleted;
    private String dateCreated;
    private String dateModified;

    public BadWord(int id, String badWord, String replaceChar, boolean isDeleted, String dateCreated,
                   String dateModified) {
        this.id = id;
        this.badWord = badWord;
        this.replaceChar = replaceChar;
        this.isDeleted = isDeleted;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
    }

    public String getBadWord() {
        return badWord;
    }

    public String getReplaceChar() {
        return replaceChar;
    }
}
