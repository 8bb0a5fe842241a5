// Stand-in for the platform's ReportColumnFactory: makes the runtime report column of a report grid's field control.
package kd.bos.metadata.entity.report;

import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.PriceField;
import kd.bos.metadata.entity.businessfield.QtyField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.metadata.form.control.EntryFieldAp;

public class ReportColumnFactory {

	private ReportColumnFactory() {
	}

	/** The column of the field control: its key (also the field it reads of the rows), caption, width and the kind of its field. */
	public static ReportColumn createReportColumnBuilder(EntryFieldAp fieldAp) {
		ReportColumn column = new ReportColumn();
		column.setFieldKey(fieldAp.getKey());
		column.setDateIndex(fieldAp.getKey());
		column.setCaption(fieldAp.getName());
		column.setWidth(fieldAp.getWidth());
		column.setHide(fieldAp.isHidden());
		Field<?> field = fieldAp.getField();
		column.setFieldType(fieldType(field));
		if (field instanceof BasedataField) {
			column.setEntityId(((BasedataField) field).getBaseEntityId());
		}
		return column;
	}

	private static String fieldType(Field<?> field) {
		if (field instanceof AmountField) {
			return ReportColumn.TYPE_AMOUNT;
		} else if (field instanceof PriceField) {
			return ReportColumn.TYPE_PRICE;
		} else if (field instanceof QtyField) {
			return ReportColumn.TYPE_QTY;
		} else if (field instanceof DecimalField) {
			return ReportColumn.TYPE_DECIMAL;
		} else if (field instanceof DateTimeField) {
			return ReportColumn.TYPE_DATE;
		} else if (field instanceof CheckBoxField) {
			return ReportColumn.TYPE_CHECKBOX;
		} else if (field instanceof ComboField) {
			return ReportColumn.TYPE_COMBO;
		} else if (field instanceof PictureField) {
			return ReportColumn.TYPE_PICTURE;
		} else if (field instanceof BasedataField) {
			return ReportColumn.TYPE_BASEDATA;
		}
		return ReportColumn.TYPE_TEXT;
	}
}
