/*
 * Keeps notifications from the server in a local SQLite table and reads them back as Notification
 * objects. saveNotification takes a whole response with _meta and records, stores the unseen count
 * in the profile, clears old rows on a non-empty first page, then upserts each item by its id.
 * saveNotificationUpdate upserts one item the same way. getNotification lists one user's rows,
 * highest id first, and updateFlagSeen, deleteContent and deleteContents change rows in place.
 * Each data method opens the database through the base class before its work and calls
 * closeDatabase on its success path.
 */
package org.velvalio.vsmart.module.notification_v2_5;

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

/**
 * Gives the base class this table's create and upgrade steps through IVibeReaderTable, and builds
 * the notification reads and writes on the base class's open, select, insert, update, delete and
 * clear helpers.
 */
public class NotificationDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {

    private static final String TAG = "GlobalNotificationDB";
    /**
     * Name of the single table that every method here reads and writes.
     */
    private static final String NOTIFICATION_TABLE = "GlobalNotification";

    /**
     * Holds the server's notification id. It is the lookup key for upserts, seen flags and deletes
     * and the sort key for reads, but the schema gives it no PRIMARY KEY or UNIQUE constraint.
     */
    private static final String COL_NOTIF_ID = "id";
    /**
     * Filled from the signed-in profile's user id rather than from the JSON, so getNotification
     * can return only the current user's rows.
     */
    private static final String COL_NOTIF_UUID = "uuid";
    private static final String COL_NOTIF_MODULE_TYPE_ID = "module_type_id";
    private static final String COL_NOTIF_MODULE_NAME = "module_name";
    private static final String COL_NOTIF_USER_FIRST_NAME = "user_fname";
    private static final String COL_NOTIF_USER_LAST_NAME = "user_lname";
    private static final String COL_NOTIF_AVATAR = "avatar";
    private static final String COL_NOTIF_THUMB_URL = "thumb_url";
    private static final String COL_NOTIF_MODULE_CODE = "module_code";
    private static final String COL_NOTIF_MESSAGE = "notif_message";
    private static final String COL_NOTIF_OWNER_FIRST_NAME = "owner_fname";
    private static final String COL_NOTIF_OWNER_LAST_NAME = "owner_lname";
    private static final String COL_NOTIF_ACTION = "action";
    private static final String COL_NOTIF_USER_ID  = "user_id";
    private static final String COL_NOTIF_REF_ID = "reference_id";
    private static final String COL_NOTIF_NOTIF_ID = "notif_id";
    /**
     * The CURRENT_TIMESTAMP defaults on both date columns apply only to inserts that leave them
     * out; both save methods always supply the server's strings.
     */
    private static final String COL_NOTIF_DATE_CREATED = "date_created";
    private static final String COL_NOTIF_FORMATTED_DATE_CREATED = "formatted_date_created";
    private static final String COL_NOTIF_IsDELETED = "is_deleted";
    /**
     * 0 means unseen: the list adapter shades rows with 0, and updateFlagSeen sets the flag to 1.
     */
    private static final String COL_NOTIF_IsSEEN = "is_seen";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Every column is nullable and unconstrained, so only the select-then-update logic in the
        // save methods keeps duplicate ids out.
        String t_Notification = "CREATE TABLE " + NOTIFICATION_TABLE + " (" +
                COL_NOTIF_ID + " INTEGER, " +
                COL_NOTIF_UUID + " INTEGER, " +
                COL_NOTIF_MODULE_TYPE_ID + " INTEGER, " +
                COL_NOTIF_MODULE_NAME + " VARCHAR, " +
                COL_NOTIF_USER_FIRST_NAME + " VARCHAR, " +
                COL_NOTIF_USER_LAST_NAME + " VARCHAR, " +
                COL_NOTIF_AVATAR + " VARCHAR, " +
                COL_NOTIF_THUMB_URL + " VARCHAR, " +
                COL_NOTIF_MODULE_CODE + " VARCHAR, " +
                COL_NOTIF_MESSAGE + " VARCHAR, " +
                COL_NOTIF_OWNER_FIRST_NAME + " VARCHAR, " +
                COL_NOTIF_OWNER_LAST_NAME + " VARCHAR, " +
                COL_NOTIF_ACTION + " VARCHAR, " +
                COL_NOTIF_USER_ID + " INTEGER, " +
                COL_NOTIF_REF_ID + " INTEGER," +
                COL_NOTIF_NOTIF_ID + " INTEGER, " +
                COL_NOTIF_DATE_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                COL_NOTIF_FORMATTED_DATE_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                COL_NOTIF_IsDELETED + " INTEGER, " +
                COL_NOTIF_IsSEEN + " INTEGER)";
        sqLiteDatabase.execSQL(t_Notification);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Drops the table on any version change, which loses every stored notification; this
        // method does not create the table again.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + NOTIFICATION_TABLE);
    }


    /**
     * Upserts one notification object. Returns false for a null or empty object. It also returns
     * false when a required key is missing (JSONException) or a numeric field is not a whole
     * number (NumberFormatException), because both are caught below.
     */
    public boolean saveNotificationUpdate(Context context, JSONObject records) {

        try {

            if (records != null && records.length() > 0) {
                openDatabase();

                VibeVSmartProfile sProfile = new VibeVSmartProfile(context);

                JSONObject notification = records;

                // Numeric fields arrive as strings and go through Integer.valueOf; a value such as
                // "12.0" or "" throws, and the method then returns false.
                int ID = Integer.valueOf(notification.getString("id")); // Not Key ID
                int UUID = Integer.valueOf(sProfile.getUserID());
                int notif_id = Integer.valueOf(notification.getString("notif_id"));
                int module_type_id = Integer.valueOf(notification.getString("module_type_id"));
                String thumb_url = notification.getString("thumb_url");
                String module_name = notification.getString("module_name");
                String module_code = notification.getString("module_code");
                String notif_message = notification.getString("notif_message");
                String user_first_name = notification.getString("user_fname");
                String user_last_name = notification.getString("user_lname");
                String avatar = notification.getString("avatar");
                String owner_first_name = notification.getString("owner_fname");
                String owner_last_name = notification.getString("owner_lname");
                int user_id = Integer.valueOf(notification.getString("user_id"));
                int reference_id ;
                // isNull is checked first because getString on a JSON null gives the text "null",
                // which Integer.valueOf rejects; a null reference is stored as 0.
                reference_id = notification.isNull("reference_id") ? 0 : Integer.valueOf(notification.getString("reference_id"));
                String date_created = notification.getString("date_created");
                String formatted_date_created = notification.getString("formatted_date_created");
                int is_deleted = Integer.valueOf(notification.getString("is_deleted"));
                int is_seen = Integer.valueOf(notification.getString("is_seen"));

                ContentValues values = new ContentValues();
                values.put(COL_NOTIF_ID, ID);
                values.put(COL_NOTIF_UUID, UUID);
                values.put(COL_NOTIF_MODULE_TYPE_ID, module_type_id);
                values.put(COL_NOTIF_THUMB_URL, thumb_url);
                values.put(COL_NOTIF_MODULE_CODE, module_code);
                values.put(COL_NOTIF_MODULE_NAME, module_name);
                values.put(COL_NOTIF_MESSAGE, notif_message);
                values.put(COL_NOTIF_USER_FIRST_NAME, user_first_name);
                values.put(COL_NOTIF_USER_LAST_NAME, user_last_name);
                values.put(COL_NOTIF_AVATAR, avatar);
                values.put(COL_NOTIF_OWNER_FIRST_NAME, owner_first_name);
                values.put(COL_NOTIF_OWNER_LAST_NAME, owner_last_name);
                // Action is always written as an empty string, and on update this overwrites
                // whatever the row held.
                values.put(COL_NOTIF_ACTION, "");
                values.put(COL_NOTIF_USER_ID, user_id);
                values.put(COL_NOTIF_REF_ID, reference_id);
                values.put(COL_NOTIF_NOTIF_ID, notif_id);
                values.put(COL_NOTIF_DATE_CREATED, date_created);
                values.put(COL_NOTIF_FORMATTED_DATE_CREATED, formatted_date_created);
                values.put(COL_NOTIF_IsDELETED, is_deleted);
                values.put(COL_NOTIF_IsSEEN, is_seen);

                // Upsert by id: if any row already has this id it is updated, otherwise a new row
                // is inserted. For example, incoming id 42 with a stored row 42 becomes an update
                // where id = '42', and id 43 with no match becomes an insert. ID is an int, so
                // concatenating it cannot change the query's shape.
                String queryCategoryInfo = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE id = " + ID;
                Cursor cursor = select(queryCategoryInfo);
                if(cursor != null && cursor.getCount() > 0) {
                    // The update matches on id alone, so it rewrites every row with that id,
                    // including its uuid column, whatever user the row belonged to.
                    update(NOTIFICATION_TABLE, values, COL_NOTIF_ID + " = ?", new String[] {String.valueOf(ID)});
                } else {
                    insert(NOTIFICATION_TABLE, values);
                }
                // The cursor is closed on both branches, before the database is closed.
                if (cursor != null) cursor.close();

                closeDatabase();
                return true;
            } else {
                return false;
            }


        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Saves one page of a server response shaped as {_meta:{status,count}, records:{unseen,
     * notifications:[...]}}. Returns false when status is not "success" in any letter case, when
     * count is 0 or less, or when any parse or database step throws. Count comes from _meta and is
     * never compared with the array length.
     */
    public boolean saveNotification(Context context, JSONObject object, boolean isLoadMore) {

        try {

            VibeJSONObject meta = new VibeJSONObject(object.getJSONObject("_meta"));
            JSONObject records;

            boolean status = meta.getString("status").equalsIgnoreCase("success");
            int count = meta.getInt("count");

            // Rows are written only for a successful response with a positive count; otherwise the
            // database is not opened at all.
            if (status && count > 0) {
                // SUCCESS
                openDatabase();

                VibeVSmartProfile sProfile = new VibeVSmartProfile(context);
                records = object.getJSONObject("records");
                // The unseen count is stored in the profile before any row is written, so it
                // changes even if a later item fails; a null count becomes 0.
                int unseen = records.isNull("unseen") ? 0 : Integer.valueOf(records.getString("unseen"));
                sProfile.setUnseenNotificationCount(unseen);

                JSONArray notifications = records.getJSONArray("notifications");

                // On a refresh (isLoadMore false), deleteContents runs first, but only when the
                // new page has items, so an empty page keeps the old rows. A load-more page is
                // merged into the existing rows by id.
                if(!isLoadMore) {
                    if (notifications.length() > 0)
                        deleteContents();
                }

                // Each item is mapped and upserted exactly as in saveNotificationUpdate. If one
                // item throws, the items before it stay written, the rest are skipped, and the
                // method returns false.
                for(int i=0; i<notifications.length(); i++) {
                    JSONObject notification = notifications.getJSONObject(i);

                    int ID = Integer.valueOf(notification.getString("id")); // Not Key ID
                    int UUID = Integer.valueOf(sProfile.getUserID());
                    int notif_id = Integer.valueOf(notification.getString("notif_id"));
                    int module_type_id = Integer.valueOf(notification.getString("module_type_id"));
                    String thumb_url = notification.getString("thumb_url");
                    String module_name = notification.getString("module_name");
                    String module_code = notification.getString("module_code");
                    String notif_message = notification.getString("notif_message");
                    String user_first_name = notification.getString("user_fname");
                    String user_last_name = notification.getString("user_lname");
                    String avatar = notification.getString("avatar");
                    String owner_first_name = notification.getString("owner_fname");
                    String owner_last_name = notification.getString("owner_lname");
                    int user_id = Integer.valueOf(notification.getString("user_id"));
                    int reference_id ;
                    reference_id = notification.isNull("reference_id") ? 0 : Integer.valueOf(notification.getString("reference_id"));
                    String date_created = notification.getString("date_created");
                    String formatted_date_created = notification.getString("formatted_date_created");
                    int is_deleted = Integer.valueOf(notification.getString("is_deleted"));
                    int is_seen = Integer.valueOf(notification.getString("is_seen"));

                    ContentValues values = new ContentValues();
                    values.put(COL_NOTIF_ID, ID);
                    values.put(COL_NOTIF_UUID, UUID);
                    values.put(COL_NOTIF_MODULE_TYPE_ID, module_type_id);
                    values.put(COL_NOTIF_THUMB_URL, thumb_url);
                    values.put(COL_NOTIF_MODULE_CODE, module_code);
                    values.put(COL_NOTIF_MODULE_NAME, module_name);
                    values.put(COL_NOTIF_MESSAGE, notif_message);
                    values.put(COL_NOTIF_USER_FIRST_NAME, user_first_name);
                    values.put(COL_NOTIF_USER_LAST_NAME, user_last_name);
                    values.put(COL_NOTIF_AVATAR, avatar);
                    values.put(COL_NOTIF_OWNER_FIRST_NAME, owner_first_name);
                    values.put(COL_NOTIF_OWNER_LAST_NAME, owner_last_name);
                    values.put(COL_NOTIF_ACTION, "");
                    values.put(COL_NOTIF_USER_ID, user_id);
                    values.put(COL_NOTIF_REF_ID, reference_id);
                    values.put(COL_NOTIF_NOTIF_ID, notif_id);
                    values.put(COL_NOTIF_DATE_CREATED, date_created);
                    values.put(COL_NOTIF_FORMATTED_DATE_CREATED, formatted_date_created);
                    values.put(COL_NOTIF_IsDELETED, is_deleted);
                    values.put(COL_NOTIF_IsSEEN, is_seen);

                    String queryCategoryInfo = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE id = " + ID;
                    Cursor cursor = select(queryCategoryInfo);
                    if(cursor != null && cursor.getCount() > 0) {
                        update(NOTIFICATION_TABLE, values, COL_NOTIF_ID + " = ?", new String[] {String.valueOf(ID)});
                    } else {
                        insert(NOTIFICATION_TABLE, values);
                    }
                    if (cursor != null) cursor.close();

                }

                closeDatabase();
                return true;
            } else {
                // FAILED
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns the rows whose uuid equals the given user id, highest notification id first; the
     * parameter is a user id, not a notification id. Returns null if select gives no cursor. On an
     * exception it returns whatever rows were read before it.
     */
    public ArrayList<Notification> getNotification(int ID) {

        ArrayList<Notification> Notifications = new ArrayList<Notification>();
        int uuid = ID;
        Notification notification;

        try {
            String query = "select * from " + NOTIFICATION_TABLE +
                    " where " + COL_NOTIF_UUID + " = " + uuid +
                    " order by " + COL_NOTIF_ID + " desc";

            openDatabase();

            Cursor cursor = select(query);
            // Callers must handle both a null result and an empty list.
            if (cursor == null) return null;

            while (cursor.moveToNext()){
                // Columns are looked up by name on each row; all of them are present because the
                // query selects *.
                int id = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_ID));
                int module_type_id = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_MODULE_TYPE_ID));
                String notif_message = cursor.getString(cursor.getColumnIndex(COL_NOTIF_MESSAGE));
                String module_name = cursor.getString(cursor.getColumnIndex(COL_NOTIF_MODULE_NAME));
                String owner_first_name = cursor.getString(cursor.getColumnIndex(COL_NOTIF_OWNER_FIRST_NAME));
                String owner_last_name = cursor.getString(cursor.getColumnIndex(COL_NOTIF_OWNER_LAST_NAME));
                String avatar = cursor.getString(cursor.getColumnIndex(COL_NOTIF_AVATAR));
                String module_code = cursor.getString(cursor.getColumnIndex(COL_NOTIF_MODULE_CODE));
                String thumb_url = cursor.getString(cursor.getColumnIndex(COL_NOTIF_THUMB_URL));
                // Always empty for rows written by the save methods here.
                String action = cursor.getString(cursor.getColumnIndex(COL_NOTIF_ACTION));
                int user_id = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_USER_ID));
                int reference_id = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_REF_ID));
                int notifId = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_NOTIF_ID));
                String date_created = cursor.getString(cursor.getColumnIndex(COL_NOTIF_DATE_CREATED));
                String formatted_date_created = cursor.getString(cursor.getColumnIndex(COL_NOTIF_FORMATTED_DATE_CREATED));
                int is_deleted = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_IsDELETED));
                int is_seen = cursor.getInt(cursor.getColumnIndex(COL_NOTIF_IsSEEN));

                notification = new Notification(id, module_type_id, module_name, owner_first_name, owner_last_name, avatar, module_code, thumb_url, action, user_id, reference_id, notifId, date_created, formatted_date_created, is_deleted, is_seen);
                // The message is not a constructor argument, so it is set afterwards.
                notification.setNotif_message(notif_message);
                Notifications.add(notification);
            }

            cursor.close();

            closeDatabase();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return Notifications;
    }

    /**
     * Marks every row with this id as seen by setting is_seen to 1 and leaves the other columns
     * alone; the result is whatever the base update helper reports.
     */
    public boolean updateFlagSeen(int iID) {
        openDatabase();

        ContentValues values = new ContentValues();
        values.put(COL_NOTIF_IsSEEN, 1);

        boolean isSuccessful = update(NOTIFICATION_TABLE, values, COL_NOTIF_ID + " = ?", new String[] {String.valueOf(iID)});

        closeDatabase();
        return isSuccessful;
    }

    public boolean deleteContent(int iID) {
        openDatabase();

        ContentValues values = new ContentValues();
        values.put(COL_NOTIF_IsSEEN, 1);

        // Removes every row with this id, whatever its uuid; the result comes from the base delete
        // helper.
        boolean isSuccessful = delete(NOTIFICATION_TABLE, COL_NOTIF_ID + " = ?", new String[] {String.valueOf(iID)});

        closeDatabase();
        return isSuccessful;
    }

    /**
     * Empties the notification table through the base clear helper and returns its result.
     */
    public boolean deleteContents() {
        openDatabase();

        boolean isSuccessful = clear(NOTIFICATION_TABLE);

        closeDatabase();
        return isSuccessful;
    }

}
