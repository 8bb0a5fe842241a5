/*
 * Turns a set of source rows into a list with one value per distinct entry primary key, read
 * through the configured value mode and skipping null values. It returns an empty list when
 * fldProperties has no property under entryPKPropName.
 */
package kd.bos.service.botp.convert.unionmode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 汇总模式--转换为列表值
 */
public class GetListValue extends AbstractUnionMode {

	@Override
	public List<Object> getValue(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows) {
		DynamicProperty entryPKProp = fldProperties.get(entryPKPropName);
		HashSet<Object> idSet = new HashSet<>();
		List<Object> values = new ArrayList<>(sourceRows.size());
		if (entryPKProp == null) {
			return values;
		}
		for (DynamicObject sourceRow : sourceRows) {
			Object id = entryPKProp.getValueFast(sourceRow);
			// Only the first row seen for each entry ID counts, so duplicated joined rows add
			// nothing more.
			if (idSet.add(id)) {
				Object rowValue = getValueMode().getValue(fldProperties, sourceRow);
				if (rowValue != null) {
					values.add(rowValue);
				}
			}
		}
		return values;
	}
}
