// Stand-in for the platform's web DateUtil: reads dates of open-API parameters.
package kd.bos.web.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

	private DateUtil() {
	}

	/** The date of "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text. */
	public static Date dealDate(String value) {
		try {
			return new SimpleDateFormat(value.trim().length() > DATE.length() ? DATETIME : DATE).parse(value.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a date: " + value, e);
		}
	}

	/** The day after the given date, as "yyyy-MM-dd" text: the end of an "equal to the day" range. */
	public static String dealAddDate(String value) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dealDate(value));
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat(DATE).format(calendar.getTime());
	}
}
