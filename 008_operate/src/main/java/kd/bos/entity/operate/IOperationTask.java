package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * A task run after every entity operation, on the bills it succeeded on.
 */
public interface IOperationTask {

	void execute(OperationContext operationContext, DynamicObject[] dataEntities, OperationResult operationResult);
}
