// Stand-in for the platform's ShardingConfig: how a table is split over shards (none run here), named and enabled; children tables follow their parent's split.
package kd.bos.xdb.sharding.config;

public abstract class ShardingConfig {

	private final String name;
	private final String table;
	private boolean enabled;
	private String[] shardingFields = new String[0];
	private final ShardingOptions options = new ShardingOptions();

	protected ShardingConfig(String name, String table) {
		this.name = name;
		this.table = table == null ? null : table.toLowerCase();
	}

	/**
	 * The config of a table split with its parent: its rows go where the parent row they refer to
	 * (by fkField) goes.
	 */
	public static ShardingConfig childrenTable(String name, String table, String fkField, String pkField, ShardingConfig parent) {
		return new ChildrenTableConfig(name, table, fkField, pkField, parent, false);
	}

	public static ShardingConfig childrenTable(String name, String table, String fkField, String pkField, ShardingConfig parent,
			boolean isMock) {
		return new ChildrenTableConfig(name, table, fkField, pkField, parent, isMock);
	}

	public String getName() {
		return name;
	}

	/** The table, in lower case. */
	public String getTable() {
		return table;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** The fields whose values decide the shard of a row. */
	public String[] getShardingFields() {
		return shardingFields;
	}

	public void setShardingFields(String[] shardingFields) {
		this.shardingFields = shardingFields;
	}

	public ShardingOptions getOptions() {
		return options;
	}
}
