// Stand-in for the platform's SaveParameter: the status a save, submit or enable operation writes, and what follows it.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class SaveParameter extends OperationParameter {
	private String statusFieldId;
	private String value;
	private String afterOperation;

	@SimplePropertyAttribute
	public String getStatusFieldId() {
		return statusFieldId;
	}

	public void setStatusFieldId(String statusFieldId) {
		this.statusFieldId = statusFieldId;
	}

	@SimplePropertyAttribute
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@SimplePropertyAttribute
	public String getAfterOperation() {
		return afterOperation;
	}

	public void setAfterOperation(String afterOperation) {
		this.afterOperation = afterOperation;
	}
}
