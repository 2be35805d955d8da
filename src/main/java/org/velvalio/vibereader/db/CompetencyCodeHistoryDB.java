/*
 * Stores curriculum, period, code and competency entries in one SQLite table and reads back the
 * three most recently added ones. addData opens the shared connection, inserts one row if the
 * model is complete, then closes it. The two readers run the same newest-first query and differ
 * only in which CurriculumHistoryModel class they build from each row. "Most recent" means highest
 * autoincrement _id, not any stored date or period value.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.velvalio.vsmart.module.testguru_v2_5.questionbank.CurriculumHistoryModel;

/**
 * Schema hooks come from IVibeReaderTable and take the database as a parameter, while the data
 * methods are static and go through the inherited helpers.
 */
public class CompetencyCodeHistoryDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable{
    private static final String TABLE_NAME = "competency_code_history_table";
    private static final String COL_ID = "_id";
    private static final String COL_CURRICULUM = "curriculum";
    /**
     * The stored column is named perio; changing this string changes which column every query
     * reads and writes, so tables created earlier would no longer match.
     */
    private static final String COL_PERIOD = "perio";
    private static final String COL_CODE = "code";
    private static final String COL_COMPETENCY = "competency";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every value column is NOT NULL, which is why addData skips any model with a null field.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_CURRICULUM + " TEXT NOT NULL, "
                + COL_PERIOD + " TEXT NOT NULL, "
                + COL_CODE + " TEXT NOT NULL, "
                + COL_COMPETENCY + " TEXT NOT NULL); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards the table together with all stored history rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public static void addData(CurriculumHistoryModel curriculumHistoryModel)
    {
        openDatabase();

        // All four fields must be non-null; otherwise nothing is inserted, but the database is
        // still closed below.
        if (curriculumHistoryModel.getCurriculum() != null &&
                curriculumHistoryModel.getPeriod() != null &&
                curriculumHistoryModel.getCode() != null
                && curriculumHistoryModel.getCompetency() != null) {
            ContentValues values = new ContentValues();
            values.put(COL_CURRICULUM, curriculumHistoryModel.getCurriculum());
            values.put(COL_PERIOD, curriculumHistoryModel.getPeriod());
            values.put(COL_CODE, curriculumHistoryModel.getCode());
            values.put(COL_COMPETENCY, curriculumHistoryModel.getCompetency());

            long id = insert(TABLE_NAME, values);
            Log.d("TEST", "CompetencyCodeHistoryDB addData id: " + id);
        }

        closeDatabase();
    }

    public static ArrayList<CurriculumHistoryModel> getCurriculumHistory()
    {
        ArrayList<CurriculumHistoryModel> items = new ArrayList<>();
        // Sorted newest first, so with rows of ids 1 to 5 the cursor yields 5, 4, 3, 2, 1.
        Cursor cursor = select(TABLE_NAME, new String[]{COL_ID, COL_CURRICULUM, COL_PERIOD, COL_CODE,
                COL_COMPETENCY}, null, null, COL_ID + " DESC");

        if(cursor != null && cursor.getCount() > 0 && items.size() < 3)
        {
            cursor.moveToFirst();

            do {

                String curriculum = cursor.getString(cursor.getColumnIndex(COL_CURRICULUM));
                String period = cursor.getString(cursor.getColumnIndex(COL_PERIOD));
                String code = cursor.getString(cursor.getColumnIndex(COL_CODE));
                String competency = cursor.getString(cursor.getColumnIndex(COL_COMPETENCY));

                CurriculumHistoryModel curriculumHistoryModel = new CurriculumHistoryModel(curriculum, period, code, competency);

                // Caps the result at three entries; later rows are still visited but dropped, so
                // the ids 1 to 5 example returns the entries with ids 5, 4 and 3.
                if(items.size() < 3)
                    items.add(curriculumHistoryModel);



            }while(cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();
        return items;
    }


    /**
     * Same query, order and three-entry cap as getCurriculumHistory, but each row becomes the
     * testguru_v2_1 CurriculumHistoryModel.
     */
    public static ArrayList<org.velvalio.vsmart.module.testguru_v2_1.questionbank.CurriculumHistoryModel> getCurriculumHistory_v2_1()
    {
        ArrayList<org.velvalio.vsmart.module.testguru_v2_1.questionbank.CurriculumHistoryModel> items = new ArrayList<>();
        Cursor cursor = select(TABLE_NAME, new String[]{COL_ID, COL_CURRICULUM, COL_PERIOD, COL_CODE,
                COL_COMPETENCY}, null, null, COL_ID + " DESC");

        if(cursor != null && cursor.getCount() > 0 && items.size() < 3)
        {
            cursor.moveToFirst();

            do {

                String curriculum = cursor.getString(cursor.getColumnIndex(COL_CURRICULUM));
                String period = cursor.getString(cursor.getColumnIndex(COL_PERIOD));
                String code = cursor.getString(cursor.getColumnIndex(COL_CODE));
                String competency = cursor.getString(cursor.getColumnIndex(COL_COMPETENCY));

                org.velvalio.vsmart.module.testguru_v2_1.questionbank.CurriculumHistoryModel curriculumHistoryModel = new org.velvalio.vsmart.module.testguru_v2_1.questionbank.CurriculumHistoryModel(curriculum, period, code, competency);

                if(items.size() < 3)
                    items.add(curriculumHistoryModel);



            }while(cursor.moveToNext());
        }

        cursor.close();closeDatabase();
        return items;
    }


}
