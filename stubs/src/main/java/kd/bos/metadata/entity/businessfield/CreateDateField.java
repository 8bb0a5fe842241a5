// Stand-in for the platform's CreateDateField: the field that keeps when a row was created, filled by the system when it is first saved.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.CreateDateProp;
import kd.bos.metadata.entity.commonfield.DateTimeField;

public class CreateDateField extends DateTimeField {

	@Override
	public CreateDateProp createDynamicProperty() {
		return new CreateDateProp();
	}
}
