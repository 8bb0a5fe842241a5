package kd.bos.entity;

import kd.bos.entity.botp.runtime.TableDefine;

/**
 * Puts entity types and table defines built in a test into the metadata caches, as if the metadata
 * store had served them.
 */
public class EntityTypeFixture {

	private EntityTypeFixture() {
	}

	public static void register(MainEntityType type) {
		type.setCheckVersionTimeMillis(System.currentTimeMillis());
		EntityMetadataLocalCache.putDataEntityType(type);
	}

	public static void register(String entityNumber, PermissionControlType type) {
		EntityMetadataLocalCache.putPermissionControlType(entityNumber, type);
	}

	public static LinkSetElement registerTrackerTable(String entityNumber, String trackerTable) {
		LinkSetElement linkSet = new LinkSetElement();
		linkSet.setTrackerTable(trackerTable);
		EntityMetadataLocalCache.putLinkSet(entityNumber, linkSet);
		return linkSet;
	}

	public static void registerMainTable(String entityNumber, long tableId) {
		registerTable(entityNumber, entityNumber, tableId);
	}

	/** The table define of an entity's head (key: the entity number) or of one of its entries. */
	public static void registerTable(String entityNumber, String entityKey, long tableId) {
		TableDefine define = new TableDefine();
		define.setTableId(tableId);
		define.setEntityNumber(entityNumber);
		define.setEntityKey(entityKey);
		EntityMetadataLocalCache.putTableDefine(entityNumber, entityKey, define);
		EntityMetadataLocalCache.putTableDefine(tableId, define);
	}
}
