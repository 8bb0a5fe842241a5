// Stand-in for the platform's MessageBoxClosedEvent: tells a confirm callback which button closed the box, with its callback id.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String callBackId;
	private final int resultValue;
	private final String customVaule;

	public MessageBoxClosedEvent(Object source, String callBackId, int resultValue, String customVaule) {
		super(source);
		this.callBackId = callBackId;
		this.resultValue = resultValue;
		this.customVaule = customVaule;
	}

	public String getCallBackId() {
		return callBackId;
	}

	/**
	 * The button the box was closed with, or null when the client sent an unknown number.
	 */
	public MessageBoxResult getResult() {
		return MessageBoxResult.forValue(resultValue);
	}

	public int getResultValue() {
		return resultValue;
	}

	public String getCustomVaule() {
		return customVaule;
	}
}
