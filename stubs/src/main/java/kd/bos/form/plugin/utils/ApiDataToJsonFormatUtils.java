// Stand-in for the platform's ApiDataToJsonFormatUtils: turns the parameter rows of an API (a tree by id and pid) into a sample JSON text, indented with tabs.
package kd.bos.form.plugin.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ApiDataToJsonFormatUtils {

	private static final String ARRAY = "Array";

	private ApiDataToJsonFormatUtils() {
	}

	/**
	 * The rows whose pid is blank or 0 are the top members; a row's children are its members, and
	 * an Array row holds one element, made of its children or else its example.
	 */
	public static String getJsonFormatData(DynamicObjectCollection rows, String typeKey, String nameKey,
			String exampleKey) {
		Map<String, Object> json = members(rows, 0L, typeKey, nameKey, exampleKey);
		return JSON.toJSONString(json, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue);
	}

	private static Map<String, Object> members(DynamicObjectCollection rows, long parentId, String typeKey,
			String nameKey, String exampleKey) {
		Map<String, Object> json = new LinkedHashMap<>();
		for (DynamicObject row : rows) {
			if (pid(row) != parentId) {
				continue;
			}
			Object pk = row.getPkValue();
			long id = pk instanceof Number ? ((Number) pk).longValue() : 0L;
			boolean hasChildren = id != 0L && hasChildren(rows, id);
			Object value = hasChildren ? members(rows, id, typeKey, nameKey, exampleKey) : row.get(exampleKey);
			if (ARRAY.equalsIgnoreCase(row.getString(typeKey))) {
				List<Object> array = new ArrayList<>(1);
				if (value != null) {
					array.add(value);
				}
				value = array;
			}
			json.put(row.getString(nameKey), value);
		}
		return json;
	}

	private static boolean hasChildren(DynamicObjectCollection rows, long id) {
		for (DynamicObject row : rows) {
			if (pid(row) == id) {
				return true;
			}
		}
		return false;
	}

	private static long pid(DynamicObject row) {
		Object pid = row.getDataEntityType().getProperties().containsKey("pid") ? row.get("pid") : null;
		if (pid instanceof Number) {
			return ((Number) pid).longValue();
		}
		return pid == null || pid.toString().trim().isEmpty() ? 0L : Long.parseLong(pid.toString().trim());
	}
}
