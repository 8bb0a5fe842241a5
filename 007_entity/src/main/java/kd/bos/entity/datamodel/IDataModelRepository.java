/*
 * Stores the bill's data package for a data model. It serves entry rows by entry key and index,
 * and adds rows, inserts, deletes and swaps them. It also provides cache and release hooks.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

/**
 * 数据模型的数据仓库：单据数据包及其分录行的存取。子分录的行取父分录当前行（或指定的父行）下的行
 */
public interface IDataModelRepository {

	/**
	 * 单据头数据包
	 */
	Object getRootEntity();

	/**
	 * 含全部分录行的单据数据包
	 */
	Object getAll();

	boolean isExistDataEntity();

	int getEntryRowCount(String entryKey);

	/**
	 * 分录的全部行；分录不存在时为null
	 */
	DynamicObjectCollection getEntry(String entryKey);

	/**
	 * 分录第startRowIndex行起到endRowIndex行前的行
	 */
	DynamicObject[] getEntry(String entryKey, int startRowIndex, int endRowIndex);

	DynamicObject getEntryRow(String entryKey, int rowIndex);

	DynamicObject getEntryRow(String entryKey, int rowIndex, int parentRowIndex);

	/**
	 * Appends an array of ready-built rows to the named entry. insertEntryRow instead places one
	 * row at an index and takes the EntryProp.
	 */
	void addNewRows(String entryKey, DynamicObject[] rows);

	void insertEntryRow(EntryProp entryProp, int rowIndex, DynamicObject row);

	void deleteEntryData(String entryKey);

	/**
	 * Takes several indices of one entry at once; deleteEntryData empties the entry as a whole.
	 */
	void deleteEntryRows(String entryKey, int[] rowIndexs);

	/**
	 * Reordering works by exchanging two rows of the same entry, given by index.
	 */
	void swapEntryRow(String entryKey, int rowIndex1, int rowIndex2);

	/**
	 * 字段所在的数据包：单据头字段为单据头，分录字段为该分录行，子分录字段为父行下的该子分录行；
	 * 行号为-1时取当前行
	 */
	DynamicObject getDataEntityByField(IDataEntityProperty prop, int rowIndex, int parentRowIndex);

	/**
	 * 把数据存入页面缓存
	 */
	void updateCache(String pageId);

	void updateEntryCache(String pageId, DynamicObjectCollection rows);

	void cacheExpireAfter(int timeout);

	void release();
}
