/*
 * Abstract base for entity operations: invokeOperation just returns what the subclass's
 * callEntityOperate produces. The remote-invoke and cancel-refresh flags are only stored here, for
 * callers to set and read.
 */
package kd.bos.form.operate;

import kd.bos.entity.operate.IEntityOperate;
import kd.bos.entity.operate.result.OperationResult;

/**
 * 实体类操作的抽象
 *
 */
public abstract class EntityOperate extends FormOperate implements IEntityOperate {

	boolean isRemoteInvoke;

	boolean isCancelRefresh;
	
	public boolean isRemoteInvoke() {
		return isRemoteInvoke;
	}

	public void setRemoteInvoke(boolean isRemoteInvoke) {
		this.isRemoteInvoke = isRemoteInvoke;
	}

	public boolean isCancelRefresh() {
		return isCancelRefresh;
	}

	public void setCancelRefresh(boolean isCancelRefresh) {
		this.isCancelRefresh = isCancelRefresh;
	}

	public abstract OperationResult callEntityOperate();

	@Override
	public OperationResult invokeOperation() {
		return callEntityOperate();
	};

}
