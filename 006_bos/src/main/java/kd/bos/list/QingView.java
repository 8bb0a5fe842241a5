package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

/**
 * The columns a list offers to the analysis (Qing) tool, kept in the list's runtime metadata for
 * the entity listed.
 */
public class QingView extends Container {

	private String entityId;

	@SimplePropertyAttribute
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/**
	 * The query fields the columns show, in their order.
	 */
	public List<ListField> getListFields() {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
		Map<String, ListField> fieldSet = new LinkedHashMap<>();
		for (Control item : getItems()) {
			if (item instanceof IListColumn) {
				((IListColumn) item).addFieldSet(fieldSet, entityType, false, true, false);
			}
		}
		return new ArrayList<>(fieldSet.values());
	}
}
