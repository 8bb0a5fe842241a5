/*
 * Stores the bill types passed to setContext in protected fields, where subclasses can read them
 * during later events; loadFuncTypes keeps the interface's empty default.
 */
package kd.bos.entity.botp.plugin;

import kd.bos.entity.BillEntityType;
import kd.bos.script.annotations.KSObject;

/**
 * 转换规则设计插件的基类（脚本插件也由此派生）：记下源单、目标单，各事件默认不做处理
 */
@KSObject
public class KDConvertRuleSetPlugIn implements IConvertRuleSetPlugIn {

	protected BillEntityType sourceType;
	protected BillEntityType targetType;

	@Override
	public void setContext(BillEntityType sourceType, BillEntityType targetType) {
		this.sourceType = sourceType;
		this.targetType = targetType;
	}
}
