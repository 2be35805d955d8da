/*
 * Persists calendar events per owner, mapping Event objects to rows and back, with server id and
 * owner together identifying an event. addEvent acts as an upsert: it looks up an existing row and
 * either updates it or inserts a new one. Start and end dates are written as text with one shared
 * formatter and parsed back on read; a date that cannot be parsed leaves the field null instead of
 * failing the read. The insert, update, lookup, listing and delete methods each open the database
 * before their query and close it afterwards.
 */
package org.velvalio.vibereader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.velvalio.vsmart.module.calendar.Event;

/**
 * Collection of interaction methods between this class and the calendar_events
 * table in Vibe Reader DB.
 */
public class VSmartCalEventsDB extends VibeReaderDB implements VibeReaderDB.IVibeReaderTable {
	/**
	 * The same pattern is used for writing and parsing, so changing it makes existing rows
	 * unreadable. Locale.ENGLISH keeps the output independent of the device locale.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private static final String TABLE_EVENTS = "calendar_events";

	/**
	 * This is the autoincrement row id that insertEvent returns, and that addEvent returns when it
	 * updates an existing event.
	 */
	private static final String COL_LOCAL_ID = "local_id";
	private static final String COL_SERVER_ID = "server_id";
	private static final String COL_USER_ID = "user_id";
	private static final String COL_OWNER_ID = "owner_id";
	private static final String COL_EVENTNAME = "eventname";
	private static final String COL_EVENTDATE = "eventdate";
	private static final String COL_EVENTDATEEND = "eventdateend";
	private static final String COL_EVENTCOLOR = "eventcolor";
	private static final String COL_EVENTDESC = "eventdescription";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// create calendar_events table
		createCalEventsTable(db);
	}

	/**
	 * Create calendar_events table
	 * 
	 * @param db
	 *            SQLiteDatabase context
	 */
	private void createCalEventsTable(SQLiteDatabase db) {
		// build SQL statement
		String sql = "CREATE TABLE " + TABLE_EVENTS + " ("
				+ COL_LOCAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_SERVER_ID + " INTEGER NOT NULL, "
				+ COL_USER_ID + " INTEGER NOT NULL, "
				+ COL_OWNER_ID + " INTEGER NOT NULL, "
				+ COL_EVENTNAME + " VARCHAR NOT NULL, "
				+ COL_EVENTDATE + " VARCHAR NOT NULL, "
				+ COL_EVENTDATEEND + " VARCHAR NOT NULL, " 
				+ COL_EVENTCOLOR + " VARCHAR NOT NULL, "
				+ COL_EVENTDESC + " TEXT NOT NULL);";

		// execute SQL statement
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// drop the calendar_events table
		String sql = "DROP TABLE IF EXISTS " + TABLE_EVENTS;
		// The table is dropped without being recreated here, so stored events are lost on a
		// version change.
		db.execSQL(sql);
	}

	/**
	 * Example: if server id 7 is already stored for owner 2 with local id 15, a successful update
	 * returns 15 and a failed one returns -1. Without a match, the result is insertEvent's new row
	 * id, or -1.
	 */
	public static long addEvent(Event evt, int owner) {
		Event checkEvent = getEventByServerId(evt.getServerId(), owner);
		if (checkEvent != null) {
			if (updateEvent(evt, owner))
				return checkEvent.getLocalId();

			return -1;
		} else {
			return insertEvent(evt, owner);
		}
	}

	private static long insertEvent(Event evt, int owner) {
		long result = -1;
		openDatabase();

		// validate event start and end
		boolean readyToInsert = false;
		// An event missing its start or end is not inserted and gives -1, though the database is
		// still opened and closed.
		if (evt.getEvent_start() != null && evt.getEvent_end() != null)
			readyToInsert = true;

		if (readyToInsert) {
			// insert event and return rowID - or -1 if error
			ContentValues cv = new ContentValues();
			cv.put(COL_SERVER_ID, evt.getServerId());
			cv.put(COL_USER_ID, evt.getUser_id());
			cv.put(COL_OWNER_ID, owner);
			cv.put(COL_EVENTNAME, evt.getTitle());
			cv.put(COL_EVENTDATE, sdf.format(evt.getEvent_start()));
			cv.put(COL_EVENTDATEEND, sdf.format(evt.getEvent_end()));
			cv.put(COL_EVENTCOLOR, evt.getBg_color());
			cv.put(COL_EVENTDESC, evt.getDetails());

			result = insert(TABLE_EVENTS, cv);
		}
		closeDatabase();

		return result;
	}

	/**
	 * Returns false without touching the database when either date is null. Otherwise it rewrites
	 * every column except local_id, so the row keeps its id.
	 */
	public static boolean updateEvent(Event evt, int owner) {
		if (evt.getEvent_start() == null || evt.getEvent_end() == null)
			return false;

		openDatabase();

		ContentValues cv = new ContentValues();
		cv.put(COL_SERVER_ID, evt.getServerId());
		cv.put(COL_USER_ID, evt.getUser_id());
		cv.put(COL_EVENTNAME, evt.getTitle());
		cv.put(COL_OWNER_ID, owner);
		cv.put(COL_EVENTDATE, sdf.format(evt.getEvent_start()));
		cv.put(COL_EVENTDATEEND, sdf.format(evt.getEvent_end()));
		cv.put(COL_EVENTCOLOR, evt.getBg_color());
		cv.put(COL_EVENTDESC, evt.getDetails());

		boolean isSuccess = update(TABLE_EVENTS, cv, COL_SERVER_ID + "=? and "
				+ COL_OWNER_ID + "=?", new String[] {
				String.valueOf(evt.getServerId()), String.valueOf(owner) });
		closeDatabase();

		return isSuccess;
	}

	/**
	 * Only the first matching row is read. owner_id is not selected, and the returned Event takes
	 * the serverId argument instead of reading it from the row.
	 */
	public static Event getEventByServerId(long serverId, int owner) {
		Event event = null;
		openDatabase();
		String[] columns = { COL_LOCAL_ID, COL_SERVER_ID, COL_USER_ID,
				COL_EVENTNAME, COL_EVENTDATE, COL_EVENTDATEEND, COL_EVENTCOLOR,
				COL_EVENTDESC };
		String selection = COL_SERVER_ID + "=? and " + COL_OWNER_ID + "=?";
		String[] selectionArgs = { String.valueOf(serverId),
				String.valueOf(owner) };
		String groupBy = null;

		Cursor cursor = select(TABLE_EVENTS, columns, selection, selectionArgs,
						groupBy);

		if (cursor != null && cursor.moveToFirst()) {
			long localId = cursor.getLong(cursor.getColumnIndex(COL_LOCAL_ID));
			int userId = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
			String eventName = cursor.getString(cursor.getColumnIndex(COL_EVENTNAME));
			Date evtStart = null;
			Date evtEnd = null;
			String bgColor = cursor.getString(cursor.getColumnIndex(COL_EVENTCOLOR));
			String details = cursor.getString(cursor.getColumnIndex(COL_EVENTDESC));
			
			// If the start fails to parse, the end is never parsed, so both stay null; if only the
			// end fails, the parsed start is kept.
			try {
				evtStart = sdf.parse(cursor.getString(cursor.getColumnIndex(COL_EVENTDATE)));
				evtEnd = sdf.parse(cursor.getString(cursor.getColumnIndex(COL_EVENTDATEEND)));
			} catch (ParseException e) {
				Log.d("TEST", "***** ERROR @ getEventByServerId() *****");
				e.printStackTrace();
			}
			event = new Event(localId, serverId, eventName, evtStart, evtEnd, bgColor, details);
			event.setUser_id(userId);
		}
		if (cursor != null)
			cursor.close();
		closeDatabase();
		return event;
	}

	/**
	 * Returns every event for this owner, or an empty list when there are none.
	 */
	public static ArrayList<Event> getAllEvents(int owner) {
		openDatabase();
		ArrayList<Event> events = new ArrayList<Event>();
		String table = TABLE_EVENTS;
		String[] columns = { COL_LOCAL_ID, COL_SERVER_ID, COL_USER_ID,
				COL_EVENTNAME, COL_EVENTDATE, COL_EVENTDATEEND, COL_EVENTCOLOR,
				COL_EVENTDESC };
		String selection = COL_OWNER_ID + "=?";
		String[] selectionArgs = { String.valueOf(owner) };
		String groupBy = null;

		Cursor cursor = select(table, columns, selection, selectionArgs, groupBy);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				long localId = cursor.getLong(cursor.getColumnIndex(COL_LOCAL_ID));
				long serverId = cursor.getLong(cursor.getColumnIndex(COL_SERVER_ID));
				int userId = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
				String eventName = cursor.getString(cursor.getColumnIndex(COL_EVENTNAME));
				Date evtStart = null;
				Date evtEnd = null;
				String bgColor = cursor.getString(cursor.getColumnIndex(COL_EVENTCOLOR));
				String details = cursor.getString(cursor.getColumnIndex(COL_EVENTDESC));
				
				try {
					evtStart = sdf.parse(cursor.getString(cursor.getColumnIndex(COL_EVENTDATE)));
					evtEnd = sdf.parse(cursor.getString(cursor.getColumnIndex(COL_EVENTDATEEND)));
				} catch (ParseException e) {
					Log.d("TEST", "***** ERROR @ getAllEvents() *****");
					e.printStackTrace();
				}
				
				Event event = new Event(localId, serverId, eventName, evtStart, evtEnd, bgColor, details);
				event.setUser_id(userId);
				events.add(event);
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		closeDatabase();
		return events;
	}

	public static boolean deleteEvent(Event event) {
		openDatabase();
		// Only server_id is matched, so rows with that server id are removed for every owner.
		boolean isSuccess = delete(TABLE_EVENTS, COL_SERVER_ID + " = ?",
				new String[] { String.valueOf(event.getServerId()) });
		closeDatabase();
		return isSuccess;
	}

	public static long getEventsCount() {
		// Counts rows across all owners and does not open or close the database itself.
		return getCount(TABLE_EVENTS, null);
	}

}
