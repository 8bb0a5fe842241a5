// Stand-in for the platform's WarnMessageSendType: one channel an early warning's messages are sent through.
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class WarnMessageSendType {

	public enum SendType {
		MessageCenter, Yzj, Sms, Email, QyWeixin
	}

	private SendType sendType;

	public WarnMessageSendType() {
	}

	public WarnMessageSendType(SendType sendType) {
		this.sendType = sendType;
	}

	@SimplePropertyAttribute
	public SendType getSendType() {
		return sendType;
	}

	public void setSendType(SendType sendType) {
		this.sendType = sendType;
	}
}
