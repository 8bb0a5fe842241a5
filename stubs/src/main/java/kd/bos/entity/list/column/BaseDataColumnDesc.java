// Stand-in for the platform's BaseDataColumnDesc: a list column of a field of referenced base data, read through the base data field by the column of the referenced field.
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BaseDataColumnDesc extends ColumnDesc {

	protected final AbstractColumnDesc refColumnDesc;

	public BaseDataColumnDesc(String key, IDataEntityProperty basedataProp, IDataEntityProperty srcFieldProp, AbstractColumnDesc refColumnDesc) {
		super(key, basedataProp, srcFieldProp);
		this.refColumnDesc = refColumnDesc;
	}

	@Override
	public Object getValue(DynamicObject row) {
		String name = getFieldProp().getName();
		if (row.getDynamicObjectType().getProperty(name) == null) {
			return null;
		}
		Object ref = row.get(name);
		return ref instanceof DynamicObject ? getRefValue((DynamicObject) ref) : null;
	}

	protected Object getRefValue(DynamicObject ref) {
		return refColumnDesc == null ? ref.getPkValue() : refColumnDesc.getValue(ref);
	}
}
