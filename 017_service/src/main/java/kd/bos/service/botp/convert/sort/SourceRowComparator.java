/*
 * Compares source rows by the bill id, the entry seq and the sub-entry seq properties, which the
 * constructor looks up once from the entity map's source field properties. Bill ids compare as
 * strings, then entry seq, then sub-entry seq. A level the map lacks compares as equal.
 */
package kd.bos.service.botp.convert.sort;

import java.util.Comparator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.compiler.AbstractEntityMap;

/**
 * Orders the source rows of one entity map as they stand in the source bill: by bill, then entry
 * seq, then sub-entry seq.
 */
public class SourceRowComparator implements Comparator<DynamicObject> {

	private DynamicProperty billIdProp;
	private DynamicProperty entrySeqProp;
	private DynamicProperty subEntrySeqProp;

	public SourceRowComparator(SingleRuleContext ruleContext, AbstractEntityMap entityMap) {
		Map<String, DynamicProperty> props = entityMap.getSrcFldPropertys();
		this.billIdProp = props.get("id");
		if (StringUtils.isNotBlank(entityMap.getSourceEntryKey())) {
			this.entrySeqProp = props.get(entityMap.getSourceEntrySeqFullName());
		}
		if (StringUtils.isNotBlank(entityMap.getSourceSubEntryKey())) {
			this.subEntrySeqProp = props.get(entityMap.getSourceSubEntrySeqFullName());
		}
	}

	@Override
	public int compare(DynamicObject o1, DynamicObject o2) {
		if (billIdProp != null) {
			// Ids compare as text, so bill 10 sorts before bill 9, and a missing id reads as
			// "null".
			int result = String.valueOf(billIdProp.getValueFast(o1)).compareTo(String.valueOf(billIdProp.getValueFast(o2)));
			if (result != 0) {
				return result;
			}
		}
		int result = Integer.compare(seq(entrySeqProp, o1), seq(entrySeqProp, o2));
		if (result != 0) {
			return result;
		}
		return Integer.compare(seq(subEntrySeqProp, o1), seq(subEntrySeqProp, o2));
	}

	private static int seq(DynamicProperty prop, DynamicObject row) {
		Object value = prop == null ? null : prop.getValueFast(row);
		// A missing property or a value that is not a number counts as seq 0, so such rows tie at
		// that level.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
}
