package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeAudio;
import org.velvalio.vibereader.model.VibeShelfBook;

/**
 * Audio entries for each book, linked through FileNameId to the book's colId. No method here opens
 * or closes the database itself.
 */
public class VibeAudioDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable
{	
	/** The table this class interacts with */
	private static final String TABLE_NAME = "audio";
	
	/** All the columns associated with this table */
	private static final String COL_ID = "_id";
	private static final String COL_FILE_NAME_ID = "FileNameId";
	private static final String COL_CHAPTER_NO = "Chapter";
	private static final String COL_PAGE_NO = "Page";
	private static final String COL_PAGE_SIZE = "PageSize";
	private static final String COL_FILE_NAME = "FileName";
	private static final String COL_BOOKNAME = "BookName";
	

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The FileName column has INTEGER affinity, but it is filled from getFileName and read
		// back with getString.
		String tableList = "CREATE TABLE " + TABLE_NAME + " (" +
            				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            				"FileNameId INTEGER NOT NULL, " +
            				"Chapter INTEGER NOT NULL, " +
            				"Page INTEGER NOT NULL, " +
            				"PageSize INTEGER NOT NULL, " +
            				"FileName INTEGER NOT NULL, " +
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
	 * Insert a new audio into the database
	 * @param vibeBook - the book associated with the audio
	 * @param vibeAudio - the audio to insert
	 * @return the id of the inserted row
	 */
	public static long insertAudio(VibeShelfBook vibeBook, VibeAudio vibeAudio)
	{
		ContentValues values = new ContentValues();
		// getAudiosByFile queries with this same colId, so the two must stay the same value.
		values.put(COL_FILE_NAME_ID, vibeBook.getColId());
		values.put(COL_CHAPTER_NO, vibeAudio.getChapterNo());
		values.put(COL_PAGE_NO, vibeAudio.getPageNo());
		values.put(COL_PAGE_SIZE, vibeAudio.getPageSize());
		values.put(COL_FILE_NAME, vibeAudio.getFileName());
		// BookName stores the formatted title here, while the bookmark tables store getFileName.
		// deleteAllByBookname in this class must be given the formatted title.
		values.put(COL_BOOKNAME, vibeBook.getFormattedTitle());
		return insert(TABLE_NAME, values);
	}
	
	
	/**
	 * Delete an audio from the database
	 * @param vibeAudio - the audio to delete
	 * @return true if successful, false otherwise
	 */
	public static boolean deleteAudio(VibeAudio vibeAudio)
	{
		// Deletes one row by its _id. The other audio of the book are untouched.
		return delete(TABLE_NAME, COL_ID + "=?", new String[] {Long.toString(vibeAudio.getId())});
	}
	
	
	/**
	 * Get all audios associated with the given book
	 * @param vibeBook - the book to get the audios for
	 * @return A list of audios; empty if none found
	 */
	public static ArrayList<VibeAudio> getAudiosByFile(VibeShelfBook vibeBook)
	{
		int chapterNo, pageNo, pageSize;
		long id;
		String fileName;
		
		ArrayList<VibeAudio> audioList = new ArrayList<VibeAudio>();
		String[] columns = {COL_ID, COL_CHAPTER_NO, COL_PAGE_NO, COL_PAGE_SIZE, COL_FILE_NAME};
		Cursor cAudios = select(TABLE_NAME, columns, COL_FILE_NAME_ID + "=?", new String[] {Long.toString(vibeBook.getColId())}, null);
		if(cAudios != null && cAudios.getCount() > 0) 
		{
			cAudios.moveToFirst();
			do 
			{
				id = cAudios.getLong(cAudios.getColumnIndex(COL_ID));
				chapterNo = cAudios.getInt(cAudios.getColumnIndex(COL_CHAPTER_NO));
				pageNo = cAudios.getInt(cAudios.getColumnIndex(COL_PAGE_NO));
				pageSize = cAudios.getInt(cAudios.getColumnIndex(COL_PAGE_SIZE));
				fileName = cAudios.getString(cAudios.getColumnIndex(COL_FILE_NAME));

				audioList.add(new VibeAudio(id, chapterNo, pageNo, pageSize, fileName));
			} while(cAudios.moveToNext());
		}
		cAudios.close();
		
		return audioList;
	}
	
	public static void deleteAllByBookname(String bookname){
		// String.valueOf turns a null name into the text "null", which only matches a row with
		// that exact name.
		delete(TABLE_NAME, "BookName=?", new String[] {String.valueOf(bookname)});
	}
	
	public static void clear()
	{
		// Removes every audio row for every book.
		clear(TABLE_NAME);
	}
}
