/*
 * Reads a row's values through DefaultFilterValueSetter. For compare types found in group "9" of
 * FilterMetadata, it then treats each value as a model field key and replaces it with that field's
 * current value.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 按数据模型取比较值：比较方式为与字段比较（比较方式组"9"）时，比较值是模型上的字段，取该字段当前的值
 * （基础资料取其内码）；其他比较方式取过滤行保存的值
 */
public class ModelTypeFilterValueSetter implements IFilterValueSetter {

	private final IDataModel model;

	public ModelTypeFilterValueSetter(IDataModel model) {
		this.model = model;
	}

	@Override
	public List<Object> getFieldValue(SimpleFilterRow filterRow) {
		List<Object> values = new DefaultFilterValueSetter().getFieldValue(filterRow);
		if (!isFieldCompare(filterRow.getCompareType())) {
			return values;
		}
		List<Object> result = new ArrayList<>(values.size());
		for (Object fieldKey : values) {
			// Keys that are null or are not properties of the model are dropped, so the result can
			// be shorter than the saved values.
			if (fieldKey == null || model.getProperty(fieldKey.toString()) == null) {
				continue;
			}
			Object value = model.getValue(fieldKey.toString());
			// A DynamicObject value is replaced by its primary key value.
			result.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
		}
		return result;
	}

	private static boolean isFieldCompare(String compareTypeId) {
		// Looks the group up on every call. FilterMetadata.get loads the metadata once and reuses
		// it afterwards.
		for (CompareType compareType : FilterMetadata.get().getCompareTypes("9")) {
			if (compareType.getId().equals(compareTypeId)) {
				return true;
			}
		}
		return false;
	}
}
