/*
 * Hands a write-back plugin, before the excess check runs, the write-back rule, the source
 * sub-main bill type, the source and target entity types and the active row on each side. All of
 * these are fixed in the constructor; the only writable state is a cancel flag.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 超额检查前事件Args
 */
@KSObject
public class BeforeExcessCheckEventArgs extends WriteBackEventArgs {

	private WriteBackRuleElement rule;
	private BillEntityType srcSubMainType;
	private EntityType srcEntity;
	private DynamicObject srcActiveRow;
	private EntityType targetEntity;
	private DynamicObject targetActiveRow;

	/**
	 * False by default; setCancel is the only way to change it.
	 */
	private boolean cancel;

	public BeforeExcessCheckEventArgs(WriteBackRuleElement rule, BillEntityType srcSubMainType, EntityType srcEntity, DynamicObject srcActiveRow, EntityType targetEntity,
			DynamicObject targetActiveRow) {
		this.rule = rule;
		this.srcSubMainType = srcSubMainType;
		this.srcEntity = srcEntity;
		// Rows are kept by reference, so reads through the getters see later changes the caller
		// makes to them.
		this.srcActiveRow = srcActiveRow;
		this.targetEntity = targetEntity;
		this.targetActiveRow = targetActiveRow;
	}

	public @KSMethod
	WriteBackRuleElement getRule() {
		return rule;
	}

	public @KSMethod
	BillEntityType getSrcSubMainType() {
		return srcSubMainType;
	}

	public @KSMethod
	EntityType getSrcEntity() {
		return srcEntity;
	}

	public @KSMethod
	DynamicObject getSrcActiveRow() {
		return srcActiveRow;
	}

	public @KSMethod
	EntityType getTargetEntity() {
		return targetEntity;
	}

	public @KSMethod
	DynamicObject getTargetActiveRow() {
		return targetActiveRow;
	}

	public @KSMethod
	boolean isCancel() {
		return cancel;
	}

	/**
	 * 可阻止执行超额校验
	 */
	public @KSMethod
	void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

}
