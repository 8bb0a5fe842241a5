// Stand-in for the platform's IEntryType: marks an entity type that describes the rows of an entry.
package kd.bos.dataentity.metadata;

public interface IEntryType extends IDataEntityType {
	/** The property holding the row's 1-based place in the entry; null when it has none. */
	IDataEntityProperty getSeqProperty();
}
