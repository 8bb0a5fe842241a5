// Stand-in for the platform's FilterValueConvertHelper: turns a value a web API request gives into the type of a property.
package kd.bos.service.webapi.query.g.convert;

import org.apache.commons.beanutils.ConvertUtils;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FilterValueConvertHelper {

	private FilterValueConvertHelper() {
	}

	public static Object getConvertResult(DynamicProperty prop, Object value) {
		if (value == null || prop.getPropertyType() == null || prop.getPropertyType().isInstance(value)) {
			return value;
		}
		return ConvertUtils.convert(String.valueOf(value), prop.getPropertyType());
	}
}
