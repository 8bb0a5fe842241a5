/*
 * Holds a mixed list of design rows and picks them out by runtime class. For the form and entity
 * rows it takes the first match, and for their language rows it takes every match. toJsonString
 * gathers the four groups into an ordered map and serializes it.
 */
package kd.bos.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;

/**
 * The design rows of a form as its XML is edited: the form row, the entity row and their language
 * rows.
 */
public class DesignerMetas {

	private List<AbstractDesignMeta> items = new ArrayList<>();

	public List<AbstractDesignMeta> getItems() {
		return items;
	}

	public void setItems(List<AbstractDesignMeta> items) {
		this.items = items;
	}

	public DesignFormMeta getDesignFormMeta() {
		return first(DesignFormMeta.class);
	}

	public List<DesignFormMetaL> getDesignFormMetaL() {
		return all(DesignFormMetaL.class);
	}

	public DesignEntityMeta getDesignEntityMeta() {
		return first(DesignEntityMeta.class);
	}

	public List<DesignEntityMetaL> getDesignEntityMetaL() {
		return all(DesignEntityMetaL.class);
	}

	private <T extends AbstractDesignMeta> T first(Class<T> type) {
		List<T> rows = all(type);
		// Returns null when no row of the type exists; when several exist, the first in list order
		// wins.
		return rows.isEmpty() ? null : rows.get(0);
	}

	private <T extends AbstractDesignMeta> List<T> all(Class<T> type) {
		List<T> rows = new ArrayList<>();
		for (AbstractDesignMeta item : items) {
			// isInstance also matches subclasses of the requested type, and the rows keep their
			// list order.
			if (type.isInstance(item)) {
				rows.add(type.cast(item));
			}
		}
		return rows;
	}

	/** The rows as JSON, by kind: designFormMeta, designFormMetaL, designEntityMeta, designEntityMetaL. */
	public String toJsonString() {
		// LinkedHashMap keeps the four keys in this fixed order. A missing form or entity row is
		// put as a null value, and missing language rows as an empty list.
		Map<String, Object> map = new LinkedHashMap<>(4);
		map.put("designFormMeta", getDesignFormMeta());
		map.put("designFormMetaL", getDesignFormMetaL());
		map.put("designEntityMeta", getDesignEntityMeta());
		map.put("designEntityMetaL", getDesignEntityMetaL());
		return SerializationUtils.toJsonString(map);
	}
}
