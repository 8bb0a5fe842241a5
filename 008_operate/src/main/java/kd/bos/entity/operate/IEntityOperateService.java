package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;

/**
 * The server side of an entity operation: initialized for an entity and operation key, then run on
 * bills given as data or as ids.
 */
public interface IEntityOperateService {

	void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntities);

	OperationResult excute(Object[] ids) throws Exception;

	OperationResult excute(DynamicObject[] dataEntities) throws Exception;
}
