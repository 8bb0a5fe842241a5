/*
 * Takes the value of the first source row in list order, with no removal of repeated rows, so the
 * group's row order decides the result.
 */
package kd.bos.service.botp.convert.unionmode;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 汇总模式--取第一行的值
 */
public class GetFirstValue extends AbstractUnionMode {

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows) {
		// A null or empty group gives null.
		if (sourceRows == null || sourceRows.isEmpty()) {
			return null;
		}
		return getValueMode().getValue(fldProperties, sourceRows.get(0));
	}
}
