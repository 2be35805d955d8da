/*
 * Keeps the links between user notes and user tags in one SQLite table and reads them back as
 * VSmartNoteTagJT objects. Deletion is mostly soft: rows get is_deleted = 1 and stay stored, and
 * only deleteAll and deleteAllByNoteId remove rows. Every static method calls the inherited
 * openDatabase, runs one insert, update, select, count or raw statement through inherited helpers,
 * and then calls closeDatabase before returning. Dates are written as text through one shared
 * formatter and parsed back into Date on read. onCreate builds the table and onUpgrade only drops
 * it.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.VSmartNoteTagJT;

/**
 * Serves two roles. It is the schema callback for this table through IVibeReaderTable. It is also
 * a set of static read and write helpers that rely on the open, close, insert, update, select,
 * getCount and executeSQL members inherited from VibeReaderDB.
 */
public class VSmartNoteTagJTDB extends VibeReaderDB implements
        VibeReaderDB.IVibeReaderTable {
    /**
     * Table and column names are shared by the CREATE statement, the ContentValues keys and every
     * WHERE and ORDER BY string, so a rename here changes all of them together.
     */
    private static final String TABLE_NOTE_TAG_JT = "note_tag_jt";
    private static final String COL_ID = "_id";
    private static final String COL_SYNC_ID = "sync_id";
    private static final String COL_USER_TAG_ID = "user_tag_id";
    private static final String COL_USER_NOTE_ID = "user_note_id";
    private static final String COL_IS_DELETED = "is_deleted";
    private static final String COL_DATE_CREATED = "date_created";
    private static final String COL_DATE_MODIFIED = "date_modified";

    /**
     * One formatter writes and parses every date column. Its fields are zero-padded, run from the
     * largest unit to the smallest and use a 24-hour clock, so the text sorts in time order. The
     * ORDER BY date_modified DESC queries depend on that. Values are written in the formatter's
     * default time zone.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(SQLiteDatabase db) {
        createNoteTagTable(db);

    }

    private void createNoteTagTable(SQLiteDatabase db) {
        // Every column is NOT NULL, so any insert must supply all six non-id values. _id uses
        // AUTOINCREMENT, so SQLite never reuses a value, even after rows are hard-deleted. Dates
        // are plain VARCHAR text, not SQLite date types.
        String query = "CREATE TABLE " + TABLE_NOTE_TAG_JT + " (" + COL_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_SYNC_ID + " INTEGER NOT NULL,"
                + COL_USER_NOTE_ID + " INTEGER NOT NULL,"
                + COL_USER_TAG_ID + " INTEGER NOT NULL,"
                + COL_IS_DELETED + " INTEGER NOT NULL,"
                + COL_DATE_CREATED + " VARCHAR NOT NULL,"
                + COL_DATE_MODIFIED
                + " VARCHAR NOT NULL);";
        db.execSQL(query);

    }

    /**
     * oldVer and newVer are ignored, so any version change takes the same path.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

        upgradeUserTagTable(db);

    }

    private void upgradeUserTagTable(SQLiteDatabase db) {
        // Drops the whole table and every stored link with it. IF EXISTS keeps the statement from
        // failing when the table is already gone.
        final String dropTable = "DROP TABLE IF EXISTS " + TABLE_NOTE_TAG_JT;
        db.execSQL(dropTable);

    }

    /**
     * Writes a new row from the model. The model's own id is not written, and _id is assigned by
     * the database. The result is whatever the inherited insert helper returns. Unlike the update,
     * date_modified comes from the model and is not set to the current time.
     */
    public static long insertNoteTagItem(VSmartNoteTagJT noteTagJT) {

        openDatabase();

        ContentValues vals = new ContentValues();


        vals.put(COL_SYNC_ID, noteTagJT.getSync_id());
        vals.put(COL_USER_NOTE_ID, noteTagJT.getUserNoteId());
        vals.put(COL_USER_TAG_ID, noteTagJT.getUserTagId());
        // The reads treat only the stored value 1 as deleted.
        vals.put(COL_IS_DELETED, noteTagJT.isDeleted());
        vals.put(COL_DATE_CREATED, format.format(noteTagJT.getDate_created()));
        vals.put(COL_DATE_MODIFIED, format.format(noteTagJT.getDate_modified()));

        long rows = insert(TABLE_NOTE_TAG_JT, vals);

        closeDatabase();

        return rows;

    }

    /**
     * Rewrites every non-id column of the row whose _id matches the model. The WHERE clause also
     * needs is_deleted = 0, so a row that is already soft-deleted is left untouched. Passing a
     * model whose isDeleted is true soft-deletes the row through this path.
     */
    public static boolean updateNoteTagItem(VSmartNoteTagJT noteTagJT) {

        openDatabase();

        ContentValues vals = new ContentValues();

        vals.put(COL_SYNC_ID, noteTagJT.getSync_id());
        vals.put(COL_USER_NOTE_ID, noteTagJT.getUserNoteId());
        vals.put(COL_USER_TAG_ID, noteTagJT.getUserTagId());
        vals.put(COL_IS_DELETED, noteTagJT.isDeleted());
        vals.put(COL_DATE_CREATED, format.format(noteTagJT.getDate_created()));
        // Stamping the current time moves the row to the front of every list ordered by
        // date_modified DESC.
        vals.put(COL_DATE_MODIFIED, format.format(new Date()));

        // The model's int id is sent as a bound string argument. For example, id 7 gives the
        // arguments {"7"} for "_id=? AND is_deleted = 0".
        boolean success = update(TABLE_NOTE_TAG_JT, vals, COL_ID
                + "=? AND "+COL_IS_DELETED+" = 0",
                new String[]{Integer.toString(noteTagJT.getId())});

        closeDatabase();

        return success;
    }

    /**
     * Soft-deletes one live row by _id and stamps date_modified. Calling it again for the same id
     * matches nothing, because the row no longer has is_deleted = 0.
     */
    public static boolean deleteNoteTagItem(int id) {

        openDatabase();

        ContentValues vals = new ContentValues();

        vals.put(COL_IS_DELETED, 1);
        vals.put(COL_DATE_MODIFIED, format.format(new Date()));

        boolean success = update(TABLE_NOTE_TAG_JT, vals, COL_ID
                + "=? AND "+COL_IS_DELETED+" = 0",
                new String[]{Integer.toString(id)});

        closeDatabase();

        return success;
    }
    /**
     * Soft-deletes by sync_id instead of _id. The schema does not make sync_id unique, so every
     * live row with that value is marked. For example, passing -1 marks every live row that
     * getNewNoteTags would return.
     */
    public static boolean deleteNoteTagBySyncId(int syncId) {
        openDatabase();

        ContentValues vals = new ContentValues();

        vals.put(COL_IS_DELETED, 1);
        vals.put(COL_DATE_MODIFIED, format.format(new Date()));

        boolean success = update(TABLE_NOTE_TAG_JT, vals, COL_SYNC_ID
                + "=? AND "+COL_IS_DELETED+" = 0",
                new String[]{Integer.toString(syncId)});

        closeDatabase();

        return success;
    }

    /**
     * Returns the live row with this _id, or null when no row matches or the row is soft-deleted.
     * Only the first cursor row is read.
     */
    public static VSmartNoteTagJT getNoteTagItem(long id) {

        openDatabase();

        VSmartNoteTagJT note = null;

        String[] cols = new String[]{COL_ID, COL_SYNC_ID, COL_USER_NOTE_ID, COL_USER_TAG_ID,
                COL_IS_DELETED, COL_DATE_CREATED, COL_DATE_MODIFIED};

        String[] args = new String[]{Long.toString(id)};

        Cursor cursor = select(TABLE_NOTE_TAG_JT, cols, COL_ID + "=? AND "+COL_IS_DELETED+" = 0",
                args, null);

        // Guarding on getCount leaves note null for an empty result instead of reading from an
        // empty cursor.
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            int newId = cursor.getInt(cursor.getColumnIndex(COL_ID));
            int newSyncId = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
            int newUserNoteId = cursor.getInt(cursor.getColumnIndex(COL_USER_NOTE_ID));
            int newUserTagId = cursor.getInt(cursor.getColumnIndex(COL_USER_TAG_ID));

            int intIsDeleted = cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED));
            // Any stored value other than 1 becomes false. The WHERE clause admits only 0, so this
            // result is always false here.
            boolean isDeleted = (intIsDeleted == 1);

            Date dateCreated = null;
            Date dateModified = null;

            // Both parses share one try. If date_created fails to parse, date_modified is never
            // attempted and both stay null. If only date_modified fails, dateCreated keeps its
            // parsed value.
            try {

                dateCreated = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_CREATED)));

                dateModified = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_MODIFIED)));

            } catch (Exception e) {
                e.printStackTrace();
            }


            // The constructor takes the dates before the deleted flag, which is not the order of
            // the column list. Keep this argument order if the constructor changes.
            note = new VSmartNoteTagJT(newId, newSyncId, newUserNoteId, newUserTagId, dateCreated, dateModified, isDeleted);
        }

        // The cursor is released before the database it reads from is closed.
        cursor.close();
        closeDatabase();

        return note;
    }
    /**
     * Same lookup as getNoteTagItem but keyed on sync_id. There is no ORDER BY, so when several
     * live rows share the sync_id, the one returned is whichever the cursor yields first.
     */
    public static VSmartNoteTagJT getNoteTagBySyncId(long id) {

        openDatabase();

        VSmartNoteTagJT note = null;

        String[] cols = new String[]{COL_ID, COL_SYNC_ID, COL_USER_NOTE_ID, COL_USER_TAG_ID,
                COL_IS_DELETED, COL_DATE_CREATED, COL_DATE_MODIFIED};

        String[] args = new String[]{Long.toString(id)};

        Cursor cursor = select(TABLE_NOTE_TAG_JT, cols, COL_SYNC_ID + "=? AND "+COL_IS_DELETED+" = 0",
                args, null);

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            int newId = cursor.getInt(cursor.getColumnIndex(COL_ID));
            int newSyncId = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
            int newUserNoteId = cursor.getInt(cursor.getColumnIndex(COL_USER_NOTE_ID));
            int newUserTagId = cursor.getInt(cursor.getColumnIndex(COL_USER_TAG_ID));

            int intIsDeleted = cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED));
            boolean isDeleted = (intIsDeleted == 1);

            Date dateCreated = null;
            Date dateModified = null;

            try {

                dateCreated = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_CREATED)));

                dateModified = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_MODIFIED)));

            } catch (Exception e) {
                e.printStackTrace();
            }


            note = new VSmartNoteTagJT(newId, newSyncId, newUserNoteId, newUserTagId, dateCreated, dateModified, isDeleted);
        }

        cursor.close();
        closeDatabase();

        return note;
    }

    /**
     * Returns every live link, most recently modified first. When nothing matches, the result is
     * an empty list, never null.
     */
    public static ArrayList<VSmartNoteTagJT> getAllNoteTags() {

        openDatabase();

        ArrayList<VSmartNoteTagJT> itemList = new ArrayList<VSmartNoteTagJT>();

        String[] cols = new String[]{COL_ID, COL_SYNC_ID, COL_USER_NOTE_ID, COL_USER_TAG_ID,
                COL_IS_DELETED, COL_DATE_CREATED, COL_DATE_MODIFIED};

        Cursor cursor = select(TABLE_NOTE_TAG_JT, cols, COL_IS_DELETED + " = 0",
                null, COL_DATE_MODIFIED + " DESC");

        if (cursor != null && cursor.getCount() > 0) {

            // The do-while reads the current row before advancing. It is entered only after
            // getCount() > 0 and moveToFirst, so the first row is not skipped.
            cursor.moveToFirst();

            // Reset for each row: a row whose dates fail to parse gets null dates.
            Date dateCreated = null;
            Date dateModified = null;

            do {
                dateCreated = null;
                dateModified = null;

                int newId = cursor.getInt(cursor.getColumnIndex(COL_ID));
                int newSyncId = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
                int newUserNoteId = cursor.getInt(cursor.getColumnIndex(COL_USER_NOTE_ID));
                int newUserTagId = cursor.getInt(cursor.getColumnIndex(COL_USER_TAG_ID));

                int intIsDeleted = cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED));
                boolean isDeleted = (intIsDeleted == 1);

                try {

                    dateCreated = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_CREATED)));

                    dateModified = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_MODIFIED)));

                } catch (Exception e) {
                    e.printStackTrace();
                }


                VSmartNoteTagJT noteTagJT = new VSmartNoteTagJT(newId, newSyncId, newUserNoteId, newUserTagId, dateCreated, dateModified, isDeleted);
                itemList.add(noteTagJT);

            } while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();

        return itemList;
    }
    /**
     * The mirror image of getAllNoteTags. It returns only soft-deleted rows (is_deleted = 1),
     * newest modification first. Hard-deleted rows cannot appear, because they no longer exist.
     */
    public static ArrayList<VSmartNoteTagJT> getDeletedNoteTags() {

        openDatabase();

        ArrayList<VSmartNoteTagJT> itemList = new ArrayList<VSmartNoteTagJT>();

        String[] cols = new String[]{COL_ID, COL_SYNC_ID, COL_USER_NOTE_ID, COL_USER_TAG_ID,
                COL_IS_DELETED, COL_DATE_CREATED, COL_DATE_MODIFIED};

        Cursor cursor = select(TABLE_NOTE_TAG_JT, cols, COL_IS_DELETED + " = 1",
                null, COL_DATE_MODIFIED + " DESC");

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            // Reset for each row: a row whose dates fail to parse gets null dates.
            Date dateCreated = null;
            Date dateModified = null;

            do {
                dateCreated = null;
                dateModified = null;

                int newId = cursor.getInt(cursor.getColumnIndex(COL_ID));
                int newSyncId = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
                int newUserNoteId = cursor.getInt(cursor.getColumnIndex(COL_USER_NOTE_ID));
                int newUserTagId = cursor.getInt(cursor.getColumnIndex(COL_USER_TAG_ID));

                int intIsDeleted = cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED));
                boolean isDeleted = (intIsDeleted == 1);

                try {

                    dateCreated = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_CREATED)));

                    dateModified = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_MODIFIED)));

                } catch (Exception e) {
                    e.printStackTrace();
                }


                VSmartNoteTagJT noteTagJT = new VSmartNoteTagJT(newId, newSyncId, newUserNoteId, newUserTagId, dateCreated, dateModified, isDeleted);
                itemList.add(noteTagJT);

            } while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();

        return itemList;
    }
    /**
     * Returns live rows whose sync_id is exactly -1, newest modification first. Rows with any
     * other sync_id, or soft-deleted rows with -1, are left out.
     */
    public static ArrayList<VSmartNoteTagJT> getNewNoteTags() {

        openDatabase();

        ArrayList<VSmartNoteTagJT> itemList = new ArrayList<VSmartNoteTagJT>();

        String[] cols = new String[]{COL_ID, COL_SYNC_ID, COL_USER_NOTE_ID, COL_USER_TAG_ID,
                COL_IS_DELETED, COL_DATE_CREATED, COL_DATE_MODIFIED};

        Cursor cursor = select(TABLE_NOTE_TAG_JT, cols, COL_IS_DELETED + " = 0 AND "+COL_SYNC_ID+" = -1",
                null, COL_DATE_MODIFIED + " DESC");

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            // Reset for each row: a row whose dates fail to parse gets null dates.
            Date dateCreated = null;
            Date dateModified = null;

            do {
                dateCreated = null;
                dateModified = null;

                int newId = cursor.getInt(cursor.getColumnIndex(COL_ID));
                int newSyncId = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
                int newUserNoteId = cursor.getInt(cursor.getColumnIndex(COL_USER_NOTE_ID));
                int newUserTagId = cursor.getInt(cursor.getColumnIndex(COL_USER_TAG_ID));

                int intIsDeleted = cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED));
                boolean isDeleted = (intIsDeleted == 1);

                try {

                    dateCreated = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_CREATED)));

                    dateModified = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_MODIFIED)));

                } catch (Exception e) {
                    e.printStackTrace();
                }


                VSmartNoteTagJT noteTagJT = new VSmartNoteTagJT(newId, newSyncId, newUserNoteId, newUserTagId, dateCreated, dateModified, isDeleted);
                itemList.add(noteTagJT);

            } while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();

        return itemList;
    }

    /**
     * Returns the live links for one note, newest modification first. The note id is passed as a
     * bound argument, for example 12 gives {"12"}.
     */
    public static ArrayList<VSmartNoteTagJT> getNoteTagsByNoteID(int userNoteId) {

        openDatabase();

        ArrayList<VSmartNoteTagJT> itemList = new ArrayList<VSmartNoteTagJT>();

        String[] cols = new String[]{COL_ID, COL_SYNC_ID, COL_USER_NOTE_ID, COL_USER_TAG_ID,
                COL_IS_DELETED, COL_DATE_CREATED, COL_DATE_MODIFIED};

        Cursor cursor = select(TABLE_NOTE_TAG_JT, cols, COL_USER_NOTE_ID + "=? AND "+COL_IS_DELETED+" = 0",
                new String[]{Integer.toString(userNoteId)}, COL_DATE_MODIFIED + " DESC");

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            // Reset for each row: a row whose dates fail to parse gets null dates.
            Date dateCreated = null;
            Date dateModified = null;

            do {
                dateCreated = null;
                dateModified = null;

                int newId = cursor.getInt(cursor.getColumnIndex(COL_ID));
                int newSyncId = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
                int newUserNoteId = cursor.getInt(cursor.getColumnIndex(COL_USER_NOTE_ID));
                int newUserTagId = cursor.getInt(cursor.getColumnIndex(COL_USER_TAG_ID));

                int intIsDeleted = cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED));
                boolean isDeleted = (intIsDeleted == 1);

                try {

                    dateCreated = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_CREATED)));

                    dateModified = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_MODIFIED)));

                } catch (Exception e) {
                    e.printStackTrace();
                }


                VSmartNoteTagJT noteTagJT = new VSmartNoteTagJT(newId, newSyncId, newUserNoteId, newUserTagId, dateCreated, dateModified, isDeleted);
                itemList.add(noteTagJT);

            } while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();

        return itemList;
    }

    /**
     * Returns the live links for one tag, newest modification first. Together with
     * getNoteTagsByNoteID, this gives both directions of the note-to-tag relation.
     */
    public static ArrayList<VSmartNoteTagJT> getNoteTagsByTagID(int userTagId) {

        openDatabase();

        ArrayList<VSmartNoteTagJT> itemList = new ArrayList<VSmartNoteTagJT>();

        String[] cols = new String[]{COL_ID, COL_SYNC_ID, COL_USER_NOTE_ID, COL_USER_TAG_ID,
                COL_IS_DELETED, COL_DATE_CREATED, COL_DATE_MODIFIED};

        Cursor cursor = select(TABLE_NOTE_TAG_JT, cols, COL_USER_TAG_ID + "=? AND "+COL_IS_DELETED+" = 0",
                new String[]{Integer.toString(userTagId)}, COL_DATE_MODIFIED + " DESC");

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            // Reset for each row: a row whose dates fail to parse gets null dates.
            Date dateCreated = null;
            Date dateModified = null;

            do {
                dateCreated = null;
                dateModified = null;

                int newId = cursor.getInt(cursor.getColumnIndex(COL_ID));
                int newSyncId = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
                int newUserNoteId = cursor.getInt(cursor.getColumnIndex(COL_USER_NOTE_ID));
                int newUserTagId = cursor.getInt(cursor.getColumnIndex(COL_USER_TAG_ID));

                int intIsDeleted = cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED));
                boolean isDeleted = (intIsDeleted == 1);

                try {

                    dateCreated = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_CREATED)));

                    dateModified = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_MODIFIED)));

                } catch (Exception e) {
                    e.printStackTrace();
                }


                VSmartNoteTagJT noteTagJT = new VSmartNoteTagJT(newId, newSyncId, newUserNoteId, newUserTagId, dateCreated, dateModified, isDeleted);
                itemList.add(noteTagJT);

            } while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();

        return itemList;
    }
    /**
     * Counts only live rows, so soft-deleted links are excluded and the result can be lower than
     * the table's physical row count.
     */
    public static long getTotalRows() {
        openDatabase();

        long numRows = getCount(TABLE_NOTE_TAG_JT, COL_IS_DELETED+" = 0");

        closeDatabase();
        return numRows;
    }
    /**
     * Hard-deletes every row, soft-deleted ones included, so getDeletedNoteTags is empty
     * afterwards. Because of AUTOINCREMENT, new rows still get ids above any id used before.
     */
    public static void deleteAll() {
        openDatabase();
        executeSQL("delete from "+TABLE_NOTE_TAG_JT);
        closeDatabase();
    }
    /**
     * Hard-deletes every row for this note, whether live or soft-deleted. Rows for other notes
     * keep their state. The int is written into the SQL as decimal text, for example 42 gives
     * "delete from note_tag_jt where user_note_id = 42".
     */
    public static void deleteAllByNoteId(int userNoteId) {
        openDatabase();
        executeSQL("delete from "+TABLE_NOTE_TAG_JT+" where "+COL_USER_NOTE_ID+" = "+userNoteId);
        closeDatabase();
    }

}
