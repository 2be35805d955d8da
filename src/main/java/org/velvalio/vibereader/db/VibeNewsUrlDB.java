/*
 * Keeps the list of news feed URLs in its own table and seeds it with six default feeds when the
 * table is created. The static helpers insert a URL, delete one by its row id, and read every row
 * back as VibeNewsUrl objects, which printDBData logs one by one.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeNewsUrl;

public class VibeNewsUrlDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {

    private static final String TABLE_NAME = "FeedUrl";

    private static final String COL_ID = "_id";
    private static final String COL_FEED_URL = "FeedUrl";

    @Override
    public void onCreate(SQLiteDatabase aDatabase) {
        String createTable = "CREATE TABLE " + TABLE_NAME
                + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_FEED_URL + " TEXT NOT NULL);";
        aDatabase.execSQL(createTable);

        // default news feeds
        String palawanNowURL = "http://www.inquirer.net/fullfeed";
        String DyaryoTiraNewsURL = "http://www.pep.ph/rss/pep_viewsfeed.php";
        String macRumorsURL = "http://feeds.macrumors.com/MacRumors-All?format=xml";
        String androidCentralURL = "http://feeds.feedburner.com/AndroidCommunity?format=xml";
        String nbaURL = "http://www.nba.com/rss/nba_rss.xml";
        String thePOCURL = "http://thepoc.net/component/bca-rss-syndicator/?feed_id=1";

        // Array order is insertion order, so on a fresh table the first URL gets the lowest _id.
        String[] urls = new String[]{palawanNowURL, DyaryoTiraNewsURL, macRumorsURL, androidCentralURL, nbaURL, thePOCURL};

        for(int i = 0; i < urls.length; i++) {
            // Each seed goes through the static insertFeedUrl and the inherited insert, not
            // through the aDatabase passed to onCreate; the long it returns is logged per URL.
            Log.i("TEST", "INSERT URLS " + insertFeedUrl(urls[i]));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase aDatabase, int oldVersion, int newVersion) {
        // Drops the table on any version change, so feeds the user added or removed are lost.
        aDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
//----------------------------------------------------------------------------------------------------------------------

    public static long insertFeedUrl(String feedUrl) {
        ContentValues toSave = new ContentValues();
        toSave.put(COL_FEED_URL, feedUrl);

        return insert(TABLE_NAME, toSave);
    }

    /**
     * Matches on _id only, so the URL text plays no part and copies of the same URL under other
     * ids stay.
     */
    public static boolean deleteFeedUrl(VibeNewsUrl newsUrl) {
        String where = COL_ID + "=?";
        String[] whereArgs = new String[] {Long.toString(newsUrl.getId())};

        return delete(TABLE_NAME, where, whereArgs);
    }

    public static ArrayList<VibeNewsUrl> getAllNewsUrl() {
        ArrayList<VibeNewsUrl> newsUrls = new ArrayList<VibeNewsUrl>();

        // No filter and no sort order, so rows come back in whatever order SQLite returns them; an
        // empty table gives an empty list.
        Cursor cursor = select(TABLE_NAME, new String[]{COL_ID, COL_FEED_URL}, null, null, null);

        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
                String feedUrl = cursor.getString(cursor.getColumnIndex(COL_FEED_URL));

                VibeNewsUrl newsUrl = new VibeNewsUrl(id, feedUrl);
                newsUrls.add(newsUrl);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return newsUrls;
    }

    public static void printDBData() {
        ArrayList<VibeNewsUrl> urls = getAllNewsUrl();

        for(VibeNewsUrl u : urls) {
            Log.i("TEST", u.toString());
        }
    }

}
