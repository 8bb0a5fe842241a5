// Stand-in for the platform's FlowchartParameter: the entity and id field a flow chart is shown for.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FlowchartParameter extends OperationParameter {
	private String entityName;
	private String billIdField;

	@SimplePropertyAttribute
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@SimplePropertyAttribute
	public String getBillIdField() {
		return billIdField;
	}

	public void setBillIdField(String billIdField) {
		this.billIdField = billIdField;
	}
}
