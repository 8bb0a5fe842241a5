// Stand-in for the platform's CopyEntryParameter: the entry a row-copy operation works on and whether related entities are copied.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class CopyEntryParameter extends EntryOpParameter {
	private boolean isCopyRelateEntity;

	@SimplePropertyAttribute
	public boolean isCopyRelateEntity() {
		return isCopyRelateEntity;
	}

	public void setIsCopyRelateEntity(Object isCopyRelateEntity) {
		this.isCopyRelateEntity = toBool(isCopyRelateEntity);
	}
}
