// Stand-in for the platform's AsynMessage: a message handed on asynchronously, by type, with a JSON body.
package kd.bos.entity.api;

import java.io.Serializable;

public class AsynMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String messageType;
	private String body;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
