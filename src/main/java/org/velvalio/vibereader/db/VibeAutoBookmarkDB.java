package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.velvalio.vibereader.model.VibeBookmark;
import org.velvalio.vibereader.model.VibeShelfBook;

/**
 * Holds the last reading position for each book, linked through FileNameId to the book's colId.
 */
public class VibeAutoBookmarkDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable
{	
	/** The table name this class interacts with */
	private static final String TABLE_NAME = "AutoBookmark";
	
	/** All the columns associated with this table */
	private static final String COL_ID = "_id";
	private static final String COL_FILE_NAME_ID = "FileNameId";
	private static final String COL_CHAPTER_NO = "Chapter";
	private static final String COL_PAGE_NO = "Page";
	private static final String COL_PAGE_SIZE = "PageSize";
	private static final String COL_BOOKNAME = "BookName";
	

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String tableList = "CREATE TABLE " + TABLE_NAME + " (" +
            				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			            	"FileNameId INTEGER NOT NULL, " +
			            	"Chapter INTEGER NOT NULL, " +
			            	"Page INTEGER NOT NULL, " +
			            	"PageSize INTEGER NOT NULL, " +
			            	"BookName TEXT NOT NULL);";
		
		db.execSQL(tableList);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// This only drops the table and does not create it again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}
	
	
	/**
	 * Insert a new bookmark into the database
	 * @param vibeBook - the book associated with the bookmark
	 * @param vibeBookmark - the bookmark to insert
	 * @return the id of the inserted row
	 */
	public static long insertAutoBookmark(VibeShelfBook vibeBook, VibeBookmark vibeBookmark)
	{
		ContentValues values = new ContentValues();
		values.put(COL_FILE_NAME_ID, vibeBook.getColId());
		values.put(COL_CHAPTER_NO, vibeBookmark.getChapterNo());
		values.put(COL_PAGE_NO, vibeBookmark.getPageNo());
		values.put(COL_PAGE_SIZE, vibeBookmark.getPageSize());
		// BookName stores the book's file name, which deleteAllByBookname matches against.
		values.put(COL_BOOKNAME, vibeBook.getFileName());
		// This does not check for an existing row. A second insert for the same book adds another
		// row.
		return insert(TABLE_NAME, values);
	}
	
	
	/**
	 * Delete a bookmark from the database
	 * @param vibeBookmark - the bookmark to delete
	 * @return true if success, false otherwise
	 */
	public static boolean deleteBookmark(VibeBookmark vibeBookmark)
	{
		return delete(TABLE_NAME, COL_ID + "=?", new String[] {Long.toString(vibeBookmark.getId())});
	}
	
	
	/**
	 * Get the auto-bookmark associated with the given book
	 * @param vibeBook - the book to get the auto-bookmark for
	 * @return the auto-bookmark of the given book; null if none found
	 */
	public static VibeBookmark getAutoBookmark(VibeShelfBook vibeBook)
	{
		int chapterNo, pageNo, pageSize;
		long id;
		VibeBookmark vibeBookmark = null;
		
		String[] columns = {COL_ID, COL_CHAPTER_NO, COL_PAGE_NO, COL_PAGE_SIZE};
		String[] whereArgs = {Long.toString(vibeBook.getColId())};
		// Rows have no ordering, so with several rows for a book it is not fixed which one comes
		// first.
		Cursor cAutoBookmarks = select(TABLE_NAME, columns, COL_FILE_NAME_ID + "=?", whereArgs, null);
		if(cAutoBookmarks != null && cAutoBookmarks.getCount() > 0) 
		{
			// Only the first matching row is returned.
			if(cAutoBookmarks.moveToFirst())
			{
				id = cAutoBookmarks.getLong(cAutoBookmarks.getColumnIndex(COL_ID));
				chapterNo = cAutoBookmarks.getInt(cAutoBookmarks.getColumnIndex(COL_CHAPTER_NO));
				pageNo = cAutoBookmarks.getInt(cAutoBookmarks.getColumnIndex(COL_PAGE_NO));
				pageSize = cAutoBookmarks.getInt(cAutoBookmarks.getColumnIndex(COL_PAGE_SIZE));
			
				vibeBookmark = new VibeBookmark(id, chapterNo, pageNo, pageSize);
			}
		}

		// If no row matches, the result stays null.
		cAutoBookmarks.close();		
		return vibeBookmark;
	}

	
	/**
	 * Update the auto-bookmark
	 * @param vibeBookmark - the updated bookmark
	 * @return true if success, false otherwise
	 */
	public static boolean updateAutoBookmark(VibeBookmark vibeBookmark)
	{
		ContentValues values = new ContentValues();
		values.put(COL_CHAPTER_NO, vibeBookmark.getChapterNo());
		values.put(COL_PAGE_NO, vibeBookmark.getPageNo());
		values.put(COL_PAGE_SIZE, vibeBookmark.getPageSize());
		
		// Only the position columns change. FileNameId and BookName keep their values from
		// insertion.
		return update(TABLE_NAME, values, COL_ID+"=?", new String[] {Long.toString(vibeBookmark.getId())});
	}
	
	public static void deleteAllByBookname(String bookname){
		// String.valueOf turns a null name into the text "null".
		delete(TABLE_NAME, "BookName=?", new String[] {String.valueOf(bookname)});
	}
	
	
	/**
	 * Clear all bookmarks
	 */
	public static void clear()
	{
		clear(TABLE_NAME);
	}
}
