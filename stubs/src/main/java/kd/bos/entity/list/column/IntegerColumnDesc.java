// Stand-in for the platform's IntegerColumnDesc: a list column showing a whole number; zero shows as blank unless zeroShow.
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class IntegerColumnDesc extends ColumnDesc {

	private boolean zeroShow;

	public IntegerColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
		super(key, fieldProp, srcFieldProp);
	}

	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	@Override
	public Object getValue(DynamicObject row) {
		Object value = super.getValue(row);
		if (value instanceof Number && ((Number) value).longValue() == 0 && !zeroShow) {
			return null;
		}
		return value;
	}
}
