/*
 * Turns data packages into JSON through a Jackson mapper that sorts map entries by key and writes
 * beans without properties as {}. When reading, the mapper ignores unknown properties, and null or
 * blank input gives null. Before writing, toPlain turns a top-level DynamicObject into a map of
 * property name to value. Entry collections are expanded row by row, while any other referenced
 * DynamicObject becomes just its primary key. For example, a bill with an org of id 100 and two
 * entry rows gives {"entryentity":[{…},{…}],"org":100}. Any mapper failure is rethrown as
 * IllegalArgumentException.
 */
package kd.bos.ca;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 电子签名的JSON序列化：数据包按属性取值（引用的资料取主键），映射按键排序，
 * 同样的数据总是得到同样的文本，可作签名原文。
 */
public class CASerializeUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private CASerializeUtils() {
	}

	public static String toJsonString(Object obj) {
		try {
			return MAPPER.writeValueAsString(toPlain(obj, true));
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static <T> T fromJsonString(String json, Class<T> type) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			return MAPPER.readValue(json, type);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** 数据包转为属性值映射；映射中的值和 top 为 false 时（被引用的资料）只取主键 */
	private static Object toPlain(Object value, boolean top) {
		if (value instanceof DynamicObject) {
			DynamicObject obj = (DynamicObject) value;
			if (!top) {
				return obj.getPkValue();
			}
			Map<String, Object> map = new LinkedHashMap<>();
			for (IDataEntityProperty prop : obj.getDataEntityType().getProperties()) {
				Object propValue = obj.get(prop);
				// Only a DynamicObjectCollection value is expanded in full; a plain DynamicObject
				// property goes in with top false and so becomes its key.
				map.put(prop.getName(), propValue instanceof DynamicObjectCollection ? toPlain(propValue, true)
						: toPlain(propValue, false));
			}
			return map;
		} else if (value instanceof Collection) {
			List<Object> list = new ArrayList<>();
			for (Object item : (Collection<?>) value) {
				// Items of an entry collection, or of any collection at the top, are expanded;
				// items of other nested collections reduce to keys.
				list.add(toPlain(item, value instanceof DynamicObjectCollection || top));
			}
			return list;
		} else if (value instanceof Map) {
			Map<Object, Object> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// Map values are always converted with top false, so a DynamicObject stored as a
				// map value becomes its key.
				map.put(entry.getKey(), toPlain(entry.getValue(), false));
			}
			return map;
		}
		return value;
	}
}
