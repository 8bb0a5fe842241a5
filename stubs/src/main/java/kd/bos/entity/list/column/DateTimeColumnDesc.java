// Stand-in for the platform's DateTimeColumnDesc: a list column showing a date and time as text, in the user's date and time formats (yyyy-MM-dd HH:mm:ss without them).
package kd.bos.entity.list.column;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DateTimeColumnDesc extends DateColumnDesc {

	public DateTimeColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
		super(key, fieldProp, srcFieldProp);
	}

	@Override
	protected DateFormat getDateFormat() {
		String date = userFormat != null && userFormat.getDateFormat() != null ? userFormat.getDateFormat().getDateFormat() : "yyyy-MM-dd";
		String time = userFormat != null && userFormat.getTimeFormat() != null ? userFormat.getTimeFormat().getTimeFormat() : "HH:mm:ss";
		return new SimpleDateFormat(date + " " + time);
	}
}
