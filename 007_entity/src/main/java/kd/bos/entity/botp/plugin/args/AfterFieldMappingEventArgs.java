/*
 * Carries the target data entity set and a string-keyed map of dynamic properties to a plugin
 * after field mapping; the entity set can be swapped through its setter.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 字段映射后事件Args
 */
@KSObject
public class AfterFieldMappingEventArgs extends ConvertPluginEventArgs {

	private Map<String, DynamicProperty> fldProperties = new HashMap<String, DynamicProperty>();
	private ExtendedDataEntitySet targetExtDataEntitySet;

	public AfterFieldMappingEventArgs(ExtendedDataEntitySet targetExtDataEntitySet, Map<String, DynamicProperty> fldProperties) {
		this.targetExtDataEntitySet = targetExtDataEntitySet;
		// Copies the entries into this object's own map, so later edits to the caller's map don't
		// show here; a null map throws NullPointerException.
		this.fldProperties.putAll(fldProperties);
	}

	/**
	 * 获取目标单数据
	 */
	@KSMethod
	public ExtendedDataEntitySet getTargetExtDataEntitySet(){
		return targetExtDataEntitySet;
	}

	/**
	 * 设置目标单数据
	 */
	@KSMethod
	public void setTargetExtDataEntitySet(ExtendedDataEntitySet targetExtDataEntitySet){
		this.targetExtDataEntitySet = targetExtDataEntitySet;
	}

	/**
	 * 获取目标单字段属性
	 */
	@KSMethod
	public Map<String, DynamicProperty> getFldProperties(){
		// Returns the live map, not a copy.
		return fldProperties;
	}
}
