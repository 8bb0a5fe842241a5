// Stand-in for the platform's TimeColumnDesc: a list column showing a time of day kept as seconds since midnight as HH:mm:ss.
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class TimeColumnDesc extends ColumnDesc {

	public TimeColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
		super(key, fieldProp, srcFieldProp);
	}

	@Override
	public Object getValue(DynamicObject row) {
		Object value = super.getValue(row);
		if (!(value instanceof Number)) {
			return value;
		}
		int seconds = ((Number) value).intValue();
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
