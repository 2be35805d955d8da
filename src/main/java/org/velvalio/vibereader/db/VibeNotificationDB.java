/*
 * Caches social stream notifications from a JSON response and serves them back per signed-in user.
 * saveSocialStreamNotification checks the _meta status and count, then for each record looks up
 * its server id and updates the matching rows or inserts a new one, stamping the current user's id
 * into the uuid column and is_seen as 0. getSocialStreamNotification reads up to 20 of that user's
 * notifications, highest id first; updateFlagSeen marks an id as seen and deleteContent removes
 * it. Each method opens the database itself and closes it on its normal path.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeJSONObject;
import org.velvalio.vibereader.model.VsmartNotificationSocialStream;

public class VibeNotificationDB extends VibeReaderDB implements
        VibeReaderDB.IVibeReaderTable {

    private static final String NOTIFICATION_TABLE = "Notification";
    private static final String COL_NOTIF_ID = "id";
    private static final String COL_NOTIF_UUID = "uuid";
    private static final String COL_NOTIF_MODULE_ID = "module_id";
    private static final String COL_NOTIF_MODULE_NAME = "module_name";
    private static final String COL_NOTIF_FIRST_NAME = "first_name";
    private static final String COL_NOTIF_LAST_NAME = "last_name";
    private static final String COL_NOTIF_AVATAR = "avatar";
    private static final String COL_NOTIF_COURSE_SECTION = "course_section";
    private static final String COL_NOTIF_COURSE_NAME = "course_name";
    private static final String COL_NOTIF_ACTION = "action";
    private static final String COL_NOTIF_USER_ID = "user_id";
    private static final String COL_NOTIF_GROUP_ID = "group_id";
    private static final String COL_NOTIF_CONTENT_ID = "content_id";
    private static final String COL_NOTIF_DATE_CREATED = "date_created";
    private static final String COL_NOTIF_DATE_MODIFIED = "date_modified";
    private static final String COL_NOTIF_IsDELETED = "is_deleted";
    private static final String COL_NOTIF_IsSEEN = "is_seen";

    @Override
    public void onCreate(SQLiteDatabase aDatabase) {
        // id is a plain INTEGER with no primary key or unique constraint, so the lookup in
        // saveSocialStreamNotification before each write is what keeps one row per server id.
        String createNotificationTable =
                "CREATE TABLE " + NOTIFICATION_TABLE
                        + " (" + COL_NOTIF_ID + " INTEGER, "
                        + COL_NOTIF_UUID + " INTEGER, "
                        + COL_NOTIF_MODULE_ID + " INTEGER, "
                        + COL_NOTIF_MODULE_NAME + " VARCHAR, "
                        + COL_NOTIF_FIRST_NAME + " VARCHAR, "
                        + COL_NOTIF_LAST_NAME + " VARCHAR, "
                        + COL_NOTIF_AVATAR + " VARCHAR, "
                        + COL_NOTIF_COURSE_SECTION + " VARCHAR, "
                        + COL_NOTIF_COURSE_NAME + " VARCHAR, "
                        + COL_NOTIF_ACTION + " VARCHAR, "
                        + COL_NOTIF_USER_ID + " INTEGER, "
                        + COL_NOTIF_GROUP_ID + " INTEGER,"
                        + COL_NOTIF_CONTENT_ID + " INTEGER, "
                        + COL_NOTIF_DATE_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
                        + COL_NOTIF_DATE_MODIFIED + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
                        + COL_NOTIF_IsDELETED + " INTEGER, "
                        + COL_NOTIF_IsSEEN + " INTEGER"
                        + ")";
        aDatabase.execSQL(createNotificationTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase aDatabase, int oldVersion,
                          int newVersion) {
        // Drops the cached notifications on any version change.
        aDatabase.execSQL("DROP TABLE IF EXISTS " + NOTIFICATION_TABLE);
    }

    /**
     * Save social Stream notification to database
     */
    public boolean saveSocialStreamNotification(Context context, JSONObject jsonObject) {

        // Records whether openDatabase ran, so the catch closes the database only when this call
        // opened it.
        boolean opened = false;
        try {

            VibeJSONObject testMeta = new VibeJSONObject(jsonObject.getJSONObject("_meta"));
            final String status = testMeta.getString("status");
            // count only gates the save; the loop below runs over the actual length of the records
            // array.
            int count = testMeta.getInt("count");

            // Both conditions are needed: a "success" status with count 0 returns false without
            // touching the database, as does any other status.
            if (status.equalsIgnoreCase("success") && count > 0) {
                /**
                 * We need to get UUID of current user logged in
                 *
                 */

                super.openDatabase(); /*Open the Database*/
                opened = true;

                // Created once per call; its user id is read again for every record.
                VibeVSmartProfile doSignIn = new VibeVSmartProfile(context);

                JSONArray jsonArrayRecords = jsonObject.getJSONArray("records");

                for (int i = 0; i < jsonArrayRecords.length(); i++) {
                    JSONObject records = jsonArrayRecords.getJSONObject(i);
                    int id = records.getInt("id");
                    // The same signed-in user id goes into every record's uuid column; if
                    // converting it to an int throws, the catch closes the database and the method
                    // returns false.
                    int uuid = Integer.valueOf(doSignIn.getUserID());
                    int module_id = records.getInt("module_id");
                    String module_name = records.getString("module_name");
                    String first_name = records.getString("first_name");
                    String last_name = records.getString("last_name");
                    String avatar = records.getString("avatar");
                    String course_section = records.getString("course_section");
                    String course_name = records.getString("course_name");
                    String action = records.getString("action");
                    int user_id = records.getInt("user_id");
                    int group_id = records.getInt("group_id");
                    int content_id = records.getInt("content_id");
                    // The server's date strings are stored as given, so the CURRENT_TIMESTAMP
                    // defaults never apply to rows saved here.
                    String date_created = records.getString("date_created");
                    String date_modified = records.getString("date_modified");
                    int is_deleted = records.getInt("is_deleted");
                    // Because the values always carry is_seen 0, re-saving a notification already
                    // marked seen sets it back to unseen when the update branch runs.
                    int is_seen = 0; /*Default*/

                    ContentValues notification = new ContentValues();
                    notification.put(COL_NOTIF_ID, id);
                    notification.put(COL_NOTIF_UUID, uuid);
                    notification.put(COL_NOTIF_MODULE_ID, module_id);
                    notification.put(COL_NOTIF_MODULE_NAME, module_name);
                    notification.put(COL_NOTIF_FIRST_NAME, first_name);
                    notification.put(COL_NOTIF_LAST_NAME, last_name);
                    notification.put(COL_NOTIF_AVATAR, avatar);
                    notification.put(COL_NOTIF_COURSE_SECTION, course_section);
                    notification.put(COL_NOTIF_COURSE_NAME, course_name);
                    notification.put(COL_NOTIF_ACTION, action);
                    notification.put(COL_NOTIF_USER_ID, user_id);
                    notification.put(COL_NOTIF_GROUP_ID, group_id);
                    notification.put(COL_NOTIF_CONTENT_ID, content_id);
                    notification.put(COL_NOTIF_DATE_CREATED, date_created);
                    notification.put(COL_NOTIF_DATE_MODIFIED, date_modified);
                    notification.put(COL_NOTIF_IsDELETED, is_deleted);
                    notification.put(COL_NOTIF_IsSEEN, is_seen);

                    /**
                     *  Check if id is already exist
                     */
                    Cursor cursor = super.select("SELECT * FROM " + NOTIFICATION_TABLE + " WHERE " +
                            COL_NOTIF_ID + " = " + id);
                    // A match updates every row with this id, whatever its uuid, with the latest
                    // server values; otherwise one new row is inserted.
                    if (cursor != null && cursor.getCount() > 0) {
                        super.update(NOTIFICATION_TABLE, notification, COL_NOTIF_ID + " = ?", new String[]{String.valueOf(id)});
                    } else {
                        super.insert(NOTIFICATION_TABLE, notification);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                super.closeDatabase();

                // Reached only after every record was written; an exception part way leaves the
                // earlier records saved and the method returns false.
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (opened) {
                super.closeDatabase();
            }
        }

        return false;
    }

    /**
     * Get Social Stream notification list
     *
     * @return Social Stream Notification list or null
     */

    public ArrayList<VsmartNotificationSocialStream> getSocialStreamNotification(int userID) {

        ArrayList<VsmartNotificationSocialStream> smartNotificationSocialStreamList
                = new ArrayList<VsmartNotificationSocialStream>();

        try {

            // userID is an int placed in the SQL as a number; ordering by id descending with limit
            // 20 keeps the 20 highest ids, or fewer when the user has fewer.
            String queryString = "select * from " + NOTIFICATION_TABLE + " where uuid" +
                    " = " + userID + " order by id desc limit 20";

            super.openDatabase(); /*Open the Database*/

            Cursor cursor = super.select(queryString);

            if (cursor != null) {
                // A fresh Cursor sits before the first row, so moveToNext both advances and ends
                // the loop; an empty result gives an empty list.
                while (cursor.moveToNext()) {

                    int id = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_ID));
                    int module_id = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_MODULE_ID));
                    String module_name = cursor.getString(cursor.getColumnIndex(COL_NOTIF_MODULE_NAME));
                    String first_name = cursor.getString(cursor.getColumnIndex(COL_NOTIF_FIRST_NAME));
                    String last_name = cursor.getString(cursor.getColumnIndex(COL_NOTIF_LAST_NAME));
                    String avatar = cursor.getString(cursor.getColumnIndex(COL_NOTIF_AVATAR));
                    String course_section = cursor.getString(cursor.getColumnIndex(COL_NOTIF_COURSE_SECTION));
                    String course_name = cursor.getString(cursor.getColumnIndex(COL_NOTIF_COURSE_NAME));
                    String action = cursor.getString(cursor.getColumnIndex(COL_NOTIF_ACTION));
                    int user_id = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_USER_ID));
                    int group_id = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_GROUP_ID));
                    int content_id = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_CONTENT_ID));
                    String date_created = cursor.getString(cursor.getColumnIndex(COL_NOTIF_DATE_CREATED));
                    String date_modified = cursor.getString(cursor.getColumnIndex(COL_NOTIF_DATE_MODIFIED));
                    int is_deleted = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_IsDELETED));
                    int is_seen = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_IsSEEN));

                    VsmartNotificationSocialStream vsmartNotificationSocialStream =
                            new VsmartNotificationSocialStream(id, module_id, module_name,
                                    first_name, last_name, avatar, course_section, course_name, action,
                                    user_id, group_id, content_id, date_created, date_modified,
                                    is_deleted, is_seen);
                    smartNotificationSocialStreamList.add(vsmartNotificationSocialStream);
                }
            } else {
                // A null cursor is the one case that returns null instead of a list.
                return null;
            }

            cursor.close();

            super.closeDatabase(); /*Close the Database*/

        } catch (Exception e) {

            // An exception while reading is only printed, and the rows read so far are still
            // returned.
            e.printStackTrace();

        }

        return smartNotificationSocialStreamList;
    }

    /**
     * Sets is_seen to 1 on every row with this notification id, for any user, and returns the
     * result of the inherited update.
     */
    public boolean updateFlagSeen(int id) {

        super.openDatabase(); /*Open the database*/

        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_NOTIF_IsSEEN, 1);
        boolean update = super.update(NOTIFICATION_TABLE, contentValues, COL_NOTIF_ID + " = ?", new String[]{String.valueOf(id)});

        super.closeDatabase(); /*Close the Database*/

        return update;
    }

    public boolean deleteContent(int id) {

        super.openDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_NOTIF_IsSEEN, 1);
        // Deletes every row with this notification id regardless of uuid and returns the inherited
        // delete's result.
        boolean delete = super.delete(NOTIFICATION_TABLE, COL_NOTIF_ID + " = ?", new String[]{String.valueOf(id)});

        super.closeDatabase();

        return delete;
    }
}
