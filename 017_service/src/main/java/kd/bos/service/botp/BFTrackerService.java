package kd.bos.service.botp;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The business-flow tracker as a service: records the links of saved target bills to their source bills and
 * writes their values back, for the operation named by each method.
 */
public interface BFTrackerService {

	void draft(String entityNumber, DynamicObject[] dataEntities);

	void submit(String entityNumber, DynamicObject[] dataEntities);

	void audit(String entityNumber, DynamicObject[] dataEntities);

	void unAudit(String entityNumber, DynamicObject[] dataEntities);

	void cancel(String entityNumber, DynamicObject[] dataEntities);

	void delete(String entityNumber, DynamicObject[] dataEntities);

	void invokeWriteBack(String operationKey, String entityNumber, DynamicObject[] dataEntities);
}
