/*
 * Gives a write-back plugin the source sub-main bill type and the source data entities after they
 * are loaded; both are fixed at construction and have no setters.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 加载源单后事件Args
 */
@KSObject
public class AfterReadSourceBillEventArgs extends WriteBackEventArgs {

	private BillEntityType srcSubMainType;
	private DynamicObject[] srcDataEntities;

	public AfterReadSourceBillEventArgs(BillEntityType srcSubMainType, DynamicObject[] srcDataEntities) {
		this.srcSubMainType = srcSubMainType;
		// Keeps the caller's array reference, so changes to its elements are shared.
		this.srcDataEntities = srcDataEntities;
	}

	public @KSMethod
	BillEntityType getSrcSubMainType() {
		return srcSubMainType;
	}

	public @KSMethod
	DynamicObject[] getSrcDataEntities() {
		return srcDataEntities;
	}

}
