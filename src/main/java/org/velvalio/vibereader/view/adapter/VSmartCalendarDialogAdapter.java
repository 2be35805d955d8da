/*
 * Shows calendar events in a dialog list, one row per event with its date, details, time span and
 * duration. getView reads each event's start and end and passes them to three formatting helpers.
 * getTime picks a long or a short time format depending on whether the span covers at least one
 * full day. getDuration breaks the same span into days, hours and minutes for a compact label.
 */
package org.velvalio.vibereader.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.calendar.Event;

public class VSmartCalendarDialogAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Event> events;
	
	public VSmartCalendarDialogAdapter(Context context, ArrayList<Event> events) {
		super();
		this.context = context;
		this.events = events;
	}
	
	/**
	 * Only the list is swapped; the caller must call notifyDataSetChanged for the rows to be
	 * redrawn.
	 */
	public void setEvents(ArrayList<Event> _events) {
		this.events = _events;
	}
	
	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Event getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The event's local id becomes the row id, so rows are identified by event and not by
		// position.
		return events.get(position).getLocalId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null){
			convertView =  inflater.inflate(R.layout.list_item_calendar_event, null);
		}
		
		TextView txtDate		= (TextView) convertView.findViewById(R.id.date);
		TextView txtDetails 	= (TextView) convertView.findViewById(R.id.details);
		TextView txtTime		= (TextView) convertView.findViewById(R.id.time);
		TextView txtDuration 	= (TextView) convertView.findViewById(R.id.duration);
		Event event  = events.get(position);
		
		// Missing dates fall back to now for display only
		Date eventStart;
		if(event.getEvent_start() != null){
			eventStart = event.getEvent_start();
		}else{
			eventStart = new Date();
		}
		
		Date eventEnd;
		if(event.getEvent_end() != null){
			eventEnd = event.getEvent_end();
		}else{
			eventEnd = new Date();
		}
		
		txtDate.setText(getDate(eventStart));
		txtDetails.setText(event.getDetails());
		txtTime.setText(getTime(eventStart,eventEnd));
		txtDuration.setText(getDuration(eventStart,eventEnd));
		
		return convertView;
	}
	
	
	@SuppressLint("SimpleDateFormat")
	private String getDate(Date event_start) {
		
		DateFormat format = new SimpleDateFormat("MMM dd, yyyy");
		return format.format(event_start);
	}
	
	/**
	 * Whole days are counted by integer division. A 26-hour span gives 1 day and shows dates with
	 * times, such as "MMM dd, hh:mm a - MMM dd, hh:mm a". A 5-hour span, or an end before the
	 * start, gives 0 days and shows only the times.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getTime(Date start, Date end) {
		
		Date date1 = start;
		Date date2 = end;
	
		long difference = date2.getTime() - date1.getTime();
		long days = (int) (difference / (1000 * 60 * 60 * 24));
		
		if(days > 0){
			DateFormat dateFormat = new SimpleDateFormat("MMM dd, hh:mm a");
			String time  = dateFormat.format(start)+ " - " + dateFormat.format(end);
			return time;
		}else{
			DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
			String time  = dateFormat.format(start)+ " - " + dateFormat.format(end);
			return time;
		}
		
	}

	private String getDuration(Date start, Date end) {
		
		Date date1 = start;
		Date date2 = end;
	
		long difference = date2.getTime() - date1.getTime();
		long days = (int) (difference / (1000 * 60 * 60 * 24));
		
		// Each step subtracts the larger units already counted. For a difference of 5,400,000 ms
		// there are 0 days, 1 hour and 30 minutes, giving " 1H 30M", with a leading space because
		// no day part comes first.
		long hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
	    long min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
	    
	    // Zero parts are left out, so a span under one minute, or one with both dates defaulted to
	    // now, yields an empty string.
	    return (days > 0 ? days+"D" : "") + (hours > 0 ? " " + hours + "H" : "") + (min > 0 ? " " +min+"M" : "") ;
	}	

		
}
