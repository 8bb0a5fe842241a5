package kd.bos.service.operation.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

/**
 * Marks the base data of the operation as having taken effect (its reference status), so that deleting it later
 * first checks who refers to it.
 */
public class UpdateRefStatusPlugin extends AbstractOperationServicePlugIn {

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		if (!(this.billEntityType instanceof BasedataEntityType) || e.getDataEntities() == null) {
			return;
		}
		List<BaseDataRefenceKey> refKeys = new ArrayList<>(e.getDataEntities().length);
		for (DynamicObject dataEntity : e.getDataEntities()) {
			refKeys.add(BaseDataRefenceKey.create((BasedataEntityType) this.billEntityType, dataEntity.getPkValue()));
		}
		new BaseDataCheckRefrence().createOrUpdateRefStatus(refKeys);
	}
}
