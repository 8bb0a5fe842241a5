// Stand-in for the platform's ShardConfigRepository: the shard configs of entities, by entity number (kept in memory; none is made here as no sharding runs).
package kd.bos.xdb.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.xdb.entity.ShardConfigEntity;

public class ShardConfigRepository {

	private static final ShardConfigRepository INSTANCE = new ShardConfigRepository();

	private final Map<String, ShardConfigEntity> configs = new ConcurrentHashMap<>();

	public static ShardConfigRepository get() {
		return INSTANCE;
	}

	/** The config of the entity, or null when it has none. */
	public ShardConfigEntity loadConfig(String entityNumber) {
		return entityNumber == null ? null : configs.get(entityNumber);
	}

	public void saveConfig(ShardConfigEntity config) {
		configs.put(config.getEntityNumber(), config);
	}
}
