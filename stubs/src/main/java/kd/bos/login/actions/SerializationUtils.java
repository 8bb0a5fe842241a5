// Stand-in for the platform's login SerializationUtils: the same JSON and Base64 conversions as the data entity one.
package kd.bos.login.actions;

import java.util.List;

public class SerializationUtils {

	private SerializationUtils() {
	}

	public static String toJsonString(Object obj) {
		return kd.bos.dataentity.serialization.SerializationUtils.toJsonString(obj);
	}

	@SuppressWarnings("rawtypes")
	public static List fromJsonStringToList(String json, Class<?> itemType) {
		return kd.bos.dataentity.serialization.SerializationUtils.fromJsonStringToList(json, itemType);
	}

	public static String serializeToBase64(Object obj) {
		return kd.bos.dataentity.serialization.SerializationUtils.serializeToBase64(obj);
	}

	public static Object deSerializeFromBase64(String text) {
		return kd.bos.dataentity.serialization.SerializationUtils.deSerializeFromBase64(text);
	}
}
