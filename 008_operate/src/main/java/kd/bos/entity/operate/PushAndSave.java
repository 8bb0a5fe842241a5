/*
 * Pushes bills of this entity to another bill type by a rule and saves the bills made, through
 * PushAndSaveExecuter. initialize reads the target bill and rule id from the operation's
 * parameters, so it must run before invokeBillOperation. The bills pushed are the selected ids or,
 * when none are selected, the key of the bill on the view. The executer fills the result that is
 * returned, and only on success are all the ids recorded as succeeded.
 */
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.service.operation.bizrule.PushAndSaveExecuter;

/**
 * Push and save: the selected bills, or the saved bill on the view, are pushed to the target bill
 * that the operation's parameter names, by its rule, and the bills made are saved; what fails is
 * reported in the operation's result.
 */
public class PushAndSave extends DefaultEntityOperate {

	private String targetBill;
	private String ruleId;

	@Override
	public void initialize(Map<String, Object> opMeta) {
		super.initialize(opMeta);
		targetBill = (String) getParameter().get("targetbill");
		ruleId = (String) getParameter().get("ruleid");
	}

	@Override
	protected OperationResult invokeBillOperation() {
		Set<Object> ids = getOperateIds();
		if (ids.isEmpty()) {
			Object pkValue = getView().getModel().getDataEntity().getPkValue();
			PKFieldProp pkProp = (PKFieldProp) getView().getModel().getDataEntityType().getPrimaryKey();
			// When the comparator accepts the view's key, the run ends with a tip and a failed
			// result whose own message is hidden.
			if (pkProp.getValueComparator().compareValue(pkValue)) {
				OperationResult errResult = new OperationResult();
				errResult.setSuccess(false);
				errResult.setShowMessage(false);
				getView().showTipNotification(
						ResManager.loadKDString("请先保存单据。", "PushAndSave_0", BOS_ENTITY_BUSINESS));
				return errResult;
			}
			// The view's key becomes the only id to push.
			ids.add(pkValue);
		}
		MainEntityType type = EntityMetadataCache.getDataEntityType(getEntityId());
		DynamicObject[] sources = new DynamicObject[ids.size()];
		int i = 0;
		for (Object id : ids) {
			// Each source bill carries only its type and key.
			sources[i++] = new DynamicObject(type, id);
		}
		OperationResult result = new OperationResult();
		result.setBillCount(sources.length);
		PushAndSaveExecuter executer = new PushAndSaveExecuter();
		executer.setSourceBill(getEntityId());
		executer.setTargetBill(targetBill);
		executer.setRuleId(ruleId);
		executer.setCheckNewRight(true);
		executer.setOpKey(getOperateKey());
		executer.setOpName(getOperateName() == null ? null : getOperateName().toString());
		executer.setOption(getOption());
		executer.setOperateLog(getOperateLog());
		executer.setOperationResult(result);
		executer.execute(sources);
		if (result.isSuccess()) {
			// On success every id is marked, so three selected bills give three success keys; on
			// failure the result's keys are left as they are.
			result.setSuccessPkIds(new ArrayList<>(ids));
		}
		return result;
	}
}
