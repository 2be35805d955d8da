/*
 * Stores each user's textbook exercises in one SQLite table and answers lookups against it.
 * bulkInsert writes a batch inside one transaction and keys each row by a unique id built from the
 * book id, the href fragment and the user id. updateExerciseFlagOpen, getExerciseChaptername and
 * isExercisecodeCorrect use that same key to mark an exercise opened, read its chapter name or
 * check its password. Listing filters by book id and the profile's user, while deletion and the
 * existence check match by book name. Every value placed inside a quoted SQL literal passes
 * through escape first.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.ExerciseModel;

/**
 * Implements the table's create and upgrade callbacks and exposes static helpers that callers use
 * without an instance.
 */
public class TextbookExerciseDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {
	private static final String TAG = "TextbookExerciseDB";
	private static final String TABLE_NAME = "Table_textbookExercise";
	private static final String COL_ID = "_id";
	private static final String COL_USERID = "userID";
	private static final String COL_BOOK_UNIQUE_ID = "bookUniqueId";
	private static final String COL_BOOKID = "bookId";
	private static final String COL_BOOKNAME = "bookname";
	private static final String COL_HREF = "href";
	private static final String COL_TOTAL_ITEM = "totalItem";
	private static final String COL_EXER_ID = "exerId";
	private static final String COL_EXER_TITLE = "exerTitle";
	private static final String COL_EXER_CHAPTERNAME = "exerChapterName";
	private static final String COL_EXER_PASSWORD = "exerPassword";
	private static final String COL_IS_OPENED = "isOpened";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE constraint on bookUniqueId is what lets INSERT OR REPLACE in bulkInsert
		// overwrite an existing exercise instead of adding a second row; every column, including
		// totalItem and isOpened, is stored as text.
		String sql = "CREATE TABLE " + TABLE_NAME + " ("
				+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_USERID + " TEXT NOT NULL, "
				+ COL_BOOK_UNIQUE_ID + " TEXT NOT NULL UNIQUE, "
				+ COL_BOOKID + " TEXT NOT NULL, "
				+ COL_BOOKNAME + " TEXT NOT NULL, "
				+ COL_HREF + " TEXT NOT NULL, "
				+ COL_TOTAL_ITEM + " TEXT NOT NULL, "
				+ COL_EXER_ID + " TEXT NOT NULL, "
				+ COL_EXER_TITLE + " TEXT NOT NULL, "
				+ COL_EXER_CHAPTERNAME + " TEXT NOT NULL, "
				+ COL_EXER_PASSWORD + " TEXT NOT NULL, "
				+ COL_IS_OPENED + " TEXT NOT NULL);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is only dropped here and not recreated, so stored exercises are discarded on a
		// version change.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
	}
	
	/**
	 * Insert all exercise models in one batch update
	 * 
	 * @param c context of the calling activity
	 * @param models array list of exercise models
	 * @param uid id of the user owning the exercises
	 * @return true if all are successfully inserted. false if an error occurs.
	 */
	public static boolean bulkInsert(Context c,
			ArrayList<ExerciseModel> models, String uid) {
		Log.d(TAG, "[" + TAG + " : bulkInsert]");
		// The eleven placeholders follow this column order, so the bind indices 1 to 11 below must
		// match it. On a bookUniqueId conflict, SQLite deletes the old row and inserts a new one,
		// which gives it a new _id and takes isOpened from the incoming model.
		String insertSql = "INSERT OR REPLACE INTO " + TABLE_NAME + " ("
				+ COL_USERID + ","
				+ COL_BOOK_UNIQUE_ID + ","
				+ COL_BOOKID + ","
				+ COL_BOOKNAME + " ,"
				+ COL_HREF + ","
				+ COL_TOTAL_ITEM + ","
				+ COL_EXER_ID + ","
				+ COL_EXER_TITLE + ","
				+ COL_EXER_CHAPTERNAME + ","
				+ COL_EXER_PASSWORD + ","
				+ COL_IS_OPENED + ") VALUES(?,?,?,?,?,?,?,?,?,?,?)";
		Log.d(TAG, "[" + TAG + " : bulkInsert] sql : " + insertSql);
		try {
			SQLiteDatabase database = getVibeReaderDB();
			// beginTransactionNonExclusive exists only from Honeycomb (API 11), so older devices
			// fall back to the exclusive beginTransaction.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				database.beginTransactionNonExclusive();
			} else {
				database.beginTransaction();
			}

			SQLiteStatement stmt = null;
			try {
			// The statement is compiled once and rebound for each model, so the SQL is parsed only
			// once per batch.
			stmt = database.compileStatement(insertSql);
			for (ExerciseModel model : models) {
				// Only the text between the first and second '#' is used; an href without one
				// uses the whole href. Example: book id "B12", href "ch1.xhtml#ex3", uid "42"
				// gives "B12-ex3-42".
				String[] temphref = model.getHref().split("#");
				// Two models with the same book id and fragment for the same user produce the same
				// key, so the later one replaces the earlier one.
				String unique_id = model.getBookId() + "-" + (temphref.length > 1 ? temphref[1] : model.getHref()) + "-" + uid;
				Log.d("TESTEXER", "BOOK UNIQUE ID: >>>>>>>>>> " + unique_id);
				// bindString rejects null, so a null field on any model throws, skips
				// setTransactionSuccessful, and makes the method return false with the whole batch
				// rolled back.
				stmt.bindString(1, uid);
				stmt.bindString(2, unique_id);
				stmt.bindString(3, model.getBookId());
				stmt.bindString(4, model.getBookTitle());
				stmt.bindString(5, model.getHref());
				stmt.bindString(6, model.getTotal_items());
				stmt.bindString(7, model.getExerid());
				stmt.bindString(8, model.getTitle());
				stmt.bindString(9, model.getChapterName());
				stmt.bindString(10, model.getPassword());
				// Stored as the text "1" or "0"; getAllExercisesByBookname reads it back by
				// comparing with "1".
				String opened = (model.isOpened())? "1" : "0";
				stmt.bindString(11, opened);
				stmt.execute();
				stmt.clearBindings();
			}

			// This line is reached only after every row has executed; without it, endTransaction
			// rolls back all the inserts.
			database.setTransactionSuccessful();
			} finally {
				if (stmt != null) {
					stmt.close();
				}
				// Running in finally means the statement is closed and the transaction ended even
				// when an insert throws.
				database.endTransaction();
			}

		} catch (Exception e) {
			Log.d(TAG, "[" + TAG + " : bulkInsert] Exception "
					+ e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * exercodeID is compared with bookUniqueId, the key built in bulkInsert, not with exerId. The
	 * method returns whatever the inherited update reports.
	 */
	public static boolean updateExerciseFlagOpen(String exercodeID) {
		ContentValues cv = new ContentValues();
		cv.put(COL_IS_OPENED, "1");
		openDatabase();
		boolean isSuccess = update(TABLE_NAME, cv, COL_BOOK_UNIQUE_ID + "=?", new String[]{exercodeID});
		closeDatabase();
		return isSuccess;
	}
	
	/**
	 * Returns "" when no row has this key; because the column is UNIQUE, at most one row can
	 * match.
	 */
	public static String getExerciseChaptername(String bookunique_id) {
		String chaptername = "";
		String sql = "select * from " + TABLE_NAME + " where " + COL_BOOK_UNIQUE_ID + "='"
				+ escape(bookunique_id) + "'";
		Log.d("TESTEXER", sql);
		openDatabase();
		Cursor cursor = select(sql);
		Log.d("TESTEXER", "CURSOR COUNT: " + cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			chaptername = cursor.getString(cursor.getColumnIndex(COL_EXER_CHAPTERNAME));
		}
		cursor.close();
		closeDatabase();
		return chaptername;
	}
	
	/**
	 * True only when a single row has both this key and exactly this password; SQLite's default
	 * text comparison is case-sensitive.
	 */
	public static boolean isExercisecodeCorrect(String bookunique_id, String code) {
		boolean isFound = false;
		String sql = "select * from " + TABLE_NAME + " where " + COL_BOOK_UNIQUE_ID + "='"
				+ escape(bookunique_id) + "' and " + COL_EXER_PASSWORD + "='" + escape(code) + "'";
		openDatabase();
		Cursor cursor = select(sql);
		if (cursor != null && cursor.getCount() > 0) {
			isFound = true;
		}
		cursor.close();
		closeDatabase();
		return isFound;
	}

	/**
	 * Retrieve list of exercises of the given book for the current user.
	 * @param context context used to read the user profile
	 * @param book_id id of the book
	 * @return the list of exercises, or null if a database error occurs
	 */
	public static ArrayList<ExerciseModel> getAllExercisesByBookname(
			Context context, String book_id) {
		Log.d("TEST", "[TextbookExerciseDB : getAllActiveDashBoard] ");
		VibeVSmartProfile mProfile = new VibeVSmartProfile(context);
		ArrayList<ExerciseModel> list = new ArrayList<ExerciseModel>();
		// Rows are matched by bookId rather than by name, and the user id comes from the profile
		// built above.
		String sql = "select * from " + TABLE_NAME + " where " + COL_BOOKID
				+ "='" + escape(book_id) + "' and " + COL_USERID + "='"
				+ escape(mProfile.getUserID()) + "'";
		Cursor mCursor = null;
		try {
			openDatabase();
			mCursor = selectRawQuery(sql);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				do {
					String id = mCursor.getString(mCursor.getColumnIndex(COL_ID));
					String exerid = mCursor.getString(mCursor.getColumnIndex(COL_EXER_ID));
					String bookId = mCursor.getString(mCursor.getColumnIndex(COL_BOOKID));
					String bookName = mCursor.getString(mCursor.getColumnIndex(COL_BOOKNAME));
					String href = mCursor.getString(mCursor.getColumnIndex(COL_HREF));
					String totalItem = mCursor.getString(mCursor.getColumnIndex(COL_TOTAL_ITEM));
					String exerName = mCursor.getString(mCursor.getColumnIndex(COL_EXER_TITLE));
					String chaptername = mCursor.getString(mCursor.getColumnIndex(COL_EXER_CHAPTERNAME));
					String exercode = mCursor.getString(mCursor.getColumnIndex(COL_EXER_PASSWORD));
					String temp_opened = mCursor.getString(mCursor.getColumnIndex(COL_IS_OPENED));
					// Any value other than "1" (compared without regard to case) is treated as not
					// opened.
					boolean isOpened = (temp_opened.equalsIgnoreCase("1"))? true : false;

					Log.d("TEST", "id : " + id + "bookId : " + bookId
							+ " bookName: " + bookName + " href : " + href
							+ " totalItem " + totalItem + " exerName : "
							+ exerName);
					list.add(new ExerciseModel(exerid, href, exerName, chaptername, totalItem, bookName,
							bookId, exercode, isOpened));
				} while (mCursor.moveToNext());
			}
		} catch (SQLiteException e) {
			Log.d("TEST", "[TextbookExerciseDB : getAllActiveDashBoard] Exception "
					+ e.getMessage());
			// A SQLiteException yields null, while a query with no matching rows yields an empty
			// list; finally closes the cursor and the database on both paths.
			return null;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			closeDatabase();
		}
		return list;
	}
	
	public static boolean deleteAllByBookname(String book_name) {
		// Matches on bookname alone, so it removes that title's exercises for every user.
		final String where = COL_BOOKNAME + " = '" + escape(book_name) + "'";
		return delete(TABLE_NAME, where, null);
	}

	/**
	 * Find the size of the table
	 * 
	 * @return number of rows in the table. 0 if an error occurs
	 */
	public static long getSize() {
		try {
			final String statement = "SELECT * FROM " + TABLE_NAME + " ;";
			// Any exception while counting is logged and reported as 0, the same result as an
			// empty table.
			return getCount(statement);
		} catch (Exception e) {
			// Exception occurred
			Log.d("TEST", "[" + TAG + " : getSize] Exception "
					+ e.getMessage());
		}

		return 0;
	}
	
	public static boolean isExist(String bookName, String userId) {
		final String statement = "SELECT * FROM " + TABLE_NAME
				+ " where " + COL_BOOKNAME + "='" + escape(bookName) + "' AND "
				+ COL_USERID + " = '" + escape(userId) + "' ;";
		// True when this user has at least one exercise stored under this book name.
		return (getCount(statement) > 0);
	}

	/**
	 * Escapes single quotes so the value can be placed inside a quoted SQL literal.
	 */
	private static String escape(Object value) {
		// Example: O'Neil becomes O''Neil. Because of String.valueOf, a null value becomes the
		// text "null".
		return String.valueOf(value).replace("'", "''");
	}
}
