/*
 * Supplies a plugin with the target data entity set and a string-keyed map of dynamic properties
 * before link relations are created, along with a cancel flag. The entity set can be replaced
 * through its setter; the map has no setter.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 生成关联关系前事件Args
 */
@KSObject
public class BeforeCreateLinkEventArgs extends ConvertPluginEventArgs {

	/**
	 * Starts false; reading it back reflects only the last setCancel call.
	 */
	private boolean cancel = false;
	private Map<String, DynamicProperty> fldProperties = new HashMap<String, DynamicProperty>();
	private ExtendedDataEntitySet targetExtDataEntitySet;

	public BeforeCreateLinkEventArgs(ExtendedDataEntitySet targetExtDataEntitySet, Map<String, DynamicProperty> fldProperties) {
		this.targetExtDataEntitySet = targetExtDataEntitySet;
		// Copies the caller's entries; passing null throws NullPointerException.
		this.fldProperties.putAll(fldProperties);
	}

	/**
	 * 获取是否取消生成关联关系
	 */
	public @KSMethod
	boolean isCancel() {
		return cancel;
	}

	/**
	 * 可设置是否取消生成关联关系
	 */
	public @KSMethod
	void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * 获取目标单数据
	 */
	public @KSMethod ExtendedDataEntitySet getTargetExtDataEntitySet(){
		return targetExtDataEntitySet;
	}

	/**
	 * 设置目标单数据
	 */
	public @KSMethod
	void setTargetExtDataEntitySet(ExtendedDataEntitySet targetExtDataEntitySet){
		this.targetExtDataEntitySet = targetExtDataEntitySet;
	}

	/**
	 * 获取目标单字段属性
	 */
	public @KSMethod
	Map<String, DynamicProperty> getFldProperties(){
		// Live map, not a copy.
		return fldProperties;
	}
}
