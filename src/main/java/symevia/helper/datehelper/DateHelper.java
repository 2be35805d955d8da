package symevia.helper.datehelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared date formats and a converter between them. SimpleDateFormat is not thread safe, so these
 * shared instances are meant for the UI thread.
 */
public class DateHelper {

	/** The day only, e.g. "2021-03-05". */
	public static final SimpleDateFormat dF_DAY = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.ENGLISH);

	/** The server's date and time with a 24-hour clock, e.g. "2021-03-05 14:30:00". */
	public static final SimpleDateFormat dF_default_TIME_24hr = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	/** Time, full day name and full date, e.g. "02:30 PM Friday, March 5, 2021". */
	public static final SimpleDateFormat dF_WholeDayYEAR = new SimpleDateFormat(
			"hh:mm a EEEE, MMMM d, yyyy", Locale.ENGLISH);

	/**
	 * Parses date with fromFormat and writes it again with toFormat, e.g. "2021-03-05 14:30:00"
	 * from dF_default_TIME_24hr to dF_WholeDayYEAR gives "02:30 PM Friday, March 5, 2021".
	 */
	public static String ToDate(String date, DateFormat fromFormat,
			SimpleDateFormat toFormat) throws ParseException {
		return toFormat.format(fromFormat.parse(date));
	}
}
