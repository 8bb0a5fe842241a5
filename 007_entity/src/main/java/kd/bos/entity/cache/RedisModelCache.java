/*
 * Keeps a form page's model data in the shared "formmodel" distributed cache region. The root
 * entity is stored as one serialized string under an account/entity/page key, and each entry is
 * stored as a list of serialized row strings under a key that also carries the entry name. Reads
 * deserialize lazily: the root is kept in rootDataEntity once loaded, and single rows fetched by
 * index are kept in localEntryRowCahe so edits made to them can be written back later. Insert,
 * delete and swap first flush that entry's held rows, because they shift or overwrite list
 * positions. A cache list position is always the visible row index minus the entry start row index
 * held in the root's data entity state.
 */
package kd.bos.entity.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntityDeserializerOption;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.IDataEntityBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class RedisModelCache implements IModelCache {
	/**
	 * Static, so every instance in the JVM shares the same region handle; keys keep pages apart.
	 */
	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("formmodel");

	private String pageId;
	private MainEntityType dt;
	private DynamicObject rootDataEntity;
	/**
	 * Entry name to (cache list position to deserialized row); positions are relative to the entry
	 * start row index, not visible row numbers.
	 */
	private Map<String, Map<Integer, DynamicObject>> localEntryRowCahe = new HashMap<>();
	/**
	 * Entry name to list length; dropped whenever rows are appended, inserted or deleted so
	 * getEntryRowCount asks the cache again.
	 */
	private Map<String, Integer> entryRowCountCahe = new HashMap<>();
	private IRefrencedataProvider refProvide;

	public RedisModelCache(IRefrencedataProvider refProvide, MainEntityType dt, String pageId) {
		this.pageId = pageId;
		this.dt = dt;
		this.refProvide = refProvide;
	}

	public DynamicObject getRootDataEntity() {
		return getRootDataEntity(true, true);
	}

	/**
	 * Once rootDataEntity is held, both flags are ignored and the held object is returned. With
	 * throwError false a missing or empty cache value yields null instead of a KDException;
	 * loadRefdata decides whether reference data is filled after deserializing.
	 */
	private DynamicObject getRootDataEntity(boolean loadRefdata, boolean throwError) {
		if (rootDataEntity == null) {
			String strMain = cache.get(getRootCacheKey());
			if (StringUtils.isEmpty(strMain)) {
				if (!throwError) {
					return null;
				}
				throw new KDException(
						new ErrorCode("bos.pageCacheInvalid",
								ResManager.loadKDString(
										"页面未初始化或者已经过期，请重新打开---从缓存读取模型数据失败,键值:%s", "RedisModelCache_0",
										"bos-entity-core", new Object[0])),
						new Object[] { getRootCacheKey() });
			}
			DataEntityDeserializerOption option = new DataEntityDeserializerOption();
			// Entity state must be restored because it carries the entry start row indexes, stored
			// entry row counts and the removed-items flag used throughout this class.
			option.setIncludeDataEntityState(true);
			rootDataEntity = (DynamicObject) DataEntitySerializer.deSerializerFromString(strMain, dt, option);
			if (loadRefdata) {
				refProvide.fillReferenceData(new Object[] { rootDataEntity }, dt);
			}
		}

		return rootDataEntity;
	}

	private String getRootCacheKey() {
		// Key shape is "<account id>.<entity name>.<pageId>".
		return String.format("%s.%s.%s", new Object[] { CacheKeyUtil.getAcctId(), dt.getName(), pageId });
	}

	public Boolean getRemovedItemFlag() {
		return getRootDataEntity().getDataEntityState().getRemovedItems();
	}

	public void setRemovedItemFlag(Boolean removed) {
		// Only true is applied; false or null leaves the stored flag untouched, so this method
		// never clears it.
		if ((removed != null) && (removed.booleanValue())) {
			getRootDataEntity().getDataEntityState().setRemovedItems(removed);
			// Setting bit 0 makes the last-dirty set non-empty, so isChanged reports a change and
			// storeChanged writes the root, with the flag, back to the cache.
			getRootDataEntity().getLastDirty().set(0, true);
		}
	}

	/**
	 * Intentionally empty; the flag is written as part of the root's serialized state in
	 * storeRootDataEntity.
	 */
	public void saveRemovedItemFlag() {
	}

	private String getEntryCacheKey(String entryKey) {
		// Key shape is "<account id>.<entity name>.<entry name>.<pageId>", one list per entry.
		return String.format("%s.%s.%s.%s",
				new Object[] { CacheKeyUtil.getAcctId(), dt.getName(), entryKey, pageId });
	}

	/**
	 * Returns null rather than throwing when the root is not cached, when the row lies before the
	 * start row index, or when the cache has no string at that position.
	 */
	public DynamicObject getEntryRowDataEntity(String entryName, int rowIndex) {
		ICollectionProperty prop = (ICollectionProperty) dt.getProperties().get(entryName);
		DynamicObject ret = null;
		DynamicObject rootEntity = getRootDataEntity(true, false);
		if (rootEntity == null) {
			return null;
		}
		int start = rootEntity.getDataEntityState().getEntryStartRowIndex(entryName);
		// Example: start 100 and rowIndex 103 give list position 3.
		int index = rowIndex - start;
		if (index < 0) {
			return null;
		}
		Map<Integer, DynamicObject> mapRows = localEntryRowCahe.get(prop.getName());
		if (mapRows == null) {
			mapRows = new HashMap<>();
			localEntryRowCahe.put(prop.getName(), mapRows);
		} else if (mapRows.size() > 0) {
			ret = mapRows.get(Integer.valueOf(index));
		}
		if (ret == null) {
			String strRow = this.cache.getListObject(getEntryCacheKey(prop.getName()), index);
			if (StringUtils.isNotBlank(strRow)) {
				DataEntityDeserializerOption option = new DataEntityDeserializerOption();
				option.setIncludeDataEntityState(true);
				ret = DataEntitySerializer.deserializerFromListString(prop.getItemType(), strRow, option);
				// seq is the 1-based visible row number: rowIndex 103 gets seq 104.
				ret.set("seq", Integer.valueOf(rowIndex + 1));
				ret.setParent(getRootDataEntity());
				refProvide.fillReferenceData(new Object[] { ret }, prop.getItemType());
				// Only found rows are held; a missing row stays uncached and is looked up again
				// next time.
				mapRows.put(Integer.valueOf(index), ret);
			}
		}
		return ret;
	}

	/**
	 * storeChanged runs first so the list read reflects unsaved edits; it also drops the held
	 * root, which is reloaded when parents are set. The rows returned here are not put in
	 * localEntryRowCahe, so storeChanged does not write later edits to them back.
	 */
	public List<DynamicObject> getEntryRowDataEntities(String entryName, int startRowIndex, int endRowIndex) {
		int start = getRootDataEntity().getDataEntityState().getEntryStartRowIndex(entryName);
		storeChanged();
		ICollectionProperty prop = (ICollectionProperty) dt.getProperties().get(entryName);
		// The third argument is endRowIndex - startRowIndex; with start 0, rows 10 and 20 give
		// position 10 and 10 rows.
		String[] strRows = cache.getList(getEntryCacheKey(prop.getName()), startRowIndex - start,
				endRowIndex - startRowIndex);
		List<DynamicObject> cols = new ArrayList<>();
		DataEntityDeserializerOption option = new DataEntityDeserializerOption();
		option.setIncludeDataEntityState(true);
		DataEntitySerializer.deserializerFromListString(cols, prop.getItemType(), strRows, option);
		IDataEntityType itemType = prop.getItemType();
		// The parent link is set only when the entry type declares it refers to its parent.
		if (((EntryType) prop.getItemType()).isRefParentProperty()) {
			DynamicObject parentObj = getRootDataEntity();
			for (DynamicObject dataEntity : cols) {
				dataEntity.setParent(parentObj);
			}
		}
		refProvide.fillReferenceData(cols.toArray(new Object[cols.size()]), itemType);
		// Rows are renumbered from startRowIndex, so the first returned row gets seq startRowIndex
		// + 1.
		return setSeq(startRowIndex, cols, itemType);
	}

	/**
	 * Does nothing when the item type has no seq property; start 5 numbers three rows 6, 7, 8.
	 */
	private List<DynamicObject> setSeq(int start, List<DynamicObject> cols, IDataEntityType itemType) {
		IDataEntityProperty propSeq = itemType.getProperties().get("seq");
		if (propSeq != null) {
			for (int i = 0; i < cols.size(); i++) {
				propSeq.setValueFast(cols.get(i), Integer.valueOf(start + i + 1));
			}
		}
		return cols;
	}

	/**
	 * Requires a non-empty array whose first row already has seq set. The rows are held locally as
	 * well as appended, so later edits to them are flushed by storeChanged.
	 */
	public void appendEntryRows(String entryName, DynamicObject[] cols) {
		ICollectionProperty prop = (ICollectionProperty) dt.getProperties().get(entryName);
		Map<Integer, DynamicObject> mapRows = localEntryRowCahe.get(prop.getName());
		if (mapRows == null) {
			mapRows = new HashMap<>(16);
			localEntryRowCahe.put(prop.getName(), mapRows);
		}
		int start = getRootDataEntity().getDataEntityState().getEntryStartRowIndex(entryName);
		// Example: first seq 11 and start 0 give position 10. addList appends at the list end, so
		// local positions only match the cache when that seq equals start + current row count + 1.
		int startIndex = cols[0].getInt("seq") - 1 - start;

		for (DynamicObject row : cols) {
			mapRows.put(Integer.valueOf(startIndex), row);
			startIndex++;
		}
		String[] strRows = serializerEntryRows(prop, Arrays.asList(cols));
		cache.addList(getEntryCacheKey(prop.getName()), strRows, CacheKeyUtil.getPageCacheKeyTimeout());
		entryRowCountCahe.remove(prop.getName());
	}

	public void insertEntryRows(String entryName, int rowIndex, DynamicObject[] cols) {
		ICollectionProperty prop = (ICollectionProperty) dt.getProperties().get(entryName);
		// Held rows are flushed before the insertion shifts the list, so their edits land at their
		// old positions.
		storeEntryChaned(prop);
		int start = getRootDataEntity().getDataEntityState().getEntryStartRowIndex(entryName);
		int startIndex = rowIndex - start;

		Map<Integer, DynamicObject> mapRows = new HashMap<>(16);
		// Replaces the entry's local map with only the inserted rows; previously held rows were
		// just flushed and would now sit at shifted positions.
		localEntryRowCahe.put(prop.getName(), mapRows);

		for (DynamicObject row : cols) {
			mapRows.put(Integer.valueOf(startIndex), row);
			startIndex++;
		}
		String[] strRows = serializerEntryRows(prop, Arrays.asList(cols));
		cache.insertList(getEntryCacheKey(prop.getName()), rowIndex - start, strRows);
		// insertList takes no timeout, so the key's expiry is refreshed separately.
		cache.expireAfter(getEntryCacheKey(prop.getName()), CacheKeyUtil.getPageCacheKeyTimeout());
		entryRowCountCahe.remove(prop.getName());
	}

	/**
	 * A negative rowIndex only flushes held rows and removes nothing.
	 */
	public void delEntryRow(String entryName, int rowIndex) {
		ICollectionProperty prop = (ICollectionProperty) dt.getProperties().get(entryName);
		if (rowIndex >= 0) {
			setRemovedItemFlag(Boolean.valueOf(true));
		}
		// Flushing before removal writes held edits at their current positions and drops the local
		// map, whose positions would be wrong after the shift.
		storeEntryChaned(prop);
		if (rowIndex >= 0) {
			int start = getRootDataEntity().getDataEntityState().getEntryStartRowIndex(entryName);
			cache.removeListObject(getEntryCacheKey(prop.getName()), rowIndex - start);
			entryRowCountCahe.remove(prop.getName());
		}
	}

	public void delEntryRows(String entryName, int[] rowIndices) {
		if (rowIndices.length > 0) {
			setRemovedItemFlag(Boolean.valueOf(true));
			ICollectionProperty prop = (ICollectionProperty) dt.getProperties().get(entryName);
			storeEntryChaned(prop);
			ArrayList<int[]> removeItems = getRemoveItems(rowIndices);
			int start = getRootDataEntity().getDataEntityState().getEntryStartRowIndex(entryName);
			// Runs are removed from last to first so removing one run does not move the positions
			// of runs still to be removed; rows {2,3,7} remove position 7 first, then 2 and 3.
			for (int i = removeItems.size() - 1; i >= 0; i--) {
				int startIndex = removeItems.get(i)[0] - start;
				int len = removeItems.get(i)[1];
				cache.removeListObjects(getEntryCacheKey(prop.getName()), startIndex, len);
			}
			entryRowCountCahe.remove(prop.getName());
		}
	}

	// Groups the sorted row indices into runs of consecutive rows: {first index, count}.
	private ArrayList<int[]> getRemoveItems(int[] rowIndices) {
		// Works on a copy so the caller's array keeps its order. The input must be non-empty
		// because sortedrows[0] is read unconditionally; delEntryRows checks this.
		int[] sortedrows = Arrays.copyOf(rowIndices, rowIndices.length);
		ArrayList<int[]> ret = new ArrayList<>();
		Arrays.sort(sortedrows);
		int index = 0;
		do {
			int[] removeitem = new int[2];
			removeitem[0] = sortedrows[index];
			int count = 0;
			do {
				count++;
				int first = sortedrows[index];
				index++;
				// A run ends when the next index is not at most one above the current; {5,2,3}
				// sorts to {2,3,5} and yields {2,2} and {5,1}. A repeated index extends the count,
				// so {4,4} yields {4,2}.
				if ((index >= sortedrows.length) || (sortedrows[index] > first + 1)) {
					break;
				}
			} while (true);
			removeitem[1] = count;
			ret.add(removeitem);
		} while (index < sortedrows.length);
		return ret;
	}

	public void swapEntryRow(String entryName, int rowIndex1, int rowIndex2) {
		ICollectionProperty prop = (ICollectionProperty) dt.getProperties().get(entryName);
		// Held rows are flushed and dropped first so a later flush cannot write a stale copy over
		// a swapped position.
		storeEntryChaned(prop);
		int start = getRootDataEntity().getDataEntityState().getEntryStartRowIndex(entryName);
		String key = getEntryCacheKey(prop.getName());
		String strRow1 = cache.getListObject(key, rowIndex1 - start);
		String strRow2 = cache.getListObject(key, rowIndex2 - start);
		cache.setListObject(key, rowIndex1 - start, strRow2);
		cache.setListObject(key, rowIndex2 - start, strRow1);
		cache.expireAfter(key, CacheKeyUtil.getPageCacheKeyTimeout());
	}

	/**
	 * Replaces everything cached for the page: the root without collections, then each entry list
	 * rebuilt from the given object. Local state is reset so the next read loads from the cache.
	 */
	public void storeAll(DynamicObject dataEntity) {
		storeRootDataEntity(dataEntity);
		DataEntitySerializerOption option = new DataEntitySerializerOption();
		option.setIncludeComplexProperty(false);
		option.setIncludeCollectionProperty(true);
		option.setIncludeDataEntityState(true);
		List<String> keys = new ArrayList<>(20);
		for (ICollectionProperty prop : dt.getProperties().getCollectionProperties(false)) {
			keys.add(getEntryCacheKey(prop.getName()));
		}

		if (keys.size() > 0) {
			// Old lists must be deleted first because addList appends; otherwise the old rows
			// would remain ahead of the new ones.
			cache.remove(keys.toArray(new String[keys.size()]));
		}
		for (ICollectionProperty prop : dt.getProperties().getCollectionProperties(false)) {
			DynamicObjectCollection cols = (DynamicObjectCollection) prop.getValueFast(dataEntity);
			String[] strRows = DataEntitySerializer.serializerToListString(prop.getItemType(), cols, option);
			// An empty collection leaves no list key at all for that entry.
			if (strRows.length > 0) {
				cache.addList(getEntryCacheKey(prop.getName()), strRows, CacheKeyUtil.getPageCacheKeyTimeout());
			}
		}
		rootDataEntity = null;
		localEntryRowCahe = new HashMap<>();
		entryRowCountCahe = new HashMap<>();
	}

	/**
	 * The list key uses the collection's item type name, and the row count is stored directly from
	 * cols.size(). Held local rows for that entry are not touched.
	 */
	public void storeEntry(DynamicObjectCollection cols) {
		DataEntitySerializerOption option = new DataEntitySerializerOption();
		option.setIncludeComplexProperty(false);
		option.setIncludeCollectionProperty(true);
		option.setIncludeDataEntityState(true);
		String[] strRows = DataEntitySerializer.serializerToListString(cols.getDynamicObjectType(), cols, option);
		cache.remove(getEntryCacheKey(cols.getDynamicObjectType().getName()));
		if (strRows.length > 0) {
			cache.addList(getEntryCacheKey(cols.getDynamicObjectType().getName()), strRows,
					CacheKeyUtil.getPageCacheKeyTimeout());
		}
		entryRowCountCahe.put(cols.getDynamicObjectType().getName(), Integer.valueOf(cols.size()));
	}

	private void storeRootDataEntity(DynamicObject dataEntity) {
		DataEntitySerializerOption option = new DataEntitySerializerOption();
		option.setIncludeComplexProperty(false);
		option.setIncludeCollectionProperty(false);
		option.setIncludeDataEntityState(true);
		// Collection properties are excluded, but the binder forces localized and multi-basedata
		// properties into the root string; getAll and expireAfter skip them for that reason.
		option.setDataEntityBinder(new IDataEntityBinder() {
			public boolean isSerializProperty(IDataEntityProperty prop, DataEntitySerializerOption option) {
				if ((prop instanceof DynamicLocaleProperty)) {
					return true;
				}
				if ((prop instanceof MulBasedataProp)) {
					return true;
				}
				return IDataEntityBinder.super.isSerializProperty(prop, option);
			}
		});
		String main = DataEntitySerializer.serializerToString(dataEntity, option);
		cache.put(getRootCacheKey(), main, CacheKeyUtil.getPageCacheKeyTimeout());
	}

	/**
	 * The count stored in the root's entity state wins; otherwise the cached count, and only then
	 * the cache list length, which is remembered.
	 */
	public int getEntryRowCount(String entryName) {
		Integer count = getRootDataEntity().getDataEntityState().getEntryRowCount(entryName);
		if (count != null) {
			return count.intValue();
		}
		ICollectionProperty prop = (ICollectionProperty) this.dt.getProperty(entryName);
		count = entryRowCountCahe.get(prop.getName());
		if (count == null) {
			count = Integer.valueOf(cache.getListLength(getEntryCacheKey(prop.getName())));
			entryRowCountCahe.put(prop.getName(), count);
		}
		return count.intValue();
	}

	/**
	 * Writes the root only if its last-dirty set is non-empty, then flushes every entry that has
	 * held rows, then drops the root and held rows so the next read reloads. entryRowCountCahe is
	 * kept.
	 */
	public void storeChanged() {
		if ((rootDataEntity != null) && (rootDataEntity.getLastDirty().length() > 0)) {
			storeRootDataEntity(rootDataEntity);
		}
		// Property list is built first because storeEntryChaned removes entries from
		// localEntryRowCahe, which would break iteration over its entry set.
		List<ICollectionProperty> entryProps = new ArrayList<>(this.localEntryRowCahe.size());
		for (Map.Entry<String, Map<Integer, DynamicObject>> entry : localEntryRowCahe.entrySet()) {
			ICollectionProperty prop = (ICollectionProperty) this.dt.getProperty(entry.getKey());
			entryProps.add(prop);
		}
		for (ICollectionProperty prop : entryProps) {
			storeEntryChaned(prop);
		}
		saveRemovedItemFlag();
		rootDataEntity = null;
		localEntryRowCahe = new HashMap<>();
	}

	/**
	 * Writes back held rows that are dirty, then always drops the entry's local map, even when
	 * nothing changed.
	 */
	private void storeEntryChaned(ICollectionProperty prop) {
		Map<Integer, DynamicObject> entry = localEntryRowCahe.get(prop.getName());
		if (entry != null) {
			boolean resetExpirationTime = false;
			Map<Integer, DynamicObject> data = new HashMap<>();
			for (Map.Entry<Integer, DynamicObject> entryRow : entry.entrySet()) {
				DynamicObject rowDataEntity = entryRow.getValue();
				if (isEntryRowChanged(rowDataEntity)) {
					data.put(entryRow.getKey(), rowDataEntity);
					resetExpirationTime = true;
				}
			}

			// Few changed rows are written one by one; otherwise the whole list is rewritten.
			if (data.size() <= 5) {
				for (Map.Entry<Integer, DynamicObject> row : data.entrySet()) {
					cache.setListObject(getEntryCacheKey(prop.getName()), row.getKey().intValue(),
							serializerEntryRow(prop, row.getValue()));
				}
			} else {
				// The whole list is read, changed positions replaced, then deleted and re-added;
				// each held position must be below the list length or the array write fails.
				String[] strRows = cache.getList(getEntryCacheKey(prop.getName()));
				for (Map.Entry<Integer, DynamicObject> row : data.entrySet()) {
					strRows[row.getKey().intValue()] = serializerEntryRow(prop,
							row.getValue());
				}
				cache.remove(getEntryCacheKey(prop.getName()));
				cache.addList(getEntryCacheKey(prop.getName()), strRows, CacheKeyUtil.getPageCacheKeyTimeout());
			}
			// Expiry is refreshed only when at least one row was written.
			if (resetExpirationTime) {
				cache.expireAfter(getEntryCacheKey(prop.getName()), CacheKeyUtil.getPageCacheKeyTimeout());
			}
		}
		localEntryRowCahe.remove(prop.getName());
	}

	/**
	 * A row counts as changed if it or any row of its direct child collections has dirty bits;
	 * deeper levels are not checked.
	 */
	private boolean isEntryRowChanged(DynamicObject rowDataEntity) {
		if (rowDataEntity.getLastDirty().length() > 0) {
			return true;
		}
		IDataEntityType entryType = rowDataEntity.getDataEntityType();
		for (ICollectionProperty prop : entryType.getProperties().getCollectionProperties(false)) {
			DynamicObjectCollection cols = (DynamicObjectCollection) prop.getValueFast(rowDataEntity);
			for (DynamicObject row : cols) {
				if (row.getLastDirty().length() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Flushes first, loads the root without reference data, fills every entry collection from the
	 * cache, then fills reference data once for the whole tree.
	 */
	public DynamicObject getAll() {
		storeChanged();
		DynamicObject dataEntity = getRootDataEntity(false, true);
		DataEntityDeserializerOption option = new DataEntityDeserializerOption();
		option.setIncludeDataEntityState(true);
		for (ICollectionProperty prop : dt.getProperties().getCollectionProperties(false)) {
			if (((prop instanceof DynamicLocaleProperty)) || ((prop instanceof MulBasedataProp))) {
				continue;
			}

			DynamicObjectCollection cols = (DynamicObjectCollection) prop.getValueFast(dataEntity);
			String[] strRows = cache.getList(getEntryCacheKey(prop.getName()));
			IDataEntityType itemType = prop.getItemType();
			DataEntitySerializer.deserializerFromListString(cols, itemType, strRows, option);
			// Rows are numbered from the collection's own start row index.
			setSeq(cols.getStartRowIndex(), cols, itemType);
		}
		refProvide.fillReferenceData(new Object[] { dataEntity }, dt);
		return dataEntity;
	}

	/**
	 * The removed-items flag is set only when rows of that entry were held locally; the cached
	 * count becomes 0 either way.
	 */
	public void deleteEntryData(String entryName) {
		ICollectionProperty prop = (ICollectionProperty) dt.getProperty(entryName);
		Map<Integer, DynamicObject> entryRows = localEntryRowCahe.remove(prop.getName());
		cache.remove(getEntryCacheKey(prop.getName()));
		if (entryRows != null) {
			entryRows.clear();
			setRemovedItemFlag(Boolean.valueOf(true));
		}
		entryRowCountCahe.put(prop.getName(), Integer.valueOf(0));
	}

	public DynamicObjectCollection getEntryRowDataEntities(EntryProp prop) {
		DynamicObject dataEntity = getRootDataEntity();
		DynamicObjectCollection cols = (DynamicObjectCollection) prop.getValueFast(dataEntity);
		// Only an empty or absent collection is filled from the cache; a filled one is returned as
		// is.
		if ((cols == null) || (cols.isEmpty())) {
			storeEntryChaned(prop);
			String[] strRows = cache.getList(getEntryCacheKey(prop.getName()));
			IDataEntityType itemType = ((ICollectionProperty) prop).getItemType();
			DataEntityDeserializerOption option = new DataEntityDeserializerOption();
			option.setIncludeDataEntityState(true);
			DataEntitySerializer.deserializerFromListString(cols, itemType, strRows, option);
			if (cols != null) {
				refProvide.fillReferenceData(cols.toArray(), cols.getDynamicObjectType());
				setSeq(cols.getStartRowIndex(), cols, itemType);
				// All loaded rows are held at positions 0 to n-1, matching the cache list, so
				// edits to them are flushed by storeChanged.
				Map<Integer, DynamicObject> entry = new HashMap<>(32);
				for (int i = 0; i < cols.size(); i++) {
					entry.put(Integer.valueOf(i), cols.get(i));
				}
				localEntryRowCahe.put(prop.getName(), entry);
			}
		}
		return cols;
	}

	/**
	 * Deletes the root key and every entry key, then drops the held root and local rows;
	 * entryRowCountCahe is left as is.
	 */
	public void release() {
		List<String> keys = new ArrayList<>(10);
		keys.add(getRootCacheKey());
		for (ICollectionProperty prop : dt.getProperties().getCollectionProperties(false)) {
			keys.add(getEntryCacheKey(prop.getName()));
		}
		cache.remove(keys.toArray(new String[keys.size()]));
		rootDataEntity = null;
		localEntryRowCahe = null;
	}

	private String[] serializerEntryRows(ICollectionProperty prop, List<DynamicObject> cols) {
		DataEntitySerializerOption option = new DataEntitySerializerOption();
		option.setIncludeComplexProperty(false);
		option.setIncludeCollectionProperty(true);
		option.setIncludeDataEntityState(true);
		return DataEntitySerializer.serializerToListString(prop.getItemType(), cols, option);
	}

	private String serializerEntryRow(ICollectionProperty prop, DynamicObject rowDataEntity) {
		DataEntitySerializerOption option = new DataEntitySerializerOption();
		option.setIncludeComplexProperty(false);
		option.setIncludeCollectionProperty(true);
		option.setIncludeDataEntityState(true);
		List<DynamicObject> cols = new ArrayList<>(1);
		cols.add(rowDataEntity);
		// Serializes a one-element list and takes its only string, so single rows use the same
		// list format as whole entries.
		return DataEntitySerializer.serializerToListString(prop.getItemType(), cols, option)[0];
	}

	/**
	 * Checks only in-memory objects; rows already written to the cache are not compared.
	 */
	public boolean isChanged() {
		if ((rootDataEntity != null) && (rootDataEntity.getLastDirty().length() > 0)) {
			return true;
		}
		for (Map.Entry<String, Map<Integer, DynamicObject>> entry : localEntryRowCahe.entrySet()) {
			for (Map.Entry<Integer, DynamicObject> entryRow : entry.getValue().entrySet()) {
				DynamicObject rowDataEntity = entryRow.getValue();
				if (isEntryRowChanged(rowDataEntity)) {
					return true;
				}
			}
		}
		return false;
	}

	public void expireAfter(int timeout) {
		cache.expireAfter(getRootCacheKey(), timeout);
		for (ICollectionProperty prop : dt.getProperties().getCollectionProperties(false)) {
			// Localized and multi-basedata properties live inside the root string, so they have no
			// list key to refresh.
			if (((prop instanceof DynamicLocaleProperty)) || ((prop instanceof MulBasedataProp))) {
				continue;
			}

			cache.expireAfter(getEntryCacheKey(prop.getName()), timeout);
		}
	}

	/**
	 * Does not deserialize; a held root or any non-blank cached root string is enough.
	 */
	public boolean isExistDataEntity() {
		if (rootDataEntity != null) {
			return true;
		}
		String strMain = cache.get(getRootCacheKey());
		return StringUtils.isNotBlank(strMain);
	}
}
