/*
 * Describes one exportable grid column: static header data, plus a value and a precision computed
 * for each row from its DynamicObject with the supplied number format provider.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * 可导出的列：标题、宽度、字段，以及按行取显示值和精度
 */
public interface IColumn {

	LocaleString getCaption();

	LocaleString getWidth();

	String getFieldKey();

	boolean isHide();

	boolean isPicture();

	/**
	 * 行上该列的显示值
	 */
	Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider);

	/**
	 * 行上该列数值的精度
	 */
	int getFmtInfo(DynamicObject rowData, NumberFormatProvider numberFormatProvider);
}
