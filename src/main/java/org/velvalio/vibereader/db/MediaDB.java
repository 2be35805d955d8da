/*
 * Stores audio or video references found in books in one SQLite table, one row per media item,
 * holding book id, book name, type, media id, path, title, chapter and page as text. Items are
 * added in bulk through a single compiled INSERT OR REPLACE inside a transaction, or one at a time
 * after a lookup by book name and title. Lookups, counts and deletes select by book name. They
 * build SQL with values quoted by escapeSql, and all static methods use helpers inherited from
 * VibeReaderDB.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import org.velvalio.vibereader.model.MediaModel;

public class MediaDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {
    public MediaDB() {
    }

    public void onCreate(SQLiteDatabase db) {
        // Each column apart from the generated id is TEXT NOT NULL, so every model field must be
        // non-null to be stored.
        db.execSQL("CREATE TABLE Table_media (media_id INTEGER PRIMARY KEY AUTOINCREMENT, media_bookId TEXT NOT NULL, media_bookName TEXT NOT NULL, media_mediaType TEXT NOT NULL, media_mediaId TEXT NOT NULL, media_path TEXT NOT NULL, media_title TEXT NOT NULL, media_chapter TEXT NOT NULL, media_page TEXT NOT NULL);");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the media table with all its rows.
        db.execSQL("DROP TABLE IF EXISTS Table_media");
    }

    /**
     * Must equal the table name used literally in the CREATE and DROP statements.
     */
    private static final String TABLE_NAME = "Table_media";

    private static final String COL_ID = "media_id";
    private static final String COL_BOOKNAME = "media_bookName";
    private static final String COL_BOOKID = "media_bookId";
    private static final String COL_MEDIA_ID = "media_mediaId";
    private static final String COL_PATH = "media_path";
    private static final String COL_TITLE = "media_title";
    private static final String COL_CHAPTER = "media_chapter";
    private static final String COL_PAGE = "media_page";
    private static final String COL_TYPE = "media_mediaType";

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: O'Hara becomes O''Hara inside the quoted literal; null stays null and is
        // appended as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns true once all rows are executed and committed, or false if any exception occurs, in
     * which case the finally block rolls the batch back. An empty list commits nothing and returns
     * true. No id is bound, so each execution adds a new row.
     */
    public static boolean bulkInsert(ArrayList<MediaModel> objects) {
        Log.d("TEST", "[" + MediaDB.class.getSimpleName() + " : " + new Exception().getStackTrace()[0].getMethodName() + "]");
        StringBuilder sbQuery = new StringBuilder();
        // The column order sets the bind indexes 1 to 8 in the loop; reordering one without the
        // other stores values in the wrong columns.
        sbQuery.append("INSERT OR REPLACE INTO ")
                .append(TABLE_NAME).append(" (")
                .append(COL_BOOKID).append(",")
                .append(COL_BOOKNAME).append(" ,")
                .append(COL_TYPE).append(",")
                .append(COL_MEDIA_ID).append(",")
                .append(COL_PATH).append(",")
                .append(COL_TITLE).append(",")
                .append(COL_CHAPTER).append(",")
                .append(COL_PAGE).append(")")
                .append(" VALUES(?,?,?,?,?,?,?,?)");
        Log.d("TEST", "[" + MediaDB.class.getSimpleName() + " : " + new Exception().getStackTrace()[0].getMethodName() + "] sql : " + sbQuery.toString());
        SQLiteDatabase db = null;
        SQLiteStatement stmt = null;
        boolean inTransaction = false;
        try {
            db = getVibeReaderDB();
            // The IMMEDIATE form is used where the platform provides it (Honeycomb onward), and
            // the exclusive form otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                db.beginTransactionNonExclusive();
            else db.beginTransaction();
            inTransaction = true;
            // One compiled statement is rebound and executed for each item.
            stmt = db.compileStatement(sbQuery.toString());
            for (MediaModel mediaModel : objects) {

                // A null getter result makes bindString throw, which aborts the loop and rolls
                // back every row of this call.
                stmt.bindString(1, mediaModel.getBookUUID());
                stmt.bindString(2, mediaModel.getBookname());
                stmt.bindString(3, mediaModel.getMediaType());
                stmt.bindString(4, mediaModel.getMediaId());
                stmt.bindString(5, mediaModel.getMediaPath());
                stmt.bindString(6, mediaModel.getMediaTitle());
                stmt.bindString(7, mediaModel.getChapter());
                stmt.bindString(8, mediaModel.getPage());
                stmt.execute();
                // Clears the previous row's parameters; all eight are bound again before the next
                // execute.
                stmt.clearBindings();
            }
            db.setTransactionSuccessful();
            // Cleared before ending so that the finally block does not end the committed
            // transaction a second time.
            inTransaction = false;
            db.endTransaction();
            return true;
        } catch (Exception e) {
            Log.d("TEST", "[" + MediaDB.class.getSimpleName() + " : " + new Exception().getStackTrace()[0].getMethodName() + "] Exception " + e.getMessage());
            return false;
        } finally {
            if (stmt != null) stmt.close();
            // On failure the flag is still true, so the transaction ends here without being marked
            // successful and nothing from the batch is kept; the statement is closed first.
            if (inTransaction) db.endTransaction();
        }
    }

    /**
     * Inserts only when no row has this book name and title; type, path and id play no part in the
     * check, and the check and the insert are not atomic.
     */
    public static void InserMediaEntry(MediaModel mediaModel) {
        if (!isExist(mediaModel.getBookname(), mediaModel.getMediaTitle())) {
            ContentValues values = new ContentValues();
            values.put(COL_BOOKNAME, mediaModel.getBookname());
            values.put(COL_BOOKID, mediaModel.getBookUUID());
            values.put(COL_TYPE, mediaModel.getMediaType());
            values.put(COL_MEDIA_ID, mediaModel.getMediaId());
            values.put(COL_PATH, mediaModel.getMediaPath());
            values.put(COL_TITLE, mediaModel.getMediaTitle());
            values.put(COL_CHAPTER, mediaModel.getChapter());
            values.put(COL_PAGE, mediaModel.getPage());
            insert(TABLE_NAME, values);
        }
    }


    /**
     * Exact match on both book name and title; more than zero rows means it exists.
     */
    public static boolean isExist(String bookName, String title) {
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM ").append(TABLE_NAME).append(" where ")
                .append(COL_BOOKNAME).append("='")
                .append(escapeSql(bookName)).append("' AND ")
                .append(COL_TITLE).append("= '")
                .append(escapeSql(title)).append("' ;");
        return getCount(sbQuery.toString()) > 0;
    }

    /**
     * Gives an empty list for a book with no media and null after a SQLiteException.
     */
    public static ArrayList<MediaModel> getAllMediaByBookname(String bookname) {
        Log.d("TEST", "[MediaDB : getAllActiveDashBoard] ");

        ArrayList<MediaModel> data = new ArrayList<>();

        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(TABLE_NAME).append(" where ").append(COL_BOOKNAME).append(" ='").append(escapeSql(bookname)).append("' ;");
        Cursor cursor = null;
        try {

            cursor = selectRawQuery(sb.toString());
            // The count check is needed because the do-while reads a row before testing
            // moveToNext.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String id = cursor.getString(cursor.getColumnIndex(COL_ID));
                    // The value from the book-id column is held in bookName and becomes the
                    // model's third constructor argument.
                    String bookName = cursor.getString(cursor.getColumnIndex(COL_BOOKID));
                    String bookNameDB = cursor.getString(cursor.getColumnIndex(COL_BOOKNAME));
                    String type = cursor.getString(cursor.getColumnIndex(COL_TYPE));
                    String mediaId = cursor.getString(cursor.getColumnIndex(COL_MEDIA_ID));
                    String path = cursor.getString(cursor.getColumnIndex(COL_PATH));
                    String mediaTitle = cursor.getString(cursor.getColumnIndex(COL_TITLE));
                    String chapter = cursor.getString(cursor.getColumnIndex(COL_CHAPTER));
                    String page = cursor.getString(cursor.getColumnIndex(COL_PAGE));
                    Log.d("TEST", "id : " + id + "bookId : " + bookName + " bookName: " + bookNameDB + " type : " + type + " mediaId " + mediaId + " path " + path + " mediaTitle : " + mediaTitle);

                    // The requested bookname is used for the model's name field; bookNameDB is
                    // only logged.
                    MediaModel mediaModel = new MediaModel(Integer.parseInt(id), bookname, bookName, chapter, page, type, mediaId, path, mediaTitle);
                    data.add(mediaModel);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            Log.d("TEST", "[MediaDB : getAllActiveDashBoard] Exception " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return data;
    }

    /**
     * Returns the inherited delete's result for the inline-quoted condition, with no bound
     * arguments.
     */
    public static boolean deleteAllByBookname(String bookname) {
        StringBuilder sb = new StringBuilder();
        sb.append(COL_BOOKNAME).append("= '").append(escapeSql(bookname)).append("'");
        return delete(TABLE_NAME, sb.toString(), null);
    }

    /**
     * Any exception while counting is logged and reported as 0, which cannot be told apart from an
     * empty table.
     */
    public static long getSize() {
        try {
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT * FROM ").append(TABLE_NAME).append(" ;");
            return getCount(sbQuery.toString());
        } catch (Exception e) {
            Log.d("TEST", "[" + MediaDB.class.getSimpleName() + " : " + new Exception().getStackTrace()[0].getMethodName() + "] Exception " + e.getMessage());
            return 0;
        }
    }

    /**
     * True when at least one media row exists for the book, whatever its title.
     */
    public static boolean isExist(String bookname) {
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM ").append(TABLE_NAME).append(" where ")
                .append(COL_BOOKNAME).append("='")
                .append(escapeSql(bookname)).append("';");
        return getCount(sbQuery.toString()) > 0;
    }


    /**
     * Empties this table through the inherited clear.
     */
    public static void clear() {
        clear(TABLE_NAME);
    }

}
