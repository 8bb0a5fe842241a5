/*
 * Joins the non-blank texts of the distinct source rows with commas.
 */
package kd.bos.service.botp.convert.unionmode;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 汇总模式--连接：不同的非空文本，以逗号分隔
 */
public class GetJoinValue extends AbstractUnionMode {

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows) {
		// The linked set drops repeated texts and keeps first-seen order, e.g. values A, B, A give
		// "A,B".
		Set<String> texts = new LinkedHashSet<>();
		for (Object value : getDistinctValues(fldProperties, sourceRows)) {
			if (value != null && StringUtils.isNotBlank(value.toString())) {
				texts.add(value.toString());
			}
		}
		return StringUtils.join(texts.toArray(), ",");
	}
}
