package kd.bos.service;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Date and date-time formats (yyyy-MM-dd, yyyy-MM-dd HH:mm:ss) set to a time zone. Each call
 * gives a new format, as formats are not safe to share between threads.
 */
public class KDDateFormatUtils {

	static final String DATE_PATTERN = "yyyy-MM-dd";
	static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private KDDateFormatUtils() {
	}

	public static DateFormat getDateFormat(TimeZone timeZone) {
		return create(DATE_PATTERN, timeZone);
	}

	public static DateFormat getDateTimeFormat(TimeZone timeZone) {
		return create(DATETIME_PATTERN, timeZone);
	}

	/** Date and time in the system zone. */
	public static DateFormat getSystemTimeZoneDateFormat() {
		return getDateTimeFormat(KDDateUtils.getSysTimeZone());
	}

	/** The date alone in the current user's zone. */
	public static DateFormat getUserZoneDateFormat() {
		return getDateFormat(KDDateUtils.getUserTimeZone());
	}

	private static DateFormat create(String pattern, TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		if (timeZone != null) {
			format.setTimeZone(timeZone);
		}
		return format;
	}
}
