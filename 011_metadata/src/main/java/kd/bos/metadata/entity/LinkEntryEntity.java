package kd.bos.metadata.entity;

import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;

/**
 * The rows that record where the rows of an entity (the bill head or an entry) come from: each
 * holds the source table, bill and row ids. It hangs below that entity.
 */
public class LinkEntryEntity extends EntryEntity {

	@Override
	protected EntryType createDataEntityType() {
		return new LinkEntryType();
	}
}
