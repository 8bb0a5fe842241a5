// Stand-in for the platform's MetadataConverter: reads a metadata from its map with the serializer of the map's model type.
package kd.bos.metadata.dao.converter;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataSerializer;

public class MetadataConverter implements IMetadataConverter {

	protected MetadataSerializer serializer;

	@Override
	public AbstractMetadata convertTo(Map<String, Object> content) {
		serializer = new MetadataSerializer(String.valueOf(content.get("ModelType")));
		return (AbstractMetadata) serializer.deserializeFromMap(content, null);
	}
}
