// Stand-in for the platform's ShardingConfigProvider: the sharding configs of this node, by table (kept in memory).
package kd.bos.xdb.sharding.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShardingConfigProvider {

	private final Map<String, ShardingConfig> configs = new ConcurrentHashMap<>();

	public ShardingConfig getConfig(String table) {
		return table == null ? null : configs.get(table.toLowerCase());
	}

	public Collection<ShardingConfig> getConfigs() {
		return new ArrayList<>(configs.values());
	}

	public void addConfig(ShardingConfig config) {
		configs.put(config.getTable(), config);
	}

	public void removeConfig(String table) {
		if (table != null) {
			configs.remove(table.toLowerCase());
		}
	}
}
