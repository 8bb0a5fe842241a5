/*
 * Wraps the built-in domain model definitions as one list of definers.
 */
package kd.bos.metadata.domainmodel.define;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

/**
 * Root of /DomainModelTypeDefiners.xml: the built-in domain model definitions.
 */
public class DomainModelTypeDefiners {

	/**
	 * Callers add to this list through getDefiners, which returns the list itself; there is no
	 * setter.
	 */
	private List<DomainModelTypeDefiner> definers = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = DomainModelTypeDefiner.class)
	public List<DomainModelTypeDefiner> getDefiners() {
		return definers;
	}
}
