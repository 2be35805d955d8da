/*
 * Keeps grade-update notification records in a local SQLite table, one row per record id.
 * saveAnnualGradesUpdate stores a single JSON record; saveAnnualGrades reads a server response,
 * saves its unseen count to the profile, may clear the table, then stores each record.
 * getAnnualGrades turns the rows back into Notification objects with the highest id first, and the
 * remaining methods mark a row seen or delete rows. Each public method apart from onCreate and
 * onUpgrade opens and closes the database itself through the inherited openDatabase and
 * closeDatabase.
 */
package org.velvalio.vsmart.module.gradebook_v2_5.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.model.VibeJSONObject;
import org.velvalio.vsmart.module.notification_v2_5.Notification;

public class AnnualGradesDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {

    private static final String TAG = "AnnualGradesDB";
    private static final String ANNUAL_GRADES_TABLE = "AnnualGradesDB";
    private static final String COL_ID = "id";
    /**
     * Holds the record's module_type_id, parsed as an integer from the JSON.
     */
    private static final String COL_ANNUAL_GRADE = "annual_grade";
    private static final String COL_NAME = "name";
    private static final String COL_NOTIF_THUMB_URL = "thumb_url";
    private static final String COL_NOTIF_MESSAGE = "notif_message";
    private static final String COL_NOTIF_USER_FIRST_NAME = "user_fname";
    private static final String COL_NOTIF_USER_LAST_NAME = "user_lname";
    private static final String COL_NOTIF_OWNER_FIRST_NAME = "owner_fname";
    private static final String COL_NOTIF_OWNER_LAST_NAME = "owner_lname";
    private static final String COL_NOTIF_AVATAR = "avatar";
    private static final String COL_NOTIF_MODULE_CODE = "module_code";
    private static final String COL_NOTIF_ACTION = "action";
    private static final String COL_NOTIF_USER_ID = "user_id";
    private static final String COL_NOTIF_REF_ID = "reference_id";
    private static final String COL_NOTIF_NOTIF_ID = "notif_id";
    private static final String COL_NOTIF_DATE_CREATED = "date_created";
    private static final String COL_NOTIF_FORMATTED_DATE_CREATED = "formatted_date_created";
    private static final String COL_NOTIF_IsDELETED = "is_deleted";
    /**
     * is_deleted and is_seen are stored as integers; updateFlagSeen sets is_seen to 1.
     */
    private static final String COL_NOTIF_IsSEEN = "is_seen";


    @Override
    public void onCreate(SQLiteDatabase db) {
        // id has no primary key or unique constraint, so one row per id is kept only by the
        // select-then-update-or-insert step in both save methods.
        String sqlCreateGradeDB = "CREATE TABLE " + ANNUAL_GRADES_TABLE + " ("
                + COL_ID + " INTEGER, "
                + COL_ANNUAL_GRADE + " REAL, "
                + COL_NAME + " VARCHAR, "
                + COL_NOTIF_USER_FIRST_NAME + " VARCHAR, "
                + COL_NOTIF_USER_LAST_NAME + " VARCHAR, "
                + COL_NOTIF_AVATAR + " VARCHAR, "
                + COL_NOTIF_THUMB_URL + " VARCHAR, "
                + COL_NOTIF_MODULE_CODE + " VARCHAR, "
                + COL_NOTIF_MESSAGE + " VARCHAR, "
                + COL_NOTIF_OWNER_FIRST_NAME + " VARCHAR, "
                + COL_NOTIF_OWNER_LAST_NAME + " VARCHAR, "
                + COL_NOTIF_ACTION + " VARCHAR, "
                + COL_NOTIF_USER_ID + " INTEGER, "
                + COL_NOTIF_REF_ID + " INTEGER,"
                + COL_NOTIF_NOTIF_ID + " INTEGER, "
                + COL_NOTIF_DATE_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
                + COL_NOTIF_FORMATTED_DATE_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
                + COL_NOTIF_IsDELETED + " INTEGER, "
                + COL_NOTIF_IsSEEN + " INTEGER)";
        db.execSQL(sqlCreateGradeDB);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards the stored rows.
        db.execSQL("DROP TABLE IF EXISTS " + ANNUAL_GRADES_TABLE);
    }

    /**
     * Returns false without touching the database for a null or empty object. A missing key throws
     * from getString and a non-numeric id throws from Integer.valueOf; either goes to the catch,
     * closes the database and returns false. True means the row was updated or inserted.
     */
    public boolean saveAnnualGradesUpdate(Context context, JSONObject notification) {
        Cursor cursor;
        if (notification != null && notification.length() > 0) {
            try {
                openDatabase();

                VibeVSmartProfile profile = new VibeVSmartProfile(context);

                int annInt = Integer.valueOf(notification.getString("id"));
                int user_id = Integer.valueOf(profile.getUserID());
                int notif_id = Integer.valueOf(notification.getString("notif_id"));
                int module_type_id = Integer.valueOf(notification.getString("module_type_id"));
                String thumb_url = notification.getString("thumb_url");
                String module_name = notification.getString("module_name");
                String module_code = notification.getString("module_code");
                String notif_message = notification.getString("notif_message");
                String user_fname = notification.getString("user_fname");
                String user_lname = notification.getString("user_lname");
                String avatar = notification.getString("avatar");
                String owner_fname = notification.getString("owner_fname");
                String owner_lname = notification.getString("owner_lname");
                // action is always stored as an empty string.
                String action = "";
                // The stored user id comes from the notification JSON, not from the profile.
                int mUser = Integer.valueOf(String.valueOf(notification.getString("user_id")));
                int refId;
                // isNull is true for a JSON null and for a missing key, and both are stored as 0;
                // "42" becomes 42.
                if(notification.isNull("reference_id")){
                    refId = 0;
                }
                else {
                    refId = Integer.valueOf(notification.getString("reference_id"));
                }
                String date_created = notification.getString("date_created");
                String formatted_date_created = notification.getString("formatted_date_created");
                int is_deleted = Integer.valueOf(notification.getString("is_deleted"));
                int is_seen = Integer.valueOf(notification.getString("is_seen"));

                ContentValues values = new ContentValues();

                values.put(COL_ID, annInt);
                values.put(COL_ANNUAL_GRADE, module_type_id);
                values.put(COL_NOTIF_THUMB_URL, thumb_url);
                values.put(COL_NOTIF_MODULE_CODE, module_code);
                values.put(COL_NAME, module_name);
                values.put(COL_NOTIF_MESSAGE, notif_message);

                values.put(COL_NOTIF_USER_FIRST_NAME, user_fname);
                values.put(COL_NOTIF_USER_LAST_NAME, user_lname);
                values.put(COL_NOTIF_AVATAR, avatar);
                values.put(COL_NOTIF_OWNER_FIRST_NAME, owner_fname);
                values.put(COL_NOTIF_OWNER_LAST_NAME, owner_lname);
                values.put(COL_NOTIF_ACTION, action);
                values.put(COL_NOTIF_USER_ID, mUser);
                values.put(COL_NOTIF_REF_ID, refId);
                values.put(COL_NOTIF_NOTIF_ID, notif_id);
                values.put(COL_NOTIF_DATE_CREATED, date_created);
                values.put(COL_NOTIF_FORMATTED_DATE_CREATED, formatted_date_created);
                values.put(COL_NOTIF_IsDELETED, is_deleted);
                values.put(COL_NOTIF_IsSEEN, is_seen);

                // annInt has already been parsed as an int, so only digits, and possibly a minus
                // sign, are joined into this query.
                String selectQuery = "SELECT * FROM " + ANNUAL_GRADES_TABLE + " WHERE " + COL_ID +
                        " = " + annInt;
                cursor = select(selectQuery);

                // If a row with this id exists, every column in values overwrites it; otherwise a
                // new row is added. Saving id 17 twice therefore leaves one row.
                if ((cursor != null && cursor.getCount() > 0)) {
                    update(ANNUAL_GRADES_TABLE, values, COL_ID + " = ?",
                            new String[]{String.valueOf(annInt)});
                } else {
                    insert(ANNUAL_GRADES_TABLE, values);
                }
                if (cursor != null) cursor.close();
                closeDatabase();

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                closeDatabase();
            }
        }

        return false;
    }

    /**
     * Expects {"_meta":{"status":..,"count":..},"records":{"unseen":..,"notifications":[..]}}.
     * Returns false if status is not "success" (case ignored), if count is 0 or less, or if any
     * parse or database step throws. count only gates the save; the loop runs over the array's
     * actual length. isUpdate false means a full refresh that replaces the stored rows.
     */
    public boolean saveAnnualGrades(Context context, JSONObject notifs, boolean isUpdate) {
        Cursor cursor;
        // Tracks whether openDatabase ran, so the catch closes the database only when it was
        // opened; a missing "_meta" fails before opening.
        boolean opened = false;
        try {
            VibeJSONObject vibeJSONObject = new VibeJSONObject(notifs.getJSONObject("_meta"));
            boolean success = vibeJSONObject.getString("status").equalsIgnoreCase("success");
            int count = vibeJSONObject.getInt("count");
            if (success && count > 0) {
                openDatabase();
                opened = true;
                VibeVSmartProfile profile = new VibeVSmartProfile(context);
                JSONObject recordJSONOBject = notifs.getJSONObject("records");
                //set unseen notif count

                String unseenCnt = recordJSONOBject.isNull("unseen") ? "0" : recordJSONOBject.getString
                        ("unseen");
                int unseenCount = Integer.valueOf(unseenCnt);

                profile.setUnseenNotificationCount(unseenCount);

                JSONArray notifications = recordJSONOBject.getJSONArray("notifications");
                // On a full refresh, the table is cleared only when the new list has entries, so
                // an empty list keeps the existing rows. deleteContents opens and closes the
                // database itself, nested inside this method's own open call.
                if (!isUpdate) {
                    if (notifications.length() > 0) {
                        deleteContents();
                    }
                }

                // Each record is mapped the same way as in saveAnnualGradesUpdate. A bad record
                // stops the loop: rows written before it stay, and on a full refresh the earlier
                // rows are already gone.
                for(int j = 0; j < notifications.length(); j++) {
                    JSONObject notification = notifications.getJSONObject(j);
                    int annInt = Integer.valueOf(notification.getString("id"));
                    int user_id = Integer.valueOf(profile.getUserID());
                    int notif_id = Integer.valueOf(notification.getString("notif_id"));
                    int module_type_id = Integer.valueOf(notification.getString("module_type_id"));
                    String thumb_url = notification.getString("thumb_url");
                    String module_code = notification.getString("module_code");
                    String module_name = notification.getString("module_name");
                    String notif_message = notification.getString("notif_message");
                    String user_fname = notification.getString("user_fname");
                    String user_lname = notification.getString("user_lname");
                    String avatar = notification.getString("avatar");
                    String owner_fname = notification.getString("owner_fname");
                    String owner_lname = notification.getString("owner_lname");
                    String action = "";
                    int mUser = Integer.valueOf(String.valueOf(notification.getString("user_id")));
                    int refId;
                    if(notification.isNull("reference_id")){
                        refId = 0;
                    }
                    else{
                        refId = Integer.valueOf(notification.getString("reference_id"));
                    }

                    String date_created = notification.getString("date_created");
                    String formatted_date_created = notification.getString("formatted_date_created");
                    int is_deleted = Integer.valueOf(notification.getString("is_deleted"));
                    int is_seen = Integer.valueOf(notification.getString("is_seen"));

                    ContentValues values = new ContentValues();

                    values.put(COL_ID, annInt);
                    values.put(COL_ANNUAL_GRADE, module_type_id);
                    values.put(COL_NOTIF_THUMB_URL, thumb_url);
                    values.put(COL_NOTIF_MODULE_CODE, module_code);
                    values.put(COL_NAME, module_name);
                    values.put(COL_NOTIF_MESSAGE, notif_message);

                    values.put(COL_NOTIF_USER_FIRST_NAME, user_fname);
                    values.put(COL_NOTIF_USER_LAST_NAME, user_lname);
                    values.put(COL_NOTIF_AVATAR, avatar);
                    values.put(COL_NOTIF_OWNER_FIRST_NAME, owner_fname);
                    values.put(COL_NOTIF_OWNER_LAST_NAME, owner_lname);
                    values.put(COL_NOTIF_ACTION, action);
                    values.put(COL_NOTIF_USER_ID, mUser);
                    values.put(COL_NOTIF_REF_ID, refId);
                    values.put(COL_NOTIF_NOTIF_ID, notif_id);
                    values.put(COL_NOTIF_DATE_CREATED, date_created);
                    values.put(COL_NOTIF_FORMATTED_DATE_CREATED, formatted_date_created);
                    values.put(COL_NOTIF_IsDELETED, is_deleted);
                    values.put(COL_NOTIF_IsSEEN, is_seen);

                    String selectQuery = "SELECT * FROM " + ANNUAL_GRADES_TABLE + " WHERE " + COL_ID +
                            " = " + annInt;
                    cursor = select(selectQuery);

                    // Same upsert by id as in saveAnnualGradesUpdate, so duplicate ids in one
                    // response leave the last one's values.
                    if ((cursor != null && cursor.getCount() > 0)) {
                        update(ANNUAL_GRADES_TABLE, values, COL_ID + " = ?",
                                new String[]{String.valueOf(annInt)});
                    } else {
                        insert(ANNUAL_GRADES_TABLE, values);
                    }
                    if (cursor != null) cursor.close();

                }
                closeDatabase();
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (opened) closeDatabase();
            return false;
        }
        return true;
    }

    /**
     * Rows come back by id descending: ids 3, 10 and 7 are returned as 10, 7, 3. An exception is
     * printed and whatever list was built so far is returned.
     */
    public ArrayList<Notification> getAnnualGrades() {
        ArrayList<Notification> notifications = new ArrayList<>();
        Notification notification;
        Cursor cursor;
        try {
            openDatabase();
            cursor = select("select * from " + ANNUAL_GRADES_TABLE + " order by " + COL_ID +
                    " desc");

            // A null cursor returns null rather than an empty list, so callers must handle both.
            if (cursor == null)
                return null;
            while (cursor.moveToNext()) {
                int mId = cursor.getInt(cursor.getColumnIndex(COL_ID));
                int mAnnualGrade = cursor.getInt(cursor.getColumnIndex(COL_ANNUAL_GRADE));
                String mContext = cursor.getString(cursor.getColumnIndex(COL_NOTIF_MESSAGE));
                String mName = cursor.getString(cursor.getColumnIndex(COL_NAME));
                String mOwnerFirstName = cursor.getString(cursor.getColumnIndex(COL_NOTIF_OWNER_FIRST_NAME));
                String mOwnerLastName = cursor.getString(cursor.getColumnIndex(COL_NOTIF_OWNER_LAST_NAME));
                String mAvatar = cursor.getString(cursor.getColumnIndex(COL_NOTIF_AVATAR));
                String mModuleCode = cursor.getString(cursor.getColumnIndex(COL_NOTIF_MODULE_CODE));
                String mThumbUrl = cursor.getString(cursor.getColumnIndex(COL_NOTIF_THUMB_URL));
                String mAction = cursor.getString(cursor.getColumnIndex(COL_NOTIF_ACTION));
                int mUser = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_USER_ID));
                int mRef = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_REF_ID));
                int mNotifId = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_NOTIF_ID));
                String mDateCreated = cursor.getString(cursor.getColumnIndex(COL_NOTIF_DATE_CREATED));
                String mFormattedDateCreated = cursor.getString(cursor.getColumnIndex(COL_NOTIF_FORMATTED_DATE_CREATED));
                int mIsDeleted = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_IsDELETED));
                int mIsSeen = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_IsSEEN));

                notification = new Notification(mId, mAnnualGrade, mName, mOwnerFirstName, mOwnerLastName, mAvatar,
                        mModuleCode, mThumbUrl, mAction, mUser, mRef, mNotifId, mDateCreated,
                        mFormattedDateCreated, mIsDeleted, mIsSeen);
                notification.setNotif_message(mContext);
                notifications.add(notification);
            }

            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notifications;
    }

    /**
     * Marks the row with this id as seen and returns the inherited update's result; the profile's
     * unseen count is not changed here.
     */
    public boolean updateFlagSeen(int id) {
        openDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_NOTIF_IsSEEN, 1);
        boolean success = update(ANNUAL_GRADES_TABLE, values, COL_ID + " = ?", new String[]{String
                .valueOf(id)});
        closeDatabase();
        return success;
    }

    /**
     * Removes the row with this id and returns the inherited delete's result.
     */
    public boolean deleteContent(int id) {
        openDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_NOTIF_IsSEEN, 1);
        boolean success = delete(ANNUAL_GRADES_TABLE, COL_ID + " = ?", new String[]{String
                .valueOf(id)});

        closeDatabase();
        return success;
    }

    /**
     * Empties the whole table; saveAnnualGrades calls it before a full refresh with a non-empty
     * list.
     */
    public boolean deleteContents() {
        openDatabase();
        boolean success = clear(ANNUAL_GRADES_TABLE);

        closeDatabase();
        return success;
    }
}
