/*
 * Stores notes in the VSmartNote table and reads them back as VibeVSmartNote objects through the
 * query helpers inherited from VibeReaderDB. Updates and deletes locate a row by its _id, while
 * getItemByNoteID looks rows up by the separate NoteId column, which the schema does not declare
 * unique. Note dates are stored as text in the pattern MMM dd, yyyy, h:mm a and parsed back with
 * that same pattern. getAllNotes orders the parsed dates in memory, newest first, with undated
 * notes last.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.velvalio.vibereader.model.VibeVSmartNote;

public class VibeVSmartNoteDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {

	private static final String TABLE_NAME = "VSmartNote";
	private static final String COL_ID = "_id";
	private static final String COL_NOTE_ID = "NoteId";
	private static final String COL_NOTE_TITLE = "NoteTitle";
	private static final String COL_NOTE_BODY = "NoteBody";
	private static final String COL_NOTE_TAGS = "NoteTags";
	private static final String COL_NOTE_FOLDER = "NoteFolder";
	private static final String COL_NOTE_COLOR = "NoteColor";
	private static final String COL_NOTE_BODY_COLOR = "NoteBodyColor";
	private static final String COL_NOTE_DATE = "NoteDate";
	
	public VibeVSmartNoteDB() {
		
	}
	
	@Override
	public void onCreate( SQLiteDatabase database ) {
		// There is no UNIQUE constraint here, so several rows may share a NoteId; only _id is
		// guaranteed distinct.
		database.execSQL( "CREATE TABLE " + TABLE_NAME + " ("
			+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COL_NOTE_ID + " INTEGER NOT NULL, "
			+ COL_NOTE_TITLE + " VARCHAR NOT NULL, "
			+ COL_NOTE_BODY + " VARCHAR NOT NULL, "
			+ COL_NOTE_TAGS + " VARCHAR NOT NULL, "
			+ COL_NOTE_FOLDER + " VARCHAR NOT NULL, "
			+ COL_NOTE_COLOR + " INTEGER NOT NULL ,"
			+ COL_NOTE_BODY_COLOR + " INTEGER NOT NULL, "
			+ COL_NOTE_DATE + " DATE NOT NULL" +
		");" );
	}

	@Override
	public void onUpgrade( SQLiteDatabase database, int oldVersion, int newVersion ) {
		database.execSQL( "DROP TABLE IF EXISTS " + TABLE_NAME );
	}

	public static long insertNote( Context context, VibeVSmartNote note ) {
		// The readers below parse with this same pattern; month names and the AM/PM marker come
		// from the default locale, so writing and reading must agree on pattern and locale for
		// parsing to succeed.
		SimpleDateFormat dateFormat = new SimpleDateFormat( "MMM dd, yyyy, h:mm a" );

		ContentValues values = new ContentValues();
		values.put( COL_NOTE_ID, note.getNoteID() );
		values.put( COL_NOTE_TITLE, note.getNoteTitle() );
		values.put( COL_NOTE_BODY, note.getNoteBody() );
		values.put( COL_NOTE_TAGS, note.getNoteTags() );
		values.put( COL_NOTE_FOLDER, note.getNoteFolderName() );
		values.put( COL_NOTE_COLOR, note.getNoteColorID() );
		values.put( COL_NOTE_BODY_COLOR, note.getNoteBodyColorID() );
		values.put( COL_NOTE_DATE, dateFormat.format( note.getNoteDate() ) );
		
		return insert( TABLE_NAME, values );
	}
	
	public static boolean updateNote( Context context, VibeVSmartNote note ) {
		SimpleDateFormat dateFormat = new SimpleDateFormat( "MMM dd, yyyy, h:mm a" );
		
		ContentValues values = new ContentValues();
		values.put( COL_NOTE_ID, note.getNoteID() );
		values.put( COL_NOTE_TITLE, note.getNoteTitle() );
		values.put( COL_NOTE_BODY, note.getNoteBody() );
		values.put( COL_NOTE_TAGS, note.getNoteTags() );
		values.put( COL_NOTE_FOLDER, note.getNoteFolderName() );
		values.put( COL_NOTE_COLOR, note.getNoteColorID() );
		values.put( COL_NOTE_BODY_COLOR, note.getNoteBodyColorID() );
		// The stored date becomes the time of this call rather than note.getNoteDate(), so an
		// edited note moves to the top of getAllNotes.
		values.put( COL_NOTE_DATE, dateFormat.format( new Date() ) );
		
		// Matched by the _id from note.getID(), so the note must carry the id filled in by a read;
		// every other column, NoteId included, is overwritten.
		return update( TABLE_NAME, values, COL_ID + "=?",
				new String[] { Long.toString( note.getID() ) } );
	}
	
	public static boolean deleteNote( Context context, VibeVSmartNote note ) {
		// Deletes by _id, so at most one row goes even when other rows share the same NoteId.
		return delete( TABLE_NAME, COL_ID + "=?",
				new String[] { Long.toString( note.getID() ) } );
	}

	/**
	 * Returns null when no row has this NoteId; when several do, each pass overwrites item and the
	 * last row the cursor yields is returned.
	 */
	public static VibeVSmartNote getItemByNoteID( Context context,
			long noteId ) {
		VibeVSmartNote item = null;
		
		Cursor cursor = select( TABLE_NAME,
				new String[] { COL_ID, COL_NOTE_ID, COL_NOTE_TITLE,
					COL_NOTE_BODY, COL_NOTE_TAGS, COL_NOTE_FOLDER,
					COL_NOTE_COLOR, COL_NOTE_BODY_COLOR, COL_NOTE_DATE },
				COL_NOTE_ID + "=?", new String[] { Long.toString( noteId ) },
				null );

		if ( cursor != null && cursor.getCount() > 0 ) {
			cursor.moveToFirst();
			
			Date noteDate = null;
			
			SimpleDateFormat dateFormat = new SimpleDateFormat( "MMM dd, yyyy, h:mm a" );
			
			do {
				long id;
				long quizId;
				String noteTitle;
				String noteBody;
				String noteTags;
				String noteFolder;
				int noteColorID;
				int noteBodyColorID;
				String noteDateStr;
				
				id = cursor.getLong( cursor.getColumnIndex( COL_ID ) );
				quizId = cursor.getLong( cursor.getColumnIndex( COL_NOTE_ID ) );
				noteTitle = cursor.getString( cursor.getColumnIndex( COL_NOTE_TITLE ) );
				noteBody = cursor.getString( cursor.getColumnIndex( COL_NOTE_BODY ) );
				noteTags = cursor.getString( cursor.getColumnIndex( COL_NOTE_TAGS ) );
				noteFolder = cursor.getString( cursor.getColumnIndex( COL_NOTE_FOLDER ) );
				noteColorID = cursor.getInt( cursor.getColumnIndex( COL_NOTE_COLOR ) );
				noteBodyColorID = cursor.getInt( cursor.getColumnIndex( COL_NOTE_BODY_COLOR ) );
				noteDateStr = cursor.getString( cursor.getColumnIndex( COL_NOTE_DATE ) );
				
				if ( noteDateStr != null ){
					try {
						noteDate = dateFormat.parse( noteDateStr );
					} catch ( ParseException e ) {
						e.printStackTrace();
					}
				}
				
				item = new VibeVSmartNote( id, quizId, noteTitle, noteBody, noteTags,
						noteFolder, noteDate, noteColorID, noteBodyColorID );
				// Reset so that a null or unparseable date on the next row gives a null date
				// instead of this row's value.
				noteDate = null;
				
			} while ( cursor.moveToNext() );

		}
		
		cursor.close();
				
		return item;
	}

	public static ArrayList<VibeVSmartNote> getAllNotes( Context context ){
		ArrayList<VibeVSmartNote> notes = new ArrayList<VibeVSmartNote>();
		
		Cursor cursor = select( TABLE_NAME,
				new String[] { COL_ID, COL_NOTE_ID, COL_NOTE_TITLE,
					COL_NOTE_BODY, COL_NOTE_TAGS, COL_NOTE_FOLDER,
					COL_NOTE_COLOR, COL_NOTE_BODY_COLOR, COL_NOTE_DATE },
				null, null, COL_NOTE_DATE + " DESC" );
		
		if ( cursor != null && cursor.getCount() > 0 ) {
			cursor.moveToFirst();
			
			Date noteDate = null;
			
			SimpleDateFormat dateFormat = new SimpleDateFormat( "MMM dd, yyyy, h:mm a" );
			
			do {
				long id;
				long quizId;
				String noteTitle;
				String noteBody;
				String noteTags;
				String noteFolder;
				int noteColorID;
				int noteBodyColorID;
				String noteDateStr;
				
				id = cursor.getLong( cursor.getColumnIndex( COL_ID ) );
				quizId = cursor.getLong( cursor.getColumnIndex( COL_NOTE_ID ) );
				noteTitle = cursor.getString( cursor.getColumnIndex( COL_NOTE_TITLE ) );
				noteBody = cursor.getString( cursor.getColumnIndex( COL_NOTE_BODY ) );
				noteTags = cursor.getString( cursor.getColumnIndex( COL_NOTE_TAGS ) );
				noteFolder = cursor.getString( cursor.getColumnIndex( COL_NOTE_FOLDER ) );
				noteColorID = cursor.getInt( cursor.getColumnIndex( COL_NOTE_COLOR ) );
				noteBodyColorID = cursor.getInt( cursor.getColumnIndex( COL_NOTE_BODY_COLOR ) );
				noteDateStr = cursor.getString( cursor.getColumnIndex( COL_NOTE_DATE ) );
				
				if ( noteDateStr != null ){
					try {
						noteDate = dateFormat.parse( noteDateStr );
					} catch ( ParseException e ) {
						e.printStackTrace();
					}
				}
				
				notes.add( new VibeVSmartNote( id, quizId, noteTitle, noteBody,
						noteTags, noteFolder, noteDate, noteColorID,
						noteBodyColorID ) );
				noteDate = null;
				
			} while ( cursor.moveToNext() );

		}
		
		cursor.close();
		
		// The stored date text does not sort chronologically, so order by the parsed date here.
		Collections.sort( notes, new Comparator<VibeVSmartNote>() {
			@Override
			public int compare( VibeVSmartNote a, VibeVSmartNote b ) {
				Date da = a.getNoteDate();
				Date db = b.getNoteDate();
				if ( da == null ) {
					return db == null ? 0 : 1;
				}
				if ( db == null ) {
					return -1;
				}
				return db.compareTo( da );
			}
		} );
		
		return notes;
	}
}
