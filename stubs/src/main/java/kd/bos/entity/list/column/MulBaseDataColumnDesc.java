// Stand-in for the platform's MulBaseDataColumnDesc: a list column of a field of base data picked several at once, the values of each joined with ";".
package kd.bos.entity.list.column;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MulBaseDataColumnDesc extends BaseDataColumnDesc {

	public MulBaseDataColumnDesc(String key, IDataEntityProperty basedataProp, IDataEntityProperty srcFieldProp, AbstractColumnDesc refColumnDesc) {
		super(key, basedataProp, srcFieldProp, refColumnDesc);
	}

	@Override
	public Object getValue(DynamicObject row) {
		String name = getFieldProp().getName();
		if (row.getDynamicObjectType().getProperty(name) == null || !(row.get(name) instanceof List)) {
			return null;
		}
		List<String> values = new ArrayList<>();
		for (Object item : (List<?>) row.get(name)) {
			Object ref = item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")
					? ((DynamicObject) item).get("fbasedataid") : item;
			Object value = ref instanceof DynamicObject ? getRefValue((DynamicObject) ref) : null;
			if (value != null) {
				values.add(value.toString());
			}
		}
		return String.join(";", values);
	}
}
