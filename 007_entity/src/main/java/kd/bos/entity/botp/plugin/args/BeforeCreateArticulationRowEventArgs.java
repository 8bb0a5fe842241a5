/*
 * Offers a write-back plugin the entity type, the active row and its link rows before the
 * articulation rows are made, with two independent flags a plugin may set: one to cancel and one
 * to cancel recalculating the written-back amount.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 生成勾稽关系之前事件Args
 */
@KSObject
public class BeforeCreateArticulationRowEventArgs extends WriteBackEventArgs {

	private EntityType entity;
	private DynamicObject activeRow;
	private DynamicObjectCollection linkRows;
	private boolean cancel;
	/**
	 * Both flags start false and neither setter touches the other, so each must be set on its own.
	 */
	private boolean cancelReDistributeAmount;

	public BeforeCreateArticulationRowEventArgs(EntityType entity, DynamicObject activeRow, DynamicObjectCollection linkRows) {
		this.entity = entity;
		this.activeRow = activeRow;
		// The link-row collection is kept by reference, not copied.
		this.linkRows = linkRows;
	}

	public @KSMethod
	EntityType getEntity() {
		return entity;
	}

	public @KSMethod
	DynamicObject getActiveRow() {
		return activeRow;
	}

	public @KSMethod
	DynamicObjectCollection getLinkRows() {
		return linkRows;
	}

	public @KSMethod
	boolean isCancel() {
		return cancel;
	}

	/**
	 * 可拦截勾稽关系创建
	 */
	public @KSMethod
	void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * 是否取消重新计算本次回写金额
	 */
	public @KSMethod
	boolean isCancelReDistributeAmount() {
		return cancelReDistributeAmount;
	}

	/**
	 * 取消重新计算本次回写金额
	 */
	public @KSMethod
	void setCancelReDistributeAmount(boolean cancelReDistributeAmount) {
		this.cancelReDistributeAmount = cancelReDistributeAmount;
	}
}
