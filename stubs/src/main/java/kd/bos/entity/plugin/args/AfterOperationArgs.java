// Stand-in for the platform's AfterOperationArgs: the bills the operation wrote, after its transaction.
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class AfterOperationArgs {

	private String operationKey;
	private List<ExtendedDataEntity> selectedRows;
	private DynamicObject[] dataEntities;

	public AfterOperationArgs(String operationKey, List<ExtendedDataEntity> selectedRows) {
		this.operationKey = operationKey;
		this.selectedRows = selectedRows;
	}

	public String getOperationKey() {
		return operationKey;
	}

	/** The rows that passed validation. */
	public List<ExtendedDataEntity> getSelectedRows() {
		return selectedRows;
	}

	public DynamicObject[] getDataEntities() {
		return dataEntities;
	}

	public void setDataEntities(DynamicObject[] dataEntities) {
		this.dataEntities = dataEntities;
	}
}
