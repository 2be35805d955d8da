package org.velvalio.vibereader.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * "Time ago" labels and the shift of server times (GMT) to the device's time zone.
 */
public class VibeTimeAgo {

	private static final long SECOND_MILLIS = 1000;
	private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
	private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

	/**
	 * Reads a GMT date written in the given pattern and writes it again in the same pattern in the
	 * device's time zone, e.g. "2021-03-05 06:00:00" in "yyyy-MM-dd HH:mm:ss" gives
	 * "2021-03-05 14:00:00" at GMT+8.
	 */
	public static String getConvertedTimeByTimezone(String date, String format) throws ParseException {
		SimpleDateFormat serverFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		serverFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date parsed = serverFormat.parse(date);

		SimpleDateFormat localFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		localFormat.setTimeZone(TimeZone.getDefault());
		return localFormat.format(parsed);
	}

	/**
	 * How long ago the date was, measured from now: "just now" under a minute, then minutes,
	 * hours, "yesterday", days, and from 30 days on the date itself ("Mar 05, 2021"). A date up to
	 * a minute in the future (clock drift) also reads "just now".
	 */
	public static String getTimeAgo(Date date, Context context) {
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE_MILLIS) {
			if (diff < -MINUTE_MILLIS)
				return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.ENGLISH).format(date);
			return "just now";
		} else if (diff < 2 * MINUTE_MILLIS) {
			return "a minute ago";
		} else if (diff < HOUR_MILLIS) {
			return (diff / MINUTE_MILLIS) + " minutes ago";
		} else if (diff < 2 * HOUR_MILLIS) {
			return "an hour ago";
		} else if (diff < DAY_MILLIS) {
			return (diff / HOUR_MILLIS) + " hours ago";
		} else if (diff < 2 * DAY_MILLIS) {
			return "yesterday";
		} else if (diff < 30 * DAY_MILLIS) {
			return (diff / DAY_MILLIS) + " days ago";
		}
		return new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(date);
	}
}
