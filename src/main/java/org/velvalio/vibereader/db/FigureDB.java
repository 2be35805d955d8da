/*
 * Stores figures taken from books in one SQLite table, one row per figure, with book id, book
 * name, figure id, caption text, file path, base64 image data, chapter, page and orientation, all
 * kept as text. Rows are written either in bulk, through one compiled INSERT OR REPLACE run inside
 * a transaction, or one at a time through the inherited insert after a lookup by book name and
 * content. Reads, existence checks and deletes select rows by book name. They build SQL strings in
 * which each value is quoted through escapeSql. The IVibeReaderTable hooks create the schema, and
 * on upgrade they only drop it.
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

import org.velvalio.vibereader.model.FigureModel;

/**
 * The table hooks are instance methods, but all data access is static and goes through helpers
 * inherited from VibeReaderDB, so callers never need an instance to read or write figures.
 */
public class FigureDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {
    public FigureDB() {
    }

    public void onCreate(SQLiteDatabase db) {
        // Every column except the auto-increment id is TEXT NOT NULL, so a model that returns null
        // for any field cannot be stored; chapter and page are kept as text, not numbers.
        db.execSQL("CREATE TABLE Table_figure (figure_id INTEGER PRIMARY KEY AUTOINCREMENT, figure_bookId TEXT NOT NULL, figure_bookName TEXT NOT NULL, figure_figureId TEXT NOT NULL, figure_content TEXT NOT NULL, figure_figurePath TEXT NOT NULL, figure_base64 TEXT NOT NULL, figure_chapter TEXT NOT NULL, figure_page TEXT NOT NULL, figure_orientation TEXT NOT NULL);");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade keeps no data: existing figure rows are discarded together with the table.
        db.execSQL("DROP TABLE IF EXISTS Table_figure");
    }

    /**
     * Must match the table name written literally in the CREATE and DROP statements above.
     */
    private static final String TABLE_NAME = "Table_figure";

    /**
     * COL_ID is only ever read; writes never supply it, so SQLite assigns it.
     */
    private static final String COL_ID = "figure_id";
    private static final String COL_BOOKNAME = "figure_bookName";
    private static final String COL_FIGURE_ID = "figure_figureId";
    private static final String COL_CONTENT = "figure_content";
    private static final String COL_PATH = "figure_figurePath";
    private static final String COL_IMG_BASE64 = "figure_base64";
    private static final String COL_CHAPNO = "figure_chapter";
    private static final String COL_PAGENO = "figure_page";
    private static final String COL_ORIENTATION = "figure_orientation";
    private static final String COL_BOOKID = "figure_bookId";

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: a caption of it's becomes it''s, which SQLite reads back as it's; null is
        // returned unchanged, and StringBuilder then appends the four letters null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns true only when every row was executed and the transaction was committed. It returns
     * false after any exception, and then none of this call's rows persist. An empty list commits
     * an empty transaction and returns true. A null list throws at the first log line, before the
     * try. No id is bound, so each row is added under a new id.
     */
    public static boolean bulkInsert(ArrayList<FigureModel> objects) {
        Log.d("TOMAS", "VALUE bulkInsert " + objects.size());
        Log.d("TOMAS", "VALUE bulkInsert " + objects.size());
        Log.d("TOMAS", "VALUE bulkInsert " + objects.size());
        Log.d("TEST", "[" + FigureDB.class.getSimpleName() + " : " + new Exception().getStackTrace()[0].getMethodName() + "]");

        StringBuilder sbQuery = new StringBuilder();
        // Column order here fixes the bind indexes 1 to 9 used in the loop below, so the two must
        // change together.
        sbQuery.append("INSERT OR REPLACE INTO ")
                .append(TABLE_NAME).append(" (")
                .append(COL_BOOKID).append(",")
                .append(COL_BOOKNAME).append(" ,")
                .append(COL_FIGURE_ID).append(",")
                .append(COL_CONTENT).append(",")
                .append(COL_PATH).append(",")
                .append(COL_IMG_BASE64).append(",")
                .append(COL_CHAPNO).append(",")
                .append(COL_PAGENO).append(",")
                .append(COL_ORIENTATION).append(")")
                .append(" VALUES(?,?,?,?,?,?,?,?,?)");

        Log.d("TEST", "[" + FigureDB.class.getSimpleName() + " : " + new Exception().getStackTrace()[0].getMethodName() + "] sql : " + sbQuery.toString());

        SQLiteDatabase db = null;
        SQLiteStatement stmt = null;
        boolean inTransaction = false;
        try {
            db = getVibeReaderDB();
            // Honeycomb and later offer the non-exclusive (IMMEDIATE) form; older platforms only
            // have the exclusive beginTransaction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                db.beginTransactionNonExclusive();
            else db.beginTransaction();
            // Records that endTransaction is now owed, so the catch block knows whether to call
            // it.
            inTransaction = true;
            // Compiled once and reused for every row, rather than parsing the insert per figure.
            stmt = db.compileStatement(sbQuery.toString());
            for (FigureModel figureModel : objects) {

                // bindString rejects a null value with IllegalArgumentException, so one null field
                // aborts and rolls back the whole batch.
                stmt.bindString(1, figureModel.getBookUUID());
                stmt.bindString(2, figureModel.getBookname());
                stmt.bindString(3, figureModel.getImageId());
                stmt.bindString(4, figureModel.getTextContent());
                stmt.bindString(5, figureModel.getImagePath());
                stmt.bindString(6, figureModel.getImageBase64());
                stmt.bindString(7, figureModel.getChapNo());
                stmt.bindString(8, figureModel.getPageNo());
                stmt.bindString(9, figureModel.getIsLandscape());
                stmt.execute();
                // Resets the parameters between rows; all nine are bound again on the next pass.
                stmt.clearBindings();
            }
            db.setTransactionSuccessful();
            // Cleared before endTransaction so that, if ending throws, the catch does not end the
            // same transaction a second time.
            inTransaction = false;
            db.endTransaction();
            return true;
        } catch (Exception e) {
            // Ending without setTransactionSuccessful rolls back every row inserted so far in this
            // call.
            if (inTransaction) db.endTransaction();
            Log.d("TEST", "[" + FigureDB.class.getSimpleName() + " : " + new Exception().getStackTrace()[0].getMethodName() + "] Exception " + e.getMessage());
            return false;
        } finally {
            // Closed on success and failure alike; it stays null if compiling was never reached.
            if (stmt != null) stmt.close();
        }
    }

    /**
     * Skips the insert when a row already has the same book name and caption text; book id, figure
     * id and path are not compared. Example: two figures in one book with identical captions keep
     * only the first. The check and the insert are separate statements with no transaction around
     * them.
     */
    public static void InsertFigureEntry(FigureModel figureModel) {
        if (!isExist(figureModel.getBookname(), figureModel.getTextContent())) {
            ContentValues values = new ContentValues();
            values.put(COL_BOOKNAME, figureModel.getBookname());
            values.put(COL_BOOKID, figureModel.getBookUUID());
            values.put(COL_FIGURE_ID, figureModel.getImageId());
            values.put(COL_CONTENT, figureModel.getTextContent());
            values.put(COL_PATH, figureModel.getImagePath());
            values.put(COL_IMG_BASE64, figureModel.getImageBase64());
            values.put(COL_CHAPNO, figureModel.getChapNo());
            values.put(COL_PAGENO, figureModel.getPageNo());
            values.put(COL_ORIENTATION, figureModel.getIsLandscape());
            // The result of the inherited insert is discarded, so callers get no sign of success.
            insert(TABLE_NAME, values);
        }
    }


    /**
     * Exact string equality on both columns; a row count above zero means at least one match.
     */
    public static boolean isExist(String bookName, String content) {
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM ").append(TABLE_NAME).append(" where ")
                .append(COL_BOOKNAME).append("='")
                .append(escapeSql(bookName)).append("' AND ")
                .append(COL_CONTENT).append("= '")
                .append(escapeSql(content)).append("';");
        return getCount(sbQuery.toString()) > 0;
    }

    /**
     * Returns an empty list when the book has no figures and null on SQLiteException, so callers
     * must handle both.
     */
    public static ArrayList<FigureModel> getAllFigureByBookname(String bookname) {
        Log.d("TEST", "[FigureDB : getAllActiveDashBoard] ");

        ArrayList<FigureModel> data = new ArrayList<>();

        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(TABLE_NAME).append(" where ").append(COL_BOOKNAME).append(" ='").append(escapeSql(bookname)).append("' ;");
        Cursor cursor = null;
        try {

            cursor = selectRawQuery(sb.toString());
            // The count check keeps the do-while from reading a row that does not exist on an
            // empty cursor.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // The integer id is read as text and parsed below; getString on an INTEGER
                    // column yields its decimal digits.
                    String id = cursor.getString(cursor.getColumnIndex(COL_ID));
                    String bookNameDB = cursor.getString(cursor.getColumnIndex(COL_BOOKNAME));
                    String bookId = cursor.getString(cursor.getColumnIndex(COL_BOOKID));
                    String chapNo = cursor.getString(cursor.getColumnIndex(COL_CHAPNO));
                    String pageNo = cursor.getString(cursor.getColumnIndex(COL_PAGENO));
                    String isLand = cursor.getString(cursor.getColumnIndex(COL_ORIENTATION));
                    String figureId = cursor.getString(cursor.getColumnIndex(COL_FIGURE_ID));
                    String content = cursor.getString(cursor.getColumnIndex(COL_CONTENT));
                    String path = cursor.getString(cursor.getColumnIndex(COL_PATH));
                    String imageBase64 = cursor.getString(cursor.getColumnIndex(COL_IMG_BASE64));
                    Log.d("TEST", "id : " + id + "bookId : " + bookId + " bookName: " + bookNameDB + " figureId : " + figureId + " content " + content + " path : " + path);

                    // The model gets the requested book name, not bookNameDB, which only reaches
                    // the log line above.
                    FigureModel figureModel = new FigureModel(Integer.parseInt(id), bookname, bookId, chapNo, pageNo, isLand, figureId, path, imageBase64, content);
                    data.add(figureModel);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            Log.d("TEST", "[FigureDB : getAllActiveDashBoard] Exception " + e.getMessage());
            // Returning null rather than the partly filled list signals that the query itself
            // failed.
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return data;
    }

    /**
     * The name is quoted inline through escapeSql, and no bound arguments are passed; the return
     * value is whatever the inherited delete reports.
     */
    public static boolean deleteAllFiguresByBookname(String bookname) {
        StringBuilder sb = new StringBuilder();
        sb.append("WHERE ").append(COL_BOOKNAME).append("= '").append(escapeSql(bookname)).append("' ");
        return delete(TABLE_NAME, sb.toString(), null);
    }

    /**
     * Counts rows by passing a full SELECT to getCount; any exception is logged and yields 0, so 0
     * means either an empty table or a failed query.
     */
    public static long getSize() {
        try {
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT * FROM ").append(TABLE_NAME).append(" ;");
            return getCount(sbQuery.toString());
        } catch (Exception e) {
            Log.d("TEST", "[" + FigureDB.class.getSimpleName() + " : " + new Exception().getStackTrace()[0].getMethodName() + "] Exception " + e.getMessage());
            return 0;
        }

    }

    /**
     * Book-only overload: true if any figure at all is stored for that name.
     */
    public static boolean isExist(String bookname) {
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT * FROM ").append(TABLE_NAME).append(" where ")
                .append(COL_BOOKNAME).append("='")
                .append(escapeSql(bookname)).append("';");
        return getCount(sbQuery.toString()) > 0;
    }


    /**
     * Removes the book's figures and discards the delete result, so callers cannot tell whether
     * any row went.
     */
    public static void deleteAllByBookname(String bookName) {

        delete(TABLE_NAME, COL_BOOKNAME + "= '" + escapeSql(bookName) + "'", null);
    }

    /**
     * Delegates to the inherited clear with this table's name.
     */
    public static void clear() {
        clear(TABLE_NAME);
    }
}
