package kd.bos.entity.operate.webapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Keeps, in this process, the blank bill (with its defaults) the web API save made for an entity, an
 * organisation and a user, so that the next bills of that kind start from a copy of it.
 */
public class ApiServiceLocalCache {

	private static final Map<String, DynamicObject> BLANK_DATA_ENTITIES = new ConcurrentHashMap<>();

	private ApiServiceLocalCache() {
	}

	public static DynamicObject getBlankDataEntity(String entityNumber, String orgId, String userId) {
		return BLANK_DATA_ENTITIES.get(key(entityNumber, orgId, userId));
	}

	public static void putBlankDataEntity(String entityNumber, String orgId, String userId, DynamicObject dataEntity) {
		BLANK_DATA_ENTITIES.put(key(entityNumber, orgId, userId), dataEntity);
	}

	private static String key(String entityNumber, String orgId, String userId) {
		return entityNumber + '|' + orgId + '|' + userId;
	}
}
