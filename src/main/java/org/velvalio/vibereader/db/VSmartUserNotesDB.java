package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.VSmartUserNote;

/**
 * <p>This class manages Notes data.</p>
 * This is extends a main class VibeReaderDB for database connection
 */
public class VSmartUserNotesDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable
{

    /**
     * Name of the single table every method reads or writes; onCreate builds it and onUpgrade
     * drops it.
     */
    private static final String TABLE_USER_NOTES = "user_notes";

    /**
     * Local row key; the AUTOINCREMENT in createUserNotesTable assigns it, so inserts never supply
     * it.
     */
    private static final String COL_ID  = "_id";
    /**
     * Second row identifier, used by the BySyncId methods; getNewUserNotes picks the rows where it
     * is still -1.
     */
    private static final String COL_SYNC_ID = "sync_id";
    /**
     * Owner of a note. Most reads and flag updates append it to their where clause, so such a call
     * only touches that user's rows.
     */
    private static final String COL_USER_ID = "user_id";
    private static final String COL_NOTEBOOK_ID = "notebook_id";
    private static final String COL_TITLE = "title";
    private static final String COL_CONTENT = "content";
    private static final String COL_BG_COLOR = "bg_color";
    /**
     * Soft-delete flag stored as 1 or 0. deleteNote and deleteUserNoteBySyncId set it to 1 and
     * leave the row in place, and getDeletedUserNotes is the list that returns such rows.
     */
    private static final String COL_IS_DELETED = "is_deleted";
    private static final String COL_IS_SHARED = "is_shared";
    /**
     * Archive flag stored as 1 or 0. The archive methods set it and restoreNote clears it;
     * getUserNote, getUserNotebookAndNoteId, getUserNoteByNoteAndBgId, getAllUserNotes and both
     * notebook lists require it to be 0.
     */
    private static final String COL_IS_ARCHIVE = "is_archive";
    private static final String COL_FONT_SIZE_ID = "font_size_id";
    private static final String COL_FONT_TYPE_ID = "font_type_id";
    /**
     * Both date columns hold text in the pattern of format, not numeric timestamps.
     */
    private static final String COL_DATE_CREATED = "date_created";
    /**
     * Drives the DESC ordering of every list query. The delete, archive and restore updates reset
     * it to the current time, which moves the touched note to the front of whichever list it now
     * belongs to.
     */
    private static final String COL_DATE_MODIFIED = "date_modified";



    /**
     * Shared by every read and write so the stored text and the parser agree. Its fields run from
     * year down to second at fixed width, so comparing two stored strings as text gives the same
     * order as comparing the times; the ORDER BY date_modified DESC clauses rely on this. No zone
     * is written, so text is formatted and parsed in the default time zone.
     */
    private static final SimpleDateFormat format =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Called when the database is first created; builds the notes table.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createUserNotesTable(db);
    }

    private void createUserNotesTable(SQLiteDatabase db)
    {
        // Every column except _id is NOT NULL, so SQLite refuses an insert or update that puts a
        // null title or content. Flags and ids are INTEGER, and the dates are VARCHAR because they
        // are stored as formatted text.
        String sb = "CREATE TABLE " + TABLE_USER_NOTES + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SYNC_ID + " INTEGER NOT NULL, "
                + COL_USER_ID + " INTEGER NOT NULL, "
                + COL_NOTEBOOK_ID + " INTEGER NOT NULL, "
                + COL_TITLE + " TEXT NOT NULL, "
                + COL_CONTENT + " TEXT NOT NULL, "
                + COL_BG_COLOR + " INTEGER NOT NULL, "
                + COL_IS_DELETED + " INTEGER NOT NULL, "
                + COL_IS_SHARED + " INTEGER NOT NULL, "
                + COL_IS_ARCHIVE + " INTEGER NOT NULL, "
                + COL_FONT_SIZE_ID + " INTEGER NOT NULL, "
                + COL_FONT_TYPE_ID + " INTEGER NOT NULL, "
                + COL_DATE_CREATED + " VARCHAR NOT NULL, "
                + COL_DATE_MODIFIED + " VARCHAR NOT NULL"
                +");";

        // There is no IF NOT EXISTS, so running this against a database that already has the table
        // fails.
        db.execSQL(sb);

    }


    /**
     * Drops the notes table whatever oldVersion and newVersion are, discarding every stored note.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        upgradeUserNotesTable(db);
    }

    private void upgradeUserNotesTable(SQLiteDatabase db)
    {
        // IF EXISTS keeps the drop from failing when the table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_NOTES);
    }

    /**
     * Writes a new row from every field of note except its id and returns what the inherited
     * insert helper returns. Both dates must be non-null, because formatting a null Date throws
     * before the insert runs.
     */
    public static long insertUserNote(VSmartUserNote note)
    {
        // Starts at -1 and is always overwritten by the insert call below.
        long rowId = -1;

        openDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_SYNC_ID, note.getSync_id());
        values.put(COL_USER_ID, note.getUser_id());
        values.put(COL_NOTEBOOK_ID, note.getNotebook_id());
        values.put(COL_TITLE, note.getTitle());
        values.put(COL_CONTENT, note.getContent());
        values.put(COL_BG_COLOR, note.getBg_color());
        // The three flags go in as Boolean values, which Android stores as 1 or 0; the readers
        // decode them with == 1.
        values.put(COL_IS_DELETED, note.isDeleted());
        values.put(COL_IS_SHARED, note.isShared());
        values.put(COL_IS_ARCHIVE, note.isArchive());
        values.put(COL_FONT_SIZE_ID, note.getFont_size_id());
        values.put(COL_FONT_TYPE_ID, note.getFont_type_id());
        values.put(COL_DATE_CREATED, format.format(note.getDate_created()));
        values.put(COL_DATE_MODIFIED, format.format(note.getDate_modified()));

        // _id was not put, so AUTOINCREMENT picks the next key; note.getId() plays no part in the
        // insert.
        rowId = insert(TABLE_USER_NOTES, values);
        closeDatabase();
        return rowId;
    }


    /**
     * Rewrites every column of the row whose _id equals note.getId(), including sync_id and
     * date_created, and passes through the update helper's result. It does not filter on user_id
     * or the flags, so the note's own flag values replace whatever the row held.
     */
    public static boolean updateUserNote(VSmartUserNote note)
    {
        boolean success = false;

        openDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_SYNC_ID, note.getSync_id());
        values.put(COL_USER_ID, note.getUser_id());
        values.put(COL_NOTEBOOK_ID, note.getNotebook_id());
        values.put(COL_TITLE, note.getTitle());
        values.put(COL_CONTENT, note.getContent());
        values.put(COL_BG_COLOR, note.getBg_color());
        values.put(COL_IS_DELETED, note.isDeleted());
        values.put(COL_IS_SHARED, note.isShared());
        values.put(COL_IS_ARCHIVE, note.isArchive());
        values.put(COL_FONT_SIZE_ID, note.getFont_size_id());
        values.put(COL_FONT_TYPE_ID, note.getFont_type_id());
        // date_created is rewritten too, from the note's own value, so the note must carry the
        // original creation date to keep it unchanged.
        values.put(COL_DATE_CREATED, format.format(note.getDate_created()));
        values.put(COL_DATE_MODIFIED, format.format(note.getDate_modified()));

        // The id goes in as a bound argument converted to text rather than being spliced into the
        // SQL.
        String where = COL_ID + "=?";
        String[] whereArgs = new String[] {
                Long.toString(note.getId()) };

        success = update(TABLE_USER_NOTES, values, where, whereArgs);
        closeDatabase();
        return success;
    }

    /**
     * Performs the same full rewrite as updateUserNote, but rows are matched on sync_id alone.
     * Every row carrying that sync_id is rewritten, each keeps its own _id, and sync_id is set to
     * the value used in the match.
     */
    public static boolean updateUserNoteBySycID(VSmartUserNote note)
    {
        boolean success = false;

        openDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_SYNC_ID, note.getSync_id());
        values.put(COL_USER_ID, note.getUser_id());
        values.put(COL_NOTEBOOK_ID, note.getNotebook_id());
        values.put(COL_TITLE, note.getTitle());
        values.put(COL_CONTENT, note.getContent());
        values.put(COL_BG_COLOR, note.getBg_color());
        values.put(COL_IS_DELETED, note.isDeleted());
        values.put(COL_IS_SHARED, note.isShared());
        values.put(COL_IS_ARCHIVE, note.isArchive());
        values.put(COL_FONT_SIZE_ID, note.getFont_size_id());
        values.put(COL_FONT_TYPE_ID, note.getFont_type_id());
        values.put(COL_DATE_CREATED, format.format(note.getDate_created()));
        values.put(COL_DATE_MODIFIED, format.format(note.getDate_modified()));

        // With a sync_id of -1, this matches every row that still carries -1.
        String where = COL_SYNC_ID + "=?";
        String[] whereArgs = new String[] {
                Long.toString(note.getSync_id()) };

        success = update(TABLE_USER_NOTES, values, where, whereArgs);
        closeDatabase();
        return success;
    }


    /**
     * Soft-deletes the row with this _id that belongs to user_id: is_deleted becomes 1 and
     * date_modified becomes now, and the row stays so getDeletedUserNotes can still list it. A
     * user_id that doesn't own the note matches nothing, and the row stays as it was.
     */
    public static boolean deleteNote(int noteId, int user_id)
    {
        boolean success = false;

        openDatabase();
        ContentValues values = new ContentValues();
        // 1 is what getDeletedUserNotes selects on and what the readers decode as true.
        values.put(COL_IS_DELETED, 1);
        // Stamping the current time puts the note at the front of getDeletedUserNotes, which sorts
        // by date_modified DESC.
        values.put(COL_DATE_MODIFIED, format.format(new Date()));

        String where = COL_ID + "=? AND "+COL_USER_ID+" = "+user_id;
        String[] whereArgs = new String[] { Long.toString(noteId) };

        success = update(TABLE_USER_NOTES, values, where, whereArgs);

        closeDatabase();
        return success;
    }

    /**
     * Applies the same soft delete as deleteNote, keyed by sync_id instead of _id. Every row of
     * that user carrying the sync_id is flagged.
     */
    public static boolean deleteUserNoteBySyncId(int syncId, int user_id)
    {
        boolean success = false;

        openDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_IS_DELETED, 1);
        values.put(COL_DATE_MODIFIED, format.format(new Date()));

        String where = COL_SYNC_ID + "=? AND "+COL_USER_ID+" = "+user_id;
        String[] whereArgs = new String[] { Long.toString(syncId) };

        success = update(TABLE_USER_NOTES, values, where, whereArgs);

        closeDatabase();
        return success;
    }


    /**
     * Returns the user's note with this _id, or null when no row matches, which includes a row
     * that is deleted or archived. Only the first cursor row is read; since _id is unique, at most
     * one row can match.
     */
    public static VSmartUserNote getUserNote(int noteId, int user_id)
    {

        VSmartUserNote result = null;

        openDatabase();

        String FIELDS[] = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NOTEBOOK_ID, COL_TITLE, COL_CONTENT, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED,
                COL_IS_ARCHIVE,
                COL_FONT_SIZE_ID,
                COL_FONT_TYPE_ID,
                COL_IS_ARCHIVE,
                COL_FONT_SIZE_ID, COL_FONT_TYPE_ID, COL_DATE_CREATED, COL_DATE_MODIFIED};

        String where = COL_ID + "=? AND "+COL_IS_DELETED+" = 0 AND "+COL_IS_ARCHIVE+" = 0 AND "+COL_USER_ID+" = "+user_id;
        String[] whereArgs = new String[] {
                Integer.toString(noteId) };


        Cursor c = select(TABLE_USER_NOTES, FIELDS, where, whereArgs, null);

        // A null or empty cursor leaves result null.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            // Columns are looked up by name, so the order of FIELDS doesn't affect the reads
            // below.
            int id = c.getInt(c.getColumnIndex(COL_ID));
            int sync_id = c.getInt(c.getColumnIndex(COL_SYNC_ID));
            int userId = c.getInt(c.getColumnIndex(COL_USER_ID));
            int notebookId = c.getInt(c.getColumnIndex(COL_NOTEBOOK_ID));
            String title = c.getString(c.getColumnIndex(COL_TITLE));
            String content = c.getString(c.getColumnIndex(COL_CONTENT));
            int bgColor = c.getInt(c.getColumnIndex(COL_BG_COLOR));
            // A flag reads as true only for the value 1, matching the 1 or 0 written by the
            // inserts and updates.
            boolean isDeleted = c.getInt(c.getColumnIndex(COL_IS_DELETED)) == 1;
            boolean isShared = c.getInt(c.getColumnIndex(COL_IS_SHARED)) == 1;
            boolean isArchived = c.getInt(c.getColumnIndex(COL_IS_ARCHIVE)) == 1;
            int fontSizeId = c.getInt(c.getColumnIndex(COL_FONT_SIZE_ID));
            int fontTypeId = c.getInt(c.getColumnIndex(COL_FONT_TYPE_ID));
            // Both dates start as null, so a failed parse leaves them null.
            Date dateCreated = null;
            Date dateModified = null;

            // Both parses share one try. If date_created fails, neither date is set; if only
            // date_modified fails, dateCreated keeps its parsed value and dateModified stays null.
            // Either way the note is still built.
            try {
                dateCreated = format.parse(c.getString(c.getColumnIndex(COL_DATE_CREATED)));
                dateModified =
                        format.parse(c.getString(c.getColumnIndex(COL_DATE_MODIFIED)));
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The constructor takes the two dates after bgColor and before the three flags, which
            // differs from the column order.
            result = new VSmartUserNote(id, sync_id, userId, notebookId, title, content, bgColor,
                    dateCreated, dateModified, isDeleted, isShared, isArchived,
                    fontSizeId, fontTypeId);
        }

        c.close();

        closeDatabase();
        return result;
    }


    /**
     * Returns one user's note with this sync_id, or null. Deleted notes are excluded as in
     * getUserNote; archived ones are found, so that the sync pairs them with their server copy.
     */
    public static VSmartUserNote getUserNoteBySyncId(int syncId, int user_id)
    {
        VSmartUserNote result = null;

        openDatabase();

        String FIELDS[] = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NOTEBOOK_ID, COL_TITLE, COL_CONTENT, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED,
                COL_IS_ARCHIVE,
                COL_FONT_SIZE_ID,
                COL_FONT_TYPE_ID,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        // If more than one of this user's live rows shares the sync_id, only the first row the
        // cursor yields is returned.
        String where = COL_SYNC_ID + "=? AND "+COL_IS_DELETED+" = 0 AND "+COL_USER_ID+" = "+user_id;
        String[] whereArgs = new String[] {
                Integer.toString(syncId) };


        Cursor c = select(TABLE_USER_NOTES, FIELDS, where, whereArgs, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            int id = c.getInt(c.getColumnIndex(COL_ID));
            int sync_id = c.getInt(c.getColumnIndex(COL_SYNC_ID));
            int userId = c.getInt(c.getColumnIndex(COL_USER_ID));
            int notebookId = c.getInt(c.getColumnIndex(COL_NOTEBOOK_ID));
            String title = c.getString(c.getColumnIndex(COL_TITLE));
            String content = c.getString(c.getColumnIndex(COL_CONTENT));
            int bgColor = c.getInt(c.getColumnIndex(COL_BG_COLOR));
            boolean isDeleted = c.getInt(c.getColumnIndex(COL_IS_DELETED)) == 1;
            boolean isShared = c.getInt(c.getColumnIndex(COL_IS_SHARED)) == 1;
            boolean isArchived = c.getInt(c.getColumnIndex(COL_IS_ARCHIVE)) == 1;
            int fontSizeId = c.getInt(c.getColumnIndex(COL_FONT_SIZE_ID));
            int fontTypeId = c.getInt(c.getColumnIndex(COL_FONT_TYPE_ID));
            Date dateCreated = null;
            Date dateModified = null;

            try {
                dateCreated = format.parse(c.getString(c.getColumnIndex(COL_DATE_CREATED)));
                dateModified =
                        format.parse(c.getString(c.getColumnIndex(COL_DATE_MODIFIED)));
            } catch (Exception e) {
                e.printStackTrace();
            }


            result = new VSmartUserNote(id, sync_id, userId, notebookId, title, content, bgColor,
                    dateCreated, dateModified, isDeleted, isShared, isArchived,
                    fontSizeId, fontTypeId);

        }

        c.close();

        closeDatabase();
        return result;
    }


    /**
     * Works like getUserNote, but the row must also sit in notebook_id. A note in another
     * notebook, or one that is deleted or archived, gives null.
     */
    public static VSmartUserNote getUserNotebookAndNoteId(int notebook_id, int noteId, int user_id)
    {

        VSmartUserNote result = null;

        openDatabase();

        String FIELDS[] = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NOTEBOOK_ID, COL_TITLE, COL_CONTENT, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED,
                COL_IS_ARCHIVE,
                COL_FONT_SIZE_ID,
                COL_FONT_TYPE_ID,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        String where = COL_ID + "=? AND "+COL_NOTEBOOK_ID+
                "=? AND "+COL_IS_DELETED+" = 0 AND "+COL_IS_ARCHIVE+" = 0 AND "+COL_USER_ID+" = "+user_id;
        // The bound arguments follow the order of the ? marks: noteId for _id first, then
        // notebook_id.
        String[] whereArgs = new String[] {
                Integer.toString(noteId),
                Integer.toString(notebook_id)};


        Cursor c = select(TABLE_USER_NOTES, FIELDS, where, whereArgs, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            int id = c.getInt(c.getColumnIndex(COL_ID));
            int sync_id = c.getInt(c.getColumnIndex(COL_SYNC_ID));
            int userId = c.getInt(c.getColumnIndex(COL_USER_ID));
            int notebookId = c.getInt(c.getColumnIndex(COL_NOTEBOOK_ID));
            String title = c.getString(c.getColumnIndex(COL_TITLE));
            String content = c.getString(c.getColumnIndex(COL_CONTENT));
            int bgColor = c.getInt(c.getColumnIndex(COL_BG_COLOR));
            boolean isDeleted = c.getInt(c.getColumnIndex(COL_IS_DELETED)) == 1;
            boolean isShared = c.getInt(c.getColumnIndex(COL_IS_SHARED)) == 1;
            boolean isArchived = c.getInt(c.getColumnIndex(COL_IS_ARCHIVE)) == 1;
            int fontSizeId = c.getInt(c.getColumnIndex(COL_FONT_SIZE_ID));
            int fontTypeId = c.getInt(c.getColumnIndex(COL_FONT_TYPE_ID));
            Date dateCreated = null;
            Date dateModified = null;

            try {
                dateCreated = format.parse(c.getString(c.getColumnIndex(COL_DATE_CREATED)));
                dateModified =
                        format.parse(c.getString(c.getColumnIndex(COL_DATE_MODIFIED)));
            } catch (Exception e) {
                e.printStackTrace();
            }


            result = new VSmartUserNote(id, sync_id, userId, notebookId, title, content, bgColor,
                    dateCreated, dateModified, isDeleted, isShared, isArchived,
                    fontSizeId, fontTypeId);

        }

        c.close();

        closeDatabase();
        return result;
    }

    /**
     * Adds two conditions to getUserNote: the note must be in notebook_id and its bg_color must
     * equal color_id. If either fails, the method returns null.
     */
    public static VSmartUserNote getUserNoteByNoteAndBgId(int notebook_id,
                                                          int noteId, int color_id, int user_id)
    {

        VSmartUserNote result = null;

        openDatabase();

        String FIELDS[] = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NOTEBOOK_ID, COL_TITLE, COL_CONTENT, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED,
                COL_IS_ARCHIVE,
                COL_FONT_SIZE_ID,
                COL_FONT_TYPE_ID,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        String where = COL_NOTEBOOK_ID + " =? AND "+COL_ID+" =? AND "+COL_BG_COLOR+" =? AND "+COL_IS_DELETED+" = 0 AND "+COL_IS_ARCHIVE+" = 0 AND "+COL_USER_ID+" = "+user_id;
        // The arguments line up with the three ? marks: notebook, _id, then colour.
        String[] whereArgs = new String[] {
                Integer.toString(notebook_id),
                Integer.toString(noteId),
                Integer.toString(color_id)

        };


        Cursor c = select(TABLE_USER_NOTES, FIELDS, where, whereArgs, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            int id = c.getInt(c.getColumnIndex(COL_ID));
            int sync_id = c.getInt(c.getColumnIndex(COL_SYNC_ID));
            int userId = c.getInt(c.getColumnIndex(COL_USER_ID));
            int notebookId = c.getInt(c.getColumnIndex(COL_NOTEBOOK_ID));
            String title = c.getString(c.getColumnIndex(COL_TITLE));
            String content = c.getString(c.getColumnIndex(COL_CONTENT));
            int bgColor = c.getInt(c.getColumnIndex(COL_BG_COLOR));
            boolean isDeleted = c.getInt(c.getColumnIndex(COL_IS_DELETED)) == 1;
            boolean isShared = c.getInt(c.getColumnIndex(COL_IS_SHARED)) == 1;
            boolean isArchived = c.getInt(c.getColumnIndex(COL_IS_ARCHIVE)) == 1;
            int fontSizeId = c.getInt(c.getColumnIndex(COL_FONT_SIZE_ID));
            int fontTypeId = c.getInt(c.getColumnIndex(COL_FONT_TYPE_ID));
            Date dateCreated = null;
            Date dateModified = null;

            try {
                dateCreated = format.parse(c.getString(c.getColumnIndex(COL_DATE_CREATED)));
                dateModified =
                        format.parse(c.getString(c.getColumnIndex(COL_DATE_MODIFIED)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            result = new VSmartUserNote(id, sync_id, userId, notebookId, title, content, bgColor,
                    dateCreated, dateModified, isDeleted, isShared, isArchived,
                    fontSizeId, fontTypeId);

        }

        c.close();

        closeDatabase();
        return result;
    }


    /**
     * Lists the user's notes that are neither deleted nor archived, newest date_modified first.
     * When nothing matches, it returns an empty list rather than null.
     */
    public static ArrayList<VSmartUserNote> getAllUserNotes(int user_id)
    {

        openDatabase();

        ArrayList<VSmartUserNote> result = new ArrayList<VSmartUserNote>();

        String FIELDS[] = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NOTEBOOK_ID, COL_TITLE, COL_CONTENT, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED,
                COL_IS_ARCHIVE,
                COL_FONT_SIZE_ID, COL_FONT_TYPE_ID, COL_DATE_CREATED, COL_DATE_MODIFIED};

        String where = COL_IS_DELETED+" = 0 AND "+COL_IS_ARCHIVE+" = 0 AND "+COL_USER_ID+" = "+user_id;


        String orderBy = COL_DATE_MODIFIED + " DESC";

        // This where clause has no ? marks, so null is passed for the arguments.
        Cursor c = select(TABLE_USER_NOTES, FIELDS, where, null, orderBy);

        if (c != null && c.getCount() > 0) {
            // The do-while after moveToFirst visits each row exactly once, and the count check
            // above keeps it from running on an empty cursor.
            c.moveToFirst();

            // Reset for each row: a row whose dates fail to parse gets null dates.
            Date dateCreated = null;
            Date dateModified = null;

            do {
                dateCreated = null;
                dateModified = null;
                int id = c.getInt(c.getColumnIndex(COL_ID));
                int sync_id = c.getInt(c.getColumnIndex(COL_SYNC_ID));
                int userId = c.getInt(c.getColumnIndex(COL_USER_ID));
                int notebookId = c.getInt(c.getColumnIndex(COL_NOTEBOOK_ID));
                String title = c.getString(c.getColumnIndex(COL_TITLE));
                String content = c.getString(c.getColumnIndex(COL_CONTENT));
                int bgColor = c.getInt(c.getColumnIndex(COL_BG_COLOR));
                boolean isDeleted = c.getInt(c.getColumnIndex(COL_IS_DELETED)) == 1;
                boolean isShared = c.getInt(c.getColumnIndex(COL_IS_SHARED)) == 1;
                boolean isArchived = c.getInt(c.getColumnIndex(COL_IS_ARCHIVE)) == 1;
                int fontSizeId = c.getInt(c.getColumnIndex(COL_FONT_SIZE_ID));
                int fontTypeId = c.getInt(c.getColumnIndex(COL_FONT_TYPE_ID));


                try {
                    dateCreated = format.parse(c.getString(c.getColumnIndex(COL_DATE_CREATED)));
                    dateModified =
                            format.parse(c.getString(c.getColumnIndex(COL_DATE_MODIFIED)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Writes each row's sync_id and archive flag to the debug log.
                Log.d("TEST","--- ["+sync_id+"] archived: "+isArchived);

                VSmartUserNote note = new VSmartUserNote(id, sync_id, userId, notebookId, title, content, bgColor,
                        dateCreated, dateModified, isDeleted, isShared,isArchived,
                        fontSizeId, fontTypeId);

                result.add(note);

            } while (c.moveToNext());
        }

        c.close();
        closeDatabase();
        return result;
    }


    /**
     * Lists the user's soft-deleted notes, newest change first, with no archive filter. A note
     * that is both deleted and archived therefore appears here and in no other list in this class.
     */
    public static ArrayList<VSmartUserNote> getDeletedUserNotes(int user_id)
    {

        openDatabase();

        ArrayList<VSmartUserNote> result = new ArrayList<VSmartUserNote>();

        String FIELDS[] = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NOTEBOOK_ID, COL_TITLE, COL_CONTENT, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED,
                COL_IS_ARCHIVE,
                COL_FONT_SIZE_ID, COL_FONT_TYPE_ID, COL_DATE_CREATED, COL_DATE_MODIFIED};

        // Only is_deleted = 1 is tested; is_archive is ignored.
        String where = COL_IS_DELETED+" = 1 AND "+COL_USER_ID+" = "+user_id;

        String orderBy = COL_DATE_MODIFIED + " DESC";

        Cursor c = select(TABLE_USER_NOTES, FIELDS, where, null, orderBy);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            // Reset for each row: a row whose dates fail to parse gets null dates.
            Date dateCreated = null;
            Date dateModified = null;

            do {
                dateCreated = null;
                dateModified = null;
                int id = c.getInt(c.getColumnIndex(COL_ID));
                int sync_id = c.getInt(c.getColumnIndex(COL_SYNC_ID));
                int userId = c.getInt(c.getColumnIndex(COL_USER_ID));
                int notebookId = c.getInt(c.getColumnIndex(COL_NOTEBOOK_ID));
                String title = c.getString(c.getColumnIndex(COL_TITLE));
                String content = c.getString(c.getColumnIndex(COL_CONTENT));
                int bgColor = c.getInt(c.getColumnIndex(COL_BG_COLOR));
                boolean isDeleted = c.getInt(c.getColumnIndex(COL_IS_DELETED)) == 1;
                boolean isShared = c.getInt(c.getColumnIndex(COL_IS_SHARED)) == 1;
                boolean isArchived = c.getInt(c.getColumnIndex(COL_IS_ARCHIVE)) == 1;
                int fontSizeId = c.getInt(c.getColumnIndex(COL_FONT_SIZE_ID));
                int fontTypeId = c.getInt(c.getColumnIndex(COL_FONT_TYPE_ID));


                try {
                    dateCreated = format.parse(c.getString(c.getColumnIndex(COL_DATE_CREATED)));
                    dateModified =
                            format.parse(c.getString(c.getColumnIndex(COL_DATE_MODIFIED)));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                VSmartUserNote note = new VSmartUserNote(id, sync_id, userId, notebookId, title, content, bgColor,
                        dateCreated, dateModified, isDeleted, isShared,isArchived,
                        fontSizeId, fontTypeId);

                result.add(note);

            } while (c.moveToNext());
        }

        c.close();
        closeDatabase();
        return result;
    }

    /**
     * Lists the user's archived notes that are not deleted, newest change first. restoreNote
     * clears is_archive, which moves a note from this list back to getAllUserNotes.
     */
    public static ArrayList<VSmartUserNote> getArchivedUserNotes(int user_id)
    {

        openDatabase();

        ArrayList<VSmartUserNote> result = new ArrayList<VSmartUserNote>();

        String FIELDS[] = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NOTEBOOK_ID, COL_TITLE, COL_CONTENT, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED,
                COL_IS_ARCHIVE,
                COL_FONT_SIZE_ID, COL_FONT_TYPE_ID, COL_DATE_CREATED, COL_DATE_MODIFIED};

        String where = COL_IS_ARCHIVE+" = 1 AND "+COL_USER_ID+" = "+user_id+" AND "+COL_IS_DELETED+" = 0";

        String orderBy = COL_DATE_MODIFIED + " DESC";

        Cursor c = select(TABLE_USER_NOTES, FIELDS, where, null, orderBy);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            // Reset for each row: a row whose dates fail to parse gets null dates.
            Date dateCreated = null;
            Date dateModified = null;

            do {
                dateCreated = null;
                dateModified = null;
                int id = c.getInt(c.getColumnIndex(COL_ID));
                int sync_id = c.getInt(c.getColumnIndex(COL_SYNC_ID));
                int userId = c.getInt(c.getColumnIndex(COL_USER_ID));
                int notebookId = c.getInt(c.getColumnIndex(COL_NOTEBOOK_ID));
                String title = c.getString(c.getColumnIndex(COL_TITLE));
                String content = c.getString(c.getColumnIndex(COL_CONTENT));
                int bgColor = c.getInt(c.getColumnIndex(COL_BG_COLOR));
                boolean isDeleted = c.getInt(c.getColumnIndex(COL_IS_DELETED)) == 1;
                boolean isShared = c.getInt(c.getColumnIndex(COL_IS_SHARED)) == 1;
                boolean isArchived = c.getInt(c.getColumnIndex(COL_IS_ARCHIVE)) == 1;
                int fontSizeId = c.getInt(c.getColumnIndex(COL_FONT_SIZE_ID));
                int fontTypeId = c.getInt(c.getColumnIndex(COL_FONT_TYPE_ID));


                try {
                    dateCreated = format.parse(c.getString(c.getColumnIndex(COL_DATE_CREATED)));
                    dateModified =
                            format.parse(c.getString(c.getColumnIndex(COL_DATE_MODIFIED)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                VSmartUserNote note = new VSmartUserNote(id, sync_id, userId, notebookId, title, content, bgColor,
                        dateCreated, dateModified, isDeleted, isShared,isArchived,
                        fontSizeId, fontTypeId);

                result.add(note);

            } while (c.moveToNext());
        }

        c.close();
        closeDatabase();
        return result;
    }




    /**
     * Lists the user's non-deleted notes whose sync_id is still -1, archived ones included, newest
     * change first. A note drops out of this list once an update gives it another sync_id.
     */
    public static ArrayList<VSmartUserNote> getNewUserNotes(int user_id)
    {

        openDatabase();

        ArrayList<VSmartUserNote> result = new ArrayList<VSmartUserNote>();

        String FIELDS[] = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NOTEBOOK_ID, COL_TITLE, COL_CONTENT, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED,
                COL_IS_ARCHIVE,
                COL_FONT_SIZE_ID, COL_FONT_TYPE_ID, COL_DATE_CREATED, COL_DATE_MODIFIED};

        // -1 is written into the SQL as a literal, so no bound arguments are needed.
        String where =  COL_IS_DELETED+" = 0 AND "+COL_SYNC_ID+" = -1 AND "+COL_USER_ID+" = "+user_id;

        String orderBy = COL_DATE_MODIFIED + " DESC";

        Cursor c = select(TABLE_USER_NOTES, FIELDS, where, null, orderBy);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            // Reset for each row: a row whose dates fail to parse gets null dates.
            Date dateCreated = null;
            Date dateModified = null;

            do {
                dateCreated = null;
                dateModified = null;
                int id = c.getInt(c.getColumnIndex(COL_ID));
                int sync_id = c.getInt(c.getColumnIndex(COL_SYNC_ID));
                int userId = c.getInt(c.getColumnIndex(COL_USER_ID));
                int notebookId = c.getInt(c.getColumnIndex(COL_NOTEBOOK_ID));
                String title = c.getString(c.getColumnIndex(COL_TITLE));
                String content = c.getString(c.getColumnIndex(COL_CONTENT));
                int bgColor = c.getInt(c.getColumnIndex(COL_BG_COLOR));
                boolean isDeleted = c.getInt(c.getColumnIndex(COL_IS_DELETED)) == 1;
                boolean isShared = c.getInt(c.getColumnIndex(COL_IS_SHARED)) == 1;
                boolean isArchived = c.getInt(c.getColumnIndex(COL_IS_ARCHIVE)) == 1;
                int fontSizeId = c.getInt(c.getColumnIndex(COL_FONT_SIZE_ID));
                int fontTypeId = c.getInt(c.getColumnIndex(COL_FONT_TYPE_ID));


                try {
                    dateCreated = format.parse(c.getString(c.getColumnIndex(COL_DATE_CREATED)));
                    dateModified =
                            format.parse(c.getString(c.getColumnIndex(COL_DATE_MODIFIED)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                VSmartUserNote note = new VSmartUserNote(id, sync_id, userId, notebookId, title, content, bgColor,
                        dateCreated, dateModified, isDeleted, isShared,isArchived,
                        fontSizeId, fontTypeId);

                result.add(note);

            } while (c.moveToNext());
        }

        c.close();
        closeDatabase();
        return result;
    }








    /**
     * Lists the user's live notes in one notebook, newest change first; a notebook id with no live
     * notes gives an empty list.
     */
    public static ArrayList<VSmartUserNote> getUserNotesByNotebookId(int notebookId, int user_id)
    {

        openDatabase();

        ArrayList<VSmartUserNote> result = new ArrayList<VSmartUserNote>();

        String FIELDS[] = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NOTEBOOK_ID, COL_TITLE, COL_CONTENT, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED,
                COL_IS_ARCHIVE,
                COL_FONT_SIZE_ID, COL_FONT_TYPE_ID, COL_DATE_CREATED, COL_DATE_MODIFIED};


        String where = COL_NOTEBOOK_ID + "=? AND "+COL_IS_DELETED+" = 0  AND "+COL_IS_ARCHIVE+" = 0 AND "+COL_USER_ID+" = "+user_id;
        String[] whereArgs = new String[] {
                Integer.toString(notebookId) };

        String orderBy = COL_DATE_MODIFIED + " DESC";

        Cursor c = select(TABLE_USER_NOTES, FIELDS, where, whereArgs, orderBy);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            // Reset for each row: a row whose dates fail to parse gets null dates.
            Date dateCreated = null;
            Date dateModified = null;

            do {
                dateCreated = null;
                dateModified = null;
                int id = c.getInt(c.getColumnIndex(COL_ID));
                int sync_id = c.getInt(c.getColumnIndex(COL_SYNC_ID));
                int userId = c.getInt(c.getColumnIndex(COL_USER_ID));
                int nBookId = c.getInt(c.getColumnIndex(COL_NOTEBOOK_ID));
                String title = c.getString(c.getColumnIndex(COL_TITLE));
                String content = c.getString(c.getColumnIndex(COL_CONTENT));
                int bgColor = c.getInt(c.getColumnIndex(COL_BG_COLOR));
                boolean isDeleted = c.getInt(c.getColumnIndex(COL_IS_DELETED)) == 1;
                boolean isShared = c.getInt(c.getColumnIndex(COL_IS_SHARED)) == 1;
                boolean isArchive = c.getInt(c.getColumnIndex(COL_IS_ARCHIVE)) == 1;
                int fontSizeId = c.getInt(c.getColumnIndex(COL_FONT_SIZE_ID));
                int fontTypeId = c.getInt(c.getColumnIndex(COL_FONT_TYPE_ID));

                try {
                    dateCreated = format.parse(c.getString(c.getColumnIndex(COL_DATE_CREATED)));
                    dateModified =
                            format.parse(c.getString(c.getColumnIndex(COL_DATE_MODIFIED)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                VSmartUserNote note =
                        new VSmartUserNote(id, sync_id, userId, nBookId, title, content, bgColor, dateCreated,
                                dateModified, isDeleted, isShared, isArchive,
                                fontSizeId, fontTypeId);

                result.add(note);

            } while (c.moveToNext());
        }

        // The cursor is closed only when select returned one.
        if(c != null)
            c.close();
        closeDatabase();
        return result;
    }


    /**
     * Narrows getUserNotesByNotebookId to the notes whose bg_color equals colorID.
     */
    public static ArrayList<VSmartUserNote> getUserNotesByNotebookAndColorId(int notebookId, int colorID, int user_id)
    {

        openDatabase();

        ArrayList<VSmartUserNote> result = new ArrayList<VSmartUserNote>();

        String FIELDS[] = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NOTEBOOK_ID, COL_TITLE, COL_CONTENT, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED,
                COL_IS_ARCHIVE,
                COL_FONT_SIZE_ID, COL_FONT_TYPE_ID,  COL_DATE_CREATED, COL_DATE_MODIFIED};


        String where = COL_NOTEBOOK_ID + "=? AND "+COL_BG_COLOR+"=? AND "+COL_IS_DELETED+" = 0 AND "+COL_IS_ARCHIVE+" = 0 AND "+COL_USER_ID+" = "+user_id;
        // notebookId comes before colorID, matching the order of the ? marks.
        String[] whereArgs = new String[] {
                Integer.toString(notebookId),
                Integer.toString(colorID) };

        String orderBy = COL_DATE_MODIFIED + " DESC";

        Cursor c = select(TABLE_USER_NOTES, FIELDS, where, whereArgs, orderBy);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            // Reset for each row: a row whose dates fail to parse gets null dates.
            Date dateCreated = null;
            Date dateModified = null;

            do {
                dateCreated = null;
                dateModified = null;
                int id = c.getInt(c.getColumnIndex(COL_ID));
                int sync_id = c.getInt(c.getColumnIndex(COL_SYNC_ID));
                int userId = c.getInt(c.getColumnIndex(COL_USER_ID));
                int nBookId = c.getInt(c.getColumnIndex(COL_NOTEBOOK_ID));
                String title = c.getString(c.getColumnIndex(COL_TITLE));
                String content = c.getString(c.getColumnIndex(COL_CONTENT));
                int bgColor = c.getInt(c.getColumnIndex(COL_BG_COLOR));
                boolean isDeleted = c.getInt(c.getColumnIndex(COL_IS_DELETED)) == 1;
                boolean isShared = c.getInt(c.getColumnIndex(COL_IS_SHARED)) == 1;
                boolean isArchive = c.getInt(c.getColumnIndex(COL_IS_ARCHIVE)) == 1;
                int fontSizeId = c.getInt(c.getColumnIndex(COL_FONT_SIZE_ID));
                int fontTypeId = c.getInt(c.getColumnIndex(COL_FONT_TYPE_ID));

                try {
                    dateCreated = format.parse(c.getString(c.getColumnIndex(COL_DATE_CREATED)));
                    dateModified =
                            format.parse(c.getString(c.getColumnIndex(COL_DATE_MODIFIED)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                VSmartUserNote note =
                        new VSmartUserNote(id, sync_id, userId, nBookId, title, content, bgColor, dateCreated,
                                dateModified, isDeleted, isShared, isArchive,
                                fontSizeId, fontTypeId);

                result.add(note);

            } while (c.moveToNext());
        }

        c.close();
        closeDatabase();
        return result;
    }








    /**
     * Sets is_archive to 1 for the user's note with this _id, which moves it from getAllUserNotes
     * and the notebook lists to getArchivedUserNotes. is_deleted is untouched, so a deleted note
     * stays out of both.
     */
    public static boolean archiveNote(int noteId, int user_id)
    {
        boolean success = false;

        openDatabase();
        ContentValues values = new ContentValues();
        //set the archive status
        values.put(COL_IS_ARCHIVE, 1);
        // The new timestamp puts the note at the front of getArchivedUserNotes.
        values.put(COL_DATE_MODIFIED, format.format(new Date()));

        String where = COL_ID + "=? AND "+COL_USER_ID+" = "+user_id;

        String[] whereArgs = new String[] { Long.toString(noteId) };

        success = update(TABLE_USER_NOTES, values, where, whereArgs);

        closeDatabase();
        return success;
    }

    /**
     * Reverses archiveNote by clearing is_archive and stamping date_modified. The note returns to
     * the front of the live lists, which sort by date_modified DESC. is_deleted is untouched, so a
     * deleted note stays hidden.
     */
    public static boolean restoreNote(int noteId, int user_id)
    {
        boolean success = false;

        openDatabase();
        ContentValues values = new ContentValues();
        //set the archive status
        values.put(COL_IS_ARCHIVE, 0);
        values.put(COL_DATE_MODIFIED, format.format(new Date()));

        String where = COL_ID + "=? AND "+COL_USER_ID+" = "+user_id;

        String[] whereArgs = new String[] { Long.toString(noteId) };

        success = update(TABLE_USER_NOTES, values, where, whereArgs);

        closeDatabase();
        return success;
    }

    /**
     * Archives by sync_id instead of _id: every row of this user carrying that sync_id is archived
     * and stamped with the current time.
     */
    public static boolean archiveUserNoteBySyncId(int syncId, int user_id)
    {
        boolean success = false;

        openDatabase();
        ContentValues values = new ContentValues();
        //set the archive status
        values.put(COL_IS_ARCHIVE, 1);
        values.put(COL_DATE_MODIFIED, format.format(new Date()));

        String where = COL_SYNC_ID + "=? AND "+COL_USER_ID+" = "+user_id;

        String[] whereArgs = new String[] { Long.toString(syncId) };

        success = update(TABLE_USER_NOTES, values, where, whereArgs);

        closeDatabase();
        return success;
    }

    /**
     * Removes every row in the table for all users, whatever the deleted and archived flags hold;
     * unlike the soft deletes above, the rows are gone and getDeletedUserNotes no longer sees
     * them.
     */
    public static void deleteAll()
    {
        openDatabase();

        executeSQL("delete from "+TABLE_USER_NOTES);

        closeDatabase();
    }

}
