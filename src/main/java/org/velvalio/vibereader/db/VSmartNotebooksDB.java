/*
 * Keeps notebooks in the SQLite table "notebooks" and converts rows to and from VSmartNotebook
 * objects. Each static data method calls the inherited openDatabase, runs one insert, update or
 * select through the VibeReaderDB helpers, and then calls closeDatabase, so callers need no setup
 * of their own. Deleting is a soft delete: is_deleted is set to 1 and date_modified is set to now,
 * and only deleteAll removes rows. Dates are stored as text in the shared formatter's pattern and
 * parsed back on every read. A sync id of -1 marks a notebook as not yet synced.
 */
package org.velvalio.vibereader.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.VSmartNotebook;

/**
 * The schema hooks come through IVibeReaderTable's onCreate and onUpgrade and need an instance.
 * The data methods are static and work on the shared database opened by VibeReaderDB.
 */
public class VSmartNotebooksDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {
	private final static String TABLE_NOTEBOOK = "notebooks";

	/**
	 * Android's CursorAdapter expects the key column to be named "_id".
	 */
	private final static String COL_ID = "_id";
	/**
	 * Holds -1 for notebooks not yet synced (see getNewNotebooks). The BySyncID and BySyncId
	 * methods match rows on this column.
	 */
	private final static String COL_SYNC_ID = "sync_id";
	private final static String COL_USER_ID = "user_id";
	private final static String COL_NAME = "name";
	private final static String COL_BG_COLOR = "bg_color";
	private final static String COL_IS_DELETED = "is_deleted";
	private final static String COL_IS_SHARED = "is_shared";
	private final static String COL_DATE_CREATED = "date_created";
	private final static String COL_DATE_MODIFIED = "date_modified";

	/**
	 * Every read and write uses this one static instance. The pattern has fixed-width, zero-padded
	 * fields and runs from year down to second, so milliseconds are lost on write and the time
	 * zone is the device default. Because of that fixed width, text order equals time order, which
	 * is why "date_modified DESC" sorts correctly on a VARCHAR column.
	 */
	@SuppressLint("SimpleDateFormat")
	private final static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public void onCreate(SQLiteDatabase database) {
		createNotebookTable(database);
	}

	private void createNotebookTable(SQLiteDatabase database) {
		// Every column is NOT NULL, so an insert with a null name fails. Booleans are kept as
		// INTEGER 0 or 1, and dates as formatter text.
		database.execSQL("CREATE TABLE " + TABLE_NOTEBOOK + " (" + COL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_SYNC_ID + " INTEGER NOT NULL, "
				+ COL_USER_ID + " INTEGER NOT NULL, " + COL_NAME + " VARCHAR NOT NULL, "
				+ COL_BG_COLOR + " INTEGER NOT NULL, " + COL_IS_DELETED + " INTEGER NOT NULL, "
				+ COL_IS_SHARED + " INTEGER NOT NULL, " + COL_DATE_CREATED + " VARCHAR NOT NULL, "
				+ COL_DATE_MODIFIED + " VARCHAR NOT NULL);");
	}

	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		upgradeNotebookTable(database);
	}

	private void upgradeNotebookTable(SQLiteDatabase database) {
		// Only drops the table. Nothing in this method creates it again.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTEBOOK);
	}

	/**
	 * The notebook's own id is ignored and AUTOINCREMENT assigns a new one, which is the returned
	 * row id from VibeReaderDB.insert. Both dates must be non-null, because DateFormat.format
	 * throws on null.
	 */
	public static long insertNotebook(VSmartNotebook notebook) {
		openDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_SYNC_ID, notebook.getSync_id());
		values.put(COL_USER_ID, notebook.getUser_id());
		values.put(COL_NAME, notebook.getName());
		values.put(COL_BG_COLOR, notebook.getBg_color());
		// ContentValues stores a Boolean as 1 or 0, and the readers test for exactly 1.
		values.put(COL_IS_DELETED, notebook.isDeleted());
		values.put(COL_IS_SHARED, notebook.isShared());
		values.put(COL_DATE_CREATED, format.format(notebook.getDate_created()));
		values.put(COL_DATE_MODIFIED, format.format(notebook.getDate_modified()));

		long id = VibeReaderDB.insert(TABLE_NOTEBOOK, values);

		closeDatabase();

		return id;
	}

	/**
	 * Rewrites every column, sync id included, on the row whose _id equals notebook.getId(). The
	 * result is whatever VibeReaderDB.update reports.
	 */
	public static boolean updateNotebook(VSmartNotebook notebook) {
		openDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_SYNC_ID, notebook.getSync_id());
		values.put(COL_USER_ID, notebook.getUser_id());
		values.put(COL_NAME, notebook.getName());
		values.put(COL_BG_COLOR, notebook.getBg_color());
		values.put(COL_IS_DELETED, notebook.isDeleted());
		values.put(COL_IS_SHARED, notebook.isShared());
		values.put(COL_DATE_CREATED, format.format(notebook.getDate_created()));
		values.put(COL_DATE_MODIFIED, format.format(notebook.getDate_modified()));

		boolean success = VibeReaderDB.update(TABLE_NOTEBOOK, values, COL_ID + "=?", new String[]{Integer.toString(notebook.getId())});

		closeDatabase();

		return success;
	}

	/**
	 * Matches on sync_id, so every row that shares the notebook's sync id gets the same values.
	 * While the sync id is still -1, that is every unsynced row in the table, whatever its user.
	 */
	public static boolean updateNotebookBySyncID(VSmartNotebook notebook) {
		openDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_SYNC_ID, notebook.getSync_id());
		values.put(COL_USER_ID, notebook.getUser_id());
		values.put(COL_NAME, notebook.getName());
		values.put(COL_BG_COLOR, notebook.getBg_color());
		values.put(COL_IS_DELETED, notebook.isDeleted());
		values.put(COL_IS_SHARED, notebook.isShared());
		values.put(COL_DATE_CREATED, format.format(notebook.getDate_created()));
		values.put(COL_DATE_MODIFIED, format.format(notebook.getDate_modified()));

		boolean success = VibeReaderDB.update(TABLE_NOTEBOOK, values, COL_SYNC_ID + "=?", new String[]{Integer.toString(notebook.getSync_id())});

		closeDatabase();

		return success;
	}


	/**
	 * The row stays in the table and is only flagged. Stamping date_modified with now puts the row
	 * first in getDeletedNotebooks, which sorts newest first.
	 */
	public static boolean deleteNotebook(int notebook_id) {
		openDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_IS_DELETED, 1);
		Date date_modified = new Date();
		values.put(COL_DATE_MODIFIED, format.format(date_modified));

		boolean success = VibeReaderDB.update(TABLE_NOTEBOOK, values, COL_ID + "=?", new String[]{Integer.toString(notebook_id)});

		closeDatabase();

		return success;
	}
	
	/**
	 * Same soft delete as deleteNotebook, but it flags every row with this sync id.
	 */
	public static boolean deleteNotebookBySyncId(int sync_id) {
		openDatabase();
		
		ContentValues values = new ContentValues();
		values.put(COL_IS_DELETED, 1);
		Date date_modified = new Date();
		values.put(COL_DATE_MODIFIED, format.format(date_modified));
		
		boolean success = VibeReaderDB.update(TABLE_NOTEBOOK, values, COL_SYNC_ID + "=?", new String[]{Integer.toString(sync_id)});
		
		closeDatabase();
		
		return success;
	}

	/**
	 * Looks up by _id without filtering on is_deleted, so soft-deleted notebooks are returned as
	 * well. It returns null when no row matches.
	 */
	public static VSmartNotebook getNotebook(long notebook_id) {
		openDatabase();

		Cursor cursor = VibeReaderDB.select(TABLE_NOTEBOOK, new String[]{COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED, COL_DATE_CREATED, COL_DATE_MODIFIED},
																			COL_ID + "=?", new String[]{Long.toString(notebook_id)}, null);

		VSmartNotebook notebook = null;

		// Only the first row is read. _id is the primary key, so there is at most one.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			int _id = cursor.getInt(cursor.getColumnIndex(COL_ID));
			int sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
			int user_id = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
			String name = cursor.getString(cursor.getColumnIndex(COL_NAME));
			int bg_color = cursor.getInt(cursor.getColumnIndex(COL_BG_COLOR));
			boolean is_deleted = cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1;
			boolean is_shared = cursor.getInt(cursor.getColumnIndex(COL_IS_SHARED)) == 1;
			Date date_created = null, date_modified = null;

			// If date_created parses but date_modified fails, the notebook keeps the created date
			// and gets a null modified date. If date_created fails, both dates stay null.
			try {
				date_created = format.parse(cursor.getString(cursor.getColumnIndex(COL_DATE_CREATED)));
				date_modified = format.parse(cursor.getString(cursor.getColumnIndex(COL_DATE_MODIFIED)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			notebook = new VSmartNotebook(_id, sync_id, user_id, name, date_created, date_modified, is_deleted, is_shared, bg_color);
		}

		cursor.close();

		closeDatabase();

		return notebook;
	}

	/**
	 * Unlike getNotebook(long), this skips soft-deleted rows. A notebook flagged by
	 * deleteNotebookBySyncId therefore comes back as null here.
	 */
	public static VSmartNotebook getNotebookBySyncId(int sync_id) {
		openDatabase();

		Cursor cursor = VibeReaderDB.select(TABLE_NOTEBOOK, new String[]{COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED, COL_DATE_CREATED, COL_DATE_MODIFIED},
				COL_SYNC_ID + "=? AND " + COL_IS_DELETED + " = 0 ", new String[]{Integer.toString(sync_id)}, null);

		VSmartNotebook notebook = null;

		// If several live rows share the sync id, the first one the cursor returns is used.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			int _id = cursor.getInt(cursor.getColumnIndex(COL_ID));
			int sync_id2 = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
			int user_id = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
			String name = cursor.getString(cursor.getColumnIndex(COL_NAME));
			int bg_color = cursor.getInt(cursor.getColumnIndex(COL_BG_COLOR));
			boolean is_deleted = cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1;
			boolean is_shared = cursor.getInt(cursor.getColumnIndex(COL_IS_SHARED)) == 1;
			Date date_created = null, date_modified = null;

			try {
				date_created = format.parse(cursor.getString(cursor.getColumnIndex(COL_DATE_CREATED)));
				date_modified = format.parse(cursor.getString(cursor.getColumnIndex(COL_DATE_MODIFIED)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			notebook = new VSmartNotebook(_id, sync_id2, user_id, name, date_created, date_modified, is_deleted, is_shared, bg_color);
		}

		cursor.close();

		closeDatabase();

		return notebook;
	}
	
	/**
	 * Exact, case-sensitive match on name and user, including soft-deleted rows. If there are
	 * duplicates, the first row returned wins.
	 */
	public static VSmartNotebook getNotebook(String notebook_name, int user_id) {
		openDatabase();
		
		Cursor cursor = VibeReaderDB.select(TABLE_NOTEBOOK, new String[]{COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED, COL_DATE_CREATED, COL_DATE_MODIFIED},
				COL_NAME + "=? AND " + COL_USER_ID + "=?", new String[]{notebook_name, Integer.toString(user_id)}, null);
		
		VSmartNotebook notebook = null;
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			int _id = cursor.getInt(cursor.getColumnIndex(COL_ID));
			int sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
			int user_id2 = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
			String name = cursor.getString(cursor.getColumnIndex(COL_NAME));
			int bg_color = cursor.getInt(cursor.getColumnIndex(COL_BG_COLOR));
			boolean is_deleted = cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1;
			boolean is_shared = cursor.getInt(cursor.getColumnIndex(COL_IS_SHARED)) == 1;
			Date date_created = null, date_modified = null;
			
			try {
				date_created = format.parse(cursor.getString(cursor.getColumnIndex(COL_DATE_CREATED)));
				date_modified = format.parse(cursor.getString(cursor.getColumnIndex(COL_DATE_MODIFIED)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			notebook = new VSmartNotebook(_id, sync_id, user_id2, name, date_created, date_modified, is_deleted, is_shared, bg_color);
		}
		
		// This is the only reader that checks the cursor for null before closing it.
		if (cursor != null) {
			cursor.close();
		}
		
		closeDatabase();
		
		return notebook;
	}

	/**
	 * Builds the user's list with the "General" notebook at index 0, then the user's other live
	 * notebooks, most recently modified first. For example, with General, A modified after B, and
	 * B, the result is [General, A, B]. If the user has no General row, index 0 holds null.
	 * General is fetched by getNotebook, so it appears even when flagged deleted.
	 */
	public static ArrayList<VSmartNotebook> getAllNotebooks(int user_id) {
		openDatabase();

		ArrayList<VSmartNotebook> notebooks = new ArrayList<VSmartNotebook>();
		// This nested call opens and closes the database on its own before the select below runs.
		notebooks.add(getNotebook("General", user_id));

		Cursor cursor = VibeReaderDB.select(TABLE_NOTEBOOK, new String[]{COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED, COL_DATE_CREATED, COL_DATE_MODIFIED},
				COL_NAME + " !=? AND " + COL_IS_DELETED + " = 0 AND " + COL_USER_ID + "=?", new String[]{"General", Integer.toString(user_id)}, COL_DATE_MODIFIED + " DESC");

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			// dates are kept across rows, so a row whose dates fail to parse reuses the previous ones
			Date date_created = null, date_modified = null;

			do {
				int _id = cursor.getInt(cursor.getColumnIndex(COL_ID));
				int sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
				int user_id2 = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
				String name = cursor.getString(cursor.getColumnIndex(COL_NAME));
				int bg_color = cursor.getInt(cursor.getColumnIndex(COL_BG_COLOR));
				boolean is_deleted = cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1;
				boolean is_shared = cursor.getInt(cursor.getColumnIndex(COL_IS_SHARED)) == 1;

				try {
					date_created = format.parse(cursor.getString(cursor.getColumnIndex(COL_DATE_CREATED)));
					date_modified = format.parse(cursor.getString(cursor.getColumnIndex(COL_DATE_MODIFIED)));
				} catch (Exception e) {
					e.printStackTrace();
				}

				VSmartNotebook notebook = new VSmartNotebook(_id, sync_id, user_id2, name, date_created, date_modified, is_deleted, is_shared, bg_color);
				notebooks.add(notebook);
			} while (cursor.moveToNext());
		}

		cursor.close();

		closeDatabase();

		return notebooks;
	}
	
	/**
	 * Returns the user's live notebooks with sync_id -1, newest modification first. The user id is
	 * an int, so it is put straight into the SQL with no selection arguments.
	 */
	public static ArrayList<VSmartNotebook> getNewNotebooks(int user_id) {
		openDatabase();
		
		ArrayList<VSmartNotebook> notebooks = new ArrayList<VSmartNotebook>();
		
		Cursor cursor = VibeReaderDB.select(TABLE_NOTEBOOK, new String[]{COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED, COL_DATE_CREATED, COL_DATE_MODIFIED},
				COL_IS_DELETED+" = 0 AND "+COL_SYNC_ID+" = -1 AND "+COL_USER_ID + " = " + user_id, null,
				COL_DATE_MODIFIED + " DESC");
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			// As in getAllNotebooks, a row whose dates fail to parse keeps the previous row's
			// dates.
			Date date_created = null, date_modified = null;
			
			do {
				int _id = cursor.getInt(cursor.getColumnIndex(COL_ID));
				int sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
				int user_id2 = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
				String name = cursor.getString(cursor.getColumnIndex(COL_NAME));
				int bg_color = cursor.getInt(cursor.getColumnIndex(COL_BG_COLOR));
				boolean is_deleted = cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1;
				boolean is_shared = cursor.getInt(cursor.getColumnIndex(COL_IS_SHARED)) == 1;
				
				try {
					date_created = format.parse(cursor.getString(cursor.getColumnIndex(COL_DATE_CREATED)));
					date_modified = format.parse(cursor.getString(cursor.getColumnIndex(COL_DATE_MODIFIED)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				VSmartNotebook notebook = new VSmartNotebook(_id, sync_id, user_id2, name, date_created, date_modified, is_deleted, is_shared, bg_color);
				notebooks.add(notebook);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		closeDatabase();
		
		return notebooks;
	}
	
	/**
	 * Lists the user's soft-deleted notebooks, including a deleted General, most recently modified
	 * first. The delete methods stamp date_modified, so the latest deletion comes first.
	 */
	public static ArrayList<VSmartNotebook> getDeletedNotebooks(int user_id) {
		openDatabase();

		ArrayList<VSmartNotebook> notebooks = new ArrayList<VSmartNotebook>();

		Cursor cursor = VibeReaderDB.select(TABLE_NOTEBOOK, new String[]{COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_BG_COLOR, COL_IS_DELETED, COL_IS_SHARED, COL_DATE_CREATED, COL_DATE_MODIFIED},
				COL_IS_DELETED + " = 1 AND " + COL_USER_ID + " = " + user_id, null, COL_DATE_MODIFIED + " DESC");

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			// Shared across rows, so a row whose dates fail to parse reuses the previous row's
			// dates.
			Date date_created = null, date_modified = null;

			do {
				int _id = cursor.getInt(cursor.getColumnIndex(COL_ID));
				int sync_id = cursor.getInt(cursor.getColumnIndex(COL_SYNC_ID));
				int user_id2 = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
				String name = cursor.getString(cursor.getColumnIndex(COL_NAME));
				int bg_color = cursor.getInt(cursor.getColumnIndex(COL_BG_COLOR));
				boolean is_deleted = cursor.getInt(cursor.getColumnIndex(COL_IS_DELETED)) == 1;
				boolean is_shared = cursor.getInt(cursor.getColumnIndex(COL_IS_SHARED)) == 1;

				try {
					date_created = format.parse(cursor.getString(cursor.getColumnIndex(COL_DATE_CREATED)));
					date_modified = format.parse(cursor.getString(cursor.getColumnIndex(COL_DATE_MODIFIED)));
				} catch (Exception e) {
					e.printStackTrace();
				}

				VSmartNotebook notebook = new VSmartNotebook(_id, sync_id, user_id2, name, date_created, date_modified, is_deleted, is_shared, bg_color);
				notebooks.add(notebook);
			} while (cursor.moveToNext());
		}

		cursor.close();

		closeDatabase();

		return notebooks;
	}

	/**
	 * Physically removes every row in the table for all users. Unlike the soft deletes, this does
	 * not set is_deleted.
	 */
	public static void deleteAll() {
		openDatabase();

		VibeReaderDB.executeSQL("delete from " + TABLE_NOTEBOOK);

		closeDatabase();
	}
}
