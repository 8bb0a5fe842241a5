// Stand-in for the platform's NotificationFormInfo: a notification sent to users.
package kd.bos.notification;

import java.io.Serializable;

public class NotificationFormInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private NotificationBody notification;

	public NotificationBody getNotification() {
		return notification;
	}

	public void setNotification(NotificationBody notification) {
		this.notification = notification;
	}
}
