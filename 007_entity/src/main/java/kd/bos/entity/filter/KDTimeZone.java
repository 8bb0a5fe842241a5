/*
 * Holds the earliest date that filters accept, midnight on 1900-01-01 in the JVM's default time
 * zone.
 */
package kd.bos.entity.filter;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 过滤可输入的日期范围：最早的系统日期为1900-01-01
 */
public class KDTimeZone {

	public static final Date minSystemDateTime = new GregorianCalendar(1900, 0, 1).getTime();

	private KDTimeZone() {
	}
}
