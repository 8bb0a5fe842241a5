// Stand-in for the platform's DateTimeDefValue: a date default read from its JSON settings (a fixed date), made into the field's default.
package kd.bos.metadata.entity.fielddefvalue;

import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldDefValueType;
import kd.bos.metadata.entity.commonfield.Field;

public class DateTimeDefValue {

	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/** The fixed date as the field's constant default. */
	public FieldDefValue buildDefValue2(Field<?> field) {
		FieldDefValue defValue = new FieldDefValue();
		defValue.setDefValueType(FieldDefValueType.Const);
		defValue.setConstValue(date);
		return defValue;
	}
}
