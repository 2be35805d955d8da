/*
 * Persists per-book DRM records (user id, user name, book UUID, title and version) in one SQLite
 * table. insert keeps at most one row per book UUID: it looks the UUID up with getInfoByBookUUID,
 * then either overwrites the found row through update, keyed by _id, or adds a new row through
 * insertToDB. Every read and write goes through the static select, insert, update, delete and
 * clear helpers inherited from VibeReaderDB. The instance methods onCreate and onUpgrade only
 * define and drop the table.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.velvalio.vibereader.model.VibeDRMInfo;

public class VibeDRMInfoDB
extends VibeReaderDB
implements VibeReaderDB.IVibeReaderTable
{
    private static final String TABLE_NAME = "drm_info";
    private static final String COL_ID = "_id";
    private static final String COL_UID = "userid";
    private static final String COL_UNAME = "username";
    private static final String COL_BOOK_UUID = "book_uuid";
    private static final String COL_BOOK_TITLE = "book_title";
    private static final String COL_VERSION = "version";

    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE "+TABLE_NAME+" (" +
                COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_UID+" INTEGER NOT NULL, " +
                COL_UNAME+" VARCHAR NOT NULL, " +
                COL_BOOK_UUID+" VARCHAR NOT NULL, " +
                COL_BOOK_TITLE+" TEXT NOT NULL, " +
                COL_VERSION+" VARCHAR NOT NULL);");
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Upgrading drops the table and every stored record, whatever the old and new version
        // numbers are.
        database.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
    }


    /**
     * If a row for this UUID already exists, its id is copied into the caller's object, that
     * object is written over the old row, and the id is returned; the boolean from update is not
     * checked. For example, a record stored as id 7 that is inserted again with a new version
     * stays id 7 and now carries the new version. Otherwise the result of insertToDB is returned.
     */
    public static long insert(VibeDRMInfo drminfo){
        //check first if this info is already in the table
        VibeDRMInfo tempinfo=getInfoByBookUUID(drminfo.getBookUUID());
        if(tempinfo!=null){
            //Used in update and overwrite
            drminfo.setId(tempinfo.getId());
            update(drminfo);
            return drminfo.getId();
        }

        return insertToDB(drminfo);
    }

    /**
     * No id is put, so AUTOINCREMENT assigns one; the value returned is whatever the inherited
     * two-argument insert returns.
     */
    private static long insertToDB(VibeDRMInfo drminfo){
        ContentValues vals = new ContentValues();
        vals.put(COL_UID, drminfo.getUid());
        vals.put(COL_UNAME, drminfo.getUsername());
        vals.put(COL_BOOK_UUID, drminfo.getBookUUID());
        vals.put(COL_BOOK_TITLE, drminfo.getBookTitle());
        vals.put(COL_VERSION, drminfo.getVersion());

        return VibeDRMInfoDB.insert(TABLE_NAME, vals);
    }

    public static boolean update(VibeDRMInfo drminfo){
        ContentValues vals = new ContentValues();
        vals.put(COL_UID, drminfo.getUid());
        vals.put(COL_UNAME, drminfo.getUsername());
        vals.put(COL_BOOK_UUID, drminfo.getBookUUID());
        vals.put(COL_BOOK_TITLE, drminfo.getBookTitle());
        vals.put(COL_VERSION, drminfo.getVersion());

        // Rewrites every column, book UUID included, of the row whose _id equals the object's id,
        // so the object must already carry a stored id.
        return VibeDRMInfoDB.update(TABLE_NAME, vals, COL_ID+"=?", new String[]{Long.toString(drminfo.getId())});
    }

    public static boolean delete(VibeDRMInfo drminfo){
        return VibeDRMInfoDB.delete(TABLE_NAME, COL_ID+"=?", new String[]{Long.toString(drminfo.getId())});
    }

    /**
     * Returns null when no row has this UUID. Otherwise it builds the record from the first row,
     * taking the UUID from the argument rather than from the cursor.
     */
    public static VibeDRMInfo getInfoByBookUUID(String bookuuid){
        //Only get one result
        Cursor cursor = VibeDRMInfoDB.select(TABLE_NAME, null, COL_BOOK_UUID+"=?", new String[] {bookuuid}, null);
        VibeDRMInfo drminfo=null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst(); //There should only be one result
            long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
            long uid = cursor.getLong(cursor.getColumnIndex(COL_UID));
            String uname = cursor.getString(cursor.getColumnIndex(COL_UNAME));
            String booktitle = cursor.getString(cursor.getColumnIndex(COL_BOOK_TITLE));
            String version = cursor.getString(cursor.getColumnIndex(COL_VERSION));

            //Return the drminfo
            drminfo=new VibeDRMInfo(id, uid, uname, bookuuid, booktitle, version);

        }
        cursor.close();
        return drminfo;
    }

    public static void clear(){
        VibeDRMInfoDB.clear(TABLE_NAME);
    }

}
