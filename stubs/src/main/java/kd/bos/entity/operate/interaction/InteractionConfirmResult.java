// Stand-in for the platform's InteractionConfirmResult: the answers the user gave to the interactions of an operation, by sponsor, carried as JSON in the operation's option.
package kd.bos.entity.operate.interaction;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public class InteractionConfirmResult extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * The answers, by sponsor.
	 */
	public Map<String, String> getResults() {
		return this;
	}

	public String toJsonString() {
		return SerializationUtils.toJsonString(this);
	}

	/**
	 * The answers of the JSON text; none for blank text.
	 */
	@SuppressWarnings("unchecked")
	public static InteractionConfirmResult fromJsonString(String json) {
		InteractionConfirmResult result = new InteractionConfirmResult();
		Map<String, String> answers = SerializationUtils.fromJsonString(json, Map.class);
		if (answers != null) {
			result.putAll(answers);
		}
		return result;
	}
}
