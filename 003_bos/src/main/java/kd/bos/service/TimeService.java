package kd.bos.service;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The server's clock, read in the system time zone, and the time zones of users and organisations.
 */
public class TimeService implements ITimeService {

	@Override
	public Date now() {
		return new Date();
	}

	@Override
	public Date getCurrentSystemTime() {
		return now();
	}

	/** The start of the current day in the system time zone. */
	public Date today() {
		Calendar calendar = Calendar.getInstance(getSysTimeZone().getTimeZone());
		calendar.setTime(now());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/** The date as yyyy-MM-dd in the system time zone. */
	public String formatDate(Date date) {
		return getSysTimeZone().format(date, new SimpleDateFormat("yyyy-MM-dd"));
	}

	public InteTimeZone getSysTimeZone() {
		return InteTimeZone.getSysTimeZone();
	}

	public InteTimeZone getUserTimeZone(Long userId) {
		return InteTimeZone.getUserTimeZone(userId);
	}

	public InteTimeZone getOrgTimeZone(Long orgId) {
		return InteTimeZone.getOrgTimeZone(orgId);
	}
}
