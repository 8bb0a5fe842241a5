package kd.bos.entity;

/**
 * Puts entity types built in a test into the metadata caches, as if the metadata store had served them.
 */
public class EntityTypeFixture {

	private EntityTypeFixture() {
	}

	public static void register(MainEntityType type) {
		type.setCheckVersionTimeMillis(System.currentTimeMillis());
		EntityMetadataLocalCache.putDataEntityType(type);
	}
}
