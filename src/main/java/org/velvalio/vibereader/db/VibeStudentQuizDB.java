/*
 * Stores student quiz results in the Quizzes table and reads them back as VibeStudentQuiz objects,
 * using the query helpers inherited from VibeReaderDB. In practice a row is identified by its quiz
 * id and student name: the table declares that pair unique, and both updateQuiz and deleteQuiz
 * match on it. The date taken is written as text in one SimpleDateFormat pattern and parsed back
 * with the same pattern in getQuizzesByCursor, so the two patterns must stay identical. Both
 * getQuizzes overloads build a cursor and pass it to getQuizzesByCursor, which turns each row into
 * an object and closes the cursor.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.model.VibeStudentQuiz;

public class VibeStudentQuizDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {

	/**
	 * The CREATE statement and every query below share these names, so renaming a constant here
	 * renames the column throughout this class.
	 */
	private static final String TABLE_NAME = "Quizzes";
	private static final String COL_ID = "_id";
	private static final String COL_QUIZ_ID = "QuizId";
	private static final String COL_SECTION = "Section";
	private static final String COL_SUBJECT = "Subject";
	private static final String COL_QUIZ_TITLE = "QuizTitle";
	private static final String COL_STUDENT_NAME = "StudentName";
	private static final String COL_SCORE = "Score";
	private static final String COL_TOTAL_ITEM = "TotalItem";
	private static final String COL_DATE_TAKEN = "DateTaken";
	
	public VibeStudentQuizDB() {
		
	}
	
	@Override
	public void onCreate( SQLiteDatabase database ) {
		// QuizId and StudentName together form a UNIQUE constraint, so one student can hold at
		// most one row per quiz; DateTaken is declared DATE but receives the formatted text from
		// insertQuizIfNotExist.
		database.execSQL( "CREATE TABLE " + TABLE_NAME + " ( "
			+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COL_QUIZ_ID + " INTEGER NOT NULL,"
			+ COL_SECTION + " VARCHAR NOT NULL,"
			+ COL_SUBJECT + " VARCHAR NOT NULL,"
			+ COL_QUIZ_TITLE + " VARCHAR NOT NULL,"
			+ COL_STUDENT_NAME + " VARCHAR NOT NULL,"
			+ COL_SCORE + " INTEGER NOT NULL,"
			+ COL_TOTAL_ITEM + " INTEGER NOT NULL,"
			+ COL_DATE_TAKEN + " DATE NOT NULL, "
			+ "UNIQUE ( " + COL_QUIZ_ID + ", " + COL_STUDENT_NAME + " )" + 
		");" );
	}

	@Override
	public void onUpgrade( SQLiteDatabase database, int oldVersion, int newVersion ) {
		// Only drops the table; nothing in this method creates it again.
		database.execSQL( "DROP TABLE IF EXISTS " + TABLE_NAME );
	}

	public static void insertQuizIfNotExist( VibeStudentQuiz quiz ) {
		// Gives a two-digit month, day and year, then the literal word at, then a 12-hour time
		// with an AM/PM marker; getQuizzesByCursor parses with the identical pattern, and a
		// mismatch would send every read into its ParseException branch.
		SimpleDateFormat dateFormat = new SimpleDateFormat( "MM-dd-yy 'at' hh:mm:ss a" );
		
		ContentValues values = new ContentValues();
		values.put( COL_QUIZ_ID, quiz.getId() );
		values.put( COL_SECTION, quiz.getSection() );
		values.put( COL_SUBJECT, quiz.getSubject() );
		values.put( COL_QUIZ_TITLE, quiz.getQuizTitle() );
		values.put( COL_STUDENT_NAME, quiz.getStudentName() );
		values.put( COL_SCORE, quiz.getScore() );
		values.put( COL_TOTAL_ITEM, quiz.getTotalItem() );
		values.put( COL_DATE_TAKEN, dateFormat.format( quiz.getDateTaken() ) );
		
		// A second result with the same QuizId and StudentName hits the UNIQUE constraint; how
		// that conflict resolves is left to the inherited insertWithOnConflict.
		insertWithOnConflict( TABLE_NAME, values );
	}
	
	public static boolean updateQuiz( VibeStudentQuiz quiz ) {
		ContentValues values = new ContentValues();
		// Only the score changes; section, subject, title, total and date keep their stored
		// values.
		values.put( COL_SCORE, quiz.getScore() );
		
		// The id is turned into text because selection arguments are strings; given the UNIQUE
		// pair, at most one row matches.
		return update( TABLE_NAME, values, COL_QUIZ_ID + "=? AND " + COL_STUDENT_NAME + "=?",
				new String[] { Long.toString( quiz.getId() ), quiz.getStudentName() } );
	}
	
	public static boolean deleteQuiz( VibeStudentQuiz quiz ) {
		// Matches on the same quiz id and student name pair as updateQuiz, so it removes at most
		// one row.
		return delete( TABLE_NAME, COL_QUIZ_ID + "=? AND " + COL_STUDENT_NAME + "=?",
				new String[] { Long.toString( quiz.getId() ), quiz.getStudentName() } );
	}
	
	public static ArrayList<VibeStudentQuiz> getQuizzes() {
		// No selection and ordered by student name; the filtered overload passes no ordering, so
		// only this path comes back sorted.
		Cursor cursor = select( TABLE_NAME,
				new String[] { COL_ID, COL_QUIZ_ID, COL_SECTION, COL_SUBJECT,
					COL_QUIZ_TITLE, COL_STUDENT_NAME, COL_SCORE, COL_TOTAL_ITEM,
					COL_DATE_TAKEN }, null, null, COL_STUDENT_NAME );
		
		return getQuizzesByCursor( cursor );
	}
	
	/**
	 * Each argument is either a value to match exactly or the word all, compared
	 * case-insensitively, meaning no filter on that column; the eight branches cover every
	 * combination of the three. For example, section all, subject Math and quiz title Quiz 1 reach
	 * the fourth branch and select rows where Subject is Math and QuizTitle is Quiz 1.
	 */
	public static ArrayList<VibeStudentQuiz> getQuizzes( String section, String subject, String quizTitle ) {
		Cursor cursor = null;
		
		// "all" means no filter on that column
		String filterByAll = "all";
		
		Log.d( "TEST", "----- section: " + section );
		Log.d( "TEST", "----- subject: " + subject );
		Log.d( "TEST", "----- quiz_title: " + quizTitle );

		if ( ( section.equalsIgnoreCase( filterByAll )
				&& subject.equalsIgnoreCase( filterByAll )
				&& quizTitle.equalsIgnoreCase( filterByAll ) ) ) {
			Log.d( "TEST", "=== 1 ===" );
			// With no filter at all it reuses the unfiltered query, so this case is also sorted by
			// student name.
			return getQuizzes();
		} else if ( ( section.equalsIgnoreCase( filterByAll )
				&& subject.equalsIgnoreCase( filterByAll )
				&& !quizTitle.equalsIgnoreCase( filterByAll ) ) ) {
			cursor = select( TABLE_NAME,
					new String[] { COL_ID, COL_QUIZ_ID, COL_SECTION, COL_SUBJECT,
						COL_QUIZ_TITLE, COL_STUDENT_NAME, COL_SCORE,
						COL_TOTAL_ITEM, COL_DATE_TAKEN }, COL_QUIZ_TITLE
						+ "=?", new String[] { quizTitle }, null );
			Log.d( "TEST", "=== 2 ===" );
		} else if ( ( section.equalsIgnoreCase( filterByAll )
				&& !subject.equalsIgnoreCase( filterByAll )
				&& quizTitle.equalsIgnoreCase( filterByAll ) ) ) {
			cursor = select( TABLE_NAME,
					new String[] { COL_ID, COL_QUIZ_ID, COL_SECTION, COL_SUBJECT,
						COL_QUIZ_TITLE, COL_STUDENT_NAME, COL_SCORE,
						COL_TOTAL_ITEM, COL_DATE_TAKEN }, COL_SUBJECT
						+ "=?", new String[] { subject }, null );
			Log.d( "TEST", "=== 3 ===" );
		} else if ( ( section.equalsIgnoreCase( filterByAll )
				&& !subject.equalsIgnoreCase( filterByAll )
				&& !quizTitle.equalsIgnoreCase( filterByAll ) ) ) {
			cursor = select( TABLE_NAME,
					new String[] { COL_ID, COL_QUIZ_ID, COL_SECTION, COL_SUBJECT,
						COL_QUIZ_TITLE, COL_STUDENT_NAME, COL_SCORE,
						COL_TOTAL_ITEM, COL_DATE_TAKEN }, COL_SUBJECT
						+ "=? AND " + COL_QUIZ_TITLE + "=?",
						new String[] { subject, quizTitle }, null );
			Log.d( "TEST", "=== 4 ===" );
		} else if ( ( !section.equalsIgnoreCase( filterByAll )
				&& subject.equalsIgnoreCase( filterByAll )
				&& quizTitle.equalsIgnoreCase( filterByAll ) ) ) {
			cursor = select( TABLE_NAME,
					new String[] { COL_ID, COL_QUIZ_ID, COL_SECTION, COL_SUBJECT,
						COL_QUIZ_TITLE, COL_STUDENT_NAME, COL_SCORE,
						COL_TOTAL_ITEM, COL_DATE_TAKEN }, COL_SECTION
						+ "=?", new String[] { section }, null );
			Log.d( "TEST", "=== 5 ===" );
		} else if ( ( !section.equalsIgnoreCase( filterByAll )
				&& subject.equalsIgnoreCase( filterByAll )
				&& !quizTitle.equalsIgnoreCase( filterByAll ) ) ) {
			cursor = select( TABLE_NAME,
					new String[] { COL_ID, COL_QUIZ_ID, COL_SECTION, COL_SUBJECT,
						COL_QUIZ_TITLE, COL_STUDENT_NAME, COL_SCORE,
						COL_TOTAL_ITEM, COL_DATE_TAKEN }, COL_SECTION
						+ "=? AND " + COL_QUIZ_TITLE + "=?",
						new String[] { section, quizTitle }, null );
			Log.d( "TEST", "=== 6 ===" );
		} else if ( ( !section.equalsIgnoreCase( filterByAll )
				&& !subject.equalsIgnoreCase( filterByAll )
				&& quizTitle.equalsIgnoreCase( filterByAll ) ) ) {
			cursor = select( TABLE_NAME,
					new String[] { COL_ID, COL_QUIZ_ID, COL_SECTION, COL_SUBJECT,
						COL_QUIZ_TITLE, COL_STUDENT_NAME, COL_SCORE,
						COL_TOTAL_ITEM, COL_DATE_TAKEN }, COL_SECTION
						+ "=? AND " + COL_SUBJECT + "=?",
						new String[] { section, subject }, null );
			Log.d( "TEST", "=== 7 ===" );
		} else {

			// Reached only when none of the three arguments equals all, so every column is
			// matched.
			cursor = select( TABLE_NAME,
					new String[] { COL_ID, COL_QUIZ_ID, COL_SECTION, COL_SUBJECT,
						COL_QUIZ_TITLE, COL_STUDENT_NAME, COL_SCORE,
						COL_TOTAL_ITEM, COL_DATE_TAKEN }, COL_SECTION
						+ "=? AND " + COL_SUBJECT + "=? AND " + COL_QUIZ_TITLE
						+ "=?", new String[] { section, subject, quizTitle },
					null );
			Log.d( "TEST", "=== 8 ===" );
		}

		return getQuizzesByCursor(cursor);
	}
	
	private static ArrayList<VibeStudentQuiz> getQuizzesByCursor( Cursor cursor ) {
		ArrayList<VibeStudentQuiz> quizzes = new ArrayList<VibeStudentQuiz>();
		
		// An empty result still yields a new empty list rather than null.
		if ( cursor != null && cursor.getCount() > 0 ) {
			cursor.moveToFirst();
			
			Date date = null;
			SimpleDateFormat dateFormat = new SimpleDateFormat( "MM-dd-yy 'at' hh:mm:ss a" );

			do {
				long quizId;
				String section;
				String subject;
				String quizTitle;
				String studentName;
				int score;
				int totalItem;
				String dateTakenStr;
				
				// Columns are looked up by name, so the order of the projection arrays above does
				// not matter here.
				quizId = cursor.getLong( cursor.getColumnIndex( COL_QUIZ_ID ) );
				section = cursor.getString( cursor.getColumnIndex( COL_SECTION ) );
				subject = cursor.getString( cursor.getColumnIndex( COL_SUBJECT ) );
				quizTitle = cursor.getString( cursor.getColumnIndex( COL_QUIZ_TITLE ) );
				studentName = cursor.getString( cursor.getColumnIndex( COL_STUDENT_NAME ) );
				score = cursor.getInt( cursor.getColumnIndex( COL_SCORE ) );
				totalItem = cursor.getInt( cursor.getColumnIndex( COL_TOTAL_ITEM ) );
				dateTakenStr = cursor.getString( cursor.getColumnIndex( COL_DATE_TAKEN ) );
				
				if ( dateTakenStr != null ){
					try {
						// An unparseable date text is logged and the resulting object gets a null
						// date.
						date = dateFormat.parse( dateTakenStr );
					} catch ( ParseException e ) {
						date = null;
						e.printStackTrace();
					}
				}
				
				quizzes.add( new VibeStudentQuiz( quizId, section, subject,
						quizTitle, studentName, score, totalItem, date ) );
				
			} while ( cursor.moveToNext() );
		}
		
		cursor.close();
		
		return quizzes;
	}

	public static void clear() {
		clear( TABLE_NAME );
	}
}
