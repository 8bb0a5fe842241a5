// Stand-in for the platform's ModifyDateField: the field that keeps when a row was last modified, filled by the system on save.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.ModifyDateProp;
import kd.bos.metadata.entity.commonfield.DateTimeField;

public class ModifyDateField extends DateTimeField {

	@Override
	public ModifyDateProp createDynamicProperty() {
		return new ModifyDateProp();
	}
}
