// Stand-in for the platform's NotificationFormService: a button click or a clear answers the current user's notification by dropping it from the pending ones; no client actions.
package kd.bos.notification;

import java.util.List;

import kd.bos.context.RequestContext;

public class NotificationFormServiceImpl {

	private static final String NO_ACTIONS = "[]";

	public String notificationButtonClick(String rootPageId, String notificationId, String buttonKey, String params) {
		NotificationClientCache.removeNotificationFormInfo(userId(), notificationId);
		return NO_ACTIONS;
	}

	public String clearNotifications(String rootPageId, List<String> notificationIds) {
		if (notificationIds != null) {
			String userId = userId();
			for (String notificationId : notificationIds) {
				NotificationClientCache.removeNotificationFormInfo(userId, notificationId);
			}
		}
		return NO_ACTIONS;
	}

	private static String userId() {
		return RequestContext.get().getUserId();
	}
}
