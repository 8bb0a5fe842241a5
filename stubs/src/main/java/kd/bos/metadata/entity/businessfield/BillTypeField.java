// Stand-in for the platform's BillTypeField: a field holding the bill type of a bill.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillTypeProp;

public class BillTypeField extends BasedataField {

	@Override
	protected BasedataProp createDynamicProperty() {
		return new BillTypeProp();
	}
}
