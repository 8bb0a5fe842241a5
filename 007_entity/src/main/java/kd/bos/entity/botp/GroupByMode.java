/*
 * Enumerates the grouping modes used by GroupByPolicy, each with an integer code.
 */
package kd.bos.entity.botp;

import kd.bos.script.annotations.KSObject;

@KSObject
public enum GroupByMode {
	/**
	 * 合并成一张
	 */
	AllInOne(0),

	/**
	 * 一对一
	 */
	OneToOne(1),

	/**
	 * 分组后一对一
	 */
	GroupByField(2);

	int value;

	GroupByMode(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}

	/**
	 * Codes other than 0 and 2, such as 1 or 7, all yield OneToOne.
	 */
	public static GroupByMode valueOf(int value) {
		if (value == 2) {
			return GroupByField;
		}else if (value == 0){
			return AllInOne;
		}
		return OneToOne;
	}
}
