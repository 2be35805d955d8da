package org.velvalio.vsmart.module.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vsmart.R;

/**
 * The events of the selected day. The first entry of every list the screen hands in is the
 * "ADD EVENT" entry (server id -1), shown without times. The user's own events get a remove
 * button that asks the listener to confirm the removal.
 */
public class EventAdapter extends BaseAdapter {

	public interface EventListener {
		void removeEventDialog(Event event);
	}

	private Context mContext;
	private ArrayList<Event> mEvents;
	private EventListener mListener;
	private VibeVSmartProfile mProfile;
	private SimpleDateFormat mTimeFormat = new SimpleDateFormat("MMM dd, hh:mm a", Locale.ENGLISH);

	public EventAdapter(Context context, ArrayList<Event> events, EventListener listener) {
		mContext = context;
		mEvents = events;
		mListener = listener;
		mProfile = new VibeVSmartProfile(context);
	}

	public void setEventList(ArrayList<Event> events) {
		mEvents = events;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mEvents.size();
	}

	@Override
	public Event getItem(int position) {
		return mEvents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.calendar_event_item, parent, false);
		}

		final Event event = mEvents.get(position);

		TextView tvTitle = (TextView) v.findViewById(R.id.event_title);
		TextView tvTime = (TextView) v.findViewById(R.id.event_time);
		View colorView = v.findViewById(R.id.event_color);
		ImageButton btnRemove = (ImageButton) v.findViewById(R.id.event_remove);
		// Not focusable, so that a tap on the row still reaches the grid's item click.
		btnRemove.setFocusable(false);

		tvTitle.setText(event.getTitle());

		if (event.getServerId() == -1) {
			tvTime.setVisibility(View.GONE);
			colorView.setBackgroundColor(Color.TRANSPARENT);
			btnRemove.setVisibility(View.GONE);
			btnRemove.setOnClickListener(null);
			return v;
		}

		tvTime.setVisibility(View.VISIBLE);
		tvTime.setText(mTimeFormat.format(event.getEvent_start()) + " - " + mTimeFormat.format(event.getEvent_end()));
		colorView.setBackgroundColor(Color.parseColor(event.getBg_color()));

		if (mProfile.getUserID().equalsIgnoreCase(String.valueOf(event.getUser_id()))) {
			btnRemove.setVisibility(View.VISIBLE);
			btnRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mListener.removeEventDialog(event);
				}
			});
		} else {
			btnRemove.setVisibility(View.GONE);
			btnRemove.setOnClickListener(null);
		}

		return v;
	}
}
