// Stand-in for the platform's DcJsonSerializer: writes entities as JSON (only what differs from a base) and reads JSON back onto a base.
package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DcJsonSerializer extends DcSerializer {
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true);

	public DcJsonSerializer(DcBinder binder) {
		super(binder);
	}

	public DcJsonSerializer(Iterable<? extends IDataEntityType> dts) {
		super(dts);
	}

	public String serializeToString(Object entity, Object baseEntity) {
		try {
			return MAPPER.writeValueAsString(serializeToMap(entity, baseEntity));
		} catch (JsonProcessingException e) {
			throw new OrmException("Serialize.JsonException", e.getMessage(), e);
		}
	}

	public Object deserializeFromString(String json, Object baseEntity) {
		Map<String, Object> map;
		try {
			map = MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {
			});
		} catch (IOException e) {
			throw new OrmException("Deserialize.JsonException", e.getMessage(), e);
		}
		return deserializeFromMap(map, baseEntity);
	}
}
