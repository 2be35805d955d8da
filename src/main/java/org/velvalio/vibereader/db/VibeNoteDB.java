/*
 * Stores reader notes for books, each tied to a chapter, page, page size and word id within the
 * book. Every row carries two links to its book: FileNameId from the shelf book's column id, which
 * getNotesByFile reads by, and BookName from its file name, which deleteAllByBookname deletes by,
 * so insertNote fills both. updateNote changes only the text, and deleteNote removes one note by
 * its own id.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeNote;
import org.velvalio.vibereader.model.VibeShelfBook;

public class VibeNoteDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {

    private static final String TABLE_NAME = "Note";

    private static final String COL_ID = "_id";
    private static final String COL_FILE_NAME_ID = "FileNameId";
    private static final String COL_CHAPTER_NO = "Chapter";
    private static final String COL_PAGE_NO = "Page";
    private static final String COL_PAGE_SIZE = "PageSize";
    private static final String COL_VIBE_WORD_ID = "VibeWordId";
    private static final String COL_NOTE_TEXT = "NoteText";
    private static final String COL_BOOKNAME = "BookName";
//----------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(SQLiteDatabase aDatabase) {
        // Every column except _id is NOT NULL, so SQLite rejects a note with null text or a book
        // with a null file name.
        String createTable = "CREATE TABLE " + TABLE_NAME
                + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_FILE_NAME_ID + " INTEGER NOT NULL, "
                + COL_CHAPTER_NO + " INTEGER NOT NULL, "
                + COL_PAGE_NO + " INTEGER NOT NULL, "
                + COL_PAGE_SIZE + " INTEGER NOT NULL, "
                + COL_VIBE_WORD_ID + " INTEGER NOT NULL, "
                + COL_NOTE_TEXT + " TEXT NOT NULL, "
                + COL_BOOKNAME + " TEXT NOT NULL"
                + ");";
        aDatabase.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase aDatabase, int oldVersion, int newVersion) {
        // Drops the table on any version change, discarding all notes.
        aDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
//----------------------------------------------------------------------------------------------------------------------

    public static long insertNote(VibeShelfBook shelfBook, VibeNote note) {
        ContentValues toSave = new ContentValues();
        toSave.put(COL_FILE_NAME_ID, shelfBook.getColId());
        toSave.put(COL_CHAPTER_NO, note.getChapterNo());
        toSave.put(COL_PAGE_NO, note.getPageNo());
        toSave.put(COL_PAGE_SIZE, note.getPageSize());
        toSave.put(COL_VIBE_WORD_ID, note.getVibeWordId());
        toSave.put(COL_NOTE_TEXT, note.getText());
        toSave.put(COL_BOOKNAME, shelfBook.getFileName());

        return insert(TABLE_NAME, toSave);
    }

    /**
     * Only the text changes; chapter, page, page size and word id keep their stored values. For a
     * note with id 7 the clause binds "7" to _id=?.
     */
    public static boolean updateNote(VibeNote note) {
        ContentValues toSave = new ContentValues();
        toSave.put(COL_NOTE_TEXT, note.getText());

        String where = COL_ID + "=?";
        String[] whereArgs = new String[] {Long.toString(note.getId())};

        return update(TABLE_NAME, toSave, where, whereArgs);
    }

    /**
     * _id is the primary key, so at most one row is removed.
     */
    public static boolean deleteNote(VibeNote note) {
        String where = COL_ID + "=?";
        String[] whereArgs = new String[] {Long.toString(note.getId())};

        return delete(TABLE_NAME, where, whereArgs);
    }

    public static ArrayList<VibeNote> getNotesByFile(VibeShelfBook shelfBook) {
        ArrayList<VibeNote> notes = new ArrayList<VibeNote>();

        String where = COL_FILE_NAME_ID + "=?";
        String[] whereArgs = new String[] {Long.toString(shelfBook.getColId())};

        // BookName is not selected, so the notes built here do not carry the book name.
        Cursor cursor = select(TABLE_NAME, new String[]{COL_ID, COL_CHAPTER_NO, COL_PAGE_NO, COL_PAGE_SIZE, COL_VIBE_WORD_ID, COL_NOTE_TEXT}, where, whereArgs, null);

        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                long noteId = cursor.getLong(cursor.getColumnIndex(COL_ID));
                int chapterNo = cursor.getInt(cursor.getColumnIndex(COL_CHAPTER_NO));
                int pageNo = cursor.getInt(cursor.getColumnIndex(COL_PAGE_NO));
                int pageSize = cursor.getInt(cursor.getColumnIndex(COL_PAGE_SIZE));
                int vibeWordId = cursor.getInt(cursor.getColumnIndex(COL_VIBE_WORD_ID));
                String noteText = cursor.getString(cursor.getColumnIndex(COL_NOTE_TEXT));

                // The constructor takes the text before vibeWordId, the reverse of the order the
                // columns are read above.
                VibeNote note = new VibeNote(noteId, chapterNo, pageNo, pageSize, noteText, vibeWordId);
                notes.add(note);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return notes;
    }

    public static void toString(VibeShelfBook book){
        ArrayList<VibeNote> notes = getNotesByFile(book);
        for (VibeNote f : notes) {
        }
    }

    public static void deleteAllByBookname(String bookname){
        // String.valueOf turns a null bookname into the text "null", which then only matches rows
        // stored with that literal name.
        delete(TABLE_NAME, COL_BOOKNAME + "= ?", new String[] {String.valueOf(bookname)});
    }

    public static void clear() {
        // Static delegate to the inherited clear for the Note table.
        clear(TABLE_NAME);
    }
}
