// Stand-in for the platform's DataEntitySerializer: writes data entities (rows or beans) as JSON by their type's properties, and reads them back.
package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

/**
 * An entity is a JSON object of its properties by name ("_Type_" names its type when asked for,
 * "_State_" holds a row's state); nested entities are objects, collections arrays.
 */
public class DataEntitySerializer {
	private static final String TYPE = "_Type_";
	private static final String STATE = "_State_";
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true);

	private DataEntitySerializer() {
	}

	public static String serializerToString(Object dataEntity, DataEntitySerializerOption option) {
		return write(toMap(dataEntity, option == null ? new DataEntitySerializerOption() : option));
	}

	/** One JSON text per row. */
	public static String[] serializerToListString(IDataEntityType dt, Collection<?> rows, DataEntitySerializerOption option) {
		DataEntitySerializerOption opt = option == null ? new DataEntitySerializerOption() : option;
		String[] result = new String[rows.size()];
		int i = 0;
		for (Object row : rows) {
			result[i++] = write(toMap(row, opt));
		}
		return result;
	}

	public static Object deSerializerFromString(String json, IDataEntityType dt) {
		return deSerializerFromString(json, dt, new DataEntityDeserializerOption());
	}

	public static Object deSerializerFromString(String json, IDataEntityType dt, DataEntityDeserializerOption option) {
		return fromMap(read(json), dt, option == null ? new DataEntityDeserializerOption() : option);
	}

	public static DynamicObject deserializerFromListString(IDataEntityType dt, String row, DataEntityDeserializerOption option) {
		return (DynamicObject) deSerializerFromString(row, dt, option);
	}

	/** Reads each row and adds it to rows. */
	public static void deserializerFromListString(List<DynamicObject> rows, IDataEntityType dt, String[] texts,
			DataEntityDeserializerOption option) {
		for (String text : texts) {
			if (text != null) {
				rows.add(deserializerFromListString(dt, text, option));
			}
		}
	}

	// ---- writing

	private static Map<String, Object> toMap(Object entity, DataEntitySerializerOption option) {
		IDataEntityType dt = OrmUtils.getDataEntityType(entity);
		Map<String, Object> map = new LinkedHashMap<>();
		if (option.isIncludeType()) {
			map.put(TYPE, dt.getName());
		}
		IDataEntityBinder binder = option.getDataEntityBinder();
		for (IDataEntityProperty p : dt.getProperties()) {
			if (!binder.isSerializProperty(p, option)) {
				continue;
			}
			Object value = p.getValue(entity);
			if (value == null) {
				continue;
			}
			if (p instanceof ICollectionProperty) {
				List<Object> items = new ArrayList<>();
				for (Object item : (Collection<?>) value) {
					items.add(item == null ? null : toMap(item, option));
				}
				map.put(p.getName(), items);
			} else if (p instanceof IComplexProperty) {
				map.put(p.getName(), toMap(value, option));
			} else {
				map.put(p.getName(), DcSerializer.toTreeValue(value));
			}
		}
		if (option.isIncludeDataEntityState() && entity instanceof DynamicObject) {
			DataEntityState state = ((DynamicObject) entity).getDataEntityState();
			Map<String, Object> s = new LinkedHashMap<>();
			s.put("fromDatabase", state.getFromDatabase());
			s.put("bizChanged", state.getBizChangedOrdinals());
			s.put("pushChanged", state.isPushChanged());
			map.put(STATE, s);
		}
		return map;
	}

	private static String write(Map<String, Object> map) {
		try {
			return MAPPER.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			throw new OrmException("Serialize.JsonException", e.getMessage(), e);
		}
	}

	// ---- reading

	private static Map<String, Object> read(String json) {
		try {
			return MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {
			});
		} catch (IOException e) {
			throw new OrmException("Deserialize.JsonException", e.getMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Object fromMap(Map<String, Object> map, IDataEntityType dt, DataEntityDeserializerOption option) {
		Object entity = dt.createInstance();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			IDataEntityProperty p = dt.getProperties().get(e.getKey());
			Object raw = e.getValue();
			if (p == null || raw == null) {
				continue;
			}
			if (p instanceof ICollectionProperty) {
				Collection<Object> items = (Collection<Object>) p.getValue(entity);
				if (items == null) {
					if (p.isReadOnly()) {
						continue;
					}
					p.setValue(entity, new ArrayList<>());
					items = (Collection<Object>) p.getValue(entity);
				}
				IDataEntityType itemType = ((ICollectionProperty) p).getItemType();
				for (Object item : (List<Object>) raw) {
					items.add(item instanceof Map ? fromMap((Map<String, Object>) item, itemType, option) : null);
				}
			} else if (p instanceof IComplexProperty) {
				if (raw instanceof Map && !p.isReadOnly()) {
					p.setValueFast(entity, fromMap((Map<String, Object>) raw, ((IComplexProperty) p).getComplexType(), option));
				}
			} else if (!p.isReadOnly()) {
				Class<?> type = p.getPropertyType();
				Object value;
				if (raw instanceof Map && (type == null || ILocaleValue.class.isAssignableFrom(type) || type == Object.class)) {
					value = OrmLocaleValue.fromMap((Map<String, ?>) raw);
				} else {
					value = DcSerializer.convert(raw, type);
				}
				if (value != DcSerializer.SKIP) {
					p.setValueFast(entity, value);
				}
			}
		}
		Object state = map.get(STATE);
		if (option.isIncludeDataEntityState() && entity instanceof DynamicObject && state instanceof Map) {
			DataEntityState s = ((DynamicObject) entity).getDataEntityState();
			s.setFromDatabase(Boolean.TRUE.equals(((Map<?, ?>) state).get("fromDatabase")));
			s.setPushChanged(Boolean.TRUE.equals(((Map<?, ?>) state).get("pushChanged")));
			Object changed = ((Map<?, ?>) state).get("bizChanged");
			if (changed instanceof List) {
				for (Object ordinal : (List<?>) changed) {
					s.setBizChanged(((Number) ordinal).intValue(), true);
				}
			}
		}
		return entity;
	}
}
