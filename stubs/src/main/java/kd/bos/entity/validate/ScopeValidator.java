// Stand-in for the platform's ScopeValidator: reports rows whose field value is out of the field's range (a number's limits, a text's length).
package kd.bos.entity.validate;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;

public class ScopeValidator extends SingleFieldValidator {

	private final String fieldName;
	private final BigDecimal min;
	private final BigDecimal max;

	/**
	 * A check that the value (a number, or a text's length) lies within min and max; either may be
	 * null for no limit.
	 */
	public ScopeValidator(IDataEntityProperty property, String fieldName, BigDecimal min, BigDecimal max) {
		super(property);
		this.fieldName = fieldName;
		this.min = min;
		this.max = max;
	}

	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : getDataEntities()) {
			Object value = getvProperty().getValue(dataEntity.getDataEntity());
			BigDecimal size = value instanceof BigDecimal ? (BigDecimal) value
					: value instanceof Number ? new BigDecimal(value.toString())
							: value == null ? null : BigDecimal.valueOf(value.toString().length());
			if (size != null && ((min != null && size.compareTo(min) < 0) || (max != null && size.compareTo(max) > 0))) {
				addErrorMessage(dataEntity, String.format(
						ResManager.loadKDString("“%s”超出允许的范围。", "ScopeValidator_0", "bos-entity-core"), fieldName));
			}
		}
	}
}
