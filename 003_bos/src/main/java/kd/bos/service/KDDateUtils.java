package kd.bos.service;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;

/**
 * The current time, and dates read from text (yyyy-MM-dd, optionally followed by HH:mm:ss) in the
 * system or the current user's time zone.
 */
public class KDDateUtils {

	private KDDateUtils() {
	}

	public static Date now() {
		return new Date();
	}

	public static TimeZone getSysTimeZone() {
		return InteTimeZone.getSysTimeZone().getTimeZone();
	}

	public static TimeZone getUserTimeZone() {
		RequestContext rc = RequestContext.get();
		return InteTimeZone.getUserTimeZone(rc == null ? null : Long.valueOf(rc.getCurrUserId())).getTimeZone();
	}

	/** The day the text names (its time part, if any, dropped), at midnight in the user's zone. */
	public static Date parseDate(String text) {
		String day = text == null ? null : text.trim();
		if (day != null && day.length() > 10) {
			day = day.substring(0, 10);
		}
		return parse(day, getUserTimeZone(), true);
	}

	/** The date and time the text names, in the user's zone; a bare date is its midnight. */
	public static Date parseDateTime(String text) {
		return parse(text, getUserTimeZone(), false);
	}

	/** The date and time the text names, in the system zone; a bare date is its midnight. */
	public static Date parseToSystemTimeZoneDateTime(String text) {
		return parse(text, getSysTimeZone(), false);
	}

	private static Date parse(String text, TimeZone zone, boolean dateOnly) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String value = text.trim();
		try {
			if (dateOnly || value.length() <= 10) {
				return KDDateFormatUtils.getDateFormat(zone).parse(value);
			}
			return KDDateFormatUtils.getDateTimeFormat(zone).parse(value);
		} catch (ParseException e) {
			throw new KDBizException("Not a date: " + text);
		}
	}
}
