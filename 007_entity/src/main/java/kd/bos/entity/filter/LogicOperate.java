/*
 * The two connectives for filter rows. Each has a fixed int code and a label that is loaded from
 * the bos-entity-core resources on every call.
 */
package kd.bos.entity.filter;

import kd.bos.dataentity.resource.ResManager;

/**
 * 过滤行之间的连接运算符：值0为且，1为或；名称为给用户看的文字
 */
public enum LogicOperate {
	AND(0),
	OR(1);

	private final int value;

	LogicOperate(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		// Any constant other than AND gets the OR label.
		return this == AND ? ResManager.loadKDString("并且", "LogicOperate_0", "bos-entity-core")
				: ResManager.loadKDString("或者", "LogicOperate_1", "bos-entity-core");
	}
}
