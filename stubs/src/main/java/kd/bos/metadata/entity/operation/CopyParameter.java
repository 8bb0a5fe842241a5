// Stand-in for the platform's CopyParameter: whether a copy operation copies the related entities too.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class CopyParameter extends OperationParameter {
	private boolean isCopyRelateEntity;

	@SimplePropertyAttribute
	public boolean isCopyRelateEntity() {
		return isCopyRelateEntity;
	}

	public void setIsCopyRelateEntity(Object isCopyRelateEntity) {
		this.isCopyRelateEntity = toBool(isCopyRelateEntity);
	}
}
