/*
 * Hands a plugin the source rows read for conversion together with a string-keyed map of dynamic
 * properties, both held in collections owned by this object.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 获取源单数据后事件Args
 */
@KSObject
public class AfterGetSourceDataEventArgs extends ConvertPluginEventArgs {

	private Map<String, DynamicProperty> fldProperties = new HashMap<String, DynamicProperty>();
	private List<DynamicObject> sourceRows = new ArrayList<DynamicObject>();

	public AfterGetSourceDataEventArgs(List<DynamicObject> sourceRows, Map<String, DynamicProperty> fldProperties) {
		// A null row list leaves the copy empty, but a null property map throws
		// NullPointerException at putAll.
		if (sourceRows != null)
			this.sourceRows.addAll(sourceRows);
		this.fldProperties.putAll(fldProperties);
	}

	/**
	 * 获取源单数据
	 */
	@KSMethod
	public List<DynamicObject> getSourceRows(){
		// Live list: adding or removing rows here changes the rows this object holds.
		return sourceRows;
	}

	/**
	 * 获取源单字段属性
	 */
	@KSMethod
	public Map<String, DynamicProperty> getFldProperties(){
		return fldProperties;
	}
}
