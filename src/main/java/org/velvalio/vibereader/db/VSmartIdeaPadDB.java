/*
 * Keeps idea pad entries, each a piece of text owned by a user, in the SQLite table idea_pad and
 * converts rows to and from VSmartIdeaPadItem. The table mirrors the user tag table, with content
 * in place of name, plus a UNIQUE constraint on content across the whole table. The static methods
 * wrap every read and write in openDatabase and closeDatabase and use soft deletion through
 * is_deleted. Update, delete, single-item lookups and the new and deleted lists are not filtered
 * by user_id; only getAllIdeaPadItems is scoped to one user.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.VSmartIdeaPadItem;

public class VSmartIdeaPadDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {
    private static final String TABLE_IDEA_PAD = "idea_pad";
    private static final String COL_ID = "_id";
    private static final String COL_SYNC_ID = "sync_id";
    private static final String COL_CONTENT = "content";
    private static final String COL_DATE_CREATED = "date_created";
    private static final String COL_DATE_MODIFIED = "date_modified";
    private static final String COL_IS_DELETED = "is_deleted";
    private static final String COL_USER_ID = "user_id";

    /**
     * This is the tag table's date pattern. Its fixed-width fields, ordered from year to second,
     * are what let getAllIdeaPadItems sort date_modified as text and get the newest entries first.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(SQLiteDatabase db) {
        createIdeaPadItemTable(db);
    }

    private void createIdeaPadItemTable(SQLiteDatabase db) {
        // The UNIQUE constraint covers content alone, not content per user, and soft-deleted rows
        // still count. Text identical to any existing row, even one flagged deleted or owned by
        // another user, therefore cannot be stored again.
        db.execSQL("CREATE TABLE " + TABLE_IDEA_PAD
                + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SYNC_ID + " INTEGER NOT NULL, "
                + COL_USER_ID + " INTEGER NOT NULL, "
                + COL_CONTENT + " VARCHAR NOT NULL, "
                + COL_IS_DELETED + " INTEGER NOT NULL, "
                + COL_DATE_CREATED + " VARCHAR NOT NULL, "
                + COL_DATE_MODIFIED + " VARCHAR NOT NULL, "
                + "UNIQUE ( "+COL_CONTENT+" ));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeIdeaPadItemTable(db);
    }

    private void upgradeIdeaPadItemTable(SQLiteDatabase db) {
        // Only drops the table and does not recreate it here, so every entry is lost on any
        // version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IDEA_PAD);
    }

    /**
     * Inserts a new row without first looking for matching content, unlike insertUserTag. A
     * repeated content value violates the UNIQUE constraint, and the returned value is whatever
     * insert reports in that case. Both dates are taken from the item and must be non-null.
     */
    public static long insertIdeaPadItem(VSmartIdeaPadItem item) {
        openDatabase();

        ContentValues args = new ContentValues();
        args.put(COL_SYNC_ID, item.getSync_id());
        args.put(COL_USER_ID, item.getUser_id());
        // The item's idea text goes into the content column, the one bound by the UNIQUE
        // constraint.
        args.put(COL_CONTENT, item.getIdea());
        args.put(COL_IS_DELETED, item.isDeleted());
        args.put(COL_DATE_CREATED,
                format.format(item.getDate_created()));
        args.put(COL_DATE_MODIFIED,
                format.format(item.getDate_modified()));

        long id = insert(TABLE_IDEA_PAD, args);
        closeDatabase();
        return id;
    }

    /**
     * Overwrites every column of the row with _id item.getId(), whatever its user. date_modified
     * becomes the current time, and date_created is rewritten from the item. Changing content to
     * text that another row already holds violates the UNIQUE constraint.
     */
    public static boolean updateIdeaPadItem(VSmartIdeaPadItem item) {
        openDatabase();
        ContentValues args = new ContentValues();
        args.put(COL_SYNC_ID, item.getSync_id());
        args.put(COL_USER_ID, item.getUser_id());
        args.put(COL_CONTENT, item.getIdea());
        args.put(COL_IS_DELETED, item.isDeleted());
        args.put(COL_DATE_CREATED,
                format.format(item.getDate_created()));
        args.put(COL_DATE_MODIFIED,
                format.format(new Date()));

        boolean res = update(TABLE_IDEA_PAD, args, COL_ID + "=?", new String[]{Integer.toString(item.getId())});
        closeDatabase();
        return res;
    }

    /**
     * Soft-deletes by _id for any user. The row and its content stay in the table, so the same
     * text still cannot be inserted again.
     */
    public static boolean deleteIdeaPadItem(int id) {
        openDatabase();
        ContentValues args = new ContentValues();
        args.put(COL_IS_DELETED, 1);
        args.put(COL_DATE_MODIFIED,
                format.format(new Date()));

        boolean res = update(TABLE_IDEA_PAD, args, COL_ID + "=?", new String[]{Integer.toString(id)});
        closeDatabase();
        return res;
    }

    /**
     * Soft-deletes by sync_id across all users, flagging every matching row; passing -1 would flag
     * every entry still holding -1 at once.
     */
    public static boolean deleteIdeaPadItemBySyncId(int sync_id) {
        openDatabase();
        ContentValues args = new ContentValues();
        args.put(COL_IS_DELETED, 1);
        args.put(COL_DATE_MODIFIED,
                format.format(new Date()));

        boolean res = update(TABLE_IDEA_PAD, args, COL_SYNC_ID + "=?", new String[]{Integer.toString(sync_id)});
        closeDatabase();
        return res;
    }

    /**
     * Returns the non-deleted entry with this _id, whichever user owns it, or null. The id
     * parameter is reassigned from the row.
     */
    public static VSmartIdeaPadItem getIdeaPadItem(int id) {
        openDatabase();

        String[] cols = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_CONTENT, COL_IS_DELETED,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        String[] selectionArgs = new String[]{Long.toString(id)};

        Cursor cursor = select(TABLE_IDEA_PAD, cols, COL_ID + "=? AND " + COL_IS_DELETED + "=0", selectionArgs, null);

        VSmartIdeaPadItem item = null;
        int sync_id;
        int userId;
        String content;
        Date dateCreated = null;
        Date dateModified = null;
        boolean deleted;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(cursor.getColumnIndex(COL_ID));
            sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
            userId = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
            content = cursor.getString(cursor.getColumnIndex(COL_CONTENT));
            deleted = (cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1);

            // A parse failure is printed and the entry is still built; a bad date_modified leaves
            // dateCreated set, while a bad date_created leaves both dates null.
            try {
                dateCreated = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_CREATED)));
                dateModified = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_MODIFIED)));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            item = new VSmartIdeaPadItem(id, sync_id, userId, content, dateCreated,
                    dateModified, deleted);

        }
        cursor.close();
        closeDatabase();

        return item;
    }

    /**
     * Finds the first non-deleted entry with this sync_id among all users' rows, or null. There is
     * no ORDER BY, so the choice among duplicates is SQLite's.
     */
    public static VSmartIdeaPadItem getIdeaPadItemBySyncId(int sync_id) {
        openDatabase();

        String[] cols = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_CONTENT, COL_IS_DELETED,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        String[] selectionArgs = new String[]{Integer.toString(sync_id)};

        Cursor cursor = select(TABLE_IDEA_PAD, cols, COL_SYNC_ID + "=? AND " + COL_IS_DELETED + "=0", selectionArgs, null);

        VSmartIdeaPadItem item = null;
        int id;
        int userId;
        String content;
        Date dateCreated = null;
        Date dateModified = null;
        boolean deleted;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(cursor.getColumnIndex(COL_ID));
            sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
            userId = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
            content = cursor.getString(cursor.getColumnIndex(COL_CONTENT));
            deleted = (cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1);

            try {
                dateCreated = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_CREATED)));
                dateModified = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_MODIFIED)));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            item = new VSmartIdeaPadItem(id, sync_id, userId, content, dateCreated,
                    dateModified, deleted);

        }
        cursor.close();
        closeDatabase();

        return item;
    }

    /**
     * Returns one user's non-deleted entries, most recently modified first. The DESC sort works on
     * the stored text because the pattern is fixed-width; entries with equal timestamps come out
     * in no set order.
     */
    public static ArrayList<VSmartIdeaPadItem> getAllIdeaPadItems(int userId) {
        openDatabase();

        ArrayList<VSmartIdeaPadItem> items = new ArrayList<VSmartIdeaPadItem>();

        String[] cols = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_CONTENT, COL_IS_DELETED,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        String selection = COL_IS_DELETED + " = 0 AND "+COL_USER_ID+" = " + userId;

        Cursor cursor = select(TABLE_IDEA_PAD, cols, selection, null,
                COL_DATE_MODIFIED+" DESC");

        VSmartIdeaPadItem item;
        int id;
        int sync_id;
        int userIdCol;
        String content;
        Date dateCreated = null;
        Date dateModified = null;
        boolean deleted;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                // Reset per row so that a failed parse cannot reuse the previous entry's dates.
                dateCreated = null;
                dateModified = null;
                id = cursor.getInt(cursor.getColumnIndex(COL_ID));
                sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
                userIdCol = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
                content = cursor.getString(cursor.getColumnIndex(COL_CONTENT));
                deleted = (cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1);

                try {
                    dateCreated = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_CREATED)));
                    dateModified = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_MODIFIED)));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                item = new VSmartIdeaPadItem(id, sync_id, userIdCol, content, dateCreated,
                        dateModified, deleted);

                items.add(item);

            } while (cursor.moveToNext());

        }
        cursor.close();
        closeDatabase();

        return items;
    }

    /**
     * Lists non-deleted entries that still hold sync_id -1 for all users, sorted by content
     * ignoring case. Callers that want one user's entries must filter on getUser_id themselves.
     */
    public static ArrayList<VSmartIdeaPadItem> getNewIdeaPadItems() {
        openDatabase();

        ArrayList<VSmartIdeaPadItem> items = new ArrayList<VSmartIdeaPadItem>();

        String[] cols = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_CONTENT, COL_IS_DELETED,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        String selection = COL_IS_DELETED + " = 0 AND " + COL_SYNC_ID
                + " = -1 ";

        Cursor cursor = select(TABLE_IDEA_PAD, cols, selection, null,
                COL_CONTENT + " COLLATE NOCASE ASC");

        VSmartIdeaPadItem item;
        int id;
        int sync_id;
        int userIdCol;
        String content;
        Date dateCreated = null;
        Date dateModified = null;
        boolean deleted;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                dateCreated = null;
                dateModified = null;
                id = cursor.getInt(cursor.getColumnIndex(COL_ID));
                sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
                userIdCol = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
                content = cursor.getString(cursor.getColumnIndex(COL_CONTENT));
                deleted = (cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1);

                try {
                    dateCreated = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_CREATED)));
                    dateModified = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_MODIFIED)));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                item = new VSmartIdeaPadItem(id, sync_id, userIdCol, content, dateCreated,
                        dateModified, deleted);

                items.add(item);

            } while (cursor.moveToNext());

        }
        cursor.close();
        closeDatabase();

        return items;
    }

    /**
     * Lists soft-deleted entries of all users, sorted by content ignoring case. These are the only
     * rows with is_deleted 1 that any getter in this class returns.
     */
    public static ArrayList<VSmartIdeaPadItem> getDeletedIdeaPadItems() {
        openDatabase();

        ArrayList<VSmartIdeaPadItem> items = new ArrayList<VSmartIdeaPadItem>();

        String[] cols = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_CONTENT, COL_IS_DELETED,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        String selection = COL_IS_DELETED + " = 1";

        Cursor cursor = select(TABLE_IDEA_PAD, cols, selection, null,
                COL_CONTENT + " COLLATE NOCASE ASC");

        VSmartIdeaPadItem item;
        int id;
        int sync_id;
        int userIdCol;
        String content;
        Date dateCreated = null;
        Date dateModified = null;
        boolean deleted;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                dateCreated = null;
                dateModified = null;
                id = cursor.getInt(cursor.getColumnIndex(COL_ID));
                sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
                userIdCol = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
                content = cursor.getString(cursor.getColumnIndex(COL_CONTENT));
                deleted = (cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1);

                try {
                    dateCreated = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_CREATED)));
                    dateModified = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_MODIFIED)));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                item = new VSmartIdeaPadItem(id, sync_id, userIdCol, content, dateCreated,
                        dateModified, deleted);

                items.add(item);

            } while (cursor.moveToNext());

        }
        cursor.close();
        closeDatabase();

        return items;
    }

    /**
     * Hard delete of every entry of every user; removing the rows also frees their content values,
     * so the same text can be inserted again.
     */
    public static void deleteAll() {
        openDatabase();
        executeSQL("delete from "+TABLE_IDEA_PAD);
        closeDatabase();
    }
}
