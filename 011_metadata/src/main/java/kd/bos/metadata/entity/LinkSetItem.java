package kd.bos.metadata.entity;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.metadata.entity.commonfield.BigIntField;

/**
 * One entity of a bill whose rows record their source: parentEntityId names it (the bill head or
 * an entry), and its link rows, keyed linkEntityKey, are stored in tableName.
 */
public class LinkSetItem {

	private String id;
	private String parentEntityId;
	private String linkEntityKey;
	private String tableName;

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		if (StringUtils.isBlank(id)) {
			id = Uuid16.create().toString();
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getParentEntityId() {
		return parentEntityId;
	}

	public void setParentEntityId(String parentEntityId) {
		this.parentEntityId = parentEntityId;
	}

	@SimplePropertyAttribute
	public String getLinkEntityKey() {
		return linkEntityKey;
	}

	public void setLinkEntityKey(String linkEntityKey) {
		this.linkEntityKey = linkEntityKey;
	}

	@SimplePropertyAttribute
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * The link entry below the linked entity of entityMetadata, with its source table, bill and row
	 * id columns; null when the item names no table or no entity of that metadata.
	 */
	public LinkEntryEntity createLinkEntryEntity(EntityMetadata entityMetadata) {
		if (StringUtils.isBlank(tableName) || entityMetadata.getItemById(parentEntityId) == null) {
			return null;
		}
		LinkEntryEntity entry = new LinkEntryEntity();
		entry.setId(getId());
		entry.setKey(linkEntityKey);
		entry.setName(new LocaleString(linkEntityKey));
		entry.setParentId(parentEntityId);
		entry.setTableName(tableName);
		entry.setEntryPkFieldName("FLinkId");
		entry.setEntityMetadata(entityMetadata);
		addIdFields(entry.getItems(), entry.getId(), entityMetadata, "FS");
		return entry;
	}

	/**
	 * Adds the table, bill and row id columns (prefix + TableId, BillId, Id) to items.
	 */
	static void addIdFields(List<EntityItem<?>> items, String parentId, EntityMetadata entityMetadata, String prefix) {
		for (String column : new String[] { "TableId", "BillId", "Id" }) {
			BigIntField field = new BigIntField();
			field.setId(Uuid16.create().toString());
			field.setKey((prefix + column).toLowerCase());
			field.setName(new LocaleString(prefix + column));
			field.setFieldName(prefix + column);
			field.setParentId(parentId);
			field.setEntityMetadata(entityMetadata);
			items.add(field);
		}
	}
}
