// Stand-in for the platform's PriceField: a price, with the currency field that gives its precision.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.commonfield.DecimalField;

public class PriceField extends DecimalField {

	private String currencyFieldId;

	@SimplePropertyAttribute
	public String getCurrencyFieldId() {
		return currencyFieldId;
	}

	public void setCurrencyFieldId(String currencyFieldId) {
		this.currencyFieldId = currencyFieldId;
	}
}
