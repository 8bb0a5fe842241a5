// Stand-in for the platform's RunCyclePeriodType: whether a schedule runs every day, on days of the week or on days of the month.
package kd.bos.entity.earlywarn.warnschedule.runcycle;

import kd.bos.dataentity.resource.ResManager;

public enum RunCyclePeriodType {
	Day("day", "RunCyclePeriodType_0", "每天"),
	Week("week", "RunCyclePeriodType_1", "每周"),
	Month("month", "RunCyclePeriodType_2", "每月");

	private final String value;
	private final String resId;
	private final String caption;

	RunCyclePeriodType(String value, String resId, String caption) {
		this.value = value;
		this.resId = resId;
		this.caption = caption;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return ResManager.loadKDString(caption, resId, "bos-entity-core");
	}

	/** The type of that value, null for none. */
	public static RunCyclePeriodType getByValue(String value) {
		for (RunCyclePeriodType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
