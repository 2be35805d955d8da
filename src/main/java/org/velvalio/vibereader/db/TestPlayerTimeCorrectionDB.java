/*
 * Persists, for a given user and test, the seconds remaining, an expiry value and a JSON payload.
 * Most methods call openDatabase, run one statement through inherited helpers, and then call
 * closeDatabase. Failures are caught and logged, and the method returns -1, null or false; update
 * has no such catch. Rows are found either by their generated id or by the user and test pair. The
 * schema does not stop duplicate pairs, so getId takes the last matching row, deleteTimeCorrection
 * removes the first, and getAllTimeCorrectionTestID returns them all.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.velvalio.vibereader.model.TestPlayerTimeCorrection;

public class TestPlayerTimeCorrectionDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {
    /**
     * Table and column names are shared by the schema string and every query below, so renaming
     * one renames it everywhere.
     */
    private static final String TABLE_TIME_REMAIN = "testplayer_time_remain";
    private static final String COL_ID = "_id";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_TEST_ID = "test_id";
    private static final String COL_TIME_REMAINING = "time_remain";
    private static final String COL_EXPRITED_DATE = "date_expires";
    private static final String COL_JSON_DATA = "json_data";

    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createUserTagTable(sqLiteDatabase);
    }

    private void createUserTagTable(SQLiteDatabase db) {
        // All columns are NOT NULL. The expiry is stored as INTEGER and read back with getLong,
        // and SQLite gives the VARCHAR column text affinity.
        db.execSQL("CREATE TABLE " + TABLE_TIME_REMAIN
                + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TEST_ID + " INTEGER NOT NULL, "
                + COL_USER_ID + " INTEGER NOT NULL, "
                + COL_TIME_REMAINING + " INTEGER NOT NULL, "
                + COL_JSON_DATA + " VARCHAR NOT NULL, "
                + COL_EXPRITED_DATE + " INTEGER NOT NULL);");
    }

    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        upgradeUserTagTable(sqLiteDatabase);
    }

    private void upgradeUserTagTable(SQLiteDatabase db) {
        // An upgrade discards every saved time record along with the table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIME_REMAIN);
    }

    /**
     * Returns the new row's id as reported by the inherited insert, or -1 if an exception escapes
     * it.
     */
    public long insert(TestPlayerTimeCorrection testPlayerTimeCorrection) {
        try {

            openDatabase();
            ContentValues values = new ContentValues();
            values.put(COL_TEST_ID, testPlayerTimeCorrection.getTestId());
            values.put(COL_USER_ID, testPlayerTimeCorrection.getUserId());
            values.put(COL_TIME_REMAINING, testPlayerTimeCorrection.getSecRemaining());
            values.put(COL_EXPRITED_DATE, testPlayerTimeCorrection.getDateExpires());
            values.put(COL_JSON_DATA, testPlayerTimeCorrection.getJsonData());

            // No id is supplied, so AUTOINCREMENT assigns it; that id is what getItemCorrection
            // and delete(long) expect.
            long resultID = insert(TABLE_TIME_REMAIN, values);
            closeDatabase();
            Log.d("tomas", "--id--" + resultID);

            return resultID;

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("tomas", "--id-->" + -1);

            return -1;
        }

    }

    /**
     * Selects by primary key, so there is at most one row; it returns null when nothing matches or
     * on any error.
     */
    public TestPlayerTimeCorrection getItemCorrection(long id) {
        try {
            TestPlayerTimeCorrection testPlayerTimeCorrection = null;

            openDatabase();
            StringBuilder sbQuery = new StringBuilder();
            // The id is a long appended as digits, so it needs no quoting.
            sbQuery.append("Select * from ")
                    .append(TABLE_TIME_REMAIN)
                    .append(" where ").append(COL_ID)
                    .append(" = ").append(id);
            Cursor cursor = select(sbQuery.toString());
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToLast()) {

                    long idData = cursor.getLong(cursor.getColumnIndex(COL_ID));
                    long userId = cursor.getLong(cursor.getColumnIndex(COL_USER_ID));
                    long testId = cursor.getLong(cursor.getColumnIndex(COL_TEST_ID));
                    long timeRemaining = cursor.getLong(cursor.getColumnIndex(COL_TIME_REMAINING));
                    long ddateExpire = cursor.getLong(cursor.getColumnIndex(COL_EXPRITED_DATE));
                    String data = cursor.getString(cursor.getColumnIndex(COL_JSON_DATA));

                    testPlayerTimeCorrection = new TestPlayerTimeCorrection(idData, userId, testId, timeRemaining, ddateExpire, data);
                    // Both are released before the early return, because the cleanup after the if
                    // block is not reached on this path.
                    cursor.close();
                    closeDatabase();
                    return testPlayerTimeCorrection;
                }
            }
            if (cursor != null) cursor.close();

            closeDatabase();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("tomas", "--error--");
            Log.d("tomas", "error : " + e.getMessage());
        }
        return null;
    }

    /**
     * Takes only the first row the query returns for the user and test and deletes it by id, so
     * any further rows for the same pair remain.
     */
    public void deleteTimeCorrection(TestPlayerTimeCorrection testPlayerTimeCorrection) {
        try {

            openDatabase();
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("Select * from ")
                    .append(TABLE_TIME_REMAIN)
                    .append(" where ").append(COL_USER_ID)
                    .append(" = ").append(testPlayerTimeCorrection.getUserId())
                    .append(" and ").append(COL_TEST_ID)
                    .append(" = ").append(testPlayerTimeCorrection.getTestId());
            Cursor cursor = select(sbQuery.toString());
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                long getId = cursor.getLong(cursor.getColumnIndex(COL_ID));
                Log.d("tomas", "getId :  " + getId);
                // delete(long) opens and closes the database itself, so it runs between this
                // method's open and close while the cursor is still open.
                delete(getId);
            }
            if (cursor != null) cursor.close();
            closeDatabase();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("tomas", "--error--");
            Log.d("tomas", "error : " + e.getMessage());
        }
    }

    /**
     * Returns the id of the last matching row, or -1 when there is none or an error occurs;
     * AUTOINCREMENT ids start at 1, so -1 never collides with a real id.
     */
    public long getId(TestPlayerTimeCorrection testPlayerTimeCorrection) {
        try {

            openDatabase();
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("Select * from ")
                    .append(TABLE_TIME_REMAIN)
                    .append(" where ").append(COL_USER_ID)
                    .append(" = ").append(testPlayerTimeCorrection.getUserId())
                    .append(" and ").append(COL_TEST_ID)
                    .append(" = ").append(testPlayerTimeCorrection.getTestId());
            Cursor cursor = select(sbQuery.toString());
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToLast()) {
                long getId = cursor.getLong(cursor.getColumnIndex(COL_ID));
                Log.d("tomas", "getId :  " + getId);
                cursor.close();
                closeDatabase();
                return getId;
            }
            if (cursor != null) cursor.close();
            closeDatabase();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("tomas", "--error--");
            Log.d("tomas", "error : " + e.getMessage());
        }
        return -1;
    }


    /**
     * Returns every row for the model's user and test, for example a list of two when two records
     * exist for user 5 and test 9. When no row matches, it returns null rather than an empty list,
     * and it also returns null on any exception.
     */
    public List<TestPlayerTimeCorrection> getAllTimeCorrectionTestID(TestPlayerTimeCorrection testPlayerTimeCorrection) {
        try {
            openDatabase();
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("Select * from ")
                    .append(TABLE_TIME_REMAIN)
                    .append(" where ").append(COL_USER_ID)
                    .append(" = ").append(testPlayerTimeCorrection.getUserId())
                    .append(" and ").append(COL_TEST_ID)
                    .append(" = ").append(testPlayerTimeCorrection.getTestId());

            List<TestPlayerTimeCorrection> data = null;
            Cursor cursor = select(sbQuery.toString());
            if (cursor != null && cursor.getCount() > 0) {

                Log.d("tomas", "------cursor size --(" + cursor.getColumnCount() + ")------------");
                Log.d("tomas", "------cursor size --(" + cursor.getColumnCount() + ")------------");
                Log.d("tomas", "------cursor size --(" + cursor.getColumnCount() + ")------------");

                TestPlayerTimeCorrection timeCorrection;
                data = new ArrayList<>();
                // Counts rows only for the log lines; it does not affect the result.
                int position = 0;
                // The cursor starts before the first row, so moveToNext visits every row
                while (cursor.moveToNext()) {
                    long idData = cursor.getLong(cursor.getColumnIndex(COL_ID));
                    long userId = cursor.getLong(cursor.getColumnIndex(COL_USER_ID));
                    long testId = cursor.getLong(cursor.getColumnIndex(COL_TEST_ID));
                    long timeRemaining = cursor.getLong(cursor.getColumnIndex(COL_TIME_REMAINING));
                    long ddateExpire = cursor.getLong(cursor.getColumnIndex(COL_EXPRITED_DATE));
                    String data2 = cursor.getString(cursor.getColumnIndex(COL_JSON_DATA));

                    Log.d("tomas", "------extracting data--(" + position + ")------------");
                    Log.d("tomas", "id :" + idData);
                    Log.d("tomas", "use_id :" + userId);
                    Log.d("tomas", "secRemaining :" + timeRemaining);
                    Log.d("tomas", "dateExpires :" + ddateExpire);

                    timeCorrection = new TestPlayerTimeCorrection(idData, userId, testId, timeRemaining, ddateExpire, data2);
                    data.add(timeCorrection);
                    position++;
                }
            } else {
                Log.d("tomas", "------cursor size --(empty)------------");
                Log.d("tomas", "------cursor size --(empty)------------");
                Log.d("tomas", "------cursor size --(empty)------------");
            }
            cursor.close();
            closeDatabase();
            return data;
        } catch (Exception e) {
            Log.d("tomas", "------error------------");
            Log.d("tomas", "------error------------");
            Log.d("tomas", "------error------------");
            Log.d("tomas", "error : " + e.getMessage());
            Log.d("tomas", "error : " + e.getMessage());
            Log.d("tomas", "error : " + e.getMessage());
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Matches the row only when id, user and test all agree, so the model must carry the id read
     * from the table. It returns the inherited update's result. With no try/catch here, exceptions
     * from the helpers reach the caller.
     */
    public static boolean update(TestPlayerTimeCorrection testPlayerTimeCorrection) {
        openDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_TEST_ID, testPlayerTimeCorrection.getTestId());
        values.put(COL_USER_ID, testPlayerTimeCorrection.getUserId());
        values.put(COL_TIME_REMAINING, testPlayerTimeCorrection.getSecRemaining());
        values.put(COL_EXPRITED_DATE, testPlayerTimeCorrection.getDateExpires());
        values.put(COL_JSON_DATA, testPlayerTimeCorrection.getJsonData());

        // updating row
        boolean result = update(TABLE_TIME_REMAIN, values, COL_ID + "=?" + " AND " + COL_USER_ID + " = ?" + " AND " + COL_TEST_ID + " = ?",
                new String[]{Long.toString(testPlayerTimeCorrection.getId()), Long.toString(testPlayerTimeCorrection.getUserId()), Long.toString(testPlayerTimeCorrection.getTestId())});
        closeDatabase();
        return result;
    }

    // Deleting single TimeCorrection Response
    public boolean delete(long timeCorrection) {
        try {

            openDatabase();
            // The id is passed as a bound argument instead of being concatenated; the boolean
            // comes from the inherited delete.
            boolean result = delete(TABLE_TIME_REMAIN, COL_ID + "=?", new String[]{Long.toString(timeCorrection)});
            Log.d("tomas", "------result-----" + result);
            Log.d("tomas", "------result-----" + result);
            Log.d("tomas", "------result-----" + result);
            closeDatabase();
            return result;

        } catch (Exception e) {

            e.printStackTrace();
            Log.d("tomas", "------error-----");
            Log.d("tomas", "------error-----");
            Log.d("tomas", "------error-----");
            Log.d("tomas", "------error-----" + e.getMessage());
            Log.d("tomas", "------error-----" + e.getMessage());
            Log.d("tomas", "------error-----" + e.getMessage());

            // Any exception is logged and reported as false, the same as a delete that removed
            // nothing.
            return false;
        }
    }
}
