// Stand-in for the platform's AbstractOperationServicePlugIn: base of operation plug-ins, holding the operation's entity, metadata, option and result.
package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperateProgress;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Holds what an operation hands its plug-in; setContext stores entity type, metadata and option
 * together, while progress, result and context each have a setter.
 */
public abstract class AbstractOperationServicePlugIn implements IOperationServicePlugIn {

	protected MainEntityType billEntityType;
	protected Map<String, Object> operateMeta;
	private OperateOption option;
	private OperateProgress progress;
	private OperationResult operationResult;
	private OperationContext operationContext;

	@Override
	public void setContext(MainEntityType billEntityType, Map<String, Object> operateMeta, OperateOption option) {
		this.billEntityType = billEntityType;
		this.operateMeta = operateMeta;
		this.option = option;
	}

	@Override
	public void setProgress(OperateProgress progress) {
		this.progress = progress;
	}

	public OperateProgress getProgress() {
		return progress;
	}

	public OperateOption getOption() {
		return option;
	}

	@Override
	public void initializeOperationResult(OperationResult result) {
		this.operationResult = result;
	}

	public OperationResult getOperationResult() {
		return operationResult;
	}

	public OperationContext getOperationContext() {
		return operationContext;
	}

	public void setOperationContext(OperationContext operationContext) {
		this.operationContext = operationContext;
	}
}
