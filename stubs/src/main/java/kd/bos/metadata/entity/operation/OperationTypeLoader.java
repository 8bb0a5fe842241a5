// Stand-in for the platform's OperationTypeLoader: the operation types a form of a model type may offer.
package kd.bos.metadata.entity.operation;

import kd.bos.entity.operate.OperationType;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.entity.operate.OperationTypes;

public class OperationTypeLoader {

	private OperationTypeLoader() {
	}

	/**
	 * Every known operation type; a dynamic form, which keeps no data, gets only the types that do
	 * not work on entity data.
	 */
	public static OperationTypes loadAll(String modelType, String appNumber, String entityNumber) {
		OperationTypes types = new OperationTypes();
		boolean noData = "DynamicFormModel".equals(modelType);
		for (OperationType type : OperationTypeCache.loadAll()) {
			if (!noData || !type.isEntityOperation()) {
				types.getOpTypes().add(type);
			}
		}
		return types;
	}
}
