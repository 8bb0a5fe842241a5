package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * The runtime metadata of entities, as EntityMetadataCache holds it.
 */
public class MetadataServiceHelper {

	private MetadataServiceHelper() {
	}

	/** The entity type of that number. */
	public static MainEntityType getDataEntityType(String entityNumber) {
		return EntityMetadataCache.getDataEntityType(entityNumber);
	}
}
