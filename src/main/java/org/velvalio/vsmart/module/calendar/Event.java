package org.velvalio.vsmart.module.calendar;

import java.util.Date;

/**
 * A calendar event. serverId is the event's id on the server (-1 for the "ADD EVENT" entry and
 * for an event not yet saved); localId is its row in the local events table.
 */
public class Event {

	private long localId;
	private long serverId;
	private long user_id;
	private int type_id;
	private String title;
	private String details;
	private String bg_color;
	private Date event_start;
	private Date event_end;
	private boolean is_deleted;
	private Date date_created;
	private Date date_modified;

	public Event(long serverId, String title, Date event_start, Date event_end, String bg_color, String details) {
		this.serverId = serverId;
		this.title = title;
		this.event_start = event_start;
		this.event_end = event_end;
		this.bg_color = bg_color;
		this.details = details;
	}

	public Event(long localId, long serverId, String title, Date event_start, Date event_end, String bg_color,
			String details) {
		this(serverId, title, event_start, event_end, bg_color, details);
		this.localId = localId;
	}

	/**
	 * An event as the server lists it.
	 */
	public Event(int id, int user_id, int type_id, String title, String details, String bg_color, Date event_start,
			Date event_end, boolean is_deleted, Date date_created, Date date_modified) {
		this(id, title, event_start, event_end, bg_color, details);
		this.user_id = user_id;
		this.type_id = type_id;
		this.is_deleted = is_deleted;
		this.date_created = date_created;
		this.date_modified = date_modified;
	}

	public long getLocalId() {
		return localId;
	}

	public long getServerId() {
		return serverId;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getTitle() {
		return title;
	}

	public String getDetails() {
		return details;
	}

	public String getBg_color() {
		return bg_color;
	}

	public Date getEvent_start() {
		return event_start;
	}

	public Date getEvent_end() {
		return event_end;
	}
}
