package kd.bos.service;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A time zone in which dates are shown and read. The system zone comes from the setting "system.timezone"
 * (the JVM's zone by default); no user or organisation keeps a zone of its own here, so theirs is the
 * system zone.
 */
public class InteTimeZone {

	private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private final TimeZone timeZone;

	public InteTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public static InteTimeZone getSysTimeZone() {
		String id = System.getProperty("system.timezone");
		return new InteTimeZone(id == null || id.trim().isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(id));
	}

	public static InteTimeZone getUserTimeZone(Long userId) {
		return getSysTimeZone();
	}

	public static InteTimeZone getOrgTimeZone(Long orgId) {
		return getSysTimeZone();
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	/** The zone's id, such as "Asia/Shanghai". */
	public String getTimeArea() {
		return timeZone.getID();
	}

	/** The zone as shown to users, such as "(UTC+08:00) Asia/Shanghai". */
	public String getTimeZoneDesc() {
		int minutes = timeZone.getRawOffset() / 60000;
		return String.format("(UTC%s%02d:%02d) %s", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60,
				Math.abs(minutes) % 60, timeZone.getID());
	}

	private DateFormat inZone(DateFormat format) {
		DateFormat f = format == null ? new SimpleDateFormat(DATETIME_PATTERN) : (DateFormat) format.clone();
		f.setTimeZone(timeZone);
		return f;
	}

	public String format(Date date) {
		return format(date, null);
	}

	/** The date written in this zone with the format (yyyy-MM-dd HH:mm:ss when none). */
	public String format(Date date, DateFormat format) {
		return inZone(format).format(date);
	}

	public Date parse(String text) throws ParseException {
		return parse(text, null);
	}

	/** The date that the text, read as a time in this zone with the format, names. */
	public Date parse(String text, DateFormat format) throws ParseException {
		return inZone(format).parse(text);
	}

	/** {@link kd.bos.service.TransType} under the names some callers use. */
	public static final class TransType {

		public static final kd.bos.service.TransType OrgTimeZone = kd.bos.service.TransType.ORGTIMEZONE;

		private TransType() {
		}

		public static kd.bos.service.TransType get(int value) {
			return kd.bos.service.TransType.get(value);
		}
	}
}
