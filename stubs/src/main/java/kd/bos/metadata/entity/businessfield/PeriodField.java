// Stand-in for the platform's PeriodField: a field holding an accounting period.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.PeriodProp;

public class PeriodField extends BasedataField {

	@Override
	protected BasedataProp createDynamicProperty() {
		return new PeriodProp();
	}
}
