// Stand-in for the platform's QtyField: a quantity, with the unit field that gives its precision.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;

public class QtyField extends DecimalField {

	private String unitFieldId;

	@SimplePropertyAttribute
	public String getUnitFieldId() {
		return unitFieldId;
	}

	public void setUnitFieldId(String unitFieldId) {
		this.unitFieldId = unitFieldId;
	}

	/** The unit field, whose precision the quantity takes. */
	@Override
	public Field<?> getControlField() {
		return getFieldById(unitFieldId);
	}

	@Override
	protected DecimalProp createDynamicProperty() {
		QtyProp prop = new QtyProp();
		Field<?> unitField = getControlField();
		prop.setRelatedUnit(unitField == null ? null : unitField.getKey());
		return prop;
	}
}
