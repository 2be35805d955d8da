/*
 * Keeps a reader's exercise answers in one SQLite table and turns them back into JSON. Each row is
 * keyed by email, book UUID, chapter file, exercise id and item number. savePersistence parses a
 * JSON payload and updates or inserts one row per answer. getPersistenceAnswerJSON and
 * getTextbookDataByChapter read a chapter's rows back as nested or flat JSON,
 * getTextbookDateModified reports the latest save time, and deleteAnswer removes one exercise.
 * Every public method uses "default" in place of a null email, so answers saved without a user
 * share that key, and each calls openDatabase before its queries and closeDatabase after them on
 * its normal path.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines the schema in onCreate and onUpgrade, and does its reads and writes through the
 * openDatabase, select, insert, update and delete helpers it inherits from VibeReaderDB.
 */
public class VibePersistenceDB extends VibeReaderDB implements
        VibeReaderDB.IVibeReaderTable {
    /**
     * Column names below are shared by the DDL, the hand-built SELECT strings and the
     * ContentValues keys, so renaming one changes all three.
     */
    private static final String TABLE_NAME = "Persistence";
    private static final String COL_USER_EMAIL = "Email";
    private static final String COL_BOOKEXER_ID = "BookExerId";
    private static final String COL_BOOK_CHAPTERFILE = "ChapterFile";
    private static final String COL_EXER_TYPE = "ExerciseType";
    private static final String COL_ITEM_NO = "ItemNo";
    private static final String COL_CORRECT_ANSWER = "CorrectAnswer";
    private static final String COL_ACTUAL_ANSWER = "ActualAnswer";
    private static final String COL_ANSWER_STATUS = "AnswerStatus";
    private static final String COL_DATE_MODIFIED = "date_modified";
    private static final String COL_ID = "_id";
    private static final String COL_BOOK_UUID = "BookUUID";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per answered item. There is no unique constraint, so keeping a single row per
        // email, exercise, chapter, item and book rests on savePersistence trying an update before
        // it inserts. The CURRENT_TIMESTAMP default applies only when an insert omits
        // date_modified, and savePersistence always supplies it.
        String sql = "CREATE TABLE " + TABLE_NAME + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_USER_EMAIL + " TEXT, "
                + COL_BOOKEXER_ID + " TEXT, "
                + COL_BOOK_CHAPTERFILE + " TEXT, "
                + COL_EXER_TYPE + " INTEGER, "
                + COL_ITEM_NO + " INTEGER, "
                + COL_CORRECT_ANSWER + " TEXT, "
                + COL_ACTUAL_ANSWER + " TEXT, "
                + COL_ANSWER_STATUS + " TEXT, "
                + COL_DATE_MODIFIED + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
                + COL_BOOK_UUID + " TEXT"
                + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and every stored answer when the schema version changes.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
    }

    /**
     * Zero-padded fields run from year down to seconds, so comparing these strings as text gives
     * time order. The ORDER BY in getTextbookDateModified relies on that.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public String getTextbookDateModified(String UserEmail,
                                          String BookChapter, String BookUUID) {
        String strEmail = "default";
        if (UserEmail != null) {
            strEmail = UserEmail;
        }
        String dateModified = null;
        openDatabase();
        // Rows are sorted oldest first, so the last row of the cursor holds the newest save for
        // this chapter and book.
        String query = "select * from " + TABLE_NAME + " where " + COL_USER_EMAIL
                + "='" + escapeSql(strEmail) + "' and " + COL_BOOK_CHAPTERFILE + "='"
                + escapeSql(BookChapter) + "' and " + COL_BOOK_UUID + "='" + escapeSql(BookUUID) + "'"
                + " order by " + COL_DATE_MODIFIED;

        Cursor cursor = select(query);
        Log.d("TEST", "Cursor Count: " + cursor.getCount());
        // With no matching rows dateModified stays null, which is what the caller receives.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            dateModified = cursor.getString(cursor
                    .getColumnIndex(COL_DATE_MODIFIED));
        }
        closeDatabase();
        cursor.close();

        return dateModified;
    }

    /**
     * Expects a payload such as
     * {"exer_id":"E1","answers":[{"exer_id":"E1","exer_type":"2","item_no":"3","correct_answer":"a","actual_answer":"b","answer_status":"wrong"}]}.
     * Any JSON or database exception is caught and logged. Nothing is returned, so the caller gets
     * no signal of success or failure.
     */
    public void savePersistence(String Js, String bookChapter,
                                String email, String BookUUID) {
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + " savePersistence" + " ]");
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + " savePersistence" + " ]");
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + " savePersistence" + " ]");

        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + "] - " + "email" + " : " + email);
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + "] - " + "chapterfile" + " : " + bookChapter);
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + "] - " + "bookuuid" + " : " + BookUUID);

        JSONObject jObject;
        Cursor cursor = null;
        try {
            jObject = new JSONObject(Js);
            // A missing exer_id makes getString throw before the database is opened, so the catch
            // runs with a null cursor.
            String BookExerId = jObject.getString("exer_id");

            openDatabase();
            // The same substitution is used for the query, the stored value and the update's where
            // arguments, so rows saved with a null email are later found under "default".
            String strEmail = "default";
            if (email != null) {
                strEmail = email;
            }

            // The existence check uses only the top-level exer_id. That one result decides whether
            // each answer is checked by item number or every answer is inserted.
            String query = "select * from " + TABLE_NAME + " where "
                    + COL_USER_EMAIL + "='" + escapeSql(strEmail) + "' and "
                    + COL_BOOKEXER_ID + "='" + escapeSql(BookExerId) + "' and "
                    + COL_BOOK_CHAPTERFILE + "='" + escapeSql(bookChapter) + "' and "
                    + COL_BOOK_UUID + "='" + escapeSql(BookUUID) + "'";
            cursor = select(query);
            if (cursor != null) {
                Log.d("TEST", "Cursor count:====>" + cursor.getCount());
                if (cursor.getCount() > 0) {
                    Log.d("TEST", "-----------UPDATE DATA-------------");

                    // An answer whose item_no has no stored row for the top-level exer_id is
                    // inserted instead. The update matches on the outer
                    // exer_id, while the values written use each answer's own exer_id.
                    JSONArray jAnswer = new JSONArray(jObject.getString("answers"));
                    for (int x = 0; x < jAnswer.length(); x++) {
                        JSONObject jsonObject = jAnswer.getJSONObject(x);
                        String jexer_id = jsonObject.getString("exer_id");
                        String jexer_type = jsonObject.getString("exer_type");
                        String jitem_no = jsonObject.getString("item_no");
                        String jcorrect_answer = jsonObject.getString("correct_answer");
                        String jactual_answer = jsonObject.getString("actual_answer");
                        // A missing or JSON-null answer_status is stored as the word "empty".
                        // getTextbookDataByChapter maps that word back to an empty string.
                        String janswer_status = "empty";
                        if (!jsonObject.isNull("answer_status")) {
                            janswer_status = jsonObject.getString("answer_status");
                        }

                        Log.d("PERSISTENCE", "jexer_id ---> " + jexer_id);
                        Log.d("PERSISTENCE", "jexer_type ---> " + jexer_type);
                        Log.d("PERSISTENCE", "jitem_no ---> " + jitem_no);
                        Log.d("PERSISTENCE", "jcorrect_answer ---> " + jcorrect_answer);
                        Log.d("PERSISTENCE", "jactual_answer ---> " + jactual_answer);
                        Log.d("PERSISTENCE", "janswer_status ---> " + janswer_status);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(COL_USER_EMAIL, strEmail);
                        contentValues.put(COL_BOOKEXER_ID, jexer_id);
                        contentValues.put(COL_BOOK_CHAPTERFILE, bookChapter);
                        contentValues.put(COL_EXER_TYPE, jexer_type);
                        // ItemNo has INTEGER affinity, so text such as "3" from the JSON is stored
                        // as the integer 3. When the bound "3" is compared with that column,
                        // SQLite applies numeric affinity to it and the match still succeeds.
                        contentValues.put(COL_ITEM_NO, jitem_no);
                        contentValues.put(COL_CORRECT_ANSWER, jcorrect_answer);
                        contentValues.put(COL_ACTUAL_ANSWER, jactual_answer);
                        contentValues.put(COL_ANSWER_STATUS, janswer_status);
                        // Every write stamps the current local time, so a re-saved answer moves to
                        // the end of getTextbookDateModified's ordering.
                        contentValues.put(COL_DATE_MODIFIED, getDateTime());
                        contentValues.put(COL_BOOK_UUID, BookUUID);

                        // The where clause uses bound arguments rather than escaped literals. When
                        // update returns false, the same values are inserted as a new row.
                        if (!update(TABLE_NAME,
                                contentValues,
                                COL_USER_EMAIL
                                        + "=? and "
                                        + COL_BOOKEXER_ID
                                        + "=? and "
                                        + COL_BOOK_CHAPTERFILE
                                        + "=? and "
                                        + COL_ITEM_NO
                                        + "=? and "
                                        + COL_BOOK_UUID
                                        + "=?",
                                new String[]{strEmail, BookExerId, bookChapter, String.valueOf(jitem_no), BookUUID})) {
                            insert(TABLE_NAME, contentValues);
                        }
                    }
                } else {
                    Log.d("TEST", "-----------NEW DATA-------------");

                    // getString on the answers array yields its JSON text, which is parsed again
                    // here. So answers may arrive either as an array or as a string that holds
                    // one.
                    JSONArray jAnswer = new JSONArray(jObject.getString("answers"));
                    for (int x = 0; x < jAnswer.length(); x++) {
                        JSONObject jsonObject = jAnswer.getJSONObject(x);
                        String jexer_id = jsonObject.getString("exer_id");
                        String jexer_type = jsonObject.getString("exer_type");
                        String jitem_no = jsonObject.getString("item_no");
                        String jcorrect_answer = jsonObject.getString("correct_answer");
                        String jactual_answer = jsonObject.getString("actual_answer");
                        String janswer_status = "empty";
                        if (!jsonObject.isNull("answer_status")) {
                            janswer_status = jsonObject.getString("answer_status");
                        }

                        Log.d("PERSISTENCE", "jexer_id ---> " + jexer_id);
                        Log.d("PERSISTENCE", "jexer_type ---> " + jexer_type);
                        Log.d("PERSISTENCE", "jitem_no ---> " + jitem_no);
                        Log.d("PERSISTENCE", "jcorrect_answer ---> " + jcorrect_answer);
                        Log.d("PERSISTENCE", "jactual_answer ---> " + jactual_answer);
                        Log.d("PERSISTENCE", "janswer_status ---> " + janswer_status);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(COL_USER_EMAIL, strEmail);
                        contentValues.put(COL_BOOKEXER_ID, jexer_id);
                        contentValues.put(COL_BOOK_CHAPTERFILE, bookChapter);
                        contentValues.put(COL_EXER_TYPE, jexer_type);
                        contentValues.put(COL_ITEM_NO, jitem_no);
                        contentValues.put(COL_CORRECT_ANSWER, jcorrect_answer);
                        contentValues.put(COL_ACTUAL_ANSWER, jactual_answer);
                        contentValues.put(COL_ANSWER_STATUS, janswer_status);
                        contentValues.put(COL_DATE_MODIFIED, getDateTime());
                        // The row values are built exactly as in the update branch; only the write
                        // differs.
                        contentValues.put(COL_BOOK_UUID, BookUUID);

                        // This branch inserts every answer, since no row exists for this exercise key.
                        insert(TABLE_NAME, contentValues);
                    }
                }
                // The cursor and database are closed here only on the normal path. The catch
                // closes the database only when the cursor is still open.
                cursor.close();
                closeDatabase();
            }
        } catch (Exception e) {
            Log.d("TEST", "ERROR ON SAVING DB:--->\n" + e.toString());
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                closeDatabase();
            }
            e.printStackTrace();
        }
    }

    public boolean deleteAnswer(String UserEmail, String BookChapter,
                                String BookExerId, String BookUUID) {
        // A null email is looked up as "default", matching how savePersistence stored it.
        String strEmail = "default";
        if (UserEmail != null) {
            strEmail = UserEmail;
        }
        boolean result;
        // Bound arguments need no escapeSql. Leaving item number out of the match removes every
        // item row of the exercise at once.
        String where = COL_USER_EMAIL + "=? and " + COL_BOOK_CHAPTERFILE
                + "=? and " + COL_BOOKEXER_ID + "=? and " + COL_BOOK_UUID
                + "=?";
        openDatabase();
        // The returned flag is whatever the inherited delete reports for this where clause.
        result = delete(TABLE_NAME, where, new String[]{strEmail,
                BookChapter, BookExerId, BookUUID});
        closeDatabase();
        return result;
    }

    /**
     * Method to convert persisted textbook answers to JSON format
     *
     * @param email       User email.
     * @param BookChapter Chapter of the textbook.
     * @param BookUUID    Textbook unique id.
     * @return Textbook answers
     */
    public JSONObject getPersistenceAnswerJSON(String email, String BookChapter,
                                               String BookUUID) {
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + " getPersistenceAnswerJSON" + " ]");
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + " getPersistenceAnswerJSON" + " ]");
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + " getPersistenceAnswerJSON" + " ]");

        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + "] - " + "email" + " : " + email);
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + "] - " + "chapterfile" + " : " + BookChapter);
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + "] - " + "bookuuid" + " : " + BookUUID);


        String strEmail = "default";
        if (email != null) {
            strEmail = email;
        }

        try {
            openDatabase();
            // Output shape: {email, book_uuid, platform, device, book_data:[{chapterFile,
            // textbook_exercise:[{exer_id, exer_type, textbook_answers:[{item_no, answer_status,
            // correct_answer, actual_answer, exer_type}]}]}]}, with one book_data entry per
            // distinct exercise id.
            JSONArray jBook_data = new JSONArray();
            JSONObject jObject;
            // A null email is replaced with "default" for the queries, as in the other methods.
            // GROUP BY yields one row per exercise id. SQLite picks which row of the
            // group supplies ExerciseType.
            String query = "Select * from " + TABLE_NAME + " where "
                    + COL_USER_EMAIL + "='" + escapeSql(strEmail) + "' and "
                    + COL_BOOK_CHAPTERFILE + "='" + escapeSql(BookChapter) + "' and "
                    + COL_BOOK_UUID + "='" + escapeSql(BookUUID) + "' group by "
                    + COL_BOOKEXER_ID;

            Cursor c = select(query);
            // Example: rows for exercise E1 items 1 and 2 and for E2 item 1 give two group rows.
            // book_data then gets two entries, the first with two textbook_answers and the second
            // with one.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    JSONArray jTextbook_exercise = new JSONArray();
                    String exer_id = c.getString(c
                            .getColumnIndex(COL_BOOKEXER_ID));
                    String exer_type = c.getString(c
                            .getColumnIndex(COL_EXER_TYPE));
                    // A second query per exercise id fetches all of its item rows, because the
                    // grouped cursor holds only one row per exercise.
                    query = "Select * from " + TABLE_NAME + " where "
                            + COL_USER_EMAIL + "='" + escapeSql(strEmail) + "' and "
                            + COL_BOOK_CHAPTERFILE + "='" + escapeSql(BookChapter)
                            + "' and " + COL_BOOK_UUID + "='" + escapeSql(BookUUID)
                            + "' and " + COL_BOOKEXER_ID + "='" + escapeSql(exer_id) + "'";

                    Cursor c1 = select(query);
                    Log.d("TEST", "CURSOR COUNT: " + c1.getCount());
                    if (c1 != null && c1.getCount() > 0) {
                        // A failure while building one exercise's answers is printed and skipped,
                        // and the loop goes on with the next exercise id.
                        try {
                            c1.moveToFirst();
                            jObject = new JSONObject();
                            JSONArray jAnswers = new JSONArray();
                            do {
                                JSONObject jAnswer = new JSONObject();
                                jAnswer.put("item_no",
                                        c1.getInt(c1.getColumnIndex(COL_ITEM_NO)));
                                jAnswer.put(
                                        "answer_status",
                                        c1.getString(c1
                                                .getColumnIndex(COL_ANSWER_STATUS)));
                                jAnswer.put(
                                        "correct_answer",
                                        c1.getString(c1
                                                .getColumnIndex(COL_CORRECT_ANSWER)));
                                jAnswer.put(
                                        "actual_answer",
                                        c1.getString(c1
                                                .getColumnIndex(COL_ACTUAL_ANSWER)));
                                // Each answer's exer_type is read as an int, while the
                                // exercise-level exer_type below keeps the string from the grouped
                                // row.
                                jAnswer.put("exer_type",
                                        c1.getInt(c1.getColumnIndex(COL_EXER_TYPE)));
                                jAnswers.put(jAnswer);
                            } while (c1.moveToNext());
                            jObject.put("exer_id", exer_id);
                            jObject.put("exer_type", exer_type);
                            jObject.put("textbook_answers", jAnswers);
                            jTextbook_exercise.put(jObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    c1.close();
                    // The chapter wrapper is appended even when no answers were built, in which
                    // case textbook_exercise is an empty array. chapterFile repeats in every entry
                    // because each holds one exercise.
                    jObject = new JSONObject();
                    jObject.put("chapterFile", BookChapter);
                    jObject.put("textbook_exercise", jTextbook_exercise);
                    jBook_data.put(jObject);
                } while (c.moveToNext());
            }
            jObject = new JSONObject();
            // The raw email is written, not the "default" substitute. When email is null,
            // Android's JSONObject.put removes the key, so the output has no email field.
            jObject.put("email", email);
            jObject.put("book_uuid", BookUUID);
            jObject.put("platform", "ANDROID");
            // The device field is a fixed label, the same for every call.
            jObject.put("device", "DEVICE_" + "12345");
            jObject.put("book_data", jBook_data);

            c.close();
            closeDatabase();
            return jObject;
        } catch (Exception e) {
            Log.d("TEST", "ERROR ON RETRIEVING DB:--->\n" + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Method to convert persisted textbook answers to String format only
     *
     * @param UserEmail   User email.
     * @param BookChapter Chapter of the textbook.
     * @param BookUUID    Textbook unique id.
     * @return Textbook answers as a JSON array string
     * @throws JSONException
     */
    public String getTextbookDataByChapter(String UserEmail,
                                           String BookChapter, String BookUUID) throws JSONException {

        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + " getTextbookDataByChapter" + " ]");
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + " getTextbookDataByChapter" + " ]");
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + " getTextbookDataByChapter" + " ]");

        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + "] - " + "email" + " : " + UserEmail);
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + "] - " + "chapterfile" + " : " + BookChapter);
        Log.d("PERSISTENCE", "[" + VibePersistenceDB.class.getName() + "] - " + "bookuuid" + " : " + BookUUID);

        String strEmail = "default";
        if (UserEmail != null) {
            strEmail = UserEmail;
        }
        Cursor c = null;
        try {
            openDatabase();
            JSONObject jObject;
            JSONArray arrAnswers = new JSONArray();

            // No ORDER BY, so answers come out in whatever order SQLite returns the matching rows.
            String query = "Select * from " + TABLE_NAME + " where "
                    + COL_USER_EMAIL + "='" + escapeSql(strEmail) + "' and "
                    + COL_BOOK_CHAPTERFILE + "='" + escapeSql(BookChapter) + "' and "
                    + COL_BOOK_UUID + "='" + escapeSql(BookUUID) + "'";
            c = select(query);
            if (c != null && c.getCount() > 0) {
                // A fresh cursor sits before its first row, so moveToNext alone visits every row,
                // the first included.
                while (c.moveToNext()) {
                    jObject = new JSONObject();
                    jObject.put(
                            "exer_id",
                            c.getString(c
                                    .getColumnIndex(COL_BOOKEXER_ID)));
                    jObject.put(
                            "exer_type",
                            c.getInt(c
                                    .getColumnIndex(COL_EXER_TYPE)));
                    jObject.put("item_no",
                            c.getInt(c
                                    .getColumnIndex(COL_ITEM_NO)));
                    // The "empty" placeholder written by savePersistence is turned back into ""
                    // here, in any letter case. Any other status is passed through unchanged.
                    jObject.put(
                            "answer_status",
                            c.getString(c
                                    .getColumnIndex(COL_ANSWER_STATUS)).equalsIgnoreCase("empty") ? "" : c.getString(c
                                    .getColumnIndex(COL_ANSWER_STATUS)));
                    jObject.put(
                            "correct_answer",
                            c.getString(c
                                    .getColumnIndex(COL_CORRECT_ANSWER)));
                    jObject.put(
                            "actual_answer",
                            c.getString(c
                                    .getColumnIndex(COL_ACTUAL_ANSWER)));
                    arrAnswers.put(jObject);
                }
            }
            if (c != null) {
                c.close();
            }

            closeDatabase();

            Log.d("PERSISTENCE", "arrAnswers ---> " + arrAnswers.toString());
            // Returns the array's JSON text, which is "[]" when the chapter has no saved answers.
            return arrAnswers.toString();
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            // On failure the error is logged and null is returned. JSON errors inside the try are
            // caught here too, so the caller receives null instead of the declared JSONException.
            String errMess = e.getMessage();
            Log.d("PERSISTENCE", "----ERROR : " + errMess);
            Log.d("PERSISTENCE", "----ERROR : " + errMess);
            Log.d("PERSISTENCE", "----ERROR : " + errMess);
            e.printStackTrace();
            return null;
        }
    }

}
