// Stand-in for the platform's DateColumnDesc: a list column showing a date as text, in the user's date format (yyyy-MM-dd without one).
package kd.bos.entity.list.column;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatTypes;

public class DateColumnDesc extends ColumnDesc {

	public DateColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
		super(key, fieldProp, srcFieldProp);
	}

	@Override
	public Object getValue(DynamicObject row) {
		Object value = super.getValue(row);
		return value instanceof Date ? getDateFormat().format((Date) value) : value;
	}

	protected DateFormat getDateFormat() {
		if (userFormat != null && userFormat.getDateFormat() != null) {
			return (DateFormat) FormatFactory.get(FormatTypes.Date).getFormat(userFormat);
		}
		return new SimpleDateFormat("yyyy-MM-dd");
	}
}
