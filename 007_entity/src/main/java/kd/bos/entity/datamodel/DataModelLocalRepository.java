/*
 * Serves the form's data package straight from memory: the header comes from getData, and every
 * entry is reached through it. Header-level entries are read directly, while sub-entries are read
 * from a row of their parent entry, which is the model's current row unless an index is given. Row
 * edits change the live collections and then renumber the seq field of the affected entry. The
 * cache methods keep no cache object; each builds a new RedisModelCache for the page and works
 * through it, and release only drops the in-memory package. Subclasses change where the data comes
 * from by overriding getData and newCache.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.cache.IModelCache;
import kd.bos.entity.cache.RedisModelCache;
import kd.bos.entity.property.EntryProp;

/**
 * 内存中的数据仓库：数据包及其全部分录行都在内存里；子分录的行取自父行，行变动后重排分录行号（seq）
 */
public class DataModelLocalRepository implements IDataModelRepository {

	/**
	 * The model supplies property metadata, the current row of each entry and the page id.
	 */
	protected final AbstractFormDataModel model;
	/**
	 * Root package including all entry rows; null after release.
	 */
	private DynamicObject dataEntity;

	public DataModelLocalRepository(AbstractFormDataModel model, DynamicObject dataEntity) {
		this.model = model;
		this.dataEntity = dataEntity;
	}

	/**
	 * 含全部分录行的数据包
	 */
	protected DynamicObject getData() {
		return dataEntity;
	}

	@Override
	public Object getRootEntity() {
		return getData();
	}

	@Override
	public Object getAll() {
		return getData();
	}

	@Override
	public boolean isExistDataEntity() {
		return getData() != null;
	}

	@Override
	public void updateCache(String pageId) {
		// A new cache object is made for each call, so nothing about the cache is held between
		// calls.
		newCache(pageId).storeAll(getData());
	}

	@Override
	public void updateEntryCache(String pageId, DynamicObjectCollection rows) {
		newCache(pageId).storeEntry(rows);
	}

	@Override
	public void cacheExpireAfter(int timeout) {
		// Uses the model's own page id, unlike updateCache, which is given one.
		newCache(model.getPageId()).expireAfter(timeout);
	}

	@Override
	public void release() {
		// Drops only the in-memory reference; whatever is in the page cache stays there.
		dataEntity = null;
	}

	/**
	 * The one place a cache is created; subclasses override it, and DataModelCacheRepository calls
	 * it once in its constructor.
	 */
	protected IModelCache newCache(String pageId) {
		return new RedisModelCache(model, model.getDataEntityType(), pageId);
	}

	/**
	 * 单据头下一级分录的行
	 */
	private DynamicObjectCollection getRootEntry(String entryKey) {
		DynamicObject root = getData();
		// Null when there is no package or the header has no property with that key.
		return root == null || !root.containsProperty(entryKey) ? null : root.getDynamicObjectCollection(entryKey);
	}

	@Override
	public DynamicObjectCollection getEntry(String entryKey) {
		// Passing -1 means the parent entry's current row is used for a sub-entry.
		return getEntry(entryKey, -1);
	}

	private DynamicObjectCollection getEntry(String entryKey, int parentRowIndex) {
		IDataEntityProperty prop = model.getProperty(entryKey);
		// Keys that are not entry properties, including unknown keys, give null.
		if (!(prop instanceof EntryProp)) {
			return null;
		}
		IDataEntityType parentType = prop.getParent();
		// Example: for a sub-entry under entry "e" with parentRowIndex -1 and current row 2 of
		// "e", the rows come from row 2 of "e". Any higher parent level is resolved through its
		// current row.
		if (parentType instanceof EntryType) {
			String parentKey = parentType.getName();
			int parentRow = parentRowIndex < 0 ? model.getEntryCurrentRowIndex(parentKey) : parentRowIndex;
			DynamicObject parent = getEntryRow(parentKey, parentRow);
			return parent == null ? null : parent.getDynamicObjectCollection(prop.getName());
		}
		// Header-level entry, read directly from the root package.
		return getRootEntry(prop.getName());
	}

	@Override
	public int getEntryRowCount(String entryKey) {
		DynamicObjectCollection rows = getEntry(entryKey);
		// A missing entry counts as zero rows.
		return rows == null ? 0 : rows.size();
	}

	@Override
	public DynamicObject[] getEntry(String entryKey, int startRowIndex, int endRowIndex) {
		DynamicObjectCollection rows = getEntry(entryKey);
		if (rows == null) {
			return new DynamicObject[0];
		}
		// Bounds are clamped and the end index is exclusive: with 5 rows, start -2 and end 10 give
		// all 5 rows, while start 4 and end 4 give none.
		int start = Math.max(0, startRowIndex);
		int end = Math.min(rows.size(), endRowIndex);
		return start >= end ? new DynamicObject[0] : rows.subList(start, end).toArray(new DynamicObject[0]);
	}

	@Override
	public DynamicObject getEntryRow(String entryKey, int rowIndex) {
		return getEntryRow(entryKey, rowIndex, -1);
	}

	@Override
	public DynamicObject getEntryRow(String entryKey, int rowIndex, int parentRowIndex) {
		DynamicObjectCollection rows = getEntry(entryKey, parentRowIndex);
		// An index outside the rows gives null instead of an exception.
		return rows == null || rowIndex < 0 || rowIndex >= rows.size() ? null : rows.get(rowIndex);
	}

	@Override
	public void addNewRows(String entryKey, DynamicObject[] rows) {
		DynamicObjectCollection entryRows = getEntry(entryKey);
		if (entryRows != null) {
			// New rows go at the end of the entry; for a sub-entry, that is under the parent's
			// current row. The seq field is then renumbered.
			entryRows.addAll(Arrays.asList(rows));
			rowsChanged(entryKey, entryRows);
		}
	}

	@Override
	public void insertEntryRow(EntryProp entryProp, int rowIndex, DynamicObject row) {
		DynamicObjectCollection entryRows = getEntry(entryProp.getName());
		if (entryRows != null) {
			// Clamped insert position: with 3 rows, index 10 appends at position 3 and index -1
			// inserts at position 0.
			entryRows.add(Math.max(0, Math.min(rowIndex, entryRows.size())), row);
			rowsChanged(entryProp.getName(), entryRows);
		}
	}

	@Override
	public void deleteEntryData(String entryKey) {
		DynamicObjectCollection entryRows = getEntry(entryKey);
		if (entryRows != null) {
			// Renumbering after a clear has no rows to visit, but the call matches the other edit
			// methods.
			entryRows.clear();
			rowsChanged(entryKey, entryRows);
		}
	}

	@Override
	public void deleteEntryRows(String entryKey, int[] rowIndexs) {
		DynamicObjectCollection entryRows = getEntry(entryKey);
		if (entryRows == null || rowIndexs == null) {
			return;
		}
		// The caller's array is cloned before sorting so its order is left untouched. Removing
		// from the highest index down keeps the lower indexes valid.
		int[] sorted = rowIndexs.clone();
		Arrays.sort(sorted);
		for (int i = sorted.length - 1; i >= 0; i--) {
			// Out-of-range and repeated indexes are skipped: [1,3,1] removes row 3 and then row 1
			// once.
			if (sorted[i] >= 0 && sorted[i] < entryRows.size() && (i == sorted.length - 1 || sorted[i] != sorted[i + 1])) {
				entryRows.remove(sorted[i]);
			}
		}
		// Renumbering runs even when no row was removed.
		rowsChanged(entryKey, entryRows);
	}

	@Override
	public void swapEntryRow(String entryKey, int rowIndex1, int rowIndex2) {
		DynamicObjectCollection entryRows = getEntry(entryKey);
		if (entryRows != null) {
			DynamicObject row = entryRows.get(rowIndex1);
			entryRows.set(rowIndex1, entryRows.get(rowIndex2));
			entryRows.set(rowIndex2, row);
			// The seq values follow the rows' new positions after the swap.
			rowsChanged(entryKey, entryRows);
		}
	}

	@Override
	public DynamicObject getDataEntityByField(IDataEntityProperty prop, int rowIndex, int parentRowIndex) {
		IDataEntityType parentType = prop.getParent();
		// A field on an entry or sub-entry is read from a row of that entry, where a negative
		// rowIndex means the current row; a header field is read from the root package.
		if (parentType instanceof SubEntryType || parentType instanceof EntryType) {
			String entryKey = parentType.getName();
			int row = rowIndex < 0 ? model.getEntryCurrentRowIndex(entryKey) : rowIndex;
			return getEntryRow(entryKey, row, parentRowIndex);
		}
		return (DynamicObject) getRootEntity();
	}

	/**
	 * 行增删、换位后：分录行号按行的位置重排
	 */
	protected void rowsChanged(String entryKey, DynamicObjectCollection entryRows) {
		// Example: after deleting the middle row of three rows numbered 1, 2 and 3, the remaining
		// two become 1 and 2.
		List<DynamicObject> rows = new ArrayList<>(entryRows);
		for (int i = 0; i < rows.size(); i++) {
			DynamicObject row = rows.get(i);
			// Rows without a seq property are left unchanged.
			if (row.containsProperty(AbstractFormDataModel.SEQ_FIELD_NAME)) {
				row.set(AbstractFormDataModel.SEQ_FIELD_NAME, i + 1);
			}
		}
	}
}
