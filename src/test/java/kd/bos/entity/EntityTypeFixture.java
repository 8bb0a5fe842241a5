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

	public static void registerMainTable(String entityNumber, long tableId) {
		TableDefine define = new TableDefine();
		define.setTableId(tableId);
		define.setEntityNumber(entityNumber);
		define.setEntityKey(entityNumber);
		EntityMetadataLocalCache.putTableDefine(entityNumber, entityNumber, define);
		EntityMetadataLocalCache.putTableDefine(tableId, define);
	}
}
