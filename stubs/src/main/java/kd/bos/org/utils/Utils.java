// Stand-in for the platform's org Utils: list checks and day dates used by the organisation helpers.
package kd.bos.org.utils;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class Utils {

	private Utils() {
	}

	public static boolean isListEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isListNotEmpty(Collection<?> list) {
		return !isListEmpty(list);
	}

	/** The start of the day that lies the given number of days from today (0: today). */
	public static Date getDate(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}
}
