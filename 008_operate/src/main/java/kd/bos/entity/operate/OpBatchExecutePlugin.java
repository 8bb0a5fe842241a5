package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Runs a list operation on many bills batch by batch (getBatchSize() bills each), then invokes the operation
 * once more on the view, marked finished ("batchop_completed") and carrying the merged result
 * ("batchop_result"), so that the operation ends as one.
 */
public class OpBatchExecutePlugin {

	private OpBatchExecutePlugin() {
	}

	public static void showOpBatchForm(DefaultEntityOperate operate) {
		List<Object> ids = new ArrayList<>(operate.getOperateIds());
		int batchSize = operate.getBatchSize();
		OperationResult result = new OperationResult();
		for (int start = 0; start < ids.size(); start += batchSize) {
			List<Object> batch = ids.subList(start, Math.min(start + batchSize, ids.size()));
			OperationResult batchResult = OperationServiceHelper.executeOperate(operate.getOperateKey(),
					operate.getEntityId(), batch.toArray(), operate.getOption().copy());
			result.mergeOperateResult(batchResult);
		}
		OperateOption option = operate.getOption().copy();
		option.setVariableValue("batchop_completed", String.valueOf(true));
		option.setVariableValue("batchop_result",
				DataEntitySerializer.serializerToString(result, new DataEntitySerializerOption()));
		operate.getView().invokeOperation(operate.getOperateKey(), option);
	}
}
