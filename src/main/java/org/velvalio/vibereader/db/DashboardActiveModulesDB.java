/*
 * Keeps per-user dashboard module settings in one SQLite table: name, description, active flag,
 * image URLs, ordering, code, drawable id and module type. updateActiveModues upserts a list of
 * modules, matching an existing row on the pair of user id and drawable resource id, while
 * InsertActiveModules always adds a new row. getAllActiveDashBoard reads back one user's rows
 * whose is_active text is '1', sorted by ordering. Several queries are built by string
 * concatenation and pass user text through escape first.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.velvalio.vibereader.model.DashboardModuleModel;

public class DashboardActiveModulesDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {

    private static final String TABLE_NAME = "Table_dashboardModules";

    private static final String COL_ID = "_id";
    private static final String COL_NAME = "name";
    private static final String COL_DESCRIPTION = "description";
    private static final String COL_IS_ACTIVE = "is_active";
    private static final String COL_USERID = "user_id";
    private static final String COL_THUMB_URL = "thumb_url";
    private static final String COL_ORDERING = "ordering";
    private static final String COL_CODE = "code";
    private static final String COL_DEFAULT_IMAGE_URL = "default_image_url";
    /**
     * Drawable resource id, declared TEXT but read back with getInt; together with user_id it
     * identifies a row when updating.
     */
    private static final String COL_MODULE_DRAWABLEID = "module_drawable_id";
    private static final String COL_MODULE_TYPE_IDL = "module_type_id";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ordering is the only nullable value column; a null in any other field breaks its NOT
        // NULL constraint.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_NAME + " TEXT NOT NULL, "
                + COL_DESCRIPTION + " TEXT NOT NULL, "
                + COL_IS_ACTIVE + " TEXT NOT NULL, "
                + COL_USERID + " TEXT NOT NULL, "
                + COL_THUMB_URL + " TEXT NOT NULL, "
                + COL_ORDERING + " INTEGER, "
                + COL_CODE + " TEXT NOT NULL, "
                + COL_DEFAULT_IMAGE_URL + " TEXT NOT NULL, "
                + COL_MODULE_DRAWABLEID + " TEXT NOT NULL, "
                + COL_MODULE_TYPE_IDL + " TEXT NOT NULL"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards the table and every user's module settings.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /* Doubles single quotes so the value can sit inside a quoted SQL literal */
    private static String escape(String value) {
        // String.valueOf turns null into the text null, so a null username is compared against
        // that literal text; O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    /* Configure Module Selection on Dashboard */
    public static boolean updateActiveModues(ArrayList<DashboardModuleModel> modules) {

        // One try covers the whole loop, so an exception on any module stops the remaining ones
        // and returns false, while modules handled before it stay written.
        try {
            for (DashboardModuleModel module : modules) {

                ContentValues values = new ContentValues();
                values.put(COL_NAME, module.getName());
                values.put(COL_DESCRIPTION, module.getDescription());
                values.put(COL_IS_ACTIVE, module.getIs_active());
                values.put(COL_USERID, module.getUsername());
                values.put(COL_THUMB_URL, module.getThumb_url());
                values.put(COL_ORDERING,module.getOrdering());
                values.put(COL_CODE, module.getCode());
                values.put(COL_MODULE_DRAWABLEID, module.getResourceId());
                values.put(COL_DEFAULT_IMAGE_URL, module.getDefault_image_url());
                values.put(COL_MODULE_TYPE_IDL, module.getModule_type_id());

                // The row key is user id plus drawable id, the same pair the update below binds as
                // where arguments.
                String sql = "Select * from " + TABLE_NAME + " where " + COL_MODULE_DRAWABLEID + "='" + module.getResourceId()
                        + "' and " + COL_USERID + "='" + escape(module.getUsername()) + "'";
                Log.d("TEST", sql);

                Cursor cursor = null;
                // The connection is opened and closed once per module, so each loop iteration is
                // its own open, query and close cycle.
                openDatabase();
                cursor = select(sql);
                if (cursor.getCount() > 0 && cursor != null) {
                    // An existing row has every column overwritten with the module's values,
                    // including is_active and ordering.
                    update(TABLE_NAME, values, COL_USERID+"=? and "+COL_MODULE_DRAWABLEID+"=?",
                            new String[]{module.getUsername(), String.valueOf(module.getResourceId())});
                } else {
                    Log.d("TEST", "inserting module data to db. ... . . . .");
                    insert(TABLE_NAME, values);
                }
                cursor.close();
                closeDatabase();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds a row without looking for an existing user and drawable id pair, so calling it twice
     * for one module stores two rows; any exception returns false.
     */
    public static boolean InsertActiveModules(DashboardModuleModel module) {
        try {
            ContentValues values = new ContentValues();
            values.put(COL_NAME, module.getName());
            values.put(COL_DESCRIPTION, module.getDescription());
            values.put(COL_IS_ACTIVE, module.getIs_active());
            values.put(COL_USERID, module.getUsername());
            values.put(COL_THUMB_URL, module.getThumb_url());
            values.put(COL_ORDERING,module.getOrdering());
            values.put(COL_CODE, module.getCode());
            values.put(COL_MODULE_DRAWABLEID, module.getResourceId());
            values.put(COL_DEFAULT_IMAGE_URL, module.getDefault_image_url());
            values.put(COL_MODULE_TYPE_IDL, module.getModule_type_id());
            insert(TABLE_NAME, values);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /* Get active modules for Dashboard */
    /**
     * returns a list of active Dashboard Modules based on user_id
     * @param params user id
     * @return active modules sorted by ordering
     */
    public static ArrayList<DashboardModuleModel> getAllActiveDashBoard(String params) {
        Log.d("TEST", "[DashboardActiveModulesDB : getAllActiveDashBoard] ");
        ArrayList<DashboardModuleModel> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only rows whose is_active is exactly the text '1' are returned; ordering values 3,
            // 1, 2 come back as 1, 2, 3, and a NULL ordering sorts before all of them in SQLite.
            String sql = "select * from " + TABLE_NAME + " where " + COL_USERID + "='" + escape(params) + "' " +
                    "and is_active ='1' "+"" +
                    " order by "+COL_ORDERING+" ASC;";
            Log.d("TEST", params);
            Log.d("TEST", sql);
            cursor = selectRawQuery(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String name = cursor.getString(cursor.getColumnIndex(COL_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION));
                    String is_active = cursor.getString(cursor.getColumnIndex(COL_IS_ACTIVE));
                    String thumb_url = cursor.getString(cursor.getColumnIndex(COL_THUMB_URL));
                    int ordering = cursor.getInt(cursor.getColumnIndex(COL_ORDERING));
                    String code = cursor.getString(cursor.getColumnIndex(COL_CODE));
                    int resourceId = cursor.getInt(cursor.getColumnIndex(COL_MODULE_DRAWABLEID));
                    String default_image_url = cursor.getString(cursor.getColumnIndex(COL_DEFAULT_IMAGE_URL));
                    String module_type_id = cursor.getString(cursor.getColumnIndex(COL_MODULE_TYPE_IDL));


                    // The model's username is the params argument, not the stored column; the
                    // where clause makes the two equal.
                    DashboardModuleModel dashboardModuleModel = new DashboardModuleModel(resourceId, params, name, description, is_active, thumb_url, ordering, code, default_image_url, module_type_id);
                    arrayList.add(dashboardModuleModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // The error is only logged, and rows collected before it are still returned, so the
            // list may be partial.
            Log.e("TEST", "[DashboardActiveModulesDB : getAllActiveDashBoard] Exception " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Instance method, unlike the other deletes; removes every row stored for the given user.
     */
    public void deleteByUsername(String username) {
        delete(TABLE_NAME, COL_USERID + "= '" + escape(username) + "'", null);
    }
    /**
     * Empties the table for all users and returns the helper's boolean result.
     */
    public static boolean deleteAllDashboardModules() {
        return delete(TABLE_NAME, null, null);
    }

    public static boolean deleteItem(DashboardModuleModel dashboardModuleModel) {
        // Matches on the _id primary key through getIndexId, so the model must carry that row id.
        return delete(TABLE_NAME, COL_ID + "=?", new String[]{Integer.toString(dashboardModuleModel.getIndexId())});
    }

    /**
     * Counts rows across every user; an exception also yields 0, the same as an empty table.
     */
    public static long getModuleSize() {
        try {
            String sql = "SELECT * FROM " + TABLE_NAME + " ;";
            return getCount(sql);
        } catch (Exception e) {
            Log.d("TEST", "[DashboardActiveModulesDB : getSize] Exception " + e.getMessage());
        }
        return 0;
    }

}
