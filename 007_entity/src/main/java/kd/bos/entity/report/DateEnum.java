/*
 * Eight relative periods, each carrying the lower-case string that getValue returns for saving.
 */
package kd.bos.entity.report;

/**
 * 报表过滤条件中的相对日期：今天、本周、本月等，按其值保存
 */
public enum DateEnum {
	TODAY("today"), YESTERDAY("yesterday"), THISWEEK("thisweek"), LASTWEEK("lastweek"), THISMONTH("thismonth"),
	LASTMONTH("lastmonth"), THISYEAR("thisyear"), LASTYEAR("lastyear");

	private final String value;

	DateEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
