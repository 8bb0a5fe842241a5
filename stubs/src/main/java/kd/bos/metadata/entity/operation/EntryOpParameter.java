// Stand-in for the platform's EntryOpParameter: the entry an entry operation works on.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class EntryOpParameter extends OperationParameter {
	private String entryId;

	@SimplePropertyAttribute
	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(Object entryId) {
		this.entryId = toStr(entryId);
	}
}
