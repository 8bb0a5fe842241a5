// Stand-in for the platform's ShardingHinter: tables are never split into shards on the embedded database, so there is no hint to give.
package kd.bos.orm.dataentity;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.xdb.hint.ShardingHintContext;

public class ShardingHinter {

	private ShardingHinter() {
	}

	public static boolean isSharding(String tableName) {
		return false;
	}

	/** The hint that routes queries of the entity's keys to their shard; null as no table is sharded. */
	public static ShardingHintContext tryHint(IDataEntityType type, Object[] pks) {
		return null;
	}
}
