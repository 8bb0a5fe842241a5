package kd.bos.entity.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Loads referenced data (base data, bills) by primary key.
 */
public interface IDataProvider {

	DynamicObject loadReferenceData(DynamicObjectType dt, Object pkValue);

	Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dt, Object[] pkValues);
}
