// Stand-in for the platform's ExchangeRateField: an exchange rate, with the fields of its currencies, rate type, date and quotation.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.metadata.entity.commonfield.DecimalField;

public class ExchangeRateField extends DecimalField {

	private String originalCurrencyFieldId;
	private String targetCurrencyFieldId;
	private String exRateTypeFieldId;
	private String exRateDateFieldId;
	private String exRateQuotationId;

	@SimplePropertyAttribute
	public String getOriginalCurrencyFieldId() {
		return originalCurrencyFieldId;
	}

	public void setOriginalCurrencyFieldId(String originalCurrencyFieldId) {
		this.originalCurrencyFieldId = originalCurrencyFieldId;
	}

	@SimplePropertyAttribute
	public String getTargetCurrencyFieldId() {
		return targetCurrencyFieldId;
	}

	public void setTargetCurrencyFieldId(String targetCurrencyFieldId) {
		this.targetCurrencyFieldId = targetCurrencyFieldId;
	}

	@SimplePropertyAttribute
	public String getExRateTypeFieldId() {
		return exRateTypeFieldId;
	}

	public void setExRateTypeFieldId(String exRateTypeFieldId) {
		this.exRateTypeFieldId = exRateTypeFieldId;
	}

	@SimplePropertyAttribute
	public String getExRateDateFieldId() {
		return exRateDateFieldId;
	}

	public void setExRateDateFieldId(String exRateDateFieldId) {
		this.exRateDateFieldId = exRateDateFieldId;
	}

	/** Id of the combo field saying whether the rate is quoted directly or indirectly. */
	@SimplePropertyAttribute
	public String getExRateQuotationId() {
		return exRateQuotationId;
	}

	public void setExRateQuotationId(String exRateQuotationId) {
		this.exRateQuotationId = exRateQuotationId;
	}

	@Override
	protected DecimalProp createDynamicProperty() {
		return new ExchangeRateProp();
	}
}
