// Stand-in for the platform's IDataEntityBinder: decides which properties DataEntitySerializer writes.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataEntityBinder {
	/** Simple properties always; nested and collection ones as the option says. */
	default boolean isSerializProperty(IDataEntityProperty prop, DataEntitySerializerOption option) {
		if (prop instanceof ICollectionProperty) {
			return option.isIncludeCollectionProperty();
		} else if (prop instanceof IComplexProperty) {
			return option.isIncludeComplexProperty();
		}
		return true;
	}
}
