// Stand-in for the platform's open-API KResponse: collects the JSON reply of one open-API call.
package kd.bos.kcf.message;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public class KResponse {

	private final StringBuilder content = new StringBuilder();
	private boolean ended;

	/** Replies {"success":"true","data":data}. */
	public void success(Object data) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("success", "true");
		reply.put("data", data);
		append(SerializationUtils.toJsonString(reply));
	}

	public void fail(String message) {
		fail(message, "");
	}

	/** Replies {"success":"false","errorCode":errorCode,"message":message}. */
	public void fail(String message, String errorCode) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("success", "false");
		reply.put("errorCode", errorCode);
		reply.put("message", message);
		append(SerializationUtils.toJsonString(reply));
	}

	public void append(String text) {
		if (!ended && text != null) {
			content.append(text);
		}
	}

	/** Nothing more is added after this. */
	public void end() {
		ended = true;
	}

	public String getContent() {
		return content.toString();
	}
}
