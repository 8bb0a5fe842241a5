// Stand-in for the platform's AuditParameter: the status and comment fields an audit operation writes.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class AuditParameter extends OperationParameter {
	private String statusFieldId;
	private String value;
	private String commentFieldId;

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
	public String getCommentFieldId() {
		return commentFieldId;
	}

	public void setCommentFieldId(Object commentFieldId) {
		this.commentFieldId = toStr(commentFieldId);
	}
}
