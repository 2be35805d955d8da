package org.velvalio.vibereader.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.velvalio.drm.Crypto;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.logic.client.VibeLogins;
import org.velvalio.vibereader.model.VibeShelfBook;

/**
 * <b>VibeReader SQLite Table Structure (ShelfBook)</b><br />
 * <ul>
 * 	<li>userId					int</li>
 * 	<li>_id						int (primary)</li>
 * 	<li>bookID					int</li>
 * 	<li>FileName				varchar</li>
 * 	<li>Title					varchar</li>
 * 	<li>Author					varchar</li>
 * 	<li>Publisher				varchar</li>
 * 	<li>FileSize				varchar</li>
 * 	<li>DateAdded				date</li>
 * 	<li>DateLastRead			date</li>
 * 	<li>TotalScore				int</li>
 * 	<li>TotalItem				int</li>
 * 	<li>ExerciseTaken			int</li>
 * 	<li>TotalExercise			int</li>
 * 	<li>IsServerBook			boolean (0-false, 1-true)</li>
 * 	<li>IsPDF					boolean (0-false, 1-true)</li>
 * 	<li>Bookuuid				varchar</li>
 * 	<li>SKU						varchar</li>
 * 	<li>Revision				varchar</li>
 * 	<li>ServerBookCover			varchar</li>
 * 	<li>PassKey					varchar</li>
 * 	<li>Category				varchar</li>
 * 	<li>DownloadStatus			int</li>
 * </ul>
 * @see VibeReaderDB.IVibeReaderTable
 *
 */
@SuppressLint("SimpleDateFormat")
public class VibeShelfBookDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable
{
	/**
	 * Table's name of the ShelfBook table.
	 */
	protected static final String TABLE_NAME  	= "ShelfBook";
	//database's column names
	public static final String COL_USER_ID				= "userId";
	/**
	 * Android cursor adapters require a column named _id. This column is the AUTOINCREMENT key
	 * that colId refers to.
	 */
	private static final String COL_ID 					= "_id";
	private static final String COL_FILE_NAME 				= "FileName";
	private static final String COL_TITLE 					= "Title";
	private static final String COL_AUTHOR 				= "Author";
	private static final String COL_PUBLISHER 				= "Publisher";
	private static final String COL_FILE_SIZE 				= "FileSize";
	private static final String COL_DATE_ADDED 			= "DateAdded";
	private static final String COL_DATE_LAST_READ 		= "DateLastRead";
	private static final String COL_TOTAL_SCORE 			= "TotalScore";
	private static final String COL_TOTAL_ITEM 			= "TotalItem";
	private static final String COL_EXERCISE_TAKEN 		= "ExerciseTaken";
	private static final String COL_TOTAL_EXERCISE 		= "TotalExercise";
	private static final String COL_IS_SERVER_BOOK 		= "IsServerBook";
	private static final String COL_IS_PDF 				= "IsPDF";
	private static final String COL_BOOK_ID 				= "bookID";
	private static final String COL_BOOKUUID 				= "Bookuuid";
	private static final String COL_SKU 					= "SKU";
	private static final String COL_REVISION 				= "Revision";
	private static final String COL_SERVER_BOOK_COVER 		= "ServerBookCover";
	private static final String COL_PASSKEY 				= "PassKey";
	private static final String COL_CATEGORY 				= "Category";
	private static final String COL_DOWNLOAD_STAT			= "DownloadStatus";
	
	@Override
	public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
        		+ COL_USER_ID + " INTEGER NOT NULL, "
        		+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        		+ COL_BOOK_ID + " INTEGER NOT NULL, "
        		+ COL_FILE_NAME + " TEXT, "
        		+ COL_TITLE + " VARCHAR NOT NULL, "
        		+ COL_AUTHOR + " TEXT NOT NULL, "
        		+ COL_PUBLISHER + " TEXT NOT NULL, "
        		+ COL_FILE_SIZE + " VARCHAR NOT NULL, "
        		+ COL_DATE_ADDED + " DATE, "
        		+ COL_DATE_LAST_READ + " DATE, "
        		+ COL_TOTAL_SCORE + " INTEGER NOT NULL, "
        		+ COL_TOTAL_ITEM + " INTEGER NOT NULL, "
        		+ COL_EXERCISE_TAKEN + " INTEGER NOT NULL, "
        		+ COL_TOTAL_EXERCISE + " INTEGER NOT NULL, "
        		+ COL_IS_SERVER_BOOK + " INTEGER NOT NULL, "
        		+ COL_IS_PDF + " INTEGER NOT NULL, "
        		+ COL_BOOKUUID + " TEXT, "
        		+ COL_SKU + " TEXT, "
        		+ COL_REVISION + " TEXT, "
        		+ COL_SERVER_BOOK_COVER + " TEXT, "
        		+ COL_PASSKEY + " TEXT, "
        		+ COL_CATEGORY + " TEXT, "
        		+ COL_DOWNLOAD_STAT + " INTEGER NOT NULL); ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped and this method does not recreate it, so all shelf rows are lost on
		// any version change.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}
	
	public static void insertShelfBook(Context context, VibeShelfBook shelfBook, int userId)
	{
		ContentValues values = new ContentValues();
		values.put(VibeShelfBookDB.COL_USER_ID, userId);
		values.put(VibeShelfBookDB.COL_BOOK_ID, shelfBook.getBookId());
		values.put(VibeShelfBookDB.COL_FILE_NAME, shelfBook.getFileName());
		values.put(VibeShelfBookDB.COL_TITLE, shelfBook.getTitle());
		values.put(VibeShelfBookDB.COL_AUTHOR, shelfBook.getAuthor());
		values.put(VibeShelfBookDB.COL_PUBLISHER, shelfBook.getPublisher());
		values.put(VibeShelfBookDB.COL_FILE_SIZE, shelfBook.getFileSize());
		values.put(VibeShelfBookDB.COL_DATE_ADDED, formatDate(shelfBook.getDateAdded()));
		values.put(VibeShelfBookDB.COL_DATE_LAST_READ, formatDate(shelfBook.getDateLastRead()));
		values.put(VibeShelfBookDB.COL_TOTAL_SCORE, shelfBook.getTotalScore());
		values.put(VibeShelfBookDB.COL_TOTAL_ITEM, shelfBook.getTotalItem());
		values.put(VibeShelfBookDB.COL_EXERCISE_TAKEN, shelfBook.getExercisesTaken());
		values.put(VibeShelfBookDB.COL_TOTAL_EXERCISE, shelfBook.getTotalExercises());
		values.put(VibeShelfBookDB.COL_IS_SERVER_BOOK, shelfBook.isServerBook());
		values.put(VibeShelfBookDB.COL_IS_PDF, shelfBook.isPDF());
		values.put(VibeShelfBookDB.COL_BOOKUUID, shelfBook.getBookUUID());
		values.put(VibeShelfBookDB.COL_SKU, shelfBook.getSKU());
		values.put(VibeShelfBookDB.COL_REVISION, shelfBook.getRevision());
		values.put(VibeShelfBookDB.COL_SERVER_BOOK_COVER, shelfBook.getServerBookCoverURL());
		values.put(VibeShelfBookDB.COL_PASSKEY, shelfBook.getPassKey());
		values.put(VibeShelfBookDB.COL_CATEGORY, shelfBook.getCategory());
		values.put(VibeShelfBookDB.COL_DOWNLOAD_STAT, shelfBook.getDownload());

		// Title, Author, Publisher and FileSize are NOT NULL columns, so a null value in any of
		// them makes this insert fail.
		long bookId = insert(VibeShelfBookDB.TABLE_NAME, values);
		// The returned value is stored before it is checked, so a failed insert still overwrites
		// the book's colId.
		shelfBook.setColID(bookId);
		
		if (bookId > -1) {
			Log.d("TEST", ">>> added: [" + bookId + "] " + shelfBook.getFileName());
			shelfBook.setColID(bookId);
			
		} else Log.d("TEST", "***** BOOK INSERT FAILED! *****");
	}
	
	/**
	 * Update book's info at its table row;
	 * @param shelfBook	VibeShelfBook
	 */
	public static void updateShelfBook(VibeShelfBook shelfBook)
	{
		Log.d("TEST", "***** updateShelfBook: [" + shelfBook.getColId() + "] " + shelfBook.getTitle());

		// userId is not written, so an update never moves a book to another user.
		ContentValues values = new ContentValues();
		values.put(VibeShelfBookDB.COL_BOOK_ID, shelfBook.getBookId());
		values.put(VibeShelfBookDB.COL_FILE_NAME, shelfBook.getFileName());
		values.put(VibeShelfBookDB.COL_TITLE, shelfBook.getTitle());
		values.put(VibeShelfBookDB.COL_AUTHOR, shelfBook.getAuthor());
		values.put(VibeShelfBookDB.COL_PUBLISHER, shelfBook.getPublisher());
		values.put(VibeShelfBookDB.COL_FILE_SIZE, shelfBook.getFileSize());
		values.put(VibeShelfBookDB.COL_DATE_ADDED, formatDate(shelfBook.getDateAdded()));
		values.put(VibeShelfBookDB.COL_DATE_LAST_READ, formatDate(shelfBook.getDateLastRead()));
		values.put(VibeShelfBookDB.COL_TOTAL_SCORE, shelfBook.getTotalScore());
		values.put(VibeShelfBookDB.COL_TOTAL_ITEM, shelfBook.getTotalItem());
		values.put(VibeShelfBookDB.COL_EXERCISE_TAKEN, shelfBook.getExercisesTaken());
		values.put(VibeShelfBookDB.COL_TOTAL_EXERCISE, shelfBook.getTotalExercises());
		values.put(VibeShelfBookDB.COL_IS_SERVER_BOOK, shelfBook.isServerBook());
		values.put(VibeShelfBookDB.COL_IS_PDF, shelfBook.isPDF());
		values.put(VibeShelfBookDB.COL_BOOKUUID, shelfBook.getBookUUID());
		values.put(VibeShelfBookDB.COL_SKU, shelfBook.getSKU());
		values.put(VibeShelfBookDB.COL_REVISION, shelfBook.getRevision());
		values.put(VibeShelfBookDB.COL_SERVER_BOOK_COVER, shelfBook.getServerBookCoverURL());
		values.put(VibeShelfBookDB.COL_PASSKEY, shelfBook.getPassKey());
		values.put(VibeShelfBookDB.COL_CATEGORY, shelfBook.getCategory());
		values.put(VibeShelfBookDB.COL_DOWNLOAD_STAT, shelfBook.getDownload());

		// The row is matched by _id (colId) only.
		update(TABLE_NAME, values, COL_ID + "=?",
				new String[] { Long.toString(shelfBook.getColId()) });
	}
	
	/**
	 * Gets the id of the specified VibeShelfBook by its file name.
	 * @param fileName		String
	 * @return VibeShelfBookId
	 */	
	public static long getIdByFileName(String fileName)
	{
		long aBookId=-1;
		Cursor cursor = select(TABLE_NAME, new String[] {COL_ID}, COL_FILE_NAME + "=?", new String[] { fileName }, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Every matching row is visited and the last one wins, so duplicate file names give
			// whichever id the cursor returns last. The result is -1 if the cursor is null or
			// empty.
			do {
				aBookId = cursor.getLong(cursor.getColumnIndex(COL_ID));
			} 
			while (cursor.moveToNext());
		}
		return aBookId;
	}
	
	/**
	 * Gets the id of the specified VibeShelfBook by its title.
	 * @param title		String
	 * @return long (row id, -1 if not found)
	 */	
	public static long getIdByTitle(String title)
	{
		long aBookId=-1;
		Cursor cursor = select(TABLE_NAME, new String[] {COL_ID}, COL_TITLE + "=?", new String[] { title }, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// As with the file name lookup, the last matching row wins when titles repeat, and the
			// result is -1 if none match.
			do {
				aBookId = cursor.getLong(cursor.getColumnIndex(COL_ID));
			} 
			while (cursor.moveToNext());
		}
		return aBookId;
	}
	
	/**
	 * Gets the id of the specified VibeShelfBook by its file name.
	 * @param fileName		String
	 * @return long (row id, -1 if not found)
	 */	
	public static long getBookByFileName(String fileName)
	{
		long aBookId=-1;
		Cursor cursor = select(TABLE_NAME, new String[] {COL_ID}, COL_FILE_NAME + "=?", new String[] { fileName }, null); 
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// This returns the same value as getIdByFileName.
			do {
				aBookId = cursor.getLong(cursor.getColumnIndex(COL_ID));
			} 
			while (cursor.moveToNext());
		}
		
		return aBookId;
	}
	
	/**
	 * Gets the VibeShelfBook of the specified title.
	 * @param title		String
	 * @return VibeShelfBook
	 */
	public static ArrayList<VibeShelfBook> getShelfBooksByTitle(String title) {

		// If the title is not found, the id is -1 and the result is an empty list. Only one row is
		// returned even when several books share the title.
		String query = "SELECT * FROM ShelfBook WHERE _id = " + (int) getIdByTitle(title) + " LIMIT 1;";
		Cursor cursor = select(query);

		Log.d("TEST", "***** getShelfBooksByFilename()");
		Log.d("TEST", "-------------------------------------------------------- 4");
		
		return getShelfBookByCursor(cursor);
	}
	
	/**
	 * Gets the VibeShelfBook of the specified file name.
	 * @param filename		String
	 * @return VibeShelfBook
	 */
	public static ArrayList<VibeShelfBook> getShelfBooksByFilename(String filename) {

		// getIdByFileName returns -1 when nothing matches. AUTOINCREMENT ids start at 1, so the
		// query then finds nothing and an empty list is returned.
		String query = "SELECT * FROM ShelfBook WHERE _id = " + (int) getIdByFileName(filename) + " LIMIT 1;";
		Cursor cursor = select(query);

		Log.d("TEST", "***** getShelfBooksByFilename()");
		Log.d("TEST", "-------------------------------------------------------- 4");
		
		return getShelfBookByCursor(cursor);
	}
	
	/**
	 * Delete the specified book and all related data (bookmark, drawings, annotations, etc.)
	 * @param book			VibeShelfBook
	 * @param userId		int
	 * @return boolean (true if successful)
	 */
	public static boolean deleteShelfBook(VibeShelfBook book, int userId)
	{
		String filename = book.getFileName();
		
		// Related data is keyed by file name and is removed before the shelf row itself.
		VibeAutoBookmarkDB.deleteAllByBookname(filename);
		VibeBookmarkDB.deleteAllByBookname(filename);
		VibeNoteDB.deleteAllByBookname(filename);
		VibeDrawingDB.deleteAllByBookname(filename);
		VibeAudioDB.deleteAllByBookname(filename);
		VibeExerciseDB.deleteAllByBookname(filename);
		EncyclopediaDB.deleteAllByBookname(filename);
		MediaDB.deleteAllByBookname(filename);
		TextbookExerciseDB.deleteAllByBookname(filename);
		FigureDB.deleteAllByBookname(filename);
		
		delete(TABLE_NAME, COL_ID + "=?", new String[]{Long.toString(book.getColId())});
		
		// The result is true whatever the delete calls did.
		return true;
	}
	
	/**
	 * Update the last read date of the specified book.
	 * @param book			VibeShelfBook
	 * @return boolean (true if successful)
	 */
	public static boolean updateLastRead(VibeShelfBook book)
	{
		Date date = new Date();
		// The in-memory book and the stored row receive the same timestamp.
		book.setDateLastRead(date);
		
		ContentValues values = new ContentValues();
		values.put(VibeShelfBookDB.COL_DATE_LAST_READ, formatDate(date));
		
		return update(VibeShelfBookDB.TABLE_NAME, values, COL_ID + "=?",
				new String[] { Long.toString(book.getColId()) });
	}
	
	/**
	 * Update the specified book's score and item earned.
	 * @param book			VibeShelfBook
	 * @return boolean (true if successful)
	 */
	public static boolean updateScore(VibeShelfBook book)
	{
		Log.d("TEST", "*** [" + book.getColId() + "] " + book.getTitle());
		Log.d("TEST", ">>> Total Score: " + book.getTotalScore());
		Log.d("TEST", ">>> Total Item: " + book.getTotalItem());
		Log.d("TEST", ">>> Exercises Taken: " + book.getExercisesTaken());
		Log.d("TEST", ">>> Total Exercises: " + book.getTotalExercises());
		
		ContentValues values = new ContentValues();
		values.put(VibeShelfBookDB.COL_TOTAL_SCORE, book.getTotalScore());
		values.put(VibeShelfBookDB.COL_TOTAL_ITEM, book.getTotalItem());
		values.put(VibeShelfBookDB.COL_EXERCISE_TAKEN, book.getExercisesTaken());
		values.put(VibeShelfBookDB.COL_TOTAL_EXERCISE, book.getTotalExercises());
		
		return update(VibeShelfBookDB.TABLE_NAME, values, COL_ID + "=?",
				new String[] { Long.toString(book.getColId()) });
	}
	
	/**
	 * Get all the books added to user's Library.
	 * @param userId		int
	 * @return ArrayList 	VibeShelfBook
	 */
	public static ArrayList<VibeShelfBook> getAllShelfBooks(int userId)
	{

		// -1 means no user, and an empty list is returned without querying.
		if(userId == -1)
			return new ArrayList<VibeShelfBook>();
		else
		{
			String query = "SELECT * FROM ShelfBook WHERE userId = " + userId + " ORDER BY Title ;";
			Cursor cursor = select(query);

			Log.d("TEST", "***** getAllShelfBooks()");
			Log.d("TEST", "-------------------------------------------------------- 1");
			
			return getShelfBookByCursor(cursor);
		}
	}
	
	/**
	 * Gets the books related to recently read books.
	 * @return ArrayList	VibeShelfBook
	 */
	public static ArrayList<VibeShelfBook> getShelfBooksByRecentlyReadBooks(int userId)
	{
		// Only month and day are compared, so the year is ignored. A book last read on the same
		// month-day in an earlier year also matches. Rows with a NULL DateLastRead give a NULL
		// comparison and are never returned.
		String query = "SELECT * FROM ShelfBook WHERE strftime('%m-%d', DateLastRead) >= strftime('%m-%d', \"" + getDateLimit() + "\") AND userId = " + userId + " ORDER BY DateLastRead DESC ;";
		Cursor cursor = select(query);
		
		Log.d("TEST", "***** getShelfBooksByRecentlyReadBooks()");
		Log.d("TEST", "-------------------------------------------------------- 2");
		
		return getShelfBookByCursor(cursor);
	}
	
	/**
	 * Gets the books related to recently added books.
	 * @return ArrayList	VibeShelfBook
	 */
	public static ArrayList<VibeShelfBook> getShelfBooksByRecentlyAddedBooks(int userId)
	{
		// The same month-day-only comparison is applied to DateAdded, so the year is ignored here
		// too.
		String query = "SELECT * FROM ShelfBook WHERE strftime('%m-%d', DateAdded) >= strftime('%m-%d', \"" + getDateLimit() + "\") AND userId = " + userId + " ORDER BY DateAdded DESC ;";
		Cursor cursor = select(query);
		
		Log.d("TEST", "***** getShelfBooksByRecentlyAddedBooks()");
		Log.d("TEST", "-------------------------------------------------------- 3");
		
		return getShelfBookByCursor(cursor);
	}
	
	/**
	 * Gets the book in the bookshelf that is still not read.
	 * @return ArrayList 	VibeShelfBook
	 */
	public static ArrayList<VibeShelfBook> getShelfBooksByUnreadBooks(int userId)
	{
		String query = "SELECT * FROM ShelfBook WHERE DateLastRead IS NULL AND userId = " + userId + " ORDER BY Title;";
		Cursor cursor = select(query);
		
		Log.d("TEST", "***** getShelfBooksByUnreadBooks()");
		Log.d("TEST", "-------------------------------------------------------- 4");
		
		return getShelfBookByCursor(cursor);
	}
	
	/**
	 * Gets the books of the specified category, sorted by title.
	 * @param category		String
	 * @return ArrayList 	VibeShelfBook
	 */
	public static ArrayList<VibeShelfBook> getShelfBooksByCategory(int userId, String category)
	{
		String query = "SELECT * FROM ShelfBook WHERE userId = " + userId + " AND Category = '" + escapeQuotes(category) + "' ORDER BY Title;";
		Cursor cursor = select(query);
		
		Log.d("TEST", "***** getShelfBooksByCategory()");
		Log.d("TEST", "-------------------------------------------------------- 2");
		
		return getShelfBookByCursor(cursor);
	}
	
	/**
	 * Gets all server books of the specified category, sorted by title.
	 * @param category	String
	 * @return ArrayList 	VibeShelfBook
	 */
	public static ArrayList<VibeShelfBook> getServerBooksByCategory(int userId, String category)
	{
		String query = "SELECT * FROM ShelfBook WHERE userId = " + userId + " AND Category = '" + escapeQuotes(category) + "' AND IsServerBook = 1 ORDER BY Title;";
		Cursor cursor = select(query);
		
		Log.d("TEST", "***** getServerBooksByCategory()");
		Log.d("TEST", "-------------------------------------------------------- 2");
		
		return getShelfBookByCursor(cursor);
	}
	
	/**
	 * Deletes the not downloaded server books of the specified category.
	 * @param category	String
	 * @return boolean (true if successful, otherwise false)
	 */
	public static boolean deleteServerBooksByCategory(int userId, String category)
	{
		// Only server books still at DownloadStatus 0 are removed. Rows with any other status
		// stay.
		return delete(VibeShelfBookDB.TABLE_NAME, COL_IS_SERVER_BOOK + " = 1 AND " + COL_USER_ID + " = " + userId + " AND " + COL_CATEGORY + " = '" + escapeQuotes(category) + "' AND DownloadStatus= 0;", null);
	}
	
	/**
	 * Gets the specified book by its id.
	 * @param shelfBookId			int
	 * @return ArrayList		VibeShelfBook
	 */
	public static ArrayList<VibeShelfBook> getShelfBookByBookId(int userId, int shelfBookId)
	{
		// shelfBookId is compared with _id, not with the bookID column.
		String query = "SELECT * FROM ShelfBook WHERE userId = " + userId + " AND _id = " + shelfBookId + ";";
		Cursor cursor = select(query);
		
		Log.d("TEST", "***** getShelfBookByBookId()");
		Log.d("TEST", "-------------------------------------------------------- 3");
		
		return getShelfBookByCursor(cursor);
	}
	
	/**
	 * Sets the download status of the specified book.
	 * @param userId			int
	 * @param bookId			int
	 * @param downloadStatus	int
	 */
	public static void setDownloadStatus(int userId, int bookId, int downloadStatus)
	{
		// bookId here is the row _id. The row must also belong to userId, or nothing changes.
		String query = "SELECT * FROM ShelfBook WHERE userId = " + userId + " AND _id = " + bookId + ";";
		Cursor cursor = select(query);
		
		Log.d("TEST", "***** setDownloadStatus()");
		Log.d("TEST", "-------------------------------------------------------- 3");
		
		ArrayList<VibeShelfBook> books = getShelfBookByCursor(cursor);
		
		if(books.size() > 0)
		{
			VibeShelfBook book = books.get(0);
			book.setDownload(downloadStatus);
			
			// The whole row is rewritten from the values just read, with only the download status
			// changed.
			updateShelfBook(book);
		}
	}
	
	/**
	 * Get all book added to bookshelf that is not a server book.
	 * @return ArrayList 	VibeShelfBook
	 */
	public static ArrayList<VibeShelfBook> getAllLocalBooks(int userId)
	{
		// This returns local books only. Server books have IsServerBook = 1.
		String query = "SELECT * FROM ShelfBook WHERE userId = " + userId + " AND IsServerBook = 0;";
		Cursor cursor = select(query);
		
		Log.d("TEST", "***** getAllLocalBooks()");
		Log.d("TEST", "-------------------------------------------------------- 3");
		
		return getShelfBookByCursor(cursor);
	}
	
	//-----------------------
	// PRIVATE methods
	//-----------------------
	/** 
	 * Get a date five days before today.
	 * @return String
	 */
	private static String getDateLimit()
	{
		Date today = new Date();
		// Date normalizes an out-of-range day. If today is day 3, setting day -2 rolls back into
		// the previous month.
		today.setDate(today.getDate() - 5);
		return formatDate(today);
	}
	
	/**
	 * Doubles single quotes so the value can be used inside a quoted SQL literal.
	 * @param value		String
	 * @return String
	 */
	private static String escapeQuotes(String value)
	{
		// A null category stays null, and Java string concatenation then turns it into the text
		// literal 'null'. That matches only rows whose Category is the text null, never rows where
		// Category is SQL NULL.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Gets the VibeShelfBook.
	 * @param cursor
	 * @return ArrayList 	VibeShelfBook
	 */
	private static ArrayList<VibeShelfBook> getShelfBookByCursor(Cursor cursor)
	{
		// A null cursor produces an empty list.
		if (cursor != null) 
		{
			Log.d("TEST", "***** getShelfBookByCursor: " + cursor.getCount());
		}
		
		ArrayList<VibeShelfBook> books = new ArrayList<VibeShelfBook>();
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				long aBookId		= cursor.getLong(cursor.getColumnIndex(COL_ID));
				long aInternalId 	= cursor.getLong(cursor.getColumnIndex(COL_BOOK_ID));
				String aFileName	= cursor.getString(cursor.getColumnIndex(COL_FILE_NAME));
				String aTitle 		= cursor.getString(cursor.getColumnIndex(COL_TITLE));
				String aAuthor 		= cursor.getString(cursor.getColumnIndex(COL_AUTHOR));
				String aPublisher 	= cursor.getString(cursor.getColumnIndex(COL_PUBLISHER));
				String aFileSize	= cursor.getString(cursor.getColumnIndex(COL_FILE_SIZE));
				String aDateAdded 	= cursor.getString(cursor.getColumnIndex(COL_DATE_ADDED));
				String aDateRead 	= cursor.getString(cursor.getColumnIndex(COL_DATE_LAST_READ));
				int aExerciseTaken	= cursor.getInt(cursor.getColumnIndex(COL_EXERCISE_TAKEN));
				int aTotalExercise 	= cursor.getInt(cursor.getColumnIndex(COL_TOTAL_EXERCISE));
				int aTotalScore 	= cursor.getInt(cursor.getColumnIndex(COL_TOTAL_SCORE));
				int aTotalItem 		= cursor.getInt(cursor.getColumnIndex(COL_TOTAL_ITEM));
				int isServerBook 	= cursor.getInt(cursor.getColumnIndex(COL_IS_SERVER_BOOK));
				int isPDF 			= cursor.getInt(cursor.getColumnIndex(COL_IS_PDF));
				String bookUUID		= cursor.getString(cursor.getColumnIndex(COL_BOOKUUID));
				String SKU			= cursor.getString(cursor.getColumnIndex(COL_SKU));
				String Revision		= cursor.getString(cursor.getColumnIndex(COL_REVISION));
				String serverBookCoverUrl = cursor.getString(cursor.getColumnIndex(COL_SERVER_BOOK_COVER));
				String passKey = cursor.getString(cursor.getColumnIndex(COL_PASSKEY));
				String category = cursor.getString(cursor.getColumnIndex(COL_CATEGORY));
				int downloadStatus = cursor.getInt(cursor.getColumnIndex(COL_DOWNLOAD_STAT));
				
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				Date aDateAddedTemp = null;
				Date aDateReadTemp = null;
				
				try 
				{
					// A null date column becomes a null Date, not the current date.
					if (aDateAdded != null)
					{
						// If DateAdded fails to parse, the exception skips the DateLastRead parse
						// as well, so both dates end up null for this row.
						aDateAddedTemp = formatter.parse(aDateAdded);
					}
					
					if (aDateRead != null)
					{
						aDateReadTemp = formatter.parse(aDateRead);
					}
				} 
				catch (ParseException e) 
				{
					e.printStackTrace();
				}

				// The constructor takes total exercises before exercises taken, which is the
				// reverse of the order the columns are read above.
				VibeShelfBook book = new VibeShelfBook(aInternalId, aFileName,
						aTitle, aAuthor, aPublisher, aFileSize,
						aDateAddedTemp, aDateReadTemp, aTotalScore, aTotalItem,
						aTotalExercise, aExerciseTaken, isServerBook, isPDF, bookUUID, SKU, Revision, serverBookCoverUrl, 0, category, downloadStatus);
				// The row's _id is kept separately from bookID (aInternalId). Updates and deletes
				// match on _id.
				book.setColID(aBookId);
				book.setPassKey(passKey);
				books.add(book);
				
			} while (cursor.moveToNext());
			
			cursor.close();
		}

		return books;
	}
	
	/**
	 * Formats the Date to string with the format - yyyy-MM-dd HH:mm:ss
	 * @param date	Date
	 * @return String
	 */
	private static String formatDate(Date date)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		String dateStr = null;
		
		// A null Date is stored as NULL. getShelfBooksByUnreadBooks depends on this through its
		// DateLastRead IS NULL test.
		if (date != null)
		{
			// This pattern is the one that SQLite strftime accepts and that getShelfBookByCursor
			// parses back.
			dateStr = formatter.format(date);
		}
		
		return dateStr;
	}
	
	/**
	 * Checks if the user has a valid right in this book
	 * @param context		Context
	 * @param shelfBook		VibeShelfBook
	 * @return boolean
	 */
	private static boolean isValid(Context context, VibeShelfBook shelfBook)
	{
		boolean result = false;
		int rights = -1;
		Crypto mCrypto = null;
		
		try
		{
			if(shelfBook.getFileName().toLowerCase().endsWith(".epub") 
					|| shelfBook.getFileName().toLowerCase().endsWith(".pdf"))
			{
				result = true;
			}
			else 
			{
				SharedPreferences settings = context.getSharedPreferences("VibeReaderPreferences", 0);
				String email = VibeLogins.getLoggedUser(settings);
				// Files ending in .epub or .pdf (any case) count as valid without reading any
				// rights data. Every other file is opened as a zip from the reader directory.
				String hash = VibeLogins.getDeviceId(settings);
				
				String fileName = VibeConstants.VIBE_READER_DIRECTORY + "/" + shelfBook.getFileName();
				ZipFile zipFile = new ZipFile(new File(fileName));
				
				if(email != null && hash != null)
				{
					Log.d("TEST", "***** Encryption1");
					mCrypto = new Crypto(email, hash);
					 
					{
						InputStream rightsInput = getRightsXml(zipFile);
						InputStream encrInput = getEncryptionXml(zipFile);
						
						if(rightsInput != null && encrInput != null)
						{
							rights = mCrypto.setRights(rightsInput, encrInput);
							
							Log.d("TEST", "--- rights = " + rights);
							
							// A setRights result of 0 is the only one that grants access.
							if(rights == 0)// success
							{
								result = true;
							}
							else if(rights == 5)
							{	
								mCrypto = new Crypto("reader@mail.example", "DEVICE_HASH_PLACEHOLDER");
								
								// Fresh entry streams are opened for the retry instead of reusing
								// the ones passed to the first setRights call.
								rightsInput = getRightsXml(zipFile);
								encrInput = getEncryptionXml(zipFile);
								
								if(rightsInput != null && encrInput != null)
								{
									rights = mCrypto.setRights(rightsInput, encrInput);
									
									Log.d("TEST", "+++ rights = " + rights);
									
									if(rights == 0)
									{
										result = true;
									}
								}
							}
						}
					}
				}
				else
				{
					// If there is no logged-in user or no device id, the fixed credentials are
					// used directly and there is no second attempt.
					Log.d("TEST", "***** Encryption2");
					mCrypto = new Crypto("reader@mail.example", "DEVICE_HASH_PLACEHOLDER");
					
					InputStream rightsInput = getRightsXml(zipFile);
					InputStream encrInput = getEncryptionXml(zipFile);
					
					if(rightsInput != null && encrInput != null)
					{
						rights = mCrypto.setRights(rightsInput, encrInput);
						
						Log.d("TEST", "+++ rights = " + rights);
						
						if(rights == 0)
						{
							result = true;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.d("TEST", "***** ERROR @ isValid() *****");
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns the input stream of META-INF/rights.xml, or null if the entry is missing.
	 * @param zip		ZipFile
	 * @return InputStream
	 * @throws IOException
	 */
	static public InputStream getRightsXml(ZipFile zip) throws IOException {
		// Returns null rather than throwing when the entry is missing, and callers check for null
		// before use.
		ZipEntry xmlEntry = zip.getEntry("META-INF/rights.xml");
	    if(xmlEntry != null) {
	    	return zip.getInputStream(xmlEntry);
	    } else {
	    	return null;
	    }
	}
	
	/**
	 * Returns the input stream of META-INF/encryption.xml, or null if the entry is missing.
	 * @param zip		ZipFile
	 * @return InputStream
	 * @throws IOException
	 */
	static public InputStream getEncryptionXml(ZipFile zip) throws IOException {
		ZipEntry xmlEntry = zip.getEntry("META-INF/encryption.xml");
	    if(xmlEntry != null) {
	    	return zip.getInputStream(xmlEntry);
	    } else {
	    	return null;
	    }
	}
	
	/**
	 * Removes all rows from the table.
	 */
	public static void clear()
	{
		clear(TABLE_NAME);
	}
	
	/**
	 * Gets the total records count from the table.
	 * @return long (total count)
	 */
	public static long getSize()
	{
		long total = 0;
	
		try
		{
			// This counts every row, across all users.
			String query = "SELECT * FROM ShelfBook ;";
			total = getCount(query);
		}
		catch(Exception e)
		{
			Log.d("TEST", "[VibeShelfBookDB : getSize] Exception " + e.getMessage());
			
		}
		
		return total;
	}
	
	/**
	 * Checks whether the book exist in the database
	 * @param filename		String
	 * @return boolean (true if exist)
	 */
	public static boolean isExist(String filename)
	{
		boolean isExist = false;
		
		// The file name is matched across all users, not only the current one.
		String query = "SELECT * FROM ShelfBook where FileName='" + escapeQuotes(filename) + "' ;";
		
		long count = getCount(query);
		
		if(count > 0)
		{
			isExist = true;
		}
		
		return isExist;
	}
	
	/**
	 * Deletes all the server books.
	 * @param userId		int
	 * @return boolean (true if success)
	 */
	public static boolean deleteAllServerBooks(int userId)
	{
		Log.d("TEST", "deleteAllServerBooks");
		
		// Only this user's server books are deleted. Local books are kept.
		return delete(VibeShelfBookDB.TABLE_NAME, COL_IS_SERVER_BOOK + " = 1 AND " + COL_USER_ID + " = " + userId, null);
	}
}
