/*
 * A SQLite store for stream notifications, held in one table whose names come from NotifDBSchema.
 * insertData writes a row, getNotifs reads the rows not flagged deleted with the newest first, and
 * deleteData removes every row for a group and subgroup pair. The static ordinal method is a
 * number-formatting helper that uses none of the database.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class NotifDBHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Stream_Notifications.db";
    private static final String TAG = "NotifDBHelper";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * _id is INTEGER PRIMARY KEY, so SQLite fills it with the row id. The other four columns are
     * integers, and is_deleted holds 0 or 1.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + NotifDBSchema.Entry.TABLE_NAME + " (" +
             NotifDBSchema.Entry._ID + " INTEGER PRIMARY KEY," +
             NotifDBSchema.Entry.COLUMN_ENTRY_ID + INT_TYPE + COMMA_SEP +
             NotifDBSchema.Entry.COLUMN_GROUP_ID + INT_TYPE + COMMA_SEP +
             NotifDBSchema.Entry.COLUMN_SUBGROUP_ID + INT_TYPE + COMMA_SEP +
            NotifDBSchema.Entry.COLUMN_IS_DELETED + INT_TYPE +
             " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + NotifDBSchema.Entry.TABLE_NAME;

    private int existId;

    public NotifDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override   public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * A version change drops the table and builds it again, so all stored notifications are lost.
     */
    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    public void insertData(Notif notif) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();

        values.put(NotifDBSchema.Entry.COLUMN_ENTRY_ID, notif.getId());
        values.put(NotifDBSchema.Entry.COLUMN_GROUP_ID, notif.getGroupID());
        values.put(NotifDBSchema.Entry.COLUMN_SUBGROUP_ID, notif.getSubgroupID());
        // The boolean is stored as 1 or 0 so that getNotifs can filter with is_deleted = 0.
        values.put(NotifDBSchema.Entry.COLUMN_IS_DELETED, (notif.isDeleted()) ? 1 : 0);
        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert(NotifDBSchema.Entry.TABLE_NAME, null, values);

        // insert returns -1 when it fails. That value is only logged here, and the caller gets no
        // signal.
        Log.d(TAG, "insertData newRowId: " + newRowId);

    }

    /**
     * Rows come back in descending _id order, so the most recently inserted comes first.
     */
    public ArrayList<Notif> getNotifs() {
        // Gets the data repository in write mode
        ArrayList<Notif> notifs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + NotifDBSchema.Entry.TABLE_NAME +
                " WHERE " + NotifDBSchema.Entry.COLUMN_IS_DELETED + " = " + "0"
                + " ORDER BY " + NotifDBSchema.Entry._ID + " DESC", null);

        // With no matching rows, moveToFirst returns false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Notif notif = new Notif();
                // The Notif id is the local _id row key, not the stored id column. Only the id,
                // group and subgroup are set on each Notif.
                notif.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                notif.setGroupID(cursor.getInt(cursor.getColumnIndex(NotifDBSchema
                        .Entry
                        .COLUMN_GROUP_ID)));
                notif.setSubgroupID(cursor.getInt(cursor.getColumnIndex(NotifDBSchema
                        .Entry
                        .COLUMN_SUBGROUP_ID)));
                notifs.add(notif);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return notifs;
    }

    /**
     * Deletes every row with both this group id and subgroup id, with values bound to the ?
     * placeholders in order. It returns true only if at least one row was removed.
     */
    public boolean deleteData(int groupID, int subGroupID) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        // Define 'where' part of query.
        String whereClause = NotifDBSchema.Entry.COLUMN_GROUP_ID + " =? AND " +
                NotifDBSchema.Entry.COLUMN_SUBGROUP_ID + " =?";
        // Specify arguments in placeholder order.
        String[] whereArgs = {String.valueOf(groupID), String.valueOf(subGroupID)};

        int delCount = db.delete(NotifDBSchema.Entry.TABLE_NAME, whereClause, whereArgs);

        Log.d(TAG, "deleteData count: " + delCount);

        if(delCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Adds an English ordinal suffix. 11, 12 and 13 modulo 100 always take "th", and other numbers
     * take a suffix from their last digit. For example, 21 gives "21st", 112 gives "112th" and 103
     * gives "103rd". A negative i gives a negative index and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String ordinal(int i) {
        String[] sufixes = new String[] { "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th" };
        switch (i % 100) {
            case 11:
            case 12:
            case 13:
                return i + "th";
            default:
                return i + sufixes[i % 10];

        }
    }

}
