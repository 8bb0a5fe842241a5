// Stand-in for the platform's DecimalColumnDesc: a list column showing a number at the field's scale, as text in the user's number format (a report's column keeps the number); zero shows as blank unless zeroShow, and with the format parameter noDisplayScaleZeroWithReport trailing zeros are dropped.
package kd.bos.entity.list.column;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.property.DecimalProp;

public class DecimalColumnDesc extends ColumnDesc {

	protected boolean zeroShow;

	public DecimalColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
		super(key, fieldProp, srcFieldProp);
	}

	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	@Override
	public Object getValue(DynamicObject row) {
		Object value = super.getValue(row);
		if (!(value instanceof BigDecimal)) {
			return value;
		}
		BigDecimal number = (BigDecimal) value;
		if (number.signum() == 0 && !zeroShow) {
			return null;
		}
		int scale = getScale(row);
		if (scale >= 0) {
			number = number.setScale(scale, RoundingMode.HALF_UP);
		}
		if (Boolean.TRUE.equals(formatParams.get("noDisplayScaleZeroWithReport"))) {
			number = number.stripTrailingZeros();
		}
		if ("report".equals(formatParams.get("columntype"))) {
			return number;
		}
		if (userFormat == null) {
			return number.toPlainString();
		}
		DecimalFormat format = (DecimalFormat) FormatFactory.get(FormatTypes.Number).getFormat(userFormat);
		format.setMinimumFractionDigits(Math.max(number.scale(), 0));
		format.setMaximumFractionDigits(Math.max(number.scale(), 0));
		return format.format(number);
	}

	/**
	 * The scale the number is shown at; -1 leaves it as it is.
	 */
	protected int getScale(DynamicObject row) {
		return getFieldProp() instanceof DecimalProp ? ((DecimalProp) getFieldProp()).getScale() : -1;
	}
}
