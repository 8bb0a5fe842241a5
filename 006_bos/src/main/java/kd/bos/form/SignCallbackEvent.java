package kd.bos.form;

import java.util.EventObject;
import java.util.Map;

/**
 * The answer of the client to a signing request: the client's result, the clear text that was
 * signed, the id the request was made with and its custom parameters. The source is the view.
 */
public class SignCallbackEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient ClientMethodResult result;

	private final String clearText;

	private final String callbackId;

	private final transient Map<String, String> customParameter;

	public SignCallbackEvent(Object source, ClientMethodResult result, String clearText, String callbackId,
			Map<String, String> customParameter) {
		super(source);
		this.result = result;
		this.clearText = clearText;
		this.callbackId = callbackId;
		this.customParameter = customParameter;
	}

	public ClientMethodResult getResult() {
		return result;
	}

	public String getClearText() {
		return clearText;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public Map<String, String> getCustomParameter() {
		return customParameter;
	}
}
