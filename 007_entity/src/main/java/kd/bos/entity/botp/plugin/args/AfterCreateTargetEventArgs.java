/*
 * After target bills are created, gives conversion plug-ins the target extended data entity set
 * and a field-to-property map. The set can be replaced through the setter.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class AfterCreateTargetEventArgs extends ConvertPluginEventArgs {

	private Map<String, DynamicProperty> fldProperties = new HashMap();
	private ExtendedDataEntitySet targetExtDataEntitySet;

	public AfterCreateTargetEventArgs(ExtendedDataEntitySet targetExtDataEntitySet,
			Map<String, DynamicProperty> fldProperties) {
		this.targetExtDataEntitySet = targetExtDataEntitySet;
		this.fldProperties.putAll(fldProperties);
	}

	@KSMethod
	public ExtendedDataEntitySet getTargetExtDataEntitySet() {
		return this.targetExtDataEntitySet;
	}

	/**
	 * Replaces the held set outright; a caller that reads it back after the event sees the
	 * plug-in's replacement.
	 */
	@KSMethod
	public void setTargetExtDataEntitySet(ExtendedDataEntitySet targetExtDataEntitySet) {
		this.targetExtDataEntitySet = targetExtDataEntitySet;
	}

	@KSMethod
	public Map<String, DynamicProperty> getFldProperties() {
		return this.fldProperties;
	}
}
