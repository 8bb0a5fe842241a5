// Stand-in for the platform's DataEntityState: what is known of a row's life: read from the database, changed since, paging of its entries.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DataEntityState implements Serializable {
	private static final long serialVersionUID = 1L;

	private final transient DynamicObject owner;
	private boolean fromDatabase;
	private boolean pushChanged;
	private Boolean removedItems;
	/** Ordinals of the properties written since the row was read or marked clean. */
	private BitSet dirtyFlags = new BitSet();
	/** Ordinals of the properties a user or a business rule changed. */
	private BitSet bizChanged = new BitSet();
	private PkSnapshotSet pkSnapshotSet;
	private Map<String, EntryInfo> entryInfos;

	public DataEntityState() {
		this(null);
	}

	public DataEntityState(DynamicObject owner) {
		this.owner = owner;
	}

	public boolean getFromDatabase() {
		return fromDatabase;
	}

	public void setFromDatabase(boolean fromDatabase) {
		this.fromDatabase = fromDatabase;
	}

	public boolean isPushChanged() {
		return pushChanged;
	}

	public void setPushChanged(boolean pushChanged) {
		this.pushChanged = pushChanged;
	}

	/** Whether entry rows were removed from the row since it was read (null when not known). */
	public Boolean getRemovedItems() {
		return removedItems;
	}

	public void setRemovedItems(Boolean removedItems) {
		this.removedItems = removedItems;
	}

	// ---- dirty flags

	public BitSet getDirtyFlags() {
		return dirtyFlags;
	}

	public void setDirtyFlags(BitSet flags) {
		this.dirtyFlags = flags == null ? new BitSet() : (BitSet) flags.clone();
	}

	public void setDirty(int ordinal, boolean dirty) {
		dirtyFlags.set(ordinal, dirty);
	}

	/** Marks all properties written (a new or copied row) or none of them (a row just read or saved). */
	public void setDirty(boolean dirty) {
		dirtyFlags.clear();
		if (dirty) {
			dirtyFlags.set(0, propertyCount());
		}
	}

	public boolean isChanged() {
		return !dirtyFlags.isEmpty();
	}

	// ---- business change flags

	public boolean isBizChanged() {
		return !bizChanged.isEmpty();
	}

	public boolean isBizChanged(int ordinal) {
		return bizChanged.get(ordinal);
	}

	public void setBizChanged(int ordinal, boolean changed) {
		bizChanged.set(ordinal, changed);
	}

	/** false clears all flags; true marks the written properties (all of them when none was written). */
	public void setBizChanged(boolean changed) {
		if (!changed) {
			bizChanged.clear();
		} else if (bizChanged.isEmpty()) {
			bizChanged.or(dirtyFlags);
			if (bizChanged.isEmpty()) {
				bizChanged.set(0, Math.max(1, propertyCount()));
			}
		}
	}

	public void setBizChangeFlags(BitSet flags) {
		this.bizChanged = flags == null ? new BitSet() : (BitSet) flags.clone();
	}

	public BitSet getBizChangeFlags() {
		return bizChanged;
	}

	public List<Integer> getBizChangedOrdinals() {
		List<Integer> list = new ArrayList<>();
		for (int i = bizChanged.nextSetBit(0); i >= 0; i = bizChanged.nextSetBit(i + 1)) {
			list.add(i);
		}
		return list;
	}

	/** The properties of the row's type whose business change flag is set. */
	public List<IDataEntityProperty> getBizChangedProperties() {
		List<IDataEntityProperty> props = new ArrayList<>();
		DynamicObjectType dt = owner == null ? null : owner.getDynamicObjectType();
		if (dt != null) {
			for (int i = bizChanged.nextSetBit(0); i >= 0 && i < dt.getProperties().size(); i = bizChanged.nextSetBit(i + 1)) {
				props.add(dt.getProperties().get(i));
			}
		}
		return props;
	}

	private int propertyCount() {
		return owner == null || owner.getDynamicObjectType() == null ? 0 : owner.getDynamicObjectType().getProperties().size();
	}

	// ---- snapshots of the primary keys read

	public PkSnapshotSet getPkSnapshotSet() {
		return pkSnapshotSet;
	}

	public void setPkSnapshotSet(PkSnapshotSet pkSnapshotSet) {
		this.pkSnapshotSet = pkSnapshotSet;
	}

	// ---- paging of entries (null when every row of every entry is held)

	public Map<String, EntryInfo> getEntryInfos() {
		return entryInfos;
	}

	public void setEntryInfos(Map<String, EntryInfo> entryInfos) {
		this.entryInfos = entryInfos;
	}

	private EntryInfo entryInfo(String entryName, boolean create) {
		if (entryInfos == null) {
			if (!create) {
				return null;
			}
			entryInfos = new HashMap<>();
		}
		EntryInfo info = entryInfos.get(entryName);
		if (info == null && create) {
			info = new EntryInfo();
			entryInfos.put(entryName, info);
		}
		return info;
	}

	/** The index of the entry's first row held; 0 when the entry is not paged. */
	public int getEntryStartRowIndex(String entryName) {
		EntryInfo info = entryInfo(entryName, false);
		return info == null ? 0 : info.getStartRowIndex();
	}

	public void setEntryStartRowIndex(String entryName, int startRowIndex) {
		entryInfo(entryName, true).setStartRowIndex(startRowIndex);
	}

	/** The entry's total row count when it is paged; null when all rows are held. */
	public Integer getEntryRowCount(String entryName) {
		EntryInfo info = entryInfo(entryName, false);
		return info == null ? null : info.getRowCount();
	}

	public void setEntryRowCount(String entryName, int rowCount) {
		entryInfo(entryName, true).setRowCount(rowCount);
	}

	public int getEntryPageSize(String entryName) {
		EntryInfo info = entryInfo(entryName, false);
		return info == null ? 0 : info.getPageSize();
	}

	public void setEntryPageSize(String entryName, int pageSize) {
		entryInfo(entryName, true).setPageSize(pageSize);
	}
}
