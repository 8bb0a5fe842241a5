// Stand-in for the platform's IBizModifyDirtyManager: collects the changes of monitored fields of the objects an operation saved or deleted, for the business log.
package kd.bos.log.api;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IBizModifyDirtyManager {

	void init(DynamicObjectType dynamicObjectType, DynamicObject[] successObjs, String operate);

	String[] getModifyFieldsFullNameInMonitor(String pkValue);

	EntityModifyInfo getEntityModifyInfo(String pkValue);

	void buildContent(String pkValStr, EntityModifyInfo info);

	/** The summary text and the JSON of the object's changes. */
	Tuple<String, String> getModifyContent(String pkValue);

	String getModifyFlag(String pkValue);
}
