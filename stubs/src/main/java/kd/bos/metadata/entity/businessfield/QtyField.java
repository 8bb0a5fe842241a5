// Stand-in for the platform's QtyField: a quantity, with the unit field that gives its precision.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.commonfield.DecimalField;

public class QtyField extends DecimalField {

	private String unitFieldId;

	@SimplePropertyAttribute
	public String getUnitFieldId() {
		return unitFieldId;
	}

	public void setUnitFieldId(String unitFieldId) {
		this.unitFieldId = unitFieldId;
	}
}
