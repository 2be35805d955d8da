/*
 * Stores per-user tags in the SQLite table user_tags and maps rows to and from VSmartUserTag
 * objects. Table creation and upgrade run through the IVibeReaderTable callbacks. The static
 * methods serve the rest of the app, and each one brackets its work with openDatabase and
 * closeDatabase from VibeReaderDB. Deletion is soft: is_deleted is set to 1 and date_modified is
 * refreshed, and every lookup except getDeletedUserTags filters on is_deleted = 0. Every read and
 * write except deleteAll is scoped by user_id, so a tag id or sync id held by another user is
 * neither read nor changed by these calls.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.VSmartUserTag;

public class VSmartDefaultAvatarsDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {
    private static final String TABLE_USER_TAGS = "user_tags";
    private static final String COL_ID = "_id";
    private static final String COL_SYNC_ID = "sync_id";
    private static final String COL_NAME = "name";
    private static final String COL_DATE_CREATED = "date_created";
    private static final String COL_DATE_MODIFIED = "date_modified";
    private static final String COL_IS_DELETED = "is_deleted";
    private static final String COL_USER_ID = "user_id";

    /**
     * Dates are stored as fixed-width text with the largest unit first, so comparing or sorting
     * the strings gives the same order as the instants. The same pattern must be used for writing
     * and parsing, or reads fall into the parse-failure path and yield null dates.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(SQLiteDatabase db) {
        createUserTagTable(db);
    }

    private void createUserTagTable(SQLiteDatabase db) {
        // sync_id and user_id are NOT NULL with no default, so every insert must supply them.
        // is_deleted holds 0 or 1, and both dates hold text in the format pattern. There is no
        // unique constraint on name, so the only thing keeping a user's names distinct is the
        // lookup in insertUserTag.
        db.execSQL("CREATE TABLE " + TABLE_USER_TAGS
                + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                   + COL_SYNC_ID + " INTEGER NOT NULL, "
                                                   + COL_USER_ID + " INTEGER NOT NULL, "
                                                   + COL_NAME + " VARCHAR NOT NULL, "
                                                   + COL_IS_DELETED + " INTEGER NOT NULL, "
                                                   + COL_DATE_CREATED + " VARCHAR NOT NULL, "
                                                   + COL_DATE_MODIFIED + " VARCHAR NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeUserTagTable(db);
    }

    private void upgradeUserTagTable(SQLiteDatabase db) {
        // Only drops the table and does not recreate it here, so all stored tags are lost on any
        // version change, whatever oldVersion and newVersion are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_TAGS);
    }

    /**
     * Returns the _id of the row for this tag. If the same user already has a non-deleted tag with
     * exactly this name, that row's id is returned and nothing is written; otherwise a new row is
     * inserted and insert's result is returned. The name match uses SQLite's default = comparison,
     * which is case-sensitive, so "Work" and "work" become two rows even though the lists sort
     * them side by side.
     */
    public static long insertUserTag(VSmartUserTag item) {
        openDatabase();

        // An existing, non-deleted tag with the same name is reused
        VSmartUserTag temp = getUserTag(item.getName(), item.getUser_id());

        if (temp != null)
            return temp.getId();
        else {
            ContentValues args = new ContentValues();
            args.put(COL_SYNC_ID, item.getSync_id());
            args.put(COL_USER_ID, item.getUser_id());
            args.put(COL_NAME, item.getName());
            // ContentValues stores the boolean as 1 or 0, which is what the is_deleted = 0 and
            // is_deleted = 1 filters below rely on.
            args.put(COL_IS_DELETED, item.isDeleted());
            // Both dates come from the item; a null date throws here before anything is written.
            args.put(COL_DATE_CREATED,
                    format.format(item.getDate_created()));
            args.put(COL_DATE_MODIFIED,
                    format.format(item.getDate_modified()));

            long id = insert(TABLE_USER_TAGS, args);
            closeDatabase();
            return id;
        }
    }

    /**
     * Overwrites every column of the row whose _id is item.getId() and whose user_id is
     * item.getUser_id(), so a tag id held under another user is left untouched. date_modified is
     * set to the current time rather than the item's value. date_created is rewritten from the
     * item and must be non-null. Passing isDeleted false also clears an earlier soft delete.
     */
    public static boolean updateUserTag(VSmartUserTag item) {
        openDatabase();
        ContentValues args = new ContentValues();
        args.put(COL_SYNC_ID, item.getSync_id());
        args.put(COL_USER_ID, item.getUser_id());
        args.put(COL_NAME, item.getName());
        args.put(COL_IS_DELETED, item.isDeleted());
        args.put(COL_DATE_CREATED,
                format.format(item.getDate_created()));
        args.put(COL_DATE_MODIFIED,
                format.format(new Date()));

        boolean res = update(TABLE_USER_TAGS, args, COL_ID + "=? AND "+COL_USER_ID+" = " + item.getUser_id(), new String[]{Integer.toString(item.getId())});
        closeDatabase();
        return res;
    }

    /**
     * Soft-deletes by _id within one user. The row stays in the table with is_deleted 1 and a
     * fresh date_modified, so it drops out of the normal lookups and appears in
     * getDeletedUserTags. Calling this again on an already deleted row only refreshes
     * date_modified.
     */
    public static boolean deleteUserTag(int id, int user_id) {
        openDatabase();
        ContentValues args = new ContentValues();
        args.put(COL_IS_DELETED, 1);
        args.put(COL_DATE_MODIFIED,
                format.format(new Date()));

        boolean res = update(TABLE_USER_TAGS, args, COL_ID + "=?  AND "+COL_USER_ID+" = " + user_id, new String[]{Integer.toString(id)});
        closeDatabase();
        return res;
    }

    /**
     * Same soft delete, but keyed on sync_id. Every row of this user with that sync_id is marked,
     * so passing -1 would flag all of the user's tags still holding -1 at once.
     */
    public static boolean deleteUserTagBySyncId(int sync_id, int user_id) {
        openDatabase();
        ContentValues args = new ContentValues();
        args.put(COL_IS_DELETED, 1);
        args.put(COL_DATE_MODIFIED,
                format.format(new Date()));

        boolean res = update(TABLE_USER_TAGS, args, COL_SYNC_ID + "=? AND "+COL_USER_ID+" = " + user_id, new String[]{Integer.toString(sync_id)});
        closeDatabase();
        return res;
    }

    /**
     * Returns the first non-deleted tag of this user whose name equals the given text, or null
     * when none matches. There is no ORDER BY, so which row counts as first among duplicates is
     * left to SQLite.
     */
    public static VSmartUserTag getUserTag(String name, int user_id) {
        openDatabase();

        String[] cols = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_IS_DELETED,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        String selection = COL_NAME + " = ? AND " + COL_IS_DELETED
                + " = 0 AND "+COL_USER_ID+" = " + user_id;

        // String.valueOf turns a null name into the text "null", so a null argument matches a tag
        // literally named that instead of reaching the query as a null binding.
        String[] selectionArgs = new String[]{String.valueOf(name)};

        Cursor cursor = select(TABLE_USER_TAGS, cols, selection, selectionArgs,
                null);

        VSmartUserTag item = null;
        int id;
        int sync_id;
        int userId;
        String tagName;
        Date dateCreated = null;
        Date dateModified = null;
        boolean deleted;

        // Only the first row is read. Columns are looked up by name with getColumnIndex, so the
        // result does not depend on the order of cols.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(cursor.getColumnIndex(COL_ID));
            sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
            userId = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
            tagName = cursor.getString(cursor.getColumnIndex(COL_NAME));
            deleted = (cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1);

            // If either date fails to parse, the exception is printed and the tag is still built.
            // dateCreated is parsed first, so a bad date_modified leaves dateCreated set and
            // dateModified null, while a bad date_created leaves both null.
            try {
                dateCreated = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_CREATED)));
                dateModified = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_MODIFIED)));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            item = new VSmartUserTag(id, sync_id, userId, tagName, dateCreated, dateModified, deleted);

        }
        cursor.close();
        closeDatabase();

        return item;
    }

    /**
     * Looks up a non-deleted tag by its local _id within one user; a soft-deleted id, or an id
     * belonging to another user, gives null. The parameter id is reassigned from the row, which
     * holds the same value.
     */
    public static VSmartUserTag getUserTag(int id, int user_id) {
        openDatabase();

        String[] cols = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_IS_DELETED,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        String selection = COL_ID + "=? AND " + COL_IS_DELETED
                + " = 0 AND "+COL_USER_ID+" = " + user_id;

        String[] selectionArgs = new String[]{Long.toString(id)};

        Cursor cursor = select(TABLE_USER_TAGS, cols, selection, selectionArgs,
                null);

        VSmartUserTag item = null;
        int sync_id;
        int userId;
        String name;
        Date dateCreated = null;
        Date dateModified = null;
        boolean deleted;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(cursor.getColumnIndex(COL_ID));
            sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
            userId = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
            name = cursor.getString(cursor.getColumnIndex(COL_NAME));
            deleted = (cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1);

            try {
                dateCreated = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_CREATED)));
                dateModified = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_MODIFIED)));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            item = new VSmartUserTag(id, sync_id, userId, name, dateCreated, dateModified, deleted);

        }
        cursor.close();
        closeDatabase();

        return item;
    }

    /**
     * Looks up a non-deleted tag of this user by sync_id and returns the first match or null. The
     * sync_id parameter is overwritten with the row's value before the object is built.
     */
    public static VSmartUserTag getUserTagBySyncId(int sync_id, int user_id) {
        openDatabase();

        String[] cols = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_IS_DELETED,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        String selection = COL_SYNC_ID + "=? AND " + COL_IS_DELETED
                + "=0 AND "+COL_USER_ID+" = " + user_id;

        String[] selectionArgs = new String[]{Integer.toString(sync_id)};

        Cursor cursor = select(TABLE_USER_TAGS, cols, selection, selectionArgs,
                null);

        VSmartUserTag item = null;
        int id;
        int userId;
        String name;
        Date dateCreated = null;
        Date dateModified = null;
        boolean deleted;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getInt(cursor.getColumnIndex(COL_ID));
            sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
            userId = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
            name = cursor.getString(cursor.getColumnIndex(COL_NAME));
            deleted = (cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1);

            try {
                dateCreated = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_CREATED)));
                dateModified = format.parse(cursor.getString(cursor
                        .getColumnIndex(COL_DATE_MODIFIED)));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            item = new VSmartUserTag(id, sync_id, userId, name, dateCreated, dateModified, deleted);

        }
        cursor.close();
        closeDatabase();

        return item;
    }

    /**
     * Returns all non-deleted tags of one user, sorted by name ignoring case, so "apple", "Banana"
     * and "cherry" come out in that order. When there are no rows, the result is an empty list
     * rather than null.
     */
    public static ArrayList<VSmartUserTag> getAllUserTags(int userId) {
        openDatabase();

        ArrayList<VSmartUserTag> items = new ArrayList<VSmartUserTag>();

        String[] cols = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_IS_DELETED,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        String selection = COL_IS_DELETED + "=0 AND "+COL_USER_ID+" = " + userId;

        Cursor cursor = select(TABLE_USER_TAGS, cols, selection, null,
                COL_NAME+" COLLATE NOCASE ASC");

        VSmartUserTag item;
        int id;
        int sync_id;
        int userIdCol;
        String name;
        Date dateCreated = null;
        Date dateModified = null;
        boolean deleted;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                // Reset on each row so that a parse failure leaves this row's dates null instead
                // of carrying over the previous row's values.
                dateCreated = null;
                dateModified = null;
                id = cursor.getInt(cursor.getColumnIndex(COL_ID));
                sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
                userIdCol = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
                name = cursor.getString(cursor.getColumnIndex(COL_NAME));
                deleted = (cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1);

                try {
                    dateCreated = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_CREATED)));
                    dateModified = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_MODIFIED)));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                item = new VSmartUserTag(id, sync_id, userIdCol, name, dateCreated, dateModified, deleted);

                items.add(item);

            } while (cursor.moveToNext());

        }
        cursor.close();
        closeDatabase();

        return items;
    }

    /**
     * Lists this user's non-deleted tags whose sync_id is still -1, sorted by name ignoring case.
     * A tag leaves this list once updateUserTag writes another sync_id or the tag is soft-deleted.
     */
    public static ArrayList<VSmartUserTag> getNewUserTags(int userId) {
        openDatabase();

        ArrayList<VSmartUserTag> items = new ArrayList<VSmartUserTag>();

        String[] cols = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_IS_DELETED,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        String selection = COL_IS_DELETED + " = 0 AND " + COL_SYNC_ID
                + " = -1 AND "+COL_USER_ID+" = " + userId;

        Cursor cursor = select(TABLE_USER_TAGS, cols, selection, null,
                COL_NAME + " COLLATE NOCASE ASC");

        VSmartUserTag item;
        int id;
        int sync_id;
        int userIdCol;
        String name;
        Date dateCreated = null;
        Date dateModified = null;
        boolean deleted;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                // Per-row reset, so one bad date string cannot leak into the next tag.
                dateCreated = null;
                dateModified = null;
                id = cursor.getInt(cursor.getColumnIndex(COL_ID));
                sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
                userIdCol = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
                name = cursor.getString(cursor.getColumnIndex(COL_NAME));
                deleted = (cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1);

                try {
                    dateCreated = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_CREATED)));
                    dateModified = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_MODIFIED)));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                item = new VSmartUserTag(id, sync_id, userIdCol, name, dateCreated, dateModified, deleted);

                items.add(item);

            } while (cursor.moveToNext());

        }
        cursor.close();
        closeDatabase();

        return items;
    }

    /**
     * Lists only this user's soft-deleted tags, sorted by name ignoring case; no other getter in
     * this class returns these rows. They stay in the table until deleteAll removes them.
     */
    public static ArrayList<VSmartUserTag> getDeletedUserTags(int userId) {
        openDatabase();

        ArrayList<VSmartUserTag> items = new ArrayList<VSmartUserTag>();

        String[] cols = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_IS_DELETED,
                COL_DATE_CREATED, COL_DATE_MODIFIED};

        String selection = COL_IS_DELETED + " = 1 AND "+COL_USER_ID+" = " + userId;

        Cursor cursor = select(TABLE_USER_TAGS, cols, selection, null,
                COL_NAME+" COLLATE NOCASE ASC");

        VSmartUserTag item;
        int id;
        int sync_id;
        int userIdCol;
        String name;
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
                name = cursor.getString(cursor.getColumnIndex(COL_NAME));
                deleted = (cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1);

                try {
                    dateCreated = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_CREATED)));
                    dateModified = format.parse(cursor.getString(cursor
                            .getColumnIndex(COL_DATE_MODIFIED)));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                item = new VSmartUserTag(id, sync_id, userIdCol, name, dateCreated, dateModified, deleted);

                items.add(item);

            } while (cursor.moveToNext());

        }
        cursor.close();
        closeDatabase();

        return items;
    }

    /**
     * Hard delete that removes every row of every user, whether flagged or not, unlike the per-row
     * methods that only set is_deleted. The table remains, and SQLite keeps its AUTOINCREMENT
     * counter, so new ids continue above the old ones.
     */
    public static void deleteAll() {
        openDatabase();
        executeSQL("delete from "+TABLE_USER_TAGS);
        closeDatabase();
    }
}
