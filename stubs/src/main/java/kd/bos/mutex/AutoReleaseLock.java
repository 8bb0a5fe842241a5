// Stand-in for the platform's AutoReleaseLock: remembers the network-control locks each session took, in this process's memory, so that they are released when the session ends.
package kd.bos.mutex;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class AutoReleaseLock {

	private static final String SEPARATOR = "\u0001";

	private static final Map<String, Set<String>> SESSION_LOCKS = new ConcurrentHashMap<>();

	public static AutoReleaseLock create() {
		return new AutoReleaseLock();
	}

	private static String lockKey(String dataObjId, String entityKey, String operationKey) {
		return dataObjId + SEPARATOR + entityKey + SEPARATOR + operationKey;
	}

	private static String currentSession() {
		String sessionId = RequestContext.get().getGlobalSessionId();
		return sessionId == null ? "" : sessionId;
	}

	/**
	 * Releases the lock when the current session ends.
	 */
	public void register(String dataObjId, String entityKey, String operationKey) {
		SESSION_LOCKS.computeIfAbsent(currentSession(), session -> ConcurrentHashMap.newKeySet())
				.add(lockKey(dataObjId, entityKey, operationKey));
	}

	/**
	 * The lock was released already; the session's end need not release it.
	 */
	public void unRegister(String dataObjId, String entityKey, String operationKey) {
		Set<String> locks = SESSION_LOCKS.get(currentSession());
		if (locks != null) {
			locks.remove(lockKey(dataObjId, entityKey, operationKey));
		}
	}

	/**
	 * Releases the locks the ended session still holds.
	 */
	public void clearLoseLock(String sessionId) {
		Set<String> locks = SESSION_LOCKS.remove(sessionId == null ? "" : sessionId);
		if (locks == null) {
			return;
		}
		try (DataMutex dataMutex = DataMutex.create()) {
			for (String lock : locks) {
				String[] parts = lock.split(SEPARATOR, 3);
				dataMutex.release(parts[0], parts[1], parts[2]);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
