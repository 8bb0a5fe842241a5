/*
 * Adds business-flow tracking to the status conversion. initialize builds an Audit tracker engine
 * from the entity type, operation metadata, context and options that the base initialize has just
 * set. Each overridden hook runs the base step first and then the tracker's matching step. The
 * tracker therefore sees the loaded fields, the bills after their status update, the write inside
 * the transaction, the stages after it and its finally stage, and it takes part in release and
 * rollback.
 */
package kd.bos.service.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.service.botp.track.BFTrackerEngine;
import kd.bos.service.botp.track.BFTrackerOpType;

/**
 * Audit: moves the bills to the audited status and runs the Audit business-flow tracker (write-back to the
 * source bills).
 */
public class Audit extends StatusConvertOperateService {

	/**
	 * Created in initialize and used by every hook below, so initialize must run before any of
	 * them.
	 */
	private BFTrackerEngine trankerEngine;

	@Override
	public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
		super.initialize(entityType, operationKey, dataEntites);
		this.trankerEngine = new BFTrackerEngine(this.billEntityType, BFTrackerOpType.Audit, this.operateMetaMap,
				this.getOperationContext(), this.getOption());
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
	protected void executeOperate(DynamicObject[] objs) {
		super.executeOperate(objs);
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
