// Stand-in for the platform's OperationServiceHelper: runs an entity operation through the project's operation service.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;

public class OperationServiceHelper {

	public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
			OperateOption option) {
		return new OperationServiceImpl().localInvokeOperation(operationKey, entityNumber, dataEntities, option);
	}

	public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids,
			OperateOption option) {
		return new OperationServiceImpl().localInvokeOperation(operationKey, entityNumber, ids, option);
	}
}
