// Stand-in for the platform's NotificationBody: what a notification shows, with its buttons.
package kd.bos.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationBody implements Serializable {

	private static final long serialVersionUID = 1L;

	private String notificationId;
	private String appId;
	private String tenantId;
	private String title;
	private String content;
	private List<ButtonInfo> buttonInfo = new ArrayList<>();

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<ButtonInfo> getButtonInfo() {
		return buttonInfo;
	}

	public void setButtonInfo(List<ButtonInfo> buttonInfo) {
		this.buttonInfo = buttonInfo;
	}

	public static class ButtonInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String key;
		private String text;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
