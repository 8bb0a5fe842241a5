/*
 * Gives a write-back plugin, before a row is closed, the write-back rule, the source sub-main bill
 * type, the source and target entity types and the active row on each side, plus a cancel flag.
 * Everything but the flag is set once in the constructor and has no setter.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 关闭行前事件Args
 */
@KSObject
public class BeforeCloseRowEventArgs extends WriteBackEventArgs {

	private WriteBackRuleElement rule;
	private BillEntityType srcSubMainType;
	private EntityType srcEntity;
	private DynamicObject srcActiveRow;
	private EntityType targetEntity;
	private DynamicObject targetActiveRow;
	/**
	 * Defaults to false; only setCancel changes it, and nothing here resets it.
	 */
	private boolean cancel;

	public BeforeCloseRowEventArgs(WriteBackRuleElement rule, BillEntityType srcSubMainType, EntityType srcEntity, DynamicObject srcActiveRow, EntityType targetEntity,
			DynamicObject targetActiveRow) {
		this.rule = rule;
		this.srcSubMainType = srcSubMainType;
		this.srcEntity = srcEntity;
		// Row objects are stored as given, so changes made through the getters act on the caller's
		// rows.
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
	 * 可阻止行关闭
	 */
	public @KSMethod
	void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

}
