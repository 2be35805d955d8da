/*
 * Wraps the app's single SQLite database behind static helpers that the table classes call. A
 * nested SQLiteOpenHelper keeps a list of table objects that implement IVibeReaderTable. When the
 * database file is created or its version rises, the helper asks each table to create or upgrade
 * its schema. One static handle is shared by every helper. createVibeReaderDB must run before
 * openDatabase, and the handle must be set by openDatabase or onCreate before the data helpers do
 * any work. Most helpers reopen a closed handle and catch SQLite errors, returning -1, false or
 * null instead of throwing.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.shelf.db.BookCategoryDB;

public class VibeReaderDB {

	private static final String DATABASE_NAME = "VSmartDB";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time it opens a file
	 * written at a lower version.
	 */
	private static final int DATABASE_VERSION = 20;
    
    private static DatabaseHelper mDbHelper;
    /**
     * Null until openDatabase or onCreate sets it; while it is null, the insert, update, delete
     * and select helpers log an error and return their default.
     */
    private static SQLiteDatabase mDataBase;
    
    private static class DatabaseHelper extends SQLiteOpenHelper {
    	/**
    	 * registerTables fills this list and createTables empties it, so it holds table objects
    	 * only during a create or upgrade pass.
    	 */
    	ArrayList<IVibeReaderTable> mVibeReaderTables = new ArrayList<IVibeReaderTable>();
    	Context mContext;
    	
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// onCreate runs inside getWritableDatabase before that call returns, so storing db
			// here sets the static handle while the tables are still being created.
			mDataBase = db;
			registerTables();
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d("TEST","************* VibeReaderDB.onUpgrade() *************");
			registerTables();
			upgradeTables(db, oldVersion, newVersion);			
			// After the upgrade pass, every table's onCreate also runs against a schema that may
			// already hold its table; createTables then empties the list.
			createTables(db);
			VibeVSmartProfile.reset(mContext); 
		}
		
		/**
		 * Tables are created and upgraded in this order. Each call appends fresh objects, so
		 * without the clear in createTables a second pass would run every table twice.
		 */
		private void registerTables() {
			mVibeReaderTables.add(new VibeShelfBookDB());
			mVibeReaderTables.add(new VibeBookmarkDB());
			mVibeReaderTables.add(new VibeAutoBookmarkDB());
			mVibeReaderTables.add(new VibeDrawingDB());
			mVibeReaderTables.add(new VibeNoteDB());
			mVibeReaderTables.add(new VibeExerciseDB());
			mVibeReaderTables.add(new VibeStudentQuizDB());
			mVibeReaderTables.add(new VibeDashboardDB());
			mVibeReaderTables.add(new VibeAudioDB());
			mVibeReaderTables.add(new VibeVSmartNoteDB());
			mVibeReaderTables.add(new VibePersistenceDB());
			mVibeReaderTables.add(new VibeDRMInfoDB());
			mVibeReaderTables.add(new VSmartNotebooksDB());
			mVibeReaderTables.add(new VSmartUserNotesDB());
			mVibeReaderTables.add(new VSmartUserTagsDB());
			mVibeReaderTables.add(new VSmartNoteTagJTDB());
			mVibeReaderTables.add(new VibeExercisesListDB());
			mVibeReaderTables.add(new VSmartIdeaPadDB());
			mVibeReaderTables.add(new DashboardActiveModulesDB());
			mVibeReaderTables.add(new TextbookExerciseDB());
			mVibeReaderTables.add(new MediaDB());
			mVibeReaderTables.add(new FigureDB());
			mVibeReaderTables.add(new EncyclopediaDB());
			mVibeReaderTables.add(new VibeNotificationDB());
			mVibeReaderTables.add(new VSmartCalEventsDB());
			mVibeReaderTables.add(new CompetencyCodeHistoryDB());
			mVibeReaderTables.add(new TestPlayerTimeCorrectionDB());
			mVibeReaderTables.add(new NotificationDB());
			mVibeReaderTables.add(new BookCategoryDB());
			mVibeReaderTables.add(new VibeNewsUrlDB());
		}
		
		private void createTables(SQLiteDatabase db) {
			for (IVibeReaderTable table : mVibeReaderTables)
				table.onCreate(db);
			
			mVibeReaderTables.clear();
		}
		
		/**
		 * Leaves the list filled, so createTables must run afterwards to empty it.
		 */
		private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (IVibeReaderTable table : mVibeReaderTables)
				table.onUpgrade(db, oldVersion, newVersion);
		}
		
		/**
		 * Copies the database file byte for byte into VIBE_READER_DIRECTORY, overwriting any
		 * earlier copy, and does nothing if the file does not exist yet. Any exception is printed
		 * and swallowed.
		 */
		public void copyDatabaseToSD() {
			Log.d("TEST","************* copyDatabasetoSD() *************");
			try {
				File src_file;
			    src_file = mContext.getDatabasePath(DATABASE_NAME);
			    
			    if( src_file.exists() ){
			    	 File destFile = new File(VibeConstants.VIBE_READER_DIRECTORY + "/" + DATABASE_NAME);
			    	 destFile.createNewFile();
			    	 InputStream fin = null;
			    	 OutputStream fout = null;
			    	 try {
			    	 fin =  new FileInputStream(src_file);  
			         fout = new FileOutputStream(destFile);
		    		 // Transfer bytes from the input file to the output file
		    		 byte[] buffer = new byte[1024];
		    		 int length;
		    		 // read returns -1 at end of file, which ends the loop.
		    		 while ((length = fin.read(buffer)) > 0)
		    		     fout.write(buffer, 0, length);
			    	 } finally {
		    		 // Close the streams
		    		 try {
		    			 if (fin != null)
		    				 fin.close();
		    		 } finally {
		    			 if (fout != null)
		    				 fout.close();
		    		 }
			    	 }
			    }
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("TEST","************* copyDatabasetoSD() *************");
		}
		
		/**
		 * Only empties the in-memory list; no table rows are touched.
		 */
		public void clearAllTables() {
			mVibeReaderTables.clear();
		}
    }    
    
	/**
	 * Must be called before any other helper. Without it, openDatabase does nothing and
	 * copyDatabaseToSD throws a NullPointerException.
	 */
	public static void createVibeReaderDB(Context context) {
		mDbHelper = new DatabaseHelper(context);
	}
	
	public static void copyDatabaseToSD() {
		mDbHelper.copyDatabaseToSD();
	}
	
	/**
	 * The first getWritableDatabase call creates or upgrades the file, which triggers onCreate or
	 * onUpgrade above.
	 */
	public static void openDatabase() {
		if (mDbHelper != null) 
			mDataBase = mDbHelper.getWritableDatabase();
	}
	
	public static void closeDatabase() {
		// Leaves the database open.
		if (mDataBase != null && mDataBase.isOpen()) {
		}
	}
	
	/**
	 * Unlike the other helpers, this has no null check and no catch, so a null handle or bad SQL
	 * throws to the caller.
	 */
	protected static void executeSQL(String query) {
		if (!mDataBase.isOpen())
			openDatabase();
		mDataBase.execSQL(query);
    }
	
	/**
	 * Returns the new row id, or -1 when the handle is null, the insert fails or any exception is
	 * caught.
	 */
	protected static long insert(String tableName, ContentValues contentValues) {
		long id = -1;
		try {
			if (mDataBase != null) {
    			if (!mDataBase.isOpen())
    				openDatabase();
    			
    			id = mDataBase.insert(tableName, null, contentValues);
    		}
    		else {
    			Log.e("VibeReaderDB", "mDatabase is NULL");
    		}
		}
		catch(SQLiteException e) {
			Log.d("TEST","***** insert()::SQLiteException *****");
			Log.d("TEST","***** insert()::SQLiteException *****");
			Log.d("TEST","***** insert()::SQLiteException *****");
			e.printStackTrace();
		}
		catch(Exception er) {
			Log.d("TEST","***** insert()::Exception *****");
			Log.d("TEST","***** insert()::Exception *****");
			Log.d("TEST","***** insert()::Exception *****");
			er.printStackTrace();
		}
		
		return id;
    }
	
	protected static long insertWithOnConflict(String tableName, ContentValues contentValues) {
		long id = -1;
		try {
			if (mDataBase != null) {
				if (!mDataBase.isOpen())
					openDatabase();
				// CONFLICT_IGNORE keeps an existing row that clashes on a unique constraint
				// instead of replacing it or throwing.
				id = mDataBase.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
			} else {
				Log.e("VibeReaderDB", "mDatabase is NULL");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception er) {
			er.printStackTrace();
		}

		return id;
	}
	
	/**
	 * True only if at least one row changed, so a where clause matching nothing returns false, the
	 * same as a failure. Only SQLiteException is caught.
	 */
	protected static boolean update(String tableName, ContentValues contentValues, String where, String[] clause) {
		boolean updateSuccessfull = false;
    	try {
			if (mDataBase != null) {
	    		if (!mDataBase.isOpen())
	    			openDatabase();
	    		
	    		if (mDataBase.update(tableName, contentValues, where, clause) > 0)
	    			updateSuccessfull = true;
	        }
        	else {
        		Log.e("VibeReaderDB", "mDatabase is NULL");
        	}			
		}
		catch(SQLiteException e) {
			e.printStackTrace();
		}
		
		return updateSuccessfull;
    }
	
	/**
	 * True only if at least one row was removed; matching no rows gives false.
	 */
	protected static boolean delete(String tableName, String where, String[] clause) {
    	boolean deleteSuccessful = false;
		try {
			if (mDataBase != null) {
	    		if (!mDataBase.isOpen())
	    			openDatabase();
	    		
	    		if (mDataBase.delete(tableName, where, clause) > 0)
	    			deleteSuccessful = true;
	    	}
	    	else {
	    		Log.e("VibeReaderDB", "mDatabase is NULL");
	    	}
		}
		catch(SQLiteException e) {
			e.printStackTrace();
		}
		
		return deleteSuccessful;
    }
	
	/**
	 * Returns null when the handle is null or the query fails, so callers must check for null and
	 * close any cursor they receive.
	 */
	protected static Cursor select(String tableName, String[] columns, String where, String[] clause, String sortBy) {
        Cursor cursor = null;
        
        try {
        	if (mDataBase != null) {
        		if (!mDataBase.isOpen())
        			openDatabase();
        		
        		cursor = mDataBase.query(tableName, columns, where, clause, null, null, sortBy);	
        	}
        	else {
        		Log.e("VibeReaderDB", "mDatabase is NULL");
        	}
		}
		 catch(SQLiteException e) {
			e.printStackTrace();
		 }
		 catch(NullPointerException  e){
			 e.printStackTrace();
		 }
        
		 return cursor;
    }
	
	/**
	 * Runs the SQL text with no bind arguments, so any values must already be part of the string.
	 */
	protected static Cursor select(String sql) {
        Cursor cursor = null;       
        try {
        	if (mDataBase != null) {
        		if (!mDataBase.isOpen())
        			openDatabase();
        		
        		cursor = mDataBase.rawQuery(sql, null);	
        	}
        	else {
        		Log.e("VibeReaderDB", "mDatabase is NULL");
        	}
		}
	     catch(SQLiteException e) {
	    	 e.printStackTrace();
	     } 
	     catch(NullPointerException  e){
	    	 e.printStackTrace();
	     }
		 return cursor;
	 }
	
	/**
	 * clause is a WHERE condition without the keyword, and null counts every row. There is no null
	 * check on the handle.
	 */
	protected static long getCount(String tableName, String clause) {
        return DatabaseUtils.queryNumEntries(mDataBase, tableName, clause);
    }
	
	/**
	 * Counts the rows the query returns, using the helper's readable database instead of the
	 * shared handle; a query returning three rows gives 3. Any error is logged and gives 0.
	 */
	protected static long getCount(String sql) {
		
		int iCount = 0;
		
		try
		{
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			
			Cursor c = db.rawQuery(sql, null);
			try {
				iCount =  c.getCount();
			} finally {
				c.close();
			}
		}
		catch(Exception err)
		{
			Log.d("TEST", "[VIBEREADERDB getCount] ERROR :" + err.getMessage());
			return iCount;
		}
		
		return iCount;
    }
	
	/**
	 * Removes every row but keeps the table. tableName is pasted into the SQL, so it must be a
	 * bare table name. Returns false only if execSQL throws.
	 */
	protected static boolean clear(String tableName) {
    	boolean clearSucessfull = true;
    	
		try {
	    	mDataBase.execSQL("delete from "+ tableName);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			clearSucessfull = false;
		}
		
        return clearSucessfull;
    }
	
	/**
	 * No null checks or catch; the caller owns the cursor and must close it.
	 */
	protected static Cursor selectRawQuery(String sql) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		return db.rawQuery(sql, null);
    }
	
	protected static SQLiteDatabase getVibeReaderDB() {
		
		return mDataBase;
	}

	/**
	 * Empties the rows of the book-related tables through each table class's own static clear.
	 */
	public static void resetTextBookDB() {
		
		// Reset all tables
		BookCategoryDB.clear();
		
		VibeShelfBookDB.clear();
		VibeBookmarkDB.clear();
		VibeAutoBookmarkDB.clear();
		VibeDrawingDB.clear();
	    VibeAudioDB.clear();
	    VibeDRMInfoDB.clear();
	    VibeExercisesListDB.clear();
	    MediaDB.clear();
	    FigureDB.clear();
		
	    mDbHelper.clearAllTables();
		mDbHelper.createTables(mDataBase);
		
	}
	
	
	/**
	 * Contract for each registered table. onCreate runs on a fresh install and again after every
	 * upgrade. onUpgrade receives the stored and target versions, for example 19 and 20.
	 */
	public interface IVibeReaderTable {
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
		public void onCreate(SQLiteDatabase db);
	}
}
