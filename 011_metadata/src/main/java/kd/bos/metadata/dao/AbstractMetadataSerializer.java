package kd.bos.metadata.dao;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DcxmlSerializer;

/**
 * Turns metadata into its stored text and back: XML for the design rows, maps (JSON) for the
 * designer. Values equal to those of a base metadata are left out, so the text of a metadata that
 * inherits holds only what differs from its parent.
 */
public abstract class AbstractMetadataSerializer {

	private final DcBinder binder;

	protected AbstractMetadataSerializer(DcBinder binder) {
		this.binder = binder;
	}

	public DcBinder getBinder() {
		return binder;
	}

	/**
	 * The XML of what metadata holds beyond baseMetadata (null for all of it); with onlyLocaleValue
	 * only the texts in the binder's current language.
	 */
	public String buildDiffXml(Object metadata, Object baseMetadata, boolean onlyLocaleValue) {
		DcxmlSerializer serializer = new DcxmlSerializer(binder);
		serializer.setOnlyLocaleVale(onlyLocaleValue);
		return serializer.serializeToString(metadata, baseMetadata);
	}

	/**
	 * Applies xml onto baseMetadata (a new object when null) and returns the result.
	 */
	public Object deserializeFromXml(String xml, Object baseMetadata) {
		DcxmlSerializer serializer = new DcxmlSerializer(binder);
		return serializer.deserializeFromString(xml, baseMetadata);
	}

	public Map<String, Object> serializeToMap(Object metadata) {
		return serializeToMap(metadata, null);
	}

	public Map<String, Object> serializeToMap(Object metadata, Object baseMetadata) {
		DcJsonSerializer serializer = new DcJsonSerializer(binder);
		return serializer.serializeToMap(metadata, baseMetadata);
	}

	public Object deserializeFromMap(Map<String, Object> map, Object baseMetadata) {
		DcJsonSerializer serializer = new DcJsonSerializer(binder);
		return serializer.deserializeFromMap(withoutEntityName(map), baseMetadata);
	}

	/**
	 * An entity's name is that of its root entity, the first of its items, as the designer's property
	 * editor leaves it: the entity's own name in the map, which would be read over the root's, is left out.
	 */
	private static Map<String, Object> withoutEntityName(Map<String, Object> map) {
		Object items = map.get("Items");
		if (!"EntityMetadata".equals(map.get("_Type_")) || !(items instanceof List) || ((List<?>) items).isEmpty()
				|| !(((List<?>) items).get(0) instanceof Map) || !((Map<?, ?>) ((List<?>) items).get(0)).containsKey("Name")) {
			return map;
		}
		Map<String, Object> rest = new LinkedHashMap<>(map);
		rest.remove("Name");
		return rest;
	}
}
