// Stand-in for the platform's JSONUtils: writes objects as JSON text and reads JSON text into a type, with Jackson.
package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JSONUtils() {
	}

	public static String toString(Object value) throws IOException {
		return MAPPER.writeValueAsString(value);
	}

	public static <T> T cast(String json, Class<T> type) throws IOException {
		return MAPPER.readValue(json, type);
	}
}
