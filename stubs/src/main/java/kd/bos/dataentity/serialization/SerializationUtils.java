// Stand-in for the platform's SerializationUtils: objects to JSON text and back (through Jackson), and to Base64 Java serialization and back.
// A data entity is written as an object of its properties' values by name (an entry an array of such objects, a
// reference an object, a date as text of the system zone), as the export by template reads the bills.
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.service.InteTimeZone;

public class SerializationUtils {
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
			.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
			.registerModule(new SimpleModule().addSerializer(new DynamicObjectWriter()));

	private SerializationUtils() {
	}

	public static String toJsonString(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("Can not write JSON of " + obj.getClass().getName() + ": " + e.getMessage(), e);
		}
	}

	/** The JSON text, indented when pretty is set. */
	public static String toJsonString(Object obj, boolean pretty) {
		if (!pretty) {
			return toJsonString(obj);
		}
		try {
			return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("Can not write JSON of " + obj.getClass().getName() + ": " + e.getMessage(), e);
		}
	}

	/** The object the JSON text describes, as the class; null for blank text. */
	public static <T> T fromJsonString(String json, Class<T> type) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException e) {
			throw new IllegalArgumentException("Can not read JSON as " + type.getName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * The list the JSON array text describes, each item as the class; null for blank text. The list
	 * is raw, so that callers may take it as a list of the class or cast it to a list of a
	 * parameterized item type.
	 */
	@SuppressWarnings("rawtypes")
	public static List fromJsonStringToList(String json, Class<?> itemType) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, itemType));
		} catch (IOException e) {
			throw new IllegalArgumentException("Can not read JSON as a list of " + itemType.getName() + ": " + e.getMessage(), e);
		}
	}

	/** The object's Java serialization, as Base64 text. */
	public static String serializeToBase64(Object obj) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		} catch (IOException e) {
			throw new IllegalArgumentException("Can not serialize " + obj.getClass().getName(), e);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static Object deSerializeFromBase64(String text) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("Can not deserialize the Base64 text", e);
		}
	}

	private static class DynamicObjectWriter extends StdSerializer<DynamicObject> {
		private static final long serialVersionUID = 1L;

		DynamicObjectWriter() {
			super(DynamicObject.class);
		}

		@Override
		public void serialize(DynamicObject obj, JsonGenerator gen, SerializerProvider provider) throws IOException {
			gen.writeStartObject();
			for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
				Object value = p.getValue(obj);
				if (value != null) {
					gen.writeFieldName(p.getName());
					if (value instanceof Date) {
						gen.writeString(InteTimeZone.getSysTimeZone().format((Date) value));
					} else {
						provider.defaultSerializeValue(value, gen);
					}
				}
			}
			gen.writeEndObject();
		}
	}
}
