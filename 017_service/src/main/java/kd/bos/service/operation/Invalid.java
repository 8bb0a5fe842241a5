/*
 * Moves the bills to their invalid status through the status conversion and ties a Cancel tracker
 * engine into every hook. The tracker prepares fields along with the base and runs on the bills
 * once their status is updated. It saves inside the transaction after the base write, after the
 * transaction and in its finally stage. It is released or rolled back after the base step.
 */
package kd.bos.service.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.service.botp.track.BFTrackerEngine;
import kd.bos.service.botp.track.BFTrackerOpType;

/**
 * Invalidation: moves the bills to their invalid status and runs the Cancel business-flow tracker (their
 * amounts are taken off the source bills), the counterpart of Valid.
 */
public class Invalid extends StatusConvertOperateService {

	private BFTrackerEngine trankerEngine;

	@Override
	public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
		super.initialize(entityType, operationKey, dataEntites);
		// The entity type is cast to BillEntityType here, so the operation's entity must be a bill
		// type or initialize throws ClassCastException.
		trankerEngine = new BFTrackerEngine((BillEntityType) this.billEntityType, BFTrackerOpType.Cancel,
				this.operateMetaMap, this.getOperationContext(), this.getOption());
	}

	@Override
	protected void preparePropertys(Object[] ids, List<String> fieldKeys) {
		super.preparePropertys(ids, fieldKeys);
		this.trankerEngine.preparePropertys(ids, fieldKeys);
	}

	@Override
	protected void afterUpdateBillStatus(DynamicObject[] objs) {
		super.afterUpdateBillStatus(objs);
		this.trankerEngine.execute(objs);
		this.trankerEngine.saveBeforeTrans();
	}

	@Override
	protected void executeOperate(DynamicObject[] dataEntities) {
		super.executeOperate(dataEntities);
		this.trankerEngine.saveTrans();
	}

	@Override
	protected DynamicObject[] callOperation(DynamicObject[] objs) {
		DynamicObject[] objects = super.callOperation(objs);
		this.trankerEngine.saveAfterTrans();
		return objects;
	}

	@Override
	protected void callOperationTransaction(DynamicObject[] objs) throws Exception {
		super.callOperationTransaction(objs);
		this.trankerEngine.saveFinally();
	}

	@Override
	protected void release() {
		super.release();
		this.trankerEngine.release();
	}

	@Override
	protected void rollback(DynamicObject[] objs, Exception ex) {
		super.rollback(objs, ex);
		this.trankerEngine.rollbackSave();
	}
}
