// Stand-in for the platform's open-API KRequest: method, parameters and body of one open-API call.
package kd.bos.kcf.message;

import java.util.HashMap;
import java.util.Map;

public class KRequest {

	private final HttpMethod method;
	private final Map<String, Object> parameters = new HashMap<>();
	private final Object data;

	public KRequest(HttpMethod method, Map<String, ?> parameters, Object data) {
		this.method = method;
		if (parameters != null) {
			this.parameters.putAll(parameters);
		}
		this.data = data;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	/** The request body, for a POST the JSON text. */
	public Object getData() {
		return data;
	}
}
