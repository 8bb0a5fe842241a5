// Stand-in for the platform's NotificationClientCache: the notifications pending for each user, kept in memory by notification id.
package kd.bos.notification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationClientCache {

	private static final Map<String, Map<String, NotificationFormInfo>> CACHE = new ConcurrentHashMap<>();

	private NotificationClientCache() {
	}

	public static void putNotificationFormInfo(String userId, String notificationId, NotificationFormInfo info) {
		Map<String, NotificationFormInfo> infos = CACHE.computeIfAbsent(userId, k -> new LinkedHashMap<>());
		synchronized (infos) {
			infos.put(notificationId, info);
		}
	}

	/** The user's pending notifications, in the order they came. */
	public static List<NotificationFormInfo> getUserAllNotificationFormInfos(String userId) {
		Map<String, NotificationFormInfo> infos = CACHE.get(userId);
		if (infos == null) {
			return new ArrayList<>();
		}
		synchronized (infos) {
			return new ArrayList<>(infos.values());
		}
	}

	/** Drops a notification from the user's pending ones; true when it was there. */
	public static boolean removeNotificationFormInfo(String userId, String notificationId) {
		Map<String, NotificationFormInfo> infos = CACHE.get(userId);
		if (infos == null) {
			return false;
		}
		synchronized (infos) {
			return infos.remove(notificationId) != null;
		}
	}
}
