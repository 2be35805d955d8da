package org.velvalio.vsmart.module.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.velvalio.vsmart.R;

/**
 * Lays out one month for a 7-column grid, in whole weeks from Sunday to Saturday: the trailing
 * days of the previous month, the days of the month, then the leading days of the next month.
 * Each cell is tagged with its date as "MMMM dd, yyyy" and shows how many events fall on it.
 */
public class CalendarAdapter extends BaseAdapter {

	private static final int DAYS_IN_WEEK = 7;

	/**
	 * Implemented by the screen that shows the grid: a tapped cell is handed over with its date.
	 */
	public interface IDateClickedListener {
		void onDataClicked(String date_today);

		void onDateToday(String date_today);

		void updateGridCell(View view);
	}

	private Context mContext;
	private int mDayViewId;
	private int mMonth;
	private int mYear;
	private ArrayList<Event> mEvents;
	private IDateClickedListener mListener;
	private ArrayList<Date> mDays = new ArrayList<Date>();
	private SimpleDateFormat mTagFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
	private SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	private String mToday;

	/**
	 * @param dayViewId id of the TextView that shows the day number in a cell
	 * @param month     1-based month (1 = January)
	 */
	public CalendarAdapter(Context context, Calendar calendar, int dayViewId, int month, int year,
			ArrayList<Event> events, IDateClickedListener listener) {
		mContext = context;
		mDayViewId = dayViewId;
		mMonth = month;
		mYear = year;
		mEvents = events;
		mListener = listener;
		mToday = mDayFormat.format(new Date());

		Calendar day = (Calendar) calendar.clone();
		day.clear();
		day.set(year, month - 1, 1);
		// Back to the Sunday that starts the first week.
		day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		do {
			for (int i = 0; i < DAYS_IN_WEEK; i++) {
				mDays.add(day.getTime());
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		} while (day.get(Calendar.MONTH) == month - 1);

		for (Date date : mDays) {
			if (mDayFormat.format(date).equals(mToday)) {
				mListener.onDateToday(mTagFormat.format(date));
			}
		}
	}

	public void setEvents(ArrayList<Event> events) {
		mEvents = events;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDays.size();
	}

	@Override
	public Date getItem(int position) {
		return mDays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = LayoutInflater.from(mContext).inflate(R.layout.calendar_gridcell, parent, false);
		}

		Date date = mDays.get(position);
		Calendar day = Calendar.getInstance(Locale.ENGLISH);
		day.setTime(date);

		TextView tvDay = (TextView) cell.findViewById(mDayViewId);
		TextView tvEvents = (TextView) cell.findViewById(R.id.num_events_per_day);

		tvDay.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		boolean inMonth = day.get(Calendar.MONTH) == mMonth - 1 && day.get(Calendar.YEAR) == mYear;
		if (mDayFormat.format(date).equals(mToday)) {
			tvDay.setTextColor(Color.BLUE);
		} else {
			tvDay.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
		}

		int count = countEvents(date);
		tvEvents.setText(count > 0 ? String.valueOf(count) : "");
		tvEvents.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);

		cell.setTag(mTagFormat.format(date));
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.updateGridCell(view);
				mListener.onDataClicked((String) view.getTag());
			}
		});

		return cell;
	}

	/**
	 * Events whose start day to end day (both included) covers the given day. An event stored
	 * without a date is not counted.
	 */
	private int countEvents(Date date) {
		int count = 0;
		String day = mDayFormat.format(date);
		for (Event event : mEvents) {
			if (event.getEvent_start() == null || event.getEvent_end() == null) {
				continue;
			}
			if (mDayFormat.format(event.getEvent_start()).compareTo(day) <= 0
					&& mDayFormat.format(event.getEvent_end()).compareTo(day) >= 0) {
				count++;
			}
		}
		return count;
	}
}
