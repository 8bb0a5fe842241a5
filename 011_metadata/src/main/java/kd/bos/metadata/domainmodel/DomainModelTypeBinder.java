package kd.bos.metadata.domainmodel;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.ListDcxmlBinder;

/**
 * Binds the elements of a domain model description (DomainModelType, Category, ElementType,
 * Property) to their types by element name.
 */
public class DomainModelTypeBinder extends ListDcxmlBinder {

	public DomainModelTypeBinder(Iterable<? extends IDataEntityType> dts) {
		super(false, dts);
	}
}
