/*
 * Stores text entries tied to a book, with book name, book id, content, path, page, chapter and
 * book-chapter id, in one SQLite table, and answers lookups by book name, content or book-chapter
 * id. bulkInsert writes a whole list in one transaction with a single compiled statement.
 * InsertEncylopedicEntry adds one entry only when isExist finds no row with the same book name and
 * content. Reads, deletes and existence checks build their WHERE clauses by concatenation, passing
 * each text value through escape.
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

import org.velvalio.vibereader.model.EncyclopediaModel;

public class EncyclopediaDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {

    private static final String TABLE_NAME = "Table_encyclopedia";
    private static final String COL_ID = "_id";
    private static final String COL_BOOKNAME = "bookname";
    private static final String COL_BOOKID = "bookId";
    private static final String COL_CONTENT = "content";
    private static final String COL_PATH = "path";
    private static final String COL_PAGE = "page_no";
    private static final String COL_CHAPTER = "chapter_no";
    private static final String COL_BOOKCHAPTERID = "bookchapterid";
    private static final String COL_ENCYLOPEDIA_ID = "ency_id";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All seven value columns are NOT NULL, so an entry with any null field cannot be stored.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_BOOKID + " VARCHAR NOT NULL , "
                + COL_BOOKNAME + " TEXT NOT NULL, "
                + COL_CONTENT + " TEXT NOT NULL, "
                + COL_PATH + " TEXT NOT NULL, "
                + COL_PAGE + " TEXT NOT NULL , "
                + COL_CHAPTER + " TEXT NOT NULL , "
                + COL_BOOKCHAPTERID + " TEXT NOT NULL"
                +");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards the table and every stored entry.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /* Doubles single quotes so the value can sit inside a quoted SQL literal */
    private static String escape(String value) {
        // String.valueOf maps null to the text null, and a quote is doubled, so O'Brien becomes
        // O''Brien.
        return String.valueOf(value).replace("'", "''");
    }

    public static boolean bulkInsert(ArrayList<EncyclopediaModel> EncyclopediaArrayList) {
        Log.d("TEST", "[EncyclopediaDB : bulkInsert]");
        // Seven placeholders in the listed column order; the bindString indexes below must follow
        // it, from 1 for book name to 7 for book-chapter id.
        String sql = "INSERT OR REPLACE INTO " + TABLE_NAME + " ("
                + COL_BOOKNAME + "," + COL_BOOKID + "," + COL_CONTENT + "," + COL_PATH + "," + COL_PAGE + "," + COL_CHAPTER
                + "," + COL_BOOKCHAPTERID + ")" + " VALUES(?,?,?,?,?,?,?)";
        Log.d("TEST", "[EncyclopediaDB : bulkInsert] sql : " + sql);
        try {

            SQLiteDatabase db = getVibeReaderDB();
            // beginTransactionNonExclusive is only available from API 11; older devices fall back
            // to an exclusive transaction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                db.beginTransactionNonExclusive();
            } else {
                db.beginTransaction();
            }
            SQLiteStatement stmt = null;
            try {
            // One compiled statement is reused for every entry, and clearBindings resets all seven
            // parameters between rows.
            stmt = db.compileStatement(sql);
            for (EncyclopediaModel apuntacionesModel : EncyclopediaArrayList) {
                // A null field makes bindString throw, which skips setTransactionSuccessful, rolls
                // back every row of the list and makes the method return false.
                stmt.bindString(1, apuntacionesModel.getBookname());
                stmt.bindString(2, apuntacionesModel.getBookUUID());
                stmt.bindString(3, apuntacionesModel.getText());
                stmt.bindString(4, apuntacionesModel.getHref());
                stmt.bindString(5, apuntacionesModel.getPageNo());
                stmt.bindString(6, apuntacionesModel.getChapter());
                stmt.bindString(7, apuntacionesModel.getBookChapterId());
                stmt.execute();
                stmt.clearBindings();

            }
            // Reached only after the whole loop; endTransaction in the finally block then commits,
            // or rolls back when this line was not reached.
            db.setTransactionSuccessful();
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
                db.endTransaction();
            }
            return true;
        } catch (Exception e) {
            Log.d("TEST", "[EncyclopediaDB : bulkInsert] Exception " + e.getMessage());
        }
        return false;
    }

    public static void InsertEncylopedicEntry(EncyclopediaModel encyclopediaModel) {
        // Duplicates are judged by book name and content together, so identical text in two
        // different books is stored twice.
        if (!isExist(encyclopediaModel.getBookname(), encyclopediaModel.getText())) {
            ContentValues values = new ContentValues();
            values.put(COL_BOOKNAME, encyclopediaModel.getBookname());
            values.put(COL_BOOKID, encyclopediaModel.getBookUUID());
            values.put(COL_CONTENT, encyclopediaModel.getText());
            values.put(COL_PATH, encyclopediaModel.getHref());
            values.put(COL_PAGE, encyclopediaModel.getPageNo());
            values.put(COL_CHAPTER, encyclopediaModel.getChapter());
            values.put(COL_BOOKCHAPTERID, encyclopediaModel.getBookChapterId());

            insert(TABLE_NAME, values);
        }
    }
    /**
     * Returns every entry for the book in no set order, since there is no ORDER BY; the list is
     * empty when nothing matches, and the method returns null only when an SQLiteException is
     * caught.
     */
    public static ArrayList<EncyclopediaModel> getAllEncylopediaByBookname(String bookname) {
        Log.d("TEST", "[EncyclopediaDB : getAllActiveDashBoard] ");
        ArrayList<EncyclopediaModel> arrayList = new ArrayList<>();
        String sql = "select * from " + TABLE_NAME
                + " where "+ COL_BOOKNAME +" ='"+escape(bookname)+"' ;";
        Cursor cursor = null;
        try {
            cursor = selectRawQuery(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String id = cursor.getString(cursor.getColumnIndex(COL_ID));
                    String bookId = cursor.getString(cursor.getColumnIndex(COL_BOOKID));
                    String bookName = cursor.getString(cursor.getColumnIndex(COL_BOOKNAME));
                    String content = cursor.getString(cursor.getColumnIndex(COL_CONTENT));
                    String path = cursor.getString(cursor.getColumnIndex(COL_PATH));
                    String page_no = cursor.getString(cursor.getColumnIndex(COL_PAGE));
                    String chapter_no = cursor.getString(cursor.getColumnIndex(COL_CHAPTER));
                    String bookchapterid = cursor.getString(cursor.getColumnIndex(COL_BOOKCHAPTERID));

                    Log.d("TEST", "id : " + id + "bookId : " + bookId+ " bookName: " + bookName
                            + " content " + content +
                            " path " + path + " path " + path + " bookchapterid " + bookchapterid + " chapter : "+chapter_no);

                    // _id is read as a string and parsed back to an int, and the model gets the
                    // bookname argument, which the where clause makes equal to the stored name.
                    EncyclopediaModel model = new EncyclopediaModel(Integer.parseInt(id), bookname, bookId, chapter_no,page_no,path,content,bookchapterid);
                    arrayList.add(model);

                } while (cursor.moveToNext());

            }

            return arrayList;
        } catch (SQLiteException e) {
            Log.d("TEST", "[EncyclopediaDB : getAllActiveDashBoard] Exception " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean deleteByBookname(String bookname) {
        // Same delete as deleteAllByBookname, but it returns the helper's boolean result.
        return delete(TABLE_NAME, COL_BOOKNAME + "= '" + escape(bookname) + "'", null);
    }

    public static long getSize() {
        try {
            String sql = "SELECT * FROM " + TABLE_NAME + " ;";
            // Counts every row in the table; an exception also yields 0, the same as an empty
            // table.
            return getCount(sql);
        } catch (Exception e) {
            Log.d("TEST", "[EncyclopediaDB : getSize] Exception " + e.getMessage());
        }
        return 0;
    }

    public static boolean isExist(String bookname,String text) {
        // Both values must match exactly, and SQLite's default text comparison is case-sensitive,
        // so Atlas and atlas count as different books.
        String exists = "SELECT * FROM " + TABLE_NAME + " where "+ COL_BOOKNAME + "='"+escape(bookname)+"' AND " +
                COL_CONTENT + "= '"+ escape(text)+"' ;";
        return getCount(exists) > 0;
    }

    public static boolean isBookChapterIdExist(String bookchapterid) {
        String exists = "SELECT * FROM " + TABLE_NAME + " where "+ COL_BOOKCHAPTERID + "='"+escape(bookchapterid)+"' ;";
        // The result comes only from the row count: any matching row gives true, none gives false.
        boolean exist = (getCount(exists) > 0);
        if(exist) {
            Log.d("TEST", "[EncyclopediaDB : getSize] isBookChapterIdExist false");
            return true;
        }else{
            Log.d("TEST", "[EncyclopediaDB : getSize] isBookChapterIdExist true");
            return false;
        }
    }

    public static void deleteAllByBookname(String bookname) {
        // Removes every entry for the book without reporting whether the delete succeeded.
        delete(TABLE_NAME, COL_BOOKNAME + "= '" + escape(bookname)+"'", null);
    }
}
