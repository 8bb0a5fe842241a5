// Stand-in for the platform's StatusConvertParameter: the status field and value a status change operation writes.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class StatusConvertParameter extends OperationParameter {
	private String statusFieldId;
	private String value;
	private boolean fullBillOperate;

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
	public boolean isFullBillOperate() {
		return fullBillOperate;
	}

	public void setFullBillOperate(Boolean fullBillOperate) {
		this.fullBillOperate = Boolean.TRUE.equals(fullBillOperate);
	}
}
