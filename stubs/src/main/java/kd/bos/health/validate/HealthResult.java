// Stand-in for the platform's HealthResult: one finding of a health check, by its type and message.
package kd.bos.health.validate;

import java.io.Serializable;

public class HealthResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String returnText;

	public HealthResult() {
	}

	public HealthResult(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReturnText() {
		return returnText;
	}

	public void setReturnText(String returnText) {
		this.returnText = returnText;
	}
}
