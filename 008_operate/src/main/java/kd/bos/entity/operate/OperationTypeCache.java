/*
 * Loads the platform's operation types on first use from a JSON resource next to this class, then
 * serves them by lower-cased id. getTypes builds the map once, using double-checked locking on the
 * volatile field, and LoadSingle, isEntityOperation and loadAll all read through it. If the
 * resource is missing or unreadable, the error is logged and the empty map that results is cached
 * like any other, so the read is not tried again.
 */
package kd.bos.entity.operate;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.io.IOUtils;

/**
 * The operation types the platform knows, by id, read once from operationtypes.json beside this class.
 */
public class OperationTypeCache {

	private static final Log log = LogFactory.getLog(OperationTypeCache.class);

	private static final String RESOURCE = "operationtypes.json";

	private static volatile Map<String, OperationType> types;

	private OperationTypeCache() {
	}

	/**
	 * The operation type with the given id, or null when there is none.
	 */
	public static OperationType LoadSingle(String typeId) {
		if (typeId == null) {
			return null;
		}
		// Ids match without regard to case, because keys are stored lower-cased, so "Save" and
		// "save" find the same type.
		return getTypes().get(typeId.toLowerCase());
	}

	/**
	 * Whether operations of the type work on entity data (through the operation service).
	 */
	public static boolean isEntityOperation(String typeId) {
		OperationType type = LoadSingle(typeId);
		// An unknown or null id counts as not an entity operation.
		return type != null && type.isEntityOperation();
	}

	/**
	 * All the operation types the platform knows.
	 */
	public static Collection<OperationType> loadAll() {
		return getTypes().values();
	}

	private static Map<String, OperationType> getTypes() {
		if (types == null) {
			synchronized (OperationTypeCache.class) {
				// Checks again because another thread may have loaded the map while this one
				// waited for the lock.
				if (types == null) {
					types = load();
				}
			}
		}
		return types;
	}

	private static Map<String, OperationType> load() {
		Map<String, OperationType> map = new HashMap<>();
		try (InputStream in = OperationTypeCache.class.getResourceAsStream(RESOURCE)) {
			if (in == null) {
				log.error("operation types not found: " + RESOURCE);
				return map;
			}
			JSONArray items = JSONArray.parseArray(IOUtils.toString(in, StandardCharsets.UTF_8));
			for (int i = 0; i < items.size(); i++) {
				JSONObject item = items.getJSONObject(i);
				OperationType type = new OperationType();
				type.setId(item.getString("id"));
				type.setName(new LocaleString(item.getString("name")));
				// Desc is optional; without it the type's desc stays null.
				if (item.getString("desc") != null) {
					type.setDesc(new LocaleString(item.getString("desc")));
				}
				type.setSeq(item.getLongValue("seq"));
				type.setEntityOperation(item.getBooleanValue("entityOperation"));
				type.setFormServiceClass(item.getString("formServiceClass"));
				type.setWebApiClass(item.getString("webApiClass"));
				type.setSettingFormId(item.getString("settingFormId"));
				// A later entry with the same lower-cased id replaces an earlier one.
				map.put(type.getId().toLowerCase(), type);
			}
		} catch (IOException e) {
			log.error("operation types could not be read: " + RESOURCE, e);
		}
		return Collections.unmodifiableMap(map);
	}
}
