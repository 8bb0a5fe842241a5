// Stand-in for the platform's ConvertPkEvent: asks a bill's plug-ins for the primary key of the bill a web API request's data names.
package kd.bos.bill.events;

import java.util.EventObject;
import java.util.Map;

public class ConvertPkEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String operationKey;
	private final transient Map<String, Object> data;
	private Object pk;

	public ConvertPkEvent(Object source, String operationKey, Map<String, Object> data) {
		super(source);
		this.operationKey = operationKey;
		this.data = data;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public Map<String, Object> getData() {
		return data;
	}

	/** The primary key a plug-in found; null when none did. */
	public Object getPK() {
		return pk;
	}

	public void setPK(Object pk) {
		this.pk = pk;
	}
}
