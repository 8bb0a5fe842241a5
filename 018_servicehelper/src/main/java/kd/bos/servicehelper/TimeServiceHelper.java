/*
 * Exposes time-zone lookup, current time, and date formatting and parsing as static calls over one
 * shared TimeService. User and organization variants first fetch the matching InteTimeZone, then
 * let it format or parse. Overloads without a user id take it from the current request context.
 * The deprecated methods are aliases that return the current time.
 */
package kd.bos.servicehelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.InteTimeZone;
import kd.bos.service.TimeService;

@KSObject
public class TimeServiceHelper {

	/**
	 * One instance serves every static call in this class.
	 */
	static final TimeService svc = new TimeService();

	public static InteTimeZone getUserTimeZone() {
		// The request context stores the user id as a string; a non-numeric value makes
		// Long.parseLong throw NumberFormatException.
		return getUserTimeZone(Long.parseLong(RequestContext.getOrCreate().getUserId()));
	}

	public static InteTimeZone getUserTimeZone(Long userId) {
		return svc.getUserTimeZone(userId);
	}

	public static InteTimeZone getOrgTimeZone(Long orgId) {
		return svc.getOrgTimeZone(orgId);
	}

	public static InteTimeZone getSysTimeZone() {
		return svc.getSysTimeZone();
	}

	@KSMethod
	public static Date now() {
		return svc.now();
	}

	public static Date today() {
		return svc.today();
	}

	public static long getTimeStamp() {
		// Milliseconds since the epoch for the instant returned by now().
		return now().getTime();// 返回毫秒
	}

	/**
	 * Pattern strings returned for callers; no method here uses them.
	 */
	public static String getDateTimeFormatString() {
		return "yyyy-MM-dd HH:mm:ss";
	}

	public static String getDateFormatString() {
		return "yyyy-MM-dd";
	}

	public static String formatToday() {
		return formatDate(today());
	}

	public static String formatDate(Date datetime) {
		return svc.formatDate(datetime);
	}

	public static String formatUserNow() {
		return formatUserNow(Long.parseLong(RequestContext.getOrCreate().getUserId()));
	}

	public static String formatUserNow(Long userId) {
		return formatUserTime(now(), userId);
	}

	public static String formatUserTime(Date datetime, Long userId) {
		// Passing a null format leaves the choice of pattern to InteTimeZone.
		return formatUserTime(datetime, userId, null);
	}

	public static String formatUserTime(Date datetime, Long userId, DateFormat fmt) {
		return getUserTimeZone(userId).format(datetime, fmt);
	}

	public static Date parseUserTime(String datetime, Long userId) throws ParseException {
		return parseUserTime(datetime, userId, null);
	}

	public static Date parseUserTime(String datetime, Long userId, DateFormat fmt) throws ParseException {
		return getUserTimeZone(userId).parse(datetime, fmt);
	}

	public static String formatOrgNow(Long orgId) {
		return formatOrgTime(now(), orgId);
	}

	public static String formatOrgTime(Date datetime, Long orgId) {
		// Calls the one-argument format, unlike the user variant, which always passes a format
		// argument.
		return getOrgTimeZone(orgId).format(datetime);
	}

	public static Date parseOrgTime(String datetime, Long orgId) throws ParseException {
		return parseOrgTime(datetime, orgId, null);
	}

	public static Date parseOrgTime(String datetime, Long orgId, DateFormat fmt) throws ParseException {
		return getOrgTimeZone(orgId).parse(datetime, fmt);
	}

	@Deprecated
	public static Date GetSystemDateTime() {
		return now();
	}

	@Deprecated
	public static Date getCurrentSystemTime() {
		// Unlike the other deprecated aliases, this one goes to the service directly instead of
		// through now().
		return svc.getCurrentSystemTime();
	}

	@Deprecated
	public static long getSysTimeStamp() {
		return getTimeStamp();
	}

	@Deprecated
	public static Date getCurrentUserTime() {
		return now();
	}
}
