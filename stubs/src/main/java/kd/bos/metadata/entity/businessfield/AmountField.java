// Stand-in for the platform's AmountField: an amount, with the currency field that gives its precision.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;

public class AmountField extends DecimalField {

	private String currencyFieldId;
	private int privacyType;

	@SimplePropertyAttribute
	public String getCurrencyFieldId() {
		return currencyFieldId;
	}

	public void setCurrencyFieldId(String currencyFieldId) {
		this.currencyFieldId = currencyFieldId;
	}

	@SimplePropertyAttribute
	public int getPrivacyType() {
		return privacyType;
	}

	public void setPrivacyType(int privacyType) {
		this.privacyType = privacyType;
	}

	/** The currency field, whose precision the amount takes. */
	@Override
	public Field<?> getControlField() {
		return getFieldById(currencyFieldId);
	}

	@Override
	protected DecimalProp createDynamicProperty() {
		return new AmountProp();
	}

	/** Column precision: amounts take 23 digits whatever the currency. */
	public int getPrecisionByPrecisionType() {
		return 23;
	}

	/** Column scale: 10 places, the most a currency may show. */
	public int getScaleByPrecisionType() {
		return 10;
	}
}
