// Stand-in for the platform's ComboColumnDesc: a list column showing the caption of the combo item whose value the row holds.
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.ComboProp;

public class ComboColumnDesc extends ColumnDesc {

	private int showStyle;

	public ComboColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
		super(key, fieldProp, srcFieldProp);
	}

	/**
	 * 0 text, 1 image, 2 image and text.
	 */
	public void setShowStyle(int showStyle) {
		this.showStyle = showStyle;
	}

	public int getShowStyle() {
		return showStyle;
	}

	@Override
	public Object getValue(DynamicObject row) {
		Object value = super.getValue(row);
		if (value == null || !(getFieldProp() instanceof ComboProp)) {
			return value;
		}
		return ((ComboProp) getFieldProp()).getItemByName(value.toString());
	}
}
