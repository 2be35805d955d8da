/*
 * Stores book categories in the BookCategory SQLite table; each row holds an autoincrement _id, a
 * cat_id and a name. onCreate and onUpgrade manage the schema. The static helpers read and change
 * rows through the select, insert, delete and clear methods inherited from VibeReaderDB. Rows that
 * are read back become Category objects whose list starts empty.
 */
package org.velvalio.vsmart.module.shelf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vsmart.module.shelf.model.Category;

public class BookCategoryDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {

	private static final String TABLE_NAME = "BookCategory";
	private static final String COL_ID = "_id";
	private static final String COL_CATEGORY_ID = "cat_id";
	private static final String COL_NAME = "name";

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_CATEGORY_ID
				+ " INTEGER NOT NULL, " + COL_NAME + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table so the old schema is discarded on a version change.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * Maps every row to a Category; a null cursor or zero rows gives an empty list, and the cursor
	 * is closed whenever it is not null.
	 */
	public static ArrayList<Category> getAllCategories() {

		ArrayList<Category> al = new ArrayList<Category>();

		Cursor c = select("SELECT * FROM " + TABLE_NAME + " ;");
		Log.d("TEST", "***** getAllCategories()");
		Log.d("TEST", "-------------------------------------------------------- 1");

		if (c != null)
			Log.d("TEST", "***** getAllCategories: " + c.getCount());

		if (c != null && c.getCount() > 0) {
			// The cursor must be moved onto the first row before reading; the count check above
			// guarantees that row exists, which the do-while relies on.
			c.moveToFirst();

			do {
				int id = c.getInt(c.getColumnIndex(COL_ID));
				int categoryId = c.getInt(c.getColumnIndex(COL_CATEGORY_ID));
				String name = c.getString(c.getColumnIndex(COL_NAME));

				Category cat = new Category(id, categoryId, name, new ArrayList<>());
				al.add(cat);

			} while (c.moveToNext());
		}
		if (c != null)
			c.close();

		return al;
	}

	public static ArrayList<Category> getAllCategoriesById(int cid) {

		ArrayList<Category> al = new ArrayList<Category>();

		Cursor c = select("SELECT * FROM " + TABLE_NAME + " ;");
		Log.d("TEST", "***** getAllCategories()");
		Log.d("TEST", "-------------------------------------------------------- 1");

		if (c != null)
			Log.d("TEST", "***** getAllCategories: " + c.getCount());

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();

			do {
				int id = c.getInt(c.getColumnIndex(COL_ID));
				int categoryId = c.getInt(c.getColumnIndex(COL_CATEGORY_ID));
				String name = c.getString(c.getColumnIndex(COL_NAME));

				Category cat = new Category(id, categoryId, name, new ArrayList<>());
				al.add(cat);

			} while (c.moveToNext());
		}
		if (c != null)
			c.close();

		return al;
	}

	public static long insertCategory(Context ctx, Category category) {
		Log.i("TEST", "INSERT CATEGORY");
		
		// _id is left out so AUTOINCREMENT assigns it; the method returns whatever the inherited
		// insert returns.
		ContentValues values = new ContentValues();
		values.put(COL_CATEGORY_ID, category.getCategoryId());
		values.put(COL_NAME, category.getName());

		return insert(TABLE_NAME, values);
	}

	public static boolean deleteAllCategories() {
		return delete(TABLE_NAME, "", null);
	}

	public static boolean deleteCategory(Category category) {
		// Matches on cat_id rather than _id, so every row sharing that category id is removed.
		return delete(TABLE_NAME, COL_CATEGORY_ID + "=?",
				new String[] { Long.toString(category.getCategoryId()) });
	}

	public static void clear() {
		clear(TABLE_NAME);
	}
}
