// Stand-in for the platform's DelParameter: the settings of a delete operation.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DelParameter extends OperationParameter {
	private String operationKey;
	private String listDelScope;
	private boolean draftValidReference;

	@SimplePropertyAttribute
	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(Object operationKey) {
		this.operationKey = toStr(operationKey);
	}

	@SimplePropertyAttribute
	public String getListDelScope() {
		return listDelScope;
	}

	public void setListDelScope(Object listDelScope) {
		this.listDelScope = toStr(listDelScope);
	}

	@SimplePropertyAttribute
	public boolean isDraftValidReference() {
		return draftValidReference;
	}

	public void setDraftValidReference(Boolean draftValidReference) {
		this.draftValidReference = Boolean.TRUE.equals(draftValidReference);
	}
}
