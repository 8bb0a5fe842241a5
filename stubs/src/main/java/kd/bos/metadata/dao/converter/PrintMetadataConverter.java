// Stand-in for the platform's PrintMetadataConverter: turns a print template designer's content back into print metadata.
package kd.bos.metadata.dao.converter;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;

/**
 * Reads formmeta by its ModelType serializer, language defaulting to zh_CN, then restores its
 * inherit path.
 */
public class PrintMetadataConverter extends MetadataConverter {

	@SuppressWarnings("unchecked")
	@Override
	public AbstractMetadata convertTo(Map<String, Object> content) {
		Map<String, Object> formMeta = (Map<String, Object>) content.get("formmeta");
		serializer = new MetadataSerializer((String) formMeta.get("ModelType"));
		Object language = content.get("language");
		((DomainModelBinder) serializer.getBinder()).setLCId(language == null ? "zh_CN" : language.toString());
		AbstractMetadata metadata = (AbstractMetadata) serializer.deserializeFromMap(formMeta, null);
		FormMetadataConverter.restoreInheritPath(metadata, "t_meta_formdesign");
		return metadata;
	}
}
