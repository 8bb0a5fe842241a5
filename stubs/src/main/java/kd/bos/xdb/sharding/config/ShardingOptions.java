// Stand-in for the platform's sharding options: the names of the fast indexes kept for a split table.
package kd.bos.xdb.sharding.config;

import java.util.LinkedHashSet;
import java.util.Set;

public class ShardingOptions {

	private final Set<String> indexNameSet = new LinkedHashSet<>();

	public Set<String> getIndexNameSet() {
		return indexNameSet;
	}
}
