// Stand-in for the platform's ParamConvert: groups stored organisation parameters by organisation and item, and resolves the value that takes effect for an organisation through its superiors' locks and values.
package kd.bos.entity.param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class ParamConvert {

	private ParamConvert() {
	}

	/** The parameter items of a parameter form: the fields of its main entity. */
	public static List<String> getParamItems(String formId) {
		if (StringUtils.isBlank(formId)) {
			return new ArrayList<>();
		}
		MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
		return new ArrayList<>(type.getFields().keySet());
	}

	/**
	 * Rows by organisation and item. Each stored parameter is a map with "orgId", "data" (the parameter
	 * object, or a map of values) and "lockfields" (JSON of item to lock flag).
	 */
	@SuppressWarnings("unchecked")
	public static Map<ParamKey, ParamRow> getParamRows(List<Map<String, Object>> orgParams, List<String> paramItems) {
		Map<ParamKey, ParamRow> rows = new HashMap<>();
		if (orgParams == null) {
			return rows;
		}
		for (Map<String, Object> orgParam : orgParams) {
			long orgId = toLong(orgParam.get("orgId"));
			Object data = orgParam.get("data");
			Object lockText = orgParam.get("lockfields");
			Map<String, Object> locks = lockText == null || StringUtils.isBlank(lockText.toString()) ? new HashMap<>()
					: SerializationUtils.fromJsonString(lockText.toString(), Map.class);
			for (String item : paramItems) {
				Object value;
				if (data instanceof DynamicObject) {
					DynamicObject obj = (DynamicObject) data;
					if (!obj.containsProperty(item)) {
						continue;
					}
					value = obj.get(item);
				} else if (data instanceof Map) {
					Map<String, Object> values = (Map<String, Object>) data;
					if (!values.containsKey(item)) {
						continue;
					}
					value = values.get(item);
				} else {
					continue;
				}
				rows.put(new ParamKey(orgId, item), new ParamRow(value, Boolean.TRUE.equals(locks.get(item))));
			}
		}
		return rows;
	}

	/**
	 * The value of an item for an organisation. The highest superior that locked the item gives the
	 * value; otherwise the organisation's own row, or else that of its nearest superior. Superiors come
	 * from the "id" and "parentid" entries of orgs. Null when no organisation on the way holds the item.
	 */
	public static ParamCell getParamValue(Map<ParamKey, ParamRow> rows, long orgId, String param,
			List<Map<String, Object>> orgs) {
		List<Long> chain = getChain(orgId, orgs);
		for (int i = chain.size() - 1; i >= 0; i--) {
			ParamKey key = new ParamKey(chain.get(i), param);
			ParamRow row = rows.get(key);
			if (row != null && row.isLock()) {
				return new ParamCell(key, row.getValue(), true, chain.get(i) == orgId);
			}
		}
		for (Long id : chain) {
			ParamKey key = new ParamKey(id, param);
			ParamRow row = rows.get(key);
			if (row != null) {
				return new ParamCell(key, row.getValue(), false, false);
			}
		}
		return null;
	}

	/** The organisation followed by its superiors, nearest first. */
	private static List<Long> getChain(long orgId, List<Map<String, Object>> orgs) {
		Map<Long, Long> parents = new HashMap<>();
		if (orgs != null) {
			for (Map<String, Object> org : orgs) {
				parents.put(toLong(org.get("id")), toLong(org.get("parentid")));
			}
		}
		List<Long> chain = new ArrayList<>();
		Set<Long> seen = new HashSet<>();
		Long current = orgId;
		while (current != null && current != 0 && seen.add(current)) {
			chain.add(current);
			current = parents.get(current);
		}
		return chain;
	}

	private static long toLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value == null || StringUtils.isBlank(value.toString()) ? 0L : Long.parseLong(value.toString().trim());
	}
}
