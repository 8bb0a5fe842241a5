// Stand-in for the platform's ShardingHintContext: a sharding hint held for this thread while set; no table is sharded here.
package kd.bos.xdb.hint;

import java.util.Arrays;

public class ShardingHintContext implements AutoCloseable {

	private static final ThreadLocal<ShardingHintContext> current = new ThreadLocal<>();

	private final String tableName;
	private final HintCondition[] conditions;
	private ShardingHintContext previous;
	private boolean set;

	public ShardingHintContext(String tableName, HintCondition... conditions) {
		this.tableName = tableName;
		this.conditions = conditions;
	}

	public static ShardingHintContext createAndSet(String tableName, HintCondition... conditions) {
		ShardingHintContext ctx = new ShardingHintContext(tableName, conditions);
		ctx.set();
		return ctx;
	}

	/** Makes this hint the thread's own until close. */
	public void set() {
		if (!set) {
			previous = current.get();
			current.set(this);
			set = true;
		}
	}

	@Override
	public void close() {
		if (set) {
			if (previous == null) {
				current.remove();
			} else {
				current.set(previous);
			}
			set = false;
		}
	}

	@Override
	public String toString() {
		return tableName + " " + Arrays.toString(conditions);
	}
}
