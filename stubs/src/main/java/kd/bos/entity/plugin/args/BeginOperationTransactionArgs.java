// Stand-in for the platform's BeginOperationTransactionArgs: the bills about to be written in the transaction; a plug-in may swap them or cancel the write.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs {

	public boolean cancelOperation;
	public boolean CancelFormService;
	private String operationKey;
	private DynamicObject[] dataEntities;

	public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
		this.operationKey = operationKey;
		this.dataEntities = dataEntities;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public DynamicObject[] getDataEntities() {
		return dataEntities;
	}

	public void setDataEntities(DynamicObject[] dataEntities) {
		this.dataEntities = dataEntities;
	}

	public boolean isCancelOperation() {
		return cancelOperation;
	}

	public void setCancelOperation(boolean cancelOperation) {
		this.cancelOperation = cancelOperation;
	}

	public boolean isCancelFormService() {
		return CancelFormService;
	}

	public void setCancelFormService(boolean cancelFormService) {
		this.CancelFormService = cancelFormService;
	}
}
