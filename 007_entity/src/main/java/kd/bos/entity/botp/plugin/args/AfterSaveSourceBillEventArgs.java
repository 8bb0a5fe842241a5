/*
 * Passes a write-back plugin the source sub-main bill type and source data entities after the
 * source bills are saved, plus a newThread flag a plugin can read or set.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 更新源单后事件Args
 */
@KSObject
public class AfterSaveSourceBillEventArgs extends WriteBackEventArgs {

	private BillEntityType srcSubMainType;
	private DynamicObject[] srcDataEntities;
	/**
	 * False until setNewThread is called; the constructor never sets it.
	 */
	private boolean newThread;

	public AfterSaveSourceBillEventArgs(BillEntityType srcSubMainType, DynamicObject[] srcDataEntities) {
		this.srcSubMainType = srcSubMainType;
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

	public boolean isNewThread() {
		return newThread;
	}

	public void setNewThread(boolean newThread) {
		this.newThread = newThread;
	}
	
}
