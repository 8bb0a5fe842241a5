// Stand-in for the platform's XDBConfig: the settings of the sharding layer; its config provider lives as long as the program.
package kd.bos.xdb;

import kd.bos.xdb.sharding.config.ShardingConfigProvider;

public class XDBConfig {

	private static final ShardingConfigProvider PROVIDER = new ShardingConfigProvider();

	private XDBConfig() {
	}

	public static ShardingConfigProvider getShardingConfigProvider() {
		return PROVIDER;
	}
}
