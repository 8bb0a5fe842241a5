// Stand-in for the platform's DBShardingConfigNotifier: tells the nodes to reload an entity's sharding config; with one node and configs in memory there is nothing to reload, so it only logs.
package kd.bos.db.sharding.configchanged;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DBShardingConfigNotifier {

	private static final Log log = LogFactory.getLog(DBShardingConfigNotifier.class);

	private DBShardingConfigNotifier() {
	}

	public static void fireReloadShardingConfig(String entityName) {
		log.info("sharding config of " + entityName + " changed");
	}
}
