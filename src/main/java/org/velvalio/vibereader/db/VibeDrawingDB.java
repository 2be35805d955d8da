/*
 * Records where drawings sit in a book (chapter, page and page size), one row per drawing. Each
 * row is tied to its book twice: by FileNameId, taken from getColId, and by BookName, taken from
 * getFileName. getDrawingsByFile reads rows back by FileNameId, and deleteDrawing removes one row
 * by _id. deleteAllByBookname removes a book's rows by name, so both keys come from the
 * VibeShelfBook given to insertDrawing.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeDrawing;
import org.velvalio.vibereader.model.VibeShelfBook;

public class VibeDrawingDB
	extends VibeReaderDB
	implements VibeReaderDB.IVibeReaderTable {
	
	 private static final String TABLE_NAME = "Drawing";
	    private static final String COL_ID = "_id";
	    private static final String COL_FILE_NAME_ID = "FileNameId";
	    private static final String COL_CHAPTER_NO = "Chapter";
	    private static final String COL_PAGE_NO = "Page";
	    private static final String COL_PAGE_SIZE = "PageSize";	 
	    private static final String COL_BOOKNAME = "BookName";//used to delete all drawings of a book
    	
	@Override
	public void onCreate(SQLiteDatabase database) {
		 database.execSQL("CREATE TABLE "+TABLE_NAME+" (" +
				 COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
				 COL_FILE_NAME_ID+" INTEGER NOT NULL, " +
				 COL_CHAPTER_NO+" INTEGER NOT NULL, " +
				 COL_PAGE_NO+" INTEGER NOT NULL, " +
				 COL_PAGE_SIZE+" INTEGER NOT NULL, " +
				 COL_BOOKNAME+" TEXT NOT NULL);");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		 // Upgrading drops the table and every stored drawing position.
		 database.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);		
	}
	
	/**
	 * The drawing's own id is not stored; AUTOINCREMENT assigns a new one, which is returned
	 * through the inherited insert.
	 */
	public static long insertDrawing(VibeShelfBook currentBook, VibeDrawing drawing){
		ContentValues vals = new ContentValues();
		vals.put(COL_FILE_NAME_ID, currentBook.getColId());
		vals.put(COL_CHAPTER_NO, drawing.getChapterNo());
		vals.put(COL_PAGE_NO, drawing.getPageNo());
		vals.put(COL_PAGE_SIZE, drawing.getPageSize());
		vals.put(COL_BOOKNAME, currentBook.getFileName());//for deleting purposes the drawings once you delete a book
	
		return VibeDrawingDB.insert(TABLE_NAME, vals);
	}
	
	public static boolean deleteDrawing(VibeDrawing drawing){
		// Matches on the row id, so the drawing must carry the id it was read back with, for
		// example from getDrawingsByFile.
		return VibeDrawingDB.delete(TABLE_NAME, COL_ID+"=?", new String[]{Long.toString(drawing.getId())});
	}
	
	/**
	 * Gives an empty list when the book has no drawings. Rows keep the order SQLite returns them
	 * in, since no ordering is given.
	 */
	public static ArrayList<VibeDrawing> getDrawingsByFile(VibeShelfBook currentBook) {
	    ArrayList<VibeDrawing> drawings = new ArrayList<VibeDrawing>();
	    String table = TABLE_NAME;
	    String[] columns = {COL_ID, COL_CHAPTER_NO, COL_PAGE_NO, COL_PAGE_SIZE};
	    String selection = COL_FILE_NAME_ID+"=?";
	    String[] selectionArgs = new String[] {Long.toString(currentBook.getColId())};
	    String orderBy = null;	    
	    Cursor cursor = VibeDrawingDB.select(table, columns, selection, selectionArgs, orderBy);
	    if (cursor != null && cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        do{
	        long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
	        int chapter = cursor.getInt(cursor.getColumnIndex(COL_CHAPTER_NO));
	        int page = cursor.getInt(cursor.getColumnIndex(COL_PAGE_NO));
	        int pageSize= cursor.getInt(cursor.getColumnIndex(COL_PAGE_SIZE));
	        // The constructor takes id, chapter, page and page size in that order; the book keys
	        // are not part of the returned object.
	        drawings.add(new VibeDrawing(id, chapter, page, pageSize));
	        }while(cursor.moveToNext());
	    }

	    cursor.close();
	    return drawings;
	}
	
	 public static void toString(VibeShelfBook currentBook) {
		final VibeShelfBook cBook = currentBook;
		 for(VibeDrawing d : getDrawingsByFile(cBook)){
		 }
	 }

	 //BOOKSHELF FUNCTIONS
	 	public static void deleteAllByBookname(String bookname){
			 // String.valueOf turns a null name into the text "null", so that call matches only
			 // rows stored with that literal name.
			 VibeDrawingDB.delete(TABLE_NAME, COL_BOOKNAME+"=?", new String[]{String.valueOf(bookname)});
	 }

	public static void clear(){
		VibeDrawingDB.clear(TABLE_NAME);
	}

}
