// Stand-in for the platform's ExportParameter: whether an export operation exports by the list.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ExportParameter extends OperationParameter {
	private boolean byList;

	@SimplePropertyAttribute
	public boolean isByList() {
		return byList;
	}

	public void setByList(Object byList) {
		this.byList = toBool(byList);
	}
}
