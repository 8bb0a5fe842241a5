// Stand-in for the platform's ChildrenTableConfig: the sharding config of a table split with its parent, and what kind of related table it is.
package kd.bos.xdb.sharding.config;

public class ChildrenTableConfig extends ShardingConfig {

	private final ShardingConfig parent;
	private final String fkField;
	private final String pkField;
	private final boolean mock;
	private String kind = "child";

	ChildrenTableConfig(String name, String table, String fkField, String pkField, ShardingConfig parent, boolean mock) {
		super(name, table);
		this.parent = parent;
		this.fkField = fkField;
		this.pkField = pkField;
		this.mock = mock;
	}

	public ShardingConfig getParent() {
		return parent;
	}

	public String getFkField() {
		return fkField;
	}

	public String getPkField() {
		return pkField;
	}

	public boolean isMock() {
		return mock;
	}

	/** "child", "group" (many-to-many), "lk" (link), "tc" (tracker) or "wb" (write-back snapshot). */
	public String getKind() {
		return kind;
	}

	public void setGroupTableConfig() {
		kind = "group";
	}

	public void setLkTableConfig() {
		kind = "lk";
	}

	public void setTcTableConfig() {
		kind = "tc";
	}

	public void setWbTableConfig() {
		kind = "wb";
	}
}
