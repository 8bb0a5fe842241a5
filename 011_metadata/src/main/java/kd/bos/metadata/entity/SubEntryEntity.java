package kd.bos.metadata.entity;

import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;

/**
 * Entry whose rows belong to the rows of another entry; its parent id is that entry's id.
 */
public class SubEntryEntity extends EntryEntity {

	public String getParentEntryId() {
		return getParentId();
	}

	public void setParentEntryId(String parentEntryId) {
		setParentId(parentEntryId);
	}

	@Override
	protected EntryType createDataEntityType() {
		return new SubEntryType();
	}
}
