/*
 * Carries the function set that a plug-in may change in place or replace as a whole through
 * setFuncTypes. KSMethod exposes both accessors to script plug-ins.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.function.FunctionTypes;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 转换规则设计时加载可用函数的事件参数：插件可增删函数
 */
@KSObject
public class LoadFuncTypesEventArgs extends ConvertPluginEventArgs {

	private FunctionTypes funcTypes;

	public LoadFuncTypesEventArgs(FunctionTypes funcTypes) {
		this.funcTypes = funcTypes;
	}

	@KSMethod
	public FunctionTypes getFuncTypes() {
		return funcTypes;
	}

	/**
	 * Replaces the whole object; code that kept the old reference does not see the new set.
	 */
	@KSMethod
	public void setFuncTypes(FunctionTypes funcTypes) {
		this.funcTypes = funcTypes;
	}
}
