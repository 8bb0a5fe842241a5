// Stand-in for the platform's BillStatusField: a bill's status, a combo field whose property is the bill status that status operations set.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.metadata.entity.commonfield.ComboField;

public class BillStatusField extends ComboField {

	@Override
	protected ComboProp createDynamicProperty() {
		return new BillStatusProp();
	}
}
