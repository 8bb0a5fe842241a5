// Stand-in for the platform's ValidParameter: the status a valid or invalid operation writes and whether links are kept.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ValidParameter extends OperationParameter {
	private String statusFieldId;
	private String value;
	private boolean keepLink;

	@SimplePropertyAttribute
	public String getStatusFieldId() {
		return statusFieldId;
	}

	public void setStatusFieldId(Object statusFieldId) {
		this.statusFieldId = toStr(statusFieldId);
	}

	@SimplePropertyAttribute
	public String getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = toStr(value);
	}

	@SimplePropertyAttribute
	public boolean isKeepLink() {
		return keepLink;
	}

	public void setKeepLink(Boolean keepLink) {
		this.keepLink = Boolean.TRUE.equals(keepLink);
	}
}
