/*
 * Declares what a form page uses for its data: the main entity type and data entity, field reads
 * and writes by key and row index, entry row creation, movement and deletion, page caching, and
 * listener registration. Rows are addressed by index within an entry. A sub-entry field also takes
 * the index of its parent row. beginInit and endInit bracket initial setup.
 */
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.annotation.IAnnotationPluginManager;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/**
 * Data model of a form: holds the form's data entity, reads and writes field values by key (header
 * fields, or entry fields at a row index), manages entry rows, and tells its listeners of each change.
 */
public interface IDataModel extends IDataProvider {

	/**
	 * Services are added with a class and fetched with a class, so a lookup passes the class that
	 * the service was registered under.
	 */
	void addService(Class<?> clazz, Object service);

	<T> T getService(Class<?> clazz);

	MainEntityType getDataEntityType();

	/**
	 * While initializing, values are set without raising change events.
	 */
	void beginInit();

	void endInit();

	boolean isDataLoaded();

	DynamicObject getDataEntity();

	/**
	 * The flag chooses whether entry rows come with the data entity; DirtyManager passes true so
	 * that its walk reaches every row.
	 */
	DynamicObject getDataEntity(boolean includeEntry);

	boolean getDataChanged();

	void setDataChanged(boolean value);

	String getChangeDesc();

	/**
	 * The overloads add an object to base the new data on and an initializer that supplies an
	 * OperationResult.
	 */
	Object createNewData();

	Object createNewData(Object newObject);

	Object createNewData(Object newObject, Supplier<OperationResult> initializer);

	<T> T getContextVariable(String name);

	void putContextVariable(String name, Object value);

	void removeContextVariable(String name);

	IDataEntityProperty getProperty(String name);

	/**
	 * Header fields need only the key. Entry fields add the row index, and sub-entry fields also
	 * add the parent row index that selects the enclosing row.
	 */
	Object getValue(String propName);

	Object getValue(String propName, int rowIndex);

	Object getValue(String propName, int rowIndex, int parentRowIndex);

	void setValue(String propName, Object value);

	void setValue(String propName, Object value, int rowIndex);

	void setValue(String propName, Object value, int rowIndex, int parentRowIndex);

	/**
	 * Addresses the target object directly rather than by key and row, for callers that already
	 * hold the row.
	 */
	void setValue(IDataEntityProperty prop, DynamicObject dataEntity, Object value);

	/**
	 * The overloads add a row, a parent row, extra QFilter conditions or an isShowApproved flag to
	 * the lookup by number. The property-based forms take the data entity itself in place of key
	 * and row.
	 */
	void setItemValueByNumber(String key, String number);

	void setItemValueByNumber(String key, String number, int row);

	void setItemValueByNumber(String key, String number, int row, List<QFilter> qFilters);

	void setItemValueByNumber(String key, String number, int row, int parentRowIndex);

	void setItemValueByNumber(String key, String number, int row, int parentRowIndex, boolean isShowApproved);

	void setItemValueByNumber(String key, String number, int row, int parentRowIndex, List<QFilter> qFilters);

	void setItemValueByNumber(IDataEntityProperty property, DynamicObject dataEntity, String number);

	void setItemValueByNumber(IDataEntityProperty property, DynamicObject dataEntity, String number,
			boolean isShowApproved);

	void setItemValueByNumber(IDataEntityProperty property, DynamicObject dataEntity, String number,
			List<QFilter> qFilters);

	/**
	 * Takes an array of numbers and a start row rather than a single row.
	 */
	void setItemValueByNumbers(String key, String[] numbers, int startRow);

	/**
	 * Mirrors the by-number overloads, with a primary key value in place of the number.
	 */
	void setItemValueByID(String key, Object id);

	void setItemValueByID(String key, Object id, int row);

	void setItemValueByID(String key, Object id, int row, List<QFilter> qFilters);

	void setItemValueByID(String key, Object id, int row, int parentRowIndex);

	void setItemValueByID(String key, Object id, int row, int parentRowIndex, List<QFilter> qFilters);

	void setItemValueByID(IDataEntityProperty property, DynamicObject dataEntity, Object id);

	void setItemValueByID(IDataEntityProperty property, DynamicObject dataEntity, Object id,
			boolean isShowApproved);

	void setItemValueByID(IDataEntityProperty property, DynamicObject dataEntity, Object id,
			List<QFilter> qFilters);

	/**
	 * The current row is kept separately for each entry key.
	 */
	int getEntryCurrentRowIndex(String entryKey);

	void setEntryCurrentRowIndex(String entryKey, int row);

	int getEntryRowCount(String entryKey);

	/**
	 * Rows the entry grid shows on one page.
	 */
	int getEntryPageSize();

	EntryInfo getEntryPageInfo(String entryKey);

	DynamicObjectCollection getEntryEntity(String entryKey);

	/**
	 * The range form returns an array of rows between the two indices instead of the collection.
	 */
	DynamicObject[] getEntryEntity(String entryKey, int startRowIndex, int endRowIndex);

	DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

	DynamicObject getEntryRowEntity(String entryKey, int rowIndex, int parentRowIndex);

	/**
	 * Returns an int for the created row. The template form also takes a DynamicObject for the new
	 * row.
	 */
	int createNewEntryRow(String entryKey);

	int createNewEntryRow(String entryKey, DynamicObject entityTemplate);

	int[] batchCreateNewEntryRow(String entryKey, int rowCount);

	int insertEntryRow(String entryKey, int row);

	/**
	 * Takes the EntryProp itself and a collection of ready-made rows, and returns an int for each
	 * inserted row.
	 */
	int[] batchInsertEntryRow(EntryProp entryProp, int row, DynamicObjectCollection entryRows);

	int[] appendEntryRow(String entryKey, int row, int count);

	void copyEntryRow(String entryKey, int[] rows, boolean isCopyLinkEntry);

	void deleteEntryData(String entryKey);

	void deleteEntryRow(String entryKey, int rowIndex);

	/**
	 * DirtyManager.clearNoDataRow collects every row index to delete from one entry and passes
	 * them all in a single call.
	 */
	void deleteEntryRows(String entryKey, int[] rows);

	void moveEntryRowsUp(String entryKey, int[] rowIndexs);

	void moveEntryRowsDown(String entryKey, int[] rowIndexs);

	void setEntryRowTop(String entryKey, int[] rowIndexs);

	void setEntryRowBottom(String entryKey, int[] rowIndexs);

	/**
	 * includeSelf decides whether the given row is part of the result.
	 */
	int[] getEntryNextRows(String entryKey, int row, boolean includeSelf);

	int getEntryNextRowCount(String entryKey, int row);

	/**
	 * Removes the entry rows that hold no data.
	 */
	void clearNoDataRow();

	void forceClearNoDataRow();

	void updateCache();

	void updateEntryCache(DynamicObjectCollection rows);

	void cacheExpireAfter(int timeout);

	void release();

	/**
	 * Two listener kinds are registered separately: general model listeners and change listeners.
	 */
	void addDataModelListener(IDataModelListener listener);

	void addDataModelChangeListener(IDataModelChangeListener listener);

	void addAnnotationPluginManager(IAnnotationPluginManager manager);

	String getCurrUserSetting(String key);

	Map<String, Object> getOrgbyYzjorgId(String yzjorgId);

	<T> Map<String, Object> getCompanyfromOrg(T org);
}
