// Stand-in for the platform's AmountColumnDesc: a list column showing an amount like a decimal column, at the field's scale.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AmountColumnDesc extends DecimalColumnDesc {

	public AmountColumnDesc(String key, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
		super(key, fieldProp, srcFieldProp);
	}
}
