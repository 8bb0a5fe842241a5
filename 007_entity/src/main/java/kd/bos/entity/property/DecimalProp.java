/*
 * Defines a decimal field whose values are BigDecimal, stored as DECIMAL, with a default precision
 * of 23 and scale of 10 and an optional bounded range. convertValue and getValueComparator decide
 * how blanks and zero behave, checkScope enforces min and max, and createColumnDesc picks the list
 * column.
 */
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.sql.Types;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AmountColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DecimalColumnDesc;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 小数属性：精度、小数位数、取值范围，以及控制其格式（如币别、计量单位）的字段
 */
@KSObject
public class DecimalProp extends FieldProp {

	private static final long serialVersionUID = -1604811736367826785L;

	private int precision = 23;
	private int scale = 10;
	private String controlPropName;
	private String dataScope;
	private BigDecimal min;
	private BigDecimal max;
	private boolean inclMin;
	private boolean inclMax;
	private boolean useRegion;

	public DecimalProp() {
		super();
		// The default value is zero, and the decimal compare and filter settings replace the
		// inherited ones.
		this._defaultValue = BigDecimal.ZERO;
		this.compareGroupID = "0,1,4";
		this.defaultCompareTypeId = "67";
		this.defaultMultiCompareTypeId = "17";
		this.filterControlType = "decimal";
	}

	/**
	 * 百分数文本转为小数文本，例如"12.5%"为"0.125"
	 */
	public static String percentToDoubleString(String percent) {
		// Example: " 12.5 % " trims to "12.5", and movePointLeft(2) gives "0.125". Text without a
		// percent sign is shifted too, so "3" gives "0.03". Non-numeric text throws
		// NumberFormatException, and null throws on trim.
		String text = percent.trim();
		if (text.endsWith("%")) {
			text = text.substring(0, text.length() - 1).trim();
		}
		return new BigDecimal(text).movePointLeft(2).toPlainString();
	}

	@Override
	public Class<?> getPropertyType() {
		return BigDecimal.class;
	}

	@Override
	public int getDbType() {
		return Types.DECIMAL;
	}

	@Override
	public String getClientType() {
		return "decimal";
	}

	@KSMethod
	@SimplePropertyAttribute
	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	@KSMethod
	@SimplePropertyAttribute
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * 控制格式的字段（如币别、计量单位）
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getControlPropName() {
		return controlPropName;
	}

	public void setControlPropName(String controlPropName) {
		this.controlPropName = controlPropName;
	}

	@SimplePropertyAttribute
	public String getDataScope() {
		return dataScope;
	}

	public void setDataScope(String dataScope) {
		this.dataScope = dataScope;
	}

	@SimplePropertyAttribute
	public BigDecimal getMin() {
		return min;
	}

	public void setMin(BigDecimal min) {
		this.min = min;
	}

	@SimplePropertyAttribute
	public BigDecimal getMax() {
		return max;
	}

	public void setMax(BigDecimal max) {
		this.max = max;
	}

	@SimplePropertyAttribute
	public boolean isInclMin() {
		return inclMin;
	}

	public void setInclMin(boolean inclMin) {
		this.inclMin = inclMin;
	}

	@SimplePropertyAttribute
	public boolean isInclMax() {
		return inclMax;
	}

	public void setInclMax(boolean inclMax) {
		this.inclMax = inclMax;
	}

	@SimplePropertyAttribute
	public boolean isUseRegion() {
		return useRegion;
	}

	public void setUseRegion(boolean useRegion) {
		this.useRegion = useRegion;
	}

	/**
	 * 允许空值时，空值保持为null；否则取0
	 */
	@Override
	protected Object convertValue(Object value) {
		// Whitespace-only text counts as blank, so " " becomes null or zero just as null does;
		// every other value goes to the inherited conversion.
		if (value == null || StringUtils.isBlank(value)) {
			return isEnableNull() ? null : BigDecimal.ZERO;
		}
		return super.convertValue(value);
	}

	/**
	 * 值须在设置的取值范围内，边界按是否包含判断
	 */
	@Override
	public boolean checkScope(Object fldValue) {
		// Values that aren't BigDecimal, null included, pass without any range check.
		if (!(fldValue instanceof BigDecimal)) {
			return true;
		}
		BigDecimal value = (BigDecimal) fldValue;
		if (min != null) {
			int c = value.compareTo(min);
			// Example: min 0 with inclMin false rejects 0 and accepts 0.01, while with inclMin
			// true 0 passes. compareTo ignores scale, so 0.00 is treated as equal to 0.
			if (c < 0 || (c == 0 && !inclMin)) {
				return false;
			}
		}
		if (max != null) {
			int c = value.compareTo(max);
			// The max bound works the same way: max 100 with inclMax false rejects exactly 100.
			if (c > 0 || (c == 0 && !inclMax)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 空值及0视为空
	 */
	@Override
	public IValueComparator getValueComparator() {
		// Because compareTo ignores scale, 0.000 counts as empty just like 0; other number types
		// are never treated as zero here.
		return o -> o == null || (o instanceof BigDecimal && BigDecimal.ZERO.compareTo((BigDecimal) o) == 0);
	}

	@Override
	public long getEstimatedLen() {
		// This is a fixed estimate, whatever precision and scale are set.
		return 13;
	}

	/**
	 * A list shows the number at the field's scale (an amount as an amount), zero only when the field shows zeros.
	 */
	@Override
	protected ColumnDesc createColumnDesc(ListField col) {
		// An amount field gets an AmountColumnDesc and any other decimal field a
		// DecimalColumnDesc. Either way, the field's zero-show flag is copied onto it.
		DecimalColumnDesc desc = this instanceof AmountProp ? new AmountColumnDesc(col.getKey(), this, col.getFieldProp())
				: new DecimalColumnDesc(col.getKey(), this, col.getFieldProp());
		desc.setZeroShow(isZeroShow());
		return desc;
	}
}
