// Stand-in for the platform's ItemClassColumnDesc: a list column of an item class field, showing the name of the data the row refers to.
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ItemClassColumnDesc extends ColumnDesc {

	public ItemClassColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
		super(key, fieldProp, srcFieldProp);
	}

	@Override
	public Object getValue(DynamicObject row) {
		Object value = super.getValue(row);
		if (value instanceof DynamicObject && ((DynamicObject) value).containsProperty("name")) {
			return ((DynamicObject) value).get("name");
		}
		return value;
	}
}
