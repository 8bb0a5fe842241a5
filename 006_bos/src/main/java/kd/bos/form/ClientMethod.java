package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/**
 * A method of the mobile client app that the server asks it to run, with its arguments.
 */
public class ClientMethod {

	private String methodName;

	private Map<String, Object> params = new HashMap<>();

	public ClientMethod() {
	}

	public ClientMethod(String methodName, Map<String, Object> params) {
		this.methodName = methodName;
		this.params = params;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
