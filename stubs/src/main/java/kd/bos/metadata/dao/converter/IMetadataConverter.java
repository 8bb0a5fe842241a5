// Stand-in for the platform's IMetadataConverter: turns the designer's map of a metadata into the metadata object.
package kd.bos.metadata.dao.converter;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;

public interface IMetadataConverter {

	AbstractMetadata convertTo(Map<String, Object> content);
}
