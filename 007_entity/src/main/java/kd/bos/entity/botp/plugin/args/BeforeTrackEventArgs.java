/*
 * Passes one data entity to a write-back plugin before tracking, with a cancel flag that starts
 * false and changes only through setCancel.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 追踪双方实体前事件Args
 */
@KSObject
public class BeforeTrackEventArgs extends WriteBackEventArgs {

	private DynamicObject dataEntity;
	private boolean cancel;

	public BeforeTrackEventArgs(DynamicObject dataEntity) {
		// The entity is stored as given and has no setter.
		this.dataEntity = dataEntity;
	}

	public @KSMethod
	DynamicObject getDataEntity() {
		return dataEntity;
	}

	public @KSMethod
	boolean isCancel() {
		return cancel;
	}

	/**
	 * 可阻止继续追踪
	 */
	public @KSMethod
	void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

}
