package kd.bos.service.botp.convert.batchrequest;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A target field of a target row waiting for a value that is looked up in a batch with the values
 * of other rows.
 */
public class SetValueRequest {

	private DynamicObject activeRow;
	private DynamicProperty targetFieldProp;
	private Object newValue;

	public DynamicObject getActiveRow() {
		return activeRow;
	}

	public void setActiveRow(DynamicObject activeRow) {
		this.activeRow = activeRow;
	}

	public DynamicProperty getTargetFieldProp() {
		return targetFieldProp;
	}

	public void setTargetFieldProp(DynamicProperty targetFieldProp) {
		this.targetFieldProp = targetFieldProp;
	}

	public Object getNewValue() {
		return newValue;
	}

	public void setNewValue(Object newValue) {
		this.newValue = newValue;
	}

	/**
	 * Writes the value found into the target field.
	 */
	public void setValue() {
		targetFieldProp.setValueFast(activeRow, newValue);
	}
}
