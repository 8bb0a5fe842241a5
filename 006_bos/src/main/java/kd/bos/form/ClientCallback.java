package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/**
 * One thing to resume when the client answers a signing request: the operation that asked for
 * the signature, the clear text signed, and the id and parameters handed back to the listeners.
 */
public class ClientCallback {

	/**
	 * The signing client: the standard one, or a second (plugged-in) one.
	 */
	public enum SignClientType {
		Standard, Secondry
	}

	private String operateKey;

	private String clearText;

	private String callbackId;

	private SignClientType type = SignClientType.Standard;

	private Map<String, String> customParameter = new HashMap<>();

	public ClientCallback() {
	}

	public ClientCallback(String operateKey) {
		this.operateKey = operateKey;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public void setOperateKey(String operateKey) {
		this.operateKey = operateKey;
	}

	public String getClearText() {
		return clearText;
	}

	public void setClearText(String clearText) {
		this.clearText = clearText;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public void setCallbackId(String callbackId) {
		this.callbackId = callbackId;
	}

	public SignClientType getType() {
		return type;
	}

	public void setType(SignClientType type) {
		this.type = type;
	}

	public Map<String, String> getCustomParameter() {
		return customParameter;
	}

	public void setCustomParameter(Map<String, String> customParameter) {
		this.customParameter = customParameter;
	}
}
