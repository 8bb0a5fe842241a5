/*
 * Gives a write-back plugin the source sub-main bill type and source data entities before the
 * source bills are saved, along with a newThread flag that can be read and set.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 保存源单前事件Args
 */
@KSObject
public class BeforeSaveSourceBillEventArgs extends WriteBackEventArgs {

	private BillEntityType srcSubMainType;
	private DynamicObject[] srcDataEntities;
	/**
	 * Not taken by the constructor, so it is false until setNewThread runs.
	 */
	private boolean newThread;

	public BeforeSaveSourceBillEventArgs(BillEntityType srcSubMainType, DynamicObject[] srcDataEntities) {
		this.srcSubMainType = srcSubMainType;
		this.srcDataEntities = srcDataEntities;
	}

	public @KSMethod BillEntityType getSrcSubMainType() {
		return srcSubMainType;
	}

	public @KSMethod DynamicObject[] getSrcDataEntities() {
		return srcDataEntities;
	}

	public boolean isNewThread() {
		return newThread;
	}

	public void setNewThread(boolean newThread) {
		this.newThread = newThread;
	}
	
}
