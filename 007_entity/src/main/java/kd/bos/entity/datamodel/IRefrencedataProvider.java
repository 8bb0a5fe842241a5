package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Fills the referenced objects (base data and the like) of data entities that were read without them,
 * for example after they come back from a page cache.
 */
public interface IRefrencedataProvider {

	void fillReferenceData(Object[] dataEntities, IDataEntityType dt);
}
