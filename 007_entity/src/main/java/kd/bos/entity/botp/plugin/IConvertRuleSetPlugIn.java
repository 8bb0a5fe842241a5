/*
 * Implementations must supply setContext, while loadFuncTypes defaults to doing nothing, so a
 * plug-in overrides only the events it needs.
 */
package kd.bos.entity.botp.plugin;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.plugin.args.LoadFuncTypesEventArgs;

/**
 * 转换规则设计插件：源单、目标单确定后，调整规则设计时可用的函数
 */
public interface IConvertRuleSetPlugIn {

	void setContext(BillEntityType sourceType, BillEntityType targetType);

	default void loadFuncTypes(LoadFuncTypesEventArgs e) {
	}
}
