// Stand-in for the platform's DataMutex: network-control locks on data objects, kept in this process's memory and
// listed in the table t_mutex_datalock, where the data-lock lists read and delete them.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mutex.impl.IntentLockInfo;

/**
 * A lock is held on a data object of an entity within a mutex group, by an operation of a user:
 * while it is held, another operation of the group may not take the object, nor another user the
 * same operation. A non-strict request of the same user for the same operation succeeds again, and
 * the lock stays until each such request is released.
 * Intent locks mark that someone means to change an object; each has its own key.
 */
public class DataMutex implements Closeable {

	private static final Map<String, Map<String, String>> LOCKS = new ConcurrentHashMap<>();
	private static final Map<String, IntentLockInfo> INTENTS = new ConcurrentHashMap<>();

	private Map<String, String> lockInfo;

	public static DataMutex create() {
		return new DataMutex();
	}

	private static String lockKey(String dataObjId, String groupId, String entityKey) {
		return groupId + "|" + entityKey + "|" + dataObjId;
	}

	/**
	 * Takes the lock; false when another holds it, whose lock is then given by getLockInfo().
	 */
	public synchronized boolean require(String dataObjId, String groupId, String entityKey, String operationKey,
			boolean isStrict) {
		RequestContext rc = RequestContext.get();
		String key = lockKey(dataObjId, groupId, entityKey);
		synchronized (LOCKS) {
			Map<String, String> held = LOCKS.get(key);
			if (held != null && !(!isStrict && String.valueOf(rc.getUserId()).equals(held.get("userid"))
					&& operationKey.equals(held.get("opkey")))) {
				this.lockInfo = held;
				return false;
			}
			if (held != null) {
				held.put("count", String.valueOf(Integer.parseInt(held.get("count")) + 1));
				this.lockInfo = null;
				return true;
			}
			Map<String, String> info = new HashMap<>();
			info.put("dataobjid", dataObjId);
			info.put("groupid", groupId);
			info.put("entitykey", entityKey);
			info.put("opkey", operationKey);
			info.put("userid", String.valueOf(rc.getUserId()));
			info.put("GLOBALSESSION", rc.getGlobalSessionId());
			info.put("client", rc.getClient());
			info.put("lockedTime", String.valueOf(System.currentTimeMillis()));
			info.put("count", "1");
			LOCKS.put(key, info);
			DB.execute(DBRoute.basedata, "INSERT INTO t_mutex_datalock (fid, fentitykey, fobjectid, foperationkey, fgroupid,"
					+ " fuserid, fcreatetime, fclient) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { DB.genLongId("t_mutex_datalock"),
					entityKey, dataObjId, operationKey, groupId, rc.getCurrUserId(), new Date(), rc.getClient() });
			this.lockInfo = null;
			return true;
		}
	}

	/**
	 * Takes each lock of the requests (keys dataObjId, groupId, entityKey, operationKey,
	 * isStrict); the result by data object id.
	 */
	public Map<String, Boolean> batchrequire(List<Map<String, Object>> requires) {
		Map<String, Boolean> result = new HashMap<>();
		for (Map<String, Object> param : requires) {
			String dataObjId = String.valueOf(param.get("dataObjId"));
			boolean strict = !Boolean.FALSE.equals(param.get("isStrict"));
			result.put(dataObjId, require(dataObjId, (String) param.get("groupId"), (String) param.get("entityKey"),
					(String) param.get("operationKey"), strict));
		}
		return result;
	}

	/**
	 * Releases one request of the operation's locks on the object in every group.
	 */
	public boolean release(String dataObjId, String entityKey, String operationKey) {
		return release(dataObjId, entityKey, operationKey, false);
	}

	private boolean release(String dataObjId, String entityKey, String operationKey, boolean all) {
		boolean released = false;
		synchronized (LOCKS) {
			for (Map.Entry<String, Map<String, String>> lock : LOCKS.entrySet()) {
				Map<String, String> info = lock.getValue();
				if (dataObjId.equals(info.get("dataobjid")) && entityKey.equals(info.get("entitykey"))
						&& operationKey.equals(info.get("opkey"))) {
					int count = Integer.parseInt(info.get("count")) - 1;
					info.put("count", String.valueOf(count));
					if (count > 0 && !all) {
						released = true;
					} else if (LOCKS.remove(lock.getKey()) != null) {
						released = true;
						DB.execute(DBRoute.basedata, "DELETE FROM t_mutex_datalock WHERE fentitykey = ? AND fobjectid = ?"
								+ " AND foperationkey = ? AND fgroupid = ?", new Object[] { entityKey, dataObjId, operationKey, info.get("groupid") });
					}
				}
			}
		}
		return released;
	}

	/**
	 * Releases the locks of the requests; the result by data object id.
	 */
	public Map<String, Boolean> batchRelease(List<Map<String, Object>> releases) {
		Map<String, Boolean> result = new HashMap<>();
		for (Map<String, Object> param : releases) {
			String dataObjId = String.valueOf(param.get("dataObjId"));
			result.put(dataObjId, release(dataObjId, (String) param.get("entityKey"), (String) param.get("operationKey")));
		}
		return result;
	}

	/**
	 * Releases the lock whoever holds it.
	 */
	public boolean forcerelease(String dataObjId, String entityKey, String operationKey) {
		return release(dataObjId, entityKey, operationKey, true);
	}

	/**
	 * The lock that made the last request of this mutex fail.
	 */
	public Map<String, String> getLockInfo() {
		return lockInfo;
	}

	/**
	 * The lock held on the object in the group; null when none.
	 */
	public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
		return LOCKS.get(lockKey(dataObjId, groupId, entityKey));
	}

	/**
	 * Locks are kept in memory and need no reloading.
	 */
	public void refreshLocks() {
		// nothing cached apart from the locks themselves
	}

	/**
	 * Takes an intent lock on the object; null when another key holds one.
	 */
	public IntentLockInfo requireIntent(String dataObjId, String entityKey, String timestamp, String intentKey) {
		String key = entityKey + "|" + dataObjId;
		synchronized (INTENTS) {
			IntentLockInfo held = INTENTS.get(key);
			if (held != null && !held.getIntentKey().equals(intentKey)) {
				return null;
			}
			IntentLockInfo info = new IntentLockInfo(entityKey, dataObjId, timestamp, intentKey);
			INTENTS.put(key, info);
			return info;
		}
	}

	public boolean releaseIntent(String entityKey, String dataObjId) {
		return INTENTS.remove(entityKey + "|" + dataObjId) != null;
	}

	/**
	 * Releases the intent lock only when the key holds it.
	 */
	public boolean releaseIntent(String entityKey, String dataObjId, String intentKey) {
		synchronized (INTENTS) {
			IntentLockInfo held = INTENTS.get(entityKey + "|" + dataObjId);
			if (held == null || !held.getIntentKey().equals(intentKey)) {
				return false;
			}
			return INTENTS.remove(entityKey + "|" + dataObjId) != null;
		}
	}

	/**
	 * Releases the intent locks of the objects, given by entity.
	 */
	public void batchReleaseIntent(List<? extends Map<String, Set<String>>> entityObjIds) {
		for (Map<String, Set<String>> entityMap : entityObjIds) {
			for (Map.Entry<String, Set<String>> entity : entityMap.entrySet()) {
				for (String dataObjId : entity.getValue()) {
					releaseIntent(entity.getKey(), dataObjId);
				}
			}
		}
	}

	/**
	 * Whether the key holds an intent lock on the object.
	 */
	public boolean checkIntentExist(String entityKey, String dataObjId, String intentKey) {
		IntentLockInfo held = INTENTS.get(entityKey + "|" + dataObjId);
		return held != null && held.getIntentKey().equals(intentKey);
	}

	@Override
	public void close() throws IOException {
		lockInfo = null;
	}
}
