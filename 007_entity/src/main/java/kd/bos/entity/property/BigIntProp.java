package kd.bos.entity.property;

import java.math.BigDecimal;
import java.sql.Types;

import kd.bos.entity.validate.IValueComparator;
import kd.bos.script.annotations.KSObject;

/**
 * 长整数属性：a whole number of the decimal family, its value a Long.
 */
@KSObject
public class BigIntProp extends DecimalProp {

	private static final long serialVersionUID = 7380136327394658821L;

	public BigIntProp() {
		super();
		this._defaultValue = 0L;
		this.compareGroupID = "0,1,4";
		this.defaultCompareTypeId = "67";
		this.defaultMultiCompareTypeId = "17";
		this.filterControlType = "text";
	}

	@Override
	public Class<?> getPropertyType() {
		return Long.class;
	}

	@Override
	public int getDbType() {
		return Types.BIGINT;
	}

	@Override
	public IValueComparator getValueComparator() {
		return o -> o == null || ((Number) o).longValue() == 0;
	}

	@Override
	public long getEstimatedLen() {
		return Long.SIZE / 8L;
	}

	/**
	 * Values are kept as Long; a blank value is 0 unless the field allows null.
	 */
	@Override
	protected Object convertValue(Object value) {
		Object converted = super.convertValue(value);
		return converted instanceof BigDecimal ? Long.valueOf(((BigDecimal) converted).longValue()) : converted;
	}
}
