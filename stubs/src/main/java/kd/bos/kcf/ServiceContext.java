// Stand-in for the platform's open-API ServiceContext: the request, the reply and the route variables of one call.
package kd.bos.kcf;

import java.util.HashMap;
import java.util.Map;

import kd.bos.kcf.message.KRequest;
import kd.bos.kcf.message.KResponse;

public class ServiceContext {

	private final KRequest request;
	private final KResponse response = new KResponse();
	private final Map<String, Object> envVars = new HashMap<>();

	public ServiceContext(KRequest request, Map<String, ?> envVars) {
		this.request = request;
		if (envVars != null) {
			this.envVars.putAll(envVars);
		}
	}

	/** A variable of the route, such as formId and operationId. */
	public Object getEnvVar(String name) {
		return envVars.get(name);
	}

	public KRequest getRequest() {
		return request;
	}

	public KResponse getResponse() {
		return response;
	}
}
