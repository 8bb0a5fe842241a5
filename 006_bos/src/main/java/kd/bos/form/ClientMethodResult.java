package kd.bos.form;

import java.util.Map;

/**
 * What the client answered to a method the server asked it to run: whether it succeeded, and its
 * result values.
 */
public class ClientMethodResult {

	private final Boolean success;

	private final Map<String, Object> result;

	public ClientMethodResult(Boolean success, Map<String, Object> result) {
		this.success = success;
		this.result = result;
	}

	public Boolean getSuccess() {
		return success;
	}

	public Map<String, Object> getResult() {
		return result;
	}
}
