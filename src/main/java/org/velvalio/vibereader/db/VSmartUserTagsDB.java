/*
 * Keeps each user's tags in the user_tags table through static helpers that each open the shared
 * database, run one statement and close it again. Deleting a tag never removes its row: it sets
 * is_deleted to 1, and all lookups except getDeletedUserTags skip such rows. A sync_id of -1 marks
 * a tag that has no server copy yet, which is how getNewUserTags finds them. Every query is
 * limited to one user_id. Dates are written as text through one shared pattern and parsed back
 * into Date objects on read.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.VSmartUserTag;

/**
 * Serves both as the table's create and upgrade hook and as a holder of static accessors, which
 * rely on the inherited openDatabase, insert, update, select and closeDatabase helpers.
 */
public class VSmartUserTagsDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable
{
	//	table fields
	private static final String TABLE_USER_TAGS = "user_tags";
	/**
	 * These names must match the column literals in createUserTagTable, because reads look up
	 * columns by these names through getColumnIndex.
	 */
	private static final String COL_ID = "_id";
	private static final String COL_SYNC_ID = "sync_id";
	private static final String COL_USER_ID = "user_id";
	private static final String COL_NAME = "name";
	private static final String COL_IS_DELETED = "is_deleted";
	private static final String COL_DATE_CREATED = "date_created";
	private static final String COL_DATE_MODIFIED = "date_modified";
	
	/**
	 * Fields are zero-padded and ordered from year to second, so the stored text sorts in time
	 * order. Parsing and formatting use the default time zone and locale, and one instance is
	 * shared by every method in the class.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Any schema change must also be made in the column constants and in every column list the
		// queries build.
		createUserTagTable(db);
	}

	
	/**
	 * Create the user_tag table
	 * @param db - database we are adding the table to
	 */
	private void createUserTagTable(SQLiteDatabase db)
	{
		String tableList = 	"CREATE TABLE " + TABLE_USER_TAGS + " (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"sync_id INTEGER NOT NULL, " +
						"user_id INTEGER NOT NULL, " +
						"name VARCHAR NOT NULL, " +
						"is_deleted INTEGER NOT NULL, " +
						"date_created VARCHAR NOT NULL, " +
						"date_modified VARCHAR NOT NULL);"; 
		
		db.execSQL(tableList);		
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The version numbers are ignored, so every upgrade drops the table together with all its
		// tag rows.
		upgradeUserTagTable(db);
	}

	
	private void upgradeUserTagTable(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_TAGS);
	}

	
	/**
	 * Insert a User tag
	 * @param tag - the tag to insert
	 * @return the row id of the tag inserted
	 */
	public static long insertUserTag(VSmartUserTag tag)
	{
		openDatabase();
		// Names are matched exactly with SQLite's default comparison, so "Work" and "work" count
		// as two tags. A deleted tag with the same name is skipped, so adding a name again after
		// deleting it creates a new row instead of reviving the old one.
		VSmartUserTag userTag = getUserTag(tag.getName(), tag.getUser_id());

		//	First check if a tag with the same name already exists.
		if(userTag != null)
			return userTag.getId();

		ContentValues values = new ContentValues();
		values.put(COL_SYNC_ID, tag.getSync_id());
		values.put(COL_USER_ID, tag.getUser_id());
		values.put(COL_NAME, tag.getName());
		// The boolean is stored as 1 or 0, which is the form the readers compare against.
		values.put(COL_IS_DELETED, tag.isDeleted());
		// Both dates on the tag must be set, because SimpleDateFormat.format has no null case.
		values.put(COL_DATE_CREATED, format.format(tag.getDate_created()));
		values.put(COL_DATE_MODIFIED, format.format(tag.getDate_modified()));
		long insertId = insert(TABLE_USER_TAGS, values);
		
		closeDatabase();
		return insertId;
	}

	
	/**
	 * Update a user tag selected by its id
	 * @param tag - the tag to update
	 * @return true if the tag was successfully updated
	 */
	public static boolean updateUserTag(VSmartUserTag tag)
	{
		openDatabase();
		ContentValues values = new ContentValues();
		boolean result;

		values.put(COL_SYNC_ID, tag.getSync_id());
		values.put(COL_USER_ID, tag.getUser_id());	
		values.put(COL_NAME, tag.getName());
		values.put(COL_IS_DELETED, tag.isDeleted());
		values.put(COL_DATE_CREATED, format.format(tag.getDate_created()));
		// The tag's own modified date is replaced by the current time, while the created date is
		// written back unchanged.
		values.put(COL_DATE_MODIFIED, format.format(new Date()));

		// The row must match both the local id and the owner. The id is passed as a bound
		// argument, and the user id is written into the SQL as a number.
		result = update(TABLE_USER_TAGS, values, COL_ID + "=? AND "+COL_USER_ID+" = " + tag.getUser_id(), new String[] {Integer.toString(tag.getId())});

		closeDatabase();
		return result;
	}

	
	/**
	 * Mark a user tag as deleted
	 * @param tagId - the id of the tag to delete
	 * @return True if the tag was successfully deleted; false otherwise
	 */
	public static boolean deleteUserTag(int tagId, int userId)
	{
		openDatabase();
		ContentValues values = new ContentValues();

		// Only the flag and the timestamp change, so the row can still be read by
		// getDeletedUserTags. Deleting an already deleted tag just refreshes its modified time.
		values.put(COL_IS_DELETED, 1);
		values.put(COL_DATE_MODIFIED, format.format(new Date()));
		
		boolean result = update(TABLE_USER_TAGS, values, COL_ID + "=? "+" AND "+COL_USER_ID+" = " + userId, new String[] {Integer.toString(tagId)});
		closeDatabase();
		return result;
	}


	/**
	 * Mark a synchronized user tag as deleted
	 * @param tagId - the tag sync id to delete
	 * @return True if the tag was successfully deleted; false otherwise
	 */
	public static boolean deleteUserTagBySyncId(int tagId, int userId)
	{
		openDatabase();
		ContentValues values = new ContentValues();

		values.put(COL_IS_DELETED, 1);
		values.put(COL_DATE_MODIFIED, format.format(new Date()));
		
		// Every row of this user with the given sync id is marked. For example, passing -1 for
		// user 7 marks every one of user 7's unsynced tags.
		boolean result = update(TABLE_USER_TAGS, values, COL_SYNC_ID + "=? AND "+COL_USER_ID+" = " + userId, new String[] {Integer.toString(tagId)});
		closeDatabase();
		return result;
	}

	
	/**
	 * Get a user tag by its name
	 * @param tag - the tag name
	 * @return the corresponding VSmartUserTag
	 */
	public static VSmartUserTag getUserTag(String tag, int userId)
	{
		openDatabase();
		String[] columns = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_IS_DELETED, COL_DATE_CREATED, COL_DATE_MODIFIED};
		// Rows already marked deleted are skipped, so a deleted tag with this name returns null.
		String selection = COL_NAME + " = ? AND "+COL_IS_DELETED+" = 0 AND "+COL_USER_ID+" = " + userId;
		String[] selectionArgs = new String[] {String.valueOf(tag)};
		VSmartUserTag dbTag = null;
		
		Cursor atags = select(TABLE_USER_TAGS, columns, selection, selectionArgs, null);

		if(atags != null && atags.getCount() > 0) 
		{
			// If several live rows share the name, only the first one the cursor returns is used,
			// and no sort order is set.
			atags.moveToFirst();
			int id = atags.getInt(atags.getColumnIndex(COL_ID));
			int sync_id = atags.getInt(atags.getColumnIndex(COL_SYNC_ID));
			int user_id = atags.getInt(atags.getColumnIndex(COL_USER_ID));
			String name = atags.getString(atags.getColumnIndex(COL_NAME));
			// Because the query filters on is_deleted = 0, this is false for every row that
			// reaches this point.
			boolean is_deleted = atags.getInt(atags.getColumnIndex(COL_IS_DELETED)) == 1;
			Date date_created = null;
			Date date_modified = null;
			
			// Both parses share one try block. If date_created fails, date_modified is never
			// parsed, so both stay null and the tag is still returned.
			try {
				date_created = format.parse(atags.getString(atags.getColumnIndex(COL_DATE_CREATED)));
				date_modified = format.parse(atags.getString(atags.getColumnIndex(COL_DATE_MODIFIED)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			dbTag = new VSmartUserTag(id, sync_id, user_id, name, date_created, date_modified, is_deleted);
		}

		atags.close();
		closeDatabase();
		return dbTag;
	}

	
	/**
	 * Get user tag by its id
	 * @param tagId - tag id
	 * @return the corresponding VSmartUserTag
	 */
	public static VSmartUserTag getUserTag(int tagId, int userId)
	{
		openDatabase();
		String[] columns = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_IS_DELETED, COL_DATE_CREATED, COL_DATE_MODIFIED};
		// The int id is widened to long before being turned into text, which gives the same digits
		// as Integer.toString.
		String whereClause = COL_ID + "=? AND "+COL_IS_DELETED+" = 0 AND "+COL_USER_ID+" = " + userId;
		String[] whereArgs = new String[] {Long.toString(tagId)};
		VSmartUserTag dbTag = null;
		
		Cursor atags = select(TABLE_USER_TAGS, columns, whereClause, whereArgs, null);

		if(atags != null && atags.getCount() > 0) 
		{
			atags.moveToFirst();
			int id = atags.getInt(atags.getColumnIndex(COL_ID));
			int sync_id = atags.getInt(atags.getColumnIndex(COL_SYNC_ID));
			int user_id = atags.getInt(atags.getColumnIndex(COL_USER_ID));
			String name = atags.getString(atags.getColumnIndex(COL_NAME));
			boolean is_deleted = atags.getInt(atags.getColumnIndex(COL_IS_DELETED)) == 1;
			Date date_created = null;
			Date date_modified = null;
			
			try {
				date_created = format.parse(atags.getString(atags.getColumnIndex(COL_DATE_CREATED)));
				date_modified = format.parse(atags.getString(atags.getColumnIndex(COL_DATE_MODIFIED)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			dbTag = new VSmartUserTag(id, sync_id, user_id, name, date_created, date_modified, is_deleted);
		}

		atags.close();
		closeDatabase();
		return dbTag;
	}

	
	/**
	 * Get user tag by its sync id
	 * @param syncId - tag sync id
	 * @return the corresponding VSmartUserTag
	 */
	public static VSmartUserTag getUserTagBySyncId(int syncId, int userId)
	{
		openDatabase();
		String[] columns = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_IS_DELETED, COL_DATE_CREATED, COL_DATE_MODIFIED};
		// Unsynced tags all share sync_id -1, so looking up -1 returns one of them with no defined
		// order.
		String whereClause = COL_SYNC_ID + "=? AND "+COL_IS_DELETED+"=0 AND "+COL_USER_ID+" = " + userId;
		String[] whereArgs = new String[] {Integer.toString(syncId)};
		VSmartUserTag dbTag = null;
		
		Cursor atags = select(TABLE_USER_TAGS, columns, whereClause, whereArgs, null);

		if(atags != null && atags.getCount() > 0) 
		{
			atags.moveToFirst();
			int id = atags.getInt(atags.getColumnIndex(COL_ID));
			int sync_id = atags.getInt(atags.getColumnIndex(COL_SYNC_ID));
			int user_id = atags.getInt(atags.getColumnIndex(COL_USER_ID));
			String name = atags.getString(atags.getColumnIndex(COL_NAME));
			boolean is_deleted = atags.getInt(atags.getColumnIndex(COL_IS_DELETED)) == 1;
			Date date_created = null;
			Date date_modified = null;
			
			try {
				date_created = format.parse(atags.getString(atags.getColumnIndex(COL_DATE_CREATED)));
				date_modified = format.parse(atags.getString(atags.getColumnIndex(COL_DATE_MODIFIED)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			dbTag = new VSmartUserTag(id, sync_id, user_id, name, date_created, date_modified, is_deleted);
		}

		atags.close();
		closeDatabase();
		return dbTag;
	}

	
	/**
	 * Get all user tags available
	 * @return a list of tags
	 */
	public static ArrayList<VSmartUserTag> getAllUserTags(int userId)
	{
		openDatabase();
		ArrayList<VSmartUserTag> allTags = new ArrayList<VSmartUserTag>();
		String[] columns = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_IS_DELETED, COL_DATE_CREATED, COL_DATE_MODIFIED};
		String whereClause = COL_IS_DELETED +"=0 AND "+COL_USER_ID+" = " + userId;

		// Sorting ignores case, so "apple", "Banana" and "cherry" come back in that order, where a
		// plain sort would put "Banana" first.
		Cursor atags = select(TABLE_USER_TAGS, columns, whereClause, null, COL_NAME + " COLLATE NOCASE ASC");

		if(atags != null && atags.getCount() > 0) 
		{
			int id, sync_id, user_id;
			// These are declared outside the loop and reset for each row. If a row's dates
			// fail to parse, they are null for that row.
			Date date_created = null;
			Date date_modified = null;
			String name;
			boolean is_deleted;

			atags.moveToFirst();
			do 
			{
				date_created = null;
				date_modified = null;
				id = atags.getInt(atags.getColumnIndex(COL_ID));
				sync_id = atags.getInt(atags.getColumnIndex(COL_SYNC_ID));
				user_id = atags.getInt(atags.getColumnIndex(COL_USER_ID));
				name = atags.getString(atags.getColumnIndex(COL_NAME));
				is_deleted = atags.getInt(atags.getColumnIndex(COL_IS_DELETED)) == 1;
				try {
					date_created = format.parse(atags.getString(atags.getColumnIndex(COL_DATE_CREATED)));
					date_modified = format.parse(atags.getString(atags.getColumnIndex(COL_DATE_MODIFIED)));
				} catch (Exception e) {
					e.printStackTrace();
				}

				allTags.add(new VSmartUserTag(id, sync_id, user_id, name, date_created, date_modified, is_deleted));
				
			} while(atags.moveToNext());
		}

		atags.close();
		closeDatabase();
		return allTags;
	}

	
	/**
	 * Get all new user tags available
	 * @return a list of tags
	 */
	public static ArrayList<VSmartUserTag> getNewUserTags(int userId)
	{
		openDatabase();
		ArrayList<VSmartUserTag> allTags = new ArrayList<VSmartUserTag>();
		String[] columns = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_IS_DELETED, COL_DATE_CREATED, COL_DATE_MODIFIED};
		// This returns live tags of the user that have no server id yet, using the -1 marker the
		// caller gives new tags.
		String whereClause = COL_IS_DELETED +" = 0 AND "+COL_SYNC_ID+" = -1 AND "+COL_USER_ID+" = " + userId;

		Cursor atags = select(TABLE_USER_TAGS, columns, whereClause, null, COL_NAME + " COLLATE NOCASE ASC");

		if(atags != null && atags.getCount() > 0) 
		{
			int id, sync_id, user_id;
			Date date_created = null;
			Date date_modified = null;
			String name;
			boolean is_deleted;

			atags.moveToFirst();
			do 
			{
				date_created = null;
				date_modified = null;
				id = atags.getInt(atags.getColumnIndex(COL_ID));
				sync_id = atags.getInt(atags.getColumnIndex(COL_SYNC_ID));
				user_id = atags.getInt(atags.getColumnIndex(COL_USER_ID));
				name = atags.getString(atags.getColumnIndex(COL_NAME));
				is_deleted = atags.getInt(atags.getColumnIndex(COL_IS_DELETED)) == 1;
				try {
					date_created = format.parse(atags.getString(atags.getColumnIndex(COL_DATE_CREATED)));
					date_modified = format.parse(atags.getString(atags.getColumnIndex(COL_DATE_MODIFIED)));
				} catch (Exception e) {
					e.printStackTrace();
				}

				allTags.add(new VSmartUserTag(id, sync_id, user_id, name, date_created, date_modified, is_deleted));
				
			} while(atags.moveToNext());
		}

		atags.close();
		closeDatabase();
		return allTags;
	}
	
	
	/**
	 * Get all deleted user tags available
	 * @return a list of tags
	 */
	public static ArrayList<VSmartUserTag> getDeletedUserTags(int userId)
	{
		openDatabase();
		ArrayList<VSmartUserTag> alltags = new ArrayList<VSmartUserTag>();
		String[] columns = {COL_ID, COL_SYNC_ID, COL_USER_ID, COL_NAME, COL_IS_DELETED, COL_DATE_CREATED, COL_DATE_MODIFIED};
		// All soft-deleted tags of the user are returned, including ones that were never synced
		// and still have sync_id -1.
		String whereClause = COL_IS_DELETED+" = 1 AND "+COL_USER_ID+" = " + userId;

		Cursor atags = select(TABLE_USER_TAGS, columns, whereClause, null, COL_NAME + " COLLATE NOCASE ASC");

		if(atags != null && atags.getCount() > 0) 
		{
			int id, sync_id, user_id;
			Date date_created = null;
			Date date_modified = null;
			String name;
			boolean is_deleted;

			atags.moveToFirst();
			do 
			{
				date_created = null;
				date_modified = null;
				id = atags.getInt(atags.getColumnIndex(COL_ID));
				sync_id = atags.getInt(atags.getColumnIndex(COL_SYNC_ID));
				user_id = atags.getInt(atags.getColumnIndex(COL_USER_ID));
				name = atags.getString(atags.getColumnIndex(COL_NAME));
				is_deleted = atags.getInt(atags.getColumnIndex(COL_IS_DELETED)) == 1;
				try {
					date_created = format.parse(atags.getString(atags.getColumnIndex(COL_DATE_CREATED)));
					date_modified = format.parse(atags.getString(atags.getColumnIndex(COL_DATE_MODIFIED)));
				} catch (Exception e) {
					e.printStackTrace();
				}

				alltags.add(new VSmartUserTag(id, sync_id, user_id, name, date_created, date_modified, is_deleted));
				
			} while(atags.moveToNext());
		}

		atags.close();
		closeDatabase();
		return alltags;
	}
	
	
	/**
	 * Delete all user tags
	 */
	public static void deleteAll()
	{
		openDatabase();
		// Unlike the per-tag deletes, this removes rows outright, and it does so for every user,
		// not only one.
		executeSQL("delete from " + TABLE_USER_TAGS); // delete all rows of the user tags table
		closeDatabase();
	}
}
