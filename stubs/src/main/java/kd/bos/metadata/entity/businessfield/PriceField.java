// Stand-in for the platform's PriceField: a price, with the currency field that gives its precision.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;

public class PriceField extends DecimalField {

	private String currencyFieldId;

	@SimplePropertyAttribute
	public String getCurrencyFieldId() {
		return currencyFieldId;
	}

	public void setCurrencyFieldId(String currencyFieldId) {
		this.currencyFieldId = currencyFieldId;
	}

	/** The currency field, whose price precision the price takes. */
	@Override
	public Field<?> getControlField() {
		return getFieldById(currencyFieldId);
	}

	@Override
	protected DecimalProp createDynamicProperty() {
		return new PriceProp();
	}
}
