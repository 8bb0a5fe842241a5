package kd.bos.metadata.billlayout;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cached field settings of the layout schemes of one entity, by scheme id, valid for the
 * version of the entity's metadata they were read with.
 */
public class EntityLayoutSchemeCacheInfos {

	private final String entityNumber;
	private final String entityVersion;
	private final Map<Long, LayoutSchemeFieldPermCacheInfo> schemeCacheInfos = new ConcurrentHashMap<>();

	public EntityLayoutSchemeCacheInfos(String entityNumber, String entityVersion) {
		this.entityNumber = entityNumber;
		this.entityVersion = entityVersion;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public String getEntityVersion() {
		return entityVersion;
	}

	public Map<Long, LayoutSchemeFieldPermCacheInfo> getSchemeCacheInfos() {
		return schemeCacheInfos;
	}
}
