// Stand-in for the platform's DBShardingRuntime: which tables this node may read and write while sharding configs change (kept in memory).
package kd.bos.db.sharding;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DBShardingRuntime {

	private static final DBShardingRuntime INSTANCE = new DBShardingRuntime();

	private final Map<String, boolean[]> tableRW = new ConcurrentHashMap<>();

	public static DBShardingRuntime get() {
		return INSTANCE;
	}

	public void setTableRWAtCurrentNode(boolean read, boolean write, String tableName) {
		tableRW.put(tableName.toLowerCase(), new boolean[] { read, write });
	}

	public boolean isTableReadable(String tableName) {
		boolean[] rw = tableRW.get(tableName.toLowerCase());
		return rw == null || rw[0];
	}

	public boolean isTableWritable(String tableName) {
		boolean[] rw = tableRW.get(tableName.toLowerCase());
		return rw == null || rw[1];
	}
}
