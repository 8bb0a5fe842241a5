// Stand-in for the platform's SaveServiceHelper: saves data entities through BusinessDataWriter, or runs the save operation.
package kd.bos.servicehelper.operation;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.operate.result.OperationResult;

public class SaveServiceHelper {

	/**
	 * Saves without running an operation: no validation, no plug-ins. All entities must share the type
	 * of the first.
	 */
	public static Object[] save(DynamicObject[] dataEntities) {
		return save(dataEntities, OperateOption.create());
	}

	public static Object[] save(DynamicObject[] dataEntities, OperateOption option) {
		if (dataEntities == null || dataEntities.length == 0) {
			return new Object[0];
		}
		return BusinessDataWriter.save(dataEntities[0].getDataEntityType(), dataEntities, option);
	}

	public static Object[] save(IDataEntityType type, Object[] dataEntities) {
		return BusinessDataWriter.save(type, dataEntities);
	}

	public static void update(DynamicObject dataEntity) {
		update(new DynamicObject[] { dataEntity });
	}

	public static void update(DynamicObject[] dataEntities) {
		if (dataEntities == null || dataEntities.length == 0) {
			return;
		}
		BusinessDataWriter.update(dataEntities[0].getDataEntityType(), dataEntities);
	}

	/**
	 * Runs the entity's "save" operation, with its validators and plug-ins.
	 */
	public static OperationResult saveOperate(String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
		return OperationServiceHelper.executeOperate("save", entityNumber, dataEntities, option);
	}
}
