/*
 * Deletes the bills by primary key instead of running the base write, and ties a Delete tracker
 * engine into the operation's hooks. For base data it adds a validator that keeps referenced
 * records from being deleted. That validator gets the entity, options, operation key and the
 * operation's type from metadata. The tracker runs on the loaded bills before the transaction
 * starts, and it saves inside the transaction right after the delete, again after the transaction
 * and in its finally stage. It is released or rolled back after the base step.
 */
package kd.bos.service.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.service.botp.track.BFTrackerEngine;
import kd.bos.service.botp.track.BFTrackerOpType;
import kd.bos.service.operation.validate.BaseDataDeleteValidator;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * Delete: removes the bills, hands their numbers back to the code rule, and runs the Delete business-flow
 * tracker (drops their links and takes their values off the source bills).
 */
public class Delete extends EntityOperateService {

	private BFTrackerEngine trankerEngine;

	@Override
	public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
		super.initialize(entityType, operationKey, dataEntites);
		this.trankerEngine = new BFTrackerEngine(this.billEntityType, BFTrackerOpType.Delete, this.operateMetaMap,
				this.getOperationContext(), this.getOption());
	}

	/** Base data that other data still refers to is not deleted. */
	@Override
	protected void addDefaultValidator(List<AbstractValidator> validators) {
		super.addDefaultValidator(validators);
		// Only base-data entities get the reference check; other entities go through the base
		// validators alone.
		if (this.billEntityType instanceof BasedataEntityType) {
			BaseDataDeleteValidator refValidator = new BaseDataDeleteValidator();
			refValidator.setEntityType((BasedataEntityType) this.billEntityType);
			refValidator.setOption(this.getOption());
			refValidator.setEntityKey(this.billEntityType.getName());
			refValidator.setOperateKey(this.operationKey);
			refValidator.setOperateType((String) this.operateMetaMap.get("type"));
			validators.add(refValidator);
		}
	}

	@Override
	protected void preparePropertys(Object[] ids, List<String> fieldKeys) {
		super.preparePropertys(ids, fieldKeys);
		this.trankerEngine.preparePropertys(ids, fieldKeys);
	}

	@Override
	protected void beforeCallOperationTransaction(DynamicObject[] objs) {
		super.beforeCallOperationTransaction(objs);
		// Delete has no status step, so the tracker runs here, before the transaction in which the
		// rows are deleted.
		this.trankerEngine.execute(objs);
		this.trankerEngine.saveBeforeTrans();
	}

	@Override
	protected void executeOperate(DynamicObject[] objs) {
		// Collects the primary keys in bill order. The base executeOperate is not called, so the
		// delete below is the only write, followed by the tracker's in-transaction save and the
		// number recycling.
		Object[] pks = new Object[objs.length];
		for (int i = 0; i < objs.length; i++) {
			pks[i] = objs[i].getPkValue();
		}
		DeleteServiceHelper.delete(this.billEntityType, pks);
		this.trankerEngine.saveTrans();
		this.recycleNumber(objs);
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
