package kd.bos.metadata;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Base of every design element of a metadata (entity items, controls): an id, a key, a name and the
 * id of the element it belongs to.
 */
public abstract class AbstractElement implements IInheritFlag {

	private String id;
	private String key;
	private LocaleString name;
	private String parentId;
	private boolean inherit;

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@Override
	public boolean isInherit() {
		return inherit;
	}

	@Override
	public void setInherit(boolean inherit) {
		this.inherit = inherit;
	}

	/**
	 * Replaces the ids this element holds by the ones mapped in idMap (old id to new id); ids not
	 * in the map stay.
	 */
	public void resetItemId(Map<String, String> idMap) {
		String newId = idMap.get(id);
		if (newId != null) {
			id = newId;
		}
		String newParentId = idMap.get(parentId);
		if (newParentId != null) {
			parentId = newParentId;
		}
	}
}
