/*
 * Keeps exercise totals per book (total score, total items, exercises taken and total exercises)
 * in a table keyed by the book's getColId value, stored as FileNameId. insertDashboard adds a row.
 * updateDashboard1 and deleteDashboard match rows by FileNameId rather than by _id, and
 * getDashboardByFile copies the stored totals back into the book passed in. Nothing in the table
 * stops two rows from sharing a FileNameId. In that case update and delete act on all of them, and
 * the read keeps the last row's values.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.velvalio.vibereader.model.VibeShelfBook;

public class VibeDashboardDB
	extends VibeReaderDB
	implements VibeReaderDB.IVibeReaderTable {
	
	 private static final String TABLE_NAME = "Dashboard";
	    private static final String COL_ID = "_id";
        private static final String COL_FILE_NAME_ID = "FileNameId";
        private static final String COL_TOTAL_SCORE = "TotalScore";
        private static final String COL_TOTAL_ITEM = "TotalItem";
        private static final String COL_EXERCISE_TAKEN = "ExerciseTaken";
        private static final String COL_TOTAL_EXERCISE = "TotalExercise";
       
	@Override
	public void onCreate(SQLiteDatabase database) {
		 database.execSQL("CREATE TABLE "+TABLE_NAME+" (" +
				 COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
				 COL_FILE_NAME_ID+" INTEGER NOT NULL, " +
				 COL_TOTAL_SCORE+" INTEGER NOT NULL, " +
				 COL_TOTAL_ITEM+" INTEGER NOT NULL, " +
				 COL_EXERCISE_TAKEN+" INTEGER NOT NULL, " +				
				 COL_TOTAL_EXERCISE+" INTEGER NOT NULL);");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		 // Upgrading drops the table and all stored totals.
		 database.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);		
	}
	
	/**
	 * Adds a row on every call without checking whether one is already stored for this book;
	 * updateDashboard1 is the path that changes an existing row.
	 */
	public static long insertDashboard(Context context, VibeShelfBook currentBook){		
		Log.i("TEST", "INSERT DASHBOARD");
		ContentValues vals = new ContentValues();
		vals.put(COL_FILE_NAME_ID, currentBook.getColId());
		vals.put(COL_TOTAL_SCORE, currentBook.getTotalScore());
		vals.put(COL_TOTAL_ITEM, currentBook.getTotalItem());
		vals.put(COL_EXERCISE_TAKEN, currentBook.getExercisesTaken());
		vals.put(COL_TOTAL_EXERCISE, currentBook.getTotalExercises());
	
		return VibeDashboardDB.insert(TABLE_NAME, vals);
	}
	
	public static boolean deleteDashboard(VibeShelfBook currentBook){
		// Removes every row whose FileNameId equals the book's getColId, not a single row by _id.
		return VibeDashboardDB.delete(TABLE_NAME, COL_FILE_NAME_ID+"=?", new String[]{Long.toString(currentBook.getColId())});
	}

	//Update dashboard
		public static boolean updateDashboard1(VibeShelfBook currentBook){
			// Overwrites the four counters, leaving FileNameId unchanged, on every row that
			// matches the book's getColId.
			ContentValues vals = new ContentValues();		
			vals.put(COL_TOTAL_SCORE, currentBook.getTotalScore());
			vals.put(COL_TOTAL_ITEM, currentBook.getTotalItem());
			vals.put(COL_EXERCISE_TAKEN, currentBook.getExercisesTaken());
			vals.put(COL_TOTAL_EXERCISE, currentBook.getTotalExercises());
			
			return VibeDashboardDB.update(TABLE_NAME, vals, COL_FILE_NAME_ID+"=?", new String[]{Long.toString(currentBook.getColId())});		
		}
		
		 /**
		  * Fills the four counters of the given book from the table and returns that same object.
		  * When no row matches, the book comes back unchanged.
		  */
		 public static VibeShelfBook getDashboardByFile(Context context,VibeShelfBook currentBook) {
		    String table = TABLE_NAME;
		    String[] columns = {COL_TOTAL_SCORE, COL_TOTAL_ITEM, COL_EXERCISE_TAKEN, COL_TOTAL_EXERCISE};
		    String selection = COL_FILE_NAME_ID+"=?";
		    String[] selectionArgs = new String[] {Long.toString(currentBook.getColId())};
		    String orderBy = null;	   
		    int totalScore;
			int totalItems;
			int exercisesTaken;
			int totalExercises;
		    
		    Cursor cursor = VibeDashboardDB.select(table, columns, selection, selectionArgs, orderBy);
		    if (cursor != null && cursor.getCount() > 0) {
		        cursor.moveToFirst();
		        // The loop walks every matching row, so only the last row's values reach the
		        // book's setters.
		        do{
		        totalScore =  cursor.getInt(cursor.getColumnIndex(COL_TOTAL_SCORE));
		        totalItems = cursor.getInt(cursor.getColumnIndex(COL_TOTAL_ITEM));
		        exercisesTaken = cursor.getInt(cursor.getColumnIndex(COL_EXERCISE_TAKEN));
		        totalExercises = cursor.getInt(cursor.getColumnIndex(COL_TOTAL_EXERCISE));
		        }while(cursor.moveToNext());
		        currentBook.setTotalScore(totalScore);
				currentBook.setTotalItem(totalItems);
				currentBook.setExercisesTaken(exercisesTaken);
				currentBook.setTotalExercises(totalExercises);
		        
		    }

		    cursor.close();
		    return currentBook;
		}
		
		 /**
		  * Refreshes the book from the table before logging it, so calling this also changes the
		  * book's counters.
		  */
		 public static void toString(Context context, VibeShelfBook currentBook) {
			 Log.i("TEST", getDashboardByFile(context, currentBook).toString());
		 }

}
