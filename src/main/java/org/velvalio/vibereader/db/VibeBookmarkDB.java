package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeBookmark;
import org.velvalio.vibereader.model.VibeShelfBook;

/**
 * User-created bookmarks. A book can have any number of them, linked through FileNameId to its
 * colId.
 */
public class VibeBookmarkDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable
{	
	/** The table name this class interacts with */
	private static final String TABLE_NAME = "Bookmark";
	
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
	public static long insertBookmark(VibeShelfBook vibeBook, VibeBookmark vibeBookmark)
	{
		ContentValues values = new ContentValues();
		values.put(COL_FILE_NAME_ID, vibeBook.getColId());
		values.put(COL_CHAPTER_NO, vibeBookmark.getChapterNo());
		values.put(COL_PAGE_NO, vibeBookmark.getPageNo());
		values.put(COL_PAGE_SIZE, vibeBookmark.getPageSize());
		// BookName stores the book's file name, which deleteAllByBookname matches against.
		values.put(COL_BOOKNAME, vibeBook.getFileName());
		return insert(TABLE_NAME, values);
	}
	
	
	/**
	 * Delete a bookmark from the database
	 * @param vibeBookmark - the bookmark to delete
	 * @return true if success, false otherwise
	 */
	public static boolean deleteBookmark(VibeBookmark vibeBookmark)
	{
		// Deletes one bookmark by its _id.
		return delete(TABLE_NAME, COL_ID + "=?", new String[] {Long.toString(vibeBookmark.getId())});
	}
	
	
	/**
	 * Get all the bookmarks associated with the given book
	 * @param vibeBook - the book to get the bookmarks for
	 * @return the list of bookmarks associated with the given book
	 */
	public static ArrayList<VibeBookmark> getBookmarksByFile(VibeShelfBook vibeBook)
	{
		int chapterNo, pageNo, pageSize;
		long id;
		
		ArrayList<VibeBookmark> vibeBookmarkList = new ArrayList<VibeBookmark>();
		String[] columns = {COL_ID, COL_CHAPTER_NO, COL_PAGE_NO, COL_PAGE_SIZE};
		// There is no ORDER BY, so the order of the list is not fixed. The list is empty when the
		// book has no bookmarks.
		Cursor cBookmarks = select(TABLE_NAME, columns, COL_FILE_NAME_ID + "=?", new String[] {Long.toString(vibeBook.getColId())}, null);
		if(cBookmarks != null && cBookmarks.getCount() > 0) 
		{
			cBookmarks.moveToFirst();
			do 
			{
				id = cBookmarks.getLong(cBookmarks.getColumnIndex(COL_ID));
				chapterNo = cBookmarks.getInt(cBookmarks.getColumnIndex(COL_CHAPTER_NO));
				pageNo = cBookmarks.getInt(cBookmarks.getColumnIndex(COL_PAGE_NO));
				pageSize = cBookmarks.getInt(cBookmarks.getColumnIndex(COL_PAGE_SIZE));
				
				vibeBookmarkList.add(new VibeBookmark(id, chapterNo, pageNo, pageSize));
			} while(cBookmarks.moveToNext());
		}
		cBookmarks.close();
		
		return vibeBookmarkList;
	}
	
	
	public static void deleteAllByBookname(String bookname){
		// String.valueOf turns a null name into the text "null".
		delete(TABLE_NAME, "BookName=?", new String[] {String.valueOf(bookname)});
	}
	
	public static void toString(VibeShelfBook vibeBook){
		ArrayList<VibeBookmark> vibeBookmarkList = getBookmarksByFile(vibeBook);
		for(VibeBookmark vb : vibeBookmarkList) {}

	}
	
	/**
	 * Delete all bookmarks
	 */
	public static void clear()
	{
		// Removes every bookmark of every book.
		clear(TABLE_NAME);
	}
}
