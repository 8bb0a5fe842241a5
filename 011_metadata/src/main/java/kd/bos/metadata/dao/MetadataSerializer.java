package kd.bos.metadata.dao;

import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;

/**
 * Serializer of one model type (form, entity, app, conversion rule...): its elements are bound
 * through that model type's domain model.
 */
public class MetadataSerializer extends AbstractMetadataSerializer {

	public MetadataSerializer(String modelType) {
		super(new DomainModelBinder(DomainModelType.getDomainModelType(modelType, false)));
	}
}
