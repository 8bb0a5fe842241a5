// Stand-in for the platform's ColumnDesc: the list column of one field, with the field property and the source field it hangs on.
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ColumnDesc extends AbstractColumnDesc {

	private final String key;
	private final IDataEntityProperty fieldProp;
	private final IDataEntityProperty srcFieldProp;

	public ColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
		this.key = key;
		this.fieldProp = fieldProp;
		this.srcFieldProp = srcFieldProp;
	}

	public String getKey() {
		return key;
	}

	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}

	/**
	 * The row's value of the field the column was queried by, which the rows may name apart from
	 * the column's key (the primary key's column, say); in rows of the entity itself (a list's own
	 * data provider's), the field's own value.
	 */
	@Override
	public Object getValue(DynamicObject row) {
		IDataEntityProperty queried = srcFieldProp == null ? null
				: row.getDynamicObjectType().getProperty(srcFieldProp.getName());
		if (queried == null && fieldProp != null && fieldProp.getParent() != null
				&& fieldProp.getParent().getName().equals(row.getDynamicObjectType().getName())) {
			queried = row.getDynamicObjectType().getProperty(fieldProp.getName());
		}
		return queried != null ? queried.getValue(row) : super.getValue(row);
	}
}
