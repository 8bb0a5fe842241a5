// Stand-in for the platform's MainTableConfig: the sharding config of a bill's main table.
package kd.bos.xdb.sharding.config;

public class MainTableConfig extends ShardingConfig {

	public MainTableConfig(String name, String table) {
		super(name, table);
	}
}
