// Stand-in for the platform's FlexValueFormatUtils: the display values of the flex field of one row, for lists, analysis and reports.
package kd.bos.form.flex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.field.format.FieldFormatContext;
import kd.bos.form.field.format.FlexValueFormatter;

public class FlexValueFormatUtils {

	private FlexValueFormatUtils() {
	}

	/** The flex values of the row as a list formatter gives them: one map (k, v, alias) a flex property. */
	public static Object getListDisplayValue(DynamicObject row, FlexProp flexProp, String basePropKey) {
		DynamicObjectCollection page = new DynamicObjectCollection(row.getDynamicObjectType(), null);
		page.add(row);
		List<AbstractColumnDesc> cols = Collections.singletonList(
				new FlexColumnDesc(flexProp.getName(), flexProp, flexProp, basePropKey));
		FieldFormatContext context = new FieldFormatContext(row.getDynamicObjectType().getName(), cols, page);
		context.setPerPageSize(1);
		return new FlexValueFormatter(context, flexProp.getName()).getListDisplayValue(row, flexProp, basePropKey);
	}

	/** The flex values of the row as one text, "alias:value" a flex property, joined by ";". */
	@SuppressWarnings("unchecked")
	public static Object getQingValue(DynamicObject row, FlexProp flexProp, String basePropKey) {
		Object values = getListDisplayValue(row, flexProp, basePropKey);
		if (!(values instanceof List)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object item : (List<Object>) values) {
			Map<String, Object> value = (Map<String, Object>) item;
			if (value.get("v") == null || "".equals(value.get("v"))) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(value.get("alias")).append(':').append(value.get("v"));
		}
		return sb.toString();
	}

	/**
	 * The flex values of a report row as one text, "caption:value" for each of the properties that
	 * has a value, joined by ";"; a basedata value shows its display property.
	 */
	public static Object getReportDisplayValue(DynamicObject row, FlexProp flexProp, List<IDataEntityProperty> properties,
			Map<String, String> valueMap) {
		List<String> parts = new ArrayList<>();
		for (IDataEntityProperty prop : properties) {
			String name = prop.getName();
			String key = name.contains("__") ? name.substring(name.indexOf("__") + 2) : name;
			Object value = valueMap == null ? null : valueMap.get(key);
			if (value == null) {
				continue;
			}
			if (prop instanceof BasedataProp) {
				BasedataProp baseProp = (BasedataProp) prop;
				DynamicObjectType type = (DynamicObjectType) baseProp.getComplexType();
				Object pk = type.getPrimaryKey().getPropertyType() == Long.class || type.getPrimaryKey().getPropertyType() == long.class
						? Long.valueOf(String.valueOf(value)) : value;
				DynamicObject data = BusinessDataReader.loadFromCache(new Object[] { pk }, type).get(pk);
				String displayProp = baseProp.getDisplayProp() == null ? "name" : baseProp.getDisplayProp();
				value = data == null ? value : data.get(displayProp);
			}
			parts.add(String.format("%s:%s", prop.getDisplayName(), value));
		}
		return String.join(";", parts);
	}
}
