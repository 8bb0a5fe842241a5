package kd.bos.service.botp.convert.group;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.getvaluemode.GetSourceFieldValue;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;

/**
 * Builds the group key of a source row from the values of comma-separated source fields (one of
 * them may be a primary key such as "entry.id", which makes every row its own group). No fields
 * give one key for all rows.
 */
public class SourceRowsGroupKeyBuilder {

	private List<IGetValueMode> fldValueGetters = new ArrayList<>();

	public SourceRowsGroupKeyBuilder(SingleRuleContext ruleContext, String groupByFields) {
		if (StringUtils.isNotBlank(groupByFields)) {
			for (String field : groupByFields.split(",")) {
				if (StringUtils.isNotBlank(field)) {
					fldValueGetters.add(new GetSourceFieldValue(ruleContext, field.trim()));
				}
			}
		}
	}

	/**
	 * The getters of the key fields, whose variables the source query must select.
	 */
	public List<IGetValueMode> getFldValueGetters() {
		return fldValueGetters;
	}

	public SourceRowsGroupKey getFldValues(Map<String, DynamicProperty> fldProperties, DynamicObject sourceRow) {
		Object[] values = new Object[fldValueGetters.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = keyValue(fldValueGetters.get(i).getValue(fldProperties, sourceRow));
		}
		return new SourceRowsGroupKey(values);
	}

	public SourceRowsGroupKey getFldValues(Map<String, String> fldAlias, Row row) {
		Object[] values = new Object[fldValueGetters.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = keyValue(fldValueGetters.get(i).getValue(fldAlias, row));
		}
		return new SourceRowsGroupKey(values);
	}

	private static Object keyValue(Object value) {
		return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
	}
}
