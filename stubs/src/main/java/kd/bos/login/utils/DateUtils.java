// Stand-in for the platform's login DateUtils: reads a date written yyyy-MM-dd HH:mm:ss (or yyyy-MM-dd).
package kd.bos.login.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	private DateUtils() {
	}

	/** The date the value's text gives; null when it gives none. */
	public static Date parseDate(Object value) {
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
