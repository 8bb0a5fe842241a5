/*
 * Extends the status-conversion operation with bill tracking of type UnCancel. Each overridden
 * hook first does the parent's work and then calls the matching step on a single tracker engine.
 * That engine is created in initialize, so initialize must run before any other hook here, or
 * trankerEngine is still null. If a parent call throws, the engine step after it in that hook does
 * not run.
 */
package kd.bos.service.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.service.botp.track.BFTrackerEngine;
import kd.bos.service.botp.track.BFTrackerOpType;

/**
 * <p>生效操作类，在状态转换操作基础上增加单据关联追踪（反作废）处理</p>
 */
public class Valid extends StatusConvertOperateService {

	/**
	 * Owned by this operation for one initialize-to-release cycle; every hook below reads it.
	 */
	private BFTrackerEngine trankerEngine;

	/**
	 * <p>初始化单据追踪引擎</p>
	 */
	public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
		super.initialize(entityType, operationKey, dataEntites);
		// A new engine replaces any earlier one on each initialize. The cast fails with
		// ClassCastException unless billEntityType is a BillEntityType.
		trankerEngine = new BFTrackerEngine((BillEntityType)this.billEntityType, BFTrackerOpType.UnCancel, super.operateMetaMap, super.getOperationContext(), this.getOption());
	}

	/**
	 * <p>准备属性，同时准备追踪引擎所需的字段</p>
	 *
	 * @param ids
	 * @param fieldKeys
	 */
	protected void preparePropertys(Object[] ids, List<String> fieldKeys) {
		super.preparePropertys(ids, fieldKeys);
		this.trankerEngine.preparePropertys(ids, fieldKeys);
	}

	/**
	 * <p>更新单据状态之后，执行追踪并保存事务前记录</p>
	 *
	 * @param objs 数据包
	 */
	protected void afterUpdateBillStatus(DynamicObject[] objs) {
		super.afterUpdateBillStatus(objs);
		// execute runs before saveBeforeTrans, against the objects as they stand after the
		// parent's status update.
		this.trankerEngine.execute(objs);
		this.trankerEngine.saveBeforeTrans();
	}

	/**
	 * <p>执行业务操作后保存事务内的追踪记录</p>
	 *
	 * @param dataEntities
	 */
	protected void executeOperate(DynamicObject[] dataEntities) {
		super.executeOperate(dataEntities);
		this.trankerEngine.saveTrans();
	}

	/**
	 * <p>调用操作后保存事务后的追踪记录</p>
	 *
	 * @param objs 数据包
	 * @return 操作执行结果
	 */
	protected DynamicObject[] callOperation(DynamicObject[] objs) {
		DynamicObject[] objects = super.callOperation(objs);
		// The parent's result is passed back unchanged; the engine only adds its after-transaction
		// save.
		this.trankerEngine.saveAfterTrans();
		return objects;
	}

	/**
	 * <p>事务操作执行完毕后，执行追踪引擎的最终保存</p>
	 *
	 * @param objs 数据包
	 */
	@Override
	protected void callOperationTransaction(DynamicObject[] objs) throws Exception {
		super.callOperationTransaction(objs);
		this.trankerEngine.saveFinally();
	}

	/**
	 * <p>释放资源，同时释放追踪引擎</p>
	 */
	protected void release() {
		super.release();
		this.trankerEngine.release();
	}

	/**
	 * <p>回滚时同时回滚追踪引擎已保存的记录</p>
	 *
	 * @param objs 数据包
	 * @param ex   异常
	 */
	protected void rollback(DynamicObject[] objs, Exception ex) {
		super.rollback(objs, ex);
		// The engine's saved records are rolled back only after the parent's rollback has returned
		// without throwing.
		this.trankerEngine.rollbackSave();
	}

}
