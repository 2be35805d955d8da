/*
 * Keeps a local copy of exercise codes that arrive as JSON, grouped by teacher, subject, book and
 * section, and answers lookups on that copy. savetoDB checks the _meta status, then has
 * deleteExercises remove the rows of each teacher/subject/book in the payload before inserting one
 * row per exercise, so syncing the same books again replaces their rows instead of adding
 * duplicates. getExerciseCode returns the section and code of one exercise, and getTeacherSubject
 * builds a two-level list of sections, each holding its exercise ids and codes.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeExerciseCodeModel;
import org.velvalio.vibereader.model.VibeTeacherExerciseCodeList;
import org.velvalio.vibereader.model.VibeTeacherExerciseSectionList;

public class VibeExercisesListDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {

	private static final String TABLE_NAME = "ExerciseSubjectList";

	private static final String COL_ID = "id";
	private static final String COL_TEACHER_ID = "ExerTeacherID";
	private static final String COL_SUBJECT_ID = "ExerTeacherSubjectID";
	private static final String COL_BOOK_BOOKUUID = "ExerTeacherBookUUID";
	private static final String COL_BOOK_SECTION = "ExerTeacherBookSection";
	private static final String COL_BOOK_EXERID = "ExerTeacherBookExerid";
	private static final String COL_BOOK_CODE = "ExerTeacherBookExerCode";
	private static final String COL_DATE_MODIFIED = "Exer_date_modified";

	/**
	 * Uses the device's default locale and local time; savetoDB writes this value explicitly, so
	 * the column's CURRENT_TIMESTAMP default, which SQLite fills in UTC, is never used for rows
	 * saved here.
	 */
	private String getDateTime() {
		// yyyy-MM-dd HH:mm:ss
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	@Override
	public void onCreate(SQLiteDatabase aDatabase) {
		String createTable = "CREATE TABLE " + TABLE_NAME
				+ " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_TEACHER_ID + " INTEGER, " 
				+ COL_SUBJECT_ID + " INTEGER, " 
				+ COL_BOOK_BOOKUUID + " TEXT, " 
				+ COL_BOOK_SECTION + " TEXT, " 
				+ COL_BOOK_EXERID + " TEXT, " 
				+ COL_BOOK_CODE + " TEXT, " 
				+ COL_DATE_MODIFIED + " DATETIME DEFAULT CURRENT_TIMESTAMP" 
				+")";
		aDatabase.execSQL(createTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase aDatabase, int oldVersion, int newVersion) {
		// Drops the table whatever the old and new versions are, so every stored exercise row is
		// lost on upgrade.
		aDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	public void savetoDB(String jsonData){
		try{
			Log.d("TEST","--------------------SAVING TO LOCAL DATABASE---------------------");

			// A key absent from the JSON or malformed input throws here or in the loops below; the
			// outer catch logs it and the caller gets no signal.
			JSONObject testRoot = new JSONObject(jsonData);
			JSONObject testMeta = testRoot.getJSONObject("_meta");
			final String testStatus = testMeta.getString("status");

			// Only a status of ERROR, in any letter case, stops the save, and then nothing is
			// deleted; any other status, for example "success", goes on to delete and reinsert.
			if(testStatus.equalsIgnoreCase("ERROR")) {

				Log.d("TEST","--------------------REQUEST ERROR ON VIBEEXERCISELISTDB---------------------");
			}else{
				// remove the previously stored exercises of the received teacher/subject/book combinations
				deleteExercises(jsonData);

				// Opened only after deleteExercises returns, because that method opens and closes
				// the database itself for each book.
				openDatabase();
				// The finally closes the database even when a JSONException escapes the loops;
				// rows inserted before the exception stay in the table.
				try {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONObject recordsObject = jsonObject.getJSONObject("records");
				JSONArray booksArray = recordsObject.getJSONArray("books");

				// Walks records.books[].data[].exercises[]; a book with two sections holding 3 and
				// 2 exercises gives 5 rows sharing its teacher id, subject id and book UUID.
				for(int i=0; i<booksArray.length();i++){

					JSONObject books = booksArray.getJSONObject(i);
					String teacher_id = books.getString("teacher_id");
					String book_uuid = books.getString("book_uuid");
					String subject_id = books.getString("subject_id");

					JSONArray dataArray = books.getJSONArray("data");
					for(int j = 0; j<dataArray.length();j++){
						JSONObject data = dataArray.getJSONObject(j);
						String section = data.getString("section");

						JSONArray exercisesArray = data.getJSONArray("exercises");
						for(int k= 0; k<exercisesArray.length();k++){

							JSONObject exercises = exercisesArray.getJSONObject(k);

							String exer_id = exercises.getString("exer_id");
							String exercode = exercises.getString("code");
						
							ContentValues toSave = new ContentValues();
							toSave.put(COL_TEACHER_ID, teacher_id);
							toSave.put(COL_SUBJECT_ID, subject_id);
							toSave.put(COL_BOOK_BOOKUUID, book_uuid);
							toSave.put(COL_BOOK_SECTION, section);
							toSave.put(COL_BOOK_EXERID, exer_id);
							toSave.put(COL_BOOK_CODE, exercode);
							toSave.put(COL_DATE_MODIFIED, getDateTime());
							insert(TABLE_NAME, toSave);
						}

					}

				}
				} finally {
					closeDatabase();
				}
				Log.d("TEST","--------------------SUCCESSFULLY SAVE TO LOCAL DATABASE---------------------");
			}

		}catch(Exception ex){
			Log.d("TEST","ERROR: "+ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * For each book in records.books, deletes the rows matching all three of its teacher id,
	 * subject id and book UUID, so other books of that teacher stay. An exception on one book
	 * stops the loop, leaving earlier books deleted and later ones untouched.
	 */
	public void deleteExercises(String jsonData){
		try{
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONObject recordsObject = jsonObject.getJSONObject("records");
			JSONArray booksArray = recordsObject.getJSONArray("books");

			for(int i=0; i<booksArray.length();i++){

				JSONObject books = booksArray.getJSONObject(i);
				String teacher_id = books.getString("teacher_id");
				String book_uuid = books.getString("book_uuid");
				String subject_id = books.getString("subject_id");
				openDatabase();
				String where = "ExerTeacherID=? and ExerTeacherSubjectID=? and ExerTeacherBookUUID=?";
				String[] args = {teacher_id, subject_id, book_uuid};
				delete(TABLE_NAME, where, args);
				closeDatabase();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public ArrayList<VibeExerciseCodeModel> getExerciseCode(int teacher_id,
			String bookuuid, String exerid) {
		Log.d("TEST", "TEACHER ID: " + teacher_id);
		Log.d("TEST", "BOOKUUID: " + bookuuid);
		Log.d("TEST", "EXER ID: " + exerid);

		ArrayList<VibeExerciseCodeModel> vibeExerciseCodeModels = new ArrayList<VibeExerciseCodeModel>();
		// The teacher id is an int and goes in as a number, while DatabaseUtils.sqlEscapeString
		// quotes the book UUID and exercise id and doubles any embedded single quote.
		Cursor cursor = super
				.select("Select * from " + TABLE_NAME + " where " + COL_TEACHER_ID + "="
						+ teacher_id + " and " + COL_BOOK_BOOKUUID + "=" + DatabaseUtils.sqlEscapeString(bookuuid)
						+ " and " + COL_BOOK_EXERID + "=" + DatabaseUtils.sqlEscapeString(exerid));

		// moveToFirst is reached only when a row exists, so the do-while reads a valid row on its
		// first pass; with no match the list comes back empty. Several entries are returned when
		// the same exercise id is stored under several sections.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String section = cursor.getString(cursor.getColumnIndex(COL_BOOK_SECTION));
				String code = cursor.getString(cursor.getColumnIndex(COL_BOOK_CODE));

				VibeExerciseCodeModel vibeExerciseCodeModel = new VibeExerciseCodeModel(section, code);
				vibeExerciseCodeModels.add(vibeExerciseCodeModel);

			} while (cursor.moveToNext());
		}
		cursor.close();
		super.closeDatabase();
		return vibeExerciseCodeModels;
	}

	public ArrayList<VibeTeacherExerciseSectionList> getTeacherSubject(int teacher_id, String book_uuid){
		ArrayList<VibeTeacherExerciseSectionList> vibeTeacherExerciseSectionLists = new ArrayList<VibeTeacherExerciseSectionList>();
		
		super.openDatabase();
		// GROUP BY section yields one row per distinct section of this teacher and book; the
		// subject id read below comes from one row of each group, so only one subject is reported
		// per section.
		Cursor sectionCursor = super
				.select("Select * from " + TABLE_NAME + " where " + COL_TEACHER_ID + "="
						+ teacher_id + " and " + COL_BOOK_BOOKUUID + "=" + DatabaseUtils.sqlEscapeString(book_uuid)
						+ " group by "+ COL_BOOK_SECTION );
		
		if (sectionCursor != null && sectionCursor.getCount() > 0) {
			sectionCursor.moveToFirst();
			do {
				String section = sectionCursor.getString(sectionCursor.getColumnIndex(COL_BOOK_SECTION));
				String bookuuid = sectionCursor.getString(sectionCursor.getColumnIndex(COL_BOOK_BOOKUUID));
				int teacherID = sectionCursor.getInt(sectionCursor.getColumnIndex(COL_TEACHER_ID));
				int subjectID = sectionCursor.getInt(sectionCursor.getColumnIndex(COL_SUBJECT_ID));
				
				// One extra query per section gathers its exercises and does not filter on
				// subject; for sections "A" and "B" this means three queries in all.
				Cursor codeCursor = super
						.select("Select * from " + TABLE_NAME + " where " + COL_TEACHER_ID + "="
								+ teacher_id + " and " + COL_BOOK_BOOKUUID + "=" + DatabaseUtils.sqlEscapeString(book_uuid)
								+ " and " + COL_BOOK_SECTION + "=" + DatabaseUtils.sqlEscapeString(section));
				
				ArrayList<VibeTeacherExerciseCodeList> vibeTeacherExerciseCodeLists = new ArrayList<VibeTeacherExerciseCodeList>();
				if(codeCursor != null && codeCursor.getCount() > 0){
					codeCursor.moveToFirst();
					do {
						String exer_id = codeCursor.getString(codeCursor.getColumnIndex(COL_BOOK_EXERID));
						String exer_code = codeCursor.getString(codeCursor.getColumnIndex(COL_BOOK_CODE));
						VibeTeacherExerciseCodeList vibeTeacherExerciseCodeList = new VibeTeacherExerciseCodeList(exer_id, exer_code);
						vibeTeacherExerciseCodeLists.add(vibeTeacherExerciseCodeList);
					} while (codeCursor.moveToNext());
					
				}
				codeCursor.close();
				
				VibeTeacherExerciseSectionList vibeTeacherExerciseSectionList = new VibeTeacherExerciseSectionList(bookuuid, section, teacherID, subjectID, vibeTeacherExerciseCodeLists);
				vibeTeacherExerciseSectionLists.add(vibeTeacherExerciseSectionList);
				
			} while (sectionCursor.moveToNext());
		}
		
		sectionCursor.close();
		super.closeDatabase();
		return vibeTeacherExerciseSectionLists;
	}

	/**
	 * Static, so it can run without an instance; it passes this table's name to the inherited
	 * clear.
	 */
	public static void clear() {
		clear(TABLE_NAME);
	}
}
