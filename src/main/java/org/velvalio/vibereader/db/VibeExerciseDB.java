/*
 * Stores each exercise result for a book: exercise id, chapter name and number, score, total
 * items, save time and the book's file name. Reads find a book's rows by FileNameId (getColId),
 * while deleteAllByBookname finds them by BookName. insertExercise stamps the current time as text
 * in the pattern yyyy-MM-dd HH:mm:ss, and updateExercise rewrites only the score and that stamp by
 * _id. All three readers parse the text back into a Date with the same pattern. getExercisesByFile
 * and getExercisesByBookID run the same query and build one VibeExercise per row.
 * getExercisesByFileAndID returns a single exercise chosen by book and exercise id.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.VibeExercise;
import org.velvalio.vibereader.model.VibeShelfBook;

public class VibeExerciseDB
	extends VibeReaderDB
	implements VibeReaderDB.IVibeReaderTable {
	
	 private static final String TABLE_NAME = "Exercise";
	    private static final String COL_ID = "_id";
     private static final String COL_FILE_NAME_ID = "FileNameId";
     private static final String COL_EXERCISE_ID = "ExerciseId";
     private static final String COL_CHAPTER_NAME = "ChapterName";
     private static final String COL_CHAPTER_NO = "Chapter";
     private static final String COL_SCORE = "Score";
     private static final String COL_DATE_TAKEN = "DateTaken";
     private static final String COL_TOTAL_ITEM = "TotalItem";
     private static final String COL_BOOKNAME = "BookName";
    
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		 // DateTaken is declared DATE, but SQLite keeps the formatted text as given. That
		 // fixed-width pattern compares as text in time order.
		 database.execSQL("CREATE TABLE "+TABLE_NAME+" (" +
				 COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
				 COL_FILE_NAME_ID+" INTEGER NOT NULL, " +
				 COL_EXERCISE_ID+" INTEGER NOT NULL, " +				
				 COL_CHAPTER_NAME+" VARCHAR NOT NULL, " +
				 COL_CHAPTER_NO+" INTEGER NOT NULL, " +
			 	COL_SCORE+" INTEGER NOT NULL ," +
			 	COL_TOTAL_ITEM+" INTEGER NOT NULL, " +
			 	COL_DATE_TAKEN+"  DATE NOT NULL, "+
			 	COL_BOOKNAME+" TEXT NOT NULL);");							
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		 // Upgrading drops the table and every stored exercise result.
		 database.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);		
		
	}
	
	/**
	 * Every call adds a new row, so saving the same exercise again leaves the earlier row in
	 * place. The stamp uses the device clock and default time zone and the same pattern the
	 * readers parse, so changing it here means changing it in all three readers.
	 */
	public static void insertExercise(Context context, VibeShelfBook currentBook, VibeExercise exercise){		
	
		 SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         Date date = new Date();
		ContentValues vals = new ContentValues();
		vals.put(COL_FILE_NAME_ID, currentBook.getColId());		
		vals.put(COL_EXERCISE_ID, exercise.getExerciseId());
		vals.put(COL_CHAPTER_NAME, exercise.getChapterName());
		vals.put(COL_CHAPTER_NO, exercise.getChapterNo());
		vals.put(COL_SCORE, exercise.getScore());
		vals.put(COL_TOTAL_ITEM, exercise.getTotalItem());		
		vals.put(COL_DATE_TAKEN, dataFormat.format(date));
		vals.put(COL_BOOKNAME, currentBook.getFileName());
	
		VibeExerciseDB.insert(TABLE_NAME, vals);
	}
	
	
	
	/**
	 * Only Score and DateTaken change; chapter, total items and both book keys keep their values
	 * from insertion. The row is found by the exercise's _id, not by its ExerciseId.
	 */
	public static boolean updateExercise(Context context, VibeExercise exercise){		
		 SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         Date date = new Date();
		ContentValues vals = new ContentValues();	
		vals.put(COL_SCORE, exercise.getScore());
		vals.put(COL_DATE_TAKEN, dataFormat.format(date));
	
		return VibeExerciseDB.update(TABLE_NAME, vals, COL_ID+"=?", new String[]{Long.toString(exercise.getId())});
	} 
	
	public static boolean deleteExercise(Context context, VibeExercise exercise){
		return VibeExerciseDB.delete(TABLE_NAME, COL_ID+"=?", new String[]{Long.toString(exercise.getId())});
	}
	
	/**
	 * Returns a list that may be empty. Any exception while querying or reading is printed, and
	 * the rows gathered before it are returned.
	 */
	public static ArrayList<VibeExercise> getExercisesByFile(Context context, VibeShelfBook currentBook) {
	    ArrayList<VibeExercise> exercises = new ArrayList<VibeExercise>();
		try{
	    String table = TABLE_NAME;
	    String[] columns = {COL_ID, COL_EXERCISE_ID, COL_CHAPTER_NAME, COL_CHAPTER_NO, COL_TOTAL_ITEM, COL_SCORE, COL_DATE_TAKEN };
	    String selection = COL_FILE_NAME_ID+"=?";
	    String[] selectionArgs = new String[] {Long.toString(currentBook.getColId())};
	    String orderBy = null;	
	   
	    long id;
		int exerciseId;
		String chapterName;
		int chapterNo;
		int totalItem;
		int score;
		Date date = null;
	    
	    Cursor cursor = VibeExerciseDB.select(table, columns, selection, selectionArgs, orderBy);
	    if (cursor != null && cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        // One formatter is built per query and reused for every row in the loop.
	        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	        
	        do{
	        id = cursor.getLong(cursor.getColumnIndex(COL_ID));
	        exerciseId = cursor.getInt(cursor.getColumnIndex(COL_EXERCISE_ID));
	        chapterName = cursor.getString(cursor.getColumnIndex(COL_CHAPTER_NAME));
	        chapterNo = cursor.getInt(cursor.getColumnIndex(COL_CHAPTER_NO));
	        totalItem = cursor.getInt(cursor.getColumnIndex(COL_TOTAL_ITEM));
	        score = cursor.getInt(cursor.getColumnIndex(COL_SCORE));	        
	        String dateString = cursor.getString(cursor.getColumnIndex(COL_DATE_TAKEN));	      
	        // The date variable lives outside the loop, so a row whose DateTaken is null or fails
	        // to parse gets the previous row's date, or null if it is the first row.
	        if(dateString !=null) try {
				date = dataFormat.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	     
	        // The constructor takes score before totalItem, the reverse of the columns' order in
	        // the query.
	        exercises.add(new VibeExercise(id, exerciseId, chapterName, chapterNo, score, totalItem, date));
	        }while(cursor.moveToNext());
	    }

	    cursor.close();
	    }catch(Exception e){
			e.printStackTrace();
		}
	    return exercises;
	}
	
	/**
	 * Same query, mapping and error handling as getExercisesByFile, but it takes the FileNameId
	 * value directly instead of reading it from a VibeShelfBook.
	 */
	public static ArrayList<VibeExercise> getExercisesByBookID(Context context, long bookid) {
	    ArrayList<VibeExercise> exercises = new ArrayList<VibeExercise>();
		try{
	    String table = TABLE_NAME;
	    String[] columns = {COL_ID, COL_EXERCISE_ID, COL_CHAPTER_NAME, COL_CHAPTER_NO, COL_TOTAL_ITEM, COL_SCORE, COL_DATE_TAKEN };
	    String selection = COL_FILE_NAME_ID+"=?";
	    String[] selectionArgs = new String[] {Long.toString(bookid)};
	    String orderBy = null;	
	   
	    long id;
		int exerciseId;
		String chapterName;
		int chapterNo;
		int totalItem;
		int score;
		Date date = null;
	    
	    Cursor cursor = VibeExerciseDB.select(table, columns, selection, selectionArgs, orderBy);
	    if (cursor != null && cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	        
	        do{
	        id = cursor.getLong(cursor.getColumnIndex(COL_ID));
	        exerciseId = cursor.getInt(cursor.getColumnIndex(COL_EXERCISE_ID));
	        chapterName = cursor.getString(cursor.getColumnIndex(COL_CHAPTER_NAME));
	        chapterNo = cursor.getInt(cursor.getColumnIndex(COL_CHAPTER_NO));
	        totalItem = cursor.getInt(cursor.getColumnIndex(COL_TOTAL_ITEM));
	        score = cursor.getInt(cursor.getColumnIndex(COL_SCORE));	        
	        String dateString = cursor.getString(cursor.getColumnIndex(COL_DATE_TAKEN));	      
	        if(dateString !=null) try {
				date = dataFormat.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	     
	        exercises.add(new VibeExercise(id, exerciseId, chapterName, chapterNo, score, totalItem, date));
	        }while(cursor.moveToNext());
	    }

	    cursor.close();
	    }catch(Exception e){
			e.printStackTrace();
		}
	    return exercises;
	}
	
	/**
	 * Matches on both FileNameId and ExerciseId. Null comes back when nothing matches, and when
	 * several rows match the last one read is returned. ExerciseId is not read from the cursor;
	 * the argument is passed to the constructor instead.
	 */
	public static VibeExercise getExercisesByFileAndID(Context context, VibeShelfBook currentBook, int exerciseid) {
	    String table = TABLE_NAME;
	    String[] columns = {COL_ID, COL_CHAPTER_NAME, COL_CHAPTER_NO, COL_SCORE, COL_TOTAL_ITEM, COL_DATE_TAKEN};
	    String selection = COL_FILE_NAME_ID+"=? AND "+COL_EXERCISE_ID+"=?";
	    String[] selectionArgs = new String[] {Long.toString(currentBook.getColId()), Integer.toString(exerciseid)};
	    String orderBy = null;
	    
        long id;
		
		String chapterName;
		int chapterNo;
		int totalItem;
		int score;
		Date date = null;
		VibeExercise exercise = null;
	    
		
	    Cursor cursor = VibeExerciseDB.select(table, columns, selection, selectionArgs, orderBy);
	    if (cursor != null && cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	        
	        do{
	        id = cursor.getLong(cursor.getColumnIndex(COL_ID));
	        
	        chapterName = cursor.getString(cursor.getColumnIndex(COL_CHAPTER_NAME));
	        chapterNo = cursor.getInt(cursor.getColumnIndex(COL_CHAPTER_NO));
	        totalItem = cursor.getInt(cursor.getColumnIndex(COL_TOTAL_ITEM));
	        score = cursor.getInt(cursor.getColumnIndex(COL_SCORE));
	        String dateString = cursor.getString(cursor.getColumnIndex(COL_DATE_TAKEN));	      
	        if(dateString !=null) try {
				date = dataFormat.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	     
	        exercise= new VibeExercise(id, exerciseid, chapterName, chapterNo, score, totalItem, date);
		        }while(cursor.moveToNext());
		    }
	    if (cursor != null) cursor.close();
	    
	    return exercise;
	}
	
	/**
	 * Reads every exercise of the book through getExercisesByFile and logs each one at info level
	 * under the tag TEST.
	 */
	public static void toString(Context context, VibeShelfBook currentBook) {
		
		
		 for(VibeExercise e : getExercisesByFile(context, currentBook)){
		        Log.i("TEST", e.toString());
		 }

		 }
	
	//BOOKSHELF FUNCTIONS
		public static void deleteAllByBookname(String bookname){
					 // Removes every row whose BookName equals the given name; insertExercise
					 // filled that column from the book's getFileName.
					 delete(TABLE_NAME, COL_BOOKNAME+"=?", new String[]{String.valueOf(bookname)});
			 }	

}
